/*
 * Lets a ServerTask deliver the raw response text to its caller.
 */
package com.selnelix.telsartan.server;

public interface OnServerTaskCompletionListener {
	public void onServerTaskCompletion(String json);
}
