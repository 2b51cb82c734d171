/*
 * Tests the profile editor when it is started from the home screen, from the friends list and from
 * direct intents, under Robolectric. Static helpers open the editor from a started intent and wait
 * for its loading overlay to hide. Other helpers type a name and press the action-bar done button,
 * or read rows back from the players table. The picture tests write a small JPEG and leave storage
 * denied until a grant is answered by hand. The image is then waited for or checked. The helpers
 * are package-visible, so other tests in this package can call them.
 */
package com.jalsavio.activities;

import static com.jalsavio.activities.GameplayTestGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsavio.R;
import com.jalsavio.constants.ScoreResources;
import com.jalsavio.provider.Players;
import com.jalsavio.provider.TestRound;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    @After
    public void awaitBackgroundWork() {
        GameplayTestGame.awaitBackgroundWork();
    }

    /**
     * These are the columns read per row. As the assertions show, TestRound.rows joins them with
     * pipes, so an unnamed owner with no picture reads as |1|null.
     */
    private static final String[] NAME_OWNER_IMAGE = {"name", "owner", "profile_image_filename"};

    /** Opens the editor the app started and waits until its player row has loaded. */
    static EditProfileActivity openEditor(Intent startedIntent) throws InterruptedException {
        // Fails early if the started intent targets some other activity.
        assertEquals(EditProfileActivity.class.getName(), startedIntent.getComponent().getClassName());
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, startedIntent).setup().get();
        // The progress wrapper turning GONE is taken as the sign that the player row has loaded.
        waitFor(() -> editor.findViewById(R.id.progress_wrapper).getVisibility() == View.GONE);
        return editor;
    }

    static void clickActionBar(EditProfileActivity editor, int id) {
        // The done button sits in the action bar's custom view, not in the options menu, so it is
        // clicked as a view.
        editor.getSupportActionBar().getCustomView().findViewById(id).performClick();
    }

    static void save(EditProfileActivity editor, String name) {
        ((EditText) editor.findViewById(R.id.edittext_name)).setText(name);
        clickActionBar(editor, R.id.actionbar_done);
    }

    static String text(EditProfileActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    static String friendUuid(String name) {
        // Returns the first match's uuid. An unknown name makes get(0) throw
        // IndexOutOfBoundsException.
        return TestRound.rows(Players.contentUri, new String[]{"uuid"}, "name = ?", name).get(0);
    }

    @Test
    public void ownerProfileEditedFromTheHomeScreen() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View prompt = home.findViewById(R.id.text_edit_profile);
        waitFor(() -> prompt.getVisibility() == View.VISIBLE);
        prompt.performClick();

        EditProfileActivity editor = openEditor(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.players_edit_your_profile), text(editor, R.id.text_title));
        // The owner row starts with no name, so the field is empty.
        assertEquals("", text(editor, R.id.edittext_name));

        // The surrounding spaces are trimmed on save, which gives the stored name Me.
        save(editor, "  Me ");

        // There is still only one row, so the owner row was updated instead of a new one being
        // added, and no picture file was set.
        assertEquals(Arrays.asList("Me|1|null"), TestRound.rows(Players.contentUri, NAME_OWNER_IMAGE, null));
        assertEquals(home.getString(R.string.toast_info_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void friendAddedFromFriendsAndEdited() throws Exception {
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        shadowOf(friends).clickMenuItem(R.id.action_new);
        EditProfileActivity editor = openEditor(shadowOf(friends).getNextStartedActivity());
        assertEquals(friends.getString(R.string.players_new), text(editor, R.id.text_title));

        save(editor, "Bob");

        // The owner row comes first, then the new friend with owner 0.
        assertEquals(Arrays.asList("|1|null", "Bob|0|null"), TestRound.rows(Players.contentUri, NAME_OWNER_IMAGE, null));
        assertEquals(friends.getString(R.string.toast_info_friend_added), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());

        // The friends list reloads with Bob; a tap on his row opens his editor.
        android.widget.ListView list = (android.widget.ListView) friends.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 1);
        // populateItems lays out the list's rows so that getChildAt(0) has a view to click.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        editor = openEditor(shadowOf(friends).getNextStartedActivity());
        assertEquals(friends.getString(R.string.activity_title_edit_profile), text(editor, R.id.text_title));
        assertEquals("Bob", text(editor, R.id.edittext_name));

        save(editor, "Rob");

        // Editing renamed the same row in place, and the count stays at two.
        assertEquals(Arrays.asList("|1|null", "Rob|0|null"), TestRound.rows(Players.contentUri, NAME_OWNER_IMAGE, null));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void emptyAndTakenNamesAreRefused() throws Exception {
        // Both friends get known uuids, so the editor can later be opened for one of them through
        // the player_uuid_key extra.
        TestRound.insert(Players.contentUri, "uuid", "ann", "name", "Ann", "owner", 0);
        TestRound.insert(Players.contentUri, "uuid", "bob", "name", "Bob", "owner", 0);

        EditProfileActivity newFriend = openEditor(new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class));
        // A name made only of spaces counts as empty.
        save(newFriend, "   ");
        assertEquals(newFriend.getString(R.string.toast_error_empty_name), ShadowToast.getTextOfLatestToast());
        save(newFriend, "Ann");
        assertEquals(newFriend.getString(R.string.toast_error_friend_name_exists), ShadowToast.getTextOfLatestToast());
        assertFalse(newFriend.isFinishing());
        // The owner plus the two friends make three rows, so neither refused save inserted
        // anything.
        assertEquals(3, TestRound.count(Players.contentUri, null));

        // An edited friend may keep her own name, but not take another's.
        EditProfileActivity ann = openEditor(new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class).putExtra("player_uuid_key", "ann"));
        // Taking another friend's name is refused even while editing an existing friend.
        save(ann, "Bob");
        assertEquals(ann.getString(R.string.toast_error_friend_name_exists), ShadowToast.getTextOfLatestToast());
        assertFalse(ann.isFinishing());
        // Keeping her unchanged name passes the duplicate check, and the editor finishes.
        save(ann, "Ann");
        assertTrue(ann.isFinishing());
        assertEquals(Arrays.asList("Ann", "Bob"), TestRound.rows(Players.contentUri, new String[]{"name"}, "owner = 0"));
    }

    @Test
    public void storedPictureShownOnceStorageIsGranted() throws Exception {
        // Stored pictures live under the profile images path inside the files dir, and the row
        // refers to this one by its filename.
        File directory = new File(RuntimeEnvironment.getApplication().getFilesDir(), ScoreResources.profileImagesPath);
        directory.mkdirs();
        writePicture(new File(directory, "ann.jpg"));
        TestRound.insert(Players.contentUri, "uuid", "ann", "name", "Ann", "owner", 0, "profile_image_filename", "ann.jpg");

        EditProfileActivity editor = openEditor(new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class).putExtra("player_uuid_key", "ann"));
        ImageView picture = (ImageView) editor.findViewById(R.id.img_profile_picture);
        // On opening, the editor asks for write storage, and the picture stays empty until that is
        // granted.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(picture.getDrawable());

        grantStorage(editor);

        // The drawable is waited for because it is not yet set when the grant returns.
        waitFor(() -> picture.getDrawable() != null);
    }

    @Test
    public void newCropShownOnceStorageIsGranted() throws Exception {
        // The fresh crop goes under the same subpath, but in the cache dir instead of the files
        // dir.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), ScoreResources.profileImagesPath);
        cache.mkdirs();
        writePicture(new File(cache, "crop.jpg"));
        ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class)).setup();
        EditProfileActivity editor = controller.get();
        // The test waits for imageSizeSet before delivering the crop result.
        waitFor(() -> editor.imageSizeSet);
        // The crop screen answers while storage is not granted
        controller.pause();
        // onActivityResult is called directly between pause and resume, which is the state an
        // activity is in when a result comes back to it.
        editor.onActivityResult(EditProfileActivity.REQUEST_CROP_EDIT, android.app.Activity.RESULT_OK,
                new Intent().putExtra("return_image_filename_key", "crop.jpg"));
        controller.resume();

        grantStorage(editor);
        GameplayTestGame.settle();
        // The image view's model, as read by ImageCropActivityTest.glideModel, must be the cache
        // file's path, which shows that the crop delivered before the grant is shown once storage
        // is granted.
        assertEquals(new File(cache, "crop.jpg").getPath(), ImageCropActivityTest.glideModel(editor.profileImageView));
    }

    private static void writePicture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40 by 20 bitmap compressed as JPEG at quality 90 gives a small image file
            // the editor can load.
            android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void grantStorage(EditProfileActivity editor) {
        // The shadow application is granted the permission first, so permission checks pass. The
        // result is then handed to the editor under the request code it last asked with.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.onRequestPermissionsResult(shadowOf(editor).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
    }
}
