/*
 * Plain field holder with no behavior: three strings, two ints, an untyped Object and an account.
 */
package com.belbelor;

public class dat_feed {
    public String  tel,org,title;
    public int     iID;
    public int     col;
    public Object  ca;
    public account acc   ;
}
