/*
 * Syncs the device's browser bookmarks and history through a content resolver, keeping a per-row
 * hash index under one "bookmarks" account. StartR opens the cursor and loads that index, and
 * CurID gives each row an id and flags it changed when its hash differs. ReadFields copies the
 * current row into engine fields, and UpdateFields does the reverse, inserting or updating a row
 * and recording the new hash. A delete can blank a row's title and keep the row, or remove it;
 * EndW then purges rows matching a title condition and saves the index.
 */
package com.belbelor;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.belbelor.android.HIF_elem;
import com.belbelor.android.cur_util;
import com.belbelor.android.ds_hif;
import com.belbelor.android.haParams;
import com.belbelor.android.hash_ops;
import com.belbelor.android.tzTime;
import com.belbelor.android.util;
import com.belbelor.android.util_base;
import com.belbelor.android.util_bkm;

/**
 * Bookmark and history rows share one table and are told apart by a flag column, so each id
 * carries a 'b' or 'h' suffix.
 */
class ac_bookmarks extends ds_hif
{
  private account bkm_account;
  /**
   * Set as a side effect of cur_id, ReadFields and UpdateFields, and read by BKM_ok, BKM_cat and
   * BKM_ch, so it always reflects the last row touched.
   */
  private boolean isBKM;
  private String fURL,fSubj;
  private String fTime;
  private int nVisits;
  /**
   * Holds 'I' or 'U' after the last successful UpdateFields (0 before any), so a later forced
   * ReadFields during a write re-stamps the hash with the same mode.
   */
  private char fLastMode = 0;


  ac_bookmarks(VAR_module mod)
  {
    super(mod);
    bkm_account = new account("bookmarks", "");
  }

  /**
   * Bookmarks need limit1 above zero and history needs limit2 above zero; both also need the
   * profile to support bookmarks.
   */
  private boolean BKM_ok() { return (isBKM ? fDS.limit1>0 : fDS.limit2>0) && profile.hasBKM(); }
  private String BKM_cat() { return isBKM ? "BOOKMARK" : "HISTORY"; }
  private char BKM_ch() { return isBKM ? 'b' : 'h'; }

  private boolean readBookmarkFlag(Cursor cur)
  {
    return DatBo(cur, util.DAT_bTy());
  } // readBookmarkFlag

  private void writeBookmarkFlag(boolean isBKM)
  {
    ToDatL(util.DAT_bTy(), BoInt(isBKM));
  } // writeBookmarkFlag

  protected void get_elem(account acc, HIF_elem elem, int iC) {  } //NOP

  protected String cur_id() { return cur_id(fCur); }

  private String cur_id(Cursor cur)
  {
    // Setting isBKM here matters because BKM_ch and later hashing read it; for row _id 42 flagged
    // as a bookmark the id is "42b", otherwise "42h".
    isBKM = readBookmarkFlag(cur);
    return Dat(cur, "_id")+BKM_ch();
  } // cur_id

  protected String CurID()
  {
    String pid = cur_id();
    fSubj = Dat("title");
    fURL = Dat("url");
    // Rows without a URL get an empty id.
    if (empty(fURL)) { DebugExotic("CurID", "empty url: "+Apo(fSubj)); return ""; }
    if (fDBG) DebugBlock("CurID", iID_(pid)+" / "+Apo(fSubj)+" "+Bo("isBKM",isBKM));
    // A row counts as changed whenever its title, category or URL hash differs from the stored
    // one.
    isChanged = !SameHash('R', pid, bkm_account);
    // In forced slow mode each row is also marked with 'c'.
    if (fDS.lForceSlow) MarkHash('c', pid, null, 0, bkm_account, fSubj);
    if (fDBG) DebugEndBlock("CurID");
    return pid;
  } // CurID

  public short StartR(String strCrit, String strMod)
  {
    Time_BEGIN("StartDataRead");
    ReportTot(-1);
    ds_reset();

    if (fDBG && profile.exotic)
      util.DispDBFields(util_bkm.BKM_URI(), null, false);

    fCur = util_bkm.BKM_cur(null);
    dsTot = cur_util.size(fCur);
    fCur_prep = true;
    if (fDBG) DebugDB("StartDataRead", util.url_("BKM_URI", util_bkm.BKM_URI())+" / "+Ass("dsTot", dsTot));

    int iErr = 0;
    if (profile.hasBKM())
    {
      account accs[] = { bkm_account };
      // A non-null result names the account whose index failed to load.
      fDS.badAcc = LoadHIF(accs, 12);
      if (fDS.badAcc != null) iErr = 20054;
    }
    else
      iErr = 20066;
    disp_dsTot();
    Time_END("StartDataRead");
    // An empty source during a normal sync overrides any earlier code with 20070 plus the database
    // number.
    if (dsTot==0 && fDS.normalSync()) return (short)(20070+fDS.dbN);
    return (short)iErr;
  } // StartR

  public short EndW(boolean save, VAR_String RepID)
  {
    if (save)
    {
      // Physically removes rows matching a title condition, which covers rows whose titles
      // DeleteFields blanked, before the index is saved.
      DeleteThem(Apo("title", ""));
      DispHIF_Changes();
      // Changes are shown a second time only when duplicates were found.
      if (FoundDups()) DispHIF_Changes();
      SaveHIF(false);
      SavID();
    }
    return super.EndW(save, RepID);
  } // EndW

  protected int cmp_elems(account acc, HIF_elem elem1, HIF_elem elem2)
  {
    // Two elements match, returning 1, only when the first has a title and both hashes are equal.
    boolean ok = !empty(elem1.title) && (elem1.h==elem2.h);
    int rslt = ok ? 1 : 0;
    if (fDBG) DebugDB("cmp_elems", iID_(elem1.iID)+" / "+elem2.iID+" / "+Apo(elem1.title)+" / "+Ass("rslt",rslt));
    return rslt;
  } // cmp_elems

  protected int del_elem(account acc, HIF_elem elem)
  {
    fSubj = elem.title;
    ItemID eid = new ItemID(elem.iID);
    // Mode 'e' with a real delete, so an empty id yields 404 and del_elem returns failure.
    short re = DeleteFields(eid, 'e', true);
    if (fDBG) DebugDB("del_elem", acc.disp()+" / "+iID_(elem.iID)+" / "+Apo(elem.title)+" / "+E(re));
    return BoInt(re==0);
  } // del_elem

  protected int tch_elem(account acc, HIF_elem elem)
  {
    if (fDBG) DebugDB("tch_elem", acc.disp()+" / "+iID_(elem.iID)+" / "+Apo(elem.title));
    // Setting the hash to 1 makes the element differ from any computed hash, so it will be seen as
    // changed.
    elem.h = 1L;
    return 1;
  } // tch_elem

  private long GetHash()
  {
    // Only title, category and URL feed the hash; modification time and visit count do not, so a
    // new visit alone never marks a row changed.
    hash_ops hops = new hash_ops(fDS, true,true, "\n", false, this, fDBG);
    hops.H(2, fSubj, "title");
    hops.H(3, BKM_cat(), util.DAT_bTy());
    hops.H(5, fURL, "url");
    hops.H1_doit();
    return hops.h;
  } // GetHash

  private boolean SameHash(char mode, String pid, account acc)
  {
    String mn = TAG_Cl(this, "SameHash");
    long h = GetHash();
    LONG hOld = Long();
    BOOL bSame = Bool();
    haParams par = haParams.haP_org(fURL);
    // UpdateHIF fills hOld with the stored hash and bSame with whether it equals h.
    boolean fnd = UpdateHIF(mode, pid, null, acc, h, 0, hOld, fSubj, par, false, bSame, false, false);
    if (fDBG) DebugDB(mn, Apo("subj",fSubj)+" / "+Apo("url",fURL)+" / "+Apo("mode",mode)+" / "+Bo("fnd",fnd)+
      " / "+Ass("hNEW",h, "hOLD",hOld.l)+" / "+Bo("same",bSame));
    return bSame.flag;
  } // SameHash

  /**
   * Samsung profiles use a different time column and have no visit count, which reads as 0.
   */
  private String DAT_mod() { return profile.bkms_samsung ? "MODIFIED" : "date"; }
  private int Visits() { return profile.bkms_samsung ? 0 : DatI("visits"); }

  public short ReadFields(ItemID pid, boolean fForce)
  {
    if (empty(pid)) return 0;
    if (fDBG) DebugBlock("ReadFields", pid.PairInfo());

    int iErr = 0;
    try
    {
      fSubj = Dat("title");
      fURL = Dat("url");

      long tMod = DatL(DAT_mod());
      tzTime tm = tzTime.tzTime_utc(tMod, false);
      fTime = tm.time;
      nVisits = Visits();

      isBKM = readBookmarkFlag(fCur);

      if (fForce)
      {
        // Text format stores just title and URL under keys "0" and "1"; otherwise time and visit
        // count travel in NOTE, which UpdateFields reads back as time then count.
        if (profile.bkms_formatIsText)
        {
          ToEng("0", fSubj);
          ToEng("1", fURL);
        }
        else
        {
          // A zero modification time leaves NOTE empty.
          String Note = (tMod!=0) ? CombineSP(fTime, ""+nVisits) : "";
          ToEng("TITLE", fSubj);
          ToEng("URL", fURL);
          ToEng("NOTE", Note);
          ToEng("CATEGORIES", BKM_cat());
        }
        if (durW) SameHash(fLastMode, pid.item, bkm_account);
      }
    } catch (Exception ex)
    {
      DebugStack("ReadFields", ex);
      // Any exception while reading fields becomes error 510.
      iErr = 510;
    }
    if (fDBG) DebugEndBlock("ReadFields");
    return (short)iErr;
  } // ReadFields

  public short UpdateFields(ItemID pid, boolean fNew, boolean PIU_del)
  {
    if (!util_bkm.BKM_any()) return 404;
    if (pid==null) return 0;
    // An empty id turns the call into an insert.
    if (empty(pid)) fNew = true;

    Time_BEGIN_blk("UpdateFields", aID_(!fNew ? pid.item:null)+" "+PIU_(fNew));

    fErr = 0;
    fSubj = Eng("TITLE");
    fURL = Eng("URL");
    String Note = Eng("NOTE");
    String Cat = Eng("CATEGORIES");

    // Only the first NOTE line is used: its first word is the time and the rest the visit count; a
    // count below 1 becomes 1, so "T 0" gives one visit.
    tokens tk = new tokens(Note, "\n");
    fTime = tk.NextStr();
    long tMod = 0;
    nVisits = 1;
    if (!empty(fTime))
    {
      tk = new tokens(fTime, " ");
      fTime = tk.NextStr();
      nVisits = atoi(tk.RemaStr());
      nVisits = Max(nVisits, 1);
      try
      {
        tzTime tm = new tzTime(fTime);
        // An unparsable or invalid time leaves tMod at 0, so no time column is written.
        if (tm.is_valid()) tMod = tm.TimeMilli();
      } catch (Exception ex)
       { DebugStack("UpdateFields", ex); }
    }

    // An empty category or "BOOKMARK"/"BOOKMARKS" in any case makes a bookmark; any other category
    // makes a history entry.
    isBKM = empty(Cat) || eqIgnore(Cat, "BOOKMARK") || eqIgnore(Cat, "BOOKMARKS");
    // Checked only now because the limit depends on the category just parsed.
    if (!BKM_ok()) { Time_END_blk("UpdateFields"); return 404; }

    fCV = new ContentValues();
    ToDat("title", fSubj);
    ToDat("url", fURL);
    writeBookmarkFlag(isBKM);
    if (!profile.bkms_samsung) ToDatL("visits", nVisits);
    if (tMod!=0) if (!profile.bkms_samsung) ToDatL(DAT_mod(), tMod);

    try
    {
      Uri uBMs = util_bkm.BKM_URI();
      if (fNew)
      {
        Uri resU = util_base.appResolver.insert(uBMs, fCV);
        DebugDB("UpdateFields", uBMs+": "+Ass("rslt", resU));
        // A failed insert gets a generated id ending in "unk" instead of a row id with its b/h
        // suffix.
        if (resU == null) pid.assign(CreID(1) + "unk");
          else pid.assign(util.LastPathSegment(resU) +BKM_ch());
      }
      else
      {
        Uri uBM1 = Uri.withAppendedPath(uBMs, util_bkm.BKM_cut(pid));
        int res = util_base.appResolver.update(uBM1, fCV, null, null);
        if (res<0) fErr = 404;
      }
    } catch (Exception ex)
      { DebugStack("UpdateFields", ex);  fErr = 404; }

    haParams par = haParams.haP_org(fURL);
    if (fErr!=0)
    {
      // Failures are recorded with mode 'F' and the code offset by 10000.
      MarkHash('F', null, null, 0, bkm_account, E( (short)(10000+fErr) )+" / "+fSubj, par);
    }
    else
    {
      String pid2 = pid.item;
      fLastMode = fNew ? 'I' : 'U';
      long h = GetHash();
      MarkHash(fLastMode, pid2, null, h, bkm_account, fSubj, par);
    }
    Time_END_blk("UpdateFields");
    return fErr;
  } // UpdateFields

  public short DeleteFields(ItemID pid) { return DeleteFields(pid, 'D',false); }

  private short DeleteFields(ItemID pid, char mode, boolean fRealDel)
  {
    // Mode 'e' treats an empty id as error 404; every other mode returns 0 for it.
    int iErr = (mode=='e') ? 404 : 0;
    if (empty(pid)) return (short)iErr;

    Time_BEGIN("DeleteFields");
    DebugDB("DeleteFields", pid.PairInfo());
    int r = 0;
    String sel = null;
    if (util_bkm.BKM_any())
    {
      Uri uBM1 = Uri.withAppendedPath(util_bkm.BKM_URI(), util_bkm.BKM_cut(pid));
      sel = util_bkm.BKM_sel();
      if (fRealDel)
        r = util_base.appResolver.delete(uBM1, sel, null);
      else
      {
        fCV = new ContentValues();
        ToDat("title", "");
        // A soft delete blanks the title and restores the flag from the id suffix; with no suffix
        // and no row updated, it retries with the bookmark flag set.
        boolean isBKM2 = SameEnd(pid.item, "b");
        boolean isHIS2 = SameEnd(pid.item, "h");
        boolean cat_set = isBKM2 || isHIS2;
        if (cat_set)
          writeBookmarkFlag(isBKM2);
        r = util_base.appResolver.update(uBM1, fCV, sel, null);
        if (r==0) if (!cat_set)
        {
          fCV = new ContentValues();
          ToDat("title", "");
          writeBookmarkFlag(true);
          r = util_base.appResolver.update(uBM1, fCV, sel, null);
        }
      }
    }

    // Zero or negative affected rows turns the mark into 'F' with error 404.
    if (r<=0) { iErr = 404; mode = 'F'; }
    MarkHash(mode, pid.item, null, 0,  bkm_account, "");
    short re = (short)iErr;
    DebugDB("DeleteFields", pid.PairInfo()+" / "+Ass("nDel",r)+" / "+Apo("sel",sel)+" / "+E(re));
    Time_END("DeleteFields");
    return re;
  } // DeleteFields


  private short DeleteThem(String wh)
  {
    if (!util_bkm.BKM_any()) return 0;

    Time_BEGIN("DeleteThem");
    short re = 0;
    try {
      fDS.duringDelete = true;
      if (fDBG) DebugDB("DeleteThem", wh);
      cur_util cu = new cur_util(util_bkm.BKM_cur(wh));
      int n = 0;
      int ne = 0;
      // Each row is removed for real with mode 'Z'; the first non-zero error is kept while ne
      // counts all failures.
      while (cu.CStep())
      {
        String pid = cur_id(cu.cur);
        short re1 = DeleteFields(new ItemID(pid), 'Z', true);
        n++;
        if (re1!=0) ne++;
        if (re==0) re = re1;
        if (fDBG) DebugExotic("DeleteThem", n_(n)+iID_(pid)+" / "+Ass("ne",ne)+" "+E(re)+" / "+cu.Dat("title"));
      }
      if (fDBG) DebugDB("DeleteThem", n_(n)+Ass("ne",ne)+" "+E(re));
      fDS.duringDelete = false;
    } catch (Exception ex)
       { DebugStack("DeleteThem", ex);  fDS.duringDelete = false;  if (re==0) re = 404; }
    Time_END("DeleteThem");
    return re;
  } // DeleteThem

  public short DeleteAll()
  {
    ReportTot(0);
    // A null condition passes no filter to the cursor, so every row it returns is deleted.
    short re = DeleteThem(null);
    return re;
  } // DeleteAll

} // ac_bookmarks
