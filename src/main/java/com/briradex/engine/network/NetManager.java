/*
 * Queues most client requests to the game server as NetItem objects keyed by an increasing id,
 * then drives them every frame through a connection, login and room-join state machine built on
 * the SmartFoxServer client. The public request methods only create an item with addNewItem or
 * addNewBlockingItem and attach fields or an SFSObject of named parameters. update() rebuilds the
 * priority-sorted netItems list from allItems, starts new items, retries stalled ones through
 * makeCloneInQueueBack and drops finished ones. Connection and room events call onLifecycleEvent
 * or onRoomJoinEvent, which pass the relevant item to updateLifecycleItem so it advances one step
 * for the current connection status. init() must run before any request method or update(),
 * because it creates the collections they all write to.
 */
package com.briradex.engine.network;

import static com.briradex.engine.network.NetIntent.*;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.interfacing.AssetProviderBase.ColorTarget;
import com.briradex.engine.network.ConnectionManager.AuthType;
import com.briradex.engine.network.ConnectionManager.Status;
import com.briradex.engine.orm.CharmItem;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.ShopMachine;
import com.briradex.engine.orm.ShopRewardWheel;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.orm.UserItem;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import welvedor.client.entities.variables.SFSUserVariable;
import welvedor.client.entities.variables.UserVariable;
import welvedor.client.requests.ExtensionRequest;
import welvedor.client.requests.JoinRoomRequest;
import welvedor.client.requests.LoginRequest;
import welvedor.client.requests.LogoutRequest;
import welvedor.client.requests.SetUserVariablesRequest;
import welvedor.client.requests.SubscribeRoomGroupRequest;
import welvedor.client.requests.UnsubscribeRoomGroupRequest;

/**
 * One instance per engine, which other code reaches as engine.netManager. All queue state lives in
 * its fields. Most methods follow one pattern: create an item for an intent, then attach the named
 * parameters for the server command tied to that intent.
 */
public class NetManager {

    /**
     * Set by signOutAfterDelete. update() counts deleteWaitAge up in seconds and, once it passes
     * one second, wipes local credentials and signs out.
     */
    float deleteWaitAge;
    boolean deleteWaiting;
    /**
     * Millisecond timestamps of the last accepted public chat and private message. addChat and
     * sendPrivateMessage refuse a new one sent within 2000 ms of these.
     */
    private long lastChatTime;
    private long lastPMTime;
    /**
     * Makes getShopOverviewInfo send initialGrab only on its first call. init() does not reset it.
     */
    boolean shopOverviewInitialGotten;
    /**
     * True while netItemCardWrappers holds at least one card-table registration.
     * processAutomaticTableRequest clears it when the map becomes empty.
     */
    boolean waitingOnCardIntent;
    /**
     * Id for the next NetItem, raised on every insertion. Ids are the keys of allItems and are
     * sent to the server as requestId.
     */
    int nextInsertionID;

    /**
     * Card-table registrations keyed by NetItem id. registerNetIntentToCardTable fills it and
     * processAutomaticTableRequest drains it.
     */
    ConcurrentHashMap<Integer,NetItemCardWrapper> netItemCardWrappers;
    /**
     * Authoritative store of live items by id. Adding or removing an item only sets
     * mapModificationHappened; the ordered netItems list is rebuilt from this map inside update().
     */
    HashMap<Integer,NetItem> allItems;
    private boolean updatingAccountAuth;

    /**
     * Thread, post or response picked for moderation. modUnhideContent chooses its call by the
     * runtime type of this object.
     */
    Object pendingWallContent;

    /**
     * Seconds since an item last started. update() queues pingHello once it passes 75, and
     * updateLifecycleCheckIfStalled resets it to zero whenever it starts an item.
     */
    public float ageSinceLastIntent;
    public float ageSinceLastStatUpdate;

    /**
     * Gate for getBlocked: its first call sets this flag, so later calls queue nothing until the
     * flag is cleared elsewhere.
     */
    boolean friendsGottenAlready;
    /**
     * Set while the player links a social login to the account already signed in.
     * facebookConnectedAccountFound and facebookConnectedNoAccountFound branch on it and clear it;
     * onFacebookLoginCancelled clears it too.
     */
    boolean facebookLinkPending;
    /**
     * Set by setIosLinksRetrieved, after which getIosLinks stops queueing requests.
     */
    boolean iosLinksRetrieved;

	/**
	 * Name of the last joined room as the client reports it. It is refreshed whenever a lifecycle
	 * step sees status IN_A_ROOM, and init() sets it empty.
	 */
	public String currentRoom;
	/**
	 * Links delivered by setIosLinksRetrieved. They stay empty strings until then.
	 */
	public String iosSubscripLink;
	public String iosReviewLink;
    public String iosStoreLink;

    /**
     * Dirty flag. Any change to allItems sets it, and update() responds by copying allItems into a
     * new, re-sorted netItems list.
     */
    boolean mapModificationHappened;
	
	/**
	 * Loading indicator state, advanced in update(). loadingIconAge counts seconds with a
	 * non-empty queue, and alpha rises only once that age passes loadingIconFadeIn. Alpha falls
	 * again when the queue empties.
	 */
	boolean shouldRenderLoadingIcon;
	float loadingIconAlpha;
	float loadingIconAge;
	
	/**
	 * Delay in seconds before the indicator starts to appear; init() sets 6.3.
	 */
	float loadingIconFadeIn;
			
	/**
	 * Working copy of allItems, sorted by ascending priority. Its head is the item that lifecycle
	 * events act on. It is rebuilt only in update(), so it can lag behind items added since.
	 */
	List<NetItem> netItems;
    /**
     * Page length for wall thread lists, 12 after init(). getFavThreads uses it as the width of
     * each requested range.
     */
    int wallPageSize;

    /**
     * Placeholder item with the WAITING intent and id -1. onLifecycleEvent advances it when the
     * queue is empty, so connection events still move the state machine forward.
     */
    NetItem defaultNetItem;

	/**
	 * Account details held by storeAccountReg until createAccountFromStoredRegDetails uses them.
	 * clearRegInfo blanks them.
	 */
	public AccountRegistrationDetails regDetails;

    /**
     * The two most recent public messages, newest first. addChat uses them to spot a third
     * identical message in a row.
     */
    String lastPublicChat1;
    String lastPublicChat2;

    protected UserCG getStatsUser;

    // pw reset
    int pwResetSessionCount;
    /**
     * Username of the latest requestPwResetToken call. It is stored even when the
     * pwResetSessionCount limit refuses that request.
     */
    public String lastPendingPwResetUn;

    /**
     * Owning controller; every subsystem this class talks to is reached through it.
     */
    EngineController engine;



    /**
     * Only fills the iOS link fields. The queues, counters and placeholder item are created by
     * init().
     */
    public NetManager(EngineController engine){
        this.engine = engine;
        iosReviewLink = "";
        iosSubscripLink = "";
        iosStoreLink = "";
    }

    /**
     * Writes one value and logs and swallows any exception, so one bad field doesn't stop the rest
     * of the parameter object from being built.
     */
    private void safelyPutInt(ISFSObject obj, String key, int val){
        try {
            obj.putInt(key,val);
        } catch(Exception e){

            SmartLog.logError("log info net item error",e);

        }
    }
    /**
     * String form of safelyPutInt. A null value is sent as an empty string rather than left out.
     */
    private void safelyPutUtfString(ISFSObject obj, String key, String val){
        try {
            if(val == null){
                val = "";
            }
            obj.putUtfString(key,val);
        } catch(Exception e){

            SmartLog.logError("log info net item error",e);

        }
    }

    private void sendDefaultRoomJoinRequest(){
        sendRoomJoinRequest(engine.roomManager.getRoom("General Chat 1"));
    }

    private void sendHoldingRoomJoinRequest(){
        sendRoomJoinRequest(engine.roomManager.getRoom("CGEntry"));
    }

    private void sendRoomJoinRequest(String name){
        SmartLog.log("NetManager.sendRoomJoinRequest() room: "+name);
        sendRoomJoinRequest(engine.roomManager.getRoom(name));
    }
		
	/**
	 * Sends the join directly to the client, without going through the queue. A user who isn't
	 * official is redirected to the holding room whatever room was asked for. The room actually
	 * used is recorded with roomManager as the current join attempt before the request goes out.
	 */
	private void sendRoomJoinRequest(RoomCG room){
        SmartLog.log("NetManager.sendRoomJoinRequest() room: "+room.getName());
		if(room != engine.roomManager.getHoldingRoom()){

			if(!engine.connectionManager.isOFFICIAL_USER()){
				room = engine.roomManager.getHoldingRoom();
			}
		}
		engine.roomManager.setCurrentAttemptingToJoinRoom(room);
		engine.connectionManager.getSfsClient().send(new JoinRoomRequest(room.getName()));
	}

    /**
     * Called by update() only while the queue is non-empty. Example: with loadingIconFadeIn at
     * 6.3, alpha starts rising once the queue has been busy for just over 6.3 s. It climbs at 2
     * per second and reaches the 1.0 cap about half a second later.
     */
    private void updateLoadingIcon(float delta){

        loadingIconAge += delta;

        if(loadingIconAge > loadingIconFadeIn){
            loadingIconAlpha += delta* 2f;
            shouldRenderLoadingIcon = true;
        }
        if(loadingIconAlpha > 1f){
            loadingIconAlpha = 1f;
        }
    }
		
	/**
	 * Processes items in priority order, once per frame. Non-blocking items are all started and
	 * aged together, while a blocking item holds back every item sorted after it.
	 */
	private synchronized void updateNetItems(float delta){
				
		for( NetItem netItem: netItems) {
			
			// updateLifecycleCheckIfStalled starts an unstarted item or removes a finished one,
			// and returns false in both cases. Only an item that is already running returns true
			// and has its age increased.
			if (updateLifecycleCheckIfStalled(netItem)) {

				netItem.age += delta;
				// A running item left unanswered for more than 8 seconds is handed to
				// makeCloneInQueueBack. That method finishes it and, within the retry limit,
				// queues a fresh copy.
				if (netItem.age > 8f) {
					
					makeCloneInQueueBack(netItem);	
				}
			}
			// A blocking item ends this pass whether it was just started, is running or has just
			// finished. Example: with A (non-blocking), B (blocking) and C in that order, A and B
			// start in one pass. C starts only after B's removal has rebuilt the list.
			if(netItem.isBlocking()){
				return;
			}
		}		
	}	

    /**
     * Returns false without queueing when the last accepted message was under 2000 ms ago.
     * Example: sending "hi" three times, each more than 2 s apart, queues the first two and ghosts
     * the third. A fourth "hi" is ghosted as well, because the history still holds "hi" twice.
     */
    public boolean addChat(String msg, boolean flag){
        long now = System.currentTimeMillis();
        long intendedOffsetTime = lastChatTime + 2000;

        if(now < intendedOffsetTime){
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_MUST_WAIT_MORE_TO_CHAT"));
            return false;
        }

        boolean ghosted = false;
        // A message is ghosted only when it equals both remembered messages. It is then shown as
        // ghosted locally instead of being sent.
        if(msg.equals(lastPublicChat1) && msg.equals(lastPublicChat2)){
            ghosted = true;
        }

        lastPublicChat2 = lastPublicChat1;
        lastPublicChat1 = msg;

        // The throttle clock restarts for a ghosted message as well as a sent one.
        lastChatTime = System.currentTimeMillis();

        if(ghosted){
            engine.roomManager.messageEventGhosted(msg);
        } else{

            NetItem netItem = addNewItem(NetIntent.SUBMITTING_CHAT, flag);
            netItem.relevantContent = msg;
        }
        return true;
    }

    /**
     * Stores the id on connectionManager before queueing. pInT is 1 when flag is set and -1
     * otherwise: facebookConnectedNoAccountFound passes true, facebookConnectedAccountFound passes
     * false.
     */
    public void addFacebookFunctionalityToAccount(String fbid, boolean flag){

        SmartLog.log("netManager.addFacebookFunctionalityToAccount() fbid: "+fbid);
        SmartLog.log("netManager.addFacebookFunctionalityToAccount() insertIntoFacebookTable: "+flag);

        engine.connectionManager.facebook_id = fbid;

        NetItem netItem = addNewItem(NetIntent.UPDATING_AUTH_FACEBOOK,false);

        SFSObject parms = new SFSObject();
        parms.putUtfString("fbid", fbid);
        if(flag){
            parms.putInt("pInT",1);
        } else{
            parms.putInt("pInT",-1);
        }

        netItem.setParamsPreConfig(parms);
    }

    public void addFriend(UserCG user, boolean flag){
        SmartLog.log("NetManager receieved rewuest to add friend, user: "+user.username);

        try {
            // On Android, push permission is checked first; any error from that check is only
            // logged.
            if(Gdx.app.getType() == Application.ApplicationType.Android){
                engine.actionResolver.checkPushPermission();
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }

        // The user is marked as a friend locally before the request is sent, without waiting for
        // the reply.
        user.setIsFriend(true);
        NetItem netItem = addNewItem(NetIntent.ADDING_FRIEND, flag);
        netItem.relevantUser = user;
    }

    /**
     * Like addNewItem, but the item is marked blocking, so updateNetItems starts nothing sorted
     * after it until it has been removed. sortItems here orders the current netItems list; the new
     * item joins that list at the next rebuild in update().
     */
    public synchronized NetItem addNewBlockingItem(NetIntent intent, boolean flag){


        NetItem netItem = new NetItem(this, intent, flag, nextInsertionID);
        netItem.setBlocking(true);

        SmartLog.log("NetManager addNewBlockingItem "+intent.name()+", ID: "+nextInsertionID);
        nextInsertionID++;

        allItems.put(netItem.id,netItem);
        mapModificationHappened = true;
        sortItems();

        return netItem;
    }

    /**
     * Creates the item with the next id and registers it in allItems only. It reaches netItems,
     * and is started, on a later update() after the list has been rebuilt. Callers then attach
     * relevant fields or parameters to the returned item.
     */
    public synchronized NetItem addNewItem(NetIntent intent, boolean flag){

        SmartLog.log("NetManager addNewItem "+intent.name()+", ID: "+nextInsertionID);

        NetItem item = new NetItem(this, intent, flag, nextInsertionID);
        nextInsertionID++;

        allItems.put(item.id,item);

        mapModificationHappened = true;

        return item;
    }

    public void blockUser(UserCG user) {

        NetItem netItem;
        netItem = addNewItem(NetIntent.BLOCKING_USER, false);
        netItem.relevantUser = user;
    }

    /**
     * Scans netItems, the list as of the last rebuild, for an item with this intent. The scan
     * continues past a match, and the result is true if at least one exists. Finished items that
     * haven't been removed yet still count.
     */
    public synchronized boolean checkDoubleIntentTypeInsertion(NetIntent intent){
		
		boolean result = false;
		for( NetItem netIntent: netItems) {
			if(netIntent.intent == intent ){
                result = true;
			}
		}
		return result;
    }

    String pendingFacebookId;
    /**
     * pendingFacebookId is kept so the server's reply handlers, facebookConnectedAccountFound and
     * facebookConnectedNoAccountFound, can link that id later.
     */
    public void checkFacebookIDRegistered(String fbid, boolean flag){
        pendingFacebookId = fbid;
		NetItem item = addNewItem(NetIntent.CHECKING_FACEBOOK_ID_REGISTERRED, flag);
        item.relevantContent = fbid;
	}

    /**
     * Sends the time of the last local feed-settings change so the server can compare it with its
     * own record.
     */
    public void checkFeedSettingsSynced(){

        NetItem netItem = addNewItem(NetIntent.CHECKING_FEED_SETTINGS_SYNCED, false);

        long lastTime = engine.feedManager.getLastFeedSettingsChange();
        SFSObject parms = new SFSObject();
        parms.putLong("lastChange",lastTime);

        netItem.setParamsPreConfig(parms);

    }

    public void checkForUpdateBubbles(){
        addNewItem(NetIntent.CHECKING_BUBBLE_UPDATES,false).setParamsPreConfig(new SFSObject());
    }

    /**
     * Also records the token on connectionManager as the last requested password token.
     */
    public void checkPwTokenMatches(String token, String un) {

        NetItem netItem = addNewItem(NetIntent.CHECKING_PW_TOKEN_MATCHES, false);
        SFSObject parms = new SFSObject();
        parms.putUtfString("un",un);
        parms.putUtfString("token",token);
        netItem.setParamsPreConfig(parms);

        engine.connectionManager.setLastRequestedPasswordToken(token);
    }

    public void checkQuestAvailability(){
        try {

            SmartLog.log("NetManager checkQuestAvailability");
            NetItem netItem;
            netItem = addNewItem(NetIntent.CHECKING_QUEST_AVAILABILITY,false);
            netItem.setParamsPreConfig(new SFSObject());
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    /**
     * Marks reviewer mode as checked directly, with no request. makeCloneInQueueBack does the same
     * when a CHECKING_REVIEWER_MODE item stalls.
     */
    public void checkReviewerMode() {
        engine.initializer.setReviewModeChecked();
    }

    public void checkSubscriptionGooglePlay(String sku, String devPayload, String orderId, String token) {


        // Only an OFFICIAL user gets a request; anyone else returns here with just a log entry.
        if(engine.connectionManager.getUserType() != ConnectionManager.UserType.OFFICIAL){
            SmartLog.log("NetManager checkSubscriptionGooglePlay user not logged in (yet?), returning.");
            return;
        }

        int userId = engine.connectionManager.getId();

        // An existing local subscription note is only logged; the server check goes ahead either
        // way.
        boolean alreadyConsumed = engine.userPrefs.checkHasSubscriptionNote(sku,userId);

        if(alreadyConsumed){

            SmartLog.log("NetManager checkSubscriptionGooglePlay local note exists, continuing with request though.");

        }

        // The preconsume lock is taken before the blocking check item is queued, and only when the
        // user id is positive.
        if(userId > 0){
            engine.actionResolver.enlockPreconsumeProductBlock();
            NetItem item = addNewBlockingItem(NetIntent.CHECKING_SUBSCRIPTION_STATUS,false);

            SFSObject parms = new SFSObject();
            parms.putUtfString("market","google_play");
            parms.putUtfString("sku",sku);
            parms.putUtfString("devPayload",devPayload);
            parms.putUtfString("orderId",orderId);
            parms.putUtfString("token",token);

            item.setParamsPreConfig(parms);
        }
    }

    /**
     * The photo type is registered with assetCacher, and the waiting overlay shown, before the
     * rights check is queued.
     */
    public void checkUploadRights(AssetCacher.PhotoType type){

        engine.assetCacher.registerRequestingPhotoType(type);
        engine.startWaitingOverlay(engine.languageManager.getLang("OVERLAY_CHECKING_UPLOAD_RIGHTS"));
        NetItem netItem = addNewItem(NetIntent.CHECKING_UPLOAD_RIGHTS, false);
        SFSObject parms = new SFSObject();
        parms.putUtfString("type",type.name());
        netItem.setParamsPreConfig(parms);
    }
		
	/**
	 * The name is trimmed before it is stored on the item, so surrounding spaces never reach the
	 * server.
	 */
	public void checkUsernameAvailability(String un, boolean flag ){

        un = un.trim();

        NetItem netItem;
        netItem = addNewItem(NetIntent.CHECKING_USERNAME_AVAILABILITY, flag);
        netItem.relevantContent = un;
	}

    /**
     * Empties both the list and the map. The early return tests netItems, the list as of the last
     * rebuild.
     */
    public void clearAllIntents(){
		if(netItems.size() <= 0){
			return;
		}
        netItems.clear();
        allItems.clear();
	}

	/**
	 * Blanks the stored details with auth type PENDING. After this,
	 * facebookConnectedNoAccountFound sees an empty username and sends the user to username
	 * selection instead of creating an account.
	 */
	public void clearRegInfo(){
		this.regDetails.set("","","", ConnectionManager.AuthType.PENDING,"");
	}

    /**
     * Stores the new credentials on connectionManager, where updateLifecycleForCreatingAccount
     * reads them when it sends the create command. The queued item is blocking and lifecycle
     * related.
     */
    public void createAccount(String un, String em, String pw, ConnectionManager.AuthType authType, boolean flag, String fbid) {



        NetIntent intent = CREATING_ACCOUNT;
        // Nothing is queued while a CREATING_ACCOUNT item is already listed.
        if(checkDoubleIntentTypeInsertion(intent)){
            return;
        }

        // A FACEBOOK auth type is refused with an alert before anything is queued or stored.
        if(authType == ConnectionManager.AuthType.FACEBOOK) {
            engine.alertManager.alert("No linked accounts detected.");
            return;
        }

        engine.startWaitingOverlay("Creating account...");

		NetItem netItem;

        SmartLog.log("netManager.createAccount()");
        SmartLog.log("un: "+un);
        SmartLog.log("facebookId: "+fbid);

		netItem = addNewBlockingItem(intent, flag);
		netItem.setLifecycleRelated(true);
		
		String avatarPath = "";
		// A fresh salt is used to hash the email password, and is also stored on connectionManager
		// so it is sent with the create request.
		byte[] salt = engine.connectionManager.getNewSalt();

        engine.actionResolver.checkSnsReg();

        if(authType == ConnectionManager.AuthType.FACEBOOK) {
			avatarPath = "fb/"+fbid;
            String lastFacebookLoggedId = fbid;
			netItem.pendingAuthType = ConnectionManager.AuthType.FACEBOOK;
						
			String communalFacebookPw = makeFacebookPassword(lastFacebookLoggedId);
			
			engine.connectionManager.setPassword(communalFacebookPw);
		} else if(authType == ConnectionManager.AuthType.EMAIL) {
			
			// nextInt(16) returns 0 to 15, so this picks one of 16 generic avatars: a draw of 4
			// gives generic/generic5.
			avatarPath = "generic/generic"+(engine.generator.nextInt(16)+1);
			netItem.pendingAuthType = ConnectionManager.AuthType.EMAIL;
			
			String hashedPassword = engine.connectionManager.encryptPassword(pw, salt);
			engine.connectionManager.setPassword(hashedPassword);
		}
		netItem.pendingUserType = ConnectionManager.UserType.OFFICIAL;

        engine.connectionManager.un = un;
        // Ensures the create request never carries a null password, for example when authType is
        // neither FACEBOOK nor EMAIL.
        if(engine.connectionManager.getPassword() == null){
            engine.connectionManager.setPassword("");
        }
        if(em != null){
            engine.connectionManager.setRegEmail(em);
        } else{
            engine.connectionManager.setRegEmail("");
        }

		engine.connectionManager.setAvatarPath(avatarPath);
		engine.connectionManager.facebook_id = fbid;
        engine.connectionManager.salt = salt;
        engine.connectionManager.NEW_USER = true;
    }

    /**
     * Replays the details saved by storeAccountReg, with flag false.
     */
    public void createAccountFromStoredRegDetails(){

        AccountRegistrationDetails dets = regDetails;
        createAccount(dets.un, dets.email, dets.pw, dets.authType,false, dets.facebookId);

    }

    /**
     * Only queues the request, with empty parameters. The local sign-out is scheduled separately
     * through signOutAfterDelete.
     */
    public void deleteAccount() {

        NetItem netItem;
        netItem = addNewItem(NetIntent.DELETING_ACCOUNT, false);
        SFSObject parms = new SFSObject();

        netItem.setParamsPreConfig(parms);
    }

    /**
     * Same intent as deleteCorrespondenceHistory, but with the fixed other_id -9999 instead of a
     * user id.
     */
    public void deleteAllCorrespondenceHistory() {

        NetItem netItem;
        netItem = addNewItem(NetIntent.DELETING_CORRESPONDENCE_HISTORY, false);
        SFSObject parms = new SFSObject();
        parms.putInt("other_id",-9999);

        netItem.setParamsPreConfig(parms);
    }

    public void deleteCorrespondenceHistory(UserCG user){

        NetItem netItem;
        netItem = addNewItem(NetIntent.DELETING_CORRESPONDENCE_HISTORY, false);
        SFSObject parms = new SFSObject();
        parms.putInt("other_id",user.id);

        netItem.setParamsPreConfig(parms);
    }

    /**
     * The parameter dump is logged after the item is configured.
     */
    public void deleteFeed(boolean autoFlag, long contentId, int feedEventType, int ownerId) {
        NetItem netItem;
        netItem = addNewItem(NetIntent.DELETING_FEED, false);
        SFSObject parms = new SFSObject();
        parms.putBool("af",autoFlag);
        parms.putLong("c_mi",contentId);
        parms.putInt("fet",feedEventType);
        parms.putInt("uido",ownerId);

        netItem.setParamsPreConfig(parms);
        SmartLog.log("NetManager deleteFeed() "+parms.getDump());

    }

    public void deleteRoomBgImage(RoomGroupCG roomGroup, int roomID, String path){

        try {

            SmartLog.log("NetManager deleteRoomBgImage ");
            NetItem netItem;
            netItem = addNewItem(NetIntent.DELETING_CUSTOM_ROOM_BG_IMAGE, false);
            SFSObject parms = new SFSObject();

            parms.putInt("room_group_id", roomGroup.getId());
            parms.putInt("custom_room_bg_id", roomID);
            parms.putUtfString("image_path", path);

            netItem.setParamsPreConfig(parms);

        } catch (Exception e) {
            SmartLog.logError(e);
        }

    }

    /**
     * Starts a connect directly and marks the status CONNECTING, without creating a queue item.
     */
    public void doubleCheckConnection(){

        engine.connectionManager.connect();
        engine.connectionManager.setStatus(ConnectionManager.Status.CONNECTING);

    }

    public void doLogin(boolean flag){
    }

    /**
     * Server reply for a social id that matches an account.
     */
    public void facebookConnectedAccountFound(ISFSObject parms){

        boolean isMainAuthMethod = parms.getBool("isMainAuthMethod");
        SmartLog.log("netManager.facebookConnectedAccountFound() isMainAuthMethod: "+isMainAuthMethod);
        SmartLog.log("netManager.facebookConnectedAccountFound() facebookLinkPending: "+facebookLinkPending);

        // While a link is pending, both branches do the same thing: mark the account linked, clear
        // the pending flag, and queue the link with pInT -1.
        if(facebookLinkPending){
            if(isMainAuthMethod){
                engine.alertManager.alert("facebook linked!");
                engine.connectionManager.setFacebookLinked(true,pendingFacebookId);
                facebookLinkPending = false;
                addFacebookFunctionalityToAccount(pendingFacebookId,false);
            } else{
                engine.alertManager.alert("facebook linked!");
                engine.connectionManager.setFacebookLinked(true,pendingFacebookId);
                facebookLinkPending = false;
                addFacebookFunctionalityToAccount(pendingFacebookId,false);
            }
        }else{

            final String un = parms.getUtfString("un");

            SmartLog.log("netManager.facebookConnectedAccountFound() un: "+un);

            // Outside a link, only a session that isn't OFFICIAL acts on the reply; an OFFICIAL
            // session ignores it.
            if(engine.connectionManager.getUserType() != ConnectionManager.UserType.OFFICIAL) {
                if (isMainAuthMethod) {

                    facebookLinkPending = false;

                    engine.connectionManager.setUsername(un);
                    engine.connectionManager.setId(parms.getInt("user_id"));
                    // The password is derived from the stored social id through
                    // makeFacebookPassword, exactly as in loginSfsFacebook.
                    engine.connectionManager.setPassword(makeFacebookPassword(engine.connectionManager.getFacebookId()));

                    engine.alertManager.alert("Welcome back, " + un + "!");
                    engine.stopWaitingOverlay();
                    // Systems are torn down and the room manager is told about the account before
                    // the login is queued.
                    engine.unInitSystems();
                    engine.roomManager.onAccountCreated();
                    final NetManager netManager = this;
                    netManager.loginSfsFacebook(engine.connectionManager.un,engine.connectionManager.getFacebookId(),engine.connectionManager.getId(),false);
                } else {
                    // another account has this one, needs to login to this account and link
                    SmartLog.log("netManager.facebookConnectedAccountFound() Account needs password sign-in...");
                    // When the social login isn't the account's main method, the user is sent to
                    // the existing-login screen with the username filled in, and the social button
                    // is hidden there.
                    engine.alertManager.alert("Account needs password sign-in...");
                    engine.stopWaitingOverlay();
                    engine.game.setPendingSignInUsernameField(un);
                    engine.transitionManager.transitionTo(EngineController.EngineStateType.LOGIN_EXISTING, false);
                    engine.game.scheduleHideFbButtonLoginExisting();
                    facebookLinkPending = false;
                }
            }
        }
    }

    /**
     * Server reply for a social id with no account. With a link pending, the id is attached to the
     * signed-in account with pInT 1. Otherwise a stored registration with a non-empty username is
     * created now, and without one the user is sent to choose a username.
     */
    public void facebookConnectedNoAccountFound(ISFSObject parms){

        if(facebookLinkPending){
            engine.connectionManager.setFacebookLinked(true, pendingFacebookId);
            facebookLinkPending = false;
            addFacebookFunctionalityToAccount(pendingFacebookId, true);
        } else {
            if(engine.netManager.regDetails.getUn().length() > 0){
                engine.netManager.createAccountFromStoredRegDetails();
                engine.stopWaitingOverlay();

            } else {
                engine.advanceToUsernameSelection();
                engine.stopWaitingOverlay();
            }
        }
    }

    /**
     * Three cases are tried in order. Saved FACEBOOK credentials on a session that isn't OFFICIAL
     * log in directly. An OFFICIAL non-FACEBOOK account, or any pending link, checks whether the
     * id is registered so it can be linked. A session with no credentials that isn't OFFICIAL
     * stores the id and name and looks the id up. Any other state, such as an OFFICIAL FACEBOOK
     * account with no link pending, does nothing.
     */
    public void facebookUserInfoGotten(String un, String fbid){

        SmartLog.log("netManager.facebookUserInfoGotten()");

        try {

            SmartLog.log("facebookId: "+fbid);
            SmartLog.log("un: "+un);

            if(engine.connectionManager.isCREDENTIALS_EXIST() && engine.connectionManager.getUserType() != ConnectionManager.UserType.OFFICIAL && engine.connectionManager.getAuthType() == ConnectionManager.AuthType.FACEBOOK){

                SmartLog.log("Credentials exist and not official user, calling to log in with fb creds");

                loginSfsFacebook(engine.connectionManager.un,fbid,engine.connectionManager.getId(),false);
            } else if( (engine.connectionManager.getUserType() == ConnectionManager.UserType.OFFICIAL && engine.connectionManager.getAuthType() != ConnectionManager.AuthType.FACEBOOK) || facebookLinkPending){

                SmartLog.log("Adding facebook upgrade...");
                checkFacebookIDRegistered(fbid,false);
            }

            else if(engine.connectionManager.getUserType() != ConnectionManager.UserType.OFFICIAL && !engine.connectionManager.isCREDENTIALS_EXIST()){

                SmartLog.log("Credentials don't exist and not official user, querying facebook ID in game db");

                engine.connectionManager.facebook_id = fbid;
                engine.connectionManager.setFacebook_name(un);
                engine.startWaitingOverlay("Finding account...");
                checkFacebookIDRegistered(fbid, false);

            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }
	}

    public void gestureCharmWave(UserCharm ruc){

        try {

            SmartLog.log("NetManager gestureCharmWave");

            // A wave at one's own charm is ignored. Otherwise the charm is made the store's focus
            // before the gesture is sent.
            if(ruc.user_id == engine.initializer.getSelf().id){
                return;
            }

            engine.storeManager.setFocusCharmBase(ruc.getCharmBase());
            engine.storeManager.setFocusUserCharm(ruc);

            NetItem item = addNewItem(NetIntent.GESTURING_CHARM, false);
            SFSObject parms = new SFSObject();
            parms.putInt("chrmId", ruc.charm_id);
            parms.putInt("uId", ruc.user_id);
            parms.putInt("gestId", 1);
            item.setParamsPreConfig(parms);

        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    public void getAboutUser(UserCG user) {

        NetItem netItem;
        netItem = addNewItem( GETTING_ABOUT, false);
        netItem.relevantUser = user;
    }

    public void getAccountEmail(){
        NetItem netItem;
        netItem = addNewItem(GETTING_ACCOUNT_EMAIL, false);
        SFSObject parms = new SFSObject();
        netItem.setParamsPreConfig(parms);
    }

    /**
     * initialGrab is added only when forFreshInit is true; it is never sent as false.
     */
    public void getAchievementsOverviewInfo(UserCG user, boolean forFreshInit){
        try {
            NetItem netItem = addNewItem( GETTING_ACHIEVEMENTS_OVERVIEW, false);
            SFSObject parms = new SFSObject();
            parms.putInt("uid_ach",user.id);

            if(forFreshInit){
                parms.putBool("initialGrab",forFreshInit);
            }

            netItem.setParamsPreConfig(parms);
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    public void getAssetRegistryForView(String view) {

        try {

            SmartLog.log("NetManager getAssetRegistryForView ");
            NetItem netItem;
            netItem = addNewItem(NetIntent.GETTING_ASSETS_FOR_VIEW, false);
            SFSObject parms = new SFSObject();
            parms.putUtfString("view",view);

            netItem.setParamsPreConfig(parms);
        } catch (Exception e) {
            SmartLog.logError(e);
        }

    }

    public void getAvatarInfo(UserCG user, boolean flag){
        NetItem item = addNewItem(GETTING_AVATAR_INFO, flag);
        SFSObject parms = new SFSObject();
        parms.putInt("user_id", user.id);
        item.setParamsPreConfig(parms);

    }

    public void getAvatarPopupInfo(UserCG user, boolean flag){
        NetItem item = addNewItem(GETTING_AVATAR_POPUP_INFO, flag);
        SFSObject parms = new SFSObject();
        parms.putInt("user_id", user.id);
        item.setParamsPreConfig(parms);
    }

    public void getBasicThread(int rgId, int thid) {

        NetItem item = addNewItem(GETTING_BASIC_THREAD, false);
        SFSObject parms = new SFSObject();
        parms.putInt("rg_id",rgId);
        parms.putInt("th_id",thid);
        item.setParamsPreConfig(parms);

    }

    /**
     * Only the first call queues a request, because the shared friendsGottenAlready flag stays set
     * afterwards.
     */
    public void getBlocked(UserCG user, boolean flag){

        if(friendsGottenAlready){ return; }
        friendsGottenAlready = true;

        NetItem netItem;
        netItem = addNewItem(NetIntent.GETTING_BLOCKED, flag);
        netItem.relevantUser = user;
    }

    /**
     * The three getBoardModInfo overloads differ only in how far down they fill in ids. The thread
     * form sends pid and rid as -1, the post form sends rid -1, and the response form sends all
     * four.
     */
    public void getBoardModInfo(WallThread thread) {

        NetItem netItem = addNewItem(GETTING_BOARD_MOD_INFO, false);
        SFSObject parms = new SFSObject();
        parms.putInt("wid",thread.getWall().getId());
        parms.putInt("tid",thread.getId());
        parms.putInt("pid",-1);
        parms.putInt("rid",-1);
        netItem.setParamsPreConfig(parms);
    }

    public void getBoardModerationActions(int pageStart) {
        SmartLog.logMethod();
        NetItem netItem;
        netItem = addNewItem(GETTING_BOARD_MOD_ACTIONS, false);
        SFSObject parms = new SFSObject();
        parms.putInt("page_start",pageStart);

        netItem.setParamsPreConfig(parms);
    }

    /**
     * Like most request builders here, any exception is logged rather than thrown, so callers get
     * no error signal.
     */
    public void getCapsuleTimedOpenCost(StoreManager.UserCapsule capsule) {
        try {

            SmartLog.log("NetManager getCapsuleTimedOpenCost focusCapsule==null "+(capsule==null));
            NetItem item;
            item = addNewItem(GETTING_CAPSULE_TIMED_OPEN_COST, false);
            SFSObject parms = new SFSObject();
            parms.putLong("capId", capsule.capsuleId);
            item.setParamsPreConfig(parms);
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }
		
	/**
	 * Uses the table's own populate intent, and returns without queueing when the table has none.
	 */
	public void getCardTableItem(CardTable table, int pageStart, int pageStop, int userTargetId, int extraId, boolean autoApplyResult) {

        if(table.getPopulateNetIntent() == null){ return;}

        SmartLog.log("NetManager getCardTableItem()automaticallyGrabResult: "+autoApplyResult);

        NetItem item = addNewItem(table.getPopulateNetIntent(), false);
        SFSObject parms = new SFSObject();
        parms.putInt("p_s",pageStart);
		
		// pageStop is a page size, and the end index is start plus size: start 24 and size 12 send
		// p_s 24 and p_e 36.
		parms.putInt("p_e",pageStop + pageStart);

        parms.putInt("uid_targ",userTargetId);
		// extra_id is sent only when positive.
		if(extraId > 0){
            parms.putInt("extra_id",extraId);
		}
		
        item.setParamsPreConfig(parms);

        // With autoApplyResult, the item is registered against the table so the reply can be
        // passed straight to it through processAutomaticTableRequest.
        if(autoApplyResult){
            registerNetIntentToCardTable(item, table);
        }

        SmartLog.log("NetManager getCardTableItem() pageStart/size: "+pageStart+"/"+pageStop);

	}

    public void getCharmInfo(StoreManager.CharmBase base) {

        NetItem item = addNewItem(GETTING_USER_FOCUS_CHARM_INFO, false);
        SFSObject parms = new SFSObject();
        parms.putInt("charmId", base.id);

        item.setParamsPreConfig(parms);

    }

    public void getCharmItemInfo(CharmItem charmItem) {

        SmartLog.log("getCharmItemInfo******************* ");
        SmartLog.log("charmId: "+charmItem.charm_id);
        SmartLog.log("unique_id: "+charmItem.unique_id);
        SmartLog.log("item_id: "+charmItem.item_id);
        SmartLog.log("user_id: "+charmItem.user_id);

        try {
            NetItem item = addNewItem(GETTING_CHARM_ITEM_INFO, false);
            SFSObject parms = new SFSObject();
            parms.putInt("chrmId", charmItem.charm_id);
            parms.putInt("unqId", charmItem.unique_id);
            parms.putInt("itmId", charmItem.item_id);
            parms.putInt("itm_uid", charmItem.user_id);


            item.setParamsPreConfig(parms);
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    /**
     * The color list is requested for one target.
     */
    public void getColorList(ColorTarget target){

        SmartLog.log("NetManager getColorList target: "+target.name());
        NetItem item = addNewItem(GETTING_COLOR_LIST, false);
        SFSObject parms = new SFSObject();
        parms.putUtfString("target", target.name());

        // For a charm effect color, the focused user charm's id is added when one is set.
        if(target == ColorTarget.CHARM_FX_COLOR && engine.storeManager.getFocusUserCharm() != null){
            parms.putInt("extra_id", engine.storeManager.getFocusUserCharm().charm_id);
        }

        item.setParamsPreConfig(parms);
    }
		
	/**
	 * Returns the head of the sorted list, which is the item onLifecycleEvent would advance, or
	 * null when the list is empty.
	 */
	public NetItem getCurrentNetIntent(){
		if(netItems.size() > 0){
			return netItems.get(0);
		}		
		return null;
	}
		
	public String getCurrentNetIntentName(){
		if(netItems.size() > 0){
			NetItem result = netItems.get(0);
				return result.intent.name();
		}		
		return "NONE";
	}

    public void getCustomRoomGroupsAll() {

        NetItem netItem;
        netItem = addNewItem(GETTING_CUSTOM_ROOM_GROUPS_ALL, false);
        SFSObject parms = new SFSObject();

        netItem.setParamsPreConfig(parms);
    }

    public void getCustomRoomGroupsByOwner(int uid){

        NetItem netItem;
        netItem = addNewItem(GETTING_CUSTOM_ROOM_GROUPS_BY_OWNER, false);
        SFSObject parms = new SFSObject();

        parms.putInt("owner_id", uid);
        netItem.setParamsPreConfig(parms);
    }

    public void getDefaultCharmItemBgPlatformPath(){


        try {

            SmartLog.log("NetManager getDefaultCharmItemBgPlatformPath ");
            NetItem netItem;
            netItem = addNewItem(GETTING_DEFAULT_CHARM_ITEM_BG, false);
            SFSObject parms = new SFSObject();
            netItem.setParamsPreConfig(parms);
        } catch (Exception e) {
            SmartLog.logError(e);
        }


    }

    public void getFacebookInviteIndividualString(){
        NetItem item;
        item = addNewItem(NetIntent.GETTING_STRING, false);
        SFSObject parms = new SFSObject();
        parms.putUtfString("type","fb_inv_individual");
        item.setParamsPreConfig(parms);
    }

    public void getFacebookInviteString(){
        NetItem item;
        item = addNewItem(NetIntent.GETTING_STRING, false);
        SFSObject parms = new SFSObject();
        parms.putUtfString("type","fb_inv");
        item.setParamsPreConfig(parms);
    }

    /**
     * The range is one wall page wide: with the default size of 12, a start of 24 sends p_s 24 and
     * p_e 36.
     */
    public void getFavThreads(int pageStart){
        NetItem item = addNewItem(GETTING_FAV_WALL_THREADS, false);
        SFSObject parms = new SFSObject();
        parms.putInt("p_s",pageStart);
        parms.putInt("p_e", pageStart + getWallPageSize());
        item.setParamsPreConfig(parms);

        SmartLog.log("NetManager getFavThreads() ");
    }

    public void getFavoriteRoomGroups(){

        addNewItem(GETTING_FAVORITE_ROOM_GROUPS_WITH_IMAGE, false);
    }

    /**
     * The mode goes out under p_s and the page under p_si, unlike the paged list requests that use
     * p_s for a start index.
     */
    public void getFeed(int mode, int page){
        NetItem item = addNewItem(GETTING_FEED, false);
        SFSObject parms = new SFSObject();
        parms.putInt("p_s",mode);
        parms.putInt("p_si", page);
        item.setParamsPreConfig(parms);
    }

    public void getFriends(UserCG user, boolean flag){

        NetItem netItem = addNewItem(GETTING_FRIENDS, flag);
        netItem.relevantUser = user;
    }

    /**
     * Linear scan over every intent, returning the first whose command string equals cmd, or null
     * when none does.
     */
    public NetIntent getIntentFromCmd(String cmd) {

        for( NetIntent intent: NetIntent.values()) {

            if(intent.getCmd().equals(cmd)){
                return intent;
            }
        }
        return null;

    }

    public void getInternalPurchasables(String view) {

        SmartLog.log("NetManager getInternalPurchasables view: " + view);
        NetItem netItem;
        netItem = addNewItem(NetIntent.GETTING_INTERNAL_PURCHASABLES, false);
        SFSObject parms = new SFSObject();
        parms.putUtfString("view", view);
        netItem.setParamsPreConfig(parms);

    }

    /**
     * Only iOS builds request the links, and only until setIosLinksRetrieved has stored them.
     */
    public void getIosLinks(boolean flag) {

		if(Gdx.app.getType() != Application.ApplicationType.iOS){
			return;
		}

		if(iosLinksRetrieved){
			return;
		}

        NetItem netItem;
        netItem = addNewItem(NetIntent.GETTING_IOS_LINKS, false);
        SFSObject parms = new SFSObject();
        netItem.setParamsPreConfig(parms);
	}

    /**
     * Looks in allItems, so items added since the last rebuild are found too, unlike the cmd-based
     * getItem, which scans netItems.
     */
    public NetItem getItem(int id) {
        if(allItems.containsKey(id)){
            return allItems.get(id);
        }
        return null;
    }

    public void getItemInfo(StoreManager.ItemBase item) {
        NetItem netItem = addNewItem(GETTING_USER_FOCUS_ITEM_INFO, false);
        SFSObject parms = new SFSObject();
        parms.putInt("itemId",item.id);
        netItem.setParamsPreConfig(parms);
    }

    /**
     * pageStop is passed through unchanged as the end index, unlike getCardTableItem, which adds
     * it to the start.
     */
    public void getLikedPosts(int pageStart, int pageStop) {
        NetItem item = addNewItem(GETTING_LIKED_POSTS, false);
        SFSObject parms = new SFSObject();
        parms.putInt("p_s",pageStart);
        parms.putInt("p_e",pageStop);
        item.setParamsPreConfig(parms);
    }

    public float getLoadingIconAlpha(){
        return loadingIconAlpha;
    }

    public void getModeratorRoomInfo(){

        SmartLog.logMethod();
        NetItem item;
        item = addNewItem(GETTING_MOD_ROOM_INFO, false);
        SFSObject parms = new SFSObject();

        item.setParamsPreConfig(parms);
    }

	public int getNetItemCount(){
		return netItems.size();
	}
		
	/**
	 * Returns the list object itself. update() replaces this field with a new list on every
	 * rebuild, so a reference held by a caller goes stale.
	 */
	public List<NetItem> getNetItems(){
		return netItems;
	}

    /**
     * Always asks for the fixed reply range 0 to 150 of the post.
     */
    public void getPostReplies(WallPost post) {

        NetItem item = addNewItem(GETTING_POST_REPLIES, false);
        SFSObject parms = new SFSObject();
        parms.putInt("rg_id",post.getThread().getWall().getId());
        parms.putInt("th_id",post.getThread().getId());
        parms.putInt("po_id",post.getId());
        parms.putInt("p_s",0);
        parms.putInt("p_e",150);
        item.setParamsPreConfig(parms);
    }

    public void getPrivateMessageThread(UserCG user) {

       NetItem netItem = addNewItem(GETTING_PRIVATE_MESSAGE_THREAD, false);
        netItem.relevantUser = user;
    }

    public void getPrivateMessagesOverview() {

       NetItem netItem = addNewItem(GETTING_PRIVATE_MESSAGES_OVERVIEW, false);
    }

	public void getProfileInfo(UserCG user, boolean flag) {
		
		
		SmartLog.log("Getting profile info: "+user.username);
		NetItem netItem = addNewItem(GETTING_PROFILE_INFO, flag);
		netItem.relevantUser = user;
	}

    public void getPurchasables(String view) {

        SmartLog.log("NetManager getPurchasables view: " + view);
        NetItem item;
        item = addNewItem(NetIntent.GETTING_PURCHASABLES, false);
        SFSObject parms = new SFSObject();
        parms.putUtfString("view",view);
        item.setParamsPreConfig(parms);
    }

    public void getRandomUsers() {
        NetItem item = addNewItem(GETTING_RANDOM_USERS, false);
    }

    public void getRarityIconPaths(){


        try {
            SmartLog.log("NetManager getRarityIconPaths ");
            NetItem netItem;
            netItem = addNewItem(GETTING_RARITY_ICON_PATHS, false);
            SFSObject parms = new SFSObject();
            netItem.setParamsPreConfig(parms);
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    /**
     * The name is always sent.
     */
    public void getRoomGroupInfo(RoomGroupCG r){

        NetItem item;
        item = addNewItem(NetIntent.GETTING_ROOM_GROUP_INFO, false);

        SFSObject parms = new SFSObject();
        parms.putUtfString("groupName",r.getName());
        // The id goes in its own try block, so if getId throws, the request still goes out with
        // the name alone.
        try {
            parms.putInt("groupId", r.getId());
        } catch (Exception e) {

        }
        SmartLog.log("getRoomGroupInfo name: "+r.getName());
        SmartLog.log("getRoomGroupInfo id: "+r.getId());

        item.setParamsPreConfig(parms);
    }

    public void getRoomGroupName(int rgId){

        try {
            SmartLog.log("NetManager rewardSpinStarted getRoomGroupName: "+rgId);
            NetItem item = addNewItem(GETTING_ROOM_GROUP_NAME, false);
            SFSObject parms = new SFSObject();
            parms.putInt("rgId",rgId);
            item.setParamsPreConfig(parms);
        } catch (Exception e) {
            SmartLog.logError(e);
        }

    }

    public void getRoomGroupUCounts(String groupName){
        SmartLog.log("NetManager getRoomGroupUCounts() groupName: "+groupName);

        NetItem item = addNewItem(GETTING_ROOM_GROUP_UCOUNTS, false);
        item.relevantContent = groupName;
    }

    public void getRoomGroupsOverview() {

        NetItem netItem = addNewItem(GETTING_ROOM_GROUPS, false);
    }

	public void getRoomInfoAfterJoin(String roomName, String roomGroup, int roomId){
		
		try {
			SmartLog.log("NetManager getRoomInfoAfterJoin: "+roomName);
			NetItem netItem = addNewItem(NetIntent.GETTING_ROOM_INFO_AFTER_JOIN, false);
			SFSObject parms = new SFSObject();
			parms.putUtfString("room_name", roomName);
			parms.putUtfString("room_group", roomGroup);
			parms.putInt("room_id", roomId);
			netItem.setParamsPreConfig(parms);
			
		} catch (Exception e) {
			SmartLog.logError(e);
		}
	}
		
	public void getRoomPersistedMessages(String roomName) {

        NetItem netItem = addNewItem(NetIntent.GETTING_ROOM_PERS_MESSAGES, false);
        netItem.relevantContent = roomName;
	}

	/**
	 * The fixed relevantString travels with the item to whatever handles its reply.
	 */
	public void getSNSInfo(UserCG user) {
    

		SmartLog.log("Getting avatar info: "+user.username);
		NetItem netItem = addNewItem(GETTING_SNS_INFO, false);
		netItem.relevantUser = user;
        netItem.relevantString = "SEND_CHALLENGE_REMINDER";
    }

    public void getShopCapsulePreview(){

        NetItem netItem = addNewItem(GETTING_SHOP_CAPSULE_PREVIEW, false);
        netItem.setParamsPreConfig(new SFSObject());
    }

    public void getShopCardPaths(){


        try {
            SmartLog.log("NetManager getShopCardPaths ");
            NetItem netItem;
            netItem = addNewItem(GETTING_SHOP_CARD_PATHS, false);
            SFSObject parms = new SFSObject();
            netItem.setParamsPreConfig(parms);
        } catch (Exception e) {
            SmartLog.logError(e);
        }


    }

    public void getShopDailyRewardsStatus(){

        NetItem netItem = addNewItem(GETTING_SHOP_DAILY_REWARDS, false);
        netItem.setParamsPreConfig(new SFSObject());
        engine.storeManager.dailyRewardsBeingCheckedFor = true;

    }

    public void getShopMachineGiftAndAssetInfo(ShopMachine machine){
        try {
            SmartLog.log("NetManager getShopMachineGiftAndAssetInfo focusShopMachine==null "+(machine==null));
            NetItem item;
            item = addNewItem(GETTING_CAPSULE_GIFT_COST_AND_ASSET, false);
            SFSObject parms = new SFSObject();
            parms.putInt("machId", machine.id);
            item.setParamsPreConfig(parms);
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    /**
     * initialGrab is sent only on the first call made on this instance.
     */
    public void getShopOverviewInfo() {

        NetItem netItem = addNewItem(GETTING_SHOP_OVERVIEW_INFO, false);

        SFSObject parms = new SFSObject();

        if(!shopOverviewInitialGotten){
            shopOverviewInitialGotten = true;
            parms.putBool("initialGrab",true);
        }

        netItem.setParamsPreConfig(parms);
    }

    public boolean getShouldRenderLoadingIcon(){
        return shouldRenderLoadingIcon;
    }

	public void getStats(UserCG user, boolean flag) {
    

		SmartLog.log("NetManager receieved rewuest to get stats, user: "+user.username);
		NetItem netItem = addNewItem(GETTING_STATS, flag);
		netItem.relevantUser = user;
    }

    /**
     * toOrderId arrives as a count and becomes an end index: start 20 with count 10 sends p_e 30.
     */
    public void getTopPosts(WallThread thread, int postId, int startingAtOrderId, int toOrderId) {

        toOrderId += startingAtOrderId;

        NetItem item = addNewItem(GETTING_TOP_THREAD_POSTS, false);

        SFSObject parms;
        parms = new SFSObject();
        SmartLog.log("NetManager getTopPosts threadWallId: "+thread.getWall().getId());
        SmartLog.log("NetManager getTopPosts threadId: "+thread.getId());
        SmartLog.log("NetManager getTopPosts pageStart: "+startingAtOrderId);
        SmartLog.log("NetManager getTopPosts pageStop: "+toOrderId);
        SmartLog.log("NetManager getTopPosts postId: "+postId);
        SmartLog.log("NetManager getTopPosts startingAtOrderId: "+startingAtOrderId);

        parms.putInt("rg_id", thread.getWall().getId());
        parms.putInt("th_id", thread.getId());
        parms.putInt("p_s", startingAtOrderId);
        parms.putInt("p_e", toOrderId);

        // A start equal to 9999999 also adds gotoEnd to the request.
        if(startingAtOrderId == 9999999){
            SmartLog.log("NetManager getTopPosts END");
            parms.putInt("gotoEnd",1);
        }

        if(postId > -1){
            parms.putInt("po_id",postId);
        }

        item.setParamsPreConfig(parms);

        // When the thread's name is missing or empty, a basic-thread request is queued as well.
        if(thread.getName() == null){
            getBasicThread(thread.getWall().getId(),thread.getId());
        } else if(thread.getName().length() < 1){
            getBasicThread(thread.getWall().getId(),thread.getId());
        }

        // The requested start index is recorded with wallManager after the items are queued.
        engine.wallManager.setLastPostsRequestStartingIndex(startingAtOrderId);

    }

    /**
     * rg_id is always 99 here. pageIndex is a size, so p_e is pageStart plus pageIndex.
     */
    public void getTopRoomGroupsCG(int pageStart, int pageIndex) {

        NetItem netItem = addNewItem(GETTING_TOP_ROOM_GROUPS, false);
        SFSObject parms = new SFSObject();
        parms.putInt("rg_id",99);
        parms.putInt("p_s",pageStart);
        parms.putInt("p_e",pageStart+pageIndex);
        netItem.setParamsPreConfig(parms);
        SmartLog.log("NetManager getTopRoomGroupsCG() pageStart/size: "+pageStart+"/"+pageIndex);
    }

    /**
     * pageIndex is a size: start 0 with 12 asks for the range 0 to 12 of the group's threads.
     */
    public void getTopThreads(RoomGroupCG rg, int pageStart, int pageIndex) {

        int pageStop = pageStart + pageIndex;

        NetItem netItem = addNewItem(GETTING_TOP_WALL_THREADS, false);
        SFSObject parms = new SFSObject();
        parms.putInt("rg_id",rg.getId());

        parms.putInt("p_s",pageStart);
        parms.putInt("p_e",pageStop);
        netItem.setParamsPreConfig(parms);
        SmartLog.log("NetManager getTopThreads() roomGroup: "+rg.getName(), SmartLog.LogFocus.NET_INTENTS);
        SmartLog.log("NetManager getTopThreads() range: "+pageStart+"-"+pageStop, SmartLog.LogFocus.NET_INTENTS);
    }

    /**
     * Pages are 15 long and belong to state.focusUser, which must be set: a start of 30 sends p_s
     * 30 and p_e 45.
     */
    public void getUserCreatedThreads(int startingIndex) {


        NetItem item = addNewItem(GETTING_USER_CREATED_THREADS, false);

        SFSObject parms;
        parms = new SFSObject();

        int pageStart = startingIndex;
        int pageStop = pageStart + 15;

        parms.putInt("uid_th", engine.state.focusUser.id);

        parms.putInt("p_s", pageStart);
        parms.putInt("p_e", pageStop);

        item.setParamsPreConfig(parms);
        SmartLog.log("NetManager getUserCreatedThreads() ");
    }

    public void getUserFocusCharmInfo(UserCharm ruc){
        SmartLog.log("NetManager getUserFocusCharmInfo themeImage: "+ruc.charm_id);

        NetItem item = addNewItem(GETTING_USER_FOCUS_CHARM_INFO, false);
        SFSObject parms = new SFSObject();
        parms.putInt("charmId", ruc.charm_id);
        parms.putInt("ch_uid", ruc.user_id);

        item.setParamsPreConfig(parms);
    }

    public void getUserFocusItemInfo(UserItem userItem) {
        SmartLog.log("NetManager getUserFocusItemInfo userItem: "+userItem.id);

        NetItem item = addNewItem(GETTING_USER_FOCUS_ITEM_INFO, false);
        SFSObject parms = new SFSObject();
        parms.putInt("itemId",userItem.id);
        parms.putInt("itm_uid",userItem.user_id);
        item.setParamsPreConfig(parms);
    }

    /**
     * A null user is refused with an alert; the moderation methods below follow the same rule.
     */
    public void getUserModInfo(UserCG user) {

        if(user == null){
            engine.alertManager.alert("error, no user selected");
            return;
        }
        NetItem item;
        item = addNewItem(GETTING_USER_MOD_INFO, false);
        SFSObject parms = new SFSObject();

        parms.putInt("mod_user_id", user.id);

        item.setParamsPreConfig(parms);
    }

    public void getUserModeratedHistory(int userId, int pageStart) {

        NetItem item;
        item = addNewItem(GETTING_USER_MOD_HISTORY, false);
        SFSObject parms = new SFSObject();

        parms.putInt("other_uid", userId);
        parms.putInt("page_start",pageStart);

        item.setParamsPreConfig(parms);
    }

    public void getUserModerationActions(int pageStart) {

        NetItem item;
        item = addNewItem(GETTING_USER_MOD_ACTIONS, false);
        SFSObject parms = new SFSObject();

        parms.putInt("page_start",pageStart);

        item.setParamsPreConfig(parms);
    }

    public void getVipBadgeList() {
        SmartLog.log("NetManager getVipBadgeList()");
        NetItem netItem = addNewItem(GETTING_VIP_BADGE_LIST, false);

        netItem.setParamsPreConfig(new SFSObject());
    }

    public void getVipProfileBorderList() {
        SmartLog.log("NetManager getVipProfileBorderList()");
        NetItem netItem = addNewItem(GETTING_VIP_PROF_BORDER_LIST, false);

        netItem.setParamsPreConfig(new SFSObject());
    }

    public void getWallOverview() {

        NetItem item = addNewItem(GETTING_WALL_OVERVIEW, false);
    }

    public int getWallPageSize(){
        return wallPageSize;
    }

    /**
     * On Android, push permission is checked first. chrmId is 0 when no charm is given, and the
     * item base id identifies what is gifted.
     */
    public void giftItem(UserCG user, UserItem item, UserCharm charm, String message) {

        try {
            if(Gdx.app.getType() == Application.ApplicationType.Android){
                engine.actionResolver.checkPushPermission();
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }

        try {

            SmartLog.log("NetManager giftItem item: "+item.getItemBase().name);
            NetItem netItem;
            netItem = addNewItem(GIFTING_USER_ITEM, false);
            SFSObject parms = new SFSObject();

            parms.putInt("rcptUsrId", user.id);
            if(charm != null){
                parms.putInt("chrmId", charm.charm_id);
            } else{
                parms.putInt("chrmId", 0);
            }
            parms.putInt("itmId", item.getItemBase().id);
            parms.putUtfString("gftMsg", message);

            netItem.setParamsPreConfig(parms);
        } catch (Exception e) {
            SmartLog.logError(e);
        }

    }

    /**
     * Same push-permission check as giftItem. The hard-currency cost and message are sent with the
     * machine and recipient ids.
     */
    public void giftUserCapsule(UserCG user, ShopMachine capMachine, int hardCurCost, String message){


        try {
            if(Gdx.app.getType() == Application.ApplicationType.Android){
                engine.actionResolver.checkPushPermission();
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }

        try {

            SmartLog.log("NetManager giftUserCapsule focusGiftCapsuleUser==null "+(user==null));
            NetItem item;
            item = addNewItem(NetIntent.GIFTING_USER_SHOP_CAPSULE, false);
            SFSObject parms = new SFSObject();
            parms.putInt("machId", capMachine.id);
            parms.putInt("targUid",user.id);
            parms.putUtfString("giftMessage", message);
            parms.putInt("hardCurCost", hardCurCost);

            item.setParamsPreConfig(parms);
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    public void hideCharmItem(CharmItem ci){
        try {

            SmartLog.log("NetManager hideCharmItem focusCharmItem==null "+(ci==null));
            NetItem item;
            item = addNewItem(HIDING_CHARM_ITEM, false);
            SFSObject parms = new SFSObject();

            parms.putInt("chrmId",ci.charm_id);
            parms.putInt("itmId",ci.item_id);
            parms.putInt("unqId",ci.unique_id);

            item.setParamsPreConfig(parms);
        } catch (Exception e) {
            SmartLog.logError(e);
        }

    }

    /**
     * Only the creator may hide their own post. The check compares object identity with
     * initializer's self, so a different UserCG object for the same user is refused; the response
     * and tile variants work the same way.
     */
    public void hideOwnPost(WallPost post) {

        if(post.getCreator() != engine.initializer.getSelf()){
            engine.alertManager.alert("error, selected post isn't yours");
            return;
        }
        NetItem item;
        item = addNewItem(NetIntent.HIDING_CONTENT, false);
        SFSObject parms = new SFSObject();
        parms.putInt("wid",post.getThread().getWall().getId());
        parms.putInt("tid",post.getThread().getId());
        parms.putInt("pid",post.getId());

        item.setParamsPreConfig(parms);
    }

    public void hideOwnResponse(WallResponse response) {

        if(response.getCreator() != engine.initializer.getSelf()){
            engine.alertManager.alert("error, selected response isn't yours");
            return;
        }
        NetItem item;
        item = addNewItem(NetIntent.HIDING_CONTENT, false);
        SFSObject parms = new SFSObject();
        parms.putInt("wid",response.getThread().getWall().getId());
        parms.putInt("tid",response.getThread().getId());
        parms.putInt("pid",response.getPost().getId());
        parms.putInt("rid",response.getId());

        item.setParamsPreConfig(parms);
    }

    public void hideOwnTile(WallThread thread) {

        if(thread.getCreator() != engine.initializer.getSelf()){
            engine.alertManager.alert("error, selected tile isn't yours");
            return;
        }
        NetItem item;
        item = addNewItem(NetIntent.HIDING_CONTENT, false);
        SFSObject parms = new SFSObject();
        parms.putInt("wid",thread.getWall().getId());
        parms.putInt("tid",thread.getId());

        item.setParamsPreConfig(parms);
    }

    /**
     * Shows a waiting overlay, then identifies the item by its base id and unique id within the
     * focused charm.
     */
    public void highlightCharmItem(CharmItem ci, UserCharm focusUserCharm){

        try {

            engine.startWaitingOverlay("hilighting item...");

            SmartLog.log("NetManager highlightCharmItem item: "+ci.getItemBase().name);
            NetItem netItem;
            netItem = addNewItem(NetIntent.HIGHLIGHTING_CHARM_ITEM, false);
            SFSObject parms = new SFSObject();
            parms.putInt("chrmId", focusUserCharm.charm_id);
            parms.putInt("itmId", ci.getItemBase().id);
            parms.putInt("unqId", ci.unique_id);
            netItem.setParamsPreConfig(parms);
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    /**
     * Resets the queues, counters and chat history, and sets the loading and page-size defaults;
     * ids restart at 0. Fields it doesn't set, such as friendsGottenAlready,
     * shopOverviewInitialGotten, iosLinksRetrieved and facebookLinkPending, keep their values
     * across calls.
     */
    public void init(){

        netItemCardWrappers = new ConcurrentHashMap<>();
        netItems = new ArrayList<NetItem>();
        allItems = new HashMap<Integer,NetItem>();
        defaultNetItem = new NetItem(this, WAITING, false, -1);
        regDetails = new AccountRegistrationDetails();
        currentRoom = "";
        lastPublicChat1 = "";
        lastPublicChat2 = "";
        pwResetSessionCount = 0;
        updatingAccountAuth = false;
        mapModificationHappened = false;
        ageSinceLastIntent = 0f;
        ageSinceLastStatUpdate = 0f;
        nextInsertionID = 0;

        lastChatTime = 0;
        lastPMTime = 0;

        shouldRenderLoadingIcon = false;
        loadingIconAlpha = 0f;
        loadingIconAge = 0f;

        loadingIconFadeIn = 6.3f;

        wallPageSize = 12;

    }

    public void internalCurrencyPurchase(StoreManager.InternalCurrencyPurchasableWrapper wrapper) {
        try {

            SmartLog.log("NetManager internalCurrencyPurchase ");
            NetItem item;
            item = addNewItem(INTERNAL_PURCHASE, false);
            SFSObject parms = new SFSObject();

            parms.putInt("pchsId", wrapper.id);
            parms.putInt("hcCost", wrapper.hard_cur_cost);

            item.setParamsPreConfig(parms);
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    /**
     * True when any listed JOINING_ROOM item hasn't finished; joinRoom uses this to avoid
     * overlapping joins.
     */
    public boolean isAlreadyAttemptingRoomJoinAtAll(){
        for( NetItem netItem: netItems){
            if(netItem.intent == NetIntent.JOINING_ROOM && !netItem.isFinished){
                return true;
            }
        }
        return false;
    }

    /**
     * Same test limited to one room name. Every JOINING_ROOM item in the list must carry a
     * relevantRoom for the name comparison.
     */
    public boolean isAlreadyAttemptingRoomJoinOnSameRoom(String name){

        for( NetItem netItem: netItems){
            if(netItem.intent == NetIntent.JOINING_ROOM && netItem.relevantRoom.getName().equals(name) && !netItem.isFinished){
                return true;
            }
        }
        return false;
    }

    public boolean isFacebookLinkPending() {
        return facebookLinkPending;
    }

    /**
     * True only while card-table registrations are pending and one exists for this item id.
     */
    public boolean isThisAnAutomaticTableRequest(int id){
        if(!waitingOnCardIntent){
            return false;
        }

        if(netItemCardWrappers.containsKey(id)){
            return true;
        }

        return false;
    }

    /**
     * Does nothing while any unfinished JOINING_ROOM is listed.
     */
    public void joinRoom(RoomCG room, RoomGroupCG group){

        if(isAlreadyAttemptingRoomJoinAtAll()){
            SmartLog.log("NetManager joinRoom() isAlreadyAttemptingRoomJoinAtAll() returns true, aborting join");
            return;
        }

        RoomCG currentRoom = engine.roomManager.getCurrentRoom();

        // Leaving a different current room is queued first, as a blocking LEAVING_ROOM. Rejoining
        // the current room queues no leave.
        if(currentRoom != null) {
            if(currentRoom != room){
                NetItem leaveRoomItem = addNewBlockingItem(LEAVING_ROOM, true);
                leaveRoomItem.relevantRoom = engine.roomManager.getCurrentRoom();
            }
        }
        // The join is blocking and lifecycle related. It is carried out by updateLifecycleItem for
        // the room stored on the item.
        NetItem item = addNewBlockingItem(JOINING_ROOM, true);
		
		item.relevantRoom = room;
		item.setLifecycleRelated(true);

    }

    /**
     * The upgrade cost known locally is sent with the charm id.
     */
    public void levelUpCharm(UserCharm ruc){
        try {

            SmartLog.log(new StringBuilder().append("NetManager levelUpCharm focusUserCharm==null ").append(ruc==null).toString());
            NetItem item;
            item = addNewItem(NetIntent.LEVELLING_UP_USER_CHARM, false);
            SFSObject parms = new SFSObject();
            parms.putInt("chrmId", ruc.charm_id);
            parms.putInt("cst", ruc.upgradeSoftCurCost);

            item.setParamsPreConfig(parms);
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    /**
     * The SNS registration check runs before the LOGGING_INFO item is queued.
     */
    public void logInfo(boolean flag){

        engine.actionResolver.checkSnsReg();

        NetItem item;
        item = addNewItem(NetIntent.LOGGING_INFO,flag);
    }

    /**
     * Queues a blocking LOGGING_OUT. updateLifecycleItem sends the logout once the status is
     * LOGGED, and finishes the item at once if it only reaches CRYPTO_INITED.
     */
    public void logOutDangerous() {
        NetItem netItem = addNewBlockingItem(NetIntent.LOGGING_OUT, false);
    }

    /**
     * Queues a blocking, lifecycle-related LOGGING_IN unless one is already listed. The given
     * password is stored unchanged and sent as-is on the EMAIL path of the CRYPTO_INITED step.
     */
    public void loginSfsEmail(String un, String pw, int userId, boolean flag){

		SmartLog.logMethod();

		NetIntent intent = NetIntent.LOGGING_IN;
		if(checkDoubleIntentTypeInsertion(intent)){
			return;
		}
		NetItem item = addNewBlockingItem(intent, flag);
		item.setLifecycleRelated(true);

        SmartLog.log("netManager.loginSfs()");
        SmartLog.log("un: "+un);
        SmartLog.log("id: "+userId);

        item.pendingUserType = ConnectionManager.UserType.OFFICIAL;
        item.pendingAuthType = ConnectionManager.AuthType.EMAIL;
        engine.connectionManager.setId(userId);
        engine.connectionManager.un = un;
        engine.connectionManager.setPassword(pw);

    }

    /**
     * Queues a blocking, lifecycle-related LOGGING_IN_EXISTING, which is handled by
     * updateLifecycleForLoginExisting rather than the general state machine.
     */
    public void loginSfsExistingEmail(String un, String pw, boolean flag){

        NetIntent intent = NetIntent.LOGGING_IN_EXISTING;
        if(checkDoubleIntentTypeInsertion(intent)){
            return;
        }
        engine.startWaitingOverlay("Attempting sign-in...");


        NetItem netItem;
        netItem = addNewBlockingItem(intent, flag);
        netItem.setLifecycleRelated(true);

        SmartLog.log("netManager.loginSfsExisting()");
        SmartLog.log("un: "+un);

        engine.actionResolver.checkSnsReg();

        engine.connectionManager.un = un;
        engine.connectionManager.setPassword(pw);
        netItem.pendingUserType = ConnectionManager.UserType.OFFICIAL;
        netItem.pendingAuthType = ConnectionManager.AuthType.EMAIL;

    }

    /**
     * Unless a LOGGING_IN is already listed, queues a blocking LOGGING_OUT and then a blocking,
     * lifecycle-related LOGGING_IN. Between the two, the id, username, derived password and social
     * id are stored on connectionManager.
     */
    public void loginSfsFacebook(String un, String fbId, int id, boolean flag){


        NetIntent intent = NetIntent.LOGGING_IN;
        if(checkDoubleIntentTypeInsertion(intent)){
            SmartLog.log("netManager.loginSfsFacebook() returning, already a LOGGING_IN item active");
            return;
        }
        NetItem netItem;

        NetItem existingItem = addNewBlockingItem(NetIntent.LOGGING_OUT, flag);

		SmartLog.log("netManager.loginSfsFacebook()");
        SmartLog.log("facebookId: "+fbId);
		SmartLog.log("un: "+un);
        SmartLog.log("id: "+id);

        engine.connectionManager.setId(id);
        engine.connectionManager.un = un;
        engine.connectionManager.setPassword(makeFacebookPassword(fbId));
        engine.connectionManager.facebook_id = fbId;
        netItem = addNewBlockingItem(intent, flag);
        netItem.setLifecycleRelated(true);
        netItem.pendingAuthType = ConnectionManager.AuthType.FACEBOOK;
        netItem.pendingUserType = ConnectionManager.UserType.OFFICIAL;

    }

    /**
     * Guest login: a lifecycle-related LOGGING_IN marked with the guest content, then a join of
     * the holding room.
     */
    public void loginSfsGuest(){

        SmartLog.log("netManager.loginSfsGuest()");
		
		NetIntent intent = NetIntent.LOGGING_IN;
		if(checkDoubleIntentTypeInsertion(intent)){
			return;
		}

		NetItem netItem = addNewBlockingItem(intent, false);
		netItem.setLifecycleRelated(true);
		netItem.relevantContent = "guest";
        // nextInt(979999) gives 0 to 979998, so the id is -(n+2001)-1, between -2002 and -981000.
        // Because it is negative, setRandomPosition never sends a uid for a guest.
        int userID = (engine.generator.nextInt(979999) + 2001)*-1 -1;

        netItem.pendingUserType = ConnectionManager.UserType.GUEST;
        netItem.pendingAuthType = ConnectionManager.AuthType.GUEST;
        engine.connectionManager.setId(userID);
        engine.connectionManager.un = "";
        engine.connectionManager.setPassword("");
		
		// The holding-room join is queued right after the login item. joinRoom also queues a leave
		// first when a different current room exists.
		joinRoom(engine.roomManager.getHoldingRoom(), null);
    }

    public void lookupFacebookFriendsWithApp() {
		NetItem item;
		item = addNewItem(GETTING_FACEBOOK_USERS, false);

	}

    /**
     * Retry path for a stalled item. The original is finished in every case; a copy with a new id
     * is queued only while the pre-incremented retryCloneCount stays under 3, or without limit for
     * lifecycle-related items.
     */
    public void makeCloneInQueueBack(NetItem item){
		
		// A stalled reviewer-mode check is not retried: it is finished and the check treated as
		// done.
		if(item.intent == NetIntent.CHECKING_REVIEWER_MODE){
			item.finish();
			engine.initializer.setReviewModeChecked();
			return;
		}


		// In dev mode a retry alert is shown, except for info logging and login.
		if(item.intent != LOGGING_INFO && item.intent != LOGGING_IN && engine.devManager.devMode) {
			engine.alertManager.alert("No internet response, attempting action again..."+item.intent.name());
		}
		
		
		// Example: an ordinary item stalls with count 0, which becomes 1, and it is copied. That
		// copy stalls, the count becomes 2, and it is copied again. The next stall makes 3 and the
		// request is dropped, giving three attempts in all.
		if(++item.retryCloneCount < 3 || item.isLifecycleRelated){

            SmartLog.log("NetManager makeCloneInQueueBack() cloning...", SmartLog.LogFocus.NET_INTENTS);

            NetItem netItem;
            netItem = addNewItem(item.intent, item.needsSpecificRoom);
            netItem.relevantRoom = item.relevantRoom;
            netItem.relevantRoomGroup = item.relevantRoomGroup;
            netItem.relevantBoolean = item.relevantBoolean;
            netItem.relevantContent = item.relevantContent;
            netItem.relevantString = item.relevantString;
            netItem.relevantUser = item.relevantUser;


            // attemptCount and connectCount are copied rather than reset, so the copy continues
            // from the original's counts.
            netItem.attemptCount = item.attemptCount;
            netItem.connectCount = item.connectCount;
            netItem.relevantId = item.relevantId;

            netItem.pendingAuthType = item.pendingAuthType;
            netItem.pendingUserType = item.pendingUserType;
            netItem.isLifecycleRelated = item.isLifecycleRelated;
            netItem.retryCloneCount = item.retryCloneCount;
            netItem.cmd = item.cmd;

            netItem.setPriority(item.getPriority());
            netItem.setBlocking(item.isBlocking());
            netItem.setLifecycleRelated(item.isLifecycleRelated());

            // A stalled login or logout also forces a disconnect before its copy runs.
            if(item.intent == NetIntent.LOGGING_IN || item.intent == NetIntent.LOGGING_OUT){
                engine.connectionManager.forceDisconnect();
            }

		}
		
		// Finishing and then passing the item through updateLifecycleCheckIfStalled removes it
		// from allItems right away.
		item.finish();
		updateLifecycleCheckIfStalled(item);

        
	}

	/**
	 * Derives the password used for social-login accounts from the id. "p" is prepended, then
	 * digits are swapped 1→7, 2→3, 4→6 and 9→5; no later swap affects an earlier result. Example:
	 * "1249" becomes "p7249", then "p7349", "p7369" and finally "p7365".
	 */
	public String makeFacebookPassword(String facebookId){
		
		String communalFacebookPw = "p";
		communalFacebookPw += facebookId.replace('1', '7');
		communalFacebookPw = communalFacebookPw.replace('2', '3');
		communalFacebookPw = communalFacebookPw.replace('4', '6');
		communalFacebookPw = communalFacebookPw.replace('9', '5');
		return communalFacebookPw;		
	}

    /**
     * Logs a stack trace, then queues a bio ban for the given hours with reenable false;
     * modEnableBioUser lifts it.
     */
    public void modDisableBioUser(UserCG user, int hours, String reason) {

        SmartLog.logStackTrace("");
        if(user == null){
            engine.alertManager.alert("error, no user selected");
            return;
        }
        NetItem item;
        item = addNewItem(DISABLE_BIO_USER_MOD, false);
        SFSObject parms = new SFSObject();

        parms.putInt("user_id_target", user.id);
        parms.putInt("mod_hours", hours);
        parms.putUtfString("mod_comment", reason);
        parms.putBool("reenable", false);

        item.setParamsPreConfig(parms);
    }

    public void modDisablePicUploadUser(UserCG user, int hours, String reason){

        if(user == null){
            engine.alertManager.alert("error, no user selected");
            return;
        }
        NetItem item;
        item = addNewItem(DISABLE_PIC_UPLOAD_USER_MOD, false);
        SFSObject parms = new SFSObject();

        parms.putInt("user_id_target", user.id);
        parms.putInt("mod_hours", hours);
        parms.putUtfString("mod_comment", reason);
        parms.putBool("reenable", false);

        item.setParamsPreConfig(parms);

    }

    /**
     * Uses the same intent as the disable call, with reenable true and zero hours. The comment
     * comes from initializer's moderation reason rather than a parameter.
     */
    public void modEnableBioUser(UserCG user) {

        if(user == null){
            engine.alertManager.alert("error, no user selected");
            return;
        }
        NetItem item;
        item = addNewItem(DISABLE_BIO_USER_MOD, false);
        SFSObject parms = new SFSObject();

        parms.putInt("user_id_target", user.id);
        parms.putInt("mod_hours", 0);
        parms.putUtfString("mod_comment", engine.initializer.getModReason());
        parms.putBool("reenable", true);

        item.setParamsPreConfig(parms);

    }

    /**
     * Hides or restores a post. rid -1 marks the post itself, and hidePic and hide are sent as
     * given.
     */
    public void modHidePost(WallPost post, String comment, boolean hidePic, boolean hide) {

        SmartLog.logMethod();
        NetItem item;
        item = addNewItem(HIDING_CONTENT_MOD, false);
        SFSObject parms = new SFSObject();
        parms.putInt("wid",post.getThread().getWall().getId());
        parms.putInt("tid",post.getThread().getId());
        parms.putInt("pid",post.getId());
        parms.putInt("rid",-1);
        parms.putUtfString("mod_comment",comment);
        parms.putBool("hide_pic",hidePic);
        parms.putBool("hide", hide);

        item.setParamsPreConfig(parms);
    }

    public void modHideResponse(WallResponse response, String comment, boolean hidePic, boolean hide) {

        SmartLog.logMethod();
        NetItem item;
        item = addNewItem(HIDING_CONTENT_MOD, false);
        SFSObject parms = new SFSObject();
        parms.putInt("wid",response.getThread().getWall().getId());
        parms.putInt("tid",response.getThread().getId());
        parms.putInt("pid",response.getPost().getId());
        parms.putInt("rid",response.getId());

        parms.putUtfString("mod_comment",comment);
        parms.putBool("hide_pic",hidePic);
        parms.putBool("hide", hide);

        item.setParamsPreConfig(parms);

    }

    public void modHideThread(WallThread wallTile, String comment, boolean hidePic, boolean hide) {

        SmartLog.logMethod();
        NetItem item;
        item = addNewItem(HIDING_CONTENT_MOD, false);
        SFSObject parms = new SFSObject();
        parms.putInt("wid",wallTile.getWall().getId());
        parms.putInt("tid",wallTile.getId());
        parms.putInt("pid",-1);
        parms.putInt("rid",-1);
        parms.putUtfString("mod_comment",comment);
        parms.putBool("hide_pic",hidePic);
        parms.putBool("hide", hide);

        item.setParamsPreConfig(parms);

    }

    /**
     * The local muted flag is set as soon as the request is queued, before any reply. unmuteUser
     * sends the same intent with unmute true and zero hours, and clears the flag.
     */
    public void modMuteUser(UserCG user, int hours, String reason) {

        if(user == null){
            engine.alertManager.alert("error, no user selected");
            return;
        }
        NetItem item;
        item = addNewItem(MUTE_USER_MOD, false);
        SFSObject parms = new SFSObject();

        parms.putInt("user_id_mute", user.id);
        parms.putInt("mute_hours", hours);
        parms.putUtfString("mod_comment", reason);
        parms.putBool("unmute", false);

        item.setParamsPreConfig(parms);

        user.setGlobalMuted(true);
    }

    public void modRemoveAvatarPic(UserCG user, String reason) {

        SmartLog.logStackTrace("");
        if(user == null){
            engine.alertManager.alert("error, no user selected");
            return;
        }
        NetItem item;
        item = addNewItem(REMOVING_AVATAR_PIC_USER_MOD, false);
        SFSObject parms = new SFSObject();

        parms.putInt("user_id_remove", user.id);
        parms.putUtfString("mod_comment", reason);
        item.setParamsPreConfig(parms);
    }

    public void modRemoveBio(UserCG user, String reason) {

        if(user == null){
            engine.alertManager.alert("error, no user selected");
            return;
        }
        NetItem item;
        item = addNewItem(REMOVING_PROFILE_BIO_USER_MOD, false);
        SFSObject parms = new SFSObject();

        parms.putInt("user_id_remove", user.id);
        parms.putUtfString("mod_comment", reason);
        item.setParamsPreConfig(parms);

    }

    public void modRemoveProfileBgPic(UserCG user, String reason) {

        if(user == null){
            engine.alertManager.alert("error, no user selected");
            return;
        }
        NetItem item;
        item = addNewItem(REMOVING_PROFILE_BG_PIC_USER_MOD, false);
        SFSObject parms = new SFSObject();

        parms.putInt("user_id_remove", user.id);
        parms.putUtfString("mod_comment", reason);
        item.setParamsPreConfig(parms);

    }

    /**
     * Uses the disable intent with reenable true and zero hours.
     */
    public void modRestorePicUploadUser(UserCG user, String reason) {

        if(user == null){
            engine.alertManager.alert("error, no user selected");
            return;
        }
        NetItem item;
        item = addNewItem(DISABLE_PIC_UPLOAD_USER_MOD, false);
        SFSObject parms = new SFSObject();

        parms.putInt("user_id_target", user.id);
        parms.putInt("mod_hours", 0);
        parms.putUtfString("mod_comment", reason);
        parms.putBool("reenable", true);

        item.setParamsPreConfig(parms);
    }

    public void modSuspendUpload(UserCG user, boolean suspend, String comment) {
        if(user == null){
            engine.alertManager.alert("error, no user selected");
            return;
        }
        NetItem item;
        item = addNewItem(SUSPENDING_UPLOAD_USER_MOD, false);
        SFSObject parms = new SFSObject();
        parms.putInt("user_id_suspend", user.id);
        parms.putUtfString("mod_comment", comment);
        parms.putBool("suspend",suspend);
        item.setParamsPreConfig(parms);
    }

    /**
     * Reverses a moderation hide on pendingWallContent by calling the matching modHide method with
     * hide and hidePic false and the initializer's moderation reason. A null or other type queues
     * nothing.
     */
    public void modUnhideContent(){

        SmartLog.logMethod();
        if(pendingWallContent instanceof WallThread){
            modHideThread( (WallThread)pendingWallContent, engine.initializer.getModReason(),false,false);
        } else if(pendingWallContent instanceof WallPost){
            modHidePost( (WallPost)pendingWallContent, engine.initializer.getModReason(),false,false);
        } else if(pendingWallContent instanceof WallResponse){
            modHideResponse( (WallResponse)pendingWallContent, engine.initializer.getModReason(),false,false);
        }
    }

    /**
     * Sent directly as user variables, bypassing the queue, and only for official users.
     */
    public void moveAvatar(float x, float y, boolean sprinting) {

        SmartLog.log("NetManager moveAvatar "+x,SmartLog.LogFocus.UI);

        if(engine.connectionManager.isOFFICIAL_USER() == false){
            return;
        }
        List<UserVariable> vars = new ArrayList<UserVariable>();
		
		UserVariable varX = new SFSUserVariable("x", (double)x);
		UserVariable varY = new SFSUserVariable("y", (double)y);		
		int spd = 1;
		// spd is 4 when sprinting and 1 otherwise.
		if(sprinting){
			spd = 4;
		}

        int boostType = 0;
        // bsttyp is the user's own boost type only with VIP; everyone else sends 0.
        if(engine.initializer.getSelf().isHasVip()){
            boostType = engine.initializer.getSelf().boostType;
        }

        UserVariable varBst = new SFSUserVariable("bsttyp", boostType);

        UserVariable varSpd = new SFSUserVariable("spd", spd);

		vars.add(varX);
		vars.add(varY);
        vars.add(varBst);
		vars.add(varSpd);
				

        SmartLog.log("NetManager SetUserVariablesRequest "+x, SmartLog.LogFocus.UI);

        // Send moved info
        engine.connectionManager.getSfsClient().send( new SetUserVariablesRequest(vars));
	}

    /**
     * Marks the replying item finished; removal follows in the next updateNetItems pass. Nothing
     * happens while netItems is empty.
     */
    public void onExtensionResponse(NetItem item){
        if(netItems.size() <= 0){
            return;
        }
        if(item != null){
            item.finish();
        }
    }

    /**
     * Clears the pending link and marks the account unlinked with an empty id.
     */
    public void onFacebookLoginCancelled(){
        engine.stopWaitingOverlay();
        facebookLinkPending = false;
        engine.connectionManager.setFacebookLinked(false,"");
    }

    /**
     * Entry point for connection events that carry no command. It re-sorts the list and advances
     * its head, or the WAITING placeholder when the queue is empty, by one lifecycle step.
     */
    public void onLifecycleEvent(){
        SmartLog.log("netManager.onLifecycleEvent(), items in queue: "+netItems.size());
        if(netItems.size() <= 0){
            updateLifecycleItem(defaultNetItem);
        } else {
            sortItems();

            NetItem currentItem = netItems.get(0);
            updateLifecycleItem(currentItem);
        }
    }

    /**
     * Room-join events go to the first listed JOINING_ROOM item; without one, the general
     * lifecycle step runs.
     */
    public void onRoomJoinEvent(String roomName){
        SmartLog.log("netManager.onRoomJoinEvent()");
        for( NetItem netItem: netItems){

            if(netItem.intent == JOINING_ROOM){
                updateLifecycleItem(netItem);
                return;
            }
        }
        onLifecycleEvent();
    }

    /**
     * showAlert only adds a dev alert. The months and both ids are always queued for persistence.
     */
    public void onVipPurchased(int months, int puid, int vuid, boolean showAlert){

        if(showAlert){
            engine.alertManager.alert("Dev \"purchasing\" vip 1 month");

        }

        NetItem item;
        item = addNewItem(PERSISTING_VIP_PURCHASE, false);
        SFSObject parms = new SFSObject();
        parms.putInt("months",months);
        parms.putInt("puid",puid);
        parms.putInt("vuid",vuid);

        item.setParamsPreConfig(parms);
    }

    /**
     * Looks up the capsule and its machine so the store focuses that machine before the request is
     * sent.
     */
    public void openCapsule(long capsuleId, int slotPos, int cost){

        SmartLog.log("NetManager openCapsule capId/slotPos/hardCur: "+capsuleId+"/"+slotPos+"/"+cost);

        StoreManager.UserCapsule userCap = engine.storeManager.getUserCapsule(capsuleId);
        ShopMachine machine = engine.storeManager.getShopMachine(userCap.machineId);
        engine.storeManager.setFocusShopMachine(machine);

        NetItem item;
        item = addNewItem(OPENING_SHOP_CAPSULE, false);
        SFSObject parms = new SFSObject();

        parms.putLong("capsuleId", capsuleId);
        parms.putInt("slotPos", slotPos);
        parms.putInt("hardCur", cost);

        item.setParamsPreConfig(parms);
    }

    /**
     * Queued by update() after 75 idle seconds. Starting this item itself resets the idle clock.
     */
    public void pingHello(){

        SmartLog.log("NetManager receieved request to ping hello ");
        NetItem item = addNewItem(NetIntent.PINGING_HELLO,false);
    }

    /**
     * Soft currency is checked locally first. When it is short, the user is alerted, the waiting
     * overlay closed, and nothing queued.
     */
    public void playMachine(ShopMachine machine) {

        if( engine.storeManager.getUserSoftCurrencyCount() < machine.getSoftCurrencyCost()){
            engine.alertManager.alert("Not enough gum");
            engine.stopWaitingOverlay();
            return;
        }

        NetItem item = addNewItem(PLAYING_CAPSULE_MACHINE,false);

        SFSObject parms = new SFSObject();
        parms.putInt("machineId", machine.id);
        item.setParamsPreConfig(parms);
    }

    /**
     * Takes the preconsume lock before queueing a non-blocking PRECONSUMING_PRODUCT.
     * checkSubscriptionGooglePlay takes the same lock but queues its item as blocking.
     */
    public void preConsumeGpProduct(String sku, String devPayload, String orderId, String token) {

        SmartLog.logMethod();
        SmartLog.logStackTrace("NetManager preConsumeGpProduct trace: ");
        engine.actionResolver.enlockPreconsumeProductBlock();
        NetItem item = addNewItem(NetIntent.PRECONSUMING_PRODUCT,false);

        SFSObject parms = new SFSObject();
        parms.putUtfString("market","google_play");
        parms.putUtfString("sku",sku);
        parms.putUtfString("devPayload",devPayload);
        parms.putUtfString("orderId",orderId);
        parms.putUtfString("token",token);

        item.setParamsPreConfig(parms);
    }

    /**
     * Precondition: an entry for netItemId exists, as isThisAnAutomaticTableRequest confirms. The
     * table receives the result and the entry is dropped.
     */
    public void processAutomaticTableRequest(int netItemId, ISFSObject result){

        netItemCardWrappers.get(netItemId).cardTable.onAutomaticNetResponse(result);
        netItemCardWrappers.remove(netItemId);
        // waitingOnCardIntent clears only once no registration is left.
        if(netItemCardWrappers.size() < 1){
            waitingOnCardIntent = false;
        }
    }

    public void registerNetIntentToCardTable(NetItem item, CardTable table){

        NetItemCardWrapper wrapper = new NetItemCardWrapper();

        wrapper.netItemId = item.id;
        wrapper.netItem = item;
        wrapper.cardTable = table;

        // putIfAbsent keeps the first registration for an id, so a second table registered against
        // the same item is ignored.
        netItemCardWrappers.putIfAbsent(wrapper.netItemId,wrapper);

        SmartLog.log("NetManager registerNetIntentToCardTable() netItem.id: "+item.id);

        waitingOnCardIntent = true;
    }

    /**
     * Same push-permission check as the gift methods, then the recipient id and message are
     * queued.
     */
    public void registerVipGiftIntent(UserCG recipient, String message) {

        try {
            if(Gdx.app.getType() == Application.ApplicationType.Android){
                engine.actionResolver.checkPushPermission();
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }

        NetItem item;
        item = addNewItem(REGISTERRING_VIP_GIFT_INTENT, false);
        SFSObject parms = new SFSObject();
        parms.putInt("uid_targ",recipient.id);
        parms.putUtfString("gif_mes",message);
        item.setParamsPreConfig(parms);
    }

    /**
     * The friend flag is cleared locally before the request is sent.
     */
    public void removeFriend(UserCG user, boolean flag){
        SmartLog.log("NetManager receieved rewuest to remove friend, user: "+user.username);

        user.setIsFriend(false);
        NetItem netItem = addNewItem(REMOVING_FRIEND, flag);
        netItem.relevantUser = user;
    }

    public void reportPost(WallPost post, String flag) {
        NetItem item;
        item = addNewItem(NetIntent.REPORTING_POST, false);
        SFSObject parms = new SFSObject();
        parms.putInt("wall_id", post.getThread().getWall().getId());
        parms.putInt("thread_id", post.getThread().getId());
        parms.putInt("post_id", post.getId());
        parms.putUtfString("flagType", flag);
        item.setParamsPreConfig(parms);
    }

    public void reportResponse(WallResponse response, String flag) {
        NetItem item;
        item = addNewItem(NetIntent.REPORTING_RESPONSE, false);
        SFSObject parms = new SFSObject();
        parms.putInt("wall_id", response.getPost().getThread().getWall().getId());
        parms.putInt("thread_id", response.getPost().getThread().getId());
        parms.putInt("post_id", response.getPost().getId());
        parms.putInt("response_id", response.getId());
        parms.putUtfString("flagType",flag);
        item.setParamsPreConfig(parms);
    }

    public void reportThread(WallThread thread, String flag) {
        NetItem item;
        item = addNewItem(NetIntent.REPORTING_THREAD, false);
        SFSObject parms = new SFSObject();
        parms.putInt("wall_id", thread.getWall().getId());
        parms.putInt("thread_id", thread.getId());
        parms.putUtfString("flagType",flag);
        item.setParamsPreConfig(parms);
    }

    /**
     * The report kind goes in relevantContent rather than a parameter object.
     */
    public void reportUser(UserCG user, String flag){
        SmartLog.log("NetManager receieved rewuest to flag, user: "+user.username);

        NetItem netItem = addNewItem(REPORTING_USER, false);
        netItem.relevantUser = user;
        netItem.relevantContent = flag;
    }

    public void reportVideoAdFinished(String rewardType, int rewardValue){
        try {
            SmartLog.log("NetManager reportVideoAdFinished");
            NetItem netItem = addNewItem(REPORTING_VIDEO_AD_FINISHED, false);
            SFSObject parms = new SFSObject();
            parms.putUtfString("rewardType",rewardType);
            parms.putInt("rewardAmount",rewardValue);
            netItem.setParamsPreConfig(parms);
        } catch (Exception e) {
            SmartLog.logError(e);
        }

    }

    /**
     * The username is stored and persisted, and the counter raised, before the limit check.
     */
    public void requestPwResetToken(String un){

        lastPendingPwResetUn = un;
        engine.userPrefs.persistTokenRequestUn(un);
        pwResetSessionCount++;

        // From the sixth call after init() onward, only the alert appears and nothing is queued.
        if(pwResetSessionCount > 5){

            engine.alertManager.alertTop(engine.languageManager.getLang("ALERT_PW_TOO_MANY_REQUESTS"));
            return;
        }

        NetItem netItem = addNewItem(NetIntent.REQUESTING_PW_RESET_TOKEN, false);

        SFSObject parms = new SFSObject();
        parms.putUtfString("un",un);
        // The device identifiers sit in two try blocks, so a failure in one pair doesn't stop the
        // other.
        try {
            parms.putUtfString("uuid", engine.uuid);
            parms.putUtfString("fPrint", engine.fingerprint);
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        try {
            parms.putUtfString("imei", engine.imei);
            parms.putUtfString("email", engine.connectionManager.getDeviceEmail());
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        netItem.setParamsPreConfig(parms);

        engine.connectionManager.setLastRequestedPasswordUsername(un);
    }

    public void requestRoomBgImageList(RoomGroupCG group){


        try {

            SmartLog.log("NetManager requestRoomBgImageList ");
            NetItem netItem;
            netItem = addNewItem(GETTING_CUSTOM_ROOM_BG_IMAGE_LIST, false);
            SFSObject parms = new SFSObject();

            parms.putUtfString("room_group", group.getName());
            parms.putInt("room_group_id", group.getId());

            netItem.setParamsPreConfig(parms);

        } catch (Exception e) {
            SmartLog.logError(e);
        }

    }

    /**
     * Sends the new password with the token, and stores both username and new password on
     * connectionManager. The item is lifecycle related, with OFFICIAL and EMAIL as its pending
     * types. Unlike requestPwResetToken, fPrint is sent empty.
     */
    public void resetPassword(String un, String token, String newPw){

        NetItem netItem = addNewItem(NetIntent.RESETTING_PASSWORD, false);

        SFSObject parms = new SFSObject();
        parms.putUtfString("un",un);
        parms.putUtfString("token",token);
        parms.putUtfString("newPw",newPw);
        try {
            parms.putUtfString("uuid", engine.uuid);
            parms.putUtfString("fPrint", "");
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        try {
            parms.putUtfString("imei", engine.imei);
            parms.putUtfString("email", engine.connectionManager.getDeviceEmail());
        } catch (Exception e) {
            SmartLog.logError(e);
        }

        engine.connectionManager.un = un;
        engine.connectionManager.setPassword(newPw);
        netItem.pendingUserType = ConnectionManager.UserType.OFFICIAL;
        netItem.pendingAuthType = ConnectionManager.AuthType.EMAIL;
        netItem.setLifecycleRelated(true);

        netItem.setParamsPreConfig(parms);

        engine.connectionManager.setLastRequestedPasswordForReset(newPw);
    }

    public void rewardSpinStarted(ShopRewardWheel rewardWheel) {

        try {

            SmartLog.log("NetManager rewardSpinStarted rewardWheel==null "+(rewardWheel==null));
            SmartLog.log("NetManager rewardSpinStarted rewardWheel: "+rewardWheel.name);
            NetItem item;
            item = addNewItem(SPINNING_REWARD_WHEEL, false);
            SFSObject parms = new SFSObject();
            parms.putInt("wheelId", rewardWheel.id);
            item.setParamsPreConfig(parms);
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    /**
     * Collection searches return at most 12 results; isChrm chooses charms over items.
     */
    public void searchCollection(boolean showCharm, String searchContent){

        try {

            NetItem item;
            item = addNewItem(SEARCHING_COLLECTION, false);
            SFSObject parms = new SFSObject();

            parms.putUtfString("srchCntnt", searchContent);
            parms.putInt("maxRtrn", 12);
            parms.putBool("isChrm", showCharm);

            item.setParamsPreConfig(parms);
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    /**
     * Room searches are capped at 12 results, user searches at 6.
     */
    public void searchRooms(String text) {
        NetItem netItem;
        netItem = addNewItem(SEARCHING_ROOMS, false);
        SFSObject parms = new SFSObject();

        parms.putUtfString("srn", text);
        parms.putInt("maxrn", 12);

        netItem.setParamsPreConfig(parms);
    }

    public void searchUsers(String text) {
        NetItem netItem;
        netItem = addNewItem(SEARCHING_USERS, false);
        SFSObject parms = new SFSObject();

        parms.putUtfString("sun", text);
        parms.putInt("maxun", 6);

        netItem.setParamsPreConfig(parms);
    }


    /**
     * Builds a plain-text report with the user id, cause, message and one stack frame per line,
     * and sends it as fullLog.
     */
    public void sendClientErrorLog(Exception exception){


        StringBuilder log = new StringBuilder();
        log.append("ERROR LOG FROM CLIENT. UID "+engine.initializer.getSelf().id+"\n");
        log.append("Exception cause: "+exception.getCause()+"\n");
        log.append("Exception message: "+exception.getMessage()+"\n");
        log.append("Stack Trace: \n");
        for(StackTraceElement ste : exception.getStackTrace()) {
            log.append(ste.toString());
            log.append("\n");
        }
        String logString = log.toString();

        try {

            NetItem item = addNewItem(SENDING_CLIENT_ERROR_LOG, false);
            SFSObject parms = new SFSObject();
            parms.putUtfString("fullLog",logString);
            item.setParamsPreConfig(parms);

        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    public void sendCreateRoomRequest(String roomName, String description, String pw){
        try {

            SmartLog.log("NetManager sendCreateRoomRequest: "+roomName);

            NetItem item;
            item = addNewItem(SENDING_CREATE_ROOM_REQUEST, false);
            SFSObject parms = new SFSObject();
            parms.putUtfString("title", roomName);
            parms.putUtfString("description", description);
            parms.putUtfString("pw", pw);
            item.setParamsPreConfig(parms);

        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    /**
     * Adds the item id as requestId and its cmd to the parameters, and sends cmd as the extension
     * command. These are the same keys getItem(int) and getItem(String) look items up by.
     */
    public void sendExtensionRequest(NetItem item, ISFSObject parms) {

        parms.putInt("requestId", item.id);
        parms.putUtfString("cmd", item.cmd);
        engine.connectionManager.getSfsClient().send(new ExtensionRequest(item.cmd, parms));

    }

    /**
     * Same 2000 ms throttle as addChat, measured from lastPMTime.
     */
    public boolean sendPrivateMessage(String text, UserCG receivingUser) {


        long now = System.currentTimeMillis();
        long intendedOffsetTime = lastPMTime + 2000;

        if(now < intendedOffsetTime){
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_MUST_WAIT_MORE_TO_PM"));
            return false;
        }

        // In dev mode, the text "test exception" triggers a division by zero whose exception is
        // sent through sendClientErrorLog. The message itself is still queued afterwards.
        if(engine.devManager.devMode && text.equals("test exception")){
            try{
                int a = 15;
                int b = 0;
                int c = a/b;
            }catch (Exception e){
                engine.netManager.sendClientErrorLog(e);
            }
        }

        lastPMTime = System.currentTimeMillis();

        NetItem netItem;
        netItem = addNewItem(SENDING_PRIVATE_MESSAGE, false);
        netItem.relevantContent = text;
        netItem.relevantUser = receivingUser;


        return true;
    }

    /**
     * Reports identity and device fields for the current user; user_id is the only direct put.
     */
    public void serverCheckIn(){

        NetItem item = addNewItem(CHECKING_IN, false);


        SFSObject parms = new SFSObject();

        // On desktop a fixed serial replaces engine.serial before it is sent as token_a.
        if(Gdx.app.getType() == Application.ApplicationType.Desktop){
            engine.serial = "desktopSimSerial1111111";
        }


        parms.putInt("user_id", engine.connectionManager.getId());
        // Every string goes through safelyPutUtfString, so a null field arrives as an empty string
        // and an error on one field doesn't stop the rest.
        safelyPutUtfString(parms,"un", engine.connectionManager.getUsername());
        safelyPutUtfString(parms,"uuid", engine.uuid);
        safelyPutUtfString(parms,"deviceEmail", engine.connectionManager.getDeviceEmail());

        safelyPutUtfString(parms,"gsf_android_id", engine.gsfId);
        safelyPutUtfString(parms,"imei", engine.imei);
        safelyPutUtfString(parms,"last_platform", engine.getPlatform());
        safelyPutUtfString(parms,"locale", engine.locale);
        safelyPutUtfString(parms,"lang", engine.deviceLangIso);
        safelyPutUtfString(parms,"model", engine.deviceModel);
        safelyPutUtfString(parms,"token_a", engine.serial);
        safelyPutUtfString(parms,"token_b", engine.fingerprint);
        safelyPutUtfString(parms,"token_c", engine.osVersion);

        safelyPutUtfString(parms,"app_name", "DraroRa");
        safelyPutUtfString(parms,"app_version", "1.907315");

        safelyPutUtfString(parms,"iosDeviceToken", engine.iosDeviceToken);


        String gcmRegId = engine.connectionManager.gcmRegId;
        if(gcmRegId == null){
            gcmRegId = "";
        }
        safelyPutUtfString(parms,"gcmRegId",gcmRegId);

        String admRegId = engine.connectionManager.admRegId;
        if(admRegId == null){
            admRegId = "";
        }
        safelyPutUtfString(parms,"admRegId",admRegId);

        safelyPutInt(parms,"an_ver", engine.androidVersion);

        item.setParamsPreConfig(parms);

    }


    public void setAboutUser(String about) {
		NetItem netItem = addNewItem( SETTING_ABOUT, false);
		netItem.relevantContent = about;
	}

    /**
     * Gets priority 3.4, which places it in the ascending sort relative to items with other
     * priorities. The new path is stored locally before any reply.
     */
    public void setAvatarImage(String fileName){

		SmartLog.log("NetManager receieved request to set image, fileName: "+fileName);
		
		SmartLog.log("NetManager engine.connectionManager.id: "+engine.connectionManager.getId());

		NetItem item = addNewItem(SETTING_AVATAR_IMAGE, false);
		item.setPriority(3.4f);

		engine.connectionManager.setAvatarPath(fileName);
		item.relevantContent = fileName;
		
	}
		
	/**
	 * The color is sent as its string form together with the charm id.
	 */
	public void setCharmAuraColor(UserCharm ruc, Color col){

        try {

            SmartLog.log("NetManager setCharmAuraColor color: "+col.toString());
            NetItem item;
            item = addNewItem(SETTING_CHARM_AURA_COLOR, false);
            SFSObject parms = new SFSObject();
            parms.putInt("charmId", ruc.charm_id);
            parms.putUtfString("color", col.toString());
            item.setParamsPreConfig(parms);
        } catch (Exception e) {
            SmartLog.logError(e);
        }
	}
		
	public void setCharmAuraType(UserCharm ruc, long currentSeed){

        try {

            SmartLog.log("NetManager setCharmAuraType");
            NetItem item;
            item = addNewItem(SETTING_CHARM_AURA_TYPE, false);
            SFSObject parms = new SFSObject();
            parms.putInt("charmId", ruc.charm_id);
            parms.putLong("fxSeed", currentSeed);
            item.setParamsPreConfig(parms);

        } catch (Exception e) {
            SmartLog.logError(e);
        }

    }
		
	public void setFacebookLinkPending(boolean facebookLinkPending) {
		this.facebookLinkPending = facebookLinkPending;
	}

	/**
	 * With immediateDispatch the item is blocking, so later items wait for it. The alert appears
	 * only when both fav and alert are true.
	 */
	public void setFavoritePost(WallPost post, boolean fav, boolean immediateDispatch, boolean alert){

        if(fav && alert) { engine.alertManager.alert("Liked a Post!"); }

			
		NetItem item;
        if(immediateDispatch){
            item = addNewBlockingItem( NetIntent.UPDATING_LIKED_POSTS, false);
        } else{
            item = addNewItem(UPDATING_LIKED_POSTS, false);
        }

        SFSObject parms = new SFSObject();
		parms.putInt("wall_id", post.getThread().getWall().getId());
		parms.putInt("thread_id", post.getThread().getId());
		parms.putInt("post_id", post.getId());
        parms.putBool("fav",fav);
        item.setParamsPreConfig(parms);
		
	}

    /**
     * Unlike setFavoritePost, this always queues a non-blocking item and alerts whenever fav is
     * true.
     */
    public void setFavoriteResponse(WallResponse response, boolean fav){

		if(fav) { engine.alertManager.alert("Liked a Response!"); }
			
		NetItem item;
        item = addNewItem(UPDATING_LIKED_RESPONSES, false);

        SFSObject parms = new SFSObject();
		parms.putInt("wall_id", response.getPost().getThread().getWall().getId());
		parms.putInt("thread_id", response.getPost().getThread().getId());
		parms.putInt("post_id", response.getPost().getId());
		parms.putInt("response_id", response.getId());
        parms.putBool("fav",fav);
        item.setParamsPreConfig(parms);
		
	}

    /**
     * Official users only. The group, flag and group id go on the item instead of a parameter
     * object.
     */
    public void setFavoriteRoomGroup(RoomGroupCG relevantRoomGroup, boolean relevantBoolean) {

        if(engine.connectionManager.isOFFICIAL_USER() == false){
            return;
        }
        NetItem item = addNewItem(UPDATE_FAVORITE_ROOM_GROUPS, false);
        item.relevantRoomGroup = relevantRoomGroup;
        item.relevantBoolean = relevantBoolean;
        item.relevantId = relevantRoomGroup.getId();
        SmartLog.log("NetManager setFavoriteRoomGroup() roomGroup.getId():"+relevantRoomGroup.getId(), SmartLog.LogFocus.NET_INTENTS);
    }

    public void setFavoriteThread(WallThread thread, boolean fav, boolean immediateDispatch){

		if(fav) { engine.alertManager.alert("Liked a Tile!"); }
			
		NetItem item;

		if(immediateDispatch){
			item = addNewBlockingItem(UPDATING_FAVORITE_THREADS, false);
		} else{
			item = addNewItem(UPDATING_FAVORITE_THREADS, false);
		}

        SFSObject parms = new SFSObject();
		parms.putInt("wall_id", thread.getWall().getId());
		parms.putInt("thread_id", thread.getId());
        parms.putBool("fav",fav);
        item.setParamsPreConfig(parms);
	}
		
	/**
	 * Stores both links and stops getIosLinks from asking again.
	 */
	public void setIosLinksRetrieved(String reviewUrl, String subsUrl){
		iosLinksRetrieved = true;

		iosReviewLink = reviewUrl;
		iosSubscripLink = subsUrl;
        iosStoreLink = iosReviewLink;
        try {
            // The store link is the review link cut before its first "?", so "a?b" becomes "a".
            // Without "?", indexOf returns -1, substring throws, the error is logged, and the
            // store link stays the full review link.
            iosStoreLink = iosReviewLink.substring(0,iosReviewLink.indexOf("?"));
        } catch (Exception e) {
            SmartLog.logError(e);
        }
	}

    /**
     * chrmId 0 is sent when no charm is given; hide is passed through as given.
     */
    public void setMainCharm(UserCharm userCharm, boolean justHide){
        try {
            SmartLog.log("NetManager setMainCharm ");
            NetItem item;
            item = addNewItem(SETTING_MAIN_CHARM, false);
            SFSObject parms = new SFSObject();
            if(userCharm != null){
                parms.putInt("chrmId",userCharm.charm_id);
            } else{
                parms.putInt("chrmId",0);
            }
            parms.putBool("hide",justHide);
            item.setParamsPreConfig(parms);
        } catch (Exception e) {
            SmartLog.logError(e);
        }

    }

    public void setPMNotification(boolean checked){


        try {
            SmartLog.log("NetManager setPMNotification: "+checked);
            NetItem item;
            item = addNewItem(SETTING_PM_NOTIFICATION, false);
            SFSObject parms = new SFSObject();
            parms.putBool("notif", checked);
            item.setParamsPreConfig(parms);
        } catch (Exception e) {
            SmartLog.logError(e);
        }


    }

    public void setPendingWallContent(Object content) {
        pendingWallContent = content;
    }

    /**
     * Reads the current x variable. If it is missing or unreadable, currentX stays -1.
     */
    public void setRandomPosition(){
		
		int currentX = -1;
		try {
			currentX = engine.connectionManager.getSfsClient().getMySelf().getVariable("x").getIntValue();			
		} catch (Exception e) {

		}

        List<UserVariable> vars = new ArrayList<UserVariable>();
				
		// Only in that case are random x and y in [0, 1) sent, plus uid when the id is positive. A
		// user who already has a position keeps it.
		if(currentX < 0){
			vars.add(new SFSUserVariable("x", engine.generator.nextDouble()));
			vars.add(new SFSUserVariable("y", engine.generator.nextDouble()));
			if(engine.connectionManager.getId() > 0){
				vars.add(new SFSUserVariable("uid", engine.connectionManager.getId()));
			}			
			engine.connectionManager.getSfsClient().send( new SetUserVariablesRequest(vars));			
		}	
	}

    /**
     * temporary sends the bg flag, and anything else sends pf; the two are never sent together.
     */
    public void setShopCustomizableAsset(int id, boolean temporary, int charmId) {
        try {

            SmartLog.log("NetManager setShopBgAssetPath asset_id/isBg/charm_id: "+id+"/"+temporary+"/"+charmId);
            NetItem item;
            item = addNewItem(SETTING_SHOP_CUSTOMIZABLE_ASSET, false);
            SFSObject parms = new SFSObject();
            parms.putInt("asset_id", id);
            parms.putInt("charmId", charmId);

            if(temporary){
                parms.putBool("bg",true);
            } else{
                parms.putBool("pf",true);
            }

            item.setParamsPreConfig(parms);
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    public void setTagline(String newTag, boolean flag ) {

        SmartLog.log("NetManager receieved rewuest to set tagline, tag: "+newTag);

        NetItem item;
        item = addNewItem(NetIntent.SETTING_TAGLINE, flag);
        item.relevantContent = newTag;
    }


    public void setUpdateAuthFinished() {
        updatingAccountAuth = false;
    }

    /**
     * Queues the new aura type, then applies it to the own avatar at once instead of waiting for
     * the reply.
     */
    public void setUserAuraType(int aType){

        NetItem item;
        item = addNewItem(SETTING_AURA_TYPE, false);
        SFSObject parms = new SFSObject();
        parms.putInt("auraTyp", aType);
        item.setParamsPreConfig(parms);

    // show instantly

    engine.initializer.getSelf().avatar.getAvatarImage().setAuraHasBeenSetByUser(false);
    // The aura sprites are rebuilt and the type stored on self before the game is told the avatar
    // changed.
    engine.initializer.getSelf().avatar.getAvatarImage().initAuraSprites(aType);
    engine.initializer.getSelf().setAuraType(aType);
    engine.game.onAvatarUpdated( engine.initializer.getSelf());
    }
		
	/**
	 * Maps the target to the type key the server expects. Any target not listed sends an empty
	 * type.
	 */
	public void setUserColor(Color color, ColorTarget target){

        SmartLog.log("Netmanager setUserColor (sampleColor==null)"+(color==null));

        NetItem item = addNewItem(UPDATING_USER_COLOR, false);

        String switchVar = "";

        if(target == ColorTarget.VIP_CHAT){
            switchVar = "chat";

        } else if(target == ColorTarget.VIP_USERNAME){
            switchVar = "un";

        }
        else if(target == ColorTarget.VIP_AURA){
            switchVar = "aura";

        } else if(target == ColorTarget.VIP_PM_BOX){
            switchVar = "pmBox";

        }
        else if(target == ColorTarget.VIP_USERNAME_PROFILE){
            switchVar = "unProfile";

        }
        else if(target == ColorTarget.VIP_BOARD_POST_BOX){
            switchVar = "boardPostBox";

        } else if(target == ColorTarget.CHARM_FX_COLOR){
            switchVar = "fxColor";

        }

        SFSObject parms = new SFSObject();
        parms.putUtfString("type", switchVar);
        parms.putUtfString("target", target.name());

        // A null color is sent as an empty string.
        if(color == null){
            parms.putUtfString("clr", "");
        } else{
            parms.putUtfString("clr", color.toString());
        }

        // A charm effect color needs a focused user charm on storeManager, whose id is sent. A VIP
        // aura color instead resets the avatar's user-set aura flag locally and refreshes it.
        if(target == ColorTarget.CHARM_FX_COLOR){
            parms.putInt("charmId", engine.storeManager.getFocusUserCharm().charm_id);
        } else

        if(target == ColorTarget.VIP_AURA){
            engine.initializer.getSelf().avatar.getAvatarImage().setAuraHasBeenSetByUser(false);
            engine.game.onAvatarUpdated(engine.initializer.getSelf());
        }

        item.setParamsPreConfig(parms);
	}

    public void setUserCorrespondenceViewed(UserCG user) {
        NetItem item;
        item = addNewItem(SETTING_CORRESPONDENCE_VIEWED, false);
        item.relevantUser = user;

        SFSObject parms = new SFSObject();
        parms.putInt("other_id",user.id);

        item.setParamsPreConfig(parms);
    }

    public void setVipBadge(VipBadgeImage vipBadge){

        NetItem item;
        item = addNewItem(SETTING_VIP_BADGE, false);
        SFSObject parms = new SFSObject();
        parms.putInt("bid",vipBadge.getId());

        item.setParamsPreConfig(parms);
    }

    public void setVipBorder(int borderType){

        NetItem item;
        item = addNewItem(SETTING_VIP_PROFILE_BORDER_TYPE, false);
        SFSObject parms = new SFSObject();
        parms.putInt("borderId",borderType);
        item.setParamsPreConfig(parms);

        engine.alertManager.alert(engine.languageManager.getLang("ALERT_VIP_PROFILE_BORDER_SET"));
    }

    public void setWallPageSize(int size) {
        wallPageSize = size;
    }

    /**
     * Starts the one-second wait in update(), after which local credentials are wiped and the user
     * is signed out.
     */
    public void signOutAfterDelete(){
		deleteWaiting = true;
		deleteWaitAge = 0f;
	}
		
	/**
	 * Sorts by ascending getPriority, so smaller values come first. Collections.sort is stable, so
	 * items with equal priority keep their order from the rebuilt list.
	 */
	public synchronized void sortItems(){
		Collections.sort(netItems,  new Comparator<NetItem>() {
	            @Override
	            public int compare(NetItem objA, NetItem objB) {
	            	if (objA.getPriority() > objB.getPriority()) {
		                return 1;
		            } else if (objA.getPriority() < objB.getPriority()) {
		                return -1;
		            }else {
		                return 0;
		            }
	            }
	        });		
	}

	public void storeAccountReg(String un, String em, String pw, ConnectionManager.AuthType authType, boolean flag, String fbid){

		regDetails.set(un, em, pw, authType, fbid);		
	}

    public void submitNewWallPost(String text, WallThread thread, boolean requestImageAssetUpload, String imageFileName) {



        NetItem item;
        item = addNewItem(NetIntent.SUBMITTING_WALL_POST, false);
        SFSObject parms = new SFSObject();
        parms.putInt("rg_id", thread.getWall().getId());
        parms.putInt("th_id", thread.getId());
        parms.putUtfString("t_c", text);
        parms.putBool("i_a", requestImageAssetUpload);
        parms.putUtfString("i_p", imageFileName);
        item.setParamsPreConfig(parms);
    }

    public void submitNewWallResponse(String text, WallPost post, boolean requestImageAssetUpload, String imageFileName) {

        NetItem item;
        item = addNewItem(NetIntent.SUBMITTING_WALL_RESPONSE, false);
        SFSObject parms = new SFSObject();
        parms.putInt("rg_id", post.getThread().getWall().getId());
        parms.putInt("th_id", post.getThread().getId());
        parms.putInt("po_id", post.getId());
        parms.putUtfString("po_c", text);
        parms.putBool("i_a", requestImageAssetUpload);
        parms.putUtfString("i_p", imageFileName);
        item.setParamsPreConfig(parms);
    }

    /**
     * No parameter object is built: the group, text, name and upload flag go on the item, and the
     * edge color and image path are left pending on wallManager.
     */
    public void submitNewWallThread(String name, String post, RoomGroupCG group, boolean requestImageAssetUpload, String imageFileName,
                                    Color edgeColor) {

        NetItem item;
        item = addNewItem(NetIntent.SUBMITTING_WALL_THREAD, false);
        item.relevantRoomGroup = group;
        item.relevantContent = post;
        item.relevantString = name;
        item.relevantBoolean = requestImageAssetUpload;
        engine.wallManager.setPendingNewThreadColor(edgeColor);

        engine.wallManager.setPendingNewThreadImagePath(imageFileName);

        SmartLog.log("NetManager submitNewWallThread() roomGroup:"+group.getName(), SmartLog.LogFocus.NET_INTENTS);
    }

    /**
     * Sent directly, and only when the client's room manager doesn't already hold the group.
     */
    public void subscribeToGroup(String groupName){

        SmartLog.log("NetManager subscribeToGroup() groupName: "+groupName);
        if(!engine.connectionManager.getSfsClient().getRoomManager().containsGroup(groupName)){
            SubscribeRoomGroupRequest request = new SubscribeRoomGroupRequest(groupName);
            engine.connectionManager.getSfsClient().send(request);
        }
    }

    public void unblockUser(UserCG user) {

        NetItem netItem;
        netItem = addNewItem(NetIntent.UNBLOCKING_USER, false);
        netItem.relevantUser = user;
    }

    public void unmuteUser(UserCG user) {

        if(user == null){
            engine.alertManager.alert("error, no user selected");
            return;
        }
        NetItem item;
        item = addNewItem(MUTE_USER_MOD, false);
        SFSObject parms = new SFSObject();

        parms.putInt("user_id_mute", user.id);
        parms.putInt("mute_hours", 0);
        parms.putUtfString("mod_comment", engine.initializer.getModReason());
        parms.putBool("unmute", true);

        item.setParamsPreConfig(parms);

        user.setGlobalMuted(false);
    }

    public void unsubscribeToGroup(String groupName){

        SmartLog.log("NetManager unsubscribeToGroup() groupName: "+groupName);

        try {
            // The group of the current room is never unsubscribed. If the current room or its
            // group can't be read, the error is logged and the unsubscribe still goes ahead.
            if(engine.roomManager.getCurrentRoom().getRoomGroup().getName().equals(groupName)){
                SmartLog.log("NetManager unsubscribeToGroup() RETURNING, will not unsubscribe from current room group!"+groupName);
                return;
            }
        } catch (Exception e) {
            SmartLog.log("NetManager unsubscribeToGroup() Error comparing to current room");
        }


        // The request is sent only when the client actually holds the group.
        if(engine.connectionManager.getSfsClient().getRoomManager().containsGroup(groupName)){
            UnsubscribeRoomGroupRequest request = new UnsubscribeRoomGroupRequest(groupName);
            engine.connectionManager.getSfsClient().send(request);
        }
    }

    /**
     * Per-frame driver, synchronized with the queue mutators. Order matters: delayed sign-out,
     * idle ping, list rebuild, disconnect detection, then either the empty-queue icon fade-out or
     * the icon fade-in and item processing.
     */
    public synchronized void update(float delta){

        if(deleteWaiting){
            deleteWaitAge+=delta;
            if(deleteWaitAge > 1f){

              engine.connectionManager.wipeLocalCredentials();
              engine.connectionManager.signOut(false);
              deleteWaiting = false;

              engine.stopWaitingOverlay();

              engine.alertManager.alert(engine.languageManager.getLang("ALERT_DELETED_DATA"));
              // The rest waits for the next pass, as after Settings' sign-out, so the
              // connection-lost event is handled before the DISCONNECTING check below.
              return;
            }
        }

		ageSinceLastIntent += delta;
		ageSinceLastStatUpdate += delta;

		// ping after 75 seconds without intents
		
		if(ageSinceLastIntent > 75f){
			
			// Because ageSinceLastIntent also resets whenever an item starts, the ping goes out
			// only after 75 s with no item starting.
			ageSinceLastIntent = 0f;
            pingHello();
		}
		
		if(mapModificationHappened){

            try {
                // Copies allItems into a fresh list, dropping removed items and adding new ones. A
                // ConcurrentModificationException during the copy leaves the previous list in
                // place and is logged.
                netItems = new ArrayList<NetItem>(allItems.values());
            } catch (ConcurrentModificationException e) {
                SmartLog.logError("NetManager update() resetting netItems error",e);
            }


			sortItems();
            mapModificationHappened = false;
		}
        
        // Detects a completed disconnect: the client reports it isn't connected while the status
        // still reads DISCONNECTING. Marking DISCONNECTED and calling onLifecycleEvent lets the
        // head item, or the placeholder, start reconnecting.
        if(engine.connectionManager.getSfsClient() != null && !engine.connectionManager.getSfsClient().isConnected() && engine.connectionManager.getStatus() == Status.DISCONNECTING){
            SmartLog.log("NetManager update() detects user isn't connected and status is DISCONNECTING, changing to DISCONNECTED and updating lifecycle", SmartLog.LogFocus.NET_INTENTS);
            engine.connectionManager.setStatus(Status.DISCONNECTED);
            onLifecycleEvent();
        }
        
		// Empty queue: the icon age restarts and alpha falls at 4 per second, from 1.0 to 0 in
		// 0.25 s. Rendering switches off only once alpha reaches 0.
		if(netItems.size() <= 0){
			loadingIconAge = 0f;
			if(loadingIconAlpha > 0f){
					
				loadingIconAlpha -= delta * 4f;
				
				if(loadingIconAlpha < 0f){
					loadingIconAlpha = 0f;
					shouldRenderLoadingIcon = false;
				}
			}
			return;
		}

        updateLoadingIcon(delta);
        updateNetItems(delta);
    }

    public void updateAccountEmail(String email) {
        NetItem netItem = addNewItem(UPDATING_ACCOUNT_EMAIL, false);
        SFSObject parms = new SFSObject();
        parms.putUtfString("email",email);

        netItem.setParamsPreConfig(parms);
    }

    public void updateCharmInfo(StoreManager.CharmBase b, long seed, Color color){
        NetItem netItem = addNewItem(NetIntent.UPDATING_CHARM_INFO, false);

        SFSObject parms = new SFSObject();
        parms.putInt("charmId", b.id);
        parms.putLong("fxSeed", seed);
        parms.putUtfString("fxColor", color.toString());

        netItem.setParamsPreConfig(parms);

        engine.alertManager.alert("saving new swirly effects for charm base");
    }

    /**
     * fe_kind is "notif" for notification preferences and "pop" otherwise.
     */
    public void updateFeedListenSetting(PrefType prefType, boolean enabled){
        NetItem netItem;
        netItem = addNewItem(NetIntent.UPDATING_FEED_SETTING, false);
        SFSObject parms = new SFSObject();
        parms.putInt("fe_id", prefType.getFeed_event_type_id());
        parms.putBool("fe_on",enabled);
        parms.putUtfString("fe_kind",prefType.isNotif()?"notif":"pop");

        netItem.setParamsPreConfig(parms);
    }

    /**
     * Returns true only for an item that has started and not finished, which updateNetItems then
     * ages toward the 8 second stall limit.
     */
    public boolean updateLifecycleCheckIfStalled(NetItem item){
        
        // Starting an item here also resets the idle-ping timer.
        if(item.hasStarted == false){
            item.start();
            ageSinceLastIntent = 0f;
            return false;
        }
        // A finished item is removed from allItems; it leaves netItems at the next rebuild.
        if(item.isFinished == true){

            SmartLog.log("NetManager removing item, intent: "+item.intent.name()+", id: "+item.id);
            allItems.remove(item.id);
            mapModificationHappened = true;
            return false;
        }

        return true;

    }


    /**
     * Account creation path. It ensures a client exists and connects when the status is
     * DISCONNECTED or unset. Once CONNECTED or IN_A_ROOM, it sends the create command with the
     * credentials createAccount stored on connectionManager.
     */
    public void updateLifecycleForCreatingAccount(NetItem item){
		
		SmartLog.log("NetManager NetItem.onDispatchForCreatingAccount() "+engine.connectionManager.un);

		if(engine.connectionManager.getSfsClient() == null){
			engine.connectionManager.initSmartFox();
		}



		// The CONNECTING-to-CONNECTED promotion happens before status is read, so a client that
		// has just connected is acted on in the same step.
		if(engine.connectionManager.getSfsClient().isConnected()){
			if(engine.connectionManager.currentStatus == Status.CONNECTING){
				engine.connectionManager.setStatus(Status.CONNECTED);
			}
		}
		
		Status status = engine.connectionManager.currentStatus;
		if(status == Status.DISCONNECTED || status == null){
			
			// When checkConnectCount or checkAttemptCount returns true, the step ends without
			// sending a request.
			if(item.checkConnectCount()){
				return;
			}
			
    		engine.connectionManager.connect();
    		engine.connectionManager.setStatus(Status.CONNECTING);			
		}else if(status == Status.CONNECTED || status == Status.IN_A_ROOM){	

            SmartLog.log("NetManager connected for creating account, about to try ");
            try {
                engine.logDeviceInfoDesktop();

            } catch (Exception e) {
                SmartLog.logError(e);
            }

			if(item.checkAttemptCount()){
				return;
			}

            ISFSObject parms = new SFSObject();

			parms.putUtfString("username", engine.connectionManager.un);
			parms.putUtfString("password", engine.connectionManager.getPassword());
			parms.putUtfString("regEmail", engine.connectionManager.getRegEmail());

			if(item.pendingAuthType == ConnectionManager.AuthType.FACEBOOK ){
				parms.putUtfString("auth_type", "facebook");
			} else if(item.pendingAuthType == ConnectionManager.AuthType.EMAIL ){
				parms.putUtfString("auth_type", "email");
			}
			parms.putUtfString("avatar_path", engine.connectionManager.getAvatarPath());
			parms.putByteArray("salt", engine.connectionManager.salt);
			parms.putUtfString("facebook_id", engine.connectionManager.facebook_id);
			parms.putUtfString("app_name", "DraroRa");
			parms.putUtfString("app_version", "1.907315");
			parms.putUtfString("gp_integ_tkn", engine.connectionManager.getGpIntegrityToken());
			// The age-signal fields share one try block. If any of them throws, for example on a
			// null date, the rest of that block is skipped and only logged; the status string has
			// its own block.
			try {
                parms.putInt("androidAgeSignalsStatus", engine.connectionManager.androidAgeSignalsStatus);
                parms.putInt("androidAgeSignalsAgeLower", engine.connectionManager.androidAgeSignalsAgeLower);
                parms.putInt("androidAgeSignalsAgeUpper", engine.connectionManager.androidAgeSignalsAgeUpper);
                parms.putUtfString("androidAgeSignalsInstallId", engine.connectionManager.androidAgeSignalsInstallId);
                parms.putLong("androidAgeSignalsDateLong", engine.connectionManager.androidAgeSignalsDate.getTime());
			} catch (Exception e) {
				SmartLog.logError(e);
			}
			try{
				parms.putUtfString("androidAgeSignalsStatusString", engine.connectionManager.androidAgeSignalsStatusString);
			} catch (Exception e){
				SmartLog.logError(e);
			}
            // Desktop builds send a fixed locale instead of engine.locale.
            if(Gdx.app.getType() == Application.ApplicationType.Desktop){
                parms.putUtfString("locale", "Desktopia");
            } else{
                parms.putUtfString("locale", engine.locale);
            }
			parms.putUtfString("uuid", engine.uuid);
			parms.putUtfString("deviceEmail", engine.connectionManager.getDeviceEmail());
			parms.putUtfString("imei", engine.imei);
			parms.putUtfString("lang_iso", engine.languageManager.getCurrentLanguage().getIsoCode());
			try{
				if(engine.connectionManager.getBirthday() != null){
					parms.putUtfString("bday",engine.connectionManager.getBirthday());
				}
			} catch (Exception e){
				SmartLog.logError(e);
			}
			parms.putInt("age",engine.connectionManager.getAge());

			// params hold the password hash and salt, so they stay out of the log
			SmartLog.log("Create params prepared for: "+engine.connectionManager.un);
			sendExtensionRequest(item, parms);
		}
		
		// Runs after the send, so a create issued from inside a room also records that room's
		// name.
		if(status == Status.IN_A_ROOM){
			currentRoom = engine.connectionManager.getSfsClient().getLastJoinedRoom().getName();
		}
	}
		
	/**
	 * Existing-account login path: connect, log in to a plain zone with empty credentials, join
	 * the holding room, and only inside that room send username and password as an extension
	 * command.
	 */
	public void updateLifecycleForLoginExisting(NetItem item){
		
		if(engine.connectionManager.getSfsClient() == null){
			engine.connectionManager.initSmartFox();
		}
		Status status = engine.connectionManager.currentStatus;
	
		
		if(engine.connectionManager.getSfsClient().isConnected()){
			if(engine.connectionManager.currentStatus == Status.CONNECTING){
				engine.connectionManager.setStatus(Status.CONNECTED);
			}
		}
		
		// status was read before the CONNECTING-to-CONNECTED promotion above. That is why the
		// CONNECTED branch also accepts CONNECTING when connectionManager now reports CONNECTED.
		if(status == Status.DISCONNECTED || status == null){
			
			if(item.checkConnectCount()){
				return;
			}
			
    		engine.connectionManager.connect();
    		engine.connectionManager.setStatus(Status.CONNECTING);
		}
		else if(status == Status.CONNECTED || (status == Status.CONNECTING && engine.connectionManager.currentStatus == Status.CONNECTED)){

            // checkLoginCount limits these zone logins; when it returns true, nothing is sent.
            if (item.checkLoginCount()) {
                return;
            }

			SmartLog.log("Logging in **********");		

            LoginRequest request = new LoginRequest("", "", "DraroRaZone");
            engine.connectionManager.getSfsClient().send( request );
		
			engine.connectionManager.setStatus(Status.CONNECTED);
		}
		else if(status == Status.LOGGED){
			// LOGGED means the anonymous zone login worked. Next comes the holding room, where the
			// credential check is sent.
			SmartLog.log("onDispatchForLoginExisting, LOGGED ");
			sendHoldingRoomJoinRequest();
		} else if(status == Status.IN_A_ROOM){

            // currentRoom is refreshed before the attempt-count check, so it updates even when no
            // more attempts are allowed.
            currentRoom = engine.connectionManager.getSfsClient().getLastJoinedRoom().getName();

            if(item.checkAttemptCount()){
                return;
            }

			SmartLog.log("onDispatchForLoginExisting, IN_A_ROOM ");
            ISFSObject parms = new SFSObject();

			parms.putUtfString("un", engine.connectionManager.un);
			parms.putUtfString("pw", engine.connectionManager.getPassword());
			parms.putUtfString("uuid", ""+engine.uuid);
			parms.putUtfString("imei", ""+engine.imei);
			parms.putUtfString("deviceEmail", ""+engine.connectionManager.getDeviceEmail());
			sendExtensionRequest(item, parms);
			
			SmartLog.log("onDispatchForLoginExisting, send LOGIN_EXISTING extension request ");
		}	
	}

	/**
	 * Advances one item a single step according to connection status: connect, init crypto, log in
	 * to the encrypted zone, then act once logged in or inside a room. Account creation and
	 * existing-account login go to their own paths first, before the DISCONNECTING guard applies.
	 */
	public void updateLifecycleItem(NetItem item){

		if(item.hasStarted == false){
			item.start();
		}

        NetIntent intent = item.intent;
			
		if(intent == NetIntent.CREATING_ACCOUNT){
			updateLifecycleForCreatingAccount(item);
			return;
		}
		
		if(intent == NetIntent.LOGGING_IN_EXISTING){	
			
			updateLifecycleForLoginExisting(item);
			return;
		}
		
		// Nothing is sent while a disconnect is in progress. update() moves the status to
		// DISCONNECTED once the client has dropped, then runs the lifecycle again.
		if(engine.connectionManager.getStatus() == Status.DISCONNECTING){
            return;
        }

        if(engine.connectionManager.getSfsClient() == null){
            engine.connectionManager.initSmartFox();
        }

        // A client already connected while the status still reads CONNECTING is promoted, so the
        // branches below move on to crypto and login.
        if(engine.connectionManager.getSfsClient().isConnected()){
            if(engine.connectionManager.currentStatus == Status.CONNECTING){
                engine.connectionManager.setStatus(Status.CONNECTED);
            }
        }
		Status status = engine.connectionManager.currentStatus;
		// When checkConnectCount returns true, the step stops without reconnecting.
		if(status == Status.DISCONNECTED || status == null){

            SmartLog.log("NetItem issueing sfs connect request");
            if(item.checkConnectCount()){
                return;
            }
            engine.connectionManager.connect();
            engine.connectionManager.setStatus(Status.CONNECTING);

		}else if(status == Status.CONNECTING){
			
			// If the status is still CONNECTING when an event arrives, the connect is issued again
			// under the same connect-count check.
			if(item.checkConnectCount()){
				return;
			}
			
    		engine.connectionManager.connect();
    		engine.connectionManager.setStatus(Status.CONNECTING);
	
		}else if(status == Status.CONNECTED){

                // The login request goes out only in the CRYPTO_INITED branch, so crypto setup
                // always comes first.
                SmartLog.log("NetItem issueing sfs login/crypto request");
                if (item.checkLoginCount()) {
                    return;
                }

                engine.connectionManager.getSfsClient().initCrypto();


		} else if(status == Status.CRYPTO_INITED){


            // A LOGGING_OUT item that reaches this point is done, since no login exists yet to
            // end.
            if(intent == NetIntent.LOGGING_OUT){
                item.finish();
                return;
            }

			String intendedPw = "";

			// FACEBOOK auth uses the password derived from the stored social id, and EMAIL uses
			// the stored password. Either the account's auth type or the item's pending one
			// selects it, with FACEBOOK tested first.
			if(engine.connectionManager.getAuthType() == AuthType.FACEBOOK || item.pendingAuthType == AuthType.FACEBOOK){
				
				intendedPw = makeFacebookPassword(engine.connectionManager.facebook_id);
			} else if(engine.connectionManager.getAuthType() == AuthType.EMAIL || item.pendingAuthType == AuthType.EMAIL){
				intendedPw = engine.connectionManager.getPassword();
			}
			String un = ""+engine.connectionManager.getUsername();

			// Guests log in with an empty name and password. They are recognised either by the
			// pending auth type or by the "guest" marker loginSfsGuest puts in relevantContent.
			if(item.pendingAuthType == ConnectionManager.AuthType.GUEST){
				intendedPw = "";
				un = "";
			}
			
			if(item.relevantContent != null){
				if(item.relevantContent.equals("guest")){
					intendedPw = "";
					un = "";
				}
			}
			
			SFSObject parms = new SFSObject();
            parms.putInt("uid", engine.connectionManager.getId());
            parms.putUtfString("uuid", ""+engine.uuid);
            parms.putUtfString("imei", ""+engine.imei);
            parms.putUtfString("deviceEmail", ""+engine.connectionManager.getDeviceEmail());

            SmartLog.log("logging in uuid: "+engine.uuid);
            SmartLog.log("logging in imei: "+engine.imei);

            LoginRequest request = new LoginRequest(un, intendedPw, "DraroRaEncryptedZone",parms);
			engine.connectionManager.getSfsClient().send( request );
			
		} else if(status == Status.LOGGED){

            // Every item that reaches LOGGED triggers setRandomPosition, which only sends a
            // position when none is set yet.
            setRandomPosition();
            engine.connectionManager.setStatus(Status.LOGGED);

            // The intent-specific actions below each return early.
            if(item.intent == NetIntent.LOGGING_IN) {

                item.login();
                return;
            }

            if(intent == NetIntent.LEAVING_ROOM){

                SmartLog.log("NetManager updateLifecycleItem LEAVING_ROOM status is LOGGED, goal acheived");
                engine.connectionManager.setStatus(Status.LOGGED);
                item.finish();
                return;

            }

            if(intent == NetIntent.LOGGING_OUT){
                LogoutRequest request = new LogoutRequest();
                engine.connectionManager.getSfsClient().send(request);
                engine.connectionManager.setStatus(Status.LOGGING_OUT);
                return;
            }

            // A needsSpecificRoom JOINING_ROOM item sends the join for its relevantRoom while
            // checkAttemptCount still allows it. An item with needsSpecificRoom false hands
            // control to roomManager.onConnectionLost, with stayInPlace true for OFFICIAL users.
            if(item.needsSpecificRoom){

                if(intent == NetIntent.JOINING_ROOM && item.checkAttemptCount() == false) {
                    sendRoomJoinRequest(item.relevantRoom.getName());
                }

            } else {
                boolean stayInPlace = (engine.connectionManager.isOFFICIAL_USER());
                engine.roomManager.onConnectionLost(stayInPlace);
            }

        } else if(status == Status.IN_A_ROOM){

            // currentRoom is refreshed from the client; a failure here is only printed.
            if(engine.connectionManager.getSfsClient() != null){
                try {
                    currentRoom = engine.connectionManager.getSfsClient().getLastJoinedRoom().getName();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // Inside a room the item carries out its own request through whenInRoom. Any
                // exception is reported as a tracked event and the item finished, so it is removed
                // rather than retried.
                item.whenInRoom();

            }catch (Exception e){

                e.printStackTrace();
                engine.actionResolver.trackEvent("error", "net intent error", e.toString());
                item.finish();
            }
		}
	}

    /**
     * Same push-permission check as the gift methods, then the like state is carried on the item.
     */
    public void updateLikingUser(UserCG user, boolean isLike) {

        try {
            if(Gdx.app.getType() == Application.ApplicationType.Android){
                engine.actionResolver.checkPushPermission();
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }


        NetItem item = addNewItem(UPDATE_USER_LIKING, false);
        item.relevantUser = user;
        item.relevantBoolean = isLike;
    }

    /**
     * Official users only. The preference goes by its enum name in relevantContent, with the
     * checked state in relevantBoolean.
     */
    public void updatePreference(PrefType prefType, boolean checked){

        if(engine.connectionManager.isOFFICIAL_USER() == false){
            return;
        }
        NetItem item = addNewItem(UPDATE_USER_PREFERENCE, false);
        item.relevantContent = prefType.name();
        item.relevantBoolean = checked;
    }

    /**
     * Cycles the boost type through 1 to 6: 3 becomes 4, 6 wraps to 1, and 0 also becomes 1.
     */
    public void updateUserBoostType() {

        NetItem item;
        item = addNewItem(SETTING_BOOST_TYPE, false);
        SFSObject parms = new SFSObject();

        int newBoostType = engine.initializer.getSelf().boostType +1;
        if(newBoostType > 6){
            newBoostType = 1;
        }
        // The new value is applied to self, and the avatar refreshed, at once rather than after
        // the reply.
        engine.initializer.getSelf().setBoostType(newBoostType);

        parms.putInt("bstTyp", newBoostType);

        item.setParamsPreConfig(parms);

        engine.game.onAvatarUpdated( engine.initializer.getSelf());

    }

    /**
     * Shows a waiting overlay, then sends the focused charm id and the item base id.
     */
    public void useItemOnCharm(UserItem userItem, UserCharm focusUserCharm){

        try {

            engine.startWaitingOverlay("using item...");

            SmartLog.log("NetManager useItemOnCharm item: "+userItem.getItemBase().name);
            NetItem netItem;
            netItem = addNewItem(USING_ITEM_ON_OWN_CHARM, false);
            SFSObject parms = new SFSObject();
            parms.putInt("chrmId", focusUserCharm.charm_id);
            parms.putInt("itmId", userItem.getItemBase().id);
            netItem.setParamsPreConfig(parms);
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    /**
     * Marks the link as pending before the sign-up starts, so the later facebookConnected replies
     * treat it as a link to the current account.
     */
    public void userRequestsFacebookLink() {
        setFacebookLinkPending(true);
        engine.actionResolver.signUpFacebook();
    }

    /**
     * Returns the first item in priority order whose cmd equals the given one. Items added since
     * the last rebuild aren't seen.
     */
    public synchronized NetItem getItem(String cmd){
        for( NetItem netItem: netItems) {
           if(netItem.cmd.equals(cmd) ){
                return netItem;
           }
        }
        return null;
    }

    /**
     * Routes an event to the listed item carrying that command. An empty command, or one no listed
     * item has, falls back to the head of the queue.
     */
    public void onLifecycleEvent(String cmd){

        SmartLog.log("NetManager onLifecycleEvent cmd:"+cmd);
        if(cmd.length() > 0){
            SmartLog.log("cmd: "+cmd);
            NetItem item = engine.netManager.getItem(cmd);
            if(item != null){
                updateLifecycleItem(item);
            } else{
                onLifecycleEvent();
            }
        } else{
            onLifecycleEvent();
        }
    }

    public void getBoardModInfo(WallPost post) {

        NetItem item = addNewItem(GETTING_BOARD_MOD_INFO, false);
        SFSObject parms = new SFSObject();
        parms.putInt("wid",post.getThread().getWall().getId());
        parms.putInt("tid",post.getThread().getId());
        parms.putInt("pid",post.getId());
        parms.putInt("rid",-1);
        item.setParamsPreConfig(parms);
    }

    /**
     * Raw-id form of highlightCharmItem, for callers that have no CharmItem or UserCharm objects.
     */
    public void highlightCharmItem(int charmId, int itemId, int uniqueId){

        try {

            engine.startWaitingOverlay("hilighting item...");
            NetItem netItem;
            netItem = addNewItem(HIGHLIGHTING_CHARM_ITEM, false);
            SFSObject parms = new SFSObject();
            parms.putInt("chrmId", charmId);
            parms.putInt("itmId", itemId);
            parms.putInt("unqId", uniqueId);
            netItem.setParamsPreConfig(parms);
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    public void getBoardModInfo(WallResponse response) {

        NetItem item = addNewItem(GETTING_BOARD_MOD_INFO, false);
        SFSObject parms = new SFSObject();
        parms.putInt("wid",response.getPost().getThread().getWall().getId());
        parms.putInt("tid",response.getPost().getThread().getId());
        parms.putInt("pid",response.getPost().getId());
        parms.putInt("rid",response.getId());
        item.setParamsPreConfig(parms);
    }
}
