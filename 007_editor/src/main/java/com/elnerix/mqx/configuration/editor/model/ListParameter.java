package com.elnerix.mqx.configuration.editor.model;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents Parameter in the edited file that should be set from a list of possible values. 
 */
public class ListParameter extends Parameter {	
	
	/** List of names for list items.*/
	private List<String> itemsNames ;

	/** List of values for corresponding list items.*/
	private List<String> itemsValues ;

	/**
	 * Creates a new Parameter object.
	 *
	 * @param name Parameter name.
	 * @param value Parameter value.
	 * @param comment Description of the parameter.
	 * @param definitionFile Name of the header file with parameter definition.	
	 * @param lineNumber Line number on which parameter is defined in field master header file.	
	 */
    public ListParameter(String name, String value, String comment, String definitionFile, int lineNumber) {
    	super(name, value, comment, definitionFile, lineNumber);
        itemsNames = new LinkedList<String>();
        itemsValues = new LinkedList<String>();
    }
    
    /**
     * Adds item to the list.<br/>
     * List item consists of its name and value, both of them are Strings.<br/>
     * Items with null name or value are ignored.
     *
     * @param name Name of the item.
     * @param value String representing value for the item.
     */
    public void addListItem(String name, String value) {
        // Names and values are added together or not at all. This keeps both lists the same
        // length, so an index in one maps to the other.
        if ((name != null) && (value != null)) {
            itemsNames.add(name);
            itemsValues.add(value);
        }
    }

    private int getIndexOfCurrentValue() {
        // If two items share a value, the first one wins. Returns -1 when the value is not among
        // the items.
        return itemsValues.indexOf(getValue());
    }
    
	@Override
	public boolean isValid() {
		if (itemsNames.size() == 0 || itemsValues.size() == 0) {
	    	setErrorMessage(ErrorMessages.EMPTY_ITEMS_LIST_ERROR);
	        return false;
        }
        else if(itemsValues.indexOf(getValue()) == -1) {
       		setErrorMessage(ErrorMessages.ILLEGAL_VALUE_ERROR);
            return false;
        }
        setErrorMessage(null);
        return true;
	}

	@Override
	public String[] getPossibleValues() {
        String[] list = new String[itemsNames.size()];
        return itemsNames.toArray(list);
	}

	@Override
	public String getPresentationStringValue() throws IndexOutOfBoundsException  {
		// Throws IndexOutOfBoundsException when the current value is not an item, since the index
		// is then -1.
		return itemsNames.get(getIndexOfCurrentValue());
	}

	@Override
	public Object getPresentationValue() {
		// An index into getPossibleValues, or -1 when the current value is not listed.
		return Integer.valueOf(getIndexOfCurrentValue());
	}

	@Override
	protected String processUserConfigValue(Object value) throws ClassCastException, IndexOutOfBoundsException {
        String returnedValue = null;
        if (value instanceof Integer) {
            // The Integer is an item index, so 2 selects the third item's value. An index out of
            // range throws.
            returnedValue = itemsValues.get((Integer) value);
        } else {
            throw new ClassCastException();
        }
        return returnedValue;		
	}
}
