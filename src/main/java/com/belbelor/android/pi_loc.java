/*
 * Keeps an in-memory list of task location rows, loaded by init from a content provider, and maps
 * it to one comma-separated location string per task. get rebuilds a task's string and moves the
 * first "lat lon" pair into the lat and lon holders. set spreads a new string over the task's
 * existing rows in list order, updating, deleting and inserting rows through the shared resolver
 * so the provider and the list stay in step. init must run before get or set, because it sets
 * engine, entries and locUri.
 */
package com.belbelor.android;

import android.content.ContentValues;
import android.net.Uri;

import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.engine_glue;
import com.belbelor.list_util;
import com.belbelor.tokens;
import com.belbelor.uiapp;

public class pi_loc extends SDK_util
    {
    private static final String TAG_C = "pi_loc" ;
    private static final String TAG_S ( String s ) { return TAG_C + "." + s ; }

    private static engine_glue engine ;
    private static list_util<pi_loc> entries ; // pi_loc
    private static Uri locUri ;

    /**
     * iID is the provider row id and stays null until insert succeeds; taskID is the owning task;
     * loc is one location piece.
     */
    private String iID ;
    private int taskID ;
    private String loc ;

    public pi_loc ( int ti , String locSR )
        { assign ( null , ti , locSR ) ; }

    /**
     * Takes column 0 as the id, column 2 as the task id and column 3 as the location text.
     */
    public pi_loc ( cur_util cR )
        { assign ( cR.Dat ( 0 ) , cR.DatI ( 2 ) , cR.Dat ( 3 ) ) ; }

    private void assign ( String id , int ti , String locSR )
        {
        this.iID = id ;
        this.taskID = ti ;
        this.loc = locSR ;
        }

    public static void init ( )
        {
        engine = uiapp.du ;
        entries = new list_util<pi_loc> ( ) ;
        locUri = util_tasks.PI_LOC_URI ( ) ;
        if ( engine.fDBG )
            util.DispDBFields ( locUri , null , null , "dbg=7 tim=2" , false ) ;
        // Every provider row becomes a cached entry, and each call to init rebuilds the list from
        // scratch.
        for (cur_util cR = new cur_util ( locUri , util_tasks.PI_LOC_PROJ , util.QD0 ( ) ) ;
                       cR.CStep ( ) ;       )
            entries.insert ( new pi_loc ( cR ) ) ;
        }

    /**
     * Accepts a nonzero number inside [mn, mx], or a zero written as "0" or as "0." with trailing
     * zeros. "0.000" is trimmed to "0." and passes, while "00" is trimmed to "" and fails, so text
     * that atod reads as zero passes only in these spellings.
     */
    private static boolean is_real ( String s , double mn , double mx )
        {
        double r = atod (s) ;
        if ( r!=0 && r>=mn && r<=mx ) return (true) ;
        if (eq(s,"0")) return (true) ;
          while ( SameEnd ( s , "0" ) ) s = CutEnd ( s , "0" ) ;
          return (eq(s,"0.")) ;
          }
    private static boolean is_geo ( String s , STR lat , STR lon )
        {
        // Needs exactly two space-separated parts, a latitude within ±90 and a longitude within
        // ±180, e.g. "48.2 16.37"; the holders are filled only on success.
        String[] t = s.split(" ") ;
        if (Len(t)!= 2) return (false) ;
        boolean is = (is_real ( t[0] ,-90,90) && is_real ( t[1] , -180,180)) ;
        if (is)
            { lat.v = t[0] ; lon.v = t[1] ; }
        return (is) ;
          }
      public static String get ( String id , STR lat , STR lon )
        {
        int ti = atoi ( id ) ;
        // The holders are cleared first so they stay null when no geo pair is found.
        lat.v = null ; lon.v = null ;
        String locSR = "" ;
        boolean fGeo = false ;
        entries.start ( ) ;
        while ( entries.hasNext ( ) )
            {
            pi_loc lM = entries.next ( ) ;
            if ( lM.taskID != ti ) continue ;
            String s = CutSP(lM.loc) ;
            // Only the first geo-looking piece goes to lat/lon and is left out of the result; any
            // later one is kept as ordinary text.
            if ( !fGeo && is_geo ( s , lat , lon ) ) { fGeo = true ; continue ; }
            locSR = CombineCo ( locSR , s ) ;
            }
        return ( locSR ) ;
        }

     private String disp ( ) { return ( iID + " " + taskID + " " + Apo ( loc ) ) ; }

     private short EInfo ( String tag , boolean fErr )
        {
        // Failure maps to 404 and success to 0; in debug mode the row is logged.
        short rslt = (short) (fErr ? 404 : 0 ) ;
        if ( engine.fDBG ) engine.DebugExotic ( tag , disp ( ) + " / " + E ( rslt ) ) ;
        return rslt ;
        }

    private short insert ( )
        {
        String tag = TAG_S ( "insert" ) ;
        ContentValues dat = new ContentValues ( ) ;
        dat.put("deleted",0) ;
        dat.put("parent_id",taskID) ;
        dat.put("parent_type",1) ;
        dat.put("title",loc) ;
        boolean fErr = true ;
        Uri rslt = util_base.appResolver.insert ( locUri , dat ) ;
        if ( rslt != null )
            {
            fErr = false ;
            // The new id is the last path segment of the returned Uri, and the row joins the cache
            // only after the provider accepted it.
            this.iID = rslt.getLastPathSegment ( ) ;
            entries.insert ( this ) ;
            }
        return ( EInfo ( tag , fErr ) ) ;
        }

    private short update ( String locSR )
        { if ( eq ( this.loc , locSR ) ) return ( 0 ) ; this.loc = locSR ; return ( update ( ) ) ; }

    private short update ( )
        {
        String tag = TAG_S( "update") ;
        ContentValues dat = new ContentValues ( ) ;
        dat.put("title",loc) ;
        Uri uri = Uri.withAppendedPath(locUri,iID) ;
        int rslt = util_base.appResolver.update(uri,dat,null,null);
        return ( EInfo ( tag , rslt < 0 ) ) ;
        }

    private short delete ( )
        {
        String tag = TAG_S ( "delete" ) ;
        Uri uri = Uri.withAppendedPath ( locUri , this.iID ) ;
        int rslt = util_base.appResolver.delete ( uri , null , null ) ;
        // entries.remove drops the element the iterator returned last, so delete is only valid on
        // the element just taken by entries.next, as set uses it.
        if ( rslt > 0 ) entries.remove ( ) ; // remove previously found element
        return ( EInfo ( tag , rslt <= 0 ) ) ;
        }

    public static void set ( String id , String locSR , STR lat , STR lon )
        {
        String tag = TAG_S ( "set" ) ;
        int ti = atoi ( id ) ;
        // The pair is appended only when both holders are non-empty, as its own piece, so get can
        // split it out again.
        if ( ! ( empty ( lat ) || empty ( lon ) ) )
            locSR = CombineCo ( locSR , lat.v + " " + lon.v ) ;
        tokens toks = new tokens ( locSR , "," ) ;
        if ( engine.fDBG ) engine.DebugExotic ( tag , Apo ( locSR ) ) ;
        entries.start ( ) ;
        while ( entries.hasNext ( ) )
            {
            pi_loc lM = entries.next ( ) ;
            if ( lM.taskID!=ti ) continue ;
            // Each existing row of the task takes the next token in list order; an empty token
            // deletes the row, otherwise the row is updated only if its text differs.
            toks.NextToken ( ) ;
            String s = toks.cutSP() ;
            if ( engine.fDBG ) engine.DebugExotic ( tag , Apo("s",s) ) ;
            if ( empty ( s) ) lM.delete ( ) ;
            else lM.update ( s ) ;
            }
        // Tokens left over after all existing rows become new rows for the task, e.g. two rows and
        // tokens "x","y","z" update both rows and insert "z".
        while ( toks.NextToken ( ) )
            {
            String s = toks.cutSP() ;
            pi_loc lN = new pi_loc ( ti , s ) ;
            lN.insert ( ) ;
            }
        }
    } // end//class
