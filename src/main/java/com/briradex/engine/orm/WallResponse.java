/*
 * Carries one response to a wall post: its content, creator, like and response counts, order id,
 * blocked and favorite flags, image path and image, and links back to its post and thread. It is a
 * plain mutable record: each setter only stores its argument and each getter returns the field,
 * with nothing derived or checked.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.ResponseFeatureImage;

/**
 * One response to a wall post. WallPost.getResponse creates it with its id, post and thread; the
 * rest is filled from the server's response batches and the feed.
 */
public class WallResponse {

	EngineController engine;
	int id;
	String content;
	UserCG creator;
	WallPost post;
	WallThread thread;
	int likeCount;
	int responseCount;
	/**
	 * This is the only public field, so it can be read directly as well as written through
	 * setBlocked.
	 */
	public boolean isBlocked;
	int orderId;
	/**
	 * image_path and image are set by separate calls, so either one can be present while the other
	 * is still null.
	 */
	String image_path;
	boolean isFavorite;
	ResponseFeatureImage image;

	/**
	 * Only the engine is set here; every reference stays null and every count and id stays zero
	 * until its setter runs.
	 */
	public WallResponse(EngineController engine) {
		this.engine = engine;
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
	public ResponseFeatureImage getImage() {
		return image;
	}
	public String getImagePath() {
		return image_path;
	}
	public int getLikeCount() {
		return likeCount;
	}
	public int getOrderId() {
		return orderId;
	}
	public WallPost getPost() {
		return post;
	}
	public WallThread getThread() {
		return thread;
	}
	public boolean isFavorite() {
		return isFavorite;
	}

	public void setBlocked(boolean blocked) {
		this.isBlocked = blocked;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreator(UserCG creator) {
		this.creator = creator;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImage(ResponseFeatureImage rfi) {
		this.image = rfi;
	}

	public void setImagePath(String n_image_path) {
		this.image_path = n_image_path;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setPost(WallPost post) {
		this.post = post;
	}

	public void setResponseCount(int responseCount) {
		this.responseCount = responseCount;
	}

	public void setThread(WallThread thread) {
		this.thread = thread;
	}
}
