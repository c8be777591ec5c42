/*
 * Holds the engine controller and game stage passed in at construction, while its render and
 * resize callbacks have empty bodies.
 */
package com.briradex.engine.ui.world;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;

public class Demo1 {

    EngineController engine;

    GameStage gameStage;


    public Demo1(EngineController controller, GameStage stage) {

        engine = controller;
        gameStage = stage;
    }

    public void renderWorld(SpriteBatch spriteBatch, float delta) {

    }

    public void onResize(){

    }

}
