/*
 * Single-method callback interface whose only argument is a boxed Long game player ID, so it can
 * be null.
 */
package com.jalsavio.fragments;

public interface OnGamePlayerRemovedListener {
	public void onGamePlayerRemoved(Long gamePlayerId);
}
