/*
 * Holds the content URI of the browser bookmarks provider.
 */
package com.belbelor.android;

import android.net.Uri;

public class browser {
   public static final Uri BROWSER_URI = Uri.parse("content://browser/bookmarks");
} // browser
