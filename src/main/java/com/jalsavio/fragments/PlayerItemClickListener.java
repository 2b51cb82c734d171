/*
 * Reports a tapped player row to the PlayersFragment's playerSelectedListener, passing the game
 * player and player UUIDs that PlayersCursorBinder tagged onto the row's name view.
 */
package com.jalsavio.fragments;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.jalsavio.R;
import com.jalsavio.utils.Analytics;

class PlayerItemClickListener implements AdapterView.OnItemClickListener {
	
	final PlayersFragment fragment;
	
	PlayerItemClickListener(PlayersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Analytics.sendEvent("UI", "Click", "Player", 0L);
		Log.d("PlayersFragment", "Player selected");
				
		View textPlayerName = view.findViewById(R.id.text_player_name);
		String gamePlayerUUID = (String) textPlayerName.getTag(R.id.tag_game_player_uuid);
		// Either tag is null when its cursor column was null for that row.
		String playerUUID = (String) textPlayerName.getTag(R.id.tag_player_uuid);
		fragment.playerSelectedListener.onPlayerSelected(gamePlayerUUID, playerUUID);
	}
}
