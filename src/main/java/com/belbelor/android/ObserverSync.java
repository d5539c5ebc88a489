/*
 * ContentObserver base whose subclasses supply a URI and a store. On a change it queues a
 * san_message for that store with the engine. onChange ignores changes while the matching edit
 * screen is open and only sets obsTasks or obsNotes. Otherwise doChange checks the profile and
 * observation switch, connects the engine under the P lock and queues the message unless the last
 * push is still pending. register wires oCON, oEVT, oSMS and oCLG once, and update re-registers
 * oTSK and oNOT whenever their configured type changes.
 */
package com.belbelor.android;

import android.database.ContentObserver;
import android.net.Uri;

import com.belbelor.SDK_util;
import com.belbelor.datastore;
import com.belbelor.during;
import com.belbelor.profile;
import com.belbelor.san_message;
import com.belbelor.setup;
import com.belbelor.uiapp;

public abstract class ObserverSync
extends ContentObserver
{
    private static String TAG_S( String mn)
    {
        return SDK_util.TAG_Cl(ObserverSync.class, mn);
    }
    public ObserverSync()
    {
        // With no Handler, onChange runs on the thread that dispatches the change instead of being
        // posted to a looper.
        super( /* handler */ null);
    }
    @Override
    public void onChange( boolean selfChange)
    {
        // The older callback forwards a null uri, which doChange compares as the string "null".
        onChange( selfChange, null);
    }
    /**
     * -1 means update has not registered this observer yet.
     */
    protected int cur_type = -1;
    protected datastore ds;
    public abstract Uri get_uri();
    protected boolean reqPRO = false;
    public static boolean obsTasks = false;
    public static boolean obsNotes = false;
    /**
     * Advanced once for the first title line and once more after the queue attempt, so each
     * non-self, non-raw change adds 2.
     */
    private static int cChg = 0;
    @Override
    public void onChange( boolean selfChange, Uri uri)
    {
        String TAG_M = TAG_S( "onChange");
        if( ds == null)
            return;
        if( ( ds == datastore.ds_TSK) && ( util_base.tasks_fA != null) )
        {
            obsTasks = true;
            SDK_util.Log_t( TAG_M, "no observing during tasks edit");
            return;
        }
        if( ( ds == datastore.ds_NOTES) && ( util_base.notes_fA != null) )
        {
            obsNotes = true;
            SDK_util.Log_t( TAG_M, "no observing during notes edit");
            return;
        }
        doChange( TAG_M, ds, uri, selfChange);
    }
    public static void doChange(String TAG_M, datastore ds, Uri uri, boolean selfChange)
    {
        // Cleared on every change. It is set again only when the engine path runs, to true if the
        // engine was not connected beforehand.
        setup.obsvUp = false;
        int curP = setup.curP_noConn( TAG_M);
        if( curP < 0 )
            return;
        if( curP > 0 )
        {
            String vaf_txt = SDK_util.VA_PRead( "taf.txt");
            // For a positive profile, observing is on only when taf.txt is non-empty and does not
            // start with "-".
            profile.obsv = !( SDK_util.empty( vaf_txt) || SDK_util.SameBegin( vaf_txt, "-") );
        }
        if ( !profile.obsv)
            return;
        boolean eConn = setup.engineConnected;
        // Compared as strings, so a null uri never matches unless SMS_RAW_URI is also null.
        boolean sRaw = SDK_util.eq( "" + uri, "" + util.SMS_RAW_URI());
        SDK_util.TitleI( "BelbeLor", TAG_M,
            SDK_util.ic_( ++cChg)
            + datastore.dsName_( ds)
            + " / " + util.url_( uri)
            + SDK_util.SP___BoO( "eConn", eConn)
            + SDK_util.SP___BoV( "sRaw", sRaw)
            + " / " + SDK_util.Ass( "curP", profile.curProfile) + " " + setup.pkgName );
        // Self-caused changes and raw SMS changes are only logged.
        if( !selfChange && !sRaw )
        {
            // stays true only if the lock could not be acquired
            boolean fCsend = true;
            Object p = null;
            try
            {
                p = util_custom.P_Acquire( "ObserverSync", false);
                fCsend = false;
                // On timeout, nothing connects or queues, and fCsend stays false.
                if ( !during.InitTimeout( TAG_M))
                {
                    setup.obsvUp = !eConn;
                    main_util.eConnect( TAG_M, util_info.appContext);
                    if( setup.engineConnected && setup.withOBSV() )
                    {
                        san_message sm = new san_message( false);
                        sm.insert_ds( ds);
                        // Skips queuing while the store's last push is still pending, so repeated
                        // changes do not pile up messages.
                        if( !san_message.stillLastPush( ds) )
                        {
                            fCsend = san_message.queue( sm, ds);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                uiapp.du.DebugStack( TAG_M, e, true);
            }
            // Runs after the catch as well, so the lock is released even when queuing throws; p is
            // null if P_Acquire itself threw.
            util_custom.P_Release( p, false);

            ++cChg;
            // The second title line appears when P_Acquire threw or when san_message.queue
            // returned true.
            if ( fCsend)
                SDK_util.TitleI( "BelbeLor", TAG_M,
                SDK_util.ic_( cChg)
                + datastore.dsName_( ds)
                + " / "+util.url_( uri)
                + SDK_util.SP___BoO( "eConn", eConn)
                + SDK_util.SP___BoV( "self", selfChange)
                + SDK_util.SP___BoV( "sRaw", sRaw)
                + " / "+SDK_util.Ass( "curP", profile.curProfile) + " " + setup.pkgName );
        }
    }
    private static void register( ObserverSync o)
    {
        register( o, -1, false);
    }
    /**
     * Only tyEXT apps register, and observers with reqPRO set register only on PRO. cur_type is
     * set before the resolver call, so it changes even if registration throws.
     */
    private static void register( ObserverSync o, int new_type, boolean Log)
    {
        if( !setup.tyEXT())
            return;
        if( o.reqPRO && !setup.tyPRO())
            return;
        o.cur_type = new_type;
        Uri uri = o.get_uri();
        try
        {
            util_info.appResolver.registerContentObserver( uri, true, o);
        }
        catch (Exception e)
        {
            SDK_util.Log_t( "register", "exception");
        }
        if ( Log)
        {
            String TAG_M = setup.pkgName + " " + setup.AppType() 
                    + ( ( new_type == -1) ? "" : " " + new_type)
                    + " / " + util.url_( uri);
            SDK_util.Log_t( "register", TAG_M);
        }
    }
    private static void unregister( ObserverSync o, boolean Log)
    {
        if( !setup.tyEXT())
            return;
        if( o.reqPRO && !setup.tyPRO())
            return;
        // Uses the same guards as register, so an observer skipped there is not unregistered here.
        util_info.appResolver.unregisterContentObserver( o);
        if ( Log)
            SDK_util.Log_t( "unregister", setup.pkgName + " " + setup.AppType());
    }
    public static void CON_register()
    {
        register( oCON);
    }
    public static void CON_unregister()
    {
        unregister( oCON, false);
    }
    public static void EVT_register()
    {
        register( oEVT);
    }
    public static void SMS_register()
    {
        register( oSMS);
    }
    public static void CLG_register()
    {
        register( oCLG);
    }
    public static CON_observer oCON = new CON_observer();
    public static EVT_observer oEVT = new EVT_observer();
    public static TSK_observer oTSK = new TSK_observer();
    public static NOT_observer oNOT = new NOT_observer();
    public static SMS_observer oSMS = new SMS_observer();
    public static CLG_observer oCLG = new CLG_observer();
    /**
     * Example: cur_type -1 with snc_setup 2 only registers. Changing from 2 to 3 unregisters, then
     * registers. 3 to 3 does nothing. When register returns early, cur_type stays -1, so the next
     * call counts as first again.
     */
    public void update( int snc_setup, boolean Log)
    {
        String TAG_M = TAG_S( "update");
        boolean first = ( cur_type == -1);
        boolean chg = ( cur_type != snc_setup);
        if ( Log && chg)
            SDK_util.Log_t( TAG_M, SDK_util.Bo( "first", first) + " " + SDK_util.Bo( "chg", chg)+" / " +ds.dsName+": "+cur_type+" => "+snc_setup);
        if( !first && chg)
        {
            unregister( this, Log);
        }
        if( first || chg)
        {
            register( this, snc_setup, Log);
        }
    }
    /**
     * Set once, even when a negative profile skips all observers, so register never retries.
     */
    static private boolean registered = false;
    static public void update() 
    {
        update( true);
    };
    static private void update( boolean Log) 
    {
        oTSK.update( setup.std.get_typeTasks(), Log);
        oNOT.update( setup.pro.get_typeNotes(), Log);
    };
    static public void register()
    {
        String TAG_M = TAG_S( "register");
        if( !registered)
        if( setup.tyEXT())
        {
            int curP = setup.curP_noConn( TAG_M);
            if( curP < 0)
            {
                registered = true;
                return;
            }
            CON_register();
            EVT_register();
            SMS_register();
            CLG_register();
            // Registers oTSK and oNOT for their current types without logging.
            update( false);
            SDK_util.Log_t( TAG_M, SDK_util.Ass( "curP", curP) +" / " +SDK_util.Bo( "eConn", setup.engineConnected)+" / " + setup.pkgName);
            registered = true;
        }
    } // register
} // ObserverSync
