/*
 * Holds one task row of 26 stored fields and converts it to and from positional arrays ordered
 * like keys: assign(STR) and assign(Entry[]) read by index, and assign() writes the same indices
 * back. Copies can replace the begin and end instants while keeping every other stored field.
 * Dat_DT fills in a missing end from a duration and formats the begin, end and original instants
 * into sBEG, sEND and sORG, which ORG_Replace and disp print, so Dat_DT must run before either of
 * them. compareTo orders against an elem_event by the static sort_mode.
 */
package com.belbelor.android;

import com.belbelor.Entry;
import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.engine_glue;
import com.belbelor.uiapp;

public class elem_task extends SDK_util implements Comparable<elem_event> {
    public static String[] keys = Keys();

    /**
     * Must equal the length of keys; assign(Entry[]) ignores any shorter input.
     */
    private static final int N_FIELDS = 26;
    public String iID;
    public String sum;
    public String loc;
    public String dsc;
    public long mDUE;
    public String zDUE;
    public long mBEG;
    public String zBEG;
    public long mEND;
    public String zEND;
    public int prio;
    public int status;
    public int vis;
    public String geoLat;
    public String geoLong;
    public String uID;
    public String rrule;
    public long mORG;
    public String zORG;
    public int aMins;
    public int perc;
    public String cat;
    public String accName;
    public String accType;
    public long modified;
    public String aID;

    // virtual
    public String sBEG;
    public String sEND;
    public String sORG;
    public int rrw_mode;
    public long rrw_until;

    /**
     * Static, so changing it reorders every later comparison of any task.
     */
    public static int sort_mode = elem_task.SORT_BEG;

    public static final int SORT_BEG = 0;
    public static final int SORT_RMD_REVERSE = 2;
    public static final int SORT_ORG = 3;
    public static final int SORT_ORG_REVERSE = 4;

	public elem_task () {
	}

    public elem_task(elem_task task) {
        assign(task);
    }

	public elem_task (elem_task ref ,long b, long e) {
       assign(ref,b,e) ;
	}

    public elem_task (STR str) {
        assign(str);
    }

    /**
     * Reads ref's begin and end before any null check, so ref must be non-null here.
     */
    private void assign(elem_task ref) {	
        assign(ref,ref.mBEG,ref.mEND) ;
    }

	/**
	 * Copies every stored field plus rrw_mode and rrw_until, but takes begin and end from b and e.
	 * The formatted sBEG, sEND and sORG are not copied. A null ref leaves this object unchanged.
	 */
	public void assign(elem_task ref ,long b, long e) {
        if(ref == null)
            return ;

        iID = ref.iID ;
        sum = ref.sum ;
        loc = ref.loc ;
        dsc = ref.dsc ;

        mDUE = ref.mDUE ;
        zDUE = ref.zDUE ;

        mBEG = b;
        zBEG = ref.zBEG ;

        mEND = e ;
        zEND = ref.zEND ;

        prio = ref.prio ;
        status = ref.status ;
        vis = ref.vis ;
        geoLat = ref.geoLat ;
        geoLong = ref.geoLong ;
        uID = ref.uID ;
        rrule = ref.rrule ;
        mORG = ref.mORG ;
        zORG = ref.zORG ;
        aMins = ref.aMins ;
        perc = ref.perc ;
        cat = ref.cat ;
        accName = ref.accName ;
        accType = ref.accType ;
        modified = ref.modified ;
        aID = ref.aID ;

        rrw_mode = ref.rrw_mode ;
        rrw_until = ref.rrw_until ;
	}

    public static String get_iID(STR ref) {
        return Field(ref, 0);
    }

    public static String get_uid(STR ref) {
        return Field(ref, 15);
    }

    public static String get_rrule(STR ref) {
        return Field(ref, 16);
    }

    /**
     * Position n of ref feeds the field named by keys[n]. The repeat-window fields are not part of
     * a row and are reset to 0.
     */
    public void assign(STR ref) {
        iID = get_iID(ref);
        sum = Field(ref,1);
        loc = Field(ref,2);
        dsc = Field(ref,3);
        mDUE = FieldL(ref,4);
        zDUE = Field(ref,5);
        mBEG = FieldL(ref,6);
        zBEG = Field(ref,7);
        mEND = FieldL(ref,8);
        zEND = Field(ref,9);
        prio = FieldI(ref,10);
        status = FieldI(ref,11);
        vis = FieldI(ref,12);
        geoLat = Field(ref,13);
        geoLong = Field(ref,14);
        uID = get_uid(ref);
        rrule = get_rrule(ref);
        mORG = FieldL(ref,17);
        zORG = Field(ref,18);
        aMins = FieldI(ref,19);
        perc = FieldI(ref,20);
        cat = Field(ref,21);
        accName = Field(ref,22);
        accType = Field(ref,23);
        modified = FieldL(ref,24);
        aID = Field(ref,25);

        rrw_mode = 0;
        rrw_until = 0;
    }

    private static String[] Keys() {
        String[] keys = {"_id", "title", "location", "description",
                "due", "dueTimezone", "start", "startTimezone", "end", "endTimezone",

                "priority", "status", "visibility", "geoLat", "geoLong",
                "uid",

                "rrule", "orig", "origTimezone", "alarmMinutes",
                "percentComplete", "categories", "account_name", "account_type", "modified",
                "aID"} ;

        return keys ;
    }


    /**
     * Writes the same 26 positions that assign(STR) reads; numbers go through SetField, strings
     * are stored as they are, null included.
     */
    public String[] assign() {
        String[] rval = new String[Len(keys)] ;
        rval[0] = iID;
        rval[1] = sum;
        rval[2] = loc;
        rval[3] = dsc;
        SetField(rval,4,mDUE);
        rval[5] = zDUE;
        SetField(rval,6,mBEG);
        rval[7] = zBEG;
        SetField(rval,8,mEND);
        rval[9] = zEND;

        SetField(rval,10,prio);
        SetField(rval,11,status);
        SetField(rval,12,vis);
        rval[13] = geoLat;
        rval[14] = geoLong;

        rval[15] = uID;

        rval[16] = rrule;
        SetField(rval,17,mORG);
        rval[18] = zORG;
        SetField(rval,19,aMins);
        SetField(rval,20,perc);
        rval[21] = cat;
        rval[22] = accName;
        rval[23] = accType;

        SetField(rval,24,modified);
        rval[25] = aID;

        return rval ;
    }

	/**
	 * Entries are taken by position only and their keys are not checked. Entries past index 25 are
	 * copied but never read by assign(STR).
	 */
	public void assign(Entry[] vals) {
        int len = Len(vals) ;
        if(len < N_FIELDS)
            return ;

        STR ref = StrA(new String[len]) ;
        for(int i=0; i<len; i++)
            ref.arr[i] = vals[i].value ;

        assign(ref) ;
	}

	/**
	 * SORT_RMD_REVERSE has no primary key in the first switch, so it orders by summary alone,
	 * descending. Ties in the other modes also fall back to the summary, descending for the
	 * reverse modes. For example, under SORT_ORG_REVERSE two tasks with equal mORG compare x.sum
	 * against sum.
	 */
	@Override
	public int compareTo(elem_event x) {
		if(x == null)
			return 1 ;

	    int rval = 0 ;
	    switch(sort_mode) {
	    case SORT_ORG : rval = cmp(mORG, x.mORG) ; break ;
	    case SORT_ORG_REVERSE : rval = cmp(x.mORG, mORG) ; break ;
	    case SORT_BEG : rval = cmp(mBEG, x.mBEG) ; break ;
	    }

	    if(rval == 0) {
	    	switch(sort_mode) {
	    	case SORT_RMD_REVERSE :
	    	case SORT_ORG_REVERSE : rval = cmp(x.sum, sum) ; break ;
	    	default : rval = cmp(sum,x.sum) ;
	    	}
	    }

		return rval ;
	}

    /**
     * A task with no original instant shows "---" through StrBlk, sized to sORG's length. If the
     * result equals sBEG, a StrBlk as long as the " => sBEG" text is appended in place of that
     * text.
     */
    public String ORG_Replace() {
        String mUsr = " => " + sBEG ;

        long ndORG = mORG ;
        String rval = sORG ;
        if(ndORG == 0) 
            rval = StrBlk("---",Len(rval)) ;

        rval += eq(rval, sBEG) ? StrBlk(mUsr.length()) : mUsr ;
        return rval ;
    }

    /**
     * A zero mEND is replaced by mBEG plus the duration in milliseconds, so mBEG must already be
     * set.
     */
    public void Dat_DT(String duration) {
        String dInfo = "" ;

        engine_glue du = uiapp.du ;

        // without end: derive it from the duration
        if(mEND == 0)
            mEND = mBEG + DurationMilli(du.cbe(false), duration) ;

        sBEG = util_time.Time8601(mBEG,dInfo) ;
        sEND = util_time.Time8601(mEND,dInfo) ;
        sORG = util_time.Time8601(mORG,dInfo) ;

        // True only when both instants are exact multiples of 86,400,000 ms. For example, mBEG
        // 86,400,000 and mEND 172,800,000 both leave remainder 0.
        boolean allDay = (mBEG % 86400000) == (mEND % 86400000) && (mBEG %86400000) == 0.0 ;

        // When the millisecond test fails but both formatted times end in T000000, only a debug
        // line is written and no field changes.
        if(!allDay) {
            if(SameEnd(sBEG,"T000000") && SameEnd(sEND,"T000000"))
            {
                du.DebugDB("ReadDT","all day workaround") ;
            }
        }

        return ;
    }

    public String disp() {
        // Repeating tasks get R plus rrw_mode, others two spaces, so single-digit modes keep a
        // two-character prefix.
        String mInfo = empty(rrule) ? "  " : ("R" + rrw_mode) ;
        return mInfo +
                " / " +
                sBEG + " / " + Apo(sum) ;
    }

}
