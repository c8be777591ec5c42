/*
 * Handles incoming Firebase Cloud Messaging messages and turns them into system notifications.
 * onMessageReceived drops any message whose "tuid" data value is not the positive user id stored
 * under "msgUid". Accepted messages are routed by their "type" value and their "default" key to
 * three posting methods. Each posting method first sends a broadcast, stops if a local receiver
 * answers it, and reads vibration and PM-alert settings from userPrefs. All three post under the
 * same notification id, so a new notification replaces the one before it. onCreate loads the
 * preferences and, on API 26+, registers the channel the builders name; onNewToken hands token
 * refreshes to RegistrationIntentService.
 */
package com.briradex.android;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.briradex.engine.network.PrefType;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "GUM";
	public static final String NOTIFICATION_CHANNEL_ID = "4528";
	public SharedPreferences snsPrefs;
	/**
	 * Backs the VIBRATION and PM_NOTIFICATION checks; each posting method reopens the prefsGeneral
	 * file if this is still null.
	 */
	SharedPreferences userPrefs;
	public static SharedPreferences savedValues;
	NotificationChannel notificationChannel;
	/**
	 * Opens the auth preferences once and caches them in authPrefs; returns 0 when "msgUid" is
	 * unset, which onMessageReceived treats as no user.
	 */
	public int getUserIdFromAuthPrefs(Context applicationContext) {
		if( authPrefs == null ) {
			authPrefs = applicationContext.getSharedPreferences("com.briradex.authPrefs",Context.MODE_MULTI_PROCESS);
		}
		return authPrefs.getInt("msgUid",0);
	}
	
    public SharedPreferences authPrefs;

	/**
	 * The intent goes out both as a system-wide broadcast and through LocalBroadcastManager. Only
	 * the local send decides the result: it is true when at least one in-process receiver is
	 * registered for CustomBroadcast.GENERAL_ACTION. If the local send throws, the result is false
	 * and a notification is shown.
	 */
	public boolean isMainActivityActive( final Context ctx ) {
		Intent intent = new Intent();
		intent.setAction(CustomBroadcast.GENERAL_ACTION);
		ctx.sendBroadcast(intent);

		try {
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(ctx);
			return lbm.sendBroadcast(intent);
		} catch( Exception e ) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		String PREF_FILE = getString(R.string.preferences);
		savedValues = getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		snsPrefs = getApplicationContext().getSharedPreferences("com.drarora.chat.rooms.test.snsPrefs",Context.MODE_MULTI_PROCESS);
		int currentapiVersion = Build.VERSION.SDK_INT;

		savedValues = getSharedPreferences(PREF_FILE, Context.MODE_MULTI_PROCESS);
		//get user prefs for later use
		userPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// This replaces the default preferences from the line above, so userPrefs ends up reading
		// the prefsGeneral file.
		userPrefs = getApplicationContext().getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral",Context.MODE_MULTI_PROCESS);
		// Notification channels exist only from API 26; on older versions the channel id given to
		// NotificationCompat.Builder is ignored.
		if( currentapiVersion >= 26 ) {
			// Create a NotificationChannel
			final String name = "Notification Channel Name";
			final int importance = NotificationManager.IMPORTANCE_HIGH;
			notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.GREEN);
			notificationChannel.enableVibration(true);
			// The pattern alternates wait and vibrate durations in milliseconds, starting with a
			// 100 ms wait.
			notificationChannel.setVibrationPattern(new long[]{
					100, 200, 300, 400, 500, 400, 300, 200, 400});
			NotificationManager mNotificationManager = (NotificationManager) getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.createNotificationChannel(notificationChannel);
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		
		try {
			String from = remoteMessage.getFrom();
			RemoteMessage.Notification notification = remoteMessage.getNotification();
			Map<String,String> data = remoteMessage.getData();
			int dataSize = remoteMessage.getData().size();
			RemoteMessage.Notification not = remoteMessage.getNotification();

			// Both ids start at 0, so a failed prefs read, or a missing or non-numeric "tuid"
			// (parseInt throws), leaves a 0 and the check below rejects the message.
			int usersId = 0;
			int fcmId=0;
			try {
				usersId = getUserIdFromAuthPrefs(getApplicationContext());
				fcmId = Integer.parseInt(remoteMessage.getData().get("tuid"));
			} catch( Exception e ) {
				Log.e("GUM","error");
				e.printStackTrace();
			}

			// For example, with msgUid 42 a "tuid" of "42" passes, while "7", "0" or a missing key
			// is dropped.
			if( fcmId != usersId || usersId < 1 || fcmId < 1 ) {
				Log.d("GUM","MessageReceivingService rejecting message, uid mismatch, ignoring!");
				return;
			}

			try {
				// Type values other than "general" and "pm" are skipped here. The "default" check
				// below runs regardless, so one message can post twice, and the later notification
				// replaces the earlier one because both use the same id.
				if( remoteMessage.getData().containsKey("type") ) {
					if( remoteMessage.getData().get("type").equals("general") ) {
						postGeneralPush(remoteMessage.getData(),getApplicationContext());
					} else if( remoteMessage.getData().get("type").equals("pm") ) {
						postPMPush(remoteMessage.getData(), getApplicationContext());
					}

				}
				String default_msg = remoteMessage.getData().get("default");
				if( default_msg != null ) {
					postAlertNotification(default_msg, getApplicationContext());
				}
			} catch (Exception e) {
				Log.e("GUM","error");
				e.printStackTrace();
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNewToken(String token) {
		try {
			// The token argument is not passed along; RegistrationIntentService fetches the
			// current token itself.
			Intent intent = new Intent(getApplicationContext(),RegistrationIntentService.class);
			startService(intent);
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects msg in the form "...#title#message#...". For example, "x#Hi#There#" gives title "Hi"
	 * (between indexes 2 and 4) and text "There" (between 5 and 10). With fewer than three '#',
	 * indexOf returns -1 and substring throws; the empty catch swallows it and nothing is shown.
	 */
	public void postAlertNotification( String msg, Context ctx ) {
		if( isMainActivityActive(ctx) ) {
			Log.d("GUM","MainActivity is active, ignoring push message!");
			return;
		}

		NotificationManager mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if( userPrefs == null ) {
			userPrefs = ctx.getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral",Context.MODE_MULTI_PROCESS);
		}

		Log.i(TAG, "MessageReceivingService postAlertNotification()");
		try {
			String titleDelim = "#";
			int titleIndexStart = msg.indexOf(titleDelim)+1;
			int titleIndexEnd = msg.indexOf(titleDelim,titleIndexStart);
			String alertTitle = msg.substring(titleIndexStart,titleIndexEnd);

			int messageIndexStart = titleIndexEnd+1;
			int messageIndexEnd = msg.indexOf(titleDelim,messageIndexStart);
			String notMessage = msg.substring(messageIndexStart,messageIndexEnd);

			Intent intent2 = new Intent(ctx, MainActivity.class);
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			// Request code 0 with the same target means every alert shares one PendingIntent.
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent2, PendingIntent.FLAG_IMMUTABLE);
			Notification notif = new NotificationCompat.Builder(ctx,NOTIFICATION_CHANNEL_ID)
					.setWhen(System.currentTimeMillis())
					.setVibrate(userPrefs.getBoolean(PrefType.VIBRATION.name(), true) ? new long[]{ 1000, 1000, 1000, 1000, 1000} : null)
					.setLights(Color.BLUE, 3000, 3000)
					.setSound(soundUri)
					.setSmallIcon(R.drawable.ic_notif_chat_sm)
					.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_notif_chat_lg))
					.setContentTitle(alertTitle)
					.setContentText(notMessage)
					.setContentIntent(contentIntent)
					.setAutoCancel(true)
					.getNotification();

			// These fields, set after build(), replace the blue 3000/3000 ms values from setLights
			// with green, 300 ms on and 1000 ms off.
			notif.flags |= Notification.FLAG_SHOW_LIGHTS;
			notif.ledARGB = 0xff00ff00;
			notif.ledOnMS = 300;
			notif.ledOffMS = 1000;
			// The fixed id is shared with the other two posting methods, so this replaces whatever
			// notification they showed last.
			mNotificationManager.notify(R.string.notification_number, notif);
		} catch( Exception e ) {
		}
	}

	@SuppressLint("InlinedApi")
	public void postGeneralPush( Map<String,String> message, Context ctx ) {
		if( isMainActivityActive(ctx) ) {
			return;
		}
		NotificationManager mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if( userPrefs == null ) {
			userPrefs = ctx.getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral",Context.MODE_MULTI_PROCESS);
		}
		// when the setting is false, don't show PM alerts
		if( !userPrefs.getBoolean(PrefType.PM_NOTIFICATION.name(), true) ) {
			Log.d("GUM","MessageReceivingService postGeneralPush(): looks like PM, ignoring push message!");
			return;
		}

		try {
			Log.d("GUM","userPrefs all: " + userPrefs.getAll().toString());
		} catch( Exception e ) {
			Log.e("GUM","error");
			e.printStackTrace();
		}


		Intent intent = new Intent(ctx, MainActivity.class);
		for( String key : message.keySet() ) {
			try {
				Log.d("GUM", "message received, key: " + key + " , value: " + message.get(key));
			} catch (Exception e) {
				Log.e("GUM","error");
				e.printStackTrace();
			}
		}
		String forceMessage;
		String forceTitle;
		forceMessage = message.get("forceMessage");
		forceTitle = message.get("forceTitle");

		// MainActivity receives the deep link as an intent extra when it is opened from the
		// notification.
		if( message.containsKey("internalDeepLink") ) {
			intent.putExtra("internalDeepLink", message.get("internalDeepLink"));
		}

		NotificationCompat.Builder notificationBuilder;

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// PendingIntent matching ignores extras, so a random request code keeps each notification
		// from reusing an older PendingIntent and its stale deep link.
		PendingIntent intent2 = android.app.PendingIntent.getActivity(ctx, new Random().nextInt(9999999), intent, PendingIntent.FLAG_IMMUTABLE);

		notificationBuilder = new NotificationCompat.Builder(ctx,NOTIFICATION_CHANNEL_ID)
				.setWhen(System.currentTimeMillis())
				.setLights(Color.BLUE, 3000, 3000)
				.setSound(soundUri);

		if( userPrefs.getBoolean(PrefType.VIBRATION.name(), true) ) {
			notificationBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
		}

		int smallIcon = R.drawable.ic_notif_chat_sm;
		// Titles containing "liked you!" get the liked small icon instead of the chat icon.
		if( forceTitle.contains("liked you!") ) {
			smallIcon = R.drawable.ic_notif_liked_sm;
		}

		Notification notif = notificationBuilder
				.setSmallIcon(smallIcon)
				.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_notif_chat_lg))
				.setContentTitle(forceTitle)
				.setContentText(forceMessage)
				.setContentIntent(intent2)
				.setAutoCancel(true)
				.getNotification();

		notif.flags |= Notification.FLAG_SHOW_LIGHTS;
		notif.ledARGB = 0xff00ff00;
		notif.ledOnMS = 300;
		notif.ledOffMS = 1000;
		mNotificationManager.notify(R.string.notification_number, notif);

		Log.d(TAG, "MessageReceivingService postGeneralPush() finished");
	}

	@SuppressLint("InlinedApi")
	public void postPMPush( Map<String,String> message, Context ctx ) {
		Log.d("GUM","MessageReceivingService postPMPush()");

		if( isMainActivityActive(ctx) ) {
			Log.d("GUM","MainActivity is active, ignoring push message!");
			return;
		}

		NotificationManager mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if( userPrefs == null ) {
			userPrefs = ctx.getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral",Context.MODE_MULTI_PROCESS);
		}

		// when the setting is false, don't show PM alerts
		if( !userPrefs.getBoolean(PrefType.PM_NOTIFICATION.name(), true) ) {
			return;
		}

		Intent intent = new Intent(ctx, MainActivity.class);
		for( String key : message.keySet() ) {
			Log.d("GUM","message received, key: " + key + " , value: " + message.get(key));
		}
		int lookUserId = Integer.parseInt(message.get("user_id_other"));

		String forceMessage;
		String forceTitle;
		forceMessage = message.get("forceMessage");
		forceTitle = message.get("forceTitle");

		// pm_goal plus the other user's id tell MainActivity which conversation the tap should
		// lead to.
		intent.putExtra("pm_goal",true);
		intent.putExtra("user_id_other",""+lookUserId);

		NotificationCompat.Builder notificationBuilder;

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		PendingIntent intent2 = android.app.PendingIntent.getActivity(ctx, new Random().nextInt(9999999), intent, PendingIntent.FLAG_IMMUTABLE);

		notificationBuilder = new NotificationCompat.Builder(ctx,NOTIFICATION_CHANNEL_ID)
				.setWhen(System.currentTimeMillis())
				.setLights(Color.BLUE, 3000, 3000)
				.setSound(soundUri);

		if( userPrefs.getBoolean(PrefType.VIBRATION.name(), true) ) {
			notificationBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
		}

		Notification notif = notificationBuilder
				.setSmallIcon(R.drawable.ic_notif_chat_sm)
				.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_notif_chat_lg))
				.setContentTitle(forceTitle)
				.setContentText(forceMessage)
				.setContentIntent(intent2)
				.setAutoCancel(true)
				.getNotification();

		notif.flags |= Notification.FLAG_SHOW_LIGHTS;
		notif.ledARGB = 0xff00ff00;
		notif.ledOnMS = 300;
		notif.ledOffMS = 1000;
		mNotificationManager.notify(R.string.notification_number, notif);
	}
}
