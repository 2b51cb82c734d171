package com.jalsavio.fragments;

import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.LinearLayout;

import com.jalsavio.R;

/**
 * Binds the score selection grid to display alternating row colors
 */
class ScorecardMultiplayerRowBinder implements SimpleCursorAdapter.ViewBinder {

    //******************************************
    //* Members
    //******************************************
    final ScorecardMultiplayerFragment fragment;

    //******************************************
    //* Constructors
    //******************************************
    ScorecardMultiplayerRowBinder(ScorecardMultiplayerFragment fragment) {
        this.fragment = fragment;
    }

    //******************************************
    //* SimpleCursorAdapter.ViewBinder
    //******************************************
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Only the hole column paints the parent row, so each row is striped once.
        if (columnIndex == cursor.getColumnIndex("hole")) {
            LinearLayout layout = (LinearLayout) view.getParent();
            // Position 0 is the first row, so even positions get row_odd and the others plain
            // white.
            if (cursor.getPosition() % 2 == 0) {
                layout.setBackgroundColor(fragment.getResources().getColor(R.color.row_odd));
            } else {
                layout.setBackgroundColor(Color.WHITE);
            }
        }
        // Always returns false so the adapter still binds each column's text itself.
        return false;
    }
}
