/*
 * Preference keys under which HighlightColorsManager stores the RGB highlight colors for user
 * config, include and master header locations.
 */
package com.elnerix.mqx.configuration.editor;

public class HighlightColorsPreferenceConstants {
    
    public static final String USER_CONFIG_HIGHLIGHT_RGB = "com.elnerix.mqx.configuration.editor.userconfig.rgb";
    public static final String INCLUDE_HIGHLIGHT_RGB = "com.elnerix.mqx.configuration.editor.include.rgb";
    public static final String MASTER_HEADER_HIGHLIGHT_RGB = "com.elnerix.mqx.configuration.editor.masterheader.rgb";

}
