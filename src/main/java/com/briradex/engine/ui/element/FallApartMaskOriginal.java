/*
 * Draws a pane rectangle that stays intact for about 1.3 seconds of render calls and then switches
 * to an erasing phase in which eight dot sprites swing out from the pane's centre. init must run
 * before render: it sets the bounds, builds the sprites and allocates a screen-sized frame buffer,
 * which dispose later releases. While erasing, each render call runs update to move the sprites,
 * then renderEraserBuffer to add them into the frame buffer on top of a one-time copy of the pane.
 * It then runs renderTest4, which draws that buffer across the whole screen and then the pane,
 * with stencil and depth testing switched on.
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

public class FallApartMaskOriginal {
    EngineController engine;
    /**
     * Offscreen target the erasers accumulate in; it is null until init and again after dispose.
     */
    FrameBuffer frameBufferErasers;

    Rectangle bounds;
    boolean erasing;
    /**
     * Grows by 5% of the bounds width per second in update, and neither init nor startErasing
     * resets it.
     */
    float eraseStrokeMagnitude;
    List<Sprite> erasers;
    /**
     * Counts time only while not erasing; nothing shown resets it.
     */
    float waitAge;
    float eraseAge;
    TextureRegion texRegionErasers;
    float centX;
    float centY;
    /**
     * Set after the pane has been drawn into the buffer once, so later frames only add erasers on
     * top; nothing shown clears it.
     */
    boolean eraserBufferFilled;

    public FallApartMaskOriginal(EngineController engine) {
        this.engine = engine;
        this.bounds = new Rectangle(0,0,1,1);
        this.erasers = new ArrayList<Sprite>();
    }

    /**
     * Binds the frame buffer and draws into it without clearing it first, so every frame's eraser
     * dots stay and build up trails. The old blend factors are saved and put back after batch.end
     * so the additive setting does not leak into later batches. Needs init to have run and the
     * batch not to be drawing yet.
     */
    private void renderEraserBuffer(SpriteBatch batch, float deltaTime) {
        frameBufferErasers.begin();
            int prevBlendSrc = batch.getBlendSrcFunc();
            int prevBlendDst = batch.getBlendDstFunc();
            // The destination factor 1 is GL_ONE, so each eraser's colour is added to what the
            // buffer already holds rather than replacing it.
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, 1);
            Gdx.gl.glEnable(GL20.GL_BLEND);
        batch.begin();
            if (!eraserBufferFilled) {
                batch.setColor(Color.WHITE);
                batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);
                eraserBufferFilled = true;
            }
            batch.setColor(1,1,1,1);
            for (Sprite sprite : erasers) {
                sprite.draw(batch, 1f);
            }
        batch.end();
        batch.setBlendFunction(prevBlendSrc, prevBlendDst);
        frameBufferErasers.end();
    }

    /**
     * Uses two passes. The first draws the erasers with colour writes off, so only the stencil
     * buffer is touched: every fragment fails the GL_NEVER test and gets the reference value
     * written. The second pass turns colour writes back on and draws the pane only where the
     * stencil value is not 1.
     */
    private void renderTest3(SpriteBatch batch, float deltaTime) {

        batch.begin(); //draw magical glitter!

            //Stencil Creation Start
        Gdx.gl.glStencilMask(0x1); // Enable writing to the stencil buffer
        Gdx.gl.glColorMask(false, false, false, false);
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthMask(true);
        Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);
        // Stencil and depth are cleared before the first pass so earlier frames cannot affect the
        // test.
        Gdx.gl.glClear(GL20.GL_STENCIL_BUFFER_BIT);
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
        Gdx.gl.glEnable(GL20.GL_ALPHA);
        Gdx.gl.glBlendFunc(GL20.GL_GREATER, GL20.GL_ZERO);

        Gdx.gl.glStencilFunc(GL20.GL_NEVER, 0x0, 0x0);
        Gdx.gl.glStencilOp(GL20.GL_REPLACE, GL20.GL_REPLACE, GL20.GL_REPLACE);

        batch.setColor(Color.WHITE);
        for (Sprite sprite : erasers) {
            sprite.draw(batch);
        }
        batch.setColor(1,1,1,1);

        batch.end();


        batch.begin(); //actual draw

        Gdx.gl.glColorMask(true, true, true, true);
        Gdx.gl.glDepthMask(false);
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
        Gdx.gl.glStencilFunc(GL20.GL_NOTEQUAL, 0x1, 0x1); // Pass test if stencil value is not 1
        Gdx.gl.glStencilOp(GL20.GL_KEEP, GL20.GL_KEEP, GL20.GL_KEEP);
        batch.setColor(Color.WHITE);
        batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);

        batch.end();
        // Both tests are switched off only after the batch has flushed, so the pane is drawn with
        // them active but later drawing is not clipped.
        Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);



    }






    /**
     * Draws the accumulated eraser buffer full screen with normal alpha blending, then draws the
     * pane in a second batch. The stencil and depth tests are switched on for both batches and off
     * at the end.
     */
    private void renderTest4(SpriteBatch batch, float deltaTime) {

        batch.begin(); //draw magical glitter!

        Gdx.gl.glStencilMask(0x1); // Enable writing to the stencil buffer
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthMask(true);
        Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);

        Gdx.gl.glClear(GL20.GL_STENCIL_BUFFER_BIT);
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
        Gdx.gl.glEnable(GL20.GL_BLEND);

        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);


        batch.setColor(Color.WHITE);
        for (Sprite sprite : erasers) {
        }
        batch.setColor(1,1,1,1);
        // The region spans the buffer, which init sized to the engine's width and height, so it
        // maps one to one onto the screen.
        batch.draw(texRegionErasers, 0, 0, engine.width, engine.height);
        batch.setColor(1,1,1,1);
        batch.end();


        batch.begin(); //actual draw
        // Depth writes are turned off and depth is cleared before the pane so nothing the first
        // batch wrote can hide it.
        Gdx.gl.glDepthMask(false);
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
        batch.setColor(Color.WHITE);
        batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);
        batch.end();
        Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);



    }



    /**
     * Sizes each eraser as a square 0.48 times the pane width, so a 200-wide pane gets 96 by 96
     * dots. Calling it again replaces the sprites and the buffer.
     */
    public void init(float startX, float startY, float width, float height) {
        this.bounds.set(startX, startY, width, height);
        centX = startX + width * 0.5f;
        centY = startY + height * 0.5f;

        erasers.clear();
        for (int i = 0; i <  8; i++) {
            Sprite eraser = new Sprite(engine.game.assetProvider.tinyDot);
            float eraserSize = 0.48f * width;
            eraser.setSize(eraserSize, eraserSize);
            // setPosition places the sprite's lower-left corner at the centre; update overwrites
            // both coordinates on every erasing frame anyway.
            eraser.setPosition(centX, centY);
            eraser.setOriginCenter();
            erasers.add(eraser);
        }


        // The old buffer is disposed before being replaced so its GPU memory is not lost on
        // re-init.
        if (frameBufferErasers != null) frameBufferErasers.dispose();
        frameBufferErasers = new FrameBuffer(Pixmap.Format.RGBA8888, (int)engine.width, (int)engine.height, false);
        frameBufferErasers.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        // The buffer was created with height (int)engine.height, so the y offset here works out to
        // 0 and the region covers the whole buffer.
        texRegionErasers = new TextureRegion(frameBufferErasers.getColorBufferTexture(), 0, frameBufferErasers.getHeight() - (int)engine.height, (int)engine.width, (int)engine.height);
        // Frame buffer textures come out upside down relative to batch drawing, so the region is
        // flipped vertically to show upright.
        texRegionErasers.flip(false, true);

    }

    /**
     * Each branch begins and ends the batch itself, so the caller must not already have it
     * drawing. On the frame waitAge passes 1.3, startErasing is called but the plain pane is still
     * drawn; the erasing path starts on the next call.
     */
    public void render(SpriteBatch batch, float deltaTime) {

        if (!erasing) {
            waitAge += deltaTime;
            if (waitAge > 1.3f) {
                startErasing();
            }
            batch.begin();
                batch.setColor(Color.WHITE);
                batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);
            batch.end();

        } else {
            update(deltaTime);
            renderEraserBuffer(batch, deltaTime);
            renderTest4(batch, deltaTime);
        }




    }


    /**
     * Resets only eraseAge; eraseStrokeMagnitude keeps the value it had.
     */
    public void startErasing() {
        erasing = true;
        eraseAge = 0f;
    }

    /**
     * Moves the eight sprites along four diagonals, each used twice. Even indices go right and odd
     * ones left; indices 0, 1, 4 and 5 go up and 2, 3, 6 and 7 go down, all by sin(eraseAge) times
     * the magnitude. For example, with a 200-wide pane after one second the magnitude is about 10
     * and sin(1) is about 0.84, so sprite 0 sits about 8.4 right of and above centre. translateX
     * then adds a rightward drift of mindim times eraseAge times 0.6 or 0.5, which grows without
     * limit.
     */
    public void update(float deltaTime) {
        eraseAge += deltaTime;
        eraseStrokeMagnitude += bounds.width * deltaTime * 0.05f;

        int i = 0;
        for (Sprite sprite : erasers) {
            if (i % 2 == 0) {
                sprite.setX(centX + ((float)Math.sin(eraseAge) * eraseStrokeMagnitude));
            } else {
                sprite.setX(centX - ((float)Math.sin(eraseAge) * eraseStrokeMagnitude));
            }
            if ((i % 4) < 2) {
                sprite.setY(centY + ((float)Math.sin(eraseAge) * eraseStrokeMagnitude));
                sprite.translateX(engine.mindim * eraseAge * 0.6f);
            } else {
                sprite.setY(centY - ((float)Math.sin(eraseAge) * eraseStrokeMagnitude));
                sprite.translateX(engine.mindim * eraseAge * 0.5f);
            }
            i++;
        }


    }


    /**
     * Nulls the field so a second dispose is a no-op and a later init builds a fresh buffer.
     */
    public void dispose() {
        if (frameBufferErasers != null) {
            frameBufferErasers.dispose();
            frameBufferErasers = null;
        }
    }
}
