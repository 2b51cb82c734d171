/*
 * Sends a score-button click to MarkScoreFragment.onScoreButtonClicked after logging it; the
 * clicked view must be a LinearLayout or the cast throws.
 */
package com.jalsavio.fragments;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.jalsavio.utils.Analytics;

class MarkScoreClickListener implements View.OnClickListener {
	
	final MarkScoreFragment fragment;
	
	MarkScoreClickListener(MarkScoreFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		
		Analytics.sendEvent("UI", "Click", "Score", 0L);
		Log.d("MarkScoreFragment", "Score clicked");
		
		fragment.onScoreButtonClicked((LinearLayout) v);
	}
}
