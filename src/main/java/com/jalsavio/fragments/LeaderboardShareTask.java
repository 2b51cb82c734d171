/*
 * Builds the leaderboard share image off the UI thread, then either shares it or reports failure.
 * doInBackground calls createShareImageUri, and onPostExecute passes the result to
 * shareLeaderboard on the UI thread. That path and onCancelled both hide the progress indicator
 * through progressBarListener.
 */
package com.jalsavio.fragments;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.jalsavio.R;
import com.jalsavio.utils.Analytics;
import com.jalsavio.utils.ScorecardImageManager;

class LeaderboardShareTask extends AsyncTask<Void, Integer, Uri> {
	
	final LeaderboardFragment leaderboard;
	/**
	 * Set in onCancelled so that shareLeaderboard skips both sharing and the error toast.
	 */
	private volatile boolean cancelled = false;
    
	LeaderboardShareTask(LeaderboardFragment leaderboard) {
		super();
		this.leaderboard = leaderboard;
	}
	
	protected Uri doInBackground(Void... params) {
		return leaderboard.createShareImageUri();
	}

	protected void onPostExecute(Uri imageContentLocation) {
		shareLeaderboard(imageContentLocation);
	}
	
	protected void shareLeaderboard(Uri imageContentLocation) {
		
		// Progress is hidden before the cancelled check, so it disappears whether or not anything
		// is shared.
		leaderboard.progressBarListener.hideProgress();
		
		if (!cancelled) {
			// A null Uri means no image was created, and an error toast is shown instead.
			if (imageContentLocation != null) {
				
				Analytics.sendDimensionAndMetricEvent("Images", "Share", "Leaderboard", 0L, 3, "Leaderboard", 6, 1.0f);
				Log.d("LeaderboardFragment", "Leaderboard shared");
				
				// Share the leaderboard image
				ScorecardImageManager.shareScorecardImage(leaderboard.getActivity(), imageContentLocation);
				
			} else {
    			Toast.makeText(leaderboard.getActivity().getApplicationContext(), R.string.toast_error_share_leaderboard, Toast.LENGTH_LONG).show();
    		}
		}
	}

	@Override
	protected void onCancelled() {
		cancelled = true;
		// onPostExecute is skipped for a cancelled task, so progress is hidden here.
		leaderboard.progressBarListener.hideProgress();
	}
}
