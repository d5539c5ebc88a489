/*
 * Typed list of TEdit items; start builds a new one over the backing list of src, or over null
 * when src is null.
 */
package com.belbelor.android;

import com.belbelor.list_util;

import java.util.List;

class list_TEdit extends list_util<TEdit>
{

    public list_TEdit() {}
    public list_TEdit( List<TEdit> li ) { super( li ); }
    @SuppressWarnings( "unused" )
    public static list_TEdit start( list_TEdit src )
    {
        return new list_TEdit( ( src == null ) ? null : src.li );
    }

}
