/*
 * A CDT C editor serves as the text tab, with two additions: access to its viewer's undo context,
 * used to filter undo and redo events, and a way to force the file buffer's state validation to
 * run again.
 */
package com.elnerix.mqx.configuration.editor;

import org.eclipse.cdt.internal.ui.editor.CEditor;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.jface.text.ITextViewerExtension6;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.IUndoManagerExtension;
import org.eclipse.jface.text.source.ISourceViewer;

public class HeaderEditor extends CEditor {
    
    public IUndoContext getUndoContext() {
        IUndoContext undoContext = null;
        ISourceViewer sourceViewer = getSourceViewer();
        // Yields null unless the viewer supports ITextViewerExtension6 and its undo manager
        // supports IUndoManagerExtension.
        if (sourceViewer instanceof ITextViewerExtension6) {
            IUndoManager undoManager = ((ITextViewerExtension6)sourceViewer).getUndoManager();
            if (undoManager instanceof IUndoManagerExtension) {
                undoContext = ((IUndoManagerExtension)undoManager).getUndoContext();
            }
        }
        return undoContext;
    }
    
    public void enableStateValidation() {
        ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();
        // The file buffer backing the current document has its validation reset, then validation
        // is switched on for this editor.
        ITextFileBuffer buffer = bufferManager.getTextFileBuffer(getDocumentProvider().getDocument(getEditorInput()));
        buffer.resetStateValidation();
        enableStateValidation(true);
    }

}
