package com.jalsavio.activities;

import android.annotation.SuppressLint;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Runs after layout so the image can be sized from its measured width, then unregisters itself.
 */
class EditProfileLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final EditProfileActivity activity;


    EditProfileLayoutListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint("NewApi")
    public void onGlobalLayout() {
        // Set the height to half the width of the layout
        int width = activity.profileImageView.getWidth();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.profileImageView.getLayoutParams();
        params.width = width;
        // Height is half the width: 720 px gives 360, and 721 gives 360.5, which rounds to 361.
        params.height = Math.round(width / 2f);
        activity.profileImageView.setLayoutParams(params);

        activity.imageSizeSet = true;

        // Load the new image if there is one, otherwise the stored one
        String imageFilename = null;
        // A newly chosen image takes priority over the stored one.
        if (activity.newProfileImageFilename == null) {
            imageFilename = activity.profileImageFilename;
        } else {
            imageFilename = activity.newProfileImageFilename;
        }
        activity.loadProfileImage(imageFilename);

        // Remove the listener so it does not get called again
        ViewTreeObserver obs = activity.profileImageView.getViewTreeObserver();
        // removeOnGlobalLayoutListener exists only from API 16. Older releases throw
        // NoSuchMethodError and use the older method name.
        try {
            obs.removeOnGlobalLayoutListener(this);
        } catch (NoSuchMethodError nsme) {
            obs.removeGlobalOnLayoutListener(this);
        }
    }

}
