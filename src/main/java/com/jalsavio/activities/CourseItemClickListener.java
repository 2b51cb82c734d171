/*
 * Opens a new game for the tapped course row. It starts GameActivity with the course uuid that
 * CourseCursorBinder stored on the row's name view.
 */
package com.jalsavio.activities;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.jalsavio.R;
import com.jalsavio.utils.Analytics;

class CourseItemClickListener implements AdapterView.OnItemClickListener {

    final SelectCourseActivity activity;


    CourseItemClickListener(SelectCourseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Analytics.sendEvent("UI", "Click", "Course", 0L);
        Log.d("SelectCourseActivity", "Course clicked");

        Intent newGameIntent = new Intent(view.getContext(), GameActivity.class);

        // This reads the tag_course_uuid tag, not the plain tag. It is null when the row's course
        // had no uuid.
        String courseUuid = (String) view.findViewById(R.id.text_course_name).getTag(R.id.tag_course_uuid);
        newGameIntent.putExtra("course_uuid_key", courseUuid);

        activity.startActivity(newGameIntent);
    }

}
