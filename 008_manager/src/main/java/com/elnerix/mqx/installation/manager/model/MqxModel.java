package com.elnerix.mqx.installation.manager.model;

import com.elnerix.mqx.installation.manager.MqxInstallationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Path;

/**
 * In-memory list of MQX instances, parsed from and written back to the preference string.
 */
public class MqxModel {
		
	private DataParser parser;
	
	private final String initialString; 

	private List<MqxInstance> mqxs;
	
	/**
	 * Comparator class for MQX versions comparation.
	 */
	public class MqxVersionComparator implements Comparator<MqxInstance>{
		/**
		 * Compares MQX instances with respect to their versions.
		 */
		@Override
		public int compare(MqxInstance mqx1, MqxInstance mqx2){
			// Negated comparison sorts newest first; each run of digits is right-aligned to ten
			// places first, so "10.0" sorts above "4.1".
			return padNumbers(mqx1.getVersion()).compareTo(padNumbers(mqx2.getVersion())) * (-1);
		}

		private String padNumbers(String version) {
			return Pattern.compile("\\d+").matcher(version).replaceAll(number -> String.format("%10s", number.group()));
		}
	}  
	
	/**
	 * Column order in the stored string: name, id, path, version, generator, ssl, mqx1588.
	 */
	private final int NUM_ITEMS = 7;
	
	MqxModel(DataParser parser, String initialString){
		this.parser = parser;
		this.initialString = initialString;
		mqxs = new ArrayList<MqxInstance>();
		fillModel();
	}
		
	public String modelToString(){
		List<String[]> rows = new ArrayList<String[]>();
		for(MqxInstance mqx : mqxs){
			String [] items = new String[NUM_ITEMS];
			items[0] = mqx.getName();
			items[1] = mqx.getId();
			items[2] = mqx.getPathAsString();
			items[3] = mqx.getVersion();
			items[4] = mqx.getGenerator();
			items[5] = mqx.getSsl();
			items[6] = mqx.getMqx1588();
			rows.add(items);
		}
		return parser.createString(rows);
	}
	
	public boolean addMqxInstance(String name, String id, String path, String version, String generator, String ssl, String mqx1588){
		// Names are unique; a duplicate leaves the existing instance unchanged and returns false.
		if(findMqx(name) == null){
			MqxInstance mqx = new MqxInstance(name, id, new File(path), version, generator, ssl, mqx1588);
			mqxs.add(mqx);
			return true;
		} else {
			return false;
		}
	}
	
	public void addFreshMqxInstance(){
		// Get default name for MQX instance
		String name = MqxInstallationManagerConstants.FRESH_MQX_DEFAULT_NAME;
		int counter = 0;
		
		// if there is already a mqx instance with a given name, add an unique counter suffix to it's name
		while (findMqx(name) != null) {
			// The counter starts at 0, so candidates are "MQX X.Y.Z", "MQX X.Y.Z.0", "MQX X.Y.Z.1"
			// and so on.
			name = MqxInstallationManagerConstants.FRESH_MQX_DEFAULT_NAME + "." + counter;
			counter++;
		}
		
		// Get latest MQX IDs and version
		final String mqxID = MqxIdsProvider.getInstance().getLastId();
		// These lookups read the stored preference, not this model, and fall back to null or "0"
		// when no entry is named after the ID.
		final String knownVersion = MqxInstallationManager.getInstance().getVersionOfMqx(mqxID);
		// Without an installation named after the ID the ID, itself a version, stands in: a null
		// version would be stored as "null", which no version parse reads back.
		final String version = knownVersion != null ? knownVersion : mqxID;
		final String generator = MqxInstallationManager.getInstance().getGeneratorVersionOfMqx(mqxID);
		final String ssl = MqxInstallationManager.getInstance().getSslVersionOfMqx(mqxID);
		final String mqx1588 = MqxInstallationManager.getInstance().getMqx1588VersionOfMqx(mqxID);

		// Store mqx instance
		mqxs.add(new MqxInstance(name, mqxID, Path.ROOT.toFile(), version, generator, ssl, mqx1588));
	}
	
	public void removeMqxInstance(MqxInstance mqx){
		mqxs.remove(mqx);
	}
	
	public List<MqxInstance> getMqxs(){
		// Sorts the list in place and returns it as is, so changes made by callers change this
		// model.
		Collections.sort(mqxs, new MqxVersionComparator());
		return mqxs;
	}
	
	/**
	 * Exact, case-sensitive match on the name; the first match wins.
	 */
	public MqxInstance findMqx(String name){
		for(MqxInstance mqx : mqxs)
			if(mqx.getName().equals(name))
				return mqx;
		return null;
	}
	
	private void fillModel(){
		List<String[]>items = parser.parseString(initialString);

		for(String[] item : items){
			// Rows without exactly seven columns are dropped, including rows that lost trailing
			// empty fields when split.
			if(item.length == NUM_ITEMS)
				if((item[0] != null) && (item[1] != null) && (item[2] != null) && (item[3] != null) && (item[4] != null) && (item[5] != null) && (item[6] != null))
					mqxs.add(new MqxInstance(item[0], item[1], item[2], item[3], item[4], item[5], item[6]));
		}
	}
}
