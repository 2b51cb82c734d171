/*
 * Moves the multiplayer scorecard's player and score grids forward by one cell width when the
 * right arrow is clicked, by lowering their shared left margin. The lower limit is set by the
 * fragment's cellWidth and scrollPageCount. Both grids get the same margin, and the arrow buttons
 * are re-enabled or disabled to match the new offset.
 */
package com.jalsavio.fragments;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalsavio.utils.Analytics;

class RightArrowClickListener implements View.OnClickListener {

    //******************************************
    //* Members
    //******************************************
    final ScorecardMultiplayerFragment fragment;

    //******************************************
    //* Constructors
    //******************************************
    RightArrowClickListener(ScorecardMultiplayerFragment fragment) {
        this.fragment = fragment;
    }

    //******************************************
    //* View.OnClickListener
    //******************************************
    @Override
    public void onClick(View v) {
        Analytics.sendEvent("UI", "Click", "Right", 0L);
        Log.d("ScorecardMultiplayerFragment", "Right clicked");
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragment.playersGrid.getLayoutParams();

        // The limit is -(cellWidth × scrollPageCount). Example with cellWidth 100 and
        // scrollPageCount 2: the margin goes 0, -100, -200. The second click disables rightButton,
        // and a third click is ignored because -200 is not greater than -200.
        if (layoutParams.leftMargin > -(fragment.cellWidth * fragment.scrollPageCount)) {
            int leftMargin = layoutParams.leftMargin - fragment.cellWidth;
            layoutParams.setMargins(leftMargin, 0, 0, 0);
            fragment.playersGrid.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) fragment.scoresGrid.getLayoutParams();
            // scoresGrid takes the same margin computed from playersGrid, so the two stay aligned
            // even if their margins had drifted apart.
            layoutParams.setMargins(leftMargin, 0, 0, 0);
            fragment.scoresGrid.setLayoutParams(layoutParams);

            // Update button enabled states: a move right always leaves room to scroll back left.
            fragment.leftButton.setEnabled(true);
            if (leftMargin <= -(fragment.cellWidth * fragment.scrollPageCount)) {
                fragment.rightButton.setEnabled(false);
            }
        }
    }

}
