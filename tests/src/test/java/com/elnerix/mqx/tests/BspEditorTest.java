package com.elnerix.mqx.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elnerix.mqx.bspcloner.editor.BSPEditor;
import com.elnerix.mqx.bspcloner.editor.CompilerDescription;
import com.elnerix.mqx.bspcloner.editor.ModuleDescription;
import com.elnerix.mqx.bspcloner.editor.model.BoardState;
import com.elnerix.mqx.bspcloner.editor.model.BoardStateName;
import com.elnerix.mqx.bspcloner.editor.model.SerializableHashMap;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 5: the BSP editor's choices, read from a board record and the board's saved state. */
public class BspEditorTest {

    private String installations;
    private final IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();

    @BeforeEach
    public void registerStandIns() {
        installations = Stubs.register(Stubs.path("mqx-4.2"), Stubs.path("mqx-4.1"));
    }

    @AfterEach
    public void closeEditors() {
        page.closeAllEditors(false);
        Stubs.restore(installations);
    }

    private BSPEditor open(Path record) throws Exception {
        return (BSPEditor) IDE.openEditor(page, record.toUri(), "com.elnerix.mqx.bspcloner.editor.mqxbsp", true);
    }

    /**
     * Names are sorted so the checks do not depend on the editor's order; the modules below are
     * compared by command.
     */
    private static List<String> compilers(BSPEditor editor) {
        return editor.getSelectedCompilers().stream().map(CompilerDescription::getName).sorted().collect(Collectors.toList());
    }

    private static List<String> modules(BSPEditor editor) {
        return editor.getSelectedModules().stream().map(ModuleDescription::getCommand).sorted().collect(Collectors.toList());
    }

    @Test
    public void newGeneratorBoardOffersItsToolsAndProjectsAndKeepsTheChoices() throws Exception {
        Path mqx = Stubs.path("mqx-4.2");
        Path record = mqx.resolve("tools/generator_ruby/records/twrk70f120m.yml");
        BoardStateName state = new BoardStateName("twrk70f120m.yml", mqx.toString());
        // With no saved choices every project starts chosen, so earlier runs must not have left
        // any.
        BoardState.getInstance().deleteBoard(state);

        BSPEditor editor = open(record);
        assertEquals(mqx.toFile(), editor.getMQXPath());
        assertEquals("4.2", editor.getMQXID());
        assertEquals("twrk70f120m", editor.getBoardName());
        // A generator_ruby record gives generator version 1.0; the mqx-4.1 record below gives 0.0.
        assertEquals(1.0, editor.getGeneratorVersion());
        // a tool without installer, a virtual project and SSL (not installed) are left out; with
        // no saved choice every project starts chosen
        assertEquals(List.of("gcc_arm", "iar", "kds"), compilers(editor));
        assertEquals(List.of("app-hello", "app-mutex", "app-shell", "lib-bsp", "lib-psp"), modules(editor));

        SerializableHashMap<String, Boolean> choices = BoardState.getInstance().loadBoard(state);
        // Changes made on the loaded map reach the store, since the reopened editor leaves out iar
        // and app-hello.
        choices.changeValue("twrk70f120m.yml", mqx.toString(), "iar", false);
        choices.changeValue("twrk70f120m.yml", mqx.toString(), "app-hello", false);
        page.closeAllEditors(false);

        editor = open(record);
        assertEquals(List.of("gcc_arm", "kds"), compilers(editor));
        assertEquals(List.of("app-mutex", "app-shell", "lib-bsp", "lib-psp"), modules(editor));
        // Removes the saved choices again so later runs start from none.
        BoardState.getInstance().deleteBoard(state);
    }

    @Test
    public void newGeneratorBoardWithoutExamplesOpens(@TempDir Path folder) throws Exception {
        Path mqx = Stubs.copy("mqx-4.2", folder);
        Path record = mqx.resolve("tools/generator_ruby/records/frdmk64f.yml");
        String text = Files.readString(record);
        // Cuts the copied record at its first app-hello: key, dropping everything from there on,
        // so only lib-bsp remains.
        Files.writeString(record, text.substring(0, text.indexOf("app-hello:")));

        assertEquals(List.of("lib-bsp"), modules(open(record)));
    }

    @Test
    public void oldGeneratorBoardNeedsProjectsWithAnInstaller() throws Exception {
        Path mqx = Stubs.path("mqx-4.1");
        BoardState.getInstance().deleteBoard(new BoardStateName("twrk60d100m.yml", mqx.toString()));

        BSPEditor editor = open(mqx.resolve("tools/generator/records/mqx_records/twrk60d100m.yml"));
        assertEquals("4.1.0", editor.getMQXVersion());
        assertEquals(0.0, editor.getGeneratorVersion());
        assertEquals(List.of("cw10", "iar"), compilers(editor));
        // Old generator project commands are named differently, such as library-bsp rather than
        // lib-bsp.
        assertEquals(List.of("app-hello", "library-bsp"), modules(editor));
    }

    @Test
    public void boardStateRoundTripsAndIsDeleted() throws Exception {
        // The board and path need not exist on disk; they only key the stored choices.
        BoardStateName state = new BoardStateName("board.yml", "/mqx");
        SerializableHashMap<String, Boolean> choices = new SerializableHashMap<>();
        choices.changeValue("board.yml", "/mqx", "iar", false);
        choices.changeValue("board.yml", "/mqx", "kds", true);

        // changeValue on a fresh map also reaches the store, since loading the state afterwards
        // gives an equal map.
        assertEquals(choices, BoardState.getInstance().loadBoard(state));
        assertEquals(choices, SerializableHashMap.fromBase64(choices.toBase64()));
        BoardState.getInstance().deleteBoard(state);
        // After deletion, loading gives an empty map rather than null.
        assertEquals(0, BoardState.getInstance().loadBoard(state).size());
    }
}
