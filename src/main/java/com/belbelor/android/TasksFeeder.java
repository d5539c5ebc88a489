/*
 * Supplies the task list with rows built from the visible entries that tasks_entry caches.
 * getCount and getItem index into that cache. getView reuses a recycled row or builds one with
 * creView, then fills it through fillView, which finds its views by child position. getItem
 * records the last index read, and getCurrentView re-renders that entry with sub-details.
 * getItemTxt and getBarWidth serve the list's index bar.
 */
package com.belbelor.android;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrolin.R;

//Holt sich die Einzelnen Eintraege fuer die BigList aus dem Caching-Arrays
//von tasks_entry
public class TasksFeeder extends Feeder {
    public TasksFeeder(Activity a){
        super(a,"TasksFeeder",R.id.listview_tasks);
    }

    @Override
    public int getCount(){
        return tasks_entry.vis_cnt();
    }
    @Override
    public tasks_entry getItem(int position){
        // Every getItem call moves last_index, including each call in getItemTxt's forward scan.
        last_index=position;                                            //Startindex merken
        tasks_entry ci=tasks_entry.vis_nth(position);
        // A missing entry is replaced by a placeholder with "?" texts, so callers never receive
        // null.
        if(ci==null) ci=new tasks_entry(null,"?","?");
        return(ci);
    }
    @Override
    public String getItemTxt(int position){
        String getTxt="";
        int count=getCount();
        // Scans forward from position to the first entry with non-empty indexer text. If none
        // exists up to the end, or position is at or beyond the count, the result is empty.
        for(int i=position;i<count;i++){
            getTxt=getItem(i).IndexerStr();
            if(!util_base.empty(getTxt)) break;                     //Wenn es einen Text gibt, ist dieser fuer den
        }                                                           //Indexer relevant
        return(getTxt);
    }
    @Override
    public int getBarWidth(){
        // Sort mode 2 gets a wider bar, 200 instead of 94.
        return((tasks_entry.sortMode==2?200:94));
    }


    /**
     * Builds the row skeleton. The addView order fixes the child positions that fillView reads (1
     * priority line, 2 title, up to 7 row number). Adding, removing or reordering views here needs
     * matching changes there.
     */
    private RelativeLayout creView(){
            RelV rlB=new RelV(a);

        //Objekte erzeugen
        //                    Feld   Binde-V  Binde-L
        View ItemField=rlB.addViewB(20,30,null,null,-1);
            util_base.setPadding(ItemField,5,5,5,5);
        View WitField=rlB.addViewB(20,ItemField,null);
            util_base.setColor(WitField,Color.WHITE);
            util_base.setGravity(WitField,Gravity.CENTER);
            util_base.Clicker(a,WitField,null,false);
        //                  CONSTALIGN  viewabo viewrechts
        View RText=rlB.addViewB(16,WitField,null);
        View ResText=rlB.addView(14,WitField,RText);
            util_base.setColor(ResText,Color.BLUE);
            util_base.setPadding(ResText,5,0,10,5);
        View VDueText=rlB.addView(14,WitField,ResText);
            util_base.setPadding(VDueText,5,0,10,15);
        View DueField=rlB.addView(RText,null);
            util_base.setGravity(DueField,Gravity.CENTER);
        View IcoView=rlB.addViewB(12,DueField,null);
            util_disp.setWH(IcoView,93,43);
            util_base.setGravity(IcoView,(Gravity.RIGHT|Gravity.BOTTOM));
        TextView DueText=util_base.TxtView(a,1);
            util_base.setColorBG(DueText,Color.LTGRAY);
            RelativeLayout.LayoutParams dlp=rlB.LP_FW();
                // RelativeLayout keeps one anchor per rule verb, so the second BELOW replaces the
                // first and DueText is anchored below VDueText only.
                dlp.addRule(RelativeLayout.BELOW,WitField.getId());
                dlp.addRule(RelativeLayout.BELOW,VDueText.getId());
            rlB.r.addView(DueText,dlp);

        return(rlB.r);
    }

    //Rendert die Ansicht neu
    public static void fillView(Activity activity,RelativeLayout myView,tasks_entry ci,int idx,boolean getSubs){
        // A missing row or entry leaves the view unchanged.
        if((myView==null) || (ci==null)) return;
        // The entry counts as date-only by its next date when that is valid, else by its own flag.
        // Date-only rows outside full mode use 12 instead of 6 as a padding value for the title
        // and due text.
        boolean DueDue=(tzTime.is_valid(ci.nextD)?ci.nextD.is_date():ci.m_is_date);
        int DueZeroY=(DueDue&&!tasks_entry.full()?12:6);

        util_base.setColorBG(myView,Color.WHITE);
        View IPrio=myView.getChildAt(1);              //Linie fuer Prioritaet
        View ITit=myView.getChildAt(2);               //Titel
        View Iloc=myView.getChildAt(3);               //Ort (wenn fullL)
        View IDsc=myView.getChildAt(4);               //Beschreibung (wenn fullD)
        View IRep=myView.getChildAt(5);               //Zeichen fuer Wiederholung
        View IDue=myView.getChildAt(6);               //Faelligkeitstext
        View INr=myView.getChildAt(7);                //Zeilennummer

            ci.UpdatePrio(IPrio);
            util_base.setTxt(ITit,ci.spanTit,ci.title);
            util_base.setPadding(ITit,2,DueZeroY,5,19);
            util_base.setColor(ITit,ci.acc_col);
            boolean Loc=ci.fullL(getSubs);
            String Ort=ci.loc_geo();
            // The location shows only when full location is wanted and its text is non-empty. The
            // text is still set when wanted, even while hidden.
            util_base.VisibleGone(Iloc,(Loc && !util_base.empty(Ort)));
            if(Loc) util_base.setTxt(Iloc,ci.spanLoc,Ort);
            boolean Dsc=ci.fullD(getSubs);
            util_base.VisibleGone(IDsc,Dsc);
            if(Dsc) util_base.setTxt(IDsc,ci.spanDsc,ci.dsc);
            ci.RepIcon(IRep);
            ci.Set_Due(true);
            String DueText=ci.dsd;
            // When both due strings are equal, a line break is appended, giving the due text an
            // empty second line.
            if(util_base.eq(DueText,ci.ddd))DueText=DueText+"\n";
            int dyy=util_base.GetTxtWidth(DueText,util_base.getTxtSize(IDue));
                // Due text wider than 90 widens the due view and narrows the title by the same
                // amount, so their sum stays 255. E.g. a width of 110 gives a 113-wide due view
                // and a 142-wide title.
                int Extend=(dyy>90?dyy-90:0);
                util_disp.setWH(IDue,93+Extend,50);
                util_base.BlkWidth(activity,ITit,162-Extend);
            util_base.setPadding(IDue,2,1,(!DueDue?10:DueZeroY),7);
            util_base.setColor(IDue,ci.due_col);
            util_base.setTxt(IDue,ci.spanTim,DueText);
                // Start-only entries get a fixed background color; all others get 0.
                int BGCol=(!ci.isStartOnly?0:-463122);
            util_base.setColorBG(IDue,BGCol);
            util_base.setTxt(INr,idx+"");
    }

    @Override
    public RelativeLayout getView(int position,View myView,ViewGroup p){
        return(getView(position,myView,p,false));
    }
    public RelativeLayout getCurrentView(){
        // Re-renders the entry last read by getItem into a newly built view with sub-details on,
        // without a recycled view or parent.
        return(getView(last_index,true));
    }
    public RelativeLayout getView(int idx,boolean getSubs){
        return(getView(idx,null,null,getSubs));
    }
    public RelativeLayout getView(int idx,View myView,ViewGroup parent,boolean getSubs){
        // A recycled view must be a row built by creView, since fillView reaches its children by
        // position.
        RelativeLayout nV=(RelativeLayout)myView;
        if(nV==null)
            nV=creView();
        tasks_entry ci=getItem(idx);
        fillView(a,nV,ci,idx,getSubs);
        return(nV);
    }
}
