/*
 * Holds a highlight color as three string components read from XML and converts them to ints on
 * demand. isValid accepts a color only when every component is present, parses with Integer.decode
 * and lies between 0 and 255.
 */
package com.elnerix.mqx.configuration.editor.model.configuration;

public abstract class HighlightColor {

	private String red;
	private String green;
	private String blue;
	
	public String getRed() {
		return red;
	}
	public void setRed(String red) {
		this.red = red;
	}
	public String getGreen() {
		return green;
	}
	public void setGreen(String green) {
		this.green = green;
	}
	public String getBlue() {
		return blue;
	}
	public void setBlue(String blue) {
		this.blue = blue;
	}
	
	/**
	 * Integer.decode accepts decimal, 0x- or #-prefixed hex and 0-prefixed octal, so "0xFF", "#FF"
	 * and "255" all give 255. Call isValid first, since text that does not decode throws.
	 */
	public int getR () {
		return Integer.decode(red);
	}

	public int getG () {
		return Integer.decode(green);
	}
	
	public int getB () {
		return Integer.decode(blue);
	}
	
	public boolean isValid() {
		if (red == null || green == null || blue == null) return false;
		
		int redValue = -1;
		int greenValue = -1;
		int blueValue = -1;
		
		try {
			redValue = Integer.decode(red);
			greenValue = Integer.decode(green);
			blueValue = Integer.decode(blue);
		} catch (NumberFormatException e) {
			return false;
		}
		
		// For example, "256" or "-1" decodes but fails here.
		if (redValue < 0 || redValue > 255) return false;
		if (greenValue < 0 || greenValue > 255) return false;
		if (blueValue < 0 || blueValue > 255) return false;
			
		return true;		
	}
	
}
