/*
 * Tests BoardUtils on board records written into a temporary MQX tree, where the first line of
 * each record holds its version and cloneable flag. The MQX and generator versions passed in
 * decide which records folder is read, and the cloneable list is narrower than the available one.
 */
package com.elnerix.mqx.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnerix.mqx.bspcloner.utils.BoardUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The board lists and versions every BSP Cloner job starts from. */
public class BoardUtilsTest {

    @TempDir
    Path mqx;

    /**
     * Creates the folder first, so nested records folders work, then writes the given header line
     * followed by one YAML line.
     */
    private void record(String folder, String name, String firstLine) throws IOException {
        Path dir = Files.createDirectories(mqx.resolve(folder));
        Files.writeString(dir.resolve(name), firstLine + "\nlib-bsp: {}\n");
    }

    @Test
    public void recordsFolderFollowsGeneratorAndVersion() throws IOException {
        record("tools/generator/records", "old40.yml", "#version=4.0.2; cloneable=true");
        record("tools/generator/records/mqx_records", "old41.yml", "#version=4.1.0; cloneable=true");
        record("tools/generator_ruby/records", "new42.yml", "#version=4.2.0; cloneable=true");
        File root = mqx.toFile();

        // With generator 0 the folder follows the MQX version: 4.02 finds only the
        // generator/records file and 4.1 only the mqx_records one, while generator 1.0 reads
        // generator_ruby/records.
        assertEquals(Set.of("old40"), BoardUtils.getAvailableBoards(root, 4.02, 0).keySet());
        assertEquals(Set.of("old41"), BoardUtils.getAvailableBoards(root, 4.1, 0).keySet());
        assertEquals(Set.of("new42"), BoardUtils.getAvailableBoards(root, 4.2, 1.0).keySet());
        // the new generator's records are read whatever the MQX version
        assertEquals(Set.of("new42"), BoardUtils.getCloneableBoards(root, 4.02, 1.0).keySet());
    }

    @Test
    public void boardListsTellCloneableBoardsAndBoardRecordsFromOtherFiles() throws IOException {
        String records = "tools/generator_ruby/records";
        record(records, "base.yml", "#version=4.2.0; cloneable=true");
        record(records, "custom.yml", "#version=4.2.0; cloneable=false");
        record(records, "gconfig-windows.yml", "# settings");
        record(records, "notes.txt", "#version=4.2.0; cloneable=true");
        File root = mqx.toFile();

        // a file without the .yml extension is no board, whatever its first line
        assertEquals(Set.of("base"), BoardUtils.getCloneableBoards(root, 4.2, 1.0).keySet());
        // custom is available though not cloneable, and gconfig-windows.yml, whose first line has
        // no version, is in neither list.
        assertEquals(Set.of("base", "custom"), BoardUtils.getAvailableBoards(root, 4.2, 1.0).keySet());
        // The wizard directory listing gives every file name, including notes.txt and the settings
        // file.
        assertEquals(Set.of("base.yml", "custom.yml", "gconfig-windows.yml", "notes.txt"),
                new TreeSet<>(BoardUtils.getFileNamesInWizardDirectory(root, 4.2, 1.0)));
        // A root without the records folder gives an empty map, not an exception.
        assertTrue(BoardUtils.getAvailableBoards(new File(root, "missing"), 4.2, 1.0).isEmpty());
    }

    @Test
    public void versionOfAnIdComparesAsANumber() {
        // MQX 4.1.1 GA reads as 4.11, and 4.0.2 compares below 4.1, so versions order as numbers.
        assertEquals(4.11, BoardUtils.getVersion("MQX 4.1.1 GA"), 1e-9);
        assertEquals(4.2, BoardUtils.getVersion("4.2"), 1e-9);
        assertTrue(BoardUtils.getVersion("4.0.2") < 4.1);
        assertEquals(0, BoardUtils.getVersion("0"), 1e-9);
    }
}
