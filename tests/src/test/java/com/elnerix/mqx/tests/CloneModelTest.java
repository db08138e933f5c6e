package com.elnerix.mqx.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elnerix.mqx.bspcloner.wizard.model.Model;
import com.elnerix.mqx.bspcloner.wizard.model.ModelFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The clone model: which files of a base board are copied, and which files the clone gets. */
public class CloneModelTest {

    @TempDir
    Path folder;

    /**
     * Writes the custom record beside the base, replacing each occurrence of the base name so that
     * twrk70f120m becomes myboard throughout, then builds the model from both files.
     */
    private Model model(Path mqx, String records, String base, String custom, double version, double generator) throws IOException {
        Path baseFile = mqx.resolve(records).resolve(base + ".yml");
        Path customFile = baseFile.resolveSibling(custom + ".yml");
        Files.writeString(customFile, Files.readString(baseFile).replace(base, custom));
        return ModelFactory.getInstance().getModelForMqx(baseFile.toFile(), customFile.toFile(), mqx.toFile(), version, generator);
    }

    /**
     * File entries are made canonical and Strings are taken as they are; the canonical root plus
     * separator is then cut off, so a path under the root ending in config/myboard/user_config.h
     * becomes config/myboard/user_config.h.
     */
    private static Set<String> relative(Path mqx, Iterable<?> files) throws IOException {
        Set<String> paths = new TreeSet<>();
        String root = mqx.toFile().getCanonicalPath() + File.separator;
        for (Object file : files) {
            paths.add((file instanceof File ? ((File) file).getCanonicalPath() : (String) file).replace(root, ""));
        }
        return paths;
    }

    @Test
    public void newGeneratorBoardCopiesItsOwnFilesAndWorkspaces() throws IOException {
        Path mqx = Stubs.copy("mqx-4.2", folder);
        Model model = model(mqx, "tools/generator_ruby/records", "twrk70f120m", "myboard", 4.2, 1.0);

        // Copied files are only those the base has, and its copied workspaces are for iar and kds
        // only.
        assertEquals(Set.of(
                "build/twrk70f120m/iar/twrk70f120m.eww",
                "build/twrk70f120m/kds/twrk70f120m.wsd",
                "config/twrk70f120m/user_config.h",
                "mqx/source/bsp/twrk70f120m/iar/intflash.icf",
                "mqx/source/bsp/twrk70f120m/init_bsp.c",
                "mqx/source/bsp/twrk70f120m/twrk70f120m.h",
                "mqx/source/io/lcd/lcd_twrk70f120m.c",
                "tools/generator_ruby/projects/twrk70f120m/board.mk",
                "tools/generator_ruby/templates/app/twrk70f120m_app.wsd",
                "tools/generator_ruby/templates/lib/twrk70f120m_bsp.ewp"),
                relative(mqx, model.getFilesToBeCopied()));

        // Created files go beyond the copies: workspaces are also made for cw10, cw10gcc and uv4,
        // though the base has none for them.
        assertEquals(Set.of(
                "build/myboard/cw10/myboard.wsd",
                "build/myboard/cw10gcc/myboard.wsd",
                "build/myboard/iar/myboard.eww",
                "build/myboard/kds/myboard.wsd",
                "build/myboard/uv4/myboard.uvmpw",
                "config/myboard/user_config.h",
                "mqx/source/bsp/myboard/iar/intflash.icf",
                "mqx/source/bsp/myboard/init_bsp.c",
                "mqx/source/bsp/myboard/myboard.h",
                "mqx/source/io/lcd/lcd_myboard.c",
                "tools/generator_ruby/projects/myboard/board.mk",
                "tools/generator_ruby/templates/app/myboard_app.wsd",
                "tools/generator_ruby/templates/lib/myboard_bsp.ewp"),
                relative(mqx, model.getFilesToBeCreated().keySet()));
    }

    @Test
    public void oldGeneratorBoardTakesItsTemplatesFromTheGeneratorModules() throws IOException {
        Path mqx = Stubs.copy("mqx-4.1", folder);
        Model model = model(mqx, "tools/generator/records/mqx_records", "twrk60d100m", "myboard", 4.1, 0);

        // Here the project template comes from tools/generator/gmodules/mqx_project, and the only
        // copied workspace is for cw10.
        assertEquals(Set.of(
                "build/twrk60d100m/cw10/twrk60d100m.wsd",
                "config/twrk60d100m/user_config.h",
                "mqx/source/bsp/twrk60d100m/iar/intflash.icf",
                "mqx/source/bsp/twrk60d100m/init_bsp.c",
                "mqx/source/bsp/twrk60d100m/twrk60d100m.h",
                "mqx/source/io/lcd/lcd_twrk60d100m.c",
                "tools/generator/gmodules/mqx_project/templates/lib/twrk60d100m_bsp.ewp"),
                relative(mqx, model.getFilesToBeCopied()));
        // Only two created paths are checked: the renamed template and the cw10 workspace.
        Set<String> created = relative(mqx, model.getFilesToBeCreated().keySet());
        assertEquals(true, created.contains("tools/generator/gmodules/mqx_project/templates/lib/myboard_bsp.ewp"));
        assertEquals(true, created.contains("build/myboard/cw10/myboard.wsd"));
    }

    @Test
    public void missingBoardFileOrArgumentIsRefused() {
        // A missing base file gives FileNotFoundException, and a null base gives
        // NullPointerException.
        File missing = folder.resolve("missing.yml").toFile();
        assertThrows(FileNotFoundException.class,
                () -> ModelFactory.getInstance().getModelForMqx(missing, missing, folder.toFile(), 4.2, 1.0));
        assertThrows(NullPointerException.class,
                () -> ModelFactory.getInstance().getModelForMqx(null, missing, folder.toFile(), 4.2, 1.0));
    }
}
