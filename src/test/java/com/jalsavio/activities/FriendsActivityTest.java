/*
 * Robolectric tests of the friends screen, which lists the non-owner players with their number of
 * games and profile pictures. A row click opens the profile editor, a confirmed long-press delete
 * removes a player, and Up resolves to Home. setUp seeds the shared round data, adds Bob with a
 * JPEG in the app's profile-image folder and grants the storage permission, all before the
 * activity is built. It then waits until both the list and the action-bar count agree on two
 * friends, and lays the rows out so that rows() and getChildAt see real children.
 */
package com.jalsavio.activities;

import static com.jalsavio.activities.GameplayTestGame.waitFor;
import static com.jalsavio.activities.ImageCropActivityTest.glideModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsavio.R;
import com.jalsavio.constants.ScoreResources;
import com.jalsavio.provider.Players;
import com.jalsavio.provider.TestRound;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest {

    /**
     * Runs the shared background-work helper after every test, once the test body has finished.
     */
    @After
    public void awaitBackgroundWork() {
        GameplayTestGame.awaitBackgroundWork();
    }

    /**
     * The application whose files directory receives Bob's picture and whose shadow is granted the
     * permission below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private FriendsActivity friends;
    private ListView list;

    /** Ann has played the ended game g1 (TestRound); Bob has played none and has a picture. */
    @Before
    public void setUp() throws Exception {
        TestRound.seed();
        // owner 0 marks Bob as a friend rather than the device owner; the seed already holds Ann
        // and the owner, which is why three Players rows exist but only two are listed.
        TestRound.insert(Players.contentUri, "uuid", "bob", "name", "Bob", "owner", 0, "profile_image_filename", "bob.jpg");
        // The picture must sit where the first test expects Bob's Glide model to point: the files
        // directory joined with profileImagesPath and the file name.
        File directory = new File(app.getFilesDir(), ScoreResources.profileImagesPath);
        directory.mkdirs();
        ImageCropActivityTest.writeJpeg(ImageCropActivityTest.stripes(false), new java.io.FileOutputStream(new File(directory, "bob.jpg")));
        // Granted before buildActivity so the screen finds the permission already held when it
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        list = (ListView) friends.findViewById(android.R.id.list);
        // Both conditions are checked because the row count and the title's trailing count are
        // separate things to be ready; checking only one could let the assertions run against
        // half-loaded state.
        waitFor(() -> list.getCount() == 2 && friends.getSupportActionBar().getTitle().toString().endsWith(" 2"));
        // Without populateItems the ListView has no laid-out children, so getChildAt and rows()
        // would see nothing.
        shadowOf(list).populateItems();
    }

    /**
     * Builds one "name|games" string per laid-out row, e.g. "Ann|1 game played"; it reads only
     * children already populated, so callers populate the list first.
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.text_player_name)).getText() + "|" + ((TextView) row.findViewById(R.id.text_num_games)).getText());
        }
        return rows;
    }

    @Test
    public void friendsListedWithTheirGamesAndPictures() throws Exception {
        assertEquals(friends.getString(R.string.activity_title_friends) + " 2", friends.getSupportActionBar().getTitle());
        // Ann played g1 and Bob nothing, which also shows the singular and plural wording of the
        // count.
        assertEquals(Arrays.asList("Ann|1 game played", "Bob|0 games played"), rows());
        ImageView ann = (ImageView) list.getChildAt(0).findViewById(R.id.img_profile_picture);
        ImageView bob = (ImageView) list.getChildAt(1).findViewById(R.id.img_profile_picture);
        // The Glide models are inspected only after both images have a drawable, i.e. once loading
        // has finished.
        waitFor(() -> ann.getDrawable() != null && bob.getDrawable() != null);
        // Ann has no picture file, so her model is the default drawable's resource id rather than
        // a path.
        assertEquals(R.drawable.img_profile_default, glideModel(ann));
        assertEquals(new File(app.getFilesDir(), ScoreResources.profileImagesPath + "bob.jpg").getPath(), glideModel(bob));

        // Position 1 is Bob, so the started editor must carry Bob's uuid under player_uuid_key.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent editor = shadowOf(friends).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("bob", editor.getStringExtra("player_uuid_key"));
    }

    /** A long press on a row, its context menu's Delete, then the confirmation's button. */
    private AlertDialog confirmDelete(int position) {
        // performLongClick returns true only when the long press was handled, here by opening the
        // row's context menu, which is then the latest dialog.
        assertTrue(list.getChildAt(position).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the context menu is Delete; the null view is enough for the menu's click
        // handling.
        menu.getListView().performItemClick(null, 0, 0);
        // The confirmation is shown via the main looper, so it must be idled before
        // getLatestDialog can return it instead of the menu.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void longPressDeletesAFriendAfterConfirmation() throws Exception {
        AlertDialog confirmation = confirmDelete(1);
        assertEquals(String.format(friends.getString(R.string.dialog_message_delete_friend), "Bob"), shadowOf(confirmation).getMessage());
        confirmation.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling deletes nothing: Ann, Bob and the owner remain.
        assertEquals(3, TestRound.count(Players.contentUri, null));

        confirmDelete(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled again so the deletion's toast has been shown before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(friends.getString(R.string.toast_info_friend_deleted), ShadowToast.getTextOfLatestToast());
        // Of the non-owner players only Bob is left, so Ann was the one removed.
        assertEquals(Arrays.asList("Bob"), TestRound.rows(Players.contentUri, new String[]{"name"}, "owner = 0"));
        // The list and title reload to one friend; the rows are laid out again before being read.
        waitFor(() -> list.getCount() == 1 && friends.getSupportActionBar().getTitle().toString().endsWith(" 1"));
        shadowOf(list).populateItems();
        assertEquals(Arrays.asList("Bob|0 games played"), rows());
    }

    @Test
    public void upGoesHome() {
        // Robolectric has no task in which to carry out the navigateUpTo that NavUtils asks of the
        // system; NavUtils throws first when the manifest names no parent.
        assertTrue(shadowOf(friends).clickMenuItem(android.R.id.home));
        // Checks the manifest's declared parent instead of the navigation itself.
        assertEquals(HomeActivity.class.getName(), NavUtils.getParentActivityIntent(friends).getComponent().getClassName());
    }
}
