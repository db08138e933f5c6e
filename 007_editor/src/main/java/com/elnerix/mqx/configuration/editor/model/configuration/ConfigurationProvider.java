/*
 * Locates and loads the page configurations for a given user configuration file. The constructor
 * derives every path from that file's location, then parses the base GUI XML before the user GUI
 * XML with one shared parser, and finally sorts the combined pages by their order value. Search
 * paths and highlight colors come only from the base XML, while user XML pages are appended to the
 * same page list.
 */
package com.elnerix.mqx.configuration.editor.model.configuration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ConfigurationProvider {

	private ArrayList<PageConfiguration> configurations = new ArrayList<PageConfiguration>();
	private ArrayList<String> searchPaths;
	private ArrayList<HighlightColor> highlightColors;
	
	private GUIConfigXMLParser parser;			
	
	private File GUIConfigFile;
	private File GUIUserConfigFile;	
	private File MQXInstallationPath;
	
	private File userConfigFile;		
	
	/**
	 * For a user config at A/B/C/file, user_config_gui.xml is looked for in C, config_gui.xml in
	 * B, and the installation path is A. A file that is not found leaves the matching field null,
	 * and the related parse step is skipped.
	 */
	public ConfigurationProvider(File userConfigFile) {
		this.userConfigFile = userConfigFile;				
		
		GUIConfigFile = getGUIConfigXMLPath(userConfigFile);
		GUIUserConfigFile = getGUIUserConfigXMLPath(userConfigFile);		
		MQXInstallationPath = getMQXInstallationPath(GUIConfigFile);		
						
		parser = new GUIConfigXMLParser();
		
		// The base XML must be parsed first, because search paths and colors are taken from the
		// parser there. The next parse gives the parser new lists and leaves the captured ones
		// intact.
		parseGUIConfigXML();
		parseGUIUserConfigXML();		
		
		// Collections.sort is stable, so pages with equal order keep base-before-user and in-file
		// order.
		Collections.sort(configurations);
	}

	public ArrayList<PageConfiguration> getConfigurations() {
		return configurations;
	}
	
	public ArrayList<String> getSearchPaths() {
		return searchPaths;
	}
	
	public ArrayList<HighlightColor> getHighlightColors() {
		return highlightColors;
	}
		
	private File getGUIConfigXMLPath (File userConfigFile) {		

		File GUIConfigFolder = getGUIConfigFolderFromUserConfig(userConfigFile);
		
		if (GUIConfigFolder != null) {
			File configGUIPath = new File(GUIConfigFolder, ConfigurationFilesConstants.GUI_CONFIG_XML_FILE_NAME);
			if (configGUIPath.exists() && configGUIPath.isFile()) {
				return configGUIPath;	
			}
		}
		
		return null;
	}	
	
	private File getGUIUserConfigXMLPath (File userConfigFile) {		
		
		if (userConfigFile != null && userConfigFile.exists()) {
			File userConfigFolder = userConfigFile.getParentFile();
			
			if (userConfigFolder != null && userConfigFolder.exists()) {
				File userConfigGUIPath = new File(userConfigFolder, ConfigurationFilesConstants.GUI_USER_CONFIG_XML_FILE_NAME);
				if (userConfigGUIPath.exists() && userConfigGUIPath.isFile()) {
					return userConfigGUIPath;	
				}
			}
		}
		
		return null;
	}
	
	private void parseGUIConfigXML (){
		if (GUIConfigFile == null || MQXInstallationPath == null) return;
		
		parser.parseGUIConfigXML(GUIConfigFile);
		ArrayList<PageConfiguration> configs = parser.getPageConfigurations();
		
		for (PageConfiguration config : configs) {
			File header = config.getHeaderFile();
			// Relative header paths are resolved against the installation directory.
			if (!header.isAbsolute()) {
				config.setHeaderFile(new File(MQXInstallationPath, header.getPath()));
			}			
		}
		
		configurations.addAll(configs);
		
		searchPaths = parser.getSearchPaths();
		highlightColors = parser.getHighlightColors();
	}
	
	private void parseGUIUserConfigXML (){
		if (GUIUserConfigFile == null || !GUIUserConfigFile.exists()) return;

		parser.parseGUIConfigXML(GUIUserConfigFile);
		
		ArrayList<PageConfiguration> configs = parser.getPageConfigurations();
		
		for (PageConfiguration config : configs) {
			File header = config.getHeaderFile();
			// If the installation path is null, new File(null, path) leaves the relative path as
			// it was.
			if (!header.isAbsolute()) {
				config.setHeaderFile(new File(MQXInstallationPath, header.getPath()));
			}			
		}
		
		configurations.addAll(configs);
	}	
	
	private File getGUIConfigFolderFromUserConfig (File userConfigFile) {
		File GUIConfigFolder = null;
		if (userConfigFile != null && userConfigFile.exists()) {
			File userConfigFolder = userConfigFile.getParentFile();
			
			if (userConfigFolder != null && userConfigFolder.exists()) {
				GUIConfigFolder = userConfigFolder.getParentFile();
			}
		}
		return GUIConfigFolder;
	}
	
	private File getMQXInstallationPath (File GUIConfigFile) {		
		File MQXInstallationPath = null;
		if (GUIConfigFile != null && GUIConfigFile.exists()) {
			File GUIConfigFolder = GUIConfigFile.getParentFile();
			
			if (GUIConfigFolder != null && GUIConfigFolder.exists()) {
				MQXInstallationPath = GUIConfigFolder.getParentFile();
			}
		}
		return MQXInstallationPath;
	}

	public File getUserConfigFile() {
		return userConfigFile;
	}		
	
	/**
	 * True only when both the base and the user GUI XML files were found and still exist.
	 */
	public boolean isUserConfigFileValid() {
		if (GUIConfigFile != null && GUIConfigFile.exists() && GUIUserConfigFile != null && GUIUserConfigFile.exists()) {
			return true; 
		} else {
			return false;
		}
	}	
	
	
}
