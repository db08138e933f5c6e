/*
 * Starts external scripts that generate projects or a workspace from a root YAML file and a fixed
 * config file. Both process builders pass the script's absolute path, name the config and YAML
 * files relatively, and start the process in the records subdirectory with errors merged into
 * output. Project and tool lists are passed as single arguments, as rendered by each list's
 * toString.
 */
package com.elnerix.mqx.bspcloner.editor.commands;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class RubyProcessFactory {
    /**
     * Subdirectory of the working directory that every process started here uses as its current
     * directory.
     */
    private static final String RECORDS = "records";
    private File workingDirectory;
    private String yamlFileName;

    RubyProcessFactory(File workingDirectory, String yamlFileName, double version, double generator) {
        this.workingDirectory = workingDirectory;
        this.yamlFileName = yamlFileName;
    }

    public Process getProcessFor(GenerateProjectsJob.Script script, List<String> projects, List<String> compilers,
            boolean installationIpv6Package) throws IOException {
        File exec = new File(workingDirectory, script.getCommand());
        // The executable path is absolute so it still resolves after the process changes into
        // records, while gconfig-windows.yml and the YAML file name are passed as relative names.
        String[] command = { exec.getAbsolutePath(), "-c", "gconfig-windows.yml", // config file
                "-f", yamlFileName, // root YAML file
                "--gconfig-common.current_pkg",
                (installationIpv6Package ? "install_ipv6_pkg" : "install_mqx_pkg"),
                "--gconfig-projects", projects.toString(), "--gconfig-tools", compilers.toString() };

        ProcessBuilder builder = new ProcessBuilder(command);
        builder.directory(new File(workingDirectory, RECORDS));
        builder.redirectErrorStream(true);
        return builder.start();
    }
    public Process getWorkspaceProcess(GenerateProjectsJob.Script script, List<String> compilers) throws IOException {
        File exec = new File(workingDirectory, script.getCommand());
        // Same invocation as for projects, but without a current package or project list, passing
        // only the tools.
        String[] command = { exec.getAbsolutePath(), "-c", "gconfig-windows.yml", // config file
                "-f", yamlFileName, // root YAML file
                "--gconfig-tools", compilers.toString() };
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.directory(new File(workingDirectory, RECORDS));
        builder.redirectErrorStream(true);
        return builder.start();
    }

    /**
     * Checks only the Ruby makefile script, which must both exist and be executable.
     */
    public static boolean areMakefilesAvailable(File workingDirectory) {
        File exec = new File(workingDirectory, GenerateProjectsJob.Script.MAKEFILE_RUBY.getCommand());
        if (exec.exists() && exec.canExecute()) {
            return true;
        }
        return false;
    }
}
