/*
 * Orders tree elements for the viewer by delegating to each model object's own compareTo.
 * Categories compare with categories, and parameters and comments compare with each other in
 * either order; every other pairing is treated as equal.
 */
package com.elnerix.mqx.configuration.editor.parts.utils;

import com.elnerix.mqx.configuration.editor.model.Category;
import com.elnerix.mqx.configuration.editor.model.Comment;
import com.elnerix.mqx.configuration.editor.model.Parameter;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Class for sorting parameters and categories in viewer.
 * 
 */
public class ElementsSorter extends ViewerSorter {

	public int compare(Viewer viewer, Object e1, Object e2) {
		if (e1 instanceof Category && e2 instanceof Category) {
			Category c1 = (Category) e1;
			Category c2 = (Category) e2;
			return c1.compareTo(c2);
		} else if (e1 instanceof Parameter && e2 instanceof Parameter) {
			Parameter p1 = (Parameter) e1;
			Parameter p2 = (Parameter) e2;
			return p1.compareTo(p2);
		} else if (e1 instanceof Parameter && e2 instanceof Comment) {
			Parameter p1 = (Parameter) e1;
			Comment c2 = (Comment) e2;
			return p1.compareTo(c2);
		} else if (e1 instanceof Comment && e2 instanceof Comment) {
			Comment c1 = (Comment) e1;
			Comment c2 = (Comment) e2;
			return c1.compareTo(c2);
		} else if (e1 instanceof Comment && e2 instanceof Parameter) {
			Comment c1 = (Comment) e1;
			Parameter p2 = (Parameter) e2;
			return c1.compareTo(p2);
		}
		
		// Reached for a Category paired with a Parameter or Comment, or for any other type, so
		// such pairs get no order relative to each other.
		return 0;
	}
}
