/*
 * Preference page that edits the list of installed MQX RTOS versions through a single table field
 * editor bound to the MQXS_LIST key of the plug-in's preference store.
 */
package com.elnerix.mqx.installation.manager.ui;

import com.elnerix.mqx.installation.manager.Activator;
import com.elnerix.mqx.installation.manager.model.MqxInstallationManagerConstants;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * MQX installation path details preference page.
 */
public class MqxInstallationDetailsPage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {

	public MqxInstallationDetailsPage() {
		super();
	}
	
	@Override
	public void init(IWorkbench workbench) {
		// The store must be set here, before the page creates and loads its field editors, so the
		// table reads and writes the plug-in's preferences.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		addField(new MqxsFieldEditor(MqxInstallationManagerConstants.MQXS_LIST, "Installed versions of MQX RTOS:", getFieldEditorParent()));
	}
}
