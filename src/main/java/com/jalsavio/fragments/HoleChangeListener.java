package com.jalsavio.fragments;

/**
 * Listen for index selection events
 */
public interface HoleChangeListener {

    /**
     * Called with the position of the selected hole.
     */
    public void onHoleSelected(int position);

}
