/*
 * Shows one wobbling menu icon button in the top-right corner and opens the engine's right-hand
 * fragment when it is tapped. init builds the button and registers it with the bubble guide. open
 * sizes it from the current screen size and orientation, and render draws it faded by the global
 * scrolling alpha. init must run first, because the other methods use the button it creates.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.constants.Constants;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;

public class LineMenuFragment extends FragmentBase {
	Button menu;
	
	public LineMenuFragment(EngineController controller, EngineController.FragmentStateType state) {
		super(controller, state);
	}
	
	@Override
	public void close() {
		super.close();
	}
	
	@Override
	public void init() {
		super.init();
		
		// The 1x1 rectangle is only a placeholder; open sets the real bounds.
		menu = new Button(engine, 0, 0, 1, 1, true);
		menu.setIcon(engine.game.assetProvider.menuIconPurp);
		menu.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
		menu.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		menu.setWobbleable(true, 0.013f, 0.02f);
		
		menu.registerWithBubble(BubbleGuide.BubbleType.MENU, -1);
		// Offsets the MENU bubble by -2% and -1% of mindim, for example -21.6 and -10.8 when
		// mindim is 1080.
		engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.MENU, -1, engine.mindim * -0.02f, engine.mindim * -0.01f, 0, 0);
	}
	
	@Override
	public void open(boolean forceOpen) {
		super.open(forceOpen);
		
		// The height follows the smaller screen side, for example 78 when mindim is 1000.
		float height = engine.mindim * 0.078f;
		
		if (engine.landscape) {
			// In landscape the button spans 94.5% to 100.5% of the width, and its top sits at the
			// top of the screen.
			currentBounds.set(engine.width * 0.945f, engine.height * 1.0f - height, engine.width * 0.06f, height);
			menu.set(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height, false);
		} else {		
			currentBounds.set(engine.width * 0.885f, engine.height * Constants.topSpacing - height, engine.width * 0.12f, height);
			menu.set(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height, false);
		}
		// Runs after currentBounds is set so that the touch area matches the new layout.
		setInputBounds();
	}
	
	@Override
	public void preload() {
		super.preload();
	}
	
	@Override
	public void render(SpriteBatch batch, float d) {
		super.render(batch, d);

		batch.begin();
		menu.renderWithAlpha(batch, d, engine.getGlobalScrollingAlpha());
		batch.end();
	}
	
	@Override
	public void updateInput(float d) {
		// Input is ignored while the scrolling alpha is below 0.7, so a mostly faded button cannot
		// be tapped.
		if (engine.getGlobalScrollingAlpha() < 0.7f) return;
		super.updateInput(d);
		
		if (menu.checkInput()) {
			engine.rightFragment.open();
		}
	}
}
