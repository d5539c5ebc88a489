/*
 * Handles an incoming SMS broadcast. It reads the "pdus" extra, turns each entry into an
 * SmsMessage, and logs its sender and body. It also shows each message in a long toast.
 */
package com.belbelor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.belbelor.SDK_util;
import com.belbelor.uiapp;

/** 
 * Partial implementation for handling MMS and SMS services 
 */
public class DeliverSMS extends BroadcastReceiver {

  @Override
  public void onReceive (Context context, Intent intent) {
    SDK_util.Log_t ("onReceive", "DeliverSMS called");
    Bundle bundle = intent.getExtras ();
    // An intent without extras is ignored. A missing "pdus" entry or a bad PDU throws inside the
    // try block and is only logged.
    if (bundle == null) return;
    try {
      Object [] messages = (Object []) bundle.get ("pdus");
      SmsMessage [] smsm = new SmsMessage [messages.length];

      for (int i = 0; i < messages.length; i++) {
        smsm [i] = SmsMessage.createFromPdu ((byte [])messages [i]);
        String senderAddr = smsm [i].getDisplayOriginatingAddress ();
        String message = smsm [i].getDisplayMessageBody ();
        SDK_util.Log_t ("onReceive", SDK_util.Apo (message));
        SDK_util.Log_t ("onReceive", "senderNum: "+ senderAddr + "; message: " + message);
        Toast toast = Toast.makeText (context, "Sender: " + senderAddr + ", Message: " + message, Toast.LENGTH_LONG);
        toast.show (); } }
    catch (Exception exc) { uiapp.du.DebugStack ("onReceive", exc, true); } } }
