package com.jalsavio.activities;

import android.content.DialogInterface;
import android.util.Log;

import com.jalsavio.utils.Analytics;

/**
 * Delete button of the confirmation dialog. It reports the click, then deletes the holes after the
 * owner's numHoles.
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
        if (this.owner.numHoles != null)
            ((GameActivity) this.owner.getActivity()).deleteHolesAfter(this.owner.numHoles);
    }
}
