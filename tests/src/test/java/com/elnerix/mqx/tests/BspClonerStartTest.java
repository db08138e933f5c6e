package com.elnerix.mqx.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;
import org.junit.jupiter.api.Test;

/** Job 1: the BSP Cloner program's window. */
public class BspClonerStartTest {

    @Test
    public void programOpensOneWindowWithItsMenusInTheBspClonerPerspective() {
        IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
        assertEquals(1, windows.length);

        List<String> menus = new ArrayList<>();
        for (MenuItem item : windows[0].getShell().getMenuBar().getItems()) {
            menus.add(item.getText().replace("&", ""));
        }
        // the tests' runtime also holds the IDE plug-ins, whose MQX menu may follow
        assertEquals(List.of("File", "Settings", "Help"), menus.subList(0, 3));

        IWorkbenchPage page = windows[0].getActivePage();
        assertEquals("com.elnerix.mqx.bspcloner.perspective.bspcloner", page.getPerspective().getId());
        assertNotNull(page.findViewReference(IConsoleConstants.ID_CONSOLE_VIEW));
    }
}
