package com.elnerix.mqx.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;

/** Job 1: the BSP Cloner program's window. */
public class BspClonerStartTest {

    @Test
    public void programOpensOneWindowWithItsMenusInTheBspClonerPerspective() {
        IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
        assertEquals(1, windows.length);

        List<String> menus = texts(windows[0].getShell().getMenuBar());
        // the tests' runtime also holds the IDE plug-ins, whose MQX menu may follow
        assertEquals(List.of("File", "Settings", "Help"), menus.subList(0, 3));

        IWorkbenchPage page = windows[0].getActivePage();
        assertEquals("com.elnerix.mqx.bspcloner.perspective.bspcloner", page.getPerspective().getId());
        assertNotNull(page.findViewReference(IConsoleConstants.ID_CONSOLE_VIEW));
    }

    /** The texts of a menu's items, without their mnemonic marks. */
    private static List<String> texts(Menu menu) {
        List<String> items = new ArrayList<>();
        for (MenuItem item : menu.getItems()) {
            // Drops mnemonic marks, so E&xit compares as Exit.
            items.add(item.getText().replace("&", ""));
        }
        return items;
    }

    /** The texts of a menu's items as it shows them when opened. */
    private static List<String> shown(Menu menu) {
        // Show makes menu managers fill in dynamic items before they are read; Hide follows so the
        // menu is left closed.
        menu.notifyListeners(SWT.Show, new Event());
        List<String> items = texts(menu);
        menu.notifyListeners(SWT.Hide, new Event());
        return items;
    }

    @Test
    public void fileMenuKeepsItsItemsAndRecentBoardsWhileABspEditorIsActive() throws Exception {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
        IWorkbenchPage page = window.getActivePage();
        Menu file = window.getShell().getMenuBar().getItem(0).getMenu();
        String installations = Stubs.register(Stubs.path("mqx-4.2"), Stubs.path("mqx-4.1"));
        try {
            // The first show fills the menu before the editor becomes active, so the later read
            // checks that the items stay across that switch.
            shown(file);
            IEditorPart editor = IDE.openEditor(page, Stubs.path("mqx-4.2").resolve("tools/generator_ruby/records/frdmk64f.yml").toUri(),
                    "com.elnerix.mqx.bspcloner.editor.mqxbsp", true);
            assertEquals(editor, page.getActivePart());

            List<String> items = shown(file);
            assertTrue(items.containsAll(List.of("Open Board Definition File...", "Open Recent", "Export MQX RTOS Source Tree...",
                    "Exit")), items.toString());
            // The submenu is found by the position of its text in the shown list, which relies on
            // texts keeping the item order.
            Menu recent = file.getItem(items.indexOf("Open Recent")).getMenu();
            assertTrue(shown(recent).stream().anyMatch(item -> item.contains("frdmk64f.yml")));
        } finally {
            // Runs in finally, so a failed check still closes the editor and restores the
            // registered installations.
            page.closeAllEditors(false);
            Stubs.restore(installations);
        }
    }
}
