package com.jalsavio.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalsavio.R;

/**
 * Dialog displayed to confirm the deletion of holes from the game.
 */
public class GameActivity$DeleteHolesConfirmationDialogFragment extends DialogFragment {
    /**
     * Number of holes to keep. It is null when no arguments were given.
     */
    Integer numHoles;

    /**
     * Title and message arrive ready to show. numHoles is the count of holes that remain.
     */
    public static GameActivity$DeleteHolesConfirmationDialogFragment newInstance(int numHoles, String title,
                                                           String message) {
        GameActivity$DeleteHolesConfirmationDialogFragment dialogFragment =
                new GameActivity$DeleteHolesConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putInt("num_holes_key", numHoles);
        args.putString("title_key", title);
        args.putString("message_key", message);
        dialogFragment.g(args);
        return dialogFragment;
    }

    @Override
    public void e(Bundle outState) {
        if (numHoles != null) {
            // Save the number of game holes
            outState.putInt("num_holes_state", numHoles);
        }

        super.e(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title;
        String message;

        // Retrieve the number of holes
        if (getArguments() != null) {
            numHoles = getArguments().getInt("num_holes_key");
            title = getArguments().getString("title_key");
            message = getArguments().getString("message_key");
        } else {
            numHoles = null;
            title = null;
            message = null;
        }

        // Check for previously saved input
        if (savedInstanceState != null) {
            // getInt returns 0 for a missing key, and numHoles is saved only when set. A count to
            // keep is at least 1 in setNumberOfHoles, so a saved 0 is read back as null.
            numHoles = savedInstanceState.getInt("num_holes_state");

            if (numHoles == 0)
                numHoles = null;
        }

        // Create the dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.btn_delete, new DeleteHolesOkListener(this));
        builder.setNegativeButton(R.string.btn_cancel, new DeleteHolesCancelListener(this));

        return builder.create();
    }
}
