/*
 * Draws an emoji with an overlay sprite, half as wide and 18% as tall as the emoji, bobbing up and
 * down over its upper right area. The bob comes from a sine of sparkAge, which grows by each
 * frame's delta and is never wrapped. The overlay is drawn after the emoji so it lies on top.
 */
package com.briradex.engine.ui.emojanimation;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.EmojiPainter;
import com.briradex.engine.ui.element.EmojiAnimListener;

public class EmojiEyebrowAnim implements EmojiAnimListener {

    Sprite sparkSprite;
    EngineController engine;

    float sparkAge;
    float scisOpenAlpha;
    float maxSparkAge;

    float sparkTime;
    float halfSparkTime;
    float scisRot;

    public EmojiEyebrowAnim(EmojiPainter.Emoji emoji, EngineController engine, Integer emojiCount){
        sparkSprite = new Sprite(engine.game.assetProvider.animHelper3);

        this.engine = engine;

        maxSparkAge = 6.28f;
        sparkTime = 1.3f;
        halfSparkTime = sparkTime / 2.0f;
        sparkAge = 0;
    }

    @Override
    public void render(SpriteBatch batch, float delta, float observableAlpha, float alpha, Rectangle bounds, Sprite sprite, EngineController engine) {
        try{
            sprite.setSize(bounds.width*observableAlpha, bounds.height*observableAlpha);
            sprite.setPosition(bounds.x, bounds.y);

            sparkAge += delta;

            // 12.566 is about 4π, so the sine completes two periods every 1.3 s, one every 0.65 s,
            // with values in [−1, 1].
            scisOpenAlpha = (float) Math.sin((sparkAge / sparkTime) * 12.566f);

            // The vertical offset is at most 0.34 of the overlay's height up or down.
            scisRot = scisOpenAlpha * 0.34f;

            // Overlay size scales with observableAlpha; at width 100, height 100 and
            // observableAlpha 1 it is 50 by 18.
            sparkSprite.setSize(bounds.width*observableAlpha*0.5f, bounds.height*observableAlpha*0.18f);
            sparkSprite.setOriginCenter();
            // Position puts the overlay 85% across and 82% up the free space left by the overlay
            // within bounds; with the 100 by 100 example, x = bounds.x + 42.5 and the bob moves y
            // by up to ±6.12.
            sparkSprite.setPosition(bounds.x + (bounds.width - sparkSprite.getWidth())*0.85f, bounds.y + (bounds.height - sparkSprite.getHeight())*0.82f + scisRot*sparkSprite.getHeight());

            batch.setColor(1, 1, 1, alpha);

            sprite.draw(batch, alpha*observableAlpha);
            sparkSprite.draw(batch, alpha*observableAlpha);


        }
        catch(Exception e){

            SmartLog.logError("scissorsAnim", e);
        }
    }
}
