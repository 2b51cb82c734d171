/*
 * OK button of the end-game confirmation: it reports the click, then casts the owner's activity to
 * GameActivity and calls endGame, so the owner fragment must be attached to a GameActivity when
 * the button is pressed.
 */
package com.jalsavio.activities;

import android.content.DialogInterface;
import android.util.Log;

import com.jalsavio.utils.Analytics;

class EndGameOkListener implements DialogInterface.OnClickListener {
    final GameActivity.EndGameConfirmationDialogFragment owner;

    EndGameOkListener(GameActivity.EndGameConfirmationDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Analytics.sendEvent("End Game Confirmation Dialog", "Click", "OK", 0L);
        Log.d("GameActivity", "OK clicked");
        ((GameActivity) this.owner.getActivity()).endGame();
    }
}
