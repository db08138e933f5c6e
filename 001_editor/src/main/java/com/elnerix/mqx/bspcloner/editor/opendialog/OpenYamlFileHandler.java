/*
 * Workbench command that asks for an MQX version and board through a modal dialog and opens the
 * chosen board's YAML file in the board editor. Cancelling the dialog does nothing. An OK with no
 * board, a missing path or a path that is not a regular file each shows an error dialog instead of
 * opening an editor. The handler always returns null.
 */
package com.elnerix.mqx.bspcloner.editor.opendialog;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class OpenYamlFileHandler extends AbstractHandler
{
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        IWorkbench wb = PlatformUI.getWorkbench();
        IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
        IWorkbenchPage page = win.getActivePage();
        Shell shell = win.getShell();

        YamlFileDialog dialog = new YamlFileDialog(shell);
        // Blocks until the dialog closes; the selected file can only be read afterwards.
        int code = dialog.open();

        if (code == Window.OK)
        {
            File yamlFile = dialog.getSelectedYamlFile();

            if (yamlFile != null)
            {
                // Opening requires both checks; the branches below tell the user which one failed.
                if (yamlFile.exists() && yamlFile.isFile())
                {
                    try
                    {
                        // Opens the file by its URI in the editor with this id and activates it.
                        IDE.openEditor(page, yamlFile.toURI(),
                                "com.elnerix.mqx.bspcloner.editor.mqxbsp", true);
                    }
                    catch (PartInitException e)
                    {
                        showErrorMessage("Error occured during opening " + yamlFile.getAbsolutePath(), shell);
                    }
                }
                else if (!yamlFile.exists())
                {
                    showErrorMessage("File for the selected board does not exist ("
                            + yamlFile.getAbsolutePath() + ")", shell);
                }
                else if (!yamlFile.isFile())
                {
                    showErrorMessage(yamlFile.getAbsolutePath() + " is not a file", shell);
                }
            }
            else
            {
                // getSelectedYamlFile returns null when no board list was loaded, when no board
                // name was recorded, or when the recorded name has no file.
                showErrorMessage("Board has not been selected", shell);
            }
        }
        return null;
    }

    private void showErrorMessage(String message, Shell shell)
    {
        MessageDialog.openError(shell, "Error occurred", message);
    }
}
