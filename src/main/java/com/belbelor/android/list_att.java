/*
 * Attachment list for events. get_atts gathers stored attachment strings with a matching eventID,
 * and update reconciles a new list against them through an eng_entry.
 */
package com.belbelor.android;

import com.belbelor.STR;
import com.belbelor.list_STR;

public class list_att extends list_x
{
    @Override
    public elem_att next()
    {
        return ( elem_att ) super.next();
    }

    @Override
    protected boolean TestSet( list_x a, list_x b )
    {
        return false;
    }

    public void insert( String eventID, String iID, String vcf, String fileURI, int event, int flags )
    {
        insert( new elem_att( eventID, iID, vcf, fileURI, event, flags ) );
    }

    public static list_att get_atts( String eventID )
    {
        list_att E = new list_att();                                          // collect atts of this event
        // Keeps each string from eng_entry.fU_att whose eventID, as elem_att.get_eventID reads it,
        // equals the one given.
        for ( STR S : new list_STR( eng_entry.fU_att ).li )
            if ( eq( elem_att.get_eventID( S ), eventID ) )
                E.insert( new elem_att( S ) );

        E.start();
        return E;
    }

    public static void update( list_att src, eng_entry Y, String eventID )
    {
        String ATT_URI = "" + util.ATT_URI();

        list_att A = get_atts( eventID );                                      // get current
        // When align returns true nothing is deleted or written; each src element only gets the
        // eventID.
        boolean fOK = new list_att().align( src, A, false );
        for ( elem_x a : A.li )
        {
            boolean fOld = !empty( a.iID );
            // When align fails, each current attachment with an iID is deleted before the src
            // elements are written again.
            if ( !fOK && fOld )
                Y.Del( ATT_URI, a.iID, null );
        }

        if ( src != null )
        {
            STR iID_ = Str();
            for ( elem_x s : src.li )
            {
                s.eventID = eventID;
                // An empty iID marks a new row. ToDat gets the id through the iID_ holder, and the
                // id left there is copied back to the element.
                boolean fNew = empty( s.iID );
                if ( !fOK )
                {
                    iID_.v = s.iID;
                    Y.ToDat( ATT_URI, iID_, elem_att.keys, s.assignA(), fNew );
                    if ( fNew )
                        s.iID = iID_.v;
                }
            }
        }
    }

}
