/*
 * Holds one process-wide, all-static record of the device and build, and derives display and
 * compatibility answers from it. Setters such as set_devID, release, serial, cpu and set_sd fill
 * private fields. The other methods read those fields and the public ones to pick a device ID,
 * test CPU ABIs, format Wi-Fi and IP text, compose the client model name from setup, enabled and
 * profile flags, compare SDK levels, and build XAML library URLs. The answers depend on call
 * order: until vSDK, abis, _release and the ID fields are set, each method works from the zero or
 * empty defaults.
 */
package com.belbelor;

import java.util.Random;

public class custom extends SDK_util {

    public static String  dev = "";


    // Android

    public static final int ABIS_UNDEFINED = 0;
    public static final int ABIS_OK = 1;
    public static final int ABIS_UNSUPPORTED = 2;
    public static final int ABIS_VERY_OLD = 3;
    public static final int ABIS_OLDER = 4;

    public static final String ALTA = "_ALTA";

    /**
     * Only wifiState has an explicit initializer; the other ints in this declaration start at 0 by
     * Java default, so every SDK check below sees vSDK 0 until it is assigned.
     */
    public static int procs, userID, userN, vSDK, vMinSDK, wifiIP, wifiState = 0;
    public static String deviceType = "" , wifiMac = "" , wifiName = "-" , build = "" , imei = "" , ident = "" , platform = "" , mac_addr = "" , hw = "" , prod = "";
    public static String releaseDate = "20200415";
    public static int screenWidth, screenHeight;
    public static double screenDensity = 1.0, textDensity = 1.0, textDensity2 = 1.0;
    public static String[] abis;
    public static boolean cable, perm_phs, perm_loc, perm_sd, perm_battOpt;
    public static int abis_type;
    private static String _release = "", _manu = "", _devID = "", _serial = "", _cpu = "", _vHardware = "", vFirmware = "", _devID_stable = "";


    /**
     * A value fails when it is empty, equals NO_MAC exactly, or starts with NO_MAC followed by
     * "-", so NO_MAC with any dash suffix also counts as having no MAC.
     */
    public static boolean WithMAC(String devID) { return !empty(devID) && !eq(devID, NO_MAC) && !SameBegin(devID, NO_MAC + "-"); }

    /**
     * Falls back to the serial whenever _devID holds no usable MAC, so the result can be the
     * serial even though _devID is non-empty.
     */
    public static String            devID()  { return WithMAC(_devID) ? _devID : _serial; }
    public static void     devID_stable(String devID)  { _devID_stable = devID; }
    public static String   devID_stable()  { return _devID_stable; }
    public static void           release(String v)  {  _release = v;   }
    public static String         release()  {  return _release;   }
    public static void               cpu(String v)  {  _cpu = v;   }
    public static String             cpu()  {  return _cpu;   }
    public static void            serial(String v)  { _serial = v;   }
    public static String          serial()  { return _serial;   }
    public static void              manu(String v)  { _manu = v;   }
    public static void       vHardware(String v)  { _vHardware = v;   }
    public static String     vHardware()  {  return _vHardware;   }
    public static void      vFirmware(String v)  {  vFirmware = v;   }
    public static String    vFirmware()  {  return vFirmware;   }


    private static final String ARM = "armeabi";
    private static final String NO_MAC = "020000000000";
    private static final String EMULATOR = "Emulator";

    /**
     * The match ignores case. When Len reports no ABIs, the single _cpu string stands in as the
     * list, and cpus and native_lib use the same fallback.
     */
    public static boolean cpu_avail(String cpu){
        boolean avail = false;
        String[] abi = abis;
        if (Len(abi)==0)
            abi = new String[] { _cpu };
        for (int i=0;i<Len(abi);i++)
            if      (eqIgnore(abi[i], cpu))
                avail = true;
        return avail;
    }

    public static String cpus(){
        STR _cpus = Str();
        String[] cpu = abis;
        if (Len(cpu)==0)
            cpu = new String[] { _cpu };
        for (int i=0;i<Len(cpu);i++)
            CombineSP(_cpus, Apo(cpu[i]));
        return _cpus.v;
    }
    public static String  native_lib(){
        String[] abi = abis;
        if (Len(abi)==0)
            abi = new String[] { _cpu };
        String lib = "";
        for (int i = 0; i < Len(abi); i++ ) {     // the first ABI wins, any armeabi variant counts as ARM
            String a = abi[i];
            // Example: {"armeabi-v7a", "x86"} gives "armeabi". With {"", "x86"}, lib is still
            // empty after the first entry, so "x86" wins.
            if (SameBegin(a, ARM))
                a = ARM;
            if (empty(lib))
                lib = a;
        }
        // Reached with an empty lib only when every entry is empty, including a lone empty _cpu,
        // and then the result defaults to ARM.
        return empty(lib) ? ARM : lib;
    }

    /**
     * Matches n exactly or n followed by an underscore and any suffix, so "unknown_2" matches
     * "unknown" but "unknownX" does not.
     */
    private static boolean SameU   (String h, String n ) {return eq(h, n) || SameBegin(h, n + "_"); }

    public static boolean UNK_devID      () {
        return UNK_devID(_devID);
    }
    public static  boolean UNK_devID      (String devID) {
        return empty(devID)
        ||     SameU(devID, UNAVAILABLE)
        ||     SameU(devID, UNK_ANDROID)
        ||     SameU(devID, UNKNOWN)
        ;
    }

    /**
     * Narrower than UNK_devID: only the empty value and the exact "unknown" count, with no
     * suffixed forms and no other placeholders.
     */
    public static  boolean isUnk(String v) {
        return empty(v)
        ||     eq(v, UNKNOWN)
        ;
    }

    public static final String UNAVAILABLE =  "unavailable";
    public static final String UNK_ANDROID = "android:localhost";
    public static final String UNK_SSID = "'<unknown ssid>'";
    private static final String UNKNOWN = "unknown";

    /**
     * Fills _devID only while it is empty, so it never overrides an ID that set_devID or an
     * earlier call already stored.
     */
    public static void set_empty_devID(String v){ if (empty(_devID)) _devID     = v; }
    public static void set_devID(String emul_type, String imei_sim, boolean device_emul){
        boolean serial_bad = (empty(imei) && (empty(_serial) || eq(_serial, UNKNOWN)));
        // nextInt(90000) gives 0 to 89999, so an emulator ID is "emulator-" plus a number from
        // 10000 to 99999. A fresh draw is taken on every call, so repeated calls produce different
        // IDs.
        String Emulator = device_emul ? "emulator-" + (10000 + new Random().nextInt(90000)) : UNAVAILABLE;
        _devID          = emul_type;
        // no usable ID: empty, or a placeholder while neither IMEI nor serial is known
        boolean unavail = empty(_devID) || (serial_bad && (eq(_devID, NO_MAC) || eq(_devID, UNKNOWN)));

        if (unavail){ _devID     =                     Emulator;     imei = Emulator;}
        // The if covers only the imei_sim assignment; vFirmware and _vHardware are set on every
        // call. Example: release "10" with an unusable ID gives "Android/10" and "Android
        // Emulator".
        if (unavail) imei_sim = EMULATOR; vFirmware =        "Android/" + _release; _vHardware =               "Android " + imei_sim;
    }
    
    public static boolean Wifi_OK() {
        // Wi-Fi counts as up only with a non-zero IP and a network name that is neither empty,
        // "0x" nor the quoted unknown-SSID placeholder.
        return wifiIP != 0 && !empty(wifiName) && !eq(wifiName, "0x") && !eq(wifiName, UNK_SSID);
    }

    public static String IP_Str(){
         return IP_Str(wifiIP);
    }

    public static String IP_Str(int ip){
        // A zero address gives "" rather than a dotted string. Otherwise four decimal fields
        // follow, one per byte, in the order ToByteArray returns them.
        if (ip == 0)
            return "";
        else {
            STR s = Str();
            byte [] b = ToByteArray(ip,4);
            for (int i=0 ; i<4 ; i++)
                s.combine (".", "" + toInt(b[i]));
            return s.v;
        }
    }

    public static String dispW(){ return  Apo("wifi", wifiName) +          " " + to_Minus(IP_Str()) + " / " + Ass("state", wifiState); }
    public static String Prod (){ return  Apo("prod", prod    ) + " / " + Apo("dev",      dev    ) + " / " + Apo("manu", _manu) + " / " + Apo("hw", hw); }
    public static        String Info (){ return  Apo("imei", imei    ) + " / " + Apo("_devID", _devID    , "devID()", devID()); }
    /**
     * Wifi() reports only mac_addr, labelled as cable, when cable is set; otherwise it shows
     * wifiMac alongside mac_addr.
     */
    public static        String Stable(){ return  Apo("devID", _devID_stable); }       public static  String  Wifi   () {
    return cable ?            Apo("cable", mac_addr)
                 :            Apo("wifi",  wifiMac, "mac", mac_addr)
                 ;
    }

    public static String DevID  (){ return  Apo("model", Model  ()) +                " / " + Stable(); }
    public static String DevBas (){ return  Apo("serial",_serial) + " / " + Ass("userID", userID  ) + " / " + Ass("userN", userN)   + " / " +   Wifi(); }
    public static String DevAdd (){ return  Ass("cpu", cpus()) + " / " + Apo("native_lib", native_lib()) + " / " + Ass("vSDK", vSDK) + " / " + Ass("procs", procs); }
    public static String ABIs()  {
    int n = Len(abis);
    String s = "";
    s           = len_(n) + ":";
    for (int i = 0; i < n; i++)
        s += " " + Apo(abis[i]);
    return s;
    }
    /**
     * sd starts as "---" and accepts a value only while it still holds "---" or when v is "---".
     * Example: set_sd("/a") then set_sd("/b") keeps "/a", but set_sd("---") first lets "/b" in.
     */
    private static String sd = "---";         public static void       set_sd(String v){ if (eq(sd, "---") || eq(v, "---")) sd = v; }
    /**
     * These paths are built from whatever sd holds at call time, including the "---" placeholder
     * before any set_sd.
     */
    public static String        sd_sync(){ return ConcatPaths(sd, "sync"); }
    public static String        sd_shot(){ return ConcatPaths(sd, "screenshots"); }
    public static String          sd_dl()  { return ConcatPaths(sd, "Download"); }
    public static String      sd_dl_logs()  { return ConcatPaths(sd_dl(), "logs"); }

   public static void model(String plat){
       String company = setup.company;
              // The company name "Synthesis" is shown as "BelbeLor". Any other name is used
              // unchanged.
              company =  eq(company, "Synthesis") ? "BelbeLor" : company;
	   // The trailing space lets model() append the UI name directly, for example "BelbeLor Client
	   // Android".
	   ident = company     + " Client ";
	   platform = plat;
   }

    /**
     * These wrappers only choose the tier tag. model() appends it only when it is non-empty and
     * enabled.disp_with_sw_type is on, so the five-argument-free variant with "" never adds one.
     */
    private static String model_LITE     (boolean alt_ui, IdentifyAs id) { return             model(alt_ui, id, "LITE"); }
    private static String model_CAL      (boolean alt_ui, IdentifyAs id) { return             model(alt_ui, id, "CAL");  }
    private static String model_STD      (boolean alt_ui, IdentifyAs id) { return             model(alt_ui, id, "STD");  }
    private static String model_PRO      (boolean alt_ui, IdentifyAs id) { return             model(alt_ui, id, "PRO");  }
    private static String model          (boolean alt_ui, IdentifyAs id) { return             model(alt_ui, id, "");  }
    /**
     * "PocketPC" is used only when alt_ui is off and IsBelbeLor holds. asAndroid then overrides
     * either choice with "Android".
     */
    private static String model          (boolean alt_ui, IdentifyAs id, String type) {
        String ui = ( !alt_ui &&  setup.IsBelbeLor() ) ? "PocketPC" : platform;
        String s ;
               ui = id.asAndroid ? "Android" : ui;
               s = ident             + ui;
        // Example: ident "BelbeLor Client ", ui "PocketPC", type "PRO" with the flag on gives
        // "BelbeLor Client PocketPC PRO".
        if (!empty(type) && enabled.disp_with_sw_type)
            s += " " + type;
        return s;
    }

    /**
     * Model() takes alt_ui from profile.useAltModel and never falls through to the untagged name,
     * while AltModel forces both flags on.
     */
    public static String Model       ()               { return               Model       (profile.useAltModel, false); }
    public static String AltModel    ()               { return               Model       (true, true); }
    public static String Model       (boolean alt_ui, boolean unshared_alt){ return              Model       (alt_ui,  enabled.ident, unshared_alt); }
    public static String Model       (boolean alt_ui, IdentifyAs id, boolean alt_with_IdentifyAs)
    {
      boolean CON = setup.isCON();
      boolean CAL = setup.isCAL();
      boolean STD = CON && CAL;
        // Checks run in a fixed order: STD when setup is both CON and CAL or id asks for STD, then
        // LITE, then CAL, then the untagged name, then PRO, else STD. Example: CON only, with
        // alt_ui and every id flag off, skips to the last two branches.
        if (  STD
        ||    id.asSTD   ) return                                      model_STD      (alt_ui, id);
        else
        if (CON && (alt_ui || id.asLITE)) return                      model_LITE     (alt_ui, id);
        else
        if (CAL && (alt_ui || id.asCAL)) return                       model_CAL      (alt_ui, id);
        else
        if (alt_with_IdentifyAs)                        return  model(alt_ui, id);
        else
        if (setup.isPRO())                              return         model_PRO      (alt_ui, id);
        else                                            return         model_STD      (alt_ui, id);
    }


    public static final String BUILD_UNK  = "Windows Phone UNKNOWN";
    public static final String BUILD_8_0  = "Windows Phone 8.0";
    public static final String BUILD_8_1  = "Windows Phone Silverlight 8.1";
    public static final String BUILD_10   = "Windows Phone 10";

    private static final String SY_LIB = "elrirex";
    private static final String Compo = ";component";

    // Android SDK
    public static int    MIN14 = 14;
    public static String MINApi = "minApi";

    /**
     * These are exact string comparisons against build, so any other text, including "", matches
     * none of them.
     */
    public static boolean build_UNK() { return eq(build, BUILD_UNK);   }
    public static boolean build_8_0() { return eq(build, BUILD_8_0);   }  public static boolean build_8_1() { return eq(build, BUILD_8_1);   }  public static boolean build_10 () { return eq(build, BUILD_10 );   }
    /**
     * Requires the "10." prefix: "10.0.1" matches but a bare "10" does not.
     */
    public static boolean release_10 (){ return SameBegin(_release, "10." ); }
    static public String lib 	 (String xaml) { String  s = url(lib(), xaml); return s; }
    /**
     * Example: on the 8.1 build, lib_std("Main") gives "/elrirex_std81;component/Main.xaml".
     */
    static public String lib_std (String xaml) { String  s = url(lib_std(), xaml); return s; }
    /**
     * Gives "velrolin", with "81" appended on the 8.1 and 10 builds.
     */
    static public String lib_std ()           { String  s = SY_LIB + "_std" + (build_8_1() || build_10() ? "81" : "");          return s; }
    /**
     * url("elrirex", "Main") gives "/elrirex;component/Main.xaml".
     */
    static public String url     (String   c, String xaml) { String  s = "/" + c + Compo + "/" + xaml + ".xaml";  return s; }

    /**
     * Picks api14 only when both the declared minimum and the running SDK reach 14. Example: vSDK
     * 21 with vMinSDK 9 still returns api13.
     */
    static    public  Class<?> v14(Class<?> api13, Class<?> api14){ return (vMinSDK >= MIN14 && sdk14_plus()) ? api14 : api13; }

    /**
     * Because vSDK defaults to 0, an1X is true and every *_plus check is false until vSDK is set.
     */
    public static    boolean an1X(){ return vSDK <= 4; }

    public static    boolean  sdk_4_plus(){ return vSDK  >= 4; }
    public static    boolean  an20_plus(){ return vSDK  >= 5; }
    public static    boolean  an22_plus(){ return vSDK  >= 8; }
    public static    boolean  sdk9_plus(){ return vSDK  >= 9; }
    public static    boolean  sdk10_plus(){ return vSDK >= 10;}


    public static    boolean  an30_plus(){ return vSDK  >= 11; }
    public static    boolean  sdk14_plus(){ return vSDK >= MIN14; }
    public static    boolean  an42_plus(){ return vSDK  >= 17; }
    public static    boolean  has_RSA(){ return vSDK    >= 18; }
    public static    boolean  an44_plus(){ return vSDK  >= 19; }
    public static    boolean  an50_plus(){ return vSDK  >= 21; }
    public static    boolean  sdk23_plus(){ return vSDK >= 23; }
    public static    boolean  an60_plus(){ return vSDK  >= 23; }
    public static    boolean  an70_plus(){ return vSDK  >= 24; }
    public static  	 boolean  an80_plus(){ return vSDK >= 26; }
    public static    boolean  an90_plus(){ return vSDK >= 28; }
    public static    boolean  anQ_plus(){ return vSDK  >= 29; }

    /**
     * Empty when vMinSDK is 0 or negative. Otherwise, for example with 14, it gives four spaces
     * plus Parans("minApi14").
     */
    public static String  minSDK_info(){ return vMinSDK > 0 ? "    " + Parans(MINApi + vMinSDK) : ""; }

    /**
     * These three pick the calendar column names for the running SDK, switching at level 14.
     */
    public static  String DAT_oev(){ return sdk14_plus ()  ? "original_sync_id"   : "originalEvent"; }
    public static  String DAT_vis(){ return sdk14_plus ()  ? "accessLevel"        : "visibility"; }
    public static  String DAT_trn(){ return sdk14_plus ()  ? "availability"       : "transparency"; }

    static public  String lib () { return SY_LIB;  }
}
