/*
 * Opens the profile editor for the tapped row in the friends list. It passes the player uuid found
 * on the row's name view.
 */
package com.jalsavio.activities;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.jalsavio.R;
import com.jalsavio.utils.Analytics;

class FriendItemClickListener implements AdapterView.OnItemClickListener {

    final FriendsActivity activity;


    FriendItemClickListener(FriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Analytics.sendEvent("UI", "Click", "Friend", 0L);
        Log.d("FriendsActivity", "Edit friend's profile clicked");

        Intent editProfileIntent = new Intent(view.getContext(), EditProfileActivity.class);

        // FriendsCursorBinder sets this plain tag to the player uuid when it binds the player_name
        // column. The tag may be null.
        String playerUuid = (String) view.findViewById(R.id.text_player_name).getTag();
        editProfileIntent.putExtra("player_uuid_key", playerUuid);

        activity.startActivity(editProfileIntent);
    }

}
