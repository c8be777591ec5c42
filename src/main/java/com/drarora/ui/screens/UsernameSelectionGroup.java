/*
 * Drives the username step of a Facebook signup. Each frame, render first runs updateNameCheck,
 * which waits for typing to pause, strips disallowed characters, sends the availability query and
 * picks the status line. The network reply comes back through setUsernameAvailability, which
 * shares three flags with updateNameCheck. The submit button is drawn and accepted only while
 * canSubmit holds.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.element.Button;

/**
 * Signup screen reached after a Facebook sign-in that found no account: the user picks a username,
 * the server checks that it is free, and the registration moves on to AVATAR_BIRTHDAY.
 */
public class UsernameSelectionGroup extends ScreenBase {
    EngineController engine;
    Button submit, usernameCheck;
    InputField inputUsernameField;
    Sprite spinner;
    /**
     * usernameIsAvailable is the latest verdict and is forced false by any edit or a bad length;
     * usernameTaken changes only on a reply; usernameCheckInProgress stays true from any edit
     * until a matching reply arrives.
     */
    boolean usernameIsAvailable, usernameTaken, usernameCheckInProgress;
    /**
     * lastCheckedUsername is the name last sent, or null after an edit so that the next tick sends
     * again; lastFrameUsername is the field content at the end of the previous frame and is used
     * to detect edits.
     */
    String pickString, availabilityMessage, lastCheckedUsername, lastFrameUsername;
    float nameCheckT, nameCheckTMax;

    public UsernameSelectionGroup(EngineController eng) {
        super(eng);
        engine = eng;
    }

    @Override
    public void close() {
        super.close();
        // Clears the global input processor so nothing keeps receiving input events after the
        // screen is gone.
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void init() {
        pickString = engine.languageManager.getLang("GENERAL_SIGNUP_PICK_UN");

        submit = new Button(engine, engine.width * 0.2f, engine.height * 0.17f, engine.width * 0.6f, engine.height * 0.12f, false);
        submit.setTexture(engine.game.assetProvider.buttonShaded);
        submit.setColor(engine.specializer.specializedColors.get(1));
        submit.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        submit.setLabel(engine.languageManager.getLang("GENERAL_SIGNUP_NEXT"));
        submit.setSound(engine.game.assetProvider.buttonSound);

        usernameCheck = new Button(engine, engine.width * 0.2f, engine.height * 0.17f, engine.width * 0.6f, engine.height * 0.12f, true);
        usernameCheck.setTexture(engine.game.assetProvider.xmark);
        usernameCheck.setSound(engine.game.assetProvider.buttonSound);
        usernameCheck.setColor(Color.RED);

        inputUsernameField = new InputField(engine);
        inputUsernameField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        inputUsernameField.setPlaceholderContent(engine.languageManager.getLang("GENERAL_SIGNUP_USERNAME"));
        inputUsernameField.setMaxChars(28);
        inputUsernameField.setNormalFontColor(new Color(0.0f, 0.0f, 0.0f, 1));
        inputUsernameField.setPlaceholderFontColor(new Color(0.0f, 0.0f, 0.0f, 0.4f));

        spinner = new Sprite(engine.game.assetProvider.glitter);
        spinner.setColor(Color.GREEN);
        usernameIsAvailable = false;
        usernameTaken = false;
        usernameCheckInProgress = false;
        availabilityMessage = "";
        lastCheckedUsername = "";
        lastFrameUsername = "";
        // Idle time in seconds before a username availability query is sent, as on LoginTypeGroup.
        nameCheckTMax = 1.1f;
        open();
    }

    @Override
    public void open() {
        super.open();
        // The sizes scale with mindim. With mindim 1000 in portrait, the field is 840 by 120 at
        // 0.55 of the height, submit is 672 by 144 and sits 360 below it, and the icon is a 120
        // square placed 8.4 right of the field.
        float rHeight = engine.mindim * 0.12f;
        float rWidth = engine.mindim * 0.84f;
        float fieldY = engine.landscape ? engine.height * 0.6f : engine.height * 0.55f;
        inputUsernameField.set(engine.width * 0.5f - rWidth * 0.5f, fieldY, rWidth, rHeight);
        inputUsernameField.setTopPadding(engine.mindim * 0.04f);
        inputUsernameField.setFontScale(engine.game.assetProvider.fontScaleSmall);
        submit.set(engine.width * 0.5f - rWidth * 0.4f, fieldY - rHeight * 3f, rWidth * 0.8f, rHeight * 1.2f, false);
        submit.updateLabelPosition();
        usernameCheck.set(inputUsernameField.getBounds().x + inputUsernameField.getBounds().width * 1.01f, fieldY, rHeight, rHeight, true);
        spinner.setSize(usernameCheck.drawBounds.width, usernameCheck.drawBounds.height);
        spinner.setPosition(usernameCheck.drawBounds.x, usernameCheck.drawBounds.y);
        // The origin is centred so that the rotation in render spins the spinner in place over the
        // icon.
        spinner.setOrigin(spinner.getWidth() * 0.5f, spinner.getHeight() * 0.5f);
        submit.setWobbleReact(true);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        // Runs before drawing so that canSubmit and the status line reflect this frame's edits.
        updateNameCheck(delta);
        batch.begin();
        engine.game.drawRegistrationBackground(batch, delta);
        batch.setColor(1, 1, 1, 1);
        if (canSubmit()) {
            submit.render(batch, delta);
            engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
            submit.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge, 1, delta);
        }
        // During a check the spinner replaces the icon, turning 300 degrees per second clockwise.
        if (usernameCheckInProgress) {
            spinner.draw(batch, 1);
            spinner.rotate(-300 * delta);
        } else {
            batch.setColor(1, 1, 1, 1);
            usernameCheck.render(batch, delta);
        }
        engine.game.assetProvider.fontMain.setColor(0.3f, 0.3f, 0.3f, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);
        engine.game.assetProvider.fontMain.draw(batch, pickString, engine.width * 0.1f, inputUsernameField.getBounds().y + engine.mindim * 0.25f, engine.width * 0.8f, Align.center, true);
        engine.game.assetProvider.fontMain.draw(batch, availabilityMessage, engine.width * 0.1f, inputUsernameField.getBounds().y - engine.mindim * 0.05f, engine.width * 0.8f, Align.center, true);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
        batch.setColor(1, 1, 1, 1);
        inputUsernameField.render(batch, engine.game.assetProvider.fontMain, delta);
        batch.end();
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
    }

    private boolean canSubmit() {
        return usernameIsAvailable && !usernameTaken && !usernameCheckInProgress;
    }

    /**
     * Runs every frame before drawing. The query goes out once the name has stayed unchanged for
     * nameCheckTMax; the message under the field follows the length rule (4 to 28 once trimmed, the
     * name that is stored) and the check.
     */
    private void updateNameCheck(float delta) {
        nameCheckT += delta;
        if (nameCheckT >= nameCheckTMax) {
            nameCheckT -= nameCheckTMax;
            if (!inputUsernameField.getContent().equals(lastCheckedUsername)) {
                // Same character rule as LoginTypeGroup; the cleaned name is queried and written back.
                String cleanedUsername = inputUsernameField.getContent().replaceAll(LoginTypeGroup.USERNAME_CHARS_REMOVED, "");
                engine.netManager.checkUsernameAvailability(cleanedUsername, false);
                lastCheckedUsername = cleanedUsername;
                // If cleaning removed characters, the field changes here, so the edit block below
                // resets lastCheckedUsername and the cleaned name is queried again after another
                // nameCheckTMax.
                inputUsernameField.setContent(cleanedUsername);
                usernameCheckInProgress = true;
            }
        }
        // Any change restarts the idle timer, so a query goes out only after 1.1 s without edits.
        if (!lastFrameUsername.equals(inputUsernameField.getContent())) {
            setUsernameAvailability(inputUsernameField.getContent(), false, false);
            lastCheckedUsername = null;
            usernameCheckInProgress = true;
            nameCheckT = 0;
        }
        lastFrameUsername = inputUsernameField.getContent();
        int length = inputUsernameField.getContent().trim().length();
        String key;
        // The length cases come first, so a name that is too short or too long shows that message
        // even while a check is in progress.
        if (length < 4) {
            usernameIsAvailable = false;
            key = "GENERAL_SIGNUP_UN_SHORT";
        } else if (length > 28) {
            usernameIsAvailable = false;
            key = "GENERAL_SIGNUP_UN_LONG";
        } else if (usernameCheckInProgress) {
            key = "GENERAL_SIGNUP_CHECK_AVAIL";
        } else if (usernameTaken) {
            key = "GENERAL_SIGNUP_UN_TAKEN";
        } else {
            key = "GENERAL_SIGNUP_GOOD";
        }
        availabilityMessage = engine.languageManager.getLang(key);
    }

    /**
     * Called locally with avail false on every edit, and by the network reply with
     * calledFromCheckThread true. Only the reply clears the in-progress flag and updates
     * usernameTaken.
     */
    public void setUsernameAvailability(String cleanedUsername, boolean avail, boolean calledFromCheckThread) {
        // A reply for a name that no longer matches the trimmed field is stale and is dropped.
        if (calledFromCheckThread && !inputUsernameField.getContent().trim().equals(cleanedUsername)) return;
        usernameIsAvailable = avail;
        if (calledFromCheckThread) {
            usernameCheckInProgress = false;
            usernameTaken = !avail;
        }
        // Uses the untrimmed length, unlike the status rule. A local call also sets the icon here,
        // but render shows the spinner while a check is in progress.
        if (!usernameTaken && inputUsernameField.getContent().length() >= 4 && inputUsernameField.getContent().length() <= 28) {
            usernameCheck.setTexture(engine.game.assetProvider.challengeCompleted);
            usernameCheck.setColor(Color.GREEN);
        } else {
            usernameCheck.setTexture(engine.game.assetProvider.xmark);
            usernameCheck.setColor(Color.RED);
        }
    }

    @Override
    public void updateInput(float delta) {
        inputUsernameField.updateInput(Gdx.graphics.getDeltaTime(), false);
        // checkInput runs every frame; the canSubmit guard makes a tap on the hidden button do
        // nothing.
        if (submit.checkInput() && canSubmit()) {
            Gdx.input.setOnscreenKeyboardVisible(false);
            String un = inputUsernameField.getContent().trim();
            // The Facebook id was stored by the sign-in; no password or email is asked.
            engine.netManager.storeAccountReg(un, "", "", ConnectionManager.AuthType.FACEBOOK, false, engine.connectionManager.getFacebookId());
            engine.transitionManager.transitionTo(EngineController.EngineStateType.AVATAR_BIRTHDAY, false);
        }
    }
}
