package com.elnerix.mqx.configuration.editor.model;

/**
 * A comment of the master header shown in the trees, placed among the parameters by its line.
 */
public class Comment {

    /** Text of the comment. */
    private String comment;
    /** Line of the comment in the master header; -1 until set. */
    private int lineNumber = -1;
    /** Category in which the comment is presented. */
    private Category category;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    /**
     * A comment is shown only with some text and a line.
     */
    public boolean isValid() {
        return comment != null && comment.trim().length() > 0 && lineNumber >= 0;
    }

    public int compareTo(Comment comment) {
        return this.getLineNumber() - comment.getLineNumber();
    }

    public int compareTo(Parameter parameter) {
        return this.getLineNumber() - parameter.getLineNumber();
    }
}
