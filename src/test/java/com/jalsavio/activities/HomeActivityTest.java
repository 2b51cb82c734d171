/*
 * Drives the home screen under Robolectric: it launches HomeActivity with the package's launch
 * intent, polls the main looper until background loads reach the views, and then checks what Glide
 * was asked to put in the profile button. The first test seeds data and grants storage access. The
 * second starts without a picture name, then adds one and denies access. The shared helpers
 * launch, grant, glideModel and text read state through Robolectric shadows and reflection. Every
 * test ends by waiting for loader and task threads, so no query from one test is still running in
 * the next.
 */
package com.jalsavio.activities;

import static com.jalsavio.activities.GameplayTestGame.waitFor;
import static com.jalsavio.provider.TestRound.resolver;
import static com.jalsavio.provider.TestRound.seed;
import static com.jalsavio.provider.TestRound.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.jalsavio.R;
import com.jalsavio.constants.ScoreResources;
import com.jalsavio.provider.Players;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Runs after each test, so that no loader or AsyncTask started here is still working when the
     * next test's application starts.
     */
    @After
    public void awaitBackgroundWork() {
        GameplayTestGame.awaitBackgroundWork();
    }

    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void homeShowsTheOwnerTheCountsAndThePictureOnceThePermissionIsGranted() throws Exception {
        // The waits below expect one friend and one score, so they rely on the rows seed() writes.
        seed();
        // Names the owner and points the row at me.jpg. The next lines write that file in the
        // app's files directory with placeholder text, which is enough because the test checks
        // only the path Glide is asked to load, not a decoded image.
        resolver().update(Players.contentUri, values("name", "Me", "profile_image_filename", "me.jpg"), "owner = 1", null);
        File picture = new File(app.getFilesDir(), ScoreResources.profileImagesPath + "me.jpg");
        FileUtils.writeStringToFile(picture, "pic", StandardCharsets.UTF_8);

        HomeActivity home = launch();
        // All four values come from background loads, so they are polled together on the main
        // looper rather than asserted at once.
        waitFor(() -> text(home, R.id.text_owner_name).equals("Me") && text(home, R.id.text_num_friends).equals("1")
                && text(home, R.id.text_num_scores).equals("1") && home.findViewById(R.id.btn_start_game).isEnabled());
        assertEquals(View.GONE, home.findViewById(R.id.text_edit_profile).getVisibility());
        // With the seeded score, the start button carries the continue-game label, and clicking it
        // later opens GameActivity directly rather than course selection.
        assertEquals(home.getString(R.string.btn_continue_game), text(home, R.id.btn_start_game));
        assertEquals("Version 1.3.3", text(home, R.id.text_version_number));
        assertNotNull(((Toolbar) home.findViewById(R.id.action_bar)).getLogo());

        // The picture name is set and the file exists, so the activity asks for storage access
        // under request code 1; grant answers under that same code.
        assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);
        grant(home, 1);
        // Once access is granted, Glide's model is the picture's absolute path instead of the
        // default drawable id.
        assertEquals(picture.getAbsolutePath(), glideModel(home));

        home.findViewById(R.id.btn_start_game).performClick();
        assertEquals(GameActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShowsTheDefaultPictureWithoutAnImageOrPermissionAndStartsANewGame() throws Exception {
        // No seed here and no picture name on the owner row, so no permission request is expected,
        // Glide gets the default drawable, and start leads to course selection for a new game.
        HomeActivity fresh = launch();
        waitFor(() -> fresh.findViewById(R.id.btn_start_game).isEnabled());
        assertEquals(R.drawable.img_profile_default, glideModel(fresh));
        assertEquals(null, shadowOf(fresh).getLastRequestedPermission());
        fresh.findViewById(R.id.btn_start_game).performClick();
        assertEquals(SelectCourseActivity.class.getName(), shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());

        resolver().update(Players.contentUri, values("profile_image_filename", "me.jpg"), "owner = 1", null);
        FileUtils.writeStringToFile(new File(app.getFilesDir(), ScoreResources.profileImagesPath + "me.jpg"), "pic", StandardCharsets.UTF_8);
        HomeActivity denied = launch();
        waitFor(() -> shadowOf(denied).getLastRequestedPermission() != null);
        // The activity is told the user refused; after the looper runs, the model is still the
        // default drawable even though the file now exists.
        denied.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.img_profile_default, glideModel(denied));
    }

    static HomeActivity launch() {
        // The same intent the launcher sends; setup() takes the activity through create, start,
        // resume and becoming visible.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
    }

    /** The user allows storage access in the request the activity made under this code. */
    static void grant(HomeActivity home, int requestCode) {
        // Robolectric records a permission request as a started activity with this action.
        // getNextStartedActivity also removes it from the queue, so a later call sees only starts
        // made after the grant, such as the game.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        // Granted on the application too, so the activity's own permission checks agree with the
        // result passed in next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        home.onRequestPermissionsResult(requestCode, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What Glide was last asked to load into the profile button (a path or a drawable id). */
    static Object glideModel(HomeActivity home) {
        // Glide keeps its request in the view's tag: null means nothing was requested yet,
        // otherwise its private field "model" holds what was asked for.
        Object request = home.findViewById(R.id.btn_profile_picture).getTag();
        return request == null ? null : ReflectionHelpers.getField(request, "model");
    }

    static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
