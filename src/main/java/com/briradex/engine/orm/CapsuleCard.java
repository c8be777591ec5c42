package com.briradex.engine.orm;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.StoreManager;
import com.briradex.engine.assets.Cacheable;

/**
 * One card dropped by an opened capsule: a charm or item (by id) or an amount of soft or hard
 * currency. The layout and drawing fields are set by the fragment that shows the cards.
 */
public class CapsuleCard {

    public boolean isCharm;
    public boolean isItem;
    public boolean isSoftCurrency;
    public boolean isHardCurrency;
    public int id;
    public int currencyCount;
    public String name;

    public Rectangle bounds;
    public Rectangle encompassingBounds;
    public Cacheable cacheable;
    public Sprite currencySprite;
    public StoreManager.ShopCardWrapper cardWrapper;
    public boolean readyAndLoadedForMask;
}
