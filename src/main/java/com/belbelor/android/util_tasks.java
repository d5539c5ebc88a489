/*
 * Counts task rows and looks up recurrence exceptions in the tasks content provider, and supplies
 * the table URIs, column lists, icons and picker ids that the task screens use. TasksCnt either
 * returns the cached count of the shared datastore ds_TSK or queries the provider once. It walks
 * the cursor, tests each row against an account or the in-use check, and tallies two counts.
 * IsException scans rows for one uid through a cur_util, which PrepExceptions opens and the caller
 * closes. TT reads te_tmp and te_startFlag, so both must be set before it is called.
 */
package com.belbelor.android;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.velrolin.R;
import com.belbelor.INT;
import com.belbelor.SDK_util;
import com.belbelor.STR;
import com.belbelor.account;
import com.belbelor.actives;
import com.belbelor.android.choice.rmd;
import com.belbelor.android.choice.rr;
import com.belbelor.android.choice.tasks_cnt;
import com.belbelor.datastore;
import com.belbelor.draw_icons;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.profile;

public class util_tasks extends datastore
{

   public static tasks_cnt fCNT = new tasks_cnt();

   public static rr fRR = new rr();

   public static rmd fRmd = new rmd();


   /**
    * Column lists for provider queries; the order of each array fixes the index each column takes
    * in a returned cursor.
    */
   public final static String[] Astrid_PROJ =
      new String[] { "_id",
                     "title",
                     "notes",
                     "dueDate",
                     "importance",
                     "completed",
                     "deleted",
                     "recurrence",
                     "snoozeTime" };

   public final static String[] AstridMeta_PROJ =
      new String[] { "_id",
                     "task",
                     "value" };

   public final static String[] PI_RMD_PROJ =
      new String[] { "_id",
                     "deleted",
                     "parent_id",
                     "date",
                     "relative" };

   public final static String[] PI_LOC_PROJ =
      new String[] { "_id",
                     "deleted",
                     "parent_id",
                     "title" };

   public final static String[] PI_TAG_PROJ =
      new String[] { "_id",
                     "tag_title",
                     "deleted" };

   public final static String[] PI_CAT_PROJ =
      new String[] { "task_id",
                     "tag_id",
                     "tag_title" };

   /**
    * TT dereferences this without a null check, so it must be assigned before TT is called.
    */
   public static tasks_entry te_tmp;

   public static boolean te_startFlag;

   /***************************************
      * Reminder table
      * _id, deleted, parent_id, date, relative
   ****************************************/
   public static Uri PI_RMD_URI()
   {
      // Each URI is built from a table name by util.Uri_P_Path; PI_RMD_PROJ, PI_TAG_PROJ,
      // PI_CAT_PROJ and PI_LOC_PROJ list the matching columns.
      return util.Uri_P_Path("reminders");
   }

   public static Uri PI_TAG_URI()
   {
      return util.Uri_P_Path("tags");
   }

   public static Uri PI_CAT_URI()
   {
      return util.Uri_P_Path("tasks_tags");
   }

   public static Uri PI_LOC_URI()
   {
      return util.Uri_P_Path("locations");
   }

   // -----------------------------------------

   public static int get_type()
   {
      // The checks run in priority order and the first flag found wins: with both pit.txt and
      // ast.txt set, the result is 4.
      if ( SDK_util.VA_ReadBo("pit.txt") ) return 4;
      if ( SDK_util.VA_ReadBo("asn.txt") ) return 3;
      if ( SDK_util.VA_ReadBo("ast.txt") ) return 2;

      else return 1;
   }


   public static int icon_b(int t)
   {

         // Maps a value of get_type to its badge; 1 and any unknown value fall through to the
         // default.
         switch ( t )
         {
            case 2: return R.drawable.icon1003_b_astrid;                        // astrid+
            case 3: return R.drawable.icon1003_b_tasks;                        // OI tasks
            case 4: return R.drawable.icon1003_b_pi;                        // PI
            default: return R.drawable.icon1003_b;
         }
   }

   public static int icon_z(int t)
   {

         switch ( t )
         {
            case 2: return R.drawable.icon1003_z_astrid;                        // astrid+
            case 3: return R.drawable.icon1003_z_tasks;                        // OI tasks
            case 4: return R.drawable.icon1003_z_pi;                        // PI
            default: return R.drawable.icon1003_z;
         }
   }

   public static draw_icons tasks_icons()
   {
      // The four icons follow the type order 1 to 4 that get_type returns and icon_b and icon_z
      // switch on.
      return draw_icons.icons(R.drawable.icon1003,
                              R.drawable.icon1003_astrid,
                              R.drawable.icon1003_tasks,
                              R.drawable.icon1003_pi);
   }

   public static tzTime TT()
   {
      return  te_startFlag ? te_tmp.start : te_tmp.due;
   }


   public static R_id_Pick R_id_D()
   {
      // The D, S and R picker sets differ only in their id suffix, and each call builds a new
      // R_id_Pick.
      return new R_id_Pick( R.id.pickTxtD,  R.id.pickDateOnlyD,  R.id.pickDateD,  R.id.pickTimeD );
   }

   public static R_id_Pick R_id_S()
   {
      return new R_id_Pick( R.id.pickTxtS,  R.id.pickDateOnlyS,  R.id.pickDateS,  R.id.pickTimeS );
   }

   public static R_id_Pick R_id_R()
   {
      return new R_id_Pick( R.id.pickTxtR,  R.id.pickDateOnlyR,  R.id.pickDateR,  R.id.pickTimeR );
   }

   //----------------------------------------------------
   // Exceptions Handling ---
   //----------------------------------------------------

   public static cur_util PrepExceptions(String uid)
   {
      String where = SDK_util.Apo("uid", uid); // select using uid

      // The caller owns the returned cursor and must close it with CClose, as the String overload
      // of IsException does.
      return  new cur_util(util.TASKS_URI(), util_divers.TASKS_PROJ, where, null, false);
   }

   /**
    * Steps through the rows for one whose column 17 time equals where; fCur is left open for the
    * caller.
    */
   public static boolean IsException(cur_util fCur, tzTime where, tasks_entry te, boolean checkRange)
   {
      // An invalid time matches nothing, so the cursor is not stepped at all.
      if ( ! where.is_valid() ) return false;

      fCur.first = true;

      while ( fCur.CStep() )
      {
         if ( fCur.Dat_tzTime(17).eq( where ) )
         {
            if ( checkRange )
            {

             tzTime start = fCur.Dat_tzTime(4);
             tzTime end   = fCur.Dat_tzTime(6);

              // With checkRange, a match whose start or end is valid is skipped and the scan goes
              // on, so only a match with neither time valid returns true.
              if (start.is_valid() || end.is_valid()) continue;
            }

            // A null te makes this a pure test; otherwise the matching row is read into te before
            // returning.
            if ( te != null ) te.Dat_te(fCur.cur, false, false, false, null, 'X');

            return true;
         }
      }

      return false;

   }

   public static boolean IsException(String uid, tzTime where, tasks_entry te, boolean checkRange)
   {
      cur_util fCur = PrepExceptions( uid);

      // The cursor is closed after the test whether or not a row matched.
      boolean ok =  IsException(fCur, where, te, checkRange);
      fCur.CClose();
      return ok;
   }

   //----------------------------------------------------
   // misc -----------------------------------------------
   //----------------------------------------------------

   private static boolean inUse(cur_util cu, boolean EnableTasksGroups, boolean unDeleted)
   {
      // When either the caller's flag or the global tasksGroups switch is off, every row counts as
      // in use and the provider row is not examined.
      return ! EnableTasksGroups || ! enabled.tasksGroups || util_divers.is_inUse( 2, cu, unDeleted );
   }

   /**
    * Returns how many rows pass the filter for mode and stores the in-use row count in totInuse.
    * It returns -1 with totInuse untouched when there is no resolver, mode is 0, the query throws
    * or the cursor is null.
    */
   public static int TasksCnt(int mode, INT totInuse, STR cntTxt)
   {
      boolean EnableTasksGroups;

      String M = "TasksCnt " + mode;

      int cN;

      int N      = 0;
      int cnt    = 0;

      final datastore ds = util_tasks.ds_TSK;

      EnableTasksGroups = ds.ai.HasAccounts();

      if ( profile.astridTasks || profile.pi_Tasks)
      {
         // For Astrid or PI tasks the cached count is used for both results and mode is not
         // consulted.
         cnt = ds.cN;
         N = cnt;
      }
      else
      {
         ContentResolver cr = util_info.appResolver;

         if ( cr == null ) return -1;
         if ( mode == 0  ) return -1;

         SDK_util.Time_BEGIN(M, ds);

         Cursor c;

         try
         {
            c = cr.query(util.TASKS_URI(), util_divers.TASKS_PROJ, null, null, null);
         }
         catch (Exception ee)
         {
            // Only this failure path writes a message into cntTxt.
            cntTxt.v = util_info.RS(R.string.deinstall) + "\n" + ee.getMessage();
            return -1;
         }

         if ( c == null )
         {
            SDK_util.Time_END(M, ds);

            return -1;
         }


         account A0 = null;

         tasks_entry TE = new tasks_entry(null);

         tasks_entry.now_base();

         if ( !EnableTasksGroups ) db_info.fDBi[ 2 ].update();

         cN = -1;

         // Reset so that a value left from an earlier call cannot select an account; BelbeLor_Only
         // may set it again.
         ds.sealed_1.i = -1;

         if ( EnableTasksGroups )
         {
            // Accounts are loaded only when missing: first through ai.Update, then through
            // actives.LoadIt if u is still null.
            if ( ds.u      == null ) ds.ai.Update(ds);
            if ( ds.u      == null ) actives.LoadIt(null, ds);
            cN = provisioning.BelbeLor_Only(ds, false, null);
            // An account is used as the filter only when BelbeLor_Only left a non-negative index
            // in sealed_1.
            if ( ds.sealed_1.i >= 0 ) A0 = ds.u.get_account( ds.sealed_1.i);
         }

         cur_util cu = new cur_util(c);

         while ( cu.CStep() )
         {
            // When BelbeLor_Only returned 0, every row is skipped, so N and cnt both stay 0.
            if ( cN == 0 ) continue;                                    // only BelbeLor

            boolean E = false;

            // Without an account, E and F both come from inUse, with unDeleted false for E and
            // true for F; with an account, both are the account test.
            if ( A0 == null )
            {
               E =  inUse(cu, EnableTasksGroups, false);
            }
            else
            {
               E = A0.eq( cu.DatAcc() );
            }

            boolean F = A0 == null ?  inUse(cu, EnableTasksGroups, true) : E;            // F for filter

            if ( E ) N = N + 1;

            if ( F )
            {
               // Mode 1 counts every filtered row, so the row is never parsed into TE.
               if ( mode == 1 )
               {
                  cnt = cnt + 1;               // counted without reading the record
                  continue;
               }

               TE.Dat_te(cu.cur, true, false, false, null,'N');

               // In mode 5 the next date is cleared before IsElem tests the entry.
               if ( mode == 5 )  TE.nextD.assignInvalid();

               if ( TE.IsElem( mode ) ) cnt = cnt + 1;
            }

         }

         SDK_util.Time_END(M, ds);

      }

      // The clamp follows, so the N999 case also returns 999; likewise 1500 matches return 999,
      // while totInuse keeps the unclamped N.
      if ( hidden.N999 ) cnt = 9999;

      if ( cnt > 999 ) cnt = 999;

      totInuse.i = N;

      return   cnt;

   }

   public static tasks_entry BaseTask(String uid)
   {
      // Linear scan of te_hd; the first entry with the same uid that is a recurrence base wins,
      // and null means none.
      for( tasks_entry be : tasks_entry.te_hd)
         if ( SDK_util.eq(be.uid, uid) && be.RR_base() ) return be;

      return null;
   }



}
