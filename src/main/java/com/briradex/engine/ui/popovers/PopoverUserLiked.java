/*
 * Shows a notice that another user liked the current user: their avatar on the left, a "<username>
 * liked you!" title, a message line and a time text, plus an options panel with Report and
 * Settings buttons. init takes the user from the payload and calls initExtra, which builds the two
 * option buttons and their icon sprites. updateUi computes all bounds, including button sizes
 * scaled by openAlpha, and render animates fade, wobble and fold. renderCachebles and renderText
 * draw the avatar and text at the same tween offsets, and updateInput toggles the options and runs
 * the button actions.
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

public class PopoverUserLiked extends PopoverBase {

    /**
     * Set from the payload in init and read by the text, the avatar and the focus-user calls; a
     * null value makes renderCachebles and renderText throw.
     */
    public UserCG otherUser;

    /**
     * Icons drawn beside the option labels; updateUi sizes them from the button bounds, so
     * initExtra must run before updateUi.
     */
    Sprite reportSprite;
    Sprite settingsSprite;

    public PopoverUserLiked(EngineController engine) {
        super(engine);

        // Starts empty, so the right-aligned time text in renderText draws nothing until it is
        // assigned.
        timeAgoMessage = "";

    }

    @Override
    public void init(Object payload, boolean isInScroller, float x, float y, float w, Pane parentPane, Color bgColor, String message) {
        super.init(payload,isInScroller, x, y, w, parentPane, bgColor,message);

        // The payload must be a UserCG, otherwise the cast throws ClassCastException.
        this.otherUser = (UserCG) payload;



        this.message = message;

        // initExtra reads extraDrawBounds, so it runs after super.init.
        initExtra();
    }

    @Override
    public void initExtra() {

        // 2.8% of the smaller screen dimension, used as the gap between label and icon.
        float fontSize = engine.mindim * 0.028f;

        // This rectangle is only a starting value; updateUi repositions the button and scales its
        // height by openAlpha.
        extraButtonBR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width*0.02f, extraDrawBounds.y + extraDrawBounds.height*0.52f, extraDrawBounds.width*0.47f, extraDrawBounds.height*0.30f, false);
        extraButtonBR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonBR.setColor(new Color(1f,1f,1f,1f));
        extraButtonBR.setColorDepressed(new Color(0.8f,0.8f,0.8f,0.8f));
        extraButtonBR.setWobbleReact(true);
        extraButtonBR.setLabel("Report");
        extraButtonBR.setTextIconPadding(fontSize);
        extraButtonBR.setTextAlignment(10);
        extraButtonBR.setSound(engine.game.assetProvider.buttonSound);

        extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width*0.02f, extraDrawBounds.y + extraDrawBounds.height*0.52f, extraDrawBounds.width*0.47f, extraDrawBounds.height*0.30f, false);
        extraButtonTR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonTR.setColor(new Color(1f,1f,1f,1f));
        extraButtonTR.setColorDepressed(new Color(0.8f,0.8f,0.8f,0.8f));
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel("Settings");
        extraButtonTR.setTextIconPadding(fontSize);
        extraButtonTR.setTextAlignment(10);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

        settingsSprite = new Sprite(engine.game.assetProvider.settings);
        reportSprite = new Sprite(engine.game.assetProvider.report);



        // Being in buttons is what makes render draw these and their labels in the options view.
        buttons.add(extraButtonBR);
        buttons.add(extraButtonTR);

    }

    @Override
    public void onOpenClicked() {
        super.onOpenClicked();


        AssetProvider assetProvider = engine.game.assetProvider;
        assetProvider.playSound(assetProvider.buttonSound,assetProvider.getDefaultSlideVolume());

        // The focus user is set before the profile fragment opens, so the profile shows this user.
        engine.state.setFocusUser(otherUser);

        engine.game.openFragment(EngineController.FragmentStateType.PROFILE,true);

    }

    @Override
    public void render(SpriteBatch batch, float deltaTime) {
        super.render(batch,deltaTime);


        if (visible) {

            //update open amount

            if (isInScroller) {
                // Inside a scroller the popover only fades in and never expires; for example alpha
                // 0.4 gives yTweener = 0.17*0.6 = 0.102 of mindim, so it slides up as alpha rises.
                age += deltaTime;
                if (age < tweenTime) {
                    alpha = tweenTimeRatio * age;
                } else {
                    alpha = 1.0f;
                }
                yTweener = engine.mindim * 0.17f * (1f - alpha);

            } else {
                // Outside a scroller the lifetime is maxAge: fade in during the first tweenTime,
                // full, then fade out during the last tweenTime. Expiry is checked first, and the
                // return skips all drawing once the popover is handed back to the feed.
                age += deltaTime;
                if (age > maxAge) {
                    visible = false;
                    engine.popoverManager.sendSlideToFeed(this);
                    return;
                } else if (age > maxAge - tweenTime) {
                    alpha = tweenTimeRatio * (maxAge - age);
                } else if (age < tweenTime) {
                    alpha = tweenTimeRatio * age;
                } else {
                    alpha = 1.0f;
                }

                yTweener = engine.mindim * 0.17f * (1f - alpha);
            }

            // The exact comparison works because the branches above assign exactly 1.0f. Intensity
            // drops 2.7 per second, so from 1 the bobbing stops after about 0.37 s, and the sine
            // replaces the slide offset.
            if (alpha == 1.0) {
                wobbleTweenAge += deltaTime;
                wobbleTweenIntensity -= deltaTime * 2.7f;
                if (wobbleTweenIntensity < 0) {
                    wobbleTweenIntensity = 0;
                }
                yTweener = (float)Math.sin(9f*wobbleTweenAge)*engine.mindim*-0.05f*wobbleTweenIntensity;
            }

            // The horizontal drift mirrors the vertical one but stays zero until the fade-out
            // phase begins.
            xTweener = -1f*yTweener;
            if (age < maxAge-tweenTime) {
                xTweener = 0;
            }

            // The same test gates updateInput, so the popover only takes touches while it is drawn
            // whole rather than folded.
            if (age < maxAge-tweenTime || alpha > foldThreshold) {
                batch.setColor(0.0f,0.0f,0.0f,0.5f*alpha);

                // Shadow strip 0.02*mindim tall placed just below drawBounds.
                batch.draw(engine.game.assetProvider.tabbedFragShadow, drawBounds.x + xTweener, drawBounds.y + yTweener - engine.mindim*0.02f,drawBounds.width,engine.mindim*0.02f);
                batch.setColor(bgColor.r,bgColor.g,bgColor.b,alpha);
                batch.draw(engine.game.assetProvider.pane, bgBounds.x+xTweener, bgBounds.y+yTweener, bgBounds.width,bgBounds.height-paddingTop);

                // The top paddingTop band is drawn at 70% of the background color as a header,
                // with a faint crescent over its upper half.
                batch.setColor(bgColor.r*0.7f,bgColor.g*0.7f,bgColor.b*0.7f,alpha);
                batch.draw(engine.game.assetProvider.pane, bgBounds.x+xTweener, bgBounds.y+bgBounds.height-paddingTop+yTweener, bgBounds.width,paddingTop);
                batch.setColor(1f,1f,1f,alpha*0.15f);
                batch.draw(engine.game.assetProvider.crescent, bgBounds.x+xTweener, bgBounds.y+bgBounds.height-paddingTop*0.5f+yTweener, bgBounds.width,paddingTop*0.5f);



                // Options content stays drawn while opening or closing, faded by openAlpha.
                if (isOpen || opening || closing) {
                    engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, openAlpha);


                    for (Button b : buttons) {
                        b.render(batch, deltaTime);
                        b.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);
                    }

                    reportSprite.draw(batch, openAlpha);
                    settingsSprite.draw(batch, openAlpha);
                }
                batch.setColor(1.0f, 1.0f, 1.0f, alpha);


            } else {


                // foldAmount goes from 0 at alpha == foldThreshold to 1 at alpha 0; with threshold
                // 0.5 and alpha 0.25 it is 0.5, so portrait shifts left by 0.2 of the width and
                // the folding sprite is drawn at half size.
                float foldAmount = 1f-(alpha / foldThreshold);

                if (engine.landscape) {
                    xTweener -= drawBounds.width * foldAmount * 0.8f;
                } else {
                    xTweener -= drawBounds.width * foldAmount * 0.4f;
                }

                engine.popoverManager.renderFoldingSprite(batch,deltaTime,alpha,xTweener,drawBounds.x + xTweener, drawBounds.y + yTweener, drawBounds.width*(1f-foldAmount), drawBounds.height*(1f-foldAmount), foldAmount);
                // Returning here skips the close and settings buttons while folding.
                return;

            }


            batch.setColor(1.0f,1.0f,1.0f,alpha);

            //render close and settings buttons

            if (close != null) {
                // Pins the close button to the top-right corner with a margin of 10% of its own
                // size.
                close.set(drawBounds.x + drawBounds.width - close.bounds.width * 1.1f + xTweener, drawBounds.y + drawBounds.height - close.bounds.height * 1.1f + yTweener);
                close.render(batch, deltaTime);
            }

            if (settings != null) {
                settings.set(drawBounds.x + drawBounds.width - settings.drawBounds.getWidth()*2.8f + xTweener, drawBounds.y + drawBounds.height*0.08f + yTweener);
                settings.renderWithAlpha(batch, deltaTime, alpha);
            }

            batch.setColor(1f,1f,1f,alpha);




        }
    }

    @Override
    public void renderCachebles(SpriteBatch batch, float deltaTime) {

        if (folding) {
            return;
        }

        if (otherUser.avatar != null) {
            // The avatar is a square at picBounds and is skipped when the user has none.
            otherUser.avatar.render(batch, deltaTime, picBounds.x + xTweener, picBounds.y + yTweener, picBounds.width);
        }

    }

    @Override
    public void renderText(SpriteBatch batch, float deltaTime) {

        if (folding) {
            return;
        }


        subMessageFontSize = messageFontSize * 0.85f;
        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, alpha);

        if (otherUser.username != null) {

            // Content is set once, and only after the label reports being sized, so it is not
            // reset on every frame.
            if (!titleLabelSet && titleLabelSized) {
                titleLabel.setContent(otherUser.username + " liked you!");
                titleLabelSet = true;
            }

            titleLabel.setPosition(titleBounds.x + xTweener, titleBounds.y + yTweener);
            titleLabel.render(batch, deltaTime, alpha);
        }

        if (message != null) {
            if (!subMessageLabelSet && subMessageLabelSized) {
                subMessageLabel.setContent(message);
                subMessageLabelSet = true;
            }

            subMessageLabel.setPosition(subMessageBounds.x + xTweener, subMessageBounds.y + yTweener);
            subMessageLabel.render(batch, deltaTime, alpha);
        }

        // Changes fontMain's scale and color, which stay in effect for later draws with the same
        // font.
        engine.game.assetProvider.fontMain.getData().setScale(subMessageFontSize*0.65f);
        engine.game.assetProvider.fontMain.setColor(0.5f, 0.5f, 0.5f, alpha);
        engine.game.assetProvider.fontMain.draw(batch, timeAgoMessage, timeBounds.x+xTweener, timeBounds.y+timeBounds.height*0.98f+yTweener,timeBounds.width,Align.right,true);

    }



    @Override
    public void updateInput() {



        if (age < maxAge-tweenTime || alpha > foldThreshold) {
            // Toggling resets age to tweenTime, which keeps alpha at 1 and restarts the time left
            // before fade-out.
            if (settings.checkInputWide(4.6f, 1.7f)) {
                if (isOpen) {
                    close();
                } else {
                    open();
                }
                age = tweenTime;
            }

            //update extra buttons in options view
            if (isOpen) {
                if (extraButtonBR.checkInput()) {

                    // Focus user and report target are set before the report fragment opens;
                    // moving age to maxAge - tweenTime starts the fade-out at once.
                    engine.state.setFocusUser(otherUser);
                    engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
                    engine.game.openFragment(EngineController.FragmentStateType.REPORT,true);

                    age = maxAge - tweenTime;
                    close();
                }

                if (extraButtonTR.checkInput()) {

                    // Opens wall settings and, like Report, starts the fade-out and closes the
                    // options.
                    engine.game.openFragment(EngineController.FragmentStateType.WALL_SETTINGS,true);

                    age = maxAge - tweenTime;
                    close();
                }
            }
        }


        // The base handling runs after this popover's own checks.
        super.updateInput();
    }

    @Override
    public void updateUi(float x,float y,float width,float parentAlpha) {
        super.updateUi(x,y,width,parentAlpha);

        // Example with drawBounds 600x100: paddingTop 25, a 100x100 picture, bgBounds 500 wide,
        // bgPadding 12, innerWidth 476, the title in the top 25 and the sub-message in the bottom
        // 50.
        paddingTop = drawBounds.height * 0.25f;
        float bgPadding = drawBounds.width * 0.02f;

        float picSize = drawBounds.height*1f;
        picBounds.set(drawBounds.x, drawBounds.y, picSize, picSize);

        bgBounds.set(drawBounds.x + picBounds.width, drawBounds.y, drawBounds.width - picBounds.width, drawBounds.height);

        float titleHeight = paddingTop;
        float messageHeight = drawBounds.height*0.5f;

        float innerWidth = drawBounds.width - picSize - bgPadding*2f;

        // Its height is what remains after the title and message bands, 25% of the height in the
        // example.
        messageBounds.set(bgBounds.x + bgPadding*2f, drawBounds.y + drawBounds.height*0.01f + messageHeight, innerWidth - drawBounds.width*0.08f, drawBounds.height - titleHeight - messageHeight);

        subMessageBounds.set(bgBounds.x + bgPadding*2f, drawBounds.y + drawBounds.height*0.01f, innerWidth, messageHeight);
        titleBounds.set(bgBounds.x + bgPadding*2f, drawBounds.y + drawBounds.height - titleHeight, innerWidth, titleHeight);
        timeBounds.set(bgBounds.x + bgPadding, drawBounds.y + drawBounds.height*0.01f, innerWidth*0.9f, messageHeight*0.22f);

        // BR sits at the bottom of extraDrawBounds and TR at its midpoint, and both grow with
        // openAlpha as the options open.
        extraButtonBR.set(extraDrawBounds.x, extraDrawBounds.y, extraButtonTargetWidth, extraButtonTargetHeight*openAlpha);
        extraButtonTR.set(extraDrawBounds.x, extraDrawBounds.y+extraDrawBounds.height*0.5f, extraButtonTargetWidth, extraButtonTargetHeight*openAlpha);

        // Icons are half the button height and start 76% across; the 0.25 offset plus the 0.5 size
        // centers them vertically.
        settingsSprite.setSize(extraButtonTR.drawBounds.height*0.5f,extraButtonTR.drawBounds.height*0.5f);
        settingsSprite.setPosition(extraButtonTR.drawBounds.x + extraButtonTR.drawBounds.width*0.76f,extraButtonTR.drawBounds.y + extraButtonTR.drawBounds.height*0.25f);

        reportSprite.setSize(extraButtonBR.drawBounds.height*0.5f,extraButtonBR.drawBounds.height*0.5f);
        reportSprite.setPosition(extraButtonBR.drawBounds.x + extraButtonBR.drawBounds.width*0.76f,extraButtonBR.drawBounds.y + extraButtonBR.drawBounds.height*0.25f);

    }

}
