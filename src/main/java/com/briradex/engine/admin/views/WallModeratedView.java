/*
 * Admin screen for reviewing reported wall content: it pages through flagged threads, posts or
 * responses filtered by a flag type, shows threads as a clickable grid of thumbnails and posts or
 * responses as slides in a scroller, and offers a right-click action menu. The constructor only
 * makes the lists, so init must run before render, updateInput or updateInputWallFocus, because it
 * builds the scroller, pane, menu and every button. updateInput reads the mouse and the buttons,
 * changes focusReportType, focusFlagType and currentPage, and sends page lookups through
 * engine.actionResolver. The schedule*GridUpdate methods take lists of admin wrappers and either
 * replace gridThreads or add slides to the pane. render draws from that shared state, and thread
 * selection lives as an isSelected flag on each WallThreadAdmin, mirrored into selectedThreads by
 * updateSelectedList.
 */
package com.briradex.engine.admin.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment.ReportTarget;
import com.briradex.engine.EngineController;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.AdminController.FlagType;
import com.briradex.engine.admin.WallPostAdmin;
import com.briradex.engine.admin.WallResponseAdmin;
import com.briradex.engine.admin.WallThreadAdmin;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.UserTrackerWrapper;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the scroller's render listener in init; the three listener hooks at the end
 * of the class have empty bodies.
 */
public class WallModeratedView implements ScrollerListener {
    /**
     * Holds the post and response slides on the single pane; clearScroller empties it and sets its
     * bounds again.
     */
    public Scroller scroller;
    Pane pane;
    /**
     * Threads shown in the grid when the Threads tab is active; the thread at index i is drawn at,
     * and clicked through, the i-th entry of threadGridButtons. scheduleThreadGridUpdate stores
     * the caller's list object itself, so the gridThreads.clear() on a Threads tab switch empties
     * that same list.
     */
    List<WallThreadAdmin> gridThreads;
    /**
     * Derived list, never edited directly except by clearScroller: updateSelectedList rebuilds it
     * from the isSelected flags in gridThreads, so its order follows grid order and index 0 is the
     * first selected cell.
     */
    List<WallThreadAdmin> selectedThreads;
    List<WallPostAdmin> gridPosts;
    List<WallPostAdmin> selectedPosts;

    EngineController engine;
    AdminController admin;

    List<InputField> inputFields;
    Button search;
    boolean fieldClearScheduled;
    /**
     * Zero-based page index sent with every lookup; renderMod shows it plus one, the last button
     * stops it at 0, and the next button has no upper limit.
     */
    int currentPage;
    Button next;
    Button last;
    Button viewThreads;
    Button viewPosts;
    Button viewResponses;
    /**
     * Flipped by each select-all press, and every grid thread is then set to the new value; only
     * init resets it.
     */
    boolean allSelected;

    /**
     * GENERAL means no filter has been picked: paging shows an alert instead of a lookup, and tab
     * switches skip the lookup. The two filter buttons set it to PICTURE or EXPLICIT.
     */
    FlagType focusFlagType;

    // right-click menu
    Rectangle menuBounds;
    /**
     * While true, updateInput sends every frame's input to updateInputMenu and skips all other
     * buttons.
     */
    boolean menuVisible;
    Button menuFocus;
    Button menuDeletePic;
    Button menuDeleteReport;
    Button menudeleteAllReports;
    /**
     * Set by openMenuBan and openMenuBanCheck and cleared with the menu in hideMenu.
     */
    boolean menuBanVisible;
    boolean menuBanCheckVisible;

    Button removedPic;
    Button removedContent;

    /**
     * init creates threadRows * threadColumns = 6 * 8 = 48 grid buttons, and render lays cells out
     * in rows of threadColumns.
     */
    int threadRows = 6;
    int threadColumns = 8;
    List<Button> threadGridButtons;

    Button selectAll;
    /**
     * Side length of each square grid cell, set in init to 9% of engine.mindim; the grid spacing,
     * the overlays and the labels are all scaled from it.
     */
    float gridAvatarWidth;

    /**
     * Active tab; it chooses which lookup lookupFlags sends, whether the thread grid is drawn and
     * clickable, and which selection the menu's Focus entry uses.
     */
    ReportTarget focusReportType;
    /**
     * ownerButton, deleteReportsButton and hideButton all start at (0.59 width, 0.03 height); the
     * owner button is 0.15 height tall against 0.07 for the others, so it covers both of them.
     */
    Button ownerButton;
    Button deleteReportsButton;
    Button hideButton;

    /**
     * Only stores the controllers and makes the lists; scroller, pane and all buttons stay null
     * until init.
     */
    public WallModeratedView(EngineController engine, AdminController admin) {
        this.engine = engine;
        this.admin = admin;
        gridThreads = new ArrayList<>();
        selectedThreads = new ArrayList<>();
        gridPosts = new ArrayList<>();
        selectedPosts = new ArrayList<>();
        threadGridButtons = new ArrayList<>();
    }

    /**
     * Empties both selection lists and the scroller, then sets the scroller to start at 5% of
     * screen width, 40% wide and 80% tall, and attaches the same pane again as a blank pane with
     * no background. It needs scroller and pane to exist, so it can only run after init has
     * created them. The isSelected flags on threads are not touched here, which is why callers run
     * clearSelectedList first.
     */
    private void clearScroller() {
        selectedPosts.clear();
        selectedThreads.clear();
        scroller.clear();
        scroller.init(engine.width * 0.05f, 0, engine.width * 0.4f, engine.height * 0.8f);
        scroller.initBlankPane(pane, "", null);
        scroller.addPane(pane);
        pane.setBackgroundVisibility(false);
        pane.setPaddingYTop(engine.mindim * 0.04f);
    }

    /**
     * Unsets the flag on each selected thread and then rebuilds selectedThreads from gridThreads,
     * which leaves it empty unless some grid thread still carries a flag.
     */
    private void clearSelectedList() {
        for (WallThreadAdmin thr : selectedThreads) {
            thr.setSelected(false);
        }
        updateSelectedList();
    }

    /**
     * Builds the four right-click menu buttons at a 1x1 placeholder size; openRightClickMenu gives
     * them their real position and size each time the menu opens, and the menuBounds set here is
     * replaced there as well.
     */
    private void initMenu() {
        menuBounds = new Rectangle(0, 0, engine.mindim * 0.2f, engine.mindim * 0.35f);
        Color menuColorWhat = new Color(0.92f, 0.92f, 0.92f, 1f);
        Color menuColorWhy = new Color(1f, 0.9f, 0.9f, 1);
        menuFocus = new Button(engine, 0,0,1,1, false);
        menuFocus.setTexture(engine.game.assetProvider.button);
        menuFocus.setIconShrinker(0.2f);
        menuFocus.setColor(menuColorWhat);
        menuFocus.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        menuFocus.setWobbleReact(true);
        menuFocus.setLabel("Focus");
        menuFocus.setSound(engine.game.assetProvider.buttonSound);
        menuFocus.setTextAlignment(Align.topLeft);
        menuDeletePic = new Button(engine, 0,0,1,1, false);
        menuDeletePic.setTexture(engine.game.assetProvider.button);
        menuDeletePic.setIconShrinker(0.2f);
        menuDeletePic.setColor(menuColorWhat);
        menuDeletePic.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        menuDeletePic.setWobbleReact(true);
        menuDeletePic.setLabel("Delete Picture");
        menuDeletePic.setSound(engine.game.assetProvider.buttonSound);
        menuDeletePic.setTextAlignment(Align.topLeft);
        menuDeleteReport = new Button(engine, 0,0,1,1, false);
        menuDeleteReport.setTexture(engine.game.assetProvider.button);
        menuDeleteReport.setIconShrinker(0.2f);
        menuDeleteReport.setColor(menuColorWhat);
        menuDeleteReport.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        menuDeleteReport.setWobbleReact(true);
        menuDeleteReport.setLabel("Delete Report");
        menuDeleteReport.setSound(engine.game.assetProvider.buttonSound);
        menuDeleteReport.setTextAlignment(Align.topLeft);
        menudeleteAllReports = new Button(engine, 0,0,1,1, false);
        menudeleteAllReports.setTexture(engine.game.assetProvider.button);
        menudeleteAllReports.setIconShrinker(0.2f);
        menudeleteAllReports.setColor(menuColorWhat);
        menudeleteAllReports.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        menudeleteAllReports.setWobbleReact(true);
        menudeleteAllReports.setLabel("Delete All Reports");
        menudeleteAllReports.setSound(engine.game.assetProvider.buttonSound);
        menudeleteAllReports.setTextAlignment(Align.topLeft);
    }

    /**
     * Asks engine.actionResolver for page currentPage of the top flagged items of the active tab,
     * filtered by focusFlagType. No results come back from this method, and if focusReportType is
     * none of THREAD, POST or RESPONSE, nothing is sent.
     */
    private void lookupFlags() {
        if (focusReportType == ReportTarget.THREAD) {
            engine.actionResolver.adminTopThreadFlagsLookup(focusFlagType, currentPage);
        } else if (focusReportType == ReportTarget.POST) {
            engine.actionResolver.adminTopPostFlagsLookup(focusFlagType, currentPage);
        } else if (focusReportType == ReportTarget.RESPONSE) {
            engine.actionResolver.adminTopResponseFlagsLookup(focusFlagType, currentPage);
        }
    }

    private void openMenuBan() {
        menuBanVisible = true;
    }

    private void openMenuBanCheck() {
        menuBanCheckVisible = true;
    }

    /**
     * Places the menu so its top edge is at the click point. For example, with mindim 1000 and a
     * click at (x, 600): buttons are 190 wide, the bounds become (x, 350, 418, 250), each row is
     * 40 high, and Focus sits at y 547.5. Delete Picture, Delete Report and Delete All Reports
     * follow at 507.5, 467.5 and 427.5, each indented 7 to the right of Focus.
     */
    private void openRightClickMenu(float x, float y) {
        menuVisible = true;
        float butWidth = engine.mindim * 0.19f;
        float butHeight = engine.mindim * 0.25f;
        menuBounds.set(x, y - butHeight, butWidth * 2.2f, butHeight);
        float butHMargin = engine.mindim * 0.04f;
        // Top of the button stack is 95% of the way up the menu, leaving a small gap under its top
        // edge.
        float butHSpace = menuBounds.y + menuBounds.height * 0.95f;
        float focusX = menuBounds.x + menuBounds.width* 0.05f;
        float focusY = butHSpace - butHMargin;
        menuFocus.set(focusX, focusY, butWidth, butHMargin, false);
        float subX = focusX + engine.mindim * 0.007f;
        float picY = focusY - butHMargin;
        menuDeletePic.set(subX, picY, butWidth, butHMargin, false);
        float reportY = picY - butHMargin;
        menuDeleteReport.set(subX, reportY, butWidth, butHMargin, false);
        menudeleteAllReports.set(subX, reportY - butHMargin, butWidth, butHMargin, false);
    }

    /**
     * Draws the menu background and then each button with its label; render calls this last so the
     * menu appears above the grid and the scroller.
     */
    private void renderMenu(SpriteBatch sb, float delta) {
        if (menuVisible) {
            sb.setColor(Color.WHITE);
            sb.draw(engine.game.assetProvider.pane, menuBounds.x, menuBounds.y, menuBounds.width, menuBounds.height);
            engine.game.assetProvider.fontMain.setColor(Color.BLACK);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
            menuFocus.render(sb, delta);
            menuFocus.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);
            menuDeletePic.render(sb, delta);
            menuDeletePic.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);
            menuDeleteReport.render(sb, delta);
            menuDeleteReport.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);
            menudeleteAllReports.render(sb, delta);
            menudeleteAllReports.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);
        }
    }

    /**
     * Handles menu clicks while the menu is open. Focus picks the first selected item of the
     * active tab and makes it the admin's focus object: for threads from this view's
     * selectedThreads, and for posts from admin.selectedPosts. A press on Focus or Delete Picture
     * also closes the menu.
     */
    private void updateInputMenu(float delta) {
        if (menuFocus.checkInput()) {
            if (focusReportType == ReportTarget.THREAD) {
                if (selectedThreads.size() > 0) {
                    WallThreadAdmin thread = selectedThreads.get(0);
                    if (thread != null) {
                        // Wall and thread ids are passed as strings, made by concatenating each id
                        // with an empty string.
                        admin.idUpdateThread(thread.wallThread.getWall().getId() + "", thread.wallThread.getId() + "");
                        admin.setFocusObject(AdminController.ObjectType.THREAD, false);
                    }
                }
            }
            if (focusReportType == ReportTarget.POST) {
                // The POST branch reads the AdminController's selectedPosts list, not this view's
                // field of the same name.
                if (admin.selectedPosts.size() > 0) {
                    WallPostAdmin post = admin.selectedPosts.get(0);
                    if (post != null) {
                        engine.actionResolver.adminIdPostLookup(post.wallPost.getThread().getWall().getId() + "",
                                post.wallPost.getThread().getId() + "", post.wallPost.getId() + "");
                        admin.setFocusObject(AdminController.ObjectType.POST, false);
                    }
                }
            }
            hideMenu();
        }
        if (menuDeletePic.checkInput()) {
            if (selectedThreads.size() > 0) {
                WallThreadAdmin thread = selectedThreads.get(0);
                if (thread == null) {
                    engine.alertManager.alert("No user selected!");
                }
            }
            hideMenu();
        }
        if (menuDeleteReport.checkInput()) {
            if(selectedThreads.size() > 0 && selectedThreads != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                    }
                }).start();
            }
        }
        if (menudeleteAllReports.checkInput()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                }
            }).start();
        }
    }

    /**
     * Rebuilds selectedThreads from scratch so it always matches the isSelected flags of the
     * current gridThreads and keeps grid order.
     */
    private void updateSelectedList() {
        selectedThreads.clear();
        for (WallThreadAdmin thr : gridThreads) {
            if (thr.isSelected()) {
                selectedThreads.add(thr);
            }
        }
    }

    /**
     * Closes the right-click menu and both ban sub-states together, so a menu opened again starts
     * with no ban state shown.
     */
    public void hideMenu() {
        menuVisible = false;
        menuBanVisible = false;
        menuBanCheckVisible = false;
    }

    /**
     * Builds everything the view draws or reads. It must run once before any render or input call,
     * and it sets the starting state: page 0, no flag filter (GENERAL), the Threads tab active,
     * and both filter buttons shown as active.
     */
    public void init() {
        gridAvatarWidth = engine.mindim * 0.09f;
        scroller = new Scroller(engine);
        scroller.setRenderListener(this);
        pane = new Pane(engine);
        // Called only after scroller and pane exist, because clearScroller configures both.
        clearScroller();
        inputFields = new ArrayList<>();
        allSelected = false;
        menuVisible = false;
        menuBanVisible = false;
        menuBanCheckVisible = false;
        currentPage = 0;

        initMenu();

        search = new Button(engine, engine.width * 0.7f,engine.height * 0.41f,engine.width * 0.2f,engine.height * 0.08f, false);
        search.setTexture(engine.game.assetProvider.buttonShaded);
        search.setIconShrinker(0.2f);
        search.setColor(new Color(0.1f, 1f, 0.1f, 1f));
        search.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        search.setWobbleReact(true);
        search.setLabel("search");
        search.setSound(engine.game.assetProvider.buttonSound);
        search.setTextAlignment(Align.center);

        viewThreads = new Button(engine, engine.width * 0.05f,engine.height * 0.9f,engine.width * 0.1f,engine.height * 0.04f, false);
        viewThreads.setTexture(engine.game.assetProvider.buttonShaded);
        viewThreads.setIconShrinker(0.2f);
        viewThreads.setColor(Color.WHITE);
        viewThreads.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        viewThreads.setWobbleReact(true);
        viewThreads.setLabel("Threads");
        viewThreads.setSound(engine.game.assetProvider.buttonSound);
        viewThreads.setTextAlignment(Align.center);
        viewThreads.setTogglable(true);

        viewPosts = new Button(engine, engine.width * 0.16f,engine.height * 0.9f,engine.width * 0.1f,engine.height * 0.04f, false);
        viewPosts.setTexture(engine.game.assetProvider.buttonShaded);
        viewPosts.setIconShrinker(0.2f);
        viewPosts.setColor(Color.WHITE);
        viewPosts.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        viewPosts.setWobbleReact(true);
        viewPosts.setLabel("Posts");
        viewPosts.setSound(engine.game.assetProvider.buttonSound);
        viewPosts.setTextAlignment(Align.center);
        viewPosts.setTogglable(true);

        viewResponses = new Button(engine, engine.width * 0.27f,engine.height * 0.9f,engine.width * 0.1f,engine.height * 0.04f, false);
        viewResponses.setTexture(engine.game.assetProvider.buttonShaded);
        viewResponses.setIconShrinker(0.2f);
        viewResponses.setColor(Color.WHITE);
        viewResponses.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        viewResponses.setWobbleReact(true);
        viewResponses.setLabel("Responses");
        viewResponses.setSound(engine.game.assetProvider.buttonSound);
        viewResponses.setTextAlignment(Align.center);
        viewResponses.setTogglable(true);

        // Horizontal step between the two filter buttons: each is 90% of the step wide, so removed
        // pic starts at 5% of the width and removed content at 17%.
        float buttonMargin = engine.width * 0.12f;
        removedPic = new Button(engine, engine.width * 0.05f + (0 * buttonMargin),engine.height * 0.86f,buttonMargin * 0.9f,engine.height * 0.04f, false);
        removedPic.setTexture(engine.game.assetProvider.buttonShaded);
        removedPic.setIconShrinker(0.2f);
        removedPic.setColor(Color.WHITE);
        removedPic.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        removedPic.setWobbleReact(true);
        removedPic.setLabel("removed pic");
        removedPic.setSound(engine.game.assetProvider.buttonSound);
        removedPic.setTextAlignment(Align.center);
        removedPic.setTogglable(true);
        removedContent = new Button(engine, engine.width * 0.05f + (1 * buttonMargin),engine.height * 0.86f,buttonMargin * 0.9f,engine.height * 0.04f, false);
        removedContent.setTexture(engine.game.assetProvider.buttonShaded);
        removedContent.setIconShrinker(0.2f);
        removedContent.setColor(Color.WHITE);
        removedContent.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        removedContent.setWobbleReact(true);
        removedContent.setLabel("removed content");
        removedContent.setSound(engine.game.assetProvider.buttonSound);
        removedContent.setTextAlignment(Align.center);
        removedContent.setTogglable(true);

        selectAll = new Button(engine, engine.width * 0.05f,engine.height * 0.82f,engine.width * 0.1f,engine.height * 0.04f, false);
        selectAll.setTexture(engine.game.assetProvider.buttonShaded);
        selectAll.setIconShrinker(0.2f);
        selectAll.setColor(Color.WHITE);
        selectAll.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        selectAll.setWobbleReact(true);
        selectAll.setLabel("select all");
        selectAll.setSound(engine.game.assetProvider.buttonSound);
        selectAll.setTextAlignment(Align.center);

        last = new Button(engine, engine.width * 0.16f,engine.height * 0.82f,engine.width * 0.1f,engine.height * 0.04f, false);
        last.setTexture(engine.game.assetProvider.buttonShaded);
        last.setIconShrinker(0.2f);
        last.setColor(Color.WHITE);
        last.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        last.setWobbleReact(true);
        last.setLabel("last");
        last.setSound(engine.game.assetProvider.buttonSound);
        last.setTextAlignment(Align.center);

        next = new Button(engine, engine.width * 0.27f,engine.height * 0.82f,engine.width * 0.1f,engine.height * 0.04f, false);
        next.setTexture(engine.game.assetProvider.buttonShaded);
        next.setIconShrinker(0.2f);
        next.setColor(Color.WHITE);
        next.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        next.setWobbleReact(true);
        next.setLabel("next");
        next.setSound(engine.game.assetProvider.buttonSound);
        next.setTextAlignment(Align.center);

        ownerButton = new Button(engine, engine.width * 0.59f,engine.height * 0.03f,engine.width * 0.18f,engine.height * 0.15f, false);
        ownerButton.setTexture(engine.game.assetProvider.buttonShaded);
        ownerButton.setIconShrinker(0.2f);
        ownerButton.setColor(new Color(0.1f, 0.1f, 1f, 1f));
        ownerButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        ownerButton.setWobbleReact(true);
        ownerButton.setLabel("");
        ownerButton.setSound(engine.game.assetProvider.buttonSound);
        ownerButton.setTextAlignment(Align.center);

        deleteReportsButton = new Button(engine, engine.width * 0.59f,engine.height * 0.03f,engine.width * 0.18f,engine.height * 0.07f, false);
        deleteReportsButton.setTexture(engine.game.assetProvider.buttonShaded);
        deleteReportsButton.setIconShrinker(0.2f);
        deleteReportsButton.setColor(new Color(1f, 0.1f, 0.1f, 1f));
        deleteReportsButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        deleteReportsButton.setWobbleReact(true);
        deleteReportsButton.setLabel("Delete Reports");
        deleteReportsButton.setSound(engine.game.assetProvider.buttonSound);
        deleteReportsButton.setTextAlignment(Align.center);

        hideButton = new Button(engine, engine.width * 0.59f,engine.height * 0.03f,engine.width * 0.18f,engine.height * 0.07f, false);
        hideButton.setTexture(engine.game.assetProvider.buttonShaded);
        hideButton.setIconShrinker(0.2f);
        hideButton.setColor(new Color(1f, 0.1f, 0.1f, 1f));
        hideButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        hideButton.setWobbleReact(true);
        hideButton.setLabel("Hide");
        hideButton.setSound(engine.game.assetProvider.buttonSound);
        hideButton.setTextAlignment(Align.center);

        // inputFields was assigned a new empty list a few lines above, so this loop sets no fields
        // when it runs here.
        float fontToBoxModifier = engine.game.assetProvider.fontScaleXSmall;
        for (InputField input : inputFields) {
            input.setFontScale(fontToBoxModifier);
            input.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        }

        // One button per grid cell; all start at the same spot, and render moves each one onto its
        // cell every frame before any click test reads it.
        for (int i = 0; i < (threadColumns * threadRows); i++) {
            Button threadGridButton = new Button(engine);
            threadGridButton = new Button(engine, engine.width * 0.72f, engine.height * 0.04f,gridAvatarWidth,gridAvatarWidth, false);
            threadGridButton.setTexture(engine.game.assetProvider.pane);
            threadGridButton.setColor(Color.WHITE);
            threadGridButton.setWobbleReact(true);
            threadGridButtons.add(threadGridButton);
        }

        // In these togglable buttons depressed == false marks the active choice: Threads is the
        // active tab, and both filters look active until one is picked.
        focusFlagType = FlagType.GENERAL;
        removedContent.depressed = false;
        removedPic.depressed = false;
        focusReportType = ReportTarget.THREAD;
        viewThreads.depressed = false;
        viewPosts.depressed = true;
        viewResponses.depressed = true;
    }

    /**
     * Draws the filter, tab and paging controls, then the thread grid if the Threads tab is
     * active, then the scroller, and finally the menu on top. Grid button positions are updated
     * here, so clicks in updateInput hit where cells were last drawn.
     */
    public void render(SpriteBatch sb, float delta) {
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);

        renderMod(sb, delta);

        if (focusReportType == ReportTarget.THREAD) {
            int i = 0;
            // Each thread at index i uses the i-th of the 48 grid buttons made in init.
            for (WallThreadAdmin thread : gridThreads) {
                engine.game.assetProvider.fontMain.setColor(1,1,1,1);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.65f);
                float spacingSize = engine.mindim * 0.024f;

                sb.setColor(Color.WHITE);
                // Column is i % threadColumns and row is i / threadColumns, with rows going down
                // from 69% of the height. With mindim 1000 and width 1600 (cell 90, spacing 24), i
                // = 9 is column 1, row 1: bx = 32 + 114 = 146, by = 0.69 * height - 119.7.
                float bx = engine.width * 0.02f + ((i % threadColumns) * (spacingSize + gridAvatarWidth));
                float by = engine.height * 0.69f - (gridAvatarWidth * 1.33f * (i / threadColumns));
                threadGridButtons.get(i).set(bx, by);

                // Draws the thread's feature image only once it has loaded; until then a square
                // tinted with the thread's colour fills the cell.
                if (thread.wallThread.getThreadFeatureImage() != null && thread.wallThread.getThreadFeatureImage().isLoaded) {
                    thread.wallThread.getThreadFeatureImage().render(
                            sb, delta, bx, by, gridAvatarWidth, gridAvatarWidth
                    );
                } else {
                    sb.setColor(thread.getColor());
                    sb.draw(engine.game.assetProvider.buttonStore,
                            bx, by,
                            gridAvatarWidth, gridAvatarWidth);
                    sb.setColor(Color.WHITE);
                }
                // Thread name written at the top of the cell, wrapped to 8% of mindim.
                engine.game.assetProvider.fontMain.draw(
                        sb, ""
                                + thread.wallThread.getName(),
                        bx,
                        by + gridAvatarWidth - engine.mindim * 0.005f,
                        engine.mindim * 0.08f,
                        1,
                        true);

                // Count of reports of the active flag type, drawn to the right of the cell;
                // GENERAL falls to the default case and leaves the label empty.
                String info = "";
                switch (focusFlagType) {
                    case ALL:
                    {
                        info += "" + thread.flags_all;
                        break;
                    }
                    case COPYRIGHT:
                    {
                        info += "" + thread.flags_copyright;
                        break;
                    }
                    case PICTURE:
                    {
                        info += "" + thread.flags_pic;
                        break;
                    }
                    case SPAM:
                    {
                        info += "" + thread.flags_spam;
                        break;
                    }
                    case EXPLICIT:
                    {
                        info += "" + thread.flags_expl;
                        break;
                    }
                    case RUDE:
                    {
                        info += "" + thread.flags_rude;
                        break;
                    }
                    case UNDERAGE:
                    {
                        info += "" + thread.flags_underage;
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }

                engine.game.assetProvider.fontMain.setColor(Color.GREEN);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
                engine.game.assetProvider.fontMain.draw(
                        sb, ""
                                + info,
                        bx + (gridAvatarWidth * 1.05f),
                        by + (gridAvatarWidth * 0.5f),
                        engine.mindim * 0.08f,
                        10,
                        true);

                // Red HIDDEN label near the top of the cell for threads the admin has hidden.
                if (thread.isHidden()) {
                    engine.game.assetProvider.fontMain.setColor(1,0,0,1);
                    engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall * 0.95f);
                    engine.game.assetProvider.fontMain.draw(
                            sb,
                            "HIDDEN",
                            bx,
                            by + (gridAvatarWidth * 0.9f) - engine.mindim * 0.005f,
                            engine.mindim * 0.08f,
                            1,
                            true);
                }
                // Selection mark drawn 1.4 cells wide and shifted back by 0.2 cells, so it extends
                // 0.2 cells past each side of the thread cell.
                if (thread.isSelected()) {
                    sb.setColor(Color.GREEN);
                    sb.draw(
                            engine.game.assetProvider.checkNo,
                            bx - (0.2f * gridAvatarWidth), by - (0.2f * gridAvatarWidth),
                            gridAvatarWidth * 1.4f, gridAvatarWidth * 1.4f
                    );
                }
                i++;
            }
        }

        engine.game.assetProvider.fontMain.setColor(Color.YELLOW);
        scroller.render(sb, delta, 0, 1);


        // Drawn after the scroller so the menu covers it.
        renderMenu(sb, delta);
    }

    /**
     * Draws the filter, tab, select-all and paging buttons in black text, then a yellow status
     * line with the selected thread count and the one-based page number.
     */
    public void renderMod(SpriteBatch sb, float delta) {
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        // Filter buttons use 80% of this scale because their labels are longer than the others.
        float customFontScale = engine.game.assetProvider.fontScaleXXSmall;
        engine.game.assetProvider.fontMain.setColor(0,0,0,1);

        removedPic.render(sb, delta);
        removedPic.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, customFontScale * 0.8f);
        removedContent.render(sb, delta);
        removedContent.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, customFontScale * 0.8f);

        viewThreads.render(sb, delta);
        viewThreads.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, customFontScale);
        viewPosts.render(sb, delta);
        viewPosts.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, customFontScale);
        viewResponses.render(sb, delta);
        viewResponses.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, customFontScale);

        selectAll.render(sb, delta);
        selectAll.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, customFontScale);

        last.render(sb, delta);
        last.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, customFontScale);
        next.render(sb, delta);
        next.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, customFontScale);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
        engine.game.assetProvider.fontMain.setColor(1,1,0,1);
        engine.game.assetProvider.fontMain.draw(sb, "selected: " + selectedThreads.size(), engine.width * 0.05f, engine.height * 0.04f, engine.width * 0.25f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(sb, "page: " + (currentPage + 1), engine.width * 0.21f, engine.height * 0.04f, engine.width * 0.25f, Align.topLeft, true);
    }

    /**
     * Adds one admin slide per post to the pane, each drawn for the current focusFlagType; slides
     * add to whatever the pane already holds until clearScroller empties it.
     */
    public void schedulePostGridUpdate(List<WallPostAdmin> posts) {
        for (WallPostAdmin post : posts) {
            scroller.addWallPostSlideAdmin(pane, post, focusFlagType);
        }
    }

    /**
     * Same as the post version but for responses: each call adds to the existing slides rather
     * than replacing them.
     */
    public void scheduleResponseGridUpdate(List<WallResponseAdmin> resps) {
        for (WallResponseAdmin resp : resps) {
            scroller.addWallResponseSlideAdmin(pane, resp, focusFlagType);
        }
    }

    /**
     * Replaces the grid with the given list object; selection flags already set on its threads are
     * kept, and selectedThreads is not rebuilt here.
     */
    public void scheduleThreadGridUpdate(List<WallThreadAdmin> threads) {
        gridThreads = threads;
    }

    /**
     * Runs the checks in a set order: a right-click opens the menu and ends the frame, a left
     * press outside an open menu closes it, and an open menu then takes all input. Only when the
     * admin controller has not grabbed keyboard focus are the filters, tabs, paging, select-all
     * and grid cells checked.
     */
    public void updateInput(float delta) {
        if (Gdx.input.isTouched() && Gdx.input.isButtonPressed(Buttons.RIGHT)) {
            // libGDX reports touch y from the top of the screen, while the drawing here uses y up
            // from the bottom, so y is flipped with the screen height.
            openRightClickMenu(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY());
            return;
        }
        if (Gdx.input.isButtonPressed(Buttons.LEFT)) {
            if (menuVisible) {
                if (!menuBounds.contains(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY())) {
                    hideMenu();
                }
            }
        }
        if (menuVisible) {
            updateInputMenu(delta);
            return;
        }
        UserTrackerWrapper user = admin.focusUser;
        if (!admin.keyboardFocusGrabbed) {
            // Switches to PICTURE, goes back to page 0 and asks for the first page straight away.
            if (removedPic.checkInput()) {
                clearSelectedList();
                currentPage = 0;
                focusFlagType = FlagType.PICTURE;
                lookupFlags();
                clearScroller();
                removedPic.depressed = false;
                removedContent.depressed = true;
            }

            // Same as removed pic but for EXPLICIT; the two filter buttons swap which one is shown
            // active.
            if (removedContent.checkInput()) {
                clearSelectedList();
                currentPage = 0;
                focusFlagType = FlagType.EXPLICIT;
                lookupFlags();
                clearScroller();

                removedPic.depressed = true;
                removedContent.depressed = false;
            }

            // Switching tabs keeps focusFlagType and currentPage, shows the active filter's button
            // and asks for that filter's page of the new tab.
            if (viewThreads.checkInput()) {
                gridThreads.clear();
                clearScroller();
                focusReportType = ReportTarget.THREAD;
                if (focusFlagType != FlagType.GENERAL) {
                    lookupFlags();
                }
                viewThreads.depressed = false;
                viewPosts.depressed = true;
                viewResponses.depressed = true;
                // When focusFlagType is GENERAL both expressions are false and both filter buttons
                // stay shown as active.
                removedPic.depressed = focusFlagType == FlagType.EXPLICIT;
                removedContent.depressed = focusFlagType == FlagType.PICTURE;
            }

            if (viewPosts.checkInput()) {
                gridPosts.clear();
                clearScroller();
                focusReportType = ReportTarget.POST;
                if (focusFlagType != FlagType.GENERAL) {
                    lookupFlags();
                }
                viewThreads.depressed = true;
                viewPosts.depressed = false;
                viewResponses.depressed = true;
                removedPic.depressed = focusFlagType == FlagType.EXPLICIT;
                removedContent.depressed = focusFlagType == FlagType.PICTURE;
            }

            // Unlike the other two tabs, no grid list is cleared here, since responses only live
            // in the scroller.
            if (viewResponses.checkInput()) {
                clearScroller();
                focusReportType = ReportTarget.RESPONSE;
                if (focusFlagType != FlagType.GENERAL) {
                    lookupFlags();
                }
                viewThreads.depressed = true;
                viewPosts.depressed = true;
                viewResponses.depressed = false;
                removedPic.depressed = focusFlagType == FlagType.EXPLICIT;
                removedContent.depressed = focusFlagType == FlagType.PICTURE;
            }

            if (selectAll.checkInput()) {
                allSelected = !allSelected;
                // Inside this loop admin names each grid thread, hiding the AdminController field
                // of the same name.
                for (WallThreadAdmin admin : gridThreads) {
                    admin.setSelected(allSelected);
                }
                updateSelectedList();
            }

            // Paging needs a chosen flag type; otherwise an alert is shown and currentPage stays
            // as it is.
            if (next.checkInput()) {
                if (focusFlagType == FlagType.GENERAL) {
                    engine.alertManager.alert("select a flag type first");
                } else {
                    currentPage++;
                    clearSelectedList();
                    lookupFlags();
                    clearScroller();
                }
            }

            if (last.checkInput()) {
                if (focusFlagType == FlagType.GENERAL) {
                    engine.alertManager.alert("select a flag type first");
                } else {
                    // Page 0 is the floor; pressing last on it only shows an alert.
                    if (currentPage > 0) {
                        currentPage--;
                        clearSelectedList();
                        lookupFlags();
                        clearScroller();
                    } else {
                        engine.alertManager.alert("no previous pages, you are on the first");
                    }
                }
            }

            if (admin.uuidSelected) {
                user = admin.focusUser;
            }

            final UserTrackerWrapper finalUser = admin.focusUser;
            // Grid cells are clickable only on the Threads tab, matching render, which only places
            // the buttons there.
            if (focusReportType == ReportTarget.THREAD) {
                int i = 0;
                for (WallThreadAdmin thread : gridThreads) {
                    // A click selects only this thread: earlier flags are cleared, this one is
                    // set, and selectedThreads is rebuilt to hold just it before the thread
                    // becomes the admin's focus object.
                    if (threadGridButtons.get(i).checkInput()) {
                        clearSelectedList();
                        thread.setSelected(true);
                        admin.idUpdateThread(thread.wallThread.getWall().getId() + "", thread.wallThread.getId() + "");
                        admin.setFocusObject(AdminController.ObjectType.THREAD, false);
                        updateSelectedList();
                    }
                    i++;
                }
            }
            scroller.updateInput(delta);
        }
    }

    /**
     * Handles the action buttons for whichever thread, post or response AdminController is focused
     * on, and does nothing while that focus object is null. checkInput runs on hide and delete
     * before the owner button so that a press on one of them, which also lands inside the taller
     * owner button, does not switch focus to the user.
     */
    public void updateInputWallFocus() {
        if (admin.getFocusObject() == AdminController.ObjectType.THREAD) {
            if (admin.focusThread != null) {
                boolean hidePressed = hideButton.checkInput();
                boolean deletePressed = deleteReportsButton.checkInput();
                if (ownerButton.checkInput() && !hidePressed && !deletePressed) {
                    admin.setFocusObject(AdminController.ObjectType.USER, true);
                }
                if (hidePressed) {
                    engine.actionResolver.adminHideThreadManual(admin.focusThread);
                }
                if (deletePressed) {

                }
            }
        } else if (admin.getFocusObject() == AdminController.ObjectType.POST) {
            if (admin.focusPost != null) {
                boolean hidePressed = hideButton.checkInput();
                boolean deletePressed = deleteReportsButton.checkInput();
                if (ownerButton.checkInput() && !hidePressed && !deletePressed) {
                    admin.setFocusObject(AdminController.ObjectType.USER, true);
                }
                if (hidePressed) {
                    engine.actionResolver.adminHidePostManual(admin.focusPost);
                }
                if (deletePressed) {

                }
                // Clicking a focused post's image opens the full image view; the focus post and
                // photo type are set first so the fragment opens on them.
                if (admin.focusPost.wallPost.getImage() != null &&
                        admin.focusPost.wallPost.getImage().checkInput()) {
                    engine.wallManager.setFocusWallPost(admin.focusPost.wallPost);
                    engine.game.setFocusPhotoType(AssetCacher.PhotoType.POST_FEATURE);
                    engine.game.openFragment(EngineController.FragmentStateType.IMAGE_FOCUS, true);
                }
            }
        } else if (admin.getFocusObject() == AdminController.ObjectType.RESPONSE) {
            if (admin.focusResponse != null) {
                boolean hidePressed = hideButton.checkInput();
                boolean deletePressed = deleteReportsButton.checkInput();
                if (ownerButton.checkInput() && !hidePressed && !deletePressed) {
                    admin.setFocusObject(AdminController.ObjectType.USER, true);
                }
                if (hidePressed) {
                    engine.actionResolver.adminHideResponseManual(admin.focusResponse);
                }
                if (deletePressed) {

                }
            }
        }
    }

    /**
     * Scroller hooks required by ScrollerListener; all three bodies are empty in this view.
     */
    @Override
    public void onScrollerPreRenderCall(Scroller s, SpriteBatch sb, float delta, float slideOffset, float alpha) {

    }

    @Override
    public void onScrollerRenderCall(Scroller s, SpriteBatch sb, float delta, float slideOffset, float alpha) {

    }

    @Override
    public void onScrollerUpdateInput(Scroller s, float delta) {

    }
}
