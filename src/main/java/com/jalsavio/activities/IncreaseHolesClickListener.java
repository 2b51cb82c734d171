/*
 * Handles the increase button of the set-holes dialog. It records an analytics event, raises the
 * fragment's numHoles by one unless that would pass 50, and then redraws the fragment's text.
 */
package com.jalsavio.activities;

import android.util.Log;
import android.view.View;

import com.jalsavio.utils.Analytics;

class IncreaseHolesClickListener implements View.OnClickListener {

    final GameActivity.SetHolesDialogFragment fragment;

    IncreaseHolesClickListener(GameActivity.SetHolesDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * At numHoles 50 the count stays 50, but refreshText still runs on every click.
     */
    @Override
    public void onClick(View v) {
        // Send increase event
        Analytics.sendEvent("Set Holes Dialog", "Click", "Increase", 0L);
        Log.d("GameActivity", "Increase clicked");
        // Attempt increasing holes, if < 50
        if (fragment.numHoles + 1 <= 50)
            fragment.numHoles++;
        // Refresh text
        fragment.refreshText();
    }

}
