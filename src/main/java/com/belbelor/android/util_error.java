/*
 * Turns a numeric sync error code into a main message and an optional detail message from string
 * resources. Codes of 30000 and above are HTTP statuses offset by 30000, codes in the 10000 range
 * are local errors, and codes in the 20000 range are engine errors, with 20070 to 20086 naming a
 * datastore. The two wrappers either join both parts with two spaces or store them in a
 * datastore's s1_txt and s2_txt.
 */
package com.belbelor.android;

import com.quadavia.R;
import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.datastore;

public class util_error
{
  //translates error-code to user error-texts
  static public String ErrText (short err, boolean title)
  {
  	 STR s = SDK_util.Str(), ds_error = SDK_util.Str();
  	 ErrText(err, title, s, ds_error);
  	 // The detail is appended only when it is not empty.
  	 if (!SDK_util.empty(ds_error)) s.v = s.v + "  " + ds_error.v;
    
    return s.v; 		
  }
  
  static public void ErrText (short err, datastore ds)
  {
  	 STR s = SDK_util.Str(), ds_error = SDK_util.Str();
  	 ErrText(err, true, s, ds_error);
  	 // Main text goes to the first status line and the detail to the second, with title mode on.
  	 ds.s1_txt = s.v;
  	 ds.s2_txt = ds_error.v;
  }
  
  //---------------------------------------------------------------
  static public void ErrText(short err, boolean title, STR s, STR ds_error)
  {
  	// For example, 30404 is HTTP, err becomes 404, and the message is http_err_404.
  	int err_org = err, http_err = +30000, loc = +10000;
  	boolean http = err_org>=http_err;
  	if (http) err -= http_err;
  	
  	int id = 0;
  	switch (err)
  	{
    case 0: 	id = 	R.string.sync_err_0; break;
    case 420: id = 	R.string.sync_err_420; break;
    case 501: id = 	R.string.sync_err_501; break;
    case 508: id = 	R.string.sync_err_508; break;
    case 505: id = 	R.string.sync_err_505; break;
    case 503: id = 	R.string.sync_err_503; break;
    case 511: id =  R.string.sync_err_511; break;
    case 514: id =  R.string.sync_err_514; break;
    case 513: id =  R.string.sync_err_513; break;
    case 512: id =  R.string.sync_err_512; break;
    case 509: id =  R.string.sync_err_509; break;
    case 510: id =  R.string.sync_err_510; break;
    case 500: id = 	R.string.sync_err_500; break;
    
    //----- HTTP
    
    case 101:
     id = R.string.http_err_101;
    break;
    
    // These HTTP codes share a group that starts at the 401 text and refines it by code; 401 keeps
    // the 401 text.
    case 401: // Unauthorized
    case 404: // Not Found
    case 405: // Method Not Allowed
    case 406: // Not Acceptable
    case 407: // Proxy Authentication Required
    
    case 403: // Forbidden
    
     id = R.string.http_err_401 ;
     if (err==403) id = R.string.http_err_403;
     else if (err==404) id = R.string.http_err_404;
     else if (err==405) id = R.string.http_err_405;
     else if (err==406) id = R.string.http_err_406;
     else if (err==407) id = R.string.http_err_407; 
    
    break;
    
    //----- LOCAL ERRORS using higher ranged values
    
    case 10401:
    // Local codes reuse the HTTP texts: 10404 maps to http_err_404, 10407 to 407, and 10401 to
    // 401.
    case 10404:
    case 10407:
     id = R.string.http_err_401 ;
     if (err==(loc+404)) id = R.string.http_err_404;
     else if (err==(loc+407)) id = R.string.http_err_407; 
    break;
    
    case 10400: id = R.string.sync_loc_400; break;
    case 10510: id = R.string.sync_loc_510; break;
    case 10403:  id = R.string.sync_loc_403; break;
    case 10420:  id = R.string.sync_loc_420; break;
    
    //----- engine errors
    
    case 20006:
    case 20007: id = R.string.sync_err_20006; break;
    case 20012: id = R.string.sync_err_20012; break;
    case 20014: id = R.string.sync_err_20014; break;
    case 20017: id = R.string.sync_err_20017; break;
    case 20018: id = R.string.sync_err_20018; break;
    case 20019: id = R.string.sync_err_20019; break;
    case 20021: id = R.string.sync_err_20021; break;
    case 20022: id = R.string.sync_err_20022; break;
    case 20023: id = R.string.sync_err_20023; break;
    case 20025: id = R.string.sync_err_20025; break;
    case 20026: id = R.string.sync_err_20026; break;
    case 20029: id = R.string.sync_err_20029; break;
    case 20031: id = R.string.sync_err_20031; break;
    case 20032: id = R.string.sync_err_20032; break;
    case 20036: id = R.string.sync_err_20036; break;
    case 20043: id = R.string.sync_err_20043; break;
    case 20046: id = R.string.sync_err_20046; break;
    case 20047: id = R.string.sync_err_20047; break;
    case 20048: id = R.string.sync_err_20048; break;
    case 20049: id = R.string.sync_err_20049; break;
    case 20050: id = R.string.sync_err_20050; break;
    case 20051: id = R.string.sync_err_20051; break;
    case 20052: id = R.string.sync_err_20052; break;
    case 20053: id = R.string.sync_err_20053; break;
    case 20054: id = R.string.sync_err_20054; break;
    case 20055: id = R.string.sync_err_20055; break;
    case 20056: id = R.string.sync_err_20056; break;
    case 20057: id = R.string.sync_err_20057; break;
    case 20058: id = R.string.sync_err_20058; break;
    case 20059: id = R.string.sync_err_20059; break;
    case 20060: id = R.string.sync_err_20060; break;
    case 20061: id = R.string.sync_err_20061; break;
    case 20062: id = R.string.sync_err_20062; break;
    case 20063: id = R.string.sync_err_20063; break;
    case 20064: id = R.string.sync_err_20064; break;
    case 20065: id = R.string.sync_err_20065; break;
    case 20066: id = R.string.sync_err_20066; break;
    case 20067: id = R.string.sync_err_20067; break;
    case 20068: id = R.string.sync_err_20068; break;
    case 20070: id = R.string.sync_err_20070; break;
    
    default : id = 0; break;
    }
  	
    //set error-message according to status-code
    
    // datastore specific errors: 20070 + datastore number
    boolean ds_err =  ((err>=20070) && (err < 20087));
    // For 20070 to 20086 the 20070 text is used even where the switch fell to default, and the
    // datastore number is err minus 20070, so 20073 puts the name of datastore 3 into the message.
    if (ds_err) id = R.string.sync_err_20070;

    // If WithRsc rejects id, the generic sync_err text is used, and the numeric code is appended
    // at the end.
    boolean res = SDK_util.WithRsc(id); 
    String msg = util_info.RS(!res ? R.string.sync_err : id);
    if (ds_err) msg = SDK_util.RTitle(msg, util_info.disp_Nm( datastore.dsN( err - 20070 ), true));
    
		s.v = msg;
		ds_error.v = "";
    // Code 0 keeps its message as the main text, with an empty detail.
    if (err!=0) 
    {
    	if (http) 
    	{ s.v = "http " + SDK_util.E((short) err);   
    	  
    	 if (res) ds_error.v =  SDK_util.Parans(msg);
     } 
    else 
     if (title && res)
     { if (!SDK_util.UserError((short) err))
      {
       s.v = util_info.RS(R.string.sync_err);
       ds_error.v = msg;
      }   
     } 
    }
    
    // For example, an unknown non-HTTP code 999 yields the generic text, two spaces, then the
    // formatted 999.
    if (!res && !http) s.v = s.v + "  " + SDK_util.E((short) err);
  }
}
