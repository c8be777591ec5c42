package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;

/**
 * An animated emoji: when an emoji has an anim class, EmojiPainter hands all its drawing to it.
 */
public interface EmojiAnimListener {
    void render(SpriteBatch batch, float delta, float localAlpha, float alpha, Rectangle bounds, Sprite sprite, EngineController engine);
}
