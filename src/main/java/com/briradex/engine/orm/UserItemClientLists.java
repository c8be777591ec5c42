/*
 * Keeps one user's items keyed by item id, building each on first request from the store manager's
 * item base. It also holds a top list that callers fill through submitItemToMainList and can
 * reorder by order_id_reg.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class UserItemClientLists {

	EngineController engine;
	ConcurrentHashMap<Integer,UserItem> allItems;
	public int userId;
	public UserItem displayItem;
	List<UserItem> topItems;
	List<UserItem> favItems;
	
	public UserItemClientLists(EngineController engine, int userId) {
		this.engine = engine;
		this.userId = userId;
		allItems = new ConcurrentHashMap<Integer,UserItem>();
		topItems = new ArrayList<UserItem>();
		favItems = new ArrayList<UserItem>();
	}
	
	/**
	 * Creates and caches the item on first request, so later calls for the same id return the
	 * stored instance.
	 */
	public UserItem getItem(int itemId) {
		
		if(!allItems.containsKey(itemId)) {
			
			UserItem newUserItem = new UserItem(itemId, engine.storeManager.getItemBase(itemId), userId);
			allItems.put(itemId, newUserItem);
		}
		
		return allItems.get(itemId);
	}
	
	public List<UserItem> getTopItems() {
		return topItems;
	}
	
	public void setDisplayItem(UserItem userItem) {
		this.displayItem = userItem;
	}
	
	public void sortTopItemsById() {
		// Sorts ascending by order_id_reg. Equal values compare as 0, and because Collections.sort
		// is stable those items keep their current relative order.
		Collections.sort(topItems, new Comparator<UserItem>() {
			@Override
			public int compare(UserItem left, UserItem right) {
				if (left.order_id_reg > right.order_id_reg) {
					return 1;
				}
				else if (left.order_id_reg < right.order_id_reg) {
					return -1;
				} 
				return 0;
			}
		});
	}
	
	public void submitItemToMainList(UserItem userItemUpdated) {
		// contains relies on equals, so an item already in the list by equals is not added a
		// second time.
		if (!topItems.contains(userItemUpdated)) {
			topItems.add(userItemUpdated);
		}
	}
}
