/*
 * Robolectric tests for the players list on the first page of GameActivity. The remove helper
 * chooses Remove from a row's context menu through onMenuItemSelected, while rightClick and key
 * send raw mouse and key events to the list. The first test covers a confirmation dialog for a
 * player with scores, instant removal otherwise, and refusal to remove the last player. The second
 * shows the add-players footer is neither a context-menu target nor a selectable row.
 */
package com.jalsavio.fragments;

import static com.jalsavio.activities.GameplayTestGame.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.jalsavio.activities.GameplayTestGame;
import com.jalsavio.R;
import com.jalsavio.activities.GameActivity;
import com.jalsavio.provider.GamePlayers;
import com.jalsavio.provider.Scores;
import com.jalsavio.provider.TestRound;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 9 and the players page's list: removing a player within the game through the row's context
 * menu, and the add-players footer.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersFragmentTest {

    @After
    public void awaitBackgroundWork() {
        GameplayTestGame.awaitBackgroundWork();
    }

    /**
     * Waits for the named row, then delivers Remove for that row as if picked from its context
     * menu; depending on scores this opens a dialog or removes at once, so callers check the
     * counts.
     */
    private static void remove(GameActivity game, String name) {
        ListView list = (ListView) view(game, 0, android.R.id.list);
        waitFor(() -> row(list, name) != null);
        game.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, contextItem(R.id.menu_remove, list, row(list, name)));
        settle();
    }

    @Test
    public void aPlayerIsRemovedFromTheGameAfterConfirmationWhenTheyHaveScores() {
        GameActivity game = start("Ann", "Bob");
        // The score goes to the player first shown on the mark-score page, the owner, as the later
        // need for confirmation shows.
        view(game, 1, R.id.btn_3).performClick();
        settle();
        assertEquals(1, TestRound.count(Scores.contentUri, null));

        remove(game, "You");
        // With a score, removal waits for the dialog, so all three players are still present.
        assertEquals(3, TestRound.count(GamePlayers.contentUri, null));
        clickDialogButton(game, "delete_game_player_dialog", DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, TestRound.count(GamePlayers.contentUri, null));
        // Confirming deletes the player's scores together with the game player.
        assertEquals(0, TestRound.count(Scores.contentUri, null));
        assertEquals(game.getString(R.string.toast_info_player_removed_from_game), lastToast());

        // Bob has no score, so he is removed without a dialog.
        remove(game, "Bob");
        assertEquals(1, TestRound.count(GamePlayers.contentUri, null));
        // The mark-score page moves on to the one remaining player.
        assertEquals("Ann", text(game, 1, R.id.text_player_name));

        remove(game, "Ann");
        // The last player cannot be removed: the count stays 1 and an error toast explains why.
        assertEquals(1, TestRound.count(GamePlayers.contentUri, null));
        assertEquals(game.getString(R.string.toast_error_at_least_one_player), lastToast());
    }

    @Test
    public void theAddPlayersFooterIsNoPlayerRow() {
        GameActivity game = start("Ann");
        ListView list = (ListView) view(game, 0, android.R.id.list);
        // Three children: Ann, the owner and the footer at index 2, which has no player-name view.
        waitFor(() -> list.getChildCount() == 3);
        assertNull(list.getChildAt(2).findViewById(R.id.text_player_name));

        // A mouse's right click on the footer offers no Remove or Edit, which would find no player
        rightClick(list, list.getChildAt(2));
        // The shadow window keeps the open context menu in the private field mContextMenu;
        // performIdentifierAction returns false when no such item can run.
        Menu menu = ReflectionHelpers.getField(game.getWindow(), "mContextMenu");
        assertFalse(menu.performIdentifierAction(R.id.menu_remove, 0));
        assertFalse(menu.performIdentifierAction(R.id.menu_edit, 0));

        // The footer is no selectable row: moving down past the last player and pressing Enter
        // picks that player
        list.requestFocus();
        // Three presses try to move past the footer, but selection stops on the last player at
        // position 1.
        for (int i = 0; i < 3; i++)
            key(list, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, list.getSelectedItemPosition());
        key(list, KeyEvent.KEYCODE_ENTER);
        assertEquals(1, ((ViewPager) game.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Ann", text(game, 1, R.id.text_player_name));
    }

    /**
     * Sends one mouse ACTION_DOWN with the secondary button pressed, 2 pixels inside the row's
     * top-left corner so the hit lands on that row rather than its edge.
     */
    private static void rightClick(ListView list, View row) {
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        pointer.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        at.x = row.getLeft() + 2;
        at.y = row.getTop() + 2;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, new MotionEvent.PointerProperties[]{pointer},
                new MotionEvent.PointerCoords[]{at}, 0, MotionEvent.BUTTON_SECONDARY, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
        settle();
    }

    /**
     * A down and an up are both sent so the view sees a complete key press.
     */
    private static void key(View view, int code) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        settle();
    }
}
