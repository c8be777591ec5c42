/*
 * A base card in a card table that keeps its own animation state for opening, leaving, flipping,
 * expanding and contracting, and draws its sprites and title label. updateUIChange advances at
 * most one of those animations per frame, then rebuilds the card's bounds, its wobble rotation and
 * the more button's rectangle from the result. inTableBounds is refreshed only inside
 * updateUIChange, and updateInput and the render methods read that cached value, so updateUIChange
 * must run first each frame. init must run before activate or deActivate, because it creates the
 * sprites, rectangles and more button they use. activate resets everything through deActivate and
 * then starts the open animation.
 */
package com.briradex.engine.ui.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

public class CardBase
{
    protected EngineController engine;
    public CardTable            table;

    protected boolean active;

    protected int     orderId;
    public Vector2    center;
    protected float   width;
    protected float   height;
    protected float   targetWidth;
    protected float   targetHeight;
    protected float   sourceImageWidthHeightRatio;
    protected Rectangle bounds;
    protected float   boundsWidthToHeightRatio;
    /**
     * Rotation in degrees given to the sprites. It comes from the settling wobble, or from the
     * flip tilt once the wobble has ended.
     */
    protected float   rot;
    protected float   rotAge;
    /**
     * Random phase in [0, 6.28) added to the wobble's cosine so that neighbouring cards do not
     * wobble in step.
     */
    protected float   rotRandomer;

    protected boolean opening;
    protected boolean flipping;
    protected boolean isOpen;
    protected float   openAge;
    protected float   openWaitAge;
    /**
     * Random delay in [0, 0.17) before the open animation starts moving, which staggers cards that
     * open together.
     */
    protected float   openWaitTime;

    /**
     * Current width as a fraction of targetWidth; renderButtons and renderText do nothing unless
     * it is above 0.2.
     */
    protected float   widthAlpha;
    protected float   openAlpha;
    protected float   openTime;

    float leaveAge;

    float              leaveAlpha;
    boolean            leaving;
    protected float    flipAlpha;
    /**
     * Triangle curve of flipAlpha: it rises 0 to 1 while flipAlpha goes 0 to 0.5, then falls back
     * to 0 by flipAlpha 1.
     */
    protected float    flipAlphaPeaking;
    protected float    flipAlphaIntermediate;
    protected float    flipAge;
    protected float    flipLabelAlpha;
    public boolean     flippedToBack;
    protected float    imageAlpha;
    protected boolean  imageLoadError;
    protected boolean  hasImage;
    public boolean     imageAssignedToSprite;
    protected Color    color;
    protected Color    tweenColor;

    protected Sprite   bottomSprite;
    public Sprite      topSprite;
    public Sprite      topSpriteImage;

    /**
     * Last touch in screen pixels with y measured from the bottom, matching the bounds rectangle;
     * it starts at -1, -1.
     */
    Vector2    lastTouch;
    boolean touchInBounds;
    boolean    depressed;
    float      depressedAge;
    boolean    screenWasTouched;
    protected Button more;
    float      touchedAge;

    protected boolean isExpanded;
    protected boolean contracting;
    protected boolean expanding;
    protected float   expandAlpha;
    protected float   expandAge;
    public Rectangle  expandBounds;
    /**
     * A quarter of targetHeight; the expand area settles at this height, and expandAlpha is
     * measured against it.
     */
    protected float   expandTargetHeight;
    protected Color topSpriteImageColor;

    /**
     * Cached result of the last isInTableBounds(true) call, read by input and render without
     * recomputing it.
     */
    protected boolean inTableBounds;

    public Label titleLabel;
    protected boolean titleLabelSet;
    float settingFontSize;

    public CardBase(EngineController engine, CardTable inTable)
    {
        this.engine = engine;
        table = inTable;

        center = new Vector2(0, 0);
        lastTouch = new Vector2(-1, -1);

        color = new Color();
        tweenColor = new Color();

        // Holds the shared Color.WHITE instance itself, not a copy, so the code only reads from
        // it.
        topSpriteImageColor = Color.WHITE;

        titleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
        titleLabel.setSingleLine(false);
        titleLabel.setAlign(Align.center);

        // Lets a long title shrink to 0.7 of the extra-small scale before it stops shrinking.
        titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.7f);

        titleLabel.setCenterVertically(true);
    }

    public void init()
    {
        active = false;

        bottomSprite = new Sprite(engine.game.assetProvider.cardBottom);
        topSprite = new Sprite(engine.game.assetProvider.cardTop);
        topSpriteImage = new Sprite(engine.game.assetProvider.cardTop);

        bounds = new Rectangle(0, 0, 1, 1);
        expandBounds = new Rectangle(0, 0, 1, 1);

        // Open duration in the same time units as the delta passed to the update methods.
        openTime = 0.27f;
        rot = 0;
        // openWaitTime is drawn once per init, so the same card keeps the same stagger delay each
        // time it opens.
        openWaitTime = engine.generator.nextFloat() * 0.17f;
        rotRandomer = engine.generator.nextFloat() * 6.28f;

        more = new Button(engine, 0, 0, 1, 1, true);
        more.setColor(Color.WHITE);
        more.setIcon(engine.game.assetProvider.moreDots);
        more.setWobbleReact(true);
        more.setSound(engine.game.assetProvider.buttonSound);
        // Rectangle is a 1x1 placeholder; updateUIChange resizes it every frame from the card
        // bounds.
        more.setExtraIconSpacer(engine.mindim * 0.018f);

        settingFontSize = engine.game.assetProvider.fontScaleSmall * 1.0f;

        hasImage = false;
        imageAssignedToSprite = false;
    }

    public void expand()
    {
        // Only sets flags; updateUIChange drives the animation through updateExpand while
        // expanding stays true.
        expandAge = 0;
        expanding = true;
        contracting = false;
        isExpanded = false;
        expandAlpha = 0.0f;
    }

    public void contract()
    {
        expandAge = 0;
        expanding = false;
        contracting = true;
        isExpanded = false;
        // Contracting starts from a fully open area and shrinks expandBounds until its height goes
        // negative.
        expandAlpha = 1.0f;
    }

    public void leave()
    {
        leaveAge = 0;
        leaving = true;
        // leaveAlpha goes from 0 to 1 over a third of a time unit, and the card is then
        // deactivated.
        leaveAlpha = 0;

        table.keepUpdatingUI();
    }

    public void open()
    {
        opening = true;
        openAge = 0;
        openWaitAge = 0;
        rot = 0;
        rotAge = 0;
        isOpen = false;
        // The table is asked to keep updating so the animation advances even without input.
        table.keepUpdatingUI();
    }

    public void flip()
    {
        flipAge = 0;
        flipping = true;
        flipAlpha = 0;
        flipAlphaPeaking = 0;
        table.keepUpdatingUI();
    }

    /**
     * Puts every animation back to rest and marks the card inactive; it runs when a leave finishes
     * and at the start of activate.
     */
    public void deActivate()
    {
        leaveAlpha = 1.0f;
        leaving = false;
        leaveAge = 0;
        opening = false;
        isOpen = false;
        openAge = 0;
        openWaitAge = 0;
        openAlpha = 0;
        flipping = false;
        flipAlpha = 0;
        flipAlphaPeaking = 0;
        flipAge = 0;
        flippedToBack = false;
        active = false;
        hasImage = false;
        imageAssignedToSprite = false;

        // topSprite's region is reset only after the initial assets are loaded, which undoes any
        // image region set by a subclass.
        if(engine.game.assetProvider.INITIAL_ASSETS_LOADED)
        {
            topSprite.setRegion(engine.game.assetProvider.cardTop);
        }
    }

    public void activate(int order, Color assignedColor)
    {
        // Clears any leftover animation or image state before the new order and colour are
        // applied.
        deActivate();

        setOrderId(order);
        active = true;
        color.set(assignedColor);
        topSprite.setColor(assignedColor);
        // tweenColor keeps the assigned hue at full alpha; render draws it as the backing while an
        // image fades in.
        tweenColor.set(assignedColor.r, assignedColor.g, assignedColor.b, 1.0f);

        leaveAge = 0;
        leaving = false;
        leaveAlpha = 0;
        hasImage = false;
        imageAssignedToSprite = false;

        rotAge = 0;

        imageAlpha = 0;
        titleLabelSet = false;

        checkImageAssigned();

        // Relies on setSize having been called first; otherwise targetWidth and targetHeight are
        // still 0 and the label gets no area.
        titleLabel.setSizeForceResize(targetWidth, targetHeight * 0.25f);

        open();
    }

    public void setCenter(float x, float y)
    {
        center.set(x, y);
    }

    public void setCenterY(float y)
    {
        center.y = y;
    }

    public boolean isActive()
    {
        return active;
    }

    /**
     * Checks only the vertical axis; with update false it returns the cached answer.
     */
    public boolean isInTableBounds(boolean update)
    {
        if(!update)
        {
            return inTableBounds;
        }

        // Landscape allows two card heights of slack below the table instead of 1.2. For example,
        // with table.bounds.y 100 and cardHeight 50, a card counts as inside once its top edge is
        // above 0, instead of above 40.
        if(engine.landscape)
        {
            inTableBounds = ((center.y + targetHeight * 0.5f) > (table.bounds.y - table.cardHeight * 2.0f) && (center.y - (targetHeight * 0.5f)) < table.bounds.y + table.bounds.height + table.cardHeight * 1.2f);
        }
        else
        {
            inTableBounds = ((center.y + targetHeight * 0.5f) > (table.bounds.y - table.cardHeight * 1.2f) && (center.y - (targetHeight * 0.5f)) < table.bounds.y + table.bounds.height + table.cardHeight * 1.2f);
        }

        return inTableBounds;
    }

    /**
     * Stores only the target size; the drawn width and height reach it through the open, leave and
     * zoom animations.
     */
    public void setSize(float width, float height)
    {
        targetWidth = width;
        targetHeight = height;
        expandTargetHeight = targetHeight * 0.25f;
    }

    public void setOrderId(int i)
    {
        orderId = i;
    }

    public int getOrderId()
    {
        return orderId;
    }

    public Rectangle getBounds()
    {
        return bounds;
    }

    /**
     * A press during a flip is ignored for flipping, but the table is still told to keep updating.
     */
    public void morePressed()
    {
        if(!flipping)
        {
            flip();
        }

        table.keepUpdatingUI();
    }

    public void cancelDepressedInput()
    {
        depressed = false;
        more.depressed = false;
    }

    /**
     * Returns true only on the first frame with no touch after a press that started inside bounds
     * and whose last held point is also inside, which is a tap released on the card.
     */
    public boolean checkInput()
    {
        touchInBounds = false;
        if(Gdx.input.justTouched())
        {
            lastTouch.x = Gdx.input.getX();
            // libGDX input y runs from the top, so it is flipped to match the bottom-origin
            // bounds.
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            if(bounds.contains(lastTouch.x, lastTouch.y))
            {
                depressed = true;
            }

            screenWasTouched = true;
        }
        else if(Gdx.input.isTouched())
        {
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();

            screenWasTouched = true;

            if(bounds.contains(lastTouch.x, lastTouch.y))
            {
                touchInBounds = true;
            }
            else
            {
                touchInBounds = false;
            }

            depressedAge += Gdx.graphics.getDeltaTime();
        }
        else if(screenWasTouched)
        {
            if(depressed)
            {
                if(bounds.contains(lastTouch.x, lastTouch.y))
                {
                    depressed = true;
                    // Moves lastTouch to -99, -99 so the next frame without a touch tests that
                    // point instead of the released one. The reset just below is skipped on this
                    // frame.
                    lastTouch.x = -99;
                    lastTouch.y = -99;
                    touchedAge = 0;
                    return true;
                }
            }

            depressed = false;
            depressedAge = 0.0f;
            screenWasTouched = false;
        }

        return false;
    }

    /**
     * Only the more button takes input here, and a press on it toggles the flip from either face.
     */
    public void updateInput(float deltaTime)
    {
        if(!active)
        {
            return;
        }

        if(!inTableBounds)
        {
            return;
        }

        if(flippedToBack)
        {
            if(more.checkInput())
            {
                morePressed();
                return;
            }

            return;
        }

        if(more.checkInput())
        {
            morePressed();
            return;
        }
    }

    public void updateExtraButtons(float deltaTime)
    {
    }

    public void updateContract(float deltaTime)
    {
        expandAge += deltaTime;

        // The area's top edge climbs at twice the card height per time unit. For example,
        // bounds.height 200 and targetHeight 200 close a 50-pixel area in 50 / 400 = 0.125 units.
        expandBounds.y += bounds.height * deltaTime * 2.0f;
        expandBounds.height = bounds.y - expandBounds.y;
        expandAlpha = expandBounds.height / expandTargetHeight;

        // A negative height means the area has closed, so it snaps to zero height at the card's
        // bottom edge.
        if(expandBounds.height < 0)
        {
            expanding = false;
            contracting = false;
            expandBounds.height = 0;
            expandBounds.y = bounds.y;
            isExpanded = false;
            expandAge = 0;
            expandAlpha = 0.0f;
        }

        table.keepUpdatingUI();

        updateExtraButtons(deltaTime);
    }

    public void updateExpand(float deltaTime)
    {
        // expandAge is advanced before the logarithm, so the logarithm's argument is positive
        // whenever delta is positive.
        expandAge += deltaTime;

        // Decays from positive to negative as the bounce settles.
        float decay = (float) Math.log(expandAge * 1.9f) * -0.17f;
        // Damped cosine around the resting height. For example, at expandAge 0.1 the decay is
        // about 0.28, so the area height is about 1.28 times expandTargetHeight.
        float driver = (float) Math.cos(expandAge * 15) * expandTargetHeight * decay;
        expandBounds.y = (bounds.y - expandTargetHeight) + driver;
        expandBounds.height = bounds.y - expandBounds.y;
        expandBounds.width = bounds.width;
        expandBounds.x = bounds.x;
        expandAlpha = expandBounds.height / expandTargetHeight;

        if(expandAlpha > 1.0f)
        {
            expandAlpha = 1.0f;
        }

        // Decay turns negative once expandAge passes 1 / 1.9, about 0.53, and the area then snaps
        // to exactly expandTargetHeight.
        if(decay < 0)
        {
            expandBounds.y = bounds.y - expandTargetHeight;
            expandBounds.height = bounds.y - expandBounds.y;
            expanding = false;
            expandAlpha = 1.0f;
            isExpanded = true;
        }

        table.keepUpdatingUI();
    }

    /**
     * Scales both dimensions together from the target size; updateUIChange may overwrite the width
     * again for a flip.
     */
    private void updateSlideZoom(float alpha)
    {
        width = targetWidth * alpha;
        height = alpha * targetHeight;
    }

    public void updateLeave(float deltaTime)
    {
        leaveAge += deltaTime;
        // At three per unit, leaving takes a third of a time unit; at leaveAge 0.1, leaveAlpha is
        // 0.3.
        leaveAlpha = leaveAge * 3;

        updateSlideZoom(leaveAlpha);

        table.keepUpdatingUI();

        if(leaveAlpha > 1)
        {
            deActivate();
        }
    }

    private void updateOpen(float delta)
    {
        // openAge does not move until the random wait has passed, and it is then clamped to
        // openTime so openAlpha ends at exactly 1.
        openWaitAge += delta;
        if(openWaitAge > openWaitTime)
        {
            openAge += delta;
        }

        if(openAge > openTime)
        {
            opening = false;
            isOpen = true;
            openAge = openTime;
        }

        openAlpha = openAge / openTime;

        updateSlideZoom(openAlpha);

        table.keepUpdatingUI();
    }

    public void updateFlip(float deltaTime)
    {
        flipAge += deltaTime;
        float before = flipAlpha;
        // A flip lasts 1 / 3.5, about 0.29 time units.
        flipAlpha = flipAge * 3.5f;
        // The face changes when flipAlpha crosses 0.5. At that point flipAlphaPeaking is 1, so
        // updateUIChange has shrunk the card to zero width.
        if(before < 0.5f && flipAlpha >= 0.5f)
        {
            flippedToBack = !flippedToBack;

            if(flippedToBack)
            {
                topSprite.setRegion(engine.game.assetProvider.cardTop);
            }
        }

        flipAlphaPeaking = flipAlpha * 2.0f;

        if(flipAlphaPeaking > 1.0f)
        {
            // Past the midpoint the curve falls again. For example, flipAlpha 0.7 gives 1 - 0.2 *
            // 2 = 0.6.
            flipAlphaPeaking = 1.0f - (flipAlpha - 0.5f) * 2.0f;
        }

        if(flipAlpha > 1.0f)
        {
            flipping = false;
            flipAlpha = 0;
            flipAlphaPeaking = 0;
            flipAge = 0;
            if(flippedToBack)
            {
                more.setWobbleReact(true);
            }
            else
            {
                more.setWobbleReact(true);
            }
        }

        if(flippedToBack)
        {
            updateExtraButtons(deltaTime);
        }

        table.keepUpdatingUI();
    }

    public void updateUIChange(float delta, float slideOffset, float alpha)
    {
        if(!active)
        {
            return;
        }

        // Only the first active state in this order advances in a frame. Off-screen cards freeze
        // their animations and their wobble clock.
        if(isInTableBounds(true))
        {
            if(opening)
            {
                updateOpen(delta);
            }
            else if(leaving)
            {
                updateLeave(delta);
            }
            else if(expanding)
            {
                updateExpand(delta);
            }
            else if(contracting)
            {
                updateContract(delta);
            }
            else if(flipping)
            {
                updateFlip(delta);
            }

            rotAge += delta;
        }

        float extra = 0;

        // slideOffset arrives as a fraction and becomes an x offset in pixels of half the engine width.
        slideOffset *= engine.width * 0.5f;

        // An alpha of 0 leaves the width and height that the state updates produced.
        if(alpha != 0)
        {
            updateSlideZoom(alpha);
        }

        // These overrides run after the alpha zoom, so a leaving or opening card ignores alpha.
        // extra shifts bounds by up to 0.35 of engine width, with the sign given by pageDirection.
        if(leaving)
        {
            // At leaveAlpha 0.3 the card is drawn at 0.7 size and shifted 0.105 of engine width in
            // the page direction.
            extra = engine.width * 0.35f * leaveAlpha * table.pageDirection;
            updateSlideZoom(1.0f - leaveAlpha);
        }
        else if(opening)
        {
            // An opening card starts 0.35 of engine width back against the page direction and
            // slides to its centre as openAlpha reaches 1.
            extra = (engine.width * -0.35f * (1.0f - openAlpha)) * table.pageDirection;

            updateSlideZoom(openAlpha);
        }
        else if(flipping)
        {
            // A flip squeezes only the width, to zero at mid-flip, and tilts the card by up to -13
            // degrees.
            width = targetWidth * (1.0f - flipAlphaPeaking);
            rot = (-13f * flipAlphaPeaking);
        }

        widthAlpha = width / targetWidth;

        bounds.set(center.x - width * 0.5f + slideOffset, center.y - height * 0.5f + extra, width, height);
        boundsWidthToHeightRatio = width / height;

        // The wobble amplitude falls linearly to zero at rotAge 0.78. For example, at rotAge 0.5
        // the factor is 0.28, so the swing is at most about 3.6 degrees.
        float rand = (0.78f - rotAge);
        if(rand <= 0)
        {
            rand = 0;
        }

        if(rotAge < 0.78f)
        {
            float wobble = (float) Math.cos((rotAge + rotRandomer) * 18f) * 13f;
            rot = wobble * rand;

            table.keepUpdatingUI();
        }
        else if(!flipping)
        {
            rot = 0;
        }

        // The more button sits near the bottom-right of the card, 82% across and 3% up, and is 19%
        // by 23% of the card size.
        more.set(bounds.x + bounds.width * 0.82f, bounds.y + bounds.height * 0.03f, bounds.width * 0.19f, bounds.height * 0.23f, false);
        expandBounds.x = bounds.x;

        updateExtraButtons(delta);

        bottomSprite.setRotation(rot);
        topSprite.setRotation(rot);

        if(hasImage)
        {
            topSpriteImage.setRotation(rot);
        }
    }

    /**
     * Without an assigned image texture the top sprite keeps the card colour. Otherwise image
     * alpha rises at 2 per unit and is clamped at 1.
     */
    private void fadeInImage(float deltaTime)
    {
        if(!hasImage)
        {
            return;
        }

        if(!imageAssignedToSprite)
        {
            topSprite.setColor(color);
            return;
        }

        if(imageAlpha > 1.0f)
        {
            imageAlpha = 1.0f;
            return;
        }

        imageAlpha += deltaTime * 2.0f;

        if(imageAlpha > 1.0f)
        {
            imageAlpha = 1.0f;
        }

        topSpriteImage.setColor(topSpriteImageColor.r, topSpriteImageColor.g, topSpriteImageColor.b, imageAlpha);
    }

    public void render(SpriteBatch batch, float delta, float slideOffset, float alpha)
    {
        if(!active)
        {
            return;
        }

        if(!inTableBounds)
        {
            return;
        }

        if(!flippedToBack)
        {
            checkImageAssigned();
        }

        // delta is the time step for the fade, at 2 per unit, so a full fade takes 0.5 units.
        fadeInImage(delta);

        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        // The front face shows the image over a coloured backing while the image is still fading,
        // missing its texture or marked as a load error. The back face and imageless cards draw
        // only topSprite.
        if(hasImage && !flippedToBack)
        {
            if(imageAssignedToSprite)
            {
                if(imageAlpha < 1.0f || topSpriteImage.getTexture() == null || imageLoadError)
                {
                    topSprite.setColor(tweenColor.r, tweenColor.g, tweenColor.b, 1.0f);
                    topSprite.draw(batch);
                }

                topSpriteImage.draw(batch);
            }
            else
            {
                topSprite.setColor(color);
                topSprite.draw(batch);
            }
        }
        else
        {
            topSprite.draw(batch);
        }
    }

    public void renderButtons(SpriteBatch batch, float delta, float slideOffset, float alpha)
    {
        if(!active)
        {
            return;
        }

        if(!inTableBounds)
        {
            return;
        }

        // Sets the batch colour, and on the back face the main font colour, without drawing
        // anything here.
        if(widthAlpha > 0.2f)
        {
            if(!flippedToBack)
            {
                batch.setColor(1.0f, 1.0f, 1.0f, alpha);
            }
            else
            {
                batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

                engine.game.assetProvider.fontMain.setColor(0.05f, 0.05f, 0.05f, 1.0f);

            }
        }
    }

    /**
     * Hook that subclasses use to set hasImage and imageAssignedToSprite; render and renderNoBg
     * call it on the front face each frame.
     */
    public void checkImageAssigned()
    {
        // No image in base.
    }

    /**
     * Same as render but with no coloured backing, so a front face whose image is not yet assigned
     * draws nothing.
     */
    public void renderNoBg(SpriteBatch batch, float delta, float slideOffset, float alpha)
    {
        if(!active)
        {
            return;
        }

        if(!inTableBounds)
        {
            return;
        }

        if(!flippedToBack)
        {
            checkImageAssigned();
        }

        fadeInImage(delta);

        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        if(hasImage && !flippedToBack)
        {
            if(imageAssignedToSprite)
            {
                topSpriteImage.draw(batch);
            }
        }
        else
        {
            topSprite.draw(batch);
        }
    }

    public void renderText(SpriteBatch batch, float delta, float slideOffset, float alpha)
    {
        if(!active)
        {
            return;
        }

        if(!inTableBounds)
        {
            return;
        }

        // Text is skipped while the card is narrow, for example in the middle of a flip, and also
        // on the back face.
        if((widthAlpha) > 0.2f)
        {
            if(!flippedToBack)
            {
                if(widthAlpha < 1.0f)
                {
                    // The label fades faster than the card narrows. For example, widthAlpha 0.8
                    // with alpha 1 gives 1 - 0.2 * 2.6 = 0.48, and the label is gone once
                    // widthAlpha * alpha drops below about 0.62.
                    flipAlphaIntermediate = (1.0f - widthAlpha * alpha) * 2.6f;
                    flipLabelAlpha = 1.0f - flipAlphaIntermediate;

                    if(flipLabelAlpha < 0)
                    {
                        flipLabelAlpha = 0;
                    }
                }
                else
                {
                    // At full width the label only follows the alpha passed in.
                    flipLabelAlpha = 1.0f * alpha;
                }

                titleLabel.render(batch, delta, flipLabelAlpha);
            }
        }
    }
}
