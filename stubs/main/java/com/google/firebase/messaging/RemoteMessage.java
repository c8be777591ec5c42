// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): a data
// message read from a Bundle; "from" is the sender and every other string entry is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (!key.equals("from") && bundle.get(key) instanceof String) data.put(key, bundle.getString(key));
        }
        return data;
    }

    /** Data messages only: there is no notification payload. */
    public Notification getNotification() {
        return null;
    }

    public static class Notification {
    }
}
