/*
 * Runs the admin screen. It builds a row of toggle tabs and keeps one AdminViewMode that picks
 * which of twelve view objects gets input and drawing each frame. It also holds the shared focus
 * state (user, room, post, thread, response, VIP slots) that the views read and write. The
 * constructor only creates the views, so init() must run before updateInput() or render(): init()
 * builds the tab buttons both of them use, then calls init() on every view. Each frame,
 * updateInput() handles hotkeys and tab clicks, then passes input to the active view. render()
 * draws tabs, the active view, a focus stats panel and a hotkey legend inside one batch begin/end
 * pair.
 */
package com.briradex.engine.admin;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.admin.views.BanView;
import com.briradex.engine.admin.views.EconomyView;
import com.briradex.engine.admin.views.ExportView;
import com.briradex.engine.admin.views.MassPushView;
import com.briradex.engine.admin.views.RoomView;
import com.briradex.engine.admin.views.UserAutoView;
import com.briradex.engine.admin.views.UserModView;
import com.briradex.engine.admin.views.UserModeratedView;
import com.briradex.engine.admin.views.VipView;
import com.briradex.engine.admin.views.WallAutoView;
import com.briradex.engine.admin.views.WallModView;
import com.briradex.engine.admin.views.WallModeratedView;
import com.briradex.engine.network.PushMessage;
import com.briradex.engine.orm.UserTrackerWrapper;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.slides.SlideWallPostAdmin;
import com.briradex.engine.ui.slides.SlideWallResponseAdmin;

import java.util.ArrayList;
import java.util.List;

/*
 *  An admin controller that handles all regions of admin input and rendering
 */
public class AdminController {

    /**
     * One value per view. updateInput() and render() each switch on this, and every value has its
     * own branch sending input and drawing to exactly one view object.
     */
    public enum AdminViewMode { BAN, PUSH_MESSAGING, MOD_USER, AUTO_USER, AUTO_WALL, MODERATED_USER, MODERATED_BOARD, VIP, MOD_WALL, ROOM, EXPORT, ECONOMY }
    /**
     * Because ZERO_INDEX_PLACEHOLDER holds ordinal 0, EXPLICIT has ordinal 1 and BLOCKED ordinal
     * 9. Inserting or reordering constants shifts every later ordinal.
     */
    public enum FlagType { ZERO_INDEX_PLACEHOLDER, EXPLICIT, PICTURE, RUDE, GENERAL, COPYRIGHT, SPAM, UNDERAGE, ALL, BLOCKED }
    /**
     * The kinds of object that focusObject can point at. The stats panel in render() and the focus
     * input in updateInput() branch on it.
     */
    public enum ObjectType { USER, THREAD, POST, USER_VIP, RESPONSE, ROOM_GROUP }

    /**
     * Created in the constructor alongside the other views, but kept separate from them as the two
     * per-object moderated content views.
     */
    public WallModeratedView wallModeratedView;
    public UserModeratedView userModeratedView;

    /**
     * Text of the focused user's UUID. clearFocus() resets it to "" and focusUserUpdate() refills
     * it from the tracker.
     */
    public String focusUUID;
    /**
     * Set by uuidUpdate() and by focusUserUpdate() when the UUID text is non-empty; cleared only
     * by clearFocus().
     */
    public boolean uuidSelected;

    public String focusName;
    boolean nameSelected;

    public String focusRoomName;
    boolean roomNameSelected;

    public String focusRoomID;
    boolean roomIDSelected;

    /**
     * Set by idUpdate(), idUpdateVIP() and setUserIDSelected(); read through isUserSelected().
     */
    boolean userIDSelected;

    /**
     * Starts as an empty string so it can be read before any VIP count has been assigned.
     */
    public String vipCountString;

    EngineController engine;

    /**
     * Each tab is togglable. The active tab is the one whose depressed flag is false, and
     * setAllTabsDepressed() followed by clearing one flag keeps exactly one tab active.
     */
    public Button banTab;
    public Button roomTab;
    public Button vipTab;
    public Button pushTab;
    public Button userModTab;
    public Button autoWallTab;
    public Button autoUserTab;
    public Button wallModTab;
    public Button exportTab;
    public Button boardModeratedTab;
    public Button userModeratedTab;
    public Button economyTab;
    /**
     * Not a mode tab: the "back to ..." button. render() moves and relabels it whenever
     * lastFocusObject differs from focusObject.
     */
    public Button lastFocus;

    /**
     * Selects the active view. init() sets it to MOD_USER, and after that it changes only through
     * setMode().
     */
    public AdminViewMode mode;
    /**
     * Current focus kind, changed only through setFocusObject(). It stays null until a tab click
     * or selection sets it, so none of the focus branches match before then.
     */
    ObjectType focusObject;
    /**
     * The focus kind to return to with the back button. Only setFocusObject(..., true) sets it;
     * any call with false sets it back to null.
     */
    public ObjectType lastFocusObject;
    public String focusUserID;
    public UserTrackerWrapper focusUser;
    public String focusPostID;
    public String focusWallID;
    public String focusThreadID;
    public String focusResponseID;
    /**
     * Admin wrapper of the focused user, stored by focusUserUpdate() along with its tracker in
     * focusUser.
     */
    public UserCGAdmin focusUserAdmin;
    public RoomGroupAdminWrapper focusRoomGroup;
    /**
     * VIP slot 1; updateVipFocusUser() writes this for slot 1 and focusUserVipAdmin2 for any other
     * slot number.
     */
    public UserCGAdmin focusUserVipAdmin1;
    public UserCGAdmin focusUserVipAdmin2;
    public WallThreadAdmin focusThread;
    public WallPostAdmin focusPost;
    public WallResponseAdmin focusResponse;

    public BanView banView;
    public RoomView roomView;
    public ExportView exportView;
    public EconomyView economyView;
    public VipView vipView;
    public UserModView userModView;
    public UserAutoView userAutoView;
    public WallModView wallModView;
    public WallAutoView wallAutoView;

    public MassPushView pushView;

    /**
     * Reset to false at the start of every updateInput(); the controller itself never sets it to
     * true.
     */
    public boolean keyboardFocusGrabbed;

    /**
     * Written by render() and read by the next updateInput(), so focus input follows what was last
     * drawn. It is false in EXPORT, ECONOMY and PUSH_MESSAGING.
     */
    boolean renderFocusArea;

    /**
     * Current selection. The selection handlers clear these lists before adding, so each one holds
     * at most one entry after a handler runs.
     */
    public List<WallPostAdmin> selectedPosts;
    public List<WallResponseAdmin> selectedResponses;

    /**
     * True from construction, and turned off by the first touch after the game is initialised. No
     * shown code turns it back on, so the legend disappears for good.
     */
    boolean renderHotkeys;
    /**
     * A one-shot flag. onPaste() sets it, and updateInput() clears it on its next run before
     * acting on it.
     */
    boolean contentJustPasted;


    /**
     * Sends a user list to the view the current mode shows. Modes other than MODERATED_USER and
     * MOD_USER drop the list.
     */
    public void updateUserModList(List<UserCGAdmin> admins) {
        switch (this.mode) {
            case MODERATED_USER:
                this.userModeratedView.scheduleGridUpdate(admins);
            case MOD_USER:
                this.userModView.scheduleGridUpdate(admins);
                break;
        }
    }

    /**
     * Asks for an avatar lookup only when the admin's username is null or empty. A non-empty name
     * such as "bob" triggers nothing. admin.user itself must be non-null, because its username is
     * read first.
     */
    public void checkModeratorAvatar(UserCGAdmin admin) {

        String username = admin.user.username;
        if (username != null) {
            if (username.length() < 1) {
                this.engine.actionResolver.adminLookupUserAvatar(admin);
            }
        } else {
            this.engine.actionResolver.adminLookupUserAvatar(admin);
        }

    }

    /**
     * The tracking methods below pass the string to a schedule... method on the export or economy
     * view instead of changing view state here, so the view applies it in its own update.
     */
    public void updateExportTrackingUserId(String s) {
        exportView.scheduleUserTrackingUpdate(s);
    }

    public void updateEconomyTrackingUserId(String s) {
        economyView.scheduleUserTrackingUpdate(s);
    }

    public void updateExportTrackingSection(String s) {
        exportView.scheduleSectionTrackingUpdate(s);
    }

    public void updateEconomyTrackingSection(String s) {
        economyView.scheduleSectionTrackingUpdate(s);
    }

    public void updateExportTrackingQuery(String s) {
        exportView.scheduleQueryTrackingUpdate(s);
    }

    public void updateExportTrackingComplete(String s) {
        exportView.scheduleTrackingComplete(s);
    }

    public void updateEconomyTrackingComplete(String s) {
        economyView.scheduleTrackingComplete(s);
    }

    /**
     * Sends post lists only to the board report views (MOD_WALL, AUTO_WALL); in any other mode the
     * list is dropped. The response and thread routers below follow the same rule.
     */
    public void updatePostModList(List<WallPostAdmin> adminAdminList) {
        switch(this.mode) {
            case MOD_WALL:
                this.wallModView.schedulePostGridUpdate(adminAdminList);
                break;
            case AUTO_WALL:
                this.wallAutoView.schedulePostGridUpdate(adminAdminList);
                break;
        }
    }

    public void updateResponseModList(List<WallResponseAdmin> adminAdminList) {

        switch (this.mode) {
            case MOD_WALL:
                this.wallModView.scheduleResponseGridUpdate(adminAdminList);
                break;
            case AUTO_WALL:
                this.wallAutoView.scheduleResponseGridUpdate(adminAdminList);
                break;
        }
    }

    public void updateThreadModList(List<WallThreadAdmin> adminAdminList) {
        switch (this.mode) {
            case MOD_WALL:
                this.wallModView.scheduleThreadGridUpdate(adminAdminList);
                break;
            case AUTO_WALL:
                this.wallAutoView.scheduleThreadGridUpdate(adminAdminList);
                break;
        }

    }

    /**
     * Only raises the flag. The search or VIP handling happens on the next updateInput(), after
     * the tab and view input for that frame.
     */
    public void onPaste() {
        this.contentJustPasted = true;
    }

    public void onEndpointDisabled(PushMessage message) {
    }

    /**
     * Single selection: any earlier responses are deselected first, and the selected argument is
     * not read. The focus becomes RESPONSE with no back target, and a lookup is requested using
     * the wall, thread, post and response ids, each turned into a string by concatenating with "".
     */
    public void onResponseSelectionChange(WallResponseAdmin admin, boolean selected) {

        System.out.println("AdminController onResponseSelectionChange");

        // Earlier responses are cleared and this one is added to selectedResponses and marked
        // selected.
        this.clearSelectedResponses();
        this.selectedResponses.add(admin);
        admin.setSelected(true);

        this.setFocusObject(ObjectType.RESPONSE, false);
        this.engine.actionResolver.adminIdResponseLookup("" + admin.wallResponse.getThread().getWall().getId(), "" + admin.wallResponse.getThread().getId(), "" + admin.wallResponse.getPost().getId(), "" + admin.wallResponse.getId());

    }

    /**
     * Mirrors onPostSelectionChange for responses: it clears earlier posts, selects this one,
     * focuses POST with no back target and requests a lookup by wall, thread and post id. The
     * selectionChange argument is not read.
     */
    public void onPostSelectionChange(WallPostAdmin admin, boolean selectionChange) {

        this.clearSelectedPosts();
        this.selectedPosts.add(admin);
        admin.setSelected(true);

        this.setFocusObject(ObjectType.POST, false);
        this.engine.actionResolver.adminIdPostLookup("" + admin.wallPost.getThread().getWall().getId(), "" + admin.wallPost.getThread().getId(), "" + admin.wallPost.getId());

    }

    /**
     * Only stores the room group and logs its name; admin must be non-null because its name is
     * read for the log.
     */
    public void focusRoomUpdate(RoomGroupAdminWrapper admin) {
        Gdx.app.log("GUM", "AdminController focusRoomUpdate() roomGroup: " + admin.name);
        this.focusRoomGroup = admin;
    }


    /**
     * Makes this user the focus. It stores the wrapper and its tracker, copies the tracker's uuid
     * into focusUUID as text, and marks the UUID selected only when that text is non-empty. It
     * then has the ban view clear its fields, closes the delete menu, and either clears or
     * refreshes the ban reason depending on the mode.
     */
    public void focusUserUpdate(UserCGAdmin admin) {
        Gdx.app.log("GUM", "AdminController focusUserUpdate() user: " + admin.userTracker.username);
        this.focusUserAdmin = admin;
        this.focusUser = admin.userTracker;
        this.focusUUID = "" + this.focusUser.uuid;
        if (this.focusUUID.length() > 0) {
            this.uuidSelected = true;
        }

        this.banView.schedulefieldClears();
        this.userModView.clearDeleteMenu();

        // ban mode clears the ban reason, other modes refresh it
        switch (this.mode) {
            case BAN:
                this.userModView.clearBanReason();
                break;
            default:
                this.userModView.updateBanReason();
                break;
        }
    }

    /**
     * First fills the whole screen with the button texture tinted dark grey, so the tabs and views
     * draw over it. The font colour is set to yellow once and stays in effect for every tab label;
     * each label is drawn at 0.8 of the XXSmall font scale.
     */
    private void drawTabs(SpriteBatch batch, float alpha) {

        // primary background sheet
        batch.setColor(0.2f, 0.2f, 0.2f, 1.0f);
        batch.draw(this.engine.game.assetProvider.button, 0, 0, this.engine.width, this.engine.height);

        float labelScale = this.engine.game.assetProvider.fontScaleXXSmall * 0.8f;
        
        this.engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 0, 1.0f);

        this.banTab.render(batch, alpha);
        this.banTab.renderText(batch, this.engine.game.assetProvider.fontMain, 0.35f, labelScale);

        this.vipTab.render(batch, alpha);
        this.vipTab.renderText(batch, this.engine.game.assetProvider.fontMain, 0.35f, labelScale);

        this.pushTab.render(batch, alpha);
        this.pushTab.renderText(batch, this.engine.game.assetProvider.fontMain, 0.35f, labelScale);

        this.userModTab.render(batch, alpha);
        this.userModTab.renderText(batch, this.engine.game.assetProvider.fontMain, 0.35f, labelScale);

        this.boardModeratedTab.render(batch, alpha);
        this.boardModeratedTab.renderText(batch, this.engine.game.assetProvider.fontMain, 0.35f, labelScale);

        this.userModeratedTab.render(batch, alpha);
        this.userModeratedTab.renderText(batch, this.engine.game.assetProvider.fontMain, 0.35f, labelScale);

        this.autoUserTab.render(batch, alpha);
        this.autoUserTab.renderText(batch, this.engine.game.assetProvider.fontMain, 0.35f, labelScale);

        this.autoWallTab.render(batch, alpha);
        this.autoWallTab.renderText(batch, this.engine.game.assetProvider.fontMain, 0.35f, labelScale);

        this.wallModTab.render(batch, alpha);
        this.wallModTab.renderText(batch, this.engine.game.assetProvider.fontMain, 0.35f, labelScale);

        this.roomTab.render(batch, alpha);
        this.roomTab.renderText(batch, this.engine.game.assetProvider.fontMain, 0.35f, labelScale);

        this.exportTab.render(batch, alpha);
        this.exportTab.renderText(batch, this.engine.game.assetProvider.fontMain, 0.35f, labelScale);

        this.economyTab.render(batch, alpha);
        this.economyTab.renderText(batch, this.engine.game.assetProvider.fontMain, 0.35f, labelScale);
        
    }

    /**
     * Creates the lists and all twelve views but no tab buttons. The views receive this
     * controller, so they can reach its fields, and init() has to follow before any input or
     * render call.
     */
    public AdminController(EngineController engine) {

        this.selectedPosts = new ArrayList<>();
        this.selectedResponses = new ArrayList<>();

        this.engine = engine;

        // primary views
        this.banView = new BanView(this.engine, this);
        this.roomView = new RoomView(this.engine, this);
        this.exportView = new ExportView(this.engine, this);
        this.economyView = new EconomyView(this.engine, this);

        this.vipView = new VipView(this.engine, this);

        // moderation views
        this.userModView = new UserModView(this.engine, this);
        this.userAutoView = new UserAutoView(this.engine, this);
        this.wallModView = new WallModView(this.engine, this);
        this.wallAutoView = new WallAutoView(this.engine, this);

        this.pushView = new MassPushView(this.engine, this);

        // per-object moderated content views
        this.wallModeratedView = new WallModeratedView(this.engine, this);
        this.userModeratedView = new UserModeratedView(this.engine, this);

        this.vipCountString = "";
        this.renderHotkeys = true;

    }

    /**
     * Calls init() on every view. It is called from init() after the tabs exist and the starter
     * lists have been requested.
     */
    private void initViews() {
        this.banView.init();
        this.roomView.init();
        this.exportView.init();
        this.economyView.init();
        this.vipView.init();
        this.userModView.init();
        this.userAutoView.init();
        this.wallModView.init();
        this.wallAutoView.init();
        this.pushView.init();
        this.wallModeratedView.init();
        this.userModeratedView.init();
    }

    /**
     * Lays the tabs out left to right along the top, each 8.5% of the screen wide with no spacing
     * between them. For a width of 1000, buttonWidth is 85 and the first tab starts at x 1, the
     * second at 86, the third at 171, and the twelfth (Economy) at 936. Every tab sits at y = 94%
     * of height and is 10% of height tall.
     */
    public void init() {

        // Turns on the ALL and GENERAL log focus areas in SmartLog when the admin screen is set
        // up.
        SmartLog.addFocus(SmartLog.LogFocus.ALL);
        SmartLog.addFocus(SmartLog.LogFocus.GENERAL);

        float buttonWidth = this.engine.width * 0.085f;
        float gap = this.engine.width * 0.001f;

        this.autoWallTab = new Button(this.engine, gap, this.engine.height * 0.94f, buttonWidth, this.engine.height * 0.1f, false);
        this.autoWallTab.setTexture(this.engine.game.assetProvider.buttonShaded);
        this.autoWallTab.setIconShrinker(0.2f);
        this.autoWallTab.setColor(new Color(0.1f, 0.1f, 1f, 1.0f));
        this.autoWallTab.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        this.autoWallTab.setWobbleReact(true);
        this.autoWallTab.setLabel("Auto Board");
        this.autoWallTab.setSound(this.engine.game.assetProvider.buttonSound);
        this.autoWallTab.setTogglable(true);
        this.autoWallTab.setTextAlignment(1);

        // gap now holds the running x position: each tab starts where the previous one ended.
        gap += buttonWidth;
        this.autoUserTab = new Button(this.engine, gap, this.engine.height * 0.94f, buttonWidth, this.engine.height * 0.1f, false);
        this.autoUserTab.setTexture(this.engine.game.assetProvider.buttonShaded);
        this.autoUserTab.setIconShrinker(0.2f);
        this.autoUserTab.setColor(new Color(0.1f, 0.1f, 1f, 1.0f));
        this.autoUserTab.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        this.autoUserTab.setWobbleReact(true);
        this.autoUserTab.setLabel("Auto User");
        this.autoUserTab.setSound(this.engine.game.assetProvider.buttonSound);
        this.autoUserTab.setTogglable(true);
        this.autoUserTab.setTextAlignment(1);

        gap += buttonWidth;
        this.wallModTab = new Button(this.engine, gap, this.engine.height * 0.94f, buttonWidth, this.engine.height * 0.1f, false);
        this.wallModTab.setTexture(this.engine.game.assetProvider.buttonShaded);
        this.wallModTab.setIconShrinker(0.2f);
        this.wallModTab.setColor(new Color(0.1f, 0.1f, 1f, 1.0f));
        this.wallModTab.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        this.wallModTab.setWobbleReact(true);
        this.wallModTab.setLabel("Board Reports");
        this.wallModTab.setSound(this.engine.game.assetProvider.buttonSound);
        this.wallModTab.setTogglable(true);
        this.wallModTab.setTextAlignment(1);

        gap += buttonWidth;
        this.userModTab = new Button(this.engine, gap, this.engine.height * 0.94f, buttonWidth, this.engine.height * 0.1f, false);
        this.userModTab.setTexture(this.engine.game.assetProvider.buttonShaded);
        this.userModTab.setIconShrinker(0.2f);
        this.userModTab.setColor(new Color(0.1f, 0.1f, 1f, 1.0f));
        this.userModTab.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        this.userModTab.setWobbleReact(true);
        this.userModTab.setLabel("User Reports");
        this.userModTab.setSound(this.engine.game.assetProvider.buttonSound);
        this.userModTab.setTogglable(true);
        this.userModTab.setTextAlignment(1);

        gap += buttonWidth;
        this.boardModeratedTab = new Button(this.engine, gap, this.engine.height * 0.94f, buttonWidth, this.engine.height * 0.1f, false);
        this.boardModeratedTab.setTexture(this.engine.game.assetProvider.buttonShaded);
        this.boardModeratedTab.setIconShrinker(0.2f);
        this.boardModeratedTab.setColor(new Color(0.1f, 0.1f, 1f, 1.0f));
        this.boardModeratedTab.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        this.boardModeratedTab.setWobbleReact(true);
        this.boardModeratedTab.setLabel("Board Mod");
        this.boardModeratedTab.setSound(this.engine.game.assetProvider.buttonSound);
        this.boardModeratedTab.setTogglable(true);
        this.boardModeratedTab.setTextAlignment(1);

        gap += buttonWidth;
        this.userModeratedTab = new Button(this.engine, gap, this.engine.height * 0.94f, buttonWidth, this.engine.height * 0.1f, false);
        this.userModeratedTab.setTexture(this.engine.game.assetProvider.buttonShaded);
        this.userModeratedTab.setIconShrinker(0.2f);
        this.userModeratedTab.setColor(new Color(0.1f, 0.1f, 1f, 1.0f));
        this.userModeratedTab.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        this.userModeratedTab.setWobbleReact(true);
        this.userModeratedTab.setLabel("User Mod");
        this.userModeratedTab.setSound(this.engine.game.assetProvider.buttonSound);
        this.userModeratedTab.setTogglable(true);
        this.userModeratedTab.setTextAlignment(1);

        gap += buttonWidth;
        this.banTab = new Button(this.engine, gap, this.engine.height * 0.94f, buttonWidth, this.engine.height * 0.1f, false);
        this.banTab.setTexture(this.engine.game.assetProvider.buttonShaded);
        this.banTab.setIconShrinker(0.2f);
        this.banTab.setColor(new Color(0.1f, 0.1f, 1f, 1.0f));
        this.banTab.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        this.banTab.setWobbleReact(true);
        this.banTab.setLabel("Search");
        this.banTab.setSound(this.engine.game.assetProvider.buttonSound);
        this.banTab.setTogglable(true);
        this.banTab.setTextAlignment(1);

        gap += buttonWidth;
        this.vipTab = new Button(this.engine, gap, this.engine.height * 0.94f, buttonWidth, this.engine.height * 0.1f, false);
        this.vipTab.setTexture(this.engine.game.assetProvider.buttonShaded);
        this.vipTab.setIconShrinker(0.2f);
        this.vipTab.setColor(new Color(0.1f, 0.1f, 1f, 1.0f));
        this.vipTab.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        this.vipTab.setWobbleReact(true);
        this.vipTab.setLabel("VIP");
        this.vipTab.setSound(this.engine.game.assetProvider.buttonSound);
        this.vipTab.setTogglable(true);
        this.vipTab.setTextAlignment(1);

        gap += buttonWidth;
        this.pushTab = new Button(this.engine, gap, this.engine.height * 0.94f, buttonWidth, this.engine.height * 0.1f, false);
        this.pushTab.setTexture(this.engine.game.assetProvider.buttonShaded);
        this.pushTab.setIconShrinker(0.2f);
        this.pushTab.setColor(new Color(0.1f, 0.1f, 1f, 1.0f));
        this.pushTab.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        this.pushTab.setWobbleReact(true);
        this.pushTab.setLabel("Push");
        this.pushTab.setSound(this.engine.game.assetProvider.buttonSound);
        this.pushTab.setTogglable(true);
        this.pushTab.setTextAlignment(1);

        gap += buttonWidth;
        this.roomTab = new Button(this.engine, gap, this.engine.height * 0.94f, buttonWidth, this.engine.height * 0.1f, false);
        this.roomTab.setTexture(this.engine.game.assetProvider.buttonShaded);
        this.roomTab.setIconShrinker(0.2f);
        this.roomTab.setColor(new Color(0.1f, 0.1f, 1f, 1.0f));
        this.roomTab.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        this.roomTab.setWobbleReact(true);
        this.roomTab.setLabel("Rooms");
        this.roomTab.setSound(this.engine.game.assetProvider.buttonSound);
        this.roomTab.setTogglable(true);
        this.roomTab.setTextAlignment(1);

        gap += buttonWidth;
        this.exportTab = new Button(this.engine, gap, this.engine.height * 0.94f, buttonWidth, this.engine.height * 0.1f, false);
        this.exportTab.setTexture(this.engine.game.assetProvider.buttonShaded);
        this.exportTab.setIconShrinker(0.2f);
        this.exportTab.setColor(new Color(0.1f, 0.1f, 1f, 1.0f));
        this.exportTab.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        this.exportTab.setWobbleReact(true);
        this.exportTab.setLabel("Export");
        this.exportTab.setSound(this.engine.game.assetProvider.buttonSound);
        this.exportTab.setTogglable(true);
        this.exportTab.setTextAlignment(1);

        gap += buttonWidth;
        this.economyTab = new Button(this.engine, gap, this.engine.height * 0.94f, buttonWidth, this.engine.height * 0.1f, false);
        this.economyTab.setTexture(this.engine.game.assetProvider.buttonShaded);
        this.economyTab.setIconShrinker(0.2f);
        this.economyTab.setColor(new Color(0.1f, 0.1f, 1f, 1.0f));
        this.economyTab.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        this.economyTab.setWobbleReact(true);
        this.economyTab.setLabel("Economy");
        this.economyTab.setSound(this.engine.game.assetProvider.buttonSound);
        this.economyTab.setTogglable(true);
        this.economyTab.setTextAlignment(1);

        // The back button gets its own size here, but render() moves it to 80% of width and 84% of
        // height every time it is shown.
        gap = this.engine.width * 0.75f;
        this.lastFocus = new Button(this.engine, gap, this.engine.height * 0.94f, this.engine.width * 0.16f, this.engine.height * 0.06f, false);
        this.lastFocus.setTexture(this.engine.game.assetProvider.buttonShaded);
        this.lastFocus.setIconShrinker(0.2f);
        this.lastFocus.setColor(new Color(0.1f, 0.1f, 1f, 1.0f));
        this.lastFocus.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        this.lastFocus.setWobbleReact(true);
        this.lastFocus.setLabel("");
        this.lastFocus.setSound(this.engine.game.assetProvider.buttonSound);
        this.lastFocus.setTextAlignment(1);

        // Starts on the User Reports view with that tab as the only active one. This must come
        // after all tabs are built, because setAllTabsDepressed() touches each of them.
        this.mode = AdminViewMode.MOD_USER;
        this.setAllTabsDepressed();
        this.userModTab.depressed = false;

        // The starter lists are requested before the views' init() calls run.
        this.engine.actionResolver.adminGetStarterLists();
        this.initViews();
    }

    public void setUserIDSelected(boolean value) {
        this.userIDSelected = value;
    }

    /**
     * Reflects userIDSelected, which idUpdate(), idUpdateVIP(), setUserIDSelected() and
     * clearFocus() change.
     */
    public boolean isUserSelected() { return this.userIDSelected; }

    /**
     * Slot 1 goes to focusUserVipAdmin1; every other value, including 0 or 3, goes to
     * focusUserVipAdmin2.
     */
    public void updateVipFocusUser(UserCGAdmin user, int slot) {
        if (slot == 1) {
            this.focusUserVipAdmin1 = user;
        } else {
            this.focusUserVipAdmin2 = user;
        }

    }

    public void updateAdminFocusPost(WallPostAdmin admin) {
        this.focusPost = admin;
    }

    public void updateAdminFocusResponse(WallResponseAdmin admin) {
        this.focusResponse = admin;
    }

    public void updateAdminFocusThread(WallThreadAdmin admin) {
        this.focusThread = admin;
    }

    public void clearVipFields() {
        this.vipView.schedulefieldClears();
    }

    /**
     * Handles one frame of input in this order: global hotkeys, then tab clicks, then the active
     * view, then the focus area, then any pending paste. A tab clicked this frame changes mode
     * before the view dispatch, so the new view gets input in the same frame.
     */
    public void updateInput(float delta) {

        this.keyboardFocusGrabbed = false;

        // The hotkey legend hides only on a touch after the engine reports the game initialised;
        // touches before that leave it shown.
        if (Gdx.input.isTouched() && this.engine.isGAME_INITIALIZED()) {
            this.renderHotkeys = false;
        }

        // isKeyPressed rather than isKeyJustPressed, so holding Escape at any time quits the app.
        // The return skips the rest of this frame's input.
        if (Gdx.input.isKeyPressed(Input.Keys.ESCAPE)) {
            Gdx.app.exit();
            return;
        }

        // TAB bans the focused user's UUID, passing the reason from the user moderation view. It
        // needs both a USER focus and a non-null focusUser; if either is missing, the same alert
        // is shown.
        if (Gdx.input.isKeyJustPressed(Input.Keys.TAB)) {
            if (this.focusObject == ObjectType.USER) {
                if (this.focusUser != null) {
                    this.engine.actionResolver.adminBanUserUuid(this.focusUser, this.userModView.getBanReason());
                } else {
                    this.engine.alertManager.alert("Focus on a user to ban UUID");
                }
            } else {
                this.engine.alertManager.alert("Focus on a user to ban UUID");
            }
        }

        // F2 mutes under the same two conditions as the TAB ban, and shows the matching alert
        // otherwise.
        if (Gdx.input.isKeyJustPressed(Input.Keys.F2)) {
            if (this.focusObject == ObjectType.USER) {
                if (this.focusUser != null) {
                    this.userModView.onMutePressed(true);
                } else {
                    this.engine.alertManager.alert("Focus on a user to mute");
                }
            } else {
                this.engine.alertManager.alert("Focus on a user to mute");
            }
        }

        if (Gdx.input.isKeyJustPressed(Input.Keys.F3)) {
            this.engine.actionResolver.adminTestIAPLookup();
        }

        // Left Shift jumps to the Search (BAN) view and searches the copied username. It does
        // nothing while the Rooms view is active.
        if (Gdx.input.isKeyJustPressed(Input.Keys.SHIFT_LEFT)) {
            // switch to search and look up the copied username
            if (this.mode != AdminViewMode.ROOM) {
                if (this.banView != null) {
                    this.setMode(AdminViewMode.BAN);
                    this.setAllTabsDepressed();
                    this.banTab.depressed = false;
                    this.banView.autoSearchUsername();
                }
            }
        }

        // An else-if chain, so at most one tab click is handled per frame, checked in this order
        // starting with Search. Each branch sets the mode, makes its tab the only active one and,
        // for some tabs, resets focus. Export, Rooms and Economy also clear every text focus field
        // first.
        if (banTab.checkInput()) {
            this.setMode(AdminViewMode.BAN);
            this.setAllTabsDepressed();
            this.banTab.depressed = false;
        } else if (this.pushTab.checkInput()) {
            this.setMode(AdminViewMode.PUSH_MESSAGING);
            this.setFocusObject(ObjectType.USER, false);
            this.setAllTabsDepressed();
            this.pushTab.depressed = false;
        } else if (this.userModTab.checkInput()) {
            this.setMode(AdminViewMode.MOD_USER);
            this.setFocusObject(ObjectType.USER, false);
            this.setAllTabsDepressed();
            this.userModTab.depressed = false;
        } else if (this.autoUserTab.checkInput()) {
            this.setMode(AdminViewMode.AUTO_USER);
            this.setFocusObject(ObjectType.USER, false);
            this.setAllTabsDepressed();
            this.autoUserTab.depressed = false;
        } else if (this.autoWallTab.checkInput()) {
            this.setMode(AdminViewMode.AUTO_WALL);
            this.setAllTabsDepressed();
            this.autoWallTab.depressed = false;
        } else if (this.wallModTab.checkInput()) {
            this.setMode(AdminViewMode.MOD_WALL);
            this.setAllTabsDepressed();
            this.wallModTab.depressed = false;
        } else if (this.boardModeratedTab.checkInput()) {
            this.setMode(AdminViewMode.MODERATED_BOARD);
            this.setAllTabsDepressed();
            this.boardModeratedTab.depressed = false;
        } else if (this.userModeratedTab.checkInput()) {
            this.setMode(AdminViewMode.MODERATED_USER);
            this.setAllTabsDepressed();
            this.userModeratedTab.depressed = false;
        } else if (this.vipTab.checkInput()) {
            this.setMode(AdminViewMode.VIP);
            this.setFocusObject(ObjectType.USER_VIP, false);
            this.setAllTabsDepressed();
            this.vipTab.depressed = false;
        } else if (this.exportTab.checkInput()) {
            this.setMode(AdminViewMode.EXPORT);
            this.setAllTabsDepressed();
            this.exportTab.depressed = false;
            this.clearFocus();
            this.setFocusObject(ObjectType.USER, false);
        } else if (this.roomTab.checkInput()) {
            this.setMode(AdminViewMode.ROOM);
            this.setAllTabsDepressed();
            this.roomTab.depressed = false;
            this.clearFocus();
            this.setFocusObject(ObjectType.ROOM_GROUP, false);
        } else if (this.economyTab.checkInput()) {
            this.setMode(AdminViewMode.ECONOMY);
            this.setAllTabsDepressed();
            this.economyTab.depressed = false;
            this.clearFocus();
            this.setFocusObject(ObjectType.USER, false);
        }

        // Sends input to the view for the current mode. The push view's updateInput takes no
        // delta.
        switch(this.mode) {
            case BAN:
                this.banView.updateInput(delta);
                break;
            case ROOM:
                this.roomView.updateInput(delta);
                break;
            case EXPORT:
                this.exportView.updateInput(delta);
                break;
            case ECONOMY:
                this.economyView.updateInput(delta);
                break;
            case MOD_USER:
                this.userModView.updateInput(delta);
                break;
            case AUTO_USER:
                this.userAutoView.updateInput(delta);
                break;
            case PUSH_MESSAGING:
                this.pushView.updateInput();
                break;
            case MOD_WALL:
                this.wallModView.updateInput(delta);
                break;
            case AUTO_WALL:
                this.wallAutoView.updateInput(delta);
                break;
            case MODERATED_BOARD:
                this.wallModeratedView.updateInput(delta);
                break;
            case MODERATED_USER:
                this.userModeratedView.updateInput(delta);
                break;
            case VIP:
                this.vipView.updateInput(delta);
                break;
        }

        // Uses the renderFocusArea value from the previous render(), so focus input is ignored in
        // views that draw no focus panel.
        if (this.renderFocusArea) {

            if (this.lastFocusObject != null) {
                if (this.lastFocusObject != this.focusObject) {
                    // check input to jump back to original focus
                    if (this.lastFocus.checkInput()) {
                        // Passing false clears lastFocusObject, so going back works one step only.
                        // For example, USER focused, then POST set with fromCache true, then back
                        // returns to USER and the button disappears.
                        this.setFocusObject(this.lastFocusObject, false);
                    }
                }
            }

            // Thread, post and response focus all go to the board moderation view and user focus
            // to the user moderation view. USER_VIP and ROOM_GROUP focus get no input here.
            if (this.focusObject == ObjectType.THREAD) {
                this.wallModView.updateInputWallFocus();
            } else if (this.focusObject == ObjectType.POST) {
                this.wallModView.updateInputWallFocus();
            } else if (this.focusObject == ObjectType.USER) {
                this.userModView.checkInputUserFocus();
            } else if (this.focusObject == ObjectType.RESPONSE) {
                this.wallModView.updateInputWallFocus();
            }
        }

        // The flag is cleared before acting, so each paste is handled once. It triggers a search
        // in the Search view or a paste handler in the VIP view; in other views it is just
        // dropped.
        if (this.contentJustPasted) {
            this.contentJustPasted = false;
            if  (this.mode == AdminViewMode.BAN) {
                this.banView.attemptSearch();
            }

            if (this.mode == AdminViewMode.VIP) {
                this.vipView.contentJustPasted();
            }
        }

    }

    public AdminViewMode getMode() {
        return mode;
    }

    /**
     * Any mode change closes the delete-user menus in the user moderation and search views, so a
     * menu left open in one view does not reappear later.
     */
    public void setMode(AdminViewMode mode) {
        this.mode = mode;
        if (this.userModView != null) {
            this.userModView.deleteUserOpen = false;
        }
        if (this.banView != null) {
            this.banView.deleteUserOpen = false;
        }
    }

    /**
     * fromCache true keeps the current focus as the back target; false removes any back target.
     * For example, with focus THREAD, setFocusObject(POST, true) leaves THREAD as lastFocusObject,
     * and render() shows "back to THREAD".
     */
    public void setFocusObject(ObjectType type, boolean fromCache) {

        if (fromCache) {
           this.lastFocusObject = this.focusObject;
        } else {
            this.lastFocusObject = null;
        }

        this.focusObject = type;
    }

    public ObjectType getFocusObject() {
        return this.focusObject;
    }

    /**
     * Deselects both the stored post wrappers and every slide in the board moderation scroller,
     * then empties the list, so the data and what is drawn stay in step.
     */
    public void clearSelectedPosts() {

        for (WallPostAdmin admin :
            this.selectedPosts) {
            admin.setSelected(false);
        }

        for (Pane pane :
                this.wallModView.scroller.getPanes()) {
            for (SlideBase base :
                    pane.getSlides()) {
                SlideWallPostAdmin localBase = (SlideWallPostAdmin) base;
                localBase.selected = false;
            }
        }

        this.selectedPosts.clear();
    }

    /**
     * Does the same as clearSelectedPosts for responses, over the same board moderation scroller.
     */
    public void clearSelectedResponses() {

        for (WallResponseAdmin admin :
                this.selectedResponses) {
            admin.setSelected(false);
        }

        for (Pane pane :
                this.wallModView.scroller.getPanes()) {
            for (SlideBase base :
                    pane.getSlides()) {
                SlideWallResponseAdmin localBase = (SlideWallResponseAdmin) base;
                localBase.selected = false;
            }
        }

        this.selectedResponses.clear();
    }

    /**
     * Resets only the typed user and room fields and their flags. focusObject, focusUser and the
     * post, thread and wall ids are left unchanged.
     */
    public void clearFocus() {
        this.focusUUID = "";
        this.focusUserID = "";
        this.focusName = "";
        this.focusRoomID = "";
        this.focusRoomName = "";

        this.uuidSelected = false;
        this.userIDSelected = false;
        this.nameSelected = false;
        this.roomIDSelected = false;
        this.roomNameSelected = false;

    }


    /**
     * The lookup methods below all follow one pattern: wipe the typed focus, store the one value
     * being searched (with its selected flag where there is one), then request the lookup through
     * actionResolver. No result is returned here.
     */
    public void idUpdate(String userID) {
        this.clearFocus();
        this.focusUserID = userID;
        this.userIDSelected = true;
        this.engine.actionResolver.adminIdLookup(userID);
    }

    public void idUpdateVIP(String userID, int vipIndex) {
        this.clearFocus();
        this.focusUserID = userID;
        this.userIDSelected = true;
        this.engine.actionResolver.adminIdLookupVIP(userID, vipIndex);
    }

    /**
     * Has no selected flag. Since clearFocus() leaves focusWallID and focusThreadID alone, these
     * ids stay set until a later call overwrites them.
     */
    public void idUpdateThread(String boardID, String threadID) {
        this.clearFocus();
        this.focusWallID = boardID;
        this.focusThreadID = threadID;
        this.engine.actionResolver.adminIdThreadLookup(boardID, threadID);
    }

    public void nameUpdate(String userName) {
        this.clearFocus();
        this.focusName = userName;
        this.nameSelected = true;
        this.engine.actionResolver.adminNameLookup(userName);
    }

    public void nameUpdateRoom(String name) {
        this.clearFocus();
        this.focusRoomName = name;
        this.roomNameSelected = true;
        this.engine.actionResolver.adminRoomNameLookup(name);
    }

    public void idUpdateRoom(String id) {
        this.clearFocus();
        this.focusRoomID = id;
        this.roomIDSelected = true;
        this.engine.actionResolver.adminRoomIdLookup(id);
    }

    public void nameUpdateVIP(String userName, int vipIndex) {
        this.clearFocus();
        this.focusName = userName;
        this.nameSelected = true;
        this.engine.actionResolver.adminNameLookupVIP(userName, vipIndex);
    }

    public void uuidUpdate(String uuid) {
        this.clearFocus();
        this.focusUUID = uuid;
        this.uuidSelected = true;
        this.engine.actionResolver.adminUuidLookup(uuid);
    }

    /**
     * Marks all twelve mode tabs as inactive. Callers then clear depressed on one tab to make it
     * the active one.
     */
    public void setAllTabsDepressed() {
        this.pushTab.depressed = true;
        this.userModTab.depressed = true;
        this.banTab.depressed = true;
        this.roomTab.depressed = true;
        this.exportTab.depressed = true;
        this.vipTab.depressed = true;
        this.autoUserTab.depressed = true;
        this.autoWallTab.depressed = true;
        this.economyTab.depressed = true;
        this.wallModTab.depressed = true;
        this.boardModeratedTab.depressed = true;
        this.userModeratedTab.depressed = true;
    }

    /**
     * Opens the batch itself and closes it at the end, so everything drawn here must happen
     * between those two calls. Tabs are drawn first so the view and panels draw on top of them.
     */
    public void render(SpriteBatch batch, float alpha) {
        batch.begin();

        this.drawTabs(batch, alpha);

        // Reset every frame. Each branch of the mode switch then decides whether the focus stats
        // panel is drawn, and updateInput() reads the same value next frame.
        this.renderFocusArea = false;

        // Stats panels start at 56% of screen width, and their y argument is -8% of the smaller
        // screen side.
        float rightStatsX = this.engine.width * 0.56f;

        switch(this.mode) {
            case BAN:
                this.banView.render(batch, alpha);
                this.renderFocusArea = true;
                break;

            case ROOM:
                this.roomView.render(batch, alpha);
                this.renderFocusArea = true;
                break;

            case EXPORT:
                this.exportView.render(batch, alpha);
                this.renderFocusArea = false;
                break;

            case ECONOMY:
                this.economyView.render(batch, alpha);
                this.renderFocusArea = false;
                break;

            case MOD_USER:
                this.userModView.render(batch, alpha);
                this.renderFocusArea = true;
                break;

            case AUTO_USER:
                this.userAutoView.render(batch, alpha);
                this.renderFocusArea = true;
                break;

            case PUSH_MESSAGING:
                this.pushView.render(batch, alpha);
                break;

            case MOD_WALL:
                this.wallModView.render(batch, alpha);
                this.renderFocusArea = true;
                break;

            case AUTO_WALL:
                this.wallAutoView.render(batch, alpha);
                this.renderFocusArea = true;
                break;
            case MODERATED_BOARD:
                this.wallModeratedView.render(batch, alpha);
                this.renderFocusArea = true;
                break;
            case MODERATED_USER:
                this.userModeratedView.render(batch, alpha);
                this.renderFocusArea = true;
                break;
            case VIP:
                this.vipView.render(batch, alpha);
                this.renderFocusArea = true;
                break;

        }

        if (this.renderFocusArea) {
            if (this.focusObject == ObjectType.THREAD) {

                this.wallModView.drawThreadStats(batch, alpha, rightStatsX, this.engine.mindim * -0.08f);

            } else if (this.focusObject == ObjectType.POST) {

                this.wallModView.drawPostStats(batch, alpha, rightStatsX, this.engine.mindim * -0.08f);

            } else if (this.focusObject == ObjectType.RESPONSE) {

                this.wallModView.drawResponseStats(batch, alpha, rightStatsX, this.engine.mindim * -0.08f);

            } else if (this.focusObject == ObjectType.USER) {

                this.engine.adminController.banView.renderUserFocus(batch, alpha, rightStatsX, this.engine.mindim * -0.08f);

            } else if (this.focusObject == ObjectType.USER_VIP) {

                // The VIP stats draw 10% of width further left than the other panels; for a width
                // of 1000 that is x 460 instead of 560.
                this.engine.adminController.vipView.drawUserStats(batch, alpha, rightStatsX - (this.engine.width * 0.1f), this.engine.mindim * -0.08f);
            }

            // The back button shows only when a back target exists and differs from the current
            // focus. It is labelled with the enum name, for example "back to USER".
            if (this.lastFocusObject!= null) {
                if (this.lastFocusObject != this.focusObject) {
                    this.lastFocus.set(rightStatsX + (this.engine.width * 0.24f), this.engine.height * 0.84f);
                    this.lastFocus.setLabel("back to " + this.lastFocusObject.name());
                    this.engine.game.assetProvider.fontMain.getData().setScale(this.engine.game.assetProvider.fontScaleXXSmall * 0.85f);
                    this.engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 0, 1.0f);
                    this.lastFocus.render(batch, alpha);
                    this.lastFocus.renderText(batch, this.engine.game.assetProvider.fontMain, 0.75f, this.engine.game.assetProvider.fontScaleXXSmall);
                }
            }
        }

        // Draws the hotkey legend in faint grey (alpha 0.3) down the right side until the first
        // touch turns renderHotkeys off.
        if (this.renderHotkeys) {
            this.engine.game.assetProvider.fontMain.setColor(0.5f, 0.5f, 0.5f, 0.3f);
            this.engine.game.assetProvider.fontMain.getData().setScale(this.engine.game.assetProvider.fontScaleXXSmall);
            this.engine.game.assetProvider.fontMain.draw(batch, "HOTKEYS", this.engine.width * 0.8f, this.engine.height * 0.76f, this.engine.width * 0.18f, 10, true);

            this.engine.game.assetProvider.fontMain.getData().setScale(this.engine.game.assetProvider.fontScaleXXSmall * 0.8f);
            this.engine.game.assetProvider.fontMain.draw(batch, "TAB  --  ban uuid", this.engine.width * 0.8f, this.engine.height * 0.71f, this.engine.width * 0.28f, 10, true);
            this.engine.game.assetProvider.fontMain.draw(batch, "F2  --  mute user", this.engine.width * 0.8f, this.engine.height * 0.68f, this.engine.width * 0.28f, 10, true);
            this.engine.game.assetProvider.fontMain.draw(batch, "CTRL  --  paste and search", this.engine.width * 0.8f, this.engine.height * 0.65f, this.engine.width * 0.28f, 10, true);
            this.engine.game.assetProvider.fontMain.draw(batch, "SHIFT  --  search copied username", this.engine.width * 0.8f, this.engine.height * 0.62f, this.engine.width * 0.28f, 10, true);
        }

        batch.end();
    }

    /**
     * Re-runs init() on each view that exists so the views lay out again for the new size. The tab
     * buttons keep the positions computed in init().
     */
    public void resize() {
        if (this.banView != null ){
            this.banView.init();
        }

        if (this.roomView != null) {
            this.roomView.init();
        }

        if (this.exportView != null) {
            this.exportView.init();
        }

        if (this.economyView != null) {
            this.economyView.init();
        }

        if (this.vipView != null) {
            this.vipView.init();
        }

        if (this.userModView != null) {
            this.userModView.init();
        }

        if (this.wallModView != null) {
            this.wallModView.init();
        }

        if (this.wallAutoView != null) {
            this.wallAutoView.init();
        }

        if (this.pushView != null) {
            this.pushView.init();
        }

        if (this.userAutoView != null) {
            this.userAutoView.init();
        }

        if (this.wallModeratedView != null) {
            this.wallModeratedView.init();
        }

        if (this.userModeratedView != null) {
            this.userModeratedView.init();
        }
    }

    /**
     * Asks the action resolver to destroy the query manager, then calls onDispose() on the auto
     * board view; no other view gets a dispose call here.
     */
    public void dispose() {
        this.engine.actionResolver.adminDestroyQueryManager();

        if (this.wallAutoView != null) {
            this.wallAutoView.onDispose();
        }
    }
}
