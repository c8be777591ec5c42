/*
 * Shows a popup for sharing pending content to another network, with a localized title, a "more"
 * button and a close button. init loads the title and builds both buttons, and open sizes the
 * popup for landscape or portrait and places the buttons in it. render draws the buttons and the
 * wrapped title. updateInput either closes the popup or closes it and then asks the wall manager
 * to share the pending content.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

public class SharePickerFragment extends PopupFragmentBase {

    Button other, close;
    String shareWithString;

    public SharePickerFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void init() {
        super.init();

        // The title is read once here, so a later language change shows only after init runs
        // again.
        shareWithString = engine.languageManager.getLang("POPUP_SHARE_WITH");

        float fontscale = engine.game.assetProvider.fontScaleMedium * 1.3f;

        other = new Button(engine, 0,0,1,1,false);
        other.setTexture(engine.game.assetProvider.buttonShaded);
        other.setIcon(engine.game.assetProvider.plus);
        other.setIconShrinker(0.2f);
        other.setColor(Color.PURPLE);
        other.setWobbleReact(true);
        other.setTextAlignment(8);
        other.setSound(engine.game.assetProvider.buttonSound);
        other.setIgnoreIconForText(true);
        other.setLabel(engine.languageManager.getLang("GENERAL_MORE"),engine.game.assetProvider.fontMain,fontscale);
        other.setTogglable(true);

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1,1,1,1));
        close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);
    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);

        // All close-button geometry derives from this value. For mindim 1080 it is 84.24, so the
        // button is 75.8 square and sits 8.4 in from the right edge and 4.2 below the top.
        float buttonPadding = engine.mindim * 0.078f;

        if(engine.landscape){
            // Both layouts centre the popup horizontally and end at 90% of the screen height.
            // Landscape spans 60% of the width from 32% of the height up, and portrait spans 90%
            // of the width from 52% up.
            currentBounds.set(engine.width * 0.2f, engine.height * 0.32f, engine.width * 0.6f, engine.height * 0.58f);
            // The "more" button is centred horizontally, since 0.3 + 0.4 + 0.3 = 1, and sits 10%
            // of the popup height above its bottom.
            other.set(currentBounds.x + currentBounds.width * 0.3f, currentBounds.y + currentBounds.height * 0.1f, currentBounds.width * 0.4f, engine.mindim * 0.14f, false);
            close.set(currentBounds.x + currentBounds.width * 1.0f - buttonPadding, currentBounds.y + currentBounds.height * 1.0f - buttonPadding * 0.95f, buttonPadding * 0.9f, buttonPadding * 0.9f, true);
        } else {
            currentBounds.set(engine.width * 0.05f, engine.height * 0.52f, engine.width * 0.9f, engine.height * 0.38f);
            other.set(currentBounds.x + currentBounds.width * 0.3f, currentBounds.y + currentBounds.height * 0.1f, currentBounds.width * 0.4f, engine.mindim * 0.14f, false);
            close.set(currentBounds.x + currentBounds.width * 1.0f - buttonPadding, currentBounds.y + currentBounds.height * 1.0f - buttonPadding * 0.95f, buttonPadding * 0.9f, buttonPadding * 0.9f, true);
        }

        close.setWobbleReact(true);
        other.setWobbleReact(true);
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch2D, float deltaT) {

        super.render(batch2D, deltaT);

        batch2D.begin();

        batch2D.setColor(1, 1, 1, 0.7f);
        batch2D.setColor(1, 1, 1, 0.7f);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        // The button fades with the engine's global scrolling alpha.
        other.renderWithAlpha(batch2D, deltaT, engine.getGlobalScrollingAlpha());
        other.renderTextLabelCustomIconSpace(batch2D, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge , engine.getGlobalScrollingAlpha(), deltaT, 0.25f);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        this.close.render(batch2D, deltaT);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);

        // The title is wrapped to 70% of the popup width, starting 15% in, so it is centred. Here
        // 1 is libGDX's Align.center, and the text hangs down from 87% of the popup height.
        engine.game.assetProvider.fontMain.draw(batch2D, shareWithString, currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.87f, currentBounds.width * 0.7f, 1, true);


        batch2D.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        boolean proceed = true;

        // The close button is checked first and returns early, so one frame can't both close the
        // popup and start a share.
        if (close.checkInputWide()) {
            close();
            proceed = false;
        }

        if (!proceed) return;

        if(!proceed) return;

        if(!proceed) return;

        // The popup closes before the share call, so the popup is already closing when the wall
        // manager hands the content on.
        if(other.checkInput()) {
            close();
            engine.wallManager.sharePendingContentToOtherNetwork();
        }
    }
}
