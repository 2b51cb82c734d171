package com.jalsavio.activities;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.jalsavio.R;

/**
 * Keeps playersByUuid in step with the checkboxes. An entry changes only when the activity
 * reports that the add or remove succeeded.
 */
class PlayerCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final PlayersCursorBinder binder;

    final String uuid;


    PlayerCheckedChangeListener(PlayersCursorBinder binder, String uuid) {
        this.binder = binder;
        this.uuid = uuid;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            // addGamePlayer tracks the player once they have been added
            binder.activity.addGamePlayer(uuid);
        } else {
            PlayerSelection selection = binder.activity.playersByUuid.get(uuid);

            // Unchecking is allowed only when more than one player is selected and this player has
            // a PlayerSelection. Otherwise the box is re-checked.
            if (binder.activity.playersByUuid.size() > 1 && selection != null) {
                // Players with played holes cannot be unchecked
                if (selection.playedHoles > 0) {
                    compoundButton.setChecked(true);
                    binder.activity.showRemoveGamePlayerDialog(selection.rowId, selection.name);
                } else if (binder.activity.removeGamePlayer(selection.rowId)) {
                    binder.activity.playersByUuid.remove(uuid);
                }
            } else {
                // Must have at least one player selected
                compoundButton.setChecked(true);
                // Tell the user
                Toast.makeText(binder.activity.getApplicationContext(), R.string.toast_error_at_least_one_player, Toast.LENGTH_LONG).show();
            }
        }
    }

}
