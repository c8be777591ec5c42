/*
 * Runs a daily reward wheel slide that starts a free or VIP spin from two buttons, decelerates the
 * wheel toward a landing angle in degreeTarget, and then reports the result to the parent rewards
 * fragment. init builds the buttons and initial bounds. updateUi lays out the wheel and buttons.
 * updateInput reads presses and times how long a button is held; that hold time later scales the
 * starting momentum in startSpinner. render draws everything and calls updateSpin once per frame,
 * so rotation advances only while the slide is rendered. The store manager is handed this slide
 * through registerWheelSpinSlide and is told about the start and finish of each spin;
 * setDegreeTarget records the landing angle.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.charms.ShopRewardsFragment;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.ShopRewardWheel;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.ShopRewardWheelImage;

import java.util.ArrayList;

public class SlideRewardWheel extends SlideBase {

    /**
     * Seconds accumulated in renderShapes, one dt per shape pass.
     */
    float age;

    Color bgColor;
    Color buttonColor;
    Color fadedButtonColor;
    Button devSpinButton;
    Button regSpinButton;
    Button vipSpinButton;
    Label titleLabel;

    /**
     * Landing angle in degrees, measured the same way as rotationFromTop; getResistanceFactor
     * compares it with the predicted stop angle, and once spinFinished is set updateSpin snaps the
     * wheel to it.
     */
    float degreeTarget;
    float minHeight;

    boolean wheelClickySoundPlayed;
    boolean wheelClickySoundStopped;
    boolean wheelStopSoundPlayed;

    boolean labelSizeSet;
    boolean wheelGrabbed;
    boolean degreeTargetReceived;

    /**
     * Rotation speed in degrees per frame before the 0.2 factor in updateSpin; startSpinner sets
     * it between 60 and 200, and it drains toward zero each frame.
     */
    float spinMomentumLeft;

    /**
     * Grows by 0.1 × momentum per frame; the first time it passes soundClickMax, the spinning
     * sound starts once.
     */
    float soundClicker;
    float soundClickMax;

    boolean spinning;
    boolean spinFinished;
    boolean spinFinishedSoundPlayed;

    /**
     * Seconds since finishSpin; render calls the fragment callback once this passes 0.9.
     */
    float spinFinishedAge;
    /**
     * Wheel radius in pixels, recomputed in updateUi and also used as the draw origin so the wheel
     * turns about its center.
     */
    float spinRad;
    float spinAge;
    /**
     * Wheel angle under the top arrow, 360 minus wedgeRot; after a finished spin it equals
     * degreeTarget.
     */
    float rotationFromTop;

    float wheelBgHeight;
    float wheelBgAspectRatio;

    ShopRewardWheel rewardWheel;
    ShopRewardWheelImage rewardWheelImage;
    GenericCacheableImage wheelBgImage;

    /**
     * Wheel rotation in degrees passed to batch.draw; spins push it further negative without
     * wrapping.
     */
    float spinRotation;

    float wedgeRot;
    float rotDegrees;
    /**
     * buttonHelpTimer holds the seconds a spin button has been held, clamped to
     * buttonHelpTimerMax; it sizes the green hold bar and the initial spin momentum.
     */
    float buttonHelpTimerMax;
    float buttonHelpTimer;
    float tweenedX;
    float tweenedY;
    float tweenAlpha;

    /**
     * Alpha of the spin buttons, which fades at 2 per second once a spin starts; at zero the
     * buttons are neither drawn nor read for input.
     */
    float spinBAlpha;

    /**
     * Square around the wheel, used both as the draw rectangle and as the touch area for grabbing
     * the wheel.
     */
    Rectangle spinCircleBounds;
    Vector2 spinPos;

    boolean showDevStuff;

    public SlideRewardWheel(EngineController engine) {
        super(engine);
    }

    /**
     * Momentum is zeroed before the store manager is told, and spinFinished makes updateSpin lock
     * onto degreeTarget and starts the render timer that reaches the fragment.
     */
    private void finishSpin() {
        spinMomentumLeft = 0;
        spinning = false;
        engine.storeManager.finishSpin();
        spinFinished = true;
    }

    /**
     * Returns a multiplier for how fast momentum drains, given the predicted stop angle and the
     * target, both in degrees within 0 to 360. It measures the gap both ways around the circle.
     * When the wheel is past the target on the short side, it drains fast (up to 2.1) so the wheel
     * stops sooner. When it has not yet reached the target, it drains slowly (down to 0.3) so the
     * wheel carries further. updateSpin multiplies the result by 36, so 2.1 removes 75.6 momentum
     * per second and 0.3 removes 10.8.
     */
    private float getResistanceFactor(float angle, float target) {
        //get smallest angle
        float huh = 0.96f;
        float forwardLength = 0;
        float backwardLength = 0;

        // Example: angle 200, target 50 gives forward 150 and backward 50 + 160 = 210; forward is
        // shorter and above 120, so this returns 2.1.
        if (angle > target) {
            //forward is down, backwards across top
            forwardLength = angle - target;
            backwardLength = target + (360 - angle);

            float lowestSideDistance = Math.min(forwardLength, backwardLength);
            if (forwardLength < backwardLength) {
                if (lowestSideDistance > 120) {
                    //get fast
                    return 2.1f;
                }

                if (lowestSideDistance > 10) {
                    return 1.9f;
                } else if (lowestSideDistance > 3) {
                    return 1.6f;
                } else {
                    return 1.1f;
                }
            } else {
                // The target is nearer going backward across the top, so small factors let the
                // wheel keep turning toward it.
                if (lowestSideDistance > 120) {
                    //slow
                    return 0.3f;

                }
                if (lowestSideDistance > 10) {
                    return 0.6f;
                } else if (lowestSideDistance > 3) {
                    return 0.9f;
                } else {
                    return huh;
                }

            }
        } else {
            //forward is up, backwards dips below
            forwardLength = target - angle;
            backwardLength = angle + (360 - target);


            float lowestSideDistance = Math.min(forwardLength, backwardLength);
            if (forwardLength < backwardLength) {

                if (lowestSideDistance > 120) {
                    //slow
                    return 0.3f;

                }

                if (lowestSideDistance > 10) {
                    return 0.6f;
                } else if (lowestSideDistance > 3) {
                    return 0.9f;
                } else {
                    return huh;
                }

            } else {
                if (lowestSideDistance > 120) {
                    //get fast
                    return 2.1f;
                }
                if (lowestSideDistance > 10) {
                    return 1.8f;
                } else if (lowestSideDistance > 3) {
                    return 1.9f;
                } else {
                    return 1.1f;
                }

            }
        }
    }

    /**
     * Flags and the target are reset before anything else so that a landing angle from an earlier
     * spin cannot steer this one until setDegreeTarget is called again.
     */
    private void startSpinner() {
        engine.alertManager.alert("Good luck!");
        degreeTarget = 0;
        degreeTargetReceived = false;
        spinFinishedSoundPlayed = false;
        wheelClickySoundPlayed = false;
        wheelClickySoundStopped = false;
        wheelStopSoundPlayed = false;
        engine.storeManager.registerSpinHappened();
        engine.storeManager.registerWheelSpinSlide(this);

        engine.netManager.rewardSpinStarted(rewardWheel);
        // Longer holds give stronger spins. For example, a held time of 0.5 s gives 60 + 65 = 125.
        spinMomentumLeft = 60 + (130 * buttonHelpTimer);

        if (spinMomentumLeft > 200) {
            spinMomentumLeft = 200;
        }

        // Every spin starts from the same 90-degree pose used in init, so the simulated stop point
        // depends only on momentum.
        spinRotation = 90;
        spinAge = 0;
        spinning = true;
        // The clicker starts a quarter of the way to soundClickMax, so the spinning sound begins a
        // little sooner.
        soundClicker = 22.5f;
        soundClickMax = 90;
        engine.game.assetProvider.playSound(engine.game.assetProvider.wheelStart, 0.5f);
        updateSpinButtons();
    }


    /**
     * Builds the labels, buttons and starting bounds; updateUi later replaces these bounds on each
     * layout pass.
     */
    public void init(Pane parentPane) {
        title = "";
        setParentPane(parentPane);

        buttonHelpTimerMax = 0.96f;
        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0;
        wobbleIntensity = 0;
        spinPos = new Vector2(0, 0);
        spinCircleBounds = new Rectangle();

        spinBAlpha = 1;

        spinRotation = 90;
        degreeTargetReceived = false;
        degreeTarget = 0;
        engine.storeManager.registerWheelSpinSlide(this);
        showDevStuff = false;
        if (engine.storeManager.getCurrentShopSpinType() == StoreManager.SpinType.DEV &&
                engine.devManager.devMode) {
        }


        bgColor = Color.valueOf("fa7666");


        titleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
        titleLabel.setSingleLine(false);
        titleLabel.setAlign(Align.left);

        titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall);
        titleLabel.setTopPadding(0);
        titleLabel.setBottomPadding(0);
        titleLabel.setColor(Color.BLACK);
        titleLabel.setCenterVertically(true);

        buttonColor = Color.valueOf("f6c644");
        fadedButtonColor = Color.valueOf("ae9f77");
        vipSpinButton = new Button(engine, 0, 0, 1, 1, false);
        vipSpinButton.setTexture(engine.game.assetProvider.shopButtonInside);
        vipSpinButton.setColor(buttonColor);
        vipSpinButton.setWobbleReact(true);
        vipSpinButton.setLabel("VIP SPIN");
        vipSpinButton.setTextAlignment(Align.center);

        regSpinButton = new Button(engine, 0, 0, 1, 1, false);
        regSpinButton.setTexture(engine.game.assetProvider.shopButtonInside);
        regSpinButton.setColor(fadedButtonColor);
        regSpinButton.setWobbleReact(true);
        regSpinButton.setLabel("FREE SPIN");
        regSpinButton.setTextAlignment(Align.center);

        devSpinButton = new Button(engine, 0, 0, 1, 1, false);
        devSpinButton.setTexture(engine.game.assetProvider.shopButtonWide);
        devSpinButton.setColor(new Color(1, 1, 1, 1));
        devSpinButton.setWobbleReact(true);
        devSpinButton.setLabel("dev");
        devSpinButton.setTextAlignment(Align.center);
        updateSpinButtons();

        // Provisional layout: height is 16% of the pane width and the margins are taken off each
        // side; x is reset to the pane's x before drawBounds is set.
        Rectangle prdb = parentPane.drawBounds;
        float w = prdb.width;
        float h = prdb.width * 0.16f;
        float x = w;
        float y = prdb.y;
        age = 0;
        tweenedX = 0;
        tweenedY = 0;
        tweenAlpha = 0;
        marginBounds.set(x, y, w, h);
        marginX = w * 0.02f;
        marginY = engine.mindim * 0.008f;
        depressed = false;
        buttons = new ArrayList<Button>();

        x = parentPane.drawBounds.x;
        y += marginY;
        w -= marginX * 2;
        h -= (marginY * 2);
        drawBounds.set(x + marginX, y, w, h);

        minHeight = engine.mindim * 0.084f;

        sound = engine.game.assetProvider.buttonSound;
        extraTargetHeight = engine.mindim * 0.11f;
        // The extra target strip sits directly below drawBounds, inset by the margin, with its
        // draw bounds starting at zero height.
        extraTargetBounds.set(drawBounds.x + marginX, drawBounds.y - extraTargetHeight, drawBounds.width - marginX * 2, extraTargetHeight);
        extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0);
        titleLabel.setContent(title);
        initExtra();
    }

    @Override
    public void onOpenClicked() {
        // Toggles the slide, then plays the button sound at the default slide volume.
        if (isOpen) close();
        else open();
        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
    }

    @Override
    public void open() {
        super.open();
    }

    /**
     * Draw order is background image, spin buttons, wheel, arrow, then the finish timer, so later
     * items appear on top.
     */
    @Override
    public void render(SpriteBatch batch, float dt) {
        // The background image is picked up lazily because the current wheel may still be loading
        // when the slide first renders.
        if (wheelBgImage == null && engine.storeManager.getCurrentWheel() != null) {
            if (engine.storeManager.getCurrentWheel().shopRewardWheelImageBg != null) {
                wheelBgImage = engine.storeManager.getCurrentWheel().shopRewardWheelImageBg;
            }
        }
        if (spinning || spinFinished) {
            spinBAlpha -= dt * 2;
            if (spinBAlpha < 0) spinBAlpha = 0;
        }
        if (wheelBgImage != null) {
            batch.setColor(1, 1, 1, 1);
            if (wheelBgImage.isLoaded) {
                // The image keeps its aspect ratio at full slide width. For example, a 800×400
                // texture gives ratio 2, so at width 600 it is 300 tall and top-aligned to
                // drawBounds.
                wheelBgAspectRatio = ((float) wheelBgImage.texture.getWidth() / (float) wheelBgImage.texture.getHeight());
                wheelBgHeight = drawBounds.width / wheelBgAspectRatio;

                wheelBgImage.render(batch, dt,
                        drawBounds.x,
                        drawBounds.y + drawBounds.height - wheelBgHeight,
                        drawBounds.width,
                        wheelBgHeight,
                        1);
            }
        }


        if (spinBAlpha > 0) {
            vipSpinButton.renderWithAlpha(batch, dt, tweenAlpha * modAlpha * spinBAlpha);
            regSpinButton.renderWithAlpha(batch, dt, tweenAlpha * modAlpha * spinBAlpha);
            batch.setColor(1, 1, 1, tweenAlpha * modAlpha * spinBAlpha);
            vipSpinButton.renderGildedBorder(batch, dt);
            regSpinButton.renderGildedBorder(batch, dt);
        }
        // The wheel is fetched lazily here for the same reason; updateWheel runs only once the
        // store manager has a wheel.
        if (rewardWheel == null && engine.storeManager.getCurrentWheel() != null) {
            updateWheel();
        }
        updateSpin(dt);
        if (rewardWheelImage != null && rewardWheelImage.getRegion() != null) {
            batch.setColor(1, 1, 1, tweenAlpha * modAlpha);
            TextureRegion wheelBGRegion = rewardWheelImage.getRegion();
            //render wheel circle
            batch.draw(wheelBGRegion, spinCircleBounds.x, spinCircleBounds.y, spinRad, spinRad,
                    spinCircleBounds.width, spinCircleBounds.height, 1, 1, spinRotation, true);
        }

        //render arrow
        float arrowWidth = spinRad * 0.3f;
        // The arrow is 30% of the radius wide with its height taken from the texture's aspect; its
        // top sits 1.03 radii above the center. For example, radius 200 gives a 60-wide arrow
        // whose top is 206 above center.
        float arrowRatio = ((float) engine.assets.wheelArrow.getRegionWidth() / (float) engine.assets.wheelArrow.getRegionHeight());
        float arrowHeight = arrowWidth / arrowRatio;
        batch.setColor(1, 1, 1, 1);
        batch.draw(engine.game.assetProvider.wheelArrow, spinPos.x + (-arrowWidth * 0.5f), spinPos.y + (spinRad * 1.03f) - arrowHeight, arrowWidth, arrowHeight);

        if (showDevStuff) {
            float spotSize = engine.mindim * 0.04f;
            float fixed = (degreeTarget) * -1;
            // Converts the target to a rim point at (90 − degreeTarget) degrees in radians; target
            // 90 gives 0 rad, which is the rightmost point of the wheel.
            float rad = ((90 + fixed) / 360.0f) * MathUtils.PI2;
            batch.draw(engine.game.assetProvider.circle, spinPos.x + ((float) Math.cos(rad) * spinRad) - (spotSize * 0.5f), spinPos.y + ((float) Math.sin(rad) * spinRad) - (spotSize * 0.5f), spotSize, spotSize);
        }

        if (spinFinished) {
            spinFinishedAge += dt;
            if (spinFinishedAge > 0.5f && spinFinishedSoundPlayed == false) {
                spinFinishedSoundPlayed = true;
            }
            // Once 0.9 s has passed, the callback runs on each rendered frame while spinFinished
            // stays set.
            if (spinFinishedAge > 0.9f) {
                ((ShopRewardsFragment) parentPane.parentScroller.getParentFragment()).onSpinFinished();
            }
        }


    }

    /**
     * Advances the slide-in tween. tweenAlpha rises 3 per second and so reaches 1 after about a
     * third of a second; until then the scroller is asked for UI updates so the motion keeps
     * redrawing.
     */
    @Override
    public synchronized void renderShapes(SpriteBatch batch, float dt) {
        age += dt;
        tweenAlpha += dt * 3;
        if (tweenAlpha > 1) {
            tweenAlpha = 1;
        } else {
            parentPane.parentScroller.scheduleUiUpdate();
        }

        float bounceInOut = 1;
        if (tweenAlpha < 1 && tweenAlpha > 0.5f) {
            float sinInOut = tweenAlpha;
            bounceInOut += (float) Math.cos((sinInOut - 0.5f) * 6.285f) * engine.mindim * 0.008f;
        }

        // The offset shrinks to zero as tweenAlpha reaches 1. In portrait at tweenAlpha 0, the
        // slide starts 5% of mindim to the right and 23% below its resting place.
        if (engine.landscape) {
            tweenedX = 0 + (1 - tweenAlpha) * engine.mindim * 0.29f;
            tweenedY = 0 + (1 - tweenAlpha) * engine.mindim * 0.08f;
        } else {
            tweenedX = 0 + (1 - tweenAlpha) * engine.mindim * 0.05f;
            tweenedY = 0 - (1 - tweenAlpha) * engine.mindim * 0.23f;
        }

        engine.shapeHelper.drawRoundedRectMid(batch, bgColor.r, bgColor.g, bgColor.b, 1,
                drawBounds.x + tweenedX, drawBounds.y, drawBounds.width, drawBounds.height, engine.mindim*0.05f, tweenAlpha * modAlpha);

        // Hold bar under the wheel. Its width is the held fraction and its alpha ramps up over the
        // first tenth; for example, a timer of 0.048 gives b2a 0.05 and b2s 0.5.
        float b2a = buttonHelpTimer / buttonHelpTimerMax;
        float b2s = b2a * 10;
        if (b2s > 1) b2s = 1;
        if (b2a > 0) {

            engine.shapeHelper.drawRoundedRect(batch, 0, 1, 0, 1, spinCircleBounds.x + tweenedX, spinCircleBounds.y - (spinCircleBounds.height * 0.1f), spinCircleBounds.width * b2a, spinCircleBounds.height * 0.08f, engine.mindim * 0.03f, tweenAlpha * modAlpha * b2s);

        }

    }


    @Override
    public void renderText(SpriteBatch batch, float dt) {
        float ft = engine.game.assetProvider.fontScaleMedium;
        // Landscape text is scaled to 65% of the medium size.
        if(engine.landscape) ft *= 0.65f;
        if (spinBAlpha > 0) {
            engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, tweenAlpha * modAlpha * spinBAlpha);
            // VIP text is greyed when today's VIP spin is used or the player has no VIP, matching
            // the faded button color from updateSpinButtons.
            if (engine.storeManager.spinVipAlreadyUsedToday || engine.initializer.getSelf().isHasVip() == false) {
                engine.game.assetProvider.fontMain.setColor(0.4f, 0.4f, 0.4f, tweenAlpha * modAlpha * spinBAlpha);
            }
            vipSpinButton.renderText(batch, engine.game.assetProvider.fontMain, 0.62f, ft);
        }



        if (spinBAlpha > 0) {
            engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, tweenAlpha * modAlpha * spinBAlpha);
            if (engine.storeManager.spinAlreadyUsedToday) {

                engine.game.assetProvider.fontMain.setColor(0.4f, 0.4f, 0.4f, tweenAlpha * modAlpha * spinBAlpha);

            }
            regSpinButton.renderText(batch, engine.game.assetProvider.fontMain, 0.62f, ft);

        }

        if (engine.devManager.devMode) {
        }
        if (showDevStuff) {
            engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 0.3f);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
            engine.game.assetProvider.fontMain.draw(batch, "rotationFromTop: " + rotationFromTop, drawBounds.x + (drawBounds.width * 0.03f), drawBounds.y + (drawBounds.height * 0.25f));
            engine.game.assetProvider.fontMain.draw(batch, "wedgeRot: " + wedgeRot, drawBounds.x + (drawBounds.width * 0.03f), drawBounds.y + (drawBounds.height * 0.22f));
            engine.game.assetProvider.fontMain.draw(batch, "moment: " + spinMomentumLeft, drawBounds.x + (drawBounds.width * 0.03f), drawBounds.y + (drawBounds.height * 0.19f));

        }
    }

    public void setDegreeTarget(float degreeTarget) {
        degreeTargetReceived = true;
        this.degreeTarget = degreeTarget;
    }

    /**
     * Skips all input while the list is being scrolled, and only reads the spin buttons while they
     * are still visible.
     */
    @Override
    public void updateInput() {
        boolean flashRegSpinButton = false;
        boolean flashVipSpinButton = false;
        if (probablyScrolling) {
            depressed = false;
            return;
        }

        if (spinBAlpha > 0) {
            if (regSpinButton.checkInput()) {
                // A used daily spin shows a come-back message instead of spinning.
                if (engine.storeManager.spinAlreadyUsedToday == false) {
                    engine.storeManager.setSpinType(StoreManager.SpinType.DAILY_BASIC);
                    startSpinner();
                    engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SHOP_REWARDS_WHEEL_SPUN, -1);
                } else {
                    engine.alertManager.alert(engine.languageManager.getLang("CHECK_BACK_FOR_SPIN"));
                }
                depressed = false;

            }
            flashRegSpinButton = regSpinButton.depressed;
            // The free button only drives the hold timer while its spin is still available.
            flashRegSpinButton = flashRegSpinButton && engine.storeManager.spinAlreadyUsedToday == false;
            if (vipSpinButton.checkInput()) {
                // Only a VIP member with an unused VIP spin can spin; other members get a
                // come-back message, and non-members are sent to the VIP popup.
                if (engine.storeManager.spinVipAlreadyUsedToday == false && engine.initializer.getSelf().isHasVip()) {
                    engine.storeManager.setSpinType(StoreManager.SpinType.DAILY_VIP);
                    startSpinner();
                } else if (engine.initializer.getSelf().isHasVip()) {
                    engine.alertManager.alert(engine.languageManager.getLang("CHECK_BACK_FOR_SPIN"));
                } else {
                    engine.alertManager.alert(engine.languageManager.getLang("BECOME_VIP_FOR_REWARDS"));
                    engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
                }
                depressed = false;
            }

            flashVipSpinButton = vipSpinButton.depressed && engine.storeManager.spinVipAlreadyUsedToday == false;
            // Holding either available button feeds the same timer.
            flashVipSpinButton = flashVipSpinButton || flashRegSpinButton;
            if (engine.devManager.devMode) {
            }
            // startSpinner has already read buttonHelpTimer earlier in this call, so it sees the
            // hold time built up over earlier frames before the timer is reset here.
            if (flashVipSpinButton) {
                buttonHelpTimer += engine.getDt();
                if (buttonHelpTimer > buttonHelpTimerMax)
                    buttonHelpTimer = buttonHelpTimerMax;
            } else {
                buttonHelpTimer = 0;
            }
        }

        if (Gdx.input.justTouched()) {
            float x0 = Gdx.input.getX();
            // Gdx input y counts from the top of the screen, so it is flipped to match the
            // bottom-up drawing bounds.
            float y = engine.height - Gdx.input.getY();
            if (spinCircleBounds.contains(x0, y)) {
                // Grabbing the wheel binds input to this slide until the touch is released.
                wheelGrabbed = true;
                engine.bindInput();
                depressed = true;
            }
        }
        if (wheelGrabbed) {
            engine.bindInput();
            depressed = true;
            if (!Gdx.input.isTouched()) {
                wheelGrabbed = false;
            } else {
                float x0 = Gdx.input.getX();
                float y = engine.height - Gdx.input.getY();
            }
        }
        if (checkInput()) {
            onOpenClicked();
        }
    }


    /**
     * Fields are copied into locals so that the look-ahead simulation cannot disturb the real
     * spin. Each simulated step removes dt × 36 from momentum and 0.2 × momentum from rotation,
     * until momentum goes negative or 200 steps pass. The resulting wedgeRot is the predicted
     * resting angle, and it picks the resistance factor applied to the real momentum.
     */
    public void updateSpin(float deltatime) {

        float spinMomentumLeft = this.spinMomentumLeft;
        float spinRotation = this.spinRotation;
        float wedgeRot = this.wedgeRot;
        float dt = deltatime;
        // The 0.01 floor applies to the simulation only; the real drain below uses the unclamped
        // deltatime.
        if (deltatime < 0.01f) dt = 0.01f;
        float moment = spinMomentumLeft;
        int iterations = 0;
        float sleepMoment = 36;
        boolean simMode = true;


        // simulate the remaining spin on local copies to find where the wheel would stop
        while (simMode) {

            moment = moment - (dt * sleepMoment);
            spinRotation -= moment * 0.2f;

            wedgeRot = spinRotation;
            // The 90-degree offset makes zero mean the wedge under the top arrow.
            wedgeRot -= 90; //adjust for static on top
            wedgeRot = ((wedgeRot) % 360);

            // Java's % keeps the sign of the dividend, so negative rotations give negative
            // remainders that this lifts back into range. For example, −500 − 90 = −590, −590 %
            // 360 = −230, then +360 gives 130.
            if (wedgeRot < 360) wedgeRot += 360;

            if (moment < 0) {
                simMode = false;
            }
            iterations++;
            // With momentum 120 and dt 0.016, each step removes 0.576, so about 209 steps would be
            // needed; the cap stops the loop early and the last angle reached is used.
            if (iterations > 200) {
                SmartLog.log("QUITTING SIM " + iterations);
                break;
            }
        }


        float m = sleepMoment * getResistanceFactor(360 - wedgeRot, degreeTarget);
        if (spinning) {
            this.spinMomentumLeft -= deltatime * m;
            if (this.spinMomentumLeft < 0) {
                // finishSpin zeroes momentum, so this frame's rotation step below adds nothing.
                finishSpin();
            }


            this.spinRotation = this.spinRotation
                    - (this.spinMomentumLeft * 0.2f);

            soundClicker += this.spinMomentumLeft * 0.1f;
            if (wheelClickySoundPlayed == false) {
                if (soundClicker > soundClickMax) {
                    soundClicker = soundClicker - soundClickMax;
                    engine.game.assetProvider.playSound(engine.game.assetProvider.wheelSpinning, 0.6f);
                    wheelClickySoundPlayed = true;
                }
            }
            if (wheelClickySoundStopped == false) {
                // Below 0.14 the spin is nearly stopped, so the loop sound is swapped for the
                // finish sound once.
                if (this.spinMomentumLeft < 0.14f) {
                    engine.game.assetProvider.stopSound(engine.game.assetProvider.wheelSpinning);
                    wheelClickySoundStopped = true;
                    engine.game.assetProvider.playSound(engine.game.assetProvider.wheelFinish, 0.8f);
                }
            }


        }

        if (spinFinished) {
            //  multiply by -1 to get CCW rotation
            rotDegrees = (degreeTarget + 270.0f) % 360;
            this.spinRotation = (rotDegrees * -1);
            this.wedgeRot = this.spinRotation - 90;
            this.wedgeRot = ((this.wedgeRot) % 360);
            if (this.wedgeRot < 360) this.wedgeRot += 360;
            rotationFromTop = 360 - this.wedgeRot;

        } else {
            rotDegrees = this.spinRotation;
            rotDegrees = ((rotDegrees) % 360) * -1;
            this.wedgeRot = this.spinRotation - 90;
            this.wedgeRot = ((this.wedgeRot) % 360);
            if (this.wedgeRot < 360) this.wedgeRot += 360;
            rotationFromTop = 360 - this.wedgeRot;
        }

    }

    /**
     * Full color marks a spin still usable today and faded color marks one already used; for VIP,
     * the player must also have VIP.
     */
    public void updateSpinButtons() {
        if (engine.initializer.getSelf().isHasVip() && engine.storeManager.spinVipAlreadyUsedToday == false) {
            vipSpinButton.setColor(buttonColor);


        } else {
            vipSpinButton.setColor(fadedButtonColor);
        }
        if (engine.storeManager.spinAlreadyUsedToday == false) {
            regSpinButton.setColor(buttonColor);
        } else {
            regSpinButton.setColor(fadedButtonColor);
        }

        devSpinButton.setColor(Color.WHITE);

    }

    /**
     * The slide is 1.2 × width tall in portrait and 0.9 × in landscape, capped at 95% of the
     * scroller height. For example, width 500 in a 550-tall scroller gives 600, capped to 522.5.
     * The incoming y is the top edge, so the height is subtracted to get the bottom.
     */
    @Override
    public void updateUi(float x, float y, float width, float parentAlpha) {
        super.updateUi(x, y, width, parentAlpha);
        float minHeight = width * 1.2f;
        if (engine.landscape) {
            minHeight = width * 0.90f;
        }
        if (minHeight > parentPane.parentScroller.drawBounds.getHeight() * 0.95f) {
            minHeight = (parentPane.parentScroller.drawBounds.getHeight() * 0.95f);
        }

        y -= minHeight;
        drawBounds.set(x + marginX, y + marginY, width - marginX * 2, minHeight);
        marginBounds.set(x, y, width, minHeight + (marginY * 2));


        extraTargetBounds.set(marginBounds.x + (drawBounds.width * 0.02f), drawBounds.y - extraTargetHeight, (parentPane.drawBounds.width * 1.1f), extraTargetHeight);
        fullBounds.set(marginBounds.x, marginBounds.y, marginBounds.width, marginBounds.height);

        titleLabel.setPosition(drawBounds.x + drawBounds.width * 0.15f, drawBounds.y + (drawBounds.height * 0.1f));
        vipSpinButton.set(drawBounds.x + drawBounds.width * 0.57f, drawBounds.y + (drawBounds.height * 0.04f));
        regSpinButton.set(drawBounds.x + drawBounds.width * 0.07f, drawBounds.y + (drawBounds.height * 0.04f));

        devSpinButton.set(drawBounds.x + drawBounds.width * 0.02f, drawBounds.y + (drawBounds.height * 0.27f));
        // Sizes are applied only on the first layout pass; later passes only move the buttons
        // through the two-argument set calls above.
        if (!labelSizeSet) {

            titleLabel.setSize(drawBounds.width * 0.40f, drawBounds.height * 0.80f);
            vipSpinButton.set(vipSpinButton.bounds.x, vipSpinButton.bounds.y, drawBounds.width * 0.36f, engine.mindim * 0.12f);
            regSpinButton.set(vipSpinButton.bounds.x, vipSpinButton.bounds.y, drawBounds.width * 0.36f, engine.mindim * 0.12f);

            devSpinButton.set(vipSpinButton.bounds.x, vipSpinButton.bounds.y, drawBounds.width * 0.09f, engine.mindim * 0.04f);
            labelSizeSet = true;
        }

        // The radius starts as a share of width or height, then shrinks if the diameter exceeds
        // 70% of the height. For example, portrait 500×600 gives 235, but a diameter of 470 is
        // over 420, so it becomes 210.
        spinRad = drawBounds.width * 0.47f;
        if (engine.landscape) {
            spinRad = drawBounds.width * 0.40f;

        }

        if (drawBounds.height < drawBounds.width) {
            spinRad = drawBounds.height * 0.42f;
            if (engine.landscape) {
                spinRad = drawBounds.height * 0.35f;
            }
        }

        if (spinRad * 2 > drawBounds.height * 0.7f) {
            spinRad = drawBounds.getHeight() * 0.35f;
        }


        // The wheel is centered horizontally with its center 1.1 radii below the top, leaving
        // headroom for the arrow.
        spinPos.set(drawBounds.x + (drawBounds.width * 0.5f), (drawBounds.y + drawBounds.height) - (spinRad * 1.1f));
        spinCircleBounds.set(spinPos.x - spinRad, spinPos.y - spinRad, spinRad * 2, spinRad * 2);

    }

    /**
     * A wheel without an image source throws here; the exception is logged, and rewardWheel may
     * stay set while rewardWheelImage stays null, so render skips drawing the wheel.
     */
    public void updateWheel() {
        try {
            rewardWheel = engine.storeManager.getCurrentWheel();
            SmartLog.log("SlideSpinReward wheel==null: " + (rewardWheel == null));

            rewardWheelImage = rewardWheel.shopRewardWheelImage;

        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    @Override
    public void initExtra() {
    }


    @Override
    public void renderCachebles(SpriteBatch batch, float dt) {
    }
}
