/*
 * Draws an emoji sprite with a small yellow spark that rises from a point 39% across and 65% up
 * it. The spark is respawned from the generator of the controller kept at construction each time
 * its short life ends. render ages the spark, respawns it, then shrinks and moves it before
 * drawing it over the emoji.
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

public class EmojiCakeAnim implements EmojiAnimListener {

    float rotation;

    Sprite sparkSprite;
    EngineController engine;

    float sparkAge;
    float sparkVecX;
    float sparkVecY;
    float maxAge;
    float sizeAlpha;

    public EmojiCakeAnim(EmojiPainter.Emoji emoji, EngineController engine, Integer emojiCount){
        sparkSprite = new Sprite(engine.game.assetProvider.eSmile);

        this.engine = engine;

        initSpark();
    }

    public void initSpark(){
        sparkAge = 0;
        // The angle lies in [1.0, 2.28) radians: sin stays above about 0.75, so sparks always
        // rise, while cos runs from about 0.54 to −0.65, tilting them right or left.
        float vecAngle = 1.0f + 1.28f * engine.generator.nextFloat();

        sparkVecX = 1.8f * (float)Math.cos(vecAngle);
        sparkVecY = 1.6f * (float)Math.sin(vecAngle);

        // Lifetime in seconds, from 0.18 up to just under 0.28.
        maxAge = 0.18f + 0.1f * engine.generator.nextFloat();

        // Both branches tint the spark yellow; the nextBoolean call still advances the shared
        // generator.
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
            sparkAge += delta;
            // Respawning first keeps sparkAge within [0, maxAge], so sizeAlpha below stays in [0,
            // 1].
            if(sparkAge > maxAge){
                initSpark();
            }
            // Linear shrink factor; for example maxAge 0.2 and sparkAge 0.1 give 0.5, half of the
            // 23% base size.
            sizeAlpha = (maxAge - sparkAge) / maxAge;

            batch.setColor(1, 1, 1, alpha);

            sprite.setSize(bounds.width*observableAlpha, bounds.height*observableAlpha);
            sprite.setPosition(bounds.x, bounds.y);

            sparkSprite.setSize(bounds.width*observableAlpha*0.23f*sizeAlpha, bounds.height*observableAlpha*0.23f*sizeAlpha);
            // Travel on both axes is scaled by bounds.width; with width 50, sparkVecY 1.5 and
            // sparkAge 0.2 the spark has risen 15 units.
            sparkSprite.setPosition(bounds.x + bounds.width*observableAlpha*0.39f + sparkVecX*bounds.width*sparkAge, bounds.y + bounds.height*observableAlpha*0.65f + sparkVecY*bounds.width*sparkAge);

            sprite.draw(batch, alpha*observableAlpha);

            sparkSprite.draw(batch, alpha*observableAlpha);


        }
        catch(Exception e){

            SmartLog.logError("cycloneAnim", e);
        }
    }
}
