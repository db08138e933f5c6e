/*
 * Eclipse new-item wizard with a single settings page that clones a board support package. On
 * finish it reads the name, base board, installation path and versions from the page and checks
 * them. It then runs a CloneTask through the wizard container with a progress monitor. Any failure
 * or cancellation keeps the wizard open.
 */
package com.elnerix.mqx.bspcloner.wizard.ui;

import com.elnerix.mqx.bspcloner.wizard.model.CloneTask;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class BspCloneWizard extends Wizard implements INewWizard
{
    private BspCloneWizardPage page;

    public BspCloneWizard()
    {
        // Required so the container provides the progress area that run() reports into.
        setNeedsProgressMonitor(true);
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
    }

    @Override
    public boolean performFinish()
    {
        String customBoardName = this.page.getCustomBoardName();
        File baseBoard = this.page.getSelectedBaseBoard();
        String baseBoardName = this.page.getSelectedBaseBoardName();
        File mqxPath = page.getSelectedMqxPath();
        double version = page.getVersion();
        double generatorVersion = page.getGeneratorVersion();

        // Returning false here keeps the wizard open; the base board must be an existing regular
        // file.
        if(mqxPath == null || customBoardName == null || baseBoard == null || !baseBoard.isFile() || !baseBoard.exists() || version < 0 )
        {
            return false;
        }

        CloneTask task = new CloneTask(mqxPath, baseBoard, baseBoardName, customBoardName, version, generatorVersion);
        try
        {
            // Forks the task onto a separate thread and lets the user cancel it.
            getContainer().run(true, true, task);
        }
        catch (InvocationTargetException e) 
        {
            // The exception thrown inside the task arrives wrapped; its own message is shown to
            // the user.
            MessageDialog.openError(getShell(), getWindowTitle(), e.getTargetException().getMessage());
            return false;
        }
        catch (InterruptedException e) 
        {
            return false;
        }

        return true;
    }

    @Override
    public void addPages()
    {
        setWindowTitle("BSP Clone Wizard");
        // performFinish depends on this field, so pages must be added before Finish can be
        // pressed.
        page = new BspCloneWizardPage();
        addPage(page);
    }

}
