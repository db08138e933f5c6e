/*
 * Values of a parameter's type attribute that ParametersFactory matches to pick the parameter
 * class.
 */
package com.elnerix.mqx.configuration.editor.model.parser;

/**
 * Constants
 * 
 */
public class InputTypesNames {
	public static final String BOOL = "bool";
	public static final String TEXT = "string";
	public static final String NUMBER = "number";
	public static final String LIST = "list";
}
