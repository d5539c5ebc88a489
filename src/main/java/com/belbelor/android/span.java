/*
 * Builds background-highlighted text for search hits. Span first requires the wildcard to match
 * the whole value. It then takes search words from wildsplit, finds each next occurrence in the
 * lowercased text and colours it, up to maxCt highlights. With fCutText, the first hit trims the
 * text to a window around it with ellipses, and later hits are searched in that trimmed text.
 * WC_Prep wraps a token in stars for like-style matching.
 */
package com.belbelor.android;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;

import com.belbelor.SDK_util;
import com.belbelor.Wildcard;
import com.belbelor.uiapp;

public class span extends SDK_util
  {
   public static String WC_Prep( String tok, boolean fILike )
   //-------------------------------------------------------------------------------------
   {
	// Example: "*ab" becomes "**ab*", and collapsing "**" then gives "*ab*".
	tok = fILike ? "*" + tok + "*" : tok;
	return Replace( tok, "**", "*", true, true );

   }  //WC_Prep

   public static SpannableString Span( String vORG, Wildcard wc, String srch, boolean fCutText, int maxCt )
   //-------------------------------------------------------------------------------------
   {
	String v = vORG;  //working copy, may be cut around the first hit
	int BGColor = util_base.v4.isDarkMode() ? 0xFF00833B :
                   				              0xFFFFFF00;  //Yellow
	if ( empty( srch ) )
    	return null;

	String w = srch;
	SpannableString text = null;

	wildsplit wL = new wildsplit( w );
    boolean match = wL.next() && wc.match( vORG, false );

	if ( ! match )
		return null;

    // Starting at -len makes the first search begin at offset 0.
    int pos = -wL.len;
    int i = 0;
	do
	  {
	   // A maxCt of -1 means no limit on highlights.
	   if ( i >= maxCt && maxCt != -1 )
		   return text;

	   //next position
	   pos = IndexOf( ToLower( v ), wL.cmp, pos + wL.len ); 

	   if ( pos < 0 )
		   return text;

	   //text
       int av = 30;
       int nav = 50;
       int start = pos - av;
       int end = pos + nav;

       int vL = Len( v );

       if ( fCutText &&
       	    i == 0 &&
       	    ( start > 0 || end < vL ) )  //text longer than the shown part
       	{
       	 start = Max( 0, start );
       	 end = Min( end, vL );

       	 //move back towards start, stop at the second line break
       	 int nl = 0;
       	 // Walks back from the hit toward the window start, stopping early at the second line
       	 // break so the excerpt starts near a line boundary.
       	 while ( true )
       	  {
			if ( pos <= start )
  			 { pos = start; break; }

  			if ( CharAt( v, pos ) == '\n' )
  				++ nl;

  			if ( nl >= 2 )
  				break;

  			-- pos;
	  	  }  //while

         // Ellipses mark cut ends. The hit is searched again from 0 because the offsets changed
         // after cutting and the added dots.
         String idots = pos == 0 ? "" : "...";
         String jdots = end == vL ? "" : "...";
         v = idots + SubStr( v, pos, end ) + jdots;
       	 pos = IndexOf( ToLower( v ), wL.cmp, 0 );
         if ( pos < 0 )
			return text;
	    }

	   // The span string is built once, from the possibly cut text, so later hits must refer to
	   // that same text.
	   if ( i == 0 )
        text = new SpannableString( v );

	   try {
   		    text.setSpan( new BackgroundColorSpan( BGColor ), pos, pos + wL.len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
   		    ++ i;
   		   }
	   catch( Exception e )
	   { uiapp.du.DebugStack( "Span", e, true );
   	     Log_t( "Span", ic_( i ) + Ass( "pos/pos+w.len/vL", pos ) +
							  " " + ( pos + wL.len ) + " " + vL + " / " +
							  Apo( v ) + " " + Len( v ) );
	     Log_t( "Span", Apo( "vORG", vORG ) );
	   }
	  }
	while ( wL.n() <= 1 || wL.next() );

    return text;
  }  //Span
  }  //span
