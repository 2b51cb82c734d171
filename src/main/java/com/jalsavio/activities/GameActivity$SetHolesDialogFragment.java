package com.jalsavio.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalsavio.R;

/**
 * Dialog displayed to change number of holes for the game.
 * For Android API lower than 11.
 */
public class GameActivity$SetHolesDialogFragment extends DialogFragment {
    /**
     * numHoles is the value being edited and shown by refreshText. currentNumHoles is the game's
     * hole count when the dialog opened.
     */
    EditText numHolesEditText;
    int numHoles;
    private int currentNumHoles;

    public static GameActivity$SetHolesDialogFragment newInstance(int numHoles) {
        GameActivity$SetHolesDialogFragment f = new GameActivity$SetHolesDialogFragment();
        Bundle args = new Bundle();
        args.putInt("current_num_holes_key", numHoles);
        f.g(args);
        return f;
    }

    @Override
    public void e(Bundle outState) {
        // Save the current and the selected number of holes
        outState.putInt("current_num_holes_state", currentNumHoles);
        outState.putInt("num_holes_state", numHoles);

        super.e(outState);
    }

    /**
     * A current count of 0 means the game has no holes yet. In that case the editor starts at 18
     * and no Cancel button is offered.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Retrieve the current number of holes
        if (getArguments() != null)
            currentNumHoles = getArguments().getInt("current_num_holes_key");
        else
            currentNumHoles = 18;

        // Check for previously saved input
        if (savedInstanceState != null) {
            currentNumHoles = savedInstanceState.getInt("current_num_holes_state");
            numHoles = savedInstanceState.getInt("num_holes_state");
        } else {
            numHoles = 18;
        }

        // Check if the number of holes needs to be reset
        if (currentNumHoles == 0)
            numHoles = 18;
        else
            numHoles = currentNumHoles;

        // Create the dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate the layout
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View numberPickerView = inflater.inflate(R.layout.fragment_number_picker_dialog, null);
        builder.setView(numberPickerView);

        // Initialize the views of the dialog
        Button decreaseHolesButton = (Button) numberPickerView.findViewById(R.id.btn_decrease);
        Button increaseHolesButton = (Button) numberPickerView.findViewById(R.id.btn_increase);
        numHolesEditText = (EditText) numberPickerView.findViewById(R.id.edittext_number_picker);

        // Concatenated to a String so setText does not read the int as a resource id.
        numHolesEditText.setText("" + numHoles);

        // Add button listeners
        decreaseHolesButton.setOnClickListener(new DecreaseHolesClickListener(this));
        increaseHolesButton.setOnClickListener(new IncreaseHolesClickListener(this));

        builder.setTitle(R.string.dialog_title_set_number_of_holes);

        builder.setPositiveButton(R.string.btn_set, new SetHolesClickListener(this));
        // Cancel is only offered once the game has holes.
        if (currentNumHoles != 0) {
            builder.setNegativeButton(R.string.btn_cancel, new CancelHolesClickListener(this));
        }

        return builder.create();
    }

    final void refreshText() {
        numHolesEditText.setText("" + numHoles);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Backing out of the dialog while the game has no holes still sets 18, so the game is not
        // left without holes.
        if (currentNumHoles == 0) {
            ((GameActivity) getActivity()).setNumberOfHoles(18);
        }
    }
}
