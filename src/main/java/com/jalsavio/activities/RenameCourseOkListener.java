/*
 * Handles OK in the rename-course dialog. After logging, it passes the dialog's stored course uuid
 * and the name field's current text, untrimmed and possibly empty, to the owning
 * SelectCourseActivity's renameCourse.
 */
package com.jalsavio.activities;

import android.content.DialogInterface;
import android.util.Log;

import com.jalsavio.utils.Analytics;

class RenameCourseOkListener implements DialogInterface.OnClickListener {

    final SelectCourseActivity.RenameCourseDialogFragmentAPI11 dialog;


    RenameCourseOkListener(SelectCourseActivity.RenameCourseDialogFragmentAPI11 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Analytics.sendEvent("Rename Course Dialog", "Click", "OK", 0L);
        Log.d("SelectCourseActivity", "OK clicked");
        ((SelectCourseActivity)dialog.getActivity()).renameCourse(dialog.courseUuid, dialog.courseNameText.getText().toString());
    }

}
