/*
 * Shows a small shop button near the top of the screen; pressing it opens the shop overview
 * fragment. init builds the wobbling icon button and registers it with the bubble guide. open
 * places it according to orientation and sets the fragment's bounds and input area to match the
 * button. render fades it with the global scrolling alpha, and updateInput ignores input while
 * that alpha is below 0.7.
 */
package com.drarora.ui.fragments.charms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;

public class ShopMenuFragment extends FragmentBase {

    Button menu;

    public ShopMenuFragment(EngineController engine, EngineController.FragmentStateType fragmentStateType) {
        super(engine, fragmentStateType);

    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void init() {
        super.init();

        menu = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, true);
        menu.setIcon(engine.game.assetProvider.shopBubble);
        menu.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        menu.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        menu.setWobbleable(true, 0.013f, 0.02f);
        // The button is registered with the bubble guide under the shop menu type, and the guide's
        // position for that type is nudged by small fractions of mindim.
        menu.registerWithBubble(BubbleGuide.BubbleType.SHOP_MENU, -1);
        engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.SHOP_MENU, -1, engine.mindim * 0.01f, engine.mindim * 0.005f, 0.0f, 0.0f);
    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);

        // The side is 7.8% of mindim scaled by 1.09, e.g. about 85 px when mindim is 1000.
        float buttonSize = engine.mindim * 0.078f * 1.09f;

        // Landscape places the button just right of the horizontal centre, shifted by 1.3 button
        // widths. Portrait places it near the left edge, shifted by 1.45 widths. In both cases y
        // is height minus 0.98 of the button size.
        if (engine.landscape) {
            menu.set(
                    engine.width * 0.505f + buttonSize * 1.3f,
                    engine.height * 1.0f - buttonSize * 0.98f,
                    buttonSize,
                    buttonSize,
                    true
            );

            currentBounds.set(menu.bounds.x, menu.bounds.y, menu.bounds.width, menu.bounds.height);
        } else {
            menu.set(
                    engine.width * 0.005f + buttonSize * 1.45f,
                    engine.height * 1.0f - buttonSize * 0.98f,
                    buttonSize,
                    buttonSize,
                    true
            );

            currentBounds.set(menu.bounds.x, menu.bounds.y, menu.bounds.width, menu.bounds.height);
        }

        // The fragment bounds were just copied from the button, so the input area here covers only
        // the button.
        setInputBounds();
    }

    @Override
    public void preload() {
        super.preload();

    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        batch.begin();

        // The same scrolling alpha that fades the button also gates its input in updateInput.
        menu.renderWithAlpha(batch, delta, engine.getGlobalScrollingAlpha());

        batch.end();
    }

    @Override
    public void updateInput(float deltaTime) {


        // The alpha check comes before super.updateInput, so a mostly faded button skips base
        // input handling as well as its own press.
        if(engine.getGlobalScrollingAlpha() < 0.7f)
            return;

        super.updateInput(deltaTime);

        if(menu.checkInput()) {
            engine.game.openFragment(EngineController.FragmentStateType.SHOP_OVERVIEW, false);
        }
    }
}
