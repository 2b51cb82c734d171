package com.jalsavio.fragments;

import android.support.v4.app.DialogFragment;

/**
 * Called when a delete is confirmed, with that dialog and the ID of the row to delete.
 */
public interface DeleteConfirmationDialogListener {
	public void onDeleteConfirmed(DialogFragment dialog, long deleteId);
}
