/*
 * Styles parameter rows in the tree: a parameter whose current value is not its default is drawn
 * bold, and its text color shows where its value comes from, include files or the user config
 * header, with a third color for everything else. The three colors are built once from the plugin
 * preference store in the constructor, so later preference changes reach only a newly created
 * provider.
 */
package com.elnerix.mqx.configuration.editor.parts.utils;

import com.elnerix.mqx.configuration.editor.Activator;
import com.elnerix.mqx.configuration.editor.HighlightColorsPreferenceConstants;
import com.elnerix.mqx.configuration.editor.model.Parameter;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Class used by viewers columns to change font and font color for specified elements.
 */
public class PropertiesTreeColumnLabelProvider extends ColumnLabelProvider {
	
	/**
	 * Color of parameters storing value in user config header
	 */
	private Color userConfigColor;
	
	/**
	 * Color of parameters storing value in include files
	 */
	private Color includeColor;
	
	/**
	 * Color of all other elements
	 */
	private Color masterHeaderColor;

	public PropertiesTreeColumnLabelProvider() {
		prepareColors();
	}
	
	@Override
	public Font getFont(Object element) {
		if (element instanceof Parameter) {
			Parameter parameter = (Parameter)element;
			if (!parameter.isCurrentValueDefault()) {
				// The JFace font registry caches the bold variant, so returning it on every call
				// creates no new font.
				return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
			} 
		} 
		return super.getFont(element);
	}

	@Override
	public Color getForeground(Object element) {
		if (element instanceof Parameter) {
			Parameter parameter =(Parameter)element;
			if (parameter.getOrigin() == Parameter.ValueOrigin.include) {
				return includeColor;		
			} else if (parameter.getOrigin() == Parameter.ValueOrigin.userConfig) {
				return userConfigColor;
			}
		} 
		// Parameters with any other origin, and non-parameter elements such as categories and
		// comments, use the master header color.
		return masterHeaderColor;
	}

	@Override
	public Color getBackground(Object element) {
		return super.getBackground(element);
	}
	
	public void dispose() {
		// The three colors are created by this provider and released here; the bold font belongs
		// to the JFace registry and is not disposed.
		userConfigColor.dispose();
		includeColor.dispose();
		masterHeaderColor.dispose();
	}
	
	/*
	 * Prepares colors to be used as text color for different parameter values origin. 
	 */
	private void prepareColors() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		RGB userConfigRGB = PreferenceConverter.getColor(store, HighlightColorsPreferenceConstants.USER_CONFIG_HIGHLIGHT_RGB);
		RGB includeRGB = PreferenceConverter.getColor(store, HighlightColorsPreferenceConstants.INCLUDE_HIGHLIGHT_RGB);
		RGB masterHeaderRGB = PreferenceConverter.getColor(store, HighlightColorsPreferenceConstants.MASTER_HEADER_HIGHLIGHT_RGB);
		
		userConfigColor = new Color(Display.getCurrent(), userConfigRGB);
		includeColor = new Color(Display.getCurrent(), includeRGB);
		masterHeaderColor = new Color(Display.getCurrent(), masterHeaderRGB);
	}
}
