/*
 * Tests MyFirebaseMessagingService's handling of incoming messages: whether a notification is
 * shown, what it says and what tapping it does. It also tests the push registration that sign-in
 * starts. setUp stores msgUid 42 and creates the service, and receive sends one message addressed
 * to a given user id. The last two tests run the whole app, with GameServer responders recording
 * what the client sends.
 */
package com.briradex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.host.ShadowAndroidGraphics;
import com.drarora.ui.fragments.AppRun;
import com.google.firebase.messaging.RemoteMessage;
import com.smartfoxserver.v2.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class PushNotificationTest {

    MyFirebaseMessagingService service;
    NotificationManager notificationManager;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // A fresh manager: activities that earlier tests left resumed stay registered in the old one.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // msgUid 42 is the id that a message's tuid must match for it to be shown. receive with 7
        // therefore shows nothing.
        app.getSharedPreferences("com.briradex.authPrefs", Context.MODE_PRIVATE).edit().putInt("msgUid", 42).commit();
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        notificationManager = app.getSystemService(NotificationManager.class);
    }

    private List<Notification> receive(String targetUid) {
        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("tuid", targetUid);
        // The default value holds '#'-separated fields. The first test expects its second and
        // third fields as the notification's title and text.
        data.putString("default", "x#Hello#See you in the lobby#");
        service.onMessageReceived(new RemoteMessage(data));
        // Returns every notification shown so far in the test, not only this message's, so later
        // counts include earlier calls.
        return shadowOf(notificationManager).getAllNotifications();
    }

    @Test
    public void messageForTheSignedInUserShowsItsNotification() {
        List<Notification> shown = receive("42");
        assertEquals(1, shown.size());
        assertEquals("Hello", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("See you in the lobby", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void noNotificationForAnotherUserOrWhileTheAppIsInFront() {
        assertEquals(0, receive("7").size());

        // While MainActivity is set up and resumed, even a message for 42 shows nothing. After
        // pause(), the same message is shown.
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, receive("42").size());

        activity.pause();
        assertEquals(1, receive("42").size());
    }

    /**
     * Set by start() for the tests that run the whole app.
     */
    AppRun run;
    MainActivity activity;
    EngineController engine;

    /** Starts the app to its first screen; the server stand-in knows ann (id 42, password "secret"). */
    private void start() throws InterruptedException {
        AppRun.answerSignIn();
        run = AppRun.start();
        activity = run.activity;
        engine = run.engine;
    }

    @Test
    public void tappingAPrivateMessageNotificationOpensTheThread() throws InterruptedException {
        List<Integer> threadsAsked = new ArrayList<Integer>();
        // Records the other_id of each Messaging.getThread request and answers with nothing, since
        // the test only needs to see that the request was made.
        GameServer.responders.put("Messaging.getThread", (in, user) -> {
            threadsAsked.add(in.getInt("other_id"));
            return null;
        });
        start();
        engine.netManager.loginSfsExistingEmail("ann", "secret", false);
        // Waits until sign-in has reached the HOME state with its home screen initialized.
        run.until(() -> engine.state.stateType == EngineStateType.HOME && engine.game.isHomeScreenInitialized());

        // The app goes to the background (what onPause does for the push services; libGDX's own
        // pause waits for a GL thread that the host doesn't have).
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(activity.activeReceiver);
        // A private-message payload for user 42 that names user 9 as the other side of the thread.
        Bundle data = new Bundle();
        data.putString("tuid", "42");
        data.putString("type", "pm");
        data.putString("user_id_other", "9");
        data.putString("forceTitle", "bob");
        data.putString("forceMessage", "hi ann");
        service.onMessageReceived(new RemoteMessage(data));
        // This is the only notification posted in this test, so index 0 is this message's.
        Notification shown = shadowOf(notificationManager).getAllNotifications().get(0);

        // Delivering the notification's saved content intent as a new intent is what a tap does.
        // The engine must then focus the thread with user 9 and request it from the server.
        activity.onNewIntent(shadowOf(shown.contentIntent).getSavedIntent());
        run.until(() -> !threadsAsked.isEmpty());
        assertEquals(9, engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUserId());
        assertEquals(9, (int) threadsAsked.get(0));
    }

    @Test
    public void signInRegistersForPushAndSendsTheTokenWithTheDeviceInfo() throws InterruptedException {
        List<String> regIdsSent = new ArrayList<String>();
        // Records the gcmRegId carried by each $Account.logInfo request.
        GameServer.responders.put("$Account.logInfo", (in, user) -> {
            regIdsSent.add(in.getUtfString("gcmRegId"));
            return null;
        });
        start();
        engine.netManager.loginSfsExistingEmail("ann", "secret", false);
        // The platform runs the registration service that the sign-in started.
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Sign-in started RegistrationIntentService. The test builds that service and runs
        // onHandleIntent itself, with the same intent.
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, registration).create().get().onHandleIntent(registration);
        run.until(() -> !regIdsSent.isEmpty());

        // The token is read from the preferences file. It must be non-empty and equal both the
        // ConnectionManager's value and the first value sent to the server.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("com.drarora.chat.rooms.test.snsPrefs", Context.MODE_PRIVATE)
                .getString("fcmRegId", "");
        assertFalse(token.isEmpty());
        assertEquals(token, engine.connectionManager.getGcmRegId());
        assertEquals(token, regIdsSent.get(0));
    }
}
