package com.elnerix.mqx.configuration.editor.parts.utils;

import com.elnerix.mqx.configuration.editor.model.Category;
import com.elnerix.mqx.configuration.editor.model.Comment;
import com.elnerix.mqx.configuration.editor.model.Parameter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Class used to filter parameters shown in viewer.
 */
public class ParametersFilter extends ViewerFilter {

	 /**
	  * The empty pattern matches every name, so all parameters show until setPattern is called.
	  */
	 private Pattern pattern = Pattern.compile("");
	 private Matcher matcher;
	
	/*
	 * Checks if specified element should be visible (if it matches filter) or not
	 */
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Categories and comments always pass, so a category stays visible even when none of its
		// parameters match.
		if (element instanceof Category) {
			return true;
		} else if (element instanceof Comment) {
			return true;
		} else if (element instanceof Parameter) {
			Parameter parameter = (Parameter)element;
			// Both the name and the pattern are lowercased, and find() accepts a match anywhere in
			// the name.
			matcher = pattern.matcher(parameter.getFriendlyName().toLowerCase());
			
			 if (matcher.find()) {
				 return true;
			 } else {
				 return false;
			 }
		}
		
		return false;
	}
	
	/**
	 * Sets a new pattern used for filtering
	 * @param pattern
	 */
	public void setPattern(String pattern) {
		// The argument is a regular expression; invalid syntax throws PatternSyntaxException and
		// the previous pattern stays in place.
		this.pattern = Pattern.compile(pattern.toLowerCase());
	}
}
