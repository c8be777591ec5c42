/*
 * Runs the login screen for an existing account, with a username field, a password field, a submit
 * button and a "Forgot?" button. init builds the widgets and then calls open, which sizes and
 * places them from the screen's smaller dimension and refills a pending username. updateInput
 * sends touches to the forgot button first. A forgot click requests a reset token and moves to the
 * reset screen. Otherwise the fields get the input, and submit calls attemptSubmission. That
 * method may defer the login behind a permissions prompt and keep a pending flag, so that
 * onPermissionsAgreed can replay the submission.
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

public class LoginExistingGroup extends ScreenBase {

    EngineController game;

    InputField inputUsernameField;
    InputField inputPasswordField;

    Button submit;
    Button forgotPwButton;

    boolean hideFbButton;
    boolean hideFbButtonScheduled;

    /**
     * Set when a submission was blocked by missing permissions; onPermissionsAgreed replays it at
     * most once and then clears it.
     */
    boolean loginPendingPermissions;
    boolean loginPendingAccountPicker;

	String needUsernameString;

    public LoginExistingGroup(final EngineController engine){
        super(engine);
        this.game = engine;
    }

    /**
     * The username is trimmed before checks, so " guest " is still refused. The password is sent
     * exactly as typed. When permissions are missing, nothing is sent and only the pending flag
     * records the attempt.
     */
    public void attemptSubmission(){
        String inputEmail = inputUsernameField.getContent().trim();

        if(inputEmail.equals("guest")){
            game.alertManager.alertTop(engine.languageManager.getLang("ALERT_GUEST_USERNAME"));
        }else if(!engine.actionResolver.checkMainPermissions()){
            SmartLog.log("LoginExistingGroup login clicked, no permissions, prompting...");
            loginPendingPermissions = true;
        }else{
            SmartLog.log("LoginExistingGroup login clicked, attempting email login...");
            game.netManager.loginSfsExistingEmail(inputEmail, inputPasswordField.getContent(), false);
        }
    }

    @Override
    public void close() {
        Gdx.input.setInputProcessor(null);
    }

    /**
     * Only schedules the change; it takes effect on the next open.
     */
    public void hideFbButton(){
        this.hideFbButtonScheduled = true;
    }

    @Override
    public void init() {
        Color colorOne = game.specializer.specializedColors.get(0);
        Color colorTwo = game.specializer.specializedColors.get(1);

        float scale = engine.game.assetProvider.fontScaleXLarge;

	    this.needUsernameString = engine.languageManager.getLang("ALERT_NEED_USERNAME");

        // These starting bounds are overwritten when init ends by calling open.
        submit = new Button( game, game.width * 0.25f, game.height*0.42f, game.width*0.5f, game.height*0.1f, false);
        submit.setTexture(game.game.assetProvider.buttonShaded);
        submit.setColor(colorTwo);

        submit.setColorDepressed(new Color(0, 0.35f, 0, 1));
        submit.setWobbleReact(true);
        submit.setLabel(engine.languageManager.getLang("GENERAL_SIGNUP_LOGIN"));
        submit.setSound(game.game.assetProvider.buttonSound);

        forgotPwButton = new Button( game, game.width * 0.25f, game.height*0.42f, game.width*0.5f, game.height*0.1f, false);
        forgotPwButton.setTexture(game.game.assetProvider.buttonShaded);
        forgotPwButton.setColor(new Color(1, 0.1f, 0.1f, 0));
        forgotPwButton.setWobbleReact(true);
        forgotPwButton.setLabel("Forgot?");
        forgotPwButton.setFontColor(Color.BLUE);
        forgotPwButton.setSound(game.game.assetProvider.buttonSound);

        inputUsernameField = new InputField(game);
        inputUsernameField.setBackgroundTextureRegion(game.game.assetProvider.buttonShaded);
        inputUsernameField.set(game.width * 0.1f, game.height*0.65f, game.width * 0.8f, game.width * 0.1f);
        inputUsernameField.setPlaceholderContent(engine.languageManager.getLang("GENERAL_SIGNUP_USERNAME"));


        inputUsernameField.setMaxChars(28);
        inputUsernameField.setNormalFontColor(new Color(0,0,0,1));
        inputUsernameField.setPlaceholderFontColor(new Color(0,0,0,0.4f));

        inputPasswordField = new InputField(game);
        inputPasswordField.setBackgroundTextureRegion(game.game.assetProvider.buttonShaded);
        inputPasswordField.set(game.width * 0.1f, game.height*0.55f, game.width * 0.8f, game.width * 0.1f);
        inputPasswordField.setPasswordField(true);
        inputPasswordField.setPlaceholderContent(engine.languageManager.getLang("GENERAL_SIGNUP_PASSWORD"));


        inputPasswordField.setMaxChars(18);
        inputPasswordField.setNormalFontColor(new Color(0,0,0,1));
        inputPasswordField.setPlaceholderFontColor(new Color(0,0,0,0.4f));

        // Running open here lays out the new widgets immediately instead of waiting for the screen
        // to be opened.
        open();
    }

    public void onEmailGotFromAccountPicker() {
        // The flag is cleared whether or not a retry ran, so each callback replays at most one
        // pending submission.
        if(loginPendingAccountPicker){
            attemptSubmission();
        }
        loginPendingAccountPicker = false;
    }

    public void onPermissionsAgreed() {
        if(loginPendingPermissions){
            attemptSubmission();
        }
        loginPendingPermissions = false;
    }

    @Override
    public void open(){
        // The scheduled flag is consumed here, so a hide request applies to exactly one following
        // open.
        hideFbButton = false;
        if(hideFbButtonScheduled) {
            hideFbButtonScheduled = false;
            hideFbButton = true;
        }
        game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleSmall);

        // For example, with height 2000 and mindim 1000: startY is 1600, fieldHeight 120, spaceY
        // 144 and fieldWidth 880. The username field then sits at y 1412.8 and the password field
        // at 1268.8. Submit sits at y 1024, is 704 wide, and is centred. The two orientations
        // differ only in top padding.
        float startY = engine.height * 0.8f;
        float fieldHeight = engine.mindim * 0.12f;
        float spaceY = fieldHeight * 1.2f;
        float fieldWidth = engine.mindim * 0.88f;

        if(game.landscape){

            submit.set(game.width * 0.5f - fieldWidth * 0.4f, startY - spaceY*4, fieldWidth * 0.8f, fieldHeight * 1.14f, false);

            inputUsernameField.set(game.width * 0.5f - fieldWidth * 0.5f, startY - spaceY*1.3f, fieldWidth, fieldHeight);
            inputPasswordField.set(game.width * 0.5f - fieldWidth * 0.5f, startY - spaceY*2.3f, fieldWidth, fieldHeight);

            inputUsernameField.setTopPadding(game.mindim * 0.035f);
            inputPasswordField.setTopPadding(game.mindim * 0.035f);

        }else{

            submit.set(game.width * 0.5f - fieldWidth * 0.4f, startY - spaceY*4, fieldWidth * 0.8f, fieldHeight * 1.14f, false);

            inputUsernameField.set(game.width * 0.5f - fieldWidth * 0.5f, startY - spaceY*1.3f, fieldWidth, fieldHeight);
            inputPasswordField.set(game.width * 0.5f - fieldWidth * 0.5f, startY - spaceY*2.3f, fieldWidth, fieldHeight);

            inputUsernameField.setTopPadding(game.mindim * 0.04f);
            inputPasswordField.setTopPadding(game.mindim * 0.04f);

        }
        // Puts the forgot button inside the right end of the password field. With mindim 1000 it
        // is 150 wide and ends 10 short of the field's right edge.
        forgotPwButton.set(inputPasswordField.getX() + inputPasswordField.getBounds().width - engine.mindim * 0.16f, inputPasswordField.getY(), engine.mindim * 0.15f, inputPasswordField.getHeight());
        forgotPwButton.updateLabelPosition();

        submit.updateLabelPosition();
        submit.setWobbleReact(true);

        String retrievedContent = engine.game.retrievePendingSignInUsernameField();
        // The field is prefilled only when there is pending text, so an empty result leaves the
        // placeholder showing.
        if(retrievedContent.length() > 0){
            inputUsernameField.setContent(retrievedContent);
        }
    }

    @Override
    public void render(SpriteBatch spriteBatch, float dt) {
        spriteBatch.begin();

        game.game.drawRegistrationBackground(spriteBatch, dt);

        spriteBatch.setColor(1, 1, 1, 1);
        submit.render(spriteBatch, dt);
        game.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        submit.renderTextLabel(spriteBatch, game.game.assetProvider.fontMain, game.game.assetProvider.fontScaleMedium, 1, dt);


        spriteBatch.setColor(1, 1, 1, 1);
        inputPasswordField.render(spriteBatch, game.game.assetProvider.fontMain, dt);
        inputUsernameField.render(spriteBatch, game.game.assetProvider.fontMain, dt);

        forgotPwButton.render(spriteBatch, dt);
        forgotPwButton.renderTextLabel(spriteBatch, game.game.assetProvider.fontMain, game.game.assetProvider.fontScaleMedium, 1, dt);



        spriteBatch.end();

        // Resets the shared font to the small scale, because the labels above were drawn at the
        // medium scale.
        game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleSmall);
    }

    @Override
    public void updateInput(float dt) {

        boolean resetClicked = false;

        // A reset needs more than two characters after trimming. "ab" shows the need-username
        // alert, while "abc" moves to the token screen, requests the token, drops focus, hides the
        // keyboard and shows a waiting overlay.
        if(forgotPwButton.checkInput()){

            String inputEmail = inputUsernameField.getContent().trim();

            if(inputEmail.length() > 2){
                engine.transitionManager.transitionTo(EngineController.EngineStateType.RESET_PASSWORD_TOKEN, false);

                String email = inputEmail.trim();
                engine.netManager.requestPwResetToken(email);

                inputUsernameField.removeFocus(false);

                Gdx.input.setOnscreenKeyboardVisible(false);
                engine.inputManager.removeInputFocus(inputUsernameField);
                engine.startWaitingOverlay(engine.languageManager.getLang("OVERLAY_SENDING_RESET_TOKEN"));
            }else{
	            engine.alertManager.alertTop(needUsernameString);
            }

            // Set on any click, even one that only raised an alert, so the fields skip this
            // frame's input.
            resetClicked = true;
        }

        // fields ignore input while the reset button is held down
        if(forgotPwButton.depressed){
            resetClicked = true;
        }

        if(!resetClicked) {
            // The username field is updated first, and its returned flag is passed to the password
            // field's update.
            boolean focused = inputUsernameField.updateInput(Gdx.graphics.getDeltaTime(), false);
            inputPasswordField.updateInput(Gdx.graphics.getDeltaTime(), focused);
        }

        // Submit is checked even on frames where the fields were skipped. The keyboard is hidden
        // before the login attempt starts.
        if (submit.checkInput()) {
            Gdx.input.setOnscreenKeyboardVisible(false);
            attemptSubmission();
        }

    }

    @Override
    public void dispose() {

    }
}
