/*
 * Shows a notification that someone responded on a wall thread. The left square holds the response
 * image, or the creator's avatar when there is no image. The panel beside it holds the title, the
 * thread name, the content and a board and time line, plus a fold-out pair of Report and Settings
 * buttons. init stores the payload and builds the buttons, and updateUi lays out every bounds
 * rectangle. render advances age and derives alpha, xTweener and yTweener, which renderCachebles,
 * renderText and updateInput then read. updateInput toggles the sub-buttons and opens the report
 * or wall-settings fragment.
 */
package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.drarora.AssetProvider;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

public class PopoverNewResponse extends PopoverBase {

    /**
     * Set only by init from the payload; every render and input method dereferences it without a
     * null check, so init must run first.
     */
    public WallResponse response;

    /**
     * Created in initExtra, sized and placed in updateUi next to their buttons, and drawn by
     * render only while the sub-menu is open or animating.
     */
    Sprite reportSprite;
    Sprite settingsSprite;

    public PopoverNewResponse(EngineController engine) {
        super(engine);
    }

    @Override
    public void init(Object payload, boolean isInScroller, float x, float y, float w, Pane parentPane, Color bgColor, String message) {
        // A payload that is not a WallResponse makes the cast below throw ClassCastException; a
        // null payload leaves response null.
        super.init(payload, isInScroller, x, y, w, parentPane, bgColor, message);
        // Initialize extras.
        response = (WallResponse) payload;
        initExtra();
    }

    @Override
    public void initExtra() {
        float ratio = 0.3f;
        float pad = engine.mindim * 0.028f;

        // Both buttons start with identical bounds; updateUi later replaces them, putting BR at
        // the bottom of extraDrawBounds and TR half its height above.
        extraButtonBR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f,
                extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f,
                extraDrawBounds.height * ratio, false);
        extraButtonBR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonBR.setColor(new Color(1f,1f,1f,1f));
        extraButtonBR.setColorDepressed(new Color(0.8f,0.8f,0.8f,0.8f));
        extraButtonBR.setWobbleReact(true);
        extraButtonBR.setLabel("Report");
        extraButtonBR.setTextIconPadding(pad);
        extraButtonBR.setTextAlignment(10);
        extraButtonBR.setSound(engine.game.assetProvider.buttonSound);

        extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f,
                extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f,
                extraDrawBounds.height * ratio, false);
        extraButtonTR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonTR.setColor(new Color(1f,1f,1f,1f));
        extraButtonTR.setColorDepressed(new Color(0.8f,0.8f,0.8f,0.8f));
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel("Settings");
        extraButtonTR.setTextIconPadding(pad);
        extraButtonTR.setTextAlignment(10);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

        // Create icon sprites.
        settingsSprite = new Sprite(engine.game.assetProvider.settings);
        reportSprite = new Sprite(engine.game.assetProvider.report);

        // render draws and labels every entry of buttons, so these two appear only through this
        // list.
        buttons.add(extraButtonBR);
        buttons.add(extraButtonTR);
    }

    @Override
    public void onOpenClicked() {
        super.onOpenClicked();
        // After notifying the game, age jumps to the start of the fade-out window, so a popover
        // outside the scroller begins fading on the next render. For example, with maxAge 5 and
        // tweenTime 0.5, age becomes 4.5.
        engine.game.clearAnimThread();
        AssetProvider ap = engine.game.assetProvider;
        ap.playSound(ap.buttonSound, ap.getDefaultSlideVolume());
        engine.game.onWallResponseClicked(this, response);
        age = maxAge - tweenTime;
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        if(visible) {
            // Inside the scroller age never triggers removal; alpha only ramps up and then holds
            // at 1.
            if(isInScroller) {
                // Tween in.
                // Adjust alpha.
                age += delta;

                if (age < tweenTime) {
                    alpha = tweenTimeRatio * age;
                } else {
                    alpha = 1f;
                }

                // Slide offset shrinks as alpha grows; with mindim 1000 and alpha 0.5 the popover
                // sits 85 units off, reaching 0 at full alpha.
                yTweener = (1f - alpha) * engine.mindim * 0.17f;
            } else {
                // Tween out.
                // Adjust alpha.
                age += delta;
                // Past maxAge the popover hides itself, hands itself to the feed and draws nothing
                // this frame.
                if(age > maxAge) {
                    visible = false;
                    engine.popoverManager.sendSlideToFeed(this);
                    return;
                } else if (age > maxAge - tweenTime) {
                    // Inside the last tweenTime before maxAge alpha falls linearly toward 0 as age
                    // approaches maxAge.
                    alpha = tweenTimeRatio * (maxAge - age);
                } else if (age < tweenTime) {
                    alpha = tweenTimeRatio * age;
                } else {
                    alpha = 1f;
                }

                yTweener = (1f - alpha) * engine.mindim * 0.17f;
            }

            // The wobble runs only at full alpha and replaces the slide offset. Intensity drops by
            // 2.7 per second and is clamped at 0, so a start of 1 dies out after about 0.37
            // seconds.
            if(alpha == 1f) {
                wobbleTweenAge += delta;
                wobbleTweenIntensity -= 2.7f * delta;
                if(wobbleTweenIntensity < 0) {
                    wobbleTweenIntensity = 0f;
                }

                yTweener = (float) Math.sin(wobbleTweenAge * 9f) * engine.mindim *
                        -0.05f * wobbleTweenIntensity;
            }

            // Horizontal drift mirrors the vertical offset only during the fade-out window; before
            // that the motion is purely vertical.
            xTweener = -1f * yTweener;
            if(age < maxAge - tweenTime) {
                xTweener = 0f;
            }

            // Render content
            if(age < maxAge-tweenTime || alpha > foldThreshold) {
                // Thin shadow strip, mindim*0.02 high, placed just below drawBounds at half the
                // popover alpha.
                batch.setColor(0f, 0f, 0f, alpha * 0.5f);
                batch.draw(engine.game.assetProvider.tabbedFragShadow, drawBounds.x + xTweener, drawBounds.y +
                        yTweener - (engine.mindim*0.02f), drawBounds.width, engine.mindim*0.02f);
                batch.setColor(bgColor.r, bgColor.g, bgColor.b, alpha);
                // Main panel excludes the top paddingTop band, which the next draw fills with the
                // same color darkened to 65%.
                batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + yTweener,
                        bgBounds.width, bgBounds.height - paddingTop);
                // Draw top decoration.
                batch.setColor(bgColor.r * 0.65f, bgColor.g *
                        0.65f, bgColor.b * 0.65f, alpha);
                batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y +
                        bgBounds.height - paddingTop + yTweener, bgBounds.width, paddingTop);
                // Draw icons.
                batch.setColor(1f, 1f,1f,alpha * 0.15f);
                batch.draw(engine.game.assetProvider.crescent, bgBounds.x + xTweener,
                        bgBounds.y + bgBounds.height - (paddingTop * 0.5f) + yTweener, bgBounds.width, paddingTop * 0.5f);

                // Render buttons.
                if(isOpen || opening || closing) {
                    // Sub-button labels and icons fade with openAlpha rather than the popover
                    // alpha, following the open or close animation.
                    engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, openAlpha);
                    for (Button button : buttons) {
                        button.render(batch, delta);
                        button.renderText(batch, engine.game.assetProvider.fontMain, 0.65f,
                                engine.game.assetProvider.fontScaleXSmall);
                    }
                    settingsSprite.draw(batch, openAlpha);
                    reportSprite.draw(batch, openAlpha);
                }

                batch.setColor(1f, 1f, 1f, alpha);
                // Render close button.
                if (close != null) {
                    // Close button is pinned to the top-right corner, inset by 1.1 times its own
                    // size and moved with the tween offsets.
                    close.set(drawBounds.x + drawBounds.width - close.bounds.width * 1.1f +
                            xTweener, drawBounds.y + drawBounds.height - close.bounds.height
                            * 1.1f + yTweener);
                    close.render(batch, delta);
                }
                // Render hamburger menu button if exists.
                if (settings != null) {
                    settings.set(drawBounds.x + drawBounds.width - settings.drawBounds.getWidth()
                            * 2.8f + xTweener, drawBounds.y + drawBounds.height * 0.08f + yTweener);
                    settings.renderWithAlpha(batch, delta, alpha);
                }
            } else {
                // Folding effect.
                float foldingAlpha = 1f - (alpha / foldThreshold);
                if(engine.landscape) {
                    xTweener -= drawBounds.width * foldingAlpha * 0.80f;
                } else {
                    xTweener -= drawBounds.width * foldingAlpha * 0.40f;
                }

                engine.popoverManager.renderFoldingSprite(batch, delta, alpha, xTweener,
                        drawBounds.x + xTweener, drawBounds.y + yTweener,
                        drawBounds.width * (1f - foldingAlpha), drawBounds.height * (1f - foldingAlpha),
                        foldingAlpha);
                // Returning here skips the tint reset at the end of the method, leaving the batch
                // colored by the folding sprite call.
                return;
            }

            batch.setColor(1f, 1f, 1f, alpha);
        }
    }

    @Override
    public void renderCachebles(SpriteBatch batch, float delta) {
        // While folding, the folding sprite stands in for the whole popover, so the picture is
        // skipped.
        if(folding) {
            return;
        }

        // The response image takes priority and is drawn as a square of picBounds.width; the
        // avatar is drawn only when there is no image and the creator has one.
        if(response.getImage() != null) {
            response.getImage().render(batch, delta, picBounds.x + xTweener,
                    picBounds.y + yTweener, picBounds.width, picBounds.width);
        } else {
            if (response.getCreator().avatar != null) {
                response.getCreator().avatar.render(batch, delta, picBounds.x + xTweener,
                        picBounds.y + yTweener, picBounds.width);
            }
        }
    }

    @Override
    public void renderText(SpriteBatch batch, float delta) {
        if(folding) {
            return;
        }

        subMessageFontSize = messageFontSize * 0.85f;
        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, alpha);

        if(response.getCreator().username != null) {
            // Each label's content is set once, and only after its Sized flag is true; until then
            // the label renders whatever content it already holds, and the Set flag stops later
            // rebuilding.
            if(titleLabelSet == false) {
                if(titleLabelSized == true) {
                    titleLabel.setContent(response.getCreator().username + " responded");
                    titleLabelSet = true;
                }
            }
            titleLabel.setPosition(titleBounds.x + xTweener, titleBounds.y + yTweener);
            titleLabel.render(batch, delta, alpha);
        }

        if(response.getThread().getName() != null) {
            if(messageLabelSet == false) {
                if(messageLabelSized == true) {
                    messageLabel.setContent("on " + response.getThread().getName());
                    messageLabelSet = true;
                }
            }
            messageLabel.setPosition(messageBounds.x + xTweener, messageBounds.y + yTweener);
            messageLabel.render(batch, delta, alpha);
        }

        if(response.getContent() != null) {
            if(subMessageLabelSet == false) {
                if(subMessageLabelSized == true) {
                    subMessageLabel.setContent(response.getContent());
                    subMessageLabelSet = true;
                }
            }
            subMessageLabel.setPosition(subMessageBounds.x + xTweener, subMessageBounds.y + yTweener);
            subMessageLabel.render(batch, delta, alpha);
        }

        // This scale and color are left on the shared fontMain after the method returns.
        engine.game.assetProvider.fontMain.getData().setScale(subMessageFontSize * 0.65f);
        engine.game.assetProvider.fontMain.setColor(0.45f, 0.6f, 0.45f, alpha);
        if(timeAgoMessage != null) {
            // Any exception while walking thread, wall, room group and name, or while drawing, is
            // swallowed, so that frame simply has no time line.
            try {
                engine.game.assetProvider.fontMain.draw(batch, "in " + response.getThread()
                                .getWall().getRoomGroup().getName() + " board - " + timeAgoMessage,
                        timeBounds.x + xTweener,
                        timeBounds.y + timeBounds.height * 0.98f + yTweener,
                        timeBounds.width, Align.right, true);
            } catch(Exception ex) {
                // Do nothing.
            }
        }
    }

    @Override
    public void updateInput() {
        // Input is handled under the same condition as normal drawing, so a folding popover
        // ignores the settings and sub-buttons.
        if(age < maxAge-tweenTime || alpha > foldThreshold) {
            if(settings.checkInputWide(4.6f,1.7f)) {
                // Toggle sub-buttons.
                if(isOpen) {
                    close();
                } else {
                    open();
                }
                // Resetting age to tweenTime keeps alpha at 1 and pushes the fade-out back to its
                // full remaining span after each toggle.
                age = tweenTime;
            }

            if(isOpen) {
                // Report puts the creator and post in focus and marks the target as a post before
                // opening the report fragment; age then jumps to the fade-out start and the
                // sub-menu closes.
                if(extraButtonBR.checkInput()) {
                    engine.state.setFocusUser(response.getCreator());
                    engine.wallManager.setFocusWallPost(response.getPost());
                    engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.POST);
                    engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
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
        // The base input runs after the popover-specific handling, even for a popover in its
        // folding phase.
        super.updateInput();
    }

    @Override
    public void updateUi(float x, float y, float width, float parentAlpha) {
        super.updateUi(x,y,width,parentAlpha);

        // The top quarter of the height is the title band, and the picture is a square as tall as
        // the popover on its left.
        paddingTop = drawBounds.height * 0.25f;
        float imgSize = drawBounds.height * 1f;
        float pad = drawBounds.width * 0.02f;

        picBounds.set(drawBounds.x,drawBounds.y,imgSize,imgSize);
        bgBounds.set(drawBounds.x + picBounds.width,drawBounds.y,drawBounds.width - 
                picBounds.width,drawBounds.height);
        float midPoint = paddingTop;
        // endPoint is the text width beside the picture. With width 600 and height 100, pad is 12
        // and endPoint is 476. The title is 25 high at the top, the message row 25 high just above
        // the middle, and the content fills the lower half.
        float endPoint = drawBounds.width - imgSize - (pad*2f);
        messageBounds.set(bgBounds.x + pad,
                drawBounds.y + (drawBounds.height * 0.01f) + (drawBounds.height * 0.5f),
                endPoint - (drawBounds.width * 0.08f),
                drawBounds.height - midPoint - (drawBounds.height*0.5f));
        subMessageBounds.set(bgBounds.x + pad, drawBounds.y + drawBounds.height * 0.01f,
                endPoint, drawBounds.height * 0.5f);
        titleBounds.set(bgBounds.x + pad, drawBounds.y + drawBounds.height - midPoint,
                endPoint, midPoint);
        // The time line shares the bottom edge of the content area and is 22% of that half-height,
        // 11 units at height 100, at 90% of the text width.
        timeBounds.set(bgBounds.x + pad, drawBounds.y + drawBounds.height * 0.01f,
                endPoint * 0.9f, (drawBounds.height * 0.5f) * 0.22f);

        // Buttons.
        extraButtonBR.set(extraDrawBounds.x, extraDrawBounds.y,
                    extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);
        extraButtonTR.set(extraDrawBounds.x, extraDrawBounds.y + (extraDrawBounds.height * 0.5f),
                    extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);

        // Each icon is half the button height, placed 76% across and offset by a quarter height,
        // which centers it vertically on its button.
        settingsSprite.setSize(extraButtonTR.drawBounds.height * 0.5f,
                extraButtonTR.drawBounds.height * 0.5f);
        settingsSprite.setPosition(extraButtonTR.drawBounds.x +
                        extraButtonTR.drawBounds.width * 0.76f,
                extraButtonTR.drawBounds.y + extraButtonTR.drawBounds.height * 0.25f);

        reportSprite.setSize(extraButtonBR.drawBounds.height * 0.5f,
                extraButtonBR.drawBounds.height * 0.5f);
        reportSprite.setPosition(extraButtonBR.drawBounds.x +
                        extraButtonBR.drawBounds.width * 0.76f,
                extraButtonBR.drawBounds.y + extraButtonBR.drawBounds.height * 0.25f);
    }
}
