/*
 * Keeps the per-profile state of the contacts, events and tasks datastores in semicolon-separated
 * text files, plus a per-profile count file cnt.txt. Loading builds a dat_inUse with one entry per
 * row of the datastore's dat_arr and overlays the flags, categories, colours and no-match entry
 * read from the current profile's lines; it stores the result in ds.u. Saving rewrites the file
 * with a fresh header and the current profile's block, keeps lines of other known profiles and
 * drops the rest. Writes on Android go to a "_W" file that then replaces the original, and reads
 * rename a leftover "_W" file when the main file is missing. LoadDS loads the three datastores,
 * reads the counts and only then sets loadDone.
 */
package com.belbelor;

import java.util.Iterator;

/**
 * Holds only static helpers; fDB, dsN and the ds_ datastore fields are used unqualified, so they
 * come from datastore.
 */
public class actives extends datastore {

private static final String TAG_C = "actives";
/**
 * Set to true only by LoadDS(ed), after all three datastores and the counts have been read.
 */
public  static boolean loadDone;

/**
 * Builds the log tag as class name, dot, method name, e.g. "Cnt_Read" gives "actives.Cnt_Read".
 */
private static String TAG_S (String sub) {
        return TAG_C + "." + sub;
        } // TAG_S

/**
 * Reads cnt.txt lines of the form "profile;dsName:count" or "dsName:count" into the cN field of
 * the matching accessible datastore. A line without a profile part applies to every profile.
 */
public static void Cnt_Read () {

        String fiN, fiN_W;

        String TAG = TAG_S ("Cnt_Read");

        boolean existFi;
        int i;
        STR s;
        list_STR lin_ = null;
        boolean profMatch;

        fiN = setup.myDatSubPath ("cnt.txt");
        fiN_W = fiN + "_W";

        for (i = 0; i < fDB.length; i++) {

            // datastore 4 is left out
            if  (i == 4)  continue;

            // Resetting first means a datastore with no line for this profile ends up with -1.
            fDB[i].cN = -1;
            }

        try {
            existFi = SDK_util.FileFound (fiN);
            // A missing file with a leftover "_W" file means a write was cut short before its
            // rename, so the written copy is taken over.
            if  ( ! existFi  &&
                   SDK_util.FileFound (fiN_W)) {
                    SDK_util.Rename (fiN_W, fiN);
                }

            lin_ = SDK_rw.L_Read (fiN);

            if  (lin_ != null) {

                Iterator<STR> x = lin_.li.iterator();

                while (x.hasNext()) {

                    s = x.next();

                    // Example: "work;Contacts:12" splits into "work;Contacts" and "12"; the first
                    // part then splits into profile "work" and datastore name "Contacts". Lines
                    // without a colon are skipped.
                    String[] s_ = SDK_util.Split (s.v, ":");

                    if  (s_.length < 2)  continue;

                    String s1 = s_[0];

                    String[] s1_ = SDK_util.Split (s1, ";");

                    if  (s1_.length > 1) {
                         profMatch = SDK_util.eq (s1_[0], profile.pName);
                         s1 = s1_[1];
                        }
                    else  profMatch = true;

                    if  ( ! profMatch)  continue;

                    // The loop variable is reused here; the first accessible datastore with an
                    // equal name takes the count and the break stops the search.
                    for (i = 0; i < fDB.length; i++) {

                         if  (i == 4) continue;

                         datastore dsi = dsN(i);

                         if  (  dsi != null                  &&
                                dsi.is_accessible            &&
                                SDK_util.eq (dsi.dsName, s1)
                             ) {

                              dsi.cN = SDK_util.IntOf (s_[1]);
                              break;
                              } // if

                        } // for i
                    } // while
                } // if
            } // try
        catch (Exception e) {
               // On any failure the counts keep whatever was set so far, the rest stay at -1.
               uiapp.du.DebugStack (TAG, e);
            }

        } // Cnt_Read

/**
 * Appends one "profile;dsName:count" line per accessible datastore, always under the current
 * profile name, e.g. "home;Contacts:-1" before any count was read.
 */
private static void WriteBlk (list_STR lin_) {

        STR  s;
        datastore dsi;          int i;

        String TAG = TAG_S ("WriteBlk");

        try {
            for (i = 0; i < fDB.length; i++) {

                dsi = dsN(i);
                if  (dsi == null   ||
                     ! dsi.is_accessible)  continue;

                s = SDK_util.Str (profile.pName + ";" + dsi.dsName + ":" + dsi.cN);
                lin_.insert (s);
                } // for
            }
        catch (Exception e) {
               uiapp.du.DebugStack (TAG, e);
            }
        } // WriteBlk

/**
 * A null name deletes no profile, so this only replaces the current profile's count lines.
 */
public static void Cnt_Write () {

        Cnt_Del (null);

        } // Cnt_Write

/**
 * Rebuilds cnt.txt. Lines of pName are dropped, the current profile's old lines are replaced by
 * one fresh block placed where its first old line stood, and lines of other profiles are kept only
 * while profile.ProfileID reports them as known. Lines without a ";" are dropped, so profile-less
 * lines read by Cnt_Read do not survive a rewrite.
 */
public static void Cnt_Del (String pName) {

        boolean isDel;
        String fiN, fiN_W;
        String prevProf;
        boolean profWrit;
        boolean profMatch;
        boolean profDel;
        boolean firstW;
        STR s;
        list_STR lin_ = null;
        list_STR lin2_ = null;
        int profID;

        isDel = ! SDK_util.empty (pName);

        String TAG = TAG_S (isDel ? "Cnt_Del" : "Cnt_Write");

        fiN = setup.myDatSubPath ("cnt.txt");
        // Off Android the target equals the file itself, so it is overwritten in place and the
        // delete/rename step is skipped.
        fiN_W = fiN + (setup.isAndroid ? "_W" : "");

        try {
            // A failed read is logged and treated like an absent file, so the current block is
            // still written.
            try {
                lin_ = SDK_rw.L_Read (fiN);
                } // try
            catch (Exception e) {
                   uiapp.du.DebugStack (TAG, e);
                   lin_ = null;
                }

            lin2_ = new list_STR();

            // Marks the current profile's block as handled: either already written, or suppressed
            // because the current profile is the one being deleted.
            firstW = false;

            if  (lin_ != null) {

                 prevProf = null;
                 profMatch = false;

                 Iterator<STR> x = lin_.li.iterator();

                 while (x.hasNext ()) {

                    s = x.next();

                    String[] s_ = SDK_util.Split (s.v, ";");

                    if  (s_.length <= 1) continue;

                    String s0 = s_[0];

                    profDel = isDel  &&  SDK_util.eq (s0, pName);

                    profWrit = SDK_util.eq (s0, profile.pName);

                    if  (profDel) {
                        // Deleting the current profile also sets the flag, so the block is not
                        // appended at the end either.
                        if  (profWrit)  firstW = true;
                        continue;
                        }

                    if  (profWrit) {
                        // Only the first old line of the current profile triggers the new block;
                        // its later old lines are discarded.
                        if  (firstW) continue;
                        WriteBlk (lin2_);
                        firstW = true;
                        }
                    else {
                         // look up the profile only when the name changes
                         if  ( ! SDK_util.eq (prevProf, s0)) {
                               profID = profile.ProfileID (s0);
                               // Profiles whose ID is not positive are treated as gone and their
                               // lines are dropped; only runs of the same name reuse the last
                               // lookup.
                               profMatch = profID > 0;
                               prevProf = s0;
                               } // if
                         if  (profMatch)
                              lin2_.insert (s);
                      }
                    } // while
                } // if

            // With no old line of the current profile the fresh block goes at the end.
            if  ( ! firstW)
                   WriteBlk (lin2_);

            SDK_rw.L_Write (fiN_W, lin2_);
            if  (setup.isAndroid) {
                   SDK_util.DeleteFile (fiN);
                   SDK_util.Rename (fiN_W, fiN);
                }
            } // try
         catch (Exception e) {
                uiapp.du.DebugStack (TAG, e);
            }
        } // Cnt_Del

/**
 * Gives fixed display names for screenshots. For calendars with screenshot > 0, columns 0 to 3 get
 * fixed labels and any other column falls through; calendar rows above 0, or screenshot above 1,
 * give "cal" plus the row. A calendar row 0 is shifted to row 1 before the address form is built.
 */
public static String  DatNm_screenshot (int row, int col, boolean isCal,
                                        int screenshot
                                        ) {

        char c;

        if   (isCal) {
             if  (screenshot > 0)
                  switch (col) {
                    case 0:   return "others";
                    case 1:   return "home";
                    case 2:   return "home+work";
                    case 3:   return "work";
                    }
             if  (    row > 0    ||
                   screenshot > 1)  return "cal" + row;
             row++;
             } // if

        if  (setup.IsSyncML())  return "Oracle";

        // Example: row 0 gives 'a', so the name is three copies of that letter plus the
        // mail-domain suffix; a shifted calendar row 0 gives 'b'.
        c = (char) (row + 97);

        return "" + c + c + c + "@gmail.com";

        } // DatNm_screenshot

/**
 * Builds the label for row of a: the entry name, and when it differs, a second line made by
 * account.DecoTy from the account (calendars) or the type. Calendars are dbN 1 and 16.
 */
public static String  DatNm (dat_arr a, int dbN, int row, int col,
                             boolean withAcc,
                             boolean isScreenshot, int screenshot
                             ) {

        boolean  isCal;     datastore ds;

        isCal = dbN == 1  ||
                dbN == 16;

        ds = dsN (dbN);

        String x1 = a.Dat_Nam (row, withAcc);
        String x0 = a.Dat_Typ (row);
        String x2 = isCal ? a.Dat_Acc (row) : "";
        // Non-calendars always land here with an empty account, so their second line is built from
        // the type; calendars fall back to the type only when the account is empty.
        if  (SDK_util.empty (x2))
             x2 = x0;
        if  (  isCal  &&
               custom.an1X()
             )  x2 = "";

        // The "id=0" entry of a non-calendar datastore is shown with the datastore's iTit title
        // instead.
        if  ( ! isCal  &&  SDK_util.eq (x1, "id=0"))
              return ds.iTit;

        if  (isScreenshot) {
             x1 = DatNm_screenshot (row, col, isCal, screenshot);
             // Masks account text: "face" becomes "fake", accounts ending with the mail domain get
             // one fixed placeholder, and other calendar accounts get a fixed label.
             x2 = SDK_util.Replace (x2, "face", "fake");
             if  (SDK_util.SameEnd (x2, "gmail.com"))
                  x2 = "bbb@gmail.com";
               else
             if  (isCal)  x2 = "belbelor";

             if  (setup.IsSyncML())
                  x2 = isCal ? "Oracle" : "com.syncml2";
            } // if

        // One line is returned when the name or second part is empty, when a has three columns or
        // fewer, or when both parts are equal.
        return SDK_util.empty (x1)  ||
               a.colN() <= 3        ||
               SDK_util.empty (x2)  ||
               SDK_util.eq (x1, x2)
               ? x1
               : x1 + "\n" + account.DecoTy (x2, x0, isCal);

        } // DatNm

/**
 * Empty or "0" counts as no restriction when used as an identifier filter.
 */
private static boolean emp_0 (String s) {

        return SDK_util.empty (s) ||
               SDK_util.is_0  (s);

        } // emp_0

/**
 * Finds the first row of a whose name matches tNa case-insensitively, whose type matches tTy
 * unless tTy is empty, and whose identifier matches imei unless imei is empty or "0". It then
 * writes visibility, type, category and colour for that row into b and returns the row, or -1
 * without touching b.
 */
private static int SetB (debug_calls ed,
                         dat_arr a, dat_inUse b,
                         String tNa, String tTy,
                         String imei, String cat, String coS,
                         boolean inActive, boolean isInUse,
                         boolean forceDBG) {

        boolean eq = false;     int columns;
        int j;    int jmax;       int j_nam;       int j_imei;
        String s = tNa;

        boolean fDBG = ed.fDBG || forceDBG;

        // An "id=" prefix switches the comparison to column 0: "id=17" is compared as "17" against
        // column 0 instead of column 1.
        if  (SDK_util.SameBegin (tNa, "id=")) {
             s = SDK_util.SubStr (tNa, 3);
             j_nam = 0;
            }
         else j_nam = 1;

        columns = a.colN();
        // The identifier is read from column 5 only when a has more than five columns; otherwise
        // it is compared against the name column.
        j_imei = columns > 5 ? 5 : j_nam;
        jmax = a.cntN();
        j = 0;

        while (j < jmax) {

              eq = SDK_util.eqIgnore (s, a.get (j_nam, j))   &&
                   (SDK_util.empty  (tTy) ||
                    SDK_util.eqIgnore (tTy, a.Dat_Typ (j)))  &&
                   ( emp_0 (imei) ||
                     SDK_util.eqIgnore (imei, a.get (j_imei, j)));

              if  (eq)  break;

              j++;
              } // while

        if  (j >= jmax) {
             if  (fDBG)  ed.DebugDB ("SetB", "<none>");
             return - 1;
             } // if

        if  (fDBG)
             ed.DebugDB ("SetB", SDK_util.ic_ (j) + SDK_util.Bo ("eq", eq) + " " +
                         SDK_util.Apo (s) + " / " +
                         SDK_util.Apo (tTy) +
                         " " + SDK_util.Apo (imei), forceDBG);

        b.set_syn_vis (j, inActive, isInUse);
        b.set (j, tTy, cat, cat, a.col (j, coS));

        return j;

        } // SetB

/**
 * Tells whether a has a row with this name (case-insensitive), with this type unless typ is empty,
 * and with this account unless ide is empty or "0". An a without an array gives false.
 */
private static boolean CNam_Found (dat_arr a,
                                   String nam, String typ,
                                   String ide) {

       boolean _eq;
       boolean _emTy;
       boolean _emID;
       int j;
       int jmax;
       String s, s0,s1;

        if  ( ! a.withArr())  return false;

        jmax = a.cntN();

        for (j = 0; j < jmax; j++) {

            s = a.Dat_Nam (j);
            s0 = a.Dat_Typ (j);
            s1 = a.Dat_Acc (j);
                _eq = SDK_util.eqIgnore (nam, s);
                _emTy = SDK_util.empty (typ)  ||
                        SDK_util.eqIgnore (typ, s0);
                _emID = emp_0 (ide)  ||
                    SDK_util.eqIgnore (ide, s1);

             if  (_eq  &&
                  _emTy  &&
                  _emID)
                  return true;
             }

        return false;

        } // CNam_Found

/**
 * Parses a datastore file into b. An optional header "dsName (profile)" sets setup.savedProfile
 * and switches to profile-prefixed lines; the first data line of usePN is the no-match entry,
 * later lines describe single entries. Returns true once any data line was accepted, false on an
 * exception.
 */
private static boolean LoadIt (debug_calls ed, dat_arr a, dat_inUse b,
                               String fiN, datastore ds,
                               String usePN, BOOL foundIDzero
                               ) {

        list_STR lin_ = null;

        boolean  first;          // first entry of the block
        boolean  atTop;          // block header may still follow
        boolean  withProf;       // lines carry a profile prefix
        boolean  is_no;          boolean is_use;
        boolean  is_firstValid;

        boolean is_con;
        boolean is_evt;
        boolean is_tsk;
        int usedOffset;
        int i, j;

        String tNa, tTy, tCa, tAcc, tCol, tSw;
        String t;
        String tNa_firstFound;
        String tTy_firstFound;
        String tAcc_firstFound;

        debug_calls ed_;
        boolean fDBG;

        boolean ok = false;

        String TAG = TAG_S ("LoadIt");

        // A null debug object is replaced by a silent one, so every later debug call can use ed
        // without null checks.
        if  (ed == null) {
             ed_ = new debug_calls();
             ed_.fDBG = false;
             } // if
        else  ed_ = ed;

        ed = ed_;
        fDBG = ed.fDBG;

        if  (fDBG) {
             j = dat_arr.cntN (a);
             ed.DebugBlock (TAG, "CNam", SDK_util.Ass ("len", j), false);
             for (i = 0; i < j; i++)
                  ed.DebugExotic (TAG, SDK_util.Apo (a.Dat_Nam (i)));
             ed.DebugEndBlock (TAG, false);
             } // if

        is_con = ds.isCON();
        is_evt = ds.isEVT();
        is_tsk = ds.isTSK();

        try {
            lin_ = SDK_rw.L_Read (fiN);

            if  (ed.fDBG) {
                 ed.DebugBlock (TAG);
                 ed.DebugDB (TAG, SDK_util.Ass ("sealed_1", ds.sealed_1));
                 } // if

            tAcc_firstFound = "";
            tTy_firstFound = "";
            tNa_firstFound = "";
            atTop = true;
            first = true;
            usedOffset = 0;
            withProf = false;

            while ( true ) {

                if  ( (lin_ == null) ||
                      (! lin_.hasNext())
                     )  break;

                t = ((STR) lin_.next()).v;

                // The header is only accepted before any data line; text after the name in
                // parentheses is taken as the saved profile.
                if  (atTop  &&
                     SDK_util.SameBegin (t, ds.dsName)
                     ) {
                     String rest = t.replace (ds.dsName, "");
                     if  (rest.startsWith (" ")) {
                         rest = SDK_util.SubStr (rest, 1, SDK_util.Len (rest));
                         if  (SDK_util.In_Parans (rest))
                              setup.savedProfile = SDK_util.SubStr (rest, 1, SDK_util.Len (rest) - 1);
                       } // if
                     // With no profile to load, reading stops after the header, which leaves only
                     // setup.savedProfile updated.
                     if  (SDK_util.empty (usePN))  break;
                     usedOffset = 1;
                     withProf = true;
                     continue;
                     }

                // With no rows in a and no header there is nothing to match, so the saved profile
                // is cleared and reading stops.
                if  ( ! dat_arr.withArr (a) && ! withProf) {
                      setup.savedProfile = "";
                      break;
                      } // if

                String[] t_ = SDK_util.Split (t, ";");

                // A line with no name field ends the header region and is skipped.
                if  (t_.length <= usedOffset + 1) {
                     atTop = false;
                     continue;
                     }

                if  (withProf  &&
                      ! SDK_util.eq (t_[0], usePN))  continue;

                // The field after the offset is the flag; only "1" counts as set.
                is_no = SDK_util.is_1 (t_[usedOffset]);

                tNa = t_[usedOffset + 1];

                // Seeing "id=0" for contacts or tasks is reported back to Load, which uses it to
                // pick a default entry.
                if ( ! SDK_util.empty (tNa)  &&
                      ( is_con ||  is_tsk) &&
                    SDK_util.eq (tNa, "id=0")
                   )  foundIDzero.flag = true;

                // fields 2..6 after the offset
                String fld2 = t_.length > usedOffset + 2 ? t_[usedOffset + 2] : "";
                String fld3 = t_.length > usedOffset + 3 ? t_[usedOffset + 3] : "";
                String fld4 = t_.length > usedOffset + 4 ? t_[usedOffset + 4] : "";
                String fld5 = t_.length > usedOffset + 5 ? t_[usedOffset + 5] : "";
                String fld6 = t_.length > usedOffset + 6 ? t_[usedOffset + 6] : "";

                // a short first entry has no category field
                if  (first  &&  t_.length <= usedOffset + 4) {
                     tCa = "";
                     tTy = fld2;
                     tAcc = fld3;
                     }
                 else {
                      tCa = fld2;
                      tTy = fld3;
                      tAcc = fld4;
                      }

                // Other datastores, and events with a type, carry colour and switch in the two
                // fields after the account. For contacts, tasks, or events with an empty type, the
                // account field holds the colour, the account is cleared and the switch follows
                // it.
                if  ( ! is_con  &&
                      ! is_tsk  &&
                      ( ! is_evt  ||
                        ! SDK_util.empty (tTy))) {
                     tCol = fld5;
                     tSw = fld6;
                     }
                 else {
                      tCol = tAcc;
                      tAcc = "";
                      tSw = fld5;
                      }

                // For contacts, events and tasks an explicit "0" or "1" switch overrides the flag;
                // any other value falls back to it.
                if  (is_con  ||
                     is_evt  ||
                     is_tsk) {
                     if  (SDK_util.is_0 (tSw))  is_use = false;       else
                     if  (SDK_util.is_1 (tSw))  is_use = true;
                      else                      is_use = is_no;
                    } // if
                else  is_use = is_no;

                is_firstValid = CNam_Found (a, tNa, tTy, tAcc);

                if  (fDBG) {
                     ed.DebugExotic (TAG, SDK_util.Apo (t) +
                                          " / " + SDK_util.Ass ("offs", usedOffset)
                                    , false);
                     ed.DebugDB (TAG, SDK_util.Bo ("inUse/isVis", is_no) + " " + SDK_util.Bo (is_use) +
                         " / " + SDK_util.Apo ("nam", tNa) +
                         " / " + SDK_util.Apo ("cat", tCa) +
                         " / " + SDK_util.Apo ("typ", tTy) +
                         " / " + SDK_util.Apo ("acc", tAcc) +
                         " / " + SDK_util.Apo ("coS", tCol) +
                         " / " + SDK_util.Apo ("swS", tSw) +
                         " / " + SDK_util.Bo ("1st", first) +
                         " / " + SDK_util.Bo ("fnd", is_firstValid)
                         , false);
                     } // if

                // The first entry stores the no-match switch and, when the name is a number below
                // b.n(), the no-match index; a parsed 0 counts only when the text is "0" itself.
                // Example: "p;1;3" with five entries in b gives index 3, "p;1;Work" leaves -1.
                if  (first) {
                     b.noMatchSw = is_no;
                     b.noMatchIndex = - 1;
                     j = SDK_util.atoi (tNa);
                     if  ( (j != 0) ||
                            SDK_util.is_0 (tNa))
                           if  (j < b.n())
                                b.noMatchIndex = j;

                     // A first entry that names a real row is remembered, so the later line with
                     // the same name, type and account can supply its row as the no-match index.
                     if  (is_firstValid) {
                          tNa_firstFound = tNa;
                          tTy_firstFound = tTy;
                          tAcc_firstFound = tAcc;
                          }

                     if  (fDBG)
                          ed.DebugDB (TAG, "(firstValid) " +
                                      SDK_util.Apo ("noMatchStr", tNa_firstFound) +
                                      " / " + SDK_util.Ass ("noMatchIndex",
                                                   b.noMatchIndex), false);

                     first = false;
                     ok = true;
                     atTop = false;
                     continue;
                     } // if

                // Entries that name no row of a change nothing in b but still count as a
                // successful load.
                if  (is_firstValid) {
                     if  (fDBG)  ed.DebugDB (TAG, "name fits", false);

                     if  (fDBG)
                          ed.DebugExotic (TAG,
                                          SDK_util.Apo (tNa)             + " " +
                                          SDK_util.Apo (tNa_firstFound)  + " / " +
                                          SDK_util.Apo (tTy)             + " " +
                                          SDK_util.Apo (tTy_firstFound)  + " / " +
                                          SDK_util.Apo (tAcc)            + " " +
                                          SDK_util.Apo (tAcc_firstFound)
                                         );

                     if  (fDBG)  ed.DebugExotic (TAG, SDK_util.Apo ("coS", tCol), false);

                     int jSet = SetB (ed, a, b,
                                     tNa, tTy, tAcc, tCa, tCol,
                                     is_no, is_use, false
                                    );

                     // Only an in-use line equal to the remembered first entry moves the no-match
                     // index to the row SetB matched.
                     if  (is_no  &&
                          SDK_util.eqIgnore (tNa, tNa_firstFound)  &&
                          SDK_util.eqIgnore (tTy, tTy_firstFound)  &&
                          SDK_util.eqIgnore (tAcc, tAcc_firstFound)) {
                          b.noMatchIndex = jSet;
                          if  (fDBG)  ed.DebugDB (TAG, SDK_util.Apo ("nam", tNa) +
                                   " " + SDK_util.Ass ("noMatch", jSet), false);
                          } // if
                    } // if

                ok = true;
                atTop = false;

               } // while

            if  (ed.fDBG)  ed.DebugEndBlock (TAG);

        } // try
      catch (Exception e) {
             // A failed read reports false, which makes Load apply its default choice.
             ed.DebugStack (TAG, e);
             ok = false;
          }

        if  (fDBG &&
             (b != null)
            )  ed.DebugDB (TAG,
                           SDK_util.Bo ("b.noMatch", b.noMatchSw) + " / " + b.noMatchIndex
                           , false);
         return ok;

        } // LoadIt

/**
 * Returns the path of the datastore's file, named "sysynclib" plus bfi(dbN). On Android a file
 * named after dbN 0, 1, 2 or 16 replaces it when present. Without creatSw a missing file gives "".
 */
private static String FName (int dbN, boolean creatSw) {

        String fiN, fiWal;

        fiWal = "";

        if  (setup.isAndroid) {

             switch (dbN) {

               default  : fiWal = setup.myDatSubPath ("");  break;

               case 0   : fiWal = setup.myDatSubPath ("act_Con.txt"); break;
               case 1   : fiWal = setup.myDatSubPath ("act_Cal.txt"); break;
               case 2   : fiWal = setup.myDatSubPath ("act_Tsk.txt"); break;
               case 16  : fiWal = setup.myDatSubPath ("act_Pit.txt"); break;

        } // switch

        } // if

        fiN = setup.myDatSubPath ("sysynclib" + bfi (dbN));

        if  (setup.isAndroid             &&
           SDK_util.FileFound (fiWal)) {
           SDK_util.DeleteFile (fiN);
           SDK_util.Rename (fiWal, fiN);
        } // if

        if  (creatSw  ||
            SDK_util.FileFound (fiN))  return fiN;

        return "";

        } // FName

/**
 * Contacts are allowed when isSTD or isCON, events when isSTD or isCAL, and both task datastores
 * only when isSTD.
 */
private static boolean ds_OK (datastore ds) {

        boolean isStd;          boolean is_con;         boolean is_cal;

        isStd = setup.isSTD();
        is_con = isStd  ||  setup.isCON();
        is_cal = isStd  ||  setup.isCAL();
        return
            (  (ds == ds_CON)      &&  is_con) ||
            (  (ds == ds_EVENTS)      &&  is_cal) ||
            (  (ds == ds_TSK) ||
               (ds == ds_PI_TSK))           &&  isStd
            ;

        } // ds_OK

/**
 * Builds a new dat_inUse with one entry per row of a (name, account, cID, type, category, colour)
 * and lets LoadIt overlay the saved flags. With an empty pN only the file header is read and null
 * is returned.
 */
private static dat_inUse Load (debug_calls ed, dat_arr a, datastore ds,
                               String pN,
                               int categ_
                              ) {
        boolean ok;             int k;
        BOOL foundIDzero;       dat_inUse u_new;
        boolean cat_pfx;
        String inbV, fiN, fiN_W, nam,fNa, imei;

        if  (ds == null  ||
             ! ds.is_accessible)  return null;

        // creatSw is true, so a path comes back even when the file does not exist yet.
        fiN = FName (ds.dbN, true);

        if  ( ! SDK_util.empty (pN)) {

             if  ( ! dat_arr.withArr (a))  return null;

             k = dat_arr.cntN (a);

             u_new = new dat_inUse (ds, k, false);

             cat_pfx = datastore.cat_prefix (categ_);

             for (int i = 0; i < k; i++) {
                  nam = a.Dat_Nam (i);
                  imei = a.Dat_Acc (i);
                  // The row name doubles as category, prefixed with ds.catPrefix when
                  // cat_prefix(categ_) says so.
                  fNa = cat_pfx ? ds.catPrefix : "";
                  fNa = fNa + nam;
                  u_new.set_nam (i, nam,imei);
                  u_new.set_cID (i, a.Dat_cID (i));
                  u_new.set (i, a.Dat_Typ (i), fNa,fNa, a.col (i));
                  } // for
             } // if
         else {
              u_new = null;
              k = 0;
              }

        fiN_W = fiN + "_W";
        if  ( ! SDK_util.FileFound (fiN)  &&
               SDK_util.FileFound (fiN_W))
             SDK_util.Rename (fiN_W, fiN);

        foundIDzero = SDK_util.Bool();
        ok = LoadIt (ed, a, u_new, fiN, ds, pN, foundIDzero);

        if  (SDK_util.empty (pN))  return null;

        // Tasks without tasksGroups always take the default path below, whatever was read.
        if  (ds == ds_TSK  &&  ! enabled.tasksGroups)    ok = false;

        // Contacts with intPB_isDefault and tasks mark row 0 only if an "id=0" line was seen.
        // Every other datastore marks the first row whose column 1 ends with the mail domain, or
        // row 0 if none does.
        if  ( ! ok)
              if  ( (ds == ds_CON  &&  setup.intPB_isDefault) ||
                    (ds == ds_TSK)
                   ) {
                   if  (foundIDzero.flag)  u_new.set_syn_vis_match (0);
                  } // if
                else {
                      ok = false;
                      for (int i = 0; i < k; i++) {
                          inbV = a.get (1, i);
                          if  (SDK_util.SameEnd (inbV, "gmail.com")) {
                              u_new.set_syn_vis_match (i);
                               ok = true;
                               break;
                             } // if
                        } // for

                      if  ( ! ok  &&
                            (k > 0))
                             u_new.set_syn_vis_match (0);
                     } // if

         // Regardless of the load result, a first row with "0" in column 0 and an empty column 1
         // is marked when no "id=0" line was seen.
         if  ( (k > 0) &&
                ! foundIDzero.flag  &&
                SDK_util.is_0 (a.get (0,0))
                && SDK_util.empty (a.get (1,0))
               )
             u_new.set_syn_vis_match (0);

       return u_new;

        } // Load

    /**
     * Passes an empty profile and no rows, so only the header is read; the result is dropped.
     */
    public static void Load (debug_calls ed, datastore d) {

        Load (ed, null, d, "", d.extras.i);

        } // Load

public static dat_inUse LoadIt (debug_calls ed, datastore ds) {

        return LoadIt (ed, ds, ds.extras.i);

        } // LoadIt

/**
 * The loaded entries replace ds.u; a null datastore leaves everything unchanged and gives null.
 */
public static dat_inUse LoadIt (debug_calls ed, datastore ds, int categ_) {

        if  (ds == null)  return null;
        ds.u = Load (ed, ds.accs, ds, profile.pName, categ_);
        return ds.u;

        } // LoadIt

/**
 * Task datastore choice follows profile.pi_Tasks; the counts are read after the loads and loadDone
 * is set last.
 */
public static void LoadDS (debug_calls ed) {


        LoadDS (ds_CON, ed, false);
        LoadDS (ds_EVENTS, ed, false);
        LoadDS (profile.pi_Tasks ? ds_PI_TSK : ds_TSK, ed, false);

        Cnt_Read();

        loadDone = true;

        } // LoadDS

public static void LoadDS (datastore ds, debug_calls ed, boolean forceReadCount) {

        // Datastores not allowed by ds_OK are skipped. forceReadCount rereads cnt.txt, which
        // resets the counts of all datastores.
        if  (ds_OK (ds)) {
             LoadIt (ed, ds);
             if  (forceReadCount) Cnt_Read();
             } // if

        } // LoadDS

/**
 * Appends s to lin_, prefixed with the current profile name when profWrit. Header lines are logged
 * bare and lines of the current profile with "+ "; other lines are not logged. Returns false if
 * the append failed.
 */
private static boolean SaveIt (list_STR lin_, String s, boolean profWrit,
                               boolean withBlk, boolean profMatch) {

        String TAG = TAG_S ("SaveIt");

        String x = "";

        boolean ok = true;

        if  ( ! withBlk)
              x = profMatch ? "+ " : "  ";

        try {
            if  (profWrit)  s = profile.pName + ";" + s;
            lin_.insert (SDK_util.Str (s));
            if  (withBlk  || profMatch)
                 SDK_util.Log_x (TAG, x + SDK_util.Apo (s));
            }
        catch (Exception e) {
            uiapp.du.DebugStack (TAG, e);
            ok = false;
            }

        return ok;

        } // SaveIt

/**
 * Gives ";colour" for entry j, or "" when withCol is false.
 */
private static String DatCol (dat_inUse b, int j, boolean withCol) {

        int k;

        k = b.col (j);

        if (  ! withCol)  return "";

        // opaque black is stored as 0
        k = k == -16777216  ?   0  :  k;

        return ";" + k;

        } // DatCol

/**
 * Exact, case-sensitive comparison of row i's name and type; a null type matches any. j is only
 * used in the log.
 */
private static boolean eq_n (dat_arr a, int j, int i, String nam, String typ,
                             boolean fDBG) {

        boolean eq;

        eq = SDK_util.eq (a.Dat_Nam (i), nam)  &&
             (typ == null  ||
              SDK_util.eq (a.Dat_Typ (i), typ));

        if  (fDBG)
             SDK_util.Log_t ("eq_n", SDK_util.ok_ (eq) + " / " + j + " => " + i + " / " + SDK_util.Apo (nam) + " " +
                            SDK_util.Apo (typ));

        return eq;

        } // eq_n

/**
 * Maps entry j of b to a row of a: the same index if name and type agree, else the first row with
 * both, else the first with the name only, else j unchanged. Example: an entry at index 2 whose
 * name and type sit in row 4 gives 4.
 */
private static int dat_inUse_j (dat_arr a, dat_inUse b, int j,
                                boolean fDBG) {

        String nam;
        String typ;

        nam = b.nam (j);
        typ = b.typ (j);
        if  (eq_n (a, j, j, nam,typ, fDBG))  return j;

        for (int i = 0; i < b.n(); i++)
             if  (eq_n (a, j, i, nam,typ, fDBG))  return i;

        for (int i = 0; i < b.n(); i++)
             if  (eq_n (a, j, i, nam,null, fDBG))  return i;

        if  (fDBG)  SDK_util.Log_t ("dat_inUse_n", "not ok");
        return j;

        } // dat_inUse_j

/**
 * Builds "name;category;type" plus the account text of the mapped row; a null cat leaves out the
 * category field, and the account text is appended with no separator of its own.
 */
private static String Dat_Info (dat_arr a, dat_inUse b, int j, String cat,
                                boolean withID, boolean fDBG) {

        String x, nam, typ, acc;

        j = dat_inUse_j (a, b, j, fDBG);
        nam = a.Dat_Nam (j);
        x = cat == null  ?  nam  :  nam + ";" + cat;
        typ = a.Dat_Typ (j);
        acc = a.Dat_Acc (j, withID);
        x = x + ";" + typ + acc;

        return x;

        } // Dat_Info

/**
 * Writes the current profile's block: a no-match line, then one line per entry of b with its flag,
 * name, category, type and account. Colour and visibility are added whenever the datastore uses
 * any of colours, IDs or switches.
 */
private static void WriteBlock (list_STR lin_, dat_arr a, dat_inUse b,
                                boolean withCol, boolean withID, boolean withSw,
                                boolean fDBG
                               ) {

        String s;               String nam;
        int j;                  String sn;
        boolean withExt;        String cat;

        // A valid no-match index is written as the row's data, which LoadIt matches by name;
        // otherwise the raw number, e.g. "-1", which LoadIt reads back as an index.
        nam = "" +  b.noMatchIndex;
        if  (b.inRange (b.noMatchIndex)  &&
             b.noMatchIndex < dat_arr.cntN (a))
             nam = Dat_Info (a, b, b.noMatchIndex, null, withID, fDBG);

        s = SDK_util.BoStr (b.noMatchSw) + ";" + nam;
        SaveIt (lin_, s, true, false, true);

        withExt = withCol  || withID || withSw;

        j = b.n();

        for (int i = 0; i < j ; i++) {

             cat = b.category (i);

             s = SDK_util.BoStr (b.inUse (i)) + ";" + Dat_Info (a, b, i, cat, withID, fDBG);
             s = s + DatCol (b, i, withExt);

             if  (withExt) {
                  sn = SDK_util.BoStr (b.isVis (i));
                  s = s + ";" + sn ;
                  } // withExt

             SaveIt (lin_, s, true, false, true);
             } // for

        } // WriteBlock

/**
 * Rewrites the datastore file with a header naming usePN. Old lines follow unless the old first
 * line is not this datastore's header. With new_b the current profile's old lines are replaced by
 * a fresh block, and lines of unknown profiles are dropped. A non-empty newPN renames the current
 * profile's lines and the header.
 */
private static void Save (dat_arr a, dat_inUse b, datastore ds,
                          boolean new_b, String newPN,
                          boolean fDBG
                         ) {

        boolean profWrit;        boolean profMatch;
        String fiN;      String fiN_W;            boolean new_p;
        boolean withCol,withID,withSw;
        boolean blkDone;         boolean atTop;   boolean keep;
        boolean shortLin;
        list_STR lin_ = null;    list_STR lin2_;
        String t;
        String usePN;
        String profLin;
        String s,s0,s2;
        int k;

        String TAG = TAG_S ("Save");

        new_p = ! SDK_util.empty (newPN);

        if  (fDBG)
             SDK_util.Log_t (TAG,
                            ds.dbN + " " + SDK_util.Bo ("changeCur", new_b)     + " / " +
                            SDK_util.Ass ("curProfile", profile.curProfile)    + " / " +
                            SDK_util.Apo ("pName", profile.pName)              + " / " +
                            SDK_util.Apo ("newProName", newPN)                 + " " +
                            SDK_util.Bo ("newP", new_p)
                                               + " / " + b
                           );

        if  ( (ds == null) ||
              ! a.withArr())  return;

        // Without entries there is no block to write, so the current profile's old lines are
        // copied like the others.
        if  (b == null)  new_b = false;

        if  (! ds.is_accessible) return;

        t = ds.dsName;

        fiN = FName (ds.dbN, true);

        profLin = profile.pName + ";";
        usePN = new_p ? newPN : profile.pName;

        // Contacts store colours, events and PI tasks store IDs, and tasks store switches.
        withCol = ds == ds_CON;
        withID = ds == ds_EVENTS  ||
                 ds == ds_PI_TSK;
        withSw = ds == ds_TSK;

        try {
            try {
                 lin_ = SDK_rw.L_Read (fiN);
                 }
              catch (Exception e) {
                     uiapp.du.DebugStack (TAG, e);
                 }

            fiN_W = fiN + (setup.isAndroid ? "_W" : "");

            lin2_ = new list_STR();

            SaveIt (lin2_, t + " " + SDK_util.Parans (usePN), false, true, false);

            blkDone = false;
            atTop = true;

            while (lin_ != null  &&  lin_.hasNext()) {

                s = ((STR) lin_.next()).v;

                // the first line must be this datastore's header
                if  (atTop) {
                     if  ( ! s.startsWith (t + " "))  break;
                     atTop = false;
                     continue;
                     } // if

                String[] s_ = SDK_util.Split (s, ";");

                if  (s_.length > 1) {
                     s0 = s_[0];
                     profWrit = SDK_util.eq (s0, profile.pName);
                     profMatch = profWrit  ||
                                 profile.ProfileID (s0) > 0;
                   }
                 else {
                      s0 = "";
                      profWrit = false;
                      profMatch = false;
                      }

                // The fresh block takes the place of the first old line of the current profile;
                // its other old lines are skipped.
                if  (new_b  &&  profWrit) {
                     if  ( ! blkDone) {
                          if  (fDBG) {
                               SDK_util.Log_t (TAG, "changeCur && isCurrent");
                               b.disp();
                               a.disp();
                               } // if
                          WriteBlock (lin2_, a, b, withCol, withID, withSw, fDBG);
                          blkDone = true;
                          } // if
                     continue;
                     } // if

                if  (profWrit  &&  new_p)
                     s = s.replace (profLin, newPN + ";");

                // Short lines have three fields or fewer, like the no-match line
                // "profile;flag;index".
                shortLin = s_.length <= 3;

                // A short line with a number is kept as an index. Any other line is kept only if
                // its name field names a row of a; a short one is rewritten instead. Example:
                // "home;1;OldCal" with no such row gives k = 0 and becomes "home;0;0". Longer
                // lines naming no row are dropped.
                if  (profMatch  &&  a.withArr()) {
                     s2 = s_.length < 3 ? "" : s_[2];
                     if  (shortLin) {
                          k = SDK_util.atoi (s2);
                          keep = k != 0  ||  SDK_util.is_0 (s2);
                          }
                      else {
                           keep = false;
                           k = - 1;
                           }
                     if  ( ! keep) {
                          keep = CNam_Found (a, s2, "", "");
                          if  (shortLin  &&  ! keep) {
                               s = s0 + ";0;" + k;
                               keep = true;
                               } // if
                          } // if
                     } // if
                 else  keep = true;

                if  (profMatch  &&  keep)
                     SaveIt (lin2_, s, false, false, profWrit);
                } // while

            if  (fDBG)  SDK_util.Log_t (TAG, SDK_util.Bo ("changeCur", new_b) + " " + SDK_util.Bo ("blkDone", blkDone));
            // No old line of the current profile was met, so the block is appended after the
            // copied lines.
            if  (new_b  &&  ! blkDone) {
                 if  (fDBG)  SDK_util.Log_t (TAG, "changeCur && !blkDone");
                 WriteBlock (lin2_, a, b, withCol, withID, withSw, fDBG);
                 } // if

            SDK_rw.L_Write (fiN_W, lin2_, null, false, false, false);
            // Same write-then-rename step as the count file: the old file is removed and the "_W"
            // file takes its name.
            if  (setup.isAndroid) {
                 SDK_util.DeleteFile (fiN);
                 SDK_util.Rename (fiN_W, fiN);
                 if  (fDBG)  SDK_util.Log_t (TAG, SDK_util.size_ (SDK_util.FileSize (fiN)) + " " + ds.dsName);
                } // Android
            } // try
        catch (Exception e) {
            uiapp.du.DebugStack (TAG, e);
            }

        } // Save

/**
 * Uses the same datastore set and task choice as LoadDS; new_b is passed on as keep_b.
 */
public static void SaveDS (boolean new_b, boolean fDBG) {

        SaveDS (ds_CON, new_b, fDBG);
        SaveDS (ds_EVENTS, new_b, fDBG);
        SaveDS (profile.pi_Tasks ? ds_PI_TSK : ds_TSK, new_b, fDBG);

        } // SaveDS

public static void SaveDS (datastore ds, boolean keep_b, boolean fDBG) {

        if  (ds_OK (ds))
             SaveIt (ds, keep_b, fDBG);

        } // SaveDS

public static void SaveIt (datastore ds) {

        SaveIt (ds, true, false);
        } // SaveIt

/**
 * Installs u as the entries of datastore dbN and saves it; an unknown dbN is ignored.
 */
public static void SaveIt (int dbN, dat_inUse u) {

        datastore ds = dsN (dbN);
        if  (ds == null) return;
        ds.u = u;
        SaveIt (ds);

        } // SaveIt

/**
 * keep_b false clears ds.u before saving, so the file is only pruned and re-headed, and ds.u stays
 * null afterwards.
 */
public static void SaveIt (datastore ds, boolean keep_b, boolean fDBG) {

        String TAG = TAG_S ("SaveIt");

        if  (ds == null)
             return;
        if  (fDBG) {
             SDK_util.Log_t (TAG, "" + ds.u);
             dat_inUse.disp (ds);
             } // if

        if  (! keep_b) {
              ds.u = null;
              } // if
        Save (ds.accs, ds.u, ds, true, "",fDBG);

        } // SaveIt

} // actives
