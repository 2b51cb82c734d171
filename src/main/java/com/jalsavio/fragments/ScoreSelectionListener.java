package com.jalsavio.fragments;

/**
 * Listen for player or score selection events
 */
public interface ScoreSelectionListener {

    /**
     * Either UUID may be null when its cursor column was NULL.
     */
    public void onPlayerSelected(String gamePlayerUuid, String playerUuid);
    public void onScoreSelected(String gamePlayerUuid, String playerUuid, int hole);

}
