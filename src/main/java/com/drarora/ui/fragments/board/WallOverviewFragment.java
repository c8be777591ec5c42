/*
 * Drives a tabbed board screen that shows one Scroller at a time: a wall of thread cards, a
 * combined liked view, liked posts, favourite threads, or the posts of one thread. init builds
 * every control and fills the tabs and scrollers lists, and must run before open, which lays out
 * bounds and then calls loadContents. loadContents branches on the active scroller, rebuilds its
 * pane and sends network requests whose replies return through onNewWallThreads, onFavWallThreads,
 * onNewThreadPosts and onFavThreadPosts. Each frame, render and updateInput handle the tab strip,
 * while the scroller callbacks draw the active view's overlays.
 */
package com.drarora.ui.fragments.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EffectAdder;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.Utils;
import com.briradex.engine.constants.Constants;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;
import com.briradex.engine.ui.element.ThreadFeatureImage;
import com.briradex.engine.ui.slides.SlideWallPost;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as render listener on each scroller it creates, so the scrollers call back into
 * onScrollerRenderCall and onScrollerPreRenderCall while drawing, and the active view's overlays
 * are painted inside the scroller's own pass.
 */
public class WallOverviewFragment extends TabbedFragmentBase implements ScrollerListener {
    public Button tab1;
    public Button favAllTab;
    public Button tab4;
    
    Button favAllTopTiles;
    Button favAllTopPosts;
    
    Button favThreadsTab;
    Button favTilesTopBanner;

    Button likedPostsTab;
    Button favPostsTopBanner;
    
    Button threadTabInvisible;



    /**
     * Font scale shared by every tab and ribbon label, set in init to 0.74 of the medium scale and
     * reused by resetLang so relabelled tabs keep the same size.
     */
    float tabFontScale;

    /**
     * How many entries of tabs are drawn and take input. render and updateInput stop their loops
     * once the index reaches this count, so with the value 3 only tab1, favAllTab and tab4 are
     * shown; the later tabs are reached only through scheduleTabChange.
     */
    int tabsHiddenAfter;

    Sprite navSprite;
    /**
     * Alpha applied to the tab strip this frame; lastTabAlpha holds the previous frame's value so
     * render can tell whether the menu is fading out.
     */
    float tabAlpha;
    float lastTabAlpha;
    /**
     * Tabs visited, newest last, consumed by onBackPressed. onTabOpened adds the focused tab only
     * when it is absent, so a tab appears at most once.
     */
    List<Button> tabBackStack;
    CardTable wallThreadTable;
    CardTable favThreadTable;
    CardTable favAllThreadTable;

    /**
     * Fade level of the empty-board picture and its caption, kept in 0..1 by onScrollerRenderCall
     * and reset to 0 on each loadContents.
     */
    float noTilesAlpha;

    Pane postsPane;
    Pane emptyWallPane;

    Pane likedPostsPane;

    Pane favThreadsPane;
    Pane favAllPostsPane;
    Scroller favAllScrollerPosts;

    /**
     * Set by onThreadClicked when the clicked thread has a feature image; while true,
     * onScrollerRenderCall flies that image from the card's spot toward the thread header, and
     * clearAnimThread ends it.
     */
    public boolean animatingCard;
    float animateCardAlpha;
    float animCardSpeed;
    /**
     * Ramps from 0 to 1 at four units per second during the flight; below 1 the image is drawn
     * with its cut region, so that phase lasts about a quarter second.
     */
    float animCardCutAlpha;

    ThreadFeatureImage animImage;
    SlideWallPost animatingSlide;
    Rectangle animateCardBounds;
    Rectangle animateCardTargetBounds;
    /**
     * Becomes true once tweenRectangleToTarget reports arrival; afterwards the card snaps to the
     * target each frame until the first post's sticky image is loaded.
     */
    boolean cardOnTarget;

    Scroller wallScroller;
    Scroller likedPostsScroller;
    Scroller favThreadsScroller;
    Scroller threadScroller;
    /**
     * Asks render to open the first slide of the next loaded page; stays set until
     * onNewThreadPosts supplies scheduledToOpenSlide.
     */
    boolean openFirstPostScheduled;

    SlideWallPost scheduledToOpenSlide;


    Rectangle navBounds;

    /**
     * Order ids of the newest and oldest post slides now in postsPane. lastPostOrderId starts at
     * -1, so the first request uses lastPostOrderId + 1 = 0; notifyOfFirstPostRender and
     * notifyOfLastPostRender compare rendered posts against these to page in more.
     */
    int lastPostOrderId;
    int firstPostOrderId;

    Button boardEmpty;
    boolean nextVisible;
    Button nextThreads;
    Button lastThreads;
    boolean lastVisible;

    boolean lastFavVisible;
    boolean nextFavVisible;
    Button nextFavThreads;
    Button lastFavThreads;
    float threadX;
    /**
     * True once the server reports no later posts; blocks notifyOfLastPostRender from asking again
     * until a reload or a new post resets it.
     */
    boolean postsMaxReached;

    /**
     * True from the moment a post request is sent until onNewThreadPosts runs, so slides rendering
     * meanwhile do not trigger duplicate page requests.
     */
    boolean waitingForPosts;



    Button threadTopBack;
    Button threadTopFavorite;
    Button newThread;
    Button newPost;
    /**
     * Marks that loadInitialThreads was sent and onNewWallThreads has not answered; only a
     * non-forced open clears it early.
     */
    boolean initialWallTilesGetPending;
    /**
     * False until the wall view has requested its first threads during the current open; later
     * loadContents calls then only reopen existing cards instead of clearing and refetching.
     */
    boolean firstWallGetOccurred;
    float editWidth;
    float nextWidth;
    /**
     * Guards the thread view's first post request in loadContents so repeated loads do not resend
     * it; cleared by onNewThreadPosts, open, close or setThreadPostsPending.
     */
    boolean threadPostsGetPending;
    /**
     * Post id handed to the next thread load through getTopPosts; -1 means none, and loadContents
     * resets it to -1 right after use.
     */
    private int scheduledPostId;
    Rectangle favAllTileWrapper;
    Rectangle favAllPostWrapper;

    /**
     * Width of the thread and liked-posts columns; open sets it to 70% of the bounds in landscape
     * and the full width in portrait, with threadX as the left edge.
     */
    float threadWidth;


    Button navBottom;
    Button navTop;
    Button navButton;

    /**
     * One-shot flags so each wall or thread load turns on wobble for its action buttons only the
     * first frame its scroller alpha exceeds 0.98.
     */
    boolean threadWobbled;
    boolean postWobbled;
    Label likesLabel;
    /**
     * Set once likesLabel has content for the current thread load; loadContents clears it so the
     * count is read again for a newly focused thread.
     */
    boolean likesLabelSet;

    /**
     * Set once threadLabel holds the focused thread's name; the name is copied only when it is
     * non-empty, so the header stays hidden until then.
     */
    boolean threadLabelSet;
    Label threadLabel;
    Label likedTabLabel;
    Label settingsTabLabel;





    public WallOverviewFragment(EngineController argEngine, EngineController.FragmentStateType stateType) {
        super(argEngine, stateType);
        isInMainStack = false;
    }

    @Override
    public synchronized void open(boolean forceOpen) {
        // A repeat call while opening or already open is ignored, unless forceOpen is set.
        // resizeCardTable uses forceOpen to force a fresh layout.
        if ((!opening && !fullyOpen) || forceOpen) {
            super.open(forceOpen);

            SmartLog.log("WallFrag still opening ");

            threadPostsGetPending = false;
            firstWallGetOccurred = false;

            // A forced reopen keeps a pending initial thread request marked as pending.
            if (!forceOpen) {
                initialWallTilesGetPending = false;
            }

            // The first open selects the wall tab; viewThread and onThreadClicked clear firstOpen
            // beforehand so a requested thread is not replaced by the wall.
            if (firstOpen) {
                scheduleTabChange(tab1);
                firstOpen = false;
            }


            // Both orientations leave 0.078 × 2 = 0.156 of mindim above the content. In landscape
            // the thread column narrows: with bounds 2000 wide it is 1400 wide starting at x 260.
            if (engine.landscape) {
                currentBounds.set(engine.width * 0, engine.height * 0, engine.width * 1, engine.height * 1 - engine.mindim * 0.078f * 2);
                threadWidth = currentBounds.width * 0.7f;
                threadX = currentBounds.x + currentBounds.width * 0.13f;
            } else {
                currentBounds.set(engine.width * 0, engine.height * 0, engine.width * 1, engine.height * 1 - engine.mindim * 0.078f * 2);
                threadWidth = currentBounds.width;
                threadX = currentBounds.x;
            }

            // Tabs share the top row in width fractions. With bounds 1000 wide, tab1 spans 0–460,
            // favAllTab 460–700 and tab4 710–990; favThreadsTab and likedPostsTab overlap them but
            // are not drawn by render.
            tab1.set(currentBounds.x + currentBounds.width * 0f, currentBounds.y + currentBounds.height * 1f - tabHeight - notchAdjustHeight, currentBounds.width * .46f, tabHeight, false);
            favAllTab.set(currentBounds.x + currentBounds.width * .46f, currentBounds.y + currentBounds.height * 1f - tabHeight - notchAdjustHeight, currentBounds.width * .24f, tabHeight, false);

            favThreadsTab.set(currentBounds.x + currentBounds.width * .68f, currentBounds.y + currentBounds.height * 1f - tabHeight - notchAdjustHeight, currentBounds.width * .21f, tabHeight, false);
            likedPostsTab.set(currentBounds.x + currentBounds.width * .7f, currentBounds.y + currentBounds.height * 1f - tabHeight - notchAdjustHeight, currentBounds.width * .22f, tabHeight, false);
            tab4.set(currentBounds.x + currentBounds.width * .71f, currentBounds.y + currentBounds.height * 1f - tabHeight - notchAdjustHeight, currentBounds.width * .28f, tabHeight, false);

            // Text sits right of the icon with a gap of a tenth of the icon width. A tab at x 460,
            // width 240, with a 40-wide icon at 470 gives an offset of 10 + 44 = 54, so the label
            // starts at 514 and is 186 wide.
            likedTabLabel.setPosition(favAllTab.bounds.x + (favAllTab.iconBounds.x - favAllTab.bounds.x + favAllTab.iconBounds.width * 1.1f), favAllTab.bounds.y);
            likedTabLabel.setSize(favAllTab.bounds.width - (favAllTab.iconBounds.x - favAllTab.bounds.x + favAllTab.iconBounds.width * 1.1f), favAllTab.bounds.height);
            likedTabLabel.setContent(favAllTab.label);

            settingsTabLabel.setContent(tab4.label);
            settingsTabLabel.setPosition(tab4.bounds.x + (tab4.iconBounds.x - tab4.bounds.x + tab4.iconBounds.width * 1.1f), tab4.bounds.y);
            settingsTabLabel.setSize(tab4.bounds.width - (tab4.iconBounds.x - tab4.bounds.x + tab4.iconBounds.width * 1.1f), tab4.bounds.height);


            editWidth = engine.mindim * 0.165f;
            nextWidth = engine.mindim * 0.135f;
            // The back stack restarts from the current tab, so back presses cannot leave to tabs
            // visited before this open.
            tabBackStack.clear();


            tabBackStack.add(focusTab);


            // Every registered scroller gets the same area, the bounds minus the tab row and
            // notch, before loadContents reinitializes the active one for its view.
            for (Scroller s : scrollers) {
                s.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1 - tabHeight - notchAdjustHeight);
            }

            loadContents();
            // Sets the tab row height relative to the screen's smaller dimension; with mindim 1000
            // tabs are 65 tall and closeHeight is 45.5.
            scroller.updateUi();
        }
    }



    @Override
    public void sizeTabs() {
        // Multiplied out: with mindim 1000, tabHeight is 65 and closeHeight 45.5.
        tabHeight = engine.mindim * 0.065f;
        closeHeight = tabHeight * 0.7f;


    }

    /**
     * True while no thread-card flight is running; onThreadClicked with a feature image makes it
     * false until clearAnimThread.
     */
    public boolean getShouldSlideShowStickyPic() {
        return animatingCard == false;
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void init() {
        super.init();

        tabTime = 0.3f;


        // Placeholder rectangles; onScrollerPreRenderCall and onThreadClicked overwrite them
        // before they are read.
        favAllTileWrapper = new Rectangle(0, 0, 1, 1);
        favAllPostWrapper = new Rectangle(0, 0, 1, 1);


        animateCardBounds = new Rectangle(0, 0, 1, 1);

        animateCardTargetBounds = new Rectangle(0, 0, 1, 1);


        tabBackStack = new ArrayList<>();

        wallScroller = new Scroller(engine);
        favThreadsScroller = new Scroller(engine);

        favThreadsScroller.setRenderListener(this);
        wallScroller.setRenderListener(this);

        likedPostsScroller = new Scroller(engine);
        likedPostsScroller.setRenderListener(this);

        threadScroller = new Scroller(engine);
        threadScroller.setRenderListener(this);

        favAllScrollerPosts = new Scroller(engine);
        favAllScrollerPosts.setRenderListener(this);


        wallThreadTable = new CardTable(engine);
        favThreadTable = new CardTable(engine);
        favAllThreadTable = new CardTable(engine);

        // The two thread tables in their own views keep a fixed height, while favAllThreadTable
        // keeps auto fit but has scrolling locked so it stays put beside the liked posts column.
        wallThreadTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.THREADS);
        wallThreadTable.disableAutoHeightFit(true);

        favThreadTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.THREADS);
        favThreadTable.disableAutoHeightFit(true);

        favAllThreadTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.THREADS);

        favAllThreadTable.lockScrolling();


        navButton = new Button(engine, 0, 0, 1, 1, true);
        navButton.setTexture(engine.game.assetProvider.buttonShaded);
        navButton.setColor(Color.valueOf("27abc7"));
        navButton.setWobbleReact(true);
        navButton.setSound(engine.game.assetProvider.buttonSound);
        navButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        navButton.setLabel("foo");
        navButton.setTextAlignment(Align.center);

        navTop = new Button(engine, 0, 0, 1, 1, true);
        navTop.setTexture(engine.game.assetProvider.buttonShaded);
        navTop.setColor(Color.valueOf("27abc7"));
        navTop.setWobbleReact(true);
        navTop.setSound(engine.game.assetProvider.buttonSound);
        navTop.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        navTop.setLabel("Top", engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXSmall);
        navTop.setTextAlignment(Align.center);
        navTop.setIcon(engine.game.assetProvider.arrowUp);
        navTop.setIconShrinker(-0.26f);
        navTop.setAutoPlacement(true);


        navBottom = new Button(engine, 0, 0, 1, 1, true);
        navBottom.setTexture(engine.game.assetProvider.buttonShaded);
        navBottom.setColor(Color.valueOf("27abc7"));
        navBottom.setWobbleReact(true);
        navBottom.setSound(engine.game.assetProvider.buttonSound);
        navBottom.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        navBottom.setLabel("Bot", engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXSmall);
        navBottom.setTextAlignment(Align.center);
        navBottom.setIcon(engine.game.assetProvider.arrowDown);
        navBottom.setIconShrinker(-0.26f);
        navBottom.setAutoPlacement(true);

        navBounds = new Rectangle(0, 0, 1, 1);

        navSprite = new Sprite(engine.game.assetProvider.buttonStore);

        // The nav block starts a full mindim below the screen so it stays hidden until the thread
        // view's render moves it beside the posts.
        navBounds.set(0, 0 - engine.mindim * 1, engine.mindim * 0.14f, engine.mindim * 0.09f);

        navButton.set(navBounds.x, navBounds.y, navBounds.width, navBounds.height);
        // Top and bottom arrows take 80% of the nav width and 75% of its height; render later
        // stacks navTop just above navBottom.
        navTop.set(navBounds.x, navBounds.y, navBounds.width * .8f, navBounds.height * 0.75f);
        navBottom.set(navBounds.x, navBounds.y, navBounds.width * .8f, navBounds.height * 0.75f);

        tabFontScale = engine.game.assetProvider.fontScaleMedium * 0.74f;

        tab1 = new Button(engine, 0, 0, 1, 1, true);
        tab1.setUnderline(engine.game.assetProvider.underline);
        tab1.setUnderlineColor(underlineColor);
        tab1.setColor(new Color(1, 1, 1, 1));
        tab1.setWobbleReact(true);
        tab1.setSound(engine.game.assetProvider.buttonSound);
        tab1.setTextAlignment(Align.center);
        tab1.setTogglable(true);
        tab1.setLabel("Name of Wall", engine.game.assetProvider.fontMain, tabFontScale);
        tab1.setFontColor(Color.BLACK);
        tab1.setIconShrinker(-0.15f);
        tab1.setAutoPlacement(true);


        // Hidden tab used as the target when a single thread is shown; it sits beyond
        // tabsHiddenAfter, so it is never drawn and can only be selected through viewThread.
        threadTabInvisible = new Button(engine, 0, 0, 1, 1, true);
        threadTabInvisible.setUnderline(engine.game.assetProvider.underline);
        threadTabInvisible.setUnderlineColor(underlineColor);
        threadTabInvisible.setColor(new Color(1, 1, 1, 1));
        threadTabInvisible.setWobbleReact(true);
        threadTabInvisible.setSound(engine.game.assetProvider.buttonSound);
        threadTabInvisible.setTextAlignment(Align.center);
        threadTabInvisible.setTogglable(true);
        threadTabInvisible.setLabel("", engine.game.assetProvider.fontMain, tabFontScale);
        threadTabInvisible.setFontColor(Color.BLACK);
        threadTabInvisible.setAutoPlacement(true);

        favAllTab = new Button(engine, 0, 0, 1, 1, true);
        favAllTab.setUnderline(engine.game.assetProvider.underline);
        favAllTab.setUnderlineColor(underlineColor);
        favAllTab.setColor(new Color(1, 1, 1, 1));
        favAllTab.setWobbleReact(true);
        favAllTab.setIcon(engine.game.assetProvider.happyFace);
        favAllTab.setIconShrinker(0.14f);
        favAllTab.setSound(engine.game.assetProvider.buttonSound);
        favAllTab.setTextAlignment(Align.left);
        favAllTab.setTogglable(true);
        favAllTab.setIgnoreIconForText(false);
        favAllTab.setLabel(engine.languageManager.getLang("MENU_BOARD_LIKED"), engine.game.assetProvider.fontMain, tabFontScale);
        favAllTab.setFontColor(Color.BLACK);


        favThreadsTab = new Button(engine, 0, 0, 1, 1, true);
        favThreadsTab.setUnderline(engine.game.assetProvider.underline);
        favThreadsTab.setUnderlineColor(underlineColor);
        favThreadsTab.setColor(new Color(1, 1, 1, 1));
        favThreadsTab.setWobbleReact(true);
        favThreadsTab.setIcon(engine.game.assetProvider.starFull);
        favThreadsTab.setIconShrinker(-0.24f);
        favThreadsTab.setSound(engine.game.assetProvider.buttonSound);
        favThreadsTab.setTextAlignment(Align.center);
        favThreadsTab.setTogglable(true);
        favThreadsTab.setIgnoreIconForText(false);
        favThreadsTab.setLabel(engine.languageManager.getLang("GENERAL_THREADS"), engine.game.assetProvider.fontMain, tabFontScale);
        favThreadsTab.setFontColor(Color.BLACK);
        favThreadsTab.setAutoPlacement(true);


        likedPostsTab = new Button(engine, 0, 0, 1, 1, true);
        likedPostsTab.setUnderline(engine.game.assetProvider.underline);
        likedPostsTab.setUnderlineColor(underlineColor);
        likedPostsTab.setColor(new Color(1, 1, 1, 1));
        likedPostsTab.setWobbleReact(true);
        likedPostsTab.setIcon(engine.game.assetProvider.happyFace);
        likedPostsTab.setIconShrinker(-0.2f);
        likedPostsTab.setSound(engine.game.assetProvider.buttonSound);
        likedPostsTab.setTextAlignment(Align.center);
        likedPostsTab.setTogglable(true);
        likedPostsTab.setIgnoreIconForText(false);

        likedPostsTab.setLabel(engine.languageManager.getLang("GENERAL_POSTS"), engine.game.assetProvider.fontMain, tabFontScale);

        likedPostsTab.setFontColor(Color.BLACK);
        likedPostsTab.setAutoPlacement(true);


        // Unlike the other tabs this one is not togglable and has no underline, since pressing it
        // opens the settings fragment instead of switching views.
        tab4 = new Button(engine, 0, 0, 1, 1, true);
        tab4.setColor(new Color(1, 1, 1, 1));
        tab4.setWobbleReact(true);
        tab4.setIcon(engine.game.assetProvider.settings);
        tab4.setIconShrinker(0.14f);
        tab4.setSound(engine.game.assetProvider.buttonSound);
        tab4.setTextAlignment(Align.left);
        tab4.setIgnoreIconForText(false);
        tab4.setLabel(engine.languageManager.getLang("MENU_SETTINGS"), engine.game.assetProvider.fontMain, tabFontScale);
        tab4.setFontColor(Color.BLACK);


        tabsHiddenAfter = 3;

        newThread = new Button(engine, 0, 0, 1, 1, true);
        newThread.setTexture(engine.game.assetProvider.circle);
        newThread.setColor(Color.valueOf("f340aa"));
        newThread.setWobbleReact(true);
        newThread.setSound(engine.game.assetProvider.buttonSound);
        newThread.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        newThread.setIcon(engine.game.assetProvider.pencilColored);
        newThread.setIconShrinker(0.16f);
        newThread.setExtraIconSpacer(engine.mindim * 0.02f);

        newThread.setWobbleReactIntensityX(0.25f);
        newThread.setWobbleReactIntensityY(0.25f);



        boardEmpty = new Button(engine, 0, 0, 1, 1, true);
        boardEmpty.setTexture(engine.game.assetProvider.boardEmpty);
        boardEmpty.setColor(Color.WHITE);
        boardEmpty.setWobbleReact(true);
        boardEmpty.setSound(engine.game.assetProvider.buttonSound);
        boardEmpty.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));


        boardEmpty.setWobbleReactIntensityX(0.21f);
        boardEmpty.setWobbleReactIntensityY(0.21f);


        nextThreads = new Button(engine, 0, 0, 1, 1, true);
        nextThreads.setTexture(engine.game.assetProvider.circle);
        nextThreads.setColor(Color.valueOf("f340aa"));
        nextThreads.setWobbleReact(true);
        nextThreads.setSound(engine.game.assetProvider.buttonSound);
        nextThreads.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));

        nextThreads.setIcon(engine.game.assetProvider.plus);
        nextThreads.setIconShrinker(0.16f);
        nextThreads.setExtraIconSpacer(engine.mindim * 0.02f);

        nextThreads.setWobbleReactIntensityX(0.25f);
        nextThreads.setWobbleReactIntensityY(0.25f);


        lastThreads = new Button(engine, 0, 0, 1, 1, true);
        lastThreads.setTexture(engine.game.assetProvider.circle);
        lastThreads.setColor(Color.valueOf("f340aa"));
        lastThreads.setWobbleReact(true);
        lastThreads.setSound(engine.game.assetProvider.buttonSound);
        lastThreads.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));

        lastThreads.setIcon(engine.game.assetProvider.minus);
        lastThreads.setIconShrinker(0.39f);
        lastThreads.setExtraIconSpacer(engine.mindim * 0.03f);

        lastThreads.setWobbleReactIntensityX(0.25f);
        lastThreads.setWobbleReactIntensityY(0.25f);



        nextFavThreads = new Button(engine, 0, 0, 1, 1, true);
        nextFavThreads.setTexture(engine.game.assetProvider.circle);
        nextFavThreads.setColor(Color.valueOf("f340aa"));
        nextFavThreads.setWobbleReact(true);
        nextFavThreads.setSound(engine.game.assetProvider.buttonSound);
        nextFavThreads.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));

        nextFavThreads.setIcon(engine.game.assetProvider.plus);
        nextFavThreads.setIconShrinker(0.16f);
        nextFavThreads.setExtraIconSpacer(engine.mindim * 0.02f);

        nextFavThreads.setWobbleReactIntensityX(0.25f);
        nextFavThreads.setWobbleReactIntensityY(0.25f);


        lastFavThreads = new Button(engine, 0, 0, 1, 1, true);
        lastFavThreads.setTexture(engine.game.assetProvider.circle);
        lastFavThreads.setColor(Color.valueOf("f340aa"));
        lastFavThreads.setWobbleReact(true);
        lastFavThreads.setSound(engine.game.assetProvider.buttonSound);
        lastFavThreads.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        lastFavThreads.setIcon(engine.game.assetProvider.minus);
        lastFavThreads.setIconShrinker(0.39f);
        lastFavThreads.setExtraIconSpacer(engine.mindim * 0.03f);

        lastFavThreads.setWobbleReactIntensityX(0.25f);
        lastFavThreads.setWobbleReactIntensityY(0.25f);






        newPost = new Button(engine, 0, 0, 1, 1, true);
        newPost.setTexture(engine.game.assetProvider.circle);
        newPost.setColor(Color.valueOf("f340aa"));
        newPost.setWobbleReact(true);
        newPost.setSound(engine.game.assetProvider.buttonSound);
        newPost.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        newPost.setIcon(engine.game.assetProvider.pencilColored);
        newPost.setIconShrinker(0.16f);
        newPost.setExtraIconSpacer(engine.mindim * 0.02f);


        newPost.setWobbleReactIntensityX(0.25f);
        newPost.setWobbleReactIntensityY(0.25f);


        threadTopBack = new Button(engine, 0, 0, 1, 1, true);
        threadTopBack.setTexture(engine.game.assetProvider.buttonShaded);
        threadTopBack.setColor(Color.valueOf("27abc7"));
        threadTopBack.setWobbleReact(true);
        threadTopBack.setSound(engine.game.assetProvider.buttonSound);
        threadTopBack.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));


        threadTopBack.setIcon(engine.game.assetProvider.backArrowLeft);
        threadTopBack.setIconShrinker(0.19f);
        threadTopBack.setExtraIconSpacer(engine.mindim * 0.01f);
        threadTopBack.setLabel(engine.languageManager.getLang("GENERAL_BOARD"));
        threadTopBack.setTextAlignment(Align.left);
        threadTopBack.setTextIconPadding(engine.mindim * 0.018f);





        favAllTopTiles = new Button(engine, 0, 0, 1, 1, false);
        favAllTopTiles.setTexture(engine.game.assetProvider.buttonRibbonTop);
        favAllTopTiles.setIcon(engine.game.assetProvider.happyFace);
        favAllTopTiles.setIconShrinker(0.13f);
        favAllTopTiles.setExtraIconSpacer(engine.mindim * 0.01f);
        favAllTopTiles.setColor(Color.valueOf("2daaf9"));
        favAllTopTiles.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        favAllTopTiles.setWobbleReact(true);
        favAllTopTiles.setTextAlignment(Align.left);
        favAllTopTiles.setSound(engine.game.assetProvider.buttonSound);
        favAllTopTiles.setIgnoreIconForText(true);
        favAllTopTiles.setLabel(engine.languageManager.getLang("GENERAL_THREADS"), engine.game.assetProvider.fontMain, tabFontScale);
        favAllTopTiles.setTogglable(true);


        favAllTopPosts = new Button(engine, 0, 0, 1, 1, false);
        favAllTopPosts.setTexture(engine.game.assetProvider.buttonRibbonTop);
        favAllTopPosts.setIcon(engine.game.assetProvider.happyFace);
        favAllTopPosts.setIconShrinker(0.13f);
        favAllTopPosts.setExtraIconSpacer(engine.mindim * 0.01f);
        favAllTopPosts.setColor(Color.valueOf("f80f88"));
        favAllTopPosts.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        favAllTopPosts.setWobbleReact(true);
        favAllTopPosts.setTextAlignment(Align.left);
        favAllTopPosts.setSound(engine.game.assetProvider.buttonSound);
        favAllTopPosts.setIgnoreIconForText(true);
        favAllTopPosts.setLabel(engine.languageManager.getLang("GENERAL_POSTS"), engine.game.assetProvider.fontMain, tabFontScale);
        favAllTopPosts.setTogglable(true);

        favTilesTopBanner = new Button(engine, 0, 0, 1, 1, false);
        favTilesTopBanner.setTexture(engine.game.assetProvider.buttonRibbon);
        favTilesTopBanner.setIcon(engine.game.assetProvider.happyFace);
        favTilesTopBanner.setIconShrinker(0.13f);
        favTilesTopBanner.setExtraIconSpacer(engine.mindim * 0.01f);
        favTilesTopBanner.setColor(Color.valueOf("2daaf9"));
        favTilesTopBanner.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        favTilesTopBanner.setWobbleReact(true);
        favTilesTopBanner.setTextAlignment(Align.left);
        favTilesTopBanner.setSound(engine.game.assetProvider.buttonSound);
        favTilesTopBanner.setIgnoreIconForText(true);
        favTilesTopBanner.setLabel(engine.languageManager.getLang("GENERAL_THREADS"), engine.game.assetProvider.fontMain, tabFontScale);
        favTilesTopBanner.setTogglable(true);

        favPostsTopBanner = new Button(engine, 0, 0, 1, 1, false);
        favPostsTopBanner.setTexture(engine.game.assetProvider.buttonRibbon);
        favPostsTopBanner.setIcon(engine.game.assetProvider.happyFace);
        favPostsTopBanner.setIconShrinker(0.13f);
        favPostsTopBanner.setExtraIconSpacer(engine.mindim * 0.01f);
        favPostsTopBanner.setColor(Color.valueOf("f80f88"));
        favPostsTopBanner.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        favPostsTopBanner.setWobbleReact(true);
        favPostsTopBanner.setTextAlignment(Align.left);
        favPostsTopBanner.setSound(engine.game.assetProvider.buttonSound);
        favPostsTopBanner.setIgnoreIconForText(true);
        favPostsTopBanner.setLabel(engine.languageManager.getLang("GENERAL_POSTS"), engine.game.assetProvider.fontMain, tabFontScale);
        favPostsTopBanner.setTogglable(true);


        threadTopFavorite = new Button(engine, 0, 0, 1, 1, true);
        threadTopFavorite.setWobbleReact(true);
        threadTopFavorite.setSound(engine.game.assetProvider.buttonSound);
        threadTopFavorite.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        threadTopFavorite.setColor(Color.WHITE);
        threadTopFavorite.setIcon(engine.game.assetProvider.starEmpty);
        threadTopFavorite.setIconShrinker(0.1f);
        threadTopFavorite.setExtraIconSpacer(engine.mindim * 0.02f);



        // The tabs and scrollers lists are filled in the same order, so index by index tab1 lines
        // up with wallScroller, favAllTab with favAllScrollerPosts, tab4 with a fresh Scroller
        // kept nowhere else, and threadTabInvisible with threadScroller. The first three tabs must
        // stay first because render and updateInput only handle indices below tabsHiddenAfter.
        tabs.add(tab1);

        tabs.add(favAllTab);
        tabs.add(tab4);

        tabs.add(favThreadsTab);
        tabs.add(likedPostsTab);
        tabs.add(threadTabInvisible);


        scrollers.add(wallScroller);
        scrollers.add(favAllScrollerPosts);
        scrollers.add(new Scroller(engine));

        scrollers.add(favThreadsScroller);
        scrollers.add(likedPostsScroller);
        scrollers.add(threadScroller);


        emptyWallPane = new Pane(engine);

        postsPane = new Pane(engine);
        postsPane.setRenderShapes(true);

        favThreadsPane = new Pane(engine);
        likedPostsPane = new Pane(engine);
        likedPostsPane.setRenderShapes(true);

        favAllPostsPane = new Pane(engine);
        favAllPostsPane.setRenderShapes(true);
        favAllPostsPane.setColor(Color.CYAN);



        navColor = new Color(Color.valueOf("ccd0d1"));



        // The fragment draws no background and no close control; the scrollers and tab strip cover
        // the screen themselves.
        setBgVisible(false);
        closeVisible = false;

        likesLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 0.9f);
        likesLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.9f);
        likesLabel.setColor(Color.YELLOW);

        likesLabel.setSingleLine(true);
        likesLabel.setAlign(Align.right);


        threadLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f);
        threadLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.9f);
        threadLabel.setSingleLine(false);
        threadLabel.setAlign(Align.left);
        threadLabel.setShowEmoticons(true);

        likedTabLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 0.9f);
        likedTabLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        likedTabLabel.setColor(Color.BLACK);

        likedTabLabel.setSingleLine(true);
        likedTabLabel.setAlign(Align.left);
        likedTabLabel.setCenterVertically(true);

        settingsTabLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 0.9f);
        settingsTabLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        settingsTabLabel.setColor(Color.BLACK);

        settingsTabLabel.setSingleLine(true);
        settingsTabLabel.setAlign(Align.left);
        settingsTabLabel.setCenterVertically(true);



        // No post is targeted until viewThread supplies one; the wall tab is scheduled so the
        // first opening shows the wall.
        scheduledPostId = -1;
        scheduleTabChange(tab1);


    }

    @Override
    public synchronized void loadContents() {
        SmartLog.log("WallOverviewFragment loadContents()");
        // Ensures a focus group exists before its name is read; each following lookup sits in its
        // own try so a missing group only logs an error and the rest of the load still runs.
        engine.wallManager.setFocusRoomGroupToCurrentRoomIfNull();
        try {
            tab1.setLabel("" + engine.wallManager.getFocusRoomGroup().getName(), engine.game.assetProvider.fontMain, tabFontScale);
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        try {
            SmartLog.log("wallmanager.focusRoomGroup == null: " + (engine.wallManager.getFocusRoomGroup() == null));
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        try {
            SmartLog.log("wallmanager.focusRoomGroup.toString: " + (engine.wallManager.getFocusRoomGroup().toString()));
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        try {
            SmartLog.log("wallmanager.focusRoomGroup.getName: " + (engine.wallManager.getFocusRoomGroup().getName()));
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        try {
            SmartLog.log("wallmanager.focusRoomGroup.getId: " + (engine.wallManager.getFocusRoomGroup().getId()));
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        // Default icon for the wall view; the liked and favourite branches below swap it for a
        // back arrow, because in those views tab1 returns to the wall.
        tab1.setIcon(engine.game.assetProvider.boardMenuIcon);
        tab1.setIconColor(Color.WHITE);
        noTilesAlpha = 0;

        // Only the branch matching the active scroller runs, since scroller can equal one of these
        // fields at a time.
        if (scroller == wallScroller) {


            try {
                engine.alertManager.alert(engine.languageManager.getLang("ALERT_BOARD_VIEWING") + " " + engine.wallManager.getFocusRoomGroup().getName() + " " + engine.languageManager.getLang("ALERT_BOARD_BOARD"));
                // Records the viewed group in the wall manager's recent list each time the wall
                // view loads.
                engine.wallManager.addToLastWalls(engine.wallManager.getFocusRoomGroup());
            } catch (Exception e) {
                SmartLog.logError(e);
            }
            scroller.clear();
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1 - tabHeight);
            scroller.initBlankPane(emptyWallPane, "", null);
            scroller.addPane(emptyWallPane);


            emptyWallPane.setBackgroundVisibility(false);
            emptyWallPane.setPaddingYTop(engine.mindim * 0);


            // Action buttons sit in a row above the ad area, stepping left one editWidth at a
            // time. With mindim 1000 (editWidth 165) and width 1000, newThread starts at x 785,
            // nextThreads at 620 and lastThreads at 455.
            newThread.set(currentBounds.x + currentBounds.width * 1f - editWidth * 1.3f, currentBounds.y + engine.getAdHeight() + engine.mindim * 0.04f, editWidth, editWidth, true);


            // The empty-board picture is 0.3 of mindim square, centered horizontally with its
            // middle at 65% of the bounds height.
            float dim = engine.mindim * 0.3f;

            boardEmpty.set(currentBounds.x + currentBounds.width * 0.5f - (dim * .5f), currentBounds.y + currentBounds.height * 0.65f - (dim * .5f), dim, dim, true);

            boardEmpty.setWobbleReact(true);

            threadWobbled = false;


            nextThreads.set(currentBounds.x + currentBounds.width * 1f - editWidth * 2.3f, currentBounds.y + engine.getAdHeight() + engine.mindim * 0.04f, nextWidth, nextWidth, true);
            lastThreads.set(currentBounds.x + currentBounds.width * 1f - editWidth * 3.3f, currentBounds.y + engine.getAdHeight() + engine.mindim * 0.04f, nextWidth, nextWidth, true);

            SmartLog.log("WallOverviewFragment loadContents() wall, firstCharmsGetOccurred: " + firstWallGetOccurred);

            wallThreadTable.onFocused();
            // A fresh open clears the table and fetches threads; later calls in the same open,
            // such as from setRequestFinished, only reopen the cards already loaded.
            if (!firstWallGetOccurred) {
                wallThreadTable.clear();
                wallThreadTable.open(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1 - tabHeight * 1 - notchAdjustHeight);
                initialWallTilesGetPending = true;
                engine.wallManager.loadInitialThreads(wallThreadTable);
            } else {
                wallThreadTable.openCards();
            }

            firstWallGetOccurred = true;
        }

        if (scroller == favAllScrollerPosts) {
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_BOARD_VIEWING_LIKED_TILES_POSTS"));

            tab1.setIcon(engine.game.assetProvider.backArrowLeftSimple);
            tab1.setIconColor(Color.DARK_GRAY);

            // Ribbons start outside the screen, one left and one right; onScrollerRenderCall
            // repositions them each frame over their two columns.
            favAllTopTiles.set(currentBounds.x - engine.mindim * 0.4f, currentBounds.y + currentBounds.height - tabHeight * 2.7f - notchAdjustHeight, engine.mindim * 0.24f, tabHeight * 1.1f);

            favAllTopTiles.setWobbleReact(true);


            favAllTopPosts.set(currentBounds.x + currentBounds.width - engine.mindim * 0.1f, currentBounds.y + currentBounds.height - tabHeight * 2.7f - notchAdjustHeight, engine.mindim * 0.29f, tabHeight * 1.1f);

            favAllTopPosts.setWobbleReact(true);


            // Only six liked posts are requested for this split view; the dedicated liked-posts
            // view below asks for seventy.
            engine.netManager.getLikedPosts(0,6);
            scroller.clear();
            // The posts column takes the right 58% starting at 41% of the width, while the thread
            // table below is opened in the left 36%.
            scroller.init(currentBounds.x + currentBounds.width * .41f, currentBounds.y, currentBounds.width * .58f, currentBounds.height * 1 - tabHeight * 1.5f - notchAdjustHeight);
            scroller.initBlankPane(favAllPostsPane, "", null);
            scroller.addPane(favAllPostsPane);
            favAllPostsPane.setColor(Color.CYAN);

            favAllPostsPane.setBackgroundVisibility(false);
            favAllPostsPane.setPaddingYTop(engine.mindim * 0.14f);


            favAllThreadTable.clear();
            favAllThreadTable.open(currentBounds.x + engine.mindim * 0.01f, currentBounds.y + tabHeight, currentBounds.width * .36f, currentBounds.height * 1 - tabHeight * 4 - notchAdjustHeight);
            engine.netManager.getFavThreads(engine.wallManager.getFavThreadIndex());


        }

        if (scroller == likedPostsScroller) {
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_BOARD_VIEWING_LIKED_POSTS"));

            favPostsTopBanner.set(currentBounds.x, currentBounds.y + currentBounds.height - tabHeight * 2.7f - notchAdjustHeight, engine.mindim * 0.29f, tabHeight * 1.1f);

            favPostsTopBanner.setWobbleReact(true);

            tab1.setIcon(engine.game.assetProvider.backArrowLeftSimple);
            tab1.setIconColor(Color.DARK_GRAY);

            // Liked posts share the thread column, and the top padding leaves room for the sliding
            // ribbon above them.
            engine.netManager.getLikedPosts(0,70);
            scroller.clear();
            scroller.init(threadX, currentBounds.y, threadWidth, engine.height);
            scroller.initBlankPane(likedPostsPane, "", null);
            scroller.addPane(likedPostsPane);

            likedPostsPane.setBackgroundVisibility(false);
            likedPostsPane.setPaddingYTop(engine.mindim * 0.14f + tabHeight * 3.2f);
        }

        if (scroller == favThreadsScroller) {

            engine.alertManager.alert(engine.languageManager.getLang("ALERT_BOARD_VIEWING_LIKED_TILES"));

            favTilesTopBanner.set(currentBounds.x, currentBounds.y + currentBounds.height - tabHeight * 2.7f - notchAdjustHeight, engine.mindim * 0.24f, tabHeight * 1.1f);

            favTilesTopBanner.setWobbleReact(true);

            tab1.setIcon(engine.game.assetProvider.backArrowLeftSimple);
            tab1.setIconColor(Color.DARK_GRAY);

            scroller.clear();
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1 - tabHeight);
            scroller.initBlankPane(favThreadsPane, "", null);
            scroller.addPane(favThreadsPane);

            favThreadsPane.setBackgroundVisibility(false);
            favThreadsPane.setPaddingYTop(engine.mindim * 0.14f);
            // Table height stops 2.7 tab heights short of the top, the band where the sliding
            // favTilesTopBanner is drawn.
            favThreadTable.open(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1 - tabHeight * 2.7f);


            nextFavThreads.set(currentBounds.x + currentBounds.width * 1f - editWidth * 2.3f, currentBounds.y + engine.getAdHeight() + engine.mindim * 0.04f, nextWidth, nextWidth, true);
            lastFavThreads.set(currentBounds.x + currentBounds.width * 1f - editWidth * 3.3f, currentBounds.y + engine.getAdHeight() + engine.mindim * 0.04f, nextWidth, nextWidth, true);

            engine.netManager.getFavThreads(engine.wallManager.getFavThreadIndex());
        }
        SmartLog.log("WallOverviewFragment loadContents() scroller==null: " + (scroller == null));





        if (scroller == threadScroller) {

            SmartLog.log("WallFrag loadContents() threadScroller");

            // Resets paging state and rebuilds postsPane; the lines after repeat the pane setup
            // with padding that also subtracts the notch height.
            clearThreadScrollerForJump();

            lastPostOrderId = -1;
            firstPostOrderId = 0;
            postsMaxReached = false;
            waitingForPosts = true;


            scroller.clear();
            scroller.init(threadX, currentBounds.y, threadWidth, engine.height);
            scroller.initBlankPane(postsPane, "", null);
            scroller.addPane(postsPane);


            postsPane.setBackgroundVisibility(false);
            postsPane.setPaddingYTop(engine.mindim * 0.14f + tabHeight * 3.5f - notchAdjustHeight);


            // The back button widens from 0.22 to 0.26 of mindim when its translated label is
            // longer than six characters.
            float buttonWidth = engine.mindim * 0.22f;

            if (threadTopBack.label.length() > 6) {
                buttonWidth = engine.mindim * 0.26f;
            } else {
                if (threadTopBack.label.length() > 6) {
                    buttonWidth = engine.mindim * 0.3f;
                }
            }

            threadTopBack.set(currentBounds.x + -engine.mindim * 0.4f, currentBounds.y + currentBounds.height - tabHeight * 3.9f - notchAdjustHeight, buttonWidth, tabHeight * 1.2f);
            threadTopBack.setWobbleReact(true);

            threadTopFavorite.set(currentBounds.x + currentBounds.width - engine.mindim * 0.1f, currentBounds.y + currentBounds.height - tabHeight * 2f - notchAdjustHeight, engine.mindim * 0.14f, tabHeight * 1.4f);

            threadTopFavorite.setWobbleReact(true);

            newPost.set(currentBounds.x + currentBounds.width * 1f - editWidth * 1.3f, currentBounds.y + engine.getAdHeight() + engine.mindim * 0.04f, editWidth, editWidth, true);

            postWobbled = false;


            navButton.setWobbleReact(true);
            navTop.setWobbleReact(true);
            navBottom.setWobbleReact(true);

            // The favourite icon comes from the focused thread's stored flag, so the focused
            // thread must be set before the thread view loads.
            updateFavThreadIcon();


            threadLabelSet = false;
            likesLabelSet = false;
            likesLabel.reset();
            threadLabel.reset();
            if (engine.landscape) {
                threadLabel.setSize(engine.width * 0.57f, tabHeight * 1.2f);
                likesLabel.setSize(engine.width * 0.07f, engine.mindim * 0.06f);
            } else {
                threadLabel.setSize(engine.width * 0.57f, tabHeight * 1.2f);
                likesLabel.setSize(engine.width * 0.07f, engine.mindim * 0.06f);

            }

            // The first page starts at lastPostOrderId + 1, which is order 0 after the reset
            // above, or targets scheduledPostId when viewThread set one.
            if (!threadPostsGetPending) {
                SmartLog.log("WallOverviewFragment loadContents() getting posts");
                engine.netManager.getTopPosts(engine.wallManager.getFocusWallThread(), scheduledPostId, lastPostOrderId + 1, Constants.DEFAULT_POSTS_PAGE_SIZE);
                scheduledPostId = -1;
                threadPostsGetPending = true;
            }
        }
    }


    @Override
    public synchronized void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();
        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);



        // The tab strip follows the active view's scrolling menu alpha. Whenever it holds or drops
        // below 1, for example from 0.8 to 0.6, the engine is asked to keep decreasing the
        // scroller alpha; a rise from 0.6 to 0.8 does not.
        lastTabAlpha = tabAlpha;
        tabAlpha = 1;

        if (scroller == wallScroller) {

            tabAlpha = wallThreadTable.getScrollingMenuAlpha();
            if (lastTabAlpha >= tabAlpha && tabAlpha < 1) {
                engine.scheduleScrollerAlphaDecrease();
            }
            navColor.a = tabAlpha;
        } else {
            if (scroller == favThreadsScroller) {

                tabAlpha = favThreadTable.getScrollingMenuAlpha();
                if (lastTabAlpha >= tabAlpha && tabAlpha < 1) {
                    engine.scheduleScrollerAlphaDecrease();
                }
                navColor.a = tabAlpha;
            } else {
                // The combined liked view keeps tabs fully opaque and leaves navColor unchanged;
                // views without a branch of their own, such as settings, reset navColor to opaque.
                if (scroller == favAllScrollerPosts) {
                    tabAlpha = 1;
                } else {
                    if (scroller == threadScroller) {

                        tabAlpha = threadScroller.getScrollingMenuAlpha();
                        if (lastTabAlpha >= tabAlpha && tabAlpha < 1) {
                            engine.scheduleScrollerAlphaDecrease();
                        }
                        navColor.a = tabAlpha;
                    } else {
                        if (scroller == likedPostsScroller) {

                            tabAlpha = likedPostsScroller.getScrollingMenuAlpha();
                            if (lastTabAlpha >= tabAlpha && tabAlpha < 1) {
                                engine.scheduleScrollerAlphaDecrease();
                            }
                            navColor.a = tabAlpha;
                        } else {
                            navColor.a = 1f;
                        }
                    }
                }
            }
        }




        int i = 0;

        // Only the first tabsHiddenAfter tabs are drawn. Index 0 draws itself with renderAuto;
        // indices 1 and 2 also draw the separate labels laid out beside their icons in open.
        for (Button b : tabs) {
            if (i == 0) {
                b.renderAuto(batch, delta, tabAlpha);
            } else {
                b.renderWithAlpha(batch, delta, tabAlpha);

                if (i == 1) {
                    likedTabLabel.render(batch, delta, tabAlpha);
                } else {
                    if (i == 2) {
                        settingsTabLabel.render(batch, delta, tabAlpha);
                    }
                }
            }
            i++;

            if (i > tabsHiddenAfter - 1) {
                break;
            }
        }


        // Two thin bars mark the sides of favAllTab. With mindim 1000 and tabHeight 65 each is 3
        // wide and 45 tall, starting 10 above the tab's bottom.
        float lineWidth = engine.mindim * 0.003f;
        float highLength = tabHeight - engine.mindim * 0.02f;
        float underlineY = favAllTab.drawBounds.y + engine.mindim * 0.01f;

        batch.setColor(0.6f, 0.6f, 0.6f, tabAlpha);
        batch.draw(engine.game.assetProvider.pane, favAllTab.drawBounds.x - lineWidth, underlineY, lineWidth, highLength);
        batch.draw(engine.game.assetProvider.pane, favAllTab.drawBounds.x + favAllTab.drawBounds.width, underlineY, lineWidth, highLength);

        batch.end();

    }

    @Override
    public synchronized void updateInput(float delta) {
        super.updateInput(delta);


        // Tabs ignore touches while the wall or favourite table's menu is more than half faded, so
        // hidden tabs cannot be pressed.
        boolean tabsActive = true;

        if (scroller == wallScroller && wallThreadTable.getScrollingMenuAlpha() < 0.5f) {
            tabsActive = false;
        } else {
            if (scroller == favThreadsScroller && favThreadTable.getScrollingMenuAlpha() < 0.5f) {
                tabsActive = false;
            }
        }

        // stays true while no control has taken this frame's input
        boolean inputSquelched = true;

        if (tabsActive) {
            int i = 0;
            for (Button b : tabs) {
                if (b.checkInput()) {
                    if (b == tab1) {
                        // In a liked or favourite view tab1 acts as a back button to the wall; on
                        // the wall or in a thread it opens the board list instead.
                        if (getFocusTab() == favAllTab || getFocusTab() == favThreadsTab || getFocusTab() == likedPostsTab) {
                            scheduleTabChange(tab1);
                        }else{
                            openBoardLeftMenu();
                        }
                        engine.actionResolver.trackEvent("Board Screen", "Tab: Wall Menu", b.label);
                    } else {
                        if (b == tab4) {
                            // The settings tab never becomes focused; it opens another fragment,
                            // so the back stack is untouched.
                            engine.game.openFragment(EngineController.FragmentStateType.WALL_SETTINGS, true);

                            engine.actionResolver.trackEvent("Board Screen", "Tab: " + b.label, "");
                        } else {
                            scheduleTabChange(b);

                            engine.actionResolver.trackEvent("Board Screen", "Tab: " + b.label, "");
                        }

                    }

                    inputSquelched = false;
                }
                i++;

                if (i > tabsHiddenAfter - 1) {
                    break;
                }
            }
        }

        // Any tab press ends the frame's input here, so the active view never sees the same touch.
        if (!inputSquelched) {
            return;
        }

        if (scroller == favAllScrollerPosts) {
            if (favAllTopTiles.checkInput()) {

                scheduleTabChange(favThreadsTab);
                // The ribbon's pressed state is cleared once the tab change is scheduled so it
                // does not stay held when this view is shown again.
                favAllTopTiles.depressed = false;
                inputSquelched = false;
            }
            // A ribbon still being held also consumes input, keeping a press on it from dragging
            // the table underneath.
            if (favAllTopTiles.depressed) {
                inputSquelched = false;
            }
            if (!inputSquelched) {
                return;
            }
            if (favAllTopPosts.checkInput()) {

                scheduleTabChange(likedPostsTab);
                favAllTopPosts.depressed = false;
                inputSquelched = false;
            }
            if (favAllTopPosts.depressed) {
                inputSquelched = false;
            }
            if (!inputSquelched) {
                return;
            }
            favAllThreadTable.updateInput(delta);
        }



        if (scroller == wallScroller) {
            if (newThread.checkInput()) {

                // Creating a thread needs the content terms accepted; otherwise the request is
                // recorded on the wall manager before the agreement fragment opens.
                if (engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_WALL_CONTENT_TERMS)) {
                    engine.game.openFragment(EngineController.FragmentStateType.NEW_THREAD, true);
                } else {
                    engine.wallManager.threadSubmitRequested = true;
                    engine.game.openFragment(EngineController.FragmentStateType.WALL_CONTENT_AGREEMENT, true);
                }

                engine.bindInput();
                inputSquelched = false;
            }
            if (newThread.depressed) {
                inputSquelched = false;
            }
            // The empty-board picture is pressable only while the table has no cards, the same
            // condition under which onScrollerRenderCall fades it in.
            if (!wallThreadTable.hasCards) {
                if (boardEmpty.checkInput()) {
                    if (engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_WALL_CONTENT_TERMS)) {
                        engine.game.openFragment(EngineController.FragmentStateType.NEW_THREAD, true);
                    } else {
                        engine.wallManager.threadSubmitRequested = true;
                        engine.game.openFragment(EngineController.FragmentStateType.WALL_CONTENT_AGREEMENT, true);
                    }

                    engine.bindInput();
                    inputSquelched = false;
                }
                if (boardEmpty.depressed) {
                    inputSquelched = false;
                }
            }
            if (!inputSquelched) {
                return;
            }
            wallThreadTable.updateInput(delta);
        }

        if (scroller == favThreadsScroller) {
            if (favTilesTopBanner.checkInput()) {

                onBackPressed();
                favTilesTopBanner.depressed = false;
                inputSquelched = false;
            }
            if (favTilesTopBanner.depressed) {
                inputSquelched = false;
            }
            if (!inputSquelched) {
                return;
            }
            favThreadTable.updateInput(delta);
        }

        if (scroller == likedPostsScroller) {
            // This branch has no early return, so a press on the ribbon reaches the end with
            // inputSquelched false and the scroller's overlay input is grabbed before its update.
            if (favPostsTopBanner.checkInput()) {

                onBackPressed();
                favPostsTopBanner.depressed = false;
                inputSquelched = false;
            }
            if (favPostsTopBanner.depressed) {
                inputSquelched = false;
            }
        }


        if (scroller == threadScroller) {
            if (threadTopBack.checkInput()) {
                scheduleTabChange(tab1);
                inputSquelched = false;
            }
            if (!inputSquelched) {
                return;
            }
            if (newPost.checkInput()) {
                if (engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_WALL_CONTENT_TERMS)) {
                    engine.game.openFragment(EngineController.FragmentStateType.NEW_POST, true);
                } else {
                    engine.wallManager.postSubmitRequested = true;
                    engine.game.openFragment(EngineController.FragmentStateType.WALL_CONTENT_AGREEMENT, true);
                }

                inputSquelched = false;
            }
            if (newPost.depressed) {
                inputSquelched = false;
            }
            if (!inputSquelched) {
                return;
            }
            // The star toggle does not mark input as consumed, so the scroller below still updates
            // in the same frame.
            if (threadTopFavorite.checkInput()) {
                starPressed();
            }
            if (navTop.checkInput()) {
                //... jump to top, block input until load is complete
                scrollToFirstPost();
                threadScroller.grabOverlayInput();
                SmartLog.log("WallOverviewFrag navTop HIT " + System.currentTimeMillis());

                inputSquelched = false;
            }
            if (!inputSquelched) {
                return;
            }
            if (navBottom.checkInput()) {
                //... jump to bottom, block input until load is complete
                scrollToLastPost();
                threadScroller.grabOverlayInput();
                SmartLog.log("WallOverviewFrag navBottom HIT " + System.currentTimeMillis());
                inputSquelched = false;
            }
            if (!inputSquelched) {
                return;
            }
            if (navTop.depressed || navBottom.depressed) {
                //... don't drag thread if we're pressing the navs!
                SmartLog.log("WallOverviewFrag navBottom/navTop DEPRESSED, return" + System.currentTimeMillis());
                inputSquelched = false;
            }
            if (!inputSquelched) {
                return;
            }
        }

        // The wall scroller is kept unscrollable every frame; scrolling of the wall is left to
        // wallThreadTable.updateInput.
        wallScroller.setScrollable(false);
        if (!inputSquelched) {
            scroller.grabOverlayInput();
        }

        scroller.updateInput(delta);

    }

    /**
     * True only when the first slide in postsPane is a sticky post whose image reports isLoaded.
     * Any failure along the chain, such as an empty slide list, a slide of another type or a null
     * link, is swallowed and gives false, which keeps the card flight running.
     */
    private boolean doesFirstPostHaveImageLoaded() {
        boolean imageLoaded = false;
        try {
            if (threadScroller != null && postsPane != null && postsPane.getSlides() != null && postsPane.getSlides().get(0) != null && ((SlideWallPost) postsPane.getSlides().get(0)).post.isSticky() && ((SlideWallPost) postsPane.getSlides().get(0)).post.getImage() != null && ((SlideWallPost) postsPane.getSlides().get(0)).post.getImage().isLoaded) {
                imageLoaded = true;
            }
        } catch (Exception e) {
            // CATCH ANY NPE'S IF WE MISSED SOMETHING ALONG THE CHAIN
        }
        return imageLoaded;
    }

    @Override
    public void updateClose(float delta) {
        super.updateClose(delta);
    }

    @Override
    public void updateOpen(float delta) {
        super.updateOpen(delta);
    }


    @Override
    public synchronized void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float delta, float slideOffset, float alpha) {
        // Each branch draws the overlay for one view, called by that scroller during its render
        // pass with its slide offset and alpha.
        if (scroller == wallScroller) {
            wallThreadTable.render(batch, delta, slideOffset, alpha);

            if (alpha > 0.98f && !threadWobbled) {
                newThread.setWobbleReact(true);
                nextThreads.setWobbleReact(true);
                lastThreads.setWobbleReact(true);
                threadWobbled = true;
            }


            // Vertical slide of the create button. With the menu hidden (alpha 0) it sits 0.6 of
            // mindim below its base. With the menu shown and slideOffset at 1 it sits 0.2 of
            // mindim above it.
            newThread.setHovering(currentBounds.x + currentBounds.width * 1f - editWidth * 1.3f, currentBounds.y + engine.getAdHeight() + engine.mindim * 0.04f + engine.mindim * 0.2f * slideOffset - (engine.mindim * 0.6f) + engine.mindim * 0.6f * wallThreadTable.getScrollingMenuAlpha(), delta);


            newThread.render(batch, delta);

            // The empty-board picture fades in at three units per second and out at five, so it
            // takes about a third of a second to appear and a fifth to vanish.
            if (!wallThreadTable.hasCards) {
                noTilesAlpha += 3f * delta;

                if (noTilesAlpha > 1) {
                    noTilesAlpha = 1;
                }
            } else {
                noTilesAlpha -= 5f * delta;

                if (noTilesAlpha < 0) {
                    noTilesAlpha = 0;
                }
            }

            if (noTilesAlpha > 0) {
                boardEmpty.renderWithAlpha(batch, delta, noTilesAlpha);


                // The caption is drawn across the full screen width, centered, 0.05 mindim below
                // the picture, with the same fade as the picture.
                engine.game.assetProvider.fontMain.setColor(0.7f, 0.7f, 0.7f, noTilesAlpha);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);

                engine.game.assetProvider.fontMain.draw(batch, "Post Something!", engine.width * 0f, boardEmpty.drawBounds.y - engine.mindim * 0.05f, engine.width * 1f, Align.center, true);
            }
        }




        if (scroller == favThreadsScroller) {
            // Ribbon x follows the menu: with mindim 1000, menu alpha 1 and slideOffset 0 it sits
            // 20 right of the bounds edge; at alpha 0 it is 280 to the left, off screen.
            favTilesTopBanner.set(currentBounds.x - engine.mindim * 0.28f - engine.mindim * 0.2f * slideOffset + engine.mindim * 0.3f * favThreadTable.getScrollingMenuAlpha(), currentBounds.y + currentBounds.height - tabHeight * 2.62f);
            favTilesTopBanner.renderWithAlpha(batch, 1f, favThreadTable.getScrollingMenuAlpha());
            favTilesTopBanner.renderTextLabelWithSidePadding(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall, favThreadTable.getScrollingMenuAlpha(), delta, favTilesTopBanner.bounds.width * 0.05f);
            favThreadTable.render(batch, delta, slideOffset, alpha);
        }

        if (scroller == favAllScrollerPosts) {


            favAllThreadTable.render(batch, delta, slideOffset, alpha);



            engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);


            // The tiles ribbon is centered over the left 40% of the width and the posts ribbon
            // over the right 60%; the posts ribbon is also offset by the posts scroller's scrollY
            // so it moves with that column.
            favAllTopTiles.set(currentBounds.x + (currentBounds.width * .4f - favAllTopTiles.drawBounds.width) * .5f, currentBounds.y + currentBounds.height - tabHeight * 2.75f - notchAdjustHeight);
            favAllTopTiles.renderWithAlpha(batch, delta, alpha);
            favAllTopTiles.renderTextLabelWithSidePadding(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 1, alpha, delta, favAllTopTiles.bounds.width * 0.05f);

            favAllTopPosts.set(currentBounds.x + (currentBounds.width * .4f) + (currentBounds.width * .6f - favAllTopPosts.drawBounds.width) * .5f, currentBounds.y + currentBounds.height - tabHeight * 2.75f - favAllScrollerPosts.scrollY - notchAdjustHeight);
            favAllTopPosts.renderWithAlpha(batch, delta, alpha);
            favAllTopPosts.renderTextLabelWithSidePadding(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 1, alpha, delta, favAllTopPosts.bounds.width * 0.05f);
        }


        if (scroller == likedPostsScroller) {



            favPostsTopBanner.set(currentBounds.x - engine.mindim * 0.28f - engine.mindim * 0.2f * slideOffset + engine.mindim * 0.3f * likedPostsScroller.getScrollingMenuAlpha(), currentBounds.y + currentBounds.height - tabHeight * 2.62f);
            favPostsTopBanner.renderWithAlpha(batch, 1f, likedPostsScroller.getScrollingMenuAlpha());
            favPostsTopBanner.renderTextLabelWithSidePadding(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall, likedPostsScroller.getScrollingMenuAlpha(), delta, favPostsTopBanner.bounds.width * 0.05f);

        }

        if (scroller == threadScroller) {
            if (animatingCard) {
                batch.setColor(1, 1, 1, 1);

                // Once the real sticky slide has sized its image and the view is mostly visible,
                // the flight retargets onto that image so the card lands where the slide shows it.
                if (animatingSlide != null && animatingSlide.imageHasBeenSized && alpha > 0.5f) {
                    animateCardTargetBounds.set(animatingSlide.imageBounds);
                }

                // Speed grows by 14.75 per second up to 49.5, and each frame's tween step is speed
                // × delta; from rest the cap is reached after about 3.4 seconds.
                if (!cardOnTarget) {
                    animCardCutAlpha += 4 * delta;
                    if (animCardCutAlpha > 1) {
                        animCardCutAlpha = 1;
                    }
                    animCardSpeed += 14.75f * delta;
                    if (animCardSpeed > 49.5f) {
                        animCardSpeed = 49.5f;
                    }

                    animateCardAlpha += animCardSpeed * delta;
                    if (animateCardAlpha >= 1) {
                        animateCardAlpha = 1;
                    }


                    if (Utils.tweenRectangleToTarget(animateCardBounds, animateCardTargetBounds, animCardSpeed * delta, engine.mindim)) {
                        cardOnTarget = true;
                    }
                } else {
                    animateCardBounds.set(animateCardTargetBounds);
                }


                batch.setColor(1, 1, 1, 1);

                try {
                    // During the first quarter second the image region and its cut region are both
                    // drawn; afterwards only the image is drawn, and only while its rectangle
                    // overlaps the screen vertically.
                    if (animCardCutAlpha < 1 && animImage != null) {
                        batch.draw(animImage.getRegion(), animateCardBounds.x, animateCardBounds.y + animateCardBounds.height * 0.29054f, animateCardBounds.width, animateCardBounds.height * 0.70946f);
                        animImage.renderCutRegion(batch, delta, animateCardBounds.x, animateCardBounds.y, animateCardBounds.width, animateCardBounds.height);
                        animImage.render(batch, delta, animateCardBounds.x, animateCardBounds.y, animateCardBounds.width, animateCardBounds.height, animCardCutAlpha);
                    } else {
                        if (animateCardBounds.y < engine.height && animateCardBounds.y + animateCardBounds.height > 0) {
                            if (animImage != null) {
                                animImage.render(batch, delta, animateCardBounds.x, animateCardBounds.y, animateCardBounds.width, animateCardBounds.height, alpha);
                            }
                        }
                    }

                    // The flight ends only after it has landed and the first post's sticky image
                    // is loaded, so the card stays visible until the real image can replace it.
                    if (cardOnTarget) {
                        if (doesFirstPostHaveImageLoaded()) {
                            clearAnimThread();
                        }
                    }
                } catch (Exception e) {
                    SmartLog.logError("wallOverviewFrag error ", e);
                }


            }


            // Clips the thread header and buttons to the content bounds so controls sliding out do
            // not draw over the tab row.
            Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
            Gdx.gl.glScissor((int) currentBounds.x, (int) currentBounds.y, (int) currentBounds.width, (int) currentBounds.height);

            engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1);
            // Back button, nav block and ribbons share one slide formula: x moves 0.3 mindim right
            // as the menu alpha goes from 0 to 1 and 0.2 mindim left per unit of slideOffset.
            threadTopBack.set(currentBounds.x - engine.mindim * 0.28f - engine.mindim * 0.2f * slideOffset + engine.mindim * 0.3f * threadScroller.getScrollingMenuAlpha(), currentBounds.y + currentBounds.height - tabHeight * 2.62f - notchAdjustHeight);
            threadTopBack.render(batch, delta);
            threadTopBack.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 1, threadScroller.getScrollingMenuAlpha() * alpha, delta);

            // The favourite button mirrors the back button from the right: with mindim 1000, menu
            // alpha 1 and slideOffset 0 it sits 115 left of the right edge, less
            // notchAdjustHeight.
            threadTopFavorite.set(currentBounds.x + currentBounds.width + engine.mindim * 0.185f + engine.mindim * 0.2f * slideOffset + (engine.mindim * -0.3f * threadScroller.getScrollingMenuAlpha()) - notchAdjustHeight, currentBounds.y + currentBounds.height - tabHeight * 2.75f);
            threadTopFavorite.render(batch, delta);

            if (likesLabelSet) {
                // The like count is placed left of the favourite button, overlapping it by a tenth
                // of the label's width.
                likesLabel.setPosition(threadTopFavorite.drawBounds.x - likesLabel.getWidth() * 0.9f, threadTopFavorite.drawBounds.y + likesLabel.getHeight() * 0.1f);
                likesLabel.render(batch, delta, threadScroller.getScrollingMenuAlpha() * alpha);
            }


            navBounds.setX(currentBounds.x - engine.mindim * 0.28f - engine.mindim * 0.2f * slideOffset + engine.mindim * 0.3f * threadScroller.getScrollingMenuAlpha());
            navBounds.setY(currentBounds.y + engine.mindim * 0.02f + engine.getAdHeight());
            navSprite.setBounds(navBounds.x, navBounds.y, navBounds.width, navBounds.height);


            // navBottom sits just above the nav block's base and navTop is stacked on it at 0.93
            // of navBottom's height, both faded by the engine's global scrolling alpha.
            navBottom.set(navBounds.x + navBounds.width * .1f, navBounds.y + navBounds.height * .93f);
            navTop.set(navBounds.x + navBounds.width * .1f, navBounds.y + navBounds.height * .93f + navBottom.bounds.height * .93f);


            navBottom.renderAuto(batch, delta, engine.getGlobalScrollingAlpha());
            navTop.renderAuto(batch, delta, engine.getGlobalScrollingAlpha());


            navButton.set(navBounds.x, navBounds.y);
            navButton.render(batch, delta);
            if (engine.wallManager.getFocusWallThread() != null) {
                engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1 * alpha);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge * 0.75f);

                // The nav label is rebuilt each frame from the focused thread's post count plus
                // one.
                navButton.setLabel("0/" + (engine.wallManager.getFocusWallThread().getPostCount() + 1));
                navButton.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleSmall * 1.05f);
            }

            engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1 * alpha);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge * 0.75f);

            // Header texts are copied once per thread load, as soon as the thread has a non-empty
            // name or a positive like count; a count of 0 never shows.
            if (!threadLabelSet && engine.wallManager.getFocusWallThread() != null && engine.wallManager.getFocusWallThread().getName() != null && engine.wallManager.getFocusWallThread().getName().length() > 0) {
                threadLabel.setContent(engine.wallManager.getFocusWallThread().getName());

                threadLabelSet = true;
            }
            if (!likesLabelSet && engine.wallManager.getFocusWallThread() != null && engine.wallManager.getFocusWallThread().getLikeCount() > 0) {
                likesLabel.setContent("" + engine.wallManager.getFocusWallThread().getLikeCount());

                likesLabelSet = true;
            }
            if (threadLabelSet) {

                threadLabel.setPosition(threadTopBack.drawBounds.x + threadTopBack.drawBounds.width + engine.mindim * 0.01f, currentBounds.y + currentBounds.height - tabHeight * 1.59f - threadLabel.getHeight() - notchAdjustHeight);
                threadLabel.render(batch, delta, threadScroller.getScrollingMenuAlpha() * alpha);

            }

            if (alpha > 0.98f && !postWobbled) {
                newPost.setWobbleReact(true);
                postWobbled = true;
            }

            // At menu alpha 1 the post button lines up with newThread on the wall; at alpha 0 it
            // sits 0.3 of the width further right, off screen, and it drops 0.6 mindim as the
            // scroller alpha goes to 0.
            newPost.setHovering(currentBounds.x + currentBounds.width * 1.30f - editWidth * 1.3f - currentBounds.width * 0.3f * threadScroller.getScrollingMenuAlpha(), currentBounds.y + engine.getAdHeight() + engine.mindim * 0.04f - engine.mindim * 0.6f * (1f - alpha), delta);


            newPost.render(batch, delta);


            // Sprites are batched, so they must be flushed while the scissor test is still on or
            // the queued header draws would escape the clip.
            batch.flush();
            Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
            // The slide chosen by onNewThreadPosts opens here after drawing; if no page has
            // arrived yet, the request stays scheduled for later frames.
            if (openFirstPostScheduled) {
                SmartLog.log("WallOverviewFragment openFirstPostScheduled");
                if (scheduledToOpenSlide != null) {
                    scheduledToOpenSlide.onOpenClicked();
                    openFirstPostScheduled = false;
                    scheduledToOpenSlide = null;
                }
            }
        }
    }

    @Override
    public synchronized void onScrollerUpdateInput(Scroller s, float delta) {

    }

    /**
     * After the base class records the finished request, the active view reloads so its pane and
     * requests match the new state.
     */
    @Override
    public void setRequestFinished() {
        super.setRequestFinished();
        loadContents();
    }

    @Override
    public synchronized void onScrollerPreRenderCall(Scroller scroller, SpriteBatch batch, float delta, float slideOffset, float alpha) {
        // Shapes are drawn through shapeHelper's own batch, so a running sprite batch is ended
        // first and restarted only if it had been running.
        boolean drawingWasOn = false;
        if (batch.isDrawing()) {
            batch.end();
            drawingWasOn = true;
        }

        if (scroller == favAllScrollerPosts) {
            // The posts wrapper extends 0.01 mindim past the pane's left edge and stops 0.018
            // mindim short of its height.
            favAllPostWrapper.set(favAllPostsPane.drawBounds.x - engine.mindim * 0.01f, favAllPostsPane.drawBounds.y, favAllPostsPane.drawBounds.width + engine.mindim * 0.01f, favAllPostsPane.drawBounds.height - engine.mindim * 0.018f);

            // The tiles wrapper spans from 0.02 mindim below the last card up to 4.18 tab heights
            // under the screen top. With height 1920, tabHeight 65, mindim 1000 and the last card
            // at y 900, it runs from 880 to 1648.3, a height of 768.3.
            float top = engine.height - tabHeight * 4.18f;

            float bottom = favAllThreadTable.getLastCard().getBounds().y - engine.mindim * 0.02f;

            favAllTileWrapper.set(favAllThreadTable.getBounds().x, bottom, favAllThreadTable.getBounds().width + engine.mindim * 0.01f, top - bottom);

            engine.shapeHelper.startShapeBatch(camera.combined);
            engine.shapeHelper.drawRoundedRect(batch, engine.specializer.favPostSectionColor.r, engine.specializer.favPostSectionColor.g, engine.specializer.favPostSectionColor.b, 1, favAllPostWrapper.x, favAllPostWrapper.y,  favAllPostWrapper.width, favAllPostWrapper.height, engine.mindim * 0.04f, alpha);
            engine.shapeHelper.drawRoundedRect(batch, engine.specializer.favTileSectionColor.r, engine.specializer.favTileSectionColor.g, engine.specializer.favTileSectionColor.b, 1, favAllTileWrapper.x, favAllTileWrapper.y,  favAllTileWrapper.width, favAllTileWrapper.height, engine.mindim * 0.04f, alpha);

            engine.shapeHelper.stopShapeBatch();

        }


        if (drawingWasOn) {
            batch.begin();
        }
    }



    public synchronized void onNewThreadPosts(List<WallPost> posts, boolean argpostsMaxReached) {
        // Both pending flags are cleared before the empty check, so an empty page still lets later
        // paging requests go out.
        postsMaxReached = argpostsMaxReached;
        waitingForPosts = false;


        threadPostsGetPending = false;

        if (posts.size() == 0) {
            return;
        }

        if (scroller == threadScroller) {
            int i = 0;
            boolean needFirst = false;
            boolean adding = false;


            int size = posts.size()-1;
            int firstOrderInNewPosts = posts.get(0).getOrderId();
            int lastOrderInNewPosts = posts.get(posts.size() - 1).getOrderId();


            SmartLog.log("WallFrag onNewThreadPosts firstOrderInNewPosts: " + firstOrderInNewPosts);
            SmartLog.log("WallFrag onNewThreadPosts lastOrderInNewPosts: " + lastOrderInNewPosts);


            // With slides already shown, a page whose first order is below firstPostOrderId is
            // prepended and anything else is appended. With slides from 40 up, a page of 20–39 is
            // prepended and firstPostOrderId becomes 20; a page starting at 60 is appended.
            if (postsPane != null && postsPane.getSlides().size() > 0) {
                needFirst = true;
                if (firstOrderInNewPosts >= firstPostOrderId) {
                    adding = false;
                } else {
                    adding = true;
                }
            }


            if (adding) {
                //add old
                SmartLog.log("WallFrag onNewThreadPosts ADD BEFORE EXISTING SLIDES: ");
                SlideWallPost s;
                for (WallPost p : posts) {
                    // Prepended slides never set lastPostOrderId, so forward paging still
                    // continues from the previous newest post.
                    s = scroller.addWallPostSlideBefore(postsPane, p, true, true);
                    s.setIsOnThreadScroller(true);

                    if (i == 0) {
                        s.setIsFirst(true);
                        firstPostOrderId = p.getOrderId();

                        if(openFirstPostScheduled){
                            scheduledToOpenSlide = s;

                        }

                    }

                    i++;
                }
            } else {
                SmartLog.log("WallFrag onNewThreadPosts ADD END: ");
                SlideWallPost s;
                for (WallPost p : posts) {
                    s = scroller.addWallPostSlide(postsPane, p, true, true);
                    if (i == 0) {
                        // During a card flight a sticky first post becomes the landing target that
                        // onScrollerRenderCall reads its image bounds from.
                        if(animatingCard && s.post.isSticky()){
                            animatingSlide = s;
                        }
                        // The first-slide flag and firstPostOrderId are set only when the pane was
                        // empty, so appending a later page keeps the existing first slide.
                        if (!needFirst) {
                            s.setIsFirst(true);
                        }

                        if(openFirstPostScheduled){
                            scheduledToOpenSlide = s;
                        }

                        if (!needFirst) {
                            firstPostOrderId = p.getOrderId();
                        }
                    }
                    s.setIsOnThreadScroller(true);
                    // The page's final post is flagged last and its order saved, which is the id
                    // notifyOfLastPostRender waits to see rendered.
                    if (i >= size) {
                        s.setIsLast(true);

                        lastPostOrderId = p.getOrderId();
                    }
                    //adding after existing
                    i++;
                }
            }



        }
    }

    /**
     * Liked posts go into whichever liked view is active; a reply that arrives while another view
     * is shown is dropped.
     */
    public void onFavThreadPosts(List<WallPost> posts) {

        SmartLog.log("WallFrag onFavThreadPosts: " + posts.size());

        if (scroller == likedPostsScroller) {
            SmartLog.log("WallFrag onFavThreadPosts inputting...");
            for (WallPost p : posts) {
                scroller.addWallPostSlide(likedPostsPane, p, true, false);

            }
        } else {
            if (scroller == favAllScrollerPosts) {
                SmartLog.log("WallFrag onFavThreadPosts inputting...");
                for (WallPost p : posts) {
                    scroller.addWallPostSlide(favAllPostsPane, p, false, false);
                }

                scroller.scheduleUiUpdate();
            }
        }
    }


    /**
     * The wall table receives the threads and keeps refreshing its UI, and the paging flags follow
     * the reply.
     */
    public synchronized void onNewWallThreads(List<WallThread> threads, boolean clear) {
        SmartLog.log("WallOverviewFragment onNewWallThreads");
        initialWallTilesGetPending = false;

        wallThreadTable.onNewWallThreads(threads, clear);
        wallThreadTable.keepUpdatingUI();

        // The previous-page control is visible past index 0, and the next-page control only when a
        // full page came back; with a page size of 20, a reply of 13 threads hides it.
        if (engine.wallManager.getThreadIndex() > 0) {
            lastVisible = true;
        } else {
            lastVisible = false;
        }

        if (threads.size() < engine.netManager.getWallPageSize()) {
            nextVisible = false;
        } else {
            nextVisible = true;
        }
    }

    /**
     * Same handling as onNewWallThreads for the favourite index, applied to whichever favourite
     * table is active; replies for other views are ignored.
     */
    public synchronized void onFavWallThreads(List<WallThread> threads, boolean clear) {
        if (scroller == favThreadsScroller) {
            favThreadTable.onNewWallThreads(threads, clear);
            favThreadTable.keepUpdatingUI();


            if (engine.wallManager.getFavThreadIndex() > 0) {
                lastFavVisible = true;
            } else {
                lastFavVisible = false;
            }

            if (threads.size() < engine.netManager.getWallPageSize()) {
                nextFavVisible = false;
            } else {
                nextFavVisible = true;
            }
        } else {
            if (scroller == favAllScrollerPosts) {
                favAllThreadTable.onNewWallThreads(threads, clear);
                favAllThreadTable.keepUpdatingUI();


                if (engine.wallManager.getFavThreadIndex() > 0) {
                    lastFavVisible = true;
                } else {
                    lastFavVisible = false;
                }

                if (threads.size() < engine.netManager.getWallPageSize()) {
                    nextFavVisible = false;
                } else {
                    nextFavVisible = true;
                }
            }
        }
    }

    public void clearWallCardTable() {
        wallThreadTable.clear();
    }

    public void reloadWallFromBlock() {
        loadContents();
    }

    /**
     * Flips the focused thread's favourite flag on the server and locally, then redraws the star;
     * it requires a focused thread.
     */
    public void starPressed() {
        if (!engine.wallManager.getFocusWallThread().isFavorite()) {
            engine.netManager.setFavoriteThread(engine.wallManager.getFocusWallThread(), true, false);
            engine.wallManager.getFocusWallThread().setFavorite(true);
        } else {
            engine.netManager.setFavoriteThread(engine.wallManager.getFocusWallThread(), false, false);
            engine.wallManager.getFocusWallThread().setFavorite(false);
        }

        updateFavThreadIcon();
    }

    /**
     * The header button shows a filled or empty face depending on the focused thread's flag,
     * replacing the star icon set in init.
     */
    private void updateFavThreadIcon() {
        if (engine.wallManager.getFocusWallThread().isFavorite()) {
            threadTopFavorite.setIcon(engine.game.assetProvider.happyFace);
        } else {
            threadTopFavorite.setIcon(engine.game.assetProvider.happyFaceEmpty);
        }
    }

    /**
     * After a submit in the thread view, posts reload from the focused post's order and the first
     * slide of that page is opened once it arrives.
     */
    public void onSubmitResponseSuccess() {
        if (scroller == threadScroller) {
            clearThreadScrollerForJump();
            engine.netManager.getTopPosts(engine.wallManager.getFocusWallThread(), -1, engine.wallManager.getFocusWallPost().getOrderId(), Constants.DEFAULT_POSTS_PAGE_SIZE);
            scheduleOpeningOfFirstPostInNextGet();
        }
    }


    /**
     * Called as slides render; when the newest loaded post shows up, more posts exist and no
     * request is in flight, the next page starting after it is requested.
     */
    public void notifyOfLastPostRender(WallPost p) {
        if (!postsMaxReached && p.getOrderId() == lastPostOrderId) {
            if (waitingForPosts == false) {
                engine.netManager.getTopPosts(engine.wallManager.getFocusWallThread(), -1, lastPostOrderId + 1, Constants.DEFAULT_POSTS_PAGE_SIZE);
                waitingForPosts = true;
            }
        }
    }

    /**
     * Mirror of notifyOfLastPostRender for older posts, skipped once order 0 is loaded. If the
     * page size were 20, a first order of 50 requests 20 posts from 30, while a first order of 8
     * gives a correction of -12, shrinking the page to 8 posts from 0.
     */
    public void notifyOfFirstPostRender(WallPost p) {
        if (p.getOrderId() == firstPostOrderId && firstPostOrderId > 0 && !waitingForPosts) {

            int pageSize = Constants.DEFAULT_POSTS_PAGE_SIZE;
            int correction = firstPostOrderId - pageSize;

            // shrink the page so the request does not start below order 0
            if (correction < 0) {
                pageSize += correction;
                correction = 0;
            }

            engine.netManager.getTopPosts(engine.wallManager.getFocusWallThread(), -1, correction, pageSize);
            waitingForPosts = true;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Pops the focused tab, then switches to the tab below it. With stack [tab1, favAllTab]
        // and favAllTab focused, favAllTab is removed, tab1 is removed and scheduled, and true is
        // returned; onTabOpened then pushes tab1 again. With only the focused tab on the stack,
        // the stack empties and false lets the caller handle back.
        if (tabBackStack.size() > 0) {
            Button b = tabBackStack.get(tabBackStack.size() - 1);
            if (b == focusTab) {
                tabBackStack.remove(b);
                if (tabBackStack.size() > 0) {
                    b = tabBackStack.get(tabBackStack.size() - 1);
                    if (b == focusTab) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            tabBackStack.remove(b);
            scheduleTabChange(b);
            return true;
        }
        return false;
    }

    @Override
    public void onTabOpened() {




        if (focusTab == tab1) {
            wallThreadTable.keepUpdatingUI();
        }

        // Keeps each tab at most once in the back stack, however often it is reopened.
        if (!tabBackStack.contains(focusTab)) {
            tabBackStack.add(focusTab);
        }


        super.onTabOpened();
    }

    /**
     * Reapplies translated labels after a language change, including the separate Labels drawn
     * beside the favAllTab and tab4 icons.
     */
    public void resetLang() {
        tab4.setLabel(engine.languageManager.getLang("MENU_SETTINGS"), engine.game.assetProvider.fontMain, tabFontScale);
        favThreadsTab.setLabel(engine.languageManager.getLang("GENERAL_THREADS"), engine.game.assetProvider.fontMain, tabFontScale);
        favThreadsTab.setLabel(engine.languageManager.getLang("GENERAL_THREADS"), engine.game.assetProvider.fontMain, tabFontScale);
        favAllTab.setLabel(engine.languageManager.getLang("MENU_BOARD_LIKED"), engine.game.assetProvider.fontMain, tabFontScale);
        favPostsTopBanner.setLabel(engine.languageManager.getLang("GENERAL_POSTS"), engine.game.assetProvider.fontMain, tabFontScale);
        favTilesTopBanner.setLabel(engine.languageManager.getLang("GENERAL_THREADS"), engine.game.assetProvider.fontMain, tabFontScale);
        favAllTopPosts.setLabel(engine.languageManager.getLang("GENERAL_POSTS"), engine.game.assetProvider.fontMain, tabFontScale);
        favAllTopTiles.setLabel(engine.languageManager.getLang("GENERAL_THREADS"), engine.game.assetProvider.fontMain, tabFontScale);
        threadTopBack.setLabel(engine.languageManager.getLang("GENERAL_BOARD"));

        likedTabLabel.setContent(favAllTab.label);
        settingsTabLabel.setContent(tab4.label);
    }

    /**
     * Forces open past its guard to recompute layout for the current size; as a forced open it
     * leaves initialWallTilesGetPending untouched.
     */
    public void resizeCardTable() {
        open(true);
    }

    @Override
    public void close() {
        super.close();
        // Clearing this lets the thread view send its first post request again on the next load.
        threadPostsGetPending = false;
    }

    private void openBoardLeftMenu() {
        engine.alertManager.alert(engine.languageManager.getLang("ALERT_BOARD_CHOOSE_SWITCH"));
        engine.game.openFragment(EngineController.FragmentStateType.LEFT_MENU_BOARDS, true);
    }

    /**
     * Both jumps clear the thread pane and request one page; scrollToFirstPost starts at order 0,
     * this one at a far start order.
     */
    private void scrollToLastPost() {
        clearThreadScrollerForJump();
        engine.netManager.getTopPosts(engine.wallManager.getFocusWallThread(), -1, 9999999, Constants.DEFAULT_POSTS_PAGE_SIZE);
    }

    private void scrollToFirstPost() {
        clearThreadScrollerForJump();
        engine.netManager.getTopPosts(engine.wallManager.getFocusWallThread(), -1, 0, Constants.DEFAULT_POSTS_PAGE_SIZE);
    }

    /**
     * Resets paging so firstPostOrderId is 0 and lastPostOrderId -1, and holds both notify methods
     * off until the next page arrives. The pane padding with mindim 1000 and tabHeight 65 is 140 +
     * 227.5 = 367.5.
     */
    private void clearThreadScrollerForJump() {
        lastPostOrderId = -1;
        firstPostOrderId = 0;
        postsMaxReached = false;
        waitingForPosts = true;
        scroller.clear();
        scroller.init(threadX, currentBounds.y, threadWidth, engine.height);

        scroller.initBlankPane(postsPane, "", null);
        scroller.addPane(postsPane);

        postsPane.setBackgroundVisibility(false);
        postsPane.setPaddingYTop(engine.mindim * 0.14f + tabHeight * 3.5f);
    }

    public void scheduleTabGlare() {
        engine.effectAdder.registerObject(tab1, EffectAdder.EffectType.GLARE, false);
    }

    public void clearAnimThread() {
        animatingCard = false;
        animateCardAlpha = 0;
        animCardSpeed = 0;
        animCardCutAlpha = 0;
    }

    /**
     * Shows one thread through the hidden tab; a positive feed card id becomes the post targeted
     * by the next thread load, while 0 or less keeps the previous target.
     */
    public void viewThread(int feedCardId) {
        firstOpen = false;
        if (feedCardId > 0) {
            scheduledPostId = feedCardId;
        }
        scheduleTabChange(threadTabInvisible);
    }

    public void scheduleOpeningOfFirstPostInNextGet() {
        SmartLog.log("WallOverviewFragment scheduleOpeningOfFirstPostInNextGet");

        openFirstPostScheduled = true;
    }

    public void setThreadPostsPending(boolean argThreadPostsGetPending) {
        threadPostsGetPending = argThreadPostsGetPending;
    }

    public synchronized void onNewPostResponses(List<WallResponse> responses) {
        SmartLog.log("WallFrag onNewPostResponses size: "+ responses.size());
    }

    /**
     * After posting, the maximum flag is cleared and posts after the newest loaded one are
     * requested so the new post is appended.
     */
    public void onSubmitPostSuccess() {
        if (scroller == threadScroller) {
            postsMaxReached = false;
            engine.netManager.getTopPosts(engine.wallManager.getFocusWallThread(), -1, lastPostOrderId + 1, Constants.DEFAULT_POSTS_PAGE_SIZE);
        }
    }

    public void reloadThreadIfOnThread() {
        if (scroller == threadScroller) {
            loadContents();
        }
    }

    /**
     * Starts the flight from the clicked card's rectangle to a target 0.4 mindim tall, with width
     * from the image's aspect ratio, centered and 0.19 mindim below the thread scroller's top.
     * With mindim 1000 and ratio 1.5 the target is 600 × 400, at x 240 on a 1080-wide screen.
     */
    public void onThreadClicked(WallThread thread, float x, float y, float width, float height){
        firstOpen = false;

        if(thread.getThreadFeatureImage() != null){
            animatingCard = true;
            animateCardBounds.set(x,y,width,height);

            float targetHeight = engine.mindim * 0.4f;
            float targetWidth = thread.getThreadFeatureImage().getWidthOverHeight() * targetHeight;

            animateCardTargetBounds.setSize(targetWidth, targetHeight);
            animateCardTargetBounds.setPosition(  engine.width * 0.5f - animateCardTargetBounds.width * 0.5f, threadScroller.drawBounds.y + threadScroller.drawBounds.height - engine.mindim * 0.19f - animateCardTargetBounds.height);



            animImage = thread.getThreadFeatureImage();

            animateCardAlpha = 0;
            animCardSpeed = 0;
            animCardCutAlpha = 0;

            cardOnTarget = false;

        }else{

            // Without a feature image no flight runs, and the animation values are reset as in
            // clearAnimThread.
            animatingCard = false;
            animateCardAlpha = 0;
            animCardSpeed = 0;
            animCardCutAlpha = 0;

        }
    }

}
