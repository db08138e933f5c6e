/*
 * Sets up the starting Eclipse perspective layout by docking the console view under the editor
 * area.
 */
package com.elnerix.mqx.bspcloner.perspective;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.console.IConsoleConstants;

public class PerspectiveFactory implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {	
		String editorArea = layout.getEditorArea();
		// The 0.7 ratio gives the editor area the top 70 percent and the console the bottom 30
		// percent.
		layout.addView(IConsoleConstants.ID_CONSOLE_VIEW, IPageLayout.BOTTOM, 0.7f, editorArea);
	}
}
