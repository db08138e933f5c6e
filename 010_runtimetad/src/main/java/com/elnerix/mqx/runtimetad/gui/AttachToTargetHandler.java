/*
 * Handles the attach command. The connection dialog is pre-filled from the C project of the first
 * selected element. On OK, the shared RuntimeTADCom interface is closed, given the new connection
 * string and ELF path, and reopened. Failures are shown in error dialogs rather than thrown, and
 * execute always returns null.
 */
package com.elnerix.mqx.runtimetad.gui;

import com.elnerix.mqx.runtimetad.com.ProjectHelper;
import com.elnerix.mqx.runtimetad.com.RuntimeTADCom;
import com.elnerix.mqx.runtimetad.model.ConnectionData;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * MQX > Attach to target...: opens the connection dialog (its default ELF file is the output of
 * the C project selected in the workbench) and opens the chosen connection through RuntimeTADCom.
 */
public class AttachToTargetHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) {
		Shell shell = HandlerUtil.getActiveShell(event);
		ConnectionDialog dialog = new ConnectionDialog(shell);
		ICProject project = getSelectedProject(HandlerUtil.getCurrentSelection(event));
		if (project != null) {
			dialog.setDefaultElfFilePath(ProjectHelper.getCurrentOutputFilePath(project));
			dialog.setElfFileDefaultDir(ProjectHelper.getProjectRootDir(project));
		}
		if (dialog.open() == Window.OK) {
			RuntimeTADCom runtimeTAD = RuntimeTADCom.getRuntimeTADInterface();
			// The interface is fetched only after OK, so a library that cannot be initialized is
			// reported only when the user actually asks to connect.
			if (runtimeTAD == null) {
				MessageDialog.openError(shell, RuntimeTADCom.RUNTIME_TAD_NAME, "The RuntimeTAD library could not be initialized.");
				return null;
			}
			ConnectionData connection = dialog.getConnectionData();
			// Any open connection is closed first, so the new settings take effect on a fresh
			// open.
			runtimeTAD.close();
			runtimeTAD.setConnectionString(connection.getConnectionString());
			runtimeTAD.setElfFilePath(connection.getElfFilePath());
			// open() signals failure by returning false; the message text comes from the last
			// error code passed through getErrorDescription.
			if (!runtimeTAD.open()) {
				MessageDialog.openError(shell, RuntimeTADCom.RUNTIME_TAD_NAME, "The connection to the target could not be opened: "
						+ runtimeTAD.getErrorDescription(runtimeTAD.getLastError()));
			}
		}
		return null;
	}

	/**
	 * Adapts only the first selected element to a resource and wraps its project as a C project. A
	 * selection that is not structured, or an element that does not adapt, gives null, and the
	 * dialog keeps its own defaults.
	 */
	private static ICProject getSelectedProject(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IResource resource = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class);
			if (resource != null) {
				IProject project = resource.getProject();
				return CoreModel.getDefault().create(project);
			}
		}
		return null;
	}
}
