/*
 * Runs after a layout pass to size the MarkScoreFragment's image view to the display, then loads
 * the profile image into it. It sets imageSizeSet before calling loadProfileImage, and it
 * unregisters itself at the end so that later layouts do not resize the view again.
 */
package com.jalsavio.fragments;

import android.annotation.SuppressLint;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

class MarkScoreLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	final MarkScoreFragment fragment;
	final ImageView imageView;
	
	MarkScoreLayoutListener(MarkScoreFragment fragment, ImageView imageView) {
		this.fragment = fragment;
		this.imageView = imageView;
	}

	@SuppressLint("NewApi")
	@Override
	public void onGlobalLayout() {
		
		// Size the image view to the display width, with half that as its height
        DisplayMetrics displayMetrics = new DisplayMetrics();
        fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        RelativeLayout.LayoutParams imagePageLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        imagePageLayoutParams.width = displayWidth;
        // Height is half the width, rounded, so a 1080 pixel display gives 1080 by 540 and a 1081
        // pixel one gives 1081 by 541.
        imagePageLayoutParams.height = Math.round((float) displayWidth / 2);
        imageView.setLayoutParams(imagePageLayoutParams);
    	
        // Mark that the image view now has its final size
    	fragment.imageSizeSet = true;
    	
        fragment.loadProfileImage(fragment.profileImageFilename);
    	
    	ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();
		// removeOnGlobalLayoutListener is missing on older platforms, so a NoSuchMethodError falls
		// back to the older removeGlobalOnLayoutListener name.
		try {
			viewTreeObserver.removeOnGlobalLayoutListener(this);
		} catch (NoSuchMethodError e) {
			viewTreeObserver.removeGlobalOnLayoutListener(this);
		}
	}
}
