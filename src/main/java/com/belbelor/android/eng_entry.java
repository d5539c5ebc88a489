/*
 * Base for engines that read calendar-provider tables. A content path is classified into one of
 * five modes by URI prefix, and each mode selects the key list and id accessors of its element
 * class. Subclasses implement fill and read rows into the shared ee buffer. They use oo for
 * logical column offsets, oDatInd to map those offsets to cursor columns, and evtPROJ as the
 * projection; all three must be set before reading. The fU_ lists and high_iID are static, so
 * every engine instance shares them.
 */
package com.belbelor.android;

import com.belbelor.STR;
import com.belbelor.TEngOffs_Cal;
import com.belbelor.debug_calls;
import com.belbelor.eng_dat;
import com.belbelor.list_STR;

abstract public class eng_entry extends eng_dat {
	public static final int PATH_NONE = 0;
	public static final int PATH_CAL = 1;
	public static final int PATH_EVT = 2;

	public static list_STR fU_cal, fU_evt, fU_rmd, fU_att, fU_tsk ;
	
	public static int high_iID = 0;
	
	public static final int PATH_RMD = 3;
	public static final int PATH_ATT = 4;
	public static final int PATH_TSK = 5;

    protected debug_calls d = null;

	public eng_entry(debug_calls ref_d) {
        d = ref_d ;
    }

	abstract public short fill(int mode);

	public TEngOffs_Cal oo = null;
	public String[] evtPROJ = null;
	public int[] oDatInd = null;

	public elem_event ee = new elem_event();
	public String wpID = null ;

	/**
	 * Built once when the class loads and reused for each PATH_CAL key request.
	 */
	private static String[] cal_keys = util_events.CALS_FIELDS();

	protected String wpID_() {return wpID_(wpID) ; }
	protected boolean with_wpID() { return !empty(wpID) ; }

	protected boolean IsCAL(String path) { return SameBegin(path,"" + util.CALS_URI()); }	
	protected boolean IsEVT(String path) { return SameBegin(path,"" + util.EVENTS_URI()); }
	protected boolean IsRMD(String path) { return SameBegin(path,"" + util.RMD_URI()); }
	protected boolean IsATT(String path) { return SameBegin(path,"" + util.ATT_URI()); }
	protected boolean IsTSK(String path) { return SameBegin(path,"" + util.TASKS_URI()); }

	/**
	 * Prefixes are tested in a fixed order and the first match wins. A path that begins with none
	 * of the five URIs gives PATH_NONE.
	 */
	protected int PMode(String path) { 
	    	     		if(IsCAL(path)) return PATH_CAL ; 
	    	     		else 
	    	     		if(IsEVT(path)) return PATH_EVT ;
	    	     		else 
	    	     		if(IsRMD(path)) return PATH_RMD ;	    	     		
	    	     		else 
	    	     		if(IsATT(path)) return PATH_ATT ;	    	     		
	    	     		else
	    	     		if(IsTSK(path)) return PATH_TSK ;
	    	     		return PATH_NONE ; 
	        	     } 
	
	/**
	 * Inverse of PMode; an unknown mode gives an empty string.
	 */
	protected String PName(int mode) { 
		String rval = "" ;
		switch(mode)
		{
		 case PATH_CAL : rval = "" + util.CALS_URI() ; break ;
		 case PATH_EVT : rval = "" + util.EVENTS_URI() ; break ;
		 case PATH_RMD : rval = "" + util.RMD_URI() ; break ;
		 case PATH_ATT : rval = "" + util.ATT_URI() ; break ;
		 case PATH_TSK : rval = "" + util.TASKS_URI() ; break ;
		}
		return rval ;
	}

	/**
	 * Calendar rows keep their id at position 0, other modes delegate to their element class, and
	 * PATH_NONE gives null.
	 */
	protected String get_iID(int mode, STR ref) {
		String rval = null ;
		switch(mode)
		{
		 case PATH_CAL : rval = Field(ref,0) ; break ;
		 case PATH_EVT : rval = elem_event.get_iID(ref) ; break ;
		 case PATH_RMD : rval = elem_rmd.get_iID(ref) ; break ;
		 case PATH_ATT : rval = elem_att.get_iID(ref) ; break ;
		 case PATH_TSK : rval = elem_task.get_iID(ref) ; break ;
		}
		return rval ;
	}

	@Override
	public String[] Keys(String path) { return Keys(PMode(path)) ; }
	
	/**
	 * Returns null for PATH_NONE, so Keys(path) on an unrecognized path is null.
	 */
	protected String[] Keys(int mode) {
		String[] rval = null ;
		switch(mode)
		{
		 case PATH_CAL : rval = cal_keys ; break ;
		 case PATH_EVT : rval = elem_event.keys ; break ;
		 case PATH_RMD : rval = elem_rmd.keys ; break ;
		 case PATH_ATT : rval = elem_att.keys ; break ;
		 case PATH_TSK : rval = elem_task.keys ; break ;
		}
	
		return rval ;
	}
	
	/**
	 * Only event, reminder and attendee rows yield an event id, while calendars and tasks give an
	 * empty string. For events the cID value is turned into text by string concatenation.
	 */
	protected String get_evID(int mode, STR ref) {
		String rval = "" ;
		switch(mode)
		{
		 case PATH_EVT : rval = "" + elem_event.get_cID(ref) ; break ;
		 case PATH_RMD : rval = elem_rmd.get_eventID(ref) ; break ;
		 case PATH_ATT : rval = elem_att.get_eventID(ref) ; break ;
		}
		return rval ;				
	}
	
}
