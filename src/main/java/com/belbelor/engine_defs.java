package com.belbelor;

///////////////////////////
// Engine definitions
public interface engine_defs extends sync_dbapidef {

	// Sync types
	int SYNC_2WAY = 0, SYNC_1WAY_TO_CLIENT = 1, SYNC_1WAY_TO_SERVER = 2;

	// Synchronization Commands send from UI to engine or as return status/notification
	short
	// commands to engine
	STEPCMD_CLIENTSTART = 1, 										// start client sync (default type)
	STEPCMD_ABORT       = 21,										// abort any operation
	STEPCMD_STEP        = 10,                                       // do some synchronisation steps at UI level or in thread mode
	STEPCMD_GOTDATA     = 11,                                       // data has been received
	STEPCMD_SENTDATA    = 12,                                       // data has been sent

	// possible commands/status values coming from engine on STEPCMD_STEP call
	STEPCMD_OK          = 100,                                      // operation ok
	STEPCMD_PROGRESS    = 101,                                      // operation progress indicator
	STEPCMD_ERROR       = 102,                                      // operation error indicator
	STEPCMD_DONE        = 120,                                      // done, no further STEPCMD_STEP call
	STEPCMD_SUSPEND     = 20,                                       // suspend session
	STEPCMD_RESTART     = 121,                                      // all is done but UI should restart sync immediately with new STEPCMD_STEP
	STEPCMD_TRANSPFAIL  = 22,                                       // transport failure
	STEPCMD_NEEDDATA    = 111,                                      // engine needs data
	STEPCMD_SENDDATA    = 110;                                      // we have some data from session for the client (SyncML Message)

	// ClientEngine events (PEV_xxx)
	short                        PEV_NOP          = 3              // no operation
			, PEV_PREPARING    = 17					 // preparing
			, PEV_SENDSTART    = 6                                  // will START sending a package
			, PEV_SENDEND      = 7                                  //  done sending a package
			, PEV_RECVSTART    = 8                                  // NOW receiving package
			, PEV_RECVEND      = 9                                  //  done receiving package
			, PEV_ALERTED      = 19                                 // Alert sent (SyncML only)
			, PEV_DISPLAY100   = 14                                 // display event
			, PEV_SYNCSTART    = 20                                 // Start  of sync for a datastore
			, PEV_ITEMRECEIVED = 21                                 // item has been received
			, PEV_ITEMSENT     = 22                                 // item has been sent
			, PEV_ITEMPROCESSED= 23                                 // item has been processed
			, PEV_SYNCEND      = 24                                 // End    of sync for a datastore
			, PEV_DSSTATS_L    = 25                                 // local datastore stats (after sync)
			, PEV_DSSTATS_R    = 26                                 // remote datastore stats (after sync)
			, PEV_DSSTATS_E    = 27                                 // error statistics (after sync)
			, PEV_DSSTATS_D    = 30                                 // debug datastore info (after sync)
			, PEV_SESSIONSTART = 15                                 // Start  of entire sync session (all datastores)
			, PEV_SESSIONEND   = 16                                 // End    of entire sync session
	;

	// config info related
	short VALTYPE_INT8 = 1
			, VALTYPE_INT16 = 2
			, VALTYPE_INT32 = 3
			, VALTYPE_INT64 = 4
			, VALTYPE_TEXT = 20
			, VALTYPE_BUF = 10;
	/**
	 * Suffixes appended to a value name to address related information about that value.
	 */
	String VALSUFF_NAME = ".VALNAME";
	String VALSUFF_TZNAME = ".TZNAME";
	String VALSUFF_ARRSZ = ".ARRAYSIZE";
	String VALNAME_FLAG = ".FLAG";

	short LEM_CSTR   = 0x04;

	// source ID's
	int KEYVAL_ID_UNKNOWN = -1, KEYVAL_ID_FIRST = -2, KEYVAL_ID_NEXT = -3, KEYVAL_ID_NEW_DEFAULT = -5;

	// character set globals
	short CHS_UTF8 = 4;  // UTF-8


	//--------------------
	// engine information keys
	//--------------------
	// root config dirs
	String KEY_PROFILES  = "/profiles",
			KEY_CONFIGVARS = "/configvars",
			KEY_LICENSING = "/licensing",
			KEY_ENGINEINFO = "/engineinfo";


	/**
	 * Bit masks combined with OR. INVIS, EXTRAS and AUTOSYNC values share bit positions;
	 * INVIS_SYNCMLVERS, EXTRAS_DATERANGE and AUTOSYNC_TIMED are all 0x1. Each group therefore
	 * belongs in its own flag word.
	 */
	int
	// extra config
			EXTRAS_DATERANGE         = 0x1,

	// invisible items
			INVIS_SYNCMLVERS           = 0x1,    // SyncML version
			INVIS_IGNORE_SSL           = 0x2,
			INVIS_HTTP_AUTH           = 0x4,
			INVIS_DIAG_TITLE            = 0x8,
			INVIS_ALT_MODEL              = 0x10,   // alternative model
			INVIS_CHK_UPDATES             = 0x20, // update check
			INVIS_PROFILES             = 0x40,  // profile settings
			EXTRAS_INVIS_DATERANGE            = 0x800000,
			EXTRAS_INVIS_MORE                 = 0x1000000,
			EXTRAS_INVIS_VISIBILITY           = 0x2000000,
			EXTRAS_INVIS_ORGANIZER            = 0x4000000, // organizer related data
			EXTRAS_INVIS_BDAY                 = 0x8000000, // birthday and anniversary
			EXTRAS_INVIS_CREDEL               = 0x10000000,
			EXTRAS_MASKED  = 0x20000000,

			EXTRAS_PUSHFILTER = 0x200,
			EXTRAS_NO_CAT_PREFIX = 0x100,        // categories published without prefix
			EXTRAS_SEAL_ACCOUNTS = 0x40000000,
	// automatic synchronizations
			AUTOSYNC_TIMED   = 0x1
			, AUTOSYNC_OFF     = 0x2
	;

	// Keywords for dangerous sync types

	int DANGERFLAG_WILLZAPSERVER = 0x2; // will zap server data
	/**
	 * Separate bits, so one value can report both client and server data loss (0x3).
	 */
	int DANGERFLAG_WILLZAPCLIENT = 0x1; // will zap client data
}
