/*
 * Boots the app under Robolectric the way a launcher would, then checks its first screen. The
 * launcher activity is taken from the package manager's launch intent instead of being named, and
 * it is built through a full lifecycle setup. The test then walks the visible view tree to collect
 * its text. After each test, the app's background work is awaited so it cannot spill into the next
 * test.
 */
package com.jalsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsavio.activities.GameplayTestGame;
import com.jalsavio.activities.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a device would: the application class from the manifest, then the launcher
 * activity. Prints what the home screen shows; README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void awaitBackgroundWork() {
        GameplayTestGame.awaitBackgroundWork();
    }

    @Test
    public void appStartsOnItsHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof JalsavioApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent's component name. asSubclass makes a manifest
        // entry that points at a non-Activity class fail right here with ClassCastException.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

        List<String> texts = new ArrayList<>();
        collectTexts(home.getWindow().getDecorView(), texts);
        System.out.println("Home screen: " + texts);

        // This runs only after the print, so the screen's texts appear in the output even when the
        // launcher is some other activity.
        assertEquals(HomeActivity.class, launcher);
        assertTrue(texts.contains(home.getString(R.string.btn_start_new_game)));
        assertTrue(texts.contains(home.getString(R.string.home_edit_profile_prompt)));
        // A fresh install has no scores and no friends, so both counters show the string 0.
        assertEquals("0", ((TextView) home.findViewById(R.id.text_num_scores)).getText().toString());
        assertEquals("0", ((TextView) home.findViewById(R.id.text_num_friends)).getText().toString());
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view is skipped together with its whole subtree. Empty TextViews
        // are skipped as well.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
