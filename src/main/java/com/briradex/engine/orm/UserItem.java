/*
 * Per-user record of one owned store item: its id, owner, count, order id and asset wrappers, plus
 * the ItemBase it was made from.
 */
package com.briradex.engine.orm;

import com.briradex.engine.StoreManager;

public class UserItem {

	public int id;
	public int user_id;
	public int count;
    public int order_id_reg;
    public StoreManager.ShopPlatformAssetWrapper platformAsset;
    public StoreManager.ShopBgAssetWrapper bgAsset;


    StoreManager.ItemBase itemBase;

  
  
    public UserItem (int itemId, StoreManager.ItemBase itemBase, int userId){

        this.id = itemId;
        user_id = userId;
        this.itemBase = itemBase;
    }

    public int getCount() {
        return count;
    }

    public StoreManager.ItemBase getItemBase(){
        return itemBase;
    }

    public int getOrderId() {
        return order_id_reg;
    }
  
  
  
  
    /**
     * Sets the count that getCount returns.
     */
    public void setCharmCount(int count) {
        this.count = count;
    }

}
