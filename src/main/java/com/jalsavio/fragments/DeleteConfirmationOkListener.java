/*
 * Handles the Delete button of a delete confirmation dialog. It records an analytics event and a
 * debug log line, then passes the fragment and its deleteId to the fragment's listener. The call
 * is skipped when no deleteId was set.
 */
package com.jalsavio.fragments;

import android.content.DialogInterface;
import android.util.Log;

import com.jalsavio.utils.Analytics;

class DeleteConfirmationOkListener implements DialogInterface.OnClickListener {

    //******************************************
    //* Members
    //******************************************
    final DeleteConfirmationDialogFragment fragment;

    //******************************************
    //* Constructors
    //******************************************
    DeleteConfirmationOkListener(DeleteConfirmationDialogFragment fragment) {
        this.fragment = fragment;
    }

    //******************************************
    //* DialogInterface.OnClickListener
    //******************************************
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The event is sent before the deleteId check, so it counts as a Delete click even when
        // nothing is forwarded.
        Analytics.sendEvent("Delete Confirmation Dialog", "Click", "Delete", 0L);
        Log.d("DeleteConfirmationDialog", "Delete clicked");
        // With no deleteId the listener is not told; the click is still logged.
        if (fragment.deleteId != null) {
            // Only deleteId is checked here; fragment.listener must also be set, or this call
            // throws.
            fragment.listener.onDeleteConfirmed(fragment, fragment.deleteId);
        }
    }

}
