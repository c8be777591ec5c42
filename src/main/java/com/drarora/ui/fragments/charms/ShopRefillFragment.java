/*
 * A two-tab shop screen where one tab lists hard-currency store purchasables and the other lists
 * internal purchasables that grant soft currency. Each tab pairs a Scroller with a CardTable, and
 * the base class tracks which scroller and tab are current. open() lays out the bounds, banner
 * strip, tabs and tables, then calls loadContents, which fills the current scroller and sends that
 * table's network request only on its first visit after each open. The callbacks
 * onProductsReceived and onInternalProductsReceived feed the tables. Each tab's banner image loads
 * asynchronously once its asset paths arrive.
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

public class ShopRefillFragment extends TabbedFragment2Base implements ScrollerListener
{
    /**
     * Holds the previous frame's scrolling-menu alpha; render compares it with tabAlpha to detect
     * whether the active table is fading.
     */
    float lastTabAlpha;
    float tabAlpha;
    CardTable hardCurTable;
    CardTable softCurTable;
    Scroller scroller1, scroller2;

    Rectangle bannerArea;
    /**
     * Banner aspect ratio; open() sets the banner height to currentBounds.width / 4.743, so a
     * 480-wide area gets a banner about 101.2 tall.
     */
    float bannerTopWidthOverHeight = 4.743f;
    Button tab1, tab2;
    Label tab1Label, tab2Label;
    Sprite tab1Sprite, tab2Sprite;
    Pane pane1, pane2;
    /**
     * Computed in init from the shopTabGoldTop region's width over height; render uses it to size
     * the gold cap drawn on top of each tab.
     */
    float tabTopWidthOverHeight;
    float sideBorderWidth;

    GenericCacheableImage gemRefillBanner;
    GenericCacheableImage gumRefillBanner;
    /**
     * Hit areas that open() sizes to bannerArea; updateInput uses them only to detect taps on the
     * active tab's banner and show an alert.
     */
    Button gemBannerRefillPlaceholder;
    Button gumBannerRefillPlaceholder;

    Color topBarPink;
    Color topBarPinkDepressed;

    /**
     * Reset to false in open(); loadContents checks this flag and its soft-currency twin so each
     * table's network request fires only on the first visit to its tab per open.
     */
    boolean firstHardCurGetOccurred;
    boolean firstSoftCurGetOcurred;

    /**
     * Set when the hard-currency request is sent, cleared when a hard-currency product list
     * arrives, and reset in open().
     */
    boolean initialHardCurTilesGetPending;

    /**
     * Tabs opened since the last open(), without duplicates; open() reseeds it with the focus tab
     * and onTabOpened appends to it.
     */
    List<Button> tabBackStack;

    public ShopRefillFragment(EngineController engine, EngineController.FragmentStateType type)
    {
        super(engine, type);
        isInMainStack = true;
    }

    @Override
    public void close()
    {
        super.close();
    }

    @Override
    public void init()
    {
        super.init();
        tabBackStack = new ArrayList<Button>();

        topBarPinkDepressed = Color.valueOf("fd8578");
        topBarPink = Color.valueOf("c96a60");

        // Unit-sized rectangle at first; open() resizes it to the real banner strip before any
        // layout reads its height.
        bannerArea = new Rectangle(0f,0f,1f,1f);

        // Both scrollers route pre-render and render callbacks to this fragment through
        // ScrollerListener; only scroller1 gets setParentFragment.
        scroller1 = new Scroller(engine);
        scroller1.setParentFragment(this);
        scroller1.setRenderListener(this);
        scroller2 = new Scroller(engine);
        scroller2.setRenderListener(this);

        scroller2.setRenderListener(this);

        hardCurTable = new CardTable(engine);
        softCurTable = new CardTable(engine);
        // Both tables scroll and have auto height-fit disabled, so the heights passed to open()
        // alone decide their size.
        hardCurTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.SHOP_HARD_CUR_PURCHASABLES);
        hardCurTable.disableAutoHeightFit(true);
        hardCurTable.setCardShrinker(1.4f);
        softCurTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.SHOP_INTERNAL_PURCHASABLES);
        softCurTable.disableAutoHeightFit(true);
        softCurTable.setCardShrinker(1.4f);

        gemBannerRefillPlaceholder = new Button(engine,0,0,1,1,true);
        gumBannerRefillPlaceholder = new Button(engine,0,0,1,1,true);

        // Both tabs are togglable and wobble on press, with the darker pink as their normal colour
        // and the lighter pink as their pressed colour.
        tab1 = new Button(engine,0f,0f,1f,1f,true);
        tab1.setTexture(engine.game.assetProvider.shopTabBase);
        tab1.setColor(topBarPink);
        tab1.setColorDepressed(topBarPinkDepressed);
        tab1.setWobbleReact(true);
        tab1.setTogglable(true);
        tab1.setExtraIconSpacer(engine.mindim*0.08f);
        tab2 = new Button(engine,0f,0f,1f,1f,true);
        tab2.setTexture(engine.game.assetProvider.shopTabBase);
        tab2.setColor(topBarPink);
        tab2.setColorDepressed(topBarPinkDepressed);
        tab2.setWobbleReact(true);
        tab2.setTogglable(true);
        tab2.setExtraIconSpacer(engine.mindim*0.08f);

        // Each label is single-line and centred, and can shrink down to 30% of the extra-small
        // font scale to fit; its content is the localized tab name.
        tab1Label = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleXLarge*0.92f);
        tab1Label.setSingleLine(true);
        tab1Label.setAlign(Align.center);
        tab1Label.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.3f);
        tab1Label.setColor(engine.specializer.getShopButtonFontColor());
        tab1Label.setCenterVertically(true);
        tab1Label.setContent("");
        tab1Label.setSidePadding(0f);
        tab1Label.setTopPadding(0f);
        tab1Label.setBottomPadding(0f);
        tab1Label.setContent(engine.languageManager.getLang("GEMS"));
        tab1Sprite = new Sprite(engine.game.assetProvider.hardCur);

        tab2Label = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleXLarge*0.92f);
        tab2Label.setSingleLine(true);
        tab2Label.setAlign(Align.center);
        tab2Label.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.3f);
        tab2Label.setColor(engine.specializer.getShopButtonFontColor());
        tab2Label.setCenterVertically(true);
        tab2Label.setContent("");
        tab2Label.setSidePadding(0f);
        tab2Label.setTopPadding(0f);
        tab2Label.setBottomPadding(0f);
        tab2Label.setContent(engine.languageManager.getLang("GUM"));
        tab2Sprite = new Sprite(engine.game.assetProvider.softCur);

        // Tabs and scrollers are added in matching order; render and updateInput iterate tabs, and
        // open() iterates scrollers.
        tabs.add(tab1);
        tabs.add(tab2);

        scrollers.add(scroller1);
        scrollers.add(scroller2);

        pane1 = new Pane(engine);
        pane2 = new Pane(engine);

        Color bgColor = Color.valueOf("96ca4d");
        setBgTexture(engine.game.assetProvider.pane);
        setBgColor(bgColor);
        setTopBarVisible(false);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);

        tabTopWidthOverHeight = engine.game.assetProvider.shopTabGoldTop.getRegionWidth()/(float)engine.game.assetProvider.shopTabGoldTop.getRegionHeight();

        // Starts on the gems tab; open() schedules the same tab again each time.
        this.scheduleTabChange(tab1);

        this.setCloseVisible(false);
    }

    @Override
    public void loadContents()
    {
        SmartLog.log("ShopBuyHardFrag loadContents() scroller1? scroller2? "+(scroller == scroller1)+"/"+(scroller == scroller2));

        // The scroller height subtracts 1.1 tab heights and the banner, while the table opened
        // below subtracts 1.2 tab heights, leaving the table slightly shorter than its scroller.
        if(scroller == scroller1)
        {
            scroller.clear();
            scroller.init(currentBounds.x,currentBounds.y,currentBounds.width,currentBounds.height*1f-tabHeight*1.1f-bannerArea.height);
            scroller.initBlankPane(pane1,"",null);
            scroller.addPane(pane1);
            pane1.setBackgroundVisibility(false);
            pane1.setPaddingYTop(engine.mindim*0.05f);
            pane1.setRenderShapes(true);
            hardCurTable.onFocused();

            // First visit since open(): clear, size and seed the table, then request purchasables;
            // on later visits the existing cards are reopened with no network call.
            if(!firstHardCurGetOccurred)
            {
                hardCurTable.clear();
                hardCurTable.open(currentBounds.x,currentBounds.y,currentBounds.width,currentBounds.height*1f-tabHeight*1.2f-bannerArea.height);
                hardCurTable.loadInitialObjects();
                initialHardCurTilesGetPending = true;
                engine.netManager.getPurchasables("shop_hard");
            }
            else
            {
                hardCurTable.openCards();
                SmartLog.log("CharmListTileFrag loadContents() SCROLLER 1 SKIPPING CARD GET, FIRST GET OCCURRED");
            }

            // Set after either branch, so switching tabs back and forth reuses the loaded cards
            // until the next open().
            firstHardCurGetOccurred = true;
            hardCurTable.keepUpdatingUI();
        }
        else if(scroller == scroller2)
        {
            scroller.clear();
            scroller.init(currentBounds.x,currentBounds.y,currentBounds.width,currentBounds.height*1f-tabHeight*1.1f-bannerArea.height);
            scroller.initBlankPane(pane2,"",null);
            scroller.addPane(pane2);
            pane2.setBackgroundVisibility(false);
            pane2.setPaddingYTop(engine.mindim*0.05f);
            pane2.setRenderShapes(true);
            softCurTable.onFocused();

            if(!firstSoftCurGetOcurred)
            {
                softCurTable.clear();
                softCurTable.open(currentBounds.x,currentBounds.y,currentBounds.width,currentBounds.height*1f-tabHeight*1.2f-bannerArea.height);
                softCurTable.loadInitialObjects();
                // Unlike the hard-currency branch, no pending flag is set for this request.
                engine.netManager.getInternalPurchasables("shop_soft");
            }
            else
            {
                softCurTable.openCards();
                SmartLog.log("CharmListTileFrag loadContents() SCROLLER 2 SKIPPING CARD GET, FIRST GET OCCURRED");
            }

            firstSoftCurGetOcurred = true;
            softCurTable.keepUpdatingUI();
        }


        // These scroll limits apply to whichever scroller was just filled; if neither matched,
        // they still apply to the current scroller.
        scroller.setMaxScrollPortrait(2.05f);
        scroller.setMaxScrollLandscape(0.995f);

        scroller.scheduleUiUpdate();
    }

    @Override
    public void onAssetPathsForViewReceived(ISFSObject data)
    {
        super.onAssetPathsForViewReceived(data);

        // A banner is created only while its field is null, so later asset-path deliveries never
        // replace a banner that already exists.
        String gumRefillBannerPath = data.getUtfString("gum_refill_banner");
        String gemRefillBannerPath = data.getUtfString("gem_refill_banner");

        
        if(gumRefillBanner == null)
        {
            gumRefillBanner = new GenericCacheableImage(engine);
            gumRefillBanner.setLoadingPlaceholder(engine.assets.pane);
            gumRefillBanner.setImageName(gumRefillBannerPath);
            engine.assetCacher.loadCachableAsset(gumRefillBannerPath,gumRefillBanner);
        }
        if(gemRefillBanner == null)
        {
            gemRefillBanner = new GenericCacheableImage(engine);
            gemRefillBanner.setLoadingPlaceholder(engine.assets.pane);
            gemRefillBanner.setImageName(gemRefillBannerPath);
            engine.assetCacher.loadCachableAsset(gemRefillBannerPath,gemRefillBanner);
        }
    }

    @Override
    public void onFullyClosed()
    {
        // Focus is reset to the first tab and scroller, and the last-focus references are cleared
        // before base cleanup, so the next open starts from the gems tab.
        setFocusTab(tab1);
        setFocusScroller(scroller1);
        lastScroller = null;
        lastTab = null;
        super.onFullyClosed();
    }

    public void onInternalProductsReceived(List<StoreManager.InternalCurrencyPurchasableWrapper> wrappers)
    {
        SmartLog.log("ShopBuyHardFrag onProductsReceived");

        // Only the first wrapper is checked: the list goes to the soft-currency table only if it
        // is non-empty and that entry grants soft currency; empty lists or a zero first reward are
        // ignored.
        if(wrappers.size() > 0 && wrappers.get(0).soft_cur_reward > 0)
        {
            SmartLog.log("ShopBuyHardFrag onProductsReceived softCurTable!");
            softCurTable.onInternalPurchasables(wrappers, true);
            softCurTable.keepUpdatingUI();
            softCurTable.checkScrollCallbacks();
            scroller2.scheduleUiUpdate();
        }
    }

    public void onProductsReceived(List<StoreManager.StorePurchasable> products)
    {
        SmartLog.log("ShopBuyHardFrag onProductsReceived");

        // The list goes to the hard-currency table only if it is non-empty and its first product
        // is hard currency; any other list is ignored and leaves the pending flag set.
        if(products.size() > 0 && products.get(0).is_hard_currency)
        {
            SmartLog.log("ShopBuyHardFrag onProductsReceived hardCurTable!");
            initialHardCurTilesGetPending = false;
            hardCurTable.onHardCurPurchasables(products, true);
            hardCurTable.keepUpdatingUI();
            hardCurTable.checkScrollCallbacks();
            scroller1.scheduleUiUpdate();
        }
    }

    /**
     * Drawn before scroller content: a border strip along the fragment's bottom whose height is
     * 3.4% of its width, e.g. 480 wide gives about 16.3.
     */
    @Override
    public void onScrollerPreRenderCall(Scroller scroller, SpriteBatch batch, float delta, float slideOffset, float alpha)
    {
        batch.setColor(1f,1f,1f,1f);

        batch.draw
        (
            engine.game.assetProvider.shopBorderBottom,
            currentBounds.x,
            currentBounds.y,
            currentBounds.width,
            currentBounds.width * 0.034f
        );
    }
    @Override
    public void onScrollerUpdateInput(Scroller caller, float delta)
    {

    }
    @Override
    public synchronized void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float delta, float slideOffset, float alpha)
    {
        // Banner alpha is the scroller's alpha times navColor.a, which render sets from the active
        // table's scrolling alpha, so the banner fades with the navigation.
        if(scroller == scroller1)
        {
            if(gemRefillBanner != null)
            {
                gemRefillBanner.render
                (
                    batch,
                    delta,
                    bannerArea.x,
                    bannerArea.y,
                    bannerArea.width,
                    bannerArea.height,
                    alpha * navColor.a
                );
            }
            hardCurTable.render(batch,delta,slideOffset,alpha);
        }
        if(scroller == scroller2)
        {
            if(gumRefillBanner != null)
            {
                gumRefillBanner.render
                (
                    batch, 
                    delta, 
                    bannerArea.x, 
                    bannerArea.y, 
                    bannerArea.width, 
                    bannerArea.height, 
                    alpha * navColor.a
                );
            }
            softCurTable.render(batch,delta,slideOffset,alpha);
        }
    }

    @Override
    public void onSwipeLeft()
    {
        super.onSwipeLeft();
        // With only two tabs, a left swipe moves from gems to gum and does nothing on gum;
        // onSwipeRight mirrors this.
        if(this.focusTab == tab1)
        {
            scheduleTabChange(tab2);
        }
    }
    @Override
    public void onSwipeRight()
    {
        super.onSwipeRight();
        if(this.focusTab == tab2)
        {
            scheduleTabChange(tab1);
        }
    }

    @Override
    public void onTabOpened()
    {
        // Keeps the focused tab's table refreshing its UI, then records the tab in the back stack
        // once before the base handling runs.
        if(focusTab == tab1)
        {
            hardCurTable.keepUpdatingUI();
        }
        else if(focusTab == tab2)
        {
            softCurTable.keepUpdatingUI();
        }

        if(!tabBackStack.contains(focusTab))
        {
            tabBackStack.add(focusTab);
        }

        super.onTabOpened();
    }

    @Override
    public void open(boolean forceOpen)
    {
    	super.open(forceOpen);

        // The per-open fetch flags are cleared so loadContents below re-requests data for the
        // first tab.
        setTopLabelContent("");

        firstHardCurGetOccurred = false;
        firstSoftCurGetOcurred = false;
        initialHardCurTilesGetPending = false;
        engine.alertManager.alert(engine.languageManager.getLang("ALERT_REFILL_GEMS_GUM"));
        engine.assetCacherStore.getAssetsForViewIfNeeded(this,"shopRefill");


        if(firstOpen)
        {
            firstOpen = false;
        }

        scheduleTabChange(tab1);
        tabBackStack.clear();
        tabBackStack.add(focusTab);

        // Landscape uses the right half of the screen; portrait uses the whole screen.
        if(engine.landscape)
        {
            currentBounds.set
            (
                engine.width*0.5f,
                engine.height*0f,
                engine.width*0.5f,
                engine.height*1f
            );
        }
        else
        {
            currentBounds.set
            (
                engine.width*0f,
                engine.height*0f,
                engine.width*1f,
                engine.height*1f
            );
        }


        // 1.1% of the width; render draws a translucent black strip this wide down each side.
        sideBorderWidth = 0.011f * currentBounds.width;


        // The banner spans the full width at the top; a 1080x1920 portrait screen gives height
        // 1080/4.743 ≈ 227.7 at y ≈ 1692.3.
        bannerArea.setWidth(currentBounds.width);
        bannerArea.setHeight(currentBounds.width/bannerTopWidthOverHeight);
        bannerArea.setX(currentBounds.x);
        bannerArea.setY(currentBounds.y + currentBounds.height - bannerArea.height);


        gemBannerRefillPlaceholder.set(bannerArea.x,bannerArea.y,bannerArea.width,bannerArea.height);
        gumBannerRefillPlaceholder.set(bannerArea.x,bannerArea.y,bannerArea.width,bannerArea.height);

        // The close button is a square 9% of engine.mindim, inset from the top-right corner by 10%
        // of its own size.
        float closeTabSize = engine.mindim*0.09f;
        close.set(currentBounds.x+currentBounds.width*1f-closeTabSize*1.1f,currentBounds.y+currentBounds.height*1f-closeTabSize*1.1f,closeTabSize,closeTabSize,true);

        // Each tab takes half the width and sits directly below the banner.
        tab1.set
        (
            currentBounds.x+currentBounds.width*0f,
            currentBounds.y+currentBounds.height*1f-tabHeight*1f-bannerArea.height,
            currentBounds.width*0.5f,
            tabHeight,
            false
        );
        tab2.set
        (
            currentBounds.x+currentBounds.width*0.5f,
            currentBounds.y+currentBounds.height*1f-tabHeight*1f-bannerArea.height,
            currentBounds.width*0.5f,
            tabHeight,
            false
        );

        close.setWobbleReact(true);

        // The label covers 70% by 80% of its tab, offset 20% from the left and 7% from the bottom;
        // the icon is a square 48% of the label height, centred vertically, and render recomputes
        // its x each frame.
        tab1Label.setSizeForceResize(tab1.bounds.width*0.7f,tab1.bounds.height*0.8f);
        tab1Label.setPosition(tab1.bounds.x+tab1.bounds.width*0.2f,tab1.bounds.y+tab1.bounds.height*0.07f);
        float spriteWidth = tab1Label.getHeight()*0.48f;
        tab1Sprite.setSize(spriteWidth,spriteWidth);
        tab1Sprite.setPosition
        (
            tab1Label.getX(),
            tab1Label.getY()+tab1Label.getHeight()*0.5f-spriteWidth*0.5f
        );

        tab2Label.setSizeForceResize(tab2.bounds.width*0.7f,tab2.bounds.height*0.8f);
        tab2Label.setPosition(tab2.bounds.x+tab2.bounds.width*0.2f,tab2.bounds.y+tab2.bounds.height*0.07f);
        spriteWidth = tab2Label.getHeight()*0.48f;
        tab2Sprite.setSize(spriteWidth,spriteWidth);
        tab2Sprite.setPosition
        (
            tab2Label.getX(),
            tab2Label.getY()+tab2Label.getHeight()*0.5f-spriteWidth*0.5f
        );

        // Here the scrollers subtract exactly one tab height; loadContents then reinitialises the
        // current scroller with 1.1 tab heights.
        for(Scroller scroller : scrollers)
        {
            scroller.init(currentBounds.x,currentBounds.y,currentBounds.width,currentBounds.height*1f-tabHeight-bannerArea.height);
        }

        // Both tables are opened with 1.5 tab heights and then cleared; loadContents reopens a
        // table with 1.2 tab heights on its tab's first visit.
        hardCurTable.clear();
        hardCurTable.open(currentBounds.x,currentBounds.y,currentBounds.width,currentBounds.height*1f-tabHeight*1.5f-bannerArea.height);

        hardCurTable.clear();
        softCurTable.clear();
        softCurTable.open(currentBounds.x,currentBounds.y,currentBounds.width,currentBounds.height*1f-tabHeight*1.5f-bannerArea.height);

        softCurTable.clear();

        // Called last because it reads currentBounds, tabHeight and bannerArea.height, which are
        // set above.
        this.loadContents();

        scroller.updateUi();
    }

    @Override
    public void preload()
    {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float deltaTime)
    {
        super.render(batch, deltaTime);

        if(fullyOpen)
            engine.fragmentManager.setUsesStageArea(true);

        // tabAlpha resets to 1 each frame and then takes the active table's scrolling alpha; if
        // that alpha is below 1 and did not rise since the last frame (e.g. 0.9 then 0.8), the
        // engine schedules a scroller alpha decrease.
        lastTabAlpha = tabAlpha;
        tabAlpha = 1f;

        batch.begin();

        if(scroller == scroller1)
        {
            tabAlpha = hardCurTable.getScrollingMenuAlpha();
            if(lastTabAlpha >= tabAlpha && tabAlpha < 1)
            {
                engine.scheduleScrollerAlphaDecrease();
            }
            // navColor.a drives the banner, tab icons and close button alpha, so they fade
            // together with the active table.
            navColor.a = tabAlpha;
        }
        else if(scroller == scroller2)
        {
            tabAlpha = softCurTable.getScrollingMenuAlpha();
            if(lastTabAlpha >= tabAlpha && tabAlpha < 1)
            {
                engine.scheduleScrollerAlphaDecrease();
            }
            navColor.a = tabAlpha;
        }
        else
        {
            navColor.a = 1f;
        }

        engine.game.assetProvider.fontMain.setColor(0.1f,0.1f,0.1f,1f);


        // Height of the border under the tabs, from the full width divided by the tab-gilding
        // width-over-height ratio.
        float bottomBarHeight = currentBounds.width / engine.game.assetProvider.getTabGildingWoH();

        batch.setColor(0,0,0,0.22f);
        batch.draw
        (
            engine.game.assetProvider.pane,
            currentBounds.x,
            currentBounds.y,
            sideBorderWidth,
            currentBounds.height
        );
        batch.draw
        (
            engine.game.assetProvider.pane,
            currentBounds.x+currentBounds.width - sideBorderWidth,
            currentBounds.y,
            sideBorderWidth,
            currentBounds.height
        );

        // Ends as the last tab's bounds.y; both tabs share one y, so either gives the same border
        // position.
        float tabsBottomY = 0f;

        for(Button tab : tabs)
        {
            batch.setColor(1,1,1,1);
            tab.render(batch,deltaTime);

            batch.setColor(0f,0f,0f,0.4f);
            // A dark notch 1% of the tab width and 70% of its height is drawn at each side edge of
            // each tab.
            float notchWidth = tab.drawBounds.width * 0.01f;
            batch.draw
            (
                engine.game.assetProvider.pane,
                tab.drawBounds.x,
                tab.drawBounds.y,
                notchWidth,
                tab.drawBounds.height*0.7f
            );
            batch.draw
            (
                engine.game.assetProvider.pane,
                tab.drawBounds.x+tab.drawBounds.width - notchWidth,
                tab.drawBounds.y,
                notchWidth,
                tab.drawBounds.height*0.7f
            );
        }


        batch.setColor(1,1,1,1);
        for(Button tab : tabs)
        {
            float width = tab.drawBounds.width;
            // The gold cap's height keeps its texture aspect ratio, and it is aligned to the tab's
            // top edge.
            float height = width / tabTopWidthOverHeight;
            batch.draw
            (
                engine.game.assetProvider.shopTabGoldTop,
                tab.drawBounds.x,
                tab.drawBounds.y+tab.drawBounds.height-height,
                width,
                height
            );

            tabsBottomY = tab.bounds.y;
        }

        // Positioned 70% of its height below the tabs' bottom, so its upper 30% overlaps the tabs.
        batch.draw
        (
            engine.game.assetProvider.shopBorderBelowTabs,
            currentBounds.x,
            tabsBottomY - bottomBarHeight * 0.7f,
            currentBounds.width,
            bottomBarHeight
        );

        tab1Label.render(batch,deltaTime,1f);
        tab2Label.render(batch,deltaTime,1f);

        batch.setColor(1,1,1,navColor.a);

        // The icon sits just left of the centred text: label centre minus half the rendered text
        // width minus a 1.9% mindim gap minus the icon width; x 100, width 300, text 120, mindim
        // 1000, icon 40 gives 100+150-60-19-40 = 131.
        tab1Sprite.setX(tab1Label.getX()+tab1Label.getWidth()*0.5f-tab1Label.getRenderWidth()*0.5f-engine.mindim*0.019f-tab1Sprite.getWidth());
        tab1Sprite.draw(batch,1f);

        tab2Sprite.setX(tab2Label.getX()+tab2Label.getWidth()*0.5f-tab2Label.getRenderWidth()*0.5f-engine.mindim*0.019f-tab2Sprite.getWidth());
        tab2Sprite.draw(batch,1f);

        batch.setColor(1,1,1,navColor.a);
        close.renderWithAlpha(batch,deltaTime,1f);

        batch.end();
    }

    @Override
    public void updateClose(float deltaTime)
    {
        super.updateClose(deltaTime);
    }

    @Override
    public void updateInput(float deltaTime)
    {
        super.updateInput(deltaTime);

        // A tap on any tab schedules that tab, shows its alert and blocks close and content input
        // for this frame.
        boolean handleInput = true;

        for(Button tab : tabs)
        {
            if(tab.checkInput())
            {
                this.scheduleTabChange(tab);

                if(tab == tab1)
                {
                    engine.alertManager.alert(engine.languageManager.getLang("ALERT_GET_MORE_GEMS"));
                }
                if(tab == tab2)
                {
                    engine.alertManager.alert(engine.languageManager.getLang("ALERT_SPEND_GEM_RECEIVE_GUM"));
                }

                handleInput = false;
            }
        }

        if(!handleInput)
            return;

        // A tap on the close button, or holding it down, also stops input from reaching the
        // content.
        if(close.checkInputWide())
        {
            this.close();
            handleInput = false;
        }
        if(close.depressed)
            handleInput = false;


        if(!handleInput)
            return;

        if(handleInput)
        {
            // Only the current scroller's table and its banner hit area receive input.
            scroller.setScrollable(true);
            if(scroller == scroller1)
            {
                hardCurTable.updateInput(deltaTime);

                if(gemBannerRefillPlaceholder.checkInput())
                {
                    engine.alertManager.alert(engine.languageManager.getLang("ALERT_GET_MORE_GEMS"));
                }
            }
            if(scroller == scroller2)
            {
                softCurTable.updateInput(deltaTime);

                if(gumBannerRefillPlaceholder.checkInput())
                {
                    engine.alertManager.alert(engine.languageManager.getLang("ALERT_SPEND_GEM_RECEIVE_GUM"));
                }
            }
        }
        
    }

    @Override
    public void updateOpen(float deltaTime)
    {
        super.updateOpen(deltaTime);
    }

}
