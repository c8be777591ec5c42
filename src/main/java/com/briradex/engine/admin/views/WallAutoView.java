/*
 * Admin screen for browsing wall threads, posts and responses page by page, filtered either to
 * auto-hidden items or to all items within a day range and a mod_set of ids. init must run before
 * render or updateInput, because it builds the scroller, the control buttons, the text fields and
 * the 48 thread grid buttons. When updateInput runs, it reads the tabs, filter checkboxes, paging
 * buttons and right-clicks, and fires lookups through engine.actionResolver with currentPage.
 * Results come back through the schedule*GridUpdate methods: threads replace gridThreads, which
 * render draws as an avatar grid, while posts and responses become slides in the scroller's shared
 * pane. Selection is stored on each WallThreadAdmin and mirrored into selectedThreads by
 * updateSelectedList.
 */
package com.briradex.engine.admin.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.WallPostAdmin;
import com.briradex.engine.admin.WallResponseAdmin;
import com.briradex.engine.admin.WallThreadAdmin;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.UserTrackerWrapper;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ScrollerListener so that the scroller, which init registers it with through
 * setRenderListener, can call back into this view.
 */
public class WallAutoView implements ScrollerListener
{
    /**
     * Supplies screen size (width, height, mindim), assets, alerts and the actionResolver that
     * every lookup goes through.
     */
    EngineController engine;

    /**
     * Shared admin state: keyboardFocusGrabbed decides whether this view's buttons react at all,
     * and the focus thread and object are set on it when a grid cell is clicked.
     */
    AdminController admin;

    /**
     * Threads shown in the grid.
     */

    List<WallThreadAdmin> gridThreads;
    /**
     * Rebuilt from the selected flags in gridThreads by updateSelectedList, so it should be
     * refreshed after any setSelected call rather than edited on its own.
     */
    List<WallThreadAdmin> selectedThreads;

    List<WallPostAdmin> gridPosts;
    /**
     * Cleared together with selectedThreads whenever clearScroller rebuilds the scroller.
     */
    List<WallPostAdmin> selectedPosts;

    /**
     * Grid size 8 x 6 gives 48 cells; render places thread i at column i % 8 and row i / 8, so
     * thread 10 lands in column 2, row 1.
     */
    int threadColumns = 8;
    int threadRows = 6;
    /**
     * Side length of each square grid cell, set in init to 8% of mindim.
     */
    float gridAvatarWidth;

    /**
     * Index i pairs with gridThreads index i in both render and updateInput, and init creates
     * threadColumns * threadRows of them, so gridThreads must hold at most 48 entries or get(i)
     * throws.
     */
    List<Button> threadGridButtons;


    /**
     * The single pane that clearScroller re-initialises blank and re-adds; post and response
     * slides are appended to it.
     */
    Pane pane;

    Scroller scroller;

    List<InputField> inputFields;

    /**
     * Created in init as a square of half mindim in RGBA4444 with a depth buffer, and released in
     * onDispose.
     */
    FrameBuffer fbo;

    /**
     * Created in init and released in onDispose.
     */
    ShapeRenderer shaper;

    /**
     * Released in onDispose when it is non-null.
     */
    Pixmap graph;

    /**
     * Flipped by each press of the select all button, and the new value is written to every grid
     * thread.
     */
    boolean allSelected;

    /**
     * Chooses which actionResolver lookup both search paths call; the value THREAD also turns on
     * drawing and hit-testing of the avatar grid.
     */
    ReportFragment.ReportTarget focusReportType;
    /**
     * Passed to every post or response slide when it is created; starts as GENERAL and becomes
     * PICTURE when the auto-hidden search is pressed.
     */
    AdminController.FlagType focusFlagType;

    /**
     * Menu objects
     */

    Rectangle menuBounds;
    /**
     * Built at 1 x 1 in initMenu; openRightClickMenu gives them their real bounds each time the
     * menu opens.
     */
    Button menuFocus;
    Button menuDeletePic;
    Button menuDeleteReport;
    /**
     * While true, updateInput handles only menu input and returns before the main controls are
     * checked.
     */
    boolean menuVisible;
    /**
     * Set by openMenuBan and openMenuBanCheck and cleared with the menu flag in hideMenu.
     */
    boolean menuBanVisible;
    boolean menuBanCheckVisible;

    /**
     * Three tabs, of which the chosen one gets depressed false and the other two get true, as set
     * in init and updateInput.
     */
    Button viewThreads;
    Button viewPosts;
    Button viewResponses;

    /**
     * Each of these two starts a new search; pressing one sets its own depressed to false and the
     * other's to true.
     */
    Button viewAutoHidden;
    Button viewAll;

    Button selectAll;
    Button last;
    Button next;
    Button search;

    /**
     * Togglable checkboxes whose depressed state lookupAll sends as filter flags; their texture is
     * switched between checkYes and checkNo to mirror that state.
     */
    Button checkFilteredByReviewed;
    Button checkFilteredByHasPic;

    /**
     * Free-text fields read and parsed by lookupAll; empty content falls back to a default range.
     */
    InputField daysAgoBegin;
    InputField daysAgoEnd;
    InputField onlyRoomSet;

    /**
     * Zero-based page index sent with each lookup and shown to the user as currentPage + 1.
     */
    int currentPage;

    /**
     * Its label depends on reportMode and is set when the menu opens.
     */
    Button menudeleteAllReports;

    /**
     * Records which search was last started, so the context menu can label its bulk action.
     */
    public enum ReportMode
    {
        ALL,
        HIDDEN
    }

    /**
     * Null until the first search button press.
     */
    ReportMode reportMode;

    boolean fieldClearScheduled;

    /**
     * Tells the paging buttons which lookup to repeat; when lastSearchAll is false, including
     * before any search, paging calls lookupAutoHidden.
     */
    boolean lastSearchAll;
    boolean lastSearchAutoHidden;

    /**
     * Only allocates the lists; every UI object and GL resource is made in init, which has to be
     * called before render or updateInput.
     */
    public WallAutoView(EngineController engine, AdminController admin)
    {
        this.engine = engine;
        this.admin = admin;
        gridThreads = new ArrayList<>();
        selectedThreads = new ArrayList<>();

        gridPosts = new ArrayList<>();
        selectedPosts = new ArrayList<>();

        threadGridButtons = new ArrayList<>();
    }

    /**
     * Empties both selection lists, then re-initialises the scroller at 5% of the width from the
     * left, 40% of the width wide and 80% of the height tall, and puts the same pane back in
     * blank. In updateInput each lookup is followed by this call, so slides from the previous page
     * are dropped. gridThreads is not touched here and keeps the old threads until
     * scheduleThreadGridUpdate replaces it.
     */
    private void clearScroller()
    {
        selectedPosts.clear();
        selectedThreads.clear();

        scroller.clear();
        scroller.init(0.05f * engine.width, 0, engine.width * 0.4f, engine.height * 0.8f);
        scroller.initBlankPane(pane, "", null);
        scroller.addPane(pane);
        pane.setBackgroundVisibility(false);
        pane.setPaddingYTop(engine.mindim * 0.04f);
    }


    /**
     * Unflags the threads in selectedThreads first, then rescans gridThreads; the order matters
     * because updateSelectedList clears the list that this loop reads from.
     */
    private void clearSelectedList()
    {
        for (WallThreadAdmin wallThreadAdmin : selectedThreads)
        {
            wallThreadAdmin.setSelected(false);
        }

        updateSelectedList();
    }

    /**
     * Builds four menu buttons with the same grey styling and empty labels; openRightClickMenu
     * gives them their real positions and sets the last one's label.
     */
    private void initMenu()
    {
        menuBounds = new Rectangle(0,0, engine.mindim * 0.2f, engine.mindim * 0.35f);
        Color color = new Color(0.92f, 0.92f, 0.92f, 1);
        Color colorY = new Color(1.0f, 0.9f, 0.9f, 1);

        menuFocus = new Button(engine, 0,0,1,1, false);
        menuFocus.setTexture(engine.game.assetProvider.button);
        menuFocus.setIconShrinker(0.2f);
        menuFocus.setColor(color);
        menuFocus.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        menuFocus.setWobbleReact(true);
        menuFocus.setLabel("");
        menuFocus.setSound(engine.game.assetProvider.buttonSound);
        menuFocus.setTextAlignment(Align.left | Align.top);

        menuDeletePic = new Button(engine, 0,0,1,1, false);
        menuDeletePic.setTexture(engine.game.assetProvider.button);
        menuDeletePic.setIconShrinker(0.2f);
        menuDeletePic.setColor(color);
        menuDeletePic.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        menuDeletePic.setWobbleReact(true);
        menuDeletePic.setLabel("");
        menuDeletePic.setSound(engine.game.assetProvider.buttonSound);
        menuDeletePic.setTextAlignment(Align.left | Align.top);

        menuDeleteReport = new Button(engine, 0,0,1,1, false);
        menuDeleteReport.setTexture(engine.game.assetProvider.button);
        menuDeleteReport.setIconShrinker(0.2f);
        menuDeleteReport.setColor(color);
        menuDeleteReport.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        menuDeleteReport.setWobbleReact(true);
        menuDeleteReport.setLabel("");
        menuDeleteReport.setSound(engine.game.assetProvider.buttonSound);
        menuDeleteReport.setTextAlignment(Align.left | Align.top);

        menudeleteAllReports = new Button(engine, 0,0,1,1, false);
        menudeleteAllReports.setTexture(engine.game.assetProvider.button);
        menudeleteAllReports.setIconShrinker(0.2f);
        menudeleteAllReports.setColor(color);
        menudeleteAllReports.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        menudeleteAllReports.setWobbleReact(true);
        menudeleteAllReports.setLabel("");
        menudeleteAllReports.setSound(engine.game.assetProvider.buttonSound);
        menudeleteAllReports.setTextAlignment(Align.left | Align.top);
    }

    /**
     * Validates the three text fields in order and returns after the first alert without sending
     * any request. An empty from field defaults to 9999 days and an empty to field defaults to 0,
     * so leaving both empty covers the widest range. Content that is only spaces is not empty, so
     * it fails parseInt and raises the alert.
     */
    private void lookupAll()
    {
        SmartLog.log("WallAUtoView lookupAll");
        int daysFrom;
        int daysTo;

        List<Integer> mod_set;

        try
        {
            // Any exception thrown while parsing the mod_set field counts as bad input, and the
            // lookup is stopped.
            mod_set = engine.adminController.pushView.parseOutIds(onlyRoomSet.getContent());
        }
        catch (Exception ex)
        {
            engine.alertManager.alert("Invalid integer in 'mod_set'");
            return;
        }

        SmartLog.log("WallAUtoView lookupAll mod_set: " + mod_set);

        if (daysAgoBegin.getContent().length() > 0)
        {
            try
            {
                daysFrom = Integer.parseInt(daysAgoBegin.getContent());
            }
            catch (Exception ex)
            {
                engine.alertManager.alert("Invalid integer in 'from days ago'");
                return;
            }
        }
        else
            daysFrom = 9999;

        if (daysAgoEnd.getContent().length() > 0)
        {
            try
            {
                daysTo = Integer.parseInt(daysAgoEnd.getContent());
            }
            catch (Exception ex)
            {
                engine.alertManager.alert("Invalid integer in 'to days ago'");
                return;
            }
        }
        else
            daysTo = 0;


        // The two bounds are ordered so that vals[1] is the larger, older bound and vals[0] is the
        // smaller one, whichever field each was typed into. For example, from 3 and to 10 gives
        // vals = [3, 10], and the request receives 10 then 3; both fields empty gives [0, 9999].
        int vals[] = new int[2];

        if (daysFrom < daysTo)
        {
            vals[1] = daysTo;
            vals[0] = daysFrom;
        }
        else
        {
            vals[1] = daysFrom;
            vals[0] = daysTo;
        }

        // A checkbox's depressed state is taken as its filter flag; init starts the reviewed
        // filter on and the has-pic filter off.
        boolean filteredByReviewed = checkFilteredByReviewed.depressed;
        boolean filteredByHasPic = checkFilteredByHasPic.depressed;

        // One of three lookups is chosen by focusReportType; for any other target value no request
        // is sent.
        if (focusReportType == ReportFragment.ReportTarget.THREAD)
        {
            engine.actionResolver.adminAllThreadLookup(currentPage, mod_set, vals[1], vals[0], filteredByReviewed, filteredByHasPic);
        }
        else if (focusReportType == ReportFragment.ReportTarget.POST)
        {
            engine.actionResolver.adminAllPostLookup(currentPage, mod_set, vals[1], vals[0], filteredByReviewed, filteredByHasPic);
        }
        else if (focusReportType == ReportFragment.ReportTarget.RESPONSE)
        {
            engine.actionResolver.adminAllResponseLookup(currentPage, mod_set, vals[1], vals[0], filteredByReviewed, filteredByHasPic);
        }
    }

    /**
     * Sends only the page number; the day range, mod_set and checkboxes are not used by this
     * search.
     */
    private void lookupAutoHidden()
    {
        if (focusReportType == ReportFragment.ReportTarget.THREAD)
        {
            engine.actionResolver.adminAutoHiddenThreadLookup(currentPage);
        }
        else if (focusReportType == ReportFragment.ReportTarget.POST)
        {
            engine.actionResolver.adminAutoHiddenPostLookup(currentPage);
        }
        else if (focusReportType == ReportFragment.ReportTarget.RESPONSE)
        {
            engine.actionResolver.adminAutoHiddenResponseLookup(currentPage);
        }
    }

    private void openMenuBan()
    {
        menuBanVisible = true;
    }

    private void openMenuBanCheck()
    {
        menuBanCheckVisible = true;
    }

    /**
     * Expects y-up screen coordinates, which updateInput provides by flipping Gdx's y. The menu
     * hangs down from the cursor, and the buttons stack downward from 95% of its height, each
     * buttY tall. With mindim 1000 and a click at (500, 600): width 190, height 250, buttY 40,
     * menuBounds (500, 350, 418, 250), xPadInter 20.9. That puts the focus button at (520.9,
     * 547.5) and the next three at x 527.9 and y 507.5, 467.5 and 427.5.
     */
    private void openRightClickMenu(float screenX, float screenY)
    {
        menuVisible = true;

        float width = engine.mindim * 0.19f;
        float height = engine.mindim * 0.25f;

        menuBounds.set(screenX, screenY - height, width * 2.2f, height);

        float buttY = engine.mindim * 0.04f;
        float xOffset = engine.mindim * 0.007f;
        float yOffset = engine.mindim * 0.0f;
        float xPadInter = menuBounds.width * 0.05f;

        // update all buttons in menu

        float fixedFocusX = menuBounds.x + xPadInter;
        float fixedFocusY = menuBounds.y + (menuBounds.height * 0.95f) - buttY + yOffset;


        //buttons
        menuFocus.set(fixedFocusX, fixedFocusY, width, buttY, false);

        menuDeletePic.set(fixedFocusX + xOffset, fixedFocusY - buttY + yOffset, width, buttY, false);
        menuDeleteReport.set(fixedFocusX + xOffset, fixedFocusY - buttY - buttY + yOffset, width, buttY, false);
        menudeleteAllReports.set(fixedFocusX + xOffset, fixedFocusY - buttY - buttY - buttY + yOffset, width, buttY, false);

        // no report mode has been chosen yet before the first search
        if (reportMode == null)
            return;

        // The buttons are already repositioned above the null check; only this label depends on
        // the mode, so before any search it keeps its earlier text.
        switch (reportMode)
        {
            case ALL:
                menudeleteAllReports.setLabel("Mark all as reviewed");
                break;

            case HIDDEN:
                menudeleteAllReports.setLabel("Delete all reports");
                break;
        }
    }

    /**
     * Draws the pane texture behind the menu and then its four buttons. render calls this last so
     * the menu sits on top of everything else.
     */
    private void renderMenu(SpriteBatch spriteBatch, float dt)
    {
        if (menuVisible)
        {
            spriteBatch.setColor(Color.WHITE);
            spriteBatch.draw(engine.game.assetProvider.pane, menuBounds.x, menuBounds.y, menuBounds.width, menuBounds.height);

            engine.game.assetProvider.fontMain.setColor(Color.BLACK);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);

            menuFocus.render(spriteBatch, dt);
            menuFocus.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);

            menuDeletePic.render(spriteBatch, dt);
            menuDeletePic.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);

            menuDeleteReport.render(spriteBatch, dt);
            menuDeleteReport.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);

            menudeleteAllReports.render(spriteBatch, dt);
            menudeleteAllReports.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);
        }
    }

    /**
     * Runs in place of the main input handling while the menu is visible.
     */
    private void updateInputMenu(float dt)
    {
        if (menudeleteAllReports.checkInput())
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                }
            }).start();
        }
    }

    /**
     * Clears the list and collects every grid thread whose selected flag is set, keeping grid
     * order.
     */
    private void updateSelectedList()
    {
        selectedThreads.clear();
        for (WallThreadAdmin wallThreadAdmin : gridThreads)
        {
            if (wallThreadAdmin.isSelected())
            {
                selectedThreads.add(wallThreadAdmin);
            }
        }
    }

    /**
     * Resets all three menu flags, so updateInput goes back to handling the main controls.
     */
    public void hideMenu()
    {
        menuVisible = false;
        menuBanVisible = false;
        menuBanCheckVisible = false;
    }

    /**
     * The scroller and pane must exist before clearScroller, and initMenu must run before any
     * right-click reaches openRightClickMenu. The defaults set at the end are: threads tab chosen,
     * reviewed filter on, has-pic filter off, page 0, and no search yet.
     */
    public void init()
    {
        gridAvatarWidth = engine.mindim * 0.08f;

        scroller = new Scroller(engine);
        scroller.setRenderListener(this);
        pane = new Pane(engine);
        clearScroller();

        shaper = new ShapeRenderer();
        // The size is cast to int from a fraction of mindim, so it is rounded down.
        fbo = new FrameBuffer(Pixmap.Format.RGBA4444, (int) (engine.mindim * 0.5f), (int) (engine.mindim * 0.5f), true);

        inputFields = new ArrayList<InputField>();

        allSelected = false;

        menuVisible = false;
        menuBanVisible = false;
        menuBanCheckVisible = false;

        currentPage = 0;

        initMenu();

        search = new Button(engine, engine.width * 0.7f, engine.height * 0.41f, engine.width * 0.2f, engine.height * 0.08f, false);
        search.setTexture(engine.game.assetProvider.buttonShaded);
        search.setIconShrinker(0.2f);
        search.setColor(new Color(0.1f, 1f, 0.1f, 1));
        search.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        search.setWobbleReact(true);
        search.setLabel("search");
        search.setSound(engine.game.assetProvider.buttonSound);
        search.setTextAlignment(Align.center);

        viewThreads = new Button(engine, engine.width * 0.05f, engine.height * 0.9f, engine.width * 0.1f, engine.height * 0.04f, false);
        viewThreads.setTexture(engine.game.assetProvider.buttonShaded);
        viewThreads.setIconShrinker(0.2f);
        viewThreads.setColor(Color.WHITE);
        viewThreads.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        viewThreads.setWobbleReact(true);
        viewThreads.setLabel("Threads");
        viewThreads.setSound(engine.game.assetProvider.buttonSound);
        viewThreads.setTextAlignment(Align.center);
        viewThreads.setTogglable(true);

        viewPosts = new Button(engine, engine.width * 0.16f, engine.height * 0.9f, engine.width * 0.1f, engine.height * 0.04f, false);
        viewPosts.setTexture(engine.game.assetProvider.buttonShaded);
        viewPosts.setIconShrinker(0.2f);
        viewPosts.setColor(Color.WHITE);
        viewPosts.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        viewPosts.setWobbleReact(true);
        viewPosts.setLabel("Posts");
        viewPosts.setSound(engine.game.assetProvider.buttonSound);
        viewPosts.setTextAlignment(Align.center);
        viewPosts.setTogglable(true);

        viewResponses = new Button(engine, engine.width * 0.27f, engine.height * 0.9f, engine.width * 0.1f, engine.height * 0.04f, false);
        viewResponses.setTexture(engine.game.assetProvider.buttonShaded);
        viewResponses.setIconShrinker(0.2f);
        viewResponses.setColor(Color.WHITE);
        viewResponses.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        viewResponses.setWobbleReact(true);
        viewResponses.setLabel("Responses");
        viewResponses.setSound(engine.game.assetProvider.buttonSound);
        viewResponses.setTextAlignment(Align.center);
        viewResponses.setTogglable(true);

        // The second term is multiplied by zero, so this is just 1% of the width.
        float autoWidth = engine.width * 0.01f + 0.0f * (engine.width * 0.075f);
        viewAutoHidden = new Button(engine, autoWidth, engine.height * 0.86f, engine.width * 0.075f * 1.6f, engine.height * 0.04f, false);
        viewAutoHidden.setTexture(engine.game.assetProvider.buttonShaded);
        viewAutoHidden.setIconShrinker(0.2f);
        viewAutoHidden.setColor(Color.WHITE);
        viewAutoHidden.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        viewAutoHidden.setWobbleReact(true);
        viewAutoHidden.setLabel("auto hidden/low trust");
        viewAutoHidden.setSound(engine.game.assetProvider.buttonSound);
        viewAutoHidden.setTextAlignment(Align.center);
        viewAutoHidden.setTogglable(true);

        viewAll = new Button(engine, engine.width * 0.01f + 0.0f * (engine.width * 0.075f), engine.height * 0.82f, engine.width * 0.075f * 0.5f, engine.height * 0.04f, false);
        viewAll.setTexture(engine.game.assetProvider.buttonShaded);
        viewAll.setIconShrinker(0.2f);
        viewAll.setColor(Color.WHITE);
        viewAll.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        viewAll.setWobbleReact(true);
        viewAll.setLabel("all");
        viewAll.setSound(engine.game.assetProvider.buttonSound);
        viewAll.setTextAlignment(Align.center);
        viewAll.setTogglable(true);

        // Both sides use 4% of the height, so each checkbox is square; its label is drawn
        // separately in renderMod.
        checkFilteredByReviewed = new Button(engine, engine.width * 0.01f + 1.62f * (engine.width * 0.075f), engine.height * 0.82f, engine.height * 0.04f, engine.height * 0.04f, true);
        checkFilteredByReviewed.setTexture(engine.game.assetProvider.checkNo);
        checkFilteredByReviewed.setColor(Color.WHITE);
        checkFilteredByReviewed.setWobbleReact(true);
        checkFilteredByReviewed.setLabel("");
        checkFilteredByReviewed.setTogglable(true);

        checkFilteredByHasPic = new Button(engine, engine.width * 0.01f + 2.62f * (engine.width * 0.075f), engine.height * 0.82f, engine.height * 0.04f, engine.height * 0.04f, true);
        checkFilteredByHasPic.setTexture(engine.game.assetProvider.checkNo);
        checkFilteredByHasPic.setColor(Color.WHITE);
        checkFilteredByHasPic.setWobbleReact(true);
        checkFilteredByHasPic.setLabel("");
        checkFilteredByHasPic.setTogglable(true);

        daysAgoBegin = new InputField(engine);
        daysAgoBegin.set(engine.width * 0.01f + 3f * (engine.width * 0.075f), engine.height * 0.82f, engine.width * 0.075f * 0.98f, engine.height * 0.04f);
        daysAgoBegin.setPlaceholderContent("from days ago");
        daysAgoBegin.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        daysAgoBegin.setMaxChars(300);
        daysAgoBegin.setTopPadding(engine.mindim * 0.01f);
        daysAgoBegin.setFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);

        daysAgoEnd = new InputField(engine);
        daysAgoEnd.set(engine.width * 0.01f + 4f * (engine.width * 0.075f), engine.height * 0.82f, engine.width * 0.075f * 0.98f, engine.height * 0.04f);
        daysAgoEnd.setPlaceholderContent("to days ago");
        daysAgoEnd.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        daysAgoEnd.setMaxChars(300);
        daysAgoEnd.setTopPadding(engine.mindim * 0.01f);
        daysAgoEnd.setFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);

        onlyRoomSet = new InputField(engine);
        onlyRoomSet.set(engine.width * 0.01f + 5f * (engine.width * 0.075f), engine.height * 0.82f, engine.width * 0.075f * 0.98f, engine.height * 0.04f);
        onlyRoomSet.setPlaceholderContent("mod_set");
        onlyRoomSet.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        onlyRoomSet.setMaxChars(300);
        onlyRoomSet.setTopPadding(engine.mindim * 0.01f);
        onlyRoomSet.setFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);

        selectAll = new Button(engine, engine.width * 0.05f, engine.height * 0.78f, engine.width * 0.1f, engine.height * 0.04f, false);
        selectAll.setTexture(engine.game.assetProvider.buttonShaded);
        selectAll.setIconShrinker(0.2f);
        selectAll.setColor(Color.WHITE);
        selectAll.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        selectAll.setWobbleReact(true);
        selectAll.setLabel("select all");
        selectAll.setSound(engine.game.assetProvider.buttonSound);
        selectAll.setTextAlignment(Align.center);

        last = new Button(engine, engine.width * 0.16f, engine.height * 0.78f, engine.width * 0.1f, engine.height * 0.04f, false);
        last.setTexture(engine.game.assetProvider.buttonShaded);
        last.setIconShrinker(0.2f);
        last.setColor(Color.WHITE);
        last.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        last.setWobbleReact(true);
        last.setLabel("last");
        last.setSound(engine.game.assetProvider.buttonSound);
        last.setTextAlignment(Align.center);

        next = new Button(engine, engine.width * 0.27f, engine.height * 0.78f, engine.width * 0.1f, engine.height * 0.04f, false);
        next.setTexture(engine.game.assetProvider.buttonShaded);
        next.setIconShrinker(0.2f);
        next.setColor(Color.WHITE);
        next.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        next.setWobbleReact(true);
        next.setLabel("next");
        next.setSound(engine.game.assetProvider.buttonSound);
        next.setTextAlignment(Align.center);

        float fontScaleXSmall = engine.game.assetProvider.fontScaleXSmall;

        // input fields
        for (InputField inputField : inputFields)
        {
            inputField.setFontScale(fontScaleXSmall);
            inputField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        }

        // thread grid buttons

        int cList = threadColumns * threadRows;

        for (int i = 0; i < cList; i++)
        {
            Button newButton = new Button(engine);
            // Every button starts at the same spot; render moves each one to its grid cell with
            // set(x, y).
            newButton = new Button(engine, engine.width * 0.72f, engine.height * 0.04f, gridAvatarWidth, gridAvatarWidth, false);
            newButton.setTexture(engine.game.assetProvider.pane);
            newButton.setColor(Color.WHITE);
            newButton.setWobbleReact(true);
            threadGridButtons.add(newButton);
        }

        focusFlagType = AdminController.FlagType.GENERAL;

        // Both search buttons start with depressed false, the same state each one takes on when
        // pressed.
        viewAutoHidden.depressed = false;
        viewAll.depressed = false;

        focusReportType = ReportFragment.ReportTarget.THREAD;

        // The same pattern updateInput applies when the Threads tab is pressed.
        viewThreads.depressed = false;
        viewPosts.depressed = true;
        viewResponses.depressed = true;

        // Each texture has to match its depressed state, because updateInput only swaps textures
        // after a click.
        checkFilteredByReviewed.depressed = true;
        checkFilteredByReviewed.setTexture(engine.game.assetProvider.checkYes);
        checkFilteredByHasPic.depressed = false;
        checkFilteredByHasPic.setTexture(engine.game.assetProvider.checkNo);

        // Neither search has run, so the paging buttons would fall back to lookupAutoHidden.
        lastSearchAll = false;
        lastSearchAutoHidden = false;
    }

    /**
     * Each resource is null-checked because init may not have run, and graph is not created in
     * init.
     */
    public void onDispose()
    {
        if (shaper != null)
        {
            shaper.dispose();
        }

        if (graph != null)
        {
            graph.dispose();
        }

        if (fbo != null)
        {
            fbo.dispose();
        }
    }

    /**
     * Draw order is the graph, the filter and navigation controls, the thread grid (only for the
     * THREAD target), the scroller, and the menu last so it draws on top.
     */
    public void render(SpriteBatch spriteBatch, float dt)
    {
        if (fieldClearScheduled)
        {
            clearInputFields();
        }
        // upper graph display
        renderGraph(spriteBatch, dt);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);

        // filter and navigation controls

        renderMod(spriteBatch, dt);

        if (focusReportType == ReportFragment.ReportTarget.THREAD)
        {
            int i = 0;
            for (WallThreadAdmin thread : gridThreads)
            {
                engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.65f);

                // Cells are spaced by gridAvatarWidth plus a gap of 2.9% of mindim across, and by
                // 1.33 × gridAvatarWidth downward. With mindim 1000 and a screen of 1600 × 1000,
                // the cell is 80 and the gap 29, so thread 10 (column 2, row 1) sits at x = 32 +
                // 109 × 2 = 250 and y = 690 − 106.4 = 583.6.
                float gap = engine.mindim * 0.029f;

                float fixedX = engine.width * 0.02f;
                float fixedY = engine.height * 0.69f;
                float x = fixedX + (gap + gridAvatarWidth) * (i % threadColumns);
                float y = fixedY - (1.33f * gridAvatarWidth) * (i / threadColumns);

                // draw avatar wrapped in button

                spriteBatch.setColor(Color.WHITE);

                // Keeps the button bounds on the cell being drawn, so updateInput hit-tests the
                // position from the last rendered frame.
                threadGridButtons.get(i).set(x, y);

                // The feature image is drawn only when it exists and has loaded; otherwise a
                // placeholder tinted with the thread's colour is drawn, and the batch colour is
                // reset to white.
                if (thread.wallThread.getThreadFeatureImage() != null && thread.wallThread.getThreadFeatureImage().isLoaded)
                {
                    thread.wallThread.getThreadFeatureImage().render(spriteBatch, dt, x, y, gridAvatarWidth, gridAvatarWidth);
                }
                else
                {
                    spriteBatch.setColor(thread.getColor());
                    spriteBatch.draw(engine.game.assetProvider.buttonStore, x, y, gridAvatarWidth, gridAvatarWidth);
                    spriteBatch.setColor(Color.WHITE);
                }

                // The name is drawn near the top of the cell, wrapped to a width of 8% of mindim
                // and centred.
                engine.game.assetProvider.fontMain.draw(spriteBatch, "" + thread.wallThread.getName(), x, y + gridAvatarWidth - engine.mindim * 0.005f, engine.mindim * 0.08f, Align.center, true);

                // Switches the font to red at a larger scale; the next iteration resets the colour
                // and scale at its start.
                if (thread.isHidden())
                {
                    engine.game.assetProvider.fontMain.setColor(1, 0, 0, 1);
                    engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall * 0.95f);
                    engine.game.assetProvider.fontMain.draw(spriteBatch, "HIDDEN", x, y + gridAvatarWidth * 0.9f - engine.mindim * 0.005f, engine.mindim * 0.08f, Align.center, true);
                }

                // A selected thread gets a green-tinted checkNo texture 1.4 times the cell size,
                // offset by 0.2 cells so it frames the avatar.
                if (thread.isSelected())
                {
                    spriteBatch.setColor(Color.GREEN);
                    spriteBatch.draw(engine.game.assetProvider.checkNo, x - 0.2f * gridAvatarWidth, y - 0.2f * gridAvatarWidth, gridAvatarWidth * 1.4f, gridAvatarWidth * 1.4f);
                }

                i++;
            }
        }

        engine.game.assetProvider.fontMain.setColor(Color.YELLOW);

        scroller.render(spriteBatch, dt, 0, 1);

        renderMenu(spriteBatch, dt);
    }

    /**
     * Draws every filter, tab and paging control, followed by a footer with the selected count and
     * the one-based page number. incrementY, 90% of the small font scale, is passed as the text
     * scale for the button labels.
     */
    public void renderMod(SpriteBatch spriteBatch, float dt)
    {
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);

        float incrementY = engine.game.assetProvider.fontScaleXSmall * 0.9f;

        engine.game.assetProvider.fontMain.setColor(Color.BLACK);
        viewAutoHidden.render(spriteBatch, dt);
        viewAutoHidden.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, incrementY * 0.6f);

        viewAll.render(spriteBatch, dt);
        viewAll.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, incrementY * 0.7f);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);

        checkFilteredByReviewed.render(spriteBatch, dt);
        // The label box starts 0.52 × mindim left of the checkbox and is that wide with right
        // alignment, so the text ends at the checkbox's left edge.
        engine.game.assetProvider.fontMain.draw(spriteBatch, "not reviewed?", checkFilteredByReviewed.drawBounds.x - 0.52f * (engine.mindim), checkFilteredByReviewed.drawBounds.y + checkFilteredByReviewed.drawBounds.height * 0.69f, engine.mindim * 0.52f, Align.right | Align.top, true);

        checkFilteredByHasPic.render(spriteBatch, dt);
        engine.game.assetProvider.fontMain.draw(spriteBatch, "has pic?", checkFilteredByHasPic.drawBounds.x - 0.52f * (engine.mindim), checkFilteredByHasPic.drawBounds.y + checkFilteredByHasPic.drawBounds.height * 0.69f, engine.mindim * 0.52f, Align.right | Align.top, true);

        engine.game.assetProvider.fontMain.setColor(0, 0, 0, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        daysAgoBegin.render(spriteBatch, engine.game.assetProvider.fontMain, dt);
        daysAgoEnd.render(spriteBatch, engine.game.assetProvider.fontMain, dt);
        onlyRoomSet.render(spriteBatch, engine.game.assetProvider.fontMain, dt);

        spriteBatch.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.setColor(0, 0, 0, 1);
        viewThreads.render(spriteBatch, dt);
        viewThreads.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, incrementY);

        viewPosts.render(spriteBatch, dt);
        viewPosts.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, incrementY);

        viewResponses.render(spriteBatch, dt);
        viewResponses.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, incrementY);

        selectAll.render(spriteBatch, dt);
        selectAll.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, incrementY);

        last.render(spriteBatch, dt);
        last.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, incrementY);

        next.render(spriteBatch, dt);
        next.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, incrementY);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
        engine.game.assetProvider.fontMain.setColor(1, 1, 0, 1);
        // Counts only selected threads; selected posts are not included.
        engine.game.assetProvider.fontMain.draw(spriteBatch, "selected: " + selectedThreads.size(), engine.width * 0.05f, engine.height * 0.04f, engine.width * 0.25f, Align.left | Align.top, true);

        engine.game.assetProvider.fontMain.draw(spriteBatch, "page: " + (currentPage + 1), engine.width * 0.21f, engine.height * 0.04f, engine.width * 0.25f, Align.left | Align.top, true);
    }

    /**
     * Appends one slide per post to the pane with the current focusFlagType and removes nothing,
     * so old slides are dropped only by clearScroller; an empty list adds nothing.
     */
    public void schedulePostGridUpdate(List<WallPostAdmin> wallPostAdmins)
    {
        for (WallPostAdmin wallPostAdmin : wallPostAdmins)
        {
            // create new posts
            scroller.addWallPostSlideAdmin(pane, wallPostAdmin, focusFlagType);
        }
    }

    /**
     * Same as the post version, but creates a response slide for each entry.
     */
    public void scheduleResponseGridUpdate(List<WallResponseAdmin> wallResponseAdmins)
    {
        for (WallResponseAdmin wallResponseAdmin : wallResponseAdmins)
        {
            // create new responses
            scroller.addWallResponseSlideAdmin(pane, wallResponseAdmin, focusFlagType);
        }
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show up in the grid;
     * it should hold at most 48 threads to fit threadGridButtons.
     */
    public void scheduleThreadGridUpdate(List<WallThreadAdmin> wallThreadAdmins)
    {
        gridThreads = wallThreadAdmins;
    }

    /**
     * The text fields are updated first, and any of them may claim admin.keyboardFocusGrabbed;
     * they use Gdx's frame delta rather than deltaClock. A right-click opens the menu and returns,
     * a left-click outside the menu closes it, and while the menu is open only menu input is
     * handled. After that, the buttons and scroller react only when no field holds keyboard focus.
     */
    public void updateInput(float deltaClock)
    {
        if (daysAgoBegin.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed))
            admin.keyboardFocusGrabbed = true;

        if (daysAgoEnd.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed))
            admin.keyboardFocusGrabbed = true;

        if (onlyRoomSet.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed))
            admin.keyboardFocusGrabbed = true;

        // right click opens the context menu

        if (Gdx.input.isTouched() && Gdx.input.isButtonPressed(Input.Buttons.RIGHT))
        {
            // Gdx input y counts from the top, while drawing counts from the bottom, so y is
            // flipped to match menuBounds.
            openRightClickMenu(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY());
            return;
        }

        if (Gdx.input.isButtonPressed(Input.Buttons.LEFT) && menuVisible)
        {
            if (!menuBounds.contains(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY()))
            {
                hideMenu();
            }
        }

        if (menuVisible)
        {
            updateInputMenu(deltaClock);
            return;
        }

        // Read after the three fields have updated, so a field focused on this call already blocks
        // the buttons below.
        boolean keyboardFocusGrabbed = admin.keyboardFocusGrabbed;

        UserTrackerWrapper lastFocusUser = admin.focusUser;

        if (!keyboardFocusGrabbed)
        {
            // Resets the selection and page, switches slides to the PICTURE flag type, sends the
            // lookup, and then rebuilds the scroller.
            if (viewAutoHidden.checkInput())
            {
                reportMode = ReportMode.HIDDEN;
                clearSelectedList();
                currentPage = 0;
                focusFlagType = AdminController.FlagType.PICTURE;
                lookupAutoHidden();
                clearScroller();
                viewAutoHidden.depressed = false;
                viewAll.depressed = true;

                lastSearchAll = false;
                lastSearchAutoHidden = true;
            }

            // focusFlagType is left unchanged here, so it stays PICTURE if an auto-hidden search
            // ran before.
            if (viewAll.checkInput())
            {
                reportMode = ReportMode.ALL;
                clearSelectedList();
                currentPage = 0;
                lookupAll();
                clearScroller();
                viewAll.depressed = false;
                viewAutoHidden.depressed = true;

                lastSearchAll = true;
                lastSearchAutoHidden = false;
            }

            // After the click, the texture is set to match whatever depressed state the button now
            // has.
            if (checkFilteredByReviewed.checkInput())
            {
                if (checkFilteredByReviewed.depressed)
                {
                    checkFilteredByReviewed.setTexture(engine.game.assetProvider.checkYes);
                }
                else
                {
                    checkFilteredByReviewed.setTexture(engine.game.assetProvider.checkNo);
                }
            }

            if (checkFilteredByHasPic.checkInput())
            {
                if (checkFilteredByHasPic.depressed)
                {
                    checkFilteredByHasPic.setTexture(engine.game.assetProvider.checkYes);
                }
                else
                {
                    checkFilteredByHasPic.setTexture(engine.game.assetProvider.checkNo);
                }
            }

            // Switching tabs only changes focusReportType and the tab states; no request is sent
            // until a search or paging button is pressed.
            if (viewThreads.checkInput())
            {
                focusReportType = ReportFragment.ReportTarget.THREAD;

                viewThreads.depressed = false;
                viewPosts.depressed = true;
                viewResponses.depressed = true;
            }

            if (viewPosts.checkInput())
            {
                focusReportType = ReportFragment.ReportTarget.POST;

                viewThreads.depressed = true;
                viewPosts.depressed = false;
                viewResponses.depressed = true;
            }

            if (viewResponses.checkInput())
            {
                focusReportType = ReportFragment.ReportTarget.RESPONSE;

                viewThreads.depressed = true;
                viewPosts.depressed = true;
                viewResponses.depressed = false;
            }

            // The first press selects every grid thread and the second press deselects them all,
            // whatever was picked individually in between.
            if (selectAll.checkInput())
            {
                allSelected = !allSelected;

                for (WallThreadAdmin wallThread : gridThreads)
                {
                    wallThread.setSelected(allSelected);
                }

                updateSelectedList();
            }

            // No upper page limit is checked here, and the lookup repeated is the one chosen by
            // lastSearchAll.
            if (next.checkInput())
            {
                currentPage += 1;
                clearSelectedList();

                if (lastSearchAll)
                    lookupAll();
                else
                    lookupAutoHidden();

                clearScroller();
            }

            // At page 0 this only alerts; otherwise it steps back one page and repeats the last
            // search kind.
            if (last.checkInput())
            {
                if (currentPage <= 0)
                {
                    engine.alertManager.alert("no previous pages, you are on the first");
                }
                else
                {
                    currentPage -= 1;
                    clearSelectedList();

                    if (lastSearchAll)
                        lookupAll();
                    else
                        lookupAutoHidden();

                    clearScroller();
                }
            }

            // Clicking a cell clears the other selections, selects that thread, and passes its
            // wall id and thread id as strings to the admin controller as the focus thread.
            if (focusReportType == ReportFragment.ReportTarget.THREAD)
            {
                int i = 0;
                for (WallThreadAdmin threadAdmin : gridThreads)
                {
                    Button button = threadGridButtons.get(i);
                    if (button.checkInput())
                    {
                        clearSelectedList();
                        threadAdmin.setSelected(true);

                        // set focus threads' id
                        admin.idUpdateThread("" + threadAdmin.wallThread.getWall().getId(), "" + threadAdmin.wallThread.getId());
                        admin.setFocusObject(AdminController.ObjectType.THREAD, false);
                        updateSelectedList();
                    }
                    i++;
                }
            }

            // Reached only when no text field holds keyboard focus, so scrolling is blocked while
            // typing.
            scroller.updateInput(deltaClock);
        }
    }

    private void clearInputFields()
    {


    }

    private void renderGraph(SpriteBatch spriteBatch, float dt)
    {

    }

    /**
     * The scroller calls these hooks because init registers this view with setRenderListener.
     */
    @Override
    public void onScrollerPreRenderCall(Scroller scroller, SpriteBatch spriteBatch, float delta, float slideOffset, float alpha)
    {

    }

    @Override
    public void onScrollerRenderCall(Scroller scroller, SpriteBatch spriteBatch, float delta, float slideOffset, float alpha)
    {

    }

    @Override
    public void onScrollerUpdateInput(Scroller scroller, float delta)
    {

    }


}
