/*
 * Keeps the client-side state of one chat room, its users and chat messages, mirrored from the SFS
 * Room found by name through the connection manager. Callers mostly queue work: messages into
 * messagesToAdd, exits into usersToRemove or usersToActuallyFinallyRemove, and full syncs into a
 * flag. The synchronized update(dt) drains that work in a fixed order, then doSyncFull diffs users
 * against the SFS user list and syncFields moves avatars from each user's x and y variables. Users
 * leave in two stages: exitUser flags the avatar, and only finishUserExit plus a full sync removes
 * them.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.ui.element.Avatar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import welvedor.client.core.BaseEvent;
import welvedor.client.entities.Room;
import welvedor.client.entities.User;

public class RoomCG 
{
	private int id;
	private String name;
	private List<UserCG> users;
	/**
	 * Users whose exit should start; update calls exitUser on each and then clears the list.
	 */
	private List<UserCG> usersToRemove;//for safe multithreading
	/**
	 * Exits that have finished; the next doSyncFull drops these users from users.
	 */
	private List<UserCG> usersToActuallyFinallyRemove;
	/**
	 * Holds users.size() after addUser or finishUserExit, or the SFS room's count while this is
	 * the last joined room.
	 */
	private int userCount;
	private RoomGroupCG roomGroup;
	private Room roomSfs;
	private List<ChatMessage> messages;
	private List<ChatMessage> messagesToAdd;
	/**
	 * Every message by special id, so one id maps to one object until wipeMessages.
	 */
	private Map<Long, ChatMessage> messagesMaster;
	private int groupIndex;
	private int maxUsers;
	/**
	 * Any number of requests between two updates cost a single doSyncFull.
	 */
	private boolean fullSyncScheduled;
	EngineController engine;
	/**
	 * While set, doAddMessage records messages without pushing them to the game's chat; update
	 * then clears it and reloads the chat.
	 */
	private boolean fullChatReloadScheduled;
	
	public RoomCG (EngineController engine){
		this.engine = engine;
		userCount = 0;
		maxUsers = 35;
		fullSyncScheduled = false;
		
		users = new ArrayList<UserCG> ();
		usersToRemove = new ArrayList<UserCG> ();
		usersToActuallyFinallyRemove = new ArrayList <UserCG> ();
		messages = new ArrayList<ChatMessage> ();
		messagesToAdd = new ArrayList<ChatMessage> ();
		messagesMaster = new HashMap<Long, ChatMessage> ();
		
	}
	
	/**
	 * Called only from update. A message with no user or a blocked one is dropped, and because
	 * update clears the queue afterwards, it shows only if queued again. messageEvent queues each
	 * new message twice, through getMessage and through addMessage; hasBeenAddedToView lets only
	 * the first entry show it.
	 */
	private synchronized void doAddMessage (ChatMessage message){
		if (message.getUser() == null) return;
		if (engine.userPrefs.isChatBlocked(message)) return;
		if (message.getUser().isBlocked) return;
		if (!message.isHasBeenAddedToView()){
			messages.add(message);
			if (!fullChatReloadScheduled) {
				engine.game.addChatMessage(message);
			}
			message.setHasBeenAddedToView(true);
			message.getUser().setLastActionTime(System.currentTimeMillis());
		}
		
		if (engine.state.stateType != EngineController.EngineStateType.HOME) {
			engine.bubbleGuide.newPublicChat();
		}
	}
	
	/**
	 * The message's user must already be set, because its isBlocked flag is read.
	 */
	public synchronized void addMessage (ChatMessage msg){
		
		if (engine.userPrefs.isChatBlocked(msg)) return;
		if (msg.getUser().isBlocked) return;
		messagesToAdd.add(msg);
	}
	
	/**
	 * There is no duplicate check, so callers test users.contains first; a null user is ignored.
	 */
	public synchronized void addUser (UserCG user){	
		if (user != null){
			engine.netManager.getAvatarInfo (user, false);
			if (user.avatar != null){
				user.avatar.onEnteredRoom();
			}
			users.add(user);
			userCount = users.size();
		}
	}
	
	public void attachSFSRoom (){
		if (roomSfs != null) return;//never get updates once we find one of these - it will point to the same thing
		roomSfs = engine.connectionManager.getSFSRoom(name);
	}
	
	public void attachSFSRoomForcefully (){
		roomSfs = engine.connectionManager.getSFSRoom(name);
	}
	
	/**
	 * Mark-and-sweep against the SFS user list. Example: users [A, B] and SFS users [B, C] leave A
	 * marked, so the next update starts A's exit, while C is added. Returns early, after
	 * re-attaching, when no SFS room is found or the room is named CGEntry.
	 */
	public synchronized void doSyncFull (){
		
		attachSFSRoomForcefully();
		if (roomSfs == null || getName().equals("CGEntry")) return;

		setMaxUsers (roomSfs.getMaxUsers());
		
		//Step 1. Mark everyone for removal
		for (UserCG user : getUsers ()){
			usersToRemove.add(user);
		}
	
		for (User user : roomSfs.getUserList()){
			try {
				// Stays -1 when uid is missing or not an int, and -1 is still passed to getUser.
				int uid = -1;
				//variable type 2 is an int
				if (user.getVariable("uid") != null && user.getVariable("uid").getType() == 2){
					uid = user.getVariable("uid").getIntValue();
				}
				UserCG userCG = engine.initializer.getUser(uid);
				userCG.setUserSFS(user);

				userCG.checkHasAvatarInfo();
				
				//Users still present in the SFS room are not removed
				if (usersToRemove.contains(userCG)){
					usersToRemove.remove(userCG);
		    	}

				if (!users.contains(userCG)){
					addUser(userCG);
					userCG.setLastActionTime(System.currentTimeMillis());
					sortByActionTime ();

					engine.assetCacher.onRoomUsersChanged(this);
				}
			} catch (Exception e) {
				SmartLog.logError (e);
			}
		}

		// Self is added only in the current room, and only when the SFS list did not already bring
		// it in.
		if (!users.contains(engine.initializer.getSelf()) && this.equals(engine.roomManager.getCurrentRoom())){
			addUser(engine.initializer.getSelf());
			
			engine.assetCacher.onRoomUsersChanged(this);
		}
				
		if (engine.connectionManager.getSfsClient() != null && engine.connectionManager.getSfsClient().getLastJoinedRoom() == roomSfs){
			userCount = roomSfs.getUserCount();
		}
		
		//Drop the users whose exit has finished
		if (usersToActuallyFinallyRemove.size () > 0){
			for (UserCG finalizeVictim : usersToActuallyFinallyRemove){
				if (users.contains(finalizeVictim)){
					users.remove(finalizeVictim);
					
					engine.assetCacher.roomAssetSheet.onUserFullyExitedRoom(this, finalizeVictim);
				}
			}
			usersToActuallyFinallyRemove.clear();
		}


		syncFields (0.0f);
		
	}
	
	/**
	 * Only flags the avatar; a user without an avatar gets no flag, and removal waits for
	 * finishUserExit.
	 */
	public synchronized void exitUser (UserCG user){
		if (user.avatar != null){
			user.avatar.setExiting(true);
		}
		
	}
	
	/**
	 * userCount is set while the user is still in users; the removal itself happens in the next
	 * update's full sync.
	 */
	public synchronized void finishUserExit (UserCG user){
		usersToActuallyFinallyRemove.add(user);
		
		fullSyncScheduled = true;
		userCount = users.size();
	}
	
	public int getId() {
		return id;
	}
	
	public int getIndexInGroup (){
		return groupIndex;
	}

	public int getMaxUsers() {
		return maxUsers;
	}

	/**
	 * A new message is queued right away, before the caller fills in its fields; update() skips
	 * it until its user is set. The same id always returns the same object.
	 */
	public synchronized ChatMessage getMessage (long specialId){
		if (messagesMaster.containsKey(specialId)){
			return messagesMaster.get(specialId);
		} else {
			ChatMessage message = new ChatMessage();
			message.setSpecialID(specialId);
			messagesMaster.put (specialId, message);
			messagesToAdd.add (message);
			
			return message;
		}
	}
	
	/**
	 * Sorts the live list in place by ascending create time and returns that list, not a copy; a
	 * sort error is logged and the list is returned as it stands.
	 */
	public List<ChatMessage> getMessages() {
		
		try {
			if (messages.size () > 0){
				Collections.sort(messages, new Comparator<ChatMessage>(){
					@Override
					public int compare(ChatMessage lhs, ChatMessage rhs) {
						return lhs.getCreateTime() > rhs.getCreateTime() ? 1 : (lhs.getCreateTime() == rhs.getCreateTime() ? 0 : -1);
					}

				});
			}
			
		} catch (IllegalArgumentException e){
			SmartLog.logError("RoomCG update() error sorting messages", e);
		}
		
		return messages;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Any failure, such as having no SFS room yet, leaves null, and the lookup is retried on the
	 * next call.
	 */
	public RoomGroupCG getRoomGroup() {
		if (roomGroup == null){
			try  {
				roomGroup = engine.roomManager.getRoomGroup(roomSfs.getGroupId());
			} catch (Exception e) {
				
			}
		}
		return roomGroup;
	}
	
	public Room getRoomSfs() {
		return roomSfs;
	}
	
	public int getUserCount(boolean reCount) {
		
		if (reCount)  syncFields (0);
		
		return userCount;
	}

	public List<UserCG> getUsers() {
		return users;
	}
	
	/**
	 * Schedules a full sync first, even when the sender is then skipped for a negative uid.
	 */
	public void messageEvent (BaseEvent event){
		
		scheduleSyncFull();
		
		int userId = ((User) event.getArguments().get("sender")).getVariable("uid").getIntValue();
		if (userId < 0) return;//this can happen when our self/UserCG hasn't been connected up to an SFS user yet
				
		UserCG user = engine.initializer.getUser(userId);	
		long nowTime = System.currentTimeMillis();
		// The time goes in the upper 32 bits and the user id in the lower 32.
		long specialId = getSpecialID(nowTime, user.id);
		ChatMessage message = getMessage (specialId);
		
		message.setUsername (user.username + "");
		message.setMessage (event.getArguments().get("message").toString());
		message.setCreateTime(nowTime);
		message.setUser (user);
		
		if (user.avatar != null){
			user.avatar.doWobble ();
		}
		
		addMessage (message);
	}	
	
	/**
	 * Same flow as messageEvent, but for self with local text and without the id check; self must
	 * have an avatar here.
	 */
	public void messageEventGhosted (String dialogue){
		SmartLog.log("Room messageEventGhosted: " + getName());
		scheduleSyncFull();
	
		UserCG user = engine.initializer.getSelf();
		long nowTime = System.currentTimeMillis();
		long specialId = getSpecialID(nowTime, user.id);
		ChatMessage message = getMessage (specialId);
		
		message.setUsername (user.username + "");
		message.setMessage (dialogue);
		message.setCreateTime(nowTime);
		message.setUser (user);
		
		user.avatar.doWobble ();
		
		addMessage (message);
		
	}
	
	public void mutedMessageEvent (String dialogue){
		
		scheduleSyncFull();
		
		UserCG user = engine.initializer.getSelf();
		
		if (user.id < 0) return;//this can happen when our self/UserCG hasn't been connected up to an SFS user yet
		
		long nowTime = System.currentTimeMillis();
		long specialId = getSpecialID(nowTime, user.id);
		ChatMessage message = getMessage (specialId);
		
		message.setUsername (user.username + "");
		message.setMessage (dialogue);
		message.setCreateTime(nowTime);
		message.setUser (user);
		
		user.avatar.doWobble ();
		
		addMessage (message);
	}
	
	public void scheduleFullChatReload (){
		fullChatReloadScheduled = true;
	}
	
	public void scheduleSyncFull(){
		fullSyncScheduled = true;
	}
	
	public synchronized void scheduleUserExit (UserCG user){ 
		usersToRemove.add (user);
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setMaxUsers(int maxUsers) {
		this.maxUsers = maxUsers;
	}

	public void setMessages(List<ChatMessage> messages) {
		this.messages = messages;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setRoomGroup (RoomGroupCG group, int index){
		this.groupIndex = index;
		this.roomGroup = group;
	}
	
	public void setRoomSfs(Room roomSfs) {
		this.roomSfs = roomSfs;
	}
	
	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public void setUsers(List<UserCG> users) {
		this.users = users;
	}

	/**
	 * Stamps self with the current time, then sorts users oldest action first. Example: A at 100,
	 * B at 50 and self at now give B, A, self.
	 */
	public void sortByActionTime(){
		//Set our own timestamp:
		engine.initializer.getSelf().setLastActionTime(System.currentTimeMillis());
		Collections.sort(users, new Comparator<UserCG>(){
			@Override
			public int compare(UserCG lhs, UserCG rhs) {
				return lhs.getLastActionTime() > rhs.getLastActionTime() ? 1 : (lhs.getLastActionTime() == rhs.getLastActionTime() ? 0 : -1);
			}

		});
	}
	
	/**
	 * Refreshes userCount when this is the last joined room, then, only in the current room, moves
	 * avatars to their SFS x and y; no exception leaves this method.
	 */
	public void syncFields (float dt){
		
		try {
			if (engine.connectionManager.getSfsClient() == null) return;
			if (roomSfs == null || getName().equals("CGEntry")) return;
		} catch (Exception e1) {
			SmartLog.logError ("RoomCG syncFields error", e1);
		}

		try {
			if (engine.connectionManager.getSfsClient().getLastJoinedRoom() == roomSfs){
					userCount = roomSfs.getUserCount();
			}
		} catch (Exception e) {
			SmartLog.logError ("RoomCG error", e);
		}

		try {
			for (UserCG user : users){
				try {
					//variable type 3 is a double, 2 is an int
					if (this == engine.roomManager.getCurrentRoom() && user.getUserSFS ().getVariable("x") != null && user.getUserSFS ().getVariable("x").getType() == 3){
						int avatarSpeed = 1;
						int boostType = 0;
						// A missing spd throws before bsttyp is read, so bsttyp stays 0 even if it
						// is set.
						try {
							if (user.getUserSFS ().getVariable("spd").getType() == 2){
								avatarSpeed = user.getUserSFS ().getVariable("spd").getIntValue();
							}
							if (user.getUserSFS ().getVariable("bsttyp").getType() == 2){
								boostType = user.getUserSFS ().getVariable("bsttyp").getIntValue();
							}
						} catch (Exception e) {
							//speed will default to 1
							//boosttype will default to 0
						}

						try {
							user.avatar.setPos(
									user.getUserSFS ().getVariable("x").getDoubleValue(),
									user.getUserSFS ().getVariable("y").getDoubleValue(),
									avatarSpeed, boostType,
									dt);
						} catch (Exception e) {

						}
					}
				} catch (Exception e){
					SmartLog.logError("RoomCG syncFields error user", e);
				}
			}  
		} catch (Exception e1) {
			
		}
	}
	
	public void syncFull() {
		fullSyncScheduled = true;
	}
	
	/**
	 * Order matters: queued exits start, queued messages show, the chat reloads, a full sync runs,
	 * and then positions update. Messages are added before the reload flag clears, so the reload
	 * covers them. Users marked by doSyncFull here start exiting on the next update.
	 */
	public synchronized void update(float dt) {
		//1. Set exiting for all the users that we process
		if (usersToRemove.size () > 0){
			for (UserCG exitUser : usersToRemove){
				exitUser (exitUser);
				engine.game.getHomeStage().endBoostEffect(exitUser.id);
			} 
			usersToRemove.clear();
		}
		
		if (messagesToAdd.size () > 0){
			for (ChatMessage msg : messagesToAdd){
				doAddMessage (msg);
			}
			messagesToAdd.clear();
			
			// doAddMessage refreshes the senders' action times, so users are re-sorted here.
			sortByActionTime();
		} 
		
		if (fullChatReloadScheduled){
			fullChatReloadScheduled = false;
			engine.game.reloadChatFrag();
		}
		
		//UPDATE FIELDS:
		if (fullSyncScheduled) {
			doSyncFull ();
			fullSyncScheduled = false;
		}
		syncFields (dt);
	}

	/**
	 * An old id given to getMessage afterwards yields a fresh object.
	 */
	public synchronized void wipeMessages () {
		messages.clear();
		messagesMaster.clear();
		messagesToAdd.clear();
	}

	/**
	 * Inserted ahead of later queued entries; targetPosition must lie between 0 and the queue
	 * size, or List.add throws.
	 */
	public synchronized void addMessage(ChatMessage msg, int targetPosition) {
		if (engine.userPrefs.isChatBlocked(msg)) return;
		if (msg.getUser().isBlocked) return;
		messagesToAdd.add(targetPosition, msg);
	}

	/**
	 * The time goes in the upper 32 bits and the user id in the lower 32, so two messages share
	 * an id only when one user sent both at the same millisecond (times taken modulo 2^32 ms).
	 */
	public long getSpecialID (long specialTime, int userId){
		// Example: time 1 and userId 7 give 4294967296 + 7 = 4294967303.
		return (specialTime << 32) + userId;
	}
}
