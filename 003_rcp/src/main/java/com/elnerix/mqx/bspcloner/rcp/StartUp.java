package com.elnerix.mqx.bspcloner.rcp;

import com.elnerix.mqx.bspcloner.editor.model.BoardState;
import com.elnerix.mqx.bspcloner.editor.model.BoardStateName;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * An early startup class to do any work which needs to happen immediately the Workbench is launched
 */
public class StartUp implements IStartup {

    /**
     * Read once, when the workbench creates this class for early startup.
     */
    final IWorkbench wb = PlatformUI.getWorkbench();

    /**
     * Runs the generic New wizard command with the BSP wizard preselected. Any failure, including
     * a missing command or parameter, is swallowed.
     */
    private void displayBSPWizard() {
        IHandlerService handlerService = wb.getService(IHandlerService.class);
        ICommandService commandService = wb.getService(ICommandService.class);
        try {
            final Command wizard = commandService.getCommand("org.eclipse.ui.newWizard");
            // The BSP wizard id is passed as the value of the command's newWizardId parameter.
            final ParameterizedCommand parmCommand = new ParameterizedCommand(wizard, new Parameterization[] { new Parameterization(wizard.getParameter("newWizardId"),
                    "com.elnerix.mqx.bspcloner.wizard.bsp") });  
            //Show the wizard asynchronously on the UI thread
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    try {
                        // No trigger event is passed.
                        handlerService.executeCommand(parmCommand, null);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            });
        } catch (Exception e) {
            // ignore
        }           
    }
    
    /**
     * Counts editors on the active page of the active window, so both must exist when this is
     * called.
     */
    private int getBoardCount() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences().length;
    }

    public void earlyStartup() {
        // earlyStartup is not called on the UI thread, so workbench access is run synchronously on
        // the display thread.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                IWorkbenchWindow window = wb.getActiveWorkbenchWindow();
                // With no active window, neither the wizard nor the close listener is set up.
                if (null != window) {
                    if ((getBoardCount() == 0) && (wb.getIntroManager().getIntro() == null)) {
                        //If there are no other editors or an introduction, start the BSP wizard
                        displayBSPWizard();
                    }
                    // The listener is attached only to the page active at startup.
                    IWorkbenchPage page = window.getActivePage();
                    //Create a part listener for when a part is closed
                    IPartListener2 pl = new IPartListener2() {
                        public void partActivated(IWorkbenchPartReference partRef) {
                        }

                        public void partBroughtToTop(IWorkbenchPartReference partRef) {
                        }

                        // Closing any part, view or editor, deletes the board state keyed by that
                        // part's name and content description.
                        public void partClosed(IWorkbenchPartReference partRef) {
                            //Only respond if the program is running
                            if (ApplicationWorkbenchAdvisor.isAppRunning()) {
                                //If there are now no additional editors, or the intro was closed, start the BSP wizard
                                if (((partRef.getId().equals("org.eclipse.ui.internal.introview")) || (partRef.getId().equals("com.elnerix.mqx.bspcloner.editor.mqxbsp"))) && (getBoardCount() == 0)) {
                                    // The wizard reopens only when the intro or a BSP editor
                                    // closes and no editors remain.
                                    displayBSPWizard();
                                }
                                //Remove the board state of the closed part
                                BoardState.getInstance().deleteBoard(new BoardStateName(partRef.getPartName(), partRef.getContentDescription()));
                                Runtime.getRuntime().gc();
                            }
                        }

                        public void partDeactivated(IWorkbenchPartReference partRef) {
                        }

                        public void partHidden(IWorkbenchPartReference partRef) {
                        }

                        public void partInputChanged(IWorkbenchPartReference partRef) {
                        }

                        public void partOpened(IWorkbenchPartReference partRef) {
                        }

                        public void partVisible(IWorkbenchPartReference partRef) {
                        }

                    };
                    //Add the part listener
                    page.addPartListener(pl);
                }
            }
        });
    }
}
