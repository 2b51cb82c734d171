package com.jalsavio.activities;

import static com.jalsavio.activities.GameplayTestGame.waitFor;
import static com.jalsavio.provider.TestRound.insert;
import static com.jalsavio.provider.TestRound.seed;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jalsavio.R;
import com.jalsavio.constants.ScoreResources;
import com.jalsavio.provider.Courses;
import com.jalsavio.provider.GamePlayers;
import com.jalsavio.provider.Games;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Past games: Home's scores tile opens the list of ended games; rows load a page at a time as the
 * list scrolls, and a tap opens the game's details.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoresActivityTest {

    @After
    public void awaitBackgroundWork() {
        GameplayTestGame.awaitBackgroundWork();
    }

    @Before
    public void touchMode() {
        // A user's finger puts the window in touch mode; the list then keeps its scroll position.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @Test
    public void homeTileListsEndedGamesNewestFirstAndTapOpensDetails() throws Exception {
        seed();
        // An ended game on a course without a name, played without the owner, started last.
        insert(Courses.contentUri, "uuid", "nameless", "name", "");
        insert(Games.contentUri, "uuid", "g3", "course_uuid", "nameless", "started_at", 5000, "ended_at", 6000);
        insert(GamePlayers.contentUri, "uuid", "gp-ann3", "game_uuid", "g3", "player_uuid", "ann");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((View) home.findViewById(R.id.text_num_scores).getParent()).performClick();
        ActivityController<ScoresActivity> controller =
                Robolectric.buildActivity(ScoresActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ListView list = controller.get().findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2 && list.getAdapter().getItemViewType(1) == 1);

        // The open game g2 is left out; no progress row once all ended games are in.
        List<String> expected = asList(
                "Untitled course|" + date(5000) + "|-|-/-|Ann",
                "Park|" + date(1000) + "|+1|8/7|You & Ann");
        assertEquals(expected, rows(list));

        // Coming back from the details (onStart hands the same source cursor on again) keeps the rows.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> list.getAdapter().getCount() == 2 && list.getAdapter().getItemViewType(0) == 1);
        assertEquals(expected, rows(list));

        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        Intent details = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(GameDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("g1", details.getStringExtra("game_uuid_key"));
    }

    @Test
    public void moreRowsLoadAsTheListScrollsAndStayAfterRotation() throws Exception {
        seed();
        for (int i = 0; i < 24; i++)
            insert(Games.contentUri, "uuid", "p" + i, "course_uuid", "park", "started_at", 10000 + i, "ended_at", 20000);

        ActivityController<ScoresActivity> controller = Robolectric.buildActivity(ScoresActivity.class).setup();
        ListView list = controller.get().findViewById(android.R.id.list);
        // One page of 20 games and the progress row after it.
        waitFor(() -> list.getAdapter().getCount() == 21 && list.getAdapter().getItemViewType(0) == 1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(21, list.getAdapter().getCount());
        assertEquals(0, list.getAdapter().getItemViewType(20));
        assertTrue(!list.getAdapter().isEnabled(20));

        // Scrolling to the end loads the remaining five; the oldest game, g1, comes last.
        list.setSelection(20);
        waitFor(() -> list.getAdapter().getCount() == 25);
        assertEquals(1, list.getAdapter().getItemViewType(24));
        assertEquals("Park|" + date(1000) + "|+1|8/7|You & Ann", rows(list).get(24));

        controller.recreate();
        ListView rotated = controller.get().findViewById(android.R.id.list);
        waitFor(() -> rotated.getAdapter().getCount() == 25 && rotated.getAdapter().getItemViewType(24) == 1);
    }

    static String date(long millis) {
        return ScoreResources.dateTimeFormat.format(new Date(millis));
    }

    /** Each row as the adapter binds it: name|date|to-par|score/par|players. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (adapter.getItemViewType(i) == 1)
                rows.add(text(row, R.id.text_game_name) + "|" + text(row, R.id.text_game_date) + "|"
                        + text(row, R.id.text_total_to_par) + "|" + text(row, R.id.text_total_score) + "|"
                        + text(row, R.id.text_player_names));
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
