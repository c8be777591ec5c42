/*
 * Shows the focused user charm as an overlay, with a swirl effect behind and in front of it, a
 * banner with valor totals (and exp totals outside gesture mode), gain labels that float up and
 * fade, and optionally a waving hand or a highlighted or gifted item. open() stacks three areas
 * inside the fragment bounds, positions every widget, loads the focus charm from the store manager
 * and calls refreshFocusCharm(), which fills the label text and the charm limit bounds.
 * checkCharmSizingSet() fits the charm image once its texture is loaded and starts the swirl, and
 * render() keeps retrying it each frame until then. render() advances a scaled age that drives a
 * fixed timeline: gain labels rise from 0.5 s, totals switch to their final values at 2.0 s, and
 * gain labels fade out between 2.5 s and 5.0 s. A tap on the close button, or anywhere inside the
 * fragment bounds, closes it.
 */
package com.drarora.ui.fragments.charms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CharmImageFull;
import com.briradex.engine.ui.element.DoubleLabel;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.SwirlField;

import java.util.ArrayList;
import java.util.List;

public class CharmHoverAnimFragment extends FragmentBase {

    /**
     * Totals read from the store manager already include the gain, so the banner first shows total
     * minus gain, then the full total once age passes 2.0 s.
     */
    int totalValorCount;
    int newValorCount;
    int totalExpCount;
    int newExpCount;

    /**
     * Vertical bands filled in open(): area1 is the top 15% of the bounds, area2 the middle 60%
     * and area3 the bottom 25%.
     */
    Rectangle area1;
    Rectangle area2;
    Rectangle area3;
    /**
     * Square box for the highlighted or gifted item, one fifth of area2's width, whose bottom edge
     * sits on area2's top edge.
     */
    Rectangle hightlightItemBounds;
    Rectangle charmEncompasingBounds;
    /**
     * charmLimitBounds is the box the charm must fit in, and charmDrawBounds is the aspect-correct
     * rectangle actually drawn inside it.
     */
    Rectangle charmLimitBounds;
    Rectangle charmDrawBounds;

    float highlightSwirlAge;
    float hightlightItemAlpha;

    /**
     * Width divided by height of the charm's full texture, set in checkCharmSizingSet().
     */
    float sourceImageWidthHeightRatio;

    /**
     * charmSized gates both swirl passes in render(); it stays false until the charm texture is
     * loaded and fitted.
     */
    boolean totalValorUpdated;
    boolean charmSized;
    boolean fxHaveBeenRandomized;
    boolean colorHasBeenRandomized;
    boolean progressPolyNeedsRecalc;
    /**
     * One-shot request set by scheduleHighlightItemSwirl() and consumed in render() only once the
     * item image is loaded.
     */
    boolean hilightItemSwirlScheduled;

    Button entireFragButton;
    Button close;

    Button valorBanner;

    /**
     * Hand animation state; handAge advances by the scaled frame delta and feeds the sine and
     * cosine wobble in renderHand().
     */
    Sprite handSprite;
    float handAge;
    float handX;
    float handY;
    float handRotation;

    /**
     * Reloaded from the store manager on every open(); the user charm must be non-null because its
     * charm base is read directly.
     */
    StoreManager.CharmBase focusCharmBase;
    UserCharm focusUserCharm;
    UserCG focusUserWithCharm;

    com.briradex.engine.ui.element.SwirlField swirlField;

    /**
     * Seconds since open(), scaled by animSpeedupFactor; every timeline threshold in render()
     * compares against it.
     */
    float age;
    float growAge;
    float animSpeedupFactor;
    /**
     * Multiplier on the gain labels' rise speed, decayed by 0.5 per second after age 0.5, so the
     * rise stops after 2 s.
     */
    float animFloatSpeed;

    /**
     * Fade-in alpha for the charm image, rising by 4 per second, so it is fully opaque 0.25 s
     * after open().
     */
    float charmAlpha;

    Label gestureLabel;
    Label newValorLabel;
    DoubleLabel totalValorLabel;

    DoubleLabel valorGainedLabel;
    DoubleLabel valorTotalLabel;
    DoubleLabel expGainedLabel;
    DoubleLabel expTotalLabel;

    Color bannerPurpleColor;
    Color bannerBlueColor;

    /**
     * When true, render() calls refreshFocusCharm() at the start of its next frame and clears the
     * flag.
     */
    boolean refreshCharmScheduled;

    /**
     * swirlColor is used by initSwirl() and falls back to white; thisColor is used by
     * resetSwirl().
     */
    Color swirlColor;
    Color thisColor;

    List<Rectangle> allAreas;




    public CharmHoverAnimFragment(EngineController engineRef, EngineController.FragmentStateType typeRef) {
        super(engineRef, typeRef);
        isInMainStack = true;
    }


    /**
     * Returns early until the charm has a loaded full image, so render() calls it every frame
     * until it succeeds; afterwards charmSized makes it a no-op.
     */
    private void checkCharmSizingSet() {

        if (charmSized) {
            return;
        }

        if (focusCharmBase == null) {
            return;
        }

        if (focusCharmBase.getImageFull() == null) {
            return;
        }

        if (focusCharmBase.getImageFull().isLoaded == false) {
            return;
        }

        // Cast to float first so the division is not integer division.
        sourceImageWidthHeightRatio = (float)focusCharmBase.getImageFull().texture.getWidth() / focusCharmBase.getImageFull().texture.getHeight();
        float drawAreaWidthHeightRatio = charmLimitBounds.getWidth() / charmLimitBounds.getHeight();

        // --- fit the charm inside the limit bounds, keeping its aspect ratio
        if (sourceImageWidthHeightRatio > drawAreaWidthHeightRatio) {
            float heightBack = charmLimitBounds.height;
            // Wider-than-box branch: full box width, reduced height, with y raised by the unused
            // height so the image touches the box's top edge. Example: texture 400x200 (ratio 2.0)
            // in a 300x600 box (ratio 0.5) draws 300x150 at y + 450.
            float y = charmLimitBounds.y + (heightBack - (charmLimitBounds.width/sourceImageWidthHeightRatio));
            charmDrawBounds.set(charmLimitBounds.x, y, charmLimitBounds.width, charmLimitBounds.width/sourceImageWidthHeightRatio);
        } else {
            float widthBack = charmLimitBounds.width;
            // Taller-than-box branch: full box height, reduced width, centred horizontally.
            // Example: texture 200x400 (ratio 0.5) in a 600x300 box draws 150x300 at x + (600 -
            // 150) * 0.5 = x + 225.
            float x = charmLimitBounds.x + (widthBack - (charmLimitBounds.height*sourceImageWidthHeightRatio))*0.5f;
            charmDrawBounds.set(x, charmLimitBounds.y, charmLimitBounds.height*sourceImageWidthHeightRatio, charmLimitBounds.height);

        }

        // The swirl takes charmDrawBounds, so it can only start after the bounds are set;
        // charmSized is set last so render() draws no swirl before then.
        initSwirl();
        charmSized = true;
    }


    /**
     * Seeds the swirl from the user charm when its fxSeed is nonzero; a zero seed or a missing
     * charm falls back to the swirl's default variables.
     */
    private void initSwirl() {

        if (swirlColor == null) {
            swirlColor = Color.WHITE;
        }

        if (focusUserCharm != null &&  focusUserCharm.fxSeed != 0) {
            swirlField.setFxSeed(focusUserCharm.fxSeed);
        } else {
            swirlField.initDefaultVars();
        }

        swirlField.setFxColor(swirlColor);
        swirlField.setBounds(charmDrawBounds, charmLimitBounds);
        swirlField.open();
    }

        /**
         * Rotation swings between -22 and +22 degrees, and x sways by up to 20% of the fragment
         * width around its centre. Example: at handAge 0, cos is 1 and sin is 0, so the hand is
         * centred and rotated -22 degrees. y stays fixed at 3% of area1's height above area1's
         * bottom.
         */
        private void renderHand(SpriteBatch batch, float delta) {
        handAge += delta;

        float wiggleAmp = 22;
        handRotation = 0 - (float)Math.cos(handAge * 7) * wiggleAmp;

        handX = currentBounds.x + (float)currentBounds.width*0.5f - handSprite.getWidth()*0.5f - (float)Math.sin(handAge * 2.3f)*currentBounds.width*0.2f;
        handY = area1.y + area1.height*0.03f;

        handSprite.setPosition(handX, handY);
        // The origin must be centred before rotating, or the sprite would pivot around its
        // lower-left corner.
        handSprite.setOriginCenter();
        handSprite.setRotation(handRotation);
        handSprite.draw(batch, 1);
    }


    /**
     * Unlike initSwirl(), ignores the charm's seed and always uses default variables and
     * thisColor.
     */
    private void resetSwirl() {

        swirlField.initDefaultVars();
        swirlField.setFxColor(thisColor);
        swirlField.setBounds(charmDrawBounds, charmLimitBounds);
        swirlField.open();

    }

    public void close() {
        super.close();
    }

    public void init() {

        super.init();

        // 1x1 placeholders; open() and refreshFocusCharm() give them real sizes every time the
        // fragment opens.
        area1 = new Rectangle(0, 0, 1, 1);
        area2 = new Rectangle(0, 0, 1, 1);
        area3 = new Rectangle(0, 0, 1, 1);
        hightlightItemBounds = new Rectangle(0, 0, 1, 1);
        charmEncompasingBounds = new Rectangle(0, 0, 1, 1);
        charmLimitBounds = new Rectangle(0, 0, 1, 1);
        charmDrawBounds = new Rectangle(0, 0, 1, 1);

        // The list order is the top-to-bottom stacking order used by the layout loop in open().
        allAreas = new ArrayList<Rectangle>();
        allAreas.add(area1);
        allAreas.add(area2);
        allAreas.add(area3);


        // -----------------------------------------------------
        // ----- init colors
        // -----------------------------------------------------

        bannerPurpleColor = Color.valueOf("a200cd");
        // render() tints the banner with the purple color in gesture mode and the blue one
        // otherwise.
        bannerBlueColor = Color.valueOf("007be6");

        // -----------------------------------------------------
        // ----- init buttons
        // -----------------------------------------------------

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(new Color(1, 1, 1, 1.0f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        valorBanner = new Button(engine, 0, 0, 1, 1, false);
        valorBanner.setTexture(engine.game.assetProvider.bannerWhiteBordered);
        valorBanner.setColor(Color.WHITE);
        valorBanner.setWobbleReact(true);

        // Has no texture and is never rendered; open() sizes it to the whole fragment so it acts
        // as a tap-anywhere-to-close area.
        entireFragButton = new Button(engine, 0, 0, 1, 1, false);

        // -----------------------------------------------------
        // ----- init labels
        // -----------------------------------------------------

        Color creditColor = new Color(0.8f, 0.8f, 0.8f, 1.0f);
        // All label text starts empty and is filled by refreshFocusCharm() and
        // updateTotalValorLabel().
        totalValorLabel = new DoubleLabel(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXXLarge*0.9f);
        totalValorLabel.setAlign(Align.center);
        totalValorLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        totalValorLabel.setColor(Color.GREEN, Color.WHITE);
        totalValorLabel.setContent("", "");

        newValorLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXXLarge*0.9f);
        newValorLabel.setSingleLine(true);
        newValorLabel.setAlign(Align.center);
        newValorLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        newValorLabel.setColor(Color.GREEN);
        newValorLabel.setCenterVertically(true);
        newValorLabel.setContent("");
        newValorLabel.setSidePadding(0);

        gestureLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXXLarge*0.9f);
        gestureLabel.setSingleLine(true);
        gestureLabel.setAlign(Align.center);
        gestureLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        gestureLabel.setColor(Color.WHITE);
        gestureLabel.setCenterVertically(true);
        gestureLabel.setContent("");
        gestureLabel.setSidePadding(0);

        expGainedLabel = new DoubleLabel(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall*1.9f);
        expGainedLabel.setAlign(Align.center);
        expGainedLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        expGainedLabel.setColor(Color.GREEN, Color.WHITE);
        expGainedLabel.setContent("", "");

        expTotalLabel = new DoubleLabel(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall*1.3f);
        expTotalLabel.setAlign(Align.center);
        expTotalLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        expTotalLabel.setColor(Color.GREEN, Color.WHITE);
        expTotalLabel.setContent("", "");

        valorGainedLabel = new DoubleLabel(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall*1.9f);
        valorGainedLabel.setAlign(Align.center);
        valorGainedLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        valorGainedLabel.setColor(Color.GREEN, Color.WHITE);
        valorGainedLabel.setContent("", "");

        valorTotalLabel = new DoubleLabel(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall*1.3f);
        valorTotalLabel.setAlign(Align.center);
        valorTotalLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        valorTotalLabel.setColor(Color.GREEN, Color.WHITE);
        valorTotalLabel.setContent("", "");


        swirlField = new SwirlField(engine);

        handSprite = new Sprite(engine.assets.handWave);

        // The base background is turned off because render() draws its own 70% black pane over
        // currentBounds.
        setBgVisible(false);
    }

    public void onFullyClosed() {
        super.onFullyClosed();
        // Clearing this forces the charm to be fitted again and the swirl to be restarted on the
        // next opening.
        charmSized = false;
    }

    public void open(boolean forceOpen) {

        super.open(forceOpen);

        // Restarts the whole timeline; age, animFloatSpeed and the highlight timers all restart on
        // each opening.
        age = 0;
        growAge = 0;
        handAge = 0;
        animSpeedupFactor = 1.0f;
        animFloatSpeed = 1.0f;

        hilightItemSwirlScheduled = false;
        highlightSwirlAge = 0.0f;
        hightlightItemAlpha = 0;
        totalValorUpdated = false;

        newValorCount = 0;
        totalValorCount = 0;

        soundPlayed = true;
        fxHaveBeenRandomized = false;
        colorHasBeenRandomized = false;
        progressPolyNeedsRecalc = true;

        float adjustableUnit = engine.mindim * 0.09f;
        float adjustSizeFactor = 1.0f;

        if (engine.landscape){
            // Landscape uses the right half of the screen with 1% vertical margins; portrait fills
            // nearly the whole screen.
            currentBounds.set(engine.width*0.5f, engine.height*0.01f, engine.width*0.5f, engine.height*0.98f);
        } else {
            currentBounds.set(engine.width*0.001f, engine.height*0.001f, engine.width*0.999f, engine.height*0.999f);
        }

        entireFragButton.set(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);

        // --- set area heights, then stack the areas top to bottom inside the current bounds
        area1.setHeight(currentBounds.height*0.15f);
        area2.setHeight(currentBounds.height*0.6f);
        area3.setHeight(currentBounds.height*0.25f);

        float heightLeft = 0.0f;
        // heightLeft accumulates the band heights, so each band sits just below the previous one.
        // Example: bounds y 0, height 1000 gives area1 y 850, area2 y 250 and area3 y 0.
        for (Rectangle area : allAreas) {
            heightLeft += area.height;
            area.set(currentBounds.x, currentBounds.y + currentBounds.height - heightLeft, currentBounds.width, area.height);
        }

        age = 0;
        charmAlpha = 0.0f;

        focusUserCharm = null;
        focusCharmBase = null;
        focusUserWithCharm = null;
        charmSized = false;

        focusUserCharm = engine.storeManager.getFocusUserCharm();
        focusCharmBase = focusUserCharm.getCharmBase();

        // Asks the asset cacher for the full charm image before the first frame;
        // checkCharmSizingSet() waits for it to load.
        engine.assetCacher.checkCharmFullDowloaded(focusCharmBase);

        // Must run after the areas are laid out, because it derives the charm limit bounds from
        // area2.
        refreshFocusCharm();

        float handRatio = (float)engine.assets.handWave.getRegionWidth()/(float)engine.assets.handWave.getRegionHeight();
        float size = area1.height*0.68f;
        // Width is 68% of area1's height, and the height keeps the hand region's aspect ratio.
        handSprite.setSize(size, size/handRatio);

        hightlightItemBounds.set(area2.x + area2.width*0.4f, area2.y + area2.height*1.0f, area2.width*0.2f, area2.width*0.2f);

        // A square of 9% of the screen's smaller dimension, inset 1.1 units from the top-right
        // corner of the bounds.
        close.set(currentBounds.x + currentBounds.width*1.0f - adjustableUnit*1.1f, currentBounds.y + currentBounds.height*1-adjustableUnit*1.1f, adjustableUnit, adjustableUnit, true);

        float bannerRatio = (float)engine.assets.bannerPurple.getRegionWidth()/(float)engine.assets.bannerPurple.getRegionHeight();
        float bannerWidth = area3.width*0.8f;
        // 80% of area3's width with a 10% margin on each side, 20% of area3's height above its
        // bottom; the height keeps the aspect ratio of the bannerPurple region.
        valorBanner.set(
            area3.x + area3.width*0.1f, area3.y + area3.height*0.2f,
            bannerWidth, bannerWidth/bannerRatio
        );

        adjustSizeFactor = 0.5f;
        float paddingSideFactor = 0.25f;
        float paddingVert = 0;
        float heightThing = 0.3f;

        totalValorLabel.setSize(area3.width*adjustSizeFactor, area3.height*heightThing);
        totalValorLabel.setPosition(area3.x + area3.width*paddingSideFactor, valorBanner.bounds.y + valorBanner.bounds.height*(0.45f + paddingVert));
        newValorLabel.setSize(area3.width*adjustSizeFactor, area3.height*heightThing);
        // Gain labels start below the total label. render() moves them upward every frame, so
        // these positions also undo the drift from any earlier opening.
        newValorLabel.setPosition(area3.x + area3.width*paddingSideFactor, totalValorLabel.getY() - newValorLabel.getHeight()*1.3f);
        gestureLabel.setSize(area3.width*adjustSizeFactor, area3.height*heightThing);
        gestureLabel.setPosition(area3.x + area3.width*paddingSideFactor, totalValorLabel.getY() - newValorLabel.getHeight()*1.3f - gestureLabel.getHeight()*0.54f);

        heightThing = 0.15f;

        valorTotalLabel.setSize(area3.width*adjustSizeFactor, area3.height*heightThing);
        valorTotalLabel.setPosition(area3.x + area3.width*paddingSideFactor, valorBanner.bounds.y + valorBanner.bounds.height*(0.64f) + paddingVert);
        expTotalLabel.setSize(area3.width*adjustSizeFactor, area3.height*heightThing);
        expTotalLabel.setPosition(area3.x + area3.width*paddingSideFactor, valorBanner.bounds.y + valorBanner.bounds.height*(0.46f) + paddingVert);

        heightThing = 0.3f;
        valorGainedLabel.setSize(area3.width*adjustSizeFactor, area3.height*heightThing);
        // Gain labels in non-gesture mode start 2.4 and 3.4 heights below the exp total label.
        valorGainedLabel.setPosition(area3.x + area3.width*paddingSideFactor, expTotalLabel.getY() - expTotalLabel.getHeight()*2.4f);
        expGainedLabel.setSize(area3.width*adjustSizeFactor, area3.height*heightThing);
        expGainedLabel.setPosition(area3.x + area3.width*paddingSideFactor, expTotalLabel.getY() - expTotalLabel.getHeight()*3.4f);

        close.setWobbleReact(true);
    }

    @Override
    public void preload() {
        super.preload();
    }


    public void refreshFocusCharm() {

        progressPolyNeedsRecalc = true;
        focusUserWithCharm = null;

        // Only the store manager's current values are used, so it must be set up before the
        // fragment opens or refreshes. Example: total 120, gained 20 shows "100 Valor" and "+20".
        totalValorCount = engine.storeManager.totalValorForAnim;
        newValorCount = engine.storeManager.gainedValorForAnim;

        if (engine.storeManager.charmHoverFragGestureMode) {
            gestureLabel.setContent("Wave");
            totalValorLabel.setContent("" + (totalValorCount - newValorCount), " Valor");
            newValorLabel.setContent("+" + newValorCount);
        } else {
            // Exp counts are read only outside gesture mode; in gesture mode they keep their
            // previous values.
            totalExpCount = engine.storeManager.totalExpForAnim;
            newExpCount = engine.storeManager.gainedExpForAnim;
            valorGainedLabel.setContent("+" + newValorCount, " Valor");
            valorTotalLabel.setContent("" + (totalValorCount - newValorCount), " Valor");
            expGainedLabel.setContent("+" + newExpCount, " Exp");
            expTotalLabel.setContent("" + (totalExpCount - newExpCount), " Exp");

        }



        focusUserWithCharm = engine.initializer.getUser(focusUserCharm.user_id);

        float adjustW = 0.85f;
        float adjustH = 0.98f;
        // 85% of area2's width, centred, and 98% of its height, aligned to area2's top.
        charmLimitBounds.set(area2.x + area2.width*0.5f - area2.width*adjustW*0.5f, area2.y + (area2.height - area2.height*adjustH), area2.width*adjustW, area2.height*adjustH);
        adjustW = 1.06f;
        adjustH = 1.06f;
        // 6% larger than the limit box on each axis and centred on it. Example: a 300x600 limit
        // box gives 318x636, shifted left 9 and down 18.
        charmEncompasingBounds.set(charmLimitBounds.x - charmLimitBounds.width*(adjustW-1.0f)*0.5f, charmLimitBounds.y - charmLimitBounds.height*(adjustH-1.0f)*0.5f, charmLimitBounds.width*adjustW, charmLimitBounds.height*adjustH);

        // Clearing the flag lets a newly chosen charm be fitted again instead of reusing the old
        // draw bounds.
        charmSized = false;
        checkCharmSizingSet();
    }


    public void render(SpriteBatch batch, float delta) {

        super.render(batch, delta);

        // Scaling delta here makes every timer below, including the swirl and hand, follow the
        // speed-up factor.
        delta *= animSpeedupFactor;
        age += delta;

        if (refreshCharmScheduled) {
            refreshCharmScheduled = false;
            refreshFocusCharm();
        }

        batch.begin();
        batch.setColor(0 , 0, 0, 0.7f);
        batch.draw(engine.assets.pane, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
        batch.end();

        // The swirl's back pass is drawn while the batch is not begun, between the pane and the
        // charm.
        if (charmSized) {
            swirlField.renderBack(batch, delta, 1.0f);
        }

        batch.begin();

        charmAlpha += delta * 4.0f;
        if (charmAlpha > 1.0f) {
            charmAlpha = 1.0f;
        }

        // Any exception while rendering the charm is logged and the rest of the frame still draws.
        try {

            // --- render charm

            if ((focusCharmBase.getImageFull() != null) && (focusCharmBase.getImageFull().isReadyToRender())) {
                // Called here so the charm is fitted on the first frame its image becomes ready.
                checkCharmSizingSet();
                CharmImageFull charmImg = focusCharmBase.getImageFull();
                charmImg.render(batch, delta, charmDrawBounds.x, charmDrawBounds.y, charmDrawBounds.width, charmDrawBounds.height, charmAlpha);
            }

        } catch (Exception e) {
            SmartLog.logError(e);
        }

        // Resets the tint so the charm's alpha does not carry into the hand and banner.
        batch.setColor(1,1,1,1);

        // ---- render hand if needed

        if (engine.storeManager.charmHoverFragGestureMode) {
            renderHand(batch, delta);
        }

        if (engine.storeManager.charmHoverFragGestureMode) {
            valorBanner.setColor(bannerPurpleColor);
        } else {
            valorBanner.setColor(bannerBlueColor);
        }

        valorBanner.render(batch, delta);

        // --- render total labels

        if (age > 2.0f) {
            // updateTotalValorLabel() does its work only once per opening, so calling it every
            // frame after 2.0 s is harmless.
            updateTotalValorLabel();
        }

        growAge += delta;

        if (engine.storeManager.charmHoverFragGestureMode) {
            totalValorLabel.render(batch, delta, 1.0f);
        } else {
            valorTotalLabel.render(batch, delta, 1.0f);
            expTotalLabel.render(batch, delta, 1.0f);
        }




        float overAllAlpha =1.0f;
        if (age > 2.5f) {
            // At age 2.5 this gives 1.0, and it reaches 0 at age 5.0. The clamp below keeps it
            // from going negative.
            overAllAlpha = 1.0f - (age - 2.5f)*0.4f;
        }

        if (overAllAlpha < 0.0f) {
            overAllAlpha = 0.0f;
        }

        if (age > 0.5f) {

            // ---- render new valor gained

            animFloatSpeed -= 0.5f*delta;
            if (animFloatSpeed < 0.0f) {
                animFloatSpeed = 0.0f;
            }

            if (engine.storeManager.charmHoverFragGestureMode) {
                newValorLabel.setPosition(newValorLabel.getX(), newValorLabel.getY() + engine.mindim*0.068f*delta*animFloatSpeed);
                gestureLabel.setPosition(gestureLabel.getX(), gestureLabel.getY() + engine.mindim*0.068f*delta*animFloatSpeed);
            } else {
                valorGainedLabel.setPosition(valorGainedLabel.getX(), valorGainedLabel.getY() + engine.mindim*0.058f*delta*animFloatSpeed);
                expGainedLabel.setPosition(expGainedLabel.getX(), expGainedLabel.getY() + engine.mindim*0.058f*delta*animFloatSpeed);
            }

            if (engine.storeManager.charmHoverFragGestureMode) {
                newValorLabel.render(batch, delta, overAllAlpha);
                gestureLabel.render(batch, delta, overAllAlpha);
            } else {
                // Outside gesture mode a zero gain has no floating label; only positive gains are
                // shown.
                if (newValorCount > 0) {
                    valorGainedLabel.render(batch, delta, overAllAlpha);
                }

                if(newExpCount > 0) {
                    expGainedLabel.render(batch, delta, overAllAlpha);
                }
            }




        }

        batch.setColor(1,1,1,1);
        batch.end();
        // Flushed so everything drawn so far is on screen before the swirl's front pass layers
        // over it.
        batch.flush();

        if (charmSized) {
            swirlField.renderFront(batch, delta, 1.0f);
        }

        // -----------------------------------------------------------------
        // ---- determine whether we should be rendering highlighted item
        // -----------------------------------------------------------------

        if (engine.storeManager.charmHoverFragItemMode) {
            // The item is drawn only after the charm has been fitted, so the swirl has bounds to
            // spin it around.
            if (focusUserCharm.highlightItemBase != null && charmSized && focusUserCharm.highlightItemBase.getImageFull().isLoaded) {

                highlightSwirlAge += delta;
                // The item stays invisible for 1.65 s and then fades in over about one second.
                if (highlightSwirlAge > 1.65f) {
                    hightlightItemAlpha += delta;
                    if (hightlightItemAlpha > 1.0f) {
                        hightlightItemAlpha = 1.0f;
                    }
                }

                batch.begin();
                batch.setColor(1, 1, 1, 1);

                focusUserCharm.highlightItemBase.getImageFull().renderInBox(batch, delta, hightlightItemBounds, hightlightItemAlpha);

                batch.end();


                // The spin is added only once per request, on the first frame the item image is
                // loaded.
                if (hilightItemSwirlScheduled) {
                    hilightItemSwirlScheduled = false;
                    swirlField.addItemOneSpin(focusUserCharm.highlightItemBase);
                }

            }
        }


        // Same logic as item mode but for the just-gifted item; both modes share the same
        // highlight timer, alpha and spin request.
        if (engine.storeManager.charmHoverFragGiftMode) {
            if (engine.itemManager.itemJustGifted != null && charmSized && engine.itemManager.itemJustGifted.getImageFull().isLoaded) {

                highlightSwirlAge += delta;
                if (highlightSwirlAge > 1.65f) {
                    hightlightItemAlpha += delta;
                    if (hightlightItemAlpha > 1.0f) {
                        hightlightItemAlpha = 1.0f;
                    }
                }

                batch.begin();
                batch.setColor(1, 1, 1, 1);

                engine.itemManager.itemJustGifted.getImageFull().renderInBox(batch, delta, hightlightItemBounds, hightlightItemAlpha);

                batch.end();


                if (hilightItemSwirlScheduled) {
                    hilightItemSwirlScheduled = false;
                    swirlField.addItemOneSpin(engine.itemManager.itemJustGifted);
                }

            }
        }

    }

    /**
     * Only sets a flag; render() adds the spin later, on a frame where the item is loaded and the
     * charm is fitted.
     */
    public void scheduleHighlightItemSwirl() {
        hilightItemSwirlScheduled = true;
    }

    public void updateInput(float delta) {
        super.updateInput(delta);

        // Either the close button or a tap anywhere on the full-bounds button closes the fragment.
        if (close.checkInputWide()) {
            close();
        }

        if (entireFragButton.checkInput()) {
            close();
        }

    }

    /**
     * Runs once per opening (open() resets totalValorUpdated) and swaps the pre-gain totals for
     * the final ones.
     */
    public void updateTotalValorLabel() {

        if (totalValorUpdated) {
            return;
        }
        totalValorUpdated = true;

        if (engine.storeManager.charmHoverFragGestureMode) {
            totalValorLabel.setContent("" + totalValorCount, " Valor");
        } else {

            // A total with no gain already shows its final value, so only totals that actually
            // changed are rewritten.
            if (newValorCount > 0) {
                valorTotalLabel.setContent("" + totalValorCount, " Valor");
            }

            if (newExpCount > 0) {
                expTotalLabel.setContent("" + totalExpCount, " Exp");
            }

        }



    }

}
