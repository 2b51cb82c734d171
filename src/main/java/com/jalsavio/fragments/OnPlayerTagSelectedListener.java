package com.jalsavio.fragments;

/**
 * Notified with the tag string of the selected player.
 */
public interface OnPlayerTagSelectedListener {
	public void onPlayerTagSelected(String playerTag);
}
