/*
 * Runs external generator executables for the modules and compilers chosen in the editor, copies
 * their output to a shared console, and reports overall success or failure there. run picks one of
 * two paths by generatorVersion. From 1.0 up, each step is one process covering all projects and
 * tools. Below 1.0, a process runs for each compiler and module pair, then an optional NPW XML
 * step also writes two .reg files. The console streams, the SubMonitor and projectsCount are
 * fields that run sets and handleProcess uses, so handleProcess needs run to have created them
 * first.
 */
package com.elnerix.mqx.bspcloner.editor.commands;

import com.elnerix.mqx.bspcloner.editor.CompilerDescription;
import com.elnerix.mqx.bspcloner.editor.ModuleDescription;
import com.elnerix.mqx.bspcloner.utils.BoardUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class GenerateProjectsJob extends Job {
	
	/**
	 * Relative to workingDirectory, so the XML and .reg files land beside the generator folder,
	 * not inside it.
	 */
	private static final String NPW_XML_DESTINATION = "../CodeWarriorNPW/";
	private static final String GIT_IGNORE   = ".gitignore";
	
	/**
	 * Each constant names the executable that a process factory starts for one generation step.
	 */
	public enum Script {
		
		PROJECT       	  ("project.exe"),
		PROJECT_RUBY      ("ide_project.exe"),
		BATCH         	  ("batch.exe"),
		BATCH_RUBY        ("postbuild_script.exe"),
		MAKEFILE      	  ("make.exe"),
		MAKEFILE_RUBY 	  ("makefile.exe"),
		NPWXML			  ("npwxml.exe");
		
		private String command;
		private Script (String command) {
			this.command = command;
		}
		
		public String getCommand() {
			return command;
		}	
	}
	
	private String fileName;
	private String mqxId;
	private String boardName;
	
	private File   mqxPath;
	private File   workingDirectory;
	
	private double generatorVersion;
	private MqxVersion	mqxVersion;

	private boolean generateMakefiles;
	
	private int    projectsCount;
	
	private SubMonitor sub;
	private MessageConsoleStream out;
	private MessageConsoleStream eout;
	private MessageConsoleStream sout;
	
	private List<CompilerDescription> compilers;
	private List<ModuleDescription>   modules;
	
	/**
	 * Keeps the version text for the .reg files, and the number from BoardUtils.getVersion that
	 * the process factories take.
	 */
	private class MqxVersion {
		private String versionString;
		private double versionDouble;
		
		MqxVersion(String version) {
			this.versionString = version;
			this.versionDouble = BoardUtils.getVersion(version);
		}
		
		public String getString() {
			return versionString;
		}
		
		public double getDouble() {
			return versionDouble;
		}
	}
	
	/**
	 * Looks for rtcs/source/tcpip/ip6.c under mqxPath. A null or missing path, a missing file, or
	 * any exception gives false. Only the 1.0-and-up path passes the result on.
	 */
	private boolean isIpv6Installed(){
		if (mqxPath != null && mqxPath.exists()) {
			try {
				File ipv6 = new File(mqxPath, "rtcs/source/tcpip/ip6.c");
				if (ipv6.exists() && ipv6.isFile()) {
					return true;
				}
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
	
	public GenerateProjectsJob(File mqxPath, String fileName, String mqxId, String mqxVersion, double generatorVersion, String boardName, boolean generateMakefiles, List<CompilerDescription> compilers, List<ModuleDescription> modules) {
		super("Generating projects");
		
		this.mqxId = mqxId;
		this.mqxVersion = new MqxVersion(mqxVersion);
		this.generatorVersion = generatorVersion;
		this.boardName = boardName;
		this.generateMakefiles = generateMakefiles;
		this.fileName = fileName;
		
		this.compilers = compilers;
		this.modules = modules;
		
		this.mqxPath = mqxPath;
		// For example, version 1.0 with mqxPath /m gives /m/tools/generator_ruby, and 0.9 gives
		// /m/tools/generator.
		this.workingDirectory = new File(mqxPath, generatorVersion >= 1.0 ? "tools/generator_ruby" : "tools/generator");
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Reuses the console of this name if one exists; clearing it drops the output of the
		// previous run.
		MessageConsole console = findConsole("Projects Generator");
        console.clearConsole();
        console.activate();
        
        out = console.newMessageStream();
        
        eout = console.newMessageStream();
        // The colors are set on the UI thread because run executes on a job thread, and SWT allows
        // Display color lookups only on the display thread.
        Display.getDefault().asyncExec(new Runnable() {
        	@Override
        	public void run() {
        		eout.setColor(Display.getDefault().getSystemColor(SWT.COLOR_RED));
        	}
        });
        
        sout = console.newMessageStream();
        Display.getDefault().asyncExec(new Runnable() {
        	@Override
        	public void run() {
        		sout.setColor(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN));
        	}
        });
        
        // A Boolean rather than boolean, because handleProcess returns null to signal
        // cancellation.
        Boolean successful = true;
        
        boolean ipv6Installed = isIpv6Installed();
        
        long startTime = System.currentTimeMillis();
        
        if (generatorVersion >= 1.0) { // ruby projects generator
        	RubyProcessFactory factory = new RubyProcessFactory(workingDirectory, fileName, mqxVersion.getDouble(), generatorVersion);
    		
    		// check compile tool selection
    		List<String> tools = new LinkedList<String>();
    		
    		for (CompilerDescription compiler : compilers) {
    			// With makefiles off, gcc_arm is left out of tools, so it also drops out of
    			// projectsCount below.
    			if (generateMakefiles == false && compiler.getName().equals(CompilerDescription.GCC_ARM)) {
    				continue; // makefiles are disabled
    			}
    			tools.add(compiler.getName());
    		}
            
            // Builds a display-only list. For example, [a, gcc_arm, b] becomes "a, gcc_arm, b"
            // once the brackets go, then "a, b".
            String toolsList = tools.toString()
                    .replace("[", "")
                    .replace("]", "")
                    .replace(CompilerDescription.GCC_ARM + ", ", "");
            
            // build project list to be generated
            List<String> projects = new LinkedList<String>();
            List<String> batch = new LinkedList<String>();
            for (ModuleDescription module : modules) {
            	projects.add(module.getCommandName());
            	if (module.hasBatch()) {
            		batch.add(module.getCommandName());
            	}
            }
            
            // For example, 3 projects, 2 tools, makefiles on and 1 batch module give 3*2*2+1 = 13
            // units of work.
            projectsCount = projects.size() * tools.size() * (generateMakefiles ? 2 : 1) + batch.size();
            
            sub = SubMonitor.convert(monitor, projectsCount);
    		
    		try {
    			long startTimeInner = System.currentTimeMillis();
    			// generate projects
    			out.println("\n------------------------------------------------------");
    			out.println("Generating " + projects.size() + " selected projects for " + toolsList);
    			out.println("------------------------------------------------------");
    			// One process handles every project and tool. handleProcess advances sub by one
    			// for each project-generated line it reads.
    			Process process = factory.getProcessFor(Script.PROJECT_RUBY, projects, tools, ipv6Installed);
				successful = handleProcess(process, out, eout, sub);
    			// Null means the user cancelled, so the remaining steps are skipped and the job
    			// ends with cancel status.
    			if (successful == null) {
    				closeConsole();
    				return Status.CANCEL_STATUS;
    			}
    			// Milliseconds are divided by 1000.0 and shown with one decimal; 2345 ms prints as
    			// 2.3s.
    			out.println("info : spent " + String.format("%.1f",((System.currentTimeMillis()-startTimeInner) / 1000.0)) + "s");
    			
    			// generate post-build steps
    			if (batch.size() != 0) {
    				startTimeInner = System.currentTimeMillis();
    				out.println("\n------------------------------------------------------");
        			out.println("Generating " + batch.size() + " post build steps");
        			out.println("------------------------------------------------------");
        			process = factory.getProcessFor(Script.BATCH_RUBY, batch, tools, ipv6Installed);
    				Boolean stepSuccessful = handleProcess(process, out, eout, sub);
    				if (stepSuccessful == null) {
    	    			closeConsole();
    	    			return Status.CANCEL_STATUS;
    	    		}
    				// Unboxes both values; once successful is false, it stays false.
    				successful &= stepSuccessful;
    				sub.worked(batch.size());
    				out.println("info : spent " + String.format("%.1f",((System.currentTimeMillis()-startTimeInner) / 1000.0)) + "s");
    			}
    			
    			// generate makefiles
    			if (generateMakefiles) {
    				startTimeInner = System.currentTimeMillis();
    				out.println("\n------------------------------------------------------");
        			out.println("Generating " + projects.size() + " project makefiles for " + toolsList);
        			out.println("------------------------------------------------------");
        			process = factory.getProcessFor(Script.MAKEFILE_RUBY, projects, tools, ipv6Installed);
    				Boolean stepSuccessful = handleProcess(process, out, eout, sub);
    				if (stepSuccessful == null) {
    	    			closeConsole();
    	    			return Status.CANCEL_STATUS;
    	    		}
    				successful &= stepSuccessful;
    				sub.worked(projects.size() * tools.size());
    				out.println("info : spent " + String.format("%.1f",((System.currentTimeMillis()-startTimeInner) / 1000.0)) + "s");
    			}
    			
    		} catch (Exception e) {
    			// Any exception ends the remaining steps in this try and marks the run failed,
    			// with the message shown in red.
    			successful = false;
    			eout.println(e.getMessage());
    		}
    		finally {
    			// Adds whatever is left in projectsCount, which handleProcess lowered by one for
    			// each project-generated line.
    			sub.worked(projectsCount);
    		}
    		
        } else { // old perl projects generator
        	
        	// getMonitorCount sizes the total to match the per-pair worked calls below, plus one
        	// unit for the NPW step.
        	sub = SubMonitor.convert(monitor, getMonitorCount());
        	
        	PerlProcessFactory factory = new PerlProcessFactory(workingDirectory, fileName, mqxVersion.getDouble());
        	
            // run all processes for each selected compiler
            boolean generateNpwXml = false;
    		for (CompilerDescription compiler : compilers) {

        		// run all library generation scripts
    			for (ModuleDescription module : modules) {
    				// This path checks cancellation here, before each pair, because handleProcess
    				// gets no monitor on this path and so never checks it.
    				if (sub.isCanceled()) {
    					closeConsole();
    					return Status.CANCEL_STATUS;
    				}
    				
    				try {
	    				out.println("\n------------------------------------------------------");
	        			out.println("Generating: " + module.getName() + " for " + compiler.getName());
	        			out.println("------------------------------------------------------");
	        			
        				Process process = factory.getProcessFor(Script.PROJECT, module.getCommand(), compiler.getName());
        				// handleProcess comes first so each step still runs after an earlier
        				// failure; with successful first, && would skip the call once it was
        				// false.
        				successful = handleProcess(process, out, eout) && successful;
        				
        				if (module.hasBatch()) {
        					// generate post build batch file
			    			process = factory.getProcessFor(Script.BATCH, module.getCommand(), compiler.getName());
	    					successful = handleProcess(process, out, eout) && successful;
        				}
	    				
	    				// enable generating codeWarrior XML file for NPW
	    				if (compiler.getName().equals("cw10") || compiler.getName().equals("cw10gcc")) {
	    					generateNpwXml = true;
	    				}
	    				
	    				// check if Makefiles creation is enabled
	    				if (generateMakefiles) {
	    					out.println("\n------------------------------------------------------");
		        			out.println("Generating: " + module.getName() + " Makefiles for " + compiler.getName());
		        			out.println("------------------------------------------------------");
		        			process = factory.getProcessFor(Script.MAKEFILE, module.getCommand(), compiler.getName());
	        				successful = handleProcess(process, out, eout) && successful;
	    				}
	    			} catch (Exception e) {
	        			successful = false;
	        			eout.println(e.getMessage());
	        		} finally {
	        			// Reports 2 units with makefiles on and 1 without, the same multiplier
	        			// getMonitorCount uses.
	        			if (this.generateMakefiles) {
	        				sub.worked(2);
	        			} else {
	        				sub.worked(1);
	        			}	        			
	        		}
    			}
    		}
    		
    		// generate codeWarrior XML file for NPW
    		if (generateNpwXml) {
    			try {
    				// The label is mqxId, a space and the upper-cased board name. The XML goes to
    				// NPW_XML_DESTINATION plus the board name with .xml.
    				Process process = factory.getNpwXmlGeneratorProcess(this.mqxId + " " + boardName.toUpperCase(), NPW_XML_DESTINATION + boardName + ".xml");
    				// When the factory returns null, no XML step runs and no .reg files are
    				// written.
    				if (process != null) {		
    					out.println("\n------------------------------------------------------");
	        			out.println("Generating NPW XML for CodeWarrior");
	        			out.println("------------------------------------------------------");
	        			successful = handleProcess(process, out, eout) && successful;
    					// Two .reg files share one label. The _64 file passes bit64 true, which
    					// adds the Wow6432Node segment to the key.
    					createRegFileForNpw(new File(workingDirectory, NPW_XML_DESTINATION +  boardName + "_32.reg"), this.mqxPath, this.mqxVersion.getString(), this.mqxId + " " + boardName.toUpperCase(), false);
    					createRegFileForNpw(new File(workingDirectory, NPW_XML_DESTINATION +  boardName + "_64.reg"), this.mqxPath, this.mqxVersion.getString(), this.mqxId + " " + boardName.toUpperCase(), true);
    					out.println("\r\nYou can find the XML for the CodeWarrior New Project Wizard in the following folder: ");
    					out.println("\t" + new File(workingDirectory, NPW_XML_DESTINATION).getCanonicalPath());
    					out.println("You may find more information regarding using CodeWarrior XML files in the Getting Started document.");
    				}
	    		} catch (Exception e) {
	    			successful = false;
	    			eout.println(e.getMessage());
	    		} finally {
        			// Uses the single extra unit that getMonitorCount adds when a cw10 or cw10gcc
        			// compiler is selected.
        			sub.worked(1);
        		}
    		}
        }
		
        // successful is false once any step that ran has failed.
        if (successful) {
        	sout.println("\n======================================================");
        	sout.println("\t\tGENERATING COMPLETE");
        	sout.println("======================================================");
        } else {
        	eout.println("\n======================================================");
        	eout.println("\t\tGENERATING FAILED !!!");
        	eout.println("======================================================");
        }
        
        // For example, 125000 ms gives 125000/60000 = 2 and 125 % 60 = 5, printed as "02m 05s".
        long ms = System.currentTimeMillis() - startTime;
        out.println("Total time spent: " + 
				String.format("%02dm %02ds",
						ms / 60000,
						(ms / 1000) % 60
						));
        
        closeConsole();

        // The job reports OK even after a failed step; failure is shown only in the console.
        return Status.OK_STATUS;
	}
	
	/**
	 * Closes all three streams and ignores an IOException.
	 */
	private void closeConsole() {
		try {
			out.close();
	        eout.close();
	        sout.close();
		} catch (IOException e) {
			
		}
	}

	/**
	 * Returns the first registered console with this name, cast to MessageConsole, or registers a
	 * new one so later runs find it.
	 */
	private MessageConsole findConsole(String name) {
		ConsolePlugin plugin = ConsolePlugin.getDefault();
		IConsoleManager conMan = plugin.getConsoleManager();
		IConsole[] existing = conMan.getConsoles();
		for (int i = 0; i < existing.length; i++)
			if (name.equals(existing[i].getName()))
				return (MessageConsole) existing[i];
		// no console found, so create a new one
		MessageConsole myConsole = new MessageConsole(name, null);
		conMan.addConsoles(new IConsole[] { myConsole });
		return myConsole;
	}
	
	/**
	 * Reads only the process's standard output. Once a line contains FATAL, Error or Errno, that
	 * line and all later ones go to eout. Returns null on cancellation, after stopping the
	 * process. Otherwise it returns true only when no error line was seen. A null sub skips the
	 * cancel check.
	 */
	private Boolean handleProcess(Process process, MessageConsoleStream out, MessageConsoleStream eout, SubMonitor sub) throws IOException, InterruptedException {
		
		BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        boolean error = false;
                 
        while ((line = br.readLine()) != null) {
        	// error is never reset, so every line after the first match is routed to eout.
        	if (line.contains("FATAL") || line.contains("Error") || line.contains("Errno")) {
        		error = true;
        	}
        	if (generatorVersion >= 1.0) {
        		if (line.contains("info : generate project:")) {
        			// Only the 1.0-and-up generator reaches this branch, and it always passes a
        			// non-null sub. Each project-generated line lowers projectsCount and advances
        			// the monitor by one.
        			projectsCount--;
        			sub.worked(1);
        		}
        	}
        	if (error) eout.println(line);
        	else {
        		// Lines mentioning .gitignore are hidden from normal output, but once an error has
        		// been seen they still reach eout.
        		if (!line.contains(GIT_IGNORE)) out.println(line);
        	}	
        	if (sub != null && sub.isCanceled()) {
        		process.destroy();
        		eout.println("\n======================================================");
    	        eout.println("\t\tGENERATING CANCELLED");
    	        eout.println("======================================================");
        		return null;
        	}
        }
        br.close();
        
        // Waits for the process to exit after its output ends. The exit code is not used, so the
        // result rests only on the text read.
        process.waitFor();
        
        return !error;
	}
	
	private boolean handleProcess(Process process, MessageConsoleStream out, MessageConsoleStream eout) throws IOException, InterruptedException {
		return this.handleProcess(process, out, eout, null);
	}
	
	/**
	 * For example, 2 compilers, 3 modules, makefiles on and one cw10 give 2*(3*2+1)+1 = 15.
	 */
	private int getMonitorCount() {
		int extra = 0;
		for (CompilerDescription c : this.compilers) {
			if (c.getName().equals("cw10") || c.getName().equals("cw10gcc")) {
				extra = 1;
			}
		}
		int multiplier = generateMakefiles ? 2 : 1;
		return compilers.size() * (modules.size() * multiplier + 1) + extra;
	}
	
	/**
	 * Builds a Windows registry import file with CRLF line ends. Its key holds today's date in two
	 * formats, a zero size, the MQX path and the version text.
	 */
	private void createRegFileForNpw(File reg, File mqx, String mqxVersion, String mqxId, boolean bit64) throws IOException {
			Date date = new Date();
			DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
			DateFormat df2 = new SimpleDateFormat("yyyy/MM/dd");
			
			StringBuilder builder = new StringBuilder("Windows Registry Editor Version 5.00\r\n\r\n");
			builder.append("[HKEY_LOCAL_MACHINE\\SOFTWARE\\" + (bit64 ? "Wow6432Node\\" : "") + "Elnerix\\Elnerix MQX\\");
			builder.append(mqxId);
			builder.append("]\r\n");
			builder.append("\"INSTALL_DATE\"=\"");
			builder.append(df.format(date));
			builder.append("\"\r\n");
			builder.append("\"PACKAGE_DATE\"=\"");
			builder.append(df2.format(date));
			builder.append("\"\r\n");
			builder.append("\"PACKAGE_SIZE\"=\"0\"\r\n");
			builder.append("\"PATH\"=\"");
			// quoteReplacement puts a backslash before each backslash and dollar sign, so a path
			// like C:\m is written as C:\\m, which is how .reg string values escape backslashes.
			builder.append(Matcher.quoteReplacement(mqx.getAbsolutePath()));
			builder.append("\"\r\n");
			builder.append("\"VERSION\"=\"");
			builder.append(mqxVersion);
			builder.append("\"\r\n\r\n");
		
		// FileWriter replaces any existing file at this path.
		BufferedWriter writer = new BufferedWriter(new FileWriter(reg));
		writer.write(builder.toString());
		writer.close();
	}

}
