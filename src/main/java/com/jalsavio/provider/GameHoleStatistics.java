/*
 * Holds one content URI: the authority URI plus the "gameholestatistics" path segment.
 */
package com.jalsavio.provider;

import android.net.Uri;

public final class GameHoleStatistics {

    public static final Uri contentUri = Uri.withAppendedPath(JalsavioContract.authorityUri, "gameholestatistics");

}
