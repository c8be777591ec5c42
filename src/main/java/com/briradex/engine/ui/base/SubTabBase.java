package com.briradex.engine.ui.base;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;

/**
 * The base class for the contents of a sub tab.
 *
 *
 * ---------------------------------------------------------------
 * Methods:
 *      - SubTabBase(engine)            - constructor of SubTabBase
 *      - init()                        - initializes the sub tab
 *      - loadContents()                - loads the contents of the sub tab
 *      - open(animated, bounds)        - opens the sub tab within the given bounds
 *      - render()                      - called to render the sub tab
 *      - updateInput()                 - called to update input
 *
 */

public class SubTabBase {

    protected EngineController engine;
    protected Rectangle currentBounds;


    public SubTabBase(EngineController engine) {
        this.engine = engine;
        // Starts as a 1x1 rectangle at the origin so currentBounds is never null before open()
        // supplies real bounds.
        this.currentBounds = new Rectangle(0, 0, 1, 1);
    }


    public void open(boolean animated, Rectangle bounds){
        // Set the current bounds to the new rectangle.
        if (engine.landscape) {
            // Copies the values into the existing rectangle instead of keeping the caller's, so
            // later changes to the passed rectangle do not move this tab.
            currentBounds.set(bounds.x, bounds.y, bounds.width, bounds.height);
        } else {
            currentBounds.set(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }


    /**
     * The empty lifecycle hooks here and below are meant to be overridden by concrete sub tabs.
     */
    public void init() {

    }


    public void loadContents() {

    }


    public void render(SpriteBatch batch, float delta, float parentAlpha) {

    }


    public void updateInput(float delta) {

    }
}
