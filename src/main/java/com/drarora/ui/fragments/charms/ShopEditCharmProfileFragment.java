/*
 * Shows a square popup for the focused charm with three actions: choose a main charm, view the
 * charm's details, or remove the main charm. init builds each button with its label, two icon
 * sprites and a close button. open sizes the square panel, then stacks the buttons and derives the
 * icon sizes from the label bounds. render draws the panel, foil frame and labels, and places each
 * icon just left of its label's text every frame. updateInput sends the store or network request
 * for whichever button was pressed and opens the next fragment where one applies.
 */
package com.drarora.ui.fragments.charms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class ShopEditCharmProfileFragment extends PopupFragmentBase {

    // Controls

    Button close;

    Button setCharmButton;
    Label setCharmLabel;
    /**
     * Star icon drawn beside the set-main label. It is sized in open, and its x position is
     * recomputed in render.
     */
    Sprite setCharmSprite;

    Button hideCharmButton;
    Label hideCharmLabel;
    /**
     * Cross icon drawn beside the remove label, with the same sizing and placement scheme as the
     * star.
     */
    Sprite hideCharmSprite;

    Button viewDetailsButton;
    Label viewDetailsLabel;

    /**
     * Recomputed in each render from currentBounds so the frame follows the panel size.
     */
    float sideFoilW;
    float topFoilH;

    public ShopEditCharmProfileFragment(EngineController engine, EngineController.FragmentStateType fragmentStateType) {
        super(engine, fragmentStateType);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void init() {
        super.init();

        // The sprites are created once here. Only their size and position change later.
        setCharmSprite = new Sprite(engine.assets.mainStar);
        hideCharmSprite = new Sprite(engine.assets.xmark);

        setCharmButton = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
        setCharmButton.setTexture(engine.game.assetProvider.buttonShaded);
        setCharmButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 0.3f));
        setCharmButton.setWobbleReact(true);
        setCharmButton.setTextAlignment(1);
        setCharmButton.setSound(engine.game.assetProvider.buttonSound);

        setCharmLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXXLarge * 1.1f);
        setCharmLabel.setSingleLine(true);
        setCharmLabel.setAlign(1);
        setCharmLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        setCharmLabel.setColor(Color.WHITE);
        setCharmLabel.setCenterVertically(true);
        setCharmLabel.setContent("Select Main");
        setCharmLabel.setSidePadding(0.0f);

        hideCharmButton = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
        hideCharmButton.setTexture(engine.game.assetProvider.buttonShaded);
        hideCharmButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 0.3f));
        hideCharmButton.setWobbleReact(true);
        hideCharmButton.setTextAlignment(1);
        hideCharmButton.setSound(engine.game.assetProvider.buttonSound);

        hideCharmLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXXLarge * 1.1f);
        hideCharmLabel.setSingleLine(true);
        hideCharmLabel.setAlign(1);
        hideCharmLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        // The pinkish-red text marks this as the removing action, unlike the white text on the
        // other two labels.
        hideCharmLabel.setColor(new Color(1.0f, 0.6f, 0.6f, 1.0f));
        hideCharmLabel.setCenterVertically(true);
        hideCharmLabel.setContent("Remove Charm");
        hideCharmLabel.setSidePadding(0.0f);

        viewDetailsButton = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
        viewDetailsButton.setTexture(engine.game.assetProvider.buttonShaded);
        viewDetailsButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 0.3f));
        viewDetailsButton.setWobbleReact(true);
        viewDetailsButton.setTextAlignment(1);
        viewDetailsButton.setSound(engine.game.assetProvider.buttonSound);

        viewDetailsLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXXLarge * 1.1f);
        viewDetailsLabel.setSingleLine(true);
        viewDetailsLabel.setAlign(1);
        viewDetailsLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        viewDetailsLabel.setColor(Color.WHITE);
        viewDetailsLabel.setCenterVertically(true);
        viewDetailsLabel.setContent("View Charm");
        viewDetailsLabel.setSidePadding(0.0f);

        close = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);


        // The base background is turned off because render paints its own dark panel.
        setBgVisible(false);
    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);

        float closeSize = engine.mindim * 0.09f;

        // The layout matches the single-action charm popup: a square panel at 92% of the height in
        // landscape, or 94% of the width capped at 80% of the height in portrait, placed at 0.55
        // of the leftover vertical space.
        if (engine.landscape) {
            float menuH = engine.height * 0.92f;
            float menuW = menuH * 1.0f;
            currentBounds.set(engine.width * 0.5f - menuW * 0.5f, (engine.height - menuH) * 0.55f, menuW, menuH);
        } else {
            float menuW = engine.width * 0.94f;
            float menuH = menuW / 1.0f;

            if (menuH > engine.height * 0.80f) {
                menuH = engine.height * 0.80f;
                menuW = menuH * 1.0f;
            }

            currentBounds.set(engine.width * 0.5f - menuW * 0.5f, (engine.height - menuH) * 0.55f, menuW, menuH);
        }


        // The buttons share x = 15% and width = 70% of the panel, each 14% tall. They sit at 72%,
        // 52% and 12% of the height, which leaves a larger gap above the remove button.
        setCharmButton.set(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.72f, currentBounds.width * 0.7f, currentBounds.height * 0.14f, false);
        setCharmLabel.setBoundsInButton(setCharmButton);

        viewDetailsButton.set(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.52f, currentBounds.width * 0.7f, currentBounds.height * 0.14f, false);
        viewDetailsLabel.setBoundsInButton(viewDetailsButton);

        hideCharmButton.set(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.12f, currentBounds.width * 0.7f, currentBounds.height * 0.14f, false);
        hideCharmLabel.setBoundsInButton(hideCharmButton);

        // Icon sizes come from the label height, so the labels must be bounded in their buttons
        // first. For example, a label 140 px tall gives a 109.2 px star, raised so that 57% of it
        // sits below the label's midline.
        float iconSize = setCharmLabel.getHeight() * 0.78f;
        setCharmSprite.setSize(iconSize, iconSize);
        setCharmSprite.setPosition(setCharmLabel.getX(), setCharmLabel.getY() + setCharmLabel.getHeight() * 0.5f - iconSize * 0.57f);

        // The cross is drawn smaller at 65% of the label height, e.g. 91 px for a 140 px label,
        // and offset by 52% to centre it.
        iconSize = hideCharmLabel.getHeight() * 0.65f;
        hideCharmSprite.setSize(iconSize, iconSize);
        hideCharmSprite.setPosition(hideCharmLabel.getX(), hideCharmLabel.getY() + hideCharmLabel.getHeight() * 0.5f - iconSize * 0.52f);

        // Close Button
        close.set(
                (currentBounds.x + currentBounds.width * 1.0f) - (closeSize * 1.1f),
                (currentBounds.y + currentBounds.height * 1.0f) - (closeSize * 1.1f),
                closeSize,
                closeSize,
                true
        );

        // Wobble reactions are turned on again at each open for the close and set-main buttons
        // only.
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

        batch.draw(
                engine.game.assetProvider.goldBoxSide,
                currentBounds.x + currentBounds.width,
                currentBounds.y,
                -sideFoilW,
                currentBounds.height
        );

        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        // A button body is drawn only while that button is pressed, so normally only the text and
        // icons appear on the panel.
        if (setCharmButton.depressed)
            setCharmButton.render(batch, delta);

        if (hideCharmButton.depressed)
            hideCharmButton.render(batch, delta);

        if (viewDetailsButton.depressed)
            viewDetailsButton.render(batch, delta);

        // The labels are rendered before the sprites are placed, because the icon x below uses
        // each label's rendered text width.
        setCharmLabel.render(batch, delta, 1.0f);
        hideCharmLabel.render(batch, delta, 1.0f);
        viewDetailsLabel.render(batch, delta, 1.0f);

        // Puts the icon left of the centred text: label centre, minus half the text width, minus a
        // gap of 2.9% of mindim, minus the icon width. For example, x 100, width 700, text width
        // 300, mindim 1000 and icon 50 give 100 + 350 - 150 - 29 - 50 = 221.
        setCharmSprite.setX(setCharmLabel.getX() + setCharmLabel.getWidth() * 0.5f - setCharmLabel.getRenderWidth() * 0.5f - engine.mindim * 0.029f - setCharmSprite.getWidth());
        setCharmSprite.draw(batch, 1.0f);

        hideCharmSprite.setX(hideCharmLabel.getX() + hideCharmLabel.getWidth() * 0.5f - hideCharmLabel.getRenderWidth() * 0.5f - engine.mindim * 0.029f - hideCharmSprite.getWidth());
        hideCharmSprite.draw(batch, 1.0f);

        close.render(batch, delta);

        batch.end();
    }

    @Override
    public void updateInput(float deltaTime) {
        super.updateInput(deltaTime);

        // A wide hit test on close returns at once, so no action button is checked in the same
        // frame.
        if (close.checkInputWide()) {
            close();
            return;
        }

        // Choosing a main charm closes this popup, points the charm item table at the current
        // user, and opens the main-charm selector.
        if (setCharmButton.checkInput()) {
            close();
            engine.storeManager.setUserCharmItemsTableUserId(engine.initializer.getSelf().id);
            engine.game.openFragment(EngineController.FragmentStateType.SHOP_USER_MAIN_CHARM_SELECTOR, false);
        }

        // The details table is pointed at the charm's owner, the detail request is sent, and the
        // focus fragment opens before this popup closes.
        if (viewDetailsButton.checkInput()) {
            UserCharm userCharm = engine.storeManager.getFocusUserCharm();
            engine.storeManager.setUserCharmItemsTableUserId(userCharm.user_id);
            engine.netManager.getUserFocusCharmInfo(userCharm);
            engine.game.openFragment(EngineController.FragmentStateType.USER_CHARM_FOCUS, true);
            close();
        }

        // Removal sends a null main charm with the clear flag, the same request the other charm
        // popup uses to remove a main charm.
        if (hideCharmButton.checkInput()) {

            engine.netManager.setMainCharm(null, true);
            close();
        }
    }
}
