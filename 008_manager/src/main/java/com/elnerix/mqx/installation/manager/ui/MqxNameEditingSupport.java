/*
 * Lets the name column be edited in place with a plain text cell editor, writing the entered text
 * straight into the MqxInstance.
 */
package com.elnerix.mqx.installation.manager.ui;

import com.elnerix.mqx.installation.manager.model.MqxInstance;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class MqxNameEditingSupport extends EditingSupport {
	
	private final TableViewer viewer;

	public MqxNameEditingSupport(TableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return new TextCellEditor( viewer.getTable() );
	}

	@Override
	protected boolean canEdit(Object element) {
		return element instanceof MqxInstance;
	}

	@Override
	protected Object getValue(Object element) {
		// canEdit already rejects other element types, so the null branch only guards the cast.
		return element instanceof MqxInstance ? ((MqxInstance) element).getName() : null;
	}

	@Override
	protected void setValue(Object element, Object value) {
		if( element instanceof MqxInstance && value instanceof String ) {
			((MqxInstance) element).setName( (String)value );
			// Refreshing the whole viewer recomputes every column's label, icon and colour from
			// the edited instance.
			viewer.refresh();
		}
	}

}
