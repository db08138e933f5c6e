/*
 * Collects how to attach to an embedded target: one of three modes (direct RS232 port and speed, a
 * communication plug-in with a connection string, or a memory dump file) plus an ELF file path.
 * createDialogArea places every widget with absolute bounds. createButtonsForButtonBar then binds
 * the widgets two-way to the shared ConnectionData bean and calls loadSettings, which restores
 * stored values and syncs the radio buttons and enabled states. The radio listeners set the three
 * mode flags in conData and switch widget groups on or off through the enable helpers. okPressed
 * checks the ELF file unless file mode is on, then saves settings; callers read the result through
 * getConnectionData.
 */
package com.elnerix.mqx.runtimetad.gui;

import com.elnerix.mqx.runtimetad.com.RuntimeTADCom;
import com.elnerix.mqx.runtimetad.model.ConnectionData;

import java.io.File;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class ConnectionDialog extends Dialog
{
    private DataBindingContext           m_bindingContext;
    /**
     * Model shared by every binding, listener and okPressed; it is created with the dialog, so
     * getConnectionData returns this same object whenever it is called.
     */
    private ConnectionData conData = new ConnectionData();
    private Combo comboPlugin;
    private Text elfFileText;
    private Button btnPluginModule;
    private Button btnDirectRs;
    private Button btnFromAFile;
    private Combo comboPort;
    private Combo comboSpeed;
    private Text connectionStringText;
    private Button btnConfigure;
    private Button btnFromCurrentProject;
    private Button btnBrowse;
    private Button btnBrowseDumpFile;
    /**
     * Fallback start directory for both Browse dialogs, used when no directory can be cut out of
     * the current path; set through setElfFileDefaultDir.
     */
    private String fileDialogPath;
    /**
     * ELF path applied by the From Current project button; set through setDefaultElfFilePath.
     */
    private String defaultElfFilePath;
    
    
    private Text dumpFileText;

    /**
     * Read on each Browse click rather than at widget creation, so it only needs to be set before
     * the user browses.
     */
    public void setElfFileDefaultDir(String path)
    {
    	fileDialogPath = path;
    }
    public ConnectionData getConnectionData()
    {
    	return conData;
    }
    public ConnectionDialog(Shell parentShell)
    {
	super(parentShell);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
    	parent.getShell().setText("RuntimeTAD Attach to target options");
        Composite container = (Composite) super.createDialogArea(parent);
        // With a null layout every child below is placed only by its setBounds values; the
        // coordinates assume the 761x497 size returned by getInitialSize.
        container.setLayout(null);
        
        Group grpElfFile = new Group(container, SWT.NONE);
        grpElfFile.setText("ELF File");
        grpElfFile.setBounds(10, 280, 735, 103);
        
		elfFileText = new Text(grpElfFile, SWT.BORDER);
		elfFileText.setBounds(10, 26, 715, 23);

		btnBrowse = new Button(grpElfFile, SWT.NONE);
		btnBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(e.display.getActiveShell(), SWT.OPEN);
				fd.setText("Open");
				fd.setFilterPath(fileDialogPath);
				// The filter path starts as fileDialogPath and is replaced by the directory of the
				// current ELF path when one can be cut out. Example: C:\proj\app.elf has its last
				// backslash at index 7, giving C:\proj. Only backslashes are searched, so a path
				// written with forward slashes keeps fileDialogPath.
				String elfPath = conData.getElfFilePath();
				// start browsing in the directory of the currently set file, if any
				if(elfPath != null && (elfPath.length() > 3))
				{
					int sepIndex = elfPath.lastIndexOf('\\');
					if(sepIndex > 1)
					{
						elfPath = elfPath.substring(0, sepIndex);
						if(elfPath.length() > 1)
							fd.setFilterPath(elfPath);
					}
				}
				// SWT treats the semicolon as separating two patterns within one filter entry, so
				// the first entry shows both .elf and .afx files.
				String[] filterExt = { "*.elf;*.afx", "*.*" };
				String[] filterNames = { "ELF files (*.elf;*.afx)", "All files (*.*)" };
				fd.setFilterExtensions(filterExt);
				fd.setFilterNames(filterNames);
				// open() returns null on cancel; the chosen path is written only to conData and
				// reaches elfFileText through the elfFilePath binding.
				String selected = fd.open();
				if(selected != null && selected.length()>0)
				{
					conData.setElfFilePath(selected);
				}
			}
		});
		
		btnBrowse.setBounds(641, 55, 84, 27);
		btnBrowse.setText("Browse...");
	
		
		btnFromCurrentProject = new Button(grpElfFile, SWT.NONE);
		btnFromCurrentProject.setToolTipText("Inputs the path of the ELF file from the project currently selected in the workspace. Has no effect if no project is selected.");
		
		btnFromCurrentProject.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// Null and empty are handled alike: conData is left unchanged and only an
				// information message is shown, with no parent shell.
				if(defaultElfFilePath == null || defaultElfFilePath.length() <= 0)
					MessageDialog.openInformation(null, RuntimeTADCom.RUNTIME_TAD_NAME, "There is no .ELF file available. \nPossibly there is no project selected or the selected project does not contain .ELF file.");
				else
					conData.setElfFilePath(defaultElfFilePath);
			}
		});
		
		btnFromCurrentProject.setBounds(467, 55, 154, 27);
		btnFromCurrentProject.setText("From Current project");
		
		Group grpCommunication = new Group(container, SWT.NONE);
		grpCommunication.setText("Communication mode");
		grpCommunication.setBounds(10, 10, 735, 250);
		
		btnConfigure = new Button(grpCommunication, SWT.NONE);
		btnConfigure.setToolTipText("Set the connection string using graphical interface");
		
		btnConfigure.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// The editor itself is run by conData; a string it sets reaches
				// connectionStringText only through the selectedConnectionString binding.
				conData.displayPluginConfiguration();
			}
		});
		
		btnConfigure.setBounds(642, 119, 83, 27);
		btnConfigure.setText("Configure...");
		
		comboPlugin = new Combo(grpCommunication, SWT.READ_ONLY);
		comboPlugin.setBounds(159, 88, 566, 25);
		
		btnDirectRs = new Button(grpCommunication, SWT.RADIO);
		btnDirectRs.setFont(SWTResourceManager.getFont("Tahoma", 8, SWT.BOLD));
		btnDirectRs.setToolTipText("Connect using serial port (requires apropriate driver to be running in the embedded target)");
		// Each mode radio clears the other two flags in conData and sets its own, so after any
		// click exactly one mode flag is true. Only this radio also handles default selection, by
		// delegating to widgetSelected.
		btnDirectRs.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				enableDirectRS232Widgets(true);
				enablePluginWidgets(false);
				enableFileWidgets(false);
				conData.setPluginConnectionState(false);
				conData.setFileConnectionState(false);
				conData.setDirectRS232State(true);
			}

			public void widgetDefaultSelected(SelectionEvent e) 
			{
				widgetSelected(e);
			}
		});
		btnDirectRs.setBounds(19, 42, 110, 19);
		btnDirectRs.setText("Direct RS232:");
		
		Label lblPort = new Label(grpCommunication, SWT.NONE);
		lblPort.setBounds(161, 43, 31, 17);
		lblPort.setText("Port:");
		
		Label lblSpeed = new Label(grpCommunication, SWT.NONE);
		lblSpeed.setBounds(309, 43, 43, 17);
		lblSpeed.setText("Speed:");
		
		btnPluginModule = new Button(grpCommunication, SWT.RADIO);
		btnPluginModule.setFont(SWTResourceManager.getFont("Tahoma", 8, SWT.BOLD));
		
		btnPluginModule.setToolTipText("Connect using FreeMASTER communication plug-in");
		btnPluginModule.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				enableDirectRS232Widgets(false);
				enablePluginWidgets(true);
				enableFileWidgets(false);
				conData.setPluginConnectionState(true);
				conData.setDirectRS232State(false);
				conData.setFileConnectionState(false);

			}
		});
		btnPluginModule.setBounds(21, 90, 117, 19);
		btnPluginModule.setText("Plug-in Module:");
		
		
		Label lblConnectString = new Label(grpCommunication, SWT.NONE);
		lblConnectString.setBounds(39, 121, 114, 17);
		lblConnectString.setText("Connection String");
		
		
		// Startup defaults before loadSettings runs: direct RS232 mode on, plug-in combo and
		// Configure off. connectionStringText is created only after this point, so it is not
		// disabled here; loadSettings later replaces these states with the stored ones.
		conData.setDirectRS232State(true);
		comboPlugin.setEnabled(false);
		btnConfigure.setEnabled(false);
		
		connectionStringText = new Text(grpCommunication, SWT.BORDER);
		connectionStringText.setBounds(159, 119, 477, 23);
		
		btnFromAFile = new Button(grpCommunication, SWT.RADIO);
		btnFromAFile.setFont(SWTResourceManager.getFont("Tahoma", 8, SWT.BOLD));
		btnFromAFile.setToolTipText("Use memory dump file instead of target board. ");
		btnFromAFile.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				enableDirectRS232Widgets(false);
				enablePluginWidgets(false);
				enableFileWidgets(true);
				conData.setPluginConnectionState(false);
				conData.setDirectRS232State(false);
				conData.setFileConnectionState(true);
			}
		});
		btnFromAFile.setBounds(21, 169, 104, 19);
		btnFromAFile.setText("From a file:");
		
		dumpFileText = new Text(grpCommunication, SWT.BORDER);
		dumpFileText.setBounds(159, 165, 566, 23);

        btnBrowseDumpFile = new Button(grpCommunication, SWT.NONE);
		btnBrowseDumpFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same directory derivation as the ELF Browse button, applied to the current dump
				// file path; only filter extensions are set here, without descriptive filter
				// names.
				FileDialog fd = new FileDialog(e.display.getActiveShell(), SWT.OPEN);
				fd.setText("Open");
				fd.setFilterPath(fileDialogPath);
				String dumpPath = conData.getFileModeFile();
				if(dumpPath != null && (dumpPath.length() > 3))
				{
					int sepIndex = dumpPath.lastIndexOf('\\');
					if(sepIndex > 1)
					{
						dumpPath = dumpPath.substring(0, sepIndex);
						if(dumpPath.length() > 1)
							fd.setFilterPath(dumpPath);
					}
				}
				String[] filterExt = { "*.dat", "*.*" };
				fd.setFilterExtensions(filterExt);
				String selected = fd.open();
				if(selected != null && selected.length()>0)
				{
					conData.setFileModeFile(selected);
				}
			}
		});
		
		btnBrowseDumpFile.setBounds(641, 194, 84, 27);
		btnBrowseDumpFile.setText("Browse...");
		
		Label lblSelectDumpHint = new Label(grpCommunication, SWT.NONE);
		lblSelectDumpHint.setForeground(SWTResourceManager.getColor(SWT.COLOR_LIST_SELECTION));
		lblSelectDumpHint.setBounds(42, 194, 545, 20);
		lblSelectDumpHint.setText("Select file previously created by Save Memory Dump command in the MQX menu.");
		
		Label lblElfIgnored = new Label(grpCommunication, SWT.NONE);
		lblElfIgnored.setForeground(SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND));
		lblElfIgnored.setBounds(42, 212, 558, 17);
		lblElfIgnored.setText("ELF file is included in this memory dump file; ELF selection below has no effect in this mode.");

		// The port combo is editable, while the speed combo is READ_ONLY, so a port can be typed
		// that is not in the comPorts list but a speed must be one of comSpeeds.
		comboPort = new Combo(grpCommunication, SWT.NONE);
		comboPort.setBounds(198, 42, 92, 25);
		
		comboSpeed = new Combo(grpCommunication, SWT.READ_ONLY);
		comboSpeed.setBounds(358, 42, 117, 25);
		
        return container;
    }
    
	protected void enablePluginWidgets(boolean enabled) 
	{
		connectionStringText.setEnabled(enabled);
		comboPlugin.setEnabled(enabled);
		btnConfigure.setEnabled(enabled);
	}
    
	protected void enableDirectRS232Widgets(boolean enabled) 
	{
		comboPort.setEnabled(enabled);
		comboSpeed.setEnabled(enabled);
	}
    
	/**
	 * File mode works inversely on the ELF widgets: enabling the dump-file widgets disables the
	 * ELF text and both of its buttons, matching the hint that the ELF file comes from the dump.
	 * Calling this with false enables them again.
	 */
	protected void enableFileWidgets(boolean enabled) 
	{
		dumpFileText.setEnabled(enabled);
		elfFileText.setEnabled(!enabled);
		btnFromCurrentProject.setEnabled(!enabled);
		btnBrowse.setEnabled(!enabled);
		btnBrowseDumpFile.setEnabled(enabled);
	}

    protected void createButtonsForButtonBar(Composite parent)
    {
    	Button button;
    	button = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    	button.addSelectionListener(new SelectionAdapter()
    	{
    	    public void widgetSelected(SelectionEvent e)
    	    {
    	    	// validation and saving are done in okPressed()
    	    }
    	});
    	createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    	// JFace calls this method after createDialogArea, so every bound widget already exists.
    	// loadSettings runs after binding so that values it loads into conData reach the bound
    	// widgets.
    	m_bindingContext = initDataBindings();
    	loadSettings();
    }
    
    /**
     * Applies the three stored mode flags to the radio buttons and widget groups. setSelection
     * fires no selection events, so the radio listeners do not run here and the flags are not
     * reset. If all three stored flags are false, no radio is selected and every mode widget is
     * disabled, while the ELF widgets stay enabled.
     */
    protected void loadSettings()
    {
    	conData.loadStoredSettings();
    	boolean pluginCon = conData.getPluginConnectionState();
    	boolean directCon = conData.getDirectRS232State();
    	boolean fileCon = conData.getFileConnectionState();

	    btnPluginModule.setSelection(pluginCon);
	    btnDirectRs.setSelection(directCon);
	    btnFromAFile.setSelection(fileCon);

    	enableDirectRS232Widgets(directCon);
    	enablePluginWidgets(pluginCon);
    	enableFileWidgets(fileCon);
    }

    
    public void setDefaultElfFilePath(String elfFile)
    {
    	defaultElfFilePath = elfFile;
    }

    
    @Override
    protected Point getInitialSize()
    {
	return new Point(761, 497);
    }

    @Override
    protected void okPressed()
    {
    	// in file mode the ELF file is taken from the dump file
    	if(!conData.getFileConnectionState())
    	{
    		// An empty text leaves f null and is reported the same way as a missing file;
    		// returning before super.okPressed() keeps the dialog open and skips saveSettings.
    		String elfFile = elfFileText.getText();
    		File f = null;
	    	if(elfFile.length() > 0)
		    	f = new File(elfFile);
	    	if(f == null || !f.exists())
	        {
	        	MessageDialog.openError(null, RuntimeTADCom.RUNTIME_TAD_NAME, "The selected elf file: \n<"+ elfFile +"> does not exist. You may need to build it first. " +
	            		"\nIt is not possible to connect to a target without valid elf file." +
	            	    "\nPlease select existing elf file or Cancel this dialog.");
	            return;
	        }
    	}
    	// Settings are saved only on a successful OK; Cancel closes without calling saveSettings.
    	conData.saveSettings();
        super.okPressed();
    }
    /**
     * Every binding passes null strategies, so JFace uses its defaults: the initial sync copies
     * conData values into the widgets, widget edits update conData, and bean changes reach the
     * widgets as far as conData reports them as property changes. Property names are plain
     * strings, so renaming a ConnectionData accessor breaks its binding only at run time.
     */
    protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableList comboPluginObserveItemsObserveListWidget = SWTObservables.observeItems(comboPlugin);
		// Each item list is bound before its combo's selection, so the items are in place when the
		// selection is applied; a READ_ONLY combo can only show a selection that is one of its
		// items.
		IObservableList conDataPluginModulesObserveList = BeansObservables.observeList(Realm.getDefault(), conData, "pluginModules");
		bindingContext.bindList(comboPluginObserveItemsObserveListWidget, conDataPluginModulesObserveList, null, null);
		IObservableValue comboPluginObserveSelectionObserveWidget = SWTObservables.observeSelection(comboPlugin);
		IObservableValue conDataSelectedPluginObserveValue = BeansObservables.observeValue(conData, "selectedPlugin");
		bindingContext.bindValue(comboPluginObserveSelectionObserveWidget, conDataSelectedPluginObserveValue, null, null);
		IObservableValue elfFileTextObserveTextObserveWidget = SWTObservables.observeText(elfFileText, SWT.Modify);
		IObservableValue conDataElfFilePathObserveValue = BeansObservables.observeValue(conData, "elfFilePath");
		bindingContext.bindValue(elfFileTextObserveTextObserveWidget, conDataElfFilePathObserveValue, null, null);
		IObservableList comboPortObserveItemsObserveListWidget = SWTObservables.observeItems(comboPort);
		IObservableList conDataComPortsObserveList = BeansObservables.observeList(Realm.getDefault(), conData, "comPorts");
		bindingContext.bindList(comboPortObserveItemsObserveListWidget, conDataComPortsObserveList, null, null);
		IObservableList comboSpeedObserveItemsObserveListWidget = SWTObservables.observeItems(comboSpeed);
		IObservableList conDataComSpeedsObserveList = BeansObservables.observeList(Realm.getDefault(), conData, "comSpeeds");
		bindingContext.bindList(comboSpeedObserveItemsObserveListWidget, conDataComSpeedsObserveList, null, null);
		IObservableValue comboPortObserveSelectionObserveWidget = SWTObservables.observeSelection(comboPort);
		IObservableValue conDataSelectedPortObserveValue = BeansObservables.observeValue(conData, "selectedPort");
		bindingContext.bindValue(comboPortObserveSelectionObserveWidget, conDataSelectedPortObserveValue, null, null);
		IObservableValue comboSpeedObserveSelectionObserveWidget = SWTObservables.observeSelection(comboSpeed);
		IObservableValue conDataSelectedSpeedObserveValue = BeansObservables.observeValue(conData, "selectedSpeed");
		bindingContext.bindValue(comboSpeedObserveSelectionObserveWidget, conDataSelectedSpeedObserveValue, null, null);
		IObservableValue connectionStringTextObserveTextObserveWidget = SWTObservables.observeText(connectionStringText, SWT.Modify);
		IObservableValue conDataSelectedConnectionStringObserveValue = BeansObservables.observeValue(conData, "selectedConnectionString");
		bindingContext.bindValue(connectionStringTextObserveTextObserveWidget, conDataSelectedConnectionStringObserveValue, null, null);
		IObservableValue dumpFileTextObserveTextObserveWidget = SWTObservables.observeText(dumpFileText, SWT.Modify);
		IObservableValue conDataFileModeFileObserveValue = BeansObservables.observeValue(conData, "fileModeFile");
		bindingContext.bindValue(dumpFileTextObserveTextObserveWidget, conDataFileModeFileObserveValue, null, null);
		return bindingContext;
	}
}
