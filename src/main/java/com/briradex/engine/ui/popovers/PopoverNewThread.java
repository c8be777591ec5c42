/*
 * Shows a notice card for a newly created wall thread, passed in as the init payload, with a
 * picture, text labels and a fold-out panel holding Report and Settings buttons. init stores the
 * thread and builds the panel buttons and icons, and updateUi lays out every rectangle from
 * drawBounds. render advances an age clock that drives fade-in, a wobble, fade-out and the
 * hand-off to the feed, while renderCachebles and renderText draw the image and the labels at the
 * same offsets. updateInput toggles the panel and starts the report or settings screens. The
 * thread field is read by nearly every method, so init must run before any of them.
 */
package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

/**
 * Popover card for one WallThread, with a settings toggle that reveals two action buttons.
 */
public class PopoverNewThread extends PopoverBase {
    /**
     * Set only in init from the payload; the render, text and input methods dereference it without
     * a null check.
     */
    public WallThread thread;

    /**
     * Icons drawn over the Settings and Report buttons; their size and position are recomputed in
     * each updateUi from the button rectangles.
     */
    Sprite settingsSprite;
    Sprite reportSprite;

    public PopoverNewThread(EngineController engine){
        super(engine);
    }

    @Override
    public void init(Object payload, boolean isInScroller, float x, float y, float w, Pane parentPane, Color bgColor, String message) {
        super.init(payload, isInScroller, x, y, w, parentPane, bgColor, message);
        // The payload must be a WallThread, otherwise this cast throws ClassCastException.
        thread = (WallThread) payload;
        initExtra();
    }

    @Override
    public void initExtra() {
        // Icon padding scales with the engine's smaller screen dimension.
        float padding = engine.mindim * 0.028f;


        // This starting rectangle is replaced on every updateUi, which places the button at the
        // bottom of extraDrawBounds with a height scaled by openAlpha.
        extraButtonBR = new Button(engine,extraDrawBounds.x + extraDrawBounds.width * 0.02f , extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.30f, false);
        extraButtonBR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonBR.setColor(new Color(1.0f,1.0f,1.0f,1.0f));
        extraButtonBR.setColorDepressed(new Color(0.8f,0.8f,0.8f,0.8f));
        extraButtonBR.setWobbleReact(true);
        extraButtonBR.setLabel("Report");
        extraButtonBR.setTextIconPadding(padding);
        extraButtonBR.setTextAlignment(Align.left | Align.top);
        extraButtonBR.setSound(engine.game.assetProvider.buttonSound);

        // Starts at the same rectangle as the Report button; updateUi moves it to half the height
        // of extraDrawBounds.
        extraButtonTR = new Button(engine,extraDrawBounds.x + extraDrawBounds.width * 0.02f , extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.30f, false);
        extraButtonTR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonTR.setColor(new Color(1.0f,1.0f,1.0f,1.0f));
        extraButtonTR.setColorDepressed(new Color(0.8f,0.8f,0.8f,0.8f));
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel("Settings");
        extraButtonTR.setTextIconPadding(padding);
        extraButtonTR.setTextAlignment(Align.left | Align.top);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

        settingsSprite = new Sprite(engine.game.assetProvider.settings);
        reportSprite = new Sprite(engine.game.assetProvider.report);

        // Adding both to buttons lets render draw them in a loop, while updateInput still tests
        // each one by name.
        buttons.add(extraButtonBR);
        buttons.add(extraButtonTR);
    }

    @Override
    public void onOpenClicked(){
        super.onOpenClicked();
        // Passes the picture rectangle to the game along with the thread.
        engine.game.onThreadClicked(thread, picBounds.x, picBounds.y, picBounds.width, picBounds.height);
        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
        // Room group and thread are focused before the transition so the WALL state opens on this
        // thread.
        engine.wallManager.setFocusRoomGroup(engine.roomManager.getRoomGroup(thread.getWall().getId()));
        engine.wallManager.setFocusWallThread(thread);
        engine.transitionManager.transitionTo(EngineController.EngineStateType.WALL,false);
        engine.game.viewThread();
        // close:
        age = maxAge - tweenTime;
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        if (visible) {
            if (!isInScroller) {
                // Outside a scroller the card has a fixed lifetime: fade in over tweenTime, hold,
                // then fade out over the last tweenTime before maxAge.
                age += delta;

                // Once expired the card hides and is handed to the feed, and the return skips
                // drawing for this frame.
                if (age > maxAge) {
                    visible = false;
                    engine.popoverManager.sendSlideToFeed(this);
                    return;
                }

                // Alpha ramps linearly down near the end and up at the start, and stays at 1 in
                // between.
                if (age > maxAge - tweenTime) {
                    alpha = (maxAge - age) * tweenTimeRatio;
                } else if (age < tweenTime) {
                    alpha = age * tweenTimeRatio;
                } else {
                    alpha = 1.0f;
                }

                // The card slides in from above its place: alpha 0 gives an offset of 0.17 of
                // mindim, alpha 0.5 gives 0.085, and alpha 1 gives none.
                yTweener = (1.0f - alpha) * engine.mindim * 0.170f;
            } else {
                // Inside a scroller there is only the fade-in; the card never expires or fades out
                // here.
                age += delta;
                if (age < tweenTime) {
                    alpha = age * tweenTimeRatio;
                } else {
                    alpha = 1.0f;
                }
                yTweener = (1.0f - alpha) * engine.mindim * 0.170f;
            }
            // When fully visible, the slide offset is replaced by a sine wobble with a period of
            // about 0.7 s (9 rad/s) whose intensity falls by 2.7 per second and is clamped at
            // zero.
            if (alpha == 1.0f) {
                wobbleTweenAge += delta;
                wobbleTweenIntensity -= 2.7f * delta;
                if (wobbleTweenIntensity < 0.0f) {
                    wobbleTweenIntensity = 0.0f;
                }
                yTweener = (float) Math.sin(wobbleTweenAge * 9.0f) * engine.mindim * -0.050f * wobbleTweenIntensity;
            }
            // The horizontal offset mirrors the vertical one, but it is zeroed until fade-out
            // begins, so the card only drifts sideways while leaving.
            xTweener = -1.0f * yTweener;

            if (age < maxAge - tweenTime) {
                xTweener = 0;
            }

            if (!folding) {
                // shadow
                batch.setColor(0.0f, 0.0f, 0.0f, alpha * 0.5f);
                // Shadow strip just below the card, 0.02 of mindim tall, at half the card's alpha.
                batch.draw(engine.game.assetProvider.tabbedFragShadow, drawBounds.x + xTweener, drawBounds.y + yTweener - engine.mindim * 0.020f, drawBounds.width, engine.mindim * 0.020f);

                // bg -colour
                batch.setColor(bgColor.r, bgColor.g, bgColor.b, alpha);
                // The body stops paddingTop short of the top, and that strip is filled next with
                // the same color at 65% brightness.
                batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + yTweener, bgBounds.width, bgBounds.height - paddingTop);

                // title & topper
                batch.setColor(bgColor.r * 0.65f, bgColor.g * 0.65f, bgColor.b * 0.65f, alpha);
                batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - paddingTop + yTweener, bgBounds.width, paddingTop);

                // crescent title highlight + gloss!
                batch.setColor(1.0f, 1.0f, 1.0f, alpha * 0.15f);
                // The gloss covers the upper half of the title strip at 15% alpha.
                batch.draw(engine.game.assetProvider.crescent, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - paddingTop * 0.5f + yTweener, bgBounds.width, paddingTop * 0.5f);

                // Panel contents are drawn while open and while opening or closing, faded by
                // openAlpha rather than alpha.
                if (isOpen || opening || closing) {
                    // draw extra stuff
                    engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, openAlpha);
                    for ( Button extraB : buttons) {
                        extraB.render(batch, delta);
                        extraB.renderText(batch,engine.game.assetProvider.fontMain,0.65f,engine.game.assetProvider.fontScaleXSmall);
                    }
                    settingsSprite.draw(batch,openAlpha);
                    reportSprite.draw(batch,openAlpha);

                }

                // draw buttons
                batch.setColor(1.0f,1.0f,1.0f,alpha);
                if (close != null) {
                    // The close button is placed every frame so it follows the tween offsets,
                    // inset from the top-right corner by 1.1 times its own size.
                    close.set(drawBounds.x + drawBounds.width - close.bounds.width * 1.1f + xTweener, drawBounds.y + drawBounds.height - close.bounds.height * 1.1f + yTweener);
                    close.render(batch, delta);
                }
                if(settings != null){
                    // The settings toggle sits 2.8 of its widths left of the right edge and 8% of
                    // the height up.
                    settings.set(drawBounds.x + drawBounds.width - settings.drawBounds.getWidth() * 2.8f + xTweener, drawBounds.y + drawBounds.height * 0.08f + yTweener);
                    settings.renderWithAlpha(batch,delta,alpha);
                }
                batch.setColor(1.0f,1.0f,1.0f,alpha);
            } else {
                // FOLDING:
                float foldingPercent = (1.0f - (alpha /foldThreshold));
                if(engine.landscape){
                    xTweener -= foldingPercent * drawBounds.width * 0.80f;
                }else{
                    xTweener -= foldingPercent * drawBounds.width * 0.40f;
                }
                engine.popoverManager.renderFoldingSprite(batch,delta,alpha,xTweener,drawBounds.x + xTweener, drawBounds.y + yTweener,drawBounds.width * (1.0f-foldingPercent),drawBounds.height * (1.0f-foldingPercent),foldingPercent);
            }
        }
    }

    @Override
    public void renderCachebles(SpriteBatch batch, float delta){
        // While folding, the folding sprite drawn in render stands in for the card, so images are
        // skipped.
        if(folding) return;
        // renders imagey bits of popover, with caching
        if (thread.getThreadFeatureImage() != null) {
            thread.getThreadFeatureImage().render(batch,delta,picBounds.x + xTweener,picBounds.y + yTweener,picBounds.width,picBounds.width);
        } else if (thread.getCreator().avatar != null) {
            thread.getCreator().avatar.render(batch, delta, picBounds.x + xTweener, picBounds.y + yTweener, picBounds.width);
        }
    }

    @Override
    public void renderText(SpriteBatch batch, float delta){
        if(folding) return;
        // renders the text bits
        subMessageFontSize = messageFontSize * 0.85f;

        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, alpha);
        // draw text
        if (thread.getCreator().username != null) {
            // Label content is set only once and only after the label reports it is sized; the
            // flags stop the text from being reset every frame.
            if (!titleLabelSet && titleLabelSized) {
                titleLabel.setContent(thread.getCreator().username + " created new tile");
                titleLabelSet = true;
            }
            titleLabel.setPosition(titleBounds.x + xTweener, titleBounds.y + yTweener);
            titleLabel.render(batch, delta, alpha);
        }

        if (thread.getName() != null) {
            if (!messageLabelSet && messageLabelSized) {
                messageLabel.setContent(thread.getName());
                messageLabelSet = true;
            }
            messageLabel.setPosition(messageBounds.x + xTweener, messageBounds.y + yTweener);
            messageLabel.render(batch, delta, alpha);
        }

        if (thread.getContent() != null) {
            if (!subMessageLabelSet && subMessageLabelSized) {
                subMessageLabel.setContent(thread.getContent());
                subMessageLabelSet = true;
            }
            subMessageLabel.setPosition(subMessageBounds.x + xTweener, subMessageBounds.y + yTweener);
            subMessageLabel.render(batch, delta, alpha);
        }
        // This changes the scale and color of the shared fontMain for the small time line.
        engine.game.assetProvider.fontMain.getData().setScale(subMessageFontSize * 0.65f);
        engine.game.assetProvider.fontMain.setColor(0.45f, 0.60f, 0.45f, alpha);
        if (timeAgoMessage != null) {
            // Any exception while building or drawing the room group line skips it for this frame.
            try {
                engine.game.assetProvider.fontMain.draw(batch, "in " + thread.getWall().getRoomGroup().getName() + " board - " + timeAgoMessage, timeBounds.x + xTweener, timeBounds.y + yTweener + timeBounds.height * 0.98f, timeBounds.width, Align.right, true);
            } catch (Exception e) {
            }
        }

    }

    @Override
    public void updateInput(){
        // Input is handled until fade-out begins, or during fade-out while alpha stays above
        // foldThreshold.
        if(age < maxAge - tweenTime || alpha > foldThreshold) {
            // Uses a widened hit test, with factors 4.6 and 1.7, around the small settings toggle.
            if (settings.checkInputWide(4.6f,1.7f)) {
                // open / close settings
                if (isOpen) {
                    close();
                } else {
                    open();
                }
                // Resetting age to tweenTime puts the card at the start of its fully visible hold,
                // so using the toggle extends its life.
                age = tweenTime;
            }

            if (isOpen) {

                // if open: active buttons
                if (extraButtonBR.checkInput()) {
                    // If report thread:
                    engine.state.setFocusUser(thread.getCreator());
                    // The creator and thread are focused before the report fragment opens, so it
                    // knows which thread to report.
                    engine.wallManager.setFocusWallThread(thread);
                    engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.THREAD);
                    engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);

                    // Jumping to the start of fade-out makes the card fade away over tweenTime
                    // after the action, while the panel closes.
                    age = maxAge - tweenTime;
                    close();
                }
                if (extraButtonTR.checkInput()) {
                    // If thread settings:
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

        // The title strip is a quarter of the card height.
        paddingTop = drawBounds.height * 0.250f;

        // The picture is a square whose side equals the card height.
        float thirdHeight = drawBounds.height * 1.0f;
        float padding = drawBounds.width * 0.02f;

        picBounds.set(drawBounds.x, drawBounds.y, thirdHeight, thirdHeight);
        bgBounds.set(drawBounds.x + picBounds.width, drawBounds.y, drawBounds.width - picBounds.width, drawBounds.height);

        float fontMessage = paddingTop;

        float halfHeight = drawBounds.height * 0.5f;
        float fourthWidth = (drawBounds.width);
        // Example with a 400×100 card: padding is 8, the picture is 100×100, and the background
        // starts 100 in and is 300 wide. The message box starts 51 up, is 25 tall and is 252 wide
        // after the extra 8% trim. Subtext is 50 tall and 284 wide, and the title is the top 25.
        messageBounds.set(bgBounds.x + padding, drawBounds.y + drawBounds.height * 0.01f + halfHeight, fourthWidth - thirdHeight - padding * 2 - drawBounds.width * 0.08f, drawBounds.height - fontMessage - halfHeight);
        subMessageBounds.set(bgBounds.x + padding, drawBounds.y + drawBounds.height * 0.01f, fourthWidth - thirdHeight - padding * 2, halfHeight);
        titleBounds.set(bgBounds.x + padding, drawBounds.y + drawBounds.height - fontMessage, fourthWidth - thirdHeight - padding * 2, fontMessage);
        // The time box sits at the bottom, 90% of the text width and 22% of half the height; with
        // the example above that is 255.6 by 11.
        timeBounds.set(bgBounds.x + padding, drawBounds.y + drawBounds.height * 0.01f, (fourthWidth - thirdHeight - padding * 2) * 0.90f, halfHeight * 0.22f);

        // extra
        extraButtonBR.set(extraDrawBounds.x, extraDrawBounds.y, extraButtonTargetWidth, extraButtonTargetHeight*openAlpha);

        extraButtonTR.set(extraDrawBounds.x, extraDrawBounds.y + extraDrawBounds.height * 0.5f, extraButtonTargetWidth, extraButtonTargetHeight*openAlpha);

        // Each icon is half its button's height and sits 76% across, vertically centred, since
        // 0.25 of offset plus 0.5 of size leaves 0.25 above.
        settingsSprite.setSize(extraButtonTR.drawBounds.height *0.5f, extraButtonTR.drawBounds.height *0.5f);
        settingsSprite.setPosition(extraButtonTR.drawBounds.x + extraButtonTR.drawBounds.width * 0.76f,extraButtonTR.drawBounds.y + extraButtonTR.drawBounds.height * 0.25f);
        reportSprite.setSize(extraButtonBR.drawBounds.height *0.5f, extraButtonBR.drawBounds.height *0.5f);
        reportSprite.setPosition(extraButtonBR.drawBounds.x + extraButtonBR.drawBounds.width * 0.76f,extraButtonBR.drawBounds.y + extraButtonBR.drawBounds.height * 0.25f);

    }
}
