/*
 * Describes one editor page from a GUI XML include entry: its tab name, header file, sort order
 * and forced defines. Pages sort by ascending order, which defaults to 100.
 */
package com.elnerix.mqx.configuration.editor.model.configuration;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class definition for single page parsed from configuration XML file
 */
public class PageConfiguration implements Comparable<PageConfiguration>{

	private final int defaultOrder = 100;
	private String pageName;
	private File headerFile;
	private int order;
	
	private Map<String, String> defines = new LinkedHashMap<String, String>();
	
	public PageConfiguration () {
		order = defaultOrder;
	}
	
	public File getHeaderFile() {
		return headerFile;
	}
	public void setHeaderFile(File headerFile) {
		this.headerFile = headerFile;
	}
	public String getPageName() {
		return pageName;
	}
	public void setPageName(String pageName) {
		this.pageName = pageName;
	}
	public int getOrder() {
		return order;
	}
	/**
	 * Text that is not an integer, including null, resets the order to 100 rather than keeping the
	 * earlier value.
	 */
	public void setOrder(String order) {
		try {
			this.order = Integer.parseInt(order);
		} catch (NumberFormatException e) {
			this.order = defaultOrder;
		}		
	}
	
	@Override
	public int compareTo(PageConfiguration pc) {
		// For example, order 10 against 100 gives -90, so the order-10 page sorts first.
		return order-pc.getOrder();
	}
	
	public void addDefine (String name, String value) {
		if (name == null || value == null) return;
		
		if (name.length() > 0 && value.length() > 0) {
			// LinkedHashMap keeps first-insertion order, and a repeated name replaces the value
			// but keeps its position.
			defines.put(name, value);
		}			
	}
	
	public Map<String, String> getDefines() {
		return defines;
	}
	
	public boolean hasDefines () {
		if (defines.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isCorrect() {
		if (pageName == null || headerFile == null) return false;
		
		// A page is usable only with a non-empty name and a header that exists as a regular file.
		if (pageName.length() > 0 && headerFile.exists() && headerFile.isFile()) {
			return true;
		} else {
			return false;
		}		
	}
	
}
