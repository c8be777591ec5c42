/*
 * Turns SmartFox server responses carrying private messages into cached PrivateMessage and
 * PrivateMessageThread objects and hands them to the game UI. The thread, overview and alert
 * handlers all read indexed keys through getMessages. That method reuses message objects by id
 * through getMessage, and the handlers group messages by the other participant's user id through
 * getMessageThread. Overview results stay in overviewMessages until the overview view opens, and a
 * focus thread tracks the conversation in view. init must run before the focus getter is used,
 * since it creates the placeholder thread under id -1 that the focus starts on.
 */
package com.briradex.engine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.SmartLog.LogFocus;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.network.PrivateMessageThread;
import com.briradex.engine.orm.UserCG;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivateMessageManager {
	
	// map<message_id, private_message>
	Map<Long,PrivateMessage> allMessages;
	
	// map<other_uid, PrivateMessageThread>
	Map<Integer,PrivateMessageThread> allMessageThreads;
	
	/**
	 * Latest overview batch, newest first; emptied by onOverviewMessageViewOpened and replaced
	 * wholesale by setOverviewMessages.
	 */
	List<PrivateMessage> overviewMessages;
	
	/**
	 * Placeholder thread stored under other-user id -1 by init, used as the starting focus.
	 */
	PrivateMessageThread emptyPrivateMessageThread;
	PrivateMessageThread focusPrivateMessageThread;
	
	
	EngineController engine;

	public PrivateMessageManager(EngineController engine) {
		this.engine = engine;
		allMessages = new HashMap<Long,PrivateMessage>();
		allMessageThreads = new HashMap<Integer,PrivateMessageThread>();
		overviewMessages = new ArrayList<PrivateMessage>(); 
	}

	/**
	 * Reads entries suffixed _0, _1, _2 and so on, up to 1500, into a list. When yesNewest is true
	 * each entry is inserted at the front, so entries 0, 1, 2 come out as [2, 1, 0].
	 */
	private List<PrivateMessage> getMessages(ISFSObject outObj, boolean yesNewest){
		List<PrivateMessage> messages = new ArrayList<PrivateMessage>();
		SmartLog.log("PMManager getMessages(): ", LogFocus.PM);
		
		// Stops at the first missing index, so any entries after a gap are ignored.
		for(int i = 0; i < 1500; i++){
			if(outObj.containsKey("msg_" + i)){
				// get data bits
				String msgText = outObj.getUtfString("msg_" + i);
				int toId = outObj.getInt("msg_tu_" + i);
				int fromId = outObj.getInt("msg_fu_" + i);
				long messageId = outObj.getLong("msg_id_" + i);
				long createTime = outObj.getLong("msg_t_" + i);
				
				// avatar info
				if(outObj.containsKey("msg_av_" + i)){
					// The avatar belongs to whichever party is not self: with self id 7, to=7 and
					// from=12, user 12 gets the username and avatar.
					int userId = toId == this.engine.initializer.getSelf().id ? fromId : toId;
					UserCG user = this.engine.initializer.getUser(userId);
					user.setUsername(outObj.getUtfString("msg_un_" + i));
					user.updateAvatarInfo(outObj.getUtfString("msg_av_" + i), createTime);
				}
				
				// Defaults to viewed when the flag is absent, so such messages never trigger an
				// unread bubble in dispatchedOverviewMessage.
				boolean viewed = true;
				
				if(outObj.containsKey("msg_viewed_" + i)){
					viewed = outObj.getBool("msg_viewed_" + i);
				}
				
				// populate the message
				PrivateMessage message = getMessage(messageId);
				// Replaces the stored text only when the incoming text is at least as long, so a
				// shorter copy of the same id does not overwrite a longer one.
				if(message.getMessage().length() <= msgText.length()) message.setMessage(msgText);
				message.setToUser(this.engine.initializer.getUser(toId));
				message.setFromUser(this.engine.initializer.getUser(fromId));
				message.setCreateTime(createTime);
				SmartLog.log("PM DISPATCHED message_id: " + messageId);
				SmartLog.log("PM DISPATCHED Setting msg create_time: " + createTime);
				message.setHasThreadBeenViewed(viewed);
				
				// Blocked messages still keep their place in the list, but their text is replaced
				// with spaces.
				if(! this.engine.userPrefs.isPmBlocked(messageId)){
					// Because getMessage returns the same object for a repeated id, this check
					// drops duplicates within one response.
					if(! messages.contains(message)){
						if(yesNewest){
							messages.add(0 ,message);
						}
						else{
							messages.add(message);
						}
					}
				}
				else{
					if(! messages.contains(message)){
						message.setMessage("    ");
						if(yesNewest){
							messages.add(0 ,message);
						}
						else{
							messages.add(message);
						}
					}
				}
			}
			else{
				break;
			}
		}
		
		return messages;
	}
	
	/**
	 * Notifies the bubble guide once per sender id under fuid_0, fuid_1 and so on, stopping at the
	 * first gap or after 100.
	 */
	public void bubbleUpdate(ISFSObject outObj){
		for(int i = 0; i < 100; i++){
			if(outObj.containsKey("fuid_" + i)){
				this.engine.bubbleGuide.privateMessageAdded(outObj.getInt("fuid_" + i));
			}
			else{
				break;
			}
		}
	}
	
	public void dispatchedMessageThread(final ISFSObject outObj){
		
		try{
			// A failure in the Android push permission check is logged and does not stop the
			// messages from being processed.
			if(Gdx.app.getType() == Application.ApplicationType.Android){
				engine.actionResolver.checkPushPermission();
			}
		}catch(Exception error){
			SmartLog.logError(error);
		}
		
		try{
			SmartLog.log("PMManager dispatchedMessageThread()", LogFocus.PM);
			final List<PrivateMessage> messages = getMessages(outObj, false);
			SmartLog.log("PMManager messages.size(): " + messages.size(), LogFocus.PM);
			
			if(messages.size() > 0){
				// set messages for the PM thread
				int otherUserId = -1;
				// The other user comes from the first message only, and self is matched by object
				// identity: if self sent it, the recipient is used, otherwise the sender.
				if(messages.get(0).getFromUser() == engine.initializer.getSelf()){
					otherUserId = messages.get(0).getToUser().id;
				}
				else{
					otherUserId = messages.get(0).getFromUser().id;
				}
				SmartLog.log("PMManager otherUserId: " + otherUserId, LogFocus.PM);
				
				// hand the messages to the thread on the render thread
				final PrivateMessageThread messageThread = getMessageThread(otherUserId);
				
				// setMessages is deferred to the render thread through postRunnable, so the
				// thread's list changes on the next frame, not immediately.
				Gdx.app.postRunnable(new Runnable(){
					@Override
					public void run() {
						messageThread.setMessages(messages);
					}
				});
			}
			
			// have avatars, set color on user for PM box
			if(outObj.containsKey("pmBoxC_othId")){
				String color = outObj.getUtfString("pmBoxC_oth");
				int userId = outObj.getInt("pmBoxC_othId");
				// An empty color string leaves the user's existing box color untouched; otherwise
				// it is parsed with Color.valueOf.
				if(color.length() > 0) engine.initializer.getUser(userId).setPmBoxColor(Color.valueOf(color));
			}
			// have avatar, set color on user for PM box
			if(outObj.containsKey("pmBoxC_sfId")){
				String color = outObj.getUtfString("pmBoxC_sf");
				int userId = outObj.getInt("pmBoxC_sfId");
				if(color.length() > 0) engine.initializer.getUser(userId).setPmBoxColor(Color.valueOf(color));
			}
			
		}catch(Exception error){
			SmartLog.logError("PMManager dispatchedMessageThread ERROR",error);
		}
	}
	
	
	/**
	 * Reconstruct all the private message threads on a dispatchedOverviewMessage message from the server.
	 * @param outObj SFS response
	 */
	public void dispatchedOverviewMessage(final ISFSObject outObj){
		SmartLog.log("PrivateMessageManager dispatchedOverviewMessage(ISFSObject)");
		// Unlike the thread and alert handlers, the overview is parsed newest first.
		final List<PrivateMessage> messages = getMessages(outObj, true);
		overviewMessages.clear();
		overviewMessages.addAll(messages);
		SmartLog.log("PrivateMessageManager dispatchedOverviewMessage overviewMessages size: " + overviewMessages.size());
		for(PrivateMessage msg : messages){
			PrivateMessageThread messageThread;
			if(msg.getFromUser() == engine.initializer.getSelf()){
				messageThread = getMessageThread(msg.getToUser().id);
			}
			else{
				messageThread = getMessageThread(msg.getFromUser().id);
			}
			// Every sender or recipient in the overview gets a thread created if needed and marked
			// as having messages.
			messageThread.setHasMessages(true);
			// check has been viewed for bubble display determination
			if(! msg.hasThreadBeenViewed() && engine.bubbleGuide != null){
				engine.game.addPrivateMessageBubble(messageThread.getOtherUser().id);
			}
		}
		engine.game.updatePrivateMessageOverview();
	}
	
	/**
	 * The response content is not read; a fresh overview is requested from the server instead.
	 */
	public void dispatchedSentMessage(ISFSObject outObj){
		// if we get the message, then refresh the PM overview
		engine.netManager.getPrivateMessagesOverview();
	}
	
	
	public List<PrivateMessage> getEmptyMessageList(){
		return new ArrayList<PrivateMessage>();
	}
	
	public PrivateMessageThread getFocusPrivateMessageThread() {
		return focusPrivateMessageThread;
	}

	/**
	 * Lazily creates and caches a message for an unseen id; entries are never removed.
	 */
	public PrivateMessage getMessage(long messageId){
		if(allMessages.containsKey(messageId)){
			return allMessages.get(messageId);
		}
		else{
			PrivateMessage newMsg = new PrivateMessage(engine);
			newMsg.setId(messageId);
			allMessages.put(messageId, newMsg);
			return newMsg;
		}
	}
	
	/**
	 * Lazily creates and caches one thread per other-user id; entries are never removed.
	 */
	public PrivateMessageThread getMessageThread(int otherUserId){
		if(allMessageThreads.containsKey(otherUserId)){
			return allMessageThreads.get(otherUserId);
		}
		else{
			PrivateMessageThread newMsg = new PrivateMessageThread(engine);
			newMsg.setOtherUserId(otherUserId);
			allMessageThreads.put(otherUserId, newMsg);
			
			return newMsg;
		}
	}
	
	public List<PrivateMessage> getOverviewMessages() {
		return overviewMessages;
	}

	public void init(){
		emptyPrivateMessageThread = getMessageThread(-1);
		focusPrivateMessageThread = emptyPrivateMessageThread;
	}
	
	public void onNewMessageAlert(final ISFSObject outObj){
		try{
			SmartLog.log("PMManager onNewMessageAlert()", LogFocus.PM);
			// Only the first parsed message, in received order, is passed to the game.
			List<PrivateMessage> messages = getMessages(outObj, false);
			SmartLog.log("PMManager onNewMessageAlert size(): " + messages.size(), LogFocus.PM);
			
			if(messages.size() > 0){
				final PrivateMessage newMessage = messages.get(0);
				engine.game.onNewMessage(newMessage);
			}
			
		}catch(Exception error){
			SmartLog.logError("PMManager onNewMessageAlert ERROR",error);
		}
	}
	
	public void onOverviewMessageViewOpened() {
		overviewMessages.clear();
	}
	
	public void setFocusPrivateMessageThread(PrivateMessageThread focusPrivateMessageThread) {
		this.focusPrivateMessageThread = focusPrivateMessageThread;
	}

	public void setFocusPrivateMessageThread(int otherUserId) {
		setFocusPrivateMessageThread(getMessageThread(otherUserId));
	}
	
	public void setOverviewMessages(List<PrivateMessage> overviewMessages) {
		// Keeps the caller's list by reference, so later clear or addAll calls change that list.
		this.overviewMessages = overviewMessages;
	}
}
