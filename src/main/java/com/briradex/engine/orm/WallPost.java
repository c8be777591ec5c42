/*
 * Models one wall post with its responses, kept by response id and created on first lookup, plus a
 * map of blocked responses. onDispatchedResponses reads a flat payload of index-suffixed keys and
 * updates each response's creator, content and image, or masks the response when it is blocked. It
 * then sets the post's response count and calls the listener if one was set. Responses copy the
 * post's thread when they are created, so setThread should come before responses are fetched.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.PostFeatureImage;
import com.briradex.engine.ui.element.ResponseFeatureImage;
import com.briradex.engine.ui.element.WallPostListener;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class WallPost {
	
	EngineController engine;
	int id;
	String content;
	UserCG creator;
	WallThread thread;
	int likeCount;
	int responseCount;
	public boolean isBlocked;
	int orderId;
	boolean sticky;
	String image_path;
	ConcurrentMap<Integer, WallResponse> allResponses;
	ConcurrentMap<Integer, WallResponse> blockedResponses;
	boolean isFavorite;
	PostFeatureImage image;
	
	WallPostListener listener;
	/**
	 * Becomes true only through setListener, and guards the listener callback at the end of
	 * onDispatchedResponses.
	 */
	private boolean hasListener;


	public WallPost(EngineController engine) {
		this.engine = engine;
		this.sticky = false;
		this.allResponses = new ConcurrentHashMap<Integer,WallResponse>();
		this.blockedResponses = new ConcurrentHashMap<Integer,WallResponse>();
	}
	
	/**
	 * Keyed by response id; the first entry for an id is kept.
	 */
	public void blockResponse(WallResponse blockedResponse) {
		if(!blockedResponses.containsKey(blockedResponse.getId())){
			blockedResponses.put(blockedResponse.getId(),blockedResponse);
		}
	}

	public Map<Integer, WallResponse> getAllResponses() {
		return allResponses;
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
	public PostFeatureImage getImage() {
		return image;
	}
	public String getImagePath() {
		return image_path;
	}
	public int getLikeCount() {
		return likeCount;
	}
	public WallPostListener getListener() {
		return listener;
	}
	public int getOrderId() {
		return orderId;
	}
	/**
	 * An unseen id creates a response linked to this post and to its current thread. A response
	 * created while the thread is still null keeps null even after setThread is called later.
	 */
	public WallResponse getResponse(int responseId) {
		if(allResponses.containsKey(responseId)){
			return allResponses.get(responseId);
		} else {
			WallResponse newResp = new WallResponse(engine);
			newResp.setId(responseId);
			newResp.setPost(this);
			newResp.setThread(thread);
			allResponses.put(responseId,newResp);
			return newResp;
		}	
	}
	public int getResponseCount() {
		return responseCount;
	}
	public WallThread getThread() {
		return thread;
	}
	public boolean isFavorite() {
		return isFavorite;
	}

	public boolean isResponseBlocked(WallResponse response) {
		if(blockedResponses.containsKey(response.getId())){
			return true;
		}
		return false;	
	}

	public boolean isSticky() {
		return sticky;
	}

	public List<WallResponse> onDispatchedResponses(ISFSObject responses) {
		String content = "";
		int responseId = -1;
		int likeCount = 0;
		String imagePath = "";
		boolean isFavorite = false;
		String username = "";
		String avatarLoc = "";
		int userId = 0;
		List<WallResponse> mediaResponses = new ArrayList<WallResponse>();
		int index =0;
		
		// Keys carry a zero-based index suffix. Reading stops at the first index with no resp_id_
		// key, or at 1500, so a gap ends the read: keys for indexes 0, 1 and 3 load only two
		// responses.
		while ( index<1500 && responses.containsKey( "resp_id_" + index ) ) {
			
			content = responses.getUtfString("content_" + index );
			responseId = responses.getInt("resp_id_"+index);
			likeCount = responses.getInt("l_c_"+index);
			long creationTime = responses.getLong("cr_t_"+index);
			isFavorite = responses.getBool("fav_"+index);
			imagePath = responses.getUtfString("im_pa_"+index);
			avatarLoc = responses.getUtfString("av_cr_"+index);
			
			username = responses.getUtfString("un_cr_"+index);
			userId = responses.getInt("uid_c_"+index);
			
			// The creator comes from the engine's initializer by user id. It is refreshed with the
			// username and avatar data even when the response turns out to be blocked.
			UserCG creator = engine.initializer.getUser(userId);
			creator.setUsername(username);
			creator.updateAvatarInfo(avatarLoc, creationTime);
			
			WallResponse newResponse = this.getResponse(responseId);
			
			// The order id is the payload index, so display position follows the order of the
			// payload.
			newResponse.setOrderId(index);
			
			// A response in blockedResponses is flagged here. A response flagged on an earlier
			// call stays blocked, because nothing in this loop clears the flag.
			if (isResponseBlocked(newResponse)) {		
				newResponse.setBlocked(true);
			} 
			
			if (!newResponse.isBlocked) {
				newResponse.setContent(content);
				newResponse.setCreator(creator);
				newResponse.setLikeCount(likeCount);
				newResponse.setFavorite(isFavorite);
				newResponse.setImagePath(imagePath);
			
				// An image is built only when the path is non-empty and the response has no image
				// yet, so a later payload with a different path does not replace it.
				if (imagePath.length() > 0 && newResponse.getImage() == null) {
					ResponseFeatureImage responseFeatureImage = new ResponseFeatureImage(engine);
					responseFeatureImage.setImageName(imagePath);
					engine.assetCacher.loadResponseFeatureImage(imagePath, responseFeatureImage);
					newResponse.setImage(responseFeatureImage);
				}
			} else {
				newResponse.setContent("Blocked");
				newResponse.setImage(null);
				newResponse.setLikeCount(0);
				newResponse.setBlocked(true);
				newResponse.setCreator(null);
				newResponse.setResponseCount(0);
				newResponse.setFavorite(false);
			}
			mediaResponses.add(newResponse);
			index++;
		}

		// After the loop, index equals the number of responses read, for example 3 when indexes 0
		// to 2 exist. The count therefore reflects this payload only.
		this.setResponseCount(index);
		if (hasListener) {
			listener.onResponsesLoaded();
		}
		return mediaResponses;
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
	
	public void setImage(PostFeatureImage pfi) {
		this.image = pfi;
	}
	
	public void setImagePath(String n_image_path) {
		this.image_path = n_image_path;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	/**
	 * Also sets hasListener, which is what enables the callback; assigning the field any other way
	 * does not.
	 */
	public void setListener(WallPostListener listener) {
		this.listener = listener;
		this.hasListener = true;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setResponseCount(int responseCount) {
		this.responseCount = responseCount;
	}
	
	public void setSticky (boolean isSticky) {
		this.sticky = isSticky;
	}

	public void setThread(WallThread thread) {
		this.thread = thread;
	}
}
