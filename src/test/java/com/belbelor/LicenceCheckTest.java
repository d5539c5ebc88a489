package com.belbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbelor.android.main_util;
import com.belbelor.android.util_base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The Google Play licence check (LicChkCB), in a store build. */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

  // The store's checker refuses (the stand-in answers "not licensed"): the app stores the invalid
  // code with the reason, lifts the timed-sync block it set while waiting, and treats itself as not
  // licensed. The check runs on a worker thread as on the sync thread; its callback waits for the
  // main thread's status update, so the main looper is kept running meanwhile.
  @Test
  public void refusedStoreCheckLeavesTheAppUnlicensed() throws Exception {
    AppStart.start();
    boolean store= setup.playStore;
    setup.playStore= true;  // a Play build (this build is not one)
    try {
      Thread t= new Thread(main_util::Do_Market);
      t.start();
      while (t.isAlive()) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        t.join(100);
      }
      assertTrue(enabled.androidResponse);
      assertFalse(enabled.tsync_blocked_ini);
      assertEquals("XXXX-XXXX-XXXX-XXXX", license.Code());
      assertEquals(util_base.RS(R.string.sync_err_20018), license.err);
      assertFalse(main_util.ValidLicense(util_base.main_fA, false, false, false, false));
    } finally {
      setup.playStore= store;
    }
  }
}
