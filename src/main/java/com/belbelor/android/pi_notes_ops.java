/*
 * Acts as a notes data source for the sync engine: it reads and writes rows of a notes content
 * provider and checks each note's content hash against the hash index of notes_account. StartR
 * comes first. It resets state, reads the notes calendar id, opens the cursor and loads the hash
 * index. CurID then turns each cursor row into a notes_entry cached in nHd. ReadFields,
 * UpdateFields, DeleteFields and cmp_elems look entries up there by id, and EndW saves the hash
 * index and drops the cache. Failed writes report 404.
 */
package com.belbelor.android;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.belbelor.BOOL;
import com.belbelor.INT;
import com.belbelor.ItemID;
import com.belbelor.LONG;
import com.belbelor.VAR_String;
import com.belbelor.VAR_module;
import com.belbelor.account;
import com.belbelor.profile;
import com.belbelor.uiapp;

import java.util.ArrayList;
import java.util.List;

public class pi_notes_ops extends ds_hif
    {
    /**
     * Mode of the last engine write, 'I' for insert or 'U' for update; ReadFields passes it to
     * SameHash when durW is set.
     */
    private char fLastMode  ;
    /**
     * Entries read in the current session. StartR creates it, DeleteAll empties it and EndW sets
     * it to null, which ne_of allows for.
     */
    private List<notes_entry> nHd ;
    /**
     * Starts as "1" and is replaced in StartR by the value read for noteCalendarId; every insert
     * and update writes it.
     */
    private String notes_calID ;
    private static final String TAG_C = "pi_ops" ;
    private static final String TAG_S ( String s ) { return TAG_C + "." + s ; }

    public static final String[] PI_NOTES_PROJ =
        { "_id", "title", "note" } ;

    protected account notes_account = new account( "pi_notes" , "") ;

    public pi_notes_ops ( VAR_module engR ) { super ( engR ) ;
            fLastMode = 0 ;
            nHd = null ;
            notes_calID = "1" ;
            }

    /**
     * Builds an entry from the current cursor row, trims subject and text with CutCL, and caches
     * it. Its hash is compared in mode 'R' to set isChanged, and with lForceSlow it is also marked
     * 'c'. Returns the provider id.
     */
    @Override
    protected String CurID ( )
        {
        notes_entry nMem = new notes_entry(this,false) ;
        nMem.assign ( fCur , false ) ;
        nMem.subj = CutCL(nMem.subj,2) ;
        nMem.text = CutCL(nMem.text,1) ;
        nHd.add(nMem) ;
        if ( fDBG )
            {
            DebugBlock ( "CurID" , nMem.aID_ ( ) + " / " + Apo (nMem.subj) ) ;
            DebugDB ( "CurID" , nMem.iID_ ( ) ) ;
            }
        isChanged = !SameHash ( 'R' , nMem.iID , notes_account , nMem ) ;
        if ( fDS.lForceSlow ) MarkHash ( 'c' , nMem.iID , null , 0L , notes_account , nMem.subj ) ;
        if ( fDBG ) DebugEndBlock ( "CurID" ) ;
        return ( nMem.iID ) ;
        }

    /**
     * An exception leaves the result null, so the caller can move on to the next URI variant.
     */
    private Cursor vr_query(int x, String ig)
        {
        Cursor aRslt = null ;
        try
            {
            aRslt = util_base.appResolver.query(util.PI_NOTES_URI(x), PI_NOTES_PROJ, ig, null, null);
            }
        catch (Exception e)
            {
            DebugExotic("vr_query", Ass("cur", "" + aRslt));
            }
        return aRslt ;
        }
    private void assign_Cursor(String ig)
        {
        Cursor aRslt = null ;
        // Tries the URI variants 2, 1 and then 0 and keeps the first non-null cursor; if all are
        // null, fCur is null and dsTot is unchanged.
        if ( aRslt == null ) aRslt = vr_query(2,ig) ;
        if ( aRslt == null ) aRslt = vr_query(1,ig) ;
        if ( aRslt == null ) aRslt = vr_query(0,ig) ;
        dsTot += aRslt!=null ? aRslt.getCount():0 ;
        fCur = aRslt ;
        DebugDB( "assign_Cursor" , Ass("dsTot",dsTot)) ;
        }

    @Override
    public short StartR ( String id , String ps )
        {
        short rslt = 0 ;
        final String tag = "StartDataRead" ;
        Time_BEGIN(tag) ;
        final int nFold = -1 ;
        ReportTot ( nFold ) ;
        nHd = new ArrayList<notes_entry>() ;
        // piMode is saved before the field dumps and written back after them, so whatever they do
        // to it does not last.
        int nCP = profile.piMode ;
       util.DispDBFields(util.PI_SYACC_URI(),null,false) ;
       util.DispDBFields(util.PI_NOTES_URI(2),null,false) ;
       util.DispDBFields(util.PI_NOTES_URI(1),null,false) ;
        util.DispDBFields(util.PI_NOTES_URI(0),null,false) ;
            profile.piMode = nCP;
        notes_calID = util.get_calID("noteCalendarId") ;
        DebugExotic(tag,Apo("notes_calID",notes_calID)) ;
        ds_reset() ;
        assign_Cursor ( null ) ;
        account[] hIF = { notes_account } ;
        fDS.badAcc = LoadHIF ( hIF , 13 ) ;
        // A non-null badAcc after loading the hash index makes the result 20054.
        if ( fDS.badAcc != null ) rslt = 20054 ;
        disp_dsTot(); Time_END(tag) ;
        return ( rslt ) ;
        }

    @Override
    public short EndW ( boolean fDid , VAR_String newID )
        {
        // Hash changes are logged and saved only when a write happened; either way the cache is
        // dropped before the base class finishes.
        if ( fDid )
            {
            final String tag = "EndDataWrite" ;
            Time_BEGIN ( tag ) ;
            int nToDelete = HIF_cnt(null,'C') ;
            if ( nToDelete>0 )
                {
                String info = "srv changes: " + n_(nToDelete) ;
                DebugBlock ( "UpdateHashes" , info ) ;
                DebugDB ( "UpdateHashes" ,  "dsCnt=" + dsCnt ) ;
                DebugEndBlock( "UpdateHashes" ) ;
                }
            DispHIF_Changes ( ) ;
            // Changes are shown a second time only if FoundDups reports duplicates.
            if ( FoundDups() )
                DispHIF_Changes ( ) ;
            SaveHIF ( false ) ;
            SavID ( ) ;
            Time_END ( tag ) ;
            }
        nHd = null ;
        return ( super.EndW ( fDid , newID ) ) ;
        }

    private notes_entry ne_of ( String idSR )
        {
        // Linear search by provider id; returns null when nothing matches or the cache is null.
        if ( nHd != null )
            for ( notes_entry nMem : nHd)
                if ( eq ( idSR , nMem.iID ) ) return ( nMem ) ;
        return ( null ) ;
        }

    @Override
    public short ReadFields(ItemID IDs,boolean fEnd)
        {
        if(empty(IDs)) return (0) ;

        for (notes_entry nMem : nHd)
            if(eq(nMem.iID,IDs.item))
                {
                // Fields go to the engine only on the fEnd call; a match alone just returns 0.
                if ( fEnd )
                    {
                    DebugBlock ( "ReadFields" , Apo(nMem.subj) ) ;
                    ToEng ( "SUBJECT" , nMem.subj ) ;
                    ToEng ( "TEXT" , nMem.text ) ;
                    if ( durW ) SameHash ( fLastMode , IDs.item , notes_account , nMem ) ;
                    DebugEndBlock("ReadFields") ;
                    }
                return (0) ;
                }

        // An id missing from the cache sets uiapp.fBreak and uiapp.fMem and returns 420.
        uiapp.fBreak=true; uiapp.fMem=true;
        return (420) ;
        } // ReadFields

    @Override
    protected short UpdateFields(ItemID IDs,boolean fNewEntry,boolean fSave)
        { return (UpdateFields ( IDs , (notes_entry) null , fNewEntry )) ; }
    private short UpdateFields(ItemID IDs,notes_entry nMem,boolean fNew)
            {
            String idSR = fNew ? null : IDs.item ;
            String info = aID_ ( idSR ) + " " + PIU_(fNew) ;
            Time_BEGIN_blk("UpdateFields",info);
            boolean fOld = true ;
            // The assignment is intended. fOld records that the entry was built here and not
            // passed in, and that later decides whether it is cached and hashed.
            if (fOld = (nMem==null))
                {
                if ( ! fNew ) nMem = ne_of ( idSR ) ;
                // An update whose id is not cached falls back to an insert, so fNew is forced to
                // true.
                if ( nMem == null ) { nMem = new notes_entry (this,false) ; fNew = true ; }
                nMem.subj = Eng ( "SUBJECT" ) ;
                nMem.text = Eng ( "TEXT" ) ;
                // Text gets LF line ends and is trimmed before it is stored and hashed.
                nMem.text = CRLF_to_LF(nMem.text,true) ;
                nMem.text = CutCL(nMem.text,2) ;
                }
            int rslt = 404 ;
            boolean fErr = false ;
            // fCV is the shared ContentValues that ToDat fills; a fresh one per call keeps fields
            // from earlier writes out of this one.
            fCV = new ContentValues();

       ToDat( "title" , nMem.subj ) ;
       ToDat( "note" , nMem.text ) ;
       ToDat( "calendar_id" , notes_calID) ;
            if ( fDBG ) DebugExotic ( "UpdateFields" ,
                        Ass("calID",notes_calID) + " / " +  Apo(EscIn(nMem.text) ) ) ;

        if(fNew)
                {
                Uri rslt2 = util_base.appResolver.insert(util.PI_NOTES_URI(),fCV);
                // A non-null Uri means success: its last path segment becomes the item id and the
                // parent is cleared.
                if (( fErr=(rslt2==null) )==false)
                            { nMem.iID = rslt2.getLastPathSegment() ;
                    IDs.item = nMem.iID ;
                    IDs.parent = "" ;
                    if ( fOld )
                             {
                             nHd.add(nMem);
                             }
                    }
                }
            else
                {
                int rslt2 = util_base.appResolver.update ( Uri.withAppendedPath ( util.PI_NOTES_URI() , nMem.iID ) , fCV , null , null ) ;
                // Only a negative count is a failure, so an update that matched no row still
                // yields 0.
                fErr = rslt2<0 ;
                }
            if ( !fErr ) rslt = 0 ;
            if (fOld)
                {
                fLastMode = fNew ? 'I' : 'U' ;
                // With fDS.engCRC set, the hash index is left alone and fSame is true; otherwise
                // SameHash records the new hash under 'I' or 'U'.
                boolean fSame = (fDS.engCRC || SameHash ( fLastMode , IDs.item , notes_account , nMem )) ;
                DebugDB("UpdateFields",
                            IDs.PairInfo() + " " + Apo("fLastMode",fLastMode) + ": "+ Apo(nMem.subj)+ " / " + Bo(fSame) + " " + E((short) rslt)) ;
                }
        Time_END_blk("UpdateFields") ;
        return ( (short) rslt ) ;
        } // UpdateFields

        @Override
        protected short DeleteFields(ItemID IDs)
            { return (DeleteFields ( IDs , (notes_entry)null , 'D' )) ; }
        private short DeleteFields ( ItemID IDs , notes_entry nMem , char cM )
        {
        if(empty(IDs)) return (0) ;
        int rslt = 0 ;
            boolean fOld = (nMem==null) ;
            if ( fOld ) nMem = ne_of ( IDs.item ) ;
            // An id that is not cached returns 0 without touching the provider or the hash index.
            if ( nMem == null ) return ( 0 );
            final String tag = "DeleteFields" ;
            Time_BEGIN(tag) ;
        DebugDB( tag , IDs.PairInfo () ) ;
            int rslt2 = util_base.appResolver.delete(Uri.withAppendedPath(util.PI_NOTES_URI(),nMem.iID), null,  null);
            // A count of zero or less gives 404, yet the hash is still marked and the cache entry
            // removed.
            if ( rslt2 <= 0 ) rslt = 404 ;
        DebugDB( tag , IDs.PairInfo ( "delete" ) + " / "  + nMem.iID_() + " / " + Ass("rslt",rslt2) + " / " + E ( (short) rslt ) ) ;

        MarkHash ( cM , nMem.iID , null , 0L , notes_account , nMem.subj ) ;
            if ( fOld && nHd != null ) nHd.remove(nMem) ;
            Time_END ( tag ) ;
        return ( (short) rslt ) ;
        }

      /**
       * Deletes every row at one URI variant; -1 means the call threw.
       */
      private int vr_delete(int ig)
        { Uri aUri = null ;
        int rslt = -1 ;
        try
            {
            aUri = util.PI_NOTES_URI(ig) ;
            rslt = util_base.appResolver.delete ( aUri , null , null ) ;
            }
        catch (Exception e)
            {
            DebugExotic ( "vr_delete" , util.url_(aUri) + " not ok" ) ;
            DebugStack ( "vr_delete" , e ) ;
            }
        return ( rslt ) ;
        }

    @Override
    public short DeleteAll()
        { int rslt2 = 0 ;
        Time_BEGIN("DeleteAllFields") ;
        ReportTot(0) ;
        int rslt = 0 ;
        rslt2 = vr_delete(2) ;
        // Moves from variant 2 to 1 to 0 only when the previous call threw, because a resolver
        // delete returns a count of zero or more; the result is 404 only if all three throw.
        if ( rslt2 < 0 ) rslt2 = vr_delete(1) ;
        if ( rslt2 < 0 ) rslt2 = vr_delete(0) ;
        if ( rslt2 < 0 ) rslt = 404 ;

        DebugDB ( "DeleteAllFields" , Ass ( "rslt" , rslt2 ) + Sl_E ( (short) rslt ) ) ;
        // Whatever the delete result, the account's hash index is cleared and the cache restarts
        // empty.
        MarkHash_DelAll(notes_account);
        nHd = new ArrayList<notes_entry>() ;
        Time_END ( "DeleteAllFields" ) ;
        return ( (short) rslt ) ;
        }

    @Override
    protected int cmp_elems(account acc,HIF_elem c1,HIF_elem c2)
        {
        INT rslt_INT = Int(0) ;
        Time_BEGIN("cmp_elems") ;
        if ( fDBG )
            {
            String s1 = iID_(c1.iID) ;
            String s2 = c2.iID ;
            DebugDB( "cmp_elems" , s1 + " / " + Apo(s2) ) ;
            }
        boolean fCmp = false;
        if ( empty(c1.title) ) rslt_INT.i = 0 ;
        else if ( c1.h == c2.h )
            {
            rslt_INT.i = 1 ;
            if ( fDBG ) DebugDB ( "cmp_elems" , "=h= " + c1.h + " " + Ass("c1.iID",c1.iID) + " / " + Ass("c2.iID",c2.iID) + " " + Apo ( c1.title ) + " " + Apo ( c1.ha.org ) ) ;
            }
        else
            {
            notes_entry nMem1 = ne_of ( c1.iID ) ;
            notes_entry nMem2 = ne_of ( c2.iID ) ;
            if ( nMem1 != null && nMem2 != null )
                {
                fCmp = nMem1.cmp ( nMem2 , rslt_INT ) ;
                if ( !fCmp )
                    rslt_INT.i = 0 ;
                if ( fDBG ) DebugDB ( "cmp_elems" , Bo("cmp",fCmp) ) ;
                }
            }
        if ( fDBG )
            {
            DebugDB ( "cmp_elems" , Ass("rslt",rslt_INT) ) ;
            }
        Time_END("cmp_elems") ;
        return ( rslt_INT.i ) ;
        }

    @Override
    protected void get_elem(account acc,HIF_elem db_elem,int iMostImportantField)
        {
        }

    @Override
    protected int del_elem(account acc,HIF_elem c)
        {
        // Returns 1 when DeleteFields returned 0, which includes an id that was not cached, and 0
        // when the delete failed.
        short rslt = DeleteFields ( new ItemID(c.iID) , (notes_entry)null , 'e' ) ;
        DebugDB("del_elem",acc.disp() + " / " + iID_(c.iID) + " " + Apo(c.title) + " / " + E(rslt)) ;
        return (rslt==0 ? 1 : 0 ) ;
        }
    @Override
    protected int tch_elem ( account acc , HIF_elem DMem )
        {
        boolean fTch = true ;
        DebugDB ( "tch_elem" , acc.disp() + " / " + iID_(DMem.iID)  ) ;
        return ( fTch ? 1 : 0 ) ;
        }

    public boolean SameHash(char cM,String iID,account acc,notes_entry nMem)
        {
        final String tag = TAG_S("SameHash") ;
        // Hashes subject and text, passes the hash to UpdateHIF under mode cM and returns whether
        // it matched the stored one; the found flag and old hash are only logged.
        long hNEW = GetNotesHash(nMem.subj,nMem.text,true) ;
        LONG hOLD = Long() ;
        BOOL fSame = Bool() ;
        boolean fnd = UpdateHIF ( cM , iID , null , acc , hNEW , 0L , hOLD , nMem.subj , haParams.haZ() , false , fSame , false , false ) ;
        if ( fDBG ) DebugDB ( tag , Apo("subject",nMem.subj) + " / " +
                                    Apo("mode",cM) + " / " + Bo("fnd",fnd) + " / " + Bo("same",fSame) +
                                    " / " + Ass("hNEW", hNEW , "hOLD", hOLD.l ) ) ;
        return ( fSame.flag ) ;
        }
    } // end//class
