package com.jalsavio.activities;

import android.content.DialogInterface;
import android.util.Log;

import com.jalsavio.utils.Analytics;

/**
 * OK button of the change-par dialog. It reports the click, then passes the par picker's current
 * value to GameActivity.updatePar.
 */
class ChangeParDialogApi11OkListener implements DialogInterface.OnClickListener {
    final GameActivity.ChangeParDialogFragmentAPI11 owner;

    ChangeParDialogApi11OkListener(GameActivity.ChangeParDialogFragmentAPI11 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Analytics.sendEvent("Change Par Dialog", "Click", "Ok", 0L);
        Log.d("GameActivity", "Ok clicked");
        ((GameActivity) this.owner.getActivity()).updatePar(this.owner.numberPicker.getValue());
    }
}
