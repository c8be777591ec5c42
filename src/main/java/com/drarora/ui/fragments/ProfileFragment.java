/*
 * A tabbed, expandable panel that shows the focused user's profile on one tab and the wall threads
 * that user created on the other. init builds two scrollers, two toggle tab buttons and their
 * panes. open sizes the bounds from the expand mode and orientation, lays out the buttons, then
 * calls loadContents, which rebuilds only the scroller that is current. The threads tab asks the
 * wall manager for a first page and waits for onUserCreatedWallThreadsReceived, tracked by two
 * flags that open resets. The tiles table is drawn through the scroller render callback, and input
 * is tried on tabs, then close, then expand, then the current scroller.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;
import com.briradex.engine.ui.slides.SlideProfile;

import java.util.List;

public class ProfileFragment extends TabbedFragmentBase implements ScrollerListener {

    /**
     * Taken from engine.state.focusUser on every loadContents; onAvatarUpdated and
     * onProfileTermsAgreed compare it by reference, not by value.
     */
    UserCG profileFocusUser;
    Button tab1,tabTiles;
    Scroller scroller1, scrollerTiles;
    Pane aboutPane,profilePane, paneTiles;
    CardTable createdTilesTable;
    /**
     * True from the moment loadContents requests the first page of threads until
     * onUserCreatedWallThreadsReceived runs, so a reload in between does not clear the table and
     * request again.
     */
    boolean initialWallTilesGetPending;
    /**
     * Cleared by every open and set after the threads tab has loaded once, so later loads reopen
     * the existing cards instead of fetching again.
     */
    boolean firstWallGetOccurred;

    public ProfileFragment(EngineController engine, EngineController.FragmentStateType stateType) {
        super(engine, stateType);
        isInMainStack = true;
        setExpandable(true);
        setTripleExpandable(true);


        // Restores the saved expand mode; with both settings false the panel uses the middle
        // portrait size.
        setCurrentlyExpanded(engine.userPrefs.getTogglableSetting(PrefType.PROFILE_FRAG_EXPANDED));
        setCurrentlyExpandSmallest(engine.userPrefs.getTogglableSetting(PrefType.PROFILE_FRAG_EXPAND_SMALLEST));
    }


    @Override
    public void close() {
        super.close();
    }

    @Override
    public void init() {
        super.init();

        scroller1 = new Scroller(engine);
        scroller1.setParentFragment(this);

        scrollerTiles = new Scroller(engine);
        // Only the tiles scroller reports back to this fragment, which lets onScrollerRenderCall
        // draw the card table inside that scroller's render pass.
        scrollerTiles.setRenderListener(this);

        createdTilesTable = new CardTable(engine);
        createdTilesTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.THREADS);
        createdTilesTable.disableAutoHeightFit(true);
        createdTilesTable.setIsUserTileCreatedList(true);

        tab1 = new Button(engine,0,0,1,1,true);
        tab1.setUnderline(engine.game.assetProvider.underline);
        tab1.setUnderlineColor(underlineColor);
        tab1.setColor(new Color(1f,1f,1f,1f));
        tab1.setWobbleReact(true);
        tab1.setLabel(engine.languageManager.getLang("PROFILE_TAB"));
        tab1.setSound(engine.game.assetProvider.buttonSound);
        tab1.setTogglable(true);

        tabTiles = new Button(engine,0,0,1,1,true);
        tabTiles.setUnderline(engine.game.assetProvider.underline);
        tabTiles.setUnderlineColor(underlineColor);
        tabTiles.setColor(new Color(1f,1f,1f,1f));
        tabTiles.setWobbleReact(true);
        tabTiles.setLabel(engine.languageManager.getLang("GENERAL_THREADS"));
        tabTiles.setSound(engine.game.assetProvider.buttonSound);
        tabTiles.setTogglable(true);

        // Tabs and scrollers are added in the same order, profile first, then threads.
        tabs.add(tab1);
        tabs.add(tabTiles);

        scrollers.add(scroller1);
        scrollers.add(scrollerTiles);

        profilePane = new Pane(engine);
        aboutPane = new Pane(engine);
        paneTiles = new Pane(engine);

        updateExpandGraphic();
    }

    @Override
    public void loadContents() {
        profileFocusUser = engine.state.focusUser;

        // `scroller` is the base class's current scroller; each call rebuilds only that tab's
        // content.
        if (this.scroller == scroller1){

            // Profile data is requested before the pane is rebuilt; the pane is built from
            // profileFocusUser as it stands now.
            engine.netManager.getProfileInfo(profileFocusUser,false);

            scroller1.clear();
            // The height leaves room for the tab row, e.g. bounds height 1000 with tabHeight 80
            // gives 920.
            scroller.init(currentBounds.x,currentBounds.y,currentBounds.width,(1f* currentBounds.height-tabHeight));
            scroller1.initProfilePane(profilePane, profileFocusUser);
            scroller1.addPane(profilePane);

            profilePane.setBackgroundVisibility(false);
            profilePane.setPaddingYTop(0f*engine.mindim);

        } else if (this.scroller == scrollerTiles){

            scroller.clear();
            // This scroller takes the full screen height and instead pads its blank pane down by
            // 1.1 tab heights, so the cards begin below the tab row.
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, engine.height);
            scroller.initBlankPane(paneTiles, "", null);
            scroller.addPane(paneTiles);

            paneTiles.setBackgroundVisibility(false);
            paneTiles.setPaddingYTop(0f*engine.mindim + tabHeight * 1.1f);


            createdTilesTable.onFocused();
            // First visit since open with no request outstanding: clear the table, open it in the
            // bounds and request the first page. On any later visit, such as the loadContents from
            // setRequestFinished, firstWallGetOccurred is already true and the cards are only
            // reopened.
            if (!firstWallGetOccurred && !initialWallTilesGetPending)
            {

                createdTilesTable.clear();
                createdTilesTable.open(currentBounds.x,currentBounds.y,currentBounds.width,(1f*currentBounds.height-tabHeight*1f));
                initialWallTilesGetPending = true;
                engine.wallManager.loadInitialRoomGroups(createdTilesTable);

            } else {
                createdTilesTable.openCards();
            }
            firstWallGetOccurred = true;
            createdTilesTable.checkScrollCallbacks();
        }


        // These scroll limits apply to whichever scroller is current.
        scroller.setMaxScrollPortrait(2.05f);
        scroller.setMaxScrollLandscape(0.995f);
    }

    public void onAvatarUpdated(UserCG user){
        // Reference comparison: only an update to the object on display rebuilds the current tab.
        if (user == profileFocusUser){
            profileFocusUser = user;

            loadContents();
        }

    }

    @Override
    public void onFullyClosed() {

        // set focus scroller and tab back to first state
        setFocusTab(tab1);
        // Returns to the profile tab and forgets the previous tab and scroller, so the next open
        // starts from the first tab.
        setFocusScroller(scroller1);
        lastScroller = null;
        lastTab = null;
        super.onFullyClosed();
    }

    public void onProfileTermsAgreed(){
        // Acts only when the displayed profile is the signed-in user's own object.
        if (profileFocusUser != engine.initializer.getSelf()){
            return;
        }

        // Assumes the current scroller's first pane has a SlideProfile as its first slide, which
        // holds while the profile tab is current; a wrong cast or empty list is caught and logged.
        try {

            ((SlideProfile)((Pane)scroller.getPanes().get(0)).getSlides().get(0)).onTermsAgreed();

        } catch (Exception e){
            SmartLog.logError("prof error",e);
        }

    }


    @Override
    public void onScrollerPreRenderCall(Scroller scroller, SpriteBatch batch, float delta, float slideOffset, float alpha) {

    }

    @Override
    public synchronized void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float delta, float slideOffset, float alpha) {
        if (scroller == scrollerTiles) {

            createdTilesTable.render(batch, delta, slideOffset, alpha);

        }
    }

    @Override
    public void onScrollerUpdateInput(Scroller scroller, float delta) {

    }

    @Override
    public void onSwipeLeft() {
        super.onSwipeLeft();
        // Swipes move only between the two tabs: left from profile to threads, right from threads
        // back to profile.
        if (focusTab == tab1){
            scheduleTabChange(tabTiles);
        }
    }

    @Override
    public void onSwipeRight() {
        super.onSwipeRight();
        if (focusTab == tabTiles){
            scheduleTabChange(tab1);
        }
    }

    @Override
    public void onTabOpened() {
        // Keeps the card table refreshing whenever the threads tab becomes the open one.
        if (focusTab == tabTiles) {

            createdTilesTable.keepUpdatingUI();


        }
        super.onTabOpened();
    }

    /**
     * Clears the pending flag, then passes the page and its end-of-list flag to the table and
     * keeps its UI refreshing.
     */
    public synchronized void onUserCreatedWallThreadsReceived(List<WallThread> wallThreads, boolean eof) {

        SmartLog.log("profileFragment onNewWallThreads");

        initialWallTilesGetPending = false;
        for (WallThread wallThread : wallThreads) {
            SmartLog.log("profileFragment onUserCreatedWallThreadsReceived name: " + wallThread.getName());
            SmartLog.log("profileFragment onUserCreatedWallThreadsReceived img?: " + wallThread.getThreadFeatureImage());
        }

        createdTilesTable.onNewWallThreads(wallThreads, eof);
        createdTilesTable.keepUpdatingUI();

        engine.wallManager.getThreadIndex();
        wallThreads.size();
        engine.netManager.getWallPageSize();

    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);

        // firstOpen comes from the base class; the first open ever always starts on the profile
        // tab.
        if (firstOpen){
            scheduleTabChange(tab1);
            firstOpen = false;
        }
        firstWallGetOccurred = false;
        // A forced reopen from the expand button keeps the pending flag, so a request still in
        // flight is not sent again.
        if (!forceOpen) {
            initialWallTilesGetPending = false;
        }

        // Landscape always uses the right half at full height. In portrait, expanded is full
        // screen, smallest is half height and the default is 0.6, e.g. a 1080 by 1920 screen gives
        // bounds of 0, 0, 1080, 1152.
        if (isCurrentlyExpanded()) {
            if (engine.landscape) {
                currentBounds.set(0.5f * engine.width, 0.0f * engine.height, 0.5f * engine.width, 1.0f * engine.height);
            } else {
                currentBounds.set(0.0f * engine.width, 0.0f * engine.height, 1.0f * engine.width, 1.0f * engine.height);
            }
        } else if (isCurrentlyExpandSmallest()) {
            if (engine.landscape) {
                currentBounds.set(0.5f * engine.width, 0.0f * engine.height, 0.5f * engine.width, 1.0f * engine.height);
            } else {
                currentBounds.set(0.0f * engine.width, 0.0f * engine.height, 1.0f * engine.width, 0.5f * engine.height);
            }
        } else {
            if (engine.landscape) {
                currentBounds.set(0.5f * engine.width, 0.0f * engine.height, 0.5f * engine.width, 1.0f * engine.height);
            } else {
                currentBounds.set(0.0f * engine.width, 0.0f * engine.height, 1.0f * engine.width, 0.6f * engine.height);
            }
        }


        if (engine.landscape) {
            // Close sits one tab height in from the right edge, centred in the tab row; expand
            // sits 2.3 tab heights in, at 0.9 of the tab size.
            close.set(-tabHeight + currentBounds.x + 1f * currentBounds.width, -closeHeight + currentBounds.y + 1f * currentBounds.height - (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);
            expand.set(currentBounds.x + 1f * currentBounds.width - 2.3f * tabHeight, currentBounds.y + 1f * currentBounds.height - 0.95f * tabHeight, tabHeight * 0.9f, tabHeight * 0.9f, true);
        } else {
            close.set(-tabHeight + currentBounds.x + 1f * currentBounds.width, -closeHeight + currentBounds.y + 1f * currentBounds.height - (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);
            expand.set(currentBounds.x + 1f * currentBounds.width - 2.3f * tabHeight, currentBounds.y + 1f * currentBounds.height - 0.95f * tabHeight, tabHeight * 0.9f, tabHeight * 0.9f, true);
        }

        // Each tab is 20 percent of the width, starting at 2 and 28 percent, e.g. width 1080 puts
        // them at x 21.6 and 302.4, 216 wide, one tab height plus the notch below the top.
        tab1.set(currentBounds.x + 0.02f * currentBounds.width, currentBounds.y + 1f * currentBounds.height - tabHeight-notchAdjustHeight, currentBounds.width * 0.20f, tabHeight, false);
        tabTiles.set(currentBounds.x + 0.28f * currentBounds.width, currentBounds.y + 1f * currentBounds.height - tabHeight-notchAdjustHeight, currentBounds.width * 0.20f, tabHeight, false);

        close.setWobbleReact(true);



        // While the navbar height is changing, scrollers and content are not rebuilt; only the
        // current scroller's UI is updated.
        if (!engine.doingNavbarHeightChange){
            for (Scroller s : scrollers){
                s.init(currentBounds.x, currentBounds.y, currentBounds.width, (1f * currentBounds.height - tabHeight-notchAdjustHeight));
            }

            loadContents();

            // A forced reopen keeps the current tab; a normal open returns to the profile tab.
            if (!forceOpen) {
                scheduleTabChange(tab1);
            }
        }




        scroller.updateUi();


    }

    @Override
    public void preload() {
        super.preload();
    }

    public void reloadAvatar(){
        try {
            SlideProfile slide = (SlideProfile)((Pane)scroller.getPanes().get(0)).getSlides().get(0);
            slide.reloadSimpleAvatar();

            AvatarImage ai = slide.getAvatarImage();
            engine.initializer.getSelf().avatar.getAvatarImage().setSimpleListeningAvatar(ai);

        } catch (Exception e){
            SmartLog.logError("prof error",e);
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta){

        // Clipping is turned on only for the threads tab.
        if (scroller == scrollerTiles) {
            setScissorStencil(true);
        } else {
            setScissorStencil(false);
        }

        super.render(batch, delta);

        if (fullyOpen) {
            engine.fragmentManager.setUsesStageArea(true);
        }

        // Tabs and their labels are drawn in a batch of their own after the base class has
        // rendered.
        batch.begin();

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        for (Button tab : tabs) {
            tab.render(batch, delta);
            tab.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, 0.80f * engine.game.assetProvider.fontScaleMedium);
        }


        batch.end();
    }

    @Override
    public void setRequestFinished() {
        super.setRequestFinished();
        // Rebuilds the current tab once the base class marks the request as finished.
        loadContents();
    }

    @Override
    public void updateClose(float delta) {
        super.updateClose(delta);
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // The first control that takes input ends the frame, in the order tabs, close, expand,
        // then scroller.
        boolean shouldProcess = true;

        for (Button tab : tabs) {

            if (tab.checkInput()){
                scheduleTabChange(tab);
                shouldProcess = false;
            }
        }
        if (!shouldProcess){
            return;
        }

        if (close.checkInputWide()){
            close();
            shouldProcess = false;
        }
        if (!shouldProcess){
            return;
        }

        // Portrait only: each press cycles expanded, then smallest, then default, then expanded
        // again. The settings are saved, read back into the state, and open(true) lays out again
        // without changing the tab.
        if (!engine.landscape){

            if (expand.checkInput()){

                if (isCurrentlyExpanded())
                {
                    engine.userPrefs.setToggleableSetting(PrefType.PROFILE_FRAG_EXPANDED,false);
                    engine.userPrefs.setToggleableSetting(PrefType.PROFILE_FRAG_EXPAND_SMALLEST,true);
                } else {
                    if(isCurrentlyExpandSmallest()) {
                        engine.userPrefs.setToggleableSetting(PrefType.PROFILE_FRAG_EXPANDED, false);
                        engine.userPrefs.setToggleableSetting(PrefType.PROFILE_FRAG_EXPAND_SMALLEST,false);

                    }else {
                        engine.userPrefs.setToggleableSetting(PrefType.PROFILE_FRAG_EXPANDED, true);
                        engine.userPrefs.setToggleableSetting(PrefType.PROFILE_FRAG_EXPAND_SMALLEST,false);
                    }
                }

                setCurrentlyExpanded(engine.userPrefs.getTogglableSetting(PrefType.PROFILE_FRAG_EXPANDED));
                setCurrentlyExpandSmallest(engine.userPrefs.getTogglableSetting(PrefType.PROFILE_FRAG_EXPAND_SMALLEST));
                updateExpandGraphic();

                open(true);
                shouldProcess = false;
            }
        }
        if (!shouldProcess){
            return;
        }
        scroller1.setScrollable(true);
        scroller.updateInput(delta);

        // The card table takes input only while the threads tab is current.
        if (scroller == scrollerTiles) {
            createdTilesTable.updateInput(delta);
        }

    }

    @Override
    public void updateOpen(float delta) {
        super.updateOpen(delta);
    }

}
