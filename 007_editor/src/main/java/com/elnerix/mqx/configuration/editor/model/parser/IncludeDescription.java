/*
 * Holds an include's content, file name and integer position; the accessors are package-private,
 * so only classes in this parser package read or change them.
 */
package com.elnerix.mqx.configuration.editor.model.parser;

public class IncludeDescription {

	private String content;
	
	private String fileName;
	
	private int position;
	
	String getContent() {
		return content;
	}
	
	void setContent(String content) {
		this.content = content;
	}
	
	String getFileName() {
		return this.fileName;
	}
	
	void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	int getPosition() {
		return this.position;
	}
	
	void setPosition(int position) {
		this.position = position;
	}
	
}
