/*
 * Lets the user pick a profile and starts a sync for it. The constructor resets profile.once to
 * -1, fills setup's label strings and lists the names from profile.ProfileNameArray. DoClick
 * stores the chosen index and name in profile, then calls main_util.doSync with a target code.
 */
package com.belbelor.android.choice;

import android.app.Activity;

import com.elrirex.R;
import com.belbelor.android.main_util;
import com.belbelor.android.util_perm;
import com.belbelor.enabled;
import com.belbelor.prParams;
import com.belbelor.profile;
import com.belbelor.setup;

public class profile_choice extends base_choice {
   private static final String TAG_C = "profile_choice";

   private static String TAG_S (String s) {
      return TAG_C + "." + s;
   }

   public profile_choice (Activity A) {
      profile.once = -1;
      setup.cur_profile = RS(R.string.cur_profile);
      setup.with_logs = RS(R.string.with_logs);
      setup.without_logs = RS(R.string.without_logs);

      String title = RS(enabled.sync_longProfiles ? R.string.sync_sel_profile : R.string.sync_cur) + ":";

      sel_call(A, title, profile.ProfileNameArray(prParams.prP(2)), 0, false);
   }

   @Override protected void DoClick (int Nr) {
      final String TAG = TAG_S("DoClick");

      profile.once = Nr;
      profile.once_name = getItem(profile.once);
      Log_t (TAG, Ass("n", profile.once) + " / " + Apo("p", profile.once));
      // Item 1 stops here when util_perm.BadPerm_sd reports a problem, so no sync starts, although
      // profile.once and once_name are already set.
      if (Nr == 1 && util_perm.BadPerm_sd(fA))
         return;
      // Index 0 maps to "0", index 1 to "L" and any other index to "P".
      String target = Nr == 0 ? "0" : Nr == 1 ? "L" : "P";
      main_util.doSync(target);
   }
}
