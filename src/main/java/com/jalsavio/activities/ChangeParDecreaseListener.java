/*
 * Handles the change-par dialog's decrease button. It records the click in analytics and the debug
 * log, lowers the dialog fragment's working par by one when the result stays at least 1, and then
 * asks the fragment to redraw its text.
 */
package com.jalsavio.activities;

import android.util.Log;
import android.view.View;

import com.jalsavio.utils.Analytics;

class ChangeParDecreaseListener implements View.OnClickListener {

    /**
     * The dialog fragment whose currentPar field this listener edits in place.
     */
    final GameActivity.ChangeParDialogFragment fragment;


    ChangeParDecreaseListener(GameActivity.ChangeParDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Analytics.sendEvent("Change Par Dialog", "Click", "Decrease", 0L);
        Log.d("GameActivity", "Decrease clicked");
        // Par never drops below 1. refreshText runs even when par is unchanged.
        if (fragment.currentPar-1 >= 1) fragment.currentPar--;
        fragment.refreshText();
    }

}
