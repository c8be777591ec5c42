/*
 * Tracks the client's chat rooms and room groups, decides which room to join next, and draws the
 * current room's avatars and background. Rooms and groups are created on first lookup by name
 * through getRoom and getRoomGroup and cached, so every handler of server data resolves the same
 * object for a name, and identity comparisons between rooms hold across the class. Join requests
 * go through attemptRoomJoin, which records the room being attempted. Server denials then flow
 * into onJoinDeniedAutoAction, which tries the group's first room, the default room or numbered
 * rooms. roomJoined moves currentRoom into lastRoom before switching. update(delta) applies queued
 * group changes and advances the current room, and the current room name is written to preferences
 * on pause and destroy and read back by init.
 */
package com.briradex.engine.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.RoomBackgroundImage;
import com.briradex.engine.ui.element.RoomGroupFeatureImage;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import welvedor.client.core.BaseEvent;
import welvedor.client.entities.Room;
import welvedor.client.entities.User;

public class RoomManager {
	
	EngineController gameController;
	
	/**
	 * Groups keyed by name, filled only by getRoomGroup(String), which also appends each new group
	 * to allRoomSets, so the map and the list hold the same objects.
	 */
	public HashMap<String, RoomGroupCG> roomSetsMaster;
	/**
	 * Groups keyed by server id; addRoomGroupToIDMap adds an entry only when the id is absent, so
	 * the first group mapped to an id keeps it.
	 */
	public HashMap<Integer, RoomGroupCG> roomSetsMasterInts;
	public List<RoomGroupCG> allRoomSets;
	/**
	 * Groups queued by scheduleRoomGroupChange and drained by update() on a call where
	 * roomsetUpdateLocked is false.
	 */
	public List<RoomGroupCG> roomSetsRequestingSafeUpdate;
	boolean roomsetUpdateLocked;
	
	/**
	 * Upper bound on avatars drawn per renderCurrentRoom call; init sets it to 140 and
	 * updatePerformanceTuning moves it in steps of 5.
	 */
	int maxUsersRender;
	int badPerformanceFrames;
	int goodPerformanceFrames;
	
	float avatarWidth;
	
	/**
	 * Background images by id; entries are added only when an image is actually loaded, so a
	 * lookup miss means the image was never loaded.
	 */
	private ConcurrentHashMap<Integer, RoomBackgroundImage> allBackgroundImages;
	RoomBackgroundImage currentBackgroundImage;
	RoomBackgroundImage oldBackgroundImage;
	private boolean noUsersPopupChecked;
	/**
	 * Alpha of the outgoing background, set to 1 when a switch replaces an existing image and
	 * lowered toward 0 by drawRoomBackgroundImage.
	 */
	float oldBackgroundFadeoutAlpha;
	
	/**
	 * Start as "General Chat 1" and "General Chat" from the constructor; establishDefaultRoom may
	 * replace them by language or country.
	 */
	RoomCG defaultRoom;
	RoomGroupCG defaultRoomGroup;
	
	public HashMap<String, RoomCG> roomsMaster;
	public List<RoomCG> allRooms;
	
	RoomCG currentRoom;
	
	private RoomGroupCG popupRoomGroup;
	
	/**
	 * lastRoom is the room left by the most recent join, or the one restored from preferences.
	 */
	RoomCG lastRoom;
	RoomCG currentAttemptingToJoinRoom;
	RoomGroupCG retrievedLastRoomGroup;
	long lastRoomJoinTime;
	
	/**
	 * One shared empty list handed out by getCurrentChats whenever no chat room is active.
	 */
	List<ChatMessage> emptyChatList;
	/**
	 * Seconds spent in the current room, summed by updateCurrentRoom and reset on join and pause;
	 * the no-users popup waits until it passes 4.
	 */
	float inCurrentRoomAge;
	
	private boolean hasRetrievedPersistedRoomData;
	
	/**
	 * Fallback state for join retries; newJoinAttempStart resets all three, and retries started
	 * from a failed attempt keep them so the fallback keeps advancing.
	 */
	int currentAttemptsInGroup;
	boolean currentAttemptHasTriedFirstInGroup;
	/**
	 * Zero-based index of the next numbered room tried by name; index 0 produces "<group> 1"
	 * through generateRoomName.
	 */
	int indexOfRoomToJoinWithoutRoomData;
	
	boolean currentAttemptAutomatic;
	
	Preferences prefs;
	
	/**
	 * Set by resize and consumed by the next update, which resizes every avatar once.
	 */
	boolean resizeHappened;
	
	boolean roomRenderErrorLoggedThisTick;
	
	/**
	 * Set on join and on user count changes; renderCurrentRoom recomputes avatarWidth once and
	 * clears it.
	 */
	boolean updateAvatarSizing;
	
	RoomGroupCG currentAttemptingToJoinRoomGroup;
	
	private boolean hasInitialized = false;
	
	/**
	 * The maps and lists must exist before the default room and group are resolved, because
	 * getRoom and getRoomGroup insert into roomsMaster and roomSetsMaster.
	 */
	public RoomManager(EngineController gameControllerRef) {
		
		gameController = gameControllerRef;
		
		SmartLog.log("RoomManager instantiation");
		
		roomSetsMaster = new HashMap<String, RoomGroupCG>();
		roomSetsMasterInts = new HashMap<Integer, RoomGroupCG>();
		allRoomSets = new ArrayList<RoomGroupCG>();
		roomSetsRequestingSafeUpdate = new ArrayList<RoomGroupCG>();
		allBackgroundImages = new ConcurrentHashMap<Integer, RoomBackgroundImage>();
		roomsMaster = new HashMap<String, RoomCG>();
		allRooms = new ArrayList<RoomCG>();
		
		emptyChatList = new ArrayList<ChatMessage>();
		
		prefs = Gdx.app.getPreferences("com.briradex.roomPrefs");
		
		noUsersPopupChecked = false;
		
		defaultRoom = getRoom("General Chat 1");
		defaultRoomGroup = getRoomGroup("General Chat");
	}
	
	/**
	 * Runs its body only once; later calls, such as the one from openHomeScreen, return at once.
	 */
	public void init() {

		if (hasInitialized) return;

		SmartLog.log("RoomManager init() ");
		
		hasInitialized = true;
		
		// A placeholder with an empty name stands for no room: inValidRoom returns false for it
		// and persistLastRoom skips it.
		currentRoom = new RoomCG(gameController);
		currentRoom.setName("");
		
		// Persisted room data is read only when credentials exist, so a first run without an
		// account starts from the default room.
		if (gameController.connectionManager.isCREDENTIALS_EXIST()) {
			retrievePersistedRoomData();
		}
		
		roomsetUpdateLocked = false;
		currentAttemptsInGroup = 0;
		currentAttemptHasTriedFirstInGroup = false;
		
		
		indexOfRoomToJoinWithoutRoomData = 0;
		
		inCurrentRoomAge = 0;
		
		maxUsersRender = 140;
	}
	
	public void onAccountCreated() {
		attemptRoomJoin(getDefaultRoom(), true, false); //join default room as first room
	}
	
	/**
	 * Only official users resume, and only when not already in a room.
	 */
	public void doStartTransition() {
		
		if (!gameController.connectionManager.isOFFICIAL_USER()) {
			return;
		}
		
		if (gameController.connectionManager.getStatus() == ConnectionManager.Status.IN_A_ROOM) {
			//already in a room, nothing to resume
		} else {
			resume();
		}
		
	}
	
	/**
	 * One-shot: the flag is set before reading, so later calls return even when nothing was
	 * stored.
	 */
	private void retrievePersistedRoomData() {
		
		SmartLog.log("RoomManager retrievePersistedRoomData() hasRetrievedPersistedRoomData:" + hasRetrievedPersistedRoomData);
		
		if (hasRetrievedPersistedRoomData) {
			return;
		}
		
		hasRetrievedPersistedRoomData = true;
		
		// A missing key yields the given default, so the length check below treats an absent value
		// the same as an unnamed one.
		String lastRoomName = prefs.getString("lastRoom", "");
		String lastRoomGroupName = prefs.getString("lastRoomGroup", "");
		
		SmartLog.log("RoomManager retrievePersistedRoomData() lastRoomName:" + lastRoomName);
		
		if (lastRoomName.length() < 1) {
			return;
		}
		
		RoomCG lastRoomSearch = getRoom(lastRoomName);
		// The group is kept apart from the room so resume and the join fallback can build numbered
		// room names in that group.
		if (lastRoomGroupName.length() > 0) {
			retrievedLastRoomGroup = getRoomGroup(lastRoomGroupName);
		}
		
		if (lastRoomSearch == null) {
			return;
		}
		
		setLastRoom(lastRoomSearch);
		
	}
	
	/**
	 * Samples the frame rate once per call after a 3 second settling period following a join, then
	 * decides after 181 samples whether to draw fewer or more avatars.
	 */
	private void updatePerformanceTuning() {
		
		//give the room some time to settle after joining before measuring
		if (System.currentTimeMillis() - lastRoomJoinTime < 3000) {
			return;
		}
		
		if (Gdx.graphics.getFramesPerSecond() < 20) {
			badPerformanceFrames++;
		} else {
			goodPerformanceFrames++;
		}
		
		// Worked example: 100 bad and 81 good samples with maxUsersRender 140 in a room of 60
		// users first clamps to 60 and then drops to 55.
		if (badPerformanceFrames + goodPerformanceFrames > 180) {
			
			SmartLog.log("RoomManager.updatePerformanceTuning() analyzing good/bad = " + goodPerformanceFrames + "/" + badPerformanceFrames);
			
			if (badPerformanceFrames > goodPerformanceFrames) {
				SmartLog.log("RoomManager.updatePerformanceTuning() DECREASING");
				
				// Clamping to the current user count first makes the 5 step take effect at once
				// when the limit is far above the number of people present.
				if (maxUsersRender > currentRoom.getUserCount(false)) {
					maxUsersRender = currentRoom.getUserCount(false);
				}
				
				maxUsersRender -= 5;
				
				if (maxUsersRender < 5) {
					maxUsersRender = 5;
				}
			} else {
				SmartLog.log("RoomManager.updatePerformanceTuning() INCREASING");
				
				// Raising stops at the room's maximum: with a maximum of 50 and a limit of 48, 48
				// becomes 53 and is cut back to 50.
				if (maxUsersRender < currentRoom.getMaxUsers()) {
					maxUsersRender += 5;
					
					if (maxUsersRender > currentRoom.getMaxUsers()) {
						maxUsersRender = currentRoom.getMaxUsers();
					}
				}
			}
			
			goodPerformanceFrames = 0;
			badPerformanceFrames = 0;
			
			SmartLog.log("RoomManager.updatePerformanceTuning() new max: " + maxUsersRender);
		}
	}
	
	/**
	 * Denials for any room other than the one now being attempted are ignored; identity comparison
	 * works because getRoom returns one object per name.
	 */
	public void onJoinDeniedRoomFull(RoomCG roomRequestRoom) {
		
		SmartLog.log("RoomManager onJoinDeniedRoomFull() room:" + roomRequestRoom.getName());
		SmartLog.log("RoomManager onJoinDeniedRoomFull() currentAttemptingToJoinRoom:" + (currentAttemptingToJoinRoom != null ? currentAttemptingToJoinRoom.getName() : null));
		
		if (currentAttemptingToJoinRoom == null) {
			//room request ended up not being relevant anymore
			SmartLog.log("RoomManager onJoinDeniedRoomFull() currentAttemptingToJoinRoom == null, returning");
			return;
		}
		
		if (currentAttemptingToJoinRoom != roomRequestRoom) {
			//room request ended up not being relevant anymore
			SmartLog.log("RoomManager onJoinDeniedRoomFull() currentAttemptingToJoinRoom != fullRoom, returning");
			return;
		}
		
		// currentAttemptAutomatic was set by the last attemptRoomJoin call and picks the alert
		// wording.
		if (currentAttemptAutomatic) {
			gameController.alertManager.alert(gameController.languageManager.getLang("ALERT_ROOM_FULL_AUTO"));
		} else {
			gameController.alertManager.alert(gameController.languageManager.getLang("ALERT_ROOM_FULL_MANUAL"));
		}
		
		onJoinDeniedAutoAction();
	}
	
	/**
	 * A denial that arrives while the user already sits in a valid chat room needs no fallback.
	 */
	public void onJoinDeniedRoomNoExist(RoomCG roomRequestedToJoin) {
		
		SmartLog.log("RoomManager onJoinDeniedRoomNoExist() room:" + roomRequestedToJoin.getName());
		SmartLog.log("RoomManager onJoinDeniedRoomNoExist() currentAttemptingToJoinRoom:" + (currentAttemptingToJoinRoom != null ? currentAttemptingToJoinRoom.getName() : null));
		
		if (inValidRoom()) {
			SmartLog.log("RoomManager onJoinDeniedRoomNoExist() user currently in valid room, doing nothing");
			return;
		}
		
		if (currentAttemptingToJoinRoom == null) {
			//room request ended up not being relevant anymore
			SmartLog.log("RoomManager onJoinDeniedRoomNoExist() currentAttemptingToJoinRoom == null, returning");
			return;
		}
		
		SmartLog.log("RoomManager onJoinDeniedRoomNoExist() room:" + currentAttemptingToJoinRoom.getName());
		
		if (gameController.alertManager != null) {
			gameController.alertManager.alert(gameController.languageManager.getLang("ALERT_ROOM_DOESNT_EXIST") + ": " + currentAttemptingToJoinRoom.getName());
		}
		
		if (currentAttemptingToJoinRoom == null) {
			return;
		}
		
		onJoinDeniedAutoAction();
	}
	
	/**
	 * Requires currentAttemptingToJoinRoom to be non-null, since it is read at once; both denial
	 * handlers check this before calling.
	 */
	public void onJoinDeniedAutoAction() {
		
		SmartLog.log("RoomManager onJoinDeniedAutoAction()");
		
		boolean actionPerformedWithRooms = false;
		
		// Chain join inside the group: try the group's first room once, otherwise the default
		// room; any exception, such as get(0) on a group with no rooms, drops through to the
		// numbered join below.
		if (currentAttemptingToJoinRoom.getRoomGroup() != null) {
			
			SmartLog.log("RoomManager onJoinDeniedAutoAction() attempting 'auto' chain join");
			
			try {
				
				RoomCG firstRoomInGroup = (RoomCG) currentAttemptingToJoinRoom.getRoomGroup().getRooms().get(0);
				SmartLog.log("RoomManager onJoinDeniedAutoAction() firstRoomInGroup: " + firstRoomInGroup.getName());
				
				boolean nextInGroupVisible = false;
				// A next room counts as present when the group holds an element at index+1; a room
				// at the end of its group never has one.
				int indexOfNext = currentAttemptingToJoinRoom.getIndexInGroup() + 1;
				
				if (indexOfNext < currentAttemptingToJoinRoom.getRoomGroup().getRooms().size()) {
					if (currentAttemptingToJoinRoom.getRoomGroup().getRooms().get(indexOfNext) != null) {
						((RoomCG) currentAttemptingToJoinRoom.getRoomGroup().getRooms().get(indexOfNext)).getRoomSfs();
						nextInGroupVisible = true;
					}
				}
				
				SmartLog.log("RoomManager onJoinDeniedAutoAction() nextInGroupVisible: " + false);
				
				// The first room is tried only once per attempt chain, not when it is the room
				// that was just denied, and not when a further room exists in the group.
				if (!currentAttemptHasTriedFirstInGroup && currentAttemptingToJoinRoom != firstRoomInGroup && !nextInGroupVisible) {
					gameController.alertManager.alert("Attempting to join first room in group");
					
					//try join first room
					attemptRoomJoin(firstRoomInGroup, true, true);
					actionPerformedWithRooms = true;
					currentAttemptHasTriedFirstInGroup = true;
					
					
				} else {
					// When a next room exists, actionPerformedWithRooms stays false, so the
					// numbered join below also runs after this default join request.
					gameController.alertManager.alert("Attempting to join default room");
					
					//try join default
					attemptRoomJoin(getDefaultRoom(), true, true);
					//with a next room in the group the manual join below still runs
					actionPerformedWithRooms = !nextInGroupVisible;
				}
				
				
				
			} catch (Exception e) {
				SmartLog.log("RoomManager onJoinDeniedAutoAction() exception caught");
				e.printStackTrace();
				//fallthrough
				actionPerformedWithRooms = false;
			}
			
		}
		
		if (!actionPerformedWithRooms) {
			
			SmartLog.log("RoomManager onJoinDeniedAutoAction() attempting 'manual' join");
			
			if (retrievedLastRoomGroup != null) {
				SmartLog.log("RoomManager onJoinDeniedAutoAction() group:" + retrievedLastRoomGroup.getName());
			}
			
			// Numbered fallback: joins "<group> N" with N = index + 1, using General Chat when no
			// group was restored; the counter still advances after index 25, so every later call
			// skips the join.
			if (indexOfRoomToJoinWithoutRoomData > 25) {
				SmartLog.log("RoomManager onJoinDeniedAutoAction() aborting, index of room > 25");
			} else {
				if (retrievedLastRoomGroup == null) {
					attemptRoomJoin(getRoom(generateRoomName("General Chat", indexOfRoomToJoinWithoutRoomData)), true, true);
				} else {
					attemptRoomJoin(getRoom(generateRoomName(retrievedLastRoomGroup.getName(), indexOfRoomToJoinWithoutRoomData)), true, true);
				}
			}
			
			indexOfRoomToJoinWithoutRoomData++;
		}
		
	}
	
	public String generateRoomName(String languageText, int index) {
		return languageText + " " +(index + 1);
	}
	
	public void onConnectionLost(boolean rejoinRoom) {
		
		SmartLog.logMethod();
		SmartLog.logThreadId("RoomManager onResume()");
		
		if (rejoinRoom) {
			if (currentRoom != null && currentRoom.getName().length() > 0) {
				gameController.netManager.joinRoom(currentRoom, currentRoom.getRoomGroup());
			} else if (lastRoom != null) {
				gameController.netManager.joinRoom(lastRoom, lastRoom.getRoomGroup());
			} else {
				gameController.netManager.joinRoom(getDefaultRoom(), getDefaultRoomGroup());
			}
		} else {
			gameController.netManager.joinRoom(getHoldingRoom(), getHoldingRoom().getRoomGroup());
		}
	}
	
	/**
	 * Guards run in order: already in this room, a join to this room or any room already pending,
	 * then a full room on a manual join; only then is the request sent and the attempt recorded.
	 */
	private void attemptRoomJoin(RoomCG roomJoiningToLowercase, boolean automatically, boolean fromFailedAttempt) {
		
		SmartLog.log("RoomManager attemptRoomJoin() " + roomJoiningToLowercase.getName());
		
		// Set before the guards, so a denial alert reflects this call's mode even when the call
		// returned early.
		currentAttemptAutomatic = automatically;
		
		if (currentRoom == roomJoiningToLowercase && gameController.connectionManager.getStatus() == ConnectionManager.Status.IN_A_ROOM) {
			return;
		}
		
		if (gameController.netManager.isAlreadyAttemptingRoomJoinOnSameRoom(roomJoiningToLowercase.getName())) {
			SmartLog.log("RoomManager attemptRoomJoin() returning, already attempting to join that room");
			return;
		}
		
		if (gameController.netManager.isAlreadyAttemptingRoomJoinAtAll()) {
			SmartLog.log("RoomManager attemptRoomJoin() returning, already attempting to join a room");
			return;
		}
		
		// Automatic joins skip the full-room check and leave the server to deny them, which routes
		// into onJoinDeniedRoomFull.
		if (roomJoiningToLowercase.getUserCount(true) >= roomJoiningToLowercase.getMaxUsers() && !automatically) {
			gameController.alertManager.alert(gameController.languageManager.getLang("ALERT_ROOM_FULL_MANUAL"));
			return;
		}
		
		// Fresh attempts reset the fallback counters; retries from onJoinDeniedAutoAction pass
		// true and keep them.
		if (!fromFailedAttempt) {
			newJoinAttempStart();
		}
		
		if (roomJoiningToLowercase.getRoomGroup() != null) {
			gameController.netManager.joinRoom(roomJoiningToLowercase, roomJoiningToLowercase.getRoomGroup());
		} else {
			gameController.netManager.joinRoom(roomJoiningToLowercase, null);
		}
		
		// Recorded after the request so denial handlers can match the server's reply against this
		// room.
		setCurrentAttemptingToJoinRoom(roomJoiningToLowercase);
		currentAttemptingToJoinRoomGroup = roomJoiningToLowercase.getRoomGroup();
		
		currentAttemptsInGroup++;
		
	}
	
	public void newJoinAttempStart() {
		currentAttemptsInGroup = 0;
		indexOfRoomToJoinWithoutRoomData = 0;
		currentAttemptHasTriedFirstInGroup = false;
	}
	
	public void setCurrentAttemptingToJoinRoom(RoomCG roomJoiningToLowercase) {
		currentAttemptingToJoinRoom = roomJoiningToLowercase;
	}
	
	/**
	 * English speakers whose country is in englishCountryIsoMap keep the General Chat defaults;
	 * otherwise the language code is checked first, then the country code, and with no match the
	 * defaults stay unchanged.
	 */
	public void establishDefaultRoom(String selfLanguage, String playerLangCountryCode) {
		
		if (selfLanguage.equals("eng") && gameController.languageManager.englishCountryIsoMap.containsKey(playerLangCountryCode)) {
			//default room works
		} else {
			
			//language based default assignments
			HashMap<String, String> languageIsos = new HashMap<String, String>();
			languageIsos.put("spa", "Spanish");
			languageIsos.put("por", "Portuguese");
			languageIsos.put("ara", "Arabic");
			languageIsos.put("deu", "German");
			languageIsos.put("ind", "Indonesian");
			languageIsos.put("hin", "Hindi");
			
			
			// Worked example: selfLanguage "fra" with country "bra" misses the language map, then
			// the country map gives Portuguese, so the group becomes "Portuguese" and the room
			// "Portuguese 1".
			if (languageIsos.containsKey(selfLanguage)) {
				defaultRoomGroup = getRoomGroup(languageIsos.get(selfLanguage));
				defaultRoom = getRoom(languageIsos.get(selfLanguage) + " 1");
				return;
			}
			
			//country based default assignments
			HashMap<String, String> countryIsos = new HashMap<String, String>();
			
			//Portuguese
			countryIsos.put("prt","Portuguese");
			countryIsos.put("bra","Portuguese");
			
			//Spanish
			countryIsos.put("mex", "Spanish"); //Mexico
			countryIsos.put("esp", "Spanish"); //Spain
			countryIsos.put("col", "Spanish"); //Colombia
			countryIsos.put("arg", "Spanish"); //Argentina
			countryIsos.put("chl", "Spanish"); //Chile
			countryIsos.put("ven", "Spanish"); //Venezuela
			countryIsos.put("per", "Spanish"); //Peru
			countryIsos.put("gtm", "Spanish"); //Guatemala
			countryIsos.put("ecu", "Spanish"); //Ecuador
			countryIsos.put("cub", "Spanish"); //Cuba
			countryIsos.put("dom", "Spanish"); //Dominican Republic
			countryIsos.put("bol", "Spanish"); //Bolivia
			countryIsos.put("hnd", "Spanish"); //Honduras
			countryIsos.put("slv", "Spanish"); //El Salvador
			countryIsos.put("pry", "Spanish"); //Paraguay
			countryIsos.put("nic", "Spanish"); //Nicaragua
			countryIsos.put("cri", "Spanish"); //Costa Rica
			countryIsos.put("pan", "Spanish"); //Panama
			countryIsos.put("pri", "Spanish"); //Puerto Rico
			countryIsos.put("ury", "Spanish"); //Uruguay
			
			//Arabic
			countryIsos.put("dza", "Arabic"); //Algeria
			countryIsos.put("bhr", "Arabic"); //Bahrain
			countryIsos.put("com", "Arabic"); //Comoros
			countryIsos.put("dji", "Arabic"); //Djibouti
			countryIsos.put("egy", "Arabic"); //Egypt
			countryIsos.put("irq", "Arabic"); //Iraq
			countryIsos.put("jor", "Arabic"); //Jordan
			countryIsos.put("kwt", "Arabic"); //Kuwait
			countryIsos.put("lbn", "Arabic"); //Lebanon
			countryIsos.put("lby", "Arabic"); //Libya
			countryIsos.put("mar", "Arabic"); //Morocco
			countryIsos.put("mrt", "Arabic"); //Mauritania
			countryIsos.put("omn", "Arabic"); //Oman
			countryIsos.put("pse", "Arabic"); //Palestine
			countryIsos.put("qat", "Arabic"); //Qatar
			countryIsos.put("sau", "Arabic"); //Saudi Arabia
			countryIsos.put("som", "Arabic"); //Somalia
			countryIsos.put("sdn", "Arabic"); //Sudan
			countryIsos.put("syr", "Arabic"); //Syria
			countryIsos.put("tun", "Arabic"); //Tunisia
			countryIsos.put("are", "Arabic"); //United Arab Emirates
			countryIsos.put("yem", "Arabic"); //Yemen
			
			countryIsos.put("pak", "Urdu"); //Pakistan
			countryIsos.put("phl", "Tagalogers"); //Philippines
			countryIsos.put("deu", "German"); //Germany
			countryIsos.put("idn", "Indonesian"); //Indonesia
			countryIsos.put("ind", "Hindi"); //India
			
			if (countryIsos.containsKey(playerLangCountryCode)) {
				defaultRoomGroup = getRoomGroup(countryIsos.get(playerLangCountryCode));
				defaultRoom = getRoom(countryIsos.get(playerLangCountryCode) + " 1");
			}
			
			
		}
	}
	
	/**
	 * With no previous image the fade alpha is 0, so the new image is drawn straight away;
	 * otherwise the old image fades from full alpha first.
	 */
	private void switchToBackgroundImage(RoomBackgroundImage newImage) {
		
		if (currentBackgroundImage != null) {
			oldBackgroundImage = currentBackgroundImage;
			oldBackgroundFadeoutAlpha = 1f;
		} else {
			oldBackgroundFadeoutAlpha = 0f;
		}
		
		currentBackgroundImage = newImage;
		newImage.scheduleResize();
	}
	
	/**
	 * Returns false only when no background is set; while the old image fades it is drawn alone,
	 * and the new one appears once the alpha reaches 0.
	 */
	public boolean drawRoomBackgroundImage(SpriteBatch batch, float delta, Rectangle bounds) {
		
		if (currentBackgroundImage == null) {
			return false;
		}
		
		//the previous background fades out before the current one is drawn
		if (oldBackgroundFadeoutAlpha > 0 && oldBackgroundImage != null) {
			// Fades at 3 alpha per second, about a third of a second: with delta 0.016 one step
			// takes 1 down to 0.952.
			oldBackgroundFadeoutAlpha -= 3f * delta;
			
			if (oldBackgroundFadeoutAlpha < 0) {
				oldBackgroundFadeoutAlpha = 0f;
			}
			
			oldBackgroundImage.render(batch, delta, bounds, oldBackgroundFadeoutAlpha);
			return true;
		}
		
		currentBackgroundImage.render(batch, delta, bounds, 1f);
		return true;
	}
	
	public boolean inHoldingRoom() {
		if (currentRoom == null) return false;
		return currentRoom == getHoldingRoom();
	}
	
	/**
	 * Resolved through getRoom, so it is always the same cached object and the identity checks in
	 * this class compare against it.
	 */
	public RoomCG getHoldingRoom() {
		return getRoom("CGEntry");
	}
	
	public boolean inValidRoom() {
		
		if (currentRoom == null) return false;
		if (currentRoom == getHoldingRoom()) return false;
		
		return currentRoom.getName().length() >= 1;
	}
	
	/**
	 * Prefers the current named non-holding room, then the last non-holding room, then the default
	 * room, then the holding room's name.
	 */
	public String getBestGuessRoom() {
		
		if (currentRoom != null && currentRoom.getName().length() > 0 && currentRoom != gameController.roomManager.getHoldingRoom()) {
			return currentRoom.getName();
		} else if (lastRoom != null && lastRoom != gameController.roomManager.getHoldingRoom()){
			return lastRoom.getName();
		} else if (getDefaultRoom() != null) {
			return getDefaultRoom().getName();
		}
		
		return getHoldingRoom().getName();
	}
	
	public RoomCG getGeneralRoom() {
		return getRoom("General Chat 1");
	}
	
	public RoomGroupCG getDefaultRoomGroup() {
		return defaultRoomGroup;
	}
	
	public RoomCG getDefaultRoom() {
		return defaultRoom;
	}
	
	public void clearBackgroundImage() {
		
		currentBackgroundImage = null;
		
	}
	
	/**
	 * Reads indexed keys until the first missing index or 1000 entries; the two lists stay
	 * parallel, so images.get(i) belongs to imageIds.get(i).
	 */
	public void extractRoomBgImageList(ISFSObject data) {
		
		SmartLog.log("extractRoomBgImageList: " + data.getDump());
		
		List<GenericCacheableImage> images = new ArrayList<GenericCacheableImage>();
		List<Integer> imageIds = new ArrayList<Integer>();
		
		int index = 0;
		
		while (index < 1000 && data.containsKey("bg_img_rgid_" + index)) {
			
			getRoomGroup(data.getInt("bg_img_rgid_" + index));
			
			int imageId = data.getInt("bg_img_id_" + index);
			imageIds.add(imageId);
			
			String path = data.getUtfString("bg_img_pth_" + index);
			SmartLog.log("rgbg path: " + path);
			
			// Each image gets the loading placeholder before its asset load is requested, so it
			// can be drawn while loading.
			GenericCacheableImage image = new GenericCacheableImage(gameController);
			image.setLoadingPlaceholder(gameController.assets.pane);
			image.setImageName(path);
			
			gameController.assetCacher.loadCachableAsset(path, image);
			
			images.add(image);
			
			index++;
		}
		
		gameController.game.OnEditRoomBgListReceived(images, imageIds);
	}
	
	/**
	 * Missing or malformed keys throw and are only logged, leaving the current background
	 * unchanged.
	 */
	public void onSyncedRoomBgImage(ISFSObject data) {
		
		SmartLog.log("RoomManager onSyncedRoomBgImage " + System.currentTimeMillis());
		
		try {
			String path = data.getUtfString("bgAsPth");
			data.getInt("rgId").intValue();
			int roomBgId = data.getInt("bgId");
			
			// An empty path leaves the current background in place.
			if (path.length() > 0) {
				
				RoomBackgroundImage newImage = getRoomBackroundImage(roomBgId);
				
				if (newImage == null) {
					newImage = new RoomBackgroundImage(gameController);
					
					newImage.setId(roomBgId);
					
					newImage.setImageName(path);
					
					// With background rendering off, the image is neither loaded nor cached;
					// onUserSwitchedBgImagesOn later loads and caches the current one.
					if (gameController.userPrefs.shouldRenderBgImages()) {
						gameController.assetCacher.loadCachableAsset(path, newImage);
						allBackgroundImages.putIfAbsent(roomBgId, newImage);
					}
				}
				
				switchToBackgroundImage(newImage);
			}
			
		} catch (Exception e) {
			SmartLog.logError(e);
		}
		
	}
	
	/**
	 * Loads and caches the image that was selected while background rendering was off.
	 */
	public void onUserSwitchedBgImagesOn() {
		
		try {
			if (currentBackgroundImage != null) {
				gameController.assetCacher.loadCachableAsset(currentBackgroundImage.getImageName(), currentBackgroundImage);
				allBackgroundImages.putIfAbsent(currentBackgroundImage.getId(), currentBackgroundImage);
			}
		} catch (Exception e) {
			SmartLog.logError(e);
		}
	}
	
	public RoomBackgroundImage getRoomBackroundImage(int id) {
		
		if (allBackgroundImages.containsKey(id)) {
			return allBackgroundImages.get(id);
		}
		
		return null;
	}
	
	/**
	 * Calls init first because this can be the first entry point; then rejoins the current named
	 * room, else the pending attempt, else the last room, else the default.
	 */
	public void openHomeScreen() {
		
		SmartLog.log("RoomManager openHomeScreen()", SmartLog.LogFocus.ROOM_MANAGEMENT);
		
		init();
		
		if (currentRoom != getRoom("CGEntry") && currentRoom != null && currentRoom.getName().length() >= 1) {
			attemptRoomJoin(currentRoom, true, false);
		} else if (currentAttemptingToJoinRoom != null) {
			attemptRoomJoin(getCurrentAttemptingToJoinRoom(), true, false);
		} else if (lastRoom != null) {
			attemptRoomJoin(getLastRoom(), true, false);
		} else {
			attemptRoomJoin(getDefaultRoom(), true, false);
		}
		
	}

	public void onFacebookLogin() {
		
	}
	
	public RoomCG getCurrentAttemptingToJoinRoom() {
		return currentAttemptingToJoinRoom;
	}

	/**
	 * Order matters: currentRoom is copied into lastRoom before being replaced, so
	 * unsubscribeFromLastRoomGroup can compare the old group with the new one.
	 */
	public synchronized void roomJoined(Room roomJoined) {
		
		SmartLog.log("RoomManager roomJoined() " + roomJoined.getName());
		
		inCurrentRoomAge = 0;
		indexOfRoomToJoinWithoutRoomData = 0;
		
		updateAvatarSizing = true;
		// Starts the settling period that updatePerformanceTuning waits out before sampling.
		lastRoomJoinTime = System.currentTimeMillis();
		
		setLastRoom(currentRoom);
		// The server's room is mapped to the cached object by name, so every reference in this
		// class points at the same instance.
		setCurrentRoom(getRoom(roomJoined.getName()));
		currentRoom.attachSFSRoomForcefully();
		
		currentRoom.doSyncFull();
		
		if (!gameController.roomManager.inValidRoom()) {
			SmartLog.log("RoomManager roomJoined() returning, joined room is not valid chat room");
		}
		
		try {
			// Messages are cleared before the persisted ones are requested, so the history
			// replaces the old list instead of adding to it.
			currentRoom.wipeMessages();
			gameController.game.reloadFragmentContents(EngineController.FragmentStateType.CHAT);
		} catch (Exception e) {
			SmartLog.logError("RoomManager error roomJoined reloadChats", e);
		}
		
		//request chat messages
		gameController.netManager.getRoomPersistedMessages(currentRoom.getName());
		
		gameController.game.roomJoined();
		
		unsubscribeFromLastRoomGroup();
		
		if (!gameController.isPaused()) {
			gameController.game.assetProvider.playSound(gameController.game.assetProvider.joinedRoom, 0.4f);
		}
		
	}
	
	/**
	 * Leaves the previous room's group only when it differs from the current room's group; the
	 * holding room is skipped by name.
	 */
	public void unsubscribeFromLastRoomGroup() {
		
		if (lastRoom != null) {
			lastRoom.syncFull();
				
			if (!lastRoom.getName().equals("CGEntry")) {
				if (lastRoom.getRoomGroup() != null) {
					if (currentRoom.getRoomGroup() != lastRoom.getRoomGroup()) {
						gameController.netManager.unsubscribeToGroup(lastRoom.getRoomGroup().getName());
					}
				}
			}
		}
	}
	
	/**
	 * Draws nothing for the holding room; avatar width is recomputed only when updateAvatarSizing
	 * is set, and at most maxUsersRender avatars are drawn.
	 */
	public void renderCurrentRoom(SpriteBatch batch, float delta) {
		
		if (currentRoom == null) return;
		if (currentRoom == getHoldingRoom()) return;
		
		// Tiers use strict greater-than: 12 users picks 1.25 times the default width, and exactly
		// 35 users picks 0.85.
		if (updateAvatarSizing) {
			if (currentRoom.getUserCount(false) > 35) avatarWidth = gameController.game.getDefaultAvatarWidth() * 0.75f;
			else if (currentRoom.getUserCount(false) > 30) avatarWidth = gameController.game.getDefaultAvatarWidth() * 0.85f;
			else if (currentRoom.getUserCount(false) > 25) avatarWidth = gameController.game.getDefaultAvatarWidth() * 0.9f;
			else if (currentRoom.getUserCount(false) > 20) avatarWidth = gameController.game.getDefaultAvatarWidth() * 0.97f;
			else if (currentRoom.getUserCount(false) > 15) avatarWidth = gameController.game.getDefaultAvatarWidth() * 1.15f;
			else if (currentRoom.getUserCount(false) > 10) avatarWidth = gameController.game.getDefaultAvatarWidth() * 1.25f;
			else if (currentRoom.getUserCount(false) > 5) avatarWidth = gameController.game.getDefaultAvatarWidth() * 1.35f;
			else avatarWidth = gameController.game.getDefaultAvatarWidth() * 1.45f;
			
			updateAvatarSizing = false;
		}
		
		batch.setColor(1,1,1,1);
		
		gameController.game.assetProvider.fontMain.getData().setScale(gameController.game.assetProvider.fontScaleXSmall);
		gameController.game.assetProvider.fontMain.setColor(1,1,1,1);
		
		// Reset on each call, so an error is logged at most once per call.
		roomRenderErrorLoggedThisTick = false;
		
		try {
		int userNumRendered = 0;
		for (UserCG u: currentRoom.getUsers()) {
				
				if (u.avatar != null) {
					
					if (u == gameController.initializer.getSelf()) {
						batch.setColor(1, 1, 1, 1f);
						
						++userNumRendered;
						u.avatar.renderInRoom(batch, delta, u);
					} else {
						batch.setColor(1, 1, 1, 1);
						
						++userNumRendered;
						u.avatar.renderInRoom(batch, delta, u);
					}
					batch.setColor(1,1,1,1);
					
					// Only users with an avatar count toward the limit, and the method returns as
					// soon as the limit is reached.
					if (userNumRendered >= maxUsersRender) {
						return;
					}
				}	
			}
		} catch (Exception e) {
			if (!roomRenderErrorLoggedThisTick) {
				SmartLog.logErrorMessage("RoomManager error: ", e);
				roomRenderErrorLoggedThisTick = true;
			}
		}
	}

	/**
	 * Stores the server room on the cached room, refreshes the header only for the current room,
	 * and flags avatar widths for recomputation.
	 */
	public void userCountChange(Room room) {
		
		if (!gameController.connectionManager.isOFFICIAL_USER()) {
			return;
		}
		
		RoomCG roomLive = getRoom(room.getName());
		roomLive.setRoomSfs(room);
		roomLive.syncFull();
		
		if (roomLive == currentRoom) {
			gameController.game.updateRoomHeaderLabel();
		}
		
		updateAvatarSizing = true;
	}
	
	/**
	 * Same as the one-argument form but sets the given user count and does not refresh the header.
	 */
	public void userCountChange(Room room, int userCount) {
		
		if (!gameController.connectionManager.isOFFICIAL_USER()) {
			return;
		}
		
		RoomCG roomLive = getRoom(room.getName());
		roomLive.setRoomSfs(room);
		roomLive.setUserCount(userCount);
		roomLive.syncFull();
		
		updateAvatarSizing = true;
	}
	
	/**
	 * The sound plays whenever the client is not paused and sits in a valid chat room, whichever
	 * room roomName names.
	 */
	public void userEnterRoom(String roomName, User user) {
		
		if (!gameController.connectionManager.isOFFICIAL_USER()) {
			return;
		}
		
		RoomCG roomLive = getRoom(roomName);

		roomLive.syncFull();
		
		if (!gameController.isPaused()) {
			if (inValidRoom()) {
				gameController.game.assetProvider.playSound(gameController.game.assetProvider.someoneEntersRoom, 0.4f);
			}
		}
	}
	
	public void userExitRoom(String roomName, User user) {

		if (!gameController.connectionManager.isOFFICIAL_USER()) {
			return;
		}
		
		RoomCG roomLive = getRoom(roomName);
		
		// A failure to read the "uid" variable or to schedule the exit is swallowed, so the sync
		// and sound below still run.
		try {
			roomLive.scheduleUserExit(gameController.initializer.getUser(user.getVariable("uid").getIntValue()));
		} catch (Exception e) {
			
		}
		
		roomLive.syncFull();
		
		if (!gameController.isPaused()) {
			if (inValidRoom()) {
				gameController.game.assetProvider.playSound(gameController.game.assetProvider.someoneExitsRoom, 0.4f);
			}
		}
	}
	
	public void onDestroy() {
		persistLastRoom();
	}
	
	public void onPause() {
		persistLastRoom();
		
		inCurrentRoomAge = 0;
	}
	
	/**
	 * The group key is written only when the room has a group; otherwise the previously stored
	 * group stays. An empty-name placeholder is not stored, so the saved room is kept.
	 */
	public void persistLastRoom() {
		
		if (currentRoom == null || currentRoom.getName().length() < 1) return;
		
		if (prefs != null && currentRoom != null) {
			prefs.putString("lastRoom", "" + currentRoom.getName());
			
			if (currentRoom.getRoomGroup() != null) {
				prefs.putString("lastRoomGroup", "" + currentRoom.getRoomGroup().getName());
			}
		}
		
		// Writes the pending preference changes to storage.
		prefs.flush();
	}
	
	/**
	 * Rejoins the current named room, else the last named room, else the numbered room at the
	 * current fallback index in the restored group or General Chat.
	 */
	public void resume() {
		
		SmartLog.log("RoomManager resume()", SmartLog.LogFocus.GENERAL);

		if (lastRoom != null) {
			lastRoom.syncFull();
		}
		
		boolean roomRejoinAttempted = false;
		
		if (currentRoom != null && currentRoom.getName().length() > 0 && currentRoom != getHoldingRoom()) {
			currentRoom.syncFull();
			
			// The chat is cleared and persisted messages requested again after the join request,
			// so the history is reloaded for the room being rejoined.
			attemptRoomJoin(currentRoom, true, false);

			currentRoom.wipeMessages();
			
			gameController.netManager.getRoomPersistedMessages(currentRoom.getName());
			
			roomRejoinAttempted = true;
			currentRoom.syncFull();
		}
		
		if (!roomRejoinAttempted && lastRoom != null && lastRoom.getName().length() > 0 && lastRoom != getHoldingRoom()) {
			
			lastRoom.syncFull();
			
			attemptRoomJoin(lastRoom, true, false);
			
			roomRejoinAttempted = true;
			lastRoom.syncFull();
		}
		
		// The room name is built from the index before attemptRoomJoin resets it, since this is a
		// fresh attempt.
		if (!roomRejoinAttempted) {
			
			if (retrievedLastRoomGroup == null) {
				attemptRoomJoin(getRoom(generateRoomName("General Chat", indexOfRoomToJoinWithoutRoomData)), true, false);
			} else {
				attemptRoomJoin(getRoom(generateRoomName(retrievedLastRoomGroup.getName(), indexOfRoomToJoinWithoutRoomData)), true, false);
			}
		}
	}
	
	public void mutedMessageEvent(ISFSObject dataObject) {
		
		if (currentRoom == null) return;
		if (currentRoom == getHoldingRoom()) return;
		
		SmartLog.log("RoomManager mutedMessageEvent");
		
		// The sender id is read from the "selfChat" key.
		String sendingId = dataObject.getUtfString("selfChat");

		currentRoom.mutedMessageEvent(sendingId);
		currentRoom.syncFull();
	}
	
	public void messageEventGhosted(String sendingId) {
		
		if (currentRoom == null) return;
		if (currentRoom == getHoldingRoom()) return;
		
		if (currentRoom != null) {
			currentRoom.messageEventGhosted(sendingId);
		}
		currentRoom.syncFull();
		
	}
	
	/**
	 * Routes the event to the room named in it, which need not be the current room.
	 */
	public void messageEvent(BaseEvent event) {
		
		if (currentRoom == null) return;
		if (currentRoom == getHoldingRoom()) return;
		
		Room roomSent = (Room)event.getArguments().get("room");
		RoomCG roomFound = getRoom(roomSent.getName());

		if (roomFound != null) {
			roomFound.messageEvent(event);
		}
		
	}
	
	/**
	 * Never returns null: an unknown name creates a room, adds it permanently to roomsMaster and
	 * allRooms, and returns it, so any name passed here, valid or not, gains an entry.
	 */
	public RoomCG getRoom(String resourceName) {
		
		if (!roomsMaster.containsKey(resourceName)) {
			RoomCG generatedRoom = new RoomCG(gameController);
			generatedRoom.setName(resourceName);
			roomsMaster.put(resourceName, generatedRoom);
			allRooms.add(generatedRoom);
		}
		
		return roomsMaster.get(resourceName);
	}
	
	/**
	 * Create-on-miss like getRoom, adding each new group to both roomSetsMaster and allRoomSets.
	 */
	public RoomGroupCG getRoomGroup(String resourceName) {
		
		if (!roomSetsMaster.containsKey(resourceName)) {
			RoomGroupCG generatedRoomSet = new RoomGroupCG(gameController);
			generatedRoomSet.setName(resourceName);
			roomSetsMaster.put(resourceName, generatedRoomSet);
			allRoomSets.add(generatedRoomSet);
		}
		
		return roomSetsMaster.get(resourceName);
	}
	
	/**
	 * May return null or a nameless group; for a known group the name is requested from the server
	 * once, but for an unknown id a request is sent on every call until updateRoomGroupName maps
	 * the id.
	 */
	public RoomGroupCG getRoomGroup(int id) {
		
		RoomGroupCG search = roomSetsMasterInts.get(id);
		
		if (search == null || search.getName() == null || search.getName().length() < 1) {
			if (search != null) {
				if (!search.hasNameBeenRequested()) {
					search.setNameLookupHasBeenRequested();
					
					gameController.netManager.getRoomGroupName(id);
				}
			} else {
				gameController.netManager.getRoomGroupName(id);
			}
		}
		
		return search;
	}
	
	public void addRoomGroupToIDMap(RoomGroupCG set) {
		
		if (!roomSetsMasterInts.containsKey(set.getId())) {
			roomSetsMasterInts.put(set.getId(), set);
		}
	}
	
	/**
	 * Setting the lock makes the next update skip draining and clear the lock, so the queued group
	 * is applied on the update after that.
	 */
	public void scheduleRoomGroupChange(RoomGroupCG roomGroup) {
		roomsetUpdateLocked = true;
		roomSetsRequestingSafeUpdate.add(roomGroup);
	}
	
	public void setCurrentRoom(RoomCG roomLive) {
		currentRoom = roomLive;
	}
	

	public void setLastRoom(RoomCG roomLive) {
		lastRoom = roomLive;
	}
	
	public RoomCG getLastRoom() {
		return lastRoom;
	}
	
	public void sortCurrentRoomUsersByID() {
		
	}
	
	/**
	 * Sorts in place, descending by user count: counts 3, 10, 7 become 10, 7, 3, and ties keep
	 * their order because Collections.sort is stable.
	 */
	public void sortByUserCounts(List<RoomGroupCG> roomListToSort) {
		
		Collections.sort(roomListToSort, new Comparator<RoomGroupCG>() {
			   public int compare(RoomGroupCG o1, RoomGroupCG o2) {
				   if (o1.getUserCount(false) < o2.getUserCount(false)) {
			    	   return 1;
			       } else if (o1.getUserCount(false) > o2.getUserCount(false)) {
			    	   return -1;
			       }
			
			       return 0;
			   }
		});
	}
	
	/**
	 * Returns the shared empty list for no room or the holding room, otherwise the current room's
	 * message list.
	 */
	public List<ChatMessage> getCurrentChats() {
		SmartLog.log("RoomManager getCurrentChats");
		
		if (currentRoom == null) {
			SmartLog.log("RoomManager getCurrentChats returning, current room null");
			return emptyChatList;
		}
		
		if (currentRoom == getHoldingRoom()) {
			SmartLog.log("RoomManager getCurrentChats returning, only holding room");
			return emptyChatList;
		}
		
		return currentRoom.getMessages();
	}
	
	/**
	 * Order: drain queued groups if unlocked, clear the lock, advance the current room, reload the
	 * room list if any group was applied, then resize avatars after a window resize.
	 */
	public void update(float delta) {
		
		boolean currentSetChange = false;
		
		if (!roomsetUpdateLocked) {
			for (RoomGroupCG changedRoomSet: roomSetsRequestingSafeUpdate) {
				changedRoomSet.updateChangesThreadsafe();
				currentSetChange = true;
			}
			
			roomSetsRequestingSafeUpdate.clear();
		}

		roomsetUpdateLocked = false;
		
		updateCurrentRoom(delta);
		
		if (currentSetChange) {
			gameController.game.reloadFragmentContents(EngineController.FragmentStateType.ROOM_LIST);
		}
		
		if (resizeHappened) {
			resizeHappened = false;
			
			try {
				// A null current room throws here and is only logged.
				for (UserCG u: currentRoom.getUsers()) {
					if (u.avatar != null) {
						u.avatar.onResize();
						u.avatar.setWalking(true);
					}
				}
			} catch (Exception e) {
				SmartLog.logError(e);
			}
		}
	}
	
	public void updateCurrentRoom(float delta) {
		
		if (currentRoom == null) return;
		
		// The holding room is matched by name here, not by identity.
		if (currentRoom.getName().equals("CGEntry")) {
			return;
		}
		
		inCurrentRoomAge += delta;
		
		currentRoom.update(delta);
		
		checkNoUserPopupShow(delta);
	}

	/**
	 * After more than 4 seconds in a valid room other than "General Chat 1", an empty room, or one
	 * holding only the user, shows the popup if the preference allows and then turns the
	 * preference off.
	 */
	public void checkNoUserPopupShow(float delta) {
		
		if (!noUsersPopupChecked && inCurrentRoomAge > 4f) {
			
			if (currentRoom.getUsers().size() < 1 || (currentRoom.getUsers().size() < 2 && currentRoom.getUsers().contains(gameController.initializer.getSelf()))) {
				if (currentRoom != getGeneralRoom() && inValidRoom()) {
					if (gameController.userPrefs.getShouldShowNoUsersPopup()) {
						gameController.game.openFragment(EngineController.FragmentStateType.NO_USERS_IN_ROOM, false);
						gameController.userPrefs.setToggleableSetting(PrefType.NO_USERS_POPUP, false);
					}
					
					// Once set, the check does not run again for this manager instance.
					noUsersPopupChecked = true;
				}
			}
		}
	}
	
	
	public int getMaxUsersRender() {
		return maxUsersRender;
	}
		
	public RoomCG getCurrentRoom() {
		return currentRoom;
	}
	
	public float getAvatarWidth() {
		return avatarWidth;
	}
	
	public void setAvatarWidth(float avatarWidth) {
		this.avatarWidth = avatarWidth;
	}
	
	/**
	 * With alreadyProcessed true it returns early; otherwise it resyncs the room and flags avatars
	 * and the background for resizing.
	 */
	public void resize(boolean alreadyProcessed) {
		SmartLog.log("RoomManager.onResize()");
		
		if (currentRoom == null) return;
		if (currentRoom == getHoldingRoom()) return;

		if (alreadyProcessed) {
			return;
		}
		
		SmartLog.log("RoomManager.onResize() still");
		
		SmartLog.logMethod();
		currentRoom.syncFull();
		
		resizeHappened = true;
		
		if (currentBackgroundImage != null) {
			currentBackgroundImage.scheduleResize();
		}
	}

	public RoomGroupCG getPopupRoomGroup() {
		return popupRoomGroup;
	}

	public void setPopupRoomGroup(RoomGroupCG popupRoomGroup) {
		this.popupRoomGroup = popupRoomGroup;
	}

	/**
	 * Sorts the shared allRoomSets in place, so every holder of that list sees the new order.
	 */
	public List<RoomGroupCG> getAndSortAllRoomSetsForRoomList() {
		sortByUserCounts(allRoomSets);
		return allRoomSets;
	}
	
	public void onSearchedRoomGroupsReceieved(ISFSObject data) {
		SmartLog.logMethod();
		List<RoomGroupCG> roomGroups = extractRoomGroups(data);
		
		gameController.game.onNewSearchedRoomGroups(roomGroups);
	}
	
	public void updateTopRoomGroupList(ISFSObject data) {
		SmartLog.logMethod();
		List<RoomGroupCG> roomGroups = extractRoomGroups(data);
		boolean isMax = data.getBool("max");
		
		gameController.game.onNewRoomGroups(roomGroups, isMax);
	}
	
	public void updateCustomRoomGroupAllList(ISFSObject data) {
		SmartLog.logMethod();
		List<RoomGroupCG> roomGroups = extractRoomGroups(data);
		
		for (RoomGroupCG g: roomGroups) {
			SmartLog.log("Custom rg (All) Room Group: " + g.getName());
		}
		
		gameController.game.onCustomRoomGroupAllList(roomGroups, true);
		gameController.alertManager.alert("Custom room count: " + roomGroups.size());
	}
	
	public void updateCustomRoomGroupByOwnerList(ISFSObject data) {
		SmartLog.logMethod();
		List<RoomGroupCG> roomGroups = extractRoomGroups(data);
		
		for (RoomGroupCG g: roomGroups) {
			SmartLog.log("Custom rg Owner Room Group: " + g.getName());
		}
		
		gameController.game.onCustomRoomGroupByOwnerList(roomGroups, true);
		gameController.alertManager.alert("Custom room count: " + roomGroups.size());
	}
	
	/**
	 * Reads indexed groups until the first missing "rg_" key or 1000 entries; each group is
	 * updated in place, mapped by id, and its rooms rebuilt from scratch.
	 */
	public List<RoomGroupCG> extractRoomGroups(ISFSObject data) {
		
		int index = 0;
		
		List<RoomGroupCG> roomGroups = new ArrayList<RoomGroupCG>();
		
		while (index < 1000 && data.containsKey("rg_" + index)) {
			
			String translationKey = data.getUtfString("rg_" + index);
			RoomGroupCG ob = getRoomGroup(translationKey);
			
			int numRooms = data.getInt("rg_vn_" + index);
			int numUsers = data.getInt("rg_uc_" + index);
			int id = data.getInt("rg_id_" + index);
			int orderId;
			
			if (data.containsKey("rg_ord_id_" + index)) {
				orderId = data.getInt("rg_ord_id_" + index);
			} else {
				orderId = -1;
			}
			
			// Optional flags default to false when their key is absent.
			boolean hidden = data.containsKey("rg_hid_" + index) ? data.getBool("rg_hid_" + index) : false;
			boolean pendingCreate = data.containsKey("rg_pend_" + index) ? data.getBool("rg_pend_" + index) : false;
			data.getUtfString("rg_tp_" + index);
			
			ob.setId(id);
			addRoomGroupToIDMap(ob);
			ob.setHidden(hidden);
			ob.setPendingCreate(pendingCreate);
			ob.wipeRooms();
			
			// Rooms are added from the highest index down: with 3 rooms, "X 3", "X 2" and "X 1"
			// are added with group indexes 2, 1 and 0.
			for (int i = numRooms-1; i >= 0; i--) {
				
				RoomCG newRoom = getRoom(generateRoomName(translationKey, i));
				newRoom.setRoomGroup(ob, i);
				
				ob.addRoom(newRoom);
			}
			
			// An order id is applied only when present; a missing key yields -1 and the previous
			// order is kept.
			if (orderId >= 0) {
				ob.setOrderId(orderId);
			}

			ob.setSize(numUsers);
			
			
			
			String imageName;
			
			if (data.containsKey("img_" + index)) {
				imageName = data.getUtfString("img_" + index);
			} else {
				imageName = "";
			}
			
			// A feature image is created only once per group; later updates with a different name
			// keep the first image.
			if (imageName.length() > 0 && ob.getFeaturedImage() == null) {
				RoomGroupFeatureImage generatedImage = new RoomGroupFeatureImage(gameController);
				generatedImage.setImageName(imageName);
				
				gameController.assetCacher.loadRoomGroupFeatureImage(imageName, generatedImage);
				
				ob.setFeaturedImage(generatedImage);
			}

			roomGroups.add(ob);
			
			index++;
		}
			
		return roomGroups;

	}
	
	/**
	 * Skipped until blocked chats are loaded, so blocked messages can be filtered out of the
	 * history.
	 */
	public void updateRoomPersistentMessages(ISFSObject data) {
		
		if (!gameController.userPrefs.loadedBlockedChats) {
			return;
		}
		
		RoomCG roomFound = getRoom(data.getUtfString("roomName"));
		// The room's messages are cleared before the history is rebuilt.
		roomFound.wipeMessages();
		
		SmartLog.log("RoomManager.updateRoomGroupUcounts() ");
		
		int index = 0;
		
		List<UserCG> userCacheSet = new ArrayList<UserCG>();
		List<String> avatarPathSet = new ArrayList<String>();
		List<Long> createTimeSet = new ArrayList<Long>();
		List<ChatMessage> populateMessagesToAdd = new ArrayList<ChatMessage>();
		
		while (index < 1000 && data.containsKey("cm_u_" + index)) {
			
			int senderId = data.getInt("cm_u_" + index);
			long createTimeLong = data.getLong("cm_t_" + index);
			String text = data.getUtfString("cm_c_" + index);
			String username = data.getUtfString("cm_un_" + index);
			String avatarPath = data.getUtfString("cm_av_" + index);
			
			UserCG userLookup = gameController.initializer.getUser(senderId);
			
			// Senders with an id of 0 or less get no username or avatar update.
			if (senderId > 0) {
				userLookup.setUsername(username);
				// Inserting at index 0 reverses the server order; the three lists are inserted
				// together, so they stay aligned for the avatar loop below.
				userCacheSet.add(0, userLookup);
				avatarPathSet.add(0, avatarPath);
				createTimeSet.add(0, createTimeLong);
			}
			
			if (data.containsKey("cm_hvp_" + index)) {
				boolean populatedHasVip = data.getBool("cm_hvp_" + index);
				
				if (populatedHasVip) {
					userLookup.setHasVip(true);
					
					String hexUserNameColor = data.getUtfString("cm_unC_" + index);
					
					if (hexUserNameColor != null && hexUserNameColor.length() > 0) {
						userLookup.setUsernameColor(Color.valueOf(hexUserNameColor));
					}
					
					String hexChatColor = data.getUtfString("cm_chatC_" + index);
					
					if (hexChatColor != null && hexChatColor.length() > 0) {
						userLookup.setChatColor(Color.valueOf(hexChatColor));
					}
				}
			}
				
			// Empty texts still update the sender's data but create no message.
			if (text.length() > 0) {
				
				ChatMessage chatMsg = roomFound.getMessage(roomFound.getSpecialID(createTimeLong, senderId));
				chatMsg.setMessage(text); //set message
				chatMsg.setUserID(senderId);
				chatMsg.setCreateTime(createTimeLong);
				chatMsg.setUser(userLookup);
				
				if (senderId > 0) {
					chatMsg.setUsername(userLookup.username);
					chatMsg.setAvatar(userLookup.avatarPath);
				}
				
				chatMsg.setWasReceivedByClientAsPersisted(true);

				if (gameController.userPrefs != null && !gameController.userPrefs.isChatBlocked(chatMsg)) {
					populateMessagesToAdd.add(0, chatMsg);
				}
			}
			
			index++;
		}
		
		int index2 = 0;
		
		for (UserCG u: userCacheSet) {
			String avatarPath = avatarPathSet.get(index2);
			long createTime = createTimeSet.get(index2);
			
			u.updateAvatarInfo(avatarPath, createTime);
			
			++index2;
		}
		
		for (ChatMessage def: populateMessagesToAdd) {
			roomFound.addMessage(def);
		}
		
		// Only the room on screen needs a full chat reload.
		if (roomFound == currentRoom) {
			roomFound.scheduleFullChatReload();
		}
	}
	
	/**
	 * Same group parsing as extractRoomGroups without order id, pending flag or feature image, and
	 * nothing is returned.
	 */
	public void updateRoomGroupList(ISFSObject data) {
		
		int index = 0;
		
		while (index < 1000 && data.containsKey("rg_" + index)) {
			
			String translationKey = data.getUtfString("rg_" + index);
			RoomGroupCG ob = getRoomGroup(translationKey);
			
			int numRooms = data.getInt("rg_vn_" + index);
			int numUsers = data.getInt("rg_uc_" + index);
			int id = data.getInt("rg_id_" + index);
			
			boolean hidden = data.containsKey("rg_hid_" + index) ? data.getBool("rg_hid_" + index) : false;
			data.getUtfString("rg_tp_" + index);
			
			ob.setId(id);
			addRoomGroupToIDMap(ob);
			ob.setHidden(hidden);
			ob.wipeRooms();
			
			for (int i = numRooms-1; i >= 0; i--) {
				
				RoomCG newRoom = getRoom(generateRoomName(translationKey, i));
				newRoom.setRoomGroup(ob, i);
				
				ob.addRoom(newRoom);
			}

			ob.setSize(numUsers);
			
			index++;
		}
	}
	
	/**
	 * Handles the reply to a group name lookup; the id is set only when the group has none yet,
	 * below 1, and is then mapped by id.
	 */
	public void updateRoomGroupName(ISFSObject data) {

		RoomGroupCG possGroup = null;
		
		int roomGroupId = -1;
		
		try {
			String name = data.getUtfString("groupName");
			roomGroupId = data.getInt("rgId");
			
			SmartLog.log("RoomManager.updateRoomGroupName() ");
			
			RoomGroupCG roomGroup = getRoomGroup(name);
			
			possGroup = roomGroup;
			
			if (roomGroup.getId() < 1) {
				roomGroup.setId(roomGroupId);
			}
			
			addRoomGroupToIDMap(roomGroup);
		} catch (Exception e) {
			SmartLog.logError(e);
		}

		// The wall update has its own try, so a failure there leaves the id mapping done above in
		// place; when reading the reply fails, the wall is skipped.
		if (possGroup != null) {
			try {
				gameController.wallManager.getWall(roomGroupId).setRoomGroup(possGroup);
			} catch (Exception e) {
				SmartLog.logError(e);
			}
		}
	
	}
	
	/**
	 * Key r_uc_N holds the user count for room "<group> N+1": r_uc_0 of 4 in group "Lounge" sets
	 * "Lounge 1" to 4 users.
	 */
	public void updateRoomGroupUcounts(ISFSObject data) {
		
		String groupName = data.getUtfString("groupName");
		RoomGroupCG roomSetMaster = getRoomGroup(groupName);
		
		SmartLog.log("RoomManager.updateRoomGroupUcounts() ");
		
		int index = 0;
		
		List<RoomCG> rooms = new ArrayList<RoomCG>();
		
		while (index < 1000 && data.containsKey("r_uc_" + index)) {
			
			int roomUsersNum = data.getInt("r_uc_" + index);

			String roomName = generateRoomName(groupName, index);

			RoomCG liveRoomNotTMPCG = getRoom(roomName);
			
			SmartLog.log("RoomManager.updateRoomGroupUcounts() room: " + roomName);
			SmartLog.log("RoomManager.updateRoomGroupUcounts() usersN: " + roomUsersNum);
			
			if (roomUsersNum > 0) {
				roomSetMaster.getRooms().contains(liveRoomNotTMPCG);
			}
			
			liveRoomNotTMPCG.setUserCount(roomUsersNum);
			rooms.add(liveRoomNotTMPCG);
			
			index++;
		}
	}
	
	/**
	 * The popup is always updated, even after an exception, with the rooms read so far and the
	 * description, empty when it was not reached.
	 */
	public void updateRoomGroupInfo(ISFSObject data) {
		
		String groupName = data.getUtfString("groupName");
		RoomGroupCG roomGroup = getRoomGroup(groupName);
		
		SmartLog.log("RoomManager.updateRoomGroupUcounts() ");

		int index = 0;
		
		List<RoomCG> rooms = new ArrayList<RoomCG>();
		
		String description = "";
		
		//a failure while reading the rooms skips the group details
		try {
			while (index < 1000 && data.containsKey("r_uc_" + index)) {
				
				int roomUsersNum = data.getInt("r_uc_" + index);

				String roomName = generateRoomName(groupName, index);

				RoomCG liveRoomNotTMPCG = getRoom(roomName);
				
				SmartLog.log("RoomManager.updateRoomGroupUcounts() room: " + roomName);
				SmartLog.log("RoomManager.updateRoomGroupUcounts() usersN: " + roomUsersNum);

				if (roomUsersNum > 0) {
					roomGroup.getRooms().contains(liveRoomNotTMPCG);
				}
				
				liveRoomNotTMPCG.setUserCount(roomUsersNum);
				rooms.add(liveRoomNotTMPCG);
				
				index++;
			}
			
			// A null description is turned into an empty string before it is stored.
			description = data.getUtfString("rg_desc");
			
			boolean isCustom = data.getBool("is_custom");
			int ownerId = data.getInt("room_owner_id");
			
			if (description == null) {
				description = "";
			}
			
			roomGroup.description = description;
			
			roomGroup.isCustom = isCustom;
			roomGroup.ownerId = ownerId;
			
		} catch (Exception e) {
			SmartLog.logError(e);
		}
		
		SmartLog.log("description: " + description);
		
		gameController.game.updateRoomPopupRooms(roomGroup, rooms, description);
	}
	
	public void filterChats(HashMap<String, Boolean> filterList) {
		
	}
}
