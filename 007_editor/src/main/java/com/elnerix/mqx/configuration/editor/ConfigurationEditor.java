/*
 * Multi-page editor for a user config header. It shows one tree tab per model page followed by a
 * text tab holding the file, or only the text tab when the tabbed preference is off or the file is
 * invalid. The text document is the shared state. While a tree tab is active, a document listener
 * rebuilds the model on every text change. While the text tab is active, that listener is removed
 * and edits are parsed once on leaving the tab. currentPage against userConfigEditorIndex decides
 * which way text and model are synchronised.
 */
package com.elnerix.mqx.configuration.editor;

import com.elnerix.mqx.configuration.editor.model.ModelProvider;
import com.elnerix.mqx.configuration.editor.model.Page;
import com.elnerix.mqx.configuration.editor.model.Parameter;
import com.elnerix.mqx.configuration.editor.parts.PropertiesTreeEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageSelectionProvider;
import org.eclipse.ui.texteditor.IDocumentProviderExtension;

public class ConfigurationEditor extends MultiPageEditorPart {
    
    /**
     * Preference key read by isTabbedEditorEnabled and edited by the checkbox on
     * MqxPreferencePage; MqxPreferenceInitializer sets its default to true.
     */
    public static final String MGCT_ENABLED = "com.elnerix.mqx.configuration.editor.MGCT_ENABLED";
 
    private ModelProvider modelProvider;
    /**
     * Tree parts in tab order; createPages adds them before the text tab, so index i here is also
     * page index i, which pageChange relies on.
     */
    private ArrayList<PropertiesTreeEditor> parts;
    private HeaderEditor userConfigEditor;
    
    /**
     * Index of the last tab shown, updated at the end of pageChange; it starts at 0, as does
     * userConfigEditorIndex before createPages sets it.
     */
    private int currentPage;
    private int userConfigEditorIndex;
    
    private UserConfigReplacer userConfigReplacer;
    private IOperationHistoryListener operationHistoryListener;
    private HighlightColorsManager highlightColorsManager;
    
    /**
     * Attached only while a tree tab is active; on each change it re-parses the whole document
     * into the model and refreshes every tree.
     */
    private IDocumentListener documentListener = new IDocumentListener() {
        @Override
        public void documentAboutToBeChanged(DocumentEvent event) {
            // not used for model refreshment
        }
        @Override
        public void documentChanged(DocumentEvent event) {
            // Text-tab edits are not parsed one by one; pageChange reads them back once the user
            // leaves that tab.
            if (currentPage != userConfigEditorIndex) {
                updateModel();
                refreshAllParts();
            }
        }
    };
    
    /**
     * Parameters currently highlighted in the document and those whose highlight must be cleared;
     * setParametersToHighlight moves entries from the first list to the second.
     */
    private List<Parameter> parametersToHighlight;
    private List<Parameter> parametersToUnhighlight;
 
    /**
     * Creates a multi-page editor.
     */
    public ConfigurationEditor() {
        super();
        parts = new ArrayList<PropertiesTreeEditor>();
        userConfigReplacer = new UserConfigReplacer();
        parametersToHighlight = new LinkedList<Parameter>();
        parametersToUnhighlight = new LinkedList<Parameter>();
        highlightColorsManager = new HighlightColorsManager();
        // Black defaults for the three highlight color preferences are registered before any page
        // exists.
        highlightColorsManager.setUpDefaultHighlightColors();
    }
    
    /**
     * Created lazily from the input file on first use, so it needs init to have set the input;
     * later calls reuse the same provider.
     */
    private ModelProvider getModelProvider() {     
        if (modelProvider == null) {
            modelProvider = new ModelProvider(getUserConfigFile());
        }
        return modelProvider;
    }
    
    /**
     * Both supported input kinds resolve to a java.io.File through their URI; any other input
     * yields null.
     */
    private File getUserConfigFile() {
        if (getEditorInput() instanceof FileStoreEditorInput) {
            FileStoreEditorInput input = (FileStoreEditorInput) getEditorInput();
            return new File(input.getURI()); // for files outside the workspace
        } else if (getEditorInput() instanceof FileEditorInput) {
            FileEditorInput input = (FileEditorInput) getEditorInput();
            return new File(input.getURI()); // for projects in Eclipse workspace
        }
        return null;
    }
 
    /**
     * Creates page for every config group contained in the model.
     */
    @Override
    protected void createPages() {
        if (isTabbedEditorEnabled() && getModelProvider().isUserConfigFileValid()) {
            // Colors defined by the model overwrite the stored highlight color preferences.
            highlightColorsManager.setColorsInPreferencesStore(getModelProvider().getHighlightColors());
            // userconfig file is valid and tabbed style config is enabled -
            // lets construct tabs from the content of the model
            try {
                List<Page> pages = getModelProvider().getPages();
                // Each model page becomes one tree tab named after the page, in the order getPages
                // returns.
                for (Page page : pages) {
                    PropertiesTreeEditor part = new PropertiesTreeEditor(page, this);
                    int index = addPage(part, getEditorInput());
                    setPageText(index, page.getName());
                    parts.add(part);
                }
            } catch (Exception e) {
                // On any failure while building tabs, every page added so far is removed, so the
                // text tab becomes the only page, at index 0.
                while (getPageCount() > 0) {
                    removePage(0);
                }
                parts.clear(); // no tabs are kept if there was something wrong with the content
                logError(e.getMessage());
            }
            try {
                // The text tab is added last, so its index equals the number of tree tabs: for
                // example, 3 model pages put it at index 3.
                userConfigEditor = new HeaderEditor();
                int index = addPage(userConfigEditor, getEditorInput());
                userConfigEditorIndex = index;
                setPageText(index, userConfigEditor.getPartName());
                setPageTextBold(index);
            } catch (PartInitException e) {
                logError(e.getMessage());
            }
            // The undo listener captures the text editor's undo context, so it must follow the
            // text tab's creation; synchronisation then builds the model before the trees are
            // expanded.
            addUndoAndRedoSupport();
            updateUndoAndRedoActionBars();
            synchronizeInputAndRefreshModel();
            // expand all trees
            for (PropertiesTreeEditor part : parts) {
                part.expand();
            }
        } else {// userconfig file is invalid or tabbed style config is disabled - lets show only user config editor in the editor
            try {
                userConfigEditor = new HeaderEditor();
                int index = addPage(userConfigEditor, getEditorInput());
                userConfigEditorIndex = index;
                setPageText(index, userConfigEditor.getPartName());
            } catch (PartInitException e) {
                logError(e.getMessage());
            }
        }
        
        IEditorInput input = getEditorInput();
        if (input != null)
            setPartName(input.getName());
    }

    private void logError(String description) {
        Status status = new Status(IStatus.ERROR, Activator.PLUGIN_ID, description);
        Activator.getDefault().getLog().log(status);
    }
    
    private void setPageTextBold(int index) {
        // Only a CTabFolder container exposes tab items; the bold font comes from the JFace font
        // registry by the first font's name and is not created here.
        if (getContainer() instanceof CTabFolder) {
            CTabFolder tabFolder = (CTabFolder)getContainer();
            
            FontData[] data = tabFolder.getItem(index).getFont().getFontData();
            if (data.length > 0) {
                String name = data[0].getName();
                tabFolder.getItem(index).setFont(JFaceResources.getFontRegistry().getBold(name));
            }
        }
    }
    
    /**
     * Aligns the document with the file on disk if the provider supports it; the finally block
     * rebuilds the model and refreshes the trees even when synchronisation throws.
     */
    private void synchronizeInputAndRefreshModel() {
        IEditorInput input = getEditorInput();
        if (userConfigEditor.getDocumentProvider() instanceof IDocumentProviderExtension) {
            IDocumentProviderExtension extension = (IDocumentProviderExtension) userConfigEditor.getDocumentProvider();
            try {
                extension.synchronize(input);
            } catch (CoreException e) {
                logError(e.getMessage());
            } finally {
                updateModel();
                refreshAllParts();
            }
        }
    }
    
    /**
     * Recreates the model from userconfig document and adjusts trees to the new data.
     */
    private void updateModel() {
        if (isTabbedEditorEnabled() && getModelProvider().isUserConfigFileValid()) {
            // The whole document text is parsed, not only the changed region.
            String content = userConfigEditor.getDocumentProvider().getDocument(userConfigEditor.getEditorInput()).get();
            getModelProvider().updateModelWithUserConfigContent(content);
        }
    }
    
    /**
     * Updates userconfig document with the current data from the model.
     */
    private void updateDocument() {
        if (isTabbedEditorEnabled() && getModelProvider().isUserConfigFileValid()) {
            // The listener is detached so the generated text written into the document does not
            // fire documentChanged and get parsed back; it is re-attached afterwards whichever tab
            // is active.
            disableModelRefreshment();
            IDocument userConfigDocument = userConfigEditor.getDocumentProvider().getDocument(userConfigEditor.getEditorInput());
            String generatedContent = getModelProvider().getUserConfigContent();
            userConfigReplacer.updateUserConfig(userConfigDocument, generatedContent);
            enableModelRefreshment();
        }
    }
    
    /**
     * Saves the multi-page editor's document.
     */
    @Override
    public void doSave(IProgressMonitor monitor) {
        // Detached for the whole save so the document writes below do not rebuild the model
        // mid-save; each exit re-attaches it only when a tree tab is current.
        disableModelRefreshment();
        
        if (getEditorInput() instanceof FileEditorInput) {
            // Workspace files go through the text editor's state validation, reset first so it
            // runs again for this save; a false result cancels the save.
            userConfigEditor.enableStateValidation();
            if (!userConfigEditor.validateEditorInputState()) {
                enableModelRefreshmentIfApplicable();
                return;
            }
            
        } else { // files outside the workspace: ask to make a read-only file writable
            File file = getUserConfigFile();
            
            if (isFileReadOnly(file)) {
                // Holder for the dialog answer, since the Runnable can only capture effectively
                // final locals; syncExec blocks until the dialog closes, so the value is set
                // before it is read.
                final AtomicBoolean makeWritable = new AtomicBoolean(false);
                
                Shell shell = userConfigEditor.getSite().getShell();
                Display display = shell.getDisplay();
                display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        String message = "File '" + file.getAbsolutePath() + "' is read-only. Do you wish to make it writable?";
                        boolean result = MessageDialog.openQuestion(userConfigEditor.getSite().getShell(), "Read-only File Encountered", message);
                        makeWritable.set(result);
                    }
                });
                
                if (!makeWritable.get()) {
                    enableModelRefreshmentIfApplicable();
                    return;
                }
                
                // Reached only after the user agrees; a refusal returns above without saving.
                setFileWritable(file);
            }
        }
        
        // all highlightings are reset before saving
        try {
            // An empty list moves every current highlight to the unhighlight list.
            setParametersToHighlight(new LinkedList<Parameter>());
            
            // The active tab is the source of truth: text edits are parsed into the model,
            // otherwise the model is written into the document before the file is saved.
            if (getActivePage() == userConfigEditorIndex) {
                updateModel();
            } else {
                updateDocument();
            }
        
        } catch(Exception e) {
            // A failure here is only logged; the text editor still saves whatever the document
            // holds.
            logError(e.getMessage());
        }
        
        // The text editor writes the file; each tree part is then saved and redrawn.
        userConfigEditor.doSave(monitor);
        for (PropertiesTreeEditor part : parts) {
            part.doSave(monitor);
            part.refresh();
        }
        
        enableModelRefreshmentIfApplicable();
    }
 
    @Override
    public void doSaveAs() {
        // no save as possible for a multipage editor
    }
 
    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }
    
    /**
     * Changes selected page in the editor window.
     */
    @Override
    protected void pageChange(int newPageIndex) {
        // The steps below compare against currentPage, which still holds the previous tab until
        // the last line.
        super.pageChange(newPageIndex);
        
        // Pending tree edits are written into the text before the user sees it.
        if (newPageIndex == userConfigEditorIndex && isAnyPageDirty()) {
            updateDocument();
        }
        
        if (newPageIndex == userConfigEditorIndex) {
            disableModelRefreshment();
        } else {
            enableModelRefreshment();
        }
        
        // Coming from the text tab, the model is rebuilt from its edits and every tree is
        // refreshed.
        if (currentPage == userConfigEditorIndex) {
            updateModel();
            refreshAllParts();
        }
        
        if (newPageIndex != userConfigEditorIndex) {
            // Tree tabs precede the text tab, so this tab's index is also its position in parts;
            // that part re-applies pending highlight changes.
            parts.get(newPageIndex).refreshHighlightedAndUnhighlighted();
        }

        currentPage = newPageIndex;
    }
    
    private void refreshAllParts() {
        for (PropertiesTreeEditor part : parts) {
            part.refresh();
        }
    }
    
    private boolean isAnyPageDirty() {
        // Returns true at the first dirty tree part and false when there are no parts.
        for (PropertiesTreeEditor part : parts) {
            if (part.isDirty()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Updates specified page if it is present in this editor and returns locations that should be highlighted in the userconfig document.
     */
    public List<Parameter> updatePage(Page page) {
        // Document and generated content are read before the listener is detached; the page update
        // runs against the text the replacer returns after writing.
        IDocument userConfigDocument = userConfigEditor.getDocumentProvider().getDocument(userConfigEditor.getEditorInput());
        String generatedContent = getModelProvider().getUserConfigContent();
        
        disableModelRefreshment();
        
        // restores generated content in user config
        String newContent = userConfigReplacer.updateUserConfig(userConfigDocument, generatedContent);
        
        enableModelRefreshment();
        
        // model update
        return modelProvider.updatePage(page, newContent);
    }
    
    /**
     * Returns parameters to be highlighted in user config document.
     * @return list of parameters to be highlighted
     */
    public List<Parameter> getParametersToHighlight() {
        // Returns the live list, not a copy; setParametersToHighlight changes it in place.
        return this.parametersToHighlight;
    }
    
    /**
     * Sets what locations to highlight in user config document.
     * Current locations will go to unhighlight list.
     * @param parametersToHighlight
     */
    public void setParametersToHighlight(List<Parameter> parametersToHighlight) {
        // Example: with highlight [a, b] and argument [c], unhighlight gains a and b and highlight
        // becomes [c]. The argument is copied after the clear, so it must be a different list from
        // the live one.
        this.parametersToUnhighlight.addAll(this.parametersToHighlight);
        this.parametersToHighlight.clear();
        this.parametersToHighlight.addAll(parametersToHighlight);
    }
        
    /**
     * Returns parameters that no longer need to be highlighted and should be cleaned.
     * @return list of parameters to be unhighlighted
     */
    public List<Parameter> getParametersToUnhighlight() {
        // Returns the live list, not a copy.
        return this.parametersToUnhighlight;
    }
    
    /**
     * Sets what locations to unhighlight in user config document.
     * @param parametersToUnhighlight
     */
    public void setParametersToUnhighlight(List<Parameter> parametersToUnhighlight) {
        // The argument is copied after the clear, so it must be a different list from the live
        // one.
        this.parametersToUnhighlight.clear();
        this.parametersToUnhighlight.addAll(parametersToUnhighlight);
    }

    private void addUndoAndRedoSupport() {
        IOperationHistory operationHistory = OperationHistoryFactory.getOperationHistory();
        // Registered on the global operation history until dispose and filtered by the header
        // editor's undo context, which is captured once, here. Undo and redo of the text while a
        // tree tab is active rebuild the model.
        operationHistoryListener = new IOperationHistoryListener() {
            private IUndoContext undoContext = userConfigEditor.getUndoContext();
            
            @Override
            public void historyNotification(OperationHistoryEvent event) {
                int type = event.getEventType();
                // Only undo and redo of operations in the text editor's context trigger a rebuild,
                // and only while a tree tab is current.
                if (event.getOperation().hasContext(undoContext) && (type == OperationHistoryEvent.UNDONE || type == OperationHistoryEvent.REDONE ) && currentPage != userConfigEditorIndex) {
                    updateModel();
                    refreshAllParts();
                }
            }
        };
        operationHistory.addOperationHistoryListener(operationHistoryListener);
    }

    @Override
    public void dispose() {
        // The listener sits on the process-wide history, so it must be removed here or it would
        // keep this editor reachable after close.
        if (operationHistoryListener != null) {
            OperationHistoryFactory.getOperationHistory().removeOperationHistoryListener(operationHistoryListener);
        }
        super.dispose();
    }

    @Override 
    public void setFocus() {
        super.setFocus();
        // Global Undo and Redo are pointed at the text editor's actions on each focus, so they act
        // on the text even from a tree tab.
        updateUndoAndRedoActionBars();
    }

    private void updateUndoAndRedoActionBars() {
        IActionBars actionBars = getEditorSite().getActionBars();

        IAction undoAction = userConfigEditor.getAction(ActionFactory.UNDO.getId());
        actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), undoAction);

        IAction redoAction = userConfigEditor.getAction(ActionFactory.REDO.getId());
        actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), redoAction);

        actionBars.updateActionBars();
    }
    
    private boolean isTabbedEditorEnabled() {
        // Read on every call, so toggling the preference affects later model refreshes and saves.
        return Activator.getDefault().getPreferenceStore().getBoolean(MGCT_ENABLED);
    }
    
    private boolean isFileReadOnly(File file) {
        return !file.canWrite();
    }
    
    private void setFileWritable(File file) {
        file.setWritable(true);
    }
    
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        setSite(site);
        
        // wrap workspace file inputs in UserConfigEditorInput
        if (input instanceof FileEditorInput && !(input instanceof UserConfigEditorInput)) {
            setInput(new UserConfigEditorInput((FileEditorInput)input));
        } else {
            setInput(input);
        }
        
        // Routes selection from whichever inner page is active to the site.
        site.setSelectionProvider(new MultiPageSelectionProvider(this));
    }
    
    private void enableModelRefreshment() {
        userConfigEditor.getDocumentProvider().getDocument(userConfigEditor.getEditorInput()).addDocumentListener(documentListener);
    }
    
    private void disableModelRefreshment() {
        userConfigEditor.getDocumentProvider().getDocument(userConfigEditor.getEditorInput()).removeDocumentListener(documentListener);
    }
    
    /**
     * Enables model refreshment only if userconfig editor is not active.
     */
    private void enableModelRefreshmentIfApplicable() {
        // Keeps the listener off while the text tab is active, matching pageChange.
        if (currentPage != userConfigEditorIndex) {
            enableModelRefreshment();
        }
    }
    
    /**
     * Resets state validation of userconfig document and validates editor input state.
     */
    public boolean validateEditorInputState() {
        // Validation is reset so the check runs again rather than reusing an earlier result.
        userConfigEditor.enableStateValidation();
        return userConfigEditor.validateEditorInputState();
    }

}
