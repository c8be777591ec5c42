/*
 * Shows one charm on a panel that covers the whole screen in portrait or the right half in
 * landscape. The panel holds the charm's full image, a swirl aura drawn behind and in front of it,
 * and a rarity icon; when a user's charm is focused it also shows level, exp, valor, a progress
 * bar and action buttons. open() reads the focus charm from the store manager, lays out three
 * stacked bands and every widget, then calls refreshFocusCharm() to fill the labels and compute
 * the charm's limit box. checkCharmSizingSet() fits the draw box once the image texture has loaded
 * and then starts the swirl. render() and updateInput() split into owner and other-user branches,
 * and both skip the user-charm paths when charmBaseMode is set. The scheduled flags let other code
 * queue work that render() performs on its next frame.
 */
package com.drarora.ui.fragments.charms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.CharmEditMenu;
import com.briradex.engine.ui.element.DoubleLabel;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.GlowBox;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.SwirlField;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for one charm, either a user's charm or a bare charm base, with aura editing and
 * level-up for the local owner.
 */
public class ShopUserCharmFocusFragment extends FragmentBase {
    /**
     * Read from the store manager in open(); null means the fragment is in charmBaseMode.
     */
    public UserCharm focusUserCharm;
    /**
     * Three horizontal bands taking 15%, 60% and 25% of currentBounds from top to bottom; they are
     * laid out in open().
     */
    Rectangle area1, area2, area3;
    /**
     * Limit box grown by 3% on every side; recomputed in refreshFocusCharm().
     */
    Rectangle charmEncompasingBounds;
    /**
     * Box the charm image must fit in, sized from area2 and scaled by the charm base's scale.
     */
    Rectangle charmLimitBounds;
    /**
     * Aspect-correct rectangle inside charmLimitBounds where the charm image is drawn; valid only
     * once charmSized is true.
     */
    Rectangle charmDrawBounds;
    /**
     * Height follows the empty bar texture's aspect ratio.
     */
    Rectangle progressBarBounds;
    DoubleLabel expLabel;
    DoubleLabel valorLabel;
    Button levelBox;
    Label levelLabel;
    Label topLabel;
    Button saveToDb;
    Button randomize;
    Button randomizeLast;
    Button charmEdit;
    Button charmUseItem;
    Button charmGesture;
    Button charmGiftItem;
    /**
     * Owner of focusUserCharm, looked up in refreshFocusCharm(); stays null in charmBaseMode.
     */
    public UserCG focusUserWithCharm;
    Button devCheckSizingStatsButton;
    Rectangle rarityBounds;
    Button rarityPlaceholder;
    Button favCharmIcon;
    Rectangle avatarDrawBounds;
    AvatarImage avatarImage;
    Label editAuralabel;
    /**
     * Iteration order sets the stacking in open(): first entry highest.
     */
    List<Rectangle> allAreas;
    /**
     * Charm base shown, taken from focusUserCharm or, in base mode, straight from the store
     * manager.
     */
    StoreManager.CharmBase focusCharmBase;
    /**
     * True when no user charm is focused, so only the base image, name and rarity are shown.
     */
    boolean charmBaseMode;
    StoreManager.RarityIconWrapper rarityIconWrapper;
    Color commonColor;
    Color rareColor;
    Color superRareColor;
    Color unColor;
    Label unLabel;
    //Charm fx vars
    public SwirlField swirlField;

    Color swirlColor;
    /**
     * Set by scheduleFocusCharmRefresh(); consumed at the start of render().
     */
    boolean refreshCharmScheduled;
    public boolean fxHaveBeenRandomized;
    /**
     * While true the bottom band shows the aura preview controls, and the owner's other bottom
     * buttons ignore taps.
     */
    public boolean auraMenuOpen;
    boolean progressPolyNeedsRecalc;
    float age;
    /**
     * Fade-in alpha for the charm image, reset to 0 in open().
     */
    float charmAlpha;
    /**
     * Width divided by height of the loaded charm texture.
     */
    float sourceImageWidthHeightRatio;
    /**
     * Reset to 0 in refreshFocusCharm(); once positive it lets hightlightItemAlpha ramp up.
     */
    float highlightSwirlAge;
    float hightlightItemAlpha;
    /**
     * Guards checkCharmSizingSet() so the fit and swirl start run once per refresh or open.
     */
    boolean charmSized;
    /**
     * Set by scheduleHilightItemSwirl(); stays set until render can add the one-spin item, which
     * needs the item image loaded and the charm sized.
     */
    boolean hilightItemSwirlScheduled;
    boolean doingLevelUpEffect;
    Color glowBoxColor;
    Color inverseColor;
    GlowBox glowBox;
    boolean useGlowBox;
    Button levelUp;
    /**
     * Seconds since the level-up blast started; the blast ends once it passes levelUpEffectMax.
     */
    float levelUpEffectTimer;
    float levelUpEffectMax;
    Button close;
    Button closeAuraMenu;
    /**
     * Shows the closed chest texture when the charm has no highlight item; its bounds also frame
     * the highlight item's image.
     */
    Button hilightedItemButton;
    CharmEditMenu charmEditMenu;
    ParticleEffect blastEffect;
    /**
     * Default background and platform images for base mode; each is requested once and kept.
     */
    GenericCacheableImage defaultBaseBg;
    GenericCacheableImage defaultBasePf;

    public ShopUserCharmFocusFragment(EngineController engine, EngineController.FragmentStateType state) {
        super(engine,state);
        // Puts this fragment in the main fragment stack through the inherited flag.
        isInMainStack = true;
    }

    /**
     * Fits the texture's aspect ratio inside charmLimitBounds. Example: a 400x600 limit box (ratio
     * 0.667) with an 800x400 image (ratio 2.0) takes the wider branch, giving a 400x200 draw box
     * with extraV = 400; with YPosAboveGround 0.5 it sits 200 above the box bottom. A 300x900
     * image (ratio 0.333) takes the other branch: 200x600, shifted 100 right so it is centred. The
     * method returns early until the image is loaded, so render keeps calling it each frame until
     * the fit succeeds.
     */
    private void checkCharmSizingSet() {
        if (charmSized) return;
        if (focusCharmBase == null) return;
        if (focusCharmBase.getImageFull() == null) return;
        if (focusCharmBase.getImageFull().isLoaded) {
            sourceImageWidthHeightRatio = (float) focusCharmBase.getImageFull().texture.getWidth() / (float) focusCharmBase.getImageFull().texture.getHeight();
            float destWidthHeightRatio = charmLimitBounds.getWidth() / charmLimitBounds.getHeight();
            // Image relatively wider than the box: full width, spare height split by
            // YPosAboveGround; otherwise full height, centred horizontally.
            if (sourceImageWidthHeightRatio > destWidthHeightRatio) {
                float extraV = charmLimitBounds.height - (charmLimitBounds.width / sourceImageWidthHeightRatio);
                float shiftV = extraV * focusCharmBase.YPosAboveGround;
                charmDrawBounds.set(charmLimitBounds.x, charmLimitBounds.y + shiftV, charmLimitBounds.width, charmLimitBounds.width / sourceImageWidthHeightRatio);
            } else {
                float extraH = charmLimitBounds.width - (charmLimitBounds.height * sourceImageWidthHeightRatio);
                float shiftH = extraH * 0.5f;
                charmDrawBounds.set(charmLimitBounds.x + shiftH, charmLimitBounds.y, charmLimitBounds.height * sourceImageWidthHeightRatio, charmLimitBounds.height);
            }
            // The swirl is started only here, after the draw box exists, because setBounds takes
            // charmDrawBounds.
            initSwirl();
            charmSized = true;
        }
    }
    /**
     * Applies the saved aura: the charm's stored fxSeed, or default vars when the seed is 0 or no
     * user charm is focused, then colour, bounds, open and any permanent highlight item. Calling
     * it after a preview drops previewed random effects and restores the saved one.
     */
    private void initSwirl() {
        if (swirlColor == null)
            swirlColor = Color.WHITE;
        if (focusUserCharm != null && focusUserCharm.fxSeed != 0) {
            swirlField.setFxSeed(focusUserCharm.fxSeed);
        } else {
            swirlField.initDefaultVars();
        }
        swirlField.setFxColor(swirlColor);
        swirlField.setBounds(charmDrawBounds,charmLimitBounds);
        swirlField.open();
        if (focusUserCharm != null && focusUserCharm.highlightItemBase != null) {
            swirlField.addItemPermanent(focusUserCharm.highlightItemBase);
        }
    }

    @Override
    public void close()
    {
        super.close();
        // Also closes the edit menu so it is not left open for the next charm.
        charmEditMenu.close();
    }

    /**
     * Discards the aura preview; initSwirl() reloads the unchanged fxSeed from focusUserCharm.
     */
    public void closeAuraMenuNoSave() {
        auraMenuOpen = false;
        initSwirl();
    }

    /**
     * Restarts the blast. render only draws and advances it in the owner branch, until
     * levelUpEffectMax (1.9 s, set in open()) passes.
     */
    public void doLevelUpCharmEffect() {
        levelUpEffectTimer = 0.0f;
        doingLevelUpEffect = true;
    }

    /**
     * Requests each default image only while its field is null, so repeated calls do not download
     * again.
     */
    public void downloadDefaultsIfNecessarry() {
        if (defaultBaseBg == null) {
            defaultBaseBg = engine.assetCacher.downloadBaseCharmDefaultBg();
        }
        if (defaultBasePf == null) {
            defaultBasePf = engine.assetCacher.downloadBaseCharmDefaultPf();
        }
    }

    /**
     * Builds all widgets with placeholder 1x1 bounds; open() gives them real positions each time
     * the fragment is shown.
     */
    @Override
    public void init() {
        super.init();
        blastEffect = new ParticleEffect(engine.game.assetProvider.blastEffect);
        // The effect is stepped a tiny amount, scaled 14x, then reset so its first draw starts
        // from the beginning.
        blastEffect.update(0.01f);
        engine.assets.scaleEffect(blastEffect, 14.0f);
        blastEffect.reset();
        commonColor = new Color(0.5f, 0.5f, 0.5f, 1.0f);
        rareColor = new Color(0.7f, 1.0f, 0.7f, 1.0f);
        superRareColor = new Color(1.0f, 0.7f, 1.0f, 1.0f);
        rarityBounds = new Rectangle(0, 0, 1, 1);
        progressBarBounds = new Rectangle(0, 0, 1, 1);
        rarityPlaceholder = new Button(engine, 0, 0, 1, 1, false);
        hilightedItemButton = new Button(engine, 0, 0, 1, 1, false);
        hilightedItemButton.setTexture(engine.assets.charmChestClosed);
        hilightedItemButton.setColor(Color.WHITE);
        area1 = new Rectangle(0, 0, 1, 1);
        area2 = new Rectangle(0, 0, 1, 1);
        area3 = new Rectangle(0, 0, 1, 1);
        charmEncompasingBounds = new Rectangle(0, 0, 1, 1);
        charmLimitBounds = new Rectangle(0, 0, 1, 1);
        charmDrawBounds = new Rectangle(0, 0, 1, 1);
        // Insertion order area1, area2, area3 is the top-to-bottom order open() relies on.
        allAreas = new ArrayList<>();
        allAreas.add(area1);
        allAreas.add(area2);
        allAreas.add(area3);
        // The edit menu receives this fragment so it can call back into it.
        charmEditMenu = new CharmEditMenu(engine, this);
        levelUp = new Button(engine, 0, 0, 1, 1, false);
        levelUp.setTexture(engine.game.assetProvider.charmLevelUpButton);
        levelUp.setColor(Color.WHITE);
        levelUp.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        levelUp.setWobbleReact(true);
        levelUp.setTextAlignment(Align.center);
        levelUp.setFontColor(Color.BLACK);
        levelUp.setLabel("Level Up");
        charmEdit = new Button(engine, 0, 0, 1, 1, false);
        charmEdit.setTexture(engine.game.assetProvider.charmEdit);
        charmEdit.setColor(Color.WHITE);
        charmEdit.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        charmEdit.setWobbleReact(true);
        charmUseItem = new Button(engine, 0, 0, 1, 1, true);
        charmUseItem.setTexture(engine.game.assetProvider.useItemIcon);
        charmUseItem.setColor(Color.WHITE);
        charmUseItem.setColorDepressed(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        charmUseItem.setWobbleReact(true);
        charmUseItem.setSound(engine.game.assetProvider.buttonSound);
        charmGesture = new Button(engine, 0, 0, 1, 1, true);
        charmGesture.setTexture(engine.game.assetProvider.circle);
        charmGesture.setIcon(engine.assets.handWave);
        charmGesture.setColor(engine.specializer.gestureIconColor);
        charmGesture.setIconColor(Color.WHITE);
        charmGesture.setColorDepressed(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        charmGesture.setWobbleReact(true);
        charmGesture.setSound(engine.game.assetProvider.buttonSound);
        charmGesture.setIconShrinker(0.12f);
        charmGiftItem = new Button(engine, 0, 0, 1, 1, true);
        charmGiftItem.setTexture(engine.game.assetProvider.giftItemButton);
        charmGiftItem.setColor(Color.WHITE);
        charmGiftItem.setWobbleReact(true);
        charmGiftItem.setSound(engine.game.assetProvider.buttonSound);
        favCharmIcon = new Button(engine, 0, 0, 1, 1, false);
        favCharmIcon.setTexture(engine.game.assetProvider.mainStar);
        favCharmIcon.setColor(Color.WHITE);
        favCharmIcon.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        favCharmIcon.setWobbleReact(true);
        devCheckSizingStatsButton = new Button(engine, 0, 0, 1, 1, false);
        devCheckSizingStatsButton.setTexture(engine.game.assetProvider.button);
        devCheckSizingStatsButton.setColor(Color.WHITE);
        devCheckSizingStatsButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        devCheckSizingStatsButton.setWobbleReact(true);
        devCheckSizingStatsButton.setTextAlignment(Align.center);
        devCheckSizingStatsButton.setFontColor(Color.BLACK);
        devCheckSizingStatsButton.setLabel("Dev log sizing stats");
        levelBox = new Button(engine, 0, 0, 1, 1, false);
        levelBox.setTexture(engine.game.assetProvider.charmLevelBox);
        levelBox.setColor(Color.WHITE);
        levelBox.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        levelBox.setWobbleReact(true);
        levelBox.setTextAlignment(Align.center);
        levelBox.setLabel("");
        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(new Color(1, 1, 1, 1));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);
        closeAuraMenu = new Button(engine, 0, 0, 1, 1, true);
        closeAuraMenu.setTexture(engine.game.assetProvider.xmark);
        closeAuraMenu.setColor(new Color(1, 1, 1, 1));
        closeAuraMenu.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        closeAuraMenu.setWobbleReact(true);
        closeAuraMenu.setSound(engine.game.assetProvider.buttonSound);

        Color scrollLabelBGColor = new Color(0.8f, 0.8f, 0.8f, 1.0f);

        topLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge);
        topLabel.setSingleLine(true);
        topLabel.setAlign(Align.center);
        topLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        topLabel.setColor(Color.WHITE);
        topLabel.setCenterVertically(true);
        topLabel.setContent("");
        topLabel.setSidePadding(0);

        editAuralabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        editAuralabel.setSingleLine(true);
        editAuralabel.setAlign(Align.center);
        editAuralabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        editAuralabel.setColor(Color.WHITE);
        editAuralabel.setCenterVertically(true);
        // Text comes from the language manager, not a literal like the other labels.
        editAuralabel.setContent(engine.languageManager.getLang("CHARM_AURA_USE_ARROWS"));
        editAuralabel.setSidePadding(engine.mindim * 0.02f);

        levelLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * 0.9f);
        levelLabel.setSingleLine(true);
        levelLabel.setAlign(Align.center);
        levelLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        levelLabel.setColor(Color.WHITE);
        levelLabel.setCenterVertically(true);
        levelLabel.setContent("");
        levelLabel.setSidePadding(0);

        expLabel = new DoubleLabel(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 0.9f);
        expLabel.setAlign(Align.right);
        expLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        expLabel.setColor(Color.GREEN,Color.WHITE);
        expLabel.setContent("","");

        valorLabel = new DoubleLabel(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 0.9f);
        valorLabel.setAlign(Align.right);
        valorLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        valorLabel.setColor(Color.GREEN,Color.WHITE);
        valorLabel.setContent("","");

        glowBox = new GlowBox(engine);

        swirlField = new SwirlField(engine);
        randomize = new Button(engine, 0, 0, 1, 1, false);
        randomize.setColor(Color.WHITE);
        randomize.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        randomize.setWobbleReact(true);
        randomize.setSound(engine.game.assetProvider.buttonSound);
        randomizeLast = new Button(engine, 0, 0, 1, 1, false);
        randomizeLast.setColor(Color.WHITE);
        randomizeLast.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        randomizeLast.setWobbleReact(true);
        randomizeLast.setSound(engine.game.assetProvider.buttonSound);
        Color pastelGreen = Color.valueOf("7ff3b0");
        saveToDb = new Button(engine, 0, 0, 1, 1, false);
        saveToDb.setTexture(engine.game.assetProvider.shopButtonInside);
        saveToDb.setColor(pastelGreen);
        saveToDb.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        saveToDb.setWobbleReact(true);
        saveToDb.setTextAlignment(Align.center);
        saveToDb.setFontColor(Color.BLACK);
        saveToDb.setLabel("Save");

        unLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        unLabel.setColor(Color.WHITE);
        unLabel.setBackgroundColor(new Color(0.0f, 0.0f, 0.0f, 0.6f));
        unLabel.setAlign(Align.center);
        unLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        unLabel.setCenterVertically(true);

        avatarDrawBounds = new Rectangle(0,0,1,1);
        avatarImage = new AvatarImage(engine);
        // Background drawing is turned off; render paints its own background images.
        setBgVisible(false);
        useGlowBox = false;
    }

    /**
     * Unlike initSwirl(), this keeps whatever random vars swirlField holds and adds no highlight
     * item, so aura menu previews show the current random effect.
     */
    public void initRandomSwirl() {
        if (swirlColor == null)
            swirlColor = Color.WHITE;
        swirlField.setFxColor(swirlColor);
        swirlField.setBounds(charmDrawBounds,charmLimitBounds);
        swirlField.open();
    }

    /**
     * Back closes the innermost layer first: aura menu, then edit menu, then the fragment. It
     * always returns true, so the event is consumed in every case.
     */
    @Override
    public boolean onBackPressed() {
        if (auraMenuOpen) {
            closeAuraMenuNoSave();
            return true;
        }
        else if (charmEditMenu.isOpen) {
            charmEditMenu.close();
            return true;
        }
        else {
            close();
            return true;
        }
    }

    /**
     * Called when the default background and platform paths arrive, so downloads that were skipped
     * earlier can start.
     */
    public void onDefaultCharmItemBgPfPathsReceived() {
        downloadDefaultsIfNecessarry();
    }

    @Override
    public void onFullyClosed(){
        super.onFullyClosed();
        // Forces a fresh fit and swirl start the next time the fragment is shown.
        charmSized = false;
    }

    /**
     * Browses to the next of the local user's charms. In base mode the check short-circuits before
     * focusUserCharm, which is null there, is read.
     */
    @Override
    public void onSwipeLeft() {
        super.onSwipeLeft();
        if (!charmBaseMode && focusUserCharm.user_id == engine.initializer.getSelf().id) {
            UserCharm nextUc = engine.storeManager.getNextUserCharm();
            if (nextUc != null) {
                // The store's focus is set first because open(false) re-reads it and rebuilds the
                // layout and labels from it.
                engine.storeManager.setFocusUserCharm(nextUc);
                engine.assetCacher.checkCharmFullDowloaded(nextUc.getCharmBase());
                engine.netManager.getUserFocusCharmInfo(nextUc);
                this.open(false);
                initSwirl();
            }
        }
        // Runs on every left swipe, even when the charm does not change.
        charmEditMenu.close();
    }

    /**
     * Mirror of onSwipeLeft() that steps to the previous charm.
     */
    @Override
    public void onSwipeRight() {
        super.onSwipeRight();
        if (!charmBaseMode && focusUserCharm.user_id == engine.initializer.getSelf().id) {
            UserCharm prevUc = engine.storeManager.getPreviousUserCharm();
            if (prevUc != null) {
                engine.storeManager.setFocusUserCharm(prevUc);
                engine.assetCacher.checkCharmFullDowloaded(prevUc.getCharmBase());
                engine.netManager.getUserFocusCharmInfo(prevUc);
                this.open(false);
                initSwirl();
            }
        }
        charmEditMenu.close();
    }

    /**
     * Resets per-view state, lays out every widget for the current orientation, and loads the
     * focus charm from the store manager.
     */
    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);
        // Inherited flag; set here so the fragment's open sound is treated as already played.
        soundPlayed = true;
        fxHaveBeenRandomized = false;
        progressPolyNeedsRecalc = true;
        auraMenuOpen = false;
        charmEditMenu.close();
        // Base size for the close button: 9% of the smaller screen dimension.
        float fmod = engine.mindim * 0.09f;
        if (engine.landscape) {
            currentBounds.set(engine.width * 0.5f, engine.height * 0.0f, engine.width * 0.5f, engine.height * 1.0f);
        } else {
            currentBounds.set(engine.width * 0.0f, engine.height * 0.0f, engine.width * 1.0f, engine.height * 1.0f);
        }
        area1.setHeight(currentBounds.height * 0.15f);
        area2.setHeight(currentBounds.height * 0.6f);
        area3.setHeight(currentBounds.height * 0.25f);
        // Stacks the bands downward from the top. Example with height 1000 and y 0: area1 is 150
        // high at y 850, area2 is 600 at y 250 and area3 is 250 at y 0.
        float areaYSizeCum = 0;
        for (Rectangle rect : allAreas) {
            areaYSizeCum += rect.height;
            rect.set(currentBounds.x,currentBounds.y + currentBounds.height - areaYSizeCum,currentBounds.width, rect.height);
        }

        age = 0;
        charmAlpha = 0;
        levelUpEffectTimer = 0;
        levelUpEffectMax = 1.9f;
        glowBoxColor = engine.specializer.getNeonColor();
        glowBoxColor.a = 1;
        // Colour complement of the neon colour, with opacity forced to full.
        inverseColor = new Color(1.0f - glowBoxColor.r, 1.0f - glowBoxColor.g, 1.0f - glowBoxColor.b, 1.0f);
        // Clears every focus reference before reading the store, so nothing from a previously
        // shown charm survives.
        charmBaseMode = false;
        focusUserCharm = null;
        focusCharmBase = null;
        focusUserWithCharm = null;
        charmSized = false;
        focusUserCharm = engine.storeManager.getFocusUserCharm();
        // With no focused user charm the fragment falls back to the store's focus charm base and
        // base mode.
        if (focusUserCharm == null) {
            charmBaseMode = true;
            focusCharmBase = engine.storeManager.getFocusCharmBase();
            topLabel.setContent(focusCharmBase.name);
        } else {
            focusCharmBase = focusUserCharm.getCharmBase();
        }
        engine.assetCacher.checkCharmFullDowloaded(focusCharmBase);
        // Only base mode draws the default background and platform, so only then are they
        // requested.
        if (focusUserCharm == null) {
            engine.assetCacher.checkDefaultCharmItemBgDownloaded();
            downloadDefaultsIfNecessarry();
        }
        // Must run after the areas are laid out, since the limit box is computed from area2.
        refreshFocusCharm();
        // focusUserWithCharm was just filled by refreshFocusCharm(); any failure while building
        // the avatar is logged and does not abort the layout.
        try {
            if (focusUserCharm != null && focusUserWithCharm != null) {
                avatarImage.initSimpleAvatar(focusUserWithCharm);
                unLabel.setContent(focusUserWithCharm.username);
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        topLabel.setSize(area1.width * 0.6f, area1.height * 0.4f);
        topLabel.setPosition(area1.x + area1.width * 0.2f, area1.y + area1.height * 0.35f);
        // Square rarity icon at 65% of area1's height near the top-left.
        rarityBounds.set(area1.x + area1.width * 0.03f, area1.y + area1.height * 0.23f, area1.height * 0.65f, area1.height * 0.65f);
        rarityPlaceholder.set(rarityBounds.x, rarityBounds.y, rarityBounds.width, rarityBounds.height);
        float avatarSize = rarityBounds.height * 0.8f;
        // Star slot centred under the rarity icon. For other users' charms render draws the avatar
        // in these bounds, with the name label at its base.
        favCharmIcon.set(rarityBounds.x + rarityBounds.width * 0.5f - avatarSize * 0.5f, rarityBounds.y - avatarSize * 1.05f, avatarSize,avatarSize,false);
        unLabel.setBottomPadding(0);
        unLabel.setTopPadding(0);
        unLabel.setSize(avatarSize,0.18f*avatarSize);
        unLabel.setPosition(favCharmIcon.bounds.x,favCharmIcon.bounds.y);
        // Square level badge 25% of the width across, centred near the bottom.
        levelBox.set(currentBounds.x + currentBounds.width * 0.375f, currentBounds.y + currentBounds.height * 0.007f, currentBounds.width * 0.25f, currentBounds.width * 0.25f,true);
        // Close button in the top-right corner, inset by 10% of its size.
        close.set(currentBounds.x + currentBounds.width * 1.0f - fmod * 1.1f, currentBounds.y + currentBounds.height * 1.0f - fmod  * 1.1f, fmod, fmod, true);
        levelLabel.setSize(levelBox.bounds.width * 0.5f, levelBox.bounds.height * 0.7f);
        levelLabel.setPosition(levelBox.bounds.x + levelBox.bounds.width * 0.25f, levelBox.bounds.y + levelBox.bounds.height * 0.2f);
        float xLeft = 0.03f;
        float yLeft = 0.14f;
        levelUp.set(area3.x + area3.width*xLeft, area3.y+ area3.height * (0.32f+yLeft), area3.width * 0.31f, area3.height * 0.32f,false);
        float fmodCharmEdit = area3.width * 0.17f;
        // Owner buttons sit bottom-right of area3: edit, with the highlight/chest button just left
        // of it and use-item above it. For other users, gesture and gift take nearly the same two
        // slots.
        charmEdit.set(area3.x + area3.width * 1.00f - fmodCharmEdit*1.1f, area3.y + area3.height * 0.05f, fmodCharmEdit, fmodCharmEdit,false);
        charmEditMenu.setEditButton(charmEdit);
        hilightedItemButton.set(charmEdit.bounds.x-fmodCharmEdit*1.1f,area3.y + area3.height * 0.05f,fmodCharmEdit,fmodCharmEdit);
        charmUseItem.set(area3.x + area3.width * 1.00f - fmodCharmEdit*1.1f, area3.y + area3.height * 0.05f + fmodCharmEdit*1.1f, fmodCharmEdit, fmodCharmEdit,false);
        charmGesture.set(area3.x + area3.width * 1.00f - fmodCharmEdit*1.15f, area3.y + area3.height * 0.05f, fmodCharmEdit, fmodCharmEdit,false);
        charmGesture.setExtraIconSpacer(fmodCharmEdit*0.1f);
        charmGiftItem.set(area3.x + area3.width * 1.00f - fmodCharmEdit*1.15f, area3.y + area3.height * 0.05f + fmodCharmEdit*1.1f, fmodCharmEdit, fmodCharmEdit,false);

        devCheckSizingStatsButton.set(area2.x + area2.width*0.03f,area2.y + area2.height * 0.9f, area2.width * 0.41f,area2.height * 0.1f,false);
        float progressBarSizingRatio = (float) engine.game.assetProvider.progBarEmpty.getRegionWidth() / (float) engine.game.assetProvider.progBarEmpty.getRegionHeight();
        // Bar is 31% of area3's width, and its height keeps the texture ratio. Example: a 300x30
        // texture (ratio 10) and a 1000-wide area3 give a 310x31 bar.
        progressBarBounds.set(area3.x + area3.width*xLeft,area3.y + area3.height * 0.27f,area3.width * 0.31f,(area3.width * 0.31f) / progressBarSizingRatio);
        expLabel.setSize(area3.width*0.25f,area3.height * 0.12f);
        // Both labels right-align with the bar's right edge; exp sits at 3% and valor at 14% of
        // area3's height.
        expLabel.setPosition(progressBarBounds.x+progressBarBounds.width-expLabel.getWidth(),area3.y + area3.height * 0.03f);
        valorLabel.setSize(area3.width*0.25f,area3.height * 0.12f);
        valorLabel.setPosition(progressBarBounds.x+progressBarBounds.width-valorLabel.getWidth(),area3.y + area3.height * 0.14f);
        close.setWobbleReact(true);
        levelUp.setWobbleReact(true);
        charmEdit.setWobbleReact(true);
        charmUseItem.setWobbleReact(true);
        charmGesture.setWobbleReact(true);
        charmGiftItem.setWobbleReact(true);
        levelBox.setWobbleReact(true);
        // Arrow buttons keep the arrow texture's aspect ratio; randomize is at the right edge and
        // randomizeLast at the left, 30% up area2.
        float whRatio = (float)engine.assets.arrowLeftHires.getRegionWidth()/(float)engine.assets.arrowLeftHires.getRegionHeight();
        float buttonArrowW = engine.mindim * 0.17f;
        float buttonArrowH = buttonArrowW / whRatio;
        randomize.set(currentBounds.x+currentBounds.width*0.99f-buttonArrowW*1.0f,area2.y+area2.height*0.3f,buttonArrowW,buttonArrowH,false);
        randomizeLast.set(currentBounds.x+currentBounds.width*0.01f,area2.y+area2.height*0.3f,buttonArrowW,buttonArrowH,false);
        float buttonCloseW = area3.width * 0.04f;
        float buttonCloseH = buttonCloseW;
        // Placed in the top-right of the dark pane render draws over the bottom 60% of area3 while
        // the aura menu is open.
        closeAuraMenu.set(area3.x+area3.width-buttonCloseW*1.4f,area3.y+area3.height*0.6f-buttonCloseH*1.3f,buttonCloseW,buttonCloseH,false);
        saveToDb.set(area3.x+area3.width*0.35f,area3.y+area3.height*0.30f,area3.width*0.3f,area3.height*0.23f,false);
        editAuralabel.setSize(area3.width*0.9f,area3.height * 0.2f);
        editAuralabel.setPosition(area3.x+area3.width*0.05f,area3.y+area3.height*0.10f);
        saveToDb.setWobbleReact(true);
        randomize.setWobbleReactIntensityX(0.25f);
        randomize.setWobbleReactIntensityY(0.25f);
        randomizeLast.setWobbleReactIntensityX(0.25f);
        randomizeLast.setWobbleReactIntensityY(0.25f);
        randomize.setWobbleReact(true);
        randomizeLast.setWobbleReact(true);
    }

    /**
     * Starts an aura preview from a fresh random seed; nothing is saved until saveToDb is tapped.
     */
    public void openAuraMenu() {
        auraMenuOpen = true;
        swirlField.randomizeVarSeed();
        swirlField.initRandomVars();
        initRandomSwirl();
        randomize.setWobbleReact(true);
        randomizeLast.setWobbleReact(true);
        saveToDb.setWobbleReact(true);
    }

    @Override
    public void preload() {
        super.preload();
    }

    /**
     * Refills labels and rarity from the focus charm and recomputes its boxes. It needs
     * focusCharmBase set and the areas laid out.
     */
    public void refreshFocusCharm() {
        progressPolyNeedsRecalc = true;
        focusUserWithCharm = null;
        highlightSwirlAge = 0;
        hightlightItemAlpha = 0;
        levelLabel.setColor(Color.WHITE);
        topLabel.setContent(focusCharmBase.name);
        // Base mode has no user stats, so the stat labels are blanked and rarity comes from the
        // base.
        if (charmBaseMode) {
            expLabel.setContent("","");
            valorLabel.setContent("","");
            levelLabel.setContent("");
            rarityIconWrapper = engine.storeManager.getRarityIcon(focusCharmBase.getRarity(),true);
        } else {
            levelLabel.setContent("Lv " + focusUserCharm.level);
            expLabel.setContent(""+focusUserCharm.totalExp," Exp");
            valorLabel.setContent(""+focusUserCharm.valor," Valor");
            rarityIconWrapper = engine.storeManager.getRarityIcon(focusUserCharm.getCharmBase().getRarity(),true);
            focusUserWithCharm = engine.initializer.getUser(focusUserCharm.user_id);
        }
        // Limit box centred in area2 and scaled by scale; YPosAboveGround splits the spare height.
        // Example: area2 1000x600 at (0,250), scale 0.8 and YPos 0.5 give width 680 at x 160, and
        // height 451.2 at y 250 + (600 - 451.2) * 0.5 = 324.4.
        charmLimitBounds.set(area2.x + area2.width * 0.5f - (area2.width * 0.85f * focusCharmBase.scale * 0.5f), area2.y + (area2.height - area2.height * 0.94f * focusCharmBase.scale) * focusCharmBase.YPosAboveGround, area2.width * 0.85f * focusCharmBase.scale, area2.height * 0.94f * focusCharmBase.scale);
        charmEncompasingBounds.set(charmLimitBounds.x - charmLimitBounds.width * 0.03f, charmLimitBounds.y - charmLimitBounds.height * 0.03f, charmLimitBounds.width * 1.06f, charmLimitBounds.height * 1.06f);

        SmartLog.log("refreshFocusCharm scale/yPos: " + focusCharmBase.scale + "/" + focusCharmBase.YPosAboveGround);
        // White unless the user charm carries a non-empty hex colour string, which Color.valueOf
        // parses.
        swirlColor = Color.WHITE;
        if (focusUserCharm != null && focusUserCharm.fxColorString != null && focusUserCharm.fxColorString.length() > 0) {
            swirlColor = Color.valueOf(focusUserCharm.fxColorString);
        }
        // Forces a refit; if the image is already loaded the fit and swirl restart happen right
        // away.
        charmSized = false;
        checkCharmSizingSet();
    }

    @Override
    public void render(SpriteBatch batch,float delta) {
        super.render(batch,delta);
        // A queued refresh runs here, at the start of the frame, before anything is drawn.
        if (refreshCharmScheduled) {
            refreshCharmScheduled = false;
            refreshFocusCharm();
        }
        batch.begin();
        batch.setColor(1,1,1,1f);
        // Background first: the user charm's own background and platform assets, or the defaults
        // in base mode. The platform is 70% of area2's width, centred and dropped 15% below area2.
        if (focusUserCharm != null) {
            if (focusUserCharm.bgAsset != null && focusUserCharm.bgAsset.image != null) {
                batch.setColor(1,1,1,1);
                focusUserCharm.bgAsset.image.render(batch,delta,currentBounds);
            }
            if (focusUserCharm.platformAsset != null && focusUserCharm.platformAsset.image != null) {
                batch.setColor(1,1,1,1);
                focusUserCharm.platformAsset.image.render(batch,delta,area2.x + area2.width * 0.15f,area2.y - area2.getHeight() * 0.15f,area2.width * 0.7f);
            }
        } else {
            if (defaultBaseBg != null) {
                batch.setColor(1,1,1,1);
                defaultBaseBg.render(batch,delta,currentBounds);
            }
            if (defaultBasePf != null) {
                batch.setColor(1,1,1,1);
                defaultBasePf.render(batch,delta,area2.x + area2.width * 0.15f,area2.y - area2.getHeight() * 0.15f,area2.width * 0.7f);
            }
        }
        // Translucent dark strip behind the title.
        batch.setColor(0.0f, 0.0f, 0.0f, 0.6f);
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, topLabel.getY() - currentBounds.height * 0.0f, currentBounds.width, topLabel.getHeight() + currentBounds.height * 0.0f);
        batch.end();
        // The back aura layer goes between batch sections so it lies under the charm image.
        if (charmSized)
            swirlField.renderBack(batch, delta, 1.0f);
        batch.begin();
        // The charm fades in over 0.25 s: at 60 fps each frame adds about 0.067, clamped to 1.
        charmAlpha += delta * 4.0f;
        if (charmAlpha > 1.0f)
            charmAlpha = 1.0f;
        try {
            if (focusCharmBase.getImageFull() != null && focusCharmBase.getImageFull().isReadyToRender()) {
                // Catches an image that finished loading after open(); the fit only happens once.
                checkCharmSizingSet();
                focusCharmBase.getImageFull().render(batch, delta, charmDrawBounds.x, charmDrawBounds.y, charmDrawBounds.width, charmDrawBounds.height, charmAlpha);
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        try {
            if (rarityIconWrapper != null && rarityIconWrapper.image != null && rarityIconWrapper.image.isReadyToRender()) {
                rarityIconWrapper.image.render(batch,delta,rarityBounds);
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        batch.setColor(Color.WHITE);
        close.render(batch,delta);
        topLabel.render(batch,delta,1.0f);
        // Stats and action buttons exist only for a user's charm.
        if (!charmBaseMode) {
            levelBox.render(batch,delta);
            levelLabel.render(batch,delta,1.0f);
            expLabel.render(batch,delta,1.0f);
            valorLabel.render(batch,delta,1.0f);
            batch.setColor(Color.WHITE);
            TextureRegion progFillerReg = engine.game.assetProvider.progBarFiller;
            float fillerWidth = progressBarBounds.width*0.94f;
            float marginForFiller = progressBarBounds.width*0.03f;
            // Filler inset 3% and scaled by levelProgress, drawn before the empty frame so the
            // frame overlays it. Example: a 310-wide bar at progress 0.5 gives a 145.7-wide filler
            // starting 9.3 in.
            batch.draw(progFillerReg,marginForFiller+progressBarBounds.x,progressBarBounds.y,fillerWidth*focusUserCharm.levelProgress,progressBarBounds.height);
            batch.draw(engine.game.assetProvider.progBarEmpty,progressBarBounds.x,progressBarBounds.y,progressBarBounds.width,progressBarBounds.height);
            // Owner branch: edit and use-item buttons, level-up once progress is full, and the
            // star when this is the owner's main charm.
            if (focusUserCharm.user_id == engine.initializer.getSelf().id) {
                charmEdit.render(batch,delta);
                charmUseItem.render(batch,delta);
                if (focusUserCharm.levelProgress >= 1.0f) {
                    engine.game.assetProvider.fontMain.setColor(0.0f,0.0f,0.0f,1.0f);
                    levelUp.render(batch, delta);
                    levelUp.renderText(batch,engine.game.assetProvider.fontMain,0.43f,engine.game.assetProvider.fontScaleXSmall*1.19f);
                    engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall*1.3f);
                    // Draws the upgrade cost beside a soft-currency icon on the level-up button.
                    engine.game.assetProvider.fontMain.draw(batch, ""+focusUserCharm.upgradeSoftCurCost,levelUp.bounds.x+levelUp.bounds.width*0.54f,levelUp.bounds.y+levelUp.bounds.height*0.8f,levelUp.bounds.width,Align.left,true);
                    batch.setColor(Color.WHITE);
                    batch.draw(engine.game.assetProvider.softCur,levelUp.bounds.x+levelUp.bounds.width*0.35f,levelUp.bounds.y+levelUp.bounds.height*0.55f,levelUp.bounds.height*0.3f,levelUp.bounds.height*0.3f);
                }
                if (focusUserCharm.charm_id == focusUserWithCharm.mainCharmId) {
                    favCharmIcon.render(batch, delta);
                }
            } else {
                charmGesture.render(batch,delta);
                charmGiftItem.render(batch,delta);
                batch.setColor(1,1,1,1);
                avatarImage.renderWithAura(batch,delta,favCharmIcon.bounds,focusUserWithCharm,engine);
                unLabel.renderBg(batch,delta,0.5f);
                unLabel.render(batch,delta,1.0f);
            }
        }

        batch.end();
        batch.flush();
        // Front aura layer over the charm and widgets.
        if (charmSized)
            swirlField.renderFront(batch, delta, 1.0f);
        // Edit menu, aura menu, level-up blast and highlight item are drawn only for the local
        // owner's charm.
        if (!charmBaseMode && focusUserCharm.user_id == engine.initializer.getSelf().id) {
            // The edit menu keeps rendering after close while its buttons fade out.
            if (charmEditMenu.isOpen || charmEditMenu.renderFadingButtonsAfterClose || auraMenuOpen) {
                batch.begin();
                charmEditMenu.render(batch, delta);
                if (auraMenuOpen) {
                    batch.setColor(0.0f, 0.0f, 0.0f, 0.85f);
                    batch.draw(engine.assets.pane,area3.x, area3.y, area3.width, area3.height * 0.6f);
                    batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    randomize.renderWithAlpha(batch, delta, 1.0f);
                    randomizeLast.renderWithAlpha(batch, delta, 1.0f);
                    saveToDb.renderWithAlpha(batch, delta, 1.0f);
                    batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    saveToDb.renderGildedBorder(batch,delta);
                    batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    batch.draw(engine.assets.arrowLeftHires,randomizeLast.drawBounds.x,randomizeLast.drawBounds.y,randomizeLast.drawBounds.width,randomizeLast.drawBounds.height);
                    // mirrored horizontally to point right
                    batch.draw(engine.assets.arrowLeftHires,randomize.drawBounds.x+randomize.drawBounds.width,randomize.drawBounds.y,randomize.drawBounds.width*-1.0f,randomize.drawBounds.height);
                    engine.assets.fontMain.setColor(0.0f, 0.0f, 0.0f, 1.0f);
                    if (engine.landscape) {
                        saveToDb.renderText(batch,engine.game.assetProvider.fontMain,0.78f,engine.game.assetProvider.fontScaleSmall*0.8f);
                    } else {
                        saveToDb.renderText(batch,engine.game.assetProvider.fontMain,0.68f,engine.game.assetProvider.fontScaleSmall*1.4f);
                    }
                    editAuralabel.render(batch,delta,1.0f);
                    batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    closeAuraMenu.render(batch,delta);
                }
                batch.end();
            }
            // The timer advances only while this branch runs; after 1.9 s the blast is reset so
            // the next level-up starts fresh. It is drawn centred on the charm, 10% up its height.
            if (doingLevelUpEffect) {
                levelUpEffectTimer += delta;
                if (levelUpEffectTimer > levelUpEffectMax) {
                    doingLevelUpEffect = false;
                    levelUpEffectTimer = 0;
                    blastEffect.reset();
                } else {
                    batch.begin();
                    batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    blastEffect.setPosition(charmDrawBounds.getX()+charmDrawBounds.getWidth()*0.5f,charmDrawBounds.getY()+charmDrawBounds.getHeight()*0.1f);
                    blastEffect.draw(batch,delta);
                    batch.end();
                }
            }
            batch.begin();
            batch.setColor(Color.WHITE);
            // With a highlight item, its image fades in over about one second inside
            // hilightedItemButton's bounds once the charm is sized and the image is loaded;
            // otherwise the chest button is shown.
            if (focusUserCharm.highlightItemBase != null) {
                if (charmSized && focusUserCharm.highlightItemBase.getImageFull().isLoaded) {
                    if (highlightSwirlAge >= 0) {
                        highlightSwirlAge += delta;
                    }
                    if (highlightSwirlAge > 0) {
                        hightlightItemAlpha += delta * 1.0f;
                        if (hightlightItemAlpha > 1)
                            hightlightItemAlpha = 1.0f;
                    }
                    focusUserCharm.highlightItemBase.getImageFull().renderInBox(batch, delta, hilightedItemButton.bounds, hightlightItemAlpha);
                    // The one-spin swirl waits for the same conditions, so a request made before
                    // loading still fires later.
                    if (hilightItemSwirlScheduled) {
                        hilightItemSwirlScheduled = false;
                        swirlField.addItemOneSpin(focusUserCharm.highlightItemBase);
                    }
                }
            } else {
                if (charmSized) {
                    hilightedItemButton.render(batch, delta);
                }
            }

            batch.end();
        }
    }
    /**
     * Defers refreshFocusCharm() to the start of the next render() call.
     */
    public void scheduleFocusCharmRefresh() {
        refreshCharmScheduled = true;
    }
    /**
     * Queues a one-spin swirl of the highlight item, added by render once it can be drawn.
     */
    public void scheduleHilightItemSwirl() {
        hilightItemSwirlScheduled = true;
    }

    @Override
    public void updateInput(float delta)
    {
        super.updateInput(delta);
        // Returning right after close() means no other button reacts in the same frame.
        if (close.checkInputWide() == true) {
            close();
            return;
        }
        // Tapping the rarity icon names rarity 1 to 5; any other value shows no alert.
        if (rarityPlaceholder.checkInput()) {
           if (focusCharmBase.getRarity() == 1) {
               engine.alertManager.alert("Normal Charm");
           } else if (focusCharmBase.getRarity() == 2) {
               engine.alertManager.alert("Rare Charm");
           } else if (focusCharmBase.getRarity() == 3) {
               engine.alertManager.alert("Super-Rare Charm");
           } else if (focusCharmBase.getRarity() == 4) {
               engine.alertManager.alert("Epic Charm");
           } else if (focusCharmBase.getRarity() == 5) {
               engine.alertManager.alert("Legendary Charm");
           }
        }
        // Base mode has no further controls.
        if (charmBaseMode) return;
        if (focusUserCharm.user_id == engine.initializer.getSelf().id) {
            if (focusUserCharm.charm_id == focusUserWithCharm.mainCharmId) {
                if (favCharmIcon.checkInput() == true) {
                    engine.alertManager.alert(focusCharmBase.name + " is your main charm");
                }
            }
            // While the aura menu is open, chest, level-up, edit and use-item taps are ignored.
            if (!auraMenuOpen) {
                // Opens the item chest for this charm after setting the store focus, the items
                // table owner and the pending charm. When a highlight item exists this waits until
                // the charm is sized.
                if (hilightedItemButton.checkInput()) {
                    if (focusUserCharm.highlightItemBase != null) {
                        if (charmSized) {
                            engine.storeManager.setUserCharmItemsTableUserId(focusUserCharm.user_id);
                            engine.storeManager.setFocusUserCharm(focusUserCharm);
                            engine.itemManager.charmPendingUseFromItem = focusUserCharm;
                            engine.game.openFragment(EngineController.FragmentStateType.CHARM_ITEM_CHEST,false);
                        }
                    } else {
                        engine.storeManager.setUserCharmItemsTableUserId(focusUserCharm.user_id);
                        engine.storeManager.setFocusUserCharm(focusUserCharm);
                        engine.itemManager.charmPendingUseFromItem = focusUserCharm;
                        engine.game.openFragment(EngineController.FragmentStateType.CHARM_ITEM_CHEST,false);
                    }
                }
                // Level-up needs full progress and at least upgradeSoftCurCost soft currency; the
                // request and sound happen only then, and a shortfall shows an alert.
                if (levelUp.checkInput()) {
                    if (focusUserCharm.levelProgress >= 1.0f) {
                        if (engine.storeManager.getUserSoftCurrencyCount() >= focusUserCharm.upgradeSoftCurCost) {
                            engine.netManager.levelUpCharm(focusUserCharm);
                            engine.game.assetProvider.playSound(engine.game.assetProvider.shopLevelUp,1);
                        } else {
                            engine.alertManager.alert("not enough gum!");
                        }
                    }
                }
                if (charmEdit.checkInput()) {
                    charmEditMenu.onEditClicked();
                }
                // Use-item is blocked while the edit menu is open; the select fragment's table is
                // set to the use-charm goal before it opens.
                if ((!charmEditMenu.isOpen)) {
                    if (charmUseItem.checkInput()) {
                        engine.itemManager.charmPendingUseFromItem = focusUserCharm;
                        ((SelectItemFragment) engine.game.getFragment(EngineController.FragmentStateType.SELECT_USER_ITEM)).initTable(CardTable.CardTableClickGoalType.USE_CHARM_FOR_ITEM);
                        engine.game.openFragment(EngineController.FragmentStateType.SELECT_USER_ITEM, false);
                    }
                }
            }
            // The edit menu takes input every owner frame, including while the aura menu is open.
            charmEditMenu.updateInput();

            if (auraMenuOpen) {
                if (closeAuraMenu.checkInputWide()) {
                    closeAuraMenuNoSave();
                }
                // Both arrows step the preview through random effects and re-apply colour and
                // bounds without saving.
                if (randomize.checkInput()) {
                    swirlField.nextRandEffects();
                    initRandomSwirl();
                    randomize.setWobbleReact(true);
                    randomizeLast.setWobbleReact(true);
                }
                if (randomizeLast.checkInput()) {
                    swirlField.lastRandEffects();
                    initRandomSwirl();
                    randomize.setWobbleReact(true);
                    randomizeLast.setWobbleReact(true);
                }
                // Saving needs level above 1; at level 1 the tap does nothing. The seed is sent,
                // copied onto the local charm, and initSwirl() re-applies it as the saved aura.
                if (saveToDb.checkInput()) {
                    if (focusUserCharm.level > 1) {
                        engine.netManager.setCharmAuraType(focusUserCharm,swirlField.getFxSeed());
                        focusUserCharm.fxSeed = swirlField.getFxSeed();
                        initSwirl();
                        auraMenuOpen = false;
                    }
                }
            }
        } else { //another user's charm
            if (charmGesture.checkInput()) {
                engine.netManager.gestureCharmWave(focusUserCharm);
            }
            if (charmGiftItem.checkInput()) {
                // The items table is set to the local user, and pending gift state is cleared
                // before the recipient and charm are recorded.
                engine.storeManager.setUserCharmItemsTableUserId(engine.initializer.getSelf().id);
                UserCG charmUser = engine.initializer.getUser(focusUserCharm.user_id);
                engine.itemManager.clearPendingItemGiftStates();
                engine.itemManager.userPendingItemGift = charmUser;
                engine.itemManager.charmPendingGiftFromItem = focusUserCharm;
                // The select fragment is initialised on demand so initTable() runs on a ready
                // fragment.
                if (!((SelectItemFragment) engine.game.getFragment(EngineController.FragmentStateType.SELECT_USER_ITEM)).initialized) {
                    ((SelectItemFragment)engine.game.getFragment(EngineController.FragmentStateType.SELECT_USER_ITEM)).init();
                }
                ((SelectItemFragment)engine.game.getFragment(EngineController.FragmentStateType.SELECT_USER_ITEM)).initTable(CardTable.CardTableClickGoalType.GIFT_ITEM_TO_USER);
                engine.game.openFragment(EngineController.FragmentStateType.SELECT_USER_ITEM, false);
            }
        }
    }
}
