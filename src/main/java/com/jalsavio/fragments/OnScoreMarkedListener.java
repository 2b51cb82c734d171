package com.jalsavio.fragments;

/**
 * Notified with the game player UUID whose score was marked.
 */
public interface OnScoreMarkedListener {
	public void onScoreMarked(String gamePlayerUuid);
}
