package com.elnerix.mqx.configuration.editor.model;

import com.elnerix.mqx.configuration.editor.model.configuration.ConfigurationProvider;
import com.elnerix.mqx.configuration.editor.model.configuration.HighlightColor;
import com.elnerix.mqx.configuration.editor.model.configuration.PageConfiguration;
import com.elnerix.mqx.configuration.editor.model.parser.Parser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds pages from the page configurations and fills them with parameters through the parser.
 */
public class ModelProvider {

    /** Configuration provider. */
    private ConfigurationProvider configurationProvider;
    /** User config provider. */
    private UserConfigProvider userConfigProvider;
    /** Parser for integration master config header file with user config. */
    private Parser parser;
    /** List of pages. */
    private ArrayList<Page> pages;
    /** Map of all parameters with names used as keys for fast accessing. */
    private Map<String, Parameter> parametersMap;
    /** User config validation status, as reported by the configuration provider. */
    private boolean isUserConfigFileValid;

    /** Creates new model provider.
     *
     * @param userConfigFile File containing user configuration.
     */
    public ModelProvider(File userConfigFile) {
        configurationProvider = new ConfigurationProvider(userConfigFile);
        // When the user config is invalid, pages, parser, parametersMap and userConfigProvider
        // stay null. Callers must check isUserConfigFileValid before using the other methods.
        isUserConfigFileValid = configurationProvider.isUserConfigFileValid();
        if (isUserConfigFileValid()) {
            parser = new Parser(configurationProvider);
            pages = new ArrayList<Page>();
            parametersMap = new TreeMap<String, Parameter>();
            // Order matters: pages must exist before fillPages parses into them, and be filled
            // before UserConfigProvider receives them.
            createPages();
            fillPages();
            userConfigProvider = new UserConfigProvider(pages);
        }
    }

    /** Returns pages summary.
     *
     * @return Pages.
     */
    public ArrayList<Page> getPages() {
        return pages;
    }

    public ArrayList<HighlightColor> getHighlightColors() {
        return configurationProvider.getHighlightColors();
    }

    /** Creates pages on the basis of the configuration file. */
    private void createPages() {
        ArrayList<PageConfiguration> configurations = configurationProvider.getConfigurations();
        for (PageConfiguration config : configurations) {
            // Configurations not reporting themselves correct produce no page and are skipped
            // without notice.
            if (config.isCorrect()) {
                if (config.hasDefines()) {
                    pages.add(new Page(config.getPageName(), config.getHeaderFile(), config.getDefines()));
                } else {
                    pages.add(new Page(config.getPageName(), config.getHeaderFile()));
                }
            }
        }
    }

    /** Fills pages with parameters from the master header file. */
    private void fillPages() {
    	for (Page page : pages) {
    		parser.fillPage(page);
    	}
    	// Built only after every page is filled. A name present on several pages maps to the
    	// parameter of the last page.
    	fillParametersMap();
    }
    
    /** Fills Map for fast accessing parameters with their names. */
    private void fillParametersMap() {
    	for (Page page : getPages()) {
    		for (Parameter parameter : page.getAllParameters()) {
    			parametersMap.put(parameter.getName(), parameter);
    		}
    	}
    }

    /** Updates model (pages) with the content of the user config using parser.
     *
     * @param userConfigContent New content of the user config.
     */
    public void updateModelWithUserConfigContent(String userConfigContent) {
    	// Every page is updated from the same full user config content.
    	for (Page page : this.getPages()) {
    		// Parser uses the name of the user config file provided to the configuration provider.
            parser.updatePage(page, userConfigContent, configurationProvider.getUserConfigFile().getName());
    	}
    }

    /** Returns the current content of the user config file.
     *
     * @return User config content.
     */
    public String getUserConfigContent() {
        return userConfigProvider.getUserConfigContent();
    }

    /** Updates page with the content of the user config.
     *
     * @param page Page to update.
     * @param content Content used to update the page.
     * @return List of parameters returned by the parser.
     */
    public List<Parameter> updatePage(Page page, String content) {
        return parser.updatePage(page, content, configurationProvider.getUserConfigFile().getName());
    }

    public boolean isUserConfigFileValid()  {
    	return isUserConfigFileValid;
    }
}
