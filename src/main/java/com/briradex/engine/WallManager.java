/*
 * Keeps the client-side model of message walls in step with the game server: it turns indexed
 * server payloads into cached Wall, WallThread, WallPost and WallResponse objects and hands the
 * results to the game screens or popover manager. Walls are created lazily and cached by id, and
 * threads, posts and responses are reached through them, so every payload updates the same shared
 * instances. Blocking scrubs those instances, records the ids in the user preferences and restyles
 * any focused card or slide. A most-recent-first list of visited room groups is loaded from libGDX
 * Preferences by init and written back by onDestroy. Share payloads are staged in pending fields
 * and then sent to the platform's share resolver.
 */
package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.Wall;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.cards.ThreadCard;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.PostFeatureImage;
import com.briradex.engine.ui.element.ResponseFeatureImage;
import com.briradex.engine.ui.element.ThreadFeatureImage;
import com.briradex.engine.ui.popovers.PopoverBoardModerated;
import com.briradex.engine.ui.slides.PostResponseSubSlide;
import com.briradex.engine.ui.slides.SlideWallPost;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is created with the engine controller and reached elsewhere as engine.wallManager;
 * it holds the focus items, paging cursors and pending values that the UI reads and writes between
 * server round trips.
 */
public class WallManager {
    /**
     * Set by callers before the submission terms are shown; onSubmissionTermsAgreed checks thread,
     * then post, then reply, and clears only the flag it acted on.
     */
    public boolean postSubmitRequested;
    public boolean replySubmitRequested;
    public boolean threadSubmitRequested;

    // local components
    private ThreadCard focusThreadCard;
    /**
     * Focused post slide; blockPost closes and restyles it when it is not null.
     */
    private SlideWallPost focusSlideWallPost;
    /**
     * Focused response sub-slide; blockResponse only retitles it.
     */
    private PostResponseSubSlide focusSlideWallResponse;
    /**
     * Focused model objects, set through the setters; onSubmitThreadSuccess sets the thread to the
     * one just created.
     */
    WallThread focusWallThread;
    WallPost focusWallPost;
    WallResponse focusWallResponse;

    // engine
    EngineController engine;
    RoomGroupCG focusRoomGroup;
    List<Wall> walls;
    /**
     * Cache of walls by id, filled only by getWall, so each id maps to one Wall instance across
     * all payloads.
     */
    Map<Integer, Wall> allWalls;
    String blockedPlaceholder = "blocked";
    /**
     * Recently visited room groups with the most recent at index 0, stored under the keys
     * "lstrm_0", "lstrm_1" and so on.
     */
    List<RoomGroupCG> lastWalls;
    /**
     * Preferences store opened in the constructor under the package name plus ".wallPrefs".
     */
    Preferences prefs;
    // focus prefs
    int currentTopThreadsIndex;
    int currentFavThreadsIndex;
    private int userCreatedThreadIndex;
    // pending
    String pendingShareLink;
    String pendingImageLink;
    String pendingShareTitle;
    String pendingShareContent;
    /**
     * Name of the thread to share automatically; compared with the first thread of the next
     * basic-thread payload.
     */
    String autoShareTileName;
    /**
     * Colour and image path chosen for a thread that is being created, held here between screens
     * through the accessors.
     */
    Color pendingNewThreadColor;
    String pendingNewThreadImagePath;

    // Implicit Flags
    boolean navigationLinkedToRoom;
    /**
     * Offset of the last posts request; "No active posts!" is shown only when an empty answer
     * arrives for the first page (offset below 1).
     */
    private int lastPostsRequestStartingIndex;


    /**
     * Set by scheduleAutoShareTile and cleared by the next onBasicThreadReceived that yields at
     * least one thread, whether or not the name matched.
     */
    boolean autoShareTileScheduled;



    /**
     * Reads entries indexed from 0 ("oid_0", "oid_1", ...) and stops at the first missing "oid_"
     * key or after 1500 entries, building one moderation popover per entry. For example, a payload
     * holding oid_0 and oid_1 but no oid_2 yields two slides in index order.
     */
    private List<SlideBase> extractBoardModActionSlides(ISFSObject isfsObject){
        List<SlideBase> results = new ArrayList<SlideBase>();
        // Server-supplied reference time; each entry's age text is measured against it rather than
        // against the device clock.
        long now = isfsObject.getLong("now");
        for(int i = 0; i < 1500; i++){
            if(!isfsObject.containsKey("oid_" + i))
                break;

            int uid = isfsObject.getInt("oid_" + i);

            int modUid = isfsObject.getInt("mod_uid_" + i);
            long postMillis = isfsObject.getLong("ac_tm_" + i);
            String modType = isfsObject.getUtfString("mod_type_" + i);
            String modComment = isfsObject.getUtfString("mod_cmnt_" + i);
            String content = isfsObject.getUtfString("cont_" + i);
            String creatorUn = isfsObject.getUtfString("cr_un_" + i);

            // The moderator user object comes from the engine's user cache by moderator id.
            UserCG moderatorCG = engine.initializer.getUser(modUid);
            String modAvatarPath = isfsObject.getUtfString("mod_av_path_" + i);
            String modUn = isfsObject.getUtfString("mod_un_" + i);
            // Only other users are refreshed with the payload's name and avatar; the local user's
            // own object is left as it is.
            if(moderatorCG != engine.initializer.getSelf()) {
                moderatorCG.setUsername(modUn);
                moderatorCG.updateAvatarInfo(modAvatarPath, System.currentTimeMillis());
            }

            // Default background is the liked colour; the two restoring action types use the tile
            // colour instead, and several types are recoloured again after init below.
            Color bgColor = engine.specializer.popoverLikedColor;
            if(modType.equals("un-muted") || modType.equals("upload ability restored"))
                bgColor = engine.specializer.popoverTileColor;

            // The popover is initialised with the chosen colour and the action type string, then
            // filled with the moderator comment, the affected content, the creator name and the
            // four ids that locate the moderated item.
            PopoverBoardModerated popoverBoardModerated = new PopoverBoardModerated(engine);
            popoverBoardModerated.init(moderatorCG, true, 0, 0,
                    engine.mindim, null, bgColor,
                    modType);
            popoverBoardModerated.setSubMessage(modComment);
            popoverBoardModerated.setMessage(content);
            popoverBoardModerated.setCreatorUn(creatorUn);
            // Each entry is expected to carry all four id keys (wall, thread, post, response), as
            // they are read without a containsKey check.
            popoverBoardModerated.wallId = isfsObject.getInt("wid_" + i);
            popoverBoardModerated.threadId = isfsObject.getInt("tid_" + i);
            popoverBoardModerated.postId = isfsObject.getInt("pid_" + i);
            popoverBoardModerated.responseId = isfsObject.getInt("rid_" + i);


            // Time-ago text is built from the server's "now" and the action time; the raw action
            // time is also stored on the popover.
            popoverBoardModerated.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(now, postMillis));
            popoverBoardModerated.setCreateMillis(postMillis);
            popoverBoardModerated.setFeedUserIDOther(modUid);

            // Exact string matches on the action type override the background set at init; types
            // not listed here keep that colour.
            if(modType.equals("removed a tile"))
                popoverBoardModerated.setBgColor(Color.valueOf("9ddfaf"));
            else if(modType.equals("reinstated a tile"))
                popoverBoardModerated.setBgColor(Color.valueOf("e5fdc3"));
            else if(modType.equals("removed a post"))
                popoverBoardModerated.setBgColor(Color.valueOf("8fbe00"));
            else if(modType.equals("reinstated a post"))
                popoverBoardModerated.setBgColor(Color.valueOf("aee238"));
            else if(modType.equals("removed a response"))
                popoverBoardModerated.setBgColor(Color.valueOf("d1f1a5"));
            else if(modType.equals("reinstated a response"))
                popoverBoardModerated.setBgColor(Color.valueOf("effab5"));
            else if(modType.equals("removed a tile picture"))
                popoverBoardModerated.setBgColor(Color.valueOf("eacded"));
            else if(modType.equals("removed a post picture"))
                popoverBoardModerated.setBgColor(Color.valueOf("eacded"));
            else if(modType.equals("removed a response picture"))
                popoverBoardModerated.setBgColor(Color.valueOf("eacded"));

            results.add(popoverBoardModerated);
        }
        return results;
    }
    /**
     * Overwrites all four pending share values at once, replacing any earlier staged share.
     */
    private void setPendingShare(String link, String imageUrl, String title, String content){
        pendingShareLink = link;
        pendingImageLink = imageUrl;
        pendingShareTitle = title;
        pendingShareContent = content;
    }

    /**
     * Only creates empty containers and opens the preferences store; the recent-walls list stays
     * empty until init loads it.
     */
    public WallManager(EngineController engine){
        this.engine = engine;
        allWalls = new HashMap<Integer, Wall>();
        walls = new ArrayList<Wall>();
        lastWalls = new ArrayList<RoomGroupCG>();

        // focus prefs
        currentTopThreadsIndex = 0;
        currentFavThreadsIndex = 0;
        userCreatedThreadIndex = 0;

        navigationLinkedToRoom = true;

        prefs = Gdx.app.getPreferences(engine.specializer.packageName + ".wallPrefs");
    }

    /**
     * Moves the group to the front, so the list holds no duplicates; hidden groups are ignored.
     * Example: [A, B, C] with B added becomes [B, A, C], and adding D then gives [D, B, A, C]. The
     * list is not capped here; persistLastWalls limits what is saved.
     */
    public void addToLastWalls(RoomGroupCG rg){
        if(rg.isHidden())
            return;
        if(!lastWalls.contains(rg))
            lastWalls.add(0, rg);
        else{
            lastWalls.remove(rg);
            lastWalls.add(0, rg);
        }
    }

    /**
     * Scrubs the cached post in place and records its wall, thread and post ids in the user
     * preferences. Because the same WallPost instance stays cached, onDispatchedPosts later sees
     * it as blocked and keeps the scrubbed values instead of the server's.
     */
    public void blockPost(WallPost post){

        // If a post slide is focused, it is closed and given the blocked title and a black
        // background.
        if(focusSlideWallPost != null){
            focusSlideWallPost.close();
            focusSlideWallPost.titleLabel.setContent("Blocked");
            focusSlideWallPost.bgColor = Color.BLACK;
        }
        post.setContent("Blocked");
        post.setImage(null);
        post.setLikeCount(0);
        // The owning thread is told about the block before the post's own blocked flag is set.
        post.getThread().blockPost(post);
        post.setBlocked(true);
        post.setCreator(null);
        post.setResponseCount(0);
        post.setFavorite(false);
        engine.userPrefs.blockWallPost(post.getThread().getWall().getId(),post.getThread().getId(),post.getId());

    }

    /**
     * Same scrubbing as blockPost but for a response: the owning post is told, the focused
     * response sub-slide is retitled (not closed), and the ids are stored.
     */
    public void blockResponse(WallResponse response){
        response.setContent("Blocked");
        response.setImage(null);
        response.setLikeCount(0);
        response.getPost().blockResponse(response);
        response.setBlocked(true);
        response.setCreator(null);
        response.setResponseCount(0);
        response.setFavorite(false);
        if(focusSlideWallResponse != null){
            focusSlideWallResponse.titleLabel.setContent("Blocked");
        }
        // The ids are collected by walking response to post to thread to wall.
        engine.userPrefs.blockWallResponse(response.getPost().getThread().getWall().getId(), response.getPost().getThread().getId(), response.getPost().getId(), response.getId());
    }

    /**
     * Restyles the focused card and scrubs the cached thread, then stores the wall and thread ids
     * in the user preferences.
     */
    public void blockTile(WallThread thread){

        if(focusThreadCard != null){
            // turn the card back to its front side
            if(focusThreadCard.flippedToBack) {
                // The card is flipped only when it shows its back, so it always ends on its front
                // with the blocked title.
                focusThreadCard.flip();
            }
            focusThreadCard.titleLabel.setContent("Blocked");
            focusThreadCard.topSprite.setColor(Color.BLACK);
            focusThreadCard.unameLabel.setContent("   ");
            focusThreadCard.replyCountLabel.setContent("0");
            // Both card sprites go back to the plain card-top region in black, and the
            // image-assigned flag is cleared.
            focusThreadCard.topSprite.setRegion(engine.assets.cardTop);
            focusThreadCard.topSpriteImage.setRegion(engine.assets.cardTop);
            focusThreadCard.topSpriteImage.setColor(Color.BLACK);
            focusThreadCard.imageAssignedToSprite = false;
            focusThreadCard.thread = thread;
        }
        thread.setContent("Blocked");
        thread.setName("Blocked");
        // These are the same values onDispatchedThreads applies to blocked threads, so both paths
        // show a blocked tile the same way.
        thread.setColorHex("000000ff");
        thread.setCreator(null);
        thread.getWall().blockThread(thread);
        thread.setThreadFeatureImage(null);
        thread.setBlocked(true);
        thread.setLikeCount(0);
        thread.setPostCount(0);
        engine.userPrefs.blockWallTile(thread.getWall().getId(), thread.getId());

    }



    /**
     * Opens the thread view, clears the game's animation thread and reports the thread submission
     * as successful; called after a thread is created and from the sticky branch of the post
     * picture upload callback.
     */
    public void doDelayedThreadTransition(){
        // perform transition into thread
        engine.wallManager.onThreadClicked();
        // clear anim thread
        engine.game.clearAnimThread();
        engine.game.onSubmitThreadSuccess();
    }

    public int getFavThreadIndex(){
        return currentFavThreadsIndex;
    }

    public RoomGroupCG getFocusRoomGroup(){
        return focusRoomGroup;
    }

    public SlideWallPost getFocusSlideWallPost(){
        return focusSlideWallPost;
    }

    public PostResponseSubSlide getFocusSlideWallResponse(){
        return focusSlideWallResponse;
    }

    public ThreadCard getFocusThreadCard(){
        return focusThreadCard;
    }

    public WallPost getFocusWallPost(){
        return focusWallPost;
    }

    public WallResponse getFocusWallResponse(){
        return focusWallResponse;
    }

    public WallThread getFocusWallThread(){
        return focusWallThread;
    }

    public List<RoomGroupCG> getLastWalls(){
        return lastWalls;
    }

    /**
     * Hidden groups are collected first and removed in a second loop, because removing during the
     * for-each would throw ConcurrentModificationException. The shared list is changed in place
     * and returned, not a copy.
     */
    public List<RoomGroupCG> getLastWallsAndFilter(){
        List<RoomGroupCG> markedForDeletion = new ArrayList<RoomGroupCG>();
        for(RoomGroupCG rg : lastWalls){
            if(rg.isHidden())
                markedForDeletion.add(rg);
        }
        for(RoomGroupCG rg : markedForDeletion){
            lastWalls.remove(rg);
        }
        return lastWalls;
    }

    public Color getPendingNewThreadColor(){
        return pendingNewThreadColor;
    }

    public String getPendingNewThreadImagePath(){
        return pendingNewThreadImagePath;
    }

    public int getThreadIndex(){
        return currentTopThreadsIndex;
    }
    public int getUserCreatedThreadIndex() { return userCreatedThreadIndex; }

    /**
     * Returns the cached wall or creates, caches and returns a new one, so repeated calls with the
     * same id (for example 7) give the same instance. The room group is attached only at creation
     * and only if the room manager knows the id.
     */
    public Wall getWall(int id){
        if(allWalls.containsKey(id))
            return allWalls.get(id);
        Wall wall = new Wall(engine);
        wall.setId(id);
        allWalls.put(id, wall);
        if(engine.roomManager.getRoomGroup(id) != null)
            wall.setRoomGroup(engine.roomManager.getRoomGroup(id));
        return wall;

    }

    /**
     * Call once after construction; a second call appends the persisted groups again, since
     * loading adds without checking for duplicates.
     */
    public void init(){
        loadPersistedLastWalls();
    }

    public boolean isNavigationLinkedToRoom(){
        return navigationLinkedToRoom;
    }

    /**
     * Pages forward. On a fresh table where first and last active order ids are equal, the request
     * starts at that id; otherwise it starts just past the last shown one. Example: first 0, last
     * 0 requests from 0; first 0, last 11 requests from 12.
     */
    public void loadInitialRoomGroups(CardTable table){
        table.pageDirection = 1.0f;
        if(table.getFirstActiveOrderId() == table.getLastActiveOrderId())
            engine.netManager.getTopRoomGroupsCG(table.getLastActiveOrderId(), table.getCurrentPageCards());
        else
            engine.netManager.getTopRoomGroupsCG(table.getLastActiveOrderId() + 1, table.getCurrentPageCards());
    }

    /**
     * Same start rule as loadInitialRoomGroups; the user-created list request takes only the start
     * id, while the top-threads request also passes the focused room group and the page size.
     */
    public void loadInitialThreads(CardTable table){
        table.pageDirection = 1.0f;
        if(table.isUserTileCreatedList()){
            if(table.getFirstActiveOrderId() == table.getLastActiveOrderId())
                engine.netManager.getUserCreatedThreads(table.getLastActiveOrderId());
            else
                engine.netManager.getUserCreatedThreads(table.getLastActiveOrderId() + 1);
        }else {
            if(table.getFirstActiveOrderId() == table.getLastActiveOrderId())
                engine.netManager.getTopThreads(getFocusRoomGroup(), table.getLastActiveOrderId(), table.getCurrentPageCards());
            else
                engine.netManager.getTopThreads(getFocusRoomGroup(), table.getLastActiveOrderId() + 1, table.getCurrentPageCards());
        }
    }

    /**
     * Reads slots 0 through 19; empty or null slots are skipped without ending the loop, and each
     * name is resolved to a room group through the room manager.
     */
    public void loadPersistedLastWalls(){
        for(int i = 0; i < 20; i++) {
            String persistedRoomName = prefs.getString("lstrm_" + i);
            if (persistedRoomName != null){
                if(persistedRoomName.length() > 0){
                    RoomGroupCG rg = engine.roomManager.getRoomGroup(persistedRoomName);
                    lastWalls.add(rg);
                }
            }
        }
    }

    /**
     * Parses the payload; when an auto share is scheduled and the first thread's name equals the
     * scheduled name, that thread is shared and an alert shown. An empty payload leaves the
     * schedule pending.
     */
    public void onBasicThreadReceived(ISFSObject isfsObject){
        SmartLog.logMethod();
        SmartLog.log("WallManager onBasicThreadReceived() ");
        List<WallThread> threads = onDispatchedThreads(isfsObject);
        if(threads.size() > 0){
            if(autoShareTileScheduled){
                WallThread thread = threads.get(0);
                if(thread.getName().equals(autoShareTileName)){
                    shareTile(thread, true);
                    engine.alertManager.alert("auto share!");
                }
                autoShareTileScheduled = false;
                autoShareTileName = "";

            }
        }
    }

    /**
     * The end flag depends only on whether the "end" key is present, not on its value.
     */
    public void onBoardModActionsReceived(ISFSObject isfsObject) {
        List<SlideBase> slides = extractBoardModActionSlides(isfsObject);
        SmartLog.log("onUserModActionsReceived size: " + slides.size());
        boolean end = false;
        if(isfsObject.containsKey("end"))
            end = true;
        engine.game.onBoardModActionsReceived(slides, end);
    }

    /**
     * Saves the recent-walls list so the next init can restore it.
     */
    public void onDestroy(){
        persistLastWalls();
    }

    /**
     * Top-level "wall_id" and "thread_id" are defaults, and per-entry keys replace them for that
     * entry and all later ones. Example: wall_id 3 with wall_id_1 5 puts entry 0 in wall 3 and
     * entries 1 and 2 in wall 5. Entries run from index 0 until a "post_id_" key is missing, up to
     * 1500.
     */
    public List<WallPost> onDispatchedPosts(ISFSObject ism){
        int wallId = -1, threadId = -1;
        if(ism.containsKey("wall_id"))
            wallId = ism.getInt("wall_id");
        if(ism.containsKey("thread_id"))
            threadId = ism.getInt("thread_id");
        List<WallPost> posts = new ArrayList<WallPost>();
        for(int i = 0; i < 1500; i++){
            if(!ism.containsKey("post_id_" + i))
                break;
            if(ism.containsKey("wall_id_" + i))
                wallId = ism.getInt("wall_id_" + i);
            Wall wall = getWall(wallId);
            if(ism.containsKey("thread_id_" + i))
                threadId = ism.getInt("thread_id_" + i);
            WallThread thread = wall.getWallThread(threadId);
            String content = ism.getUtfString("content_" + i);
            int postId = ism.getInt("post_id_" + i);
            // 99999 is the order id used when the entry has none.
            int orderId = 99999;
            if(ism.containsKey("p_o_id_" + i))
                orderId = ism.getInt("p_o_id_" + i);
            int likeCount = ism.getInt("l_c_" + i);
            int responseCount = ism.getInt("rc_" + i);
            long createMillis = ism.getLong("cr_t_" + i);
            boolean fav = false;
            boolean sticky = false;
            if(ism.containsKey("fav_" + i))
                fav = ism.getBool("fav_" + i);
            if(ism.containsKey("sticky_" + i))
                sticky = ism.getBool("sticky_" + i);
            String imagePath = ism.getUtfString("im_pa_" + i);
            String creatorAvatarImageName = ism.getUtfString("av_cr_" + i);
            String creatorUn = ism.getUtfString("un_cr_" + i);
            int creatorGid = ism.getInt("uid_c_" + i);
            // The creator is refreshed for every entry, including blocked posts whose creator is
            // then cleared below.
            UserCG creator = engine.initializer.getUser(creatorGid);
            creator.setUsername(creatorUn);
            creator.updateAvatarInfo(creatorAvatarImageName, createMillis);
            if(ism.containsKey("u_po_co_" + i))
                creator.setBoardPostBoxColor(Color.valueOf(ism.getUtfString("u_po_co_" + i)));

            // The post comes from its thread, so the new values land on the shared cached object.
            WallPost post = thread.getWallPost(postId);
            post.setOrderId(orderId);
            // Blocked posts keep their blocked values; only the order id and sticky flag come from
            // the payload.
            if(!post.isBlocked){
                post.setContent(content);
                post.setCreator(creator);
                post.setResponseCount(responseCount);
                post.setLikeCount(likeCount);
                post.setSticky(sticky);
                post.setFavorite(fav);
                post.setImagePath(imagePath);
                // A feature image is created and loaded only when the post has none yet; a later
                // payload with another path updates the stored path but keeps the existing image.
                if(imagePath.length() > 0){
                    if(post.getImage() == null){
                        PostFeatureImage image = new PostFeatureImage(engine);
                        image.setImageName(imagePath);
                        engine.assetCacher.loadPostFeatureImage(imagePath, image);
                        post.setImage(image);
                    }
                }
            }else{
                post.setContent("Blocked");
                post.setCreator(null);
                post.setResponseCount(0);
                post.setLikeCount(0);
                post.setSticky(sticky);
                post.setFavorite(false);
            }
            posts.add(post);
        }
        return posts;
    }

    /**
     * Same parsing as onDispatchedPosts with wall and thread carry-forward; a missing "post_id_"
     * entry key falls back to -1.
     */
    public List<WallResponse> onDispatchedResponses(ISFSObject ism){
        int wallId = -1, threadId = -1;
        if(ism.containsKey("wall_id"))
            wallId = ism.getInt("wall_id");
        if(ism.containsKey("thread_id"))
            threadId = ism.getInt("thread_id");
        List<WallResponse> responses = new ArrayList<WallResponse>();
        for(int i = 0; i < 1500; i++){
            if(!ism.containsKey("resp_id_" + i))
                break;
            if(ism.containsKey("wall_id_" + i))
                wallId = ism.getInt("wall_id_" + i);
            Wall wall = getWall(wallId);
            if(ism.containsKey("thread_id_" + i))
                threadId = ism.getInt("thread_id_" + i);
            WallThread thread = wall.getWallThread(threadId);

            int postId = -1;
            if(ism.containsKey("post_id_" + i))
                postId = ism.getInt("post_id_" + i);
            WallPost post = thread.getWallPost(postId);

            int popId = -1;
            // Always true here, because the loop stops at the first index without a "resp_id_"
            // key.
            if(ism.containsKey("resp_id_" + i))
                popId = ism.getInt("resp_id_" + i);
            WallResponse response = post.getResponse(popId);

            String content = ism.getUtfString("content_" + i);
            // Links the response to its thread in addition to the post that owns it.
            response.setThread(thread);
            SmartLog.log("onDispatchedResponses response id: " + popId);



            int orderId = 99999;
            if(ism.containsKey("p_o_id_" + i))
                orderId = ism.getInt("p_o_id_" + i);
            int likeCount = ism.getInt("l_c_" + i);
            long createMillis = ism.getLong("cr_t_" + i);
            boolean fav = false;
            boolean sticky = false;
            if(ism.containsKey("fav_" + i))
                fav = ism.getBool("fav_" + i);
            if(ism.containsKey("sticky_" + i))
                sticky = ism.getBool("sticky_" + i);
            String imagePath = ism.getUtfString("im_pa_" + i);
            String creatorAvatarImageName = ism.getUtfString("av_cr_" + i);
            String creatorUn = ism.getUtfString("un_cr_" + i);
            int creatorGid = ism.getInt("uid_c_" + i);
            UserCG creator = engine.initializer.getUser(creatorGid);
            creator.setUsername(creatorUn);
            creator.updateAvatarInfo(creatorAvatarImageName, createMillis);

            response.setOrderId(orderId);
            // For blocked responses the blocked state is asserted again and the image cleared, so
            // the payload cannot bring back content.
            if(!response.isBlocked){
                response.setContent(content);
                response.setCreator(creator);
                response.setLikeCount(likeCount);
                response.setFavorite(fav);
                response.setImagePath(imagePath);
                if(imagePath.length() > 0){
                    if(response.getImage() == null){
                        ResponseFeatureImage image = new ResponseFeatureImage(engine);
                        image.setImageName(imagePath);
                        engine.assetCacher.loadResponseFeatureImage(imagePath, image);
                        response.setImage(image);
                    }
                }
            }else{
                response.setContent("Blocked");
                response.setImage(null);
                response.setLikeCount(0);
                response.setBlocked(true);
                response.setCreator(null);
                response.setResponseCount(0);
                response.setFavorite(false);
            }
            responses.add(response);
        }
        return responses;
    }

    /**
     * Only the wall id carries forward from entry to entry here; each thread's own id is read per
     * entry. Whether a thread is blocked is asked of its wall.
     */
    public List<WallThread> onDispatchedThreads(ISFSObject ism){

        int wallId = -1;
        if(ism.containsKey("wall_id"))
            wallId = ism.getInt("wall_id");
        List<WallThread> threads = new ArrayList<WallThread>();
        for(int i = 0; i < 1500; i++){
            if(!ism.containsKey("thread_id_" + i))
                break;
            SmartLog.log("WallManager extracting thread " + i);
            if(ism.containsKey("wall_id_" + i))
                wallId = ism.getInt("wall_id_" + i);

            Wall wall = getWall(wallId);

            String name = ism.getUtfString("name_" + i);
            int id = ism.getInt("thread_id_" + i);
            int orderId = 99999;
            if(ism.containsKey("t_o_id_" + i))
                orderId = ism.getInt("t_o_id_" + i);
            int likeCount = ism.getInt("l_c_" + i);
            int postCount = ism.getInt("p_c_" + i);
            long createMillis = ism.getLong("cr_t_" + i);
            // Favourite and content are applied only when present, so a payload without them keeps
            // the earlier values. Example: a thread marked favourite stays favourite if the next
            // payload lacks "fav_".
            boolean fav;
            boolean favExists = false;
            if(ism.containsKey("fav_" + i)){
                favExists = true;
                fav = ism.getBool("fav_" + i);
            }else fav = false;
            String content = "";
            boolean exists = false;
            if(ism.containsKey("cntnt_" + i)){
                exists = true;
                content = ism.getUtfString("cntnt_" + i);
            }
            String imagePath = ism.getUtfString("im_pa_" + i);
            String colorHex = ism.getUtfString("col_" + i);
            String creatorAvatarImageName = ism.getUtfString("av_cr_" + i);
            String creatorUn = ism.getUtfString("un_cr_" + i);
            int creatorGid = ism.getInt("uid_c_" + i);

            SmartLog.log("Wall dispatched thread un: " + creatorUn);
            SmartLog.log("Wall dispatched thread name: " + name);
            UserCG creator = engine.initializer.getUser(creatorGid);
            creator.setUsername(creatorUn);


            creator.updateAvatarInfo(creatorAvatarImageName, createMillis);

            WallThread thread = wall.getWallThread(id);
            boolean isBlocked = wall.isThreadBlocked(thread);
            SmartLog.log("Wall dispatched thread order id: " + orderId);
            thread.setOrderId(orderId);
            if(!isBlocked){
                thread.setName(name);
                thread.setColorHex(colorHex);
                thread.setCreator(creator);
                thread.setLikeCount(likeCount);
                thread.setPostCount(postCount);

                if(favExists)
                    thread.setFavorite(fav);
                if(exists)
                    thread.setContent(content);
                SmartLog.log("WallManager loading thread name " + name);
                // As with posts, the feature image is created once; a thread that already has one
                // keeps it.
                if(imagePath.length() > 0){
                    if(thread.getThreadFeatureImage() == null){
                        SmartLog.log("WallManager loading thread image " + imagePath);
                        ThreadFeatureImage image = new ThreadFeatureImage(engine);
                        image.setImageName(imagePath);
                        engine.assetCacher.loadThreadFeatureImage(imagePath, image);
                        thread.setThreadFeatureImage(image);
                    }

                }
            }else{
                // Blocked threads are scrubbed again on every payload so server data never
                // replaces the blocked look.
                thread.setBlocked(true);
                thread.setName("Blocked");
                thread.setColorHex("000000ff");
                thread.setCreator(null);
                thread.setLikeCount(0);
                thread.setPostCount(0);
                thread.setThreadFeatureImage(null);
                thread.setContent("Blocked");
            }

            threads.add(thread);
        }
        return threads;
    }

    /**
     * The "max_reached" flag is passed on with the parsed threads so the game can tell whether
     * more pages exist.
     */
    public void onFavThreadsRequestReceived(ISFSObject ism){
        SmartLog.log("WallManager onFavThreadsRequestReceived(): ");
        SmartLog.log("WallManager onDispatchedThreads GETTING_FAV_WALL_THREADS\n" + ism.getDump());
        List<WallThread> threads = onDispatchedThreads(ism);
        boolean maxReached = ism.getBool("max_reached");
        engine.game.onFavWallThreads(threads, maxReached);
    }

    public void onLikedPostsRequestReceived(ISFSObject ism){
        SmartLog.log("WallManager onLikedPostsRequestReceived(): ", SmartLog.LogFocus.PM);
        List<WallPost> posts = onDispatchedPosts(ism);
        engine.game.onFavThreadPosts(posts);

    }

    /**
     * Only the first post of the alert payload is shown as a popover.
     */
    public void onNewPostAlert(ISFSObject ism){
        List<WallPost> posts = onDispatchedPosts(ism);
        if(posts.size() > 0){
            engine.popoverManager.newPost(posts.get(0));
        }

    }

    public void onNewResponseAlert(ISFSObject ism){
        List<WallResponse> responses = onDispatchedResponses(ism);
        if(responses.size() > 0)
            engine.popoverManager.newResponse(responses.get(0));
    }

    public void onNewThreadAlert(ISFSObject ism){
        List<WallThread> threads = onDispatchedThreads(ism);
        if(threads.size() > 0)
            engine.popoverManager.newThread(threads.get(0));
    }

    /**
     * Parses the posts to update the cache; a sticky post leads into the thread view, any other
     * post just reports success, and the waiting overlay is closed in both cases.
     */
    public void onPostPicUploadCallback(ISFSObject ism){
        SmartLog.log("onPostPicUploadCallback");
        List<WallPost> posts = onDispatchedPosts(ism);
        boolean sticky = ism.getBool("isSticky");
        if(sticky){
            doDelayedThreadTransition();
            engine.stopWaitingOverlay();
        } else {
            engine.game.onSubmitPostSuccess();
            engine.stopWaitingOverlay();
        }

    }

    public void onResponsePicUploadCallback(ISFSObject ism){
        SmartLog.log("onPostPicUploadCallback");
        List<WallResponse> responses = onDispatchedResponses(ism);
        engine.game.onSubmitResponseSuccess();
        engine.stopWaitingOverlay();
    }

    /**
     * Parsing of this payload is done by the wall named in "wall_id" rather than by
     * onDispatchedResponses here.
     */
    public void onResponsesRequestReceived(ISFSObject ism){
        SmartLog.log("WallManager onResponsesRequestReceived(): ", SmartLog.LogFocus.PM);
        Wall wall = getWall(ism.getInt("wall_id"));
        List<WallResponse> responses = wall.onDispatchedResponses(ism);
        engine.game.onNewPostResponses(responses);
    }

    /**
     * Opens the form for whichever submission was waiting on the terms, checking thread, then
     * post, then reply.
     */
    public void onSubmissionTermsAgreed() {
        if(threadSubmitRequested){
            engine.game.openFragment(EngineController.FragmentStateType.NEW_THREAD, true);
            threadSubmitRequested = false;
        } else if (postSubmitRequested){
            engine.game.openFragment(EngineController.FragmentStateType.NEW_POST, true);
            postSubmitRequested = false;
        } else if (replySubmitRequested){
            engine.game.openFragment(EngineController.FragmentStateType.NEW_RESPONSE, true);
            replySubmitRequested = false;
        }
    }

    /**
     * A negative post id only closes the waiting overlay. Otherwise, when the feature-picture
     * check returns false, the overlay is closed and success reported at once; when it returns
     * true the overlay stays up. A post with positive post and thread ids is then marked
     * favourite.
     */
    public void onSubmitPostSuccess(ISFSObject isfsObject){
        int threadId = isfsObject.getInt("th_id_nu");
        int postId = isfsObject.getInt("po_id");
        int wallId = isfsObject.getInt("w_id");
        if(postId < 0){
            engine.stopWaitingOverlay();

        } else {
            if(!engine.assetUploader.checkPostFeaturePickUpload(postId, threadId, wallId)){
                engine.stopWaitingOverlay();
                engine.game.onSubmitPostSuccess();
            }
            if(postId > 0 && threadId > 0){
                WallPost post = getWall(wallId).getWallThread(threadId).getWallPost(postId);
                engine.netManager.setFavoritePost(post, true, true, false);
            }
        }


    }

    /**
     * Same flow as onSubmitPostSuccess for responses; the response is marked favourite only when
     * both its id and the thread id are positive.
     */
    public void onSubmitResponseSuccess(ISFSObject isfsObject){
        int responseId = isfsObject.getInt("re_id");
        int threadId = isfsObject.getInt("th_id");
        int wallId = isfsObject.getInt("w_id");
        int postId = isfsObject.getInt("po_id");

        if(responseId < 0){
            engine.stopWaitingOverlay();
        } else {
            if(!engine.assetUploader.checkResponseFeaturePickUpload(responseId, postId, threadId, wallId)){
                engine.stopWaitingOverlay();
                engine.game.onSubmitResponseSuccess();
            }
            if(responseId > 0 && threadId > 0){
                WallResponse response = getWall(wallId).getWallThread(threadId).getWallPost(postId).getResponse(responseId);
                engine.netManager.setFavoriteResponse(response, true);
            }
        }

    }

    /**
     * The feature-picture check runs before the id test; when it returns false the overlay is
     * closed and the move into the new thread happens here. For a valid id the thread is marked
     * favourite, its basic data is requested and it becomes the focused thread.
     */
    public void onSubmitThreadSuccess(ISFSObject isfsObject){
        SmartLog.log("AssetUploader onSubmitThreadSuccess()");
        int threadId = isfsObject.getInt("th_id_nu");
        int wallId = isfsObject.getInt("w_id");
        WallThread wallThread = getWall(wallId).getWallThread(threadId);
        // check feature pic upload
        boolean delayTransition = false;
        if(!engine.assetUploader.checkThreadFeaturePickUpload(threadId, wallId)){
            delayTransition = true;
            engine.stopWaitingOverlay();
        }
        if(threadId < 0){
            engine.stopWaitingOverlay();
        } else {
            engine.netManager.setFavoriteThread(wallThread, true, true);
            engine.netManager.getBasicThread(wallId, threadId);
            engine.wallManager.setFocusWallThread(wallThread);
            // move to new thread
            if(delayTransition)
                doDelayedThreadTransition();

            SmartLog.log("AssetUploader onSubmitThreadSuccess() name: " + wallThread.getName());
        }

    }

    public void onThreadClicked(){
        engine.game.viewThread();
    }

    /**
     * After the posts are handed on, the empty-result alert appears only for the first page, per
     * lastPostsRequestStartingIndex.
     */
    public void onTopPostsRequestReceived(ISFSObject ism){
        SmartLog.log("WallManager onTopPostsRequestReceived(): ");
        List<WallPost> posts = onDispatchedPosts(ism);
        boolean maxReached = ism.getBool("max_reached");
        engine.game.onNewThreadPosts(posts, maxReached);
        for(WallPost post : posts)
            lookupPostIfEmpty(post);
        if(posts.size() < 1 && lastPostsRequestStartingIndex < 1)
            engine.alertManager.alert("No active posts!");

    }

    public void onTopThreadsRequestReceived(ISFSObject ism){
        SmartLog.log("WallManager onTopThreadsRequestReceived(): ");
        List<WallThread> threads = onDispatchedThreads(ism);
        boolean maxReached = ism.getBool("max_reached");
        engine.game.onNewWallThreads(threads, maxReached);
    }

    public void onUserCreatedThreadsRequestReceived(ISFSObject ism){
        SmartLog.log("WallManager onUserCreatedThreadsRequestReceived(): ");
        List<WallThread> threads = onDispatchedThreads(ism);
        boolean maxReached = ism.getBool("max_reached");
        engine.game.onNewUserCreatedWallThreads(threads, maxReached);
    }

    /**
     * With navigation linked, the focus moves to the current room's group before the main wall tab
     * is opened.
     */
    public void onWallButtonClicked(){
        if(navigationLinkedToRoom){
            setFocusRoomGroup(engine.roomManager.getCurrentRoom().getRoomGroup());

        }
        engine.game.goToMainWallTab();
    }

    /**
     * Resets both thread cursors to 0 before resizing and clearing the card table, so the reopened
     * wall starts at its first page.
     */
    public void onWallOpened(){
        // reset cursor parameters
        currentTopThreadsIndex = 0;
        currentFavThreadsIndex = 0;

        engine.game.resizeCardTable();

        onWallSwitched();
    }

    public void onWallSwitched() {
        engine.game.clearWallCardTable();
    }

    /**
     * Moves the cursor on by one page. Example: cursor 10 with 10 cards per page requests from 20.
     */
    public void pageForwardFavThreads(CardTable cardTable){
        cardTable.pageDirection = 1.0f;
        currentFavThreadsIndex += cardTable.getCurrentPageCards();
        engine.netManager.getFavThreads(currentFavThreadsIndex);
    }

    /**
     * Moves the cursor back by one page, clamped at 0. Example: cursor 5 with 10 cards per page
     * requests from 0.
     */
    public void pagePreviousFavThreads(CardTable cardTable){
        cardTable.pageDirection = -1.0f;
        currentFavThreadsIndex -= cardTable.getCurrentPageCards();
        if(currentFavThreadsIndex < 0)
            currentFavThreadsIndex = 0;
        engine.netManager.getFavThreads(currentFavThreadsIndex);
    }

    /**
     * Writes group names in list order from slot 0, then removes every later slot below 20 so
     * entries from a longer earlier list are gone. Example: three groups write lstrm_0 to lstrm_2
     * and remove lstrm_3 to lstrm_19; flush then commits the changes.
     */
    public void persistLastWalls(){
        int i = 0;
        for(RoomGroupCG rg: lastWalls){
            prefs.putString("lstrm_" + i, rg.getName());
            i++;
            if(i > 20)
                break;
        }
        for(; i < 20; i++)
            prefs.remove("lstrm_" + i);
        prefs.flush();
    }

    /**
     * Arms the auto share consumed by onBasicThreadReceived.
     */
    public void scheduleAutoShareTile(String name) {
        autoShareTileScheduled = true;
        autoShareTileName = name;
        //After upload is successful, get basic thread via wall id and thread id. Then share thread
    }

    public void setFocusPostSlide(SlideWallPost slideWallPost){
        focusSlideWallPost = slideWallPost;
    }

    public void setFocusResponseSlide(PostResponseSubSlide postResponseSubSlide){
        focusSlideWallResponse = postResponseSubSlide;
    }

    public void setFocusRoomGroup(RoomGroupCG rg){
        focusRoomGroup = rg;
    }

    /**
     * Tries the current room's group first and then the default group; each step has its own try
     * so a failure in the first still allows the fallback.
     */
    public void setFocusRoomGroupToCurrentRoomIfNull(){
        try{
            if(getFocusRoomGroup() == null){
                setFocusRoomGroup(engine.roomManager.getCurrentRoom().getRoomGroup());
            }
        }catch(Exception e){
            SmartLog.logError(e);
        }
        try{
            if(getFocusRoomGroup() == null){
                setFocusRoomGroup(engine.roomManager.getDefaultRoomGroup());
            }
        }catch(Exception e){
            SmartLog.logError(e);
        }
    }

    public void setFocusThreadCard(ThreadCard threadCard){
        focusThreadCard = threadCard;
    }

    public void setFocusWallPost(WallPost wallPost) {
        focusWallPost = wallPost;
    }

    public void setFocusWallResponse(WallResponse wallResponse){focusWallResponse = wallResponse;}

    public void setFocusWallThread(WallThread wallThread){
        focusWallThread = wallThread;
    }

    public void setLastPostsRequestStartingIndex(int index){
        lastPostsRequestStartingIndex = index;
    }

    public void setNavigationLinkedToRoom(boolean navigationLinkedToRoom){
        this.navigationLinkedToRoom = navigationLinkedToRoom;
    }

    public void setPendingNewThreadColor(Color color){
        pendingNewThreadColor = color;
    }

    public void setPendingNewThreadImagePath(String path){
        pendingNewThreadImagePath = path;
    }

    public void sharePendingContentToOtherNetwork() {
        engine.actionResolver.shareLinkNonFB(pendingShareLink, pendingImageLink, pendingShareTitle, pendingShareContent);

    }

    /**
     * Uses the large version of the post's feature image only when it is loaded, otherwise the
     * default story image. The deep-link suffix is built from the ids; wall 3, thread 8, post 21
     * gives "?cgdl=fb-wid.3-tid.8-pid.21-chat" after the sharing link.
     */
    public void sharePost(WallPost post, boolean share){
        boolean defaultImage = true;
        String imageLink = "";
        if(post.getImage() != null){
            if(post.getImage().isLoaded){
                defaultImage = false;
                imageLink = "https://static.wallapp.example/game-open/" + EngineTools.getLargePath(post.getImage().getImageName());
            }
        }
        if(defaultImage)
            imageLink = "http://static.beta.wallapp.example/assets/fbStory.png";
        setPendingShare(engine.specializer.linkForSharing + "?cgdl=fb-wid." + post.getThread().getWall().getId()
                + "-tid." + post.getThread().getId() + "-pid." + post.getId() + "-chat",
                imageLink,
                "posted on " + post.getThread().getName(),
                post.getContent());
        engine.wallManager.sharePendingContentToOtherNetwork();
    }

    /**
     * Same as sharePost but for a thread: the image name is used without the large-path
     * conversion, and the suffix holds only wall and thread ids, e.g. "?cgdl=fb-wid.3-tid.8-chat".
     */
    public void shareTile(WallThread thread, boolean fromAutoShare){
        boolean defaultImage = true;
        String imageLink = "";
        if(thread.getThreadFeatureImage() != null){
            if(thread.getThreadFeatureImage().isLoaded){
                defaultImage = false;
                imageLink = "https://static.wallapp.example/game-open/" + thread.getThreadFeatureImage().getImageName();
            }
        }
        if(defaultImage)
            imageLink = "http://static.beta.wallapp.example/assets/fbStory.png";
        setPendingShare(engine.specializer.linkForSharing + "?cgdl=fb-wid." + thread.getWall().getId()
                + "-tid." + thread.getId() + "-chat",
                imageLink,
                thread.getName(),
                thread.getContent());
        engine.wallManager.sharePendingContentToOtherNetwork();
    }

    public void lookupPostIfEmpty(WallPost post){
    }

    public void lookupResponseIfEmpty(WallResponse response){
    }

    public void lookupThreadIfEmpty(WallThread thread){
    }

}
