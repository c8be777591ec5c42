/*
 * A popup that lets the user replace the email address on their account. init builds an input
 * field, save and cancel buttons, a close mark and a label once, and open sizes the panel for the
 * current orientation, lays everything out relative to it and asks the network manager for the
 * current email. When onEmailReceived is called with a value, the label shows it. Each frame
 * updateInput feeds the field and then checks the close mark, save and cancel in that order.
 * render draws the elements inside one batch begin/end pair. Saving runs a light format check
 * before handing the typed text to the network manager.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class EmailChangerFragment extends PopupFragmentBase {

    Button yep;
    Button naw;
    InputField inputEmailField;
    Label currentEmailLabel;
    Button close;
    /**
     * Last non-null value passed to onEmailReceived, reset to empty on each init.
     */
    String currentEmailString;
    String titleString;
    String yourCurrentEmailIsString;

    public EmailChangerFragment(EngineController engine, EngineController.FragmentStateType stateType)
    {
        super(engine, stateType);
    }

    private void attemptSubmission()
    {
        // The check only requires an '@' and a '.' anywhere in the text, in any order: "a.b@c"
        // passes, while "a@b" fails on the second test.
        boolean failed = false;
        if(!inputEmailField.getContent().contains("@")) {
            failed = true;

        } else if(!inputEmailField.getContent().contains(".")) {
            failed = true;
        }

        // On failure a localized alert is raised and nothing is sent.
        if(failed) {
            engine.alertManager.alert(engine.languageManager.getLang("SIGNUP_EMAIL_INVALID"));
        } else {
            engine.netManager.updateAccountEmail(inputEmailField.getContent());
        }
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

        currentEmailString = "";

        titleString = engine.languageManager.getLang("PREF_EMAIL");
        yourCurrentEmailIsString = engine.languageManager.getLang("YOUR_EMAIL_IS");

        inputEmailField = new InputField(engine);
        inputEmailField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        // This placement is provisional, because open moves and resizes the field against the
        // panel bounds.
        inputEmailField.set(engine.width * 0.1f, engine.height * 0.65f,
                            engine.width * 0.8f, engine.width * 0.1f);
        inputEmailField.setPlaceholderContent(engine.languageManager.getLang("INPUT_NEW_EMAIL"));
        // Typing stops at 122 characters.
        inputEmailField.setMaxChars(122);
        inputEmailField.setNormalFontColor(new Color(0.0f, 0.0f, 0.0f, 1.0f));
        inputEmailField.setPlaceholderFontColor(new Color(0.0f, 0.0f, 0.0f, 0.4f));
        inputEmailField.setTakesPaste(true);

        // Buttons start at the origin with a 1x1 size, and open gives them their real bounds.
        yep = new Button(engine, 0, 0, 1, 1, false);
        yep.setTexture(engine.game.assetProvider.buttonShaded);
        yep.setColor(Colors.get("buttonBlue"));
        yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        yep.setWobbleReact(true);
        yep.setTextAlignment(1);
        yep.setLabel(engine.languageManager.getLang("GENERAL_SAVE"));
        yep.setSound(engine.game.assetProvider.buttonSound);

        naw = new Button(engine, 0, 0, 1, 1, false);
        naw.setTexture(engine.game.assetProvider.buttonShaded);
        naw.setColor(Colors.get("buttonBlue"));
        naw.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        naw.setWobbleReact(true);
        naw.setTextAlignment(1);
        naw.setLabel(engine.languageManager.getLang("GENERAL_CANCEL"));
        naw.setSound(engine.game.assetProvider.buttonSound);

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        currentEmailLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 0.9f);
        currentEmailLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        currentEmailLabel.setColor(Color.WHITE);
        currentEmailLabel.setSingleLine(false);
        currentEmailLabel.setAlign(Align.left);
        // The label stays empty until onEmailReceived delivers a non-null value.
        currentEmailLabel.setContent("");
    }

    public void onEmailReceived(String val)
    {
        // A null value is ignored, so the label keeps whatever it showed before.
        if(val == null) {
            return;
        }
        currentEmailString = val;
        currentEmailLabel.setContent(yourCurrentEmailIsString + ": " + currentEmailString);
    }

    @Override
    public void open(boolean forceOpen)
    {
        super.open(forceOpen);

        // The email request is sent on every open, so the label can refresh each time the popup is
        // shown.
        engine.netManager.getAccountEmail();

        float closeSize = engine.mindim * 0.078f;

        // In landscape the panel spans 60% of the width from 20% in, which centres it, and covers
        // 78% of the height from 12% up. For example, a width of 1000 gives x 200 and width 600.
        // In portrait it spans 90% of the width from 5%.
        if(engine.landscape) {
            currentBounds.set(engine.width * 0.2f, engine.height * 0.12f, engine.width * 0.6f, engine.height * 0.78f);
        } else {
            currentBounds.set(engine.width * 0.05f, engine.height * 0.22f, engine.width * 0.9f, engine.height * 0.58f);
        }

        // Save sits on the left and cancel on the right, each 40% of the panel wide, at 5% and
        // 55%. This leaves a 10% gap between them and 5% margins.
        yep.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.12f,
                currentBounds.width * 0.4f, engine.mindim * 0.14f, false);

        naw.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * 0.12f,
                currentBounds.width * 0.4f, engine.mindim * 0.14f, false);

        // The close mark is 0.9 of closeSize, with its box's right edge one closeSize from the
        // panel's right edge. With mindim 1000, closeSize is 78, so the mark is 70.2 wide and ends
        // 7.8 short of the panel edge.
        close.set(currentBounds.x + currentBounds.width * 1.0f - closeSize, currentBounds.y + currentBounds.height * 1.0f - closeSize * 0.95f,
                closeSize * 0.9f, closeSize * 0.9f, true);

        inputEmailField.set(currentBounds.x + currentBounds.width * 0.10f, currentBounds.y + currentBounds.height * 0.40f,
                currentBounds.width * 0.80f, engine.mindim * 0.12f);
        inputEmailField.setTopPadding(engine.mindim * 0.035f);

        // The label sits above the input field, from 56% to 74% of the panel height.
        currentEmailLabel.setPosition(currentBounds.x + currentBounds.width * 0.10f, currentBounds.y + currentBounds.height * 0.56f);
        currentEmailLabel.setSize(currentBounds.width * 0.80f, currentBounds.height * 0.18f);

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
        // Button labels pass their own scale to renderText, so this scale only stands until the
        // title is drawn.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        yep.render(batch, delta);
        yep.renderText(batch, engine.game.assetProvider.fontMain, 0.50f + 0.14f, engine.game.assetProvider.fontScaleLarge);
        naw.render(batch, delta);
        naw.renderText(batch, engine.game.assetProvider.fontMain, 0.50f + 0.14f, engine.game.assetProvider.fontScaleLarge);

        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        inputEmailField.render(batch, engine.game.assetProvider.fontMain, 1.0f);
        currentEmailLabel.render(batch, delta, 1.0f);

        close.render(batch, delta);

        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        // The title uses the shared font at extra-large scale, centred and wrapped in the middle
        // 70% of the panel at 89% of its height. The font keeps this scale and colour after render
        // returns.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
        engine.game.assetProvider.fontMain.draw(batch, titleString, currentBounds.x + currentBounds.width * 0.15f,
                currentBounds.y + currentBounds.height * 0.89f, currentBounds.width * 0.7f, Align.center, true);

        batch.end();
    }

    @Override
    public void updateInput(float delta)
    {
        super.updateInput(delta);

        // The field is updated with the frame time from Gdx rather than the delta argument.
        inputEmailField.updateInput(Gdx.graphics.getDeltaTime(), false);

        boolean runChecks = true;
        // The close mark is tested first with its wide hit check. A hit closes the popup and
        // returns, so save and cancel are not checked that frame.
        runChecks = !close.checkInputWide() && runChecks;

        if (!runChecks) {
            close();
            return;
        }

        // Save closes the popup before validating. Clearing runChecks keeps cancel from also
        // firing in the same frame.
        if(yep.checkInput()) {
            close();
            attemptSubmission();
            runChecks = false;
        }

        if(!runChecks) {
            return;
        }

        // Cancel only closes the popup and sends nothing.
        if(naw.checkInput()) {
            close();
        }
    }
}
