package com.jalsavio.fragments;

import android.support.v4.app.DialogFragment;

/**
 * Called when a dialog fragment is dismissed, with that dialog and a position.
 */
public interface OnFragmentDismissListener {
	public void onFragmentDismiss(DialogFragment dialog, long position);
}
