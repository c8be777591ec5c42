/*
 * Models one queued client-to-server request whose behaviour is picked by its NetIntent. The
 * constructor fixes the command, a priority and the lifecycle, blocking and response flags from
 * the intent. Callers fill the relevant* slots, and start() records the start time if the
 * connection state allows it. whenInRoom() then counts an attempt and either sends preset
 * parameters or builds an SFSObject for the intent and hands it to
 * NetManager.sendExtensionRequest. A few intents instead send a client request directly or call
 * ConnectionManager, and finish() marks the item done and turns the elapsed time into age.
 */
package com.briradex.engine.network;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCG;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import welvedor.client.requests.LeaveRoomRequest;
import welvedor.client.requests.LogoutRequest;
import welvedor.client.requests.PublicMessageRequest;

/**
 * One object carries both the tracking state and the per-intent builders. The relevant* fields are
 * generic slots whose meaning depends on the intent: relevantContent is the username for
 * CHECKING_USERNAME_AVAILABILITY but the message text for SUBMITTING_CHAT.
 */
public class NetItem {

    /**
     * Epoch milliseconds, set only by start() when its connection-state gate passes.
     */
    public long startTime;
    /**
     * Epoch milliseconds, set by finish().
     */
    public long endTime;
    public String cmd;
    /**
     * Computed in finish() as (endTime - startTime) / 1000f, so a start at 10000 ms and a finish
     * at 12500 ms gives 2.5. On an item whose start() returned early, startTime is still 0 and age
     * becomes endTime in seconds.
     */
    public float age; // in seconds, at finish
    /**
     * When non-null, whenInRoom() sends this object unchanged for any intent, ahead of every
     * per-intent builder.
     */
    ISFSObject paramsPreConfig;
    /**
     * attemptCount, connectCount and loginCount are reset to 0 by start(). Their check methods
     * increment first and trip when the count reaches 4.
     */
    public int attemptCount;
    public int connectCount;
    public int loginCount;
    /**
     * Passed in by the creator and only echoed in the finish() log here.
     */
    public int id; // identity of the request to the server
    public boolean relevantBoolean;
    public String relevantContent;
    public int relevantId;
    public RoomCG relevantRoom;
    public RoomGroupCG relevantRoomGroup;
    public String relevantString;
    public UserCG relevantUser;
    public int retryCloneCount;
    /**
     * Both pending types start as PENDING and are handed as-is to ConnectionManager.authorizeUser
     * by login(), so they must be set beforehand for a real authorization.
     */
    public ConnectionManager.AuthType pendingAuthType;
    public ConnectionManager.UserType pendingUserType;
    public NetIntent intent;
    boolean needsSpecificZone;
    /**
     * Stored from the constructor argument.
     */
    boolean needsSpecificRoom;
    /**
     * Becomes true only when start() passes its room or lifecycle check.
     */
    boolean hasStarted;
    boolean isFinished;
    boolean hasDisconnected;

    /**
     * Owning manager; the target of every sendExtensionRequest and of updateLifecycleItem, and the
     * source of engine.
     */
    private final NetManager netManager;

    /**
     * Taken from netManager.engine at construction; other methods also reach the engine through
     * netManager.engine.
     */
    EngineController engine;
    /**
     * True only for the seven lifecycle intents; finish() includes it in its log line.
     */
    boolean responseRequired;
    boolean isLifecycleRelated;
    /**
     * Set from the intent in the constructor and replaceable through setPriority().
     */
    private float priority;
    private boolean isBlocking;

    /**
     * Flags default to false and the counters to 0. The two switches below then override priority
     * and the lifecycle flags per intent, so the flags must be assigned before them.
     */
    public NetItem(final NetManager netManager, final NetIntent intent, final boolean needsSpecificRoom, final int id) {
        this.netManager = netManager;
        this.intent = intent;
        this.needsSpecificRoom = needsSpecificRoom;

        this.hasStarted = false;
        this.isFinished = false;
        this.age = 0f;
        this.attemptCount = 0;
        this.connectCount = 0;
        this.relevantId = 0;
        this.retryCloneCount = 0;
        this.pendingAuthType = ConnectionManager.AuthType.PENDING;
        this.pendingUserType = ConnectionManager.UserType.PENDING;

        this.isBlocking = false; // assume not blocking (unless explicitly set otherwise)
        this.isLifecycleRelated = false; // assume not lifecycle related (unless explicitly set otherwise)
        this.responseRequired = false;

        // Copied once from the intent, so a later change to intent does not change cmd.
        this.cmd = intent.getCmd();

        this.id = id;

        this.engine = netManager.engine;

        // set request item priority here
        switch (intent) {
            // Explicit priorities span 1.0 (CREATING_ACCOUNT) to 1.6 (JOINING_ROOM), and every
            // intent not listed falls to 5.0.
            case LOGGING_IN:
                priority = 1.3f;
                break;
            case LOGGING_OUT:
                priority = 1.2f;
                break;
            case JOINING_ROOM:
                priority = 1.6f;
                break;
            case LEAVING_ROOM:
                priority = 1.5f;
                break;
            case CREATING_ACCOUNT:
                priority = 1.0f;
                break;
            case LOGGING_IN_EXISTING:
                priority = 1.25f;
                break;
            case CLARIFYING_ID_FB:
                priority = 1.24f;
                break;
            default:
                priority = 5.0f;
        }

        // lifecycle items are blocking and expect a response
        switch (intent) {
            // These are the same seven intents that receive explicit priorities above. Each
            // becomes lifecycle-related, blocking and response-required, which lets start() run it
            // outside a room.
            case LOGGING_IN:
            case LOGGING_OUT:
            case JOINING_ROOM:
            case LEAVING_ROOM:
            case CREATING_ACCOUNT:
            case LOGGING_IN_EXISTING:
            case CLARIFYING_ID_FB:
                this.isLifecycleRelated = true;
                this.isBlocking = true;
                this.responseRequired = true;
                break;
            default:
                break;
        }
    }

    /**
     * Sends an empty parameter object, so the request is described only by the item handed to
     * sendExtensionRequest.
     */
    private void getPrivateMessageOverview() {
        final SFSObject params = new SFSObject();
        this.netManager.sendExtensionRequest(this, params);
    }

    private void getPrivateMessageThread() {
        final ISFSObject params = new SFSObject();
        // relevantUser must be set before dispatch; its id becomes other_id.
        params.putInt("other_id", this.relevantUser.id);

        this.netManager.sendExtensionRequest(this, params);
    }

    private void getRankings() {
        final ISFSObject params = new SFSObject();
        // The caller's own id comes from initializer.getSelf(), the category from relevantRoom's
        // id, and the scope from relevantString.
        params.putInt("id", this.netManager.engine.initializer.getSelf().id);
        params.putInt("category_id", this.relevantRoom.getId());
        params.putUtfString("scope", this.relevantString);

        final EngineController engine = this.netManager.engine;
        final ConnectionManager cm = engine.connectionManager;

        this.netManager.sendExtensionRequest(this, params);
    }

    private void getRoomGroupUCounts() {
        final ISFSObject params = new SFSObject();
        // relevantContent holds the room group name for this intent.
        params.putUtfString("groupName", this.relevantContent);
        SmartLog.log("NetItem getRoomGroupUCounts() groupName: " + this.relevantContent);
        this.netManager.sendExtensionRequest(this, params);
    }

    private void getRoomPersistentMessages() {
        final ISFSObject params = new SFSObject();
        // relevantContent holds the room name for this intent.
        params.putUtfString("roomName", this.relevantContent);
        SmartLog.log("NetItem getRoomPersistentMessages() roomName: " + this.relevantContent);
        this.netManager.sendExtensionRequest(this, params);
    }

    private void getWallOverview() {
        final ISFSObject params = new SFSObject();
        params.putInt("user_id", this.netManager.engine.initializer.getSelf().id);

        this.netManager.sendExtensionRequest(this, params);
    }

    /**
     * Reached from whenInRoom() whenever paramsPreConfig is non-null, whatever the intent.
     */
    private void preConfigRequest() {
        // sends the parameters that were set on the item beforehand
        this.netManager.sendExtensionRequest(this, this.paramsPreConfig);
    }

    private void sendPrivateMessage() {
        final ISFSObject params = new SFSObject();
        // relevantUser supplies the recipient and relevantContent the message body.
        params.putInt("other_id", this.relevantUser.id);
        params.putUtfString("msg", this.relevantContent);

        this.netManager.sendExtensionRequest(this, params);
    }

    private void setTagline() {
        final ISFSObject params = new SFSObject();
        // Tags the caller's own id from initializer.getSelf() with the tagline text in
        // relevantContent.
        params.putInt("id", this.netManager.engine.initializer.getSelf().id);
        params.putUtfString("tag", this.relevantContent);
        this.netManager.sendExtensionRequest(this, params);
    }

    /**
     * Mixes item fields with the pending thread colour and image path held by wallManager. Those
     * pending values must be prepared before this item is dispatched.
     */
    private void submitWallThread() {
        final ISFSObject params = new SFSObject();
        params.putInt("rg_id", this.relevantRoomGroup.getId());
        params.putUtfString("t_t", this.relevantString);
        params.putUtfString("t_c", this.relevantContent);
        params.putBool("i_a", this.relevantBoolean);
        params.putUtfString("bg_c", this.engine.wallManager.getPendingNewThreadColor().toString());
        params.putUtfString("i_p", this.engine.wallManager.getPendingNewThreadImagePath());

        this.netManager.sendExtensionRequest(this, params);
    }

    private void updateFavoriteRoomGroups() {
        final ISFSObject params = new SFSObject();
        params.putUtfString("rg_n", this.relevantRoomGroup.getName());
        params.putBool("rg_f", this.relevantBoolean);
        // rg_id comes from relevantId, while rg_n comes from relevantRoomGroup. Both slots must
        // therefore be filled.
        params.putInt("rg_id", this.relevantId);

        this.netManager.sendExtensionRequest(this, params);
    }

    private void updateUserPreference() {
        final ISFSObject params = new SFSObject();
        params.putUtfString("prefTypeName", this.relevantContent);
        params.putBool("prefActive", this.relevantBoolean);
        this.netManager.sendExtensionRequest(this, params);
        // The item is finished right after sending, so no response is awaited for a preference
        // update.
        finish();
    }

    // specific to intent
    public void addFriend() {
        SmartLog.log("NetManager item addFriend, intent: " + intent.name());
        final ISFSObject params = new SFSObject();
        // The caller's own id and the friend's id from relevantUser form the pair sent.
        params.putInt("id", this.netManager.engine.initializer.getSelf().id);
        params.putInt("friendId", this.relevantUser.id);

        final EngineController engine = this.netManager.engine;
        final ConnectionManager cm = engine.connectionManager;

        this.netManager.sendExtensionRequest(this, params);
    }

    // specific to intent
    public void blockUser() {
        final ISFSObject params = new SFSObject();
        // Uses the same blocked_id key as unblockUser(); only the item's intent tells the two
        // apart.
        params.putInt("blocked_id", this.relevantUser.id);

        this.netManager.sendExtensionRequest(this, params);
    }

    /**
     * Increments before comparing: after start() resets the count, calls 1 to 3 return false and
     * call 4 returns true and finishes the item. Because whenInRoom() checks first, one start()
     * allows at most three sends.
     */
    public boolean checkAttemptCount() {
        // caps the number of attempts so a failing request can't be retried endlessly
        this.attemptCount++;
        if (this.attemptCount >= 4) {
            SmartLog.log("NetManager checkAttemptCount > 4, declaring finished");
            finish(); // this will stop the item from continuing after the maximum number of attempts
            return true;
        } else {
            return false;
        }

    }

    /**
     * Same threshold as checkAttemptCount(): the fourth call finishes the item and returns true.
     */
    public boolean checkConnectCount() {
        // caps the number of connection attempts so they can't be retried endlessly
        this.connectCount++;
        if (this.connectCount >= 4) {
            SmartLog.log("NetManager checkConnectCount > 4, declaring finished");
            finish(); // this will stop the item from continuing the tries it had initiated
            return true;
        } else {
            return false;
        }

    }

    public void checkFacebookIDRegistered() {
        final ISFSObject params = new SFSObject();
        params.putUtfString("fbid", this.relevantContent);
        SmartLog.log("netitem.checkFacebookIDRegistered() sending");
        this.netManager.sendExtensionRequest(this, params);
    }

    /**
     * Same fourth-call threshold, but unlike the other two checks it does not finish the item.
     */
    public boolean checkLoginCount() {
        this.loginCount++;
        if (this.loginCount >= 4) {
            return true;
        } else {
            return false;
        }
    }

    public void checkReviewerMode() {
        final ISFSObject params = new SFSObject();
        // The id here comes from connectionManager.getId(), not from initializer.getSelf().
        params.putInt("id", this.netManager.engine.connectionManager.getId());
        this.netManager.sendExtensionRequest(this, params);
    }

    public void checkUsernameAvailable() {
        final ISFSObject params = new SFSObject();
        // relevantContent holds the username being checked.
        params.putUtfString("un", this.relevantContent);
        this.netManager.sendExtensionRequest(this, params);
    }

    /**
     * Marks the item done and derives age from startTime, so start() should have run first for age
     * to be meaningful.
     */
    public void finish() {
        this.isFinished = true;
        this.endTime = System.currentTimeMillis();
        this.age = (this.endTime - this.startTime) / 1000f;
        SmartLog.log("NetManager item declaring self as finished, intent: " + this.intent.name() + ", age: " + this.age + " sec, id: " + this.id + ", response rec'd: " + this.responseRequired);
    }

    /**
     * Fallback for any intent without its own branch in whenInRoom(); it sends an empty parameter
     * object.
     */
    public void generalRequest() {
        SmartLog.log("NetManager item being sent, intent: " + intent.name());
        final SFSObject params = new SFSObject();
        this.netManager.sendExtensionRequest(this, params);
    }

    // specific to intent
    public void getAbout() {
        final ISFSObject params = new SFSObject();
        // relevantUser supplies other_id; nothing else is sent.
        params.putInt("other_id", this.relevantUser.id);

        this.netManager.sendExtensionRequest(this, params);
    }

    // specific to intent
    public void getAsyncChallenges() {
        SmartLog.log("NetManager item getAsyncChallenges, intent: " + intent.name());
        final ISFSObject params = new SFSObject();
        // Only the caller's own id is sent.
        params.putInt("id", this.netManager.engine.initializer.getSelf().id);
        this.netManager.sendExtensionRequest(this, params);
    }

    // specific to intent
    public void getAvatarInfo() {
        // A null user, or a negative id such as -1, finishes the item without sending anything.
        if (this.relevantUser == null) {
            finish();
            return;
        }

        if (this.relevantUser.id < 0) {
            finish();
            return;
        }

        SmartLog.log("NetManager item getAvatarInfo, intent: " + intent.name());
        final ISFSObject params = new SFSObject();
        params.putInt("user_id", this.relevantUser.id);

        final EngineController engine = this.netManager.engine;
        final ConnectionManager cm = engine.connectionManager;

        this.netManager.sendExtensionRequest(this, params);
    }

    // specific to intent
    public void getCategoryList() {
        // Sends an empty parameter object.
        SmartLog.log("NetManager item getCategoryList, intent: " + intent.name());

        final SFSObject params = new SFSObject();

        final EngineController engine = this.netManager.engine;
        final ConnectionManager cm = engine.connectionManager;

        this.netManager.sendExtensionRequest(this, params);
    }

    // specific to intent
    public void getFacebookUsers() {
        // With no list, or an empty one, the item finishes without a request, so the server is
        // only asked when there is at least one id.
        if (this.netManager.engine.initializer.getFacebookFriendsWithApIds() == null) {
            finish();
            return;
        }

        if (this.netManager.engine.initializer.getFacebookFriendsWithApIds().size() < 1) {
            finish();
            return;
        }

        final ISFSObject params = new SFSObject();
        // The same list is read twice from initializer, once for the null check and once for this
        // put.
        params.putLongArray("fb_ids", this.netManager.engine.initializer.getFacebookFriendsWithApIds());
        params.putInt("id", this.netManager.engine.connectionManager.getId());
        params.putFloat("version", Float.valueOf(this.netManager.engine.version));

        this.netManager.sendExtensionRequest(this, params);
    }

    // specific to intent
    public void getFriends() {
        SmartLog.log("NetManager item getFriends, intent: " + intent.name());
        final ISFSObject params = new SFSObject();
        // Only the caller's own id is sent.
        params.putInt("id", this.netManager.engine.initializer.getSelf().id);

        this.netManager.sendExtensionRequest(this, params);
    }

    public ISFSObject getParamsPreConfig() {
        return this.paramsPreConfig;
    }

    public float getPriority() {

        return this.priority;
    }

    // specific to intent
    public void getProfileInfo() {
        // Only a negative id is screened here; relevantUser itself must be non-null.
        if (this.relevantUser.id < 0) {
            finish();
            return;
        }

        final ISFSObject params = new SFSObject();
        params.putInt("user_id", this.relevantUser.id);

        this.netManager.sendExtensionRequest(this, params);
    }

    // specific to intent
    public void getRandomOpponents() {
        SmartLog.log("NetManager item getRandomOpponents, intent: " + intent.name());
        // Sends an empty parameter object.
        final SFSObject params = new SFSObject();

        final EngineController engine = this.netManager.engine;
        final ConnectionManager cm = engine.connectionManager;

        this.netManager.sendExtensionRequest(this, params);
    }

    public void getSNSInfo() {
        final ISFSObject params = new SFSObject();
        // The id sent is the other user's from relevantUser, under the key id.
        params.putInt("id", this.relevantUser.id);
        this.netManager.sendExtensionRequest(this, params);
    }

    // specific to intent
    public void getStats() {
        SmartLog.log("NetManager item doGetStats, intent: " + intent.name());
        final ISFSObject params = new SFSObject();
        // Sends both the username and the id of relevantUser.
        params.putUtfString("un", this.relevantUser.username);
        params.putInt("id", this.relevantUser.id);

        final EngineController engine = this.netManager.engine;
        final ConnectionManager cm = engine.connectionManager;

        this.netManager.sendExtensionRequest(this, params);
    }

    /**
     * JOINING_ROOM sends nothing at dispatch; the item is simply finished.
     */
    public void inJoinedRoom() {
        finish();
    }

    public void inRoomToLeave() {
        SmartLog.log("NetItem LEAVING_ROOM inRoomToLeave()");
        // check to see that what we are leaving is actually the current room
        if (this.relevantRoom != null) {
            SmartLog.log("NetItem inRoomToLeave() relevantRoom:" + this.relevantRoom.getName());
            // Reference equality: a LeaveRoomRequest goes out only when relevantRoom is the very
            // object roomManager reports as current. Status becomes LOGGED right after sending,
            // without waiting for a reply.
            if (this.relevantRoom == this.engine.roomManager.getCurrentRoom()) {
                SmartLog.log("NetItem inRoomToLeave() issuing LeaveRoomRequest");
                final LeaveRoomRequest request = new LeaveRoomRequest();
                this.engine.connectionManager.getSfsClient().send(request);
                this.engine.connectionManager.setStatus(ConnectionManager.Status.LOGGED);
            }
        }

        // Runs on every path, so the item finishes even when no leave request was sent.
        finish();
    }

    public boolean isBlocking() {
        return this.isBlocking;
    }

    public boolean isLifecycleRelated() {
        return this.isLifecycleRelated;
    }

    /**
     * Each field sits in its own try block, so a failing getter or put only drops that field and
     * logs the error, and the request is still sent. The larger block below drops all its
     * remaining fields on the first failure.
     */
    public void logInfo() {
        SmartLog.log("netitem.logInfo() userId: " + this.engine.initializer.getSelf().id);

        final ISFSObject params = new SFSObject();
        params.putInt("user_id", this.netManager.engine.connectionManager.getId());
        try {
            params.putUtfString("un", this.netManager.engine.connectionManager.getUsername());
        } catch (final Exception e) {
            SmartLog.logError("log info net item error", e);
        }
        try {
            params.putUtfString("uuid", this.engine.uuid);
        } catch (final Exception e) {
            SmartLog.logError("log info net item error", e);
        }
        try {
            params.putUtfString("deviceEmail", this.engine.connectionManager.getDeviceEmail());
        } catch (final Exception e) {
            SmartLog.logError("log info net item error", e);
        }
        try {
            params.putUtfString("gsf_android_id", this.engine.gsfId);
        } catch (final Exception e) {
            SmartLog.logError("log info net item error", e);
        }
        try {
            params.putUtfString("imei", this.engine.imei);
        } catch (final Exception e) {
            SmartLog.logError("log info net item error", e);
        }
        try {
            params.putUtfString("last_platform", this.engine.getPlatform());
        } catch (final Exception e) {
            SmartLog.logError("log info net item error", e);
        }
        try {

            // On desktop the engine's shared serial is overwritten before it is read as token_a,
            // so the change persists in engine state.
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                this.engine.serial = "desktopSimSerial1111111";
            }

            params.putUtfString("locale", this.engine.locale);
            params.putUtfString("lang", this.engine.deviceLangIso);
            params.putUtfString("model", this.engine.deviceModel);
            params.putUtfString("token_a", this.engine.serial);
            params.putUtfString("token_b", this.engine.fingerprint);
            params.putUtfString("token_c", this.engine.osVersion);
            params.putUtfString("app_name", "DraroRa");
            params.putUtfString("app_version", "1.907315");
            params.putUtfString("iosDeviceToken", this.engine.iosDeviceToken);
        } catch (final Exception e) {
            SmartLog.logError("log info net item error", e);
        }
        try {
            params.putInt("an_ver", this.engine.androidVersion);
        } catch (final Exception e) {
            SmartLog.logError("log info net item error", e);
        }

        try {
            // A null registration id is sent as an empty string, so the gcmRegId and admRegId keys
            // are always present.
            if (this.netManager.engine.connectionManager.gcmRegId != null) {
                params.putUtfString("gcmRegId", this.netManager.engine.connectionManager.gcmRegId);
                SmartLog.log("LogInfo gcmRegId fcm: |" + this.netManager.engine.connectionManager.gcmRegId + "|");
            } else {
                params.putUtfString("gcmRegId", "");
            }

            if (this.netManager.engine.connectionManager.admRegId != null) {
                params.putUtfString("admRegId", this.netManager.engine.connectionManager.admRegId);
            } else {
                params.putUtfString("admRegId", "");
            }
        } catch (final Exception e) {
            SmartLog.logError("log info net item error", e);
        }

        final EngineController engine = this.netManager.engine;
        final ConnectionManager cm = engine.connectionManager;

        this.netManager.sendExtensionRequest(this, params);
    }

    // specific to intent
    public void login() {
        // Hands the pending user and auth types to ConnectionManager, then finishes at once
        // without waiting for the authorization outcome.
        this.netManager.engine.connectionManager.authorizeUser(this.pendingUserType, this.pendingAuthType);
        finish();
    }

    // specific to intent
    public void logout() {
        // Sends a LogoutRequest straight through the client and sets LOGGING_OUT. It does not call
        // finish(), so the item stays open here.
        final LogoutRequest request = new LogoutRequest();
        this.engine.connectionManager.getSfsClient().send(request);
        this.engine.connectionManager.setStatus(ConnectionManager.Status.LOGGING_OUT);
    }

    public void pingHello() {
        final ISFSObject params = new SFSObject();
        // Sends the connection id and finishes immediately; a ping awaits no response.
        params.putInt("id", this.netManager.engine.connectionManager.getId());
        this.netManager.sendExtensionRequest(this, params);
        finish();
    }

    // specific to intent
    public void removeFriend() {
        SmartLog.log("NetManager item removeFriend, intent: " + intent.name());
        final ISFSObject params = new SFSObject();
        // Uses the same id and friendId keys as addFriend(); the intent tells them apart.
        params.putInt("id", this.netManager.engine.initializer.getSelf().id);
        params.putInt("friendId", this.relevantUser.id);

        final EngineController engine = this.netManager.engine;
        final ConnectionManager cm = engine.connectionManager;

        this.netManager.sendExtensionRequest(this, params);
    }

    // specific to intent
    public void reportUser() {
        SmartLog.log("NetManager item reportUser, intent: " + intent.name());
        final ISFSObject params = new SFSObject();
        // relevantUser is the reported user and relevantContent the flag type.
        params.putInt("otherId", this.relevantUser.id);
        params.putUtfString("flagType", this.relevantContent);

        final EngineController engine = this.netManager.engine;
        final ConnectionManager cm = engine.connectionManager;

        this.netManager.sendExtensionRequest(this, params);
    }

    // specific to intent
    public void searchUsers() {
        SmartLog.log("NetManager item searchUsers, intent: " + intent.name());
        final ISFSObject params = new SFSObject();
        // The caller's own id is sent along with the search phrase from relevantContent.
        params.putInt("id", this.netManager.engine.initializer.getSelf().id);
        params.putUtfString("search_phrase", this.relevantContent);

        final EngineController engine = this.netManager.engine;
        final ConnectionManager cm = engine.connectionManager;

        this.netManager.sendExtensionRequest(this, params);
    }

    // specific to intent
    public void setAboutMe() {
        final ISFSObject params = new SFSObject();
        // relevantContent holds the new about text.
        params.putUtfString("about", this.relevantContent);
        this.netManager.sendExtensionRequest(this, params);
    }

    // specific to intent
    public void setAvatarImage() {
        final ISFSObject params = new SFSObject();
        // The filename comes from relevantContent and is tied to the caller's own id.
        params.putInt("user_id", this.netManager.engine.initializer.getSelf().id);
        params.putUtfString("filename", this.relevantContent);

        this.netManager.sendExtensionRequest(this, params);
    }

    /**
     * setBlocking, setLifecycleRelated and setPriority override the constructor's intent-derived
     * values. Setting lifecycle true lets start() run the item outside a room.
     */
    public void setBlocking(final boolean value) {
        this.isBlocking = value;
    }

    public void setLifecycleRelated(final boolean value) {
        this.isLifecycleRelated = value;
    }

    public void setParamsPreConfig(final ISFSObject value) {
        this.paramsPreConfig = value;
    }

    public void setPriority(final float value) {
        this.priority = value;
    }

    // when an item starts, start its timer
    public void start() {
        // connect, login, and attempt counts are used in attempt/error handling to declare a failure deterministically
        this.connectCount = 0;
        // The counters are reset before the gate below, so even a start() that returns early
        // clears them.
        this.loginCount = 0;
        this.attemptCount = 0;

        // only start items while in a room, unless they are lifecycle related
        if (this.netManager.engine.connectionManager.currentStatus == ConnectionManager.Status.IN_A_ROOM || this.isLifecycleRelated()) {

        } else {
            // Early return leaves hasStarted false and startTime unchanged, and
            // updateLifecycleItem is not called.
            return;
        }

        SmartLog.log("NetItem start, intent: " + this.intent.name());

        // The timer starts only after the gate, so age in finish() measures from this point.
        this.startTime = System.currentTimeMillis();
        this.age = 0;
        this.hasStarted = true;

        // NetManager is told about the item only after its start state is set.
        this.netManager.updateLifecycleItem(this);
    }

    /**
     * Sends relevantContent as a public room message directly through the client and finishes at
     * once, with no extension request.
     */
    public void submitChat() {
        this.engine.connectionManager.getSfsClient().send(new PublicMessageRequest(this.relevantContent));
        finish(); // no need to track item finishes, because there is no response
    }

    // specific to intent
    public void unblockUser() {
        final ISFSObject params = new SFSObject();
        params.putInt("blocked_id", this.relevantUser.id);

        this.netManager.sendExtensionRequest(this, params);
    }

    // specific to intent
    public void updatePowerups() {
        final ISFSObject params = new SFSObject();
        params.putInt("id", this.netManager.engine.connectionManager.getId());
        // Both slots hold digit strings, so "3" becomes 3; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException before anything is sent.
        params.putInt("powerupCount", Integer.parseInt(this.relevantString));
        params.putInt("powerupType", Integer.parseInt(this.relevantContent));

        this.netManager.sendExtensionRequest(this, params);
    }

    // specific to intent
    public void updateUserLiking() {
        SmartLog.log("NetManager item addFriend, intent: " + intent.name());
        final ISFSObject params = new SFSObject();
        // relevantBoolean gives the like state and relevantUser the other user.
        params.putBool("likes", this.relevantBoolean);
        params.putInt("other_id", this.relevantUser.id);

        this.netManager.sendExtensionRequest(this, params);
    }

    /**
     * Order matters: the attempt check runs first and may finish the item on its fourth call. A
     * preset parameter object then wins over the intent, and the first matching intent branch
     * decides the action.
     */
    public void whenInRoom() {
        // before anything else, make sure it hasn't exceeded the number of attempts
        if (checkAttemptCount()) {
            return;
        }

        // branch by request item type here, and call the proper method
        if (this.paramsPreConfig != null) {
            preConfigRequest();
        } else if (this.intent == NetIntent.GETTING_AVATAR_INFO) {
            getAvatarInfo();
        } else if (this.intent == NetIntent.GETTING_PROFILE_INFO) {
            getProfileInfo();
        } else if (this.intent == NetIntent.LOGGING_OUT) {
            logout();
        } else if (this.intent == NetIntent.GETTING_FRIENDS) {
            getFriends();
        } else if (this.intent == NetIntent.GETTING_ROOM_GROUP_UCOUNTS) {
            getRoomGroupUCounts();
        } else if (this.intent == NetIntent.GETTING_WALL_OVERVIEW) {
            getWallOverview();
        } else if (this.intent == NetIntent.LOGGING_INFO) {
            logInfo();
        } else if (this.intent == NetIntent.PINGING_HELLO) {
            pingHello();
        }

        else if (this.intent == NetIntent.CHECKING_REVIEWER_MODE) {
            checkReviewerMode();
        } else if (this.intent == NetIntent.CHECKING_USERNAME_AVAILABILITY) {
            checkUsernameAvailable();
        } else if (this.intent == NetIntent.CHECKING_FACEBOOK_ID_REGISTERRED) {
            checkFacebookIDRegistered();
        }

        else if (this.intent == NetIntent.ADDING_FRIEND) {
            addFriend();
        } else if (this.intent == NetIntent.UPDATE_USER_LIKING) {
            updateUserLiking();
        } else if (this.intent == NetIntent.REPORTING_USER) {
            reportUser();
        } else if (this.intent == NetIntent.REMOVING_FRIEND) {
            removeFriend();
        }

        else if (this.intent == NetIntent.GETTING_FACEBOOK_USERS) {
            getFacebookUsers();
        }

        else if (this.intent == NetIntent.SETTING_TAGLINE) {
            setTagline();
        } else if (this.intent == NetIntent.SETTING_ABOUT) {
            setAboutMe();
        } else if (this.intent == NetIntent.GETTING_ABOUT) {
            getAbout();
        } else if (this.intent == NetIntent.SETTING_AVATAR_IMAGE) {
            setAvatarImage();
        } else if (this.intent == NetIntent.GETTING_SNS_INFO) {
            getSNSInfo();
        }

        else if (this.intent == NetIntent.JOINING_ROOM) {
            // The room-entry and room-exit intents finish the item in their handlers, and so does
            // SUBMITTING_CHAT.
            inJoinedRoom();
        } else if (this.intent == NetIntent.LEAVING_ROOM) {
            inRoomToLeave();
        } else if (this.intent == NetIntent.SUBMITTING_CHAT) {
            submitChat();
        } else if (this.intent == NetIntent.GETTING_ROOM_PERS_MESSAGES) {
            getRoomPersistentMessages();
        }

        else if (this.intent == NetIntent.SENDING_PRIVATE_MESSAGE) {
            sendPrivateMessage();
        } else if (this.intent == NetIntent.GETTING_PRIVATE_MESSAGE_THREAD) {
            getPrivateMessageThread();
        } else if (this.intent == NetIntent.GETTING_PRIVATE_MESSAGES_OVERVIEW) {
            getPrivateMessageOverview();
        }

        else if (this.intent == NetIntent.BLOCKING_USER) {
            blockUser();
        } else if (this.intent == NetIntent.UNBLOCKING_USER) {
            unblockUser();
        }

        else if (this.intent == NetIntent.UPDATE_USER_PREFERENCE) {
            updateUserPreference();
        } else if (this.intent == NetIntent.UPDATE_FAVORITE_ROOM_GROUPS) {
            updateFavoriteRoomGroups();
        } else if (this.intent == NetIntent.SUBMITTING_WALL_THREAD) {
            submitWallThread();
        } else if (this.intent == NetIntent.GETTING_STATS) {
            getStats();
        }

        else {
            // Any intent not matched above, including GETTING_RANKINGS-style intents without a
            // branch, gets an empty-parameter request.
            generalRequest();
        }
    }

}
