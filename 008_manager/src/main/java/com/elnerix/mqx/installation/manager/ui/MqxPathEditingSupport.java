/*
 * Lets the path column be edited through MqxPathCellEditor's directory chooser, showing the
 * instance's path as a string and storing the result as a File.
 */
package com.elnerix.mqx.installation.manager.ui;

import com.elnerix.mqx.installation.manager.model.MqxInstance;

import java.io.File;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;

public class MqxPathEditingSupport extends EditingSupport {

	private final TableViewer viewer;

	public MqxPathEditingSupport(TableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return new MqxPathCellEditor(viewer.getTable());
	}

	@Override
	protected boolean canEdit(Object element) {
		return element instanceof MqxInstance;
	}

	@Override
	protected Object getValue(Object element) {
		return element instanceof MqxInstance ? ((MqxInstance) element).getPathAsString() : null;
	}

	@Override
	protected void setValue(Object element, Object value) {
		if( element instanceof MqxInstance && value instanceof String ) {
			((MqxInstance) element).setPath( new File( (String)value ) );
			viewer.refresh();
		}
	}

}
