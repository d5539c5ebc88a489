/*
 * Holds an account's identity (name, type, calendar name cNam and accN) together with per-sync
 * counters. It builds the content-provider selection for that account and compares accounts
 * through a STR comparer. It also offers counting and removal on a list_account and display
 * strings. An "any" account is a wildcard: it only equals another "any" account, and sel() returns
 * null.
 */
package com.belbelor;

public class account extends SDK_util
{
  public String  name, type, cNam;
  public String  accN;
  public boolean any;
  public boolean inUse;
  public int  cID;
  public int  cCnt;
  public int  nCnt;
  public int  col;
  public int  dsID;

  public boolean prep = false;
  public static  account SMS = new account ("sms", ""), CLG = new account ("call_log", "");

  public account()
  {
    assign();
  }

  private static final String TAG_C  = "account",
                                  ACC_ = "ACC ",
                                  NAME = "name",
                                  TYPE = "type",
                                  ANY  = "*any*";

  public account (String pNam, String pTy)
  {
    assign (pNam, pTy, null, false);
  }

  public account (String pNam, String pTy, String pcNam)
  {
    assign (pNam, pTy, pcNam, false);
  }

  public account (account pAcc)
  {
    assign (pAcc);
  }

  /**
   * Example: N("a", "t", "") gives name "a" and cNam null. N("a", "t", "D") gives name "D" and
   * cNam "a".
   */
  public static account N (String pName, String pType, String pDisp)
  {
    boolean fDisp = !empty (pDisp);

    pDisp         =  fDisp ?  pDisp : pName;
    pName         = !fDisp ? null : pName;

    return new account (pDisp, pType, pName);
  }

  public static account ToSy (account pA)
  {
    account a = new account (pA);

    a.type  = ToSy  (a.type);

    return a;
  }

  public static account ToPkg (account pA)
  {
    account a = new account (pA);

    a.type  = ToPkg (a.type);

    return a;
  }

  public account (dat_arr pDat, int pLin, boolean fVxo, boolean pInts)
  {
    assign (pDat, pLin, fVxo, pInts);
  }

  public account (dat_arr pDat, int pLin)
  {
    assign (pDat, pLin, false, false);
  }

  private void  assign()
  {
    assign (null, null, null, true);
  }

  /**
   * Name and type go through to_null, but cNam is stored as given. The cID and nCnt values of -1
   * and the cleared counters mark the account as not yet counted.
   */
  public void  assign (String pNam, String pTy, String pCalName, boolean pAny)
  {
    name = to_null (pNam); type = to_null (pTy);

    cNam = pCalName;
    accN = null;

    any        = pAny;
    inUse       = true;
    cID        = -1;
    cCnt       = 0;
    nCnt       = -1;
    col       = 0;
    dsID       = 0;
  }

  public void  assign (account pAsg)
  {
    if (pAsg != null)
      {
      name     = pAsg.name;
      type    = pAsg.type;
      cNam     = pAsg.cNam;
      accN = pAsg.accN;

      any      = pAsg.any;
      inUse     = pAsg.inUse;

      cID     = pAsg.cID;
      cCnt     = pAsg.cCnt;
      nCnt     = pAsg.nCnt;
      col     = pAsg.col;
      dsID     = pAsg.dsID;
      }
    else                       // Does not own pAsg
      assign ();
  }

  /**
   * When pDat is null or has no array, no field is set at all. Past the last row (pLin >= cntN),
   * name and type become "-". Otherwise name is read from column 5 when pInts is set and column 1
   * when not, and type from column 2 when fVxo is set and column 3 when not.
   */
  public void  assign (dat_arr pDat, int pLin, boolean fVxo, boolean pInts)
  {
    if (pDat != null && pDat.withArr ())
      {
      int cnt = pDat.cntN ();

      boolean fInt = (pLin >= cnt);

      String nam =          (fInt ? "-"   : pDat.get (pInts ? 5 : 1, pLin)),
                  ty  = (!fInt ? pDat.get (fVxo ? 2 : 3, pLin) : "-");

      assign (nam, ty, null, false);

      if (!pInts)
        accN = to_null (pDat.get (5, pLin));
      }
  }

  public boolean intAcc()
  {
    return !any && is_Null (name) && is_Null (type);
  }

  /**
   * An empty value on either side counts as a match.
   */
  private boolean  eqV (STR pSTR, String pV1, String pV2, String pId)
  {
    return empty (pV1) || empty (pV2) || pSTR.eq (pV1, pV2, pId, true, true, true);
  }

  public static boolean  eq (account pA, account pB)
  {
    return eq (pA, pB, STR.STR_null);
  }

  public static boolean eq (account pA, account pB, STR pSTR)
  {
    return pA != null && pA.eq (pB, pSTR);
  }

  public boolean  eq (account pB)
  {
    return eq (pB, STR.STR_null);
  }

  /**
   * The "any" flags must agree first. Two "any" accounts are equal, and so are two intAcc
   * accounts. Otherwise name and type must match with eqIgnore, and accN and cNam are compared
   * only when both sides are non-empty.
   */
  public boolean  eq (account pB, STR pSTR)
  {
    if (pB == null)         return false;
    if (pB == this)         return true;

    if (pSTR == null)  pSTR = StrT (TAG_C, " ");

    boolean eq = pSTR.eq (any, pB.any, "any");

    if (eq)
      eq = any                                                   ||
          (   intAcc () &&   pB.intAcc ()                        ||
            pSTR.eqIgnore (name, pB.name, NAME)       &&
            pSTR.eqIgnore (type, pB.type, TYPE)       &&
           eqV (pSTR, accN, pB.accN, "accN") &&
           eqV (pSTR, cNam, pB.cNam, "cNam"));

    pSTR.save ();

    return eq;
  }

  @Override
  public boolean  equals (Object pB)
  {
    if (!(pB instanceof account))
      return false;

    return eq ((account) pB, STR.STR_null);
  }

  @Override
  public int  hashCode ()
  {
    return super.hashCode ();
  }

  private static boolean  T_auth1 (String pTy)
  {
    return eqIgnore (pTy, setup.auth);
  }

  private static boolean  T_auth2 (String pTy)
  {
    return eqIgnore (pTy, setup.auth + '2');
  }

  private static boolean  matchesPkgType   (String pTy)
  {
    return eqIgnore (pTy, setup.pkgType ()) || T_auth1 (pTy);
  }

  private static boolean  matchesPkgType2  (String pTy)
  {
    return eqIgnore (pTy, setup.pkgType () + '2') || T_auth2 (pTy);
  }

  public static String  Ty_auth2 ()
  {
    return Ty_2 (setup.auth);
  }

  public static String  Ty_pkg2 ()
  {
    return Ty_2 (hidden.ACCO ? setup.auth : setup.pkgType ());
  }

  /**
   * Example: a type that matches the package or auth type becomes that type plus '2' when
   * an30_plus holds and ACC1 is off. Any other type is returned unchanged.
   */
  public static String Ty_2 (String pTy)
  {
    return matchesPkgType (pTy) && custom.an30_plus () && !hidden.ACC1 ? pTy + '2' : pTy;
  }

  public static boolean Eq2 (account acc)
  {
    return acc != null && Eq2 (acc.type);
  }

  public static boolean  Eq2 (String pTy)
  {
    return matchesPkgType (pTy) || matchesPkgType2 (pTy);
  }

  /**
   * Angle brackets mark a base type of the "2" form when fDsAC is set. Otherwise the type is
   * wrapped in parentheses.
   */
  public static String  DecoTy (String pTy, String pBaseTy, boolean fDsAC)
  {
    return ((fDsAC && matchesPkgType2 (pBaseTy)) ? ABracks (pTy) : Parans (pTy));
  }

  public String sel()
  {
    return any ? null : sel_AND (SelStr ("account_name", name), SelStr ("account_type", type));
  }

  public String selI()
  {
    return intAcc () ? null : sel ();
  }

  public String disp_name()
  {
    return any ? "" : Apo (NAME, AName ());
  }

  public String disp_type()
  {
    return any ? "" : Apo (TYPE, type);
  }

  public String disp_acc_name()
  {
    return ACC_ + (any ? ANY : disp_name ());
  }

  public static String disp (account pAcc)
  {
    return (pAcc == null) ? "null" : pAcc.disp ();
  }

  public String  disp()
  {
    return (disp_acc_name() + " / " + disp_type () + SP___Parans (cNam));
  }

  public static String disp_ext (account pAcc)
  {
    return (pAcc == null) ? "null" : pAcc.disp_ext ();
  }

  public String disp_ext()
  {
    return Bo (inUse) + " " + disp () + (cID < 0? "" :  " / " + Ass ("cID", cID)) +
                                        (nCnt < 0? "" :  " / " + Ass ("nCnt", nCnt)) +

                                 (col == 0      ? "" :  " / " + Ass ("col", HexStr (col))) +

                                 (dsID > 0      ? " / " + Ass ("dsID", dsID) : "");
  }

  /**
   * Joins accN and name with ":". The name is replaced by "=" when it is non-empty and equal to
   * accN.
   */
  public String  AName()
  {
    return (to_null (Combine (accN, ":", (empty(name) || !eq(name, accN)) ? name : "=")));
  }

  /**
   * An account already in the set that compares equal gets its cCnt increased instead. Otherwise
   * this account is inserted with its own cCnt increased.
   */
  public void  addTo (list_account pSet)
  {
    pSet.start(); account acc;

    while (pSet.hasNext())
      {
      acc = pSet.next();

      if (eq (acc))
        {
        acc.cCnt++; return;
        }
      }

    cCnt++; pSet.insert (this);
  }

  /**
   * Only the first equal account is removed.
   */
  public static void  remove (account pAcc, list_account pSet)
  {
    pSet.start();

    while (pSet.hasNext())
      if (eq (pSet.next(), pAcc))
        {
        pSet.remove();   return;
        }
  }

  /**
   * pIgnAcc is a tab-separated list, and each token is compared with AName().
   */
  public boolean  ignore (String pIgnAcc)
  {
    tokens pT = new tokens (pIgnAcc, "\t");

    while (pT.NextToken ())
      if (eq (pT.token, AName ()))
        return true;

    return false;
  }

  public static String  disp (list_account pSet)
  {
    String s = "";

    if (pSet != null && pSet.li != null)
      for (account a: pSet.li)
        s = CombineLF (s, a.disp_name() + " " +
               Parans (Ass ("n", a.cCnt)));

    return (empty (s) ? "<none>" : s);
  }

  public static account[] acc1 (account pA)
  {
    return new account[] { pA };
  }
}
