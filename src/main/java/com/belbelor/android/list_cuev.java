/*
 * Typed list of cur_event items; size treats a null list as 0.
 */
package com.belbelor.android;

import com.belbelor.list_util;

public class list_cuev extends list_util<cur_event>
{
    public static int size( list_cuev C ) { return ( C != null ) ? C.size() : 0; }

}
