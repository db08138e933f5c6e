/*
 * Wizard page that collects a custom board name, an MQX RTOS installation and a base board to
 * clone. createControl fills the installation combo with only those installations that report at
 * least one cloneable board, and preselects the first. Each installation change reloads the board
 * map and the list of existing wizard file names. Every edit or selection reruns validateForm,
 * which sets the error text and page completeness. The getters read live widget state for
 * BspCloneWizard.performFinish, so they assume createControl has run.
 */
package com.elnerix.mqx.bspcloner.wizard.ui;

import com.elnerix.mqx.bspcloner.utils.BoardUtils;
import com.elnerix.mqx.installation.manager.MqxInstallationManager;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class BspCloneWizardPage extends WizardPage 
{
    /**
     * Each character here is rejected anywhere in the name, including space and dot; e.g. "my
     * board" or "board.v2" fail.
     */
    private final String ILLEGAL_CHARACTERS = "/\\*?\"<>|-&@$# .";
    private Text nameText;
    private Combo mqxCombo;
    private Combo boardCombo;
    /**
     * Stays -1 until an installation is first selected; it prevents reloading boards when the same
     * entry is chosen again.
     */
    private int previouslySelectedMqxIndex;
    /**
     * Maps each board name shown in boardCombo to its base board file; it stays null until a valid
     * installation is loaded.
     */
    private Map<String, File> boardsForSelectedMqx;
    private File selectedMqxPath;
    /**
     * All installed MQX names, including ones without boards, so its indexes can differ from the
     * combo's.
     */
    private List<String> mqxs;
    /**
     * File names already in the selected installation's wizard directory, used to reject duplicate
     * board names.
     */
    private List<String> existingYamlFiles;

    public BspCloneWizardPage()
    {
        super("BSP Clone Wizard");
        setTitle("BSP Clone Wizard");
        setDescription("Clone MQX RTOS BSP Project");
        previouslySelectedMqxIndex = -1;
    }

    public String getCustomBoardName()
    {
        return this.nameText.getText();
    }

    public File getSelectedBaseBoard()
    {
        // Looks up the file by the combo's current text; the result is null when that text is not
        // a key in the map.
        return this.boardsForSelectedMqx.get(this.boardCombo.getText());
    }

    public String getSelectedBaseBoardName()
    {
        return this.boardCombo.getText();
    }

    public File getSelectedMqxPath()
    {
        return this.selectedMqxPath;
    }
    
    public double getVersion()
    {
        // The installation is resolved from the combo text on each call, so the value follows the
        // current selection.
        return BoardUtils.getVersion(MqxInstallationManager.getInstance().getIdOfMqx(this.mqxCombo.getText()));
    }
    
    public double getGeneratorVersion()
    {
        return BoardUtils.getVersion(MqxInstallationManager.getInstance().getGeneratorVersionOfMqx(this.mqxCombo.getText()));
    }    

    @Override
    public void createControl(Composite parent)
    {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout(2, false);
        container.setLayout(layout);

        Label label;

        label = new Label(container, SWT.NONE);
        label.setText("Name:");
        nameText = new Text(container, SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        label = new Label(container, SWT.NONE);
        label.setText("MQX RTOS Version:");
        mqxCombo = new Combo(container, SWT.READ_ONLY);
        mqxCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        label = new Label(container, SWT.NONE);
        label.setText("Board Base:");
        boardCombo = new Combo(container, SWT.READ_ONLY);
        boardCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        // Add listeners
        nameText.addModifyListener(new ModifyListener() 
        {
            @Override
            public void modifyText(ModifyEvent e) 
            {
                // Every keystroke revalidates, so the error message tracks the name as it is
                // typed.
                validateForm();
            }
        });

        // Add items to the combo
        mqxs = MqxInstallationManager.getInstance().getInstalledMqxsList();
        // Reverse string order, so "4.1.0" is listed before "4.0.0" and becomes the default
        // selection.
        Collections.sort(mqxs, Collections.reverseOrder());
        if(mqxs.size() > 0)
        {
            for(String mqx : mqxs)
            {
                // Add only those, which have boards
                String mqxString = MqxInstallationManager.getInstance().getIdOfMqx(mqx);
                // Builds the full board map only to count entries; the map is fetched again when
                // the installation is selected.
                int boards = BoardUtils.getCloneableBoards(MqxInstallationManager.getInstance().getPathOfMqx(mqx), BoardUtils.getVersion(mqxString), BoardUtils.getVersion(MqxInstallationManager.getInstance().getGeneratorVersionOfMqx(mqx))).size();
                if(boards > 0)
                {
                    mqxCombo.add(mqx);
                }
            }

            if(mqxCombo.getItemCount() > 0)
            {
                // Recording the index makes the listener skip a redundant reload if the user
                // re-picks this entry.
                previouslySelectedMqxIndex = 0;
                mqxCombo.select(previouslySelectedMqxIndex);
                updateBoardsListAndMqxPath();
            }
        }

        mqxCombo.addSelectionListener(new SelectionListener() 
        {
            @Override
            public void widgetSelected(SelectionEvent e) 
            {
                // Reloads only on an actual change of installation.
                if (mqxCombo.getSelectionIndex() != previouslySelectedMqxIndex) 
                {
                    previouslySelectedMqxIndex = mqxCombo.getSelectionIndex();
                    updateBoardsListAndMqxPath();
                }
            }
            public void widgetDefaultSelected(SelectionEvent e) 
            {

            }
        });

        boardCombo.addSelectionListener(new SelectionListener() 
        {
            @Override
            public void widgetSelected(SelectionEvent e) 
            {
                validateForm();
            }
            public void widgetDefaultSelected(SelectionEvent e) 
            {

            }
        });

        setControl(container);
        // Runs once at creation so an empty name or a missing installation is reported
        // immediately.
        validateForm();
    }

    private void updateBoardsListAndMqxPath()
    {
        // Get path of selected MQX RTOS
        if(mqxCombo.getSelectionIndex() != -1 && mqxs != null)
        {
            // The combo holds only the MQX installations that have boards, so read the name from it
            String mqxName = mqxCombo.getItem(mqxCombo.getSelectionIndex());
            // For invalid installation information the path is nulled, which makes performFinish
            // refuse to finish.
            if(MqxInstallationManager.getInstance().isMqxInformationValid(mqxName))
            {
                // Clears the boards of the previously selected installation before adding the new
                // ones.
                boardCombo.removeAll();
                String mqxString = MqxInstallationManager.getInstance().getIdOfMqx(mqxName);
                boardsForSelectedMqx = BoardUtils.getCloneableBoards(MqxInstallationManager.getInstance().getPathOfMqx(mqxName), BoardUtils.getVersion(mqxString), BoardUtils.getVersion(MqxInstallationManager.getInstance().getGeneratorVersionOfMqx(mqxName)));
                // Reloaded per installation so the duplicate check compares against this
                // installation's directory.
                existingYamlFiles = BoardUtils.getFileNamesInWizardDirectory(MqxInstallationManager.getInstance().getPathOfMqx(mqxName), BoardUtils.getVersion(mqxString), BoardUtils.getVersion(MqxInstallationManager.getInstance().getGeneratorVersionOfMqx(mqxName)));
                for (String key : boardsForSelectedMqx.keySet()) 
                {
                    boardCombo.add(key);
                }
                // Select first available item
                boardCombo.select(0);
                selectedMqxPath = MqxInstallationManager.getInstance().getPathOfMqx(mqxName);
            }
            else
            {
                selectedMqxPath = null;
            }
            // A name that was valid may now collide with files of the new installation, so the
            // form is checked again.
            validateForm();
        }
    }

    private void validateForm()
    {
        // Checks run in order and the first failure wins; e.g. with no installations listed, an
        // empty name is not reported.
        if(mqxCombo.getItemCount() == 0)
        {
            setPageComplete(false);
            setErrorMessage("No valid MQX RTOS has been found (only MQX RTOS 4.0.0 and above are supported).\n Go to the Settings->Preferences menu and set up paths to your MQX RTOS installation(s).");
            setMessage(null);
        }
        else if(this.nameText.getText() == null || this.nameText.getText().length() == 0)
        {
            setPageComplete(false);
            setErrorMessage("Custom Board name is empty");
            setMessage(null);
        }
        else if(nameContainsIllegalCharacters(this.nameText.getText()))
        {
            setPageComplete(false);
            setErrorMessage("A name cannot contain any of these characters:"+illegalCharactersToString()+" or whitespace");
            setMessage(null);
        }
        else if(boardAlreadyExists(this.nameText.getText()))
        {
            setPageComplete(false);
            setErrorMessage("Base with a given name already exists");
            setMessage(null);
        }
        else if(boardsForSelectedMqx == null || boardsForSelectedMqx.size() == 0)
        {
            setPageComplete(false);
            setErrorMessage("Base Board is not selected");
            setMessage(null);
        }
        else
        {
            setPageComplete(true);
            setErrorMessage(null);
            setMessage(null);
        }
    }

    private boolean boardAlreadyExists(String name) 
    {
        if(this.existingYamlFiles == null)
        {
            return false;
        }
        
        if(existingYamlFiles.size() > 0)
        {
            // Exact, case-sensitive match; e.g. "k64" is rejected when "k64.yml" or "k64.mqxbsp"
            // exists, but "K64" is not.
            if(existingYamlFiles.contains(name+".yml") || existingYamlFiles.contains(name+".mqxbsp"))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    private boolean nameContainsIllegalCharacters(String name)
    {
        // Stops at the first forbidden character found; e.g. "my-board" fails on '-'.
        for(int i = 0; i < ILLEGAL_CHARACTERS.length(); i++)
        {
            if(name.indexOf(ILLEGAL_CHARACTERS.charAt(i)) != -1)
            {
                return true;
            }
        }
        return false;
    }

    private String illegalCharactersToString()
    {
        StringBuilder str = new StringBuilder();

        for(int i = 0; i < ILLEGAL_CHARACTERS.length(); i++)
        {
            // Prefixes each character with a space, giving " / \ * ?" and so on for the error
            // message.
            str.append(" ").append(ILLEGAL_CHARACTERS.charAt(i));
        }
        return str.toString();
    }
}
