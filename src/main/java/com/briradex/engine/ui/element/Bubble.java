/*
 * Draws a count badge as a wobbling button beside another element, growing it in from zero size
 * each time the count becomes positive. init builds the badge button and sizes it from the
 * engine's smaller screen dimension. setReferentButton runs init on first use, and draw depends on
 * that button existing. draw is called every frame with the anchor position; it skips drawing and
 * resets the grow-in timer while count is below one, and only repositions the button while the
 * anchor moves or the badge is still growing.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;

public class Bubble {


    /**
     * Shown as the button label; draw renders nothing while it is zero or negative.
     */
    int count;

    /**
     * Extra offsets and size additions from setAdjustments, applied in draw on top of the computed
     * position and radius.
     */
    float hAdjuster;
    float wAdjuster;
    float xAdjuster;
    float yAdjuster;


    EngineController game;
    BubbleGuide.BubbleType type;
    Button button;
    float lastX;
    float lastY;
    float baseRadius;

    float activeAge;
    float activeAlpha;
    boolean initialized = false;

    Button referentButton;


    public Bubble(EngineController game, BubbleGuide.BubbleType type) {
        this.game = game;
        this.type = type;

        hAdjuster = 0;
        wAdjuster = 0;
        xAdjuster = 0;
        yAdjuster = 0;
    }

    public void addCount() {
        this.count += 1;
    }

    public void draw(SpriteBatch batch, float x, float y, float widthOverHeightDiff, float heightOverWidthDiff, float delta, float alpha) {
        if (count <1) {
            activeAge = 0;
            return;
        }

        // activeAlpha reaches 1 once the summed delta hits 0.5; at 0.25 it is 0.5, so the badge is
        // drawn at half of baseRadius plus the adjusters.
        activeAge += delta;
        activeAlpha = (activeAge*2);
        if (activeAlpha>1) activeAlpha = 1;


        // Skipping set when nothing changed keeps the button's current bounds between frames once
        // it is fully grown.
        if (x != lastX || y != lastY || activeAlpha < 1) {
            button.set(x + widthOverHeightDiff*.85f - baseRadius* .62f + xAdjuster, y+heightOverWidthDiff*.70f - baseRadius * .5f + yAdjuster, (baseRadius+wAdjuster)*activeAlpha, (baseRadius+hAdjuster)*activeAlpha);
        }
        lastX = x;
        lastY = y;
        button.renderWithAlpha(batch, delta, alpha);
        button.label = ""+ count;
    }

    public int getCount() {
        return count;
    }

    public Button getReferentButton() {
        return referentButton;
    }

    public void init() {
        initialized = true;

        // create button
        float width = .1f;
        float height = .15f;
        float xAnchor = 0.59f; // in screen coordinate percentage
        float yAnchor = 0.68f; // in screen coordinate percentage

        button = new Button(
                game,
                xAnchor * game.width,
                yAnchor * game.height,
                width * game.width,
                height * game.height,
                true
        );
        button.setTexture(game.game.assetProvider.numberBubble);
        button.setColor(new Color(1f, 1f, 1f, 1f));
        button.setWobbleReactIntensityX(1.9f);
        button.setWobbleReactIntensityY(1.9f);
        button.setWobbleAttract(true);
        button.setWobbleAttractCycles(2);

        // For a smaller screen dimension of 1000 this gives a radius of 60, and the set below
        // replaces the anchor-based bounds passed to the constructor.
        float bubbleDim = game.mindim * .06f;
        baseRadius = bubbleDim;
        button.set(0-bubbleDim*.5f, 0-bubbleDim*.5f, bubbleDim, bubbleDim);
    }

    public void setAdjustments(float xAdjuster, float yAdjuster, float wAdjuster, float hAdjuster) {
        this.hAdjuster = hAdjuster;
        this.wAdjuster = wAdjuster;
        this.xAdjuster = xAdjuster;
        this.yAdjuster = yAdjuster;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setReferentButton(Button button) {
        if (!initialized) {
            init();
        }
        this.referentButton = button;
    }
}
