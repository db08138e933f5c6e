/*
 * Eclipse export wizard that clones an MQX source tree to a new folder. performFinish reads the
 * page's selections, parses the chosen board YAML with SnakeYAML into an ExportTree, and runs
 * ExportMqxTreeTask in the wizard's progress container. After a successful copy it registers the
 * destination as a new MQX installation, schedules a UI job that opens the copied board file, and
 * queues an information dialog. On failure or cancel it rechecks the page and keeps the wizard
 * open.
 */
package com.elnerix.mqx.bspcloner.treeexport.wizard.ui;

import com.elnerix.mqx.bspcloner.treeexport.wizard.ExportMqxTreeTask;
import com.elnerix.mqx.bspcloner.treeexport.wizard.ExportTree;
import com.elnerix.mqx.bspcloner.utils.BoardUtils;
import com.elnerix.mqx.installation.manager.MqxInstallationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.progress.UIJob;
import org.yaml.snakeyaml.Yaml;

public class MqxTreeExportWizard extends Wizard implements IExportWizard {

	private static final String INFO_HEADER = "Project files have to be (re)created";
	private static final String INFO_MESSAGE = "Project files in the new location have to be (re)created even if they have already been created in the source location.";
	
	private MqxTreeExportWizardPage page;
	/**
	 * One parser is created per wizard and reused by getExportTree.
	 */
	private Yaml parser;
		
	public MqxTreeExportWizard() {
		super();
		
		parser = new Yaml();
		
		// Lets getContainer().run show a progress bar and a cancel button.
		setNeedsProgressMonitor(true);
	}
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) { }

	@Override
	public boolean performFinish() {
		
		File mqxPath = page.getSelectedMqxPath();
		File destinationPath = page.getDestinationFolder();
		File yamlPath = page.getSelectedBoardFile();
		String installationName = page.getInstallationName();
		String mqxId = page.getSelectedMqxId();
		String version = page.getSelectedMqxVersion();
		String generatorVersion = page.getSelectedMqxGeneratorVersion();
		String sslVersion = page.getSelectedMqxSslVersion();
		String mqx1588Version = page.getSelectedMqxMqx1588Version();

		// Read file tree to be exported
		ExportTree exportTree = getExportTree(yamlPath, BoardUtils.getVersion(generatorVersion));
		if (exportTree != null) {
			ExportMqxTreeTask task = new ExportMqxTreeTask(
					mqxPath,
					destinationPath,
					yamlPath.getName(),
					exportTree.getFilesToBeCopied(),
					mqxId
					);
			try {
				// Runs the copy in a separate thread and allows cancelling. A failure (reported) or
				// cancel keeps the wizard open and rechecks the form.
				getContainer().run(true, true, task);
			} catch (InvocationTargetException e) {
				// Shows the message of the wrapped exception, such as the IOException from a
				// failed copy.
				MessageDialog.openError(getShell(), getWindowTitle(), e.getTargetException().getMessage());
				page.validateForm();
				return false;
			} catch (InterruptedException e) {
				page.validateForm();
				return false;
			}
			
			// Add exported MQX source tree to the list of known MQX sources:
			MqxInstallationManager.getInstance().addMqxInstance(installationName, mqxId, destinationPath.getAbsolutePath(), version, generatorVersion, sslVersion, mqx1588Version);
			
			// Open newly created board file in the board editor
			Job job = new UIJob("Opening board definition file") {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					File newlyCreatedYamlFile = getNewlyCreatedYamlFile(mqxPath, destinationPath, yamlPath);
					openYamlFile(newlyCreatedYamlFile);
					return Status.OK_STATUS;
				}};
			job.schedule();
			
			// Display dialog box with further instructions for user:
			getShell().getDisplay().asyncExec(new Runnable() {			
				@Override
				public void run() {
					MessageDialog.openInformation(getShell(), INFO_HEADER, INFO_MESSAGE);
				}
			});
		} else {
			page.validateForm();
			return false;
		}
		
		return true;
	}
	
	private void openYamlFile(File yamlFile) {
		IWorkbench wb = PlatformUI.getWorkbench();
		IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
		IWorkbenchPage wpage = win.getActivePage();
		try {
			// Opens the file by URI with the board editor's id; a PartInitException is ignored, so
			// the export still counts as done.
			IDE.openEditor(wpage, yamlFile.toURI(), "com.elnerix.mqx.bspcloner.editor.mqxbsp", true);
		} catch (PartInitException e) { }
	}
	
	/**
	 * Removes the first occurrence of the MQX root from the board file's absolute path, quoted so
	 * path characters are not read as regex. Example: root /a/mqx and board /a/mqx/config/b/b.yml
	 * leave /config/b/b.yml, resolved under the destination. Any exception gives null.
	 */
	private File getNewlyCreatedYamlFile(File mqxPath, File destinationPath, File currentYamlPath) {
		try {
			String remaining = currentYamlPath.getAbsolutePath().replaceFirst(Pattern.quote(mqxPath.getAbsolutePath()), "");
			return new File(destinationPath, remaining);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void addPages() {
		setWindowTitle("Export MQX RTOS Source Tree");
		// The page is created here, and performFinish reads it, so addPages must have run first.
		page = new MqxTreeExportWizardPage();
		addPage(page);
	}
	
	/**
	 * try-with-resources closes the stream; an IOException returns null, which performFinish
	 * treats as failure. The YAML root is cast to a map unchecked.
	 */
	private ExportTree getExportTree(File yamlPath, double generatorVersion) {
		try (FileInputStream in = new FileInputStream(yamlPath)) {
			@SuppressWarnings("unchecked")
			Map<String, Object> contentMap = (Map<String, Object>) parser.load(in);
			return new ExportTree(contentMap, generatorVersion);
		} catch (IOException e) {
			return null;
		}
	}
	
}
