package com.elnerix.mqx.installation.manager.model;

import com.elnerix.mqx.installation.manager.Activator;
import com.elnerix.mqx.installation.manager.IMqxInstallationProvider;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Class for handling installation providers.
 */
public class MqxProvidersHandler {
	// Constants with tag names from plugin.xml for com.elnerix.mqx.installation.manager.provider extension
	private static final String MQX_INSTALLATION_PROVIDERS = "com.elnerix.mqx.installation.manager.provider";
	/**
	 * Element and attribute names expected in plugin.xml.
	 */
	private static final String PROVIDER_NAME = "provider";
	private static final String CLASS_NAME = "class";
	
	// store current model and default generated model for reseting purposes
	private final MqxModel model;
	/**
	 * Built from an empty string, so it holds only instances reported by providers; used as the
	 * preference default.
	 */
	private final MqxModel defaultModel;
	
	private Set<String> ids;
	/**
	 * Default constructor.
	 * @param model a model for adding MQX from providers
	 */
	public MqxProvidersHandler(MqxModel model) {
		this.model = model;
		this.defaultModel = new MqxModel(new DataParser(), "");
		this.ids = new HashSet<String>();
	}
	
	/**
	 * Collects providers registered for com.elnerix.mqx.installation.manager.provider and evaluates them.
	 */
	public void execute(){
		// IDs from an earlier run are discarded.
		this.ids.clear();
		// Get extension registry
		final IExtensionRegistry registry = RegistryFactory.getRegistry();
		final IConfigurationElement[] config = registry.getConfigurationElementsFor(MQX_INSTALLATION_PROVIDERS);
		for (IConfigurationElement element : config) {
			if (element.getName().equals(PROVIDER_NAME)) {
				// A provider whose class fails to load is logged and skipped, and the others are
				// still evaluated.
				try {
					final Object provider = element.createExecutableExtension(CLASS_NAME);
					if(provider instanceof IMqxInstallationProvider)
						evaluateProvider((IMqxInstallationProvider) provider);

				} catch (CoreException e) {
					Activator.getDefault().getLog().log(e.getStatus());
				}
			}
		}	
		// store the updated model in the preference store if there are any providers
		if(config.length > 0){
			// Written whenever extensions are registered, even if none produced an instance.
			Activator.getDefault().getPreferenceStore().setValue(MqxInstallationManagerConstants.MQXS_LIST, this.model.modelToString());
		}
	}
	
	/**
	 * Returns the string  with IDs and MQX installation directories which can be used for resetting purposes.
	 * @return default string for setting the preference store
	 */
	public String getDefaultString(){
		return defaultModel.modelToString();
	}
	
	/**
	 * Returns a list of all provided IDs.
	 * @return a list of all provided IDs.
	 */
	public Set<String> getIds(){
		// Returns the live set, which the next execute call clears.
		return ids;
	}
	
	private void evaluateProvider(IMqxInstallationProvider provider){
		for(String name : provider.getMqxsNames()){
			final String id = provider.getIdForMqx(name);
			final String path = provider.getPathForMqx(name);
			final String version = provider.getVersionForMqx(name);
			final String generator = provider.getGeneratorVersionForMqx(name);
			final String ssl = provider.getSslVersionForMqx(name);
			final String mqx1588 = provider.getMqx1588VersionForMqx(name);
			// Entries with any null field are skipped; empty strings still pass.
			if ((name != null) && (id != null) && (path != null) && (generator != null) && (version != null) && (ssl != null) && (mqx1588 != null)){
				// A name already in the stored model keeps its stored values; the provider's
				// values are ignored for it.
				model.addMqxInstance(name, id, path, version, generator, ssl, mqx1588);
				defaultModel.addMqxInstance(name, id, path, version, generator, ssl, mqx1588);
				// The ID is recorded even when the model rejected a duplicate name.
				ids.add(id);
			}
		}
	}

}
