/*
 * Shows the feed screen, whose content lives in the FEED_OVERVIEW fragment rather than in this
 * class. open sets the gray background, clears the first-open flag on its first run, and then
 * calls preload. preload closes the CHAT and WALL_OVERVIEW fragments and opens FEED_OVERVIEW.
 * preclose and close both close that fragment again, and close also detaches input. render draws
 * nothing itself and only resets the shared font scale.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.element.Button;

/**
 * FEED SCREEN
 */

public class FeedGroup extends ScreenBase {

    EngineController engine;

    /**
     * Starts true in the constructor and is cleared by the first open, so isFirstOpen reports
     * whether open has run yet.
     */
    boolean firstOpen;

    Vector2 touch;
    Vector2 lastTouch;
    boolean wasTouched;

    Button signUpEmail;
    Button signUpFacebook;



    public FeedGroup(final EngineController engine){
        super(engine);
        this.engine = engine;
        lastTouch = new Vector2(0,0);
        touch = new Vector2(0,0);
        wasTouched = false;
        this.firstOpen = true;
    }









    // Get ready to shutdown this screen
    @Override
    public void close(){
        // Clearing the global input processor stops libGDX from routing touch and key events to
        // whatever processor was set while this screen was active.
        Gdx.input.setInputProcessor(null);
        engine.game.getFragment(EngineController.FragmentStateType.FEED_OVERVIEW).close();
    }

    public boolean isFirstOpen() {
        return firstOpen;
    }

    @Override
    public void init(){

    }

    // Wake up this screen and open the feed fragment
    @Override
    public void open(){
        SmartLog.logMethod();
        engine.game.setBackgroundColor(engine.specializer.grayBgColor);
        if(this.firstOpen){
            final Color colorOne = engine.specializer.specializedColors.get(0);
            final Color colorTwo = engine.specializer.specializedColors.get(1);


            firstOpen = false;


        }
        boolean landscape = engine.landscape;
        preload();
    }

    @Override
    public void preclose() {
        engine.game.getFragment(EngineController.FragmentStateType.FEED_OVERVIEW).close();
    }

    @Override
    public void preload() {
        SmartLog.logMethod();
        // The other fragments are closed before the feed is opened, so after preload the feed
        // overview is the only one of the three left open.
        engine.game.getFragment(EngineController.FragmentStateType.CHAT).close(); // make sure all previous chat fragments get properly closed
        engine.game.getFragment(EngineController.FragmentStateType.WALL_OVERVIEW).close();
        engine.game.openFragment(EngineController.FragmentStateType.FEED_OVERVIEW, false);
    }

    @Override
    public void render(SpriteBatch spriteBatch, float dt) {

        spriteBatch.begin();
        spriteBatch.setColor(1,1,1,1);




        spriteBatch.end();
        // Leaves the shared main font at the small scale for whatever draws next.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
    }

    @Override
    public void updateInput(float dt) {
        boolean boundInputField = engine.inputBound;

    }

    @Override
    public void dispose() {

    }
}
