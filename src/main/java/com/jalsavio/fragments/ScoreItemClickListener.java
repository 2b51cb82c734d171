/*
 * Reacts to a tap on a score cell of the multiplayer grid. After analytics and a log line, it
 * reads the game-player UUID, player UUID and hole number tagged on the cell's score text view. It
 * then passes all three to the fragment's scorecardListener.
 */
package com.jalsavio.fragments;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.jalsavio.R;
import com.jalsavio.utils.Analytics;

class ScoreItemClickListener implements AdapterView.OnItemClickListener {

    //******************************************
    //* Members
    //******************************************
    final ScorecardMultiplayerFragment fragment;

    //******************************************
    //* Constructors
    //******************************************
    ScoreItemClickListener(ScorecardMultiplayerFragment fragment) {
        this.fragment = fragment;
    }

    //******************************************
    //* AdapterView.OnItemClickListener
    //******************************************
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Analytics.sendEvent("UI", "Click", "Score", 0L);
        Log.d("ScorecardMultiplayerFragment", "Score selected");
        String gamePlayerUuid = (String) view.findViewById(R.id.text_score_num).getTag(R.id.tag_game_player_uuid);
        String playerUuid = (String) view.findViewById(R.id.text_score_num).getTag(R.id.tag_player_uuid);
        // The hole tag is unboxed to int. ScorecardMultiplayerScoreBinder writes this tag on every
        // score cell it binds, using 1 when the hole column is null, so a bound cell yields a
        // number here.
        int hole = (Integer) view.findViewById(R.id.text_score_num).getTag(R.id.tag_hole);
        fragment.scorecardListener.onScoreSelected(gamePlayerUuid, playerUuid, hole);
    }

}
