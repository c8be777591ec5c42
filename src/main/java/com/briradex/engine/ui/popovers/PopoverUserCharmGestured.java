/*
 * Shows another user's slide: avatar, username, a two-part message, a time-ago string, an optional
 * charm thumbnail, and a fold-out panel with Report and Settings buttons. init casts the payload
 * to that user and builds the labels and extra buttons. updateUi lays out every bounds rectangle
 * from drawBounds. render advances age into alpha and the xTweener/yTweener offsets.
 * renderCachebles and renderText then draw the avatar, charm and text at the offsets render last
 * set. updateInput sends taps to the settings toggle, the extra buttons or the charm, and hands
 * any other tap to the base class.
 */
package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CharmImageThumbnail;
import com.briradex.engine.ui.element.Pane;

public class PopoverUserCharmGestured extends PopoverBase {
    /**
     * The user whose avatar and username this slide shows; set from the init payload.
     */
    public UserCG otherUser;
    /**
     * Id looked up in the store manager when the charm area is tapped.
     */
    int userCharmId;

    Sprite reportSprite;
    Sprite settingsSprite;
    /**
     * Stays null until setCharmImageThumbnail is called; while null no charm is drawn and the
     * placeholder keeps its initial 1x1 bounds.
     */
    CharmImageThumbnail charmImageThumbnail;
    /**
     * Recomputed on every renderCachebles call from drawBounds and the thumbnail's aspect ratio.
     */
    Rectangle charmBounds;
    boolean charmHasBeenSized;
    /**
     * Button used only to hit-test the charm; renderCachebles copies charmBounds into it each
     * frame, so it tracks the drawn charm.
     */
    Button charmPlaceholder;

    public PopoverUserCharmGestured(EngineController engine) {
        super(engine);

        // Starts empty, so renderText draws no time label until something assigns this field.
        this.timeAgoMessage = "";
    }

    @Override
    public void init(Object payload, boolean isInScroller, float x, float y, float w, Pane parentPane, Color bgColor, String message) {
        super.init(payload, isInScroller, x, y, w, parentPane, bgColor, message);

        // payload must be a UserCG or the cast throws. otherUser is then read without null checks in
        // renderCachebles and renderText.
        this.otherUser = (UserCG) payload;

        this.message = message;
        // initExtra reads extraDrawBounds and appends to buttons, so it runs after super.init.
        initExtra();

        subMessageLabel.setColor(Color.WHITE);
        messageLabel.setColor(Color.WHITE);
        titleLabel.setColor(Color.WHITE);

        // Created after initExtra with dummy bounds at the origin; updateInput reads it on every
        // call, so it must exist before input arrives.
        charmPlaceholder = new Button(engine, 0, 0, 1, 1, false);
        charmBounds = new Rectangle(0, 0, 1, 1);
    }


    @Override
    public void initExtra() {
        // Icon padding is 2.8% of engine.mindim, so it scales with the screen.
        float iconSize = this.engine.mindim * 0.028f;

        // These starting bounds are replaced in updateUi, which sets the height to
        // extraButtonTargetHeight times openAlpha.
        this.extraButtonBR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * .02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f, false);
        this.extraButtonBR.setTexture(engine.game.assetProvider.buttonRightBubble);
        this.extraButtonBR.setColor(new Color(1, 1, 1, 1f));
        this.extraButtonBR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        this.extraButtonBR.setWobbleReact(true);
        this.extraButtonBR.setLabel("Report");
        this.extraButtonBR.setTextIconPadding(iconSize);
        this.extraButtonBR.setTextAlignment(Align.left | Align.top);
        this.extraButtonBR.setSound(engine.game.assetProvider.buttonSound);


        // Same starting bounds as the Report button; updateUi later moves this one up by half of
        // extraDrawBounds.
        this.extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * .02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f, false);
        this.extraButtonTR.setTexture(engine.game.assetProvider.buttonRightBubble);
        this.extraButtonTR.setColor(new Color(1, 1, 1, 1f));
        this.extraButtonTR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        this.extraButtonTR.setWobbleReact(true);
        this.extraButtonTR.setLabel("Settings");
        this.extraButtonTR.setTextIconPadding(iconSize);
        this.extraButtonTR.setTextAlignment(Align.left | Align.top);
        this.extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

        settingsSprite = new Sprite(engine.game.assetProvider.settings);
        reportSprite = new Sprite(engine.game.assetProvider.report);


        // Adding both here is what lets render draw them in its open-state loop.
        buttons.add(extraButtonBR);
        buttons.add(extraButtonTR);
    }

    @Override
    public void onOpenClicked() {
        super.onOpenClicked();

        // Plays the button sound at the slide volume, then sets the focus user before opening the
        // profile fragment that shows it.
        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());

        engine.state.setFocusUser(otherUser);
        engine.game.openFragment(EngineController.FragmentStateType.PROFILE, true);
    }


    @Override
    public void render(SpriteBatch batch, float dt) {
        super.render(batch, dt);

        if (!visible) {
            return;
        }

        // A slide outside a scroller fades in, holds, fades out and then expires. A scroller slide
        // only fades in and never expires.
        if (!this.isInScroller) {
            // update age
            this.age += dt;

            // set alpha based on age coming into and out of view
            if (this.age > this.maxAge) {
                this.visible = false;

                // An expired slide is hidden and handed to the popover manager, and the return
                // skips all drawing for this frame.
                this.engine.popoverManager.sendSlideToFeed(this);

                return;
            }

            if (this.age > this.maxAge - this.tweenTime) {
                // Linear fade. For example, with a ratio of 2, age 0.25 into the fade-in gives
                // alpha 0.5.
                this.alpha = this.tweenTimeRatio * (this.maxAge - this.age);
            } else if (this.age < this.tweenTime) {
                this.alpha = this.tweenTimeRatio * this.age;
            } else {
                this.alpha = 1;
            }

            // The vertical offset is 17% of mindim at alpha 0 and falls to 0 at alpha 1, so the
            // slide eases into place.
            this.yTweener = (1 - this.alpha);
            this.yTweener *= this.engine.mindim * 0.17f;
        } else {
            // update age
            this.age += dt;

            if (this.age < this.tweenTime) {
                this.alpha = this.tweenTimeRatio * this.age;
            } else {
                this.alpha = 1;
            }

            this.yTweener = (1 - this.alpha);
            this.yTweener *= this.engine.mindim * 0.17f;
        }

        // At full alpha the offset becomes a decaying sine wobble. Intensity drops 2.7 per second,
        // so an intensity of 1 settles after about 0.37 s.
        if (this.alpha == 1) {
            this.wobbleTweenAge += dt;
            this.wobbleTweenIntensity -= 2.7f * dt;
            if (this.wobbleTweenIntensity < 0) this.wobbleTweenIntensity = 0;

            this.yTweener = (float) Math.sin(this.wobbleTweenAge * 9f) * this.engine.mindim * -.05f * this.wobbleTweenIntensity;
        }

        // Horizontal motion mirrors the vertical offset but is zeroed outside the final fade-out
        // window, so it only shows while the slide leaves.
        this.xTweener = this.yTweener * -1;

        // check deleting
        if (this.age < this.maxAge - this.tweenTime) {
            this.xTweener = 0;
        }

        // check for folding
        if (this.age < this.maxAge - this.tweenTime || this.alpha > this.foldThreshold) {
        } else {
            // f is 0 at foldThreshold and 1 at alpha 0. For example, at half the threshold f is
            // 0.5, which shifts the slide left by 0.2 of its width in portrait or 0.4 in landscape
            // and draws the fold sprite at half size.
            float f = 1 - this.alpha / this.foldThreshold;
            if (this.engine.landscape) {
                this.xTweener -= this.drawBounds.width * f * 0.8f;
            } else {
                this.xTweener -= this.drawBounds.width * f * 0.4f;
            }
            this.engine.popoverManager.renderFoldingSprite(batch, dt,
                    this.alpha,
                    this.xTweener,
                    this.drawBounds.x + this.xTweener,
                    this.drawBounds.y + this.yTweener,
                    this.drawBounds.width * (1 - f),
                    this.drawBounds.height * (1 - f), f
            );
            // While folding, only the folding sprite is drawn; the body, buttons and
            // close/settings controls are skipped.
            return;
        }


        // backdrop shadow
        batch.setColor(0, 0, 0, alpha * 0.5f);
        // Thin shadow strip, 2% of mindim tall, drawn just below drawBounds.
        batch.draw(this.engine.game.assetProvider.tabbedFragShadow, this.drawBounds.x + this.xTweener, this.drawBounds.y + yTweener - this.engine.mindim * 0.02f, this.drawBounds.width, 0.02f * this.engine.mindim);

        // body
        batch.setColor(bgColor.r, bgColor.g, bgColor.b, this.alpha);
        // The body leaves out the top paddingTop band, which the darker header fills next.
        batch.draw(this.engine.game.assetProvider.pane, this.bgBounds.x + this.xTweener, this.bgBounds.y + this.yTweener, this.bgBounds.width, this.bgBounds.height - this.paddingTop);

        // header
        batch.setColor(bgColor.r * 0.7f, bgColor.g * 0.7f, bgColor.b * 0.7f, this.alpha);
        batch.draw(this.engine.game.assetProvider.pane, this.bgBounds.x + this.xTweener, this.bgBounds.y + this.bgBounds.height - paddingTop + this.yTweener, this.bgBounds.width, this.paddingTop);

        // header crescent
        batch.setColor(1, 1, 1, this.alpha * 0.15f);
        // The crescent covers the upper half of the header at 15% opacity.
        batch.draw(this.engine.game.assetProvider.crescent, this.bgBounds.x + this.xTweener, this.bgBounds.y + this.bgBounds.height - paddingTop * 0.5f + this.yTweener, this.bgBounds.width, this.paddingTop * 0.5f);

        // Buttons and their icons use openAlpha rather than alpha, so they fade with the
        // open/close animation.
        if (this.isOpen || this.opening || this.closing) {
            this.engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, openAlpha);
            for (Button button : this.buttons) {
                button.render(batch, dt);
                button.renderText(batch, this.engine.game.assetProvider.fontMain, 0.65f, this.engine.game.assetProvider.fontScaleXSmall);
            }


            this.reportSprite.draw(batch, openAlpha);
            this.settingsSprite.draw(batch, openAlpha);
        }

        batch.setColor(1, 1, 1, this.alpha);
        if (this.close != null) {
            // Pins the close control to the top-right corner, with a margin of 10% of its own
            // size.
            this.close.set(this.drawBounds.x + this.drawBounds.width - this.close.bounds.width * 1.1f + this.xTweener, this.drawBounds.y + this.drawBounds.height - this.close.bounds.height * 1.1f + yTweener);
            this.close.render(batch, dt);
        }

        if (this.settings != null) {
            this.settings.set(this.drawBounds.x + this.drawBounds.width - this.settings.drawBounds.getWidth() * 2.8f + this.xTweener, this.drawBounds.y + this.drawBounds.height * 0.08f + yTweener);
            this.settings.renderWithAlpha(batch, dt, this.alpha);
        }


        // Resets the batch tint so later draws are not left with this slide's alpha.
        batch.setColor(1, 1, 1, this.alpha);
    }


    @Override
    public void renderCachebles(SpriteBatch batch, float dt) {
        // While folding, render draws the fold sprite instead, so the avatar and charm are
        // skipped.
        if (folding) {
            return;
        }

        if (this.otherUser.avatar != null) {
            this.otherUser.avatar.render(batch, dt, this.picBounds.x + this.xTweener, this.picBounds.y + this.yTweener, this.picBounds.width);
        }

        if (this.charmImageThumbnail != null) {
            // The charm sits 79% across and 11% up, is 0.7 of the slide height wide, and its
            // height comes from its aspect ratio. For example, a slide height of 100 and a
            // width-over-height of 2 give 70 by 35.
            this.charmBounds.set(this.drawBounds.x + this.drawBounds.width * 0.79f + this.xTweener, this.drawBounds.y + this.drawBounds.height * 0.11f + this.yTweener, this.drawBounds.height * 0.7f, this.drawBounds.height * 0.7f / this.charmImageThumbnail.getWidthOverHeight());

            this.charmPlaceholder.set(this.charmBounds.x, this.charmBounds.y, this.charmBounds.width, this.charmBounds.height);

            this.charmImageThumbnail.render(batch, dt, this.charmBounds.x, this.charmBounds.y, this.charmBounds.width, this.charmBounds.height, this.modAlpha);
        }
    }


    @Override
    public void renderText(SpriteBatch batch, float dt) {
        if (folding) {
            return;
        }


        // The sub message font is 85% of the message font size.
        this.subMessageFontSize = this.messageFontSize * 0.85f;

        this.engine.game.assetProvider.fontMain.setColor(1, 1, 1, this.alpha);

        if (this.otherUser.username != null) {
            // The title text is written once, on the first frame after the label is sized, and is
            // not refreshed afterwards.
            if (!this.titleLabelSet && this.titleLabelSized) {
                this.titleLabel.setContent("" + this.otherUser.username);
                this.titleLabelSet = true;
            }

            this.titleLabel.setPosition(this.titleBounds.x + this.xTweener, this.titleBounds.y + this.yTweener);
            this.titleLabel.render(batch, dt, this.alpha);
        }

        if (this.message != null) {
            if (!this.subMessageLabelSet && this.subMessageLabelSized) {
                String sub = "";
                String main;
                // The message is split at the "<subl>" marker. For example, "Hi<subl>there" gives
                // main "Hi" and sub "there". A missing marker, or one at index 0, leaves the whole
                // message as main and sub empty.
                int subIndex = this.message.indexOf("<subl>");
                if (subIndex > 0) {
                    main = this.message.substring(0, subIndex);

                    // Adds 6 to skip past the marker, which is six characters long.
                    int startIndex = subIndex + 6;
                    int endIndex = this.message.length();

                    sub = this.message.substring(startIndex, endIndex);
                } else {
                    main = this.message;
                }

                this.subMessageLabel.setContent(sub);
                // This one flag guards both labels, so messageLabel is also filled only once.
                this.subMessageLabelSet = true;

                this.messageLabel.setContent(main);
            }

            this.subMessageLabel.setPosition(this.subMessageBounds.x + this.xTweener, this.subMessageBounds.y + this.yTweener);
            this.subMessageLabel.render(batch, dt, this.alpha);

            this.messageLabel.setPosition(this.messageBounds.x + this.xTweener, this.messageBounds.y + this.yTweener);
            this.messageLabel.render(batch, dt, this.alpha);
        }

        // Changes fontMain's shared scale to 65% of the sub size and leaves it changed after this
        // call. The time text is right-aligned and grey near the top of timeBounds.
        this.engine.game.assetProvider.fontMain.getData().setScale(this.subMessageFontSize * 0.65f);
        this.engine.game.assetProvider.fontMain.setColor(0.8f, 0.8f, 0.8f, this.alpha);
        this.engine.game.assetProvider.fontMain.draw(batch, this.timeAgoMessage, this.timeBounds.x + this.xTweener, this.timeBounds.y + this.timeBounds.height * 0.98f + this.yTweener, this.timeBounds.width, Align.right, true);
    }

    public void setCharmImageThumbnail(CharmImageThumbnail charmImageThumbnail) {
        this.charmImageThumbnail = charmImageThumbnail;
    }


    /**
     * Only stored here; the id is read when the charm placeholder is tapped.
     */
    public void setUserCharmId(int userCharmId) {
        this.userCharmId = userCharmId;
    }

    @Override
    public void updateInput() {
        // Uses the same condition as the non-folding branch of render, so a folding slide ignores
        // these controls.
        if (this.age < this.maxAge - this.tweenTime || this.alpha > this.foldThreshold) {
            // The settings control is hit-tested with a widened area. Setting age to tweenTime
            // puts the slide at full alpha and restarts its hold time.
            if (this.settings.checkInputWide(4.6f, 1.7f)) {
                if (this.isOpen) {
                    close();
                } else {
                    open();
                }
                this.age = this.tweenTime;
            }

            if (isOpen) {
                if (this.extraButtonBR.checkInput()) {
                    this.engine.state.setFocusUser(otherUser);
                    this.engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
                    this.engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);

                    // Jumping age to the start of the fade-out makes the slide begin leaving on
                    // the next frame after a fragment opens.
                    this.age = this.maxAge - this.tweenTime;
                    close();
                }

                if (this.extraButtonTR.checkInput()) {
                    this.engine.game.openFragment(EngineController.FragmentStateType.WALL_SETTINGS, true);

                    this.age = this.maxAge - this.tweenTime;
                    close();
                }
            }
        }

        boolean pressedCharm = false;
        if (this.charmPlaceholder.checkInput()) {
            try {
                // The charm base is looked up by userCharmId, and the user charm comes from the
                // client lists of the engine's own user.
                StoreManager.CharmBase charmBase = this.engine.storeManager.getCharmBase(this.userCharmId);

                UserCharm userCharm = this.engine.storeManager.getUserCharmClientLists(this.engine.initializer.getSelf().id).getCharm(this.userCharmId);

                this.engine.netManager.getUserFocusCharmInfo(userCharm);
                this.engine.storeManager.setFocusCharmBase(charmBase);
                this.engine.storeManager.setFocusUserCharm(userCharm);

                this.engine.game.openFragment(EngineController.FragmentStateType.USER_CHARM_FOCUS, false);
            } catch (Exception e) {
                // Failures are only logged; the tap still counts as a charm press below.
                SmartLog.logError(e);
            }

            pressedCharm = true;
        }

        // A held-down charm also blocks the base input, so pressing the charm never triggers the
        // slide's own tap handling.
        if (!pressedCharm && this.charmPlaceholder.depressed) {
            pressedCharm = true;
        }

        if (!pressedCharm) {
            super.updateInput();
        }
    }


    @Override
    public void updateUi(float x, float y, float width, float parentAlpha) {
        super.updateUi(x, y, width, parentAlpha);

        // The header band is the top quarter of the slide.
        this.paddingTop = this.drawBounds.height * 0.25f;

        // pic
        float avatarSize = this.drawBounds.height * 1f;
        // The avatar is a square as tall as the slide at its left edge, and text padding is 2% of
        // the width.
        float padding = 0.02f * this.drawBounds.width;
        this.picBounds.set(this.drawBounds.x, this.drawBounds.y, avatarSize, avatarSize);

        // bg
        this.bgBounds.set(this.drawBounds.x + this.picBounds.width, this.drawBounds.y, this.drawBounds.width - this.picBounds.width, this.drawBounds.height);

        // msg
        this.messageBounds.set(this.bgBounds.x + padding + padding, this.drawBounds.y + this.drawBounds.height * 0.01f + this.drawBounds.height * 0.5f, (this.drawBounds.width - this.picBounds.width - padding - padding) * 0.84f - this.drawBounds.width * 0.08f, this.drawBounds.height - this.paddingTop - this.drawBounds.height * 0.5f);

        // sub msg
        this.subMessageBounds.set(this.bgBounds.x + padding + padding, this.drawBounds.y + this.drawBounds.height * 0.01f, (this.drawBounds.width - this.picBounds.width - padding - padding) * 0.84f * 0.87f, this.drawBounds.height * 0.5f);

        // title
        this.titleBounds.set(this.bgBounds.x + padding + padding, this.drawBounds.y + this.drawBounds.height - this.paddingTop, (this.drawBounds.width - this.picBounds.width - padding - padding) * 0.84f, this.paddingTop);

        // time
        this.timeBounds.set(this.bgBounds.x + padding, this.drawBounds.y + this.drawBounds.height * 0.01f, (this.drawBounds.width - this.picBounds.width - padding - padding) * 0.84f * 0.9f, this.drawBounds.height * 0.5f * 0.22f);



        // extra buttons
        this.extraButtonBR.set(this.extraDrawBounds.x, this.extraDrawBounds.y, this.extraButtonTargetWidth, this.extraButtonTargetHeight * openAlpha);

        // Report sits at the base of extraDrawBounds and Settings half-way up; both heights scale
        // with openAlpha, so they collapse to 0 when closed.
        this.extraButtonTR.set(this.extraDrawBounds.x, this.extraDrawBounds.y + this.extraDrawBounds.height * 0.5f, this.extraButtonTargetWidth, this.extraButtonTargetHeight * openAlpha);


        // Each icon is half its button's height, placed 76% across and centred vertically by the
        // 0.25 offset.
        this.settingsSprite.setSize(this.extraButtonTR.drawBounds.height * 0.5f, this.extraButtonTR.drawBounds.height * 0.5f);
        this.settingsSprite.setPosition(this.extraButtonTR.drawBounds.x + this.extraButtonTR.drawBounds.width * 0.76f, this.extraButtonTR.drawBounds.y + this.extraButtonTR.drawBounds.height * 0.25f);

        this.reportSprite.setSize(this.extraButtonBR.drawBounds.height * 0.5f, this.extraButtonBR.drawBounds.height * 0.5f);
        this.reportSprite.setPosition(this.extraButtonBR.drawBounds.x + this.extraButtonBR.drawBounds.width * 0.76f, this.extraButtonBR.drawBounds.y + this.extraButtonBR.drawBounds.height * 0.25f);
    }
}
