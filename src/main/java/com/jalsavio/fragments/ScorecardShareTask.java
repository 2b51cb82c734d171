/*
 * Builds the single-player scorecard image off the main thread, then hides the progress bar and
 * either shares the image or shows an error toast. doInBackground and onPostExecute delegate to
 * buildShareUri and onShareComplete. On cancellation, onCancelled sets a flag that blocks sharing
 * and also hides the progress bar.
 */
package com.jalsavio.fragments;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.jalsavio.R;
import com.jalsavio.utils.Analytics;
import com.jalsavio.utils.ScorecardImageManager;

class ScorecardShareTask extends AsyncTask<Void, Void, Uri> {

    //******************************************
    //* Members
    //******************************************
    final ScorecardFragment fragment;
    /**
     * Only ever goes from false to true, in onCancelled; onShareComplete reads it before sharing.
     */
    private volatile boolean cancelled = false;

    //******************************************
    //* Constructors
    //******************************************
    ScorecardShareTask(ScorecardFragment fragment) {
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
        // Runs on the background thread, so createScorecardImage must not touch views.
        return fragment.createScorecardImage();
    }

    protected void onShareComplete(Uri uri) {
        // Hidden before the cancel check, so the bar goes away on both success and failure.
        this.fragment.progressBarListener.hide();

        if (!this.cancelled) {
            // A null Uri from createScorecardImage is reported as an error toast.
            if (uri != null) {
                Analytics.sendDimensionAndMetricEvent("Images", "Share", "Scorecard", 0L, 3, "Scorecard", 6, 1.0F);
                Log.d("ScorecardFragment", "Scorecard shared");
                // The toast branch below and this call both need fragment.getActivity() to be
                // non-null when the task completes.
                ScorecardImageManager.shareScorecardImage(fragment.getActivity(), uri);
            } else {
                Toast.makeText(this.fragment.getActivity().getApplicationContext(), R.string.toast_error_share_scorecard, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCancelled() {
        // The flag also makes onShareComplete skip sharing if it is called after cancellation.
        this.cancelled = true;
        // onPostExecute is skipped for a cancelled task, so the indicator is hidden here.
        this.fragment.progressBarListener.hide();
    }

}
