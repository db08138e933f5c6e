/*
 * Models a parameter whose stored text is an integer read by Integer.decode and shown to the user
 * as a false/true choice. Validation, presentation and the string form all decode the same stored
 * value, and the editor hands a choice back as an Integer, which is written out in decimal.
 */
package com.elnerix.mqx.configuration.editor.model;

public class BooleanParameter extends Parameter {

    private final static String[] statusDescription = {
        "false",
        "true"
    };
    public static final String errorStatus = "error";

    public BooleanParameter(String name, String value, String comment, String definitionFile, int lineNumber) {
        super(name, value, comment, definitionFile, lineNumber);
    }

    @Override
    public boolean isValid() {
        // Null and whitespace-only values fail first, so the decode below never sees them.
        if (getValue() == null || getValue().trim().length() == 0) {
            setErrorMessage(ErrorMessages.EMPTY_VALUE_ERROR);
            return false;
        }
        try {
            // Integer.decode accepts decimal, 0x or # hex and leading-zero octal, so "0x1" counts
            // as valid.
            Integer.decode(getValue());
        } catch (Exception e) {
            setErrorMessage(ErrorMessages.ILLEGAL_CHARACTERS_ERROR);
            return false;
        }
        setErrorMessage(null);
        return true;
    }

    @Override
    public Object getPresentationValue() throws NumberFormatException {
        Object value = null;
        try {
            // Text that cannot be decoded is returned as it is rather than thrown, so the caller
            // gets either an Integer or the raw String.
            value = Integer.decode(getValue());
        } catch (NumberFormatException nfe) {
            value = getValue();
        }
        return value;
    }

    @Override
    protected String processUserConfigValue(Object value) throws ClassCastException {
        String returnedValue = null;
        if (value instanceof Integer) {
            // Stored in decimal form, so 1 becomes "1" and 5 becomes "5".
            returnedValue = Integer.toString((Integer) value);
        } else {
            throw new ClassCastException();
        }
        return returnedValue;
    }

    @Override
    public String[] getPossibleValues() {
        return statusDescription;
    }

    @Override
    public String getPresentationStringValue() throws NumberFormatException {
        int decodedValue = Integer.decode(getValue());
        // Only 0 maps to "false"; any other number, such as 5 or -1, shows as "true".
        if (decodedValue == 0) {
            return statusDescription[0];
        }
        return statusDescription[1];
    }

}
