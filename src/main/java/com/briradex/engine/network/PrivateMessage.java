/*
 * Holds one private message between two users: its id, text, sender, recipient and create time,
 * plus three flags for how far it has been shown. Each setter only stores its argument and each
 * getter returns the field, with no checks; because the fields are package-private, classes of the
 * same package can also read and write them directly.
 */
package com.briradex.engine.network;

import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;

/**
 * One private message, one instance per message id (PrivateMessageManager.getMessage). The text
 * starts as "" so the manager can compare lengths before the first text arrives.
 */
public class PrivateMessage {

    EngineController engine;
    long id;
    String message;
    UserCG toUser;
    UserCG fromUser;
    long createTime;
    /**
     * The three view flags start false, and nothing in this class sets them back, so once a caller
     * marks one it stays marked until a setter is called with false.
     */
    boolean hasThreadBeenViewed;
    boolean hasBeenAddedToView;
    boolean hasBeenFloated;

    public PrivateMessage(EngineController engine) {
        this.engine = engine;
        this.message = "";
    }

    public long getCreateTime() {
        return createTime;
    }

    public UserCG getFromUser() {
        return fromUser;
    }

    public long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public UserCG getToUser() {
        return toUser;
    }

    public boolean hasBeenFloated() {
        return hasBeenFloated;
    }

    public boolean hasThreadBeenViewed() {
        return hasThreadBeenViewed;
    }

    public boolean isHasBeenAddedToView() {
        return hasBeenAddedToView;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFromUser(UserCG fromUser) {
        this.fromUser = fromUser;
    }

    public void setHasBeenAddedToView(boolean hasBeenAddedToView) {
        this.hasBeenAddedToView = hasBeenAddedToView;
    }

    public void setHasBeenFloated(boolean hasBeenFloated) {
        this.hasBeenFloated = hasBeenFloated;
    }

    public void setHasThreadBeenViewed(boolean hasThreadBeenViewed) {
        this.hasThreadBeenViewed = hasThreadBeenViewed;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Replaces the whole text, so the initial empty string lasts only until the first call.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setToUser(UserCG toUser) {
        this.toUser = toUser;
    }
}
