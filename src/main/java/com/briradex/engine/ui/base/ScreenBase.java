/*
 * Base screen that keeps open and close flags and ages for subclasses to animate, plus empty
 * lifecycle hooks for them to override; each screen owns one scroller, created in the constructor.
 */
package com.briradex.engine.ui.base;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.Scroller;

public class ScreenBase {

	public EngineController engine;
	public float tweenerX;

	public boolean opening;
	public float openAge;

	public boolean closing;

	public float closeAge;

	public float wobbleIntensity;
	
	protected Scroller scroller;

	public ScreenBase(EngineController engine) {
		this.engine = engine;
		scroller = new Scroller(engine);
	}

	public void close() {
		closing = true;
		closeAge = 0;
		openAge = 0;

	}
	
	boolean isTabbed;
	
	public boolean isTabbed() {
		return isTabbed;
	}

	public void dispose() {

	}

	public void init() {

	}

	/**
	 * Opening clears both ages and the wobble, sets tweenerX to the full engine width, sets
	 * opening and clears closing.
	 */
	public void open() {
		openAge = 0;
		closeAge = 0;
		wobbleIntensity = 0;
		tweenerX = engine.width;

		opening = true;
		closing = false;
	}

	public void preclose() {
	};


	public void preload() {

	}

	public void render(SpriteBatch batch, float dt) {

	}
	
	public void setTabbed(boolean isTabbed) {
		this.isTabbed = isTabbed;
	}

	public void load() {

	}

	public void switchTab() {

	}

	public void updateInput(float dt) {

	}

	public void updateUI() {

	}

}
