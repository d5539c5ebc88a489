/*
 * Merges the data rows of two raw contacts judged to be duplicates, and keeps group memberships
 * per account in order. cmp_elems reads one contact's rows, parks them in fUP_dat, reads the
 * counterpart into fRD_dat and strips identical rows. If TypesOK accepts every mime type, it calls
 * Type_Merge once per type, and Fill_FFL and the Add_* methods insert the remaining fUP_dat rows
 * into the other contact, dropping each row that was inserted. The sizes of both lists afterwards
 * decide the -1/1/0 result. TypeOK overwrites the shared counters nRD, nUP, totRD and totUP, which
 * SamePhoto and SameNote also zero, so each reader depends on the most recent TypeOK call. The
 * Update* methods turn flag bits and labels into type codes, and SameHash compares content hashes
 * of a contact.
 */
package com.belbelor.android;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.belbelor.AccElement;
import com.belbelor.BOOL;
import com.belbelor.GroupElement;
import com.belbelor.INT;
import com.belbelor.ItemID;
import com.belbelor.LONG;
import com.belbelor.STR;
import com.belbelor.VAR_module;
import com.belbelor.account;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.list_STR;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Subclasses supply ReadTree_for_dup, RemoveIdentical and Get_fActM, which the merge path here
 * calls in a fixed order.
 */
abstract public class util_con extends ds_groups
{
  private static String TAG_C = "util_con";
  /**
   * Builds log tags of the form class.method; for example, TAG_S("Add_FFL") gives
   * "util_con.Add_FFL".
   */
  private static String TAG_S (String T) {return TAG_C + "." + T;}
  
  /**
   * nRD and nUP hold the element count of the mime type last checked in fRD_dat and fUP_dat, or -1
   * for an unmergeable list. totRD and totUP add up the non-negative counts over the types TypesOK
   * checks, and cmp_elems uses them to choose the merge direction.
   */
  private int nRD, nUP, totRD, totUP;

  /**
   * Passed along with the organization to haParams.haP in SameHash; it starts empty and is not
   * reassigned in this class.
   */
  protected String fDESC = "";

  /**
   * These three counters are never reset here and only appear in SamePhoto's debug lines.
   */
  private int nPh = 0; // photo comparisons
  private int nX = 0;  // photos of the same size
  private int nZ = 0;  // missing photos

  /**
   * Offset table that supplies the leaf IDs (field, flags, label, and extras such as dept, title,
   * note and photo) used to locate values inside a dat_elem and to name columns when inserting.
   */
  protected TEngOffs_CC o = new TEngOffs_CC();
  

  protected util_con (VAR_module moduleID) {super(moduleID);}

  
  //==========================================================================
  private void FFL_ID_assign (FFL_Content cont, int mime)
  //==========================================================================
  {
    FFL L;
    
    // Picks the field/flags/label IDs for the mime type: 3 uses o.org, 4 o.phone, 5 o.email, 6
    // o.web and 13 o.bday.
    switch (mime)
    {
    case 3: L = o.org;     break;
    case 4: L = o.phone;   break;
    case 5: L = o.email;   break;
    case 6: L = o.web;     break;
    // A note row has only its text column, so its flags and label IDs are -1.
    case 11: cont.assign(o.note, -1, -1); return;
    case 13: L = o.bday;   break;
    default:
      // Any other mime gets -1 for all three IDs; Get_FFL skips negative leaf IDs before
      // comparing, so no leaf can match them.
      cont.assign(-1, -1, -1);
      return;
    }
    cont.assign(L.field, L.flags, L.label);
  }
  
  
  //==========================================================================
  private void Swap_dat()
  //==========================================================================
  {
    // Exchanges the two list references. cmp_elems calls it before and after the Type_Merge run,
    // so fUP_dat is always the list copied into the other contact, and the second call restores
    // the original roles.
    LinkedList<dat_elem> p = fUP_dat;
    fUP_dat = fRD_dat;
    fRD_dat = p;
  }

  
  //==========================================================================
  private HIF_elem SearchElem (final String iID, account acc)
  //==========================================================================
  // returns the element of another raw contact whose data1 equals the value
  // of the first leaf of the first data element of the iID record
  {
    cur_util cut;
    String   Ph, rid, val, sel;
    dat_elem de;
    
    // Only the first element of fRD_dat is used. If fRD_dat is empty, no query runs and the result
    // is null.
    Iterator<dat_elem> it_de = fRD_dat.iterator();
    if (it_de.hasNext())
    {
      de = it_de.next();
      
      // Restricts the query to the account's rows that have the same mimetype as that first
      // element.
      sel = sel_AND(acc.sel(), Apo("mimetype", CC.N_ITEM[de.mimeN]));
      if (fDBG) DebugDB ("SearchElem", Ass("sel", sel));

      val = "";
      Iterator<dat_leaf> it_dl = de.leaf_hd.iterator();
      // If the element has no leaves, val stays empty.
      if (it_dl.hasNext()) val = it_dl.next().l_Value; // value of the first leaf
  
      // The sort by raw_contact_id means the lowest raw contact id whose data1 matches and that
      // appears in the account list wins.
      cut = new cur_util(util.CC_URI(), CC.PROJ, sel, "raw_contact_id ASC"
                                                    + ", mimetype ASC, _id ASC", true);
      if (fDBG) DebugDB ("SearchElem", n_(cut.cnt));

      while (cut.CStep())
      {
        rid = cut.Dat("raw_contact_id");
        
        Ph = cut.Dat("data1");
        // Only rows whose data1 equals the searched value are considered.
        if (! eq(val, Ph)) continue;
        
        if (fDBG) DebugDB ("SearchElem", rid + ": " + Apo(Ph));
        
        // Rows of the contact being examined are not a counterpart.
        if (eq(iID, rid)) continue;
        
        // Linear search of the account's element list for the raw contact that owns the matching
        // row; a matching row with no list entry is passed over.
        for (Iterator<HIF_elem> it_li = Get_ca(acc).u.li.iterator(); it_li.hasNext(); )
        {
          HIF_elem e = it_li.next();
          
          if (! eq(e.iID, rid)) continue;
          
          if (fDBG) DebugExotic("SearchElem", Apo(e.title));

          return e;
        }
      }
    }

    return null;
  }
  
  
  //==========================================================================
  @Override
  protected int cmp_elems (final account acc    ,
                           final HIF_elem c1    ,
                           final HIF_elem c0    )
  //==========================================================================
  // returns -1 on the same hash value or if only the data of c1 remain,
  //          1 if only the data of the found counterpart remain,
  //          0 otherwise
  //==========================================================================
  {
    boolean noTitle = false;
    // The counterpart defaults to c0. It is replaced only when the title is unknown and the
    // one-element search finds a match.
    HIF_elem pSearchElem = c0;

    boolean sameHash;
    
    if (c0 != null)
    {
      //============================================================
      // contact without title and without the same organization
      //============================================================
      noTitle = empty (c1.title) && c1.h != c0.h;
      if (noTitle && !empty(c1.ha.org)
                  && eq(c1.ha.org, c0.ha.org))
        noTitle = false;
      
      //=======================================================
      // same records will be checked by hash value comparison
      //=======================================================
      if (!noTitle)
      {
        // With equal hashes the contacts count as identical and -1 is returned without reading any
        // rows; with different hashes the rows are compared below.
        sameHash = (c1.h == c0.h);

        if (sameHash) // same hash value
        {
          if (fDBG) DebugDB ("cmp_elems", "=h= " + c1.h
                          + " " + Ass("c1.iID", c1.iID) + " / " + Ass("c2.iID", c0.iID)
                          + " " + Apo(c1.title)
                          + " " + Apo(c1.ha.org));
          return -1;
        }
      } 
      else
      {
        if (fDBG) DebugDB ("cmp_elems", "(no title) "
                          + Apo ("c1.org", c1.ha.org) + " != " + Apo ("c2.org", c0.ha.org));
        // A title-less contact without a matching organization is left alone.
        return 0;
      }
    }
    
    if (fDBG) {DebugBlock("cmp_elems", c1.iID + " " + Apo (c1.title));}
    // fCur must point at c1's rows before ReadTree_for_dup runs; the rows read for c1 are then
    // taken from fRD_dat.
    fCur = util_divers.CC_Cursor (null, c1.iID, true);
     
    ReadTree_for_dup (atoi(c1.iID));
    
    // The search path runs only for unknown titles. For a known title with c0 null, pSearchElem
    // stays null and the method returns 0 below.
    if (Is_Unk (c1.title))
    {
      DispTree(fRD_dat, new ItemID (c1.iID), 'R', "c1");

      boolean unnamed = Is_UNNAMED (fRD_dat, true);
      int z = Len (fRD_dat);
      // A contact with no data rows yields 1.
      if (z == 0) return 1;
      
      // A search is made only when the contact is unnamed and holds exactly one data element. For
      // example, a contact whose only row is a phone number is matched against another contact
      // that has the same number in data1.
      boolean searchNeeded = unnamed && z == 1; 
      boolean searchSuccessful = false;
      if (searchNeeded)
      {
        pSearchElem = SearchElem (c1.iID, acc);
        searchSuccessful = null != pSearchElem;
      }
      
      if (!searchSuccessful)
      {
        if (fDBG) 
        {
          DebugDB ("cmp_elems", len_(z) + " / " + Ass("unn", unnamed));
          DebugEndBlock("cmp_elems");
        }
        return 0;
      }
    }

    // Reached with a known title but no c0, so there is nothing to compare against.
    if (pSearchElem == null)
    {
      return 0;
    }
    
    // c1's list is kept as fUP_dat before the counterpart's rows are read into fRD_dat, so from
    // here fUP_dat holds c1 and fRD_dat holds the counterpart.
    fUP_dat = fRD_dat;
    fCur = util_divers.CC_Cursor (null, pSearchElem.iID, true);
     
    ReadTree_for_dup (atoi(pSearchElem.iID));

    DispTree (fUP_dat, new ItemID (c1.iID), 'U', "c1");
    DispSep(false);
    DispTree(fRD_dat, new ItemID (pSearchElem.iID), 'R', "c2");

    //=======================================================
    // remove same fields from fRD_dat-fUP_dat
    //=======================================================
    RemoveIdentical (true, true);
     
    DispTree (fUP_dat, new ItemID (c1.iID), 'U', "c1");
    DispSep(false);
    DispTree(fRD_dat, new ItemID (pSearchElem.iID), 'R', "c2");
    
    boolean swap= false;
    // When hidden.DCSO is set no rows are moved, and the result depends only on what
    // RemoveIdentical left.
    if (!hidden.DCSO)
    {
      // TypesOK fills totRD and totUP. If any type cannot be merged, nothing is moved.
      if (TypesOK())
      {
        // The side with fewer counted elements is copied into the other. With totUP 4 and totRD 2,
        // the lists swap, so the counterpart's 2 rows go into c1 instead of c1's 4 rows going into
        // the counterpart.
        if (totUP > 0 && totUP > totRD)
        {
          swap = true;
          Swap_dat();
        }
      
        if (fDBG) DebugExotic ("cmp_elems", Ass("totRD", totRD) + " " + Ass("totUD", totUP) + " / " + Bo("swap", swap));
      
        // Type_Merge calls TypeOK again, which adds to the totals, so they are cleared first.
        totUP = totRD = 0;
        
        // Each call rechecks its type with TypeOK and returns early if that type is not acceptable
        // or has no elements on either side.
        Type_Merge (acc, pSearchElem, c1,  3,  swap);
        Type_Merge (acc, pSearchElem, c1,  4,  swap);
        Type_Merge (acc, pSearchElem, c1,  5,  swap);
        Type_Merge (acc, pSearchElem, c1,  6,  swap);
        Type_Merge (acc, pSearchElem, c1,  7,  swap);
        Type_Merge (acc, pSearchElem, c1,  2,  swap);
        Type_Merge (acc, pSearchElem, c1, 13,  swap);
        Type_Merge (acc, pSearchElem, c1, 11,  swap);
        Type_Merge (acc, pSearchElem, c1,  8,  swap);
        
        // Restores fUP_dat as c1's list, so the emptiness tests below refer to c1 and the
        // counterpart in their original roles.
        if (swap) Swap_dat();
      }
    }
    
    // Rows inserted into the other contact, and rows deleted through RemDel or Fill_Notes, were
    // removed from the lists. An empty list therefore means that side has nothing left that the
    // other lacks.
    nRD = fRD_dat.size();
    boolean emptyRD = nRD == 0;
  
    nUP = fUP_dat.size();
    boolean emptyUP = nUP == 0;
  
    if (fDBG) DebugDB ("cmp_elems", Ass("nRD", nRD) + " " + Bo("emp", emptyRD)
                             + " / " + Ass("nUP", nUP) + " " + Bo("emp", emptyUP));
  
    String is = "is less";
    int retVal;

    // An empty counterpart list means c1 now holds everything, hence -1. If both are empty the
    // result is also -1.
    if (emptyRD) // fUP_dat is more detailed
    {
      if (emptyUP) is = "both empty";
      
      retVal = -1;
      DispTree (fUP_dat, new ItemID (c1.iID), 'U', "more");
      
      if (fDBG) DebugDB ("cmp_elems", Ass("c2.iID", pSearchElem.iID) + " " + is);
    }
    else // fRD_dat is more detailed
    {
      if (emptyUP)
      {
        // Only the counterpart still has rows, so c1 is the one whose data is fully covered.
        retVal = 1;
        DispTree (fRD_dat, new ItemID (pSearchElem.iID), 'R', "more");
        if (fDBG) DebugDB ("cmp_elems", Ass("c1.iID", c1.iID) + " " + is);
      }
      else
      {
        // Both sides keep rows of their own, so they stay separate duplicates.
        retVal = 0;
        DispTree (fUP_dat, new ItemID (c1.iID), 'U', "Duplicates (after)");
        DispSep(true);
        DispTree (fRD_dat, new ItemID (pSearchElem.iID), 'R', "Duplicates (after)");
      }
    }

    if (fDBG) DebugEndBlock("cmp_elems");
    return retVal;
  }
  
  
  //==========================================================================
  @Override
  protected int del_elem (final account acc, final HIF_elem c)
  //==========================================================================
  {
    // Returns the count reported by CC_Del.DeleteItems for the raw contact c.iID in this account.
    int nDel = CC_Del.DeleteItems (fThisCB, new ItemID (c.iID), acc, Int());
        
    if (fDBG) DebugDB ("del_elem", acc.disp() + " / " + iID_(c.iID)
                                 + " / " + Ass("nDel", nDel));
    return nDel;
  }

  
  //==========================================================================
  @Override
  protected int tch_elem (final account acc, final HIF_elem c)
  //==========================================================================
  // tch_elem does not do anything but logging
  //==========================================================================
  {
    if (fDBG) DebugDB ("tch_elem", acc.disp() + " / " + iID_(c.iID));

    return 1;
  }

  
  //==========================================================================
  @Override
  protected void get_elem (final account acc,
                           final HIF_elem c  ,
                           final int nR_U    )
  //==========================================================================
  {
  }
 
      
  //==========================================================================
  private int Type_Cnt (LinkedList<dat_elem> D, int mode)
  //==========================================================================
  // returns -1 if D holds a mime type that cannot be merged
  //==========================================================================
  {    
    // Counts the elements of mime `mode` in D.
    int Nmax = 0;
    
    for (Iterator<dat_elem> it_de = D.iterator(); it_de.hasNext(); )
    {
      dat_elem de = it_de.next();
      // Elements of the requested mime are counted whatever their type.
      if (de.mimeN == mode) {Nmax++; continue;}
      // For photos (mode 8), elements of other mimes are ignored.
      if (mode == 8) continue;
        
      // For any other mode, an element of an unlisted mime ends the scan with -1, even after
      // matches were counted. For example, [phone, org] with mode 4 gives -1 because mime 3 is not
      // listed, while [org, org, phone] with mode 3 gives 2.
      switch (de.mimeN)
      {
      case 4: case 5: case 6: case 7: case 8: continue;
      case 0: case 2: case 11: case 13: continue;
      }
      return -1;
    }
    
    return Nmax;
  }
  

  //==========================================================================
  protected void FL_ToDat (final String S, ContentValues cv, FFL cols,
                           final String val_flags, int flags, final String val_label)
  //==========================================================================
  // null label means: skip label
  //==========================================================================
  {
    if (fDBG)
    {
      DebugExotic (S, Apo("flags", val_flags) + " => " + Ass("type", flags)
                + " / " + Apo("label", val_label));
    }

    // The type goes into the flags column only when it is positive and the label is empty;
    // otherwise 0 is written. For example, a phone with custom label "Boat" gets flags 0 and label
    // "Boat", while a home phone gets type 1 and no label text.
    ToDatL (cv, cols.flags, flags > 0 && empty(val_label) ? flags : 0L);

    // A null label leaves the label column out of cv entirely.
    if (val_label != null) ToDat (cv, cols.label, to_null(val_label));    
  }

  
  //==========================================================================
  private FFL_Content Get_FFL (final dat_elem d,
                              int mode, int mode_loc_dept, int mode_loc_title)
  //==========================================================================
  {
    FFL_Content c = new FFL_Content();
    // Sets the ID triple for the mime, so the loop below knows which leaves to pick up.
    FFL_ID_assign (c, mode);
    
    for (Iterator<dat_leaf> it = d.leaf_hd.iterator(); it.hasNext(); )
    {
      dat_leaf l = it.next();
      // Leaves with negative IDs are skipped. This also keeps the -1 placeholders in c and in
      // mode_loc_dept/mode_loc_title from ever matching.
      if (l.l_ID < 0) continue;
      // When several leaves carry the same ID, the last one read wins.
      if (l.l_ID == c.fieldID) {c.field = l.l_Value; continue;}
      if (l.l_ID == c.flagsID) {c.flags = l.l_Value; continue;}
      if (l.l_ID == c.labelID) {c.label = l.l_Value; continue;}

       // add1 and add2 are set only for organization rows, where Fill_FFL passes the dept and
       // title IDs.
       if (l.l_ID == mode_loc_dept ) {c.add1 = l.l_Value; continue;}
       if (l.l_ID == mode_loc_title) {c.add2 = l.l_Value; continue;}
    }
    
    return c;
  }

  
  //==========================================================================
  private void RemDel (ListIterator<dat_elem> lid, int mode, account acc)
  //==========================================================================
  {
    // Consumes exactly one element, so the caller's hasNext loop visits each element once.
    // Elements of other mimes, or without a del mark, stay in the list.
    dat_elem d = lid.next();
    if (d.mimeN != mode) return;
      
    if (fDBG) DebugDB ("RemDel", d.mimeN + " " + d.dID + " " + d.del);

    if (! d.del) return;

    // Deletes the stored data row by its _id before removing the element from the in-memory list.
    int nDel = CC_Del.Delete_CC ("RemDel", Apo ("_id", d.dID), acc, 0);

    if (fDBG) DebugDB ("RemDel", Ass("id", d.dID) + " / " + Ass("nDel", nDel));
    
    lid.remove();
  }
  

  //==========================================================================
  private void Fill_FFL (final account acc, int dstID, int mode)
  //==========================================================================
  {
    int mode_loc_dept;
    int mode_loc_title;
    FFL_Content cDST;
  
    if (fDBG) DebugDB ("Fill_FFL", Ass("dstID", dstID) + " / " + Ass("mime", mode));
  
    // Postal, group and note rows each have their own merge and return before the deletion pass
    // below, so RemDel never runs for them.
    if (mode == 7) // postale Anschrift
    {
      if (fDBG) DebugDB ("Fill_FFL", "Postal merge");
      Fill_Postal (dstID); return;
    }
    if (mode == 2) // Gruppenmitgliedschaft
    {
      if (fDBG) DebugDB ("Fill_FFL", "Group merge");
      Fill_Groups (acc, dstID); return;
    }
    
    if (mode == 11)
    {
      if (fDBG) DebugDB ("Fill_FFL", "Notes merge");
      Fill_Notes (dstID); return;
    }

    // Photos reach the deletion pass but are never inserted, since insertion below skips mode 8. A
    // photo merge therefore only deletes the photo that SamePhoto marked.
    if (mode == 8 && fDBG) DebugDB ("Fill_FFL", "Photo merge");

    // delete the elements marked for deletion
    for (ListIterator<dat_elem> lid = fRD_dat.listIterator(); lid.hasNext(); )
    {
      RemDel (lid, mode, acc);
    }
    for (ListIterator<dat_elem> lid = fUP_dat.listIterator(); lid.hasNext(); )
    {
      RemDel (lid, mode, acc);
    }
  
    if (mode != 8)
    {  
      mode_loc_dept = -1;
      mode_loc_title= -1;
    
      // Organization rows also carry their department and job-title leaves.
      if (mode == 3)
      {
        mode_loc_dept = o.dept;
        mode_loc_title= o.title;
      }
  
      for (ListIterator<dat_elem> lid = fUP_dat.listIterator(); lid.hasNext(); )
      {
        dat_elem dUP = lid.next();
        if (dUP.mimeN != mode) continue;
        
        cDST = Get_FFL (dUP, mode, mode_loc_dept, mode_loc_title);

        int id = Add_FFL (cDST, mode, dstID);
        if (fDBG) DebugDB ("Fill_FFL", "Add_FFL: id=" + id);
        
        // Only successfully inserted elements leave fUP_dat. A failed insert stays and keeps
        // fUP_dat non-empty, which makes cmp_elems return 0 or 1.
        if (id > 0) lid.remove();
      }
    }
  }

  
  //==========================================================================
  private void Fill_Groups (final account acc, int dstID)
  //==========================================================================
  {
    int z = 0;
    
    for (ListIterator<dat_elem> lid = fUP_dat.listIterator(); lid.hasNext(); )
    {
      dat_elem dUP = lid.next();
      // Each group-membership element may hold several leaves; each leaf value is treated as a
      // group title.
      if (dUP.mimeN != 2) continue;

      for (Iterator<dat_leaf> i = dUP.leaf_hd.iterator(); i.hasNext(); )
      {
        dat_leaf dl = i.next();
        String GroupTit = dl.l_Value;
        // The title is resolved to a row in the account's group table and then to that group's id,
        // for a new membership of dstID.
        int iRow = MyRowIndex (GroupTit, acc);
        int gId = GroupID (iRow);
        GroupElement ge = new GroupElement (-1, dstID, gId);

        DebugDB ("Fill_Groups", i_(z++) + " " + Apo ("grp", GroupTit) 
                              + " " + Ass("iRow", iRow)
                              + " " + Ass("gID", gId)
                              + " " + acc.disp() + " " + Ass("ge", ge.disp()));
        
        // The first leaf whose insert succeeds removes the element and moves on to the next
        // element. If every leaf fails, the element stays in fUP_dat.
        int id = Add_Group('i', ge, GroupTit, true);
        if (id <= 0) continue;
      
        if (fDBG) DebugDB ("Fill_Groups", "success! id=" + id);
        lid.remove();
        break;
      }
    }
  }
  

  //==========================================================================
  private void Fill_Postal (int dstID)
  //==========================================================================
  {
    for (ListIterator<dat_elem> lid = fUP_dat.listIterator(); lid.hasNext(); )
    {
      dat_elem dUP = lid.next();
      if (dUP.mimeN != 7) continue;

      // Each postal element becomes one new row of dstID; elements whose insert fails remain in
      // the list.
      int id = Add_Postal ('i', dUP.leaf_hd, dstID);
      if (id <= 0) continue;
      if (fDBG) DebugDB ("Fill_Postal", "success! " + Ass("id", id));

      lid.remove();
    }
  }

  
  //==========================================================================
  private void Fill_Notes (int dstID)
  //==========================================================================
  {
    // the existing notes are deleted, unless the note of fUP_dat is marked as redundant
    dat_elem dU = findByMime (fUP_dat, 11);
    // SameNote marks fUP_dat's note when fRD_dat's note already covers it, and in that case the
    // existing note must survive.
    boolean keepRD = dU != null && dU.del;
    for (ListIterator<dat_elem> lid = fRD_dat.listIterator(); lid.hasNext(); )
    {
      dat_elem d = lid.next();
      if (d.mimeN != 11 || keepRD) continue;
      
      // Unless kept, every note element of fRD_dat is deleted by row id and dropped before the
      // notes of fUP_dat are inserted.
      int z = util_base.appResolver.delete (CC_ID (d.dID), null, null);
      DebugDB ("Fill_Notes", Ass("d.dID", d.dID) + " / " + nDel_(z), true);
      
      lid.remove();
    }

    for (ListIterator<dat_elem> lid = fUP_dat.listIterator(); lid.hasNext(); )
    {
      dat_elem dUP = lid.next();
      if (dUP.mimeN != 11) continue;

      if (dUP.del)
      {
        // A marked note of the copied side is deleted from the store instead of being inserted.
        int z = util_base.appResolver.delete (CC_ID (dUP.dID), null, null);
        DebugDB ("Fill_Notes", Ass("dUP.dID", dUP.dID) + " / " + nDel_(z), true);
        lid.remove();
        continue;
      }

      // Inserts the note as a new row of dstID; it is removed from the list only when the insert
      // returns a positive id.
      int id = Add_Notes ('i', dUP.leaf_hd, dstID);
      if (id <= 0) continue;
      if (fDBG) DebugDB ("Fill_Notes", "success! " + Ass("id", id));

      lid.remove();
    }
  }

  
  //==========================================================================
  private void PhotoWH (byte[] pp, INT width, INT height)
  //==========================================================================
  {
    // With a null blob, width and height keep their prior values.
    if (pp == null) return;
    
    try
    {
      // decodeByteArray returns null for data it cannot decode. The resulting exception is
      // swallowed, and width and height again keep their prior values.
      Bitmap P = BitmapFactory.decodeByteArray (pp, 0, pp.length);
      
      width.i = P.getWidth(); height.i = P.getHeight();
    }
    catch (Exception e) {}
  }
  

  //==========================================================================
  private dat_elem findByMime (LinkedList<dat_elem> D, final int mime)
  //==========================================================================
  {
    dat_elem de;
    // Returns the first element of the given mime, or null when there is none.
    for (Iterator<dat_elem> it_de = D.iterator(); it_de.hasNext(); )
    {
      de = it_de.next(); if (de.mimeN == mime) return de;
    }
    return null;
  }
  
  
  //==========================================================================
  private boolean PhotoInfoZ (LinkedList<dat_elem> D,
                              INT width, INT height, INT size)
  //==========================================================================
  // returns TRUE if empty!
  //==========================================================================
  {
    // Only the first photo element is read; without one, the list counts as empty.
    dat_elem d = findByMime (D, 8);
    if (d == null) return true;

    for (Iterator<dat_leaf> i = d.leaf_hd.iterator(); i.hasNext(); )
    {
      dat_leaf l = i.next();
      // The stored-size leaf is parsed as a number, and the photo leaf's blob is decoded to get
      // its pixel dimensions.
      if (l.l_ID == o.photo_size) size.i = atoi (l.l_Value);
      else 
      {
        if (l.l_ID == o.photo) PhotoWH (l.l_BLOB, width, height);
      }
    }
    
    // Any of width, height or size still at zero makes the photo count as empty.
    boolean res = width.i == 0 || height.i == 0 || size.i == 0;
    
    return res;
  }
  
  //==========================================================================
  private void RemovePhoto (LinkedList<dat_elem> D)
  //==========================================================================
  {
    // Marks only. The store rows are deleted later, when Fill_FFL runs RemDel for mode 8.
    Remove (D, 8);
  }
  
  //==========================================================================
  private void RemoveNote (LinkedList<dat_elem> D)
  //==========================================================================
  {
    Remove (D, 11);
  }

  
  //==========================================================================
  private void Remove (LinkedList<dat_elem> D, final int mime)
  //==========================================================================
  // marks the elements for deletion
  //==========================================================================
  {
    for (Iterator<dat_elem> it_de = D.iterator(); it_de.hasNext(); )
    {
      dat_elem de = it_de.next();
        // Sets del on every element of the mime, not only the first, and leaves them in the list.
        if (de.mimeN == mime) de.del = true;
    }
  }

  
  //==========================================================================
  private boolean SamePhoto ()
  //==========================================================================
  {
    //              Photo W    Photo H    PhotoStoredSize
    INT wRD = Int(), hRD = Int(), sRD = Int();
    INT wUP = Int(), hUP = Int(), sUP = Int();

    int dbg = fDBG ? 1 : 0;
    boolean zRD = false, zUP = false, res = true;
    
    // A photo whose info is empty on either side is marked for deletion and that side's count
    // zeroed, and the pair counts as the same. The fRD_dat side is checked first.
    nPh++;
    zRD = PhotoInfoZ (fRD_dat, wRD, hRD, sRD);
    zUP = PhotoInfoZ (fUP_dat, wUP, hUP, sUP);
    
    if (zRD)
    {
      nZ++; nRD = 0; RemovePhoto (fRD_dat);
    }
    else
    {
      if (zUP)
      {
        nZ++; nUP = 0; RemovePhoto (fUP_dat);
      }
      else
      {
        // With two usable photos, the result is true only when width and height both match.
        res = false;
        if (wRD.i == wUP.i
         && hRD.i == hUP.i )
        {
          nX++; res = true;
          
          if (dbg != 0)
          {
            DebugDB ("SamePhoto", nPh + " " + nX + " " + nZ
                                + " / w/h=" + wRD.i + "/" + hRD.i 
                                + " / size: " + sRD.i + " / " + sUP.i);
          }
          
          // Of two photos with equal dimensions, the one with the larger stored size is kept. For
          // example, sRD 1200 and sUP 900 marks the fUP_dat photo. With equal sizes, 900 and 900,
          // the fRD_dat photo is marked, unless the fUP_dat photo already carried a del mark.
          if (sRD.i > sUP.i || findByMime (fUP_dat, 8).del) {nUP = 0; RemovePhoto (fUP_dat);}
          else {nRD = 0; RemovePhoto (fRD_dat);}
        }
        else
        {
          if (dbg != 0) 
          {
            DebugDB ("SamePhoto", nPh + " " + nX + " " + nZ
                                  + ": " + wRD.i + " " + hRD.i
                                  + " / " + wUP.i + " " + hUP.i);
          }
        }
      }
    }
    
    return res;
  }
  
  
  //==========================================================================
  private String NoteInfo (LinkedList<dat_elem> D)
  //==========================================================================
  // returns "" if empty!
  //==========================================================================
  {
    // Reads the note leaf of the first note element, passed through Cut_CL.
    dat_elem d = findByMime (D, 11);
    if (d == null) return "";

    for (Iterator<dat_leaf> i = d.leaf_hd.iterator(); i.hasNext(); )
    {
      dat_leaf l = i.next();
      if (l.l_ID == o.note) return Cut_CL (l.l_Value);
    }
    
    return "";
  }

  //==========================================================================
  private boolean SameNote() // marks the contained note in RD_dat/UP_dat for deletion
  //==========================================================================
  {
    int DBG = fDBG ? 1 : 0;
    
    String rDst = NoteInfo (fRD_dat)    ;
    String uDst = NoteInfo (fUP_dat)    ;
    
    // Checks both directions, start first, then end. The result is true if either note's start or
    // end matches the other's.
    boolean rBEG = SameBegin (rDst, uDst), rEND = false;
    if (!rBEG && SameEnd (rDst, uDst)) rEND = true;
    boolean uBEG = SameBegin (uDst, rDst), uEND = false;
    if (!uBEG && SameEnd (uDst, rDst)) uEND = true;
    
    boolean res = false;
    
    if (rBEG || rEND || uBEG || uEND) {res = true;}
    
    int nR, nU, vMax, i = 0, j = 0, k1, k2;

    nR = Len(rDst);
    nU = Len(uDst);
    // When no direction matches, the loops find the first differing position from the front, i,
    // and from the back, j. The shorter note is aligned to the right end of the longer one through
    // the offsets k1 and k2. Their only use is the debug line below.
    if (! res)
    {
      try
      {
        vMax = Min (nR, nU);
        if (nR > nU) {j = nU - 1; k2 = nR - nU; k1 = 0;}
        else {j = nR - 1; k1 = nU - nR; k2 = 0;}

        for (i = 0; i < vMax; i++)
        {
          if (CharAt (rDst, i) != CharAt (uDst, i)) break;
        }
      
        for (; j >= 0; j--)
        {
          if (CharAt (rDst, j + k2) != CharAt (uDst, j + k1)) break;
        }
        
        i--;
        j++;
        if (i == j)
        {
          DebugDB ("SameNote", ic_(i) + (int) CharAt (rDst, i));
        }
      }
      catch (Exception e) {DebugStack ("SameNote", e, true);}
    }

    if (DBG != 0)
    {
      DebugExotic ("SameNote", Apo ("r", rDst));
      DebugExotic ("SameNote", Apo ("u", uDst));
    }

    DebugDB ("SameNote", Bo ("rBEG", rBEG) + " " + Bo ("rEND", rEND)
                 + " / " + Bo ("uBEG", uBEG) + " " + Bo ("uEND", uEND)
                 + " / " + Ass ("rL", nR) + " " + Ass ("uL", nU)
                 + " / " + i_(i) + " " + j_(j), true);

    // Exactly one side is marked: if fRD_dat's note matched at its start or end, fUP_dat's note is
    // dropped; otherwise, if the reverse matched, fRD_dat's note is dropped. Its count is zeroed
    // so TypeOK sees only the survivor.
    if (rBEG || rEND)
    {
      nUP = 0; RemoveNote (fUP_dat);
    }
    else
    {
      if (uBEG || uEND)
      {
        nRD = 0; RemoveNote (fRD_dat);
      }
    }

    return res;
  }


  //==========================================================================
  private String EventInfo (LinkedList<dat_elem> D)
  //==========================================================================
  // returns datetime date or "" if empty!
  //==========================================================================
  {
    // Returns the value of the first leaf that is either the birthday field or the anniversary
    // field, passed through Cut_CL.
    dat_elem d = findByMime (D, 13);
    if (d == null) return "";

    for (Iterator<dat_leaf> i = d.leaf_hd.iterator(); i.hasNext(); )
    {
      dat_leaf l = i.next();
      if (l.l_ID == o.bday.field) return Cut_CL (l.l_Value);
      if (l.l_ID == o.aniv.field) return Cut_CL (l.l_Value);
    }
    
    return "";
  }

  
  //==========================================================================
  private boolean SameEvent()
  //==========================================================================
  {
    String rDst = EventInfo (fRD_dat);
    String uDst = EventInfo (fUP_dat);
    
    int DBG = fDBG ? 1 : 0;
    
    if (DBG != 0)
    {
      DebugExotic ("SameEvent", Apo ("r", rDst));
      DebugExotic ("SameEvent", Apo ("u", uDst));
    }
    
    // Events match only when both extracted values are equal; two missing events both give "".
    return eq (uDst, rDst);
  }

  
  //==========================================================================
  private boolean TypesOK()
  //==========================================================================
  {
    boolean dbg = fDBG;
    
    // Totals are rebuilt from scratch for each check.
    totRD = totUP = 0;
    
    // If either list is empty, the result is false and no merge takes place.
    boolean emp = fRD_dat.size() == 0 || fUP_dat.size() == 0;
    
    if (dbg) DebugDB ("TypesOK", Bo("emp", emp));
    
    // The checks run in this order and stop at the first failure, so the totals only include types
    // checked up to that point. Photos (8) come last, so their zeroing of one total applies after
    // all the sums.
    boolean res = emp || !TypeOK(3) || !TypeOK(4) || !TypeOK(5)
                      || !TypeOK(6) || !TypeOK(2) || !TypeOK(7)
                      || !TypeOK(13)|| !TypeOK(11)|| !TypeOK(8) ? false : true;

    return res;
  }

  
  //==========================================================================
  private boolean TypeOK (final int mime)
  //==========================================================================
  {
    // counts the elements of the mime type in fRD_dat and fUP_dat
    //===================================================================
    nRD = Type_Cnt (fRD_dat, mime); if (nRD > 0) totRD += nRD;
    // A count of -1 (unmergeable mime) is not added to the totals.
    nUP = Type_Cnt (fUP_dat, mime); if (nUP > 0) totUP += nUP;
    
    // Events, notes and photos allow at most one element per side. When both sides have one, they
    // must match or be reconciled by SameEvent, SameNote or SamePhoto.
    if (mime == 13 && (nRD > 1
                    || nUP > 1
                    || nRD == 1 && nUP == 1 && !SameEvent())) return false;
    
    if (mime == 11 && (nRD > 1
                    || nUP > 1
                    || nRD == 1 && nUP == 1 && !SameNote()))  return false;
    
    if (mime ==  8)
    {
      if (nRD > 1
       || nUP > 1
       || nRD == 1 && nUP == 1 && !SamePhoto()) return false;

      // The side that still holds a photo becomes the destination. With nRD 1, totUP is zeroed, so
      // cmp_elems does not swap and c1's rows go into the counterpart that has the photo. With nUP
      // 1, totRD is zeroed and a positive totUP triggers the swap.
      if (nRD == 1) totUP = 0;
      if (nUP == 1) totRD = 0;
    }
    
    if (fDBG)
    {
      DebugDB ("TypeOK", MimeName(mime) + " / " + Ass("n/totRD", nRD) + " " + totRD
                           + " / " + Ass("n/totUP", nUP) + " " + totUP);
    }
    
    // False only when both lists contain an unmergeable mime, so both counts are -1. For example,
    // nRD -1 with nUP 2 still passes.
    return nRD >= 0 || nUP >= 0 ? true : false;
  }

  
  //==========================================================================
  private void DispSep (final boolean req)
  //==========================================================================
  {
    if (fDBG) DebugDBE ("", "--------------------------------------------------------------------", req);
  }
  
  
  //==========================================================================
  private void Type_Merge (  account acc   , HIF_elem pSearch,
                             HIF_elem c    ,
                             int mode   ,
                             boolean swap )
  //==========================================================================
  {
    String mime = MimeName (mode), mimeV = mime + " (v)", mimeN = mime + " (n)";
    
    // Recounts this type. For notes and photos this runs SameNote or SamePhoto again, which may
    // mark elements for deletion.
    if (! TypeOK (mode)) return;

    // Both counts zero means neither side has this type, so nothing is merged or displayed.
    if (nRD == 0 && nUP == 0) return; // nothing to do
    
    // nV only decides whether the before and after trees are displayed.
    int nV = fUP_dat.size();

    if (fDBG) DebugDB ("Type_Merge", mime + " " + Apo ("u.title", c.title) + " " + Ass("nUP", nUP)
                             + " / " + Apo ("r.title", pSearch.title) + " " + Ass("nRD", nRD) + " / " + Ass("nV", nV));
     
    char A = 'U', B = 'R';
    if (swap) {A = 'R'; B = 'U';}
    // idA is the contact whose rows are in fUP_dat and idB the destination: the counterpart
    // normally, and c1 after a swap.
    int idA = atoi (swap ? pSearch.iID: c      .iID);
    int idB = atoi (swap ? c      .iID: pSearch.iID);
    
    if (nV > 0)
    {
      DispTree  (fUP_dat, new ItemID (idA), A, mimeV);
      DispSep(true);
      DispTree  (fRD_dat, new ItemID (idB), B, mimeV);
      DispSep(false);
    }
    
    // All inserts and deletions for this type happen in Fill_FFL, against destination idB.
    Fill_FFL (acc, idB, mode);
    
    if (nV > 0)
    {
      DispTree (fUP_dat, new ItemID (idA), A, mimeN);
      DispSep(true);
      DispTree (fRD_dat, new ItemID (idB), B, mimeN);    
    }
  }

  
  //==========================================================================
  protected int GroupN (final int aIdx)
  //==========================================================================
  {
    // Number of groups stored for account index aIdx.
    return fDSi.aE[aIdx].cntN();
  }

  
  //==========================================================================
  protected boolean GroupBad (final int aIdx, final int idx)
  //==========================================================================
  {
    // Guards every group read against indexes outside 0..GroupN-1.
    return idx < 0 || idx >= GroupN (aIdx);
  }
  
  
  //==========================================================================
  protected String GroupV (final int col, final int aIdx, final int idx)
  //==========================================================================
  {
    // An out-of-range index yields "" instead of reading the table. Column 0 holds the id, 3 the
    // title and 4 the notes, as the accessors below use them.
    return GroupBad (aIdx, idx) ? "" : fDSi.aE[aIdx].grp.get(col, idx);
  }

  
  //==========================================================================
  protected int GroupID (final int aIdx, final int idx)
  //==========================================================================
  {
    return atoi (GroupV (0, aIdx, idx));
  }

  
  //==========================================================================
  protected String GroupTitle (final int aIdx, final int idx)
  //==========================================================================
  {
    return GroupV (3, aIdx, idx);
  }

  //==========================================================================
  protected String GroupNotes (final int aIdx, final int idx)
  //==========================================================================
  {
    return GroupV (4, aIdx, idx);
  }

  //==========================================================================
  private void del_elems (ArrayList<GroupElement> D)
  //==========================================================================
  {
    final String S = "del_elems";
    if (fDBG) DebugBlock (S);

    int nTot = 0;
    
    for (Iterator<GroupElement> it_ge = D.iterator(); it_ge.hasNext(); )
    {
      GroupElement ge = it_ge.next();
  
      // Deletes each duplicate membership row by its own _id through CC_ID; only positive counts
      // are added to the total.
      int nDel = util_base.appResolver.delete (CC_ID (ge.id), null, null);
      if (nDel > 0) nTot += nDel;

      if (fDBG) DebugExotic (S, iID_(ge.iID) + " / " + Ass("gID", ge.gID) + " / " + nDel_(nDel));
    }

    if (fDBG) {DebugDB (S, Ass ("nTot", nTot)); DebugEndBlock(S);}
  }
  

  //==========================================================================
  protected void CreateGroupsList (String sel, final int aIdx)
  //==========================================================================
  // counts the group memberships and deletes duplicate ones
  //==========================================================================
  {
    Time_BEGIN ("CreateGroupsList");
  
    final AccElement aE = fDSi.aE[aIdx];
   
    // aE.gID and aE.cnt must each have at least G entries; they are refilled from the group table
    // and the counts zeroed.
    int i, G = GroupN (aIdx);
    
    for (i = 0; i < G; i++)
    {
      aE.gID[i] = GroupID (aIdx, i);
      aE.cnt[i] = 0;
    }
    
    aE.hd = new ArrayList <GroupElement>();
    ArrayList <GroupElement> gE_del = new ArrayList <GroupElement>();
    
    // Only group-membership rows matching the caller's selection are read.
    sel = sel_AND (sel, util.Mime ("vnd.android.cursor.item/group_membership"));

    // The sort puts rows for the same raw contact and the same group (data1) next to each other.
    // The comparison with prev below relies on this to find duplicates.
    cur_util cut = new cur_util (util.CC_URI(), CC.PROJ, sel
                                              , "raw_contact_id ASC"
                                              + ", mimetype ASC, data1 ASC"
                                              + ", _id ASC", true);
      
    while (cut.CStep())
    {
      GroupElement G_data = new GroupElement (cut.DatI("_id"), cut.DatI("raw_contact_id"), cut.DatI("data1"));
      
      // A row is counted under the first table entry with the same group id. Rows of groups not in
      // the table are not counted, but are still kept in aE.hd.
      for (int j = 0; j < G; j++)
      {
        if (G_data.gID == aE.gID[j])
        {
          aE.cnt[j] ++;
          break;
        }
      }
    
      aE.hd.add (G_data);
    }   

    GroupElement prev = null;
    int y = 0;
    
    for (Iterator<GroupElement> ge = aE.hd.iterator(); ge.hasNext(); )
    {
      GroupElement gElem = ge.next();
      
      // Each element that GroupElement.eq finds equal to the last kept element goes to the delete
      // list; the first of a run is kept as prev.
      if (gElem.eq (prev))
      {
        gE_del.add (gElem);
        y++;
      }
      else prev = gElem;
    }
    
    if (fDBG)
    {
      for (i = 0; i < G; i++)
      {
        DebugDB ("CreateGroupsList", i_(i) + " " + Ass ("gID", aE.gID[i]) + " / " + Ass ("cnt", aE.cnt[i]));
      }
      
      DebugDB ("CreateGroupsList", Ass ("eqCnt", y));
    }

    // Deletion happens only after the whole cursor has been read. Counts in aE.cnt still include
    // the duplicates removed here.
    if (y > 0) del_elems (gE_del);
    
    Time_END   ("CreateGroupsList");
  }

  //==========================================================================
  protected void DispGroups (final int aIdx)
  //==========================================================================
  {
    if (!fDBG) return;

    final AccElement aE = fDSi.aE[aIdx];

    final String S = TAG_S("DispGroups");
    
    DebugBlock (S, n_(aIdx) + " " + aE.acc.disp_name());
    int i, G = GroupN (aIdx);
    String notes;
    
    for (i = 0; i < G; i++)
    {
      notes = GroupNotes (aIdx, i);
      int gType = util_groups.GroupType (notes);
      
      // Lines for groups of type 2 are logged with the flag set to false; all others with true.
      DebugDBE ("DispGroups", ic_(i)
                + Ass ("gID", GroupID (aIdx, i))
                + " / " + util_groups.GroupIdent (gType)
                + " " + Apo ("title", GroupTitle (aIdx, i))
                + " / " + Apo ("notes", notes) + " " + Parans (aE.cnt[i]), gType != 2);
    }
    DebugEndBlock (S);
  }

  
  //==========================================================================
  protected void DispGroupElems (final int aIdx)
  //==========================================================================
  {
    if (!fDBG) return;
    
    final String S = TAG_S("DispGroupElems");
    DebugBlock (S, n_(aIdx));
    String group;
    int lastAdd = -1, j = 0, iR;
    String txt = "";
    AccElement aE = fDSi.aE[aIdx];
    
    for (Iterator<GroupElement> iter = aE.hd.iterator(); iter.hasNext();)
    {
      GroupElement G_data = iter.next();
      // Relies on aE.hd being ordered by raw contact, so all memberships of one contact are joined
      // into a single log line.
      if (lastAdd != G_data.iID)
      {
        if (lastAdd >= 0) DebugExotic ("DispGroupElems", txt);
        lastAdd = G_data.iID; txt = i_(j++) + " / " + iID_(lastAdd);
      }
      iR = MyGroupIndex (G_data.gID, aE.acc);
      group = GroupTitle (iR);
      txt = txt + " / " + Ass ("grp", G_data.gID)
                + " " + Parans (group);
    }
    if (lastAdd >= 0) DebugExotic ("DispGroupElems", txt);
    DebugEndBlock (S);
  }
  

  //==========================================================================
  protected Uri CC_ID (int id)
  //==========================================================================
  {
    // Builds the URI of a single data row by appending its id, so 42 becomes CC_URI()/42.
    return Uri.withAppendedPath (util.CC_URI(), "" + id);
  }

  
  //==========================================================================
  protected void DispS (final char mode, final dat_elem d, String info)
  //==========================================================================
  {
    String S;
  
    // Logs deletions ('D') always, and other modes only when info is non-empty, adding the current
    // error code.
    if (fDBG && (mode == 'D' || !empty (info)))
    {
      S = mode + ": " + CC.N_NAME[d.mimeN];
      if (d.dID > 0) S += " " + Parans (d.dID);
      if (fErr != 0) info += E (fErr);
      if (fDBG) DebugDB (S, info);
    }
  }

  
  //==========================================================================
  protected short UpdateSingleStep (ContentValues cv, final char mode, dat_elem d,
                                              String info, boolean isBLOB)
  //==========================================================================
  {
    // A row id of zero or less means the row is new and must be inserted; otherwise the existing
    // row is updated in place.
    boolean ins = d.dID <= 0;
    String Trigger = "fResolver." + IU_(ins);
    if (isBLOB) Trigger = "isBLOB";
    Time_BEGIN (Trigger);
    String msg = "";

    Uri         uri;
    String      segm = "";

    uri = null;
    try
    {
      if (! ins)
      {
        uri = CC_ID (d.dID);

        // An update that changes no row counts as an error.
        if (util_base.appResolver.update (uri, cv, null, null) < 1) fErr = 510;
      }
      else
      {
        uri = util_base.appResolver.insert (util.CC_URI(), cv);        
        if (uri == null) {fErr = 510;}
        else
        {
          // The new row id is taken from the returned URI; for example, an insert URI ending in
          // /57 sets d.dID to 57. Callers such as Add_FFL return this id, and their callers treat
          // only a positive id as success.
          segm = util.LastPathSegment (uri);
          if (empty(segm)) fErr = 510;
          d.dID = atoi (segm);
        }
      }
    }
    catch (Exception e)
    {
      // An exception records its message; an update also sets fErr. For an insert, d.dID keeps its prior value, so
      // callers that test the id for a positive value treat it as failure. This method only ever
      // sets fErr, never clears it.
      msg = e.getMessage();
      if (! ins) fErr = 510;
    }

    if (fDBG) DebugDB ("UpdateSingleStep"
                      , Apo ("mode", mode) + " " + Bo ("ins", ins)
                      + " / " + util.url_(uri)
                      + " / " + Ass ("mime", d.mimeN) + Sl___Apo ("lastSeg", segm)
                      + " / " + Ass ("id", d.dID)
                      + " / " + Ass ("fErr", fErr) + " " + msg);

    DispS (mode, d, info);

    Time_END (Trigger);

    return fErr;
  }
  
  
  //==========================================================================
  private void ToDat (ContentValues cv, int id, final String val, final boolean flag)
  //==========================================================================
  {
    // When flag is set, logs the column key for the leaf ID before writing the value.
    if (flag) DebugExotic ("ToDat", id + " " + oDatKey[id] + ": " + Apo (val));
    ToDat (cv, id, val);
  }


  //==========================================================================
  private int Add_FFL (final FFL_Content c, int mode, int iID)
  //==========================================================================
  {
    boolean is_note = false;
    
    final String S = TAG_S("Add_FFL");
    ContentValues cv;

    // Re-derives the leaf IDs for this mime, so the column names written below match the mode
    // rather than whatever c held before.
    FFL_ID_assign (c, mode);

    if (fDBG) DebugDB (S, c.disp() + " / " + MimeName(mode) + " / " + iID_(iID));

    cv = new ContentValues();

    // Every inserted row carries its mimetype and the raw contact it belongs to, here the merge
    // destination.
    ToDat (cv, "mimetype", CC.N_ITEM[mode]);
    ToDatL(cv, "raw_contact_id", iID);

    ToDat (cv, c.fieldID, c.field, true);
    // The dept and title columns are written only when Get_FFL found those leaves, which happens
    // only for organization rows.
    if (null != c.add1) ToDat (cv, o.dept , c.add1, true);
    if (null != c.add2) ToDat (cv, o.title, c.add2, true);
    
    // Each type sets its own flags and label. A note gets neither, and the other cases listed here
    // write nothing more.
    switch (mode)
    {
    case 3: // org
                   UpdateOrg  (cv, c.flags, c.label);
                   break;

    case 4: // phone
                            UpdatePhone(cv, c.flags, c.label);
                            break;

    case 5: // email
                            UpdateEmail(cv, c.flags, c.label);
                            break;

    case 6: // web
                           UpdateWebsite(cv, c.flags, c.label);
                           break;

    case 11: // note
                            is_note = true;                          break;

    case 13: // event
                          UpdateEvent (cv, c.flags, c.label)   ; break;
    }
    
    dat_elem dESI = new dat_elem (mode);

    UpdateSingleStep (cv, 'i', dESI, "", false);
    // Get_fActM is given the new row id before CreateLeaf records the values, so the leaves must
    // be created after it.
    Get_fActM (mode, dESI.dID);

    CreateLeaf (c.fieldID, c.field);
    
    if (! is_note)
    {
      CreateLeaf (c.flagsID, c.flags);
      CreateLeaf (c.labelID, c.label);
    }
    
    if (null != c.add1) CreateLeaf (o.dept , c.add1);
    if (null != c.add2) CreateLeaf (o.title, c.add2);
    
    // The returned id decides in Fill_FFL whether the element leaves fUP_dat.
    return dESI.dID;
  }


  //==========================================================================
  private boolean is_MY_CONTACTS (String title)
  //==========================================================================
  {
    // The title is passed through CutBegin with the "System Group: " prefix and then compared with
    // "My Contacts".
    return eq (CutBegin (title, "System Group: "), "My Contacts");
  }
  
  //==========================================================================
  private int Add_Group (char mode, GroupElement G, String title, boolean isNew)
  //==========================================================================
  {
    ContentValues cv;

    final String S = TAG_S("Add_Group");
    
    if (fDBG) DebugDB (S, G.disp() + " / " + Apo ("gTit", title));

    cv = new ContentValues();

    ToDat (cv, "mimetype", CC.N_ITEM[2]);
    ToDatL(cv, "raw_contact_id", G.iID);
    // The membership row stores the group id in data1.
    ToDatL(cv, "data1", G.gID);
    
    dat_elem dESI = new dat_elem (2);

    UpdateSingleStep (cv, mode, dESI, "", false);

    // A leaf is recorded only for new memberships outside My Contacts.
    if (isNew && !is_MY_CONTACTS (title))
    {
      Get_fActM (2, dESI.dID);
      CreateLeaf (o.categories, title);
    }
    
    return dESI.dID;
  }

  
  //==========================================================================
  private int Add_Postal (final char mode, List<dat_leaf> L, int iID)
  //==========================================================================
  {
    final String S = TAG_S("Add_Postal");
    String Key;

    if (fDBG) DebugDB (S, "");

    // fCV is replaced with a fresh ContentValues, and that object is what UpdateSingleStep
    // receives below.
    fCV = new ContentValues();

    ToDat ("mimetype", CC.N_ITEM[7]);
    ToDatL("raw_contact_id", iID);
    

    int m_Flags, i = 0;
    String m_Label = "", m_Flag1 = "";
    boolean skip;
    
    for (Iterator<dat_leaf> it_dl = L.iterator(); it_dl.hasNext(); )
    {
      dat_leaf l = it_dl.next(); skip = false;
      Key = oDatKey[l.l_ID];
      
      // The street flags and label leaves are not copied directly; they are held back so the
      // postal type can be derived from both of them.
      if (l.l_ID == o.adr_street.flags) {skip = true; m_Flag1 = l.l_Value;}
      else {if (l.l_ID == o.adr_street.label) {skip = true; m_Label = l.l_Value;}}
      
      if (! skip) ToDat (Key, l.l_Value);

      if (fDBG) DebugExotic (S, i_(i++)
                         + " / " + Apo ("id", l.l_ID)
                         + " / " + Apo ("key", Key)
                         + " / " + Apo ("value", l.l_Value)
                         + " / " + Bo ("filter", skip));
    }

    STR m_LabelS = Str (m_Label);
    // GetPostalType gets the held-back flags and label. The label, wrapped in an STR, is written
    // back from m_LabelS.v afterwards.
    m_Flags = util_divers.GetPostalType (m_Flag1, m_LabelS);

    if (fDBG) DebugExotic (S, Ass ("flags", m_Flag1)
                      + " / " + Apo ("label", m_LabelS.v)
                      + " / " + Ass ("type", m_Flags));
    
    ToDatL(o.adr_street.flags, m_Flags);
    ToDat (o.adr_street.label, m_LabelS.v);

    dat_elem dESI = new dat_elem (7);

    UpdateSingleStep (fCV, mode, dESI, "", false);
    Get_fActM (7, dESI.dID);

    // Every leaf, including the held-back flags and label, is recorded under the new row.
    for (Iterator<dat_leaf> it_dl = L.iterator(); it_dl.hasNext(); )
    {
      dat_leaf l = it_dl.next();
      CreateLeaf (l.l_ID, l.l_Value);
    }

    return dESI.dID;
  }

  
  //==========================================================================
  private int  Add_Notes (final char mode, List<dat_leaf> L, int iID)
  //==========================================================================
  {
    final String S = TAG_S("Add_Notes");

    String Key;

    if (fDBG) DebugDB (S, "");

    // fCV is replaced with a fresh ContentValues, which is the object passed to UpdateSingleStep.
    fCV = new ContentValues();

    ToDat ("mimetype", CC.N_ITEM[11]);
    ToDatL("raw_contact_id", iID);
    
    // With a null leaf list, the inserted note row carries only its mimetype and raw contact id.
    if (L != null)
    {
      int i = 0;
      for (Iterator<dat_leaf> it_dl = L.iterator(); it_dl.hasNext(); )
      {
        dat_leaf l = it_dl.next();
        // Each leaf is written under the column key that oDatKey maps its ID to.
        Key = oDatKey[l.l_ID];
        ToDat (Key, l.l_Value);
        if (fDBG) DebugExotic (S, i_(i++)
                          + " / " + Apo ("id", l.l_ID)
                          + " / " + Apo ("key", Key)
                          + " / " + Apo ("value", l.l_Value));
      }
    }
    
    dat_elem dESI = new dat_elem (11);

    UpdateSingleStep (fCV, mode, dESI, "", false);
    Get_fActM (11, dESI.dID);

    if (L != null)
    {      
      for (Iterator<dat_leaf> it_dl = L.iterator(); it_dl.hasNext(); )
      {
        dat_leaf l = it_dl.next();
        CreateLeaf (l.l_ID, l.l_Value);
      }
    }

    return dESI.dID;
  }
  
  
  //==========================================================================
  public list_STR AccGroups (int aIdx)
  //==========================================================================
  {
    final String S = TAG_S("AccGroups");

    int i, G = GroupN (aIdx);
    String gTit, gDsc;
    boolean is_acc;
    
    list_STR L = new list_STR();
    
    if (fDBG) DebugExotic (S, n_(aIdx) + " / " + Ass ("gN", G));

    for (i = 0; i < G; i++)
    {
      gDsc = GroupNotes (aIdx, i);
      is_acc = util_groups.IsACC (gDsc);
      
      // A group whose notes pass IsACC is listed whatever its title. Otherwise both its notes and
      // its title must name My Contacts.
      if (!is_acc && !is_MY_CONTACTS (gDsc)) continue;

      gTit = GroupTitle (aIdx, i);

      if (!is_acc && !is_MY_CONTACTS (gTit)) continue;

      if (fDBG) DebugDB (S, Apo ("gDsc", gDsc)
                            + " / " + Apo ("gTit", gTit));
      L.insert (gTit);
    }
    
    return L;
  }

  //==========================================================================
  protected void UpdateOrg(ContentValues cv, String flags, String val_label)
  //==========================================================================
  {
    // An empty label, or one that is_WORK accepts, keeps type 1; an is_OTHER label gives 2.
    int type = 1;
    
    String val_lab = CutIndex (val_label);
    if (!empty (val_lab) && !util_divers.is_WORK(val_lab))
    {
      // Any other label gives -1. FL_ToDat then writes flags 0 and keeps the label text.
      if (util_divers.is_OTHER (val_lab)) type = 2;
      else                                type = -1;
    }
    
    FL_ToDat("UpdateOrg", cv, o.org, flags, type, to_empS (val_lab));
  }

  
  //==========================================================================
  protected void UpdatePhone(ContentValues cv, String flags, String val_label)
  //==========================================================================
  {
    int type;
    boolean custom = false;

    // The numeric flags are read as bits: 0x01 home, 0x02 work, 0x10 cell, 0x20 fax, 0x40 pager.
    int nFlag = atoi (flags);

    boolean home  = (nFlag & 0x01) != 0
          , work  = (nFlag & 0x02) != 0
          , cell  = (nFlag & 0x10) != 0
          , fax   = (nFlag & 0x20) != 0
          , pager = (nFlag & 0x40) != 0;

    // Fax wins over the other bits. For example, flags "33" (0x21) gives 5, "34" (0x22) gives 4,
    // and "32" alone gives 13.
    if (fax)
    {
      type = (home ? 5 : 13);
      if (work) type = 4;
    }
    else
    {
      // With work set, "18" (0x12, work and cell) gives 17, and "66" (0x42, work and pager) gives
      // 18.
      if (work)
      {
        type = (cell ? 17 : 3);
        if (pager) type = 18;
      }
      else
      {
        if      (cell)  type =  2;
        else if (pager) type =  6;
        else if (home)  type =  1;
        else            type = -1;
      }
    }
    
    if (type == -1)
    {
      // Flags with no recognized bit, such as "4", still give type 7. Only flags of 0 fall through
      // to matching on the label text.
      if (nFlag > 0)                                            type =  7 ;  // Other
      else
      {
        if      (eqIgnore (val_label, "CUSTOM"       ))         type =  0 ;  // Custom
        else if (util_divers.is_HOME(val_label)       )         type =  1 ;  // Home
        else if (util_divers.is_MOBILE(val_label)     )         type =  2 ;  // Mobile
        else if (util_divers.is_WORK(val_label)       )         type =  3 ;  // Work
        else if (eqIgnore (val_label, "FAX WORK"     ))         type =  4 ;
        else if (eqIgnore (val_label, "FAX HOME"     ))         type =  5 ;
        else if (eqIgnore (val_label, "PAGER"        ))         type =  6 ;
        else if (eqIgnore (val_label, "CALLBACK"     ))         type =  8 ;  // Callback
        else if (eqIgnore (val_label, "CAR"          ))         type =  9 ;
        else if (eqIgnore (val_label, "COMPANY_MAIN" ))         type = 10 ;
        else if (eqIgnore (val_label, "ISDN"         ))         type = 11 ;
        else if (eqIgnore (val_label, "MAIN"         ))         type = 12 ;  // Main
        else if (eqIgnore (val_label, "OTHER_FAX"    ))         type = 13 ;  // Other Fax
        else if (eqIgnore (val_label, "CUSTOM"       ))         type =  0 ;  // Custom
        else if (eqIgnore (val_label, "RADIO"        ))         type = 14 ;
        else if (eqIgnore (val_label, "TELEX"        ))         type = 15 ;
        else if (eqIgnore (val_label, "TTY_TDD"      ))         type = 16 ;
        else if (eqIgnore (val_label, "WORK MOBILE"  ))         type = 17 ;  // Work Mobile
        else if (eqIgnore (val_label, "WORK PAGER"   ))         type = 18 ;  // Work Pager
        else if (eqIgnore (val_label, "ASSISTANT"    ))         type = 19 ;
        else if (eqIgnore (val_label, "MMS"          ))         type = 20 ;
        else {                                                  type =  7 ;  // Other, keeps the label
                                                                // An unmatched label keeps type 7 and is stored as
                                                                // written; for example, "Boat" is written with flags
                                                                // 0 and label "Boat".
                                                                custom = true;}
      }
    }

    // a recognized type needs no label
    String Label = !custom && val_label != null ? "" : val_label;
    
    // A null label stays null, so FL_ToDat leaves the label column out.
    FL_ToDat ("UpdatePhone", cv, o.phone, flags, type, Label);
  }


  //==========================================================================
  protected void UpdateEmail(ContentValues cv, String flags, String Label)
  //==========================================================================
  {
    int nFlag = atoi (flags);
    boolean custom = false;

    boolean home = (nFlag & 1) != 0;
    boolean work = (nFlag & 2) != 0;

    int type = -1;
    
    // Work overrides home, so flags "3" gives type 2.
    if (home) type = 1;
    if (work) type = 2;    
    
    if (type == -1                   )
    {
      // Flags that have bits but neither home nor work give type 3.
      if (nFlag > 0)                     type = 3;
      else
      {
        if (util_divers.is_HOME (Label)) type = 1;
        else {if (util_divers.is_WORK (Label)) type = 2;
              else
              {
                if (util_divers.is_MOBILE(Label)) type = 4;   // Mobile
                else                     {type = 3; custom = true;}
              }
        }
      }
    }
    
    // Recognized types store an empty label; only an unmatched label is kept.
    if (!custom && Label != null) Label = "";

    FL_ToDat("UpdateEmail", cv, o.email, flags, type, Label);
  }


  //==========================================================================
  protected void UpdateWebsite(ContentValues cv, String flags, String Label)
  //==========================================================================
  {
    int nFlag = atoi (flags);
    boolean custom = false;

    boolean home = (nFlag & 1) != 0;
    boolean work = (nFlag & 2) != 0;

    int type = -1;
    // Here home takes precedence over work, so flags "3" gives type 4.
    if (home)      type = 4;
    else if (work) type = 5;
    
    // Flags with other bits give type 7. With flags of 0, the label chooses the type, and an
    // unmatched label keeps type 7 with its text.
    if (type == -1) {if (nFlag > 0) type = 7;
                     else
                     {
                       if      (util_divers.is_HOME(Label)) type = 4;
                       else {if (util_divers.is_WORK(Label)) type = 5;
                             else {if (eqIgnore (Label, "BLOG")) type = 2;
                                   else {if (eqIgnore (Label, "FTP")) type = 6;
                                         else {if (eqIgnore (Label, "HOMEPAGE")) type = 1;
                                               else {if (eqIgnore (Label, "PROFILE")) type = 3;
                                                     else {type = 7; custom = true;}
                                                    }
                                              }     
                                        }
                                  }
                      }
                    }
                    }

    if (!custom && Label != null) Label = "";

    FL_ToDat("UpdateWebsite", cv, o.web, flags, type, Label);
  }

  
  //==========================================================================
  protected void UpdatePostal(ContentValues cv, String flags, String label)
  //==========================================================================
  {
    STR val_labelS = Str (label);

    // GetPostalType derives the type from the flags and label and may change the label through the
    // STR wrapper, whose value is what gets written.
    int type = util_divers.GetPostalType (flags, val_labelS);
    
    FL_ToDat ("UpdatePostal", cv, o.adr_street, flags, type, val_labelS.v);
  }


  //==========================================================================
  protected void UpdateEvent(ContentValues cv, String flags, String val_label)
  //==========================================================================
  {
    // The flags string is used directly as the event type, so "3" gives type 3. FL_ToDat writes it
    // only when positive and the label is empty.
    int type = atoi(flags);
      
    FL_ToDat("UpdateEvent", cv, o.bday, flags, type, to_empS (val_label));
  }
  

  //==========================================================================
  private LinkedList<dat_elem> dat_copy()
  //==========================================================================
  {
    LinkedList<dat_elem> dat_LA = new LinkedList<dat_elem>();
    dat_elem d1, d2;
    
    // Builds a new list of new element objects. The dat_leaf objects are added by reference, so
    // both lists share them.
    for (Iterator<dat_elem> it_de = fRD_dat.iterator(); it_de.hasNext(); )
    {
      d1 = it_de.next();
      dat_LA.add (d2 = new dat_elem (d1));
      
      for (Iterator <dat_leaf> it_dl = d1.leaf_hd.iterator(); it_dl.hasNext(); )
      {
        dat_leaf l = it_dl.next();
          d2.leaf_hd.add (l);
      }
    }
    
    return dat_LA;
  }
  
   
  //==========================================================================
  public boolean SameHash (final char mode, final String iID, final account acc,
                           String                      title,
                           final String                org  ,
                           final boolean               bOrgOnly
                          )
  //==========================================================================
  {
    Time_BEGIN ("SameHash");

    int dbg = fDBG ? 1 : 0;
  
    // hORG is the hash already on record for this contact, which the fresh hashes are compared
    // against.
    long hORG = Get_hORG (iID, acc);
  
    boolean with_h1 = enabled.useContactsHash1;

    if (dbg != 0) DebugExotic ("SameHash", Ass("hORG", hORG) + " / " + Bo ("with_h1", with_h1)
                                         + " / " + Bo ("h1_only", bOrgOnly));

    LinkedList<dat_elem> tmpD = dat_copy();
    
    // h1 is computed on the copy, so this hash does not work on fRD_dat itself.
    long h1 = with_h1 ? GetHash (tmpD, true, true, fDBG) : 0;

    boolean h1andhORG = h1 != 0 && h1 == hORG;
  
    long hu = 0
       , hR = 0;
    // With h1 enabled, no further hashing is done when only the organization hash is wanted or
    // when h1 already equals hORG.
    if (with_h1 && (bOrgOnly || h1andhORG)) {}
    else
    {
      // hR is computed only when hu did not match. For example, with h1 enabled, bOrgOnly false
      // and h1 different from hORG, a matching hu leaves hR at 0 and sets same to true.
      if (!h1andhORG) hu = GetHash (fRD_dat, true,  false, fDBG);
      if (h1andhORG || hu != 0 && hu == hORG)  hR = 0;
      else hR = GetHash (fRD_dat, false, false, fDBG);
    }
  
    if (dbg != 0 && (h1 != hORG || hu == hORG))
      DebugDB ("SameHash", Ass("hORG", hORG) + " " + Ass("hu", hu) + " " + Ass("h1", h1), false);
  
    String S = "";
    if (dbg != 0) S = Ass("hM", hR) + " / " + Ass("h1", h1, "hORG", hORG);
  
    // Without h1, hR is passed on in its place; it stays 0 when hu already matched.
    if (!with_h1) h1 = hR;

    // same can only be true when h1 is enabled and one of the fallback hashes equals the hash on
    // record.
    boolean same = with_h1 && (hu != 0 && hu == hORG
                            || hR != 0 && hR == hORG);

    BOOL found = Bool(); haParams hp = haParams.haP (org, fDESC);
    LONG h = Long();
    // The result comes from the found flag that UpdateHIF sets, not from the local comparisons.
    boolean fnd = UpdateHIF (mode,
                             iID, null, acc,
                             h1, 0, h, title,
                             hp,
                             false,
                             found,
                             false,
                             same);
    if (dbg != 0)
      DebugDB ("SameHash", Bo ("fnd", fnd) + " " + BoV (same)
                 + " / " + Bo ("same", found) + " " + Bo (h1 == hORG)
                 + " " + BoV (hR  == hORG)
                 + " " + Apo (title)
                 + (empty(org) ? "" : " "+Apo ("org", org))
                 + " / " + S + (!found.flag ? " *****" : ""), false);
   
    Time_END ("SameHash");
    return found.flag;
  }

  //==========================================================================
  abstract protected void Get_fActM (int mimeN, int id);
  
  /**
   * cmp_elems sets fCur to the contact's cursor immediately before each call, then reads the
   * contact's rows from fRD_dat.
   */
  abstract protected void ReadTree_for_dup (final int fRw_ID);
  /**
   * cmp_elems calls this with both flags true after both contacts are loaded and before any type
   * checks.
   */
  abstract protected void RemoveIdentical (final boolean E, final boolean wNote);
}
