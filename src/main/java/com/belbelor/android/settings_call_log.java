/*
 * Builds the call log settings screen. DispInfo splits the fDS.limit1 bitmask into one toggle per
 * call type, and shows the number of log entries beside each toggle. sv_class packs the toggles
 * back into limit1 and compares it with fDS, then writes it to fDS. Counts come from the stored
 * data file via Prep_Cnt. Any type whose count is zero is instead counted by a CallLog.Calls
 * query.
 */
package com.belbelor.android;

import android.provider.CallLog;
import android.view.View;

import com.quadavia.R;
import com.belbelor.SDK_rw;
import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.chk;
import com.belbelor.datastore;
import com.belbelor.list_STR;
import com.belbelor.profile;

public class settings_call_log extends settings_ds
{
  private sv_class sv;
  
  private TToggle tCLG_combi  = TToggle.TT();
  
  private TToggle tCLG_in     = TToggle.TT();
  private TToggle tCLG_out    = TToggle.TT();
  private TToggle tCLG_miss   = TToggle.TT();
  private TToggle tCLG_filt   = TToggle.TT();
  private TToggle tCLG_del    = TToggle.TT();

  /**
   * Entry counts indexed by call type from clg_entry.ctype(); index 4 also collects deleted
   * entries.
   */
  private int[] nCnt   = new int[ 7 ];
  
  @Override
  protected void onClick_glob( View v, boolean disp_allCat )
  { if ( ! disp_allCat )
      sv.assign();
  }
  
  @Override
  protected boolean onClick_save()
  { sv.save();
    // Saving here never requests a resync.
    return false;
  }
  
  @Override
  protected boolean same_glob( boolean resync_critical )
  { boolean same = sv.is_same_ds(resync_critical);
    ass_glob( sv, resync_critical, same );
    return same;
  }
  
  @Override
  protected void onConfigurationChanged()
  { tCLG_combi.update();
    tCLG_in   .update();
    tCLG_out  .update();
    tCLG_miss .update();
    tCLG_filt .update();
    tCLG_del  .update();
  }

  private class sv_class extends chk
  { private boolean extras; 
    private int     limit1;
    private boolean tIn;
    private boolean tOut;
    private boolean tMiss;
    private boolean tDel;
    private boolean tFilt;
    
    private void FlagInfo()
    { Log_t( "FlagInfo"
           , Ass("limit1",fDS.limit1)
           +" / "+Bo("tIn",tIn)+" "+Bo("tOut",tOut)+" "+Bo("tMiss",tMiss)+" "+Bo("tFilt",tFilt)+" "+Bo("tDel",tDel)
           );
    }
    
    @Override
    protected void assign_local()
    { extras = tCLG_combi.isChecked();
      tIn    = tCLG_in   .isChecked();
      tOut   = tCLG_out  .isChecked();
      tMiss  = tCLG_miss .isChecked();
      tFilt  = tCLG_filt .isChecked();
      tDel   = tCLG_del  .isChecked();
      // Bit layout: 1 incoming, 2 outgoing, 4 missed, 8 deleted, 0x10 filtered. For example,
      // incoming, missed and filtered give 1+4+16 = 21.
      limit1=  (tIn   ? 1 : 0)
              +(tOut  ? 2 : 0)
              +(tMiss ? 4 : 0)
              +(tDel  ? 8 : 0)
              +(tFilt  ?0x10 : 0)
              ;
      FlagInfo();
    }
    
    @Override
    protected boolean is_same_local()
    { return eq( extras, fDS.extras_dr(), "extras"   )
          && eq( limit1, fDS.limit1     , "limit1"   );
    }
    
    @Override
    protected void save_local()
    { fDS.set_extras_dr( extras );
      fDS.limit1    = limit1;
    }

  }
  
  /**
   * Reads the data file at profile.AAbs, or the ds_hif.A_B_File path when that file is missing. If
   * reading returns null, nCnt keeps its old values.
   */
  private void Prep_Cnt()
  { String aStr = profile.AAbs( fDS, false );
    if ( ! SDK_util.FileFound( aStr ) )
      aStr = ds_hif.A_B_File( fDS, false, true, true );
    list_STR data = SDK_rw.L_Read( aStr );
    if ( data == null )
      return;

    for ( int i=0; i < nCnt.length; i++ )
      nCnt[i] = 0;
    util_debug util_debug = new util_debug( datastore.ds_CLG.dsName, null, fDS );
    for ( STR v : data.li )
    { clg_entry item = new clg_entry( util_debug, v.v, null, 'r' );
      // Deleted entries are counted at index 4 whatever their call type.
      int n = item.del ? 4 : item.ctype();
      nCnt[ n ] += 1;
    }
  }
  private int NCount_CLG( int n )
  { int cnt = nCnt[ n ];
    // A zero count falls back to a query of CallLog.Calls filtered by clg_entry.TypeIs(n).
    if ( cnt == 0 )
      cnt = util_divers.NCount( CallLog.Calls.CONTENT_URI, null, clg_entry.TypeIs( n ), false );
    SDK_util.Log_t( "NCount_CLG", SDK_util.Ass("n",n)+" / "+SDK_util.Ass("nCnt[ n ]",nCnt[ n ])+" / "+SDK_util.Ass("cnt",cnt) );
    return cnt;
  }
  private void add_line( int n, TToggle tB, int rid, boolean check )
  { int cnt = NCount_CLG( n);
    // The missed line also includes type 5 entries.
    if ( n == 3 )
      cnt+=NCount_CLG( 5 );
    tB.add( this, fLa, rid, check, 46, cnt );
  }
  @Override
  protected void DispInfo()
  { sv = new sv_class();
    sv.extras = fDS.extras_dr();
    sv.limit1 = fDS.limit1;
                   // Splits the stored bitmask into the toggle states, using the same bits as
                   // assign_local.
                   sv.tIn   = (sv.limit1&1) != 0;
                   sv.tOut  = (sv.limit1&2) != 0;
                   sv.tMiss = (sv.limit1&4) != 0;
                   sv.tDel  = (sv.limit1&8) != 0;
                   sv.tFilt = (sv.limit1&0x10) != 0;
    sv.FlagInfo();

    Prep_Cnt();
    
    tCLG_combi.add( this, fLa, R.string.sms_combi, sv.extras, 45 );
    Sep_Line();

    add_line( 1, tCLG_in, R.string.incoming, sv.tIn );
    add_line( 2, tCLG_out, R.string.outgoing, sv.tOut );
    add_line( 3, tCLG_miss, R.string.missed, sv.tMiss );
    add_line( 6, tCLG_filt, R.string.filtered, sv.tFilt );
    { int cnt = NCount_CLG(4);
        tCLG_del .add( this, fLa, R.string.deleted, sv.tDel, 46, cnt );
    }
    Sep_Line(fLa,0,10);
  }
  
  /**
   * Data store index this screen edits.
   */
  @Override
  protected int DB_index() { return 9; }

}
