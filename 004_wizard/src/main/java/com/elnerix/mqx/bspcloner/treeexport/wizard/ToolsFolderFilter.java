/*
 * Decides which entries of the tools folder are exported. Inside generator records folders it
 * accepts directories and the chosen board file, and drops other files whose first line holds the
 * version marker. It drops every entry listed from a folder whose path contains the CodeWarriorNPW
 * name, and accepts all else.
 */
package com.elnerix.mqx.bspcloner.treeexport.wizard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;

public class ToolsFolderFilter implements FilenameFilter {

	private static final String GENERATOR_MARKER = "generator\\records";
	private static final String GENERATOR_MARKER_RUBY = "generator_ruby\\records";
	private static final String VERSION_MARKER = "#version";
	private static final String CODEWARRIOR_NPW_XML_DIR = "CodeWarriorNPW";
	private String boardFileName;
	
	ToolsFolderFilter(String boardFileName) {
		this.boardFileName = boardFileName;
	}
	
	@Override
	public boolean accept(File directory, String name) {
		
		if (directory == null) {
			return false;
		}
		
		try {
			// The canonical path of the folder being listed, not of the entry, is tested, so the
			// markers apply to everything below those folders.
			String path = directory.getCanonicalPath();
			File file = new File(directory, name);
			
			// The markers are written with backslashes and matched with this OS's separator.
			if (path.contains(GENERATOR_MARKER.replace('\\', File.separatorChar))
					|| path.contains(GENERATOR_MARKER_RUBY.replace('\\', File.separatorChar))) {
				if (!file.isDirectory() && !name.equals(boardFileName)) {
					// Exclude files with version marker
					String firstLine = getFirstLineOfFile(file);
					if (firstLine != null && firstLine.contains(VERSION_MARKER)) {
						return false;
					} else {
						return true;
					}
				} else {
					// Include directories and currently chosen board file
					return true;
				}
			} else if (!path.contains(CODEWARRIOR_NPW_XML_DIR)) {
				// Include all files outside CodeWarriorNPW directories
				return true;
			}
			
		} catch (IOException e) {
			// An entry whose folder path or first line cannot be read is excluded.
			return false;
		}
		
		// Reached only for entries of a folder whose path contains CodeWarriorNPW.
		return false;
	}
	
	private String getFirstLineOfFile(File file) throws IOException {
		FileReader fileReader = new FileReader(file);
		BufferedReader bufferedReader = new BufferedReader(fileReader);
		String line = bufferedReader.readLine();
		bufferedReader.close();
		return line;
	}
	
}
