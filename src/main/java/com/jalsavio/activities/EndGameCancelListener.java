/*
 * Cancel button of the end-game confirmation: it sends an analytics event and logs the click, and
 * makes no call to GameActivity.endGame, so the game is not ended here.
 */
package com.jalsavio.activities;

import android.content.DialogInterface;
import android.util.Log;

import com.jalsavio.utils.Analytics;

class EndGameCancelListener implements DialogInterface.OnClickListener {
    final GameActivity.EndGameConfirmationDialogFragment owner;

    EndGameCancelListener(GameActivity.EndGameConfirmationDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Analytics.sendEvent("End Game Confirmation Dialog", "Click", "Cancel", 0L);
        Log.d("GameActivity", "Cancel clicked");
    }
}
