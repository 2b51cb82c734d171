/*
 * Forwards a click on the next-page button to MarkScoreFragment.nextPage, after sending a UI
 * analytics event and a debug log.
 */
package com.jalsavio.fragments;

import android.util.Log;
import android.view.View;

import com.jalsavio.utils.Analytics;

class NextPageClickListener implements View.OnClickListener {
	
	final MarkScoreFragment fragment;
	
	NextPageClickListener(MarkScoreFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Analytics.sendEvent("UI", "Click", "Next button page", 0L);
		Log.d("MarkScoreFragment", "Next button page clicked");
		fragment.nextPage();
	}
}
