/*
 * Draws a cached response image and reports taps on it, while rejecting vertical drags. checkInput
 * stores the y where a press began in touchDownY and compares it with the last tracked y on
 * release. It returns true only when the press stayed inside bounds and moved less than the limit.
 * bounds is set only by the coordinate render, so that render must have run before taps can land.
 * While the image is unloaded, the rectangle render draws the upload picture from the asset
 * provider.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

public class ResponseFeatureImage extends Cacheable {

    String imageName;
    EngineController game;
    Vector2 lastTouch;
    boolean depressed, screenWasTouched;
    float touchDownY;

    public ResponseFeatureImage(EngineController g) {
        super(g);
        game = g;
        lastTouch = new Vector2(0, 0);
    }

    @Override
    public boolean checkInput() {
        if(Gdx.input.justTouched()) {
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            if (bounds.contains(lastTouch.x, lastTouch.y)) {
                depressed = true;
            }
            // touchDownY is recorded even when the press starts outside bounds, but only a release
            // with depressed still set reads it.
            touchDownY = lastTouch.y;
            screenWasTouched=true;
        }else if(Gdx.input.isTouched()){
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            screenWasTouched=true;
        }else if(screenWasTouched){
            if(depressed && bounds.contains(lastTouch.x, lastTouch.y)) {
                depressed = true;

                // a vertical drag of more than 0.3 cm is not treated as a tap
                boolean swiped = Math.abs(touchDownY - lastTouch.y) > (0.3f *(game.centimeterInPixels));

                // Example: at 100 px per centimetre the limit is 30 px; a press down at y=500 and
                // up at y=520 differs by 20, so true is returned; up at y=540 counts as a swipe
                // and returns false, yet the point is still parked so the next frame resets.
                lastTouch.x = -99;
                lastTouch.y = -99;
                return !swiped;
            }else{
                depressed = false;
                screenWasTouched = false;
            }
        }
        return false;
    }

    public void render(SpriteBatch batch, float delta, Rectangle canCharsToDrawInLines) {
        super.setFilter();
        if(isLoaded){
            updateAge(delta);
            batch.setColor(1, 1, 1, alpha);
            batch.draw(texture, canCharsToDrawInLines.x, canCharsToDrawInLines.y, canCharsToDrawInLines.width, canCharsToDrawInLines.height);
        } else {
            // When unloaded, this rectangle render draws the upload picture instead of the loading
            // picture, using whatever color the batch last had.
            batch.draw(game.game.assetProvider.uploadPicture, canCharsToDrawInLines.x, canCharsToDrawInLines.y, canCharsToDrawInLines.width, canCharsToDrawInLines.height);

        }

    }

    public void setImageName(String imageName) {
        Gdx.app.log("GUM", "PostFeatureImage setImageName: " + imageName);
        this.imageName = imageName;
    }

    @Override
    public void setLoaded(boolean isLoaded, String source) {
        super.setLoaded(isLoaded, source);

        // texture is read without checking isLoaded, so it must be set when this is called.
        region = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());

    }


    @Override
    public void render(SpriteBatch batch, float delta, float x, float y, float width, float height) {
        super.setFilter();
        // The hit-test area follows the last drawn position on every frame, whether or not the
        // image has loaded.
        bounds.set(x, y, width, height);
        if(isLoaded){
            updateAge(delta);
            batch.setColor(1, 1, 1, alpha);
            batch.draw(texture, x, y, width, height);
        }else {
            renderPicLoading(batch, delta);
        }

    }
}
