/*
 * Declares the abstract operations that a concrete engine data layer must supply, most returning a
 * short status, an int for Del and a string array for Keys. The one concrete method adapts
 * parallel name and value arrays to the list form that the abstract ToDat takes.
 */
package com.belbelor;

public  abstract
class   eng_dat extends SDK_util
{
    public eng_dat () { }

    public abstract short BeginX (String DAT);

    public abstract
                  short ToDat (String DAT, STR BDY, list_Entry toData, boolean hasID);

    /**
     * Pairs names and values by index up to the shorter array, so three names and two values give
     * two entries. The filled list is then handed to the abstract ToDat, so subclasses implement
     * only that form.
     */
    public        short ToDat (String DAT, STR BDY, String[] toDataNm, String[] toDataVl, boolean hasID)
    { list_Entry toData = new list_Entry ( ); final int n = Min (Len (toDataNm), Len (toDataVl));
      for (int i = 0; i < n; i++) toData.insert (new Entry (toDataNm[i], toDataVl[i]));
      return ToDat (DAT, BDY, toData, hasID); }

    public abstract
             short ChangeTracker (String DAT,                              boolean ALLUNKNOWN);

    public abstract
             short Dat  (String DAT, STR BDY, Entry[] drow, Entry[] icol, boolean delALL, boolean INSERT, INT rows);

    public abstract
             short Dat  (String DAT, String TBL)                                      ;

    public abstract
             int   Del  (String DAT, String TBL, String ID);

    public abstract
             short EndU (String DAT, boolean flag);

    public abstract
             short EndW ();

    public abstract
             short EndX (String R1);

    public abstract
             String[]  Keys (String PRF)                  ;

    public abstract
             short StartR ();

}
