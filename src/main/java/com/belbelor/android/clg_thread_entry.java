/*
 * Groups call log entries under one id and name; the hd list starts empty.
 */
package com.belbelor.android;

import java.util.ArrayList;

public class clg_thread_entry
{
  public String id, name;

  public ArrayList <clg_entry> hd = new ArrayList <clg_entry> ();

  public clg_thread_entry (String _id, String _name)
  {
    id   = _id;
    name = _name;
  }
}
