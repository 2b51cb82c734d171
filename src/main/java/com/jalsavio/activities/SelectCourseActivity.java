package com.jalsavio.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsavio.R;
import com.jalsavio.provider.CourseSummaries;
import com.jalsavio.provider.Courses;
import com.jalsavio.utils.Analytics;
import com.jalsavio.views.ImeBackEditText;

import java.util.UUID;

/**
 * Lists the courses a new game can be started on. The search field filters the list by course
 * name, and the name typed in it can be added as a new course. A long press renames a course.
 */
public class SelectCourseActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    // Course summaries
    private ListView coursesList;
    private SimpleCursorAdapter coursesAdapter;

    /** Takes the focus from the search field when the search is done or the keyboard closes */
    View focusView;

    /** The search field. Its text filters the list and names a new course. */
    ImeBackEditText searchText;

    /** The trimmed search text, or null when the list is not filtered */
    String searchFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_course);

        // Set up action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setLogo(R.drawable.ic_action_bar_logo);

        // Show all courses until something is typed
        searchFilter = null;

        // Set up the search field
        focusView = findViewById(R.id.view_focus);
        searchText = (ImeBackEditText) findViewById(R.id.edittext_search);
        searchText.addTextChangedListener(new CourseSearchTextWatcher(this));
        searchText.setOnEditorActionListener(new CourseSearchEditorListener(this));
        searchText.setImeBackListener(new CourseSearchClearListener(this));

        // Create list view adapter from loader
        coursesList = (ListView) findViewById(android.R.id.list);
        // Long-pressing a row opens the menu built in onCreateContextMenu
        registerForContextMenu(coursesList);

        TextView emptyTextView = (TextView) findViewById(android.R.id.empty);
        coursesList.setEmptyView(emptyTextView);
        // Column names and view ids pair by position. CourseCursorBinder also puts the course uuid
        // and name as tags on the name view.
        String[] from = new String[] { "course_name", "total_holes", "total_par" };
        int[] to = new int[] { R.id.text_course_name, R.id.text_total_holes, R.id.text_total_par };
        coursesAdapter = new SimpleCursorAdapter(this, R.layout.list_item_course, null, from, to, 0);
        coursesAdapter.setViewBinder(new CourseCursorBinder(this));
        coursesList.setAdapter(coursesAdapter);
        coursesList.setOnItemClickListener(new CourseItemClickListener(this));

        // Load the courses
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Send screen view
        Analytics.sendScreenView("Select course");
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Context menu callbacks
    ///////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_select_course_item, menu);

        // Send open event
        Analytics.sendEvent("UI", "Open", "Context menu", 0L);
        Log.d("SelectCourseActivity", "Context menu opened");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case R.id.menu_rename:
                // Send rename event
                Analytics.sendEvent("Context menu", "Click", "Rename course", 0L);
                Log.d("SelectCourseActivity", "Rename clicked");

                // The name view's tags hold the course uuid and name
                View nameTextView = info.targetView.findViewById(R.id.text_course_name);
                String courseUuid = (String) nameTextView.getTag(R.id.tag_course_uuid);
                String courseName = (String) nameTextView.getTag(R.id.tag_course_name);
                showRenameCourseDialog(courseUuid, courseName);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Options menu callbacks
    ///////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_course_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_new:
                createNewCourse();
                return true;
            case android.R.id.home:
                // Send up event
                Analytics.sendEvent("UI", "Click", "Back", 0L);
                Log.d("SelectCourseActivity", "Go back clicked");
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Course operations
    ///////////////////////////////////////////////////////////////////////////////
    /**
     * Searches the courses for the text of the search field, which the text watcher has put in
     * searchFilter.
     */
    final void search() {
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Adds a course named by the search field and starts a new game on it. The new course has no
     * holes, so GameActivity asks for their number.
     */
    private void createNewCourse() {
        // Send new course event
        Analytics.sendEvent("UI", "Click", "New course", 0L);
        Log.d("SelectCourseActivity", "New course clicked");

        String courseName = searchText.getText().toString().trim();

        if (TextUtils.isEmpty(courseName)) {
            Toast.makeText(getApplicationContext(), R.string.toast_error_empty_course_name, Toast.LENGTH_SHORT).show();
            searchText.requestFocus();
        } else {
            // The uuid is made here so that the game can be started on the new course
            String courseUuid = UUID.randomUUID().toString();

            ContentValues values = new ContentValues();
            values.put("uuid", courseUuid);
            values.put("name", courseName);

            // Course names are unique, so an existing name makes the insert throw
            try {
                getContentResolver().insert(Courses.contentUri, values);

                // Send add event
                Analytics.sendEvent("Courses", "Add", "Course", 0L);
                Log.d("SelectCourseActivity", "Course created with uuid: " + courseUuid);

                Intent newGameIntent = new Intent(this, GameActivity.class);
                newGameIntent.putExtra("course_uuid_key", courseUuid);
                startActivity(newGameIntent);
            } catch (SQLException e) {
                Toast.makeText(getApplicationContext(), R.string.toast_error_course_name_exists, Toast.LENGTH_SHORT).show();
                Log.e("SelectCourseActivity", "Unable to create course: " + e.getMessage());
            }
        }
    }

    private void showRenameCourseDialog(String courseUuid, String courseName) {
        DialogFragment dialog = RenameCourseDialogFragmentAPI11.newInstance(courseUuid, courseName);
        dialog.show(getSupportFragmentManager(), "rename_course_dialog");
    }

    /**
     * Gives the course a new name. Course names are unique, so a name in use is refused.
     */
    final void renameCourse(String courseUuid, String courseName) {
        ContentValues values = new ContentValues();
        values.put("name", courseName);

        String selection = "uuid = ?";
        String[] selectionArgs = { courseUuid };

        try {
            int numRowsUpdated = getContentResolver().update(Courses.contentUri, values, selection, selectionArgs);
            if (numRowsUpdated == 1) {
                // Send rename event
                Analytics.sendEvent("Courses", "Rename", "Course", 0L);
                Toast.makeText(getApplicationContext(), R.string.toast_info_course_renamed, Toast.LENGTH_SHORT).show();
                Log.d("SelectCourseActivity", "Course renamed with uuid: " + courseUuid);
            } else {
                Log.d("SelectCourseActivity", "Unable to rename course with uuid: " + courseUuid);
            }
        } catch (SQLException e) {
            Toast.makeText(getApplicationContext(), R.string.toast_error_course_name_exists, Toast.LENGTH_SHORT).show();
            Log.e("SelectCourseActivity", "Unable to rename course: " + e.getMessage());
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Loader callbacks
    ///////////////////////////////////////////////////////////////////////////////
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        switch (id) {
            case 0: {
                String[] projection = new String[] { "_id", "course_uuid", "course_name", "total_holes", "total_par" };
                String selection = null;
                String[] selectionArgs = null;

                // Courses whose name contains the search text
                if (searchFilter != null) {
                    selection = "course_name LIKE ?";
                    selectionArgs = new String[] { "%" + searchFilter + "%" };
                }

                loader = new CursorLoader(this, CourseSummaries.contentUri, projection, selection, selectionArgs, "course_name ASC");
                break;
            }
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 0:
                coursesAdapter.swapCursor(cursor);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case 0:
                coursesAdapter.swapCursor(null);
                break;
        }
    }

    /**
     * Dialog displayed to rename a course.
     */
    public static class RenameCourseDialogFragmentAPI11 extends DialogFragment {
        String courseUuid;
        EditText courseNameText;

        public static RenameCourseDialogFragmentAPI11 newInstance(String courseUuid, String courseName) {
            RenameCourseDialogFragmentAPI11 f = new RenameCourseDialogFragmentAPI11();
            Bundle args = new Bundle();
            args.putString("course_uuid_key", courseUuid);
            args.putString("course_name_key", courseName);
            f.setArguments(args);
            return f;
        }

        /**
         * The field starts with the current name. After recreation the dialog restores the edited
         * text over it.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            courseUuid = getArguments().getString("course_uuid_key");

            // Create the dialog builder
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Inflate the layout
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View renameCourseView = inflater.inflate(R.layout.fragment_rename_course_dialog, null);
            builder.setView(renameCourseView);

            courseNameText = (EditText) renameCourseView.findViewById(R.id.edittext_course_name);
            courseNameText.setText(getArguments().getString("course_name_key"));

            builder.setTitle(R.string.dialog_title_rename_course);
            builder.setPositiveButton(android.R.string.ok, new RenameCourseOkListener(this));
            builder.setNegativeButton(android.R.string.cancel, new RenameCourseCancelListener(this));

            return builder.create();
        }
    }
}
