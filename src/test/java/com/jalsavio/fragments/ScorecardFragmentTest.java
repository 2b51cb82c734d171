/*
 * Robolectric tests for the scorecard, shown live on GameActivity's third pager page and shared as
 * a PNG from GameDetailsActivity. The static helpers seed open game g2 with two scores, open the
 * live page and find its scorecard child fragment. Others register a share receiver, run the share
 * flow through its permission grant, and check the PNG a share intent points to. The tests cover
 * the live totals and rows, the switch between one-player and multiplayer fragments, the rendered
 * image's colours, and the toast when no app can receive.
 */
package com.jalsavio.fragments;

import static com.jalsavio.activities.GameplayTestGame.settle;
import static com.jalsavio.activities.GameplayTestGame.waitFor;
import static com.jalsavio.provider.TestRound.insert;
import static com.jalsavio.provider.TestRound.resolver;
import static com.jalsavio.provider.TestRound.seed;
import static com.jalsavio.provider.TestRound.values;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsavio.activities.GameplayTestGame;
import com.jalsavio.R;
import com.jalsavio.activities.GameActivity;
import com.jalsavio.activities.GameDetailsActivity;
import com.jalsavio.provider.GameHoles;
import com.jalsavio.provider.GamePlayers;
import com.jalsavio.provider.Games;
import com.jalsavio.provider.Scores;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScorecardFragmentTest {

    @After
    public void awaitBackgroundWork() {
        GameplayTestGame.awaitBackgroundWork();
    }

    /** TestRound plus, in the open game g2, hole 2 (par 4) and the owner's 2 and 6. */
    static void seedOpenGame() {
        seed();
        // These rows point at game g2, hole g2h1 and game player gp-owner2, which seed() must
        // already have created.
        insert(GameHoles.contentUri, "uuid", "g2h2", "game_uuid", "g2", "hole", 2, "par", 4);
        insert(Scores.contentUri, "game_uuid", "g2", "game_player_uuid", "gp-owner2", "game_hole_uuid", "g2h1", "score", 2);
        insert(Scores.contentUri, "game_uuid", "g2", "game_player_uuid", "gp-owner2", "game_hole_uuid", "g2h2", "score", 6);
    }

    /** GameActivity started as the course list starts it (it continues the open game), on its third page. */
    static ActivityController<GameActivity> openLiveScorecard() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("course_uuid_key", "park");
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        // The pager and its adapter appear only after loading, so both are awaited before page
        // index 2 is selected.
        waitFor(() -> controller.get().findViewById(R.id.pager) != null && ((ViewPager) controller.get().findViewById(R.id.pager)).getAdapter() != null);
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(2);
        settle();
        return controller;
    }

    /** The child that the live scorecard page (GameOverviewFragment) shows. */
    static Fragment liveScorecard(FragmentActivity activity) {
        // FragmentPagerAdapter tags each page "android:switcher:<view id>:<position>", so position
        // 2 finds the third page.
        Fragment overview = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        // The scorecard is a child fragment looked up by container id; its class changes with the
        // number of players.
        return overview.getChildFragmentManager().findFragmentById(R.id.scorecard_fragment);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A share target, as another app installed on the device would be. */
    static void installShareReceiver() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.receiver";
        info.activityInfo.name = "ShareActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), info);
    }

    /**
     * Opens the ended game's details as the past-games list does, shares the scorecard from the
     * menu, grants storage when asked, and returns the share intent the chooser offers.
     */
    static Intent shareFromGameDetails(String gameUuid, int requestCode) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailsActivity.class).putExtra("game_uuid_key", gameUuid);
        GameDetailsActivity details = Robolectric.buildActivity(GameDetailsActivity.class, intent).setup().get();
        settle();
        shadowOf(details).clickMenuItem(R.id.action_share_scorecard);
        // The request code identifies which share asked for storage, so callers pass the code they
        // expect.
        assertEquals(requestCode, shadowOf(details).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        details.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Collects started activities other than the permission request, which the shadow also
        // records as a start.
        List<Intent> started = new ArrayList<>();
        waitFor(() -> {
            Intent next = shadowOf(details).getNextStartedActivity();
            if (next != null && !next.getAction().endsWith("REQUEST_PERMISSIONS"))
                started.add(next);
            // An error toast ends the wait too, so a failed share stops here and the next
            // assertion prints its text.
            return !started.isEmpty() || ShadowToast.getLatestToast() != null;
        });
        assertEquals("no toast: " + ShadowToast.getTextOfLatestToast(), 1, started.size());
        Intent chooser = started.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The progress overlay must be hidden again once the chooser has started.
        assertEquals(View.GONE, details.findViewById(R.id.progress_wrapper).getVisibility());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * The PNG a share intent offers: the file Uri of the image stored under images/scorecards/ in
     * the external cache, which the storage permission makes readable. Returns the file.
     */
    static File assertReadablePng(Intent share, String fileName) throws Exception {
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        File stored = new File(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "images/scorecards"), fileName);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be the file Uri of exactly this stored file.
        assertEquals(Uri.fromFile(stored), uri);
        byte[] head = new byte[4];
        try (InputStream in = resolver().openInputStream(uri)) {
            // PNG data always begins with the bytes 0x89 'P' 'N' 'G', so checking the first four
            // confirms the format without decoding.
            assertEquals(4, in.read(head));
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
        return stored;
    }

    @Test
    public void liveScorecardShowsEachHoleAndFollowsThePlayers() throws Exception {
        seedOpenGame();
        ActivityController<GameActivity> controller = openLiveScorecard();
        GameActivity activity = controller.get();

        ScorecardFragment single = (ScorecardFragment) liveScorecard(activity);
        View view = single.getView();
        // Two holes with par 3 + 4 = 7 and scores 2 + 6 = 8 give +1 to par.
        assertEquals(Arrays.asList("2", "7", "8", "+1"), Arrays.asList(text(view, R.id.text_total_holes),
                text(view, R.id.text_total_par), text(view, R.id.text_total_score), text(view, R.id.text_total_to_par)));
        ListView list = view.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.text_hole) + " " + text(row, R.id.text_par) + " " + text(row, R.id.text_score_num)
                    + " " + text(row, R.id.text_score_name) + " " + text(row, R.id.text_cum_to_par));
        }
        // Hole 1's 2 on par 3 is −1; hole 2's 6 on par 4 adds +2, so the running total there is
        // +1.
        assertEquals(Arrays.asList("1 3 2 Birdie -1", "2 4 6 Double bogey +1"), rows);

        // Another player joins: the page turns into the grid, and stays so when the same
        // (already read) cursor comes again on the next onStart.
        Uri ann = insert(GamePlayers.contentUri, "uuid", "gp-ann2", "game_uuid", "g2", "player_uuid", "ann");
        waitFor(() -> liveScorecard(activity) instanceof ScorecardMultiplayerFragment);
        // Stopping and restarting delivers the same, already read cursor again on onStart; the
        // grid must survive it.
        controller.pause().stop();
        controller.restart().start().resume();
        settle();
        assertTrue(liveScorecard(activity) instanceof ScorecardMultiplayerFragment);

        // The player leaves again: back to the one-player scorecard.
        resolver().delete(ann, null, null);
        waitFor(() -> liveScorecard(activity) instanceof ScorecardFragment);
        // A new one-player fragment replaces the grid rather than the first instance coming back.
        assertNotEquals(single, liveScorecard(activity));
    }

    /**
     * NATIVE graphics mode makes Robolectric draw real pixels, which the getPixel checks need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharedScorecardIsAPngTheReceiverMayRead() throws Exception {
        seedOpenGame();
        // Setting ended_at ends game g2, so its details screen offers the scorecard share.
        resolver().update(Games.contentUri, values("ended_at", 4000), "uuid = ?", new String[]{"g2"});
        installShareReceiver();

        Intent share = shareFromGameDetails("g2", 3);
        // The expected name's time part is formatted at run time in the default time zone rather
        // than written out.
        String fileName = "Jalsavio_scorecard_Park_"
                + new java.text.SimpleDateFormat("yyyy_MM_dd_HH_mm").format(new java.util.Date(3000)) + ".png";
        // Hole rows from y = 367, 47 high: hole 1's band is grey, hole 2's white
        Bitmap image = BitmapFactory.decodeFile(assertReadablePng(share, fileName).getPath());
        // With bands 47 high from y = 367, y 390 falls in hole 1's band (367 to 414) and y 437 in
        // hole 2's (414 to 461).
        assertEquals(Color.parseColor("#EEEEEE"), image.getPixel(5, 390));
        assertEquals(Color.WHITE, image.getPixel(5, 437));
    }

    @Test
    public void shareWithNoReceivingAppSaysSoAndStartsNothing() throws Exception {
        seedOpenGame();
        resolver().update(Games.contentUri, values("ended_at", 4000), "uuid = ?", new String[]{"g2"});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailsActivity.class).putExtra("game_uuid_key", "g2");
        GameDetailsActivity details = Robolectric.buildActivity(GameDetailsActivity.class, intent).setup().get();
        settle();
        // Storage is granted before the click, so the share runs without a request; with no
        // receiver installed it can only end in the toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(details).clickMenuItem(R.id.action_share_scorecard);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(details.getString(R.string.toast_error_no_sharing_app_available), ShadowToast.getTextOfLatestToast());
        // Nothing was started at all, neither a chooser nor a permission request.
        assertNull(shadowOf(details).getNextStartedActivity());
    }
}
