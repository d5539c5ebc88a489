/*
 * Declares one timing hook that takes a kind, a datastore, a protocol and a send direction.
 */
package com.belbelor;

public interface interface_stat {
  void Time(String kind, datastore ds, int proto, boolean send);
}
