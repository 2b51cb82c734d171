/*
 * Handles the decrease button of the set-holes dialog. It records an analytics event, lowers the
 * fragment's numHoles by one unless that would go below 1, and then redraws the fragment's text.
 */
package com.jalsavio.activities;

import android.util.Log;
import android.view.View;

import com.jalsavio.utils.Analytics;

class DecreaseHolesClickListener implements View.OnClickListener {

    final GameActivity.SetHolesDialogFragment fragment;

    DecreaseHolesClickListener(GameActivity.SetHolesDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * At numHoles 1 the count stays 1, but refreshText still runs on every click.
     */
    @Override
    public void onClick(View v) {
        // Send decrease event
        Analytics.sendEvent("Set Holes Dialog", "Click", "Decrease", 0L);
        Log.d("GameActivity", "Decrease clicked");
        // Attempt decreasing holes, if > 1
        if (fragment.numHoles - 1 >= 1)
            fragment.numHoles--;
        // Refresh text
        fragment.refreshText();
    }
}
