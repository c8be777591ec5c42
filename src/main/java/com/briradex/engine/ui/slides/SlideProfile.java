/*
 * Lays out, draws and handles taps for one user's profile card inside a scrolling pane: a
 * background picture, the avatar and username, like and friend counters, action buttons, an
 * optional charm area and the about text, which the profile's owner can edit. init builds every
 * widget once, and the branch it picks through userIsSelf decides which controls exist and are
 * drawn. updateUi computes every rectangle from the scroller's size, and render and updateInput
 * then read those positions each frame. render also watches the user object for changed about
 * text, counts, charm visibility and charm data, and asks the scroller for another layout through
 * scheduleUiUpdate when sizes depend on them. Taps in updateInput become network calls or open
 * other fragments.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.drarora.ui.fragments.charms.SelectItemFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.constants.Constants;
import com.briradex.engine.input.InputCallback;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.orm.UserCharmClientLists;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.DoubleLabel;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlideProfile extends SlideBase {

    /**
     * Avatar side length from the last updateUi, a quarter of the layout width less one percent.
     */
    float avSize;
    public Rectangle avatarBounds;
    public Rectangle bgPicBounds;
    public Rectangle charmAreaBounds;
    public Rectangle charmPicBounds;
    public Rectangle charmShapeBounds;
    public Rectangle friendButtonBounds;
    /**
     * True while the about text field has focus. In that state the full-screen edit overlay is
     * drawn and every other tap on the card is ignored.
     */
    boolean enteringMessage;
    public Rectangle badgebounds;
    /**
     * Strip to the right of and below the avatar that holds the likes, friends and badge columns.
     * updateUi sets it.
     */
    Rectangle statsArea;
    /**
     * Created only in init's own-profile branch. Every use below sits behind userIsSelf or a
     * method that is only reached from the owner's editing flow.
     */
    InputField textField;
    public Button uploadImage;
    Button editAbout;
    public Button friendButton;
    public Button likeButton;
    public Button messageButton;
    float lilButtonWidth;
    public Button reportButton;
    public Button isOnlineButton;
    Button upButton;
    Button downButton;
    public Button avtarPlaceholder;
    public Button charmPlaceholder;
    public Button badgePlaceholder;
    public Button charmGesture;
    public Button giftItem;
    public Button bgPic;
    public Button hiliteItem;
    public Button charmGiftValorPlaceholder;
    Color unameColor;
    Color friendRemoveColor;
    Color friendAddColor;
    Color onlineDotColor;
    Label unLabel;
    Label charmLevelLabel;
    Color charmLevelBgColor;
    Label charmNameLabel;
    DoubleLabel charmValorDoubleLabel;
    public Rectangle charmGiftCountBounds;
    public Label charmGiftCountLabel;
    public Button charmGiftCountButton;
    public Rectangle charmValorCountBounds;
    public Label charmValorCountLabel;
    public Button charmValorCountButton;
    /**
     * Set after the first charm-area layout. The charm labels and buttons are sized once from the
     * width at that time, and later layouts only move them.
     */
    boolean charmLabelsSized;
    float charmLabelRightPadding;
    public UserCG user;
    /**
     * Main charm shown in the charm area, or null until the store manager has one for this user.
     * render refreshes it when the user's mainCharmJustUpdatedForProfile flag is raised.
     */
    UserCharm userCharm;
    boolean isGrayedOut;
    Label likesLabel;
    Label friendsLabel;
    float fontScaleAbout;
    /**
     * Copy of user.about that the label was last built from. render compares it with user.about
     * every frame to notice edits.
     */
    String aboutString;
    Label aboutLabel;
    /**
     * Rectangle the about label occupies. Its height feeds the card's total height in updateUi.
     */
    Rectangle aboutBounds;
    float fontScaleAboutModifier;
    /**
     * True only when user is the same object the initializer returns as the signed-in user. Nearly
     * every render and input path branches on it.
     */
    boolean userIsSelf;
    /**
     * Counts currently shown in likesLabel and friendsLabel. init resets them to -1, and render
     * rewrites a label's text only when the user's count differs from its cached value.
     */
    int likesCount;
    int friendsCount;
    Color behindCharmColor;
    /**
     * Caps for the shade behind the username: 0.4 normally and 0.6 when a background picture is
     * drawn. currentBehindUnShadeAlpha climbs toward the cap every frame.
     */
    float behindUnShadeAlpha;
    float behindUnShadeAlphaBgPic;
    float currentBehindUnShadeAlpha;
    Color bioColor;
    /**
     * Background picture height as a fraction of the card width. init fixes it from the expanded
     * state and orientation, and it keeps that value for the slide's lifetime.
     */
    float bgProfPicRatio;
    float bgPicHeight;
    /**
     * Height reserved for the charm area by the last updateUi, or 0 when the area is hidden. It is
     * also added to the card height on the next layout.
     */
    float charmAreaHeight;
    float charmPicWidth;
    boolean showCharmArea;
    Color achRingColor;
    /**
     * Raised by validateAndSubmit so render can draw the pencil "posting..." animation.
     * addingPostDone clears it.
     */
    boolean addingPost;
    /**
     * Seconds since the edit overlay opened. It drives the overlay fade and the pencil motion, and
     * returns to 0 whenever editing ends.
     */
    float postingAge;
    float postingOverlayAlpha;
    boolean messageSet;
    float usernameAlpha;
    AvatarImage avatarImage;

    Sprite pencilSprite;
    String likesString;
    String friendsString;

    ParticleEffect behindFriendCountEffect;
    ParticleEffect behindLikeCountEffect;

    InputCallback inputCallback;

    float gestureWidth;
    float giftItemWidth;

    /**
     * Height of the about input box as last computed by updateUi. In landscape, render also uses
     * it to place the box when it is not focused.
     */
    float textFieldHeight;

    float statRowDropper;

    /**
     * Vertical offset render uses to place the text field's bottom edge. It is recomputed every
     * frame from the orientation and editing state.
     */
    float keyboardHeight;

    /**
     * Only stores the engine. The slide must be given a user and pane through init before it is
     * laid out or drawn.
     */
    public SlideProfile(EngineController engine) {
        super(engine);
    }

    /**
     * Called once the about update has gone through. It stops the posting animation and drops
     * keyboard focus, which needs the text field only the own profile has.
     */
    public void addingPostDone() {
        addingPost = false;
        removeKeyboardFocus();
    }

    public AvatarImage getAvatarImage() {
        return avatarImage;
    }

    /**
     * Resets all per-user state and builds every widget for user inside parentPane. Positions stay
     * placeholders, mostly 1x1 rectangles at the origin, until updateUi runs, and the drawn height
     * starts as the pane's height.
     */
    public void init(UserCG user, float x, float y, float width, Pane parentPane) {
        // -1 makes render's first comparison with the user's counts fill both labels.
        likesCount = -1;
        friendsCount = -1;
        fontScaleAboutModifier = 1.0f;

        this.user = user;
        title = user.username;
        setParentPane(parentPane);

        // Remembers the user's charm-area flag so render can spot a later change and request a new
        // layout.
        showCharmArea = user.shouldShowProfileCharm;
        userCharm = null;
        // The charm is taken only if the store already has client lists with a main charm.
        // Otherwise userCharm stays null and the charm area shows no charm details.
        UserCharmClientLists charmClientLists = engine.storeManager.getUserCharmClientLists(user.id);
        if (charmClientLists != null && charmClientLists.mainCharm != null) {
            userCharm = charmClientLists.mainCharm;
        }

        // Uses the full ratio only when the parent tabbed fragment is expanded and the device is
        // in portrait. A collapsed fragment or landscape gets the minimized ratio.
        bgProfPicRatio = Constants.bgProfPicRatio;
        if (!((TabbedFragmentBase) parentPane.parentScroller.getParentFragment()).isCurrentlyExpanded()) {
            bgProfPicRatio = Constants.bgProfPicRatioMinimized;
        }
        if (engine.landscape) {
            bgProfPicRatio = Constants.bgProfPicRatioMinimized;
        }

        likesString = engine.languageManager.getLang("PROFILE_LIKES_COUNTER");
        friendsString = engine.languageManager.getLang("MENU_FRIENDS");

        // Identity comparison: this matches only when the caller passed the initializer's own self
        // object, not merely a user with the same id.
        if (this.user == engine.initializer.getSelf()) {
            userIsSelf = true;
        }

        // Both counter effects copy one shared effect template and are advanced by 0.01 s at once,
        // so they already have a running state when first drawn.
        behindFriendCountEffect = new ParticleEffect(engine.game.assetProvider.behindNumberEffect);
        behindFriendCountEffect.update(0.01f);

        behindLikeCountEffect = new ParticleEffect(engine.game.assetProvider.behindNumberEffect);
        behindLikeCountEffect.update(0.01f);

        // Clears the open/close animation state inherited from the base slide, so a reused slide
        // starts closed and still.
        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0f;
        wobbleIntensity = 0.0f;

        achRingColor = Color.valueOf("18f5b6");

        // The about text scale is 95% of the small font scale. The non-owner branch of render
        // multiplies it by fontScaleAboutModifier, which init sets to 1.
        fontScaleAbout = engine.game.assetProvider.fontScaleSmall * 0.95f;
        behindUnShadeAlpha = 0.4f;
        behindUnShadeAlphaBgPic = 0.6f;
        currentBehindUnShadeAlpha = 0;

        this.enteringMessage = false;

        pencilSprite = new Sprite(engine.game.assetProvider.pencil);
        pencilSprite.setSize(engine.mindim * 0.13f, engine.mindim * 0.13f);
        pencilSprite.setColor(0.6f, 0.6f, 0.6f, 1.0f);
        postingAge = 0.0f;
        postingOverlayAlpha = 0.0f;
        addingPost = false;

        behindCharmColor = new Color(0.04f, 0.02f, 0.29f, 1);

        // Placeholder bounds span the parent pane's height downward from y. updateUi replaces them
        // with the real card height.
        float height = parentPane.drawBounds.height;
        marginBounds.set(x, y - height, width, height);
        marginX = width * 0.0f;
        marginY = height * 0.0f;

        depressed = false;
        buttons = new ArrayList<>();

        // marginX and marginY were just set to zero, so drawBounds starts equal to marginBounds.
        drawBounds.set(x + marginX, y - height + marginY, width - marginX * 2.0f, height - marginY * 2.0f);

        // Unit rectangles at the origin are placeholders that updateUi overwrites with real
        // positions.
        avatarBounds = new Rectangle(0, 0, 1, 1);
        badgebounds = new Rectangle(0, 0, 1, 1);
        bgPicBounds = new Rectangle(0, 0, 1, 1);
        charmAreaBounds = new Rectangle(0, 0, 1, 1);
        charmPicBounds = new Rectangle(0, 0, 1, 1);
        charmShapeBounds = new Rectangle(0, 0, 1, 1);

        statsArea = new Rectangle(0, 0, 1, 1);

        friendAddColor = new Color(0.0f, 0.70f, 0.0f, 1);
        friendRemoveColor = Color.valueOf("ffa800");

        // This rectangle's width and height come from the screen size. updateUi does not move it.
        friendButtonBounds = new Rectangle(0, 0, engine.width * 0.07f, engine.height);
        // Starts green with the add icon. updateFriendButtonDisplay at the end of init sets the
        // final icon and color from user.isFriend.
        friendButton = new Button(engine, 0, 0, 1, 1, true);
        friendButton.setTexture(engine.game.assetProvider.circle);
        if (!user.isFriend) {
            friendButton.setIcon(engine.game.assetProvider.addFriend);
        } else {
            friendButton.setIcon(engine.game.assetProvider.removeFriend);
        }
        friendButton.setIconShrinker(0.12f);
        friendButton.setExtraIconSpacer(engine.mindim * 0.007f);
        friendButton.setColor(new Color(0.0f, 0.70f, 0.0f, 1));
        friendButton.setColorDepressed(new Color(0.0f, 0.50f, 0.0f, 1));
        friendButton.setWobbleReact(true);
        friendButton.setSound(engine.game.assetProvider.buttonSound);

        likeButton = new Button(engine, 0, 0, 1, 1, true);
        likeButton.setTexture(engine.game.assetProvider.circle);
        likeButton.setIcon(engine.game.assetProvider.happyFace);
        likeButton.setIconShrinker(0.12f);
        likeButton.setExtraIconSpacer(engine.mindim * 0.007f);
        likeButton.setColor(new Color(0.70f, 0.70f, 0.0f, 1));
        likeButton.setColorDepressed(new Color(0.50f, 0.50f, 0.0f, 1));
        likeButton.setWobbleReact(true);
        likeButton.setSound(engine.game.assetProvider.buttonSound);

        // The small round buttons share one size, 7.2% of the shorter screen side. With a shorter
        // side of 1000 px that is 72 px.
        lilButtonWidth = engine.mindim * 0.072f;
        messageButton = new Button(engine, 0, 0, lilButtonWidth, lilButtonWidth, true);
        messageButton.setTexture(engine.game.assetProvider.circle);
        messageButton.setColor(new Color(0.0f, 0.70f, 0.70f, 1));
        messageButton.setColorDepressed(new Color(0.0f, 0.50f, 0.50f, 1));
        messageButton.setWobbleReact(true);
        messageButton.setSound(engine.game.assetProvider.buttonSound);
        messageButton.setIcon(engine.game.assetProvider.mailProf);
        messageButton.setIconShrinker(0.18f);
        messageButton.setExtraIconSpacer(engine.mindim * 0.007f);
        messageButton.setWobbleReactIntensityX(0.25f);
        messageButton.setWobbleReactIntensityY(0.25f);

        reportButton = new Button(engine, 0, 0, lilButtonWidth, lilButtonWidth, true);
        reportButton.setTexture(engine.game.assetProvider.reportProf);
        reportButton.setColor(new Color(1f, 1f, 1f, 1));
        reportButton.setColorDepressed(new Color(1f, 1f, 1f, 1));
        reportButton.setWobbleReact(true);
        reportButton.setSound(engine.game.assetProvider.buttonSound);

        upButton = new Button(engine, 0, 0, lilButtonWidth, lilButtonWidth, true);
        upButton.setTexture(engine.game.assetProvider.reportProf);
        upButton.setColor(new Color(1f, 1f, 1f, 1));
        upButton.setColorDepressed(new Color(1f, 1f, 1f, 1));
        upButton.setWobbleReact(true);
        upButton.setSound(engine.game.assetProvider.buttonSound);

        downButton = new Button(engine, 0, 0, lilButtonWidth, lilButtonWidth, true);
        downButton.setTexture(engine.game.assetProvider.reportProf);
        downButton.setColor(new Color(1f, 1f, 1f, 1));
        downButton.setColorDepressed(new Color(1f, 1f, 1f, 1));
        downButton.setWobbleReact(true);
        downButton.setSound(engine.game.assetProvider.buttonSound);

        onlineDotColor = Color.valueOf("00a600");
        isOnlineButton = new Button(engine, 0, 0, lilButtonWidth, lilButtonWidth, true);
        isOnlineButton.setTexture(engine.game.assetProvider.circle);
        isOnlineButton.setColor(onlineDotColor);
        isOnlineButton.setColorDepressed(new Color(1f, 1f, 1f, 1));
        isOnlineButton.setWobbleReact(true);
        isOnlineButton.setSound(engine.game.assetProvider.buttonSound);

        uploadImage = new Button(engine, 0, 0, lilButtonWidth, lilButtonWidth, true);
        uploadImage.setTexture(engine.game.assetProvider.circle);
        uploadImage.setColor(Color.valueOf("f340aa"));
        uploadImage.setWobbleReact(true);
        uploadImage.setSound(engine.game.assetProvider.buttonSound);
        uploadImage.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        uploadImage.setIcon(engine.game.assetProvider.cameraIcon);
        uploadImage.setIconShrinker(0.18f);
        uploadImage.setExtraIconSpacer(engine.mindim * 0.007f);
        uploadImage.setWobbleReactIntensityX(0.25f);
        uploadImage.setWobbleReactIntensityY(0.25f);

        // Only the profile's owner gets an editable about field and an edit button. These widgets
        // stay null for other users, so their code paths are guarded by userIsSelf.
        if (userIsSelf) {
            textField = new InputField(engine);
            textField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
            textField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.14f);
            textField.setPlaceholderContent(engine.languageManager.getLang("PROFILE_EDIT"));
            textField.setMaxChars(2100);
            textField.setNormalFontColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
            textField.setPlaceholderFontColor(new Color(1.0f, 1.0f, 1.0f, 0.4f));
            textField.setContent(user.about);
            // The field may grow as text is entered, up to 45% of the screen height. It accepts
            // emoji, paste and up to 2100 characters, the same limit validateAndSubmit checks.
            textField.setExpandable(engine.height * 0.45f);
            textField.setUseShapeBackground(true);
            textField.setHasMenu(true);
            textField.setTakesEmojis(true);
            textField.setTakesPaste(true);
            // Submitting from the field's own callback runs the same validation and network update
            // as the submit check in updateInput.
            inputCallback = new InputCallback() {
                @Override
                public void onSubmit() {
                    SlideProfile.this.validateAndSubmit();
                }
            };
            textField.registerCallback(inputCallback);

            editAbout = new Button(engine, 0, 0, 1, 1, true);
            editAbout.setTexture(engine.game.assetProvider.circle);
            editAbout.setColor(Color.valueOf("c4f5ff"));
            editAbout.setWobbleReact(true);
            editAbout.setSound(engine.game.assetProvider.buttonSound);
            editAbout.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
            editAbout.setIcon(engine.game.assetProvider.editIcon);
            editAbout.setIconShrinker(0.17f);
            editAbout.setExtraIconSpacer(engine.mindim * 0.027f);
            editAbout.setWobbleReactIntensityX(0.25f);
            editAbout.setWobbleReactIntensityY(0.25f);
        }

        // Invisible tap targets. updateUi sizes them over the avatar, charm picture, badge and
        // background picture, and updateInput turns their taps into actions.
        avtarPlaceholder = new Button(engine, 0, 0, 1, 1, false);
        avtarPlaceholder.setSound(engine.game.assetProvider.buttonSound);

        charmPlaceholder = new Button(engine, 0, 0, 1, 1, false);
        charmPlaceholder.setSound(engine.game.assetProvider.buttonSound);

        badgePlaceholder = new Button(engine, 0, 0, 1, 1, false);
        badgePlaceholder.setSound(engine.game.assetProvider.buttonSound);

        bgPic = new Button(engine, 0, 0, 1, 1, false);
        bgPic.setSound(engine.game.assetProvider.buttonSound);

        likesLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
        likesLabel.setSingleLine(true);
        likesLabel.setAlign(Align.center);
        likesLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        likesLabel.setColor(Color.YELLOW);
        likesLabel.setCenterVertically(true);

        // unLabel and aboutLabel start white. updateColors may replace these colors with VIP
        // colors before the labels are drawn.
        unameColor = Color.WHITE;
        unLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXXLarge * 0.85f);
        unLabel.setSingleLine(true);
        unLabel.setAlign(Align.left);
        unLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.99f);
        unLabel.setColor(unameColor);
        unLabel.setCenterVertically(true);
        unLabel.setContent(title);
        unLabel.setSize(width * 0.6f, engine.mindim * 0.08f);

        friendsLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
        friendsLabel.setSingleLine(true);
        friendsLabel.setAlign(Align.center);
        friendsLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        friendsLabel.setColor(Color.GREEN);
        friendsLabel.setCenterVertically(true);

        // Shared right-side inset for the charm name and level labels. Layout also subtracts it
        // when aligning the valor label.
        charmLabelRightPadding = engine.mindim * 0.04f;

        charmNameLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 0.95f);
        charmNameLabel.setSingleLine(true);
        charmNameLabel.setAlign(Align.right);
        charmNameLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.99f);
        charmNameLabel.setColor(Color.WHITE);
        charmNameLabel.setCenterVertically(true);
        charmNameLabel.setSidePadding(charmLabelRightPadding);

        charmLevelBgColor = new Color(0.8f, 0.8f, 0.8f, 0.4f);
        charmLevelLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 0.95f);
        charmLevelLabel.setSingleLine(true);
        charmLevelLabel.setAlign(Align.right);
        charmLevelLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.99f);
        charmLevelLabel.setColor(Color.WHITE);
        charmLevelLabel.setCenterVertically(true);
        charmLevelLabel.setBackgroundColor(charmLevelBgColor);
        charmLevelLabel.setSidePadding(charmLabelRightPadding);

        // Two-part label in green and white, meant for the valor number and its word. Its position
        // is derived from the charm name label in updateUi.
        charmValorDoubleLabel = new DoubleLabel(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 0.95f);
        charmValorDoubleLabel.setColor(Color.GREEN, Color.WHITE);
        charmValorDoubleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.99f);

        hiliteItem = new Button(engine, 0, 0, 1, 1, true);
        hiliteItem.setTexture(engine.game.assetProvider.buttonStore);
        hiliteItem.setIcon(engine.assets.plus);
        hiliteItem.setColor(Color.TEAL);
        hiliteItem.setIconColor(Color.WHITE);
        hiliteItem.setColorDepressed(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        hiliteItem.setWobbleReact(true);
        hiliteItem.setSound(engine.game.assetProvider.buttonSound);
        hiliteItem.setIconShrinker(0.12f);

        // Invisible target that updateUi stretches over both the gift and valor counters. Tapping
        // it opens the achievements screen.
        charmGiftValorPlaceholder = new Button(engine, 0, 0, 1, 1, true);
        charmGiftValorPlaceholder.setSound(engine.game.assetProvider.buttonSound);

        charmGiftCountBounds = new Rectangle(0, 0, 1, 1);
        // Padding of 1.7% of the card width, shared by both charm counter labels. Both labels
        // start at "0" until charm data arrives in render.
        float labelSidePadding = width * 0.017f;
        charmGiftCountLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
        charmGiftCountLabel.setSingleLine(true);
        charmGiftCountLabel.setAlign(Align.center);
        charmGiftCountLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.2f);
        charmGiftCountLabel.setColor(Color.GREEN);
        charmGiftCountLabel.setCenterVertically(true);
        charmGiftCountLabel.setContent("0");
        charmGiftCountLabel.setSidePadding(labelSidePadding);
        charmGiftCountButton = new Button(engine, 0, 0, 1, 1, true);
        charmGiftCountButton.setTexture(engine.game.assetProvider.circle);
        charmGiftCountButton.setIcon(engine.assets.achGift);
        charmGiftCountButton.setColor(new Color(1.0f, 1.0f, 1.0f, 0.0f));
        charmGiftCountButton.setIconColor(Color.WHITE);
        charmGiftCountButton.setColorDepressed(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        charmGiftCountButton.setWobbleReact(true);
        charmGiftCountButton.setSound(engine.game.assetProvider.buttonSound);
        charmGiftCountButton.setIconShrinker(-0.26f);

        charmValorCountBounds = new Rectangle(0, 0, 1, 1);
        charmValorCountLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
        charmValorCountLabel.setSingleLine(true);
        charmValorCountLabel.setAlign(Align.center);
        charmValorCountLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.2f);
        charmValorCountLabel.setColor(Color.GREEN);
        charmValorCountLabel.setCenterVertically(true);
        charmValorCountLabel.setContent("0");
        charmValorCountLabel.setSidePadding(labelSidePadding);
        charmValorCountButton = new Button(engine, 0, 0, 1, 1, true);
        charmValorCountButton.setTexture(engine.game.assetProvider.circle);
        charmValorCountButton.setIcon(engine.assets.achValor);
        charmValorCountButton.setColor(new Color(1.0f, 1.0f, 1.0f, 0.0f));
        charmValorCountButton.setIconColor(Color.WHITE);
        charmValorCountButton.setColorDepressed(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        charmValorCountButton.setWobbleReact(true);
        charmValorCountButton.setSound(engine.game.assetProvider.buttonSound);
        charmValorCountButton.setIconShrinker(-0.26f);

        // For the owner, the gesture button shows the use-item texture and giftItem stays unstyled
        // and is never drawn. For others, the gesture is a wave button and giftItem offers a gift.
        charmGesture = new Button(engine, 0, 0, 1, 1, true);
        giftItem = new Button(engine, 0, 0, 1, 1, true);
        if (userIsSelf) {
            charmGesture.setTexture(engine.game.assetProvider.useItemIcon);
            charmGesture.setColor(Color.WHITE);
            charmGesture.setColorDepressed(new Color(1.0f, 1.0f, 1.0f, 1.0f));
            charmGesture.setWobbleReact(true);
            charmGesture.setSound(engine.game.assetProvider.buttonSound);
        } else {
            charmGesture.setTexture(engine.game.assetProvider.circle);
            charmGesture.setIcon(engine.assets.handWave);
            charmGesture.setColor(engine.specializer.gestureIconColor);
            charmGesture.setIconColor(Color.WHITE);
            charmGesture.setColorDepressed(new Color(1.0f, 1.0f, 1.0f, 1.0f));
            charmGesture.setWobbleReact(true);
            charmGesture.setSound(engine.game.assetProvider.buttonSound);
            charmGesture.setIconShrinker(0.12f);

            giftItem.setTexture(engine.game.assetProvider.giftItemButton);
            giftItem.setColor(Color.WHITE);
            giftItem.setWobbleReact(true);
            giftItem.setSound(engine.game.assetProvider.buttonSound);
        }

        // Both counter labels are the same fixed size, so updateUi can center each on its column
        // by subtracting half its width.
        likesLabel.setSize(engine.mindim * 0.16f, engine.mindim * 0.09f);
        friendsLabel.setSize(engine.mindim * 0.16f, engine.mindim * 0.09f);

        // An empty aboutString differs from a non-empty user.about, so render builds the about
        // label on its first frame.
        aboutString = "";
        aboutBounds = new Rectangle(x, y, width, height);
        aboutLabel = new Label(engine, engine.game.assetProvider.fontMain, fontScaleAbout);
        aboutLabel.setSingleLine(false);
        aboutLabel.setAlign(Align.center);
        aboutLabel.setMinFontScale(fontScaleAbout);
        aboutLabel.setShowEmoticons(true);
        aboutLabel.setTopPadding(0);
        aboutLabel.setBottomPadding(0);
        aboutLabel.setColor(Color.WHITE);
        aboutLabel.setSidePadding(width * 0.05f);
        bioColor = Color.WHITE;

        // The avatar is built from engine.state.focusUser, not from the user parameter. render
        // draws it only when that focus user has an avatar.
        avatarImage = new AvatarImage(engine);
        avatarImage.initSimpleAvatar(engine.state.focusUser);

        // Colors are applied before the friend button's final look, and both must run after the
        // labels and the friend button exist.
        updateColors();
        updateFriendButtonDisplay();
    }

    /**
     * Repeats the edit-button steps once the content terms are accepted: focus the field, enter
     * editing mode and load the current about text. It needs the owner's text field.
     */
    public void onTermsAgreed() {
        textField.giveFocus();
        enteringMessage = true;
        textField.setContent(user.about);
    }

    /**
     * Replaces the avatar with a fresh one from the current focus user, so a changed avatar shows
     * without running init again.
     */
    public void reloadSimpleAvatar() {
        avatarImage = new AvatarImage(engine);
        avatarImage.initSimpleAvatar(engine.state.focusUser);
    }

    /**
     * Ends editing by dropping field focus, leaving editing mode and hiding the on-screen
     * keyboard. It relies on the field created only for the owner.
     */
    public void removeKeyboardFocus() {
        textField.removeFocus(false);
        enteringMessage = false;
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    /**
     * Draws the card each frame, clipped to the scroller, and syncs the labels with the user's
     * current data. The owner's edit overlay and text field are drawn after clipping is switched
     * off so they can cover the whole screen.
     */
    @Override
    public void render(SpriteBatch batch, float delta) {
        // The scissor box is the scroller's visible rectangle in whole pixels, so anything
        // scrolled outside it is cut off. Both branches below flush the batch before disabling the
        // test, so every queued draw is still clipped.
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        Gdx.gl.glScissor(
                (int) parentPane.parentScroller.drawBounds.x,
                (int) parentPane.parentScroller.drawBounds.y,
                (int) parentPane.parentScroller.drawBounds.width,
                (int) parentPane.parentScroller.drawBounds.height);

        // Rebuilds the about label whenever the user's text no longer matches the cached copy, for
        // example after an edit comes back from the network.
        if (!aboutString.equals(user.about)) {
            updateAbout();
        }

        // Editing mode follows field focus directly, so focus lost or gained elsewhere is
        // reflected on the same frame.
        if (userIsSelf) {
            if (textField.isHasFocus()) {
                enteringMessage = true;
            } else {
                enteringMessage = false;
            }
        }

        // Fades the shade in at 3 alpha per second. With a background picture the cap is 0.6,
        // reached after 0.2 s. Without one the cap is 0.4, reached after about 0.13 s.
        currentBehindUnShadeAlpha += delta * 3.0f;
        if (user.getProfBgImage() != null) {
            if (currentBehindUnShadeAlpha > behindUnShadeAlphaBgPic) {
                currentBehindUnShadeAlpha = behindUnShadeAlphaBgPic;
            }
        } else {
            if (currentBehindUnShadeAlpha > behindUnShadeAlpha) {
                currentBehindUnShadeAlpha = behindUnShadeAlpha;
            }
        }

        // Dark strip 4% of the shorter screen side tall, drawn just under the card's bottom edge.
        batch.setColor(0, 0, 0, modAlpha * 0.8f);
        batch.draw(engine.game.assetProvider.tabbedFragShadow,
                marginBounds.x, marginBounds.y - engine.mindim * 0.04f,
                marginBounds.width, 0.04f * engine.mindim);

        // Gray backing runs from the card bottom up to the avatar's vertical middle, 1% wider than
        // the card on each side. The background picture covers the area above it.
        batch.setColor(0.2f, 0.2f, 0.2f, modAlpha * 1.0f);
        batch.draw(engine.game.assetProvider.pane,
                marginBounds.x - marginBounds.width * 0.01f, marginBounds.y,
                marginBounds.width * 1.02f, avatarBounds.y + avatarBounds.height * 0.5f - marginBounds.y);

        // Draws the picture only if the user has one. Landscape and collapsed fragments use the
        // minimized renderer, which is also given how far the scroller has moved.
        if (user.getProfBgImage() != null) {
            if (engine.landscape || !((TabbedFragmentBase) parentPane.parentScroller.getParentFragment()).isCurrentlyExpanded()) {
                batch.setColor(1, 1, 1, modAlpha * 1.0f);
                // Scroll offset in units of 65% of the shorter screen side. With a 1000 px side
                // and scrollY 325 this gives 0.5.
                float scrollAmount = parentPane.parentScroller.scrollY / (engine.mindim * 0.65f);
                user.getProfBgImage().renderMinimized(batch, delta, bgPicBounds.x, bgPicBounds.y, bgPicBounds.width, bgPicBounds.height, scrollAmount, modAlpha);
            } else {
                batch.setColor(1, 1, 1, modAlpha * 1.0f);
                user.getProfBgImage().render(batch, delta, bgPicBounds, modAlpha);
            }
        }

        // Shade band 16% of the shorter side tall, starting at the avatar's middle and overhanging
        // the card by 6% on each side, so the username stays readable over the picture.
        batch.setColor(0, 0, 0, currentBehindUnShadeAlpha * modAlpha);
        batch.draw(engine.game.assetProvider.behindUnShadow,
                marginBounds.x - engine.mindim * 0.06f, avatarBounds.y + avatarBounds.height * 0.5f,
                marginBounds.width + engine.mindim * 0.12f, engine.mindim * 0.16f);

        // The VIP border needs both the VIP status and a loaded border object, and it is drawn
        // over the background picture's rectangle.
        if (user.isHasVip() && user.getVipProfBorderImage() != null) {
            batch.setColor(1, 1, 1, modAlpha * 1.0f);
            user.getVipProfBorderImage().render(batch, delta, bgPicBounds.x, bgPicBounds.y, bgPicBounds.width, modAlpha);
        }

        batch.setColor(1, 1, 1, modAlpha * 1.0f);
        unLabel.render(batch, delta, modAlpha);

        batch.setColor(1, 1, 1, modAlpha * 1.0f);
        // Skipped until the focus user's avatar exists, because renderWithAura draws from that
        // user's avatar data.
        if (engine.state.focusUser.avatar != null) {
            avatarImage.renderWithAura(batch, delta, avatarBounds, engine.state.focusUser, engine);
        }

        if (user.isHasVip() && user.getBadgeImage() != null) {
            batch.setColor(1, 1, 1, modAlpha * 1.0f);
            user.getBadgeImage().render(batch, delta, badgebounds.x, badgebounds.y, badgebounds.width, badgebounds.height, modAlpha);
        }

        // Each effect sits at the horizontal center of its counter, slightly below the label's y,
        // and is drawn before the number so it stays behind it.
        behindFriendCountEffect.setPosition(friendsLabel.getX() + friendsLabel.getWidth() * 0.5f, friendsLabel.getY() - friendsLabel.getHeight() * 0.05f);
        behindFriendCountEffect.draw(batch, delta);
        behindLikeCountEffect.setPosition(likesLabel.getX() + likesLabel.getWidth() * 0.5f, likesLabel.getY() - likesLabel.getHeight() * 0.05f);
        behindLikeCountEffect.draw(batch, delta);

        // Text is rebuilt only when the count changed. The ring is drawn after the number in the
        // label's own color.
        if (likesCount != user.getLikeCount()) {
            likesCount = user.getLikeCount();
            likesLabel.setContent("" + likesCount);
        }
        likesLabel.render(batch, delta, modAlpha);
        likesLabel.renderBgRing(batch, delta, likesLabel.getColor(), modAlpha);

        if (friendsCount != user.getFriendCount()) {
            friendsCount = user.getFriendCount();
            friendsLabel.setContent("" + friendsCount);
        }
        friendsLabel.render(batch, delta, modAlpha);
        friendsLabel.renderBgRing(batch, delta, friendsLabel.getColor(), modAlpha);

        // The owner sees only the upload button. Other users get the friend, like, message and
        // report buttons, whose taps updateInput handles.
        if (userIsSelf) {
            uploadImage.renderWithAlpha(batch, delta, modAlpha);
        } else {
            friendButton.renderWithAlpha(batch, delta, modAlpha);
            likeButton.renderWithAlpha(batch, delta, modAlpha);
            messageButton.renderWithAlpha(batch, delta, modAlpha);
            reportButton.renderWithAlpha(batch, delta, modAlpha);
        }

        if (user.isOnline) {
            isOnlineButton.renderWithAlpha(batch, delta, modAlpha);
        }

        // This follows changes to user.shouldShowProfileCharm. The area's size and position are
        // recomputed only in updateUi, so a change schedules another layout.
        if (showCharmArea != user.shouldShowProfileCharm) {
            showCharmArea = user.shouldShowProfileCharm;
            parentPane.parentScroller.scheduleUiUpdate();
        }
        if (showCharmArea) {
            // Dark backdrop covers the middle 70% of the charm area's height, behind the charm
            // picture and labels.
            batch.setColor(behindCharmColor);
            batch.draw(engine.assets.charmProfBg,
                    charmShapeBounds.x, charmShapeBounds.y, charmShapeBounds.width, charmShapeBounds.height);

            batch.setColor(1, 1, 1, 1);
            // The flag is cleared even when the store still has no main charm, so these labels are
            // refilled only on the next time the flag is raised.
            if (user.mainCharmJustUpdatedForProfile) {
                UserCharmClientLists charmClientLists = engine.storeManager.getUserCharmClientLists(user.id);
                if (charmClientLists != null && charmClientLists.mainCharm != null) {
                    userCharm = charmClientLists.mainCharm;

                    charmNameLabel.setContent(userCharm.getCharmBase().name);
                    charmLevelLabel.setContent("Lvl " + userCharm.level);
                    charmValorDoubleLabel.setContent("" + userCharm.valor, " Valor");
                    charmValorCountLabel.setContent("" + userCharm.valor);
                    charmValorCountLabel.scheduleRescale();
                    charmGiftCountLabel.setContent("" + user.metricGiftsItemsReceived);
                    charmGiftCountLabel.scheduleRescale();
                }
                user.mainCharmJustUpdatedForProfile = false;
            }

            // Without a known charm only the backdrop is drawn. The picture appears only once its
            // tiny image has loaded.
            if (userCharm != null) {
                if (userCharm.getCharmBase().getImageFullTiny() != null && userCharm.getCharmBase().getImageFullTiny().isLoaded) {
                    userCharm.getCharmBase().getImageFullTiny().renderInBox(batch, delta, charmPicBounds, modAlpha);
                }

                // Translucent box behind the level label. batch color is then reset to white for
                // the labels.
                batch.setColor(charmLevelBgColor);
                batch.draw(engine.assets.button,
                        charmLevelLabel.getX(), charmLevelLabel.getY(),
                        charmLevelLabel.getWidth(), charmLevelLabel.getHeight());
                batch.setColor(1, 1, 1, 1);

                batch.setColor(1, 1, 1, 1);
                charmNameLabel.render(batch, delta, modAlpha);
                charmLevelLabel.render(batch, delta, modAlpha);
                charmGiftCountLabel.render(batch, delta, modAlpha);
                charmValorCountLabel.render(batch, delta, modAlpha);
                charmGiftCountLabel.renderBgRing(batch, delta, achRingColor, modAlpha);
                charmValorCountLabel.renderBgRing(batch, delta, achRingColor, modAlpha);

                // A set highlight item is shown as its image in the hiliteItem rectangle. Without
                // one, only the owner sees the plus button to pick one.
                if (userCharm.highlightItemBase != null) {
                    batch.setColor(1, 1, 1, 1);
                    if (userCharm.highlightItemBase.getImageFull().isLoaded) {
                        userCharm.highlightItemBase.getImageFull().renderInBox(batch, delta, hiliteItem.bounds, modAlpha);
                    }
                } else if (userIsSelf) {
                    hiliteItem.renderWithAlpha(batch, delta, modAlpha);
                }

                charmGesture.renderWithAlpha(batch, delta, modAlpha);

                if (!userIsSelf) {
                    giftItem.renderWithAlpha(batch, delta, modAlpha);
                }

                charmGiftCountButton.renderWithAlpha(batch, delta, modAlpha);
                charmValorCountButton.renderWithAlpha(batch, delta, modAlpha);
            }
        }

        // The own-profile editor: places the text field and edit button for the current mode,
        // animates the posting overlay, and draws the about text and editor last.
        if (userIsSelf) {

            // While editing, the field rises to half the screen in landscape or 60% in portrait.
            // The math is in integers: a height of 1930 gives 1930 / 20 = 96, then 96 * 10 = 960
            // for landscape. At rest the field sits above the ad height in portrait, or above
            // friendButton less the field height in landscape.
            if (engine.landscape) {
                if (enteringMessage) {
                    keyboardHeight = (int) engine.height / 20 * 10;
                } else {
                    keyboardHeight = friendButton.bounds.y - textFieldHeight;
                }
            } else {
                if (enteringMessage) {
                    keyboardHeight = (int) engine.height / 20 * 12;
                } else {
                    keyboardHeight = engine.getAdHeight();
                }
            }

            // In landscape the offset is measured from the card's bottom, in portrait from the
            // screen's bottom.
            if (engine.landscape) {
                textField.setY(marginBounds.y + keyboardHeight);
            } else {
                textField.setY(0 + keyboardHeight);
            }

            //position about edit button
            if (enteringMessage) {
                // The button hovers 80% across the card, just above the field's top edge.
                float editX = drawBounds.x + drawBounds.width * 0.8f;
                float editY = textField.getY() + textField.getHeight() + editAbout.bounds.getHeight() * 0.2f;
                // Keeps the whole button on screen when the field reaches near the top.
                if (editY > engine.height - editAbout.bounds.getHeight()) {
                    editY = engine.height - editAbout.bounds.getHeight();
                }
                editAbout.setHovering(editX, editY, delta);
            } else {
                // At rest the button hovers just above the ad area, 3% of the shorter side higher.
                editAbout.setHovering(drawBounds.x + drawBounds.width * 0.8f, engine.getAdHeight() + engine.mindim * 0.03f, delta);
            }

            // The overlay fades in at 3 alpha per second. Once it passes 0.84, after about 0.28 s,
            // it is held at 0.8.
            if (enteringMessage) {
                postingAge += delta;
                postingOverlayAlpha = postingAge * 3.0f;
                if (postingOverlayAlpha > 0.84f) {
                    postingOverlayAlpha = 0.8f;
                }
                // The pencil sways across the middle of the screen, up to 40% of the screen width
                // each way, and tilts up to 15 degrees, while "posting..." is drawn near the top.
                if (addingPost) {
                    pencilSprite.setPosition(engine.width * 0.5f - pencilSprite.getWidth() * 0.5f + ((float) Math.sin(postingAge * 3.0f)) * engine.width * 0.4f,
                            engine.height * 0.7f);
                    pencilSprite.setRotation(((float) Math.cos(postingAge * 15.0f)) * 15.0f);
                    pencilSprite.draw(batch, postingOverlayAlpha * 1.2f);
                    engine.game.assetProvider.fontMain.setColor(0.6f, 0.6f, 0.6f, postingOverlayAlpha * 1.3f);
                    engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
                    engine.game.assetProvider.fontMain.draw(batch, "posting...", engine.width * 0.1f, engine.height * 0.87f, engine.width * 0.8f, Align.center, true);
                }
            } else {
                // Leaving editing resets the fade, so the next edit fades in from zero again.
                postingAge = 0.0f;
                postingOverlayAlpha = 0.0f;
            }

            batch.setColor(Color.WHITE);
            aboutLabel.render(batch, delta, modAlpha);

            // The edit button is drawn only outside editing mode. While editing it is only
            // repositioned, and taps on it are ignored.
            if (enteringMessage == false) {
                editAbout.renderWithAlpha(batch, delta, modAlpha);
            }

            batch.flush();
            Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);

            // The gray full-screen overlay is drawn outside the scissor box, under the text field,
            // so the field appears on top of a dimmed screen.
            if (enteringMessage) {
                batch.setColor(0.3f, 0.3f, 0.3f, postingOverlayAlpha);
                batch.draw(engine.game.assetProvider.pane,
                        0, 0,
                        engine.width, engine.height);

                textField.render(batch, engine.game.assetProvider.fontMain, delta);
            }

        } else {

            // Other users' profiles show the about text read-only, with the main font preset to
            // this slide's about scale and the fade alpha.
            engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, modAlpha * 1.0f);
            engine.game.assetProvider.fontMain.getData().setScale(fontScaleAbout * fontScaleAboutModifier);
            aboutLabel.render(batch, delta, modAlpha);

            batch.flush();
            Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
        }
    }

    /**
     * Rebuilds the about label to wrap at the about width, stores its new height, and asks the
     * scroller to re-layout, because the card height depends on that height.
     */
    public void updateAbout() {
        // String concatenation keeps aboutString a String built from the current about value.
        // render compares against this copy.
        aboutString = "" + user.about;
        aboutLabel.setContent(aboutString, aboutBounds.width);
        aboutBounds.height = aboutLabel.getHeight();
        parentPane.parentScroller.scheduleUiUpdate();
        messageSet = true;
        parentPane.parentScroller.scheduleUiUpdate();
    }

    /**
     * Takes the chat color for the bio and the profile username color from engine.state.focusUser,
     * only when that user is VIP and each color is set. Otherwise the current colors stay.
     */
    public void updateColors() {
        if (engine.state.focusUser.isHasVip()) {
            if (engine.state.focusUser.getChatColor() != null) {
                bioColor = engine.state.focusUser.getChatColor();
            }
            if (engine.state.focusUser.getUsernameProfileColor() != null) {
                unameColor = engine.state.focusUser.getUsernameProfileColor();
            }
        }
        aboutLabel.setColor(bioColor);
        unLabel.setColor(unameColor);
    }

    /**
     * Logs the call site, then sets the add icon in green for non-friends or the remove icon in
     * orange for friends. The friend toggle in updateInput calls it after flipping isFriend.
     */
    public void updateFriendButtonDisplay() {
        SmartLog.logStackTrace("updateFriendButtonDisplay()");
        SmartLog.logMethod();
        if (!user.isFriend) {
            friendButton.setIcon(engine.game.assetProvider.addFriend);
            friendButton.setColor(friendAddColor);
        } else {
            friendButton.setIcon(engine.game.assetProvider.removeFriend);
            friendButton.setColor(friendRemoveColor);
        }
    }

    /**
     * Routes the frame's taps. The owner's editing flow comes first and can consume all input.
     * Then the friend, like and message actions for other users, then the charm area, then the
     * avatar, report, upload and background picture.
     */
    @Override
    public void updateInput() {
        // Becomes true when the text field used this frame's input. That keeps the tap from also
        // reaching the card's buttons.
        boolean inputEaten = false;

        if (userIsSelf) {
            if (textField.isHasFocus()) {
                enteringMessage = true;
            }

            // The edit button works only outside editing. If the profile content terms are not yet
            // accepted, the agreement fragment opens instead of the editor.
            if (editAbout.checkInput() && enteringMessage == false) {
                if (engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_PROFILE_CONTENT_TERMS)) {
                    textField.giveFocus();
                    enteringMessage = true;
                    textField.setContent(user.about);
                } else {
                    engine.game.openFragment(EngineController.FragmentStateType.PROFILE_CONTENT_AGREEMENT, true);
                }
            }

            if (enteringMessage) {
                if (Gdx.input.justTouched()) {
                    if (!editAbout.depressed) {
                        float tapY = engine.height - Gdx.input.getY();
                        if (tapY > textField.getY() + textField.getHeight()) {
                        }
                    }
                }
            }

            // The text field gets input only while editing. The submit check below runs every
            // frame and hands a submitted text to validateAndSubmit after hiding the keyboard.
            if (enteringMessage) {
                inputEaten = textField.updateInput(Gdx.graphics.getDeltaTime(), false);
            }
            if (textField.wasSubmitFired()) {
                removeKeyboardFocus();
                this.validateAndSubmit();
            }
            if (textField.isHasFocus()) {
                enteringMessage = true;
            }
            // While editing, or when the field used the tap, the input is bound to the engine and
            // this method returns before any other control can react.
            if (enteringMessage || inputEaten) {
                engine.bindInput();
            }
            if (inputEaten) {
                return;
            }
            if (enteringMessage) {
                return;
            }

            // The owner can tap the VIP badge to choose another. updateUi gives badgePlaceholder
            // real bounds only for the owner with a badge.
            if (user.isHasVip() && user.getBadgeImage() != null) {
                if (badgePlaceholder.checkInput()) {
                    engine.game.openFragment(EngineController.FragmentStateType.VIP_BADGE_SELECTOR, true);
                }
            }

        } else {
            //not self user

            if (friendButton.checkInput()) {
                // Adding updates the local friends list (skipping duplicates), notifies the
                // server, sets the flag, bumps the friend count by one and shows an alert.
                // Removing does the reverse with -1.
                if (!user.isFriend) {
                    if (!engine.initializer.getSelf().friends.contains(user)) {
                        engine.initializer.getSelf().friends.add(user);
                    }
                    engine.netManager.addFriend(user, false);
                    user.setIsFriend(true);
                    user.changeFriendCount(1);
                    engine.alertManager.alert(user.username + engine.languageManager.getLang("ALERT_ADDED_FRIEND"));
                } else {
                    if (engine.initializer.getSelf().friends.contains(user)) {
                        engine.initializer.getSelf().friends.remove(user);
                    }
                    engine.netManager.removeFriend(user, false);
                    user.setIsFriend(false);
                    user.changeFriendCount(-1);
                    engine.alertManager.alert(user.username + engine.languageManager.getLang("ALERT_REMOVED_FRIEND"));
                }
                // Refreshes the button look at once and re-lays out the scroller immediately, not
                // on a schedule.
                updateFriendButtonDisplay();
                parentPane.parentScroller.updateUi();
            } else if (likeButton.checkInput()) {
                engine.netManager.updateLikingUser(user, true);
            } else if (messageButton.checkInput()) {
                engine.state.setFocusUser(user);
                engine.game.onSendUserPrivateMessageClicked(user);
                engine.game.closeFragment(EngineController.FragmentStateType.PROFILE);
            }

        }

        if (showCharmArea) {
            // Taps in the charm area register only while the area is shown, matching render. Until
            // a main charm is known, only the owner's charm picture and the valor area take taps.
            if (charmGiftValorPlaceholder.checkInput()) {
                // Points the achievements screen at this profile's user before opening it.
                engine.storeManager.setFocusUserAchievements(user);
                engine.game.openFragment(EngineController.FragmentStateType.ACHIEVEMENTS, true);
            }
            // The owner can open the charm edit popup even when userCharm is still null. For other
            // users, a charm is required, its item table is set and its details are requested
            // before the focus view opens.
            if (charmPlaceholder.checkInput()) {
                if (userIsSelf) {
                    engine.storeManager.setFocusUserCharm(userCharm);
                    engine.game.openFragment(EngineController.FragmentStateType.CHARM_EDIT_PROFILE_POPUP, true);
                } else if (userCharm != null) {
                    engine.storeManager.setFocusUserCharm(userCharm);
                    engine.storeManager.setUserCharmItemsTableUserId(userCharm.user_id);
                    engine.netManager.getUserFocusCharmInfo(userCharm);
                    engine.game.openFragment(EngineController.FragmentStateType.USER_CHARM_FOCUS, true);
                }
            }

            // The first branch is other users with a charm: wave gesture and gift. The else-if can
            // be reached only when userIsSelf is true and the charm is known, so it is the owner's
            // use-item and highlight controls.
            if (!userIsSelf && userCharm != null) {
                if (charmGesture.checkInput()) {
                    engine.netManager.gestureCharmWave(userCharm);
                }
                if (giftItem.checkInput()) {
                    // A gift comes from the viewer's own items: the item table is set to the
                    // signed-in user, pending gift state is cleared, and recipient and charm are
                    // stored before the selection table opens.
                    engine.storeManager.setUserCharmItemsTableUserId(engine.initializer.getSelf().id);
                    UserCG gettingGiftUser = engine.initializer.getUser(userCharm.user_id);
                    engine.itemManager.clearPendingItemGiftStates();
                    engine.itemManager.userPendingItemGift = gettingGiftUser;
                    engine.itemManager.charmPendingGiftFromItem = userCharm;
                    ((SelectItemFragment) engine.game.getFragment(EngineController.FragmentStateType.SELECT_USER_ITEM)).initTable(CardTable.CardTableClickGoalType.GIFT_ITEM_TO_USER);
                    engine.game.openFragment(EngineController.FragmentStateType.SELECT_USER_ITEM, false);
                }
            } else if (userCharm != null) {
                if (charmGesture.checkInput()) {
                    engine.storeManager.setUserCharmItemsTableUserId(engine.initializer.getSelf().id);
                    engine.itemManager.charmPendingUseFromItem = userCharm;
                    ((SelectItemFragment) engine.game.getFragment(EngineController.FragmentStateType.SELECT_USER_ITEM)).initTable(CardTable.CardTableClickGoalType.USE_CHARM_FOR_ITEM);
                    engine.game.openFragment(EngineController.FragmentStateType.SELECT_USER_ITEM, false);
                }
                // If a highlight item is set, the item chest for this charm opens. Otherwise the
                // item table opens, the same as the gesture button.
                if (hiliteItem.checkInput()) {
                    if (userCharm.highlightItemBase != null) {
                        engine.storeManager.setUserCharmItemsTableUserId(engine.initializer.getSelf().id);
                        engine.storeManager.setFocusUserCharm(userCharm);
                        engine.itemManager.charmPendingUseFromItem = userCharm;
                        engine.game.openFragment(EngineController.FragmentStateType.CHARM_ITEM_CHEST, false);
                    } else {
                        engine.storeManager.setUserCharmItemsTableUserId(engine.initializer.getSelf().id);
                        engine.itemManager.charmPendingUseFromItem = userCharm;
                        ((SelectItemFragment) engine.game.getFragment(EngineController.FragmentStateType.SELECT_USER_ITEM)).initTable(CardTable.CardTableClickGoalType.USE_CHARM_FOR_ITEM);
                        engine.game.openFragment(EngineController.FragmentStateType.SELECT_USER_ITEM, false);
                    }
                }
            }
        }

        // Tapping the avatar opens the profile picture full-screen. The other controls are checked
        // only on frames where the avatar did not fire.
        if (avtarPlaceholder.checkInput()) {
            engine.state.setFocusUser(user);
            engine.game.setFocusPhotoType(AssetCacher.PhotoType.PROFILE_PIC);
            engine.game.openFragment(EngineController.FragmentStateType.IMAGE_FOCUS, true);
        } else {
            // The report and upload buttons sit just under the avatar, so they are ignored while
            // the avatar is held down. The report button's wider check enlarges its tap area.
            if (!avtarPlaceholder.depressed) {
                if (!userIsSelf) {
                    if (reportButton.checkInputWide(0.8f, 0.8f)) {
                        engine.state.setFocusUser(user);
                        engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
                        engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
                    }
                } else {
                    if (uploadImage.checkInput()) {
                        engine.game.openFragment(EngineController.FragmentStateType.UPLOAD_PROFILE_PICKER, true);
                    }
                }
            }

            // The background picture takes a tap only when none of the buttons in front of it are
            // held.
            if (!avtarPlaceholder.depressed && !reportButton.depressed && !uploadImage.depressed && !messageButton.depressed) {
                // A press that lands above the scroller's visible top edge is cancelled, so parts
                // scrolled out of view cannot open the picture. The tap height is converted from
                // top-origin screen coordinates to bottom-origin ones.
                if (bgPic.depressed) {
                    float tapY = engine.height - Gdx.input.getY();
                    if (tapY > parentPane.parentScroller.drawBounds.y + parentPane.parentScroller.drawBounds.height - engine.mindim * 0.085f * 0.0f) {
                        bgPic.depressed = false;
                    }
                }
                // Only opens when a background picture exists. The press is still consumed without
                // one.
                if (bgPic.checkInput() && user.getProfBgImage() != null) {
                    engine.state.setFocusUser(user);
                    engine.game.setFocusPhotoType(AssetCacher.PhotoType.PROFILE_BG_PIC);
                    engine.game.openFragment(EngineController.FragmentStateType.IMAGE_FOCUS, true);
                }
            }
        }

    }

    /**
     * Places every element top-down from y, given the available width and parent alpha. Called
     * again whenever scheduleUiUpdate is requested, for example when the about height, charm
     * visibility or badge loading changes.
     */
    @Override
    public void updateUi(float x, float y, float width, float parentAlpha) {
        this.modAlpha = parentAlpha;

        // Card height is 90% of the scroller height plus the about text and charm area as left by
        // earlier calls. charmAreaHeight is updated later in this method, so a change shows up on
        // the following layout.
        float objWidth = parentPane.parentScroller.drawBounds.width;
        float objHeight = parentPane.parentScroller.drawBounds.height * 0.9f;
        objHeight += aboutBounds.height;
        objHeight += charmAreaHeight;

        // The card never gets shorter than the scroller. With a 1000 px scroller, 50 px of about
        // text and no charm area, 950 rises to 1000. With 200 px of text it stays 1100.
        if (objHeight < parentPane.parentScroller.drawBounds.height) {
            objHeight = parentPane.parentScroller.drawBounds.height;
        }
        // The card hangs downward from y, so its bottom edge is y minus the full height.
        float bottomY = y - objHeight;

        float spacerAmount = engine.mindim * 0.03f;

        // marginBounds, drawBounds and fullBounds all get the same rectangle, because both margins
        // are zero.
        marginBounds.set(x, bottomY, objWidth, objHeight);
        drawBounds.set(x + marginX, bottomY + marginY, objWidth - marginX * 2, objHeight - marginY * 2);
        fullBounds.set(marginBounds.x, marginBounds.y, marginBounds.width, marginBounds.height);

        // The background picture takes the top of the card, at full card width, with height equal
        // to the ratio times that width.
        bgPicHeight = bgProfPicRatio * drawBounds.width;
        bgPicBounds.set(drawBounds.x, marginBounds.y + marginBounds.height - bgPicHeight, drawBounds.width, bgPicHeight);
        bgPic.set(bgPicBounds.x, bgPicBounds.y, bgPicBounds.width, bgPicBounds.height);

        // With a layout width of 1000 px, the avatar is 240 px square. It is centered on the
        // picture's bottom edge, so 120 px of it overlap the picture.
        float avSize = width * 0.24f;

        this.avSize = avSize;
        // Inset by the spacer, 3% of the shorter screen side, from the card's left edge.
        avatarBounds.set(drawBounds.x + spacerAmount, marginBounds.y + marginBounds.height - bgPicHeight - avSize * 0.5f, avSize, avSize);
        avtarPlaceholder.set(avatarBounds.x, avatarBounds.y, avatarBounds.width, avatarBounds.height);

        // The name starts one spacer right of the avatar, at 60% of the avatar's height.
        unLabel.setPosition(avatarBounds.x + avatarBounds.width + spacerAmount * 1.0f, avatarBounds.getY() + avatarBounds.getHeight() * 0.6f);

        // Report, message and online dot are centered at 13%, 51.5% and 88% of the avatar width.
        // Their tops are just above the avatar's bottom edge, at 0.9 button widths below it.
        reportButton.set(avatarBounds.x + avatarBounds.getWidth() * 0.130f - lilButtonWidth * 0.5f, avatarBounds.y - lilButtonWidth * 0.9f);
        messageButton.set(avatarBounds.x + avatarBounds.getWidth() * 0.515f - lilButtonWidth * 0.5f, avatarBounds.y - lilButtonWidth * 0.9f);
        isOnlineButton.set(avatarBounds.x + avatarBounds.getWidth() * 0.88f - lilButtonWidth * 0.5f, avatarBounds.y - lilButtonWidth * 0.9f);

        // Stacked below the report button, 2.2 and 3.2 button widths under the avatar.
        upButton.set(avatarBounds.x + avatarBounds.getWidth() * 0.130f - lilButtonWidth * 0.5f, avatarBounds.y - lilButtonWidth * 2.2f);
        downButton.set(avatarBounds.x + avatarBounds.getWidth() * 0.130f - lilButtonWidth * 0.5f, avatarBounds.y - lilButtonWidth * 3.2f);

        // The owner's upload button takes the middle slot, centered under the avatar.
        uploadImage.set(avatarBounds.x + avatarBounds.getWidth() * 0.5f - lilButtonWidth * 0.5f, avatarBounds.y - lilButtonWidth * 0.9f);

        float buttonWidth = lilButtonWidth;

        // Stats strip starts one spacer right of the avatar and half an avatar below its bottom.
        // It spans the remaining card width less three spacers, at 90% of the avatar's height.
        statsArea.set(
                avatarBounds.getX() + avatarBounds.getWidth() + spacerAmount * 1.0f,
                avatarBounds.getY() - avatarBounds.getHeight() * 0.5f,
                drawBounds.width - avatarBounds.width - spacerAmount * 3.0f, avatarBounds.height * 0.9f);

        float statSectionWidth = statsArea.width;
        // Column centers at 1/6, 1/2 and 5/6 of the strip split it into three equal columns:
        // likes, friends, badge.
        float likesLabelX = statsArea.x + statSectionWidth * 0.165f;
        float friendsLabelX = statsArea.x + statSectionWidth * 0.500f;
        float badgesLabelX = statsArea.x + statSectionWidth * 0.835f;

        // Like and friend buttons sit centered on their columns at the strip's bottom edge. Their
        // labels are offset from them below.
        friendButton.set(friendsLabelX - buttonWidth * 0.5f, statsArea.y, buttonWidth, buttonWidth);
        friendButton.updateLabelPosition();
        likeButton.set(likesLabelX - buttonWidth * 0.5f, statsArea.y, buttonWidth, buttonWidth);
        likeButton.updateLabelPosition();

        // The badge keeps its image's aspect ratio at 80% of the strip height, centered in the
        // third column.
        if (user.isHasVip() && user.getBadgeImage() != null) {

            float badgeHeight = statsArea.height * 0.80f;
            float badgeWidth = badgeHeight * user.getBadgeImage().getWidthOverHeight();
            badgebounds.set(badgesLabelX - badgeWidth * 0.5f, statsArea.y + statsArea.height * 0.5f - badgeHeight * 0.5f, badgeWidth, badgeHeight);
            if (userIsSelf) {
                badgePlaceholder.set(badgebounds.x, badgebounds.y, badgebounds.width, badgebounds.height);
            }
            // Until the badge image has loaded, its aspect ratio may be wrong, so another layout
            // is requested each time until it is ready.
            if (!user.getBadgeImage().isLoaded) {
                parentPane.parentScroller.scheduleUiUpdate();
            }
        }

        // Counter labels sit half a button height plus 20% of the strip height above the strip's
        // bottom, centered on their columns.
        likesLabel.setPosition(likesLabelX - likesLabel.getWidth() * 0.5f, statsArea.y + buttonWidth * 0.5f + statsArea.height * 0.2f);
        friendsLabel.setPosition(friendsLabelX - friendsLabel.getWidth() * 0.5f, statsArea.y + buttonWidth * 0.5f + statsArea.height * 0.2f);

        // Field height is the gap between the friend button's bottom and the card's bottom, less
        // 1% of the card height. For the owner it is capped at 28% of the shorter screen side.
        textFieldHeight = friendButton.bounds.y - marginBounds.y - marginBounds.height * 0.01f;
        if (userIsSelf) {
            if (textFieldHeight > engine.mindim * 0.28f) {
                textFieldHeight = engine.mindim * 0.28f;
            }
            textField.set(marginBounds.x + marginBounds.width * 0.005f, friendButton.bounds.y - textFieldHeight + marginBounds.height * 0.02f, marginBounds.width * 0.99f, textFieldHeight);
            textField.setTopPadding(engine.mindim * 0.04f);
            float fontScale = engine.game.assetProvider.fontScaleSmall * 1.2f;
            textField.setFontScale(fontScale);

            // Rest position of the edit button. render moves it toward the hover targets each
            // frame through setHovering.
            editAbout.set(drawBounds.x + drawBounds.width * 0.8f, drawBounds.y + engine.mindim * 0.185f, engine.mindim * 0.165f, engine.mindim * 0.165f, true);
        }

        // Charm area sizing from the width: with a width of 1000 px the area is 250 px tall and
        // 840 px wide, starting 160 px in. It sits below the picture and stats strip.
        if (showCharmArea) {
            //other rows of charm info
            charmAreaHeight = 0.25f * width;
            charmAreaBounds.set(x + 0.16f * width,
                    bottomY + drawBounds.height - bgPicBounds.height - statsArea.height - spacerAmount * 0.7f - charmAreaHeight,
                    0.84f * width,
                    charmAreaHeight);

            // The charm picture is 90% of the area height, so 225 px, right-aligned with a 22.5 px
            // gap and centered vertically with 12.5 px above and below.
            charmPicWidth = charmAreaHeight * 0.9f;
            charmPicBounds.set(charmAreaBounds.x + charmAreaBounds.width - charmPicWidth * 1.1f, charmAreaBounds.y + (charmAreaHeight - charmPicWidth) * 0.5f, charmPicWidth, charmPicWidth);

            // The backdrop shape covers the middle 70% of the area's height, matching what render
            // draws there.
            charmShapeBounds.set(charmAreaBounds.x, charmAreaBounds.y + charmAreaBounds.height * 0.15f, charmAreaBounds.width, charmAreaBounds.height * 0.7f);

            charmPlaceholder.set(charmPicBounds.x, charmPicBounds.y, charmPicBounds.width, charmPicBounds.height);

            // Gesture and gift sizes are fractions of the area height: 0.55 and 0.37, so 137.5 px
            // and 92.5 px for a 250 px area.
            gestureWidth = charmAreaHeight * 0.55f;
            giftItemWidth = charmAreaHeight * 0.37f;

            // Each counter box is 12% of the area width and 37% of its height.
            float charmStatWidth = charmAreaBounds.width * 0.12f;
            float charmStatHeight = charmAreaBounds.height * 0.37f;

            // Sizes, paddings and icon spacing are applied only on the first layout with the charm
            // area. Later calls only reposition, using the set(x, y) overloads below.
            if (!charmLabelsSized) {
                charmLabelsSized = true;
                charmLevelLabel.setSize(charmAreaBounds.width * 0.82f - charmPicWidth, charmAreaBounds.height * 0.18f);
                charmValorDoubleLabel.setSize(charmAreaBounds.width * 0.61f - charmPicWidth - charmLabelRightPadding, charmAreaBounds.height * 0.18f);
                charmNameLabel.setSize(charmAreaBounds.width * 0.9f - charmPicWidth, charmAreaBounds.height * 0.18f);

                charmGesture.setExtraIconSpacer(gestureWidth * 0.10f);
                charmGesture.set(0, 0, gestureWidth, gestureWidth, true);
                giftItem.set(0, 0, giftItemWidth, giftItemWidth, true);

                hiliteItem.setExtraIconSpacer(gestureWidth * 0.14f);
                hiliteItem.set(0, 0, gestureWidth, gestureWidth, false);

                charmGiftCountLabel.setTopPadding(charmStatHeight * 0.01f);
                charmValorCountLabel.setTopPadding(charmStatHeight * 0.01f);
                charmGiftCountLabel.setBottomPadding(charmStatHeight * 0.20f);
                charmValorCountLabel.setBottomPadding(charmStatHeight * 0.20f);
                charmGiftCountLabel.setSizeForceResize(charmStatWidth * 0.90f, charmStatHeight * 0.90f);
                charmValorCountLabel.setSizeForceResize(charmStatWidth * 0.90f, charmStatHeight * 0.90f);

                charmGiftCountButton.set(0, 0, charmStatWidth * 0.5f, charmStatHeight * 0.34f, false);
                charmValorCountButton.set(0, 0, charmStatWidth * 0.3f, charmStatHeight * 0.36f, false);
            }

            // The gesture button sits at the area's left edge, with highlight and gift next to it
            // offset by the gesture width.
            charmGesture.set(charmAreaBounds.x + charmAreaBounds.width * 0.00f, charmAreaBounds.y + charmAreaBounds.height * 0.22f);

            hiliteItem.set(charmAreaBounds.x + charmAreaBounds.width * 0.01f + gestureWidth * 1.15f, charmAreaBounds.y + charmAreaBounds.height * 0.01f);
            giftItem.set(charmAreaBounds.x + charmAreaBounds.width * 0.00f + gestureWidth * 1.0f, charmAreaBounds.y + charmAreaBounds.height * 0.59f);

            // Name and level labels end at the charm picture's left edge, at 59% and 40% of the
            // area height.
            charmNameLabel.setPosition(charmPicBounds.x - charmNameLabel.getWidth(), charmAreaBounds.y + charmAreaBounds.height * 0.59f);
            charmLevelLabel.setPosition(charmPicBounds.x - charmLevelLabel.getWidth(), charmAreaBounds.y + charmAreaBounds.height * 0.40f);
            // Valor label is right-aligned with the name label's right edge less the shared
            // padding, one row below the level.
            charmValorDoubleLabel.setPosition(charmNameLabel.getX() + charmNameLabel.getWidth() - charmValorDoubleLabel.getWidth() - charmLabelRightPadding, charmAreaBounds.y + charmAreaBounds.height * 0.21f);

            // Gift and valor counters sit side by side from 43% of the area width with a 5% gap,
            // slightly below the area's bottom.
            charmGiftCountBounds.set(charmAreaBounds.x + charmAreaBounds.width * 0.43f, charmAreaBounds.y + charmAreaBounds.height * -0.01f, charmStatWidth, charmStatHeight);
            charmValorCountBounds.set(charmAreaBounds.x + charmAreaBounds.width * 0.43f + charmGiftCountBounds.width * 1.05f, charmAreaBounds.y + charmAreaBounds.height * -0.01f, charmStatWidth, charmStatHeight);

            charmGiftCountLabel.setPosition(charmGiftCountBounds.x + charmGiftCountBounds.width * 0.05f, charmGiftCountBounds.y + charmGiftCountBounds.height * 0.1f);
            charmValorCountLabel.setPosition(charmValorCountBounds.x + charmValorCountBounds.width * 0.15f, charmValorCountBounds.y + charmValorCountBounds.height * 0.1f);

            charmGiftCountButton.set(charmGiftCountBounds.x + charmGiftCountBounds.width * 0.25f, charmGiftCountBounds.y - charmGiftCountBounds.height * 0.08f);
            charmValorCountButton.set(charmValorCountBounds.x + charmValorCountBounds.width * 0.43f, charmValorCountBounds.y - charmValorCountBounds.height * 0.10f);

            // The shared tap target spans both counters and their gap.
            charmGiftValorPlaceholder.set(charmGiftCountBounds.x, charmGiftCountBounds.y, charmGiftCountBounds.width + charmValorCountBounds.width * 1.05f, charmGiftCountBounds.height);
        } else {
            //dont show charm area
            charmAreaHeight = 0;
        }

        // Width is widened by 1% and shifted half a percent left. It sits one spacer and a bit
        // below the stats strip and any charm area. The about label keeps its height from its last
        // setContent.
        usernameAlpha = 1.0f;

        aboutBounds.set(x - width * 0.005f, bottomY + drawBounds.height - bgPicBounds.height - statsArea.height - spacerAmount * 1.8f - aboutLabel.getHeight() - charmAreaHeight, width + width * 0.01f, aboutLabel.getHeight());
        aboutLabel.setPosition(aboutBounds.x, aboutBounds.y);

    }

    /**
     * Sends the field's text as the new about text when its length is within 2100 characters,
     * shows the posting state, and closes the keyboard. Longer text only raises an alert and keeps
     * the editor open.
     */
    public void validateAndSubmit() {
        String content = textField.getContent();

        if(content.length() < 0 || content.length() > 2100) {
            engine.alertManager.alert("About must be between 0 and 2100 characters.");
        } else {
            //show posting text
            addingPost = true;

            engine.netManager.setAboutUser(content);
            Gdx.input.setOnscreenKeyboardVisible(false);
            removeKeyboardFocus();
        }
    }

    /**
     * The slide keeps no open or close behavior of its own. These overrides only satisfy the base
     * class.
     */
    @Override
    public void open() {

    }

    @Override
    public void onOpenClicked() {

    }

    @Override
    public void close() {

    }

}
