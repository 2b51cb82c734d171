/*
 * Handles the Cancel button of ChangeParDialogFragment: it sends a Change Par Dialog analytics
 * event and a debug log line, and never calls GameActivity.updatePar, so the par is left
 * unchanged.
 */
package com.jalsavio.activities;

import android.content.DialogInterface;
import android.util.Log;

import com.jalsavio.utils.Analytics;

class ChangeParDialogCancelListener implements DialogInterface.OnClickListener {
    final GameActivity.ChangeParDialogFragment owner;

    ChangeParDialogCancelListener(final GameActivity.ChangeParDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        Analytics.sendEvent("Change Par Dialog", "Click", "Cancel", 0L);
        Log.d("GameActivity", "Cancel clicked");
    }
}
