/*
 * Binds each score cell of the multiplayer grid from a cursor that holds one row per player per
 * hole. It stripes cells by hole, draws a circle and stroke count from score and to-par, tags the
 * cell for ScoreItemClickListener, and formats the running to-par total. Columns it fills return
 * true, and the others return false so SimpleCursorAdapter binds them by default.
 */
package com.jalsavio.fragments;

import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsavio.R;
import com.jalsavio.constants.ScoreResources;

/**
 * Binds the cells in the score selection grid to display scores
 */
class ScorecardMultiplayerScoreBinder implements SimpleCursorAdapter.ViewBinder {

    //******************************************
    //* Members
    //******************************************
    final ScorecardMultiplayerFragment fragment;

    //******************************************
    //* Constructors
    //******************************************
    ScorecardMultiplayerScoreBinder(ScorecardMultiplayerFragment fragment) {
        // Relies on the fragment's gamePlayerUuids to group cursor rows by hole.
        this.fragment = fragment;
    }

    //******************************************
    //* SimpleCursorAdapter.ViewBinder
    //******************************************
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        if (columnIndex == cursor.getColumnIndex("score")) {
            LinearLayout layout = (LinearLayout) view.getParent();
            // The cursor has one row per player per hole. With 3 players, positions 0-2 are hole
            // stripe 0 and 3-5 are stripe 1. gamePlayerUuids must not be empty, or the division
            // throws.
            if ((cursor.getPosition() / fragment.gamePlayerUuids.size()) % 2 == 0) {
                layout.setBackgroundResource(R.drawable.button_row_odd);
            } else {
                layout.setBackgroundResource(R.drawable.button_row_even);
            }

            // Null score and to_par are kept apart from 0, so an unplayed hole gets no circle and
            // an empty cell.
            Integer score = cursor.isNull(cursor.getColumnIndex("score")) ? null : cursor.getInt(cursor.getColumnIndex("score"));
            Integer toPar = cursor.isNull(cursor.getColumnIndex("to_par")) ? null : cursor.getInt(cursor.getColumnIndex("to_par"));
            TextView cell = (TextView) view;

            // An ace comes first, then circleDrawables keyed by toPar, with -10 as the not-found
            // value. Example: a mapped toPar of -2 gives its circle and white text, a mapped +1
            // gives black text, and an unmapped toPar gets circle_other.
            if (toPar != null) {
                if (score == 1) {
                    cell.setBackgroundResource(R.drawable.circle_ace);
                    cell.setTextColor(Color.WHITE);
                } else if (ScoreResources.circleDrawables.get(toPar, -10) != -10) {
                    cell.setBackgroundResource(ScoreResources.circleDrawables.get(toPar));
                    if (toPar < 1) {
                        cell.setTextColor(Color.WHITE);
                    } else {
                        cell.setTextColor(Color.BLACK);
                    }
                } else {
                    cell.setBackgroundResource(R.drawable.circle_other);
                    cell.setTextColor(Color.BLACK);
                }
            } else {
                // A resource id of 0 clears a circle left from a cell view used before.
                cell.setBackgroundResource(0);
                cell.setTextColor(Color.BLACK);
            }

            if (score != null) {
                cell.setText(score + "");
            } else {
                cell.setText("");
            }

            // ScoreItemClickListener reads these three tags from text_score_num. A null hole is
            // tagged as 1, so that listener's unboxing to int always finds a value.
            view.setTag(R.id.tag_game_player_uuid, cursor.isNull(cursor.getColumnIndex("game_player_uuid")) ? null : cursor.getString(cursor.getColumnIndex("game_player_uuid")));
            view.setTag(R.id.tag_player_uuid, cursor.isNull(cursor.getColumnIndex("player_uuid")) ? null : cursor.getString(cursor.getColumnIndex("player_uuid")));
            view.setTag(R.id.tag_hole, cursor.isNull(cursor.getColumnIndex("hole")) ? 1 : cursor.getInt(cursor.getColumnIndex("hole")));

            return true;
        } else if (columnIndex == cursor.getColumnIndex("cumulative_to_par")) {
            // Shown only when this row has a score: "4" becomes "+4", "0" becomes "E", and
            // negative values keep their minus sign. The column must hold integer text, or
            // Integer.valueOf throws.
            Integer score = cursor.isNull(cursor.getColumnIndex("score")) ? null : cursor.getInt(cursor.getColumnIndex("score"));

            String text;
            if (score != null) {
                text = cursor.getString(columnIndex);
                if (Integer.valueOf(text) > 0) {
                    text = "+" + text;
                } else if (Integer.valueOf(text) == 0) {
                    text = "E";
                }
            } else {
                text = "";
            }

            TextView toParTotal = (TextView) view;
            toParTotal.setText(text);
            return true;
        }
        return false;
    }
}
