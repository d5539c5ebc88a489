/*
 * Builds the per-datastore rows of two screens: Add_DS makes a summary row (icon, title, two
 * status lines, counter) and Add_DS_Set makes a settings row (icon, name with on/off toggle,
 * sync-mode text, arrow button). Each row is a set of nested LinearLayouts appended to the
 * caller's container. Every view created is stored back on the datastore object (block, icon,
 * ds_title, s1, s2, disp_cnt, set_block, set_icon, set_name, set_on, set_mode, set), so later code
 * can update the row without rebuilding it. Sizes and spacing change when custom.an1X() is true,
 * and the visibility of each row comes from d.DS_Visible.
 */
package com.belbelor.android;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belbelor.custom;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.setup;

//-----------------------
public class util_ds_disp
{
  //---- Sync ListView ---------------------------------

  //----------------------------------------------
  private static void DS_Icon (Activity act, LinearLayout lin, datastore d, boolean set) {

        // The icon resource comes from the datastore's draw helper, so both rows show the same
        // image.
        int id = d.draw.IconD();

        ImageView v = new ImageView(act);
        v.setImageResource(id);

        // On an1X the icon fills the parent's width at a fixed height of 70.
        if (custom.an1X()) 
          util_base.setLayout(v, LinearLayout.LayoutParams.FILL_PARENT, 70);

        // The set flag picks which datastore field owns the view: the settings icon is clickable,
        // while the summary icon gets right padding and is shown only while the datastore is
        // enabled.
        if (set) d.set_icon = v;
        else {
          d.icon = v;         
          util_base.setPadding(v, 0, 0, 8, 0);
          util_base.Visible(v, d.Enabled());
        }

        if (set) util_base.Clicker(act, v);

        lin.addView(v);
    }
    
    //----------------------------------------------
    private static void Name_OnOff (Activity act, LinearLayout lin, datastore d) {

        LinearLayout name = util_base.LinLay_VER(act);   
        // The name column is fixed at 94 dip, the same width passed to LimitStr below.
        name.setLayoutParams(new ViewGroup.LayoutParams(util_base.Dip(94), ViewGroup.LayoutParams.WRAP_CONTENT));    
        lin.addView(name);

        String nm = util_base.LimitStr(util_base.disp_Nm(d, d.is_visible), 14, 94, false, d.is_visible, true);
        
        TextView t = new TextView(act);
        util_base.setTxt(t, nm);
        util_base.setColor(t, Color.BLACK);
        util_base.setBold(t);
        int b = 5;
        // On an1X the name gets a fixed height of 20 and its bottom padding shrinks from 5 to 2.
        if (custom.an1X()) { util_base.setH(t, 20);  b = 2; }
        util_base.setPadding(t, 0, 0, 0, b);
        d.set_name = t;  
        name.addView(t);

        // The toggle starts from d.is_enabled and is kept in d.set_on.
        ToggleButton on = util_base.Toggle(act);        
        on.setChecked(d.is_enabled);
        
        util_base.Clicker(act, on);
        
        d.set_on = on;
          
        name.addView(on);
        
        //sync mode
        if (d.EnabledAlways()) {
          // With set false, SyncMode always shows the mode text, here under the toggle.
          SyncMode(act, name, d, false);
        }
       
    }

  //----------------------------------------------
  private static void SyncMode (Activity act, LinearLayout lin, datastore d, boolean set) {
      
        // can is true only in the settings-row call for an always-enabled datastore; then the row
        // slot stays empty, because the text already sits under the toggle. Otherwise the slot
        // shows the mode text.
        boolean can = set && d.EnabledAlways();
        boolean dv = !can;
        
        TextView v =
          util_base.TxtView(act, dv ? util_base.SyncModeStr(d) : "", 12, false, 0);
        if (set) {
          util_base.setPadding(v, 20, 20, 0, 0);
          util_base.BlkWidth(act, v, 100);
        }

        // In Add_DS_Set this runs after Name_OnOff, so for an always-enabled datastore d.set_mode
        // ends as null even though the label under the toggle is still shown.
        d.set_mode = dv ? v : null;
        lin.addView(v);
    }
    
  //----------------------------------------------
  private static void Arrow (Activity act, LinearLayout lin, datastore d) {
              
        ImageButton but = new ImageButton(act);
        // The arrow is 54 by 58, and SetArrow gets true only when the datastore is both accessible
        // and visible.
        util_base.setLayout(but, 54, 58);
        util_base.SetArrow(but, d.is_accessible && d.is_visible);
        util_base.Clicker(act, but);
        
        d.set = but;
        
        lin.addView(but);
        
    }   

   //----------------------------------------------
  private static void TextCol (TextView t, datastore d) {
    // Disabled datastores are drawn in light gray.
    int col = !d.Enabled() ? Color.LTGRAY : Color.BLACK;
    util_base.setColor(t, col);
  }
  
  //----------------------------------------------
  private static void SubBlock1 (Activity act, LinearLayout lin, datastore d) {
        
        LinearLayout vert = util_base.LinLay_VER(act);
        lin.addView(vert);
        // On an1X the title block keeps at least 45 dip of height.
        if (custom.an1X()) vert.setMinimumHeight(util_base.Dip(45));

        String disp_nm = util_base.disp_Nm(d, d.is_visible);       
        TextView t = util_base.TxtView(act, disp_nm, 14, true, 0);       
        TextCol(t, d);        
        // The title and the first status line share a width of 172.
        util_base.BlkWidth(act, t, 172);
        d.ds_title = t;       
        vert.addView(t);
        
        t = util_base.TxtView(act, d.s1_txt, 12, false, 0);       
        TextCol(t, d);        
        util_base.BlkWidth(act, t, 172);
        d.s1 = t;
        vert.addView(t);      
    }

    //----------------------------------------------
    private static void SubBlock2 (Activity act, LinearLayout vert, datastore d) {
        
       TextView t = util_base.TxtView(act, d.s2_txt, 12, false, 0);       
       TextCol(t, d);
       d.s2 = t;        
       vert.addView(t);       
    }

    //----------------------------------------------
    private static void CntBlock (Activity act, LinearLayout lin, datastore d) {
    
      // The counter is 20-point bold text, 55 wide and right-aligned; it uses setup.counterCol()
      // while the datastore is enabled and light gray otherwise.
      TextView t = util_base.TxtView(act, d.dispCnt(), 20, true, 55);
      util_base.setGravity(t, Gravity.RIGHT);
      int col = d.Enabled() ? setup.counterCol() : Color.LTGRAY;
      util_base.setColor(t, col);
      
      d.disp_cnt = t;
      lin.addView(t);
    }
    
 
    //------------------------------------------------------------------
    public static void Add_DS (Activity act, LinearLayout info, 
                              datastore d)             
    {
        // Any null argument returns before a view is made or d is touched.
        if (act == null)  return;
        if (info == null) return;
        if (d == null) return;

        // Last-sync info is set on d before any text view below is built from d's fields.
        util_base.Set_LastSyncInfo(d, false);
        
        // Line
        LinearLayout line = util_base.LinLay_VER_FW(act);       
        info.addView(line);
        d.block = line;
        
        // The 4-unit spacer is added only when not on an1X.
        if (!custom.an1X()) util_base.Distance(act, line, 4);
        
        // Hor
         LinearLayout hor = util_base.LinLay_HOR(act);
         line.addView(hor);
        
        // Icon
        DS_Icon(act, hor, d, false);
       
        // Layout: hor holds the icon and vert; vert holds hor1 (title block and counter) above the
        // second status line.
        LinearLayout vert = util_base.LinLay_VER(act);
        hor.addView(vert);
        
        LinearLayout hor1 = util_base.LinLay_HOR(act);
        vert.addView(hor1);
        
        SubBlock1(act, hor1, d);
        CntBlock(act, hor1, d);
      
        SubBlock2(act, vert, d);
       
    	 // The long click is registered only when enabled.sync_longClick is set; the gray
    	 // separator is added after the row content.
    	 if (enabled.sync_longClick) util_base.Clicker(act, line, null, true);
          util_base.Gray_Line(act, line);

        // The row is always added to info, and DS_Visible(false) decides whether it shows.
        boolean vis = d.DS_Visible(false);
        util_base.VisibleGone(line, vis);

    }

    //------------------------------------------------------------------   
    public static void Add_DS_Set (Activity act, LinearLayout info, datastore d)     
    {
        boolean acc = d.Accessible(); 
        
        // An inaccessible datastore is forced off, and is_enabled_org is recorded before the early
        // return, so it matches is_enabled for every datastore, including those that get no row.
        if (!acc) d.is_enabled = false;
        d.is_enabled_org = d.is_enabled;

        if (!acc) { return;  }

        // Line
        LinearLayout line = util_base.LinLay_VER_FW(act);
        info.addView(line);
        d.set_block = line;
        
        if (!custom.an1X()) util_base.Distance(act, line, 4);
        
        // Hor
        LinearLayout hor = util_base.LinLay_HOR(act);
        line.addView(hor);
        
        // The order of these calls sets the left-to-right order: icon, name with toggle, mode
        // text, arrow.
        DS_Icon(act, hor, d, true);
        Name_OnOff(act, hor, d);
         
        SyncMode(act, hor, d, true);
        
        Arrow(act, hor, d);
      
    	   if (enabled.sync_longClick) util_base.Clicker(act, line, null, true);
        util_base.Gray_Line(act, line);

        // The settings row's visibility uses DS_Visible(true).
        boolean vis = d.DS_Visible(true);
        util_base.VisibleGone(line, vis);
    }
  
}
