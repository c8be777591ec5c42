/*
 * Turns each network event from the client library into calls on the shared EngineController's
 * managers. dispatch switches on the event type: room, chat and connection lifecycle events update
 * connection status and room state directly, while extensionResponse events are handed to
 * onExtensionResponse. That method unpacks the params object, shows any server error text, and
 * matches the response to a pending NetItem, by request id first and by command name otherwise. It
 * then runs the per-intent branch chosen by the matched or derived NetIntent and, when a pending
 * item was matched, reports that item back to netManager.onExtensionResponse. attemptIDSync runs
 * after login and after every room join to reconcile the locally known user id with the
 * server-side "uid" user variable. The only state held here is a one-shot currency flag and the
 * time of the last successful wall post.
 */
package com.briradex.engine.network;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.AlertManager;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.Initializer;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.Utils;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCG;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Iterator;

import welvedor.client.core.BaseEvent;
import welvedor.client.entities.Room;
import welvedor.client.entities.User;
import welvedor.client.entities.variables.SFSUserVariable;

public class DispatchHandler {
    /**
     * Set to true by the first CHECKING_BUBBLE_UPDATES response and never reset within this
     * handler, so it lives as long as this instance.
     */
    private boolean currencyCountAlreadyExtractedFromBubbleUpdate;
    /**
     * Every branch reaches the connection, room, net, alert, store and UI managers through this
     * reference, so each of those fields must be populated before events start arriving.
     */
    EngineController engine;
    /**
     * Wall-clock milliseconds of the last SUBMITTING_WALL_POST response that reported success. It
     * stays zero until the first one arrives and is only written in this class.
     */
    long lastPostSubmit;

    /**
     * Keeps only the engine reference; nothing is registered or started here.
     */
    public DispatchHandler(EngineController engineController) {
        this.engine = engineController;
    }

    /**
     * Returns the system clock shifted forward by a fixed 172,800,000 ms (48 hours). It is used as
     * the timestamp passed to updateAvatarInfo for users listed in GETTING_MOD_ROOM_INFO.
     */
    private static long getNowTime() {
        return System.currentTimeMillis() + 172800000;
    }

    /**
     * Works in one of two directions depending on whether the local id is known. An unknown id is
     * pulled from the server's "uid" user variable; a known id is pushed onto that variable. It is
     * called on login and on each room join, so either side can be the one that learns the id
     * first.
     */
    public void attemptIDSync() {
        Gdx.app.log("GUM", "DispatchHandler attemptIDSync()");
        // A negative id means the client has not learned its own user id yet.
        if (this.engine.connectionManager.getId() < 0) {
            int i = -1;
            // If any step of this chain throws, the exception is swallowed and i stays -1, so the
            // method simply returns without adopting anything.
            try {
                i = this.engine.connectionManager.getSfsClient().getMySelf().getVariable("uid").getIntValue();
            } catch (Exception e) {
            }
            SmartLog.log("DispatchHandler retrievedId: " + i);
            // Only positive values are adopted; 0 and the -1 default are both rejected. initSelf
            // runs right after retrievedId so the self user is rebuilt around the new id. Both
            // branches return, so a known id is never pushed during the same call.
            if (i > 0) {
                this.engine.connectionManager.retrievedId(i);
                this.engine.initializer.initSelf();
                return;
            }
            return;
        }
        try {
            // Publishes the known id as an Integer "uid" user variable. Any failure is logged and
            // not rethrown, so a login or room join still completes.
            this.engine.connectionManager.getSfsClient().getMySelf().setVariable(new SFSUserVariable("uid", Integer.valueOf(this.engine.connectionManager.getId())));
        } catch (Exception e2) {
            SmartLog.logError("error", e2);
        }
    }

    /**
     * Single entry point for every client event. It is a long if-else chain on getType(), so
     * exactly one branch runs per event, and event types that match no branch only update the
     * traffic note and the optional cmd lookup.
     */
    public void dispatch(BaseEvent baseEvent) {
        String name;
        ConnectionManager connectionManager = this.engine.connectionManager;
        // Called before anything else for every event type, including ones no branch handles.
        connectionManager.noteSfsTraffic();
        // Events without a "cmd" argument end up with an empty name, and the log and item lookup
        // below are skipped.
        try {
            name = baseEvent.getArguments().get("cmd").toString();
        } catch (Exception e) {
            name = "";
        }
        if (name.length() > 0) {
            SmartLog.log("dispatch item cmd: " + name);
            this.engine.netManager.getItem(name);
        }
        // Read for all events but only consulted by the roomJoinError branch, where it carries the
        // room name.
        String errorMessage = (String) baseEvent.getArguments().get("errorMessage");
        // Defaults to 1 when the argument is absent or not a Short, unlike onExtensionResponse
        // which defaults to -1. With the default, a loginError still signs out, because 1 is not
        // 6, and a roomJoinError matches neither 20 nor 22.
        short errorCode = 1;
        try {
            errorCode = ((Short) baseEvent.getArguments().get("errorCode")).shortValue();
        } catch (Exception e2) {
        }
        // A user variable change on anyone triggers a full resync of the current room, even while
        // the engine is paused.
        if (baseEvent.getType().equals("userVariablesUpdate")) {
            if (this.engine.roomManager.getCurrentRoom() != null) {
                this.engine.roomManager.getCurrentRoom().syncFull();
            }
        } else if (baseEvent.getType().equals("userEnterRoom")) {
            // While the engine is paused, incremental enter, exit, count and chat updates are not
            // applied. Instead a full resync of the current room is scheduled, so its state is
            // rebuilt in one step rather than replaying missed deltas.
            if (!this.engine.isPaused()) {
                Room room = (Room) baseEvent.getArguments().get("room");
                User user = (User) baseEvent.getArguments().get("user");
                // The entering user is added first, then the room's user count is refreshed from
                // the Room object itself, using the overload without an explicit count.
                this.engine.roomManager.userEnterRoom(room.getName(), user);
                this.engine.roomManager.userCountChange(room);
            } else if (this.engine.roomManager.getCurrentRoom() != null) {
                this.engine.roomManager.getCurrentRoom().scheduleSyncFull();
            }
        } else if (baseEvent.getType().equals("userExitRoom")) {
            if (!this.engine.isPaused()) {
                Room room = (Room) baseEvent.getArguments().get("room");
                User user = (User) baseEvent.getArguments().get("user");
                // Mirrors userEnterRoom: the user is removed before the count is recomputed from
                // the room.
                this.engine.roomManager.userExitRoom(room.getName(), user);
                this.engine.roomManager.userCountChange(room);
            } else if (this.engine.roomManager.getCurrentRoom() != null) {
                this.engine.roomManager.getCurrentRoom().scheduleSyncFull();
            }
        } else if (baseEvent.getType().equals("userCountChange")) {
            if (!this.engine.isPaused()) {
                // The count comes from the "uCount" argument, which is cast to Integer, rather
                // than being recomputed from the room.
                this.engine.roomManager.userCountChange((Room) baseEvent.getArguments().get("room"), ((Integer) baseEvent.getArguments().get("uCount")).intValue());
            } else if (this.engine.roomManager.getCurrentRoom() != null) {
                this.engine.roomManager.getCurrentRoom().scheduleSyncFull();
            }
        } else if (baseEvent.getType().equals("publicMessage")) {
            if (!this.engine.isPaused()) {
                this.engine.roomManager.messageEvent(baseEvent);
            } else if (this.engine.roomManager.getCurrentRoom() != null) {
                this.engine.roomManager.getCurrentRoom().scheduleSyncFull();
            }
        } else if (baseEvent.getType().equals("extensionResponse")) {
            onExtensionResponse(baseEvent);
        } else if (baseEvent.getType().equals("connection")) {
            // A successful connection moves status to CONNECTED and lets netManager take its next
            // lifecycle step. Failure sets CONNECTION_ERROR first, so onConnectionProblem sees the
            // error status.
            if (baseEvent.getArguments().get("success").equals(Boolean.valueOf(true))) {
                connectionManager.setStatus(ConnectionManager.Status.CONNECTED);
                Gdx.app.log("GUM", "dispatchHandler: CONNECTION, calling dispatch");
                this.engine.netManager.onLifecycleEvent();
            } else {
                connectionManager.setStatus(ConnectionManager.Status.CONNECTION_ERROR);
                SmartLog.log("DispatchHandler sfs CONNECTION_ERROR");
                this.engine.connectionManager.onConnectionProblem();
            }
        } else if (baseEvent.getType().equals("cryptoInit")) {
            // Same pattern as "connection", but success sets CRYPTO_INITED, the status that
            // follows crypto setup.
            if (baseEvent.getArguments().get("success").equals(Boolean.valueOf(true))) {
                connectionManager.setStatus(ConnectionManager.Status.CRYPTO_INITED);
                Gdx.app.log("GUM", "dispatchHandler: CRYPTO_INIT, calling dispatch");
                this.engine.netManager.onLifecycleEvent();
            } else {
                connectionManager.setStatus(ConnectionManager.Status.CONNECTION_ERROR);
                SmartLog.log("DispatchHandler sfs CONNECTION_ERROR");
                this.engine.connectionManager.onConnectionProblem();
            }
        } else if (baseEvent.getType().equals("connectionLost")) {
            // Lost connections, retries and socket errors all go to onConnectionProblem without
            // changing the status here.
            SmartLog.log("DispatchHandler sfs CONNECTION_LOST");
            this.engine.connectionManager.onConnectionProblem();
        } else if (baseEvent.getType().equals("connectionRetry")) {
            SmartLog.log("DispatchHandler sfs CONNECTION_RETRY");
            this.engine.connectionManager.onConnectionProblem();
        } else if (baseEvent.getType().equals("socketError")) {
            SmartLog.log("DispatchHandler sfs SOCKET_ERROR");
            this.engine.connectionManager.onConnectionProblem();
        } else if (baseEvent.getType().equals("login")) {
            // Status is set to LOGGED before the id sync and before onLifecycleEvent, so the
            // lifecycle step that runs last sees the new status and the synced id.
            connectionManager.setStatus(ConnectionManager.Status.LOGGED);
            attemptIDSync();
            this.engine.netManager.onLifecycleEvent();
        } else if (baseEvent.getType().equals("logout")) {
            // Logging out drops back to CONNECTED, not DISCONNECTED, because the socket is still
            // open.
            connectionManager.setStatus(ConnectionManager.Status.CONNECTED);
            this.engine.netManager.onLifecycleEvent();
        } else if (baseEvent.getType().equals("roomAdd")) {
            // Room additions and creation errors carry no data used here; they only prompt
            // netManager to re-evaluate its lifecycle.
            Gdx.app.log("GUM", "DispatchHandler: ROOM_ADD");
            this.engine.netManager.onLifecycleEvent();
        } else if (baseEvent.getType().equals("roomCreationError")) {
            Gdx.app.log("GUM", "DispatchHandler: ROOM_CREATION_ERROR");
            this.engine.netManager.onLifecycleEvent();
        } else if (baseEvent.getType().equals("roomJoinError")) {
            Gdx.app.log("GUM", "DispatchHandler: ROOM_JOIN_ERROR");
            // The pending JOINING_ROOM item is finished first so it does not stay pending after
            // the server refused the join.
            NetItem item = this.engine.netManager.getItem(NetIntent.JOINING_ROOM.getCmd());
            if (item != null) {
                item.finish();
            }
            // the room name is taken from the server's error message
            RoomCG room = this.engine.roomManager.getRoom(errorMessage.replace("Room ", "").replace(" is full", ""));
            // Code 20 goes to the room-full handler and code 22 to the room-does-not-exist
            // handler. Any other code only finishes the pending item.
            if (errorCode == 20) {
                this.engine.roomManager.onJoinDeniedRoomFull(room);
            } else if (errorCode == 22) {
                this.engine.roomManager.onJoinDeniedRoomNoExist(room);
            }
        } else if (baseEvent.getType().equals("roomJoin")) {
            // The old room's background is cleared before anything about the new room is set up.
            this.engine.roomManager.clearBackgroundImage();
            SmartLog.log("DispatchHandler: ROOM_JOIN");
            connectionManager.setStatus(ConnectionManager.Status.IN_A_ROOM);
            // Name, id and group id are all read from the client's last joined room, which at this
            // point is the room this event is about.
            String roomName = connectionManager.getSfsClient().getLastJoinedRoom().getName();
            int id = connectionManager.getSfsClient().getLastJoinedRoom().getId();
            String groupId = connectionManager.getSfsClient().getLastJoinedRoom().getGroupId();
            // The "CGEntry" room is joined without the join alert and without refreshing the iOS
            // links; every other step below still runs for it.
            if (!roomName.equals("CGEntry")) {
                this.engine.alertManager.alert(this.engine.languageManager.getLang("ALERT_JOINED_ROOM") + " " + roomName);
                this.engine.netManager.getIosLinks(true);
            }
            // Order matters for the sequence that follows: netManager and the home stage learn of
            // the join, room info is requested, the id is synced, the avatar is reloaded,
            // roomManager records the room, and the server check-in comes last.
            this.engine.netManager.onRoomJoinEvent(roomName);
            this.engine.game.getHomeStage().onRoomJoinEvent();
            this.engine.netManager.getRoomInfoAfterJoin(roomName, groupId, id);
            attemptIDSync();
            this.engine.initializer.forceReloadAvatar();
            this.engine.roomManager.roomJoined(connectionManager.getSfsClient().getLastJoinedRoom());
            NetManager netManager = this.engine.netManager;
            if (netManager != null) {
                netManager.serverCheckIn();
            }
        } else if (baseEvent.getType().equals("loginError")) {
            // Every login error except code 6 signs the user out; with the default code of 1 a
            // bare loginError also signs out.
            Gdx.app.log("GUM", "dispatchHandler: LOGIN_ERROR");
            Gdx.app.log("GUM", "extracted errorCode: " + ((int) errorCode));
            AlertManager alertManager = this.engine.alertManager;
            if (errorCode != 6) {
                connectionManager.signOut(false);
            }
        } else if (baseEvent.getType().equals("socketError")) {
            this.engine.connectionManager.isOFFICIAL_USER();
            Gdx.app.log("GUM", "dispatchHandler: CONNECTION_LOST");
            connectionManager.setStatus(ConnectionManager.Status.DISCONNECTED);
            this.engine.connectionManager.onConnectionProblem();
        }
    }

    /**
     * Handles one extension response. The flag success is the "success" value from the params and
     * is false when that key is missing or unreadable. errorMessage is the optional error message.
     * errorCode is the event's errorCode and is -1 when there is none. z2 ends up deciding whether
     * netManager.onExtensionResponse(item) runs at the end. Steps: show the error alert, look up
     * the pending item, check for a ban, handle a stray loginError, route automatic table
     * requests, then run the per-intent switch.
     */
    public void onExtensionResponse(BaseEvent baseEvent) {
        String name;
        NetItem item;
        NetIntent netIntent;
        // Stays false when "success" is absent or unreadable, so every branch below that tests
        // success treats such a response as a failure.
        boolean success = false;
        boolean z2;
        String uplDisExpPretty;
        int requestId;
        ConnectionManager connectionManager = this.engine.connectionManager;
        // Starts empty rather than null so the length check further down works even when no
        // message was sent.
        String errorMessage = "";
        try {
            name = baseEvent.getArguments().get("cmd").toString();
            SmartLog.log("cmd 2: " + name);
        } catch (Exception e) {
            name = "";
        }
        // A response without params is given an empty object, so the containsKey checks below run
        // against an empty object instead of null.
        SFSObject sFSObject = new SFSObject();
        ISFSObject iSFSObject = (ISFSObject) baseEvent.getArguments().get("params");
        if (iSFSObject == null) {
            iSFSObject = sFSObject;
        }
        // A "success" value that isn't a boolean, or an "errorMessage" that isn't a string, throws
        // here. The exception is swallowed, success stays false and the message stays empty.
        try {
            if (iSFSObject.containsKey("success")) {
                success = iSFSObject.getBool("success").booleanValue();
            } else {
                success = false;
            }
            if (iSFSObject.containsKey("errorMessage")) {
                errorMessage = iSFSObject.getUtfString("errorMessage");
            }
        } catch (Exception e2) {
        }
        // -1 marks a response with no usable error code; only the value 2 is ever tested below.
        short errorCode = -1;
        try {
            errorCode = ((Short) baseEvent.getArguments().get("errorCode")).shortValue();
        } catch (Exception e3) {
        }
        // With no alert manager or no message, the error step is skipped and item and netIntent
        // start out null.
        if (this.engine.alertManager == null || errorMessage.length() <= 0) {
            item = null;
            netIntent = null;
            z2 = true;
        } else {
            // Exact text match on the current username. When the pending CREATING_ACCOUNT item was
            // a Facebook sign-up, that item and its intent are taken over and the alert is
            // suppressed. Otherwise, including when no such item exists, the raw message is shown.
            if (errorMessage.equals("Username: " + connectionManager.getUsername() + " is already in use")) {
                SmartLog.log("Detected existing account on account creation attempt");
                NetItem item2 = this.engine.netManager.getItem(NetIntent.CREATING_ACCOUNT.getCmd());
                if (item2 == null || item2.pendingAuthType != ConnectionManager.AuthType.FACEBOOK) {
                    item = null;
                    netIntent = null;
                    z2 = true;
                } else {
                    netIntent = item2.intent;
                    SmartLog.log("Detected facebook account creation item, finishing and attempting fb login instead");
                    z2 = false;
                    item = item2;
                }
            } else if (errorMessage.equals("Token sent to email!")) {
                // This server message is replaced by a longer fixed text using the two-argument
                // alert, and the raw message is not shown.
                this.engine.alertManager.alert("Token sent to your email.  Please check the spam folder if you do not receive the email in 1 minute.", 7.0f);
                z2 = false;
                item = null;
                netIntent = null;
            } else {
                z2 = true;
                item = null;
                netIntent = null;
            }
            if (z2) {
                // Only the presence of "toastTop" matters; its value is never read. Its presence
                // sends the message to the top alert instead of the standard one.
                if (iSFSObject.containsKey("toastTop")) {
                    this.engine.alertManager.alertTop(errorMessage);
                } else {
                    this.engine.alertManager.alert(errorMessage);
                }
            }
        }
        // a request id takes precedence over the command name when finding the pending item
        if (iSFSObject.containsKey("requestId")) {
            requestId = iSFSObject.getInt("requestId").intValue();
            z2 = true;
        } else {
            z2 = false;
            requestId = -1;
        }
        if (requestId >= 0) {
            // When no item matches the id, item becomes null but netIntent keeps whatever the
            // error step gave it, which is null unless the Facebook sign-up case matched.
            item = this.engine.netManager.getItem(requestId);
            if (item != null) {
                netIntent = item.intent;
            }
        } else if (name.length() > 0) {
            // With no request id, the command name is used. A pending item supplies its intent and
            // keeps z2 true. Without one, the intent is derived from the command and z2 is
            // cleared, so such a response is routed by command alone and nothing is reported back
            // to netManager at the end.
            item = this.engine.netManager.getItem(name);
            if (item == null) {
                netIntent = this.engine.netManager.getIntentFromCmd(name);
                SmartLog.log("netIntent: " + netIntent.name());
                z2 = false;
            } else {
                netIntent = item.intent;
                z2 = true;
            }
        }
        // When the server sends a "perm_stat" and checkBanned returns true, processing stops
        // completely. No intent branch runs and no item is reported back.
        if (iSFSObject.containsKey("perm_stat") && this.engine.connectionManager.checkBanned(iSFSObject.getUtfString("perm_stat"), iSFSObject)) {
            return;
        }
        // A loginError event that did not resolve to LOGGING_IN is still treated as a failed
        // login. The login item is finished and all pending intents are cleared. For code 2 on a
        // Facebook login, the same full reset to guest as in the LOGGING_IN case runs, except that
        // the alert text comes from the language manager.
        if (netIntent != NetIntent.LOGGING_IN && baseEvent.getType().equalsIgnoreCase("loginError")) {
            NetItem item3 = this.engine.netManager.getItem(NetIntent.LOGGING_IN.getCmd());
            item3.finish();
            this.engine.netManager.clearAllIntents();
            if (errorCode == 2 && item3.pendingAuthType == ConnectionManager.AuthType.FACEBOOK) {
                this.engine.stopWaitingOverlay();
                this.engine.connectionManager.forceDisconnect();
                this.engine.alertManager.alert(this.engine.languageManager.getLang("ALERT_FACEBOOK_ERROR"));
                this.engine.connectionManager.wipeLocalCredentials();
                this.engine.connectionManager.deAuthorizeUser();
                this.engine.connectionManager.initAsGuest();
                this.engine.connectionManager.becomeGuest();
                this.engine.doStartTransition(false);
                this.engine.netManager.onLifecycleEvent();
            }
        }
        // Responses that resolve to no intent stop here, so unmatched responses never reach the
        // switch or the final report.
        if (netIntent == null) {
            return;
        }
        // Automatic table requests are recognised by request id (-1 when absent) and bypass the
        // intent switch entirely. The pending item is still reported back when one was matched.
        if (this.engine.netManager.isThisAnAutomaticTableRequest(requestId)) {
            this.engine.netManager.processAutomaticTableRequest(requestId, iSFSObject);
            if (z2) {
                this.engine.netManager.onExtensionResponse(item);
                return;
            }
            return;
        }
        // Each case handles one intent. The cases that read item.pendingAuthType or
        // item.pendingUserType (account creation, existing login, password reset) expect a matched
        // pending item.
        switch (netIntent) {
            case CREATING_ACCOUNT:
                // On success the new user id from "user_id" is stored before authorization, so
                // authorizeUser and initSystems run with the real id. Facebook and email sign-ups
                // are both authorized, and only email also triggers the created-account callback.
                // Any other auth type skips authorization but still initialises systems and
                // transitions.
                if (success) {
                    connectionManager.setId(iSFSObject.getInt("user_id").intValue());
                    this.engine.stopWaitingOverlay();
                    if (item.pendingAuthType == ConnectionManager.AuthType.FACEBOOK) {
                        this.engine.connectionManager.authorizeUser(item.pendingUserType, item.pendingAuthType);
                    } else if (item.pendingAuthType == ConnectionManager.AuthType.EMAIL) {
                        this.engine.connectionManager.authorizeUser(item.pendingUserType, item.pendingAuthType);
                        this.engine.game.emailAccountCreatedCalleback();
                    }
                    this.engine.initSystems();
                    this.engine.doStartTransition(true);
                    this.engine.roomManager.onAccountCreated();
                    this.engine.alertManager.alert("Registration successful, welcome " + connectionManager.getUsername() + "!");
                    break;
                }
                // A failed Facebook sign-up wipes stored credentials and signs out. A failed email
                // sign-up clears the registration info and returns to the main login screen. Any
                // other auth type does nothing on failure.
                if (item.pendingAuthType == ConnectionManager.AuthType.FACEBOOK) {
                    this.engine.stopWaitingOverlay();
                    this.engine.alertManager.alert("Did you change your facebook? Please try again.");
                    this.engine.connectionManager.wipeLocalCredentials();
                    this.engine.connectionManager.signOut(false);
                    break;
                }
                if (item.pendingAuthType == ConnectionManager.AuthType.EMAIL) {
                    this.engine.stopWaitingOverlay();
                    this.engine.netManager.clearRegInfo();
                    this.engine.transitionManager.transitionTo(EngineController.EngineStateType.LOGIN_MAIN, false);
                }
                break;
            case LOGGING_IN:
                // The login item is fetched by command again instead of using item, so this works
                // even when the response was matched by request id. It is finished before
                // clearAllIntents runs.
                NetItem item4 = this.engine.netManager.getItem(NetIntent.LOGGING_IN.getCmd());
                item4.finish();
                this.engine.netManager.clearAllIntents();
                // Code 2 on a Facebook login triggers a full reset to guest, in this order: stop
                // the overlay, disconnect, alert, wipe credentials, deauthorize, initialise and
                // become guest, start a non-authorized transition, and finally let netManager
                // re-run its lifecycle.
                if (errorCode == 2 && item4.pendingAuthType == ConnectionManager.AuthType.FACEBOOK) {
                    this.engine.stopWaitingOverlay();
                    this.engine.connectionManager.forceDisconnect();
                    this.engine.alertManager.alert("Did you change your facebook? Please try again.");
                    this.engine.connectionManager.wipeLocalCredentials();
                    this.engine.connectionManager.deAuthorizeUser();
                    this.engine.connectionManager.initAsGuest();
                    this.engine.connectionManager.becomeGuest();
                    this.engine.doStartTransition(false);
                    this.engine.netManager.onLifecycleEvent();
                }
                break;
            case CLARIFYING_ID_FB:
                // The id is stored without checking success, so a response lacking "user_id" fails
                // here.
                connectionManager.setId(iSFSObject.getInt("user_id").intValue());
                break;
            case LOGGING_IN_EXISTING:
                // On success the credentials returned by the server are recorded through
                // manualEmailLoginWithPasswordSuccess before authorization and system start-up.
                if (success) {
                    SmartLog.log("Login existing success");
                    this.engine.alertManager.alert("Login successful, welcome " + connectionManager.getUsername() + "!");
                    int userId = iSFSObject.getInt("user_id").intValue();
                    String avatarPath = iSFSObject.getUtfString("avatar_path");
                    String pwEncrypted = iSFSObject.getUtfString("pw_encrypted");
                    String fbid = iSFSObject.getUtfString("fbid");
                    this.engine.connectionManager.manualEmailLoginWithPasswordSuccess(userId, avatarPath, pwEncrypted);
                    this.engine.connectionManager.authorizeUser(item.pendingUserType, item.pendingAuthType);
                    this.engine.initSystems();
                    this.engine.doStartTransition(true);
                    this.engine.roomManager.onAccountCreated();
                    // A Facebook link request follows only when "fbid" is non-null, non-empty and
                    // neither "none" nor "default". For example, "none" skips the link and any
                    // other non-empty value requests it.
                    if (fbid != null && fbid.length() > 0 && !fbid.equals("none") && !fbid.equals("default")) {
                        this.engine.netManager.userRequestsFacebookLink();
                    }
                    break;
                }
                SmartLog.log("Login existing failure");
                // On failure the stored password is blanked before disconnecting, so the bad
                // password is not reused, and then the bad username/password alert is shown.
                this.engine.connectionManager.setPassword("");
                this.engine.connectionManager.disconnectSfs("dispatch handler says login existing error");
                this.engine.alertManager.alert(this.engine.languageManager.getLang("ALERT_BAD_UN_PW"));
                break;
            case REQUESTING_PW_RESET_TOKEN:
                this.engine.stopWaitingOverlay();
                break;
            case CHECKING_PW_TOKEN_MATCHES:
                if (success) {
                    this.engine.game.onPasswordTokenChecked();
                } else {
                    this.engine.alertManager.alertTop(this.engine.languageManager.getLang("ALERT_PW_RESET_GENERAL"));
                }
                this.engine.stopWaitingOverlay();
                break;
            case RESETTING_PASSWORD:
                // On success this follows the same credential, authorization and start-up steps as
                // an existing-account login, without the Facebook link check. The overlay is
                // stopped on both outcomes.
                if (success) {
                    SmartLog.log("Reset password success");
                    this.engine.alertManager.alertTop("RESET PW SUCCESS");
                    int userId = iSFSObject.getInt("user_id").intValue();
                    String avatarPath = iSFSObject.getUtfString("avatar_path");
                    String pwEncrypted = iSFSObject.getUtfString("pw_encrypted");
                    this.engine.connectionManager.manualEmailLoginWithPasswordSuccess(userId, avatarPath, pwEncrypted);
                    this.engine.connectionManager.authorizeUser(item.pendingUserType, item.pendingAuthType);
                    this.engine.initSystems();
                    this.engine.doStartTransition(true);
                    this.engine.roomManager.onAccountCreated();
                } else {
                    SmartLog.log("Login existing failure");
                    this.engine.alertManager.alertTop("Reset PW FAIL");
                }
                this.engine.stopWaitingOverlay();
                break;
            case UPDATING_AUTH_FACEBOOK:
                SmartLog.log("DispatchHandler UPDATING_AUTH_FACEBOOK successful?: " + success);
                // The update-auth request is marked finished on both outcomes. Only success
                // records the Facebook link in the user prefs and shows an alert.
                if (success) {
                    this.engine.netManager.setUpdateAuthFinished();
                    this.engine.userPrefs.onFacebookLinked();
                    this.engine.alertManager.alert("facebook linked!");
                } else {
                    this.engine.netManager.setUpdateAuthFinished();
                }
                this.engine.stopWaitingOverlay();
                break;
            case GETTING_FACEBOOK_USERS:
                if (success) {
                    // Resolves the user named by "id" and then persists the already-added friends
                    // from the same params.
                    this.engine.initializer.getUser(iSFSObject.getInt("id").intValue());
                    this.engine.initializer.persistAlreadyAddedFriends(iSFSObject);
                }
                break;
            case DELETING_CORRESPONDENCE_HISTORY:
                this.engine.stopWaitingOverlay();
                // The failure alert is shown, but the focused thread is still erased locally and
                // the overview refetched on both outcomes.
                if (!success) {
                    this.engine.alertManager.alert("Error deleting messages");
                }
                this.engine.privateMessageManager.getFocusPrivateMessageThread().eraseMessagesLocally();
                this.engine.netManager.getPrivateMessagesOverview();
                break;
            case SENDING_PRIVATE_MESSAGE:
                if (success) {
                    // On success the sound plays only when not paused. The focused thread is then
                    // refetched, so the sent message appears from the server copy, and the sent
                    // message is also handed to the message manager.
                    if (!this.engine.isPaused()) {
                        this.engine.game.assetProvider.playSound(this.engine.game.assetProvider.messageSent, 0.4f);
                    }
                    this.engine.netManager.getPrivateMessageThread(this.engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser());
                    this.engine.alertManager.alert("Message sent!");
                    this.engine.stopWaitingOverlay();
                    this.engine.privateMessageManager.dispatchedSentMessage(iSFSObject);
                    this.engine.game.onSendingPrivateMessageFinished();
                    break;
                }
                this.engine.stopWaitingOverlay();
                this.engine.game.onSendingPrivateMessageFinished();
                // On failure a server-supplied "usrMsg" is shown when present; otherwise the
                // failure is silent apart from ending the overlay and the sending state.
                if (iSFSObject.containsKey("usrMsg")) {
                    this.engine.alertManager.alert(iSFSObject.getUtfString("usrMsg"));
                }
                break;
            case SETTING_ABOUT:
                if (success) {
                    // On success the profile fragment's request is marked finished and the user's
                    // own profile is refetched. The on-screen keyboard is hidden on both outcomes.
                    this.engine.game.getFragment(EngineController.FragmentStateType.PROFILE).setRequestFinished();
                    this.engine.alertManager.alert("'About' updated successfully");
                    this.engine.stopWaitingOverlay();
                    this.engine.netManager.getProfileInfo(this.engine.initializer.getSelf(), false);
                } else {
                    this.engine.alertManager.alert("Error setting 'about'");
                }
                Gdx.input.setOnscreenKeyboardVisible(false);
                break;
            case NEW_MESSAGE_ALERT:
                this.engine.privateMessageManager.onNewMessageAlert(iSFSObject);
                // The focused thread, if one is open, is refetched, followed by the overview. The
                // received-message sound plays only when the engine is not paused.
                if (!(this.engine.privateMessageManager.getFocusPrivateMessageThread() == null)) {
                    this.engine.netManager.getPrivateMessageThread(this.engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser());
                }
                this.engine.netManager.getPrivateMessagesOverview();
                if (!this.engine.isPaused()) {
                    this.engine.game.assetProvider.playSound(this.engine.game.assetProvider.messageReceived, 0.4f);
                }
                break;
            case NEW_THREAD_ALERT:
                SmartLog.log("NEW_THREAD_ALERT");
                // These wall, upload and popover alerts are forwarded unchanged to their manager
                // without any success check.
                this.engine.wallManager.onNewThreadAlert(iSFSObject);
                break;
            case NEW_POST_ALERT:
                SmartLog.log("NEW_POST_ALERT");
                this.engine.wallManager.onNewPostAlert(iSFSObject);
                break;
            case NEW_RESPONSE_ALERT:
                SmartLog.log("NEW_RESPONSE_ALERT");
                this.engine.wallManager.onNewResponseAlert(iSFSObject);
                break;
            case ALERTING_USER_POST_PIC_UPLOADED:
                this.engine.wallManager.onPostPicUploadCallback(iSFSObject);
                break;
            case ALERTING_USER_RESPONSE_PIC_UPLOADED:
                this.engine.wallManager.onResponsePicUploadCallback(iSFSObject);
                break;
            case ALERT_POPOVER:
                SmartLog.log("ALERT_POPOVER");
                this.engine.feedManager.onGeneralPopoverAlert(iSFSObject);
                break;
            case UPDATE_USER_LIKING:
                if (success) {
                    // A changed like refetches the profile of the user currently in focus, not the
                    // user's own profile.
                    this.engine.netManager.getProfileInfo(this.engine.state.focusUser, false);
                }
                break;
            case SUBMITTING_WALL_THREAD:
                // On success the composer fragment is closed and the params go to the wall
                // manager. On Android the push permission check runs inside its own try, so a
                // failure there cannot undo the submission handling. On failure a server
                // "alertMsg" is shown when present, otherwise a fixed text, and the waiting
                // overlay is stopped.
                if (success) {
                    this.engine.alertManager.alert("success");
                    this.engine.game.closeFragment(EngineController.FragmentStateType.NEW_THREAD);
                    this.engine.wallManager.onSubmitThreadSuccess(iSFSObject);
                    try {
                        if (Gdx.app.getType() == Application.ApplicationType.Android) {
                            this.engine.actionResolver.checkPushPermission();
                        }
                    } catch (Exception e) {
                        SmartLog.logError(e);
                    }
                } else {
                    if (iSFSObject.containsKey("alertMsg")) {
                        this.engine.alertManager.alert(iSFSObject.getUtfString("alertMsg"));
                    } else {
                        this.engine.alertManager.alert("submit response fail");
                    }
                    this.engine.stopWaitingOverlay();
                }
                break;
            case SUBMITTING_WALL_POST:
                if (success) {
                    if (iSFSObject.containsKey("alertMsg")) {
                        this.engine.alertManager.alert(iSFSObject.getUtfString("alertMsg"));
                    } else {
                        this.engine.alertManager.alert(this.engine.languageManager.getLang("ALERT_POST_SUBMITTED"));
                    }
                    this.engine.game.closeFragment(EngineController.FragmentStateType.NEW_POST);
                    this.engine.wallManager.onSubmitPostSuccess(iSFSObject);
                    // Only a successful post records the submit time; threads and responses do not
                    // touch this field.
                    this.lastPostSubmit = System.currentTimeMillis();
                    try {
                        if (Gdx.app.getType() == Application.ApplicationType.Android) {
                            this.engine.actionResolver.checkPushPermission();
                        }
                    } catch (Exception e2) {
                        SmartLog.logError(e2);
                    }
                } else {
                    if (iSFSObject.containsKey("alertMsg")) {
                        this.engine.alertManager.alert(iSFSObject.getUtfString("alertMsg"));
                    } else {
                        this.engine.alertManager.alert("submit response fail");
                    }
                    this.engine.stopWaitingOverlay();
                }
                break;
            case SUBMITTING_WALL_RESPONSE:
                if (success) {
                    if (iSFSObject.containsKey("alertMsg")) {
                        this.engine.alertManager.alert(iSFSObject.getUtfString("alertMsg"));
                    } else {
                        this.engine.alertManager.alert("submit response success");
                    }
                    this.engine.game.closeFragment(EngineController.FragmentStateType.NEW_RESPONSE);
                    this.engine.wallManager.onSubmitResponseSuccess(iSFSObject);
                    try {
                        if (Gdx.app.getType() == Application.ApplicationType.Android) {
                            this.engine.actionResolver.checkPushPermission();
                        }
                    } catch (Exception e3) {
                        SmartLog.logError(e3);
                    }
                } else {
                    if (iSFSObject.containsKey("alertMsg")) {
                        this.engine.alertManager.alert(iSFSObject.getUtfString("alertMsg"));
                    } else {
                        this.engine.alertManager.alert("submit response fail");
                    }
                    this.engine.stopWaitingOverlay();
                }
                break;
            case GETTING_FEED:
                if (success) {
                    this.engine.feedManager.onFeedRequestReceived(iSFSObject);
                } else {
                    // A failed feed request reports zero slides to the game so its loading state
                    // can end.
                    this.engine.game.feedSlidesCallback(0);
                    this.engine.alertManager.alert("fail feed");
                }
                break;
            case GETTING_TOP_WALL_THREADS:
                if (success) {
                    this.engine.wallManager.onTopThreadsRequestReceived(iSFSObject);
                } else {
                    this.engine.alertManager.alert("fail wall threads");
                }
                break;
            case GETTING_USER_CREATED_THREADS:
                if (success) {
                    this.engine.wallManager.onUserCreatedThreadsRequestReceived(iSFSObject);
                } else {
                    this.engine.alertManager.alert("fail wall threads");
                }
                break;
            case GETTING_BASIC_THREAD:
                if (success) {
                    this.engine.wallManager.onBasicThreadReceived(iSFSObject);
                }
                break;
            case GETTING_FAV_WALL_THREADS:
                if (success) {
                    this.engine.wallManager.onFavThreadsRequestReceived(iSFSObject);
                }
                break;
            case GETTING_TOP_THREAD_POSTS:
                if (success) {
                    this.engine.wallManager.onTopPostsRequestReceived(iSFSObject);
                } else {
                    // A failed posts request only clears the game's pending flag and shows no
                    // alert.
                    this.engine.game.setPostsGetPending(false);
                }
                break;
            case GETTING_LIKED_POSTS:
                if (success) {
                    this.engine.wallManager.onLikedPostsRequestReceived(iSFSObject);
                } else {
                    this.engine.alertManager.alert("fail fav thread posts");
                }
                break;
            case GETTING_POST_REPLIES:
                if (success) {
                    this.engine.wallManager.onResponsesRequestReceived(iSFSObject);
                } else {
                    this.engine.alertManager.alert("fail responses");
                }
                break;
            case GETTING_PRIVATE_MESSAGES_OVERVIEW:
                // Overview and thread payloads are passed on whatever the success flag, and the
                // message manager interprets them itself.
                this.engine.privateMessageManager.dispatchedOverviewMessage(iSFSObject);
                break;
            case GETTING_PRIVATE_MESSAGE_THREAD:
                this.engine.privateMessageManager.dispatchedMessageThread(iSFSObject);
                break;
            case CHECKING_FACEBOOK_ID_REGISTERRED:
                SmartLog.log("DispatchHandler CHECKING_FACEBOOK_ID_REGISTERRED");
                // success here means an account exists for the Facebook id. The waiting overlay is
                // stopped only on that path; the no-account path leaves it to
                // facebookConnectedNoAccountFound.
                if (success) {
                    this.engine.netManager.facebookConnectedAccountFound(iSFSObject);
                    this.engine.stopWaitingOverlay();
                    break;
                }
                this.engine.netManager.facebookConnectedNoAccountFound(iSFSObject);
                break;
            case GETTING_AVATAR_INFO:
                if (success) {
                    int userId = iSFSObject.getInt("user_id").intValue();
                    SmartLog.log("Avatar info received, user id: " + userId);
                    UserCG user = this.engine.initializer.getUser(userId);
                    user.updateAvatarInfo(iSFSObject);
                    // Identity comparison with the self user object decides whether the game also
                    // gets the own-avatar callback.
                    if (user == this.engine.initializer.getSelf()) {
                        this.engine.game.onAvatarInfoGottenSelf();
                    }
                }
                break;
            case GETTING_PROFILE_INFO:
                if (success) {
                    int userId = iSFSObject.getInt("user_id").intValue();
                    SmartLog.log("Profile info received, user id: " + userId);
                    UserCG user = this.engine.initializer.getUser(userId);
                    try {
                        // The gift total is optional and read inside its own try, so a bad value
                        // is logged and the avatar, profile and charm updates below still run.
                        if (iSFSObject.containsKey("ttlGfts")) {
                            user.metricGiftsItemsReceived = iSFSObject.getInt("ttlGfts").intValue();
                        }
                    } catch (Exception e4) {
                        SmartLog.logError(e4);
                    }
                    user.updateAvatarInfo(iSFSObject);
                    // The user is updated in this order: avatar, profile, main charm, and only
                    // then are profile colours refreshed, so they reflect the new data.
                    user.updateProfileInfo(iSFSObject);
                    user.updateMainCharm(iSFSObject, userId);
                    this.engine.game.updateProfileColors();
                    if (iSFSObject.containsKey("prof_pic_warn_msg")) {
                        this.engine.game.deliverPopupWarning(iSFSObject.getUtfString("prof_pic_warn_msg"));
                    }
                }
                break;
            case CHECKING_BUBBLE_UPDATES:
                // The payload goes to the message manager first. Each optional flag below is read
                // in its own try, so one unreadable flag is logged and the remaining flags are
                // still processed.
                this.engine.privateMessageManager.bubbleUpdate(iSFSObject);
                try {
                    if (iSFSObject.getBool("feed_bub").booleanValue()) {
                        this.engine.bubbleGuide.feedThreadAdded(-1);
                    }
                } catch (Exception e5) {
                    SmartLog.logError(e5);
                }
                try {
                    if (iSFSObject.containsKey("usr_muted")) {
                        this.engine.userPrefs.muteUserFromLogon();
                    }
                } catch (Exception e6) {
                    SmartLog.logError(e6);
                }
                try {
                    if (iSFSObject.getBool("vid_quest_bub").booleanValue()) {
                        this.engine.bubbleGuide.videoQuestsAvailable();
                    }
                } catch (Exception e7) {
                    SmartLog.logError(e7);
                }
                // Presence of "hvp" applies VIP permissions; its absence wipes any stored
                // subscription note.
                if (iSFSObject.containsKey("hvp")) {
                    this.engine.userPrefs.setVipPermissions(iSFSObject);
                } else {
                    this.engine.userPrefs.wipeSubscriptionNoteIfExists();
                }
                if (iSFSObject.containsKey("shopRewardBub")) {
                    this.engine.bubbleGuide.rewardWheelReady();
                }
                // the currency count is only taken from the first bubble update
                if (!this.currencyCountAlreadyExtractedFromBubbleUpdate) {
                    this.currencyCountAlreadyExtractedFromBubbleUpdate = true;
                    this.engine.storeManager.extractCurrencyCount(iSFSObject);
                }
                break;
            case CHECKING_SUBSCRIPTION_STATUS:
                // The Google Play preconsume block is released before anything else, even when the
                // response carries no VIP data.
                this.engine.actionResolver.releasePreconsumeBlockGP();
                if (iSFSObject.containsKey("hvp")) {
                    this.engine.userPrefs.setVipPermissions(iSFSObject);
                }
                // The "sub_sku" and "sub_uid" keys are read only when "sub_note" is present and
                // true. The VIP alert appears only when makeSubscriptionNote returns false.
                if (iSFSObject.containsKey("sub_note") && iSFSObject.getBool("sub_note").booleanValue() && !this.engine.userPrefs.makeSubscriptionNote(iSFSObject.getUtfString("sub_sku"), iSFSObject.getInt("sub_uid").intValue())) {
                    this.engine.alertManager.alert(this.engine.languageManager.getLang("ALERT_YOU_HAVE_VIP"));
                }
                break;
            case GETTING_FAVORITE_ROOM_GROUPS_WITH_IMAGE:
                // Both favourite-group intents update the self user from the same payload. An
                // update only triggers a fresh fetch of the favourites.
                this.engine.initializer.getSelf().updateFavoriteRoomGroups(iSFSObject);
                break;
            case GETTING_FAVORITE_ROOM_GROUPS:
                this.engine.initializer.getSelf().updateFavoriteRoomGroups(iSFSObject);
                break;
            case UPDATE_FAVORITE_ROOM_GROUPS:
                this.engine.netManager.getFavoriteRoomGroups();
                break;
            case GETTING_USER_CHARMS:
                // The store lookups below share one pattern: on success the payload goes to the
                // matching storeManager extractor, and on failure a short fixed alert is shown.
                if (success) {
                    this.engine.storeManager.extractFromUserCharmlist(iSFSObject);
                } else {
                    this.engine.alertManager.alert("fail charms");
                }
                break;
            case GETTING_SHOP_MACHINE_PREVIEW:
                if (success) {
                    this.engine.storeManager.extractFromMachinePreviewlist(iSFSObject);
                } else {
                    this.engine.alertManager.alert("fail charms");
                }
                break;
            case GETTING_USER_SHOP_ITEMS:
                if (success) {
                    this.engine.storeManager.extractFromUserItemlist(iSFSObject);
                } else {
                    this.engine.alertManager.alert("fail items");
                }
                break;
            case GETTING_USER_FOCUS_CHARM_INFO:
                SmartLog.log("User Charms charmdump: " + iSFSObject.getDump());
                if (success) {
                    this.engine.storeManager.extractFromUserCharmFocusInfo(iSFSObject);
                } else {
                    this.engine.alertManager.alert("fail charm info");
                }
                break;
            case GETTING_RARITY_ICON_PATHS:
                if (success) {
                    this.engine.storeManager.extractRarityIconPaths(iSFSObject);
                } else {
                    this.engine.alertManager.alert("fail rarity icons");
                }
                break;
            case GETTING_SHOP_CARD_PATHS:
                if (success) {
                    this.engine.storeManager.extractCardAssetPaths(iSFSObject);
                } else {
                    this.engine.alertManager.alert("fail card icons");
                }
                break;
            case GETTING_DEFAULT_CHARM_ITEM_BG:
                if (success) {
                    this.engine.storeManager.extractDefaultBgPfPaths(iSFSObject);
                }
                break;
            case GETTING_SHOP_CUSTOMIZABLE_ASSET:
                SmartLog.log("GETTING_SHOP_CUSTOMIZABLE_ASSET response dump:");
                SmartLog.log(iSFSObject.getDump());
                if (success) {
                    this.engine.storeManager.extractCustomizableAsset(iSFSObject);
                    try {
                        int profCharmUserId = iSFSObject.getInt("prof_charm_id").intValue();
                        if (profCharmUserId > 0) {
                            UserCG user = this.engine.initializer.getUser(profCharmUserId);
                            user.updateAvatarInfo(iSFSObject);
                            user.updateProfileInfo(iSFSObject);
                            user.updateMainCharm(iSFSObject, profCharmUserId);
                            this.engine.game.refreshFocusCharmItem();
                            this.engine.game.refreshFocusCharm();
                            this.engine.game.refreshOpenProfile();
                        }
                    } catch (Exception e8) {
                        SmartLog.logError(e8);
                    }
                } else {
                    this.engine.alertManager.alert("fail asset retrieval");
                }
                break;
            case GETTING_USER_FOCUS_ITEM_INFO:
                if (success) {
                    this.engine.storeManager.extractFromUserItemFocusInfo(iSFSObject);
                } else {
                    this.engine.alertManager.alert("fail item info");
                }
                break;
            case GETTING_CHARM_ITEM_INFO:
                if (success) {
                    this.engine.storeManager.extractFromCharmItemFocusInfo(iSFSObject);
                } else {
                    this.engine.alertManager.alert("fail item info");
                }
                break;
            case CHARM_ITEM_GIFTED_ALERT:
                // Gift alerts are applied only when the server reports success; otherwise they are
                // dropped silently.
                if (success) {
                    this.engine.storeManager.onItemGiftedInRoom(iSFSObject);
                }
                break;
            case GIFTING_USER_SHOP_CAPSULE:
                SmartLog.log("User Charms charmdump: " + iSFSObject.getDump());
                // The gift sound plays at full volume even when the engine is paused.
                if (success) {
                    this.engine.alertManager.alert("User gifted capsule!");
                    this.engine.game.assetProvider.playSound(this.engine.game.assetProvider.shopOrbGiftGiven, 1.0f);
                } else {
                    this.engine.alertManager.alert("fail charm gift");
                }
                this.engine.stopWaitingOverlay();
                break;
            case CHARM_ITEM_GIFT_RECIEVED:
                SmartLog.log("CHARM_ITEM_GIFT_RECIEVED dump: " + iSFSObject.getDump());
                if (success) {
                    this.engine.storeManager.onItemGiftedRecievedResule(iSFSObject);
                }
                this.engine.stopWaitingOverlay();
                break;
            case LEVELLING_UP_USER_CHARM:
                // After a level-up the focused charm's info is refetched so the new level shows,
                // and then the level-up effect plays.
                if (success) {
                    this.engine.alertManager.alert("Level up!");
                    this.engine.netManager.getUserFocusCharmInfo(this.engine.storeManager.getFocusUserCharm());
                    this.engine.game.doLevelUpCharmEffect();
                } else {
                    this.engine.alertManager.alert("fail level up");
                }
                this.engine.stopWaitingOverlay();
                break;
            case SETTING_MAIN_CHARM:
                if (success) {
                    // The server "msg" is shown on success. Only when "profRefresh" is present is
                    // the self user's main charm updated and the profile fragment reopened if it
                    // is open.
                    this.engine.alertManager.alert(iSFSObject.getUtfString("msg"));
                    UserCG self = this.engine.initializer.getSelf();
                    if (iSFSObject.containsKey("profRefresh")) {
                        self.updateMainCharm(iSFSObject, self.id);
                        this.engine.game.reOpenFragmentIfOpen(EngineController.FragmentStateType.PROFILE);
                    }
                }
                break;
            case USING_ITEM_ON_OWN_CHARM:
                // The overlay is stopped before the result is applied, and a failing result
                // handler is logged without reaching the outer dispatch.
                this.engine.stopWaitingOverlay();
                if (success) {
                    try {
                        this.engine.storeManager.onItemUsedResult(iSFSObject);
                    } catch (Exception e9) {
                        SmartLog.logError(e9);
                    }
                }
                break;
            case HIGHLIGHTING_CHARM_ITEM:
                this.engine.stopWaitingOverlay();
                // An optional "msg" is shown on both outcomes; the result handler runs only on
                // success.
                if (iSFSObject.containsKey("msg")) {
                    this.engine.alertManager.alert(iSFSObject.getUtfString("msg"));
                }
                if (success) {
                    try {
                        this.engine.storeManager.onItemHilightedResult(iSFSObject);
                    } catch (Exception e10) {
                        SmartLog.logError(e10);
                    }
                }
                break;
            case GIFTING_USER_ITEM:
                this.engine.stopWaitingOverlay();
                if (iSFSObject.containsKey("msg")) {
                    this.engine.alertManager.alert(iSFSObject.getUtfString("msg"));
                }
                if (success) {
                    try {
                        this.engine.storeManager.onItemGiftedResult(iSFSObject);
                    } catch (Exception e11) {
                        SmartLog.logError(e11);
                    }
                }
                break;
            case CHARM_ITEM_HIGHLIGHTED_ALERT:
                // Any missing or mistyped key lands in the catch and is logged. An "itmId" above 0
                // sets the highlight, ensures its tiny stage asset is downloaded and updates the
                // room sheet. For example, "itmId" 0 clears the highlight to null and 0 and
                // reports it expired.
                try {
                    UserCG user = this.engine.initializer.getUser(iSFSObject.getInt("uidItm").intValue());
                    int itemId = iSFSObject.getInt("itmId").intValue();
                    if (itemId > 0) {
                        StoreManager.ItemBase itemBase = this.engine.storeManager.getItemBase(itemId);
                        user.highlightItemBase = itemBase;
                        user.highlightItemBaseId = itemId;
                        this.engine.assetCacher.checkItemFullTinyStageDownloaded(itemBase);
                        this.engine.assetCacher.roomAssetSheet.onUserHighlightItemUpdated(user, itemBase);
                        break;
                    }
                    user.highlightItemBase = null;
                    user.highlightItemBaseId = 0;
                    this.engine.assetCacher.roomAssetSheet.onUserHighlightItemExpired(user);
                } catch (Exception e12) {
                    SmartLog.logError(e12);
                }
                break;
            case GESTURING_CHARM:
                // The outer try swallows everything silently, including a missing "msg" on
                // failure, while the inner try logs push permission errors.
                try {
                    if (success) {
                        this.engine.storeManager.onGestureResult(iSFSObject);
                        try {
                            if (Gdx.app.getType() == Application.ApplicationType.Android) {
                                this.engine.actionResolver.checkPushPermission();
                            }
                        } catch (Exception e13) {
                            SmartLog.logError(e13);
                        }
                    } else {
                        this.engine.alertManager.alert(iSFSObject.getUtfString("msg"));
                    }
                } catch (Exception e14) {
                }
                break;
            case CHECKING_REVIEWER_MODE:
                if (success) {
                    // The server's reviewer version is compared with the app version parsed as a
                    // float. For example, 2.5 against version "2.5" enables reviewer mode. A
                    // version such as "2.5.1" fails to parse, leaving -1, which disables it, as
                    // does every desktop build unless the server sends -1.
                    float floatValue = iSFSObject.getFloat("amazon_reviewer_version").floatValue();
                    float f = -1.0f;
                    if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
                        try {
                            f = Float.valueOf(this.engine.version).floatValue();
                        } catch (Exception e15) {
                        }
                    }
                    if (floatValue == f) {
                        this.engine.setReviewerMode(true);
                    } else {
                        this.engine.setReviewerMode(false);
                    }
                }
                // Marked as checked on every outcome, so the initializer is not left waiting on a
                // failed check.
                this.engine.initializer.setReviewModeChecked();
                break;
            case CHECKING_USERNAME_AVAILABILITY:
                // The success flag itself is passed as the availability of the username named in
                // "un".
                this.engine.game.setUsernameAvailability(iSFSObject.getUtfString("un"), success);
                break;
            case ALERT_BUBBLE:
                // Only the "capTime" bubble has an effect; any other value is ignored.
                if (iSFSObject.getUtfString("bub").equals("capTime")) {
                    this.engine.bubbleGuide.shopCapsuleReady();
                }
                break;
            case BLOCKING_USER:
                if (success) {
                    this.engine.alertManager.alert("User blocked");
                }
                break;
            case UNBLOCKING_USER:
                if (success) {
                    this.engine.alertManager.alert("User unblocked");
                }
                break;
            case SEARCHING_ROOMS:
                this.engine.roomManager.onSearchedRoomGroupsReceieved(iSFSObject);
                break;
            case GETTING_MOD_ROOM_INFO:
                // Users are read from numbered keys, up to 200, stopping at the first missing
                // "username_N". For example, keys username_0 and username_1 yield a list of two
                // users. Each user is renamed and given avatar info stamped with getNowTime before
                // being added.
                if (success) {
                    String roomGroupName = iSFSObject.getUtfString("roomGroupName");
                    String roomName = iSFSObject.getUtfString("roomName");
                    RoomGroupCG roomGroup = this.engine.roomManager.getRoomGroup(roomGroupName);
                    ArrayList arrayList = new ArrayList();
                    for (int friendIndex = 0; friendIndex < 200; friendIndex++) {
                        String username = iSFSObject.getUtfString("username_" + friendIndex);
                        if (username == null) {
                            break;
                        }
                        int friendId = iSFSObject.getInt("friend_id_" + friendIndex).intValue();
                        String avatarPath = iSFSObject.getUtfString("avatar_path_" + friendIndex);
                        String authType = iSFSObject.getUtfString("auth_type_" + friendIndex);
                        UserCG friend = this.engine.initializer.getUser(friendId);
                        friend.setUsername(username);
                        friend.updateAvatarInfo(avatarPath, authType, getNowTime());
                        arrayList.add(friend);
                    }
                    this.engine.game.onModRoomUserList(arrayList, roomGroup, roomName);
                }
                break;
            case SENDING_CREATE_ROOM_REQUEST:
                if (success) {
                    // The pending id from the server drives a refetch of the user's own custom
                    // room groups and checks for pending main and background picture uploads tied
                    // to that id.
                    int pendingId = iSFSObject.getInt("pending_id").intValue();
                    this.engine.alertManager.alert("custom rg pendingId: " + pendingId);
                    this.engine.netManager.getCustomRoomGroupsByOwner(this.engine.initializer.getSelf().id);
                    this.engine.assetUploader.checkCustomRoomMainPicUpload(pendingId);
                    this.engine.assetUploader.checkCustomRoomBgPicUpload(pendingId);
                }
                break;
            case GETTING_CUSTOM_ROOM_BG_IMAGE_LIST:
                SmartLog.log("GETTING_CUSTOM_ROOM_BG_IMAGE_LIST dispatch hit");
                this.engine.roomManager.extractRoomBgImageList(iSFSObject);
                break;
            case CHECKING_UPLOAD_RIGHTS:
                // The overlay is stopped first. Success schedules the local image URL request;
                // failure explains the missing upload rights.
                this.engine.stopWaitingOverlay();
                if (success) {
                    this.engine.assetCacher.scheduleGetLocalImageUrlRequest();
                } else {
                    this.engine.alertManager.alert(this.engine.languageManager.getLang("ALERT_NO_UPLOAD_RIGHTS"));
                }
                break;
            case UPDATING_FEED_SETTING:
                if (success) {
                    // The server's "lastChange" time is stored with the flag set to true.
                    this.engine.feedManager.setLastFeedSettingsChange(iSFSObject.getLong("lastChange").longValue(), true);
                }
                break;
            case CHECKING_FEED_SETTINGS_SYNCED:
                // A resync happens only when the server both succeeds and includes "needsSync";
                // its value is not read.
                if (success && iSFSObject.containsKey("needsSync")) {
                    this.engine.feedManager.syncFeedSettings(iSFSObject);
                }
                break;
            case UPDATING_USER_COLOR:
                if (success) {
                    this.engine.alertManager.alert("color updated!");
                    // The focused charm is refetched only when the colour target equals the
                    // CHARM_FX_COLOR name; other targets just show the alert.
                    if (iSFSObject.containsKey("target") && iSFSObject.getUtfString("target").equals(AssetProviderBase.ColorTarget.CHARM_FX_COLOR.name())) {
                        this.engine.netManager.getUserFocusCharmInfo(this.engine.storeManager.getFocusUserCharm());
                    }
                }
                break;
            case PERSISTING_VIP_PURCHASE:
                if (iSFSObject.containsKey("hvp")) {
                    this.engine.userPrefs.setVipPermissions(iSFSObject);
                }
                break;
            case GETTING_ROOM_GROUPS:
                // Room group lists, info, counts and persistent messages are passed straight to
                // roomManager without a success check.
                this.engine.roomManager.updateRoomGroupList(iSFSObject);
                break;
            case GETTING_TOP_ROOM_GROUPS:
                this.engine.roomManager.updateTopRoomGroupList(iSFSObject);
                break;
            case GETTING_CUSTOM_ROOM_GROUPS_BY_OWNER:
                this.engine.roomManager.updateCustomRoomGroupByOwnerList(iSFSObject);
                break;
            case GETTING_CUSTOM_ROOM_GROUPS_ALL:
                this.engine.roomManager.updateCustomRoomGroupAllList(iSFSObject);
                break;
            case GETTING_ROOM_GROUP_INFO:
                this.engine.roomManager.updateRoomGroupInfo(iSFSObject);
                break;
            case GETTING_ROOM_GROUP_NAME:
                if (success) {
                    this.engine.roomManager.updateRoomGroupName(iSFSObject);
                }
                break;
            case GETTING_ROOM_GROUP_UCOUNTS:
                this.engine.roomManager.updateRoomGroupUcounts(iSFSObject);
                break;
            case GETTING_ROOM_PERS_MESSAGES:
                this.engine.roomManager.updateRoomPersistentMessages(iSFSObject);
                break;
            case GETTING_FRIENDS:
                if (success) {
                    this.engine.initializer.getSelf().updateFriends(iSFSObject);
                    this.engine.game.onFriendsListGotten();
                }
                break;
            case GETTING_BLOCKED:
                if (success) {
                    this.engine.initializer.getSelf().updateBlocked(iSFSObject);
                    // The friends fragment reloads its contents only when it is fully open;
                    // otherwise the new block list is picked up the next time it loads.
                    if (this.engine.game.getFragment(EngineController.FragmentStateType.FRIENDS).fullyOpen) {
                        this.engine.game.getFragment(EngineController.FragmentStateType.FRIENDS).loadContents();
                    }
                }
                break;
            case REPORTING_USER:
                // Each report intent alerts on success. On failure a "timeRejected" key switches
                // to the must-wait message, and without it the failure is silent.
                if (success) {
                    this.engine.alertManager.alert("User reported");
                } else if (iSFSObject.containsKey("timeRejected")) {
                    this.engine.alertManager.alert(this.engine.languageManager.getLang("ALERT_MUST_WAIT_MORE_TO_REPORT"));
                }
                break;
            case REPORTING_THREAD:
                if (success) {
                    this.engine.alertManager.alert("Tile reported");
                } else if (iSFSObject.containsKey("timeRejected")) {
                    this.engine.alertManager.alert(this.engine.languageManager.getLang("ALERT_MUST_WAIT_MORE_TO_REPORT"));
                }
                break;
            case REPORTING_POST:
                if (success) {
                    this.engine.alertManager.alert("Post reported");
                } else if (iSFSObject.containsKey("timeRejected")) {
                    this.engine.alertManager.alert(this.engine.languageManager.getLang("ALERT_MUST_WAIT_MORE_TO_REPORT"));
                }
                break;
            case REPORTING_RESPONSE:
                if (success) {
                    this.engine.alertManager.alert("Response reported");
                } else if (iSFSObject.containsKey("timeRejected")) {
                    this.engine.alertManager.alert(this.engine.languageManager.getLang("ALERT_MUST_WAIT_MORE_TO_REPORT"));
                }
                break;
            case TOAST_RESPONSE:
                this.engine.alertManager.alert(iSFSObject.getUtfString("tst_msg"));
                break;
            case GETTING_STRING:
                if (success) {
                    // Only one invite string is stored per response. "fb_inv_str" takes precedence
                    // when both keys are present.
                    if (iSFSObject.containsKey("fb_inv_str")) {
                        this.engine.userPrefs.setFacebookInviteString(iSFSObject.getUtfString("fb_inv_str"));
                    } else if (iSFSObject.containsKey("fb_inv_individual_str")) {
                        this.engine.userPrefs.setFacebookInviteIndividualString(iSFSObject.getUtfString("fb_inv_individual_str"));
                    }
                }
                break;
            case GETTING_VIP_BADGE_LIST:
                if (success) {
                    this.engine.game.onBadgesReceived(iSFSObject);
                }
                break;
            case INTERNAL_PURCHASE:
                // The soft-currency flock starts at the screen centre; for example, a 1080 by 1920
                // screen gives the point (540, 960). The shop overview is refetched so the new
                // balance is shown.
                if (success && iSFSObject.containsKey("shop_scr")) {
                    int softCurAmount = iSFSObject.getInt("shop_scr").intValue();
                    this.engine.storeManager.flySoftCurrencyFlock(softCurAmount, ((float) this.engine.width) * 0.5f, ((float) this.engine.height) * 0.5f);
                    this.engine.game.assetProvider.playSound(this.engine.game.assetProvider.shopRefillSoft, 1.0f);
                    this.engine.alertManager.alert("You received " + softCurAmount + " Gum!");
                    this.engine.netManager.getShopOverviewInfo();
                }
                break;
            case GETTING_SHOP_OVERVIEW_INFO:
                if (success) {
                    this.engine.storeManager.onShopOverviewInfoReceived(iSFSObject);
                }
                break;
            case GETTING_ACHIEVEMENTS_OVERVIEW:
                if (success) {
                    try {
                        this.engine.storeManager.onShopAchievementsReceived(iSFSObject);
                    } catch (Exception e16) {
                        SmartLog.logError(e16);
                    }
                }
                break;
            case GETTING_PURCHASABLES:
                if (success) {
                    this.engine.storeManager.onPurchasablesReceieved(iSFSObject);
                }
                break;
            case GETTING_INTERNAL_PURCHASABLES:
                if (success) {
                    this.engine.storeManager.onInternalPurchasablesReceieved(iSFSObject);
                }
                break;
            case SEARCHING_COLLECTION:
                if (success) {
                    SmartLog.log("SEARCHING_COLLECTION dump: " + iSFSObject.getDump());
                    this.engine.storeManager.onSearchedCharmsResult(iSFSObject);
                }
                break;
            case GETTING_COLOR_LIST:
                if (success) {
                    ArrayList arrayList2 = new ArrayList();
                    // Colours are read from "color_0" upward, at most 900, stopping at the first
                    // missing key. Each value is parsed as a hex colour by libGDX Color.valueOf.
                    for (int colorIndex = 0; colorIndex < 900 && iSFSObject.containsKey("color_" + colorIndex); colorIndex++) {
                        arrayList2.add(Color.valueOf(iSFSObject.getUtfString("color_" + colorIndex)));
                    }
                    String target = iSFSObject.getUtfString("target");
                    this.engine.game.onColorsReceived(arrayList2, target);
                }
                break;
            case GETTING_VIP_BADGE_LIST_SCROLLED:
                if (success) {
                    this.engine.game.onBadgesReceived(iSFSObject);
                }
                break;
            case GETTING_CHARM_BG_ASSETS:
                if (success) {
                    this.engine.storeManager.extractBgAssetList(iSFSObject);
                }
                break;
            case GETTING_CHARM_PLATFORM_ASSETS:
                if (success) {
                    this.engine.storeManager.extractPlatformAssetList(iSFSObject);
                }
                break;
            case GETTING_CHARM_AURA_COLORS:
                if (success) {
                    this.engine.storeManager.extractAuraColorList(iSFSObject);
                }
                break;
            case GETTING_VIP_PROF_BORDER_LIST:
                if (success) {
                    this.engine.game.onProfileBordersReceived(iSFSObject);
                }
                break;
            case GETTING_VIP_PROF_BORDER_LIST_SCROLLED:
                if (success) {
                    this.engine.game.onProfileBordersReceived(iSFSObject);
                }
                break;
            case SEARCHING_USERS:
                if (success) {
                    this.engine.game.onSearchedUsersFound(this.engine.initializer.extractUsers(iSFSObject));
                }
                break;
            case SYNCING_ROOM_BG_IMAGE:
                if (iSFSObject.containsKey("bgAsPth")) {
                    this.engine.roomManager.onSyncedRoomBgImage(iSFSObject);
                }
                break;
            case PRECONSUMING_PRODUCT:
                // The preconsume block is released on every outcome. Consumption happens only for
                // a successful response with a non-empty "prod_sku".
                this.engine.actionResolver.releasePreconsumeBlockGP();
                SmartLog.log("PRECONSUME dispatch");
                SmartLog.log(iSFSObject.getDump());
                if (success) {
                    String sku = iSFSObject.getUtfString("prod_sku");
                    String orderId = iSFSObject.getUtfString("order_id");
                    String purchaseToken = iSFSObject.getUtfString("purchase_token");
                    if (sku != null && sku.length() > 0) {
                        SmartLog.log("DispatchHandler consuming sku: " + sku);
                        this.engine.actionResolver.consumeProduct(sku, orderId, purchaseToken);
                        try {
                            // A hard-currency reward is checked before a soft one, so at most one
                            // is applied. The flock, sound and alert need "show_flock", but the
                            // shop overview is refetched either way. Errors reading the rewards
                            // are logged after the product has already been consumed.
                            if (iSFSObject.containsKey("hard_cur_reward")) {
                                int hardCurReward = iSFSObject.getInt("hard_cur_reward").intValue();
                                if (iSFSObject.containsKey("show_flock")) {
                                    this.engine.storeManager.flyHardCurrencyFlock(hardCurReward, ((float) this.engine.width) * 0.5f, ((float) this.engine.height) * 0.5f);
                                    this.engine.game.assetProvider.playSound(this.engine.game.assetProvider.shopRefillHard, 1.0f);
                                    this.engine.alertManager.alert("You received " + hardCurReward + " Gems!");
                                }
                                this.engine.netManager.getShopOverviewInfo();
                            } else if (iSFSObject.containsKey("soft_cur_reward")) {
                                int softCurReward = iSFSObject.getInt("soft_cur_reward").intValue();
                                if (iSFSObject.containsKey("show_flock")) {
                                    this.engine.storeManager.flySoftCurrencyFlock(softCurReward, ((float) this.engine.width) * 0.5f, ((float) this.engine.height) * 0.5f);
                                    this.engine.game.assetProvider.playSound(this.engine.game.assetProvider.shopRefillSoft, 1.0f);
                                    this.engine.alertManager.alert("You received " + softCurReward + " Gum!");
                                }
                                this.engine.netManager.getShopOverviewInfo();
                            }
                        } catch (Exception e17) {
                            SmartLog.logError(e17);
                        }
                    }
                }
                break;
            case REGISTERRING_VIP_GIFT_INTENT:
                if (success) {
                    this.engine.stopWaitingOverlay();
                    this.engine.storeManager.onGiftIntentRegisterred();
                }
                break;
            case HIDING_CONTENT:
                if (success) {
                    this.engine.alertManager.alert("Content Removed");
                }
                break;
            case SETTING_SHOP_CUSTOMIZABLE_ASSET:
                try {
                    // Any server "msg" is shown first. On success both asset pickers are closed
                    // and the focused charm is refetched. The whole block is wrapped so a read
                    // error is only logged.
                    if (iSFSObject.containsKey("msg")) {
                        this.engine.alertManager.alert(iSFSObject.getUtfString("msg"));
                    }
                    if (success) {
                        this.engine.game.closeFragment(EngineController.FragmentStateType.SELECT_CHARM_BG);
                        this.engine.game.closeFragment(EngineController.FragmentStateType.SELECT_CHARM_PLATFORM);
                        this.engine.netManager.getUserFocusCharmInfo(this.engine.storeManager.getFocusUserCharm());
                    }
                } catch (Exception e18) {
                    SmartLog.logError("setting asset error", e18);
                }
                break;
            case SETTING_CHARM_AURA_TYPE:
                try {
                    if (iSFSObject.containsKey("msg")) {
                        this.engine.alertManager.alert(iSFSObject.getUtfString("msg"));
                    }
                } catch (Exception e19) {
                    SmartLog.logError("setting asset error", e19);
                }
                break;
            case SETTING_CHARM_AURA_COLOR:
                try {
                    if (iSFSObject.containsKey("msg")) {
                        this.engine.alertManager.alert(iSFSObject.getUtfString("msg"));
                    }
                } catch (Exception e20) {
                    SmartLog.logError("setting color error", e20);
                }
                break;
            case HIDING_CONTENT_MOD:
                try {
                    this.engine.alertManager.alert(iSFSObject.getUtfString("msg"));
                } catch (Exception e21) {
                    SmartLog.logError("hide content error", e21);
                }
                break;
            case MUTE_USER_MOD:
                // Each moderation action shows the server "msg" and refreshes the user moderation
                // view, but only on success.
                if (success) {
                    this.engine.alertManager.alert(iSFSObject.getUtfString("msg"));
                    this.engine.game.updateUserModReportView();
                }
                break;
            case SUSPENDING_UPLOAD_USER_MOD:
                if (success) {
                    this.engine.alertManager.alert(iSFSObject.getUtfString("msg"));
                    this.engine.game.updateUserModReportView();
                }
                break;
            case REMOVING_AVATAR_PIC_USER_MOD:
                if (success) {
                    this.engine.alertManager.alert(iSFSObject.getUtfString("msg"));
                    this.engine.game.updateUserModReportView();
                }
                break;
            case REMOVING_PROFILE_BIO_USER_MOD:
                if (success) {
                    this.engine.alertManager.alert(iSFSObject.getUtfString("msg"));
                    this.engine.game.updateUserModReportView();
                }
                break;
            case REMOVING_PROFILE_BG_PIC_USER_MOD:
                if (success) {
                    this.engine.alertManager.alert(iSFSObject.getUtfString("msg"));
                    this.engine.game.updateUserModReportView();
                }
                break;
            case FINISHING_SHOP_DAILY_SPIN:
                try {
                    // A missing "msg" is skipped; the shop overview is refreshed only when the
                    // spin succeeded.
                    String msg = iSFSObject.getUtfString("msg");
                    if (msg != null) {
                        this.engine.alertManager.alert(msg);
                    }
                } catch (Exception e22) {
                    SmartLog.logError(e22);
                }
                if (success) {
                    this.engine.netManager.getShopOverviewInfo();
                }
                break;
            case PLAYING_CAPSULE_MACHINE:
                this.engine.stopWaitingOverlay();
                try {
                    String msg = iSFSObject.getUtfString("msg");
                    if (msg != null) {
                        this.engine.alertManager.alert(msg);
                    }
                } catch (Exception e23) {
                    SmartLog.logError(e23);
                }
                if (success) {
                    this.engine.storeManager.onSuccessfulCapsulePlaying(iSFSObject);
                } else if (iSFSObject.containsKey("slotsFull")) {
                    // all slots are full: open the capsule sitting in the first slot
                    Iterator<StoreManager.UserCapsule> it = this.engine.storeManager.getUserSlotCapsules().iterator();
                    while (it.hasNext()) {
                        StoreManager.UserCapsule next = it.next();
                        // Capsules are scanned in the order returned by getUserSlotCapsules, and
                        // the loop stops at the first one in slot position 1. If none sits there,
                        // nothing opens.
                        if (next.getSlotPosition() == 1) {
                            this.engine.storeManager.setFocusUserCapsule(next);
                            this.engine.game.openFragment(EngineController.FragmentStateType.SHOP_OPEN_TIMED_CAPSULE, false);
                            break;
                        }
                    }
                }
                break;
            case OPENING_SHOP_CAPSULE:
                this.engine.stopWaitingOverlay();
                try {
                    String msg = iSFSObject.getUtfString("msg");
                    if (msg != null) {
                        this.engine.alertManager.alert(msg);
                    }
                } catch (Exception e24) {
                    SmartLog.logError(e24);
                }
                if (success) {
                    // The opened capsule's contents are extracted before the dump is logged.
                    this.engine.storeManager.extractFromOpenedCapsule(iSFSObject);
                    SmartLog.log("OPENING SHOP CAPSULE dump: " + iSFSObject.getDump());
                }
                break;
            case GETTING_SHOP_DAILY_REWARDS:
                if (success) {
                    SmartLog.log("GETTING_SHOP_DAILY_REWARDS dump: " + iSFSObject.getDump());
                    this.engine.storeManager.onDailyRewardsGotten(iSFSObject);
                }
                break;
            case GETTING_ASSETS_FOR_VIEW:
                if (success) {
                    try {
                        this.engine.assetCacherStore.onAssetPathsForViewReceived(iSFSObject);
                    } catch (Exception e25) {
                        SmartLog.logError(e25);
                    }
                }
                break;
            case GETTING_CAPSULE_TIMED_OPEN_COST:
                if (success) {
                    this.engine.storeManager.onCapsuleOpenCostReceived(iSFSObject);
                }
                break;
            case GETTING_CAPSULE_GIFT_COST_AND_ASSET:
                if (success) {
                    this.engine.storeManager.onCapsuleGiftCostAndAssetReceived(iSFSObject);
                }
                break;
            case SPINNING_REWARD_WHEEL:
                if (success) {
                    SmartLog.log("SPINNING_REWARD_WHEEL dump: " + iSFSObject.getDump());
                    this.engine.storeManager.onWheelSpinResponse(iSFSObject);
                }
                break;
            case GETTING_USER_MOD_ACTIONS:
                if (success) {
                    this.engine.initializer.onUserModActionsReceived(iSFSObject);
                }
                break;
            case GETTING_USER_MOD_HISTORY:
                if (success) {
                    this.engine.initializer.onUserModHistoryReceived(iSFSObject);
                }
                break;
            case GETTING_BOARD_MOD_ACTIONS:
                if (success) {
                    this.engine.wallManager.onBoardModActionsReceived(iSFSObject);
                }
                break;
            case GETTING_USER_MOD_INFO:
                if (success) {
                    // Results go both to the initializer's shared mod-info holder and to the
                    // cached user, so the report view reads the holder for the last user fetched.
                    Initializer.ModTempUserInfo modTempUserInfo = this.engine.initializer.genericModInfoHolder;
                    int userModId = iSFSObject.getInt("user_mod_id").intValue();
                    modTempUserInfo.userId = userModId;
                    UserCG user = this.engine.initializer.getUser(userModId);
                    boolean globalMute = iSFSObject.getBool("global_mute").booleanValue();
                    modTempUserInfo.muted = globalMute;
                    iSFSObject.getBool("mod_up_susp").booleanValue();
                    long muteExp = iSFSObject.getLong("mute_exp").longValue();
                    long now = iSFSObject.getLong("now").longValue();
                    boolean bioDisable = iSFSObject.getBool("bio_disable").booleanValue();
                    modTempUserInfo.bioDisabled = bioDisable;
                    long bioDisExp = iSFSObject.getLong("bio_dis_exp").longValue();
                    boolean uplDisable = iSFSObject.getBool("upl_disable").booleanValue();
                    long uplDisExp = iSFSObject.getLong("upl_dis_exp").longValue();
                    modTempUserInfo.uploadDisabled = uplDisable;
                    int muteCount = iSFSObject.getInt("mute_count").intValue();
                    String muteExpPretty = "";
                    // Mute time is shown whenever the user is muted with a positive expiry,
                    // without comparing it to the server's "now". The mute reason is stored only
                    // in that case.
                    if (globalMute && muteExp > 0) {
                        muteExpPretty = Utils.getPrettyTimeDif(muteExp, now) + " left";
                        user.setLastModMuteComment(iSFSObject.getUtfString("mute_rsn"));
                    }
                    String bioDisExpPretty = "";
                    // Bio and upload times also require the expiry to be later than "now". For
                    // example, an upload expiry one hour past "now" gives the pretty difference
                    // plus " left", while an expiry at or before "now" gives an empty string.
                    if (bioDisable && bioDisExp > 0 && bioDisExp > now) {
                        bioDisExpPretty = Utils.getPrettyTimeDif(bioDisExp, now) + " left";
                    }
                    if (uplDisable && uplDisExp > 0 && uplDisExp > now) {
                        uplDisExpPretty = Utils.getPrettyTimeDif(uplDisExp, now) + " left";
                    } else {
                        uplDisExpPretty = "";
                    }
                    modTempUserInfo.uplDisExpPretty = uplDisExpPretty;
                    modTempUserInfo.bioDisExpPretty = bioDisExpPretty;
                    modTempUserInfo.muteExpPretty = muteExpPretty;
                    user.setMuteCount(muteCount);
                    user.setGlobalMuted(globalMute);
                    user.setMuteTimeLeft(muteExpPretty);
                    user.setUploadSuspended(uplDisable);
                    if (iSFSObject.containsKey("mute_mod_un")) {
                        user.setLastMuteModUn(iSFSObject.getUtfString("mute_mod_un"));
                    }
                    this.engine.game.updateUserModReportView();
                }
                break;
            case DISABLE_BIO_USER_MOD:
                try {
                    String msg = iSFSObject.getUtfString("msg");
                    if (msg != null) {
                        this.engine.alertManager.alert(msg);
                    }
                } catch (Exception e26) {
                    SmartLog.logError(e26);
                }
                break;
            case DISABLE_PIC_UPLOAD_USER_MOD:
                try {
                    String msg = iSFSObject.getUtfString("msg");
                    if (msg != null) {
                        this.engine.alertManager.alert(msg);
                    }
                } catch (Exception e27) {
                    SmartLog.logError(e27);
                }
                break;
            case GETTING_IOS_LINKS:
                // Both links are logged, but only the review link is stored; the second argument
                // is always empty.
                if (success && iSFSObject.containsKey("ios_review_link")) {
                    SmartLog.log("DispatchManager ios_review_link " + iSFSObject.getUtfString("ios_review_link"));
                    SmartLog.log("DispatchManager ios_subscrip_link " + iSFSObject.getUtfString("ios_subscrip_link"));
                    String iosReviewLink = iSFSObject.getUtfString("ios_review_link");
                    this.engine.netManager.setIosLinksRetrieved(iosReviewLink, "");
                    SmartLog.log("iosLink: " + iosReviewLink);
                }
                break;
            case GETTING_BOARD_MOD_INFO:
                if (success) {
                    // The "hid" and "pic_hid" booleans go to the board moderation view as they
                    // are.
                    this.engine.game.updateBoardModReportView(iSFSObject.getBool("hid").booleanValue(), iSFSObject.getBool("pic_hid").booleanValue());
                }
                break;
            case GETTING_AVATAR_POPUP_INFO:
                if (success) {
                    int userId = iSFSObject.getInt("user_id").intValue();
                    SmartLog.log("Avatar info received, user id: " + userId);
                    UserCG user = this.engine.initializer.getUser(userId);
                    // The popup fetch updates profile info and main charm only, and does not touch
                    // avatar info.
                    user.updateProfileInfo(iSFSObject);
                    SmartLog.log("avatar info dump: " + iSFSObject.getDump());
                    user.updateMainCharm(iSFSObject, userId);
                }
                break;
            case REPORTING_VIDEO_AD_FINISHED:
                if (success && iSFSObject.containsKey("softCurVidReward")) {
                    this.engine.storeManager.onVideoAdRewardSuccess(iSFSObject);
                }
                break;
            case CHECKING_QUEST_AVAILABILITY:
                // Read without a success check. A next reward below 1 shows the all-quests-watched
                // bubble.
                int nextVideoQuestReward = iSFSObject.getInt("nextVideoQuestReward").intValue();
                this.engine.storeManager.setNextVideoQuestReward(nextVideoQuestReward);
                if (nextVideoQuestReward < 1) {
                    this.engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SHOP_REWARDS_VID_QUESTS_ALL_WATCHED, -1);
                }
                break;
            case GETTING_ACCOUNT_EMAIL:
                if (success) {
                    this.engine.game.onAccountEmailReceived(iSFSObject.getUtfString("email"));
                }
                break;
            case UPDATING_ACCOUNT_EMAIL:
                if (success) {
                    this.engine.alertManager.alert(this.engine.languageManager.getLang("ALERT_EMAIL_UPDATED"));
                }
                break;
            case TRIGGER_DEVICE_EMAIL_PROMPT:
                // The account prompt lock is set only when the response succeeds and carries a
                // "trigger" that is true.
                if (success && iSFSObject.containsKey("trigger") && iSFSObject.getBool("trigger").booleanValue()) {
                    this.engine.lockForAccountPrompt();
                }
                break;
            case LOGGING_INFO:
                try {
                    // This intent only triggers an inventory query, and any failure is logged.
                    this.engine.actionResolver.queryInventoryFromCore();
                } catch (Exception e28) {
                    SmartLog.logError(e28);
                }
                break;
            case CHAT_HAPPENED:
                // Same pause rule as the chat events in dispatch: a live update when active, a
                // scheduled full resync otherwise.
                if (!this.engine.isPaused()) {
                    this.engine.roomManager.mutedMessageEvent(iSFSObject);
                } else if (this.engine.roomManager.getCurrentRoom() != null) {
                    this.engine.roomManager.getCurrentRoom().scheduleSyncFull();
                }
                break;
            default:
                break;
        }
        // The matched pending item is reported back only when z2 survived, which means the
        // response was matched by request id or by a pending command item.
        if (z2) {
            this.engine.netManager.onExtensionResponse(item);
        }
    }

    public void init() {
    }
}
