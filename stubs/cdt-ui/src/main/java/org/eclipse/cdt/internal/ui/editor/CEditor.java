package org.eclipse.cdt.internal.ui.editor;

import org.eclipse.ui.editors.text.TextEditor;

/**
 * Stand-in for CDT UI's C/C++ editor, which no package registry serves: a plain text editor for
 * C sources and headers, with the members the configuration editor's HeaderEditor uses (source
 * viewer, document provider, actions, state validation), all inherited from TextEditor.
 */
public class CEditor extends TextEditor {

    public CEditor() {
        super();
    }
}
