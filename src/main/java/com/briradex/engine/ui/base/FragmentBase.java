package com.briradex.engine.ui.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineState;
import com.briradex.engine.ui.element.CustomOrthographicCamera;
import com.briradex.engine.ui.element.Scroller;
import com.smartfoxserver.v2.entities.data.ISFSObject;

/**
 * Screen panel with an open and close lifecycle: open() sets the opening flag, render() then
 * advances updateOpen or updateClose each frame until setFullyOpen or setFullyClosed ends the
 * animation, and updateInput handles touches and horizontal swipes against the panel bounds.
 */
public class FragmentBase
{
    protected String generalTitle;

    public EngineController engine;

    public CustomOrthographicCamera camera;

    public Color bgColor;

    public float wobbleIntensity;

    EngineController.FragmentStateType type;

    protected Scroller scroller;

    /**
     * Set by init; load, preload, open, render and onAssetPathsForViewReceived call init lazily
     * while this is false.
     */
    public boolean initialized;

    // Input

    boolean isBeingTouched;

    float touchDownX;

    float touchDownY;

    float touchUpX;

    float touchUpY;

    /**
     * Seconds the current tracked touch has been held; it grows only while isBeingTouched is true
     * and is reset to zero on release.
     */
    float touchAge;

    float totalTouchTime;

    /**
     * Horizontal travel a swipe needs, in centimeters, computed as 2 times the hold duration plus
     * 1.
     */
    float touchTimeFactor;

    float touchDistPixels;

    float touchDistPixelsY;

    // Wobble Stuff

    public float tweenerX;

    protected boolean soundPlayed;

    protected Rectangle targetBounds;

    /**
     * Region where a swipe may start, and the base from which setInputBounds derives inputBounds.
     */
    protected Rectangle currentBounds;

    /**
     * currentBounds grown by a small margin; a touch inside it binds engine input, and a touch
     * outside it calls onTouchOutsideBounds.
     */
    protected Rectangle inputBounds;

    protected boolean firstOpen;

    public float openTime;

    public float closeTime;

    public float openAge;

    public float closeAge;

    protected boolean uiUpdateScheduled;

    protected float uiUpdateTimer;

    /**
     * Seconds into the open animation before the popup sound plays, once per open.
     */
    protected float soundTime;

    public boolean opening;

    public boolean closing;

    public boolean isInMainStack;

    public boolean fullyOpen;

    public boolean fullyClosed;

    /**
     * Open progress as openAge divided by openTime, so 0.25 s into a 0.5 s open gives 0.5;
     * setFullyOpen sets it to 1.
     */
    float openAlpha;

    /**
     * Multiplier on closeAge growth: open() resets it to 1 and startQuickClose sets it to 2, which
     * halves the 0.35 s close to 0.175 s.
     */
    protected float closeSpeed;

    protected boolean bgVisible;

    /**
     * A new fragment starts fully closed, with neither opening nor closing set, and with 2 by 2
     * bounds at the origin until a subclass sets real bounds.
     */
    public FragmentBase(EngineController engine, EngineController.FragmentStateType type)
    {
        this.engine = engine;

        this.type = type;

        this.scroller = new Scroller(engine);

        this.targetBounds = new Rectangle(0, 0, 2, 2);

        this.currentBounds = new Rectangle(0, 0, 2, 2);

        this.inputBounds = new Rectangle(0, 0, 2, 2);

        this.firstOpen = true;

        this.openTime = .5f;

        this.closeTime = .35f;

        this.openAge = 0.0f;

        this.closeAge = 0.0f;

        this.uiUpdateTimer = 0;

        this.soundTime = .15f;

        this.opening = false;

        this.closing = false;

        this.isInMainStack = false;

        this.fullyOpen = false;

        this.fullyClosed = true;

        this.generalTitle = "";

        this.camera = new CustomOrthographicCamera(engine);

        this.bgColor = new Color();

        this.bgVisible = true;
    }

    /**
     * Tracks one touch from press to release. A press counts only if it starts inside
     * currentBounds. On release it is a swipe only if it was held between 0.1 and 0.6 s, moved
     * more than touchTimeFactor centimeters horizontally, and moved less than 1.65 cm and less
     * than 0.7 times the horizontal distance vertically. For example, with a hold of 0.3 s, a
     * factor of 1.6 and 100 px per cm, a move of dx 200 and dy 50 calls onSwipeLeft when the press
     * X is greater than the release X.
     */
    private void checkInputSwipe(float delta)
    {
        // LEFT AND RIGHT FOR NOW, UP/DOWN FOR LATER

        if (!this.isBeingTouched)
        {
            if (Gdx.input.isTouched() || Gdx.input.justTouched())
            {
                if (Gdx.input.getX() > this.currentBounds.getX())
                {
                    // Touch Y grows downward, so it is flipped with engine.height to compare with
                    // the bounds' upward Y; the strict comparisons mean a press exactly on an edge
                    // is not tracked.
                    if (this.engine.height - Gdx.input.getY() > this.currentBounds.getY())
                    {
                        if (Gdx.input.getX() < this.currentBounds.getX() + this.currentBounds.getWidth())
                        {
                            if (this.engine.height - Gdx.input.getY() < this.currentBounds.getY() + this.currentBounds.getHeight())
                            {
                                this.isBeingTouched = true;

                                this.touchDownX = Gdx.input.getX();

                                this.touchDownY = Gdx.input.getY();
                            }
                        }
                    }
                }
            }
        }
        else
        {
            this.touchAge += delta;

            if (!Gdx.input.isTouched())
            {
                this.isBeingTouched = false;

                this.totalTouchTime = this.touchAge;

                if (this.totalTouchTime < 0.6f)
                {
                    if (this.totalTouchTime > 0.1f)
                    {
                        // The release position is read on the first frame where isTouched reports
                        // false.
                        this.touchUpX = Gdx.input.getX();

                        this.touchUpY = Gdx.input.getY();

                        this.touchTimeFactor = this.totalTouchTime * 2f + 1f;

                        this.touchDistPixels = Math.abs(this.touchDownX - this.touchUpX);

                        this.touchDistPixelsY = Math.abs(this.touchDownY - this.touchUpY);

                        if (this.touchDistPixels > this.touchTimeFactor * this.engine.centimeterInPixels)
                        {
                            if (this.touchDistPixelsY < this.engine.centimeterInPixels * 1.65f)
                            {
                                // Ignore the swipe if the vertical distance is too large relative to the horizontal one

                                if (this.touchDistPixelsY < this.touchDistPixels * .7f)
                                {
                                    if (this.touchDownX > this.touchUpX)
                                    {
                                        onSwipeLeft();
                                    }
                                    else
                                    {
                                        onSwipeRight();
                                    }
                                }
                            }
                        }
                    }
                }

                // Reset whether or not a swipe fired, so the next press times from zero.
                this.touchAge = 0.0f;
            }
        }
    }

    /**
     * Ignored while already closing or fully closed; otherwise it marks closing and clears both
     * ages, and render then drives updateClose until closeAge passes closeTime.
     */
    public void close()
    {
        if (this.closing)
        {
            return;
        }

        if (this.fullyClosed)
        {
            return;
        }

        this.engine.state.setInputIntentType(EngineState.InputIntentType.WHATEVS);

        if (!(this.closing))
        {
            this.engine.state.setInputIntentType(EngineState.InputIntentType.WHATEVS);

            this.closing = true;

            this.opening = false;

            this.closeAge = 0.0f;

            this.openAge = 0.0f;

            return;
        }
    }

    public Color getBgColor()
    {
        return this.bgColor;
    }

    public Rectangle getCurrentBounds()
    {
        return this.currentBounds;
    }

    public String getGeneralTitle()
    {
        return this.generalTitle;
    }

    public Scroller getScroller()
    {
        return this.scroller;
    }

    public EngineController.FragmentStateType getType()
    {
        return this.type;
    }

    public void init()
    {
        // bgColor then refers to the specializer's own Color object, so a later setBgColor
        // replaces the reference rather than changing the theme color.
        this.bgColor = this.engine.specializer.primaryThemeColor;

        this.initialized = true;
    }

    public boolean isBgVisible()
    {
        return this.bgVisible;
    }

    public void load()
    {
        if (!initialized)
        {
            init();
        }
    }

    /**
     * Schedules a UI update window that render clears after 0.12 s.
     */
    public void loadContents()
    {
        setUiUpdateScheduled(true);
    }

    public void onAssetPathsForViewReceived(final ISFSObject params)
    {
        if (!initialized)
        {
            init();
        }
    }

    /**
     * Consumes the back press only for fragments in the main stack, starting their close;
     * returning false lets the caller handle it.
     */
    public boolean onBackPressed()
    {
        if (this.isInMainStack)
        {
            this.close();

            return true;
        }

        return false;
    }

    public void onFullyClosed()
    {
        // override this to fix whatever you need for a fullyClosed state...
    }

    public void onSwipeLeft()
    {
        // DO SOMETHING ON YOUR DAMN OWN
    }

    public void onSwipeRight()
    {
        // DO SOMETHING ON YOUR DAMN OWN
    }

    public void onTouchOutsideBounds()
    {
        // DO YOUR OWN THING. FOR EXAMPLE, A FRAGMENT MIGHT CHOOSE TO CLOSE WHEN PRESSED
        // OUTSIDE OF ITS BORDERS.
    }

    /**
     * forceOpen skips both early returns. Reopening a fully open fragment without force only
     * cancels a pending close and does not restart the animation.
     */
    public void open(boolean forceOpen)
    {
        if (!initialized)
        {
            init();
        }

        if (this.opening && !forceOpen)
        {
            return;
        }

        if (this.fullyOpen && !forceOpen)
        {
            this.closing = false;

            this.fullyClosed = false;

            this.closeAge = 0.0f;

            return;
        }

        // Resetting the camera happens even for a taskbar resize, where the animation state is
        // left untouched.
        this.camera.setToOrtho(false, this.engine.width, this.engine.height);

        if (!this.engine.fragmentManager.lastResizeFromTaskbar)
        {
            this.openAge = 0.0f;

            this.closeAge = 0.0f;

            this.wobbleIntensity = 0.0f;

            this.soundPlayed = false;

            this.tweenerX = this.engine.width;

            this.closeSpeed = 1.0f;

            // A forced open that arrives mid-opening leaves fullyOpen as it was.
            if (!(this.opening))
            {
                this.fullyOpen = false;
            }

            this.fullyClosed = false;

            this.opening = true;

            this.closing = false;
        }
    }

    public void preload()
    {
        if (!initialized)
        {
            init();
        }
    }

    /**
     * Runs lazy init, the UI update timer and one animation step, then sets sb's projection to
     * this fragment's camera, so drawing after this call uses it.
     */
    public void render(SpriteBatch sb, float delta)
    {
        if (!initialized)
        {
            init();
        }

        if (this.uiUpdateScheduled)
        {
            this.uiUpdateTimer += delta;
        }

        // At 60 fps the timer passes 0.12 s on the 8th frame (8 × 0.0167 ≈ 0.133), which clears
        // the flag.
        if (this.uiUpdateTimer > 0.12f)
        {
            setUiUpdateScheduled(false);
        }

        // Opening takes precedence over closing, and open and close each clear the other flag.
        if (this.opening)
        {
            updateOpen(delta);
        }
        else if (this.closing)
        {
            updateClose(delta);
        }

        // NEED TO HORIZONTALLY OFFSET THE CAM

        // START OVER TO THE RIGHT AND MOVE LEFT? SET CAM_X?
        this.camera.update();

        sb.setProjectionMatrix(this.camera.combined);
    }

    public void setBgColor(Color bgColor)
    {
        this.bgColor = bgColor;
    }

    public void setBgVisible(boolean bgVisible)
    {
        this.bgVisible = bgVisible;
    }

    public void setCurrentBounds(Rectangle currentBounds)
    {
        this.currentBounds = currentBounds;
    }

    /**
     * Removes the fragment from the fragment manager before the onFullyClosed hook runs, so
     * overrides see it already removed.
     */
    public void setFullyClosed()
    {
        this.opening = false;

        this.fullyOpen = false;

        this.fullyClosed = true;

        this.closing = false;

        this.closeAge = 0.0f;

        this.openAge = 0.0f;

        this.engine.fragmentManager.removeFragment(this);

        onFullyClosed();
    }

    /**
     * Ends the open animation, resizes the camera to the screen and recomputes inputBounds from
     * the final currentBounds.
     */
    public void setFullyOpen()
    {
        this.opening = false;

        this.fullyOpen = true;

        this.fullyClosed = false;

        this.closing = false;

        this.openAge = 0.0f;

        this.openAlpha = 1.0f;

        this.closeAge = 0.0f;

        this.camera.setToOrtho(false, this.engine.width, this.engine.height);

        setInputBounds();
    }

    public void setGeneralTitle(String title)
    {
        this.generalTitle = title;
    }

    public void setInputBounds()
    {
        // expand the current bounds outward by a small margin relative to the smaller screen dimension
        final float posInputBuff = this.engine.mindim * 0.005f;

        // With mindim 1000 the margin is 5 px, so the rectangle moves 5 px left and down and grows
        // 10 px in each size.
        this.inputBounds.set(this.currentBounds.x - posInputBuff, this.currentBounds.y - posInputBuff, this.currentBounds.width + posInputBuff * 2, this.currentBounds.height + posInputBuff * 2);
    }

    public void setRequestFinished()
    {
        // DO A BUNCH OF STUFF ON YOUR OWN AND THEN FINALLY CALL THIS JAWN TO PUT ALL UP IN THE AFTERMATH
    }

    public void setScroller(Scroller scroller)
    {
        this.scroller = scroller;
    }

    public void setType(EngineController.FragmentStateType type)
    {
        this.type = type;
    }

    /**
     * Passing true restarts the 0.12 s window from zero; passing false leaves the timer where it
     * is.
     */
    public void setUiUpdateScheduled(boolean uiUpdateScheduled)
    {
        this.uiUpdateScheduled = uiUpdateScheduled;

        if (uiUpdateScheduled)
        {
            this.uiUpdateTimer = 0.0f;
        }
    }

    /**
     * If a close is already running, close() returns early but the doubled speed still applies, so
     * the ongoing close accelerates.
     */
    public void startQuickClose()
    {
        this.closeSpeed = 2.0f;

        close();
    }

    /**
     * At speed 2 and 60 fps closeAge grows about 0.033 per frame and passes 0.35 on the 11th
     * frame, which calls setFullyClosed.
     */
    public void updateClose(float delta)
    {
        this.closeAge += delta * this.closeSpeed;

        this.camera.updateCameraZoomOut(this.closeAge);

        this.fullyOpen = false;

        setInputBounds();

        if (this.closeAge > this.closeTime)
        {
            setFullyClosed();

            return;
        }
    }

    /**
     * This hit test flips Y with Gdx.graphics height, while checkInputSwipe uses engine.height.
     * onTouchOutsideBounds fires on every frame an outside touch is held.
     */
    public void updateInput(float delta)
    {
        if (Gdx.input.isTouched() || Gdx.input.justTouched())
        {
            if (this.inputBounds.contains(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY()))
            {
                // While closing, input is bound only during the first 0.02 s of closeAge.
                if (this.closing)
                {
                    if (this.closeAge < 0.02f)
                    {
                        this.engine.bindInput();
                    }
                }
                else
                {
                    this.engine.bindInput();
                }
            }
            else
            {
                onTouchOutsideBounds();
            }
        }

        // Input checking from generic fragment base

        if (this.currentBounds.height > this.engine.mindim * 0.3f)
        {
            // Swipes are checked only for fragments taller than 30% of the smaller screen
            // dimension.
            checkInputSwipe(delta);
        }
    }

    /**
     * The camera zoom follows openAge, the popup sound plays once at volume 0.13 after soundTime,
     * and the open ends when openAge passes openTime.
     */
    public void updateOpen(float delta)
    {
        this.openAge += delta;

        this.camera.updateCameraZoomIn(this.openAge);

        if (this.openAge > this.soundTime)
        {
            if (!this.soundPlayed)
            {
                this.soundPlayed = true;

                this.engine.game.assetProvider.playSound(this.engine.game.assetProvider.popupSound, .13f);
            }
        }

        setInputBounds();

        this.openAlpha = openAge / openTime;

        if (this.openAge > this.openTime)
        {
            setFullyOpen();

            return;
        }
    }

    /**
     * Empty hook; the base class allocates the scroller and camera but releases nothing here.
     */
    public void dispose()
    {

    }
}
