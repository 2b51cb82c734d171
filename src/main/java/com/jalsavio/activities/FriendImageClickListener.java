/*
 * Opens the profile editor for the player whose image was tapped in the player selection list. The
 * player uuid comes from a sibling view in the same row.
 */
package com.jalsavio.activities;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.jalsavio.R;
import com.jalsavio.utils.Analytics;

class FriendImageClickListener implements View.OnClickListener {

    final PlayersCursorBinder binder;


    FriendImageClickListener(PlayersCursorBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View view) {
        Analytics.sendEvent("UI", "Click", "Friend image", 0L);
        Log.d("SelectPlayersActivity", "Friend image clicked");

        Intent editProfileIntent = new Intent(view.getContext(), EditProfileActivity.class);

        // The uuid is the plain tag that PlayersCursorBinder puts on the row's checkbox, found
        // through the image's parent.
        String playerUuid = (String) ((View)view.getParent()).findViewById(R.id.checkbox_selected).getTag();
        editProfileIntent.putExtra("player_uuid_key", playerUuid);

        // The activity is reached through the binder that attached this listener.
        binder.activity.startActivity(editProfileIntent);
    }

}
