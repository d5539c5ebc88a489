/*
 * Lets an object expose its ds_virtual through a single getter.
 */
package com.belbelor;

public interface interface_dsv {
  ds_virtual get_ds_virtual();
}
