/*
 * Models an integer parameter checked against lower and upper bounds held as text, which default
 * to 0 and Integer.MAX_VALUE. isValid parses the value and both bounds through the same extraction
 * helper, compares them as longs and keeps the message of the first failing step. The text itself
 * is presented and stored unchanged.
 */
package com.elnerix.mqx.configuration.editor.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumericParameter extends Parameter {
	
    /**
     * Bounds stay as text, so a malformed bound is only reported when validation runs, not when it
     * is set.
     */
    private String minimumValue;
	private String maximumValue;
	
	public NumericParameter(String name, String value, String comment, String definitionFile, int lineNumber) {
	    super(name, value, comment, definitionFile, lineNumber);
	    minimumValue = String.valueOf(0);
	    maximumValue = String.valueOf(Integer.MAX_VALUE);
	}
	
	public void setMinimumValueFromString(String minimumValue) {
		this.minimumValue = minimumValue;
	}
	
	public void setMaximumValueFromString(String maximumValue) {
		this.maximumValue = maximumValue;
	}

	@Override
	public boolean isValid() {
	    // The value is expected to be non-null here; blank text is rejected before any parsing.
	    if(getValue().trim().length() == 0) {
	        setErrorMessage(ErrorMessages.EMPTY_VALUE_ERROR);
	        return false;
	    }
        long numericValue;
        try {
            numericValue = getNumericValue(getValue());
        } catch (NumberFormatException e) {
            setErrorMessage(ErrorMessages.ILLEGAL_CHARACTERS_ERROR);
            return false;
        }
        long minValue;
        try {
            minValue = getNumericValue(minimumValue);
        } catch (NumberFormatException e) {
            setErrorMessage(ErrorMessages.MIN_VALUE_ILLEGAL_CHARACTERS_ERROR);
            return false;
        }
        long maxValue;
        try {
            maxValue = getNumericValue(maximumValue);
        } catch (NumberFormatException e) {
            setErrorMessage(ErrorMessages.MAX_VALUE_ILLEGAL_CHARACTERS_ERROR);
            return false;
        }
        // Bounds are inclusive: with "1" to "10", 10 passes and 11 fails with " (10)" appended to
        // the message.
        if (numericValue < minValue) {
            setErrorMessage(ErrorMessages.SMALLER_THAN_MINIMUM_ERROR + " (" + minimumValue + ")");
            return false;
        } else if(numericValue > maxValue) {
            setErrorMessage(ErrorMessages.BIGGER_THAN_MAXIMUM_ERROR + " (" + maximumValue + ")");
            return false;
        } else {
        	setErrorMessage(null);
        }
        return true;
	}

    /**
     * Lowercased "0x1fu" gives the single match "0x1f", which decodes to 31. "(1 + 2)" gives two
     * matches, so the whole text goes to Long.decode and throws.
     */
    private long getNumericValue(String value) throws NumberFormatException {
        // Takes the single number (optionally followed by a C suffix or ')'), otherwise decodes the whole value.
        Pattern p = Pattern.compile("[-+0-9a-fA-FxX#]+(?=( |l|u|ul|\\)|$))");
        Matcher m = p.matcher(value.toLowerCase());
        if (m.find()) {
            String match = m.group();
            if(m.find()) {
                return Long.decode(value);
            } else {
                return Long.decode(match);
            }
        } else {
            return Long.decode(value);
        }
	}

	@Override
	public String[] getPossibleValues() {
		// Null tells callers the value is free-form, not chosen from a list.
		return null;
	}

	@Override
    public String getPresentationStringValue() {
		return getValue();
	}

	@Override
	public Object getPresentationValue() {
		return getValue();
	}

	@Override
	protected String processUserConfigValue(Object value) throws ClassCastException, NumberFormatException {
        String returnedValue = null;
        if (value instanceof String) {
            // Called only so that bad input throws NumberFormatException; "0x10" is stored as
            // "0x10", not "16".
            getNumericValue((String)value);
            returnedValue = (String)value;
        } else {
            throw new ClassCastException();
        }
        return returnedValue;
	}
}
