/*
 * Runs a backup export off the main thread and then shares the result. onPreExecute shows the
 * activity's progress view, and doInBackground asks HomeActivity.getBackupUri for a uri, where
 * null means failure. onPostExecute hides the progress and, unless cancelled, shares the file or
 * shows an error toast. When the activity's exportBeforeImport flag is set and sharing succeeds,
 * it goes on to the import: it restores from a descriptor the activity already holds, or else asks
 * the user to pick a backup file.
 */
package com.jalsavio.activities;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jalsavio.R;
import com.jalsavio.backup.FileBackupManager;
import com.jalsavio.utils.Analytics;

import java.io.FileDescriptor;

class ExportBackupTask extends AsyncTask<Void, Void, Uri> {

    final HomeActivity homeActivity;
    /**
     * Set by onCancelled; onExportFinished checks it before sharing or showing any toast.
     */
    private volatile boolean cancelled = false;

    ExportBackupTask(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    protected Uri doInBackground(Void... dontCare) {
        return exportBackup(dontCare);
    }

    // Perform export and return uri or null indicating failure
    protected Uri exportBackup(Void... dontCare) {
        return homeActivity.getBackupUri();
    }

    @Override
    protected void onPostExecute(Uri uri) {
        onExportFinished(uri);
    }

    @Override
    protected void onPreExecute() {
        homeActivity.progressWrapper.setVisibility(View.VISIBLE);
    }

    // Share backup
    protected void onExportFinished(Uri uri) {
        homeActivity.progressWrapper.setVisibility(View.GONE);
        if (!cancelled) {
            if (uri != null) {
                // Send a metric reporting success
                Analytics.sendMetricEvent("Backups", "Share", "Backup", 0L, 7, 1.0F);
                Log.d("HomeActivity", "Data exported");
                // Attempt sharing backup
                boolean success = FileBackupManager.shareBackup(homeActivity, uri);
                // Only restore if share succeeded
                if (success && homeActivity.exportBeforeImport) {
                    // A descriptor held by the activity is restored at once; without one, the user
                    // picks the file.
                    if (homeActivity.externalFileDescriptor != null) {
                        FileDescriptor fileDescriptor = homeActivity.externalFileDescriptor.getFileDescriptor();
                        homeActivity.restoreBackupAsync(fileDescriptor);
                        // The held descriptor is used only once, because it is cleared after being
                        // handed to restoreBackupAsync.
                        homeActivity.externalFileDescriptor = null;
                    } else {
                        homeActivity.pickBackupFile();
                    }
                }
            } else {
                Toast.makeText(homeActivity, R.string.toast_error_share_backup, Toast.LENGTH_LONG).show();
            }
        }
        // Cleared on every path, including cancelled and failed exports, so a later export imports
        // only if the flag is set again.
        homeActivity.exportBeforeImport = false;
    }

    @Override
    protected void onCancelled() {
        cancelled = true;
    }
}
