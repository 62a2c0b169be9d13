/*
 * Callback with no arguments, used to signal that a save step has run.
 */
package com.telmerel.sdk.listener;

public interface SaveResultListener {
	void save();
}
