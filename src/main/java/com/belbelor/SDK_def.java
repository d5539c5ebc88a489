/*
 * Holds the program's shared constants: byte sizes, millisecond time spans, separators and text
 * fragments, ARGB colors, and numeric codes for actions, sort orders, statuses, sync triggers and
 * log results. It also holds record field positions and provider column names, with column lists
 * built from those names. Every field of an interface is implicitly public static final, so
 * implementers and any class naming SDK_def read the same values, alongside the members inherited
 * from engine_defs. Primitive and String fields with constant initializers are compile-time
 * constants that Java copies into each class using them, so changing one needs every user
 * recompiled. The arrays and KeyH_UNDEF are not such constants and are read at run time.
 */
package com.belbelor;

public interface SDK_def extends engine_defs {
	/**
	 * Sizes in bytes of the Java primitive types: byte 1, short 2, int 4, long 8.
	 */
	int ByteSize = 1;
	int ShortSize = 2;
	int IntSize = 4;
	int LongSize = 8;
	/**
	 * KByte is long, so MByte = 1024*1024 = 1048576 and MaxFileSize = 300*1024 = 307200 bytes are
	 * computed in long arithmetic.
	 */
	long KByte = 1024;
	long MByte = KByte*KByte;
	long MaxFileSize = 300*KByte;
	/**
	 * Time spans are in milliseconds. DAY is 24*60*60*1000 = 86400000, so WEEK = 604800000. HOUR
	 * is computed in int as 3600000, well inside int range, then widened.
	 */
	long DAY = 86400000;
	long WEEK = 7*DAY;
	long HOUR = 1000*60*60;
	long MIN = 60*1000;
	long SEC = 1000;
	double EPS = 1e-06;
	String RELEASE_DATE_WP = "20200415";
	String RELEASE_DATE_ANDROID = "20200415";
	String GOOGLE_MAPS = "https://maps.google.com/maps";
	String LF = "\n";
	String CRLF = "\r\n";
	String CR = "\r";
	char LF_ch = '\n';
	char CR_ch = '\r';
	char D_Quote_ch = '"';
	char S_Quote_ch = '\'';
	/**
	 * NUL_ch is the char with code 0.
	 */
	char NUL_ch = 0;
	String SP = " ";
	char SP_ch = ' ';
	String SP_2 = "  ";
	String SP_3 = "   ";
	String SP_4 = "    ";
	String TAB = "\t";
	char TAB_ch = '\t';
	String D_Quote = "\"";
	String S_Quote = "'";
	String Zero = "0";
	String ZeroF = "0.0";
	String None = "none";
	String BSl = "\\\\";	// escaped backslash
	String Bn = "\\n";	//  escaped |\n|
	String Br = "\\r";
	String Bt = "\\t";
	String DDD = "...";
	String Bullet = "\u2022 ";	// bullet followed by a space
	String Arrow = " => ";
	String IS = ": ";
	String Sl = " / ";
	String Co = ", ";
	String Colon = ":";
	String Semi = ";";
	String Dot = ".";
	String Slash = "/";
	String Minus = "-";
	String Plus = "+";
	String Perc = "%";
	String Qu = "?";
	String Qu3 = "???";
	String O_Brack = "[";
	String C_Brack = "]";
	String O_Paran = "(";
	String C_Paran = ")";
	String Pre_X = "x";
	/**
	 * Date-time strings use the compact yyyyMMdd'T'HHmmss form with a trailing Z for UTC. LAST_MIN
	 * and MIDNIGHT are time parts only, 23:59:00 and 00:00:00, each starting with T.
	 */
	String Time_0 = "19700101T000000Z";	 // start of EPOCH as date-time string
	String LAST_MIN = "T235900";
	String MIDNIGHT = "T000000";
	String UTC_Z = "Z";
	int Year_0 = 1970;				// start of Unix time
	int Year_BASE = -4712;
	/**
	 * Two seconds, 2000 ms.
	 */
	long Time_EPS = 2*SEC;
	int OFFS_1970 = 2440588;	// Julian day number of 1970-01-01
	short short_0 = 0;
	String Null = "null";
	
	int SW_LITE	= 0;
	int SW_STD = 1;
	int SW_PRO = 2;
	int SW_CAL = 3;
	
	// {{ Theme Colors
	int Color_YELLOW = 0xFFFFFF00;
	/**
	 * Colors are packed as 0xAARRGGBB ints. A leading FF is fully opaque, while the 0x20, 0x30,
	 * 0x44, 0x50, 0x60 and 0xDD prefixes give translucent colors that let what is behind show
	 * through.
	 */
	int Color_OLIVE = 0xFFB0BF5A;
	int Color_BLACK = 0xFF000000;
	int Color_WHITE = 0xFFFFFFFF;
	int Color_PINK = 0xFFF8EEEE;
	int Color_VIOLET = 0xFFC01EE8;
	int Color_CYAN = 0xFF00FFFF;
	int Color_BLUE = 0xFF0000FF;  
	int Color_RED = 0xFFFF0000;
	/**
	 * Color_MSK has only the alpha byte set; ANDing a color with it keeps its alpha and clears the
	 * RGB bits.
	 */
	int Color_MSK = 0xFF000000;
	int Color_DKGRAY = 0xFF444444;
	int Color_LTGRAY = 0xFFCCCCCC;
	int Color_SYGRAY = 0xFFAAAAAA;
	int Color_L_GRAY = 0xFFF8F8F8;
	int Color_DARK = 0xFF202020;
	int Color_LITE = 0xFFF4160B;
	int Color_LTBLUE = 0xFF11BAFE;
	int Color_BROWN = 0xFF81450B;
	int Color_ORANGE = 0xFFF18318;
	int Color_SYBLUE = 0xFF16A0EF;
	int Color_SYGREEN = 0xFF097D42;
	int Color_DKGREEN = 0xFF00833B;
	int Color_GREEN_R = 0xFF007700;
	int Color_GREEN_SMS = 0xFF9EB800;
	int Color_PRP = 0xDD1A67E7;
	int Color_STD_PRO = 0xFF00833B;
	int Color_RRULE = 0xFFB716EC;
	int Color_BDAY = 0xFFFF0000;
	int Color_CAL = 0xFF3342B4;
	int Color_BRK = 0xDDBE1AE7;
	/**
	 * The 0x44 alpha is 68 of 255, about 27% opaque.
	 */
	int Color_UPD = 0x44FFFF00;
	int Color_INS = 0x4446A114;
	int Color_DUP = 0x441A67E7;
	int Color_DEL = 0x44E50F0F;
	int Color_DELK = 0x44745F3C;
	int Color_TCH = 0x44BE1AE7;
	/**
	 * Each MANU, PUSH and TAOB pair shares its RGB and differs only in alpha. Color_BAR_ uses 0x60
	 * (96/255) and ColorLBAR_ uses 0x30 or 0x20, so the L variant is the lighter wash of the same
	 * hue.
	 */
	int Color_BAR_MANU = 0x6000A040;
	int ColorLBAR_MANU = 0x3000A040;
	int Color_BAR_PUSH = 0x60A040C0;
	int ColorLBAR_PUSH = 0x20A040C0;
	int Color_BAR_TAOB = 0x60E97F0D;
	int ColorLBAR_TAOB = 0x20E97F0D;
	// }}
	double BRT_DEFAULT = -12;

	/**
	 * A_ action codes are distinct across the whole interface, including A_SET, A_PROFILES,
	 * A_SET_SRV, A_TSYNCD, A_TSYNC and A_CLG further down. 22 and 25 are unused, so a new code
	 * should pick a free value.
	 */
	int A_SYNC				= 1;

	int A_ABOUT			= 8;
	int A_LOG				= 7;
	int A_SET_DS			= 14;
	int A_CRE				= 13;
	int A_EVT				= 15;
	int A_EVT_ED			= 16;
	int A_TSK				= 17;
	int A_TSK_ED			= 18;
	int A_NOTES			= 19;
	int A_NOTES_ED		= 20;
	int A_EDIT				= 23;
	int A_DEL				= 24;
	int A_DS				= 4;
	int A_SMS               = 33;
	int A_GROUPS			= 12;
	int A_CAT				= 11;
	int A_BKM               = 35;
	int A_CON               = 36;
	int A_DOC               = 37;
	int A_INFLATE			= 21;
	int A_REG				= 5;

	/**
	 * Sort-order codes continue the A_ numbering at 26 to 32 without clashing with the action
	 * codes.
	 */
	int A_SORTBY_PRIO		= 26;
	int A_SORTBY_ALPHA		= 27;
	int A_SORTBY_DUE		= 28;
	int A_SORTBY_DESC		= 29;
	int A_SORTBY_ASC		= 30;
	int A_SORTBY_DURATION	= 31;
	int A_SORTBY_SIZE		= 32;

	/**
	 * ColorLBAR is the 0x20-alpha version of Color_BAR's 0x50-alpha color, with the same RGB.
	 */
	int ColorLBAR = 0x200040A0;
	int Color_BAR = 0x500040A0;
	int Color_BAR2 = 0x50DF749F;
	int Color_BAR_EARLY = 0xFFFFFFFF;

	/**
	 * The public static final modifiers are redundant in an interface and change nothing.
	 */
	public static final String Geo__Hint = "<lat>   <long>";
	public static final String Subj_Hint = "<subject>";
	public static final String Loc__Hint = "<location>";
	public static final String Text_Hint = "<text>";
	public static final String Unk__Hint = "<unnamed>";

	String Hex_0x = "0x";
	String Comma = ",";
	String LOGINFO = "loginfo.txt";

	/**
	 * TASKS_ and NOTES_ codes start at 1, leaving 0 unused.
	 */
	int TASKS_INTERN	= 1;
	int TASKS_ASTRID	= 2;
	int TASKS_BAKER		= 3;
	int TASKS_PI		= 4;

	int NOTES_INTERN	= 1;
	int NOTES_OI		= 2;
	int NOTES_PI		= 3;

	/**
	 * Negative, unlike the zero-based _POS indexes below.
	 */
	int X_ = -1;
	int Y_ = -2;
	int Z_ = -3;

	String PRIO_TXT = "prio";
	/**
	 * Positions 0 to 22 are each used exactly once. OTM_POS (3) is declared after OAD_POS (4), so
	 * read the values, not the order, when adding a position; the next free one is 23.
	 */
	int IID_POS=0;
	int CID_POS=1;
	int OEV_POS=2;
	int OAD_POS=4;
	int OTM_POS=3;
	int BEG_POS=5;
	int END_POS=6;
	int DUR_POS=7;
	int SID_POS=8;
	int URL_POS=9;
	int SUM_POS=10;
	int VIS_POS=11;
	int TRN_POS=12;
	int DSC_POS=13;
	int LOC_POS=14;
	int TZ__POS=15;
	int DAD_POS=16;
	int RR__POS=17;
	int EVS_POS=18;
	int RMD_POS=19;
	int ATT_POS=20;
	int LDT_POS=21;
	int ORG_POS=22;

	int WD_NONE		= 0;
	int WD_ALL		= 1;
	int WD_NOTDONE	= 2;
	int WD_OVERDUE	= 3;
	int WD_TT		= 4;
	int WD_RRULE	= 5;
	int WD_FUTURE	= 6;

	String CAL_id = "calendar_id";
	String EVENT_id = "event_id";

	/**
	 * These column-name arrays are built from the DAT_, ACCOUNT_, RMD_ and EVENT_id constants. The
	 * qualified SDK_def. form lets them name constants declared further down, which a bare forward
	 * reference in a field initializer would not allow. Each array is a single shared instance
	 * seen by every reader.
	 */
	String[] ID_PROJ	= { SDK_def.DAT_id };
	String[] ID_CAL_PROJ = { SDK_def.DAT_id, CAL_id };
	String[] ACC_PROJ = { SDK_def.DAT_id, SDK_def.ACCOUNT_NAME, SDK_def.ACCOUNT_TYPE };
	String[] URL_PROJ = { SDK_def.DAT_url };
	String[] VIS_PROJ = { SDK_def.DAT_vis2 };
	String[] ORG_PROJ = { SDK_def.DAT_org };
	String[] RMD_FIELDS = { SDK_def.RMD_MINS, SDK_def.RMD_METHOD, SDK_def.DAT_id, EVENT_id };

	String SIM_CARD = "vnd.sec.contact.sim";
	String GMAIL_ACCOUNT = "com.google";

    String TARGET_DB = "targetDB";

	String AndroidKeyStore = "AndroidKeyStore";

	int A_SET = 2;
	int A_PROFILES = 6;
	int A_SET_SRV = 3;
	int A_TSYNCD = 10;
	int A_TSYNC = 9;
	String RESTRICT_SERVERUSR = "serverUsr";
	String RESTRICT_ESDO = "ESDO";
	int A_CLG = 34;
	String ACCOUNT_NAME = "account_name";
	String ACCOUNT_TYPE = "account_type";
	String APPLY_Txt = "$APPLY";

	int REP_SP = 5;

    String Unknown = "unknown";
    String Unk_Widget = "  --";
    String SWidget = "SWidget";
    String DWidget = "DWidget";
	String RMD_METHOD = "method";
	String RMD_MINS = "minutes";
    String NID_SUFF = "_NID.txt";
    String REG_FILE = "reg.txt";
	int SIZE_XS = 12;
	int SIZE_S = 16;
	int SIZE_M = 20;
	/**
	 * (long)(1 * MIN) is 60000 ms and the REDU variant is 10000 ms. MIN and SEC are already long,
	 * so the casts change nothing.
	 */
	long HDUP_TIMEOUT = (long)(1 * MIN);
	long HDUP_TIMEOUT_REDU = (long)(10 * SEC);
    String UnknownMail = "<unknown@unknown.com>";
    String Unknown_Val = "<unknown>";
    String PWD_x = "x";
    String PWD_BLIND = "xxxxxxxxxx";
    String USR_DEFAULT = "xxx";
    String None_V = "<none>";
    String Unk = "---";
    int SIZE_TITLE = 63;

    String DB_Inbox = "inbox";
    String DB_Sent = "sent";
    /**
     * Concatenated at compile time to "_sent" and "_inbox".
     */
    String X_DB_Sent = "_"+DB_Sent;
    String X_DB_Inbox = "_"+DB_Inbox;
    int STD_HEIGHT = 533;
    int STD_WIDTH = 320;
    int EXT_WIDTH = 450;

	String PRV_FILE = "prv.txt";
	String CNT_FILE = "cnt.txt";
	String NM_CAL = "CAL";
	String MPS_FILE = "mps.txt";
	String NM_PRO = "PRO";
	String NM_UNK = "UNK";
	String NM_STD = "STD";
	String NM_LITE = "LITE";
	String FARD_Start= "start deletion of unsued items";
	String FORCESLOW = "forceslow";

    String CONTENT = "content://";
    String HTTPS = "https://";
	String Is_FOREVER = "forever";
	String Is_DONE = "done";
    String Is_CANCEL = "cancel";
	String Is_FAR_FUTURE = "far future";
	String Is_RR ="RR";

	String T_DEL = " (DELETED)";
	String T_EXD = " (EXDATE)";
	String T_EXD_X = " (EXDATE %)";
	String T_INV_X = " (INVISIBLE %)";
	String T_RR = " (RRULE)";

	String CAT_BOOKMARK = "BOOKMARK";
	String CAT_BOOKMARKS = "BOOKMARKS";
	String CAT_HISTORY = "HISTORY";

	// SQL fragments
	String _AND_ = " AND ";
	/**
	 * SQL fragments carry their own spaces so they can be concatenated directly: "a" + _AND_ + "b"
	 * gives "a AND b", and a column name plus _Is_Null gives "col IS NULL".
	 */
	String _OR_ = " OR ";
	String _Is_Null = " IS NULL";
	String _BEGIN_ = "BEGIN";
	String _END_ = "END";

    int DUE_DATE_DIALOG_ID = 0;
    int DUE_TIME_DIALOG_ID = 1;
	int START_DATE_DIALOG_ID = 2;
    int START_TIME_DIALOG_ID = 3;
	int LAST_DATE_DIALOG_ID = 4;
	int LAST_TIME_DIALOG_ID = 5;
	String ENG_uid			= "UID";
	/**
	 * The (long) cast widens 24 before the multiply, giving 1440 as a long.
	 */
	long MINS_PER_DAY 		= (long)24*60;
	String ENG_class		= "CLASS";
	String ENG_sum			= "SUMMARY";
	String ENG_dsc			= "DESCRIPTION";
	String ENG_loc			= "LOCATION";
	String ENG_status		= "STATUS";
	String ENG_transp		= "TRANSP";
	String ENG_dtstart		= "DTSTART";
	String ENG_dtstart_uzo	= "DTSTART_UZO";
	String ENG_dtend		= "DTEND";
	String ENG_dtend_uzo	= "DTEND_UZO";
	String ENG_dtorig		= "ORIGSTART";
	String ENG_dtorig_uzo	= "ORIGSTART_UZO";
	String ENG_exdates		= "EXDATES";
	String ENG_rr_int		= "RRULE_INT";
	String RR_FREQ = "FREQ";
    /**
     * S_COMPLETED is 0 and the other status codes are 1 to 3, declared out of order among the ENG_
     * names.
     */
    int S_NEEDS_ACTION	= 1;
	int S_IN_PROCESS	= 2;
	String ENG_subj = "SUBJECT";
    int S_CANCELLED	= 3;

	int S_COMPLETED	= 0;
    int DAYS_PER_WEEK = 7;
    int HOURS_PER_DAY = 24;
    int MINS_PER_HOUR = 60;
    int SECS_PER_MIN = 60;
    /**
     * SECS_PER_HOUR is 3600. SECS_PER_DAY further down is 3600*24 = 86400, computed in int and
     * then widened to long.
     */
    int SECS_PER_HOUR = SECS_PER_MIN * MINS_PER_HOUR;
    int MONTHS_PER_YEAR = 12;
    int MIN_YEAR = 1996;
    int MAX_YEAR = 3000;
    int V999 = 9999;
    int TPD_MAX = 180;
    int LLC_DEFAULT = 10;

    int EVENTSTATUS_VISIBLE = 0;
    int EVENTSTATUS_INVISIBLE = 2;

	// sync triggers
    int TS_DEFAULT = 0;
    int TS_BOOT = 1;
    int TS_INACTIVE = 2;
    int TS_APP_START = 3;
    int TS_ALARM_START = 4;
    int TS_FORCED = 5;
    int TS_CHANGED = 6;
    int TS_PROFILE = 7;
    long SECS_PER_DAY = SECS_PER_HOUR * HOURS_PER_DAY;

	// provider column names
	String DAT_id = "_id";
	String DAT_title = "title";
	String DAT_name = "name";
	String DAT_url = "url";
	String DAT_vis1 = "visibility";
	String DAT_vis2 = "accessLevel";
	String DAT_dsc = "description";
	String DAT_loc = "eventLocation";
	String DAT_tz = "eventTimezone";
	String DAT_dtstart = "dtstart";
	String DAT_dtend = "dtend";
	String DAT_duration = "duration";
	String DAT_rr = "rrule";
	String DAT_rdate = "rdate";
	String DAT_oev1 = "originalEvent";
	String DAT_oev2 = "original_sync_id";
	String DAT_dtorig = "originalInstanceTime";
	String DAT_allDay = "allDay";
	String DAT_allDay_orig = "originalAllDay";
	String DAT_subj = "subject";
	String DAT_cat = "categories";
	String DAT_text = "text";
	String DAT_person = "person";
	String DAT_transp1 = "transparency";
	String DAT_transp2 = "availability";
	String DAT_provider = "provider";
	String DAT_bkm = "bookmark";
	String DAT_evs = "eventStatus";
	String DAT_wpID = "wpID";
	String DAT_org = "organizer";
	String DAT_has_rmd = "hasAlarm";
	String DAT_has_att = "hasAttendeeData";
	String DAT_lastDate = "lastDate";
	String DAT_sync_id = "_sync_id";

	// AlarmSettings
	String ENG_A_MSG = "ALARM_MSG";
	String ENG_A_ACTION = "ALARM_ACTION";
	String ENG_A_TIME = "ALARM_TIME";
	String ENG_A_REL = "ALARM_REL";
	String ENG_A_DUR = "ALARM_DUR";
	String ENG_A_TORIG = "ALARM_TORIG";

	int RMD_POS_MINS = 0;

	// DeviceID in settings
	int DEVID_FULL	= 0;
	int DEVID_BASE	= 1;
	int DEVID_ALTA	= 2;

	String ID_0 = "id=0";

	// match positions
	int AT_BEGIN = 1;
	int AT_END = 2;
	int AT_BOTH_ENDS = 3;
	int AT_ALL = 4;

	// connection types
	int CONN_ANY = 0;
	int CONN_WIFI = 1;
	int CONN_MOBILE = 2;
	int CONN_ETHERNET = 3;

	int ICON_NORMAL = 0;
	int ICON_ACTIVE = 1;
	int ICON_RED = 2;
	int ICON_YELLOW = 3;

	int JOBID_TSYNC = 0;
	int JOBID_WSYSYNC = 1;
	int JOBID_WTASKS = 2;
	int JOBID_WNOTES = 3;

	int PI3_DEMO = 0;
	int PI3 = 1;
	int PI4 = 2;

	/**
	 * A null constant typed as KeyH, so code can pass an undefined KeyH with that static type.
	 */
	KeyH KeyH_UNDEF = null;

	String RESTRICT_SERVERURL = "serverURL";
	String ENG_geo_lat	= "GEO_LAT";
	String ENG_geo_long	= "GEO_LONG";
	String ENG_text		= "TEXT";
	String TZ_GMT = "GMT";
	String TZ_UTC = "UTC";
	String TZ_DATE = "DATE";
	String TZ_SYSTEM = "system";

	String M_MISSED					= "MISSED";
	String M_IN 					= "IN";
	String M_OUT 					= "OUT";
	String M_REJECT 				= "REJECT";
	String M_FILTER 				= "FILTER";
	String M_DEL 					= "DEL";
	int SLOG_SEND					= 0;
	int SLOG_MAIL					= 1;
    int SLOG_KEEP					= 2;
	int SLOG_DEL					= 3;
	String URI_DEFAULT = SDK_def.HTTP+"www.";
	String HTTP = "http://";
	/**
	 * The MSG_ values ascend from MIN through SMALL and LARGE to MAX: 5000, 20000, 50000, 2000000.
	 */
	int MSG_MIN = 5000;
	int MSG_SMALL = 20000;

	int MSG_LARGE = 50000;
	int MSG_MAX = 2000000;
	String UTF8 = "UTF-8";
	String C_ABrack = ">";
	String O_ABrack = "<";
	/**
	 * A single backslash character, unlike BSl, which holds two.
	 */
	char BkSlash_ch = '\\';
	String BkSlash = "\\";

	// log handling results
	int LOGS_NONE = 0;
	/**
	 * Log outcome codes run 0 to 6, each distinct.
	 */
	int LOGS_NOT_FOUND = 1;
	int LOGS_SENT = 2;
	int LOGS_PARTIALLY = 3;
	int LOGS_KEPT = 4;
	int LOGS_DELETED = 5;
	int LOGS_MAIL = 6;

}
