/*
 * Starts external scripts in a working directory that read a board's YAML records, either for one
 * section and tool or to generate NPW XML for one MQX id. The constructor fixes the directory, the
 * YAML file name and a version number, and every command built here derives its records paths from
 * them. For a version below 4.1 the records sit directly under records/, otherwise under
 * records/mqx_records/. Each started process merges its error output into its standard output.
 */
package com.elnerix.mqx.bspcloner.editor.commands;

import java.io.File;
import java.io.IOException;

public class PerlProcessFactory
{
    /**
     * Both the script paths and the records paths are resolved against this directory, and each
     * process is started in it.
     */
    private File workingDirectory;
    private String yamlFileName;
    /**
     * Only compared against 4.1, to choose between the two records layouts.
     */
    private double version;
    
    PerlProcessFactory(File workingDirectory, String yamlFileName, double version)
    {
        this.workingDirectory = workingDirectory;
        this.yamlFileName = yamlFileName;
        this.version = version;
    }

    /**
     * Get process depending on corresponding script type
     * 
     * @param script
     * @param cmd
     * @param compilerName
     * @return instance of Process class
     * @throws IOException 
     */
    public Process getProcessFor(GenerateProjectsJob.Script script, String cmd, String compilerName) throws IOException
    {
        File exec = new File(workingDirectory, script.getCommand());
        // With yamlFileName board.yml, version 4.0 gives file=records/board.yml and version 4.1
        // gives file=records/mqx_records/board.yml; the other arguments are fixed relative paths,
        // which resolve against the working directory set below.
        String[] command = { exec.getAbsolutePath(), 
                              "file=records" + (version < 4.1 ? "/" : "/mqx_records/") + yamlFileName,
                              "section=" + cmd,
                              "tool=" + compilerName,
                              "ymlglobal=" + getGlobalYMLPath(),
                              "rel_scriptdir=./",
                              "ymldirs=./",
                              "ymlentrydir=./" };
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.directory(this.workingDirectory);
        // With the streams merged, a caller reading the process output also sees its errors, so
        // nothing has to drain a second stream.
        builder.redirectErrorStream(true);

        return builder.start();
    }

    public Process getNpwXmlGeneratorProcess(String mqxid, String output) throws IOException
    {
        File exec = new File(workingDirectory, GenerateProjectsJob.Script.NPWXML.getCommand());
        // When the script is absent or not executable no process is started and null is returned,
        // so callers must check for null before reading output.
        if (exec.exists() && exec.canExecute())
        {
            String[] command = { exec.getAbsolutePath(), 
                    "file=records" + (version < 4.1 ? "/" : "/mqx_records/") + yamlFileName,
                    "mqxid=" + mqxid,
                    "out=" + output,
                    "ymlglobal=" + getGlobalYMLPath(),
                    "rel_scriptdir=./",
                    "ymldirs=./",
                    "ymlentrydir=./" };
            ProcessBuilder builder = new ProcessBuilder(command);
            builder.directory(workingDirectory);
            builder.redirectErrorStream(true);
            return builder.start();
        }
        return null;
    }

    /**
     * Reports true only when the MAKEFILE script exists and is executable in the given directory.
     */
    public static boolean areMakefilesAvailable(File workingDirectory)
    {
        File exec = new File(workingDirectory, GenerateProjectsJob.Script.MAKEFILE.getCommand());
        if (exec.exists() && exec.canExecute())
        {
            return true;
        }
        return false;
    }
    
    /**
     * The existence check uses a forward-slash path relative to the working directory, while the
     * returned argument is a backslash path starting with ".", which the script gets as ymlglobal.
     */
    private String getGlobalYMLPath()
    {
        String workPath;
        String path;
        if (version < 4.1) {
            workPath = ".\\records\\";
            path = "records/";
        } else {
            workPath = ".\\records\\mqx_records\\";
            path = "records/mqx_records/";
        }
        // Prefers globals_full.yml when it exists as a regular file and otherwise names
        // globals.yml without checking that it exists.
        if (new File(workingDirectory, path + "globals_full.yml").isFile())
            return workPath + "globals_full.yml";
        else 
            return workPath + "globals.yml";
    }
   
}
