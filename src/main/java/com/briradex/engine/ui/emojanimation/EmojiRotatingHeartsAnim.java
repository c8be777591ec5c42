/*
 * Animates an emoji as two hearts circling each other: the caller's sprite and a white-tinted copy
 * of the same region travel one flattened ellipse inside rect, about half a turn apart. Each
 * render call advances one shared phase by deltaTime, derives both positions and sizes from it,
 * then draws both; an exception is logged instead of propagating.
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

public class EmojiRotatingHeartsAnim implements EmojiAnimListener{
    Sprite otherHeartSprite;
    EngineController engine;
    /**
     * Orbit phase in radians, growing by 2.5 per second of deltaTime and never wrapped.
     */
    float rotationAge;
    float x1;
    float y1;
    float x2;
    float y2;
    float size1;
    float size2;
    public EmojiRotatingHeartsAnim(EmojiPainter.Emoji sprite, EngineController engine, Integer idx)
    {
        otherHeartSprite = new Sprite(sprite.getRegion());
        otherHeartSprite.setColor(Color.WHITE);
        this.engine =engine;
    }
    @Override
    public void render(SpriteBatch batch, float deltaTime, float scale, float alpha, Rectangle rect, Sprite sprite, EngineController engine) {

        try {
            rotationAge+=deltaTime*2.5f;
            x1 = (float)Math.cos(rotationAge);
            y1 = 0.5f*(float)Math.sin(rotationAge);
            // Offsetting the phase by 3.14 places the second heart opposite the first on the
            // ellipse.
            x2 = (float)Math.cos(rotationAge+3.14f);
            y2 = 0.5f*(float)Math.sin(rotationAge+3.14f);

            batch.setColor(1,1,1,alpha);
            // Size shrinks as y rises, so the upper heart reads as farther away: with width 100
            // and scale 1, y1 of 0.5 gives 40 and y1 of -0.5 gives 80.
            size1 = 0.6f*rect.width*scale-0.4f*rect.width*y1;
            size2 = 0.6f*rect.width*scale-0.4f*rect.width*y2;
            sprite.setSize(size1,size1);
            sprite.setPosition(rect.x+0.2f*rect.width+0.35f*rect.width*x1,rect.y+0.2f*rect.height+0.5f*rect.height*y1);
            otherHeartSprite.setSize(size2,size2);
            otherHeartSprite.setPosition(rect.x+0.2f*rect.width+0.35f*rect.width*x2,rect.y+0.2f*rect.height+0.5f*rect.height*y2);

            sprite.draw(batch,alpha*scale);
            otherHeartSprite.draw(batch,alpha*scale);
        }
        catch (Exception e)
        {
            SmartLog.logError("heart rotate anim",e);
        }
    }
}
