package com.elnerix.mqx.configuration.editor.parts.utils;

import com.elnerix.mqx.configuration.editor.model.Parameter;
import com.elnerix.mqx.configuration.editor.parts.PropertiesTreeEditor;

import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;

/**
 * Class responsible for providing editor for use to choose if parameter should 
 * be saved in user configuration file. 
 */
public class StoreInFileEditingSupport extends EditingSupport {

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
	public StoreInFileEditingSupport(TreeViewer viewer, PropertiesTreeEditor treeEditor) {
		super(viewer);
		this.viewer = viewer;
		this.treeEditor = treeEditor;
	}


	protected boolean canEdit(Object element) {
		// Only parameters can be edited, and only while the parent editor accepts input changes.
		if (element instanceof Parameter) {
			return treeEditor.validateEditorInputState();
		}
		
		return false;
	}

	protected CellEditor getCellEditor(Object element) {
		if (element instanceof Parameter) {
			// The checkbox toggles the Boolean returned by getValue when activated.
			return new CheckboxCellEditor(viewer.getTree(), SWT.NONE);
		}
		
		return null;
	}

	protected Object getValue(Object element) {
		if (element instanceof Parameter) {
			// A Boolean is returned, which is the value type the checkbox editor works with.
			return ((Parameter)element).isParameterStoredInUserConfig();
		}
		
		return null;
	}

	protected void setValue(Object element, Object value) {
		if (element instanceof Parameter) {
			Parameter parameter = (Parameter)element;
			
			// A non-Boolean value leaves the flag unchanged, but the page is still updated and
			// refreshed below.
			if (value instanceof Boolean) {
				parameter.setParameterStoredInUserConfig((Boolean)value);
			}
			
			// Changing where the value is stored can change other parameters; those are
			// highlighted, apart from the edited one.
			List<Parameter> modified = treeEditor.getConfigurationEditor().updatePage(parameter.getParentPage());
			modified.remove(parameter);
			treeEditor.getConfigurationEditor().setParametersToHighlight(modified);
			treeEditor.refreshHighlightedAndUnhighlighted();

			viewer.refresh(parameter);
			// Marks the parent editor as modified after every call, even when the flag did not
			// change.
			treeEditor.treeModified();
		}
	}
}
