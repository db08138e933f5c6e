/*
 * Copies a chosen MQX source tree into a destination folder as a progress task that can be
 * cancelled. run first copies the relative paths in filesToBeCopied from mqxPath to
 * destinationPath. It then copies the tools folder recursively through a ToolsFolderFilter built
 * for the board file, and last the board's workspace description files. Every copy goes through
 * copyFile. An IOException is wrapped in InvocationTargetException and cancellation is signalled
 * with InterruptedException, the two exceptions the caller of an IRunnableWithProgress handles.
 */
package com.elnerix.mqx.bspcloner.treeexport.wizard;

import com.elnerix.mqx.bspcloner.utils.BoardUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ExportMqxTreeTask implements IRunnableWithProgress {
	
	/**
	 * Folder prefixes for workspace description files: WSD_ROOT is used when the MQX version is
	 * below 4.1, WSD_ROOT_V4 otherwise.
	 */
	private static final String WSD_ROOT = "/config/";
	private static final String WSD_ROOT_V4 = "/build/";
	
	private ToolsFolderFilter filter;
	private File mqxPath;
	private File destinationPath;
	private String boardFileName;
	private List<String> filesToBeCopied;
	/**
	 * MQX version parsed from the id given to the constructor; it picks the workspace description
	 * root and is passed to BoardUtils.
	 */
	private double version;
	
	public ExportMqxTreeTask(File mqxPath, File destinationPath, String boardFileName, List<String> filesToBeCopied, String mqxId) {
		this.mqxPath = mqxPath;
		this.destinationPath = destinationPath;
		this.boardFileName = boardFileName;
		this.filesToBeCopied = filesToBeCopied;
		version = BoardUtils.getVersion(mqxId);
	}
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Progress is split into 60 units for the listed files and 40 for the rest. If either
		// folder is missing or the file list is null or empty, nothing is copied and the task ends
		// without error.
		SubMonitor sub = SubMonitor.convert(monitor, 100);
		if (mqxPath != null && mqxPath.exists()
				&& destinationPath != null && destinationPath.exists()
				&& filesToBeCopied != null && filesToBeCopied.size() > 0) {
			exportFiles(sub.newChild(60));
			exportRemaining(sub.newChild(40));
		}
	}
	
	private IStatus exportFiles(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		SubMonitor sub = SubMonitor.convert(monitor, filesToBeCopied.size());
		for (String name : filesToBeCopied) {
			if (sub.isCanceled()) {
				throw new InterruptedException();
			}
			// Names are paths relative to the MQX root; an entry that is missing or names a
			// directory is skipped but still counts as one unit of progress.
			File source = new File(mqxPath, name);
			if (source.exists() && source.isFile()) {
				File destination = new File(destinationPath, name);
				try {
					copyFile(source, destination);
				} catch (IOException e) {
					throw new InvocationTargetException(e);
				}
			}
			sub.worked(1);
		}
		return Status.OK_STATUS;
	}
	
	private void exportRemaining(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		SubMonitor sub = SubMonitor.convert(monitor, 100);
		
		// Kept in a field so that all the recursive copyTools calls share one filter.
		filter = new ToolsFolderFilter(boardFileName);
		
		// Copy 'tools' folder in recursive fashion
		File tools = new File(mqxPath, "tools");
		if (tools.exists() && tools.isDirectory()) {
			try {
				copyTools(tools, new File(destinationPath, "tools"), sub.newChild(99));
			} catch (IOException e) {
				throw new InvocationTargetException(e);
			}
		}
		// Copy Workspace Description files
		copyWsdFiles(sub.newChild(1));
	}
	
	// Copies using NIO channels
	private void copyFile(File sourceFile, File destFile) throws IOException {
		// An existing destination is overwritten; for a new one, missing parent folders are
		// created first so the output stream can be opened.
		if (!destFile.exists()) {
			destFile.getParentFile().mkdirs();
			destFile.createNewFile();
		}
		FileChannel source = null;
		FileChannel destination = null;
		try {
			source = new FileInputStream(sourceFile).getChannel();
			destination = new FileOutputStream(destFile).getChannel();
			// Copies source.size() bytes into the destination starting at position 0.
			destination.transferFrom(source, 0, source.size());
			// A generator program of the tools folder stays runnable in the copy.
			destFile.setExecutable(sourceFile.canExecute(), false);
		} finally {
			if (source != null) {
				source.close();
			}
			if (destination != null) {
				destination.close();
			}
		}
	}
	
	/**
	 * Mirrors sourceFile into destFile recursively, checking for cancellation before each file or
	 * folder. A directory gets one progress unit per accepted child and a file gets one unit.
	 */
	private void copyTools(File sourceFile, File destFile, IProgressMonitor monitor) throws IOException, InterruptedException {
		if (monitor.isCanceled()) {
			throw new InterruptedException();
		}
		SubMonitor sub;
		if (sourceFile.isDirectory()) {
			if (!destFile.exists()) {
				destFile.mkdir();
			}
			// Only children accepted by the shared filter are copied, so a folder whose children
			// are all rejected is still created, but empty.
			String [] children = sourceFile.list(filter);
			sub = SubMonitor.convert(monitor, children.length);
			for (String child : children) {
				copyTools(new File(sourceFile, child), new File(destFile, child), sub.newChild(1));
			}
		} else {
			sub = SubMonitor.convert(monitor, 1);
			copyFile(sourceFile, destFile);
		}
		sub.worked(1);
	}
	
	private void copyWsdFiles(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		if (monitor.isCanceled()) {
			throw new InterruptedException();
		}
		// Five units are allotted whatever the number of paths BoardUtils returns.
		SubMonitor sub = SubMonitor.convert(monitor, 5);
		
		// An empty board name skips the loop, and only progress is reported.
		String boardName = extractBoardName(boardFileName);
		String[] paths = BoardUtils.getWorkspaceFiles(boardName, version);
		if (boardName != null && boardName.length() > 0) {
			for (String path : paths) {
				// Example: with version 4.0, board "myboard" and a returned path P, the source is
				// mqxPath + "/config/myboard" + P; from 4.1 on "/build/" is used. Source and
				// destination use the same relative path, so the layout is kept.
				File wsdSrc = new File(mqxPath, (version < 4.1 ? WSD_ROOT : WSD_ROOT_V4) + boardName + path);
				File wsdDest = new File(destinationPath, (version < 4.1 ? WSD_ROOT : WSD_ROOT_V4) + boardName + path);
				// A missing description file is skipped without error.
				if (wsdSrc.exists()) {
					try {
						copyFile(wsdSrc, wsdDest);
					} catch (IOException e) {
						throw new InvocationTargetException(e);
					}
				}
				sub.worked(1);
			}
		} else {
			sub.worked(paths.length);
		}
	}
	
	/**
	 * The greedy match before the lookahead returns everything before the last ".yml", e.g.
	 * "myboard.yml" gives "myboard"; a name without ".yml" gives "".
	 */
	public String extractBoardName(String boardFileName) {
		Pattern pattern = Pattern.compile(".*(?=\\.yml)");
		Matcher matcher = pattern.matcher(boardFileName);
		if (matcher.find()) {
			return matcher.group();
		} else {
			return "";
		}
	}
	
}
