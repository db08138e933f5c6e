/*
 * Starts project generation from the active BSP editor and does nothing unless that editor is a
 * BSPEditor. If the editor has unsaved changes, it asks the user, then either saves or stops.
 * After checking that at least one compiler and one module are selected, it copies the editor's
 * settings into a GenerateProjectsJob and schedules that job in the background. execute returns
 * null on every path.
 */
package com.elnerix.mqx.bspcloner.editor.commands;

import com.elnerix.mqx.bspcloner.editor.BSPEditor;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class GenerateProjectsHandler extends AbstractHandler {
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart part = HandlerUtil.getActiveEditor(event);
		
		// find active editor
		if (!(part instanceof BSPEditor)) return null;
		BSPEditor editor = (BSPEditor)part;
		final Shell shell = editor.getSite().getShell();
				
		// check if changes were made to editor
		if (editor.isDirty()) {
			// The dialog result leaves the anonymous Runnable through this holder, because
			// captured locals must be effectively final. syncExec blocks until the dialog closes,
			// so the value is set before it is read below.
			final AtomicBoolean shallWrite = new AtomicBoolean(false);
			shell.getDisplay().syncExec(new Runnable() {
				public void run() {
					boolean result = MessageDialog.openQuestion(shell, "The BSP contiguration is unsaved",
			            "Do you want to save the changes in the document \""+ editor.getPartName() + "\"?");
					shallWrite.set(result);
				}
			});
			// save MQX config or not
			if (!shallWrite.get()) {
				return null;
			}
			// Saving runs only when the user answers yes; a no answer returned above, so
			// generation never runs on an unsaved document.
			editor.doSave(new NullProgressMonitor());
		}
		
		// Validation runs after the save, so it reads the selections as just written.
		if (!inputIsValid(editor)) return null;
		
		final GenerateProjectsJob job = new GenerateProjectsJob(
				editor.getMQXPath(),
				editor.getPartName(),
				editor.getMQXID(),
				editor.getMQXVersion(),
				editor.getGeneratorVersion(),
				editor.getBoardName(),
				editor.generateMakefiles(),
				editor.getSelectedCompilers(),
				editor.getSelectedModules()
		);
		// The platform won't run this job alongside jobs whose rules conflict with this one.
		// setUser marks the job as started by the user, so the platform may show its progress.
		job.setRule(MutexRule.getInstance());
		job.setUser(true);
		job.schedule();
		
		return null;
	}
	
	private boolean inputIsValid(BSPEditor editor) {
		if (editor.getSelectedCompilers().size() == 0 || editor.getSelectedModules().size() == 0) {
			MessageDialog.openWarning(editor.getSite().getShell(), "Warning", "You have to select at least one IDE and at least one library or example.");
			return false;
		} else {
			return true;
		}
	}
}
