/*
 * Animates a cloud of glitter sprites around a button. Each Star drifts from a start point in a
 * random direction, pulses in size, swings its rotation and respawns after roughly 2π seconds of
 * age. The outer object holds the spread and size that every star reads: resize, setSpreadWidth
 * and the constructors set them, and draw clamps them to their minimums on each frame. Callers
 * pass the current start point to draw, and each star only becomes visible once its age passes
 * 1.2.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;

import java.util.ArrayList;
import java.util.List;

public class Glitterer {
    EngineController engine;
    int starCount;
    /**
     * Floor for both spreads; the first constructor leaves it at 0, so there it never raises
     * anything.
     */
    float minSpread;
    float minGlitterSize;
    List<Star> stars;
    Button parentButton;
    float spreadWidth;
    float spreadHeight;
    float glitterSize;

    /**
     * Spreads are set from the button's bounds: 1.4 times its width and 1.9 times its height.
     */
    public Glitterer(EngineController engine, Button parentButton, int starCount) {
        this.starCount = starCount;
        this.engine = engine;
        this.parentButton = parentButton;

        minGlitterSize = engine.mindim * 0.0023f;
        spreadWidth = parentButton.bounds.width * 1.4f;
        spreadHeight = parentButton.bounds.height * 1.9f;
        init();
    }

    /**
     * spreadWidth and spreadHeight start at 0 here, so setSpreadWidth lifts them both to the given
     * spread.
     */
    public Glitterer(EngineController engine, Button parentButton, int starCount, float glitterSize, float spread) {
        this.starCount = starCount;
        this.minSpread = spread;
        this.minGlitterSize = glitterSize;
        this.engine = engine;
        this.parentButton = parentButton;
        init();
    }

    public Glitterer(EngineController engine, Button  parentButton) {
        this.engine = engine;
        this.parentButton = parentButton;

        starCount = 58;
        minSpread = engine.mindim * 0.08f;
        minGlitterSize = engine.mindim * 0.0023f;

        spreadWidth = parentButton.bounds.width * 1.4f;
        spreadHeight = parentButton.bounds.height * 1.9f;
        init();
    }

    /**
     * The minimums are reapplied on every frame, so values set by resize or setSpreadWidth(float)
     * are clamped before any star reads them.
     */
    public void draw(SpriteBatch batch, float deltaTime, float startX, float startY) {
        setSpreadWidth();
        for (Star star : stars) {
            star.draw(batch, deltaTime, startX, startY);
        }
    }

    public float getSpreadWidth() {
        return spreadWidth;
    }

    /**
     * Throws away the existing stars and builds starCount new ones starting at the button's
     * lower-left corner.
     */
    public void init() {

        setSpreadWidth();
        stars = new ArrayList<Star>();

        for (int i = 0; i < starCount; i++) {
            stars.add(new Star(i, parentButton.bounds.x, parentButton.bounds.y));
        }
    }

    /**
     * Stars keep the direction vectors they were given at spawn, so a new spread only affects
     * stars as they respawn.
     */
    public void resize() {
        spreadWidth = parentButton.bounds.width * 1.4f;
        spreadHeight = parentButton.bounds.height * 1.9f;
    }

    /**
     * Resets glitterSize to minGlitterSize on every call and raises each spread to at least
     * minSpread.
     */
    public void setSpreadWidth() {
        glitterSize = minGlitterSize;
        if (spreadWidth < minSpread) {
            spreadWidth = minSpread;
        }
        if (spreadHeight < minSpread) {
            spreadHeight = minSpread;
        }
        if (glitterSize < minGlitterSize) {
            glitterSize = minGlitterSize;
        }
    }

    public void setSpreadWidth(float spread) {
        spreadWidth = spread;
    }

    public class Star {
        Vector2 vec;
        float index;
        float age;

        Sprite sprite;
        float xRandomizer;
        float yRandomizer;

        float sizeRandomizer;
        float xPos;
        float yPos;
        float xDraw;
        float yDraw;
        float widthDraw;
        float heightDraw;
        float rotation;
        float rotationAge;
        float startX;
        float startY;

        TextureRegion tex;

        public Star(float index, float startX, float startY) {
            this.index = index;
            this.startX = startX;
            this.startY = startY;
            tex = engine.game.assetProvider.glitter;
            sprite = new Sprite(tex);
            age = 0f;

            vec = new Vector2(0,0);

            init(true, startX, startY);
        }

        /**
         * Stars update every frame but are drawn only after age 1.2, at 0.6 alpha.
         */
        public void draw(SpriteBatch batch, float deltaTime, float startX, float startY) {
            this.startX = startX;
            this.startY = startY;

            update(deltaTime);

            if (age > 1.2f) {
                sprite.draw(batch, 0.6f);
            }
        }

        /**
         * Age wraps by 6.285 instead of resetting, so any overshoot carries into the next life.
         * The direction is a 0.3-long vector at a random angle, scaled by spread over engine width
         * on both axes. Engine width then cancels in update, so a star moves 0.045 times the
         * spread per second, about 0.28 of the spread over a full life. On the first init, age
         * jumps by a random 0 to 2π so the stars start out of step.
         */
        public void init(boolean firstInit, float startX, float startY) {
            this.startX = startX;
            this.startY = startY;
            if (age > 6.285) age -= 6.285;
            rotationAge = engine.generator.nextFloat() * 6.285f;
            xPos = 0f;
            yPos = 0f;

            xRandomizer = (engine.generator.nextFloat() * 1f - 0.5f) * engine.width * 0.04f;
            yRandomizer = (engine.generator.nextFloat() * 1f - 0.5f) * engine.height * 0.03f;
            // Gives size factors between 0.4 and 1.6.
            sizeRandomizer = 0.4f + engine.generator.nextFloat() * 1.2f;

            vec.set(0.3f, 0.3f);
            vec.setAngle(engine.generator.nextFloat() * 360f);
            vec.x *= (spreadWidth / engine.width);
            vec.y *= (spreadHeight / engine.width);

            if (firstInit) update(engine.generator.nextFloat() * 6.285f);
            else update(0f);
        }

        public void update(float deltaTime) {
            age += deltaTime;
            // On passing 6.285, just above 2π, the star respawns from its current start point with
            // a new direction.
            if (age > 6.285f) {
                init(false, startX, startY);
            }

            // (1 - cos(5 × age)) runs from 0 to 2, so the width swings between 0 and 3 ×
            // glitterSize × sizeRandomizer about every 1.26 seconds of age.
            widthDraw = (((((float) Math.cos((age * 5f)) - 1f) * -1f)) * 1.5f * glitterSize * sizeRandomizer);
            // The height keeps the glitter texture's aspect ratio.
            heightDraw = widthDraw * ((float)tex.getRegionHeight() / (float)tex.getRegionWidth());

            rotationAge += deltaTime;

            xPos += deltaTime * engine.width * 0.15f * vec.x;
            yPos += deltaTime * engine.width * 0.15f * vec.y;

            xDraw = startX + xPos;
            yDraw = startY + yPos;

            // The rotation swings between -165 and 165 degrees.
            rotation = ((float) Math.cos((rotationAge * 7f))) * 165f;

            sprite.setSize(widthDraw, heightDraw);
            sprite.setPosition(xDraw, yDraw);
            // The origin is centred so rotation pivots on the middle. The setCenter call that
            // follows gives the same lower-left corner of xDraw, yDraw as setPosition.
            sprite.setOrigin(sprite.getWidth() * 0.5f, sprite.getHeight() * 0.5f);
            sprite.setCenter(xDraw + sprite.getWidth() * 0.5f, yDraw + sprite.getHeight() * 0.5f);

            sprite.setRotation(rotation);

        }
    }
}
