/*
 * Holds the client-side state for three item flows (gifting an owned item to another user, using
 * an item on a charm, and highlighting a charm item) and the details of the last gift received.
 * Each flow has two steps. One side is stored in a pending field first, and the matching handler
 * acts only once its partner field is already set; it then passes both to engine.netManager. Gift
 * selection also switches the store into gift mode and moves between shop fragments.
 * onCharmItemGiftReceived fills the gift* fields and starts the gift animation.
 */
package com.briradex.engine;

import com.briradex.engine.orm.CharmItem;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.orm.UserItem;

public class ItemManager {
    EngineController engine;
    /**
     * Pending selections for the gift, highlight and use flows; a handler returns early while its
     * partner field is still null.
     */
    public StoreManager.ItemBase itemJustGifted;
    public UserCG userPendingItemGift;
    public UserItem itemPendingGiftToUser;
    public CharmItem itemPendingHighlightOnCharm;
    public UserCharm charmPendingGiftFromItem;
    public long lastHighlightFromGiftTime;
    public UserCharm charmPendingHilightItem;
    public UserCharm charmPendingUseFromItem;
    public UserItem itemPendingUseOnCharm;

    /**
     * Last received gift, set together by onCharmItemGiftReceived.
     */
    public String giftRecievedString;
    public int giftCharmItemId;
    public UserCharm giftReceivedUserCharm;
    public StoreManager.ItemBase giftReceivedItemBase;
    public UserCG giftReceivedFromUser;
    public int giftExpGained;
    public int giftValGained;

    public ItemManager(EngineController engine) {
        this.engine = engine;
    }

    /**
     * Formats the distance between two epoch-millisecond times using its largest whole unit,
     * always rounded down. For example, 90 minutes ahead gives hour=1, so "1 hour", and 36 hours
     * ahead gives day=1, so "1 day".
     */
    public static String getTimeTilExpiresString(long now, long expire_time_millis) {
        String next_rotation;
        long diff = expire_time_millis - now;
        // Only a strictly future expiry takes this branch; an expiry equal to now falls to the
        // past branch and reads "just now".
        if(diff>0) {
            long minute = diff / 60000;
            long hour = diff / 3600000L;
            long day = diff / 86400000L;

            // Plural wording is chosen only from 2 upward; a unit equal to 1 takes the singular
            // branch below.
            if (day > 1L) {
                next_rotation = day + " days";
            } else if (day > 0L) {
                next_rotation = day + " day";
            } else if (hour > 1L) {
                next_rotation = hour + " hours";
            } else if (hour > 0L) {
                next_rotation = hour + " hour";
            } else if (minute > 1L) {
                next_rotation = minute + " minutes";
            } else if (minute > 0L) {
                next_rotation = minute + " minute";
            } else {
                next_rotation = "very soon";
            }
        }else{
            // Flipped to positive so the same unit division applies to past times.
            diff *= -1l;
            long minute = diff / 60000;
            long hour = diff / 3600000L;
            long day = diff / 86400000L;

            if (day > 1L) {
                next_rotation = day + " days ago";
            } else if (day > 0L) {
                next_rotation = day + " day ago";
            } else if (hour > 1L) {
                next_rotation = hour + " hours ago";
            } else if (hour > 0L) {
                next_rotation = hour + " hour ago";
            } else if (minute > 1L) {
                next_rotation = minute + " minutes ago";
            } else if (minute > 0L) {
                next_rotation = minute + " minute ago";
            } else {
                next_rotation = "just now";
            }
        }
        return next_rotation;
    }


    public void init() {

    }

    /**
     * Clears only the gift flow; the use and highlight pending fields are left as they are.
     */
    public void clearPendingItemGiftStates() {
        userPendingItemGift = null;
        itemPendingGiftToUser = null;
        charmPendingGiftFromItem = null;
    }

    /**
     * Second step of a gift when the recipient was chosen first; returns false, with nothing
     * opened, if no recipient is pending.
     */
    public boolean itemPickedForGiftToUser(UserItem item) {
        if (userPendingItemGift == null) return false;
        engine.storeManager.setGiftItemMode();
        itemPendingGiftToUser = item;
        // The item stays stored as pending even when it is rejected here for having no count.
        if (itemPendingGiftToUser.count<1){
            engine.alertManager.alert("not enough of item");
            return false;
        }
        // Defaults the gifted-from charm to the recipient's main charm when none was picked; if
        // the lookup throws, the exception is swallowed and the charm stays null.
        if (charmPendingGiftFromItem == null && userPendingItemGift.mainCharmId>0){
            try {
                charmPendingGiftFromItem = engine.storeManager.getUserCharmClientLists(userPendingItemGift.id).getCharm(userPendingItemGift.mainCharmId);
            }catch (Exception e){

            }
        }
        engine.storeManager.setGiftItemMode();
        engine.game.openFragment(EngineController.FragmentStateType.SHOP_GIFT_POS, false);
        return true;
    }

    /**
     * Applies a gift pushed for one of the current user's charms. It stores what the gift view
     * shows, starts the asset checks for the item and charm, and starts the home-stage gift
     * animation before setting the gift fragment to waiting.
     */
    public void onCharmItemGiftReceived(int charmId, int baseId, int charmItemPkId, int userId, String itemName, String itemText, int valGained, int expGained, String charmName) {
        giftReceivedUserCharm = engine.storeManager.getUserCharmClientLists(engine.initializer.getSelf().id).getCharm(charmId);
        // The names sent with the gift overwrite the cached charm and item-base names.
        giftReceivedUserCharm.name = charmName;
        giftReceivedItemBase = engine.storeManager.getItemBase(baseId);
        giftReceivedItemBase.name = itemName;

        giftReceivedFromUser = engine.initializer.getUser(userId);
        giftRecievedString = itemText;
        giftCharmItemId = charmItemPkId;
        giftValGained = valGained;
        giftExpGained = expGained;
        engine.assetCacher.checkItemFullDownloaded(giftReceivedItemBase);
        engine.assetCacher.checkCharmFullDowloaded(giftReceivedUserCharm.getCharmBase());
        // Profile info is fetched only when the sender has no image or no username yet.
        if (!giftReceivedFromUser.hasImage||giftReceivedFromUser.username==null){
            engine.netManager.getAvatarInfo(giftReceivedFromUser, false);
        }
        engine.assetCacher.checkItemFullTinyStageDownloaded(giftReceivedItemBase);
        engine.game.getHomeStage().startItemGiftAnim(giftReceivedItemBase);

        engine.fragmentManager.setGiftFragmentWaiting();
        SmartLog.log("ids: "+charmId+"/"+baseId+"/"+userId+"/"+itemText);

    }

    /**
     * Runs only after a charm was chosen for highlighting; sends the highlight request and returns
     * true.
     */
    public boolean onCharmItemSelectedForHilight(CharmItem item) {
        if (charmPendingHilightItem==null) return false;
        if (item==null) return false;
        itemPendingHighlightOnCharm = item;
        long now = System.currentTimeMillis();
        // An item whose expires_millis is already past is refused, though it stays stored as
        // pending.
        if (itemPendingHighlightOnCharm.expires_millis<now) return false;
        engine.netManager.highlightCharmItem(item, charmPendingHilightItem);
        return true;
    }

    /**
     * Completes the use flow when the item was chosen first. It fetches the charm's focus info and
     * then sends the use request.
     */
    public boolean onCharmSelectedForItemUse(UserCharm charm) {
        if (itemPendingUseOnCharm==null) return false;
        if (charm==null) return false;
        charmPendingUseFromItem = charm;
        if (itemPendingUseOnCharm.count<1){
            engine.alertManager.alert("not enough of item");
            return false;
        }
        engine.netManager.getUserFocusCharmInfo(charm);
        engine.netManager.useItemOnCharm(itemPendingUseOnCharm, charm);
        return true;
    }

    /**
     * Mirror of onCharmSelectedForItemUse for when the charm was chosen first.
     */
    public boolean onItemSelectedForItemUse(UserItem item) {
        if (charmPendingUseFromItem==null) return false;
        if (item==null) return false;
        itemPendingUseOnCharm = item;
        if (itemPendingUseOnCharm.count<1){
            engine.alertManager.alert("not enough of item");
            return false;
        }
        engine.netManager.getUserFocusCharmInfo(charmPendingUseFromItem);
        engine.netManager.useItemOnCharm(item, charmPendingUseFromItem);
        return true;
    }

    /**
     * Final confirmation of a gift. user and userItem must be the same object references stored
     * earlier, not just equal ones.
     */
    public boolean onUserRequestsItemGift(UserCG user, UserItem userItem, int softCost, String messageText) {
        if (userPendingItemGift!=user) return false;
        if (itemPendingGiftToUser!=userItem) return false;
        // A request quoting a soft cost other than the item base's current gift cost is refused
        // without a network call.
        if (softCost!=itemPendingGiftToUser.getItemBase().softCurGiftCost) return false;
        engine.netManager.giftItem(userPendingItemGift, itemPendingGiftToUser, charmPendingGiftFromItem, messageText);
        return true;
    }

    public void setItemJustGifted(StoreManager.ItemBase itemBase) {
        itemJustGifted = itemBase;
    }

    public void setLastHighlightFromGiftTime(long millis) {
        lastHighlightFromGiftTime = millis;
    }

    /**
     * Mirror of itemPickedForGiftToUser for when the item was chosen first; does nothing unless an
     * item is pending.
     */
    public void userPickedForItemGift(UserCG user) {
        if (itemPendingGiftToUser==null) return;
        engine.storeManager.setGiftItemMode();
        userPendingItemGift = user;
        // Same main-charm default as in itemPickedForGiftToUser, again swallowing lookup failures.
        if (charmPendingGiftFromItem == null && userPendingItemGift.mainCharmId>0){
            try {
                charmPendingGiftFromItem = engine.storeManager.getUserCharmClientLists(userPendingItemGift.id).getCharm(userPendingItemGift.mainCharmId);
            }catch (Exception e){

            }
        }

        engine.game.closeFragment(EngineController.FragmentStateType.SHOP_GIFT_FRIENDS);
        engine.game.openFragment(EngineController.FragmentStateType.SHOP_GIFT_POS, false);
    }

}
