/*
 * Runs one sync session end to end. Run_Session checks battery, WiFi and clock, then calls
 * DoSync_Call. DoSync_Call wraps DoSync with one retry and a fallback to lower protocol versions.
 * DoSync swaps in the managed-configuration server URL, user and a keystore password for the
 * session and restores them afterwards. The error is then merged into setup.fError by Chk_Error,
 * which Chk_DelAcc, SendLogs and the final log write read and overwrite in that order. WiFi state
 * lives in static fields: Chk_Wifi resets wifi_netID and wOLD_netID to -1 and records wOLD_name,
 * and Set_Wifi, Old_Wifi and Chg_Wifi compare against those values.
 */
package com.belbelor.android;

import com.elrirex.R;
import com.belbelor.BOOL;
import com.belbelor.INT;
import com.belbelor.MD5;
import com.belbelor.SDK_rw;
import com.belbelor.SDK_time;
import com.belbelor.SDK_util;
import com.belbelor.SHORT;
import com.belbelor.custom;
import com.belbelor.datastore;
import com.belbelor.during;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.license;
import com.belbelor.profile;
import com.belbelor.san_message;
import com.belbelor.setup;
import com.belbelor.uiapp;

public class sync_run extends  SDK_util {
	private final static String TAG_C="sync_run";
	/**
	 * Prefixes a method name with the class tag, so TAG_S("Get_WNam") gives "sync_run.Get_WNam".
	 */
	static private String TAG_S(String TAG) 		 	   		  	  	{ return  TAG_C + "." +TAG; };

	/**
	 * Set_Wifi treats a decrypted WiFi password shorter than this as bad, so a 7-character
	 * password sets wifiBadPwd and no connect is attempted.
	 */
	public  final static int MinPwdSize = 8;

	/**
	 * Get_WNam reads these flags to pick an error code; wifi_init clears only wifiAlready,
	 * wifiBad, wifiBadPwd and wifiNoPwd.
	 */
	public  static boolean wifiReq=false;
	public  static boolean wifiBad=false;
	public  static boolean wifiNoPwd=false;
	public  static boolean wifiBadPwd=false;
	public  static boolean wifiAlready=false;
	public  static boolean wifiTmp=false;
	public  static boolean wifiEna=false;

	public  static boolean userBrk,battOK,special,airplane;

	/**
	 * Seconds WGoUp waits for WiFi: WM_Spec if special, else WM_Max
	 */
	public  final static int WM_Spec=15;
	public  final static  int WM_Max=60;
	public  static int wifi_n = 0;
	/**
	 * -1 means no network ID is recorded; Old_Wifi asks WReconnect to move from wifi_netID back to
	 * wOLD_netID.
	 */
	public  static int wOLD_netID = -1, wifi_netID = -1;
	public  static String wOLD_name=null;

	public  static INT lCnt = Int(0);

	private static void    Upd(     ) { UpdB(1); }

	private static void    Upd(String upd) { SDK_time.fReporting.Upd (upd); }

	private static void UpdB(int  nBox) { SDK_time.fReporting.UpdB(nBox); }

	private static void UpdE() { SDK_time.fReporting.UpdE(); }

		public static void wifi_init() {
		   wifiAlready=wifiBad=wifiBadPwd=wifiNoPwd=false;
	}

	/**
	 * ok.flag becomes true when the keystore holds no RSA credential, and the profile password is
	 * then returned instead, so a true flag means the fallback was used.
	 */
	public static String GetCred(final BOOL ok/*RSA*/) {
		final String cred = keystore_ops.get_kRSA(null/*pwd*/);
		ok.flag = empty(cred);

		return  (ok.flag) ? profile.GetPwd() : cred;
	}

	/**
	 * For the URL and again for the user, a managed restriction overrides the stored value only
	 * for this session. Example: profile URL A, restriction B, iur.txt empty gives sURL=A (also
	 * written to the file) and isUR true, so the session runs against B and the profile returns to
	 * A afterwards.
	 */
	public static short DoSync() {
		boolean isUR=false,isUS=false;
		String	sURL=VA_PRead("iur.txt"),
				pURL=uiapp.fMain.getAppConfigRestriction("serverURL");

		if (empty(pURL))
			pURL=profile.serverURL;
		else
			if (empty(sURL)) {
				sURL=profile.serverURL;
				VA_PWrite("iur.txt",sURL);
			}

		isUR = !empty(sURL) && !eq(pURL,sURL);
		Log_t("DoSync",Apo("sURL",pURL,"pURL",sURL)+" / "+Bo("isUR",isUR));

		String sUsr=VA_PRead("ius.txt"),
			   pUsr=uiapp.fMain.getAppConfigRestriction("serverUsr");

		if (empty(pUsr))
			pUsr=profile.serverUsr_cut;
		else
			if (empty(sUsr)) {
				sUsr=profile.serverUsr_cut;
				VA_PWrite("ius.txt",sUsr);
			}

		isUS= !empty(sUsr) && !eq(pUsr, sUsr);
		Log_t("DoSync",Apo("sUsr",pUsr,"pUsr",sUsr)+" / "+Bo("isUS",isUS));

		String  pwd;
		boolean okRSA;
		  BOOL ok_RSA=Bool();
		  pwd = GetCred(ok_RSA);
		// pwd from the keystore: mask the profile copy after the session
		okRSA = !ok_RSA.flag;

		// The MD5 form is built from the user and password unless the password is already a hash.
		// A fallback or newly hashed password is re-encrypted into rsa.txt; when use_RSA() is
		// false an empty string is written and okRSA becomes false.
		if (!profile.BadPwd(pwd)) {
			final boolean md5 = profile.sav_MD5Auth && !MD5.is_md5(pwd);
			if (md5)
				pwd = MD5.b64_md5(pUsr, pwd);
			if (ok_RSA.flag || md5) {
				final String r4=(profile.use_RSA()) ? keystore_ops.encrypt_RSA(pwd,uiapp.du) : "";
				okRSA = !empty(r4);
				VA_PWrite("rsa.txt",r4);
			}
		}
		if (isUR) profile.UpdateURL(pURL);
		if (isUS) profile.UpdateUsr(pUsr);
					  profile.UpdatePwd(pwd);

		short  result=uiapp.DoSyncSession();

		if (isUR) profile.UpdateURL(sURL);
		if (isUS) profile.UpdateUsr(sUsr);
		// When okRSA is false, the password set before the session stays in the profile.
		if (okRSA) profile.UpdatePwd("xxxxxxxxxx");

		return result;
	}

	// ---------------------------------------------------------------------
	private static void UpdateSyncMLVersion(int Mj) {
		profile.syncMLVersion =Mj;
		util.UpdateProfile_DB();
	 	}

	/**
	 * fError is cleared first so an error from the previous attempt does not carry into the
	 * repeated DoSync.
	 */
	private static short DoSyncLower(final int Mj, final String  pgrs ) {
		UpdateSyncMLVersion(Mj);
		setup.fError=0;
		Upd(pgrs);
		short result=DoSync(); /* again */
		return result;
		}

	/**
	 * These error codes trigger the lower-version fallback in DoSync_Call.
	 */
	private static boolean E_Lower(final short  fE  ) {
		return
				fE==20046
			  ||
				fE==20049
			  ||
				fE==10412;
	}

	/**
	 * An empty events datastore forces a slow sync, and 20037 gets one plain retry. Only at
	 * version 0 do E_Lower codes try version 2, then 1. Example: 20046, then 20049 at version 2,
	 * then 0 at version 1 leaves version 1 stored; a nonzero final result restores version 0.
	 */
	public static short DoSync_Call( )
	{
		short  result,uerr=20037;

		Upd(" "); UpdB(2);

		datastore ds=datastore.ds_EVENTS;
		if ( ds.is_enabled )
		if ( ds.normalSync( ) || ds.updateDev( ) ) {
			 boolean emp = san_message.EmptyDS(ds.get_ds_virtual( ) );

			if (emp ) profile.ds_ForceSlow(ds,true);

			Log_t("DoSync_Call",Bo("emp",emp));
		}
		if ( !enabled.disp_syncversion ) UpdateSyncMLVersion(0);

		result=DoSync();
		if ( result==uerr )
			 result=DoSync(); // one retry

		int mj = profile.syncMLVersion;
		if ( mj==0 )
		if ( E_Lower(result) ) {
			result = DoSyncLower(2, util_info.RS(R.string.try_1_1) );

			if ( E_Lower(result) )
				 result = DoSyncLower(1, util_info.RS(R.string.try_1_0) );

			if ( result!=0 )
				 UpdateSyncMLVersion(mj);
		   }
		return result;
	}

	private static boolean SpecificWifi() {
	   return 
		  profile.wifiOn
		  && !empty(profile.wifiName);
	}

	private static boolean ChangedWifi() {
	   return SpecificWifi() && !eq(profile.wifiName, wOLD_name);
	}

	public static boolean withWifi() {
		return (!special) && SpecificWifi( );
	}

	/**
	 * Acts only while error.s is 0 and checks in priority order: missing password 20064, short
	 * password 20065, failed connect 20051, a usable network gives its name, airplane mode 20026,
	 * required WiFi 20051. The default "-" is kept otherwise.
	 */
	private static String Get_WNam(final SHORT error) {
		String name="-";

		if ( error.s==0 ) {
			util_custom.WUpdate();
			Log_t(TAG_S("Get_WNam"), custom.dispW());

			if      ( wifiNoPwd )
					 error.s=20064;
			else if ( wifiBadPwd )
					 error.s=20065;
			else if ( wifiBad )
					 error.s=20051;
			else if ( custom.Wifi_OK() )
					 name=NoSP(custom.wifiName);
			else if ( airplane )
					 error.s=20026;
			else if ( wifiReq )
					error.s=20051;
			if (!empty_or_M(name))
				 name+="_"+util_custom.WState( );
	   }
	return name;
	}

	/**
	 * True when the device clock is earlier than a fixed time in the code; Run_Session passes this
	 * to Chk_Error as badSys.
	 */
	private static boolean Chk_BadSys() {
	return 
		( Now()< tzTime.TimeMilli("20150731", "") );
	}

	/**
	 * True only for a nonzero code that differs from the current fError while fError is none of
	 * the four listed codes; Chk_Error then replaces fError with 20023.
	 */
	private static boolean otherErr(final short fE) {
		return
		(fE!= 0  )
		&&
		(setup.fError!=20032)
		&&
		(setup.fError!=20017)
		&&
		(setup.fError!=20058)
		&&
		(setup.fError!=20014)
		&&
		(setup.fError!= fE );

	}
	/**
	 * Order matters here. 20032 or 20017 mark every datastore with cN -2. A bad clock with no
	 * error becomes the license status, or 20058 if that is 0. After that, 20014 is replaced by
	 * the license status, which may be 0; error.s follows fError in each of these branches.
	 */
	private static void Chk_Error(final SHORT error,boolean  badSys) {

		if ( setup.fError==0 )
			 setup.fError = error.s;
   else
	   if ( otherErr(error.s) )
		   setup.fError =20023;

		if (     ( setup.fError==20032 )
			||
			(     setup.fError==20017 )
			) {

			for ( int i=0; i<  datastore.fDB.length; i++ )
					 datastore.dsN(i ).cN = -2;
			error.s =setup.fError;
		}
		if ( ( setup.fError==0 )
			 &&
			 badSys ) {
			uiapp.du.GetTmpLicenseStatus( );

			if ( license.status!=0 )
				 setup.fError =license.status;
			else
				 setup.fError = 20058;
									  
			error.s =setup.fError;
		 }
		if ( setup.fError==20014 ) {
			uiapp.du.GetTmpLicenseStatus( );

			setup.fError=license.status;
			error.s =setup.fError;
		}
	}

	/**
	 * For 20054, only the first bad datastore found outside W_T_P_O, and only while no answer text
	 * exists, gets a message built from its account name. Any other fError runs del_IDA on ds_CON,
	 * ds_EVENTS and ds_TSK.
	 */
	private static void Chk_DelAcc() {
		if (setup.fError == 20054) {

			final datastore ds;
			if (!during.W_T_P_O()
					&&
					(ds = datastore.BadDS( )) !=null
					&&
					empty(setup.badSyncMLAnswer)
					) {
				sync_update.bad_ds=ds;
				setup.badSyncMLAnswer=util_info.RS(R.string.sync_err_20054)+": "+Apo(ds.badAcc.name);

				UpdB(25);
			}
		} else { datastore.del_IDA(datastore.ds_CON);		   datastore.del_IDA(datastore.ds_EVENTS);datastore.del_IDA(datastore.ds_TSK); }
	}

	public static String Wn() { return Ass("wifi_n",wifi_n)+" "; }

	/**
	 * goUp stays true only for an empty name, the Apo form of "-" or the quoted unknown-ssid text.
	 * WiFi is then polled once a second, up to 15 or 60 times, and switched on at most once
	 * (wTmp). The loop ends on a usable, connected network or a SecurityException.
	 */
	public static void WGoUp(boolean goUp,final String pwd,final boolean check_wTmp ) {
		boolean wTmp=false;
		if ( goUp )
		if( empty(pwd) ||
			eq   (pwd,Apo("-")) ||
			eq   (pwd, "'<unknown ssid>'")
			)
			  goUp=true;
		else
			  goUp=false;

		if (   goUp   ) {
			 String TAG = "WGoUp";
			 Log_t(TAG, Bo("goUp",goUp)+" "+pwd);
			 Upd(util_info.RS(R.string.sy_wifi));

		  final int maxW_Mj=( special ) ? WM_Spec : WM_Max  ;
			wifi_n=0;
			wTmp=false;
		while ( goUp && wifi_n<maxW_Mj ) {
				Sleep_S(1); 
					util_custom.WUpdate( );
				wifi_n++;

			try {
				wifiEna=util_custom.isWOn(); 
				// Logs only on every 10th poll.
				if (  (wifi_n % 10)==0 )
					Log_t(TAG,Wn()+Bo("wifiEna",wifiEna)+" / "+Bo("wTmp",wTmp));

				if (( !wifiEna )
					 &&
					 !wTmp
					) {
					util_custom.WOn( );
					wTmp = true;
				}
				if (wifiEna && custom.Wifi_OK()) {
				   Log_t(TAG, 
					  Wn()+"name/ip available"); Upd(util_info.RS(R.string.sy_wifi) +" " +  Apo(custom.wifiName));

				   if (util_custom.isConnected(1)) {

					  goUp=false;
					   Log_t(TAG, Wn()+"success");
					}
				}
			} catch ( java.lang.SecurityException se ) {
				Log_t(TAG,"not allowed to enable WiFi");
				 goUp=false;
			}
			Upd( );		enabled.disp_orange=false;

			// A user stop leaves goUp true, so WiFi that this loop switched on is switched off
			// again below.
			if ( uiapp.userStop() )
				 break;

		}
		if (goUp && wTmp ) try {
						   util_custom.WOff( );
		  } catch ( SecurityException se ) {
			Log_t(TAG,"not allowed to disable WiFi");
		}

		}
		// The callers in this file pass false, so they leave wifiTmp unchanged.
		if(check_wTmp) wifiTmp=wTmp;

		Log_t("WGoUp", Wn()+custom.dispW()
			 +" / "+Bo("goUp",goUp)
			 +" / "+Bo("tmp",wifiTmp));
	}

	/**
	 * wifiNoPwd nulls the name, which makes goUp false for WGoUp. A negative ID from WConnect
	 * marks the connect as failed through wifiBad.
	 */
	private static void Set_Wifi(final int refresh_netID) {
		if (!hidden.WLAN) return;

		String pwd=profile.wifiName;
		String   pwd1=keystore_ops.try_decrypt_RSA(profile.wifiPwd, uiapp.du);
					  wifiNoPwd = empty(pwd1);

						  if ( wifiNoPwd ) pwd=null;
				  wifiBadPwd = Len(pwd1)         < MinPwdSize;
		if ( wifiBadPwd ) return;

		boolean goUp = (       pwd!=null );

		wifi_netID =  util_custom.WConnect( pwd,pwd1, refresh_netID);
		wifiBad = wifi_netID<0;
		WGoUp(      goUp,null,false );
	}

	/**
	 * wifiReq starts from the tsync setting and is forced true when the profile names a network.
	 * The switch to that network happens only when the name differs from the current one and the
	 * current network ID is known.
	 */
	public  static void Chk_Wifi() {
		wifiReq = profile.tsync.wifiReq && during.tsync();

	   wifi_netID  = wOLD_netID = -1;
		wOLD_name=custom.wifiName;

		if ( hidden.WLAN                  &&
			wifiEna                     &&
			withWifi()                ) {
        // wifi && tsync

			wifiReq=true;

			if ( !ChangedWifi( ) ) 
				return;

			wOLD_netID = util_custom.WNetID();

			if ( wOLD_netID==-1 )
				return;

			Set_Wifi(-1);
		}

	}

	/**
	 * Does nothing without WLAN, or when neither a wait is asked for nor a profile network
	 * applies. After a successful reconnect, wifi_netID is reset so it is not reused.
	 */
	public  static void Old_Wifi(boolean goUp) { String TAG=TAG_S("Old_Wifi");
	  Log_t(TAG, Bo("hidden.WLAN",hidden.WLAN) +" / "+Bo("wUp",goUp)+
					" / "+Bo("withWifi",withWifi()));
	if (!hidden.WLAN                    ) return;

	if   ( !goUp && !withWifi() )   return;

		final boolean ok=util_custom.WReconnect(wifi_netID,wOLD_netID);//check old network

		 Log_t(TAG, wifi_netID+" => "+wOLD_netID
					+" / "+ok_(ok)+" / "+  Bo("wUp",goUp));
		if ( !ok ) return;

		if (   goUp  )  WGoUp(true,null/*no pwd*/,false   );
						wifi_netID  = -1;
						
	}

	/**
	 * The target is the profile network when wifiOn, else the network recorded by Chk_Wifi;
	 * nothing happens if it is already current. The current ID is saved as the old one only if
	 * neither ID is recorded.
	 */
	public static void Chg_Wifi() {
		String TAG = TAG_S("Chg_Wifi");
	
		DispWifi();

		final String change = (profile.wifiOn) ? profile.wifiName: wOLD_name; 
		if   ( eq(change,custom.wifiName)) return;

		 Log_t(TAG,"must change: "+Apo(custom.wifiName)+" => "+Apo(change)); 

		if (   wOLD_netID==-1   )
					if ( wifi_netID==-1 )
				wOLD_netID = util_custom.WNetID();

		if ( profile.wifiOn )
			 Set_Wifi(wifi_netID);
		else Old_Wifi(      true);
	}

	public static void  DispWifi( ) {

		Log_t(TAG_S("DispWifi") ,Ass("netID wOlD",wOLD_netID)+" "+
							    Ass("wifi",wifi_netID    )+" / "+Apo("wOLD_name",wOLD_name )+
			 " / "+Bo(" wifiOn",profile.wifiOn )+" "+ Apo("wifiName",profile.wifiName)+" / "+ Apo("cur", custom.wifiName) );
	}

	/**
	 * Sends only when log files exist and logNext, msgNext or logAll is set. The sync error is
	 * saved once into fError_sync and fError is cleared for log sending. Without a mode from the
	 * settings or from W_T_P_O or a separate sync, this waits for the main or about screen; a user
	 * stop gives mode 3.
	 */
	private static int SendLogs() {
						  final int  nFiles=send_log.N_LogFiles( );
	  final boolean zip=(profile.logNext || profile.msgNext);
final boolean send=( zip || profile.logAll ) && (nFiles>0);
	Log_t("SendLogs",Bo("doLogs",send)+" / "+
					 Ass("nLogs",nFiles));

if ( !send ) return 0;

if (setup.fError_sync==0) setup.fError_sync=setup.fError;

			setup.fError=0; during.sendLogs=true;

	String s=util.CurProfName(20,false);

if (!enabled.duringSepSync) {
	String completeNaN=util_info.RS(R.string.logs_sending);		s+= completeNaN;
}	   Upd(s);
	Log_t("SendLogs",during.disp());

 if ((   profile.logAll    ) &&
	 !( profile.logAsk )) {

	 send_log.fLogMode=( profile.logE ) ? 1:0;
} else if ( during.W_T_P_O( ) || enabled.duringSepSync)
		   
			 send_log.fLogMode=2;
	  else{
		  int nn=0;
		  while ( util_base.main_fA==null && util_base.about_fA==null ) {
			  Sleep_S(1);

			  // Logs on each of the first ten waits, then every tenth.
			  if ( nn>=10 && ( (nn % 10)!=0 ) ) {
			  } else  Log_t("SendLogs","wait for main screen  "+Parans(nn)+" / "+
				 (uiapp.userStopInfo()));

				if (uiapp.userStop()) break;

				nn++;
	}
	  if (uiapp.userStop()) {
		   send_log.fLogMode=3;
	  } else {	UpdB(6);

		Log_t("SendLogs",Ass("fLogMode",send_log.fLogMode)+" / "+
						 Bo( "ChangedWifi" , ChangedWifi() )+" / "+
						 Bo( "logAsk"      ,profile.logAsk ) );
		if (!profile.logAsk) {

		 // In mode 0 or 1, after a WiFi change, fItem 0 returns to the old network, 1 keeps the
		 // current one, and any other value switches to mode 2.
		 if (  ( send_log.fLogMode==0 || ( send_log.fLogMode==1 ) ) &&
			 wifiAlready && ChangedWifi()     ) {

			UpdB(39);
			 Log_t("SendLogs",Ass("fItem",util_base.fItem));
			switch(util_base.fItem) { case 0: Old_Wifi (true); break;
			case 1: break; //ignore
			default   :
							send_log.fLogMode=2;
			}
		 }

		 // Mode 3 falls back to mode 2 unless fDoit is set.
		 if ( send_log.fLogMode==3 ) {
					   UpdB(7);
			if (!util_base.fDoit)
				 send_log.fLogMode=2;
		}
	   }
	}
	}

	 int cnt=send_log.Send_Logs( );

	 during.sendLogs=false;
	return cnt;
	}

	/**
	 * Example: during tsync with battOK false, error 20057 skips the sync entirely. A denied
	 * permission or a datastore without withDS gives 10403, or 20067 for SMS or call log in store
	 * builds. orgE keeps fError because SendLogs clears it.
	 */
	public static void Run_Session(final  datastore ds) {
		final String e8601,b8601=util_time.Now8601(true);

		final SHORT error = Short((short) 0);

		if (  during.tsync () && !battOK )
			  error.s=20057;
	String nam=Get_WNam(error);

	final boolean invalidDate = Chk_BadSys( );

		if ( (error.s != 0  ) ||
			  invalidDate         ) SDK_rw.L_Sync( " "+Ass("se","none") ,false);
		else if (
				  ds!=null         &&
				 (util_perm.Denied("Run_Session",ds,true) || !(ds.withDS()))

				) {
				   error.s=10403;

		   if ( setup.playStore )
			if ((ds==datastore.ds_SMS)||(ds==datastore.ds_CLG))
				   error.s=20067;

				ds.lError = error.s;
					  ds.dsErr =error.s;

				util_error.ErrText(error.s,ds);
				Upd( );
		} else error.s=DoSync_Call();

		Chk_Error(error, invalidDate);

		   final short orgE= setup.fError;
		if ( setup.fError!=0 ) UpdE( );
					  e8601=util_time.Now8601(true)  ;

			// These codes skip Chk_DelAcc and log sending, so cnt stays 0.
			boolean skip=(setup.fError==20014
						  ||
						  setup.fError==20018
						  ||
						  setup.fError==20058);
	 Log_t("Run_Session",Ass("fError",setup.fError) );

						int cnt=0;
			if (!skip) { Log_t("Run_Session","send logs");

						Chk_DelAcc();

						cnt = SendLogs();
			}

	  // A WiFi error with no network name logs the profile's network name instead.
	  if( (error.s==20051)&&empty_or_M(nam)  &&SpecificWifi())
			  nam=NoSP(profile.wifiName);

	Log_t("Run_Session", Apo(nam)+" / "+
		  E(error.s));

			setup.std.WriteLogInfo(error.s, b8601,e8601, nam,lCnt,setup.lMPS,cnt);

		if (setup.fError==0) setup.fError=orgE;
		// 20054 is cleared only after Chk_DelAcc has used it.
		if (setup.fError==20054)
					setup.fError=0  ;

		UpdB(20);
	}
	}
