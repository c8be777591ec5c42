/*
 * A confirmation popup asking whether to leave the app, with exit and stay buttons and a close
 * mark. init creates the three buttons once with placeholder sizes. open sizes the panel for the
 * orientation and lays the buttons out relative to it. render draws them and the prompt in one
 * batch pass. updateInput checks close, exit and stay in that order and returns after the first
 * hit, so at most one of them acts per frame. Only the exit button calls engine.exit, while the
 * other two just close the popup.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

public class ExitFragment extends PopupFragmentBase {

    Button yep;
    Button naw;
    Button close;
    String exitString;

    public ExitFragment(EngineController engine, EngineController.FragmentStateType stateType)
    {
        super(engine, stateType);
    }

    @Override
    public void close()
    {
        super.close();
    }

    @Override
    public void init()
    {
        super.init();

        // The localized prompt is read once at init and drawn as the panel's title.
        exitString = engine.languageManager.getLang("POPUP_EXIT");

        // Buttons start at the origin with a 1x1 size, and open gives them their real bounds.
        yep = new Button(engine, 0, 0, 1, 1, false);
        yep.setTexture(engine.game.assetProvider.buttonShaded);
        yep.setColor(Colors.get("buttonBlue"));
        yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        yep.setWobbleReact(true);
        yep.setTextAlignment(1);
        yep.setLabel(engine.languageManager.getLang("POPUP_EXIT_EXIT"));
        yep.setSound(engine.game.assetProvider.buttonSound);

        naw = new Button(engine, 0, 0, 1, 1, false);
        naw.setTexture(engine.game.assetProvider.buttonShaded);
        naw.setColor(Colors.get("buttonBlue"));
        naw.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        naw.setWobbleReact(true);
        naw.setTextAlignment(1);
        naw.setLabel(engine.languageManager.getLang("POPUP_EXIT_STAY"));
        naw.setSound(engine.game.assetProvider.buttonSound);

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);
    }

    @Override
    public void open(boolean forceOpen)
    {
        super.open(forceOpen);

        float closeSize = engine.mindim * 0.078f;

        // In landscape the panel is 60% of the screen in both directions, placed 20% in and 30%
        // up. In portrait it is 90% wide and 40% tall, starting 5% in and 42% up.
        if(engine.landscape) {
            currentBounds.set(engine.width * 0.2f, engine.height * 0.3f, engine.width * 0.6f, engine.height * 0.6f);
        } else {
            currentBounds.set(engine.width * 0.05f, engine.height * 0.42f, engine.width * 0.9f, engine.height * 0.4f);
        }

        // Exit goes on the left and stay on the right, each 40% of the panel wide, with a 10% gap
        // and 5% margins, at 12% of the panel height.
        yep.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.12f,
                currentBounds.width * 0.4f, engine.mindim * 0.14f, false);

        naw.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * 0.12f,
                currentBounds.width * 0.4f, engine.mindim * 0.14f, false);

        // The close mark is 0.9 of closeSize, anchored one closeSize in from the panel's top-right
        // corner.
        close.set(currentBounds.x + currentBounds.width * 1.0f - closeSize, currentBounds.y + currentBounds.height * 1.0f - closeSize * 0.95f,
                closeSize * 0.9f, closeSize * 0.9f, true);

        close.setWobbleReact(true);
        yep.setWobbleReact(true);
        naw.setWobbleReact(true);
    }

    @Override
    public void preload()
    {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float delta)
    {
        super.render(batch, delta);

        batch.begin();

        batch.setColor(1.0f, 1.0f, 1.0f, 0.7f);
        batch.setColor(1.0f, 1.0f, 1.0f, 0.7f);

        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        yep.render(batch, delta);
        yep.renderText(batch, engine.game.assetProvider.fontMain, 0.50f + 0.14f, engine.game.assetProvider.fontScaleLarge);
        naw.render(batch, delta);
        naw.renderText(batch, engine.game.assetProvider.fontMain, 0.50f + 0.14f, engine.game.assetProvider.fontScaleLarge);

        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        close.render(batch, delta);

        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
        // The prompt is centred and wrapped in the middle 70% of the panel at 86% of its height,
        // and the shared font is left at extra-large scale.
        engine.game.assetProvider.fontMain.draw(batch, exitString, currentBounds.x + currentBounds.width * 0.15f,
                currentBounds.y + currentBounds.height * 0.86f, currentBounds.width * 0.7f, Align.center, true);

        batch.end();
    }

    @Override
    public void updateInput(float delta)
    {
        super.updateInput(delta);

        boolean runChecks = true;
        // The close mark is tested first. A hit closes the popup and returns before the other
        // buttons are checked.
        runChecks = !close.checkInputWide() && runChecks;

        if(!runChecks) {
            close();
            return;
        }

        // The popup is closed before engine.exit is called. Clearing runChecks stops the stay
        // button from also being handled this frame.
        if(yep.checkInput()) {
            close();
            engine.exit();
            runChecks = false;
        }

        if(!runChecks) {
            return;
        }

        // Stay only dismisses the popup.
        if(naw.checkInput()) {
            close();
        }
    }
}
