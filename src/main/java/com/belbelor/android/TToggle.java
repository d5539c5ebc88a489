/*
 * Builds and refreshes one horizontal settings row: a title TextView, an optional counter TextView
 * and, to their right, either a ToggleButton or an ImageButton that cycles through four
 * sync/visibility states. The static factories preset layout flags. add or add_synvis must run
 * next to create the views and store the Activity. update then recomputes the title width,
 * wrapping and height whenever the counter changes, and isChecked and isVisible read the state
 * back from whichever control was created.
 */
package com.belbelor.android;

import android.app.Activity;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elrirex.R;
import com.belbelor.setup;

public class TToggle {
    /**
     * Image states treated as two bits: S_SYN and S_VIS each stand alone, S_BOTH has both set, and
     * S_OFF has neither.
     */
    private static final int S_OFF=0,S_SYN=1,S_VIS=2,S_BOTH=3;
    private static final int TXTSIZE_CNT=20,TXTSIZE_TIT=12;
    private static final int RESERVE=6;


//Generiert die Tristate-Toggle-Leiste mit Togglebutton und Text
private TToggle(){}
public static TToggle TT(){return new TToggle();}
/**
 * Each factory presets one flag on a fresh instance. Set the flag before add or add_synvis,
 * because update reads it when the row is built.
 */
public static TToggle TT(boolean isCut){TToggle tt=TT();tt.cutTxt=isCut;return(tt);}
public static TToggle TT_Bold(){TToggle tt=TT();tt.isBold=true;return(tt);}
public static TToggle TT_tClick(boolean tC){TToggle tt=TT();tt.tClick=tC;return(tt);}


    private Activity activity=null;
    public int col=0;
    /**
     * -1 means no counter, so the counter view is hidden and takes no width. -2 is shown as "...",
     * and any value below -1 reserves 20 extra width units.
     */
    public int nCnt=-1;
    private int height=0;                       //Optional: Custom Zeilenhoehe
    public LinearLayout vBlk;                   //Komplette Zeile
    public TextView vTit,vCnt;                  //Texte links und rechts
    public ToggleButton vBut=null;              //Button rechts neben Text.
    public ImageButton vIB=null;
    private String title;                       //Titeltext
    public boolean active;                      //Zeile generell aktiv/inaktiv
    /**
     * Current image state, one of the S_ constants; it only has an effect in the ImageButton
     * variant.
     */
    private int synvis=0;
    private boolean moreLeft=false;             //Mehr Platz links
    private boolean cutTxt=false;               //Soll der Text mit ,,, abgeschnitten werden
    private boolean isBold=false;               //Fett-Formatierung
    private boolean tClick=false;               //Clickable Title-Bar
    public boolean isWide=false;
    public boolean cntRed=false;

    /**
     * Stores the counter and redraws; l gives the title 93 more width, as Left does in
     * update(String,boolean).
     */
    public void set_nCnt(int cnt,boolean l){nCnt=cnt;update(l);}
    public void update(){update(false);}
    public void update(boolean Left){
        // nCnt -2 renders as "..." and any other value as its decimal text, including -1, which
        // the counter view then hides.
        update((nCnt==-2?"...":""+nCnt),Left);
    }
    public void update(String cnt,boolean Left){
        // Until add_synvis has stored the Activity there are no views to size, so earlier calls do
        // nothing.
        if(activity==null) return;
        int extra=0;
        // Counter width is its text width plus 12, plus 11 without a ToggleButton, plus 20 for
        // counts below -1. E.g. a 30-wide counter with an ImageButton and nCnt 5 gives an extra of
        // 53.
        if(nCnt!=-1){           //Zaehler
            extra+=util_base.GetTxtWidth(cnt,TXTSIZE_CNT,true);
            extra+=12;
            if(vBut==null) extra+=11;
            if(nCnt<-1) extra+=20;
            util_base.setTxt(vCnt,cnt,extra);
        }
        // A wide row gains a fixed 110 instead of giving up the counter's width. E.g. with ExtDiff
        // at 0, an extra of 53 and Left false, this gives 155.
        int wTit=util_base.ExtDiff(activity)+208+(isWide?110:-extra);
        if(Left) wTit+=93;
        if(moreLeft) wTit+=3;

        //Umbruch anpassen
        int sWid=util.pLeft(moreLeft)+util.pRight(moreLeft)+10;
        int tSize=util_base.getTxtSize_px(vTit);
        String txtT=title;
        int txtWLines=0;
        // Either cut the title to the space left after the side paddings, or keep it whole and
        // count extra wrapped lines by integer division of its width by that space. E.g. a
        // 250-wide title in 120 of space adds 2 lines.
        if(cutTxt) txtT=util_base.LimitStr_px(txtT,tSize,wTit-sWid,false,false,isBold);
        else txtWLines=util_base.UnDip(util_base.GetTxtWidth_px(txtT,tSize,isBold))/(wTit-sWid);
        int txtLines=txtWLines+util_base.nLines(txtT);
        // Each line takes the UnDip'd text size plus 6, with 5 added once, and the result is never
        // less than the custom height. E.g. 3 lines at size 12 give 59.
        int hTit=util_base.Max(height,txtLines*(6+util_base.UnDip(tSize))+5);
        util_base.setH(vTit,hTit);
        util_base.setTxt(vTit,txtT,wTit);

        //Daten setzen
        util_base.VisibleGone(vCnt,(nCnt==-1?false:true));
    }

    /**
     * Creates the row inside parent and must run before any update. Title and counter share an
     * inner horizontal layout, and the control sits to their right. With use_img the ImageButton
     * shows the syn/vis state image; otherwise a ToggleButton starts checked when syn is set, and
     * vis is unused. Either control is visible only when active and not isCustFG, and isCustFG
     * also becomes the Left flag for the first update.
     */
    public LinearLayout add_synvis(Activity act,LinearLayout parent,String txt,boolean clickable,boolean active_in,boolean syn,boolean vis,boolean use_img,boolean isCustFG,int iheight,int cnt){
        activity=act;
        nCnt=cnt;
        title=txt;
        height=iheight;

        vBlk=util_base.LinLay_HOR(activity);
        parent.addView(vBlk);

        LinearLayout vTxt=util_base.LinLay_HOR(activity);
        vBlk.addView(vTxt);
        //titleCol
        int cntCol=setup.counterCol();
        // A counter color of 0 falls back to the title color.
        if(cntCol==0) cntCol=setup.titleCol();
        vTit=util.BlkView(act,"",TXTSIZE_TIT,0,height,isBold,moreLeft);
            util_base.setGravity(vTit,Gravity.TOP);
            util_disp.ActiveCol(vTit,clickable);
        if(tClick){
            util_base.Clicker(act,vTit);
            util_base.ClickerL(act,vTit);
        }
        vTxt.addView(vTit);
        vCnt=util.BlkView(act,"",TXTSIZE_CNT,0,height,true,false);
            util_base.setGravity(vCnt,Gravity.RIGHT);
            util_base.setPadding(vCnt,0,0,5,0);
            active=active_in;
            util_disp.ActiveCol(vCnt,active,false,cntCol);
            util_base.Clicker(act,vCnt);
        vTxt.addView(vCnt);

        if(use_img){
            vBut=null;
            vIB=new ImageButton(act);
            util_base.setLayout(vIB,83,46);
            // Packs the two flags into one state; e.g. syn false and vis true gives S_VIS.
            synvis=(syn? (vis?S_BOTH:S_SYN) : (vis?S_VIS:S_OFF));
            util_base.VisibleGone(vIB,synvis_id(),(active && !isCustFG ? true : false));
            util_base.Clicker(act,vIB);
            vBlk.addView(vIB);
        }
        else{
            vIB=null;
            vBut=util_base.Toggle(act);
            vBut.setChecked(syn);
            util_base.VisibleGone(vBut,(active && !isCustFG ? true : false));
            util_base.Clicker(act,vBut);
            vBlk.addView(vBut);
        }
        update(isCustFG);
        return vBlk;
    }

    public LinearLayout add(Activity act,LinearLayout parent,int txt_id,boolean clickable,int height){
        return add(act,parent,util_base.RS(txt_id),clickable,height);
    }
    public LinearLayout add(Activity act,LinearLayout parent,String txt,boolean clickable,int height){
        return add(act,parent,txt,clickable,height,-1);
    }
    public LinearLayout add(Activity act,LinearLayout parent,int txt_id,boolean clickable,int height,int cnt){
        return add(act,parent,util_base.RS(txt_id),clickable,height,cnt);
    }
    public LinearLayout add(Activity act,LinearLayout parent,String txt,boolean clickable,int height,int cnt){
        // Arguments shift here: the 8-argument add receives clickable true, active true, and this
        // method's clickable as check, so the toggle starts checked exactly when clickable is
        // true.
        return add(act,parent,txt,true,true,clickable,height,cnt);
    }
    public LinearLayout add(Activity act,LinearLayout parent,String txt,boolean clickable,boolean active,boolean check,int height,int cnt){
        // Every add overload ends here, always with a ToggleButton, syn and vis both equal to
        // check, and isCustFG false.
        return add_synvis(act,parent,txt,clickable,active,check,check,false,false,height,cnt);
    }

    //Toggle Togglebutton
    public int synvis_id(){
        // Maps the state to its drawable; an unknown state yields 0.
        switch(synvis){
            case S_OFF: return(R.drawable.s0v0);
            case S_VIS: return(R.drawable.s0v1);
            case S_SYN: return(R.drawable.s1v0);
            case S_BOTH: return(R.drawable.s1v1);
        }
        return(0);
    }
    public void updChecked(){
        // Cycles OFF, SYN, BOTH, VIS and back to OFF, so each press flips one bit; an unknown
        // value resets to VIS. It redraws vIB, so it needs the ImageButton variant.
        switch(synvis){
            case S_OFF: synvis=S_SYN;break;
            case S_SYN: synvis=S_BOTH;break;
            case S_BOTH: synvis=S_VIS;break;
            case S_VIS: synvis=S_OFF;break;
            default:synvis=S_VIS;break;
        }
        util_base.VisibleGone(vIB,synvis_id(),true);
    }
    private boolean isSynvisState(int bit){
        // True for the single-bit state itself or for S_BOTH, which holds both bits.
        return(synvis==bit || synvis==S_BOTH);
    }
    /**
     * A null row counts as unchecked.
     */
    public static boolean isChecked(TToggle tt){ return(tt!=null && tt.isChecked()); }
    public boolean isChecked(){
        if(vBut!=null) return(vBut.isChecked());
        else return(isSynvisState(S_SYN));
    }
    public static boolean isVisible(TToggle tt){ return(tt!=null && tt.isVisible()); }
    public boolean isVisible(){
        // The ToggleButton has no separate visibility bit, so with it isVisible returns the same
        // checked state as isChecked.
        if(vBut!=null) return(vBut.isChecked());
        else return(isSynvisState(S_VIS));
    }
}
