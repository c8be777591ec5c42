package com.briradex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briradex.host.ShadowAndroidGraphics;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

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
        app.getSharedPreferences("com.briradex.authPrefs", Context.MODE_PRIVATE).edit().putInt("msgUid", 42).commit();
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        notificationManager = app.getSystemService(NotificationManager.class);
    }

    private List<Notification> receive(String targetUid) {
        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("tuid", targetUid);
        data.putString("default", "x#Hello#See you in the lobby#");
        service.onMessageReceived(new RemoteMessage(data));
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

        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, receive("42").size());

        activity.pause();
        assertEquals(1, receive("42").size());
    }
}
