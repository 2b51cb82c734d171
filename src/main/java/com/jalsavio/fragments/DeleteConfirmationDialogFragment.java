package com.jalsavio.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalsavio.R;

/*
 * Asks for confirmation before deleting the row with the given ID
 */
public class DeleteConfirmationDialogFragment extends DialogFragment {
DeleteConfirmationDialogListener listener;
Long deleteId; // The ID of the row stored

/**
 * deleteId is a primitive long here, so the argument value is never null.
 */
public static DeleteConfirmationDialogFragment newInstance(long deleteId, String title, String message) {
    // Create new instance of fragment and pass data to the newly
    // instantiated fragment using a bundle
    DeleteConfirmationDialogFragment fragment = new DeleteConfirmationDialogFragment();
    Bundle args = new Bundle();
    args.putLong("delete_id_key", deleteId);
    args.putString("title_key", title);
    args.putString("message_key", message);
    fragment.setArguments(args);
    return fragment;
}

/**
 * Saved under delete_id_state, which onCreateDialog(Bundle) reads back over the argument value.
 */
@Override
public void onSaveInstanceState(Bundle outState) {
    // Store the ID of the row to delete
    if (deleteId != null) {
        outState.putLong("delete_id_state", deleteId);
    }

    super.onSaveInstanceState(outState);
}

@Override
public Dialog onCreateDialog(Bundle savedInstanceState) {
    String title = null;
    String message = null;

    // Arguments come first; saved state, when present, replaces deleteId.
    if (getArguments() != null) {
        deleteId = getArguments().getLong("delete_id_key");
        title = getArguments().getString("title_key");
        message = getArguments().getString("message_key");
    } else {
        deleteId = null;
        title = null;
        message = null;
    }

    if (savedInstanceState != null) {
        // Retrieve the saved state.
        deleteId = savedInstanceState.getLong("delete_id_state");
        if (deleteId == 0) {
            // An unset ID is read back as 0
            deleteId = null;
        }
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setIcon(android.R.drawable.ic_dialog_alert);
    builder.setTitle(title);
    builder.setMessage(message);

    // Only delete and cancel buttons are offered, and there is no neutral button.
    builder.setPositiveButton(R.string.btn_delete, new DeleteConfirmationOkListener(this));
    builder.setNegativeButton(R.string.btn_cancel, new DeleteConfirmationCancelListener(this));

    return builder.create();
}

@Override
public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Verify that this activity has implemented required interfaces
    try {
        // The host must implement DeleteConfirmationDialogListener, or attaching throws.
        this.listener = (DeleteConfirmationDialogListener) activity;
    } catch (ClassCastException e) {
        // The activity doesn't implement the interface, throw exception
        throw new ClassCastException(activity.toString() + " must implement DeleteConfirmationDialogListener");
    }
}

@Override
public void onStart() {
    super.onStart();
}

@Override
public void onStop() {
    super.onStop();
}
}
