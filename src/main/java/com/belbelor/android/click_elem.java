/*
 * Groups a text view with a url string and a line string.
 */
package com.belbelor.android;

import android.widget.TextView;

class click_elem {
	TextView tv;
	String url, line;
}
