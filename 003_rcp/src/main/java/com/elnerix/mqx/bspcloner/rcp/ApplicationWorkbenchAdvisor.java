/*
 * Gives the workbench its window advisor and starting perspective id, and keeps a static flag that
 * turns false once shutdown begins so that other code can tell shutdown from normal use.
 */
package com.elnerix.mqx.bspcloner.rcp;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * This workbench advisor creates the window advisor, and specifies
 * the perspective id for the initial window.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	
    private static final String PERSPECTIVE_ID = "com.elnerix.mqx.bspcloner.perspective.bspcloner";

    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        return new ApplicationWorkbenchWindowAdvisor(configurer);
    }
    
    public String getInitialWindowPerspectiveId() {
        return PERSPECTIVE_ID;
    }
    
    /**
     * Starts true, and only preShutdown sets it, to false, with nothing here setting it back.
     */
    private static boolean running = true;

    @Override
    public boolean preShutdown() {
        // Cleared before delegating, so part-close handlers running during shutdown already see
        // false.
        running = false;
        return super.preShutdown();
    }

    public static boolean isAppRunning() {
        return running;
    }

}
