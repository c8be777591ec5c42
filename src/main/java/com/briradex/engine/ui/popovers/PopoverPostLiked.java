/*
 * Shows a notification that another user liked a post, fading and wobbling in, then timing out
 * into the feed unless it sits in a scroller. init stores the user and message, picks the liked
 * background colour, and calls initExtra to build the Report and Settings buttons and their icon
 * sprites. updateUi lays out the picture, pane, text and extra-button bounds from drawBounds,
 * while render advances age to drive alpha, offsets and folding. renderCachebles draws the avatar,
 * renderText draws the labels, and updateInput opens or closes the popover and routes the extra
 * buttons. init and setPost must run before rendering, because the avatar and text code
 * dereference otherUser and post without null checks.
 */
package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

/**
 * Popover telling that another user liked a post.
 */
public class PopoverPostLiked extends PopoverBase {


    /**
     * Cast from init's user argument; renderCachebles and renderText read its avatar and username.
     */
    public UserCG otherUser;
    /**
     * renderText calls getContent on this with no null check, and onOpenClicked hands it to
     * onWallPostClicked.
     */
    public WallPost post;

    /**
     * Created in initExtra and repositioned in every updateUi relative to the extra buttons they
     * decorate.
     */
    Sprite settingsSprite;
    Sprite reportSprite;

    public WallPost getPost() {
        return post;
    }

    public void setPost(WallPost post) {
        this.post = post;
    }

    public PopoverPostLiked(EngineController engine) {
        super(engine);

        // Starts empty, so the board line in renderText ends with the dash until a value is
        // assigned.
        timeAgoMessage = "";

    }

    @Override
    public void init(Object user, boolean isScrollParent, float w, float h, float x, Pane parent, Color color, String message) {
        SmartLog.log("PopoverPostLiked init isInScroller: " + isScrollParent);

        super.init(user, isScrollParent, w, h, x, parent, color, message);

        // Assigned after super.init, so this colour replaces any value the base init set.
        bgColor = engine.specializer.popoverLikedColor;

        otherUser = (UserCG) user;
        this.message = message;

        // Runs last because the buttons are placed from extraDrawBounds, which the base state
        // supplies.
        initExtra();

    }

    @Override
    public void initExtra() {

        // Gap between label and icon, 2.8% of engine.mindim; with mindim 1000 this gives 28 units.
        float p =  engine.mindim * 0.028f;


        // Both buttons start with identical bounds; updateUi later puts this one at the bottom of
        // the extra area and TR at half its height.
        extraButtonBR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f, false);
        extraButtonBR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonBR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonBR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonBR.setWobbleReact(true);
        extraButtonBR.setLabel("Report");
        extraButtonBR.setTextIconPadding(p);
        extraButtonBR.setTextAlignment(10);
        extraButtonBR.setSound(engine.game.assetProvider.buttonSound);

        extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f, false);
        extraButtonTR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonTR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonTR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel("Settings");
        extraButtonTR.setTextIconPadding(p);
        extraButtonTR.setTextAlignment(10);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

        reportSprite = new Sprite(engine.game.assetProvider.report);
        settingsSprite = new Sprite(engine.game.assetProvider.settings);

        // Adding them to buttons lets render draw them with their label text in the same loop.
        buttons.add(extraButtonBR);
        buttons.add(extraButtonTR);


    }


    @Override
    public void onOpenClicked() {

        super.onOpenClicked();

        engine.game.clearAnimThread();

        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());

        engine.game.onWallPostClicked(post);

        // Jumping age to maxAge - tweenTime makes the next render start the fade-out at once.
        age = maxAge - tweenTime;
    }

    @Override
    public void render(SpriteBatch batch, float delta) {


        super.render(batch, delta);

        if (visible) {

            // Outside a scroller the popover has a lifetime, and when age passes maxAge it hides
            // itself and goes to the feed; the return skips drawing that frame.
            if (!isInScroller) {
                age += delta;

                if (age > maxAge) {
                    visible = false;

                    engine.popoverManager.sendSlideToFeed(this);

                    return;
                }

                // Alpha rises with age during the first tweenTime, holds at 1, then falls with the
                // time remaining during the last tweenTime.
                if (age > maxAge - tweenTime) {
                    alpha = (maxAge - age) * tweenTimeRatio;
                } else if (age < tweenTime) {
                    alpha = age * tweenTimeRatio;
                } else {
                    alpha = 1;
                }
                // The slide offset shrinks as alpha grows; at alpha 0.5 and mindim 1000 it is 0.5
                // × 170 = 85.
                yTweener = (1 - alpha) * (engine.mindim * 0.17f);

            } else {
                // Inside a scroller there is no expiry, only the fade-in.
                age += delta;

                if (age < tweenTime) {
                    alpha = age * tweenTimeRatio;
                } else {
                    alpha = 1;
                }
                yTweener = (1 - alpha) * (engine.mindim * 0.17f);
            }

            // At full alpha the slide becomes a decaying wobble: intensity loses 2.7 per second
            // down to 0, and the sine runs at 9 rad/s with amplitude 5% of mindim times intensity.
            if (alpha == 1) {
                wobbleTweenAge += delta;
                wobbleTweenIntensity -= 2.7f * delta;
                if (wobbleTweenIntensity < 0) {
                    wobbleTweenIntensity = 0;
                }

                yTweener = (float) Math.sin(wobbleTweenAge * 9) * (engine.mindim * -0.05f) * wobbleTweenIntensity;

            }

            xTweener = -1 * yTweener;

            // xTweener mirrors yTweener only during the final fade-out, so the popover moves
            // diagonally only while it exits.
            if (age < maxAge - tweenTime) {
                xTweener = 0;
            }


            if (!folding) {

                // The shadow strip is 2% of mindim tall and sits just below drawBounds.
                batch.setColor(0, 0, 0, alpha * 0.5f);
                batch.draw(engine.game.assetProvider.tabbedFragShadow, drawBounds.x + xTweener, drawBounds.y + yTweener - engine.mindim * 0.02f, drawBounds.width, engine.mindim * 0.02f);
                batch.setColor(bgColor.r, bgColor.g, bgColor.b, alpha);
                // The body pane leaves room for a header strip of height paddingTop, drawn at 70%
                // of the colour, with a faint crescent over its upper half.
                batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + yTweener, bgBounds.width, bgBounds.height - paddingTop);
                batch.setColor(bgColor.r * 0.7f, bgColor.g * 0.7f, bgColor.b * 0.7f, alpha);
                batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - paddingTop + yTweener, bgBounds.width, paddingTop);
                batch.setColor(1, 1, 1, alpha * 0.15f);
                batch.draw(engine.game.assetProvider.crescent, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - (paddingTop * 0.5f) + yTweener, bgBounds.width, paddingTop * 0.5f);


                // Extra buttons and icons only draw while open or animating, faded by openAlpha.
                if (isOpen || opening || closing) {

                    engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, openAlpha);
                    for (Button b : buttons) {
                        b.render(batch, delta);
                        b.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);
                    }

                    reportSprite.draw(batch, openAlpha);
                    settingsSprite.draw(batch, openAlpha);

                }

                batch.setColor(1f, 1f, 1f, alpha);


                if (close != null) {
                    close.set(drawBounds.x + drawBounds.width - close.bounds.width * 1.1f + xTweener, drawBounds.y + drawBounds.height - close.bounds.height * 1.1f + yTweener);
                    close.render(batch, delta);
                }

                if (settings != null) {
                    settings.set(drawBounds.x + drawBounds.width - settings.drawBounds.getWidth() * 2.8f + xTweener, drawBounds.y + drawBounds.height * 0.08f + yTweener);
                    settings.renderWithAlpha(batch, delta, alpha);
                }

                batch.setColor(1f, 1f, 1f, alpha);


            } else {

                // fold progress grows as alpha drops below the fold threshold
                float foldPct = 1f - (alpha / foldThreshold);

                // The fold slides left by 80% of width in landscape and by 40% otherwise; with
                // alpha 0.25 and foldThreshold 0.5, foldPct is 0.5, so a 400-wide popover in
                // landscape shifts by a further -160.
                if(engine.landscape){
                    xTweener += -drawBounds.width * foldPct * 0.8f;

                }else{
                    xTweener += -drawBounds.width * foldPct * 0.4f;

                }

                // Size shrinks by foldPct, so the folding sprite reaches zero size when alpha
                // reaches 0.
                engine.popoverManager.renderFoldingSprite(batch, delta, alpha, xTweener, drawBounds.x + xTweener, drawBounds.y + yTweener, drawBounds.width * (1f - foldPct), drawBounds.height * (1f - foldPct), foldPct);
            }
        }
    }

    @Override
    public void renderCachebles(SpriteBatch batch, float delta) {

        if (!folding) {
            if (otherUser.avatar != null) {
                // The avatar is drawn as a square of picBounds.width, which updateUi sets to the
                // popover height.
                otherUser.avatar.render(batch, delta, picBounds.x + xTweener, picBounds.y + yTweener, picBounds.width);
            }
        }
    }

    @Override
    public void renderText(SpriteBatch batch, float delta) {
        if (!folding) {

            // Sub-message text is 85% of the message size; the board line below scales from it.
            subMessageFontSize = messageFontSize * 0.85f;

            engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, alpha);

            if (otherUser.username != null) {

                // Content is set once, only after the label reports it is sized; later frames just
                // move and fade it.
                if (!titleLabelSet && titleLabelSized) {
                    final String finalStr = otherUser.username + " liked your post!" ;
                    titleLabel.setContent(finalStr);
                    titleLabelSet = true;
                }



                titleLabel.setPosition(titleBounds.x + xTweener, titleBounds.y + yTweener);
                titleLabel.render(batch, delta, alpha);

            }
            if (post.getContent() != null) {

                if (!messageLabelSet && messageLabelSized) {
                    messageLabel.setContent(post.getContent());
                    messageLabelSet = true;
                }

                messageLabel.setPosition(messageBounds.x + xTweener, messageBounds.y + yTweener);
                messageLabel.render(batch, delta, alpha);
            }

            if (message != null) {

                if (!subMessageLabelSet && subMessageLabelSized) {
                    subMessageLabel.setContent(message);
                    subMessageLabelSet = true;
                }

                subMessageLabel.setPosition(subMessageBounds.x + xTweener, subMessageBounds.y + yTweener);
                subMessageLabel.render(batch, delta, alpha);

            }

            // Any exception while walking post to thread, wall and room group, or while drawing,
            // is caught, so the frame still renders without the board line.
            try {

                engine.game.assetProvider.fontMain.getData().setScale(subMessageFontSize * 0.65f);
                engine.game.assetProvider.fontMain.setColor(0.5f, 0.5f, 0.5f, alpha);
                // In libGDX, 16 is Align.right, and wrap lets the text break within
                // timeBounds.width.
                engine.game.assetProvider.fontMain.draw(batch, "in " + post.getThread().getWall().getRoomGroup().getName() + " board - " + timeAgoMessage, timeBounds.x + xTweener, timeBounds.y + timeBounds.height * 0.98f + yTweener, timeBounds.width, 16, true);

            } catch (Exception e) {

            }

        }
    }

    @Override
    public void updateInput() {

        // Input is taken only before the fade-out or while alpha stays above the fold threshold.
        if (age < maxAge - tweenTime || alpha > foldThreshold) {
            if (settings.checkInputWide(4.6f, 1.7f)) {
                if (isOpen) {
                    close();
                } else {
                    open();
                }
                // Resetting age to tweenTime keeps the popover fully visible and restarts its
                // remaining lifetime after each toggle.
                age = tweenTime;
            }

            if (isOpen) {

                if (extraButtonBR.checkInput()) {
                    // report the user, then force close the popover

                    engine.state.setFocusUser(otherUser);
                    // The focus user and report target are set before the fragment opens, then age
                    // jumps to the fade-out and the popover closes.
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

        // Base input handling runs after the popover's own checks.
        super.updateInput();
    }

    @Override
    public void updateUi(float x, float y, float width, float parentAlpha) {
        super.updateUi(x, y, width, parentAlpha);

        // The header strip takes the top quarter of the height.
        paddingTop = drawBounds.height * 0.25f;

        float f = drawBounds.height * 1.0f;
        float p = drawBounds.width * 0.02f;
        // The picture is a square as tall as the popover at its left; for 600×100 it is 100×100,
        // the pane starts 100 in and is 500 wide, and p is 12.
        picBounds.set(drawBounds.x, drawBounds.y, f, f);

        bgBounds.set(drawBounds.x + picBounds.width, drawBounds.y, drawBounds.width - picBounds.width, drawBounds.height);

        // The message fills the upper half under the header and is narrowed by a further 8% of
        // width; in the 600×100 case it is 600 - 100 - 24 - 48 = 428 wide.
        messageBounds.set(bgBounds.x + p, drawBounds.y + (drawBounds.height * 0.01f) + drawBounds.height * 0.5f, drawBounds.width - f - (p * 2f) - drawBounds.width * 0.08f, drawBounds.height - paddingTop - drawBounds.height * 0.5f);
        subMessageBounds.set(bgBounds.x + p, drawBounds.y + (drawBounds.height * 0.01f), drawBounds.width - f - (p * 2f), drawBounds.height * 0.5f);
        titleBounds.set(bgBounds.x + p, drawBounds.y + drawBounds.height - (paddingTop), drawBounds.width - f - (p * 2f), paddingTop);
        // The board line sits at the bottom at 90% of the text width and 11% of the height.
        timeBounds.set(bgBounds.x + p, drawBounds.y + (drawBounds.height * 0.01f), (drawBounds.width - f - (p * 2f)) * 0.9f, drawBounds.height * 0.5f * 0.22f);

        // Button heights scale with openAlpha, so the buttons grow as the popover opens.
        extraButtonBR.set(extraDrawBounds.x, extraDrawBounds.y, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);
        extraButtonTR.set(extraDrawBounds.x, extraDrawBounds.y + extraDrawBounds.height * 0.5f, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);


        // Icons are half the button height, placed 76% across and vertically centred, since a 0.25
        // offset plus a 0.5 size leaves equal margins.
        settingsSprite.setSize(extraButtonTR.drawBounds.height * 0.5f, extraButtonTR.drawBounds.height * 0.5f);
        settingsSprite.setPosition(extraButtonTR.drawBounds.x + extraButtonTR.drawBounds.width * 0.76f, extraButtonTR.drawBounds.y + extraButtonTR.drawBounds.height * 0.25f);

        reportSprite.setSize(extraButtonBR.drawBounds.height * 0.5f, extraButtonBR.drawBounds.height * 0.5f);
        reportSprite.setPosition(extraButtonBR.drawBounds.x + extraButtonBR.drawBounds.width * 0.76f, extraButtonBR.drawBounds.y + extraButtonBR.drawBounds.height * 0.25f);

    }
}
