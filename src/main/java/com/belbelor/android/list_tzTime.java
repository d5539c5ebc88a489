/*
 * Keeps tzTime values sorted by their natural order and resets the cursor after sorting.
 */
package com.belbelor.android;

import com.belbelor.list_util;

import java.util.Collections;

public class list_tzTime extends list_util <tzTime> {
	public void sort () { Collections.sort (li); start(); }
}
