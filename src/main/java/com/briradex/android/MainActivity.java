/*
 * Hosts the engine inside the Android activity and carries out what it asks of the platform:
 * permissions, the account e-mail, contacts, gallery picks, billing, the push registration id,
 * Play Integrity and age signals, and soft-keyboard text. onCreate builds EngineController around
 * ActionResolverAndroid, hangs libGDX's view in the layout, routes BACK to the engine and adds a
 * hidden EditText whose text flows to engine.inputManager. Results come back through
 * onActivityResult and onRequestPermissionsResult, told apart by the REQUEST_ codes, and are
 * passed on to the engine's managers. Game-side callbacks are posted to the render thread with
 * Gdx.app.postRunnable, while view and billing work moves to the UI thread with runOnUiThread.
 */
package com.briradex.android;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.briradex.android.billing6.MyBillingImpl;
import com.briradex.android.deeplink.DeepLinkRouter;
import com.briradex.android.integrity.PlayAgeSignalsHelper;
import com.briradex.android.integrity.PlayIntegrityHelper;
import com.briradex.drarora.android.BuildConfig;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.CacheItem;
import com.briradex.engine.orm.PhoneContact;
import com.briradex.engine.orm.PriceGpSkuWrapper;
import com.google.android.play.agesignals.AgeSignalsResult;

import rewardedvideo.RewardedVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The launcher activity. It runs the engine in libGDX's view inside R.layout.main and does for
 * ActionResolverAndroid, MyBillingImpl and the services what they ask of the platform. Started
 * with the boolean extra "adminPriv" set, it runs the admin console.
 */
public class MainActivity extends AndroidApplication {

	static final String APP_KEY = BuildConfig.APPLICATION_ID;
	/**
	 * Chosen once, when the class loads: API 33 and up reads media images, older versions read
	 * external storage. The check and the request both use it, so they always ask about the same
	 * permission.
	 */
	static final String GALLERY_PERMISSION = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
	/**
	 * These codes tell the results apart in onActivityResult and onRequestPermissionsResult, so
	 * they must stay distinct.
	 */
	static final int REQUEST_PICK_IMAGE = 1055, REQUEST_GALLERY_PERMISSION = 1056, REQUEST_ACCOUNTS_PERMISSION = 1057, REQUEST_PICK_EMAIL = 1058;

	public EngineController engine;
	MyBillingImpl mHelper;
	String PACKAGE_NAME;
	/**
	 * Set by checkAccountsPermission and overwritten by the accounts permission result.
	 */
	boolean hasRequiredPermissions;

	DeepLinkRouter deepLinkRouter;
	/**
	 * True only until the first onStart, so the deep-link router can tell a launch from a return
	 * to the foreground.
	 */
	boolean coldStart = true;
	CustomBroadcast activeReceiver;
	/** Hidden field that takes the soft keyboard's text for the engine's focused input field. */
	EditText softkeyInput;
	PlayIntegrityHelper playIntegrityHelper;
	PlayAgeSignalsHelper playAgeSignalsHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PACKAGE_NAME = getPackageName();
		Locale locale = Locale.getDefault();

		ActionResolverAndroid actionResolver = new ActionResolverAndroid(this);
		// Language and country are passed as three-letter ISO codes. The country is lower-cased
		// under Locale.ROOT so the device's own casing rules cannot change it; en_US gives "eng"
		// and "usa".
		engine = new EngineController(actionResolver, "ANDROID", getIntent().getBooleanExtra("adminPriv", false), APP_KEY,
				locale.getISO3Language(), locale.getISO3Country().toLowerCase(Locale.ROOT));
		// ActionResolverAndroid also reads the engine through its own inherited field.
		actionResolver.engine = engine;

		// The layout must be set before the containers below can be found.
		setContentView(R.layout.main);
		((ViewGroup) findViewById(R.id.fragment_container)).addView(initializeForView(engine, new AndroidApplicationConfiguration()));
		// libGDX's view catches BACK (EngineController.create) for an input processor, which the screens leave
		// unset, so the engine takes it here, once a press.
		input.addKeyListener((view, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				engine.onBackPressed();
			}
			// Any BACK event, down or up, is consumed, so the activity's default back handling
			// never runs while libGDX's view has focus; other keys pass on.
			return keyCode == KeyEvent.KEYCODE_BACK;
		});

		// Transparent and sized 1x1 pixel when added to relLayout, it is never seen; it only holds
		// the keyboard connection.
		softkeyInput = new EditText(this);
		softkeyInput.setSingleLine();
		softkeyInput.setAlpha(0f);
		softkeyInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Called on the UI thread with the field's whole current text, not just the
				// changed run. InputField.onFocusTextChanged replaces its content with it.
				engine.inputManager.onFocusTextChanged(s, start, before, count);
			}

			public void afterTextChanged(Editable s) {
			}
		});
		softkeyInput.setOnEditorActionListener((view, actionId, event) -> {
			// Enter is handled on the render thread. Returning true consumes the editor action, so
			// the keyboard's default action does not run.
			Gdx.app.postRunnable(() -> engine.inputManager.onEnterPressed());
			return true;
		});
		((ViewGroup) findViewById(R.id.relLayout)).addView(softkeyInput, 1, 1);

		mHelper = new MyBillingImpl();
		mHelper.initialize(this);
		deepLinkRouter = new DeepLinkRouter(this, engine, getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral", MODE_PRIVATE));
		activeReceiver = new CustomBroadcast();

		// ANDROID_ID can be null; String.valueOf turns that into "null" so getBytes cannot throw.
		// nameUUIDFromBytes then derives the same name-based UUID from the same id on every run.
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		engine.logDeviceInfoAsync(UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString(), "", "",
				BuildConfig.VERSION_NAME, locale.toString(), Build.MODEL, "", Build.FINGERPRINT, Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The router must see coldStart before it is cleared, so only the first onStart passes
		// true.
		deepLinkRouter.onStart(getIntent(), coldStart);
		coldStart = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the newest intent, so the next onStart and restartApp read it instead of the
		// launch intent.
		setIntent(intent);
		deepLinkRouter.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While registered, the push services see the app as open and post no notification.
		LocalBroadcastManager.getInstance(this).registerReceiver(activeReceiver, new IntentFilter(CustomBroadcast.GENERAL_ACTION));
		mHelper.onActivityResume();
	}

	@Override
	protected void onPause() {
		// Unregistered before super.onPause, pairing with the registration in onResume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(activeReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mHelper.onDestroy();
		super.onDestroy();
	}

	/** Reached while the keyboard field has focus; otherwise the key listener on libGDX's view gives BACK to the engine. */
	@Override
	public void onBackPressed() {
		engine.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and empty results are dropped, and the engine gets no call.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_PICK_EMAIL) {
			// The account chooser returns the picked account's name under KEY_ACCOUNT_NAME.
			engine.connectionManager.setDeviceEmail(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
		} else if (requestCode == REQUEST_PICK_IMAGE && data.getData() != null) {
			// The engine opens the picture from a file path, so the picked content is copied first.
			File picked = new File(getCacheDir(), "picked_image");
			// Every pick overwrites the same cache file. The copy runs in 8 KB chunks until read
			// returns -1 at the end.
			try (InputStream in = getContentResolver().openInputStream(data.getData()); OutputStream out = new FileOutputStream(picked)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
				int orientation = new ExifInterface(picked.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				// Maps the EXIF tag to a clockwise rotation; ROTATE_90 gives 90, and mirrored or
				// missing tags give 0.
				int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
						: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
				engine.assetUploader.imageSelectedFromGallery(picked.getAbsolutePath(), degrees);
			} catch (Exception e) {
				// An unopenable URI, a write error or unreadable EXIF is logged, and the engine
				// then gets no image.
				error("GUM", "MainActivity picked image copy failed", e);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Each request here asks for one permission, so only the first result counts. An empty
		// array, as from an interrupted request, counts as denied.
		boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		if (requestCode == REQUEST_GALLERY_PERMISSION) {
			engine.assetCacher.onGalleryPermissionsResult(granted);
		} else if (requestCode == REQUEST_ACCOUNTS_PERMISSION) {
			hasRequiredPermissions = granted;
			// This runs on the UI thread, so the game callbacks are posted to the render thread.
			Gdx.app.postRunnable(granted ? () -> engine.game.onRequiredPermissionsAgreed() : () -> engine.game.onMainPermissionsDenied());
		}
	}

	int getAndroidDeviceVersion() {
		return Build.VERSION.SDK_INT;
	}

	void checkAccountsPermission() {
		// When the permission is already held, no prompt opens and onRequestPermissionsResult
		// never fires; callers read hasRequiredPermissions instead.
		hasRequiredPermissions = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;
		if (!hasRequiredPermissions) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_ACCOUNTS_PERMISSION);
		}
	}

	/** The first Google account's name, or "" when the device shows none. */
	String getEmail() {
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		return accounts.length > 0 ? accounts[0].name : "";
	}

	void findEmail() {
		engine.connectionManager.setDeviceEmail(getEmail());
	}

	/** The engine takes the picked account when it resumes. */
	void doPromptEmailPicker() {
		// The engine is marked as waiting before the chooser opens. The answer arrives in
		// onActivityResult under REQUEST_PICK_EMAIL.
		engine.setWaitingForEmail();
		startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null), REQUEST_PICK_EMAIL);
	}

	/** Hands the engine the phone's contacts when reading them is allowed. */
	void getContacts() {
		// Without the permission it returns without calling setPhoneContacts, and nothing asks for
		// the permission here.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		List<PhoneContact> contacts = new ArrayList<PhoneContact>();
		// The Phone table has one row per number, so a contact with two numbers is listed twice. A
		// null cursor skips the loop and hands over an empty list.
		try (Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
			while (c != null && c.moveToNext()) {
				PhoneContact contact = new PhoneContact();
				contact.name = c.getString(0);
				contact.number = c.getString(1);
				contacts.add(contact);
			}
		}
		engine.initializer.setPhoneContacts(contacts);
	}

	boolean hasGalleryPermissions() {
		return ContextCompat.checkSelfPermission(this, GALLERY_PERMISSION) == PackageManager.PERMISSION_GRANTED;
	}

	void requestGalleryPermissions() {
		ActivityCompat.requestPermissions(this, new String[]{GALLERY_PERMISSION}, REQUEST_GALLERY_PERMISSION);
	}

	void goToAppPermissionsSettings() {
		// Opens this app's details page in the system settings, where the user can grant
		// permissions that were denied.
		startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	void buyProductGooglePlay(final String sku, final boolean isSub) {
		// The purchase flow is started on the UI thread, whatever thread the request came from.
		runOnUiThread(() -> mHelper.attemptPurchase(sku, isSub));
	}

	public void sendPricesOnUithread(ArrayList<PriceGpSkuWrapper> prices) {
		// Passes the prices straight on, on the calling thread, with no thread hop here.
		engine.storeManager.onPricesFound(prices);
	}

	public void closeSubscripFragsOnUiThread() {
		Gdx.app.postRunnable(() -> engine.game.closeFragment(EngineController.FragmentStateType.VIP_POPUP));
	}

	/** Gives the engine the stored push registration id; without one, or after an update, registers anew. */
	void checkSnsRegIds() {
		// With MODE_MULTI_PROCESS the platform reloads the file when it is opened if another
		// process has changed it.
		SharedPreferences snsPrefs = getSharedPreferences("com.drarora.chat.rooms.test.snsPrefs", MODE_MULTI_PROCESS);
		String regId = snsPrefs.getString("fcmRegId", "");
		// Registers anew when no id is stored or the stored versionCode differs from this build's;
		// a stored 41 under build 42 starts the service, and a missing versionCode (-1) does too.
		if (regId.length() == 0 || snsPrefs.getInt("versionCode", -1) != BuildConfig.VERSION_CODE) {
			startService(new Intent(this, RegistrationIntentService.class));
		}
		// The stored id is passed at once, even while a new registration has just been started.
		engine.connectionManager.setGcmRegId(regId);
	}

	void requestPlayIntegrityToken() {
		if (playIntegrityHelper == null) {
			// Created once and reused. The project number is parsed from a string resource, and
			// parseLong throws if the resource is not numeric.
			playIntegrityHelper = new PlayIntegrityHelper(this, Long.parseLong(getString(R.string.project_number)), new PlayIntegrityHelper.Listener() {
				public void onPrepared() {
				}

				public void onTokenReceived(String token) {
					engine.connectionManager.onGpIntegrityTokenReceived(token);
				}

				public void onError(int errorCode, String message, Throwable cause) {
					log("GUM", "MainActivity Play Integrity error " + errorCode + ": " + message);
				}
			});
		}
		// Each call asks for a new token; the listener hands it to the connection manager.
		playIntegrityHelper.prepareAndRequestPing();
	}

	void requestPlayAgeSignals() {
		if (playAgeSignalsHelper == null) {
			playAgeSignalsHelper = new PlayAgeSignalsHelper(this, new PlayAgeSignalsHelper.Listener() {
				public void onPrepared() {
				}

				public void onAgeSignalsReceived(AgeSignalsResult r) {
					// Absent Integer fields become -1. userStatus is also sent as text, which is
					// "null" when absent.
					engine.connectionManager.onAndroidAgeSignals(r.userStatus() == null ? -1 : r.userStatus(), String.valueOf(r.userStatus()),
							r.ageLower() == null ? -1 : r.ageLower(), r.ageUpper() == null ? -1 : r.ageUpper(), r.installId(), r.mostRecentApprovalDate());
				}

				public void onError(int errorCode, String message, Throwable cause) {
					engine.connectionManager.onAndroidAgeSignalsErrorCode("" + errorCode);
				}
			});
		}
		playAgeSignalsHelper.prepareAndRequest();
	}

	void doFocusSoftkeyInput(final boolean password) {
		runOnUiThread(() -> {
			// The password variation makes the keyboard treat the text as a password. InputField
			// masks its own drawing on its own.
			softkeyInput.setInputType(InputType.TYPE_CLASS_TEXT | (password ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0));
			softkeyInput.requestFocus();
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(softkeyInput, 0);
		});
	}

	void doSetInputContentsFromApp(final String text, final int cursorPos) {
		runOnUiThread(() -> {
			softkeyInput.setText(text);
			// The selection is clamped to the text length so setSelection cannot throw; with "abc"
			// and cursorPos 255 it lands at 3.
			softkeyInput.setSelection(Math.min(cursorPos, softkeyInput.length()));
		});
	}

	void doSetCursorPositionFromTouch(final int cursorPos) {
		runOnUiThread(() -> softkeyInput.setSelection(Math.min(cursorPos, softkeyInput.length())));
	}

	void showUiToast(final String message) {
		runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_LONG).show());
	}

	/** Sends the launcher badge broadcast that launchers with badges listen for; 0 clears it. */
	void setBadgeCount(int count) {
		Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		badge.putExtra("badge_count", count);
		badge.putExtra("badge_count_package_name", getPackageName());
		// The package and class name tell the launcher which icon carries the badge.
		badge.putExtra("badge_count_class_name", MainActivity.class.getName());
		sendBroadcast(badge);
	}

	/** Starts this activity anew with the same extras, so the admin console stays one. */
	void restartApp() {
		// makeRestartActivityTask clears the current task, and putExtras copies the old intent's
		// extras, adminPriv included. finish then ends this instance.
		startActivity(Intent.makeRestartActivityTask(new ComponentName(this, MainActivity.class)).putExtras(getIntent()));
		finish();
	}

	void onPurposefulCloseForeground() {
		// Passing true moves the whole task to the back even when this activity is not its root.
		moveTaskToBack(true);
	}

	/** No Facebook on this build: a sign-in ends as cancelled. */
	void signUpFacebook() {
		engine.netManager.onFacebookLoginCancelled();
	}

	/** No Facebook on this build: the picture is treated as not found. */
	void getPictureBytes(String fbId, CacheItem cacheItem) {
		// The item is marked as missing on the web, so nothing waits for a download.
		cacheItem.setExistsOnWeb(false);
	}

	/** Shows the video quest's rewarded video; watched to its end, the quest's reward is reported. */
	void attemptShowVideoQuestAd() {
		// The reward amount is read when the reward callback fires, not when the video starts.
		runOnUiThread(() -> RewardedVideo.show(() -> engine.storeManager.onVideoAdRewarded("Gum", engine.storeManager.nextVideoQuestReward)));
	}

	// No Facebook, ads or platform dev view on this build: these have nothing to do.
	void doSignOutFacebook() {
	}

	void inviteFriend(String ids) {
	}

	void shareTheGame(String description) {
	}

	void resizeAdView(boolean show) {
	}

	void doSetAdVisibility(boolean visible) {
	}

	void toggleDevView() {
	}
}
