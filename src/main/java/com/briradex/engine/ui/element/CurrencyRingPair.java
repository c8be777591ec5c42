/*
 * Lays out and draws two currency rings side by side, each with a count label over it, and sends
 * touches on either ring to the shop fragment. set splits the bounds into left and right halves
 * and fits each ring texture into its half at the texture's own aspect ratio. It then places the
 * labels and the two buttons from those fitted rectangles, so it must run before render or
 * updateInput, because the constructor leaves every rectangle at 1x1 on the origin. The count
 * setters store the shown values and rewrite label text only when a value changes.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;

public class CurrencyRingPair {
    public Rectangle bounds;
    /**
     * Last counts given to the labels; both start at 0, so a first setCurrencyCounts(0, 0) is not
     * dirty and leaves label text to whatever set wrote.
     */
    public int softCurDisplay;
    public int hardCurDisplay;

    EngineController engine;
    float age;

    Rectangle softCurRingBounds;
    Rectangle hardCurRingBounds;

    Rectangle leftHalfBounds;
    Rectangle rightHalfBounds;

    Label softCurLabel, hardCurLabel;
    TextureRegion softRingTexRegion, hardRingTexRegion;

    /**
     * Scratch storage for the labels' y positions, so renderOffsetY can restore them after
     * drawing.
     */
    float y1Holder, y2Holder;

    Button gumButton, gemButton;

    public CurrencyRingPair(EngineController engine) {

        this.engine = engine;

        // Placeholder 1x1 rectangles; real geometry comes only from set.
        bounds = new Rectangle(0, 0, 1, 1);
        softCurRingBounds = new Rectangle(0, 0, 1, 1);
        hardCurRingBounds = new Rectangle(0, 0, 1, 1);
        leftHalfBounds = new Rectangle(0, 0, 1, 1);
        rightHalfBounds = new Rectangle(0, 0, 1, 1);

        gumButton = new Button(engine, 0, 0, 1, 1, false);
        gemButton = new Button(engine, 0, 0, 1, 1, false);

        softRingTexRegion = engine.assets.ringGum;
        hardRingTexRegion = engine.assets.ringGem;

        softCurLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXXLarge);
        softCurLabel.setSingleLine(true);
        softCurLabel.setAlign(Align.center);
        softCurLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * .5f);
        softCurLabel.setColor(engine.specializer.getSoftCurrencyColor());
        softCurLabel.setCenterVertically(true);

        hardCurLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXXLarge);
        hardCurLabel.setSingleLine(true);
        hardCurLabel.setAlign(Align.center);
        hardCurLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * .5f);
        hardCurLabel.setColor(new Color(0, .3f, 1f, 1f));
        hardCurLabel.setCenterVertically(true);

    }

    /**
     * Finds the largest rectangle of the given width/height ratio that fits in target, centred in
     * it. Example: target 100x200 with ratio 1 gives width-limited 100x100, placed 50 up from
     * target.y.
     */
    private static void fitRectangleInsideAnother(Rectangle target, Rectangle destination, float targetAspect) {
        float recWidth = target.width;
        float recHeight = target.height;
        float targetAspectNonWidth = recWidth / recHeight;
        // A target wider than the wanted ratio is limited by its height; otherwise its width
        // limits. A zero-height target gives an infinite ratio here, so the result is 0x0.
        if (targetAspectNonWidth > targetAspect) { //1. Find the fitting dimension
            destination.height = recHeight;
            destination.width = recHeight * targetAspect;
        }
        else {
            destination.width = recWidth;
            destination.height = recWidth / targetAspect;
        }

        // Centres the fitted rectangle on the target's centre on both axes.
        destination.x = target.x + (target.width * .5f) - (destination.width * .5f);
        destination.y = target.y + (target.height * .5f) - (destination.height * .5f);
    }

    private void updateLabels() {
        softCurLabel.setContent("" + softCurDisplay);
        hardCurLabel.setContent("" + hardCurDisplay);
    }

    /**
     * Centre of the fitted hard-currency ring; only meaningful after set.
     */
    public float getHardCentX() {
        return hardCurRingBounds.x + hardCurRingBounds.width * .5f;
    }

    public float getHardCentY() {
        return hardCurRingBounds.y + hardCurRingBounds.height * .5f;

    }

    public float getHeight() {
        return bounds.height;
    }

    public float getSoftCentX() {
        return softCurRingBounds.x + softCurRingBounds.width * .5f;
    }

    public float getSoftCentY() {
        return softCurRingBounds.y + softCurRingBounds.height * .5f;
    }

    /**
     * Draws both rings tinted by alpha, then the labels on top; the batch colour is left at that
     * tint.
     */
    public void render(SpriteBatch batch, float delta, float alpha) {
        //render the currency rings

        batch.setColor(1f, 1f, 1f, alpha);

        batch.draw(softRingTexRegion,
                softCurRingBounds.x,
                softCurRingBounds.y,
                softCurRingBounds.width,
                softCurRingBounds.height);
        batch.draw(hardRingTexRegion,
                hardCurRingBounds.x,
                hardCurRingBounds.y,
                hardCurRingBounds.width,
                hardCurRingBounds.height);

        softCurLabel.render(batch, delta, alpha);
        hardCurLabel.render(batch, delta, alpha);
    }

    /**
     * Same as render but shifted up by offset times the full height, e.g. offset -0.5 with height
     * 80 draws 40 lower.
     */
    public void renderOffsetY(SpriteBatch batch, float delta, float alpha, float offset) {
        //render the currency rings

        batch.setColor(1f, 1f, 1f, alpha);

        batch.draw(softRingTexRegion,
                softCurRingBounds.x,
                softCurRingBounds.y + bounds.height * offset,
                softCurRingBounds.width,
                softCurRingBounds.height);
        batch.draw(hardRingTexRegion,
                hardCurRingBounds.x,
                hardCurRingBounds.y + bounds.height * offset,
                hardCurRingBounds.width,
                hardCurRingBounds.height);

        // Labels are moved only for this draw and put back afterwards, so the layout computed by
        // set is never lost.
        y1Holder = softCurLabel.getY();
        y2Holder = hardCurLabel.getY();

        softCurLabel.setPosition(softCurLabel.getX(), y1Holder + bounds.height * offset);
        hardCurLabel.setPosition(hardCurLabel.getX(), y2Holder + bounds.height * offset);

        softCurLabel.render(batch, delta, alpha);
        hardCurLabel.render(batch, delta, alpha);

        softCurLabel.setPosition(softCurLabel.getX(), y1Holder);
        hardCurLabel.setPosition(hardCurLabel.getX(), y2Holder);


    }

    public void set(float x, float y, float w, float h) {
        bounds.set(x, y, w, h);

        leftHalfBounds.set(bounds.x, bounds.y, bounds.width * .5f, bounds.height);
        rightHalfBounds.set(bounds.x + (bounds.width * .5f), bounds.y, bounds.width * .5f, bounds.height);

        // Ratios come from the regions' pixel sizes, so each ring keeps its texture's proportions
        // whatever the half's shape.
        float softAspectRatio = (float) softRingTexRegion.getRegionWidth() / (float) softRingTexRegion.getRegionHeight();
        float hardAspectRatio = (float) hardRingTexRegion.getRegionWidth() / (float) hardRingTexRegion.getRegionHeight();

        fitRectangleInsideAnother(leftHalfBounds, softCurRingBounds, softAspectRatio);
        fitRectangleInsideAnother(rightHalfBounds, hardCurRingBounds, hardAspectRatio);

        // Each label box spans 10–90% of the ring's width and 40–70% of its height. For a 100x100
        // ring at the origin that is 80x30 at (10, 40).
        softCurLabel.setSize(softCurRingBounds.width * .8f,  softCurRingBounds.height  * .3f);
        hardCurLabel.setSize(hardCurRingBounds.width * .8f,  hardCurRingBounds.height * .3f);

        softCurLabel.setPosition(softCurRingBounds.x + softCurRingBounds.width * .1f , softCurRingBounds.y + softCurRingBounds.height * .4f);
        hardCurLabel.setPosition(hardCurRingBounds.x + hardCurRingBounds.width * .1f, hardCurRingBounds.y + hardCurRingBounds.height * .4f);

        // The buttons cover only the fitted ring, not the whole half, so empty space beside a ring
        // is not a touch target.
        gumButton.set(softCurRingBounds.x, softCurRingBounds.y, softCurRingBounds.width, softCurRingBounds.height);
        gemButton.set(hardCurRingBounds.x, hardCurRingBounds.y, hardCurRingBounds.width, hardCurRingBounds.height);

        updateLabels();
    }

    /**
     * Both values are stored even when unchanged; label text is rebuilt only if either count
     * differs.
     */
    public void setCurrencyCounts(int softCur, int hardCur) {
        boolean dirty = softCur != softCurDisplay || hardCur != hardCurDisplay;
        softCurDisplay = softCur;
        hardCurDisplay = hardCur;

        if (dirty) {
            updateLabels();
        }
    }

    public void setFontWhite() {
        hardCurLabel.setColor(Color.WHITE);
        softCurLabel.setColor(Color.WHITE);
    }

    /**
     * Touches only the hard label, leaving the soft one as it is.
     */
    public void setHardCurrencyCounts(int hardCur) {
        boolean dirty = hardCur != hardCurDisplay;
        hardCurDisplay = hardCur;

        if (dirty) {
            hardCurLabel.setContent("" + hardCur);
        }
    }

    public void setSoftCurrencyCounts(int softCur) {
        boolean dirty = softCur != softCurDisplay;
        softCurDisplay = softCur;

        if (dirty) {
            softCurLabel.setContent("" + softCur);
        }
    }

    /**
     * Checks the soft ring first and returns on the first hit, so at most one fragment opens per
     * call. Both rings open SHOP_BUY_HARD; the soft one also passes 1.
     */
    public boolean updateInput(float delta) {
        if (gumButton.checkInput()) {
            engine.game.openFragment(EngineController.FragmentStateType.SHOP_BUY_HARD, 1, false);
            return true;
        }

        if (gemButton.checkInput()) {
            engine.game.openFragment(EngineController.FragmentStateType.SHOP_BUY_HARD, false);
            return true;
        }

        return false;
    }
}
