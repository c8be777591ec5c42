/*
 * A notification popover about another user: their avatar, their name, a two-part message, a
 * time-ago line and an item thumbnail, with a Report/Settings button pair that folds open. init
 * casts the payload to the other user and builds the buttons through initExtra, and updateUi lays
 * out every bounds rectangle from drawBounds. render advances age, derives alpha and the
 * xTweener/yTweener offsets, and draws the background. renderCachebles and renderText then draw
 * the images and text with those same offsets. updateInput sends taps to the profile, report or
 * wall-settings fragments, or toggles the open state.
 */
package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.CharmItem;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

public class PopoverUserGiftCharmItemSent extends PopoverBase {

    public UserCG otherUser;
    /**
     * Tap target over picBounds; it is not added to buttons, so the button loop in render does not
     * draw it.
     */
    Button avatarPlaceholder;
    CharmItem focusCharmItem;
    int charmId;
    int charmItemUniqueId;
    /**
     * Source of the thumbnail drawn in renderCachebles; while null, no thumbnail is drawn.
     */
    StoreManager.ItemBase itemBase;

    public PopoverUserGiftCharmItemSent(EngineController engine){
        super(engine);
        timeAgoMessage = "";
    }

    @Override
    public void init (Object payload, boolean isInScroller, float x, float y, float w, Pane parentPane, Color bgColor, String message){
        // initExtra below sizes its buttons from extraDrawBounds and picBounds as they stand after
        // this call; updateUi repositions them later.
        super.init(payload, isInScroller, x, y, w, parentPane, bgColor, message);
        // payload must be a UserCG, or this cast throws. Text rendering reads username and avatar from
        // it on every frame.
        otherUser = (UserCG) payload;
        this.message = message;
        initExtra();
        subMessageLabel.setColor(Color.WHITE);  // reset to white
        messageLabel.setColor(Color.WHITE);
        titleLabel.setColor(Color.WHITE);
    }

    Sprite settingsSprite;
    Sprite reportSprite;

    @Override
    public void initExtra(){
        // 2.8% of the smaller screen dimension, used as the gap between each button's label and
        // its icon.
        float buttonRadius = engine.mindim * 0.028f;
        // Both extra buttons start with identical bounds; updateUi then stacks TR half of
        // extraDrawBounds above BR and scales both heights by openAlpha.
        extraButtonBR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.30f, false);
        extraButtonBR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonBR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonBR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonBR.setWobbleReact(true);
        extraButtonBR.setLabel("Report");
        extraButtonBR.setTextIconPadding(buttonRadius);
        extraButtonBR.setTextAlignment(Align.top | Align.left);
        extraButtonBR.setSound(engine.game.assetProvider.buttonSound);

        extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.30f, false);
        extraButtonTR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonTR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonTR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel("Settings");
        extraButtonTR.setTextIconPadding(buttonRadius);
        extraButtonTR.setTextAlignment(Align.top | Align.left);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

        avatarPlaceholder = new Button(engine, picBounds.x, picBounds.y, picBounds.width, picBounds.height, false);
        avatarPlaceholder.setTexture(engine.game.assetProvider.buttonRightBubble);
        avatarPlaceholder.setColor(new Color(1f, 1f, 1f, 1f));
        avatarPlaceholder.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        avatarPlaceholder.setWobbleReact(true);
        avatarPlaceholder.setSound(engine.game.assetProvider.buttonSound);

        // Icons drawn beside the Report and Settings labels, sized and placed in updateUi.
        settingsSprite = new Sprite(engine.game.assetProvider.settings);

        reportSprite = new Sprite(engine.game.assetProvider.report);

        // Only these two join buttons, and render draws that list only while open, opening or
        // closing.
        buttons.add(extraButtonBR);
        buttons.add(extraButtonTR);
    }

    @Override
    public void onOpenClicked() {
        super.onOpenClicked();

        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());

        // The item info request and the store focus are set before the focus fragment opens, so
        // that fragment starts with this item. The item is whatever setCharmItem last stored.
        engine.netManager.getCharmItemInfo(focusCharmItem);
        engine.storeManager.setFocusCharmItem(focusCharmItem);
        engine.game.openFragment(EngineController.FragmentStateType.CHARM_ITEM_FOCUS, false);
    }


    @Override
    public void render(SpriteBatch batch, float deltaTime) {
        super.render(batch, deltaTime);
        // Outside a scroller, alpha rises over the first tweenTime, holds at 1, and falls over the
        // last tweenTime. Past maxAge the popover hides and is handed to the feed. Inside a
        // scroller it never expires.
        if (visible) {
            if (!isInScroller) {
                age += deltaTime;
                if (age > maxAge) {
                    visible = false;
                    engine.popoverManager.sendSlideToFeed(this);
                    return;
                }
                else if (age > maxAge - tweenTime) {
                    // slide out
                    alpha = (maxAge - age) * tweenTimeRatio;
                }
                else if (age < tweenTime) {
                    // tweening in
                    alpha = age * tweenTimeRatio;
                }
                else {
                    // fully shown
                    alpha = 1f;
                }
                // Slide offset shrinks as alpha grows: at alpha 0.5 the popover sits 0.085 of
                // mindim above its rest position.
                yTweener = engine.mindim * 0.17f * (1f - alpha);
            }
            else {
                age += deltaTime;
                if (age < tweenTime) {
                    // tweening in
                    alpha = age * tweenTimeRatio;
                }
                else {
                    // fully shown
                    alpha = 1f;
                }
                yTweener = engine.mindim * 0.17f * (1f - alpha);
            }

            // Once fully shown, the slide offset is replaced by a damped sine wobble. Its
            // intensity drops by 2.7 per second and is clamped at 0, so an intensity of 1 dies out
            // after about 0.37 s.
            if (alpha == 1f) {
                // wobble
                wobbleTweenAge += deltaTime;
                wobbleTweenIntensity -= 2.7f * deltaTime;
                if (wobbleTweenIntensity < 0f) {
                    wobbleTweenIntensity = 0f;
                }
                yTweener = engine.mindim * -0.050f * (float) Math.sin(wobbleTweenAge * 9f) * wobbleTweenIntensity;
            }
            // x mirrors y only in the final slide-out window; before that it is forced to 0, so
            // the popover moves diagonally only while leaving.
            xTweener = -1f * yTweener;
            if (age < maxAge - tweenTime) {
                xTweener = 0f;
            }

            // The full popover is drawn before slide-out begins or while alpha is above
            // foldThreshold; otherwise the folding sprite replaces it.
            if (age < maxAge - tweenTime || alpha > foldThreshold) {

                batch.setColor(0f, 0f, 0f, 1f * alpha * 0.50f);
                TextureRegion shadowTex = engine.game.assetProvider.tabbedFragShadow;
                // A shadow strip 2% of mindim tall, hanging just below drawBounds.
                batch.draw(shadowTex, drawBounds.x + xTweener, drawBounds.y + yTweener - engine.mindim * 0.020f, drawBounds.width, engine.mindim * 0.020f);
                // draw bg
                batch.setColor(bgColor.r, bgColor.g, bgColor.b, alpha);
                // The body fills bgBounds minus the top band, which gets a 70% darker shade plus a
                // faint crescent highlight over its upper half.
                batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + yTweener, bgBounds.width, bgBounds.height - paddingTop);
                // top layer
                batch.setColor(bgColor.r * 0.7f, bgColor.g * 0.7f, bgColor.b * 0.7f, alpha);
                batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, (bgBounds.y + bgBounds.height) - paddingTop + yTweener, bgBounds.width, paddingTop);
                // lighting pass
                batch.setColor(1f, 1f, 1f, alpha * 0.15f);
                batch.draw(engine.game.assetProvider.crescent, bgBounds.x + xTweener, (bgBounds.y + bgBounds.height) - paddingTop * 0.5f + yTweener, bgBounds.width, paddingTop * 0.5f);

                // draw extra buttons
                if (isOpen || opening || closing) {
                    // Label colour uses openAlpha, so the button text fades in step with the open
                    // animation.
                    engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, openAlpha);
                    for (Button button : buttons) {
                        button.render(batch, deltaTime);
                        button.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);
                    }
                    reportSprite.draw(batch, openAlpha);
                    settingsSprite.draw(batch, openAlpha);
                }

                batch.setColor(1f, 1f, 1f, alpha);

                if (close != null) {
                    // Pins the close button to the top-right corner, inset by 10% of its own size,
                    // moving with the tween offsets.
                    close.set(drawBounds.x + drawBounds.width - close.bounds.width * 1.1f + xTweener, drawBounds.y + drawBounds.height - close.bounds.height * 1.1f + yTweener);
                    close.render(batch, deltaTime);
                }

                if (settings != null) {
                    settings.set(drawBounds.x + drawBounds.width - settings.drawBounds.getWidth() * 2.8f + xTweener, drawBounds.y + drawBounds.height * 0.08f + yTweener);
                    settings.renderWithAlpha(batch, deltaTime, alpha);
                }
            }
            else {
                // foldAlphaTemp runs from 0 at alpha == foldThreshold to 1 at alpha 0. With
                // threshold 0.5 and alpha 0.25 it is 0.5: the sprite shifts left by 0.4 of the
                // width in landscape or 0.2 in portrait, and is drawn at half size.
                float foldAlphaTemp = 1f - (alpha / foldThreshold);
                if (engine.landscape) {
                    xTweener -= drawBounds.width * foldAlphaTemp * 0.8f;
                }
                else {
                    xTweener -= drawBounds.width * foldAlphaTemp * 0.4f;
                }
                engine.popoverManager.renderFoldingSprite(batch, deltaTime, alpha, xTweener, drawBounds.x + xTweener, drawBounds.y + yTweener, drawBounds.width * (1f - foldAlphaTemp), drawBounds.height * (1f - foldAlphaTemp), foldAlphaTemp);
                return;
            }

            // reset generic color
            batch.setColor(1f, 1f, 1f, alpha);
        }
    }

    @Override
    public void renderCachebles(SpriteBatch batch, float deltaTime) {
        // While folding, the folded sprite stands in for the content, so no avatar or thumbnail is
        // drawn.
        if (folding) {
            return;
        }
        if (otherUser.avatar != null){
            otherUser.avatar.render(batch, deltaTime, picBounds.x + xTweener, picBounds.y + yTweener, picBounds.width);
        }
        if (itemBase != null){
            // The thumbnail is 70% of the popover height wide, and its height is that width
            // divided by the image's width/height ratio. A ratio of 2 gives 0.35 of the height.
            itemBase.getImageThumbnail().render(batch, deltaTime, drawBounds.x + drawBounds.width * 0.79f + xTweener, drawBounds.y + drawBounds.height * 0.11f + yTweener, drawBounds.height * 0.70f, drawBounds.height * 0.70f / itemBase.getImageThumbnail().getWidthOverHeight(), modAlpha);
        }
    }

    @Override
    public void renderText(SpriteBatch batch, float deltaTime) {
        if (folding) {
            return;
        }
        // Sub-message text is 85% of the main message size; it also drives the time text scale
        // below.
        subMessageFontSize = messageFontSize * 0.85f;
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, alpha);
        if (otherUser.username != null) {
            // The title text is set once, the first time the label reports it is sized; later
            // username changes are not picked up unless titleLabelSet is cleared.
            if (!titleLabelSet && titleLabelSized) {
                titleLabel.setContent(otherUser.username + "");
                titleLabelSet = true;
            }
            titleLabel.setPosition(titleBounds.x + xTweener, titleBounds.y + yTweener);
            titleLabel.render(batch, deltaTime, alpha);
        }
        if (message != null) {
            if (!subMessageLabelSet && subMessageLabelSized) {
                // The message is split at "<subl>" (6 characters). "Gift<subl>Rose" puts "Gift" in
                // messageLabel and "Rose" in subMessageLabel. A tag at index 0, or no tag, sends
                // the whole string to messageLabel and leaves the sub-label empty. The split runs
                // once, guarded by subMessageLabelSet.
                int index = message.indexOf("<subl>");
                String valueStrBase = "";
                String finalStrName = "";
                if (index > 0) {
                    finalStrName = message.substring(0, index);
                    valueStrBase = message.substring(index + 6, message.length());
                }
                else {
                    finalStrName = message;
                }
                subMessageLabel.setContent(valueStrBase);
                subMessageLabelSet = true;
                messageLabel.setContent(finalStrName);
            }
            subMessageLabel.setPosition(subMessageBounds.x + xTweener, subMessageBounds.y + yTweener);
            subMessageLabel.render(batch, deltaTime, alpha);
            // message
            messageLabel.setPosition(messageBounds.x + xTweener, messageBounds.y + yTweener);
            messageLabel.render(batch, deltaTime, alpha);
        }

        // Time scale is 0.65 × 0.85 of messageFontSize, so a size of 1 gives 0.5525. The text is
        // right-aligned near the top of timeBounds and wraps to its width.
        engine.game.assetProvider.fontMain.getData().setScale(subMessageFontSize * 0.65f);
        engine.game.assetProvider.fontMain.setColor(0.8f, 0.8f, 0.8f, alpha);
        engine.game.assetProvider.fontMain.draw(batch, timeAgoMessage, timeBounds.x + xTweener, timeBounds.y + timeBounds.height * 0.98f + yTweener, timeBounds.width, Align.right, true);
    }

    public void setCapsuleImage(StoreManager.ItemBase itemBase, int charmUniqueId, int charmItemUniqueId) {
        // The two ids are only stored; the thumbnail comes from itemBase.
        this.itemBase = itemBase;
        this.charmId = charmUniqueId;
        this.charmItemUniqueId = charmItemUniqueId;
    }

    public void setCharmItem(CharmItem charmItem) {
        this.focusCharmItem = charmItem;
    }

    @Override
    public void updateInput() {
        // Input is taken only under the same condition render uses for the unfolded popover.
        if (age < maxAge - tweenTime || alpha > foldThreshold){
            // An avatar tap opens the profile and returns early, skipping super.updateInput for
            // this frame.
            if (avatarPlaceholder.checkInput()) {
                engine.state.setFocusUser(otherUser);
                engine.game.openFragment(EngineController.FragmentStateType.PROFILE, true);
                return;
            }
            else {
                // While the avatar is held down, the other controls and super.updateInput are
                // skipped, so one press cannot trigger two actions.
                if (avatarPlaceholder.depressed){ // no double activations
                    return;
                }
                // The settings control uses a widened hit area. Resetting age to tweenTime holds
                // the popover at full alpha and restarts its shown period.
                if (settings.checkInputWide(4.6f, 1.7f)) {
                    if (isOpen) {
                        close();
                    }
                    else {
                        open();
                    }
                    age = tweenTime;
                }
                if (isOpen) {
                    if (extraButtonBR.checkInput()) {
                        engine.state.setFocusUser(otherUser);
                        engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
                        engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
                        // Jumping age to the start of the slide-out window makes the popover leave
                        // once its fragment opens.
                        age = maxAge - tweenTime;
                        close();
                    }
                    if (extraButtonTR.checkInput()) {
                        // open wall settings
                        engine.game.openFragment(EngineController.FragmentStateType.WALL_SETTINGS, true);
                        age = maxAge - tweenTime;
                        close();
                    }
                }
            }
        }
        super.updateInput();
    }


    @Override
    public void updateUi(float x, float y, float width, float parentAlpha) {
        super.updateUi(x, y, width, parentAlpha);

        // For a 400×100 drawBounds: paddingTop is 25, xPad 8, and the avatar square is 100×100 at
        // the left. bgBounds is the remaining 300 width, and textWidth is (400-100-16)×0.84 =
        // 238.56.
        paddingTop = drawBounds.height * 0.25f;
        float actionDimensions = drawBounds.height * 1.0f;
        float xPad = drawBounds.width * 0.02f;
        picBounds.set(drawBounds.x, drawBounds.y, actionDimensions, actionDimensions);
        bgBounds.set(drawBounds.x + picBounds.width, drawBounds.y, drawBounds.width - picBounds.width, drawBounds.height);

        float textWidth = (drawBounds.width - actionDimensions - xPad - xPad) * 0.84f;
        // The message sits in the upper half below the title band. With the example numbers it is
        // 206.56 wide and 25 tall at y+51; the sub-message fills the lower half.
        messageBounds.set(bgBounds.x + xPad + xPad, drawBounds.y + drawBounds.height * 0.01f + drawBounds.height * 0.5f, textWidth - drawBounds.width * 0.08f, drawBounds.height - paddingTop - drawBounds.height * 0.5f);
        subMessageBounds.set(bgBounds.x + xPad + xPad, drawBounds.y + drawBounds.height * 0.01f, textWidth * 0.87f, drawBounds.height * 0.5f);
        titleBounds.set(bgBounds.x + xPad + xPad, drawBounds.y + drawBounds.height - paddingTop, textWidth, paddingTop);

        // The time strip is 11% of the popover height, drawn over the bottom-left of the text
        // area.
        timeBounds.set(bgBounds.x + xPad, drawBounds.y + drawBounds.height * 0.01f, textWidth * 0.9f, drawBounds.height * 0.5f * 0.22f);

        // Heights scale with openAlpha, so the buttons grow from zero height as the popover opens.
        extraButtonBR.set(extraDrawBounds.x, extraDrawBounds.y, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);
        extraButtonTR.set(extraDrawBounds.x, extraDrawBounds.y + extraDrawBounds.height * 0.5f, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);

        // Each icon is half its button's height, placed 76% across and vertically centred (0.25
        // offset plus 0.5 size).
        settingsSprite.setSize(extraButtonTR.drawBounds.height * 0.5f, extraButtonTR.drawBounds.height * 0.5f);
        settingsSprite.setPosition(extraButtonTR.drawBounds.x + extraButtonTR.drawBounds.width * 0.76f, extraButtonTR.drawBounds.y + extraButtonTR.drawBounds.height * 0.25f);

        reportSprite.setSize(extraButtonBR.drawBounds.height * 0.5f, extraButtonBR.drawBounds.height * 0.5f);
        reportSprite.setPosition(extraButtonBR.drawBounds.x + extraButtonBR.drawBounds.width * 0.76f, extraButtonBR.drawBounds.y + extraButtonBR.drawBounds.height * 0.25f);

        avatarPlaceholder.set(picBounds.x, picBounds.y, picBounds.width, picBounds.height);
    }

}
