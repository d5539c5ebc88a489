/*
 * Keeps a static list of phone numbers, each with a raw contact id and a name from
 * str_elem.fnd_name. The insert that takes a cursor strips the data1 value with CutSP and skips
 * numbers already listed; fnd matches the same stripped form. init must run before insert or disp.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;
import com.belbelor.debug_calls;
import com.belbelor.list_util;

public class tel_fn extends SDK_util {

  private static list_util<tel_fn> telList;

  private int id;
  private String tel;
  public String fn;

  public tel_fn(int i,String t,String n) { id = i; tel = t; fn = n; }

  public static void init() { telList = new list_util<>(); }

  public static tel_fn fnd(String tel) {
   if(telList == null) return null;
   String T = CutSP(tel,true);
   for(tel_fn TF : telList.li) if(eq(TF.tel,T)) return TF;
   return null;
   }

  private static void insert(int id,String tel) { telList.insert(new tel_fn(id,tel,str_elem.fnd_name(id))); }

  public static void insert(cur_util cu) {
   String tel = CutSP(cu.Dat("data1"),true);
   if(fnd(tel) != null) return;
   insert(cu.DatI("raw_contact_id"),tel);
   }

  public static void disp(debug_calls dbg,boolean extend) {
   int i = 0;
   for(tel_fn TF : telList.li) { i++; dbg.DebugDB(""+i,TF.id + " " + Apo(TF.tel) + " / " + Apo(TF.fn),extend); }
   }

}
