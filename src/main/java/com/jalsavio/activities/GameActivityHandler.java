package com.jalsavio.activities;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Holds the activity weakly so queued messages don't keep a finished GameActivity alive. what 0
 * shows the set holes dialog and 1 clears the preferences; other codes are ignored.
 */
class GameActivityHandler extends Handler {
    WeakReference<GameActivity> activityRef;

    public GameActivityHandler(final GameActivity activity) {
        this.activityRef = new WeakReference<GameActivity>(activity);
    }

    @Override
    public void handleMessage(final Message message) {
        final GameActivity gameActivity = this.activityRef.get();
        // the activity may already have been garbage collected
        if (gameActivity == null) {
            return;
        }
        switch (message.what) {
            default:
                break;
            case 0:
                gameActivity.showSetHolesDialog();
                break;
            case 1:
                gameActivity.clearPreferences();
                break;
        }
    }
}
