/*
 * Runs a popup for writing a board post: a message field, an optional picture upload, and three
 * ways to submit (the submit button, the round pencil button overlapping it, or the field's own
 * submit action). init builds every widget once with placeholder bounds. open lays them out inside
 * currentBounds for the current orientation and resets per-open state. render draws each frame and
 * refreshes enteringMessage from the field's focus, which updateInput then uses to route taps.
 * validateAndSubmit checks the text length, sets addingPost so repeats are ignored until
 * addingPostDone clears it, and passes the post to netManager.
 */
package com.drarora.ui.fragments.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

public class NewPostFragment extends PopupFragmentBase {
    Button submit;
    Button uploadPicture;

    InputField messageField;
    Button newPost;
    Rectangle imageBounds;

    Button close;
    boolean showSelectedPic;

    /**
     * Mirrors the message field's focus; render refreshes it every frame, and updateInput reads it
     * to decide whether taps may reach the other buttons.
     */
    boolean enteringMessage;
    /**
     * True from a send in validateAndSubmit until addingPostDone; while set, every submit path
     * returns at once, so a double tap cannot send twice.
     */
    boolean addingPost;
    boolean imageAdded;
    String imagePath;

    public NewPostFragment(EngineController engine, EngineController.FragmentStateType stateType) {
        super(engine, stateType);
    }

    /**
     * Lets validateAndSubmit send again and hides the keyboard.
     */
    public void addingPostDone() {
        addingPost = false;
        removeKeyboardFocus();
    }

    /**
     * Clears the preview flag and the typed text so the next open starts empty; messageField is
     * created in init, so init must have run first.
     */
    public void close() {
        super.close();
        showSelectedPic = false;
        messageField.setContent("");
    }

    public void init() {
        super.init();

        uploadPicture = new Button(engine, 0, 0, 1, 1, false);
        uploadPicture.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        uploadPicture.setColorDepressed(new Color(0.35f, 0.85f, 0.35f, 1f));
        uploadPicture.setTexture(engine.game.assetProvider.uploadPicture);
        uploadPicture.setWobbleReact(true);
        uploadPicture.setSound(engine.game.assetProvider.buttonSound);

        submit = new Button(engine, 0, 0, 1, 1, false);
        submit.setColor(engine.specializer.getSpecializedColor(2));
        submit.setColorDepressed(new Color(0.65f, 0.35f, 0.35f, 1f));
        submit.setTexture(engine.game.assetProvider.buttonShaded);
        submit.setIconShrinker(0.13f);
        submit.setWobbleReact(true);
        submit.setTextAlignment(1);
        submit.setIgnoreIconForText(true);

        submit.setLabel(engine.languageManager.getLang("POPUP_NEW_CONTENT_SUBMIT"));
        submit.setSound(engine.game.assetProvider.buttonSound);

        newPost = new Button(engine, 0, 0, 1, 1, true);
        newPost.setTexture(engine.game.assetProvider.circle);
        newPost.setColor(Color.valueOf("f340aa"));
        newPost.setWobbleReact(true);
        newPost.setSound(engine.game.assetProvider.buttonSound);
        newPost.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));

        newPost.setIcon(engine.game.assetProvider.pencilColored);
        newPost.setIconShrinker(0.16f);
        newPost.setExtraIconSpacer(engine.mindim * 0.02f);
        newPost.setWobbleReactIntensityX(0.25f);
        newPost.setWobbleReactIntensityY(0.25f);

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        messageField = new InputField(engine);
        messageField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        // These bounds are temporary; open always replaces them with panel-relative ones.
        messageField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.14f);
        messageField.setPlaceholderContent(engine.languageManager.getLang("POPUP_NEW_CONTENT_MESSAGE"));

        // Matches the 550 upper limit checked in validateAndSubmit, so a full field still passes.
        messageField.setMaxChars(550);
        messageField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1f));
        messageField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.4f));
        messageField.setBackgroundColor(new Color(0.4f, 0.4f, 0.4f, 1.0f));

        messageField.setUseShapeBackground(true);

        messageField.setTakesEmojis(true);
        messageField.setHasAutoEmojiMenu(true);
        messageField.setTakesPaste(true);

        imageAdded = false;
        imagePath = "";

        imageBounds = new Rectangle(0, 0, 1, 1);


        background = engine.game.assetProvider.pane;

        setBanner(engine.languageManager.getLang("POPUP_NEW_CONTENT_ADD_POST"), Colors.get("banner"));
    }

    /**
     * From now until the next open, render draws the chosen picture in place of the upload button.
     */
    public void onPicSelected() {
        showSelectedPic = true;
    }

    public void open(boolean forceOpen) {
        super.open(forceOpen);
        showSelectedPic = false;

        // The margin is 7.8% of the smaller screen side; close is a square of 0.9 margin, inset
        // one margin from the right edge and 0.95 margin from the top, e.g. mindim 1000 gives
        // margin 78 and a 70.2 square.
        float margin = engine.mindim * 0.078f;

        if(engine.landscape) {

            // The landscape panel starts at 56% of the height and is 43% tall, so its top reaches
            // 99% of the screen.
            currentBounds.set(engine.width * 0.03f, engine.height * 0.56f, engine.width * 0.94f, engine.height * 0.43f);

            submit.set(currentBounds.x + currentBounds.width * 0.45f, currentBounds.y + currentBounds.height * 0.01f, currentBounds.width * 0.24f, engine.mindim * 0.09f, false);
            close.set((currentBounds.x + currentBounds.width * 1.0f) - margin, (currentBounds.y + currentBounds.height * 1.0f) - margin * 0.95f, margin * 0.9f, margin * 0.9f, true);

            float indimg = engine.mindim * 0.09f;

            uploadPicture.set(currentBounds.x + currentBounds.width * 0.31f, currentBounds.y + currentBounds.height * 0.001f, indimg, indimg * 1.3f, true);

            messageField.set(currentBounds.x + (currentBounds.width * 0.01f), currentBounds.y + currentBounds.height * 0.24f, currentBounds.width * 0.98f, currentBounds.height * 0.5f);
        }
        else {

            // The portrait panel starts at 43% of the height and is 46% tall, reaching 89%, which
            // leaves room above it for the emoji menu.
            currentBounds.set(engine.width * 0.03f, engine.height * 0.43f, engine.width * 0.94f, engine.height * 0.46f);

            submit.set(currentBounds.x + currentBounds.width * 0.35f, currentBounds.y + currentBounds.height * 0.01f, currentBounds.width * 0.3f, engine.mindim * 0.1f, false);
            close.set((currentBounds.x + currentBounds.width * 1.0f) - margin, (currentBounds.y + currentBounds.height * 1.0f) - margin * 0.95f, margin * 0.9f, margin * 0.9f, true);

            float indimg = engine.mindim * 0.12f;

            uploadPicture.set(currentBounds.x + currentBounds.width * 0.11f, currentBounds.y + currentBounds.height * -0.005f, indimg, indimg * 1.3f, true);

            messageField.set(currentBounds.x + currentBounds.width * 0.01f, currentBounds.y + currentBounds.height * 0.185f, currentBounds.width * 0.98f, currentBounds.height * 0.65f);
        }



        // The pencil button is a square 1.1 times submit's height, overlapping submit's right end
        // by 0.3 of that height and dipping 5% below it; e.g. a submit height of 90 gives a 99
        // square starting 27 left of submit's right edge.
        newPost.set(submit.drawBounds.x + submit.drawBounds.width - submit.drawBounds.height * 0.3f, submit.drawBounds.y + -0.05f * submit.drawBounds.height, 1.1f * submit.drawBounds.height, 1.1f * submit.drawBounds.height, true);

        float fontScale = engine.game.assetProvider.fontScaleSmall;

        // The auto emoji menu is used only in portrait and is anchored at the panel's top edge.
        if(engine.landscape) {
            messageField.setHasAutoEmojiMenu(false);
        }
        else {
            messageField.setHasAutoEmojiMenu(true);
        }
        messageField.setAutoEmojiMenuY(currentBounds.y + currentBounds.height);
        messageField.setTopPadding(engine.mindim * 0.04f);
        messageField.setFontScale(fontScale * 1.2f);
        if(!engine.landscape) {
            messageField.openAutoEmojiMenu();
        }


        submit.updateLabelPosition();

        close.setWobbleReact(true);
        uploadPicture.setWobbleReact(true);

        submit.setWobbleReact(true);

        // Clears any upload scheduled during an earlier open, so validateAndSubmit's imageAdded
        // reflects only a picture chosen this time.
        engine.assetUploader.setPostFeaturePicUploadScheduled(false);

        sizeBanner();
        // Focus and keyboard are given only when the open is not forced.
        if(!forceOpen) {
            messageField.giveFocus();
        }
    }

    public void preload() {
        super.preload();
    }

    /**
     * enteringMessage is cleared here as well, so updateInput stops treating the user as typing in
     * the same frame, before render refreshes it.
     */
    public void removeKeyboardFocus() {
        messageField.removeFocus(false);
        enteringMessage = false;
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    public void render(SpriteBatch batch, float interval) {
        super.render(batch, interval);

        if(messageField.isHasFocus()) {
            enteringMessage = true;
        }
        else {
            enteringMessage = false;
        }

        // The batch must not already be drawing, since SpriteBatch.begin throws in that state.
        batch.begin();

        batch.setColor(1.0f, 1.0f, 1.0f, 0.7f);

        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        submit.render(batch, interval);
        // The submit label is drawn in white at medium scale, with padding on both sides.
        submit.renderTextLabelWithSidePadding(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium, 1.0f, interval, engine.mindim * 0.04f);
        newPost.render(batch, interval);

        // The tint is reset to opaque so the field is not drawn at the 0.7 alpha used for the
        // buttons.
        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1.0f);
        batch.setColor(1, 1, 1, 1);


        messageField.render(batch, engine.game.assetProvider.fontMain, interval);

        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.92f);

        // The preview is 90% of the upload button's height, and its width comes from the picture's
        // aspect ratio; it is centred horizontally and raised 10%. E.g. button 100 high and a
        // 400x200 picture give 180x90.
        if(showSelectedPic) {

            float usey = uploadPicture.bounds.height * 0.9f;
            float usex = (engine.assetUploader.getDestPicTexture().getWidth() / (float)engine.assetUploader.getDestPicTexture().getHeight()) * usey;

            imageBounds.set(uploadPicture.bounds.x + (uploadPicture.bounds.width - usex) * 0.5f, uploadPicture.bounds.y + uploadPicture.bounds.height * 0.1f, usex, usey);

            batch.setColor(1, 1, 1, 1);

            batch.draw(engine.assetUploader.getDestPicTexture(), imageBounds.x, imageBounds.y, imageBounds.width, imageBounds.height);
        }
        else {
            uploadPicture.render(batch, interval);
        }

        close.render(batch, interval);

        batch.end();
    }

    public void updateInput(float interval) {
        super.updateInput(interval);

        boolean handled = false;

        // The field takes input before anything else, and its result decides whether later taps go
        // to other controls.
        boolean fieldHandled = messageField.updateInput(Gdx.graphics.getDeltaTime(), false);

        // a tap above the message field while typing dismisses the keyboard
        if(enteringMessage) {
            if(Gdx.input.justTouched()) {
                if(!fieldHandled) {
                    // getY counts from the top, so the height minus it gives a bottom-up y; e.g.
                    // height 1000 and a touch at 100 give 900, which dismisses the keyboard when
                    // the field's top is at 800.
                    if(engine.height - Gdx.input.getY() > messageField.getHeight() + messageField.getY()) {
                        removeKeyboardFocus();
                        return;
                    }
                }
            }
        }

        // Submit is checked first; the pencil button counts only when submit neither fired nor is
        // held, so one tap on their overlap submits once.
        if (submit.checkInput()) {handled = true; validateAndSubmit();}
        if(!submit.depressed) if(!handled) if (newPost.checkInput()) {validateAndSubmit();}
        if(messageField.wasSubmitFired())                             {validateAndSubmit();}

        // While the field consumed the event or the user is typing, close and upload are not
        // checked.
        if(fieldHandled) return;

        if(enteringMessage) return;

        if (close.checkInputWide()) {
            // close also clears the typed text and the preview.
            close();
            return;
        }

        if (uploadPicture.checkInput())  {
            // This only asks netManager to check upload rights for a post-feature photo; nothing
            // in this popup changes here.
            engine.netManager.checkUploadRights(AssetCacher.PhotoType.POST_FEATURE);
            return;
        }

        submit.checkInput();
    }

    public void validateAndSubmit() {
        if(addingPost) {
            return;
        }

        removeKeyboardFocus();

        String text = messageField.getContent();

        // The limits are inclusive, 2 to 550, so an empty text, a single character or 551
        // characters all raise the alert, whose message is built from three localized parts with
        // the numbers between them.
        if(text.length() < 2 || text.length() > 550) {
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_TILE_MESSAGE_RECS") + " 2 " + engine.languageManager.getLang("ALERT_CHAT_RECS_AND") + " 550 " + engine.languageManager.getLang("ALERT_CHAT_RECS_REQUIREMENTS"));
            return;
        }

        // The flag is set before the network call, so any submit path reached while the request is
        // pending returns early.
        addingPost = true;
        // Whether a picture goes with the post is taken from the upload-scheduled flag, which open
        // resets to false.
        imageAdded = engine.assetUploader.isPostFeaturePicUploadScheduled();

        engine.netManager.submitNewWallPost(text, engine.wallManager.getFocusWallThread(), imageAdded, imagePath);

        // The overlay stays until other code ends the wait; addingPostDone is what allows another
        // submission.
        engine.startWaitingOverlay("Submitting new post...");

        Gdx.input.setOnscreenKeyboardVisible(false);
        removeKeyboardFocus();
    }
}
