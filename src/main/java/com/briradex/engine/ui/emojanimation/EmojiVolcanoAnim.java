/*
 * Draws an emoji at full rect size with one red spark that shoots upward from a point above its
 * middle, shrinks, and respawns. render advances sparkAge and calls initSpark when the spark's
 * short random life runs out, so one spark is drawn per frame.
 */
package com.briradex.engine.ui.emojanimation;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.EmojiPainter;
import com.briradex.engine.ui.element.EmojiAnimListener;

public class EmojiVolcanoAnim implements EmojiAnimListener {
    Sprite sparkSprite;
    EngineController engine;

    float rotation;
    float sizeAlpha;
    float maxAge;
    float sparkAge;
    float sparkVecX;
    float sparkVecY;


    public EmojiVolcanoAnim(EmojiPainter.Emoji sprite, EngineController engine, Integer idx)
    {
        sparkSprite = new Sprite(engine.game.assetProvider.animHelper1);
        this.engine =engine;
        initSpark();
    }

    public void initSpark()
    {
        sparkAge = 0;
        // An angle of 1.3 to 1.9 radians points the spark roughly straight up, leaning a little
        // either side; its speed is 1.2 rect widths per second.
        double angle = 1.3f+engine.generator.nextFloat()*0.6f;
        sparkVecX = 1.2f*(float)Math.cos(angle);
        sparkVecY = 1.2f*(float)Math.sin(angle);
        // Lifetime between 0.25 and 0.35 seconds.
        maxAge = 0.25f+engine.generator.nextFloat()*0.1f;

        sparkSprite.setColor(Color.RED);
    }


    @Override
    public void render(SpriteBatch batch, float deltaTime, float scale, float alpha, Rectangle rect, Sprite sprite, EngineController engine) {

        try {
            sparkAge+=deltaTime;
            if (sparkAge > maxAge)
            {
                initSpark();
            }

            // Shrink factor goes from 1 at spawn toward 0; the spark is drawn one tenth as wide
            // and three tenths as tall as the scaled rect, times this factor.
            sizeAlpha = (maxAge-sparkAge)/maxAge;
            batch.setColor(1,1,1,alpha);
            sprite.setSize(rect.width*scale,rect.height*scale);
            sprite.setPosition(rect.x,rect.y);

            sparkSprite.setSize(rect.width*scale*0.1f*sizeAlpha,rect.height*scale*0.3f*sizeAlpha);
            // Starts at half the scaled width and 0.6 of the scaled height, then moves by velocity
            // times age: with angle 1.57, width 100 and age 0.3 the offset is about 0 across and
            // 36 up.
            sparkSprite.setPosition(rect.x+rect.width*scale*0.5f+sparkVecX*rect.width*sparkAge,rect.y+rect.height*scale*0.6f+sparkVecY*rect.width*sparkAge);

            sprite.draw(batch,alpha*scale);
            sparkSprite.draw(batch,alpha*scale);
        }
        catch (Exception e)
        {
            SmartLog.logError("cycloneAnim",e);
        }
    }
}
