/*
 * Binds a player row of the multiplayer scorecard. The name cell gets text plus UUID tags, the
 * total and to-par cells get formatted numbers, and the image view gets a profile picture. Columns
 * it handles return true so the adapter leaves them alone; any other column returns false and gets
 * default binding. The tags written here are what PlayerClickListener reads on a tap.
 */
package com.jalsavio.fragments;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsavio.R;
import com.jalsavio.utils.ImageUtils;

/**
 * A binder that adds image thumbnails to players
 */
class ScorecardMultiplayerPlayerBinder implements SimpleCursorAdapter.ViewBinder {

    //******************************************
    //* Members
    //******************************************
    final ScorecardMultiplayerFragment fragment;

    //******************************************
    //* Constructors
    //******************************************
    ScorecardMultiplayerPlayerBinder(ScorecardMultiplayerFragment fragment) {
        this.fragment = fragment;
    }

    //******************************************
    //* SimpleCursorAdapter.ViewBinder
    //******************************************
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        if (columnIndex == cursor.getColumnIndex("player_name")) {
            String text = cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex);

            // Covers both a null and an empty name, since the null check above maps a NULL column
            // to null.
            if (TextUtils.isEmpty(text)) {
                // Display "You" instead of an unnamed player name
                text = fragment.getString(R.string.players_unnamed_you);
            }

            ((TextView) view).setText(text);

            // The tags go on the name view because PlayerClickListener looks them up on
            // text_player_name; a NULL column is stored as a null tag.
            view.setTag(R.id.tag_game_player_uuid, cursor.isNull(cursor.getColumnIndex("game_player_uuid")) ? null : cursor.getString(cursor.getColumnIndex("game_player_uuid")));
            view.setTag(R.id.tag_player_uuid, cursor.isNull(cursor.getColumnIndex("player_uuid")) ? null : cursor.getString(cursor.getColumnIndex("player_uuid")));
        } else if (columnIndex == cursor.getColumnIndex("total_score")) {
            // A player with no total yet shows 0 instead of an empty cell.
            Integer score = cursor.isNull(columnIndex) ? null : cursor.getInt(columnIndex);

            TextView totalScore = (TextView) view;
            if (score != null) {
                totalScore.setText(score + "");
            } else {
                totalScore.setText("0");
            }
        } else if (columnIndex == cursor.getColumnIndex("total_to_par")) {
            Integer score = cursor.isNull(columnIndex) ? null : cursor.getInt(columnIndex);

            TextView toParTotal = (TextView) view;
            if (score != null) {
                // Example: 5 shows "+5", 0 shows "E", -3 shows "-3"; a null total also shows "E",
                // matching the 0 shown for its score.
                toParTotal.setText((score > 0 ? "+" + score : score == 0 ? "E" : score) + "");
            } else {
                toParTotal.setText("E");
            }
        } else if (columnIndex == cursor.getColumnIndex("profile_image_filename")) {
            String filename = cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex);

            String imageUri = null;
            // Without loadProfileImagePermission no path is built and loadImage is called with
            // null; a null filename is passed to getImagePath unchanged.
            if (fragment.loadProfileImagePermission) {
                imageUri = ImageUtils.getImagePath(fragment.getActivity(), filename, false);
            }
            ImageView profileImageView = (ImageView) view;
            ImageUtils.loadImage(fragment.getActivity(), profileImageView, imageUri);
        } else {
            return false;
        }
        return true;
    }

}
