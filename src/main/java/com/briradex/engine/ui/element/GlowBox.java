/*
 * Draws a box of slowly falling glow stripes that tints whatever is already on screen beneath it.
 * setBounds builds eight stripe sprites with random heights and speeds, open sizes an offscreen
 * frame buffer to the current bounds, and render scrolls the stripes, paints them into that
 * buffer, then multiplies the buffer over the screen. Call setBounds before open and before the
 * first render, and call open again after the bounds change so the buffer matches the new size.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;

import java.util.ArrayList;
import java.util.List;

public class GlowBox {

    public GlowBox(EngineController engine) {

        this.engine = engine;

        renderBounds = new Rectangle(0,0,1,1);

    }

    /**
     * Disposes any earlier buffer before making a new one so repeated calls do not leak GPU
     * memory; width and height are truncated to ints, so bounds 100.7 wide give a 100-pixel
     * buffer.
     */
    public void open () {

        if(this.lightBuffer != null) {
            this.lightBuffer.dispose();
        }

        this.lightBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int) renderBounds.width, (int) renderBounds.height, false);

        this.lightBuffer.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        // The region's y is buffer height minus bounds height, which is 0 because the buffer was
        // just made that tall, so the region covers the whole buffer.
        this.lightBufferRegion = new TextureRegion(this.lightBuffer.getColorBufferTexture(), 0, this.lightBuffer.getHeight() - (int)renderBounds.height, (int) renderBounds.width, (int) renderBounds.height);
        this.lightBufferRegion.flip(false, false);

        this.lightSprite = new Sprite(engine.game.assetProvider.glitter);

    }

    public void render(SpriteBatch spriteBatch, float delta, float alpha, CustomOrthographicCamera camera, Color backgroundColor, Color tint) {

        int i = 0;

        for(Sprite sprite : stripes) {

            // Stripes fall at 4% of the box height per second times their speed factor, e.g.
            // height 400, delta 0.016, speed 1.0 gives 0.256 pixels per frame.
            sprite.translateY(renderBounds.height*delta*-0.04f*stripeSpeeds.get(i));

            // wrap stripes that scrolled below the box back to the top
            if(sprite.getY() < this.renderBounds.getY() - (this.renderBounds.getHeight()*0.65f)) {
                // With box y 0 and height 400, a stripe that drops below -260 moves up 620 plus
                // its own height, which places it above the top of the box.
                sprite.translateY((this.renderBounds.getHeight() *1.55f) + (sprite.getHeight()));
            }

            i++;
        }

        // Stripes are first painted into the offscreen buffer so they can later be combined with
        // the screen in a single draw.
        this.lightBuffer.begin();

        int previousBlendSrc = spriteBatch.getBlendSrcFunc();
        int previousBlendDst = spriteBatch.getBlendDstFunc();
        // Additive blending makes overlapping stripes brighten each other; the batch's earlier
        // blend factors are saved so they can be restored once the box is drawn.
        spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);//change blending mode
        Gdx.gl.glEnable(GL20.GL_BLEND);//make sure blending is enabled

        // Clearing to the background colour means any area without a stripe keeps that colour in
        // the buffer.
        Gdx.gl.glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        spriteBatch.begin();
        spriteBatch.setColor(backgroundColor);
        float scalex = (renderBounds.width);
        float scaley = (renderBounds.height);
        float mindim = engine.mindim;
        spriteBatch.setColor(1, 1, 1, 1);
        for (Sprite sprite : stripes) {

            sprite.draw(spriteBatch, 1);

        }
        spriteBatch.end();

        this.lightBuffer.end();

        // With DST_COLOR and ZERO the result is screen colour times buffer colour, so white stripe
        // areas leave the screen unchanged and background areas darken or tint it.
        spriteBatch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ZERO);//change blending mode
        spriteBatch.begin();
        spriteBatch.draw(lightBufferRegion, this.renderBounds.x, this.renderBounds.y, this.renderBounds.width, this.renderBounds.height);
        spriteBatch.end();
        spriteBatch.setBlendFunction(previousBlendSrc, previousBlendDst);

    }

    /**
     * Rebuilds every stripe from scratch on each call, so earlier positions and speeds are lost.
     */
    public void setBounds(Rectangle bounds) {

        this.renderBounds.set(bounds.x, bounds.y, bounds.width, bounds.height);

        if(stripes == null)  {

            stripes = new ArrayList<Sprite>();
            this.stripeSpeeds = new ArrayList<Float>();
        }
        stripes.clear();
        stripeSpeeds.clear();

        // Eight stripes alternate between the two stripe textures, even indices using the first
        // and odd indices the second.
        for(int i = 0; i < 8; i++) {

            TextureRegion stripeRegion = engine.game.assetProvider.glowStripe1;

            if(i%2 == 1) {

                stripeRegion = engine.game.assetProvider.glowStripe2;
            }

            Sprite stripeSprite = new Sprite(stripeRegion);
            stripeSprite.setColor(Color.WHITE);

            stripes.add(stripeSprite);

            // Each speed factor lies between 0.9 and 1.1 and shares its index with the stripe it
            // drives.
            stripeSpeeds.add(0.9f + 0.2f*engine.generator.nextFloat());
        }

        float totalYOffset = 0;

        for(Sprite sprite : stripes) {

            // Stripes are 1.5 times the box width and shifted left by a quarter width so they
            // overhang both sides equally; heights range from 0.32 to 0.62 of the box height.
            sprite.setSize(bounds.width*1.5f,bounds.height*(0.32f+0.3f*engine.generator.nextFloat()));
            sprite.setPosition(bounds.x - bounds.width*0.25f, bounds.y + totalYOffset);

            // Each stripe starts just above the previous one, leaving a 1% gap, so the eight
            // stripes stack upward from the bottom of the box.
            totalYOffset += sprite.getHeight()*1.01f;
        }

    }

    public EngineController engine;
    public Rectangle renderBounds;

    Sprite lightSprite;

    FrameBuffer lightBuffer;
    TextureRegion lightBufferRegion;

    /**
     * Stays null until setBounds runs, so render fails if it is called first.
     */
    List<Sprite> stripes;
    List<Float> stripeSpeeds;


}
