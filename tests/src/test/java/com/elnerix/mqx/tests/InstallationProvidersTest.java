/*
 * Checks how installations listed in registry data become installation rows. The first test writes
 * .reg files into a folder and runs MqxProvidersHandler on a model parsed from a stored string,
 * then compares the merged model, the handler's default string and the shared id list. The second
 * test feeds captured registry query text straight to RegistryDataParser. The files are written
 * per test and deleted after each test.
 */
package com.elnerix.mqx.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnerix.mqx.installation.manager.dataprovider.MqxInstanceDescription;
import com.elnerix.mqx.installation.manager.dataprovider.RegistryDataParser;
import com.elnerix.mqx.installation.manager.model.ModelFactory;
import com.elnerix.mqx.installation.manager.model.MqxIdsProvider;
import com.elnerix.mqx.installation.manager.model.MqxInstance;
import com.elnerix.mqx.installation.manager.model.MqxModel;
import com.elnerix.mqx.installation.manager.model.MqxProvidersHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 9 and 10: installations reported by the registry provider, merged into the stored list. */
public class InstallationProvidersTest {

    /**
     * Each installation is written as a subkey of this key, and the parser is handed the key plus
     * a backslash as the prefix of the subkeys it reads.
     */
    private static final String KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Elnerix\\Elnerix MQX";

    /**
     * The folder comes from the mqx.registry system property, which must be set or creating the
     * test instance fails.
     */
    private final Path registry = Paths.get(System.getProperty("mqx.registry"));

    /**
     * Writes one file per id in .reg export text with CRLF line ends: for id "4.2" it writes
     * mqx-4.2.reg holding section [KEY\4.2] with a PATH and a VERSION string value.
     */
    private void register(String id, String path, String version) throws IOException {
        // Creating the folder here lets the first registration succeed when it does not exist yet,
        // and does nothing when it does.
        Files.createDirectories(registry);
        // Backslashes in the path are doubled because .reg string values escape them, so C:\mqx
        // reads back as C:\mqx.
        Files.writeString(registry.resolve("mqx-" + id + ".reg"), "Windows Registry Editor Version 5.00\r\n\r\n["
                + KEY + "\\" + id + "]\r\n\"PATH\"=\"" + path.replace("\\", "\\\\") + "\"\r\n\"VERSION\"=\"" + version + "\"\r\n");
    }

    @AfterEach
    public void unregister() throws IOException {
        // A test that never registered anything may leave no folder, so there is nothing to
        // delete.
        if (!Files.isDirectory(registry)) {
            return;
        }
        // The try block closes the directory stream; the cast of the method reference turns the
        // stream into an Iterable for the loop.
        try (var files = Files.list(registry)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.delete(file);
            }
        }
    }

    @Test
    public void registeredInstallationsAreMergedIntoTheStoredList() throws IOException {
        register("4.2", Stubs.path("mqx-4.2").toString(), "4.2.0");
        register("4.1", Stubs.path("mqx-4.1").toString(), "4.1.0");
        // The stored list holds only MQX 4.1, pointing at /elsewhere, so one registered id is new
        // and one is already stored with a different path.
        MqxModel stored = ModelFactory.getInstance().getMqxModelFromString("MQX 4.1<4.1</elsewhere<4.1.0<0<0<0");

        MqxProvidersHandler handler = new MqxProvidersHandler(stored);
        handler.execute();

        // Both registry subkeys are reported, whether or not their rows were already stored.
        assertEquals(Set.of("4.2", "4.1"), handler.getIds());
        MqxInstance mqx42 = stored.findMqx("MQX 4.2");
        assertEquals(Stubs.path("mqx-4.2").toFile(), mqx42.getPath());
        // Neither the generator nor the ssl value is written in the .reg file, so the handler
        // fills them in.
        assertEquals("1.0", mqx42.getGenerator());
        assertEquals("0", mqx42.getSsl());
        assertTrue(mqx42.isValid());
        // the stored row keeps its own values; the defaults hold the providers' rows alone
        assertEquals("/elsewhere", stored.findMqx("MQX 4.1").getPathAsString());
        // The default string is in the same row format as the stored list, so the same factory
        // parses it back.
        MqxModel defaults = ModelFactory.getInstance().getMqxModelFromString(handler.getDefaultString());
        assertEquals(Stubs.path("mqx-4.1").toString(), defaults.findMqx("MQX 4.1").getPathAsString());
        // The 4.1 row gets generator "0" while the 4.2 row gets "1.0", so the value depends on the
        // installation found at the path.
        assertEquals("0", defaults.findMqx("MQX 4.1").getGenerator());

        MqxIdsProvider.getInstance().addIdsFromProvider(handler.getIds());
        // "4.0" is not registered here, so it comes from the provider's own ids; containsAll
        // allows the singleton to hold further ids.
        assertTrue(MqxIdsProvider.getInstance().getAllIds().containsAll(Set.of("4.0", "4.1", "4.2")));
    }

    @Test
    public void registryOutputGivesOneInstallationPerKeyWithAPath() {
        // The text follows the registry query layout: a key line, indented name, type and value
        // lines, and a blank line between keys. The parent key has no PATH, 4.1 has no PATH, and
        // 4.2 appears twice.
        String output = "\r\n" + KEY + "\r\n    DEFAULT    REG_SZ    x\r\n\r\n"
                + KEY + "\\4.0\r\n    PATH    REG_SZ    C:\\mqx40\r\n    VERSION    REG_SZ    4.0.2\r\n\r\n"
                + KEY + "\\4.1\r\n    VERSION    REG_SZ    4.1.0\r\n\r\n"
                + KEY + "\\4.2\r\n    PATH    REG_SZ    C:\\old42\r\n\r\n"
                + KEY + "\\4.2\r\n    PATH    REG_SZ    C:\\mqx42\r\n    VERSION    REG_SZ    4.2.0";

        Map<String, MqxInstanceDescription> mqxs = new RegistryDataParser().parseData(output, KEY + "\\");

        // Only keys under the prefix that have a PATH become entries, keyed as "MQX " plus the
        // subkey name, so the parent key and 4.1 are dropped.
        assertEquals(Set.of("MQX 4.0", "MQX 4.2"), mqxs.keySet());
        assertEquals("4.0", mqxs.get("MQX 4.0").getId());
        assertEquals("C:\\mqx40", mqxs.get("MQX 4.0").getPath());
        assertEquals("4.0.2", mqxs.get("MQX 4.0").getVersion());
        // The later 4.2 block replaces the earlier one, so C:\mqx42 wins over C:\old42.
        assertEquals("C:\\mqx42", mqxs.get("MQX 4.2").getPath());
    }
}
