/*
 * Forwards a click on the add-players control to the owning PlayersFragment's openSelectPlayers,
 * after sending a UI analytics event and a debug log.
 */
package com.jalsavio.fragments;

import android.util.Log;
import android.view.View;

import com.jalsavio.utils.Analytics;

class AddPlayersClickListener implements View.OnClickListener {
	
	final PlayersFragment fragment;
	
	AddPlayersClickListener(PlayersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Analytics.sendEvent("UI", "Click", "Add players", 0L);
		Log.d("PlayersFragment", "Add players clicked");
		fragment.openSelectPlayers(v);
	}
}
