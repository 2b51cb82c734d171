/*
 * Handles the "from library" button on the profile editor. It records the click and opens the
 * image picker once write access to external storage is available.
 */
package com.jalsavio.activities;

import android.Manifest;
import android.util.Log;
import android.view.View;

import com.jalsavio.utils.Analytics;
import com.jalsavio.utils.PermissionUtils;

class EditProfileLibraryListener implements View.OnClickListener {

    final EditProfileActivity activity;


    EditProfileLibraryListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Analytics.sendEvent("UI", "Click", "From library", 0L);
        Log.d("EditProfileActivity", "From library clicked");

        // Picking starts here only when the check returns true. When it returns false, nothing
        // more happens in this handler, and the LIBRARY request code identifies this path.
        if (PermissionUtils.checkOrRequestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, EditProfileActivity.PERMISSION_REQUEST_LIBRARY_EDIT)) {
            activity.pickFromLibrary();
        }
    }

}
