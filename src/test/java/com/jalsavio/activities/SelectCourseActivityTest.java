/*
 * Drives the course picker under Robolectric against three inserted courses: typing in the search
 * field narrows the list, a long-press Rename dialog changes a course's name, and the New action
 * checks the typed name before any game could start. Every test starts from the same setup, which
 * waits until all three names are on screen. Results are checked on screen (row text, latest
 * toast) and in the courses table through the TestRound helpers. The helpers wait on the list
 * instead of asserting at once, because the rows are bound after the data loads.
 */
package com.jalsavio.activities;

import static com.jalsavio.activities.GameplayTestGame.waitFor;
import static com.jalsavio.provider.TestRound.count;
import static com.jalsavio.provider.TestRound.insert;
import static com.jalsavio.provider.TestRound.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsavio.R;
import com.jalsavio.provider.Courses;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 2 of issue 5: the course list filtered by the search field, renaming a course, and the rules
 * of making a course from the typed name (job 1).
 */
@RunWith(RobolectricTestRunner.class)
public class SelectCourseActivityTest {

    /**
     * Delegates to the same end-of-test hook as the other activity tests.
     */
    @After
    public void awaitBackgroundWork() {
        GameplayTestGame.awaitBackgroundWork();
    }

    /**
     * Set in the Before method, so each test gets a fresh activity and list.
     */
    private SelectCourseActivity select;
    private ListView list;

    @Before
    public void openWithThreeCourses() throws Exception {
        // "park" matches two of these names but not "Hill Top", and the expected order Hill Top,
        // Park, Parkland is alphabetical, not the insertion order.
        insert(Courses.contentUri, "uuid", "park", "name", "Park");
        insert(Courses.contentUri, "uuid", "hill", "name", "Hill Top");
        insert(Courses.contentUri, "uuid", "parkland", "name", "Parkland");
        select = Robolectric.buildActivity(SelectCourseActivity.class).setup().get();
        list = (ListView) select.findViewById(android.R.id.list);
        // Tests begin only once all three rows are bound.
        shown("Hill Top", "Park", "Parkland");
    }

    /** Waits until the list shows these course names, in this order. */
    private void shown(String... names) throws Exception {
        // List equality checks order as well as content, so the same names in another order keep
        // the wait going.
        final List<String> expected = Arrays.asList(names);
        waitFor(() -> names().equals(expected));
    }

    private List<String> names() {
        // Makes the list create its child views from the adapter, so the loop below reads rows
        // that match the current data.
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text_course_name)).getText().toString());
        return names;
    }

    /** Long press on a row, Rename, the new name typed and OK. */
    private void rename(int position, String newName) {
        // Read before the menu item is built, because the anonymous class captures both for its
        // menu info.
        final View row = list.getChildAt(position);
        final long id = list.getItemIdAtPosition(position);
        // Calls the context-menu handler directly with a fake item whose getMenuInfo returns what
        // a real long press supplies: the row view, its position and its adapter id.
        select.onContextItemSelected(new RoboMenuItem(R.id.menu_rename) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, position, id);
            }
        });
        // Runs posted main-thread work so the dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText nameText = (EditText) dialog.findViewById(R.id.edittext_course_name);
        // The dialog's field starts filled with the current name of the row being renamed.
        assertEquals(names().get(position), nameText.getText().toString());
        nameText.setText(newName);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the rename's toast and list refresh run before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchFiltersTheListAndACourseIsRenamed() throws Exception {
        // Lower-case "park" still matches "Park" and "Parkland", so the filter ignores case here.
        select.searchText.setText("park");
        shown("Park", "Parkland");

        // Position 1 of the filtered list is Parkland, since Park sits at 0.
        rename(1, "Park Land");
        shown("Park", "Park Land");
        assertEquals(select.getString(R.string.toast_info_course_renamed), ShadowToast.getTextOfLatestToast());
        // The new name is checked in the table by uuid, not only on screen.
        assertEquals(Arrays.asList("Park Land"), rows(Courses.contentUri, new String[]{"name"}, "uuid = ?", "parkland"));

        // Blank text shows every course again; the search key and the back key trim the field
        select.searchText.setText("  ");
        shown("Hill Top", "Park", "Park Land");
        select.searchText.setText(" hill ");
        // Sends the search action to the field's listener, as the keyboard's search key would.
        select.searchText.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertEquals("hill", select.searchText.getText().toString());
        shown("Hill Top");
        select.searchText.setText(" hill ");
        // The back key is dispatched before the input method sees it, the path a keyboard-closing
        // back press takes.
        select.searchText.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("hill", select.searchText.getText().toString());
    }

    @Test
    public void aNameAnotherCourseHasIsRefused() throws Exception {
        // Position 1 of the unfiltered list is Park; renaming it to Hill Top clashes with the
        // existing course.
        rename(1, "Hill Top");
        assertEquals(select.getString(R.string.toast_error_course_name_exists), ShadowToast.getTextOfLatestToast());
        // The refused rename leaves the stored name unchanged.
        assertEquals(Arrays.asList("Park"), rows(Courses.contentUri, new String[]{"name"}, "uuid = ?", "park"));
        shown("Hill Top", "Park", "Parkland");

        // A new course needs a name that is typed and free; otherwise no game starts
        shadowOf(select).clickMenuItem(R.id.action_new);
        // With the search field empty, New is refused at once.
        assertEquals(select.getString(R.string.toast_error_empty_course_name), ShadowToast.getTextOfLatestToast());
        // "Park " with a trailing space still clashes with Park, so the typed name is trimmed
        // before it is compared.
        select.searchText.setText("Park ");
        shadowOf(select).clickMenuItem(R.id.action_new);
        assertEquals(select.getString(R.string.toast_error_course_name_exists), ShadowToast.getTextOfLatestToast());
        // Neither refusal starts an activity or inserts a course: the count stays at 3.
        assertNull(shadowOf(select).getNextStartedActivity());
        assertEquals(3, count(Courses.contentUri, null));
    }
}
