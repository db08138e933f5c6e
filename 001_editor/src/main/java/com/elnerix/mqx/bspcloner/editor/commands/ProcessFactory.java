package com.elnerix.mqx.bspcloner.editor.commands;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Holder of generic methods for factories of processes.
 */
public abstract class ProcessFactory {
    abstract Process getProcessFor(GenerateProjectsJob.Script script, List<String> projects, List<String> compilers)  throws IOException;

    /**
     * Checks whether makefile scripts are installed in working directory
     * 
     * @param workingDirectory
     * @return true if makefile scripts are available in installation
     */
    public static boolean areMakefilesAvailable(File workingDirectory) {
        File exec = new File(workingDirectory, GenerateProjectsJob.Script.MAKEFILE.getCommand());
        // The Ruby script is tried only when MAKEFILE does not exist. If MAKEFILE exists but is
        // not executable, the result is false and the Ruby script is never checked.
        if (!exec.exists()) {
            exec = new File(workingDirectory, GenerateProjectsJob.Script.MAKEFILE_RUBY.getCommand());
        }
        if (exec.exists() && exec.canExecute()) {
            return true;
        }
        return false;
    }
}
