package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.ShopRewardWheelImage;

/**
 * A reward wheel of the shop, one instance per id (StoreManager.getShopRewardWheel). type is the
 * server's wheel type, e.g. "DAILY_BASIC" or "DAILY_VIP".
 */
public class ShopRewardWheel {

    EngineController engine;
    public final int id;
    public String name;
    public String type;
    public String assetPath;
    public String assetPathBg;
    public ShopRewardWheelImage shopRewardWheelImage;
    public GenericCacheableImage shopRewardWheelImageBg;

    public ShopRewardWheel(EngineController engine, int id) {
        this.engine = engine;
        this.id = id;
    }
}
