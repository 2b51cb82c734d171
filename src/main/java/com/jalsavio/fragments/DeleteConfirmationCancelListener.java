/*
 * Handles the Cancel button of a delete confirmation dialog by recording an analytics event and a
 * debug log line. Unlike the Delete button's handler, it calls no listener, so the fragment's
 * owner is not told about a cancel.
 */
package com.jalsavio.fragments;

import android.content.DialogInterface;
import android.util.Log;

import com.jalsavio.utils.Analytics;

class DeleteConfirmationCancelListener implements DialogInterface.OnClickListener {

    //******************************************
    //* Members
    //******************************************
    final DeleteConfirmationDialogFragment fragment;

    //******************************************
    //* Constructors
    //******************************************
    DeleteConfirmationCancelListener(DeleteConfirmationDialogFragment fragment) {
        this.fragment = fragment;
    }

    //******************************************
    //* DialogInterface.OnClickListener
    //******************************************
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The category Delete Confirmation Dialog keeps these clicks apart from those of the plain
        // confirmation dialog, which sends Confirmation Dialog.
        Analytics.sendEvent("Delete Confirmation Dialog", "Click", "Cancel", 0L);
        Log.d("DeleteConfirmationDialog", "Cancel clicked");
    }

}
