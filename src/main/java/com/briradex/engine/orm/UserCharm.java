/*
 * Per-user record of one charm. Public fields hold counts, level progress, cost and display
 * values, while the CharmBase supplies defaults such as the name. Items held under the charm live
 * in a chest map that is created lazily and filled on demand by getChestItem.
 */
package com.briradex.engine.orm;

import com.briradex.engine.StoreManager;

import java.util.concurrent.ConcurrentHashMap;

public class UserCharm {


    public int charm_id;
    public int user_id;
    public int count;
    /**
     * level, levelProgress and upgradeSoftCurCost are written through setLevel, setProgress and
     * setUpgradeCost.
     */
    public int level;
    public float levelProgress;
    public int upgradeSoftCurCost;
    public String name;
    public long fxSeed;
    public int order_id_reg;
    public int valor;
    public int value;
    public int totalExp;
    public String fxColorString;
    public int highlightItemId;
    public StoreManager.ItemBase highlightItemBase;
    public StoreManager.ShopPlatformAssetWrapper platformAsset;
    public StoreManager.ShopBgAssetWrapper bgAsset;

    StoreManager.CharmBase charmBase;
    /**
     * Null until the first getChestItem call.
     */
    ConcurrentHashMap <Integer, CharmItem> itemChest;



    public UserCharm (int charmId, StoreManager.CharmBase charmBase, int userId){
        this.charm_id = charmId;
        user_id = userId;
        this.charmBase = charmBase;
    }


    private void initItemChest(){
        itemChest = new ConcurrentHashMap<Integer, CharmItem>();
    }

    public StoreManager.CharmBase getCharmBase(){
        return charmBase;
    }

    public int getCharmCount()
    {
        return count;
    }


    //Returns the chest item with the given id, creating it on first request
    public CharmItem getChestItem (int itemId, int charmId, StoreManager.ItemBase itemBase){
        if (itemChest == null)
            initItemChest ();
        // Only a new id uses itemBase; for an id already stored, the item comes back unchanged and
        // a different itemBase has no effect.
        if (!itemChest.containsKey(itemId)){
            CharmItem item = new CharmItem (itemId, itemBase, user_id, charm_id);
            itemChest.put(itemId, item);

            return item;
        }
        return itemChest.get(itemId);
    }



    /**
     * A null or empty name falls back to charmBase.name, so charmBase must be set in that case.
     */
    public String getName(){
        if (name == null){
            return charmBase.name;
        } else if (name.length() < 1){
            return charmBase.name;
        }
        return name;
    }

    public int getOrderId() {
        return order_id_reg;
    }

    public void setCharmCount(int count) {
        this.count = count;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setProgress(float levelProgress) {
        this.levelProgress = levelProgress;
    }

    public void setUpgradeCost(int upgradeSoftCurCost) {
        this.upgradeSoftCurCost = upgradeSoftCurCost;
    }

}
