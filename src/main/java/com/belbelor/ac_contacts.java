/*
 * Maps one person in Android's legacy Contacts provider to and from the field set of the data
 * store bridge. Reading goes through ReadFields(int, Cursor): it takes the name and note from the
 * cursor row, then queries organizations, contact methods (postal and e-mail), phones and the
 * photo for that person and stores them as indexed fields. Writing goes through UpdateFields(int):
 * it deletes the person's organization, contact method and phone rows, inserts new ones built from
 * the fields, then replaces the photo. Each step returns a short status and the first nonzero one
 * is kept. IDs cross to the sync protocol with a fixed offset, and the ItemID-based overrides
 * always return 404.
 */
package com.belbelor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Contacts;

import com.belbelor.android.dat_addr;
import com.belbelor.android.ds_bridge;
import com.belbelor.android.util;
import com.belbelor.android.util_base;

import java.io.ByteArrayOutputStream;
import java.util.StringTokenizer;

//---------------------------------------------------------------------------
class ac_contacts extends ds_bridge {

  /**
   * For example, Android ID 7 is sent as "100007", and IntID maps it back to 7.
   */
  private static final int X_OFFS=100000;
// Offset between the Android ID and the ID used in the sync protocol

//---------------------------------------------------------------------------
  ac_contacts (VAR_module aModule) {
    super(aModule);
  }

  //---------------------------------------------------------------------------
  public Uri Person (int iID) {
    // Appends the numeric ID to the People URI, so ID 7 addresses row 7 of that table.
    return Uri.withAppendedPath(Contacts.People.CONTENT_URI, "" + iID);
  }
//END Person

  //---------------------------------------------------------------------------
  private void Delete (Uri aURI, int iIID) {
    // Finds every row of the given table whose person column matches iIID, using the selection
    // built by Ass, then deletes each row through its own URI with the row's _id appended. A null
    // cursor means nothing is deleted.
    Cursor tDel = util_base.appResolver.query(aURI, null, Ass("person", iIID), null, null);
    if (tDel == null) return;
    if (tDel.moveToFirst()) {
      do {
        String tID = tDel.getString(tDel.getColumnIndex("_id"));
        Uri tURI = Uri.withAppendedPath(aURI, tID);
        util_base.appResolver.delete(tURI, null, null);
      } while (tDel.moveToNext());
    }
    tDel.close();
  }
//END Delete

  //---------------------------------------------------------------------------
  public String ExtID (int iIntID) {
    // Turn our internal iIID to id used in the sync protocol
    //
    //  <- int iID : Our Android ID
    //  -> str id  : The sync protocols ID
    //
    return ""+(iIntID+X_OFFS);
  }
//END ExtID

  //---------------------------------------------------------------------------
  public int IntID (ItemID aitm) {
    // Turn an ID from the sync protocol back to our internal one
    //
    //  <- Item : The sync protocols identifier
    //  -> int  : Our internal identifier
    //
    if (empty(aitm)) return 0;
    // "100007" gives 7; a value below the offset, such as "42", would give -99958 and is clamped
    // to 0, the same result as an empty item.
    return Max(atoi(aitm.item)-X_OFFS, 0);
  }
//END IntID

  //---------------------------------------------------------------------------  
  private short ReadName (Cursor aCur) {
    //
    // Read the display name and split it into first, middle and last
    // name parts
    //
    String sFN = aCur.getString(aCur.getColumnIndex(Contacts.People.NAME));  
    // Without a name, first and last stay empty but are still stored, so both fields always exist
    // after a read.
    String sFirst="", sMiddle="", sLast="";
    char cFN;
    if (sFN != null) {
      StringTokenizer st = new StringTokenizer(sFN);
      // bSkipping stays true while words go into the first name; bAndSkipping marks that the
      // previous word was "&", so the partner's name after it also stays in the first name.
      boolean bSkipping = true;
      boolean bAndSkipping = false;
      boolean bIsMiddle, bIsFirst;
      String sName;
      int iWord=0;
      
      while (st.hasMoreTokens()) {
        sName = st.nextToken();
        // True for every word except the last, so the last word never goes into the first name or
        // the middle name.
        bIsFirst = st.hasMoreTokens();
        cFN = sName.charAt(0);
        // Only the second word can be a middle name, and only if another word follows it and it is
        // one letter other than "&", or one letter plus a dot. Example "John Q. Public": first
        // "John", middle "Q.", last "Public".
        bIsMiddle = iWord == 1 && bIsFirst && (
           (sName.length()==1 && cFN!='&') ||
           (sName.length()==2 && sName.charAt(1)=='.'));
           
        // From the second word on, any word that is not "&" and does not follow "&" ends the first
        // name. Example "John & Mary Smith": first "John & Mary", last "Smith".
        if (bSkipping && iWord > 0 && !eq(sName,"&")
            && !bAndSkipping) bSkipping = false;

        if (bIsMiddle) {
          sMiddle = sName;
          bSkipping = false;
        } else {
          // A word stays in the first name only if skipping is still on, it is not the last word,
          // and its first character equals its ToUpper form. A lowercase first word such as "van"
          // in "van Dyke" sends all words to the last name.
          bSkipping = (bSkipping && bIsFirst
                       && eq(Character.toString(cFN), ToUpper(Character.toString(cFN)))
                       );
          if (bSkipping) sFirst = Combine(sFirst, " ", sName);
          else           sLast  = Combine(sLast,  " ", sName);
        }
        bAndSkipping = eq(sName,"&");
        iWord++;
      }
      // A name that yields no first part, such as "Cher" or "van Dyke", is moved whole into the
      // first name and the last name is left empty.
      if (empty(sFirst) && !empty(sLast)) {
        sFirst = sLast;
        sLast  = "";
      }
      SetStr("FN", sFN);
    }
    SetStr("N_FIRST", sFirst);
    SetStr("N_LAST",  sLast);
    // N_MIDDLE is written only when a middle part was found, so no empty middle field is created.
    if (!empty(sMiddle)) SetStr("N_MIDDLE", sMiddle);
    
    // SetVStr skips a null note, so a person without notes gets no NOTE field.
    SetVStr("NOTE", aCur.getString(aCur.getColumnIndex(Contacts.People.NOTES)));
    DebugDB("ReadName", "FN="+Apo(sFN)+" / "+
                        Apo("N_FIRST", sFirst)+" "+
                        Apo("N_MIDDLE", sMiddle)+" "+
                        Apo("N_LAST", sLast)
           );
    return (0);
  }
//END ReadName

  //---------------------------------------------------------------------------  
  private void SetVStr (String aField, String as) {
    // A null value or an empty field name is dropped here rather than passed to SetStr.
    if (empty(aField) || as == null) return;
    SetStr(aField, as);
  }
//END SetVStr

  //---------------------------------------------------------------------------
  private short UpdateNotes (int iIID) {
    SHORT aout = Short();
    // aout.s receives the read status for NOTE. The note is written only when that status is 0,
    // the text is not empty and custom.an1X() is true, so an empty note never clears the stored
    // one.
    String sf = GetStr_E("NOTE", aout);
    if (aout.s == 0 && !empty(sf) && custom.an1X()) {
      ContentValues args = new ContentValues();
      args.put(Contacts.People.NOTES, sf);
      util_base.appResolver.update(Person(iIID), args, null, null);
    }
    // Statuses 204 and 404 from the read are reported as success, so they do not fail
    // UpdateFields.
    if (aout.s == 204 || aout.s == 404) aout.s = 0;
    return (aout.s);
  }
//END UpdateNotes
  //---------------------------------------------------------------------------
  private static String GrpName (String aBase, VAR_int ai) {
    // The first call for a base gives the bare name and later calls add a number: "WORK", then
    // "WORK_2", "WORK_3". The counter advances after each call.
    String sName = (ai.value > 1)?
                   (aBase + "_" + ai.value):
                   (aBase);
    ai.value++;
    return (sName);
  }
//END GrpName

  //---------------------------------------------------------------------------
  private short ReadOrg (int iIID) {
    fErr = 0;
    Uri tURI = Contacts.Organizations.CONTENT_URI;
    Cursor tOrg = util_base.appResolver.query(tURI, null, Ass("person", iIID), null, null);
    if (tOrg == null) return (0);
    if (tOrg.moveToFirst()) {

      // Labels are only set when the person has more than one organization; a single organization
      // gets an empty ORG_LABEL.
      int iCount = tOrg.getCount();
      int iOrgName=GetValueID("ORG_NAME");
      int iOrgTitle=GetValueID("TITLE");
      int iOrgLabel=GetValueID("ORG_LABEL");
      // iNr is the shared index, so the name, title and label of one organization row stay at the
      // same position in their three arrays.
      int iNr = 0;
      // one numbering per group type
      VAR_int aiWork = new VAR_int();
      aiWork.value = 1;
      VAR_int aiOther = new VAR_int();
      aiOther.value = 1;
      VAR_int aiCustom = new VAR_int();
      aiCustom.value = 1;
      
      String sCompany;
      String sTitle;
      String sType;
      Integer tType;
      do {
        sCompany = tOrg.getString(tOrg.getColumnIndex("company"));
        sTitle   = tOrg.getString(tOrg.getColumnIndex("title"));
        sType    = "";
        if (sCompany == null) sCompany = "";
        if (sTitle   == null) sTitle   = "";
        if (iCount > 1) {
          tType = tOrg.getInt(tOrg.getColumnIndex("type"));
          // Types other than 0, 1 and 2 leave the label empty. Each type has its own counter, so
          // two work rows and one other row give WORK, WORK_2 and OTHER.
          switch (tType) {
          case 0:  /*TYPE_CUSTOM*/
            sType = GrpName("CUSTOM", aiCustom);
            break;
          case 1:  /*TYPE_WORK*/
            sType = GrpName("WORK", aiWork);
            break;
          case 2:  /*TYPE_OTHER*/
            sType = GrpName("OTHER", aiOther);
            break;
          }
        }
        ToEng(iOrgName, iNr, sCompany);
        ToEng(iOrgTitle, iNr, sTitle);
        ToEng(iOrgLabel, iNr, sType);
        iNr++;
      } while (tOrg.moveToNext());
    }
    tOrg.close();
    return 0;
  }
//END ReadOrg

  //---------------------------------------------------------------------------
  private short UpdateOrg (int iIID) {
    fErr = 0;
    // Delete all previous entries
    Delete(Contacts.Organizations.CONTENT_URI, iIID);

    int ig = GetValueID("ORG_GROUP");
    int iOrgName = GetValueID("ORG_NAME");
    int iOrgTitle = GetValueID("TITLE");
    // The larger of the two array sizes is used, so a title without a company still produces a
    // row.
    int iCnt=Max(GetArrSize(iOrgName), GetArrSize(iOrgTitle));

    String sCompany;
    String sTitle;
    String sGroup;
    ContentValues args;
    int iType;
    for (int i=0; i<iCnt; i++) {
      sGroup   = Eng(ig,i);
      sCompany = Eng(iOrgName, i);
      sTitle   = Eng(iOrgTitle, i);
      // ORG_GROUP (not ORG_LABEL) picks the type. Only groups beginning with "WORK" become work
      // rows; all others, including CUSTOM ones written by ReadOrg, are inserted as other.
      if (sGroup.startsWith(    "WORK")) iType=1; /*TYPE_WORK*/
      else                             iType=2; /*TYPE_OTHER*/
      
      args = new ContentValues();
      args.put(Contacts.Organizations.COMPANY, sCompany);
      args.put(Contacts.Organizations.TITLE,   sTitle);
      args.put(Contacts.Organizations.TYPE,    iType);
      args.put(Contacts.Organizations.PERSON_ID, iIID);
      util_base.appResolver.insert(Contacts.Organizations.CONTENT_URI, args);
    }  
    return 0;
  }
//END UpdateOrg

  //---------------------------------------------------------------------------
  private short ReadAddr (int iIID) {
    ContentResolver tContResolver = util_base.appResolver;
    // One query returns all contact methods of the person; the kind column separates e-mail from
    // postal rows, and other kinds are skipped by the switch.
    Cursor tContMethod = tContResolver.query(Contacts.ContactMethods.CONTENT_URI, null,
                                             Ass("person", (long)iIID), null, null);
    if (tContMethod == null) return (0);
    if (tContMethod.moveToFirst()) {
      String sLabel;
      Integer tType;
      Integer tKind;
      // iNr counts postal rows and iNr1 counts e-mail rows, so each array is filled densely even
      // when the two kinds are mixed.
      int iNr = 0;
      int iNr1 = 0;
      int iEffFlag = 0;
      int iAddr = GetValueID("ADR_STREET");
      int iZip = GetValueID("ADR_ZIP");
      int iCity = GetValueID("ADR_CITY");
      int iCountry = GetValueID("ADR_COUNTRY");
      int iLabel = GetValueID("ADR_LABEL");
      int iAddrFlags = GetValueID("ADR_STREET_FLAGS");
      int iEMail    = GetValueID("EMAIL");
      int iEMailFlags = GetValueID("EMAIL_FLAGS");
      
      dat_addr parts;
      
      do {
        sLabel = tContMethod.getString(tContMethod.getColumnIndex(Contacts.ContactMethods.DATA));
        tKind = tContMethod.getInt(tContMethod.getColumnIndex(Contacts.ContactMethods.KIND));
        tType = tContMethod.getInt(tContMethod.getColumnIndex(Contacts.ContactMethods.TYPE));
        // Flag bits are 1 for home, 2 for work and 4 for other; a type outside 1 to 3 keeps the
        // work default.
        iEffFlag = 2 /* default */;
        switch (tKind) {
        case 1:  /*KIND_EMAIL*/
          switch (tType) {
          case 1:   /*TYPE_HOME*/
            iEffFlag = 1;
            break;
          case 2:   /*TYPE_WORK*/
            iEffFlag = 2;
            break;
          case 3:   /*TYPE_OTHER*/
            iEffFlag = 4;
            break;
          }
          if (iEffFlag == 0) iEffFlag = 2;

  DebugDB("ReadAddr", Apo("email", sLabel)+" / "+Ass("type",  iEffFlag)+" / "+Ass("iID", (long)iIID));
          SetStr(iEMail, iNr1, sLabel);
          SetInt32(iEMailFlags, iNr1, iEffFlag);
          iNr1++;
          break;
        case 2:  /*KIND_POSTAL*/
          // The stored postal text is split into street, zip, city and country. The full text is
          // also kept in ADR_LABEL at the same index.
          parts = util.GetAddrParts(sLabel);
          switch (tType) {
          case 1:   /*TYPE_HOME*/
            iEffFlag = 1;
            break;
          case 2:   /*TYPE_WORK*/
            iEffFlag = 2;
            break;
          case 3:   /*TYPE_OTHER*/
            iEffFlag = 4;
            break;
          }
          if (iEffFlag == 0) iEffFlag = 2;

  DebugDB("ReadAddr", Apo("label",   sLabel));
          SetStr(iLabel, iNr, sLabel);
  DebugDB("ReadAddr", Apo("addr",    parts.addr)    +" / zip/city="+parts.zip+" "+Apo(parts.city) +
                            " / "+Apo("country", parts.country));
          SetStr(iAddr, iNr, parts.addr);
          SetStr(iZip, iNr, parts.zip);
          SetStr(iCity, iNr, parts.city);
          SetStr(iCountry, iNr, parts.country);
          SetInt32(iAddrFlags, iNr, iEffFlag);
          iNr++;
          break;
        }
      } while (tContMethod.moveToNext());
    }
    tContMethod.close();
    return 0;
  }
//END ReadAddr

 //---------------------------------------------------------------------------
  private short UpdateAddr (int iIID) {
    // All contact methods of the person are deleted first, e-mail as well as postal, because both
    // are rebuilt below.
    ContentValues args;
    // Delete all previous entries

    Delete(Contacts.ContactMethods.CONTENT_URI, iIID);

    // KIND_POSTAL
    int iLabel=GetValueID("ADR_LABEL");
    int iStreet=GetValueID("ADR_STREET");
    int iCountry=GetValueID("ADR_COUNTRY");
    int iZip=GetValueID("ADR_ZIP");
    int iCity=GetValueID("ADR_CITY");
    int iAddl=GetValueID("ADR_ADDTL");
    int iFlags=GetValueID("ADR_STREET_FLAGS");

    String sLabel;
    String sStreet;
    String sCountry;
    String sZip;
    String sCity;
    String sAddl;

    // The street array sets the number of postal entries, so an index beyond it in the other
    // arrays is not written.
    int iCnt=GetArrSize(iStreet);

    // KIND_POSTAL
    for (int i=0; i<iCnt; i++) {
      boolean bHome;
      boolean bOther;
      int iFlag  = GetInt32(iFlags,i);
      bHome  = (iFlag & 1) != 0;
      bOther = (iFlag & 4) != 0;
      sLabel = Eng(iLabel,  i);
      sStreet = "";
      sCountry = "";
      sZip = "";
      sCity = "";
      // When a label is present it is written as is and the separate parts are not read.
      if (sLabel.equals("")) {
        sStreet  = Eng(iStreet,  i);
        sCountry = Eng(iCountry, i);
        sZip     = Eng(iZip,     i);
        sCity    = Eng(iCity,    i);
        sAddl    = Eng(iAddl,    i);
        // ADR_ADDTL is used as "zip city" only when both zip and city are empty. "12345
        // Springfield" gives zip 12345 and city Springfield; only two tokens are taken, so "12345
        // New York" gives city "New".
        if (!sAddl.equals("") && sZip.equals("") && sCity.equals("")) {
          StringTokenizer st = new StringTokenizer(sAddl, " ");
          if (st.hasMoreTokens()) {
            sZip = st.nextToken();
            if (st.hasMoreTokens()) {
              sCity = st.nextToken();
            }
          }
        }
  DebugDB("UpdateAddr", "ALZC "+Apo(sStreet)+" "+Apo(sCountry)+" "+Apo(sZip)+" "+Apo(sCity));
      }
      // Home wins over work and work wins over other: flags 5 give home, 4 give other, and 0 gives
      // work.
      int iType = Contacts.ContactMethodsColumns.TYPE_OTHER;
      if (!bOther) { iType = Contacts.ContactMethodsColumns.TYPE_WORK; }
      if (bHome)   { iType = Contacts.ContactMethodsColumns.TYPE_HOME; }

      // Parts are joined with line breaks. Street "Main St 1", zip "12345", city "Town", country
      // "Land" give "Main St 1\n12345 Town\nLand". A zip without a city is dropped.
      if (sLabel.equals("")) {
        // we need to construct a label from the parts
        if (!empty(sZip) && !empty(sCity))
          sLabel = sZip + " " + sCity;
        else
          sLabel = sCity;
        if (!empty(sStreet)) {
          if (!empty(sLabel)) {
            sLabel = sStreet + "\n" + sLabel;
          }
          else sLabel = sStreet;
        }
        if (empty(sLabel))
          sLabel = sCountry;
        else if (!empty(sCountry)) {
          sLabel = sLabel + "\n" + sCountry;
        }
      }

      // An entry whose label is still empty is not inserted.
      if (!empty(sLabel)) {
        DebugDB("UpdateAddr", Apo("label",   sLabel));
        DebugDB("UpdateAddr", Apo("addr",    sStreet)    +" / "+Ass("zip/city", sZip)+" "+Apo(sCity) +
          " / "+Apo("country", sCountry));
        args  = new ContentValues();
        args.put(Contacts.ContactMethods.DATA,                sLabel);
        args.put(Contacts.ContactMethods.KIND,                Contacts.KIND_POSTAL);
        args.put(Contacts.ContactMethods.TYPE,                iType);
        args.put(Contacts.ContactMethods.PERSON_ID,           iIID);
        util_base.appResolver.insert(Contacts.ContactMethods.CONTENT_URI, args);
      }
    }

    // Now the EMail addresses

    int iEMail    = GetValueID("EMAIL");
    int iEMailFlgs= GetValueID("EMAIL_FLAGS");

    String sEMail;
    // Each e-mail index inserts a row, with no check for empty text.
    iCnt=GetArrSize(iEMail);

    for (int i=0; i<iCnt; i++) {
      boolean bHome;
      boolean bOther;
      int iFlag = GetInt32(iEMailFlgs, i);
      bHome  = (iFlag & 1) != 0;
      bOther = (iFlag & 4) != 0;
      sEMail  = Eng(iEMail, i);

      int iType;
      // Same order of precedence as postal: home, then other, then work, which is also what flag 0
      // gives.
      if (bOther) iType = Contacts.ContactMethodsColumns.TYPE_OTHER;
      else        iType = Contacts.ContactMethodsColumns.TYPE_WORK;
      if (bHome) { iType = Contacts.ContactMethodsColumns.TYPE_HOME; }
        DebugDB("UpdateAddr", "email="+Apo(sEMail)+" / type="+iType+" / iID="+iIID);
      args  = new ContentValues();
      args.put(Contacts.ContactMethods.DATA,                sEMail);
      args.put(Contacts.ContactMethods.KIND,                Contacts.KIND_EMAIL);
      args.put(Contacts.ContactMethods.TYPE,                iType);
      args.put(Contacts.ContactMethods.PERSON_ID,           iIID);
      util_base.appResolver.insert(Contacts.ContactMethods.CONTENT_URI, args);
    }
    return 0;
  }
//END UpdateAddr

  //---------------------------------------------------------------------------
  private short ReadPhones (int iIID) {
    Cursor tPhone = util_base.appResolver.query(Contacts.Phones.CONTENT_URI, null
                             , Ass("person", iIID), null, null);
    if (tPhone == null) return (0);
    if (tPhone.moveToFirst()) {
      String sPhone;
      Integer tTyp;
      int iFlags;
      int iTyp;
      int iNr = 0;
      int iTelID = GetValueID("TEL");
      int iFlagID = GetValueID("TEL_FLAGS");
      
      do {
        sPhone  = tPhone.getString(tPhone.getColumnIndex(Contacts.PhonesColumns.NUMBER));
        tTyp    = tPhone.getInt(tPhone.getColumnIndex(Contacts.PhonesColumns.TYPE));
        iTyp    = tTyp.intValue();
        // flag bits: 1=home, 2=work, 4=other, 16=mobile, 32=fax, 64=pager
        iFlags  = 4;
        switch (iTyp) {
          case 1:  /*TYPE_HOME*/        iFlags = 1;  break;
          case 2:  /*TYPE_MOBILE*/      iFlags = 16; break;
          case 3:  /*TYPE_WORK*/        iFlags = 2;  break;
          case 4:  /*TYPE_FAX_WORK*/    iFlags = 34; break;
          case 5:  /*TYPE_FAX_HOME*/    iFlags = 33; break;
          case 6:  /*TYPE_PAGER*/       iFlags = 64; break;
          case 13: /*TYPE_OTHER_FAX*/   iFlags = 36; break;
          case 17: /*TYPE_WORK_MOBILE*/ iFlags = 18; break;
          case 18: /*TYPE_WORK_PAGER*/  iFlags = 66; break;
        }

        // Number and flags share index iNr, so each phone number and its type stay paired.
        SetStr(iTelID, iNr, sPhone);
        SetInt32(iFlagID, iNr, iFlags);
  DebugDB("ReadPhones", "iID="+iIID+" / phone="+sPhone+" typ="+iTyp+" => flags="+iFlags);
        iNr++;
      } while (tPhone.moveToNext());
    }
    tPhone.close();
    return 0;
  }
//END ReadPhones

  //---------------------------------------------------------------------------
  private short UpdatePhonesSpecific (int iIID, int iTelID, int iFlagID, int iNr) {
    boolean bWork;
    boolean bHome;
    boolean bPager;
    boolean bMobile;
    boolean bFax;
    String sPhone;
    // With none of the bits handled below except home, the type stays 1 (home).
    int iType = 1;
    int iFlags  = GetInt32(iFlagID, iNr);

    bHome   = (iFlags & 1)    != 0;
    bWork   = (iFlags & 2)    != 0;
    bMobile = (iFlags & 0x10) != 0;
    bFax    = (iFlags & 0x20) != 0;
    bPager  = (iFlags & 0x40) != 0;

    SHORT aout = Short();
    sPhone = GetStr_E(iTelID, iNr, aout);
    // The row is inserted only when the number was read with status 0.
    if (aout.s == 0) {
    // Fax: work gives work fax (4) even when home is also set, home alone gives home fax (5), and
    // anything else gives other fax (13). Flags 35 therefore become 4.
    if (bFax) {
      if (bHome)
        iType = 5;  /*TYPE_FAX_HOME*/
      else
        iType = 13; /*TYPE_OTHER_FAX*/
      if (bWork)
        iType = 4;  /*TYPE_FAX_WORK*/
      }
    else if (bWork) {
      if (bMobile)
        iType = 17; /*TYPE_WORK_MOBILE*/
      else
        iType = 3;  /*TYPE_WORK*/
      if (bPager)
        iType = 18; /*TYPE_WORK_PAGER*/
    }
    else if (bMobile)
      iType = 2;    /*TYPE_MOBILE*/
    else if (bPager)
      iType = 6;    /*TYPE_PAGER*/
    else if (!bHome)
      iType = 7;    /*TYPE_OTHER*/

DebugDB("UpdatePhones", "iID="+iIID+" / phone="+sPhone+" flags="+iFlags+" => typ="+iType);
    ContentValues args = new ContentValues();
    args.put(Contacts.PhonesColumns.NUMBER, sPhone);
    args.put(Contacts.PhonesColumns.TYPE, iType);
    args.put(Contacts.Phones.PERSON_ID, iIID);
    util_base.appResolver.insert(Contacts.Phones.CONTENT_URI, args);
    }
    // Statuses 204 and 404 count as success, so they do not stop the update.
    if (aout.s == 204 || aout.s == 404) aout.s = 0;
    return (aout.s);
  }
//END UpdatePhonesSpecific

  //---------------------------------------------------------------------------
  private short UpdatePhones (int iIID) {
    // Delete all previous entries

    Delete(Contacts.Phones.CONTENT_URI, iIID);

    int iTelID   = GetValueID("TEL");
    int iFlagID  = GetValueID("TEL_FLAGS");
    int iCnt=GetArrSize(iTelID);

    // The first nonzero status is kept, but the loop goes on, so later numbers are still inserted.
    short aErr = 0;
    for (int i=0; i<iCnt; i++) {
      short aZ = UpdatePhonesSpecific(iIID, iTelID, iFlagID, i);
      if (aErr == 0) aErr = aZ;
      DebugDB("UpdatePhones", "iID="+iIID+" i="+i+" / err="+aErr);
    }
    return (aErr);
  }
//END UpdatePhones
//---------------------------------------------------------------------------
  private void GetPhoto (int iIID, VAR_byteArray aBR) {
    try {
      Bitmap tBimp;
      // The person's photo is loaded with resource 0 and no options; a null bitmap leaves aBR.b
      // unchanged.
      tBimp = Contacts.People.loadContactPhoto(util_base.appContext, Person(iIID),
                                               0, null);
      if (tBimp == null) return;
      ByteArrayOutputStream aMem = new ByteArrayOutputStream();
      // The photo is re-encoded as PNG, which is lossless, so the quality value has no effect on
      // it.
      tBimp.compress(Bitmap.CompressFormat.PNG, 100, aMem);
      aBR.b = aMem.toByteArray();
    } catch (OutOfMemoryError aOM) {
      System.out.println("Out of memory when loading contact photo");
    }
  }
//END GetPhoto

  //---------------------------------------------------------------------------
  private short ReadPhoto (int iIID) {
    VAR_byteArray aBR = new VAR_byteArray();
    GetPhoto(iIID, aBR);

    // PHOTO and PHOTO_TYPE are set whenever bytes exist; PHOTO_SIZE only when the length is
    // positive.
    if (aBR.b != null) {
      int iLen=aBR.b.length;
      SetBuf("PHOTO", aBR.b);
      SetStr("PHOTO_TYPE", "PNG");
      if (iLen > 0) {
        SetInt32("PHOTO_SIZE", iLen);
      }
    }
    return 0;
  }
//END ReadPhoto

  //---------------------------------------------------------------------------
  private short SetPhoto (int iIID, byte[] aBuf) {
    boolean bOK = true;
    try {
      // An empty buffer becomes null, so setPhotoData removes the stored photo.
      if (Len(aBuf) == 0) aBuf = null;
      if (aBuf != null) {
        // The input may be in any format that BitmapFactory can decode; it is re-encoded as PNG
        // before storing. Data that cannot be decoded gives a null bitmap, and the exception from
        // compress is caught below.
        Bitmap bm =  BitmapFactory.decodeByteArray(aBuf, 0, aBuf.length);
        ByteArrayOutputStream aMem = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, aMem);
        aBuf = aMem.toByteArray();
      }
      Contacts.People.setPhotoData(util_base.appResolver, Person(iIID), aBuf);
    } catch (OutOfMemoryError aE) {
      DebugStack("SetPhoto", aE);
      // Only the out-of-memory case sets this error code; every failure path returns 404.
      datastore.ds_CON.lError = 20025;
      bOK=false;
    }
    catch (NullPointerException aE) {
      DebugStack("SetPhoto", aE);
      bOK = false;
    }
    catch (Exception aE) {
      DebugStack("SetPhoto", aE);
      bOK = false;
    }
    if (! bOK) return (404);
    return (0);
  }
//END SetPhoto

  //---------------------------------------------------------------------------
  private short UpdatePhoto (int iIID) {
    Eng_BLOB eb = new Eng_BLOB();
    Eng("PHOTO", eb);
    // When PHOTO cannot be read, the stored photo is left unchanged and success is returned.
    if (eb.err != 0) return (0);

    // We call SetPhoto even if there is no PHOTO, as it will
    // result in a nil pointer which will delete the existing
    // image (that is what we want).
    return (SetPhoto(iIID,((eb.size==0)?(null):(eb.b))));
  }
//END UpdatePhoto

  //---------------------------------------------------------------------------
  @Override
  protected String CurID () {
    // Column 0 of the current row is taken as the Android ID, so 7 becomes "100007".
    return (ExtID(fCur.getInt(0)));
  }
//END CurID

  //---------------------------------------------------------------------------
  @Override
  protected short ReadFields (ItemID aID, boolean aDetail) {
    // Always reports 404; this class reads through ReadFields(int, Cursor).
    return (404);
  }
//END ReadFields

  //---------------------------------------------------------------------------
  public short ReadFields (int aIntID, Cursor aCur) {
    // aCur must already be on the person's row, because ReadName reads NAME and NOTES from it.
    // Every step runs even after a failure, and the first nonzero status is returned.
    short aZ1;
    short aZ2;

    aZ1 = (ReadName(aCur));
    aZ2 = (ReadOrg(aIntID));
    if (aZ1 == 0) aZ1 = aZ2;

    aZ2 = (ReadAddr(aIntID));
    if (aZ1  == 0) aZ1 = aZ2;

    aZ2 = (ReadPhones(aIntID));
    if (aZ1  == 0) aZ1 = aZ2;

    aZ2 = (ReadPhoto(aIntID));
    if (aZ1  == 0) aZ1 = aZ2;
    return (aZ1);
  }
//ReadFields

  //---------------------------------------------------------------------------
  public short UpdateFields (int iIID) {
    short aZ1;
    short aZ2;
    DebugDB("UpdateFields", "iID="+iIID);
    // The offsets are set up once, before any change, and a failure there returns 500 with the
    // contact untouched.
    if (!fOFFS_ok) {
      try {
        Set_OFFS();
      } catch (Exception ex) {
        DebugStack("ReadNextItem", ex);
        return (500);
      }
    }
    // Notes only update the person row, while organizations, addresses and phones delete and
    // reinsert their rows. Every step runs, and the first nonzero status is returned.
    aZ1 = (UpdateNotes(iIID));
      aZ2 = (UpdateOrg(iIID));
    if (aZ1 == 0) aZ1 = aZ2;

    aZ2 = (UpdateAddr(iIID));
    if (aZ1 == 0) aZ1 = aZ2;

    aZ2 = UpdatePhones(iIID);
    if (aZ1 == 0) aZ1 = aZ2;

    aZ2 = UpdatePhoto(iIID);
    if (aZ1 == 0) aZ1 = aZ2;
    return (aZ1);
  }
//END UpdateFields

  //---------------------------------------------------------------------------
  @Override
  protected short UpdateFields (ItemID aID, boolean aNewID, boolean aReplace) {
    // Always reports 404; updates go through UpdateFields(int).
    return (404);
  }
//END UpdateFields
  //---------------------------------------------------------------------------
  @Override
  protected short DeleteFields (ItemID aID) {
    // Always reports 404, so deletion is not handled through this bridge.
    return (404);
  }
//END DeleteFields
}
//END ac_contacts
