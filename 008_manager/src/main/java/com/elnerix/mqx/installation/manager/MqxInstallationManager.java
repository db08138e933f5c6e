package com.elnerix.mqx.installation.manager;

import com.elnerix.mqx.installation.manager.model.ModelFactory;
import com.elnerix.mqx.installation.manager.model.MqxInstallationManagerConstants;
import com.elnerix.mqx.installation.manager.model.MqxInstance;
import com.elnerix.mqx.installation.manager.model.MqxModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Singleton class providing information about all MQX instances provided by consumer plugins.
 * MQX instance is described with name, id, path and version.
 */
public class MqxInstallationManager {
	
	/**
	 * Returned by getWarningMessageForMqx in place of a warning when no instance has the name.
	 */
	private final String WARNING_NO_MQX_WITH_GIVEN_NAME = "MQX RTOS with the given name could not be found";

	/**
	 * Get a singleton instance.
	 * @return a singleton instance
	 */
	public static MqxInstallationManager getInstance(){
		// Created lazily on first call.
		if(instance == null)
			instance = new MqxInstallationManager();
		return instance;
	}
		
	/**
	 * Get alphabetically sorted names of all MQX instances registered in preference store.
	 * @return alphabetically sorted MQX names list
	 */
	public List<String> getMqxsList(){
		// getMqxs returns them sorted by version, so the names are re-sorted alphabetically here.
		List<String> mqxs = new ArrayList<String>();
		for(MqxInstance mqx : getCurrentModel().getMqxs())
			mqxs.add(mqx.getName());
		Collections.sort(mqxs);
		return mqxs;		
	}
	
	/**
	 * Get alphabetically sorted names of all valid MQX instances registered in preference store.
	 * @return alphabetically sorted MQX names list
	 */
	public List<String> getInstalledMqxsList(){
		List<String> installedMqxs = new ArrayList<String>();
		for(MqxInstance mqx : getCurrentModel().getMqxs())
			if(mqx.isValid())
				installedMqxs.add(mqx.getName());
		Collections.sort(installedMqxs);
		return installedMqxs;
	}
	
	/**
	 * Get absolute path of root folder of MQX instance specified by the given name.
	 * @param name MQX name
	 * @return path of MQX instance or null if does not exist in preference store
	 */
	public File getPathOfMqx(String name){
		MqxInstance mqx = getCurrentModel().findMqx(name);
		return mqx != null ? mqx.getPath() : null;
	}
	
	/**
	 * Get absolute path of root folder of the valid MQX instance with the newest version.
	 * @return newest path of MQX instance or null if there is no MQX installed
	 */
	public File getPathOfNewestMqx(){
		// Starts from a placeholder whose id "0" gives version 0, so any valid instance with a
		// higher parsed version replaces it.
		MqxInstance newestMqx = new MqxInstance();
		for(MqxInstance mqx : getCurrentModel().getMqxs()){
			if(mqx.isValid()){
				// Strict comparison: among equal versions the first one met in the model's
				// version-descending order is kept.
				if(getVersion(newestMqx.getId()) < getVersion(mqx.getId())){
					newestMqx = mqx;
				}
			}
		}
		final File path = newestMqx.getPath();
		// Returns null when the chosen root folder does not exist on disk.
		if(path.exists()){
			return path;
		} else {
			return null;
		}
	}
	
	/**
	 * Get id of MQX instance specified by the given name.
	 * @param name MQX name
	 * @return id of MQX instance or null if does not exist in preference store
	 */
	public String getIdOfMqx(String name){
		MqxInstance mqx = getCurrentModel().findMqx(name);
		return mqx != null ? mqx.getId() : null;
	}
	
	/**
	 * Prefixes "MQX " unless already present, e.g. "4.1.0" becomes "MQX 4.1.0", so IDs can be
	 * looked up as names.
	 */
	private String addMQXStr(String name){
		return name.contains("MQX ") ? name : "MQX " + name;
	}
	
	/**
	 * Get MQX version specified by the given name.
	 * @param name MQX name
	 * @return MQX version or null if does not exist in preference store
	 */
	public String getVersionOfMqx(String name){		
		MqxInstance mqx = getCurrentModel().findMqx(addMQXStr(name));
		return mqx != null ? mqx.getVersion() : null;
	}
	
	/**
	 * Get MQX generator version specified by the given name.
	 * @param name MQX name
	 * @return generator version or "0" if does not exist in preference store
	 */
	public String getGeneratorVersionOfMqx(String name){	
		MqxInstance mqx = getCurrentModel().findMqx(addMQXStr(name));
		return mqx != null ? mqx.getGenerator() : "0";
	}
	
	/**
	 * Get MQX ssl version specified by the given name.
	 * @param name MQX name
	 * @return ssl version or "0" if not applicable
	 */
	public String getSslVersionOfMqx(String name){
		MqxInstance mqx = getCurrentModel().findMqx(addMQXStr(name));
		return mqx != null ? mqx.getSsl() : "0";
	}
	
	/**
	 * Get MQX Mqx1588 version specified by the given name.
	 * @param name MQX name
	 * @return mqx 1588 version or "0" if not applicable
	 */
	public String getMqx1588VersionOfMqx(String name){
		MqxInstance mqx = getCurrentModel().findMqx(addMQXStr(name));
		return mqx != null ? mqx.getMqx1588() : "0";
	}
	
	/**
	 * Check if given name could be used for new MQX instance.
	 * @param name MQX name which is suggested by a user
	 * @return return true if the there is already MQX instance registered with the given name
	 */
	public boolean givenNameAlreadyExists(String name){
		// Surrounding whitespace is ignored only here; the other lookups match the name exactly.
		MqxInstance mqx = getCurrentModel().findMqx(name.trim());
		return mqx != null;
	}	
	
	/**
	 * Check if the given MQX instance is valid. Information about MQX is stored into preference store.
	 * MQX instance is valid if its name is not empty and its path and generator directory exist.
	 * @param name MQX name
	 * @return true if MQX instance is valid and false otherwise
	 */
	public boolean isMqxInformationValid(String name){
		MqxInstance mqx = getCurrentModel().findMqx(name);
		return mqx != null && mqx.isValid();
	}
	
	/**
	 * Get the possible warning message if information about MQX is not valid. Information about MQX is stored into preference store.
	 * MQX instance is valid if its name is not empty and its path and generator directory exist.
	 * @param name MQX name
	 * @return warning message if MQX instance is not valid and null otherwise
	 */
	public String getWarningMessageForMqx(String name){
		MqxInstance mqx = getCurrentModel().findMqx(name);
		return mqx != null ? mqx.getWarningMessage() : WARNING_NO_MQX_WITH_GIVEN_NAME;
	}	
	
	/**
	 * Get number of MQX instances stored in preference store.
	 * @return number of MQX instances
	 */
	public int numberOfInstalledMqxs(){
		return getCurrentModel().getMqxs().size();
	}
	
	/**
	 * Add an MQX instance into preference store. MQX will not be added if there is already an MQX instance with the same name.
	 * @param name MQX name
	 * @param id MQX id
	 * @param path the absolute path of MQX root folder
	 * @param version MQX version
	 * @param generator MQX generator version ("0" for generator or "1.0" for generator_ruby folder)
	 * @param ssl version ("0" if not applicable, "0.1.0", "1.2.3" ...)
	 * @param mqx1588 version ("0" if not applicable, "1.0.0", "2.0.0" ...)
	 * @return true if the MQX instance was successfully added, false otherwise
	 */
	public boolean addMqxInstance(String name, String id, String path, String version, String generator, String ssl, String mqx1588){
		// Every field must be non-null and non-empty; otherwise nothing is added and false is
		// returned.
		if((name != null) && (id != null) && (path != null) && (version != null) && (generator != null) && (ssl != null) && (mqx1588 != null))
			if((name.length() != 0) && (id.length() != 0) && (path.length() != 0) && (version.length() != 0) && (generator.length() != 0) && (ssl.length() != 0) && (mqx1588.length() != 0)){
				MqxModel model = getCurrentModel();
				boolean result = model.addMqxInstance(name, id, path, version, generator, ssl, mqx1588);
				// Saved only when the model accepted the instance, i.e. the name was not already
				// taken.
				if(result)
					saveModel(model);
				return result;
			}
		return false;
	}
	
	private MqxModel getCurrentModel(){
		// Re-parsed from the preference string on every call, so each caller gets its own model;
		// changes persist only through saveModel.
		return ModelFactory.getInstance().getMqxModelFromString(getCurrentModelAsString());
	}
	
	private String getCurrentModelAsString(){
		return Activator.getDefault().getPreferenceStore().getString(MqxInstallationManagerConstants.MQXS_LIST);
	}
	
	private void saveModel(MqxModel model){
		Activator.getDefault().getPreferenceStore().setValue(MqxInstallationManagerConstants.MQXS_LIST, model.modelToString());
	}
	
	private MqxInstallationManager(){}
	private static MqxInstallationManager instance;
	
	/**
	 * Get first 3 digits of version.
	 * @param mqxId MQX ID
	 * @return first 3 digits of version as double
	 */
	private static double getVersion(String mqxId) {
		// Turns the version in an ID into a comparable double by joining everything after the
		// first dot, e.g. "MQX 4.1.2" gives "4.1.2", then 4.12.
		final String version = versionOnlyFirstThreeDigits(mqxId);		
		final String[] digits = version.split("\\.");
		if(digits.length == 0){
			return -1;
		} else if(digits.length == 1){
			return Double.parseDouble(digits[0]);
		} else {
			StringBuilder builder = new StringBuilder(digits[0] + ".");
			for(int i = 1; i < digits.length; i++) {
				builder.append(digits[i]);	
			}
			return Double.parseDouble(builder.toString());
		}
	}
	
	/**
	 * Get three digit version only from MQX instance ID.
	 * @param mqxId MQX instance ID
	 * @return the version in format x.y.z (z is optional) or the MQX instance ID otherwise
	 */
	private static String versionOnlyFirstThreeDigits(String mqxId){
		// Each part is a single digit, so "4.0.10" matches as "4.0.1"; without a match the whole
		// ID is parsed as it is.
		final Pattern pattern = Pattern.compile("\\d\\.\\d(\\.\\d)?");
		final Matcher matcher = pattern.matcher(mqxId);
		if(matcher.find()){
			return matcher.group();
		} else {
			return mqxId;
		}	
	}
}
