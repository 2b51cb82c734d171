/*
 * Runs the profile editor's camera and library flows through the crop screen and into the players
 * table. A content provider registered under authority "media" plays the media store, and resolve
 * infos let the camera and picker intents resolve. Each result goes back to EditProfileActivity by
 * driving its controller through the lifecycle. The crop screen is built from the intent the
 * editor started, focused, and its buttons are pressed. The tests then check the stored JPEG's
 * size and stripe colours, Glide's model, the player rows, and which files sit in the profile and
 * cache directories. The provider's static state is reset before every test.
 */
package com.jalsavio.activities;

import static com.jalsavio.activities.EditProfileActivityTest.clickActionBar;
import static com.jalsavio.activities.EditProfileActivityTest.save;
import static com.jalsavio.activities.GameplayTestGame.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.request.GenericRequest;
import com.jalsavio.R;
import com.jalsavio.constants.ScoreResources;
import com.jalsavio.provider.Players;
import com.jalsavio.provider.TestRound;
import com.jalsavio.views.ImageCropView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Photo and library pictures through the crop screen into the profile. The default display is
 * 320 x 470 px, so the crop window is 320 x 160 px with 155 px masks above and below it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCropActivityTest {

    /**
     * Waits for loader and task threads after each test, so no query leaks into the next test's
     * application.
     */
    @After
    public void awaitBackgroundWork() {
        GameplayTestGame.awaitBackgroundWork();
    }

    /** The system's media store: it scans the camera's file into a content Uri and serves the library's pictures. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * files.get(i) backs the Uri ending in i + 1. The lists are static, so the provider
         * instance Robolectric builds and the test see the same state.
         */
        static final List<File> files = new ArrayList<>();
        /**
         * Every cursor handed out, kept so that a test can check the caller closed it.
         */
        static final List<Cursor> cursors = new ArrayList<>();
        /**
         * Each query returns one row holding this value, so the projection must have a single
         * column; 90 reports a picture to be turned.
         */
        static int orientation;

        /**
         * Numbering starts at 1: the first file added becomes .../media/1, which openFile maps
         * back to files.get(0).
         */
        static Uri add(File file) {
            files.add(file);
            return Uri.parse("content://media/external/images/media/" + files.size());
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Turns the Uri's last segment back into a list index. If the file has been deleted,
            // ParcelFileDescriptor.open throws FileNotFoundException, which the orientation test
            // relies on.
            return ParcelFileDescriptor.open(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{orientation});
            cursors.add(cursor);
            return cursor;
        }

        /**
         * The remaining operations do nothing, and every Uri is typed as JPEG.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The owner's crop is written straight into this directory. A new friend's crop reaches it
     * only on save, moved from cachedProfiles below.
     */
    private final File profiles = new File(app.getFilesDir(), ScoreResources.profileImagesPath);
    private final File cachedProfiles = new File(app.getCacheDir(), ScoreResources.profileImagesPath);

    private ActivityController<EditProfileActivity> editorController;
    private ActivityController<ImageCropActivity> cropController;

    @Before
    public void setUp() {
        MediaStoreStandIn.files.clear();
        MediaStoreStandIn.cursors.clear();
        MediaStoreStandIn.orientation = 0;
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
        for (String action : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_GET_CONTENT}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "system.pictures";
            info.activityInfo.name = action;
            Intent intent = new Intent(action);
            if (action.equals(Intent.ACTION_GET_CONTENT)) {
                intent.setType("image/*");
            }
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        }
    }

    /** Horizontal stripes: rows 0-49 green, 50-149 red, 150-249 blue, 250-299 yellow. Sideways: the same as columns, as a camera stores a picture that is to be turned by 90 degrees. */
    static Bitmap stripes(boolean sideways) {
        int[] colours = {Color.GREEN, Color.RED, Color.BLUE, Color.YELLOW};
        // Landscape is 400 x 300 with stripes along y; sideways is 300 x 400 with stripes along x.
        Bitmap bitmap = Bitmap.createBitmap(sideways ? 300 : 400, sideways ? 400 : 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // The index is (coordinate + 50) / 100 in integer division: 49 gives 0 (green), 50
                // to 149 give 1 (red), 150 to 249 give 2 (blue), 250 to 299 give 3 (yellow).
                bitmap.setPixel(x, y, colours[((sideways ? x : y) + 50) / 100]);
            }
        }
        return bitmap;
    }

    static void writeJpeg(Bitmap bitmap, OutputStream out) throws Exception {
        try {
            // Quality 100 keeps the colours near pure, so colour() can sort them. The stream is
            // closed even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
    }

    /** The colours of a picture's top and bottom rows, in its middle column: "RB" = red over blue. */
    static String topAndBottom(Bitmap bitmap) {
        // Samples rows 4 and height - 5 in the middle column, a few pixels inside each edge.
        return colour(bitmap.getPixel(bitmap.getWidth() / 2, 4)) + colour(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() - 5));
    }

    static String colour(int pixel) {
        // A channel counts when it is above 128. Red with green is yellow; otherwise red, green,
        // then blue is tried in turn, and none gives "?".
        boolean red = Color.red(pixel) > 128;
        boolean green = Color.green(pixel) > 128;
        return red && green ? "Y" : red ? "R" : green ? "G" : Color.blue(pixel) > 128 ? "B" : "?";
    }

    /** The crop screen started by the editor, shown and focused as the system does. */
    ImageCropActivity openCrop(EditProfileActivity editor) {
        IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // setup() runs create to resume, then the window gains focus. The idle lets any work
        // posted by those steps run before the test looks at the views.
        cropController = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().windowFocusChanged(true);
        ImageCropActivity activity = cropController.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Presses the crop screen's button with the given label and hands its result back to the editor. */
    void press(EditProfileActivity editor, ImageCropActivity crop, int label) {
        // Clicks every touchable Button whose text equals the label's string.
        for (android.view.View button : crop.getWindow().getDecorView().getTouchables()) {
            if (button instanceof Button && ((Button) button).getText().toString().equals(crop.getString(label))) {
                button.performClick();
            }
        }
        assertTrue(crop.isFinishing());
        // The request is rebuilt as an intent naming ImageCropActivity, the same component the
        // editor started, so receiveResult can pair the result with that start.
        answer(new Intent(editor, ImageCropActivity.class), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** Picks a picture from the library (the storage permission held) and opens the crop screen. */
    ImageCropActivity cropFromLibrary(EditProfileActivity editor, Bitmap picture) throws Exception {
        // The name counts the files registered so far, so a second pick in one test writes
        // library1.jpg rather than overwriting library0.jpg.
        File file = new File(app.getExternalFilesDir(null), "library" + MediaStoreStandIn.files.size() + ".jpg");
        writeJpeg(picture, new FileOutputStream(file));
        editor.findViewById(R.id.btn_choose_from_library).performClick();
        IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        // The library button starts a chooser, and the actual GET_CONTENT request travels inside
        // it as EXTRA_INTENT.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Answers the chooser the way a picker does: OK, with the new content Uri as data.
        answer(chooser.intent, Activity.RESULT_OK, new Intent().setData(MediaStoreStandIn.add(file)));
        return openCrop(editor);
    }

    /** Hands a result back to the editor as the system does: stopped under the other screen, then started, the result, resumed. */
    void answer(Intent request, int resultCode, Intent data) {
        editorController.pause().stop().restart().start();
        shadowOf(editorController.get()).receiveResult(request, resultCode, data);
        editorController.resume();
    }

    EditProfileActivity openEditor(Intent intent) throws InterruptedException {
        editorController = Robolectric.buildActivity(EditProfileActivity.class, intent).setup();
        // The progress overlay is hidden once the editor's load has been delivered; before that,
        // clicks could act on an unloaded screen.
        waitFor(() -> editorController.get().findViewById(R.id.progress_wrapper).getVisibility() == android.view.View.GONE);
        return editorController.get();
    }

    static Object glideModel(ImageView view) throws Exception {
        // Reads GenericRequest's private model field directly, so the view's tag must hold a
        // GenericRequest.
        Field model = GenericRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        return model.get(view.getTag());
    }

    @Test
    public void photoCroppedShownAndStoredForTheOwner() throws Exception {
        // Edits the existing owner, named by its uuid; the library tests leave out the extra and
        // so create a new friend.
        EditProfileActivity editor = openEditor(new Intent(app, EditProfileActivity.class).putExtra("player_uuid_key", TestRound.ownerUuid()));
        editor.findViewById(R.id.btn_take_photo).performClick();
        // Taking a photo first asks for storage access. The test grants it and then answers with
        // the request code the editor used.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.onRequestPermissionsResult(shadowOf(editor).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        // The camera writes its picture to the Uri it was given, then answers without data.
        IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Plays the camera: a landscape striped JPEG is written through the resolver to the
        // EXTRA_OUTPUT Uri.
        writeJpeg(stripes(false), app.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        answer(camera.intent, Activity.RESULT_OK, null);

        ImageCropActivity crop = openCrop(editor);
        press(editor, crop, R.string.crop_btn_crop);

        // The owner's crop goes straight to the profile directory, under 32 hex digits plus .jpg.
        String[] saved = profiles.list();
        assertEquals(1, saved.length);
        assertTrue(saved[0].matches("[0-9a-f]{32}\\.jpg"));
        Bitmap cropped = BitmapFactory.decodeFile(new File(profiles, saved[0]).getPath());
        // The crop window is 2:1, so the 400-wide picture gives 400 x 200. Centred, the window
        // holds rows 50 to 249: red at the top, blue at the bottom.
        assertEquals("400x200 RB", cropped.getWidth() + "x" + cropped.getHeight() + " " + topAndBottom(cropped));
        ImageView picture = (ImageView) editor.findViewById(R.id.img_profile_picture);
        waitFor(() -> picture.getDrawable() != null);
        assertEquals(new File(profiles, saved[0]).getPath(), glideModel(picture));

        save(editor, "Me");
        // The row stores the bare file name, not its path.
        assertEquals(Arrays.asList("Me|" + saved[0]), TestRound.rows(Players.contentUri, new String[]{"name", "profile_image_filename"}, "owner = 1"));
    }

    @Test
    public void libraryPictureTurnedCroppedAndMovedForANewFriend() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditProfileActivity editor = openEditor(new Intent(app, EditProfileActivity.class));
        MediaStoreStandIn.orientation = 90;
        ImageCropActivity crop = cropFromLibrary(editor, stripes(true));
        press(editor, crop, R.string.crop_btn_crop);

        String[] cached = cachedProfiles.list();
        assertEquals(1, cached.length);
        // Turned upright, the 300 x 400 picture is 400 x 300 and its window 400 x 200 (unturned:
        // 300 x 150). Robolectric's bitmaps turn the size but not the pixels.
        Bitmap cropped = BitmapFactory.decodeFile(new File(cachedProfiles, cached[0]).getPath());
        assertEquals("400x200", cropped.getWidth() + "x" + cropped.getHeight());

        save(editor, "Cat");
        // On save, the friend's row gets the cached name and the file moves: the profile directory
        // lists exactly what the cache held, and the cache is empty.
        assertEquals(Arrays.asList("Cat|" + cached[0]), TestRound.rows(Players.contentUri, new String[]{"name", "profile_image_filename"}, "owner = 0"));
        assertArrayEquals(cached, profiles.list());
        assertEquals(0, cachedProfiles.list().length);
    }

    @Test
    public void cancelStoresNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditProfileActivity editor = openEditor(new Intent(app, EditProfileActivity.class));
        ImageCropActivity crop = cropFromLibrary(editor, stripes(false));
        press(editor, crop, R.string.btn_cancel);
        // After a crop-screen cancel nothing is cached, and the saved row has no picture name,
        // read back as "null".
        assertFalse(cachedProfiles.exists() && cachedProfiles.list().length > 0);
        save(editor, "Cat");
        assertEquals(Arrays.asList("Cat|null"), TestRound.rows(Players.contentUri, new String[]{"name", "profile_image_filename"}, "owner = 0"));

        // A crop made, then the editor cancelled: no row, and the cached crop is deleted.
        editor = openEditor(new Intent(app, EditProfileActivity.class));
        crop = cropFromLibrary(editor, stripes(false));
        press(editor, crop, R.string.crop_btn_crop);
        assertEquals(1, cachedProfiles.list().length);
        clickActionBar(editor, R.id.actionbar_cancel);
        assertTrue(editor.isFinishing());
        assertEquals(0, cachedProfiles.list().length);
        // Two rows: the owner and the friend saved in the first half. Cancelling the editor adds
        // none.
        assertEquals(2, TestRound.count(Players.contentUri, null));
    }

    @Test
    public void orientationQueryIsClosedAndAPictureGoneOnResumeLeavesNothingToCrop() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditProfileActivity editor = openEditor(new Intent(app, EditProfileActivity.class));
        ImageCropActivity crop = cropFromLibrary(editor, stripes(false));
        // Loading the library picture made exactly one orientation query, and its cursor is
        // already closed.
        assertEquals(1, MediaStoreStandIn.cursors.size());
        assertTrue(MediaStoreStandIn.cursors.get(0).isClosed());

        MediaStoreStandIn.files.get(0).delete();
        // Pausing and resuming makes the crop screen load the picture again; its file is gone, so
        // the view is left without a drawable.
        cropController.pause().resume();
        assertNull(((ImageView) crop.findViewById(R.id.img_crop_image)).getDrawable());
    }

    @Test
    public void pictureMovesUnderTheFixedWindow() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditProfileActivity editor = openEditor(new Intent(app, EditProfileActivity.class));
        ImageCropActivity crop = cropFromLibrary(editor, stripes(false));
        ImageCropView view = (ImageCropView) crop.findViewById(R.id.img_crop_image);
        // (470 - 160) / 2 = 155: the display height minus the 160 px window, split evenly above
        // and below.
        assertEquals(155, crop.findViewById(R.id.mask_top).getHeight());

        // Fitted: 400 x 300 shown at 0.8, centred on the window, which holds rows 50-249.
        assertEquals("400x200 RB", describe(view.getCroppedBitmap()));
        // Dragged down by 100 px, the picture stops where its top edge meets the window's.
        touch(view, MotionEvent.ACTION_DOWN, 100, 200);
        // At scale 0.8 the 300-row picture is 240 px tall, centred at 235, so its top sits at 115
        // and the window's at 155. Only 40 px of the drag applies before the top edges meet,
        // leaving rows 0 to 199 in the window: green over blue.
        touch(view, MotionEvent.ACTION_MOVE, 100, 300);
        touch(view, MotionEvent.ACTION_UP, 100, 300);
        assertEquals("400x200 GB", describe(view.getCroppedBitmap()));
        // Dragged up by 200 px, it stops at its bottom edge: rows 100-299.
        touch(view, MotionEvent.ACTION_DOWN, 100, 300);
        // Now the picture's bottom is at 395 and the window's at 315, so 80 px of the upward drag
        // applies. The window then holds rows 100 to 299: red over yellow.
        touch(view, MotionEvent.ACTION_MOVE, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        assertEquals("400x200 RY", describe(view.getCroppedBitmap()));
    }

    static String describe(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight() + " " + topAndBottom(bitmap);
    }

    static void touch(ImageCropView view, int action, float... xy) {
        // Each x, y pair becomes a finger pointer with ids counting from 0. Down time and event
        // time are both now, and the precisions are 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
