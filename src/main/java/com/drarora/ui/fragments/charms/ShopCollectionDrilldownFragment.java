/*
 * Shows one user's collection as two scrolling card tables, charms on the first tab and items on
 * the second, under a banner image picked by the store manager's drilldown type. open lays out the
 * banner, tabs, name label, scrollers and tables from the screen size, picks the tab for the
 * drilldown type, resets the fetch flags and then calls loadContents. loadContents rebuilds only
 * the focused scroller and either requests a table's first page or reopens cards it already
 * fetched. Results reach a table through onNewUserCharms or onNewUserItems only while that table's
 * scroller has focus. render draws the banner, label, close button and borders, and fades them
 * with the focused table's scrolling-menu alpha.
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
import com.briradex.engine.network.NetIntent;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.orm.UserItem;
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

public class ShopCollectionDrilldownFragment extends TabbedFragment2Base implements ScrollerListener {

	
	public Button tab1, tab2;
	Sprite tab1Sprite, tab2Sprite;
	Label unLabel, tab1Label, tab2Label;
	Rectangle bannerArea;
	Rectangle area1;
	Rectangle area2;
	/**
	 * Holds area1 then area2; open stacks them from the top of the bounds in this order, so the
	 * order decides which area sits under the banner.
	 */
	List<Rectangle> allAreas;
	/**
	 * Tabs opened since the last open, each at most once; open resets it to the focused tab.
	 */
	List<Button> tabBackStack;
	Color topBarPink, topBarPinkDepressed;
	CardTable allCharmsTable, allItemsTable;
	Scroller scroller1, scroller2;
	/**
	 * Kept between 0 and 1 and shared by both scrollers: it drops by 3 per second once the focused
	 * table has been scrolled and rises by 3 per second otherwise; open sets it back to 1.
	 */
	float searchScrollAlphaFactor;
	float sideBorderWidth;
	float threadWidth;
	float threadX;
	/**
	 * True for the charms, level and valor drilldowns and false for items; any other drilldown
	 * type leaves the previous value.
	 */
	boolean isCharmsDrilldown;
	float tabTopWidthOverHeight;
	GenericCacheableImage shopBannerAchCharms;
	GenericCacheableImage shopBannerAchLevel;
	GenericCacheableImage shopBannerAchValor;
	GenericCacheableImage shopBannerAchItems;
	Pane emptyWallPane;

	/**
	 * Null until onAssetPathsForViewReceived stores the banner paths; open and checkBannerLoaded
	 * test only this path to decide whether the paths are known.
	 */
	String achCharmsAssetPath;
	String achLevelAssetPath;
	String achValorAssetPath;
	String achItemsAssetPath;
	
	/**
	 * tabAlpha from the previous frame, compared with the new value to see whether the menu alpha
	 * is falling.
	 */
	float lastTabAlpha;
	float tabAlpha;
	UserCG focusUser;
	/**
	 * While true, loadContents reopens the cached charm cards instead of requesting them again;
	 * open and close clear it.
	 */
	boolean firstCharmsGetOccurred;
	/**
	 * Set when the first charm request goes out, cleared by any charm result and by open.
	 */
	boolean initialCharmTilesGetPending;
	
	/**
	 * Items counterpart of firstCharmsGetOccurred; open and reloadItems clear it.
	 */
	boolean firstItemsGetOcurred;
	

	public ShopCollectionDrilldownFragment(EngineController engine,
			EngineController.FragmentStateType startType) {
		super(engine, startType);
		this.isInMainStack = true;
	}
	/**
	 * Creates and starts loading the banner image for the current drilldown type only. A banner
	 * whose field is already set is left alone, so repeated calls start no second load; the other
	 * three banners stay untouched until their type is selected.
	 */
	private void checkBannerLoaded() {
		if (achCharmsAssetPath == null)
			return;
		
		
		if (engine.storeManager.achDrilldownType == StoreManager.AchDrilldownType.ACH_CHARMS) {
			if (this.shopBannerAchCharms == null) {
				this.shopBannerAchCharms = new GenericCacheableImage(engine);
				this.shopBannerAchCharms.setLoadingPlaceholder(engine.assets.pane);
				this.shopBannerAchCharms.setImageName(this.achCharmsAssetPath);
				// make this call to load that image directly
				engine.assetCacher.loadCachableAsset(achCharmsAssetPath, this.shopBannerAchCharms);	

			}
		}
		else if (engine.storeManager.achDrilldownType == StoreManager.AchDrilldownType.ACH_LEVEL) {
			if (this.shopBannerAchLevel == null) {
				this.shopBannerAchLevel = new GenericCacheableImage(engine);
				this.shopBannerAchLevel.setLoadingPlaceholder(engine.assets.pane);
				this.shopBannerAchLevel.setImageName(this.achLevelAssetPath);
				// make this call to load that image directly
				engine.assetCacher.loadCachableAsset(achLevelAssetPath, this.shopBannerAchLevel);	
			}
		}
		else if (engine.storeManager.achDrilldownType == StoreManager.AchDrilldownType.ACH_VALOR) {
			if (this.shopBannerAchValor == null) {
				this.shopBannerAchValor = new GenericCacheableImage(engine);
				this.shopBannerAchValor.setLoadingPlaceholder(engine.assets.pane);
				this.shopBannerAchValor.setImageName(this.achValorAssetPath);
				// make this call to load that image directly
				engine.assetCacher.loadCachableAsset(achValorAssetPath, this.shopBannerAchValor);	
			}
		}
		else if (engine.storeManager.achDrilldownType == StoreManager.AchDrilldownType.ACH_ITEMS) {
			if (this.shopBannerAchItems == null) {
				this.shopBannerAchItems = new GenericCacheableImage(engine);
				this.shopBannerAchItems.setLoadingPlaceholder(engine.assets.pane);
				this.shopBannerAchItems.setImageName(this.achItemsAssetPath);
				// make this call to load that image directly
				engine.assetCacher.loadCachableAsset(achItemsAssetPath, this.shopBannerAchItems);	
			}
		}
	
	}
	
	/**
	 * Banner width over height; for a 1080-wide screen open makes the banner 1080 / 4.695652 = 230
	 * tall.
	 */
	float bannerTopWidthOverHeight = 4.695652f;
	
	@Override
	public void close() {
		super.close();
		// Only the charm flag is cleared here; the item flag is reset on the next open.
		firstCharmsGetOccurred = false;
	}

	@Override
	public void init() {
		super.init();
		this.tabTime = 0.3f;
		this.tabBackStack = new ArrayList<Button>();
		allAreas = new ArrayList<Rectangle>();
		topBarPink = Color.valueOf("7e5288");
		topBarPinkDepressed = Color.valueOf("a765b5");
		bannerArea = new Rectangle(0, 0, 1, 1);
		// only init widgets here
		
		this.scroller1 = new Scroller(engine);
		 scroller2 = new Scroller(engine);
		 
		 scroller1.setRenderListener(this);
		 scroller2.setRenderListener(this);
		 
		 allCharmsTable = new CardTable(engine);
		allItemsTable = new CardTable(engine);
		// Both tables page by scrolling with auto height fit turned off; each fetches its cards
		// with its own net intent, user charms for the first and user shop items for the second.
		allCharmsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.USER_CHARMS);
		allCharmsTable.disableAutoHeightFit(true);
		allCharmsTable.setPopulateNetIntent(NetIntent.GETTING_USER_CHARMS);
		
		 allItemsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.SHOP_ITEMS);
		 allItemsTable.disableAutoHeightFit(true);
		allItemsTable.setPopulateNetIntent(NetIntent.GETTING_USER_SHOP_ITEMS);
		
		
		tab1 = new Button(engine, 0, 0, 1, 1, true);
		tab1.setTexture(engine.game.assetProvider.shopTabBase);
		tab1.setColor(topBarPink);
		tab1.setColorDepressed(topBarPinkDepressed);
		tab1.setWobbleReact(true);
		
		
		
		tab1.setLabel("Charms");
		tab1.setIconColor(Color.WHITE);
		tab1.setIgnoreIconForText(true);
		tab1.setTogglable(true);
		tab1.setExtraIconSpacer(engine.mindim * 0.03f);
		
		
		this.tab2 = new Button(engine, 0, 0, 1, 1, true);
		tab2.setTexture(engine.game.assetProvider.shopTabBase);
		tab2.setColor(topBarPink);
		tab2.setColorDepressed(topBarPinkDepressed);
		tab2.setWobbleReact(true);
		tab2.setLabel("Items");
		
		tab2.setIconColor(Color.WHITE);
		tab2.setIgnoreIconForText(true);
		tab2.setTogglable(true);
		tab2.setExtraIconSpacer(engine.mindim * 0.03f);
	
		tab1Label = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * 0.92f);
		tab1Label.setSingleLine(true);
		tab1Label.setAlign(Align.center);	
		tab1Label.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.3f);
		tab1Label.setColor(engine.specializer.getShopButtonFontColor());
		tab1Label.setCenterVertically(true);
		tab1Label.setContent("");
		tab1Label.setSidePadding(0);
		tab1Label.setTopPadding(0);
		tab1Label.setBottomPadding(0);
		tab1Label.setContent("Charms");
		tab1Sprite = new Sprite(engine.game.assetProvider.shopCardStack);
		
		tab2Label = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * 0.92f);
		tab2Label.setSingleLine(true);
		tab2Label.setAlign(Align.center);	
		tab2Label.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.3f);
		tab2Label.setColor(engine.specializer.getShopButtonFontColor());
		tab2Label.setCenterVertically(true);
		tab2Label.setContent("");
		tab2Label.setSidePadding(0);
		tab2Label.setTopPadding(0);
		tab2Label.setBottomPadding(0);
		tab2Label.setContent("Items");
		tab2Sprite = new Sprite(engine.game.assetProvider.itemStack);
		
		
		// Placeholder rectangles; open gives them their real sizes and positions.
		area1 = new Rectangle(0,0,1,1);
		area2 = new Rectangle(0,0,1,1);
		
		allAreas.add(area1);
		allAreas.add(area2);
		
		// Registered with the base class lists, tab1 and scroller1 first, then tab2 and scroller2.
		this.tabs.add(tab1);
		this.tabs.add(tab2);
		this.scrollers.add(scroller1);
		this.scrollers.add(scroller2);
		
		 emptyWallPane = new Pane(engine);
		
		this.closeVisible = true;

		Color navColor = Color.valueOf("f3686d");
		
		
		
		unLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge);
		unLabel.setColor(Color.WHITE);
		unLabel.setBackgroundColor(new Color(0,0,0,0.3f));
		unLabel.setAlign(Align.center);
		unLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		unLabel.setCenterVertically(true);

		
		// final stuff
		this.setBgTexture(engine.game.assetProvider.pane);
		this.setBgColor(navColor);
		this.navColor = navColor;
		
		close.setTexture(engine.game.assetProvider.shopCloseFragment);	
		// Cast to float so the width-over-height ratio of the tab texture region is not cut by
		// integer division.
		tabTopWidthOverHeight = 
				
				engine.game.assetProvider.shopTabGoldTop.getRegionWidth() / (float)engine.game.assetProvider.shopTabGoldTop.getRegionHeight();

		 setCloseVisible(false);
		 
		// Charms tab is the default focus; open later picks the tab from the drilldown type.
		this.scheduleTabChange(tab1);
		setTopBarVisible(false);
		
	}
	
	

	@Override
	public synchronized void loadContents() {
		
		SmartLog.log("collectionDrilldown loadContents()");
			// Space taken above a scroller; since open sets tabHeight to 0, a 230-tall banner
			// gives an offset of 230 and a scroller height of bounds height minus 230. mul stays
			// 1.
			float bannerHeightOffset = tabHeight * 1.2f + this.bannerArea.height;
			float mul = 1.0f;
			// Only the branch for the focused scroller runs; it clears the scroller and gives it
			// the empty wall pane as its only pane before the table is set up.
			if (this.scroller == this.scroller1) {
				this.scroller.clear();
				this.scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * mul - bannerHeightOffset);				
				this.scroller.initBlankPane(emptyWallPane, "", null);
				this.scroller.addPane(emptyWallPane);
				emptyWallPane.setBackgroundVisibility(false);
				emptyWallPane.setPaddingYTop(engine.mindim * 0.04f);
				allCharmsTable.onFocused();
				// First load since open: the table is cleared, opened at the scroller's size and
				// asked for its first page, and the charm request is marked as pending. Later
				// loads reopen the cards already held without a new request.
				if (!firstCharmsGetOccurred) {
				
					this.allCharmsTable.clear();
					
					this.allCharmsTable.open(this.currentBounds.x, this.currentBounds.y, 
							this.currentBounds.width, this.currentBounds.height * mul - bannerHeightOffset);
					this.initialCharmTilesGetPending = true;
					SmartLog.log("collectionDrilldown calling loadInitialObjects");
					allCharmsTable.loadInitialObjects();
				}
				else {
					allCharmsTable.openCards();
					
					SmartLog.log("collectionDrilldown loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
				}
				// Set after either branch, so tab switches and setRequestFinished skip the fetch
				// until open, close or reloadItems clear the flag.
				firstCharmsGetOccurred = true;
				this.allCharmsTable.keepUpdatingUI();

			}
			if (this.scroller == this.scroller2) {
				
				this.scroller.clear();
				this.scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * mul - bannerHeightOffset);
				this.scroller.initBlankPane(emptyWallPane, "", null);
				this.scroller.addPane(emptyWallPane);
				emptyWallPane.setBackgroundVisibility(false);
				emptyWallPane.setPaddingYTop(engine.mindim * 0.04f);
				allItemsTable.onFocused();
				// Same first-load test for items; reloadItems clears this flag to force a new
				// request.
				if (!firstItemsGetOcurred) {
					
					this.allItemsTable.clear();
					
					this.allItemsTable.open(this.currentBounds.x, this.currentBounds.y, 
							this.currentBounds.width, this.currentBounds.height * mul - bannerHeightOffset);
					SmartLog.log("collectionDrilldown calling loadInitialObjects");
					allItemsTable.loadInitialObjects();
				}
				else {
					allItemsTable.openCards();
					
					SmartLog.log("collectionDrilldown loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
				}
				this.firstItemsGetOcurred = true;
				this.allItemsTable.keepUpdatingUI();
						
			}
			
			// Runs for whichever scroller has focus, even when neither branch above matched it.
			this.scroller.updateUi();
	}

	@Override
	public void onAssetPathsForViewReceived(ISFSObject params) {
		super.onAssetPathsForViewReceived(params);
		// Four banner paths come in together; checkBannerLoaded runs after they are stored, so the
		// banner for the current type is created at once.
		this.achCharmsAssetPath = params.getUtfString("shop_ach_charms_banner");
		this.achLevelAssetPath = params.getUtfString("shop_ach_level_banner");
		this.achValorAssetPath = params.getUtfString("shop_ach_valor_banner");
		this.achItemsAssetPath = params.getUtfString("shop_ach_items_banner");
		checkBannerLoaded();
	}


	@Override
	public void onFullyClosed() {
		// Leaves tab1 and scroller1 focused with no previous tab or scroller recorded before the
		// base class finishes closing.
		setFocusTab(tab1);
		this.setFocusScroller(scroller1);
		this.lastScroller = null;
		this.lastTab = null;
		super.onFullyClosed();
	}

	public synchronized void onNewUserCharms(final List<UserCharm> userCharms, final boolean maxReached) {							
		SmartLog.log("CharmListTilesFrag onNewUserCharms size: " + userCharms.size());
		SmartLog.log("CharmListTilesFrag onNewUserCharms maxReached: " + maxReached);
		// The pending flag is cleared even when the result is dropped below.
		this.initialCharmTilesGetPending = false;
		// Charms are passed on only while the charms scroller has focus; a result that arrives
		// while the items tab has focus is not stored in the table.
		if (this.scroller == scroller1) {
			allCharmsTable.onNewUserCharms(userCharms, maxReached);
			allCharmsTable.keepUpdatingUI();
			allCharmsTable.checkScrollCallbacks();
		}
	}
	public synchronized void onNewUserItems(final List<UserItem> userItems, final boolean maxReached) {							
		SmartLog.log("CharmListTilesFrag onNewUserItems size: " + userItems.size());
		SmartLog.log("CharmListTilesFrag onNewUserItems maxReached: " + maxReached);
		// Items are passed on only while the items scroller has focus.
		if (this.scroller == scroller2) {
			allItemsTable.onNewUserItems(userItems, maxReached);
			allItemsTable.keepUpdatingUI();
			allItemsTable.checkScrollCallbacks();
		}
	}

	@Override
	public synchronized void onScrollerPreRenderCall(Scroller scroller,
			SpriteBatch batch, float delta, float slideOffset,
			float alpha) {
		batch.setColor(1,1,1,1);
		
		// Bottom border strip across the full width, 3.4% of the width tall: about 36.7 for a
		// width of 1080.
		batch.draw(this.engine.game.assetProvider.shopBorderBottom, 
				currentBounds.x, currentBounds.y, currentBounds.width,
				currentBounds.width * 0.034f);
	}

	@Override
	public synchronized void onScrollerRenderCall(Scroller scroller,
			SpriteBatch batch, float delta, float slideOffset,
			float alpha) {
		
		
		if (scroller == scroller1) {
			
			if (this.allCharmsTable.hasTableBeenScrolled()) {
				
				// At 60 frames per second delta is about 0.0167, so each frame moves the factor by
				// 0.05 and a full fade from 1 to 0 takes 20 frames.
				searchScrollAlphaFactor -= delta * 3;
				if (searchScrollAlphaFactor < 0)
					searchScrollAlphaFactor = 0;
			}
			else {
				searchScrollAlphaFactor += delta * 3;
				if (searchScrollAlphaFactor > 1)
					searchScrollAlphaFactor = 1;
			}
			
			allCharmsTable.render(batch, delta, slideOffset, alpha);
		}
		if (scroller == scroller2) {
			
			if (this.allItemsTable.hasTableBeenScrolled()) {
				
				searchScrollAlphaFactor -= delta * 3;
				if (searchScrollAlphaFactor < 0)
					searchScrollAlphaFactor = 0;
			}
			else {
				searchScrollAlphaFactor += delta * 3;
				if (searchScrollAlphaFactor > 1)
					searchScrollAlphaFactor = 1;
			}
			
			allItemsTable.render(batch, delta, slideOffset, alpha);
		}
		
	}



	@Override
	public synchronized void onScrollerUpdateInput(Scroller scroller,
			float delta) {
		
	}

	
	@Override
	public void onSwipeLeft() {
		super.onSwipeLeft();
	}
	
	@Override
	public void onSwipeRight() {
		super.onSwipeRight();
	}

	
	@Override
	public void onTabOpened() {
		// Keeps the table of the newly focused tab updating its UI.
		if (this.focusTab == this.tab1)
			allCharmsTable.keepUpdatingUI();
		else if (this.focusTab == this.tab2)
			allItemsTable.keepUpdatingUI();
		
		// contains keeps the back stack free of duplicates when a tab is reopened.
		if (!this.tabBackStack.contains(this.focusTab))
			this.tabBackStack.add(focusTab);
		super.onTabOpened();
	}

	@Override
	public synchronized void open(boolean forceOpen) {
		
		// A second open while the fragment is opening or already open is ignored unless it is
		// forced.
		if ((opening || fullyOpen) && !forceOpen)
			return;
		super.open(forceOpen);
		// Without known banner paths, asks the asset cacher store for the paths of view
		// "shopCollectDrill"; otherwise the banner for the current type is created if still
		// missing.
		if (this.achCharmsAssetPath == null) {
			// request the banner asset paths for this view
			this.engine.assetCacherStore.getAssetsForViewIfNeeded(this, "shopCollectDrill");
		}
		else  {
			this.checkBannerLoaded();
		}
		if (engine.storeManager.achDrilldownType == StoreManager.AchDrilldownType.ACH_CHARMS)
			isCharmsDrilldown = true;
		else if (engine.storeManager.achDrilldownType == StoreManager.AchDrilldownType.ACH_LEVEL) 
			isCharmsDrilldown = true;
		else if (engine.storeManager.achDrilldownType == StoreManager.AchDrilldownType.ACH_VALOR) 
			isCharmsDrilldown = true;
		else if (engine.storeManager.achDrilldownType == StoreManager.AchDrilldownType.ACH_ITEMS) 
			isCharmsDrilldown = false;
		
		// Charm drilldowns set the store manager to collection listening, focus tab1 and scope the
		// charm table to the drilldown user; the populate extra id is 1 when the collection valor
		// flag is set and 0 otherwise.
		if (isCharmsDrilldown) {
			engine.storeManager.setCharmTableListeningCollection();
			this.scheduleTabChange(this.tab1);
			allCharmsTable.setFocusUserId(engine.storeManager.getCollectionDrilldownUserId());
			if (engine.storeManager.getCollectionDrilldownCharmValor()) {
				allCharmsTable.setPopulateExtraId(1);
			}
			else
				allCharmsTable.setPopulateExtraId(0);
		}
		else {
			this.scheduleTabChange(this.tab2);
			allItemsTable.setFocusUserId(engine.storeManager.getCollectionDrilldownUserId());
		}
		// Clearing the fetch flags makes the loadContents call at the end of open request the
		// first page again.
		firstCharmsGetOccurred = false;
		firstItemsGetOcurred = false;
		this.initialCharmTilesGetPending = false;
		this.firstOpen = false;
		focusUser = engine.initializer.getUser(engine.storeManager.getCollectionDrilldownUserId());
		if (focusUser != null) {
			// A failure while building the "name's" text is logged and open carries on.
			try {
				this.unLabel.setContent(focusUser.username + "'s");
			}
			catch (Exception e) {
				SmartLog.logError(e);
			}
		}
		// Both orientations fill the whole screen; they differ only in the thread values, which in
		// landscape span 70% of the width starting 13% in.
		if (engine.landscape) {
			this.currentBounds.set(engine.width * 0, engine.height * 0, engine.width * 1, engine.height * 1);
			threadWidth = currentBounds.width * 0.7f;
			threadX = currentBounds.x + currentBounds.width * 0.13f;
		}
		else {
			this.currentBounds.set(engine.width * 0, engine.height * 0, engine.width * 1, engine.height * 1);
			threadWidth = currentBounds.width;
			threadX = currentBounds.x;
		}
		
		// Side border width is 1.1% of the width, about 11.9 for 1080.
		sideBorderWidth = currentBounds.width * 0.011f;
		
		bannerArea.setWidth(currentBounds.width);
		// The banner takes the full width at the top of the bounds, its height fixed by
		// bannerTopWidthOverHeight.
		bannerArea.setHeight(currentBounds.width / bannerTopWidthOverHeight);
		bannerArea.setX(currentBounds.x);
		bannerArea.setY(currentBounds.y + currentBounds.height - bannerArea.height);
		
		
		// With tabHeight 0 the tabs take no height and the tables sit right below the banner;
		// area1 takes the banner height and area2 the rest.
		this.tabHeight = 0;
		area1.height = bannerArea.height;
		area2.height = currentBounds.height - bannerArea.height;
		
		float areaOffset = 0;
		// Stacks the areas downward from the top: with height 1920 and a 230 banner, area1 lands
		// at y 1690 and area2, 1690 tall, at y 0.
		for (Rectangle area : allAreas) {
			areaOffset += area.height;
			area.set(currentBounds.x, currentBounds.y + currentBounds.height - areaOffset, currentBounds.width, area.height);
			
		}
		
		
		// Square close button 9% of the smaller screen side, inset 1.1 times its size from the
		// top-right corner.
		float closeSpace = engine.mindim * 0.09f;
		this.close.set(currentBounds.x + currentBounds.width * 1 - closeSpace * 1.1f, 
				currentBounds.y + currentBounds.height * 1 - closeSpace * 1.1f, 
				closeSpace, closeSpace, true);
		
		// tabs
		this.tab1.set(currentBounds.x + currentBounds.width * 0, 
				currentBounds.y + currentBounds.height * 1 - this.tabHeight - bannerArea.height, 
				currentBounds.width * 0.5f, this.tabHeight, false);
		this.tab2.set(currentBounds.x + currentBounds.width * 0.5f, 
				currentBounds.y + currentBounds.height * 1 - this.tabHeight - bannerArea.height, 
				currentBounds.width * 0.5f, this.tabHeight, false);
		// tab labels
		
		tab1.textLabel = null;
		tab2.textLabel = null;
		
		this.tab1Label.setSize(tab1.bounds.width * 0.7f, tab1.bounds.height * 0.8f);
		this.tab1Label.setPosition(tab1.bounds.x + tab1.bounds.width * 0.20f, tab1.bounds.y + tab1.bounds.height * 0.07f);
		
		// The tab1 icon is 84% of the label height and the tab2 icon 58%, each placed at the
		// label's left edge and centred on it vertically.
		float spriteWidth = this.tab1Label.getHeight() * 0.84f;
		
		this.tab1Sprite.setSize(spriteWidth, spriteWidth);
		tab1Sprite.setPosition(this.tab1Label.getX(), this.tab1Label.getY() + this.tab1Label.getHeight() * 0.5f - spriteWidth * 0.55f);
		
		this.tab2Label.setSize(tab2.bounds.width * 0.7f, tab2.bounds.height * 0.8f);
		this.tab2Label.setPosition(tab2.bounds.x + tab2.bounds.width * 0.20f, tab2.bounds.y + tab2.bounds.height * 0.07f);
		
		float spriteWidth2 = this.tab2Label.getHeight() * 0.58f;
		
		this.tab2Sprite.setSize(spriteWidth2, spriteWidth2);
		tab2Sprite.setPosition(this.tab2Label.getX(), this.tab2Label.getY() + this.tab2Label.getHeight() * 0.5f - spriteWidth2 * 0.50f);
		
		// unlabel
		this.unLabel.setBottomPadding(this.area1.height * 0.03f);
		this.unLabel.setTopPadding(this.area1.height * 0.03f);
		unLabel.setSize(area1.width * 0.5f, area1.height * 0.22f);
		unLabel.setPosition(area1.x + area1.width * 0.25f, area1.y + area1.height * 0.96f - unLabel.getHeight());
		
		// scroller
		this.searchScrollAlphaFactor = 1;
		
		// Back stack restarts with just the currently focused tab.
		this.tabBackStack.clear();
		this.tabBackStack.add(this.focusTab);
		
		// Every scroller is sized to the full height minus tabHeight; loadContents then resizes
		// the focused one to leave room for the banner.
		for (Scroller scroller : scrollers) {
			scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1 - this.tabHeight);
		}
		// Each table is cleared, opened at the height left below the banner and cleared again,
		// leaving it empty at its new size.
		this.allCharmsTable.clear();
		allCharmsTable.open(currentBounds.x, currentBounds.y, 
				currentBounds.width, currentBounds.height * 1 - tabHeight * 1.5f - bannerArea.height);
		this.allCharmsTable.clear();
		
		this.allItemsTable.clear();
		
		allItemsTable.open(currentBounds.x, currentBounds.y, 
				currentBounds.width, currentBounds.height * 1 - tabHeight * 1.5f - bannerArea.height);
		this.allItemsTable.clear();
		// Loads whichever scroller has focus at this point.
		loadContents();
		this.scroller.updateUi();
	}

	@Override
	public void preload() {
		super.preload();
		
	}
	
	public void reloadItems() {
		// Only acts while the items scroller has focus; clearing the flag makes loadContents
		// request items again.
		if (this.scroller == scroller2) {
			firstItemsGetOcurred = false;
			this.loadContents();
		}
	}
	
	@Override
	public synchronized void render(SpriteBatch batch, float delta) {
		// The base class draws first; this method then opens its own batch for the overlays.
		super.render(batch, delta);
		
		batch.begin();
		
		
		// The banner is drawn only once checkBannerLoaded has created it for the current type.
		batch.setColor(1,1,1,this.navColor.a);
		if (engine.storeManager.achDrilldownType == StoreManager.AchDrilldownType.ACH_CHARMS) {
			if (this.shopBannerAchCharms != null) {
				this.shopBannerAchCharms.render(batch, delta, this.bannerArea.x, this.bannerArea.y,this.bannerArea.width, this.bannerArea.height, this.navColor.a);
			}
		}
		else if (engine.storeManager.achDrilldownType == StoreManager.AchDrilldownType.ACH_LEVEL) {
			if (this.shopBannerAchLevel != null) {
				this.shopBannerAchLevel.render(batch, delta, this.bannerArea.x, this.bannerArea.y,this.bannerArea.width, this.bannerArea.height, this.navColor.a);
			}
		}
		else if (engine.storeManager.achDrilldownType == StoreManager.AchDrilldownType.ACH_VALOR) {
			if (this.shopBannerAchValor != null) {
				this.shopBannerAchValor.render(batch, delta, this.bannerArea.x, this.bannerArea.y,this.bannerArea.width, this.bannerArea.height, this.navColor.a);
			}
		}
		else if (engine.storeManager.achDrilldownType == StoreManager.AchDrilldownType.ACH_ITEMS) {
			if (this.shopBannerAchItems != null) {
				this.shopBannerAchItems.render(batch, delta, this.bannerArea.x, this.bannerArea.y,this.bannerArea.width, this.bannerArea.height, this.navColor.a);
			}
		}
		
		
		
		
		// Name label background is drawn at 22% of the current nav alpha.
		unLabel.renderBg(batch, delta, this.navColor.a * 0.22f);
		this.unLabel.render(batch, delta, navColor.a);
		batch.setColor(1,1,1,this.navColor.a);
		this.close.renderWithAlpha(batch, delta, 1);
		
		
		// tabAlpha follows the focused table's scrolling-menu alpha. When it falls or holds below
		// 1, for example 0.8 last frame and 0.6 now, the engine is asked to decrease scroller
		// alpha. navColor.a is set after the banner and label were drawn, so they pick up the new
		// value on the next frame.
		this.lastTabAlpha = tabAlpha;
		
		tabAlpha = 1;
		if (this.scroller == this.scroller1) {
			tabAlpha = this.allCharmsTable.getScrollingMenuAlpha();
			if (this.lastTabAlpha >= tabAlpha && tabAlpha < 1) {
				engine.scheduleScrollerAlphaDecrease();
			}
			this.navColor.a = tabAlpha;
		}
		else if (this.scroller == this.scroller2) {
			tabAlpha = this.allItemsTable.getScrollingMenuAlpha();
			if (this.lastTabAlpha >= tabAlpha && tabAlpha < 1) {
				engine.scheduleScrollerAlphaDecrease();
			}
			this.navColor.a = tabAlpha;
		}
		else
			this.navColor.a = 1;

		
		// Translucent black strips of sideBorderWidth down both side edges.
		batch.setColor(0,0,0,0.22f);
		
		batch.draw(engine.game.assetProvider.pane, 
				this.currentBounds.x, this.currentBounds.y, 
				this.sideBorderWidth, this.currentBounds.height);
		batch.draw(engine.game.assetProvider.pane, 
				this.currentBounds.x + this.currentBounds.width - 
				this.sideBorderWidth, this.currentBounds.y, 
				this.sideBorderWidth, this.currentBounds.height);
		engine.game.assetProvider.fontMain.setColor(0.1f,0.1f,0.1f,1);
		batch.setColor(1,1,1,tabAlpha * 1);
		
		// draw gilding bottom
		
		float tabBarBottomPart = currentBounds.width / engine.game.assetProvider.getTabGildingWoH();
		batch.draw(this.engine.game.assetProvider.shopBorderBelowTabs, 
				currentBounds.x, 
				0 - tabBarBottomPart * 0.7f, currentBounds.width,
				tabBarBottomPart);
		 
		// Batch colour is reset to the nav alpha before the batch ends.
		batch.setColor(1,1,1,this.navColor.a);
		batch.end();
	}
	
	@Override
	public void setRequestFinished() {
		super.setRequestFinished();
		
		// Reloads after the base class marks the request finished; once the fetch flags are set
		// this reopens cached cards instead of fetching.
		this.loadContents();
	}

	@Override
	public synchronized void updateInput(float delta) {
		super.updateInput(delta);
		if (this.scroller == this.scroller1) {
			this.allCharmsTable.getScrollingMenuAlpha();
		}
		else if (this.scroller == this.scroller2) {
			this.allItemsTable.getScrollingMenuAlpha();
		}
		
		// A tap on the close button closes the fragment; otherwise, while close is not held, the
		// focused table gets input.
		if (close.checkInputWide()) {
			this.close();

		}
		else if (!close.depressed) {
			if (this.scroller == scroller1) {
				this.allCharmsTable.updateInput(delta);
			}

			if (this.scroller == scroller2) {
				this.allItemsTable.updateInput(delta);
			}
			// Both scrollers are made non-scrollable on every input pass before the focused one
			// receives input.
			scroller1.setScrollable(false);
			scroller2.setScrollable(false);
			this.scroller.updateInput(delta);
		}
	}
	
	
	
}
