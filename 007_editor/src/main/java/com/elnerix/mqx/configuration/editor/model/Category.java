package com.elnerix.mqx.configuration.editor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents category of parameters.
 */
public class Category implements Comparable<Category> {

    /** Name (title) of the category. */
    private String name;
    /** Line number with category's marker in the header file. */
    private int startLine;
    /** Line number with last category's parameter in the header file. */
    private int endLine;
    /**
     * Order value used to display categories in lists.
     * Categories with lower order value will be displayed with higher priority.
     */
    private int order;
    /** Reference to the parent category. Set only for subcategories, null otherwise. */
    private final Category parent;
    /** Parameters assigned to this category. */
    private ArrayList<Parameter> parameters;
    /** Comments within category lines. */
    private ArrayList<Comment> comments;
    /** Subcategories nested in this category. */
    private ArrayList<Category> subcategories;

    /**
     * Creates a new category.
     *
     * @param parent Reference to the parent category.
     */
    public Category(Category parent) {
        // Line range 0..0 accepts only line 0 until setStartLine and setEndLine are called.
        this.name = "";
        this.parent = parent;
        startLine = 0;
        endLine = 0;
        // The default order of 1000 sorts this after categories given a lower order. The
        // uncategorized pseudo-category of Page uses 10000 so it sorts after both.
        order = 1000;
        parameters = new ArrayList<Parameter>();
        comments = new ArrayList<Comment>();
        subcategories = new ArrayList<Category>();
    }

    /**
     * 	Returns a list of category's parameters without subcategories.<br/>
     *  If such parameters doesn't exist, returned list will be empty (but not null).
     *
     * @return List of category's parameters.
     */
    public ArrayList<Parameter> getParameters() {
        // Returns the internal list, so changes made by the caller change the category.
        return parameters;
    }

    /**
    * 	Returns a list of category's parameters including subcategories (recursively).<br/>
    *  If such parameters doesn't exist, returned list will be empty (but not null).
    *
    * @return List of category's parameters.
    */
   public ArrayList<Parameter> getParametersIncludingSubcategories() {
       // Own parameters come first, then each subcategory's in list order, depth first.
       ArrayList<Parameter> allParameters = new ArrayList<Parameter>();
       allParameters.addAll(parameters);
       if(subcategories.size() <= 0)
           return allParameters;
       for(Category subcategory : subcategories) {
           allParameters.addAll(subcategory.getParametersIncludingSubcategories());
       }
       return allParameters;
   }

    /**
     * Assigns parameter to the category/subcategory based on line numbers.<br/>
     * First checks (recursively) if given parameter belongs to any subcategory.<br/>
     * If yes - operation is transferred to that subcategory.
     *
     * @param parameter Parameter object to assign.
     *
     * @return True if paremeter was correctly assigned, false otherwise.
     */
    public boolean addParameter(Parameter parameter) {
        // Both bounds are inclusive, so a parameter on startLine or endLine belongs here.
        if(parameter.getLineNumber() < startLine || parameter.getLineNumber() > endLine)
            return false;
        boolean assigned = false;
        // The first subcategory whose range holds the line wins. With overlapping ranges,
        // insertion order decides. This category keeps the parameter only when none claims it.
        for(Category category : subcategories) {
            assigned = category.addParameter(parameter);
            if(assigned)
                return true;
        }
        // Duplicates are not checked, so adding the same parameter twice lists it twice.
        parameters.add(parameter);
        parameter.setCategory(this);
        return true;
    }

    /**
     * Returns a list of comments assigned to the category.
     *
     * @return list of comments assigned to the category
     */
    public List<Comment> getComments() {
        return comments;
    }

    /**
     * Assigns comment to the category based on line number.
     * First checks (recursively) if given comment belongs to any subcategory.
     * If yes - operation is transferred to that subcategory.
     */
    public boolean addComment(Comment comment) {
        // Same inclusive range and subcategory-first rules as addParameter.
        if (comment.getLineNumber() < startLine || comment.getLineNumber() > endLine) {
            return false;
        }
        boolean assigned = false;
        for (Category category : subcategories) {
            assigned = category.addComment(comment);
            if (assigned) {
                return true;
            }
        }
        comments.add(comment);
        comment.setCategory(this);
        return true;
    }

    /**
     * Returns name (title) of the category.
     *
     * @return Category's name.
     */
    public String getName() {
        return name;
    }

    /**
     * Adds subcategory.
     *
     * @param category Category to be added as nested inside this category.
     */
    public void addSubcategory(Category category) {
        // Neither the range nor the parent reference of the added category is checked or set here.
        subcategories.add(category);
    }

    /**
     * Returns true if category has subcategories.
     *
     * @return <code>true</code> if category has subcategories.
     */
    public boolean hasSubcategories() {
        if (subcategories.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns a list of subcategories.
     *
     * @return  List of subcategories (if exist).
     */
    public ArrayList<Category> getSubcategories() {
        return subcategories;
    }

    /**
     * Sets the line number with category's title in the header file.
     *
     * @param startLine Line number of the category's start.
     */
    public void setStartLine(int startLine) {
        this.startLine = startLine;
    }

    /**
     * Sets the line number of the last category's parameter in the header file.
     *
     * @param endLine Line number of the category's end.
     */
    public void setEndLine(int endLine) {
        this.endLine = endLine;
    }

    /**
     * Sets category's name (title).
     *
     * @param name Category's name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the reference to the parent category or null (for categories without parents).
     *
     * @return Reference to the parent category.
     */
    public Category getParent() {
        return parent;
    }

    // Categories are compared by their order values.
    public int compareTo(Category category) {
        // Orders are never negative (setOrder clamps and the default is 1000), so this difference
        // cannot overflow.
        return this.getOrder() - category.getOrder();
    }

    /**
     * Gets order number of the category.
     *
     * @return Order number of the category.
     */
    public int getOrder() {
        return order;
    }

    /**
     * Sets order value.<br/>
     * Order affects categories displaying.<br/>
     * Categories with lower order values will be placed nearer the top of the list.<br/>
     * Negative values are stored as 0.
     *
     * @param order Order number to be set.
     */
    public void setOrder(int order) {
        // For example, -5 is stored as 0.
        if(order < 0)
            this.order = 0;
        else
            this.order = order;
    }

    /**
     * Returns true if category has no parameters assigned.
     *
     * @return True if category has no parameters assigned.
     */
    public boolean isEmpty() {
        // Parameters in nested subcategories count, so a category holding only nested parameters
        // is not empty. Comments are not counted.
        if(getParametersIncludingSubcategories().size() == 0) {
            return true;
        }
        return false;
    }
}
