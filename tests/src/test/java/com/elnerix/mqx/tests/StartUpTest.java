/*
 * Checks that StartUp opens the BSP Clone wizard at start-up and again when the last BSP editor
 * closes, and that closing that editor removes its board's state. It registers two installations,
 * calls earlyStartup directly, and opens a board record in the BSP editor. The installation list
 * is restored in finally even when a check fails.
 */
package com.elnerix.mqx.tests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnerix.mqx.bspcloner.editor.model.BoardState;
import com.elnerix.mqx.bspcloner.editor.model.BoardStateName;
import com.elnerix.mqx.bspcloner.editor.model.SerializableHashMap;
import com.elnerix.mqx.bspcloner.rcp.StartUp;

import java.nio.file.Path;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/**
 * Job 2: the early start-up opens the BSP Clone wizard with no editor open, and again when the
 * last BSP editor closes. It runs last: its part listener stays on the page.
 */
@Order(Integer.MAX_VALUE)
public class StartUpTest {

    @Test
    public void wizardOpensWithNoEditorAndWhenTheLastBoardCloses() throws Exception {
        IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
        // Closing every editor first gives earlyStartup the empty page it opens the wizard for.
        page.closeAllEditors(false);
        String installations = Stubs.register(Stubs.path("mqx-4.2"), Stubs.path("mqx-4.1"));
        try {
            new StartUp().earlyStartup();
            // closeWhenOpen returns false if no wizard appears within ten seconds.
            assertTrue(Ui.closeWhenOpen("BSP Clone Wizard"));

            Path mqx = Stubs.path("mqx-4.2");
            // The record file is opened by URI with the BSP editor's id, so that editor type is
            // used.
            IEditorPart editor = IDE.openEditor(page, mqx.resolve("tools/generator_ruby/records/frdmk64f.yml").toUri(),
                    "com.elnerix.mqx.bspcloner.editor.mqxbsp", true);
            // The board's unique name is built from the file name and the installation path.
            BoardStateName state = new BoardStateName("frdmk64f.yml", mqx.toString());
            // Recording a value for this board gives BoardState an entry to check and later to
            // remove.
            new SerializableHashMap<String, Boolean>().changeValue("frdmk64f.yml", mqx.toString(), "kds", false);
            assertTrue(BoardState.getInstance().existsBoard(state.getUniqueName()));

            page.closeEditor(editor, false);
            assertTrue(Ui.closeWhenOpen("BSP Clone Wizard"));
            // Closing the board's only editor also dropped its state.
            assertFalse(BoardState.getInstance().existsBoard(state.getUniqueName()));
        } finally {
            Stubs.restore(installations);
        }
    }
}
