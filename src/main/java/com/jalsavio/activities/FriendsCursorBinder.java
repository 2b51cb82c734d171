/*
 * Fills the friends list rows from a cursor. It binds the player name, tagging that view with the
 * player uuid for FriendItemClickListener, then the played-games count and the profile image.
 * Columns it does not match fall through to the adapter's default binding.
 */
package com.jalsavio.activities;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsavio.R;
import com.jalsavio.utils.ImageUtils;

class FriendsCursorBinder implements SimpleCursorAdapter.ViewBinder {

    final FriendsActivity activity;


    FriendsCursorBinder(FriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean isBound = false;

        // The name view also carries the player uuid, which is what the friends list click handler
        // reads.
        if (columnIndex == cursor.getColumnIndex("player_name")) {
            String playerName = null;

            if (!cursor.isNull(columnIndex)) {
                playerName = cursor.getString(columnIndex);
            }

            ((TextView)view).setText(playerName);

            String playerUuid = null;
            if (!cursor.isNull(cursor.getColumnIndex("player_uuid"))) {
                playerUuid = cursor.getString(cursor.getColumnIndex("player_uuid"));
            }
            // The tag is set even when the uuid is null, so a reused row view never keeps a
            // previous player's uuid.
            view.setTag(playerUuid);

            isBound = true;
        } else if (columnIndex == cursor.getColumnIndex("played_games")) {
            int playedGames = 0;
            // A null count is shown as 0. The plural text follows the count: 1 selects the
            // singular form, and any other value selects the plural form.
            if (!cursor.isNull(columnIndex)) playedGames = cursor.getInt(columnIndex);

            String playedGamesString = activity.getResources().getQuantityString(R.plurals.players_played_games, playedGames, playedGames);

            ((TextView)view).setText(playedGamesString);

            isBound = true;
        } else if (columnIndex == cursor.getColumnIndex("profile_image_filename")) {
            String profileImageFilename = null;
            if (!cursor.isNull(columnIndex)) profileImageFilename = cursor.getString(columnIndex);

            String profileImagePath = null;
            // When loadProfileImagePermission is false, the path stays null and loadImage receives null.
            if (activity.loadProfileImagePermission) {
                profileImagePath = ImageUtils.getImagePath(activity, profileImageFilename, false);
            }

            ImageView imageView = (ImageView) view;
            // loadImage fills the view whether or not a path was built.
            ImageUtils.loadImage(activity, imageView, profileImagePath);

            isBound = true;
        }

        // False lets SimpleCursorAdapter bind the column itself.
        return isBound;
    }

}
