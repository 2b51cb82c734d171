/*
 * Toggles a player's selection when anywhere on the row is tapped, not only the checkbox.
 */
package com.jalsavio.activities;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.jalsavio.R;
import com.jalsavio.utils.Analytics;

class PlayerItemClickListener implements AdapterView.OnItemClickListener {

    final SelectPlayersActivity activity;


    PlayerItemClickListener(SelectPlayersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Analytics.sendEvent("UI", "Click", "Friend", 0L);
        Log.d("SelectPlayersActivity", "Friend clicked");

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_selected);
        // toggle goes through setChecked, so it fires the PlayerCheckedChangeListener that
        // PlayersCursorBinder attached. That listener does the adding or removing.
        checkBox.toggle();
    }

}
