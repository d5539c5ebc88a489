/*
 * Wraps Android system services for this program: Mgr maps the C_ constants to system services,
 * and the rest of the first half builds on it with wake-lock and Wi-Fi-lock helpers, Wi-Fi state
 * and connection calls, and connectivity checks. The second half gathers device facts (SDK level,
 * release, ABI, serial, product, model, MAC, processor and user counts) through GetInfo, which
 * maps each B_ id to a source and logs when the lookup failed. GetCustomInfo runs the whole
 * collection in a fixed order and stores the results on custom. Mgr returns null when
 * custom.an20_plus() is false or the lookup throws, so the Wi-Fi helpers test the manager for null
 * before use.
 */
package com.belbelor.android;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.UserManager;
import android.telephony.TelephonyManager;

import com.belbelor.SDK_base;
import com.belbelor.SDK_lang;
import com.belbelor.SDK_util;
import com.belbelor.custom;
import com.belbelor.datastore;
import com.belbelor.hidden;
import com.belbelor.profile;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

@SuppressLint({"InlinedApi", "NewApi"})
public class util_custom extends SDK_util {

	// -----------------------------------------------------------------------------------
	// Mgrs
	public static final int C_ALARM  = 1;
	public static final int C_CONN   = 2;
	public static final int C_NOTIFY = 3;
	public static final int C_POWER  = 4;
	public static final int C_USER   = 5;
	public static final int C_TEL    = 6;
	public static final int C_WIFI   = 7;
	// -----------------------------------------------------------------------------------
	public static AlarmManager AMgr () {
		// Each accessor casts the Object returned by Mgr. Casting null yields null, so callers get
		// null when the lookup was skipped or failed.
		return (AlarmManager      )Mgr (C_ALARM )  ;
		}
	private static ConnectivityManager CMgr () {
		return (ConnectivityManager)Mgr (C_CONN  )  ;
		}
	public static NotificationManager NMgr () {
		return (NotificationManager)Mgr (C_NOTIFY)  ;
		}
	public static PowerManager PMgr () {
		return (PowerManager      )Mgr (C_POWER )  ;
		}
	private static TelephonyManager TMgr () {
		return (TelephonyManager  )Mgr (C_TEL   )  ;
		}
	public static WifiManager WMgr () {
		return (WifiManager       )Mgr (C_WIFI  )  ;
		}
	// -----------------------------------------------------------------------------------
	public static Object P_Create (String tit) {
		// The lock is handed out as a plain Object. The P_ methods act only on PowerWL instances
		// and ignore anything else, including null, because instanceof is false for null.
		return new PowerWL (tit);
		}
	public static void P_Acquire (Object PL) {
		P_Acquire (PL, true)  ;
		}
	public static void P_Acquire (Object PL, boolean tit) {
		if (PL instanceof PowerWL)  ((PowerWL)PL).PowerAcquired (tit)  ;
		}
	public static void P_Release (Object PL) {
		P_Release (PL, true)  ;
		}
	public static Object P_Acquire (String tit) {
		return P_Acquire (tit, true);
		}
	public static Object P_Acquire (String tit, boolean show) {
		// Creates and acquires in one step. The caller must keep the returned object and pass it
		// to P_Release later.
		Object PL = P_Create (tit);
		P_Acquire (PL, show);
		return PL;
		}
	public static void P_Release (Object PL, boolean tit) {
		if (PL instanceof PowerWL)  ((PowerWL)PL).PowerReleased (tit);
		}
	// -----------------------------------------------------------------------------------
	public static Object W_Create (String tit) {
		return new WifiWL (tit);
		}
	public static void W_Acquire (Object WL) {
		if (WL instanceof WifiWL)  ((WifiWL)WL).Wifi_Acquired ();
		}
	public static void W_Release (Object WL) {
		if (WL instanceof WifiWL)  ((WifiWL)WL).Wifi_Released ();
		}
	// -----------------------------------------------------------------------------------
	private static class WifiWL {
		public WifiManager.WifiLock wl  ;
		public String              name;
		public WifiWL (String tit) {
			// WIFI_MODE_FULL keeps the Wi-Fi radio active while the lock is held. With reference
			// counting on, each acquire needs its own release before the lock is freed.
			wl = WMgr().createWifiLock (WifiManager.WIFI_MODE_FULL, tit)  ;
			wl.setReferenceCounted (true);
			name = tit;
			}
		public void Wifi_Acquired () {
			if (wl != null)  wl.acquire ();
			// WSSID also stores the SSID into custom.wifiName, so logging the acquire refreshes
			// that cached value as a side effect.
			TitleS ("Wifi_Acquired " + Apo (name) + ": " + WSSID ());
			}
		public void Wifi_Released () {
			if (wl != null)  wl.release ();
			TitleS ("Wifi_Released " + Apo (name));
			}
		}
	// -----------------------------------------------------------------------------------
	private static class PowerWL {
		public PowerManager.WakeLock wl  ;
		public String                name;
		public PowerWL (String tit) {
			// PARTIAL_WAKE_LOCK keeps the CPU running while the screen may turn off. Reference
			// counting means nested acquires need as many releases.
			wl = PMgr ().newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tit)  ;
			wl.setReferenceCounted (true);
			name = tit;
			}
		public void PowerAcquired (boolean tit) {
			try {
				// The timeout of 20 * 60 * 1000 = 1,200,000 ms frees the lock by itself if
				// PowerReleased is never called. Exceptions are swallowed so the log line below
				// still runs.
				if (wl != null)  wl.acquire (20 * 60 * 1000L /*20 minutes*/)  ;
				}
			catch (Exception e) {
				}
			if (tit)  TitleS ("PowerAcquired " + Apo (name));
			}
		public void PowerReleased (boolean tit) {
			try {
				// release() throws when the lock is no longer held, for example after the
				// 20-minute timeout ran out. The catch keeps that from reaching the caller.
				if (wl != null)  wl.release ();
				}
			catch (Exception e) {
				}
			if (tit)  TitleS ("PowerReleased " + Apo (name));
			}
		}
	// -----------------------------------------------------------------------------------
	private static   Object Mgr ( int id             )  {
		Object o = null;
		try {
			// Lookups happen only when custom.an20_plus() holds; otherwise o stays null.
			// VerifyError is caught on its own because it is an Error, not an Exception, and would
			// otherwise escape.
			if (custom.an20_plus ())  o = HelperInternal.Mgr (id);
			}
		catch (VerifyError err) {
			Log_t ("Mgr", "Verify " + id + " " + err.getMessage ())  ;
			}
		catch (Exception   err) {
			Log_t ("Mgr", "Exception " + id + " " + err.getMessage ())  ;
			}
		return o;
		}
	// -----------------------------------------------------------------------------------
	public static String GetIMEI () {
		String imei = null;
		try {
			TelephonyManager tel = TMgr ();
			// getDeviceId throws SecurityException without phone-state permission. That case, a
			// null manager or result, and the zero id compared below all end as an empty string,
			// so callers test with empty rather than null.
			if (tel != null)  imei = tel.getDeviceId ();
			}
		catch (  SecurityException err) {
			}
		if (imei == null || eq (imei, "000000000000000"))  imei = "";
		return        imei;
		}
	// -----------------------------------------------------------------------------------
	public static WifiInfo WInfo (){
		WifiManager wm  = WMgr ();
		return wm == null ? null : wm.getConnectionInfo ();
		}
	private static int    _WState () {
		WifiManager wm  = WMgr ();
		// Gives 0 when the Wi-Fi service is unavailable.
		return wm == null ? 0    : wm.getWifiState     ();
		}
	public static boolean isWOn () {
		WifiManager wm  = WMgr ();
		return wm == null ? false: wm.isWifiEnabled   ();
		}
	public static void    WOn  () {
		WifiManager wm  = WMgr ();
		if (wm != null)  wm.setWifiEnabled  (true )  ;
		}
	public static void    WOff () {
		WifiManager wm  = WMgr ();
		if (wm != null)  wm.setWifiEnabled  (false);
		}
	public static int    WNetID () {
		WifiInfo wi     = WInfo ();
		// -1 when there is no Wi-Fi info, the same value WifiInfo uses for no current network.
		return wi == null ? -1   : wi.getNetworkId       ();
		}
	private static String _WMac  () {
		WifiInfo wi     = WInfo ();
		return wi == null ? ""   : wi.getMacAddress      ();
		}
	private static String _WSSID () {
		WifiInfo wi     = WInfo ();
		return wi == null ? ""   : Peel_D_Quotes (wi.getSSID ());
		}
	private static int    _WIP   () {
		WifiInfo wi     = WInfo ();
		return wi == null ? 0    : wi.getIpAddress       ();
		}
	public static String WSSID () {
		// WSSID, WIP and WState each write their value into a cached field on custom and return
		// it. WUpdate calls all three to refresh that cache at once.
		return custom.wifiName  = _WSSID ();
		}
	public static int     WIP  () {
		return custom.wifiIP    =  _WIP   ();
		}
	public static int     WState () {
		return custom.wifiState =  _WState ();
		}
	public static void    WUpdate () {
		WSSID ();
		WIP   ();
		WState ();
		}
	private static WifiConfiguration WConf (String ssid, String pass) {
		WifiConfiguration w = new WifiConfiguration ();
		// The Android API expects text SSID and preSharedKey values wrapped in double quotes. With
		// an empty pass no preSharedKey is set at all.
		w.SSID = ApoD (ssid);
		if (! empty (pass)) {
			w.preSharedKey = ApoD (pass);
			}
		return w;
		}
	public static int WConnect (String ssid, String pass, int remID) {
		// disconnect, remove & forget the old; enable and reconnect the new
		int netID = -1;

		WifiManager wm  = WMgr ();
		if (wm != null) {
			// addNetwork returns -1 on failure. In that case nothing else is changed, and -1 is
			// logged and returned.
			netID = wm.addNetwork    (WConf (ssid, pass));
			if (netID >= 0) {
				wm.disconnect () ;
				// remID is removed only when it is a valid id (>= 0). enableNetwork with true
				// disables all other configured networks, so the following reconnect picks netID.
				if (remID >= 0)
					wm.removeNetwork (remID);
				wm.enableNetwork (netID, true);
				wm.reconnect     ();
				}
			}
		Log_t ("WConnect", Ass ("remID", remID) + " / " + Ass ("netID", netID));
		return netID;
		}
	public static boolean WReconnect (int remID, int netID) {
		boolean ok = false;
		// The sequence runs only when both ids differ from -1 and the Wi-Fi service exists. ok
		// reports that it ran.
		if (remID != -1 && netID != -1) {
			WifiManager wm  = WMgr ();
			if (wm != null) {
				wm.disconnect    ();
				wm.removeNetwork (remID);
				wm.enableNetwork (netID, true);
				wm.reconnect     ();
				ok = true;
				}
			}
		return ok;
		}
	public static boolean isConnected (int itp) {
		boolean any = false;
		// itp selects the transport: 1 Wi-Fi, 2 mobile, 3 Ethernet, any other value any connected
		// active network. A null ConnectivityManager throws inside the try and, like any failure,
		// yields false.
		try {NetworkInfo n = CMgr ().getActiveNetworkInfo ();
			if (n != null && n.isConnected ()) {
				switch (itp) {
					case 1:
						any = (n.getType() == ConnectivityManager.TYPE_WIFI     )  ;
						break;
					case 2:
						any = (n.getType() == ConnectivityManager.TYPE_MOBILE   )  ;
						break;
					case 3:
						any = (n.getType() == ConnectivityManager.TYPE_ETHERNET )  ;
						break;
					default:
						any = true;
						}
				}
			}
		catch (VerifyError err) {
			}
		catch (Exception   err) {
			}
		return any;
		}
	public static String Conn () {
		// c0 marks any connection, and the letters record its type. Each check reads the same
		// single active network, so at most one of W, M and E is appended; for example, an active
		// Wi-Fi link sets c0 and c1 and appends "W".
		boolean c0 = isConnected (0);
		boolean c1 = isConnected (1);
		boolean c2 = isConnected (2);
		boolean c3 = isConnected (3);
		String  c = "";
		if (c1)  c = c + "W";
		if (c2)  c = c + "M";
		if (c3)  c = c + "E";
		return Ass ("conn", Bo (c0, '+') + c);
		}
	// -----------------------------------------------------------------------------------
	private static String GetSDK_deprecated () {
		// Older string form of the API level. GetInfo uses it only when the B_SDK lookup yields an
		// empty value.
		return Build.VERSION.SDK;
		}
	private static class HelperInternal {
		// ---------------------------------------------------------------------------
		private static Object GetService (String what) {
			// util_base.appContext must be set before any manager is requested.
			return util_base.appContext.getSystemService (what);
			}
		// ---------------------------------------------------------------------------
		private static Object Mgr ( int id             )  {
			// An id without a case here falls through to null.
			switch (id) {
				case  C_NOTIFY:return N_Mgr ();
				case  C_WIFI  :return W_Mgr ();
				case  C_ALARM :return A_Mgr ();
				case  C_CONN  :return C_Mgr ();
				case  C_POWER :return P_Mgr ();
				case  C_USER  :return U_Mgr ();
				case  C_TEL   :return T_Mgr ();
			}
			return null;
			}
		private static Object A_Mgr () {
			return GetService (Context.ALARM_SERVICE       );
			}
		private static Object C_Mgr () {
			return GetService (Context.CONNECTIVITY_SERVICE);
			}
		private static Object N_Mgr () {
			return GetService (Context.NOTIFICATION_SERVICE);
			}
		private static Object P_Mgr () {
			return GetService (Context.POWER_SERVICE       );
			}
		private static Object T_Mgr () {
			return GetService (Context.TELEPHONY_SERVICE   );
			}
		private static Object U_Mgr () {
			return GetService (Context.USER_SERVICE        );
			}
		private static Object W_Mgr () {
			return GetService (Context.WIFI_SERVICE        );
			}
		// ---------------------------------------------------------------------------
		/**
		 * Returns the hardware address of the interface bound to the host's site-local address.
		 *
		 * @return hardware address or null
		 */
		private static byte[] getHWAddr () {
			byte[] b = null;
			try {
				// getHardwareAddress needs API level 9, hence the sdk9_plus check. If no host
				// address is found, getByInetAddress(null) throws, and a null interface throws on
				// the next line. Both end in the catch with b left null.
				if (custom.sdk9_plus())  {
					NetworkInterface iface = NetworkInterface.getByInetAddress( getHostInetAddress());
					b = iface.getHardwareAddress();
					}
				}
			catch (Exception e) {
				SDK_lang.Log_t ("getHWAddr", "Socket " + e.getMessage ());
				}
		    return b ;
		    }
		// ---------------------------------------------------------------------------

		// first non-loopback, non-link-local, site-local address
		private static InetAddress getHostInetAddress() {
			try {
				Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
				while (en.hasMoreElements()) {
					final NetworkInterface n = en.nextElement();
					for (Enumeration<InetAddress> ee = n.getInetAddresses(); ee.hasMoreElements();) {
						final InetAddress i = ee.nextElement();
						// Interfaces and their addresses are scanned in enumeration order, and the
						// first private-range address wins (for IPv4: 10/8, 172.16/12 or
						// 192.168/16).
						if (!i.isLoopbackAddress() && !i.isLinkLocalAddress() && i.isSiteLocalAddress())
							return i;
						}
					}
			} catch (SocketException e) {
				SDK_lang.Log_t("getHostInetAddress", e.getMessage());
			}
			SDK_lang.Log_t("getHostInetAddress", "none");
			return null;
		}

		// Returns the host's MAC address in upper case, separated by ':', or null.
		private static String getMAC() {
			try {
				byte[] b = getHWAddr();
				if (b == null) return null;

				String result = "";
				for (byte bit : b) {
					// HexStr is asked for two digits per byte, so a six-byte address gives six
					// groups. Upper-casing with the default locale then changes only the letters a
					// to f.
					result = SDK_base.Combine(result, ":", SDK_lang.HexStr(bit, 2));
				}
				return result.toUpperCase(Locale.getDefault());
			} catch (Exception e) {
				SDK_lang.Log_t("getMAC", "exception " + e.getMessage());
			}
			return null;
		}
	}
	// ---------------------------------------------------------------------------
	private static class SERIAL {
		private static String value () {
			String serial = "unknown";
			try {
				serial = Build.SERIAL;
			}
			catch (Exception e) {
			}
			// Build.SERIAL is read first. When custom.an80_plus() holds and that value is empty or
			// "unknown", util_base.v4.getSerial() replaces it.
			if (custom.an80_plus() && (empty (serial) || eq (serial, "unknown"))) serial = util_base.v4.getSerial();
			return serial;
		}
	}

	private static class CPU_ABI   {
		private static String value () {
			return Build.CPU_ABI ;
		}
	}
	private static class RELEASE   {
		private static String value () {
			return Build.VERSION.RELEASE ;
		}
	}
	private static class SDK_INT       {
		private static String value () {
			// Turned into text so every getInfo branch yields a String. GetSDK converts it back
			// with atoi.
			return "" + Build.VERSION.SDK_INT    ;
		}
	}
	private static class Hardware    {
		private static String value () {
			return Build.HARDWARE    ;
		}
	}
	private static class MANU        {
		private static String value () {
			return Build.MANUFACTURER;
		}
	}
	private static class PROCS      {
		private static String value () {
			// Counts the processors available to this VM, as text.
			return ""+Runtime.getRuntime ().availableProcessors ();
		}
	}
	private static class USER      {
		private static UserManager UMgr () {
			return (UserManager)Mgr (C_USER)  ;
		}
		private static String getUserCount () {
			String u= "";
			// Stays empty when custom.an42_plus() is false or the UserManager is unavailable.
			if (custom.an42_plus()) {
				UserManager um = UMgr ();
				if (um != null) {
					u = "" + um.getUserCount();
				}
			}
			return u;
		}
		private static String getSerialNumber () {
			String s= "";
			if (custom.an42_plus()) {
				UserManager um = UMgr ();
				if (um != null) {
					// Serial of the user the current process runs as.
					s = "" + um.getSerialNumberForUser(android.os.Process.myUserHandle ());
				}
			}
			return s;
		}
	}
	// ---------------------------------------------------------------------------
	private static final  int B_SDK = 1,
	B_RELEASE           = 2,
	B_ABI               = 3,
	B_SERIAL            = 4,
	B_PROD              = 5,
	B_DEV               = 6,
	B_MANU              = 7,
	B_HW                = 8,
	B_MODEL             = 9,
	B_MAC_ADDR          = 10,
	B_PROCS	        = 11;
	private static final int B_USERID = 12;
	private static final int B_USER_N = 13;
	// Gives the label used only in GetInfo's log line. An id outside 1 to 13 gives an empty label.
	private static String getTxt (int id) {
		String s = "";
		switch (id) {
			case B_SDK: s = "sdk" ;
				break;
			case B_RELEASE: s = "rel";
				break;
			case B_ABI: s = "cpu";
				break;
			case B_SERIAL: s = "serial";
				break;
			case B_PROD: s = "prod";
				break;
			case B_DEV: s = "dev";
				break;
			case B_MANU: s = "manu";
				break;
			case B_HW: s = "hw"   ;
				break;
			case B_MODEL: s = "model";
				break;
			case B_MAC_ADDR: s = "mac";
				break;
			case B_PROCS: s = "procs";
				break;
			case B_USERID: s = "userID";
				break;
			case B_USER_N: s = "user_n";
				break;
		}
		return s;
	}
	// ---------------------------------------------------------------------------
	private static String getInfo (int id) {
		// An id without a case returns "". B_MAC_ADDR can yield null when getMAC finds no hardware
		// address.
		String i = "";
		switch (id) {
			case B_SDK: i = SDK_INT   .value ();
				break;
			case B_RELEASE: i = RELEASE   .value ();
				break;
			case B_ABI: i = CPU_ABI   .value ();
				break;
			case B_SERIAL: i = SERIAL    .value ();
				break;
			case B_PROD: i = Build       .PRODUCT     ;
				break;
			case B_DEV: i = Build       .DEVICE      ;
				break;
			case B_MANU: i = MANU        .value ();
				break;
			case B_HW: i = Hardware    .value ();
				break;
			case B_MODEL: i = Build       .MODEL       ;
				break;
			case B_MAC_ADDR: i = HelperInternal.getMAC ();
				break;
			case B_PROCS: i = PROCS     .value ();
				break;
			case B_USERID: i = USER.getSerialNumber ();
				break;
			case B_USER_N: i = USER.getUserCount ();
				break;
		}
		return i;
	}
	// ---------------------------------------------------------------------------
	private static String GetInfo (int id) {
		String  val = "";
		// err starts at 3, so a caught Exception leaves 3. VerifyError sets 1 and NoSuchFieldError
		// 2, which is what is thrown when a class or field is absent at run time. On any failure
		// val stays "".
		int err = 3;
		try {val = getInfo (id);
			err = 0;
			}
		catch (VerifyError v) {err = 1;}
		catch (NoSuchFieldError nf) {err = 2;}
		catch (Exception     a) {}
		// For B_SDK, an empty result falls back to the older string field.
		if (id == B_SDK && empty (val))val = GetSDK_deprecated () ;
		// Only failures are logged, with the error code, id, label and whatever value was
		// obtained.
		if (err > 0)                        {
			Log_x ("GetInfo", Ass ("old", err)
				+ " " + Ass    ("id",  id )
				+ " " + Apo     (getTxt (id), val));
				}
		return val;
		}
	// ---------------------------------------------------------------------------
	private static String GetDeviceID (boolean withMAC) {
		String wifi_mac = ReplaceAll (_WMac (), ":", "");
		String imei     = GetIMEI ();
		// With no usable IMEI, when the serial is also unknown or custom.WithMAC accepts the Wi-Fi
		// MAC, the id is the bare Wi-Fi MAC, or "" when withMAC is false.
		if (custom.isUnk (imei) && (custom.isUnk (custom.serial ()) || custom.WithMAC (wifi_mac)))  {
			return withMAC ? wifi_mac : "";
			}
		// If the Wi-Fi MAC is empty, custom.mac_addr is used instead. In GetCustomInfo this runs
		// before GetMacAddr, so that field still holds its earlier value here.
		String mac_addr = empty  (wifi_mac) ? ReplaceAll (custom.mac_addr, ":", "")
			: wifi_mac;

		imei   = empty  (imei     ) ? custom.serial ()
			: imei;
		// For example, Wi-Fi MAC "AA:BB:CC:DD:EE:FF" and IMEI "123" give "AABBCCDDEEFF-123" with
		// withMAC true and "123" without. An empty IMEI is replaced by the serial first.
		return (withMAC ? mac_addr + "-" : "") + imei;
		}
	public static void GetSDK () {
		custom.vSDK         = atoi (GetInfo (B_SDK        ));
		}
	public static void GetSerial () {
		String sn        = GetInfo (B_SERIAL     );
		// The serial must be stored first, because GetDeviceID reads it back through
		// custom.serial().
		custom.serial (sn);

		custom.imei         =  GetDeviceID (false);
		custom.set_devID ( GetDeviceID (true), GetInfo (B_MODEL), hidden.ERND);
		}
	private static void GetMacAddr () {
		String  mac_wifi = _WMac ()     ;
		// wifiMac keeps only the Wi-Fi value. mac_addr falls back to the interface address from
		// getMAC.
		custom.wifiMac =        mac_wifi  ;
		if (empty (mac_wifi))
			mac_wifi = GetInfo (B_MAC_ADDR) ;
		custom.mac_addr =       mac_wifi  ;
		// cable is true only when Wi-Fi gave no MAC but the fallback found one.
		custom.cable    = empty (custom.wifiMac) && ! empty (mac_wifi);
		}
	public static void  GetDenyInfo () {
		custom.perm_sd      = ! util_perm.Denied_sd      ()  ;
		custom.perm_phs     = ! util_perm.Denied_phs     ()  ;
		custom.perm_loc     = ! util_perm.Denied_loc     ()  ;
		custom.perm_battOpt = ! util_perm.Denied_battOpt ()  ;
		// Walks the 16 datastore slots. Only accessible and enabled stores get perm updated; the
		// others keep their previous value.
		for (int i = 0; i < 16; i ++)             {
			datastore DS = datastore.dsN (i);
			if (DS.is_accessible)                                {
				if (DS.is_enabled)  DS.perm = ! util_perm.Denied (DS);
				}
			}
		}
	public static void  GetCustomInfo () {
		profile.SyPkg () ;
		custom.model (       "Android")            ;
		custom.vMinSDK = util_base.v4.minSDK ();
		GetSDK        () ;
		custom.release (     GetInfo (B_RELEASE));
		custom.cpu     ( GetInfo (B_ABI    )) ;
		// Runs before GetMacAddr below, which affects the MAC that GetDeviceID falls back to.
		GetSerial     () ;
		custom.prod         = GetInfo (B_PROD)   ;
		custom.dev          = GetInfo (B_DEV )   ;
		custom.manu (      GetInfo (B_MANU));
		custom.hw           = GetInfo (B_HW)     ;
		custom.procs        = atoi   ( GetInfo (B_PROCS));
		custom.userID       = atoi   ( GetInfo (B_USERID    ));
		custom.userN        = atoi   ( GetInfo (B_USER_N));
		GetMacAddr    () ;
		util_base.v4.GetABIs ();
		Log_t ("GetCustomInfo", custom.sd_dl ());
		// sd_dl is logged before and after set_sd, so the log shows the effect of setting the
		// external storage path.
		custom.set_sd ( Environment.getExternalStorageDirectory ().getAbsolutePath () );
		Log_t ("GetCustomInfo", custom.sd_dl ());
		}
	// -----------------------------------------------------------------------------------
	}
