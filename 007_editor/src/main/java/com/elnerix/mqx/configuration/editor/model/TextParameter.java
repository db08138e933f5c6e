/*
 * Holds a text-valued configuration parameter that may be stored wrapped in double quotes, with
 * the isQuoted flag steering validation, display and storage. Values shown to the user have the
 * surrounding quotes stripped, and values entered by the user get them added back before storage.
 * isValid checks emptiness, then raw length, then quoting, and records the first failing message
 * through setErrorMessage.
 */
package com.elnerix.mqx.configuration.editor.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextParameter extends Parameter{

	private int maxSize = Integer.MAX_VALUE;
	private boolean emptyAllowed = true;
	private boolean isQuoted = true;
	
	public TextParameter(String name, String value, String comment, String definitionFile, int line) {
		super(name, value, comment, definitionFile, line);		
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public int getMaxSize() {
		return maxSize;
	}	
	
	public boolean isEmptyAllowed() {
		return emptyAllowed;
	}

	public void setEmptyAllowed(boolean emptyAllowed) {
		this.emptyAllowed = emptyAllowed;
	}	

	public void setQuoted(boolean isQuoted) {
		this.isQuoted = isQuoted;
	}

	public boolean isQuoted() {
		return isQuoted;
	}

	/**
	 * Strips leading whitespace plus one quote and one quote plus trailing whitespace, but only
	 * when the whole value has the quoted form. Inner quotes stay, so "a"b" becomes a"b. A single
	 * quote or an unquoted value is returned unchanged. DOTALL lets multi-line values match.
	 */
	private String getValueWithoutQuotes () {
		
		if (isQuoted) {
			Pattern pattern = Pattern.compile("^\\s*\".*\"\\s*$", Pattern.DOTALL);
	    	Matcher matcher = pattern.matcher(getValue());
	    	if (matcher.find()) {		
	    		pattern = Pattern.compile("(^\\s*\"|\"\\s*$)");
	    		matcher = pattern.matcher(getValue());	        	
	        	return matcher.replaceAll("");	        		        	
	    	} else {
	    		return getValue();
	    	}
		} else {
			return getValue();
		}		
	}
	
	@Override
	public boolean isValid() {
		
		// Whitespace-only text counts as empty, so quoted blanks also fail when empty values are
		// not allowed.
		if (!emptyAllowed && ( getValue() == null || getValueWithoutQuotes().trim().length() == 0 ) ) {
			setErrorMessage(ErrorMessages.EMPTY_VALUE_ERROR);
			return false;
		}			
    	
    	// Length is measured on the raw value, so the two quote characters count toward maxSize.
    	if (getValue().length() > getMaxSize()) {
    		setErrorMessage(ErrorMessages.STRING_LONGER_THAN_ALLOWED_ERROR);
    		return false;
    	}	    	    	    	    	    	    	
    	
    	if (isQuoted) {
	    	Pattern pattern = Pattern.compile("^\\s*\".*\"\\s*$", Pattern.DOTALL);
	    	Matcher matcher = pattern.matcher(getValue());
	    	if (!matcher.find()) {
	    		setErrorMessage(ErrorMessages.UNQUOTED_VALUE_ERROR);
	    		return false;
	    	}
    	}
    	
    	// Clears any message left by an earlier failed check.
    	setErrorMessage(null);
    	return true;    	
	}

	@Override
	public String[] getPossibleValues() {
		return null;
	}

	@Override
	public String getPresentationStringValue() {
        return getValueWithoutQuotes();
	}

	@Override
	public Object getPresentationValue() {		
        return getValueWithoutQuotes();
	}

	@Override
	protected String processUserConfigValue(Object value) throws ClassCastException {
        if (value instanceof String) {

            if (isQuoted) {
                // For example, abc is stored as "abc", and getValueWithoutQuotes reverses this for
                // display.
                return "\"" + value + "\"";
            } else {
                return (String) value;
            }

        } else {
        	throw new ClassCastException();
        }				
	}
	
}
