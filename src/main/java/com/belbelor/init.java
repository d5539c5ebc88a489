/*
 * Connects the Android layer to the shared engine on startup: it sets up util, the synthesis
 * object, the provisioning object, the TSync receiver and services, the three widget classes with
 * their timers, setup_pro and the sync observer. The private constructor does all the work and is
 * reached only through S, D and W, which differ only in the prefix passed to
 * Specific_Synthesis.init. Nothing is done once setup.engineConnected is true.
 */
package com.belbelor;

import android.content.Context;

import com.belbelor.android.Notes_Widget;
import com.belbelor.android.ObserverSync;
import com.belbelor.android.BelbeLorWidget;
import com.belbelor.android.Tasks_Widget;
import com.belbelor.android.prov_base;
import com.belbelor.android.setup_pro;
import com.belbelor.android.support_v4;
import com.belbelor.android.synthesis.Specific_Synthesis;
import com.belbelor.android.util;

public class init implements SDK_def {
  private init(Context context, String prefix, String name) {
    if (setup.engineConnected) return;
    util.init(context, new support_v4(), 2, false);
    uiapp.isp = Specific_Synthesis.init(prefix, name);
    uiapp.fProv = new prov_base(context, "PRO");
    setup.TSync(alarm_receiver.class, TSync.TSyncService.class, TSync.TSyncJobService.class);
    setup.Widgets(BelbeLorWidget.class, Tasks_Widget.class, Notes_Widget.class);
    BelbeLorWidget.SetupTimer(context);
    Tasks_Widget.SetupTimer(context);
    Notes_Widget.SetupTimer(context);
    setup_pro.init(context);
    ObserverSync.register();
  }

  /**
   * Initializes with the "BelbeLor" prefix.
   */
  public static void S(String name, Context context) {
    new init(context, "BelbeLor", name);
  }

  public static void D(String name, Context context) {
    new init(context, "DWidget", name);
  }

  public static void W(String name, Context context) {
    new init(context, "SWidget", name);
  }
}
