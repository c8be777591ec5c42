/*
 * Holds one wall's threads by id, creating each thread on first lookup and linking it back to this
 * wall, and keeps a separate map of blocked threads. A response payload is routed by its thread_id
 * to the matching thread, which passes it on to a post and returns the responses that post builds.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Wall {
	int id;
	private RoomGroupCG roomGroup;
	UserCG creator;
	String name;

	EngineController engine;
	Map<Integer,WallThread> allThreads;
	HashMap<Integer,WallThread> blockedThreads;
	List<WallThread> threads;

	public Wall(EngineController engine) {
		this.engine = engine;
		this.allThreads = new HashMap<Integer,WallThread>();
		this.blockedThreads = new HashMap<Integer,WallThread>();
		this.threads = new ArrayList<WallThread>();
	}
	
	/**
	 * Keyed by thread id. Blocking an id that is already blocked keeps the first stored entry.
	 */
	public void blockThread(WallThread blockThread) {
		if(!blockedThreads.containsKey(blockThread.getId())){
			blockedThreads.put(blockThread.getId(),blockThread);
		}
	}
	
	public int getId() {
		return id;
	}
	
	public RoomGroupCG getRoomGroup() {
		return roomGroup;
	}
	
	/**
	 * An unseen id creates and registers a new thread, so this lookup never returns null. The
	 * thread gets its id and its link back to this wall before it is stored.
	 */
	public WallThread getWallThread(int threadId) {
		if(allThreads.containsKey(threadId)){
			return allThreads.get(threadId);
		} else {
			WallThread newThread = new WallThread(engine);
			newThread.setId(threadId);
			newThread.setWall(this);
			allThreads.put(threadId, newThread);
			return newThread;
		}
	}
	
	public boolean isThreadBlocked(WallThread thread) {
		if(blockedThreads.containsKey(thread.getId())){
			return true;
		}
		return false;	
	}
	
	/**
	 * Reads the int under thread_id; an id not seen before gets a new empty thread, which then
	 * handles the payload.
	 */
	public List<WallResponse> onDispatchedResponses(ISFSObject responses ) {
		int threadId = responses.getInt("thread_id");
		WallThread thread = getWallThread(threadId);
		return thread.onDispatchedResponses(responses);	
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setRoomGroup(RoomGroupCG roomGroup) {
		this.roomGroup = roomGroup;
	}

}
