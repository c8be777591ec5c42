/*
 * Runs a sign-up form with username, email and password fields, plus a Facebook button, an email
 * autofill button and a submit button. init builds every widget and then calls open, which lays
 * them out for landscape or portrait. Each frame, render first calls updateNameCheck. That call
 * re-judges the email and password and waits until the username has gone unedited for a while
 * before asking netManager whether it is free. The reply comes back through
 * setUsernameAvailability. Submit is drawn and accepted only while five flags agree, and
 * validateAndSubmit checks the fields again before it stores the registration and moves to the
 * avatar birthday state.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.element.Button;

public class LoginTypeGroup extends ScreenBase {
    /** What a username may not hold: all but ASCII letters and digits, the listed accented letters and punctuation. */
    static final String USERNAME_CHARS_REMOVED = "[^A-Za-z0-9\\u00D2\\u00D3\\u00D4\\u00D5\\u00D6\\u00D8\\u00F2\\u00F3\\u00F4\\u00F5\\u00F6\\u00FC\\u00D9\\u00DA\\u00DB\\u00DC\\u00F9\\u00FA\\u00FB\\u00C8\\u00C9\\u00CA\\u00CB\\u00E8\\u00E9\\u00EA\\u00EB\\u00C0\\u00C1\\u00C2\\u00C3\\u00C4\\u00C5\\u00E0\\u00E1\\u00E2\\u00E3\\u00E4\\u00E5\\u00CC\\u00CD\\u00CE\\u00CF\\u00EC\\u00ED\\u00EE\\u00EF\\u00DD\\u00FD\\u00FF_*.&$@# '\"\\[\\]()-]";

    /**
     * Green glitter sprite drawn in place of usernameCheck while a username check is pending; open
     * sizes and places it over that button.
     */
    Sprite spinner;
    /**
     * The three check buttons switch between a red xmark and a green challengeCompleted texture as
     * their field passes or fails its rule.
     */
    Button signUpFacebook,signUpEmail,submit,usernameCheck,emailCheck,pwCheck;
    InputField inputPasswordField;
    InputField inputUsernameField;
    InputField inputEmailField;
    /**
     * Running total of frame deltas, advanced in updateNameCheck alongside nameCheckT.
     */
    float t = 0;
    /**
     * Last availability value, whether local or from the server; updateNameCheck forces it false
     * whenever the username length is outside 4 to 28.
     */
    boolean usernameIsAvailable;
    boolean initialized;
    /**
     * True from any username edit until a server reply for the current name arrives; while set,
     * the spinner replaces usernameCheck and submit stays hidden.
     */
    boolean usernameCheckInProgress;
    /**
     * Only a server reply changes this, so local edits keep the last verdict.
     */
    boolean usernameTaken;
    boolean pwValid;
    boolean emailValid;
    /**
     * Read and cleared in onPermissionsAgreed, which runs autofill only when this is set.
     */
    boolean autofillClickPending;
    /**
     * The cleaned name most recently sent to the server; updateNameCheck compares the field
     * against it to decide whether to send again.
     */
    String lastCheckedUsername;

    String orString;

    /**
     * Field contents remembered for change detection in updateNameCheck; only the username copy is
     * reassigned each frame.
     */
    String lastFrameUsername,lastFrameEmail,lastFramePw;

    String welcomeString,availabilityMessage;
    /**
     * Vertical anchor for the field stack and the Facebook button, set per orientation in open.
     */
    float textY;
    EngineController engine;

    public LoginTypeGroup(EngineController eng) {
        super(eng);
        engine = eng;
    }

    /**
     * Clears the flag whether or not autofill ran, so one pending request triggers at most one
     * autofill.
     */
    public void onPermissionsAgreed() {
        if (autofillClickPending) {
            doAutofill();
        }
        autofillClickPending = false;
    }

    Button autoFill;

    private void doAutofill() {
        SmartLog.log("LoginTypeGroup doAutoFill() connectionManager email: " + engine.connectionManager.getDeviceEmail());
        if (engine.connectionManager.getDeviceEmail().length() < 2) {
            engine.setWaitingForEmail();
            engine.actionResolver.promptEmailPicker();
        }
        else {
            inputEmailField.setContent(engine.connectionManager.getDeviceEmail());
        }
    }


    @Override
    public void dispose() {

    }

    /**
     * Clears libGDX's global input processor, so after closing, no processor receives input until
     * another is set.
     */
    @Override
    public void close() {
        super.close();
        Gdx.input.setInputProcessor(null);
    }

    /**
     * True once init has run; init sets it before building anything.
     */
    public boolean hasBeenInitialized() {
        return initialized;
    }


    @Override
    public void init() {
        initialized = true;
        orString = engine.languageManager.getLang("POPUP_OR");
        // Theme colours come from the engine's specializer by position; secondaryColor tints
        // submit and autoFill.
        Color mainColor = engine.specializer.specializedColors.get(0);
        Color secondaryColor = engine.specializer.specializedColors.get(1);

        float fontScaleLarge = engine.game.assetProvider.fontScaleXLarge * 0.9f;


        // Bounds given here hold only until the open call at the end of init replaces them for the
        // current orientation.
        submit = new Button(engine,engine.width * 0.2f,engine.height * 0.17f,engine.width * 0.6f,engine.height * 0.12f,false);
        submit.setTexture(engine.game.assetProvider.buttonShaded);
        submit.setColor(secondaryColor);
        submit.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        submit.setWobbleReact(true);
        submit.setLabel(engine.languageManager.getLang("GENERAL_SIGNUP_NEXT"));
        submit.setSound(engine.game.assetProvider.buttonSound);

        autoFill = new Button(engine,engine.width * 0.2f,engine.height * 0.17f,engine.width * 0.6f,engine.height * 0.12f,false);
        autoFill.setTexture(engine.game.assetProvider.buttonShaded);
        autoFill.setIcon(engine.game.assetProvider.emailFill);
        autoFill.setIconShrinker(0.1f);
        autoFill.setExtraIconSpacer(engine.mindim * 0.02f);
        autoFill.setColor(secondaryColor);
        autoFill.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        autoFill.setWobbleReact(true);
        autoFill.setSound(engine.game.assetProvider.buttonSound);

        usernameCheck = new Button(engine,engine.width * 0.2f,engine.height * 0.17f,engine.width * 0.6f,engine.height * 0.12f,true);
        usernameCheck.setTexture(engine.game.assetProvider.xmark);
        usernameCheck.setWobbleReact(true);
        usernameCheck.setSound(engine.game.assetProvider.buttonSound);
        usernameCheck.setColor(Color.RED);

        emailCheck = new Button(engine,engine.width * 0.2f,engine.height * 0.17f,engine.width * 0.6f,engine.height * 0.12f,true);
        emailCheck.setTexture(engine.game.assetProvider.xmark);
        emailCheck.setWobbleReact(true);
        emailCheck.setSound(engine.game.assetProvider.buttonSound);
        emailCheck.setColor(Color.RED);

        pwCheck = new Button(engine,engine.width * 0.2f,engine.height * 0.17f,engine.width * 0.6f,engine.height * 0.12f,true);
        pwCheck.setTexture(engine.game.assetProvider.xmark);
        pwCheck.setWobbleReact(true);
        pwCheck.setSound(engine.game.assetProvider.buttonSound);
        pwCheck.setColor(Color.RED);

        // Facebook button in a fixed light blue rather than a theme colour, with the icon and
        // label centred by auto placement.
        signUpFacebook = new Button(engine,engine.width * 0.1f,engine.height * 0.74f,engine.width * 0.8f,engine.height * 0.12f,false);
        signUpFacebook.setTexture(engine.game.assetProvider.buttonShaded);
        signUpFacebook.setIcon(engine.game.assetProvider.friendsFacebook);
        signUpFacebook.setIconShrinker(0.2f);
        signUpFacebook.setExtraIconSpacer(engine.mindim * 0.1f);
        Color fbColor = new Color(0.3f,0.63f,1.0f,1);
        signUpFacebook.setColor(fbColor);
        signUpFacebook.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        signUpFacebook.setWobbleReact(true);
        signUpFacebook.setLabel(engine.languageManager.getLang("GENERAL_SIGNUP_FACEBOOK_SIGNIN"),engine.game.assetProvider.fontMain,fontScaleLarge);
        signUpFacebook.setSound(engine.game.assetProvider.buttonSound);
        signUpFacebook.setTextAlignment(Align.center);
        signUpFacebook.setAutoPlacement(true);
        signUpFacebook.setIconShrinker(-0.13f);



        // The 28-character cap matches the upper username limit that updateNameCheck,
        // setUsernameAvailability and validateAndSubmit apply.
        inputUsernameField = new InputField(engine);
        inputUsernameField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        inputUsernameField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.14f);
        inputUsernameField.setPlaceholderContent(engine.languageManager.getLang("GENERAL_SIGNUP_USERNAME"));
        inputUsernameField.setMaxChars(28);
        inputUsernameField.setNormalFontColor(new Color(0.0f,0.0f,0.0f,1));
        inputUsernameField.setPlaceholderFontColor(new Color(0.0f,0.0f,0.0f,0.4f));

        inputEmailField = new InputField(engine);
        inputEmailField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        inputEmailField.set(engine.width * 0.1f, engine.height * 0.44f, engine.width * 0.5f, engine.mindim * 0.14f);
        inputEmailField.setPlaceholderContent(engine.languageManager.getLang("GENERAL_SIGNUP_EMAIL"));
        inputEmailField.setNormalFontColor(new Color(0.0f,0.0f,0.0f,1));
        inputEmailField.setPlaceholderFontColor(new Color(0.0f,0.0f,0.0f,0.4f));
        inputEmailField.setFont(engine.game.assetProvider.fontMain);

        // Masked input, capped at 18 characters to match the 6 to 18 password rule.
        inputPasswordField = new InputField(engine);
        inputPasswordField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        inputPasswordField.set(engine.width * 0.1f, engine.height * 0.32f, engine.width * 0.5f, engine.mindim * 0.14f);
        inputPasswordField.setPasswordField(true);
        inputPasswordField.setPlaceholderContent(engine.languageManager.getLang("GENERAL_SIGNUP_PASSWORD"));
        inputPasswordField.setMaxChars(18);
        inputPasswordField.setNormalFontColor(new Color(0.0f,0.0f,0.0f,1));
        inputPasswordField.setPlaceholderFontColor(new Color(0.0f,0.0f,0.0f,0.4f));



        // Starts every flag invalid, so submit stays hidden and every check icon stays red until
        // input proves otherwise.
        pwValid = false;
        emailValid = false;
        usernameIsAvailable=false;
        usernameTaken=false;
        usernameCheckInProgress=false;
        welcomeString = "";
        availabilityMessage = "";
        spinner = new Sprite(engine.game.assetProvider.glitter);
        spinner.setColor(Color.GREEN);
        spinner.setSize(engine.mindim * 0.05f, engine.mindim * 0.05f);
        lastCheckedUsername = "";
        lastFrameUsername ="";
        lastFrameEmail ="";
        lastFramePw ="";
        // The username debounce interval, in seconds because libGDX frame deltas are in seconds.
        nameCheckTMax = 1.1f;
        // open needs every widget created above, so it must stay the last step of init.
        open();
    }

    /**
     * nameCheckT counts seconds since the last username edit or sent check; nameCheckTMax is the
     * interval set in init.
     */
    float nameCheckT, nameCheckTMax;



    @Override
    public void open() {
        super.open();
        // The main font is shared through the asset provider, so its scale is set here and
        // restored at the end of render.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        float fontScaleMedium = engine.game.assetProvider.fontScaleSmall;
        // Sizes derive from mindim. For mindim 1000: rHeight 120, spacerH 144, rWidth 840.
        float rHeight = engine.mindim * 0.12f;
        float spacerH = rHeight * 1.2f;
        float rWidth = engine.mindim * 0.84f;


        if (engine.landscape) {
            textY = engine.height * 0.95f;
            float yy = textY;
            // Submit sits 4.8 spacer rows below textY. With height 1000 and spacerH 144, textY is
            // 950 and submit's y is 950 - 691.2 = 258.8.
            submit.set(engine.width * 0.35f,yy-spacerH * 4.8f,engine.width * 0.3f,spacerH,false);

            signUpFacebook.set(engine.width * 0.5f - rWidth * 0.5f,textY + engine.mindim * 0.02f,rWidth,spacerH,false);

            // Landscape stacks the three fields centred, one spacerH apart, starting 0.8 rows
            // below textY.
            inputUsernameField.set(engine.width * 0.5f - rWidth * 0.5f,textY-spacerH * 0.8f,rWidth,rHeight);
            inputEmailField.set(engine.width * 0.5f - rWidth * 0.5f,textY-spacerH * 1.8f,rWidth,rHeight);
            inputPasswordField.set(engine.width * 0.5f - rWidth * 0.5f,textY-spacerH * 2.8f,rWidth,rHeight);
            inputUsernameField.setTopPadding(engine.mindim * 0.04f);
            inputPasswordField.setTopPadding(engine.mindim * 0.04f);
            inputEmailField.setTopPadding(engine.mindim * 0.04f);
            fontScaleMedium = engine.game.assetProvider.fontScaleSmall*1.2f;
            inputUsernameField.setFontScale(fontScaleMedium);
            inputPasswordField.setFontScale(fontScaleMedium);
            inputEmailField.setFontScale(fontScaleMedium);
        }
        else {
            // Portrait anchors lower and left-aligns the fields at 80% width, 1.1 rows apart,
            // starting at textY itself.
            textY = engine.height * 0.66f;
            float yy = textY;
            submit.set(engine.width * 0.2f,yy-spacerH * 4.8f,engine.width * 0.6f,spacerH,false);
            signUpFacebook.set(engine.width * 0.5f - rWidth * 0.5f,textY + engine.mindim * 0.02f,rWidth,spacerH,false);

            inputUsernameField.set(engine.width * 0.04f,textY-spacerH * 0f,engine.width * 0.8f,rHeight);
            inputEmailField.set(engine.width * 0.04f,textY-spacerH * 1.1f,engine.width * 0.8f,rHeight);
            inputPasswordField.set(engine.width * 0.04f,textY-spacerH * 2.2f,engine.width * 0.8f,rHeight);
            inputUsernameField.setTopPadding(engine.mindim * 0.05f);
            inputPasswordField.setTopPadding(engine.mindim * 0.05f);
            inputEmailField.setTopPadding(engine.mindim * 0.05f);
            fontScaleMedium = engine.game.assetProvider.fontScaleSmall*0.98f;
            inputUsernameField.setFontScale(fontScaleMedium);
            inputPasswordField.setFontScale(fontScaleMedium);
            inputEmailField.setFontScale(fontScaleMedium);

        }

        // Called after the submit.set calls so the label follows the button's new bounds.
        submit.updateLabelPosition();


        // Each check button is a square the height of its field, placed just past the field's
        // right edge. autoFill takes emailCheck's spot and is 10% wider; render draws only one of
        // the two.
        usernameCheck.set(inputUsernameField.getBounds().x + inputUsernameField.getBounds().width * 1.01f,inputUsernameField.getBounds().y,inputUsernameField.getBounds().height,inputUsernameField.getBounds().height,true);
        emailCheck.set(inputEmailField.getBounds().x + inputEmailField.getBounds().width * 1.01f,inputEmailField.getBounds().y,inputEmailField.getBounds().height,inputEmailField.getBounds().height,true);
        autoFill.set(inputEmailField.getBounds().x + inputEmailField.getBounds().width * 1.01f,inputEmailField.getBounds().y,inputEmailField.getBounds().height * 1.1f,inputEmailField.getBounds().height,false);
        pwCheck.set(inputPasswordField.getBounds().x + inputPasswordField.getBounds().width * 1.01f,inputPasswordField.getBounds().y,inputPasswordField.getBounds().height,inputPasswordField.getBounds().height,true);
        // The spinner copies usernameCheck's drawn bounds and pivots on its centre, so rotate
        // spins it in place.
        spinner.setSize(usernameCheck.drawBounds.width,usernameCheck.drawBounds.height);
        spinner.setPosition(usernameCheck.drawBounds.x,usernameCheck.drawBounds.y);
        spinner.setOrigin(spinner.getWidth()*0.5f,spinner.getHeight()*0.5f);
        signUpFacebook.setWobbleReact(true);
        submit.setWobbleReact(true);
        autoFill.setWobbleReact(true);
    }

    /**
     * Fills the email only when the picked address is longer than 2 characters; otherwise the
     * field is left unchanged.
     */
    public void onEmailGotFromAccountPicker() {
        if (engine.connectionManager.getDeviceEmail().length() > 2) {
            inputEmailField.setContent(engine.connectionManager.getDeviceEmail());
        }
    }


    @Override
    public void render (SpriteBatch batch, float delta) {
        // Runs before drawing so the icons and the submit gate reflect this frame's input.
        updateNameCheck(delta);
        batch.begin();
        engine.game.drawRegistrationBackground(batch,delta);

        batch.setColor(1,1,1,0.7f);
        // Uses the same five-part condition that updateInput checks before accepting a submit
        // click.
        if (usernameIsAvailable && !usernameTaken && !usernameCheckInProgress && emailValid && pwValid) {
            submit.render(batch, delta);
            engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
            submit.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge, 1, delta);
        }
        // Rotates at -300 degrees per second, about 0.83 turns per second.
        if (usernameCheckInProgress) {
            spinner.draw(batch,1);
            spinner.rotate(-300*delta);
        }
        else {
            batch.setColor(1, 1, 1, 1);
            usernameCheck.render(batch, delta);
        }

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.setColor(0.3f,0.3f,0.3f,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);

        batch.setColor(1,1,1,1);
        // autoFill occupies the email check slot while the field is empty; once anything is typed,
        // the validity icon replaces it.
        if (inputEmailField.getContent().length() < 1) {
            autoFill.render(batch, delta);
        }
        else {
            emailCheck.render(batch, delta);
        }

        pwCheck.render(batch, delta);

        if (engine.landscape) {
            engine.game.assetProvider.fontMain.draw(batch,availabilityMessage,engine.width * 0.1f,engine.height * 0.53f,engine.width * 0.8f, Align.center,true);
        }
        else {
            engine.game.assetProvider.fontMain.draw(batch,availabilityMessage,engine.width * 0.1f,engine.height * 0.50f,engine.width * 0.8f, Align.center,true);
        }
        // Field text is drawn at medium scale; the last line of render restores small scale, the
        // scale open also leaves set.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);

        batch.setColor(1,1,1,1);

        inputEmailField.render(batch, engine.game.assetProvider.fontMain,delta);
        inputPasswordField.render(batch, engine.game.assetProvider.fontMain,delta);
        inputUsernameField.render(batch, engine.game.assetProvider.fontMain,delta);

        batch.end();
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

    }

    /**
     * Debounces username checks. Every edit resets nameCheckT to 0 and marks a check as pending.
     * Once 1.1 s pass without edits, the name is cleaned and sent. While no reply has arrived, the
     * in-progress flag makes it send again every 1.1 s.
     */
    private void updateNameCheck(float delta) {
        nameCheckT += delta;
        t += delta;

        if (nameCheckT >= nameCheckTMax) {
            // Subtracting the interval instead of zeroing keeps leftover time. With delta 0.2 and
            // nameCheckT at 1.0, the timer reaches 1.2 and carries 0.1 into the next round.
            nameCheckT -= nameCheckTMax;
            //check to see if the username has changed since the last check, or a check is still pending
            if (!inputUsernameField.getContent().equals(lastCheckedUsername) || usernameCheckInProgress) {
                String cleanedUsername = inputUsernameField.getContent().replaceAll(USERNAME_CHARS_REMOVED, "");
                engine.netManager.checkUsernameAvailability(cleanedUsername,false);

                lastCheckedUsername = cleanedUsername;
                // Writing the cleaned name back can change the field. The edit test below then
                // resets the timer, and the pending flag sends the cleaned name again.
                inputUsernameField.setContent(cleanedUsername);

                usernameCheckInProgress = true;
            }
        }
        if (!lastFrameUsername.equals(inputUsernameField.getContent())) {
            // A local call with avail false marks the name unavailable until the server replies;
            // it leaves usernameTaken untouched.
            setUsernameAvailability(inputUsernameField.getContent(),false,false);
            usernameCheckInProgress = true;
            nameCheckT = 0;
        }
        // Length is enforced locally, whatever the server said: "abc" (3 characters) is never
        // available.
        if (inputUsernameField.getContent().length() < 4) {
            usernameIsAvailable=false;
        }
        else if (inputUsernameField.getContent().length() > 28) {
            usernameIsAvailable=false;
        }
        lastFrameUsername = inputUsernameField.getContent();
        if (!lastFrameEmail.equals(inputEmailField.getContent())) {
            if (inputEmailField.getContent().contains("@") && inputEmailField.getContent().contains(".")) {
                emailCheck.setTexture(engine.game.assetProvider.challengeCompleted);
                emailCheck.setColor(Color.GREEN);
                emailValid = true;
            } else {
                emailCheck.setTexture(engine.game.assetProvider.xmark);
                emailCheck.setColor(Color.RED);
                emailValid=false;
            }
        }
        if (!lastFramePw.equals(inputPasswordField.getContent())) {
            // Inclusive range: 6 characters pass, while 5 and 19 fail.
            if (inputPasswordField.getContent().length() >=6  && inputPasswordField.getContent().length() <= 18) {
                pwCheck.setTexture(engine.game.assetProvider.challengeCompleted);
                pwCheck.setColor(Color.GREEN);
                pwValid = true;
            }
            else {
                pwCheck.setTexture(engine.game.assetProvider.xmark);
                pwCheck.setColor(Color.RED);
                pwValid=false;
            }
        }
    }




    /**
     * Called locally with avail false on every edit, and by the network reply with
     * calledFromCheckThread true. Only a reply for the name now in the field clears the in-progress flag and updates
     * usernameTaken, so a local call keeps the last server verdict.
     */
    public void setUsernameAvailability(String cleanedUsername,boolean avail,boolean calledFromCheckThread) {
        // The comparison uses the trimmed field content against the name that was sent.
        if (calledFromCheckThread && !inputUsernameField.getContent().trim().equals(cleanedUsername)) {
            return;
        }
        usernameIsAvailable = avail;
        if (calledFromCheckThread) {
            usernameCheckInProgress = false;
            usernameTaken = !avail;
        }
        // The green icon needs only "not taken" plus a valid length, not usernameIsAvailable.
        // While a check is pending, the spinner hides this icon anyway.
        if (!usernameTaken && inputUsernameField.getContent().length() >= 4 && inputUsernameField.getContent().length() <= 28) {
            usernameCheck.setTexture(engine.game.assetProvider.challengeCompleted);
            usernameCheck.setColor(Color.GREEN);
        }
        else {
            usernameCheck.setTexture(engine.game.assetProvider.xmark);
            usernameCheck.setColor(Color.RED);
        }
    }


    /**
     * Fields are polled in the order username, password, email. Each field's boolean result feeds
     * the capture argument of every later call in this method.
     */
    @Override
    public void updateInput(float delta) {
        boolean capture = false;
        if (inputUsernameField.updateInput(Gdx.graphics.getDeltaTime(),capture)) {
            capture = true;
            // Notifies the platform resolver each time the username field reports input.
            engine.actionResolver.onSignUpScreenOpened();
        }
        if (inputPasswordField.updateInput(Gdx.graphics.getDeltaTime(),capture)) {
            capture = true;
        }
        // When the email field reports input on an empty field, autofill starts; the field loses
        // focus either way.
        if (inputEmailField.updateInput(Gdx.graphics.getDeltaTime(),capture)) {
            capture = true;
            if (inputEmailField.getContent().length() < 1) {
                doAutofill();
            }
            inputEmailField.setHasFocus(false);
        }
        // Submit is polled only when autoFill reported no input, so one frame handles at most one
        // of the two buttons.
        if (autoFill.checkInput()) {
            if (inputEmailField.getContent().length() < 1) {
                doAutofill();
            }
        }
        else if (submit.checkInput()) {
            // Repeats the render gate, so a click where submit is hidden does nothing.
            if (usernameIsAvailable && !usernameTaken && !usernameCheckInProgress && emailValid && pwValid) {
                Gdx.input.setOnscreenKeyboardVisible(false);
                validateAndSubmit();
                engine.actionResolver.trackEvent("Registration", "Type Screen (main app) Email Acct Login", "");
            }
        }
    }

    /**
     * Re-checks everything, showing an alert for the first failing rule. The username is trimmed
     * first, so "  abc  " becomes "abc", whose 3 characters trigger the length alert.
     */
    public void validateAndSubmit() {
        String un = inputUsernameField.getContent().trim();
        if (un.length() < 4 || un.length() > 28) {
            // The alert text joins localized fragments around the literal bounds 4 and 28.
            engine.alertManager.alert(engine.languageManager.getLang("SIGNUP_UN_RECS") + " 4 " + engine.languageManager.getLang("ALERT_CHAT_RECS_AND") + " 28 " + engine.languageManager.getLang("ALERT_CHAT_RECS_REQUIREMENTS"));
            return;
        }
        if (inputPasswordField.getContent().length() < 6 || inputPasswordField.getContent().length() > 18) {
            engine.alertManager.alert(engine.languageManager.getLang("SIGNUP_PW_RECS") + " 6 " + engine.languageManager.getLang("ALERT_CHAT_RECS_AND") + " 18 " + engine.languageManager.getLang("ALERT_CHAT_RECS_REQUIREMENTS"));
            return;
        }
        if (!inputEmailField.getContent().contains("@") || !inputEmailField.getContent().contains(".")) {
            engine.alertManager.alert(engine.languageManager.getLang("SIGNUP_EMAIL_INVALID"));
            return;
        }
        // When the connection manager reports an official user, nothing is stored and no
        // transition happens.
        if (!engine.connectionManager.isOFFICIAL_USER()) {
            if (usernameTaken) {
                engine.alertManager.alert(engine.languageManager.getLang("SIGNUP_UN_TAKEN"));
                return;
            }
            // Stores the trimmed username with the raw email and password as an EMAIL
            // registration, then moves to the avatar birthday state.
            engine.netManager.storeAccountReg(un, inputEmailField.getContent(), inputPasswordField.getContent(), ConnectionManager.AuthType.EMAIL, false, "none");
            engine.transitionManager.transitionTo(EngineController.EngineStateType.AVATAR_BIRTHDAY, false);
        }
    }
}
