/*
 * A full-screen tabbed menu that lists room groups in two card tables: every room, with a search
 * field, on the first tab, and the user's favorites on the second. open() lays out the close
 * button, tabs, search field and scrollers, resets the search state and calls loadContents.
 * loadContents fills whichever scroller has focus: the all-rooms table asks wallManager for its
 * first groups, and the favorites table is filled from the local user's favorites. Groups that
 * arrive later through onNewRoomGroups and onNewSearchedRoomGroups go into allRoomsTable. Each
 * frame, render fades the tabs and runs updateSearchCheck, which waits for typing to pause before
 * it calls searchRooms, while the scroller render callback draws the field, the spinner and the
 * tables.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.input.InputField;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;

import java.util.ArrayList;
import java.util.List;

public class RoomListTilesFragment extends TabbedFragmentBase implements ScrollerListener {

    public Button tab1;
    public Button tab2;
    InputField inputUsernameField;
    /**
     * Set true once loadContents has run for either tab; while it stays true, the all-rooms tab
     * reopens its existing cards instead of requesting groups again. close, open and
     * revertFromSearchToNormalDisplay clear it.
     */
    boolean firstWallGetOccurred;
    CardTable allRoomsTable;
    CardTable favRoomsTable;
    Scroller scroller1;
    Scroller scroller2;

    /**
     * Raised when loadInitialRoomGroups is requested and lowered when any group result arrives or
     * the fragment is reopened or reverted.
     */
    boolean initialWallTilesGetPending;
    /**
     * Seconds gathered toward the next search check; any edit to the field resets it to zero.
     */
    float searchT;
    /**
     * Search check interval, set to 1 s only in init; each search sent lengthens it, so open does
     * not undo that growth.
     */
    float searchTMax;
    /**
     * Text last sent to searchRooms, or last judged too short to send.
     */
    String lastSearchedString;
    /**
     * Field content seen on the previous frame, used to spot edits and the moment the field is
     * emptied.
     */
    String lastFrameSearchString;
    public RoomListTilesFragment(EngineController engine, EngineController.FragmentStateType fragType) {
        super(engine, fragType);
        isInMainStack = true;
    }

    /**
     * Fade factor from 0 to 1 for the search field; it falls while the all-rooms table is scrolled
     * and rises again when it is not.
     */
    float searchScrollAlphaFactor;
    boolean searchInProgress;
    Sprite usernameCheckSpinner;
    float searchAnimAlpha;
    boolean searchAnimStable;
    Pane emptyWallPane;
    /**
     * Clearing both flags makes loadContents issue a fresh loadInitialRoomGroups when the
     * all-rooms scroller has focus, replacing the searched cards rather than reopening them.
     */
    private void revertFromSearchToNormalDisplay() {
        firstWallGetOccurred = false;
        initialWallTilesGetPending = false;
        loadContents();
    }

    /**
     * Runs once per frame from render, only while scroller1 has focus.
     */
    private void updateSearchCheck(float delta) {

        // searchAnimStable reflects the alpha before this frame's step; at 5.5 per second the
        // alpha climbs from 0 to 1 in about 0.18 s.
        searchAnimStable = false;
        if (searchAnimAlpha == 1f)
            searchAnimStable = true;

        searchAnimAlpha+= delta*5.5f;

        if (searchAnimAlpha > 1)
            searchAnimAlpha = 1f;

        // periodically fire a room search once the typed text has changed
        searchT+=delta;
        if (searchT >= searchTMax) {
            // Subtracting instead of zeroing keeps the overshoot, so a 1.05 s total against a 1 s
            // interval leaves 0.05 s.
            searchT-=searchTMax;
            if (!inputUsernameField.getContent().equals(lastSearchedString)) {
                // Only text of four or more characters is sent; "abc" is recorded but not
                // searched.
                if (inputUsernameField.getContent().length() > 3) {

                    engine.netManager.searchRooms(inputUsernameField.getContent());
                    lastSearchedString = inputUsernameField.getContent();
                    searchInProgress = true;
                    // Each search sent stretches the interval by 0.4 s: 1.0, 1.4, 1.8 and so on,
                    // until the eighth search would give 4.2 and it is capped at 4.0.
                    searchTMax +=0.4f;
                    if (searchTMax > 4f) {
                        searchTMax = 4f;
                    }
                }
                else {

                    // Recording the short text stops it from being rechecked on every tick, hides
                    // the spinner and leaves the table unchanged.
                    lastSearchedString = inputUsernameField.getContent();
                    searchInProgress = false;
                }
            }
        }


        // Any change in the typed text restarts the timer and shows the spinner, unless the text is
        // back to the last searched text, so a search only fires after the text has stayed
        // unchanged for a full searchTMax interval.
        if (!lastFrameSearchString.equals(inputUsernameField.getContent())) {
            searchInProgress = !inputUsernameField.getContent().equals(lastSearchedString);
            searchT=0f;
        }



        // Fires only on the frame the field goes from non-empty to empty, such as deleting the
        // last letter of "abcd", and brings back the unfiltered room list.
        if (lastFrameSearchString.length() > 0 && inputUsernameField.getContent().length() == 0) {

            revertFromSearchToNormalDisplay();
            searchInProgress = false;
            searchT=0f;
        }
        // Must come last, so that the next frame compares against this frame's content.
        lastFrameSearchString = inputUsernameField.getContent();

    }

    @Override
    public void close() {
        super.close();

        // Forces the next all-rooms load to request groups again instead of reusing cards.
        firstWallGetOccurred = false;
    }

    @Override
    public void init() {
        // Builds every widget once; positions set here are placeholders that open() replaces with
        // layout-based bounds.
        super.init();
        tabTime = 0.3f;

        searchT = 0f;
        searchTMax = 1f;
        lastSearchedString = "";
        lastFrameSearchString = "";
        animateCardBounds = new Rectangle(0,0,1,1);
        animateCardTargetBounds = new Rectangle(0,0,1,1);

        tabBackStack = new ArrayList<Button>();

        // A thin bar sprite with a centred origin, so rotate() spins it about its middle to show a
        // search is pending.
        usernameCheckSpinner = new Sprite(engine.game.assetProvider.minus);
        usernameCheckSpinner.setSize(engine.mindim*0.03f, engine.mindim*0.0095f);
        usernameCheckSpinner.setOriginCenter();
        scroller1 = new Scroller(engine);
        scroller2 = new Scroller(engine);
        scroller1.setRenderListener(this);
        scroller2.setRenderListener(this);

        allRoomsTable = new CardTable(engine);
        favRoomsTable = new CardTable(engine);

        allRoomsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.ROOMS);
        allRoomsTable.disableAutoHeightFit(true);

        favRoomsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.ROOMS);
        favRoomsTable.disableAutoHeightFit(true);
        // Marks this table as the user's favorited list; both tables use scroll paging and keep a
        // fixed height.
        favRoomsTable.setIsUserFavedRoomList(true);

        inputUsernameField = new InputField(engine);
        inputUsernameField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        inputUsernameField.set(engine.width*0.1f, engine.height*0.56f, engine.width*0.5f, engine.mindim*0.14f);
        inputUsernameField.setPlaceholderContent(engine.languageManager.getLang("MENU_SEARCH"));
        // Caps typed search text at 44 characters.
        inputUsernameField.setMaxChars(44);
        inputUsernameField.setNormalFontColor(new Color(0.9f,0.9f,0.9f,1));
        inputUsernameField.setPlaceholderFontColor(new Color(0.9f,0.9f,0.9f,0.9f));


        // The 1x1 bounds are placeholders; open() sets each tab's real position and size.
        tab1 = new Button(engine, 0,0, 1, 1, true);
        tab1.setIcon(engine.game.assetProvider.onlineUsers);
        tab1.setUnderline(engine.game.assetProvider.underline);
        tab1.setUnderlineColor(engine.specializer.getSpecializedColor(0));
        tab1.setColor(new Color(1,1,1,1));
        tab1.setWobbleReact(true);
        tab1.setSound(engine.game.assetProvider.buttonSound);
        tab1.setTextAlignment(Align.left);
        tab1.setTogglable(true);
        tab1.setLabel(engine.languageManager.getLang("MENU_ROOMS_ALL"));
        tab1.setFontColor(Color.BLACK);
        tab1.setIconShrinker(0.15f);

        tab2 = new Button(engine, 0,0, 1, 1, true);
        tab2.setIcon(engine.game.assetProvider.happyFace);
        tab2.setUnderline(engine.game.assetProvider.underline);
        tab2.setUnderlineColor(engine.specializer.getSpecializedColor(0));
        tab2.setColor(new Color(1,1,1,1));
        tab2.setWobbleReact(true);
        tab2.setIconShrinker(0.14f);
        tab2.setSound(engine.game.assetProvider.buttonSound);
        tab2.setTextAlignment(Align.left);
        tab2.setTogglable(true);
        tab2.setLabel(engine.languageManager.getLang("MENU_BOARD_LIKED"));
        tab2.setFontColor(Color.BLACK);



        // Tabs and scrollers are registered in the same order, the all-rooms pair first.
        tabs.add(tab1);
        tabs.add(tab2);

        scrollers.add(scroller1);
        scrollers.add(scroller2);
        emptyWallPane = new Pane(engine);

        navColor = new Color(Color.valueOf("ccd0d1"));
        closeVisible = true;


        // Makes the all-rooms tab the first one shown.
        scheduleTabChange(tab1);
    }



    /**
     * Picks what to show from the base class's focused scroller; open, setRequestFinished and
     * revertFromSearchToNormalDisplay all call it.
     */
    @Override
    public synchronized void loadContents() {


        SmartLog.log("RoomListTilesFragment loadContents()");

        if (scroller == scroller1) {


            engine.alertManager.alert(engine.languageManager.getLang("ALERT_ROOM_LIST_VIEWING_ALL"));


            scroller.clear();
            // Resizes the scroller to the fragment height minus three tab heights; the favorites
            // branch takes off four.
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height*1f-tabHeight*3f);
            scroller.initBlankPane(emptyWallPane, "", null);
            scroller.addPane(emptyWallPane);
            emptyWallPane.setBackgroundVisibility(false);
            emptyWallPane.setPaddingYTop(engine.mindim * 0.0f);



            // ROOM LIST PASS

            allRoomsTable.onFocused();
            // The first load clears the table and requests groups; later loads while the flag
            // holds only reopen the cards already built, such as after a tab switch.
            if (!firstWallGetOccurred) {
                allRoomsTable.clear();

                allRoomsTable.open(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height*1f-tabHeight*3f);
                initialWallTilesGetPending = true;

                engine.wallManager.loadInitialRoomGroups(allRoomsTable);
            }
            else {

                allRoomsTable.openCards();

                SmartLog.log("RoomListTilesFragment loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
            }

            // Set whichever branch ran, so the next call reuses cards until something clears it.
            firstWallGetOccurred = true;
            allRoomsTable.keepUpdatingUI();

        }

        if (scroller == scroller2) {
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_ROOM_LIST_VIEWING_FAVORITES"));
            scroller.clear();
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height*1f-tabHeight*4f);
            scroller.initBlankPane(emptyWallPane, "", null);
            scroller.addPane(emptyWallPane);
            emptyWallPane.setBackgroundVisibility(false);
            emptyWallPane.setPaddingYTop(engine.mindim * 0.0f);

            favRoomsTable.clear();
            favRoomsTable.open(currentBounds.x + engine.mindim*0.01f, currentBounds.y+tabHeight, currentBounds.width*0.98f, currentBounds.height*1f-tabHeight*4f);
            firstWallGetOccurred = true;

            // Shows at most 50 favorites: a list of 120 yields its first 50, and a list of 7
            // yields all 7.
            int numRooms = 50;
            if (engine.initializer.getSelf().favorites.size() < 50)
                numRooms = engine.initializer.getSelf().favorites.size();
            List<RoomGroupCG> list = engine.initializer.getSelf().favorites.subList(0, numRooms);
            int i = 0;
            // subList shares its elements with favorites, so the order ids 0..n-1 are written onto
            // the stored groups themselves.
            for (RoomGroupCG rg : list) {
                rg.setOrderId(i++);
            }
            favRoomsTable.onNewRoomGroups(list, false);
        }
        // Refreshes the focused scroller whichever branch ran; if neither matched, only this call
        // happens.
        scroller.updateUi();
    }

    @Override
    public void onFullyClosed() {
        // Resets focus to the all-rooms tab and forgets the previous tab and scroller, so the next
        // open starts fresh.
        setFocusTab(tab1);
        setFocusScroller(scroller1);
        lastScroller = null;
        lastTab = null;
        super.onFullyClosed();
    }


    /**
     * Appends groups to allRoomsTable whenever either scroller has focus and drops them otherwise;
     * it also clears the pending flag and stops nothing else.
     */
    public synchronized void onNewRoomGroups(List<RoomGroupCG> groups, boolean maxReached) {

        SmartLog.log("RoomListTilesFragment onNewRoomGroups size: "+groups.size());
        SmartLog.log("RoomListTilesFragment onNewRoomGroups maxReached: "+maxReached);
        initialWallTilesGetPending = false;
        if (scroller == scroller1 || scroller == scroller2) {
            allRoomsTable.onNewRoomGroups(groups, maxReached);
            allRoomsTable.keepUpdatingUI();
            allRoomsTable.checkScrollCallbacks();
        }

    }

    /**
     * Search results replace the table's cards, because it is cleared first, and they also stop
     * the spinner.
     */
    public synchronized void onNewSearchedRoomGroups(List<RoomGroupCG> groups, boolean maxReached) {

        SmartLog.log("RoomListTilesFragment onNewSearchedRoomGroups size: "+groups.size());
        SmartLog.log("RoomListTilesFragment onNewSearchedRoomGroups maxReached: "+maxReached);

        searchInProgress = false;
        initialWallTilesGetPending = false;
        if (scroller == scroller1 || scroller == scroller2) {
            allRoomsTable.clear();
            allRoomsTable.onNewRoomGroups(groups, maxReached);
            allRoomsTable.keepUpdatingUI();
            allRoomsTable.checkScrollCallbacks();
        }

    }

    /**
     * Refreshes the like buttons on every all-rooms card; the liked group itself is not consulted.
     */
    public void onRoomLiked(RoomGroupCG group) {
        allRoomsTable.checkLikedButtons();
    }



    @Override
    public synchronized void onScrollerUpdateInput(Scroller scroller, float delta) {

    }

    @Override
    public synchronized void onScrollerPreRenderCall(Scroller scroller, SpriteBatch spriteBatch, float delta, float slideOffset, float alpha) {

    }

    /**
     * Drawn inside each scroller; only the focused table, and on the first tab the search field
     * and spinner, are painted.
     */
    @Override
    public synchronized void onScrollerRenderCall(Scroller scroller, SpriteBatch spriteBatch, float delta, float slideOffset, float alpha) {

        if (scroller == scroller1) {

            if (allRoomsTable.hasTableBeenScrolled()) {
                // At 3 per second the field fades fully out, or back in, within a third of a
                // second.
                searchScrollAlphaFactor-=delta*3f;
                if (searchScrollAlphaFactor < 0) {
                    searchScrollAlphaFactor = 0f;
                }
            }
            else {
                searchScrollAlphaFactor+=delta*3f;
                if (searchScrollAlphaFactor > 1)
                    searchScrollAlphaFactor = 1f;
            }

            // The field's alpha is the product of the table's menu alpha, the scroller alpha and
            // the scroll fade, so any one of them at 0 hides it.
            inputUsernameField.render(spriteBatch, engine.game.assetProvider.fontMain, delta, allRoomsTable.getScrollingMenuAlpha()*alpha*searchScrollAlphaFactor, false);
            // Places the spinner just right of the field, 30% of the way up its height.
            usernameCheckSpinner.setPosition(inputUsernameField.getBounds().x+inputUsernameField.getBounds().width+engine.mindim*0.02f, inputUsernameField.getBounds().y+inputUsernameField.getBounds().getHeight()*0.3f);
            // Turns the spinner at 170 degrees per second, clockwise, while a search is pending.
            if (searchInProgress)
                usernameCheckSpinner.rotate(-delta * 170f);
            if (searchInProgress) {
                usernameCheckSpinner.draw(spriteBatch);
            }


            allRoomsTable.render(spriteBatch, delta, slideOffset, alpha);



        }

        if (scroller == scroller2) {
            favRoomsTable.render(spriteBatch, delta, slideOffset, alpha);

        }

    }

    @Override
    public void preload() {
        super.preload();
    }

    Rectangle animateCardBounds;
    Rectangle animateCardTargetBounds;

    float tabAlpha;
    float lastTabAlpha;

    @Override
    public void onTabOpened() {

        if (focusTab == tab1) {
            allRoomsTable.keepUpdatingUI();
        }
        if (focusTab == tab2) {
            favRoomsTable.keepUpdatingUI();

        }
        if (!tabBackStack.contains(focusTab))
            tabBackStack.add(focusTab);
        super.onTabOpened();
    }

    @Override
    public synchronized void open(boolean forceOpen) {
        // Lays out only when the fragment is neither opening nor open, unless the caller forces
        // it.
        if ((!opening && !fullyOpen) || forceOpen) {

            super.open(forceOpen);
            SmartLog.log("RoomListFrag still opening ");
            // Clearing these flags makes the loadContents below request groups afresh.
            firstWallGetOccurred = false;
            initialWallTilesGetPending = false;
            scheduleTabChange(tab1);


            firstOpen = false;
            // Landscape and portrait share the same bounds and close button; only the thread
            // column differs, at 70% width from 13% in versus full width.
            if (engine.landscape) {

                currentBounds.set(engine.width*0, 0*engine.height, engine.width*1f, engine.height*1f);
                threadWidth = currentBounds.width*0.7f;
                threadX = currentBounds.x + currentBounds.width*0.13f;

                // Puts the close button at the top right, centred vertically within the tab row.
                close.set(currentBounds.x + currentBounds.width*1f-tabHeight, currentBounds.y + currentBounds.height*1 - closeHeight-(tabHeight-closeHeight)*0.5f, closeHeight, closeHeight, true);
            } else {
                currentBounds.set(engine.width*0, 0*engine.height, engine.width*1f, engine.height*1f);
                threadWidth = currentBounds.width;
                threadX = currentBounds.x;

                close.set(currentBounds.x + currentBounds.width*1f-tabHeight, currentBounds.y + currentBounds.height*1 - closeHeight-(tabHeight-closeHeight)*0.5f, closeHeight, closeHeight, true);
            }


            tab1.set(currentBounds.x+currentBounds.width*0.07f, currentBounds.y+currentBounds.height*1 - tabHeight, currentBounds.width*0.26f, tabHeight, false);



            tab2.set(currentBounds.x+currentBounds.width*0.42f, currentBounds.y+currentBounds.height*1 - tabHeight, currentBounds.width*0.34f, tabHeight, false);



            tab1.textLabel = null;
            tab2.textLabel = null;
            searchScrollAlphaFactor = 1f;

            // The field is 1.2 tab heights tall with its base 3.2 tab heights below the top, so
            // its top edge sits 2 tab heights below the top.
            inputUsernameField.set(currentBounds.x+currentBounds.width*0.1f, currentBounds.y+currentBounds.height*1 - tabHeight*3.2f, currentBounds.width*0.8f, tabHeight*1.2f);
            inputUsernameField.setTopPadding(tabHeight*0.3f);
            inputUsernameField.setFontScale(engine.game.assetProvider.fontScaleMedium*0.9f);
            searchInProgress = false;
            inputUsernameField.setContent("");
            lastSearchedString = "";
            lastFrameSearchString = "";
            // Restarts tab history with only the currently focused tab.
            tabBackStack.clear();
            tabBackStack.add(focusTab);


            // Every scroller first gets the full height minus one tab; loadContents then resizes
            // the focused one.
            for (Scroller s : scrollers) {
                s.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height*1f-tabHeight*1f);
            }

            allRoomsTable.clear();

            allRoomsTable.open(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height*1f-tabHeight*1f);

            allRoomsTable.clear();

            loadContents();
            scroller.updateUi();

        }
    }
    /**
     * Draws the tab row over the base content, fading it with the focused table's scrolling-menu
     * alpha.
     */
    @Override
    public synchronized void render(SpriteBatch spriteBatch, float delta) {
        super.render(spriteBatch, delta);
        spriteBatch.begin();
        engine.game.assetProvider.fontMain.setColor(0.1f,0.1f,0.1f,1);

        AssetProviderBase ap = engine.game.assetProvider;

        lastTabAlpha = tabAlpha;
        tabAlpha = 1f;

        if (scroller == scroller1) {
            tabAlpha = allRoomsTable.getScrollingMenuAlpha();

            // When the alpha is below 1 and not rising since the last frame, it asks the engine to
            // keep lowering the scroller alpha.
            if( lastTabAlpha >= tabAlpha && tabAlpha < 1) {

                engine.scheduleScrollerAlphaDecrease();
            }
            navColor.a = tabAlpha;

            // The search debounce advances only while the all-rooms tab has focus, so the timers
            // freeze on the favorites tab.
            updateSearchCheck(delta);
        }
        else if (scroller == scroller2) {

            tabAlpha = favRoomsTable.getScrollingMenuAlpha();
            if (lastTabAlpha >= tabAlpha && tabAlpha < 1) {
                engine.scheduleScrollerAlphaDecrease();
            }
            navColor.a = tabAlpha;

        }

        else
            navColor.a = 1f;

        for (Button c : tabs) {

            c.renderWithAlpha(spriteBatch, delta, tabAlpha);
            c.renderTextLabel(spriteBatch, ap.fontMain, ap.fontScaleMedium*0.8f, tabAlpha, delta);
        }


        // thin divider line left of the second tab
        float lineWidth = engine.mindim*0.003f;
        // The divider is 0.02 min-dimension shorter than a tab and starts 0.01 above the tab's
        // base, which centres it vertically.
        float tabLineHeight = tabHeight-engine.mindim*0.02f;

        spriteBatch.setColor(0.6f,0.6f,0.6f,tabAlpha);
        float tabLineY = tab2.drawBounds.y+ engine.mindim*0.01f;
        // Drawn immediately left of tab2's drawn x, using the pane texture tinted grey.
        spriteBatch.draw(engine.game.assetProvider.pane, tab2.drawBounds.x-lineWidth, tabLineY, lineWidth, tabLineHeight);

        spriteBatch.end();
    }

    @Override
    public void setRequestFinished() {
       super.setRequestFinished();
        loadContents();
    }

    @Override
    public void sizeTabs() {
        tabHeight = engine.mindim*0.065f;
        closeHeight = tabHeight*0.7f;
    }

    /**
     * Tabs in the order they were first opened; onTabOpened adds each tab only once, and open
     * resets the list.
     */
    List<Button> tabBackStack;
    int tabsHiddenAfter;

    float threadWidth;
    float threadX;

    /**
     * Tab buttons react only when the focused table's menu alpha is at least 0.5, and the search
     * field takes typing only when its rendered alpha exceeds 0.9, so a faded field ignores input.
     */
    @Override
    public synchronized void updateInput(float delta) {
        super.updateInput(delta);



        boolean scrollerActive = true;

        if (scroller == scroller1) {
            scrollerActive = allRoomsTable.getScrollingMenuAlpha() < 0.5f ? false : true;
            if (inputUsernameField.getRenderAlpha() > 0.9f)
                inputUsernameField.updateInput(delta, false);
        }
        else if (scroller == scroller2) {
            scrollerActive = favRoomsTable.getScrollingMenuAlpha() < 0.5f ? false : true;
        }
        // Checked whatever the fade, so the fragment can always be closed.
        if (close.checkInputWide()) {
            close();
        }

        if (scrollerActive) {
            for (Button b : tabs) {
                if (b.checkInput())
                    scheduleTabChange(b);
            }
        }
        if (scroller == scroller1) {
            allRoomsTable.updateInput(delta);
        }
        if (scroller == scroller2) {
            favRoomsTable.updateInput(delta);
        }

        // Both scrollers are made non-scrollable on every frame before the focused one gets its
        // input update.
        scroller1.setScrollable(false);
        scroller2.setScrollable(false);
        scroller.updateInput(delta);


    }
}
