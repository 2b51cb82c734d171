/*
 * Handles the change-par dialog's increase button. It records the click in analytics and the debug
 * log, raises the dialog fragment's working par by one when the result stays at most 6, and then
 * asks the fragment to redraw its text.
 */
package com.jalsavio.activities;

import android.util.Log;
import android.view.View;

import com.jalsavio.utils.Analytics;

class ChangeParIncreaseListener implements View.OnClickListener {

    /**
     * The dialog fragment whose currentPar field this listener edits in place.
     */
    final GameActivity.ChangeParDialogFragment fragment;


    ChangeParIncreaseListener(GameActivity.ChangeParDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Analytics.sendEvent("Change Par Dialog", "Click", "Increase", 0L);
        Log.d("GameActivity", "Increase clicked");
        // Par never rises above 6. refreshText runs even when par is unchanged.
        if (fragment.currentPar+1 <= 6) fragment.currentPar++;
        fragment.refreshText();
    }

}
