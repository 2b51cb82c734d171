/*
 * Robolectric tests for entering scores on the mark-score page of GameActivity, reached through
 * view(game, 1, ...). Each tap clicks a button there and settles, then the test reads the Scores
 * table and on-screen texts. The tests cover toggling a score on and off and the move to the next
 * unmarked player or next hole. They also cover the second button page for scores above ten and
 * statistics that include an earlier ended game on the same course.
 */
package com.jalsavio.fragments;

import static com.jalsavio.activities.GameplayTestGame.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalsavio.activities.GameplayTestGame;
import com.jalsavio.R;
import com.jalsavio.activities.GameActivity;
import com.jalsavio.provider.GameHoles;
import com.jalsavio.provider.GamePlayers;
import com.jalsavio.provider.Games;
import com.jalsavio.provider.Scores;
import com.jalsavio.provider.TestRound;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Job 5: marking scores on the mark-score page (MarkScoreFragment inside GameActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class MarkScoreFragmentTest {

    @After
    public void awaitBackgroundWork() {
        GameplayTestGame.awaitBackgroundWork();
    }

    /**
     * Returns the score column of every Scores row as strings, so results compare directly with
     * lists of expected values.
     */
    private static List<String> scores() {
        return TestRound.rows(Scores.contentUri, new String[]{"score"}, null);
    }

    /**
     * Settling after the click lets the score write and the page refresh finish before the caller
     * asserts.
     */
    private static void tap(GameActivity game, int button) {
        view(game, 1, button).performClick();
        settle();
    }

    @Test
    public void aButtonCreatesChangesAndAgainDeletesTheScore() {
        GameActivity game = start();

        // A score on hole 1: the only player has one, so play moves on to hole 2 (par 4)
        tap(game, R.id.btn_4);
        assertEquals(Arrays.asList("4"), scores());
        assertEquals(game.getString(R.string.toast_info_changing_to_next_hole), lastToast());
        // The hole number is checked both in the activity's own view and on the mark-score page,
        // since both must follow the move.
        assertEquals("2", text(game.findViewById(R.id.text_current_hole_num)));
        assertEquals("2", text(game, 1, R.id.text_current_hole_num));
        assertEquals("Par 4", text(game, 1, R.id.text_current_hole_par));
        // On the new hole no button is selected, yet each stays clickable for entering a score.
        assertFalse(view(game, 1, R.id.btn_4).isSelected());
        assertTrue(view(game, 1, R.id.btn_4).isClickable());

        // Back on hole 1 its score shows; another button changes it, the same one again deletes it
        game.findViewById(R.id.btn_previous_hole).performClick();
        settle();
        assertTrue(view(game, 1, R.id.btn_4).isSelected());
        assertEquals("4 Bogey (+1)", text(game, 1, R.id.text_score));
        // Changing an existing score keeps a single row and does not move on, as the hole number
        // stays 1.
        tap(game, R.id.btn_5);
        assertEquals(Arrays.asList("5"), scores());
        assertEquals("1", text(game, 1, R.id.text_current_hole_num));
        // Tapping the selected button again deletes the row and clears both the selection and the
        // score text.
        tap(game, R.id.btn_5);
        assertEquals(Arrays.asList(), scores());
        assertFalse(view(game, 1, R.id.btn_5).isSelected());
        assertEquals("", text(game, 1, R.id.text_score));

        // The next page holds 11 to 20
        tap(game, R.id.btn_12);
        assertEquals("11", text(((ViewGroup) view(game, 1, R.id.btn_1)).getChildAt(0)));
        tap(game, R.id.btn_1);
        assertEquals(Arrays.asList("11"), scores());
    }

    @Test
    public void theNextPlayerWithoutAScoreFollowsThenTheNextHole() {
        // Three players take part: Ann, Bob and the owner, shown as "You".
        GameActivity game = start("Ann", "Bob");
        ListView players = (ListView) view(game, 0, android.R.id.list);
        waitFor(() -> row(players, "Ann") != null);

        // Ann chosen on the players page, then each score moves on to a player without one
        View ann = row(players, "Ann");
        // Picking Ann on the players page switches the pager to the mark-score page with Ann as
        // the current player.
        players.performItemClick(ann, players.getPositionForView(ann), ann.getId());
        settle();
        assertEquals(1, ((android.support.v4.view.ViewPager) game.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Ann", text(game, 1, R.id.text_player_name));
        tap(game, R.id.btn_3);
        assertEquals("Bob", text(game, 1, R.id.text_player_name));
        assertEquals(game.getString(R.string.toast_info_changing_to_next_unmarked_player), lastToast());
        tap(game, R.id.btn_4);
        assertEquals("You", text(game, 1, R.id.text_player_name));
        assertEquals("1", text(game, 1, R.id.text_current_hole_num));

        // Everyone has a score on hole 1: hole 2 with the first player, last of three on 5
        tap(game, R.id.btn_5);
        assertEquals("2", text(game, 1, R.id.text_current_hole_num));
        assertEquals("You", text(game, 1, R.id.text_player_name));
        // Ann's 3, Bob's 4 and the owner's 5 on hole 1 (par 3, as the first test's "4 Bogey (+1)"
        // shows) rank the owner third, and 5 − 3 gives +2.
        assertEquals("#3", text(game, 1, R.id.text_position));
        assertEquals("5/12", text(game, 1, R.id.text_total_score));
        assertEquals("+2", text(game, 1, R.id.text_total_to_par));
        assertEquals(3, scores().size());
    }

    @Test
    public void thePageShowsTheHolesAverageBestAndLast() {
        // An ended game on the course where the owner took 6 on hole 1 (par 3)
        insertCourse();
        // Both started_at and ended_at are set, so this past game counts toward the hole's
        // history.
        TestRound.insert(Games.contentUri, "uuid", "past", "course_uuid", "links", "started_at", 1000, "ended_at", 2000);
        TestRound.insert(GamePlayers.contentUri, "uuid", "past-owner", "game_uuid", "past", "player_uuid", TestRound.ownerUuid());
        TestRound.insert(GameHoles.contentUri, "uuid", "past-1", "game_uuid", "past", "hole", 1, "par", 3);
        TestRound.insert(Scores.contentUri, "game_uuid", "past", "game_player_uuid", "past-owner", "game_hole_uuid", "past-1", "score", 6);
        GameActivity game = open();
        // The only earlier score is 6 on par 3, so the average is 6 − 3 = +3.
        assertEquals("Avg +3", text(game, 1, R.id.text_average_to_par));

        tap(game, R.id.btn_4);
        game.findViewById(R.id.btn_previous_hole).performClick();
        settle();
        // The new 4 on par 3 is +1, so the average of +3 and +1 is +2 and the best is +1, while
        // Last still shows the past game's +3.
        assertEquals("Avg +2", text(game, 1, R.id.text_average_to_par));
        assertEquals("Best +1", text(game, 1, R.id.text_best_to_par));
        assertEquals("Last +3", text(game, 1, R.id.text_last_to_par));
        assertEquals("4/12", text(game, 1, R.id.text_total_score));
        assertEquals("+1", text(game, 1, R.id.text_total_to_par));
        assertEquals("#1", text(game, 1, R.id.text_position));
    }
}
