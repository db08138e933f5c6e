/*
 * Finds the board record files in an MQX installation's generator records folder and also parses
 * MQX version numbers from an ID string. The folder is chosen by getWizardDirectory from both the
 * MQX version and the generator version. A record qualifies by its first line alone: either it
 * contains the cloneable marker or it matches a "version=d.d" pattern. A missing MQX path or
 * records folder gives an empty result, not an error.
 */
package com.elnerix.mqx.bspcloner.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BoardUtils {

    /**
     * These folder paths are relative to the MQX root passed in as mqxPath.
     */
    private static final String WIZARD_DIRECTORY_4_0_x = "tools/generator/records";
    private static final String WIZARD_DIRECTORY_4_1 = "tools/generator/records/mqx_records";
    private static final String WIZARD_DIRECTORY_RUBY = "tools/generator_ruby/records";
    /**
     * Matched as a substring anywhere in a file's first line, not as a whole line.
     */
    public static final String CLONEABLE_MARKER = "cloneable=true";

    /**
     * Returns files whose first line holds CLONEABLE_MARKER, keyed by name without ".yml". The
     * TreeMap keeps the keys sorted.
     */
    public static Map<String, File> getCloneableBoards(File mqxPath, double version, double generatorVersion) {
        Map<String, File> availableBoards = new TreeMap<String, File>();

        // The lookahead needs ".yml" after at least one character, so "twrk60.yml" gives the key
        // "twrk60". Names without ".yml" never match and are left out.
        Pattern pattern = Pattern.compile(".+(?=\\.yml)");

        if (mqxPath == null || !mqxPath.exists() || !mqxPath.isDirectory()) {
            return availableBoards;
        }

        File wizardDirectory = new File(mqxPath, getWizardDirectory(version, generatorVersion));
        if (!wizardDirectory.exists() || !wizardDirectory.isDirectory()) {
            return availableBoards;
        }

        for (File file : wizardDirectory.listFiles()) {
            if (file == null || !file.exists() || !file.isFile()) {
                continue;
            }
            if (!isCloneable(file)) {
                continue;
            }

            Matcher matcher = pattern.matcher(file.getName());
            if (matcher.find()) {
                String boardFileName = matcher.group();
                availableBoards.put(boardFileName, file);
            }
        }

        return availableBoards;
    }

    /**
     * Works like getCloneableBoards, but it accepts any file whose first line carries a version
     * marker instead of the cloneable marker.
     */
    public static Map<String, File> getAvailableBoards(File mqxPath, double version, double generatorVersion) {
        Map<String, File> availableBoards = new TreeMap<String, File>();

        Pattern pattern = Pattern.compile(".+(?=\\.yml)");

        if (mqxPath == null || !mqxPath.exists() || !mqxPath.isDirectory()) {
            return availableBoards;
        }

        File wizardDirectory = new File(mqxPath, getWizardDirectory(version, generatorVersion));
        if (!wizardDirectory.exists() || !wizardDirectory.isDirectory()) {
            return availableBoards;
        }

        for (File file : wizardDirectory.listFiles()) {
            if (file == null || !file.exists() || !file.isFile()) {
                continue;
            }
            if (!isBoardYamlFile(file)) {
                continue;
            }

            Matcher matcher = pattern.matcher(file.getName());
            if (matcher.find()) {
                String boardFileName = matcher.group();
                availableBoards.put(boardFileName, file);
            }
        }

        return availableBoards;
    }

    /**
     * Checks no file contents, so every plain file is listed, YAML or not, in the order listFiles
     * returns them.
     */
    public static List<String> getFileNamesInWizardDirectory(File mqxPath, double version, double generatorVersion) {
        List<String> fileNames = new LinkedList<String>();

        if (mqxPath == null || !mqxPath.exists() || !mqxPath.isDirectory()) {
            return fileNames;
        }

        File wizardDirectory = new File(mqxPath, getWizardDirectory(version, generatorVersion));
        if (!wizardDirectory.exists() || !wizardDirectory.isDirectory()) {
            return fileNames;
        }

        for (File file : wizardDirectory.listFiles()) {
            if (file.isFile()) {
                fileNames.add(file.getName());
            }
        }

        return fileNames;
    }

    /**
     * Get double value from current MQX ID
     */
    public static double getVersion(final String mqxId) {
        // Traced example: "MQX 4.1.1" becomes "4.1.1", which splits to ["4","1","1"]. The parts
        // are rejoined as "4.11", giving 4.11. If no digit pattern is found, the whole ID is
        // parsed, and Double.parseDouble throws NumberFormatException for non-numeric text.
        String fullVersion = versionOnlyFirstThreeDigits(mqxId);
        String[] numbers = fullVersion.split("\\.");
        // split returns zero parts only when the text consists solely of dots.
        if (numbers.length == 0) {
            return -1;
        } else if (numbers.length == 1) {
            return Double.parseDouble(numbers[0]);
        } else {
            StringBuilder sb = new StringBuilder(numbers[0] + ".");
            for (int i = 1; i < numbers.length; i++) {
                sb.append(numbers[i]);
            }
            return Double.parseDouble(sb.toString());
        }
    }

    /**
     * Get following expression x.y(.z) from the MQX ID and return
     * version of MQX
     */
    private static String versionOnlyFirstThreeDigits(final String mqxId) {
        // Each part is a single digit, so "4.10" yields "4.1" because the optional ".\d" group
        // cannot match "0".
        Pattern pattern = Pattern.compile("\\d\\.\\d(\\.\\d)?");
        Matcher matcher = pattern.matcher(mqxId);
        if (matcher.find()) {
            return matcher.group();
        }
        return mqxId;
    }

    /**
     * Only the first line is read. Any read or open failure counts as not cloneable.
     */
    private static boolean isCloneable(File file) {
        try (FileReader fileReader = new FileReader(file);
                BufferedReader reader = new BufferedReader(fileReader)) {
            String firstLine = reader.readLine();
            if (firstLine != null && firstLine.contains(CLONEABLE_MARKER)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * The first line must contain "version=" directly followed by digit, dot, digit, as in "#
     * version=4.1". An empty file or a read error gives false.
     */
    private static boolean isBoardYamlFile(File file) {
        try (FileReader fileReader = new FileReader(file);
                BufferedReader reader = new BufferedReader(fileReader)) {
            String firstLine = reader.readLine();
            if (firstLine == null) {
                return false;
            }
            return firstLine.matches(".*version=\\d\\.\\d.*");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Gives the workspace description files of a board, one per IDE, as path parts that callers
     * append to config/<board> (below 4.1) or build/<board> (from 4.1).
     */
    public static String[] getWorkspaceFiles(String boardName, double version) {
        // Returns five entries, and only the last one depends on version. For board "b", version
        // 4.0 gives "/ds5/b.wsd" and 4.1 gives "/kds/b.wsd".
        return new String[] { "/cw10/" + boardName + ".wsd", "/cw10gcc/" + boardName + ".wsd", "/iar/" + boardName + ".eww",
                "/uv4/" + boardName + ".uvmpw", (version < 4.1 ? "/ds5/" : "/kds/") + boardName + ".wsd" };
    }

    private static String getWizardDirectory(final double version, final double generatorVersion) {
        // The new generator (1.0 and above) keeps its records in its own folder.
        if (generatorVersion >= 1.0) {
            return WIZARD_DIRECTORY_RUBY;
        }
        // With a generator below 1.0, version 4.0 selects the 4.0.x folder, while 4.1 or 4.11
        // selects mqx_records.
        if (version < 4.1) {
            return WIZARD_DIRECTORY_4_0_x;
        } else {
            return WIZARD_DIRECTORY_4_1;
        }
    }

}
