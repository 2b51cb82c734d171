package com.jalsavio.fragments;

public interface OnPlayersSelectedListener {
	public void onPlayersSelected(String gamePlayerUUID, String playerUUID);
}
