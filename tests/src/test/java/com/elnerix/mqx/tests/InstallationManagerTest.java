/*
 * Checks the installation list kept as one string in the plugin's preference store: adding entries
 * through the singleton MqxInstallationManager, lookups by name and id, refused entries, the order
 * of an entry's warnings, and fresh rows surviving a round trip through the string form. The
 * before-each hook saves and empties the stored list and the after-each hook puts it back, so each
 * test starts with no installations and the real list is kept.
 */
package com.elnerix.mqx.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnerix.mqx.installation.manager.Activator;
import com.elnerix.mqx.installation.manager.MqxInstallationManager;
import com.elnerix.mqx.installation.manager.model.ModelFactory;
import com.elnerix.mqx.installation.manager.model.MqxInstallationManagerConstants;
import com.elnerix.mqx.installation.manager.model.MqxInstance;
import com.elnerix.mqx.installation.manager.model.MqxModel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 8: the installations list kept in the preference store, and the rules of its rows. */
public class InstallationManagerTest {

    @TempDir
    Path folder;

    private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
    private String saved;

    @BeforeEach
    public void emptyList() {
        saved = store.getString(MqxInstallationManagerConstants.MQXS_LIST);
        store.setValue(MqxInstallationManagerConstants.MQXS_LIST, "");
    }

    @AfterEach
    public void restoreList() {
        store.setValue(MqxInstallationManagerConstants.MQXS_LIST, saved);
    }

    @Test
    public void storedInstallationsAreFoundByNameAndId() {
        MqxInstallationManager manager = MqxInstallationManager.getInstance();
        String mqx42 = Stubs.path("mqx-4.2").toString();
        // The last of the seven strings is read back later through getMqx1588VersionOfMqx; an
        // entry with a missing path is still accepted.
        assertTrue(manager.addMqxInstance("MQX 4.2", "4.2", mqx42, "4.2.0", "0", "0", "0"));
        assertTrue(manager.addMqxInstance("MQX 4.1", "4.1", Stubs.path("mqx-4.1").toString(), "4.1.0", "0", "0", "1.0.0"));
        assertTrue(manager.addMqxInstance("Broken", "4.0", folder.resolve("missing").toString(), "4.0.0", "0", "0", "0"));

        // Names come back sorted regardless of the order they were added; the installed list
        // leaves out the entry whose path does not exist.
        assertEquals(List.of("Broken", "MQX 4.1", "MQX 4.2"), manager.getMqxsList());
        assertEquals(List.of("MQX 4.1", "MQX 4.2"), manager.getInstalledMqxsList());
        assertEquals(new File(mqx42), manager.getPathOfMqx("MQX 4.2"));
        assertEquals("4.2", manager.getIdOfMqx("MQX 4.2"));
        // looked up by id too; above 4.1 the new generator is taken whatever was given
        assertEquals("1.0", manager.getGeneratorVersionOfMqx("4.2"));
        assertEquals("0", manager.getGeneratorVersionOfMqx("4.1"));
        assertEquals("1.0.0", manager.getMqx1588VersionOfMqx("MQX 4.1"));
        assertEquals("0", manager.getGeneratorVersionOfMqx("9.9"));
        assertEquals("The path of the given MQX RTOS does not exist", manager.getWarningMessageForMqx("Broken"));
        // Surrounding spaces are ignored when matching names.
        assertTrue(manager.givenNameAlreadyExists(" MQX 4.1 "));
    }

    @Test
    public void addingRefusesATakenNameOrAnEmptyField() {
        MqxInstallationManager manager = MqxInstallationManager.getInstance();
        assertTrue(manager.addMqxInstance("MQX 4.2", "4.2", "/a", "4.2.0", "1.0", "0", "0"));
        // A taken name, an empty id and a null field are each refused, so only the first entry is
        // counted and keeps its path.
        assertFalse(manager.addMqxInstance("MQX 4.2", "4.2", "/b", "4.2.0", "1.0", "0", "0"));
        assertFalse(manager.addMqxInstance("Other", "", "/b", "4.2.0", "1.0", "0", "0"));
        assertFalse(manager.addMqxInstance("Other", "4.2", "/b", "4.2.0", "1.0", null, "0"));
        assertEquals(1, manager.numberOfInstalledMqxs());
        assertEquals(new File("/a"), manager.getPathOfMqx("MQX 4.2"));
    }

    @Test
    public void warningsComeInOrderNameThenPathThenGenerator() throws Exception {
        Path mqx = Files.createDirectories(folder.resolve("mqx"));
        // Warnings are checked in order: the empty name is reported even though the path is
        // missing too, then the missing path, then the missing generators folder, and null once
        // all are present.
        assertEquals("The name of the given MQX RTOS instance is empty",
                new MqxInstance("", "4.1", folder.resolve("missing").toString(), "4.1.0", "0", "0", "0").getWarningMessage());
        assertEquals("The path of the given MQX RTOS does not exist",
                new MqxInstance("M", "4.1", folder.resolve("missing").toString(), "4.1.0", "0", "0", "0").getWarningMessage());
        assertEquals("Could not find directory with generators.\nExpected path is " + mqx.resolve("tools/generator"),
                new MqxInstance("M", "4.1", mqx.toString(), "4.1.0", "0", "0", "0").getWarningMessage());
        Files.createDirectories(mqx.resolve("tools/generator"));
        assertNull(new MqxInstance("M", "4.1", mqx.toString(), "4.1.0", "0", "0", "0").getWarningMessage());
    }

    @Test
    public void freshRowSurvivesStoringWithoutAKnownInstallation() {
        // An empty string gives a model with no rows.
        MqxModel model = ModelFactory.getInstance().getMqxModelFromString("");
        model.addFreshMqxInstance();
        model.addFreshMqxInstance();
        MqxModel stored = ModelFactory.getInstance().getMqxModelFromString(model.modelToString());
        assertEquals(2, stored.getMqxs().size());
        // The two fresh rows are kept apart by name, the second getting a ".0" suffix, and the
        // placeholder row does not count as valid.
        assertTrue(stored.findMqx("MQX X.Y.Z.0") != null);
        assertFalse(stored.findMqx("MQX X.Y.Z").isValid());
    }
}
