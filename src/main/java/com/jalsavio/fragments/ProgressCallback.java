/*
 * Declares the pair of calls a host implements to show and hide a progress indicator.
 */
package com.jalsavio.fragments;

public interface ProgressCallback {
	public void showProgress();
	public void hideProgress();
}
