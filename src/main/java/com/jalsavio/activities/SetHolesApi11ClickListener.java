/*
 * Handles the Set button of the API 11 set-holes dialog. After an analytics event, it reads the
 * number picker's current value and passes it to the hosting GameActivity's setNumberOfHoles.
 */
package com.jalsavio.activities;

import android.content.DialogInterface;
import android.util.Log;

import com.jalsavio.utils.Analytics;

class SetHolesApi11ClickListener implements DialogInterface.OnClickListener {

    final GameActivity.SetHolesDialogFragmentAPI11 fragment;

    SetHolesApi11ClickListener(GameActivity.SetHolesDialogFragmentAPI11 fragment) {
        this.fragment = fragment;
    }

    /**
     * The fragment's activity is cast to GameActivity, so this dialog must be hosted by one.
     */
    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // Send set event
        Analytics.sendEvent("Set Holes Dialog", "Click", "Set", 0L);
        Log.d("GameActivity", "Set clicked");
        // Get game activity
        GameActivity activity = (GameActivity) fragment.getActivity();
        // Set number of holes
        activity.setNumberOfHoles(fragment.numberPicker.getValue());
    }
}
