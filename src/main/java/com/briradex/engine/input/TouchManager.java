/*
 * Draws a ring sprite under the current touch point, on top of whatever the caller has drawn. init
 * must run first; until then update returns at once. update decides from the current and previous
 * touch state whether this tick needs work. doUpdate then draws with its own begin and end calls
 * on the caller's batch. Exceptions from either stage are logged instead of thrown.
 */
package com.briradex.engine.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;

public class TouchManager {

	EngineController engine;
    OrthographicCamera camera;
    Sprite sprite;
    float spriteX;
    float spriteY;
    float touchX;
    float touchY;
    float spriteWidth;
    float spriteWidthHalf;
    /**
     * Lets the tick just after a release still call doUpdate. doUpdate draws only while a touch is
     * down, so that tick draws nothing.
     */
    boolean wasTouchedLastTick;
    boolean initialized;
	
	public TouchManager (EngineController engine) {
        this.engine = engine;
	}
	
	/*
	doUpdate()
	 */
	private void doUpdate (float delta, SpriteBatch sb) {
        if (Gdx.input.isTouched()) {
            camera.setToOrtho(true, engine.width, engine.height);
            // The batch is begun here, so the caller must pass it un-begun; SpriteBatch.begin
            // throws IllegalStateException otherwise, and update's catch would only log it.
            sb.begin();

            sb.setColor(Color.WHITE);
            touchX = Gdx.input.getX();
            touchY = Gdx.input.getY();
            // The side is 18% of screen width: a 500-wide screen gives a 90-pixel square.
            spriteWidth = Gdx.graphics.getWidth() * .18f;
            spriteWidthHalf = spriteWidth * .5f;
            sprite.setSize(spriteWidth, spriteWidth);
            // Centres the sprite on the touch and flips y from top-down input to bottom-up
            // drawing. With engine.height 1000, touchY 200 and half-side 45, the bottom edge lands
            // at 1000 - 200 - 45 = 755.
            sprite.setPosition(touchX - spriteWidthHalf, (touchY * -1f) - spriteWidthHalf + engine.height);
            sprite.draw(sb);
            sb.end();
        }
    }

    /*
    init()
     */
    public void init() {
        this.camera = new OrthographicCamera();
        // Needs engine.assets.ring to exist when init runs, so assets have to be ready before this
        // call.
        sprite = new Sprite(engine.assets.ring);
        initialized = true;
    }

	
	public void update (float delta, SpriteBatch sb) {

        boolean doUpdate = false;

        if (!initialized) return;

        try {
            if (Gdx.input.isTouched() || Gdx.input.justTouched() || wasTouchedLastTick) {
                doUpdate = true;
            }

            if (Gdx.input.isTouched()) {
                wasTouchedLastTick = true;
            }
            else {
                wasTouchedLastTick = false;
            }
        }
        catch (Exception ex) {
            SmartLog.logError(ex);
        }

        if (doUpdate) {
            try {
                doUpdate(delta, sb);
            } catch (Exception ex) {
                SmartLog.logError(ex);
            }
        }
	}

}
