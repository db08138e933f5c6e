/*
 * Lets the ID column be edited through a read-only drop-down of the IDs reported by
 * MqxIdsProvider, storing the chosen entry back into the MqxInstance.
 */
package com.elnerix.mqx.installation.manager.ui;

import com.elnerix.mqx.installation.manager.model.MqxIdsProvider;
import com.elnerix.mqx.installation.manager.model.MqxInstance;

import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

public class MqxIdEditingSupport extends EditingSupport {

	private final TableViewer viewer;
	private List<String> ids;

	public MqxIdEditingSupport( TableViewer viewer ) {
		super( viewer );
		this.viewer = viewer;
	}

	@Override
	protected CellEditor getCellEditor( Object element ) {
		// The list is fetched again for each edit and kept in the field because getValue and
		// setValue translate between IDs and combo indexes with it; they rely on JFace asking for
		// the cell editor before reading or writing the value.
		ids = MqxIdsProvider.getInstance().getAllIds();
		return new ComboBoxCellEditor( viewer.getTable(), ids.toArray( new String[ ids.size() ] ), SWT.DROP_DOWN | SWT.READ_ONLY );
	}

	@Override
	protected boolean canEdit( Object element ) {
		return element instanceof MqxInstance;
	}

	@Override
	protected Object getValue( Object element ) {
		// The combo works with indexes: with ids [a, b, c] an instance whose ID is b opens at
		// index 1, and an ID absent from the list gives -1.
		return element instanceof MqxInstance ? ids.indexOf( ((MqxInstance) element).getId() ) : null;
	}

	@Override
	protected void setValue( Object element, Object value ) {
		if( element instanceof MqxInstance && value instanceof Integer ) {
			int index = (int) value;
			// An out-of-range index such as -1 is ignored, leaving the ID unchanged.
			if( index >= 0 && index < ids.size() ) {
				((MqxInstance) element).setId( ids.get( index ) );
				viewer.refresh();
			}
		}
	}

}
