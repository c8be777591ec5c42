/*
 * Declares the calls that shared engine code makes into the platform layer. These cover sharing
 * and links, sign-in, push messages, ads and analytics, clipboard and keyboard, permissions,
 * in-app purchases, file output, and a large set of admin lookups and moderation actions. Most
 * methods return void, so their results must reach the engine by some other path than a return
 * value. Only a few return a String, int or boolean directly.
 */
package com.briradex.engine.interfacing;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.briradex.engine.EngineController;
import com.briradex.engine.StoreManager;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.UserCGAdmin;
import com.briradex.engine.admin.WallPostAdmin;
import com.briradex.engine.admin.WallResponseAdmin;
import com.briradex.engine.admin.WallThreadAdmin;
import com.briradex.engine.assets.CacheItem;
import com.briradex.engine.network.PushMessage;
import com.briradex.engine.orm.UserTrackerWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public interface ActionResolver {

    String getAndroidPackageName();
    void shareAchievementAutomatic(String title, String message, String url);
    void shareAchievementManual(String title, String message, String url);
    void shareGame(String message);
    void onPurposefulCloseForeground();
    void adminLookupUserAvatar(UserCGAdmin userToLookup);
    void adminDestroyQueryManager();
    void requestSoftkeyFocus(boolean focus);
    /**
     * Sets the text and a cursor index in a single call, so the two arrive together.
     */
    void setInputContentsFromApp(String bufferIn, int cursorPos);
    /**
     * This and the next method each take a PushMessage and return an int, as adminPushMessage
     * further down does.
     */
    int pushMessageAndroid(PushMessage message);
    int pushMessageKindle(PushMessage message);
    void promptEmailPicker();
    String getEmail();
    String getKindleEmail();
    void startRate();
    void startFollow();
    void goToDownloadLink(String link);
    /**
     * The only caller here is MyInputProcessor.paste, which passes its engine. With a void return,
     * the clipboard text does not come back through this call.
     */
    void getClipboardContents (EngineController engine);
	void startShare(String title, String message);
	void getAutoSuggestion(String url);
	void goToPolicyLink(String link);
	/**
	 * Takes a libGDX FileHandle as the target and a Pixmap as the image; the JPEG encoding is left
	 * to the implementation.
	 */
	void writeJpeg(FileHandle fileHandle, Pixmap pixmap);
	void signUpFacebook();
	void signOutFacebook();
	void sendSms(String message);
	void sendEmail(String subject, String body, String email);
	void persistDesktopDimens(int width, int height);
	/**
	 * Returns the permission state as a boolean. checkGalleryPermissions below does the same,
	 * while requestGalleryPermissions returns nothing.
	 */
	boolean checkMainPermissions();
    void shareLink(String title, String body, String url, String imageUrl, boolean mustBeFbApp);
	void shareLinkNonFB(String title, String body, String url, String imageUrl);
	void goToLink(String url);
	void checkSnsReg();
	void doInviteFriend(String writeLocation);
	void getFacebookPicUrl(String downloadUrl);
	void getFacebookPicBytes(String downloadUrl, CacheItem cacheItem);
	void disconnectFacebook();
	void toggleDevViewVisibiity();
    int roomDoStuff(String param, String paramTwo);
    void getPhoneContacts();
    void setAdVisibility(boolean visible);
    void checkPushPermission();
    void loadBannerAd();
    void loadNextInterstitialAd();
    void trackScreen(String screenName);
    void trackEvent(String category, String action, String label);
    /**
     * One of the few calls that gives the engine an immediate boolean answer rather than a later
     * callback.
     */
    boolean checkInternetConnection();
    void showInterstitialAd();
    void onDestroyPlatform();
    void setHomescreenBadgeCount(int count);
    void onSignUpScreenOpened();
    void populateUserMessagesAndPush(boolean populateUsersToCompareAgainst);
    /**
     * Takes messages and user ids as two separate lists; the signature does not tie an entry in
     * one list to an entry in the other.
     */
    void populateRegInfoUserGroup(List<PushMessage> messages, List<Integer> userIds);
    void showVideoQuestAd();
    /**
     * Pairs a use-case string with the list of product names whose prices are wanted.
     */
    void getSkuPrices(String useCase, ArrayList<String> productNames);
    void adminGetVIPCountInfo();
    void setCursorPositionFromTouch(int pos);
    void checkFacebookLoggedIn();
    void goToDeviceAppPermissions();
    void adminModMutedUsersLookup(int page);
    /**
     * The duration is a plain int, so its unit comes only from the parameter name.
     */
    void adminMuteUser(UserTrackerWrapper targetWrapper, int muteDurationMinutes, boolean warn);
    void adminModPicRemovedUsersLookup(int page);
    void adminUuidLookup(String uuid);
    /**
     * The ban calls from here through adminBanUserGsfId, and the device-model and fingerprint
     * variants below, all take the same pair: the target wrapper and the name of the user who
     * issued the ban.
     */
    void adminBanUserUuid(UserTrackerWrapper targetWrapper, String sourceUsername);
    void adminBanUserEmail(UserTrackerWrapper targetWrapper, String sourceUsername);
    void adminBanUserImei(UserTrackerWrapper targetWrapper, String sourceUsername);
    void adminBanUserSerial(UserTrackerWrapper targetWrapper, String sourceUsername);
    void adminBanUserGsfId(UserTrackerWrapper targetWrapper, String sourceUsername);
    void adminIdLookup(String id);
    void adminNameLookup(String userName);
    void adminIdLookupVIP(String id, int tier);
    void adminNameLookupVIP(String name, int tier);
    /**
     * Differs from the other ban calls: the user name comes first, followed by an on-the-fly flag
     * and an extra string.
     */
    void adminBanIosToken(String sfsUserName, UserTrackerWrapper targetWrapper, boolean onTheFly, String rpt);
    void adminBanUserDeviceModel(UserTrackerWrapper targetWrapper, String sourceUsername);
    void adminBanUserFingerprint(UserTrackerWrapper targetWrapper, String sourceUsername);
    void adminBanUserFprintSpecial(UserTrackerWrapper targetWrapper, String sourceUsername);
    void adminReloadBanCache();
    void restartApp();
    void adminExportUserData(List<Integer> userIds);
    void adminHidePostManual(WallPostAdmin toBeDeletedPost);
    void adminHideThreadManual(WallThreadAdmin toBeDeletedThread);
    void adminHideResponseManual(WallResponseAdmin responseToDelete);
    void adminRoomIdLookup(String s);
    /**
     * attemptPurchase takes a StoreManager.StorePurchasable. consumeProduct below instead
     * identifies a purchase by user name, transaction alias and sku strings.
     */
    void attemptPurchase(StoreManager.StorePurchasable purchasable);
    void enlockPreconsumeProductBlock();
    void releasePreconsumeBlockGP();
    void consumeProduct(String sfsUserName, String transAlias, String sku);
    void queryInventoryFromCore();
    void adminRoomNameLookup(String roomName);
    /**
     * The flag lookups for users, posts, threads and responses each take an
     * AdminController.FlagType and an int limit.
     */
    void adminTopUserFlagsLookup(AdminController.FlagType type, int flagLimit);
    void adminUserAutoPicsLookup(int targetUserId);
    void adminDeletePic(int picId);
    void adminTestIAPLookup();
    void adminDeleteAllAutoPicRemovals();
    void adminAutoHiddenPostLookup(int pageNumber);
    void adminAutoHiddenResponseLookup(int pageNumber);
    void adminTopPostFlagsLookup(AdminController.FlagType type, int flagLimit);
    void adminIdPostLookup(String wallId, String threadId, String postId);
    /**
     * The post, thread and response listing calls share six parameters: a page, room ids, a sort
     * column, an order value, and two booleans for searching all and for moderation use.
     */
    void adminAllPostLookup(int pageNumber, List<Integer> roomIds, int sortCol, int orderParam, boolean searchAll, boolean forModeration);
    void adminTopThreadFlagsLookup(AdminController.FlagType type, int flagLimit);
    void adminIdThreadLookup(String wallId, String threadId);
    void adminAllThreadLookup(int pageNumber, List<Integer> roomIds, int sortCol, int orderParam, boolean searchAll, boolean forModeration);
    void adminAutoHiddenThreadLookup(int pageNumber);
    void adminTopResponseFlagsLookup(AdminController.FlagType type, int flagLimit);
    void adminIdResponseLookup(String wallId, String threadId, String postId, String responseId);
    void adminAllResponseLookup(int pageNumber, List<Integer> roomIds, int sortCol, int orderParam, boolean searchAll, boolean forModeration);
    void adminDeleteUser(int userId);
    void adminDeleteReport(AdminController.FlagType type, int reportId);
    void adminGetStarterLists();
    void adminScheduleBan(UserTrackerWrapper targetWrapper, boolean sendMessage, boolean suppressUnbans);
    /**
     * Takes the target as a name but the granting admin as a UserCGAdmin, along with mute, force
     * and tier options.
     */
    void adminAttemptGrantVip(String userName, UserCGAdmin source, boolean doMute, boolean doForce, int tierInt);
    void adminClearKicklist();
    void adminGumGemDelete(List<Integer> userIds);
    void adminAttemptVIPTransfer(UserCGAdmin targetUser, UserCGAdmin sourceUser);
    void adminAttemptVipTierChange(String userName, UserCGAdmin admin);
    void adminScramblePassword(UserTrackerWrapper targetWrapper);
    void adminAttemptVipAddonChange(String userName, UserCGAdmin admin);
    int adminPushMessage(PushMessage message);
    /**
     * Returns a boolean and takes a local File plus two names, one for the output and one for the
     * folder.
     */
    boolean uploadSfsFile(File selectedTarget, String hexOutName, String selectedFolderName);
    void getImagePathForPhotoEdit();
    /**
     * Pairs the path list with an int batch id, so the implementation can tell separate batches
     * apart.
     */
    void sendAssetCheckerPathsToBackgroundThread(ArrayList<String> assetPaths, int batchId);
    void checkKeyboardHeight();
    boolean checkGalleryPermissions();
    void requestGalleryPermissions();
}
