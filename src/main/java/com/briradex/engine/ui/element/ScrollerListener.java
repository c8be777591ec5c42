package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Lets the owner of a Scroller draw behind and above its panes and take input after it.
 */
public interface ScrollerListener {
    void onScrollerPreRenderCall(Scroller scroller, SpriteBatch batch, float delta, float alpha, float colorBloom);
    void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float delta, float alpha, float colorBloom);
    void onScrollerUpdateInput(Scroller scroller, float delta);
}
