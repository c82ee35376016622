package com.dravera.visu.logic.controllers;

import com.google.gson.JsonArray;
import com.dravera.visu.common.exceptions.ExceptionReporter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * ClipboardPayload.
 */
public final class ClipboardPayload implements Serializable {

	/** The serialized json to write/read */
	private String json;

	/** The parsed json to write/read */
	private final JsonArray array;

	/**
	 * Not serialized content; only the array string is written by writeObject.
	 */
	final ClipboardController owner;

	// ###########################################################

	/**
	 * ClipboardPayload.
	 * 
	 * @param owner
	 *            the parental controller
	 * @param array
	 *            the parsed array to transfer between applications
	 */
	public ClipboardPayload(ClipboardController owner, JsonArray array) {
		this.owner = owner;
		// Copies the elements so later changes to the caller's array do not alter the payload.
		this.array = new JsonArray();
		this.array.addAll(array);
		// The same process reads the payload back through getJson().
		this.json = this.array.toString();
	}

	// ###########################################################

	private void writeObject(ObjectOutputStream out) throws IOException {
		// Only the array's JSON text is written; the owner and the array field are left out.
		out.writeObject(array.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException {
		try {
			// Reading fills only json; array stays as created, so getJson() is the accessor for
			// data from this and from another process.
			setJson(in.readObject().toString());
		} catch (ClassNotFoundException e) {
			ExceptionReporter.reportException(e);
		}
	}

	/**
	 * Getter for the json object.
	 * 
	 * @return the json string
	 */
	public String getJson() {
		return json;
	}

	/**
	 * Setter for the json object.
	 * 
	 * @param json
	 *            the json string to set
	 */
	public void setJson(String json) {
		this.json = json;
	}

}
