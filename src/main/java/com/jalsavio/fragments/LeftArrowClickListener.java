/*
 * Moves the multiplayer scorecard's player and score grids back by one cell width when the left
 * arrow is clicked, by raising their shared left margin toward zero. It then updates both arrow
 * buttons' enabled states. The two grids are always given the same margin so their columns stay
 * lined up.
 */
package com.jalsavio.fragments;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalsavio.utils.Analytics;

class LeftArrowClickListener implements View.OnClickListener {

    //******************************************
    //* Members
    //******************************************
    final ScorecardMultiplayerFragment fragment;

    //******************************************
    //* Constructors
    //******************************************
    LeftArrowClickListener(ScorecardMultiplayerFragment fragment) {
        this.fragment = fragment;
    }

    //******************************************
    //* View.OnClickListener
    //******************************************
    @Override
    public void onClick(View v) {
        Analytics.sendEvent("UI", "Click", "Left", 0L);
        Log.d("ScorecardMultiplayerFragment", "Left clicked");

        // The margin of playersGrid serves as the scroll offset for both grids; the margin of
        // scoresGrid is overwritten, never read.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragment.playersGrid.getLayoutParams();

        // A negative margin means the grids are scrolled; at 0 or above the click does nothing.
        // Example with cellWidth 100: a margin of -200 becomes -100 and leftButton stays enabled;
        // the next click gives 0 and disables it.
        if (layoutParams.leftMargin < 0) {
            int leftMargin = layoutParams.leftMargin + fragment.cellWidth;
            // setMargins also resets the top, right and bottom margins to 0.
            layoutParams.setMargins(leftMargin, 0, 0, 0);
            fragment.playersGrid.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) fragment.scoresGrid.getLayoutParams();
            layoutParams.setMargins(leftMargin, 0, 0, 0);
            fragment.scoresGrid.setLayoutParams(layoutParams);

            // Update button enabled states: a move left always leaves room to scroll right again.
            fragment.rightButton.setEnabled(true);
            if (leftMargin >= 0) {
                fragment.leftButton.setEnabled(false);
            }
        }
    }

}
