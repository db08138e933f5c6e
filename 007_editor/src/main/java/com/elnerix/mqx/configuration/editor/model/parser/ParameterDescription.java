/*
 * Mutable holder that Parser fills in two steps before a parameter is created from it. First come
 * the attributes of the option markup (type, friendly name, bounds, maximum size, empty and quoted
 * flags, list items), then the #define's name, value, comment, defining file and line.
 */
package com.elnerix.mqx.configuration.editor.model.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * What the parser knows of a parameter before it is created: the attributes of its MGCT option
 * markup, and its #define (name, value, comment, file and line).
 */
public class ParameterDescription {

	private String type;
	private String friendlyName;
	/**
	 * Bounds, maximum size and the two flags below are kept as the raw attribute strings, not as
	 * numbers or booleans.
	 */
	private String minimumValue;
	private String maximumValue;
	private String maxSize;
	private String isEmptyAllowed;
	private String isQuoted;
	/**
	 * Starts empty rather than null, so getItemsDescriptions never returns null. Items keep the
	 * order in which they were added, and the getter hands out this same list, so changing the
	 * returned list changes the description.
	 */
	private List<ListItemDescription> itemsDescriptions = new ArrayList<ListItemDescription>();

	private String name;
	/**
	 * In Parser.fillPage this is the expansion of the active #define when the master header is
	 * preprocessed alone; otherwise it is the text after the name with its comments removed.
	 */
	private String value;
	/**
	 * The whole block comment that held the option markup, not just the description text.
	 */
	private String comment;
	private String definitionFile;
	/**
	 * Line on which the #define begins, counted from 1; 0 until set.
	 */
	private int lineNumber;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public String getMinimumValue() {
		return minimumValue;
	}

	public void setMinimumValue(String minimumValue) {
		this.minimumValue = minimumValue;
	}

	public String getMaximumValue() {
		return maximumValue;
	}

	public void setMaximumValue(String maximumValue) {
		this.maximumValue = maximumValue;
	}

	public String getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(String maxSize) {
		this.maxSize = maxSize;
	}

	public String getIsEmptyAllowed() {
		return isEmptyAllowed;
	}

	public void setIsEmptyAllowed(String isEmptyAllowed) {
		this.isEmptyAllowed = isEmptyAllowed;
	}

	public String getIsQuoted() {
		return isQuoted;
	}

	public void setIsQuoted(String isQuoted) {
		this.isQuoted = isQuoted;
	}

	public List<ListItemDescription> getItemsDescriptions() {
		return itemsDescriptions;
	}

	public void addListItemDescription(ListItemDescription itemDescription) {
		itemsDescriptions.add(itemDescription);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDefinitionFile() {
		return definitionFile;
	}

	public void setDefinitionFile(String definitionFile) {
		this.definitionFile = definitionFile;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}
}
