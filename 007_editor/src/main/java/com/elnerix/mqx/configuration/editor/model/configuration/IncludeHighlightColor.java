package com.elnerix.mqx.configuration.editor.model.configuration;

/**
 * Class for highlight colors of headers included by #include directives in main header files.
 *
 */
public class IncludeHighlightColor extends HighlightColor {
	
}
