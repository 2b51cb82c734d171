package com.jalsavio.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalsavio.R;

/**
 * Dialog displayed to confirm that ending the game was the intended action.
 */
public class GameActivity$EndGameConfirmationDialogFragment extends DialogFragment {

    /**
     * No arguments or saved state are used. Everything comes from string resources, so the dialog
     * rebuilds unchanged after recreation.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_end_game);
        builder.setMessage(R.string.dialog_message_end_game);
        builder.setPositiveButton(android.R.string.ok, new EndGameOkListener(this));
        builder.setNegativeButton(android.R.string.cancel, new EndGameCancelListener(this));

        return builder.create();
    }
}
