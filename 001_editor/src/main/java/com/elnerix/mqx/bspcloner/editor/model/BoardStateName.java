package com.elnerix.mqx.bspcloner.editor.model;

/**
 * Internal object with board name and mqx name
 */
public class BoardStateName {
	private String name;
	private String mqx;
	
	public BoardStateName(String name, String mqx) {
		this.name = name;
		this.mqx = mqx;
	}
	
	/**
	 * @return concatenated board and mqx name
	 */
	public String getUniqueName() {
		// This is the preference key used by BoardState. For example, name "b1" and mqx "m1" give
		// "b1|m1". A "|" inside either part can make two pairs share one key.
		return this.name + "|" + this.mqx;
	}
	
	/**
	 * @return name
	 */
	public String getName() {
		return this.name;
	}
}
