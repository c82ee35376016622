/*
 * Reacts to system clipboard flavor changes for a ClipboardController: it clears the owner's type
 * text when the contents cannot be read or lack the owner's flavor, and broadcasts the owner's
 * serialized state only if the text differs from before.
 */
package com.dravera.visu.logic.controllers;

import com.dravera.visu.common.exceptions.ExceptionReporter;

import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.Transferable;

/**
 * Listener that registeres changes of the clipboard.
 */
final class ClipboardListener implements FlavorListener {

	private final ProjectController controller;

	final ClipboardController owner;

	// ###########################################################

	/**
	 * ClipboardListener.
	 * 
	 * @param owner
	 *            the parental owner
	 * @param controller
	 *            main controller
	 */
	public ClipboardListener(ClipboardController owner,
			ProjectController controller) {
		this.owner = owner;
		this.controller = controller;
	}

	// ###########################################################

	@Override
	public void flavorsChanged(FlavorEvent event) {
		String old = owner.getText();
		Transferable clipData = null;

		try {
			clipData = owner.clipboard.getContents(null);
		} catch (IllegalStateException | IllegalArgumentException e) {
			owner.setText((""));
			ExceptionReporter.reportException(e);
		}

		// Contents that do carry the owner's flavor leave the text untouched, since this listener
		// does not read their type.
		if (clipData != null
				&& !clipData.isDataFlavorSupported(owner.flavor)) {
			owner.setText("");
		}
		// Comparing against the earlier text suppresses repeat broadcasts, such as when the text
		// was already empty and is cleared again.
		if (!old.equals(owner.getText())) {
			controller.broadcast(owner.serializeState());
		}
	}

}
