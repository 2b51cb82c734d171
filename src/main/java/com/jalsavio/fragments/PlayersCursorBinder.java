/*
 * Formats player-list cursor columns into row views for a SimpleCursorAdapter. It covers the name,
 * to-par total, score over par, position, the hole score with its label, average, best and last
 * to-par stats, and the profile image. Each branch matches the column being bound by name and
 * returns true so the adapter skips its own binding. The name branch also tags its view with the
 * game player UUID, player UUID and played holes, and PlayerItemClickListener reads back the two
 * UUIDs when the row is tapped.
 */
package com.jalsavio.fragments;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsavio.R;
import com.jalsavio.constants.ScoreResources;
import com.jalsavio.utils.ImageUtils;

import java.text.DecimalFormat;

class PlayersCursorBinder implements SimpleCursorAdapter.ViewBinder {

	final PlayersFragment fragment;
	
	PlayersCursorBinder(PlayersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		
		boolean handled = false;
		
		if (columnIndex == cursor.getColumnIndex("player_name")) {
			
			String text;
			String playerName = cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex);
			// A null or empty name falls back to the players_unnamed_you string.
			if (TextUtils.isEmpty(playerName)) {
				text = fragment.getString(R.string.players_unnamed_you);
			} else {
				text = playerName;
			}
			((TextView) view).setText(text);
			
			// Each tag is set even when its column is null, so a recycled row never keeps the
			// previous player's values.
			String gamePlayerUUID = cursor.isNull(cursor.getColumnIndex("game_player_uuid")) ? null : cursor.getString(cursor.getColumnIndex("game_player_uuid"));
			view.setTag(R.id.tag_game_player_uuid, gamePlayerUUID);
			String playerUUID = cursor.isNull(cursor.getColumnIndex("player_uuid")) ? null : cursor.getString(cursor.getColumnIndex("player_uuid"));
			view.setTag(R.id.tag_player_uuid, playerUUID);
			Integer playedHoles = cursor.isNull(cursor.getColumnIndex("played_holes")) ? null : cursor.getInt(cursor.getColumnIndex("played_holes"));
			view.setTag(R.id.tag_played_holes, playedHoles);
			handled = true;
    	
		} else if (columnIndex == cursor.getColumnIndex("total_to_par")) {
			
			Integer toPar = cursor.isNull(columnIndex) ? null : cursor.getInt(columnIndex);
			
			TextView tv = (TextView) view;
			if (toPar != null) {
				String toParText;
				// A positive total gets a plus sign and zero shows E, so 4 shows +4 and -1 shows
				// -1; a null total also shows E.
				if (toPar > 0) { toParText = "+" + toPar; }
				else if (toPar == 0) { toParText = "E"; }
				else { toParText = String.valueOf(toPar); }
				tv.setText(toParText);
			} else {
				tv.setText("E");
			}
			handled = true;
		
		} else if (columnIndex == cursor.getColumnIndex("total_score")) {
			
			// A null score or par counts as 0, so a score of 38 with no par shows 38/0.
			int totalScore = cursor.isNull(columnIndex) ? 0 : cursor.getInt(columnIndex);
    		int totalPar = cursor.isNull(cursor.getColumnIndex("total_par")) ? 0 : cursor.getInt(cursor.getColumnIndex("total_par"));
    		((TextView) view).setText(totalScore + "/" + totalPar);
    		handled = true;
    	
		} else if (columnIndex == cursor.getColumnIndex("position")) {
			
			Integer position = cursor.isNull(columnIndex) ? null : cursor.getInt(columnIndex);
			String text = (position != null) ? "#" + position : "";
    		((TextView) view).setText(text);
    		handled = true;
    		
    	} else if (columnIndex == cursor.getColumnIndex("score")) {
			
			Integer score = cursor.isNull(columnIndex) ? null : cursor.getInt(columnIndex);
			Integer toPar = cursor.isNull(cursor.getColumnIndex("to_par")) ? null : cursor.getInt(cursor.getColumnIndex("to_par"));
			
			TextView textView = (TextView) view;
			// The label needs both score and to_par, and the text is cleared if either is null.
			if ((score != null) && (toPar != null)) {
				String toParStr = String.valueOf(toPar);
				if (toPar > 0) { toParStr = "+" + toPar; }
				else if (toPar == 0) { toParStr = "E"; }
				
				// A score of 1 always gets the score_ace label, whatever its to-par, so a 1 on a
				// par 3 shows 1, that label and (-2).
				if (score == 1) {
					textView.setText(score + " " + fragment.getString(R.string.score_ace) + " (" + toParStr + ")");
				} else if (ScoreResources.scoreLabels.get(toPar, -10) != -10) {
					textView.setText(score + " " + fragment.getString(ScoreResources.scoreLabels.get(toPar)) + " (" + toParStr + ")");
				} else {
					textView.setText(score + " (" + toParStr + ")");
				}
			} else {
				textView.setText("");
			}
			
			handled = true;
			
		} else if (columnIndex == cursor.getColumnIndex("average_to_par")) {
			
			// The ##.# pattern keeps at most one decimal and drops a trailing zero, so 1.25 shows
			// +1.2 under DecimalFormat's default half-even rounding and 2.0 shows +2.
			DecimalFormat df = new DecimalFormat("##.#");
			
			TextView textView = (TextView) view;
			if (!cursor.isNull(columnIndex)) {
				double toPar = cursor.getDouble(columnIndex);
				String text;
				if (toPar > 0.0) { text = "+" + df.format(toPar); }
				else if (toPar == 0.0) { text = "E"; }
				else { text = df.format(toPar); }
				textView.setText(fragment.getString(R.string.stats_avg) + " " + text);
			} else {
				// A null average shows a dash after the stats_avg label; best and last below
				// follow the same pattern with their own labels.
				textView.setText(fragment.getString(R.string.stats_avg) + " -");
			}
			
			handled = true;
			
		} else if (columnIndex == cursor.getColumnIndex("best_to_par")) {
			
			TextView textView = (TextView) view;
			if (!cursor.isNull(columnIndex)) {
				int toPar = cursor.getInt(columnIndex);
				String text;
				if (toPar > 0) { text = "+" + toPar; }
				else if (toPar == 0) { text = "E"; }
				else { text = String.valueOf(toPar); }
				textView.setText(fragment.getString(R.string.stats_best) + " " + text);
			} else {
				textView.setText(fragment.getString(R.string.stats_best) + " -");
			}
			
			handled = true;
			
		} else if (columnIndex == cursor.getColumnIndex("last_to_par")) {
			
			TextView textView = (TextView) view;
			if (!cursor.isNull(columnIndex)) {
				int toPar = cursor.getInt(columnIndex);
				String text;
				if (toPar > 0) { text = "+" + toPar; }
				else if (toPar == 0) { text = "E"; }
				else { text = String.valueOf(toPar); }
				textView.setText(fragment.getString(R.string.stats_last) + " " + text);
			} else {
				textView.setText(fragment.getString(R.string.stats_last) + " -");
			}
			
			handled = true;
			
		} else if (columnIndex == cursor.getColumnIndex("profile_image_filename")) {
			
			String profileImageFileName = cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex);
			String imagePath = null;
			// Without loadProfileImagePermission the path stays null, and loadImage is still
			// called with that null path.
			if (fragment.loadProfileImagePermission) {
				imagePath = ImageUtils.getImagePath(fragment.getActivity(), profileImageFileName, false);
			}
			ImageView imageView = (ImageView) view;
			ImageUtils.loadImage(fragment.getActivity(), imageView, imagePath);
			handled = true;
			
        }
		// False for any other column lets the adapter bind it in its default way.
		return handled;
	}
}
