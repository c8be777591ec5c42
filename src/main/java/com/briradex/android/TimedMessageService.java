/*
 * Checks how long ago the user last logged in and sets a reminder flag. onCreate compares the
 * "lastLogin" timestamp in the prefsGeneral file with the current time. If more than
 * daysBeforeAlert days have passed and "basicAlert" is not yet set, it stores true there.
 * postReminderNotification opens the same preferences if needed and prepares a MainActivity intent
 * and the default notification sound. onBind returns null, so the service cannot be bound.
 */
package com.briradex.android;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

public class TimedMessageService extends Service {

	public SharedPreferences alertPrefs;
	SharedPreferences userPrefs;
	public static SharedPreferences savedValues;
	int daysBeforeAlert = 3;
	/**
	 * Multiplied by daysBeforeAlert this gives 259,200,000 ms, which still fits in an int.
	 */
	int millisecondsInADay = 86400000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		userPrefs = getApplicationContext().getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral",Context.MODE_MULTI_PROCESS);
		// When "lastLogin" is absent it defaults to now, so the difference is about zero and no
		// flag is set.
		long userLastLogin = userPrefs.getLong("lastLogin",System.currentTimeMillis());
		long lastLogin;
		long currentTime;
		currentTime = System.currentTimeMillis();
		boolean isBasicAlertSet = userPrefs.getBoolean("basicAlert",false);
		lastLogin = userLastLogin;
		// For example, a login 4 days ago gives 345,600,000 ms, which is more than 259,200,000, so
		// the flag is set.
		if( currentTime - lastLogin > ( millisecondsInADay * daysBeforeAlert ) ) {
			if( !isBasicAlertSet ) {
				SharedPreferences.Editor editor = userPrefs.edit();
				editor.putBoolean("basicAlert",true);
				// commit() writes synchronously, and the flag is written only when it was still
				// false.
				editor.commit();
			}
		}
	}
	
	public void postReminderNotification(String msg, String reminderType, Context ctx) {
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Opens the preferences here in case this runs on an instance whose onCreate has not set
		// userPrefs.
		if (userPrefs == null) {
			userPrefs = ctx.getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral", Context.MODE_MULTI_PROCESS);
		}

		Log.i("GUM", "MessageReceivingService postAlertNotification()");
		Intent intent2 = null;
		Uri soundUri = null;
		try {
			intent2 = new Intent(ctx , MainActivity.class);
			soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		} catch( Exception e ) {
		}
	}
}
