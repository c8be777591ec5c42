/*
 * Draws an emoji at full rect size with an overlay sprite that rocks back and forth in a short
 * burst once per 15-second cycle of sparkAge, and sits level for the rest of the cycle.
 */
package com.briradex.engine.ui.emojanimation;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.EmojiPainter;
import com.briradex.engine.ui.element.EmojiAnimListener;

public class EmojiScissorsAnim implements EmojiAnimListener {

    Sprite sparkSprite;
    EngineController engine;
    float sparkTime;
    float halfSparkTime;
    float maxSparkAge;
    float sparkAge;
    float scisRot;
    float scisOpenAlpha;

    public EmojiScissorsAnim(EmojiPainter.Emoji sprite, EngineController engine, Integer idx)
    {
        sparkSprite = new Sprite(engine.game.assetProvider.animHelper2);
        this.engine =engine;
        maxSparkAge = 15;
        sparkTime = 1.3f;
        this.halfSparkTime = sparkTime/2f;
        sparkAge = engine.generator.nextFloat()*maxSparkAge; // to randomize spark start

    }



    @Override
    public void render(SpriteBatch batch, float deltaTime, float scale, float alpha, Rectangle rect, Sprite sprite, EngineController engine) {

        try {
            sprite.setSize(rect.width*scale,rect.height*scale);
            sprite.setPosition(rect.x,rect.y);

            sparkAge += deltaTime;

            if (sparkAge < sparkTime)
            {
                scisRot = 0;
                scisOpenAlpha = 1;
                // The sine argument runs from 0 to 12.566, two full periods over sparkTime, so the
                // overlay swings out twice; at sparkAge 0.1625 the argument is about π/2 and
                // scisRot becomes -30 degrees.
                scisOpenAlpha = (float)Math.sin((sparkAge/sparkTime)*12.566f);

                scisRot = -30 * scisOpenAlpha;

                sparkSprite.setRotation(scisRot);

            }
            else if (sparkAge > maxSparkAge)
            {
               // Subtracting rather than zeroing keeps the overshoot, so a frame landing at 15.02
               // restarts the cycle at 0.02.
               sparkAge = sparkAge - maxSparkAge;
                sparkSprite.setRotation(0);
            }
            else
            {
                sparkSprite.setRotation(0);
            }

            sparkSprite.setSize(rect.width*scale * 0.7f,rect.height*scale);
            // The origin is set after the resize so the rotation pivots on the centre of the new
            // size.
            sparkSprite.setOriginCenter();
            // Centres the narrower overlay against the unscaled rect width: width 100 and scale 1
            // give an overlay 70 wide placed at rect.x plus 15.
            sparkSprite.setPosition(rect.x+(rect.width-sparkSprite.getWidth())*0.5f,rect.y);
            batch.setColor(1,1,1,alpha);
            sprite.draw(batch,alpha*scale);
            sparkSprite.draw(batch,alpha*scale);

        }
        catch (Exception e)
        {
            SmartLog.logError("scissorsAnim",e);
        }

    }
}
