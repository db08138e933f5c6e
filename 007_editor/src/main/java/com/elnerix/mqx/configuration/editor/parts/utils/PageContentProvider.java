/*
 * Feeds a tree viewer from a Page. The page's categories are the roots, and each category's
 * children are its subcategories, then its parameters, then its comments, in that order before any
 * sorter applies. The page is captured in inputChanged, so getElements needs a Page input to have
 * been set first.
 */
package com.elnerix.mqx.configuration.editor.parts.utils;

import com.elnerix.mqx.configuration.editor.model.Category;
import com.elnerix.mqx.configuration.editor.model.Page;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Class for providing parameters and categories from page to viewer
 */
public class PageContentProvider implements ITreeContentProvider {

	/**
	 * Page with categories and parameters to show
	 */
	Page page;
	
	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof Category) { 
			Category category = (Category) parentElement;
			ArrayList<Object> children = new ArrayList<Object>();
			children.addAll(category.getSubcategories());
			children.addAll(category.getParameters());
			children.addAll(category.getComments());
			return children.toArray();
		}
		
		// Parameters and comments are leaves; hasChildren returns false for them.
		return null;
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof Category) {
			if (((Category) element).getParameters().size() > 0 ||
					((Category) element).getSubcategories().size() > 0 ||
					((Category) element).getComments().size() > 0) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return page.getCategories().toArray();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Any non-Page input fails this cast, and a null input leaves page null for the next
		// getElements call.
		this.page = (Page) newInput;
	}
}
