/*
 * Runs GenerateProjectsJob on a copied installation and judges the result by the text of the
 * "Projects Generator" console and the files written under build. The new generator (version 1.0)
 * and the old one (0) are both covered: which modules and compilers reach the generator, when
 * post-build steps and makefiles are made, and that an error line from any step fails the whole
 * generation even if later steps succeed. Every test goes through generate, which clears the
 * consoles, runs the job to the end and waits for the summary line.
 */
package com.elnerix.mqx.tests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnerix.mqx.bspcloner.editor.CompilerDescription;
import com.elnerix.mqx.bspcloner.editor.ModuleDescription;
import com.elnerix.mqx.bspcloner.editor.commands.GenerateProjectsJob;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 6: generating projects with the installation's generator, its output on the console. */
public class GenerateProjectsJobTest {

    @TempDir
    Path folder;

    /**
     * Builds the map a module description reads; modules with has-batch set get a post-build step,
     * as the post-build files checked below show.
     */
    private static ModuleDescription module(String command, String name, boolean batch) {
        Map<String, Object> description = new HashMap<>();
        description.put("name", name);
        description.put("enabled", true);
        description.put("category", "Examples");
        description.put("has-batch", batch);
        return new ModuleDescription(description, command, name);
    }

    /**
     * Each compiler name is turned into a description through CompilerDescription.fromName.
     */
    private static List<CompilerDescription> compilers(String... names) {
        List<CompilerDescription> compilers = new ArrayList<>();
        for (String name : names) {
            compilers.add(CompilerDescription.fromName(name));
        }
        return compilers;
    }

    /** Runs the job and gives what the "Projects Generator" console shows once it is done. */
    private static String generate(GenerateProjectsJob job) throws InterruptedException {
        IConsoleManager consoles = ConsolePlugin.getDefault().getConsoleManager();
        // Removing every console first makes sure the text read belongs to this run only.
        consoles.removeConsoles(consoles.getConsoles());
        job.schedule();
        // join waits for the job, but console output can arrive later, so the text is polled until
        // the final "Total time spent" line shows up.
        job.join();
        // A one-element array lets the lambda hand the console text back.
        String[] text = { "" };
        Ui.waitFor(() -> {
            for (IConsole console : consoles.getConsoles()) {
                if (console.getName().equals("Projects Generator")) {
                    text[0] = ((MessageConsole) console).getDocument().get();
                }
            }
            return text[0].contains("Total time spent");
        });
        return text[0];
    }

    @Test
    public void newGeneratorWritesProjectsPostBuildStepsAndMakefiles() throws Exception {
        Path mqx = Stubs.copy("mqx-4.2", folder);
        // The true argument turns makefiles on, which is why gcc_arm is handed to the generator
        // and hello.mk is written.
        String output = generate(new GenerateProjectsJob(mqx.toFile(), "twrk70f120m.yml", "4.2", "4.2.0", 1.0, "twrk70f120m", true,
                compilers("iar", "gcc_arm"), List.of(module("lib-bsp", "bsp", false), module("app-hello", "hello", true))));

        // Both modules are generated for iar, but only hello has a batch step, so one post-build
        // step follows.
        assertTrue(output.contains("Generating 2 selected projects for iar"), output);
        assertTrue(output.contains("info : generate project: hello (gcc_arm)"), output);
        assertTrue(output.contains("Generating 1 post build steps"), output);
        assertTrue(output.contains("GENERATING COMPLETE"), output);
        Path build = mqx.resolve("build/twrk70f120m");
        assertTrue(Files.isRegularFile(build.resolve("iar/bsp.project")));
        assertTrue(Files.isRegularFile(build.resolve("iar/hello_postbuild.bat")));
        assertTrue(Files.isRegularFile(build.resolve("make/gcc_arm/hello.mk")));
    }

    @Test
    public void errorLineOfTheGeneratorFailsTheGenerationThoughALaterStepSucceeds() throws Exception {
        Path mqx = Stubs.copy("mqx-4.2", folder);
        String output = generate(new GenerateProjectsJob(mqx.toFile(), "twrk70f120m.yml", "4.2", "4.2.0", 1.0, "twrk70f120m", false,
                compilers("kds", "gcc_arm"), List.of(module("app-nothing", "nothing", false), module("app-hello", "hello", true))));

        // The undefined module gives an error line, the hello post-build step still runs, yet the
        // overall result is failure.
        assertTrue(output.contains("Error: project nothing is not defined"), output);
        assertTrue(output.contains("info : generate post-build step: hello (kds)"), output);
        assertTrue(output.contains("GENERATING FAILED"), output);
        // without makefiles gcc_arm is not handed to the generator
        assertFalse(output.contains("(gcc_arm)"), output);
    }

    @Test
    public void oldGeneratorFailsWhenAnEarlierModuleFailed() throws Exception {
        Path mqx = Stubs.copy("mqx-4.1", folder);
        String output = generate(new GenerateProjectsJob(mqx.toFile(), "twrk60d100m.yml", "4.1", "4.1.0", 0, "twrk60d100m", false,
                compilers("cw10"), List.of(module("app-nothing", "nothing", false), module("app-hello", "hello", false))));

        // The old generator names the failing module by its command, app-nothing, where the new
        // one used the name.
        assertTrue(output.contains("Error: project app-nothing is not defined"), output);
        assertTrue(output.contains("Generating NPW XML for CodeWarrior"), output);
        assertTrue(output.contains("GENERATING FAILED"), output);
    }

    @Test
    public void oldGeneratorRunsPerModuleAndToolAndWritesTheNpwFiles() throws Exception {
        Path mqx = Stubs.copy("mqx-4.1", folder);
        String output = generate(new GenerateProjectsJob(mqx.toFile(), "twrk60d100m.yml", "4.1", "4.1.0", 0, "twrk60d100m", false,
                compilers("cw10", "iar"), List.of(module("library-bsp", "BSP", true), module("app-hello", "hello", false))));

        // The old generator's progress line shows the module name, while its info line shows the
        // command.
        assertTrue(output.contains("Generating: BSP for cw10"), output);
        assertTrue(output.contains("info : generate project: app-hello (iar)"), output);
        assertTrue(output.contains("Generating NPW XML for CodeWarrior"), output);
        assertTrue(output.contains("GENERATING COMPLETE"), output);
        Path npw = mqx.resolve("tools/CodeWarriorNPW");
        // The NPW XML carries the id and the board name in capitals, and registry files are
        // written for both 64-bit and 32-bit.
        assertTrue(Files.readString(npw.resolve("twrk60d100m.xml")).contains("mqxid=\"4.1 TWRK60D100M\""));
        assertTrue(Files.readString(npw.resolve("twrk60d100m_64.reg"))
                .contains("[HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Elnerix\\Elnerix MQX\\4.1 TWRK60D100M]"));
        assertTrue(Files.isRegularFile(npw.resolve("twrk60d100m_32.reg")));
        assertTrue(Files.isRegularFile(mqx.resolve("build/twrk60d100m/cw10/library-bsp_postbuild.bat")));
    }
}
