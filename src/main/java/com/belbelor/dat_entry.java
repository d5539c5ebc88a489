/*
 * One column of a dat_arr: value holds that column's cells by row.
 */
package com.belbelor;

public class dat_entry {

    public int      index;
    public String[] value;

    public dat_entry() {
        index = -1;
        value = null;
    }
}
