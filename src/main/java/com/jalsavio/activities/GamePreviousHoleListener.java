/*
 * Handles the game screen's previous-hole button: records the click, then moves the game back one
 * hole.
 */
package com.jalsavio.activities;

import android.util.Log;
import android.view.View;

import com.jalsavio.utils.Analytics;

class GamePreviousHoleListener implements View.OnClickListener {

    final GameActivity activity;


    GamePreviousHoleListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Analytics.sendEvent("UI", "Click", "Previous hole", 0L);
        Log.d("GameActivity", "Previous hole clicked");
        activity.previousHole();
    }

}
