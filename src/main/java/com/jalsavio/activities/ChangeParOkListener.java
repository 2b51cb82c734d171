package com.jalsavio.activities;

import android.content.DialogInterface;
import android.util.Log;

import com.jalsavio.utils.Analytics;

class ChangeParOkListener implements DialogInterface.OnClickListener {

    final GameActivity.ChangeParDialogFragment fragment;


    ChangeParOkListener(GameActivity.ChangeParDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Par is read back from the dialog text and parsed with Integer.parseInt. An empty field or one
     * that is not a number leaves the par unchanged, as Cancel does.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Analytics.sendEvent("Change Par Dialog", "Click", "Ok", 0L);
        Log.d("GameActivity", "Ok clicked");
        try {
            ((GameActivity)fragment.getActivity()).updatePar(Integer.parseInt(fragment.parEditText.getText().toString()));
        } catch (NumberFormatException e) {
            // Nothing to update
        }
    }

}
