/*
 * Cell editor whose button opens a directory chooser starting at the current path, if it is a
 * String, and yields the chosen directory as a String.
 */
package com.elnerix.mqx.installation.manager.ui;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;

public class MqxPathCellEditor extends DialogCellEditor {

	MqxPathCellEditor( Composite parent ) {
		super( parent );
	}
	
	@Override
	protected Object openDialogBox(Control cellEditorWindow) {
		DirectoryDialog dialog = new DirectoryDialog(cellEditorWindow.getShell());
		if( getValue() instanceof String ) {
			dialog.setFilterPath((String) getValue());
		}
		// Returns null when the dialog is cancelled, which DialogCellEditor treats as no change.
		return dialog.open();
	}

}
