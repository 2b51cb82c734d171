/*
 * Exercises the player picker opened from a running game: checking a row adds a game player and
 * unchecking removes one, with rules for the last player, for a player who already has scores and
 * for the owner. Game setup, opening the picker, finding rows by name and letting work finish go
 * through helpers imported from GameplayTestGame; the private helpers here tap rows, read check
 * boxes and fire context-menu items. Assertions look at the UI (action-bar title "N selected",
 * toast, check box) and at the game_players, players and scores tables counted through TestRound.
 */
package com.jalsavio.activities;

import static com.jalsavio.activities.GameplayTestGame.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jalsavio.R;
import com.jalsavio.provider.GamePlayers;
import com.jalsavio.provider.Players;
import com.jalsavio.provider.Scores;
import com.jalsavio.provider.TestRound;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 4: the players of a game, chosen in SelectPlayersActivity opened from the players page,
 * and the friends managed from there.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectPlayersActivityTest {

    /**
     * Delegates to the same end-of-test hook as the other activity tests.
     */
    @After
    public void awaitBackgroundWork() {
        GameplayTestGame.awaitBackgroundWork();
    }

    /**
     * Counts every game_players row with no filter, not only those of one game.
     */
    private static int gamePlayers() {
        return TestRound.count(GamePlayers.contentUri, null);
    }

    /**
     * The position comes from the view and row.getId() is passed as the id; settle() runs before
     * returning so callers can assert straight after a tap.
     */
    private static void tapRow(SelectPlayersActivity picker, String name) {
        ListView list = picker.findViewById(android.R.id.list);
        View row = row(list, name);
        list.performItemClick(row, list.getPositionForView(row), row.getId());
        settle();
    }

    /**
     * Reads the check box as bound on screen, not the table.
     */
    private static boolean checked(SelectPlayersActivity picker, String name) {
        return ((CheckBox) row(picker.findViewById(android.R.id.list), name).findViewById(R.id.checkbox_selected)).isChecked();
    }

    /**
     * Goes through onMenuItemSelected with FEATURE_CONTEXT_MENU, the route a long-press menu
     * choice takes, with an item built for the named row.
     */
    private static void contextMenu(SelectPlayersActivity picker, int id, String name) {
        ListView list = picker.findViewById(android.R.id.list);
        picker.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, contextItem(id, list, row(list, name)));
        settle();
    }

    @Test
    public void checkingAddsAndUncheckingRemovesAGamePlayerButNotTheLast() {
        GameActivity game = start();
        // Owner 0 makes Ann a friend; she is inserted after the game starts, so she is not in it.
        TestRound.insert(Players.contentUri, "uuid", "ann", "name", "Ann", "owner", 0);
        SelectPlayersActivity picker = openPicker(game);
        waitFor(() -> row(picker.findViewById(android.R.id.list), "Ann") != null);
        // At first only the owner, shown as You, is in the game.
        assertEquals("1 selected", picker.getSupportActionBar().getTitle());
        assertTrue(checked(picker, "You"));
        assertFalse(checked(picker, "Ann"));

        tapRow(picker, "Ann");
        // One tap writes at once: game_players goes from 1 to 2 with no save step.
        assertEquals(2, gamePlayers());
        assertEquals(picker.getString(R.string.toast_info_player_added_to_game), lastToast());
        assertEquals("2 selected", picker.getSupportActionBar().getTitle());
        assertTrue(checked(picker, "Ann"));
        // The game activity's own player list catches up later, hence the wait.
        waitFor(() -> game.gamePlayers.size() == 2);

        tapRow(picker, "Ann");
        assertEquals(1, gamePlayers());
        assertEquals(picker.getString(R.string.toast_info_player_removed_from_game), lastToast());
        assertFalse(checked(picker, "Ann"));

        // Unchecking the only remaining player is refused: the count stays 1, an error toast shows
        // and the box stays checked.
        tapRow(picker, "You");
        assertEquals(1, gamePlayers());
        assertEquals(picker.getString(R.string.toast_error_at_least_one_player), lastToast());
        assertTrue(checked(picker, "You"));
    }

    @Test
    public void theSelectionHoldsAfterAReturnAndAJustCheckedPlayerCanBeUncheckedAtOnce() {
        // A game of two players, which the title reads as "2 selected"; Bob is a friend outside
        // the game.
        GameActivity game = start("Ann");
        TestRound.insert(Players.contentUri, "uuid", "bob", "name", "Bob", "owner", 0);
        // Opens the picker as a user does, from the game screen's add-players button, and builds
        // it from the started intent so the controller can drive its lifecycle.
        view(game, 0, R.id.btn_add_players).performClick();
        ActivityController<SelectPlayersActivity> controller =
                Robolectric.buildActivity(SelectPlayersActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        SelectPlayersActivity picker = controller.get();
        ListView list = picker.findViewById(android.R.id.list);
        waitFor(() -> row(list, "Bob") != null && "2 selected".equals(picker.getSupportActionBar().getTitle()));
        // Back from editing a friend: the loaders hand their read cursors on again
        controller.pause().stop().restart().start().resume();
        settle();
        // The count after the restart matches the count before it.
        assertEquals("2 selected", picker.getSupportActionBar().getTitle());

        // Bob checked and unchecked before the game players are read again
        View bob = row(list, "Bob");
        // No settle between the two taps: the second must undo the first on its own.
        list.performItemClick(bob, list.getPositionForView(bob), bob.getId());
        list.performItemClick(bob, list.getPositionForView(bob), bob.getId());
        settle();
        // Net effect is no change: two game players, Bob unchecked.
        assertEquals(2, gamePlayers());
        assertFalse(checked(picker, "Bob"));
    }

    @Test
    public void aPlayerWithScoresIsRemovedOnlyAfterConfirmation() {
        GameActivity game = start("Ann");
        // Two button presses on the game's second page record two scores.
        view(game, 1, R.id.btn_3).performClick();
        settle();
        view(game, 1, R.id.btn_4).performClick();
        settle();
        assertEquals(2, TestRound.count(Scores.contentUri, null));

        SelectPlayersActivity picker = openPicker(game);
        // Ann has a score, so the tap does not remove her yet: she stays checked and the count
        // stays 2 until the dialog is answered.
        tapRow(picker, "Ann");
        assertTrue(checked(picker, "Ann"));
        assertEquals(2, gamePlayers());
        // The negative button cancels and nothing is deleted.
        clickDialogButton(picker, "delete_game_player_dialog", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, gamePlayers());

        tapRow(picker, "Ann");
        // Confirming removes the game player and her score with it: scores drop from 2 to 1.
        clickDialogButton(picker, "delete_game_player_dialog", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, gamePlayers());
        assertEquals(1, TestRound.count(Scores.contentUri, null));
        // The box clears only once the list re-reads, hence a wait instead of a direct assert.
        waitFor(() -> !checked(picker, "Ann"));
    }

    @Test
    public void thePickerAddsEditsAndDeletesFriendsButNotTheOwner() {
        GameActivity game = start();
        TestRound.insert(Players.contentUri, "uuid", "ann", "name", "Ann", "owner", 0);
        SelectPlayersActivity picker = openPicker(game);
        waitFor(() -> row(picker.findViewById(android.R.id.list), "Ann") != null);

        // New opens the profile editor with no player uuid, unlike the edit case below.
        shadowOf(picker).clickMenuItem(R.id.action_new);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getStringExtra("player_uuid_key"));

        // Edit passes the friend's uuid under player_uuid_key.
        contextMenu(picker, R.id.menu_edit, "Ann");
        intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ann", intent.getStringExtra("player_uuid_key"));

        // Deleting the owner gives a toast instead, and no confirmation dialog fragment is added.
        contextMenu(picker, R.id.menu_delete, "You");
        assertEquals(picker.getString(R.string.toast_error_delete_owner), lastToast());
        assertNull(picker.getSupportFragmentManager().findFragmentByTag("delete_player_dialog"));

        contextMenu(picker, R.id.menu_delete, "Ann");
        // Deleting a friend goes through a confirmation dialog; its positive button removes the
        // players row.
        clickDialogButton(picker, "delete_player_dialog", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, TestRound.count(Players.contentUri, "uuid = ?", "ann"));
        assertEquals(picker.getString(R.string.toast_info_friend_deleted), lastToast());
        waitFor(() -> row(picker.findViewById(android.R.id.list), "Ann") == null);
        // Only the owner's players row is left.
        assertEquals(1, TestRound.count(Players.contentUri, null));
    }
}
