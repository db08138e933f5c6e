package com.elnerix.mqx.bspcloner.rcp;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of
 * the actions added to a workbench window. Each window will be populated with
 * new actions.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

    private IContributionItem reopenEditorsAction;
    private ActionFactory.IWorkbenchAction welcomePageAction;
    private ActionFactory.IWorkbenchAction exitAction;
    private ActionFactory.IWorkbenchAction aboutAction;
    private ActionFactory.IWorkbenchAction helpContentAction;
    private ActionFactory.IWorkbenchAction preferencesAction;

    public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
    }

    /**
     * Called per window before the menu and cool bar are filled, so every field is set by the time
     * fillMenuBar reads it. Registering lets the advisor dispose each action with the window and
     * activate its key binding.
     */
    protected void makeActions(final IWorkbenchWindow window) {
        exitAction = ActionFactory.QUIT.create(window);
        register(exitAction);

        welcomePageAction = ActionFactory.INTRO.create(window);
        register(welcomePageAction);

        helpContentAction = ActionFactory.HELP_CONTENTS.create(window);
        register(helpContentAction);

        aboutAction = ActionFactory.ABOUT.create(window);
        register(aboutAction);

        preferencesAction = ActionFactory.PREFERENCES.create(window);
        register(preferencesAction);

        // This is a contribution item, not an action, so it is not registered. It is placed after
        // the MRU marker in the File menu, in a submenu of its own.
        reopenEditorsAction = ContributionItemFactory.REOPEN_EDITORS.create(window);
    }

    protected void fillMenuBar(IMenuManager menuBar) {
        MenuManager fileMenu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);

        // This id is not a workbench constant, so contributions must name this exact string to
        // reach the Settings menu.
        MenuManager settingsMenu = new MenuManager("&Settings", "com.elnerix.mqx.bspcloner.rcp.settings");

        MenuManager helpMenu = new MenuManager("&Help", IWorkbenchActionConstants.M_HELP);
        menuBar.add(fileMenu);
        menuBar.add(settingsMenu);
        menuBar.add(helpMenu);
        // File
        fileMenu.add(new GroupMarker(IWorkbenchActionConstants.FILE_START));
        // Group markers are named slots where plug-ins can add items. MB_ADDITIONS sits before
        // Exit, so added items appear above it.
        fileMenu.add(new GroupMarker(IWorkbenchActionConstants.NEW_EXT));
        fileMenu.add(new GroupMarker(IWorkbenchActionConstants.MRU));
        // The recent files item adds "Clear History" at the end of its menu, so it gets a menu of
        // its own: placed among other items, the File menu's later items are lost when it updates.
        MenuManager recentMenu = new MenuManager("Open &Recent");
        recentMenu.add(reopenEditorsAction);
        fileMenu.add(recentMenu);
        fileMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        fileMenu.add(exitAction);
        fileMenu.add(new GroupMarker(IWorkbenchActionConstants.FILE_END));

        // Settings
        settingsMenu.add(preferencesAction);

        // Help
        helpMenu.add(welcomePageAction);
        helpMenu.add(new Separator());
        helpMenu.add(helpContentAction);
        helpMenu.add(new Separator());
        helpMenu.add(aboutAction);

    }

    protected void fillCoolBar(ICoolBarManager coolBar) {
        IToolBarManager toolbar = new ToolBarManager(SWT.FLAT | SWT.LEFT);
        // The tool bar starts empty and is identified by "main".
        coolBar.add(new ToolBarContributionItem(toolbar, "main"));

        // Locking stops the user from dragging or rearranging cool bar items.
        coolBar.setLockLayout(true);
    }

}
