/*
 * Splits a string into fields on top of StringTokenizer. The two-argument form also returns
 * delimiters as tokens, and NextStr uses them to cut fields, so two adjacent delimiters yield an
 * empty field; the one-argument form splits on default whitespace. The typed readers, NextToken,
 * NextLine, RemaStr and Stats all consume fields through NextStr, and token keeps the last field
 * read.
 */
package com.belbelor;

import java.util.StringTokenizer;

public class tokens extends StringTokenizer {



  private boolean with_delim, isSP, isTAB;

  private String  delim, v[] = null;
  public String token = "";
  public int len = 0, n = 0;



  // ***************************************************************** //
  // Constructor                                                       //
  // ***************************************************************** //

  public tokens(String s){
    super( SDK_util.to_empS(s) );
    set_delim("");
  };

  public tokens( String s, String d ){
    super( SDK_util.to_empS(s), d, true );
    set_delim(d);
  };




  // ***************************************************************** //
  // Methods                                                           //
  // ***************************************************************** //

  public void assign (String s)            { v = SDK_util.Split(SDK_util.to_empS(s));   init(); }
  public void assign (String s, String d)  { v = SDK_util.Split(SDK_util.to_empS(s),d); init(); }


  private void set_delim(String d)
  {
    delim = d; with_delim = !SDK_util.empty(d);
    isSP = SDK_util.eq(d," "); isTAB = SDK_util.eq(d,"\t");
  };

  /**
   * Also clears the delimiter, so after assign NextStr returns each underlying token unchanged,
   * delimiters included.
   */
  private void init(){
    n = 0; len = SDK_util.Len(v);
    set_delim("");
  };


  public String NextStr(){

    String s = "";

    boolean hmt = hasMoreTokens();

    if( hmt ){
      String t = nextToken();
      // With delim ",", "a,,b" reads as "a", "", "b"; a field ends only at a returned token equal
      // to the whole delim.
      if( with_delim ){
        if( !SDK_util.eq(t,delim) ){
          s = t;
          while( (hmt=hasMoreTokens()) && !SDK_util.eq(t=nextToken(),delim) )
            s += t;
        };
      }
      else
        s = t;
    };

    token = s;
    return s;
  };


  public boolean NextToken(){

    while( hasMoreTokens() ){
      if( !SDK_util.empty(NextStr()) ) return true;
    };

    return false;
  };


  public boolean NextLine(){

    while( NextToken() ){
      token = SDK_util.CutCL(token,2);
      if( !SDK_util.empty(token) ) return true;
    };

    return false;
  };


  public String RemaStr(){

    SDK_util.Time_BEGIN_("RemaStr");

    StringBuilder sb = new StringBuilder(500);

    String s = "RemaStr n";
    if(isSP) s += " SP";
    if(isTAB) s += " TAB";

    SDK_util.Time_BEGIN_(s);

    int n = 0;
    while( hasMoreTokens() ){
      // Rejoins the remaining fields with delim, so an unread "a,,b" comes back as "a,,b".
      if( n++>0 ) sb.append(delim);
      sb.append( NextStr() );
    };

    SDK_util.Time_END_n_(s,n);

    SDK_util.Time_END_("RemaStr");
    
    return sb.toString();
  };


  public String EscOut(datastore ds){ return SDK_util.EscOut( NextStr(), ds ); }
  public String EscOut(datastore ds,boolean lineFeeds){

    return SDK_util.EscOut( NextStr(), ds, lineFeeds, true );
  }


  public char NextCh(){
    String s = NextStr();
    if( SDK_util.empty(s) ) return '\000';
    else           return SDK_util.CharAt(s,0);
  };


  public short NextShort(){ return SDK_util.atos(NextStr()); };
  public int NextInt(){ return SDK_util.atoi(NextStr()); };
  public long NextLong(){ return SDK_util.atol(NextStr()); };

  public boolean NextBool(){
    String s = NextStr();
    // Accepts the 1/0 forms first, then "true"/"v" and "false"/"o", and otherwise treats any
    // number above 0 as true.
    if(SDK_util.is_1(s)) return true;
    if(SDK_util.is_0(s)) return false;
    if( SDK_util.eq(s,"true") || SDK_util.eq(s,"v") ) return true;
    if( SDK_util.eq(s,"false") || SDK_util.eq(s,"o") ) return false;
    return SDK_util.atoi(s)>0;
  };

  public String cutSP(){ return SDK_util.CutSP(token); };


  public String Stats(boolean fBlank){

    stats st = new stats(fBlank);

    // The three counts are read in the order added, updated, deleted.
    st.added    = NextInt();
    st.updated  = NextInt();
    st.deleted  = NextInt();

    return st.StatsString();
  };

}
