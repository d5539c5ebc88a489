/*
 * Deletes task rows through the app's content resolver and returns how many it removed. An empty
 * delID deletes all rows matching the account's selection, or every row when acc is null;
 * otherwise the id's own URI is targeted. When that all-rows delete removes nothing or throws, it
 * falls back to deleting row by row. During a session the work is wrapped in timing calls.
 */
package com.belbelor.android;

import android.net.Uri;

import com.belbelor.SDK_util;
import com.belbelor.account;
import com.belbelor.custom;
import com.belbelor.datastore;
import com.belbelor.during;
import com.belbelor.engine_glue;
import com.belbelor.uiapp;

public class Tsk_Del extends SDK_util {

    //Loescht Eintraege
    public static int DeleteItems(String delID,account acc){
        engine_glue du=uiapp.du;
        final String s1=(acc==null?"":" "+acc.disp());
        du.DebugDB("DeleteItems",iID_(delID)+s1);
        int ndel=0;
        boolean deleted=false;
        Uri del_u=util.TASKS_URI();
        boolean one=empty(delID);
        String Sel=(acc==null?null:acc.sel());
        boolean duringsession=during.session();
        if(duringsession) Time_BEGIN("DeleteItems",datastore.ds_TSK);
        try{
            if(!one) del_u=Uri.withAppendedPath(del_u,delID);
            du.DebugDB("DeleteItems",util.url_(del_u)+" / "+iID_(delID)+" "+Apo("sel",Sel));
            ndel=util_info.appResolver.delete(del_u,Sel,null);
            du.DebugDB("DeleteItems",util.url_(del_u)+" / "+Ass("nDel",ndel));
            deleted=(ndel>0);
        }
        catch(Exception e){
            // A failing delete is only logged; ndel stays 0 and deleted stays false.
            du.DebugDB("DeleteItems","exception: "+e.getMessage());
        }
        //Einzeln loeschen, wenn der Sammel-Delete nichts geloescht hat
        if(one && !deleted){
            du.DebugDB("DeleteItems",util.url_(del_u)+" (step by step)");
            cur_util cu=new cur_util(del_u,ID_PROJ,Sel);
            du.DebugDB("DeleteItems",Ass("cu.cnt",cu.cnt));
            ndel=0;
            // Reads each matching row's id and deletes it through its own URI, summing the counts.
            while(cu.CStep()){
                String ID=cu.Dat(0);
                Uri del_j=Uri.withAppendedPath(del_u,ID);
                ndel+=util_info.appResolver.delete(del_j,null,null);
                    du.DebugDB("DeleteItems",util.url_(del_j)+" / "+iID_(ID)+" / "+Ass("nDel",ndel));
            }
            // On an1X, a fallback that removed nothing still reports 1.
            if(ndel==0 && custom.an1X()) ndel=1;
        }
        if(duringsession) Time_END("DeleteItems",datastore.ds_TSK);
        return(ndel);
    }

}
