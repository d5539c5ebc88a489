package com.belbelor;

/**
 * interface syerror<br>
 * SYERROR Declarations<br>
 * 
 * common constants for SDK, plugin and engine
 */
public interface syerror {
	/*
	** syError
	*/
	// synthesis specific return values
	public short LOCERR_OK = 0;
	/**
	 * Interface fields are implicitly public static final compile-time constants and are inlined
	 * into the classes that use them, so changing a value needs those users recompiled. The LOCERR
	 * codes are not listed in numeric order; each must stay unique within the 20000 block.
	 */
	public short LOCERR_WRONGUSAGE = 20015;
	public short LOCERR_EXPIRED = 20014;       // !< Demo version has expired license
	public short LOCERR_BADREG = 20018;        // !< Badly registered (missing cert.)
	public short LOCERR_PROCESSMSG = 20007;    // !< Unexpected data received
	public short LOCERR_CFGPARSE = 20010;      // !< error in syncconf.xml
	public short LOCERR_NOCFG = 20012;         // !< no syncconf.xml found
	public short LOCERR_RECVDATA = 20005;      // !< Invalid SYNCML data received
	public short LOCERR_BADCONTENT = 20006;    // !< Invalid SYNCML content
	public short LOCERR_TOONEW = 20029;        // !< Too new demo version
	public short LOCERR_WRONGPROD = 20031;     // !< License is not for this product
	public short LOCERR_USERSUSPEND = 20032;   // !< Suspended by Gentle User Abort
	public short LOCERR_TOOOLD = 20033;        // !< Too old version number of dbapi plugins
	public short LOCERR_LOCDBNOTRDY = 20036;   // !< Error in local database
	public short LOCERR_RESTART = 20037;       // !< Restart requested
	public short LOCERR_SRVNOTFOUND = 20047;   // !< Server target name not known
	public short LOCERR_BADURL = 20046;        // !< Bad Server URL
	public short LOCERR_DS_ABORT = 20048;      // !< Abort requested by datastore
	public short LOCERR_EMPTYANSWER = 20049;   // !< Empty answer received from server
	public short LOCERR_TRANSPFAIL = 20043;    // !< Transport failed (maybe server not reachable?)
	public short LOCERR_SYNNOTREACH = 20050;   // !< Server not reachable (probe ping failed)
	public short LOCERR_NO_WIFI = 20051;       // !< upload and download needs wifi
	public short LOCERR_DURING_LICVF = 20052;  // !< Syncing disallowed during license verification
	public short LOCERR_PRO_REQUIRED = 20053;  // !< Uploading disallowed in free version
	public short LOCERR_DEL_ACCOUNT = 20054;   // !< Only deleting accounts not allowed
	public short LOCERR_FORCED_SLOW = 20055;   // !< SlowSync forced but not allowed now
	public short LOCERR_DEFAULT_SMS = 20056;   // !< Not the default SMS app
	public short LOCERR_LOW_BATTERY = 20057;   // !< too low battery
	public short LOCERR_BAD_SYSTIME = 20058;   // !< bad system time
	public short LOCERR_NO_ACCOUNT = 20059;    // !< for this account (name) no Google account available yet
	public short LOCERR_SSL_HOSTNAME = 20060;  // !<  no matching HTTPS server or hostname not enabled in SSL certificate
	public short LOCERR_SSL_ANCHOR = 20061;    // !< Some CAs not trusted for authentication
	public short LOCERR_SSL_INSECURE =20062;   // !< SSL anchor insecure
	public short LOCERR_NO_MULTIPATH =20063;   // !<  multipath not enabled or not available
	public short LOCERR_NO_WPWD = 20064;       // !<  winpwd license feature required
	public short LOCERR_SHORT_WPWD = 20065;    // !<  winpwd too short
	public short LOCERR_BOOKMARKS = 20066;     // !<  only bookmarks found
	public short LOCERR_GOOGLE_ACCS =20067;    // !<  for this account (name) no Google accounts available yet
	public short LOCERR_TOO_EARLY =20068;      // !<  Device needs to check in first
	public short LOCERR_NO_ITEMS =20070;       // !<  no items found
	/**
	 * These codes share the 20000 block with the ones above, so a new code must avoid every value
	 * already taken there, not only its neighbours.
	 */
	public short LOCERR_NOCONN         =  20026;
	public short LOCERR_OUTOFRANGE     =  20042;
	public short LOCERR_ALREADY 	   =  20028;
	public short LOCERR_USERABORT      =  20017;
	public short LOCERR_LIMITED       	= 20019;
	public short LOCERR_CERT_EXPIRED  	= 20021;
	public short LOCERR_CERT_INVALID  	= 20022;
	public short LOCERR_INCOMPLETE    	= 20023;
	public short LOCERR_OUTOFMEM     	= 20025;

	public short LOCERR_NOTIMP          = 20030;
	public short LOCERR_TRUNCATED       = 20040;
	// http specific
	public short LOCAL_STATUS_CODE         =  10000; // <!> HTTP_operation specific error code
	public short LOCERR_HTTP               =  30000; // <!> HTTP internal transport error (no real HTTP error)
	/**
	 * The DB_ codes lie between 101 and 514, well apart from the 10000, 20000 and 30000 ranges, so
	 * a single short can carry either kind without clashing.
	 */
	public short	DB_Fatal = 500; // !< Internal fatal failure
	public short	DB_CommandNotImpl = 501; // !< Command not implemented
	public short	DB_DTD_notSupported = 505; // !< DTD not supported
	public short	DB_NotSupported = 406; // !< Server refuse to accept content type
	public short	DB_NotAllowed = 405; // !< Target data doesn't support the Command
	public short	DB_UnsupportedMedia = 415; // !< Unsupported media type
	public short	DB_NotFound = 404; // !< Target Local DB couldn't be opened
	public short	DB_AuthRequired = 509; //!< AuthRequired error
	public short	DB_SyVersNotSupported = 513; //!< SyncVersion not supported
	public short	DB_Cancelled = 514; // Canceled at the client side
	public short	DB_SyncFailed = 512; // Server denies sync
	public short	DB_Unauthorized = 401; // !< Target Server refuse to perform the requested action
	public short	DB_Forbidden = 403; // !< Target Server refuse to perform the requested action
	public short	DB_ProxyAuth = 407; // !< Required Authorization
	public short	DB_SlowSyncRequired = 508; // !< slow sync required
	public short	DB_BadRequest = 400; // !< Execution failed due to a Bad request
	public short	DB_IncompleteCommand = 412; // !< Bad request, more data needed
	public short	DB_NoContent = 204; // !< A command that should get data got an empty response.
	public short	DB_ServiceUnavail = 503; // !< Service unavailable
	public short	DB_TooManySessions = 101; // !< Too Many Sessions
	public short	DB_ServerError = 511; // Server has encountered an error
	public short	DB_Error = 510; // Client has encountered an error
	public short	DB_Full = 420;
}
