/*
 * Draws a shooting star: the caller's sprite, narrowed and spinning, leads around an ellipse
 * inside rect while a star sprite follows 0.24 radians behind on the same path. A small twinkle
 * sprite is spawned by initSpark at a point further back on the ellipse, drifts in a random
 * direction while shrinking, and respawns once its random lifetime ends. Time advances only in
 * render; exceptions are logged.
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

public class EmojiShootingStar implements EmojiAnimListener {
    Sprite starSprite;
    Sprite twinkleSprite;
    EngineController engine;
    float rotationAge;
    float x1;
    float y1;
    float x2;
    float y2;
    float size1;
    float size2;

    float rotation;
    float sizeAlpha;
    float maxAge;
    float sparkAge;
    float sparkVecX;
    float sparkVecY;
    float sparkX;
    float sparkY;

    public EmojiShootingStar(EmojiPainter.Emoji sprite, EngineController engine, Integer idx)
    {
        starSprite = new Sprite(engine.game.assetProvider.emoji2b50);
        twinkleSprite = new Sprite(engine.game.assetProvider.emoji2b50);
        twinkleSprite.setColor(Color.WHITE);
        this.engine =engine;

        initSpark();
    }

    public void initSpark()
    {
        sparkAge = 0;
        // Random direction over a full turn; the drift per second is 0.25 of rect width
        // horizontally and 0.2 vertically, both scaled by rect.width in render.
        double angle = engine.generator.nextFloat()*6.28f;
        sparkVecX = 0.25f*(float)Math.cos(angle);
        sparkVecY = 0.2f*(float)Math.sin(angle);
        // Lifetime between 0.1 and 0.5 seconds.
        maxAge = 0.1f+engine.generator.nextFloat()*0.4f;
        // The twinkle's spawn point is 1.74 radians behind the head's current phase and stays
        // fixed until the next respawn; the call from the constructor sees rotationAge 0.
        sparkX = (float)Math.cos(rotationAge-1.74f);
        sparkY = 0.5f*(float)Math.sin(rotationAge-1.74f);
    }


    @Override
    public void render(SpriteBatch batch, float deltaTime, float scale, float alpha, Rectangle rect, Sprite sprite, EngineController engine) {

        try {
            rotationAge+=deltaTime*2.5f;
            x1 = (float)Math.cos(rotationAge);
            y1 = 0.5f*(float)Math.sin(rotationAge);
            x2 = (float)Math.cos(rotationAge-0.24f);
            y2 = 0.5f*(float)Math.sin(rotationAge-0.24f);

            batch.setColor(1,1,1,alpha);
            size1 = 0.4f*rect.width*scale-0.33f*rect.width*y1;
            size2 = 0.4f*rect.width*scale-0.33f*rect.width*y2;
            // Width is 0.3 of height, giving the head an elongated streak shape.
            sprite.setSize(size1*0.3f,size1);
            sprite.setCenter(rect.x+0.2f*rect.width+0.35f*rect.width*x1,rect.y+0.2f*rect.height+0.5f*rect.height*y1);
            // Spin follows the phase: 2.5 per second times 40 gives 100 degrees per second.
            sprite.setRotation(rotationAge*40);
            starSprite.setSize(size2,size2);
            starSprite.setPosition(rect.x+0.2f*rect.width+0.35f*rect.width*x2,rect.y+0.2f*rect.height+0.5f*rect.height*y2);

            sprite.draw(batch,alpha*scale);
            starSprite.draw(batch,alpha*scale);

            sparkAge+=deltaTime;
            if (sparkAge > maxAge)
            {
                initSpark();
            }
            // Fraction of life left, 1 at spawn and falling toward 0, because a respawn resets
            // sparkAge before this line: with maxAge 0.3 and sparkAge 0.15 the twinkle is drawn at
            // half of a quarter of the scaled rect.
            sizeAlpha = (maxAge-sparkAge)/maxAge;
            batch.setColor(1,1,1,alpha);
            twinkleSprite.setSize(rect.width*scale*0.25f*sizeAlpha,rect.height*scale*0.25f*sizeAlpha);
            twinkleSprite.setPosition(rect.x+0.2f*rect.width+0.35f*rect.width*sparkX+sparkVecX*rect.width*sparkAge,rect.y+0.2f*rect.height+0.5f*rect.height*sparkY+sparkVecY*rect.width*sparkAge);
            // Rotation accumulates at 660 degrees per second and is not reset on respawn.
            twinkleSprite.rotate(deltaTime*660);
            twinkleSprite.draw(batch,alpha*scale);

        }
        catch (Exception e)
        {
            SmartLog.logError("EmojiShootingStar",e);
        }
    }
}
