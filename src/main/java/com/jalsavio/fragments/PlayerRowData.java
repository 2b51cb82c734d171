package com.jalsavio.fragments;

/**
 * Holds one player's row values as nullable fields, so a missing number can be told apart from
 * zero.
 */
class PlayerRowData {
	Integer position;
	Integer par;
	Integer grossScore;
	Integer netScore;
	String playerName;
	String playerUuid;
	Integer holesPlayed;
	Integer totalScore;
	Integer totalPar;
	Integer totalToPar;
	Integer owner;
	String profileImageFilename;
}
