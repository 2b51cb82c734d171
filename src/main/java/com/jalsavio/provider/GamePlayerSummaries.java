/*
 * Holds one content URI, authority plus "gameplayersummaries", which GameCursorLoader queries for
 * player names.
 */
package com.jalsavio.provider;

import android.net.Uri;

public final class GamePlayerSummaries {

    public static final Uri contentUri = Uri.withAppendedPath(JalsavioContract.authorityUri, "gameplayersummaries");

}
