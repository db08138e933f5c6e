/*
 * Turns a ParameterDescription, whose fields are the raw strings from the option XML, into a typed
 * Parameter by matching its type against the InputTypesNames values. Each branch passes the name,
 * value, comment, definition file and line number to the matching constructor, then converts the
 * type-specific strings. An unknown type, or a list with no usable item, gives null.
 */
package com.elnerix.mqx.configuration.editor.model.parser;

import com.elnerix.mqx.configuration.editor.model.BooleanParameter;
import com.elnerix.mqx.configuration.editor.model.ListParameter;
import com.elnerix.mqx.configuration.editor.model.NumericParameter;
import com.elnerix.mqx.configuration.editor.model.Parameter;
import com.elnerix.mqx.configuration.editor.model.TextParameter;

import java.util.List;

/** This class provides factory method to create Parameter model objects
 * based on parameter description.
 */
public class ParametersFactory {
	/**
	 * 
	 * @param description parameter description
	 * @return Parameter or null if it can't be created
	 */
	public synchronized Parameter createParameter(ParameterDescription description) {
	
		Parameter parameter = null;
		
		if(description.getType().equals(InputTypesNames.BOOL)) {
			BooleanParameter bp = new BooleanParameter(description.getName(), description.getValue(), description.getComment(), description.getDefinitionFile(), description.getLineNumber());
			bp.setFriendlyName(description.getFriendlyName());
			parameter = bp;
		} else if(description.getType().equals(InputTypesNames.NUMBER)) {
			NumericParameter np = new NumericParameter(description.getName(), description.getValue(), description.getComment(), description.getDefinitionFile(), description.getLineNumber());
			np.setFriendlyName(description.getFriendlyName());
			np.setMinimumValueFromString(description.getMinimumValue());
			np.setMaximumValueFromString(description.getMaximumValue());
			parameter = np;
		} else if(description.getType().equals(InputTypesNames.TEXT)) {
			TextParameter tp = new TextParameter(description.getName(), description.getValue(), description.getComment(), description.getDefinitionFile(), description.getLineNumber());
			tp.setFriendlyName(description.getFriendlyName());
			try {
				// A missing or non-numeric maxsize makes parseInt throw, and the size limit
				// becomes Integer.MAX_VALUE.
				tp.setMaxSize(Integer.parseInt(description.getMaxSize()));
			} catch (NumberFormatException ex) {
				tp.setMaxSize(Integer.MAX_VALUE);
			}
			// Boolean.parseBoolean is true only for "true" in any letter case; a missing attribute
			// or "yes" gives false.
			tp.setEmptyAllowed(Boolean.parseBoolean(description.getIsEmptyAllowed()));
			tp.setQuoted(Boolean.parseBoolean(description.getIsQuoted()));
			parameter = tp;
		} else if(description.getType().equals(InputTypesNames.LIST)) {
			ListParameter lp = new ListParameter(description.getName(), description.getValue(), description.getComment(), description.getDefinitionFile(), description.getLineNumber());
			lp.setFriendlyName(description.getFriendlyName());
			List<ListItemDescription> listItemsDescriptions = description.getItemsDescriptions();
			
			//List have to have at least one item with the correct name and value.
			if(listItemsDescriptions.size() == 0) {
				return null;
			}
			
			// Items failing isCorrect are skipped: with one correct and one incorrect item, the
			// list gets one entry.
			for(ListItemDescription itemDescription : listItemsDescriptions) {
				if(itemDescription.isCorrect() == true) {
					lp.addListItem(itemDescription.getName(), itemDescription.getValue());
				}
			}
			// Having only incorrect items also yields null, just as an empty item list does above.
			if(lp.getPossibleValues().length == 0) {
				return null;
			}
			parameter = lp;
		} else {
			return null;
		}
		
		return parameter;
	}
}
