package com.belbelor;

/**
 * Each flag is a single distinct bit, so flags can be OR-ed into one int and tested with &. The
 * highest bit used is 30; bit 31 would make the value negative.
 */
public interface TRANSPFLAG {

	final public static int ASK_MD5_AUTH			= 0x100;
	final public static int BKMS_IS_TEXT			= 0x20000;       // bookmarks are in text format
	final public static int BKMS_SAMSUNG			= 0x4000000;    // bookmarks are in xml format
	final public static int CRE_NEW_CAL				= 0x8000000;    // try to create new Calendar for sync
	final public static int DOCS_IS_TEXT			= 0x4000;       // documents are in text format
	final public static int EVT_USERZONE			= 0x100000;    // use UserZone for events
	final public static int FOLD_IS_TEXT			= 0x80000;    // folders are in text format
	final public static int HTTP_AUTH				= 0x1000;       // AUTH not in SyncHdr but in HTTP header
	final public static int IGNORE_SSL				= 0x1;
	final public static int MESSAGES_20000			= 0x8000;   // mails can be up to 20k
	final public static int NO_LOGGING				= 0x20000000;   // disable XML logging
	final public static int NO_SET_FILES			= 0x40000000;   // disable creation of devInf and swStrings
	final public static int PI_NOTES              	= 0x2000000;	// patch incoming notes
	final public static int PI_TASKS                = 0x1000000;	// use primary Key to determine if item already exists, otherwise fall back to BinId only when primary key does not exist
	final public static int SAV_MD5_AUTH			= 0x200;
	final public static int SCHEME_1_5_9			= 0x10000;     // SML Data format is 1.5.9
	final public static int TSK_USERZONE			= 0x200000;   // use UserZone for tasks
	final public static int USR_AS_ORG				= 0x10000000;   // use user name as organization in SyncHdr
	final public static int WIFI_CHK_ONLY			= 0x40000;    // Wifi chk only, no RunUI
	final public static int WIFI_REQUIRED			= 0x2000;       // Wifi is required
	final public static int WITH_RSA				= 0x800;        // support RSA Authentication
}
