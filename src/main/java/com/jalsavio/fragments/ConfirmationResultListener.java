package com.jalsavio.fragments;

import android.support.v4.app.DialogFragment;

/**
 * Receives the result of a confirmation
 */
public interface ConfirmationResultListener {

    /**
     * The dialog passes its actionId as requestId.
     */
    public void onConfirmOk(DialogFragment dialog, Integer requestId);
    public void onConfirmNo(DialogFragment dialog, Integer requestId);
    public void onConfirmCancel(DialogFragment dialog, Integer requestId);

}
