package com.elnerix.mqx.configuration.editor.parts.utils;

import com.elnerix.mqx.configuration.editor.Activator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Class responsible for creating text field for search purposes together with
 * erase button which allows to clear the text field.
 * 
 */
public class SearchText extends Composite {
	
	// =========================================================================
	// Internal data.
	// =========================================================================

	/** Text field for entering search pattern */
	private final Text text;

	/** Erase button to clear search line */
	private final Button button;

	/** Non pressed erase button image icon */
	private final Image eraseImage = Activator.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/erase_button.png").createImage();

	/** Pressed erase button image icon */
	private final Image erasePressedImage = Activator.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/erase_button_pressed.png").createImage();
	
	/** Hover over erase button image icon */
	private final Image eraseHoverImage = Activator.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/erase_button_hover.png").createImage();
	
	// =========================================================================
	// Public methods.
	// =========================================================================

	/**
	 * Constructor.
	 */
	public SearchText(final Composite parent, final int style) {

		super(parent, style);
		// FormLayout pins the erase button to the top-right corner and lets the text take the
		// remaining width.
		setLayout(new FormLayout());
		addDisposeListener(e -> {
			eraseImage.dispose();
			erasePressedImage.dispose();
			eraseHoverImage.dispose();
		});
		
		// Create button.
		button = new Button(this, SWT.PUSH);
		FormData buttonData = new FormData();
		buttonData.top = new FormAttachment(0,0);
		// The button box matches the erase image: top at 0, bottom at the image height, right at
		// the composite's right edge, left one image width before it. A 16x16 image gives a 16x16
		// box.
		buttonData.bottom = new FormAttachment(0, eraseImage.getImageData().height);
		buttonData.right = new FormAttachment(100,0);
		buttonData.left = new FormAttachment(100,-eraseImage.getImageData().width);
		button.setLayoutData(buttonData);
		
		// Create text.
		text = new Text(this, SWT.SINGLE);
		FormData textData = new FormData();
		textData.left = new FormAttachment(0,0);
		// The text ends where the button begins, so the two never overlap.
		textData.right = new FormAttachment(button,0);
		textData.top = new FormAttachment(0,0);
		// The text spans the full height, while the button is only as tall as its image.
		textData.bottom = new FormAttachment(100, 0);
		text.setLayoutData(textData);

		// Init button.
		initEraseButton();
		
		// Change background.
		setBackground(text.getBackground());
	}

	/*
	 * Adds a modify listener to the text field.
	 */
	public void addModifyListener(final ModifyListener modifyListener) {
		// Listeners are attached to the inner Text, so the widget in their events is the Text, not
		// this composite.
		text.addModifyListener(modifyListener);
	}

	/*
	 * Removes a modify listener from the text field.
	 */
	public void removeModifyListener(final ModifyListener modifyListener) {
		text.removeModifyListener(modifyListener);
	}

	/*
	 * Sets the hint message shown in the empty text field.
	 */
	public void setMessage(final String message) {
		// The hint shows only while the field is empty.
		text.setMessage(message);
	}

	// =========================================================================
	// Private methods.
	// =========================================================================

	/*
	 * Initializes erase button
	 */
	private void initEraseButton() {
		// The initial size matches the image; the form data set above governs the size after
		// layout.
		button.setSize(eraseImage.getImageData().width, eraseImage.getImageData().height);
		button.setImage(eraseImage);
		
		button.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing the text fires the modify listeners, which hides the button and
				// notifies listeners added through addModifyListener.
				text.setText("");
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		button.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {}

			@Override
			public void mouseDown(MouseEvent e) {
				// Image states: pressed while the mouse is held, hover after release or while
				// moving over the button, normal after leaving it.
				button.setImage(erasePressedImage);
			}

			@Override
			public void mouseUp(MouseEvent e) {
				button.setImage(eraseHoverImage);
			}
		});
		
		button.addMouseMoveListener(new MouseMoveListener() {
			
			@Override
			public void mouseMove(MouseEvent e) {
				// mouseEnter does nothing, so the hover image is set on every move instead.
				button.setImage(eraseHoverImage);
			}
		});
		
		button.addMouseTrackListener(new MouseTrackListener() {

			@Override
			public void mouseEnter(MouseEvent e) {}

			@Override
			public void mouseExit(MouseEvent e) {
				button.setImage(eraseImage);
			}

			@Override
			public void mouseHover(MouseEvent e) {				
			}
		});
		
		// Hide button.
		button.setVisible(false);
		
		// Add modify listener to hide it when text is empty.
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// The button shows only while there is text to clear; it starts hidden.
				if (((Text)e.widget).getText().length() == 0) {
					button.setVisible(false);
				}
				else {
					button.setVisible(true);
				}
			}
		});
	}
}
