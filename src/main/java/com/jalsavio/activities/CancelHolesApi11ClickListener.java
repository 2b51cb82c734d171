/*
 * Handles the Cancel button of the API 11 set-holes dialog. It only sends an analytics event and
 * logs the click, so the current hole count is left unchanged.
 */
package com.jalsavio.activities;

import android.content.DialogInterface;
import android.util.Log;

import com.jalsavio.utils.Analytics;

class CancelHolesApi11ClickListener implements DialogInterface.OnClickListener {

    final GameActivity.SetHolesDialogFragmentAPI11 fragment;

    CancelHolesApi11ClickListener(GameActivity.SetHolesDialogFragmentAPI11 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // Send cancel event
        Analytics.sendEvent("Set Holes Dialog", "Click", "Cancel", 0L);
        Log.d("GameActivity", "Cancel clicked");
    }

}
