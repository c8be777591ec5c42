/*
 * Pop-up list of five charm edit buttons that opens beside the edit button of the charm focus
 * page. onEditClicked toggles it; open lays the buttons out and schedules a staggered wobble.
 * render fades them in while open and briefly fades them out after close, and updateInput turns
 * presses into actions such as setting the main charm or opening a selection page. setEditButton
 * must be called before open, which reads the edit button's bounds. open also reads the page's
 * focused charm, whose level gates the aura buttons.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.drarora.ui.fragments.charms.ShopUserCharmFocusFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCharm;

import java.util.ArrayList;
import java.util.List;

/**
 *      class body
 *     ||||||||||||||||
 * @class   CharmEditMenu
 * @docs    Menu that renders when the edit button is tapped in
 * {@link com.drarora.ui.fragments.charms.ShopUserCharmFocusFragment}
 */
public class CharmEditMenu {



    public boolean isOpen;

    /**
     * True only during the short fade-out that close starts; open clears it, so the two phases
     * never draw together.
     */
    public boolean renderFadingButtonsAfterClose;
    float fadingButtonsAfterCloseAge;
    float fadingButtonsAfterCloseAgeMax;
    float fadingButtonsAfterCloseAlpha;


    ShopUserCharmFocusFragment charmFocusFragment;
    List<Button> buttons;
    Button editButton;
    Button selectMainButton;
    Button backgroundButton;
    Button auraColorButton;
    Button auraTypeButton;
    Button platformButton;

    Color selectMainColor;
    Color backgroundColor;
    Color auraColorColor;
    Color auraTypeColor;
    Color platformColor;

    float openButtonAlpha;
    float baseButtonFontScale;

    float renderCtrf;

    /**
     * Per-button animation state, one per entry in buttons, with order and button filled in by
     * open.
     */
    public class ButtonAnimStuff {
        Button button;
        int order;
        float age;
        boolean doneWobbled;
        float wobbleAtAge;
        float renderAlpha;
    }

    List<ButtonAnimStuff> buttonAnimStuffs;

    EngineController engine;
    UserCharm focusCharm;

    public CharmEditMenu(EngineController engine, ShopUserCharmFocusFragment charmFocusFragment) {
        this.engine = engine;
        this.charmFocusFragment = charmFocusFragment;
        this.buttons = new ArrayList<Button>();
        this.buttonAnimStuffs = new ArrayList<ButtonAnimStuff>();

        this.selectMainColor = Color.valueOf("f0f5c1");
        this.backgroundColor = Color.valueOf("b1ff82");
        this.auraTypeColor = Color.valueOf("b9b2ff");
        this.auraColorColor = Color.valueOf("b9b2ff");
        this.platformColor = Color.valueOf("ffb2f0");


        // Construction order sets the layout order: select main is placed at baseY and each later
        // button one row height further on.
        selectMainButton = new Button(
                engine,
                0, 0, 1, 1,
                false
        );
        selectMainButton.setLabel("Select Main");
        buttons.add(selectMainButton);

        backgroundButton = new Button(
                engine,
                0, 0, 1, 1,
                false
        );
        backgroundButton.setLabel("Background");
        buttons.add(backgroundButton);

        auraTypeButton = new Button(
                engine,
                0, 0, 1, 1,
                false
        );
        auraTypeButton.setLabel("Aura Type");
        buttons.add(auraTypeButton);

        auraColorButton = new Button(
                engine,
                0, 0, 1, 1,
                false
        );
        auraColorButton.setLabel("Aura Color");
        buttons.add(auraColorButton);

        platformButton = new Button(
                engine,
                0, 0, 1, 1,
                false
        );
        platformButton.setLabel("Platform");
        buttons.add(platformButton);


        // Fade-out length, in the same units as the delta passed to render.
        fadingButtonsAfterCloseAgeMax = .18f;




        // One animation entry is added per button, so buttonAnimStuffs and buttons keep matching
        // indices, which open relies on when pairing them.
        for (Button button : buttons) {
            button.setTexture(engine.game.assetProvider.button);
            button.setColor(Color.LIGHT_GRAY);
            button.setColorDepressed(Color.DARK_GRAY);
            button.setFontColor(Color.BLACK);
            button.setSound(engine.game.assetProvider.buttonSound);
            ButtonAnimStuff buttonAnimStuff = new ButtonAnimStuff();
            buttonAnimStuffs.add(buttonAnimStuff);
        }
    }


    public void close() {
        if (isOpen) {
            engine.assets.playSound(engine.assets.buttonSound, .7f);

            // Reset so the fade-out computes its own alpha from fadingButtonsAfterCloseAge.
            openButtonAlpha = 0;

            fadingButtonsAfterCloseAge = 0;
            renderFadingButtonsAfterClose = true;
        }
        // Set outside the check, so repeated calls leave the menu closed without replaying the
        // sound.
        isOpen = false;
    }

    /**
     * When open, a tap closes this menu and any open aura menu. When closed, a tap first shuts an
     * open aura menu, and only a later tap opens this menu.
     */
    public void onEditClicked() {
        if (isOpen) {
            close();

            // if aura menu open, shut aura menu
            if (charmFocusFragment.auraMenuOpen) {
                charmFocusFragment.auraMenuOpen = false;
            }
        } else {
            if (charmFocusFragment.auraMenuOpen) {
                charmFocusFragment.auraMenuOpen = false;
            } else {
                open();
            }

        }
    }

    public void open() {
        if (!isOpen) {
            engine.assets.playSound(engine.assets.popupSound, .7f);
            // Landscape uses the smaller font scale for the button labels.
            baseButtonFontScale = engine.game.assetProvider.fontScaleLarge;
            if (engine.landscape) {
                baseButtonFontScale = engine.game.assetProvider.fontScaleSmall;
            }
            openButtonAlpha = 0;
            this.fadingButtonsAfterCloseAge = 0;
            this.renderFadingButtonsAfterClose = false;

            this.focusCharm = charmFocusFragment.focusUserCharm;


            // the page variables
            Rectangle pageBounds = charmFocusFragment.getCurrentBounds();
            // With a page of 1000 by 1600, buttons are 500 wide and 96 tall, and rows step by
            // 115.2.
            float buttonWidth = pageBounds.getWidth() * .50f;
            float buttonHeight = pageBounds.getHeight() * .06f;
            float rowHeight = buttonHeight * 1.2f;
            float ctr = 0;

            // set the position of each button
            float baseY = editButton.bounds.y + editButton.bounds.height * 1.2f;
            float x = editButton.bounds.x + editButton.bounds.width - buttonWidth;
            for (Button button : buttons) {
                button.set( x, baseY + ctr*rowHeight, buttonWidth, buttonHeight);
                button.setColor(Color.LIGHT_GRAY);
                button.initTextLabel(baseButtonFontScale, 0);
                ctr += 1;
            }


            int index = 0;
            float wobbleBaseTime = 0f;
            float wobbleInterval = .054f;
            for (ButtonAnimStuff buttonAnimStuff : buttonAnimStuffs) {
                buttonAnimStuff.age = 0;
                buttonAnimStuff.doneWobbled = false;
                buttonAnimStuff.order = index;
                buttonAnimStuff.button = buttons.get(index);
                // Staggers the wobble: the five buttons start wobbling at ages 0, 0.054, 0.108,
                // 0.162 and 0.216.
                buttonAnimStuff.wobbleAtAge = wobbleBaseTime + wobbleInterval * index;
                index += 1;
            }

            selectMainButton.setColor(selectMainColor);
            backgroundButton.setColor(backgroundColor);
            platformButton.setColor(platformColor);
            // Below level 2 the aura buttons keep the light gray set in the layout loop, and
            // updateInput shows an alert for them instead.
            if (focusCharm.level > 1) {
                auraColorButton.setColor(auraColorColor);
                auraTypeButton.setColor(auraTypeColor);
            }
        } //if open

        // Set even when the menu is already open, in which case the layout is not redone.
        isOpen = true;
    }

    public void render(SpriteBatch batch, float delta) {

        // Fade-out alpha falls linearly from 1 to 0 over fadingButtonsAfterCloseAgeMax; at age
        // 0.09 of 0.18, each button is drawn at 0.5.
        if (renderFadingButtonsAfterClose) {
            fadingButtonsAfterCloseAge += delta;

            if (fadingButtonsAfterCloseAge > fadingButtonsAfterCloseAgeMax) {
                renderFadingButtonsAfterClose = false;
                return;
            }

            fadingButtonsAfterCloseAlpha = fadingButtonsAfterCloseAge / fadingButtonsAfterCloseAgeMax;
            openButtonAlpha = 1-fadingButtonsAfterCloseAlpha;
            renderCtrf = 0;
            for (ButtonAnimStuff buttonAnimStuff : buttonAnimStuffs) {
                buttonAnimStuff.renderAlpha = openButtonAlpha;
                batch.setColor(1,1,1, buttonAnimStuff.renderAlpha);

                Rectangle bounds = buttonAnimStuff.button.drawBounds;
                float buttonSpacing = bounds.width * .02f;
                TextureRegion buttonTextureRegion = engine.assets.button;
                // The shared button texture is drawn behind each button as a border, enlarged by
                // 2% of the button's width on every side.
                batch.draw(buttonTextureRegion, bounds.x-buttonSpacing, bounds.y-buttonSpacing, bounds.width+buttonSpacing*2, bounds.height+buttonSpacing*2);
                buttonAnimStuff.button.renderWithAlpha(batch, delta, buttonAnimStuff.renderAlpha);
                buttonAnimStuff.button.renderTextLabel(batch, engine.game.assetProvider.fontMain, baseButtonFontScale, buttonAnimStuff.renderAlpha, delta);
                renderCtrf += 1;
            }

        }

        // While closed, the fade-out above is all that is drawn.
        if (!isOpen) return;

        float addAlpha = .2f;

        // openButtonAlpha climbs by 0.2 per unit of delta, starting from the 0 set in open and
        // capped at 1.
        openButtonAlpha += addAlpha * delta;
        if (openButtonAlpha > 1) openButtonAlpha = 1;

        renderCtrf = 0;
        for (ButtonAnimStuff buttonAnimStuff : buttonAnimStuffs) {
            // Earlier buttons get larger multipliers, 8 for the first down to 4 for the fifth.
            // With openButtonAlpha at 0.1 they render at 0.8 and 0.4; the first is fully opaque at
            // 0.125 and the fifth at 0.25.
            buttonAnimStuff.renderAlpha = openButtonAlpha * (8-renderCtrf);
            if (buttonAnimStuff.renderAlpha > 1) buttonAnimStuff.renderAlpha = 1;

            // increment age
            buttonAnimStuff.age += delta;
            // Each button wobbles once per opening, when its age first passes the staggered
            // wobbleAtAge set in open.
            if (!buttonAnimStuff.doneWobbled && buttonAnimStuff.age > buttonAnimStuff.wobbleAtAge) {
                buttonAnimStuff.button.setWobbleReact(true);
                buttonAnimStuff.doneWobbled = true;
            }

            // render
            batch.setColor(1,1,1, buttonAnimStuff.renderAlpha);

            Rectangle bounds = buttonAnimStuff.button.drawBounds;
            float buttonSpacing = bounds.width * .02f;
            TextureRegion buttonTextureRegion = engine.assets.button;
            batch.draw(buttonTextureRegion, bounds.x-buttonSpacing, bounds.y-buttonSpacing, bounds.width+buttonSpacing*2, bounds.height+buttonSpacing*2);
            buttonAnimStuff.button.renderWithAlpha(batch, delta, buttonAnimStuff.renderAlpha);
            buttonAnimStuff.button.renderTextLabel(batch, engine.game.assetProvider.fontMain, baseButtonFontScale, buttonAnimStuff.renderAlpha, delta);
            renderCtrf += 1;
        }
    }

    public void setEditButton(Button editButton) {
        this.editButton = editButton;
    }

    /**             method name
     *             ||
     * @method    updateInput
     * @docs      Handles presses on the menu buttons while the menu is open.
     */
    public void updateInput() {

        // Presses are only read while the menu is open, and each button is checked in turn within
        // one call.
        if (!isOpen) return;

        // handle touch events
        if (selectMainButton.checkInput()) {
            engine.netManager.setMainCharm(focusCharm, false);
            close();
        }

        // handle touch events
        if (backgroundButton.checkInput()) {
            engine.game.openFragment(EngineController.FragmentStateType.SELECT_CHARM_BG, false);
            close();
        }


        // handle touch events
        if (auraTypeButton.checkInput()) {
            if (focusCharm.level > 1) {
                // If the aura menu is already open, a second press closes it without saving and
                // leaves this menu open; otherwise the aura menu opens and this menu closes.
                if (charmFocusFragment.auraMenuOpen) {
                    charmFocusFragment.closeAuraMenuNoSave();
                } else {
                    charmFocusFragment.openAuraMenu();
                    close();
                }
            } else {
                // Level 1 charms get an alert, and the menu stays open.
                engine.alertManager.alert("Need 2 Level to Unlock");
            }
        }

        // handle touch events
        if (auraColorButton.checkInput()) {
            if (focusCharm.level > 1) {
                engine.game.openFragment(EngineController.FragmentStateType.SELECT_CHARM_AURA_COLOR, false);
                close();
            } else {
                engine.alertManager.alert("Need 2 Level to Unlock");
            }
        }

        // handle touch events
        if (platformButton.checkInput()) {
            engine.game.openFragment(EngineController.FragmentStateType.SELECT_CHARM_PLATFORM, false);
            close();
        }
    }
}
