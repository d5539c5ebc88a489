/*
 * Turns the Google Play licensing callbacks into the app's license state, falling back to a
 * locally stored token when Play does not allow. Execute handles all three callbacks. It stores
 * its result in static fields, and it either applies that result at once through SetMarketLicense
 * or defers it while during.init() is true. Token(n) builds a device-bound MD5 token from the
 * tzTime value after nDays(n, 0). TokenN looks for the stored enabled.marketToken among Token(10)
 * down to Token(0). Each time Play allows, SetMarketLicense writes Token(10) to tok.txt and to
 * enabled.marketToken, so a later denied check can still pass on the token.
 */
package com.belbelor.android;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.elrirex.R;
import com.belbelor.MD5;
import com.belbelor.during;
import com.belbelor.enabled;
import com.belbelor.license;
import com.belbelor.license_ops;
import com.belbelor.uiapp;

class LicChkCB implements LicenseCheckerCallback {
	private static final String TAG_C="LicChkCB";
  /**
   * Last result passed to SetMarketLicense; kept so the no-argument SetMarketLicense can apply it
   * after a deferred Execute.
   */
  private static boolean mu_valid;
  private static boolean mu_valid_token;
  private static int mu_n;
	
	private static String TAG_S(String proc) {return TAG_C+"."+proc;}

	private static String Token(int n) {    
    String proc = TAG_S("Token"); 
    tzTime dat   = tzTime.tz0();  dat.nDays(n, 0);  dat.toDate();
    // The "==" in the base64 hash becomes "AA==". Tokens stored by SetMarketLicense come from this
    // same method, so they compare equal.
    String tok = util_base.Replace(MD5.b64_md5(dat.time+"_"+util_base.Stable_DeviceID(1)),"==","AA==");
    if (enabled.marketTokenDisp)
      util_base.Log_t(proc,util_base.n_(n)+" "+util_base.Ass("time",dat.time)+" "+util_base.Apo(tok));
    return tok;  }
  public static int TokenN() {
    String proc = TAG_S("TokenN");
    if (enabled.marketTokenDisp) util_base.Log_t(proc,util_base.Apo("token",enabled.marketToken));
    if (enabled.alwaysChkGooPlay) return -1;

    // Counts down from 10, so the highest matching offset wins; a token saved as Token(10) matches
    // at n=10. Returns -1 when nothing matches.
    for (int n=10; n>=0; n--) if (util_base.eq(Token(n),enabled.marketToken)) return n;
    return -1;
  }
	private static void SetMarketLicense(boolean valid, boolean valid_token, int n) {
    String proc = TAG_S("SetMarketLicense");
    // The market code is set whenever either flag holds; otherwise a fixed all-X code is set.
    // UpdateLicense then runs with the new code.
    license.setCode(valid || valid_token ? license.market : "XXXX-XXXX-XXXX-XXXX", false);
    util_base.Log_t(proc,util_base.Bo("valid",valid) +" / "+util_base.Bo("valid_token",valid_token)+" "+util_base.Parans(n));

    license_ops.UpdateLicense(false);

    // Only a real Play allow refreshes the token. A token match alone never rewrites tok.txt.
    if (valid) {
      String tok = Token(10);
      if (util_base.eq(tok,enabled.marketToken)) 
        {if (enabled.marketTokenDisp) util_base.Log_t(proc,"valid token: "+util_base.Apo(tok));}
      else {
        util_base.VA_Write("tok.txt",tok);
        enabled.marketToken = tok;
        if (enabled.marketTokenDisp) util_base.Log_t(proc,"update token: "+util_base.Apo(tok));
      }
    }

    // Config is reinitialised only when the license is valid by either route.
    if (valid || valid_token) { uiapp.du.InitConfig(); }
  }
  public static void SetMarketLicense() {SetMarketLicense(mu_valid,mu_valid_token,mu_n);}

  /**
   * chk is true only on the applicationError path. That path marks the license as not invalid and
   * empties tok.txt before the invalid test below. The method returns early when the license is
   * not invalid.
   */
  public static void Execute(String reason, boolean valid, boolean valid_token, int reasonCode, int n, boolean chk) {
    String proc = TAG_S("Execute");
    util_base.Log_t_BEGIN(proc);
    enabled.tsync_blocked_ini=false; 
    enabled.androidResponse=true;
    String s = "";

    if (chk) {license.setInvalid(false); util_base.VA_Write("tok.txt","");}
    if (!license.isInvalid(false)) return;
    else {
    
      if (LicenseChecker.timeout) license.err="TIMEOUT";

      boolean init = during.init();
      util_base.fIsDone=false; if (enabled.resumeDone && !enabled.wantToRun) main_util.UpdStatus();
      
		  // The token fallback runs only for a plain deny. For example, if marketToken equals
		  // Token(7), then n=7 and valid_token becomes true. With no match, license.err gets a
		  // string resource for code 561 and the text "reason" plus the code for any other code.
		  if (!valid && !valid_token && !chk) {
        n = TokenN();
        if (n>=0) {
          if (enabled.marketTokenDisp) s = " "+util_base.Ass("token",n);
          valid_token=true;
        }
        else {
          license.err = reasonCode==561?util_base.RS(R.string.sync_err_20018):util_base.Ass("reason",reasonCode);
          main_util.UpdStatus();
        }
      }
      mu_valid=valid; mu_valid_token=valid_token; mu_n=n;

      // During init the license is not applied; marketPrep is set so the stored result can be
      // applied later.
      if (init) {util_base.Log_t(proc,"no SetMarketLicense "+util_base.Bo("init",init)+" "+util_base.Bo(during.init()));
        enabled.marketPrep=true;
      }
      else {util_base.Log_t(proc,"before SetMarketLicense"+s);
        SetMarketLicense();
        util_base.Log_t(proc,"after  SetMarketLicense");
      }

      util_base.fIsDone=false; boolean upd=true;
      // The status refresh is skipped when wantToRun is set. On the main thread it goes through
      // sync_update.HandlerUpdate, otherwise through main_util.UpdStatus.
      if (!enabled.wantToRun) {
        boolean main=util_base.isMainThread(); util_base.Log_t(proc,util_base.Bo("main",main));
        if (main) sync_update.HandlerUpdate(); else main_util.UpdStatus();
      }
      else upd=false;
      util_base.Log_t(proc,util_base.Bo("resumeDone",enabled.resumeDone)+" "+util_base.Bo("wantToRun",enabled.wantToRun)+" "+util_base.Bo("during",during.session())+" "+
        util_base.Bo("upd",upd));

      // wantToRun is used once: the session starts and the flag is cleared.
      if (enabled.wantToRun) {during.set_session(); enabled.wantToRun=false;}
    }
    util_base.Log_t_END(proc);
  }
  
  @Override public void allow(int reason) {
    Execute("allow", true, false, reason, -1, false);
  }
  @Override public void dontAllow(int reason) {
    Execute("don't allow", false, false, reason, -1, false);
  }
  @Override public void applicationError(int errorCode) {
    license.err=""+errorCode;
    // license.err gets the raw code first. chk=true then clears the invalid flag and the stored
    // token.
    Execute(util_base.Ass("applicationError",errorCode), false, false, errorCode, -1, true);
  }
}
