/*
 * A popover shown after a VIP gift to another user. init takes that user from the stash, and
 * render fades and slides the popover in, gives it one decaying wobble once it is fully shown,
 * then fades and folds it away. It hands itself to the feed once age passes maxAge, but only when
 * it is not in a scroller. Tapping the settings control toggles a drawer with Report and Settings
 * buttons, and opening the popover itself jumps to the user's profile. updateUi lays out the
 * bounds and button sizes that render, renderCachebles and renderText read.
 */
package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.VipBadgeImage;

public class PopoverUserGiftVIPSent extends PopoverBase {
    /** User this popover is about. */
    public UserCG                   otherUser;

    /**
     * Icons drawn near the right end of the Report and Settings buttons; updateUi sizes and places
     * them from those buttons' bounds.
     */
    Sprite                          settingsSprite, reportSprite;
    /**
     * Optional badge supplied through setVipPopupBadge; renderCachebles skips it while it is null.
     */
    VipBadgeImage                   vipPopupBadge;

    public PopoverUserGiftVIPSent(EngineController engine) {
        super(engine);

        // The time text starts empty, so renderText draws an empty string in the time area unless
        // something sets it.
        timeAgoMessage  = "";
    }

    @Override
    public void init(Object stash, boolean isInScroller, float drawX, float drawY, float drawWidth, Pane container, Color bgColor, String content) {
        super.init(stash, isInScroller, drawX, drawY, drawWidth, container, bgColor, content);

        // The stash must be a UserCG or the cast throws; renderCachebles and renderText later read
        // otherUser's fields without a null check.
        otherUser = (UserCG)stash;
        message = content;

        // initExtra builds the buttons from extraDrawBounds as they stand after super.init, so it
        // runs after that call.
        initExtra();

        // The labels are recoloured after super.init and initExtra have run, so every label here
        // is white.
        subMessageLabel.setColor(Color.WHITE);
        messageLabel.setColor(Color.WHITE);
        titleLabel.setColor(Color.WHITE);
    }

    @Override
    public void initExtra() {

        // The text-to-icon gap scales with engine.mindim, so it keeps its proportion across screen
        // sizes.
        float buttonSpacing = engine.mindim * 0.028f;

        // Both buttons start with identical bounds; updateUi moves them apart by placing the
        // Settings button at half the height of extraDrawBounds.
        extraButtonBR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f, false);
        extraButtonBR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonBR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonBR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonBR.setWobbleReact(true);
        extraButtonBR.setLabel("Report");
        extraButtonBR.setTextIconPadding(buttonSpacing);
        extraButtonBR.setTextAlignment(Align.topLeft);
        extraButtonBR.setSound(engine.game.assetProvider.buttonSound);

        extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f, false);
        extraButtonTR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonTR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonTR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel("Settings");
        extraButtonTR.setTextIconPadding(buttonSpacing);
        extraButtonTR.setTextAlignment(Align.topLeft);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

        settingsSprite = new Sprite(engine.game.assetProvider.settings);
        reportSprite = new Sprite(engine.game.assetProvider.report);


        // The render loop draws every button in buttons, but updateInput checks these two buttons
        // directly.
        buttons.add(extraButtonBR);
        buttons.add(extraButtonTR);
    }

    @Override
    public void onOpenClicked() {
        super.onOpenClicked();
        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
        // The focus user is set before the profile fragment opens, so the profile can show this
        // user.
        engine.state.setFocusUser(otherUser);
        engine.game.openFragment(EngineController.FragmentStateType.PROFILE, true);
    }

    @Override
    public void render(SpriteBatch spriteBatch, float delta) {
        super.render(spriteBatch, delta);
        // The visibility check runs after the base render, so a hidden popover still gets the base
        // class's render call.
        if(!visible) return;

        // Timed mode: alpha ramps up during the first tweenTime, then down over the last
        // tweenTime, reaching zero at maxAge. If tweenTimeRatio is 1/tweenTime, with tweenTime 0.5
        // and maxAge 5, age 0.25 gives alpha 0.5 and age 4.75 also gives 0.5.
        if(!isInScroller){
            age += delta;

            if(age > maxAge){
                visible = false;
                engine.popoverManager.sendSlideToFeed(this);
                return;
            }else if(age > maxAge - tweenTime){
                alpha = (maxAge - age) * tweenTimeRatio;
            }else if(age < tweenTime){
                alpha = age * tweenTimeRatio;
            }else{
                alpha = 1f;
            }

            // The vertical offset shrinks as alpha grows: alpha 0.5 gives 0.085 times mindim, and
            // alpha 1 gives 0.
            yTweener = ((1f - alpha) * engine.mindim * 0.17f);
        }else{
            // In a scroller the popover never expires and only fades in.
            age += delta;

            if(age < tweenTime){
                alpha = age * tweenTimeRatio;
            }else{
                alpha = 1f;
            }

            yTweener = ((1f - alpha) * engine.mindim * 0.17f);
        }

        // The exact comparison works because the branches above assign the literal 1f. The wobble
        // intensity drops by 2.7 per second and clamps at zero. This replaces the slide offset
        // with a sine of 9 radians per second whose amplitude is 0.05 times mindim times the
        // intensity.
        if(alpha == 1f){
            wobbleTweenAge += delta;
            wobbleTweenIntensity -= 2.7f * delta;
            if(wobbleTweenIntensity < 0.0f) wobbleTweenIntensity = 0.0f;

            yTweener = (float) Math.sin(wobbleTweenAge * 9f) * engine.mindim * 0.05f * -1f * wobbleTweenIntensity;
        }

        // The horizontal offset mirrors the vertical one, but it is zeroed until the fade-out
        // phase, so the popover only drifts sideways while leaving.
        xTweener = yTweener * -1f;

        if(age < maxAge - tweenTime) xTweener = 0;

        // The full popover is drawn until fade-out starts, and afterwards while alpha stays above
        // foldThreshold; below that, only the folding sprite is drawn.
        if(age < maxAge - tweenTime || alpha > foldThreshold) {
            // Shadow.
            spriteBatch.setColor(0f, 0f, 0f, alpha * 0.5f);
            spriteBatch.draw(engine.game.assetProvider.tabbedFragShadow, drawBounds.x + xTweener, drawBounds.y + yTweener - engine.mindim * 0.02f, drawBounds.width, engine.mindim * 0.02f);

            // Background of drawer.
            spriteBatch.setColor(bgColor.r, bgColor.g, bgColor.b, alpha);
            spriteBatch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + yTweener, bgBounds.width, bgBounds.height - paddingTop);

            // Topbar of drawer.
            spriteBatch.setColor(bgColor.r * 0.7f, bgColor.g * 0.7f, bgColor.b * 0.7f, alpha);
            spriteBatch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - paddingTop + yTweener, bgBounds.width, paddingTop);

            // Gloss.
            spriteBatch.setColor(1f, 1f, 1f, alpha * 0.15f);
            spriteBatch.draw(engine.game.assetProvider.crescent, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - paddingTop * 0.5f + yTweener, bgBounds.width, paddingTop * 0.5f);

            // The drawer contents use openAlpha, so they fade with the open and close animation
            // rather than the popover fade.
            if(isOpen || opening || closing) {
                engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, openAlpha);
                for(Button b : buttons){
                    b.render(spriteBatch, delta);
                    b.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);
                }
                reportSprite.draw(spriteBatch, openAlpha);
                settingsSprite.draw(spriteBatch, openAlpha);
            }

            spriteBatch.setColor(1f, 1f, 1f, alpha);

            if(close != null){
                close.set(drawBounds.x + drawBounds.width - close.bounds.width * 1.1f + xTweener, drawBounds.y + drawBounds.height - close.bounds.height * 1.1f + yTweener);
                close.render(spriteBatch, delta);
            }

            // settings is null-checked here, but updateInput calls it without a check.
            if(settings != null){
                settings.set(drawBounds.x + drawBounds.width - (settings.drawBounds.getWidth() * 2.8f) + xTweener, drawBounds.y + drawBounds.height * 0.08f + yTweener);
                settings.renderWithAlpha(spriteBatch, delta, alpha);
            }

            spriteBatch.setColor(1f, 1f, 1f, alpha);
        }else{
            // 1.0 = end point (foldy to the right)
            float percentWound = 1f - (alpha / foldThreshold);

            if(engine.landscape) {
                xTweener -= drawBounds.width * percentWound * 0.80f;
            }else{
                xTweener -= drawBounds.width * percentWound * 0.4f;
            }

            engine.popoverManager.renderFoldingSprite(spriteBatch, delta, alpha, xTweener, drawBounds.x + xTweener, drawBounds.y + yTweener, drawBounds.width * (1f - percentWound), drawBounds.height * (1f - percentWound), percentWound);
        }
    }

    @Override
    public void renderCachebles(SpriteBatch spriteBatch, float delta) {
        // While folding, the folding sprite stands in for the avatar, badge and text.
        if(folding) return;

        if(otherUser.avatar != null) otherUser.avatar.render(spriteBatch, delta, picBounds.x + xTweener, picBounds.y + yTweener, picBounds.width);
        // The badge height is half the popover height, and its width is that divided by the
        // width-over-height ratio.
        if(vipPopupBadge != null) vipPopupBadge.render(spriteBatch, delta, drawBounds.x + drawBounds.width * 0.82f + xTweener, drawBounds.y + drawBounds.height * 0.37f + yTweener, drawBounds.height * 0.5f, drawBounds.height * 0.5f / vipPopupBadge.getWidthOverHeight(), modAlpha);
    }

    @Override
    public void renderText(SpriteBatch spriteBatch, float delta) {
        if(folding) return;

        // The sub message size is recomputed each frame as 85 percent of messageFontSize.
        subMessageFontSize = messageFontSize * 0.85f;

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, alpha);
        if(otherUser.username != null) {
            // The title content is set once, and only after the label reports that it has been
            // sized.
            if(!titleLabelSet && titleLabelSized){
                titleLabel.setContent("You gifted " + otherUser.username);

                titleLabelSet = true;
            }

            titleLabel.setPosition(titleBounds.x + xTweener, titleBounds.y + yTweener);
            titleLabel.render(spriteBatch, delta, alpha);
        }

        if(message != null){
            String mainMessage = "";
            String subMessage = "";
            // The message is split at the first "<subl>" marker, whose six characters are skipped.
            // For example, "Gift sent<subl>30 days" gives the main text "Gift sent" and the sub
            // text "30 days". A marker at index 0 fails the subInd > 0 test, so the whole string,
            // marker included, becomes the main text.
            if(!subMessageLabelSet && subMessageLabelSized){

                int subInd = message.indexOf("<subl>");

                if(subInd > 0) {
                    mainMessage = message.substring(0, subInd);
                    subMessage = message.substring(subInd + 6, message.length());
                }else{
                    mainMessage = message;
                }

                subMessageLabel.setContent(subMessage);
                subMessageLabelSet = true;

                messageLabel.setContent(mainMessage);
            }

            subMessageLabel.setPosition(subMessageBounds.x + xTweener, subMessageBounds.y + yTweener);
            subMessageLabel.render(spriteBatch, delta, alpha);

            messageLabel.setPosition(messageBounds.x + xTweener, messageBounds.y + yTweener);
            messageLabel.render(spriteBatch, delta, alpha);
        }

        // This scale and colour are left on the shared fontMain after the time text is drawn.
        engine.game.assetProvider.fontMain.getData().setScale(subMessageFontSize * 0.65f);

        engine.game.assetProvider.fontMain.setColor(0.8f, 0.8f, 0.8f, alpha);
        engine.game.assetProvider.fontMain.draw(spriteBatch, timeAgoMessage, timeBounds.x + xTweener, timeBounds.y + timeBounds.height * 0.98f + yTweener, timeBounds.width, Align.right, true);
    }

    public void setVipPopupBadge(VipBadgeImage vipPopupBadge) {
        this.vipPopupBadge = vipPopupBadge;
    }

    @Override
    public void updateInput() {
        if(age < maxAge - tweenTime || alpha > foldThreshold){
            // Tapping settings toggles the drawer. Age then resets to tweenTime so the popover
            // restarts its visible period without fading in again.
            if(settings.checkInputWide(4.6f, 1.7f)){
                if(isOpen) close();
                else open();

                age = tweenTime;
            }

            if (isOpen) {
                if (extraButtonBR.checkInput()) {
                    engine.state.setFocusUser(otherUser);
                    engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
                    engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
                    // Setting age to maxAge - tweenTime starts the fade-out on the next render.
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

        // The base input handling runs after this class's own checks in each call.
        super.updateInput();
    }

    @Override
    public void updateUi(float x, float y, float width, float parentAlpha) {
        super.updateUi(x, y, width, parentAlpha);

        // The top quarter of the height is the title bar; the background and title bounds both use
        // it.
        paddingTop = drawBounds.height * 0.25f;

        // The avatar is a square as wide as the popover is tall, at its left edge. With height 100
        // and width 400, picWidth is 100, picPadding 8 and paddingTop 25.
        float picWidth = drawBounds.height * 1f;
        float picPadding = drawBounds.width * 0.02f;

        // Profile Pic
        picBounds.set(drawBounds.x, drawBounds.y, picWidth, picWidth);

        // Background Panel
        bgBounds.set(drawBounds.x + picBounds.width, drawBounds.y, drawBounds.width - picBounds.width, drawBounds.height);

        // The bottom half of the height holds the sub message. The message sits above it, with
        // height minus paddingTop minus textStartX left for it: 25 in the example.
        float textStartX = drawBounds.height * 0.5f;

        // Message Text
        messageBounds.set(bgBounds.x + picPadding + picPadding, drawBounds.y + drawBounds.height      * 0.01f + textStartX,    drawBounds.width - picWidth - picPadding * 2f - drawBounds.width * 0.08f, drawBounds.height - paddingTop      - textStartX);
        // SubMessage Text
        subMessageBounds.set(bgBounds.x + picPadding + picPadding,  drawBounds.y + drawBounds.height    * 0.01f,                 drawBounds.width - picWidth     - picPadding * 2f,                         textStartX);
        // Title Text
        titleBounds.set(bgBounds.x + picPadding + picPadding,       drawBounds.y + drawBounds.height - paddingTop,                      drawBounds.width - picWidth     - picPadding * 2f,                         paddingTop);
        // Time/age Text
        timeBounds.set(bgBounds.x + picPadding,                     drawBounds.y + drawBounds.height    * 0.01f,                 (drawBounds.width - picWidth     - picPadding * 2f)  * 0.9f,                textStartX * 0.22f);

        // Button heights scale with openAlpha, so the buttons grow in as the drawer opens and
        // collapse to zero height when it is closed.
        extraButtonBR.set(extraDrawBounds.x, extraDrawBounds.y, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);
        extraButtonTR.set(extraDrawBounds.x, extraDrawBounds.y + extraDrawBounds.height * 0.5f, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);

        // Each icon is half its button's height and starts 76 percent across it, vertically
        // centred.
        settingsSprite.setSize(extraButtonTR.drawBounds.height * 0.5f, extraButtonTR.drawBounds.height * 0.5f);
        settingsSprite.setPosition(extraButtonTR.drawBounds.x + extraButtonTR.drawBounds.width * 0.76f, extraButtonTR.drawBounds.y + extraButtonTR.drawBounds.height * 0.25f);

        reportSprite.setSize(extraButtonBR.drawBounds.height * 0.5f, extraButtonBR.drawBounds.height * 0.5f);
        reportSprite.setPosition(extraButtonBR.drawBounds.x + extraButtonBR.drawBounds.width * 0.76f, extraButtonBR.drawBounds.y + extraButtonBR.drawBounds.height * 0.25f);
    }
}
