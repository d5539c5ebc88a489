/*
 * Activity that only logs its creation and shows nothing.
 */
package com.belbelor.android;

import android.app.Activity;
import android.os.Bundle;

import com.belbelor.SDK_util;

public class ComposeSMS extends Activity {

  @Override
  protected void onCreate (Bundle savedInstanceState) {
    super.onCreate (savedInstanceState);
    SDK_util.Log_t ("onCreate", "ComposeSMS called"); } }
