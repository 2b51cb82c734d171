/*
 * Runs Robolectric tests on the multiplayer scorecard grid. Each test seeds a round through the
 * ScorecardFragmentTest and TestRound helpers, opens the live scorecard in GameActivity, and then
 * checks what the grid shows and how it reacts. The first test checks the per-hole cells and the
 * player totals, and that tapping a cell moves the pager to the mark-score page for that hole and
 * player. The second checks that the arrow buttons shift both grids one column at a time. The
 * third checks that sharing a game's details gives a PNG the share receiver can read.
 */
package com.jalsavio.fragments;

import static com.jalsavio.activities.GameplayTestGame.settle;
import static com.jalsavio.fragments.ScorecardFragmentTest.assertReadablePng;
import static com.jalsavio.fragments.ScorecardFragmentTest.installShareReceiver;
import static com.jalsavio.fragments.ScorecardFragmentTest.liveScorecard;
import static com.jalsavio.fragments.ScorecardFragmentTest.openLiveScorecard;
import static com.jalsavio.fragments.ScorecardFragmentTest.seedOpenGame;
import static com.jalsavio.fragments.ScorecardFragmentTest.shareFromGameDetails;
import static com.jalsavio.fragments.ScorecardFragmentTest.text;
import static com.jalsavio.provider.TestRound.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalsavio.activities.GameplayTestGame;
import com.jalsavio.R;
import com.jalsavio.activities.GameActivity;
import com.jalsavio.provider.GamePlayers;
import com.jalsavio.provider.Players;
import com.jalsavio.provider.Scores;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScorecardMultiplayerFragmentTest {

    /**
     * Runs after every test so that work the screens started in the background has finished before
     * the next test begins.
     */
    @After
    public void awaitBackgroundWork() {
        GameplayTestGame.awaitBackgroundWork();
    }

    @Test
    public void gridShowsHolesByPlayersAndACellTapSelectsThatHoleAndPlayer() throws Exception {
        seedOpenGame();
        // Adds Ann to game g2 with a 3 on its first hole, so the grid gains a second player column
        // with one filled cell and one empty cell.
        insert(GamePlayers.contentUri, "uuid", "gp-ann2", "game_uuid", "g2", "player_uuid", "ann");
        insert(Scores.contentUri, "game_uuid", "g2", "game_player_uuid", "gp-ann2", "game_hole_uuid", "g2h1", "score", 3);
        GameActivity activity = openLiveScorecard().get();

        ScorecardMultiplayerFragment grid = (ScorecardMultiplayerFragment) liveScorecard(activity);
        // Two player columns fit on the screen, so the arrow buttons stay hidden.
        assertEquals(View.GONE, grid.getView().findViewById(R.id.layout_buttons).getVisibility());
        assertEquals(Arrays.asList("2", "7"), Arrays.asList(text(grid.getView(), R.id.text_total_holes),
                text(grid.getView(), R.id.text_total_par)));
        // Each cell is read as "score/cumulative to par"; an empty cell reads "/" because both of
        // its texts are empty.
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.scoresGrid.getChildCount(); i++)
            cells.add(text(grid.scoresGrid.getChildAt(i), R.id.text_score_num) + "/" + text(grid.scoresGrid.getChildAt(i), R.id.text_cum_to_par));
        // Hole 1: the owner 2 (-1), Ann 3 (E); hole 2: the owner 6 (+1), Ann not yet.
        assertEquals(Arrays.asList("2/-1", "3/E", "6/+1", "/"), cells);
        // Reads each header as "name total"; index 0 is the owner and index 1 is Ann.
        List<String> players = new ArrayList<>();
        for (int i = 0; i < grid.playersGrid.getChildCount(); i++)
            players.add(text(grid.playersGrid.getChildAt(i), R.id.text_player_name) + " " + text(grid.playersGrid.getChildAt(i), R.id.text_score_num));
        assertEquals("Ann 3", players.get(1));

        // Ann's empty cell on hole 2: the mark-score page opens on hole 2 with Ann.
        grid.scoresGrid.performItemClick(grid.scoresGrid.getChildAt(3), 3, grid.scoresGrid.getItemIdAtPosition(3));
        // Lets the click's posted work and the pager switch run before the assertions.
        settle();
        // Pager page 1 is the mark-score page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so this finds the page at position 1.
        View markScore = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
        assertEquals("Ann", text(markScore, R.id.text_player_name));
        assertEquals("2", text(activity.findViewById(R.id.layout_change_hole), R.id.text_current_hole_num));
    }

    @Test
    public void arrowsScrollOneColumnEachWayAndReenableTheOtherEnd() throws Exception {
        seedOpenGame();
        // Five non-owner players join g2, which with the owner makes six columns.
        for (String name : new String[]{"Bo", "Cy", "Di", "Ed", "Flo"}) {
            insert(Players.contentUri, "uuid", "p-" + name, "name", name, "owner", 0);
            insert(GamePlayers.contentUri, "uuid", "gp-" + name, "game_uuid", "g2", "player_uuid", "p-" + name);
        }
        GameActivity activity = openLiveScorecard().get();
        ScorecardMultiplayerFragment grid = (ScorecardMultiplayerFragment) liveScorecard(activity);

        // Six columns on the default screen: exactly one column more than fits.
        assertEquals(1, grid.scrollPageCount);
        assertEquals(View.VISIBLE, grid.getView().findViewById(R.id.layout_buttons).getVisibility());
        assertFalse(grid.leftButton.isEnabled());
        assertTrue(grid.rightButton.isEnabled());

        // One right click shifts both grids by one cell width through a negative leftMargin, so
        // the headers stay above their score columns.
        grid.rightButton.performClick();
        assertEquals(-grid.cellWidth, ((RelativeLayout.LayoutParams) grid.playersGrid.getLayoutParams()).leftMargin);
        assertEquals(-grid.cellWidth, ((RelativeLayout.LayoutParams) grid.scoresGrid.getLayoutParams()).leftMargin);
        // After the single step the right end is reached: right is disabled and left is enabled
        // again.
        assertTrue(grid.leftButton.isEnabled());
        assertFalse(grid.rightButton.isEnabled());

        grid.leftButton.performClick();
        assertEquals(0, ((RelativeLayout.LayoutParams) grid.scoresGrid.getLayoutParams()).leftMargin);
        assertFalse(grid.leftButton.isEnabled());
        assertTrue(grid.rightButton.isEnabled());
    }

    @Test
    public void sharedMultiplayerScorecardIsAPngTheReceiverMayRead() throws Exception {
        seedOpenGame();
        installShareReceiver();

        // The expected name uses course Park and g1's started_at of 1000 ms, formatted here in the
        // default time zone.
        assertReadablePng(shareFromGameDetails("g1", 4),
                "Jalsavio_scorecard_Park_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm").format(new Date(1000)) + ".png");
    }
}
