/*
 * Holds the "games" content URI; BaseColumns adds the standard _ID and _COUNT constants.
 */
package com.jalsavio.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class Games implements BaseColumns {

    public static final Uri contentUri = Uri.withAppendedPath(JalsavioContract.authorityUri, "games");

}
