/*
 * Reacts to a tap on a player row of the multiplayer scorecard. It records analytics and a log
 * line, then reads the game-player and player UUIDs stored as tags on the row's name text view.
 * Those two IDs are passed to the fragment's scorecardListener.
 */
package com.jalsavio.fragments;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.jalsavio.R;
import com.jalsavio.utils.Analytics;

class PlayerClickListener implements AdapterView.OnItemClickListener {

    //******************************************
    //* Members
    //******************************************
    final ScorecardMultiplayerFragment fragment;

    //******************************************
    //* Constructors
    //******************************************
    PlayerClickListener(ScorecardMultiplayerFragment fragment) {
        this.fragment = fragment;
    }

    //******************************************
    //* AdapterView.OnItemClickListener
    //******************************************
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Analytics.sendEvent("UI", "Click", "Player", 0L);
        Log.d("ScorecardMultiplayerFragment", "Player selected");
        // ScorecardMultiplayerPlayerBinder sets these tags when it binds player_name, and either
        // tag is null when its cursor column was null.
        String gamePlayerUuid = (String) view.findViewById(R.id.text_player_name).getTag(R.id.tag_game_player_uuid);
        String playerUuid = (String) view.findViewById(R.id.text_player_name).getTag(R.id.tag_player_uuid);
        fragment.scorecardListener.onPlayerSelected(gamePlayerUuid, playerUuid);
    }

}
