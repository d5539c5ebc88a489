/*
 * Describes how a date-time is shown: whether the date and the time appear, whether seconds are
 * included, the separator between them and a 12/24-hour mode. Ready-made instances cover common
 * separators, and tzP_secs picks among them.
 */
package com.belbelor;

public class tzParams implements SDK_def {
  
  public final static int MODETIME_AUTO = 0;
  public final static int MODETIME_IS24 = 1;

  /**
   * The presets are shared instances with public, non-final fields, so a change to one reaches
   * every caller that receives it.
   */
  public static tzParams dt_Co       = tzP(", "),
                         dt_SP       = tzP("  "),
                         dt_SP_secs  = tzP("  ",true),
                         dt_LF       = tzP("\n"),
                         d_only      = tzP_dt(true,false),
                         t_only      = tzP_dt(false,true);

  public boolean dispDate   = true,
                 dispTime   = true,
                 withSecs   = false;

  public String sep          = "";

  public int modeTime       = MODETIME_AUTO;


  private tzParams (String s,boolean fSecs){ assign(s,fSecs); }
  /**
   * Date and time are split by two spaces, and seconds stay off.
   */
  private tzParams (boolean d,boolean t) { dispDate=d; sep="  "; dispTime=t; }



  private static tzParams tzP(String S){ return new tzParams(S,false); }

  public static tzParams tzP(String S,boolean fSecs){
    return new tzParams(S,fSecs);
  }

  public static tzParams tzP_dt(boolean fD,boolean fT){ return new tzParams(fD,fT); }
  public static tzParams tzP_secs(boolean fD,boolean fSecs){
    // With fD false the date-only preset is returned whatever fSecs is.
    return fD ? tzP_secs(fSecs) : d_only;
  }
  public static tzParams tzP_secs(boolean fSecs){
    return fSecs ? dt_SP_secs : dt_SP;
  }



  private void assign(String s,boolean fSecs){
    sep = s; withSecs = fSecs;
  };

  public boolean dt(){ return dispDate && dispTime; };

}
