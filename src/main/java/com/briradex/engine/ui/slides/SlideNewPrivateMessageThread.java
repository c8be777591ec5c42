/*
 * Composes a new private message to one user: it draws the user's name and avatar above a divider,
 * with a text input field and a chat button below, and sends the text through the network manager.
 * init must run before render, updateInput or updateUi, because it creates the field, the button,
 * the pencil sprite and the avatar bounds those methods use. updateUi lays the slide out over the
 * parent scroller's draw bounds. render then moves the field and animates the button and a dim
 * overlay according to whether the field has focus. updateInput feeds touches and keys to the
 * field and calls attemptSubmission when a submit fires. The enteringMessage flag mirrors the
 * field's focus and drives the layout, the overlay and back-button handling.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputCallback;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlideNewPrivateMessageThread extends SlideBase
{

    /**
     * Recipient set in init; its trimmed username becomes the title, and render draws its avatar.
     */
    public UserCG user;

    /**
     * Created in init from drawBounds, then reset by updateUi to a square of mindim*0.16 centred
     * vertically on dividerY; the text field is placed just below it.
     */
    public Rectangle avatarBounds;

    public Rectangle friendButtonBounds;

    InputField textField;
    InputCallback inputCallback;

    /**
     * Set to mindim*0.25 in init. render uses it for the field's height and position, and updateUi
     * sizes the chat button from it, although updateUi lays out the field itself with mindim*0.24.
     */
    float textFieldHeight;

    /**
     * Y of the line separating the header from the field, mindim*0.22 below the top of
     * marginBounds; it stays 0 until updateUi runs.
     */
    float dividerY;

    Button chat;

    /**
     * Offsets added to the chat button's position in render; X is always reset to 0, and Y is
     * chatXAlpha times the button width, so the button rises by up to its own width while
     * composing.
     */
    float chatXTweener;
    float chatYTweener;

    Color friendAddColor;
    Color friendRemoveColor;
    boolean isGrayedOut;

    Sprite pencilSprite;

    /**
     * postingAge counts seconds since composing began, and postingOverlayAlpha is derived from it.
     * chatXAlpha is the 0..1 progress of the chat button's rise, and chatOpenWobbleIntensity is
     * the decaying wobble started when that rise completes.
     */
    float postingAge;
    float postingOverlayAlpha;
    float chatOpenWobbleIntensity;
    float chatXAlpha;

    /**
     * True while the text field has focus; render and updateInput set it from the field's focus,
     * and removeKeyboardFocus clears it.
     */
    boolean enteringMessage;

    /**
     * When true during composing, render adds the swaying pencil and the "posting..." text;
     * addingPostDone clears it.
     */
    boolean addingPost;

    /**
     * (int) applies to engine.height before the integer division, so a height of 1085 gives
     * 1085/20 = 54, then 54*10 = 540.
     */
    int keyboardHeight;

    float age;

    /**
     * Makes the open wobble fire once per composing session; it is reset whenever the field loses
     * focus.
     */
    boolean chatHasWobbled;

    public SlideNewPrivateMessageThread(EngineController engine)
    {
        super(engine);
    }

    /**
     * Tapping the slide itself has no effect here.
     */
    @Override
    public void onOpenClicked()
    {
    }

    /**
     * Clears the posting flag and drops focus; since enteringMessage becomes false, render stops
     * drawing the overlay and resets postingAge.
     */
    public void addingPostDone()
    {
        addingPost = false;
        removeKeyboardFocus();
    }

    /**
     * Accepts lengths from 2 to 345 inclusive, matching the field's max chars: "a" (1) raises an
     * alert, and a 345-character text is sent. Focus is dropped in every case.
     */
    public void attemptSubmission()
    {

        if (textField.getContent().length() < 2) {

            engine.alertManager.alert("Messges must be at least 2 characters!");

        } else if (textField.getContent().length() > 345) {

            engine.alertManager.alert("Max length: 345 characters.\nYour message: "+textField.getContent().length());

        } else {

            // Sends the content together with the recipient, then shows a waiting overlay.
            engine.netManager.sendPrivateMessage(textField.getContent(), user);
            engine.startWaitingOverlay("Sending message...");

        }

        // Runs after both rejection and sending, so the keyboard closes either way and input is
        // bound back to the engine.
        textField.removeFocus(false);
        removeKeyboardFocus();
        engine.bindInput();

    }

    public void init(UserCG theUser, float x, float y, float width, Pane myParentPane)
    {

        user = theUser;

        title = ""+theUser.getTrimmedUsername();

        setParentPane(myParentPane);

        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0;
        wobbleIntensity = 0;

        float height = myParentPane.drawBounds.height;

        // The incoming y is the top edge; subtracting the parent pane's height turns it into the
        // bottom, so the slide fills the pane.
        y = y - height;

        marginBounds.set(x, y , width, height);
        // Both margins are zero, so drawBounds equals marginBounds.
        marginX = width * 0.0f;
        marginY = height *  0.0f;
        depressed = false;

        buttons = new ArrayList<Button>();

        drawBounds.set(x+marginX, y+marginY, width-2*marginX, height-2*marginY);

        avatarBounds =
                new Rectangle(
                              drawBounds.x + drawBounds.width * 0.02f,
                              drawBounds.y + drawBounds.height * 0.05f,
                              drawBounds.height * 0.9f,
                              drawBounds.height * 0.9f);

        friendAddColor = new Color(0f, 0.7f, 0f, 1f);
        friendRemoveColor = Color.valueOf("ffa800");

        friendButtonBounds = new Rectangle(0, 0, engine.width * 0.07f, engine.height);

        enteringMessage = false;

        pencilSprite = new Sprite(engine.game.assetProvider.pencil);
        pencilSprite.setSize(engine.mindim * 0.13f, engine.mindim * 0.13f);
        postingAge = 0;
        postingOverlayAlpha = 0;
        addingPost = false;

        textFieldHeight = engine.mindim * 0.25f;

        textField = new InputField(engine);
        textField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        textField.set(engine.width * 0.1f, engine.height * 0.65f, engine.width * 0.8f, engine.width * 0.1f);
        textField.setPlaceholderContent("message");
        textField.setMaxChars(345);
        textField.setTakesEmojis(true);
        textField.setHasMenu(true);
        // Routes the field's own submit action to attemptSubmission.
        inputCallback = new InputCallback()
        {
            @Override
            public void onSubmit()
            {
                attemptSubmission();
            }
        };
        textField.registerCallback(inputCallback);

        dividerY = 0;

        // Starts with 1x1 bounds at the origin; updateUi gives it its real position and size.
        chat = new Button(engine, 0, 0, 1f, 1f, true);
        chat.setTexture(engine.game.assetProvider.chatChat);
        chat.setColor(new Color(1f, 1f, 1f, 1f));
        chat.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        chat.setWobbleReact(true);
        chat.setSound(engine.game.assetProvider.buttonSound);

    }

    /**
     * Consumes the back press only while composing, after clearing the draft and the keyboard;
     * otherwise it returns false so the caller handles it.
     */
    public boolean onBackPressed()
    {
        if (enteringMessage) {

            textField.setContent("");
            removeKeyboardFocus();

            return true;

        } else {

            return false;

        }
    }

    public void removeKeyboardFocus()
    {

        textField.removeFocus(false);
        enteringMessage = false;

        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    @Override
    public void render(SpriteBatch batch, float delta)
    {

        // Refreshes enteringMessage from focus first, so every branch below sees the current
        // state.
        if (textField.isHasFocus()) {
            enteringMessage = true;
        } else {
            enteringMessage = false;
        }

        // Thin divider (mindim*0.006 tall) spanning the slide's width at dividerY.
        batch.setColor(0.5f, 0.5f, 0.5f, modAlpha * 1f);
        batch.draw(engine.game.assetProvider.underline,
                   marginBounds.x, dividerY,
                   marginBounds.width, engine.mindim * 0.006f
        );

        // Translucent cyan panel filling the slide from its bottom up to the divider.
        batch.setColor(0, 1f, 1f, 0.2f * modAlpha);
        batch.draw(engine.game.assetProvider.pane,
                   drawBounds.x, marginBounds.y,
                   marginBounds.width,
                   dividerY - marginBounds.y
        );

        batch.setColor(1f, 1f, 1f, 1f * modAlpha);
        engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 1f * modAlpha);
        engine.game.assetProvider.fontMain.getData().setScale(0.85f * engine.game.assetProvider.fontScaleMedium);
        // Title starts right of the avatar, one line height above the divider, top-aligned and
        // wrapping at 70% of the width.
        engine.game.assetProvider.fontMain.draw(batch,
                                                title,
                                                avatarBounds.x + avatarBounds.width * 1.1f,
                                                dividerY + engine.game.assetProvider.fontMain.getLineHeight(),
                                                marginBounds.width * 0.7f,
                                                Align.topLeft, true
        );

        batch.setColor(1f, 1f, 1f, 1 * modAlpha);
        user.avatar.render(batch, delta,
                           avatarBounds.x, avatarBounds.y, avatarBounds.width
        );

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, modAlpha * 1f);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, modAlpha * 1f);

        // Every branch sets the same field height; only keyboardHeight differs: half the screen
        // height while composing, otherwise 0 in landscape or the ad height in portrait.
        if (engine.landscape) {

            if (enteringMessage) {

                keyboardHeight = (int) engine.height/20*10;

                textField.setHeight(textFieldHeight *1f);

            } else {

                keyboardHeight = 0;
                textField.setHeight(textFieldHeight *1f);

            }

        } else {

            if (enteringMessage) {

                keyboardHeight = (int) engine.height/20*10;
                textField.setHeight(textFieldHeight * 1f);

            } else {

                keyboardHeight = engine.getAdHeight();
                textField.setHeight(textFieldHeight * 1f);

            }
        }

        // While composing, the field moves up to mindim*0.3 below the screen top; otherwise it
        // sits just under the avatar.
        if (enteringMessage) {
            textField.setY(engine.height - engine.mindim*0.3f - textFieldHeight);
        } else {
            textField.setY(avatarBounds.y - engine.mindim * 0.02f - textFieldHeight);
        }

        // The rise grows at 5 per second and reaches 1 after 0.2 s. The wobble then starts at 1
        // and decays at 4 per second, about 0.25 s. On losing focus the rise falls back at 6 per
        // second.
        if (enteringMessage) {
            chatXAlpha += 5f * delta;
            if (chatXAlpha > 1) {
                chatXAlpha = 1;
                if (!chatHasWobbled) {
                    chatOpenWobbleIntensity = 1;
                    chatHasWobbled = true;
                }
            }
            chatOpenWobbleIntensity -= 4f * delta;
            if (chatOpenWobbleIntensity < 0) chatOpenWobbleIntensity = 0;
        } else {
            chatXAlpha -= 6f * delta;
            chatHasWobbled = false;
            chatOpenWobbleIntensity = 0;
            if (chatXAlpha < 0) chatXAlpha = 0;
        }

        chatYTweener = chatXAlpha * chat.bounds.getWidth();
        chatXTweener = 0;


        // Puts the button at 89% across the field, a little below the field's top, raised by
        // chatYTweener; this replaces the position given by updateUi.
        chat.set(textField.getBounds().x+textField.getBounds().width*0.89f+chatXTweener,
                 textField.getY()+ textField.getHeight()-chat.bounds.getHeight()*1.1f+chatYTweener);


        // POSTING...

        if (enteringMessage) {

            // Alpha grows at 3 per second; once it exceeds 0.84 it is set to 0.8. At 0.27 s it
            // stays 0.81, and at 0.3 s 0.9 becomes 0.8.
            postingAge += delta;
            postingOverlayAlpha = postingAge * 3f;
            if (postingOverlayAlpha > 0.84f) postingOverlayAlpha = 0.8f;
            batch.setColor(0.3f, 0.3f, 0.3f, postingOverlayAlpha);
            batch.draw(engine.game.assetProvider.pane, 0, 0 , engine.width, engine.height);

            if (addingPost) {

                // The pencil sways ±40% of the screen width around the centre and rocks ±15
                // degrees.
                pencilSprite.setPosition(engine.width*0.5f - pencilSprite.getWidth()*0.5f + (float) Math.sin(postingAge * 3f) * engine.width * 0.4f, engine.height * 0.7f);
                pencilSprite.setRotation(((float) Math.cos(postingAge * 15f)*15f));
                pencilSprite.draw(batch, postingOverlayAlpha * 1.2f);

                engine.game.assetProvider.fontMain.setColor(0.6f, 0.6f, 0.6f, postingOverlayAlpha * 1.3f);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
                engine.game.assetProvider.fontMain.draw(batch,
                                                        "posting...",
                                                        engine.width * 0.1f,
                                                        engine.height * 0.87f,
                                                        engine.width * 0.8f,
                                                        Align.center, true);
            }

        } else {
            postingAge = 0;
            postingOverlayAlpha = 0;
        }

        // Resets the tint so the overlay colour does not carry over to the field and the button.
        batch.setColor(1f, 1f, 1f, 1f);
        textField.render(batch, engine.game.assetProvider.fontMain, delta);
        // The chat button rises above the field while composing.
        chat.render(batch, delta);
    }


    @Override
    public void updateInput ()
    {

        if (enteringMessage) {
            if (Gdx.input.justTouched() && ! chat.depressed) {
                if (Gdx.input.getY() > engine.height - textField.getHeight() - textField.getY()) {

                }
            }
        }

        // The field consumes this frame's input. A fired submit drops focus first, then validates
        // and sends.
        textField.updateInput(Gdx.graphics.getDeltaTime(), false);
        if (textField.wasSubmitFired()) {
            removeKeyboardFocus();
            attemptSubmission();
        }

        // Input is rebound to the engine while the field has focus or the chat button is held.
        if (textField.isHasFocus()) {

            enteringMessage = true;

            // Bind input
            engine.bindInput();

        }

        if (chat.depressed) {
            // Bind input
            engine.bindInput();
        }

    }


    /**
     * Ignores the incoming y and width: the slide always covers the parent scroller's draw bounds,
     * and only x is taken from the caller.
     */
    @Override
    public void updateUi(float x, float y, float width, float parentAlpha)
    {

        updateOverscrollAlpha(parentAlpha);

        float drawWidth = parentPane.parentScroller.drawBounds.width;
        float drawHeight = parentPane.parentScroller.drawBounds.height;
        y = parentPane.parentScroller.drawBounds.y;

        // Widths
        marginBounds.set(x, y, drawWidth , drawHeight );
        drawBounds.set(x+marginX, y+marginY, drawWidth-2*marginX, drawHeight-2*marginY);

        dividerY = marginBounds.y + marginBounds.height - engine.mindim * 0.22f;

        float avatarDiameter = engine.mindim * 0.16f;

        avatarBounds.set(marginBounds.x + marginBounds.width * 0.03f,
                         dividerY - avatarDiameter * 0.5f,
                         avatarDiameter,
                         avatarDiameter
        );

        fullBounds.set(marginBounds.x, marginBounds.y, marginBounds.width, marginBounds.height);

        float fieldHeight = engine.mindim * 0.24f;

        textField.set(marginBounds.x + marginBounds.width * 0.1f,
                      avatarBounds.getY() - fieldHeight * 1.04f,
                      marginBounds.width * 0.8f,
                      fieldHeight);

        // The chat button is a square of 26% of textFieldHeight at the field's right side.
        chat.set(textField.getBounds().x+textField.getBounds().width*0.89f,
                textField.getBounds().y+textField.getBounds().height*0.01f,
                textFieldHeight*0.26f, textFieldHeight*0.26f, true);

    }
}
