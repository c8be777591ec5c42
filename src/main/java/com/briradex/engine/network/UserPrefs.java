/*
 * Keeps per-device user settings and prompt counters in one libGDX Preferences store and
 * blocked-content markers in another, with session maps mirroring what has been read. Boolean
 * options go through getTogglableSetting, which reads once from storage and caches, and through
 * setToggleableSetting, which writes, flushes and forwards three option types to the server. init
 * must run before the prompt checks: it seeds the review, upgrade and invite counters, bumps the
 * stored open count, loads block keys into memory and then calls open. Server VIP flags arrive
 * through setVipPermissions, and onSignedOut clears them and reruns init.
 */
package com.briradex.engine.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.Wall;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

public class UserPrefs {

	int appOpenCtr;
	int appOpenDays;
	boolean shouldShowReviewRequest;
	public boolean shouldShowGooglePlusRequest;
	boolean subNoteExists;
	/**
	 * Session cache of boolean options; a missing key means the value has not yet been read from
	 * prefsGeneral.
	 */
	HashMap<PrefType, Boolean> togglableSettings;
	/**
	 * Keys of the form pMb-<id>- for blocked private messages, filled by blockPm and by
	 * loadBlockedContentLists; only key presence is checked.
	 */
	HashMap<String, Boolean> hiddenPmStrings;
	/**
	 * Keys of the form pBc-<userId>-<message>-; isChatBlocked must build exactly the same string
	 * to find a match.
	 */
	HashMap<String, Boolean> hiddenChatStrings;
	Preferences prefsGeneral;
	/**
	 * Holds only block keys, so loadBlockedContentLists can walk every entry of this store and
	 * sort each by its prefix.
	 */
	Preferences prefsBlock;
	
	/**
	 * Set to true at the end of loadBlockedContentLists even when some keys failed to parse.
	 */
	public boolean loadedBlockedChats;
	EngineController game;
	int facebookInviteFragmentWaitCtr;
	private String facebookInviteString;
	private String facebookInviteStringRaw;
	private String facebookInviteIndividualString;
	int facebookInviteCtr;
	int maxFacebookInviteCtr;
	boolean hasShowedFacebookInvite;
	int reviewReminderCtr;
	int reviewReminderStart;
	int reviewReminderFreq;
	int upgradeReminderStart;
	int upgradeReminderCtr;
	int upgradeReminderFreq;
	int guestRegisterCounter;
	int reviewCounter;
	int googlePlusCounter;
	int upgradeSwitcher;
	boolean needsNewFacebookInviteString;
	boolean needsNewFacebookInviteIndividualString;
	public boolean usingGiftVip;
	public long giftExpirationMillis;
	public boolean hasVipAdFree;
	public boolean hasVipAvatarBorder;
	public boolean hasVipColoredChat;
	public boolean hasVipColoredUsername;
	public boolean hasVipColoredPmBox;
	int pushPermissionNativeRequests;
	int pushPermissionHelpRequests;
	boolean shouldBeAdFree;
	public int moderatorLevel;
	boolean userMutedAtLogon;
	int shouldShowHomeInviteFriendsCounter;
	boolean shouldShowHomeInviteFriends;
	

	public UserPrefs(EngineController game) {
		
		this.game = game;
		togglableSettings = new HashMap<PrefType, Boolean>();
		hiddenPmStrings = new HashMap<String, Boolean>();
		hiddenChatStrings = new HashMap<String, Boolean>();
		
		prefsGeneral = Gdx.app.getPreferences("com.drarora.chat.rooms.test.prefsGeneral");
		
		prefsBlock = Gdx.app.getPreferences("com.drarora.chat.rooms.test.prefsBlock");
	}

	public void blockPm(PrivateMessage message) {
		String tag = "pMb-"+message.getId()+"-";
		// The key goes into both the stored set, so it survives restarts, and the session map, so
		// isPmBlocked sees it at once without a reload.
		prefsBlock.putBoolean(tag, true);
		hiddenPmStrings.put(tag, true);
		prefsBlock.flush();
		// Clearing the text hides the message that is already on screen.
		message.setMessage("");
		game.alertManager.alert("Message Blocked.");
	}

	public void blockPublicChat(ChatMessage m) {
		String msgTrunc = m.message;
		if(msgTrunc.length() > 10){
			msgTrunc = m.message.substring(0,9);
		}
		// The full message text is part of the key, so a later chat counts as blocked only if both
		// user id and text match exactly.
		String tag = "pBc-"+m.getUserID()+"-"+m.message+"-";
		prefsBlock.putBoolean(tag, true);
		hiddenChatStrings.put(tag, true);
		prefsBlock.flush();
		game.alertManager.alert("Chat Blocked.");
		m.setMessage("");
	}

	public void blockWallPost(int wallId, int threadId, int postId) {
		// Only persisted; the in-memory wall objects are marked blocked when
		// loadBlockedContentLists parses this key. The trailing dash is required because the
		// parser finds the end of the last id with indexOf.
		prefsBlock.putBoolean("wlPt-"+wallId+"-"+threadId+"-"+postId+"-", true);
		prefsBlock.flush();
	}

	public void blockWallResponse(int wallId, int threadId, int postId, int responseId) {
		prefsBlock.putBoolean("wlRs-"+wallId+"-"+threadId+"-"+postId+"-"+responseId+"-", true);
		prefsBlock.flush();
	}

	public void blockWallTile(int wallId, int threadId) {
		prefsBlock.putBoolean("wlTl-"+wallId+"-"+threadId+"-", true);
		prefsBlock.flush();
	}
	
	/**
	 * Shows the data warning policy popup until the user has agreed to it.
	 */
	public void checkDataWarningShow(){
		// The default of true makes a fresh install show the popup; setAgreeDataWarning stores
		// false to stop it.
		if(prefsGeneral.getBoolean("datawarning",true)){
			game.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.DATA_WARNING);
			game.fragmentManager.setGeneralFramentMessage(game.languageManager.getLang("DATA_WARNING_POLICY_POPUP"));
			game.game.openFragment(EngineController.FragmentStateType.GENERAL, false);
		}
	}
	
	
	public void checkFacebookIndiInviteString() {
		// Requested only while nothing is stored; until setFacebookInviteIndividualString stores
		// the reply, the getter returns a fixed text.
		if(facebookInviteIndividualString == null){
			game.netManager.getFacebookInviteIndividualString();
		}
	}
	/**
	 * Counts home screen visits. The Google Plus request is currently not shown.
	 */
	public void checkForHomeScreenNotification() {
		
		if(googlePlusCounter >= 0 && shouldShowGooglePlusRequest){
			if(game.specializer.marketBuild.equals("google_play")){
			}	
		}
		
		googlePlusCounter++;
	}
	public void checkForResultsNotification() {
		
		if(game.connectionManager.isOFFICIAL_USER() == false){
			// Only guests, as judged by isOFFICIAL_USER, advance the register counter, while the
			// review counter advances on every call.
			guestRegisterCounter++;
		}
		
		reviewCounter++;
		
	}
	
	/**
	 * Checks whether the stored subscription note matches the given group and id.
	 */
	public boolean checkHasSubscriptionNote(String subGroup, Integer subId) {
		if(subNoteExists){
			// subNoteExists, set in init, gates the lookup. The stored value has the form
			// group_id, so ("a", 7) matches only "a_7".
			if(prefsGeneral.getString("vpsubgp").equals(subGroup+"_"+subId)){
				return true;
			}
		}
		return false;
	}	
	
	public boolean checkShouldShowReviewReminder() {
		// First installs never get the reminder and do not advance the counter.
		if(game.initializer.isFirstInstall())return false;
		
		reviewReminderCtr++;
		// With init's start of 4 and frequency of 5, the first call gives 5 and returns false, and
		// the second gives 6 and may return true. After the reset to 0 it takes six calls to pass
		// 5 again. The counter resets even when the review request flag is off.
		if(reviewReminderCtr > reviewReminderFreq){
			reviewReminderCtr = 0;
			if(getShouldShowReviewRequest()){
				return true;
			}
		}
		return false;
	}
	
	public boolean checkShouldShowUpgradeReminder() {
		SmartLog.log("UserPrefs checkShouldShowUpgradeReminder() appOpenCtr:"+appOpenCtr);
		SmartLog.log("UserPrefs checkShouldShowUpgradeReminder() upgradeReminderCtr:"+upgradeReminderCtr);
		
		// Counting starts only from the third app open. From init's start of 6 and frequency of
		// 18, the first true comes on the 13th counted call (counter 19). When the start was
		// raised to 18, the first counted call already returns true, and afterwards every 19th
		// call does.
		if(shouldShowUpgradeRequest())
		{
			upgradeReminderCtr++;
			if(upgradeReminderCtr > upgradeReminderFreq){
				upgradeReminderCtr = 0;
				return true;
			}
		}
		return false;
	}
	
	public void close() {

	}

	public void flushSettings() {
		this.prefsGeneral.flush();
	}

	public boolean getAllowFacebookWallPosts() {
		return getTogglableSetting(PrefType.FACEBOOK_WALL_POSTING_ALLOWED);
	}

	public String getFacebookInviteIndividualString() {
		if(facebookInviteIndividualString == null){
			return "Come chat with me on Drarora!";
		}
		else{
			return facebookInviteIndividualString;
		}
	}
	public String getFacebookInviteString() {
		return facebookInviteString;
	}
	public String getFacebookInviteStringRaw() {
		return facebookInviteStringRaw;
	}

	public boolean getHasAgreedToProfilePhotoTerms() {
		return getTogglableSetting(PrefType.AGREED_TO_PROFILE_PIC_TERMS);
	}

	public String getLastRequestedPasswordUsername() {
		// Returns an empty string when the store or the stored value is null, so callers never get
		// null.
		return prefsGeneral != null ? prefsGeneral.getString("tknunrst") != null ? prefsGeneral.getString("tknunrst") : "" : "";
	}

	public int getPushPermissionHelpRequests() {
		return pushPermissionHelpRequests;
	}
	public int getPushPermissionNativeRequests() {
		return pushPermissionNativeRequests;
	}
	public boolean getShouldBeAdFree() {
		return shouldBeAdFree;
	}
	public boolean getShouldShowHomeInviteFriends(){
		// init seeds this counter with 0 or 1, so the first true comes on the third or the second
		// call; after that every third call returns true.
		shouldShowHomeInviteFriendsCounter++;
		if(shouldShowHomeInviteFriendsCounter >= 3){
			shouldShowHomeInviteFriends = true;
			shouldShowHomeInviteFriendsCounter = 0;
		}
		else{
			shouldShowHomeInviteFriends = false;
		}
		return shouldShowHomeInviteFriends;
	}


	public boolean getShouldShowNoUsersPopup() {
		return getTogglableSetting(PrefType.NO_USERS_POPUP);
	}
	public boolean getShouldShowReviewRequest() {
		return shouldShowReviewRequest;
	}

	
	public boolean getTogglableSetting(PrefType prefType) {
		if(togglableSettings.containsKey(prefType)){
			return togglableSettings.get(prefType);
		}
		else{
			// The enum supplies the default for options never stored. Caching through
			// setToggleableSetting also writes and flushes the value, and for PM_DISABLED,
			// PM_FROM_FRIENDS_ONLY and VISIBLE_ONLINE it sends the value to the server on the
			// first read of the session.
			boolean b = this.prefsGeneral.getBoolean(prefType.name(),prefType.getDefaultSetting());
			//set for flag for future use during the session
			setToggleableSetting(prefType,b);	
			return b;
		}
	}
	public int getWhichUpgradeToShow(){
		// Flips between 0 and 1 on each call and returns the new value; init picks the starting
		// value at random, so the first call may return either.
		if(upgradeSwitcher == 0){
			upgradeSwitcher = 1;
		}
		else if(upgradeSwitcher == 1){
			upgradeSwitcher = 0;
		}
		return upgradeSwitcher;
	}

	public void init() {
		//app review
		reviewReminderStart = 4;
		// Starting one below the frequency lets the review reminder appear on the second check of
		// a session.
		reviewReminderCtr = reviewReminderStart;
		reviewReminderFreq = 5;
		
		//facebook invite
		facebookInviteCtr = 0;
		maxFacebookInviteCtr = 9;
		
		//Result counter decider
		guestRegisterCounter = 0;
		
		shouldShowHomeInviteFriendsCounter = game.generator.nextInt(2);
		
		// Only a stored count of 0 to 9 still allows invites, so only then is the invite text
		// requested from the server; onFriendsInvited stores 10 to stop both the request and the
		// prompt.
		facebookInviteCtr = prefsGeneral.getInteger("facebookInviteCtr",0);
		
		if(facebookInviteCtr < (maxFacebookInviteCtr + 1)){
			game.netManager.getFacebookInviteString();
		}
		//usage counter
		appOpenCtr = prefsGeneral.getInteger("appOpenCtr",0);	
		// Each init, including the one run by onSignedOut, counts as an app open, and the new
		// count is stored at once.
		appOpenCtr++;
		prefsGeneral.putInteger("appOpenCtr", appOpenCtr);
		//number of times the user has been asked about push permissions.
		pushPermissionNativeRequests = prefsGeneral.getInteger("ppnr");
		pushPermissionHelpRequests = prefsGeneral.getInteger("pphr");
		
		//we do the timing this way so we don't show a freemium upgrade message right away.
		upgradeReminderFreq = 18;
		upgradeReminderStart = 6;
        // On open numbers 3, 8, 13 and so on, the start is raised to the frequency so that the
        // first upgrade check of that session fires.
        if((appOpenCtr % 5) == 3){
        	upgradeReminderStart = upgradeReminderFreq;
        }
       	upgradeReminderCtr = upgradeReminderStart;
		
       	upgradeSwitcher = game.generator.nextInt(2);
       	
		//remember whether a subscription note has been stored.
		subNoteExists = false;
		if(prefsGeneral.contains("vpsubgp")){
			subNoteExists = true;
		}
		// Persists the open count written above.
		prefsGeneral.flush();
		
		try {
			loadBlockedContentLists();
		} catch (Exception e) {
			SmartLog.logError(e);
		}
		
		// open must follow, so that the three stored prompt and ad-free flags are read for this
		// session.
		open();
	}

	public boolean isChatBlocked(ChatMessage m) {
		String msgTrunc = m.message;
		if(msgTrunc.length() > 10){
			msgTrunc = m.message.substring(0,9);
		}
		// Must match the key built in blockPublicChat character for character.
		String tag = "pBc-"+m.getUserID()+"-"+m.message+"-";
		SmartLog.log("UserPrefs isChatBlocked tag: |"+tag+"|");
		if(hiddenChatStrings.containsKey(tag)){
			SmartLog.log("UserPrefs isChatBlocked HIT.  MSG: "+tag);
			return true;
		}
		else{
			return false;
		}
	}
	public boolean isMusicOn() {
		return getTogglableSetting(PrefType.MUSIC);
	}

	/**
	 * Checks whether the private message with the given id has been blocked on this device.
	 */
	public boolean isPmBlocked(long mid) {
		// Only the session map is checked, so the result relies on loadBlockedContentLists having
		// run in init or on blockPm earlier in the session.
		String tag = "pMb-"+mid+"-";
		if(hiddenPmStrings.containsKey(tag)){
			
			return true;
		}
		else{
			return false;
		}
		
	}


	public boolean isSoundOn() {
		return getTogglableSetting(PrefType.SOUND_EFFECTS);
	}

	public void loadBlockedContentLists() {
		
		try{
			SmartLog.log("UserPrefs loadBlockedContentLists()");
			// Entries of the block store; each key carries its ids between dashes.
			Set<? extends Entry<String, ?>> stuff = prefsBlock.get().entrySet();
			String key;
			Wall wall;
			WallThread wt;
			WallPost wp;
			WallResponse wr;
			int a;
			int b;
			int c;
			int d;
			Entry<String,?> e;
		
			// An exception skips only the key that caused it, and the remaining keys are still
			// loaded. loadedBlockedChats is still set to true.
			for (Object map : stuff) {
				try{
				e = (Entry<String, ?>) map;
				
				key = e.getKey();
				
				if(key.startsWith("wlTl-")){	
					// Example: "wlTl-12-345-" gives a=5, b=7, c=8, d=11, so wall id "12" and
					// thread id "345". Each id ends at the next dash, which is why stored keys end
					// with one.
					a = key.indexOf("-", 0)+1;
					b = key.indexOf("-", a);
					c = b+1;
					d = key.indexOf("-", c);
					String wsid = key.substring(a,b);
					String wtid = key.substring(c,d);
					// Both the container and the object are marked: the wall records the blocked
					// thread, and the thread gets its own flag.
					wall = game.wallManager.getWall(Integer.valueOf(wsid));
					wt = wall.getWallThread(Integer.valueOf(wtid));
					wall.blockThread(wt);
					wt.setBlocked(true);				
				}else
				if(key.startsWith("wlPt-")){		
					// Same walk extended by one id: "wlPt-1-2-3-" gives wall 1, thread 2 and post
					// 3.
					a = key.indexOf("-", 0)+1;
					b = key.indexOf("-", a);
					c = b+1;
					d = key.indexOf("-", c);
					int e2 = d+1;
					int f2 = key.indexOf("-", e2);
					String wsid = key.substring(a,b);
					String wtid = key.substring(c,d);
					String wpid = key.substring(e2,f2);
					wall = game.wallManager.getWall(Integer.valueOf(wsid));
					wt = wall.getWallThread(Integer.valueOf(wtid));
					wp = wt.getWallPost(Integer.valueOf(wpid));
					wt.blockPost(wp);
					wp.setBlocked(true);		
				}else
				if(key.startsWith("wlRs-")){		
					// "wlRs-1-2-3-4-" gives wall 1, thread 2, post 3 and response 4; each lookup
					// starts from the object found by the one before.
					a = key.indexOf("-", 0)+1;
					b = key.indexOf("-", a);
					c = b+1;
					d = key.indexOf("-", c);
					int e2 = d+1;
					int f2 = key.indexOf("-", e2);
					int g2 = f2+1;
					int h2 = key.indexOf("-", g2);
					
					String wsid = key.substring(a,b);
					String wtid = key.substring(c,d);
					String wpid = key.substring(e2,f2);
					String wrid = key.substring(g2,h2);
					
					wall = game.wallManager.getWall(Integer.valueOf(wsid));
					
					wt = wall.getWallThread(Integer.valueOf(wtid));
					wp = wt.getWallPost(Integer.valueOf(wpid));
					wr = wp.getResponse(Integer.valueOf(wrid));
					
					wp.blockResponse(wr);
					wr.setBlocked(true);	
				}else
				if(key.startsWith("pMb-")){
					SmartLog.log("blocked pm: "+key);
					a = key.indexOf("-", 0)+1;
					b = key.indexOf("-", a);
					// Private-message and chat keys are kept whole for exact lookups; no ids are
					// parsed from them.
					hiddenPmStrings.put(key,  true);
				}else
				if(key.startsWith("pBc-")){
					SmartLog.log("blocked chat: "+key);
					hiddenChatStrings.put(key,  true);
				}
				}catch(Exception ex){
					SmartLog.logError(ex);
				}
			}
		}catch(Exception e){
			SmartLog.logError(e);
		}
		
		try{
			loadedBlockedChats = true;
		}catch(Exception e){
			SmartLog.logError(e);
		}
		
	}

	/**
	 * Stores the subscription note and returns whether the same note was already stored.
	 */
	public boolean makeSubscriptionNote(String subName, Integer subId){		
		boolean shouldShowNote = false;
		// Returns true only when the same group_id is already stored, for example stored "a_7" and
		// a call with ("a", 7); the new value is stored either way.
		if(prefsGeneral.getString("vpsubgp","").equals(subName+"_"+subId)){
			shouldShowNote = true;
		}
		prefsGeneral.putString("vpsubgp", subName+"_"+subId);
		prefsGeneral.flush();
		return shouldShowNote;
	}

	public void muteUserFromLogon() {
		userMutedAtLogon = true;
	}

	public void onFacebookLinked() {
		// Resetting the stored count and the session flag makes the invite eligible again.
		facebookInviteCtr = 0;
		prefsGeneral.putInteger("facebookInviteCtr", facebookInviteCtr);
		prefsGeneral.flush();
		hasShowedFacebookInvite = false;
	}
	
	public void onFriendsInvited(){
		// Storing max+1 (10) fails the count check in shouldShowFacebookInvite and in init, so the
		// invite is neither shown nor fetched again.
		facebookInviteCtr = maxFacebookInviteCtr + 1;
		prefsGeneral.putInteger("facebookInviteCtr", facebookInviteCtr);
		prefsGeneral.flush();
		hasShowedFacebookInvite = true;
	}

	public void onSignedOut() {
		// Only the listed VIP flags and the moderator level are cleared. init then reruns,
		// re-reading the counters, counting one more app open and reloading the block keys.
		hasVipAdFree = false;
		hasVipColoredUsername = false;
		hasVipColoredChat = false;
		hasVipAvatarBorder = false;
		hasVipColoredPmBox = false;
		moderatorLevel = 0;
		init();
	}
	
	public void open() {
		// Defaults apply when nothing is stored: both request flags on, ad-free off.
		shouldShowReviewRequest = prefsGeneral.getBoolean("shouldShowReviewRequest",true);
		shouldShowGooglePlusRequest = prefsGeneral.getBoolean("shouldShowGooglePlusRequest",true);
		shouldBeAdFree = prefsGeneral.getBoolean("shouldBeAdFree",false);
	}
	
	public void persistNewInstallVars() {
		
	}
	
	public void persistTokenRequestUn(String persistTokenRequestUn) {
		prefsGeneral.putString("tknunrst",persistTokenRequestUn);
		prefsGeneral.flush();
		
	}
	public void persistUid(int uid) {
		prefsGeneral.putInteger("lastUid",uid);
		prefsGeneral.flush();		
	}
	public void recordPushPermissionHelpRequest() {
		pushPermissionHelpRequests++;
		// Each request is counted and stored at once, so init carries the total into later
		// sessions.
		prefsGeneral.putInteger("pphr", pushPermissionHelpRequests);
		prefsGeneral.flush();
	}
	public void recordPushPermissionNativeRequest() {
		pushPermissionNativeRequests++;
		prefsGeneral.putInteger("ppnr", pushPermissionNativeRequests);
		prefsGeneral.flush();
	}
	public void resetUpgradeCtr() {
		SmartLog.log("UserPrefs resetUpgradeCtr() upgradeReminderCtr:"+upgradeReminderCtr);
		// Restarts the upgrade interval, so the next true needs 19 more counted checks.
		upgradeReminderCtr = 0;
	}
	
	public void setAgreeDataWarning(){
		prefsGeneral.putBoolean("datawarning", false);
		prefsGeneral.flush();
	}
	
	public void setFacebookInviteIndividualString(String string) {
		facebookInviteIndividualString = string;
		needsNewFacebookInviteIndividualString = false;
	}
	public void setFacebookInviteString(String string) {
		facebookInviteString = string;
		// The raw text is kept unchanged, while the displayed copy has its *AppName* placeholder
		// replaced.
		facebookInviteString = facebookInviteString.replace("*AppName*", "DraroRa");
		facebookInviteStringRaw = string;
		needsNewFacebookInviteString = false;
	}
	

	public void setPrefLocallyBatched(PrefType prefType, Boolean newValue) {
		SmartLog.log("UserPrefs setPrefLocally "+prefType.name() + " " +newValue);
		// Stores the value the same way as setToggleableSetting, except that nothing is sent to
		// the server.
		if(togglableSettings.containsKey(prefType) == false){
			togglableSettings.put(prefType, newValue);
		}
		else{
			togglableSettings.remove(prefType);
			togglableSettings.put(prefType, newValue);
		}
		prefsGeneral.putBoolean(prefType.name(), newValue);
		prefsGeneral.flush();
	}

	public void setShouldBeAdFree(boolean b) {
		shouldBeAdFree = b;
		prefsGeneral.putBoolean("shouldBeAdFree",b);
		prefsGeneral.flush();
	}


	public void setShouldShowReviewRequest(boolean b) {
		shouldShowReviewRequest = b;
		prefsGeneral.putBoolean("shouldShowReviewRequest", b);
		prefsGeneral.flush();
	}

	public void setToggleableSetting(PrefType prefType, boolean newValue) {
		if(togglableSettings.containsKey(prefType) == false){
			togglableSettings.put(prefType, newValue);
		}
		else{
			togglableSettings.remove(prefType);
			togglableSettings.put(prefType, newValue);
		}
		// Flushing on each change persists it immediately.
		prefsGeneral.putBoolean(prefType.name(), newValue);
		prefsGeneral.flush();
		
		// Only these three types are also sent to the server; all others stay on the device.
		switch(prefType){
		case PM_DISABLED:
			game.netManager.updatePreference(prefType, newValue);
			break;
		case PM_FROM_FRIENDS_ONLY:
			game.netManager.updatePreference(prefType, newValue);
			break;
		case VISIBLE_ONLINE:
			game.netManager.updatePreference(prefType, newValue);
			break;
		default:
			break;
		}
	}

	

	public void setVipPermissions(ISFSObject isfo) {
		
		// Each field changes only when its key is present, so an object with fewer keys leaves
		// earlier values in place.
		if(isfo.containsKey("hvp") == true){
			game.initializer.getSelf().setHasVip(isfo.getBool("hvp"));
		}
		
		if(isfo.containsKey("vp_usr_gft") == true){
			// The gift flag becomes true whenever the key is present, whatever its value; the
			// expiry is read only if it is sent too.
			usingGiftVip = true;
			if(isfo.containsKey("vp_gftexpi") == true){
				giftExpirationMillis = isfo.getLong("vp_gftexpi");
			}
		}
		
		if(isfo.containsKey("vp_perm_af") == true){
			hasVipAdFree = isfo.getBool("vp_perm_af");
		}
		
		if(isfo.containsKey("vp_perm_cou") == true){
			hasVipColoredUsername = isfo.getBool("vp_perm_cou");
		}
		
		if(isfo.containsKey("vp_perm_coc") == true){
			hasVipColoredChat = isfo.getBool("vp_perm_coc");
		}
		
		if(isfo.containsKey("vp_perm_ab") ==true){
			hasVipAvatarBorder = isfo.getBool("vp_perm_ab");
		}
		
		if(isfo.containsKey("vp_perm_copmb") ==true){
			hasVipColoredPmBox = isfo.getBool("vp_perm_copmb");
		}
		
		if(isfo.containsKey("vp_perm_md_lvl") ==true){
			moderatorLevel = isfo.getInt("vp_perm_md_lvl");
		}
		

	}

	public boolean shouldRenderBgEffects() {
		return getTogglableSetting(PrefType.ROOM_BG_EFFECTS);
	}
	public boolean shouldRenderBgImages() {
		return getTogglableSetting(PrefType.ROOM_BG_IMAGES);
	}

	/**
	 * Decides whether the Facebook invite should be shown now; it is shown at most once per session.
	 */
	public boolean shouldShowFacebookInvite() {
		if(hasShowedFacebookInvite){
			return false; //we have already shown at least once this session.
		}
		else if(appOpenCtr < 3){
			return false;
		}else if(facebookInviteCtr > maxFacebookInviteCtr){
			return false;
		}else if(getFacebookInviteString() == null){
			return false;
		}
		else if(getFacebookInviteString().length() < 2){
			return false;
		}else if(facebookInviteFragmentWaitCtr < 3){
			facebookInviteFragmentWaitCtr++;
			return false;
		}
		else if(needsNewFacebookInviteString){
			game.netManager.getFacebookInviteString();
			return false;
		}
		else{
			// Each showing raises the stored count, so after ten showings across sessions the
			// count check blocks the invite.
			facebookInviteCtr++;
			prefsGeneral.putInteger("facebookInviteCtr", facebookInviteCtr);
			prefsGeneral.flush();
			hasShowedFacebookInvite = true;
			return true;
		}
	}
	
	public boolean shouldShowUpgradeRequest(){
		// True from the third app open on.
		return (appOpenCtr > 2);
	}
	/**
	 * Toggles a boolean setting on the device; some settings are also sent to the server.
	 */
	public void toggleSetting(PrefType prefToggled) {
		// Reading first fills the cache if needed; writing the negation through
		// setToggleableSetting also pushes the server-synced types.
		if(getTogglableSetting(prefToggled)){
			setToggleableSetting(prefToggled, false);
		}
		else{
			setToggleableSetting(prefToggled, true);
		}
	}

	public boolean wasUserMutedAtLogon() {
		return userMutedAtLogon;
	}
	public void wipeSubscriptionNoteIfExists() {
		if(subNoteExists){
			// The key is removed only when init found it, and the flush runs in any case.
			prefsGeneral.remove("vpsubgp");
		}
		prefsGeneral.flush();
	}
}
