/*
 * Supplies the value column's cell editors by parameter kind and writes edited values back into
 * the model. The viewer calls canEdit, then getCellEditor, then getValue to fill the editor, and
 * finally setValue with the result. A successful set recomputes the parent page through the
 * configuration editor, highlights the other parameters that changed as a result, refreshes the
 * row and marks the tree modified.
 */
package com.elnerix.mqx.configuration.editor.parts.utils;

import com.elnerix.mqx.configuration.editor.Activator;
import com.elnerix.mqx.configuration.editor.model.BooleanParameter;
import com.elnerix.mqx.configuration.editor.model.ListParameter;
import com.elnerix.mqx.configuration.editor.model.NumericParameter;
import com.elnerix.mqx.configuration.editor.model.Parameter;
import com.elnerix.mqx.configuration.editor.model.TextParameter;
import com.elnerix.mqx.configuration.editor.parts.PropertiesTreeEditor;

import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

/**
 * Class responsible for providing cell editors for parameters in viewer, getting value from parameters for editing or 
 * setting new values from editor.
 */
public class ParametersEditingSupport extends EditingSupport {

	private TreeViewer viewer;
	
	/**
	 * Parent editor for the viewer
	 */
	private PropertiesTreeEditor treeEditor;

	/**
	 * Constructor
	 * 
	 * @param viewer viewer to setup editing support for
	 * @param treeEditor parent editor for the viewer
	 */
	public ParametersEditingSupport(TreeViewer viewer, PropertiesTreeEditor treeEditor) {
		super(viewer);
		this.viewer = viewer;
		this.treeEditor = treeEditor;
	}

	protected boolean canEdit(Object element) {
		// Any element is editable when the parent editor reports a valid input state; elements
		// with no matching parameter type still get no editor from getCellEditor.
		return treeEditor.validateEditorInputState();
	}

	protected CellEditor getCellEditor(Object element) {
		if (element instanceof BooleanParameter) {
			return new CustomComboBoxCellEditor(viewer.getTree(), ((BooleanParameter) element).getPossibleValues(),
					SWT.DROP_DOWN | SWT.READ_ONLY);
		} else if (element instanceof NumericParameter) {
			NumericParameterCellEditor editor = new NumericParameterCellEditor((Composite) viewer.getControl());
			editor.setValidator(new ICellEditorValidator() {
				@Override
				public String isValid(Object value) {
					if (((String) value).trim().length() == 0) {
						return "Numeric value cannot be empty";
					}
					return null;
				}
			});
			editor.addListener(new CellEditorListener(editor, treeEditor));
			return editor;
		} else if (element instanceof TextParameter) {
			final TextParameter parameter = (TextParameter) element;	
			TextCellEditor editor = new TextCellEditor(viewer.getTree());
			
			if (editor.getControl() instanceof Text) {
				Text text = (Text) editor.getControl();
				text.setTextLimit(parameter.getMaxSize());
			}
			
			editor.setValidator(new ICellEditorValidator() {
				@Override
				public String isValid(Object value) {
					// Blank text is rejected unless the parameter allows empty values, which
					// matches setValue letting blank strings through only for text parameters.
					if (((String) value).trim().length() == 0  && !parameter.isEmptyAllowed()) {
						return "This value cannot be empty";
					}
					return null;
				}
			});
			
			editor.addListener(new CellEditorListener(editor, treeEditor));
			return editor;
		} else if (element instanceof ListParameter) {
			return new CustomComboBoxCellEditor(viewer.getTree(), ((ListParameter) element).getPossibleValues(),
					SWT.READ_ONLY);
		}

		return null;
	}

	protected Object getValue(Object element) {
		if (element instanceof Parameter) {
			try {
				return ((Parameter) element).getPresentationValue(); 
			} catch (Exception e) {
				// If the presentation value cannot be produced, the editor opens with an empty
				// string instead of failing.
				return "";
			}
		}

		return null;
	}

	protected void setValue(Object element, Object value) {
		if (value == null) {
			return;
		}
		
		// Blank strings are dropped for every non-text parameter, so a numeric edit left empty
		// keeps the old value.
		if (value instanceof String && ((String)value).trim().length() == 0 && !(element instanceof TextParameter)) {
			return;
		}
		
		if (element instanceof Parameter) {
			Parameter parameter = (Parameter) element;
			String newValue = null;
			
			try {
				// An edit that leaves the value as it was returns here, so no page update runs and
				// the tree is not marked modified.
				if (parameter.getPresentationValue().equals(value)) {
					return;
				}
						
				parameter.setUserConfigValue(value);
				newValue = parameter.getValue();
			} catch(Exception e) {
				// Any failure while setting drops the edit, logged, before the page is updated.
				Activator.logAnError("The value " + value + " was not set for " + parameter.getName(), e);
				return;
			}
			
			List<Parameter> modified = treeEditor.getConfigurationEditor().updatePage(parameter.getParentPage());
			// updatePage returns the parameters it changed; the edited one is removed so only
			// those affected indirectly are highlighted.
			modified.remove(parameter);
			treeEditor.getConfigurationEditor().setParametersToHighlight(modified);
			treeEditor.refreshHighlightedAndUnhighlighted();
			
			viewer.refresh(parameter);
			treeEditor.treeModified();
			
			// newValue was read right after setting; if the page update then changed the value
			// again, the edit was overridden and the user is warned.
			if (!parameter.getValue().equals(newValue)) {
				MessageBox messageBox = new MessageBox(viewer.getTree().getParent().getShell(), SWT.ICON_WARNING | SWT.OK);
				messageBox.setText("Warning");
				messageBox.setMessage("Given value has no effect.");
				messageBox.open();
			}
		}
	}
}
