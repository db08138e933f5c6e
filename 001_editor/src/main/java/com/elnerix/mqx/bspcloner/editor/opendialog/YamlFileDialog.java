/*
 * Modal dialog with two read-only combos: one lists installed MQX versions that offer at least one
 * board, the other lists the boards of the chosen version. When the area is built, the first
 * listed version is selected and its boards are loaded. Selecting another version reloads the
 * board list and resets the board choice to the first entry. After the dialog closes, the caller
 * reads the chosen board's file from the board-name-to-file map of the last loaded version.
 */
package com.elnerix.mqx.bspcloner.editor.opendialog;

import com.elnerix.mqx.bspcloner.utils.BoardUtils;
import com.elnerix.mqx.installation.manager.MqxInstallationManager;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class YamlFileDialog extends Dialog {

	private Combo mqxCombo;
	private Combo boardCombo;

	/**
	 * Name shown in the board combo; used as the key into boardsForSelectedMqx.
	 */
	private String selectedBoard;

	/**
	 * Starts at -1, so the first real selection always differs; it lets a re-selection of the same
	 * version keep the current board list and choice.
	 */
	private int previouslySelectedMqxIndex;
	
	/**
	 * Board names mapped to their YAML files for the current MQX version; stays null until a
	 * version with valid information is loaded.
	 */
	private Map<String, File> boardsForSelectedMqx;

	public YamlFileDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
		previouslySelectedMqxIndex = -1;
	}

	/**
	 * @return yaml file selected in dialog
	 */
	public File getSelectedYamlFile() {
		if (boardsForSelectedMqx != null && selectedBoard != null) {
			return boardsForSelectedMqx.get(selectedBoard);
		}

		return null;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		gridLayout.numColumns = 2;
		// Labels and combos for generating dialog
		Label mqxLabel = new Label(container, SWT.NONE);
		mqxLabel.setText("MQX RTOS Version:");
		
		mqxCombo = new Combo(container, SWT.READ_ONLY);
		mqxCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label boardLabel = new Label(container, SWT.NONE);
		boardLabel.setText("Board:");
		
		boardCombo = new Combo(container, SWT.READ_ONLY);
		boardCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		List<String> mqxs = MqxInstallationManager.getInstance().getInstalledMqxsList();
		// Reverse natural string order, so "4.2" is listed before "4.1" and index 0 becomes the
		// default.
		Collections.sort(mqxs, Collections.reverseOrder()); // sort from the newest

		if (mqxs.size() > 0) {
			for (String mqx : mqxs) {
				String mqxString = MqxInstallationManager.getInstance().getIdOfMqx(mqx);

				// Versions with no available boards are left out of the combo, so the user never
				// picks a version with nothing to open.
				if (BoardUtils.getAvailableBoards(
						MqxInstallationManager.getInstance().getPathOfMqx(mqx),
						BoardUtils.getVersion(mqxString),
						BoardUtils.getVersion(
								MqxInstallationManager.getInstance().getGeneratorVersionOfMqx(mqxString)))
						.size() > 0) {
					mqxCombo.add(mqx);
				}
			}				

			// If no version qualifies, both combos stay empty and getSelectedYamlFile returns
			// null.
			if (mqxCombo.getItemCount() > 0) {
				previouslySelectedMqxIndex = 0;
				mqxCombo.select(previouslySelectedMqxIndex);
				// Calling select on the combo does not fire its selection listener, so the boards
				// are loaded explicitly here.
				updateBoardsListAndMqxPath();
			}
		}

		mqxCombo.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Picking the already selected version again does nothing, so the user's board
				// choice is kept.
				if (mqxCombo.getSelectionIndex() != previouslySelectedMqxIndex) {
					previouslySelectedMqxIndex = mqxCombo.getSelectionIndex();
					updateBoardsListAndMqxPath();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});

		boardCombo.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The board name is read from the combo text, which is a key of
				// boardsForSelectedMqx because the combo is filled from that map.
				selectedBoard = boardCombo.getText();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Open is the default button, so pressing Enter closes the dialog with Window.OK.
		createButton(parent, IDialogConstants.OK_ID, "Open", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false) ;
	}
	
	@Override
	protected Point getInitialSize() {
		// 360 x 160, or the size the controls need where this platform draws them taller
		Point needed = super.getInitialSize();
		return new Point(Math.max(360, needed.x), Math.max(160, needed.y));
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);			
		// The window cannot be resized below 280 by 160.
		newShell.setMinimumSize(new Point(280, 160));
		newShell.setText("Open Board Definition File");
	}
	
	private void updateBoardsListAndMqxPath() {
		String mqxName = mqxCombo.getText();	
		// For a version whose information is not valid, the previous board list, map and selection
		// are left unchanged.
		if (MqxInstallationManager.getInstance().isMqxInformationValid(mqxName)) {
			boardCombo.removeAll();
			
			String mqxString = MqxInstallationManager.getInstance().getIdOfMqx(mqxName);
			boardsForSelectedMqx = BoardUtils.getAvailableBoards(
					MqxInstallationManager.getInstance().getPathOfMqx(mqxName), 
					BoardUtils.getVersion(mqxString), 
					BoardUtils.getVersion(MqxInstallationManager.getInstance().getGeneratorVersionOfMqx(mqxString))
				);

			// Boards appear in the map's key iteration order.
			for (String item : boardsForSelectedMqx.keySet()) {
				boardCombo.add(item);
			}
			
			// Programmatic selection fires no event, so selectedBoard is set by hand to match the
			// first entry.
			boardCombo.select(0);
			selectedBoard = boardCombo.getText();
		}
	}
}
