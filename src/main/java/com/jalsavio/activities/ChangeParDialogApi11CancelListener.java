package com.jalsavio.activities;

import android.content.DialogInterface;
import android.util.Log;

import com.jalsavio.utils.Analytics;

/**
 * Cancel button for ChangeParDialogFragmentAPI11. It reports and logs the click and does not call
 * updatePar.
 */
class ChangeParDialogApi11CancelListener implements DialogInterface.OnClickListener {
    final GameActivity.ChangeParDialogFragmentAPI11 owner;

    ChangeParDialogApi11CancelListener(GameActivity.ChangeParDialogFragmentAPI11 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        Analytics.sendEvent("Change Par Dialog", "Click", "Cancel", 0L);
        Log.d("GameActivity", "Cancel clicked");
    }
}
