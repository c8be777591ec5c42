/*
 * Draws an emoji sprite with a slow yellow spark drifting up from a point 39% across and 75% up
 * it. The spark's age runs at one fifth of real time. It is respawned from the generator of the
 * controller kept at construction once that scaled age passes its lifetime. The spark shrinks as
 * it ages and is drawn over the emoji.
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

public class EmojiCandleAnim implements EmojiAnimListener {

    float rotation;

    Sprite sparkSprite;
    EngineController engine;

    float sparkAge;
    float sparkVecX;
    float sparkVecY;
    float maxAge;
    float sizeAlpha;

    public EmojiCandleAnim(EmojiPainter.Emoji emoji, EngineController engine, Integer emojiCount){
        sparkSprite = new Sprite(engine.game.assetProvider.eSmile);

        this.engine = engine;

        initSpark();
    }

    public void initSpark(){
        sparkAge = 0;
        // The angle lies in [1.0, 1.28) radians, so the spark climbs almost straight up with a
        // slight lean right (cos about 0.29 to 0.54).
        float vecAngle = 1.0f + 0.28f * engine.generator.nextFloat();

        sparkVecX = 1.8f * (float)Math.cos(vecAngle);
        sparkVecY = 1.6f * (float)Math.sin(vecAngle);

        // The lifetime is in scaled age units; with the 0.2 rate in render it lasts 0.9 to 1.4 s
        // of real time.
        maxAge = 0.18f + 0.1f * engine.generator.nextFloat();

        if(engine.generator.nextBoolean()){
            sparkSprite.setColor(Color.YELLOW);
        }
        else{
            sparkSprite.setColor(Color.YELLOW);
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta, float observableAlpha, float alpha, Rectangle bounds, Sprite sprite, EngineController engine) {
        try{
            // Ageing at a fifth of delta stretches the spark's life; for example maxAge 0.2 is
            // reached after 1 s.
            sparkAge += delta*0.2f;
            if(sparkAge > maxAge){
                initSpark();
            }
            // Respawning first keeps the factor in [0, 1]; it scales a base spark size of 43% of
            // the emoji.
            sizeAlpha = (maxAge - sparkAge) / maxAge;

            batch.setColor(1, 1, 1, alpha);

            sprite.setSize(bounds.width*observableAlpha, bounds.height*observableAlpha);
            sprite.setPosition(bounds.x, bounds.y);

            sparkSprite.setSize(bounds.width*observableAlpha*0.43f*sizeAlpha, bounds.height*observableAlpha*0.43f*sizeAlpha);
            // Offsets grow with the scaled age, so with width 50, sparkVecY 1.5 and 1 s of real
            // time (age 0.2) the spark has risen 15 units.
            sparkSprite.setPosition(bounds.x + bounds.width*observableAlpha*0.39f + sparkVecX*bounds.width*sparkAge, bounds.y + bounds.height*observableAlpha*0.75f + sparkVecY*bounds.width*sparkAge);

            sprite.draw(batch, alpha*observableAlpha);

            sparkSprite.draw(batch, alpha*observableAlpha);


        }
        catch(Exception e){

            SmartLog.logError("cycloneAnim", e);
        }
    }
}
