/*
 * Parses the authority URI that the sibling provider classes append their path segments to.
 */
package com.jalsavio.provider;

import android.net.Uri;

public final class JalsavioContract  {

    public static final Uri authorityUri = Uri.parse("content://com.jalsavio.provider");

}
