/*
 * Fills each scores list row from a game cursor. The course name view, tagged with the game uuid
 * for ScoresItemClickListener, shows the name or the untitled label. The start time is formatted
 * as a date. The to-par and score/par columns show figures only when the owner_in_game column
 * equals 1. Any other column falls to the adapter's default binding.
 */
package com.jalsavio.activities;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalsavio.R;
import com.jalsavio.constants.ScoreResources;

import java.util.Date;

class ScoresViewBinder implements SimpleCursorAdapter.ViewBinder {

    final ScoresActivity activity;


    ScoresViewBinder(ScoresActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean isBound = false;

        // The course name view also carries the game uuid that the row click handler reads.
        if (columnIndex == cursor.getColumnIndex("course_name")) {
            String courseName = null;

            if (!cursor.isNull(columnIndex)) {
                courseName = cursor.getString(columnIndex);
            }

            if (TextUtils.isEmpty(courseName)) {
                courseName = activity.getString(R.string.courses_untitled);
            }

            ((TextView)view).setText(courseName);

            // Set tag to the game uuid for when the list item is clicked
            String gameUuid = null;
            if (!cursor.isNull(cursor.getColumnIndex("game_uuid"))) {
                gameUuid = cursor.getString(cursor.getColumnIndex("game_uuid"));
            }
            // The tag is written only for a non-empty uuid.
            if (!TextUtils.isEmpty(gameUuid)) {
                view.setTag(gameUuid);
            }

            isBound = true;
        } else if (columnIndex == cursor.getColumnIndex("game_started_at")) {
            // The value is used as milliseconds since the epoch and formatted with the shared
            // dateTimeFormat.
            long startedAt = cursor.getLong(columnIndex);

            ((TextView)view).setText(ScoreResources.dateTimeFormat.format(new Date(startedAt)));

            isBound = true;
        } else if (columnIndex == cursor.getColumnIndex("total_to_par")) {
            int ownerInGame = 0;
            if (!cursor.isNull(cursor.getColumnIndex("owner_in_game"))) ownerInGame = cursor.getInt(cursor.getColumnIndex("owner_in_game"));

            // The defaults are: "-" when the owner did not play, and "E" when the owner played but
            // the total is null.
            String toPar = "-";
            if (ownerInGame == 1) {
                toPar = "E";
                if (!cursor.isNull(columnIndex)) {
                    toPar = cursor.getString(columnIndex);
                    // Positive totals get a plus sign, and zero becomes "E". For example, "3"
                    // gives "+3", "0" gives "E", and "-2" stays "-2". The column must hold an
                    // integer string for parseInt.
                    if (Integer.parseInt(toPar) > 0) {
                        toPar = "+" + toPar;
                    } else if (Integer.parseInt(toPar) == 0) {
                        toPar = "E";
                    }
                }
            }

            ((TextView)view).setText(toPar);

            isBound = true;
        } else if (columnIndex == cursor.getColumnIndex("total_score")) {
            int ownerInGame = 0;
            if (!cursor.isNull(cursor.getColumnIndex("owner_in_game"))) ownerInGame = cursor.getInt(cursor.getColumnIndex("owner_in_game"));

            // "-/-" is shown when the owner did not play.
            String scoreParStr = "-/-";
            if (ownerInGame == 1) {
                String par = "0";
                if (!cursor.isNull(cursor.getColumnIndex("total_par"))) par = cursor.getString(cursor.getColumnIndex("total_par"));
                String score = "0";
                if (!cursor.isNull(columnIndex)) score = cursor.getString(columnIndex);

                // A score of 75 with par 72 gives "75/72". A null score or par shows as "0".
                scoreParStr = score + "/" + par;
            }

            ((TextView)view).setText(scoreParStr);

            isBound = true;
        }

        // False lets SimpleCursorAdapter bind any unmatched column.
        return isBound;
    }

}
