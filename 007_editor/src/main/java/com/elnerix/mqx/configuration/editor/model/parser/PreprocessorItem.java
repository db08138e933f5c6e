package com.elnerix.mqx.configuration.editor.model.parser;

/**
 * An item of a header found by the parser, with the line on which it begins.
 */
public class PreprocessorItem {

	private final int lineNumber;

	public PreprocessorItem(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public int getLineNumber() {
		return lineNumber;
	}
}
