/*
 * Stores highlight colors as RGB preferences under the keys in HighlightColorsPreferenceConstants.
 * Black defaults are registered first; colors defined in the model then overwrite the values by
 * subtype, and invalid colors fall back to black.
 */
package com.elnerix.mqx.configuration.editor;

import com.elnerix.mqx.configuration.editor.model.configuration.HighlightColor;
import com.elnerix.mqx.configuration.editor.model.configuration.IncludeHighlightColor;
import com.elnerix.mqx.configuration.editor.model.configuration.MasterHeaderHighlightColor;
import com.elnerix.mqx.configuration.editor.model.configuration.UserConfigHighlightColor;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

public class HighlightColorsManager {
    
    private IPreferenceStore store;
    private RGB defaultRGB;
    
    public HighlightColorsManager() {
        store = Activator.getDefault().getPreferenceStore();
        // Black serves both as the registered default and as the fallback for invalid colors.
        defaultRGB = new RGB(0, 0, 0);
    }
    
    public void setUpDefaultHighlightColors() {
        PreferenceConverter.setDefault(store, HighlightColorsPreferenceConstants.USER_CONFIG_HIGHLIGHT_RGB, defaultRGB);
        PreferenceConverter.setDefault(store, HighlightColorsPreferenceConstants.INCLUDE_HIGHLIGHT_RGB, defaultRGB);
        PreferenceConverter.setDefault(store, HighlightColorsPreferenceConstants.MASTER_HEADER_HIGHLIGHT_RGB, defaultRGB);
    }
    
    public void setColorsInPreferencesStore(List<HighlightColor> colors) {
        // Each color goes to the key of its subtype; a later entry of the same subtype overwrites
        // an earlier one, and other subtypes are skipped.
        for (HighlightColor color : colors) {
            if (color instanceof UserConfigHighlightColor) {
                PreferenceConverter.setValue(store, HighlightColorsPreferenceConstants.USER_CONFIG_HIGHLIGHT_RGB, getRGB(color));
            } else if (color instanceof IncludeHighlightColor) {
                PreferenceConverter.setValue(store, HighlightColorsPreferenceConstants.INCLUDE_HIGHLIGHT_RGB, getRGB(color));
            } else if (color instanceof MasterHeaderHighlightColor) {
                PreferenceConverter.setValue(store, HighlightColorsPreferenceConstants.MASTER_HEADER_HIGHLIGHT_RGB, getRGB(color));
            }
        }
    }
    
    private RGB getRGB(HighlightColor color) {
        // An invalid color is stored as (0, 0, 0), whatever its components hold.
        if (!color.isValid()) {
            return defaultRGB;
        } else {
            return new RGB(color.getR(), color.getG(), color.getB());
        }
    }

}
