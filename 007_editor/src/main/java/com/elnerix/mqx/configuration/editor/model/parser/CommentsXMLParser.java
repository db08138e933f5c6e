/*
 * Collects comment elements from an XML string into a list of Comment objects, each with a line
 * number from its line attribute and its text content. The text is taken from the event straight
 * after the start tag, and the comment is stored when its end tag is seen. Errors are logged with
 * the file name.
 */
package com.elnerix.mqx.configuration.editor.model.parser;

import com.elnerix.mqx.configuration.editor.Activator;
import com.elnerix.mqx.configuration.editor.model.Comment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

/**
 * Class for parsing comments related to parameters. 
 */
public class CommentsXMLParser {

	private static final String COMMENT = "comment"; //$NON-NLS-1$
	private static final String LINE_NUMBER = "line"; //$NON-NLS-1$

	/**
	 * Replaced with a new list on every parse call; the returned list is this same object.
	 */
	private List<Comment> comments;

	/**
	 * Method for parsing comments.
	 * 
	 * @param xml
	 *            - String with xml
	 * @return List of comments for single parameter.
	 */
	public List<Comment> parse(String xml, String fileName) {

		comments = new LinkedList<Comment>();

		try {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			// one character event holds the whole text, entity references included
			factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);

			InputStream in = new ByteArrayInputStream(xml.getBytes("UTF-8")); //$NON-NLS-1$

			XMLEventReader eventReader = factory.createXMLEventReader(in);

			Comment currentComment = null;

			while (eventReader.hasNext()) {
				XMLEvent event = eventReader.nextEvent();

				if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(COMMENT)) {

					currentComment = new Comment();

					Iterator<Attribute> attributes = event.asStartElement().getAttributes();

					while (attributes.hasNext()) {
						Attribute attribute = attributes.next();
						if (attribute.getName().getLocalPart().equals(LINE_NUMBER)) {
							try {
							// A line attribute that is not a decimal integer is skipped, so
							// setLineNumber is not called for it.
							currentComment.setLineNumber(Integer.parseInt(attribute.getValue()));
							} catch (NumberFormatException ex) {
							}
						}
					}

					if (eventReader.hasNext()) {
						// For an empty element such as <comment line="3"/>, this event is the end
						// tag, which the check below then matches, so the comment is still stored
						// without text.
						event = eventReader.nextEvent();

						if (event.isCharacters()) {
							currentComment.setComment(event.asCharacters().getData());
						}
					}
				}

				if (event.isEndElement() && event.asEndElement().getName().getLocalPart().equals(COMMENT)) {
					comments.add(currentComment);
				}
			}
		} catch (UnsupportedEncodingException e) {
			// Failures are only logged: the caller gets the comments finished before the error,
			// not null.
			Activator.logAnError("Problem occured during parsing a comment in " + fileName, e); //$NON-NLS-1$
		} catch (XMLStreamException e) {
			Activator.logAnError("Problem occured during parsing a comment in " + fileName, e); //$NON-NLS-1$
		}
		
		return comments;
	}
}
