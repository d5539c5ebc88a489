/*
 * Plain holder for four int ids passed to the constructor, kept in public mutable fields.
 */
package com.belbelor.android;

public class R_id_Pick
{
    public int txt;
    public int DO;
    public int D;
    public int T;
    public R_id_Pick( int txt_, int date_, int day_, int time_)
    {
        txt = txt_;
        DO = date_;
        D = day_;
        T = time_;
    }
}
