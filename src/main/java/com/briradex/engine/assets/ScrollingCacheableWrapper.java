package com.briradex.engine.assets;

import com.badlogic.gdx.graphics.Color;

/**
 * One entry of a scrolling shop list (charm, item, background, platform or aura colour): the image
 * to show and what a tap on it acts on. id is a server id, except for aura colours, where it is
 * the index in the response.
 */
public class ScrollingCacheableWrapper {
    public Cacheable cacheable;
    public String name = "";
    public int id;
    public int orderId;
    public int rarity;
    public int required_int;
    public Color color;
    public Color lockedColor;
    public boolean is_charm;
    public boolean is_item;
    public boolean is_shop_bg_asset;
    public boolean is_shop_platform_asset;
    public boolean is_charm_aura_color;
}
