package com.elnerix.mqx.configuration.editor.model.parser;

/**
 * One item of a list parameter, as an <item name=... value=.../> element describes it.
 */
public class ListItemDescription {

	private String name;
	private String value;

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

	/**
	 * An item needs both a name and a value.
	 */
	public boolean isCorrect() {
		return name != null && name.length() > 0 && value != null && value.length() > 0;
	}
}
