/*
 * Registers the default for the tabbed-editor preference, so the tabbed user config editor is on
 * until the checkbox is cleared.
 */
package com.elnerix.mqx.configuration.editor;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Initialization class for default plug-in preferences.
 */
public class MqxPreferenceInitializer extends AbstractPreferenceInitializer {

    public MqxPreferenceInitializer() {
        super();
    }
    
    @Override
    public void initializeDefaultPreferences() {        
        Activator.getDefault().getPreferenceStore().setDefault(ConfigurationEditor.MGCT_ENABLED, true);
    }

}
