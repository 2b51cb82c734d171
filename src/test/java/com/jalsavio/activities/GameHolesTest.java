/*
 * Robolectric tests of the hole controls of a running game: the previous/next buttons on the hole
 * bar, the set-holes dialog and the change-par dialog. Each test starts a game through the shared
 * GameplayTestGame helpers, whose game has holes 1-3 at par 3, 4 and 5. It drives the UI through
 * menu clicks and the dialog fragments found by tag ("set_holes", "delete_confirmation",
 * "change_par"), settling after each action. It then checks both the GameHoles and Scores rows in
 * the provider and the texts on screen.
 */
package com.jalsavio.activities;

import static com.jalsavio.activities.GameplayTestGame.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.jalsavio.R;
import com.jalsavio.provider.Courses;
import com.jalsavio.provider.GameHoles;
import com.jalsavio.provider.Holes;
import com.jalsavio.provider.Scores;
import com.jalsavio.provider.TestRound;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/**
 * Jobs 6-8: changing the hole on the hole bar, setting the number of holes and the par of the
 * current hole from GameActivity's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHolesTest {

    /**
     * Runs the shared background-work helper after every test.
     */
    @After
    public void awaitBackgroundWork() {
        GameplayTestGame.awaitBackgroundWork();
    }

    /**
     * Each game hole as "hole|par", e.g. "1|3".
     */
    private static List<String> gameHoles() {
        return TestRound.rows(GameHoles.contentUri, new String[]{"hole", "par"}, null);
    }

    /** The hole bar as "previous current next par". */
    private static String bar(GameActivity game) {
        // On hole 1 of 3 this gives "3 1 2 Par 3": the previous button wraps round to the last
        // hole.
        return text(game.findViewById(R.id.btn_previous_hole)) + " " + text(game.findViewById(R.id.text_current_hole_num))
                + " " + text(game.findViewById(R.id.btn_next_hole)) + " " + text(game.findViewById(R.id.text_current_hole_par));
    }

    /**
     * Settles after the click so the provider and screen updates have landed before the caller
     * asserts.
     */
    private static void click(GameActivity game, int id) {
        game.findViewById(id).performClick();
        settle();
    }

    /**
     * Opens the dialog from the menu, waits for its fragment, sets the picker directly and
     * confirms with the positive button.
     */
    private static void setHoles(GameActivity game, int holes) {
        shadowOf(game).clickMenuItem(R.id.action_set_holes);
        waitFor(() -> game.getSupportFragmentManager().findFragmentByTag("set_holes") != null);
        ((GameActivity.SetHolesDialogFragmentAPI11) game.getSupportFragmentManager().findFragmentByTag("set_holes"))
                .numberPicker.setValue(holes);
        clickDialogButton(game, "set_holes", DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void previousAndNextChangeTheHoleWrappingRound() {
        GameActivity game = start();
        assertEquals("3 1 2 Par 3", bar(game));

        // Previous from hole 1 wraps to hole 3 (par 5), whose neighbours are 2 and 1.
        click(game, R.id.btn_previous_hole);
        assertEquals("2 3 1 Par 5", bar(game));
        assertEquals("3", text(game, 1, R.id.text_current_hole_num));
        assertEquals("Par 5", text(game, 1, R.id.text_current_hole_par));

        click(game, R.id.btn_next_hole);
        assertEquals("3 1 2 Par 3", bar(game));
        // Two nexts go 3 to 1 to 2, giving "1 2 3 Par 4".
        click(game, R.id.btn_next_hole);
        assertEquals("1 2 3 Par 4", bar(game));
        assertEquals("Par 4", text(game, 1, R.id.text_current_hole_par));
    }

    @Test
    public void moreHolesAreAddedAtPar3() {
        GameActivity game = start();
        // Growing 3 holes to 5 adds holes 4 and 5 at par 3; from hole 1 the previous button now
        // wraps to 5.
        setHoles(game, 5);
        assertEquals(Arrays.asList("1|3", "2|4", "3|5", "4|3", "5|3"), gameHoles());
        assertEquals("2 holes added", lastToast());
        assertEquals("5 1 2 Par 3", bar(game));
    }

    @Test
    public void fewerHolesAreDeletedWithTheirScoresOnlyAfterConfirmation() {
        GameActivity game = start();
        // Moves to hole 3 and scores it with the 4 button, so there is one score to be deleted
        // with the hole.
        click(game, R.id.btn_previous_hole);
        view(game, 1, R.id.btn_4).performClick();
        settle();
        assertEquals(1, TestRound.count(Scores.contentUri, null));

        // Lowering the count only raises the confirmation; cancelling it leaves all three holes.
        setHoles(game, 1);
        assertEquals(3, gameHoles().size());
        clickDialogButton(game, "delete_confirmation", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, gameHoles().size());

        setHoles(game, 1);
        GameActivity.DeleteHolesConfirmationDialogFragment confirmation = (GameActivity.DeleteHolesConfirmationDialogFragment)
                game.getSupportFragmentManager().findFragmentByTag("delete_confirmation");
        // The message names the range to be removed: holes 2 to 3 when going from 3 holes to 1.
        assertEquals("Delete holes 2 to 3 and their scores?", confirmation.getArguments().getString("message_key"));
        clickDialogButton(game, "delete_confirmation", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("1|3"), gameHoles());
        assertEquals(0, TestRound.count(Scores.contentUri, null));
        assertEquals("2 holes deleted", lastToast());
        // The current hole was 3, now gone, so the game moves to hole 1, and with one hole the
        // previous, current and next are all 1.
        assertEquals("1 1 1 Par 3", bar(game));
        assertEquals("1", text(game, 1, R.id.text_current_hole_num));
    }

    @Test
    public void aGameWithoutHolesOffersNoCancelAfterARotation() {
        // A course with no holes, so the game asks for the number of holes by itself.
        TestRound.insert(Courses.contentUri, "uuid", "bare", "name", "Bare");
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class,
                new Intent().putExtra("course_uuid_key", "bare")).setup();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("set_holes") != null);
        ((GameActivity.SetHolesDialogFragmentAPI11) controller.get().getSupportFragmentManager().findFragmentByTag("set_holes"))
                .numberPicker.setValue(9);
        controller.recreate();
        settle();
        GameActivity.SetHolesDialogFragmentAPI11 dialog = (GameActivity.SetHolesDialogFragmentAPI11)
                controller.get().getSupportFragmentManager().findFragmentByTag("set_holes");
        // The picked value survives the recreate, and the rebuilt dialog still hides its cancel
        // button.
        assertEquals(9, dialog.numberPicker.getValue());
        assertEquals(View.GONE, ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void aNumberOfHolesOutOfRangeIsRefused() {
        // The API 11 picker keeps to 1-50; the older text-field dialog passes what was typed
        GameActivity game = start();
        // 51 is above the 1-50 range and is refused with a toast.
        game.setNumberOfHoles(51);
        assertEquals("The number of holes must be from 1 to 50", lastToast());
        // 0 is refused too: no hole is deleted and no delete confirmation is raised.
        game.setNumberOfHoles(0);
        settle();
        assertEquals(3, gameHoles().size());
        assertNull(game.getSupportFragmentManager().findFragmentByTag("delete_confirmation"));
    }

    @Test
    public void theParOfTheCurrentHoleChangesInTheGameAndOnScreen() {
        GameActivity game = start();
        // The label of the 2 button on par 3, one under par; after the change it must appear under
        // the 3 button, one under par 4.
        String birdie = text(((ViewGroup) view(game, 1, R.id.btn_2)).getChildAt(1));

        shadowOf(game).clickMenuItem(R.id.action_change_par);
        waitFor(() -> game.getSupportFragmentManager().findFragmentByTag("change_par") != null);
        GameActivity.ChangeParDialogFragmentAPI11 dialog = (GameActivity.ChangeParDialogFragmentAPI11)
                game.getSupportFragmentManager().findFragmentByTag("change_par");
        // The picker opens on the current hole's par.
        assertEquals(3, dialog.numberPicker.getValue());
        dialog.numberPicker.setValue(4);
        clickDialogButton(game, "change_par", DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("1|4", "2|4", "3|5"), gameHoles());
        // Only the game's hole changed; the course's holes keep their pars 3, 4 and 5.
        assertEquals(Arrays.asList("3", "4", "5"), TestRound.rows(Holes.contentUri, new String[]{"par"}, null));
        assertEquals(game.getString(R.string.toast_info_par_updated), lastToast());
        assertEquals("3 1 2 Par 4", bar(game));
        assertEquals("Par 4", text(game, 1, R.id.text_current_hole_par));
        assertEquals(birdie, text(((ViewGroup) view(game, 1, R.id.btn_3)).getChildAt(1)));
    }
}
