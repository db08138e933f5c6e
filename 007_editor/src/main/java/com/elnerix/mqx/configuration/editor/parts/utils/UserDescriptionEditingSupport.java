package com.elnerix.mqx.configuration.editor.parts.utils;

import com.elnerix.mqx.configuration.editor.model.Parameter;
import com.elnerix.mqx.configuration.editor.parts.PropertiesTreeEditor;

import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

/**
 * Class responsible editing of user descriptions in parameters viewer by enabling/disabling 
 * user description field for each parameter and by returning values for parameters. 
 */
public class UserDescriptionEditingSupport extends EditingSupport {
	
	/**
	 * Parameters viewer
	 */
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
	public UserDescriptionEditingSupport(TreeViewer viewer, PropertiesTreeEditor treeEditor) {
		super(viewer);
		this.viewer = viewer;
		this.treeEditor = treeEditor;
	}

	
	protected boolean canEdit(Object element) {
		if (element instanceof Parameter) {
			return treeEditor.validateEditorInputState();
		}
		
		return false;
	}

	
	protected CellEditor getCellEditor(Object element) {
		if (element instanceof Parameter) {
			// A multi-line editor, so descriptions can span several lines.
			TextCellEditor editor = new TextCellEditor(viewer.getTree(), SWT.MULTI) {
				@Override
				protected void keyReleaseOccured(KeyEvent keyEvent) {
					// Invert the Ctrl state of Enter, swapping line break and end of editing
					if(keyEvent.character == '\r') {
						// Without this swap, plain Enter would add a line break and Ctrl+Enter
						// would end editing; with it, plain Enter ends editing.
						keyEvent.stateMask ^= SWT.CTRL;
					}
					super.keyReleaseOccured(keyEvent);
				}	
			};
			return editor;
		}
		
		return null;
	}

	
	protected Object getValue(Object element) {
		if (element instanceof Parameter) {
			return ((Parameter)element).getUserComment();
		}
		
		return null;
	}

	
	protected void setValue(Object element, Object value) {
		if (element instanceof Parameter) {
			Parameter parameter = (Parameter)element;
			
			// A null value clears an existing comment and is ignored when there is none.
			if (value == null && !parameter.isUserCommentProvided()) {
				return;
			} else if (value == null && parameter.isUserCommentProvided()) {
				parameter.setUserComment(null);
			} else if (value instanceof String) {
				String text = (String)value;
				// Comparing after trimming makes whitespace-only edits no-ops. Trimming also drops
				// any trailing line break left by the Enter key.
				if (parameter.getUserComment().equals(text.trim())) {
					return;
				} else {
					parameter.setUserComment(text.trim());
				}
			}
			
			// A new comment can change other parameters on the page; those are highlighted, apart
			// from the edited one.
			List<Parameter> modified = treeEditor.getConfigurationEditor().updatePage(parameter.getParentPage());
			modified.remove(parameter);
			treeEditor.getConfigurationEditor().setParametersToHighlight(modified);
			treeEditor.refreshHighlightedAndUnhighlighted();

			viewer.refresh(parameter);
			treeEditor.treeModified();
		}
	}

}
