/*
 * Notes activity whose onCreate calls init.S before running the parent's onCreate.
 */
package com.belbelor.android;

import android.os.Bundle;

import com.belbelor.init;

public class notes_top extends notes {

private final static String TAG_C = notes_top.class.getSimpleName();

private static String TAG_S(String tag) { return TAG_C+"."+tag; }


@Override
protected void onCreate(Bundle savedInstanceState) {
	final String mView = TAG_S("onCreate");
    init.S(mView, this);
	super.onCreate(savedInstanceState);
}

}  // notes_top
