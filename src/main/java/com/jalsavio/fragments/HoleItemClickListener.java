/*
 * Turns a tap on a hole row into a hole number for the ScorecardFragment's holeSelectedListener,
 * sending a UI analytics event and a debug log first.
 */
package com.jalsavio.fragments;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalsavio.R;
import com.jalsavio.utils.Analytics;

class HoleItemClickListener implements AdapterView.OnItemClickListener {
	
	final ScorecardFragment fragment;
	
	HoleItemClickListener(ScorecardFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Analytics.sendEvent("UI", "Click", "Hole", 0L);
		Log.d("ScorecardFragment", "Hole selected");
		
		TextView holeText = (TextView) view.findViewById(R.id.text_hole);
		// The number is parsed from the row's text_hole label, so that text must be a plain
		// integer or parseInt throws.
		fragment.holeSelectedListener.onHoleSelected(Integer.parseInt(holeText.getText().toString()));
	}
}
