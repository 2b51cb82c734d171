/*
 * Forwards a click on the previous-page button to MarkScoreFragment.previousPage, after sending a
 * UI analytics event and a debug log.
 */
package com.jalsavio.fragments;

import android.util.Log;
import android.view.View;

import com.jalsavio.utils.Analytics;

class PreviousPageClickListener implements View.OnClickListener {
	
	final MarkScoreFragment fragment;
	
	PreviousPageClickListener(MarkScoreFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Analytics.sendEvent("UI", "Click", "Previous button page", 0L);
		Log.d("MarkScoreFragment", "Previous button page clicked");
		fragment.previousPage();
	}
}
