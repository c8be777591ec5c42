/*
 * Draws a cached profile background image, either at full size or as a cut horizontal band of it.
 * setLoaded builds two regions from the texture: region covers all of it, and cutRegion is a
 * vertically centred strip. The strip's height is set by the ratio of the minimized constant to
 * the full background constant. The rectangle-based render methods draw only once the image is
 * loaded. The coordinate render also stores its arguments in bounds and shows a loading picture
 * until the load finishes. The coordinate renderMinimized re-aims cutRegion on every frame from a
 * scroll offset.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.constants.Constants;

public class ProfBgImage extends Cacheable {

    EngineController game;
    String imageName;
    TextureRegion cutRegion;


    public ProfBgImage(EngineController g) {
        super(g);
        game = g;
    }

    public void render(SpriteBatch batch, float delta, Rectangle canCharsToDrawInLines, float xRatio) {
        super.setFilter();
        if(isLoaded){
            updateAge(delta);
            // xRatio scales the fade alpha, so 0 hides the image and 1 leaves the alpha unchanged.
            batch.setColor(1, 1, 1, alpha*xRatio);
            batch.draw(texture, canCharsToDrawInLines.x, canCharsToDrawInLines.y, canCharsToDrawInLines.width, canCharsToDrawInLines.height);
        }

    }

    public void renderMinimized(SpriteBatch batch, float delta, Rectangle canCharsToDrawInLines) {
        super.setFilter();
        if(isLoaded){
            updateAge(delta);
            batch.setColor(1, 1, 1, alpha);
            // cutRegion is only created in setLoaded, so this line draws only after that method
            // has run.
            batch.draw(cutRegion, canCharsToDrawInLines.x, canCharsToDrawInLines.y, canCharsToDrawInLines.width, canCharsToDrawInLines.height);
        }

    }


    public void setImageName(String imageName) {
        Gdx.app.log("GUM", "ProfBgImage setImageName: " + imageName);
        this.imageName = imageName;
    }

    @Override
    public void setLoaded(boolean isLoaded, String source) {
        super.setLoaded(isLoaded, source);
        // texture is read without checking isLoaded, so it must already be set when this runs.
        region = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
        // Both constants are floats, so this is their plain ratio, e.g. 0.25 / 0.5 = 0.5 of the
        // texture height.
        float smallerImageHeight = (Constants.bgProfPicRatioMinimized / Constants.bgProfPicRatio);

        // For a 900 px tall texture and 0.5 this is 450 rows, starting at row (900-450)*0.5 = 225.
        int ch = (int)((float)texture.getHeight() * smallerImageHeight);
        // vertically centered strip of the full texture
        cutRegion = new TextureRegion(texture, 0, (int)(((float)(texture.getHeight() - ch))*0.5f), texture.getWidth(), ch);

    }

    public void render(SpriteBatch batch, float delta, float x, float y, float width, float height, float alphaRatio) {
        super.setFilter();
        // bounds takes the last drawn place on every call, whether or not the image has loaded.
        bounds.set(x, y, width, height);
        if(isLoaded){
            updateAge(delta);
            batch.setColor(1, 1, 1, alpha*alphaRatio);
            batch.draw(texture, x, y, width, height);
        }else {
            renderPicLoading(batch, delta);
        }

    }

    public void renderMinimized(SpriteBatch batch, float delta, float x, float y, float width, float height, float offset, float alphaRatio) {
        super.setFilter();
        int startHeight = 0;
        if(isLoaded){
            updateAge(delta);
            int ch = (int)(region.getRegionHeight() * (Constants.bgProfPicRatioMinimized / Constants.bgProfPicRatio));
            // Example: a region of 900 rows with a minimized/full ratio of 0.5 gives ch 450; an
            // offset of -0.1 gives modOff -90, and with height 200 the test 90 < 200 holds, so the
            // band starts 90 rows into region.
            int modOff = (int)(offset * (float)region.getRegionHeight());
            if((modOff * -1) < height) {
                // setRegion with a source region takes coordinates relative to that region, so a
                // negative modOff moves the top of the band down by that many rows.
                cutRegion.setRegion(region, 0, startHeight - modOff, region.getRegionWidth(), ch);
            }else {
                // With an offset of -0.5, modOff is -450, and 450 is not below a height of 200, so
                // the band's start is pinned at row 200 instead.
                cutRegion.setRegion(region, 0, (int) height, region.getRegionWidth(), ch);
            }
            batch.setColor(1, 1, 1, alpha*alphaRatio);
            batch.draw(cutRegion, x, y, width, height);
        }

    }


}
