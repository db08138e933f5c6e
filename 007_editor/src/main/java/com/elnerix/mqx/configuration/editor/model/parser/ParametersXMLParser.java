/*
 * Reads the XML of one parameter into a ParameterDescription, keeping every attribute as an
 * unconverted string for ParametersFactory. An option start tag creates the description and fills
 * it from its type, name, min, max, maxsize, allowempty and quoted attributes. Each later item
 * start tag adds a ListItemDescription with its name and value. The fileName and lineNumber
 * arguments appear only in the error log message.
 */
package com.elnerix.mqx.configuration.editor.model.parser;

import com.elnerix.mqx.configuration.editor.Activator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

public class ParametersXMLParser {
	private static final String OPTION = "option"; //$NON-NLS-1$
	private static final String TYPE = "type"; //$NON-NLS-1$
	private static final String FRIENDLY_NAME = "name"; //$NON-NLS-1$
	private static final String MINIMUM = "min"; //$NON-NLS-1$
	private static final String MAXIMUM = "max"; //$NON-NLS-1$
	private static final String MAX_SIZE = "maxsize"; //$NON-NLS-1$
	private static final String IS_EMPTY_ALLOWED = "allowempty"; //$NON-NLS-1$
	private static final String IS_QUOTED = "quoted"; //$NON-NLS-1$

	private static final String ITEM = "item"; //$NON-NLS-1$
	/**
	 * FRIENDLY_NAME and ITEM_NAME are both "name", but they are checked on different elements,
	 * option and item, so they do not clash.
	 */
	private static final String ITEM_NAME = "name"; //$NON-NLS-1$
	private static final String ITEM_VALUE = "value"; //$NON-NLS-1$

	/**
	 * Parses a xml with a sample parameter and deliver a parameter
	 * description
	 * 
	 * @param xml
	 *            xml text
	 * @return parameter description, or null if parsing fails or no option is found
	 */
	public ParameterDescription parse(String xml, String fileName, int lineNumber) {

		// Stays null when the XML contains no option element, and null is then returned.
		ParameterDescription description = null;

		try {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

			InputStream in = new ByteArrayInputStream(xml.getBytes("UTF-8")); //$NON-NLS-1$
			XMLEventReader eventReader = factory.createXMLEventReader(in);

			while (eventReader.hasNext()) {
				XMLEvent event = eventReader.nextEvent();

				if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(OPTION)) {
					// A second option element replaces the description, so only the last option
					// and the items after it are returned.
					description = new ParameterDescription();

					Iterator<Attribute> attributes = event.asStartElement().getAttributes();
					while (attributes.hasNext()) {
						// Attributes not listed are ignored; values are passed to the setters
						// unconverted.
						Attribute attribute = attributes.next();
						if (attribute.getName().getLocalPart().equals(TYPE)) {
							description.setType(attribute.getValue());
						}
						else if(attribute.getName().getLocalPart().equals(FRIENDLY_NAME)) {
							description.setFriendlyName(attribute.getValue());
						}
						else if(attribute.getName().getLocalPart().equals(MINIMUM)) {
							description.setMinimumValue(attribute.getValue());
						}
						else if(attribute.getName().getLocalPart().equals(MAXIMUM)) {
							description.setMaximumValue(attribute.getValue());
						}
						else if(attribute.getName().getLocalPart().equals(MAX_SIZE)) {
							description.setMaxSize(attribute.getValue());
						}
						else if(attribute.getName().getLocalPart().equals(IS_EMPTY_ALLOWED)) {
							description.setIsEmptyAllowed(attribute.getValue());
						}
						else if(attribute.getName().getLocalPart().equals(IS_QUOTED)) {
							description.setIsQuoted(attribute.getValue());
						}
					}

				}

				if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(ITEM)) {
					// Items that appear before any option are dropped, because there is no
					// description to attach them to.
					if (description != null) {
						ListItemDescription itemDescription = new ListItemDescription();

						Iterator<Attribute> attributes = event.asStartElement().getAttributes();
						while (attributes.hasNext()) {
							Attribute attribute = attributes.next();
							if (attribute.getName().getLocalPart().equals(ITEM_NAME)) {
								itemDescription.setName(attribute.getValue());
							} else if (attribute.getName().getLocalPart().equals(ITEM_VALUE)) {
								itemDescription.setValue(attribute.getValue());
							}
						}
						// An item is added even when it lacks a name or value; ParametersFactory
						// later keeps only those that pass isCorrect.
						description.addListItemDescription(itemDescription);
					}
				}
			}
		} catch (XMLStreamException e) {
			// The log message includes the full XML text, the line number and the file name; null
			// tells the caller that parsing failed.
			Activator.logAnError("Problems occured during parsing a parameter: " + xml + " at line: " + lineNumber + " in " + fileName, e); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		} catch (UnsupportedEncodingException e) {
			Activator.logAnError("Problems occured during parsing a parameter: " + xml + " at line: " + lineNumber + " in " + fileName, e); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}

		return description;
	}
}
