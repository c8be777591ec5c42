package com.briradex.engine.network;

import com.briradex.engine.orm.UserCG;

/**
 * One public chat line of a room. RoomCG keys it by its special id (create time plus sender id)
 * and fills it from a live message event or from the room's persisted chat history.
 */
public class ChatMessage {

    long specialID;
    public String message;
    public long createTime;
    public int userID;
    String username;
    String avatar;
    UserCG user;
    boolean wasReceivedByClientAsPersisted;
    boolean hasBeenAddedToView;

    public long getCreateTime() {
        return createTime;
    }

    public String getMessage() {
        return message;
    }

    public UserCG getUser() {
        return user;
    }

    public int getUserID() {
        return userID;
    }

    public boolean isHasBeenAddedToView() {
        return hasBeenAddedToView;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setHasBeenAddedToView(boolean hasBeenAddedToView) {
        this.hasBeenAddedToView = hasBeenAddedToView;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSpecialID(long specialID) {
        this.specialID = specialID;
    }

    public void setUser(UserCG user) {
        this.user = user;
        this.userID = user.id;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWasReceivedByClientAsPersisted(boolean persisted) {
        this.wasReceivedByClientAsPersisted = persisted;
    }
}
