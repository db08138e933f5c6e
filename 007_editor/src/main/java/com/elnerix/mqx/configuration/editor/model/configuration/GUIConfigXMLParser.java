/*
 * Reads a GUI configuration XML with a StAX event reader and collects one PageConfiguration per
 * include entry, the search path strings and the highlight colors. Each call to parseGUIConfigXML
 * replaces all three lists with new ones, so callers holding lists from an earlier call keep the
 * old contents. Reading starts only at a gui element, and inside it the includes,
 * additionalheaders and colors sections are each consumed by their own nested loop up to their
 * matching end tag. I/O and XML errors are logged, and whatever was collected before the error
 * stays in the lists.
 */
package com.elnerix.mqx.configuration.editor.model.configuration;

import com.elnerix.mqx.configuration.editor.Activator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

public class GUIConfigXMLParser {

	private static final String GUI = "gui";	
	private static final String INCLUDES = "includes";
	private static final String INCLUDE = "include";
	private static final String PATH = "path";
	private static final String TABNAME = "tabname";
	private static final String ORDER = "order";
	private static final String ADDITIONAL_HEADERS = "additionalheaders";
	private static final String SEARCH_PATH = "searchpath";
	private static final String FORCED_DEFINE = "define";
	private static final String DEFINE_NAME = "name";

	private static final String COLORS = "colors";
	private static final String USER_CONFIG_HIGHLIGHT = "userconfighighlight";
	private static final String INCLUDE_HIGHLIGHT = "includehighlight";
	private static final String MASTER_HEADER_HIGHLIGHT = "masterheaderhighlight";
	
	private static final String RED_ATTRIBUTE = "R";
	private static final String GREEN_ATTRIBUTE = "G";
	private static final String BLUE_ATTRIBUTE = "B";
	
	/**
	 * Results of the last parse; the getters return these lists directly, not copies.
	 */
	private ArrayList<PageConfiguration> configurations = new ArrayList<PageConfiguration>();
	
	private ArrayList<String> searchpaths = new ArrayList<String>();
	private ArrayList<HighlightColor> highlightColors = new ArrayList<HighlightColor>();

	public ArrayList<PageConfiguration> getPageConfigurations() {
		return configurations;
	}
	
	public ArrayList<String> getSearchPaths() {
		return searchpaths;
	}
	
	public ArrayList<HighlightColor> getHighlightColors() {
		return highlightColors;
	}
	
	public void parseGUIConfigXML (File file) {
		
		// A null or missing file leaves the previous results in place.
		if (file == null || !file.exists()) return;
		
		configurations = new ArrayList<PageConfiguration>();
		searchpaths = new ArrayList<String>();
		highlightColors = new ArrayList<HighlightColor>();
	
		// Page being built between an include start tag and its end tag. It is null outside an
		// include, so path, tabname, order and define values seen there are ignored.
		PageConfiguration configuration = null;
		
		try (InputStream in = new FileInputStream(file)) {
		    XMLInputFactory factory = XMLInputFactory.newInstance();
		    // external entities are never resolved
		    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		    
		    XMLEventReader eventReader = factory.createXMLEventReader(in);
				
			// Events before the gui start element are skipped. The gui end tag is not checked, so
			// the inner loop runs to the end of the stream.
			while (eventReader.hasNext()) {	

				XMLEvent event = eventReader.nextEvent();
				
				if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(GUI)) {
					while (eventReader.hasNext()) {
						
						event = eventReader.nextEvent();
						
						if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(INCLUDES)) {
							
							while (eventReader.hasNext()) {
								
								event = eventReader.nextEvent();
								
								if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(INCLUDE)) {
									configuration = new PageConfiguration();
								}
								
								// Each text value is the data of the single event right after the
								// start tag, and if that event is not character data, as with an
								// empty element, the field is left unset. Because event is
								// reassigned here, the checks below see the text event, not the
								// start tag.
								if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(PATH)
										&& configuration != null && eventReader.hasNext()) {
									event = eventReader.nextEvent();
									if (event.isCharacters()) {
										configuration.setHeaderFile(new File(event.asCharacters().getData()));
									}
								}
								
								if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(TABNAME)
										&& configuration != null && eventReader.hasNext()) {
									event = eventReader.nextEvent();
									if (event.isCharacters()) {
										configuration.setPageName(event.asCharacters().getData());
									}
								}
								
								if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(ORDER)
										&& configuration != null && eventReader.hasNext()) {
									event = eventReader.nextEvent();
									if (event.isCharacters()) {
										// Non-numeric order text falls back to the default order
										// in PageConfiguration.setOrder.
										configuration.setOrder(event.asCharacters().getData());
									}
								}
								
								if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(FORCED_DEFINE)) {
									
									// A define needs a name attribute, and its text becomes the
									// value, so <define name="X">1</define> adds X=1. Empty names
									// or values are dropped by addDefine.
									Attribute nameAttribute = event.asStartElement().getAttributeByName(new QName(DEFINE_NAME));
									
									if (nameAttribute != null && configuration != null && eventReader.hasNext()) {
										event = eventReader.nextEvent();
										if (event.isCharacters()) {
											configuration.addDefine(nameAttribute.getValue(), event.asCharacters().getData());
										}
									}
								}
								
								if (event.isEndElement() && event.asEndElement().getName().getLocalPart().equals(INCLUDE)) {
									// The page is added with whatever fields were found;
									// completeness is reported separately by
									// PageConfiguration.isCorrect.
									configurations.add(configuration);
									configuration = null;
								}
								
								if (event.isEndElement() && event.asEndElement().getName().getLocalPart().equals(INCLUDES)) {
									break;
								}
							}
							// Goes straight to the next event, since event now holds the includes
							// end tag.
							continue;
						}
						
						if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(ADDITIONAL_HEADERS)) {
							
							while (eventReader.hasNext()) {
								
								event = eventReader.nextEvent();
								
								if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(SEARCH_PATH)
										&& eventReader.hasNext()) {
									event = eventReader.nextEvent();
									if (event.isCharacters()) {
										// Each searchpath text is stored as given, without
										// resolving it against any folder.
										searchpaths.add(event.asCharacters().getData());
									}
								}
								
								if (event.isEndElement() && event.asEndElement().getName().getLocalPart().equals(ADDITIONAL_HEADERS)) {
									break;
								}
							}
							continue;
						}
						
						// Each highlight element takes its components from the R, G and B
						// attributes. Other attributes are ignored, and missing ones stay null,
						// which HighlightColor.isValid reports as invalid.
						if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(COLORS)) {
							
							while (eventReader.hasNext()) {
								
								event = eventReader.nextEvent();
								
								if (event.isStartElement()) {
									
									//first kind of highlights
									if (event.asStartElement().getName().getLocalPart().equals(USER_CONFIG_HIGHLIGHT)) {
										UserConfigHighlightColor color = new UserConfigHighlightColor();
										
										Iterator<Attribute> iter = event.asStartElement().getAttributes();
										
										while (iter.hasNext()) {
											Attribute attribute = iter.next();
											if (attribute.getName().getLocalPart().equals(RED_ATTRIBUTE)) {
												color.setRed(attribute.getValue());
											} else if (attribute.getName().getLocalPart().equals(GREEN_ATTRIBUTE)) {
												color.setGreen(attribute.getValue());
											} else if (attribute.getName().getLocalPart().equals(BLUE_ATTRIBUTE)) {
												color.setBlue(attribute.getValue());
											}
										}
										
										// Colors are stored without range checks; their values are
										// checked only by HighlightColor.isValid.
										highlightColors.add(color);
									}
									
									//second kind of highlights
									if (event.asStartElement().getName().getLocalPart().equals(INCLUDE_HIGHLIGHT)) {
										IncludeHighlightColor color = new IncludeHighlightColor();
										
										Iterator<Attribute> iter = event.asStartElement().getAttributes();
										
										while (iter.hasNext()) {
											Attribute attribute = iter.next();
											if (attribute.getName().getLocalPart().equals(RED_ATTRIBUTE)) {
												color.setRed(attribute.getValue());
											} else if (attribute.getName().getLocalPart().equals(GREEN_ATTRIBUTE)) {
												color.setGreen(attribute.getValue());
											} else if (attribute.getName().getLocalPart().equals(BLUE_ATTRIBUTE)) {
												color.setBlue(attribute.getValue());
											}
										}
										
										highlightColors.add(color);
									}
									
									//third kind of highlights
									if (event.asStartElement().getName().getLocalPart().equals(MASTER_HEADER_HIGHLIGHT)) {
										MasterHeaderHighlightColor color = new MasterHeaderHighlightColor();
										
										Iterator<Attribute> iter = event.asStartElement().getAttributes();
										
										while (iter.hasNext()) {
											Attribute attribute = iter.next();
											if (attribute.getName().getLocalPart().equals(RED_ATTRIBUTE)) {
												color.setRed(attribute.getValue());
											} else if (attribute.getName().getLocalPart().equals(GREEN_ATTRIBUTE)) {
												color.setGreen(attribute.getValue());
											} else if (attribute.getName().getLocalPart().equals(BLUE_ATTRIBUTE)) {
												color.setBlue(attribute.getValue());
											}
										}
										
										highlightColors.add(color);
									}
								}
								
								// No continue follows this loop, so after the break the outer loop
								// simply reads the next event.
								if (event.isEndElement() && event.asEndElement().getName().getLocalPart().equals(COLORS)) {
									break;
								}
							}
						}
					}
				}
			}
		    
		} catch (IOException e) {
			// Try-with-resources has closed the stream by the time this runs, and the lists keep
			// what was parsed up to the error.
			Activator.logAnError("Error occured during parsing " + file.getName(), e);
		} catch (XMLStreamException e) {
			Activator.logAnError("Error occured during parsing " + file.getName(), e);
		}		
	}
	
}
