package com.dravera.visu.logic.controllers;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * ClipboardTransferable.
 */
public final class ClipboardTransferable implements Transferable {

	/**
	 * Payload that will be set into the clipboard to transfer the arbitrary
	 * serializable <code>Object</code>s
	 */
	private final ClipboardPayload payload;

	/**
	 * Used only to share the owner's flavor instance.
	 */
	final ClipboardController owner;

	// ###########################################################

	/**
	 * ClipboardTransferable.
	 * 
	 * @param owner
	 *            the parental controller
	 * @param payload
	 *            the payload to transfer
	 */
	public ClipboardTransferable(ClipboardController owner,
			ClipboardPayload payload) {
		this.owner = owner;
		this.payload = payload;
	}

	// ###########################################################

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// A single flavor is offered; other applications see no text representation.
		return new DataFlavor[] { owner.flavor };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return owner.flavor.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		if (isDataFlavorSupported(flavor)) {
			// The same payload instance is returned each time.
			return payload;
		}

		throw new UnsupportedFlavorException(flavor);
	}

}
