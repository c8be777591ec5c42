/*
 * Draws and drives one user row in a list: a tinted slide with the user's avatar and name. Tapping
 * it either hands the user to a pending pick (private message, VIP gift, capsule gift or item
 * gift) or toggles a strip of action buttons below it. init must run first: it stores the user,
 * sizes the row from the given width and calls initExtra, which builds the profile, message/report
 * and, in friends lists, add/remove-friend buttons. Afterwards updateUi re-lays everything out
 * from the screen's smaller dimension, render advances the open/close animation and draws, and
 * updateInput dispatches presses.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineState;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Avatar;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlideUser extends SlideBase {
    public UserCG user;
    public Rectangle avatarBounds;
    public Button friendButton;
    public Button removeFriendButton;
    public Rectangle friendButtonBounds;
    /**
     * Shows the full username; the truncated title is kept separately in the inherited title
     * field.
     */
    Label unLabel;
    /**
     * Snapshot, taken in init, of whether the signed-in user's friends list contains this user; it
     * picks the friendButton texture and is separate from user.isFriend, which the remove button
     * toggles.
     */
    boolean isUserFriend;
    /**
     * Set by init; when true, initExtra creates removeFriendButton as a third button in the open
     * strip.
     */
    boolean isInFriendsList;
    /**
     * Makes updateUi size the label only on its first call, so later width changes move the label
     * but do not resize it.
     */
    boolean labelSizeSet;
    boolean isGrayedOut;
    /**
     * Font scale for all strip buttons; initExtra shrinks it when the third button shares the row.
     */
    float extraButtonFontSize;
    /**
     * Recomputed in every updateUi and pushed onto the shared main font just before the name label
     * renders.
     */
    float fontScale;
    boolean useSmallerFont;
    /**
     * Read by initExtra while it builds the buttons, so SetIsInModList has to be called before
     * init for the report variant to appear.
     */
    boolean isInModList;

    public SlideUser(EngineController engine)
    {
        super(engine);
    }

    /**
     * Relabels the third strip button. The mod-list report variant wins over the friend state;
     * otherwise the icon and text offer the opposite of the current user.isFriend, so remove is
     * shown when already a friend. Requires removeFriendButton to exist.
     */
    private void updateRemoveDisplay()
    {
        if (this.isInModList)
        {
            this.removeFriendButton.setTopIcon(this.engine.game.assetProvider.reportProf);
            this.removeFriendButton.setLabel("MOD");
            return;
        }

        if (this.user.isFriend)
        {
            this.removeFriendButton.setTopIcon(this.engine.game.assetProvider.removeFriend);
            this.removeFriendButton.setLabel(this.engine.languageManager.getLang("PROFILE_REMOVE_FRIEND"));
        }
        else
        {
            this.removeFriendButton.setTopIcon(this.engine.game.assetProvider.addFriend);
            this.removeFriendButton.setLabel(this.engine.languageManager.getLang("PROFILE_ADD_FRIEND"));
        }

    }

    public void SetIsInModList(boolean inModList)
    {
        this.isInModList = inModList;
    }

    /**
     * Sets up the row from width alone: its height is width × 0.16. For example, width 500 gives a
     * height of 80, with the bottom edge at topY − 80. The extra strip starts with zero height at
     * drawBounds.y, so initExtra's button sizes are placeholders until updateUi positions them.
     */
    public void init(UserCG _user, float x, float topY, float width, Pane _parentPane, boolean _isInFriendsList) {
        user = _user;
        title = user.username;
        isInFriendsList = _isInFriendsList;
        this.setParentPane(_parentPane);
        // List membership here depends on UserCG's equality, not on the user's own isFriend flag.
        if (engine.initializer.getSelf().friends.contains(_user)) {
            isUserFriend = true;
        } else {
            isUserFriend = false;
        }
        // Titles longer than 18 characters are cut to their first 17. A 20-character name keeps
        // characters 0–16.
        if (title.length() > 18) {
            title = "" + title.substring(0, 17);
        }
        color = new Color(0.03f, 0.8f, 1f, 1);
        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0f;
        wobbleIntensity = 0f;
        float duration = 0.16f;
        float bottomY = topY - width * duration;
        marginBounds.set(x, bottomY, width, width * duration);
        marginX = (width * 0.04f);
        marginY = (engine.mindim * 0.005f);
        depressed = false;
        buttons = new ArrayList();
        drawBounds.set(x + marginX, marginY + bottomY, width - marginX * 2, width * duration - marginY * 2);
        // A square avatar at 90% of the row's inner height, inset 2% from the left edge.
        avatarBounds = new Rectangle(
                drawBounds.x + drawBounds.width * 0.02f,
                drawBounds.y + drawBounds.height * 0.05f,
                drawBounds.height * 0.9f,
                drawBounds.height * 0.9f);
        extraTargetHeight = drawBounds.height * 1f;
        // The open strip's target sits directly below the row and is indented past the avatar
        // column: it starts 14% across and spans the remaining 86% minus margins.
        extraTargetBounds.set(drawBounds.x + marginX + drawBounds.width * 0.14f,
                drawBounds.y - extraTargetHeight,
                drawBounds.width * 0.86f - marginX * 2,
                extraTargetHeight);
        extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0);
        friendButtonBounds = new Rectangle(0, 0, engine.width * 0.07f, engine.height);
        // The final true presumably selects a different button mode from the strip buttons, which
        // pass false.
        friendButton = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f, drawBounds.width * 0.12f, drawBounds.height, true);
        if (!isUserFriend) {
            friendButton.setTexture(engine.game.assetProvider.addFriend);
        } else {
            friendButton.setTexture(engine.game.assetProvider.removeFriend);
        }
        friendButton.setColor(new Color(1, 1, 1, 1));
        friendButton.setColorDepressed(new Color(1, 1, 1, 1));
        friendButton.setWobbleReact(true);
        friendButton.setLabel(" ");
        friendButton.setSound(engine.game.assetProvider.buttonSound);
        sound = engine.game.assetProvider.buttonSound;
        unLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        unLabel.setSingleLine(false);
        unLabel.setAlign(8);
        unLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        unLabel.setTopPadding(0);
        unLabel.setBottomPadding(0);
        unLabel.setColor(Color.WHITE);
        unLabel.setCenterVertically(true);
        unLabel.setContent("" + _user.username);
        // Must come last, because initExtra reads extraDrawBounds, isInModList and
        // isInFriendsList, all set above.
        initExtra();
    }

    @Override
    public void initExtra() {
        // Each strip button gets the shaded texture only if the asset exists; otherwise it keeps
        // its default look.
        TextureRegion buttonTexture = engine.game.assetProvider.buttonShaded;
        float iconSpacer = engine.mindim * 0.009f;
        extraButtonTL = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.31f, extraDrawBounds.height * 0.3f, false);
        extraButtonTL.setTopIcon(engine.game.assetProvider.viewProfile);
        if (buttonTexture != null) {
            extraButtonTL.setTexture(buttonTexture);
        }
        extraButtonTL.setColor(new Color(1, 1, 1, 1));
        extraButtonTL.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonTL.setWobbleReact(true);
        extraButtonTL.setLabel(engine.languageManager.getLang("PROFILE_TAB"));
        extraButtonTL.setTextAlignment(Align.center);
        extraButtonTL.setIconShrinker(0.21f);
        extraButtonTL.setIgnoreIconForText(true);
        extraButtonTL.setExtraIconSpacer(iconSpacer);
        extraButtonTL.setSound(engine.game.assetProvider.buttonSound);

        TextureRegion removeIcon = engine.game.assetProvider.mailProf;

        // The second button's icon and label switch from messaging to reporting in mod lists. This
        // is a one-time choice made at build time.
        if (this.isInModList)
        {
            removeIcon = engine.game.assetProvider.reportProf;
        }

        extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.31f, extraDrawBounds.height * 0.3f, false);
        extraButtonTR.setTopIcon(removeIcon);
        extraButtonTR.setExtraIconSpacer(engine.mindim * 0.015f);
        if (buttonTexture != null) {
            extraButtonTR.setTexture(buttonTexture);
        }
        extraButtonTR.setColor(new Color(1, 1, 1, 1));
        extraButtonTR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel(engine.languageManager.getLang("POPUP_AVATAR_SEND_MESSAGE"));
        if (this.isInModList)
        {
            extraButtonTR.setLabel("MOD");
        }
        extraButtonTR.setTextAlignment(Align.center);
        extraButtonTR.setIconShrinker(0.21f);
        extraButtonTR.setIgnoreIconForText(true);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);
        extraButtonTR.setExtraIconSpacer(iconSpacer);
        extraButtonFontSize = engine.game.assetProvider.fontScaleXSmall;


        // Only friends-list rows get a third button. Its final icon and label come from
        // updateRemoveDisplay, which overrides the removeFriend icon set just before it.
        if (isInFriendsList) {
            removeFriendButton = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.31f, extraDrawBounds.height * 0.3f, false);
            removeFriendButton.setTexture(engine.game.assetProvider.buttonShaded);
            removeFriendButton.setTopIcon(engine.game.assetProvider.removeFriend);
            if (this.isInModList) {
                removeFriendButton.setTopIcon(engine.game.assetProvider.reportProf);
            }
            removeFriendButton.setColor(new Color(1, 1, 1, 1));
            removeFriendButton.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
            removeFriendButton.setWobbleReact(true);
            removeFriendButton.setTextAlignment(Align.center);
            removeFriendButton.setIconShrinker(0.21f);
            removeFriendButton.setSound(engine.game.assetProvider.buttonSound);
            removeFriendButton.setIgnoreIconForText(true);
            removeFriendButton.setExtraIconSpacer(iconSpacer);
            this.updateRemoveDisplay();
            
            // Three buttons share the row, so their text drops to 1.05 × the extra-extra-small
            // scale instead of the extra-small scale.
            extraButtonFontSize = engine.game.assetProvider.fontScaleXXSmall * 1.05f;
        }

        // Buttons are stored left to right: profile, message/report, then the friend toggle.
        buttons.add(extraButtonTL);
        buttons.add(extraButtonTR);
        buttons.add(removeFriendButton);

    }

    @Override
    public void onOpenClicked() {
        if (engine.state.getInputIntentType() == EngineState.InputIntentType.PICKING_USER_FOR_PRIVATE_MESSAGE) {
            engine.game.userPickedForPrivateMessage(user);
        } else if (engine.state.getInputIntentType() == EngineState.InputIntentType.PICKING_USER_FOR_VIP_INVITE) {
            engine.game.userPickedForVipGift(user);
        } else if (engine.state.getInputIntentType() == EngineState.InputIntentType.PICKING_USER_FOR_SHOP_CAPSULE_GIFT) {
            engine.storeManager.userPickedForCapsuleGift(user);
        }
        else if (engine.state.getInputIntentType() == EngineState.InputIntentType.PICKING_USER_FOR_ITEM_GIFT) {
            // For item gifts, a profile fetch for this user is requested before the gift pick is
            // handed on.
            engine.netManager.getProfileInfo(this.user, false);
            engine.itemManager.userPickedForItemGift(user);
        }
        else {
            if (isOpen) {
                close();
            } else {
                open();
            }
        }
        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());

    }

    @Override
    public void open()
    {
        super.open();
    }

    @Override
    public void lockOpen() {

    }

    /**
     * The animation step runs before drawing, so each frame draws the state for aTime. The strip
     * buttons are drawn first, the row body over them, then the name, and the avatar last, on top.
     */
    @Override
    public void render(SpriteBatch batch, float aTime) {
        if (opening)
        {
            updateOpen(aTime, true);
        }
        else if (closing)
        {
            updateClose(aTime, true);
        }
        if (isOpen) {
            batch.setColor(0, 0, 0, 0.45f * modAlpha);
            // Button text fades in with how far the strip has extended. For example, with the
            // strip at 30 of 60 target pixels, the ratio is 0.5, so the text alpha is 0.5 ×
            // modAlpha. Ratios above 1 are clamped to 1.
            float trueExtTargetHeight = extraDrawBounds.height / extraTargetBounds.height;
            float extAlpha = trueExtTargetHeight;
            if (trueExtTargetHeight > 1) {
                extAlpha = 1;
            }
            engine.game.assetProvider.fontMain.setColor(0, 0, 0, extAlpha * modAlpha);
            extraButtonTL.render(batch, aTime);
            extraButtonTL.renderText(batch, engine.game.assetProvider.fontMain, 0.33f, extraButtonFontSize);
            extraButtonTR.render(batch, aTime);
            extraButtonTR.renderText(batch, engine.game.assetProvider.fontMain, 0.33f, extraButtonFontSize);
            // only slides shown in a friends list have this button
            if (removeFriendButton != null) {
                removeFriendButton.render(batch, aTime);
                removeFriendButton.renderText(batch, engine.game.assetProvider.fontMain, 0.33f, extraButtonFontSize);
            }
        }
        batch.setColor(color);
        // A pressed row uses depressedColor; otherwise the row is tinted a fixed blue. Both are
        // scaled by modAlpha so the row fades with its pane.
        if (depressed) {
            batch.setColor(depressedColor.r, depressedColor.g, depressedColor.b, depressedColor.a * modAlpha);
        } else {
            batch.setColor(0, 0.5f, 0.9f, 1 * modAlpha);
        }
        batch.draw(engine.game.assetProvider.slideShadow, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1 * modAlpha);
        // Sets the scale on the shared font data, which affects every later draw with fontMain
        // until it is set again.
        engine.game.assetProvider.fontMain.getData().setScale(fontScale);
        unLabel.render(batch, aTime, 1 * modAlpha);

        batch.setColor(1, 1, 1, 1 * modAlpha);
        Avatar userAvatar = user.avatar;
        userAvatar.render(batch, aTime, avatarBounds.x, avatarBounds.y, avatarBounds.width);

    }

    /**
     * Limits the name label to 60% of the small font scale and adds a thin side padding. These
     * label changes do not depend on the value passed in.
     */
    public void setUseSmallerFont(boolean newSetting)
    {
        useSmallerFont = newSetting;
        unLabel.setMaxFontScale(engine.game.assetProvider.fontScaleSmall * 0.6f);
        unLabel.setSidePadding(engine.mindim * 0.002f);
    }

    /**
     * While the strip is open, at most one of its buttons is handled per call because of the
     * else-if chain, and each handled press closes the slide. The row's own press check runs
     * afterwards on every call.
     */
    @Override
    public void updateInput() {
        if (isOpen) {
            if (extraButtonTL.checkInput()) {
                // Setting the focus user first lets the profile or report screen opened next know
                // which user to show.
                engine.state.setFocusUser(this.user);
                engine.game.openProfile();
                close();
            } else if (extraButtonTR.checkInput()) {
                engine.state.setFocusUser(this.user);
                if (this.isInModList)
                {
                    engine.state.setFocusUser(this.user);
                    engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
                    engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
                }
                else
                {
                    engine.state.setFocusUser(this.user);
                    engine.game.onSendUserPrivateMessageClicked(this.user);

                }
                close();
            } else if (removeFriendButton != null && removeFriendButton.checkInput()) {
                // In mod lists the third button opens the user report, just like the second one.
                if (this.isInModList)
                {
                    engine.state.setFocusUser(this.user);
                    engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
                    engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
                }
                else
                {
                    // Toggling updates the local friends list, asks the network manager to apply
                    // the change, flips the user's flag, alerts, relabels the button and schedules
                    // a friends list refresh.
                    if (user.isFriend)
                    {
                        engine.initializer.getSelf().friends.remove(user);
                        engine.netManager.removeFriend(user, false);
                        this.user.setIsFriend(false);
                        engine.alertManager.alert(engine.languageManager.getLang("ALERT_USER_REMOVED_FRIENDS_LIST"));
                        this.updateRemoveDisplay();
                    }
                    else
                    {
                        engine.initializer.getSelf().friends.add(user);
                        engine.netManager.addFriend(user, false);
                        this.user.setIsFriend(true);
                        engine.alertManager.alert(engine.languageManager.getLang("ALERT_USER_ADDED_FRIENDS_LIST"));
                        this.updateRemoveDisplay();
                    }
                    engine.game.scheduleFriendListRefresh();
                }
                
                close();
            }
        }

        if (checkInput()) {
            onOpenClicked();
        }
    }

    @Override
    public void updateUi(float x, float y, float width, float parentAlpha) {
        // Rows inside a pane fade with its overscroll; a row with no pane is always fully opaque.
        if (parentPane != null) {
            updateOverscrollAlpha(parentAlpha);
        }
        else
        {
            modAlpha = 1f;
        }

        fontScale = engine.game.assetProvider.fontScaleMedium * 0.95f;
        // Narrow rows switch to the smaller name font. With mindim 1000, any width below 550 uses
        // the extra-small scale.
        if (width < engine.mindim * 0.55f)
        {
            fontScale = engine.game.assetProvider.fontScaleXSmall * 0.95f;
        }
        float duration = 0.12f;
        marginX = width * 0.04f;
        marginY = engine.mindim * 0.01f;
        float bottomY = y - (engine.mindim * duration);

        marginBounds.set(x, bottomY, width,
                engine.mindim * duration);
        drawBounds.set(marginBounds.x + marginX, marginBounds.y + marginY,
                width - marginX * 2, engine.mindim * duration - marginY * 2);
        extraTargetHeight = engine.mindim * 0.1f;
        extraTargetBounds.set(drawBounds.x + marginX + drawBounds.width * 0.14f,
                drawBounds.y - extraTargetHeight,
                drawBounds.width * 0.86f - marginX * 2,
                extraTargetHeight);
        // While the strip is animating, its y is left to the animation. Otherwise it snaps below
        // the row when fully open, or tucks behind the row when not.
        if (!opening && !closing) {
            if (openAlpha == 1) {
                extraDrawBounds.y = extraTargetBounds.y;
            } else {
                extraDrawBounds.y = marginBounds.y;
            }
        }
        // The three strip buttons sit at 1%, 34% and 67% across the row, each 32% wide and 81% of
        // the strip's current height, so they grow with the open animation.
        extraButtonTL.set(drawBounds.x + drawBounds.width * 0.01f,
                extraDrawBounds.y + extraDrawBounds.height * 0.06f,
                drawBounds.width * 0.32f,
                extraDrawBounds.height * 0.81f);
        extraButtonTR.set(drawBounds.x + drawBounds.width * 0.34f,
                extraDrawBounds.y + extraDrawBounds.height * 0.06f,
                drawBounds.width * 0.32f,
                extraDrawBounds.height * 0.81f);
        if (removeFriendButton != null) {
            removeFriendButton.set(drawBounds.x + drawBounds.width * 0.67f,
                    extraDrawBounds.y + extraDrawBounds.height * 0.06f,
                    drawBounds.width * 0.32f,
                    extraDrawBounds.height * 0.81f);
        }
        avatarBounds.set(
                drawBounds.x + drawBounds.width * 0.02f,
                drawBounds.y + drawBounds.height * 0.05f,
                drawBounds.height * 0.9f,
                drawBounds.height * 0.9f);
        if (!labelSizeSet) {
            labelSizeSet = true;
            unLabel.setSize(drawBounds.width - avatarBounds.width * 1.4f, drawBounds.height * 0.8f);
        }
        unLabel.setPosition(drawBounds.getX() + avatarBounds.width * 1.25f, drawBounds.getY() + drawBounds.height * 0.1f);
        friendButton.set(drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.1f);
        // Covers the row plus its currently extended strip.
        fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height + extraDrawBounds.height);
        // Refreshes the corner button texture from the snapshot taken in init.
        if (!isUserFriend) {
            friendButton.setTexture(engine.game.assetProvider.addFriend);
        } else {
            friendButton.setTexture(engine.game.assetProvider.removeFriend);
        }
    }
}
