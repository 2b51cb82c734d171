/*
 * Delivers messages to a GameDetailsActivity on the handler's thread. Message code 0 carries a
 * bundle with the game uuid and its game player uuids, which are passed on to showGame.
 */
package com.jalsavio.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class GameDetailsHandler extends Handler {

    /**
     * Held weakly so that queued messages do not keep a finished activity in memory.
     */
    WeakReference<GameDetailsActivity> activityRef;

    public GameDetailsHandler(GameDetailsActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message inputMessage) {
        GameDetailsActivity activity = activityRef.get();
        // the activity may already have been garbage collected
        if (activity == null) {
            return;
        }
        // Codes other than 0 are ignored.
        switch (inputMessage.what) {
            case 0:
                Bundle gameBundle = inputMessage.getData();
                activity.showGame(gameBundle.getString("gameUUID"), gameBundle.getStringArrayList("gamePlayerUUIDs"));
                break;
            default:
                break;
        }
    }
}
