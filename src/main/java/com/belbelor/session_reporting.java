/*
 * Writes TSync session logs to the debug output, grouped in blocks per month and headed per day.
 * For each file name from profile.Get_TSyncFiles it reads the file from the DL_TSync folder and
 * falls back to targetDB/tsync, marking lines from there "TDB". Each line is shortened, prefixed
 * with a running number, time and minutes since the last non-manual session, colored by mode and
 * error state, and handed to SessionBlk. "last.txt" is written without prefix and never opens a
 * block.
 */
package com.belbelor;

import java.util.ArrayList;

/* * Session reporting (lists the TSync session logs)
+--+++++++++++++++++++++++++++++++*/

public class session_reporting extends SDK_util
{

/*------------------------------------------------------------------------------------------
static
--------------------------------------------------------------------------------------------*/

private static boolean fnd (String sFull, String sCmp) {return (IndexOf (sFull, sCmp) >= 0);}

//------------------------------------------------------------------

private static String DateOf (String sDate)
{
  int n = sDate.indexOf ("T");
  return (n >= 0 ? SubStr (sDate, 0, n) : sDate);
}

//------------------------------------------------------------------

private static boolean WithErr (String sLine)
{
  // Requires an err= value other than 0.
  return (fnd (sLine, " err=") && !fnd (sLine, " err=0"));
}

//------------------------------------------------------------------

private static boolean WithTimeout (String sLine)
{
  // A timeout counts only together with req=v or chk=v.
  return (fnd (sLine, " n=timeout") && (fnd (sLine, " req=v") || fnd (sLine, " chk=v")));
}

//------------------------------------------------------------------

private static String MoStr (String sDate)
{
  // Strings longer than six characters get a dash after their first four characters, followed by
  // the characters from index 4.
  return (Len (sDate) > 6 ? SubStr (sDate, 0, 4) + "-" + SubStr (sDate, 4, 6) : sDate);
}

//------------------------------------------------------------------

private static boolean EqMonth (String sDate1, String sDate2)
{
  return eq (MoStr (sDate1), MoStr (sDate2));
}

//------------------------------------------------------------------

private static boolean exotic_mode (String sLine)
{
  return (fnd (sLine, " tsync=o") || WithTimeout (sLine) || WithErr (sLine));
}

/*------------------------------------------------------------------------------------------
public class methods
--------------------------------------------------------------------------------------------*/

public static void Report_TSync ()
{
  String sL = profile.DL_TSync ();
  String sT = ConcatPaths (custom.sd_dl (), ConcatPaths ("targetDB", "tsync"));

  ArrayList <String> aFN = profile.Get_TSyncFiles (0, 0);
  debug_calls DU = uiapp.du; 
  DU.DebugBlock ("Report_TSync", size_ (Len (aFN)));

  String sFN;
  String sDate, sDatePrev = "", sDateT = "";
  int      i = 0; boolean fLast = false, fPrevLast = false;

  for (String lastAS: aFN)
  {
    fLast = eq (sFN = lastAS, "last.txt");

    //the local file is only read while the previous file was not "last.txt"
    list_STR lSfn = null;
    // After "last.txt" the fallback folder is read directly.
    if (! fPrevLast) lSfn = SDK_rw.L_Read (ConcatPaths (sL, sFN));

    boolean fTDB = false;
    if (lSfn == null)
    {
      lSfn = SDK_rw.L_Read (ConcatPaths (sT, sFN));
      fTDB = true;
    }

    // An unreadable file is skipped and fLast keeps the previous file's value, so the closing
    // block test at the end still fits.
    if (lSfn == null) {fLast = fPrevLast; continue;}

    String sTime = CutEnd (sFN, ".txt");
    sDate = DateOf (sTime);

    if (!eq (sDate, sDatePrev))
    {
      // A change of month closes the previous month block and opens a new one unless the file is
      // "last.txt".
      if      (! EqMonth (sDate, sDatePrev))
      {
        if (! empty (sDatePrev)) DU.DebugEndBlock (MoStr (sDatePrev));
        if (! fLast)             DU.DebugBlock    (MoStr (sDate));
      }

      DU.DebugDB ("", sDate + " ------------");
      sDatePrev = sDate;
    }

    i++;
    // i counts only files that were read.
    String sP = fLast ? "" : (i + ": ");
    if (fTDB) sP += "TDB ";

    // Minutes between the last non-manual session time and this file's time.
    String sD = fLast  ? "" : (uiapp.fMain.DiffMinutes (sDateT, sTime) + " ");
    for (STR s: lSfn.li)
    {
      String sH = fLast  ? "" : (SDK_time.fReporting.LTime (sTime) + ": ");
      STR sX = Str (sP + sH + sD + s.v);

      Replace (sX, "oduring"			, "o during");
      Replace (sX, "vduring"			, "v during");
      Replace (sX, " doit=v"			, "");
      Replace (sX, " batt=100%_AC"		, " batt=AC");
      Replace (sX, " batt=100%_USB"		, " batt=USB");

      // Lines from the fallback folder always count as exotic.
      boolean fE = (fTDB || exotic_mode (sX.v));

      // SessionBlk is built before the slash cleanup, from the replaced text.
      SessionBlk sblk = new SessionBlk (sX, fE);

      Replace (sX, "/  /", "/", true, true);
      Replace (sX, "/ /", "/", true, true);

      CutEnd (sX, " /");
      CutEnd (sX, " / ");

      String   sv = sX.v;
      boolean fManu = fnd (sv, " manu");
      boolean fObsv = fnd (sv, " obsv");
      boolean fPush = fnd (sv, " push");
      // Only non-empty blocks outside "last.txt" open a nested block, which is closed after
      // Disp_Se.
      boolean fMore = (!sblk.emp && !fLast);

      if (fMore)
      {
        // Exotic lines are shown red, or exotic-colored when manual; normal manual lines are
        // green, obsv or push lines exotic-colored.
        if (fE)
        {
          if (fManu) sv = DU.ExoticText (sv);
          else       sv = DU.RedText (sv);
        }
        else
        {
          if      (fManu) sv = DU.GreenText (sv);
          else if (fObsv || fPush) sv = DU.ExoticText (sv);

        }

        DU.DebugBlock (sv);
      }
      else
      {
        DU.DebugDBE ("", sv, fE);
      }

      if (!fManu) sDateT = sTime; //time of the last non-manual session
      sblk.Disp_Se (); //Sessionblock ausgeben
      if (fMore) DU.DebugEndBlock (sv);
    }

    fPrevLast = fLast;
  }

  // Closes the last month block, except when the final file read was "last.txt", which never opens
  // one.
  if (!empty (sDatePrev)) {if (! fLast) DU.DebugEndBlock (MoStr (sDatePrev));}
  DU.DebugEndBlock ("Report_TSync");
}

} //session_reporting
