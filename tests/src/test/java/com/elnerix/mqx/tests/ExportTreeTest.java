/*
 * Exports one board's part of a copied installation: the board's YAML record is loaded with
 * SnakeYAML, ExportTree turns it and a generator version into the list of files, and
 * ExportMqxTreeTask copies them into a destination folder. The tests check which files arrive for
 * a newer and an older generator and that a copy blocked by a folder fails the run. The last test
 * drives the export wizard page and checks that choosing an installation whose folder has moved
 * clears the board choice.
 */
package com.elnerix.mqx.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnerix.mqx.bspcloner.treeexport.wizard.ExportMqxTreeTask;
import com.elnerix.mqx.bspcloner.treeexport.wizard.ExportTree;
import com.elnerix.mqx.bspcloner.treeexport.wizard.ui.MqxTreeExportWizard;

import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Job 7: exporting an installation's source tree for one board. */
public class ExportTreeTest {

    @TempDir
    Path folder;

    /**
     * A stale file is put in the NPW tools folder first, so the tests can check the export creates
     * that folder without its old content.
     */
    private Path export(String installation, String records, String board, double generator, String id) throws Exception {
        Path mqx = Stubs.copy(installation, folder);
        Files.createDirectories(mqx.resolve("tools/CodeWarriorNPW"));
        Files.writeString(mqx.resolve("tools/CodeWarriorNPW/old.xml"), "<npw/>");
        Path destination = Files.createDirectories(folder.resolve("export"));
        task(mqx, records, board, generator, id, destination).run(new NullProgressMonitor());
        return destination;
    }

    /**
     * The record is the board's .yml file in the given records folder; the generator version
     * decides which files ExportTree lists, and the task gets the record's file name and the id as
     * well.
     */
    private static ExportMqxTreeTask task(Path mqx, String records, String board, double generator, String id, Path destination) throws Exception {
        Map<?, ?> record;
        try (FileInputStream in = new FileInputStream(mqx.resolve(records).resolve(board + ".yml").toFile())) {
            record = (Map<?, ?>) new Yaml().load(in);
        }
        List<String> files = new ExportTree(record, generator).getFilesToBeCopied();
        return new ExportMqxTreeTask(mqx.toFile(), destination.toFile(), board + ".yml", files, id);
    }

    @Test
    public void newGeneratorBoardIsExportedWithoutOtherBoardsRecords() throws Exception {
        Path copy = export("mqx-4.2", "tools/generator_ruby/records", "twrk70f120m", 1.0, "4.2");

        for (String file : new String[] { "mqx/source/bsp/twrk70f120m/init_bsp.c", "mqx/source/psp/cortex_m/core.c",
                "config/twrk70f120m/user_config.h", "tools/generator_ruby/records/twrk70f120m.yml",
                "tools/generator_ruby/records/gconfig-windows.yml", "tools/generator_ruby/templates/lib/common.ewd",
                "tools/generator_ruby/ide_project.exe", "build/twrk70f120m/iar/twrk70f120m.eww" }) {
            assertTrue(Files.isRegularFile(copy.resolve(file)), file);
        }
        // The generator executable has to keep its executable permission in the copy.
        assertTrue(Files.isExecutable(copy.resolve("tools/generator_ruby/ide_project.exe")));
        // Other boards' records and BSP sources stay out, and the NPW folder exists but is emptied
        // of the old file.
        assertFalse(Files.exists(copy.resolve("tools/generator_ruby/records/frdmk64f.yml")));
        assertTrue(Files.isDirectory(copy.resolve("tools/CodeWarriorNPW")));
        assertFalse(Files.exists(copy.resolve("tools/CodeWarriorNPW/old.xml")));
        assertFalse(Files.exists(copy.resolve("mqx/source/bsp/frdmk64f")));
    }

    @Test
    public void oldGeneratorBoardIsExportedWithItsRecordsFolder() throws Exception {
        Path copy = export("mqx-4.1", "tools/generator/records/mqx_records", "twrk60d100m", 0, "4.1");

        // Files.list gives no fixed order, so names are sorted before being compared.
        assertEquals(List.of("globals.yml", "twrk60d100m.yml"),
                Files.list(copy.resolve("tools/generator/records/mqx_records")).map(p -> p.getFileName().toString()).sorted().toList());
        assertTrue(Files.isRegularFile(copy.resolve("mqx/source/bsp/twrk60d100m/iar/intflash.icf")));
        assertTrue(Files.isRegularFile(copy.resolve("build/twrk60d100m/cw10/twrk60d100m.wsd")));
        assertTrue(Files.isRegularFile(copy.resolve("tools/generator/gmodules/mqx_project/templates/lib/twrk60d100m_bsp.ewp")));
    }

    @Test
    public void aFileThatCannotBeCopiedFailsTheExport() throws Exception {
        Path mqx = Stubs.copy("mqx-4.2", folder);
        // a folder stands where a listed file, a file of the tools folder or a workspace file goes
        for (String blocked : List.of("mqx/source/bsp/twrk70f120m/init_bsp.c", "tools/generator_ruby/ide_project.exe",
                "build/twrk70f120m/iar/twrk70f120m.eww")) {
            // Each blocked path gets its own destination, so a folder made for one case cannot
            // affect the next.
            Path destination = folder.resolve("export-" + blocked.replace('/', '_'));
            // A directory standing at the target of a file makes copying that file fail.
            Files.createDirectories(destination.resolve(blocked));
            ExportMqxTreeTask task = task(mqx, "tools/generator_ruby/records", "twrk70f120m", 1.0, "4.2", destination);
            // The task reports a failed copy as InvocationTargetException, following the
            // runnable-with-progress contract.
            assertThrows(InvocationTargetException.class, () -> task.run(new NullProgressMonitor()), blocked);
        }
    }

    @Test
    public void switchingToAnInstallationNoLongerThereLeavesNoBoardChosen() throws Exception {
        Path mqx41 = Stubs.copy("mqx-4.1", folder);
        // Both installations are registered in the preferences; the returned string is the earlier
        // list, put back in the finally block.
        String installations = Stubs.register(Stubs.copy("mqx-4.2", folder), mqx41);
        MqxTreeExportWizard wizard = new MqxTreeExportWizard();
        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), wizard);
        // create builds the wizard's controls without opening the dialog, so the test can fill
        // them in directly.
        dialog.create();
        try {
            IWizardPage page = wizard.getPages()[0];
            List<Control> controls = List.of(((Composite) page.getControl()).getChildren());
            // The first Text is taken as the export name and the second as the destination; this
            // rests on the order of the page's children.
            List<Text> texts = controls.stream().filter(Text.class::isInstance).map(Text.class::cast).toList();
            texts.get(0).setText("Exported MQX");
            texts.get(1).setText(Files.createDirectories(folder.resolve("export")).toString());
            assertTrue(page.isPageComplete());

            // Moving the 4.1 folder makes its registered path point nowhere.
            Files.move(mqx41, folder.resolve("moved"));
            Combo installation = (Combo) controls.stream().filter(Combo.class::isInstance).findFirst().get();
            installation.select(installation.indexOf("MQX 4.1"));
            // Combo.select fires no event, so the selection listener is triggered by hand to make
            // the page react.
            installation.notifyListeners(SWT.Selection, null);
            assertFalse(page.isPageComplete());
            assertEquals("Base Board is not selected", page.getErrorMessage());
        } finally {
            dialog.close();
            Stubs.restore(installations);
        }
    }
}
