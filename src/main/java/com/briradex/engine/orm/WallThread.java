/*
 * Models one thread on a wall. It caches its posts by id, creating each on first lookup and
 * linking it to this thread, keeps a map of blocked posts, and routes a response payload by its
 * post_id to the matching post. The blocked flag freezes the name and content: after
 * setBlocked(true), setName and setContent leave the stored values as they are. Blocking a thread
 * before its data arrives therefore keeps the initial empty strings.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.ThreadFeatureImage;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WallThread {

	EngineController engine;
	Wall wall;
	int id;
	String name;
	String content;
	UserCG creator;
	int postCount;
	int likeCount;
	int orderId = 0;
	Map<Integer,WallPost> allPosts;
	HashMap<Integer,WallPost> blockedPosts;
	private boolean blocked;
	List<WallPost> posts;
	boolean isFavorite;
	String colorHex;
	ThreadFeatureImage image;
	
	/**
	 * Name and content start as empty strings rather than null, so readers get "" until a value is
	 * set.
	 */
	public WallThread(EngineController engine) {
		this.engine = engine;
		this.allPosts = new HashMap<Integer,WallPost>();
		this.blockedPosts = new HashMap<Integer,WallPost>();
		this.posts = new ArrayList<WallPost>();
		this.name = "";
		this.content = "";
	}
	
	/**
	 * Keyed by post id; the first entry for an id is kept.
	 */
	public void blockPost(WallPost blockedPost) {
		if(!blockedPosts.containsKey(blockedPost.getId())){
			blockedPosts.put(blockedPost.getId(),blockedPost);
		}
	}
	
	public String getColorHex() {
		return colorHex;
	}
	
	public String getContent() {
		return content;
	}
	
	public UserCG getCreator() {
		return creator;
	}
	
	public int getId() {
		return id;
	}
	
	public int getLikeCount() {
		return likeCount;
	}
	
	public String getName() {
		return name;
	}
	
	public int getOrderId() {
		return orderId;
	}
	
	public int getPostCount() {
		return postCount;
	}
	
	public ThreadFeatureImage getThreadFeatureImage() {
		return image;
	}
	
	public Wall getWall() {
		return wall;
	}
	
	/**
	 * An unseen id creates and stores a post already linked to this thread, so responses that post
	 * creates later inherit the thread.
	 */
	public WallPost getWallPost(int postId) {
		
		if(allPosts.containsKey(postId)){
			return allPosts.get(postId);
			
		} else {
			WallPost newPost = new WallPost(engine);
			newPost.setId(postId);
			newPost.setThread(this);
			allPosts.put(postId,newPost);
			return newPost;
		}	
	}
	
	public boolean isBlocked() {
		return blocked;
	}
	
	public boolean isFavorite() {
		return isFavorite;
	}
	
	public boolean isPostBlocked(WallPost post) {
		if(blockedPosts.containsKey(post.getId())){
			return true;
		}
		return false;	
	}

	/**
	 * Reads the int under post_id. This is the middle step of the route from Wall to WallThread to
	 * WallPost.
	 */
	public List<WallResponse> onDispatchedResponses(ISFSObject responses) {
		int postId = responses.getInt("post_id");
		WallPost post = getWallPost(postId);
		return post.onDispatchedResponses(responses);
	}
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}
	
	public void setColorHex(String colorHex) {
		this.colorHex = colorHex;
	}
	
	/**
	 * Ignored while the thread is blocked, so whatever value was set before blocking remains.
	 */
	public void setContent(String content) {
		
		if (blocked) {
			return;
		}
		this.content = content;
	}
	
	public void setCreator(UserCG creator) {
		this.creator = creator;
	}
	
	public void setFavorite(boolean isFav) {
		isFavorite = isFav;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	/**
	 * Same blocked guard as setContent: calls made after blocking are silently dropped.
	 */
	public void setName(String name) {
		
		if (blocked) {
			return;
		}
		this.name = name;
	}
	
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	
	public void setPostCount(int postCount) {
		this.postCount = postCount;
	}
	
	public void setThreadFeatureImage(ThreadFeatureImage tfi){
		this.image = tfi;
	}
	
	public void setWall(Wall wall) {
		this.wall = wall;
	}
}
