/*
 * Builds the text of a user configuration header from the given pages. Each parameter flagged for
 * user-config storage becomes a #define line, in page order and then parameter order, optionally
 * preceded by its user comment as a block comment. A blank line is added wherever the category
 * differs from that of the previously emitted parameter.
 */
package com.elnerix.mqx.configuration.editor.model;

import java.util.ArrayList;

public class UserConfigProvider {
	private ArrayList<Page> pages;	
	
    private static final String newline = System.getProperty("line.separator");	
    
	public UserConfigProvider (ArrayList<Page> pages) {
		this.pages = pages;
	}	
    
	public String getUserConfigContent() {    
		StringBuilder userConfig = new StringBuilder();		
		Category lastCategory = null;
				
		for (Page page : pages) {
			for (Parameter parameter : page.getAllParameters()) {
					
				if (parameter.isParameterStoredInUserConfig()) {						
					if (lastCategory == null) {
						lastCategory = parameter.getCategory();
					}
					
					// Categories are compared by reference, so a blank line separates each run of
					// parameters sharing one category object.
					if (lastCategory != null && parameter.getCategory() != lastCategory) {
						userConfig.append(newline);
						lastCategory = parameter.getCategory();
					}
					
					if (parameter.isUserCommentProvided()) {					
						StringBuilder comment = new StringBuilder("");
						comment.append(newline).append("/* ");
						
						String[] commentLines = parameter.getUserComment().split(newline);
						for (int i = 0; i < commentLines.length - 1; i++) {
							comment.append(commentLines[i].trim()).append(newline).append("** ");
						}
						comment.append(commentLines[commentLines.length - 1].trim()).append(" */").append(newline);
						
						userConfig.append(comment.toString());
					}
					
					userConfig.append(formattedDefine(parameter.getName(), parameter.getUserConfigValue())).append(newline);
				}
			}
		}
			
		return userConfig.toString();        
    }        
	
	private String formattedDefine(String definition, String value) {
		StringBuilder define = new StringBuilder("#define ");
		define.append(definition);
		define.append(' ');
		// Pads so the value starts at column 50; for example, a 10-character name gives 19
		// characters and 31 spaces. Names reaching past column 50 get only the single space.
		int space = 50 - define.length();
		for (int i=0; i<space; i++) {
			define.append(' ');
		}
		define.append(value);
		return define.toString();
	}
	
	
}
