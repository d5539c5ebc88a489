/*
 * Pairs a profile id with its name; the constructor is package-private.
 */
package com.belbelor;

public class profile_info {
    public int id;
    public String name;

    profile_info(int i, String s) {
        id = i;
        name = s;
    }
}
