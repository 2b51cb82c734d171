package com.jalsavio.activities;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsavio.R;
import com.jalsavio.backup.BackupException;
import com.jalsavio.backup.FileBackupManager;
import com.jalsavio.backup.RestoreException;
import com.jalsavio.fragments.ConfirmationDialogFragment;
import com.jalsavio.fragments.ConfirmationResultListener;
import com.jalsavio.provider.Games;
import com.jalsavio.provider.Players;
import com.jalsavio.utils.Analytics;
import com.jalsavio.utils.AndroidVersion;
import com.jalsavio.utils.ImageUtils;
import com.jalsavio.utils.PermissionUtils;

import org.apache.commons.io.IOUtils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;

/**
 * The home activity of the application.
 *
 * @see android.app.Activity
 */
public class HomeActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor>,
        ConfirmationResultListener {

    /** Permission request code for loading the profile image. */
    private static final int PERMISSION_REQUEST_LOAD_PROFILE_PICTURE = 1;
    /** Permission request code for saving the backup file. */
    private static final int PERMISSION_REQUEST_SAVE_BACKUP_FILE = 2;
    /** Permission request code for choosing a backup file from the library. */
    private static final int PERMISSION_REQUEST_CHOOSE_FROM_LIBRARY = 3;
    /** Request code for picking a backup file. */
    private static final int REQUEST_PICK_BACKUP = 100;
    /** Dialog action ID for importing while data already exists. */
    private static final int CODE_IMPORT_WITH_EXISTING_DATA = 1;
    /** Dialog action ID for importing from an external source. */
    private static final int CODE_IMPORT_FROM_EXTERNAL_SOURCE = 2;
    /** Intent extra key for the player UUID. */
    private static final String KEY_PLAYER_UUID = "player_uuid_key";

    /** The owner UUID. */
    private String ownerUuid;
    /** The filename of the owner's profile image. */
    String profileImageFilename;

    /** Profile button. */
    ImageButton profileImageButton;
    /** Owner's name view. */
    private TextView ownerNameView;
    /** Start or continue game button. */
    private Button startGameButton;
    /** Scores count view. */
    private TextView scoresCountView;
    /** Friends count view. */
    private TextView friendsCountView;
    /** Edit profile text view. */
    private TextView editProfileView;
    /** View holding the progress bar. */
    LinearLayout progressWrapper;

    /** Whether there is a game in progress. */
    private boolean gameInProgress;
    /** Whether the profile image size has been set. */
    boolean imageSizeSet;
    /** Whether the owner's info has been loaded from the database and applied. */
    private boolean ownerInfoLoaded;

    /** The export backup task. */
    private ExportBackupTask exportTask;
    /** The import backup task. */
    private ImportBackupTask importTask;
    /** Flag indicating whether an export should be performed before data is imported. */
    boolean exportBeforeImport;
    /** An external file descriptor. */
    ParcelFileDescriptor externalFileDescriptor;

    /** Listener for touches on the profile image button. */
    private View.OnTouchListener profileImageTouchListener = new ImageButtonTouchListener(this);

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        // Only non-null strings are stored. On restore, getString returns null for a missing key,
        // so an absent UUID or filename comes back as null.
        if (ownerUuid != null) {
            savedState.putString("owner_uuid_state", ownerUuid);
        }
        savedState.putBoolean("game_in_progress_state", gameInProgress);
        if (profileImageFilename != null) {
            savedState.putString("profile_image_filename_state", profileImageFilename);
        }
        savedState.putBoolean("image_size_set_state", imageSizeSet);
        savedState.putBoolean("owner_info_loaded_state", ownerInfoLoaded);
        savedState.putBoolean("export_before_import_state", exportBeforeImport);
        // The pending external descriptor is not stored: Android refuses to parcel a file
        // descriptor in the saved state. A rebuilt activity opens it again from its VIEW intent.
        super.onSaveInstanceState(savedState);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_home);

        // Set the app bar logo
        getSupportActionBar().setLogo(R.drawable.ic_action_bar_logo);

        // Initialize data
        if (savedState != null) {
            // Data was restored
            ownerUuid = savedState.getString("owner_uuid_state");
            // Each default of false matches a fresh start if its key is missing.
            gameInProgress = savedState.getBoolean("game_in_progress_state", false);
            profileImageFilename = savedState.getString("profile_image_filename_state");
            imageSizeSet = savedState.getBoolean("image_size_set_state", false);
            ownerInfoLoaded = savedState.getBoolean("owner_info_loaded_state", false);
            exportBeforeImport = savedState.getBoolean("export_before_import_state", false);
        } else {
            // New data
            ownerUuid = null;
            gameInProgress = false;
            profileImageFilename = null;
            imageSizeSet = false;
            ownerInfoLoaded = false;
            exportBeforeImport = false;
            externalFileDescriptor = null;
        }

        progressWrapper = (LinearLayout) findViewById(R.id.progress_wrapper);
        // setElevation exists only from API 21, hence the version check.
        if (AndroidVersion.isLollipopOrLater()) {
            progressWrapper.setElevation(20.0f);
        }

        ownerNameView = (TextView) findViewById(R.id.text_owner_name);
        startGameButton = (Button) findViewById(R.id.btn_start_game);
        scoresCountView = (TextView) findViewById(R.id.text_num_scores);
        friendsCountView = (TextView) findViewById(R.id.text_num_friends);
        editProfileView = (TextView) findViewById(R.id.text_edit_profile);
        TextView versionView = (TextView) findViewById(R.id.text_version_number);
        versionView.setText(getString(R.string.misc_version) + " 1.3.3");

        // Profile image button
        profileImageButton = (ImageButton) findViewById(R.id.btn_profile_picture);
        profileImageButton.setOnTouchListener(profileImageTouchListener);
        ViewTreeObserver profileImageViewTreeObserver = profileImageButton.getViewTreeObserver();
        profileImageViewTreeObserver.addOnGlobalLayoutListener(new HomeLayoutListener(this));

        // Create DB loaders
        getSupportLoaderManager().initLoader(2, null, this);
        getSupportLoaderManager().initLoader(0, null, this);
        getSupportLoaderManager().initLoader(1, null, this);
        getSupportLoaderManager().initLoader(3, null, this);

        // Check for intents
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        String uriString = intent.getDataString();

        // If the app is launched with an intent containing a backup file,
        // request permission to proceed
        if (intent != null) {
            if (action != null) {
                if (action.equals(Intent.ACTION_VIEW)) {
                    // A backup is accepted by a zip MIME type or, when no type is given, by a data
                    // URI ending in ".zip".
                    if ((type != null && type.equals("application/zip"))
                            || (type == null && uriString.endsWith(".zip"))) {
                        // We have a file type that we are looking for
                        Uri uri = intent.getData();
                        ContentResolver cr = getContentResolver();
                        ParcelFileDescriptor pfd = null;
                        try {
                            // The file is opened read-only. If it cannot be opened, the activity
                            // stays on the home screen without importing.
                            pfd = cr.openFileDescriptor(uri, "r");
                        } catch (FileNotFoundException fnfe) {
                            Log.e("HomeActivity", "Backup file not found");
                            return;
                        }
                        // When the permission still has to be requested, this returns false and
                        // the import is not started here, but in onRequestPermissionsResult with
                        // the descriptor kept here.
                        externalFileDescriptor = pfd;
                        if (PermissionUtils.checkOrRequestPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                PERMISSION_REQUEST_CHOOSE_FROM_LIBRARY)) {
                            // We have permission, start importing data
                            startImport(pfd);
                        }
                    }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.sendScreenView("Home");
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback#onRequestPermissionsResult(int, java.lang.String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_LOAD_PROFILE_PICTURE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("HomeActivity", "Permission granted for loading profile image");
                    // Permission was granted, show profile image
                    ImageUtils.loadImage(this, profileImageButton, ImageUtils.getImagePath(this, profileImageFilename, false));
                } else {
                    Log.d("HomeActivity", "Permission denied for loading profile image");
                    // Default image
                    ImageUtils.loadImage(this, profileImageButton, null);
                }
                break;
            case PERMISSION_REQUEST_SAVE_BACKUP_FILE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("HomeActivity", "Permission granted for saving backup file");
                    // Permission was granted, start exporting data
                    startExport();
                } else {
                    Log.d("HomeActivity", "Permission denied for saving backup file");
                }
                break;
            case PERMISSION_REQUEST_CHOOSE_FROM_LIBRARY:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("HomeActivity", "Permission granted for choosing from library");
                    // Permission was granted, start importing data
                    startImport(externalFileDescriptor);
                } else {
                    Log.d("HomeActivity", "Permission denied for choosing from library");
                }
                break;
            default:
                break;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or a cancelled picker is ignored and leaves the data unchanged.
        if (requestCode == REQUEST_PICK_BACKUP && resultCode == RESULT_OK) {
            // Get the backup file Uri
            Uri uri = data.getData();
            ContentResolver cr = getContentResolver();
            ParcelFileDescriptor pfd = null;
            try {
                pfd = cr.openFileDescriptor(uri, "r");
            } catch (FileNotFoundException fnfe) {
                Log.e("HomeActivity", "Backup file not found");
                return;
            }

            // Start the backup restore task
            restoreBackupAsync(pfd.getFileDescriptor());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selectionHandled = false;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_export_data:
                Analytics.sendEvent("Options menu", "Click", "Export data", 0L);
                Log.d("HomeActivity", "Export data clicked");

                if (PermissionUtils.checkOrRequestPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        PERMISSION_REQUEST_SAVE_BACKUP_FILE)) {
                    // We have permission, start exporting data
                    startExport();
                }

                selectionHandled = true;
                break;
            case R.id.action_import_data:
                Analytics.sendEvent("Options menu", "Click", "Import data", 0L);
                Log.d("HomeActivity", "Import data clicked");

                if (PermissionUtils.checkOrRequestPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        PERMISSION_REQUEST_CHOOSE_FROM_LIBRARY)) {
                    // We have permission, start importing data
                    startImport(null);
                }

                selectionHandled = true;
                break;
            default:
                selectionHandled = super.onOptionsItemSelected(item);
        }
        return selectionHandled;
    }

    /**
     * Load the profile image.
     * Ensure that the appropriate permissions are in place before attempting
     * to load any images.
     *
     * @param filename The profile image filename.
     */
    void loadProfileImage(String filename) {
        // Only attempt to load the profile image if the image size and
        // owner info have been loaded already
        if (imageSizeSet && ownerInfoLoaded) {
            // Get the image path
            String imagePath = ImageUtils.getImagePath(this, filename, false);

            // A null path covers both a missing filename and a file that was not found.
            if (imagePath == null) {
                // File was not found or the there was no profile image filename, show default
                ImageUtils.loadImage(this, profileImageButton, null);
            } else {
                // If the permission must still be requested, loading continues in
                // onRequestPermissionsResult.
                if (PermissionUtils.checkOrRequestPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        PERMISSION_REQUEST_LOAD_PROFILE_PICTURE)) {
                    // We have permission, load the profile image
                    ImageUtils.loadImage(this, profileImageButton, imagePath);
                }
            }
        }
    }

    /**
     * Opens the edit profile activity.
     *
     * @param v The view that was clicked.
     */
    public void editProfile(View v) {
        Analytics.sendEvent("UI", "Click", "Edit profile", 0L);
        Log.d("HomeActivity", "Edit profile clicked");

        // Open the edit profile activity
        Intent intent = new Intent(this, EditProfileActivity.class);
        // ownerUuid stays null until the owner loader has delivered a uuid.
        intent.putExtra(KEY_PLAYER_UUID, ownerUuid);
        startActivity(intent);
    }

    /**
     * Opens the new game activity.
     *
     * @param v The view that was clicked.
     */
    public void startNewGame(View v) {
        // Open the game activity or the select course activity
        Intent intent;

        // gameInProgress comes from loader 0. The start button stays disabled until that loader
        // finishes, so the choice reflects the loaded count.
        if (gameInProgress) {
            Analytics.sendEvent("UI", "Click", "Continue game", 0L);
            Log.d("HomeActivity", "Continue game clicked");
            intent = new Intent(this, GameActivity.class);
        } else {
            Analytics.sendEvent("UI", "Click", "Start new game", 0L);
            Log.d("HomeActivity", "Start new game clicked");
            intent = new Intent(this, SelectCourseActivity.class);
        }

        startActivity(intent);
    }

    /**
     * Opens the activity for viewing past games (scores).
     *
     * @param v The view that was clicked.
     */
    public void viewScores(View v) {
        Analytics.sendEvent("UI", "Click", "Games", 0L);
        Log.d("HomeActivity", "View games clicked");

        // Open the scores activity
        Intent intent = new Intent(this, ScoresActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the activity for viewing Friend info.
     *
     * @param v The view that was clicked.
     */
    public void viewFriends(View v) {
        Analytics.sendEvent("UI", "Click", "Friends", 0L);
        Log.d("HomeActivity", "View friends clicked");

        // Open the friends activity
        Intent intent = new Intent(this, FriendsActivity.class);
        startActivity(intent);
    }

    /**
     * Start the import process.
     * If there is any existing data in the database, display a confirmation dialog
     * and let an export be performed before the import process starts. If no data
     * exists, start the regular import process instead.
     *
     * @param pfd An external file descriptor. This will be used as the file to restore
     * the backup from, rather than the backup file generated by this app.
     */
    private void startImport(ParcelFileDescriptor pfd) {
        // This starts as true, so a failed check is treated as existing data and the user still
        // gets the existing-data dialog with its export option.
        boolean hasData = true;

        FileBackupManager fbm = new FileBackupManager(this);
        try {
            hasData = fbm.hasExistingData();
        } catch (RestoreException be) {
            Analytics.sendException(Thread.currentThread().getName(), be, false);
            Log.e("HomeActivity", "Failed to check if there is existing data", be);
        }

        // With existing data a cancellable dialog is shown: Yes exports first, No imports
        // directly, Cancel drops the descriptor. With an empty database, an external file gets a
        // non-cancellable confirmation and no file goes straight to the picker.
        if (hasData) {
            // A null pfd leaves any previously stored descriptor in place.
            if (pfd != null) {
                externalFileDescriptor = pfd;
            }

            // There's data in the database
            showConfirmationDialog(getString(R.string.dialog_title_import_backup_data), // Title
                    getString(R.string.dialog_message_import_backup_data), // Message
                    true, // Cancellable
                    CODE_IMPORT_WITH_EXISTING_DATA); // Action ID
        } else {
            // The database is empty
            if (pfd != null) {
                // Confirm the import from the external file
                externalFileDescriptor = pfd;
                showConfirmationDialog(getString(R.string.dialog_title_import_data), // Title
                        getString(R.string.dialog_message_import_data), // Message
                        false, // Cancellable
                        CODE_IMPORT_FROM_EXTERNAL_SOURCE); // Action ID
            } else {
                // Regular import process
                pickBackupFile();
            }
        }
    }

    /**
     * Execute an export backup task.
     */
    private void startExport() {
        // A new task object is created on each call and replaces the previous reference.
        exportTask = new ExportBackupTask(this);
        exportTask.execute();
    }

    /**
     * Execute an import backup task.
     *
     * @param fd File descriptor.
     */
    void restoreBackupAsync(FileDescriptor fd) {
        importTask = new ImportBackupTask(this);
        importTask.execute(fd);
    }

    /**
     * Get the Uri of the backup file to be saved.
     * @return The Uri of the backup file.
     */
    public Uri getBackupUri() {
        Uri backupUri = null;
        FileBackupManager fbm = new FileBackupManager(this);
        try {
            // The URI stays null when createBackup throws, so callers must handle a null result.
            backupUri = fbm.createBackup(this);
        } catch (BackupException be) {
            Analytics.sendException(Thread.currentThread().getName(), be, false);
            Log.e("HomeActivity", "Failed to get the backup file URI", be);
        }
        return backupUri;
    }

    /**
     * Prompt the user to pick a data backup file.
     */
    final void pickBackupFile() {
        Intent intent = new Intent();
        intent.setType("application/zip");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // Only start the activity if it resolves to an installed app
        PackageManager manager = getPackageManager();
        // Checking for a handler first avoids the ActivityNotFoundException that
        // startActivityForResult throws when no app can handle GET_CONTENT for zip files.
        boolean hasResolvingActivity = manager.queryIntentActivities(intent, 0).size() > 0;
        if (hasResolvingActivity) {
            startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.intent_title_select_backup_file)),
                    REQUEST_PICK_BACKUP);
        } else {
            Toast.makeText(getApplicationContext(),
                    R.string.toast_error_no_library_app_available,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Restore a data backup file.
     *
     * @param fd A file descriptor for the backup file.
     * @return Whether the data backup was successfully restored.
     */
    public boolean restoreBackup(FileDescriptor fd) {
        boolean backupFileRestored = false;
        FileBackupManager fbm = new FileBackupManager(this);
        try {
            // Only RestoreException is caught and reported as false. Other exceptions propagate to
            // the caller.
            fbm.restoreFrom(fd);
            backupFileRestored = true;
        } catch (RestoreException be) {
            Analytics.sendException(Thread.currentThread().getName(), be, false);
            Log.e("HomeActivity", "Failed to restore backup", be);
        }
        return backupFileRestored;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int,
     * android.os.Bundle)
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        // Every loader shows the progress overlay. Only the active-game loader also disables the
        // start button, because the button's label and target depend on its result.
        switch(id) {
            case 0:
                // Game count loader
                String[] gamesProjection = {
                        "COUNT(*) AS count"
                };

                startGameButton.setEnabled(false);
                progressWrapper.setVisibility(View.VISIBLE);

                // COUNT(*) without GROUP BY yields exactly one row even on an empty table, so
                // onLoadFinished can read column 0 directly.
                loader = new CursorLoader(this, // Activity context
                        Games.contentUri, // URI pointing to the table
                        gamesProjection, // Columns to return
                        "ended_at IS NULL", // Return all active game items
                        null, // No selection arguments
                        null); // Default sort order
                break;
            case 1:
                // Historical game count loader
                String[] pastGamesProjection = {
                        "COUNT(*) AS count"
                };

                progressWrapper.setVisibility(View.VISIBLE);

                loader = new CursorLoader(this,
                        Games.contentUri,
                        pastGamesProjection,
                        "ended_at IS NOT NULL",
                        null,
                        null);
                break;
            case 2:
                // Owner data loader
                String[] playerProjection = {
                        "uuid",
                        "name",
                        "profile_image_filename"
                };

                progressWrapper.setVisibility(View.VISIBLE);

                // "owner = 1" selects the owner's row. Loader 3 counts every other player with
                // "owner != 1".
                loader = new CursorLoader(this,
                        Players.contentUri,
                        playerProjection,
                        "owner = 1",
                        null,
                        null);
                break;
            case 3:
                // Friends count loader
                String[] friendsProjection = {
                        "COUNT(*) AS count"
                };

                progressWrapper.setVisibility(View.VISIBLE);

                loader = new CursorLoader(this,
                        Players.contentUri,
                        friendsProjection,
                        "owner != 1",
                        null,
                        null);
                break;
        }
        // An ID outside 0 to 3 returns null.
        return loader;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader
     * , java.lang.Object)
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 0:
                // The count cursor has one row, for example 0 when no game is open, so moveToFirst
                // succeeds.
                cursor.moveToFirst();
                int activeGames = cursor.getInt(0);

                if (activeGames > 0) {
                    // There is a game in progress
                    startGameButton.setText(R.string.btn_continue_game);
                    gameInProgress = true;
                } else {
                    // There is no game in progress
                    startGameButton.setText(R.string.btn_start_new_game);
                    gameInProgress = false;
                }

                startGameButton.setEnabled(true);
                progressWrapper.setVisibility(View.GONE);
                break;
            case 1:
                cursor.moveToFirst();
                int pastGames = cursor.getInt(0);

                scoresCountView.setText(pastGames + "");
                progressWrapper.setVisibility(View.GONE);
                break;
            case 2:
                cursor.moveToFirst();
                String name = null;
                // This is reset so a cleared image column falls back to the default image.
                // ownerUuid, by contrast, keeps its previous value when its column is null.
                profileImageFilename = null;
                if (!cursor.isNull(cursor.getColumnIndex("uuid"))) {
                    ownerUuid = cursor.getString(cursor.getColumnIndex("uuid"));
                }
                if (!cursor.isNull(cursor.getColumnIndex("name"))) {
                    name = cursor.getString(cursor.getColumnIndex("name"));
                }
                if (!cursor.isNull(cursor.getColumnIndex("profile_image_filename"))) {
                    profileImageFilename = cursor.getString(cursor.getColumnIndex("profile_image_filename"));
                }
                // If name is empty, show the "Edit profile" text view
                if (TextUtils.isEmpty(name)) {
                    editProfileView.setVisibility(View.VISIBLE);
                    ownerNameView.setText("");
                } else {
                    editProfileView.setVisibility(View.GONE);
                    ownerNameView.setText(name);
                }
                // This must be set before loadProfileImage, which ignores the call while the flag
                // is false.
                ownerInfoLoaded = true;
                // Load the profile picture
                loadProfileImage(profileImageFilename);
                progressWrapper.setVisibility(View.GONE);
                break;
            case 3:
                cursor.moveToFirst();
                int numFriends = cursor.getInt(0);
                friendsCountView.setText(numFriends + "");
                progressWrapper.setVisibility(View.GONE);
                break;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader
     * )
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This activity keeps no cursor, so nothing needs releasing on reset.
        switch (loader.getId()) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.jalsavio.fragments.ConfirmationResultListener#onConfirmOk
     * (android.support.v4.app.DialogFragment, java.lang.Integer)
     */
    @Override
    public void onConfirmOk(DialogFragment dialog, Integer id) {
        // Yes on the existing-data dialog means export first. The flag is set before the export
        // starts.
        if (id == CODE_IMPORT_WITH_EXISTING_DATA) {
            // Export the existing data before starting the import process
            exportBeforeImport = true;
            startExport();
        } else if (id == CODE_IMPORT_FROM_EXTERNAL_SOURCE) {
            // Start the backup restore task
            restoreBackupAsync(externalFileDescriptor.getFileDescriptor());
            externalFileDescriptor = null;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.jalsavio.fragments.ConfirmationResultListener#onConfirmNo
     * (android.support.v4.app.DialogFragment, java.lang.Integer)
     */
    @Override
    public void onConfirmNo(DialogFragment dialog, Integer id) {
        // No on the existing-data dialog skips the export and imports directly, from the stored
        // external file if there is one, otherwise through the picker.
        if (id == CODE_IMPORT_WITH_EXISTING_DATA) {
            if (externalFileDescriptor == null) {
                // No file descriptor, pick backup file
                pickBackupFile();
            } else {
                // Start the backup restore task
                restoreBackupAsync(externalFileDescriptor.getFileDescriptor());
                externalFileDescriptor = null;
            }
        } else if (id == CODE_IMPORT_FROM_EXTERNAL_SOURCE) {
            // Discard the external file descriptor
            IOUtils.closeQuietly(externalFileDescriptor);
            externalFileDescriptor = null;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.jalsavio.fragments.ConfirmationResultListener#onConfirmCancel
     * (android.support.v4.app.DialogFragment, java.lang.Integer)
     */
    @Override
    public void onConfirmCancel(DialogFragment dialog, Integer id) {
        // Discard the external file descriptor
        if (id == CODE_IMPORT_WITH_EXISTING_DATA) {
            // Cancel on either dialog drops the stored descriptor so a later menu import starts
            // without it.
            IOUtils.closeQuietly(externalFileDescriptor);
            externalFileDescriptor = null;
        } else if (id == CODE_IMPORT_FROM_EXTERNAL_SOURCE) {
            IOUtils.closeQuietly(externalFileDescriptor);
            externalFileDescriptor = null;
        }
    }

    /**
     * Launches a confirmation dialog.
     *
     * @param title The confirmation dialog title.
     * @param message The confirmation dialog message.
     * @param cancellable True if dialog should include a Cancel button, false
     * otherwise.
     * @param id The ID for the Yes button.
     */
    private void showConfirmationDialog(String title,
            String message,
            boolean cancellable,
            Integer id) {
        // The id is handed back in the result callbacks to tell the two import dialogs apart.
        DialogFragment dialog = ConfirmationDialogFragment.newInstance(title,
                message,
                cancellable,
                id);
        dialog.show(getSupportFragmentManager(), "ConfirmationDialog");
    }
}
