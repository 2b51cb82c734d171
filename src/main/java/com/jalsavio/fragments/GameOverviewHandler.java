/*
 * Delivers messages to a GameOverviewFragment that it holds only through a weak reference, so a
 * queued message cannot keep a released fragment alive.
 */
package com.jalsavio.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class GameOverviewHandler extends Handler {
	
	WeakReference<GameOverviewFragment> fragment;
	
	public GameOverviewHandler(GameOverviewFragment fragment) {
		this.fragment = new WeakReference<GameOverviewFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {

		GameOverviewFragment thisFragment = fragment.get();
		if (thisFragment == null) {
			// The fragment has already been released
			return;
		}
    	
    	switch (msg.what) {
    		// Code 0 reads the gamePlayerUUIDs string list from the message bundle and passes it
    		// to updatePlayers; any other code is ignored.
    		case 0:
        		Bundle data = msg.getData();
        		ArrayList<String> gamePlayerUUIDs = data.getStringArrayList("gamePlayerUUIDs");
        		thisFragment.updatePlayers(gamePlayerUUIDs);
        		break;
		}
    }
}
