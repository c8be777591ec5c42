/*
 * Shows a moderation notice for another user as a popover: a title made from the username and an
 * action phrase, plus optional message, sub-message, a "by" creator line and a right-aligned time
 * line. init stores the user and the action and builds two extra buttons; updateUi lays out every
 * bound from the row height each time it runs; render fades, wobbles and folds the popover and
 * draws its background and buttons; renderText fills each label once it has been sized.
 * updateInput toggles the extra buttons through the settings control and starts report or
 * wall-settings flows, while onOpenClicked reports the most specific wall item whose id is set.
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
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

public class PopoverBoardModerated extends PopoverBase {

    /**
     * Ids of the moderated item; onOpenClicked checks responseId first, then postId, then
     * threadId, and treats zero or less as unset.
     */
    public int threadId;
    public int postId;
    public int responseId;
    public int wallId;
    public UserCG otherUser;
    /**
     * Icon drawn over the Report button at openAlpha.
     */
    Sprite reportSprite;
    /**
     * Phrase placed after the username in the title; three picture-removal phrases also make
     * onOpenClicked do nothing.
     */
    String action;
    String subMessage;
    /**
     * Text for the third label; stays null, so nothing is drawn, until setCreatorUn runs.
     */
    String title3String;
    Label title3Label;
    Rectangle title3Bounds;
    /**
     * The sized flag is raised in render once the popover is fully opaque and not opening; the set
     * flag is raised in renderText once content is assigned, so the content is assigned only once.
     */
    boolean title3LabelSet;
    boolean title3LabelSized;
    Sprite settingsSprite;

    public PopoverBoardModerated(EngineController engine) {
        super(engine);

        // Starts empty so the time line draws no text until something assigns it.
        timeAgoMessage = "";

        // Multi-line label with emoticons and a minimum scale so long creator names can shrink;
        // its bounds are filled by updateUi.
        title3Label = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall *0.9f);
        title3Label.setMinFontScale(this.engine.game.assetProvider.fontScaleXXSmall *0.7f);
        title3Label.setColor(engine.specializer.subMessageDarkGreyFontColor);
        title3Label.setSingleLine(false);
        title3Label.setShowEmoticons(true);
        title3Bounds = new Rectangle();

    }

    @Override
    public void collapse() {

        // Collapsing only closes the popover's extra actions. It opens no fragment.
        close();

    }

    @Override
    public void init(Object payload, boolean isInScroller, float x, float y, float w, Pane parentPane, Color bgColor, String message) {
        // The base init receives the raw message, but it is then replaced here: the caller's
        // message becomes the action phrase and the body message is emptied until setMessage is
        // called.
        super.init(payload, isInScroller, x, y, w, parentPane, bgColor, message);

        // The payload must be a UserCG, otherwise this cast throws ClassCastException.
        otherUser = (UserCG) payload;

        this.message = "";
        this.action = message;

        initExtra();

    }

    @Override
    public void initExtra() {

        float fontSpacingLeft = (engine.mindim * 0.028f);

        // Both buttons start with the same bounds; updateUi later puts Report at the bottom of the
        // extra area and Settings at its half-height line.
        extraButtonBR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, (extraDrawBounds.width * 0.47f), (extraDrawBounds.height * 0.30f), false);
        extraButtonBR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonBR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonBR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonBR.setWobbleReact(true);
        extraButtonBR.setLabel("Report");
        extraButtonBR.setTextIconPadding(fontSpacingLeft);
        extraButtonBR.setTextAlignment(Align.topLeft);
        extraButtonBR.setSound(engine.game.assetProvider.buttonSound);

        extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, (extraDrawBounds.width * 0.47f), (extraDrawBounds.height * 0.30f), false);
        extraButtonTR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonTR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonTR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel("Settings");
        extraButtonTR.setTextIconPadding(fontSpacingLeft);
        extraButtonTR.setTextAlignment(Align.topLeft);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

        settingsSprite = new Sprite(engine.game.assetProvider.settings);
        reportSprite = new Sprite(engine.game.assetProvider.report);

        // Adding them to buttons is what makes render draw them and their labels while open.
        buttons.add(extraButtonBR);
        buttons.add(extraButtonTR);

    }

    public void setBgColor(Color bgColor) {

        // Only the reference is kept, and render reads its r, g and b every frame.
        this.bgColor = bgColor;

    }

    @Override
    public void onOpenClicked() {

        // Picture-removal notices have nothing left to report, so they return before the base open
        // handling, the sound or any fragment.
        if (action.equals("removed a tile picture")) {
            return;
        }
        if (action.equals("removed a post picture")) {
            return;
        }
        if (action.equals("removed a response picture")) {
            return;
        }

        super.onOpenClicked();

        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());

        // The most specific target wins: with responseId 5 and postId 3 the response is reported,
        // not the post. If no id is positive, only the base handling and the sound happen.
        if (responseId > 0) {
            WallPost wallPost = engine.wallManager.getWall(wallId).getWallThread(threadId).getWallPost(postId);
            WallResponse wallResponse = wallPost.getResponse(responseId);
            engine.wallManager.setFocusWallResponse(wallResponse);
            engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.RESPONSE);
            engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);

        }
        else if (postId > 0) {
            WallPost wallPost = engine.wallManager.getWall(wallId).getWallThread(threadId).getWallPost(postId);
            engine.wallManager.setFocusWallPost(wallPost);
            engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.POST);
            engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);

        }
        else if (threadId > 0) {
            WallThread wallThread = engine.wallManager.getWall(wallId).getWallThread(threadId);
            engine.wallManager.setFocusWallThread(wallThread);
            engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.THREAD);
            engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);

        }

    }

    @Override
    public void render(SpriteBatch batch, float delta) {

        super.render(batch, delta);

        if (visible) {

            // Outside a scroller the popover has a full lifetime: fade in over tweenTime, hold,
            // fade out over the last tweenTime, then hide and hand itself to the feed. The early
            // return skips the title3 sizing below.
            if (!isInScroller) {

                age += delta;

                if (age > maxAge) {

                    visible = false;

                    engine.popoverManager.sendSlideToFeed(this);

                    return;

                } else {

                    if (age > maxAge - tweenTime) {
                        alpha = tweenTimeRatio * (maxAge - age);
                    } else if (age < tweenTime) {
                        alpha = tweenTimeRatio * age;
                    } else {
                        alpha = 1f;
                    }

                    // The popover slides in from below by up to 0.17 of mindim; with mindim 1000,
                    // alpha 0.5 gives an 85 px offset.
                    yTweener = (engine.mindim * 0.17f) * (1f - alpha);

                }

            } else {

                // Inside a scroller it only fades in and never expires.
                age += delta;

                if (age < tweenTime) {
                    alpha = tweenTimeRatio * age;
                } else {
                    alpha = 1f;
                }

                yTweener = (engine.mindim * 0.17f) * (1f - alpha);

            }

            // Once fully opaque it wobbles vertically on a sine whose amplitude is 0.05 of mindim
            // times an intensity that falls by 2.7 per second, so an intensity of 1 dies out in
            // about 0.37 s.
            if (alpha == 1f) {

                wobbleTweenAge += delta;
                wobbleTweenIntensity -= delta * 2.7f;

                if (wobbleTweenIntensity < 0f) {
                    wobbleTweenIntensity = 0f;
                }

                yTweener = ((float)Math.sin(wobbleTweenAge * 9f) * (engine.mindim * -0.05f)) * wobbleTweenIntensity;

            }

            // The horizontal offset mirrors the vertical one but is cleared except during the
            // fade-out window.
            xTweener = yTweener * -1f;

            if (age < (maxAge - tweenTime)) {
                xTweener = 0f;
            }

            float tempAlpha = alpha * modAlpha;

            // The scaled value is written back to alpha, so a modAlpha below 1 keeps the alpha ==
            // 1 checks false: no wobble and no title3 sizing.
            alpha = tempAlpha;

            // The full popover is drawn until the fade-out window has begun and alpha has dropped
            // to foldThreshold; from then on, outside a scroller, the folding sprite replaces it.
            if ((age < (maxAge - tweenTime)) || (tempAlpha > foldThreshold)) {

                batch.setColor(0, 0, 0, tempAlpha * 0.5f);

                // Drawn back to front: a thin shadow strip below, the body without the header, a
                // header band at 70% of the background colour, then a faint crescent over the
                // upper half of the header.
                batch.draw(engine.game.assetProvider.tabbedFragShadow, drawBounds.x + xTweener, drawBounds.y + yTweener - (engine.mindim * 0.02f), drawBounds.width, (engine.mindim * 0.02f));

                batch.setColor(bgColor.r, bgColor.g, bgColor.b, tempAlpha);

                batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + yTweener, bgBounds.width, bgBounds.height - paddingTop);

                batch.setColor(bgColor.r * 0.7f, bgColor.g * 0.7f, bgColor.b * 0.7f, tempAlpha);

                batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + yTweener + bgBounds.height - paddingTop, bgBounds.width, paddingTop);

                batch.setColor(1, 1, 1, tempAlpha * 0.15f);

                batch.draw(engine.game.assetProvider.crescent, bgBounds.x + xTweener, bgBounds.y + yTweener  + bgBounds.height - paddingTop * 0.5f, bgBounds.width, paddingTop * 0.5f);

                // Extra buttons and their icons are drawn only while open or animating, faded by
                // openAlpha.
                if (isOpen || opening || closing) {

                    engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, openAlpha);
                    for (Button button : buttons) {

                        button.render(batch, delta);
                        button.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);

                    }

                    reportSprite.draw(batch, openAlpha);
                    settingsSprite.draw(batch, openAlpha);

                }

                batch.setColor(1, 1, 1, tempAlpha);

                if (close != null) {
                    // The close control is inset from the top-right corner by 1.1 times its own
                    // size.
                    close.set(drawBounds.x + drawBounds.width - (close.bounds.width * 1.1f) + xTweener, drawBounds.y + drawBounds.height - (close.bounds.height * 1.1f) + yTweener);
                    close.renderWithAlpha(batch, delta, tempAlpha);
                }

                if (settings != null) {
                    settings.set((drawBounds.x + drawBounds.width) - ((settings.drawBounds.getWidth() * 2.8f)) + xTweener, (drawBounds.y + (drawBounds.height *0.08f)) + yTweener);
                    settings.renderWithAlpha(batch, delta, tempAlpha);
                }

                batch.setColor(1, 1, 1, tempAlpha);

            } else if (!isInScroller) {

                // fading out: fold the popover away to the side
                float foldProgress = 1f - tempAlpha / foldThreshold;

                if (engine.landscape) {
                    xTweener -= drawBounds.width * foldProgress * 0.8f;
                } else {
                    xTweener -= drawBounds.width * foldProgress * 0.4f;
                }

                engine.popoverManager.renderFoldingSprite(batch, delta, tempAlpha, xTweener, drawBounds.x + xTweener, drawBounds.y + yTweener, drawBounds.width * (1f - foldProgress), drawBounds.height * (1f - foldProgress), foldProgress);

            }

        }

        // Sizing waits until the popover is fully opaque and not opening, because title3Bounds
        // depends on the message's rendered height, which updateUi measures.
        if (!title3LabelSized) {

            if (alpha == 1f) {

                if (!opening) {

                    title3Label.setSize(title3Bounds.width, title3Bounds.height);
                    title3LabelSized = true;

                }

            }

        }

    }

    @Override
    public void renderCachebles(SpriteBatch batch, float delta) {

        // Nothing is drawn while folding; the folding sprite stands in for the popover.
        if (folding) {
            return;
        }

        if (otherUser.avatar != null) {
            // The avatar fills the square picture area on the left and follows the same tween
            // offsets as the text.
            otherUser.avatar.render(batch, delta, xTweener + picBounds.x, yTweener + picBounds.y, picBounds.width);
        }

    }

    @Override
    public void renderText(SpriteBatch batch, float delta) {

            if (folding) {
                return;
            }

            // Sub-message text is 85% of the message font size.
            this.subMessageFontSize = this.messageFontSize * 0.85f;

            engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, alpha);

        this.subMessageLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.2f);

                    if (otherUser.username != null) {

                        if (!titleLabelSet) {

                            if (titleLabelSized) {

                                // The title is the username followed by the action phrase,
                                // assigned only after the base marks the title label as sized.
                                titleLabel.setContent(otherUser.username + " " + action);

                                titleLabelSet = true;

                            }

                        }

                        titleLabel.setPosition(titleBounds.x + xTweener, titleBounds.y + yTweener);

                        titleLabel.render(batch, delta, alpha);

                    }

                    if (message != null) {

                        if (!messageLabelSet) {

                            if (messageLabelSized) {

                                messageLabel.setContent(message);

                                messageLabelSet = true;

                                // Assigning the message changes its rendered height, so a layout
                                // pass is requested to move title3 below the new text.
                                parentPane.parentScroller.scheduleUiUpdate();

                            }

                        }

                        messageLabel.setPosition(messageBounds.x + xTweener, messageBounds.y + yTweener);

                        messageLabel.render(batch, delta, alpha);

                    }

                    if (subMessage != null) {

                if (!subMessageLabelSet) {

                    if (subMessageLabelSized) {

                        subMessageLabel.setContent(subMessage);

                        // The sub-message colour is fixed here, together with the content, rather
                        // than in the constructor.
                        subMessageLabel.setColor(Color.valueOf("747474"));

                        subMessageLabelSet = true;

                    }

                }

                subMessageLabel.setPosition(subMessageBounds.x + xTweener, subMessageBounds.y + yTweener);

                subMessageLabel.render(batch, delta, alpha);

                    }

                    if (title3String != null) {

                        if (!title3LabelSet) {

                            if (title3LabelSized) {

                                title3Label.setContent(title3String);

                                title3LabelSet = true;

                                SmartLog.log("SETTING TITLE3");
                                SmartLog.log("SETTING TITLE3 W/H " + title3Label.getWidth() + "/" + title3Label.getHeight());

                            }

                        }

                        title3Label.setPosition(title3Bounds.x + xTweener, title3Bounds.y + yTweener);

                        title3Label.render(batch, delta, alpha);

                    }

                // The time line is drawn straight with the shared font at 0.65 of the sub-message
                // size, about 0.55 of the message size, and leaves that scale and colour on the
                // font for whatever draws next.
                engine.game.assetProvider.fontMain.getData().setScale(subMessageFontSize * 0.65f);
                engine.game.assetProvider.fontMain.setColor(0.5f, 0.5f, 0.5f, alpha);

                engine.game.assetProvider.fontMain.draw(batch, timeAgoMessage, timeBounds.x + xTweener, timeBounds.y + (timeBounds.height * 0.98f) + yTweener, timeBounds.width, Align.right, true);

    }

    public void setMessage(String message) {

        this.message = message;

    }

    public void setSubMessage(String subMessage) {
        this.subMessage = subMessage;
    }

    public void setCreatorUn(String creatorUn) {

        // Prefixes the name with "by ", which makes title3String non-null and so shows the third
        // line.
        this.title3String = "by " + creatorUn;

    }

    @Override
    public void updateInput() {

        // Input is ignored once the popover is fading out at or below foldThreshold.
        if ((age < maxAge - tweenTime) || (alpha > foldThreshold)) {

            if (settings.checkInputWide(4.6f, 1.7f)) {

                if (isOpen) {
                    close();
                } else {
                    open();
                }

                // Toggling the extra buttons resets age to tweenTime, restarting the hold period
                // so the popover does not expire while being used.
                age = tweenTime;

            }

            if (isOpen) {

                if (extraButtonBR.checkInput()) {

                    // Reports the shown user, then moves age to the start of the fade-out so the
                    // popover leaves while the report fragment opens.
                    engine.state.setFocusUser(otherUser);

                    engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
                    engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);

                    age = maxAge - tweenTime;
                    close();

                }

                if (extraButtonTR.checkInput()) {

                    // Opening wall settings also pushes the popover into its fade-out.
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

        // Set before super.updateUi so the row height is already current for that call.
        heightInScroller = engine.mindim * 0.245f;

        super.updateUi(x, y, width, parentAlpha);

        // Off-screen rows skip their layout, keeping their previous bounds until they are visible
        // again.
        if (!isOnScreen()) {
            return;
        }

        paddingTop = drawBounds.height * 0.25f;

        float picSize = drawBounds.height * 1f;
        float margin = drawBounds.width * 0.01f;

        picBounds.set(drawBounds.x, drawBounds.y, picSize, picSize);

        bgBounds.set(drawBounds.x + picBounds.width, drawBounds.y, drawBounds.width - picBounds.width, drawBounds.height);

        float subMessageHeight = drawBounds.height * 0.3f;
        float textHeight = drawBounds.height * 0.15f;
        float messageHeight = drawBounds.height - paddingTop - textHeight - subMessageHeight;
        float textWidth = drawBounds.width * 0.95f - picSize - margin * 0.8f;

        messageBounds.set(bgBounds.x + margin, drawBounds.y + (drawBounds.height * 0.01f) + subMessageHeight + textHeight, textWidth, messageHeight);
        subMessageBounds.set(bgBounds.x + margin, drawBounds.y + (drawBounds.height * 0.04f), textWidth, subMessageHeight);
        titleBounds.set(bgBounds.x + margin, drawBounds.y + drawBounds.height - paddingTop, textWidth, paddingTop);
        timeBounds.set(bgBounds.x + margin, drawBounds.y + (drawBounds.height * 0.01f), textWidth, drawBounds.height * 0.07f);

        // title3 sits just below the rendered message text, but never lower than the sub-message area
        float title3Y = drawBounds.y - (drawBounds.height * 0.06f) + subMessageHeight + messageHeight - messageLabel.getRenderHeight();
        if (title3Y < (drawBounds.y - (drawBounds.height * 0.03f)) + subMessageHeight) {
            title3Y = (drawBounds.y - (drawBounds.height * 0.03f)) + subMessageHeight;
        }
        title3Bounds.set(bgBounds.x + margin, title3Y, textWidth, textHeight);

        // Button height scales with openAlpha, so both buttons collapse to zero height when the
        // popover is closed.
        extraButtonBR.set(extraDrawBounds.x, extraDrawBounds.y, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);
        extraButtonTR.set(extraDrawBounds.x, extraDrawBounds.y + (extraDrawBounds.height * 0.5f), extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);

        // Each icon is half its button's height, placed at 76% of the width and offset by a
        // quarter height, which centres it vertically.
        settingsSprite .setSize(extraButtonTR.drawBounds.height * 0.5f, extraButtonTR.drawBounds.height * 0.5f);
        settingsSprite .setPosition(extraButtonTR.drawBounds.x + (extraButtonTR.drawBounds.width * 0.76f), extraButtonTR.drawBounds.y + (extraButtonTR.drawBounds.height * 0.25f));

        reportSprite .setSize(extraButtonBR.drawBounds.height * 0.5f, extraButtonBR.drawBounds.height * 0.5f);
        reportSprite .setPosition(extraButtonBR.drawBounds.x + (extraButtonBR.drawBounds.width * 0.76f), extraButtonBR.drawBounds.y + (extraButtonBR.drawBounds.height * 0.25f));

    }

}
