package com.dravera.visu.logic.controllers;

import com.google.gson.JsonArray;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.ClipboardAddException;
import com.dravera.visu.common.exceptions.ClipboardRetrieveException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.enums.ResourceType;
import com.dravera.visu.model.enums.VisuObjectType;
import com.dravera.visu.model.state.ClipboardEntry;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * ClipboardController.
 */
public final class ClipboardController {

	/** Name of the clipboard data flavor */
	protected static final String FLAVOR_NAME = "PASvisuFlavor";

	/**
	 * Constant value for the text type; not referenced in this class.
	 */
	protected static final String TEXT_TYPE = "TEXT";

	// ###########################################################

	/** State holding the type of the current clipboard content */
	private final ClipboardEntry state;

	/** The clipboard itself */
	protected final Clipboard clipboard;

	/** The flavor of the data to access it in the system clipboard */
	protected final DataFlavor flavor;

	// ###########################################################

	/**
	 * ClipboardController.
	 * 
	 * @param controller
	 *            the parental controller
	 */
	protected ClipboardController(ProjectController controller) {
		// The flavor wraps ClipboardPayload, so only content placed by this class matches it.
		this.flavor = new DataFlavor(ClipboardPayload.class, FLAVOR_NAME);
		this.clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// Reads the current system clipboard once so the state reflects content placed before
		// startup.
		this.state = new ClipboardEntry(readClipboard());

		// The listener keeps the state in line with later clipboard changes and broadcasts them.
		ClipboardListener cListener = new ClipboardListener(this, controller);

		// add the flavor listener to the clipboard
		clipboard.addFlavorListener(cListener);
	}

	/**
	 * Getter for the <code>ClipboardEntry</code>.
	 * 
	 * @return the clipboard entry
	 */
	public ClipboardEntry getState() {
		return state;
	}

	/**
	 * Getter for the clipboard entry.
	 * 
	 * @return the clipboard entry
	 */
	public String getText() {
		return state.getPaste();
	}

	/**
	 * Sets the text to a new value.
	 * 
	 * @param value
	 *            new text
	 */
	protected void setText(String value) {
		state.setPaste(value);
	}

	/**
	 * Sets the clipboard content to a new value.
	 * 
	 * @param type
	 *            the type of the set content
	 * @param json
	 *            new value to set
	 * @throws ClipboardAddException
	 *             thrown if the content cannot be added to the clipboard
	 */
	public void setContents(String type, JsonArray json)
			throws ClipboardAddException {
		try {
			Transferable tr = new ClipboardTransferable(this,
					new ClipboardPayload(this, json));
			// No clipboard owner is passed, so no lost-ownership callback is received.
			clipboard.setContents(tr, null);
			// The state is updated only after the clipboard accepted the content.
			setText(type);
		} catch (IllegalStateException e) {
			// IllegalStateException is thrown by AWT when the clipboard is unavailable.
			throw new ClipboardAddException();
		}

	}

	/**
	 * Reads the currently available content of the clipboard.
	 * 
	 * @return currently available type in the clipboard
	 */
	private String readClipboard() {

		Transferable clipData = null;
		try {
			clipData = clipboard.getContents(null);
			if (clipData != null && clipData.isDataFlavorSupported(flavor)) {
				JsonArray json = getClipboardArray();
				if (json.size() > 0) {
					// Only the first element decides the type, e.g. [{"type":X},{"type":Y}] yields
					// X.
					VisuObjectType type = JsonAccessor.getEnum(
							JsonAccessor.asObject(json.get(0)), "type",
							VisuObjectType.class);
					return type.toString();
				}
			}
		} catch (IllegalArgumentException | IllegalStateException
				| IOException | ChainedException | FieldNotFoundException
				| UnsupportedFlavorException | ClipboardRetrieveException e) {
			ExceptionReporter.reportException(e);
		}

		return new String();
	}

	/**
	 * Getter for the content of the clipboard.
	 * 
	 * @return the currently present data in the cliboard
	 * @throws IOException
	 * @throws UnsupportedFlavorException
	 * @throws ClipboardRetrieveException
	 */
	public JsonArray getClipboardArray() throws IOException,
			UnsupportedFlavorException, ClipboardRetrieveException {
		// Parse, cast and clipboard-state failures are reported and turned into
		// ClipboardRetrieveException, so callers never see a partial array.
		JsonArray json = new JsonArray();
		try {
			ClipboardPayload payload = (ClipboardPayload) clipboard
					.getData(flavor);
			JsonParser parser = new JsonParser();
			json = parser.parse(payload.getJson()).getAsJsonArray();
		} catch (IllegalStateException | JsonParseException
				| ClassCastException e) {
			ExceptionReporter.reportException(e);
			throw new ClipboardRetrieveException();
		}
		return json;
	}

	/**
	 * Serializes the state of the <code>ClipboardEntry</code>.
	 * 
	 * @return the serialized state
	 */
	public String serializeState() {
		// The URL points at the state resource by its uuid, e.g. STATES + "/" + uuid, sent with
		// status 200.
		String url = ResourceType.STATES.toString() + "/" + state.getUuid();
		return VisuUtils.buildResponseJson(url, 200, null);
	}
}
