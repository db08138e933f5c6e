/*
 * Renders one column of a table of MqxInstance rows, the column index being fixed per instance: 0
 * gives the name, 1 the ID, 2 the path, and any other index or element type gives null. Rows with
 * a warning message get an error icon and that message as tooltip, and invalid rows are painted
 * red.
 */
package com.elnerix.mqx.installation.manager.ui;

import com.elnerix.mqx.installation.manager.model.MqxInstance;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class MqxColumnLabelProvider extends ColumnLabelProvider {
	
	private int column;
	
	public MqxColumnLabelProvider( int column ) {
		this.column = column;
	}
	
	@Override
	public Image getImage( Object element ) {
		if( element instanceof MqxInstance && ((MqxInstance) element).getWarningMessage() != null ) {
			// shared workbench image, owned and disposed by the workbench
			Image err = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_DEC_FIELD_ERROR);
			// Only the first column carries the icon, so a row with a warning shows one marker
			// rather than one per cell.
			return column == 0 ? err : null;
		}
		else {
			return null;
		}
	}
	
	@Override
	public String getText( Object element ) {
		if( element instanceof MqxInstance ) {
			MqxInstance mqx = (MqxInstance) element;
			switch( column ) {
				case 0:
					return mqx.getName();
				case 1:
					return mqx.getId();
				case 2:
					return mqx.getPathAsString();
				default:
					return null;
			}
		}
		else {
			return( null );
		}
	}

	@Override
	public Color getForeground(Object element) {
		if(element instanceof MqxInstance && (!((MqxInstance) element).isValid())){
			// System colours belong to the display, so the returned red must not be disposed.
			return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
		}
		else{
			return super.getForeground(element);
		}
	}
	
	public String getToolTipText( Object element ) {
		if( element instanceof MqxInstance ) {
			String msg = ((MqxInstance) element).getWarningMessage();
			// The warning takes precedence; without one the tooltip falls back to the version,
			// e.g. a version of 4.0 gives "MQX RTOS version 4.0".
			return msg != null ? msg : "MQX RTOS version " + ((MqxInstance) element).getVersion();
		}
		else {
			return null;
		}
	}
}
