package com.jalsavio.fragments;

import android.view.MotionEvent;
import android.view.View;

/**
 * Detect when a list is touched and pass the touch events to the other lists
 */
class ScorecardTouchListener implements View.OnTouchListener {

    //******************************************
    //* Members
    //******************************************
    final ScorecardMultiplayerFragment fragment;

    //******************************************
    //* Constructors
    //******************************************
    ScorecardTouchListener(ScorecardMultiplayerFragment fragment) {
        this.fragment = fragment;
    }

    //******************************************
    //* View.OnTouchListener
    //******************************************
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Set touch source if not yet set
        if (fragment.touchSource == null) {
            // The first list touched becomes the touch source and owns the gesture until it ends.
            fragment.touchSource = v;
        }

        // Only the owning list forwards events, so the lists receiving forwarded events do not
        // pass them on again.
        if (v == fragment.touchSource) {
            // Notify the list views of a touch event
            fragment.scoresGrid.dispatchTouchEvent(event);
            fragment.holesBackgroundList.dispatchTouchEvent(event);

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Release the locked pane
                fragment.clickSource = v;
                // Clearing ownership lets the next touch on any list take over.
                fragment.touchSource = null;
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Remove lock on touch source
                fragment.touchSource = null;
            }
        }
        // Returns false so the touched list still handles its own event.
        return false;
    }

}
