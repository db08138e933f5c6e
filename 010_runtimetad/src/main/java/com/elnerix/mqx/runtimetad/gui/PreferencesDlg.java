/*
 * Edits the view refresh timer settings and shows a read-only connection status, bound two-way to
 * a PreferencesData bean that callers read through getPreferenceData. createDialogArea lays out
 * two groups with a FormLayout. createButtonsForButtonBar then binds the check box, the interval
 * text and the status text to the bean, and okPressed checks the interval before the dialog
 * closes.
 */
package com.elnerix.mqx.runtimetad.gui;

import com.elnerix.mqx.runtimetad.com.RuntimeTADCom;
import com.elnerix.mqx.runtimetad.model.PreferencesData;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class PreferencesDlg extends Dialog {
	private DataBindingContext m_bindingContext;
	/**
	 * Created with the dialog and returned unchanged by getPreferenceData; the bindings write
	 * widget edits into it.
	 */
	private PreferencesData prefData = new PreferencesData();
	private Text timerIntervalText;
	private Button btnTimerUpdate;
	private Text txtStatus;

	public PreferencesDlg(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("RuntimeTAD Preferences");
		Composite container = (Composite) super.createDialogArea(parent);
		FormLayout fl_container = new FormLayout();
		container.setLayout(fl_container);

		Group grpTimedUpdateOf = new Group(container, SWT.NONE);
		grpTimedUpdateOf.setText("Timed update of views");

		FormData fd_grpTimedUpdateOf = new FormData();
		fd_grpTimedUpdateOf.bottom = new FormAttachment(100, -27);
		// Attached 27 pixels above the container bottom and 14 pixels from its right edge, so the
		// timer group stretches with the dialog in both directions.
		fd_grpTimedUpdateOf.right = new FormAttachment(100, -14);

		fd_grpTimedUpdateOf.left = new FormAttachment(0, 10);

		grpTimedUpdateOf.setLayoutData(fd_grpTimedUpdateOf);

		btnTimerUpdate = new Button(grpTimedUpdateOf, SWT.CHECK);
		btnTimerUpdate.setBounds(23, 28, 108, 19);
		btnTimerUpdate.setText("Timer enabled");

		Label lblTimerIntervalsecs = new Label(grpTimedUpdateOf, SWT.NONE);
		lblTimerIntervalsecs.setBounds(23, 53, 133, 17);
		lblTimerIntervalsecs.setText("Timer interval (secs)");

		timerIntervalText = new Text(grpTimedUpdateOf, SWT.BORDER);
		timerIntervalText.setBounds(159, 50, 93, 23);

		Group grpCurrentConnectionStatus = new Group(container, SWT.NONE);
		// The top is assigned after setLayoutData, which still takes effect because the layout
		// reads this same FormData object when it runs. An offset of 147 puts the group below the
		// status group, whose bottom is attached 6 pixels above it.
		fd_grpTimedUpdateOf.top = new FormAttachment(0, 147);
		grpCurrentConnectionStatus.setText("Current connection status");
		FormData fd_grpCurrentConnectionStatus = new FormData();
		fd_grpCurrentConnectionStatus.bottom = new FormAttachment(
				grpTimedUpdateOf, -6);
		fd_grpCurrentConnectionStatus.top = new FormAttachment(0, 10);

		Label lblTimerHint = new Label(grpTimedUpdateOf, SWT.WRAP);
		lblTimerHint.setForeground(SWTResourceManager.getColor(SWT.COLOR_LIST_SELECTION));
		lblTimerHint.setBounds(23, 82, 526, 56);
		lblTimerHint.setText("Runtime TAD views will be periodically refreshed with given time period.\r\nNote that refresh of each view can be individually enabled/disabled using the menu or toolbar in the view. ");
		fd_grpCurrentConnectionStatus.left = new FormAttachment(0, 10);
		// The right edge is fixed at 580 pixels from the left, so the status group does not widen
		// when the dialog is resized.
		fd_grpCurrentConnectionStatus.right = new FormAttachment(0, 580);
		grpCurrentConnectionStatus.setLayoutData(fd_grpCurrentConnectionStatus);

		txtStatus = new Text(grpCurrentConnectionStatus, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.MULTI);
		// Placeholder only: the initial model-to-target sync of the conStatus binding replaces it
		// with the bean's value.
		txtStatus.setText("(status)");
		txtStatus.setBounds(10, 29, 545, 92);

		return container;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// JFace calls this method after createDialogArea, so all three bound widgets exist when
		// the bindings are made.
		m_bindingContext = initDataBindings();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(600, 415);
	}

	public PreferencesData getPreferenceData() {
		return prefData;
	}

	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue btnTimerUpdateObserveSelectionObserveWidget = SWTObservables.observeSelection(btnTimerUpdate);
		IObservableValue prefDataTimerEnabledObserveValue = BeansObservables.observeValue(prefData, "timerEnabled");
		bindingContext.bindValue(btnTimerUpdateObserveSelectionObserveWidget, prefDataTimerEnabledObserveValue, null, null);
		IObservableValue timerIntervalTextObserveTextObserveWidget = SWTObservables.observeText(timerIntervalText, SWT.Modify);
		IObservableValue prefDataTimerIntervalObserveValue = BeansObservables.observeValue(prefData, "timerInterval");
		// The binding's default strategy converts the text to the type of timerInterval; okPressed
		// checks that bean value, not the text.
		bindingContext.bindValue(timerIntervalTextObserveTextObserveWidget, prefDataTimerIntervalObserveValue, null, null);
		IObservableValue txtStatusObserveTextObserveWidget = SWTObservables.observeText(txtStatus, SWT.Modify);
		IObservableValue prefDataConStatusObserveValue = BeansObservables.observeValue(prefData, "conStatus");
		bindingContext.bindValue(txtStatusObserveTextObserveWidget, prefDataConStatusObserveValue, null, null);
		return bindingContext;
	}
	
    @Override
    protected void okPressed()
    {
    	// An interval of 0 or less is caught, and only while the timer is enabled.
    	if (prefData != null && prefData.getTimerEnabled() && prefData.getTimerInterval() <= 0)
    	{
	    	// Yes returns with the dialog still open. No turns the timer off and closes the
	    	// dialog. Example: timer enabled, interval 0, answer No gives timerEnabled false and a
	    	// closed dialog; with the timer disabled and interval 0, the dialog closes without a
	    	// question.
	    	boolean enterTime = MessageDialog.openQuestion(null, RuntimeTADCom.RUNTIME_TAD_NAME, "The timer value is not set. Please specify value greather than 0." +
	        		"\n\nWould you like to enter the time value now? " +
	        	    "\n(Yes returns to dialog, No cancels timer and closes the dialog).");
	    	if(enterTime)
	        	return;
	    	prefData.setTimerEnabled(false);
    	}
        super.okPressed();
    }
}
