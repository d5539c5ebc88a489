/*
 * Calls init.S with its own tagged name and this activity before the inherited onCreate builds the
 * about screen.
 */
package com.belbelor.android;

import android.os.Bundle;

import com.belbelor.init;

public class about_top extends about
{
   private static String TAG_C = "about_top";

   private static String TAG_S(String s)
   {
      return TAG_C + "." + s;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      init.S(TAG_S("onCreate"), this);
      
      super.onCreate(savedInstanceState);
   }
}
