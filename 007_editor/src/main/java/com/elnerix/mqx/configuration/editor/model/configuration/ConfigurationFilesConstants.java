/*
 * Names of the base GUI XML file and the per-user GUI XML file.
 */
package com.elnerix.mqx.configuration.editor.model.configuration;

public class ConfigurationFilesConstants {

	public final static String GUI_CONFIG_XML_FILE_NAME = "config_gui.xml";
	public final static String GUI_USER_CONFIG_XML_FILE_NAME = "user_config_gui.xml";	
		
}
