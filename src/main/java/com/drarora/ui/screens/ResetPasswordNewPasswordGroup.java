/*
 * Screen where the user types a new password twice and submits it with a previously requested
 * reset token. init builds a submit button, a check or cross indicator and two masked input
 * fields, then calls open, which sizes and places them from the screen size and orientation. Each
 * frame, render refreshes the indicator when either field's content has changed, and updateInput
 * feeds input to both fields and submits when the button is pressed. attemptSubmission sends the
 * reset request only when the token and username are non-empty and the password has at least 6
 * characters and matches its confirmation. updateToken stores a new token and retries submission
 * once the fields exist.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.element.Button;

public class ResetPasswordNewPasswordGroup extends ScreenBase
{
    InputField inputPasswordField;
    InputField inputPasswordAgainField;

    Button submit;
    Button usernameCheck;

    String resetPasswordString;
    String enterPasswordString;
    String errorMsg;

    /**
     * Snapshot of both fields' contents as of the last indicator refresh; init sets them to "", so
     * render must not run before init.
     */
    String pwContents1;
    String pwContents2;

    EngineController game;

    /**
     * open resets this to false on each call and sets it true only when hideFbButtonScheduled was
     * set, clearing that flag so it applies to one opening.
     */
    boolean hideFbButton;
    boolean hideFbButtonScheduled;

    public ResetPasswordNewPasswordGroup(EngineController game)
    {
        super(game);
        this.game = game;
    }

    /**
     * Refreshes the snapshot and the indicator: "abcdef" typed twice turns it into a green check,
     * while "abcde" typed twice stays a red cross because it is shorter than 6.
     */
    private void onPwFieldsChanged()
    {
        pwContents1 = inputPasswordField.getContent();
        pwContents2 = inputPasswordAgainField.getContent();

        if(pwContents1.length() >= 6 && pwContents1.equals(pwContents2))
        {
            usernameCheck.setTexture(engine.game.assetProvider.challengeCompleted);
            usernameCheck.setColor(Color.GREEN);
        }
        else
        {
            usernameCheck.setTexture(engine.game.assetProvider.xmark);
            usernameCheck.setColor(Color.RED);
        }
    }

    public void attemptSubmission()
    {
        SmartLog.logMethod();

        String token = engine.connectionManager.getLastRequestedPasswordToken();
        String username = engine.userPrefs.getLastRequestedPasswordUsername();
        String candidate = inputPasswordField.getContent();
        String candidateAgain = inputPasswordAgainField.getContent();

        // A missing token or username shows the token error and sends nothing.
        if (token == null || username == null)
        {
            engine.alertManager.alertTop(errorMsg);
            return;
        }

        if (token.length() < 1 || username.length() < 1)
        {
            engine.alertManager.alertTop(errorMsg);
            return;
        }

        // When candidate is null nothing is shown or sent; candidateAgain is dereferenced
        // directly, so it must be non-null whenever candidate is.
        if(candidate != null)
        {
            if(candidate.length() >= 6)
            {
                if (candidateAgain.equals(candidate))
                {
                    // The request is sent and a waiting overlay is shown; the response is not
                    // handled in this method.
                    engine.netManager.resetPassword(username, token, candidate);
                    engine.startWaitingOverlay(engine.languageManager.getLang("OVERLAY_CHANGING_PASSWORD"));
                }
                else
                {
                    engine.alertManager.alertTop(
                            engine.languageManager.getLang("ALERT_PW_NO_MATCH"));
                }
            }
            else
            {
                // The length message is assembled from localized pieces with 6 and 18 as its
                // limits, and 18 matches setMaxChars in init.
                engine.alertManager.alertTop(
                        engine.languageManager.getLang("SIGNUP_PW_RECS") +
                                " 6 " +
                                engine.languageManager.getLang("ALERT_CHAT_RECS_AND") +
                                " " +
                                "18" +
                                " " +
                                engine.languageManager.getLang("ALERT_CHAT_RECS_REQUIREMENTS"));
            }
        }
    }

    @Override
    public void close()
    {
        // Detaching the input processor stops events from reaching this screen after it closes.
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void init()
    {
        // Only accent, at index 1, is used, to tint the submit button.
        Color primary = game.specializer.specializedColors.get(0);
        Color accent = game.specializer.specializedColors.get(1);

        pwContents1 = "";
        pwContents2 = "";

        // These bounds are temporary, since open resets the position and size of the button and
        // both fields.
        submit = new Button(game, game.width * 0.25f, game.height * 0.42f, game.width * 0.5f, game.height * 0.10f, false);
        submit.setTexture(game.game.assetProvider.buttonShaded);
        submit.setColor(accent);
        submit.setColorDepressed(new Color(0, 0.35f, 0, 1));
        submit.setWobbleReact(true);
        submit.setLabel(this.engine.languageManager.getLang("BUTTON_NEXT"));
        submit.setSound(game.game.assetProvider.buttonSound);

        // The indicator starts as a red cross because both fields are empty.
        usernameCheck = new Button(engine, engine.width * 0.2f, engine.height * 0.17f, engine.width * 0.6f, engine.height * 0.12f, true);
        usernameCheck.setTexture(this.engine.game.assetProvider.xmark);
        usernameCheck.setWobbleReact(true);
        usernameCheck.setSound(this.engine.game.assetProvider.buttonSound);
        usernameCheck.setColor(Color.RED);

        inputPasswordField = new InputField(game);
        inputPasswordField.setBackgroundTextureRegion(game.game.assetProvider.buttonShaded);
        inputPasswordField.set(game.width * 0.1f, game.height * 0.65f, game.width * 0.8f, game.width * 0.1f);
        inputPasswordField.setPlaceholderContent(this.engine.languageManager.getLang("ENTER_INPUT_PASSWORD"));
        inputPasswordField.setMaxChars(18);
        inputPasswordField.setNormalFontColor(new Color(0, 0, 0, 1));
        inputPasswordField.setPlaceholderFontColor(new Color(0, 0, 0, 0.4f));
        inputPasswordField.setPasswordField(true);
        inputPasswordField.setTakesPaste(true);

        inputPasswordAgainField = new InputField(game);
        inputPasswordAgainField.setBackgroundTextureRegion(game.game.assetProvider.buttonShaded);
        inputPasswordAgainField.set(game.width * 0.1f, game.height * 0.65f, game.width * 0.8f, game.width * 0.1f);
        inputPasswordAgainField.setPlaceholderContent(this.engine.languageManager.getLang("ENTER_INPUT_PASSWORD_AGAIN"));
        inputPasswordAgainField.setMaxChars(18);
        inputPasswordAgainField.setNormalFontColor(new Color(0, 0, 0, 1));
        inputPasswordAgainField.setPlaceholderFontColor(new Color(0, 0, 0, 0.4f));
        inputPasswordAgainField.setPasswordField(true);
        inputPasswordAgainField.setTakesPaste(true);

        resetPasswordString = engine.languageManager.getLang("TITLE_RESET_PASSWORD");
        enterPasswordString = engine.languageManager.getLang("ENTER_NEW_PASSWORD");

        errorMsg = engine.languageManager.getLang("ALERT_TOKEN_ERROR");

        // Calling open last applies the final layout right after creation.
        open();
    }

    @Override
    public void open()
    {

        // open may run before init; init calls open again, which then finds submit set, so the
        // recursion stops after one level.
        if(submit == null)
        {
            init();
        }

	    hideFbButton = false;
	    if(hideFbButtonScheduled)
	    {
		    hideFbButtonScheduled = false;
		    hideFbButton = true;
	    }

        game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleSmall);

        // Example with mindim 1000: fieldHeight is 120, dy 144, usernameWidth 880 and submitWidth
        // 704, so the fields sit at y1-144 and y1-288 and submit at y1-446.4.
        float y1 = 0.8f * this.engine.height;
        float usernameWidth = 0.88f * this.engine.mindim;
        float fieldHeight = 0.12f * this.engine.mindim;
        float submitWidth = 0.8f * usernameWidth;
        float dy = 1.2f * fieldHeight;

        // Both branches give the same bounds and differ only in top padding, which is 0.035 of
        // mindim in landscape and 0.04 otherwise.
        if(game.landscape)
        {
            // Shifting left by 0.4 of usernameWidth, half of submitWidth, centres the button
            // horizontally.
            submit.set(game.width * 0.5f - (usernameWidth * 0.4f), y1 - 3.1f * dy, submitWidth, fieldHeight * 1.14f, false);

            inputPasswordField.set(game.width * 0.5f - (usernameWidth * 0.5f), y1 - 1f * dy, usernameWidth * 0.85f, fieldHeight);
            inputPasswordField.setTopPadding(game.mindim * 0.035f);

            inputPasswordAgainField.set(game.width * 0.5f - (usernameWidth * 0.5f), y1 - dy * 2f, usernameWidth * 0.85f, fieldHeight);
            inputPasswordAgainField.setTopPadding(game.mindim * 0.035f);
        }
        else
        {
            submit.set(game.width * 0.5f - (usernameWidth * 0.4f), y1 - 3.1f * dy, submitWidth, fieldHeight * 1.14f, false);

            inputPasswordField.set(game.width * 0.5f - (usernameWidth * 0.5f), y1 - 1f * dy, usernameWidth * 0.85f, fieldHeight);
            inputPasswordField.setTopPadding(game.mindim * 0.04f);

            inputPasswordAgainField.set(game.width * 0.5f - (usernameWidth * 0.5f), y1 - dy * 2f, usernameWidth * 0.85f, fieldHeight);
            inputPasswordAgainField.setTopPadding(game.mindim * 0.04f);
        }

        // Places the indicator just right of the confirmation field as a square of 70% of the
        // field's height, raised 15% so equal margins remain above and below.
        usernameCheck.set(
                inputPasswordAgainField.getX() + inputPasswordAgainField.getBounds().width + engine.mindim * 0.02f,
                inputPasswordAgainField.getY() + inputPasswordAgainField.getHeight() * 0.15f,
                inputPasswordAgainField.getHeight() * 0.7f,
                inputPasswordAgainField.getHeight() * 0.7f);

        submit.setWobbleReact(true);
    }

    @Override
    public void render(SpriteBatch batch, float delta)
    {
        batch.begin();

        game.game.drawRegistrationBackground(batch, delta);
        batch.setColor(1,1,1,1);

        // Comparing with the snapshot means the indicator textures are reset only when the text
        // actually changes, not every frame.
        if(!pwContents1.equals(inputPasswordField.getContent()) || !pwContents2.equals(inputPasswordAgainField.getContent()))
        {
            onPwFieldsChanged();
        }

        usernameCheck.render(batch, delta);
        submit.render(batch, delta);
        game.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        submit.renderTextLabel(batch, game.game.assetProvider.fontMain, game.game.assetProvider.fontScaleMedium, 1, delta);

        batch.setColor(1,1,1,1);

        inputPasswordField.render(batch, game.game.assetProvider.fontMain, delta);
        inputPasswordAgainField.render(batch, game.game.assetProvider.fontMain, delta);

        game.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1);
        game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleXLarge * 0.9f);

        engine.game.assetProvider.fontMain.draw(batch, resetPasswordString, engine.width * 0.05f, engine.height * 0.92f, engine.width * 0.9f, 1, true);

        game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleMedium * 0.7f);
        engine.game.assetProvider.fontMain.draw(batch, enterPasswordString, engine.width * 0.05f, engine.height * 0.85f, engine.width * 0.9f, 1, true);

        batch.end();
    }

    @Override
    public void updateInput(float delta)
    {
        // The first field's update result is passed into the second field's update; both use the
        // graphics delta time instead of the delta argument.
        boolean keyboardShowing = inputPasswordField.updateInput(Gdx.graphics.getDeltaTime(), false);
        inputPasswordAgainField.updateInput(Gdx.graphics.getDeltaTime(), keyboardShowing);

        if(submit.checkInput())
        {
            // The on-screen keyboard is hidden before the request starts so it does not cover the
            // waiting overlay.
            Gdx.input.setOnscreenKeyboardVisible(false);
            attemptSubmission();
        }
    }

    /**
     * The token is stored before submitting because attemptSubmission reads it back from the
     * connection manager.
     */
    public void updateToken(String newToken)
    {
        engine.connectionManager.setLastRequestedPasswordToken(newToken);

        // This may be called before init() has created the fields.
        if(inputPasswordField != null) {
            attemptSubmission();
        }
    }

    @Override
    public void dispose() {

    }
}
