/*
 * Task activity that calls init.S with its tag and itself before the base onCreate runs.
 */
package com.belbelor.android;

import android.os.Bundle;

import com.belbelor.init;

public class tasks_top extends tasks {
  private final static String TAG_C = "tasks_top";
  private static String TAG_S(String m_name) { return TAG_C + "." + m_name; }

  @Override protected void onCreate(Bundle savedInstanceState) {
   init.S(TAG_S("onCreate"),this);
   super.onCreate(savedInstanceState);
   }

}
