package com.jalsavio.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsavio.R;
import com.jalsavio.provider.Courses;
import com.jalsavio.provider.Holes;
import com.jalsavio.provider.TestRound;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * A game under test, started as the app starts it: course "links" (holes 1-3, pars 3, 4, 5)
 * written through the ContentResolver, then GameActivity with the extra SelectCourseActivity
 * sends. Friends join through the players page's add button and the player picker.
 */
public final class GameplayTestGame {

    public static void insertCourse() {
        TestRound.insert(Courses.contentUri, "uuid", "links", "name", "Links");
        for (int hole = 1; hole <= 3; hole++)
            TestRound.insert(Holes.contentUri, "course_uuid", "links", "hole", hole, "par", hole + 2);
    }

    public static GameActivity start() {
        insertCourse();
        return open();
    }

    public static GameActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("course_uuid_key", "links");
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        waitFor(() -> game.viewPager != null && !game.gamePlayers.isEmpty() && page(game, 2) != null
                && text(game, 1, R.id.text_player_name).length() > 0);
        return game;
    }

    /** Starts a game with the owner and the named friends, added through the player picker. */
    public static GameActivity start(String... friends) {
        GameActivity game = start();
        SelectPlayersActivity picker = openPicker(game);
        for (String friend : friends) {
            TestRound.insert(com.jalsavio.provider.Players.contentUri, "uuid", friend.toLowerCase(), "name", friend, "owner", 0);
            ListView list = picker.findViewById(android.R.id.list);
            waitFor(() -> row(list, friend) != null);
            View row = row(list, friend);
            list.performItemClick(row, list.getPositionForView(row), row.getId());
        }
        waitFor(() -> game.gamePlayers.size() == friends.length + 1);
        return game;
    }

    /** Taps the players page's add button and starts the picker it asks for. */
    public static SelectPlayersActivity openPicker(GameActivity game) {
        view(game, 0, R.id.btn_add_players).performClick();
        Intent intent = shadowOf(game).getNextStartedActivity();
        SelectPlayersActivity picker = Robolectric.buildActivity(SelectPlayersActivity.class, intent).setup().get();
        ListView list = picker.findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() > 0 && picker.getSupportActionBar().getTitle() != null);
        return picker;
    }

    /** The list row whose text_player_name shows the name, or null. */
    public static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.text_player_name);
            if (nameView != null && name.contentEquals(nameView.getText()))
                return list.getChildAt(i);
        }
        return null;
    }

    /** A context-menu item as a long press on the list row gives it. */
    public static MenuItem contextItem(int id, ListView list, View row) {
        int position = list.getPositionForView(row);
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, position, list.getItemIdAtPosition(position));
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    /** Clicks a button of the dialog the fragment manager holds under the tag. */
    public static void clickDialogButton(FragmentActivity activity, String tag, int which) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        settle();
    }

    /** The pager's page fragment at position 0 (players), 1 (mark score) or 2 (scorecard). */
    public static Fragment page(GameActivity game, int position) {
        return game.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    public static View view(GameActivity game, int position, int id) {
        return page(game, position).getView().findViewById(id);
    }

    public static String text(GameActivity game, int position, int id) {
        return ((TextView) view(game, position, id)).getText().toString();
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Idles the main looper, sleeping a little between rounds so that loaders, AsyncTasks and
     * Glide finish on their own threads, until the condition holds; fails after about 10 s.
     * The one looper-waiting helper of the tests.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                break;
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached within 10 s", condition.getAsBoolean());
    }

    /**
     * Waits until the loaders' and tasks' background threads are idle. A query still running when a
     * test ends would make Robolectric create the provider again for the finished test's
     * application, and the next test would read that test's database.
     */
    public static void awaitBackgroundWork() {
        ThreadPoolExecutor loaders = ReflectionHelpers.getStaticField(
                ReflectionHelpers.loadClass(GameplayTestGame.class.getClassLoader(), "android.support.v4.content.ModernAsyncTask"),
                "THREAD_POOL_EXECUTOR");
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty()
                && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Idles the main looper for a while (0.8 s) so pending loads and the next-player task (0.5 s)
     * start, then until the loads and tasks they start have finished and been delivered.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 800;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        awaitBackgroundWork();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AssertionError(e);
        }
    }
}
