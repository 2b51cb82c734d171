/*
 * Reports a tapped leaderboard row to the LeaderboardFragment's playerSelectedListener, passing
 * the game player UUID that LeaderboardCursorBinder stored as a tag on the row's name view.
 */
package com.jalsavio.fragments;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.jalsavio.R;
import com.jalsavio.utils.Analytics;

class LeaderboardItemClickListener implements AdapterView.OnItemClickListener {
	
	final LeaderboardFragment leaderboard;
	
	LeaderboardItemClickListener(LeaderboardFragment leaderboard) {
		this.leaderboard = leaderboard;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Analytics.sendEvent("UI", "Click", "Player", 0L);
		Log.d("LeaderboardFragment", "Player selected");
		
		View textPlayerName = view.findViewById(R.id.text_player_name);
		// The tag is null when the bound cursor row had no game_player_uuid.
		String gamePlayerUUID = (String) textPlayerName.getTag(R.id.tag_game_player_uuid);
		leaderboard.playerSelectedListener.onPlayerSelected(gamePlayerUUID);
	}
}
