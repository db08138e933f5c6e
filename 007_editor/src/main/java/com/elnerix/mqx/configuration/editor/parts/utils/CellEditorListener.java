package com.elnerix.mqx.configuration.editor.parts.utils;

import com.elnerix.mqx.configuration.editor.parts.PropertiesTreeEditor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;

/**
 * Shows the message of the cell editor's validator in the editor's status line while the typed
 * value is invalid, and clears it when the value becomes valid or the edit ends.
 */
public class CellEditorListener implements ICellEditorListener {

	private final CellEditor editor;
	private final PropertiesTreeEditor treeEditor;

	public CellEditorListener(CellEditor editor, PropertiesTreeEditor treeEditor) {
		this.editor = editor;
		this.treeEditor = treeEditor;
	}

	@Override
	public void applyEditorValue() {
		showError(null);
	}

	@Override
	public void cancelEditor() {
		showError(null);
	}

	@Override
	public void editorValueChanged(boolean oldValidState, boolean newValidState) {
		showError(newValidState ? null : editor.getErrorMessage());
	}

	private void showError(String message) {
		treeEditor.getEditorSite().getActionBars().getStatusLineManager().setErrorMessage(message);
	}
}
