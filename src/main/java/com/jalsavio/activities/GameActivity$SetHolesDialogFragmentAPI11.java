package com.jalsavio.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.jalsavio.R;

/**
 * Dialog displayed to change number of holes for the game.
 * For Android API 11 and higher.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GameActivity$SetHolesDialogFragmentAPI11 extends DialogFragment {
    NumberPicker numberPicker;
    private int numHoles;

    public static GameActivity$SetHolesDialogFragmentAPI11 newInstance(int numHoles) {
        GameActivity$SetHolesDialogFragmentAPI11 f = new GameActivity$SetHolesDialogFragmentAPI11();
        Bundle args = new Bundle();
        args.putInt("num_holes_key", numHoles);
        f.g(args);
        return f;
    }

    @Override
    public void e(Bundle outState) {
        // Save the current NumberPicker value
        outState.putInt("current_num_holes_state", numberPicker.getValue());
        super.e(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Retrieve the number of holes
        if (getArguments() != null)
            numHoles = getArguments().getInt("num_holes_key");
        else
            numHoles = 18;

        // Check for previously saved input
        if (savedInstanceState != null) {
            // After recreation, the picked value replaces the count that was passed in.
            numHoles = savedInstanceState.getInt("current_num_holes_state");
        }

        // Create the dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate the layout
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View numberPickerView = inflater.inflate(R.layout.fragment_number_picker_dialog, null);
        builder.setView(numberPickerView);

        // Initialize the number picker of the dialog
        numberPicker = (NumberPicker) numberPickerView.findViewById(R.id.number_picker);
        // 1 to 50 matches the range setNumberOfHoles accepts. Without wrapping, the picker stops
        // at both ends. A count of 0 opens the picker on 18.
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(50);
        numberPicker.setWrapSelectorWheel(false);

        // Check if the number picker needs to be reset
        if (numHoles == 0)
            numberPicker.setValue(18);
        else
            numberPicker.setValue(numHoles);


        builder.setTitle(R.string.dialog_title_set_number_of_holes);
        builder.setPositiveButton(R.string.btn_set, new SetHolesApi11ClickListener(this));
        // A game without holes gets no Cancel button.
        if (numHoles > 0) {
            builder.setNegativeButton(R.string.btn_cancel, new CancelHolesApi11ClickListener(this));
        }

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Backing out while the game has no holes still sets 18 holes.
        if (numHoles == 0) {
            ((GameActivity) getActivity()).setNumberOfHoles(18);
        }
    }
}
