/*
 * Shows a popup card for the user in engine.state.focusUser, with their avatar, username, an
 * optional VIP badge and profile charm, and action buttons for profile, friend toggle, message,
 * report/block and VIP gift. init builds every widget once with placeholder 1×1 bounds, and each
 * open resets per-user state, re-reads the labels and lays everything out relative to
 * currentBounds. render draws the optional border art and the widgets, and it recomputes the badge
 * and charm rectangles lazily once their images finish loading. updateInput polls the buttons in a
 * fixed order and leaves by closing or by opening another fragment.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.orm.UserCharmClientLists;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

/**
 * The layout is proportional: every rectangle is derived from currentBounds, which is itself
 * scaled from engine.mindim, so the popup keeps its proportions across screen sizes.
 */
public class AvatarPopupFragment extends PopupFragmentBase {

    Button close;
    Label unLabel;
    Button avatarButton;
    Button charmPlaceholder;
    Rectangle avatarDrawBounds;
    Color unColor;
    Button addAsFriend;
    Button message;
    Button block;
    Button report;
    Button viewProfile;
    Button banner;
    Label viewProfileLabel;
    Label addFriendLabel;
    Label messageLabel;
    Label blockLabel;
    Label reportLabel;
    /**
     * Set once the username has been copied into unLabel, so the copy happens only once per open;
     * open clears it again.
     */
    boolean unLabelSet;
    AvatarImage avatarImage;
    /**
     * Badge rectangle computed by setBadgeAndCharmBounds and read by render; it starts as a 1×1
     * placeholder.
     */
    Rectangle badgeBounds;
    float badgeWidth;
    /**
     * Cleared whenever the badge or charm state changes; render recomputes the bounds while this
     * is false and a loaded badge is present.
     */
    boolean badgeBoundsSet;
    /**
     * Badge aspect ratio used for the last layout; render compares it with the live ratio to
     * detect that the image changed and the layout is stale.
     */
    float badgeWidthOverHeightCurrent;
    Rectangle charmPicBounds;
    boolean charmBoundsSet;
    /**
     * Mirrors user.shouldShowProfileCharm and gates the charm-tap handling in updateInput.
     */
    boolean showCharmArea;
    /**
     * Cached main charm of user; stays null until the store manager can supply it, and is retried
     * on every call to checkUpdateUserCharm.
     */
    UserCharm userCharm;
    /**
     * Snapshot of engine.state.focusUser taken in open, used by the charm logic; the other methods
     * read engine.state.focusUser directly.
     */
    UserCG user;

    public AvatarPopupFragment(EngineController e, EngineController.FragmentStateType type) {
        super(e, type);
    }

    /**
     * Builds every widget once; positions are placeholders (0,0,1,1) because the real bounds
     * depend on the screen and are set in open.
     */
    @Override
    public void init() {
        super.init();

        // The avatar button has no icon or label; it only turns a tap on the avatar area into an
        // image-focus request.
        avatarButton = new Button(engine, 0, 0, 1, 1, false);
        avatarButton.setColor(new Color(1, 1, 1, 1));
        avatarButton.setSound(engine.game.assetProvider.buttonSound);

        // Invisible hit area for the charm; its bounds are copied from charmPicBounds in
        // setBadgeAndCharmBounds.
        charmPlaceholder = new Button(engine, 0, 0, 1, 1, false);
        charmPlaceholder.setColor(new Color(1, 1, 1, 1));
        charmPlaceholder.setSound(engine.game.assetProvider.buttonSound);
        
        // The five action buttons share a white fill, a dark grey pressed tint, wobble feedback
        // and left-aligned text; they differ only in icon, icon shrink and label key.
        viewProfile = new Button(engine, 0, 0, 1, 1, false);
        viewProfile.setColor(new Color(1, 1, 1, 1));
        viewProfile.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        viewProfile.setIcon(engine.game.assetProvider.personOnline);
        viewProfile.setIconShrinker(0.16f);
        viewProfile.setWobbleReact(true);
        viewProfile.setTextAlignment(Align.left);
        viewProfile.setFontColor(Color.BLUE);
        viewProfile.setLabel(engine.languageManager.getLang("POPUP_AVATAR_VIEW_PROFILE"));
        viewProfile.setSound(engine.game.assetProvider.buttonSound);
        
        addAsFriend = new Button(engine, 0, 0, 1, 1, false);
        addAsFriend.setColor(new Color(1, 1, 1, 1));
        addAsFriend.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        addAsFriend.setIcon(engine.game.assetProvider.addFriend);
        addAsFriend.setIconShrinker(0.15f);
        addAsFriend.setWobbleReact(true);
        addAsFriend.setTextAlignment(Align.left);
        addAsFriend.setLabel(engine.languageManager.getLang("POPUP_AVATAR_ADD_FRIEND"));
        addAsFriend.setSound(engine.game.assetProvider.buttonSound);
        
        message = new Button(engine, 0, 0, 1, 1, false);
        message.setColor(new Color(1, 1, 1, 1));
        message.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        message.setIcon(engine.game.assetProvider.mailProf);
        message.setIconShrinker(0.21f);
        message.setWobbleReact(true);
        message.setTextAlignment(Align.left);
        message.setLabel(engine.languageManager.getLang("POPUP_AVATAR_SEND_MESSAGE"));
        message.setSound(engine.game.assetProvider.buttonSound);
        
        block = new Button(engine, 0, 0, 1, 1, false);
        block.setColor(new Color(1, 1, 1, 1));
        block.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        block.setIcon(engine.game.assetProvider.reportProf);
        block.setIconShrinker(0.15f);
        block.setWobbleReact(true);
        block.setTextAlignment(Align.left);
        block.setLabel(engine.languageManager.getLang("POPUP_AVATAR_REPORT_BLOCK"));
        block.setSound(engine.game.assetProvider.buttonSound);
        
        report = new Button(engine, 0, 0, 1, 1, false);
        report.setColor(new Color(1, 1, 1, 1));
        report.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        // The button held in report is the VIP-gift entry: gift icon, POPUP_AVATAR_GIFT label, and
        // its press calls userPickedForVipGift.
        report.setIcon(engine.game.assetProvider.vipGift);
        report.setIconShrinker(0.13f);
        // Only this button gets extra icon spacing, scaled by mindim (0.3% of it, e.g. 3 px at
        // mindim 1000).
        report.setExtraIconSpacer(engine.mindim * 0.003f);
        report.setWobbleReact(true);
        report.setTextAlignment(Align.left);
        report.setLabel(engine.languageManager.getLang("POPUP_AVATAR_GIFT"));
        report.setSound(engine.game.assetProvider.buttonSound);

        // Padding between icon and text is a fraction of mindim, so with mindim 1000 it ranges
        // from 37 to 48 px; open sets the same values again.
        viewProfile.setTextIconPadding(engine.mindim * 0.040f);
        addAsFriend.setTextIconPadding(engine.mindim * 0.037f);
        message.setTextIconPadding(engine.mindim * 0.039f);
        block.setTextIconPadding(engine.mindim * 0.048f);
        report.setTextIconPadding(engine.mindim * 0.048f);
        
        // The close button is built with its last flag true, unlike the others; it is tinted red
        // and drawn from the xmark texture.
        close = new Button(engine, 0, 0f, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1, 0, 0, 1));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // All labels share fontMain at the small scale with a minimum scale of 70% of XXSmall, so
        // long translations can shrink rather than overflow.
        unLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        unLabel.setColor(Color.WHITE);
        unLabel.setBackgroundColor(Color.YELLOW);
        unLabel.setAlign(Align.center);
        unLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        
        viewProfileLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        viewProfileLabel.setColor(Color.WHITE);
        viewProfileLabel.setBackgroundColor(Color.YELLOW);
        viewProfileLabel.setAlign(Align.left);
        viewProfileLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
    
        addFriendLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        addFriendLabel.setColor(Color.WHITE);
        addFriendLabel.setBackgroundColor(Color.YELLOW);
        addFriendLabel.setAlign(Align.left);
        addFriendLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
    
        messageLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        messageLabel.setColor(Color.WHITE);
        messageLabel.setBackgroundColor(Color.YELLOW);
        messageLabel.setAlign(Align.left);
        messageLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
    
        blockLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        blockLabel.setColor(Color.WHITE);
        blockLabel.setBackgroundColor(Color.YELLOW);
        blockLabel.setAlign(Align.left);
        blockLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
    
        reportLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        reportLabel.setColor(Color.WHITE);
        reportLabel.setBackgroundColor(Color.YELLOW);
        reportLabel.setAlign(Align.left);
        reportLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
    
        // Placeholder rectangles that open and setBadgeAndCharmBounds overwrite in place.
        avatarDrawBounds = new Rectangle(0, 0, 1, 1);
        badgeBounds = new Rectangle(0, 0, 1, 1);
        charmPicBounds = new Rectangle(0, 0, 1, 1);
        avatarImage = new AvatarImage(engine);

        setBgColor(new Color(0.1f, 0.1f, 0.1f, 1f));
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Order matters here: focus user and language strings are read first, currentBounds is set,
     * then every child rectangle is derived from currentBounds, and the badge/charm layout comes
     * last because it depends on the charm lookup.
     */
    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);
        
        float width, height;
        // Popup size is fixed relative to mindim: with mindim 1000 it is 730 wide and 510 tall.
        float popWidth = engine.mindim * 0.73f;
        float closeSize = 0.078f * engine.mindim;
    
        // Clearing userCharm forces checkUpdateUserCharm to look the charm up again for the newly
        // focused user.
        user = engine.state.focusUser;
        userCharm = null;
        
        viewProfile.setTextIconPadding(engine.mindim * 0.040f);
        addAsFriend.setTextIconPadding(engine.mindim * 0.037f);
        message.setTextIconPadding(engine.mindim * 0.039f);
        block.setTextIconPadding(engine.mindim * 0.048f);
        report.setTextIconPadding(engine.mindim * 0.048f);
        
        // Labels are re-read from the language manager on every open, so they follow whatever
        // getLang returns at that moment, and then updateLabelPosition re-positions the button
        // text.
        viewProfile.setLabel(engine.languageManager.getLang("POPUP_AVATAR_VIEW_PROFILE"));
        addAsFriend.setLabel(engine.languageManager.getLang("POPUP_AVATAR_ADD_FRIEND"));
        message.setLabel(engine.languageManager.getLang("POPUP_AVATAR_SEND_MESSAGE"));
        block.setLabel(engine.languageManager.getLang("POPUP_AVATAR_REPORT_BLOCK"));
        report.setLabel(engine.languageManager.getLang("POPUP_AVATAR_GIFT"));

        viewProfileLabel.setContent(engine.languageManager.getLang("POPUP_AVATAR_VIEW_PROFILE"));
        addFriendLabel.setContent(engine.languageManager.getLang("POPUP_AVATAR_ADD_FRIEND"));
        messageLabel.setContent(engine.languageManager.getLang("POPUP_AVATAR_SEND_MESSAGE"));
        blockLabel.setContent(engine.languageManager.getLang("POPUP_AVATAR_REPORT_BLOCK"));
        reportLabel.setContent(engine.languageManager.getLang("POPUP_AVATAR_GIFT"));

        viewProfile.updateLabelPosition();
        addAsFriend.updateLabelPosition();
        message.updateLabelPosition();
        block.updateLabelPosition();
        report.updateLabelPosition();

        // Reset so render copies the new user's name into unLabel.
        unLabelSet = false;
    
        // Requests the popup info for the focused user from the net manager; render reads the user
        // fields on each frame, so data that arrives later is picked up there.
        engine.netManager.getAvatarPopupInfo(engine.state.focusUser, false);

        // A fresh AvatarImage per open keeps no avatar state from the previously shown user.
        avatarImage = new AvatarImage(engine);
        avatarImage.initSimpleAvatar(engine.state.focusUser);

        // Landscape places the card right of centre (53% across, 26% up); portrait places it near
        // the lower-left (12%, 12%).
        if(engine.landscape) {
            currentBounds.set(engine.width * 0.53f, engine.height * 0.26f, popWidth, engine.mindim * 0.51f);
        } else {
            currentBounds.set(engine.width * 0.12f, engine.height * 0.12f, popWidth, engine.mindim * 0.51f);
        }
        
        // The close icon is 65% of closeSize; with mindim 1000 it is about 50.7 px square, inset
        // 84.24 from the right edge and 81.12 from the top.
        width = closeSize * 0.65f;
        height = width;
        close.set(currentBounds.x + currentBounds.width * 1f - closeSize * 1.08f, currentBounds.y + currentBounds.height * 1f - closeSize * 1.04f, width, height, true);
        // Buttons sit in a column starting at 45% across and half the card wide; their bottoms are
        // at 65%, 50%, 35%, 20% and 1% of the height, e.g. 331.5, 255, 178.5, 102 and 5.1 for a
        // 510-tall card.
        width = currentBounds.width * 0.5f;
        viewProfile.set(currentBounds.x + currentBounds.width * 0.45f, currentBounds.y + currentBounds.height * 0.65f, width, currentBounds.height * 0.17f, false);
        addAsFriend.set(currentBounds.x + currentBounds.width * 0.45f, currentBounds.y + currentBounds.height * 0.50f, width, currentBounds.height * 0.17f, false);
        message.set(currentBounds.x + currentBounds.width * 0.45f, currentBounds.y + currentBounds.height * 0.35f, width, currentBounds.height * 0.17f, false);
        report.set(currentBounds.x + currentBounds.width * 0.45f, currentBounds.y + currentBounds.height * 0.2f, width, currentBounds.height * 0.15f, false);
        block.set(currentBounds.x + currentBounds.width * 0.45f, currentBounds.y + currentBounds.height * 0.01f, width, currentBounds.height * 0.15f, false);
    
        // The avatar is a square 39% of the card width whose top edge sits at 92% of the height:
        // for 730×510 it is 284.7 square at x+36.5, y+184.5.
        width = currentBounds.width * 0.39f;
        height = width;
        avatarDrawBounds.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.92f - height, width, height);
        // The avatar button shares the avatar rectangle so a tap anywhere on the drawn avatar
        // registers.
        avatarButton.set(avatarDrawBounds.x, avatarDrawBounds.y, avatarDrawBounds.width, avatarDrawBounds.height);
        
        // Each label covers the button from 25% across, 20% up, sized 72% × 50% of the button,
        // which leaves the left quarter for the icon.
        viewProfileLabel.setPosition(viewProfile.bounds.x + viewProfile.bounds.width * 0.25f, viewProfile.bounds.y + viewProfile.bounds.height * 0.2f);
        viewProfileLabel.setSize(viewProfile.bounds.width * 0.72f, viewProfile.bounds.height * 0.5f);
    
        addFriendLabel.setPosition(addAsFriend.bounds.x + addAsFriend.bounds.width * 0.25f, addAsFriend.bounds.y + addAsFriend.bounds.height * 0.2f);
        addFriendLabel.setSize(addAsFriend.bounds.width * 0.72f, addAsFriend.bounds.height * 0.5f);

        messageLabel.setPosition(message.bounds.x + message.bounds.width * 0.25f, message.bounds.y + message.bounds.height * 0.2f);
        messageLabel.setSize(message.bounds.width * 0.72f, message.bounds.height * 0.5f);
    
        blockLabel.setPosition(block.bounds.x + block.bounds.width * 0.25f, block.bounds.y + block.bounds.height * 0.2f);
        // The block and report labels are 10% taller because their buttons are 0.15 rather than
        // 0.17 of the card height.
        blockLabel.setSize(block.bounds.width * 0.72f, block.bounds.height * 0.5f * 1.1f);
    
        reportLabel.setPosition(report.bounds.x + report.bounds.width * 0.25f, report.bounds.y + report.bounds.height * 0.2f);
        reportLabel.setSize(report.bounds.width * 0.72f, report.bounds.height * 0.5f * 1.1f);
        
        // Username label is 40% × 12% of the card, placed to the right of the avatar at 83% of the
        // height.
        width = currentBounds.width * 0.4f;
        height = currentBounds.height * 0.12f;
        unLabel.setSize(width, height);
        unLabel.setPosition(currentBounds.x + currentBounds.width * 0.46f, currentBounds.y + currentBounds.height * 0.83f);
        
        close.setWobbleReact(true);
        viewProfile.setWobbleReact(true);
        message.setWobbleReact(true);
        block.setWobbleReact(true);
        report.setWobbleReact(true);
        addAsFriend.setWobbleReact(true);
    
        // Sets the friend button icon and label from the current isFriend flag before the first
        // frame.
        updateFriendButtonDisplay();

        // The username is white unless the user has VIP and a non-null username colour.
        unColor = Color.WHITE;
        if (engine.state.focusUser.isHasVip() && engine.state.focusUser.getUsernameColor() != null) {
            unColor = engine.state.focusUser.getUsernameColor();
        }
        unLabel.setColor(unColor);

        // Both flags are cleared so setBadgeAndCharmBounds, and later render, lay out the badge
        // and charm for this user.
        badgeBoundsSet = false;
        charmBoundsSet = false;
        setBadgeAndCharmBounds();

    }

    /**
     * Keeps userCharm in step with user.shouldShowProfileCharm. While no charm is cached and the
     * user shows one with a positive mainCharmId, every call clears both layout flags and queries
     * the store manager, so the bounds keep being recomputed each frame until the charm list and
     * mainCharm are available.
     */
    private void checkUpdateUserCharm() {
        if (userCharm == null) {
            if (user.shouldShowProfileCharm && user.mainCharmId > 0) {
                showCharmArea = user.shouldShowProfileCharm;
                userCharm = null;
                charmBoundsSet = false;
                badgeBoundsSet = false;
                // The lookup can return null or a list without mainCharm; userCharm then stays
                // null and the lookup is retried on the next call.
                UserCharmClientLists userCharmClientLists = engine.storeManager.getUserCharmClientLists(user.id);
                if (userCharmClientLists != null) {
                    if (userCharmClientLists.mainCharm != null) {
                        userCharm = userCharmClientLists.mainCharm;
                    }
                }
            }
        } else if(!user.shouldShowProfileCharm) {
            // The user stopped showing the charm, so the cached one is dropped and the layout
            // flags are cleared so the badge can re-centre.
            userCharm = null;
            showCharmArea = user.shouldShowProfileCharm;
            charmBoundsSet = false;
            badgeBoundsSet = false;
        }
    }


    /**
     * Lays out a row of up to two images centred at 23% across and 3% of the height up from
     * currentBounds.y. If both are present, the badge ends just left of the centre and the charm
     * starts just right of it; if only one is present, it is centred there and drawn larger (0.16
     * instead of 0.14 of mindim).
     */
    private void setBadgeAndCharmBounds() {
        checkUpdateUserCharm();
        // hasCharm depends on a loaded userCharm, not on shouldShowProfileCharm, so the badge
        // stays centred and large until the charm actually arrives.
        boolean hasCharm = userCharm != null;
        float badgeXTrans, badgeXTrans2, top, badgeAndCharmSize;
        badgeXTrans = currentBounds.x + currentBounds.width * 0.23f;
        top = currentBounds.y + currentBounds.height * 0.03f;
        boolean hasBadge = false;
        // The badge is laid out only for VIP users whose badge image exists and has loaded;
        // otherwise badgeBounds keeps its previous value and badgeBoundsSet is left unchanged.
        if (engine.state.focusUser.isHasVip() && engine.state.focusUser.getBadgeImage() != null && engine.state.focusUser.getBadgeImage().isLoaded) {
            badgeBoundsSet = true;
            hasBadge = true;
            badgeWidthOverHeightCurrent = engine.state.focusUser.getBadgeImage().getWidthOverHeight();
            badgeAndCharmSize = 0.14f * engine.mindim;
            if (!hasCharm) {
                badgeAndCharmSize = 0.16f * engine.mindim;
            }
            // The longer side is capped at badgeAndCharmSize. With mindim 1000, no charm and
            // aspect 2, the badge is 160 wide and 80 tall; with aspect 0.5 it is 80 wide and 160
            // tall.
            if (badgeWidthOverHeightCurrent > 1f) {
                badgeWidth = badgeAndCharmSize;
                badgeAndCharmSize /= badgeWidthOverHeightCurrent;
            } else {
                badgeWidth = badgeWidthOverHeightCurrent * badgeAndCharmSize;
            }
            // Beside a charm, the badge's right edge sits 5% of its width left of the centre line;
            // alone, it is centred on that line.
            if (hasCharm) {
                badgeBounds.set(badgeXTrans - 1.05f * badgeWidth, top, badgeWidth, badgeAndCharmSize);
            } else {
                badgeBounds.set(badgeXTrans - 0.5f * badgeWidth, top, badgeWidth, badgeAndCharmSize);
            }
        }
        
        badgeXTrans2 = badgeXTrans;
        // Assignment inside the condition: showCharmArea is refreshed from the user here, and the
        // charm area is laid out even before userCharm loads, so charmPlaceholder gets usable
        // bounds.
        if ((showCharmArea = user.shouldShowProfileCharm)) {
            charmBoundsSet = true;
            badgeAndCharmSize = 0.14f * engine.mindim;
            if (!hasBadge) {
                badgeAndCharmSize = 0.16f * engine.mindim;
            }
            // Beside a badge, the charm starts 5% of its size right of the centre line, mirroring
            // the badge gap; alone, it is centred (left edge at centre minus half its size).
            if (hasBadge) {
                badgeXTrans2 = badgeXTrans + 0.05f*badgeAndCharmSize;
                charmPicBounds.set(badgeXTrans2, top, badgeAndCharmSize, badgeAndCharmSize);
            } else {
                badgeXTrans2 = badgeXTrans - 0.50f*badgeAndCharmSize;
                charmPicBounds.set(badgeXTrans2, top, badgeAndCharmSize, badgeAndCharmSize);
            }
            charmPlaceholder.set(charmPicBounds.x, charmPicBounds.y, charmPicBounds.width, charmPicBounds.height);
        }
    }
    
    /**
     * Everything is drawn inside a single batch.begin/end pair after the base class renders.
     * Border art goes first, then buttons and labels, then the avatar, badge and charm, and the
     * close button is drawn last so it sits on top.
     */
    @Override
    public void render(SpriteBatch batch, float delta) {

        super.render(batch, delta);
        
        float width;
        batch.begin();
        
        batch.setColor(1, 1, 1, 1);
        
        // The border art is drawn only when the second border piece exists; the first and third
        // pieces are optional extras on top of that.
        if(engine.state.focusUser.getProfBorderPop2()!=null){
            // popVipBorder scales with the card width (14%), e.g. 102.2 px for a 730-wide card.
            float popVipBorder = currentBounds.width * 0.14f;
    
            if(engine.state.focusUser.getProfBorderPop1()!=null) {
                // The first border piece runs along the bottom and top edges, pushed outward by
                // 0.61 of popVipBorder; the last argument flips the top copy.
                engine.state.focusUser.getProfBorderPop1().render(batch, delta, currentBounds.x, currentBounds.y - 0.61f * popVipBorder, currentBounds.width, 1f, false);
                engine.state.focusUser.getProfBorderPop1().render(batch, delta, currentBounds.x, currentBounds.y + currentBounds.height + 0.61f * popVipBorder, currentBounds.width, 1f, true);
            }
            if(engine.state.focusUser.getProfBorderPop3()!=null) {
                // The third border piece spans the card height on the left and right; its drawn
                // width follows the image aspect, and the right copy is flipped.
                width = currentBounds.height * engine.state.focusUser.getProfBorderPop3().getWidthOverHeight();
                engine.state.focusUser.getProfBorderPop3().render(batch, delta, currentBounds.x + 0.2f * popVipBorder, currentBounds.y, width, 1f, true);
                engine.state.focusUser.getProfBorderPop3().render(batch, delta, currentBounds.x + currentBounds.width - 0.2f * popVipBorder, currentBounds.y, width, 1f, false);
            }
            // The second border piece is placed at each of the four corners, each centred
            // horizontally on the card edge, with the right-hand pair flipped.
            engine.state.focusUser.getProfBorderPop2().render(batch, delta, currentBounds.x - 0.5f * popVipBorder, currentBounds.y - 0.7f * popVipBorder, popVipBorder, 1f, false);
            engine.state.focusUser.getProfBorderPop2().render(batch, delta, currentBounds.x - 0.5f * popVipBorder, currentBounds.y + currentBounds.height - 0.3f * popVipBorder, popVipBorder, 1f, false);
            engine.state.focusUser.getProfBorderPop2().render(batch, delta, currentBounds.x + currentBounds.width - 0.5f * popVipBorder, currentBounds.y - 0.7f * popVipBorder, popVipBorder, 1f, true);
            engine.state.focusUser.getProfBorderPop2().render(batch, delta, currentBounds.x + currentBounds.width - 0.5f * popVipBorder, currentBounds.y + currentBounds.height - 0.3f * popVipBorder, popVipBorder, 1f, true);
        }
        // The buttons render with the batch at 70% alpha; it is reset to opaque around the
        // underline and before the username, avatar and badge.
        batch.setColor(1, 1, 1, 0.7f);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        viewProfile.render(batch, delta);
        viewProfileLabel.render(batch, delta, 1f);

        // Compared by reference: the social and report actions are hidden only when the focus user
        // is the very same object returned by getSelf.
        if(engine.state.focusUser != engine.initializer.getSelf())
        {
            addAsFriend.render(batch, delta);
            message.render(batch, delta);
    
            batch.setColor(0.5f, 0.5f, 0.5f, 0.6f);
            // A thin grey rule (0.4% of mindim) is drawn along the top edge of the block button to
            // separate it from the gift button above.
            batch.draw(engine.game.assetProvider.underline, block.bounds.x, block.bounds.y + block.bounds.height * 1.0f, block.bounds.width, engine.mindim * 0.004f);
            batch.setColor(1, 1, 1, 1);
    
            block.render(batch, delta);
    
            addFriendLabel.render(batch, delta, 1f);
            messageLabel.render(batch, delta, 1f);
            blockLabel.render(batch, delta, 1f);
        
            // The gift button and its label appear only when getShouldSellVip is true, matching
            // the same check in updateInput.
            if (engine.game.getShouldSellVip()) {
                report.render(batch, delta);
                reportLabel.render(batch, delta, 1f);
            }
        }
        
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);

        batch.setColor(1, 1, 1, 1);

        if (engine.state.focusUser != null) {

            // The username is copied once, the first frame it is non-empty, so a name that arrives
            // after open still appears.
            if (!unLabelSet && engine.state.focusUser.username != null && engine.state.focusUser.username.length() > 0) {
                unLabel.setContent(engine.state.focusUser.username);
                unLabelSet = true;
            }
            unLabel.render(batch, delta, 1f);

            if(engine.state.focusUser.avatar != null) {
                avatarImage.renderWithAura(batch, delta, avatarDrawBounds, engine.state.focusUser, engine);
            }
        }
        // The same three badge conditions as in setBadgeAndCharmBounds; if the aspect ratio
        // changed since the last layout (for example the image finished loading with new
        // dimensions), the bounds are recomputed before drawing.
        if (engine.state.focusUser.isHasVip() && engine.state.focusUser.getBadgeImage() != null && engine.state.focusUser.getBadgeImage().isLoaded) {
            if (badgeWidthOverHeightCurrent != engine.state.focusUser.getBadgeImage().getWidthOverHeight()) {
                badgeBoundsSet = false;
            }
            if (!badgeBoundsSet) {
                setBadgeAndCharmBounds();
            }
            badgeWidth = 0.13f * engine.mindim * engine.state.focusUser.getBadgeImage().getWidthOverHeight();
            batch.setColor(1, 1, 1, 1);
            engine.state.focusUser.getBadgeImage().render(batch, delta, badgeBounds.x, badgeBounds.y, badgeBounds.width, badgeBounds.height, 1f);
        }
        // Called every frame so a charm that reaches the store manager after open gets picked up
        // and one that is switched off gets dropped.
        checkUpdateUserCharm();
        if (userCharm != null) {
            // The charm is drawn only once its thumbnail has loaded; its bounds are recomputed
            // first if a charm or badge change cleared charmBoundsSet.
            if (userCharm.getCharmBase().getImageThumbnail() != null && userCharm.getCharmBase().getImageThumbnail().isLoaded) {
                if (!charmBoundsSet) {
                    setBadgeAndCharmBounds();
                }
                userCharm.getCharmBase().getImageThumbnail().render(batch, delta, charmPicBounds.x, charmPicBounds.y, charmPicBounds.width);
            }
        }
        close.render(batch, delta);

        batch.end();
    }

    /**
     * Buttons are polled in priority order. Close wins outright. The profile and avatar buttons
     * are both polled before the first handled check, and the charm and friend buttons are both
     * polled before the second. Message, block and gift each return as soon as one fires.
     */
    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // checkInputWide is used only for the close button; a hit closes the popup and skips all
        // other buttons this frame.
        if (close.checkInputWide()) {
            close();
            return;
        }

        // a handled press still lets the next button in line poll its input before returning
        boolean handled = false;

        if (viewProfile.checkInput()) {
            // Opens the profile fragment for the current focus user and then closes this popup.
            engine.game.openFragment(EngineController.FragmentStateType.PROFILE, true);
            close();
            engine.actionResolver.trackEvent("Main-Avatar", "View Profile", "");
            handled = true;
        }

        // Not counted as handled, so an avatar tap opens the image-focus fragment for the profile
        // picture while the popup stays open.
        if (avatarButton.checkInput()) {
            engine.game.setFocusPhotoType(AssetCacher.PhotoType.PROFILE_PIC);
            engine.game.openFragment(EngineController.FragmentStateType.IMAGE_FOCUS, true);
        }

        if (handled) {
            return;
        }

        // The charm is tappable only when it is both enabled for display and loaded; the store
        // manager is given the charm and its owner id before the info request, and the focus
        // fragment opens.
        if (showCharmArea && userCharm != null) {
            if (charmPlaceholder.checkInput()) {
                engine.storeManager.setFocusUserCharm(userCharm);
                engine.storeManager.setUserCharmItemsTableUserId(userCharm.user_id);
                engine.netManager.getUserFocusCharmInfo(userCharm);

                engine.game.openFragment(EngineController.FragmentStateType.USER_CHARM_FOCUS, true);
                close();
                handled = true;
            }
        }
        
        // Reference comparison with getSelf, as in render, so the buttons are not polled for the
        // local user.
        if(engine.state.focusUser != engine.initializer.getSelf())
        {
            // Toggles friendship. The local friends list, the network call, the isFriend flag and
            // the alert are all updated together, and the contains checks keep the list free of
            // duplicates and avoid removing a missing entry.
            if (addAsFriend.checkInput()) {
                if (!engine.state.focusUser.isFriend) {
                    if (!engine.initializer.getSelf().friends.contains(engine.state.focusUser)) {
                        engine.initializer.getSelf().friends.add(engine.state.focusUser);
                    }
                    engine.netManager.addFriend(engine.state.focusUser, false);
                    engine.state.focusUser.setIsFriend(true);
                    // The alert text is the username followed by the localised suffix, e.g. a name
                    // plus the ALERT_ADDED_FRIEND string.
                    engine.alertManager.alert(engine.state.focusUser.username + engine.languageManager.getLang("ALERT_ADDED_FRIEND"));
                    engine.actionResolver.trackEvent("Main-Avatar", "Add Friend", "");
                } else {
                    if (engine.initializer.getSelf().friends.contains(engine.state.focusUser)) {
                        engine.initializer.getSelf().friends.remove(engine.state.focusUser);
                    }
                    engine.netManager.removeFriend(engine.state.focusUser, false);
                    engine.state.focusUser.setIsFriend(false);
                    engine.alertManager.alert(engine.state.focusUser.username + engine.languageManager.getLang("ALERT_REMOVED_FRIEND"));
                    engine.actionResolver.trackEvent("Main-Avatar", "Remove Friend", "");
                }
                // Refreshes the icon and label right away because isFriend has just flipped; the
                // popup stays open after a friend toggle.
                updateFriendButtonDisplay();
                handled = true;
            }

            // Returns if the charm or friend button fired, so message, block and gift cannot fire
            // in the same frame.
            if (handled) {
                return;
            }

            if (message.checkInput()) {
                // Re-sets the focus user to the same object before handing it to the
                // private-message handler, then closes.
                UserCG user = engine.state.focusUser;
                engine.state.setFocusUser(user);
                engine.game.onSendUserPrivateMessageClicked(user);
                close();
                engine.actionResolver.trackEvent("Main-Avatar", "Message", "");
                return;
            }

            // The block button sets the report target to a user before opening the report
            // fragment, which reads that target.
            if (block.checkInput()) {
                engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
                engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
                close();
                return;
            }

            if (engine.game.getShouldSellVip()) {
                if (report.checkInput()) {
                    UserCG user = engine.state.focusUser;
                    engine.game.userPickedForVipGift(user);
                    close();
                    return;
                }
            }
        }
    }

    /**
     * Picks the add or remove icon and label from focusUser.isFriend; called from open and after
     * each toggle in updateInput.
     */
    public void updateFriendButtonDisplay() {
        if(!engine.state.focusUser.isFriend) {
            addAsFriend.setIcon(engine.game.assetProvider.addFriend);
            addAsFriend.setLabel(engine.languageManager.getLang("POPUP_AVATAR_ADD_FRIEND"));
        } else {
            addAsFriend.setIcon(engine.game.assetProvider.removeFriend);
            addAsFriend.setLabel(engine.languageManager.getLang("POPUP_AVATAR_REMOVE_FRIEND"));
        }
    }



}
