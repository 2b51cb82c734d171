package com.jalsavio.fragments;

/**
 * Notified with the UUID of a player picked from a list.
 */
public interface OnPlayerUuidSelectedListener {
    public void onPlayerSelected(String playerUuid);
}
