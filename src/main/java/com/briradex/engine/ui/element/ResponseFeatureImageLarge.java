/*
 * Draws a large cached response image into a rectangle the caller passes in, and detects a tap on
 * it. checkInput keeps press state across frames. A tap needs a press that begins inside bounds
 * and a last tracked point that is still inside when the finger lifts. render draws the texture
 * with the fade alpha once loaded, and otherwise the loading picture. setLoaded builds a region
 * over the whole texture.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

public class ResponseFeatureImageLarge extends Cacheable {

    String imageName;
    EngineController game;
    /**
     * This field hides the inherited bounds, so checkInput hit-tests this 1×1 rectangle at the
     * origin, which nothing in this class changes.
     */
    Rectangle bounds;
    Vector2 lastTouch;
    boolean depressed, screenWasTouched;

    public ResponseFeatureImageLarge(EngineController g) {
        super(g);
        game = g;
        bounds = new Rectangle(0, 0, 1, 1);

        lastTouch = new Vector2(0, 0);
    }

    @Override
    public boolean checkInput() {
        if(Gdx.input.justTouched()) {
            lastTouch.x = Gdx.input.getX();
            // Input y runs top-down, so it is flipped; a touch at y=50 on a 1000 px screen becomes
            // 950.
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
                // Parking the point at (-99,-99) sends the next frame without touch into the reset
                // branch, so one tap is reported only once.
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

        } else {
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
        // texture must be non-null here, because its size is read whatever isLoaded says.
        region = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());

    }
}
