/*
 * Shows a popup for writing a response to the wall post the engine currently focuses, with a
 * message field, a submit button with a round pencil button beside it, a picture-upload button and
 * a close button. init must run first because it creates every widget. Each open then lays the
 * widgets out inside currentBounds according to orientation. render draws them and copies the
 * field's focus into enteringMessage, which updateInput then reads to route touches.
 * validateAndSubmit checks the text and sends it, and addingPost blocks further sends until
 * addingResponseDone is called.
 */
package com.drarora.ui.fragments.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

public class NewResponseFragment extends PopupFragmentBase {

    Button submit;
    Button close;
    /**
     * Double-submit guard: validateAndSubmit sets it just before sending and returns early while
     * it is set; only addingResponseDone clears it.
     */
    boolean addingPost;
    Button newPost, uploadPicture;
    InputField messageField;
    /**
     * Reused for the picture preview on every frame that draws it, rather than built anew each
     * time.
     */
    Rectangle imageBounds;
    /**
     * Set by onPicSelected and reset by both open and close; render uses it to choose between the
     * preview image and the upload button.
     */
    boolean showSelectedPic;
    String imagePath;
    /**
     * Mirrors the field's focus as of the last render, so updateInput acts on the state from the
     * previous frame.
     */
    boolean enteringMessage;

    public NewResponseFragment(EngineController engine, EngineController.FragmentStateType stateType) {
        super(engine, stateType);
    }

    /**
     * Re-arms validateAndSubmit once a submission has finished; until this runs, every later
     * submit attempt is ignored.
     */
    public void addingResponseDone() {
        addingPost = false;
        removeKeyboardFocus();
    }

    @Override
    public void close() {
        super.close();
        // Clearing the preview and the text here means the next open starts empty; messageField
        // must already exist, so close needs init to have run.
        showSelectedPic = false;
        messageField.setContent("");

    }

    @Override
    public void init() {
        super.init();
        imagePath = "";
        // Every button starts with 1x1 bounds at the origin; open gives them their real size and
        // place.
        submit = new Button(engine,0f,0f,1f,1f,false);
        submit.setColor(engine.specializer.getSpecializedColor(2));
        submit.setColorDepressed(new Color(0.65f,0.35f,0.35f,1f));
        submit.setTexture(engine.game.assetProvider.buttonShaded);
        submit.setIconShrinker(0.13f);
        submit.setWobbleReact(true);
        submit.setTextAlignment(Align.center);
        submit.setIgnoreIconForText(true);
        submit.setLabel(engine.languageManager.getLang("POPUP_NEW_CONTENT_SUBMIT"));
        submit.setSound(engine.game.assetProvider.buttonSound);

        newPost = new Button(engine,0f,0f,1f,1f,true);
        newPost.setTexture(engine.game.assetProvider.circle);
        newPost.setColor(Color.valueOf("f340aa"));
        newPost.setWobbleReact(true);
        newPost.setSound(engine.game.assetProvider.buttonSound);
        newPost.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        newPost.setIcon(engine.game.assetProvider.pencilColored);
        newPost.setIconShrinker(0.16f);
        newPost.setExtraIconSpacer(engine.mindim*0.02f);
        newPost.setWobbleReactIntensityX(0.25f);
        newPost.setWobbleReactIntensityY(0.25f);

        uploadPicture = new Button(engine,0f,0f,1f,1f,false);
        uploadPicture.setColor(new Color(1f,1f,1f,1f));
        uploadPicture.setColorDepressed(new Color(0.35f,0.85f,0.35f,1f));
        uploadPicture.setTexture(engine.game.assetProvider.uploadPicture);
        uploadPicture.setWobbleReact(true);
        uploadPicture.setSound(engine.game.assetProvider.buttonSound);

        close = new Button(engine,0f,0f,1f,1f,true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1f,1f,1f,1f));
        close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        messageField = new InputField(engine);
        messageField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        // These bounds only hold until open, which always sets the field again.
        messageField.set(engine.width*0.1f, engine.height*0.56f, engine.width*0.5f, engine.mindim*0.14f);
        messageField.setPlaceholderContent(engine.languageManager.getLang("POPUP_NEW_CONTENT_MESSAGE"));
        // Matches the 550 upper limit checked in validateAndSubmit.
        messageField.setMaxChars(550);
        messageField.setNormalFontColor(new Color(0.9f,0.9f,0.9f,1f));
        messageField.setPlaceholderFontColor(new Color(0.9f,0.9f,0.9f,0.4f));
        messageField.setBackgroundColor(new Color(0.4f,0.4f,0.4f,1f));
        messageField.setUseShapeBackground(true);
        messageField.setTakesEmojis(true);
        messageField.setHasAutoEmojiMenu(true);
        messageField.setTakesPaste(true);
        imageBounds = new Rectangle(0f,0f,1f,1f);
        background = engine.game.assetProvider.pane;
        this.setBanner(engine.languageManager.getLang("POPUP_NEW_CONTENT_ADD_RESPONSE"),Colors.get("banner"));
    }

    public void onPicSelected() {
        showSelectedPic = true;
    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);
        showSelectedPic = false;

        // The close button is a square of pad*0.9 inset from the panel's top-right corner; with
        // ratio 1 the corner is the full width and height. For mindim 1000, pad is 78, so close is
        // 70.2 wide at x = right - 78 and y = top - 74.1.
        float pad = engine.mindim*0.078f;
        float ratio = 1f;
        if (engine.landscape) {

            // Landscape puts the panel from 56% to 99% of the screen height; portrait below uses
            // 43% to 89%, with y measured upward.
            currentBounds.set(engine.width*0.03f,engine.height*0.56f,engine.width*0.94f,engine.height*0.43f);

            submit.set(currentBounds.x + currentBounds.width*0.45f,currentBounds.y + currentBounds.height*0.01f,currentBounds.width*0.24f,engine.mindim*0.09f,false);
            close.set(currentBounds.x + currentBounds.width*ratio - pad,currentBounds.y + currentBounds.height*ratio - pad*0.95f,pad*0.9f,pad*0.9f,true);
            uploadPicture.set(currentBounds.x + currentBounds.width*0.31f,currentBounds.y + currentBounds.height*0.001f,engine.mindim*0.09f,engine.mindim*0.09f*1.3f,true);
            messageField.set(currentBounds.x + currentBounds.width*0.01f,currentBounds.y + currentBounds.height*0.24f,currentBounds.width*0.98f,currentBounds.height*0.50f);
        }else{

            currentBounds.set(engine.width*0.03f,engine.height*0.43f,engine.width*0.94f,engine.height*0.46f);

            submit.set(currentBounds.x + currentBounds.width*0.35f,currentBounds.y + currentBounds.height*0.01f,currentBounds.width*0.3f,engine.mindim*0.1f,false);
            close.set(currentBounds.x + currentBounds.width*ratio - pad,currentBounds.y + currentBounds.height*ratio - pad*0.95f,pad*0.9f,pad*0.9f,true);
            uploadPicture.set(currentBounds.x + currentBounds.width*0.11f,currentBounds.y + currentBounds.height*-0.005f,engine.mindim*0.12f,engine.mindim*0.12f*1.3f,true);
            messageField.set(currentBounds.x + currentBounds.width*0.01f,currentBounds.y + currentBounds.height*0.185f,currentBounds.width*0.98f,currentBounds.height*0.65f);

        }
        // Placed from submit.drawBounds, so it must come after submit.set; it is 1.1 times
        // submit's height and overlaps submit's right end. With a height of 100 it is 110 square,
        // at x = submit's right edge minus 30 and y = submit's y minus 5.
        newPost.set(submit.drawBounds.x + submit.drawBounds.width - submit.drawBounds.height*0.3f,submit.drawBounds.y + submit.drawBounds.height*(-0.05f),submit.drawBounds.height*1.1f,submit.drawBounds.height*1.1f,true);
        float fs = engine.game.assetProvider.fontScaleSmall*1.2f;
        // The emoji menu is used only in portrait, where it is also opened straight away below.
        if (engine.landscape) {
            messageField.setHasAutoEmojiMenu(false);
        }else{
            messageField.setHasAutoEmojiMenu(true);
        }
        // Anchored at the panel's top edge, so currentBounds must be set before this line.
        messageField.setAutoEmojiMenuY(currentBounds.y + currentBounds.height);
        messageField.setTopPadding(engine.mindim*0.04f);
        messageField.setFontScale(fs);
        if(engine.landscape==false){
            messageField.openAutoEmojiMenu();
        }
        submit.updateLabelPosition();
        close.setWobbleReact(true);
        uploadPicture.setWobbleReact(true);
        submit.setWobbleReact(true);
        // Clears any upload scheduled before this opening; validateAndSubmit later reads this flag
        // as picReady.
        engine.assetUploader.setResponseFeaturePicUploadScheduled(false);
        // Runs after currentBounds has its final size for this orientation.
        sizeBanner();
        // A forced opening does not take focus, so the keyboard is not raised.
        if(!forceOpen){
            messageField.giveFocus();
        }
    }

    @Override
    public void preload() {
        super.preload();
    }

    public void removeKeyboardFocus() {
        messageField.removeFocus(false);
        enteringMessage=false;
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    @Override
    public void render(SpriteBatch batch, float dt) {
        super.render(batch,dt);
        // Reads this frame's focus; updateInput on the next frame relies on it.
        if (messageField.isHasFocus()) {
            enteringMessage = true;
        }else{
            enteringMessage = false;
        }
        batch.begin();
        batch.setColor(1f,1f,1f,0.7f);
        batch.setColor(1f,1f,1f,0.7f);
        engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
        // The small scale applies to submit's own render; the label call that follows receives the
        // medium scale explicitly.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        submit.render(batch,dt);
        submit.renderTextLabelWithSidePadding(batch,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium,1f,dt,engine.mindim*0.04f);
        newPost.render(batch,dt);
        engine.game.assetProvider.fontMain.setColor(0.1f,0.1f,0.1f,1f);
        batch.setColor(1f,1f,1f,1f);
        messageField.render(batch,engine.game.assetProvider.fontMain,dt);
        engine.game.assetProvider.fontMain.setColor(0.1f,0.1f,0.1f,1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium*0.92f);
        if (showSelectedPic == true) {
            // The preview is 90% of the upload button's height, and its width keeps the texture's
            // aspect ratio; it is centred across the button and raised by 10% of the button's
            // height. For a button 100 high and a 400x300 texture, hs is 90 and ws is 120, so it
            // overhangs a button narrower than 120. The upload texture must be available whenever
            // showSelectedPic is true.
            float hs = uploadPicture.bounds.height*0.9f;
            float ws = ((float) engine.assetUploader.getDestPicTexture().getWidth()/((float) engine.assetUploader.getDestPicTexture().getHeight()))*hs;
            imageBounds.set(uploadPicture.bounds.x + (uploadPicture.bounds.width - ws)*0.5f,uploadPicture.bounds.y + uploadPicture.bounds.height*0.1f,ws,hs);
            batch.setColor(1f,1f,1f,1f);
            batch.draw(engine.assetUploader.getDestPicTexture(),imageBounds.x,imageBounds.y,imageBounds.width,imageBounds.height);
        }else{
            uploadPicture.render(batch,dt);

        }
        close.render(batch,dt);
        batch.end();
    }

    @Override
    public void updateInput(float dt) {
        super.updateInput(dt);
        // The returned flag is used below as "the touch went to the field", which keeps close and
        // upload from reacting to it.
        boolean fieldTouched = messageField.updateInput(Gdx.graphics.getDeltaTime(),false);
        if (enteringMessage) {
            if (Gdx.input.justTouched() && fieldTouched==false) {
                // a touch above the message field dismisses the keyboard
                if (engine.height - Gdx.input.getY() > messageField.getHeight() + messageField.getY()) {
                    removeKeyboardFocus();
                    Gdx.input.setOnscreenKeyboardVisible(false);
                    // Returning ends the handling of this touch, so a tap that closes the keyboard
                    // does not also press a button.
                    return;
                }
            }

        }

        // Despite its name, this stays true unless submit fired on this frame; it stops the pencil
        // button from submitting again on the same frame, and so does submit being held down.
        boolean submitted = true;

        if (submit.checkInput()==true) {
            validateAndSubmit();
            submitted = false;
        }
        if (submit.depressed == false && submitted == true) {
            if (newPost.checkInput() == true) {
                validateAndSubmit();
            }
        }

        // Covers submitting from the field itself, such as its own submit key; repeats within one
        // sending are absorbed by addingPost.
        if (messageField.wasSubmitFired()==true) {
            validateAndSubmit();
        }


        // Close and upload respond only when no touch went to the field and no message is being
        // typed; while typing, a first tap only drops the keyboard.
        if (!fieldTouched) {
            if (enteringMessage == false) {
                boolean outClicked = false;
                if (close.checkInputWide() == true) {
                    outClicked = true;
                }
                if (outClicked == true) {

                    close();

                    return;
                }
                // Upload reacts only when submit reports no input on this same check.
                if (submit.checkInput() == false) {
                    if (uploadPicture.checkInput() == true) {
                        // Starts only a rights check for a response picture; whatever follows it
                        // happens outside this class.
                        engine.netManager.checkUploadRights(AssetCacher.PhotoType.RESPONSE_FEATURE);

                    }
                }
            }
        }
    }

    /**
     * Drops the keyboard on every attempt, even a rejected one, then sends only text whose length
     * passes the check.
     */
    public void validateAndSubmit() {
        if (addingPost) {
            return;
        }
        removeKeyboardFocus();
        String content = messageField.getContent();
        boolean error = false;
        // Both bounds are inclusive: "a" fails, "ok" passes, and 551 characters fail.
        // String.length counts UTF-16 units, so an emoji outside the basic plane counts as two.
        if(content.length() >= 2 && content.length() <= 550){

        }else{
            // The message is built from three localized parts around the literal limits 2 and 550.
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_TILE_MESSAGE_RECS") + " 2 " + engine.languageManager.getLang("ALERT_CHAT_RECS_AND") +  " 550 " + engine.languageManager.getLang("ALERT_CHAT_RECS_REQUIREMENTS"));
            error = true;
        }
        if (!error) {
            // Set before the network call, so any tap before addingResponseDone returns at the
            // guard above.
            addingPost = true;
            // True only if an upload was scheduled after open cleared the flag; it tells the
            // request to expect a picture.
            boolean picReady = engine.assetUploader.isResponseFeaturePicUploadScheduled();
            engine.netManager.submitNewWallResponse(content,engine.wallManager.getFocusWallPost(),picReady,imagePath);

            engine.startWaitingOverlay("Submitting new response...");
            Gdx.input.setOnscreenKeyboardVisible(false);
            removeKeyboardFocus();
        }

    }
}
