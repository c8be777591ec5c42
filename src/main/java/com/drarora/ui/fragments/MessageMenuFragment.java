/*
 * Shows a mail icon button in the top bar and opens the MESSAGES fragment when it is tapped. The
 * layout matches the menu button fragment: the same height and top alignment, with its right edge
 * at that button's left edge (94.5% of the width in landscape, 88.5% in portrait), so the two sit
 * side by side. init must run before open, render or updateInput, since they all use the button it
 * creates. Drawing and tapping are both gated on the global scrolling alpha.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.constants.Constants;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;

public class MessageMenuFragment extends FragmentBase {
	Button menu;
	
	public MessageMenuFragment(EngineController controller, EngineController.FragmentStateType state) {
		super(controller, state);
	}
	
	@Override
	public void close() {
		super.close();
	}
	
	@Override
	public void init() {
		super.init();
		// The button starts as a 1x1 placeholder; open sets its real bounds.
		menu = new Button(engine, 0, 0, 1, 1, true);
		menu.setIcon(engine.game.assetProvider.mailProf);
		menu.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
		menu.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		menu.setWobbleable(true, 0.013f, 0.02f);
		
		menu.registerWithBubble(BubbleGuide.BubbleType.MESSAGE_MENU, -1);
		// Offsets the MESSAGE_MENU bubble by the same mindim fractions that the menu button uses.
		engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.MESSAGE_MENU, -1, engine.mindim * -0.02f, engine.mindim * -0.01f, 0, 0);
	}
	
	@Override
	public void open(boolean forceOpen) {
		super.open(forceOpen);
		
		float height = engine.mindim * 0.078f;
		
		if (engine.landscape) {
			float width = engine.width * 0.06f;
			// Subtracting the width places the button just left of x = 94.5%. For example, a width
			// of 2000 gives a button from 1770 to 1890.
			currentBounds.set(engine.width * 0.945f - width, engine.height * 1.0f - height, width, height);
			menu.set(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height, false);
		} else {
			float width = engine.width * 0.12f;
			// In portrait the button spans 76.5% to 88.5% of the width, and its top sits at the
			// topSpacing fraction of the height.
			currentBounds.set(engine.width * 0.885f - width, engine.height * Constants.topSpacing - height, width, height);
			menu.set(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height, false);
		}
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
		// Taps are ignored while the alpha is under 0.7, as with the menu button.
		if (engine.getGlobalScrollingAlpha() < 0.7f) return;
		super.updateInput(d);

		if (menu.checkInput()) {
			engine.game.openFragment(EngineController.FragmentStateType.MESSAGES, true);
		}
	}
}
