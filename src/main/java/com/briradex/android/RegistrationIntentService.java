/*
 * Fetches the current Firebase Cloud Messaging registration token and stores it with the app's
 * version code. onCreate runs checkRegPrefs to open the preference files before any intent is
 * handled. onHandleIntent reads the installed version code and then requests the token
 * asynchronously. The completion listener passes the token to saveToken, which writes "fcmRegId"
 * and "versionCode" into the snsPrefs file.
 */
package com.briradex.android;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class RegistrationIntentService extends IntentService {

	public SharedPreferences snsPrefs;
	SharedPreferences userPrefs;
	public static SharedPreferences savedValues;

	public RegistrationIntentService() {
		super("GUM");
	}

	/**
	 * Reopens snsPrefs if it is null, then writes both values in one editor; apply() updates
	 * memory at once and writes to disk in the background.
	 */
	private void saveToken( String registrationId, int currentVersionCode ) {
		try {
			Log.d("GUM", "RegistrationIntentService saveToken FCM Token: |" + registrationId + "|");
			Log.d("GUM", "RegistrationIntentService saveToken versionCode: " + currentVersionCode);
			if( snsPrefs == null ) {
				snsPrefs = getApplicationContext().getSharedPreferences("com.drarora.chat.rooms.test.snsPrefs", Context.MODE_MULTI_PROCESS);
			}
			int currentPrefsVersionCode = snsPrefs.getInt("versionCode", -1);
			Log.d("GUM", "RegistrationIntentService saveToken FCM Token " + registrationId);

			SharedPreferences.Editor editor = snsPrefs.edit();
			editor.putString("fcmRegId", registrationId);
			editor.putInt("versionCode", currentVersionCode);
			editor.apply();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Later assignments win: savedValues ends in multi-process mode and userPrefs on the
	 * prefsGeneral file rather than the default preferences.
	 */
	public void checkRegPrefs() {
		String PREF_FILE = getString(R.string.preferences);
		savedValues = getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		snsPrefs = getApplicationContext().getSharedPreferences("com.drarora.chat.rooms.test.snsPrefs",Context.MODE_MULTI_PROCESS);

		savedValues = getSharedPreferences(PREF_FILE, Context.MODE_MULTI_PROCESS);
		//get user prefs for later use
		userPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		userPrefs = getApplicationContext().getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral", Context.MODE_MULTI_PROCESS);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		checkRegPrefs();
	}

	@Override
	public void onHandleIntent( Intent intent ) {
		try {
			final int currentVersionCode;
			try {
				// If the package lookup fails, the method returns before a token is requested, so
				// nothing is saved for this start.
				PackageInfo packInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
				currentVersionCode = packInfo.versionCode;
			} catch( Exception e ) {
				e.printStackTrace();
				return;
			}
			// getToken returns a Task, so the listener can run after onHandleIntent has returned
			// and the IntentService has stopped; currentVersionCode is final so the anonymous
			// listener can capture it.
			FirebaseMessaging.getInstance().getToken()
					.addOnCompleteListener(new OnCompleteListener<String>() {
						@Override
						public void onComplete(@NonNull Task<String> task) {
							// On a failed fetch only a warning is logged, and the previously
							// stored token stays in place.
							if( !task.isSuccessful() ) {
								Log.w("GUM", "Fetching FCM registration token failed", task.getException());
								return;
							}

							// Get new FCM registration token
							String token = task.getResult();

							Log.d("GUM", "FCM Registration token: " + token);

							saveToken(token,currentVersionCode);
						}
					});
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
}
