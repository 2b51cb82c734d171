package com.jalsavio.activities;

import android.content.DialogInterface;
import android.util.Log;

import com.jalsavio.utils.Analytics;

/**
 * Set button of the text-field dialog. The fragment's host is cast to GameActivity, so it must be
 * attached to one.
 */
class SetHolesClickListener implements DialogInterface.OnClickListener {

    final GameActivity.SetHolesDialogFragment fragment;

    SetHolesClickListener(GameActivity.SetHolesDialogFragment fragment) {
        this.fragment = fragment;
    }

    // Listener for Set button
    public void onClick(DialogInterface dialog, int id) {
        // Send set event
        Analytics.sendEvent("Set Holes Dialog", "Click", "Set", 0L);
        // The parsed value goes to the activity as typed. An empty field or one that is not a
        // number goes as 0, which setNumberOfHoles refuses with its range message.
        Log.d("GameActivity", "Set clicked");
        // Get game activity
        GameActivity activity = (GameActivity) fragment.getActivity();
        int numHoles;
        try {
            numHoles = Integer.parseInt(fragment.numHolesEditText.getText().toString());
        } catch (NumberFormatException e) {
            numHoles = 0;
        }
        // Set number of holes
        activity.setNumberOfHoles(numHoles);
    }
}
