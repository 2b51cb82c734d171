/*
 * Binds one hole row of the single-player scorecard list from a cursor. It stripes the row
 * background by cursor position, draws a colored circle and the stroke count in the score cell,
 * puts a score name in the label cell, and formats the running to-par total. Views it fills itself
 * return true; the others return false so SimpleCursorAdapter binds them by default. The hole
 * column is styled but still returns false, so the adapter also writes the hole number.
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

class ScorecardHoleBinder implements SimpleCursorAdapter.ViewBinder {

    //******************************************
    //* Members
    //******************************************
    final ScorecardFragment fragment;

    //******************************************
    //* Constructors
    //******************************************
    ScorecardHoleBinder(ScorecardFragment fragment) {
        this.fragment = fragment;
    }

    //******************************************
    //* SimpleCursorAdapter.ViewBinder
    //******************************************
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Only the row layout, the parent of the hole view, is changed here; the fall-through to
        // false lets the adapter set the hole text.
        if (columnIndex == cursor.getColumnIndex("hole")) {
            LinearLayout layout = (LinearLayout) view.getParent();
            // Even positions get button_row_odd because position 0 is the first row shown.
            if (cursor.getPosition() % 2 == 0) {
                layout.setBackgroundResource(R.drawable.button_row_odd);
            } else {
                layout.setBackgroundResource(R.drawable.button_row_even);
            }
        } else if (view.getId() == R.id.text_score_num) {
            // Nulls are kept apart from 0, so a hole with no score shows an empty cell with no
            // circle.
            Integer score = cursor.isNull(cursor.getColumnIndex("score")) ? null : cursor.getInt(cursor.getColumnIndex("score"));
            Integer toPar = cursor.isNull(cursor.getColumnIndex("to_par")) ? null : cursor.getInt(cursor.getColumnIndex("to_par"));
            TextView cell = (TextView) view;

            // An ace, score 1, comes before the to-par lookup. Otherwise circleDrawables maps
            // toPar to a drawable, with -10 as the not-found value. Example: a mapped toPar of -1
            // draws its circle with white text, a mapped +2 uses black text, and an unmapped toPar
            // falls back to circle_other.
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
                // A resource id of 0 clears any circle left over from a row view used before.
                cell.setBackgroundResource(0);
                cell.setTextColor(Color.BLACK);
            }

            if (score != null) {
                cell.setText(score + "");
            } else {
                cell.setText("");
            }

            return true;
        } else if (view.getId() == R.id.text_score_name) {
            Integer score = cursor.isNull(cursor.getColumnIndex("score")) ? null : cursor.getInt(cursor.getColumnIndex("score"));
            Integer toPar = cursor.isNull(cursor.getColumnIndex("to_par")) ? null : cursor.getInt(cursor.getColumnIndex("to_par"));
            TextView cell = (TextView) view;

            // Uses the same order as the circle: the ace label first, then scoreLabels by toPar
            // with -10 meaning no label, else blank.
            if (toPar != null) {
                if (score == 1) {
                    cell.setText(R.string.score_ace);
                } else if (ScoreResources.scoreLabels.get(toPar, -10) != -10) {
                    cell.setText(ScoreResources.scoreLabels.get(toPar));
                } else {
                    cell.setText("");
                }
            } else {
                cell.setText("");
            }

            return true;
        } else if (columnIndex == cursor.getColumnIndex("cumulative_to_par")) {
            // The running total shows only on holes that have a score. The column is read as text
            // and parsed, so it must hold an integer: "3" becomes "+3", "0" becomes "E", and "-2"
            // stays "-2".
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
