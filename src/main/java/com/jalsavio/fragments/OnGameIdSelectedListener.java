package com.jalsavio.fragments;

public interface OnGameIdSelectedListener {
	public void onGameIdSelected(Long gameId);
}
