package com.elnerix.mqx.configuration.editor.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/** Represents one page.<br/> 
 * Page groups Parameter objects in Category objects.<br/> 
 * Each Page has a reference to objects of Parameter class. */
public class Page {

    /** Default line separator, taken from system properties. */
    private final static String newline = System.getProperty("line.separator");
    
    /** Name of the page. */    
    private final String name;
    /** List of categories. */    
    private ArrayList<Category> categories;
    /** Pseudo-category that contains parameters with no categories. */
    private Category uncategorized;
    /** Backing header file.
     *  Page has been created on the basis of information extracted from this header file. */
    private File headerFile;
    /** Content of the backing header file, preceded by the forced defines (if any). */
    private String headerFileContent;
    /** Map of all parameters with their names as keys used for easy and fast accessing parameters. */
    private Map<String, Parameter> parametersMap;
    /** Map of defines set (forced) in this page. */
    private Map<String, String> defines;

    /**
     * Creates a new page.
     *
     * @param name Name of the page.
     * @param headerFile Backing header file.
     */
    public Page(String name, File headerFile) {
        // Page that sorts its parameters and comments into categories by line number of the header
        // file.
        this.name = name;
        this.headerFile = headerFile;
        // The uncategorized range 0..Integer.MAX_VALUE accepts any line, so it catches everything
        // no real category claims.
        uncategorized = new Category(null);
        uncategorized.setStartLine(0);
        uncategorized.setEndLine(Integer.MAX_VALUE);
        uncategorized.setName("Uncategorized");
        // Set some big value to be sure that it will be the last category displayed.
        uncategorized.setOrder(10000);
    }

    /**
     * Creates a new page.
     *
     * @param name Name of the page.     
     * @param headerFile Backing header file.
     * @param defines Defines forced to the backing header file.
     */
    public Page(String name, File headerFile, Map<String, String> defines) {
    	this(name, headerFile);
        this.defines = defines;
    }
    
    /** Returns name of the page.
     *
     * @return Name of the page.
     */
    public String getName() {
        return name;
    }
    
    
    /** Returns name of the backing header file.
     *
     * @return Page header file.
     */
    public String getHeaderFileName() {
        return headerFile.getName();
    }

    /**
     * Returns list with categories (with uncategorized).
     *
     * @return List of all categories.
     */
    public ArrayList<Category> getCategories() {
        // categories stays null until setCategories is called, which must happen before parameters
        // are added or listed. The clone is shallow. Without uncategorized parameters, the
        // internal list itself is returned.
        if (uncategorized.getParameters().size() > 0) {
        	ArrayList<Category> allCategories = (ArrayList<Category>) categories.clone();
        	allCategories.add(uncategorized);
        	return allCategories;      	
        } else {
        	return categories;
        }
    }
    
    /**
     * Sets categories for the page from the given list.
     *
     * @param categories List with categories.
     */
    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
        if (this.categories == null) {
            this.categories = new ArrayList<Category>();
        }
    }
    
    /**
     * Returns a list of all page parameters.
     *
     * @return List of all Page's Parameters.
     */    
    public ArrayList<Parameter> getAllParameters() {
        ArrayList<Parameter> parameters = new ArrayList<Parameter>();
        for (Category category : categories) {
        	parameters.addAll(category.getParametersIncludingSubcategories());
        }
        // Add parameters of "Uncategorized" pseudo-category if it has any parameters.
        if (uncategorized.getParameters().size() > 0) {
        	parameters.addAll(uncategorized.getParametersIncludingSubcategories());
        }
        return parameters;
    }
	
    /**
     * Asks categories to add a given parameter.
     *
     * @param parameter Parameter to be added to some category.
     */
    public void addParameter(Parameter parameter) {
        if (parameter != null) {
            // Invalid parameters are dropped and appear in no category.
            if (parameter.isValid()) {
                assignParameterToCategory(parameter);
            }
        }
    }

    /**
     * Forwards given parameter to the proper category.
     *
     * @param parameter Parameter to be assigned.
     */
    private void assignParameterToCategory(Parameter parameter) {
        boolean assigned = false;
        // The first category in list order whose line range holds the parameter takes it.
        for (Category category : categories) {
            assigned = category.addParameter(parameter);
            if (assigned) {
                return;
            }
        }
        // Reached only when no category accepted the parameter, because the loop returns on
        // success.
        if (!assigned) {
            uncategorized.addParameter(parameter);
        }
    }

    /**
     * Asks categories to add a given comment.
     *
     * @param comment Comment to be added to some category.
     */
    public void addComment(Comment comment) {
        if (comment != null) {
            if (comment.isValid()) {
                assignCommentToCategory(comment);
            }
        }
    }

    /**
     * Forwards given comment to the proper category.
     *
     * @param comment Comment to be assigned.
     */
    private void assignCommentToCategory(Comment comment) {
        boolean assigned = false;
        for (Category category : categories) {
            assigned = category.addComment(comment);
            if (assigned) {
                return;
            }
        }
        if (!assigned) {
            uncategorized.addComment(comment);
        }
    }

    /** Returns content of the backing page header preceded by the defines forced by the page (if any).
     *
     * @return Content of the backing page header file.
     */
    public String getHeaderFileContent() {
        // Built once and cached. Later changes to the file are not seen.
        if (headerFileContent == null) {
            StringBuilder content = new StringBuilder();
            if(hasDefines()) {
                content.append(generateForcedDefines());
            }
            // When the file cannot be read, the content is only the forced defines, or the empty
            // string.
            String pageHeaderFileContent = getFileContent(headerFile);
            if (pageHeaderFileContent != null) {
                content.append(pageHeaderFileContent);
            }
            headerFileContent = content.toString();
        }
        return headerFileContent;
    }
    
    /** Creates Map for fast accessing parameters with their names. */
    public void createParametersMap() {
    	parametersMap = new TreeMap<String, Parameter>();
        for (Parameter parameter : getAllParameters()) {
        	// For duplicate names, the parameter listed later replaces the earlier one.
        	parametersMap.put(parameter.getName(), parameter);
        }
    }
    
    /** Returns Map with parameter names as keys for fast accessing parameters. */
    public Map<String, Parameter> getParametersMap() {
    	// Built lazily. A page with no parameters rebuilds on every call. Parameters added after a
    	// non-empty build are missing until createParametersMap is called again.
    	if (parametersMap == null || parametersMap.size() == 0) {
    		createParametersMap();
    	}
    	return parametersMap;
    }
    
    /** Check if defines are forced in the page.
     *
     * @return True if page is to force defines.
     */
    private boolean hasDefines() {
        if (defines != null && defines.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Generates part of the header where defines forced by the page are set.
     *
     * @return Defines placed in the string to be placed at the beginning of the file content.
     */
    private String generateForcedDefines() {
        StringBuilder generatedDefines = null;
        if (hasDefines()) {
        	// Example: defines {A=1} give a line separator, then "#define A 1", then a line
        	// separator. Entry order follows the map's iteration order.
        	generatedDefines = new StringBuilder(newline);
            for (Map.Entry<String, String> entry : defines.entrySet()) {
            	generatedDefines.append("#define ");
            	generatedDefines.append(entry.getKey());
            	generatedDefines.append(' ');
            	generatedDefines.append(entry.getValue());
            	generatedDefines.append(newline);
            }
        } else {
        	generatedDefines = new StringBuilder("");
        }
        return generatedDefines.toString();
    }

    /**
     * Returns content of the file.
     *
     * @param file File to be read.
     * @return Content of the file or null if problem occurred.
     */
    private String getFileContent(File file) {
        // The byte array is sized from the file length and filled by one read call. It is decoded
        // with the platform default charset.
        int size = (int) file.length();
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] readBytes = new byte[size];
            fis.read(readBytes);
            return new String(readBytes);
        } catch (IOException ex) {
            return null;
        }
    }
}
