/*
 * Workspace file input that wraps another FileEditorInput and forwards each overridden query to
 * it. It behaves like the wrapped input while being a distinct type, which
 * ConfigurationEditor.init checks to avoid wrapping twice. Equality is by file URI against any
 * FileEditorInput, so a plain input for the same file compares equal to this wrapper.
 */
package com.elnerix.mqx.configuration.editor;

import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.part.FileEditorInput;

public class UserConfigEditorInput extends FileEditorInput {

    private FileEditorInput fileEditorInput;

    public UserConfigEditorInput(FileEditorInput fileEditorInput) {
        // The superclass is built on the same file, so inherited behaviour not overridden here
        // sees that file too.
        super(fileEditorInput.getFile());
        this.fileEditorInput = fileEditorInput;
    }

    @Override
    public int hashCode() {
        return fileEditorInput.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        // Null and non-file inputs are never equal to this wrapper.
        if (!(obj instanceof FileEditorInput)) {
            return false;
        }
        
        FileEditorInput other = (FileEditorInput) obj;
        // Only URIs are compared, so the other object need not be a wrapper.
        return this.fileEditorInput.getURI().equals(other.getURI());
    }

    @Override
    public boolean exists() {
        return fileEditorInput.exists();
    }

    @Override
    public String getFactoryId() {
        return fileEditorInput.getFactoryId();
    }

    @Override
    public IFile getFile() {
        return fileEditorInput.getFile();
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return fileEditorInput.getImageDescriptor();
    }

    @Override
    public String getName() {
        return fileEditorInput.getName();
    }

    @Override
    public IPersistableElement getPersistable() {
        return fileEditorInput.getPersistable();
    }

    @Override
    public IStorage getStorage() {
        return fileEditorInput.getStorage();
    }

    @Override
    public String getToolTipText() {
        return fileEditorInput.getToolTipText();
    }

    @Override
    public void saveState(IMemento memento) {
        fileEditorInput.saveState(memento);
    }

    @Override
    public URI getURI() {
        return fileEditorInput.getURI();
    }

    @Override
    public IPath getPath() {
        return fileEditorInput.getPath();
    }

    @Override
    public String toString() {
        return fileEditorInput.toString();
    }

    @Override
    public Object getAdapter(Class adapter) {
        return fileEditorInput.getAdapter(adapter);
    }
}
