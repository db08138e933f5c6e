package com.elnerix.mqx.configuration.editor.model.configuration;

/**
 * Class for highlight colors of main header files.
 *
 */
public class MasterHeaderHighlightColor extends HighlightColor{

}
