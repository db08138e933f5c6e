/*
 * Fills the dialog's preference data with the connection status and the stored timer settings
 * before opening it. The timer settings are written back only when the user confirms and the
 * RuntimeTAD interface exists.
 */
package com.elnerix.mqx.runtimetad.gui;

import com.elnerix.mqx.runtimetad.com.RuntimeTADCom;
import com.elnerix.mqx.runtimetad.model.PreferencesData;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * MQX > RuntimeTAD Preferences...: opens the preferences dialog with the current connection
 * status and the timer settings, which RuntimeTADCom keeps in the plug-in's preferences.
 */
public class PreferencesHandler extends AbstractHandler {

	/**
	 * Keys under which the timer settings are loaded and saved through RuntimeTADCom.
	 */
	private static final String TIMER_ENABLED = "timerEnabled";
	private static final String TIMER_INTERVAL = "timerInterval";

	public Object execute(ExecutionEvent event) {
		PreferencesDlg dialog = new PreferencesDlg(HandlerUtil.getActiveShell(event));
		PreferencesData preferences = dialog.getPreferenceData();
		RuntimeTADCom runtimeTAD = RuntimeTADCom.getRuntimeTADInterface();
		if (runtimeTAD == null) {
			preferences.setConStatus("The RuntimeTAD library could not be initialized.");
		} else {
			preferences.setConStatus(runtimeTAD.isOpen() ? "Connected to the target."
					: "Not connected. " + runtimeTAD.getErrorDescription(runtimeTAD.getLastError()));
			preferences.setTimerEnabled(runtimeTAD.loadBooleanPreference(TIMER_ENABLED));
			// A missing or non-numeric stored interval throws NumberFormatException, which leaves
			// the dialog's own default interval in place.
			try {
				preferences.setTimerInterval(Integer.parseInt(runtimeTAD.loadStringPreference(TIMER_INTERVAL)));
			} catch (NumberFormatException e) {
				// no interval stored yet
			}
		}
		// Without the interface nothing is saved, even on OK. The interval is written first with
		// false as the last argument, then the enabled flag with true.
		if (dialog.open() == Window.OK && runtimeTAD != null) {
			runtimeTAD.saveStringPreference(TIMER_INTERVAL, String.valueOf(preferences.getTimerInterval()), false);
			runtimeTAD.saveBooleanPreference(TIMER_ENABLED, preferences.getTimerEnabled(), true);
		}
		return null;
	}
}
