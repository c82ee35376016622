/*
 * Holds one clipboard paste string under a UUID chosen at construction; the paste text can be
 * replaced, but the UUID cannot.
 */
package com.dravera.visu.model.state;

import com.dravera.visu.common.utils.VisuUtils;

import java.util.UUID;

public final class ClipboardEntry {
	private final UUID uuid;
	private String paste;

	public ClipboardEntry(String data) {
		uuid = VisuUtils.newUuid();
		setPaste(data);
	}

	public UUID getUuid() {
		return uuid;
	}

	public String getPaste() {
		return paste;
	}

	public void setPaste(String paste) {
		this.paste = paste;
	}

}
