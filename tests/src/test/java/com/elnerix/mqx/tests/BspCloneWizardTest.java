package com.elnerix.mqx.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnerix.mqx.bspcloner.wizard.model.CloneTask;
import com.elnerix.mqx.bspcloner.wizard.ui.BspCloneWizard;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 3: the BSP Clone wizard checks the new name and clones the base board. */
public class BspCloneWizardTest {

    @TempDir
    Path folder;

    private Path mqx;
    /**
     * Holds what Stubs.register returned, which is handed back to Stubs.restore after each test.
     */
    private String installations;
    private WizardDialog dialog;
    private BspCloneWizard wizard;
    private final IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();

    @BeforeEach
    public void openWizard() {
        mqx = Stubs.copy("mqx-4.2", folder);
        installations = Stubs.register(mqx, folder.resolve("no-4.1"));
        wizard = new BspCloneWizard();
        dialog = new WizardDialog(page.getWorkbenchWindow().getShell(), wizard);
        // create builds the shell and page controls without opening the dialog, so typeName can
        // reach them and the test never blocks.
        dialog.create();
    }

    @AfterEach
    public void closeWizard() {
        dialog.close();
        // Finishing opens the clone's record, so editors are closed unsaved before the next test.
        page.closeAllEditors(false);
        Stubs.restore(installations);
    }

    /**
     * Sets the text of every Text child of the first page; setText sends a Modify event, on which
     * the page is expected to check the name.
     */
    private IWizardPage typeName(String name) {
        IWizardPage wizardPage = wizard.getPages()[0];
        for (Control control : ((Composite) wizardPage.getControl()).getChildren()) {
            if (control instanceof Text) {
                ((Text) control).setText(name);
            }
        }
        return wizardPage;
    }

    @Test
    public void newNameMustBeGivenLegalAndFree() {
        // The cases in turn are an empty name, a space, a dot, the name of an existing board, and
        // then a legal free name.
        assertEquals("Custom Board name is empty", typeName("").getErrorMessage());
        assertTrue(typeName("twr new").getErrorMessage().startsWith("A name cannot contain any of these characters"));
        assertTrue(typeName("twr.new").getErrorMessage().startsWith("A name cannot contain any of these characters"));
        assertEquals("Base with a given name already exists", typeName("frdmk64f").getErrorMessage());
        IWizardPage valid = typeName("twrnew");
        assertNull(valid.getErrorMessage());
        assertTrue(valid.isPageComplete());
    }

    @Test
    public void finishClonesTheBaseBoardAndOpensTheClone() throws Exception {
        typeName("twrnew");
        assertTrue(wizard.performFinish());

        Path records = mqx.resolve("tools/generator_ruby/records");
        // The clone's record is written as not cloneable, and its header, project template,
        // workspace and lcd source carry the new name, while no psp folder is made for it.
        assertTrue(Files.readString(records.resolve("twrnew.yml")).startsWith("#version=4.2.0; cloneable=false"));
        String header = Files.readString(mqx.resolve("mqx/source/bsp/twrnew/twrnew.h"));
        assertTrue(header.contains("#define BSP_TWR_NEW    1"), header);
        assertTrue(header.contains("#define BSP_NAME                    \"TWRNEW\""), header);
        assertTrue(Files.readString(mqx.resolve("tools/generator_ruby/templates/lib/twrnew_bsp.ewp")).contains("board=\"twrnew\""));
        assertTrue(Files.isRegularFile(mqx.resolve("build/twrnew/iar/twrnew.eww")));
        assertTrue(Files.isRegularFile(mqx.resolve("mqx/source/io/lcd/lcd_twrnew.c")));
        assertFalse(Files.exists(mqx.resolve("mqx/source/psp/cortex_m/twrnew")));
        // the base board stays as it was
        assertTrue(Files.readString(records.resolve("twrk70f120m.yml")).contains("cloneable=true"));

        // Polls through Ui.waitFor rather than reading the active editor once.
        assertTrue(Ui.waitFor(() -> page.getActiveEditor() != null && "twrnew.yml".equals(page.getActiveEditor().getTitle())));
    }

    @Test
    public void aFileOfTheCloneThatCannotBeWrittenFailsTheClone() throws Exception {
        // A directory stands where the clone's header goes, so writing that file fails and run
        // wraps the failure in InvocationTargetException.
        Files.createDirectories(mqx.resolve("mqx/source/bsp/twrnew/twrnew.h"));
        CloneTask task = new CloneTask(mqx.toFile(), mqx.resolve("tools/generator_ruby/records/twrk70f120m.yml").toFile(),
                "twrk70f120m", "twrnew", 4.2, 1.0);

        assertThrows(InvocationTargetException.class, () -> task.run(new NullProgressMonitor()));
    }
}
