/*
 * Shows one feed card for another user's gifted charm item: an avatar on the left, a username
 * title, a message split into main and sub text, a time line and an item thumbnail on the right.
 * init takes a UserCG payload and creates the Report and Settings buttons through initExtra, and
 * updateUi re-lays every bound from drawBounds. updateUi positions the buttons, sprites and
 * placeholder that initExtra created. render advances age to fade the card in, wobble it and,
 * outside a scroller, fade and fold it away before passing it to the feed. renderCachebles and
 * renderText draw the avatar, thumbnail and labels with the same xTweener and yTweener offsets.
 * updateInput sends taps to the profile, the open/close toggle, or the report and wall-settings
 * fragments.
 */
package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.CharmItem;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

public class PopoverUserGiftedCharmItem extends PopoverBase {

    /**
     * The user the card is about: set from the init payload, and read for the avatar, the title
     * text and the focus user on profile or report taps.
     */
    public UserCG otherUser;
    /**
     * Sits over picBounds to catch taps on the avatar; it is not added to buttons, so the
     * open-state loop in render does not draw it.
     */
    Button avatarPlaceholder;

    // Capsule specific variables
    StoreManager.ItemBase itemBase;
    int charmId;
    int charmItemUniqueId;

    /**
     * Icons drawn on top of the two extra buttons at openAlpha; updateUi sizes and places them
     * each time it runs.
     */
    Sprite settingsSprite;
    Sprite reportSprite;

    /**
     * Set through setCharmItem and handed to both the net manager and the store manager when the
     * card is opened.
     */
    CharmItem focusCharmItem;

    public PopoverUserGiftedCharmItem(EngineController ctx) {
        super(ctx);


        // Starts empty, so the time line in renderText draws no glyphs until something assigns a
        // message.
        timeAgoMessage = "";
    }

    @Override
    public void init(Object payload, boolean isInScroller, float x, float y, float w, Pane parentPane, Color bgColor, String message) {
        super.init(payload, isInScroller, x, y, w, parentPane, bgColor, message);

        // payload must be a UserCG; any other type throws ClassCastException here.
        this.otherUser = (UserCG) payload;
        this.message = message;

    // capsuleSpecific stuff
        initExtra();

        // These run after initExtra, so all three labels draw white over the coloured pane.
        subMessageLabel.setColor(Color.WHITE);
        messageLabel.setColor(Color.WHITE);
        titleLabel.setColor(Color.WHITE);

    }

    @Override
    public void initExtra() {
        // 2.8% of the smaller screen dimension, used as the gap between a button's label and its
        // icon.
        float tinyCircleTextSize = engine.mindim * 0.028f;
        // Both extra buttons start on the same rectangle; updateUi later moves the Report button
        // to the bottom of extraDrawBounds and Settings to its upper half.
        extraButtonBR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f, false);
        extraButtonBR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonBR.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        extraButtonBR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonBR.setWobbleReact(true);
        extraButtonBR.setLabel("Report");
        extraButtonBR.setTextIconPadding(tinyCircleTextSize);
        extraButtonBR.setTextAlignment(10);
        extraButtonBR.setSound(engine.game.assetProvider.buttonSound);

        extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f, false);
        extraButtonTR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonTR.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        extraButtonTR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel("Settings");
        extraButtonTR.setTextIconPadding(tinyCircleTextSize);
        extraButtonTR.setTextAlignment(10);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

        avatarPlaceholder = new Button(engine, picBounds.x, picBounds.y, picBounds.width, picBounds.height, false);
        avatarPlaceholder.setTexture(engine.game.assetProvider.buttonRightBubble);
        avatarPlaceholder.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        avatarPlaceholder.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        avatarPlaceholder.setWobbleReact(true);
        avatarPlaceholder.setSound(engine.game.assetProvider.buttonSound);

        settingsSprite = new Sprite(engine.game.assetProvider.settings);
        reportSprite = new Sprite(engine.game.assetProvider.report);

        // Only these two go into buttons, so they are what the render loop draws while the card is
        // open, closing or opening.
        buttons.add(extraButtonBR);
        buttons.add(extraButtonTR);
    }

    @Override
    public void onOpenClicked() {
        super.onOpenClicked();

        // The item info is requested and the store focus is set before the focus fragment opens,
        // so that fragment has an item when it appears.
        engine.netManager.getCharmItemInfo(focusCharmItem);
        engine.storeManager.setFocusCharmItem(focusCharmItem);

        engine.game.openFragment(EngineController.FragmentStateType.CHARM_ITEM_FOCUS, false);

        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
    }

    @Override
    public void render(SpriteBatch batch, float deltaTime) {
        super.render(batch, deltaTime);

        if (visible) {

            // Tweening and folding
            if (isInScroller) {
                // Inside a scroller the card only fades in and then stays. The vertical offset
                // shrinks as alpha rises. For example, with mindim 1000 and alpha 0.5, yTweener is
                // 0.5 × 1000 × 0.17 = 85.
                age += deltaTime;

                if (age < tweenTime) {
                    alpha = tweenTimeRatio * age;
                } else {
                    alpha = 1.0f;
                }
                yTweener = (1.0f - alpha) * engine.mindim * 0.17f;

            } else {
                // A standalone card has a limited life: once age passes maxAge it hides, hands
                // itself to the feed and returns without drawing this frame.
                age += deltaTime;

                if (age > maxAge) {
                    this.visible = false;
                    engine.popoverManager.sendSlideToFeed(this);
                    return;
                }

                // The fade-out test comes first, so in the last tweenTime seconds alpha falls with
                // the time left, (maxAge − age) × tweenTimeRatio.
                if (age > maxAge - tweenTime)
                    alpha = ((maxAge - age) * tweenTimeRatio);
                else if (age < tweenTime)
                    alpha = (age * tweenTimeRatio);
                else
                    alpha = 1.0f;

                yTweener = (1.0f - alpha) * engine.mindim * 0.17f;
            }

            // At full alpha the slide offset becomes a damped sine, 9 rad/s with an amplitude of
            // 0.05 × mindim × intensity. Intensity drops 2.7 per second and is clamped at 0.
            // Starting from 1, it is 0.46 after 0.2 s and 0 after about 0.37 s.
            if (alpha == 1.0f) {
                wobbleTweenAge += deltaTime;
                wobbleTweenIntensity -= deltaTime * 2.7f;

                if (wobbleTweenIntensity < 0.0f) {
                    wobbleTweenIntensity = 0.0f;
                }

                yTweener = (float) Math.sin(wobbleTweenAge * 9.0f) * engine.mindim * -0.05f * (wobbleTweenIntensity);
            }
            // The sideways shift mirrors the vertical one, but it is zeroed until the fade-out
            // window begins, so the card drifts sideways only while leaving.
            xTweener = (yTweener * -1.0f);

            if (age < maxAge - tweenTime) {
                xTweener = 0.0f;
            }

            // The full card draws until the fade-out window has begun and alpha has dropped to
            // foldThreshold; after that the folding sprite replaces it.
            if (age < maxAge - tweenTime || alpha > foldThreshold) {

                // Shadow

                batch.setColor(0.0f, 0.0f, 0.0f, alpha * 0.5f);
                batch.draw(engine.game.assetProvider.tabbedFragShadow, drawBounds.x + xTweener, drawBounds.y + yTweener - engine.mindim * 0.02f, drawBounds.width, engine.mindim * 0.02f);

                // Background
                batch.setColor(bgColor.r, bgColor.g, bgColor.b, alpha);
                batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + yTweener, bgBounds.width, bgBounds.height - paddingTop);

                // Top Background
                batch.setColor(bgColor.r * 0.7f, bgColor.g * 0.7f, bgColor.b * 0.7f, alpha);
                batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - paddingTop + yTweener, bgBounds.width, paddingTop);

                // Bottom highlight crescent
                batch.setColor(1.0f, 1.0f, 1.0f, alpha * 0.15f);
                batch.draw(engine.game.assetProvider.crescent, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - paddingTop * 0.5f + yTweener, bgBounds.width, paddingTop * 0.5f);

                // The extra buttons and their icons use openAlpha rather than alpha, so they fade
                // with the open animation and not the card's fade.
                if (isOpen || opening || closing) {
                    engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, openAlpha);
                    for (Button button : buttons) {
                        button.render(batch, deltaTime);
                        button.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);
                    }

                    reportSprite.draw(batch, openAlpha);
                    settingsSprite.draw(batch, openAlpha);

                }

                // Close button
                batch.setColor(1.0f, 1.0f, 1.0f, alpha);
                if (close != null) {
                    // Close and settings are re-placed every frame from drawBounds plus the tween
                    // offsets, so they move with the wobble and the fold.
                    close.set(drawBounds.x + drawBounds.width - close.bounds.width * 1.1f + xTweener, drawBounds.y + drawBounds.height - close.bounds.height * 1.1f + yTweener);
                    close.render(batch, deltaTime);
                }

                if (settings != null) {
                    settings.set(drawBounds.x + drawBounds.width - settings.drawBounds.getWidth() * 2.8f + xTweener, drawBounds.y + drawBounds.height * 0.08f + yTweener);
                    settings.renderWithAlpha(batch, deltaTime, alpha);
                }

                batch.setColor(1.0f, 1.0f, 1.0f, alpha);
            } else {
                // Folding out
                float foldRatio = 1.0f - alpha / foldThreshold;
                if (engine.landscape) {
                    xTweener -= drawBounds.width * foldRatio * 0.8f;
                } else {
                    xTweener -= drawBounds.width * foldRatio * 0.4f;
                }
                engine.popoverManager.renderFoldingSprite(batch, deltaTime, alpha, xTweener, drawBounds.x + xTweener, drawBounds.y + yTweener, drawBounds.width * (1.0f - foldRatio), (1.0f - foldRatio) * drawBounds.height, foldRatio);
            }
        }
    }

    @Override
    public void renderCachebles(SpriteBatch batch, float deltaTime) {

        // Skipped while folding, because the folding sprite stands in for the whole card.
        if (!folding) {

            // Avatar splash
            if (otherUser.avatar != null) {
                otherUser.avatar.render(batch, deltaTime, picBounds.x + xTweener, picBounds.y + yTweener, picBounds.width);
            }

            // Item capsule render
            if (itemBase != null) {
                // The thumbnail is 0.7 × card height wide, and its height is that width divided by
                // the image's width/height ratio. A ratio of 2 gives a height of 0.35 × the card
                // height.
                itemBase.getImageThumbnail().render(batch, deltaTime, drawBounds.x + drawBounds.width * 0.79f + xTweener, drawBounds.y + drawBounds.height * 0.11f + yTweener, drawBounds.height * 0.7f, (drawBounds.height * 0.7f) / itemBase.getImageThumbnail().getWidthOverHeight(), modAlpha);
            }
        }
    }

    @Override
    public void renderText(SpriteBatch batch, float deltaTime) {

        if (!folding) {

            // Text rendering

            subMessageFontSize = messageFontSize * 0.85f;
            engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, alpha);

            // Reset on every call; it holds text only in the one frame where the labels are first
            // filled.
            String subType = "";
            if (otherUser.username != null) {
                // The title is set once, only after the label reports itself sized; titleLabelSet
                // stops it being rebuilt every frame.
                if (!titleLabelSet && titleLabelSized) {
                    titleLabel.setContent((String.format("%s", otherUser.username)));
                    titleLabelSet = true;
                }
                titleLabel.setPosition(titleBounds.x + xTweener, titleBounds.y + yTweener);
                titleLabel.render(batch, deltaTime, alpha);
            }

            String capsuleText = message;
            if (capsuleText != null) {
                if (!subMessageLabelSet && subMessageLabelSized) {
                    // Text before "<subl>" goes to messageLabel and text after its 6 characters
                    // goes to subMessageLabel. "Sent a gift<subl>Charm" gives "Sent a gift" and
                    // "Charm". With no marker, or a marker at index 0, the whole text becomes the
                    // message and the sub label is empty.
                    int subIndex = capsuleText.indexOf("<subl>");
                    String newMessage = "";
                    if (subIndex > 0) {
                        newMessage = capsuleText.substring(0, subIndex);
                        subType = capsuleText.substring(subIndex + 6, capsuleText.length());
                    } else {
                        newMessage = capsuleText;
                    }

                    subMessageLabel.setContent(subType);
                    subMessageLabelSet = true;
                    messageLabel.setContent(newMessage);
                }
                subMessageLabel.setPosition(subMessageBounds.x + xTweener, subMessageBounds.y + yTweener);
                subMessageLabel.render(batch, deltaTime, alpha);
                messageLabel.setPosition(messageBounds.x + xTweener, messageBounds.y + yTweener);
                messageLabel.render(batch, deltaTime, alpha);
            }

            // Time ago
            engine.game.assetProvider.fontMain.getData().setScale(subMessageFontSize * 0.65f);
            engine.game.assetProvider.fontMain.setColor(0.8f, 0.8f, 0.8f, alpha);
            // 16 is libGDX's Align.right, so the time hugs the right edge of timeBounds and wraps
            // within its width.
            engine.game.assetProvider.fontMain.draw(batch, timeAgoMessage, timeBounds.x + xTweener, timeBounds.y + timeBounds.height * 0.98f + yTweener, timeBounds.width, 16, true);

        }
    }

    /**
     * A non-null itemBase is what lets renderCachebles draw the thumbnail.
     */
    public void setCapsuleImage(StoreManager.ItemBase itemBase, int ormId, int ormUniqueId) {
        this.itemBase = itemBase;
        this.charmId = ormId;
        this.charmItemUniqueId = ormUniqueId;

    }

    public void setCharmItem(CharmItem charmItem) {
        this.focusCharmItem = charmItem;
    }

    @Override
    public void updateInput() {

        // Same test as render: input is ignored once the card has started folding.
        if (age < maxAge - tweenTime || alpha > foldThreshold) {

            // An avatar tap returns at once. While the avatar is held down, the other buttons and
            // super.updateInput are skipped too.
            if (avatarPlaceholder.checkInput()) {

                engine.state.setFocusUser(otherUser);
                engine.game.openFragment(EngineController.FragmentStateType.PROFILE, true);
                return;
            }

            if (avatarPlaceholder.depressed) {
                return;
            }


            // Toggling resets age to tweenTime. This keeps alpha full and, for a standalone card,
            // restarts its life. With maxAge 5 and tweenTime 0.5, that leaves 4.5 s before it
            // expires.
            if (settings.checkInputWide(4.6f, 1.7f)) {
                if (isOpen) {
                    close();
                } else {
                    open();
                }
                age = tweenTime;
            }

            if (isOpen) {
                // Report focuses the user, targets USER and opens the report fragment. It then
                // sets age to the start of the fade-out window, so a standalone card begins
                // leaving at once.
                if (extraButtonBR.checkInput()) {

                    engine.state.setFocusUser(otherUser);
                    engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
                    engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
                    age = maxAge - tweenTime;
                    close();
                }

                if (extraButtonTR.checkInput()) {
                    engine.game.openFragment(EngineController.FragmentStateType.WALL_SETTINGS, true);
                    age = maxAge - tweenTime;
                    close();
                }

            }
        }

        super.updateInput();
    }

    @Override
    public void updateUi(float x, float y, float width, float parentAlpha) {
        super.updateUi(x, y, width, parentAlpha);

        // With a 600×100 drawBounds: paddingTop is 25, the avatar is 100×100 and the pane is 500
        // wide at x+100. Padding is 12, captionWidth is 476 and realTextWidth is 399.84.
        this.paddingTop = drawBounds.height * 0.25f;
        float capsuleHeight = drawBounds.height * 1.0f;
        float capsuleWidth = capsuleHeight;
        float padding = drawBounds.width * 0.02f;

        picBounds.set(drawBounds.x, drawBounds.y, capsuleWidth, capsuleHeight);
        bgBounds.set(drawBounds.x + picBounds.width, drawBounds.y, drawBounds.width - picBounds.width, drawBounds.height);

        float halfHeight = drawBounds.height * 0.5f;
        float captionWidth = drawBounds.width - capsuleWidth - padding * 2.0f;
        float realTextWidth = captionWidth * 0.84f;

        messageBounds.set(bgBounds.x + padding + padding, drawBounds.y + drawBounds.height * 0.01f + halfHeight, realTextWidth - drawBounds.width * 0.08f, drawBounds.height - paddingTop - halfHeight);

        subMessageBounds.set(bgBounds.x + padding + padding, drawBounds.y + drawBounds.height * 0.01f, realTextWidth * 0.87f, halfHeight);
        titleBounds.set(bgBounds.x + padding + padding, drawBounds.y + drawBounds.height - paddingTop, realTextWidth, paddingTop);
        timeBounds.set(bgBounds.x + padding, drawBounds.y + drawBounds.height * 0.01f, realTextWidth * 0.9f, halfHeight * 0.22f);


        // Button heights scale with openAlpha, so the buttons collapse to zero height when the
        // card is closed.
        extraButtonBR.set(extraDrawBounds.x, extraDrawBounds.y, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);
        extraButtonTR.set(extraDrawBounds.x, extraDrawBounds.y + extraDrawBounds.height * 0.5f, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);

        // The icons are half the button height, placed at 76% of its width; the 0.25 offset
        // centres them vertically.
        settingsSprite.setSize(extraButtonTR.drawBounds.height * 0.5f, extraButtonTR.drawBounds.height * 0.5f);
        settingsSprite.setPosition(extraButtonTR.drawBounds.x + extraButtonTR.drawBounds.width * 0.76f, extraButtonTR.drawBounds.y + extraButtonTR.drawBounds.height * 0.25f);

        reportSprite.setSize(extraButtonBR.drawBounds.height * 0.5f, extraButtonBR.drawBounds.height * 0.5f);
        reportSprite.setPosition(extraButtonBR.drawBounds.x + extraButtonBR.drawBounds.width * 0.76f, extraButtonBR.drawBounds.y + extraButtonBR.drawBounds.height * 0.25f);

        // The placeholder follows picBounds, so its tap area matches where the avatar is drawn.
        avatarPlaceholder.set(picBounds.x, picBounds.y, picBounds.width, picBounds.height);
    }
}
