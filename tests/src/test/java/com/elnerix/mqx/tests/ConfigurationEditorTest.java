/*
 * Opens a copied user config with the tabbed configuration editor and counts its pages through
 * reflection, checking how a preference and a GUI description file beside the config decide
 * whether header pages appear next to the text page. It also checks that closing the editor leaves
 * the operation history's listener count as it was, and that the numeric cell editor takes an
 * empty value after a number. The workbench page and preference store are shared by all tests, so
 * the after-each hook closes every editor and resets the preference before the next test runs.
 */
package com.elnerix.mqx.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnerix.mqx.configuration.editor.Activator;
import com.elnerix.mqx.configuration.editor.ConfigurationEditor;
import com.elnerix.mqx.configuration.editor.parts.utils.NumericParameterCellEditor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 11 and 13: the tabs the configuration editor opens a user config with. */
public class ConfigurationEditorTest {

    /**
     * Editor id handed to IDE.openEditor; it has to match the id the editor registers, or the
     * workbench would pick another editor and the page count would fail.
     */
    private static final String EDITOR = "com.elnerix.mqx.configuration.editor.userconfig";

    /**
     * JUnit gives each test a new temporary directory, so every test edits its own copy of the
     * installation fixture.
     */
    @TempDir
    Path folder;

    /**
     * Needs a running workbench with at least one window; the first window's active page hosts
     * every editor these tests open.
     */
    private final IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
    private final IPreferenceStore preferences = Activator.getDefault().getPreferenceStore();

    @AfterEach
    public void closeEditors() {
        // Passing false closes without a save prompt, so editors with changes cannot block the
        // next test.
        page.closeAllEditors(false);
        // A test that switched the tabbed editor off must not leak that setting into later tests.
        preferences.setToDefault(ConfigurationEditor.MGCT_ENABLED);
    }

    /**
     * getPageCount is protected in MultiPageEditorPart, so it is looked up on that class and made
     * accessible; the cast and invoke hold only while the opened editor is a MultiPageEditorPart.
     */
    private int tabs(Path userConfig) throws Exception {
        IEditorPart editor = IDE.openEditor(page, userConfig.toUri(), EDITOR, true);
        Method pageCount = MultiPageEditorPart.class.getDeclaredMethod("getPageCount");
        pageCount.setAccessible(true);
        return (Integer) pageCount.invoke(editor);
    }

    @Test
    public void tabbedEditorIsOnByDefaultWithAPagePerHeaderAndTheText() throws Exception {
        // The default has to be on, otherwise the count below would be testing the switched-off
        // case.
        assertTrue(preferences.getDefaultBoolean(ConfigurationEditor.MGCT_ENABLED));
        Path userConfig = Stubs.copy("mqx-4.2", folder).resolve("config/twrk70f120m/user_config.h");
        // Three pages: one per header page of the fixture (the model test finds two, MQX and RTCS)
        // plus the text page.
        assertEquals(3, tabs(userConfig));
    }

    @Test
    public void onlyTheTextTabWithoutTheBoardGuiFileOrWithThePreferenceOff() throws Exception {
        Path board = Stubs.copy("mqx-4.2", folder).resolve("config/twrk70f120m");
        preferences.setValue(ConfigurationEditor.MGCT_ENABLED, false);
        assertEquals(1, tabs(board.resolve("user_config.h")));
        // Closing first makes the next open build a new editor instead of bringing back the one
        // already showing that file with its old page count.
        page.closeAllEditors(false);

        preferences.setToDefault(ConfigurationEditor.MGCT_ENABLED);
        // With the preference back at its default, removing the GUI description file alone must
        // also leave just the text page.
        Files.delete(board.resolve("user_config_gui.xml"));
        assertEquals(1, tabs(board.resolve("user_config.h")));
    }

    @Test
    public void closedEditorLeavesNoListenerOnTheOperationHistory() throws Exception {
        IOperationHistory history = OperationHistoryFactory.getOperationHistory();
        // The history keeps its listeners in a private field, read by reflection so the count can
        // be compared before and after.
        Field listeners = history.getClass().getDeclaredField("listeners");
        listeners.setAccessible(true);
        int before = ((ListenerList<?>) listeners.get(history)).size();

        assertEquals(3, tabs(Stubs.copy("mqx-4.2", folder).resolve("config/twrk70f120m/user_config.h")));
        page.closeAllEditors(false);
        // The same count after closing shows the editor removed every listener it added to the
        // history.
        assertEquals(before, ((ListenerList<?>) listeners.get(history)).size());
    }

    @Test
    public void numberCellEditorTakesTheNextRowsEmptyValue() {
        // A child shell of the workbench window gives the cell editor a parent; the finally block
        // disposes it even when an assertion fails.
        Shell shell = new Shell(page.getWorkbenchWindow().getShell());
        try {
            NumericParameterCellEditor editor = new NumericParameterCellEditor(shell);
            editor.setValue("0x10");
            // Setting a number and then an empty string mimics moving to a row with no value; the
            // editor has to give back the empty string, not the earlier number.
            editor.setValue("");
            assertEquals("", editor.getValue());
        } finally {
            shell.dispose();
        }
    }
}
