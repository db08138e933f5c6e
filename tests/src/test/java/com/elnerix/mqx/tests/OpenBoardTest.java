/*
 * Drives the open-board command through the handler service while a display timer answers each
 * dialog it opens. Each step checks one dialog, then presses that dialog's default button. The
 * first test checks the dialog's lists and layout and opens a chosen board in an editor. The
 * second test collects the error messages for a board that was not chosen and for a board whose
 * record file was deleted. After each test, editors are closed and the installation list is
 * restored.
 */
package com.elnerix.mqx.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 4: File > Open Board Definition File..., the dialog and the errors of its command. */
public class OpenBoardTest {

    private final IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
    private final IWorkbenchPage page = window.getActivePage();
    /**
     * Holds the list replaced by the test's first Stubs.register call, so closeEditors can put it
     * back.
     */
    private String installations;

    @TempDir
    Path folder;

    @AfterEach
    public void closeEditors() {
        // Passing false closes the editors without asking to save.
        page.closeAllEditors(false);
        Stubs.restore(installations);
    }

    /** Runs the command; each step is done on the next dialog that opens, then its default button is pressed. */
    @SafeVarargs
    private void openBoard(Consumer<Shell>... steps) throws Exception {
        // Display.getCurrent is only non-null on the UI thread, so this helper must run there.
        Display display = Display.getCurrent();
        // The steps are copied into a mutable list because each dialog consumes one from the
        // front.
        List<Consumer<Shell>> left = new ArrayList<>(List.of(steps));
        List<Throwable> failures = new ArrayList<>();
        // executeCommand blocks while a modal dialog runs its own event loop, so answers come from
        // a timer that keeps rescheduling itself inside that loop.
        Runnable answer = new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    // A dialog is recognised as a visible shell other than the workbench window
                    // that has a default button.
                    if (shell != window.getShell() && shell.isVisible() && shell.getDefaultButton() != null) {
                        try {
                            left.remove(0).accept(shell);
                            // Sending a Selection event to the default button acts like clicking
                            // it.
                            shell.getDefaultButton().notifyListeners(SWT.Selection, null);
                        } catch (RuntimeException | Error e) {
                            // a failed check cancels the dialog, so that the command returns
                            failures.add(e);
                            // Clearing the remaining steps stops the timer from rescheduling after
                            // a failure.
                            left.clear();
                            shell.close();
                        }
                        // Only one dialog is handled per tick; the next one is found 50 ms later.
                        break;
                    }
                }
                if (!left.isEmpty()) {
                    display.timerExec(50, this);
                }
            }
        };
        display.timerExec(50, answer);
        window.getService(IHandlerService.class).executeCommand("com.elnerix.mqx.bspcloner.editor.openBoard", null);
        // A failure caught on the timer is rethrown here, after the command has returned.
        if (!failures.isEmpty()) {
            throw new AssertionError(failures.get(0));
        }
        // Every step must have found its dialog before the command returned.
        assertTrue(left.isEmpty());
    }

    /**
     * Walks the control tree breadth first, so the results come in the order found, level by
     * level. combos.get(0) is therefore the shallowest, first-listed combo.
     */
    private static <T extends Control> List<T> all(Shell shell, Class<T> type) {
        List<T> found = new ArrayList<>();
        List<Control> next = new ArrayList<>(List.of(shell.getChildren()));
        while (!next.isEmpty()) {
            Control control = next.remove(0);
            if (type.isInstance(control)) {
                found.add(type.cast(control));
            }
            if (control instanceof Composite) {
                next.addAll(List.of(((Composite) control).getChildren()));
            }
        }
        return found;
    }

    @Test
    public void dialogShowsBothListsAndOpensTheChosenBoardInTheBspEditor() throws Exception {
        installations = Stubs.register(Stubs.path("mqx-4.2"), Stubs.path("mqx-4.1"));
        openBoard(dialog -> {
            assertEquals("Open Board Definition File", dialog.getText());
            List<Combo> combos = all(dialog, Combo.class);
            // The first combo shows the installation listed first in the registered list.
            assertEquals("MQX 4.2", combos.get(0).getText());
            Combo board = combos.get(1);
            assertEquals(List.of("frdmk64f", "twrk70f120m"), List.of(board.getItems()));
            // the board row lies inside the dialog's area, not cut off by the buttons below
            Rectangle area = board.getParent().getClientArea();
            // The board combo's bottom edge must not pass the bottom of its parent's client area.
            assertTrue(board.getBounds().y + board.getBounds().height <= area.y + area.height);
            board.select(1);
            // select alone fires no event, so the Selection event is sent by hand to reach the
            // dialog's listeners.
            board.notifyListeners(SWT.Selection, null);
        });
        assertEquals("twrk70f120m.yml", page.getActiveEditor().getEditorInput().getName());
    }

    @Test
    public void commandReportsABoardNotChosenAndABoardFileThatIsMissing() throws Exception {
        List<String> messages = new ArrayList<>();
        // Collects the non-empty texts of every label in the message dialog that follows.
        Consumer<Shell> readMessage = shell -> all(shell, Label.class).stream().map(Label::getText)
                .filter(text -> !text.isEmpty()).forEach(messages::add);

        installations = Stubs.register(Stubs.path("missing-4.2"), Stubs.path("missing-4.1"));
        // The first dialog is confirmed without choosing a board, then the message that follows is
        // read.
        openBoard(dialog -> { }, readMessage);

        // The installation is copied so that deleting a record does not change the shared files.
        Path mqx = Stubs.copy("mqx-4.2", folder);
        Path record = mqx.resolve("tools/generator_ruby/records/frdmk64f.yml");
        Stubs.register(mqx, Stubs.path("mqx-4.1"));
        // No board is chosen, yet the error names frdmk64f's record, so the dialog starts with
        // that board selected; the file is deleted while the dialog is open.
        openBoard(dialog -> record.toFile().delete(), readMessage);

        assertEquals(List.of("Board has not been selected", "File for the selected board does not exist (" + record + ")"), messages);
        // Neither failed command opened an editor.
        assertEquals(null, page.getActiveEditor());
    }
}
