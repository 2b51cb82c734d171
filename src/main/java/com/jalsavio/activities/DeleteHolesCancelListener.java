/*
 * Cancel button of the delete-holes confirmation: it reports the click to Analytics and logs it,
 * and unlike DeleteHolesOkListener it never calls deleteHolesAfter, so no holes are removed.
 */
package com.jalsavio.activities;

import android.content.DialogInterface;
import android.util.Log;

import com.jalsavio.utils.Analytics;

class DeleteHolesCancelListener implements DialogInterface.OnClickListener {
    final GameActivity.DeleteHolesConfirmationDialogFragment owner;

    DeleteHolesCancelListener(GameActivity.DeleteHolesConfirmationDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Analytics.sendEvent("Delete Holes Confirmation Dialog", "Click", "Cancel", 0L);
        Log.d("GameActivity", "Cancel clicked");
    }
}
