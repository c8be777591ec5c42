/*
 * Drives a full-screen room browser with four tabbed views: all rooms with a search field, liked
 * rooms, the player's own custom rooms and all custom rooms. Each view pairs a Scroller with a
 * CardTable, and the inherited scroller field decides which branch loadContents, render,
 * onScrollerRenderCall and updateInput take. init must run once to build the widgets. open then
 * lays them out, resets the search state and calls loadContents, which asks the network or wall
 * manager for data. The network callbacks push results into a table only while its scroller is
 * current. While the All view shows, render runs updateSearchCheck every frame to delay queries
 * until typing pauses.
 */
package com.drarora.ui.fragments.room;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.drarora.ui.EditBgImagesSubTab;
import com.drarora.ui.EditRoomSubTab;
import com.drarora.ui.NewRoomSubTab;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.ui.base.SubTabBase;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the render listener of all four scrollers, so each scroller calls back into
 * onScrollerRenderCall with itself as the argument.
 */
public class RoomListTilesFragment extends TabbedFragmentBase implements ScrollerListener
{

	/**
	 * Sub-tabs built once in init; activeSubTab points at one of them, or is null while the plain
	 * list shows.
	 */
	private NewRoomSubTab newRoomSubTab;
	private EditBgImagesSubTab editBgImagesSubTab;
	private EditRoomSubTab editRoomSubTab;

	/**
	 * Room tables, one per view, all set up in init in scroll mode with auto height fit turned
	 * off.
	 */
	private CardTable allRoomsTable;
	private CardTable myRoomsTable;
    private CardTable customRoomsTable;


    private CardTable favRoomsTable;
	/**
	 * When non-null on the My Rooms view, this sub-tab is drawn and given input instead of the
	 * new-room button, label and table.
	 */
	private SubTabBase activeSubTab;
	/**
	 * Drawn after activeSubTab when set, and only while activeSubTab is also set.
	 */
	private SubTabBase fadingSubTab;
	private Button newRoom;
	private Button roomArrow;

	/**
	 * Both sizes are set in open from engine.mindim and are used to place the new-room button and
	 * the arrow to its left.
	 */
	private float newRoomWidth;
	private float arrowWidth;

	/**
	 * Set in open: 70% of the width starting 13% in when the screen is landscape, and the full
	 * width in portrait.
	 */
	private float threadWidth;
	private float threadX;

	/**
	 * Cleared by loadContents on the My Rooms and custom views. It is set on the first My Rooms
	 * render frame whose alpha is above 0.98, so the wobble fires once per load.
	 */
	private boolean stuffWobbled;

	private Button tabAll;
	private Button tabMyRooms;
	private Button tabLiked;
    private Button tabCustom;


	private InputField inputUsernameField;
	/**
	 * Seconds since the last text edit or check. A query is considered when it reaches searchTMax,
	 * which starts at 1 and grows by 0.4 per sent query up to 4.
	 */
	float searchT;
	float searchTMax;
	/**
	 * Rises to 1 at 5.5 per second. searchAnimStable turns true only on frames where it was
	 * already 1 at the start.
	 */
	float searchAnimAlpha;
	/**
	 * Fades the search field out while the all-rooms table is scrolled and back in when it is not,
	 * at 3 per second either way.
	 */
	float searchScrollAlphaFactor;
	boolean searchInProgress;

    /**
     * Text of the last query sent, or of the last short text that was skipped; compared to avoid
     * sending the same query twice.
     */
    String lastSearchedString;
   /**
    * Field text as of the previous frame, used to spot edits and the step from some text to empty.
    */
   String lastFrameSearchString;
	boolean searchAnimStable;

	Rectangle animateCardBounds;
	Rectangle animateCardTargetBounds;

	private Label createRoomLabel;
	/**
	 * tabAlpha is the current table's menu alpha for this frame, and lastTabAlpha the value from
	 * the frame before; render compares them to see whether the tab bar is fading.
	 */
	float lastTabAlpha;

	private Sprite usernameCheckSpinner;
	float tabAlpha;
	private Scroller scrollerAll;
	private Scroller scrollerMyRooms;
	private Scroller scrollerLiked;
    private Scroller scrollerCustom;

    /**
     * Tabs in the order they were first opened; onTabOpened adds each tab once, and open restarts
     * the list with the focused tab.
     */
    private List<Button> tabBackStack = new ArrayList<>();



    /**
     * Whether the all-rooms table has already been filled since the last open, close or search
     * reset. When true, loadContents reopens the existing cards instead of asking the wall manager
     * again.
     */
    private boolean firstWallGetOccurred;

	/**
	 * Blank pane that loadContents adds to whichever scroller it rebuilds; its background is
	 * hidden.
	 */
	private Pane emptyWallPane;



	/**
	 * Marks the fragment as part of the main stack; all widgets are built later in init.
	 */
	public RoomListTilesFragment(EngineController engine, EngineController.FragmentStateType fragState)
	{
		super(engine, fragState);

		isInMainStack = true;



	}


	/**
	 * Clearing the flag first makes loadContents clear the all-rooms table and load the initial
	 * room groups again, so the search results are replaced by the normal list.
	 */
	private void revertFromSearchToNormalDisplay()
    {

        firstWallGetOccurred = false;
		loadContents();
    }

	/**
	 * Worked example with searchTMax 1: typing "abc" resets searchT to 0 and turns the spinner on.
	 * One second with no edits later the text differs from lastSearchedString and has 3 chars, so
	 * the query is sent and the wait grows to 1.4 s. From the eighth query on the wait stays
	 * capped at 4 s.
	 */
	private void updateSearchCheck(float dt)
	{

		// Tested before the increment below, so the flag turns true one frame after the alpha
		// first reaches 1.
		searchAnimStable = false;
		if(searchAnimAlpha == 1)
		{
		   searchAnimStable = true;
		}
		searchAnimAlpha += 5.5f * dt;
		if(searchAnimAlpha > 1)
		{
			searchAnimAlpha = 1;
		}


		searchT += dt;

		if(searchT >= searchTMax)
		{
			// Subtracting keeps the overshoot, so uneven frame times do not stretch the next wait.
			searchT = searchT - searchTMax;
			if(!inputUsernameField.getContent().equals(lastSearchedString))
			{
				// Texts of 0 to 2 chars are never sent. They are still recorded, and the spinner
				// is turned off, so the same short text is not checked again each period.
				if(inputUsernameField.getContent().length() > 2)
				{
					engine.netManager.searchRooms(inputUsernameField.getContent());
					lastSearchedString = inputUsernameField.getContent();
					searchInProgress = true;
					// Each sent query lengthens the pause needed before the next one.
					searchTMax += 0.4f;
					if(searchTMax > 4)
					{
						searchTMax = 4;
					}
				}
				else
				{
					lastSearchedString = inputUsernameField.getContent();
					searchInProgress = false;
				}
			}
		}



	   // This check runs after the timer block, so a keystroke in the same frame still restarts
	   // the wait. It also turns the spinner on at once, before any query is sent, unless the text
	   // is back to the last searched text.
	   if(!lastFrameSearchString.equals(inputUsernameField.getContent()))
	   {
		   searchInProgress = !inputUsernameField.getContent().equals(lastSearchedString);
		   searchT = 0;
	   }


	   // The field just went from some text to empty, so the unfiltered list is restored.
	   // searchInProgress is forced off here because the edit check above has just turned it on
	   // for the empty text.
	   if(lastFrameSearchString.length() > 0 && inputUsernameField.getContent().length() == 0)
	   {

	   	  revertFromSearchToNormalDisplay();
           searchInProgress = false;
		  searchT = 0;

	   }




		// Must stay last so that the next frame's edit check compares against this frame's final
		// text.
		lastFrameSearchString = inputUsernameField.getContent();
	}

	/**
	 * Passes the received background images and their ids to the edit-background sub-tab, whether
	 * or not it is active.
	 */
	public void OnEditRoomBgListReceived(List<GenericCacheableImage> images, List<Integer> imageIds)
	{
		editBgImagesSubTab.OnEditRoomBgListReceived( images,  imageIds);

	}

	/**
	 * Clearing the flag makes the next load after closing fetch the room groups again.
	 */
	@Override
	public void close()
	{
			super.close();
			firstWallGetOccurred = false;
	}

	/**
	 * Tab buttons and the search field get placeholder bounds here; open sets their real
	 * positions. The new-room button, arrow and label are placed in loadContents and open.
	 */
	@Override
	public void init()
	{
		super.init();
		tabTime = 0.3f;
		this.searchT = 0;
		searchTMax = 1;

		lastSearchedString = "";
		lastFrameSearchString = "";
		animateCardBounds = new Rectangle(0,0,1,1);
		animateCardTargetBounds = new Rectangle(0,0,1,1);

		tabBackStack = new ArrayList<>();


        newRoomSubTab = new NewRoomSubTab(engine);
       newRoomSubTab.init();



	    editRoomSubTab = new EditRoomSubTab(engine);
		editRoomSubTab.init();

        editBgImagesSubTab = new EditBgImagesSubTab(engine);
        editBgImagesSubTab.init();


        // Origin is centred so the rotation in onScrollerRenderCall spins the sprite in place.
        usernameCheckSpinner = new Sprite(this.engine.game.assetProvider.minus);
        usernameCheckSpinner.setSize(engine.mindim * 0.03f, engine.mindim * (0.019f * 0.5f));
        usernameCheckSpinner.setOriginCenter();



		scrollerAll = new Scroller(engine);
		scrollerLiked = new Scroller(engine);
		scrollerMyRooms = new Scroller(engine);
        scrollerCustom = new Scroller(engine);

        scrollerAll.setRenderListener(this);
		scrollerLiked.setRenderListener(this);
		scrollerMyRooms.setRenderListener(this);
        scrollerCustom.setRenderListener(this);

        allRoomsTable = new CardTable(engine);
        favRoomsTable = new CardTable(engine);
        myRoomsTable = new CardTable(engine);
        customRoomsTable = new CardTable(engine);

        allRoomsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.ROOMS);
        allRoomsTable.disableAutoHeightFit(true);
        myRoomsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.ROOMS);
        myRoomsTable.disableAutoHeightFit(true);

        customRoomsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.ROOMS);
        customRoomsTable.disableAutoHeightFit(true);

        favRoomsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.ROOMS);
        favRoomsTable.disableAutoHeightFit(true);
        // Only the liked-rooms table is flagged as the player's favourite list.
        favRoomsTable.setIsUserFavedRoomList(true);

        inputUsernameField = new InputField(engine);
		inputUsernameField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
		inputUsernameField.set(engine.width * 0.1f,engine.height * 0.56f,engine.width * 0.5f,engine.mindim * 0.14f);
		inputUsernameField.setPlaceholderContent(engine.languageManager.getLang("MENU_SEARCH"));
		// Caps the search text at 44 characters, which bounds what searchRooms can be sent.
		inputUsernameField.setMaxChars(44);
		inputUsernameField.setNormalFontColor(new Color(0.9f,0.9f,0.9f,1.0f));
		inputUsernameField.setPlaceholderFontColor(new Color(0.9f,0.9f,0.9f,0.9f));


		tabAll = new Button(engine, 0,0,1,1, true);
		tabAll.setIcon(engine.game.assetProvider.onlineUsers);
		tabAll.setUnderline(engine.game.assetProvider.underline);
		tabAll.setUnderlineColor(engine.specializer.getSpecializedColor(0));
		tabAll.setColor(new Color(1,1,1,1));
		tabAll.setWobbleReact(true);
		tabAll.setSound(engine.game.assetProvider.buttonSound);
		tabAll.setTextAlignment(8);
		tabAll.setTogglable(true);
		tabAll.setLabel(engine.languageManager.getLang("MENU_ROOMS_ALL"));
		tabAll.setFontColor(Color.BLACK);
		tabAll.setIconShrinker(0.15f);

		tabMyRooms = new Button(engine, 0,0,1,1, true);
		tabMyRooms.setIcon(engine.game.assetProvider.chatChat);
		tabMyRooms.setUnderline(engine.game.assetProvider.underline);
		tabMyRooms.setUnderlineColor(engine.specializer.getSpecializedColor(0));
		tabMyRooms.setColor(new Color(1,1,1,1));
		tabMyRooms.setWobbleReact(true);
		tabMyRooms.setSound(engine.game.assetProvider.buttonSound);
		tabMyRooms.setTextAlignment(8);
		tabMyRooms.setTogglable(true);
		tabMyRooms.setLabel("My Rooms");
		tabMyRooms.setFontColor(Color.BLACK);
		tabMyRooms.setIconShrinker(0.15f);

        tabCustom = new Button(engine, 0,0,1,1, true);
        tabCustom.setIcon(engine.game.assetProvider.chatChat);
        tabCustom.setUnderline(engine.game.assetProvider.underline);
        tabCustom.setUnderlineColor(engine.specializer.getSpecializedColor(0));
        tabCustom.setColor(new Color(1,1,1,1));
        tabCustom.setWobbleReact(true);
        tabCustom.setSound(engine.game.assetProvider.buttonSound);
        tabCustom.setTextAlignment(8);
        tabCustom.setTogglable(true);
        tabCustom.setLabel("All Cust");
        tabCustom.setFontColor(Color.BLACK);
        tabCustom.setIconShrinker(0.15f);


        tabLiked = new Button(engine, 0,0,1,1, true);
		tabLiked.setIcon(engine.game.assetProvider.happyFace);
		tabLiked.setUnderline(engine.game.assetProvider.underline);
		tabLiked.setUnderlineColor(engine.specializer.getSpecializedColor(0));
		tabLiked.setColor(new Color(1,1,1,1));
		tabLiked.setWobbleReact(true);
		tabLiked.setIconShrinker(0.14f);
		tabLiked.setSound(engine.game.assetProvider.buttonSound);
		tabLiked.setTextAlignment(8);
		tabLiked.setTogglable(true);
		tabLiked.setLabel(engine.languageManager.getLang("MENU_BOARD_LIKED"));
		tabLiked.setFontColor(Color.BLACK);

        newRoom = new Button(engine,0,0,1,1, true);
        newRoom.setTexture(engine.game.assetProvider.circle);
        newRoom.setColor(Color.valueOf("f340aa"));
        newRoom.setWobbleReact(true);
        newRoom.setSound(engine.game.assetProvider.buttonSound);
        newRoom.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        newRoom.setIcon(engine.game.assetProvider.plus);
        newRoom.setIconShrinker(0.11f);
        newRoom.setExtraIconSpacer(engine.mindim * 0.02f);
        newRoom.setWobbleReactIntensityX(0.15f);
        newRoom.setWobbleReactIntensityY(0.15f);


        roomArrow = new Button(engine,0,0,1,1, true);
        roomArrow.setTexture(engine.game.assetProvider.replyArrow);
        roomArrow.setColor(new Color(0.1f,0.1f,0.1f,0.30f));
        roomArrow.setWobbleReact(true);
        roomArrow.setSound(engine.game.assetProvider.buttonSound);
        roomArrow.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        roomArrow.setWobbleReactIntensityX(0.15f);
        roomArrow.setWobbleReactIntensityY(0.15f);



        createRoomLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * 0.9f);
        createRoomLabel.setMinFontScale(engine.game.assetProvider.fontScaleSmall * 0.7f);
        createRoomLabel.setColor(Color.BLACK);
        createRoomLabel.setSingleLine(true);
        createRoomLabel.setAlign(1);
        createRoomLabel.setCenterVertically(true);



		// The tab and scroller lists are what render and updateInput loop over to draw tab buttons
		// and switch tabs, and they receive tabAll and tabLiked here.
		tabs.add(tabAll);
		tabs.add(tabLiked);

		scrollers.add(scrollerAll);
		scrollers.add(scrollerLiked);


		emptyWallPane = new Pane(engine);

		this.navColor = new Color(Color.valueOf("ccd0d1"));
		this.closeVisible = true;

		// The fragment starts on the All view; open schedules the same change again each time it
		// runs.
		scheduleTabChange(tabAll);
	}

	/**
	 * Runs from open, setRequestFinished and the search reset, and acts only on the current
	 * scroller. The All scroller leaves room for three tab heights at the top (tab row plus search
	 * field); the other three leave room for four. Each branch rebuilds the scroller around the
	 * blank pane, then opens its table and starts the data request whose results arrive through
	 * one of the callbacks below.
	 */
	@Override
	public synchronized void loadContents()
	{

		SmartLog.log("RoomListTilesFragment loadContents()");

		if(this.scroller == this.scrollerAll)
		{
			engine.alertManager.alert(engine.languageManager.getLang("ALERT_ROOM_LIST_VIEWING_ALL"));
			this.scroller.clear();
			this.scroller.init(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height * 1.0f - this.tabHeight * 3 - notchAdjustHeight);
			this.scroller.initBlankPane(emptyWallPane, "", null);
			this.scroller.addPane(emptyWallPane);
			emptyWallPane.setBackgroundVisibility(false);
			emptyWallPane.setPaddingYTop(engine.mindim * 0.0f);

			allRoomsTable.onFocused();



			// First load since open, close or search reset: the table is emptied and the wall
			// manager is asked to fill it. Any later load, such as returning to this tab, reopens
			// the cards already held.
			if(!firstWallGetOccurred)
			{

				allRoomsTable.clear();
				allRoomsTable.open(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height * 1.0f - this.tabHeight * 3 - notchAdjustHeight);
				engine.wallManager.loadInitialRoomGroups(allRoomsTable);
			}
			else
			{
				allRoomsTable.openCards();
				SmartLog.log("RoomListTilesFragment loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
			}

			// Set in both cases, so only the first load after a reset goes to the wall manager.
			firstWallGetOccurred = true;

            allRoomsTable.keepUpdatingUI();

        }


		if(this.scroller == this.scrollerMyRooms)
		{
			engine.alertManager.alert("Viewing your custom rooms");

			this.scroller.clear();
			this.scroller.init(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height * 1.0f - this.tabHeight * 4 - notchAdjustHeight);
			this.scroller.initBlankPane(emptyWallPane, "", null);
			this.scroller.addPane(emptyWallPane);
			emptyWallPane.setBackgroundVisibility(false);
			emptyWallPane.setPaddingYTop(engine.mindim * 0.0f);

			// The new-room button sits at the bottom right above the ad area, and the arrow sits
			// to its left, 2.2 times as tall as it is wide.
			newRoom.set(this.currentBounds.x + this.currentBounds.width * 1.0f - newRoomWidth * 1.3f, this.currentBounds.y + engine.getAdHeight() + engine.mindim * 0.04f, newRoomWidth, newRoomWidth, true);
			roomArrow.set(this.currentBounds.x + this.currentBounds.width * 1.0f - newRoomWidth * 1.3f - arrowWidth * 1.1f, this.currentBounds.y + engine.getAdHeight() + engine.mindim * 0.04f, arrowWidth, arrowWidth * 2.2f, true);

            stuffWobbled = false;

			myRoomsTable.onFocused();

			myRoomsTable.clear();
			myRoomsTable.open(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height * 1.0f - this.tabHeight * 3 - notchAdjustHeight);

			myRoomsTable.openCards();
			// Asks for the rooms owned by the current player; they arrive in
			// onNewCustomOwnerRoomGroups.
			engine.netManager.getCustomRoomGroupsByOwner(engine.initializer.getSelf().id);

			// Dropping any open sub-tab makes the render and input paths show the button and list
			// again.
			activeSubTab = null;
			myRoomsTable.keepUpdatingUI();



		}

        if(this.scroller == this.scrollerCustom)
        {
            engine.alertManager.alert("Viewing all custom rooms");

            this.scroller.clear();
            this.scroller.init(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height * 1.0f - this.tabHeight * 4 - notchAdjustHeight);
            this.scroller.initBlankPane(emptyWallPane, "", null);
            this.scroller.addPane(emptyWallPane);
            emptyWallPane.setBackgroundVisibility(false);
            emptyWallPane.setPaddingYTop(engine.mindim * 0.0f);

            stuffWobbled = false;

            customRoomsTable.onFocused();

            customRoomsTable.clear();
            customRoomsTable.open(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height * 1.0f - this.tabHeight * 3 - notchAdjustHeight);

            customRoomsTable.openCards();
            // Results arrive in onNewCustomAllRoomGroups and are used only while this view is
            // current.
            engine.netManager.getCustomRoomGroupsAll();
            activeSubTab = null;
            customRoomsTable.keepUpdatingUI();



        }

		if(this.scroller == this.scrollerLiked)
		{
			engine.alertManager.alert(engine.languageManager.getLang("ALERT_ROOM_LIST_VIEWING_FAVORITES"));
			this.scroller.clear();
			this.scroller.init(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height * 1.0f - this.tabHeight * 4 - notchAdjustHeight);
			this.scroller.initBlankPane(emptyWallPane, "", null);
			this.scroller.addPane(emptyWallPane);
			emptyWallPane.setBackgroundVisibility(false);
			emptyWallPane.setPaddingYTop(engine.mindim * 0.0f);

			favRoomsTable.clear();
			favRoomsTable.open(this.currentBounds.x + engine.mindim * 0.01f, this.currentBounds.y + this.tabHeight, this.currentBounds.width * 0.98f, this.currentBounds.height * 1.0f - this.tabHeight * 4 - notchAdjustHeight);
			// Also set here, so switching from Liked to All afterwards reopens the existing
			// all-room cards instead of fetching.
			firstWallGetOccurred = true;


			// Liked rooms come from the local player's favourites, not the network, and are capped
			// at 50: with 73 favourites the first 50 are shown, with 12 all 12.
			int size = engine.initializer.getSelf().favorites.size() < 50? engine.initializer.getSelf().favorites.size() : 50;
			List<RoomGroupCG> favs = engine.initializer.getSelf().favorites.subList(0, size);

			// Gives the shown favourites order ids 0 up to size minus 1. The RoomGroupCG objects
			// are the ones held in the player's favourites, since subList is a view of that list.
			int index = 0;
			for(RoomGroupCG group : favs)
			{
				group.setOrderId(index);
				index++;
			}
			favRoomsTable.onNewRoomGroups(favs, false);
		}



		scroller.updateUi();
	}




	/**
	 * These notifications are passed on only when the matching sub-tab is the active one;
	 * otherwise they are dropped.
	 */
	public void notifyEditCustomRoomFragmentOfBGPic()
	{
		if(activeSubTab == editBgImagesSubTab) editBgImagesSubTab.notifyOfBgPic();
	}

	public void notifyNewCustomRoomFragmentOfBGPic()
	{
		if(activeSubTab == newRoomSubTab) newRoomSubTab.notifyOfBgPic();
	}
	public void notifyNewCustomRoomFragmentOfPic()
	{
		if(activeSubTab == newRoomSubTab) newRoomSubTab.notifyOfPic();
	}


	/**
	 * Closing the sub-tab makes the My Rooms view show its button and room list again.
	 */
	public void onCreateCustomRoomSubmit()
	{
		activeSubTab = null;
	}

	public void onEditRoomClicked(RoomGroupCG room)
	{

			// open the edit room sub tab and fill it with the room's data
			this.activeSubTab = editRoomSubTab;
			editRoomSubTab.open(false, this.currentBounds);
			editRoomSubTab.populateFields(room);
	}

	/**
	 * Resetting focus to All and clearing the previous tab and scroller before the base handling
	 * means the next open starts on All with no earlier tab recorded.
	 */
	@Override
	public void onFullyClosed()
	{


			setFocusTab(tabAll);
			setFocusScroller(scrollerAll);
			this.lastScroller = null;
			this.lastTab = null;




		super.onFullyClosed();
	}

	/**
	 * Results are dropped unless the all-custom-rooms view is current. Otherwise they are added to
	 * its table, which then refreshes and checks its scroll callbacks.
	 */
	public synchronized void onNewCustomAllRoomGroups(List<RoomGroupCG> cachedRooms, boolean maxReached)
	{

		SmartLog.log("RoomListTilesFragment onNewCustomAllRoomGroups size: " + cachedRooms.size());
		SmartLog.log("RoomListTilesFragment onNewCustomAllRoomGroups maxReached: " + maxReached);


		if(this.scroller == this.scrollerCustom)
		{

			customRoomsTable.onNewRoomGroups(cachedRooms, maxReached);

			customRoomsTable.keepUpdatingUI();
			customRoomsTable.checkScrollCallbacks();
		}

	}


    /**
     * Same pattern for the player's own rooms: used only while the My Rooms view is current.
     */
    public synchronized void onNewCustomOwnerRoomGroups(List<RoomGroupCG> cachedRooms, boolean maxReached)
    {

		SmartLog.log("RoomListTilesFragment onNewCustomOwnerRoomGroups size: " + cachedRooms.size());
		SmartLog.log("RoomListTilesFragment onNewCustomOwnerRoomGroups maxReached: " + maxReached);


        if(this.scroller == this.scrollerMyRooms)
        {

            myRoomsTable.onNewRoomGroups(cachedRooms, maxReached);

            myRoomsTable.keepUpdatingUI();
            myRoomsTable.checkScrollCallbacks();
        }

    }



	/**
	 * Accepted while either All or Liked is current, but always written into the all-rooms table,
	 * and added without clearing it first.
	 */
	public synchronized void onNewRoomGroups(List<RoomGroupCG> cachedWall, boolean maxReached)
	{
		SmartLog.log("RoomListTilesFragment onNewRoomGroups size: " + cachedWall.size());
		SmartLog.log("RoomListTilesFragment onNewRoomGroups maxReached: " + maxReached);




		if(this.scroller == scrollerAll || this.scroller == scrollerLiked)
		{


			allRoomsTable.onNewRoomGroups(cachedWall, maxReached);

			allRoomsTable.keepUpdatingUI();
			allRoomsTable.checkScrollCallbacks();



		}

	}

	/**
	 * Search results replace the all-rooms table only while the All tab is showing. Otherwise
	 * they are dropped. searchInProgress is cleared either way, which hides the spinner.
	 */
	public synchronized void onNewSearchedRoomGroups(List<RoomGroupCG> cachedWall, boolean maxReached)
	{
		SmartLog.log("RoomListTilesFragment onNewSearchedRoomGroups size: " + cachedWall.size());
		SmartLog.log("RoomListTilesFragment onNewSearchedRoomGroups maxReached: " + maxReached);
		searchInProgress = false;


		if( this.scroller == scrollerAll)
		{
			allRoomsTable.clear();

			allRoomsTable.onNewRoomGroups(cachedWall, maxReached);

			allRoomsTable.keepUpdatingUI();
			allRoomsTable.checkScrollCallbacks();
		}
	}

	/**
	 * Only the all-rooms table refreshes its like buttons; the liked room itself is not used here.
	 */
	public void onRoomLiked(RoomGroupCG roomLiked)
	{
		allRoomsTable.checkLikedButtons();

	}





	/**
	 * Nothing is drawn before the scroller content.
	 */
	@Override
	public synchronized void onScrollerPreRenderCall(Scroller scroller, SpriteBatch batch, float delta, float slideOffset, float alpha)
	{

	}


	/**
	 * Each scroller passes itself, so exactly one of these branches draws the matching view's
	 * content.
	 */
	@Override
	public synchronized void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float delta, float slideOffset, float alpha)
	{

		if(scroller == scrollerAll)
		{
			// At 3 per second the field fades fully in about a third of a second. For example,
			// with delta 0.1 the factor drops from 1 to 0.7.
			if(allRoomsTable.hasTableBeenScrolled())
			{
				searchScrollAlphaFactor -= delta * 3.0f;
				if(searchScrollAlphaFactor < 0) searchScrollAlphaFactor = 0;
			}
			else
			{
				searchScrollAlphaFactor += delta * 3.0f;
				if(searchScrollAlphaFactor > 1) searchScrollAlphaFactor = 1;
			}

			// The field's alpha is the product of the table's menu alpha, the scroller alpha and
			// the scroll fade, so any one of them at 0 hides it.
			inputUsernameField.render(batch, engine.game.assetProvider.fontMain, delta, allRoomsTable.getScrollingMenuAlpha() * alpha * searchScrollAlphaFactor, false);

			// The spinner sits 0.02 mindim right of the field, at 30% of its height.
			usernameCheckSpinner.setPosition(inputUsernameField.getBounds().x + inputUsernameField.getBounds().width + engine.mindim * 0.02f, inputUsernameField.getBounds().y  + inputUsernameField.getBounds().getHeight() * 0.3f);

			if(searchInProgress)
			{
				// Turns 170 degrees per second clockwise, and is drawn only while a search is
				// pending.
				usernameCheckSpinner.rotate(-170 * delta);
			}
			if(searchInProgress)
			{
				usernameCheckSpinner.draw(batch);
			}


			allRoomsTable.render(batch, delta, slideOffset, alpha);
		}

		if(scroller == scrollerMyRooms)
		{
            if(alpha > 0.98f && !stuffWobbled)
            {
                newRoom.setWobbleReact(true);
                roomArrow.setWobbleReact(true);
                stuffWobbled = true;
            }

			if(activeSubTab != null)
			{
				activeSubTab.render(batch, delta, alpha);


				if(fadingSubTab != null)
				{
					fadingSubTab.render(batch, delta, alpha);
				}
			}
			else
			{
				// The button slides with the menu alpha: at 1 it sits at its base height, at 0 it
				// is 0.6 mindim lower, and at 0.5 it is 0.3 mindim lower. slideOffset lifts it by
				// up to a further 0.2 mindim.
				newRoom.setHovering(this.currentBounds.x + this.currentBounds.width * 1.0f - newRoomWidth * 1.3f, this.currentBounds.y + engine.getAdHeight() + engine.mindim * 0.04f +  engine.mindim * 0.2f * slideOffset - engine.mindim * 0.6f + engine.mindim * 0.6f * myRoomsTable.getScrollingMenuAlpha(), delta);

				newRoom.render(batch,delta);

				roomArrow.render(batch,delta);
				createRoomLabel.render(batch,delta, alpha);

				myRoomsTable.render(batch, delta, slideOffset, alpha);
			}

		}

		if(scroller == scrollerLiked)
		{
			favRoomsTable.render(batch, delta, slideOffset, alpha);
		}

        if(scroller == scrollerCustom)
        {
            customRoomsTable.render(batch, delta, slideOffset, alpha);
        }



	}

	@Override
	public synchronized void onScrollerUpdateInput(Scroller scroller, float delta)
	{

	}

	/**
	 * Keeps the focused view's table updating, and records the tab in tabBackStack once before the
	 * base class finishes opening it.
	 */
	@Override
	public void onTabOpened()
	{


		if(focusTab == tabAll)
		{
			allRoomsTable.keepUpdatingUI();
		}
		if(focusTab == tabLiked)
		{
			favRoomsTable.keepUpdatingUI();
		}
		if(focusTab == tabMyRooms)
		{
			myRoomsTable.keepUpdatingUI();
		}
        if(focusTab == tabCustom)
        {
            customRoomsTable.keepUpdatingUI();
        }

		if(!tabBackStack.contains(this.focusTab))tabBackStack.add(this.focusTab);

		super.onTabOpened();

	}

	/**
	 * A repeat call while opening or already open is ignored, unless forceOpen is true.
	 */
	@Override
	public synchronized void open(boolean forceOpen)
	{
		if(opening || fullyOpen)
		{
			if(!forceOpen)
			{
				return;
			}
		}

		// Everything after this point resets the layout and the search state and reloads the first
		// view, whether the call was forced or not.
		super.open(forceOpen);


		SmartLog.log("RoomListFrag still opening ");
		this.firstWallGetOccurred = false;


		scheduleTabChange(tabAll);

		firstOpen = false;


		// DETERMINE OPEN MODE
		if(engine.landscape)
		{
			this.currentBounds.set(engine.width * 0.0f, engine.height * 0.0f, engine.width * 1.0f, engine.height * 1.0f);
			// in landscape mode the thread area is narrowed
			this.threadWidth = this.currentBounds.width * 0.7f;
			this.threadX = this.currentBounds.x + this.currentBounds.width * 0.13f;
			// The close button is a closeHeight square placed in the rightmost tabHeight slot and
			// centred vertically in the top tab row.
			close.set(this.currentBounds.x + this.currentBounds.width * 1.0f - tabHeight, (this.currentBounds.y + this.currentBounds.height * 1.0f) - closeHeight - (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);
		}
		else
		{
			// in portrait mode the thread area spans the full width
			this.currentBounds.set(engine.width * 0.0f, engine.height * 0.0f, engine.width * 1.0f, engine.height * 1.0f);

			this.threadWidth = currentBounds.width;
			this.threadX = currentBounds.x;
			close.set(this.currentBounds.x + this.currentBounds.width * 1.0f - tabHeight, (this.currentBounds.y + this.currentBounds.height * 1.0f) - closeHeight - (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);

		}

		// VERTICAL LAYOUT (REGARDLESS OF OPEN MODE)

		tabAll.set(this.currentBounds.x + this.currentBounds.width * 0.07f, (this.currentBounds.y + this.currentBounds.height * 1.0f) - tabHeight - notchAdjustHeight, this.currentBounds.width * 0.26f, tabHeight, false);
        tabMyRooms.set(this.currentBounds.x + this.currentBounds.width * 0.30f, (this.currentBounds.y + this.currentBounds.height * 1.0f) - tabHeight - notchAdjustHeight, this.currentBounds.width * 0.26f, tabHeight, false);
        tabCustom.set(this.currentBounds.x + this.currentBounds.width * 0.50f, (this.currentBounds.y + this.currentBounds.height * 1.0f) - tabHeight - notchAdjustHeight, this.currentBounds.width * 0.26f, tabHeight, false);
		tabLiked.set(this.currentBounds.x + this.currentBounds.width * 0.45f, (this.currentBounds.y + this.currentBounds.height * 1.0f) - tabHeight - notchAdjustHeight, this.currentBounds.width * 0.34f, tabHeight, false);


		createRoomLabel.setContent("Create your Room!");
		createRoomLabel.setPosition(this.currentBounds.x + this.currentBounds.width * 0.2f, this.currentBounds.y + this.currentBounds.height * 0.45f);

		createRoomLabel.setSize(this.currentBounds.width * 0.6f, this.currentBounds.height * 0.12f);

		tabAll.textLabel = null;
		tabMyRooms.textLabel = null;
		tabCustom.textLabel = null;
		tabLiked.textLabel = null;


		// Search state is reset on every open: full fade-in, no spinner, empty text, and no last
		// query, so the first typed text always counts as new.
		searchScrollAlphaFactor = 1.0f;
		// The search field spans 80% of the width, centred, 3.2 tab heights below the top.
		inputUsernameField.set(this.currentBounds.x + this.currentBounds.width * 0.1f,(this.currentBounds.y + this.currentBounds.height * 1.0f) - tabHeight * 3.2f - notchAdjustHeight,this.currentBounds.width * 0.8f,tabHeight * 1.2f);
		inputUsernameField.setTopPadding(tabHeight * 0.3f);
		inputUsernameField.setFontScale(engine.game.assetProvider.fontScaleMedium * 0.9f);
		searchInProgress = false;
		inputUsernameField.setContent("");

		lastSearchedString = "";
		lastFrameSearchString = "";
		newRoomWidth = engine.mindim * 0.165f;
		arrowWidth = engine.mindim * 0.22f;



		tabBackStack.clear();
		tabBackStack.add(this.focusTab);



		// Each scroller in the list is first sized to the full height minus one tab row;
		// loadContents then reinitialises the current one with its own shorter height.
		for(Scroller s : scrollers)
		{
			s.init(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height * 1.0f - this.tabHeight - notchAdjustHeight);
		}


		allRoomsTable.clear();
		allRoomsTable.open(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height * 1.0f - this.tabHeight - notchAdjustHeight);
		allRoomsTable.clear();
		// loadContents reopens the all-rooms table at the All view's own height and, since
		// firstWallGetOccurred was cleared above, asks the wall manager for rooms.
		loadContents();

		this.scroller.updateUi();
	}

	@Override
	public void preload()
	{
		super.preload();
	}

	/**
	 * The tab bar follows the current table's menu alpha. While that alpha holds or falls below 1
	 * the engine is asked to lower the scroller alpha too: 0.8 then 0.7 triggers it, 0.7 then 0.8
	 * does not.
	 */
	@Override
	public synchronized void render(SpriteBatch batch, float dt)
	{
		super.render(batch, dt);

		batch.begin();

		engine.game.assetProvider.fontMain.setColor(0.1f,0.1f,0.1f,1);

		lastTabAlpha = tabAlpha;
		tabAlpha = 1.0f;


		if(scroller == scrollerAll)
		{
			tabAlpha = allRoomsTable.getScrollingMenuAlpha();

			if(lastTabAlpha >= tabAlpha && tabAlpha < 1.0f)
			{
				engine.scheduleScrollerAlphaDecrease();
			}

			navColor.a = tabAlpha;

			// The search timer advances only while the All view is current, so a pending search
			// waits while another view shows.
			updateSearchCheck(dt);
		}
		else if(scroller == scrollerLiked)
		{
			tabAlpha = favRoomsTable.getScrollingMenuAlpha();


			if(lastTabAlpha >= tabAlpha && tabAlpha < 1.0f)
			{
				engine.scheduleScrollerAlphaDecrease();
			}

			navColor.a = tabAlpha;
		}
        else if(scroller == scrollerMyRooms)
        {
            tabAlpha = myRoomsTable.getScrollingMenuAlpha();


            if(lastTabAlpha >= tabAlpha && tabAlpha < 1.0f)
            {
                engine.scheduleScrollerAlphaDecrease();
            }

            navColor.a = tabAlpha;
        }
		else if(scroller == scrollerCustom)
		{
			tabAlpha = customRoomsTable.getScrollingMenuAlpha();


			if(lastTabAlpha >= tabAlpha && tabAlpha < 1.0f)
			{
				engine.scheduleScrollerAlphaDecrease();
			}

			navColor.a = tabAlpha;
		}
		else
		{
			navColor.a = 1.0f;
		}




		for(Button b : tabs)
		{
			b.renderWithAlpha(batch, dt, tabAlpha);

			b.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f, tabAlpha, dt);
		}



		// Draws a thin grey divider, 0.003 mindim wide, just left of the Liked tab. It starts 0.01
		// mindim above the tab's bottom, stands tabHeight minus 0.02 mindim tall, and fades with
		// the tabs.
		float diff = engine.mindim * 0.003f;

		float hBuffer = engine.mindim * 0.02f;
		float h = this.tabHeight - hBuffer;

		float hBufferY = engine.mindim * 0.01f;
		float yBuffer = hBufferY;
		float y = tabLiked.drawBounds.y + yBuffer;



		batch.setColor(0.6f,0.6f,0.6f, tabAlpha);
		batch.draw(engine.game.assetProvider.pane, tabLiked.drawBounds.x - diff, y, diff, h);

		batch.end();

	}

	/**
	 * Once the base class marks the request finished, the current view is rebuilt.
	 */
	@Override
	public void setRequestFinished()
	{
		super.setRequestFinished();
		loadContents();
	}

	/**
	 * Tabs are 6.5% of the smaller screen side, and the close button is 70% of that: with mindim
	 * 1000, tabs are 65 and close is 45.5.
	 */
	@Override
	public void sizeTabs()
	{
		this.tabHeight = engine.mindim * 0.065f;
		this.closeHeight = this.tabHeight * 0.7f;
	}

	/**
	 * Swaps the active sub-tab to the background editor, opens it over the whole fragment and
	 * fills it from the room.
	 */
	public void transitionToEditRoomBgSubtab(RoomGroupCG room)
	{
		this.activeSubTab = editBgImagesSubTab;
		editBgImagesSubTab.open(false, currentBounds);
		editBgImagesSubTab.populate(room);
	}

	/**
	 * Tab buttons take input only while the current table's menu alpha is at least 0.5. The close
	 * button is checked in every view.
	 */
	@Override
	public synchronized void updateInput(float dt)
	{
		super.updateInput(dt);

		boolean allowInput = true;

		if(scroller == scrollerAll)
		{
			if(allRoomsTable.getScrollingMenuAlpha() < 0.5f)
			{
				allowInput = false;
			}

			// The search field takes keys only once it is drawn at more than 0.9 alpha, so a faded
			// field cannot be typed into.
			if(inputUsernameField.getRenderAlpha() > 0.9f)
			inputUsernameField.updateInput(dt, false);
		}
		else if(scroller == scrollerLiked)
		{
			if(favRoomsTable.getScrollingMenuAlpha() < 0.5f)
			{
				allowInput = false;
			}

		}


		if(scroller == scrollerMyRooms)
		{
			if(myRoomsTable.getScrollingMenuAlpha() < 0.5f)
			{
				allowInput = false;
			}

			if(activeSubTab != null)
			{
				activeSubTab.updateInput(dt);


			}
			else
			{
				// Pressing the new-room button opens the creation sub-tab in place of the list and
				// rebinds engine input for its fields.
				if(newRoom.checkInput())
				{
					this.activeSubTab = newRoomSubTab;
					activeSubTab.open(false, currentBounds);
					engine.bindInput();
				}

				myRoomsTable.updateInput( dt);


			}

			boolean anyoneActivated = newRoom.depressed;

		}

		if(scroller == scrollerCustom)
		{
			if(customRoomsTable.getScrollingMenuAlpha() < 0.5f)
			{
				allowInput = false;
			}

			customRoomsTable.updateInput( dt);

		}

		if(close.checkInputWide())
		{
			close();
		}

		if(allowInput)
		{
			for(Button b : tabs)
			{
				if(b.checkInput())
				{
					scheduleTabChange(b);
				}
			}
		}



		if(scroller == scrollerAll)
		{
			allRoomsTable.updateInput( dt);
		}
		if(scroller == scrollerLiked)
		{
			favRoomsTable.updateInput( dt);
		}

		// Every scroller, the current one included, is set non-scrollable before the current
		// scroller handles its input.
		scrollerAll.setScrollable(false);
		scrollerLiked.setScrollable(false);
		scrollerMyRooms.setScrollable(false);
		scrollerCustom.setScrollable(false);
		scroller.updateInput(dt);

	}

	public void updateSubTabs(float dt)
	{

	}
}
