/*
 * Opens the details screen for the tapped game in the scores list, passing the game uuid stored on
 * the row.
 */
package com.jalsavio.activities;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.jalsavio.R;
import com.jalsavio.utils.Analytics;

class ScoresItemClickListener implements AdapterView.OnItemClickListener {

    final ScoresActivity activity;


    ScoresItemClickListener(ScoresActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Analytics.sendEvent("UI", "Click", "Game", 0L);
        Log.d("ScoresActivity", "Game clicked");

        Intent viewScoresIntent = new Intent(view.getContext(), GameDetailsActivity.class);

        // ScoresViewBinder puts the game uuid on the course name view as its plain tag. The tag is
        // missing, and so null, when the game had no uuid.
        String gameUuid = (String) view.findViewById(R.id.text_game_name).getTag();
        viewScoresIntent.putExtra("game_uuid_key", gameUuid);

        activity.startActivity(viewScoresIntent);
    }

}
