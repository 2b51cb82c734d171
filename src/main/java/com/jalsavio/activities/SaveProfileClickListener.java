/*
 * Saves the edited profile: the name first, then the image. Only when both succeed does it clear
 * the cached image and close the activity.
 */
package com.jalsavio.activities;

import android.view.View;

class SaveProfileClickListener implements View.OnClickListener {

    final EditProfileActivity activity;

    SaveProfileClickListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    // Save button handler
    @Override
    public void onClick(View view) {
        boolean nameSaved = activity.savePlayerName();
        // Short-circuits, so the image is not touched at all when saving the name fails.
        boolean imageSaved = nameSaved && activity.updateProfileImage();
        if (nameSaved && imageSaved) {
            activity.clearCachedImage();
            activity.finish();
        }
    }
}
