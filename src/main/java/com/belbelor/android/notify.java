/*
 * Posts a status-bar notification for a running service, whose tap target is an activity of the
 * given class. The service supplies the label and text strings. The build path depends on the
 * platform checks in custom. The newer path uses Notification.Builder with title, icon and content
 * intent only. The newest checked level builds nothing. Otherwise the legacy constructor is used
 * and the panel info is set by a reflective call. The caller learns whether anything was posted.
 */
package com.belbelor.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elrirex.R;
import com.belbelor.SDK_util;
import com.belbelor.custom;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class notify {
	
	@SuppressWarnings("deprecation")
	public static boolean showNotification(Service svc, NotificationManager nmg, Class<?> cl) {
		SDK_util.Log_t("showNotification", SDK_util.Ass("cl", cl));
    	// get string
        CharSequence text = svc.getText(R.string.tsync_service_started);
        CharSequence title = svc.getText(R.string.tsync_service_label);
        // set up an Intent
        Intent launchIntent = new Intent(svc, cl);
        // Request code 0 and flags 0: every call yields a PendingIntent for the same launch
        // intent, so repeated calls match the same pending intent.
        PendingIntent dummyIntent = PendingIntent.getActivity(svc,0, launchIntent, 0);
        Notification notif = null;
        
        // Both custom checks must pass for the Builder path; inside it, an80_plus leaves notif
        // null, so the method returns false without posting.
        if (custom.vMinSDK >= custom.MIN14  &&  custom.an44_plus()) {
        	if (custom.an80_plus()) {
        		// no notification is built on these versions
        	} else {
        		// Builder path sets only the title; the started text is used only on the legacy
        		// path.
        		notif = HelperInternal.showNewNotification(svc, dummyIntent, title);
	        }
        	
        } else {
        	// prepare the old(!) notification
        	notif = new Notification(R.drawable.go_sync, text, System.currentTimeMillis());
        	
        	// setLatestEventInfo is looked up at runtime, so a platform without it only logs a
        	// warning. The notification is then still posted, carrying icon, ticker text and time
        	// but no panel info.
        	try {
        		// set the info for the views that show in the notification panel
        		Method setLatestEventInfo = notif.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
        		setLatestEventInfo.invoke(notif, svc, title, text, dummyIntent);
            } catch (NoSuchMethodException nsme) {
                Log.w("showNotification", "Method not found", nsme);
            } catch (IllegalAccessException iae) {
                Log.w("showNotification", "Illegal Access", iae);
            } catch (IllegalArgumentException iae) {
                Log.w("showNotification", "Illegal Argument", iae);
            } catch (InvocationTargetException ite) {
                Log.w("showNotification", "Target Exc", ite);
            }
        	// Logged after the try, so it runs whether or not the reflective call succeeded.
        	SDK_util.Log_t("showNotification", SDK_util.Apo(title+""));
        }
        
        // send the notification, keyed by the string resource id
        boolean fDo = (nmg != null) && (notif != null);
        if (fDo) {
        	// The same id is used on every call, so a later post replaces the earlier notification
        	// instead of adding a second one.
        	nmg.notify(R.string.tsync_service_started, notif);
        }
        
        return fDo;
	}
	
	private static class HelperInternal {
		/**
		 * Uses the app's go_sync icon, the same one as the legacy constructor, so both paths look
		 * alike in the status bar.
		 */
		static private Notification showNewNotification(Service svc, PendingIntent piDummy, CharSequence txtTitle) {
            int m_IconId = R.drawable.go_sync;
            Notification.Builder nBuilder = new Notification.Builder(svc).setContentIntent(piDummy).setSmallIcon(m_IconId).setContentTitle(txtTitle);
            SDK_util.Log_t("showNewNotification", SDK_util.Apo(txtTitle+""));
            return nBuilder.build();
		}
	}
}
