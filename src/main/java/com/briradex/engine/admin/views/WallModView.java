/*
 * Moderation screen that pages through wall threads, posts or responses ranked for one flag
 * category, and shows the details of whichever item the admin controller holds in focus. init must
 * run before render or updateInput, because it builds the scroller, the pane, every button and the
 * thread grid hit areas. On each frame, updateInput turns toolbar clicks into focusFlagType,
 * focusReportType and currentPage, asks the action resolver for the matching page, and empties the
 * scroller. Lists come back in through the schedule*GridUpdate methods: threads replace
 * gridThreads, which render draws as an 8 by 6 grid, and posts and responses become scroller
 * slides. While the right-click menu is open it takes all input, and selection state lives on each
 * WallThreadAdmin and is mirrored into selectedThreads.
 */
package com.briradex.engine.admin.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.admin.AdminController;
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
 * Moderation view for flagged wall threads, posts and responses.
 */
public class WallModView implements ScrollerListener {
    /**
     * Created in init with this view as its render listener. Post and response slides are added to
     * it; the thread grid is drawn by render instead.
     */
    public Scroller scroller;
    /**
     * Created empty in init, and nothing here adds to it, so the styling loop in init runs over
     * whatever it holds at that moment.
     */
    List<InputField> inputFields;
    /**
     * The one pane that clearScroller re-adds after every reset. schedulePostGridUpdate and
     * scheduleResponseGridUpdate append their slides to it.
     */
    Pane pane;
    /**
     * Flag category toggles. Once a category is picked, exactly one of these seven has depressed
     * false and the rest true. Before that, all seven are false.
     */
    Button topFlagsPicture;
    Button topFlagsExplicit;
    Button topFlagsRude;
    Button topFlagsCopyright;
    Button topFlagsSpam;
    Button topFlagsAll;
    Button topFlagsUnderage;
    /**
     * Selects which lookup lookupFlags sends (THREAD, POST or RESPONSE), and whether render draws
     * the thread grid and updateInput polls its hit areas.
     */
    ReportFragment.ReportTarget focusReportType;
    /**
     * GENERAL, set by init, means no category has been chosen yet. While it holds, next and last
     * refuse to page and view switches skip the lookup. In render's grid it matches no switch
     * case, so no count is drawn.
     */
    AdminController.FlagType focusFlagType;
    /**
     * View toggles. The active view has depressed false and the other two true, the same
     * convention the flag buttons use.
     */
    Button viewThreads;
    Button viewPosts;
    Button viewResponses;
    /**
     * Toolbar row under the flag buttons: a select toggle for the thread grid, then previous and
     * next page.
     */
    Button selectAll;
    Button last;
    Button next;
    Button search;
    /**
     * Shared by drawPostStats, drawResponseStats and drawThreadStats, which move these buttons
     * next to their left/top arguments on each call. updateInputWallFocus polls them at whatever
     * position was last drawn.
     */
    Button ownerButton;
    Button hideButton;
    Button deleteReportsButton;
    EngineController engine;
    /**
     * Zero-based page index sent with every lookup and shown to the user as currentPage + 1. A
     * category change resets it to 0, and the last button never takes it below 0.
     */
    int currentPage;
    /**
     * Menu rectangle in screen-up coordinates (y grows upward), rebuilt each time
     * openRightClickMenu runs. updateInput closes the menu on a left click outside it.
     */
    Rectangle menuBounds;
    /**
     * Context menu buttons, created at a 1x1 placeholder in initMenu and laid out by
     * openRightClickMenu.
     */
    Button menuFocus;
    Button menuDeletePic;
    Button menuDeleteReport;
    Button menudeleteAllReports;
    /**
     * Menu visibility flags. hideMenu clears all three together, and menuVisible alone decides
     * whether renderMenu draws and updateInput hands input to updateInputMenu.
     */
    boolean menuBanVisible;
    boolean menuBanCheckVisible;
    boolean menuVisible;
    /**
     * Threads of the current page. Their order is the grid cell order and matches
     * threadGridButtons by index. scheduleThreadGridUpdate replaces this reference instead of
     * copying into it.
     */
    List<WallThreadAdmin> gridThreads;
    /**
     * Derived list of the gridThreads entries whose isSelected is true, rebuilt by
     * updateSelectedList. renderMod shows its size, and the context menu's Focus acts on its first
     * entry.
     */
    List<WallThreadAdmin> selectedThreads;
    /**
     * Post lists. clearScroller empties selectedPosts, and switching to the posts view empties
     * gridPosts.
     */
    List<WallPostAdmin> gridPosts;
    List<WallPostAdmin> selectedPosts;
    /**
     * Direction of the next select-all press. It is flipped on every press and is not reset when
     * the page or category changes.
     */
    boolean allSelected;
    /**
     * Clickable cells of the thread grid, threadColumns * threadRows of them, built in init.
     * render moves cell i over the i-th drawn thread, and updateInput polls them in the same
     * order.
     */
    List<Button> threadGridButtons;
    AdminController admin;
    /**
     * Checked at the start of every render; when it is true, clearInputFields runs before anything
     * is drawn.
     */
    boolean fieldClearScheduled;
    /**
     * Side of one grid cell, 9% of mindim, set in init. Example: mindim 1000 gives 90. It also
     * sizes the grid buttons and drives the cell spacing in render.
     */
    float gridAvatarWidth;
    /**
     * Grid shape: a thread's column is its index % 8 and its row is its index / 8, so 48 cells in
     * all by default.
     */
    int threadColumns = 8;
    int threadRows = 6;

    /**
     * Stores both controllers and creates the empty lists that the rest of the code iterates. The
     * scroller, pane and buttons do not exist until init runs.
     */
    public WallModView(EngineController engine,
                       AdminController admin) {
        this.engine = engine;
        this.admin = admin;

        gridThreads = new ArrayList<>();
        selectedThreads = new ArrayList<>();
        gridPosts = new ArrayList<>();
        selectedPosts = new ArrayList<>();
        threadGridButtons = new ArrayList<>();
    }

    /**
     * Empties the selection lists and rebuilds the scroller around the same pane: 5% of width in
     * from the left, 40% of width wide and 80% of height tall. Example: a 1600x1000 screen gives a
     * 640x800 area at x=80. The scroller and pane must already exist, which is why init creates
     * them first.
     */
    private void clearScroller() {
        // Only the lists are emptied here; each WallThreadAdmin keeps its own selected flag, and a
        // later updateSelectedList would rebuild the list from those flags. That is why page and
        // category changes call clearSelectedList before this.
        selectedPosts.clear();
        selectedThreads.clear();

        // Order matters: clear, then set the size, then blank the pane, then add it back. The
        // pane's background and padding are reapplied after it is added.
        scroller.clear();
        scroller.init(engine.width * 0.05f, 0, engine.width * 0.4f, engine.height * 0.8f);
        scroller.initBlankPane(pane, "", null);
        scroller.addPane(pane);
        pane.setBackgroundVisibility(false);
        pane.setPaddingYTop(engine.mindim * 0.04f);
    }

    /**
     * Turns off the selected flag on every currently selected thread, then rebuilds
     * selectedThreads from gridThreads. That leaves the list empty unless a grid thread is still
     * flagged.
     */
    private void clearSelectedList() {
        for (WallThreadAdmin threadSlice: selectedThreads) {
            threadSlice.setSelected(false);
        }
        updateSelectedList();
    }

    /**
     * Builds the four context menu buttons with the same texture, grey press colour, sound and
     * top-left label alignment. Their real bounds are set later by openRightClickMenu, and
     * menuBounds here is a placeholder that the same method overwrites.
     */
    private void initMenu() {
        menuBounds = new Rectangle(0, 0, engine.mindim * 0.2f, engine.mindim * 0.35f);

        Color buttonMainColor = new Color(0.92f, 0.92f, 0.92f, 1.0f);
        Color buttonColorReport = new Color(1f, 0.9f, 0.9f, 1.0f);

        menuFocus = new Button(engine, 0, 0, 1, 1, false);
        menuFocus.setTexture(engine.game.assetProvider.button);
        menuFocus.setIconShrinker(0.2f);
        menuFocus.setColor(buttonMainColor);
        menuFocus.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        menuFocus.setWobbleReact(true);
        menuFocus.setLabel("Focus");
        menuFocus.setSound(engine.game.assetProvider.buttonSound);
        menuFocus.setTextAlignment(Align.left | Align.top);

        menuDeletePic = new Button(engine, 0, 0, 1, 1, false);
        menuDeletePic.setTexture(engine.game.assetProvider.button);
        menuDeletePic.setIconShrinker(0.2f);
        menuDeletePic.setColor(buttonMainColor);
        menuDeletePic.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        menuDeletePic.setWobbleReact(true);
        menuDeletePic.setLabel("Delete Picture");
        menuDeletePic.setSound(engine.game.assetProvider.buttonSound);
        menuDeletePic.setTextAlignment(Align.left | Align.top);

        menuDeleteReport = new Button(engine, 0, 0, 1, 1, false);
        menuDeleteReport.setTexture(engine.game.assetProvider.button);
        menuDeleteReport.setIconShrinker(0.2f);
        menuDeleteReport.setColor(buttonMainColor);
        menuDeleteReport.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        menuDeleteReport.setWobbleReact(true);
        menuDeleteReport.setLabel("Delete Report");
        menuDeleteReport.setSound(engine.game.assetProvider.buttonSound);
        menuDeleteReport.setTextAlignment(Align.left | Align.top);

        menudeleteAllReports = new Button(engine, 0, 0, 1, 1, false);
        menudeleteAllReports.setTexture(engine.game.assetProvider.button);
        menudeleteAllReports.setIconShrinker(0.2f);
        menudeleteAllReports.setColor(buttonMainColor);
        menudeleteAllReports.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        menudeleteAllReports.setWobbleReact(true);
        menudeleteAllReports.setLabel("Delete All Reports");
        menudeleteAllReports.setSound(engine.game.assetProvider.buttonSound);
        menudeleteAllReports.setTextAlignment(Align.left | Align.top);
    }

    /**
     * Sends the category and page request that fits the current view. Nothing comes back through
     * this call; new lists reach the view through the schedule*GridUpdate methods.
     */
    private void lookupFlags() {
        if (focusReportType == ReportFragment.ReportTarget.THREAD) {
            engine.actionResolver.adminTopThreadFlagsLookup(focusFlagType, currentPage);
        } else if (focusReportType == ReportFragment.ReportTarget.POST) {
            engine.actionResolver.adminTopPostFlagsLookup(focusFlagType, currentPage);
        } else if (focusReportType == ReportFragment.ReportTarget.RESPONSE) {
            engine.actionResolver.adminTopResponseFlagsLookup(focusFlagType, currentPage);
        }
    }

    /**
     * Only sets the flag; hideMenu clears it along with the other menu flags.
     */
    private void openMenuBan() {
        menuBanVisible = true;
    }

    private void openMenuBanCheck() {
        menuBanCheckVisible = true;
    }

    /**
     * Opens the menu with its top-left corner at the pointer (x, y in screen-up coordinates),
     * hanging downward. updateInput calls this every frame while the right button is held, so the
     * menu follows the pointer until release.
     */
    private void openRightClickMenu(float x, float y) {
        menuVisible = true;

        float buttonWidth = engine.mindim * 0.19f;
        float buttonHeight = engine.mindim * 0.25f;

        // The menu is 2.2 button widths wide and one button height tall, placed below y. Example:
        // mindim 1000 gives buttonWidth 190 and buttonHeight 250, so bounds (x, y-250, 418, 250).
        menuBounds.set(x, y - buttonHeight, buttonWidth * 2.2f, buttonHeight);
        float stackButtonSize = engine.mindim * 0.04f;
        // The first row starts 5% below the menu top, minus one row height. Continuing the
        // example: stackTop = (y-250) + 237.5 - 40 = y-52.5, and stackLeft = x + 20.9.
        float stackTop = menuBounds.y + menuBounds.height * 0.95f;
        float stackLeft = menuBounds.x + menuBounds.width * 0.05f;
        float stackHorzMargin = engine.mindim * 0.007f;
        float stackVerticalMargin = 0;
        stackTop -= stackButtonSize;

        float col1Left = stackLeft;
        float rowTop = stackTop;

        // Rows step down 40 units each in the example: Focus at y-52.5, then y-92.5, y-132.5 and
        // y-172.5. Every row after the first is indented by a 7-unit margin.
        menuFocus.set(col1Left, rowTop, buttonWidth, stackButtonSize, false);
        rowTop -= stackButtonSize;

        col1Left = stackLeft + stackHorzMargin;
        menuDeletePic.set(col1Left, rowTop, buttonWidth, stackButtonSize, false);
        rowTop -= stackButtonSize + stackVerticalMargin;
        col1Left = stackLeft + stackHorzMargin;
        menuDeleteReport.set(col1Left, rowTop, buttonWidth, stackButtonSize, false);
        rowTop -= stackButtonSize + stackVerticalMargin;
        col1Left = stackLeft + stackHorzMargin;
        menudeleteAllReports.set(col1Left, rowTop, buttonWidth, stackButtonSize, false);
    }

    /**
     * Draws the menu background and its four buttons with black labels, but only while
     * menuVisible. render calls this last, so the menu sits over the grid and the scroller.
     */
    private void renderMenu(SpriteBatch spriteBatch, float delta) {
        if (menuVisible) {
            spriteBatch.setColor(Color.WHITE);
            spriteBatch.draw(engine.game.assetProvider.pane, menuBounds.x, menuBounds.y, menuBounds.width, menuBounds.height);

            engine.game.assetProvider.fontMain.setColor(Color.BLACK);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
            menuFocus.render(spriteBatch, delta);
            menuFocus.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);
            menuDeletePic.render(spriteBatch, delta);
            menuDeletePic.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);
            menuDeleteReport.render(spriteBatch, delta);
            menuDeleteReport.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);
            menudeleteAllReports.render(spriteBatch, delta);
            menudeleteAllReports.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);
        }
    }

    /**
     * Polls each menu button while the menu is open. Focus sends the first selected item to the
     * admin controller as the focus object and closes the menu, and Delete Picture also closes it.
     */
    private void updateInputMenu(float delta) {
        if (menuFocus.checkInput()) {
            // In the thread view the first entry of this view's selectedThreads becomes the focus
            // thread. Its ids are turned into strings, wall id first and then thread id.
            if (focusReportType == ReportFragment.ReportTarget.THREAD) {
                if (selectedThreads.size() > 0) {
                    WallThreadAdmin wallThreadAdmin = selectedThreads.get(0);
                    if (wallThreadAdmin != null) {
                        admin.idUpdateThread("" + wallThreadAdmin.wallThread.getWall().getId(), "" + wallThreadAdmin.wallThread.getId());
                        admin.setFocusObject(AdminController.ObjectType.THREAD, false);
                    }
                }
            }

            // In the post view the first entry comes from the admin controller's selectedPosts,
            // not from this view's own list. It is looked up by wall, thread and post id, in that
            // order.
            if (focusReportType == ReportFragment.ReportTarget.POST) {
                if (admin.selectedPosts.size() > 0) {
                    WallPostAdmin wallPostAdmin = admin.selectedPosts.get(0);
                    if (wallPostAdmin != null) {
                        engine.actionResolver.adminIdPostLookup("" + wallPostAdmin.wallPost.getThread().getWall().getId(),
                                "" + wallPostAdmin.wallPost.getThread().getId(),
                                "" + wallPostAdmin.wallPost.getId());
                        admin.setFocusObject(AdminController.ObjectType.POST, false);
                    }
                }
            }

            hideMenu();
        }
        if (menuDeletePic.checkInput()) {
            // An alert is raised only when the first selected entry is null. In every case the
            // menu closes.
            if (selectedThreads.size() > 0) {
                WallThreadAdmin wallThreadAdmin = selectedThreads.get(0);
                if (wallThreadAdmin == null) {
                    engine.alertManager.alert("No user selected!");
                }
            }

            hideMenu();
        }
        if (menuDeleteReport.checkInput()) {
            if (selectedThreads.size() > 0 && selectedThreads != null) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {


                    }
                });
                thread.start();
            }
        }
        if (menudeleteAllReports.checkInput()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {


                }
            });
            thread.start();
        }
    }

    /**
     * Rebuilds the selection from scratch by scanning gridThreads in grid order, so the list order
     * follows the cells. When gridThreads is empty the result is empty.
     */
    private void updateSelectedList() {
        selectedThreads.clear();

        for (WallThreadAdmin wtSlice : gridThreads) {
            if (wtSlice.isSelected()) {
                selectedThreads.add(wtSlice);
            }
        }
    }

    /**
     * Draws the detail panel for the focused post. It returns at once unless focusPost is set and
     * the focus object is POST. The owner block reads admin.focusUser and focusUserAdmin, and is
     * drawn only when the post has a creator.
     */
    public void drawPostStats(SpriteBatch spriteBatch, float delta, float left, float top) {
        if (admin.focusPost == null) {
            return;
        }

        if (admin.getFocusObject() != AdminController.ObjectType.POST) {
            return;
        }

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.85f);
        engine.game.assetProvider.fontMain.setColor(1, 1, 0, 1);
        // The three action buttons are placed relative to left/top on every call. The hide button
        // sits 7% of mindim above the delete button in the same column.
        ownerButton.set(left + engine.mindim * 0.01f, top + engine.mindim * 0.1f);
        hideButton.set(left + engine.mindim * 0.34f, top + engine.mindim * 0.17f);
        deleteReportsButton.set(left + engine.mindim * 0.34f, top + engine.mindim * 0.1f);
        if (admin.focusPost.wallPost.getCreator() != null) {
            ownerButton.setLabel("poster: " + admin.focusUser.username);
            ownerButton.render(spriteBatch, delta);
            ownerButton.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.95f, engine.game.assetProvider.fontScaleXXSmall);
            // Owner statistics are drawn 41% of the way across the owner button, at 10%, 7% and 4%
            // of mindim above its bottom edge. This leaves room for the avatar on the left.
            engine.game.assetProvider.fontMain.draw(spriteBatch,
                    "Trust: " + admin.focusUser.trust,
                    ownerButton.bounds.x + ownerButton.bounds.width * 0.41f,
                    ownerButton.bounds.y + engine.mindim * 0.1f,
                    engine.width * 0.55f, Align.topLeft, true);
            engine.game.assetProvider.fontMain.draw(spriteBatch,
                    "Login Days: " + admin.focusUser.loginDays,
                    ownerButton.bounds.x + ownerButton.bounds.width * 0.41f,
                    ownerButton.bounds.y + engine.mindim * 0.07f,
                    engine.width * 0.55f, Align.topLeft, true);
            engine.game.assetProvider.fontMain.draw(spriteBatch,
                    "Flags: " + admin.focusUser.flagCount,
                    ownerButton.bounds.x + ownerButton.bounds.width * 0.41f,
                    ownerButton.bounds.y + engine.mindim * 0.04f,
                    engine.width * 0.55f, Align.topLeft, true);
            spriteBatch.setColor(Color.WHITE);
            // The avatar is square, with a side of 68% of the owner button's height, inset 1% of
            // mindim from the button's corner.
            admin.focusUserAdmin.user.avatar.render(spriteBatch, delta, ownerButton.bounds.x + engine.mindim * 0.01f, ownerButton.bounds.y + engine.mindim * 0.01f, ownerButton.bounds.height * 0.68f);
        }
        hideButton.render(spriteBatch, delta);
        hideButton.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXXSmall);
        deleteReportsButton.render(spriteBatch, delta);
        deleteReportsButton.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXXSmall);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.85f);
        engine.game.assetProvider.fontMain.setColor(1, 1, 0, 1);
        // Info rows start 73% of the height above top and step down 2.3% of the height each.
        // Example: height 1000 and top 0 put Title at 730 and ID at 707.
        float infoLeft = engine.width * 0.05f + left;
        float infoTop = top + engine.height * 0.73f;
        float rowWidth = engine.height * 0.023f;

        spriteBatch.setColor(Color.WHITE);

        if (admin.focusPost.wallPost.getImage() != null) {
            // The post image sits above the first text row, with its height fixed at 27% of mindim
            // and its width scaled by the image's aspect ratio. Example: ratio 2.0 with mindim
            // 1000 gives 540x270.
            admin.focusPost.wallPost.getImage().render(spriteBatch, delta, infoLeft + engine.mindim * 0.04f, infoTop + engine.mindim * 0.012f, admin.focusPost.wallPost.getImage().getWidthOverHeight() * (engine.mindim * 0.27f), engine.mindim * 0.27f);
        }

        engine.game.assetProvider.fontMain.draw(spriteBatch, "Title: " + admin.focusPost.wallPost.getContent(), infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        // Composite id in the form wall-thread-post, built from the post's thread and wall
        // objects.
        engine.game.assetProvider.fontMain.draw(spriteBatch, "ID: " + admin.focusPost.wallPost.getThread().getWall().getId() + "-" + admin.focusPost.wallPost.getThread().getId() + "-" + admin.focusPost.wallPost.getId(), infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        // The wall name comes from the room manager's group for the wall id, not from the wall
        // object.
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Wall: " + engine.roomManager.getRoomGroup(admin.focusPost.wallPost.getThread().getWall().getId()).getName(), infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Thread: " + admin.focusPost.wallPost.getThread().getName(), infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Created at: " + admin.focusPost.create_time, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        // A second step with nothing drawn leaves an empty row between the identity block and the
        // counters.
        infoTop -= rowWidth;
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Trust: " + admin.focusPost.trust, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Likes: " + admin.focusPost.wallPost.getLikeCount(), infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Flags: " + admin.focusPost.flagCount, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Reporting Users: " + admin.focusPost.uniqueFlagCount, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        // One row per flag category, in the same order as drawResponseStats and drawThreadStats.
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Picture: " + admin.focusPost.flags_pic, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Explicit: " + admin.focusPost.flags_expl, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Rude: " + admin.focusPost.flags_rude, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Underage: " + admin.focusPost.flags_underage, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Copyright: " + admin.focusPost.flags_copyright, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Spam: " + admin.focusPost.flags_spam, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
    }

    /**
     * Same layout as drawPostStats, for the focused response. It is gated on focusResponse being
     * set and the focus object being RESPONSE, and the owner block is labelled as the responder.
     */
    public void drawResponseStats(SpriteBatch spriteBatch, float delta, float left, float top) {
        if (admin.focusResponse == null) {
            return;
        }

        if (admin.getFocusObject() != AdminController.ObjectType.RESPONSE) {
            return;
        }

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.85f);
        engine.game.assetProvider.fontMain.setColor(1, 1, 0, 1);
        ownerButton.set(left + engine.mindim * 0.01f, top + engine.mindim * 0.1f);
        hideButton.set(left + engine.mindim * 0.34f, top + engine.mindim * 0.17f);
        deleteReportsButton.set(left + engine.mindim * 0.34f, top + engine.mindim * 0.1f);
        if (admin.focusResponse.wallResponse.getCreator() != null) {
            ownerButton.setLabel("responder: " + admin.focusUser.username);
            ownerButton.render(spriteBatch, delta);
            ownerButton.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.95f, engine.game.assetProvider.fontScaleXXSmall);
            engine.game.assetProvider.fontMain.draw(spriteBatch,
                    "Trust: " + admin.focusUser.trust,
                    ownerButton.bounds.x + ownerButton.bounds.width * 0.41f,
                    ownerButton.bounds.y + engine.mindim * 0.1f,
                    engine.width * 0.55f, Align.topLeft, true);
            engine.game.assetProvider.fontMain.draw(spriteBatch,
                    "Login Days: " + admin.focusUser.loginDays,
                    ownerButton.bounds.x + ownerButton.bounds.width * 0.41f,
                    ownerButton.bounds.y + engine.mindim * 0.07f,
                    engine.width * 0.55f, Align.topLeft, true);
            engine.game.assetProvider.fontMain.draw(spriteBatch,
                    "Flags: " + admin.focusUser.flagCount,
                    ownerButton.bounds.x + ownerButton.bounds.width * 0.41f,
                    ownerButton.bounds.y + engine.mindim * 0.04f,
                    engine.width * 0.55f, Align.topLeft, true);
            spriteBatch.setColor(Color.WHITE);
            admin.focusUserAdmin.user.avatar.render(spriteBatch, delta, ownerButton.bounds.x + engine.mindim * 0.01f, ownerButton.bounds.y + engine.mindim * 0.01f, ownerButton.bounds.height * 0.68f);
        }
        hideButton.render(spriteBatch, delta);
        hideButton.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXXSmall);
        deleteReportsButton.render(spriteBatch, delta);
        deleteReportsButton.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXXSmall);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.85f);
        engine.game.assetProvider.fontMain.setColor(1, 1, 0, 1);
        float infoLeft = engine.width * 0.05f + left;
        float infoTop = top + engine.height * 0.73f;
        float rowWidth = engine.height * 0.023f;

        spriteBatch.setColor(Color.WHITE);

        if (admin.focusResponse.wallResponse.getImage() != null) {
            admin.focusResponse.wallResponse.getImage().render(spriteBatch, delta, infoLeft + engine.mindim * 0.04f, infoTop + engine.mindim * 0.012f, admin.focusResponse.wallResponse.getImage().getWidthOverHeight() * (engine.mindim * 0.27f), engine.mindim * 0.27f);
        }

        engine.game.assetProvider.fontMain.draw(spriteBatch, "Title: " + admin.focusResponse.wallResponse.getContent(), infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        // Four-part id in the form wall-thread-post-response, taken from the response's thread,
        // post and own id.
        engine.game.assetProvider.fontMain.draw(spriteBatch, "ID: " + admin.focusResponse.wallResponse.getThread().getWall().getId() + "-" + admin.focusResponse.wallResponse.getThread().getId() + "-" + admin.focusResponse.wallResponse.getPost().getId() + "-" + admin.focusResponse.wallResponse.getId(), infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Wall: " + engine.roomManager.getRoomGroup(admin.focusResponse.wallResponse.getThread().getWall().getId()).getName(), infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        // The thread name is looked up through the wall manager, by wall id and then thread id,
        // instead of being read from the response's thread object.
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Thread: " + engine.wallManager.getWall(admin.focusResponse.wallResponse.getThread().getWall().getId()).getWallThread(admin.focusResponse.wallResponse.getThread().getId()).getName(), infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Created at: " + admin.focusResponse.create_time, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Trust: " + admin.focusResponse.trust, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Likes: " + admin.focusResponse.wallResponse.getLikeCount(), infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Flags: " + admin.focusResponse.flagCount, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Reporting Users: " + admin.focusResponse.uniqueFlagCount, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Picture: " + admin.focusResponse.flags_pic, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Explicit: " + admin.focusResponse.flags_expl, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Rude: " + admin.focusResponse.flags_rude, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Underage: " + admin.focusResponse.flags_underage, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Copyright: " + admin.focusResponse.flags_copyright, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Spam: " + admin.focusResponse.flags_spam, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
    }

    /**
     * Same layout as drawPostStats, for the focused thread. It adds a trust_creator row and has no
     * thread-name row, because the title row already holds the thread name.
     */
    public void drawThreadStats(SpriteBatch spriteBatch, float delta, float left, float top) {
        if (admin.focusThread == null) {
            return;
        }

        if (admin.getFocusObject() != AdminController.ObjectType.THREAD) {
            return;
        }

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.85f);
        engine.game.assetProvider.fontMain.setColor(1, 1, 0, 1);
        ownerButton.set(left + engine.mindim * 0.01f, top + engine.mindim * 0.1f);
        hideButton.set(left + engine.mindim * 0.34f, top + engine.mindim * 0.17f);
        deleteReportsButton.set(left + engine.mindim * 0.34f, top + engine.mindim * 0.1f);
        if (admin.focusThread.wallThread.getCreator() != null) {
            ownerButton.setLabel("poster: " + admin.focusUser.username);
            ownerButton.render(spriteBatch, delta);
            ownerButton.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.95f, engine.game.assetProvider.fontScaleXXSmall);
            engine.game.assetProvider.fontMain.draw(spriteBatch,
                    "Trust: " + admin.focusUser.trust,
                    ownerButton.bounds.x + ownerButton.bounds.width * 0.41f,
                    ownerButton.bounds.y + engine.mindim * 0.1f,
                    engine.width * 0.55f, Align.topLeft, true);
            engine.game.assetProvider.fontMain.draw(spriteBatch,
                    "Login Days: " + admin.focusUser.loginDays,
                    ownerButton.bounds.x + ownerButton.bounds.width * 0.41f,
                    ownerButton.bounds.y + engine.mindim * 0.07f,
                    engine.width * 0.55f, Align.topLeft, true);
            engine.game.assetProvider.fontMain.draw(spriteBatch,
                    "Flags: " + admin.focusUser.flagCount,
                    ownerButton.bounds.x + ownerButton.bounds.width * 0.41f,
                    ownerButton.bounds.y + engine.mindim * 0.04f,
                    engine.width * 0.55f, Align.topLeft, true);
            spriteBatch.setColor(Color.WHITE);
            admin.focusUserAdmin.user.avatar.render(spriteBatch, delta, ownerButton.bounds.x + engine.mindim * 0.01f, ownerButton.bounds.y + engine.mindim * 0.01f, ownerButton.bounds.height * 0.68f);
        }
        hideButton.render(spriteBatch, delta);
        hideButton.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXXSmall);
        deleteReportsButton.render(spriteBatch, delta);
        deleteReportsButton.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXXSmall);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.85f);
        engine.game.assetProvider.fontMain.setColor(1, 1, 0, 1);
        float infoLeft = engine.width * 0.05f + left;
        float infoTop = top + engine.height * 0.73f;
        float rowWidth = engine.height * 0.023f;

        spriteBatch.setColor(Color.WHITE);

        if (admin.focusThread.wallThread.getThreadFeatureImage() != null) {
            // The feature image is drawn as a fixed square, 27% of mindim on each side, with no
            // aspect-ratio scaling.
            admin.focusThread.wallThread.getThreadFeatureImage().render(spriteBatch, delta, infoLeft + engine.mindim * 0.04f, infoTop + engine.mindim * 0.012f, engine.mindim * 0.27f, engine.mindim * 0.27f);
        }

        engine.game.assetProvider.fontMain.draw(spriteBatch, "Title: " + admin.focusThread.wallThread.getName(), infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        // Two-part id in the form wall-thread.
        engine.game.assetProvider.fontMain.draw(spriteBatch, "ID: " + admin.focusThread.wallThread.getWall().getId() + "-" + admin.focusThread.wallThread.getId(), infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Wall: " + engine.roomManager.getRoomGroup(admin.focusThread.wallThread.getWall().getId()).getName(), infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Created at: " + admin.focusThread.create_time, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Trust: " + admin.focusThread.trust, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "trust_creator: " + admin.focusThread.trust_creator, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Likes: " + admin.focusThread.wallThread.getLikeCount(), infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Flags: " + admin.focusThread.flagCount, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Reporting Users: " + admin.focusThread.uniqueFlagCount, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Picture: " + admin.focusThread.flags_pic, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Explicit: " + admin.focusThread.flags_expl, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Rude: " + admin.focusThread.flags_rude, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Underage: " + admin.focusThread.flags_underage, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Copyright: " + admin.focusThread.flags_copyright, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
        infoTop -= rowWidth;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Spam: " + admin.focusThread.flags_spam, infoLeft, infoTop, engine.width * 0.55f, Align.topLeft, true);
    }

    /**
     * Closes the context menu and both ban flags. The menu buttons are then neither drawn nor
     * polled until the next right click.
     */
    public void hideMenu() {
        menuVisible = false;
        menuBanVisible = false;
        menuBanCheckVisible = false;
    }

    /**
     * Builds all the UI and resets the view state. The scroller and pane are created before
     * clearScroller uses them, and initMenu runs before any right click can lay out the menu. It
     * ends in the thread view with no category chosen and page 0.
     */
    public void init() {
        gridAvatarWidth = engine.mindim * 0.09f;

        scroller = new Scroller(engine);
        scroller.setRenderListener(this);
        pane = new Pane(engine);
        clearScroller();
        inputFields = new ArrayList<>();
        allSelected = false;
        menuVisible = false;
        menuBanVisible = false;
        menuBanCheckVisible = false;
        currentPage = 0;
        initMenu();

        search = new Button(engine, engine.width * 0.7f, engine.height * 0.41f, engine.width * 0.2f, engine.height * 0.08f, false);
        search.setTexture(engine.game.assetProvider.buttonShaded);
        search.setIconShrinker(0.2f);
        search.setColor(new Color(0.1f, 1, 0.1f, 1));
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

        // The seven flag buttons sit on one row, spaced 6% of width apart, each 90% of that
        // spacing wide. Example: width 1000 gives left edges at 50, 110, 170 and so on, each 54
        // wide.
        float topButtonSpacing = engine.width * 0.06f;
        float topButtonWidth = topButtonSpacing * 0.9f;
        topFlagsPicture = new Button(engine, engine.width * 0.05f + topButtonSpacing * 0, engine.height * 0.86f, topButtonWidth, engine.height * 0.04f, false);
        topFlagsPicture.setTexture(engine.game.assetProvider.buttonShaded);
        topFlagsPicture.setIconShrinker(0.2f);
        topFlagsPicture.setColor(Color.WHITE);
        topFlagsPicture.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        topFlagsPicture.setWobbleReact(true);
        topFlagsPicture.setLabel("pic");
        topFlagsPicture.setSound(engine.game.assetProvider.buttonSound);
        topFlagsPicture.setTextAlignment(Align.center);
        topFlagsPicture.setTogglable(true);

        topFlagsExplicit = new Button(engine, engine.width * 0.05f + topButtonSpacing * 1, engine.height * 0.86f, topButtonWidth, engine.height * 0.04f, false);
        topFlagsExplicit.setTexture(engine.game.assetProvider.buttonShaded);
        topFlagsExplicit.setIconShrinker(0.2f);
        topFlagsExplicit.setColor(Color.WHITE);
        topFlagsExplicit.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        topFlagsExplicit.setWobbleReact(true);
        topFlagsExplicit.setLabel("expl");
        topFlagsExplicit.setSound(engine.game.assetProvider.buttonSound);
        topFlagsExplicit.setTextAlignment(Align.center);
        topFlagsExplicit.setTogglable(true);

        topFlagsRude = new Button(engine, engine.width * 0.05f + topButtonSpacing * 2, engine.height * 0.86f, topButtonWidth, engine.height * 0.04f, false);
        topFlagsRude.setTexture(engine.game.assetProvider.buttonShaded);
        topFlagsRude.setIconShrinker(0.2f);
        topFlagsRude.setColor(Color.WHITE);
        topFlagsRude.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        topFlagsRude.setWobbleReact(true);
        topFlagsRude.setLabel("rude");
        topFlagsRude.setSound(engine.game.assetProvider.buttonSound);
        topFlagsRude.setTextAlignment(Align.center);
        topFlagsRude.setTogglable(true);

        topFlagsCopyright = new Button(engine, engine.width * 0.05f + topButtonSpacing * 3, engine.height * 0.86f, topButtonWidth, engine.height * 0.04f, false);
        topFlagsCopyright.setTexture(engine.game.assetProvider.buttonShaded);
        topFlagsCopyright.setIconShrinker(0.2f);
        topFlagsCopyright.setColor(Color.WHITE);
        topFlagsCopyright.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        topFlagsCopyright.setWobbleReact(true);
        topFlagsCopyright.setLabel("copy");
        topFlagsCopyright.setSound(engine.game.assetProvider.buttonSound);
        topFlagsCopyright.setTextAlignment(Align.center);
        topFlagsCopyright.setTogglable(true);

        topFlagsSpam = new Button(engine, engine.width * 0.05f + topButtonSpacing * 4, engine.height * 0.86f, topButtonWidth, engine.height * 0.04f, false);
        topFlagsSpam.setTexture(engine.game.assetProvider.buttonShaded);
        topFlagsSpam.setIconShrinker(0.2f);
        topFlagsSpam.setColor(Color.WHITE);
        topFlagsSpam.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        topFlagsSpam.setWobbleReact(true);
        topFlagsSpam.setLabel("spam");
        topFlagsSpam.setSound(engine.game.assetProvider.buttonSound);
        topFlagsSpam.setTextAlignment(Align.center);
        topFlagsSpam.setTogglable(true);

        topFlagsUnderage = new Button(engine, engine.width * 0.05f + topButtonSpacing * 5, engine.height * 0.86f, topButtonWidth, engine.height * 0.04f, false);
        topFlagsUnderage.setTexture(engine.game.assetProvider.buttonShaded);
        topFlagsUnderage.setIconShrinker(0.2f);
        topFlagsUnderage.setColor(Color.WHITE);
        topFlagsUnderage.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        topFlagsUnderage.setWobbleReact(true);
        topFlagsUnderage.setLabel("< age");
        topFlagsUnderage.setSound(engine.game.assetProvider.buttonSound);
        topFlagsUnderage.setTextAlignment(Align.center);
        topFlagsUnderage.setTogglable(true);

        topFlagsAll = new Button(engine, engine.width * 0.05f + topButtonSpacing * 6, engine.height * 0.86f, topButtonWidth, engine.height * 0.04f, false);
        topFlagsAll.setTexture(engine.game.assetProvider.buttonShaded);
        topFlagsAll.setIconShrinker(0.2f);
        topFlagsAll.setColor(Color.WHITE);
        topFlagsAll.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        topFlagsAll.setWobbleReact(true);
        topFlagsAll.setLabel("all");
        topFlagsAll.setSound(engine.game.assetProvider.buttonSound);
        topFlagsAll.setTextAlignment(Align.center);
        topFlagsAll.setTogglable(true);

        selectAll = new Button(engine, engine.width * 0.05f, engine.height * 0.82f, engine.width * 0.1f, engine.height * 0.04f, false);
        selectAll.setTexture(engine.game.assetProvider.buttonShaded);
        selectAll.setIconShrinker(0.2f);
        selectAll.setColor(Color.WHITE);
        selectAll.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        selectAll.setWobbleReact(true);
        selectAll.setLabel("select all");
        selectAll.setSound(engine.game.assetProvider.buttonSound);
        selectAll.setTextAlignment(Align.center);

        last = new Button(engine, engine.width * 0.16f, engine.height * 0.82f, engine.width * 0.1f, engine.height * 0.04f, false);
        last.setTexture(engine.game.assetProvider.buttonShaded);
        last.setIconShrinker(0.2f);
        last.setColor(Color.WHITE);
        last.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        last.setWobbleReact(true);
        last.setLabel("last");
        last.setSound(engine.game.assetProvider.buttonSound);
        last.setTextAlignment(Align.center);

        next = new Button(engine, engine.width * 0.27f, engine.height * 0.82f, engine.width * 0.1f, engine.height * 0.04f, false);
        next.setTexture(engine.game.assetProvider.buttonShaded);
        next.setIconShrinker(0.2f);
        next.setColor(Color.WHITE);
        next.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        next.setWobbleReact(true);
        next.setLabel("next");
        next.setSound(engine.game.assetProvider.buttonSound);
        next.setTextAlignment(Align.center);

        // The start positions of the owner, delete and hide buttons are overwritten by the
        // drawXStats methods each time they draw.
        ownerButton = new Button(engine, engine.width * 0.59f, engine.height * 0.03f, engine.width * 0.18f, engine.height * 0.15f, false);
        ownerButton.setTexture(engine.game.assetProvider.buttonShaded);
        ownerButton.setIconShrinker(0.2f);
        ownerButton.setColor(new Color(0.1f, 0.1f, 1, 1));
        ownerButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        ownerButton.setWobbleReact(true);
        ownerButton.setLabel("");
        ownerButton.setSound(engine.game.assetProvider.buttonSound);
        ownerButton.setTextAlignment(Align.center);

        deleteReportsButton = new Button(engine, engine.width * 0.59f, engine.height * 0.03f, engine.width * 0.18f, engine.height * 0.07f, false);
        deleteReportsButton.setTexture(engine.game.assetProvider.buttonShaded);
        deleteReportsButton.setIconShrinker(0.2f);
        deleteReportsButton.setColor(new Color(1.0f, 0.1f, 0.1f, 1));
        deleteReportsButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        deleteReportsButton.setWobbleReact(true);
        deleteReportsButton.setLabel("Delete Reports");
        deleteReportsButton.setSound(engine.game.assetProvider.buttonSound);
        deleteReportsButton.setTextAlignment(Align.center);

        hideButton = new Button(engine, engine.width * 0.59f, engine.height * 0.03f, engine.width * 0.18f, engine.height * 0.07f, false);
        hideButton.setTexture(engine.game.assetProvider.buttonShaded);
        hideButton.setIconShrinker(0.2f);
        hideButton.setColor(new Color(1.0f, 0.1f, 0.1f, 1));
        hideButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        hideButton.setWobbleReact(true);
        hideButton.setLabel("Hide");
        hideButton.setSound(engine.game.assetProvider.buttonSound);
        hideButton.setTextAlignment(Align.center);

        float interfaceScale = engine.width * 1;
        float fontScaleXSmall = engine.game.assetProvider.fontScaleXSmall;
        for (InputField inputField : inputFields) {
            inputField.setFontScale(fontScaleXSmall);
            inputField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        }

        // One hit button per grid cell (48 with 8x6), all at a shared start position. render moves
        // each one to its cell before updateInput polls it.
        for (int i = 0; i < threadColumns * threadRows; i++) {
            Button button = new Button(engine);
            button = new Button(engine, engine.width * 0.72f, engine.height * 0.04f, gridAvatarWidth, gridAvatarWidth, false);
            button.setTexture(engine.game.assetProvider.pane);
            button.setColor(Color.WHITE);
            button.setWobbleReact(true);
            threadGridButtons.add(button);
        }

        // GENERAL with every flag button undepressed is the "nothing chosen" state. The
        // view-switch handlers in updateInput recreate exactly this look while the category is
        // still GENERAL.
        focusFlagType = AdminController.FlagType.GENERAL;
        topFlagsPicture.depressed = false;
        topFlagsExplicit.depressed = false;
        topFlagsRude.depressed = false;
        topFlagsCopyright.depressed = false;
        topFlagsSpam.depressed = false;
        topFlagsUnderage.depressed = false;
        topFlagsAll.depressed = false;
        // Starts in the thread view: Threads is the active toggle and Posts and Responses are
        // shown depressed.
        focusReportType = ReportFragment.ReportTarget.THREAD;
        viewThreads.depressed = false;
        viewPosts.depressed = true;
        viewResponses.depressed = true;
    }

    /**
     * Draw order per frame: any pending field clear, the toolbar, the thread grid (thread view
     * only), the scroller, then the context menu on top.
     */
    public void render(SpriteBatch spriteBatch, float delta) {
        if (fieldClearScheduled) {
            clearInputFields();
        }

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);

        renderMod(spriteBatch, delta);

        if (focusReportType == ReportFragment.ReportTarget.THREAD) {
            // Running cell index. It pairs the i-th thread with threadGridButtons[i], and it grows
            // for every thread whether or not it has an image.
            int selected = 0;
            for (WallThreadAdmin threadSlice : gridThreads) {

                engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.65f);

                float spacing = engine.mindim * 0.024f;
                float gridLeftStart = engine.width * 0.02f;

                spriteBatch.setColor(Color.WHITE);

                // Cell position from the index: column = i % 8, row = i / 8, with rows 1.33 cell
                // sizes apart going downward. Example: mindim 1000, width 1600, height 1000, i=10
                // gives column 2, row 1, x = 32 + 2*114 = 260, y = 690 - 119.7 = 570.3.
                float gridX = gridLeftStart + (selected % threadColumns) * (gridAvatarWidth + spacing);
                float gridY = engine.height * 0.69f - gridAvatarWidth * 1.33f * (selected / threadColumns);

                // Moves the hit area under the drawn cell, so a click in updateInput selects what
                // the user sees. Positions only update once render has run for the current list.
                threadGridButtons.get(selected).set(gridX, gridY);

                // The feature image is used only when present and loaded. Otherwise the cell is a
                // store texture tinted with the slice's colour, and the batch colour is reset to
                // white afterwards.
                if (threadSlice.wallThread.getThreadFeatureImage() != null && threadSlice.wallThread.getThreadFeatureImage().isLoaded) {
                    threadSlice.wallThread.getThreadFeatureImage().render(spriteBatch, delta, gridX, gridY, gridAvatarWidth, gridAvatarWidth);
                } else {
                    spriteBatch.setColor(threadSlice.getColor());
                    spriteBatch.draw(engine.game.assetProvider.buttonStore, gridX, gridY, gridAvatarWidth, gridAvatarWidth);
                    spriteBatch.setColor(Color.WHITE);
                }

                // Thread name centred along the top edge of the cell, wrapped to 8% of mindim.
                engine.game.assetProvider.fontMain.draw(spriteBatch,
                        "" + threadSlice.wallThread.getName(),
                        gridX, gridY + gridAvatarWidth - engine.mindim * 0.005f,
                        engine.mindim * 0.08f,
                        Align.center, true);

                // Picks the count for the active category. GENERAL has no case, so the label stays
                // empty until a category is chosen.
                String typeSpecificFlagCount = "";

                switch (focusFlagType) {
                    case PICTURE:
                        typeSpecificFlagCount = "" + threadSlice.flags_pic;
                        break;
                    case EXPLICIT:
                        typeSpecificFlagCount = "" + threadSlice.flags_expl;
                        break;
                    case RUDE:
                        typeSpecificFlagCount = "" + threadSlice.flags_rude;
                        break;
                    case COPYRIGHT:
                        typeSpecificFlagCount = "" + threadSlice.flags_copyright;
                        break;
                    case SPAM:
                        typeSpecificFlagCount = "" + threadSlice.flags_spam;
                        break;
                    case UNDERAGE:
                        typeSpecificFlagCount = "" + threadSlice.flags_underage;
                        break;
                    case ALL:
                        typeSpecificFlagCount = "" + threadSlice.flags_all;
                        break;
                }

                engine.game.assetProvider.fontMain.setColor(Color.GREEN);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
                // The count is drawn in green just right of the cell (1.05 cell widths from its
                // left), at half the cell's height.
                engine.game.assetProvider.fontMain.draw(spriteBatch,
                        typeSpecificFlagCount,
                        gridX + gridAvatarWidth * 1.05f, gridY + gridAvatarWidth * 0.5f,
                        engine.mindim * 0.08f,
                        Align.topLeft, true);

                // Hidden threads get a red label just below the name.
                if(threadSlice.isHidden()) {
                    engine.game.assetProvider.fontMain.setColor(1, 0, 0, 1);
                    engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall * 0.95f);
                    engine.game.assetProvider.fontMain.draw(spriteBatch,
                            "HIDDEN",
                            gridX, gridY + gridAvatarWidth * 0.90f - engine.mindim * 0.005f,
                            engine.mindim * 0.08f,
                            Align.center, true);
                }

                // Selected cells get a green check mark 1.4 times the cell size, shifted by 0.2
                // cell so it overhangs each side equally.
                if (threadSlice.isSelected()) {
                    spriteBatch.setColor(Color.GREEN);
                    spriteBatch.draw(engine.game.assetProvider.checkNo, gridX - gridAvatarWidth * 0.2f, gridY - gridAvatarWidth * 0.2f, gridAvatarWidth * 1.4f, gridAvatarWidth * 1.4f);
                }

                selected++;
            }
        }

        // Yellow is set before the scroller draws, so any text it renders without setting its own
        // colour comes out yellow.
        engine.game.assetProvider.fontMain.setColor(Color.YELLOW);
        scroller.render(spriteBatch, delta, 0, 1f);

        renderMenu(spriteBatch, delta);
    }

    /**
     * Draws the toolbar: seven flag toggles, three view toggles and the select/previous/next row,
     * all with black labels at 90% of the extra-small font scale. A yellow status line follows.
     */
    public void renderMod(SpriteBatch spriteBatch, float delta) {
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        float smallButtonScale = engine.game.assetProvider.fontScaleXSmall * 0.9f;
        engine.game.assetProvider.fontMain.setColor(0, 0, 0, 1);
        topFlagsCopyright.render(spriteBatch, delta);
        topFlagsCopyright.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, smallButtonScale);
        topFlagsSpam.render(spriteBatch, delta);
        topFlagsSpam.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, smallButtonScale);
        topFlagsUnderage.render(spriteBatch, delta);
        topFlagsUnderage.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, smallButtonScale);
        topFlagsRude.render(spriteBatch, delta);
        topFlagsRude.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, smallButtonScale);
        topFlagsPicture.render(spriteBatch, delta);
        topFlagsPicture.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, smallButtonScale);
        topFlagsExplicit.render(spriteBatch, delta);
        topFlagsExplicit.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, smallButtonScale);
        topFlagsAll.render(spriteBatch, delta);
        topFlagsAll.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, smallButtonScale);
        viewThreads.render(spriteBatch, delta);
        viewThreads.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, smallButtonScale);
        viewPosts.render(spriteBatch, delta);
        viewPosts.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, smallButtonScale);
        viewResponses.render(spriteBatch, delta);
        viewResponses.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, smallButtonScale);
        selectAll.render(spriteBatch, delta);
        selectAll.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, smallButtonScale);
        last.render(spriteBatch, delta);
        last.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, smallButtonScale);
        next.render(spriteBatch, delta);
        next.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.75f, smallButtonScale);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
        engine.game.assetProvider.fontMain.setColor(1, 1, 0, 1);
        // The count covers selectedThreads only, so post or response selections are not included.
        // The page is shown one-based, with 0 shown as page 1.
        engine.game.assetProvider.fontMain.draw(spriteBatch, "selected: " + selectedThreads.size(), engine.width * 0.05f, engine.height * 0.04f, engine.width * 0.25f, Align.topLeft, true);

        engine.game.assetProvider.fontMain.draw(spriteBatch, "page: " + (currentPage + 1), engine.width * 0.21f, engine.height * 0.04f, engine.width * 0.25f, Align.topLeft, true);
    }

    /**
     * Appends one admin slide per post to the pane, tagged with the current category, without
     * clearing first. The scroller is emptied by clearScroller on every category, view or page
     * change.
     */
    public void schedulePostGridUpdate(List<WallPostAdmin> posts) {
        for (WallPostAdmin postSlice : posts) {
            scroller.addWallPostSlideAdmin(pane, postSlice, focusFlagType);
        }
    }

    public void scheduleResponseGridUpdate(List<WallResponseAdmin> responses) {
        for (WallResponseAdmin responseSlice : responses) {
            scroller.addWallResponseSlideAdmin(pane, responseSlice, focusFlagType);
        }
    }

    /**
     * Keeps the caller's list by reference, not by copy. A later gridThreads.clear() in the
     * thread-view switch therefore empties the caller's list too, and the next render and
     * updateInput use this list for the grid.
     */
    public void scheduleThreadGridUpdate(List<WallThreadAdmin> threads) {
        gridThreads = threads;
    }

    /**
     * Input priority each frame: a held right button opens the menu and stops; a left press
     * outside an open menu closes it; an open menu takes all remaining input. Otherwise the
     * toolbar, paging, grid and scroller are handled, unless the admin controller has grabbed
     * keyboard focus.
     */
    public void updateInput(float delta) {

        // Right click opens the context menu at the pointer (y flipped to screen-up coordinates).
        if (Gdx.input.isTouched() && Gdx.input.isButtonPressed(Input.Buttons.RIGHT)) {
            openRightClickMenu(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY());
            return;
        }

        // The pointer's y is flipped with the window height so it can be compared with menuBounds,
        // which use screen-up coordinates.
        if (Gdx.input.isButtonPressed(Input.Buttons.LEFT) && menuVisible && !menuBounds.contains(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY())) {
            hideMenu();
        }

        if (menuVisible) {
            updateInputMenu(delta);
            return;
        }

        UserTrackerWrapper user = admin.focusUser;

        if (!admin.keyboardFocusGrabbed) {
            // Each category button does the same steps. It drops the old selection while
            // gridThreads still holds the old threads, resets to page 0 and sets the category
            // before lookupFlags reads them, empties the scroller, then leaves only itself
            // undepressed.
            if (topFlagsPicture.checkInput()) {
                clearSelectedList();
                currentPage = 0;
                focusFlagType = AdminController.FlagType.PICTURE;
                lookupFlags();
                clearScroller();
                topFlagsPicture.depressed = false;
                topFlagsExplicit.depressed = true;
                topFlagsAll.depressed = true;
                topFlagsRude.depressed = true;
                topFlagsCopyright.depressed = true;
                topFlagsSpam.depressed = true;
                topFlagsUnderage.depressed = true;
            }

            if (topFlagsExplicit.checkInput()) {
                clearSelectedList();
                currentPage = 0;
                focusFlagType = AdminController.FlagType.EXPLICIT;
                lookupFlags();
                clearScroller();
                topFlagsPicture.depressed = true;
                topFlagsExplicit.depressed = false;
                topFlagsAll.depressed = true;
                topFlagsRude.depressed = true;
                topFlagsCopyright.depressed = true;
                topFlagsSpam.depressed = true;
                topFlagsUnderage.depressed = true;
            }

            if (topFlagsRude.checkInput()) {
                clearSelectedList();
                currentPage = 0;
                focusFlagType = AdminController.FlagType.RUDE;
                lookupFlags();
                clearScroller();
                topFlagsPicture.depressed = true;
                topFlagsExplicit.depressed = true;
                topFlagsAll.depressed = true;
                topFlagsRude.depressed = false;
                topFlagsCopyright.depressed = true;
                topFlagsSpam.depressed = true;
                topFlagsUnderage.depressed = true;
            }

            if (topFlagsCopyright.checkInput()) {
                clearSelectedList();
                currentPage = 0;
                focusFlagType = AdminController.FlagType.COPYRIGHT;
                lookupFlags();
                clearScroller();
                topFlagsPicture.depressed = true;
                topFlagsExplicit.depressed = true;
                topFlagsAll.depressed = true;
                topFlagsRude.depressed = true;
                topFlagsCopyright.depressed = false;
                topFlagsSpam.depressed = true;
                topFlagsUnderage.depressed = true;
            }

            if (topFlagsSpam.checkInput()) {
                clearSelectedList();
                currentPage = 0;
                focusFlagType = AdminController.FlagType.SPAM;
                lookupFlags();
                clearScroller();
                topFlagsPicture.depressed = true;
                topFlagsExplicit.depressed = true;
                topFlagsAll.depressed = true;
                topFlagsRude.depressed = true;
                topFlagsCopyright.depressed = true;
                topFlagsSpam.depressed = false;
                topFlagsUnderage.depressed = true;
            }

            if (topFlagsUnderage.checkInput()) {
                clearSelectedList();
                currentPage = 0;
                focusFlagType = AdminController.FlagType.UNDERAGE;
                lookupFlags();
                clearScroller();
                topFlagsPicture.depressed = true;
                topFlagsExplicit.depressed = true;
                topFlagsAll.depressed = true;
                topFlagsRude.depressed = true;
                topFlagsCopyright.depressed = true;
                topFlagsSpam.depressed = true;
                topFlagsUnderage.depressed = false;
            }

            if (topFlagsAll.checkInput()) {
                clearSelectedList();
                currentPage = 0;
                focusFlagType = AdminController.FlagType.ALL;
                lookupFlags();
                clearScroller();
                topFlagsPicture.depressed = true;
                topFlagsExplicit.depressed = true;
                topFlagsAll.depressed = false;
                topFlagsRude.depressed = true;
                topFlagsCopyright.depressed = true;
                topFlagsSpam.depressed = true;
                topFlagsUnderage.depressed = true;
            }

            // Switching view empties the grid and the scroller and keeps focusFlagType and
            // currentPage. Only the chosen flag button stays undepressed (every one while none is
            // chosen yet), and once a flag type is chosen its page of the new view is looked up.
            if (viewThreads.checkInput()) {
                gridThreads.clear();
                clearScroller();
                focusReportType = ReportFragment.ReportTarget.THREAD;
                if (focusFlagType != AdminController.FlagType.GENERAL) {
                    lookupFlags();
                }
                viewThreads.depressed = false;
                viewPosts.depressed = true;
                viewResponses.depressed = true;
                topFlagsPicture.depressed = focusFlagType != AdminController.FlagType.GENERAL && focusFlagType != AdminController.FlagType.PICTURE;
                topFlagsExplicit.depressed = focusFlagType != AdminController.FlagType.GENERAL && focusFlagType != AdminController.FlagType.EXPLICIT;
                topFlagsAll.depressed = focusFlagType != AdminController.FlagType.GENERAL && focusFlagType != AdminController.FlagType.ALL;
                topFlagsRude.depressed = focusFlagType != AdminController.FlagType.GENERAL && focusFlagType != AdminController.FlagType.RUDE;
                topFlagsCopyright.depressed = focusFlagType != AdminController.FlagType.GENERAL && focusFlagType != AdminController.FlagType.COPYRIGHT;
                topFlagsSpam.depressed = focusFlagType != AdminController.FlagType.GENERAL && focusFlagType != AdminController.FlagType.SPAM;
                topFlagsUnderage.depressed = focusFlagType != AdminController.FlagType.GENERAL && focusFlagType != AdminController.FlagType.UNDERAGE;
            }

            // Unlike the thread view, the posts view empties gridPosts and leaves gridThreads
            // alone. The thread grid is drawn only in the thread view, so the old threads stay
            // hidden until that view returns.
            if (viewPosts.checkInput()) {
                gridPosts.clear();
                clearScroller();
                focusReportType = ReportFragment.ReportTarget.POST;
                if (focusFlagType != AdminController.FlagType.GENERAL) {
                    lookupFlags();
                }
                viewThreads.depressed = true;
                viewPosts.depressed = false;
                viewResponses.depressed = true;
                topFlagsPicture.depressed = focusFlagType != AdminController.FlagType.GENERAL && focusFlagType != AdminController.FlagType.PICTURE;
                topFlagsExplicit.depressed = focusFlagType != AdminController.FlagType.GENERAL && focusFlagType != AdminController.FlagType.EXPLICIT;
                topFlagsAll.depressed = focusFlagType != AdminController.FlagType.GENERAL && focusFlagType != AdminController.FlagType.ALL;
                topFlagsRude.depressed = focusFlagType != AdminController.FlagType.GENERAL && focusFlagType != AdminController.FlagType.RUDE;
                topFlagsCopyright.depressed = focusFlagType != AdminController.FlagType.GENERAL && focusFlagType != AdminController.FlagType.COPYRIGHT;
                topFlagsSpam.depressed = focusFlagType != AdminController.FlagType.GENERAL && focusFlagType != AdminController.FlagType.SPAM;
                topFlagsUnderage.depressed = focusFlagType != AdminController.FlagType.GENERAL && focusFlagType != AdminController.FlagType.UNDERAGE;
            }

            // The responses view resets only the scroller; no grid list is cleared here.
            if (viewResponses.checkInput()) {
                clearScroller();
                focusReportType = ReportFragment.ReportTarget.RESPONSE;
                if (focusFlagType != AdminController.FlagType.GENERAL) {
                    lookupFlags();
                }
                viewThreads.depressed = true;
                viewPosts.depressed = true;
                viewResponses.depressed = false;
                topFlagsPicture.depressed = focusFlagType != AdminController.FlagType.GENERAL && focusFlagType != AdminController.FlagType.PICTURE;
                topFlagsExplicit.depressed = focusFlagType != AdminController.FlagType.GENERAL && focusFlagType != AdminController.FlagType.EXPLICIT;
                topFlagsAll.depressed = focusFlagType != AdminController.FlagType.GENERAL && focusFlagType != AdminController.FlagType.ALL;
                topFlagsRude.depressed = focusFlagType != AdminController.FlagType.GENERAL && focusFlagType != AdminController.FlagType.RUDE;
                topFlagsCopyright.depressed = focusFlagType != AdminController.FlagType.GENERAL && focusFlagType != AdminController.FlagType.COPYRIGHT;
                topFlagsSpam.depressed = focusFlagType != AdminController.FlagType.GENERAL && focusFlagType != AdminController.FlagType.SPAM;
                topFlagsUnderage.depressed = focusFlagType != AdminController.FlagType.GENERAL && focusFlagType != AdminController.FlagType.UNDERAGE;
            }

            // Flips allSelected and applies it to every grid thread, then resyncs selectedThreads.
            // Example: the first press selects all; after a page change the next press applies
            // false, so a second press is needed to select all on the new page.
            if (selectAll.checkInput()) {
                allSelected = !allSelected;
                for (WallThreadAdmin wtSlice : gridThreads) {
                    wtSlice.setSelected(allSelected);
                }
                updateSelectedList();
            }

            // Increments the page before the lookup so the request uses the new page, and drops
            // the selection before the grid is replaced. No upper limit is checked here.
            if (next.checkInput()) {
                if (focusFlagType == AdminController.FlagType.GENERAL) {
                    engine.alertManager.alert("select a flag type first");
                } else {
                    currentPage++;
                    clearSelectedList();
                    lookupFlags();
                    clearScroller();
                }
            }

            // Refuses to go below page 0 and raises an alert instead. Otherwise it follows the
            // same steps as next.
            if (last.checkInput()) {
                if (focusFlagType == AdminController.FlagType.GENERAL) {
                    engine.alertManager.alert("select a flag type first");
                } else {
                    if (currentPage <= 0) {
                        engine.alertManager.alert("no previous pages, you are on the first");
                    } else {
                        currentPage--;
                        clearSelectedList();
                        lookupFlags();
                        clearScroller();
                    }
                }
            }

            if (admin.uuidSelected) {
                if (user != null) {

                }
            }

            // Clicking a cell makes that thread the only selection and the admin controller's
            // focus thread. The index walk matches the one render used to place the hit buttons.
            if (focusReportType == ReportFragment.ReportTarget.THREAD) {
                int selected = 0;
                for (WallThreadAdmin wtSlice : gridThreads) {
                    if (threadGridButtons.get(selected).checkInput()) {
                        clearSelectedList();
                        wtSlice.setSelected(true);
                        admin.idUpdateThread("" + wtSlice.wallThread.getWall().getId(), "" + wtSlice.wallThread.getId());
                        admin.setFocusObject(AdminController.ObjectType.THREAD, false);
                        updateSelectedList();
                    }

                    selected++;
                }
            }

            // The scroller gets its input last, after the toolbar and grid have been checked.
            scroller.updateInput(delta);
        }
    }

    /**
     * Polls the detail panel's buttons for whichever object the admin controller is focused on.
     * The owner button switches focus to the USER object, and hide sends the manual hide request
     * for the focused item. Nothing happens when the matching focus object is null.
     */
    public void updateInputWallFocus() {
        if (admin.getFocusObject() == AdminController.ObjectType.THREAD) {
            if (admin.focusThread != null) {
                if (ownerButton.checkInput()) {
                    admin.setFocusObject(AdminController.ObjectType.USER, true);
                }
                if (hideButton.checkInput()) {
                    engine.actionResolver.adminHideThreadManual(admin.focusThread);
                }
                deleteReportsButton.checkInput();
            }
        } else if (admin.getFocusObject() == AdminController.ObjectType.POST) {
            if (admin.focusPost != null) {
                if (ownerButton.checkInput()) {
                    admin.setFocusObject(AdminController.ObjectType.USER, true);
                }
                if (hideButton.checkInput()) {
                    engine.actionResolver.adminHidePostManual(admin.focusPost);
                }
                deleteReportsButton.checkInput();

                // Clicking the post image first stores the post and the photo type that the
                // image-focus fragment uses, then opens that fragment.
                if (admin.focusPost.wallPost.getImage() != null && admin.focusPost.wallPost.getImage().checkInput()) {
                    engine.wallManager.setFocusWallPost(admin.focusPost.wallPost);
                    engine.game.setFocusPhotoType(AssetCacher.PhotoType.POST_FEATURE);
                    engine.game.openFragment(EngineController.FragmentStateType.IMAGE_FOCUS, true);
                }
            }
        } else if (admin.getFocusObject() == AdminController.ObjectType.RESPONSE) {
            if (admin.focusResponse != null) {
                if (ownerButton.checkInput()) {
                    admin.setFocusObject(AdminController.ObjectType.USER, true);
                }
                if (hideButton.checkInput()) {
                    engine.actionResolver.adminHideResponseManual(admin.focusResponse);
                }
                deleteReportsButton.checkInput();
            }
        }
    }

    private void clearInputFields() {

    }

    /**
     * Listener hooks registered in init. They add no drawing or input handling of their own to the
     * scroller's pass.
     */
    @Override
    public void onScrollerPreRenderCall(Scroller scroller, SpriteBatch spriteBatch, float delta, float slideOffset, float alpha) {

    }

    @Override
    public void onScrollerRenderCall(Scroller scroller, SpriteBatch spriteBatch, float delta, float slideOffset, float alpha) {

    }

    @Override
    public void onScrollerUpdateInput(Scroller scroller, float delta) {

    }
}
