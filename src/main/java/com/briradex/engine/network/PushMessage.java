/*
 * Carries one push notification as public fields: recipient device and platform identifiers,
 * sender and thread details, display text, and the message and push kinds. Callers fill the fields
 * directly after construction.
 */
package com.briradex.engine.network;

public class PushMessage {

    public String toUserGcmRegId;
    public String toUserDeviceToken;
    public String toUserAdmRegId;
    public String toUserLastUUID;
    public int toUserID;
    public String toUserMessagingPlatform;
    public boolean isGuest;

    public int other_user_id;
    public int threadId;

    public String username;
    public String internalDeepLink;
    public String fromUsername;

    public String title;
    public String message;

    public boolean justCreateEndpointDoNotSend;
    public int ADM_ACCT;

    public MessageType type;
    public PushType pushType;

    public enum MessageType {
        CHALLENGE,
        THREAD,
        GENERAL,
        PM,
    }

    public enum PushType {
        PM,
        TILE_IN_LIKED_ROOM,
        TILE_IN_CURRENT_ROOM,
        POST_ON_OWNED_TILE,
        POST_ON_LIKED_TILE,
        POST_ON_TILE_WITH_OWNED_POST,
        RESPONSE_ON_OWNED_POST,
        RESPONSE_AFTER_OWNED_RESPONSE,
        LIKED_OWNED_TILE,
        LIKED_OWNED_POST,
        LIKE_OWNED_RESPONSE,
        LIKE_SELF,
        NEW_TILE_FRIEND,
        FRIENDED_BY,
        CHARM_GESTURED,
        CHARM_GIFTED_ITEM,
        GIFTED_CAPSULE,
        GIFTED_VIP,
        CAPSULE_READY,
        LOGIN_REMINDER,
        ADMIN,
        UPDATE_ARN_ENDPOINT,
    }

    /**
     * Sets the two kinds and makes internalDeepLink, fromUsername, title and message empty
     * strings. Other strings such as username stay null, numbers stay zero and flags stay false
     * until assigned.
     */
    public PushMessage(MessageType type, PushType pushType){
        this.type = type;
        this.pushType = pushType;
        this.internalDeepLink = "";
        this.fromUsername = "";
        this.title = "";
        this.message = "";
    }


}
