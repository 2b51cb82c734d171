/*
 * Edits an existing player's name and profile picture, or adds a new player when the launch intent
 * carries no "player_uuid_key". For an existing player a CursorLoader reads the row by uuid, and
 * onLoadFinished fills the name and title and sets ownerInfoLoaded, which together with
 * imageSizeSet gates loadProfileImage. A new picture comes from the camera or the library, passes
 * through cropImage and ImageCropActivity, and its returned filename waits in
 * newProfileImageFilename until updateProfileImage or savePlayerName writes it through the Players
 * provider. For a new player the crop waits in the cache directory and is moved into the files
 * directory when the row is inserted.
 */
package com.jalsavio.activities;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsavio.R;
import com.jalsavio.constants.ScoreResources;
import com.jalsavio.provider.Players;
import com.jalsavio.utils.Analytics;
import com.jalsavio.utils.ImageUtils;
import com.jalsavio.utils.PermissionUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The activity is both the creator and the consumer of its only loader, LOADER_OWNER_INFO, so the
 * loader callbacks are implemented here.
 */
public class EditProfileActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Null means a new player is being added; non-null selects the row by its uuid column and
     * sends crops to the files directory instead of the cache.
     */
    private String playerUuid;
    /**
     * True only when the loaded row's owner column equals 1; it picks the title and the analytics
     * category used by savePlayerName.
     */
    private boolean isOwner;

    private TextView titleText;
    private EditText nameEditText;
    ImageView profileImageView;
    /**
     * Filename stored in the player's row; newProfileImageFilename below holds a cropped image not
     * yet committed, and whenever an image is shown the pending one takes precedence.
     */
    String profileImageFilename;
    String newProfileImageFilename;
    /**
     * loadProfileImage draws nothing while this is false; it is restored from saved state and
     * otherwise starts false.
     */
    boolean imageSizeSet;

    private LinearLayout progressWrapper;

    /**
     * Set once the owner loader has delivered, so an existing player's stored filename is known
     * before the picture is loaded.
     */
    private boolean ownerInfoLoaded;
    /**
     * True from cropImage until the crop result arrives, and onResume skips its reload while it is
     * set; it is not saved, so recreation resets it to false.
     */
    private boolean isCropping;
    /**
     * File Uri handed to the camera as its output; onActivityResult checks only the result code
     * and reads the photo from here.
     */
    private Uri photoUri;

    private static final String TAG = "EditProfileActivity";
    /**
     * Permission codes (1 to 3) and activity result codes (100 to 300) are matched in separate
     * callbacks, so each group only has to be unique within itself.
     */
    protected static final int PERMISSION_REQUEST_LOAD_IMAGE_EDIT = 1;
    protected static final int PERMISSION_REQUEST_TAKE_PHOTO_EDIT = 2;
    protected static final int PERMISSION_REQUEST_LIBRARY_EDIT = 3;
    protected static final int REQUEST_TAKE_PHOTO_EDIT = 100;
    protected static final int REQUEST_CHOOSE_FROM_LIBRARY_EDIT = 200;
    protected static final int REQUEST_CROP_EDIT = 300;

    private static final int LOADER_OWNER_INFO = 0;

    private static final String STATE_PLAYER_UUID_KEY = "player_uuid_state";
    private static final String STATE_IS_OWNER_KEY = "is_owner_state";
    private static final String STATE_PROFILE_IMAGE_FILENAME_KEY = "profile_image_filename_state";
    private static final String STATE_NEW_PROFILE_IMAGE_FILENAME_KEY = "new_profile_image_filename_state";
    private static final String STATE_IMAGE_SIZE_SET_KEY = "image_size_set_state";
    private static final String STATE_OWNER_INFO_LOADED_KEY = "owner_info_loaded_state";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (playerUuid != null) {
            outState.putString(STATE_PLAYER_UUID_KEY, playerUuid);
        }

        outState.putBoolean(STATE_IS_OWNER_KEY, isOwner);

        if (profileImageFilename != null) {
            outState.putString(STATE_PROFILE_IMAGE_FILENAME_KEY, profileImageFilename);
        }

        if (newProfileImageFilename != null) {
            outState.putString(STATE_NEW_PROFILE_IMAGE_FILENAME_KEY, newProfileImageFilename);
        }

        outState.putBoolean(STATE_IMAGE_SIZE_SET_KEY, imageSizeSet);

        outState.putBoolean(STATE_OWNER_INFO_LOADED_KEY, ownerInfoLoaded);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_profile);

        // The custom view is inflated with the action bar's themed context so its Done and Cancel
        // views follow the action bar theme; both listeners receive this activity.
        LayoutInflater inflator = (LayoutInflater)getSupportActionBar().getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflator.inflate(R.layout.actionbar_custom_view_done_cancel, null);
        customView.findViewById(R.id.actionbar_done).setOnClickListener(new SaveProfileClickListener(this));
        customView.findViewById(R.id.actionbar_cancel).setOnClickListener(new EditProfileCancelListener(this));

        ActionBar actionBar = getSupportActionBar();
        // The mask names four flags but the value sets only DISPLAY_SHOW_CUSTOM, so the title,
        // home and home-as-up are switched off while the custom view fills the bar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        Intent intent = getIntent();
        // An intent without any extras means a new player.
        if (intent.getExtras() != null) {
            playerUuid = intent.getStringExtra("player_uuid_key");
        }
        else {
            playerUuid = null;
        }

        // Saved state overrides the intent's uuid, and it is null here only if it was null when
        // saved.
        if (savedInstanceState != null) {
            playerUuid = savedInstanceState.getString(STATE_PLAYER_UUID_KEY);
            isOwner = savedInstanceState.getBoolean(STATE_IS_OWNER_KEY);
            profileImageFilename = savedInstanceState.getString(STATE_PROFILE_IMAGE_FILENAME_KEY);
            newProfileImageFilename = savedInstanceState.getString(STATE_NEW_PROFILE_IMAGE_FILENAME_KEY);
            imageSizeSet = savedInstanceState.getBoolean(STATE_IMAGE_SIZE_SET_KEY, false);
            ownerInfoLoaded = savedInstanceState.getBoolean(STATE_OWNER_INFO_LOADED_KEY, false);
        }
        else {
            isOwner = false;
            profileImageFilename = null;
            newProfileImageFilename = null;
            imageSizeSet = false;
            ownerInfoLoaded = false;
        }

        // Neither value is saved, so both restart as false and null after recreation.
        isCropping = false;
        photoUri = null;

        progressWrapper = (LinearLayout)findViewById(R.id.progress_wrapper);
        profileImageView = (ImageView)findViewById(R.id.img_profile_picture);
        nameEditText = (EditText)findViewById(R.id.edittext_name);
        titleText = (TextView)findViewById(R.id.text_title);

        Button takePhotoButton = (Button)findViewById(R.id.btn_take_photo);
        Button chooseFromLibraryButton = (Button)findViewById(R.id.btn_choose_from_library);

        takePhotoButton.setOnClickListener(new EditProfileTakePhotoListener(this));

        chooseFromLibraryButton.setOnClickListener(new EditProfileLibraryListener(this));

        profileImageView.getViewTreeObserver().addOnGlobalLayoutListener(new EditProfileLayoutListener(this));

        // An existing player has a row to read, so the image load waits for onLoadFinished; a new
        // player has none, so the title and the image are set straight away.
        if (playerUuid != null) {
            getSupportLoaderManager().initLoader(LOADER_OWNER_INFO, null, this);
        }
        else {
            titleText.setText(R.string.players_new);

            // A pending cropped image is preferred over the stored one; the same choice appears in
            // onResume and onLoadFinished.
            if (newProfileImageFilename == null) {
                loadProfileImage(profileImageFilename);
            }
            else {
                loadProfileImage(newProfileImageFilename);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isCropping) {
            if (playerUuid == null) {
                // Sent on every resume of a new-player screen that is not waiting on a crop.
                Analytics.sendScreenView("Add friend");

                titleText.setText(R.string.players_new);
            }

            if (newProfileImageFilename == null) {
                loadProfileImage(profileImageFilename);
            }
            else {
                loadProfileImage(newProfileImageFilename);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_LOAD_IMAGE_EDIT: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Permission granted for loading profile image");

                    // A cropped but unsaved image is shown in place of the stored one, as in onResume.
                    ImageUtils.loadImage(this, profileImageView, ImageUtils.getImagePath(this,
                            newProfileImageFilename != null ? newProfileImageFilename : profileImageFilename, playerUuid == null));
                }
                else {
                    Log.d(TAG, "Permission denied for loading profile image");

                    // On denial loadImage gets a null path, the same call loadProfileImage makes
                    // when no file path is found.
                    ImageUtils.loadImage(this, profileImageView, null);
                }
                break;
            }

            case PERMISSION_REQUEST_TAKE_PHOTO_EDIT: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Permission granted for taking photo");

                    takePhoto();
                }
                else {
                    Log.d(TAG, "Permission denied for taking photo");
                }
                break;
            }

            case PERMISSION_REQUEST_LIBRARY_EDIT: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Permission granted for choosing from library");

                    pickFromLibrary();
                } else {
                    Log.d(TAG, "Permission denied for choosing from library");
                }
                break;
            }
        }
    }

    /**
     * Only a new player's uncommitted crop lives in the cache directory; an existing player's crop
     * was written to the files directory and is left alone.
     */
    public void clearCachedImage() {
        if (playerUuid == null && newProfileImageFilename != null) {
            String filesDirectoryPath = getCacheDir().getAbsolutePath() + File.separator + ScoreResources.profileImagesPath;
            File imageFile = new File(filesDirectoryPath, newProfileImageFilename);
            if (imageFile.exists()) {
                imageFile.delete();
            }
        }
    }

    void loadProfileImage(String imageFilename) {
        // An existing player needs both imageSizeSet and ownerInfoLoaded, a new player only
        // imageSizeSet. Example: existing player, size set, loader still running, so nothing
        // happens and onLoadFinished calls this again later.
        if ((imageSizeSet && playerUuid != null && ownerInfoLoaded) || (imageSizeSet && playerUuid == null)) {
            // The last argument is true for a new player, the same condition cropImage uses to
            // choose the cache directory.
            String imageFilePath = ImageUtils.getImagePath(this, imageFilename, playerUuid == null);

            // When checkOrRequestPermission returns false the image is not drawn here;
            // onRequestPermissionsResult loads it under PERMISSION_REQUEST_LOAD_IMAGE_EDIT.
            if (imageFilePath == null) {
                ImageUtils.loadImage(this, profileImageView, null);
            }
            else if (PermissionUtils.checkOrRequestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_REQUEST_LOAD_IMAGE_EDIT)) {
                ImageUtils.loadImage(this, profileImageView, imageFilePath);
            }
        }
    }

    /**
     * queryIntentActivities confirms that some app handles ACTION_IMAGE_CAPTURE, since
     * startActivityForResult would otherwise throw ActivityNotFoundException.
     */
    final void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        boolean isIntentSafe = getPackageManager().queryIntentActivities(intent, 0).size() > 0;
        if (isIntentSafe) {
            File imageFile = null;
            try {
                imageFile = createImageFile();
            }
            catch (IOException ex) {
                // createImageFile can also return null without throwing, when storage is unusable
                // or the folder cannot be made; both cases end in the same toast.
                Analytics.sendException(Thread.currentThread().getName(), ex, false);
                Log.e(TAG, "An error occured while creating the photo file", ex);
            }

            if (imageFile != null) {
                // The camera writes the photo to this Uri, and onActivityResult crops it from
                // there.
                photoUri = Uri.fromFile(imageFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, REQUEST_TAKE_PHOTO_EDIT);
            }
            else {
                Toast.makeText(getApplicationContext(), R.string.toast_error_cannot_take_photo, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(getApplicationContext(), R.string.toast_error_no_camera_app_available, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a File in the public Pictures folder under a "Jalsavio" subfolder without creating
     * the file itself. Storage counts as usable when it is mounted or not removable and the
     * Pictures directory is non-null; otherwise the result is null.
     */
    private File createImageFile() throws IOException {
        File imageFile = null;
        String state = Environment.getExternalStorageState();
        boolean externalStorageAvailable = (Environment.MEDIA_MOUNTED.equals(state) || !Environment.isExternalStorageRemovable()) && Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) != null;

        if (externalStorageAvailable) {
            File imagesDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Jalsavio");

            if (!imagesDirectory.exists() && !imagesDirectory.mkdirs()) {
                Log.e(TAG, "Failed to create photo directory: " + imagesDirectory.getPath());
            }
            else {
                // The name follows the pattern IMG_yyyyMMdd_HHmmss.jpg, taken from the current
                // time to the second.
                String filename = String.format("IMG_%s.jpg", new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
                imageFile = new File(imagesDirectory, filename);

                Log.d(TAG, "Photo file created: " + imageFile.getPath());
            }
        }

        return imageFile;
    }

    /**
     * Asks the media scanner to index the photo now sitting in the public Pictures folder.
     */
    private void scanMediaFile(Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);

        sendBroadcast(intent);
    }

    /**
     * Offers a chooser over ACTION_GET_CONTENT for any image type; the chosen content Uri comes
     * back in onActivityResult as data.getData().
     */
    final void pickFromLibrary() {
        Intent intent = new Intent();

        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        boolean isIntentSafe = getPackageManager().queryIntentActivities(intent, 0).size() > 0;
        if (isIntentSafe) {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.intent_title_select_picture)), REQUEST_CHOOSE_FROM_LIBRARY_EDIT);
        }
        else {
            Toast.makeText(getApplicationContext(), R.string.toast_error_no_library_app_available, Toast.LENGTH_LONG).show();
        }
    }

    private void cropImage(Uri imageUri) {
        // A new player crops into cacheDir plus profileImagesPath, so an abandoned add can be
        // removed by clearCachedImage; an existing player crops straight into filesDir.
        String destinationDirectoryPath = playerUuid == null ? getCacheDir().getAbsolutePath() + File.separator + ScoreResources.profileImagesPath : getFilesDir().getAbsolutePath() + File.separator + ScoreResources.profileImagesPath;

        // Set before starting the crop so that onResume, which runs before ImageCropActivity takes
        // over, does not reload the old picture.
        isCropping = true;

        Intent intent = new Intent(this, ImageCropActivity.class);
        intent.putExtra("image_uri_key", imageUri);
        intent.putExtra("destination_directory_key", destinationDirectoryPath);
        startActivityForResult(intent, REQUEST_CROP_EDIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO_EDIT) {
            if (resultCode == RESULT_OK) {
                if (photoUri != null) {
                    // Crop image
                    cropImage(photoUri);

                    // Scanning follows the start of the crop; photoUri is then cleared so a later
                    // result cannot reuse it.
                    scanMediaFile(photoUri);
                    photoUri = null;
                }
            }
        }
        else if (requestCode == REQUEST_CHOOSE_FROM_LIBRARY_EDIT) {
            if (resultCode == RESULT_OK) {
                // Crop image
                cropImage(data.getData());
            }
        }
        else if (requestCode == REQUEST_CROP_EDIT) {
            // Cleared on any crop result, cancel included, so onResume reloads again; the pending
            // filename changes only when the crop succeeded and returned one, otherwise the
            // previous choice stays.
            isCropping = false;

            if (resultCode == RESULT_OK && data.hasExtra("return_image_filename_key")) {
                newProfileImageFilename = data.getExtras().getString("return_image_filename_key");
            }
        }
    }

    /**
     * Commits newProfileImageFilename. With nothing pending it returns true. For a new player with
     * no earlier image it only moves the name across, leaving the database write to
     * savePlayerName's insert. For an existing player it updates the row and then deletes the
     * previous file from filesDir, returning false when the update does not touch exactly one row.
     */
    final boolean updateProfileImage() {
        boolean result = false;

        if (newProfileImageFilename == null) {
            result = true;
        }
        else {
            // The previous name is kept so its file can be deleted after the row points at the new
            // one.
            String oldProfileImageFilename = profileImageFilename;
            profileImageFilename = newProfileImageFilename;

            if (oldProfileImageFilename == null && profileImageFilename != null && playerUuid == null) {
                result = true;
            }
            else if (profileImageFilename != null && playerUuid != null) {
                String uuid = playerUuid != null ? playerUuid : "";

                ContentValues playerValues = new ContentValues();
                playerValues.put("profile_image_filename", profileImageFilename);

                String where = "uuid = ?";
                String[] selectionArgs = {uuid};

                int rowsUpdated = getContentResolver().update(Players.contentUri, playerValues, where, selectionArgs);
                if (rowsUpdated == 1) {
                    Log.d(TAG, "Player profile image filename updated to: " + profileImageFilename);

                    // Deletion comes only after a one-row update, so the row never names a file
                    // that has already been removed; a failed delete is only logged and the result
                    // stays true.
                    if (oldProfileImageFilename != null) {
                        String filesDirectoryPath = getFilesDir().getAbsolutePath() + File.separator + ScoreResources.profileImagesPath;
                        File oldImageFile = new File(filesDirectoryPath, oldProfileImageFilename);
                        if (oldImageFile.isFile() && oldImageFile.delete()) {
                            Log.d(TAG, "Old profile image successfully deleted");
                        }
                        else {
                            Log.e(TAG, "An error occurred while deleting the old profile image");
                        }
                    }

                    result = true;
                }
                else {
                    Log.d(TAG, "Unable to update profile image filename!");
                }
            }
        }

        return result;
    }

    /**
     * Trims the entered name, rejects it when empty, refuses it when another player already uses
     * it, then updates the existing row or inserts a new one. Returns true only after a successful
     * write; a failed write shows no toast.
     */
    final boolean savePlayerName() {
        // Get player name
        String name = nameEditText.getText().toString().trim();
        boolean result = false;

        if (name == null || TextUtils.isEmpty(name)) {
            Log.d(TAG, "Name is empty");

            Toast.makeText(getApplicationContext(), R.string.toast_error_empty_name, Toast.LENGTH_SHORT).show();
        }
        else {
            // Check if we have another player registered under the same name
            String[] projection = {"COUNT(*) AS count"};
            String selection = "name = ?";
            String[] selectionArgs = {name};

            // When editing, the player's own row is excluded, so saving an unchanged name is not
            // counted as a duplicate. Example: editing a player whose row already holds "Ana" and
            // saving "Ana" gives count 0.
            if (playerUuid != null) {
                String uuid = playerUuid != null ? playerUuid : "";

                selection = "name = ?" + " AND uuid != ?";
                selectionArgs = new String[]{name, uuid};
            }

            Cursor cursor = getContentResolver().query(Players.contentUri, projection, selection, selectionArgs, null);
            // A COUNT(*) query yields exactly one row, so moveToFirst lands on it and column 0
            // holds the count.
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();

            if (count > 0) {
                Log.d(TAG, "A player with the given name already exists: " + name);

                Toast.makeText(getApplicationContext(), R.string.toast_error_friend_name_exists, Toast.LENGTH_SHORT).show();
            }
            else if (playerUuid != null) {
                String uuid = playerUuid != null ? playerUuid : "";

                ContentValues playerValues = new ContentValues();
                playerValues.put("name", name);

                String where = "uuid = ?";
                String[] whereArgs = {uuid};

                int rowsUpdated = getContentResolver().update(Players.contentUri, playerValues, where, whereArgs);
                if (rowsUpdated == 1) {
                    // The field is reset to the trimmed value that was stored.
                    nameEditText.setText(name);

                    if (isOwner) {
                        Analytics.sendEvent("Owner", "Update", "Name", 0);
                    }
                    else {
                        Analytics.sendEvent("Friends", "Update", "Name", 0);
                    }

                    Toast.makeText(getApplicationContext(), R.string.toast_info_saved, Toast.LENGTH_SHORT).show();

                    Log.d(TAG, "Player name updated to: " + name);

                    result = true;
                }
                else {
                    Log.d(TAG, "Unable to update player name");
                }
            }
            else {
                // Fill content values
                ContentValues playerValues = new ContentValues();
                playerValues.put("name", name);

                // The pending crop for a new player sits in the cache; it is moved into filesDir
                // so the inserted row names the lasting copy. A failed rename is only logged, and
                // the insert still goes ahead with that filename.
                if (newProfileImageFilename != null) {
                    playerValues.put("profile_image_filename", newProfileImageFilename);

                    // Move new profile image from cache to profile images
                    String file = getCacheDir().getAbsolutePath() + File.separator + ScoreResources.profileImagesPath + newProfileImageFilename;
                    File oldFile = new File(file);
                    if (oldFile.exists()) {
                        File directory = new File(getFilesDir().getAbsolutePath() + File.separator + ScoreResources.profileImagesPath);
                        if (!directory.exists()) {
                            directory.mkdirs();
                        }

                        File newFile = new File(directory, newProfileImageFilename);
                        boolean renamed = oldFile.renameTo(newFile);

                        if (!renamed) {
                            Log.e(TAG, "Unable to move owner profile image from cache to profile images!");
                        }
                    }
                }

                Uri uri = Players.contentUri;

                try {
                    Uri insertedUri = getContentResolver().insert(uri, playerValues);
                    // parseId reads the id from the last path segment of the returned Uri; -1 is
                    // treated as a failed insert.
                    long playerId = ContentUris.parseId(insertedUri);
                    if (playerId != -1) {
                        Analytics.sendMetricEvent("Friends", "Add", "Friend", 0, 5, 1);

                        Log.d(TAG, "Player added: " + name);

                        Toast.makeText(getApplicationContext(), R.string.toast_info_friend_added, Toast.LENGTH_SHORT).show();

                        result = true;
                    }
                    else {
                        Log.e(TAG, "Unable to add player: " + name);
                    }
                }
                catch (SQLException ex) {
                    Analytics.sendException(Thread.currentThread().getName(), ex, false);
                    Log.e(TAG, "An error occurred while adding player!");
                }
            }
        }

        return result;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        switch (id) {
            case LOADER_OWNER_INFO:
                // initLoader is called only when playerUuid is non-null, so the empty fallback is
                // not reached from onCreate.
                String uuid = playerUuid != null ? playerUuid : "";
                String[] projection = {"name", "owner", "profile_image_filename"};
                String[] selectionArgs = {uuid};
                progressWrapper.setVisibility(View.VISIBLE);
                loader = new CursorLoader(this, Players.contentUri, projection, "uuid = ?", selectionArgs, null);

                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_OWNER_INFO:
                if (data.getCount() > 0) {
                    data.moveToFirst();

                    String name = null;
                    if (!data.isNull(data.getColumnIndex("name"))) {
                        name = data.getString(data.getColumnIndex("name"));
                    }

                    int isOwnerInt = 0;
                    if (!data.isNull(data.getColumnIndex("owner"))) {
                        isOwnerInt = data.getInt(data.getColumnIndex("owner"));
                    }

                    // A null column leaves profileImageFilename as it was, such as a value
                    // restored from saved state.
                    if (!data.isNull(data.getColumnIndex("profile_image_filename"))) {
                        profileImageFilename = data.getString(data.getColumnIndex("profile_image_filename"));
                    }

                    if (!TextUtils.isEmpty(name)) {
                        nameEditText.setText(name);
                    }
                    else {
                        nameEditText.setText("");
                    }

                    // Any owner value other than 1, null included, is treated as a friend.
                    if (isOwnerInt == 1) {
                        Analytics.sendScreenView("Edit profile");

                        isOwner = true;
                        titleText.setText(R.string.players_edit_your_profile);
                    }
                    else {
                        Analytics.sendScreenView("Edit friend");

                        isOwner = false;
                        titleText.setText(R.string.activity_title_edit_profile);
                    }
                }

                // Set before the load below, because loadProfileImage returns early for an
                // existing player until this is true.
                ownerInfoLoaded = true;

                if (newProfileImageFilename == null) {
                    loadProfileImage(profileImageFilename);
                }
                else {
                    loadProfileImage(newProfileImageFilename);
                }

                progressWrapper.setVisibility(View.GONE);

                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_OWNER_INFO:
                break;
        }
    }
}
