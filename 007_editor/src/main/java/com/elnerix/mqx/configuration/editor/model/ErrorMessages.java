/*
 * Holds the fixed texts that parameter classes store as their error message when a value fails a
 * check; their isValid methods set the message back to null when a check passes.
 */
package com.elnerix.mqx.configuration.editor.model;

public class ErrorMessages {

	public static final String EMPTY_VALUE_ERROR = "Value cannot be empty";
	
	public static final String ILLEGAL_CHARACTERS_ERROR = "Value contains illegal characters";
	
	/**
	 * These two bound messages point at a badly written minimum or maximum, not at the user's
	 * value.
	 */
	public static final String MIN_VALUE_ILLEGAL_CHARACTERS_ERROR = "Minimum value contains illegal characters";
	
	public static final String MAX_VALUE_ILLEGAL_CHARACTERS_ERROR = "Maximum value contains illegal characters";		
	
	/**
	 * NumericParameter appends the breached bound in parentheses to this and the next message,
	 * e.g. " (10)".
	 */
	public static final String SMALLER_THAN_MINIMUM_ERROR = "Given value is smaller than defined minimum for this parameter";
	
	public static final String BIGGER_THAN_MAXIMUM_ERROR = "Given value is bigger than defined maximum for this parameter";
	
	public static final String UNQUOTED_VALUE_ERROR = "Given value must be quoted";
	
	public static final String STRING_LONGER_THAN_ALLOWED_ERROR = "Given string is longer than allowed length";
	
	public static final String EMPTY_ITEMS_LIST_ERROR = "Items list is empty";
	
	public static final String ILLEGAL_VALUE_ERROR = "Given value does not belong to the set of allowed values";

}
