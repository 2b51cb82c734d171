/*
 * Handles the game screen's next-hole button: records the click, then moves the game to the
 * following hole.
 */
package com.jalsavio.activities;

import android.util.Log;
import android.view.View;

import com.jalsavio.utils.Analytics;

class GameNextHoleListener implements View.OnClickListener {

    final GameActivity activity;


    GameNextHoleListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Analytics.sendEvent("UI", "Click", "Next hole", 0L);
        Log.d("GameActivity", "Next hole clicked");
        activity.nextHole();
    }

}
