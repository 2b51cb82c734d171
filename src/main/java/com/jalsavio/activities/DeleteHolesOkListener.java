package com.jalsavio.activities;

import android.content.DialogInterface;
import android.util.Log;

import com.jalsavio.utils.Analytics;

/**
 * Delete button of the confirmation dialog. It reports the click, then deletes the owner's
 * holesToDelete.
 */
class DeleteHolesOkListener implements DialogInterface.OnClickListener {
    final GameActivity.DeleteHolesConfirmationDialogFragment owner;

    DeleteHolesOkListener(GameActivity.DeleteHolesConfirmationDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Analytics.sendEvent("Delete Holes Confirmation Dialog", "Click", "Delete", 0L);
        Log.d("GameActivity", "Delete clicked");
        // With no holes recorded, only the click is reported.
        if (this.owner.holesToDelete != null)
            ((GameActivity) this.owner.l()).deleteHoles(this.owner.holesToDelete);
    }
}
