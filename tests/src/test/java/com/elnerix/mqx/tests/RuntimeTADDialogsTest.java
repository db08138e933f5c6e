/*
 * Checks two RuntimeTAD pieces: the preferences dialog's handling of a timer interval that is not
 * above zero, and ProjectHelper's reading of a C project's output. The dialog test confirms OK by
 * a queued call, closes the question that follows, and uses the reflective listeners helper to
 * check that the bindings are released. The project test writes a .cproject by hand, then removes
 * it to see the empty result.
 */
package com.elnerix.mqx.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnerix.mqx.runtimetad.com.ProjectHelper;
import com.elnerix.mqx.runtimetad.gui.PreferencesDlg;
import com.elnerix.mqx.runtimetad.model.PreferencesData;

import java.beans.PropertyChangeSupport;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/** Jobs 15 and 16: the preferences dialog's timer rule and a C project's ELF output. */
public class RuntimeTADDialogsTest {

    /** The listeners that the bean's property change support holds. */
    static int listeners(Object bean) throws Exception {
        // getDeclaredField only sees fields declared by the bean's own class, so that class must
        // declare propertyChangeSupport; RuntimeTADTest also relies on this.
        Field support = bean.getClass().getDeclaredField("propertyChangeSupport");
        support.setAccessible(true);
        return ((PropertyChangeSupport) support.get(bean)).getPropertyChangeListeners().length;
    }

    @Test
    public void intervalNotAboveZeroWithTheTimerOnTurnsTheTimerOffOnNo() throws Exception {
        // Both zero and a negative value count as not above zero.
        for (int interval : new int[] { 0, -5 }) {
            PreferencesDlg dialog = new PreferencesDlg(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell()) {
                @Override
                protected void createButtonsForButtonBar(org.eclipse.swt.widgets.Composite parent) {
                    super.createButtonsForButtonBar(parent);
                    // asyncExec queues the OK press so it runs inside the dialog's loop once its
                    // buttons exist.
                    PlatformUI.getWorkbench().getDisplay().asyncExec(this::okPressed);
                }
            };
            PreferencesData data = dialog.getPreferenceData();
            data.setTimerEnabled(true);
            data.setTimerInterval(interval);
            // the question is answered by closing it, which counts as No
            PlatformUI.getWorkbench().getDisplay().timerExec(500, () -> Ui.closeWhenOpen("MQX RuntimeTAD"));

            // The dialog still reports OK after the question is answered No.
            assertEquals(Window.OK, dialog.open());
            assertFalse(data.getTimerEnabled(), "interval " + interval);
            // the closed dialog's bindings let go of the data
            assertEquals(0, listeners(data));
        }
    }

    @Test
    public void elfOutputOfTheProjectsDefaultConfiguration() throws Exception {
        // Passing null for the progress monitor runs create and open without progress reporting.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("blinky");
        project.create(null);
        project.open(null);
        Path location = project.getLocation().toFile().toPath();
        // Two configurations are written; Debug uses ${ProjName} with extension elf, and Release
        // uses a fixed name with hex.
        Files.writeString(location.resolve(".cproject"), "<cproject><storageModule>"
                + "<configuration name=\"Debug\" artifactName=\"${ProjName}\" artifactExtension=\"elf\"/>"
                + "<configuration name=\"Release\" artifactName=\"other\" artifactExtension=\"hex\"/>"
                + "</storageModule></cproject>");
        try {
            ICProject cproject = CoreModel.getDefault().create(project);
            assertEquals(location.toString(), ProjectHelper.getProjectRootDir(cproject));
            // The path is the Debug folder plus ${ProjName} resolved to blinky plus ".elf", giving
            // Debug/blinky.elf under the project location.
            assertEquals(location.resolve("Debug/blinky.elf").toString(), ProjectHelper.getCurrentOutputFilePath(cproject));
            assertEquals("Debug", ProjectHelper.getActiveConfigurationName(project));

            Files.delete(location.resolve(".cproject"));
            // Without the .cproject file the output path is an empty string, not an exception.
            assertEquals("", ProjectHelper.getCurrentOutputFilePath(cproject));
            assertTrue(ProjectHelper.getProjectRootDir(null).isEmpty());
        } finally {
            // Deleting in finally, with force set, frees the name blinky for later runs even when
            // a check fails.
            project.delete(true, null);
        }
    }
}
