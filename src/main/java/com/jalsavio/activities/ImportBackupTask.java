/*
 * Restores a backup from a file descriptor off the main thread. onPreExecute shows HomeActivity's
 * progress view, doInBackground passes the descriptor to restoreBackup, and onPostExecute hides
 * the progress and, unless cancelled, reports the result in a toast. After a successful restore it
 * notifies observers of the Games and Players content uris, so that anything built on them
 * reloads.
 */
package com.jalsavio.activities;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jalsavio.R;
import com.jalsavio.provider.Games;
import com.jalsavio.provider.Players;
import com.jalsavio.utils.Analytics;

import java.io.FileDescriptor;

class ImportBackupTask extends AsyncTask<FileDescriptor, Void, Boolean> {

    final HomeActivity homeActivity;
    /**
     * Set by onCancelled; when it is true, onImportFinished skips the toasts and change
     * notifications but still hides the progress.
     */
    private volatile boolean cancelled = false;

    ImportBackupTask(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    protected Boolean doInBackground(FileDescriptor... inputFileDescriptors) {
        return importBackup(inputFileDescriptors);
    }

    @Override
    protected void onPreExecute() {
        homeActivity.progressWrapper.setVisibility(View.VISIBLE);
    }

    // Perform actual restore
    protected Boolean importBackup(FileDescriptor... inputFileDescriptors) {
        // Only the first descriptor is read, so execute must be given at least one; with none,
        // indexing the empty array throws.
        return homeActivity.restoreBackup(inputFileDescriptors[0]);
    }

    protected void onImportFinished(Boolean success) {
        homeActivity.progressWrapper.setVisibility(View.GONE);
        if (!cancelled) {
            if (success) {
                // Send an event reporting success
                Analytics.sendMetricEvent("Backups", "Import", "Backup", 0L, 8, 1.0F);
                Log.d("HomeActivity", "Data imported");
                // Both uris are notified because a restore replaces games and players together.
                homeActivity.getContentResolver().notifyChange(Games.contentUri, null);
                homeActivity.getContentResolver().notifyChange(Players.contentUri, null);
                Toast.makeText(homeActivity, R.string.toast_info_import_backup_succeeded, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(homeActivity, R.string.toast_error_import_backup, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        onImportFinished(success);
    }

    @Override
    protected void onCancelled() {
        cancelled = true;
    }
}
