package com.elnerix.mqx.installation.manager.model;

import com.elnerix.mqx.installation.manager.Activator;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Singleton class providing MQX IDs to describe MQX RTOS instances.
 */
public class MqxIdsProvider {

	/** The name of tag which covers MQX ID within the file with IDs */
	private static final String MQX_ID_TAG = "id";
	
	/**
	 * Sorted in natural string order, so "first" and "last" mean lexicographically smallest and
	 * largest ID; duplicates collapse.
	 */
	private final TreeSet<String> ids;
	
	/**
	 * Get a singleton instance.
	 * @return a singleton instance
	 */
	public static MqxIdsProvider getInstance() {
		// Created lazily; the first call loads the bundled ID list.
		if(instance == null){
			instance = new MqxIdsProvider();
		}
		return instance;
	}
	
	/**
	 * Returns a list of all MQX IDs.
	 * @return list of all MQX IDs
	 */
	public LinkedList<String> getAllIds(){
		// Returns a copy, so callers cannot change the stored set.
		return new LinkedList<String>(ids);
	}
	
	/**
	 * Adds IDs from external plug-in to the current list of IDs.
	 * @param externalIds list of IDs from external plug-in
	 */
	public void addIdsFromProvider(Set<String> externalIds){
		// Called at plug-in start with the IDs reported by providers.
		ids.addAll(externalIds);
	}
	
	/**
	 * Returns the first (oldest) MQX ID.
	 * @return the first (oldest) MQX ID
	 */
	public String getFirstId(){
		// Null when no IDs were loaded or provided.
		try{
			return ids.first();
		} catch(NoSuchElementException e){
			return null;
		}
	}
	
	/**
	 * Returns the last (newest) MQX ID.
	 * @return the last (newest) MQX ID
	 */
	public String getLastId(){
		try{
			return ids.last();
		} catch(NoSuchElementException e){
			return null;
		}
	}
	
	/**
	 * Default constructor.
	 */
	private MqxIdsProvider(){
		ids = new TreeSet<String>(); 
		// IDs from the bundled XML are loaded once here; providers add more later through
		// addIdsFromProvider.
		init();
	}

	/**
	 * Fills the list of MQX IDs.
	 */
	private void init(){
		File xmlFile = getXMLIDsListFile();
		if(xmlFile != null){
			// instantiate the document builder factory
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or load external DTDs
			try {
				// Parsers that do not support a feature throw; that is ignored and parsing goes on
				// with the remaining settings.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (Exception e) {}
			factory.setExpandEntityReferences(false);
			try {
				// instantiate the document builder
				DocumentBuilder builder = factory.newDocumentBuilder();
			
				// use the builder to instantiate the document, it is
				// given the XML file to parse in the process
				Document document = builder.parse(xmlFile);
			
				// normalize the document so that its structure is in order
				document.getDocumentElement().normalize();
			
				// create node list to store all the id elements
				// found in the document
				NodeList idsNodes = document.getElementsByTagName(MqxIdsProvider.MQX_ID_TAG);
				// iterate through all the id elements found in the NodeList
				for(int i = 0; i < idsNodes.getLength(); i++){
					// Every element named "id" anywhere in the document counts, at any depth.
					final Node node = idsNodes.item(i);
					final String id = node.getTextContent();
					if(id != null)
						ids.add(id);
				}					
			} catch (Exception e) {
				// A parse failure leaves only the IDs read before it, usually none.
				return;
			}
		}
	}
	
	/**
	 * Returns the File instance which manages XML file with IDs.
	 * @return the File instance which manages XML file with IDs; null is returned in case of failure to locate the file
	 */
	private File getXMLIDsListFile(){
		Bundle bundle = Platform.getBundle(Activator.PLUGIN_ID);
		URL url = bundle.getEntry("XML/IDsList.xml");
		try {
			// Converts the bundle entry URL into a local file URL, extracting the entry to disk if
			// the bundle is packed.
			url = FileLocator.toFileURL(url);
			return new File(url.toURI());
		} catch (IOException e) {
			return null;
		} catch (URISyntaxException e) {
			return null;
		}
	}
	
	private static MqxIdsProvider instance;
}
