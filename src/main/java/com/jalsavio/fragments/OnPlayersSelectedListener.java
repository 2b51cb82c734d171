/*
 * Receives both the game player UUID and the player UUID of a picked player.
 */
package com.jalsavio.fragments;

public interface OnPlayersSelectedListener {
	public void onPlayerSelected(String gamePlayerUUID, String playerUUID);
}
