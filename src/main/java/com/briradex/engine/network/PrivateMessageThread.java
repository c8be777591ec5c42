/*
 * Holds one private conversation: the other user's id, the user object looked up from it, the
 * message list and a separately set hasMessages flag. The engine's initializer and game must be
 * available before setOtherUserId or setMessages is called.
 */
package com.briradex.engine.network;

import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;

import java.util.ArrayList;
import java.util.List;

public class PrivateMessageThread {

    EngineController engine;

    int otherUserId;
    UserCG otherUser;
    List<PrivateMessage> messages;
    boolean hasMessages;


    public PrivateMessageThread(EngineController engine) {
        this.engine = engine;
        this.messages = new ArrayList<>();
    }
    /**
     * Clears only the list; hasMessages keeps its value.
     */
    public void eraseMessagesLocally(){
        messages.clear();
    }

    public List<PrivateMessage> getMessages() {
        return messages;
    }

    public UserCG getOtherUser() {
        return otherUser;
    }

    public int getOtherUserId() {
        return otherUserId;
    }

    public boolean hasMessages() {
        return hasMessages;
    }

    public void setHasMessages(boolean hasMessages) {
        this.hasMessages = hasMessages;
    }

    /**
     * Merges rather than replaces: a message already in the list, by equals, is skipped. A new
     * message is passed to engine.game only when it has not yet been added to the view.
     */
    public void setMessages(List<PrivateMessage> messages) {
        for (PrivateMessage message : messages) {
            if(!this.messages.contains(message)) {
                this.messages.add(message);
                if (!message.isHasBeenAddedToView()) {
                    this.engine.game.addPrivateMessage(message);
                }
            }
        }
    }

    public void setOtherUser(UserCG otherUser) {
        this.otherUser = otherUser;
    }

    public void setOtherUserId(int otherUserId) {
        this.otherUserId = otherUserId;
        setOtherUser(this.engine.initializer.getUser(otherUserId));
    }
}
