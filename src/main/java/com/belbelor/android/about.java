package com.belbelor.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrirex.R;
import com.belbelor.SDK_def;
import com.belbelor.android.choice.base_choice;
import com.belbelor.android.choice.ok_finish;
import com.belbelor.custom;
import com.belbelor.during;
import com.belbelor.enabled;
import com.belbelor.hidden;
import com.belbelor.license;
import com.belbelor.profile;
import com.belbelor.setup;

import java.util.Calendar;

@SuppressWarnings("WeakerAccess")
public class about extends Activity implements SDK_def, View.OnClickListener
{
   private static final String TAG_C = "about";

   private static String TAG_S(String s)
   {
      return TAG_C + "." + s;
   }

   private Button t_dwn;
   private Button t_upd;
   private Button t_www;
   private TextView t_what;

   /**
    * Width of the title's left spacer, held statically and reset to 0 when the activity is
    * destroyed.
    */
   public static int aOffs;

   /**
    * Whether the title currently shows the version.
    */
   private boolean fShow = false;

   /**
    * Path of the documentation file; DocFound sets it, and ChkDL and RenameUnused use it
    * afterwards.
    */
   private String fName;

// choices

   private void DoDL(boolean on)
   {
      if (on)
        t_what.setText(util_base.RS(R.string.do_trying) + " ...");

      // dispDoc is always the opposite of downDoc: on asks for a fresh download, off asks to
      // display the existing file. set_session then passes the request on.
      during.dispDoc.flag = !on;
      during.downDoc.flag = on;

      during.set_session();
   }

   private boolean DocFound()
   {
      fName = util_base.ConcatPaths(custom.sd_dl(), util_base.RS(R.string.doc_dl_file));
      boolean fFile = util_base.FileFound(fName);

      util_base.Log_t("DocFound", util_base.Apo("fName", fName) + " " + util_base.ok_(fFile));

      return fFile;
   }

   private boolean SD_OK()
   {
      // Checks that the folder is writable by creating a temporary file and deleting it again.
      String file = ".tmp_doc_check";
      String fTest = util_base.ConcatPaths(custom.sd_dl(), file);
      boolean fok = util_base.CreateFile(fTest);

      if (fok)
         util_base.DeleteFile(fTest);

      return fok;
   }

   private void NoDL()
   {
      String s = util_base.RS(R.string.sync_loc_401) + ":\n" + custom.sd_dl();

      new ok_finish(this, s, 20, false);
   }

// -------------------
// ChkDL

   class ChkDL extends base_choice
   {
      private ChkDL(Activity prnt)
      {
         // Offers display, overwrite, new copy and cancel when the file already exists.
         sel_call(prnt, R.string.docu_exists, RSC(R.string.display, R.string.overwrite, R.string.new_copy, R.string.cancel), 0, false);
      }

      @Override
      public void DoClick(int sel)
      {
         // Cancel, index 3, does nothing. Overwrite passes fName to DeleteFile before downloading.
         // New copy renames the old file first so the download can use its name.
         switch (sel)
         {
         case 0:
            DoDL(false);
            break;
         case 1:
            DeleteFile(fName);
            DoDL(true);
            break;
         case 2:
            RenameUnused(fName);
            DoDL(true);
            break;
         }
      }
   }

// ------------------------------

   private void RenameUnused(String s)
   {
      // For "doc.pdf" it tries "doc-1.pdf", then "doc-2.pdf" and so on, and renames the old file
      // to the first name not found.
      int i = 1;
      String sNew;

      while (true)
      {
         sNew = util_base.Replace(s, ".pdf", "-" + i + ".pdf");

         if (!util_base.FileFound(sNew))
            break;

         i++;
      }

      util_base.Rename(s, sNew);
   }

   @Override
   public void onClick(View v)
   {
      String Tag_S = TAG_S("onClick");

      if (v == findViewById(R.id.done))
         menu_goto.AFinish(this);
      else if (v == findViewById(R.id.title))
         util_base.setTxt(v, (fShow = !fShow) ? setup.PrgVersion() : util_base.RS(R.string.about));
      else
      {
         if (v == t_www)
         {
            // The tablet URL is used only when one is set and the device is a tablet.
            String url = !util_base.empty(setup.aboutURL_tablet) && util.IsTablet(this) ? setup.aboutURL_tablet : setup.aboutURL;

            util_base.about_fA.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
         }
         else if (main_util.fThread_ok())
         {
            // Both storage actions need fThread_ok, and they stop early if the storage permission
            // check fails; without fThread_ok only the error code is logged.
            if ((v == t_dwn || v == t_upd) && util_perm.BadPerm_sd(this))
               return;

            if (v == t_dwn)
            {
               // A download already requested is ignored. During a session only a message appears.
               // An existing file opens the choice, a writable folder starts the download, and
               // otherwise the folder path is reported.
               if (!during.downDoc.flag)
               {
                  if (during.session())
                     t_what.setText(util_base.RS(R.string.not_during));

                  else if (DocFound())
                     new ChkDL(this);

                  else if (SD_OK())
                     DoDL(true);
                  else
                     NoDL();
               }
            }
            else if (v == t_upd)
            {
               // Follows the download path but has no existing-file choice; it sets chkUpd_alw
               // before starting the session.
               if (!during.chkUpd_alw.flag)
               {
                  if (during.session())
                     util_base.setTxt(t_what, util_base.RS(R.string.not_during));

                  else if (SD_OK())
                  {
                     util_base.setTxt(t_what, util_base.RS(R.string.do_trying) + " ...");

                     during.chkUpd_alw.flag = true;
                     during.set_session();
                  }
                  else
                     NoDL();
               }
            }
         }
         else
            util_base.Log_t(Tag_S, util_base.E(setup.fError));
      }
   }

   private void AdjustCenter()
   {
      int offs = 20;
      int LWidth = util.LeftBlk(this);
      int RMargin = 0;

      // The offset is the left block width less 20, or 0 if that would not be positive: 150 gives
      // 130, 15 gives 0.
      aOffs = LWidth > RMargin + offs ? LWidth - RMargin - offs : 0;

      View v_title = util_base.V_(this, R.id.about_left_title);
      util_base.setW(v_title, aOffs);

      View v_left = util_base.V_(this, R.id.about_left);
      util_base.setW(v_left, LWidth);

      util.TSyncIcon(this, aOffs);
   }

////////////////////////////////////////////////////////

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // Registered first because the update handler below is passed about_fA.
      util_base.about_fA = this;

      menu.BelbeLorExtra(this);

      if (setup.fError == 0)
         main_util.CheckEngineConnected(this);

      screenshot.prep(this);

      // The layout must be set before any of the views below are looked up.
      setContentView(R.layout.about);

      if (enabled.duringUpd && util.fWhat >= 0)
         main_util.fUpdateNow.handleMessage(util_base.about_fA, util.fWhat);

      util_base.TitleW(this);

      util_base.Clicker(this, R.id.title);

      util.ClickerTSync(this);

      util_base.SyncIcon(this);

      if (main_util.fThread_ok())
         util.ClrSyncTxt();

      String sNoFull = "";

      // When both types are allowed the app counts as full. Otherwise it is not full for a PRO
      // type without PRO, or for a standard type with exactly one of isCON and isCAL.
      boolean fNoFull = setup.both_T() ? false : setup.tyPRO() && !setup.isPRO() || setup.tySTD() && (setup.isCON() != setup.isCAL());
      String stype = !enabled.disp_with_sw_type || fNoFull ? sNoFull : setup.AppType();

      String s = util_base.RTitle(R.string.about_title, setup.company, stype);

      util_base.setTxt(this, R.id.about_title, s);

      View v = util_base.V_(this, R.id.pro_disabled);
      util_base.VisibleGone(v, fNoFull);

      if (fNoFull)
         util_base.setTxt(v, util_base.RTitle(R.string.pro_disabled, setup.LicenseType()));

      int year_N = util_base.Max(Calendar.getInstance().get(Calendar.YEAR), 2017);
      String dates = "2009" + "-" + year_N;

      String copy = util_base.RTitle(R.string.about_copyright, dates, setup.companyFull);

      util_base.setTxt(this, R.id.about_copyright, copy);

      String version = util_base.PVersionStr(setup.prgVersion, false) + custom.minSDK_info();

      if (setup.playStore)
         version += "\n" + util_base.Parans(license.Text());

      // The user ID and the full package name are joined with " / " when present, and a non-empty
      // result goes on its own line.
      String s_userID = util_base.Combine(custom.userID > 0 ? util_base.Ass("userID", custom.userID) : "", " / ",
            util_base.eq(setup.pkgFull, setup.pkgName) ? "" : setup.pkgFull);

      if (!util_base.empty(s_userID))
         s_userID = "\n" + s_userID;

      String eText = util_base.RTitle(R.string.about_engineversion, util_time.LDate(custom.releaseDate) + "\n");

      // Adds screen and text densities and the measured title width at two text sizes.
      if (hidden.DFSZ)
      {
         String title = " " + setup.titleTxt + " PRO";
         String dens = util_base.RealStr(custom.screenDensity, 5, 2) + " " + util_base.RealStr(custom.textDensity, 5, 2) + " " + util_base.RealStr(custom.textDensity2, 5, 2);
         eText += "\n" + util_base.Parans(dens + " / " + util_base.GetTxtWidth(title, 20, true) + " " + util_base.GetTxtWidth(title, 12, true));
      }

      util_base.setTxt(this, R.id.about_version, "Version:  " + version);
      util_base.setTxt(this, R.id.about_engineversion_txt, eText);

      util_base.setTxt(this, R.id.about_engineversion, "V" + setup.engVersionStr + "   " + custom.native_lib() + "   " + util_base.Ass("vSDK", custom.vSDK) + s_userID);

      util.ClickerDone(this);

      t_dwn = util_base.ClickerBs(this, R.id.download_docu);
      t_upd = util_base.ClickerBs(this, R.id.update_check);
      t_www = util_base.But_(util_base.Clicker(this, R.id.www));

      // The fixed button width scales with text density.
      int w_fix = (int) (custom.textDensity * 155.0);

      util_base.DownSize(t_dwn, w_fix, 14, 7);
      util_base.DownSize(t_upd, w_fix, 14, 7);

      String sURL = setup.get_aboutURL();
      SpannableString ss_www = new SpannableString(sURL);

      ss_www.setSpan(new UnderlineSpan(), 0, ss_www.length(), 0);

      t_www.setText(ss_www);

      util_base.VisibleGone(t_dwn, enabled.download_docu);
      util_base.VisibleGone(t_upd, profile.chkForUpdates() || hidden.beta());

      // t_what is assigned last, and DoDL writes to it, so clicks depend on onCreate having
      // finished.
      t_what = util_base.setTxt(this, R.id.update_what, "");
   }

   @Override
   protected void onResume()
   {
      super.onResume();

      util.loc_fA = this;

      // Recomputed on every resume and on each configuration change, which refreshes aOffs and the
      // left widths.
      AdjustCenter();

      screenshot.start();
   }

   @Override
   public void onConfigurationChanged(Configuration new_c)
   {
      super.onConfigurationChanged(new_c);

      String Tag_S = TAG_S("onConfigurationChanged");

      util_base.Log_t_BEGIN(Tag_S);

      AdjustCenter();

      util_base.Log_t_END(Tag_S);
   }

   @Override
   protected void onDestroy()
   {
      super.onDestroy();

      // Clears the static reference and resets the shared offset, so later code does not see this
      // activity.
      util_base.about_fA = null;
      aOffs = 0;

      util_base.fIsDone = true;
   }

// and finally the menus

   @Override
   public boolean onCreateOptionsMenu(Menu optionsMenu)
   {
      super.onCreateOptionsMenu(optionsMenu);
      
      // Menu building and item handling both go to the shared menu code with the same id, 8.
      return menu.onCreateOptionsMenu(this, optionsMenu, 8);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      return menu.onOptionsItemSelected(this, item, 8);
   }
}
