/*
 * Cancels profile editing. It discards the activity's cached image and then closes the activity.
 */
package com.jalsavio.activities;

import android.view.View;

class EditProfileCancelListener implements View.OnClickListener {

    final EditProfileActivity activity;


    EditProfileCancelListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.clearCachedImage();
        activity.finish();
    }

}
