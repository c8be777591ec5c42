/*
 * Draws one cached image into a rectangle the caller passes in, and reports a finished tap on it.
 * checkInput runs a small state machine across frames using depressed, screenWasTouched and
 * lastTouch. A press counts only if it starts inside bounds and the last tracked point is still
 * inside when the finger lifts. render draws the texture with the fade alpha once isLoaded is set,
 * and otherwise draws the loading picture. setLoaded builds a region over the whole texture after
 * the parent has recorded the load.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

public class PostFeatureImageLarge extends Cacheable {

    String imageName;
    EngineController game;
    Vector2 lastTouch;
    boolean depressed, screenWasTouched;

    public PostFeatureImageLarge(EngineController g) {
        super(g);
        game = g;
        // bounds is the inherited rectangle that checkInput hit-tests; nothing in this class moves
        // or resizes it from this 1×1 size at the origin.
        bounds = new Rectangle(0, 0, 1, 1);

        lastTouch = new Vector2(0, 0);
    }

    @Override
    public boolean checkInput() {
        if(Gdx.input.justTouched()) {
            lastTouch.x = Gdx.input.getX();
            // Input y counts down from the top of the screen, so it is flipped to the bottom-up
            // axis that bounds uses; a touch at y=100 on an 800 px screen becomes 700.
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            if (bounds.contains(lastTouch.x, lastTouch.y)) {
                depressed = true;
            }
            screenWasTouched=true;
        }else if(Gdx.input.isTouched()){
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            screenWasTouched=true;
        }else if(screenWasTouched){
            if(depressed && bounds.contains(lastTouch.x, lastTouch.y)) {
                depressed = true;
                // Parking the point at (-99,-99) makes the next frame without touch fail the
                // contains test, as long as bounds excludes that point, and take the reset branch,
                // so one tap returns true only once.
                lastTouch.x = -99;
                lastTouch.y = -99;
                return true;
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
        }else {
            // The caller's rectangle is overwritten with the full game width and height before the
            // loading picture is drawn, so the caller sees this change after the call.
            canCharsToDrawInLines.set(0, 0, game.width, game.height);
            renderPicLoading(batch, delta);
        }

    }

    public void setImageName(String imageName) {
        Gdx.app.log("GUM", "PostFeatureImage setImageName: " + imageName);
        this.imageName = imageName;
    }

    @Override
    public void setLoaded(boolean isLoaded, String source) {
        super.setLoaded(isLoaded, source);

        int ch = texture.getHeight();
        // texture is read whatever isLoaded says, so it must be non-null when this method runs.
        region = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());

    }
}
