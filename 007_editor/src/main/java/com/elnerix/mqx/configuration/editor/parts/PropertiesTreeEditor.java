/*
 * Shows one page of configuration parameters as an editable tree with a search box above it and a
 * read-only description pane below it, as one tab of the parent configuration editor.
 * createPartControl builds the columns, wires cell editors, sorting and filtering, and links tree
 * selection to the description pane. The editing-support classes call treeModified to mark the tab
 * dirty. The parent editor shares the lists of parameters to highlight and unhighlight, and this
 * part reads both lists and rewrites the unhighlight list. refresh and
 * refreshHighlightedAndUnhighlighted redraw rows after the model or those lists change.
 */
package com.elnerix.mqx.configuration.editor.parts;

import com.elnerix.mqx.configuration.editor.Activator;
import com.elnerix.mqx.configuration.editor.ConfigurationEditor;
import com.elnerix.mqx.configuration.editor.model.Category;
import com.elnerix.mqx.configuration.editor.model.Comment;
import com.elnerix.mqx.configuration.editor.model.Page;
import com.elnerix.mqx.configuration.editor.model.Parameter;
import com.elnerix.mqx.configuration.editor.parts.utils.ElementsSorter;
import com.elnerix.mqx.configuration.editor.parts.utils.PageContentProvider;
import com.elnerix.mqx.configuration.editor.parts.utils.ParametersEditingSupport;
import com.elnerix.mqx.configuration.editor.parts.utils.ParametersFilter;
import com.elnerix.mqx.configuration.editor.parts.utils.PropertiesTreeColumnLabelProvider;
import com.elnerix.mqx.configuration.editor.parts.utils.SearchText;
import com.elnerix.mqx.configuration.editor.parts.utils.StoreInFileEditingSupport;
import com.elnerix.mqx.configuration.editor.parts.utils.UserDescriptionEditingSupport;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.viewers.TreeViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * One tab of the form editor
 * 
 */
public class PropertiesTreeEditor extends EditorPart {

	/**
	 * The page is both the viewer input and the source of the parameters that refresh redraws.
	 */
	private Page page;
	private TreeViewer viewer;
	/**
	 * Becomes true on the first edit through treeModified and false again in doSave; isDirty
	 * reports it to the workbench.
	 */
	private boolean isDirty;
	/**
	 * A single filter instance is reused for every search, so its pattern is replaced rather than
	 * a new filter being created.
	 */
	private final ParametersFilter filter;
	/**
	 * The parent editor supplies the highlight lists and input-state validation for this tab.
	 */
	private ConfigurationEditor editor;

	/**
	 * The images are created once when the class loads and are shared by every instance of this
	 * tab.
	 */
	private static final Image enabledImage = Activator.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/enabled.png").createImage();
	private static final Image disabledImage = Activator.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/disabled.png").createImage();
	private static final Image tickImage = Activator.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/tick.png").createImage();
	
	public PropertiesTreeEditor(Page page, ConfigurationEditor editor) {
		super();
		this.page = page;
		this.editor = editor;
		this.isDirty = false;
		this.filter = new ParametersFilter();
	}
	
	@Override
	public void doSave(IProgressMonitor monitor) {
		// Only the dirty flag is reset here; firing PROP_DIRTY lets the workbench update its save
		// state and tab marker.
		isDirty = false;
		firePropertyChange(PROP_DIRTY);
	}

	@Override
	public void doSaveAs() {
		
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
	}

	@Override
	public boolean isDirty() {
		return isDirty;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void createPartControl(Composite parent) {
		// The form layout stacks three areas: the search box over the left half at the top, the
		// tree below it down to 85% of the height, and the description pane filling the rest.
		Composite composite = new Composite(parent, SWT.NONE);
		FormLayout compositeLayout = new FormLayout();
		composite.setLayout(compositeLayout);
		
		SearchText searchText = new SearchText(composite, SWT.BORDER);
		FormData searchFormData = new FormData();
		searchFormData.left = new FormAttachment(0, 0);
		searchFormData.right = new FormAttachment(50, 0);
		searchFormData.top = new FormAttachment(0, 0);
		searchText.setLayoutData(searchFormData);
		searchText.setMessage("Type filter text here");
		
		Composite treeComposite = new Composite(composite, SWT.NONE);
		FormData treeFormData = new FormData();
		treeFormData.left = new FormAttachment(0, 0);
		treeFormData.right = new FormAttachment(100, 0);
		treeFormData.top = new FormAttachment(searchText, 0);
		treeFormData.bottom = new FormAttachment(85, 0);
		treeComposite.setLayoutData(treeFormData);
		
		TreeColumnLayout layout = new TreeColumnLayout();
		treeComposite.setLayout(layout);
		viewer = new TreeViewer(treeComposite, SWT.FULL_SELECTION|SWT.SINGLE|SWT.H_SCROLL|SWT.V_SCROLL);
		Tree tree = viewer.getTree();
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);

		TreeViewerColumn treeViewerColumn = new TreeViewerColumn(viewer, SWT.NONE);
		TreeColumn treeColumn = treeViewerColumn.getColumn();
		// The weights 5, 1, 2 and 2 share the width that remains after the fixed-width icon
		// column; for example, the Parameter column gets 5/10 of it.
		layout.setColumnData(treeColumn, new ColumnWeightData(5));
		treeColumn.setText("Parameter");
		treeColumn.setToolTipText("Parameter");
		treeViewerColumn.setLabelProvider(new PropertiesTreeColumnLabelProvider() {
			@Override
			public String getText(Object element) {
		    	if (element instanceof Parameter) {
		    		return ((Parameter) element).getFriendlyName();
		    	} else if (element instanceof Category) {
		    		return ((Category) element).getName();
		    	} else if (element instanceof Comment) {
		    		return ((Comment) element).getComment();
		    	}
		    	
		    	return null;
		    }
		});
		
		treeViewerColumn = new TreeViewerColumn(viewer, SWT.NONE);
		treeColumn = treeViewerColumn.getColumn();
		layout.setColumnData(treeColumn, new ColumnWeightData(1));
		treeColumn.setText("Value");
		treeColumn.setToolTipText("Value");
		treeViewerColumn.setLabelProvider(new PropertiesTreeColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof Parameter) {
					try {
						// A failure to format the value shows an empty cell instead of breaking
						// the rendering of the whole tree.
						return ((Parameter) element).getPresentationStringValue();
					} catch (Exception e) {
						return "";
					}
				} else {
					return null;
				}
			}
			
			@Override
			public Color getBackground(Object element) {
				if (element instanceof Parameter) {
					// An invalid value is coloured red before the highlight check, so red wins
					// over yellow when a parameter is both invalid and highlighted.
					if (!((Parameter) element).isValid()) {
						return viewer.getControl().getDisplay().getSystemColor(SWT.COLOR_RED);
					} else if (editor.getParametersToHighlight().contains(element)) {
						return viewer.getControl().getDisplay().getSystemColor(SWT.COLOR_YELLOW);
					}
				}
				
				return super.getBackground(element);				
			}
			
			@Override
			public String getToolTipText(Object element) {
				// Only invalid parameters get a tooltip, and it carries their error message;
				// enableFor below is what makes column tooltips appear at all.
				if ( element instanceof Parameter && !((Parameter) element).isValid()) {
					return ((Parameter) element).getErrorMessage();
				} else {
					return null;
				}
			}

		});
		treeViewerColumn.setEditingSupport(new ParametersEditingSupport(viewer, this));
		ColumnViewerToolTipSupport.enableFor(viewer);
		
		treeViewerColumn = new TreeViewerColumn(viewer, SWT.NONE);
		treeColumn = treeViewerColumn.getColumn();
		// The column is as wide as the larger of the tick header icon and the enabled row icon, so
		// neither is clipped; the last ColumnPixelData argument adds the platform trim on top of
		// that width.
		final int iconWidth = Math.max(tickImage.getBounds().width, enabledImage.getBounds().width); 
		layout.setColumnData(treeColumn, new ColumnPixelData(iconWidth, false, true));
		treeColumn.setImage(tickImage);
		treeColumn.setToolTipText("Store the Parameter in the user_config.h file");
		treeColumn.setResizable(false);
		treeViewerColumn.setLabelProvider(new PropertiesTreeColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return null;
			}
			
			@Override
			public Image getImage(Object element) {
				if (element instanceof Parameter) {
					Parameter parameter = (Parameter) element;
					
					if (parameter.isParameterStoredInUserConfig()) {
						return enabledImage;
					} else {
						return disabledImage;
					}
				} else {
					return null;
				}
			}
		});
		treeViewerColumn.setEditingSupport(new StoreInFileEditingSupport(viewer, this));
		
		treeViewerColumn = new TreeViewerColumn(viewer, SWT.NONE);
		treeColumn = treeViewerColumn.getColumn();
		layout.setColumnData(treeColumn, new ColumnWeightData(2));
		treeColumn.setText("Defined in");
		treeColumn.setToolTipText("A file in which the Parameter is defined");
		treeViewerColumn.setLabelProvider(new PropertiesTreeColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof Parameter) {
					return ((Parameter) element).getDefinitionFile();
				} else if (element instanceof Category) {
					return "";
				} else {
					return null;
				}
			}
		});

		treeViewerColumn = new TreeViewerColumn(viewer, SWT.NONE);
		treeColumn = treeViewerColumn.getColumn();
		layout.setColumnData(treeColumn, new ColumnWeightData(2));
		treeColumn.setText("User's comment");
		treeColumn.setToolTipText("User's comment stored in the user_config.h file");
		treeViewerColumn.setLabelProvider(new PropertiesTreeColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof Parameter) {
					// Line breaks are shown as a visible backslash-n so that a multi-line comment
					// fits in a single tree row.
					return convertNewLineToVisibleCharacters(((Parameter) element).getUserComment());
				} else {
					return null;
				}
			}
		});
		treeViewerColumn.setEditingSupport(new UserDescriptionEditingSupport(viewer, this)); 

		TreeViewerFocusCellManager focusManager = new TreeViewerFocusCellManager(viewer,
				new FocusCellOwnerDrawHighlighter(viewer));
		ColumnViewerEditorActivationStrategy strategy = new ColumnViewerEditorActivationStrategy(viewer) {
			@Override
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				// Enter or keypad Enter on the focused cell opens its editor; every other event
				// falls back to the default activation rules, such as a mouse click.
				if (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED) {
					if ((event.keyCode == SWT.CR) || (event.keyCode == SWT.KEYPAD_CR)) {
						return true;
					}
				}
				
				return super.isEditorActivationEvent(event);
			}
		};
		TreeViewerEditor.create(viewer, focusManager, strategy, ColumnViewerEditor.KEYBOARD_ACTIVATION);
				
		// The input is set before the comparator is installed, and ElementsSorter then orders the
		// elements the content provider returns.
		viewer.setContentProvider(new PageContentProvider());
		viewer.setInput(page);
		viewer.setComparator(new ElementsSorter());		
				
		final StyledText description = new StyledText(composite, SWT.BORDER|SWT.MULTI|SWT.READ_ONLY|SWT.WRAP|SWT.V_SCROLL);
		FormData descriptionFormData = new FormData();
		descriptionFormData.left = new FormAttachment(0, 0);
		descriptionFormData.right = new FormAttachment(100, 0);
		descriptionFormData.top = new FormAttachment(treeComposite, 0);
		descriptionFormData.bottom = new FormAttachment(100, 0);
		description.setLayoutData(descriptionFormData);
		
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection) event.getSelection();
					// With single selection the first element is the whole selection; categories
					// and comments clear the pane, so it never shows a stale description.
					if (selection.getFirstElement() instanceof Parameter) {
						Parameter parameter = (Parameter) selection.getFirstElement();
						description.setText(parameter.getDescription());
						// The bold ranges are computed from the same description text that was
						// just set, so their offsets line up with the pane's content.
						StyleRange[] ranges = prepareStyleForDescription(parameter.getDescription(), 
								parameter.getName());
						description.setStyleRanges(ranges);
					} else {
						description.setText("");
					}
				}
			}
		});
				
		searchText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Removing and re-adding the filter makes the viewer filter again with the new
				// pattern on every keystroke.
				viewer.removeFilter(filter);
				filter.setPattern(((Text) e.widget).getText());
				viewer.addFilter(filter);
			}
		});
	}
	
	public void expand() {
		// Expands the tree so that the first two levels below the page input are visible.
		viewer.expandToLevel(2);
	}
	
	public void treeModified() {
		// PROP_DIRTY fires only on the change from clean to dirty, so repeated edits do not send
		// repeated events.
		if (!isDirty()) {
			isDirty = true;
			firePropertyChange(PROP_DIRTY);
		}
	}
	
	@Override
	public void setFocus() {
		
	}

	public void refresh() {
		// Only parameter rows are refreshed, so their labels, colours and icons are recomputed;
		// category and comment rows are left as they are.
		for (Parameter parameter : page.getAllParameters()) {
			viewer.refresh(parameter);
		}
	}
	
	public void refreshHighlightedAndUnhighlighted() {
		List<Parameter> toHighlight = editor.getParametersToHighlight();
		List<Parameter> toUnhighlight = editor.getParametersToUnhighlight();
		List<Parameter> toUnhighlightNew = new LinkedList<Parameter>();
		
		// Entries that belong to this page are redrawn and dropped, and the rest are kept so
		// another page's tab can handle them. For example, with A on this page and B elsewhere, A
		// is refreshed and the list becomes [B].
		for (Parameter parameter : toUnhighlight) {
			if (parameter.getParentPage().equals(page)) {
				viewer.refresh(parameter);
			} else {
				toUnhighlightNew.add(parameter);
			}
		}
		editor.setParametersToUnhighlight(toUnhighlightNew);
		
		// Every parameter in the highlight list is refreshed without a page check, and the list is
		// left unchanged for the other tabs.
		for (Parameter parameter : toHighlight) {
			viewer.refresh(parameter);
		}		
	}
	
	/**
	 * Prepare style range for description parameter - parameter name inside text
	 * should be exposed as bold
	 */
	private StyleRange[] prepareStyleForDescription(String description, String parameterName) {
		ArrayList<StyleRange> styles = new ArrayList<StyleRange>();
		// The parameter name is compiled as a regular expression, and each range starts at a match
		// and spans the name's length. For example, the name FOO in "Set FOO to enable FOO" gives
		// bold ranges at offsets 4 and 18, each 3 characters long.
		Pattern pattern = Pattern.compile(parameterName);
		Matcher matcher = pattern.matcher(description);
		
		while (matcher.find()) {
			StyleRange styleRange = new StyleRange();
			styleRange.start = matcher.start();
			styleRange.length = parameterName.length();
			styleRange.fontStyle = SWT.BOLD;
			styles.add(styleRange);
		}
		
		// An empty list yields an empty array, which sets no styling on the pane.
		StyleRange[] array = new StyleRange[styles.size()];
		return styles.toArray(array);
	}
	
	private String convertNewLineToVisibleCharacters(String text) {
		// A null comment stays null, so the label provider shows nothing for it.
		if (text == null) {
			return null;
		}
		
		// The replacement string yields a literal backslash followed by n, and carriage returns
		// are then removed. For example, "a\r\nb" becomes a, backslash, n, b.
		return text.replaceAll("\n", "\\\\n").replaceAll("\r", "");
	}
	
	public ConfigurationEditor getConfigurationEditor() {
		return this.editor;
	}
	
	public boolean validateEditorInputState() {
	    // The editing-support classes reach the parent editor's check through this tab before they
	    // change a value.
	    return editor.validateEditorInputState();
	}

}
