package com.elnerix.mqx.configuration.editor;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that is contributed 
 * to the Preferences dialog. By subclassing 
 * <samp>FieldEditorPreferencePage</samp>, we can use the field support 
 * built into JFace that allows us to create a page that is small 
 * and knows how to save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They 
 * are stored in the preference store that belongs to 
 * the main plug-in class. That way, preferences can 
 * be accessed directly via the preference store. 
 */

public class MqxPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    public MqxPreferencePage() {
        super();
    }

    /**
     * Create the page with specified style.
     * 
     * @param style The style of the page
     * @see org.eclipse.jface.preference.FieldEditorPreferencePage#FieldEditorPreferencePage(int)
     */ 
    public MqxPreferencePage(int style) {
        super(style);
    }

    /**
     * Create the page with specified title and style.
     * 
     * @param title The title of the page
     * @param style The style of the page
     * @see org.eclipse.jface.preference.FieldEditorPreferencePage#FieldEditorPreferencePage(String, int)
     */ 
    public MqxPreferencePage(String title, int style) {
        super(title, style);
    }

    /**
     * Create the page with specified title, image and style.
     * 
     * @param title The title of the page.
     * @param image The image for the page.
     * @param style The style of the page.
     * @see org.eclipse.jface.preference.FieldEditorPreferencePage#FieldEditorPreferencePage(String, ImageDescriptor, int)
     */ 
    public MqxPreferencePage(String title, ImageDescriptor image, int style) {
        super(title, image, style);
    }

    @Override
    public void init(IWorkbench workbench) {
        // Set the preference store for the preference page.
        // Use the one from the Activator (main plugin class).
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
    }

    @Override
    protected void createFieldEditors() {
        // add a simple checkbox
        addField(new BooleanFieldEditor(ConfigurationEditor.MGCT_ENABLED, "Enable tabbed style user config editor", getFieldEditorParent()));
    }
}
