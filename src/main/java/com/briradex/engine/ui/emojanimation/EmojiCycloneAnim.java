/*
 * Spins an emoji clockwise about its centre at 260 degrees per second, about 1.4 s per full turn.
 */
package com.briradex.engine.ui.emojanimation;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.EmojiPainter;
import com.briradex.engine.ui.element.EmojiAnimListener;

public class EmojiCycloneAnim implements EmojiAnimListener {

    float rotation;

    public EmojiCycloneAnim(EmojiPainter.Emoji emoji, EngineController controller, Integer emojiCount){
    }

    @Override
    public void render(SpriteBatch batch, float delta, float observableAlpha, float alpha, Rectangle bounds, Sprite sprite, EngineController engine) {
        try{
            batch.setColor(1, 1, 1, alpha);

            sprite.setSize(bounds.width*observableAlpha, bounds.height*observableAlpha);
            sprite.setPosition(bounds.x, bounds.y);

            // Sprite rotation is in degrees, counter-clockwise positive, so subtracting turns the
            // emoji clockwise.
            rotation -= delta*260.0f;

            sprite.draw(batch, alpha*observableAlpha);

            // Origin and rotation are set after drawing, so each frame draws with the previous
            // frame's rotation and origin, and both stay on the passed sprite afterwards.
            sprite.setOrigin(sprite.getWidth()*0.5f, sprite.getHeight()*0.5f);
            sprite.setRotation(rotation);
        }
        catch(Exception e){

            SmartLog.logError("cycloneAnim", e);
        }
    }
}
