package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.ShopCapsuleImage;
import com.briradex.engine.ui.element.ShopMachineImage;

/**
 * A capsule machine of the shop, one instance per id (StoreManager.getShopMachine). Its images are
 * set once, from the featured machine list and the gift cost and asset info.
 */
public class ShopMachine {

    EngineController engine;
    public final int id;
    public String name;
    public String assetPathShopOverview;
    public int softCurrencyCost;
    public int giftHardCurCost;
    public ShopMachineImage shopMachineImage;
    public GenericCacheableImage shopMachineButton;
    public GenericCacheableImage shopMachineBg;
    public GenericCacheableImage shopMachinePopup;
    public ShopCapsuleImage shopCapsuleImage;

    public ShopMachine(EngineController engine, int id) {
        this.engine = engine;
        this.id = id;
    }

    public int getSoftCurrencyCost() {
        return softCurrencyCost;
    }
}
