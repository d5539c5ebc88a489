/*
 * Pushes the task count text and status icon to the home-screen widget. State is static and shared
 * by the provider, service and timer: rv holds the current RemoteViews, clickPI and clickId the
 * tap binding, and the stores keep values util.UpdateWidget uses across calls. The service's
 * Install runs first: it creates rv, binds the tap, pushes once and starts the timer, whose runs
 * then push without privUpdate. The methods that touch rv and the binding lock on this class.
 */
package com.belbelor.android;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.velrolin.R;
import com.belbelor.BOOL;
import com.belbelor.INT;
import com.belbelor.SDK_util;
import com.belbelor.datastore;
import com.belbelor.during;
import com.belbelor.setup;

import java.util.TimerTask;

public abstract class Tasks_Widget_base extends AppWidgetProvider {
 private static final String TAG_C="Tasks_Widget_base";
 private static String TAG_S(String func){return(TAG_C+"."+func);}


 /**
  * Set by the MyTasksTimer constructor and not cleared here, so later SetupTimer_base calls pass
  * null instead of a new timer.
  */
 private static boolean activeTimer=false;
 private static RemoteViews rv=null;
 private static PendingIntent clickPI=null;
 private static int clickId=0;
 private static INT cntStore=SDK_util.Int(-1),wmoStore=SDK_util.Int(-1),imoStore=SDK_util.Int(-1),se1Store=SDK_util.Int(-1);
 private static BOOL licStore=SDK_util.Bool(),mskStore=SDK_util.Bool();

 @Override
 public void onDeleted(Context context,int[] appWidgetIds){
    super.onDeleted(context,appWidgetIds);
    SDK_util.Log_D("onDeleted",SDK_util.len_ID(appWidgetIds));
 }
 @Override
 public void onEnabled(Context context){
    super.onEnabled(context);
    SDK_util.Log_D("onEnabled","");
 }
 @Override
 public void onDisabled(Context context){
    super.onDisabled(context);
    SDK_util.Log_D("onDisabled","");
 }

 private static synchronized void RView(Context context){
    // Created fresh for every update; the stored click binding is applied again.
    rv=new RemoteViews(context.getPackageName(),R.layout.widget_tasks);
    if(clickPI!=null) rv.setOnClickPendingIntent(clickId,clickPI);
 }

 private static synchronized void UpdateWidget(Context context,boolean privUpdate){
    // A null result means nothing to show, and UpdateWidget_Tasks stops at once.
    String setWDG=util.UpdateWidget(privUpdate,datastore.ds_TSK,cntStore,wmoStore,imoStore,se1Store,licStore,mskStore);
    UpdateWidget_Tasks(context,setWDG,setup.wTSK_class);
 }

 private static boolean lastEngineConnected=true;
 private static void UpdateWidget_Tasks(Context context,String setWDG,Class<?> wClass){
    if(setWDG==null) return;

    boolean engineConnected=setup.engineConnected;          //abfangen
    datastore ds_TSK=datastore.ds_TSK;
    int iMode=ds_TSK.draw.iconMode;
    int wMode=ds_TSK.kWidgetMode;
    // A negative p aborts. A positive p replaces the icon mode, widget mode and text with values
    // read from files, and widget mode 0 gives the text for count -1.
    int p=setup.curP_noConn("UpdateWidget_Tasks",false,engineConnected);

    // Nothing is drawn during initialization.
    if(during.init()) return;

    if(p<0) return;
    if(p>0){
        iMode=util_tasks.get_type();
        wMode=SDK_util.VA_ReadI("wct.txt",-1);
        int cntCol=SDK_util.VA_ReadI("cct.txt",-1);
        setWDG=util.cntS((wMode==0?-1:cntCol));
    }
    RView(context);
    //000 -> 000 => No Update
    if((rv!=null) && (wMode>=0) && (engineConnected || lastEngineConnected)){
        int wDrawable;
        // Base setup, masked extras or the "  --" text clear the text and fall back to mode 0, the
        // default icon.
        if(setup.isBASE() || ds_TSK.extras_masked() || SDK_util.eq(setWDG,"  --")){
            setWDG="";
            wMode=0;
        }
        // Modes 2 to 6 use fixed icons; mode 1 and every other mode derive the icon from iMode.
        switch(wMode){
            case 1: wDrawable=util_tasks.icon_b(iMode);break;
            case 2: wDrawable=R.drawable.icon1003_n;break;
            case 3: wDrawable=R.drawable.icon1003_o;break;
            case 4: wDrawable=R.drawable.icon1003_y;break;
            case 5: wDrawable=R.drawable.icon1003_r;break;
            case 6: wDrawable=R.drawable.icon1003_f;break;
            default: wDrawable=util_tasks.icon_z(iMode);break;
        }
        // Only mode 5 gets its own text color.
        int tcol=(wMode!=5?-1:-4778260);
        rv.setTextColor(R.id.tasks_n,tcol);
        rv.setTextViewText(R.id.tasks_n,setWDG);
        rv.setImageViewResource(R.id.tasks_widget,wDrawable);

        util.UpdateWidget(context,wClass,rv);
        lastEngineConnected=engineConnected;
    }
 }

 public static void SetupTimer_base(Context context){
    util.SetupTimer(activeTimer?null:new MyTasksTimer(context));
 }

 public static class TasksService_base extends Service{
    /**
     * @see android.app.Service#onBind(Intent)
     */
    @Override
    public IBinder onBind(Intent intent){
        String FUNC=TAG_S("onBind");
        SDK_util.Log_D(FUNC,"");
        // Binding is not supported, so null is returned.
        return(null);
    }

    /**
     * Binds a tap on view id to start Class, as an activity when actAll is set or else as a
     * service, with the extra set to "W". The binding is stored for RView and applied to rv at
     * once, so rv must already exist. A null Class changes nothing but still logs.
     */
    private void Clicker(int id,Class<?> Class,boolean actAll){
        String FUNC=TAG_S("Clicker");
        Intent newActivity;
        if(Class!=null){
            newActivity=new Intent(this,Class);
            newActivity.putExtra("com.belbelor.Info","W");
            PendingIntent pi=(!actAll?
                PendingIntent.getService(this,0,newActivity,0):
                PendingIntent.getActivity(this,0,newActivity,0));
            synchronized(Tasks_Widget_base.class){
                clickPI=pi;
                clickId=id;
                rv.setOnClickPendingIntent(id,pi);
            }
        }
        SDK_util.Log_D(FUNC,SDK_util.Bo("asActivity",actAll)+" / "+SDK_util.Ass("rv",rv)+" / "+SDK_util.Ass("clc",Class));
    }

    protected void Install(String func,Class<?> tClass){
        SDK_util.Log_D(TAG_S("Install"),func);
        // Order matters: RView creates rv before Clicker writes to it, and the stored binding is
        // then re-applied by the RView call inside UpdateWidget to the fresh views.
        RView(this);
        Clicker(R.id.tasks_widget,tClass,true);
        UpdateWidget(this,true);
        SetupTimer_base(this);
    }
 };

 public static class MyTasksTimer extends TimerTask{
    /**
     * Static and shared, so each new timer overwrites the context that all runs use.
     */
    public static Context fC;
    public MyTasksTimer(Context C){
        fC=C;
        activeTimer=true;
        SDK_util.Log_D(TAG_S("MyTasksTime"),"START");
    }
    @Override
    public void run(){
        // Timer runs push with privUpdate false.
        UpdateWidget(fC,false);
    }
 }
}
