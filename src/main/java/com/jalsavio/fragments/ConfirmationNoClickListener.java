/*
 * Handles the No button of a confirmation dialog. Each click records an analytics event and a
 * debug log line, then passes the fragment and its actionId to the fragment's result listener
 * through onConfirmNo.
 */
package com.jalsavio.fragments;

import android.content.DialogInterface;
import android.util.Log;

import com.jalsavio.utils.Analytics;

class ConfirmationNoClickListener implements DialogInterface.OnClickListener {

    //******************************************
    //* Members
    //******************************************
    final ConfirmationDialogFragment fragment;

    //******************************************
    //* Constructors
    //******************************************
    ConfirmationNoClickListener(ConfirmationDialogFragment fragment) {
        this.fragment = fragment;
    }

    //******************************************
    //* DialogInterface.OnClickListener
    //******************************************
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Analytics and logging run first, so a No click is counted even if the listener call
        // fails.
        Analytics.sendEvent("Confirmation Dialog", "Click", "No", 0L);
        Log.d("ConfirmationDialog", "No clicked");
        // actionId is passed along so the receiver can tell which confirmation was answered.
        fragment.listener.onConfirmNo(fragment, fragment.actionId);
    }

}
