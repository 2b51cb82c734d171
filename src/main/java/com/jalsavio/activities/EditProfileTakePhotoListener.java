/*
 * Handles the "take photo" button on the profile editor. It records the click and starts the
 * camera flow once write access to external storage is available.
 */
package com.jalsavio.activities;

import android.Manifest;
import android.util.Log;
import android.view.View;

import com.jalsavio.utils.Analytics;
import com.jalsavio.utils.PermissionUtils;

class EditProfileTakePhotoListener implements View.OnClickListener {

    final EditProfileActivity activity;


    EditProfileTakePhotoListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Analytics.sendEvent("UI", "Click", "Take photo", 0L);
        Log.d("EditProfileActivity", "Take photo clicked");

        // The photo is taken here only when the check returns true. When it returns false, nothing
        // more happens in this handler, and the TAKE_PHOTO request code identifies this path.
        if (PermissionUtils.checkOrRequestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, EditProfileActivity.PERMISSION_REQUEST_TAKE_PHOTO_EDIT)) {
            activity.takePhoto();
        }
    }

}
