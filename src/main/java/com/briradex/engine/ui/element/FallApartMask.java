/*
 * Covers a rectangle with a pane and then wears it away with moving sprites, whose stamps build up
 * in an offscreen frame buffer the size of the engine. init must run before render. It sets the
 * bounds and center, picks the next stamp texture in a fixed cycle, creates eight sprites at the
 * center and replaces the frame buffer. render draws the whole pane until erasing starts. After
 * that, each frame update moves the sprites on widening paths, renderEraserBuffer adds their
 * stamps to the buffer, and renderTest4 draws the buffer across the screen followed by the pane.
 * dispose releases the buffer.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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

public class FallApartMask {
    EngineController engine;

    Rectangle bounds;

    List<Sprite> erasers;
    List<TextureRegion> eraserTextures;

    /**
     * Kept across init calls, so each init advances to the next entry of eraserTextures.
     */
    int texRegionIndex;

    FrameBuffer frameBufferErasers;
    TextureRegion texRegionErasers;

    float eraseAge;
    /**
     * Distance of the sprites from the center. It grows on each update and is reset only by init.
     */
    float eraseStrokeMagnitude;
    float waitAge;
    boolean erasing;

    /**
     * Set once the pane has been painted into the buffer, so that base fill happens once per init.
     */
    boolean eraserBufferFilled;

    float centX;
    float centY;

    public FallApartMask(EngineController engine) {
        this.engine = engine;

        bounds = new Rectangle(0, 0, 1, 1);
        erasers = new ArrayList<>();
        eraserTextures = new ArrayList<>();
        texRegionIndex = 0;
    }

    private void renderEraserBuffer(SpriteBatch spriteBatch, float delta) {
        frameBufferErasers.begin();
        // The batch's blend function is saved here and restored after end, so callers keep their
        // own blending.
        int blendSrc = spriteBatch.getBlendSrcFunc();
        int blendDst = spriteBatch.getBlendDstFunc();
        // Additive blending adds each stamp's alpha-weighted color to what is already in the
        // buffer. The buffer is not cleared here, so stamps from earlier frames stay and the
        // marked area grows.
        spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        spriteBatch.begin();
        if (!eraserBufferFilled) {
            spriteBatch.setColor(Color.WHITE);
            spriteBatch.draw(engine.game.assetProvider.pane,
                    bounds.x, bounds.y,
                    bounds.width,
                    bounds.height
            );
            eraserBufferFilled = true;
        }

        spriteBatch.setColor(1f, 1f, 1f, 1f);
        for (Sprite eraser : erasers) {
            eraser.draw(spriteBatch, 1f);
        }
        spriteBatch.end();
        spriteBatch.setBlendFunction(blendSrc, blendDst);
        frameBufferErasers.end();
    }

    /**
     * Two-pass stencil draw. The first pass turns color writes off, clears the stencil and sets a
     * NEVER test with INCR on failure. Every eraser quad fragment therefore fails and flips bit 0
     * of the stencil under write mask 0x01. Two overlapping quads take it from 1 to 2, which
     * leaves bit 0 at 0.
     */
    private void renderTest3(SpriteBatch spriteBatch, float delta) {
        spriteBatch.begin();

        Gdx.gl.glStencilMask(0x01);
        Gdx.gl.glColorMask(false, false, false, false);

        // enable depth buffer for non-alpha occlusion
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthMask(true);

        // Enable the stencil test
        Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);
        Gdx.gl.glClear(GL20.GL_STENCIL_BUFFER_BIT);
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);

        Gdx.gl.glEnable(GL20.GL_ALPHA);
        Gdx.gl.glBlendFunc(GL20.GL_GREATER, 0);

        Gdx.gl.glStencilFunc(GL20.GL_NEVER, 0, 0);

        Gdx.gl.glStencilOp(GL20.GL_INCR, GL20.GL_INCR, GL20.GL_INCR);

        spriteBatch.setColor(Color.WHITE);
        for (Sprite eraser : erasers) {
            eraser.draw(spriteBatch);
        }

        spriteBatch.setColor(1f, 1f, 1f, 1f);

        spriteBatch.end();

        spriteBatch.begin();
        // Second pass: color writes come back on and the test is NOTEQUAL 1 with mask 1, so the
        // pane shows only where the first pass left bit 0 unset.
        Gdx.gl.glColorMask(true, true, true, true);
        Gdx.gl.glDepthMask(false);
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);

        Gdx.gl.glStencilFunc(GL20.GL_NOTEQUAL, 1, 1);
        Gdx.gl.glStencilOp(GL20.GL_KEEP, GL20.GL_KEEP, GL20.GL_KEEP);

        spriteBatch.setColor(Color.WHITE);
        spriteBatch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);

        spriteBatch.end();

        Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
    }

    /**
     * The first batch draws the accumulated eraser texture across the full engine width and
     * height. The second batch clears depth and draws the pane over bounds. begin is called here,
     * so this must run outside an active batch.
     */
    private void renderTest4(SpriteBatch spriteBatch, float delta) {
        spriteBatch.begin();

        Gdx.gl.glStencilMask(0x01);

        // enable depth buffer for non-alpha occlusion
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        // SpriteBatch.begin turns depth writes off, so enabling them has to come after begin.
        Gdx.gl.glDepthMask(true);

        // Enable the stencil test
        Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);
        Gdx.gl.glClear(GL20.GL_STENCIL_BUFFER_BIT);
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);

        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        spriteBatch.setColor(Color.WHITE);
        for (Sprite eraser : erasers) {
        }

        spriteBatch.setColor(1f, 1f, 1f, 1f);

        spriteBatch.draw(texRegionErasers,
                0, 0, engine.width, engine.height
        );

        spriteBatch.setColor(1f, 1f, 1f, 1f);

        spriteBatch.end();

        spriteBatch.begin();

        Gdx.gl.glDepthMask(false);
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);

        spriteBatch.setColor(1f, 1f, 1f, 1f);
        spriteBatch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);

        spriteBatch.end();

        Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
    }

    public void init(float x, float y, float width, float height) {
        eraserBufferFilled = false;

        erasing = false;
        eraseStrokeMagnitude = 0f;
        waitAge = 0f;
        eraseAge = 0f;

        bounds.set(x, y, width, height);

        this.centX = x + width * 0.5f;
        this.centY = y + height * 0.5f;

        // Both lists are rebuilt on every init, so the five textures are read from the asset
        // provider again each time.
        eraserTextures.clear();
        erasers.clear();

        eraserTextures.add(engine.game.assetProvider.pane);
        eraserTextures.add(engine.game.assetProvider.empty);
        eraserTextures.add(engine.game.assetProvider.fuzzyDot);
        eraserTextures.add(engine.game.assetProvider.eraserDot);
        eraserTextures.add(engine.game.assetProvider.tinyDot);

        // The index is 0 at construction, so the first init uses entry 1, the next ones use 2, 3
        // and 4, and the fifth wraps to 0.
        texRegionIndex++;
        if (texRegionIndex >= eraserTextures.size()) {
            texRegionIndex = 0;
        }

        TextureRegion texRegion = eraserTextures.get(texRegionIndex);

        // Reports the chosen index through the engine's alert manager.
        engine.alertManager.alert("tex index: " + texRegionIndex);

        for (int i = 0; i < 8; ++i) {
            Sprite sprite = new Sprite(texRegion);
            // Each sprite is a square 18% of the mask width, e.g. 72 by 72 for width 400. Its
            // lower-left corner sits at the center until update moves it.
            sprite.setSize(width * 0.18f, width * 0.18f);
            sprite.setPosition(this.centX, this.centY);
            sprite.setOriginCenter();
            erasers.add(sprite);
        }

        // The old buffer is freed before a new one replaces it, so repeated init calls do not keep
        // old GPU buffers alive.
        if (frameBufferErasers != null) {
            frameBufferErasers.dispose();
        }
        frameBufferErasers = new FrameBuffer(Pixmap.Format.RGBA8888, (int) engine.width, (int) engine.height, false);
        frameBufferErasers.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        // The buffer height is the truncated engine height, so the region's y offset is 0; a
        // height of 720.5 gives a 720-pixel buffer and region. The region is flipped vertically
        // because frame-buffer texture rows are stored bottom-up.
        texRegionErasers = new TextureRegion(frameBufferErasers.getColorBufferTexture(), 0, frameBufferErasers.getHeight() - (int) engine.height, (int) engine.width, (int) engine.height);
        texRegionErasers.flip(false, true);
    }

    public void render(SpriteBatch spriteBatch, float delta) {

        // Any positive delta starts erasing on the first waiting frame, and that frame still shows
        // the whole pane. A zero delta keeps waiting.
        if (!erasing) {
            waitAge += delta;
            if (waitAge > 0) {
                startErasing();
            }
            // begin is called here, so render must be called outside an active batch.
            spriteBatch.begin();
            spriteBatch.setColor(Color.WHITE);
            spriteBatch.draw(engine.game.assetProvider.pane,
                    bounds.x, bounds.y, bounds.width, bounds.height
            );
            spriteBatch.end();
            return;
        }

        update(delta);

        renderEraserBuffer(spriteBatch, delta);
        renderTest4(spriteBatch, delta);
    }

    public void startErasing() {
        erasing = true;
        eraseAge = 0f;
    }

    public void update(float delta) {
        // Pressing B restarts the effect from the current bounds. init clears erasing, but the
        // rest of this frame still runs and draws into the new buffer.
        if (Gdx.input.isKeyJustPressed(Input.Keys.B)) {
            init(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        eraseAge += delta;
        // The radius grows by 5% of the width per second, e.g. 20 pixels per second for width 400.
        eraseStrokeMagnitude += (bounds.width * delta * 0.05f);

        int i = 0;
        // i%2 mirrors x and i%4<2 mirrors y, so sprites 0 to 3 cover all four sign combinations
        // and 4 to 7 repeat them. Because setX resets x each frame, translateX takes its offset
        // from eraseAge, so the drift builds up over time.
        for (Sprite eraser : erasers) {
            // Example: eraseAge 1, centX 200, magnitude 20 and mindim 720 put sprite 0 at x 200 +
            // 0.841 * 20, about 216.8. It then moves 432 right, to about 648.8.
            if (i % 2 == 0) {
                eraser.setX(centX + (float) Math.sin(eraseAge) * eraseStrokeMagnitude);
            } else {
                eraser.setX(centX - (float) Math.sin(eraseAge) * eraseStrokeMagnitude);
            }
            if (i % 4 < 2) {
                eraser.setY(centY + (float) Math.cos(eraseAge) * eraseStrokeMagnitude);
                eraser.translateX(engine.mindim * eraseAge * 0.6f);
            } else {
                eraser.setY(centY - (float) Math.cos(eraseAge) * eraseStrokeMagnitude);
                eraser.translateX(engine.mindim * eraseAge * 0.5f);
            }
            ++i;
        }
    }

    public void dispose() {
        // Nulling the field makes a second dispose, or a later init, skip the release.
        if (frameBufferErasers != null) {
            frameBufferErasers.dispose();
            frameBufferErasers = null;
        }
    }
}
