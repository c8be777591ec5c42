/*
 * Runs a two-tab shop collection screen: the charms tab pairs scroller1 with allCharmsTable, and
 * the items tab pairs scroller2 with allItemsTable, with a banner, tabs and a debounced search box
 * drawn above them. open() lays out the banner, tabs and search field, resets the load flags and
 * calls loadContents(), which fills only the focused scroller, requesting the first page once per
 * open and just reopening cards afterwards. Network callbacks such as onNewUserCharms and
 * onNewSearchedItems pass results to a table only while its scroller is focused. Each frame,
 * render() draws the header and derives the tab fade from the focused table before running
 * updateSearchCheck, which sends a query once the typed text has settled. The scrollers call back
 * onScrollerRenderCall to draw the search field, the spinner and the table, and updateInput lets
 * the search field, the close button, the tabs and the table consume input in that order.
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
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.NetIntent;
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

public class ShopCollectionFragment extends TabbedFragment2Base implements ScrollerListener {
	
	/**
	 * tab1 shows charms (scroller1 and allCharmsTable) and tab2 shows items (scroller2 and
	 * allItemsTable); both are added to the base tabs list in init.
	 */
	public Button tab1, tab2;
	
	/**
	 * Becomes true after loadContents has loaded the charms table; while it stays true, later
	 * loadContents calls only reopen the existing cards. open, close and
	 * revertFromSearchToNormalDisplay clear it to force a fresh request.
	 */
	boolean firstCharmsGetOccurred;

	/**
	 * Does the same for the items table, and reloadItems also clears it to force a refetch.
	 */
	boolean firstItemsGetOcurred;

	/**
	 * tabAlpha is this frame's tab opacity, copied from the focused table's scrolling menu alpha.
	 * tabTopWidthOverHeight is the width-to-height ratio of the gold tab-top texture, so its drawn
	 * height can follow the tab width.
	 */
	float tabAlpha, tabTopWidthOverHeight;
	
	/**
	 * Holds the previous frame's tabAlpha, so render can tell whether the fade is falling, flat or
	 * rising.
	 */
	float lastTabAlpha;
	
	Scroller scroller1, scroller2;

	CardTable allCharmsTable;

	CardTable allItemsTable;
		
	/**
	 * Holds the tabs visited since the last open, with no duplicates; open resets it to just the
	 * focused tab.
	 */
	List<Button> tabBackStack;

	/**
	 * Set when the initial charm load is requested and cleared when charm results or search
	 * results arrive.
	 */
	boolean initialCharmTilesGetPending;

	InputField searchField;

	/**
	 * Holds the text the debounced check last handled, either sent as a query or rejected as too
	 * short; a query is sent only when the field differs from it.
	 */
	String lastSearchedString;

	/**
	 * Holds the field content at the end of the previous updateSearchCheck, used to detect edits
	 * and the moment the field is emptied. open sets it to "", and it must be set before render
	 * calls updateSearchCheck.
	 */
	String lastFrameSearchString;

	/**
	 * A thin bar drawn to the right of the search field that spins while searchInProgress is true.
	 */
	Sprite usernameCheckSpinner;

	boolean searchInProgress;

	float searchScrollAlphaFactor;

	/**
	 * threadWidth and threadX depend on orientation and are set in open; sideBorderWidth is 1.1%
	 * of the content width, the width of the dark strip drawn on each side edge.
	 */
	float threadWidth, threadX, sideBorderWidth;

	Sprite tab1Sprite, tab2Sprite;

	Label tab1Label, tab2Label;

	/**
	 * tableYSpaceFromTop is the height reserved above the tables for the banner, the tabs and the
	 * search box; the scrollers and tables get the full height minus this.
	 */
	float tableYSpaceFromTop, searchBoxHeight;

	/**
	 * Ramps from 0 to 1 at 5.5 per unit of delta inside updateSearchCheck.
	 */
	float searchAnimAlpha;

	boolean searchAnimStable;

	/**
	 * searchT measures time since the last check or edit, and searchTMax is the debounce interval,
	 * which each query sent raises by 0.4 up to 5.
	 */
	float searchT, searchTMax;

	/**
	 * Holds area1 and area2 in list order; open stacks them down from the top of the bounds in
	 * that order.
	 */
	List<Rectangle> allAreas;

	Rectangle area1;

	Rectangle area2;

	Color topBarPink, topBarPinkDepressed;

	/**
	 * Either built from the asset path callback or reused from storeManager's cached banner in
	 * open.
	 */
	GenericCacheableImage shopCollectionBanner;

	/**
	 * The banner's width-to-height ratio, so the banner height is width / 4.743.
	 */
	float bannerTopWidthOverHeight;

	Rectangle bannerArea;

	/**
	 * A blank pane with its background hidden, placed in whichever scroller loadContents fills.
	 */
	Pane emptyWallPane;
	
	/**
	 * Sets only the banner ratio and main-stack membership; the widgets are built in init and laid
	 * out in open.
	 */
	public ShopCollectionFragment(EngineController worldIn, EngineController.FragmentStateType fragmentTypeIn) {
		
		super(worldIn, fragmentTypeIn);

		bannerTopWidthOverHeight = 4.743f;
		
		this.isInMainStack = true;
	
	}
	
	/**
	 * Clearing both first-load flags makes loadContents request the focused table's unfiltered
	 * list again instead of reopening cards that still hold search results.
	 */
	private void revertFromSearchToNormalDisplay() {
		
		this.firstCharmsGetOccurred = false;
		
		this.firstItemsGetOcurred = false;

		this.initialCharmTilesGetPending = false;
		
		this.loadContents();
		
	}

	/**
	 * Debounces search once per frame. For example, with searchTMax at 0.4, typing "abc" resets
	 * searchT on each keystroke; 0.4 after the last key the text differs from lastSearchedString
	 * and has at least 3 characters, so one query is sent and the interval grows to 0.8. Text of 1
	 * or 2 characters is recorded as handled, with no request.
	 */
	private void updateSearchCheck(float delta) {
		
		this.searchAnimStable = false;
		
		// Checked before the increment, so searchAnimStable becomes true only on the frame after
		// the alpha has already reached 1; from 0 that takes about 0.18 of delta.
		if(this.searchAnimAlpha == 1.0f) this.searchAnimStable = true;
		
		this.searchAnimAlpha += delta*5.5f;
		
		if(this.searchAnimAlpha>1.0f) this.searchAnimAlpha=1f;

		this.searchT += delta;
		
		if(this.searchT >= this.searchTMax) {
			
			// Subtracting instead of zeroing carries any leftover time into the next interval.
			this.searchT -= this.searchTMax;
			
			if(!this.searchField.getContent().equals(this.lastSearchedString)) {
				
				if(this.searchField.getContent().length() >= 3) {
					
					// The first argument is true when the charms scroller is focused, which
					// selects a charms search over an items search.
					this.engine.netManager.searchCollection(this.scroller == this.scroller1, this.searchField.getContent());
					
					this.lastSearchedString = this.searchField.getContent();
										
					this.searchInProgress = true;
					
					// Spaces out repeated queries: each one sent lengthens the wait by 0.4, for
					// example 0.4, 0.8, 1.2, capped at 5.
					this.searchTMax += 0.4f;
					
					if(this.searchTMax > 5f) this.searchTMax = 5f;
					
				} else {

					// Recording short text as handled stops it from being rechecked every
					// interval, and the spinner stops.
					this.lastSearchedString = this.searchField.getContent();
					
					this.searchInProgress = false;
					
				}
				
			}
			
		}
		
		// Any edit restarts the timer; the spinner shows only if the new text differs from what
		// was last handled.
		if(!lastFrameSearchString.equals(this.searchField.getContent())) {
			
			this.searchInProgress = !this.searchField.getContent().equals(this.lastSearchedString);
			
			this.searchT = 0f;
			
		}
		
		// Fires once, on the frame the field goes from non-empty to empty, and reloads the
		// unfiltered list; lastFrameSearchString then becomes "", so it does not fire again.
		if(lastFrameSearchString.length() > 0 && this.searchField.getContent().length() == 0) {
			
			this.revertFromSearchToNormalDisplay();
			
			this.searchInProgress = false;
			
			this.searchT = 0f;
			
		}
		
		// Must come last, so the next frame compares against this frame's content.
		lastFrameSearchString = this.searchField.getContent();
		
	}
	
	@Override
	public void close() {
		
		super.close();
		
		// Clearing the flag after the base close makes the next loadContents request the charms
		// list again.
		this.firstCharmsGetOccurred = false;
		
	}
	
	/**
	 * Builds the scrollers, tables, tabs, labels and search field with placeholder 1x1 geometry;
	 * open sets the real positions and sizes.
	 */
	@Override
	public void init() {
		
		super.init();
		
		this.tabTime = 0.3f;
		
		this.tabBackStack = new ArrayList<Button>();
		
		this.allAreas = new ArrayList<Rectangle>();
		
		this.topBarPink = Color.valueOf("7e5288");
		
		this.topBarPinkDepressed = Color.valueOf("a765b5");
		
		this.bannerArea = new Rectangle(0,0,1,1);

		this.scroller1 = new Scroller(this.engine);

		this.scroller2 = new Scroller(this.engine);
		
		// Both scrollers call back into this fragment for pre-render, render and input hooks.
		this.scroller1.setRenderListener(this);
		
		this.scroller2.setRenderListener(this);
		
		this.usernameCheckSpinner = new Sprite(this.engine.game.assetProvider.minus);

		// The spinner is the minus texture sized as a thin bar, 0.030 by 0.0095 of mindim;
		// centring the origin makes rotate spin it about its middle.
		this.usernameCheckSpinner.setSize(this.engine.mindim * 0.030f, this.engine.mindim * 0.0095f);

		this.usernameCheckSpinner.setOriginCenter();
		
		this.allCharmsTable = new CardTable(this.engine);
		
		this.allItemsTable = new CardTable(this.engine);
		
		this.allCharmsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.USER_CHARMS);
		
		this.allCharmsTable.disableAutoHeightFit(true);

		// Each table gets the request type it uses when populating, user charms for one and shop
		// items for the other.
		this.allCharmsTable.setPopulateNetIntent(NetIntent.GETTING_USER_CHARMS);
		
		this.allItemsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.SHOP_ITEMS);
		
		this.allItemsTable.disableAutoHeightFit(true);

		this.allItemsTable.setPopulateNetIntent(NetIntent.GETTING_USER_SHOP_ITEMS);
		
		// Placeholder bounds; open places the tabs side by side under the banner.
		this.tab1 = new Button(this.engine, 0, 0, 1, 1, true);

		this.tab1.setTexture(this.engine.game.assetProvider.shopTabBase);
		
		this.tab1.setColor(this.topBarPink);

		this.tab1.setColorDepressed(this.topBarPinkDepressed);
		
		this.tab1.setWobbleReact(true);
		
		this.tab1.setLabel("Charms");
		
		this.tab1.setIconColor(Color.WHITE);
		
		this.tab1.setIgnoreIconForText(true);
		
		this.tab1.setTogglable(true);
		
		this.tab1.setExtraIconSpacer(this.engine.mindim * 0.03f);
		
		this.tab2 = new Button(this.engine, 0, 0, 1, 1, true);

		this.tab2.setTexture(this.engine.game.assetProvider.shopTabBase);
		
		this.tab2.setColor(this.topBarPink);

		this.tab2.setColorDepressed(this.topBarPinkDepressed);
		
		this.tab2.setWobbleReact(true);
		
		this.tab2.setLabel("Items");
		
		this.tab2.setIconColor(Color.WHITE);
		
		this.tab2.setIgnoreIconForText(true);

		this.tab2.setTogglable(true);
		
		this.tab2.setExtraIconSpacer(this.engine.mindim * 0.03f);
		
		this.tab1Label = new Label(this.engine, this.engine.game.assetProvider.fontMain, this.engine.game.assetProvider.fontScaleXLarge*0.92f);
		
		this.tab1Label.setSingleLine(true);
		
		this.tab1Label.setAlign(Align.center);
		
		this.tab1Label.setMinFontScale(this.engine.game.assetProvider.fontScaleXSmall*0.3f);
		
		this.tab1Label.setColor(this.engine.specializer.getShopButtonFontColor());
		
		this.tab1Label.setCenterVertically(true);
		
		this.tab1Label.setContent("");
		
		this.tab1Label.setSidePadding(0f);
		
		this.tab1Label.setTopPadding(0f);
		
		this.tab1Label.setBottomPadding(0f);
		
		this.tab1Label.setContent("Charms");
		
		this.tab1Sprite = new Sprite(this.engine.game.assetProvider.shopCardStack);
		
		this.tab2Label = new Label(this.engine, this.engine.game.assetProvider.fontMain, this.engine.game.assetProvider.fontScaleXLarge*0.92f);
		
		this.tab2Label.setSingleLine(true);
		
		this.tab2Label.setAlign(Align.center);
		
		this.tab2Label.setMinFontScale(this.engine.game.assetProvider.fontScaleXSmall*0.3f);
		
		this.tab2Label.setColor(this.engine.specializer.getShopButtonFontColor());
		
		this.tab2Label.setCenterVertically(true);
		
		this.tab2Label.setContent("");
		
		this.tab2Label.setSidePadding(0f);
		
		this.tab2Label.setTopPadding(0f);
		
		this.tab2Label.setBottomPadding(0f);
		
		this.tab2Label.setContent("Items");
		
		this.tab2Sprite = new Sprite(this.engine.game.assetProvider.itemStack);
		
		this.searchField = new InputField(this.engine);
		
		this.searchField.setBackgroundTextureRegion(this.engine.game.assetProvider.textFieldBg);
				
		// Only an initial placement; open moves and resizes the field to sit above the tables.
		this.searchField.set(this.engine.width*0.1f, this.engine.height*0.56f, this.engine.width*0.5f, this.engine.mindim*0.14f);
		
		this.searchField.setPlaceholderContent(this.engine.languageManager.getLang("MENU_SEARCH"));
		
		this.searchField.setMaxChars(44);

		this.searchField.setNormalFontColor(new Color(0.9f,0.9f,0.9f,1.0f));
		
		this.searchField.setPlaceholderFontColor(new Color(0.9f,0.9f,0.9f,0.9f));
		
		this.area1 = new Rectangle(0,0,1,1);
		
		this.area2 = new Rectangle(0,0,1,1);
		
		// The order here decides the stacking in open, where area1 sits at the top and area2
		// directly beneath it.
		this.allAreas.add(this.area1);
		
		this.allAreas.add(this.area2);
		
		// render and updateInput go through the tabs in this order.
		this.tabs.add(this.tab1);
		
		this.tabs.add(this.tab2);
		
		this.scrollers.add(this.scroller1);
		
		this.scrollers.add(this.scroller2);
				
		this.emptyWallPane = new Pane(this.engine);
		
		this.closeVisible = true;
		
		Color paneColor = Color.valueOf("f3686d");
			
		this.setBgTexture(this.engine.game.assetProvider.pane);
		
		this.setBgColor(paneColor);
		
		this.navColor = paneColor;
		
		this.close.setTexture(this.engine.game.assetProvider.shopCloseFragment);
		
		// The float cast stops integer division from dropping the fraction of the ratio.
		this.tabTopWidthOverHeight = (float)this.engine.game.assetProvider.shopTabGoldTop.getRegionWidth() / this.engine.game.assetProvider.shopTabGoldTop.getRegionHeight();
		
		this.setCloseVisible(false);
		
		// Puts the charms tab first in the queue when the fragment is built.
		this.scheduleTabChange(this.tab1);

		this.setTopBarVisible(false);
		
	}

	/**
	 * Works only on the focused scroller. Each branch resets the scroller to the content area
	 * below the header, inserts the blank pane, and then either clears, reopens and loads the
	 * table's first page or just reopens its cards. It is synchronized with the network callbacks
	 * that write into the same tables.
	 */
	@Override
	public synchronized void loadContents() {
		
		SmartLog.log("CharmListTilesFragment loadContents()");

		if(this.scroller == this.scroller1) {
			
			this.scroller.clear();
			
			// Subtracting tableYSpaceFromTop ends the scroll area just below the search box.
			this.scroller.init(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height * 1.0f - this.tableYSpaceFromTop);
			
			this.scroller.initBlankPane(this.emptyWallPane, "", null);
			
			this.scroller.addPane(this.emptyWallPane);
			
			this.emptyWallPane.setBackgroundVisibility(false);
			
			this.emptyWallPane.setPaddingYTop(this.engine.mindim * 0.04f);
			
			float paneHeight = this.engine.mindim;
				
			this.allCharmsTable.onFocused();
			
			// On the first call since the flag was reset, loadInitialObjects requests the first
			// page; later calls reuse the cards already loaded.
			if(!firstCharmsGetOccurred) {
	
				this.allCharmsTable.clear();
				
				this.allCharmsTable.open(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height * 1.0f - this.tableYSpaceFromTop);
				
				this.initialCharmTilesGetPending = true;
								
				SmartLog.log("CharmFrag calling loadInitialObjects");
				
				this.allCharmsTable.loadInitialObjects();
								
			} else {
			
				this.allCharmsTable.openCards();
				
				SmartLog.log("CharmListTileFrag loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
						
			}
				
			// Set after either path, so only the first call per reset goes to the network.
			firstCharmsGetOccurred = true;
	
			this.allCharmsTable.keepUpdatingUI();
		
		}
		
		if(this.scroller == this.scroller2) {
				
			this.scroller.clear();
			
			this.scroller.init(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height * 1.0f - this.tableYSpaceFromTop);
			
			this.scroller.initBlankPane(this.emptyWallPane, "", null);
			
			this.scroller.addPane(this.emptyWallPane);
			
			this.emptyWallPane.setBackgroundVisibility(false);
			
			this.emptyWallPane.setPaddingYTop(this.engine.mindim * 0.04f);
			
			float paneHeight = this.engine.mindim;
								
			this.allItemsTable.onFocused();
			
			if(!firstItemsGetOcurred) {
	
				this.allItemsTable.clear();
	
				this.allItemsTable.open(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height * 1.0f - this.tableYSpaceFromTop);
													
				SmartLog.log("CharmFrag calling loadInitialObjects");
				
				this.allItemsTable.loadInitialObjects();
								
			} else {
			
				this.allItemsTable.openCards();
				
				SmartLog.log("CharmListTileFrag loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
						
			}
				
			firstItemsGetOcurred = true;
	
			this.allItemsTable.keepUpdatingUI();
		
		}
	
		// Runs for whichever scroller is focused, so this.scroller must be set before this method
		// is called.
		this.scroller.updateUi();

	}
	
	/**
	 * Answers the asset request open makes when storeManager has no cached banner. It builds the
	 * banner only once, starts a cached load with the pane texture as a placeholder, and publishes
	 * the banner to storeManager only if none is stored, so later opens reuse it.
	 */
	@Override
	public void onAssetPathsForViewReceived(ISFSObject dataIn) {
		
		super.onAssetPathsForViewReceived(dataIn);

		// STORE ALL ASSETS FOR THIS VIEW.
		
		String shopCollectionBannerPath = dataIn.getUtfString("shop_overview_collection_banner");
		
		if(this.shopCollectionBanner == null) {

			this.shopCollectionBanner = new GenericCacheableImage(this.engine);
			
			this.shopCollectionBanner.setLoadingPlaceholder(this.engine.assets.pane);
					
			String imageFileFirstDestination = shopCollectionBannerPath;
			
			this.shopCollectionBanner.setImageName(imageFileFirstDestination);
			
			this.engine.assetCacher.loadCachableAsset(imageFileFirstDestination, this.shopCollectionBanner);
			
			if(this.engine.storeManager.shopBannerCollectionImage == null) {
				
				this.engine.storeManager.shopBannerCollectionImage = this.shopCollectionBanner;
				
			}			
			
		}
		
	}
	
	public void onCharmLiked(UserCharm newUserCharmObject) {
		
		// Refreshes the like buttons on the charms table's cards.
		this.allCharmsTable.checkLikedButtons();
		
	}
	
	/**
	 * Puts focus back on the charms tab and scroller and drops the last-tab and last-scroller
	 * references before the base handling, so the next open starts on charms.
	 */
	@Override
	public void onFullyClosed() {
		
		this.setFocusTab(this.tab1);
		
		this.setFocusScroller(this.scroller1);
		
		this.lastScroller = null;
		
		this.lastTab = null;
		
		super.onFullyClosed();
		
	}
	
	/**
	 * Handles the reply to a charms search and stops the spinner. An empty result leaves the table
	 * as it was. A non-empty result clears the charms table before the focus check, and fills it
	 * only while the charms scroller is focused.
	 */
	public synchronized void onNewSearchedCharms(List<UserCharm> newUserCharmObjects, boolean maxReached) {
		
		SmartLog.log("onNewSearchedCharms size: " + newUserCharmObjects.size());
		
		SmartLog.log("onNewSearchedCharms maxReached: " + maxReached);
		
		this.searchInProgress = false;
		
		this.initialCharmTilesGetPending = false;
		
		if(newUserCharmObjects.size() > 0) {
			
			this.allCharmsTable.clear();
			
			// Logs each result's order id and name.
			for(UserCharm u : newUserCharmObjects) {
				
				SmartLog.log("onNewSearchedCharms charm order/name: " + u.order_id_reg + "/" + u.getName());
				
			}
			
			if(this.scroller == this.scroller1) {
				
				this.allCharmsTable.onNewUserCharms(newUserCharmObjects, maxReached);
				
				this.allCharmsTable.keepUpdatingUI();
				
				this.allCharmsTable.checkScrollCallbacks();

			}
			
		}
		
	}
	
	/**
	 * Handles the items search reply the same way as onNewSearchedCharms, using the items table
	 * and scroller2.
	 */
	public synchronized void onNewSearchedItems(List<UserItem> userItems, boolean maxReached) {
		
		SmartLog.log("onNewSearchedItems size: " + userItems.size());
		
		SmartLog.log("onNewSearchedItems maxReached: " + maxReached);
		
		this.searchInProgress = false;
		
		this.initialCharmTilesGetPending = false;
		
		if(userItems.size() > 0) {
			
			this.allItemsTable.clear();
			
			if(this.scroller == this.scroller2) {
				
				this.allItemsTable.onNewUserItems(userItems, maxReached);
				
				this.allItemsTable.keepUpdatingUI();
				
				this.allItemsTable.checkScrollCallbacks();

			}
			
		}
		
	}
	
	/**
	 * Passes a page of charms from the initial or scrolled load to the table only while the charms
	 * scroller is focused; a reply for the other tab is dropped.
	 */
	public synchronized void onNewUserCharms(List<UserCharm> newUserCharmObjects, boolean maxReached) {
		
		SmartLog.log("CharmListTilesFrag onNewUserCharms size: " + newUserCharmObjects.size());
		
		SmartLog.log("CharmListTilesFrag onNewUserCharms maxReached: " + maxReached);
		
		this.initialCharmTilesGetPending = false;
		
		if(this.scroller == this.scroller1) {
			
			this.allCharmsTable.onNewUserCharms(newUserCharmObjects, maxReached);
			
			this.allCharmsTable.keepUpdatingUI();
				
			this.allCharmsTable.checkScrollCallbacks();

		}
				
	}
	
	/**
	 * Does the same for items, acting only while scroller2 is focused.
	 */
	public synchronized void onNewUserItems(List<UserItem> userItems, boolean maxReached) {
		
		SmartLog.log("CharmListTilesFrag onNewUserItems size: " + userItems.size());
		
		SmartLog.log("CharmListTilesFrag onNewUserItems maxReached: " + maxReached);
		
		if(this.scroller == this.scroller2) {
			
			this.allItemsTable.onNewUserItems(userItems, maxReached);
			
			this.allItemsTable.keepUpdatingUI();
				
			this.allItemsTable.checkScrollCallbacks();

		}
				
	}
	
	/**
	 * Draws the bottom border strip along the content area's bottom edge, with its height at 3.4%
	 * of the width, for example about 36.7 for a width of 1080.
	 */
	@Override
	public synchronized void onScrollerPreRenderCall(Scroller scroller, SpriteBatch spriteBatch, float delta, float slideOffset, float alpha) {
		
		spriteBatch.setColor(1f, 1f, 1f, 1f);
		
		spriteBatch.draw(this.engine.game.assetProvider.shopBorderBottom, this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.width * 0.0340f);

	}

	/**
	 * Both scrollers share this listener and one searchScrollAlphaFactor, so the search box fades
	 * out once the focused table has been scrolled and fades back in when it has not. At 3 per
	 * unit of delta, a full fade takes about 0.33.
	 */
	@Override
	public synchronized void onScrollerRenderCall(Scroller scroller, SpriteBatch spriteBatch, float delta, float slideOffset, float alpha) {

		if(scroller == this.scroller1) {
			
			if(this.allCharmsTable.hasTableBeenScrolled()) {
				
				this.searchScrollAlphaFactor -= delta * 3f;
				
				if(this.searchScrollAlphaFactor < 0f) this.searchScrollAlphaFactor = 0f;
				
			} else {
				
				this.searchScrollAlphaFactor += delta * 3f;
				
				if(this.searchScrollAlphaFactor > 1f) this.searchScrollAlphaFactor = 1f;
				
			}

			// The search field's alpha is the table's scrolling menu alpha times the scroller
			// alpha times the scroll fade, so any one of them at zero hides the field.
			this.searchField.render(spriteBatch, this.engine.game.assetProvider.fontMain, delta, this.allCharmsTable.getScrollingMenuAlpha() * alpha * this.searchScrollAlphaFactor, false);
			
			// Places the spinner 0.02 mindim to the right of the field and 30% of the field's
			// height above its bottom.
			this.usernameCheckSpinner.setPosition(this.searchField.getBounds().x + this.searchField.getBounds().width + this.engine.mindim * 0.02f, this.searchField.getBounds().y + this.searchField.getBounds().getHeight() * 0.30f);
			
			// A negative angle turns the sprite clockwise, at 170 degrees per unit of delta.
			if(this.searchInProgress) this.usernameCheckSpinner.rotate(delta * -170f);
						
			if(this.searchInProgress) this.usernameCheckSpinner.draw(spriteBatch);
			
			// The table is drawn after the search field and spinner, so it sits on top of them.
			this.allCharmsTable.render(spriteBatch, delta, slideOffset, alpha);
		
		}
		
		if(scroller == this.scroller2) {
			
			if(this.allItemsTable.hasTableBeenScrolled()) {
				
				this.searchScrollAlphaFactor -= delta * 3f;
				
				if(this.searchScrollAlphaFactor < 0f) this.searchScrollAlphaFactor = 0f;
				
			} else {
				
				this.searchScrollAlphaFactor += delta * 3f;
				
				if(this.searchScrollAlphaFactor > 1f) this.searchScrollAlphaFactor = 1f;
				
			}

			// Uses the same shared fade as the charms branch, taken from the items table.
			this.searchField.render(spriteBatch, this.engine.game.assetProvider.fontMain, delta, this.allItemsTable.getScrollingMenuAlpha() * alpha * this.searchScrollAlphaFactor, false);
			
			this.usernameCheckSpinner.setPosition(this.searchField.getBounds().x + this.searchField.getBounds().width + this.engine.mindim * 0.02f, this.searchField.getBounds().y + this.searchField.getBounds().getHeight() * 0.30f);
			
			if(this.searchInProgress) this.usernameCheckSpinner.rotate(delta * -170f);
						
			if(this.searchInProgress) this.usernameCheckSpinner.draw(spriteBatch);
			
			this.allItemsTable.render(spriteBatch, delta, slideOffset, alpha);
		
		}
				
	}

	/**
	 * Does nothing, because updateInput passes input to the focused table directly.
	 */
	@Override
	public synchronized void onScrollerUpdateInput(Scroller scroller, float delta) {
		
	}
	
	/**
	 * Moves only from charms to items; a left swipe on the items tab does nothing.
	 */
	@Override
	public void onSwipeLeft() {
		
		super.onSwipeLeft();
		
		if(this.focusTab == this.tab1) {
			
			this.scheduleTabChange(this.tab2);
		
		}
		
	}
	
	/**
	 * Moves only from items back to charms.
	 */
	@Override
	public void onSwipeRight() {
		
		super.onSwipeRight();
		
		if(this.focusTab == this.tab2) {
			
			this.scheduleTabChange(this.tab1);
		
		}
		
	}
	
	/**
	 * Empties the search field for the newly focused tab. If it held text, the next
	 * updateSearchCheck sees it go empty and reloads the unfiltered list. The tab joins the back
	 * stack only once.
	 */
	@Override
	public void onTabOpened() {
		
		if(this.focusTab == this.tab1) {
			
			this.allCharmsTable.keepUpdatingUI();
			
			this.searchField.setContent("");
			
			this.searchInProgress = false;
			
		} else
		
		if(this.focusTab == this.tab2) {
			
			this.allItemsTable.keepUpdatingUI();
			
			this.searchField.setContent("");
			
			this.searchInProgress = false;
			
		}
		
		if(!this.tabBackStack.contains(this.focusTab)) {
			
			this.tabBackStack.add(this.focusTab);
		
		}
		
		super.onTabOpened();
		
	}
	
	/**
	 * Runs only when the fragment is neither opening nor fully open, unless forceOpen is set. It
	 * fetches or reuses the banner, resets the load flags and focuses charms. It then computes the
	 * layout from the screen size, resets the search state, sizes the scrollers and tables, and
	 * loads the focused content.
	 */
	@Override
	public synchronized void open(boolean forceOpen) {
		
		if(!this.opening && !this.fullyOpen || forceOpen) {
						
			super.open(forceOpen);
			
			// With no cached banner, it requests this view's asset paths, and
			// onAssetPathsForViewReceived builds the banner when they arrive.
			if(this.engine.storeManager.shopBannerCollectionImage == null) {

				this.engine.assetCacherStore.getAssetsForViewIfNeeded(this, "shopCollection");
				
			} else {
				
				this.shopCollectionBanner = this.engine.storeManager.shopBannerCollectionImage;
				
			}
			
			this.engine.storeManager.setCharmTableListeningCollection();
			
			this.firstCharmsGetOccurred = false;
			
			this.firstItemsGetOcurred = false;

			this.initialCharmTilesGetPending = false;
						
			this.engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SHOP_COLLECTION, -1);
			
			this.engine.alertManager.alert(this.engine.languageManager.getLang("ALERT_VIEW_YOUR_COLLECTION"));

			this.scheduleTabChange(this.tab1);
			
			this.firstOpen = false;
			
			// Both tables show the same user, taken from storeManager.
			this.allCharmsTable.setFocusUserId(this.engine.storeManager.getUserCharmItemsTableUserId());

			this.allItemsTable.setFocusUserId(this.engine.storeManager.getUserCharmItemsTableUserId());
			
			// Both branches fill the whole screen; only the thread values differ, with landscape
			// using 70% of the width offset 13% from the left.
			if(this.engine.landscape) {
				
				this.currentBounds.set(this.engine.width * 0.0f, this.engine.height * 0.000f, this.engine.width * 1.0f, this.engine.height * 1.0f);
				
				this.threadWidth = this.currentBounds.width * 0.70f;
				
				this.threadX = this.currentBounds.x + this.currentBounds.width * 0.130f;
				
			} else {
				
				this.currentBounds.set(this.engine.width * 0.0f, this.engine.height * 0.000f, this.engine.width * 1.0f, this.engine.height * 1.0f);

				this.threadWidth = this.currentBounds.width;
				
				this.threadX = this.currentBounds.x;
				
			}
			
			this.sideBorderWidth = this.currentBounds.width * 0.011f;
			
			this.bannerArea.setWidth(this.currentBounds.width);
			
			// The banner spans the full width and is pinned to the top; a width of 1080 gives a
			// height of about 227.7.
			this.bannerArea.setHeight(this.currentBounds.width / this.bannerTopWidthOverHeight);
			
			this.bannerArea.setX(this.currentBounds.x);
			
			this.bannerArea.setY((this.currentBounds.y + this.currentBounds.height) - this.bannerArea.height);

			this.area1.height = this.engine.mindim * 0.14f;

			this.area2.height = this.engine.mindim * 0.12f;
			
			// yy accumulates the heights so far. With mindim 1080, area1 is 151.2 tall with its
			// bottom at top - 151.2, and area2 is 129.6 tall with its bottom at top - 280.8.
			float yy = 0f;
			
			for(Rectangle r : this.allAreas) {
				
				// THIS WORKS BY SETTING THE AREAS FROM TOP DOWN.
				
				yy += r.height;
				
				r.set(this.currentBounds.x, (this.currentBounds.y + this.currentBounds.height) - yy, this.currentBounds.width, r.height);
				
			}
			
			float closeHeight = this.engine.mindim * 0.09f;
			
			// The close button is a square 0.09 mindim wide, inset by 10% of its own size from the
			// top-right corner.
			this.close.set((this.currentBounds.x + this.currentBounds.width * 1f) - closeHeight*1.1f, (this.currentBounds.y + this.currentBounds.height * 1f) - closeHeight*1.1f, closeHeight, closeHeight, true);
			
			// Each tab takes half the width, with both tabs sharing the same y directly under the
			// banner.
			this.tab1.set(this.currentBounds.x + this.currentBounds.width * 0f, this.currentBounds.y + this.currentBounds.height * 1f - this.tabHeight - this.bannerArea.height, this.currentBounds.width * 0.5f, this.tabHeight, false);
			
			this.tab2.set(this.currentBounds.x + this.currentBounds.width * 0.5f, this.currentBounds.y + this.currentBounds.height * 1f - this.tabHeight - this.bannerArea.height, this.currentBounds.width * 0.5f, this.tabHeight, false);
			
			// The tab text comes from tab1Label and tab2Label, which render draws itself.
			this.tab1.textLabel = null;
			
			this.tab2.textLabel = null;
			
			// Each label covers 70% of its tab's width starting 20% in, and 80% of its height
			// starting 7% up. The icon is sized from the label height here, while render
			// recomputes its x every frame.
			this.tab1Label.setSize(this.tab1.bounds.width*0.7f, this.tab1.bounds.height*0.80f);
			
			this.tab1Label.setPosition(this.tab1.bounds.x + this.tab1.bounds.width*0.20f, this.tab1.bounds.y + this.tab1.bounds.height * 0.07f);
			
			this.tab1Sprite.setSize(this.tab1Label.getHeight() * 0.84f, this.tab1Label.getHeight() * 0.84f);
			
			this.tab1Sprite.setPosition(this.tab1Label.getX(), this.tab1Label.getY() + this.tab1Label.getHeight() * 0.50f - this.tab1Sprite.getWidth() * 0.55f);
			
			this.tab2Label.setSize(this.tab2.bounds.width*0.7f, this.tab2.bounds.height*0.80f);
			
			this.tab2Label.setPosition(this.tab2.bounds.x + this.tab2.bounds.width*0.20f, this.tab2.bounds.y + this.tab2.bounds.height * 0.07f);
			
			this.tab2Sprite.setSize(this.tab2Label.getHeight() * 0.58f, this.tab2Label.getHeight() * 0.58f);
			
			this.tab2Sprite.setPosition(this.tab2Label.getX(), this.tab2Label.getY() + this.tab2Label.getHeight() * 0.50f - this.tab2Sprite.getWidth() * 0.5f);

			this.searchScrollAlphaFactor = 1f;

			this.searchBoxHeight = this.engine.mindim * 0.09f;
			
			// For example, a banner of 227.7, a tab height T and a search box of 97.2 reserve
			// 227.7 + 1.2T + 116.64 at the top.
			this.tableYSpaceFromTop = this.bannerArea.height + (this.tabHeight*1.2f) + (this.searchBoxHeight*1.2f);
					
			// The field is 80% of the width with a 10% margin on each side, and its bottom sits
			// 0.1 box heights above the tables' top edge.
			this.searchField.set(this.currentBounds.x + this.currentBounds.width * 0.10f, this.currentBounds.y + this.currentBounds.height * 1f - this.tableYSpaceFromTop  + (searchBoxHeight*0.1f), this.currentBounds.width*0.80f, this.searchBoxHeight);
			
			this.searchField.setTopPadding(this.searchBoxHeight * 0.28f);
					
			this.searchField.setFontScale(this.engine.game.assetProvider.fontScaleMedium * 0.9f);
			
			this.searchInProgress = false;
			
			this.searchField.setContent("");
			
			// Resetting both strings to "" means updateSearchCheck starts with no pending edit and
			// no reload.
			this.lastSearchedString = "";
			
			this.lastFrameSearchString = "";
									
			this.tabBackStack.clear();
			
			this.tabBackStack.add(this.focusTab);
			
			// Every scroller gets the same content area below the header, including the unfocused
			// one.
			for(Scroller scroller : this.scrollers) {
				
				scroller.init(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height * 1.0f - this.tableYSpaceFromTop);
				
			}
			
			allCharmsTable.clear();
			
			// Sizes the charms table to the same content area; loadContents then does the actual
			// load.
			allCharmsTable.open(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height * 1.0f - this.tableYSpaceFromTop);
			
			allCharmsTable.clear();
			
			allItemsTable.clear();
			
			allItemsTable.open(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height * 1.0f - this.tableYSpaceFromTop);
			
			allItemsTable.clear();
			
			// Loads the focused tab; charms, unless a tab change already took effect.
			this.loadContents();
			
			this.scroller.updateUi();
			
		}

	}
	
	@Override
	public void preload() {
		
		super.preload();
		
	}
	
	/**
	 * Works only while the items tab is focused, forcing loadContents to request items again.
	 */
	public void reloadItems() {
		
		if(this.scroller == this.scroller2) {
			
			this.firstItemsGetOcurred = false;
			
			this.loadContents();
			
		}
		
	}

	/**
	 * Draws this fragment's own header layer after the base render, inside its own begin/end pair.
	 */
	@Override
	public synchronized void render(SpriteBatch spriteBatch, float delta) {
		
		super.render(spriteBatch, delta);
		
		this.engine.storeManager.setCollectionDrilldownCharmValor(false);
		
		spriteBatch.begin();
		
		if(this.shopCollectionBanner != null) {
		
			// navColor.a is updated further down, so the banner and the close button use the
			// previous frame's alpha.
			spriteBatch.setColor(1, 1, 1, this.navColor.a);
			
			this.shopCollectionBanner.render(spriteBatch, delta, this.bannerArea.x, this.bannerArea.y, this.bannerArea.width, this.bannerArea.height, this.navColor.a);
			
		}
		
		spriteBatch.setColor(1, 1, 1, this.navColor.a);
					
		this.close.renderWithAlpha(spriteBatch, delta, 1.0f);
		
		this.lastTabAlpha = this.tabAlpha;
		
		this.tabAlpha = 1.0f;
		
		if(this.scroller == this.scroller1) {
			
			this.tabAlpha = this.allCharmsTable.getScrollingMenuAlpha();

			// Schedules a scroller alpha decrease when the fade is not rising and is below 1; a
			// change from 0.8 to 0.6 schedules it, while a change from 0.6 to 0.8 does not.
			if(this.lastTabAlpha >= this.tabAlpha && this.tabAlpha < 1.0f) this.engine.scheduleScrollerAlphaDecrease();
			
			this.navColor.a = this.tabAlpha;
			
			// The search check runs only while one of the two scrollers is focused.
			this.updateSearchCheck(delta);
			
		} else
		
		if(this.scroller == this.scroller2) {
			
			this.tabAlpha = this.allItemsTable.getScrollingMenuAlpha();

			if(this.lastTabAlpha >= this.tabAlpha && this.tabAlpha < 1.0f) this.engine.scheduleScrollerAlphaDecrease();
			
			this.navColor.a = this.tabAlpha;
			
			this.updateSearchCheck(delta);
			
		} else {
			
			this.navColor.a = 1f;
			
		}
		
		float maxTabBottom = 0f;
		
		// Draws dark strips at 22% alpha down both side edges of the content area.
		spriteBatch.setColor(0f, 0f, 0f, 0.22f);
		
		spriteBatch.draw(this.engine.game.assetProvider.pane, this.currentBounds.x, this.currentBounds.y, this.sideBorderWidth, this.currentBounds.height);
		
		spriteBatch.draw(this.engine.game.assetProvider.pane, this.currentBounds.x + this.currentBounds.width - this.sideBorderWidth, this.currentBounds.y, this.sideBorderWidth, this.currentBounds.height);
		
		this.engine.game.assetProvider.fontMain.setColor(0.1f,0.1f,0.1f,1f);
		
		for(Button b : this.tabs) {
			
			spriteBatch.setColor(1f, 1f, 1f, this.tabAlpha);
			
			b.renderWithAlphaPlusDepressed(spriteBatch, delta, this.tabAlpha);
			
			spriteBatch.setColor(0f, 0f, 0f, this.tabAlpha * 0.40f);

			spriteBatch.draw(this.engine.game.assetProvider.pane, b.drawBounds.x, b.drawBounds.y, b.drawBounds.width * 0.01f, b.drawBounds.height * 0.70f);
			
			spriteBatch.draw(this.engine.game.assetProvider.pane, b.drawBounds.x + b.drawBounds.width - (b.drawBounds.width * 0.01f), b.drawBounds.y, b.drawBounds.width * 0.01f, b.drawBounds.height * 0.70f);
			
		}
				
		spriteBatch.setColor(1f, 1f, 1f, this.tabAlpha * 1f);

		for(Button b : this.tabs) {
		
			// BORDERS OF TABS.
			
			spriteBatch.draw(this.engine.game.assetProvider.shopTabGoldTop, b.drawBounds.x, b.drawBounds.y + b.drawBounds.height - (b.drawBounds.width / this.tabTopWidthOverHeight), b.drawBounds.width, b.drawBounds.width / this.tabTopWidthOverHeight);
			
			// Both tabs share one y, so after the loop this holds their common bottom edge.
			maxTabBottom = b.bounds.y;
			
		}
		
		float tabGildingHeight = this.currentBounds.width / this.engine.game.assetProvider.getTabGildingWoH();
		
		// The gilding strip sits 70% of its height below the tab bottom, overlapping the tabs by
		// the other 30%.
		spriteBatch.draw(this.engine.game.assetProvider.shopBorderBelowTabs, this.currentBounds.x, maxTabBottom - (tabGildingHeight * 0.7f), this.currentBounds.width, tabGildingHeight);
		
		this.tab1Label.render(spriteBatch, delta, this.navColor.a);
		
		this.tab2Label.render(spriteBatch, delta, this.navColor.a);
		
		spriteBatch.setColor(1f, 1f, 1f, this.navColor.a);
		
		// Puts the icon just left of the text's rendered width: the label centre, minus half the
		// text width, minus a 0.012 mindim gap, minus the icon width.
		this.tab1Sprite.setX(this.tab1Label.getX() + this.tab1Label.getWidth() * 0.5f - this.tab1Label.getRenderWidth()*0.5f - this.engine.mindim * 0.012f - this.tab1Sprite.getWidth());
		
		this.tab1Sprite.draw(spriteBatch, this.navColor.a);
		
		this.tab2Sprite.setX(this.tab2Label.getX() + this.tab2Label.getWidth() * 0.5f - this.tab2Label.getRenderWidth()*0.5f - this.engine.mindim * 0.019f - this.tab2Sprite.getWidth());

		this.tab2Sprite.draw(spriteBatch, this.navColor.a);

		spriteBatch.end();
		
	}
	
	@Override
	public void setRequestFinished() {
		
		// Reloads the focused tab's content once the base request handling is done.
		super.setRequestFinished();
		
		this.loadContents();
		
	}
	
	/**
	 * Input is handled in priority order: the search field, the close button, the tabs, then the
	 * table and scroller. A close press or a tab press turns off scrollerCheckResolved so the
	 * table gets no input that frame.
	 */
	@Override
	public synchronized void updateInput(float delta) {
		
		super.updateInput(delta);

		boolean tabCheckResolved = true;
		
		if(this.scroller == this.scroller1) {
			
			// Tab presses are ignored while the table's scrolling menu alpha is below 0.5, when
			// the tabs are mostly faded.
			if(this.allCharmsTable.getScrollingMenuAlpha() < 0.5f) {
				
				tabCheckResolved = false;
			
			}
			
			// The search field takes input only while it is drawn above 90% opacity, not while
			// scrolling has faded it.
			if(this.searchField.getRenderAlpha() > 0.90f) this.searchField.updateInput(delta, false);

		} else
		
		if(this.scroller == this.scroller2) {
			
			if(this.allItemsTable.getScrollingMenuAlpha() < 0.5f) {
				
				tabCheckResolved = false;
			
			}
			
			if(this.searchField.getRenderAlpha() > 0.90f) this.searchField.updateInput(delta, false);

		}
			
		boolean scrollerCheckResolved = true;
		
		if(this.close.checkInputWide()) {

			scrollerCheckResolved = false;
			
			this.close();
			
		}

		if(tabCheckResolved) {
			
			for(Button b : this.tabs) {

				if(b.checkInput()) {

					scrollerCheckResolved = false;

					this.scheduleTabChange(b);
					
					if(b == this.tab1) {
						
						this.engine.alertManager.alert(this.engine.languageManager.getLang("ALERT_VIEWING_CHARMS"));
						
					}
					
					if(b == this.tab2) {
						
						this.engine.alertManager.alert(this.engine.languageManager.getLang("ALERT_VIEWING_ITEMS"));
						
					}

				}

			}
		}
		
		// Table input is also held back while the close button is pressed down.
		if(scrollerCheckResolved && !this.close.depressed){
			
			if(this.scroller == this.scroller1) {
				
				this.allCharmsTable.updateInput(delta);

			}
			
			if(this.scroller == this.scroller2) {
				
				this.allItemsTable.updateInput(delta);

			}
			
			// Both scrollers are made non-scrollable before the focused one takes its input
			// update.
			this.scroller1.setScrollable(false);
			
			this.scroller2.setScrollable(false);
				
			this.scroller.updateInput(delta);
		
		}

	}
	
}
