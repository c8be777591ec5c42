/*
 * Wears away a rectangular pane with four fuzzy-dot sprites, each 8% of the width, that orbit the
 * center on a widening path and drift apart vertically. init sets the bounds, the sprites and an
 * engine-sized frame buffer, and must run before render. render shows the full pane until erasing
 * starts. Then update moves the sprites, and renderEraserBuffer adds their stamps to the buffer
 * using the blend function the batch already has. renderTest4 draws the buffer across the screen
 * and then the pane, with depth testing on. dispose frees the buffer.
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

public class FallApartMask2 {
    EngineController engine;

    Rectangle bounds;

    List<Sprite> erasers;
    List<TextureRegion> eraserTextures;

    int texRegionIndex;

    FrameBuffer frameBufferErasers;
    TextureRegion texRegionErasers;

    float eraseAge;
    float eraseStrokeMagnitude;
    float waitAge;
    boolean erasing;

    boolean eraserBufferFilled;

    float centX;
    float centY;

    public FallApartMask2(EngineController engine) {
        this.engine = engine;

        bounds = new Rectangle(0, 0, 1, 1);
        erasers = new ArrayList<>();
        eraserTextures = new ArrayList<>();
        texRegionIndex = 0;
    }

    private void rememberFunctionsForLater() {
    }

    /**
     * Leaves the batch's blend function as it is and does not clear the buffer, so stamps from
     * every erasing frame stay in it.
     */
    private void renderEraserBuffer(SpriteBatch spriteBatch, float delta) {
        frameBufferErasers.begin();
        spriteBatch.begin();
        // The pane base fill is drawn once per init.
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
        frameBufferErasers.end();
    }

    private void renderTest4(SpriteBatch spriteBatch, float delta) {
        spriteBatch.begin();

        Gdx.gl.glStencilMask(0x01);

        // enable depth buffer for non-alpha occlusion
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        // Depth writes are turned on after begin because SpriteBatch.begin switches them off.
        Gdx.gl.glDepthMask(true);

        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);

        Gdx.gl.glDepthFunc(GL20.GL_LESS);

        spriteBatch.setColor(1f, 1f, 1f, 1f);

        spriteBatch.draw(texRegionErasers,
                0, 0, engine.width, engine.height
        );

        spriteBatch.setColor(1f, 1f, 1f, 1f);

        spriteBatch.end();

        spriteBatch.begin();

        // The second batch clears depth and turns depth writes off before drawing the pane over
        // bounds.
        Gdx.gl.glDepthMask(false);
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);

        spriteBatch.setColor(1f, 1f, 1f, 1f);
        spriteBatch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);

        spriteBatch.end();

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

        // eraserTextures is only cleared here, while the sprites take fuzzyDot directly.
        eraserTextures.clear();
        erasers.clear();

        for (int i = 0; i < 4; ++i) {
            Sprite sprite = new Sprite(engine.game.assetProvider.fuzzyDot);
            // Each sprite is a square 8% of the width, e.g. 32 by 32 for width 400, with its
            // lower-left corner at the center.
            sprite.setSize(width * 0.08f, width * 0.08f);
            sprite.setPosition(this.centX, this.centY);
            sprite.setOriginCenter();
            erasers.add(sprite);
        }

        if (frameBufferErasers != null) {
            frameBufferErasers.dispose();
        }
        frameBufferErasers = new FrameBuffer(Pixmap.Format.RGBA8888, (int) engine.width, (int) engine.height, false);
        frameBufferErasers.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        // The buffer height equals the truncated engine height, so the region starts at y 0. The
        // flip accounts for bottom-up frame-buffer rows.
        texRegionErasers = new TextureRegion(frameBufferErasers.getColorBufferTexture(), 0, frameBufferErasers.getHeight() - (int) engine.height, (int) engine.width, (int) engine.height);
        texRegionErasers.flip(false, true);
    }

    public void render(SpriteBatch spriteBatch, float delta) {

        if (!erasing) {
            waitAge += delta;
            // Any positive delta starts erasing on the first waiting frame; a zero delta keeps
            // waiting.
            if (waitAge > 0) {
                startErasing();
            }
            // render begins the batch itself, so it must be called outside an active batch.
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
        // Pressing B runs init again with the current bounds, which resets the radius and replaces
        // the buffer.
        if (Gdx.input.isKeyJustPressed(Input.Keys.B)) {
            init(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        eraseAge += delta;
        // The radius grows by 27% of the width per second, e.g. 1.8 pixels per frame for width 400
        // at 60 frames per second.
        eraseStrokeMagnitude += (bounds.width * delta * 0.27f);

        int i = 0;
        // Sprites with i%4<2 shift up and the others shift down. Because setY resets y each frame,
        // the translateY offset is taken from eraseAge, so the drift builds up over time.
        for (Sprite eraser : erasers) {
            // Example: eraseAge 1, centY 300, magnitude 20 and mindim 720. Sprite 0 gets y 300 +
            // 0.540 * 20, about 310.8, then moves up 504 to about 814.8. Sprite 2 gets about
            // 289.2, then moves down to about -214.8.
            if (i % 2 == 0) {
                eraser.setX(centX + (float) Math.sin(eraseAge) * eraseStrokeMagnitude);
            } else {
                eraser.setX(centX - (float) Math.sin(eraseAge) * eraseStrokeMagnitude);
            }
            if (i % 4 < 2) {
                eraser.setY(centY + (float) Math.cos(eraseAge) * eraseStrokeMagnitude);
                eraser.translateY(engine.mindim * eraseAge * 0.7f);
            } else {
                eraser.setY(centY - (float) Math.cos(eraseAge) * eraseStrokeMagnitude);
                eraser.translateY(-engine.mindim * eraseAge * 0.7f);
            }
            ++i;
        }
    }

    public void dispose() {
        if (frameBufferErasers != null) {
            // Nulling the field makes repeated dispose calls do nothing.
            frameBufferErasers.dispose();
            frameBufferErasers = null;
        }
    }
}
