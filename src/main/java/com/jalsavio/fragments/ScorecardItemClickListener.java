package com.jalsavio.fragments;

import android.view.View;
import android.widget.AdapterView;

/**
 * Handles item clicks on a scorecard list. The check compares the clicked list with the click
 * source, which the touch listeners set on ACTION_UP.
 */
class ScorecardItemClickListener implements AdapterView.OnItemClickListener {

    //******************************************
    //* Members
    //******************************************
    final ScorecardMultiplayerFragment fragment;

    //******************************************
    //* Constructors
    //******************************************
    ScorecardItemClickListener(ScorecardMultiplayerFragment fragment) {
        this.fragment = fragment;
    }

    //******************************************
    //* AdapterView.OnItemClickListener
    //******************************************
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == fragment.clickSource) {
        }
    }

}
