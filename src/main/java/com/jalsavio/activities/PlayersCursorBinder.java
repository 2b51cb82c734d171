/*
 * Fills the player selection rows from a cursor. The name view gets the name, or the "you" label
 * when it is empty, and is tagged with the owner flag. The checkbox is tagged with the uuid, set
 * from the activity's playersByUuid and wired to a PlayerCheckedChangeListener. The image is
 * loaded and wired to FriendImageClickListener, which reads the checkbox's uuid tag.
 */
package com.jalsavio.activities;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsavio.R;
import com.jalsavio.utils.ImageUtils;

class PlayersCursorBinder implements SimpleCursorAdapter.ViewBinder {

    final SelectPlayersActivity activity;


    PlayersCursorBinder(SelectPlayersActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean isBound = false;

        if (columnIndex == cursor.getColumnIndex("player_name")) {
            String playerName = null;

            if (!cursor.isNull(columnIndex)) {
                playerName = cursor.getString(columnIndex);
            }

            // An empty name falls back to the "you" label, so unnamed rows read as the owner.
            if (TextUtils.isEmpty(playerName)) {
                playerName = activity.getString(R.string.players_unnamed_you);
            }

            ((TextView)view).setText(playerName);

            // Stored owner
            int owner = 0;
            // A null owner is stored as 0. The tag holds a boxed Integer.
            if (!cursor.isNull(cursor.getColumnIndex("owner"))) owner = cursor.getInt(cursor.getColumnIndex("owner"));
            view.setTag(owner);

            isBound = true;
        } else if (columnIndex == cursor.getColumnIndex("played_games")) {
            int playedGames = 0;
            // A null count shows as 0. The plural string picks its form by count, for example 1
            // versus 3.
            if (!cursor.isNull(columnIndex)) playedGames = cursor.getInt(columnIndex);

            String playedGamesStr = activity.getResources().getQuantityString(R.plurals.players_played_games, playedGames, playedGames);

            ((TextView)view).setText(playedGamesStr);

            isBound = true;
        } else if (columnIndex == cursor.getColumnIndex("player_uuid")) {
            // setChecked fires any attached listener. The old listener is removed before the state
            // is restored from playersByUuid so that binding a reused row never adds or removes a
            // player. The new listener is added only after that.
            String playerUuid = null;
            if (!cursor.isNull(columnIndex)) playerUuid = cursor.getString(columnIndex);

            // Use the player uuid as a tag on the view so that it is accessible when the friend image is clicked
            if (!TextUtils.isEmpty(playerUuid)) view.setTag(playerUuid);

            // Clear the listener in case there was one before
            ((CheckBox)view).setOnCheckedChangeListener(null);

            // Set the state of the checkbox
            if (activity.playersByUuid.containsKey(playerUuid)) {
                ((CheckBox)view).setChecked(true);
            } else {
                ((CheckBox)view).setChecked(false);
            }

            // Set up a listener to keep track of the checked players
            ((CheckBox)view).setOnCheckedChangeListener(new PlayerCheckedChangeListener(this, playerUuid));

            isBound = true;
        } else if (columnIndex == cursor.getColumnIndex("profile_image_filename")) {
            String profileImageFilename = null;
            if (!cursor.isNull(columnIndex)) profileImageFilename = cursor.getString(columnIndex);

            String profileImagePath = null;
            // When profileImagePermissionGranted is false, the path stays null and loadImage receives
            // null.
            if (activity.profileImagePermissionGranted) {
                // When the flag is off, loadImage gets a null path.
                profileImagePath = ImageUtils.getImagePath(activity, profileImageFilename, false);
            }

            ImageView imageView = (ImageView) view;
            ImageUtils.loadImage(activity, imageView, profileImagePath);
            // Each bind attaches a new image click listener, which finds the player through the
            // sibling checkbox's uuid tag.
            imageView.setOnClickListener(new FriendImageClickListener(this));

            isBound = true;
		}

        // False hands unmatched columns to the adapter's default binding.
        return isBound;
    }

}
