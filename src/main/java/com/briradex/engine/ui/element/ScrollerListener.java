package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Lets the owner of a Scroller draw behind and above its panes and take input after it.
 */
public interface ScrollerListener {
    void onScrollerPreRenderCall(Scroller scroller, SpriteBatch batch, float delta, float slideOffset, float alpha);
    void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float delta, float slideOffset, float alpha);
    void onScrollerUpdateInput(Scroller scroller, float delta);
}
