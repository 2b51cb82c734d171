/*
 * Drives the home screen's data export and import menu items end to end under Robolectric. Fake
 * apps are registered in the shadow package manager so the share and file-picker choosers have a
 * target. Permission requests are answered by hand, and the confirmation dialog is found by its
 * fragment tag and clicked. Backups come from calling FileBackupManager directly and copying its
 * output to a file, which the test then picks or opens. Results are read back through the content
 * resolver, the home screen's counters and the latest toast.
 */
package com.jalsavio.activities;

import static com.jalsavio.activities.HomeActivityTest.grant;
import static com.jalsavio.activities.HomeActivityTest.launch;
import static com.jalsavio.activities.HomeActivityTest.text;
import static com.jalsavio.activities.GameplayTestGame.waitFor;
import static com.jalsavio.provider.TestRound.count;
import static com.jalsavio.provider.TestRound.insert;
import static com.jalsavio.provider.TestRound.resolver;
import static com.jalsavio.provider.TestRound.seed;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.jalsavio.R;
import com.jalsavio.backup.FileBackupManager;
import com.jalsavio.provider.Courses;
import com.jalsavio.provider.Games;
import com.jalsavio.provider.Players;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class BackupImportExportTest {

    @After
    public void awaitBackgroundWork() {
        GameplayTestGame.awaitBackgroundWork();
    }

    /**
     * Every test and helper here shares this application, and installAppFor and the permission
     * grants change its shadow state.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void exportDataOffersTheZipThroughAShareChooser() throws Exception {
        seed();
        installAppFor(Intent.ACTION_SEND);
        HomeActivity home = loadedHome();
        shadowOf(home).clickMenuItem(R.id.action_export_data);
        // Export asks for storage with request code 2. Only once that is granted does it go on to
        // offer the zip.
        assertEquals(2, shadowOf(home).getLastRequestedPermission().requestCode);
        grant(home, 2);

        // sharedZip waits until some activity has been started, then checks that it is a chooser
        // wrapping an ACTION_SEND of a zip.
        Uri shared = sharedZip(home);
        // The backup's JSON must hold the seeded player's name field exactly as written, with no
        // space after the colon.
        assertTrue(zipText(shared).contains("\"name\":\"Ann\""));
    }

    @Test
    public void withoutAnAppToShareOrToPickAFileTheUserIsTold() throws Exception {
        seed();
        HomeActivity home = loadedHome();
        // installAppFor is never called here, so there is neither a share target nor a picker.
        // Storage is granted up front so no permission request gets in the way.
        shadowOf(app).grantPermissions(HomeActivityTest.STORAGE);
        shadowOf(home).clickMenuItem(R.id.action_export_data);
        // The export's toast is waited for, while the import's toast below is asserted at once
        // after its click.
        waitFor(() -> app.getString(R.string.toast_error_no_sharing_app_available).equals(ShadowToast.getTextOfLatestToast()));

        // Emptying the data makes the import go straight to the picker instead of asking to export
        // first. With no picker app, the result is only a toast and nothing is started.
        emptyData();
        shadowOf(home).clickMenuItem(R.id.action_import_data);
        assertEquals(app.getString(R.string.toast_error_no_library_app_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void importDataWithNoDataPicksAZipRestoresItAndRefreshesTheCounts() throws Exception {
        // The backup is taken while the seeded round exists, then everything is emptied, so the
        // restore is the only source of the counts asserted at the end.
        File backup = backupOfTheSeededRound();
        emptyData();
        installAppFor(Intent.ACTION_GET_CONTENT);
        HomeActivity home = loadedHome();
        assertEquals("0", text(home, R.id.text_num_friends));

        shadowOf(home).clickMenuItem(R.id.action_import_data);
        // Import asks for storage with request code 3, which is distinct from export's code 2.
        assertEquals(3, shadowOf(home).getLastRequestedPermission().requestCode);
        grant(home, 3);
        pick(home, backup);

        waitFor(() -> app.getString(R.string.toast_info_import_backup_succeeded).equals(ShadowToast.getTextOfLatestToast()));
        // Both counters must go from 0 to 1, which shows that the home screen reloads its counts
        // after the restore.
        waitFor(() -> text(home, R.id.text_num_friends).equals("1") && text(home, R.id.text_num_scores).equals("1"));
    }

    @Test
    public void importDataOverDataAsksToExportFirstOrNotOrCancel() throws Exception {
        File backup = backupOfTheSeededRound();
        // One extra player makes the data count as existing, so each import below first shows the
        // confirmation dialog.
        insert(Players.contentUri, "name", "Bob");
        installAppFor(Intent.ACTION_SEND);
        installAppFor(Intent.ACTION_GET_CONTENT);
        HomeActivity home = loadedHome();
        shadowOf(app).grantPermissions(HomeActivityTest.STORAGE);

        shadowOf(home).clickMenuItem(R.id.action_import_data);
        // Neutral cancels the import, and nothing is started.
        click(home, DialogInterface.BUTTON_NEUTRAL);
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf(home).clickMenuItem(R.id.action_import_data);
        // Negative goes to the picker without exporting. No result is delivered to that picker, so
        // this attempt restores nothing.
        click(home, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_GET_CONTENT, chosen(shadowOf(home).getNextStartedActivity()).getAction());

        // Export first: the share chooser, then the picker; the zip being shared outlives the restore
        shadowOf(home).clickMenuItem(R.id.action_import_data);
        // Positive exports before importing. Its message is the backup-first one, unlike the plain
        // import message in the opened-zip test.
        AlertDialog dialog = click(home, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.dialog_message_import_backup_data), shadowOf(dialog).getMessage());
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // pick asserts that the next started activity is the GET_CONTENT chooser and answers it
        // with the backup. sharedZip then takes the ACTION_SEND chooser.
        pick(home, backup);
        Uri shared = sharedZip(home);
        waitFor(() -> app.getString(R.string.toast_info_import_backup_succeeded).equals(ShadowToast.getTextOfLatestToast()));
        // The extra player is missing from the backup, and it is gone after the restore, so the
        // import replaced the existing rows instead of merging with them.
        assertEquals(0, count(Players.contentUri, "name = 'Bob'"));
        assertTrue(zipText(shared).contains("\"name\":\"Bob\""));
    }

    @Test
    public void aFileThatIsNotABackupIsRefusedAndTheDataStays() throws Exception {
        seed();
        // This is plain text under a .zip name. The picker hands it over like a real backup, so
        // only its content can make the import refuse it.
        File notABackup = new File(app.getFilesDir(), "notes.zip");
        FileUtils.writeStringToFile(notABackup, "not a backup", UTF_8);
        installAppFor(Intent.ACTION_GET_CONTENT);
        HomeActivity home = loadedHome();
        shadowOf(app).grantPermissions(HomeActivityTest.STORAGE);

        shadowOf(home).clickMenuItem(R.id.action_import_data);
        // Negative skips the export and leads straight to the picker.
        click(home, DialogInterface.BUTTON_NEGATIVE);
        pick(home, notABackup);
        waitFor(() -> app.getString(R.string.toast_error_import_backup).equals(ShadowToast.getTextOfLatestToast()));
        // The seeded counts are unchanged, so the refused import left the existing rows in place.
        assertEquals(2, count(Players.contentUri, null));
        assertEquals(2, count(Games.contentUri, null));
    }

    @Test
    public void aBackupZipOpenedFromAnotherAppIsConfirmedThenRestored() throws Exception {
        File backup = backupOfTheSeededRound();
        emptyData();

        // The zip is opened as another app would open it, with ACTION_VIEW, a file Uri and the zip
        // MIME type. That intent must resolve to HomeActivity through its manifest filter.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(backup), "application/zip");
        assertEquals(HomeActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, view).setup().get();
        // Opening a zip this way asks for storage during setup, with the import's request code 3.
        assertEquals(3, shadowOf(home).getLastRequestedPermission().requestCode);
        grant(home, 3);
        AlertDialog dialog = click(home, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.dialog_message_import_data), shadowOf(dialog).getMessage());
        // Here the neutral button is hidden, so the dialog offers only confirm or decline.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());

        waitFor(() -> app.getString(R.string.toast_info_import_backup_succeeded).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> text(home, R.id.text_num_friends).equals("1"));
    }

    @Test
    public void aZipPathOpenedOverDataSurvivesLeavingAndRecreationThenExportsFirstAndRestores() throws Exception {
        File backup = backupOfTheSeededRound();
        insert(Players.contentUri, "name", "Bob");
        installAppFor(Intent.ACTION_SEND);
        shadowOf(app).grantPermissions(HomeActivityTest.STORAGE);

        // Started directly: the manifest's path glob stops at the first '.' of this test's data dir
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(backup));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, view).setup();
        // Idling the main looper lets the work queued by setup run before the activity is paused.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // The saved state must hold no file descriptor, so whatever the activity keeps of the
        // opened zip has to survive as plain data.
        assertFalse(saved.hasFileDescriptors());
        // recreate builds a new instance from the saved state. click finds the dialog by its tag,
        // so the dialog must be shown again in the new instance.
        HomeActivity home = controller.recreate().get();

        // Positive with data present exports first and then restores, so the share chooser must
        // still be offered after recreation.
        click(home, DialogInterface.BUTTON_POSITIVE);
        Uri shared = sharedZip(home);
        waitFor(() -> app.getString(R.string.toast_info_import_backup_succeeded).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(Players.contentUri, "name = 'Bob'"));
        assertTrue(zipText(shared).contains("\"name\":\"Bob\""));
    }

    private HomeActivity loadedHome() throws Exception {
        HomeActivity home = launch();
        // Waits until the start button is enabled and the friend counter has text, so that menu
        // clicks act on a fully loaded home screen.
        waitFor(() -> home.findViewById(R.id.btn_start_game).isEnabled() && text(home, R.id.text_num_friends).length() > 0);
        return home;
    }

    /** Another app on the device that takes zip files for this action. */
    private void installAppFor(String action) throws Exception {
        // The component name differs per action, so calling this for two actions registers two
        // separate activities.
        ComponentName other = new ComponentName("org.example.files", "org.example.files." + action);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(action);
        // The filter accepts only the zip MIME type, which is the type that pick and sharedZip
        // assert on the choosers' intents.
        filter.addDataType("application/zip");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, filter);
    }

    /** Clicks a button of the confirmation dialog the activity shows. */
    private static AlertDialog click(HomeActivity home, int button) {
        // Idling before the lookup lets a dialog fragment shown from queued work get attached.
        // Idling after the click lets the click's effects run.
        shadowOf(Looper.getMainLooper()).idle();
        // If no dialog was shown, the fragment is null and the next line throws
        // NullPointerException.
        DialogFragment fragment = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ConfirmationDialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The intent offered in a chooser the activity started. */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Asserts that the outer intent is a chooser, then returns the intent it wraps in
        // EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Waits for the export's share chooser and returns the zip it offers. */
    private static Uri sharedZip(HomeActivity home) throws Exception {
        // peek leaves the intent queued, so the getNextStartedActivity call below consumes it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent send = chosen(shadowOf(home).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/zip", send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** The picker chooser was started; the user picks this file in it. */
    private static void pick(HomeActivity home, File file) {
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent getContent = chosen(chooser);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("application/zip", getContent.getType());
        // Answers the chooser as if the user had picked the file: RESULT_OK, with the file's Uri
        // as the data.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private File backupOfTheSeededRound() throws Exception {
        seed();
        File file = new File(app.getFilesDir(), "picked.zip");
        // createBackup returns a Uri that is read through the resolver. Its bytes are copied to
        // picked.zip in the files dir so that later steps can pick or open it as a plain file.
        try (InputStream in = resolver().openInputStream(new FileBackupManager(app).createBackup(app))) {
            FileUtils.copyInputStreamToFile(in, file);
        }
        return file;
    }

    /** Leaves no data that counts as existing: no games, courses or friends, an unnamed owner. */
    private static void emptyData() {
        resolver().delete(Games.contentUri, null, null);
        resolver().delete(Courses.contentUri, null, null);
        // Every player is deleted except rows whose owner is 1, so the profile row survives and
        // the friend counter drops to 0.
        resolver().delete(Players.contentUri, "owner != 1", null);
    }

    /** All the text of the zip's files. */
    private static String zipText(Uri zip) throws Exception {
        StringBuilder text = new StringBuilder();
        try (ZipInputStream in = new ZipInputStream(resolver().openInputStream(zip))) {
            // Each entry's text is appended in order with no separator, so a search can match
            // across the border between two entries.
            while (in.getNextEntry() != null) {
                text.append(IOUtils.toString(in, UTF_8));
            }
        }
        return text.toString();
    }
}
