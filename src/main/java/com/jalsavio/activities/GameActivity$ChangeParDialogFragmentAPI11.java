package com.jalsavio.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.jalsavio.R;

/**
 * Dialog displayed to change the par of the current hole.
 * For Android API 11 and higher.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GameActivity$ChangeParDialogFragmentAPI11 extends DialogFragment {
    NumberPicker numberPicker;
    private int holeNumber;
    private int initialPar;

    /**
     * Creates a new instance of the ChangeParDialogFragmentAPI11 class.
     * @param hole The current hole
     * @param par The current par
     * @return The new instance.
     */
    public static GameActivity$ChangeParDialogFragmentAPI11 newInstance(int hole, int par) {
        GameActivity$ChangeParDialogFragmentAPI11 f = new GameActivity$ChangeParDialogFragmentAPI11();
        Bundle args = new Bundle();
        args.putInt("current_hole_key", hole);
        args.putInt("current_par_key", par);
        f.g(args);
        return f;
    }

    @Override
    public void e(Bundle outState) {
        // Save the hole number and the current NumberPicker value
        outState.putInt("current_hole_state", holeNumber);
        // Saved under current_par_state, which onCreateDialog reads back into initialPar, so a
        // recreated dialog opens on the picked value.
        outState.putInt("current_par_state", numberPicker.getValue());
        super.e(outState);
    }

    /**
     * Hole 1 and par 3 are used when there are no arguments. After recreation, the saved hole and
     * the picked par replace them.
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
        }

        // Create the dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate the layout
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View numberPickerView = inflater.inflate(R.layout.fragment_number_picker_dialog, null);
        builder.setView(numberPickerView);

        // Initialize the number picker of the dialog
        numberPicker = (NumberPicker) numberPickerView.findViewById(R.id.number_picker);
        // Par is limited to 1 to 6 and the wheel wraps, so stepping up from 6 reaches 1. An
        // initial par of 0 opens the picker on 3.
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(6);
        numberPicker.setWrapSelectorWheel(true);

        // Check if the number picker needs to be reset
        if (initialPar == 0)
            numberPicker.setValue(3);
        else
            numberPicker.setValue(initialPar);


        // The title format takes the hole number.
        builder.setTitle(getString(R.string.dialog_title_change_par, holeNumber));
        builder.setPositiveButton(android.R.string.ok, new ChangeParDialogOkListener(this));
        builder.setNegativeButton(R.string.btn_cancel, new ChangeParDialogApi11CancelListener(this));

        return builder.create();
    }
}
