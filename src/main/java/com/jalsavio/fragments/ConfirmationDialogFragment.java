package com.jalsavio.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalsavio.R;

/*
 * Confirmation dialog; the host activity must implement ConfirmationResultListener
 */
public class ConfirmationDialogFragment extends DialogFragment {
Integer actionId; // The action this dialog confirms
private boolean cancellable; // The dialog may be cancelled
ConfirmationResultListener listener;

/**
 * The keys here must match those read in onCreateDialog(Bundle). cancellable also decides whether
 * a neutral cancel button is added.
 */
public static ConfirmationDialogFragment newInstance(String title, String message, boolean cancellable, Integer actionId) {
    // Create new instance of fragment and pass data to the newly
    // instantiated fragment using a bundle
    ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
    Bundle args = new Bundle();
    args.putString("title_key", title);
    args.putString("message_key", message);
    args.putBoolean("cancellable_key", cancellable);
    args.putInt("action_id_key", actionId);
    fragment.setArguments(args);

    return fragment;
}

/**
 * Values saved under the _state keys override the argument values when onCreateDialog(Bundle)
 * runs again. actionId is written only when it is set.
 */
@Override
public void onSaveInstanceState(Bundle outState) {
    // Store the state
    outState.putBoolean("cancellable_state", cancellable);
    if (actionId != null) {
        outState.putInt("action_id_state", actionId);
    }

    super.onSaveInstanceState(outState);
}

@Override
public Dialog onCreateDialog(Bundle savedInstanceState) {
    String title = null;
    String message = null;

    // Arguments are read first and saved state is applied on top, so saved values win.
    if (getArguments() != null) {
        title = getArguments().getString("title_key");
        message = getArguments().getString("message_key");
        cancellable = getArguments().getBoolean("cancellable_key");
        actionId = getArguments().getInt("action_id_key");
    } else {
        title = null;
        message = null;
        cancellable = false;
        actionId = null;
    }

    if (savedInstanceState != null) {
        cancellable = savedInstanceState.getBoolean("cancellable_state");
        // If no action ID was saved, getInt yields 0 rather than null.
        actionId = savedInstanceState.getInt("action_id_state");
    }

    // Build dialog
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setIcon(android.R.drawable.ic_dialog_alert);
    builder.setTitle(title);
    builder.setMessage(message);

    // OK and No are always offered, and both listeners receive this fragment.
    builder.setPositiveButton(android.R.string.ok, new ConfirmationClickListener(this));
    builder.setNegativeButton(R.string.btn_no, new ConfirmationNoClickListener(this));
    // Only offer a cancel button when the dialog is cancellable
    if (cancellable) {
        builder.setNeutralButton(R.string.btn_cancel, new ConfirmationCancelClickListener(this));
    }

    return builder.create();
}

@Override
public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Verify that this activity has implemented required interfaces
    try {
        // The cast fails at attach time, so onCancel can use listener without a null check.
        this.listener = (ConfirmationResultListener) activity;
    } catch (ClassCastException e) {
        // The activity doesn't implement the interface, throw exception
        throw new ClassCastException(activity.toString() + " must implement ConfirmationResultListener");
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

@Override
public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    listener.onConfirmCancel(this, actionId);
}
}
