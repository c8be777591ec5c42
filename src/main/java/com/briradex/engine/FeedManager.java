/*
 * Turns server feed payloads into popover slide tiles and keeps a displayed feed list that changes
 * only through deferred queues. onDispatchedFeed reads numbered entries, refreshes cached user,
 * wall and store objects, and builds one tile for each recognised event type.
 * onFeedRequestReceived queues all of those tiles for the feed, while onGeneralPopoverAlert shows
 * only the first one as a popover. addSlide, removeSlide and deleteFeed only record a change and
 * raise a flag, and update(delta) applies it to feedSlides, so changes show after the next update
 * call. Feed settings sync copies per-event notification and popover prefs and persists the
 * server's last-change time in libGDX Preferences.
 */
package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.orm.CharmItem;
import com.briradex.engine.orm.ShopMachine;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.PostFeatureImage;
import com.briradex.engine.ui.element.ResponseFeatureImage;
import com.briradex.engine.ui.element.ShopCapsuleImage;
import com.briradex.engine.ui.element.ThreadFeatureImage;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.briradex.engine.ui.popovers.PopoverNewPost;
import com.briradex.engine.ui.popovers.PopoverNewResponse;
import com.briradex.engine.ui.popovers.PopoverNewThread;
import com.briradex.engine.ui.popovers.PopoverPostLiked;
import com.briradex.engine.ui.popovers.PopoverThreadLiked;
import com.briradex.engine.ui.popovers.PopoverUserCharmGestured;
import com.briradex.engine.ui.popovers.PopoverUserFriended;
import com.briradex.engine.ui.popovers.PopoverUserGiftCharmItemSent;
import com.briradex.engine.ui.popovers.PopoverUserGiftShopCapsuleSent;
import com.briradex.engine.ui.popovers.PopoverUserGiftVIPSent;
import com.briradex.engine.ui.popovers.PopoverUserGiftedCharmItem;
import com.briradex.engine.ui.popovers.PopoverUserGiftedShopCapsule;
import com.briradex.engine.ui.popovers.PopoverUserGiftedVIP;
import com.briradex.engine.ui.popovers.PopoverUserLiked;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FeedManager {

	/**
	 * Central controller through which every manager, asset, language and sound used here is
	 * reached.
	 */
	EngineController engine;
	/**
	 * The merged feed as displayed; only update() adds to or removes from it.
	 */
	List<SlideBase> feedSlides;
	/**
	 * Slides waiting to be appended by update(), in the order they were queued.
	 */
	List<SlideBase> feedSlidesToAdd;
	/**
	 * Slides waiting to be taken out by update(); the removal runs after the additions of the same
	 * cycle.
	 */
	List<SlideBase> feedSlidesToRemove;
	/**
	 * One PopoverBase per class-name key, created on demand by getSlide; it is separate from the
	 * feed lists.
	 */
	ConcurrentHashMap<String, PopoverBase> allFeedSlides;

	/**
	 * Set by every queueing method and cleared at the end of update(); while it is false, update()
	 * returns at once.
	 */
	boolean updateScheduled;
	/**
	 * Makes update() clear feedSlides before it merges additions, so slides queued in the same
	 * cycle as the delete still appear.
	 */
	boolean deleteFeedScheduled;

	/**
	 * Server time in millis of the last feed-settings change; the constructor loads it from prefs,
	 * and it is 0 if nothing was ever saved.
	 */
	long lastFeedSettingsChange;
	/**
	 * Preference store named from the specializer's package name plus ".feedPrefs"; it holds only
	 * the "lastChange" long.
	 */
	Preferences prefs;

	/**
	 * The nine notification PrefTypes that syncFeedSettings reads as "notif" + event type id.
	 */
	List<PrefType> settingsNotif;
	/**
	 * The nine popover PrefTypes that syncFeedSettings reads as "pop" + event type id.
	 */
	List<PrefType> settingsPopover;
	
	/**
	 * Needs engine.specializer set before this runs, because the prefs file name is built from it.
	 */
	public FeedManager(EngineController engine) {
		this.engine = engine;

		feedSlides = new ArrayList<>();
		feedSlidesToAdd = new ArrayList<>();
		feedSlidesToRemove = new ArrayList<>();
		allFeedSlides = new ConcurrentHashMap<>();

		prefs = Gdx.app.getPreferences(engine.specializer.packageName + ".feedPrefs");
		long lastChange = prefs.getLong("lastChange", 0);
		// Passing false keeps the stored value and avoids writing it straight back to the file it
		// was just read from.
		setLastFeedSettingsChange(lastChange, false);
		
		//cache lists
		settingsNotif = new ArrayList<>();
		// Both lists are built once here so that each sync walks a fixed set instead of rebuilding
		// it.
		settingsPopover = new ArrayList<>();
		
		// Each notif entry has a matching pop entry below in the same position, one pair per feed
		// event kind.
		settingsNotif.add(PrefType.feed_id_new_thread_liked_room_notif);
		settingsNotif.add(PrefType.feed_id_post_on_liked_thread_notif);
		settingsNotif.add(PrefType.feed_id_post_on_owned_thread_notif);
		settingsNotif.add(PrefType.feed_id_post_on_thread_with_owned_post_notif);
		settingsNotif.add(PrefType.feed_id_response_on_owned_post_notif);
		settingsNotif.add(PrefType.feed_id_response_after_owned_response_notif);
		settingsNotif.add(PrefType.feed_id_like_on_owned_thread_notif);
		settingsNotif.add(PrefType.feed_id_like_on_owned_post_notif);
		settingsNotif.add(PrefType.feed_id_like_on_self_notif);

		settingsPopover.add(PrefType.feed_id_new_thread_liked_room_pop);
		settingsPopover.add(PrefType.feed_id_post_on_liked_thread_pop);
		settingsPopover.add(PrefType.feed_id_post_on_owned_thread_pop);
		settingsPopover.add(PrefType.feed_id_post_on_thread_with_owned_post_pop);
		settingsPopover.add(PrefType.feed_id_response_on_owned_post_pop);
		settingsPopover.add(PrefType.feed_id_response_after_owned_response_pop);
		settingsPopover.add(PrefType.feed_id_like_on_owned_thread_pop);
		settingsPopover.add(PrefType.feed_id_like_on_owned_post_pop);
		settingsPopover.add(PrefType.feed_id_like_on_self_pop);
	}

	/**
	 * Does nothing; all setup happens in the constructor.
	 */
	public void init() {

	}

	/**
	 * Synchronized with update(), so a slide queued while a merge is running waits for the next
	 * cycle; it is not in feedSlides until update() runs.
	 */
	public synchronized void addSlide(SlideBase slide) {
		SmartLog.log("FeedManager addSlide " + slide.getClass().getName());
		feedSlidesToAdd.add(slide);
		updateScheduled = true;
	}

	/**
	 * Only raises flags; update() does the clearing. Slides queued with addSlide in the same cycle
	 * are kept, because the clear runs before the merge.
	 */
	public void deleteFeed() {
		deleteFeedScheduled = true;
		updateScheduled = true;
	}

	/**
	 * Returns the live list, not a copy, so callers see the merges that later update() calls make.
	 */
	public synchronized List<SlideBase> getFeedSlides() {
		return feedSlides;
	}

	public long getLastFeedSettingsChange() {
		return lastFeedSettingsChange;
	}

	/**
	 * Lazily creates a plain PopoverBase for an unknown key and then always returns the stored
	 * instance, so two calls with the same name get the same object.
	 */
	public PopoverBase getSlide(String slideClassName) {
		if (!allFeedSlides.containsKey(slideClassName)) {
			PopoverBase tile = new PopoverBase(engine);
			allFeedSlides.put(slideClassName, tile);
		}
		return allFeedSlides.get(slideClassName);
	}

	/**
	 * Reads entries 0, 1, 2... from the payload and returns one tile per recognised event in index
	 * order. feedEvent is true for a feed request and false for a live alert; several cases pass
	 * it to tile.init or run extra live-only actions when it is false.
	 */
	public List<SlideBase> onDispatchedFeed(ISFSObject data, boolean feedEvent) {
		SmartLog.log("feed: " + data.getDump());
		// Server-side "now"; each tile's time-ago text comes from this value and the entry's own
		// creation millis.
		long time = data.getLong("now");

		List<SlideBase> feedSlideList = new ArrayList<>();

		// Indices must be contiguous from 0, because the loop stops at the first missing "f_oid_"
		// key. For example, with keys f_oid_0, f_oid_1 and f_oid_3, only entries 0 and 1 are read.
		// At most 1500 entries are read.
		int maxFeedTiles = 1500;
		boolean getShopUpdates = false;
		for (int i = 0; i < maxFeedTiles; i++) {
			// Every present entry must also carry the "f_eid_", "f_uido_", "f_cm_" and "f_m_"
			// keys, because these are read with no check.
			if (data.containsKey("f_oid_" + i)) {

				int feed_obj_id = data.getInt("f_oid_" + i);
				int feed_event_type_id = data.getInt("f_eid_" + i);
				int feed_user_id_owner = data.getInt("f_uido_" + i);
				long feed_created_millis = data.getLong("f_cm_" + i);
				String feed_message = data.getUtfString("f_m_" + i);

				//optional image
				boolean hasImage = data.containsKey("f_ip_" + i);
				
				// An empty name means no image; each case tests length() > 0 before it attaches
				// one.
				String feedImageName = "";
				if (hasImage) {
					String feedImagePath = data.getUtfString("f_ip_" + i);
					feedImageName = feedImagePath + "";
				}
				
				//optional ids
				int userCharmId0 = -1;
				int userCharmId1 = -1;
				int userCharmId2 = -1;
				int userCharmId3 = -1;
				
				if (data.containsKey("rid0_" + i)) {
					userCharmId0 = data.getInt("rid0_" + i);
				}
				if (data.containsKey("rid1_" + i)) {
					userCharmId1 = data.getInt("rid1_" + i);
				}
				if (data.containsKey("rid2_" + i)) {
					userCharmId2 = data.getInt("rid2_" + i);
				}
				if (data.containsKey("rid3_" + i)) {
					userCharmId3 = data.getInt("rid3_" + i);
				}
				
				// Event types with no case here (for example 10) give no tile. Cases end in
				// continue or break, and both go on to the next index because nothing follows the
				// switch inside the loop.
				switch (feed_event_type_id) {
				case 1:
				case 2:
				case 14:
				{
					// Types 1, 2 and 14 give a new-thread tile. The cached profile for the owner
					// id is overwritten with the name and avatar sent in this entry.
					UserCG userProfile = engine.initializer.getUser(feed_user_id_owner);
					String feed_user_name_owner_avatar = data.getUtfString("f_uavo_" + i);
					String feed_user_name_owner = data.getUtfString("f_uno_" + i);
					
					userProfile.setUsername(feed_user_name_owner);
					userProfile.updateAvatarInfo(feed_user_name_owner_avatar, System.currentTimeMillis());

					//thread object
					WallThread thread = engine.wallManager.getWall(userCharmId0).getWallThread(userCharmId1);
					
					// Thread content travels in its own key, while the entry's message doubles as
					// the thread name and the tile text.
					String feed_thread_content = data.getUtfString("f_tc_" + i);
					
					thread.setName(feed_message); //update thread name by feed
					thread.setContent(feed_thread_content);
					engine.wallManager.lookupThreadIfEmpty(thread); //contents need to be downloaded for updating to local thread obj
					
					// An image is attached only if the shared thread object has none yet, so an
					// image loaded earlier is reused rather than replaced; the asset cacher is
					// handed the new image object to fill in.
					if (feedImageName.length() > 0 && thread.getThreadFeatureImage() == null){
						ThreadFeatureImage threadFeatureImage = new ThreadFeatureImage(engine);
						threadFeatureImage.setImageName(feedImageName);
						engine.assetCacher.loadThreadFeatureImage(feedImageName, threadFeatureImage);
						thread.setThreadFeatureImage(threadFeatureImage);
					}
					
					// The creator is set after the profile refresh above, so the thread points to
					// the updated name and avatar.
					thread.setCreator(userProfile);
					
					PopoverNewThread tile = new PopoverNewThread(engine);
					// Wall-event tiles (types 1 to 9, 11 and 15) always pass true here, whatever
					// feedEvent is; the gift, VIP and charm tiles pass feedEvent.
					tile.init(thread, true, 0, 0, engine.mindim, null, engine.specializer.popoverTileColor, feed_message);

					tile.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(time, feed_created_millis));
					tile.setCreateMillis(feed_created_millis);
					tile.setFeedEventTypeID(feed_event_type_id);
					tile.setFeedUserIDOther(feed_user_id_owner);
					
					engine.roomManager.getRoomGroup(userCharmId0);
					
					feedSlideList.add(tile);
				}
				continue;
				
				case 3:
				case 4:
				case 5:
				{
					// Types 3 to 5 give a new-post tile: the thread name comes from "f_tn_" and
					// the post content from the entry's message.
					UserCG userProfile = engine.initializer.getUser(feed_user_id_owner);
					String feed_user_name_owner_avatar = data.getUtfString("f_uavo_" + i);
					String feed_user_name_owner = data.getUtfString("f_uno_" + i);
					
					String feed_thread_name = data.getUtfString("f_tn_" + i);
					
					userProfile.setUsername(feed_user_name_owner);
					userProfile.updateAvatarInfo(feed_user_name_owner_avatar, System.currentTimeMillis());
					
					WallThread thread = engine.wallManager.getWall(userCharmId0).getWallThread(userCharmId1);
					thread.setName(feed_thread_name);
					WallPost post = thread.getWallPost(userCharmId2);
					post.setContent(feed_message);
					// Same pattern as for threads: the post is looked up when its local content is
					// empty, so it can be filled in.
					engine.wallManager.lookupPostIfEmpty(post); //contents need to be downloaded for updating to local post obj
					
					if (feedImageName.length() > 0 && post.getImage() == null){
						PostFeatureImage postFeatureImage = new PostFeatureImage(engine);
						postFeatureImage.setImageName(feedImageName);
						engine.assetCacher.loadPostFeatureImage(feedImageName, postFeatureImage);
						post.setImage(postFeatureImage);
					}
					
					post.setCreator(userProfile);
					
					PopoverNewPost tile = new PopoverNewPost(engine);
					tile.init(post, true, 0, 0, engine.mindim, null, engine.specializer.popoverPostColor, feed_message);
					tile.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(time, feed_created_millis));
					tile.setCreateMillis(feed_created_millis);
					tile.setFeedEventTypeID(feed_event_type_id);
					tile.setFeedUserIDOther(feed_user_id_owner);
					
					engine.roomManager.getRoomGroup(userCharmId0);
					
					feedSlideList.add(tile);
				}
				continue;
				
				case 6:
				case 7:
				{
					// Types 6 and 7 give a new-response tile reached through all four ids: wall,
					// thread, post, response.
					UserCG userProfile = engine.initializer.getUser(feed_user_id_owner);
					String feed_user_name_owner_avatar = data.getUtfString("f_uavo_" + i);
					String feed_user_name_owner = data.getUtfString("f_uno_" + i);
					
					String feed_thread_name = data.getUtfString("f_tn_" + i);
					
					userProfile.setUsername(feed_user_name_owner);
					userProfile.updateAvatarInfo(feed_user_name_owner_avatar, System.currentTimeMillis());
					
					WallThread thread = engine.wallManager.getWall(userCharmId0).getWallThread(userCharmId1);
					thread.setName(feed_thread_name);
					WallPost post = thread.getWallPost(userCharmId2);
					WallResponse response = post.getResponse(userCharmId3);
					response.setContent(feed_message);
					engine.wallManager.lookupResponseIfEmpty(response); //contents need to be downloaded for updating to local response obj
					
					if (feedImageName.length() > 0 && response.getImage() == null){
						ResponseFeatureImage responseFeatureImage = new ResponseFeatureImage(engine);
						responseFeatureImage.setImageName(feedImageName);
						engine.assetCacher.loadResponseFeatureImage(feedImageName, responseFeatureImage);
						response.setImage(responseFeatureImage);
					}
					
					response.setCreator(userProfile);
					
					PopoverNewResponse tile = new PopoverNewResponse(engine);
					tile.init(response, true, 0, 0, engine.mindim, null, engine.specializer.popoverResponseColor, feed_message);
					tile.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(time, feed_created_millis));
					tile.setCreateMillis(feed_created_millis);
					tile.setFeedEventTypeID(feed_event_type_id);
					tile.setFeedUserIDOther(feed_user_id_owner);
					
					engine.roomManager.getRoomGroup(userCharmId0);
					
					feedSlideList.add(tile);
				}
				continue;
				
				// Type 8 gives a thread-liked tile. The profile is updated only when it is not the
				// local user's object (a reference comparison), so feed data never overwrites the
				// user's own name or avatar.
				case 8:
				{
					UserCG userProfile = engine.initializer.getUser(feed_user_id_owner);
					String feed_user_name_owner_avatar = data.getUtfString("f_uavo_" + i);
					String feed_user_name_owner = data.getUtfString("f_uno_" + i);
					
					String feed_thread_name = data.getUtfString("f_tn_" + i);
					
					if (userProfile != engine.initializer.getSelf()){
						userProfile.setUsername(feed_user_name_owner);
						userProfile.updateAvatarInfo(feed_user_name_owner_avatar, System.currentTimeMillis());
					}
					
					WallThread thread = engine.wallManager.getWall(userCharmId0).getWallThread(userCharmId1);
					
					thread.setName(feed_thread_name);
					
					if (feedImageName.length() > 0 && thread.getThreadFeatureImage() == null){
						ThreadFeatureImage threadFeatureImage = new ThreadFeatureImage(engine);
						threadFeatureImage.setImageName(feedImageName);
						engine.assetCacher.loadThreadFeatureImage(feedImageName, threadFeatureImage);
						thread.setThreadFeatureImage(threadFeatureImage);
					}
					
					PopoverThreadLiked tile = new PopoverThreadLiked(engine);
					tile.init(userProfile, true, 0, 0, engine.mindim, null, engine.specializer.popoverLikedColor, feed_message);
					// The tile keeps the liked thread as well as the liker's profile passed to
					// init.
					tile.setThread(thread);
					tile.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(time, feed_created_millis));
					tile.setCreateMillis(feed_created_millis);
					tile.setFeedEventTypeID(feed_event_type_id);
					tile.setFeedUserIDOther(feed_user_id_owner);
					
					engine.roomManager.getRoomGroup(userCharmId0);
					
					feedSlideList.add(tile);
				}
				continue;
				
				// Type 9 gives a post-liked tile. Post content comes from "f_pc_", while the
				// message is the tile text; no image handling is done for posts here.
				case 9:
				{
					UserCG userProfile = engine.initializer.getUser(feed_user_id_owner);
					String feed_user_name_owner_avatar = data.getUtfString("f_uavo_" + i);
					String feed_user_name_owner = data.getUtfString("f_uno_" + i);
					
					String feed_post_content = data.getUtfString("f_pc_" + i);
					
					if (userProfile != engine.initializer.getSelf()){
						userProfile.setUsername(feed_user_name_owner);
						userProfile.updateAvatarInfo(feed_user_name_owner_avatar, System.currentTimeMillis());
					}
					
					
					WallThread thread = engine.wallManager.getWall(userCharmId0).getWallThread(userCharmId1);
					WallPost postObj = thread.getWallPost(userCharmId2);
					postObj.setContent(feed_post_content);
					
					PopoverPostLiked tile = new PopoverPostLiked(engine);
					tile.init(userProfile, true, 0, 0, engine.mindim, null, engine.specializer.popoverLikedColor, feed_message);
					tile.setPost(postObj);
					tile.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(time, feed_created_millis));
					tile.setCreateMillis(feed_created_millis);
					tile.setFeedEventTypeID(feed_event_type_id);
					tile.setFeedUserIDOther(feed_user_id_owner);
					
					engine.roomManager.getRoomGroup(userCharmId0);
					
					feedSlideList.add(tile);
				}
				continue;

				// Type 11 gives a user-liked tile and touches no wall objects.
				case 11:
				{
					UserCG userProfile = engine.initializer.getUser(feed_user_id_owner);
					String feed_user_name_owner_avatar = data.getUtfString("f_uavo_" + i);
					String feed_user_name_owner = data.getUtfString("f_uno_" + i);
					
					if (userProfile != engine.initializer.getSelf()){
						userProfile.setUsername(feed_user_name_owner);
						userProfile.updateAvatarInfo(feed_user_name_owner_avatar, System.currentTimeMillis());
					}
					
					PopoverUserLiked tile = new PopoverUserLiked(engine);
					tile.init(userProfile, true, 0, 0, engine.mindim, null, engine.specializer.popoverLikedColor, feed_message);
					tile.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(time, feed_created_millis));
					tile.setCreateMillis(feed_created_millis);
					tile.setFeedEventTypeID(feed_event_type_id);
					tile.setFeedUserIDOther(feed_user_id_owner);
	
					feedSlideList.add(tile);
				}
				continue;
				
				// The badge is optional; when "badge_" is absent the tile keeps whatever badge it
				// had from init.
				case 12: // User VIP'd you
				{
					UserCG userProfile = engine.initializer.getUser(feed_user_id_owner);
					String feed_user_name_owner_avatar = data.getUtfString("f_uavo_" + i);
					String feed_user_name_owner = data.getUtfString("f_uno_" + i);
					
					VipBadgeImage badgeImage = null;
					if (data.containsKey("badge_" + i)){
						String img = data.getUtfString("badge_" + i);
						badgeImage = new VipBadgeImage(engine);
						badgeImage.setImageName(img);
						engine.assetCacher.loadVipBadgeImage(img, badgeImage);
					}
					
					if (userProfile != engine.initializer.getSelf()){
						userProfile.setUsername(feed_user_name_owner);
						userProfile.updateAvatarInfo(feed_user_name_owner_avatar, System.currentTimeMillis());
					}
					
					PopoverUserGiftedVIP tile = new PopoverUserGiftedVIP(engine);
					// feedEvent is passed through, so this tile is set up differently for feed
					// lists and live alerts.
					tile.init(userProfile, feedEvent, 0, 0, engine.mindim, null, engine.specializer.popoverGiftVipColor, feed_message);
					
					if (badgeImage != null){
						tile.setVipPopupBadge(badgeImage);
					}
					
					tile.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(time, feed_created_millis));
					tile.setCreateMillis(feed_created_millis);
					tile.setFeedEventTypeID(feed_event_type_id);
					tile.setFeedUserIDOther(feed_user_id_owner);
	
					feedSlideList.add(tile);
					
					// Only live alerts refresh the update bubbles; a bulk feed load does not.
					if (feedEvent == false){
						engine.netManager.checkForUpdateBubbles();
					}
				}
				continue;
				
				// The sender's side: on a live alert it closes the VIP gift screen and shows the
				// localised "ALERT_GIFT_SENT" message.
				case 13: // User vipped someone else
				{
					UserCG userProfile = engine.initializer.getUser(feed_user_id_owner);
					String feed_user_name_owner_avatar = data.getUtfString("f_uavo_" + i);
					String feed_user_name_owner = data.getUtfString("f_uno_" + i);
					
					VipBadgeImage badgeImage = null;
					if (data.containsKey("badge_" + i)){
						String img = data.getUtfString("badge_" + i);
						badgeImage = new VipBadgeImage(engine);
						badgeImage.setImageName(img);
						engine.assetCacher.loadVipBadgeImage(img, badgeImage);
					}
					
					if (userProfile != engine.initializer.getSelf()){
						userProfile.setUsername(feed_user_name_owner);
						userProfile.updateAvatarInfo(feed_user_name_owner_avatar, System.currentTimeMillis());
					}
					
					PopoverUserGiftVIPSent tile = new PopoverUserGiftVIPSent(engine);
					tile.init(userProfile, feedEvent, 0, 0, engine.mindim, null, engine.specializer.popoverGiftVipColor, feed_message);

					if (badgeImage != null){
						tile.setVipPopupBadge(badgeImage);
					}

					
					tile.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(time, feed_created_millis));
					tile.setCreateMillis(feed_created_millis);
					tile.setFeedEventTypeID(feed_event_type_id);
					tile.setFeedUserIDOther(feed_user_id_owner);
	
					feedSlideList.add(tile);
					
					if (feedEvent == false){
						engine.game.closeFragment(EngineController.FragmentStateType.VIP_GIFT);
						engine.alertManager.alert(engine.languageManager.getLang("ALERT_GIFT_SENT"));
					}
				}
				continue;
				
				// Type 15 gives a friended tile, with the same self-guarded profile refresh as the
				// other user events.
				case 15: // User friended
				{
					UserCG userProfile = engine.initializer.getUser(feed_user_id_owner);
					String feed_user_name_owner_avatar = data.getUtfString("f_uavo_" + i);
					String feed_user_name_owner = data.getUtfString("f_uno_" + i);
					
					if (userProfile != engine.initializer.getSelf()){
						userProfile.setUsername(feed_user_name_owner);
						userProfile.updateAvatarInfo(feed_user_name_owner_avatar, System.currentTimeMillis());
					}
					
					PopoverUserFriended tile = new PopoverUserFriended(engine);
					tile.init(userProfile, true, 0, 0, engine.mindim, null, engine.specializer.popoverFriendedColor, feed_message);
					
					tile.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(time, feed_created_millis));
					tile.setCreateMillis(feed_created_millis);
					tile.setFeedEventTypeID(feed_event_type_id);
					tile.setFeedUserIDOther(feed_user_id_owner);
	
					feedSlideList.add(tile);
				}
				continue;
				
				
				// Type 16: the shop machine id is in userCharmId0, and "icon_" is read with no
				// check, so the entry must carry it.
				case 16: // User has received a gift
				{
					UserCG userProfile = engine.initializer.getUser(feed_user_id_owner);
					String feed_user_name_owner_avatar = data.getUtfString("f_uavo_" + i);
					String feed_user_name_owner = data.getUtfString("f_uno_" + i);
					String icon = data.getUtfString("icon_" + i);
					
					
					if (userProfile != engine.initializer.getSelf()){
						userProfile.setUsername(feed_user_name_owner);
						userProfile.updateAvatarInfo(feed_user_name_owner_avatar, System.currentTimeMillis());
					}
					
					PopoverUserGiftedShopCapsule tile = new PopoverUserGiftedShopCapsule(engine);
					tile.init(userProfile, feedEvent, 0, 0, engine.mindim, null, engine.specializer.popoverGiftVipColor, feed_message);
					
					SmartLog.log("CAPSULE feed_id_gifted_shop_capsule icon path: "+icon);
					SmartLog.log("CAPSULE feed_id_gifted_shop_capsule machineId: "+userCharmId0);
					
					ShopMachine machine = engine.storeManager.getShopMachine(userCharmId0); 
					
					// The capsule image is cached on the ShopMachine, so the first entry for a
					// machine starts the load and later entries reuse that object, even if their
					// icon differs.
					if (machine.shopCapsuleImage == null){
						ShopCapsuleImage cachableAssetObjectCapsule = new ShopCapsuleImage(engine);
						cachableAssetObjectCapsule.setImageName(icon);
						engine.assetCacher.loadCachableAsset(icon, cachableAssetObjectCapsule);
						machine.shopCapsuleImage = cachableAssetObjectCapsule;
					}
					
					if (machine.shopCapsuleImage != null){
						tile.setCapsuleImage(machine.shopCapsuleImage);
					}
					
					tile.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(time, feed_created_millis));
					tile.setCreateMillis(feed_created_millis);
					tile.setFeedEventTypeID(feed_event_type_id);
					tile.setFeedUserIDOther(feed_user_id_owner);
	
					feedSlideList.add(tile);
					
					if (feedEvent == false){
						engine.netManager.checkForUpdateBubbles();
					}
					
					// Only one shop overview request is made after the loop, however many gift
					// entries (16, 17, 19, 20) were seen.
					getShopUpdates = true;
				}
				break;

				case 17: // User has sent a gift
				{
					UserCG userProfile = engine.initializer.getUser(feed_user_id_owner);
					String feed_user_name_owner_avatar = data.getUtfString("f_uavo_" + i);
					String feed_user_name_owner = data.getUtfString("f_uno_" + i);
					String icon = data.getUtfString("icon_" + i);
					
					
					if (userProfile != engine.initializer.getSelf()){
						userProfile.setUsername(feed_user_name_owner);
						userProfile.updateAvatarInfo(feed_user_name_owner_avatar, System.currentTimeMillis());
					}
					
					PopoverUserGiftShopCapsuleSent tile = new PopoverUserGiftShopCapsuleSent(engine);
					tile.init(userProfile, feedEvent, 0, 0, engine.mindim, null, engine.specializer.popoverGiftVipColor, feed_message);
					
					// Same machine-level image caching as type 16, for the sender's copy of the
					// gift.
					ShopMachine machine = engine.storeManager.getShopMachine(userCharmId0); 
					
					if (machine.shopCapsuleImage == null){
						ShopCapsuleImage cachableAssetObjectCapsule = new ShopCapsuleImage(engine);
						cachableAssetObjectCapsule.setImageName(icon);
						engine.assetCacher.loadCachableAsset(icon, cachableAssetObjectCapsule);
						machine.shopCapsuleImage = cachableAssetObjectCapsule;
					}
					
					if (machine.shopCapsuleImage != null){
						tile.setCapsuleImage(machine.shopCapsuleImage);
					}
					
					tile.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(time, feed_created_millis));
					tile.setCreateMillis(feed_created_millis);
					tile.setFeedEventTypeID(feed_event_type_id);
					tile.setFeedUserIDOther(feed_user_id_owner);
	
					feedSlideList.add(tile);

					if (feedEvent == false){
						engine.netManager.checkForUpdateBubbles();
					}
					
					getShopUpdates = true;
				}
				break;
				
				// Type 18 gives a charm-gestured tile. The thumbnail is set only if it is already
				// available when checked, so a thumbnail still downloading is not attached.
				case 18: {
					SmartLog.log("FeedManager extracting feed charm gestured popover");
					UserCG userProfile = engine.initializer.getUser(feed_user_id_owner);
					String feed_user_name_owner_avatar = data.getUtfString("f_uavo_" + i);
					String feed_user_name_owner = data.getUtfString("f_uno_" + i);

					userProfile.setUsername(feed_user_name_owner);
					userProfile.updateAvatarInfo(feed_user_name_owner_avatar, System.currentTimeMillis());

					PopoverUserCharmGestured tile = new PopoverUserCharmGestured(engine);
					tile.init(userProfile, feedEvent, 0, 0, engine.mindim, null, engine.specializer.popoverGesturedColor, feed_message);

					StoreManager.CharmBase charmBase = engine.storeManager.getCharmBase(userCharmId0);
					engine.assetCacher.checkCharmThumbnailDowloaded(charmBase);
					if (charmBase.getImageThumbnail() != null){
						tile.setCharmImageThumbnail(charmBase.getImageThumbnail());
					}
					
					// The id is set only when positive, so the default -1 (id absent) leaves the
					// tile's charm id as init left it.
					if (userCharmId0 > 0){
						tile.setUserCharmId(userCharmId0);
					}

					tile.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(time, feed_created_millis));
					tile.setCreateMillis(feed_created_millis);
					tile.setFeedEventTypeID(feed_event_type_id);
					tile.setFeedUserIDOther(feed_user_id_owner);

					feedSlideList.add(tile);
				}
				continue;
				
				// Type 19: the receiver's copy of a charm item gift. userCharmId0 is the charm,
				// userCharmId1 the item, and userCharmId2 is passed on to the tile and
				// getChestItem.
				case 19: {
					UserCG userProfile = engine.initializer.getUser(feed_user_id_owner);
					String feed_user_name_owner_avatar = data.getUtfString("f_uavo_" + i);
					String feed_user_name_owner = data.getUtfString("f_uno_" + i);

					userProfile.setUsername(feed_user_name_owner);
					userProfile.updateAvatarInfo(feed_user_name_owner_avatar, System.currentTimeMillis());

					PopoverUserGiftedCharmItem tile = new PopoverUserGiftedCharmItem(engine);
					tile.init(userProfile, feedEvent, 0, 0, engine.mindim, null, engine.specializer.popoverGiftVipColor, feed_message);
					
					engine.storeManager.getCharmBase(userCharmId0);
					
					StoreManager.ItemBase cachableAssetObject = engine.storeManager.getItemBase(userCharmId1);
					engine.assetCacher.checkItemThumbnailDownloaded(cachableAssetObject);
					// The tile gets the item only when getItemBase returned one.
					if (cachableAssetObject != null){
						tile.setCapsuleImage(cachableAssetObject, userCharmId0, userCharmId2);
					}
					
					//set charm item
					CharmItem charmItemLeveled = engine.storeManager.getUserCharmClientLists(engine.initializer.getSelf().id)
							.getCharm(userCharmId0).getChestItem(userCharmId2, userCharmId1, cachableAssetObject);
					
					tile.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(time, feed_created_millis));
					tile.setCreateMillis(feed_created_millis);
					tile.setFeedEventTypeID(feed_event_type_id);
					tile.setFeedUserIDOther(feed_user_id_owner);
					tile.setCharmItem(charmItemLeveled);

					feedSlideList.add(tile);
					if (feedEvent == false){
						engine.netManager.checkForUpdateBubbles();
					}
					
					getShopUpdates = true;
					break;
				}
				
				case 20: {
					UserCG userProfile = engine.initializer.getUser(feed_user_id_owner);
					String feed_user_name_owner_avatar = data.getUtfString("f_uavo_" + i);
					String feed_user_name_owner = data.getUtfString("f_uno_" + i);

					userProfile.setUsername(feed_user_name_owner);
					userProfile.updateAvatarInfo(feed_user_name_owner_avatar, System.currentTimeMillis());

					PopoverUserGiftCharmItemSent tile = new PopoverUserGiftCharmItemSent(engine);
					tile.init(userProfile, feedEvent, 0, 0, engine.mindim, null, engine.specializer.popoverGiftVipColor, feed_message);
					
					engine.storeManager.getCharmBase(userCharmId0);
					
					StoreManager.ItemBase cachableAssetObject = engine.storeManager.getItemBase(userCharmId1);
					engine.assetCacher.checkItemThumbnailDownloaded(cachableAssetObject);
					if (cachableAssetObject != null){
						tile.setCapsuleImage(cachableAssetObject, userCharmId0, userCharmId2);
					}
					
					// Unlike type 19, which reads the local user's charm lists, this reads the
					// lists of the entry's owner id.
					CharmItem charmItemLeveled = engine.storeManager.getUserCharmClientLists(feed_user_id_owner)
							.getCharm(userCharmId0).getChestItem(userCharmId2, userCharmId1, cachableAssetObject);
					
					tile.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(time, feed_created_millis));
					tile.setCreateMillis(feed_created_millis);
					tile.setFeedEventTypeID(feed_event_type_id);
					tile.setFeedUserIDOther(feed_user_id_owner);
					tile.setCharmItem(charmItemLeveled);

					feedSlideList.add(tile);

					if (feedEvent == false){
						engine.netManager.checkForUpdateBubbles();
					}
					
					getShopUpdates = true;
					break;
				}

			}
			
		} else {
			//finished!
			break;
		}
		
	}
	
	// Sent once after all entries, so a batch with several gift events sends a single request.
	if (getShopUpdates){
		engine.netManager.getShopOverviewInfo();
	}

	// Tiles come back in payload index order; each caller decides the display order.
	return feedSlideList;
}

	/**
	 * Handles a full feed response: the tiles are reversed, so for entries 0, 1, 2 the slides are
	 * queued and announced as 2, 1, 0, and then the game is told the count. They reach feedSlides
	 * on the next update().
	 */
	public void onFeedRequestReceived(ISFSObject data) {


		List<SlideBase> slideList = onDispatchedFeed(data, true);

		Collections.reverse(slideList); //reverse display order

		for (SlideBase slide : slideList) {
			addSlide(slide);
			engine.game.onNewFeedSlide(slide);
		}

		engine.game.feedSlidesCallback(slideList.size());

	}

	/**
	 * Handles a live push: the payload is parsed the same way, but only the first tile is shown as
	 * a popover and any others are dropped. Every element is assumed to be a PopoverBase, which
	 * holds for every tile built above.
	 */
	public void onGeneralPopoverAlert(ISFSObject data) {
		List<SlideBase> slideList = onDispatchedFeed(data, false);

		if (slideList.size() > 0){
			int feedType = ((PopoverBase)slideList.get(0)).getFeedEventTypeID();
			// Type 16 (gift received) plays the gift sound before the popover opens.
			if (feedType == 16){
				engine.playSound(engine.assets.shopOrbGiftReceived, 1f);
			}
			engine.popoverManager.newPopover((PopoverBase) slideList.get(0));
		}
	}

	/**
	 * Queued like addSlide; update() applies removals after additions, so a slide added and
	 * removed in the same cycle ends up removed.
	 */
	public void removeSlide(SlideBase slide) {
		feedSlidesToRemove.add(slide);
		updateScheduled = true;
	}
	
	/**
	 * With save false only memory changes; with true the value is written and flushed, so the next
	 * constructor run loads it.
	 */
	public void setLastFeedSettingsChange(long lastFeedSettingsChange, boolean save) {
		this.lastFeedSettingsChange = lastFeedSettingsChange;
		if (save){
			prefs.putLong("lastChange", lastFeedSettingsChange);
			prefs.flush();
		}
	}
	
	/**
	 * Copies each notif and pop flag present in the payload into the user prefs; absent keys leave
	 * the pref as it was. It then stores "lastChange", which must be present, writes the batched
	 * prefs once, and tells the game the sync is done.
	 */
	public void syncFeedSettings(ISFSObject data){
		SmartLog.logMethod();
		SmartLog.log(data.getHexDump());
		
		for (PrefType type : settingsNotif){
			if (data.containsKey("notif"+type.getFeed_event_type_id())){
				// A batched set only stages the value; the flushSettings call below writes all
				// staged values together.
				engine.userPrefs.setPrefLocallyBatched(type, data.getBool("notif"+type.getFeed_event_type_id()));
			}
		}
		
		for (PrefType type : settingsPopover){
			if (data.containsKey("pop"+type.getFeed_event_type_id())){
				engine.userPrefs.setPrefLocallyBatched(type, data.getBool("pop"+type.getFeed_event_type_id()));
			}
		}

		long lastFeedSettingsChangeMillis = data.getLong("lastChange");
		// Saved with save=true so the value outlives the session through the feed preference file.
		engine.feedManager.setLastFeedSettingsChange(lastFeedSettingsChangeMillis, true);

		// Runs after every flag has been staged, so one write covers the whole sync.
		engine.userPrefs.flushSettings();
		
		// Runs last, so the game sees the stored prefs and timestamp when it reacts.
		engine.game.onFeedSettingsSynced();
	}

	/**
	 * Applies the queued changes in the order clear, add, remove. For example, with feed [A], a
	 * delete, add B and remove A queued, the list becomes [], then [B]; the removal of A finds
	 * nothing.
	 */
	public synchronized void update(float delta) {
		if (!updateScheduled) {
			return;
		}
		SmartLog.log("FeedManager updating list contents");
		if (deleteFeedScheduled) {
			feedSlides.clear();
			deleteFeedScheduled = false;
		}
		// New slides go to the end of the list in queue order.
		for (SlideBase tile : feedSlidesToAdd) {
			feedSlides.add(tile);
			SmartLog.log("FeedManager merging new slide " + tile.getClass().getName());
		}
		feedSlidesToAdd.clear();
		for (SlideBase tile : feedSlidesToRemove) {
			// Removals of slides not in the list are skipped; remove() takes out only the first
			// match, so a slide added twice keeps one copy.
			if (feedSlides.contains(tile)) {
				feedSlides.remove(tile);
			}
		}
		feedSlidesToRemove.clear();
		// Cleared last, so nothing is applied again until another change is queued.
		updateScheduled = false;
	}


}
