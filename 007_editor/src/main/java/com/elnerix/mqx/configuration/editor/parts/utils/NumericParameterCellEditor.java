package com.elnerix.mqx.configuration.editor.parts.utils;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Editor cell responsible for editing numeric parameters. Accepts and allows
 * to enter only input characters valid for numeric values.
 * 
 */
public class NumericParameterCellEditor extends TextCellEditor {

	/**
	 * Valid characters for cell editor input
	 */
	private final String CHARACTERS_ALLOWED = "-Xx0123456789ABCDEFabcdefULul()";
	
	/*
	 * Checks if initial value of cell editor is valid numeric value.
	 */
	private boolean isInitialTextCorrect(String text) {
		// Null text is rejected; empty text passes, so the field can be cleared or set empty.
		if (text == null) {
			return false;
		} else {
			for (char c : text.toCharArray()) {
				if (CHARACTERS_ALLOWED.indexOf(c) < 0) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	public NumericParameterCellEditor(Composite parent) {
		super(parent);
	}

	@Override
	protected Control createControl(Composite parent) {
		Control control = super.createControl(parent);
		if (control instanceof Text) {
			Text text = (Text) control;
			text.addVerifyListener(new VerifyListener() {
				@Override
				public void verifyText(VerifyEvent e) {
					// Reject by default; each check below can only switch the edit back on.
					e.doit = false;
				
					// Character 0 marks text inserted without a typed key, such as a paste or
					// setText. It passes only when every character is in the allowed set.
					if (e.character == 0 && isInitialTextCorrect(e.text)) {
						e.doit = isInitialTextCorrect(e.text);
					}
					
					// Backspace and Delete are not in the allowed set, so they are let through
					// here to allow removing text.
					if (e.character == SWT.BS || e.character == SWT.DEL) {
						e.doit = true;
					}
					
					// Only the single typed character is checked, not the shape of the whole
					// number, so input such as "--X" can still be entered.
					if (CHARACTERS_ALLOWED.indexOf(e.character) >= 0) {
						e.doit = true;
					}
				}
			});
		}

		return control;
	}
}
