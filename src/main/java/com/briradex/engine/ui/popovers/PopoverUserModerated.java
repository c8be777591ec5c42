/*
 * Shows a timed popover for a moderated user, with a square avatar on the left, a tinted pane
 * holding a title, the username, an optional sub-message and a time line, plus two extra buttons,
 * Report and Settings, that show only while the popover is open. init casts the payload to UserCG
 * and builds the buttons, and updateUi then lays everything out each frame. render moves the
 * popover through fade-in, hold, fade-out and fold, while renderCachebles and renderText draw the
 * avatar and text with the same x/y tween offsets. updateInput toggles the open state and starts
 * the report or settings fragment, moving the popover's age to change how long it lives.
 */
package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.drarora.AssetProvider;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

public class PopoverUserModerated extends PopoverBase{
    /**
     * Taken from the init payload and read on every frame for its avatar and username.
     */
    public UserCG otherUser;

    /**
     * Both icon sprites are created in initExtra and sized and placed in updateUi, so updateUi
     * throws a NullPointerException if it runs before init.
     */
    Sprite settingsSprite;
    Sprite reportSprite;

    /**
     * Stays null until setSubMessage is called, and renderText skips the sub-message label while
     * it is null.
     */
    String subMessage;

    public PopoverUserModerated(EngineController engine){
        super(engine);
        // Starts empty so the time line drawn in renderText is never a null string.
        timeAgoMessage = "";
    }

    @Override
    public void collapse() {
        // Collapsing only closes the popover's extra actions. It opens no fragment.
        close();
    }

    public void init(Object payload, boolean isInScroller, float x, float y, float w, Pane parentPane, Color bgColor, String message) {
        // User specific setup.
        super.init(payload, isInScroller, x, y, w, parentPane, bgColor, message);

        // The payload must be a UserCG, and any other type throws ClassCastException here.
        this.otherUser = (UserCG)payload;

        this.message = message;

        // Runs after otherUser is set and the base init has run, because it reads extraDrawBounds
        // and the asset provider.
        initExtra();
    }

    @Override
    public void initExtra() {
        float extraPadding = engine.mindim * 0.028f;

        // Additional buttons.
        extraButtonBR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f, false);
        extraButtonBR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonBR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonBR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonBR.setWobbleReact(true);
        extraButtonBR.setLabel("Report");
        extraButtonBR.setTextIconPadding(extraPadding);
        extraButtonBR.setTextAlignment(10);
        extraButtonBR.setSound(engine.game.assetProvider.buttonSound);

        extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f, false);
        extraButtonTR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonTR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonTR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel("Settings");
        extraButtonTR.setTextIconPadding(extraPadding);
        extraButtonTR.setTextAlignment(10);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

        settingsSprite = new Sprite(engine.game.assetProvider.settings);
        reportSprite = new Sprite(engine.game.assetProvider.report);

        buttons.add(extraButtonBR);
        buttons.add(extraButtonTR);
    }

    public void onOpenClicked(){
        super.onOpenClicked();
        AssetProvider ap = engine.game.assetProvider;
        ap.playSound(ap.buttonSound, ap.getDefaultSlideVolume());



        // Does the same as the Report button in updateInput, except that it first plays the slide
        // sound and leaves the popover's age and open state alone.
        engine.state.setFocusUser(otherUser);
        engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
        engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
    }

    // Public Methods.
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        if(!visible) return;

        // Process the evolution of the popover.
        if (!isInScroller) {
            // When not in a scroller, the popover lives for maxAge seconds: it fades in over the
            // first tweenTime, holds at alpha 1, then fades out over the last tweenTime and is
            // handed to the feed once expired.
            age = age + delta;
            if (age > maxAge) {
                visible = false;

                engine.popoverManager.sendSlideToFeed(this);
                return;
            } else if (age > maxAge - tweenTime) {
                alpha = tweenTimeRatio * (maxAge - age);
            } else if (age < tweenTime) {
                alpha = tweenTimeRatio * age;
            } else {
                alpha = 1;
            }

            yTweener = (1 - alpha) * engine.mindim * 0.17f;
        }else{
            // Inside a scroller the popover only fades in and never expires.
            age = age + delta;

            if (age < tweenTime) {
                alpha = tweenTimeRatio * age;
            } else {
                alpha = 1;
            }

            yTweener = (1 - alpha) * engine.mindim * 0.17f;
        }

        // Apply the mod alpha.
        alpha *= modAlpha;

        // Wobble once fully visible, fading out over time.
        if(alpha == 1) {
            wobbleTweenAge += delta;
            wobbleTweenIntensity -= delta * 2.7f;

            if(wobbleTweenIntensity < 0) wobbleTweenIntensity = 0;

            yTweener = (float)Math.sin(wobbleTweenAge * 9) * engine.mindim * -0.05f * wobbleTweenIntensity;
        }

        // The sideways offset mirrors the vertical one, but only once the fade-out has begun.
        xTweener = 0 - yTweener;

        if(age < maxAge - tweenTime) {
            xTweener = 0;
        }

        // The full card is drawn until the fade-out has started and alpha has dropped to
        // foldThreshold. Below that it is replaced by the folding sprite.
        if ((age < maxAge - tweenTime) || alpha > foldThreshold) {

            batch.setColor(0, 0, 0, 0.5f * alpha);

            batch.draw(engine.game.assetProvider.tabbedFragShadow, drawBounds.x + xTweener, drawBounds.y + yTweener - engine.mindim * 0.02f, drawBounds.width, engine.mindim * 0.02f);

            // Draw the background.
            batch.setColor(bgColor.r, bgColor.g, bgColor.b, alpha);
            batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + yTweener, bgBounds.width, bgBounds.height - paddingTop);

            // Draw the header color.
            batch.setColor(bgColor.r * 0.7f, bgColor.g * 0.7f, bgColor.b * 0.7f, alpha);
            batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - paddingTop + yTweener, bgBounds.width, paddingTop);

            batch.setColor(1f, 1f, 1f, 0.15f * alpha);
            batch.draw(engine.game.assetProvider.crescent, bgBounds.x + xTweener, bgBounds.y + bgBounds.height  - paddingTop * 0.5f + yTweener, bgBounds.width, paddingTop * 0.5f);


            // The extra buttons and their icons also draw while opening or closing, so they fade
            // with openAlpha.
            if (isOpen || opening || closing) {
                engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, openAlpha);

                for(Button button : buttons) {
                    button.render(batch, delta);
                    button.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);
                }

                reportSprite.draw(batch, openAlpha);
                settingsSprite.draw(batch, openAlpha);
            }

            batch.setColor(1f, 1f, 1f, alpha);

            if(close != null) {
                close.set(drawBounds.x + drawBounds.width - close.bounds.width * 1.1f + xTweener, drawBounds.y + drawBounds.height - close.bounds.height * 1.1f + yTweener);
                close.renderWithAlpha(batch, delta, alpha);
            }

            if(settings != null) {
                settings.set(drawBounds.x + drawBounds.width - settings.drawBounds.getWidth() * 2.8f + xTweener, drawBounds.y + drawBounds.height * 0.08f + yTweener);
                settings.renderWithAlpha(batch, delta, alpha);
            }

            batch.setColor(1f, 1f, 1f, alpha);
        } else if(!isInScroller) {
            // anim goes from 0 at foldThreshold to 1 at alpha 0. For example, at half of
            // foldThreshold anim is 0.5, so the sprite is drawn at half size and shifted left by
            // 0.4 of the width in landscape, or 0.2 in portrait.
            float anim = 1 - (alpha / foldThreshold);

            if(engine.landscape) {
                xTweener = xTweener - drawBounds.width * anim * 0.8f;
            } else {
                xTweener = xTweener - drawBounds.width * anim * 0.4f;
            }

            // Render bound.
            engine.popoverManager.renderFoldingSprite(batch, delta, alpha, xTweener, drawBounds.x + xTweener, drawBounds.y + yTweener, drawBounds.width * (1f - anim), drawBounds.height * (1f - anim), anim);
        }
    }

    public void renderCachebles(SpriteBatch batch, float delta) {
        if(folding) return;

        // The avatar is skipped while folding, because the folding sprite stands in for the whole
        // card.
        if(otherUser.avatar != null) {
            otherUser.avatar.render(batch, delta, picBounds.x + xTweener, picBounds.y + yTweener, picBounds.width);
        }
    }

    public void renderText(SpriteBatch batch, float delta) {
        if(folding) return;

        // Gives the sub-message and time text 85% of the message size, and the time text is scaled
        // down again to 0.65 of that below.
        subMessageFontSize = messageFontSize * 0.85f;

        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, alpha);

        // The title shows the popover message, not the username, but it is drawn only when a
        // username is present.
        if(otherUser.username != null) {
            // Label content is set once, and only after the base class has sized the label.
            if(!titleLabelSet && titleLabelSized) {
                titleLabel.setContent(message);
                titleLabelSet = true;
            }
            titleLabel.setPosition(titleBounds.x + xTweener, titleBounds.y + yTweener);
            titleLabel.render(batch, delta, alpha);
        }

        if(otherUser.username != null){
            if(!messageLabelSet && messageLabelSized) {
                messageLabel.setContent(otherUser.username);
                messageLabelSet = true;
            }
            messageLabel.setPosition(messageBounds.x + xTweener, messageBounds.y + yTweener);
            messageLabel.render(batch, delta, alpha);
        }


        if(subMessage != null){
            if(!subMessageLabelSet && subMessageLabelSized) {
                subMessageLabel.setContent(subMessage);
                subMessageLabel.setColor(Color.valueOf("747474"));
                subMessageLabelSet = true;
            }
            subMessageLabel.setPosition(subMessageBounds.x + xTweener, subMessageBounds.y + yTweener);
            subMessageLabel.render(batch, delta, alpha);
        }

        //End of creating the title, now generate the other text.
        engine.game.assetProvider.fontMain.getData().setScale(subMessageFontSize * 0.65f);
        engine.game.assetProvider.fontMain.setColor(0.5f, 0.5f, 0.5f, alpha);
        // Right-aligned in timeBounds with wrapping on, and the font keeps this scale and grey
        // colour after the method returns.
        engine.game.assetProvider.fontMain.draw(batch, timeAgoMessage, timeBounds.x + xTweener, timeBounds.y + timeBounds.height * 0.98f + yTweener, timeBounds.width, Align.right, true);
    }

    // Setters / Getters.
    public void setBgColor(Color color){
        this.bgColor = color;
    }

    public void setSubMessage(String subMessage) {
        this.subMessage = subMessage;
    }

    public void updateInput(){
        // Input is handled only while the full card is drawn, with the same test as render, so a
        // folding popover ignores taps apart from the base handling.
        if (this.age < this.maxAge - this.tweenTime || this.alpha > this.foldThreshold) {
            // Check the settings button.
            if (settings.checkInputWide(4.6f, 1.7f)) {
                if (isOpen) {
                    close();
                } else {
                    open();
                }
                // Resetting age to tweenTime keeps alpha at 1 and gives the popover a full maxAge
                // minus tweenTime of life again, so it does not expire while the user interacts
                // with it.
                age = tweenTime;
            }

            // If the popover is open and ready for interaction.
            if (isOpen) {
                if(extraButtonBR.checkInput()) {
                    engine.state.setFocusUser(otherUser);
                    engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
                    engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
                    // Moving age to the start of the fade-out window makes the popover fade away
                    // while the report fragment opens.
                    age = maxAge - tweenTime;
                    close();
                }

                if(extraButtonTR.checkInput()) {
                    engine.game.openFragment(EngineController.FragmentStateType.WALL_SETTINGS, true);
                    age = maxAge - tweenTime;
                    close();
                }
            }
        }

        super.updateInput();
    }

    public void updateUi(float x, float y, float width, float parentAlpha) {
        super.updateUi(x, y, width, parentAlpha);
        // Calculate the inner content padding.
        paddingTop = drawBounds.height * 0.25f;

        // Avatar pic.
        float picWidth = drawBounds.height * 1f;
        float chatPadding = drawBounds.width * 0.01f;

        picBounds.set(drawBounds.x, drawBounds.y,  picWidth, picWidth);

        // Background bounds beside the avatar.
        bgBounds.set(drawBounds.x + picBounds.width, drawBounds.y, drawBounds.width - picBounds.width, drawBounds.height);

        float messageHeight = drawBounds.height * 0.4f;

        // With the same numbers: 475 - 100 - 4 = 371 wide.
        float messageWidth = drawBounds.width * 0.95f - picWidth - chatPadding * 0.8f;

        // The username sits between the sub-message band and the header. In the example it starts
        // 41 up and is 35 tall, and the sub-message starts 5 up and is 40 tall.
        messageBounds.set(bgBounds.x + chatPadding, drawBounds.y + drawBounds.height * 0.01f + messageHeight, messageWidth, drawBounds.height - paddingTop - messageHeight);
        subMessageBounds.set(bgBounds.x + chatPadding, drawBounds.y + drawBounds.height * 0.05f, messageWidth, messageHeight);
        titleBounds.set(bgBounds.x + chatPadding, drawBounds.y + drawBounds.height - paddingTop, messageWidth, paddingTop);
        timeBounds.set(bgBounds.x + chatPadding, drawBounds.y + drawBounds.height * 0.01f, messageWidth, drawBounds.height * 0.08f);

        // Handle the extra buttons.
        extraButtonBR.set(extraDrawBounds.x, extraDrawBounds.y, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);
        extraButtonTR.set(extraDrawBounds.x, extraDrawBounds.y + extraDrawBounds.height * 0.5f, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);

        // Each icon is a square half the button's height, offset a quarter of the height up, so it
        // is centred vertically at 76% of the button's width.
        float settingsSpriteW = extraButtonTR.drawBounds.height * 0.5f;
        settingsSprite.setSize(settingsSpriteW, settingsSpriteW);
        settingsSprite.setPosition(extraButtonTR.drawBounds.x + extraButtonTR.drawBounds.width * 0.76f, extraButtonTR.drawBounds.y + extraButtonTR.drawBounds.height * 0.25f);

        float reportSpriteW = extraButtonBR.drawBounds.height * 0.5f;
        reportSprite.setSize(reportSpriteW, reportSpriteW);
        reportSprite.setPosition(extraButtonBR.drawBounds.x + extraButtonBR.drawBounds.width * 0.76f, extraButtonBR.drawBounds.y + extraButtonBR.drawBounds.height * 0.25f);
    }
}
