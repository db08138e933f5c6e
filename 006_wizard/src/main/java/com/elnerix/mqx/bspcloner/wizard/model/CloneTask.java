/*
 * Clones a board description: it writes a new board .yml next to the base one, builds a Model from
 * the base and new files, and copies every base BSP file whose renamed path the Model lists as a
 * file to create, rewriting board names in its text. After copying, it opens the new .yml in an
 * editor on the UI thread. Any IOException during copying ends the run as an
 * InvocationTargetException. If the new .yml cannot be written, nothing is copied and no editor
 * opens.
 */
package com.elnerix.mqx.bspcloner.wizard.model;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class CloneTask implements IRunnableWithProgress {
	
	private static final String CUSTOM_BOARD_MARKER = "cloneable=false";

	private File mqxPath;
	private File baseBoardFile;
	private String baseBoardName;
	private String customBoardName;
	private double version;
	private double generatorVersion;
	

	public CloneTask(File mqxPath, File baseBoardFile, String baseBoardName, String customBoardName, double version, double generatorVersion) {
		this.mqxPath = mqxPath;
		this.baseBoardFile = baseBoardFile;
		this.baseBoardName = baseBoardName;
		this.customBoardName = customBoardName;
		this.version = version;
		this.generatorVersion = generatorVersion;
	}
	
	/**
	 * Builds the BSP macro name from the upper-cased board name and puts an underscore after the
	 * first of TWR or FRD it contains, e.g. "twrk60" gives "BSP_TWR_K60" and "myboard" gives
	 * "BSP_MYBOARD".
	 */
	private String getCustomBspBoardName(String customBoardName) {
		String[] splitters = new String[] { "TWR", "FRD" };
		for (String splitter: splitters) {
			if (customBoardName.toUpperCase().contains(splitter)) {
				return "BSP_" + customBoardName.toUpperCase().replace(splitter, splitter + "_");
			}
		}
		return "BSP_" + customBoardName.toUpperCase();
	}
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			File customBoardFile = replicateBaseBoardFile(baseBoardFile ,baseBoardName, customBoardName);
			// Example: "#define BSP_TWR_K60    1", which is added ahead of each BSP_NAME define in
			// the copied files.
			String clonedBoardDefine = "#define " + getCustomBspBoardName(customBoardName) + "    1";
			if (customBoardFile != null) {
				try {
					Model model = ModelFactory.getInstance().getModelForMqx(baseBoardFile, customBoardFile, mqxPath, version, generatorVersion);
					List<File> filesToBeCopied = model.getFilesToBeCopied();
					Map<String, File> filesToBeCreated = model.getFilesToBeCreated();
					
					for (File baseBoardFileInMqx : filesToBeCopied) {
						try {
							// The target path is the base file's canonical path with every match
							// of the base name replaced. Only paths that appear as keys in the
							// Model's map are written, so any file whose path does not map to one
							// is skipped.
							String customBoardFileInMqxLocation = baseBoardFileInMqx.getCanonicalPath().replaceAll(baseBoardName,
									customBoardName);
							if (filesToBeCreated.containsKey(customBoardFileInMqxLocation)) {
								File targetFile = filesToBeCreated.get(customBoardFileInMqxLocation);
								String fileContent = this.getFileContent(baseBoardFileInMqx);
								if (fileContent != null) {
									// All name matches are replaced, then quoted upper-case names,
									// then the board macro is put before every "#define BSP_NAME"
									// line.
									fileContent = fileContent.replaceAll(baseBoardName, customBoardName);
									fileContent = fileContent.replace("\"" + baseBoardName.toUpperCase() + "\"", "\"" + customBoardName.toUpperCase() + "\"");
									fileContent = fileContent.replace("#define BSP_NAME", clonedBoardDefine + System.getProperty("line.separator") + "#define BSP_NAME");
									writeToFile(targetFile, fileContent);
								}
							}
						} catch (IOException e) {
								// The first failure stops the loop, so files already written stay
								// in place.
								throw new InvocationTargetException(e);
						}
					}
				} catch (IOException e) {
					throw new InvocationTargetException(e);
				}
			}

			if ((customBoardFile != null) && customBoardFile.exists()) {
				// Workbench and editor calls need the SWT UI thread, so the editor is opened later
				// through asyncExec rather than from this thread.
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						IWorkbench wb = PlatformUI.getWorkbench();
							IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
							IWorkbenchPage page = win.getActivePage();
							try {
								// Opens the new .yml with the BSP editor id; if the editor fails
								// to start, the error is ignored.
								IDE.openEditor(page, customBoardFile.toURI(), "com.elnerix.mqx.bspcloner.editor.mqxbsp", true);
							} catch (PartInitException e) {
								// TODO just pass exception
							}
							
							Runtime.getRuntime().gc();
					}
				});
			}
	}

	/**
	 * Returns null when reading or writing fails, and run then skips all copying. The marker change
	 * flags the clone as not cloneable.
	 */
	private File replicateBaseBoardFile(File baseBoardFile, String baseBoardName, String customBoardName) {
		String baseBoardContent = getFileContent(baseBoardFile);
		if (baseBoardContent == null) {
			return null;
		}
		// The marker swap happens before the name swap, so it works on the base file's original
		// text.
		baseBoardContent = baseBoardContent.replace("cloneable=true", CUSTOM_BOARD_MARKER);
		baseBoardContent = baseBoardContent.replaceAll(baseBoardName, customBoardName);
		if (baseBoardContent.indexOf("mqx1588/source/target/" + baseBoardName) != -1) {
			baseBoardContent = baseBoardContent.replaceAll("mqx1588/source/target/\\w*",
					"mqx1588/source/target/" + baseBoardName);
		}
		// The new file is named after the custom board and sits in the base file's folder; an
		// existing file of that name is overwritten.
		File customBoardFile = new File(baseBoardFile.getParentFile(), customBoardName + ".yml");
		try {
			writeToFile(customBoardFile, baseBoardContent);
			return customBoardFile;
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * Sizes the buffer from the file length and decodes it with the platform default charset;
	 * returns null on any IOException.
	 */
	private String getFileContent(File file) {
		int fileLength = (int) file.length();
		try (FileInputStream fileInputStream = new FileInputStream(file)) {
			byte[] buffer = new byte[fileLength];
			fileInputStream.read(buffer);
			return new String(buffer);
		} catch (IOException e) {
			return null;
		}
		
	}

	/**
	 * Creates missing parent folders and the file first; FileWriter then replaces any earlier
	 * content.
	 */
	private void writeToFile(File targetFile, String content) throws IOException {
		if (!targetFile.exists()) {
			targetFile.getParentFile().mkdirs();
			targetFile.createNewFile();
		}
		try (BufferedWriter out = new BufferedWriter(new FileWriter(targetFile))) {
			out.write(content);
		}
	}

}
