/*
 * Per-user charm collections: a map of every charm by id, filled on demand from the store
 * manager's charm bases, and a top list without duplicates that can be sorted by order id.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class UserCharmClientLists {

    public UserCharm mainCharm;
    ConcurrentHashMap<Integer, UserCharm> allCharms;//Integer id
    List<UserCharm> topCharms;
    List<UserCharm> favCharms;
    public int userId;
    EngineController engine;


    public UserCharmClientLists (EngineController engine, int userId){

        this.engine = engine;
        this.userId = userId;

        allCharms = new ConcurrentHashMap<Integer, UserCharm>();
        topCharms = new ArrayList<UserCharm>();
        favCharms = new ArrayList<UserCharm>();

    }

    /**
     * Creates the charm on first request, so repeat calls with one id return the same object.
     */
    public UserCharm getCharm (int charmId){
        if (!allCharms.containsKey(charmId)){
            UserCharm charm = new UserCharm(charmId, engine.storeManager.getCharmBase(charmId), userId);
            allCharms.put(charmId, charm);
        }
        return allCharms.get(charmId);
    }
    public List<UserCharm> getTopCharms(){
        return topCharms;
    }
    public void setMainCharm (UserCharm main){
        this.mainCharm = main;
    }

    /**
     * Sorts by ascending order id, so 3, 1, 2 become 1, 2, 3.
     */
    public void sortTopCharmsById() {
        Collections.sort(topCharms, new Comparator<UserCharm> () {
            @Override
            public int compare(UserCharm lhs, UserCharm rhs) {
                int lh = lhs.getOrderId(), rh = rhs.getOrderId();
                return lh > rh ? 1 : (lh < rh ? -1 : 0);
            }});
    }
    public void submitCharmToMainList (UserCharm charm){

        // contains compares by identity here, because UserCharm does not override equals.
        if (!topCharms.contains(charm)){
            topCharms.add(charm);
        }
    }
}
