/*
 * Shows a detail view for one shop item. The item is either a catalog item base with no owner, or
 * one user's owned item. open() reads the store manager's focus to choose the mode, lays out three
 * stacked bands (header, item image, footer) inside the fragment bounds, and calls
 * refreshFocusCharm() to derive the image's limit box from the item's scale and vertical
 * placement. render() fits the full image into that box once it has loaded, fades it in, and draws
 * background, platform, labels and buttons. updateInput() handles close, rarity alerts and, for
 * the viewer's own item, use and gift; swipes step through user items and reopen the view.
 */
package com.drarora.ui.fragments.charms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineState;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserItem;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

public class ShopItemFocusFragment extends FragmentBase {

    /**
     * Header, image and footer bands, taking 15%, 60% and 25% of the fragment height. open()
     * stacks them top-down in allAreas order.
     */
    Rectangle area1, area2, area3;
    List<Rectangle> allAreas;
    /**
     * True when there is no focus user item, so a bare item base is shown. In that case swipes are
     * ignored, and count, level, use and gift are neither drawn nor handled.
     */
    boolean charmBaseMode;

    Button close;
    Button giftItemButton;
    Color glowBoxColor, inverseColor;

    /**
     * Set once charmDrawBounds has been fitted to the loaded image. open(), refreshFocusCharm()
     * and onFullyClosed() clear it so the next render fits the image again.
     */
    boolean charmSized;
    StoreManager.ItemBase focusCharmBase;
    UserItem focusUserCharm;
    UserCG focusUserWithItem;
    /**
     * charmLimitBounds is the box the image may fill; charmDrawBounds is the aspect-preserving
     * rectangle inside it that the image is actually drawn into.
     */
    Rectangle charmLimitBounds, charmDrawBounds;
    Rectangle charmEncompasingBounds;
    Color commonColor, rareColor, superRareColor;
    Label topLabel;
    Rectangle rarityBounds;
    int maxVertices;

    float age;
    /**
     * charmAlpha rises from 0 to 1 in render to fade the image in; age sums the frame deltas since
     * the last open().
     */
    float charmAlpha;
    Button levelUp;
    Label levelLabel;
    Label countLabel;
    Label hoursLabel;
    StoreManager.RarityIconWrapper rarityIconWrapper;
    Rectangle itemCountBounds;
    Button cardStackIcon;
    Button rarityPlaceholder;
    Button hoursIcon;
    boolean progressPolyNeedsRecalc;

    boolean colorHasBeenRandomized;
    boolean fxHaveBeenRandomized;
    /**
     * True only when the focused item's owner is the same object the initializer returns for self;
     * it gates the use and gift buttons.
     */
    boolean selfOwnsItemMode;
    Button useItemButton;

    /**
     * Default background and platform drawn for an item base with no owner, fetched by
     * downloadDefaultsIfNecessarry().
     */
    GenericCacheableImage defaultBasePf;
    GenericCacheableImage defaultBaseBg;

    public ShopItemFocusFragment(EngineController engine, EngineController.FragmentStateType fragmentType) {
        super(engine, fragmentType);

        isInMainStack = true;
    }

    /**
     * Fits the full image into charmLimitBounds while keeping its width/height ratio. It returns
     * early while already sized, or while the base, its image or that image's loading is missing,
     * so render can call it every frame until the image arrives.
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

        if (!focusCharmBase.getImageFull().isLoaded) {
            return;
        }

        float whRatio = focusCharmBase.getImageFull().getWidthOverHeight();
        float limitBoundsRatio = charmLimitBounds.getWidth() / charmLimitBounds.getHeight();

        // Example: a 400x600 limit box has ratio 0.667. An image of ratio 1.0 takes this branch:
        // height = 400 / 1.0 = 400, y offset = (600 - 400) * 0.5 = 100, drawn as 400x400.
        if (whRatio > limitBoundsRatio) {
            // The charm image is wider than the limit bounds
            // Scale to the limit bounds width and center vertically
            float possibleHeight = charmLimitBounds.height;
            float possibleWidth = charmLimitBounds.width;

            possibleHeight = possibleWidth /  whRatio;

            charmDrawBounds.set(
                charmLimitBounds.x,
                charmLimitBounds.y + (charmLimitBounds.height - possibleHeight) * 0.5f,
                charmLimitBounds.width,
                possibleHeight
            );
        } else {
            // The charm image is not wider than the limit bounds
            // Scale to the limit bounds height and center horizontally
            float possibleWidth  = charmLimitBounds.width;
            float possibleHeight = charmLimitBounds.height;

            possibleWidth = possibleHeight * whRatio;

            charmDrawBounds.set(
                charmLimitBounds.x + (charmLimitBounds.width - possibleWidth) * 0.5f,
                charmLimitBounds.y,
                possibleWidth,
                charmLimitBounds.height
            );
        }

        // The flag is set only after a successful fit, so an image that is not yet loaded is tried
        // again on the next frame.
        charmSized = true;
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Requests each default image only while its field is still null, so calls after a non-null
     * result do nothing. render() draws each image once its isLoaded flag is true.
     */
    public void downloadDefaultsIfNecessarry() {
        if (defaultBaseBg == null) {
            defaultBaseBg = engine.assetCacher.downloadBaseItemDefaultBg();
        }

        if (defaultBasePf == null) {
            defaultBasePf = engine.assetCacher.downloadBaseItemDefaultPf();
        }
    }

    @Override
    public void init() {
        // Every widget is built here with placeholder 1x1 bounds; open() applies the real sizes
        // and positions, so init must run before open.
        super.init();

        commonColor = new Color(0.5f, 0.5f, 0.5f, 1);
        rareColor = new Color(0.7f, 1, 0.7f, 1);
        superRareColor = new Color(1, 0.7f, 1, 1);

        area1 = new Rectangle(0, 0, 1, 1);
        area2 = new Rectangle(0, 0, 1, 1);
        area3 = new Rectangle(0, 0, 1, 1);
        charmEncompasingBounds = new Rectangle(0, 0, 1, 1);

        itemCountBounds = new Rectangle(0, 0, 1, 1);

        charmLimitBounds = new Rectangle(0, 0, 1, 1);
        charmDrawBounds = new Rectangle(0, 0, 1, 1);
        rarityBounds = new Rectangle(0, 0, 1, 1);
        rarityPlaceholder = new Button(engine, 0, 0, 1, 1, false);

        maxVertices = 52;

        // List order matters: open() stacks the areas from the top in this order, which makes
        // area1 the top band.
        allAreas = new ArrayList<>();
        allAreas.add(area1);
        allAreas.add(area2);
        allAreas.add(area3);

        useItemButton = new Button(engine, 0, 0, 1, 1, false);
        useItemButton.setTexture(engine.game.assetProvider.useItemIcon);
        useItemButton.setColor(Color.WHITE);
        useItemButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        useItemButton.setWobbleReact(true);

        giftItemButton = new Button(engine, 0, 0, 1, 1, false);
        giftItemButton.setTexture(engine.game.assetProvider.giftItemButton);
        giftItemButton.setColor(Color.WHITE);
        giftItemButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        giftItemButton.setIconShrinker(0.18f);
        giftItemButton.setWobbleReact(true);

        levelUp = new Button(engine, 0, 0, 1, 1, false);
        levelUp.setTexture(engine.game.assetProvider.buttonShaded);
        levelUp.setColor(Colors.get("buttonBlue"));
        levelUp.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        levelUp.setWobbleReact(true);
        levelUp.setTextAlignment(Align.center);
        levelUp.setLabel("Level Up");

        cardStackIcon = new Button(engine, 0, 0, 1, 1, false);
        cardStackIcon.setTexture(engine.game.assetProvider.itemStack);
        cardStackIcon.setColor(Color.WHITE);
        cardStackIcon.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        cardStackIcon.setWobbleReact(true);
        cardStackIcon.setTextAlignment(Align.center);
        cardStackIcon.setLabel("");

        hoursIcon = new Button(engine, 0, 0, 1, 1, false);
        hoursIcon.setTexture(engine.game.assetProvider.itemsActive);
        hoursIcon.setColor(Color.WHITE);
        hoursIcon.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        hoursIcon.setWobbleReact(true);
        hoursIcon.setTextAlignment(Align.center);
        hoursIcon.setLabel("");

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(new Color(1, 1, 1, 1));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        Color invisibleButOccupyText = new Color(0.8f, 0.8f, 0.8f, 1);

        topLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge);
        topLabel.setSingleLine(true);
        topLabel.setAlign(Align.center);
        topLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        topLabel.setColor(Color.WHITE);
        topLabel.setCenterVertically(true);
        topLabel.setContent("");
        topLabel.setSidePadding(0);

        levelLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * 0.9f);
        levelLabel.setSingleLine(true);
        levelLabel.setAlign(Align.center);
        levelLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        levelLabel.setColor(Color.WHITE);
        levelLabel.setCenterVertically(true);
        levelLabel.setContent("");
        levelLabel.setSidePadding(0);

        countLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * 1.1f);
        countLabel.setSingleLine(true);
        countLabel.setAlign(Align.right);
        countLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        countLabel.setColor(Color.WHITE);
        countLabel.setCenterVertically(true);
        countLabel.setContent("");
        countLabel.setSidePadding(0);

        hoursLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * 1.1f);
        hoursLabel.setSingleLine(true);
        hoursLabel.setAlign(Align.right);
        hoursLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        hoursLabel.setColor(Color.WHITE);
        hoursLabel.setCenterVertically(true);
        hoursLabel.setContent("");
        hoursLabel.setSidePadding(0);

        // The fragment's own background is hidden because render() draws the item background or
        // the default background over currentBounds.
        setBgVisible(false);
    }

    public void onDefaultCharmItemBgPfPathsReceived() {
        // Runs the same null-guarded default download that open() uses, so any default still
        // missing is requested again when this hook fires.
        downloadDefaultsIfNecessarry();
    }

    @Override
    public void onFullyClosed() {
        super.onFullyClosed();

        // Clearing the flag makes a reopened view fit the image again rather than reuse stale draw
        // bounds.
        charmSized = false;
    }

    @Override
    public void onSwipeLeft() {
        super.onSwipeLeft();

        // In user-item mode, moves to the store manager's next user item. A null result leaves the
        // view unchanged.
        if (charmBaseMode) {
            return;
        }

        UserItem userItem = engine.storeManager.getNextUserItem();

        if (userItem == null) {
            return;
        }

        // The focus must be set before open(false), because open() reads getFocusUserItem() to
        // rebuild the whole view. The full image and the item info are requested first so they can
        // load while the view is rebuilt.
        engine.storeManager.setFocusUserItem(userItem);

        engine.assetCacher.checkItemFullDownloaded(userItem.getItemBase());

        engine.netManager.getUserFocusItemInfo(userItem);

        open(false);
    }

    @Override
    public void onSwipeRight() {
        super.onSwipeRight();

        // Mirror of onSwipeLeft, stepping to the previous user item instead.
        if (charmBaseMode) {
            return;
        }

        UserItem userItem = engine.storeManager.getPreviousUserItem();

        if (userItem == null) {
            return;
        }

        engine.storeManager.setFocusUserItem(userItem);

        engine.assetCacher.checkItemFullDownloaded(userItem.getItemBase());

        engine.netManager.getUserFocusItemInfo(userItem);

        open(false);
    }

    @Override
    public void open(boolean forceOpen) {
        // Resets per-view state and recomputes the whole layout from the current screen size, so
        // it is also the relayout path after a swipe.
        super.open(forceOpen);

        fxHaveBeenRandomized = false;
        colorHasBeenRandomized = false;

        progressPolyNeedsRecalc = true;

        // 9% of engine.mindim; this sets the size and inset of the close button.
        float paddingSizeSmall = engine.mindim * 0.09f;

        // In landscape the view takes the right half of the screen; in portrait it takes the whole
        // screen.
        if (engine.landscape) {
            currentBounds.set(
                engine.width * 0.5f,
                engine.height * 0,
                engine.width * 0.5f,
                engine.height * 1
            );
        } else {
            currentBounds.set(
                engine.width * 0,
                engine.height * 0,
                engine.width * 1,
                engine.height * 1
            );
        }

        // The three heights sum to the full fragment height (0.15 + 0.6 + 0.25 = 1).
        area1.setHeight(currentBounds.height * 0.15f);
        area2.setHeight(currentBounds.height * 0.6f);
        area3.setHeight(currentBounds.height * 0.25f);

        // Stack the areas from the top down
        float totalHeight = 0;
        // The running total places each area directly below the previous one. Example with height
        // 1000 at y 0: area1 y=850 h=150, area2 y=250 h=600, area3 y=0 h=250.
        for (Rectangle area: allAreas) {
            totalHeight += area.height;
            area.set(
                currentBounds.x,
                currentBounds.y + currentBounds.height - totalHeight,
                currentBounds.width,
                area.height
            );
        }

        age = 0;
        charmAlpha = 0;
        // Alpha is forced to 1. inverseColor is the per-channel complement, so a red of 0.2 gives
        // 0.8.
        glowBoxColor = engine.specializer.getNeonColor();
        glowBoxColor.a = 1;
        inverseColor = new Color(
            1 - glowBoxColor.r,
            1 - glowBoxColor.g,
            1 - glowBoxColor.b,
            1
        );

        // All focus fields are cleared first so nothing from the previously shown item survives
        // into the new mode.
        charmBaseMode = false;
        selfOwnsItemMode = false;
        focusUserCharm = null;
        focusCharmBase = null;
        focusUserWithItem = null;

        charmSized = false;

        focusUserCharm = engine.storeManager.getFocusUserItem();

        // With no focus user item, the store's focus item base is shown. refreshFocusCharm()
        // dereferences focusCharmBase, so it must not be null here.
        if (focusUserCharm == null) {
            charmBaseMode = true;

            focusCharmBase = engine.storeManager.getFocusItemBase();

            topLabel.setContent(focusCharmBase.name);
        } else {
            focusCharmBase = focusUserCharm.getItemBase();

            focusUserWithItem = engine.initializer.getUser(focusUserCharm.user_id);

            // Reference comparison with the self user decides whether the use and gift controls
            // appear.
            if (focusUserWithItem == engine.initializer.getSelf()) {
                selfOwnsItemMode = true;
            }
        }

        // The full image is requested in both modes; the default background and platform are
        // requested only for an ownerless base.
        engine.assetCacher.checkItemFullDownloaded(focusCharmBase);

        if (focusUserCharm == null) {
            engine.assetCacher.checkDefaultCharmItemBgDownloaded();

            downloadDefaultsIfNecessarry();
        }

        // This must run after the areas are stacked, because it derives the image bounds from
        // area2.
        refreshFocusCharm();

        // The title takes the middle 60% of the header width.
        topLabel.setSize(area1.width * 0.6f, area1.height * 0.4f);
        topLabel.setPosition(area1.x + area1.width * 0.2f, area1.y + area1.height * 0.35f);

        // A square of 65% of header height near the left edge. rarityPlaceholder copies these
        // bounds so tapping the icon triggers the rarity alert.
        float rarityBoundsSize = area1.height * 0.65f;
        rarityBounds.set(
            area1.x + area1.width * 0.03f,
            area1.y + area1.height * 0.23f,
            rarityBoundsSize,
            rarityBoundsSize
        );

        rarityPlaceholder.set(
            rarityBounds.x,
            rarityBounds.y,
            rarityBounds.width,
            rarityBounds.height
        );

        countLabel.setSizeForceResize(area3.width * 0.09f, area3.height * 0.14f);
        countLabel.setPosition(area3.x + area3.width * 0.4f, area3.y + area3.height * 0.23f);
        cardStackIcon.set(currentBounds.x + currentBounds.width * 0.52f, area3.y + area3.height * 0.23f, currentBounds.width * 0.07f, currentBounds.width * 0.07f, true);

        // In base mode the hours row sits higher in the footer (16% instead of 6%), where the
        // count row would otherwise be.
        if (charmBaseMode) {
            hoursLabel.setSizeForceResize(area3.width * 0.09f, area3.height * 0.14f);
            hoursLabel.setPosition(area3.x + area3.width * 0.4f, area3.y + area3.height * 0.16f);
            hoursIcon.set(currentBounds.x + currentBounds.width * 0.52f, area3.y + area3.height * 0.14f, currentBounds.width * 0.07f, currentBounds.width * 0.07f, true);
        } else {
            hoursLabel.setSizeForceResize(area3.width * 0.09f, area3.height * 0.14f);
            hoursLabel.setPosition(area3.x + area3.width * 0.4f, area3.y + area3.height * 0.06f);
            hoursIcon.set(currentBounds.x + currentBounds.width * 0.52f, area3.y + area3.height * 0.04f, currentBounds.width * 0.07f, currentBounds.width * 0.07f, true);
        }

        // Use and gift are square buttons at the footer's right edge; gift sits 1.1 icon heights
        // above use.
        float iconSize = area3.height * 0.35f;
        useItemButton.set(area3.x + area3.width * 1 - iconSize * 1.15f, area3.y + area3.height * 0.05f, iconSize, iconSize, false);
        useItemButton.setExtraIconSpacer(iconSize * 0.11f);

        giftItemButton.set(area3.x + area3.width * 1 - iconSize * 1.15f, area3.y + area3.height * 0.05f + iconSize * 1.1f, iconSize, iconSize, false);
        giftItemButton.setExtraIconSpacer(iconSize * 0.03f);

        levelUp.set(
            currentBounds.x + currentBounds.width * 0.05f,
            currentBounds.y + currentBounds.height * 0.04f,
            currentBounds.width * 0.25f,
            currentBounds.width * 0.12f,
            false
        );

        close.set(
            currentBounds.x + currentBounds.width * 1 - paddingSizeSmall * 1.1f,
            currentBounds.y + currentBounds.height * 1 - paddingSizeSmall * 1.1f,
            paddingSizeSmall,
            paddingSizeSmall,
            true
        );

        // levelLabel is placed relative to cardStackIcon's bounds, so it must follow
        // cardStackIcon.set().
        levelLabel.setSize(cardStackIcon.bounds.width * 0.5f, cardStackIcon.bounds.height * 0.7f);
        levelLabel.setPosition(cardStackIcon.bounds.x + cardStackIcon.bounds.width * 0.25f, cardStackIcon.bounds.y + cardStackIcon.bounds.height * 0.2f);

        close.setWobbleReact(true);
        levelUp.setWobbleReact(true);
        cardStackIcon.setWobbleReact(true);
        useItemButton.setWobbleReact(true);
        giftItemButton.setWobbleReact(true);

        // The count circle is 54% of the fragment width, with height taken from its region's
        // aspect ratio. Example: a 200x100 region gives ratio 2, so width 540 gives height 270.
        // The 0.23 offset centres it, since 0.23 + 0.54 + 0.23 = 1.
        float aspectRatio = (float)engine.game.assetProvider.itemCountCircle.getRegionWidth() / engine.game.assetProvider.itemCountCircle.getRegionHeight();
        float desiredWidth = currentBounds.width * 0.54f;
        float desiredHeight = desiredWidth / aspectRatio;
        itemCountBounds.set(
            currentBounds.x + currentBounds.width * 0.23f,
            currentBounds.y,
            desiredWidth,
            desiredHeight
        );
    }

    @Override
    public void preload() {
        super.preload();
    }

    /**
     * Rebuilds the labels, the rarity icon and the image limit box from the current focus. It
     * needs focusCharmBase to be non-null, and outside base mode it also needs focusUserCharm.
     */
    public void refreshFocusCharm() {
        progressPolyNeedsRecalc = true;

        levelLabel.setColor(Color.WHITE);

        topLabel.setContent(focusCharmBase.name);

        if (charmBaseMode) {
            countLabel.setContent("");

            rarityIconWrapper = engine.storeManager.getRarityIcon(
                    focusCharmBase.getRarity(),
                    true
            );
        } else {
            // The owned count is shown only for a user item; in base mode the label is emptied.
            countLabel.setContent("" + focusUserCharm.count);

            rarityIconWrapper = engine.storeManager.getRarityIcon(
                    focusUserCharm.getItemBase().getRarity(),
                    true
            );
        }
        
        hoursLabel.setContent("" + focusCharmBase.hours);

        // Example: area2 of 1000x600 with scale 0.5 allows 1000*0.8*0.5 = 400 wide and
        // 600*0.83*0.5 = 249 high.
        float availableWidth = area2.width * 0.8f * focusCharmBase.scale;
        float availableHeight = area2.height * 0.83f * focusCharmBase.scale;

        // The box is centred horizontally. YPosAboveGround picks a point in the spare vertical
        // space: 0 puts it at area2's bottom, 0.5 centres it, 1 puts it at the top.
        charmLimitBounds.set(
            area2.x + area2.width * 0.5f - availableWidth * 0.5f,
            area2.y + (area2.height - availableHeight) * focusCharmBase.YPosAboveGround,
            availableWidth,
            availableHeight
        );

        // Adds a 3% margin on every side, hence the factor 1.06 = 1 + 2 * 0.03.
        charmEncompasingBounds.set(
            charmLimitBounds.x - charmLimitBounds.width * 0.03f,
            charmLimitBounds.y - charmLimitBounds.height * 0.03f,
            charmLimitBounds.width * 1.06f,
            charmLimitBounds.height * 1.06f
        );

        // Cleared so the next render fits the image into the new limit box.
        charmSized = false;
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        batch.begin();
        batch.setColor(0.1f, 0.1f, 0.1f, 1);

        batch.setColor(1, 1, 1, 1);

        // Draw the charm's own background and platform, or the defaults for a base item
        if (focusUserCharm != null) {
            if (focusUserCharm.bgAsset != null) {
                if (focusUserCharm.bgAsset.image != null) {
                    batch.setColor(1, 1, 1, 1);
                    focusUserCharm.bgAsset.image.render(batch, delta, currentBounds);
                }
            }

            if (focusUserCharm.platformAsset != null) {
                if (focusUserCharm.platformAsset.image != null) {
                    batch.setColor(1, 1, 1, 1);
                    // The platform is 70% of area2's width, inset 15% from each side, and starts
                    // 15% of area2's height below its bottom edge.
                    focusUserCharm.platformAsset.image.render(batch, delta, area2.x + area2.width * 0.15f, area2.y - area2.getHeight() * 0.15f, area2.width * 0.7f);
                }
            }
        } else {
            if (defaultBaseBg != null) {
                if (defaultBaseBg.isLoaded) {
                    batch.setColor(1, 1, 1, 1);
                    defaultBaseBg.render(batch, delta, currentBounds);
                }
            }

            if (defaultBasePf != null) {
                if (defaultBasePf.isLoaded) {
                    batch.setColor(1, 1, 1, 1);
                    defaultBasePf.render(batch, delta, area2.x + area2.width * 0.15f, area2.y - area2.getHeight() * 0.15f, area2.width * 0.7f);
                }
            }
        }

        // A translucent black strip spans the full width behind the title label.
        batch.setColor(0, 0, 0, 0.6f);
        batch.draw(
                engine.game.assetProvider.pane,
                currentBounds.x,
                topLabel.getY() - currentBounds.height * 0,
                currentBounds.width,
                topLabel.getHeight() + currentBounds.height * 0
        );

        age += delta;
        // charmAlpha reaches 1 after 0.25 seconds of frames and is clamped there.
        charmAlpha += delta * 4;
        if (charmAlpha > 1)
            charmAlpha = 1;

        // Any exception while fitting or drawing the image is caught and ignored, so that frame
        // skips the image and the rest still draws.
        try {
            if (focusCharmBase.getImageFull() != null) {
                checkCharmSizingSet();

                focusCharmBase.getImageFull().render(batch, delta, charmDrawBounds.x, charmDrawBounds.y, charmDrawBounds.width, charmDrawBounds.height, charmAlpha);
            }
        } catch (Exception e) {

        }

        // The rarity icon is drawn only once its image has loaded; exceptions are caught and
        // ignored here as well.
        try {
            if (rarityIconWrapper != null && rarityIconWrapper.image != null && rarityIconWrapper.image.isLoaded) rarityIconWrapper.image.render(batch, delta, rarityBounds);
        } catch (Exception e) {

        }

        batch.setColor(1, 1, 1, 1);
        close.render(batch, delta);
        topLabel.render(batch, delta, 1);

        batch.setColor(1, 1, 1, 1);
        batch.draw(engine.game.assetProvider.itemCountCircle, itemCountBounds.x, itemCountBounds.y, itemCountBounds.width, itemCountBounds.height);
        hoursLabel.render(batch, delta, 1);

        // Level, count and stack icon appear only for a user item; use and gift appear only when
        // the viewer owns it.
        if (!charmBaseMode) {
            levelLabel.render(batch, delta, 1);
            countLabel.render(batch, delta, 1);
            cardStackIcon.render(batch, delta);

            if (selfOwnsItemMode) {
                useItemButton.render(batch, delta);
                giftItemButton.render(batch, delta);
            }
        }

        // The hours icon is drawn in both modes, at the position open() chose for the mode.
        hoursIcon.render(batch, delta);

        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // Close is checked first and returns, so no other control reacts in the same frame.
        if (close.checkInputWide()) {
            close();
            return;
        }

        // Rarity codes 1 to 5 each show an alert; any other value shows nothing.
        if (rarityPlaceholder.checkInput()) {
            if (focusCharmBase.getRarity() == 1) {
                engine.alertManager.alert("Normal Item");
            } else if (focusCharmBase.getRarity() == 2) {
                engine.alertManager.alert("Rare Item");
            } else if (focusCharmBase.getRarity() == 3) {
                engine.alertManager.alert("Super-Rare Item");
            } else if (focusCharmBase.getRarity() == 4) {
                engine.alertManager.alert("Epic Item");
            } else if (focusCharmBase.getRarity() == 5) {
                engine.alertManager.alert("Legendary Item");
            }
        }

        // Base mode and items owned by others have no further controls to handle.
        if (charmBaseMode) {
            return;
        }

        if (!selfOwnsItemMode) {
            return;
        }

        // Points the selection table at the viewer's own items, records this item as pending use,
        // and sets the table's goal before opening it; this fragment stays open beneath.
        if (useItemButton.checkInput()) {
            engine.storeManager.setUserCharmItemsTableUserId(engine.initializer.getSelf().id);

            engine.itemManager.itemPendingUseOnCharm = focusUserCharm;
            ((SelectCharmFragment)engine.game.getFragment(EngineController.FragmentStateType.SELECT_USER_CHARM)).initTable(CardTable.CardTableClickGoalType.USE_ITEM_ON_CHARM);
            engine.game.openFragment(EngineController.FragmentStateType.SELECT_USER_CHARM, false);
        }

        // Closes this view and opens the friend picker. The pending gift states are cleared before
        // this item is stored, so the clearing cannot wipe it; the input intent then marks the
        // next user pick as a gift target.
        if (giftItemButton.checkInput()) {
            close();

            engine.storeManager.setGiftItemMode();

            engine.game.openFragment(EngineController.FragmentStateType.SHOP_GIFT_FRIENDS, false);

            engine.itemManager.clearPendingItemGiftStates();

            engine.itemManager.itemPendingGiftToUser = focusUserCharm;
            engine.state.setInputIntentType(EngineState.InputIntentType.PICKING_USER_FOR_ITEM_GIFT);
        }
    }
}
