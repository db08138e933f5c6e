/*
 * Preference field editor that shows the configured MQX RTOS installations in an editable
 * three-column table with Add and Remove buttons. doLoad or doLoadDefault parse the stored
 * preference string into an MqxModel and hand its instances to the table as input. The cell
 * editors and buttons then change that model in place, and nothing reaches the preference store
 * until doStore serializes the model back to a string. The model field is shared by the button
 * listeners and the load and store methods, so a load must happen before the buttons are used.
 */
package com.elnerix.mqx.installation.manager.ui;

import com.elnerix.mqx.installation.manager.model.ModelFactory;
import com.elnerix.mqx.installation.manager.model.MqxInstance;
import com.elnerix.mqx.installation.manager.model.MqxModel;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class MqxsFieldEditor extends FieldEditor {

	private TableViewer tableViewer;
	private Composite buttonBox;
	private Button addButton;
	private Button removeButton;
	
	/**
	 * Parsed from the preference string on each load; null until the first load, and replaced
	 * rather than merged when defaults are restored.
	 */
	private MqxModel model;

	public MqxsFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}
	
	@Override
	protected void adjustForNumColumns(int numColumns) {
		// nothing to do
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		Control control = getLabelControl(parent);
		control.setLayoutData(new GridData());
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 8;
		composite.setLayout(layout);
		GridData data = null;
		
		Composite tableBox = new Composite(composite, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.verticalAlignment = SWT.FILL;
		// The 144-pixel height hint fixes the table's height whatever the number of rows; extra
		// rows scroll inside it.
		data.heightHint = 144;
		tableBox.setLayoutData(data);
		TableColumnLayout tableBoxLayout = new TableColumnLayout();
		// TableColumnLayout sizes columns by weight and expects the table to be the only child of
		// tableBox.
		tableBox.setLayout(tableBoxLayout);
		
		tableViewer = new TableViewer(tableBox, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		TableViewerColumn nameViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn nameColumn = nameViewerColumn.getColumn();
		nameColumn.setText("Name");
		// Weights 40, 20 and 100 out of 160 give name, ID and path about 25%, 12.5% and 62.5% of
		// the width.
		tableBoxLayout.setColumnData(nameColumn, new ColumnWeightData(40));
		// Each column gets its own label provider whose index must match the order in which the
		// columns are created.
		nameViewerColumn.setLabelProvider(new MqxColumnLabelProvider(0));
		nameViewerColumn.setEditingSupport(new MqxNameEditingSupport(tableViewer));
		
		TableViewerColumn idViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn idColumn = idViewerColumn.getColumn();
		idColumn.setText("ID");
		tableBoxLayout.setColumnData(idColumn, new ColumnWeightData(20));
		idViewerColumn.setLabelProvider(new MqxColumnLabelProvider(1));
		idViewerColumn.setEditingSupport(new MqxIdEditingSupport(tableViewer));
		
		TableViewerColumn pathViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn pathColumn = pathViewerColumn.getColumn();
		pathColumn.setText("Path");
		tableBoxLayout.setColumnData(pathColumn, new ColumnWeightData(100));
		pathViewerColumn.setLabelProvider(new MqxColumnLabelProvider(2));
		pathViewerColumn.setEditingSupport(new MqxPathEditingSupport(tableViewer));

		// Without this the label provider's getToolTipText would not be shown on hover.
		ColumnViewerToolTipSupport.enableFor(tableViewer);
		
		buttonBox = new Composite(composite, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		// END alignment right-aligns the two-column button row under the table.
		data.horizontalAlignment = SWT.END;
		buttonBox.setLayoutData(data);
		layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		buttonBox.setLayout(layout);
		
		addButton = new Button(buttonBox, SWT.PUSH);
		addButton.setText("Add");
		data = new GridData(GridData.FILL_HORIZONTAL);
		int widthHint = convertHorizontalDLUsToPixels(addButton, 61);
		// The width hint is the larger of 61 dialog units and the label's natural width, so the
		// button is not narrower than its text.
		data.widthHint = Math.max(widthHint, addButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		addButton.setLayoutData(data);
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The model is changed first, then the table is refreshed so it re-reads its input
				// and shows the new row.
				model.addFreshMqxInstance();
				tableViewer.refresh();
			}
		});
		
		removeButton = new Button(buttonBox, SWT.PUSH);
		removeButton.setText("Remove");
		data = new GridData(GridData.FILL_HORIZONTAL);
		widthHint = convertHorizontalDLUsToPixels(removeButton, 61);
		data.widthHint = Math.max(widthHint, removeButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		removeButton.setLayoutData(data);
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {						
				if( tableViewer.getSelection() instanceof IStructuredSelection ) {
					IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
					// The table is SWT.SINGLE, so the first element is the only selected row; with
					// nothing selected it is null and nothing is removed.
					Object element = selection.getFirstElement();
					if( element instanceof MqxInstance ) {
						model.removeMqxInstance( (MqxInstance) element );
					}
				}
				tableViewer.refresh();
			}
		});
	}

	@Override
	protected void doLoad() {
		// Loading replaces the model wholesale, discarding unsaved table edits.
		String value = getPreferenceStore().getString( getPreferenceName() );
		model = ModelFactory.getInstance().getMqxModelFromString(value);
		// The input is set only when the controls exist and the string parsed to a model;
		// otherwise the table keeps its previous contents.
		if( tableViewer != null && model != null) {
			tableViewer.setContentProvider( ArrayContentProvider.getInstance() );
			tableViewer.setInput( model.getMqxs() );
		}
	}

	@Override
	protected void doLoadDefault() {
		// Same as doLoad but from the default value, so Restore Defaults rebuilds the table from
		// the default installation list.
		String value = getPreferenceStore().getDefaultString( getPreferenceName() );
		model = ModelFactory.getInstance().getMqxModelFromString(value);
		if( tableViewer != null && model != null ) {
			tableViewer.setContentProvider( ArrayContentProvider.getInstance() );
			tableViewer.setInput( model.getMqxs() );
		}
	}

	@Override
	protected void doStore() {
		if( model != null ) {
			String s = model.modelToString();
			// Nothing is written when there is no model or it cannot be serialized, so the
			// previously stored value stays.
			if( s != null )	getPreferenceStore().setValue( getPreferenceName(), s );
		}
	}

	@Override
	public int getNumberOfControls() {
		// One control column makes the page's grid one column wide, so the label sits on its own
		// row above the table.
		return 1;
	}
}
