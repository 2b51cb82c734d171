package com.jalsavio.activities;

import android.annotation.SuppressLint;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

class HomeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final HomeActivity activity;

    HomeLayoutListener(HomeActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        // Calculate width and set height as half of that
        final int newWidth = activity.profileImageButton.getWidth();
        RelativeLayout.LayoutParams myLayoutParams = (RelativeLayout.LayoutParams) activity.profileImageButton.getLayoutParams();
        myLayoutParams.width = newWidth;
        // Height is half the width, rounded half up. For example, a width of 301 gives 150.5, so
        // the height becomes 151.
        myLayoutParams.height = Math.round(newWidth / 2.0F);
        // Set layout parameters
        activity.profileImageButton.setLayoutParams(myLayoutParams);
        // Load image now that the size is set
        activity.imageSizeSet = true;

        activity.loadProfileImage(activity.profileImageFilename);
        // Remove layout listener, falling back to the older method where the new one is missing
        ViewTreeObserver observer = activity.profileImageButton.getViewTreeObserver();
        // removeOnGlobalLayoutListener exists only from API 16; older systems throw
        // NoSuchMethodError and use the older name. Removing the listener stops setLayoutParams
        // from triggering it again.
        try {
            observer.removeOnGlobalLayoutListener(this);
        } catch (NoSuchMethodError e) {
            observer.removeGlobalOnLayoutListener(this);
        }
    }
}
