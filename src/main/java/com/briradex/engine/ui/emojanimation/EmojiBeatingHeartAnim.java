/*
 * Scales an emoji sprite in a double-pulse heartbeat each frame, growing it from its bottom-left
 * corner, since the position stays fixed, while the batch tint and the sprite's draw alpha apply
 * the given fade.
 */
package com.briradex.engine.ui.emojanimation;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.EmojiPainter;
import com.briradex.engine.ui.element.EmojiAnimListener;

public class EmojiBeatingHeartAnim implements EmojiAnimListener {

    float beatAge;
    float beatIntensity;

    public EmojiBeatingHeartAnim(EmojiPainter.Emoji emoji, EngineController engine, Integer emojiCount){
    }

    @Override
    public void render(SpriteBatch batch, float delta, float observableAlpha, float alpha, Rectangle bounds, Sprite sprite, EngineController engine) {
        try{
            // beatAge runs at three units per second and wraps at 3, so one cycle lasts 1 s: two
            // pulses in the first 2/3 s, then a 1/3 s rest at normal size.
            beatAge += delta*3.0f;
            if(beatAge > 3.0f){
                beatAge -= 3.0f;
            }

            if(beatAge < 2.0f){
                // This equals 1 + 0.1·(1 − cos 2π·beatAge), always between 1.0 and 1.2; for
                // example beatAge 0.5 gives cos π = −1 and the 1.2 peak, while beatAge 1.0 is back
                // at 1.0.
                beatIntensity = 1.0f + (((float) Math.cos(beatAge * Math.PI * 2.0f) - 1.0f) * -0.1f);
            }
            else{
                beatIntensity = 1.0f;
            }

            batch.setColor(1, 1, 1, alpha);

            sprite.setSize(bounds.width*observableAlpha*beatIntensity, bounds.height*observableAlpha*beatIntensity);
            sprite.setPosition(bounds.x, bounds.y);
            sprite.draw(batch, alpha*observableAlpha);

        }
        catch(Exception e){

            // A failing frame is logged rather than thrown, so the draw loop carries on.
            SmartLog.logError("EmojiBeatingHeartAnim", e);
        }
    }
}
