/*
 * Draws an emoji sprite with one small spark flying out from near its upper right corner. Each
 * time the spark expires it is respawned with a random direction, lifetime and colour. initSpark
 * draws these from the generator of the controller kept at construction, not the one passed to
 * render. render ages the spark, respawns it if needed, then shrinks and moves it before drawing
 * it over the emoji.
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

public class EmojiBombAnim implements EmojiAnimListener {

    float rotation;

    Sprite sparkSprite;
    EngineController engine;

    float sparkAge;
    float sparkVecX;
    float sparkVecY;
    float maxAge;
    float sizeAlpha;

    public EmojiBombAnim(EmojiPainter.Emoji emoji, EngineController engine, Integer emojiCount){
        sparkSprite = new Sprite(engine.game.assetProvider.eSmile);

        this.engine = engine;

        initSpark();
    }

    public void initSpark(){
        sparkAge = 0;
        // The angle lies in [0, 3.28) radians, covering the upper half circle plus a sliver just
        // below horizontal on the left; horizontal reach (2.5) is larger than vertical (2.0).
        float vecAngle = 3.28f * engine.generator.nextFloat();
        sparkVecX = 2.5f * (float)Math.cos(vecAngle);
        sparkVecY = 2.0f * (float)Math.sin(vecAngle);

        // Spark lifetime in seconds, from 0.1 up to just under 0.3.
        maxAge = 0.1f + 0.2f * engine.generator.nextFloat();

        if(engine.generator.nextBoolean()){
            sparkSprite.setColor(Color.YELLOW);
        }
        else{
            sparkSprite.setColor(Color.RED);
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta, float observableAlpha, float alpha, Rectangle bounds, Sprite sprite, EngineController engine) {
        try{
            sparkAge += delta;
            // Respawning before sizeAlpha is computed keeps sparkAge within [0, maxAge], so the
            // size factor stays between 0 and 1.
            if(sparkAge > maxAge){
                initSpark();
            }

            // The size fades linearly from 1 to 0 over the lifetime; for example maxAge 0.2 and
            // sparkAge 0.05 give 0.75.
            sizeAlpha = (maxAge - sparkAge) / maxAge;

            batch.setColor(1, 1, 1, alpha);

            sprite.setSize(bounds.width*observableAlpha, bounds.height*observableAlpha);
            sprite.setPosition(bounds.x, bounds.y);

            sparkSprite.setSize(bounds.width*observableAlpha*0.3f*sizeAlpha, bounds.height*observableAlpha*0.3f*sizeAlpha);
            // Both axes scale travel by bounds.width; with width 40 and sparkVecX 2.5 the spark
            // sits 10 units right of its start after 0.1 s.
            sparkSprite.setPosition(bounds.x + bounds.width*observableAlpha*0.8f + sparkVecX*bounds.width*sparkAge, bounds.y + bounds.height*observableAlpha*0.8f + sparkVecY*bounds.width*sparkAge);

            sprite.draw(batch, alpha*observableAlpha);

            // Drawn after the emoji so the spark lies on top.
            sparkSprite.draw(batch, alpha*observableAlpha);


        }
        catch(Exception e){

            SmartLog.logError("cycloneAnim", e);
        }
    }
}
