/*
 * Callback for a refresh; pullUp marks one triggered by pulling up.
 */
package com.evdavan.dota.assistant.module;

public interface RefreshListener {
	
	void onRefresh(boolean pullUp);
}
