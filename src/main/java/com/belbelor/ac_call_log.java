/*
 * Synchronises the call log as a data source: entries in fCLG_b are offered one per item or, when
 * the data source's extras flag is set, grouped into one item per phone number. StartR queries the
 * log and loads the stored hash info. ReadNext walks gCLG and hands out item ids, and Read renders
 * subject and text and compares their hash with the stored one. UpdateFields parses incoming
 * subject and text back into entries or threads, and DeleteFields and DeleteAll flag entries
 * deleted. The iterators gCLG and gCLG_th are shared between the read loop and the lookups, so
 * changes to the lists are followed by resetting them.
 */
package com.belbelor;

import com.belbelor.android.HIF_acc;
import com.belbelor.android.HIF_elem;
import com.belbelor.android.clg_entry;
import com.belbelor.android.clg_thread_entry;
import com.belbelor.android.clg_util;
import com.belbelor.android.haParams;
import com.belbelor.android.tzTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;

class ac_call_log extends clg_util {

  private static final String TAG_C = "ac_call_log";

  private static String TAG_S(String sub) { return TAG_C+"."+sub; }

  public ac_call_log(VAR_module M) { super(M); }

  // ----------------------------------------------------------------------

  private boolean asThread = false;
  /**
   * Set to 'I' or 'U' by the last UpdateFields; during a write Read passes it to SameHash, so the
   * new hash is stored under that mode.
   */
  private char    fLastMode = 0;

  /**
   * The call log's hash account, fetched in StartR after LoadHIF and passed to MarkHash for each
   * item read.
   */
  private HIF_acc ca = null;

  /**
   * Sorts and cleans the list first, so the file holds one TabInfo line per remaining entry in
   * sorted order; after the new file is saved, the file named by fS_OLD is deleted when that name
   * is not empty.
   */
  private void Save_B() {

    list_STR   L  = new list_STR();

    sort_b();
    Clean();

    for (clg_entry cE : fCLG_b) {
      L.insert( Str( cE.TabInfo()) );
    }

    SaveAbs(L);

    String S = fS_OLD();
    if (!empty(S)) {
      boolean bLog = DeleteFile(S);
      if (fDBG) DebugDB("Save_B", Apo(S)+" "+Bo("del",bLog));
    }

  }

  /**
   * Advances gCLG until an entry yields a non-empty id: invalid entries leave the id empty, and in
   * thread mode only the first entry seen for a number returns that number while later ones are
   * just added to its thread. dsCnt counts every entry visited, skipped ones included. At the end
   * of the list the iterator is dropped, totals are reported, pStatus becomes 0 and aID stays
   * unassigned; an exception gives 404.
   */
  public short ReadNext(ItemID aID, VAR_int pStatus) {

    String        s = "";
    short         iRet = 0;   // set on error
    clg_entry      cE;

    try {

      while (true) {

        if (!gCLG.hasNext()) {
          gCLG = null;
          ReportReadNext(dsNth);
          if (!durEND) ReportTot(dsNth);
          pStatus.value = 0;
          return 0;
        }

        cE = gCLG.next();

        if (cE.ok()) { // entry still valid

          if (asThread) {
            s = Thread_Entry(cE);
            // th_subj carries a placeholder count from Thread_Entry; Read recomputes the subject
            // with the real number of entries.
            fSubj = th_subj;
          } else {
            s = cE.iID;
            fSubj = cE.single_title();
          }

          fORG = cE.nr_pure();
          fTIM = cE.tzTime();

          if (fDBG) {
            DebugBlock("ReadNextItem", dsCnt
              + ": " + iID_(s)
              + " cE."+iID_(cE.iID)+" / "+Apo(cE.name)
              +" "+Bo("asThread", asThread)
            );
            DebugDB("ReadNextItem", cE.disp());
            DebugExotic("ReadNextItem", HIF_info(account.CLG));
            DebugEndBlock("ReadNextItem");
          }

        }

        dsCnt++; if (!empty(s)) break;

      }

      aID.assign(s);

      haParams params = haParams.haP_org_sBEG(fORG, fTIM);

      MarkHash('R', s,
        null, 0, ca, null, fSubj, params
      );

      // In single mode get_CLG leaves gCLG just past the entry it looked up, which is where this
      // loop already stands, so reading here does not disturb the walk.
      if (from_obsv) {
        Read(aID);
        // fText is filled only by Read, so the hash comparison must come after it.
        isChanged = !SameHash('R',s);
      } else {
        isChanged = false;
      }

      SetStatus(pStatus);

    } catch (Exception e) {
      DebugStack("ReadNextItem", e);
      iRet = 404;
    }

    // dsNth counts only items handed out, unlike dsCnt.
    if (iRet == 0) ReportRN_Tot(++dsNth);

    return iRet;

  }

  // ----------------------------------------------------------------------

  private tzTime fTIM;
  private String fORG, fSubj, fText;

  private ArrayList<clg_thread_entry> fCLG_th;
  private ListIterator<clg_thread_entry> gCLG_th;
  private String th_subj;

  /**
   * Keeps a thread's entries in ascending time order by inserting before the first later entry;
   * equal times go after existing ones, e.g. times 10,20,20,30 and a new 20 gives position 3.
   */
  private void AddInfo(clg_entry cE, clg_thread_entry cT) {

    int iPos = 0;

    if (fDBG) DebugExotic("AddInfo", cE.name+" "+cE.tzTime().disp());

    // insert sorted by time
    for (clg_entry cE2 : cT.hd) {
      if (cE.tim() < cE2.tim()) break;
      iPos++;
    }

    cT.hd.add(iPos, cE);

  }

  /**
   * Finds the thread for the entry's number by a linear scan, creating it when absent, and adds
   * the entry in either case. Returns the number only when the thread was just created, otherwise
   * an empty string, which makes ReadNext skip the entry.
   */
  private String Thread_Entry(clg_entry cE) {

    String sID = cE.nr;

    clg_thread_entry cT2 = null;

    for (clg_thread_entry cT : fCLG_th) {
      if (eq(cT.id,sID)) { cT2 = cT; break; }
    }

    boolean fnd = cT2 != null;

    if (!fnd) {
      cT2 = new clg_thread_entry(sID, cE.name);
      fCLG_th.add(cT2);     // add empty thread entry

      th_subj = cT2.name+"  "+Parans(-1);

    }

    AddInfo(cE, cT2);

    return fnd ? "" : sID;

  }

  // ----------------------------------------------------------------------

  public short StartR(String iCode, String oCode) {

    ReportTot(-1);

    ds_reset();
    fCur = null;

    // The extras flag fixes thread mode for the session; fCLG_th starts empty and is filled as
    // ReadNext goes.
    asThread = fDS.extras_dr();
    fCLG_th  = new ArrayList<clg_thread_entry>();

    fCur = Query();

    account ac[] = account.acc1(account.CLG);
    short iRet = 0;

Time_BEGIN("SDR LoadHIF");
    fDS.nDisp  = 20;

    fDS.badAcc = LoadHIF(ac, 3);
    if (fDS.badAcc != null) iRet = 20054;
Time_END( "SDR LoadHIF");

    ca = AccHIF(account.CLG);

    dsTot = PrepDB();

    disp_dsTot();

    // An empty list during a normal sync gives 20070 plus the database number, overriding a 20054
    // set for a bad account.
    if (dsTot == 0 && fDS.normalSync()) iRet = (short)(20070 + fDS.dbN);

    return iRet;

  }

  public short EndW(boolean bErr, VAR_String pMsg) {

    // Saving happens only when bErr is true; otherwise control passes straight to the base EndW.
    if (bErr) {

      int iHCC = HIF_cnt(null, 'C');
      if (iHCC > 0) {
        DebugBlock("UpdateHashes", "srv changes: "+n_(iHCC));
        DebugDB("UpdateHashes", Ass("dsCnt",dsCnt));
        DebugEndBlock("UpdateHashes");
      }

      DispHIF_Changes();
      SaveHIF(false);

      Save_B();
      SavID();

    }

    return super.EndW(bErr, pMsg);

  }

  // ----------------------------------------------------------------------

  private clg_entry get_CLG(String iID) { // search for id efficiently

    clg_entry cE;

    // Lookups usually follow list order, so the entry right after the last hit is tried first, and
    // on a miss the list is scanned from the start. After a hit gCLG stays just past the found
    // entry; when nothing matches it is set to null.
    if (gCLG != null && gCLG.hasNext()) {
      cE = gCLG.next();
      if (eq(cE.iID,iID)) return cE;
    }

    gCLG = fCLG_b.listIterator();

    while (gCLG.hasNext()) {
      cE = gCLG.next();
      if (eq(cE.iID,iID)) return cE;
    }

    gCLG = null;
    return null;

  }

  /**
   * Same next-then-rescan lookup as get_CLG, over the threads with gCLG_th; returns null and drops
   * the iterator when no thread has the id.
   */
  private clg_thread_entry get_CLG_th(String iID) { // search for id efficiently

    clg_thread_entry cT3, cT2 = null;

Time_BEGIN("get_CLG_th");

    if (gCLG_th != null && gCLG_th.hasNext()) {
      cT3 = gCLG_th.next();
      if (eq(cT3.id,iID)) cT2 = cT3;
    }

    if (cT2 == null) {

      gCLG_th = fCLG_th.listIterator();

      while (true) {
        if (!gCLG_th.hasNext()) break;
        cT3 = gCLG_th.next();
        if (eq(cT3.id,iID)) { cT2 = cT3; break; }
      }

    }

    if (cT2 == null) gCLG_th = null;

    if (fDBG) DebugDB("get_CLG_th", iID_(iID)+" / "+Bo(cT2!=null));

Time_END("get_CLG_th");

    return cT2;

  }

  // ----------------------------------------------------------------------

  protected void get_elem(account ac, HIF_elem e, int what) {  }

  /**
   * cmp_elems always returns 0, del_elem and tch_elem return 1 after logging, and get_elem does
   * nothing.
   */
  protected int cmp_elems(account ac, HIF_elem e1, HIF_elem e2) {
    DebugDB("cmp_elems", iID_(e1.iID)+" / "+Apo(e2.iID));
    return 0;
  }

  protected int del_elem(account ac, HIF_elem e1) {
    DebugDB("del_elem", ac.disp()+" / "+iID_(e1.iID));
    return 1;
  }

  protected int tch_elem(account ac, HIF_elem e1) {
    DebugDB("tch_elem", ac.disp()+" / "+iID_(e1.iID));
    return 1;
  }

  // ----------------------------------------------------------------------

  private boolean SameHash(char cMode, String iID) {

    // Hashes the current fSubj and fText and lets UpdateHIF compare the result with the stored
    // hash for iID under cMode, so ReadFields_Thread or ReadFields_Single must have filled the
    // fields first; returns whether the hashes match.
    String   S = TAG_S("SameHash");

    long   ihNEW = GetNotesHash(fSubj, fText, false);

    LONG   pOLD  = Long();
    BOOL   bSame = Bool();

    haParams params = haParams.haP_org(fORG); params.sBEG = fTIM;

    boolean fnd = UpdateHIF(cMode, iID, null, account.CLG, ihNEW, 0,
      pOLD, fSubj, params, false, bSame, false, false
    );

    if (fDBG) DebugDB(S, Apo("subj",fSubj)+" / "+Apo("org",fORG)
      +" / "+Apo("mode",cMode) + " / " + Bo("fnd",fnd)
      +" / "+Ass("hNEW", ihNEW, "hOLD", pOLD.l)
      + " / " + Bo("same", bSame)
    );

    return bSame.flag;

  }

  // ----------------------------------------------------------------------
  // ReadFields
  // ----------------------------------------------------------------------

  private short ReadFields_Thread(String iID) {

    // Builds the text that UpdateFields parses back: an optional header line with number and type,
    // then one line per valid entry with a running index, " / ", time, duration and call type.
    // Returns 404 when no thread has the id.
    clg_entry       cE_Last;
    tzTime          cT_Last;

    clg_thread_entry cT = get_CLG_th(iID);

    if (cT == null) return 404;

    StringBuilder SB = new StringBuilder(500);

    int    i;

    fORG = ""; cT_Last = null; cE_Last = null; i = 0;

    for (clg_entry cE : cT.hd) {

      if (!cE.ok()) continue;

Time_BEGIN("RF asThread");

        if (i == 0) {
          fORG = cE.nr_pure();
          // The header is written only when the first valid entry has a number, so text without a
          // header starts directly with an entry line.
          if (!empty(fORG)) SB.append(cE.nr_and_type()+"\n");
        }
        else SB.append("\n");

        i++;

        // Up to 99 the index goes through StrBlk with width 3; from 100 on it is written as is.
        SB.append(i > 99 ? ""+i : StrBlk(i, 3));
        SB.append(" / "+cE.tim_and_dur()+" "+cE.ctype_str());

Time_END("RF asThread");

      cE_Last = cE;

    }

    // The count given to Parans is the number of valid entries; UpdateFields reads it back to
    // recognise a thread item.
    fSubj = cT.name+"  "+Parans(i);
    fText = SB.toString();

    // The time of the last valid entry in list order, or null when no entry is valid, since
    // cT_Last is never assigned.
    fTIM  = cE_Last != null ? cE_Last.tzTime() : cT_Last;

    return 0;

  }

  private short ReadFields_Single(String iID) {

    // Returns 404 when no entry has the id; the number line is left out when the number equals the
    // name.
    clg_entry cE = get_CLG(iID);

    if (cE == null) return 404;

    fSubj = cE.single_title();

    fText = eq(cE.nr, cE.name) ? "" : cE.nr_and_type()+"\n";
    fText+= cE.tim_and_dur();

    fORG  = cE.nr_pure();
    fTIM  = cE.tzTime();

    return 0;

  }

  public short Read(ItemID aID) {

    if (empty(aID)) return 0;

Time_BEGIN_blk("ReadFields", aID.PairInfo());

    short iRet = 0;

    String iID = aID.item;

    try {

      // ----------------------------------------------------------------------

      if (asThread) iRet = ReadFields_Thread(iID);
      else          iRet = ReadFields_Single(iID);

      if (iRet == 0) {

        ToEng("SUBJECT", fSubj);
        ToEng("TEXT",    fText);

        // ----------------------------------------------------------------------

        if (durW) SameHash(fLastMode, iID);
        else {

          // Outside a write, a hash that differs from the stored one marks the item changed with
          // 'c'.
          if (!SameHash('R',iID)) {
            haParams params = haParams.haP_org_sBEG(fORG,fTIM);
            MarkHash('c', aID, 0, account.CLG, fSubj, params);
          }

        }

        // ----------------------------------------------------------------------

      } else {

        // During a write a missing item is marked deleted and the error is cleared to 0; the hash
        // key is the id in thread mode and a fixed string otherwise.
        if (durW) { MarkHash('D', aID, 0, account.CLG, asThread ? iID : "xxx"); iRet = 0; }

      }

    } catch (Exception e) {
      DebugStack("ReadFields", e);
      iRet = 510;
    }

    Time_END_blk("ReadFields");

    return iRet;

  }

  // ----------------------------------------------------------------------

  private void Merger_th(clg_thread_entry cT, clg_thread_entry cT2) {

// All stored entries are first marked 'd' and the incoming list is sorted before Merger runs;
// afterwards stored entries still marked 'd' are flagged deleted and those marked 'i' are appended
// to fCLG_b. Nothing happens when no stored thread exists.
Time_BEGIN_blk("Merge_th", cT2 != null ? cT2.id : "");

    if (cT2 != null) {

      for (clg_entry cE : cT2.hd) { cE.mode = 'd'; }

      Collections.sort(cT.hd);

      Merger(cT.hd, cT2.hd);

      for (clg_entry cE : cT2.hd) {

        cE.del = cE.mode == 'd';
        if (fDBG) DebugDBE("Merge_th", cE.disp(), cE.exotic());
        if (cE.mode == 'i') fCLG_b.add(cE);

      }

    }

Time_END_blk("Merge_th");

  }

  // ----------------------------------------------------------------------

  public short UpdateFields(ItemID aID, boolean bIns, boolean isMaster) {

    boolean bThread;

    String  threadNr, threadName, sType;

    clg_entry cE = null;
    clg_thread_entry cT = null, cT2 = null;

    // Parses the subject and text back into entries and always returns 0; iTyp0 ends as 404 or 0
    // only for the debug output.
    fSubj = Eng("SUBJECT");

Time_BEGIN_blk("UpdateFields", fSubj);

    fText = Eng("TEXT");

    threadName = clg_entry.R_InParans(fSubj);

    int nCnt1 = atoi(            threadName);
    int iTyp0 = clg_entry.ctype(threadName);

    bThread = asThread;

    // The part of the subject in parentheses picks the form: a call type without a count means a
    // single entry, a count without a type means a thread, and anything else keeps the session
    // mode.
    if (iTyp0 > 0 && nCnt1 == 0)        bThread = false;
    else if (nCnt1 > 0 && iTyp0 == 0)   bThread = true;

    fLastMode = bIns ? 'I' : 'U';

    if (bThread) {

      boolean bFirst = true;

      threadName = clg_entry.L_Txt(fSubj);

Time_BEGIN_blk("UpdateFields thread", threadName + " " + PIU_(bIns));

      tokens t = new tokens(fText, "\n");

      threadNr = threadName;

      sType    = "CUSTOM";

      while (true) {

        if (!t.NextLine()) break;

        cE = new clg_entry(this, t.token, null, 'u');

        if (bFirst) {

          // first line is either an entry or the number header
          boolean bDirect = cE.cnt == 1 && eq(cE.sep, "/");

          // A first line that parses as one entry with the "/" separator is itself an entry, as
          // ReadFields_Thread writes when there is no header. Otherwise it is the header giving
          // number and type, and the first entry starts on the next line, keeping the id parsed
          // from the header.
          if (!bDirect) {
            threadNr = clg_entry.L_Txt(t.token);
            sType    = clg_entry.Ty_InParans(t.token);
          }

          cT = new clg_thread_entry(threadNr, threadName);
          cT2= get_CLG_th(threadNr);

          // An existing thread with this number turns an insert into a merge.
          if (cT2 != null) bIns = false;

          if (!bDirect) {
            // A header with no following line leaves bFirst set, so the item is treated as empty.
            if (!t.NextLine()) break;
            cE = new clg_entry(this, t.token, cE.iID, 'u');
          }

          if (fDBG) DebugDB("UpdateFields thread", iID_(threadNr)+" "+sType
            + " / " + Bo("direct", bDirect) + " " + PIU_(bIns)
          );

          bFirst = false;

        }

        cE.name = threadName; cE.nr = threadNr; cE.set_nrType(sType);

        if (fDBG) DebugDB("UpdateFields", cE.disp());

        cT.hd.add(cE);
        // On update, Merger_th decides which entries reach fCLG_b.
        if (bIns) fCLG_b.add(cE);

        // In single mode each parsed entry gets its own 'I' hash under its own id.
        if (!asThread) {
          haParams params = haParams.haP_org_sBEG(cE.nr_pure(),cE.tzTime());
          MarkHash('I',cE.iID, null, 0, account.CLG, cE.single_title(), params);
        }

      } // while

Time_END_blk("UpdateFields thread");

      // Without any entry line nothing is stored and aID is not reassigned.
      if (bFirst) { iTyp0 = 404; } else {

        if (bIns) {
          if (asThread) {
            fCLG_th.add(cT);
            if (fDBG) DebugDB("UpdateFields", "add "+Apo(threadNr)+" and reset <gCLG>");
          }
          else {
            if (fDBG) DebugDB("UpdateFields", "internal not as thread");
          }
        }
        else Merger_th(cT, cT2);

        // The item id becomes the thread number; both lookup iterators are dropped because the
        // lists may have changed.
        aID.assign(threadNr); gCLG_th = null; gCLG = null; // reset

        iTyp0 = 0;

      }

    }
    else {

      // An update whose id is not found is handled as an insert with a new entry.
      boolean ownCE = bIns || (cE = get_CLG(aID.item)) == null;

      if (ownCE) { cE = new clg_entry(this,true); bIns = true; }

      cE.ins = bIns;

      cE.assign(fSubj, fText);
      cE.upd = true;

      if (fDBG) DebugDB("UpdateFields", cE.disp());

      if (bIns) {
        fCLG_b.add(cE); gCLG = null;

        aID.assign(cE.iID);
      }

      if (asThread) {
        haParams params = haParams.haP_org_sBEG(cE.nr_pure(),cE.tzTime());
        // In thread mode the hash is keyed by the number, which is the id of the thread item.
        MarkHash('I', cE.nr, null, 0, account.CLG, cE.single_title(), params);
      }

      iTyp0 = 0;

    }

    if (fDBG) DebugDB("UpdateFields", aID.PairInfo((short)iTyp0) + " " + PIU_(bIns));

Time_END_blk("UpdateFields");

    return 0;

  }

  // ----------------------------------------------------------------------

  private void DelEntry(ItemID aID, clg_entry cE, String subj) {

    // Null entries are ignored; otherwise the entry is flagged deleted and a 'D' hash is recorded
    // under subj.
    if (cE == null) return;

    cE.del = true;
    MarkHash('D', aID, 0, account.CLG, subj);

    if (fDBG) DebugDB("DeleteFields", Apo("aID", aID.item)+" "+cE.iID+" / "+Apo(subj));

  }

  public short DeleteFields(ItemID aID) {

    boolean bThread;

    // The id is tried as a thread number first, falling back to a single-entry lookup.
    clg_thread_entry cT = get_CLG_th(aID.item);
    clg_entry cE;

    bThread = cT != null && cT.hd != null;

    if (bThread) {
      for (ListIterator<clg_entry> it = cT.hd.listIterator(); it.hasNext(); ) {
        cE = it.next(); DelEntry(aID, cE, cT.name);
        // Entries whose ok() still holds after flagging are also removed from the thread's list.
        if (cE.ok()) it.remove();
      }
    }
    else {
      cE = get_CLG(aID.item);
      if (cE != null) {
        // Removing from fCLG_b invalidates gCLG, so it is dropped.
        DelEntry(aID, cE, cE.name); fCLG_b.remove(cE); gCLG = null;
      }
    }

    return 0;

  }

  /**
   * Returns 20030 without reading anything.
   */
  public short ReadFields(ItemID aID, boolean d) { return 20030; }

  // ----------------------------------------------------------------------

  public short DeleteAll() {

    int nCnt, nPur; ItemID aID;
    clg_entry cE;

Time_BEGIN_blk("DeleteSyncSet");

    // Each entry not yet deleted is flagged with a 'D' hash, and entries whose ok() still holds
    // are removed; nCnt and nPur count these two groups for the log.
    ReportTot(0); nPur = 0; nCnt = 0;

    gCLG = fCLG_b.listIterator();

    while (true) {

      if (!gCLG.hasNext()) break;

      cE = gCLG.next();

      if (!cE.del) { nCnt++;
        aID = new ItemID(cE.iID);
        DelEntry(aID, cE, cE.name);
      }
      if (cE.ok()) { nPur++;
        gCLG.remove();
      }

    }

    DebugDB("DeleteSyncSet", nCnt+" marked deleted / "+nPur+" removed / "+size_(fCLG_b.size()));

    // gCLG restarts at the head of the shrunken list.
    gCLG = fCLG_b.listIterator();

Time_END_blk("DeleteSyncSet");

    return 0;

  }

  // ----------------------------------------------------------------------

}
