/*
 * Shows a user-related notification card with the other user's avatar, a VIP badge, the username
 * as title, a two-part message and a time line, plus a panel that can open to reveal "Report" and
 * "Settings" buttons. init casts the payload to the user and calls initExtra, which builds the two
 * buttons and icon sprites; updateUi must run after that, because it lays out those buttons and
 * sprites along with every text and image bound. render drives an age-based animation that fades
 * the card in, wobbles it, and outside a scroller fades and folds it out before handing it to the
 * feed. renderCachebles and renderText draw on top using the same xTweener and yTweener offsets.
 * updateInput toggles the panel and routes the extra buttons to the report or wall-settings
 * fragments.
 */
package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.VipBadgeImage;

public class PopoverUserGiftedVIP extends PopoverBase {

    /**
     * Set from the init payload; it supplies the avatar and username and becomes the focus user
     * for the profile and report fragments.
     */
    public UserCG otherUser;
    /**
     * Stays null until setVipPopupBadge is called, and renderCachebles skips the badge while it is
     * null.
     */
    VipBadgeImage vipPopupBadge;


    /**
     * Icons drawn beside the two extra buttons; they are created in initExtra and sized every
     * frame in updateUi.
     */
    Sprite settingsSprite, reportSprite;


    public PopoverUserGiftedVIP(EngineController engine) {
        super(engine);

        // Starts empty so that the time line drawn in renderText has a string to draw even when
        // none is set.
        timeAgoMessage = "";
    }


    @Override
    public void init(Object payload, boolean isInScroller, float x, float y, float w, Pane parentPane, Color bgColor, String message) {
        super.init(payload, isInScroller, x, y, w, parentPane, bgColor, message);

        // The cast throws ClassCastException if the payload is not a UserCG.
        this.otherUser = (UserCG) payload;
        this.message = message;

        // Must come before any updateUi call, which repositions the buttons and sprites created
        // here.
        initExtra();

        subMessageLabel.setColor(Color.WHITE);
        messageLabel.setColor(Color.WHITE);
        titleLabel.setColor(Color.WHITE);
    }


    @Override
    public void initExtra() {

        float textInternalPadding = engine.mindim * 0.028f;
        // Both buttons start with the same bounds; updateUi moves them apart on every layout pass.
        extraButtonBR = new com.briradex.engine.ui.element.Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f, false);
        extraButtonBR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonBR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonBR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonBR.setWobbleReact(true);
        extraButtonBR.setLabel("Report");
        extraButtonBR.setTextIconPadding(textInternalPadding);
        extraButtonBR.setTextAlignment(10);

        extraButtonBR.setSound(engine.game.assetProvider.buttonSound);

        extraButtonTR = new com.briradex.engine.ui.element.Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f, false);
        extraButtonTR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonTR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonTR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel("Settings");
        extraButtonTR.setTextIconPadding(textInternalPadding);
        extraButtonTR.setTextAlignment(10);

        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

        settingsSprite = new Sprite(engine.game.assetProvider.settings);
        reportSprite = new Sprite(engine.game.assetProvider.report);

        // Adding them to buttons is what lets the render loop draw them and their labels.
        this.buttons.add(extraButtonBR);
        this.buttons.add(extraButtonTR);
    }


    @Override
    public void onOpenClicked() {
        super.onOpenClicked();

        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
        engine.state.setFocusUser(otherUser);
        // Sets the focus user before opening the profile fragment, so the profile shows this
        // card's user.
        engine.game.openFragment(EngineController.FragmentStateType.PROFILE, true);
    }


    @Override
    public void render(SpriteBatch spriteBatch, float deltaTime) {
        super.render(spriteBatch, deltaTime);

        if(visible) {
            if(!isInScroller) {
                // Outside a scroller the card has a full lifetime: it fades in over tweenTime,
                // holds, fades out over the last tweenTime, then expires. With maxAge 5, tweenTime
                // 0.5, tweenTimeRatio 2 and age 4.75, alpha is (5 - 4.75) * 2 = 0.5.
                age += deltaTime;

                if(age > maxAge) {
                    this.visible = false;
                    engine.popoverManager.sendSlideToFeed(this);
                    // Returning here stops a card that was just hidden from drawing anything this
                    // frame.
                    return;
                } else if(age > maxAge - tweenTime) {
                    alpha = (maxAge - age) * tweenTimeRatio;
                } else if(age < tweenTime) {
                    alpha = age * tweenTimeRatio;
                } else {
                    alpha = 1f;
                }

                yTweener = (1f - alpha) * engine.mindim * 0.17f;
            } else {
                // Inside a scroller the card never expires; only the fade-in applies.
                age += deltaTime;

                if(age < tweenTime) {
                    alpha = age * tweenTimeRatio;
                } else {
                    alpha = 1f;
                }

                yTweener = (1f - alpha) * engine.mindim * 0.17f;
            }

            // Once fully visible, the wobble replaces the slide offset and decays by 2.7 per
            // second, so an intensity of 1 settles to 0 in about 0.37 s.
            if(alpha == 1f) {
                wobbleTweenAge += deltaTime;

                wobbleTweenIntensity -= deltaTime * 2.7f;

                if(wobbleTweenIntensity < 0f)
                    wobbleTweenIntensity = 0;

                yTweener = (float) Math.sin(wobbleTweenAge * 9f) * engine.mindim * -0.05f * wobbleTweenIntensity;
            }


            // Horizontal drift mirrors the vertical offset, but only within the fade-out window;
            // before that it is zeroed.
            xTweener = -yTweener * 1f;

            if(age < maxAge - tweenTime)
                xTweener = 0f;

            if(!(age < maxAge - tweenTime)) {
                if (!(alpha > foldThreshold)) {

                    // During fade-out, once alpha drops to foldThreshold, the folding sprite takes
                    // the card's place. With a threshold of 0.4 and alpha 0.1, foldAmount is 0.75:
                    // the size shrinks to 25% and the shift is 0.6 of the width in landscape, or
                    // 0.3 in portrait.
                    float foldAmount = 1f - (alpha / foldThreshold);

                    if(engine.landscape)
                        xTweener -= drawBounds.width * foldAmount * 0.8f;
                    else
                        xTweener -= drawBounds.width * foldAmount * 0.4f;

                    engine.popoverManager.renderFoldingSprite(spriteBatch, deltaTime, alpha, xTweener, xTweener + drawBounds.x, yTweener + drawBounds.y, drawBounds.width * (1f - foldAmount), drawBounds.height * (1f - foldAmount), foldAmount);
                    // Returning skips the normal card drawing while it folds.
                    return;
                }
            }

            spriteBatch.setColor(0f, 0f, 0f, alpha * 0.5f);
            // A thin shadow strip sits just below the card at half the card's alpha.
            spriteBatch.draw(engine.game.assetProvider.tabbedFragShadow, drawBounds.x + xTweener, drawBounds.y + yTweener - engine.mindim * 0.02f, drawBounds.width, engine.mindim * 0.02f);

            spriteBatch.setColor(bgColor.r, bgColor.g, bgColor.b, alpha);

            // The body pane fills the background bounds minus the header; the header strip above
            // it is drawn at 70% of bgColor with height paddingTop.
            spriteBatch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + yTweener, bgBounds.width, bgBounds.height - paddingTop);

            spriteBatch.setColor(bgColor.r * 0.7f, bgColor.g * 0.7f, bgColor.b * 0.7f, alpha);
            spriteBatch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - paddingTop + yTweener, bgBounds.width, paddingTop);

                spriteBatch.setColor(1f, 1f, 1f, alpha * 0.15f);
                // A faint crescent covers the top half of the header.
                spriteBatch.draw(engine.game.assetProvider.crescent, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - (paddingTop * 0.5f) + yTweener, bgBounds.width, paddingTop * 0.5f);

            // The extra buttons and their icons show during opening and closing as well as while
            // open, and fade with openAlpha.
            if(isOpen || opening || closing) {
                engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, openAlpha);
                for (com.briradex.engine.ui.element.Button button : this.buttons) {
                    button.render(spriteBatch, deltaTime);
                    button.renderText(spriteBatch, engine.game.assetProvider.fontMain, .65f, engine.game.assetProvider.fontScaleXSmall);
                }

                reportSprite.draw(spriteBatch, openAlpha);
                settingsSprite.draw(spriteBatch, openAlpha);
            }

            spriteBatch.setColor(1f, 1f, 1f, alpha);

            if(close != null) {
                // Keeps the close control pinned to the top-right corner with a 10% inset,
                // following the animation offsets.
                close.set(drawBounds.x + drawBounds.width - close.bounds.width * 1.1f + xTweener, drawBounds.y + drawBounds.height - close.bounds.height * 1.1f + yTweener);
                close.render(spriteBatch, deltaTime);
            }


            if(settings != null) {
                settings.set(drawBounds.x + drawBounds.width - settings.drawBounds.getWidth() * 2.8f + xTweener, drawBounds.y + drawBounds.height * 0.08f + yTweener);
                settings.renderWithAlpha(spriteBatch, deltaTime, alpha);
            }


            // Resets the batch color so that later draws are not tinted by this card's alpha.
            spriteBatch.setColor(1f, 1f, 1f, alpha);
        }
    }


    @Override
    public void renderCachebles(SpriteBatch spriteBatch, float deltaTime) {
        // While folding, the folding sprite stands in for the card, so no avatar or badge is
        // drawn.
        if(folding)
            return;

        if(otherUser.avatar != null) {
            otherUser.avatar.render(spriteBatch, deltaTime, picBounds.x + xTweener, picBounds.y + yTweener, picBounds.width);
        }

        if(vipPopupBadge != null) {
            // The width is half the card height and the height divides that by the badge's
            // width-over-height, which keeps its aspect ratio; a 100-high card with ratio 2 gives
            // 50 by 25. It fades with modAlpha, not alpha.
            vipPopupBadge.render(spriteBatch, deltaTime,
                drawBounds.x + drawBounds.width * 0.82f + xTweener,
                drawBounds.y + drawBounds.height * 0.37f + yTweener,
                drawBounds.height * 0.5f,
                drawBounds.height * 0.5f / vipPopupBadge.getWidthOverHeight(),
                modAlpha
                );
        }
    }


    @Override
    public void renderText(SpriteBatch spriteBatch, float deltaTime) {
        if(folding)
            return;

        subMessageFontSize = messageFontSize * 0.85f;

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, alpha);

        if(otherUser.username != null) {
            // The title content is assigned once, and only after the label reports it has been
            // sized; positioning and rendering still run every frame.
            if(!titleLabelSet && titleLabelSized) {
                titleLabel.setContent("" + otherUser.username);
                titleLabelSet = true;
            }

            this.titleLabel.setPosition(titleBounds.x + xTweener, titleBounds.y + yTweener);
            titleLabel.render(spriteBatch, deltaTime, alpha);
        }

        if(message != null) {
            // The message is split only once. "Gifted you VIP<subl>30 days" becomes "Gifted you
            // VIP" and "30 days". A marker at index 0 fails the > 0 test, so the whole text,
            // marker included, goes to the main label.
            if(!subMessageLabelSet && subMessageLabelSized) {
                String subTxt = "";
                String txt = message;

                // text after the "<subl>" marker goes to the sub message label
                int subInd = txt.indexOf("<subl>");
                if (subInd > 0) {
                    txt = this.message.substring(0, subInd);
                    // The 6 skips the length of "<subl>".
                    subTxt = this.message.substring(subInd + 6, this.message.length());
                }

                subMessageLabel.setContent(subTxt);
                subMessageLabelSet = true;

                messageLabel.setContent(txt);
            }

            this.subMessageLabel.setPosition(subMessageBounds.x + xTweener, subMessageBounds.y + yTweener);
            subMessageLabel.render(spriteBatch, deltaTime, alpha);

            this.messageLabel.setPosition(messageBounds.x + xTweener, messageBounds.y + yTweener);
            this.messageLabel.render(spriteBatch, deltaTime, alpha);
        }


        // The time line uses 65% of the sub-message size in light grey and wraps within the width
        // of timeBounds.
        engine.game.assetProvider.fontMain.getData().setScale(subMessageFontSize * 0.65f);
        engine.game.assetProvider.fontMain.setColor(0.8f, 0.8f, 0.8f, alpha);
        engine.game.assetProvider.fontMain.draw(spriteBatch, timeAgoMessage, timeBounds.x + xTweener, timeBounds.y + timeBounds.height * 0.98f + yTweener, timeBounds.width, 16, true);
    }


    public void setVipPopupBadge(VipBadgeImage vipPopupBadge) {
        this.vipPopupBadge = vipPopupBadge;
    }


    @Override
    public void updateInput() {

        // Input is accepted only before fade-out begins or while alpha is still above the fold
        // threshold.
        if(age < maxAge - tweenTime || alpha > foldThreshold) {

            if(settings.checkInputWide(4.6f, 1.7f)) {
                if(isOpen) {
                    close();
                } else {
                    open();
                }

                // Resetting age to tweenTime restarts the hold period, so interacting postpones
                // expiry without replaying the fade-in.
                age = tweenTime;
            }

            if(isOpen) {
                if (extraButtonBR.checkInput()) {

                    engine.state.setFocusUser(otherUser);
                    engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
                    engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);

                    // Jumping age to the start of fade-out makes the card fade and fold away after
                    // navigating.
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

        // The header takes the top quarter of the card's height.
        this.paddingTop = drawBounds.height * 0.25f;

        // A square picture, as wide as the card is tall, sits at the left and the background fills
        // the rest. For a 400x100 card, the picture is 100x100, padding is 8, text starts at
        // bgBounds.x + 16, and the title width is 400 - 100 - 16 = 284.
        float picSize = drawBounds.height * 1f;
        float padding = drawBounds.width * 0.02f;

        picBounds.set(drawBounds.x, drawBounds.y, picSize, picSize);
        bgBounds.set(drawBounds.x + picBounds.width, drawBounds.y, drawBounds.width - picBounds.width, drawBounds.height);

        messageBounds.set(bgBounds.x + padding + padding, drawBounds.y + drawBounds.height * 0.01f + drawBounds.height * 0.5f, drawBounds.width - picSize - padding - padding - drawBounds.width * 0.08f, drawBounds.height - paddingTop - drawBounds.height * 0.5f);
        subMessageBounds.set(bgBounds.x + padding + padding, drawBounds.y + drawBounds.height * 0.01f, drawBounds.width - picSize - padding - padding, drawBounds.height * 0.5f);
        titleBounds.set(bgBounds.x + padding + padding, drawBounds.y + drawBounds.height - paddingTop, drawBounds.width - picSize - padding - padding, paddingTop);
        timeBounds.set(bgBounds.x + padding, drawBounds.y + drawBounds.height * 0.01f, (drawBounds.width - picSize - padding - padding) * 0.9f, drawBounds.height * 0.5f * 0.22f);

        // The report button sits at the bottom of the extra panel and settings sits halfway up;
        // both heights scale with openAlpha, so they grow as the panel opens.
        extraButtonBR.set(extraDrawBounds.x, extraDrawBounds.y, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);
        extraButtonTR.set(extraDrawBounds.x, extraDrawBounds.y + extraDrawBounds.height * 0.5f, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);


        // Each icon is half its button's height, set at 76% of the button's width and vertically
        // centred by the 0.25 offset.
        settingsSprite.setSize(extraButtonTR.drawBounds.height * 0.5f, extraButtonTR.drawBounds.height * 0.5f);
        settingsSprite.setPosition(extraButtonTR.drawBounds.x + extraButtonTR.drawBounds.width * 0.76f, extraButtonTR.drawBounds.y + extraButtonTR.drawBounds.height * 0.25f);

        reportSprite.setSize(extraButtonBR.drawBounds.height * 0.5f, extraButtonBR.drawBounds.height * 0.5f);
        reportSprite.setPosition(extraButtonBR.drawBounds.x + extraButtonBR.drawBounds.width * 0.76f, extraButtonBR.drawBounds.y + extraButtonBR.drawBounds.height * 0.25f);
    }
}
