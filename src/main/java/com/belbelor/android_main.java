/*
 * Calls init.S with the tag "android_main.onCreate" before the base class's onCreate runs.
 */
package com.belbelor;

import android.os.Bundle;

import com.belbelor.android.main;

//  mainActivity for our application

public class android_main extends main
{
  private static final String TAG_C = "android_main";
  private static String TAG_S (String pTag)
  {
    return TAG_C + '.' + pTag;
  }

  @Override
  protected void onCreate (Bundle icicle)
  {
    init.S (TAG_S ("onCreate"), this);

    super.onCreate (icicle);
  }
}
