/*
 * Builds the multiplayer scorecard share image off the main thread. Then, on the main thread, it
 * hides the progress view and either opens the share flow or shows an error toast. doInBackground
 * and onPostExecute delegate to buildShareUri and onShareComplete. A flag set in onCancelled stops
 * onShareComplete from sharing or showing a toast.
 */
package com.jalsavio.fragments;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.jalsavio.R;
import com.jalsavio.utils.Analytics;
import com.jalsavio.utils.ScorecardImageManager;

class ScorecardMultiplayerShareTask extends AsyncTask<Void, Void, Uri> {

    //******************************************
    //* Members
    //******************************************
    final ScorecardMultiplayerFragment fragment;
    /**
     * Only ever goes from false to true, in onCancelled.
     */
    private volatile boolean cancelled = false;

    //******************************************
    //* Constructors
    //******************************************
    ScorecardMultiplayerShareTask(ScorecardMultiplayerFragment fragment) {
        this.fragment = fragment;
    }

    //******************************************
    //* Background thread operations
    //******************************************
    @Override
    protected Uri doInBackground(Void... params) {
        return this.buildShareUri(params);
    }

    @Override
    protected void onPostExecute(Uri uri) {
        this.onShareComplete(uri);
    }

    protected Uri buildShareUri(Void... params) {
        // Runs on the background thread, so createShareImageUri must not touch views.
        return fragment.createShareImageUri();
    }

    protected void onShareComplete(Uri uri) {
        // Hiding comes before the cancel check, so the progress view is hidden whether or not the
        // result is used.
        this.fragment.progressListener.hide();

        if (!this.cancelled) {
            // A null Uri from createShareImageUri is reported as an error toast.
            if (uri != null) {
                Analytics.sendDimensionAndMetricEvent("Images", "Share", "Scorecard (multiplayer)", 0L, 3, "Scorecard (multiplayer)", 6, 1.0F);
                Log.d("ScorecardMultiplayerFragment", "Multiplayer scorecard shared");
                // Both this branch and the toast need fragment.getActivity() to be non-null when
                // the task completes.
                ScorecardImageManager.shareScorecardImage(fragment.getActivity(), uri);
            } else {
                Toast.makeText(this.fragment.getActivity().getApplicationContext(), R.string.toast_error_share_scorecard, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCancelled() {
        this.cancelled = true;
    }

}
