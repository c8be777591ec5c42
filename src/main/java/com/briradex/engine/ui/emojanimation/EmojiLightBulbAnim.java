/*
 * Makes an emoji flash at intervals. During a flash, a second emoji sprite pulses above it with a
 * growing glow behind, and otherwise the emoji is drawn plain. The constructor derives the
 * starting age from the emoji's count. render advances the age, draws whichever phase it falls in,
 * and restarts the cycle once the age passes maxSparkAge.
 */
package com.briradex.engine.ui.emojanimation;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.EmojiPainter;
import com.briradex.engine.ui.element.EmojiAnimListener;

public class EmojiLightBulbAnim implements EmojiAnimListener {


    Sprite sparkSprite;
    Sprite glowSprite;
    EngineController engine;

    float sparkAge;
    float maxSparkAge;
    float sparkTime;
    float halfSparkTime;

    public EmojiLightBulbAnim(EmojiPainter.Emoji emoji, EngineController engine, Integer emojiCount){
        sparkSprite = new Sprite(engine.game.assetProvider.emoji26a1);
        glowSprite = new Sprite(engine.game.assetProvider.animHelper1);

        this.engine = engine;

        maxSparkAge = 9.0f;

        sparkTime = 2.7f;
        halfSparkTime = sparkTime / 2.0f;
        // The count becomes a start age; for example count 30 gives −2.0, which the wrap below
        // turns into 7.0, so that emoji's first flash begins 2 s later. A null count throws on
        // unboxing here.
        sparkAge = emojiCount / -15.0f;
        int trapCount = 0;
        // Only ages above 9 are reduced here, and the loop stops after about a hundred passes.
        while(sparkAge > maxSparkAge){
            sparkAge -= maxSparkAge;
            trapCount++;
            if(trapCount > 100.0f){
                break;
            }
        }
        // A negative start age is wrapped into the same 9 s cycle.
        if(sparkAge < 0){
            sparkAge = sparkAge % maxSparkAge + maxSparkAge;
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta, float observableAlpha, float alpha, Rectangle bounds, Sprite sprite, EngineController engine) {
        try{
            sprite.setSize(bounds.width*observableAlpha, bounds.height*observableAlpha);
            sprite.setPosition(bounds.x, bounds.y);

            sparkAge += delta;

            // Each 9 s cycle flashes for the first 2.7 s and shows the plain emoji for the rest. A
            // negative start age is wrapped into the cycle, so staggering shifts the flash phase
            // rather than lengthening it.
            if(sparkAge < sparkTime*1.0f){
                // 12.53 is just under 4π, so shideAlpha rises and falls about twice across the 2.7
                // s flash, always staying in [0, 1].
                float shideAlpha = 0.5f + 0.5f * (float) Math.sin((sparkAge / sparkTime) * 12.53f);
                float br = bounds.width*0.55f;
                // The glow grows from half the emoji width to 1.13 widths; width 100 with
                // shideAlpha 1 gives a 113-unit glow centred on a point 67% up the bounds.
                float hal = bounds.width*0.5f + (bounds.width*shideAlpha*0.63f);
                sparkSprite.setSize(br, br);
                glowSprite.setSize(hal, hal);
                // The overlay keeps a fixed 55% of the width, centred horizontally with its bottom
                // 40% up; these flash sizes use bounds alone, not observableAlpha.
                sparkSprite.setPosition(bounds.x + (bounds.width - br) * 0.5f, bounds.y + (bounds.height) * 0.4f);
                glowSprite.setPosition(bounds.x + (bounds.width - hal) * 0.5f, bounds.y + (bounds.height) * 0.67f - hal*0.5f);
                batch.setColor(1, 1, 1, alpha);
                // Glow goes first at 30% of the pulse, then the emoji, then the pulsing overlay on
                // top.
                glowSprite.draw(batch, alpha*observableAlpha*shideAlpha*0.3f);
                sprite.draw(batch, alpha*observableAlpha);
                sparkSprite.draw(batch, alpha*observableAlpha*shideAlpha);
            }
            else if(sparkAge > maxSparkAge){
                // Resetting to 0 starts the next flash on the following frame, and any overshoot
                // past 9 s is dropped.
                sparkAge = 0;

                batch.setColor(1, 1, 1, alpha);

                sprite.draw(batch, alpha*observableAlpha);

            }
            else{
                batch.setColor(1, 1, 1, alpha);
                sprite.draw(batch, alpha*observableAlpha);
            }



        }
        catch(Exception e){

            SmartLog.logError("cycloneAnim", e);
        }
    }
}
