/*
 * Handles the Cancel button of a confirmation dialog. Each click records an analytics event and a
 * debug log line, then hands the click to the owning fragment's result listener together with that
 * fragment's actionId.
 */
package com.jalsavio.fragments;

import android.content.DialogInterface;
import android.util.Log;

import com.jalsavio.utils.Analytics;

class ConfirmationCancelClickListener implements DialogInterface.OnClickListener {

    //******************************************
    //* Members
    //******************************************
    final ConfirmationDialogFragment fragment;

    //******************************************
    //* Constructors
    //******************************************
    ConfirmationCancelClickListener(ConfirmationDialogFragment fragment) {
        this.fragment = fragment;
    }

    //******************************************
    //* DialogInterface.OnClickListener
    //******************************************
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The event is sent before the listener call, so the click is recorded even if the
        // listener call below throws.
        Analytics.sendEvent("Confirmation Dialog", "Click", "Cancel", 0L);
        Log.d("ConfirmationDialog", "Cancel clicked");
        // actionId is passed along so the receiver can tell which confirmation was cancelled.
        fragment.listener.onConfirmCancel(fragment, fragment.actionId);
    }

}
