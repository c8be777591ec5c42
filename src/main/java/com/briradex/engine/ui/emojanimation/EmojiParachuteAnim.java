/*
 * Swings an emoji back and forth about its centre like a pendulum, with each emoji's phase offset
 * by its count.
 */
package com.briradex.engine.ui.emojanimation;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.EmojiPainter;
import com.briradex.engine.ui.element.EmojiAnimListener;

public class EmojiParachuteAnim implements EmojiAnimListener {

    float rotation;
    float animAge;

    public EmojiParachuteAnim(EmojiPainter.Emoji emoji, EngineController controller, Integer emojiCount){
        // Count 15 starts at −1 rad, one radian behind an emoji with count 0; a null count throws
        // on unboxing.
        animAge = emojiCount / -15.0f;
    }

    @Override
    public void render(SpriteBatch batch, float delta, float observableAlpha, float alpha, Rectangle bounds, Sprite sprite, EngineController engine) {
        try{
            animAge += delta*2.0f;
            batch.setColor(1, 1, 1, alpha);

            sprite.setSize(bounds.width*observableAlpha, bounds.height*observableAlpha);
            sprite.setPosition(bounds.x, bounds.y);

            // The phase advances 2 rad/s, so one full swing takes π ≈ 3.14 s, and rotation runs
            // from −45 to 75 degrees around a 15-degree centre.
            rotation = 15.0f + (float) (Math.cos(animAge)*60.0);

            sprite.draw(batch, alpha*observableAlpha);

            // Origin and rotation are set after drawing, so the drawn angle lags one frame and
            // stays on the passed sprite.
            sprite.setOrigin(sprite.getWidth()*0.5f, sprite.getHeight()*0.5f);
            sprite.setRotation(rotation);
        }
        catch(Exception e){

            SmartLog.logError("cycloneAnim", e);
        }
    }
}
