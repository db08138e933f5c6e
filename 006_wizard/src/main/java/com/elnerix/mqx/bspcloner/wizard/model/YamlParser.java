/*
 * Empty class with only a no-argument constructor and no state.
 */
package com.elnerix.mqx.bspcloner.wizard.model;

public class YamlParser {
	
	public YamlParser() {
	}
}
