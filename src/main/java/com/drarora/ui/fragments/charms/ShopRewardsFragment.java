/*
 * Shows a two-tab shop rewards panel: the first tab holds a reward wheel slide and the second a
 * video-ad quest slide, each in its own scroller and pane below a downloaded banner image. open()
 * sizes the panel, derives the banner, tab and scroller rectangles from it, then calls
 * loadContents(), which rebuilds only the scroller that is currently selected. render() draws in
 * layered passes over those rectangles: banner, side strips, tab bodies, gold tab tops, the border
 * under the tabs, labels, then the close button. updateInput() handles tab presses first, then the
 * close button, and only then forwards input to the scroller and the banner.
 */
package com.drarora.ui.fragments.charms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.TabbedFragment2Base;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;
import com.briradex.engine.ui.slides.SlideRewardWheel;
import com.briradex.engine.ui.slides.SlideVideoAdQuest;
import com.smartfoxserver.v2.entities.data.ISFSObject;

/**
 * The ScrollerListener callbacks are left empty, so the scrollers draw and take input without
 * extra hooks from this class.
 */
public class ShopRewardsFragment extends TabbedFragment2Base implements ScrollerListener {


    Button tab1;
    Button tab2;
    
    Scroller scroller1;
    Scroller scroller2;
    
    Pane pane1;
    Pane pane2;

    GenericCacheableImage shopRewardsBanner;
    Button rewardsBannerPlaceholder;
    /**
     * Fixed width-to-height ratio of the banner; open() divides the panel width by it, so a
     * 1000-wide panel gets a banner about 210.8 high.
     */
    float bannerTopWidthOverHeight = 4.743f;
    Rectangle bannerArea;

    GenericCacheableImage shopRewardsWheelBg;
    Color topBarPink;
    Color topBarPinkDepressed;

    /**
     * Width-to-height ratio of the gold tab-top art, set in init() and used in render() to scale
     * that strip to each tab's width.
     */
    float tabTopWidthOverHeight;
    /**
     * Width of the dark strips drawn at both side edges, recomputed in open() as 1.1% of the panel
     * width.
     */
    float sideBorderWidth;
    
    public ShopRewardsFragment(EngineController engineController, EngineController.FragmentStateType baseFragment) {

        super(engineController, baseFragment);
        this.isInMainStack = true;
    }

    @Override
    public void close() {
        super.close();
    }

    public GenericCacheableImage getBgImage() {
        return shopRewardsWheelBg;
    }

    @Override
    public void init() {
        super.init();
        topBarPink = Color.valueOf("7e5288");
        topBarPinkDepressed = Color.valueOf("a765b5");

        // Starts as a 1x1 placeholder; open() sizes it before loadContents() reads its height to
        // shrink the scrollers.
        bannerArea = new Rectangle(0,0,1,1);

        scroller1 = new Scroller(engine);
        scroller1.setParentFragment(this);
        scroller1.setRenderListener(this);
        
        scroller2 = new Scroller(engine);
        scroller2.setParentFragment(this);
        scroller2.setRenderListener(this);

        // Tap target laid over the banner; open() gives it the banner's rectangle and
        // updateInput() shows the earn-rewards alert when it is pressed.
        rewardsBannerPlaceholder = new Button(engine, 0,0,1,1,true);

        tab1 = new Button(engine,0,0,1,1,true);
        tab1.setTexture(engine.game.assetProvider.shopTabBase);
        tab1.setColor(topBarPink);
        tab1.setColorDepressed(topBarPinkDepressed);
        tab1.setWobbleReact(true);
        tab1.setLabel("Daily Bonus");
        tab1.setIconColor(Color.WHITE);
        tab1.setIgnoreIconForText(true);
        tab1.setTogglable(true);
        tab1.setExtraIconSpacer(engine.mindim*0.03f);
        tab1.registerWithBubble(BubbleGuide.BubbleType.SHOP_REWARDS_WHEEL_TAB,-1);
        // Offsets this tab's guide bubble by fractions of the smaller screen dimension so the
        // bubble sits clear of the tab edge.
        engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.SHOP_REWARDS_WHEEL_TAB,-1,engine.mindim*0.04f,engine.mindim*0.02f,0,0);

        tab2 = new Button(engine,0,0,1,1,true);
        tab2.setTexture(engine.game.assetProvider.shopTabBase);
        tab2.setColor(topBarPink);
        tab2.setColorDepressed(topBarPinkDepressed);
        tab2.setWobbleReact(true);
        tab2.setLabel("Quests");
        tab2.setIconColor(Color.WHITE);
        tab2.setIgnoreIconForText(true);
        tab2.setTogglable(true);
        tab2.setExtraIconSpacer(engine.mindim*0.03f);
        tab2.registerWithBubble(BubbleGuide.BubbleType.SHOP_REWARDS_QUEST_TAB,-1);
        engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.SHOP_REWARDS_QUEST_TAB,-1,engine.mindim*0.04f,engine.mindim*0.02f,0,0);

        // Render loops run in this list order, so the second tab's y is the one left in
        // yBottomOfTabs.
        tabs.add(tab1);
        tabs.add(tab2);

        // The scrollers are added in the same order as the tabs.
        scrollers.add(scroller1);
        scrollers.add(scroller2);

        pane1 = new Pane(engine);
        pane2 = new Pane(engine);

        Color bgColor = Color.valueOf("e4ff79");
        setBgTexture(engine.game.assetProvider.pane);
        setBgColor(bgColor);
        // render() takes the alpha of navColor for the banner and close button, so both fade with
        // it.
        navColor = bgColor;
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        setTopBarVisible(false);

        tabTopWidthOverHeight =   ((float)engine.game.assetProvider.shopTabGoldTop.getRegionWidth())/engine.game.assetProvider.shopTabGoldTop.getRegionHeight();
    }

    @Override
    public void loadContents() {

        // Each branch clears and re-inits its scroller before adding a new slide, so calling this
        // again rebuilds the content instead of stacking slides. Scroller height is the panel
        // height minus 1.1 tab heights minus the banner: 1600 - 110 - 200 = 1290 for tabHeight 100
        // and banner height 200.
        if(scroller == scroller1) {
            scroller.clear();
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1.0f - tabHeight * 1.1f - bannerArea.height);

            scroller.initBlankPane(pane1,"",null);
            scroller.addPane(pane1);
            pane1.setBackgroundVisibility(false);
            pane1.setPaddingYTop(engine.mindim * 0.01f);
            pane1.setRenderShapes(true);

            SlideRewardWheel shopRewardsSpinner = new SlideRewardWheel(engine);
            shopRewardsSpinner.init(pane1);
            pane1.addSlide(shopRewardsSpinner);
        }
        else if(scroller == scroller2) {

            // Quest availability is requested from the server every time the quests tab content is
            // rebuilt.
            engine.netManager.checkQuestAvailability();

            scroller.clear();
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1.0f - tabHeight * 1.1f - bannerArea.height);

            scroller.initBlankPane(pane2,"",null);
            scroller.addPane(pane2);
            pane2.setBackgroundVisibility(false);
            pane2.setPaddingYTop(engine.mindim * 0.1f);


            SlideVideoAdQuest videoAdQuest = new SlideVideoAdQuest(engine);
            videoAdQuest.init(pane2);
            pane2.addSlide( videoAdQuest);
        }

        // These limits and the UI refresh apply to whichever scroller is current, even when it
        // matched neither branch above.
        scroller.setMaxScrollPortrait(2.05f);
        scroller.setMaxScrollLandscape(0.995f);
        scroller.updateUi();
    }

    @Override
    public void onAssetPathsForViewReceived(ISFSObject params) {
        super.onAssetPathsForViewReceived(params);

        String bannerImage = params.getUtfString("shop_rewards_banner_rewards");

        // The banner image is created and queued for loading only on the first callback; later
        // callbacks keep the existing image.
        if(shopRewardsBanner == null) {
            shopRewardsBanner = new GenericCacheableImage(engine);
            shopRewardsBanner.setLoadingPlaceholder(engine.assets.pane);
            shopRewardsBanner.setImageName(bannerImage);
            engine.assetCacher.loadCachableAsset(bannerImage,shopRewardsBanner);
        }
    }

    @Override
    public void onFullyClosed() {
        // After a full close the panel resets to the first tab and drops the previous tab and
        // scroller, so the next open starts on the daily bonus tab.
        setFocusTab(tab1);
        setFocusScroller(scroller1);
        lastScroller = null;
        lastTab = null;
        super.onFullyClosed();
    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);

        engine.netManager.getShopDailyRewardsStatus();
        engine.alertManager.alert(engine.languageManager.getLang("ALERT_EARN_REWARDS"));

        setTopLabelContent("");
        engine.assetCacherStore.getAssetsForViewIfNeeded(this, "shopRewards");

        // Only the first open schedules the wheel tab; later opens keep whatever tab was selected.
        if(firstOpen) {
            scheduleTabChange(tab1);
            firstOpen = false;
        }

        engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SHOP_REWARDS, -1);

        // In landscape the panel takes the right half of the screen; in portrait it fills the
        // screen.
        if(engine.landscape) {
            currentBounds.set(engine.width*0.5f, engine.height*0, engine.width*.5f, engine.height*1f);
        }
        else {
            currentBounds.set(engine.width*0, engine.height*0, engine.width*1f, engine.height*1f);
        }

        sideBorderWidth = 0.011f * currentBounds.width;

        bannerArea.setWidth(currentBounds.width);
        bannerArea.setHeight(currentBounds.width/ bannerTopWidthOverHeight);
        bannerArea.setX(currentBounds.x);
        // With y growing upward, this places the banner flush with the panel's top edge.
        bannerArea.setY(currentBounds.y + currentBounds.height - bannerArea.height);

        rewardsBannerPlaceholder.set(bannerArea.x,bannerArea.y,bannerArea.width,bannerArea.height);

        float buttonSize = engine.mindim * 0.09f;

        // The close button is a square of 9% of the smaller screen dimension, inset by 10% of its
        // size from the top-right corner. It is hidden by setCloseVisible(false) below.
        close.set(currentBounds.x + currentBounds.width*1f - buttonSize *1.1f, currentBounds.y + currentBounds.height *1f - buttonSize *1.1f, buttonSize, buttonSize,true);
        // Both tabs sit directly under the banner at half the panel width each, the second
        // starting at the midpoint.
        tab1.set(currentBounds.x + 0*currentBounds.width, currentBounds.y + currentBounds.height *1f - tabHeight - bannerArea.height, currentBounds.width*.5f, tabHeight, false);
        tab2.set(currentBounds.x + .5f*currentBounds.width, currentBounds.y + currentBounds.height *1f - tabHeight - bannerArea.height, currentBounds.width*.5f, tabHeight, false);
        close.setWobbleReact(true);

        // Every scroller is sized here so that switching tabs finds a laid-out scroller;
        // loadContents() then rebuilds only the current one.
        for(Scroller scroller :scrollers) {
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1.0f - tabHeight * 1.1f - bannerArea.height);
        }

        loadContents();
        setCloseVisible(false);
        scroller.updateUi();
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float delta) {

        super.render(batch, delta);

        if(fullyOpen) {
            engine.fragmentManager.setUsesStageArea(true);
        }

        batch.begin();


        if(shopRewardsBanner != null) {
            batch.setColor(1, 1, 1, navColor.a);
            shopRewardsBanner.render(batch,delta,bannerArea.x, bannerArea.y, bannerArea.width, bannerArea.height,navColor.a);
        }

        float yBottomOfTabs = 0;

        // Translucent black strips along both side edges of the panel.
        batch.setColor(0,0,0, 0.22f);
        batch.draw(engine.game.assetProvider.pane,currentBounds.x, currentBounds.y, sideBorderWidth, currentBounds.height);
        batch.draw(engine.game.assetProvider.pane,currentBounds.x + currentBounds.width - sideBorderWidth, currentBounds.y, sideBorderWidth, currentBounds.height);

        engine.game.assetProvider.fontMain.setColor(0.1f,0.1f,0.1f,1f);

        for (Button b : tabs) {
            batch.setColor(1, 1, 1, 1);
            b.render(batch, delta);
            batch.setColor(0, 0, 0, .4f);
            float borderThickness = b.drawBounds.width*0.01f;
            batch.draw(engine.game.assetProvider.pane,b.drawBounds.x, b.drawBounds.y, borderThickness, b.drawBounds.height*0.7f);
            batch.draw(engine.game.assetProvider.pane,b.drawBounds.x + b.drawBounds.width - borderThickness, b.drawBounds.y, borderThickness, b.drawBounds.height*0.7f);
        }

        batch.setColor(1, 1, 1, 1);

        // The gold tops go in a second pass so they cover both tab bodies; its height follows the
        // art ratio, e.g. a 500-wide tab with ratio 10 gets a 50-high strip.
        for (Button b : tabs) {
            float tabGoldingHeight =    b.drawBounds.width/tabTopWidthOverHeight;
            batch.draw(engine.game.assetProvider.shopTabGoldTop,b.drawBounds.x, b.drawBounds.y + b.drawBounds.height - tabGoldingHeight, b.drawBounds.width,tabGoldingHeight);
            yBottomOfTabs = b.bounds.y;
        }

        // The border under the tabs is scaled to the panel width and shifted down by 70% of its
        // height so it overlaps the bottom of the tabs.
        float borderHeight = currentBounds.width/ engine.game.assetProvider.getTabGildingWoH();
        batch.draw(engine.game.assetProvider.shopBorderBelowTabs,currentBounds.x, yBottomOfTabs- borderHeight*0.7f,currentBounds.width, borderHeight);

        // Labels are drawn last among the tab layers so the gold tops and border don't cover them.
        for (Button b : tabs) {
            b.renderText(batch, engine.game.assetProvider.fontMain, .63f, engine.game.assetProvider.fontScaleLarge *0.8f);
        }

        batch.setColor(1, 1, 1, navColor.a);
        close.renderWithAlpha(batch,delta,1);
        batch.setColor(1, 1, 1, 1);
        // Bottom border art is 3.4% of the panel width high, tied to the bottom edge.
        batch.draw(engine.game.assetProvider.shopBorderBottom, currentBounds.x, currentBounds.y,currentBounds.width, currentBounds.width*0.034f);

        batch.end();
    }

    public void onSpinFinished() {

    }

    /**
     * Switches to the wheel tab through the same scheduled change used by taps and swipes.
     */
    public void transitionToDailyShopRewardSpinner() {
        scheduleTabChange(tab1);
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // A tab press or a pressed or held close button stops input from reaching the scroller and
        // banner in the same frame.
        boolean allowChildInput = true;

        for(Button b : tabs) {
            if(b.checkInput()) {
                scheduleTabChange(b);
                allowChildInput = false;

                // Pressing the daily bonus tab also shows the collect-daily-reward alert.
                if(b == tab1) {
                    engine.alertManager.alert(engine.languageManager.getLang("ALERT_COLLECT_DAILY_REWARD"));
                }
            }
        }

        if(!allowChildInput) {
            return;
        }

        if(close.checkInputWide()) {
            close();
            allowChildInput = false;
        }

        // While the close button is held down, input to the scroller is also blocked.
        if(close.depressed) {
            allowChildInput = false;
        }

        if(!allowChildInput) {
            return;
        }

        scroller.updateInput(delta);

        if(rewardsBannerPlaceholder.checkInput()) {
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_EARN_REWARDS"));
        }
    }

    @Override
    public synchronized void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float delta, float slideOffset, float alpha) {

    }

    @Override
    public void onScrollerPreRenderCall(Scroller scroller, SpriteBatch batch, float delta, float slideOffset, float alpha) {

    }

    @Override
    public void onScrollerUpdateInput(Scroller scroller, float delta) {

    }

    @Override
    public void onSwipeLeft() {
        super.onSwipeLeft();
        // Swiping left moves only from the first tab to the second; swiping right only goes back.
        if(focusTab == tab1) {
            scheduleTabChange(tab2);
        }
    }

    @Override
    public void onSwipeRight() {
        super.onSwipeRight();
        if(focusTab == tab2) {
            scheduleTabChange(tab1);
        }
    }

    @Override
    public void onTabOpened() {
        super.onTabOpened();
    }

}
