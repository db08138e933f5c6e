package com.elnerix.mqx.configuration.editor.model.configuration;

/**
 * Class for highlight colors of the user configuration header
 *
 */
public class UserConfigHighlightColor extends HighlightColor{

}
