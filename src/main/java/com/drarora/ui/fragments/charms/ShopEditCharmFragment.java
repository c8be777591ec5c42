/*
 * Shows a square popup with one toggle button that makes the focused charm its owner's main charm,
 * or clears the main charm if it already is. init builds the button, its label and a close button
 * once. open sizes the popup, places the controls and looks up the charm's owner to pick the label
 * text. render draws the dark panel, gold foil edges and controls each frame. updateInput closes
 * the popup and sends the matching main-charm request, comparing against the owner found in open,
 * so open must run before input is handled.
 */
package com.drarora.ui.fragments.charms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class ShopEditCharmFragment extends PopupFragmentBase {

    /**
     * Owner of the focused charm, fetched in open and read again in updateInput to decide between
     * setting and clearing the main charm.
     */
    UserCG userWithCharm;

    // Controls

    Button close;
    Button setCharmButton;
    Label setCharmLabel;

    /**
     * Foil sizes are recomputed from currentBounds in every render call, so they follow any change
     * to the popup bounds.
     */
    float sideFoilW;
    float topFoilH;


    public ShopEditCharmFragment(EngineController engine, EngineController.FragmentStateType fragmentStateType) {
        super(engine, fragmentStateType);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void init() {
        super.init();

        // Starts at a placeholder 1x1 rectangle; the real bounds are assigned in open once the
        // screen size is known.
        setCharmButton = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
        setCharmButton.setTexture(engine.game.assetProvider.buttonShaded);
        setCharmButton.setColor(Colors.get("buttonBlue"));
        setCharmButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 0.3f));
        setCharmButton.setWobbleReact(true);
        setCharmButton.setTextAlignment(1);
        setCharmButton.setSound(engine.game.assetProvider.buttonSound);

        setCharmLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXXLarge * 1.1f);
        setCharmLabel.setSingleLine(true);
        setCharmLabel.setAlign(8);
        setCharmLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        setCharmLabel.setColor(Color.WHITE);
        setCharmLabel.setCenterVertically(true);
        // Default text only; open replaces it every time the popup is shown, based on whether the
        // focused charm is already the main one.
        setCharmLabel.setContent("Select Main");
        setCharmLabel.setSidePadding(0.0f);


        close = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // The base fragment's background is hidden; render draws its own panel and foil frame
        // instead.
        setBgVisible(false);
    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);

        // The close button is 9% of the smaller screen dimension, e.g. 90 px when mindim is 1000.
        float closeSize = engine.mindim * 0.09f;

        // Landscape takes 92% of the height and keeps the panel square. The y offset of (height -
        // menuH) * 0.55 places it a little off centre, e.g. height 1000 gives menuH 920 and y = 80
        // * 0.55 = 44.
        if (engine.landscape) {
            float menuH = engine.height * 0.92f;
            float menuW = menuH * 1.0f;
            currentBounds.set(engine.width * 0.5f - menuW * 0.5f, (engine.height - menuH) * 0.55f, menuW, menuH);
        } else {
            // Portrait starts from 94% of the width and keeps it square, capping the side at 80%
            // of the height. For example, a 1080x1920 screen gives 1015.2, which is under the 1536
            // cap, so x = 540 - 507.6 = 32.4.
            float menuW = engine.width * 0.94f;
            float menuH = menuW / 1.0f;

            if (menuH > engine.height * 0.80f) {
                menuH = engine.height * 0.80f;
                menuW = menuH * 1.0f;
            }

            currentBounds.set(engine.width * 0.5f - menuW * 0.5f, (engine.height - menuH) * 0.55f, menuW, menuH);
        }

        setCharmButton.set(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.52f, currentBounds.width * 0.7f, currentBounds.height * 0.16f, false);
        // The label takes its bounds from the button, so the button has to be positioned first.
        setCharmLabel.setBoundsInButton(setCharmButton);

        // Close Button
        close.set(
                (currentBounds.x + currentBounds.width * 1.0f) - (closeSize * 1.1f),
                (currentBounds.y + currentBounds.height * 1.0f) - (closeSize * 1.1f),
                closeSize,
                closeSize,
                true
        );

        // The lookup runs on every open, so the label and the later input decision reflect the
        // focused charm at the moment the popup opened.
        userWithCharm = engine.initializer.getUser(engine.storeManager.getFocusUserCharm().user_id);

        // If the focused charm is the owner's current main charm, the button acts as a remove
        // action.
        if (engine.storeManager.getFocusUserCharm().charm_id == userWithCharm.mainCharmId) {
            setCharmLabel.setContent("Remove Main");
        } else {
            setCharmLabel.setContent("Select Main");
        }

        close.setWobbleReact(true);
        setCharmButton.setWobbleReact(true);
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        batch.begin();

        // The shared panel texture is tinted dark grey. The colour is reset to white straight
        // after, so the foil and controls are not tinted.
        batch.setColor(0.2f, 0.2f, 0.2f, 1.0f);
        batch.draw(
                engine.assets.shopButtonInside,
                currentBounds.x,
                currentBounds.y,
                currentBounds.width,
                currentBounds.height
        );
        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);


        sideFoilW = currentBounds.width * 0.129f;
        topFoilH = currentBounds.height * 0.05f;

        // Bottom (flipped) and top foil
        batch.draw(
                engine.game.assetProvider.goldBoxTop,
                currentBounds.x + currentBounds.width * 0.02f,
                currentBounds.y + topFoilH,
                currentBounds.width * 0.96f,
                -topFoilH
        );

        batch.draw(
                engine.game.assetProvider.goldBoxTop,
                currentBounds.x + currentBounds.width * 0.02f,
                (currentBounds.y + currentBounds.height) - topFoilH,
                currentBounds.width * 0.96f,
                topFoilH
        );

        // Sides
        batch.draw(
                engine.game.assetProvider.goldBoxSide,
                currentBounds.x,
                currentBounds.y,
                sideFoilW,
                currentBounds.height
        );

        // Starting at the right edge with a negative width mirrors the left side strip onto the
        // right side.
        batch.draw(
                engine.game.assetProvider.goldBoxSide,
                currentBounds.x + currentBounds.width,
                currentBounds.y,
                -sideFoilW,
                currentBounds.height
        );

        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        // The button body is drawn only while it is pressed; otherwise only its label shows.
        if (setCharmButton.depressed)
            setCharmButton.render(batch, delta);

        setCharmLabel.render(batch, delta, 1.0f);

        close.render(batch, delta);

        batch.end();
    }

    @Override
    public void updateInput(float deltaTime) {
        super.updateInput(deltaTime);

        // Returning right after close stops the same frame from also triggering the charm action.
        if (close.checkInputWide()) {
            close();
            return;
        }

        // The outcome uses userWithCharm as loaded in open. A matching charm clears the main charm
        // with a null request; any other charm sends the focused charm to be set as main.
        if (setCharmButton.checkInput()) {
            close();
            if (engine.storeManager.getFocusUserCharm().charm_id == userWithCharm.mainCharmId) {
                engine.netManager.setMainCharm(null, true);
            } else {
                engine.netManager.setMainCharm(engine.storeManager.getFocusUserCharm(), false);
            }
        }
    }
}
