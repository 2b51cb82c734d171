package com.jalsavio.fragments;

/**
 * Listen for index selection events
 */
public interface HoleChangeListener {

    /**
     * Called with the number of the selected hole.
     */
    public void onHoleSelected(int hole);

}
