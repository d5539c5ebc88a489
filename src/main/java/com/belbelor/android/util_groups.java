/*
 * Converts Android contact groups between their stored rows and the app's own group names and
 * numeric ids. A group's kind is carried as a text prefix (system, account or external; no prefix
 * means standard). GroupType reads that prefix, CutSpecial strips it, and SetGroupTitle derives
 * the title and notes that CreateGroup inserts through the content resolver. Get_Groups fills a
 * dat_arr with group rows, which GroupToID and IDToGroupList then scan to turn name lists into
 * sorted id lists and back. The id-to-name cache is filled only between cache_init and cache_off.
 */
package com.belbelor.android;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;

import com.belbelor.Entry;
import com.belbelor.INT;
import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.account;
import com.belbelor.custom;
import com.belbelor.dat_arr;
import com.belbelor.dat_entry;
import com.belbelor.datastore;
import com.belbelor.debug_calls;
import com.belbelor.enabled;
import com.belbelor.list_Entry;
import com.belbelor.list_STR;
import com.belbelor.list_util;
import com.belbelor.tokens;
import com.belbelor.uiapp;

import java.util.Collections;

public class util_groups {

public static final String STARRED = "Starred in Android";
public static final String GROUP_SYS = "System Group: "; // leave trailing space!
public static final String MY_CONTACTS = "My Contacts";
public static final String GROUP_EXT = "External: ";
public static final String GROUP_ACC = "Account: ";

/**
 * Type codes returned by GroupType and mapped by GroupColor and GroupIdent; GROUP_TYPE_STD gets
 * their default branch in both.
 */
public static final int GROUP_TYPE_EXT = 0;
public static final int GROUP_TYPE_STD = 1;
public static final int GROUP_TYPE_ACC = 2;
public static final int GROUP_TYPE_SYS = 3;

/**
 * Keys are group ids and values are group names; IDToGroupList adds to it only while it is
 * non-null.
 */
private static list_Entry cache; // cache for id/name pairs of groups

// ************************************************************

public static boolean IsSYS(String gTitle)
    { return SDK_util.SameBegin(gTitle, GROUP_SYS); }

public static boolean IsEXT(String gTitle)
    { return SDK_util.SameBegin(gTitle, GROUP_EXT); }

public static boolean IsACC(String gTitle)
    { return SDK_util.SameBegin(gTitle, GROUP_ACC); }

/**
 * Notes stay editable unless they carry the system prefix or are exactly the STARRED text.
 */
public static boolean doEdit_dsc(String notes)
    { return !IsSYS(notes) && !SDK_util.eq(notes, STARRED); }

/**
 * Returns the title without the system prefix, or null for a null dat or an empty title. A title
 * of "My Contacts" whose notes are "System Group: My Contacts" also gives null.
 */
public static String Get_Group(dat_arr dat, int rowN)
    { if (dat == null) return null;
      String grp = dat.GroupTitle(rowN);
      String dsc = dat.GroupNotes(rowN);
      grp = SDK_util.CutBegin(grp, GROUP_SYS);
   // the "My Contacts" system group is not reported as a group
      return SDK_util.empty(grp) ||
             (   SDK_util.eq(grp, MY_CONTACTS)
              && SDK_util.eq(dsc, GROUP_SYS + MY_CONTACTS)
             ) ? null : grp; }



// ************************************************************

public static String GroupTitle(String sIn)
    { STR s = SDK_util.Str(sIn); // new STR
      // d is a throwaway description, and only the stripped title is returned, e.g. "Account:
      // Work" gives "Work".
      STR d = SDK_util.Str();
      SetGroupTitle(s, d);
      return s.v; }

public static String CutSpecial(String sIn)
    { STR s = SDK_util.Str(sIn);
      CutSpecial(s);
      return s.v; }

/**
 * The chain of || stops at the first CutBegin that returns true, so at most one prefix is tried to
 * completion.
 */
public static boolean CutSpecial(STR group)
    { return SDK_util.CutBegin(group, GROUP_SYS) ||
             SDK_util.CutBegin(group, GROUP_ACC) ||
             SDK_util.CutBegin(group, GROUP_EXT); }

/**
 * Notes carrying an account or external prefix are kept only if they equal that prefix plus the
 * current title; otherwise they are cleared. For example, group "Friends" with notes "Account:
 * Work" ends with notes "". Returns whether a non-empty title remains.
 */
public static boolean SetGroupTitle(STR group, STR dsc)
    { if (dsc.v == null) { dsc.v = ""; }
      if (IsACC(dsc.v)) {
          if (! SDK_util.eq(dsc.v, GROUP_ACC + group.v))
            { dsc.v = ""; }
      } else
      if (IsEXT(dsc.v))
          if (! SDK_util.eq(dsc.v, GROUP_EXT + group.v))
            { dsc.v = ""; }
      // The type must be read before CutSpecial runs, because the stripped title would always read
      // as GROUP_TYPE_STD. Example: "External: Foo" gives type EXT, title "Foo" and notes
      // "External: Foo".
      int type = GroupType(group.v);
      if (CutSpecial(group))
         { switch (type)
              { case GROUP_TYPE_SYS: dsc.v = ""; break;
                case GROUP_TYPE_ACC: dsc.v = GROUP_ACC + group.v; break;
                case GROUP_TYPE_EXT: dsc.v = GROUP_EXT + group.v; break; }
         }
      SDK_util.Log_t("SetGroupTitle", SDK_util.Apo("grp", group) + " / " + SDK_util.Apo("dsc", dsc));
      return ! SDK_util.empty(group); }

public static boolean SetGroupTitle(ContentValues cv, String group, String dsc)
    { STR sGroup = SDK_util.Str(group);
      STR sDesc  = SDK_util.Str(dsc);
      boolean ok = SetGroupTitle(sGroup, sDesc);
      // TITLE and NOTES are written only for a non-empty title; on false, CreateGroup skips the
      // insert.
      if (ok) { cv.put(ContactsContract.Groups.TITLE, sGroup.v);
                cv.put(ContactsContract.Groups.NOTES, sDesc.v); }
      return ok; }

// ************************************************************

private static void RowGroup(dat_arr dat, int rowN, STR idt, STR dsc, INT type)
    { idt.v = dat.get (0, rowN);
      dsc.v = dat.get (3, rowN);
      type.i = GroupType(dat.get(4, rowN));
      SDK_util.CutBegin(dsc, GROUP_SYS); }

/**
 * Linear scan with a case-insensitive comparison against the stripped name column. Returns the
 * first matching row's id via atoi, or 0 when nothing matches. type is left holding the type of
 * the last row read.
 */
private static int GroupID(dat_arr dat, String gTitle, INT type)
    { STR idt = SDK_util.Str();
      STR dsc = SDK_util.Str();
      int rN = dat.cntN();
      for (int i = 0; i < rN; i++)
          { RowGroup(dat, i, idt, dsc, type);
            if (SDK_util.eqIgnore(gTitle, dsc.v))
               return SDK_util.atoi(idt.v); }
      return 0; }

/**
 * Linear duplicate check before inserting, so each id appears once.
 */
public static void UniqueAdd(list_util<INT> list, int id)
    { for (INT t:list.li)
          if (t.i == id) return;
      list.insert(SDK_util.Int(id)); }

/**
 * Each name is stripped of its prefix and looked up. Account groups are never added to iList, and
 * an "Account:" name that matches a non-account row counts as missing. missing receives the first
 * unmatched name as given, with its prefix, and later names are still converted.
 */
public static boolean GroupConv(dat_arr dat, list_STR sList, list_util<INT> iList, STR missing)
    { INT type = SDK_util.Int();            // new int
      boolean ok = true;
      for (STR g:sList.li)
          { String s = CutSpecial(g.v);
            int id = GroupID(dat, s, type);
            boolean bIsAcc = type.i == GROUP_TYPE_ACC;
            if (! bIsAcc && IsACC(g.v)) id = 0;
            boolean found = id > 0;
            if (found && ! bIsAcc) UniqueAdd(iList, id);
            if (ok && ! found) { missing.v = g.v; ok = false; } }
      return ok; }

// group list is separated by comma or line break but may also be separated by line break & comma
public static list_STR GroupList(String s)
    { if (! enabled.tasksGroups) s = "";
      if (uiapp.du.fDBG) uiapp.du.DebugDB("GroupList", " " + SDK_util.Apo("(inp) s", s));
      list_STR sList = new list_STR();
      for (tokens toksTry = new tokens(s, "\n"); toksTry.NextToken() ;)
          for (tokens toksCom = new tokens(toksTry.token, ","); toksCom.NextToken() ;)
              sList.insert(SDK_util.CutSP(toksCom.token));
      return sList; }

public static String GroupToID(dat_arr dat, String IDList)
    { list_STR sList = GroupList(IDList);    // new list
      STR group = SDK_util.Str("");          // new STR
      // In an1X mode the names are rejoined with commas unchanged; otherwise they become ids
      // sorted ascending, e.g. "Work, Family" with ids 7 and 3 gives "3,7".
      if (custom.an1X())
         { for (STR g:sList.li)
               SDK_util.Combine(group, ",", g.v, false); }
      else
         { list_util<INT> iList = new list_util<INT>(); // new list
           // The missing-name result is thrown away, so names with no matching row simply drop out
           // of the id list.
           GroupConv(dat, sList, iList, SDK_util.Str()); // new STR
           Collections.sort(iList.li);
           for (INT v:iList.li)
               SDK_util.Combine(group, ",", v.toStr(), false); }
      if (uiapp.du.fDBG) uiapp.du.DebugDB("GroupToID", " " + SDK_util.Apo("(out) s", group));
      return group.v; }

public static void cache_off()
   { cache = null; }

public static void cache_init()
   { cache = new list_Entry(); }

public static String IDToGroupStr(dat_arr dat, account acc, datastore sync, String IDList)
   { return list_STR.toStr(IDToGroupList(dat, acc, sync, IDList), "\n"); }

/**
 * Account groups of acc (or of every account when acc is null) go into the result first, whatever
 * IDList holds. Each remaining token is then resolved to a name.
 */
public static list_STR IDToGroupList(dat_arr dat, account acc, datastore ds, String IDList)
    { list_STR sList = new list_STR();      // new list
      int len = dat.cntN();
      STR idt = SDK_util.Str(); // new STR
      STR dsc = SDK_util.Str();
      INT type = SDK_util.Int(); // new int

      boolean an1X = custom.an1X();

   // collect the "Account:" groups of this account
      SDK_util.Time_BEGIN("IDToGroupList acc", ds);

      for (int i = 0; i < len; i++)
         if (IsMyGroupAccount(dat, i, acc))
            { RowGroup(dat, i, idt, dsc, type);
              if (type.i == GROUP_TYPE_ACC)
                 { sList.insertUnique(SDK_util.Str(dsc.v)); }
              if (uiapp.du.fDBG) uiapp.du.DebugExotic("IDToGroupList", SDK_util.Ass("i", i) + " " + SDK_util.Apo("rowI", idt) + " " + SDK_util.Apo("grpI", dsc) + " " + GroupIdent(type.i)); }

    if (uiapp.du.fDBG) uiapp.du.DebugDB("IDToGroupList", sList.toStr(" / "));
    if (uiapp.du.fDBG) uiapp.du.DebugDB("IDToGroupList", SDK_util.Apo("(inp) s", IDList) + " / " + SDK_util.Ass("len", len));
	SDK_util.Time_END("IDToGroupList acc", ds);
	// A dat with no rows gives null rather than an empty list.
	if (len == 0)
      return null;

	tokens toks = new tokens(IDList, ",");

	if (an1X)
	{ while (toks.NextToken())
	    sList.insertUnique(SDK_util.Str(toks.token)); }
	else
    { SDK_util.Time_BEGIN("IDToGroupList iAdd", ds);
      list_util<INT> iList = new list_util<INT>(); // new list
      while (toks.NextToken())
          { int id = SDK_util.atoi(toks.token);
            // A token that atoi reads as 0 is treated as a group name and looked up by GroupID.
            if (id == 0)
               { id = GroupID(dat, toks.token, type); }
            if (id > 0) UniqueAdd(iList, id); }
      // Sorting fixes the order in which names are appended, so the output follows ascending id.
      Collections.sort(iList.li);
      SDK_util.Time_END("IDToGroupList iAdd", ds);
      SDK_util.Time_BEGIN("IDToGroupList sAdd", ds);
      for (INT iToken : iList.li)
          if (iToken.i > 0)
             { Entry e = list_Entry.fnd_key(cache, SDK_util.Str(iToken.i)); // group name already cached?
               boolean fFound = e != null;
               if (fFound)
                   SDK_util.Time_CHECK("cache", ds);
               else
                   { for (int j = 0; j < len; j++)
                         { SDK_util.Time_BEGIN("RowGroup", ds);
                           RowGroup(dat, j, idt, dsc, type);
                           int id = SDK_util.atoi(idt.v);
                           if (cache != null)
                               cache.insertUnique(new Entry(id, dsc.v), false); // in cache will be stored the group names
                           SDK_util.Time_END("RowGroup", ds);
                           if (type.i != GROUP_TYPE_ACC)
                              { fFound = iToken.i == id;
                                if (fFound)
                                   { e = new Entry(iToken.i, dsc.v);
                                     if (cache != null) cache.insertUnique(e, false);
                                     break; } } } }
               // e.value holds the group name, taken either from the cache entry or from the
               // matching row.
               if (fFound) sList.insertUnique(SDK_util.Str(e.value));
               if (uiapp.du.fDBG) uiapp.du.DebugDB("IDToGroupList", SDK_util.Ass("token", iToken) + (fFound ? " => " + SDK_util.Apo(e.value) : " ---")); }
     SDK_util.Time_END("IDToGroupList sAdd", ds);
     }

    if (uiapp.du.fDBG) uiapp.du.DebugDB("IDToGroupList", " " + SDK_util.Apo("   (out) s", sList.toStr(",")));
    return sList; }

// ************************************************************

// gTitle -> group title / gDesc -> group description; returns the id of the created group or ""
public static String CreateGroup(account acc, String gTitle, String gDesc)
    { debug_calls du = uiapp.du;
      boolean dbg = du.fDBG;
      if (dbg) du.DebugDB("CreateGroup", account.disp(acc) + " / " + SDK_util.Apo("grp", gTitle) + " " + SDK_util.Apo("dsc", gDesc) + " *******************************", false);
      boolean cre = false; String cat = "";
      try { if (acc != null)
               { ContentValues cv = new ContentValues();
                 if (SetGroupTitle(cv, gTitle, gDesc))
                    { util_dat.ToDatEN(du, cv, ContactsContract.RawContacts.ACCOUNT_NAME, acc.name);
                      util_dat.ToDatEN(du, cv, ContactsContract.RawContacts.ACCOUNT_TYPE, acc.type);
                      if (dbg) du.DebugDB("CreateGroup", SDK_util.Apo(acc.name) + " / " + SDK_util.Apo(acc.type), false);
                      // The insert goes through the sync-adapter form of the groups URI for this
                      // account. The account name and type in cv attach the new group to it.
                      Uri uriGroups = util.SyncAdapterUri(util.CC_GROUP_URI(), acc, true);
                      Uri uri = util_info.appResolver.insert(uriGroups, cv);
                      if (uri == null) cre = false; else cre = true;
                      if (dbg) du.DebugDB("CreateGroup", SDK_util.Apo("" + uri) + " / " + SDK_util.Bo("cre", cre), false);
                      // The new group's id is the last path segment of the returned row URI.
                      if (cre) cat = util.LastPathSegment(uri); } } }
        catch (Exception e)
         { du.DebugDB("CreateGroup", SDK_util.Apo("err", e.getMessage()), false); }
      if (dbg) du.DebugDB("CreateGroup", SDK_util.Apo("grp", gTitle) + " " + SDK_util.Apo("dsc", gDesc) + " " + SDK_util.Bo("cre", cre) + " / " + SDK_util.Apo("cat", cat), false);
      return cat; }

// ************************************************************

public static boolean IsMyAccount(dat_arr dat, int rowN, boolean isGroup, account acc)
    { return acc == null || new account(dat, rowN, isGroup, false).equals(acc); }

public static boolean IsMyGroupAccount(dat_arr dat, int rowN, account acc)
    { return IsMyAccount(dat, rowN, true, acc); }

/**
 * A null dat gives false instead of reading notes.
 */
public static boolean IsACC(dat_arr dat, int rowN)
    { return dat != null && IsACC(dat.GroupNotes(rowN)); }

// ************************************************************

// reads the groups into dat; for an internal account only the rows of internal accounts are kept
public static void Get_Groups(dat_arr dat, account acc)
    { if (custom.an1X())
         { dat.dA = null;
           return; }

      // With no account or an internal one, all groups are read with no selection; any other
      // account restricts the query through its own selection.
      boolean all = acc == null || acc.intAcc();
      String sel = all ? null : acc.sel();

      // A prefilter pass is needed only for an internal account: acc null keeps every row, and
      // external accounts are already filtered by the query.
      boolean needPrefilter = all && acc != null;

      dat_arr prefilter;

      if (needPrefilter)
         prefilter = new dat_arr();
      else
         prefilter = dat;

      util_entries.GetEntries(prefilter, util.CC_GROUP_URI(), sel, CC.PROJ_GROUP, true);

      if (! needPrefilter) return;

      account aRow = new account();
      int rEntr = prefilter.cntN();
      int rFilt = 0;
      // First pass only counts matching rows, so each column array below can be sized exactly.
      for (int i = 0; i < rEntr; i++)       // count filtered size
          { aRow.assign(prefilter, i, true, false);
            if (aRow.intAcc()) rFilt++; }

      int cN = prefilter.colN();
      dat.dA = new dat_entry[cN];

      for (int i = 0; i < cN; i++) {
          dat.dA[i] = new dat_entry();
          // Each column keeps the prefilter's index so lookups on dat resolve the same columns.
          dat.dA[i].index = prefilter.dA[i].index;
          dat.dA[i].value = new String[rFilt];
      }

      // Second pass copies the internal-account rows in order, packing them into rows 0 to
      // rFilt-1.
      int jFilt = 0;
      for (int i = 0; i < rEntr; i++)
          { aRow.assign(prefilter, i, true, false);
            if (! aRow.intAcc()) continue;
            for (int j = 0; j < cN; ++j)
                dat.set(j, jFilt, prefilter.get(j, i));
            jFilt++; }
}

// ************************************************************

private static int  groupcolorkeep = -16777216; // don't color the group
private static int  groupcolorsys = -16711681;
private static int  groupcolorandroid = -65536;
private static int  groupcolorextern = -15294225;

/**
 * GROUP_TYPE_STD and any unknown code fall back to groupcolorkeep.
 */
public static int GroupColor(int eCatT)
       { int gcol = groupcolorkeep;
         switch (eCatT)
         {case GROUP_TYPE_EXT: gcol = groupcolorextern;  break;
          case GROUP_TYPE_ACC: gcol = groupcolorandroid; break;
          case GROUP_TYPE_SYS: gcol = groupcolorsys;     break; }
         return gcol; }

/**
 * Prefixes are tested in the order external, account, system; text with none of them is
 * GROUP_TYPE_STD.
 */
public static int GroupType(String dsc)
       { int type = GROUP_TYPE_STD;
         if      (IsEXT(dsc)) type = GROUP_TYPE_EXT;
         else if (IsACC(dsc)) type = GROUP_TYPE_ACC;
         else if (IsSYS(dsc)) type = GROUP_TYPE_SYS;
         return type; }

public static int GroupColor(String notes)
       { return GroupColor(GroupType(notes)); }

/**
 * Short tags for debug output; GROUP_TYPE_STD and unknown codes give "".
 */
public static String GroupIdent(int gType)
       { String s = "";
         switch (gType)
         {case GROUP_TYPE_EXT: s = "EXT"; break;
          case GROUP_TYPE_ACC: s = "ACC"; break;
          case GROUP_TYPE_SYS: s = "SYS"; break; }
         return s; }

}
