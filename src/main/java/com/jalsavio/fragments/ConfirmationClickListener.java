package com.jalsavio.fragments;

import android.content.DialogInterface;
import android.util.Log;

import com.jalsavio.utils.Analytics;

/**
 * Forwards a dialog click to the fragment's listener along with its actionId. The
 * button pressed is not checked.
 */
class ConfirmationClickListener implements DialogInterface.OnClickListener {

    final ConfirmationDialogFragment dialogFragment;

    ConfirmationClickListener(ConfirmationDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Analytics.sendEvent("Confirmation Dialog", "Click", "Ok", 0L);
        Log.d("ConfirmationDialog", "Ok clicked");
        dialogFragment.listener.onConfirmOk(dialogFragment, dialogFragment.actionId);
    }

}
