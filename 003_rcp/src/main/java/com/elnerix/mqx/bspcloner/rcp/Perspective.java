package com.elnerix.mqx.bspcloner.rcp;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The workbench may contain multiple perspectives. Each perspective is shown in
 * its own page. Each page has its own set of views. The workbench ensures that
 * all layout constraints are met, and remembers both the layout and visible 
 * views for each perspective.
 *
 * The perspective layout itself is left as an empty canvas (no folders) leaving
 * the view part to provide their own layout
 */
public class Perspective implements IPerspectiveFactory {

    /**
     * Adds no views or folders, so the page holds only the editor area the workbench supplies.
     */
    public void createInitialLayout(IPageLayout layout) {
    }
}
