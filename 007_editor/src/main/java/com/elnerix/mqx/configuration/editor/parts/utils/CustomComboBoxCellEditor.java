package com.elnerix.mqx.configuration.editor.parts.utils;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;

/**
 * Custom class for combo box cell editor in table viewer.
 */
public class CustomComboBoxCellEditor extends ComboBoxCellEditor {

	/**
	 * Creates a new combo box table cell editor.
	 * 
	 * @param tree parent Tree shown in viewer
	 * @param items items shown in combo box
	 * @param style style value for editor
	 */
	public CustomComboBoxCellEditor(Tree tree, String[] items, int style) {
		super(tree, items, style);
		// With mouse activation the combo list opens straight away, so one click on the cell shows
		// the choices.
		setActivationStyle(DROP_DOWN_ON_MOUSE_ACTIVATION);
	}

	protected Control createControl(Composite parent) {
		Control control = super.createControl(parent);
		if (control instanceof CCombo) {
			CCombo combo = (CCombo) control;
			combo.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					// not used
				}

				public void widgetSelected(SelectionEvent e) {
					// Choosing an item ends the edit at once through focusLost(), so the chosen
					// index is applied without waiting for focus to move.
					focusLost();
				}
			});
		}

		return control;
	}

	protected void doSetValue(Object value) {
		// The value may arrive as a number or as a String; Strings are
		// converted to an index, unparsable ones to 0.
		if (value instanceof String) {
			Integer anInt = null;
			try {
				anInt = Integer.parseInt((String) value);
			} catch (NumberFormatException e) {
				anInt = 0;
			}
			value = anInt;
		}

		super.doSetValue(value);
	}
}
