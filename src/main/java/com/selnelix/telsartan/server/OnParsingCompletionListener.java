/*
 * Lets a JsonParser deliver its status string to whoever started it.
 */
package com.selnelix.telsartan.server;

public interface OnParsingCompletionListener {
	public void onParsingCompletion(String json);
}
