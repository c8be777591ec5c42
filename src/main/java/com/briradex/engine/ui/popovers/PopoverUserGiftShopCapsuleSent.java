/*
 * A notification card shows another user's avatar, name, a two-part message and a shop capsule
 * image, and can be opened to reveal Report and Settings buttons. init takes the user from the
 * payload and builds the extra buttons and icon sprites in initExtra; updateUi uses those objects
 * to lay out every bounds box, so it needs initExtra to have run. Each frame, render advances age
 * and derives alpha and the x/y offsets, and renderCachebles and renderText reuse those values.
 * Outside a scroller the card fades in, holds, fades out, folds away, and is handed to the popover
 * manager's feed once age passes maxAge.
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
import com.briradex.engine.ui.element.ShopCapsuleImage;

public class PopoverUserGiftShopCapsuleSent extends PopoverBase {
    /**
     * Set from the init payload; renderCachebles and renderText read its avatar and username
     * without checking the user itself, so init must come before them.
     */
    public UserCG otherUser;

    /**
     * Stays null until setCapsuleImage is called; renderCachebles draws nothing for it while null.
     */
    ShopCapsuleImage shopCapsuleImage;

    /**
     * Icon sprites drawn on top of the extra buttons; updateUi sizes and places them each time it
     * runs.
     */
    Sprite settingsSprite;
    Sprite reportSprite;

    public PopoverUserGiftShopCapsuleSent(EngineController engine) {
        super(engine);
        // Starts empty, so renderText draws no time text until a subclass or caller sets it.
        this.timeAgoMessage = "";
    }

    /**
     * payload must be a UserCG or the cast throws.
     */
    public void init(Object payload, boolean isInScroller, float x, float y, float w, Pane parentPane, Color bgColor, String message) {
        super.init(payload, isInScroller, x, y, w, parentPane, bgColor, message);
        this.otherUser = (UserCG) payload;
        this.message = message;
        initExtra();
        subMessageLabel.setColor(Color.WHITE);
        messageLabel.setColor(Color.WHITE);
        titleLabel.setColor(Color.WHITE);
    }

    public void initExtra() {
        // smallSize is 2.8% of engine.mindim and is used as the gap between each button's label
        // and its icon.
        float smallSize = engine.mindim * 0.028f;

        // Report user
        extraButtonBR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f, false);
        extraButtonBR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonBR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonBR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonBR.setWobbleReact(true);
        extraButtonBR.setLabel("Report");
        extraButtonBR.setTextIconPadding(smallSize);
        extraButtonBR.setTextAlignment(10);
        extraButtonBR.setSound(engine.game.assetProvider.buttonSound);

        // SETTINGS
        extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f, false);
        extraButtonTR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonTR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonTR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel("Settings");
        extraButtonTR.setTextIconPadding(smallSize);
        extraButtonTR.setTextAlignment(10);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

        settingsSprite = new Sprite(engine.game.assetProvider.settings);
        reportSprite = new Sprite(engine.game.assetProvider.report);

        // Adding both buttons to the buttons list is what lets render draw them in its loop while
        // the card is open.
        buttons.add(extraButtonBR);
        buttons.add(extraButtonTR);

    }

    public void onOpenClicked() {
        super.onOpenClicked();
        // Plays the button sound, then opens the shop overview fragment with false as its second
        // argument, where the report and settings paths pass true.
        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
        engine.game.openFragment(EngineController.FragmentStateType.SHOP_OVERVIEW, false);
    }

    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        if (visible) {

            // Outside a scroller, age drives a full lifetime. For example, with tweenTime 0.5,
            // tweenTimeRatio 2 and maxAge 5: at age 0.25 alpha is 0.5, from 0.5 to 4.5 it is 1,
            // and at 4.75 it is back to 0.5.
            if (!isInScroller) {
                age = age + delta;

                if (age > maxAge) {
                    visible = false;
                    // Once expired, the card is hidden and moved to the feed, and it returns
                    // before drawing anything this frame.
                    engine.popoverManager.sendSlideToFeed(this);
                    return;
                } else {
                    if (age > maxAge - tweenTime) {
                        alpha = (maxAge - age) * tweenTimeRatio;
                    } else if (age < tweenTime) {
                        alpha = age * tweenTimeRatio;
                    } else {
                        alpha = 1f;
                    }

                    // The card sits lower by up to 17% of mindim at alpha 0 and slides to offset 0
                    // as alpha reaches 1.
                    yTweener = (1f - alpha) * engine.mindim * 0.17f;
                }
            } else {
                // Inside a scroller there is only the fade-in; age keeps growing but never expires
                // the card.
                age = age + delta;

                if (age < tweenTime) {
                    alpha = age * tweenTimeRatio;
                } else {
                    alpha = 1f;
                }
                yTweener = (1f - alpha) * engine.mindim * 0.17f;
            }

            // Wobble
            if (alpha == 1f) {
                wobbleTweenAge = wobbleTweenAge + delta;
                wobbleTweenIntensity = wobbleTweenIntensity - 2.7f * delta;
                if (wobbleTweenIntensity < 0f) {
                    wobbleTweenIntensity = 0f;
                }

                yTweener = (float) Math.sin(wobbleTweenAge * 9f) * engine.mindim * -0.05f * wobbleTweenIntensity;
            }

            // The sideways shift mirrors the vertical one only during the final fade window;
            // before that, xTweener is zeroed so the card moves only vertically.
            xTweener = -1f * yTweener;
            if (age < maxAge - tweenTime) {
                xTweener = 0;
            }

            // The full card is drawn until the fade-out starts, and during it while alpha stays
            // above foldThreshold; below that, the fold branch takes over.
            if (age < maxAge - tweenTime || alpha > foldThreshold) {
                batch.setColor(0, 0, 0, 0.5f * alpha);
                batch.draw(engine.game.assetProvider.tabbedFragShadow, drawBounds.x + xTweener, drawBounds.y + yTweener - 0.02f * engine.mindim, drawBounds.width, 0.02f * engine.mindim);

                batch.setColor(bgColor.r, bgColor.g, bgColor.b, alpha);
                batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + yTweener, bgBounds.width, bgBounds.height - paddingTop);
                // The header strip uses 70% of bgColor and is paddingTop tall, stacked above the
                // body drawn just before it.
                batch.setColor(bgColor.r * 0.7f, bgColor.g * 0.7f, bgColor.b * 0.7f, alpha);
                batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - paddingTop + yTweener, bgBounds.width, paddingTop);

                batch.setColor(1f, 1f, 1f, 0.15f * alpha);
                batch.draw(engine.game.assetProvider.crescent, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - paddingTop * 0.5f + yTweener, bgBounds.width, paddingTop * 0.5f);

                // The extra panel is drawn while it is open or still animating; the font is set
                // dark and faded by openAlpha before the button labels.
                if (isOpen || opening || closing) {
                    engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, openAlpha);
                    for (Button button : buttons) {
                        button.render(batch, delta);
                        button.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);
                    }

                    reportSprite.draw(batch, openAlpha);
                    settingsSprite.draw(batch, openAlpha);
                }

                batch.setColor(1f, 1f, 1f, alpha);
                if (close != null) {
                    close.set(drawBounds.x + drawBounds.width - (close.bounds.width * 1.1f) + xTweener, drawBounds.y + drawBounds.height - (close.bounds.height * 1.1f) + yTweener);
                    close.render(batch, delta);
                }
                // Draw settings button
                if (settings != null) {
                    settings.set(drawBounds.x + drawBounds.width - (settings.drawBounds.getWidth() * 2.80f) + xTweener, drawBounds.y + drawBounds.height * 0.08f + yTweener);
                    settings.renderWithAlpha(batch, delta, alpha);
                }

                // Resets the batch tint to white at the card's alpha after the child elements have
                // changed it.
                batch.setColor(1f, 1f, 1f, alpha);
            } else {
                // Folding away at the end of its life
                float foldRatio = 1f - alpha / foldThreshold;
                if (engine.landscape) {
                    xTweener -= drawBounds.width * foldRatio * 0.8f;
                } else {
                    xTweener -= drawBounds.width * foldRatio * 0.4f;
                }
                engine.popoverManager.renderFoldingSprite(batch, delta, alpha, xTweener, drawBounds.x + xTweener, drawBounds.y + yTweener, drawBounds.width * (1f - foldRatio), (1f - foldRatio) * drawBounds.height, foldRatio);
            }
        }
    }

    public void renderCachebles(SpriteBatch batch, float delta) {
        // While folding, the fold sprite replaces the card, so avatar and capsule are skipped.
        if (folding) {
            return;
        }

        if (otherUser.avatar != null) {
            otherUser.avatar.render(batch, delta, picBounds.x + xTweener, picBounds.y + yTweener, picBounds.width);
        }

        if (shopCapsuleImage != null) {
            // The height argument is the width divided by getWidthOverHeight, which keeps the
            // image's aspect ratio; on a 100-high card with ratio 2, that gives 70 by 35.
            shopCapsuleImage.render(batch, delta, drawBounds.x + drawBounds.width * 0.79f + xTweener, drawBounds.y + drawBounds.height * 0.11f + yTweener, drawBounds.height * 0.70f, drawBounds.height * 0.70f / shopCapsuleImage.getWidthOverHeight(), modAlpha);
        }
    }

    public void renderText(SpriteBatch batch, float delta) {
        if (folding) {
            return;
        }

        // Sub-message text is sized at 85% of the main message size.
        subMessageFontSize = messageFontSize * 0.85f;

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, alpha);

        if (otherUser.username != null) {
            // The title content is set once, and only after the label has been sized; the flag
            // stops it being reset every frame.
            if (!titleLabelSet && titleLabelSized) {
                titleLabel.setContent("" + otherUser.username);
                titleLabelSet = true;
            }
            titleLabel.setPosition(titleBounds.x + xTweener, titleBounds.y + yTweener);
            titleLabel.render(batch, delta, alpha);
        }

        if (message != null) {
            if (!subMessageLabelSet && subMessageLabelSized) {
                // The message is split at the six-character "<subl>" marker. For example, "Sent a
                // gift<subl>Gold" gives main "Sent a gift" and sub "Gold". If the marker is absent
                // or at index 0, the whole message is the main text and the sub text is empty.
                int index = message.indexOf("<subl>");

                String mainLabel = message;
                String subLabel = "";

                if (index > 0) {
                    mainLabel = message.substring(0, index);
                    subLabel = message.substring(index + 6, message.length());
                }

                subMessageLabel.setContent(subLabel);
                subMessageLabelSet = true;
                messageLabel.setContent(mainLabel);
            }
            subMessageLabel.setPosition(subMessageBounds.x + xTweener, subMessageBounds.y + yTweener);
            subMessageLabel.render(batch, delta, alpha);
            messageLabel.setPosition(messageBounds.x + xTweener, messageBounds.y + yTweener);
            messageLabel.render(batch, delta, alpha);
        }

        // The time text scales from the sub-message size and is drawn right-aligned and wrapped
        // within timeBounds, near its top edge.
        engine.game.assetProvider.fontMain.getData().setScale(subMessageFontSize * 0.65f);
        engine.game.assetProvider.fontMain.setColor(0.8f, 0.8f, 0.8f, alpha);
        engine.game.assetProvider.fontMain.draw(batch, timeAgoMessage, timeBounds.x + xTweener, timeBounds.y + timeBounds.height * 0.98f + yTweener, timeBounds.width, Align.right, true);

    }

    public void setCapsuleImage(ShopCapsuleImage shopCapsuleImage) {
        this.shopCapsuleImage = shopCapsuleImage;
    }

    public void updateInput() {
        // Input is taken only while the card is fully shown or not yet folded. Tapping settings
        // toggles the panel and sets age to tweenTime, which restarts the lifetime just past the
        // fade-in with alpha at 1.
        if (age < maxAge - tweenTime || alpha > foldThreshold) {
            if (settings.checkInputWide(4.6f, 1.7f)) {
                if (isOpen) {
                    close();
                } else {
                    open();
                }
                age = tweenTime;
            }

            // Both extra buttons set age to maxAge - tweenTime, so the card starts fading out
            // right away, and then close the panel. Report stores the focus user and the report
            // target before opening the REPORT fragment.
            if (isOpen) {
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

        // The base class handles its own input after this card's buttons.
        super.updateInput();
    }

    public void updateUi(float x, float y, float width, float parentAlpha) {
        super.updateUi(x, y, width, parentAlpha);

        // For a 400 by 100 card: paddingTop is 25, the avatar is a 100 by 100 square on the left,
        // padding is 8, bgBounds covers the remaining 300, and newWidth is (400 - 100 - 16) * 0.84
        // = 238.56.
        paddingTop = drawBounds.height * 0.25f;
        float pictureSize = drawBounds.height * 1f;
        float padding = drawBounds.width * 0.02f;
        picBounds.set(drawBounds.x, drawBounds.y, pictureSize, pictureSize);
        bgBounds.set(drawBounds.x + picBounds.width, drawBounds.y, drawBounds.width - picBounds.width, drawBounds.height);

        float halfHeight = drawBounds.height * 0.5f;
        float newWidth = (drawBounds.width - pictureSize - 2 * padding) * 0.84f;


        messageBounds.set(bgBounds.x + padding + padding, drawBounds.y + drawBounds.height * 0.01f + halfHeight, newWidth - drawBounds.width * 0.08f, drawBounds.height - paddingTop - halfHeight);
        subMessageBounds.set(bgBounds.x + padding + padding, drawBounds.y + drawBounds.height * 0.01f, newWidth * 0.87f, halfHeight);
        titleBounds.set(bgBounds.x + padding + padding, drawBounds.y + drawBounds.height - paddingTop, newWidth, paddingTop);
        timeBounds.set(bgBounds.x + padding, drawBounds.y + drawBounds.height * 0.01f, newWidth * 0.9f, halfHeight * 0.22f);

        // Button heights scale with openAlpha, so the panel grows from zero height as it opens;
        // the Settings button starts half a panel height above Report.
        extraButtonBR.set(extraDrawBounds.x, extraDrawBounds.y, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);
        extraButtonTR.set(extraDrawBounds.x, extraDrawBounds.y + extraDrawBounds.height * 0.5f, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);

        // Each icon is half the button height, placed 76% across the button and offset by a
        // quarter of its height, which centres it vertically.
        settingsSprite.setSize(extraButtonTR.drawBounds.height * 0.5f, extraButtonTR.drawBounds.height * 0.5f);
        settingsSprite.setPosition(extraButtonTR.drawBounds.x + extraButtonTR.drawBounds.width * 0.76f, extraButtonTR.drawBounds.y + extraButtonTR.drawBounds.height * 0.25f);

        reportSprite.setSize(extraButtonBR.drawBounds.height * 0.5f, extraButtonBR.drawBounds.height * 0.5f);
        reportSprite.setPosition(extraButtonBR.drawBounds.x + extraButtonBR.drawBounds.width * 0.76f, extraButtonBR.drawBounds.y + extraButtonBR.drawBounds.height * 0.25f);
    }
}
