package com.drarora.ui.screens;

import com.badlogic.gdx.Gdx;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.ScreenBase;

/**
 * WALL SCREEN: hosts the board overview fragment, which draws the focus wall's threads and posts.
 */
public class WallGroup extends ScreenBase {

    EngineController engine;

    public WallGroup(EngineController engine) {
        super(engine);
        this.engine = engine;
    }

    @Override
    public void close() {
        Gdx.input.setInputProcessor(null);
        engine.game.getFragment(EngineController.FragmentStateType.WALL_OVERVIEW).close();
    }

    @Override
    public void open() {
        SmartLog.logMethod();
        engine.game.setBackgroundColor(engine.specializer.grayBgColor);
        preload();
    }

    @Override
    public void preclose() {
        engine.game.getFragment(EngineController.FragmentStateType.WALL_OVERVIEW).close();
    }

    @Override
    public void preload() {
        SmartLog.logMethod();
        // The chat and feed fragments are closed before the wall fragment is opened.
        engine.game.getFragment(EngineController.FragmentStateType.CHAT).close();
        engine.game.getFragment(EngineController.FragmentStateType.FEED_OVERVIEW).close();
        engine.game.openFragment(EngineController.FragmentStateType.WALL_OVERVIEW, false);
    }
}
