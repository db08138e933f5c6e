/*
 * Reads category XML into a tree of Category objects and returns the top-level ones. A single pass
 * over StAX events moves a cursor through the tree. Each category start tag opens a child of the
 * current category and reads its name and order attributes. The openingline and closingline tags
 * set the current category's start and end lines from the text that follows them, and each
 * category end tag steps back to the parent. Any parse failure is logged with the file name and
 * yields null.
 */
package com.elnerix.mqx.configuration.editor.model.parser;

import com.elnerix.mqx.configuration.editor.Activator;
import com.elnerix.mqx.configuration.editor.model.Category;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

/**
 * All inputted stream are using UTF-8 charters.
 * 
 */
public class CategoriesXMLParser {
	private static final String CATEGORY = "category"; //$NON-NLS-1$
	private static final String OPENINGLINE = "openingline";  //$NON-NLS-1$
	private static final String CLOSINGLINE = "closingline"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$
	private static final String ORDER = "order"; //$NON-NLS-1$

	/**
	 * Holds only the top-level categories; it is replaced at the start of each parse call, and
	 * that same list is returned.
	 */
	ArrayList<Category> categories;

	/**
	 * Inputted stream are using UTF-8 charters. 
	 * 
	 * @param src
	 *            - what we want to parse.
	 * @return ArrayList of categories or null if any problem occurs during
	 *         parsing
	 */
	public ArrayList<Category> parse(String src, String fileName) {
		categories = new ArrayList<Category>();

		try {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

			InputStream in = new ByteArrayInputStream(src.getBytes("UTF-8")); //$NON-NLS-1$
			XMLEventReader eventReader = factory.createXMLEventReader(in);

			// Null outside any category; otherwise the innermost category element that is still
			// open.
			Category currentCategory = null;

			while (eventReader.hasNext()) {
				XMLEvent event = eventReader.nextEvent();

				if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(CATEGORY)) {
					Category newCategory = new Category(currentCategory);
					if (currentCategory != null) {
						currentCategory.addSubcategory(newCategory);
					}
					currentCategory = newCategory;

					Iterator<Attribute> attributes = event.asStartElement().getAttributes();
					while (attributes.hasNext()) {
						Attribute attribute = attributes.next();
						if (attribute.getName().getLocalPart().equals(NAME)) {
							currentCategory.setName(attribute.getValue());
						}
						if (attribute.getName().getLocalPart().equals(ORDER)) {
							try {
							// Integer.decode also reads hex and octal, so "0x10" gives 16 and
							// "010" gives 8; an unreadable order is ignored and the order stays
							// unset.
							int order = Integer.decode(attribute.getValue());
							currentCategory.setOrder(order);
							} 
							catch(NumberFormatException ex) {
							}
						}
					}
				}

				if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(OPENINGLINE)) {
					if (currentCategory != null) {
						if (eventReader.hasNext()) {
							event = eventReader.nextEvent();
							if (event.isCharacters()) {
								// Unlike order, a bad number here, such as " 12" with a leading
								// space, throws to the outer handler, and the whole parse returns
								// null.
								int startLine = Integer.parseInt(event.asCharacters().getData());
								currentCategory.setStartLine(startLine);
							}
						}
					}
				}

				if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(CLOSINGLINE)) {
					if (currentCategory != null) {
						if (eventReader.hasNext()) {
							event = eventReader.nextEvent();
							if (event.isCharacters()) {
								int endLine = Integer.parseInt(event.asCharacters().getData());
								currentCategory.setEndLine(endLine);
							}
						}
					}
				}

				if (event.isEndElement() && event.asEndElement().getName().getLocalPart().equals(CATEGORY)) {
					// Only parentless categories enter the result: for a category A that holds B,
					// the list has A alone, and B is reached through A.
					if (currentCategory.getParent() == null) {
						categories.add(currentCategory);
					}
					currentCategory = currentCategory.getParent();
				}

			}
		} catch (XMLStreamException e) {
			Activator.logAnError("Problems occured during parsing a category in " + fileName, e); //$NON-NLS-1$
			return null;
		} catch (UnsupportedEncodingException e) {
			Activator.logAnError("Problems occured during parsing a category in " + fileName, e); //$NON-NLS-1$
			return null;
		} catch (NumberFormatException e) {
			Activator.logAnError("Problems occured during parsing a category in " + fileName, e); //$NON-NLS-1$
			return null;
		}

		return categories;
	}
}
