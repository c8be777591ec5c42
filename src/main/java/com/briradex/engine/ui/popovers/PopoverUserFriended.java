/*
 * Shows a feed popover saying another user added the current user as a friend, with the avatar,
 * username, a fixed sub-message and a time-ago line. init casts the payload to the other user and
 * calls initExtra, which builds two hidden extra buttons (Report and Settings); updateUi
 * recomputes every layout rectangle from drawBounds. render drives a fade-in, wobble and fade-out
 * on age, and below foldThreshold late in its life hands drawing to popoverManager as a shrinking
 * folding sprite. renderCachebles and renderText skip drawing while folding, and updateInput
 * toggles the extra panel and routes the two extra buttons.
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

public class PopoverUserFriended extends PopoverBase {

    /**
     * Taken from the init payload and used for the avatar, the title text and as the focus user
     * for the profile and report fragments.
     */
    public UserCG otherUser;

    /**
     * Icons drawn beside the two extra buttons at openAlpha; their size and position come from
     * updateUi.
     */
    Sprite settingsSprite, reportSprite;

    public PopoverUserFriended(EngineController engine) {
        super(engine);

        // Starts empty, so the right-aligned time slot in renderText draws an empty string until
        // it is assigned.
        timeAgoMessage = "";
    }

    @Override
    public void init(Object payload, boolean isInScroller, float x, float y, float w, Pane parentPane, Color bgColor, String message) {

        super.init(payload, isInScroller, x, y, w, parentPane, bgColor, message);

        // payload must be a UserCG; any other type throws ClassCastException here.
        this.otherUser = (UserCG)payload;
        this.message = message;

        // Creates the extra buttons and icon sprites; updateUi and updateInput dereference them,
        // so init must run first.
        initExtra();
    }

    @Override
    public void initExtra() {

        // About 2.8% of the shorter screen side, used as the gap between each button's label and
        // its icon.
        float fontSize = engine.mindim * 0.028f;

        // Report button; this starting rectangle is replaced by updateUi, which puts it in the
        // lower half of extraDrawBounds.
        extraButtonBR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f, false);
        extraButtonBR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonBR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonBR.setColorDepressed(new Color(.8f, .8f, .8f, .8f));
        extraButtonBR.setWobbleReact(true);
        extraButtonBR.setLabel("Report");
        extraButtonBR.setTextIconPadding(fontSize);
        extraButtonBR.setTextAlignment(Align.top | Align.left);
        extraButtonBR.setSound(engine.game.assetProvider.buttonSound);

        // Settings button; it starts on the same rectangle as Report and updateUi moves it to the
        // upper half.
        extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f, false);
        extraButtonTR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonTR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonTR.setColorDepressed(new Color(.8f, .8f, .8f, .8f));
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel("Settings");
        extraButtonTR.setTextIconPadding(fontSize);
        extraButtonTR.setTextAlignment(Align.top | Align.left);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

        settingsSprite = new Sprite(engine.game.assetProvider.settings);
        reportSprite = new Sprite(engine.game.assetProvider.report);

        // Adding them to buttons is what lets render draw them while the panel is open, opening or
        // closing.
        buttons.add(extraButtonBR);
        buttons.add(extraButtonTR);
    }

    @Override
    public void onOpenClicked() {
        super.onOpenClicked();
        AssetProvider assetProvider = engine.game.assetProvider;
        assetProvider.playSound(assetProvider.buttonSound, assetProvider.getDefaultSlideVolume());

        // The focus user is set before the profile fragment is opened.
        engine.state.setFocusUser(otherUser);
        engine.game.openFragment(EngineController.FragmentStateType.PROFILE, true);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        if(this.visible) {

            // Outside a scroller the popover has a lifetime: fade in over tweenTime, hold, then
            // fade out over the last tweenTime before maxAge.
            if (!isInScroller) {
                age += delta;
                if (age > maxAge) {
                    this.visible = false;

                    // Once expired it is hidden and passed to the feed, and the return skips
                    // drawing for this frame.
                    engine.popoverManager.sendSlideToFeed(this);

                    return;
                }
                if (age > maxAge - tweenTime) {
                    // Alpha falls linearly to zero at maxAge; for example with tweenTimeRatio 2
                    // and 0.25 s left, alpha is 0.5.
                    alpha = tweenTimeRatio * (maxAge - age);
                } else {
                    if (age < tweenTime) {
                        alpha = age * tweenTimeRatio;
                    } else {
                        alpha = 1f;
                    }
                }
                // Slides the card up as it fades: with mindim 1000 and alpha 0.5 the offset is 85,
                // and at full alpha it is 0.
                yTweener = (1f - alpha) * engine.mindim * 0.17f;
            } else {
                // Inside a scroller only the fade-in applies; age keeps growing but never hides
                // the popover here.
                age += delta;
                if (age < tweenTime) {
                    alpha = age * tweenTimeRatio;
                } else {
                    alpha = 1f;
                }
                yTweener = (1f - alpha) * engine.mindim * 0.17f;
            }

            // At full opacity the card bobs on a damped sine: intensity drops by 2.7 per second,
            // so starting from 1 it dies out after about 0.37 s, with amplitude 0.05 times mindim
            // times intensity.
            if(alpha == 1f){
                wobbleTweenAge += delta;
                wobbleTweenIntensity -= delta * 2.7f;
                if(wobbleTweenIntensity < 0f){
                    wobbleTweenIntensity = 0f;
                }
                yTweener = (float)Math.sin(wobbleTweenAge * 9f) * (engine.mindim * -0.05f * wobbleTweenIntensity);
            }

            // The sideways offset mirrors the vertical one but is cleared before the fade-out
            // window, so it only moves sideways while leaving.
            xTweener = -1f * yTweener;

            if (age < maxAge - tweenTime) {
                xTweener = 0f;
            }

            // Full drawing happens until late in life when alpha reaches foldThreshold; below that
            // the fold branch takes over.
            if (age < maxAge - tweenTime || alpha > foldThreshold) {
                batch.setColor(0f, 0f, 0f, alpha * 0.5f);
                batch.draw(engine.game.assetProvider.tabbedFragShadow,  drawBounds.x + xTweener, drawBounds.y + yTweener - engine.mindim * 0.02f, drawBounds.width, engine.mindim * 0.02f);

                batch.setColor(bgColor.r, bgColor.g, bgColor.b, alpha);
                // The body fills the background minus the header band; the next draw fills that
                // top band of height paddingTop at 70% of the colour.
                batch.draw(engine.game.assetProvider.pane,  bgBounds.x + xTweener, bgBounds.y + yTweener, bgBounds.width, bgBounds.height - paddingTop);
                batch.setColor(bgColor.r * 0.7f, bgColor.g * 0.7f, bgColor.b * 0.7f, alpha);
                batch.draw(engine.game.assetProvider.pane,  bgBounds.x + xTweener, bgBounds.y + bgBounds.height - paddingTop + yTweener, bgBounds.width, paddingTop);

                batch.setColor(1f, 1f, 1f, 0.15f * alpha);
                batch.draw(engine.game.assetProvider.crescent,  bgBounds.x + xTweener, bgBounds.y + bgBounds.height - paddingTop * 0.5f + yTweener, bgBounds.width, paddingTop * 0.5f);

                // The extra buttons and icons are drawn only while the panel is open or animating,
                // using openAlpha rather than alpha.
                if(isOpen || opening || closing){
                    engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, openAlpha);
                    for(Button button : buttons){
                        button.render(batch, delta);
                        button.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);
                    }
                    reportSprite.draw(batch, openAlpha);
                    settingsSprite.draw(batch, openAlpha);
                }
            }else{
                // fading out: slide aside and render as a folding sprite
                float progress = 1f - (alpha / foldThreshold);

                // Progress runs from 0 at foldThreshold to 1 at alpha 0; for example threshold 0.5
                // and alpha 0.25 give 0.5, so in portrait the card shifts left by 0.2 of its width
                // and is drawn at half size.
                float moveRatio = engine.landscape ? 0.8f : 0.4f;

                xTweener += -1f * drawBounds.width * progress * moveRatio;


                engine.popoverManager.renderFoldingSprite(batch, delta, alpha, xTweener, drawBounds.x + xTweener, drawBounds.y + yTweener, drawBounds.width * (1f - progress), drawBounds.height * (1f - progress), progress);
                // Returning here skips the close and settings controls while folding.
                return;
            }

            batch.setColor(1f, 1f, 1f, alpha);
            if(close != null) {
                // Pinned to the top-right corner, inset by a tenth of its own size.
                close.set(drawBounds.x + drawBounds.width - close.bounds.width * 1.1f + xTweener, drawBounds.y + drawBounds.height - close.bounds.height * 1.1f + yTweener);
                close.render(batch, delta);
            }

            if(settings != null){
                // Placed 2.8 of its own widths left of the right edge and 8% up from the bottom.
                settings.set(drawBounds.x + drawBounds.width - settings.drawBounds.getWidth() * 2.8f + xTweener, drawBounds.y + drawBounds.height * 0.08f + yTweener);
                settings.renderWithAlpha(batch, delta, alpha);
            }

            batch.setColor(1f, 1f, 1f, alpha);
        }

    }

    @Override
    public void renderCachebles(SpriteBatch batch, float delta) {
        // The avatar is drawn only when not folding and once it exists.
        if(!folding && otherUser.avatar != null) {
            otherUser.avatar.render(batch, delta, picBounds.x + xTweener, picBounds.y + yTweener, picBounds.width);
        }
    }

    @Override
    public void renderText(SpriteBatch batch, float delta) {

        if(folding){ return; }

        // The sub-message uses 85% of the title font size.
        subMessageFontSize = messageFontSize * 0.85f;

        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, alpha);

        if(otherUser.username != null) {
            // Content is set once, and only after the label has been sized; adding "" converts the
            // username to a String.
            if (titleLabelSet == false && titleLabelSized == true) {
                titleLabel.setContent(otherUser.username + "");
                titleLabelSet = true;
            }

            titleLabel.setPosition(titleBounds.x + xTweener, titleBounds.y + yTweener);
            titleLabel.render(batch, delta, alpha);
        }

        if(message != null){

            if (subMessageLabelSet == false && subMessageLabelSized == true) {
                // The text is fixed; message only decides whether the line is drawn.
                subMessageLabel.setContent("added you as a friend!");
                subMessageLabelSet = true;
            }

            subMessageLabel.setPosition(subMessageBounds.x + xTweener, subMessageBounds.y + yTweener);
            subMessageLabel.render(batch, delta, alpha);
        }

        // The time text is 65% of the sub-message size, grey, right-aligned and wrapped to
        // timeBounds.
        engine.game.assetProvider.fontMain.getData().setScale(subMessageFontSize * 0.65f);
        engine.game.assetProvider.fontMain.setColor(0.5f, 0.5f, 0.5f, alpha);
        engine.game.assetProvider.fontMain.draw(batch, timeAgoMessage, timeBounds.x + xTweener, timeBounds.y + timeBounds.height * 0.98f + yTweener, timeBounds.width, Align.right, true);
    }

    @Override
    public void updateInput() {

        // Input is taken under the same condition that allows full drawing, so a folding card
        // ignores its own buttons.
        if (age < maxAge - tweenTime || alpha > foldThreshold) {

            if (settings.checkInputWide(4.6f, 1.7f)) {
                if (isOpen) {
                    close();
                } else {
                    open();
                }
                // Resetting age to tweenTime restarts the hold at full opacity, so the popover
                // does not expire right after the toggle.
                age = tweenTime;
            }

            if (isOpen) {
                if (extraButtonBR.checkInput()) {
                    engine.state.setFocusUser(otherUser);
                    engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
                    engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
                    // Setting age to maxAge minus tweenTime starts the fade-out at once after
                    // opening the report fragment.
                    age = maxAge - (tweenTime * 1f);
                    close();
                }
                if (extraButtonTR.checkInput()) {
                    engine.game.openFragment(EngineController.FragmentStateType.WALL_SETTINGS, true);
                    // Same as for Report: the popover begins fading out after the wall settings
                    // fragment opens.
                    age = maxAge - (tweenTime * 1f);
                    close();
                }
            }
        }

        // The base input handling runs every frame, even while folding.
        super.updateInput();
    }

    @Override
    public void updateUi(float x, float y, float width, float parentAlpha) {
        super.updateUi(x, y, width, parentAlpha);

        // The header band is a quarter of the popover height.
        paddingTop = drawBounds.height * 0.25f;

        float picRatio = 1f;
        float picMargin = drawBounds.width * 0.02f;

        // The avatar is a square as tall as the popover at its left edge; the background fills the
        // remaining width.
        picBounds.set(drawBounds.x, drawBounds.y, drawBounds.height * picRatio, drawBounds.height * picRatio);
        bgBounds.set(drawBounds.x + picBounds.width, drawBounds.y, drawBounds.width - picBounds.width, drawBounds.height);
        messageBounds.set(bgBounds.x + picMargin + picMargin, drawBounds.y + drawBounds.height * 0.01f + drawBounds.height * 0.5f, drawBounds.width - drawBounds.height * picRatio - picMargin - picMargin - drawBounds.width * 0.08f, drawBounds.height - paddingTop - drawBounds.height * 0.5f);
        subMessageBounds.set(bgBounds.x + picMargin + picMargin, drawBounds.y + drawBounds.height * 0.01f, drawBounds.width - drawBounds.height * picRatio - picMargin - picMargin, drawBounds.height * 0.5f);
        // For a 400 by 100 popover: margin 8, background starts 100 in, title width 400 - 100 - 16
        // = 284 and height 25.
        titleBounds.set(bgBounds.x + picMargin + picMargin, drawBounds.y + drawBounds.height - paddingTop, drawBounds.width - drawBounds.height * picRatio - picMargin - picMargin, paddingTop);
        timeBounds.set(bgBounds.x + picMargin, drawBounds.y + drawBounds.height * 0.01f, (drawBounds.width - drawBounds.height * picRatio - picMargin - picMargin) * 0.9f, drawBounds.height * 0.5f * 0.22f);

        // Button heights scale with openAlpha, so they grow from zero as the panel opens; Settings
        // sits in the upper half.
        extraButtonBR.set(extraDrawBounds.x, extraDrawBounds.y, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);
        extraButtonTR.set(extraDrawBounds.x, extraDrawBounds.y + extraDrawBounds.height * 0.5f, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);

        // Icons are half the button height, 76% across, and vertically centred by the
        // quarter-height offset.
        settingsSprite.setSize(extraButtonTR.drawBounds.height * 0.5f, extraButtonTR.drawBounds.height * 0.5f);
        settingsSprite.setPosition(extraButtonTR.drawBounds.x + extraButtonTR.drawBounds.width * 0.76f, extraButtonTR.drawBounds.y + extraButtonTR.drawBounds.height * 0.25f);

        reportSprite.setSize(extraButtonBR.drawBounds.height * 0.5f, extraButtonBR.drawBounds.height * 0.5f);
        reportSprite.setPosition(extraButtonBR.drawBounds.x + extraButtonBR.drawBounds.width * 0.76f, extraButtonBR.drawBounds.y + extraButtonBR.drawBounds.height * 0.25f);

    }
}
