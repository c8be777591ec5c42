/*
 * Implements the engine's ActionResolver interface for Android by routing each engine request to
 * the MainActivity held in appContext. Most methods forward straight to MainActivity or to its
 * mHelper billing helper. The others build Intents for links, sharing, email, SMS, rating and
 * image picking, and retry with a second launch when the first throws ActivityNotFoundException.
 * File uploads are queued on a single-thread executor, and clipboard reads are posted to the UI
 * thread before the result goes back to engine.inputManager. The push-permission prompt is
 * throttled by the lastPermissionRequest timestamp and by request counters kept in
 * engine.userPrefs.
 */
package com.briradex.android;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.StreamUtils;
import com.briradex.engine.EngineController;
import com.briradex.engine.StoreManager;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.UserCGAdmin;
import com.briradex.engine.admin.WallPostAdmin;
import com.briradex.engine.admin.WallResponseAdmin;
import com.briradex.engine.admin.WallThreadAdmin;
import com.briradex.engine.assets.CacheItem;
import com.briradex.engine.constants.Constants;
import com.briradex.engine.interfacing.ActionResolver;
import com.briradex.engine.network.PushMessage;
import com.briradex.engine.orm.UserTrackerWrapper;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Although this class extends MainActivity, each platform call is made on appContext cast to
 * MainActivity rather than on this object, so appContext must be a MainActivity or every such call
 * throws ClassCastException. Bare references to engine resolve on this object, which is not the
 * same reference as ((MainActivity)appContext).engine.
 */
@SuppressLint("ValidFragment")
public class ActionResolverAndroid extends MainActivity implements ActionResolver {

	SharedPreferences prefs;

	@SuppressWarnings("unused")
	static final String TYPE_GOOGLE = "com.google";
	static final String TYPE_AMAZON = "com.amazon";
	static final String AMAZON_EMAIL = "com.amazon.pim";

	/**
	 * A single worker thread runs queued uploads one at a time, in the order they were submitted,
	 * so two uploads never overlap.
	 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor();

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread running the
	 * constructor, so this object must be built on a thread that has one, such as the main thread.
	 */
	Handler uiThread;

	boolean needToShowPermissionHelpPopup;
	/**
	 * Counts each throttled check that finds notifications still denied after the native request
	 * budget is spent, and it is never reset. Only multiples of 25 open the help popup.
	 */
	int cgUiPermissionPopupCtr;
	/**
	 * Wall-clock time in milliseconds of the last native permission request or help popup. It
	 * starts at 0, so the first check always passes the one-second throttle.
	 */
	long lastPermissionRequest;
	
	
	/**
	 * This is the live activity that receives every forwarded call, and it is also the Context
	 * used for AccountManager.
	 */
	Context appContext;
	
	public ActionResolverAndroid(Context c){
		
		
		uiThread = new Handler();
		// appContext is stored once here and never replaced, so every later call targets this same
		// activity.
		appContext = c;

		needToShowPermissionHelpPopup = false;

	}
	
	@Override
	public void attemptPurchase(StoreManager.StorePurchasable purchase) {
		
		((MainActivity)appContext).buyProductGooglePlay(purchase.gp_sku, purchase.is_subscription);
		
	}
	
	@Override
	public boolean checkMainPermissions() {
		
		
		((MainActivity)appContext).log("GUM", "ActionResolverAndroid checkMainPermissions");

		// just say permissions passed on API 26+
		if(((MainActivity)appContext).getAndroidDeviceVersion() >= 26){
			((MainActivity)appContext).log("BRIRADEX", "API > 26, returning permissions true");
			return true;
		}
		
		
		if (((MainActivity)appContext).hasRequiredPermissions) {
			((MainActivity)appContext).log("GUM", "ActionResolverAndroid checkMainPermissions GET_ACCOUNTS TRUE");
			
			// A device email shorter than 2 characters counts as missing, so an empty or
			// one-character value triggers findEmail. Unlike the second branch, this check is not
			// wrapped in try.
			if(engine != null && engine.connectionManager != null && engine.connectionManager.getDeviceEmail().length() < 2){
				((MainActivity)appContext).findEmail();
			}
			
			return true;
		}
		
		((MainActivity)appContext).checkAccountsPermission();
		
		// checkAccountsPermission may show a system dialog. The flag is re-read straight away, so
		// a grant that arrives later is only seen on a later call, and this call returns false.
		if (((MainActivity)appContext).hasRequiredPermissions) {

			try{
				if(engine != null && engine.connectionManager != null && engine.connectionManager.getDeviceEmail().length() < 2){
					((MainActivity)appContext).findEmail();
				}
			}catch(Exception e){
				((MainActivity)appContext).error("BRIRADEX", "error", e);
			}
			
		
			
			return true;
		}
		
		
		
		return false;
		
		
	}
	
	
	@Override
	public void checkPushPermission(){
		
		

		
		((MainActivity)appContext).log("GUM", "ActionResolverAndroid checkPushPermission()");

		
		
		// only official users can check
	
		boolean isOfficialUser = ((MainActivity)appContext).engine.connectionManager.isOFFICIAL_USER();
		
		// Only an official user is ever prompted; anyone else leaves the method before any counter
		// or timestamp changes.
		if(!isOfficialUser){
			return;
		}
	
		
		((MainActivity)appContext).log("GUM", "ActionResolverAndroid checkPushPermission() A");
		
		// at most 2 attempts to request at the system level
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			
		
			((MainActivity)appContext).log("GUM", "ActionResolverAndroid checkPushPermission() B requests: " + ((MainActivity)appContext).engine.userPrefs.getPushPermissionNativeRequests());

			// The stored count decides the phase: with 0 or 1 native requests recorded the system
			// dialog is still used, and at 2 the method switches to the help-popup branch.
			if(((MainActivity)appContext).engine.userPrefs.getPushPermissionNativeRequests() < 2){

				((MainActivity)appContext).log("GUM", "ActionResolverAndroid checkPushPermission() C");

				
				// Any call within 1000 ms of the last request or popup falls through silently. For
				// example, with lastPermissionRequest at 5000 and the clock at 5800, nothing
				// happens.
				if(lastPermissionRequest < System.currentTimeMillis() - 1000){
					
					((MainActivity)appContext).log("GUM", "ActionResolverAndroid checkPushPermission() D");

					
					
					
					
					// Check if the notification permission has already been granted
					if (ContextCompat.checkSelfPermission((MainActivity)appContext, Manifest.permission.POST_NOTIFICATIONS) !=
							PackageManager.PERMISSION_GRANTED) {
						
						((MainActivity)appContext).log("GUM", "ActionResolverAndroid checkPushPermission() E");

						// Request the notification permission
						ActivityCompat.requestPermissions((MainActivity)appContext, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);

						((MainActivity)appContext).engine.userPrefs.recordPushPermissionNativeRequest();
						// The request is recorded in prefs and in memory only when the dialog was
						// actually requested, so a call that finds the permission already granted
						// spends none of the budget of 2.
						lastPermissionRequest = System.currentTimeMillis();
						
					} 
					
				}
				
				
				
			}else{

				
				((MainActivity)appContext).log("GUM", "ActionResolverAndroid checkPushPermission() F");

					// only bother if less than 6 help views
					if(((MainActivity)appContext).engine.userPrefs.getPushPermissionHelpRequests() < 6){

						// lastPermissionRequest is also used for help popups
						if(lastPermissionRequest < System.currentTimeMillis() - 1000){
							
							// The help popup is only considered while the permission is still
							// denied; once granted, this branch leaves the counter untouched.
							if (ContextCompat.checkSelfPermission((MainActivity)appContext, Manifest.permission.POST_NOTIFICATIONS) !=
									PackageManager.PERMISSION_GRANTED) {

								((MainActivity)appContext).log("GUM", "ActionResolverAndroid checkPushPermission() G");

								// For example, the 25th and 50th denied checks open the popup, and
								// the 1st to 24th only advance the counter. The prefs count of
								// help requests rises only when a popup opens, which caps popups
								// at 6 (counts 0 through 5).
								cgUiPermissionPopupCtr ++;

								// only every 25th check opens the help popup
								if (cgUiPermissionPopupCtr%25 == 0) {

									((MainActivity)appContext).engine.userPrefs.recordPushPermissionHelpRequest();
									// open help popup
									((MainActivity)appContext).engine.game.openFragment(EngineController.FragmentStateType.PERMISSIONS_PUSH_HELPER,
											false);

									// The throttle timestamp moves only when the popup opens, not
									// on the 24 silent checks in between.
									lastPermissionRequest = System.currentTimeMillis();
								}
							}
						}
						
					}
			}
		}
		
	}
	
	@Override
	public boolean checkGalleryPermissions() {
		((MainActivity) appContext).log("GUM", "ActionResolverAndroid checkGalleryPermissions()");
		return ((MainActivity)appContext).hasGalleryPermissions();
	}
	
	@Override
	public void requestGalleryPermissions(){
		((MainActivity) appContext).log("GUM", "ActionResolverAndroid requestGalleryPermissions()");
		((MainActivity)appContext).requestGalleryPermissions();
	}


	@Override
	public String getKindleEmail() {
		String possibleEmail = "";

		AccountManager manager;
		try{
			manager = AccountManager.get(appContext);
			Account[] accounts = manager.getAccounts();
			int numAccounts = accounts.length;
		}catch(Exception e){
			e.printStackTrace();

		}
		return possibleEmail;
	}

	@Override
	public void getPhoneContacts() {
		((MainActivity) appContext).getContacts();
	}

	@Override
	public String getEmail() {
		return ((MainActivity) appContext).getEmail();
	}

	@Override
	public void getSkuPrices(String itemCode, ArrayList<String> skuList) {
	
		((MainActivity)appContext).mHelper.querySkuDetails(itemCode, skuList);
	}
	
	@Override
	public void consumeProduct(String productId, String transactionId,
			String verificationString) {
		((MainActivity)appContext).mHelper.consumePurchase(verificationString);
		
	}
	
	@Override
	public void releasePreconsumeBlockGP() {
		((MainActivity)appContext).mHelper.doReleasePreconsumeBlockGP();
		
	}
	
	
	@Override
	public void enlockPreconsumeProductBlock() {
		
		// no enlock effective for android


	}
	
	
	@Override
	public void queryInventoryFromCore(){		
		((MainActivity)appContext).mHelper.restorePurchases();		
	}
	

	@Override
	public void signUpFacebook() {
		
		((MainActivity)appContext).signUpFacebook();
		
		
	}

	@Override
	public void getFacebookPicBytes(String fbId, CacheItem cacheItem){
		// Every occurrence of "fb/" is removed, not only a leading one. For example, "fb/12345"
		// becomes "12345".
		String deviceAppropriateId = fbId.replace("fb/", ""); 

		((MainActivity)appContext).getPictureBytes(deviceAppropriateId, cacheItem);

	}

	@Override
	public void getFacebookPicUrl(String fbId) {

		fbId.replace("fb/", "");
		
	}

	@Override
	public void doInviteFriend(String senderId) {
		((MainActivity)appContext).inviteFriend(senderId);
	}

	@Override
	public void goToDeviceAppPermissions() {
		((MainActivity)appContext).goToAppPermissionsSettings();
	}

	@Override
	public void goToDownloadLink(String appLink) {

		Uri uri = Uri.parse(Constants.getStoreLink() + appLink);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			((MainActivity)appContext).startActivityForResult(intent, 1204);
		} catch (ActivityNotFoundException e) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			((MainActivity)appContext).startActivityForResult(browserIntent, 1204);
		}
	}

	@Override
	public void goToLink(String link) {

		Uri uri = Uri.parse(link);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			((MainActivity)appContext).startActivityForResult(intent, 1204);
		} catch (ActivityNotFoundException e) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			((MainActivity)appContext).startActivityForResult(browserIntent, 1204);
		}
	}

	@Override
	public void goToPolicyLink(String link) {

		Uri uri = Uri.parse(link);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			((MainActivity)appContext).startActivityForResult(intent, 1203);
		} catch (ActivityNotFoundException e) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			((MainActivity)appContext).startActivityForResult(browserIntent, 1203);
		}
	}

	@Override
	public void loadBannerAd() {
		((MainActivity)appContext).resizeAdView(false);	
	}

	@Override
	public void setAdVisibility(boolean showBanner) { 

		try {
			boolean adsEnabled = engine.devManager.adsEnabled;
		} catch (Exception e) {

		}

		((MainActivity)appContext).doSetAdVisibility(false);
	}

	@Override
	public void setHomescreenBadgeCount(int badgeCount) {
		((MainActivity)appContext).setBadgeCount(badgeCount);
	}

	@Override
	public void showVideoQuestAd() {
		((MainActivity)appContext).attemptShowVideoQuestAd();
	}

	@Override
	public void sendAssetCheckerPathsToBackgroundThread(
			ArrayList<String> prioritizedTrackList, int clearingUnderMax) {
		
		Intent clearServiceIntent = new Intent((MainActivity)appContext, AssetClearingService.class);
		clearServiceIntent.putStringArrayListExtra("assetPaths", prioritizedTrackList);
		clearServiceIntent.putExtra("maxMB", clearingUnderMax);
		((MainActivity)appContext).startService(clearServiceIntent);
		
		
	}

	@Override
	public void shareAchievementAutomatic(String imageUrl,
			String entityCaption, String description) {
		
		// skip out if user disallows facebook wall posts
		if(!((MainActivity)appContext).engine.userPrefs.getAllowFacebookWallPosts()){
			return;
		}
		
				
		// checks either for linked, or properly authed
		((MainActivity)appContext).engine.connectionManager.hasFbAuthOrLink();
		
		
	}



	@Override
	public void shareAchievementManual(String entityCaption,
			String description, String dialogCaption) {

		boolean usingFacebook = ((MainActivity)appContext).engine.connectionManager.hasFbAuthOrLink();			
		
		if(!usingFacebook){
		
			
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
		
			// The shared text is the description, a newline, the fixed promo sentence, and then
			// specializer.linkForSharing appended directly after "here ".
			String descriptor = description + "\nPlay trivia with me! Get it here " + ((MainActivity)appContext).engine.specializer.linkForSharing;
			
			
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, entityCaption);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, descriptor);
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			((MainActivity)appContext).startActivityForResult(Intent.createChooser(emailIntent, "Share via"), 1013);
		
			
		}
		
	}


	@Override
	public void sendEmail(String subject, String body, String email) {
	
		
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL  , new String[]{email});
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		
		i.putExtra(Intent.EXTRA_TEXT   , body);
		
		// If no app can take the chooser intent, the user sees a toast instead of an error.
		try {
		    ((MainActivity)appContext).startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
		    ((MainActivity)appContext).showUiToast("There are no email clients installed.");
		}
		
	}


	@Override
	public void toggleDevViewVisibiity() {
		((MainActivity)appContext).toggleDevView();
		
	}

	@Override
	public void shareLinkNonFB(String deepLink, String imagePath,
			String sceneTitle, String description) {

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
	
		String descriptor = sceneTitle + "\n" + description + "\n" + deepLink;
		
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sceneTitle);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, descriptor);
		
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		

		
		
		((MainActivity)appContext).startActivityForResult(Intent.createChooser(emailIntent, "Share via"), 1001);
		
	}

	@Override
	public void shareGame(String description) {
		
		// checks either for linked, or properly authed
				boolean usingFacebook = ((MainActivity)appContext).engine.connectionManager.hasFbAuthOrLink();			
				
				if(usingFacebook){
					((MainActivity)appContext).shareTheGame(description);
				}
		
	}


	@Override
	public void startRate() {
		
		
		
		Uri uri = Uri.parse(((MainActivity)appContext).engine.specializer.deeplinkForRating);
	    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    try {
	    	((MainActivity)appContext).startActivityForResult(intent, 1003);
	    } catch (ActivityNotFoundException e) {
	        // fall back to the rating link
	        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(((MainActivity)appContext).engine.specializer.linkForRating));
	        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        ((MainActivity)appContext).startActivityForResult(browserIntent, 1003);
	    }
		
	}



	@Override
	public void getImagePathForPhotoEdit() {



		// API 33
		if (Build.VERSION.SDK_INT >= 33) {
			Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);

			((MainActivity)appContext).startActivityForResult(intent, MainActivity.REQUEST_PICK_IMAGE);
		} else {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			// CATEGORY_OPENABLE limits the results to documents that can be opened as a stream.
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");

			((MainActivity)appContext).startActivityForResult(intent, MainActivity.REQUEST_PICK_IMAGE);
		}


	}
	
	@Override
	public void restartApp(){
		((MainActivity)appContext).restartApp();
	}
	
	
	@Override
	public void startFollow() {
		
	}
	
	
	
	@Override
	public void startShare(String description, String subject) {
	
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
	
		String descriptor = description + "\n" + ((MainActivity)appContext).engine.specializer.linkForSharing;
	
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		descriptor = subject + " " + descriptor;
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, descriptor);
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		((MainActivity)appContext).startActivityForResult(Intent.createChooser(emailIntent, "Share via"), 1001);
		
	}


	@Override
	public void sendSms(String extraInfo) {

		String messageLang = ((MainActivity)appContext).engine.languageManager.getLang("SHARE_SMS_LANGUAGE"); 
		
        String message = messageLang + ((MainActivity)appContext).engine.specializer.linkForSharing;
        
        try 
        {
            // Uri.fromParts encodes extraInfo as the scheme-specific part, so characters in a
            // phone number that are special in URIs are escaped rather than parsed.
            Intent sendIntent = new Intent(
                    Intent.ACTION_VIEW,Uri.fromParts("sms", extraInfo, null));
            sendIntent.putExtra("sms_body", message);
            ((MainActivity)appContext).startActivityForResult(sendIntent, 1010);
            ((MainActivity)appContext).engine.initializer.rewardForInvites();
        } 
        catch (android.content.ActivityNotFoundException anfe) 
        {
            try
            {
            
                // This fallback runs only when the first intent found no handler. It targets the
                // same recipient through the smsto scheme and ACTION_SENDTO.
                Uri smsUri = Uri.parse("smsto:"+extraInfo);
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                smsIntent.putExtra("sms_body", message);
                smsIntent.setType("vnd.android-dir/mms-sms");
                
                ((MainActivity)appContext).startActivityForResult(smsIntent, 1010);
                ((MainActivity)appContext).engine.initializer.rewardForInvites();
            }
            catch (android.content.ActivityNotFoundException anfe2)
            {
                engine.actionResolver.trackEvent("error", "sms sharing error", anfe2.toString());
               
            }
            
        }
        catch(Exception ex) 
        {
            engine.actionResolver.trackEvent("error", "sms sharing error", ex.toString());
        }
		
		
	}


	@Override
	public String getAndroidPackageName() {
		
		return ((MainActivity)appContext).PACKAGE_NAME;
	}


	@Override
	public void onPurposefulCloseForeground() {
		
		((MainActivity)appContext).onPurposefulCloseForeground();
		
	}

	@Override
	public void trackScreen(String string) {
		
	}

	@Override
	public void trackEvent(String string, String string2, String string3) {
		
	}

	@Override
	public void shareLink(final String deepLink, final String imagePath, final String payload, final String description, final boolean doRefresh) {

		runOnUiThread( new Runnable() {
	            @Override
	            public void run() {

	            }
	        });
		
		
	}

	@Override
	public void getClipboardContents(final EngineController engine) {

		
			runOnUiThread( new Runnable() {
	            @Override
	            public void run() {

	            	
	            	ClipboardManager cmb = (ClipboardManager) ((MainActivity)appContext).getSystemService(CLIPBOARD_SERVICE); 
	            	CharSequence clipText = cmb.getText();
	            	// A null clip becomes the empty string. Concatenating with "" turns any
	            	// CharSequence, including styled text, into a plain String.
	            	String clipBoardContent = clipText == null ? "" : "" + clipText;
	            	if(clipBoardContent.startsWith("content://")){
	            		clipBoardContent = "";
	            	}
	            	
	            	engine.inputManager.onPasteContentGrabbed(clipBoardContent);
	
	            }
	        });
		
		
	}


	public boolean doUploadSfsFile(final File gumPicFile, final String uploadUrl, String intendedPath){
		
		String newUploadUrl = uploadUrl.replace("http", "https");
		newUploadUrl = newUploadUrl.replace("8080", "8443");
		
		HttpEntity httpent = null;

		try {
			
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			// BROWSER_COMPATIBLE mode writes multipart headers the way web browsers do.
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			FileBody fb = new FileBody(gumPicFile);
			builder.addPart("file", fb);
			httpent = builder.build();

			
			HttpClient httpclient = new DefaultHttpClient();
			try {
				
			HttpEntityEnclosingRequestBase httprequest = new HttpPost(newUploadUrl);

			httprequest.setEntity(httpent);

			HttpResponse response = httpclient.execute(httprequest);
			
			// The HTTP status code is not read, so any non-null response counts as success and
			// triggers the "uploaded" alert.
			if(response != null){
					
					// The alert is skipped quietly when the activity's engine or its alert manager
					// is not yet set, and the upload still reports success.
					if(((MainActivity)appContext).engine != null && ((MainActivity)appContext).engine.alertManager != null){
						((MainActivity)appContext).engine.alertManager.alert(engine.languageManager.getLang("ALERT_PIC_UPLOADED"));
					}
				
				return true;

			}else{
				Log.e("GUM", "ActionResolver uploadSfsFile response is null");
			}
			
			
			} catch (Exception e) {
				
				Log.e("GUM", "ActionResolver uploadSfsFile exception: " + e.getCause());
				Log.e("GUM", "ActionResolver uploadSfsFile exception: " + e.getMessage());
				
			} finally {
				// Shutting down the connection manager in finally releases sockets on both the
				// success return and the exception path.
				httpclient.getConnectionManager().shutdown();
			}
			

		} catch (Exception e) {
			
			Log.e("GUM", "ActionResolver uploadSfsFile exception: " + e.getCause());
			Log.e("GUM", "ActionResolver uploadSfsFile exception: " + e.getMessage());
			
		}
		
		
		return false;

	}

	@Override
	public boolean uploadSfsFile(final File gumPicFile, final String uploadUrl, final String intendedPath) {

		executorService.submit(new Runnable() {
			public void run() {
			doUploadSfsFile(gumPicFile, uploadUrl, intendedPath);
			}
			});

		return true;

	}

	@Override
	public void writeJpeg(FileHandle handle, Pixmap pixmap) {

		int width = pixmap.getWidth();
		int height = pixmap.getHeight();
		int[] pixels = new int[width * height];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixmap.getPixel returns RGBA8888, but Android's ARGB_8888 Bitmap expects alpha
				// in the top byte, so each channel is shifted. For example, 0x11223344 (R=11,
				// G=22, B=33, A=44) becomes 0x44112233.
				int pixel = pixmap.getPixel(x, y);
				// RGBA8888 -> ARGB8888
				pixels[y * width + x] = (pixel & 0xff) << 24 | (pixel & 0xff000000) >>> 24 << 16
						| (pixel & 0x00ff0000) >>> 16 << 8 | (pixel & 0x0000ff00) >>> 8;
			}
		}

		OutputStream out = handle.write(false);
		try {
			Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.JPEG, 95, out);
		} finally {
			// The stream is closed in finally, so it is released even when compress throws.
			StreamUtils.closeQuietly(out);
		}
	}



	@Override
	public void showInterstitialAd() {
		
	}

	@Override
	public void loadNextInterstitialAd() {
		
	}


	@Override
	public void onDestroyPlatform() {
		
	}


	@Override
	public int pushMessageAndroid(final PushMessage push) {
		
		return 0;
	}


	@Override
	public void signOutFacebook() {


		((MainActivity)appContext).doSignOutFacebook();
		
		
	}
	@Override
	public void disconnectFacebook() {
		
	}

	@Override
	public void checkFacebookLoggedIn() {
		
	}




	@Override
	public void setCursorPositionFromTouch(int cursorPos) {
		
		((MainActivity)appContext).doSetCursorPositionFromTouch(cursorPos);
	}


	@Override
	public void setInputContentsFromApp(String inputValue,
			int cursorPos) {
		
		((MainActivity)appContext).doSetInputContentsFromApp(inputValue, cursorPos);
		
		
	}


	@Override
	public void requestSoftkeyFocus(boolean preserveInputs) {
		((MainActivity)appContext).doFocusSoftkeyInput(preserveInputs);
		
	}



	@Override
	public void persistDesktopDimens(int screenWidth, int screenHeight) {
	
		
	}


	@Override
	public void checkKeyboardHeight() {
		
	}


	@Override
	public void promptEmailPicker() {
		((MainActivity)appContext).doPromptEmailPicker();
		
	}


	@Override
	public void getAutoSuggestion(String searchText) {
		
	}

	@Override
	public void onSignUpScreenOpened() {
  
		((MainActivity)appContext).requestPlayIntegrityToken();
		((MainActivity)appContext).requestPlayAgeSignals();


		 
	}


	@Override
	public void checkSnsReg() {
		((MainActivity)appContext).checkSnsRegIds();
		
	}

	
	
	@Override
	public int pushMessageKindle(final PushMessage push) {
		return 0;
	}
	
	@Override
	public void populateUserMessagesAndPush(boolean sendPush){
		
	}

	@Override
	public void populateRegInfoUserGroup(List<PushMessage> messages, List<Integer> allUserIds) {
		
	}

	/**
	 * From here to the end of the class, each admin method has an empty body or returns a
	 * constant: roomDoStuff returns -1, adminPushMessage returns 0, and checkInternetConnection
	 * returns false. Admin calls made on Android therefore change nothing and return no data.
	 */
	@Override
	public void adminAutoHiddenPostLookup(int numPostsToLookup) {
		
	}

	@Override
	public void adminAutoHiddenResponseLookup(int numResponsesToLookup) {
		
	}

	@Override
	public int roomDoStuff(String payload, String artifacts) {
		return -1;
	}

	@Override
	public void adminAutoHiddenThreadLookup(int numThreadsToLookup) {
		
	}

	@Override
	public void adminIdThreadLookup(String wallId, String threadId) {
		
	}
	@Override
	public void adminAllThreadLookup(int pageNumber, List<Integer> roomIds, int numThreadsToLookup, int orderBy, boolean descending, boolean friendsOnly) {
		
	}

	@Override
	public void adminTopThreadFlagsLookup(AdminController.FlagType flagType, int numThreadsToLookup) {
		
	}

	@Override
	public void adminGumGemDelete(List<Integer> threadIds) {
	
	}


	@Override
	public void adminAllPostLookup(int pageNumber, List<Integer> roomIds, int numPostsToLookup, int orderBy, boolean descending, boolean friendsOnly) {
		
	}

	@Override
	public void adminAllResponseLookup(int pageNumber, List<Integer> roomIds, int numResponsesToLookup, int orderBy, boolean descending, boolean friendsOnly) {
		
	}

	@Override
	public void adminTopPostFlagsLookup(AdminController.FlagType flagType, int numPostsToLookup) {
		
	}

	@Override
	public void adminTopResponseFlagsLookup(AdminController.FlagType flagType, int numResponsesToLookup) {
		
	}

	@Override
	public void adminUserAutoPicsLookup(int userId) {
		
	}

	@Override
	public void adminLookupUserAvatar(UserCGAdmin user){
		
	}
	
	@Override
	public void adminDeletePic(int picId) {
		
	}

	@Override
	public void adminModPicRemovedUsersLookup(int lookupPage) {
		
	}

	@Override
	public void adminModMutedUsersLookup(int lookupPage) {
		
	}

	@Override
	public void adminDeleteAllAutoPicRemovals() {
		
	}

	@Override
	public void adminGetStarterLists() {
		
	}

	@Override
	public void adminGetVIPCountInfo() {
		
	}

	@Override
	public void adminTopUserFlagsLookup(AdminController.FlagType flagType, int numUsersToLookup) {
		
	}

	@Override
	public void adminAttemptGrantVip(String vipName, UserCGAdmin user, boolean grantTestVip, boolean insertNewConnection, int packageType) {
		
	}

	@Override
	public void adminAttemptVIPTransfer(UserCGAdmin donorInfo,
			UserCGAdmin currentVipInfo) {
		
	}

	@Override
	public void adminClearKicklist(){
		
	}
	@Override
	public void adminIdLookup(String userId) {
		
	}

	@Override
	public void adminIdLookupVIP(String vipId, int ghostUserId) {
		
	}

	@Override
	public void adminIdPostLookup(String wallId, String threadId, String postId) {
		
	}

	@Override
	public void adminIdResponseLookup(String wallId, String threadId, String postId, String responseId) {
		
	}

	@Override
	public  void adminRoomIdLookup(String roomId){
		
	}
	@Override
	public  void adminRoomNameLookup(String roomName){
		
	}
	
	@Override
	public void adminTestIAPLookup() {
		
	}

	@Override
	public void adminNameLookup(String userName) {
		
	}

	@Override
	public void adminNameLookupVIP(String vipName, int ghostUserId) {
		
	}

	@Override
	public void adminExportUserData(List<Integer> userIds) {
		
	}

	@Override
	public void adminBanUserEmail(UserTrackerWrapper tracker, String newBannedEmail) {
		
	}

	@Override
	public void adminBanUserImei(UserTrackerWrapper tracker, String newBannedImei) {
		
	}

	@Override
	public void adminScheduleBan(UserTrackerWrapper tracker, boolean perm, boolean shouldScramble) {
		
	}

	@Override
	public void adminScramblePassword(UserTrackerWrapper tracker) {
		
	}

	@Override
	public void adminDeleteUser(int userId) {
		

	}

	@Override
	public void adminBanUserSerial(UserTrackerWrapper tracker, String newBannedSerial) {
		
	}

	@Override
	public void adminBanUserFprintSpecial(UserTrackerWrapper tracker, String newBannedFprint) {
		
	}

	@Override
	public int adminPushMessage(PushMessage push) {

		return 0;
	}
	
	@Override
	public void adminDestroyQueryManager() {
		
	}

	@Override
	public void adminDeleteReport(AdminController.FlagType flagType, int reportId) {
		
	}

	@Override
	public void adminBanUserFingerprint(UserTrackerWrapper tracker, String newBannedFingerprint) {
		
	}

	@Override
	public void adminBanUserGsfId(UserTrackerWrapper tracker, String newBannedGsfId) {
		
	}

	@Override
	public void adminBanUserUuid(UserTrackerWrapper tracker, String newBannedUuid) {
		
	}

	@Override
	public void adminBanUserDeviceModel(UserTrackerWrapper tracker, String newBannedDeviceModel) {
		
	}

	@Override
	public void adminBanIosToken(String iosToken, UserTrackerWrapper trackerInfo, boolean sendEmail,
			String explanation) {

		
	}

	@Override
	public void adminMuteUser(UserTrackerWrapper tracker, int reportFlagId, boolean isCensor) {
		
	}

	@Override
	public void adminUuidLookup(String uuid) {
		
	}

	@Override
	public void adminAttemptVipTierChange(String lookupName, UserCGAdmin user) {
		
	}
	@Override
	public void adminAttemptVipAddonChange(String lookupName, UserCGAdmin user) {
		
	}

	@Override
	public void adminHidePostManual(WallPostAdmin post) {
		
	}

	@Override
	public void adminHideResponseManual(WallResponseAdmin response) {
		
	}

	@Override
	public void adminHideThreadManual(WallThreadAdmin thread) {
		
	}


	@Override
	public void adminReloadBanCache() {
		
	}

	@Override
	public boolean checkInternetConnection() {

		
		return false;
	}
		
 
	
}
