/*
 * Formats leaderboard cursor columns into row views for a SimpleCursorAdapter: player name, to-par
 * total, score over par, position and profile image. Each branch matches the column being bound by
 * name, sets the view and returns true so the adapter skips its own binding for it. The player
 * name branch also tags its view with the game player UUID, which LeaderboardItemClickListener
 * reads back when the row is tapped.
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

class LeaderboardCursorBinder implements SimpleCursorAdapter.ViewBinder {

	final LeaderboardFragment leaderboard;
	
	LeaderboardCursorBinder(LeaderboardFragment leaderboard) {
		this.leaderboard = leaderboard;
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		
		boolean handled = false;
		
		if (columnIndex == cursor.getColumnIndex("player_name")) {
			
			String text;
			String playerName = cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex);
			// A null or empty name falls back to the players_unnamed_you string.
			if (TextUtils.isEmpty(playerName)) {
				text = leaderboard.getString(R.string.players_unnamed_you);
			} else {
				text = playerName;
			}
			((TextView) view).setText(text);
			
			// The tag is set even when the column is null, so a recycled row never keeps the
			// previous player's UUID.
			String gamePlayerUUID = cursor.isNull(cursor.getColumnIndex("game_player_uuid")) ? null : cursor.getString(cursor.getColumnIndex("game_player_uuid"));
			view.setTag(R.id.tag_game_player_uuid, gamePlayerUUID);
			handled = true;
    	
		} else if (columnIndex == cursor.getColumnIndex("total_to_par")) {
			
			Integer toPar = cursor.isNull(columnIndex) ? null : cursor.getInt(columnIndex);
			
			TextView tv = (TextView) view;
			if (toPar != null) {
				String toParText;
				// A positive total gets a plus sign and zero shows E, so 3 shows +3, 0 shows E and
				// -2 shows -2; a null total also shows E.
				if (toPar > 0) { toParText = "+" + toPar; }
				else if (toPar == 0) { toParText = "E"; }
				else { toParText = String.valueOf(toPar); }
				tv.setText(toParText);
			} else {
				tv.setText("E");
			}
			handled = true;
		
		} else if (columnIndex == cursor.getColumnIndex("total_score")) {
			
			// A null score or par counts as 0, so a row with score 72 and no par shows 72/0.
			int totalScore = cursor.isNull(columnIndex) ? 0 : cursor.getInt(columnIndex);
    		int totalPar = cursor.isNull(cursor.getColumnIndex("total_par")) ? 0 : cursor.getInt(cursor.getColumnIndex("total_par"));
    		((TextView) view).setText(totalScore + "/" + totalPar);
    		handled = true;
    	
		} else if (columnIndex == cursor.getColumnIndex("position")) {
			
			Integer position = cursor.isNull(columnIndex) ? null : cursor.getInt(columnIndex);
			// A null position leaves the label empty.
			String text = (position != null) ? "#" + position : "";
    		((TextView) view).setText(text);
    		handled = true;
    		
    	} else if (columnIndex == cursor.getColumnIndex("profile_image_filename")) {
    		
    		final String profileImageFileName = cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex);
    		String imagePath = null;
			// Without loadProfileImagePermission the path stays null, and loadImage is still
			// called with that null path.
			if (leaderboard.loadProfileImagePermission) {
				imagePath = ImageUtils.getImagePath(leaderboard.getActivity(), profileImageFileName, false);
			}
			ImageView imageView = (ImageView) view;
			ImageUtils.loadImage(leaderboard.getActivity(), imageView, imagePath);
			handled = true;
			
        } 
		// False for any other column lets the adapter bind it in its default way.
		return handled;
	}
}
