/*
 * Holds one group of rooms with its display and ownership fields. addRoom and removeRoom only
 * queue the room and tell the room manager; updateChangesThreadsafe later applies the queues to
 * rooms. The group's user count is the sum of its rooms' counts, recomputed only when requested
 * through getUserCount(true).
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.element.RoomGroupFeatureImage;

import java.util.ArrayList;
import java.util.List;

public class RoomGroupCG {

	private int id;
	private String name;
	/**
	 * Applied rooms, kept free of duplicates by doAddRoom.
	 */
	List<RoomCG> rooms;
	private int size;
	private boolean nameLookupRequested;
	EngineController engine;
	boolean isFavorite;
	private boolean hidden;
	public boolean isCustom;
	
	public String description;
	public boolean pendingCreate;
	public int ownerId;
	RoomGroupFeatureImage featuredImage;
	/**
	 * Pending additions and removals, emptied by updateChangesThreadsafe.
	 */
	List<RoomCG> roomsToAdd;
	List<RoomCG> roomsToRemove;
	private int orderId;
	int userCount;
	
	public RoomGroupCG (EngineController engine){
		this.engine = engine;
		rooms = new ArrayList<RoomCG> ();
		roomsToAdd = new ArrayList<RoomCG> ();
		roomsToRemove = new ArrayList<RoomCG> ();
		
		name="";
		size = 0;
		userCount = 0;
		isFavorite = false;
		hidden= false;
	}
	
	private void doAddRoom (RoomCG room){
		if (!rooms.contains(room))
			rooms.add(room);
		
		size = rooms.size();
	}
	
	private void doRemoveRoom (RoomCG room){
		if (rooms.contains(room))
			rooms.remove(room);
		
		size = rooms.size();
	}
	
	/**
	 * The room does not appear in getRooms until updateChangesThreadsafe runs.
	 */
	public void addRoom (RoomCG room){
		roomsToAdd.add(room);
		engine.roomManager.scheduleRoomGroupChange(this);
	}
	
	public RoomGroupFeatureImage getFeaturedImage() {
		return featuredImage;
	}

	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public int getOrderId() {
		return orderId;
	}
	
	public List<RoomCG> getRooms() {
		return rooms;
	}
	
	/**
	 * Returns the user count, not the room count; setSize writes the same field.
	 */
	public int getSize() {
		return userCount;
	}
	
	/**
	 * With sync, sums each room's recounted total, so rooms with 3 and 5 users give 8; without
	 * sync, returns the last total.
	 */
	public int getUserCount (boolean sync){
		if (sync){
			userCount = 0;
			for (RoomCG room : rooms){
				userCount += room.getUserCount(sync);
			}
		}
		return userCount;
	}
	
	public boolean hasNameBeenRequested (){
		return nameLookupRequested;
	}
	
	public void init (){
		
	}
	
	public boolean isFavorite() {
		return isFavorite;
	}
	
	public boolean isHidden() {
		return hidden;
	}
	
	public void removeRoom (RoomCG room){
		roomsToRemove.add(room);
		engine.roomManager.scheduleRoomGroupChange(this);
	}
	
	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}
	
	public void setFeaturedImage(RoomGroupFeatureImage featuredImage) {
		this.featuredImage = featuredImage;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setNameLookupHasBeenRequested () {
		nameLookupRequested = true;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setPendingCreate(boolean pendingCreate) {
		this.pendingCreate = pendingCreate;
	}

	public void setRooms(List<RoomCG> rooms) {
		this.rooms = rooms;
	}

	public void setSize(int userCount) {
		this.userCount = userCount;
	}

	/**
	 * Only flags each room; the syncs themselves happen in each room's update.
	 */
	public void syncAllRooms() {
		
		SmartLog.log("RoomGroupCG syncAllRooms() count: " + rooms.size (), SmartLog.LogFocus.ROOM_MANAGEMENT);
		for (RoomCG room : rooms){
			room.scheduleSyncFull();
		}
	}

	//Applies the queued room additions and removals
	public void updateChangesThreadsafe() {
		
		// Additions run before removals, so a room queued both ways in one batch ends up absent.
		for (RoomCG roomToAdd : roomsToAdd){
			doAddRoom(roomToAdd);
		}
		roomsToAdd.clear();

		for (RoomCG roomToRemove : roomsToRemove){
			doRemoveRoom(roomToRemove);
		}
		roomsToRemove.clear();
	}

	/**
	 * Clears only the applied list; queued changes still apply later.
	 */
	public void wipeRooms() {
		rooms.clear();
	}
}
