package com.belbelor.android.choice;

import android.app.Activity;

import com.elrirex.R;
import com.belbelor.STR;
import com.belbelor.android.util_info;

/**
 * Warns before a session that would reload (erase) data on the client or the server. fDoit stays
 * true when there is nothing to warn about, otherwise only "yes" (item 0) sets it.
 */
public class zap_warn extends base_choice {

   public zap_warn (Activity act) {
      STR clo = STR.Str(), sro = STR.Str();
      util_info.ChkModes(clo, sro);
      String m = util_info.ZapInfo(clo.v, sro.v);
      if (m == null) { fIsDone = true; return; }
      fDoit = false;
      fTitleSize = 16;
      sel_call(act, m, RSC(R.string.warn_yes, R.string.warn_no), 1, true);
   }

   @Override protected void DoClick (int Item) {
      fDoit = (Item == 0);
   }
}
