package com.elnerix.mqx.installation.manager;

import com.elnerix.mqx.installation.manager.model.ModelFactory;
import com.elnerix.mqx.installation.manager.model.MqxIdsProvider;
import com.elnerix.mqx.installation.manager.model.MqxInstallationManagerConstants;
import com.elnerix.mqx.installation.manager.model.MqxModel;
import com.elnerix.mqx.installation.manager.model.MqxProvidersHandler;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plug-in activator; on start it merges MQX instances reported by provider extensions into the
 * stored list and registers their IDs.
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.elnerix.mqx.installation.manager"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Must be set before evaluateProviders, because MqxProvidersHandler.execute reaches the
		// preference store through getDefault().
		plugin = this;
		
		// Any exception in here is logged, so start still completes if a provider or the stored
		// string fails.
		evaluateProviders();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault() returns null from here on.
		plugin = null;
		super.stop(context);
	}
	
	private void evaluateProviders(){
		try{
			String initialString = getPreferenceStore().getString(MqxInstallationManagerConstants.MQXS_LIST);
			MqxModel model = ModelFactory.getInstance().getMqxModelFromString(initialString);		
			
			MqxProvidersHandler handler = new MqxProvidersHandler(model);
			handler.execute();
			MqxIdsProvider.getInstance().addIdsFromProvider(handler.getIds());
			
			// default string values for preference store
			getPreferenceStore().setDefault(MqxInstallationManagerConstants.MQXS_LIST, handler.getDefaultString());
			
			// preference store value
			getPreferenceStore().setValue(MqxInstallationManagerConstants.MQXS_LIST, model.modelToString());
		}catch (Exception e) {
			getLog().log(new Status(IStatus.ERROR, getBundle().getSymbolicName(), e.getMessage(), e));
		}
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

}
