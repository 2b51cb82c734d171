/*
 * Robolectric tests of the game-details screen, built from an intent carrying a game uuid or, from
 * a leaderboard row, a game-player uuid. Each test seeds the shared round data, builds the
 * activity through an ActivityController and waits on the pager, fragments or options menu before
 * asserting. Lifecycle calls (pause/stop/restart, recreate for rotation) check that a screen keeps
 * a single scorecard and reattaches its leaderboard. The static helpers build intents and read
 * fragments, menus and leaderboard rows, so other tests can reuse them.
 */
package com.jalsavio.activities;

import static com.jalsavio.activities.ScoresActivityTest.text;
import static com.jalsavio.activities.GameplayTestGame.waitFor;
import static com.jalsavio.provider.TestRound.insert;
import static com.jalsavio.provider.TestRound.ownerUuid;
import static com.jalsavio.provider.TestRound.seed;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jalsavio.R;
import com.jalsavio.fragments.LeaderboardFragment;
import com.jalsavio.fragments.ScorecardFragment;
import com.jalsavio.fragments.ScorecardMultiplayerFragment;
import com.jalsavio.provider.GamePlayers;
import com.jalsavio.provider.Games;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Game details: one player gives that scorecard; several give the leaderboard and the multiplayer
 * scorecard pages, and a leaderboard row opens that player's scorecard.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDetailsActivityTest {

    /**
     * Runs the shared background-work helper after every test.
     */
    @After
    public void awaitBackgroundWork() {
        GameplayTestGame.awaitBackgroundWork();
    }

    @Before
    public void touchMode() {
        // Touch mode is switched on before each test, ahead of any activity being built.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /** The intent a past-games row sends. */
    public static Intent detailsOf(String gameUuid) {
        // The game uuid travels under game_uuid_key; the player-scorecard intent instead uses
        // game_player_uuid_key.
        return new Intent(RuntimeEnvironment.getApplication(), GameDetailsActivity.class)
                .putExtra("game_uuid_key", gameUuid);
    }

    /**
     * FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>", so
     * this finds page 0; it returns null until the pager has added that page, which is why callers
     * wait first.
     */
    public static LeaderboardFragment leaderboard(GameDetailsActivity details) {
        return (LeaderboardFragment) details.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
    }

    @Test
    public void severalPlayersGiveLeaderboardWhoseRowOpensThatScorecardAndUpReturns() throws Exception {
        seed();
        ActivityController<GameDetailsActivity> controller =
                Robolectric.buildActivity(GameDetailsActivity.class, detailsOf("g1")).setup();
        GameDetailsActivity details = controller.get();
        ViewPager pager = details.findViewById(R.id.pager);
        // The leaderboard is asserted only once the adapter exists and both players' rows are laid
        // out.
        waitFor(() -> pager.getAdapter() != null && leaderboard(details).getListView().getChildCount() == 2);

        // The title is the course name and the subtitle the formatted start time, 1000 in the
        // seed.
        assertEquals("Park", details.getSupportActionBar().getTitle());
        assertEquals(ScoresActivityTest.date(1000), details.getSupportActionBar().getSubtitle());
        // With several players the single-scorecard container is hidden and the pager holds the
        // pages.
        assertEquals(View.GONE, details.findViewById(R.id.scorecard).getVisibility());
        assertEquals(asList("Leaderboard", "Scorecard"),
                asList(pager.getAdapter().getPageTitle(0), pager.getAdapter().getPageTitle(1)));
        assertTrue(details.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1")
                instanceof ScorecardMultiplayerFragment);
        // The owner played more holes, so leads.
        ListView list = leaderboard(details).getListView();
        // Rows are position|name|to par|total, with the owner shown as "You" and even par shown as
        // "E".
        assertEquals(asList("#1|You|+1|8/7", "#2|Ann|E|3/7"), leaderboardRows(list));

        // Position 1 is Ann's row; the started intent must name her game player, gp-ann.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        Intent player = shadowOf(details).getNextStartedActivity();
        assertEquals("gp-ann", player.getStringExtra("game_player_uuid_key"));
        // The list screen is paused and stopped as if covered by the scorecard it opened.
        controller.pause().stop();

        // One player's scorecard, kept single through a rotation.
        ActivityController<GameDetailsActivity> playerController =
                Robolectric.buildActivity(GameDetailsActivity.class, player).setup();
        // scorecards counts ScorecardFragment instances, so a fragment re-added after recreate
        // would make the count 2.
        waitFor(() -> scorecards(playerController.get()).size() == 1);
        // recreate stands for a rotation: the activity is destroyed and rebuilt from saved state.
        playerController.recreate();
        waitFor(() -> playerController.get().findViewById(R.id.scorecard).getVisibility() == View.VISIBLE);
        assertEquals(1, scorecards(playerController.get()).size());
        assertEquals(View.GONE, playerController.get().findViewById(R.id.pager).getVisibility());

        // Up finishes it and the leaderboard comes back (its loader hands the read cursor on again).
        shadowOf(playerController.get()).clickMenuItem(android.R.id.home);
        assertTrue(playerController.get().isFinishing());
        // The original screen is brought back to the front; its leaderboard must fill again and
        // still be the fragment the adapter hands out for page 0.
        controller.restart().start().resume();
        waitFor(() -> leaderboard(details).getListView().getChildCount() == 2);
        assertEquals(leaderboard(details), ((HolesTabsPagerAdapter) pager.getAdapter()).getItem(0));

        // A rotation reads the players' cursor again in the new instance.
        controller.recreate();
        GameDetailsActivity rotated = controller.get();
        ViewPager rotatedPager = rotated.findViewById(R.id.pager);
        waitFor(() -> rotatedPager.getAdapter() != null);
        assertEquals(View.VISIBLE, rotatedPager.getVisibility());
        assertEquals(View.GONE, rotated.findViewById(R.id.scorecard).getVisibility());
        assertEquals(leaderboard(rotated), ((HolesTabsPagerAdapter) rotatedPager.getAdapter()).getItem(0));

        // Up from the list-opened details navigates to its parent, the past games (Robolectric
        // leaves the navigation itself undone).
        assertTrue(shadowOf(rotated).clickMenuItem(android.R.id.home));
        assertEquals(ScoresActivity.class.getName(),
                NavUtils.getParentActivityIntent(rotated).getComponent().getClassName());
    }

    @Test
    public void onePlayerGivesOneScorecardThroughRestartAndRotation() throws Exception {
        seed();
        // A game with one game player, the owner, so only the single scorecard should appear.
        insert(Games.contentUri, "uuid", "solo", "course_uuid", "park", "started_at", 4000, "ended_at", 4500);
        insert(GamePlayers.contentUri, "uuid", "gp-solo", "game_uuid", "solo", "player_uuid", ownerUuid());
        ActivityController<GameDetailsActivity> controller =
                Robolectric.buildActivity(GameDetailsActivity.class, detailsOf("solo")).setup();
        waitFor(() -> scorecards(controller.get()).size() == 1);
        assertEquals(View.GONE, controller.get().findViewById(R.id.pager).getVisibility());
        // There is no leaderboard to share with one player.
        assertFalse(menu(controller.get()).findItem(R.id.action_share_leaderboard).isVisible());

        // A full leave-and-return cycle followed by a rotation, each a chance to add a second
        // scorecard.
        controller.pause().stop().restart().start().resume();
        controller.recreate();
        waitFor(() -> controller.get().findViewById(R.id.pager).getVisibility() == View.GONE);
        // The pause lets late work finish, so that a scorecard added late would be caught by the
        // count check that follows.
        Thread.sleep(200);
        waitFor(() -> scorecards(controller.get()).size() == 1);
    }

    @Test
    public void shareLeaderboardIsOfferedOnceThePlayersAreKnownAndOnTheLeaderboardPageOnly() throws Exception {
        seed();
        // g4 starts with no players, so the screen first opens without knowing its players.
        insert(Games.contentUri, "uuid", "g4", "course_uuid", "park", "started_at", 4000, "ended_at", 4500);
        ActivityController<GameDetailsActivity> controller =
                Robolectric.buildActivity(GameDetailsActivity.class, detailsOf("g4")).setup();
        GameDetailsActivity details = controller.get();
        // The menu is ready before the players are read, as on a device.
        waitFor(() -> menu(details) != null);
        assertFalse(menu(details).findItem(R.id.action_share_leaderboard).isVisible());

        // The players are inserted while the screen is already open; the pager and the share item
        // are expected to appear once the screen sees them.
        insert(GamePlayers.contentUri, "uuid", "gp-o4", "game_uuid", "g4", "player_uuid", ownerUuid());
        insert(GamePlayers.contentUri, "uuid", "gp-a4", "game_uuid", "g4", "player_uuid", "ann");
        ViewPager pager = details.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
        waitFor(() -> menu(details).findItem(R.id.action_share_leaderboard).isVisible());
        assertFalse(menu(details).findItem(R.id.action_share_scorecard).isVisible());

        // Moving to the scorecard page swaps which share item is visible.
        pager.setCurrentItem(1);
        waitFor(() -> menu(details).findItem(R.id.action_share_scorecard).isVisible());
        assertFalse(menu(details).findItem(R.id.action_share_leaderboard).isVisible());
    }

    @Test
    public void thePlayersMessageForAScreenAlreadyGoneIsDropped() {
        // The activity is only built, not set up, which is enough to give the handler an activity
        // reference.
        GameDetailsHandler handler = new GameDetailsHandler(Robolectric.buildActivity(GameDetailsActivity.class, detailsOf("g1")).get());
        // Clearing the reference stands for a screen already gone; the test passes as long as
        // handleMessage does not throw.
        handler.activityRef.clear();
        handler.handleMessage(handler.obtainMessage(0));
    }

    static Menu menu(GameDetailsActivity details) {
        // Null until the activity has created its options menu, which is why the share test waits
        // on it.
        return shadowOf(details).getOptionsMenu();
    }

    static List<Fragment> scorecards(GameDetailsActivity details) {
        List<Fragment> scorecards = new ArrayList<>();
        for (Fragment fragment : details.getSupportFragmentManager().getFragments())
            if (fragment instanceof ScorecardFragment)
                scorecards.add(fragment);
        return scorecards;
    }

    /**
     * Reads only laid-out children; each row becomes position|name|to par|total, e.g.
     * "#2|Ann|E|3/7".
     */
    static List<String> leaderboardRows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.text_position) + "|" + text(row, R.id.text_player_name) + "|"
                    + text(row, R.id.text_total_to_par) + "|" + text(row, R.id.text_total_score));
        }
        return rows;
    }
}
