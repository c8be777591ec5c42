/*
 * Turns Firebase data messages into status-bar notifications for the user whose id is stored
 * locally. onMessageReceived compares the payload's "tuid" with the "msgUid" read through
 * getUserIdFromAuthPrefs and drops the message unless both are equal and positive. It then routes
 * by "type" to postGeneralPush or postPMPush and, independently, passes any "default" string to
 * postAlertNotification. onCreate loads the preference files and, on Android O and later,
 * registers the channel that the builders name by NOTIFICATION_CHANNEL_ID. Each post method first
 * asks isMainActivityActive and stays silent when it answers true, loads userPrefs if still null,
 * and posts under one shared notification id.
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
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.drarora.chat.rooms.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.briradex.engine.network.PrefType;

import java.util.Map;
import java.util.Random;

public class MessageReceivingService extends FirebaseMessagingService {

    /**
     * Static, so every instance shares it; onCreate reassigns it each time an instance is created.
     */
    public static SharedPreferences savedValues;
    /**
     * Loaded on first use by getUserIdFromAuthPrefs and kept for later calls.
     */
    public SharedPreferences authPrefs = null;
    /**
     * Set only on Android O and later; it stays null on older releases.
     */
    NotificationChannel notificationChannel;
    public SharedPreferences snsPrefs;
    /**
     * Filled in onCreate; the post methods open the same file themselves when it is still null, as
     * happens on an instance whose onCreate did not run.
     */
    SharedPreferences userPrefs;

    /**
     * Shared by the channel created in onCreate and by all three builders; the builders only name
     * this id, so the channel itself has to come from onCreate.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "4528";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("GUM", "MessageReceivingService onMessageReceived():");
        try {
            remoteMessage.getFrom();
            remoteMessage.getData();

            Log.d("GUM", "From: " + remoteMessage.getFrom());

            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Log.d("GUM", "Message data payload: " + remoteMessage.getData());
            }

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                Log.d("GUM", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }


            if (remoteMessage.getData().size() > 0) {
                Log.d("GUM", "MessageReceivingService data payload: " + remoteMessage.getData());
            }

            // Both ids start at 0, so if reading prefs or parsing "tuid" throws, the zero left
            // behind fails the check below and the message is dropped.
            int myUid = 0;
            int targetUid = 0;
            try {
                myUid = getUserIdFromAuthPrefs(getApplicationContext());
                // A missing "tuid" gives null, and Integer.parseInt(null) throws
                // NumberFormatException, as does a non-numeric value; both land in the catch
                // below.
                targetUid = Integer.parseInt((String) remoteMessage.getData().get("tuid"));
            } catch (Exception e) {
                Log.e("GUM", "error");
                e.printStackTrace();
            }
            // For example, a "tuid" of "42" with a stored msgUid of 42 passes; a stored 0 (no user
            // saved), or "7" against 42, returns below without posting anything.
            Log.d("GUM", "MessageReceivingService, uid matching, msg target uid / device last uid used: " + targetUid + " / " + myUid);
            // reject message if uid does not match
            if (targetUid != myUid || myUid < 1 || targetUid < 1) {
                Log.d("GUM", "MessageReceivingService rejecting message, uid mismatch, ignoring!");
                return;
            }
            try {
                // A "type" other than "general" or "pm" posts nothing here, while the "default"
                // check below runs regardless, so one message can post twice and the later
                // notification replaces the earlier one under the shared id.
                if (remoteMessage.getData().containsKey("type")) {
                    if (((String) remoteMessage.getData().get("type")).equals("general")) {
                        postGeneralPush(remoteMessage.getData(), getApplicationContext());
                    } else if (((String) remoteMessage.getData().get("type")).equals("pm")) {
                        postPMPush(remoteMessage.getData(), getApplicationContext());
                    }
                }

                String messageStr = (String) remoteMessage.getData().get("default");
                if (messageStr != null) {
                    postAlertNotification(messageStr, getApplicationContext());
                }
            } catch (Exception e) {
                Log.e("GUM", "error");
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Answers whether some receiver for CustomBroadcast.GENERAL_ACTION is registered with this
     * process's LocalBroadcastManager; an exception there counts as inactive.
     */
    public boolean isMainActivityActive(Context context) {
        Intent intent = new Intent();
        intent.setAction(CustomBroadcast.GENERAL_ACTION);
        // The same intent is also sent as an ordinary system broadcast first; that send has no
        // bearing on the returned value.
        context.sendBroadcast(intent);

        // a registered local receiver means MainActivity is running
        boolean mainActivityIsActive = false;
        try {
            // LocalBroadcastManager.sendBroadcast returns true only when at least one registered
            // local receiver matches the intent.
            mainActivityIsActive = LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("GUM", "MessageReceivingService isMainActivityActive(): "+mainActivityIsActive);

        return mainActivityIsActive;
    }

    /**
     * Runs once per service instance before messages are delivered to it, so the preference fields
     * are ready when onMessageReceived reaches the post methods.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("GUM", "MessageReceivingService onCreate() ");
        // Restore preferences
        String preferencesName = getString(R.string.preferences);
        savedValues = getSharedPreferences(preferencesName, Context.MODE_PRIVATE);

        snsPrefs = getApplicationContext().getSharedPreferences("com.drarora.chat.rooms.test.snsPrefs", Context.MODE_MULTI_PROCESS);


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // On API levels above 9 the handle opened above is replaced by a MODE_MULTI_PROCESS
            // one on the same file.
            savedValues = getSharedPreferences(preferencesName, Context.MODE_MULTI_PROCESS);
        }

        PreferenceManager.getDefaultSharedPreferences(this);
        userPrefs = getApplicationContext().getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral", Context.MODE_MULTI_PROCESS);


        // Calling createNotificationChannel again with an existing id keeps that channel's
        // importance, lights and vibration as they are, so repeating this on every onCreate does
        // not reset them.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notification Channel Name", importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            // Values alternate off and on durations in milliseconds, beginning with a 100 ms wait
            // before the first vibration.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }


    /**
     * Display a general push in the notification bar
     */
    @SuppressLint("InlinedApi")
    protected void postGeneralPush(Map<String, String> data, Context ctx) {
        // Takes its title and text from the "forceTitle" and "forceMessage" entries and opens
        // MainActivity when tapped, carrying "internalDeepLink" along if the payload has one.
        Log.d("GUM", "MessageReceivingService postGeneralPush()");
        if (isMainActivityActive(ctx)) {
            Log.d("GUM", "MessageReceivingService postGeneralPush(): MainActivity is active, ignoring push message!");
            return;
        }


        // Get a NotificationManager to post the notification
        NotificationManager mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);


        if (userPrefs == null) {
            userPrefs = ctx.getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral", Context.MODE_MULTI_PROCESS);
        }

        // Both this method and postPMPush read the PM_NOTIFICATION flag, so turning it off
        // silences general pushes too; an absent key counts as on.
        boolean isNotifOn = userPrefs.getBoolean(PrefType.PM_NOTIFICATION.name(), true);
        if (!isNotifOn) {
            Log.d("GUM", "MessageReceivingService postGeneralPush(): looks like PM, ignoring push message!");
            return;
        }

        try {
            Log.d("GUM", "userPrefs all: " + userPrefs.getAll().toString());
        } catch (Exception e) {
            Log.e("GUM", "error");
            e.printStackTrace();
        }


        // Create a new Intent to open MainActivity
        Intent notificationIntent = new Intent(ctx, MainActivity.class);

        String val;
        // Values are only logged here and not used afterwards.
        for (String key : data.keySet()) {
            try {
                val = (String) data.get(key);
                Log.d("GUM", "message received, key: " + key + " , value: " + val);
            } catch (Exception e) {
                Log.e("GUM", "error");
                e.printStackTrace();
            }

        }

        // Either may be null when the payload omits the key; a null title makes the contains call
        // below throw, which onMessageReceived catches, so nothing is posted.
        String forceMessage = data.get("forceMessage");
        String forceTitle = data.get("forceTitle");

        String msgTitle = forceTitle;

        if (data.containsKey("internalDeepLink")) {
            notificationIntent.putExtra("internalDeepLink", data.get("internalDeepLink"));
        }


        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // A fresh random request code keeps this PendingIntent from matching an earlier one, whose
        // extras would otherwise be reused because FLAG_UPDATE_CURRENT is not set.
        final int requestCode = new Random().nextInt(9999999);

        PendingIntent pi = PendingIntent.getActivity(ctx, requestCode,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, NOTIFICATION_CHANNEL_ID)
                .setWhen(System.currentTimeMillis())
                .setLights(Color.BLUE, 3000, 3000)
                .setSound(soundUri)
                ;

        boolean vibrationPreference = false;

        // An absent VIBRATION key counts as on.
        vibrationPreference = userPrefs.getBoolean(PrefType.VIBRATION.name(), true);

        if (vibrationPreference){
            builder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000});
        }


        Notification notif=null;
        boolean isLikedTitle = forceTitle.contains("liked you!");
        int iconId = R.drawable.ic_launcher;

        // From API 21 a dedicated small icon replaces the launcher icon, with a separate one when
        // the title contains "liked you!".
        if (Build.VERSION.SDK_INT >= 21) {
            iconId = R.drawable.ic_notif_chat_sm;
            if (isLikedTitle) {
                iconId = R.drawable.ic_notif_liked_sm;
            }
        }

        builder
                .setSmallIcon(iconId)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_notif_chat_lg))
                .setContentTitle(msgTitle)
                .setContentText(forceMessage)
                .setContentIntent(pi)
                .setAutoCancel(true);

        notif = builder.getNotification();


        // These fields override the blue 3000/3000 ms lights set on the builder with green, 300 ms
        // on and 1000 ms off; on Android O and later the channel's light settings apply instead.
        notif.flags |= Notification.FLAG_SHOW_LIGHTS;
        notif.ledARGB = 0xFF00ff00; // Green LED
        notif.ledOnMS = 300;
        notif.ledOffMS = 1000;

        // A string resource id serves as the notification id; with no tag, each post here replaces
        // whichever notification from this class is still shown.
        mNM.notify(R.string.notification_number, notif);

        Log.d("GUM", "MessageReceivingService postGeneralPush() finished");
    }

    /**
     * Display the PM in the notification bar
     */
    @SuppressLint("InlinedApi")
    protected void postPMPush(Map<String, String> data, Context ctx) {
        // Same flow as postGeneralPush, but tapping opens MainActivity with "pm_goal" and the
        // other user's id, and the title never changes the icon.
        Log.d("GUM", "MessageReceivingService postPMPush()");
        if (isMainActivityActive(ctx)) {
            Log.d("GUM", "MainActivity is active, ignoring push message!");
            return;
        }

        // Get a NotificationManager to post the notification
        NotificationManager mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);


        if (userPrefs == null) {
            userPrefs = ctx.getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral", Context.MODE_MULTI_PROCESS);
        }

        boolean isNotifOn = userPrefs.getBoolean(PrefType.PM_NOTIFICATION.name(), true);
        // A disabled PM_NOTIFICATION flag ends here without posting.
        if (!isNotifOn)
            return;


        // Create a new Intent to open MainActivity
        Intent notificationIntent = new Intent(ctx, MainActivity.class);

        String val;
        for (String key : data.keySet()) {
            val = (String) data.get(key);
            Log.d("GUM", "message received, key: " + key + " , value: " + val);
        }

        // A missing or non-numeric "user_id_other" throws here and nothing is posted; a valid one
        // is normalized, so "0042" reaches the intent as "42".
        int user_id_other = Integer.parseInt((String) data.get("user_id_other"));
        String forceMessage = (String) data.get("forceMessage");
        String forceTitle = (String) data.get("forceTitle");

        String msgTitle = forceTitle;


        notificationIntent.putExtra("pm_goal", true);
        notificationIntent.putExtra("user_id_other", "" + user_id_other);


        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Random for the same reason as in postGeneralPush: each notification must carry its own
        // "user_id_other" extra.
        final int requestCode = (new Random()).nextInt(9999999);

        PendingIntent pi = PendingIntent.getActivity(ctx, requestCode,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, NOTIFICATION_CHANNEL_ID)
                .setWhen(System.currentTimeMillis())
                .setLights(Color.BLUE, 3000, 3000)
                .setSound(soundUri)
        ;

        boolean vibrationPreference = userPrefs.getBoolean(PrefType.VIBRATION.name(), true);

        if (vibrationPreference){
            builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        }

        int iconId = R.drawable.ic_launcher;

        Notification notif;

        if (Build.VERSION.SDK_INT >= 21) {
            iconId = R.drawable.ic_notif_chat_sm;
        }

        builder
                .setSmallIcon(iconId)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_notif_chat_lg))
                .setContentTitle(msgTitle)
                .setContentText(forceMessage)
                .setContentIntent(pi)
                .setAutoCancel(true);

        notif = builder.getNotification();


        notif.flags |= Notification.FLAG_SHOW_LIGHTS;
        notif.ledARGB = 0xFF00ff00; // Green LED
        notif.ledOnMS = 300;
        notif.ledOffMS = 1000;

        mNM.notify(R.string.notification_number, notif);
    }


    protected void postAlertNotification(String details, Context context) {
        // Unlike the other two methods it takes its text from one string instead of the payload
        // map, and any exception after the preference load, including one from a malformed string,
        // is swallowed so nothing is posted.
        Log.d("GUM", "MessageReceivingService postAlertNotification()");
        if (isMainActivityActive(context)) {
            Log.d("GUM", "MainActivity is active, ignoring push message!");
            return;
        }

        // Get a NotificationManager to post the notification
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        if (userPrefs == null) {
            userPrefs = context.getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral", Context.MODE_MULTI_PROCESS);
        }

        Log.i("GUM", "MessageReceivingService postAlertNotification()");
        try {
            // details holds the title and the message, each closed by a '#'
            int titleStartIndex = details.indexOf("#") + 1;
            int titleEndIndex = details.indexOf("#", titleStartIndex);

            // For "x#Hi#Body#" the start is 2 and the end 4, giving "Hi"; the next start is 5 and
            // the end 9, giving "Body". Text before the first '#' is skipped, and with fewer than
            // three '#' an index of -1 reaches substring, which throws into the empty catch.
            String msgTitle = details.substring(titleStartIndex, titleEndIndex);

            titleStartIndex = titleEndIndex + 1;
            titleEndIndex = details.indexOf("#", titleStartIndex);

            String forceMessage = details.substring(titleStartIndex, titleEndIndex);
            // Create a new Intent to open MainActivity
            Intent notificationIntent = new Intent(context, MainActivity.class);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The intent carries no extras, so a fixed request code of 0 lets every alert share
            // one PendingIntent.
            PendingIntent pi = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            Notification notif = null;

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setWhen(System.currentTimeMillis())
                    .setVibrate(userPrefs.getBoolean(PrefType.VIBRATION.name(), true) ? new long[]{1000, 1000, 1000, 1000, 1000} : null)
                    .setLights(Color.BLUE, 3000, 3000)
                    .setSound(soundUri);


            int iconId = R.drawable.ic_launcher;

            if (Build.VERSION.SDK_INT >= 21) {
                iconId = R.drawable.ic_notif_chat_sm;
            }

            builder
                    .setSmallIcon(iconId)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notif_chat_lg))
                    .setContentTitle(msgTitle)
                    .setContentText(forceMessage)
                    .setContentIntent(pi)
                    .setAutoCancel(true);
            notif = builder.getNotification();
            notif.flags |= Notification.FLAG_SHOW_LIGHTS;
            notif.ledARGB = 0xFF00ff00; // Green LED
            notif.ledOnMS = 300;
            notif.ledOffMS = 1000;
            mNM.notify(R.string.notification_number, notif);
        }
        catch (Exception e){
        }
    }

    /**
     * Returns the "msgUid" int stored in the auth preferences, or 0 when none is stored, which
     * onMessageReceived treats as no user and rejects.
     */
    protected int getUserIdFromAuthPrefs(Context ctx) {

        if (authPrefs == null) {
            authPrefs = ctx.getSharedPreferences("com.briradex.authPrefs", Context.MODE_MULTI_PROCESS);
        }

        int rtnUid = authPrefs.getInt("msgUid", 0);
        return rtnUid;
    }

    public void handleSystemTrayMessage(RemoteMessage data) {

    }

    public void scheduleNotificationJob(RemoteMessage remoteMessage) {
        for (int i= 0; i<550; i++){

        }
    }
}
