/*
 * Robolectric tests that start a game from Home, continue the open game and end it, checked
 * against the provider rows. Data is inserted through the shared test helpers, and screens are
 * chained by follow, which takes the intent the previous activity recorded as started and builds
 * that activity itself. A game counts as ready once its viewPager exists, and Home once its start
 * button is enabled. openGame, continueFrom and endGame are static so other gameplay tests can set
 * up and finish the same open game.
 */
package com.jalsavio.activities;

import static com.jalsavio.activities.GameplayTestGame.waitFor;
import static com.jalsavio.provider.TestRound.count;
import static com.jalsavio.provider.TestRound.insert;
import static com.jalsavio.provider.TestRound.ownerUuid;
import static com.jalsavio.provider.TestRound.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jalsavio.R;
import com.jalsavio.provider.Courses;
import com.jalsavio.provider.GameHoles;
import com.jalsavio.provider.GamePlayers;
import com.jalsavio.provider.Games;
import com.jalsavio.provider.Holes;
import com.jalsavio.provider.Players;
import com.jalsavio.provider.Scores;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Jobs 1, 3 and 10 of issue 5: a new game from Home, continuing the open game, ending it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartEndTest {

    @After
    public void awaitBackgroundWork() {
        GameplayTestGame.awaitBackgroundWork();
    }

    /** Home as the launcher opens it, with its loaders done. */
    static HomeActivity home() throws Exception {
        // Built through create, start and resume, then held until the start button is enabled,
        // which stands for its loaders being done.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> home.findViewById(R.id.btn_start_game).isEnabled());
        return home;
    }

    /** Starts the activity the given one has just started, as the framework would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Robolectric records started intents instead of launching them, so the test checks the
        // target class and builds it from the same intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A GameActivity whose startup chain has reached the pager. */
    static GameActivity game(Activity from) throws Exception {
        final GameActivity game = follow(from, GameActivity.class);
        // The pager exists only after the startup chain has completed.
        waitFor(() -> game.viewPager != null);
        return game;
    }

    /**
     * Current hole number and par text, e.g. "1 Par 3".
     */
    static String hole(GameActivity game) {
        return ((TextView) game.findViewById(R.id.text_current_hole_num)).getText() + " "
                + ((TextView) game.findViewById(R.id.text_current_hole_par)).getText();
    }

    @Test
    public void newGameOnACourseCopiesItsHolesAndAddsTheOwner() throws Exception {
        insert(Courses.contentUri, "uuid", "park", "name", "Park");
        insert(Holes.contentUri, "course_uuid", "park", "hole", 1, "par", 3);
        insert(Holes.contentUri, "course_uuid", "park", "hole", 2, "par", 5);

        HomeActivity home = home();
        home.findViewById(R.id.btn_start_game).performClick();
        final SelectCourseActivity select = follow(home, SelectCourseActivity.class);
        final ListView list = (ListView) select.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 1);
        shadowOf(list).populateItems();
        // Choosing the course row starts the game on it.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));

        GameActivity game = game(select);
        assertEquals("Park", game.getSupportActionBar().getTitle());
        assertEquals("1 " + game.getString(R.string.score_par) + " 3", hole(game));
        // The new game is the only open one (no ended_at) on the course.
        String gameUuid = rows(Games.contentUri, new String[]{"uuid"}, "course_uuid = ? AND ended_at IS NULL", "park").get(0);
        // The course's holes and pars are copied into the game.
        assertEquals(Arrays.asList("1|3", "2|5"), rows(GameHoles.contentUri, new String[]{"hole", "par"}, "game_uuid = ?", gameUuid));
        assertEquals(Arrays.asList(ownerUuid()), rows(GamePlayers.contentUri, new String[]{"player_uuid"}, "game_uuid = ?", gameUuid));
        // No dialog, because the course already had holes; the typed-name course below gets the
        // number-of-holes dialog instead.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNewGameLeftAndReturnedToIsNotStartedAgain() throws Exception {
        insert(Courses.contentUri, "uuid", "park", "name", "Park");
        insert(Holes.contentUri, "course_uuid", "park", "hole", 1, "par", 3);
        Intent intent = new Intent().putExtra("course_uuid_key", "park");
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        // Waits until the game row exists before leaving and returning.
        waitFor(() -> count(Games.contentUri, null) == 1);
        controller.pause().stop();
        controller.restart().start().resume();
        final GameActivity game = controller.get();
        waitFor(() -> game.viewPager != null);
        // Returning finds the same game: still one game and one game player.
        assertEquals(1, count(Games.contentUri, null));
        assertEquals(1, count(GamePlayers.contentUri, null));
    }

    @Test
    public void backBeforeThePagerIsBuiltLeavesTheGame() throws Exception {
        // No course "gone": the startup chain stops before the pager
        GameActivity game = Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("course_uuid_key", "gone")).setup().get();
        GameplayTestGame.settle();
        // With no pager, back simply finishes the activity.
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }

    @Test
    public void newCourseFromTheTypedNameAsksForTheNumberOfHoles() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.btn_start_game).performClick();
        SelectCourseActivity select = follow(home, SelectCourseActivity.class);
        // The surrounding spaces are dropped: the course is later found by the exact name "Hill".
        select.searchText.setText("  Hill  ");
        shadowOf(select).clickMenuItem(R.id.action_new);

        final GameActivity game = follow(select, GameActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A new course has no holes to fall back on, so the dialog offers no cancel.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(9);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Nine holes at par 3 are created and the game opens on hole 1.
        waitFor(() -> hole(game).equals("1 " + game.getString(R.string.score_par) + " 3"));

        String courseUuid = rows(Courses.contentUri, new String[]{"uuid"}, "name = ?", "Hill").get(0);
        String gameUuid = rows(Games.contentUri, new String[]{"uuid"}, "course_uuid = ?", courseUuid).get(0);
        assertEquals(9, count(GameHoles.contentUri, "game_uuid = ? AND par = 3", gameUuid));
        assertEquals(1, count(GamePlayers.contentUri, "game_uuid = ?", gameUuid));
        // From hole 1 the previous button wraps round to hole 9.
        assertEquals("9", ((Button) game.findViewById(R.id.btn_previous_hole)).getText().toString());
    }

    /**
     * Course "park" with holes 1-3 at par 3, 4, 5, and an open game on it with the given pars,
     * played by Ann (added first) and the owner.
     */
    static void openGame(int... pars) {
        // Course holes 1-3 get par i + 3, i.e. 3, 4 and 5.
        insert(Courses.contentUri, "uuid", "park", "name", "Park");
        for (int i = 0; i < 3; i++)
            insert(Holes.contentUri, "course_uuid", "park", "hole", i + 1, "par", i + 3);
        // No ended_at, so this game is the open one Home offers to continue.
        insert(Games.contentUri, "uuid", "g", "course_uuid", "park");
        // The game holes take the given pars, which may differ from the course's or add more
        // holes, as the end-game tests need.
        for (int i = 0; i < pars.length; i++)
            insert(GameHoles.contentUri, "game_uuid", "g", "hole", i + 1, "par", pars[i]);
        insert(Players.contentUri, "uuid", "ann", "name", "Ann", "owner", 0);
        // created_at 1 against 2 makes Ann the player added first.
        insert(GamePlayers.contentUri, "uuid", "gp-ann", "game_uuid", "g", "player_uuid", "ann", "created_at", 1);
        insert(GamePlayers.contentUri, "uuid", "gp-owner", "game_uuid", "g", "player_uuid", ownerUuid(), "created_at", 2);
    }

    /** Home's button, which continues the open game. */
    static GameActivity continueFrom(HomeActivity home) throws Exception {
        Button start = (Button) home.findViewById(R.id.btn_start_game);
        // The button reads "continue" only while an open game exists.
        assertEquals(home.getString(R.string.btn_continue_game), start.getText().toString());
        start.performClick();
        return game(home);
    }

    @Test
    public void continuedGameComesBackOnTheSavedHolePlayerAndPage() throws Exception {
        openGame(3, 4, 5);
        HomeActivity home = home();
        final GameActivity game = continueFrom(home);
        // Nothing saved yet: hole 1 and the player added first
        assertEquals("1 " + game.getString(R.string.score_par) + " 3", hole(game));
        // With nothing saved the game picks hole 1 and the earliest-added player, Ann.
        assertEquals("gp-ann", game.gamePlayerUuid);

        game.findViewById(R.id.btn_next_hole).performClick();
        waitFor(() -> hole(game).equals("2 " + game.getString(R.string.score_par) + " 4"));
        // The owner's row on the players page
        final ListView players = (ListView) ((FragmentTabAdapter) game.pagerAdapter).getItem(0).getView().findViewById(android.R.id.list);
        waitFor(() -> players.getCount() == 3);
        shadowOf(players).populateItems();
        // The row order is not assumed; the owner's row is found by the game-player uuid tagged on
        // its name view.
        int owner = players.getChildAt(0).findViewById(R.id.text_player_name).getTag(R.id.tag_game_player_uuid).equals("gp-owner") ? 0 : 1;
        players.performItemClick(players.getChildAt(owner), owner, players.getItemIdAtPosition(owner));
        // Picking a player switches the pager to page 1.
        assertEquals(1, game.viewPager.getCurrentItem());
        // Hole 2, the owner and page 2 are the state the next continue must restore.
        game.viewPager.setCurrentItem(2);
        game.onBackPressed();
        assertTrue(game.isFinishing());

        // The owner's scores on holes 1 and 2: the players page shows the continued hole's
        for (int hole = 1; hole <= 2; hole++)
            insert(Scores.contentUri, "game_uuid", "g", "game_player_uuid", "gp-owner", "score", hole + 2, "game_hole_uuid",
                    rows(GameHoles.contentUri, new String[]{"uuid"}, "game_uuid = 'g' AND hole = ?", String.valueOf(hole)).get(0));
        GameActivity again = continueFrom(home);
        assertEquals("2 " + again.getString(R.string.score_par) + " 4", hole(again));
        final ListView againPlayers = (ListView) ((FragmentTabAdapter) again.pagerAdapter).getItem(0).getView().findViewById(android.R.id.list);
        waitFor(() -> GameplayTestGame.row(againPlayers, "You") != null);
        assertEquals("4 " + again.getString(R.string.score_par) + " (E)",
                ((TextView) GameplayTestGame.row(againPlayers, "You").findViewById(R.id.text_score)).getText().toString());
        assertEquals("gp-owner", again.gamePlayerUuid);
        assertEquals(ownerUuid(), again.playerUuid);
        // The page saved before leaving, 2, is restored too.
        assertEquals(2, again.viewPager.getCurrentItem());
    }

    /** The menu's End game, confirmed; waits until the screen has closed. */
    static void endGame(final GameActivity game) throws Exception {
        shadowOf(game).clickMenuItem(R.id.action_end_game);
        // The confirmation is shown via the main looper, so it is idled before reading the latest
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.dialog_message_end_game), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the confirmed end closes the game screen.
        waitFor(game::isFinishing);
    }

    @Test
    public void endedGameGivesTheCourseItsParsAndHomeOffersANewGame() throws Exception {
        // Hole 1 changed to par 5 and a fourth hole added in the game
        openGame(5, 4, 5, 3);
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity home = homeController.get();
        waitFor(() -> home.findViewById(R.id.btn_start_game).isEnabled());
        // No game has ended yet, so Home's count of scores is 0.
        assertEquals("0", ((TextView) home.findViewById(R.id.text_num_scores)).getText().toString());
        GameActivity game = continueFrom(home);
        // Moving to hole 2 and going back leaves saved state, which ending must later clear.
        game.findViewById(R.id.btn_next_hole).performClick();
        game.onBackPressed();
        // Home is stopped while the game is in front, then resumed as if returned to.
        homeController.pause().stop();

        homeController.restart().start().resume();
        game = continueFrom(home);
        homeController.pause().stop();
        endGame(game);

        assertEquals(1, count(Games.contentUri, "uuid = 'g' AND ended_at IS NOT NULL"));
        // The course takes the game's pars: hole 1 becomes par 5 and hole 4 is added at par 3.
        assertEquals(Arrays.asList("1|5", "2|4", "3|5", "4|3"), rows(Holes.contentUri, new String[]{"hole", "par"}, "course_uuid = 'park'"));
        // The game's private preferences, where the continue state is kept, are emptied.
        assertTrue(game.getPreferences(Activity.MODE_PRIVATE).getAll().isEmpty());

        homeController.restart().start().resume();
        // On returning, Home counts the ended game and offers a new game instead of continuing.
        waitFor(() -> ((TextView) home.findViewById(R.id.text_num_scores)).getText().toString().equals("1"));
        waitFor(() -> ((Button) home.findViewById(R.id.btn_start_game)).getText().toString()
                .equals(home.getString(R.string.btn_start_new_game)));
    }

    @Test
    public void endingAGameOfFewerHolesRemovesTheCourseHolesPastItsEnd() throws Exception {
        openGame(3, 4);
        endGame(continueFrom(home()));
        // The game had two holes, so the course's hole 3 past that end is removed.
        assertEquals(Arrays.asList("1|3", "2|4"), rows(Holes.contentUri, new String[]{"hole", "par"}, "course_uuid = 'park'"));
    }
}
