/*
 * Shows the items of one focused charm in a full-screen panel with two tabs: "Active" pairs tab1,
 * scroller1 and availItemsTable, and "Expired" pairs tab2, scroller2 and expiredItemsTable. open()
 * reads the store's focus user charm, lays out the banner, tabs, labels and charm-image box, then
 * calls loadContents. loadContents rebuilds only the focused tab's scroller and fetches that
 * table's contents once per open, guarded by the first-fetch flags. Drawing is split in two:
 * scroller callbacks draw the banner, borders, charm image and table, and render() draws the tabs
 * and titles on top. The focused table's scrolling-menu alpha drives both the fade of those
 * overlays and whether tab taps are accepted.
 */
package com.drarora.ui.fragments.charms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.network.NetIntent;
import com.briradex.engine.ui.base.TabbedFragment2Base;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Both scrollers call back into this class through ScrollerListener. Each tab is matched to its
 * scroller and table by identity checks against the inherited scroller and focusTab fields.
 */
public class CharmItemChestFragment extends TabbedFragment2Base implements ScrollerListener {
    /**
     * Added to the inherited scrollers list in init in the same order that tab1 and tab2 are added
     * to tabs.
     */
    Scroller scroller1;
    Scroller scroller2;

    public Button tab1;
    public Button tab2;

    /**
     * Holds area1 then area2. open() stacks them downward from the top edge in this order, using
     * each area's current height.
     */
    List<Rectangle> allAreas;

    /**
     * Top strip whose height is width / bannerTopWidthOverHeight. The tabs, title labels, charm
     * box and scroller heights are all placed relative to it.
     */
    Rectangle bannerArea;
    Rectangle area1;
    Rectangle area2;

    /**
     * Tabs opened since the last open(), without duplicates. open() resets it to the current focus
     * tab and onTabOpened appends to it.
     */
    List<Button> tabBackStack;

    /**
     * Charm whose items are listed, taken from the store's focus user charm in open(). Before the
     * first open it is null; the pre-render hook catches the resulting exception and logs it.
     */
    StoreManager.CharmBase focusCharmBase;

    Color topBarPink;
    Color topBarPinkDepressed;
    Color topBlueColor;
    Label titleLabel;
    Label titleSublabel;
    float sideBorderWidth;

    /**
     * Aspect ratio of the gold tab-top texture region, used to turn a tab's width into the height
     * of its gold top.
     */
    float tabTopWidthOverHeight;

    Pane emptyWallPane;
    /**
     * Banner aspect ratio; for example, a width of 1080 gives a banner height of about 228.4.
     */
    float bannerTopWidthOverHeight = 4.729f;
    /**
     * Set in open(): in landscape, 70% of the width starting 13% in; otherwise the full width.
     */
    float threadX;
    float threadWidth;

    Label tab1Label;
    Sprite tab1Sprite;
    Label tab2Label;
    Sprite tab2Sprite;

    Button bannerPlaceholder;

    /**
     * charmDrawBounds is the aspect-preserving fit of the charm texture inside charmLimitBounds,
     * computed once per open by checkCharmSizingSet.
     */
    Rectangle charmDrawBounds;
    Rectangle charmLimitBounds;

    /**
     * Charm image fade-in factor. open() resets it to 0 and the pre-render hook raises it toward
     * 1.
     */
    float charmAlpha;

    /**
     * Whether each table has fetched since the last open; loadContents fetches only while the flag
     * is false. close() clears only the Active flag, while open() clears both.
     */
    boolean firstCharmsGetOccurred;
    boolean firstItemsGetOcurred;

    boolean initialCharmTilesGetPending;

    /**
     * Latches once charmDrawBounds has been computed, so the fit is not redone every frame. open()
     * clears it so a newly focused charm gets fitted.
     */
    boolean charmSized;

    // Width/height ratio of the charm's source texture
    float sourceImageWidthHeightRatio;

    GenericCacheableImage chestBanner;

    CardTable availItemsTable;
    CardTable expiredItemsTable;

    /**
     * Shared by both tabs. While the focused table has been scrolled it falls toward 0, otherwise
     * it rises toward 1, at 3 per second and clamped to [0, 1].
     */
    float searchScrollAlphaFactor;

    /**
     * Current and previous frame's scrolling-menu alpha, compared in render to detect a fade that
     * is holding or falling.
     */
    float tabAlpha;
    float lastTabAlpha;

    /**
     * Marks the fragment as part of the main fragment stack.
     */
    public CharmItemChestFragment(EngineController engine, EngineController.FragmentStateType stateType) {
        super(engine, stateType);
        this.isInMainStack = true;
    }

    /**
     * Letterbox fit. Example: a 270x360 box (ratio 0.75) and a 400x200 texture (ratio 2 > 0.75)
     * give width 270 and height 135, with y raised by 360-135 = 225 so the top edges align. A
     * 100x200 texture (ratio 0.5) instead gives height 360 and width 180, centred with an x offset
     * of (270-180)/2 = 45.
     */
    private void checkCharmSizingSet() {
        if (charmSized) return;

        if (focusCharmBase == null) {
            return;
        }

        if (focusCharmBase.getImageFull() == null) {
            return;
        }

        // Until the texture is loaded charmSized stays false, so the fit is retried on the next
        // frame.
        if (focusCharmBase.getImageFull().isLoaded) {

            sourceImageWidthHeightRatio = (float) focusCharmBase.getImageFull().texture.getWidth() / (float) focusCharmBase.getImageFull().texture.getHeight();
            float limitBoundsWidthHeightRatio = charmLimitBounds.getWidth() / charmLimitBounds.getHeight();

            if (sourceImageWidthHeightRatio > limitBoundsWidthHeightRatio) {
                charmDrawBounds.set(charmLimitBounds.x, (charmLimitBounds.y) + (charmLimitBounds.height - charmLimitBounds.width / sourceImageWidthHeightRatio), charmLimitBounds.width, charmLimitBounds.width / sourceImageWidthHeightRatio);
            } else {
                charmDrawBounds.set(charmLimitBounds.x + ((charmLimitBounds.width - charmLimitBounds.height * sourceImageWidthHeightRatio) * 0.5f), charmLimitBounds.y, charmLimitBounds.height * sourceImageWidthHeightRatio, charmLimitBounds.height);
            }
            charmSized = true;
        }
    }

    @Override
    public void close() {
        super.close();

        firstCharmsGetOccurred = false;
    }

    @Override
    public void init() {
        super.init();

        this.tabTime = 0.3f;

        tabBackStack = new ArrayList<>();
        allAreas = new ArrayList<>();

        topBarPink = Color.valueOf("f87674");
        topBarPinkDepressed = Color.valueOf("cb605d");
        topBlueColor = Color.valueOf("78e1f6");

        bannerArea = new Rectangle(0.f, 0.f, 1.f, 1.f);

        this.scroller1 = new Scroller(this.engine);
        this.scroller2 = new Scroller(this.engine);

        this.scroller1.setRenderListener(this);
        this.scroller2.setRenderListener(this);

        this.availItemsTable = new CardTable(this.engine);
        this.expiredItemsTable = new CardTable(this.engine);
        // Must follow construction of both tables, since initTable configures them directly.
        this.initTable(CardTable.CardTableClickGoalType.HIGHLIGHT_ITEM_ON_CHARM);

        this.bannerPlaceholder = new Button(this.engine, 0.f, 0.f, 1.f, 1.f, true);

        // Create New Tab
        this.tab1 = new Button(this.engine, 0.f, 0.f, 1.f, 1.f, true);
        this.tab1.setTexture(this.engine.game.assetProvider.shopTabBase);
        this.tab1.setColor(this.topBarPink);
        this.tab1.setColorDepressed(this.topBarPinkDepressed);
        this.tab1.setWobbleReact(true);
        this.tab1.setLabel("Active");
        this.tab1.setIconColor(Color.WHITE);
        this.tab1.setIgnoreIconForText(true);
        this.tab1.setTogglable(true);
        this.tab1.setExtraIconSpacer(this.engine.mindim * 0.03f);

        this.tab2 = new Button(this.engine, 0.f, 0.f, 1.f, 1.f, true);
        this.tab2.setTexture(this.engine.game.assetProvider.shopTabBase);
        this.tab2.setColor(this.topBarPink);
        this.tab2.setColorDepressed(this.topBarPinkDepressed);
        this.tab2.setWobbleReact(true);
        this.tab2.setLabel("Expired");
        this.tab2.setIconColor(Color.WHITE);
        this.tab2.setIgnoreIconForText(true);
        this.tab2.setTogglable(true);
        this.tab2.setExtraIconSpacer(this.engine.mindim * 0.03f);

        this.titleLabel = new Label(this.engine, this.engine.game.assetProvider.fontMain, this.engine.game.assetProvider.fontScaleXLarge * 0.92f);
        this.titleLabel.setSingleLine(false);
        this.titleLabel.setAlign(Align.center);
        this.titleLabel.setMinFontScale(this.engine.game.assetProvider.fontScaleXSmall * 0.3f);
        this.titleLabel.setColor(Color.BLACK);
        this.titleLabel.setCenterVertically(true);
        this.titleLabel.setContent("");
        this.titleLabel.setSidePadding(0.f);
        this.titleLabel.setTopPadding(0.f);
        this.titleLabel.setBottomPadding(0.f);

        this.titleSublabel = new Label(this.engine, this.engine.game.assetProvider.fontMain, this.engine.game.assetProvider.fontScaleXLarge * 0.92f);
        this.titleSublabel.setSingleLine(false);
        this.titleSublabel.setAlign(Align.center);
        this.titleSublabel.setMinFontScale(this.engine.game.assetProvider.fontScaleXSmall * 0.3f);
        this.titleSublabel.setColor(Color.BLACK);
        this.titleSublabel.setCenterVertically(true);
        this.titleSublabel.setContent("");
        this.titleSublabel.setSidePadding(0.f);
        this.titleSublabel.setTopPadding(0.f);
        this.titleSublabel.setBottomPadding(0.f);

        // Separate tab labels, placed and drawn by this class together with an icon sprite to the
        // left of the text.
        this.tab1Label = new Label(this.engine, this.engine.game.assetProvider.fontMain, this.engine.game.assetProvider.fontScaleXLarge * 0.92f);
        this.tab1Label.setSingleLine(true);
        this.tab1Label.setAlign(Align.center);
        this.tab1Label.setMinFontScale(this.engine.game.assetProvider.fontScaleXSmall * 0.3f);
        this.tab1Label.setColor(this.engine.specializer.getShopButtonFontColor());
        this.tab1Label.setCenterVertically(true);
        this.tab1Label.setContent("");
        this.tab1Label.setSidePadding(0.f);
        this.tab1Label.setTopPadding(0.f);
        this.tab1Label.setBottomPadding(0.f);
        this.tab1Label.setContent("Active");

        this.tab1Sprite = new Sprite(this.engine.game.assetProvider.itemsActive);

        this.tab2Label = new Label(this.engine, this.engine.game.assetProvider.fontMain, this.engine.game.assetProvider.fontScaleXLarge * 0.92f);
        this.tab2Label.setSingleLine(true);
        this.tab2Label.setAlign(Align.center);
        this.tab2Label.setMinFontScale(this.engine.game.assetProvider.fontScaleXSmall * 0.3f);
        this.tab2Label.setColor(this.engine.specializer.getShopButtonFontColor());
        this.tab2Label.setCenterVertically(true);
        this.tab2Label.setContent("");
        this.tab2Label.setSidePadding(0.f);
        this.tab2Label.setTopPadding(0.f);
        this.tab2Label.setBottomPadding(0.f);
        this.tab2Label.setContent("Expired");

        this.tab2Sprite = new Sprite(this.engine.game.assetProvider.itemsExpired);

        this.charmDrawBounds = new Rectangle(0.f, 0.f, 1.f, 1.f);
        this.charmLimitBounds = new Rectangle(0.f, 0.f, 1.f, 1.f);

        this.area1 = new Rectangle(0.f, 0.f, 1.f, 1.f);
        this.area2 = new Rectangle(0.f, 0.f, 1.f, 1.f);

        allAreas.add(this.area1);
        allAreas.add(this.area2);

        this.tabs.add(this.tab1);
        this.tabs.add(this.tab2);

        this.scrollers.add(scroller1);
        this.scrollers.add(scroller2);

        this.emptyWallPane = new Pane(engine);

        this.closeVisible = true;

        // navColor doubles as the overlay fade, because render overwrites its alpha every frame
        // from the focused table's menu alpha.
        Color navColor = Color.valueOf("9acb4e");
        this.setBgTexture(this.engine.game.assetProvider.pane);
        this.setBgColor(navColor);
        this.navColor = navColor;

        this.close.setTexture(this.engine.game.assetProvider.shopCloseFragment);

        // For example, a 200x50 region gives a ratio of 4, so the gold top drawn on a 540-wide tab
        // is 135 high.
        this.tabTopWidthOverHeight = ((float) this.engine.game.assetProvider.shopTabGoldTop.getRegionWidth() / (float) this.engine.game.assetProvider.shopTabGoldTop.getRegionHeight());

        setCloseVisible(false);
        scheduleTabChange(this.tab1);

        this.setTopBarVisible(false);
    }


    /**
     * Configures both tables as scroll-mode user charm item tables that populate themselves
     * through different NetIntents and share one click goal type.
     */
    public void initTable(CardTable.CardTableClickGoalType goalType) {
        if (!initialized) {
            this.init();
        }

        this.availItemsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.USER_CHARM_ITEMS);
        this.availItemsTable.setPopulateNetIntent(NetIntent.GETTING_USER_CHARM_AVAILABLE_ITEMS);
        this.availItemsTable.setCardShrinker(0.78f);
        this.availItemsTable.disableAutoHeightFit(true);
        this.availItemsTable.setAutomaticallyPopulateResults(true);
        this.availItemsTable.setCardGoalClickType(goalType);

        this.expiredItemsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.USER_CHARM_ITEMS);
        this.expiredItemsTable.setPopulateNetIntent(NetIntent.GETTING_USER_CHARM_EXPIRED_ITEMS);
        this.expiredItemsTable.setCardShrinker(0.78f);
        this.expiredItemsTable.disableAutoHeightFit(true);
        this.expiredItemsTable.setAutomaticallyPopulateResults(true);
        this.expiredItemsTable.setCardGoalClickType(goalType);
    }

    @Override
    public synchronized void loadContents() {
        float scrollerHeightShrinkBasis = this.tabHeight * 1.2f + this.bannerArea.height;

        if (this.scroller == this.scroller1) {
            this.scroller.clear();

            this.scroller.init(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height * 1.f - scrollerHeightShrinkBasis);
            this.scroller.initBlankPane(emptyWallPane, "", null);

            this.scroller.addPane(emptyWallPane);

            emptyWallPane.setBackgroundVisibility(false);
            emptyWallPane.setPaddingYTop(this.engine.mindim * 0.04f);

            float pencelWidth = this.engine.mindim;

            this.availItemsTable.onFocused();

            // First visit since open(): clear, open and fetch. Later calls, including the one from
            // setRequestFinished, only reopen the existing cards, because the flag is set just
            // below.
            if (!firstCharmsGetOccurred) {
                this.availItemsTable.clear();
                this.availItemsTable.open(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height * 1.f - scrollerHeightShrinkBasis);

                initialCharmTilesGetPending = true;

                this.availItemsTable.loadInitialObjects();
            } else {
                this.availItemsTable.openCards();

                SmartLog.log("CharmListTileFrag loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
            }

            firstCharmsGetOccurred = true;

            this.availItemsTable.keepUpdatingUI();
        }

        // Same sequence for the Expired tab. If the focused scroller is neither of the two, only
        // updateUi runs.
        if (this.scroller == this.scroller2) {
            this.scroller.clear();

            this.scroller.init(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height * 1.f - scrollerHeightShrinkBasis);
            this.scroller.initBlankPane(emptyWallPane, "", null);

            this.scroller.addPane(emptyWallPane);

            emptyWallPane.setBackgroundVisibility(false);
            emptyWallPane.setPaddingYTop(this.engine.mindim * 0.04f);

            float pencelWidth = this.engine.mindim;

            this.expiredItemsTable.onFocused();


            if (!firstItemsGetOcurred) {
                this.expiredItemsTable.clear();
                this.expiredItemsTable.open(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height * 1.f - scrollerHeightShrinkBasis);

                SmartLog.log("CharmFrag calling loadInitialObjects");
                this.expiredItemsTable.loadInitialObjects();
            } else {
                this.expiredItemsTable.openCards();

                SmartLog.log("CharmListTileFrag loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
            }

            firstItemsGetOcurred = true;

            this.expiredItemsTable.keepUpdatingUI();
        }

        // Refreshes whichever scroller is focused.
        this.scroller.updateUi();
    }

    @Override
    public void onAssetPathsForViewReceived(ISFSObject object) {
        super.onAssetPathsForViewReceived(object);
        String bannerChestAsset = object.getUtfString("chest_banner");

        if (this.chestBanner == null) {
            this.chestBanner = new GenericCacheableImage(this.engine);
            this.chestBanner.setLoadingPlaceholder(this.engine.assets.pane);
            this.chestBanner.setImageName(bannerChestAsset);
            this.engine.assetCacher.loadCachableAsset(bannerChestAsset, this.chestBanner);
        }
    }


    @Override
    public void onFullyClosed() {
        this.setFocusTab(this.tab1);
        this.setFocusScroller(this.scroller1);
        this.lastScroller = null;
        this.lastTab = null;

        super.onFullyClosed();
    }

    @Override
    public synchronized void onScrollerPreRenderCall(Scroller scroller, SpriteBatch batch, float delta, float slideOffset, float alpha) {

        // Draw chest banner behind scroller
        if (this.chestBanner != null) {
            this.chestBanner.render(batch, delta, bannerArea.x, bannerArea.y, this.bannerArea.width, this.bannerArea.height, alpha * this.navColor.a);
        }

        // Resets the tint to opaque white so the border textures are not tinted by whatever colour
        // the banner render left on the batch.
        batch.setColor(1.f, 1.f, 1.f, 1.f);

        batch.draw(this.engine.game.assetProvider.shopBorderBottom, this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.width * 0.034f);
        batch.draw(this.engine.game.assetProvider.shopBorderTop, this.currentBounds.x, this.currentBounds.y + this.currentBounds.height - this.currentBounds.width * 0.045f, this.currentBounds.width, this.currentBounds.width * 0.045f);

        // At 60 fps, delta ≈ 0.0167 adds about 0.067 per frame, so the image reaches full opacity
        // in about 0.25 s.
        this.charmAlpha += delta * 4.f;

        if (this.charmAlpha > 1.f) {
            this.charmAlpha = 1.f;
        }

        // A null focusCharmBase or a render failure is logged instead of interrupting the frame.
        try {
            if (this.focusCharmBase.getImageFull() != null && this.focusCharmBase.getImageFull().isReadyToRender()) {
                // Sizing runs only once the image is ready to render, so charmDrawBounds reflects
                // the real texture ratio before it is first used for drawing.
                this.checkCharmSizingSet();
                this.focusCharmBase.getImageFull().render(batch, delta, charmDrawBounds.x, charmDrawBounds.y, this.charmDrawBounds.width, this.charmDrawBounds.height, this.charmAlpha * this.navColor.a);
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    @Override
    public synchronized void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float delta, float slideOffset, float alpha) {
        if (scroller == this.scroller1) {
            if (availItemsTable.hasTableBeenScrolled()) {
                this.searchScrollAlphaFactor -= delta * 3.f;

                if (this.searchScrollAlphaFactor < 0.f) {
                    this.searchScrollAlphaFactor = 0.f;
                }
            } else {
                this.searchScrollAlphaFactor += delta * 3.f;

                if (this.searchScrollAlphaFactor > 1.f) {
                    this.searchScrollAlphaFactor = 1.f;
                }
            }

            availItemsTable.render(batch, delta, slideOffset, alpha);
        }

        if (scroller == this.scroller2) {
            if (expiredItemsTable.hasTableBeenScrolled()) {
                this.searchScrollAlphaFactor -= delta * 3.f;

                if (this.searchScrollAlphaFactor < 0.f) {
                    this.searchScrollAlphaFactor = 0.f;
                }
            } else {
                this.searchScrollAlphaFactor += delta * 3.f;

                if (this.searchScrollAlphaFactor > 1.f) {
                    this.searchScrollAlphaFactor = 1.f;
                }
            }

            expiredItemsTable.render(batch, delta, slideOffset, alpha);
        }
    }

    @Override
    public synchronized void onScrollerUpdateInput(Scroller scroller, float delta) {

    }

    @Override
    public void onSwipeLeft() {
        super.onSwipeLeft();

        if (this.focusTab == this.tab1) {
            scheduleTabChange(this.tab2);
        }
    }

    @Override
    public void onSwipeRight() {
        super.onSwipeRight();

        if (this.focusTab == this.tab2) {
            scheduleTabChange(this.tab1);
        }
    }

    @Override
    public void onTabOpened() {
        if (this.focusTab == this.tab1) {
            this.availItemsTable.keepUpdatingUI();
        } else if (this.focusTab == this.tab2) {
            this.expiredItemsTable.keepUpdatingUI();
        }

        if (!this.tabBackStack.contains(focusTab)) {
            this.tabBackStack.add(focusTab);
        }

        super.onTabOpened();
    }

    @Override
    public synchronized void open(boolean forceOpen) {
        if ((opening || fullyOpen) && !forceOpen) {
            return;
        }

        super.open(forceOpen);

        // Stores the focus user charm in itemManager.charmPendingHilightItem.
        this.engine.itemManager.charmPendingHilightItem = this.engine.storeManager.getFocusUserCharm();

        this.focusCharmBase = this.engine.storeManager.getFocusUserCharm().getCharmBase();
        this.engine.assetCacher.checkCharmFullDowloaded(this.focusCharmBase);

        this.engine.assetCacherStore.getAssetsForViewIfNeeded(this, "charmItemChest");

        // Cleared so each tab fetches once the first time it is shown after this open.
        this.firstCharmsGetOccurred = false;
        this.firstItemsGetOcurred = false;

        this.initialCharmTilesGetPending = false;

        this.charmSized = false;

        this.charmAlpha = 0.f;

        this.engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SHOP_COLLECTION, -1);

        scheduleTabChange(this.tab1);

        this.firstOpen = false;

        this.availItemsTable.setFocusUserId(this.engine.storeManager.getUserCharmItemsTableUserId());
        this.availItemsTable.setPopulateExtraId(this.engine.storeManager.getFocusUserCharm().charm_id);

        this.expiredItemsTable.setFocusUserId(this.engine.storeManager.getUserCharmItemsTableUserId());
        this.expiredItemsTable.setPopulateExtraId(this.engine.storeManager.getFocusUserCharm().charm_id);

        // Both branches use full-screen bounds; they differ only in the thread values.
        if (this.engine.landscape) {
            this.currentBounds.set(this.engine.width * 0.f, this.engine.height * 0.f, this.engine.width * 1.f, this.engine.height * 1.f);
            this.threadWidth = this.currentBounds.width * 0.7f;
            this.threadX = this.currentBounds.x + this.currentBounds.width * 0.13f;
        } else {
            this.currentBounds.set(this.engine.width * 0.f, this.engine.height * 0.f, this.engine.width * 1.f, this.engine.height * 1.f);
            this.threadWidth = this.currentBounds.width;
            this.threadX = this.currentBounds.x;
        }

        this.sideBorderWidth = this.currentBounds.width * 0.011f;

        this.bannerArea.setWidth(this.currentBounds.width);
        this.bannerArea.setHeight(this.currentBounds.width / bannerTopWidthOverHeight);
        this.bannerArea.setX(this.currentBounds.x);
        this.bannerArea.setY(this.currentBounds.y + this.currentBounds.height - bannerArea.height);
        bannerPlaceholder.set(bannerArea.x, bannerArea.y, bannerArea.width, bannerArea.height);

        float ySetFactor = 0.f;

        // Stacks the areas from the top. With the 1-high heights set in init and bounds from y 0
        // to 1920, area1 lands at y 1919 and area2 at 1918.
        for (Rectangle area : allAreas) {
            ySetFactor += area.height;
            area.set(this.currentBounds.x, this.currentBounds.y + this.currentBounds.height - ySetFactor, this.currentBounds.width, area.height);
        }

        float circleButtonSideLen = this.engine.mindim * 0.09f;

        // Square close button with a side of 9% of mindim, inset 1.1 sides from the top-right
        // corner. With mindim 1080 the side is 97.2 and x = right − 106.92.
        this.close.set((this.currentBounds.x + this.currentBounds.width * 1.f) - circleButtonSideLen * 1.1f, (this.currentBounds.y + this.currentBounds.height * 1.f) - circleButtonSideLen * 1.1f, circleButtonSideLen, circleButtonSideLen, true);

        // The two tabs split the width in halves and sit directly below the banner.
        this.tab1.set(this.currentBounds.x + this.currentBounds.width * 0.f, (this.currentBounds.y + this.currentBounds.height * 1.f) - this.tabHeight - bannerArea.height, this.currentBounds.width * 0.5f, this.tabHeight, false);
        this.tab2.set(this.currentBounds.x + this.currentBounds.width * 0.5f, (this.currentBounds.y + this.currentBounds.height * 1.f) - this.tabHeight - bannerArea.height, this.currentBounds.width * 0.5f, this.tabHeight, false);

        // Detaches the buttons' built-in labels; tab text is instead drawn through tab1Label and
        // tab2Label in render.
        this.tab1.textLabel = null;
        this.tab2.textLabel = null;
        // Each label spans 70% of its tab's width from a 20% offset. The icon is 62% (tab2: 57%)
        // of the label height and vertically centred; its x is recomputed each frame in render.
        this.tab1Label.setSizeForceResize(tab1.bounds.width * 0.7f, tab1.bounds.height * 0.8f);
        this.tab1Label.setPosition(tab1.bounds.x + tab1.bounds.width * 0.2f, tab1.bounds.y + tab1.bounds.height * 0.07f);
        float tabIconSize = this.tab1Label.getHeight() * 0.62f;
        tab1Sprite.setSize(tabIconSize, tabIconSize);
        tab1Sprite.setPosition(this.tab1Label.getX(), this.tab1Label.getY() + this.tab1Label.getHeight() * 0.5f - tabIconSize * 0.5f);

        this.tab2Label.setSizeForceResize(tab2.bounds.width * 0.7f, this.tab2.bounds.height * 0.8f);
        this.tab2Label.setPosition(tab2.bounds.x + tab2.bounds.width * 0.2f, tab2.bounds.y + tab2.bounds.height * 0.07f);
        float tab2IconSize = this.tab2Label.getHeight() * 0.57f;
        tab2Sprite.setSize(tab2IconSize, tab2IconSize);
        tab2Sprite.setPosition(this.tab2Label.getX(), this.tab2Label.getY() + this.tab2Label.getHeight() * 0.5f - tab2IconSize * 0.5f);

        // Charm box: 25% of the width starting 5% in, 1.6 banner heights tall, with its top 0.08
        // banner heights below the top edge. With a 228.4 banner that is 365.4 high and its top
        // sits about 18.3 below the screen top, so it extends below the banner.
        charmLimitBounds.set(this.currentBounds.x + this.currentBounds.width * 0.05f, this.currentBounds.y + this.currentBounds.height - this.bannerArea.height * 1.6f * 1.05f, this.currentBounds.width * 0.25f, this.bannerArea.height * 1.6f);

        this.titleLabel.setMaxFontScale(this.engine.game.assetProvider.fontScaleXLarge * 0.92f);
        // The title reads "<charm name>'s" with "Chest" on the line below.
        this.titleLabel.setContent(this.focusCharmBase.name + "'s");
        this.titleLabel.setPosition(this.currentBounds.x + this.currentBounds.width * 0.3f, this.currentBounds.y + this.currentBounds.height - this.bannerArea.height * 0.55f);
        this.titleLabel.setSizeForceResize(this.currentBounds.width * 0.4f, this.bannerArea.height * 0.3f);

        this.titleSublabel.setMaxFontScale(this.engine.game.assetProvider.fontScaleXLarge * 0.92f);
        this.titleSublabel.setContent("Chest");
        this.titleSublabel.setPosition(this.currentBounds.x + this.currentBounds.width * 0.3f, this.currentBounds.y + this.currentBounds.height - this.bannerArea.height * 0.87f);
        this.titleSublabel.setSizeForceResize(this.currentBounds.width * 0.4f, this.bannerArea.height * 0.3f);

        this.searchScrollAlphaFactor = 1.f;

        // Restarts the back stack with whatever focusTab holds at this moment.
        this.tabBackStack.clear();
        this.tabBackStack.add(this.focusTab);

        // Sizes every scroller below the tabs and banner; loadContents later re-inits the focused
        // scroller with a 1.2× tab-height reduction.
        for (Scroller indScroller : this.scrollers) {
            indScroller.init(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height * 1.f - this.tabHeight - bannerArea.height);
        }

        // Both tables are opened below a 1.5× tab-height reduction. Because the fetch flags are
        // false, loadContents then clears and reopens the focused one at its own size and fetches
        // it.
        this.availItemsTable.clear();
        this.availItemsTable.open(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height * 1.f - this.tabHeight * 1.5f - bannerArea.height);

        this.expiredItemsTable.clear();
        this.expiredItemsTable.open(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height * 1.f - this.tabHeight * 1.5f - bannerArea.height);

        // Called last so that every bound it reads is already set.
        this.loadContents();
        this.scroller.updateUi();
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public synchronized void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        batch.begin();

        batch.setColor(1.f, 1.f, 1.f, this.navColor.a);

        this.close.renderWithAlpha(batch, delta, 1.f);

        this.lastTabAlpha = this.tabAlpha;

        this.tabAlpha = 1.f;

        if (this.scroller == this.scroller1) {
            this.tabAlpha = this.availItemsTable.getScrollingMenuAlpha();

            // Holding or falling below 1 asks the engine to decrease scroller alpha. For example,
            // 0.8 → 0.6 triggers it, while 0.6 → 0.8 does not.
            if (lastTabAlpha >= tabAlpha && tabAlpha < 1.f) {
                this.engine.scheduleScrollerAlphaDecrease();
            }

            this.navColor.a = this.tabAlpha;
        } else if (this.scroller == this.scroller2) {
            this.tabAlpha = this.expiredItemsTable.getScrollingMenuAlpha();

            if (lastTabAlpha >= tabAlpha && tabAlpha < 1.f) {
                this.engine.scheduleScrollerAlphaDecrease();
            }

            this.navColor.a = this.tabAlpha;
        } else {
            this.navColor.a = 1.f;
        }

        float coverY = 0.f;

        // Dark side strips, each 1.1% of the width, at 22% black.
        batch.setColor(0.f, 0.f, 0.f, 0.22f);
        batch.draw(this.engine.game.assetProvider.pane, this.currentBounds.x, this.currentBounds.y, sideBorderWidth, this.currentBounds.height);
        batch.draw(this.engine.game.assetProvider.pane, this.currentBounds.x + this.currentBounds.width - sideBorderWidth, this.currentBounds.y, sideBorderWidth, this.currentBounds.height);


        this.engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1.f);

        // Each tab body is followed by thin edge shadows, 1% of its width wide and 70% of its
        // height tall.
        for (Button indTab : this.tabs) {

            batch.setColor(1.f, 1.f, 1.f, tabAlpha);
            indTab.renderWithAlphaPlusDepressed(batch, delta, tabAlpha);

            batch.setColor(0.f, 0.f, 0.f, tabAlpha * 0.4f);
            float oneShadowAmountX = indTab.drawBounds.width * 0.01f;
            batch.draw(this.engine.game.assetProvider.pane, indTab.drawBounds.x, indTab.drawBounds.y, oneShadowAmountX, indTab.drawBounds.height * 0.7f);
            batch.draw(this.engine.game.assetProvider.pane, indTab.drawBounds.x + indTab.drawBounds.width - oneShadowAmountX, indTab.drawBounds.y, oneShadowAmountX, indTab.drawBounds.height * 0.7f);
        }

        batch.setColor(1.f, 1.f, 1.f, 1.f * tabAlpha);

        for (Button indTab : this.tabs) {
            float topHeight = indTab.drawBounds.width / this.tabTopWidthOverHeight;
            batch.draw(this.engine.game.assetProvider.shopTabGoldTop, indTab.drawBounds.x, indTab.drawBounds.y + indTab.drawBounds.height - topHeight, indTab.drawBounds.width, topHeight);

            // Both tabs share one y, so after the loop coverY is the bottom of the tab row.
            coverY = indTab.bounds.y;
        }

        float borderTopHeight = (this.currentBounds.width / this.engine.game.assetProvider.getTabGildingWoH());

        // The gilded border below the tabs is placed with 70% of its height under the tab row's
        // bottom.
        batch.draw(this.engine.game.assetProvider.shopBorderBelowTabs, this.currentBounds.x, coverY - borderTopHeight * 0.7f, this.currentBounds.width, borderTopHeight);

        this.tab1Label.render(batch, delta, this.navColor.a);
        this.tab2Label.render(batch, delta, this.navColor.a);

        this.titleLabel.render(batch, delta, this.navColor.a);
        this.titleSublabel.render(batch, delta, this.navColor.a);


        batch.setColor(1.f, 1.f, 1.f, this.navColor.a);
        // Places the icon just left of the centred text. Example: label x 216, width 378, render
        // width 200 puts the text start at 216 + 189 − 100 = 305, and the icon's right edge sits
        // 1.2% of mindim (1.9% for tab2) left of that.
        this.tab1Sprite.setX(tab1Label.getX() + this.tab1Label.getWidth() * 0.5f - this.tab1Label.getRenderWidth() * 0.5f - this.engine.mindim * 0.012f - this.tab1Sprite.getWidth());
        this.tab1Sprite.draw(batch, this.navColor.a);

        this.tab2Sprite.setX(tab2Label.getX() + this.tab2Label.getWidth() * 0.5f - this.tab2Label.getRenderWidth() * 0.5f - this.engine.mindim * 0.019f - this.tab2Sprite.getWidth());
        this.tab2Sprite.draw(batch, this.navColor.a);

        batch.end();
    }

    @Override
    public void setRequestFinished() {
        super.setRequestFinished();

        this.loadContents();
    }

    @Override
    public synchronized void updateInput(float delta) {
        super.updateInput(delta);

        boolean proceed = true;
        boolean allowTabInput = true;

        if (this.scroller == this.scroller1) {
            allowTabInput = availItemsTable.getScrollingMenuAlpha() >= 0.5f;
        } else if (this.scroller == this.scroller2) {
            allowTabInput = expiredItemsTable.getScrollingMenuAlpha() >= 0.5f;
        }

        if (this.close.checkInputWide()) {
            proceed = false;
            this.close();
        }

        if (allowTabInput) {
            for (Button indTab : this.tabs) {
                if (indTab.checkInput()) {
                    scheduleTabChange(indTab);

                    proceed = false;
                }
            }
        }

        // Table and scroller input run only when nothing was consumed and the close button is not
        // held down.
        if (proceed && !this.close.depressed) {
            if (this.scroller == this.scroller1) {
                this.availItemsTable.updateInput(delta);
            }

            if (this.scroller == this.scroller2) {
                this.expiredItemsTable.updateInput(delta);
            }

            // Both scrollers are made non-scrollable every frame before the focused scroller's
            // updateInput runs.
            this.scroller1.setScrollable(false);
            this.scroller2.setScrollable(false);
            this.scroller.updateInput(delta);
        }
    }
}
