/*
 * Robolectric tests for sharing game g1's leaderboard as an image from GameDetailsActivity. Each
 * test seeds the test round and waits until the leaderboard fragment lists two rows. It then
 * clicks the share menu item and answers the storage permission request by hand with
 * onRequestPermissionsResult. One test grants storage and checks the chooser, the send intent and
 * the PNG's size. The other refuses storage first, then holds the permission but has no receiving
 * app.
 */
package com.jalsavio.fragments;

import static com.jalsavio.activities.GameDetailsActivityTest.detailsOf;
import static com.jalsavio.activities.GameDetailsActivityTest.leaderboard;
import static com.jalsavio.activities.GameplayTestGame.waitFor;
import static com.jalsavio.provider.TestRound.seed;
import static org.junit.Assert.assertEquals;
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
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.jalsavio.activities.GameplayTestGame;
import com.jalsavio.R;
import com.jalsavio.activities.GameDetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

/**
 * Sharing the leaderboard from the details screen's menu: a PNG of the positions is written under
 * images/scorecards/ and offered to another app through ACTION_SEND.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardFragmentTest {

    /**
     * Waits, through the shared helper, for background work a test left running before the next
     * test begins.
     */
    @After
    public void awaitBackgroundWork() {
        GameplayTestGame.awaitBackgroundWork();
    }

    /**
     * One-element permission list handed to every simulated onRequestPermissionsResult call,
     * paired with a one-element results array.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Waiting for exactly two list entries matters because the first test's expected image height
     * is computed from two rows.
     */
    private GameDetailsActivity openLeaderboard() throws Exception {
        seed();
        GameDetailsActivity details = Robolectric.buildActivity(GameDetailsActivity.class, detailsOf("g1")).setup().get();
        waitFor(() -> leaderboard(details) != null && leaderboard(details).getListView().getCount() == 2);
        // The profile-picture request that showGame makes is refused.
        details.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        return details;
    }

    /**
     * Drains started activities in order and returns the first whose action matches, or null once
     * none remain; intents with other actions are discarded, so a later call cannot see them.
     */
    private static Intent nextStarted(GameDetailsActivity details, String action) {
        Intent intent;
        while ((intent = shadowOf(details).getNextStartedActivity()) != null)
            if (action.equals(intent.getAction()))
                return intent;
        return null;
    }

    @Test
    public void shareWritesThePngAndOffersItToAnotherApp() throws Exception {
        GameDetailsActivity details = openLeaderboard();
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.packageName = "com.example.receiver";
        receiver.activityInfo.name = "com.example.receiver.Share";
        shadowOf(details.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/png"), receiver);

        // The share asks for storage first; the user grants it.
        shadowOf(details).clickMenuItem(R.id.action_share_leaderboard);
        // The click alone only asks for storage, so no chooser may have started yet.
        assertNull(nextStarted(details, Intent.ACTION_CHOOSER));
        // Granting in the shadow app first makes later permission checks see storage as held when
        // the result callback runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        details.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});

        // The image is produced off the main thread, so poll until some start is recorded;
        // nextStarted then skips any start that is not the chooser.
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent chooser = nextStarted(details, Intent.ACTION_CHOOSER);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The receiving app can only open the stream Uri if the read-grant flag is set on the send
        // intent.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The segment itself is the assertion message, so a failure prints the actual file name.
        assertTrue(image.getLastPathSegment(), image.getLastPathSegment().endsWith("leaderboard_Park_1970_01_01_00_00.png"));
        assertTrue(new File(details.getExternalCacheDir(), "images/scorecards/" + image.getLastPathSegment()).isFile());
        // The progress overlay must be hidden again once the share has been handed off.
        assertEquals(View.GONE, details.findViewById(R.id.progress_wrapper).getVisibility());

        // Header 64 + two rows of 118 + 4 + footer 47.
        try (InputStream in = details.getContentResolver().openInputStream(image)) {
            // Decoding through the content resolver reads the image by the same Uri a receiving
            // app would be given.
            Bitmap png = BitmapFactory.decodeStream(in);
            assertEquals(480, png.getWidth());
            assertEquals(355, png.getHeight());
        }
    }

    @Test
    public void refusedStorageSharesNothingAndNoReceiverIsToldOfInAToast() throws Exception {
        GameDetailsActivity details = openLeaderboard();
        shadowOf(details).clickMenuItem(R.id.action_share_leaderboard);
        details.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        // A refusal has nothing to wait for, so a fixed pause plus idling the main looper gives
        // any work it started time to appear before asserting that nothing happened.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertNull(nextStarted(details, Intent.ACTION_CHOOSER));

        // With storage already held, the second click proceeds without a permission request, so no
        // result callback follows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(details).clickMenuItem(R.id.action_share_leaderboard);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(details.getString(R.string.toast_error_no_sharing_app_available), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(details, Intent.ACTION_CHOOSER));
        File images = new File(details.getExternalCacheDir(), "images/scorecards");
        // Exactly one file: the image is written even when no app can receive it, and the refused
        // attempt wrote none.
        assertEquals(1, images.list().length);
    }
}
