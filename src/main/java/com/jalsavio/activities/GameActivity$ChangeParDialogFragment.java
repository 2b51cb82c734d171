package com.jalsavio.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalsavio.R;

/**
 * Dialog displayed to change the par of the current hole.
 * For Android API lower than 11.
 */
public class GameActivity$ChangeParDialogFragment extends DialogFragment {
    /**
     * Package-visible. refreshText writes currentPar into parEditText after currentPar changes.
     */
    EditText parEditText;
    int currentPar;
    private int holeNumber;
    private int initialPar;

    /**
     * Creates a new instance of the ChangeParDialogFragment class.
     * @param hole The current hole
     * @param par The current par
     * @return The new instance.
     */
    public static GameActivity$ChangeParDialogFragment newInstance(int hole, int par) {
        GameActivity$ChangeParDialogFragment f = new GameActivity$ChangeParDialogFragment();
        Bundle args = new Bundle();
        args.putInt("current_hole_key", hole);
        args.putInt("current_par_key", par);
        f.g(args);
        return f;
    }

    @Override
    public void e(Bundle outState) {
        // Save the hole, the initial par and the selected par
        outState.putInt("current_hole_state", holeNumber);
        outState.putInt("current_par_state", initialPar);
        outState.putInt("par_state", currentPar);
        super.e(outState);
    }

    /**
     * Without arguments, hole 1 and par 3 are used. After a recreation, saved state replaces both
     * the hole and the initial par.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Retrieve the current hole and par
        if (getArguments() != null)
            holeNumber = getArguments().getInt("current_hole_key");
        else
            holeNumber = 1;

        if (getArguments() != null)
            initialPar = getArguments().getInt("current_par_key");
        else
            initialPar = 3;

        // Check for previously saved input
        if (savedInstanceState != null) {
            holeNumber = savedInstanceState.getInt("current_hole_state");
            initialPar = savedInstanceState.getInt("current_par_state");
            currentPar = savedInstanceState.getInt("par_state");
        } else {
            currentPar = 3;
        }

        // Start from the initial par
        currentPar = initialPar;

        // Create the dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate the layout
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null root, since the dialog supplies the parent once the view is set.
        View numberPickerView = inflater.inflate(R.layout.fragment_number_picker_dialog, null);
        builder.setView(numberPickerView);

        // Initialize the views of the dialog
        Button decreaseParButton = (Button) numberPickerView.findViewById(R.id.btn_decrease);
        Button increaseParButton = (Button) numberPickerView.findViewById(R.id.btn_increase);
        parEditText = (EditText) numberPickerView.findViewById(R.id.edittext_number_picker);

        // Concatenated to a String so setText does not read the int as a resource id.
        parEditText.setText("" + currentPar);

        // Add button listeners
        decreaseParButton.setOnClickListener(new ChangeParDecreaseListener(this));
        increaseParButton.setOnClickListener(new ChangeParIncreaseListener(this));

        // The title format takes the hole number.
        builder.setTitle(getString(R.string.dialog_title_change_par, holeNumber));

        builder.setPositiveButton(android.R.string.ok, new ChangeParOkListener(this));
        builder.setNegativeButton(R.string.btn_cancel, new ChangeParDialogCancelListener(this));

        return builder.create();
    }

    /**
     * Called after currentPar changes. It uses the same String conversion as onCreateDialog.
     */
    final void refreshText() {
        parEditText.setText("" + currentPar);
    }
}
