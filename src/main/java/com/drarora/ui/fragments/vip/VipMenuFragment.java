/*
 * Places a single button at the top of the screen that opens the VIP side fragment,
 * LEFT_FRAGMENT_VIP, when tapped. open sizes and places the button according to orientation and
 * copies its rectangle into currentBounds before setInputBounds runs. Drawing fades with the
 * engine's global scrolling alpha, and input is ignored while that alpha is below 0.7.
 */
package com.drarora.ui.fragments.vip;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.constants.Constants;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;

public class VipMenuFragment extends FragmentBase {

    // UI
    Button menu;


    public VipMenuFragment(EngineController engineController, EngineController.FragmentStateType typeArg) {
        super(engineController, typeArg);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void init() {
        super.init();

        menu = new Button(engine, 0,0,1,1,true);
        menu.setIcon(engine.game.assetProvider.vipBubbleFlagged);
        menu.setColor(new Color(1,1,1,1));
        menu.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        menu.setWobbleable(true, 0.013f, 0.02f);
        menu.setSound(engine.game.assetProvider.buttonSound);
    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);

        // The button side is 0.078 × 1.09 ≈ 0.085 of the shorter screen side, about 92 px when
        // mindim is 1080.
        float sizer = (engine.mindim * 0.078f) * 1.09f * 1.0f;

        if (engine.landscape) {
            // In landscape the button sits just right of the screen centre. Because y is height
            // minus 0.94 sizer, its top edge reaches 0.06 sizer above the screen's top edge.
            menu.set(engine.width * (0.505f), engine.height * (1f) - (sizer * 0.94f), sizer, sizer, true);
            // In both branches currentBounds copies the button rectangle before setInputBounds
            // runs, so the fragment's bounds match the button.
            currentBounds.set(menu.bounds.x,menu.bounds.y,menu.bounds.width,menu.bounds.height);
        } else {
            menu.set(engine.width * (0.005f), engine.height * (Constants.topSpacing) - (sizer * 0.94f), sizer, sizer, true);
            currentBounds.set(menu.bounds.x,menu.bounds.y,menu.bounds.width,menu.bounds.height);
        }

        setInputBounds();
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch fragmentBatch, float delta) {
        super.render(fragmentBatch, delta);

        fragmentBatch.begin();
        menu.renderWithAlpha(fragmentBatch, delta, engine.getGlobalScrollingAlpha());
        fragmentBatch.end();
    }

    @Override
    public void updateInput(float delta) {
        // Below 0.7 alpha this returns before the base class or the button sees any input.
        if (engine.getGlobalScrollingAlpha() < 0.7f) {
            return;
        }


        super.updateInput(delta);

        if (menu.checkInput()) {
            // open the VIP side menu
            engine.game.openFragment(EngineController.FragmentStateType.LEFT_FRAGMENT_VIP, false);
        }
    }
}
