/*
 * Reacts to a broadcast intent by logging its extras, data string and context, then posting the
 * "default" extra as an alert notification through postAlertNotification. A null intent, or one
 * without a "from" extra, ends the method without logging its contents or posting anything.
 */
package com.briradex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Handles push intents outside the Firebase service path. Only the "default" extra is shown,
 * through a new MyFirebaseMessagingService instance whose onCreate never runs.
 */
public class ExternalReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("GUM", "ExternalReceiver started");
        if (intent == null) {
            return;
        }

        Bundle data = intent.getExtras();
        String gcmSubtype = intent.getStringExtra("from");
        // A non-null "from" value means the intent has extras, so data cannot be null in the lines
        // that follow.
        if (gcmSubtype == null) {
        	return;
        }
        Log.i("GUM", "psu from: "+gcmSubtype);
        Log.i("GUM", "ExternalReceiver gcm dump "+intent.getDataString());
        Log.i("GUM", "ExternalReceiver onReceive push extras: "+data.toString());
        Log.i("GUM", "ExternalReceiver onReceive push intent: "+intent.toString());
        Log.i("GUM", "ExternalReceiver onReceive push context: "+context.toString());
        MyFirebaseMessagingService msgRcvServ = new MyFirebaseMessagingService();
        
        if (data.containsKey("type") && !data.getString("type").equals("general")) {
        	data.getString("type").equals("pm");
        }
        
        // Without a "default" extra the receiver posts nothing.
        String messageStr = data.getString("default");
        
        if (messageStr != null) {
        	msgRcvServ.postAlertNotification(messageStr, context);
        }
	}

}
