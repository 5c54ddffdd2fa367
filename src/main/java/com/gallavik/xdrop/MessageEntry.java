/*
 * Creates an unread entry whose base key is derived from "msg_" and the label argument, or is
 * "msg_" plus the current time in milliseconds when the label is empty.
 */
package com.gallavik.xdrop;

public final class MessageEntry extends BaseEntry {

	public boolean read = false;

	public final String label;

	public MessageEntry(String text, String label) {
		super(DisplayUtils.isEmpty(label) ?
				"msg_" + System.currentTimeMillis() : ModeUtils.concat("msg_", label));
		this.label = text;
	}
}
