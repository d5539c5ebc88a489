package com.belbelor;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

import com.belbelor.android.synthesis.Specific_Synthesis;

/**
 * The app side of the engine: the engine object du, its connect/open/init/close, the session loop
 * (DoSyncSession) with the HTTP transport of the SyncML messages, and the stop flags.
 */
public class uiapp extends SDK_util implements engine_defs {

  public static engine_glue du = new engine_glue("engine");
  public static interface_main fMain;
  public static interface_prov fProv;
  public static Specific_Synthesis isp;
  public static String fPluginSession = "";
  public static long uiCB;

  // stop requests: fBreak suspends, with fAbort it aborts; fPrepAbort makes the next request an abort
  public static boolean fBreak, fAbort, fPrepAbort, fMem, isSuspend, isAbort;
  public static String fSyncTxt = "";
  public static short fComuErr;
  public static boolean fCritical, closeConn, fUseSSL;

  public static HttpsURLConnection fsConn;
  public static HttpURLConnection fConn;
  public static VAR_int fSyncSize = new VAR_int();
  public static long fBytesIn, fBytesOut;
  public static String fID_DL = "", fID_DL_PRO = "";

  //========================================  engine  ====

  /**
   * The engine library is loaded by main_util.onCreate; its callback context is du's.
   */
  public static short ConnectEngine() {
    if (profile.New_BFI()) profile.Load_BFI(); else profile.CheckExt();
    uiCB = du.fThisCB;
    setup.engineConnected = true;
    return 0;
  }

  /**
   * First initialisation after the connect; force lists all datastores in the debug output.
   */
  public static short OpenEngine(boolean force) { return Init(true, force); }

  /**
   * Again after a change of settings, plugins or licence.
   */
  public static short InitEngine() { return Init(false, false); }

  private static short Init(boolean engStart, boolean force) {
    if (du.OpenKeyByPath(KEY_CONFIGVARS) == 0) {
      du.GetAppPath();
      du.fLogPath = setup.myDatSubPath("logs");
      du.fLogKept = setup.myDatSubPath("logs_kept");
      du.fLogTmp  = setup.myDatSubPath("logs_tmp");
      du.SetParams();
      for (int i = 0; i < 16; i++) du.SetDS(datastore.dsN(i));
      du.SetFields();
      du.SetXX();
      du.SetStr("session_plugin", fPluginSession);
      du.CloseKey();
    }
    license_ops.UpdateLicense(false);
    short rc = du.InitConfig();
    du.EngineInfo();
    if (engStart) profile.GetProfile();
    du.DispAllDS(engStart, force);
    if (engStart) du.V_DB_Disp();
    du.ReportAbout(false);
    return rc;
  }

  public static void CloseEngine() {
    profile.CloseProfiles();
    setup.engineConnected = false;
  }

  public static void DispAliases() {
    du.DebugExotic("logPath", Apo(du.LogPath()) + " / " + Apo("kept", du.LogPath(true)) + " / " + Apo("tmp", du.fLogTmp));
    du.DebugExotic("config", Apo(hidden.CONF ? ConcatPaths(custom.sd_dl(), "client_config.xml") : du.fConfigPath));
  }

  //========================================  session  ====

  /**
   * A click while a session runs suspends it, the next one aborts it; otherwise the sync thread
   * starts a session.
   */
  public static void RunSyncSession(String syncID) {
    Log_t("RunSyncSession", Apo("syncID", syncID) + " / " + userStopInfo());
    if (during.session()) {
      if (fPrepAbort) fAbort = true;
      fBreak = fPrepAbort = true;
      return;
    }
    fBreak = fAbort = fPrepAbort = fMem = false;
    if (!during.widget()) during.set_manual(true);
    during.set_session();
  }

  public static boolean userStop() { return fBreak; }

  public static String userStopInfo() {
    return Bo("fBreak", fBreak) + " " + Bo("fAbort", fAbort) + " " + Bo("fPrepAbort", fPrepAbort) + " " + Bo("fMem", fMem);
  }

  /**
   * One engine session: the step loop with the engine, each step reported, the messages moved
   * over HTTP. Returns the error of an engine call, 20037 when the engine asks for a restart,
   * else the session's own result, which came with its end event (setup.fError).
   */
  public static short DoSyncSession() {
    SessionH h = new SessionH();
    TEngineProgressInfo pi = new TEngineProgressInfo();
    VAR_short step = new VAR_short(STEPCMD_CLIENTSTART);
    isSuspend = isAbort = false;
    fComuErr = 0;
    du.fPostN = 0;
    fBytesIn = fBytesOut = 0;

    short err = du.OpenSession(h, 0, "");
    if (err != 0) return err;

    for (boolean done = false; !done;) {
      if (step.value == STEPCMD_STEP) {
        if (fAbort && !isAbort) { step.value = STEPCMD_ABORT; isAbort = true; }
        else if (fBreak && !isSuspend && !isAbort) { step.value = STEPCMD_SUSPEND; isSuspend = true; }
      }

      short rc = du.SessionStep(h, step, pi);
      SDK_time.fReporting.ReportStep(rc, step.value, pi);
      if (rc != 0) { err = rc; break; }

      switch (step.value) {
        case STEPCMD_SENDDATA: step.value = Send(h); break;
        case STEPCMD_NEEDDATA: step.value = Receive(h); break;
        case STEPCMD_RESTART:  err = 20037; done = true; break;
        case STEPCMD_DONE:     done = true; break;
        default:               step.value = STEPCMD_STEP;
      }
    }
    du.CloseSession(h);
    return err != 0 ? err : setup.fError;
  }

  private static short Send(SessionH h) {
    VAR_long size = new VAR_long();
    short rc = du.GetSessionInfo(h);
    if (rc == 0) rc = du.ReadSyncMLBuffer(h, setup.syncBuff, size);
    if (rc == 0) { fSyncSize.value = (int)size.value; rc = DoPost(du.sConnectURI, du.sContentType); }
    if (rc == 0) return STEPCMD_SENTDATA;
    fComuErr = rc;
    return STEPCMD_TRANSPFAIL;
  }

  private static short Receive(SessionH h) {
    short rc = GetPostResponse();
    if (rc == 0) rc = du.WriteSyncMLBuffer(h, setup.syncBuff, new VAR_long(fSyncSize.value));
    if (rc == 0) return STEPCMD_GOTDATA;
    fComuErr = rc;
    return STEPCMD_TRANSPFAIL;
  }

  //========================================  HTTP  ====

  /**
   * POSTs setup.syncBuff[0..fSyncSize) to url, with HTTP basic auth when the profile has it and
   * the profile's SSL setting.
   */
  public static short DoPost(String url, String contentType) {
    du.fPostN++;
    try {
      fConn = (HttpURLConnection)new URL(url).openConnection();
      fUseSSL = fConn instanceof HttpsURLConnection;
      fsConn = fUseSSL ? (HttpsURLConnection)fConn : null;
      if (fUseSSL && profile.ignore_SSL) SDK_lang.TrustAllCerts(fsConn);
      fConn.setRequestMethod("POST");
      fConn.setDoOutput(true);
      fConn.setUseCaches(false);
      fConn.setRequestProperty("content-type", contentType);
      if (!empty(profile.transpEnc)) fConn.setRequestProperty("Authorization", "Basic " + profile.transpEnc);
      OutputStream os = fConn.getOutputStream();
      os.write(setup.syncBuff, 0, fSyncSize.value);
      os.close();
      fBytesOut += fSyncSize.value;
      du.PostDbg('>', fSyncSize.value, (short)0);
      return 0;
    }
    catch (Exception e) {
      fCritical = false;
      short err = du.PostDbg('>', e.toString(), e instanceof UnknownHostException || e instanceof FileNotFoundException);
      Disconnect();
      return err;
    }
  }

  /**
   * Reads the answer into setup.syncBuff and sets fSyncSize; an HTTP status other than 200 gives
   * 30000 + status.
   */
  public static short GetPostResponse() {
    short code = 0;
    try {
      fCritical = true;
      int rc = fConn.getResponseCode();
      fCritical = false;
      if (rc != HttpURLConnection.HTTP_OK) code = (short)(30000 + rc);
      else {
        InputStream in = fConn.getInputStream();
        int n = 0;
        for (int l; n < setup.syncBuff.length && (l = in.read(setup.syncBuff, n, setup.syncBuff.length - n)) > 0;) n += l;
        in.close();
        fSyncSize.value = n;
        fBytesIn += n;
      }
      du.PostDbg('<', fSyncSize.value, code);
    }
    catch (Exception e) {
      fCritical = false;
      code = du.PostDbg('<', e.toString(), e instanceof UnknownHostException || e instanceof FileNotFoundException);
    }
    Disconnect();
    return code;
  }

  public static void Disconnect() {
    if (fsConn != null) fsConn.disconnect();
    if (fConn != null) fConn.disconnect();
    fConn = null;
    fsConn = null;
  }

  public static int nPost() { return du.fPostN; }

  public static String RetryTxt() { return setup.txt_retry + " " + nPost(); }
}
