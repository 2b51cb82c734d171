/*
 * Handles the Cancel button of the set-holes dialog that uses a text field. It only sends an
 * analytics event and logs the click, so the hole count stays as it was.
 */
package com.jalsavio.activities;

import android.content.DialogInterface;
import android.util.Log;

import com.jalsavio.utils.Analytics;

class CancelHolesClickListener implements DialogInterface.OnClickListener {

    final GameActivity.SetHolesDialogFragment fragment;

    CancelHolesClickListener(GameActivity.SetHolesDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // Send cancel event
        Analytics.sendEvent("Set Holes Dialog", "Click", "Cancel", 0L);
        Log.d("GameActivity", "Cancel clicked");
    }

}
