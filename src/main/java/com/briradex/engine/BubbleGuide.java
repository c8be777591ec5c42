/*
 * Keeps count badges ("bubbles") on the navigation controls that lead to items the user has not
 * yet looked at. Each event method builds an ordered list of bubble positions, from the first
 * control to tap down to the item itself, and stores it as a BubblePath tied to a goal and an id.
 * Every change to the paths triggers updateBubbles, which zeroes all counts and adds each stored
 * path again. view() drops the paths whose goal is reached, and the FEED_TAB count is passed on as
 * the home-screen badge. init must run first, since it creates the bubble map and the path list.
 */
package com.briradex.engine;

import com.briradex.engine.ui.element.Bubble;
import com.briradex.engine.ui.element.Button;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BubbleGuide {


    /**
     * What the user must view to clear a path; view() matches it together with the path's id.
     */
    public enum BubbleGoalType {
        TITLES,
        BADGES,
        USER,
        SPECIFIC_TITLE,
        SPECIFIC_BADGE,
        SPECIFIC_CHALLENGE,
        GENERAL_FEED_VIEW,
        SPECIFIC_MESSAGE_THREAD,
        CHAT_GENERAL,
        SHOP_OVERVIEW,
        SHOP_COLLECTION,
        SHOP_REWARDS,
        SHOP_REWARDS_WHEEL_SPUN,
        SHOP_REWARDS_VID_QUESTS_ALL_WATCHED,
    }

    /**
     * A place in the interface where a count bubble can appear; with an id it forms the key of one
     * Bubble.
     */
    public enum BubbleType {
        MENU,
        MENU_AVATAR,
        CHALLENGES,
        CH_PENDING,
        CH_COMPLETE,
        ACHIEVEMENTS,
        ACH_EARNED,
        ACH_TITLES,
        ACH_BADGES,
        SPECIFIC_BADGE,
        SPECIFIC_TITLE,
        SPECIFIC_CHALLENGE,
        PRIVATE_MESSAGES,
        SPECIFIC_MESSAGE_THREAD,
        MESSAGE_MENU,
        FEED_TAB,
        MESSAGE_TAB_OVERVIEW,
        CHAT_TAB,
        SHOP_MENU,
        RIGHT_MENU_COLLECTION,
        SHOP_OVERVIEW_REWARDS,
        SHOP_REWARDS_WHEEL_TAB,
        SHOP_VIDEO_QUEST_DO_IT,
        SHOP_REWARDS_QUEST_TAB,

    }
    EngineController engine;

    /**
     * Pending paths; a path may be stored more than once, and each copy adds to the counts until
     * view() removes it.
     */
    List<BubblePath> paths;
    /**
     * Keyed by bubble type name plus id, such as "MENU-1" for a general bubble or
     * "SPECIFIC_BADGE7" for one item.
     */
    Map<String, Bubble> bubbles;

    /**
     * Last FEED_TAB count sent to the home-screen badge, kept so it is only resent when the count
     * changes.
     */
    int bubbleBadgeCount;

    public BubbleGuide(EngineController engine) {
        this.engine = engine;
    }

    /**
     * Creates the bubble on demand, so the adjustments can be set before any path refers to it.
     */
    public void adjustButton(BubbleType bubbleType, int id, float x, float y, float w, float h) {
        Bubble b = getBubble(bubbleType, id);
        b.setAdjustments(x,y,w,h);
    }


    /**
     * For id 7, a single call adds one each to MENU-1, ACHIEVEMENTS-1, ACH_EARNED-1 and
     * ACH_BADGES-1, and to SPECIFIC_BADGE7; two unseen badges leave MENU at 2.
     */
    public void badgeAdded(int id) {
        // create path with a goal specific to the badge
        List<BubbleType> bub = new ArrayList<BubbleType>();
        bub.add(BubbleType.MENU);
        bub.add(BubbleType.ACHIEVEMENTS);
        bub.add(BubbleType.ACH_EARNED);
        bub.add(BubbleType.ACH_BADGES);
        bub.add(BubbleType.SPECIFIC_BADGE);
        registerPath(bub,BubbleGoalType.SPECIFIC_BADGE, id);
    }


    public void challengeAdded(int id) {
        List<BubbleType> bub = new ArrayList<BubbleType>();
        bub.add(BubbleType.MENU);
        bub.add(BubbleType.CHALLENGES);
        bub.add(BubbleType.CH_PENDING);
        bub.add(BubbleType.SPECIFIC_CHALLENGE);
        registerPath(bub,BubbleGoalType.SPECIFIC_CHALLENGE, id);
    }

    public void feedThreadAdded(int id) {
        List<BubbleType> bub = new ArrayList<BubbleType>();
        bub.add(BubbleType.FEED_TAB);
        registerPath(bub,BubbleGoalType.GENERAL_FEED_VIEW, id);
    }


    /**
     * Lazily creates a bubble for an id not seen before, so per-item keys such as
     * "SPECIFIC_TITLE12" exist once a path or button refers to them.
     */
    public Bubble getBubble(BubbleType bubbleType, int id) {
        if (!bubbles.containsKey(bubbleType.name() + id)) {
            Bubble bub = new Bubble(engine, bubbleType);
            bubbles.put(bubbleType.name() + id, bub);

        }
        return bubbles.get(bubbleType.name() + id);
    }

    /**
     * Uses the same goal and id as shopCapsuleReady, so one view(SHOP_OVERVIEW, -1) clears both
     * kinds of path.
     */
    public void giftOrbReceived() {
        List<BubbleType> bub = new ArrayList<BubbleType>();
        bub.add(BubbleType.SHOP_MENU);
        registerPath(bub,BubbleGoalType.SHOP_OVERVIEW, -1);
    }

    /**
     * Creates a general bubble, with id -1, for every bubble type. Any earlier paths are dropped,
     * but the home-screen badge value is left as it was.
     */
    public void init() {
        bubbles = new HashMap<String, Bubble>();
        for (int i = 0; i < BubbleType.values().length; i++) {
            Bubble bub = new Bubble(engine, BubbleType.values()[i]);
            bubbles.put(BubbleType.values()[i].name() + -1, bub);
        }
        paths = new ArrayList<BubblePath>();
    }

    public void levelAdded() {
    }

    public void newCharmInCollection() {
        List<BubbleType> bub = new ArrayList<BubbleType>();
        bub.add(BubbleType.MENU);
        bub.add(BubbleType.RIGHT_MENU_COLLECTION);
        registerPath(bub,BubbleGoalType.SHOP_COLLECTION, -1);
    }

    public void newPublicChat() {
        List<BubbleType> bub = new ArrayList<BubbleType>();
        bub.add(BubbleType.CHAT_TAB);
        registerPath(bub,BubbleGoalType.CHAT_GENERAL, -1);
    }

    public void privateMessageAdded(int id) {
        List<BubbleType> bub = new ArrayList<BubbleType>();
        bub.add(BubbleType.MESSAGE_MENU);
        bub.add(BubbleType.MESSAGE_TAB_OVERVIEW);
        bub.add(BubbleType.SPECIFIC_MESSAGE_THREAD);
        registerPath(bub,BubbleGoalType.SPECIFIC_MESSAGE_THREAD, id);
    }

    /**
     * Ties a button to a bubble so that it can follow that button on screen; per-item buttons pass
     * the item's id.
     */
    public void registerButton(BubbleType bubbleType, Button button, int id) {
        getBubble(bubbleType, id).setReferentButton(button);
    }

    /**
     * Stores the path with id -1, the same id the general bubbles use.
     */
    public void registerPath(List<BubbleType> path, BubbleGoalType goal) {
        BubblePath bp = new BubblePath(path, goal);
        paths.add(bp);
        updateBubbles();
    }




    public void rewardWheelReady() {
        List<BubbleType> bub = new ArrayList<BubbleType>();
        bub.add(BubbleType.SHOP_MENU);
        bub.add(BubbleType.SHOP_OVERVIEW_REWARDS);
        bub.add(BubbleType.SHOP_REWARDS_WHEEL_TAB);
        registerPath(bub,BubbleGoalType.SHOP_REWARDS_WHEEL_SPUN, -1);
    }

    public void shopCapsuleReady() {
        List<BubbleType> bub = new ArrayList<BubbleType>();
        bub.add(BubbleType.SHOP_MENU);
        registerPath(bub,BubbleGoalType.SHOP_OVERVIEW, -1);
    }

    public void titleAdded(int id) {
        // create path with a goal specific to the title
        List<BubbleType> bub = new ArrayList<BubbleType>();
        bub.add(BubbleType.MENU);
        bub.add(BubbleType.ACHIEVEMENTS);
        bub.add(BubbleType.ACH_EARNED);
        bub.add(BubbleType.ACH_TITLES);
        bub.add(BubbleType.SPECIFIC_TITLE);
        registerPath(bub,BubbleGoalType.SPECIFIC_TITLE, id);
    }

    public void update(float time) {
    }
    /**
     * Rebuilds every count from scratch instead of adjusting it, so adding or removing paths in
     * any order always gives the same totals.
     */
    public void updateBubbles() {
        // clear mapped numbers
        for (Map.Entry<String, Bubble> bub : bubbles.entrySet()) {
            bub.getValue().setCount(0);
        }
        // go through list, only adding the last which represents the key
        for (BubblePath path : paths) {
            for (BubbleType type : path.types) {
                // Compared by value, so a type equal to the path's last entry uses the goal id;
                // the others count on the shared bubble with id -1.
                if (type == path.types.get(path.types.size() - 1)) {
                    getBubble(type, path.bubbleGoalID).addCount();
                } else {
                    getBubble(type, -1).addCount(); // just increment
                }
            }
        }
        // Only changes in the FEED_TAB count reach the platform badge, which skips repeated
        // platform calls when nothing changed.
        int current = getBubble(BubbleType.FEED_TAB, -1).getCount();
        if (current != bubbleBadgeCount) {
            bubbleBadgeCount = current;
            engine.actionResolver.setHomescreenBadgeCount(bubbleBadgeCount);
        }
    }

    public void videoQuestsAvailable() {
        List<BubbleType> bub = new ArrayList<BubbleType>();
        bub.add(BubbleType.SHOP_MENU);
        bub.add(BubbleType.SHOP_OVERVIEW_REWARDS);
        bub.add(BubbleType.SHOP_REWARDS_QUEST_TAB);
        bub.add(BubbleType.SHOP_VIDEO_QUEST_DO_IT);
        registerPath(bub,BubbleGoalType.SHOP_REWARDS_VID_QUESTS_ALL_WATCHED, -1);
    }

    /**
     * Called when an object is viewed
     */
    public void view(BubbleGoalType type, int id) {

        // check if a bubble for this event exists, if not, just return
        boolean found = false;
        // Returns early when no path matches, so viewing an item without a pending path does not
        // recount.
        for (BubblePath path : paths) {
            if (path.bubbleGoalID == id && path.goal == type) {
                found = true;
            }
        }
        if (!found) {
            return;
        }

        // get paths to remove
        List<BubblePath> toRemove = new ArrayList<BubblePath>();
        // Collects every matching copy, for example two badgeAdded(7) calls. Removal happens in a
        // separate loop because removing from paths while iterating it would throw
        // ConcurrentModificationException.
        for (BubblePath path : paths) {
            if (path.bubbleGoalID == id && path.goal == type) {
                toRemove.add(path);
            }
        }

        // remove paths
        for (BubblePath rem : toRemove) {
            // BubblePath does not override equals, so remove() drops this exact instance.
            paths.remove(rem);
        }

        // update badge counts on bubbles
        updateBubbles();

    }

    public void registerPath(List<BubbleType> path, BubbleGoalType goal, int id) {
        BubblePath bp = new BubblePath(path, goal, id);
        paths.add(bp);

        updateBubbles();
    }

    /**
     * One pending route: the bubble types in tap order plus the goal and id whose view() removes
     * it.
     */
    public class BubblePath {
        List<BubbleType> types;
        BubbleGoalType goal;
        int bubbleGoalID;
        public BubblePath(List<BubbleType> types, BubbleGoalType goal) {
            this.types = types;
            this.goal = goal;
            bubbleGoalID = -1;
        }
        public BubblePath(List<BubbleType> types, BubbleGoalType goal, int bubbleGoalID) {
            this.types = types;
            this.goal = goal;
            this.bubbleGoalID = bubbleGoalID;
        }
    }
}
