package com.briradex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * MainActivity registers one locally while it is in the foreground. The push services send
 * GENERAL_ACTION and leave out their notification when a receiver takes it.
 */
public class CustomBroadcast extends BroadcastReceiver {

	public static final String GENERAL_ACTION = "com.briradex.android.GENERAL_ACTION";

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
