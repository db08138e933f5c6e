package com.elnerix.mqx.configuration.editor.model.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a Comment item.
 */
public class CommentItem extends PreprocessorItem {
	/**
	 * Comment that user inserted in file.
	 */
	private String userDescription;
	
	/**
	 * Comment got from the file.
	 */
	private String comment;
	
	/**
	 * Constructor. Creates an instance of CommentItem.
	 * 
	 * @param comment Comment
	 * @param lineNumber Line where comment begins.
	 */
	public CommentItem(String comment, int lineNumber) {
		// The raw text is kept as given, and the stripped form is computed once here.
		super(lineNumber);
		this.comment = comment;
		this.userDescription = this.stripComment(comment);
	}
	
	/**
	 * Constructor. Creates an instance of CommentItem.
	 * 
	 * @param comment Comment
	 * @param lineNumber Line where comment begins.
	 */
	public CommentItem(char[] comment, int lineNumber) {
		super(lineNumber);
		this.comment = new String(comment);
		this.userDescription = this.stripComment(this.comment);
	}
	
	/**
	 * Returns user description from comment. It means that it returns comment without
	 * the comment tokens '/*', '*' + '/' and '**'. It's ready to insert to file.
	 * 
	 * @return User description
	 */
	public String getUserDescription() {
		return this.userDescription;
	}
	
	/**
	 * Returns comment that we got from editor. It has whole comment included comment tokens.
	 * If we have simple comment like /*comment* / it returns the same.
	 * 
	 * @return Comment (unstripped)
	 */
	public String getUnstripped() {
		return this.comment;
	}
	
	/**
	 * A null comment yields a null description.
	 */
	private String stripComment(String comment) {
		
		if(comment == null) {
			return null;
		}
		
		Pattern findComment = Pattern.compile("(\\Q**\\E[ \\t]*|\\Q/*\\E(\\*(?!/))*[ \\t]*|[ \\t]*\\Q*/\\E)"); //$NON-NLS-1$
		Matcher matcher = findComment.matcher(comment);
		String stripedComment = matcher.replaceAll(""); //$NON-NLS-1$
		return stripedComment.trim();
	}
}
