package com.briradex.engine.orm;

import com.briradex.engine.StoreManager;

/**
 * One item in a user's charm chest, keyed by its unique id. The item id comes from its base;
 * order, expiry and gift fields are filled from the server's charm item list.
 */
public class CharmItem {

    public int unique_id;
    public int item_id;
    public int user_id;
    public int charm_id;
    public int order_id;
    public long expires_millis;
    public boolean isGift;
    public String giftMessage;
    public int giftFromUser_id;

    StoreManager.ItemBase itemBase;

    public CharmItem(int uniqueId, StoreManager.ItemBase itemBase, int userId, int charmId) {
        this.unique_id = uniqueId;
        this.itemBase = itemBase;
        this.item_id = itemBase.id;
        this.user_id = userId;
        this.charm_id = charmId;
    }

    public StoreManager.ItemBase getItemBase() {
        return itemBase;
    }
}
