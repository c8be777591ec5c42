/*
 * Screen where a user enters the password-reset token sent by email, sends it for checking, or
 * opens a help email instead. init builds the submit button, token input, two text labels and an
 * invisible button over the help text, then calls open, which lays them out from the screen size.
 * render draws them each frame, and updateInput polls the widgets to trigger submission or the
 * help email. updateToken fills the field from outside and submits straight away. Submission pairs
 * the token with the username saved in user prefs and is rate-limited by the connection manager.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class ResetPasswordTokenGroup extends ScreenBase {
    EngineController game;
    /**
     * Set to true by open only when hideFbButtonScheduled was set beforehand, so the request
     * applies to one opening.
     */
    boolean hideFbButton;
    boolean hideFbButtonScheduled;

    Button submit;

    InputField inputUsernameField;

    Label topTextLabel;

    String resetPasswordString;
    String checkYourEmailString;

    /**
     * Both rectangles start as 1x1 placeholders; open resizes emailBoundsBig before the email
     * label and button use it.
     */
    Rectangle emailBoundsTouch;
    Rectangle emailBoundsBig;

    Label emailLabel;

    Button emailButton;

    public ResetPasswordTokenGroup(EngineController game) {
        super(game);
        this.game = game;
    }

    /**
     * Does nothing when the token is empty or no reset username was saved; the alert appears only
     * when the connection manager refuses another attempt.
     */
    public void attemptSubmission() {
        SmartLog.log("ResetPasswordTokenGroup attemptSubmission ");

        if (engine.connectionManager.attemptAnotherTokenSubmit()) {
            String token = inputUsernameField.getContent();
            SmartLog.log("ResetPasswordTokenGroup attemptSubmission inputField token length: " + token.length());

            String lastRequestedPasswordUsername = engine.userPrefs.getLastRequestedPasswordUsername();
            if (lastRequestedPasswordUsername != null && token.length() > 0) {
                // The token is checked against the username stored when the reset was requested,
                // not one typed on this screen.
                engine.netManager.checkPwTokenMatches(token, lastRequestedPasswordUsername);
                engine.startWaitingOverlay("validating token...");

                // Focus is dropped and the keyboard hidden so further typing cannot change the
                // token while the waiting overlay is up.
                inputUsernameField.removeFocus(false);
                Gdx.input.setOnscreenKeyboardVisible(false);
                engine.inputManager.removeInputFocus(inputUsernameField);

            }

        } else {
            engine.alertManager.alertTop(engine.languageManager.getLang("ALERT_TOO_MANY_TOKENS"));
            SmartLog.log("ResetPasswordTokenGroup attemptSubmission ERROR attemptAnotherTokenSubmit");

        }
    }

    @Override
    public void close() {
        // Detaches all input from this screen; whatever screen is shown next must install its own
        // processor.
        Gdx.input.setInputProcessor(null);

    }

    @Override
    public void init() {
        Color draroraBlue = game.specializer.specializedColors.get(1);

        // Positions given here are placeholders; open moves every widget to its final spot.
        submit = new Button(game, game.width * 0.25f, game.height * 0.42f, game.width * 0.5f, game.height * 0.1f, false);
        submit.setTexture(game.game.assetProvider.buttonShaded);
        submit.setColor(draroraBlue);
        Color depressColor = new Color(0, 0.35f, 0, 1);
        submit.setColorDepressed(depressColor);
        submit.setWobbleReact(true);
        submit.setLabel(engine.languageManager.getLang("BUTTON_NEXT"));
        submit.setSound(game.game.assetProvider.buttonSound);

        emailBoundsBig = new Rectangle(0, 0, 1, 1);
        emailBoundsTouch = new Rectangle(0, 0, 1, 1);


        // invisible button laid over the support email label
        emailButton = new Button(game, game.width * 0.25f, game.height * 0.42f, game.width * 0.5f, game.height * 0.1f, false);
        emailButton.setTexture(game.game.assetProvider.empty);
        emailButton.setColor(new Color(0,0,0,0));
        Color depressColor_EMAIL = new Color(0.35f, 0.35f, 0.35f, 1);
        emailButton.setColorDepressed(depressColor_EMAIL);
        emailButton.setWobbleReact(true);
        // A single space keeps the button free of visible text, since it only catches touches over
        // the email label.
        emailButton.setLabel(" ");
        emailButton.setSound(game.game.assetProvider.buttonSound);


        emailLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.99f);
        emailLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.2f);
        emailLabel.setColor(Color.BLUE);
        emailLabel.setSingleLine(false);
        emailLabel.setAlign(1);
        emailLabel.setCenterVertically(true);
        emailLabel.setContent(  "Please email support@helpdesk.example for help." );
        emailLabel.setTopPadding(engine.mindim * 0.005f);
        emailLabel.setSidePadding(0f);
        emailLabel.setBottomPadding(engine.mindim * 0.005f);


        topTextLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.99f);
        topTextLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.2f);
        topTextLabel.setColor(Color.BLACK);
        topTextLabel.setSingleLine(false);
        topTextLabel.setAlign(1);
        topTextLabel.setCenterVertically(true);
        topTextLabel.setContent(engine.languageManager.getLang("ALERT_CHECK_EMAIL_TOKEN"));
        topTextLabel.setTopPadding(engine.mindim * 0.005f);
        topTextLabel.setSidePadding(0f);
        topTextLabel.setBottomPadding(engine.mindim * 0.005f);


        inputUsernameField = new InputField(game);
        inputUsernameField.setBackgroundTextureRegion(game.game.assetProvider.buttonShaded);
        inputUsernameField.set(game.width * 0.1f, game.height * 0.65f, game.width * 0.8f, game.width * 0.1f);
        inputUsernameField.setPlaceholderContent(engine.languageManager.getLang("INPUT_ENTER_TOKEN"));
        // Caps the token at 22 characters; paste is enabled so a token copied from the email can
        // be dropped in.
        inputUsernameField.setMaxChars(22);
        inputUsernameField.setNormalFontColor(new Color(0, 0, 0, 1f));
        inputUsernameField.setPlaceholderFontColor(new Color(0, 0, 0, 0.4f));
        inputUsernameField.setTakesPaste(true);


        checkYourEmailString = engine.languageManager.getLang("ALERT_CHECK_EMAIL_TOKEN");
        resetPasswordString = engine.languageManager.getLang("TITLE_RESET_PASSWORD");

        //Do the things you would do on open
        open();



    }

    @Override
    public void open() {
        // Lets open be called first: a screen never initialised builds itself, and init then calls
        // open again to lay out.
        if (submit == null) {
            init(); //Reset everything!
        }

        hideFbButton = false;
        if (hideFbButtonScheduled) {
            hideFbButtonScheduled = false;
            hideFbButton = true;
        }

        // The main font is shared, and render later sets it to a larger scale for the title, so
        // its scale depends on which call came last.
        game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleSmall);

        float titleHeight = 0.78f * engine.height;

        float textHeight = 0.12f * engine.mindim;
        float textHeightSpacing = textHeight * 1.2f;

        float emailTextHeight = 0.07f * engine.mindim;

        // The email row sits just below the top label. With height 1000 and mindim 600:
        // titleHeight 780, emailTextHeight 42, so this gives 733.8.
        float textHeightEMAIL = titleHeight - emailTextHeight * 1.1f;

        float textWidth = 0.88f * engine.mindim;

        // Both branches use the same layout apart from the input field's top padding, 0.035 versus
        // 0.04 of mindim.
        if (game.landscape) {

            topTextLabel.setPosition(engine.width * 0.05f, titleHeight);
            topTextLabel.setSize(engine.width * 0.9f, engine.height * 0.1f);

            emailBoundsBig.set(engine.width * 0.05f, textHeightEMAIL, engine.width * 0.9f, emailTextHeight);

            emailLabel.setPosition(emailBoundsBig.x, emailBoundsBig.y);
            emailLabel.setSize(emailBoundsBig.width, emailBoundsBig.height);

            emailButton.set(emailBoundsBig.x, emailBoundsBig.y, emailBoundsBig.width, emailBoundsBig.height);

            // Continuing the example: spacing is 86.4, so submit sits at y 733.8 − 233.28 = 500.52
            // with height 82.08, and textWidth 528 gives a 422.4-wide button centred on the
            // screen.
            submit.set(game.width * 0.5f - textWidth * 0.4f, textHeightEMAIL - textHeightSpacing * 2.7f, textWidth * 0.8f, textHeight * 1.14f, false);
            // The input field sits at y 733.8 − 120.96 = 612.84, between the email row and the
            // submit button.
            inputUsernameField.set(game.width * 0.5f - textWidth * 0.5f, textHeightEMAIL - textHeightSpacing * 1.4f, textWidth, textHeight);
            inputUsernameField.setTopPadding(game.mindim * 0.035f);

        } else {

            topTextLabel.setPosition(engine.width * 0.05f, titleHeight);
            topTextLabel.setSize(engine.width * 0.9f, engine.height * 0.1f);

            emailBoundsBig.set(engine.width * 0.05f, textHeightEMAIL, engine.width * 0.9f, emailTextHeight);

            emailLabel.setPosition(emailBoundsBig.x, emailBoundsBig.y);
            emailLabel.setSize(emailBoundsBig.width, emailBoundsBig.height);

            emailButton.set(emailBoundsBig.x, emailBoundsBig.y, emailBoundsBig.width, emailBoundsBig.height);

            submit.set(game.width * 0.5f - textWidth * 0.4f, textHeightEMAIL - textHeightSpacing * 2.7f, textWidth * 0.8f, textHeight * 1.14f, false);
            inputUsernameField.set(game.width * 0.5f - textWidth * 0.5f, textHeightEMAIL - textHeightSpacing * 1.4f, textWidth, textHeight);
            inputUsernameField.setTopPadding(game.mindim * 0.04f);

        }

        submit.setWobbleReact(true);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {

        batch.begin();

        // Drawn first so every widget and label paints over the background.
        game.game.drawRegistrationBackground(batch, delta);

        batch.setColor(1, 1, 1, 1);
        submit.render(batch, delta);

        game.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        // The font is set to white just before this, so the button text is white whatever colour
        // the font had.
        submit.renderTextLabel(batch, game.game.assetProvider.fontMain, game.game.assetProvider.fontScaleMedium, 1, delta);
        batch.setColor(1, 1, 1, 1);

        inputUsernameField.render(batch, game.game.assetProvider.fontMain, delta);


        // draw extra UI
        game.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1);
        // This scale stays on the shared font after the frame, until open sets it back to small.
        game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleXLarge * 0.9f);
        engine.game.assetProvider.fontMain.draw(batch, resetPasswordString, engine.width * 0.05f, engine.height * 0.93f, engine.width * 0.9f, 1, true);

        topTextLabel.render(batch, delta, 1);
        emailLabel.render(batch, delta, 1);

        // Drawn last so the invisible email button lies over the label it covers.
        emailButton.renderAuto(batch, delta, 0);

        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        // Uses the frame time from Gdx rather than the delta parameter.
        inputUsernameField.updateInput(Gdx.graphics.getDeltaTime(), false);

        if (submit.checkInput()) {
            // Hides the keyboard even when attemptSubmission goes on to do nothing, for example
            // with an empty token.
            Gdx.input.setOnscreenKeyboardVisible(false);
            attemptSubmission();
        }

        if (emailButton.checkInput()) {
            // The username here comes from the net manager's pending reset, not from the user
            // prefs value that attemptSubmission sends.
            engine.actionResolver.sendEmail("PW RESET AUTO " + engine.netManager.lastPendingPwResetUn,
                                           "Auto-generated Password Reset Email.\nUN:\n" + engine.netManager.lastPendingPwResetUn + "\n\nPlease Help?",
                                            "support+password@helpdesk.example");
        }
    }

    public void updateToken(String theToken) {
        // The null check skips calls made before init has built the field; in that case the token
        // is dropped rather than stored.
        if (inputUsernameField != null) {
            inputUsernameField.setContent(theToken);
            attemptSubmission();
        }
    }

    @Override
    public void dispose() {

    }
}
