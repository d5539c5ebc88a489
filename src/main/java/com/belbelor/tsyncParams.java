/*
 * Holds timed-sync settings such as interval minutes, alarm times, wifi, weekday and charge
 * conditions. mode() maps t_on to 1 for on and 2 for off, and set_mode turns it on only for 1.
 */
package com.belbelor;

public class tsyncParams extends SDK_util {

  public int tMode;
  public boolean t_on = false;
  public int t_mins = 0, t_minsLow = 0;
  public double tsync_d = 0;
  public boolean dispLast = false;
  public long lastAlarm = 0, nextAlarm = 0, progAlarm = 0;
  public boolean wifiReq = false, wifiChkOnly = false, details = false;
  public byte weekdayMask = 0;
  public int startTime = 0, endTime = 0;
  public short chargeLevel = 0;

  public int mode(){
    return t_on ? 1 : 2;
  };

  public void set_mode(int t){ t_on = t==1; };

  /**
   * Logs the passed t_on beside this object's own t_on so the two can be compared.
   */
  public void disp(String tag,boolean t_on){
    String s = Bo("tsync.t_on",t_on)+" / "+Bo("tmp.t_on",this.t_on)+" / "+Ass("tmp_tsync_d",tsync_d)+" / "+Ass("tmp_tMode",tMode);
    Log_t(tag,s);
  };
}
