/*
 * Single wizard page where the user picks an installed MQX tree, one of its boards, a name for the
 * new installation and an existing destination folder. createControl lays out the widgets, fills
 * the MQX combo with installations that have at least one board, selects the first and attaches
 * listeners. Choosing an MQX runs updateBoardsListAndMqxPath, which stores that installation's
 * path, id, version strings and board map for the wizard's getters. Each edit then calls
 * validateForm, which sets the page's complete flag and its message.
 */
package com.elnerix.mqx.bspcloner.treeexport.wizard.ui;

import com.elnerix.mqx.bspcloner.utils.BoardUtils;
import com.elnerix.mqx.installation.manager.MqxInstallationManager;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MqxTreeExportWizardPage extends WizardPage {

	private Combo mqxCombo;
	private Combo boardCombo;
	private Text destinationText;
	private Text installationNameText;
	
	/**
	 * Index last handled by updateBoardsListAndMqxPath; -1 means none yet.
	 */
	private int previouslySelectedMqxIndex; 
	/**
	 * Board names shown in boardCombo, mapped to their board files; null when no valid
	 * installation is selected.
	 */
	private Map<String, File> boardsForSelectedMqx;
	
	private File selectedMqxPath;
	private String selectedMqxId;
	private String selectedMqxVersion;
	private String selectedMqxGeneratorVersion;
	private String selectedMqxSslVersion;
	private String selectedMqxMqx1588Version;
	
	public MqxTreeExportWizardPage() {
		super("Source Tree Export Wizard");
		
		setTitle("Source Tree Export Wizard");
		setDescription("Export MQX RTOS Source Tree");
		
		previouslySelectedMqxIndex = -1;
	}
	
	public File getSelectedMqxPath() {
		return selectedMqxPath;
	}
	
	public String getSelectedMqxId() {
		return selectedMqxId;
	}

	public String getSelectedMqxVersion() {
		return selectedMqxVersion;
	}
	
	public String getSelectedMqxGeneratorVersion() {
		return selectedMqxGeneratorVersion;
	}
	
	public String getSelectedMqxSslVersion() {
		return selectedMqxSslVersion;
	}
	
	public String getSelectedMqxMqx1588Version() {
		return selectedMqxMqx1588Version;
	}
	
	public File getSelectedBoardFile() {
		// The wizard only finishes when the page is complete, which requires a non-empty board
		// map; a combo text that is not a key gives null.
		return boardsForSelectedMqx.get(boardCombo.getText());
	}
	
	public File getDestinationFolder() {
		// Empty text gives null; whether the folder exists is not checked here.
		if (destinationText.getText() != null && destinationText.getText().length() > 0) {
			return new File(destinationText.getText());
		} else {
			return null;
		}
	}
	
	public String getInstallationName() {
		return installationNameText.getText();
	}

	@Override
	public void createControl(final Composite parent) {
		
		Composite composite = new Composite(parent, SWT.NONE);
		// Three columns: a label, then a field spanning two columns, except the destination row,
		// where the text takes one column and the Browse button the third.
		composite.setLayout(new GridLayout(3, false));
		
		// Components:
		Label mqxLabel = new Label(composite, SWT.NONE);
		mqxLabel.setText("MQX RTOS Version:");
		mqxCombo = new Combo(composite, SWT.READ_ONLY);
		mqxCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		Label boardBaseLabel = new Label(composite, SWT.NONE);
		boardBaseLabel.setText("Board:");
		boardCombo = new Combo(composite, SWT.READ_ONLY);
		boardCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		Label installationNameLabel = new Label(composite, SWT.NONE);
		installationNameLabel.setText("Installation Name:");
		installationNameText = new Text(composite, SWT.BORDER);
		installationNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		Label destinationLabel = new Label(composite, SWT.NONE);
		destinationLabel.setText("Destination:");
		destinationText = new Text(composite, SWT.BORDER);
		destinationText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Button browseButton = new Button(composite, SWT.PUSH);
		browseButton.setText("Browse...");
		browseButton.setLayoutData(new GridData());	
		
		// Populate combos:
		List<String> mqxs = MqxInstallationManager.getInstance().getInstalledMqxsList();
		// Names are sorted in descending string order, e.g. "MQX 4.2" is listed above "MQX 4.1".
		Collections.sort(mqxs, Collections.reverseOrder());
		if (mqxs.size() > 0) {
			for (String mqx : mqxs) {
				File mqxPath = MqxInstallationManager.getInstance().getPathOfMqx(mqx);
				double mqxVersion = BoardUtils.getVersion(MqxInstallationManager.getInstance().getIdOfMqx(mqx));
				double mqxGeneratorVersion = BoardUtils.getVersion(MqxInstallationManager.getInstance().getGeneratorVersionOfMqx(mqx));
				
				// An installation with no available board for its version and generator version is
				// left out of the combo.
				if (BoardUtils.getAvailableBoards(mqxPath, mqxVersion, mqxGeneratorVersion).size() > 0) {
					mqxCombo.add(mqx);
				}
			}
			if (mqxCombo.getItemCount() > 0) {
				previouslySelectedMqxIndex = 0;
				mqxCombo.select(previouslySelectedMqxIndex);
				// Called only after all widgets exist, because it ends in validateForm, which
				// reads the text fields.
				updateBoardsListAndMqxPath();
			}
		}
		
		// Listeners:
		mqxCombo.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Selecting the entry that is already current does nothing, so the chosen board is
				// kept.
				if (mqxCombo.getSelectionIndex() != previouslySelectedMqxIndex) {
					previouslySelectedMqxIndex = mqxCombo.getSelectionIndex();
					updateBoardsListAndMqxPath();
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) { }
		});		
		
		boardCombo.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				validateForm();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) { }
		});
		
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(composite.getShell());
				String dir = dialog.open();
				if (dir != null) {
					destinationText.setText(dir);
				}
				// Runs even when the dialog is cancelled; setText also fires the destination
				// modify listener.
				validateForm();
			}
		});
		
		installationNameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validateForm();
			}
		});
		
		destinationText.addModifyListener(new ModifyListener() {	
			@Override
			public void modifyText(ModifyEvent e) {
				validateForm();
			}
		});
		
		
		// Render:
		setControl(composite);
		// Sets the first message, e.g. the board error when no installation has boards.
		validateForm();
	}
	
	/**
	 * Checks in a fixed order and reports only the first failure: board list, empty installation
	 * name, name already registered, empty destination, missing destination. A non-empty
	 * destination still completes the page, but with a warning, since copyFile overwrites existing
	 * files. The wizard also calls this after a failed or cancelled export.
	 */
	public void validateForm() {
		if (boardsForSelectedMqx == null || boardsForSelectedMqx.size() == 0) {
			setPageComplete(false);
			setErrorMessage("Base Board is not selected");
			setMessage(null);
		} else if (installationNameText.getText() == null || installationNameText.getText().length() == 0) {
			setPageComplete(false);
			setErrorMessage("Installation name (to be shown in the installation manager) is empty");
			setMessage(null);
		} else if (MqxInstallationManager.getInstance().givenNameAlreadyExists(installationNameText.getText())) {
			setPageComplete(false);
			setErrorMessage("Installation name (to be shown in the installation manager) already exists");
			setMessage(null);
		} else {
			if (destinationText.getText() == null || destinationText.getText().length() == 0) {
				setPageComplete(false);
				setErrorMessage("Select the destination directory");
				setMessage(null);
			} else if (!destinationFolderExists()) {
				setPageComplete(false);
				setErrorMessage("Destination directory does not exist");
				setMessage(null);				
			} else if (!isDestinationFolderEmpty()) {
				setPageComplete(true);
				setErrorMessage(null);
				setMessage("Destination directory is not empty", IMessageProvider.WARNING);
			} else {
				setPageComplete(true);
				setErrorMessage(null);
				setMessage(null);
			}
		}
	}
	
	private void updateBoardsListAndMqxPath() {
		String mqxName = mqxCombo.getText();
		MqxInstallationManager man = MqxInstallationManager.getInstance();
		
		// The selection fields are filled only for an installation whose information is valid.
		// Otherwise they and the board list are reset.
		if (man.isMqxInformationValid(mqxName)) {
			// Old boards are removed before the new installation's boards are added.
			boardCombo.removeAll();
			
			selectedMqxPath = man.getPathOfMqx(mqxName);
			selectedMqxId = man.getIdOfMqx(mqxName);
			selectedMqxVersion = man.getVersionOfMqx(mqxName);
			selectedMqxGeneratorVersion = man.getGeneratorVersionOfMqx(mqxName);
			selectedMqxSslVersion = man.getSslVersionOfMqx(mqxName);
			selectedMqxMqx1588Version = man.getMqx1588VersionOfMqx(mqxName);

			// Versions are parsed from the id and generator version strings, as createControl did
			// when filtering the combo.
			boardsForSelectedMqx = BoardUtils.getAvailableBoards(selectedMqxPath, BoardUtils.getVersion(selectedMqxId), BoardUtils.getVersion(selectedMqxGeneratorVersion));
			for (String item : boardsForSelectedMqx.keySet()) {
				boardCombo.add(item);
			}
			// Selects the first board in the map's key order.
			boardCombo.select(0);
		} else {
			boardCombo.removeAll();
			// A null map makes validateForm report that no board is selected.
			boardsForSelectedMqx = null;
			selectedMqxPath = null;
			selectedMqxId = null;
			selectedMqxVersion = null;
			selectedMqxGeneratorVersion = null;
			selectedMqxSslVersion = null;
			selectedMqxMqx1588Version = null;
		}
		
		validateForm();
	}

	private boolean destinationFolderExists() {
		String name = destinationText.getText();
		if (name != null && name.length() > 0) {
			File destination = new File(name);
			if (destination.isDirectory() && destination.exists()) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isDestinationFolderEmpty() {
		String name = destinationText.getText();
		if (name != null && name.length() > 0) {
			File destination = new File(name);
			// A path that is not a directory counts as not empty; validateForm checks existence
			// first, so this matters only for existing folders.
			if (destination.isDirectory() && destination.exists() && destination.list().length == 0) {
				return true;
			}
		}
		return false;
	}

}
