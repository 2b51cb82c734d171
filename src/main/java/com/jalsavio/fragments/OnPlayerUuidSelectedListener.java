package com.jalsavio.fragments;

/**
 * Notified with the game player UUID of a player picked from a list.
 */
public interface OnPlayerUuidSelectedListener {
    public void onPlayerSelected(String gamePlayerUuid);
}
