/*
 * Turns the visible notes entries into list rows for R.id.listview_notes. getCount and getItem
 * read the visible entries by index. getView builds a row once with creView and refills it on each
 * call through fillView. The static notes_entry.isOther flag picks one of two row shapes: a
 * subject and text pair, or a V_Other layout whose separator colour and detail lines come from the
 * entry's dline. getItem records the last index asked for, and getCurrentView rebuilds that row in
 * complete form.
 */
package com.belbelor.android;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.priteno.R;
import com.belbelor.custom;
import com.belbelor.datastore;
import com.belbelor.hidden;

public class NotesFeeder extends Feeder
{
    private static final String TAG_C = "NotesFeeder";
    public NotesFeeder( Activity aA)
    {
        super( aA, TAG_C, R.id.listview_notes);
    }
    public int getCount()
    {
        return notes_entry.vis_cnt();
    }
    public notes_entry getItem( int position)
    {
        // Recorded even when no entry exists at this position, because getCurrentView rebuilds
        // whatever index was asked for last.
        last_index = position;
        notes_entry en = notes_entry.vis_nth( position);
        // The result is never null: a missing entry gives a placeholder with a null dL and "?"
        // fields, so callers such as getBarWidth and getItemTxt can use it without checks.
        return ( en != null) ? en : new notes_entry( null, "?", "?");
    }
    public int getBarWidth()
    {
        notes_entry ne = getItem( 0);
        // Falls back to the notes store when the first entry has no dline or store; an empty list
        // gives the placeholder, whose dL is null.
        datastore ds = ( ne.dL != null) && ( ne.dL.ds != null) ? ne.dL.ds : datastore.ds_NOTES;
        // The width depends only on whether the chosen store reports isALPHA.
        int buf = ds.isALPHA() ? 94 : 200;
        return buf;
    }
    private View creNotes( RelV rlb)
    {
        // The subject view is added first, and the text view is anchored on it; creView then
        // anchors the separator on the returned text view.
        View ve = rlb.addViewB( 18, null, null);
        util_base.setPadding( ve, 15, 7, 10, 5);
        View vT = rlb.addView( 14, null, ve);
        util_base.setPadding( vT, 15, 0, 10, 5);
        return vT;
    }
    private RelativeLayout creView()
    {
        RelV rlb = new RelV( a);
        // The row shape is fixed here by isOther, and a recycled row keeps it, so isOther must not
        // change while rows are being reused. fillNotes expects the subject at child 0 and the
        // text at child 1.
        View vre = notes_entry.isOther ? new V_Other( rlb, null).vX() : creNotes( rlb); 
        // The last child, anchored below the content, is the separator that ColorLine recolours in
        // the V_Other shape.
        View vel = rlb.addView( 1, null, vre, 0);
        util_base.setColorBG( vel, 0xFFCCCCCC);
        return rlb.r;
    }
    private static void fillNotes( RelativeLayout rl, notes_entry en, boolean complete)
    {
        View vre = rl.getChildAt( 0);
        View vT = rl.getChildAt( 1);
        boolean vis = false;
        // Full mode, a complete request or the other-row mode shows the body text; otherwise only
        // the subject is shown.
        if( notes_entry.full() || complete || notes_entry.isOther )
            vis = true;
        // Spanned text is used only when both is_wc and util.notes_done hold.
        boolean rich = notes_entry.is_wc && util.notes_done;
        if( rich )
        {
            // In rich mode, an entry that has spanText also shows its body. For example, vis false
            // with a non-null spanText becomes true.
            if( !vis && ( en.spanText == null) ) vis = false;
            else vis = true;
            util_base.setTxt( vre, en.spanSubj, en.subj);
            if( vis )
                util_base.setTxt( vT, en.spanText, en.text);
        }
        else
        {
            util_base.setTxt( vre, en.subj);
            if( vis ) util_base.setTxt( vT, en.text);
        }
        // A hidden text view is set to gone, so the row shrinks to the subject line.
        util_base.VisibleGone( vT, vis);
    }
    private static void ColorLine( notes_entry en, int position, V_Other vo )
    {
        boolean diff = true;
        boolean pendChg = false;
        boolean chgOK = false;
        // Compares this entry with the next visible one. On the last row at is null, so diff stays
        // true, both change flags stay false, and the separator takes the diff colour.
        notes_entry at = notes_entry.vis_nth( position+1);
        if( ( at != null) && ( vo.dL != null) )
        {
            diff = !util_base.eq( en.sItem( vo.dL.ds), at.sItem( vo.dL.ds));

            long lastSyncMilli = tzTime.TimeMilli( vo.dL.ds.lastSync, "UTC");

            // A change allowed now wins. Otherwise the same check at the store's last sync time
            // marks the change as pending.
            chgOK = notes_entry.chgOK( vo.dL.ds, en, at, util_base.Now());
            if( !chgOK)
                pendChg = notes_entry.chgOK( vo.dL.ds, en, at, lastSyncMilli);
        }
        // separator: red, blue, grey or light grey
        int bg = ( chgOK) ? 0xFFFF0000 : pendChg ? 0xFF0000FF : diff ? 0xFFCCCCCC : 0xFFf8f8f8;
        util_base.setColorBG( vo.vSep, bg);
    }
    private static void fillOther( RelativeLayout rl, notes_entry en, int position)
    {
        if( en.dL == null)
            return;
        V_Other vo = new V_Other( rl, en.dL);
        dline cur_dl = vo.dL;
        cur_event ev = cur_dl.vv;
        ColorLine( en, position, vo );
        boolean   fH = false;
        // A change colour is considered only for CON, EVT, SMS and CLG stores, only for lines that
        // are neither deleted nor inserted, and for EVT only when ca is set.
        if( ( cur_dl.ds.isCON() ) || ( cur_dl.ds.isEVT() ) || ( cur_dl.ds.isSMS() || cur_dl.ds.isCLG() ) )
            if( ( ( cur_dl.ca != null) ) || !cur_dl.ds.isEVT() )
                if( !cur_dl.is_del() && !cur_dl.is_ins() )
                {
                // An event line with no current event, or with an event that invis reports, gets
                // its own overlay colour before any hash check.
                if( cur_dl.ds.isEVT() && ( ( ev == null) || cur_event.invis( ev) ) )
                    vo.colChg = 0x44E50F0F;
                else
                if( cur_dl.c != null)
                {
                    if( ev != null)
                    {
                        // Fills an empty oEV from the stored ha.org before hashing, so the
                        // computed hash includes it.
                        if( util_base.empty( ev.oEV() ) ) 
                            ev.oEV( cur_dl.c.ha.org );
                        long hC = ev.GetHash( null);
                        long hH = cur_dl.c.h;
                        // The line is flagged when the current event's hash differs from the
                        // stored hash h, or when the stored item is in mode 't'.
                        fH = ( hC != hH) || cur_dl.c.is_mode( 't');
                        if( fH && hidden.CUMO && ( ev != null) )
                        {
                            util_base.Log_t( "fillOther", util_base.Apo( ev.sum() ) + " " + util_base.mode_( cur_dl.c.mode() ) + " / "
                                    + util_base.Ass( "hC", hC) + " " + util_base.Ass( "hH", hH) + "\n"
                                    + util_base.Apo( ev.nh.disp()) );
                        }
                        if( fH)
                            vo.colChg = 0x44FFFF00;
                    }
                }
                else
                {
                    // Without a stored item c, SMS and CLG lines are always coloured; other stores
                    // only when ca is set and in use.
                    if( cur_dl.ds.isSMS() || cur_dl.ds.isCLG() || ( ( cur_dl.ca != null) && cur_dl.ca.inUse) )
                        vo.colChg = 0x4446A114;
                }
            }
        // col is reset on every fill. Bookmark rows then get a fixed height of 30, centred text
        // and a colour that depends on selected.
        vo.col = 0;
        if( en.isBKM() )
        {
            util_base.setH( vo.vE1(), 30);
            util_base.setGravity( vo.vE1(), Gravity.CENTER_VERTICAL);
            util_base.setH( vo.vLnk(), 30);
            util_base.setGravity( vo.vLnk(), Gravity.CENTER_VERTICAL);
            vo.col = en.selected ? 0xFFC01EE8 : 0xFF0000FF;
        }
        // Spanned display is used in rich notes mode and always for bookmarks.
        boolean vis1 = ( notes_entry.is_wc && util.notes_done) || en.isBKM();
        vo.is_span = vis1;
        vo.set1();
        boolean vis2 = true;
        // The second line is hidden only when the event reports eINV; without an event it stays
        // visible.
        if( ev != null) vis2 = !ev.eINV();
        vo.set2( vis2);
        boolean fU = false;
        {
            // The ORG text from oti takes precedence. The UNT counterpart from dL_UNT is tried
            // only when that text is empty.
            String txr = cur_dl.oti();
            fU = !util_base.empty( txr);
            if( fU)
                vo.set3( "ORG", 0xFF000000, "", 0, txr, 0xFFCCCCCC, vo.diffL);
        }
        if( !fU)
        {
            dline rD = dline.dL_UNT( cur_dl );
            boolean use = ( rD != null);
            if( use)
            {
                // The width difference from wR sizes the left block and is passed on to set3.
                int diff = rD.wDiff( vo.wR);
                vo.set3( "UNT",
                         0xFF16A0EF,
                         rD.txtT( vo.wL_blk( diff, true), false, true),
                         rD.txt_col(),
                         rD.exf(), rD.exf_col(), diff);
                fU = true;
            }
        }
        // The third line is visible only when either ORG or UNT text was filled.
        vo.vis3( fU);
        if( custom.an1X() )
            vo.vis2_1X( fU);
    }
    public static void fillView( RelativeLayout rl, notes_entry en, int position, boolean complete)
    {
        // A null layout or entry makes this a no-op.
        if( ( rl == null) || ( en == null) ) 
            return;
        // The background is reset to white before each fill, because fillOther may have coloured
        // parts of a reused row.
        util_base.setColorBG( rl, 0xFFFFFFFF);
        if( notes_entry.isOther)
            fillOther( rl, en, position);
        else fillNotes( rl, en, complete);
    }
    public RelativeLayout getView( int position, View convertView, ViewGroup parent)
    {
        // The adapter path never asks for complete rows.
        return getView( position, convertView, parent, false);
    }
    public RelativeLayout getCurrentView()
    {
        // Builds a new row for the last index returned by getItem, with complete set, so the body
        // text is always shown.
        return getView( last_index, true);
    }
    public RelativeLayout getView( int position, boolean complete)
    {
        return getView( position, null, null, complete);
    }
    public RelativeLayout getView( int position, View _v, ViewGroup _vGrp, boolean complete)
    {
        // A recycled view must be a RelativeLayout made by creView; null builds a new one.
        RelativeLayout v = (RelativeLayout)_v;
        if ( v == null)
            v = creView();
        fillView( v, getItem( position), position, complete);
        return v;
    }
    public String getItemTxt( int position)
    {
        notes_entry te = getItem( position);
        datastore dataStore = ( ( te != null) && ( te.dL != null) ) ? te.dL.ds : datastore.ds_NOTES;
        int count = getCount();
        // Scans forward from position to the first entry with a non-empty IndexerStr, using the
        // starting entry's store. For example, with entries 3 and 4 empty and 5 giving "B", a call
        // at 3 returns "B"; it returns "" if none is found. Each getItem call also moves
        // last_index.
        for( int st = position; st < count; st++)
        {
            String ss = te.IndexerStr( dataStore);
            if( !util_base.empty( ss) ) return ss;
            te = getItem( st+1);
        }
        return "";
    }
} // NotesFeeder
