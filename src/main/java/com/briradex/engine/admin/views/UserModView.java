/*
 * Runs the moderation screen of the admin tool: a paged grid of flagged users, a right-click
 * context menu, and a panel of ban, mute and delete actions for the user in focus. init builds
 * every widget and must run before any render or input call. Each frame, updateInput and
 * checkInputUserFocus read the mouse and buttons, and render and drawUserDeleteButtons draw the
 * same widgets. Choosing a flag type or a page asks engine.actionResolver for a lookup, and the
 * results come back through scheduleGridUpdate into gridUsers. selectedUsers is always rebuilt
 * from the selected flags of the users in gridUsers, and the context menu and counters read from
 * it.
 */
package com.briradex.engine.admin.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.UserCGAdmin;
import com.briradex.engine.input.InputField;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no logic of its own outside these methods. Every widget field stays null until init runs,
 * and its layout is given as fractions of engine.width, engine.height or engine.mindim, so it
 * scales with the screen.
 */
public class UserModView {

    /**
     * Shared engine; supplies the screen size, the asset provider's font and textures, the alert
     * popups and actionResolver, which carries out every server-side admin action.
     */
    EngineController engine;
    /**
     * Holds the user in focus (focusUser, focusUserAdmin) and the keyboardFocusGrabbed flag that
     * the input fields and grid input both check.
     */
    AdminController admin;

    /**
     * Tab buttons for the flag categories. Pressing one sets focusFlagType, resets to page 0 and
     * marks the other tabs depressed.
     */
    Button topFlagsPicture;
    Button topFlagsExplicit;
    Button topFlagsRude;
    Button topFlagsAll;
    Button topBlockedBy;
    Button selectAll;
    Button last;
    Button next;
    /**
     * Last state set by the select-all toggle. Paging and tab changes do not reset it, so the next
     * press of select all flips from this stored value, not from what the grid shows.
     */
    boolean allSelected;

    /**
     * Action buttons for the focused user. init gives them a size and a starting spot, and
     * drawUserDeleteButtons moves them every frame relative to its offsets.
     */
    Button banUUID;
    Button muteButton;
    Button muteButtonSoft;
    Button unmuteButton;
    Button scramblePassword;
    Button banIMEI;
    Button banEmail;
    Button clearKicklist;
    Button banGsfId;
    Button banDeviceModel;
    Button banFingerprint;
    Button banFingerprintNoEmail;
    Button banSerial;
    /**
     * Free-text reason sent with every ban request. It is capped at 35 characters and can be
     * prefilled from the flag type by updateBanReason.
     */
    InputField banReason;
    Button deleteUser;
    /**
     * Hours typed for a mute. init prefills it with 168, and onMutePressed parses it when a mute
     * button is pressed.
     */
    InputField muteTimeInput;

    /**
     * iOS token buttons, each placed and polled like the others. Only the ban and unban pair lead
     * to requests.
     */
    Button scheduleBanIosToken;
    Button scheduleUnbanIosToken;
    Button unscheduleBanIosToken;
    Button banIosToken;
    Button unbanIosToken;
    Button deletePic;
    Button reloadBanCache;
    /**
     * Caption drawn to the left of banReason, right-aligned inside its own box so its text ends
     * next to the field.
     */
    Label banReasonLabel;

    Button search;

    /**
     * Screen rectangle of the right-click menu, in y-up coordinates. Left clicks outside it close
     * the menu, and it sets where the menu pane is drawn.
     */
    Rectangle menuBounds;

    /**
     * Context menu entries. All are built in initMenu at size 1x1 and only get their real spot and
     * size when openRightClickMenu runs.
     */
    Button menuFocus;
    Button menuBan;
    Button menuDeletePic;
    Button menuDeleteReport;
    Button menudeleteAllReports;

    /**
     * Red second-column menu entries, laid out beside the first column in openRightClickMenu.
     */
    Button menuBanUUID;
    Button menuBanEmail;
    Button menuBanIMEI;

    /**
     * Flag category currently browsed. It starts as GENERAL, which blocks paging. It picks which
     * count render shows under each avatar and which type the report deletions use.
     */
    AdminController.FlagType focusFlagType;

    /**
     * Zero-based page index sent with every lookup; renderMod shows it plus one.
     */
    int currentPage;

    /**
     * Fields that init styles together. init itself adds none to it.
     */
    List<InputField> inputFields;

    /**
     * Side length of each grid avatar, 7% of the smaller screen dimension. The grid spacing and
     * highlight sizes are multiples of it.
     */
    float gridAvatarWidth;

    /**
     * Set by schedulefieldClears and checked at the start of each render.
     */
    boolean fieldClearScheduled;
    /**
     * True while the delete confirmation is shown. Then the Yes/No pair replaces the DELETE USER
     * button in both input and drawing. Closing the menu also clears it.
     */
    boolean isDeleteUserOpen;
    Button deleteUserYes;
    Button deleteUserNo;
    public boolean deleteUserOpen;
    /**
     * Users shown in the grid, in display order. scheduleGridUpdate replaces the whole list
     * reference.
     */
    List<UserCGAdmin> gridUsers;
    /**
     * The users of gridUsers whose selected flag is set, in grid order. Only updateSelectedList
     * and its callers change it, and the menu actions use element 0 as "the" user.
     */
    List<UserCGAdmin> selectedUsers;

    /**
     * Visibility flags for the context menu and its sub-menus. hideMenu clears all three at once.
     */
    boolean menuVisible;
    boolean menuBanVisible;
    boolean menuBanCheckVisible;


    /**
     * Only stores the controllers and makes empty lists. No widget exists until init is called, so
     * render or updateInput before init would hit null fields.
     */
    public UserModView(EngineController engine, AdminController adminController) {
        this.engine = engine;
        this.admin = adminController;

        this.gridUsers = new ArrayList<UserCGAdmin>();
        this.selectedUsers = new ArrayList<>();
    }

    /**
     * Deselects every user in selectedUsers, then rebuilds the list from gridUsers. After
     * scheduleGridUpdate swaps the grid, this also turns off the users of the old page, because
     * selectedUsers still refers to them.
     */
    private void clearSelectedList() {

        for (UserCGAdmin u : selectedUsers) {
            u.setSelected(false);
        }
        updateSelectedList();
    }

    /**
     * Creates the context menu buttons with placeholder 1x1 bounds. The rectangle made here is
     * replaced by openRightClickMenu before the menu is first shown.
     */
    private void initMenu() {
        menuBounds = new Rectangle(0, 0, engine.mindim * .2f, engine.mindim * .35f);

        // Neutral background for the first-column entries. lightRed marks the ban entries in the
        // second column.
        Color lightGray = new Color(.92f, .92f, .92f, 1f);

        Color lightRed = new Color(1f, .9f, .9f, 1f);

        menuFocus = new Button(engine, 0, 0, 1, 1, false);
        menuFocus.setTexture( engine.game.assetProvider.button);
        menuFocus.setIconShrinker(0.2f);
        menuFocus.setColor(lightGray);
        menuFocus.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        menuFocus.setWobbleReact(true);
        menuFocus.setLabel("Focus");
        menuFocus.setSound( engine.game.assetProvider.buttonSound);
        menuFocus.setTextAlignment(Align.topLeft);

        menuBan = new Button(engine, 0, 0, 1, 1, false);
        menuBan.setTexture( engine.game.assetProvider.button);
        menuBan.setIconShrinker(0.2f);
        menuBan.setColor(lightGray);
        menuBan.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        menuBan.setWobbleReact(true);
        menuBan.setLabel("Ban");
        menuBan.setSound( engine.game.assetProvider.buttonSound);
        menuBan.setTextAlignment(Align.topLeft);


        menuDeletePic = new Button(engine, 0, 0, 1, 1, false);
        menuDeletePic.setTexture( engine.game.assetProvider.button);
        menuDeletePic.setIconShrinker(0.2f);
        menuDeletePic.setColor(lightGray);
        menuDeletePic.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        menuDeletePic.setWobbleReact(true);
        menuDeletePic.setLabel("Delete Picture");
        menuDeletePic.setSound( engine.game.assetProvider.buttonSound);
        menuDeletePic.setTextAlignment(Align.topLeft);


        menuDeleteReport = new Button(engine, 0, 0, 1, 1, false);
        menuDeleteReport.setTexture( engine.game.assetProvider.button);
        menuDeleteReport.setIconShrinker(0.2f);
        menuDeleteReport.setColor(lightGray);
        menuDeleteReport.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        menuDeleteReport.setWobbleReact(true);
        menuDeleteReport.setLabel("Delete Report");
        menuDeleteReport.setSound( engine.game.assetProvider.buttonSound);
        menuDeleteReport.setTextAlignment(Align.topLeft);


        menudeleteAllReports = new Button(engine, 0, 0, 1, 1, false);
        menudeleteAllReports.setTexture( engine.game.assetProvider.button);
        menudeleteAllReports.setIconShrinker(0.2f);
        menudeleteAllReports.setColor(lightGray);
        menudeleteAllReports.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        menudeleteAllReports.setWobbleReact(true);
        menudeleteAllReports.setLabel("Delete All Reports");
        menudeleteAllReports.setSound( engine.game.assetProvider.buttonSound);
        menudeleteAllReports.setTextAlignment(Align.topLeft);

        menuBanIMEI = new Button(engine, 0, 0, 1, 1, false);
        menuBanIMEI.setTexture( engine.game.assetProvider.button);
        menuBanIMEI.setIconShrinker(0.2f);
        menuBanIMEI.setColor(lightRed);
        menuBanIMEI.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        menuBanIMEI.setWobbleReact(true);
        menuBanIMEI.setLabel("Ban IMEI");
        menuBanIMEI.setSound( engine.game.assetProvider.buttonSound);
        menuBanIMEI.setTextAlignment(Align.topLeft);


        menuBanUUID = new Button(engine, 0, 0, 1, 1, false);
        menuBanUUID.setTexture( engine.game.assetProvider.button);
        menuBanUUID.setIconShrinker(0.2f);
        menuBanUUID.setColor(lightRed);
        menuBanUUID.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        menuBanUUID.setWobbleReact(true);
        menuBanUUID.setLabel("Ban UUID");
        menuBanUUID.setSound( engine.game.assetProvider.buttonSound);
        menuBanUUID.setTextAlignment(Align.topLeft);


        menuBanEmail = new Button(engine, 0, 0, 1, 1, false);
        menuBanEmail.setTexture( engine.game.assetProvider.button);
        menuBanEmail.setIconShrinker(0.2f);
        menuBanEmail.setColor(lightRed);
        menuBanEmail.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        menuBanEmail.setWobbleReact(true);
        menuBanEmail.setLabel("Ban Email");
        menuBanEmail.setSound( engine.game.assetProvider.buttonSound);
        menuBanEmail.setTextAlignment(Align.topLeft);
    }


    /**
     * Shows the ban sub-menu and closes any open delete confirmation, so the two never show
     * together.
     */
    private void openMenuBan() {
        menuBanVisible = true;
        isDeleteUserOpen = false;
    }

    private void openMenuBanCheck() {
        menuBanCheckVisible = true;
    }

    /**
     * Opens the context menu with its top-left corner at the click point (x, y in y-up screen
     * coordinates) and lays out its entries in two columns, each entry one row height (oh) below
     * the one before. Example with mindim 1000 and a click at (300, 600): w=190, h=250, so
     * bounds=(300, 350, 418, 250). oh=40, bup=587.5, b1left=320.9, Focus sits at y 547.5, and Ban,
     * Delete Picture, Delete Report and Delete All Reports follow at 507.5, 467.5, 427.5 and
     * 387.5. The second column starts at x 548.9.
     */
    private void openRightClickMenu(float x, float y) {

        menuVisible = true;

        //set menu bounds
        float w = 0.19f * engine.mindim;
        float h = engine.mindim * 0.25f;
        // The menu hangs down from the click, so its bottom edge is y - h, and its width of 2.2
        // column widths makes room for both columns.
        menuBounds.set(x, y - h, w * 2.2f, h);

        //norm offsets
        float oh = engine.mindim * .04f;
        float bup = menuBounds.y + menuBounds.height * .95f;
        float b1left = menuBounds.x + menuBounds.width * .05f;
        // Second column starts 1.2 column widths right of the first, which leaves a 0.2w gap.
        float b2left = b1left + 1.2f * w;

        float a1 = menuBounds.y + menuBounds.height * .95f;
        float a2 = a1 + - oh;
        menuFocus.set(b1left, a2, w, oh, false);

        // Entries under Focus are shifted right by a small indent so they read as grouped under
        // it.
        float indentLeft = b1left + engine.mindim * .007f;
        float b1 = a2 - oh;
        menuBan.set(indentLeft, b1, w, oh, false);

        float c1 = b1 - oh;
        menuDeletePic.set(indentLeft, c1, w, oh, false);

        float d1 = c1 - oh;
        menuDeleteReport.set(indentLeft, d1, w, oh, false);

        float e1 = d1 - oh;
        menudeleteAllReports.set(indentLeft, e1, w, oh, false);

        float ban1 = bup - oh;
        menuBanIMEI.set(b2left, ban1, w, oh, false);

        float ban2 = ban1 - oh;
        menuBanUUID.set(b2left, ban2, w, oh, false);

        float ban3 = ban2 - oh;
        menuBanEmail.set(b2left, ban3, w, oh, false);
    }

    /**
     * Draws the pane behind the menu and the labels of the first-column entries, in black at the
     * smallest font scale. It is called last in render so the menu sits on top of the grid.
     */
    private void renderMenu(SpriteBatch spriteBatch, float delta) {

        if (menuVisible) {
            spriteBatch.setColor(Color.WHITE);

            spriteBatch.draw(engine.game.assetProvider.pane, menuBounds.x, menuBounds.y, menuBounds.width, menuBounds.height);
            AssetProviderBase s = this.engine.game.assetProvider; //style
            // The font object is shared across the app, so its color and scale are set here before
            // drawing the menu text, not taken from whatever was drawn before.
            s.fontMain.setColor(Color.BLACK);
            s.fontMain.getData().setScale(s.fontScaleXXSmall);

            this.menuFocus.render(spriteBatch, delta);
            this.menuFocus.renderText(spriteBatch, s.fontMain, 0.75f, s.fontScaleXXSmall);

            this.menuDeletePic.render(spriteBatch, delta);
            this.menuDeletePic.renderText(spriteBatch, s.fontMain, 0.75f, s.fontScaleXXSmall);

            this.menuDeleteReport.render(spriteBatch, delta);
            this.menuDeleteReport.renderText(spriteBatch, s.fontMain, 0.75f, s.fontScaleXXSmall);

            this.menudeleteAllReports.render(spriteBatch, delta);
            this.menudeleteAllReports.renderText(spriteBatch, s.fontMain, 0.75f, s.fontScaleXXSmall);
        }

    }

    /**
     * Handles presses on the context menu entries while it is open. Focus and Delete Picture act
     * on the first selected user and close the menu. Both report-deletion entries send their
     * server calls on a new background thread, so the render thread does not wait on them.
     */
    private void updateInputMenu(float delta) {
        if (this.menuFocus.checkInput()) {

            // With nothing selected the press does nothing but close the menu.
            if (selectedUsers.size() > 0) {

                UserCGAdmin u = selectedUsers.get(0);
                if (u != null) {
                    // idUpdate takes the id as a string, so the numeric id is joined to an empty
                    // string first.
                    this.admin.idUpdate(u.user.id+"");
                    this.admin.setFocusObject(AdminController.ObjectType.USER, false);
                }
            }

            hideMenu();
        }

        if (this.menuDeletePic.checkInput()) {
            if (selectedUsers.size() > 0) {

                UserCGAdmin u = selectedUsers.get(0);
                if (u != null) {
                    this.engine.actionResolver.adminDeletePic(u.user.id);
                } else {
                    this.engine.alertManager.alert("No user selected!");
                }

            }
            hideMenu();
        }

        // Deletes the reports of the current flag type for every selected user, one call per user,
        // on a new thread for each press.
        if (this.menuDeleteReport.checkInput()) {

            if (selectedUsers.size() > 0) {

                // The anonymous Runnable needs a final reference. This variable holds a copy of
                // selectedUsers, and the flag type is taken when the item is pressed.
                final List<UserCGAdmin> fSelectedUsers = new ArrayList<>(selectedUsers);
                // Captured now, so a tab change while the thread runs does not change which report
                // type is deleted.
                final AdminController.FlagType fReportFlagType = this.focusFlagType;

                if (fSelectedUsers != null) {
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            deleteReport(fSelectedUsers, fReportFlagType);
                        }
                    });

                    thread.start();
                }
            }
        }

        // Sends one request for the current flag type with the fixed value -99 in place of a user
        // id. It does not check the selection.
        if (this.menudeleteAllReports.checkInput()) {

            final AdminController.FlagType fFlagType = this.focusFlagType;
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    engine.actionResolver.adminDeleteReport(fFlagType, -99);
                }
            });

            thread.start();
        }

    }

    /**
     * Rebuilds selectedUsers from scratch by scanning gridUsers in order and keeping each user
     * whose selected flag is set. The list therefore always matches the flags of the users now in
     * the grid, whatever it held before.
     */
    private void updateSelectedList() {
        selectedUsers.clear();
        for (UserCGAdmin a : gridUsers) {
            if (a.isSelected()) {
                selectedUsers.add(a);
            } else if (selectedUsers.contains(a)) {
                selectedUsers.remove(a);
            }
        }
    }

    /**
     * Polls the focused-user panel once per frame: first the two text fields, then the delete
     * confirmation, then every action button. It returns at once when no user is in focus, so
     * onMutePressed and the other action calls can rely on admin.focusUser being non-null here.
     */
    public void checkInputUserFocus() {

        if (this.admin.focusUser == null) return;

        // A field that reports it took the keyboard sets the shared flag, and updateInput then
        // skips its grid and tab handling. This method only ever sets the flag, never clears it.
        if (this.banReason.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)) {
            admin.keyboardFocusGrabbed = true;
        }
        if (this.muteTimeInput.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)) {
            admin.keyboardFocusGrabbed = true;
        }

        if (this.admin.focusUser != null) {

            // Two-step delete: the first press of DELETE USER only opens the confirmation, and the
            // deletion is sent only when DELETE is pressed while it is open. Nah just closes it.
            if (this.isDeleteUserOpen) {
                if (this.deleteUserNo.checkInput()) {
                    clearDeleteMenu();
                }
                if (this.deleteUserYes.checkInput()) {
                    // focusUser.id is a string here and is parsed to int, so a non-numeric id
                    // throws NumberFormatException out of this method.
                    engine.actionResolver.adminDeleteUser(Integer.parseInt(this.admin.focusUser.id));
                    engine.alertManager.alert("Deleting User");
                    clearDeleteMenu();
                }
            } else {
                if (this.deleteUser.checkInput()) {
                    this.isDeleteUserOpen = true;
                }
            }

        }

        //we have a focused user, process more button inputs
        if (this.admin.focusUser != null) {

            if (this.scramblePassword.checkInput()) {
                engine.actionResolver.adminScramblePassword(this.admin.focusUser);
            }

            if (this.banUUID.checkInput()) {
                // Each ban button sends the focused user together with the current text of
                // banReason, which may be empty.
                engine.actionResolver.adminBanUserUuid(this.admin.focusUser, banReason.getContent());
            }

            if (this.banIMEI.checkInput()) {
                engine.actionResolver.adminBanUserImei(this.admin.focusUser, banReason.getContent());
            }

            if (this.banEmail.checkInput()) {
                engine.actionResolver.adminBanUserEmail(this.admin.focusUser, banReason.getContent());
            }

            if (this.banGsfId.checkInput()) {
                engine.actionResolver.adminBanUserGsfId(this.admin.focusUser, banReason.getContent());
            }

            if (this.banDeviceModel.checkInput()) {
                engine.actionResolver.adminBanUserDeviceModel(this.admin.focusUser, banReason.getContent());
            }

            if (this.banFingerprint.checkInput()) {
                engine.actionResolver.adminBanUserFingerprint(this.admin.focusUser, banReason.getContent());
            }

            if (this.banFingerprintNoEmail.checkInput()) {
                engine.actionResolver.adminBanUserFprintSpecial(this.admin.focusUser, banReason.getContent());
                engine.alertManager.alert("ban fingerprint no email");
            }

            if (this.banSerial.checkInput()) {
                engine.actionResolver.adminBanUserSerial(this.admin.focusUser, banReason.getContent());
            }

            //these buttons are polled but trigger no action
            this.scheduleBanIosToken.checkInput();
            this.scheduleUnbanIosToken.checkInput();
            this.unscheduleBanIosToken.checkInput();

            // Bans the user's last iOS device token. It refuses when no token is stored or the
            // user's ios_token_bit0 flag already shows a ban, and otherwise sends the ban and also
            // schedules it.
            if (this.banIosToken.checkInput()) {
                if (admin.focusUser.last_ios_device_token.length() < 1) {
                    engine.alertManager.alert("No iOS device token!");
                } else if (admin.focusUser.ios_token_bit0) {
                    //already banned
                    engine.alertManager.alert("iOS device already banned (bit0 is true)");
                } else {
                    engine.alertManager.alert("Banning iOS device...");
                    engine.actionResolver.adminBanIosToken(admin.focusUser.last_ios_device_token, admin.focusUser, true, banReason.getContent());

                    //also schedule it in case user gets muted:

                    engine.actionResolver.adminScheduleBan(admin.focusUser, true, true);
                }
            }

            // Mirror of the ban branch: it sends the unban and a scheduled unban only when a token
            // exists and ios_token_bit0 is true. If the flag is false, only the alert is shown.
            if (this.unbanIosToken.checkInput()) {
                if (admin.focusUser.last_ios_device_token.length() < 1) {
                    engine.alertManager.alert("No iOS device token!");
                } else if (!admin.focusUser.ios_token_bit0) {
                    //already un-banned
                    engine.alertManager.alert("iOS device isn't current'y banned, but scheduling a request anyway (in case muted)");
                } else {
                    engine.alertManager.alert("Un-banning iOS device...");
                    engine.actionResolver.adminBanIosToken(admin.focusUser.last_ios_device_token, admin.focusUser, false, banReason.getContent());

                    //also schedule it in case user gets muted:

                    engine.actionResolver.adminScheduleBan(admin.focusUser, false, true);
                }
            }

            if (this.muteButton.checkInput()) {
                onMutePressed(true);
            }
            // Unmute is offered only when the admin copy of the user shows mutedForHours above 0.
            // It sends -1 as the hour count and false for the full-mute flag.
            if (this.unmuteButton.checkInput()) {
                if (admin.focusUserAdmin.userTracker.mutedForHours > 0) {
                    engine.actionResolver.adminMuteUser(admin.focusUser, -1, false);
                    engine.alertManager.alert("User submitted to un-mute queue");
                } else {
                    engine.alertManager.alert("User isn't muted, can't unmute!");
                }
            }

            // The soft and full mute differ only in the flag passed to onMutePressed, which reads
            // the same hours field.
            if (this.muteButtonSoft.checkInput()) {
                onMutePressed(false);
            }

            if (this.reloadBanCache.checkInput()) {
                engine.actionResolver.adminReloadBanCache();
                engine.alertManager.alert("Ban cache reload submitted to queue");
            }

            if (this.clearKicklist.checkInput()) {
                engine.actionResolver.adminClearKicklist();
                engine.alertManager.alert("Kicklist force clearing within 1 minute");
            }

            // Uses the focused user, unlike the menu entry, which uses the first grid selection.
            // The id is parsed from its string form.
            if (this.deletePic.checkInput()) {
                if (this.admin.focusUser != null) {
                    engine.actionResolver.adminDeletePic(Integer.parseInt(this.admin.focusUser.id));
                } else {
                    engine.alertManager.alert("No user selected!");
                }
            }
        }
    }

    public void clearBanReason() {
        this.banReason.setContent("");
    }

    /**
     * Closes only the delete confirmation; hideMenu also closes it along with the menus.
     */
    public void clearDeleteMenu() {
        isDeleteUserOpen = false;
    }

    /**
     * Sends one report deletion per user, all with the flag type current at the time of the call.
     * Unlike the private overload, it runs on the caller's thread.
     */
    public void deleteReport(List<UserCGAdmin> users) {

        for (UserCGAdmin us : users) {
            engine.actionResolver.adminDeleteReport(this.focusFlagType, us.user.id);
        }
    }

    /**
     * Runs on the background thread started from the menu. It only reads its arguments, which are
     * a copied list and a captured flag type, so it does not touch the view's changing fields.
     */
    private void deleteReport(List<UserCGAdmin> users, AdminController.FlagType flagType) {
        for (UserCGAdmin us : users) {
            engine.actionResolver.adminDeleteReport(flagType, us.user.id);
        }
    }

    /**
     * Places every focused-user widget at fixed fractions of the screen plus the given offsets,
     * then draws them if a user is in focus. Positions are set every call, before drawing, so the
     * widgets follow the offsets. Example with a 1000x800 screen and offsets (100, 50): muteButton
     * goes to (310, 122) and banReason to (380, 194). Negative fractions put the device and iOS
     * buttons left of the offset origin.
     */
    public void drawUserDeleteButtons(SpriteBatch spriteBatch, float delta, float xOffset, float yOffset) {
        float baseX;
        float baseY;

        baseX = engine.width * 0.21f;
        baseY = engine.height * 0.09f;
        this.muteButton.set(baseX + xOffset, baseY + yOffset);

        baseX = engine.width * 0.28f;
        baseY = engine.height * 0.09f;
        this.muteButtonSoft.set(baseX + xOffset, baseY + yOffset);

        baseX = engine.width * 0.35f;
        baseY = engine.height * 0.09f;
        this.unmuteButton.set(baseX + xOffset, baseY + yOffset);

        baseX = engine.width * -0.01f;
        baseY = engine.height * 0.09f;
        this.scramblePassword.set(baseX + xOffset, baseY + yOffset);


        baseX = engine.width * 0.00f;
        baseY = engine.height * 0.14f;
        this.banIMEI.set(baseX + xOffset, baseY + yOffset);

        baseX = engine.width * 0.11f;
        baseY = engine.height * 0.14f;
        this.banEmail.set(baseX + xOffset, baseY + yOffset);

        baseX = engine.width * 0.22f;
        baseY = engine.height * 0.14f;
        this.banGsfId.set(baseX + xOffset, baseY + yOffset);

        baseX = engine.width * -0.1f;
        baseY = engine.height * 0.14f;
        this.banUUID.set(baseX + xOffset, baseY + yOffset);

        baseX = engine.width * -0.21f;
        baseY = engine.height * 0.14f;
        this.banDeviceModel.set(baseX + xOffset, baseY + yOffset);

        baseX = engine.width * -0.32f;
        baseY = engine.height * 0.14f;
        this.banFingerprint.set(baseX + xOffset, baseY + yOffset);

        baseX = engine.width * -0.43f;
        baseY = engine.height * 0.14f;
        this.banSerial.set(baseX + xOffset, baseY + yOffset);

        baseX = engine.width * -0.555f;
        baseY = engine.height * 0.14f;
        this.banIosToken.set(baseX + xOffset, baseY + yOffset);

        baseX = engine.width * -0.32f;
        baseY = engine.height * 0.09f;
        this.banFingerprintNoEmail.set(baseX + xOffset, baseY + yOffset);

        baseX = engine.width * -0.555f;
        baseY = engine.height * 0.09f;
        this.unbanIosToken.set(baseX + xOffset, baseY + yOffset);

        baseX = engine.width * -0.475f;
        baseY = engine.height * 0.14f;
        this.scheduleBanIosToken.set(baseX + xOffset, baseY + yOffset);

        baseX = engine.width * -0.475f;
        baseY = engine.height * 0.09f;
        this.scheduleUnbanIosToken.set(baseX + xOffset, baseY + yOffset);

        baseX = engine.width * -0.475f;
        baseY = engine.height * 0.24f;
        this.unscheduleBanIosToken.set(baseX + xOffset, baseY + yOffset);

        baseX = engine.width * 0.22f;
        baseY = engine.height * 0.23f;
        this.reloadBanCache.set(baseX + xOffset, baseY + yOffset);

        baseX = engine.width * 0.22f;
        baseY = engine.height * 0.275f;
        this.clearKicklist.set(baseX + xOffset, baseY + yOffset);

        baseX = engine.width * 0.16f;
        baseY = engine.height * 0.84f;
        this.deletePic.set(baseX + xOffset, baseY + yOffset);

        baseX = engine.width * 0.28f;
        baseY = engine.height * 0.18f;
        this.banReason.setPosition(baseX + xOffset, baseY + yOffset);

        baseX = engine.width * 0.1f;
        baseY = engine.height * 0.09f;
        this.muteTimeInput.setPosition(baseX + xOffset, baseY + yOffset);


        baseX = engine.width * 0.21f;
        baseY = engine.height * 0.18f;
        this.banReasonLabel.setPosition(baseX + xOffset, baseY + yOffset);


        baseX = engine.width * -0.44f;
        baseY = engine.height * 0.085f;
        this.deleteUser.set(baseX + xOffset, baseY + yOffset);

        // The Yes/No pair is placed from deleteUser's current bounds, so it must come after
        // deleteUser.set to land on top of it: Yes starts 55% of its width right of its x, and No
        // starts 30% of its width left of it.
        this.deleteUserYes.set(this.deleteUser.drawBounds.x + this.deleteUser.drawBounds.width * .55f,
                this.deleteUser.drawBounds.y);

        this.deleteUserNo.set(this.deleteUser.drawBounds.x - this.deleteUser.drawBounds.width * .3f,
                this.deleteUser.drawBounds.y);

        // The font is shared, so this color applies to the button labels that follow until the
        // later setColor calls change it.
        engine.game.assetProvider.fontMain.setColor(Color.YELLOW);

        if (admin.focusUser != null) {

            AssetProviderBase s = this.engine.game.assetProvider; //style

            this.banUUID.render(spriteBatch, delta);
            this.banUUID.renderText(spriteBatch, s.fontMain, 0.85f, s.fontScaleXXSmall * 0.7f);

            this.scramblePassword.render(spriteBatch, delta);
            this.scramblePassword.renderText(spriteBatch, s.fontMain, 0.85f, s.fontScaleXXSmall * 0.7f);

            this.banIMEI.render(spriteBatch, delta);
            this.banIMEI.renderText(spriteBatch, s.fontMain, 0.85f, s.fontScaleXXSmall * 0.7f);

            this.banEmail.render(spriteBatch, delta);
            this.banEmail.renderText(spriteBatch, s.fontMain, 0.85f, s.fontScaleXXSmall * 0.7f);

            this.banGsfId.render(spriteBatch, delta);
            this.banGsfId.renderText(spriteBatch, s.fontMain, 0.85f, s.fontScaleXXSmall * 0.7f);

            this.banDeviceModel.render(spriteBatch, delta);
            this.banDeviceModel.renderText(spriteBatch, s.fontMain, 0.85f, s.fontScaleXXSmall * 0.7f);

            this.banFingerprint.render(spriteBatch, delta);
            this.banFingerprint.renderText(spriteBatch, s.fontMain, 0.85f, s.fontScaleXXSmall * 0.7f);

            this.banFingerprintNoEmail.render(spriteBatch, delta);
            this.banFingerprintNoEmail.renderText(spriteBatch, s.fontMain, 0.85f, s.fontScaleXXSmall * 0.7f);

            this.banSerial.render(spriteBatch, delta);
            this.banSerial.renderText(spriteBatch, s.fontMain, 0.85f, s.fontScaleXXSmall * 0.7f);

            this.banIosToken.render(spriteBatch, delta);
            this.banIosToken.renderText(spriteBatch, s.fontMain, 0.85f, s.fontScaleXXSmall * 0.7f);

            this.unbanIosToken.render(spriteBatch, delta);
            this.unbanIosToken.renderText(spriteBatch, s.fontMain, 0.85f, s.fontScaleXXSmall * 0.7f);


            //render delete user button
            if (this.isDeleteUserOpen) {
                this.deleteUserNo.render(spriteBatch, delta);
                this.deleteUserNo.renderText(spriteBatch, s.fontMain, 0.85f, s.fontScaleXXSmall * 0.7f);

                this.deleteUserYes.render(spriteBatch, delta);
                this.deleteUserYes.renderText(spriteBatch, s.fontMain, 0.85f, s.fontScaleXXSmall * 0.7f);

            } else {
                this.deleteUser.render(spriteBatch, delta);
                this.deleteUser.renderText(spriteBatch, s.fontMain, 0.85f, s.fontScaleXXSmall * 0.7f);
            }


            this.reloadBanCache.render(spriteBatch, delta);
            this.reloadBanCache.renderText(spriteBatch, s.fontMain, 0.75f, s.fontScaleXXSmall * 0.7f);
            this.clearKicklist.render(spriteBatch, delta);
            this.clearKicklist.renderText(spriteBatch, s.fontMain, 0.75f, s.fontScaleXXSmall * 0.7f);

            this.muteButton.render(spriteBatch, delta);
            this.muteButton.renderText(spriteBatch, s.fontMain, 0.75f, s.fontScaleXXSmall * 0.6f);

            this.muteButtonSoft.render(spriteBatch, delta);
            this.muteButtonSoft.renderText(spriteBatch, s.fontMain, 0.75f, s.fontScaleXXSmall * 0.6f);

            this.deletePic.render(spriteBatch, delta);
            this.deletePic.renderText(spriteBatch, s.fontMain, 0.75f, s.fontScaleXXSmall * 0.7f);

            // The text fields and caption are drawn in white at a slightly larger scale than the
            // button labels, and the color is set back to black for the unmute label after them.
            engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * .8f);

            this.banReason.render(spriteBatch, this.engine.game.assetProvider.fontMain, delta);
            this.banReasonLabel.render(spriteBatch, delta, 1f);


            this.muteTimeInput.render(spriteBatch, this.engine.game.assetProvider.fontMain, delta);

            engine.game.assetProvider.fontMain.setColor(Color.BLACK);

            this.unmuteButton.render(spriteBatch, delta);
            this.unmuteButton.renderText(spriteBatch, s.fontMain, 0.75f, s.fontScaleXXSmall * 0.6f);
        }
    }

    /**
     * Current text of the ban reason field, which can be empty or the placeholder state of the
     * field.
     */
    public String getBanReason() {
        return this.banReason.getContent();
    }

    /**
     * Closes the context menu, both sub-menus and the delete confirmation at once, so no overlay
     * stays open after a menu action or a click outside.
     */
    public void hideMenu() {
        menuVisible = false;
        menuBanVisible = false;
        menuBanCheckVisible = false;
        isDeleteUserOpen = false;
    }

    /**
     * Builds all widgets and resets view state. It must run before render or any input method,
     * since they use these fields without null checks. Many buttons here get a temporary spot that
     * drawUserDeleteButtons overwrites each frame.
     */
    public void init() {
        // Grid cell size depends on mindim, so it must be set here before the first render lays
        // out avatars.
        gridAvatarWidth = engine.mindim * 0.07f;

        inputFields = new ArrayList<InputField>();

        allSelected = false;
        menuVisible = false;
        menuBanVisible = false;
        menuBanCheckVisible = false;

        currentPage = 0;

        initMenu();

        search = new Button(engine,
                engine.width * 0.70f, engine.height * 0.41f,
                engine.width * 0.2f, engine.height * 0.08f, false);
        search.setTexture( engine.game.assetProvider.buttonShaded);
        search.setIconShrinker(0.2f);
        search.setColor(new Color(0.1f, 1f, 0.1f, 1f));
        search.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        search.setWobbleReact(true);
        search.setLabel("search");
        search.setSound( engine.game.assetProvider.buttonSound);
        search.setTextAlignment(Align.center);

        deleteUser = new Button(engine,
                engine.width * 0.59f, engine.height * 0.09f,
                engine.width * 0.08f, engine.height * 0.047f, false);
        deleteUser.setTexture( engine.game.assetProvider.buttonShaded);
        deleteUser.setIconShrinker(0.2f);
        deleteUser.setColor(new Color(.6f, 0f, 0f, 1f));
        deleteUser.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        deleteUser.setWobbleReact(true);
        deleteUser.setLabel("DELETE USER");
        deleteUser.setSound( engine.game.assetProvider.buttonSound);
        deleteUser.setTextAlignment(Align.center);

        scramblePassword = new Button(engine,
                engine.width * 0.72f, engine.height * 0.01f,
                engine.width * 0.08f, engine.height * 0.03f, false);
        scramblePassword.setTexture( engine.game.assetProvider.buttonShaded);
        scramblePassword.setIconShrinker(0.2f);
        scramblePassword.setColor(new Color(1f, .3f, .3f, 1f));
        scramblePassword.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        scramblePassword.setWobbleReact(true);
        scramblePassword.setLabel("SCRAMBLE PW");
        scramblePassword.setSound( engine.game.assetProvider.buttonSound);
        scramblePassword.setTextAlignment(Align.center);

        // Yes and No are sized from deleteUser's bounds, so they must be built after deleteUser.
        deleteUserYes = new Button(engine,
                this.deleteUser.drawBounds.x + this.deleteUser.drawBounds.width * .55f, this.deleteUser.drawBounds.y,
                this.deleteUser.drawBounds.width * .65f, this.deleteUser.drawBounds.height * .8f, false);
        deleteUserYes.setTexture( engine.game.assetProvider.buttonShaded);
        deleteUserYes.setIconShrinker(0.2f);
        deleteUserYes.setColor(new Color(1f, .1f, .1f, 1f));
        deleteUserYes.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        deleteUserYes.setWobbleReact(true);
        deleteUserYes.setLabel("DELETE");
        deleteUserYes.setSound( engine.game.assetProvider.buttonSound);
        deleteUserYes.setTextAlignment(Align.center);

        deleteUserNo = new Button(engine,
                this.deleteUser.drawBounds.x + this.deleteUser.drawBounds.width * .0f, this.deleteUser.drawBounds.y,
                this.deleteUser.drawBounds.width * .65f, this.deleteUser.drawBounds.height * .8f, false);
        deleteUserNo.setTexture( engine.game.assetProvider.buttonShaded);
        deleteUserNo.setIconShrinker(0.2f);
        deleteUserNo.setColor(new Color(.1f, .1f, .9f, 1f));
        deleteUserNo.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        deleteUserNo.setWobbleReact(true);
        deleteUserNo.setLabel("Nah");
        deleteUserNo.setSound( engine.game.assetProvider.buttonSound);
        deleteUserNo.setTextAlignment(Align.center);

        topFlagsPicture = new Button(engine,
                engine.width * 0.05f, engine.height * 0.88f,
                engine.width * 0.08f, engine.height * 0.05f, false);
        topFlagsPicture.setTexture( engine.game.assetProvider.buttonShaded);
        topFlagsPicture.setIconShrinker(0.2f);
        topFlagsPicture.setColor(Color.WHITE);
        topFlagsPicture.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        topFlagsPicture.setWobbleReact(true);
        topFlagsPicture.setLabel("picture");
        topFlagsPicture.setSound( engine.game.assetProvider.buttonSound);
        topFlagsPicture.setTextAlignment(Align.center);
        // Togglable tab buttons. Their depressed state is set by hand in updateInput so that only
        // the active tab looks released.
        topFlagsPicture.setTogglable(true);

        topFlagsExplicit = new Button(engine,
                engine.width * 0.14f, engine.height * 0.88f,
                engine.width * 0.08f, engine.height * 0.05f, false);
        topFlagsExplicit.setTexture( engine.game.assetProvider.buttonShaded);
        topFlagsExplicit.setIconShrinker(0.2f);
        topFlagsExplicit.setColor(Color.WHITE);
        topFlagsExplicit.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        topFlagsExplicit.setWobbleReact(true);
        topFlagsExplicit.setLabel("explicit");
        topFlagsExplicit.setSound( engine.game.assetProvider.buttonSound);
        topFlagsExplicit.setTextAlignment(Align.center);
        topFlagsExplicit.setTogglable(true);

        topFlagsRude = new Button(engine,
                engine.width * 0.23f, engine.height * 0.88f,
                engine.width * 0.08f, engine.height * 0.05f, false);
        topFlagsRude.setTexture( engine.game.assetProvider.buttonShaded);
        topFlagsRude.setIconShrinker(0.2f);
        topFlagsRude.setColor(Color.WHITE);
        topFlagsRude.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        topFlagsRude.setWobbleReact(true);
        topFlagsRude.setLabel("rude");
        topFlagsRude.setSound( engine.game.assetProvider.buttonSound);
        topFlagsRude.setTextAlignment(Align.center);
        topFlagsRude.setTogglable(true);

        topFlagsAll = new Button(engine,
                engine.width * 0.32f, engine.height * 0.88f,
                engine.width * 0.08f, engine.height * 0.05f, false);
        topFlagsAll.setTexture( engine.game.assetProvider.buttonShaded);
        topFlagsAll.setIconShrinker(0.2f);
        topFlagsAll.setColor(Color.WHITE);
        topFlagsAll.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        topFlagsAll.setWobbleReact(true);
        topFlagsAll.setLabel("all");
        topFlagsAll.setSound( engine.game.assetProvider.buttonSound);
        topFlagsAll.setTextAlignment(Align.center);
        topFlagsAll.setTogglable(true);

        topBlockedBy = new Button(engine,
                engine.width * 0.41f, engine.height * 0.88f,
                engine.width * 0.08f, engine.height * 0.05f, false);
        topBlockedBy.setTexture( engine.game.assetProvider.buttonShaded);
        topBlockedBy.setIconShrinker(0.2f);
        topBlockedBy.setColor(Color.WHITE);
        topBlockedBy.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        topBlockedBy.setWobbleReact(true);
        topBlockedBy.setLabel("blocked");
        topBlockedBy.setSound( engine.game.assetProvider.buttonSound);
        topBlockedBy.setTextAlignment(Align.center);
        topBlockedBy.setTogglable(true);

        selectAll = new Button(engine,
                engine.width * 0.05f, engine.height * 0.82f,
                engine.width * 0.1f, engine.height * 0.05f, false);
        selectAll.setTexture( engine.game.assetProvider.buttonShaded);
        selectAll.setIconShrinker(0.2f);
        selectAll.setColor(Color.WHITE);
        selectAll.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        selectAll.setWobbleReact(true);
        selectAll.setLabel("select all");
        selectAll.setSound( engine.game.assetProvider.buttonSound);
        selectAll.setTextAlignment(Align.center);

        last = new Button(engine,
                engine.width * 0.16f, engine.height * 0.82f,
                engine.width * 0.1f, engine.height * 0.05f, false);
        last.setTexture( engine.game.assetProvider.buttonShaded);
        last.setIconShrinker(0.2f);
        last.setColor(Color.WHITE);
        last.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        last.setWobbleReact(true);
        last.setLabel("last");
        last.setSound( engine.game.assetProvider.buttonSound);
        last.setTextAlignment(Align.center);

        next = new Button(engine,
                engine.width * 0.27f, engine.height * 0.82f,
                engine.width * 0.1f, engine.height * 0.05f, false);
        next.setTexture( engine.game.assetProvider.buttonShaded);
        next.setIconShrinker(0.2f);
        next.setColor(Color.WHITE);
        next.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        next.setWobbleReact(true);
        next.setLabel("next");
        next.setSound( engine.game.assetProvider.buttonSound);
        next.setTextAlignment(Align.center);

        banUUID = new Button(engine,
                engine.width * .85f, engine.height * 0.05f,
                engine.width * 0.09f, engine.height * 0.03f, false);
        banUUID.setTexture( engine.game.assetProvider.buttonShaded);
        banUUID.setIconShrinker(0.2f);
        banUUID.setColor(new Color(1f, .1f, .1f, 1f));
        banUUID.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        banUUID.setWobbleReact(true);
        banUUID.setLabel("BAN UUID");
        banUUID.setSound( engine.game.assetProvider.buttonSound);
        banUUID.setTextAlignment(Align.center);
        
        banIosToken = new Button(engine,
                engine.width * .85f, engine.height * 0.05f,
                engine.width * 0.09f, engine.height * 0.03f, false);
        banIosToken.setTexture( engine.game.assetProvider.buttonShaded);
        banIosToken.setIconShrinker(0.2f);
        banIosToken.setColor(new Color(1f, .1f, .1f, 1f));
        banIosToken.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        banIosToken.setWobbleReact(true);
        banIosToken.setLabel("BAN iOS");
        banIosToken.setSound( engine.game.assetProvider.buttonSound);
        banIosToken.setTextAlignment(Align.center);
        
        unbanIosToken = new Button(engine,
                engine.width * .85f, engine.height * 0.05f,
                engine.width * 0.09f, engine.height * 0.03f, false);
        unbanIosToken.setTexture( engine.game.assetProvider.buttonShaded);
        unbanIosToken.setIconShrinker(0.2f);
        unbanIosToken.setColor(new Color(.1f, 1f, .1f, 1f));
        unbanIosToken.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        unbanIosToken.setWobbleReact(true);
        unbanIosToken.setLabel("UNBAN iOS");
        unbanIosToken.setSound( engine.game.assetProvider.buttonSound);
        unbanIosToken.setTextAlignment(Align.center);

        scheduleBanIosToken = new Button(engine,
                engine.width * .85f, engine.height * 0.05f,
                engine.width * 0.08f, engine.height * 0.03f, false);
        scheduleBanIosToken.setTexture( engine.game.assetProvider.buttonShaded);
        scheduleBanIosToken.setIconShrinker(0.2f);
        scheduleBanIosToken.setColor(new Color(1f, .1f, .1f, 1f));
        scheduleBanIosToken.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        scheduleBanIosToken.setWobbleReact(true);
        scheduleBanIosToken.setLabel("Sched BAN iOS");
        scheduleBanIosToken.setSound( engine.game.assetProvider.buttonSound);
        scheduleBanIosToken.setTextAlignment(Align.center);

        scheduleUnbanIosToken = new Button(engine,
                engine.width * .85f, engine.height * 0.05f,
                engine.width * 0.08f, engine.height * 0.03f, false);
        scheduleUnbanIosToken.setTexture( engine.game.assetProvider.buttonShaded);
        scheduleUnbanIosToken.setIconShrinker(0.2f);
        scheduleUnbanIosToken.setColor(new Color(.1f, 1f, .1f, 1f));
        scheduleUnbanIosToken.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        scheduleUnbanIosToken.setWobbleReact(true);
        scheduleUnbanIosToken.setLabel("Sched UNBAN iOS");
        scheduleUnbanIosToken.setSound( engine.game.assetProvider.buttonSound);
        scheduleUnbanIosToken.setTextAlignment(Align.center);

        unscheduleBanIosToken = new Button(engine,
                engine.width * .85f, engine.height * 0.05f,
                engine.width * 0.08f, engine.height * 0.03f, false);
        unscheduleBanIosToken.setTexture( engine.game.assetProvider.buttonShaded);
        unscheduleBanIosToken.setIconShrinker(0.2f);
        unscheduleBanIosToken.setColor(new Color(1f, .1f, .1f, 1f));
        unscheduleBanIosToken.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        unscheduleBanIosToken.setWobbleReact(true);
        unscheduleBanIosToken.setLabel("un-Sched BAN iOS");
        unscheduleBanIosToken.setSound( engine.game.assetProvider.buttonSound);
        unscheduleBanIosToken.setTextAlignment(Align.center);

        banIMEI = new Button(engine,
                engine.width * .72f, engine.height * 0.05f,
                engine.width * 0.09f, engine.height * 0.03f, false);
        banIMEI.setTexture( engine.game.assetProvider.buttonShaded);
        banIMEI.setIconShrinker(0.2f);
        banIMEI.setColor(new Color(1f, .1f, .1f, 1f));
        banIMEI.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        banIMEI.setWobbleReact(true);
        banIMEI.setLabel("BAN IMEI");
        banIMEI.setSound( engine.game.assetProvider.buttonSound);
        banIMEI.setTextAlignment(Align.center);

        banEmail = new Button(engine,
                engine.width * .59f, engine.height * 0.05f,
                engine.width * 0.09f, engine.height * 0.03f, false);
        banEmail.setTexture( engine.game.assetProvider.buttonShaded);
        banEmail.setIconShrinker(0.2f);
        banEmail.setColor(new Color(1f, .1f, .1f, 1f));
        banEmail.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        banEmail.setWobbleReact(true);
        banEmail.setLabel("BAN EMAIL");
        banEmail.setSound( engine.game.assetProvider.buttonSound);
        banEmail.setTextAlignment(Align.center);

        banGsfId = new Button(engine,
                engine.width * .59f, engine.height * 0.05f,
                engine.width * 0.09f, engine.height * 0.03f, false);
        banGsfId.setTexture( engine.game.assetProvider.buttonShaded);
        banGsfId.setIconShrinker(0.2f);
        banGsfId.setColor(new Color(1f, .1f, .1f, 1f));
        banGsfId.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        banGsfId.setWobbleReact(true);
        banGsfId.setLabel("BAN GSF");
        banGsfId.setSound( engine.game.assetProvider.buttonSound);
        banGsfId.setTextAlignment(Align.center);


        banDeviceModel = new Button(engine,
                engine.width * .59f, engine.height * 0.01f,
                engine.width * 0.09f, engine.height * 0.03f, false);
        banDeviceModel.setTexture( engine.game.assetProvider.buttonShaded);
        banDeviceModel.setIconShrinker(0.2f);
        banDeviceModel.setColor(new Color(1f, .1f, .1f, 1f));
        banDeviceModel.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        banDeviceModel.setWobbleReact(true);
        banDeviceModel.setLabel("BAN DEVICE MODEL");
        banDeviceModel.setSound( engine.game.assetProvider.buttonSound);
        banDeviceModel.setTextAlignment(Align.center);

        banFingerprint = new Button(engine,
                engine.width * .72f, engine.height * 0.01f,
                engine.width * 0.09f, engine.height * 0.03f, false);
        banFingerprint.setTexture( engine.game.assetProvider.buttonShaded);
        banFingerprint.setIconShrinker(0.2f);
        banFingerprint.setColor(new Color(1f, .1f, .1f, 1f));
        banFingerprint.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        banFingerprint.setWobbleReact(true);
        banFingerprint.setLabel("BAN FINGERPRINT");
        banFingerprint.setSound( engine.game.assetProvider.buttonSound);
        banFingerprint.setTextAlignment(Align.center);

        banFingerprintNoEmail = new Button(engine,
                engine.width * .72f, engine.height * 0.01f,
                engine.width * 0.09f, engine.height * 0.03f, false);
        banFingerprintNoEmail.setTexture( engine.game.assetProvider.buttonShaded);
        banFingerprintNoEmail.setIconShrinker(0.2f);
        banFingerprintNoEmail.setColor(new Color(1f, .1f, .1f, 1f));
        banFingerprintNoEmail.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        banFingerprintNoEmail.setWobbleReact(true);
        banFingerprintNoEmail.setLabel("BAN F-PRINT NO EMAIL");
        banFingerprintNoEmail.setSound( engine.game.assetProvider.buttonSound);
        banFingerprintNoEmail.setTextAlignment(Align.center);

        banSerial = new Button(engine,
                engine.width * .72f, engine.height * 0.01f,
                engine.width * 0.09f, engine.height * 0.03f, false);
        banSerial.setTexture( engine.game.assetProvider.buttonShaded);
        banSerial.setIconShrinker(0.2f);
        banSerial.setColor(new Color(1f, .1f, .1f, 1f));
        banSerial.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        banSerial.setWobbleReact(true);
        banSerial.setLabel("BAN SERIAL");
        banSerial.setSound( engine.game.assetProvider.buttonSound);
        banSerial.setTextAlignment(Align.center);

        muteButton = new Button(engine,
                engine.width * .72f, engine.height * 0.01f,
                engine.width * 0.06f, engine.height * 0.03f, false);
        muteButton.setTexture( engine.game.assetProvider.buttonShaded);
        muteButton.setIconShrinker(0.2f);
        muteButton.setColor(new Color(1f, .3f, .3f, 1f));
        muteButton.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        muteButton.setWobbleReact(true);
        muteButton.setLabel("Mute FULL");
        muteButton.setSound( engine.game.assetProvider.buttonSound);
        muteButton.setTextAlignment(Align.center);

        unmuteButton = new Button(engine,
                engine.width * .72f, engine.height * 0.01f,
                engine.width * 0.06f, engine.height * 0.03f, false);
        unmuteButton.setTexture( engine.game.assetProvider.buttonShaded);
        unmuteButton.setIconShrinker(0.2f);
        unmuteButton.setColor(new Color(.3f, .9f, .3f, 1f));
        unmuteButton.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        unmuteButton.setWobbleReact(true);
        unmuteButton.setLabel("Un-Mute");
        unmuteButton.setSound( engine.game.assetProvider.buttonSound);
        unmuteButton.setTextAlignment(Align.center);


        muteButtonSoft = new Button(engine,
                engine.width * .72f, engine.height * 0.01f,
                engine.width * 0.06f, engine.height * 0.03f, false);
        muteButtonSoft.setTexture( engine.game.assetProvider.buttonShaded);
        muteButtonSoft.setIconShrinker(0.2f);
        muteButtonSoft.setColor(new Color(1f, .3f, .3f, 1f));
        muteButtonSoft.setColorDepressed(new Color(.35f, .35f, .35f, 1));
        muteButtonSoft.setWobbleReact(true);
        muteButtonSoft.setLabel("Mute SOFT");
        muteButtonSoft.setSound( engine.game.assetProvider.buttonSound);
        muteButtonSoft.setTextAlignment(Align.center);

	    reloadBanCache = new Button(engine,
                engine.width * .72f, engine.height * 0.01f,
                engine.width * 0.16f, engine.height * 0.03f, false);
	    reloadBanCache.setTexture( engine.game.assetProvider.buttonShaded);
	    reloadBanCache.setIconShrinker(0.2f);
	    reloadBanCache.setColor(new Color(.8f, .1f, .8f, 1f));
	    reloadBanCache.setColorDepressed(new Color(.35f, .35f, .35f, 1));
	    reloadBanCache.setWobbleReact(true);
	    reloadBanCache.setLabel("FORCE RELOAD BAN CACHE");
	    reloadBanCache.setSound( engine.game.assetProvider.buttonSound);
	    reloadBanCache.setTextAlignment(Align.center);

	    clearKicklist = new Button(engine,
                engine.width * .72f, engine.height * 0.01f,
                engine.width * 0.16f, engine.height * 0.03f, false);
	    clearKicklist.setTexture( engine.game.assetProvider.buttonShaded);
	    clearKicklist.setIconShrinker(0.2f);
	    clearKicklist.setColor(new Color(.8f, .1f, .8f, 1f));
	    clearKicklist.setColorDepressed(new Color(.35f, .35f, .35f, 1));
	    clearKicklist.setWobbleReact(true);
	    clearKicklist.setLabel("CLEAR KICKLIST");
	    clearKicklist.setSound( engine.game.assetProvider.buttonSound);
	    clearKicklist.setTextAlignment(Align.center);

	    deletePic = new Button(engine,
                engine.width * .72f, engine.height * 0.01f,
                engine.width * 0.12f, engine.height * 0.03f, false);
	    deletePic.setTexture( engine.game.assetProvider.buttonShaded);
	    deletePic.setIconShrinker(0.2f);
	    deletePic.setColor(new Color(1, .1f, .1f, 1f));
	    deletePic.setColorDepressed(new Color(.35f, .35f, .35f, 1));
	    deletePic.setWobbleReact(true);
	    deletePic.setLabel("Delete Avatar Pic");
	    deletePic.setSound( engine.game.assetProvider.buttonSound);
	    deletePic.setTextAlignment(Align.center);

        this.banReason = new InputField(engine);
        this.banReason.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        this.banReason.set(engine.width * .69f, engine.height * .0f, engine.width * .1f, engine.height * .04f);
        this.banReason.setPlaceholderContent("ban_reason");
        this.banReason.setMaxChars(35);

        this.muteTimeInput = new InputField(engine);
        this.muteTimeInput.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        this.muteTimeInput.set(engine.width * .69f, engine.height * .0f, engine.width * .1f, engine.height * .04f);
        this.muteTimeInput.setPlaceholderContent("mute_hours");
        this.muteTimeInput.setMaxChars(35);
        // Starts with a value so a mute can be sent without typing hours first.
        this.muteTimeInput.setContent(168 + "");

        AssetProviderBase s = engine.game.assetProvider; //style

        this.banReasonLabel = new Label(engine, s.fontMain, s.fontScaleSmall);
        this.banReasonLabel.setSingleLine(true);
        this.banReasonLabel.setColor(new Color(1, 1, 1, 1));
        this.banReasonLabel.setAlign(Align.right);
        this.banReasonLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * .4f);
        this.banReasonLabel.setSidePadding(engine.mindim * .003f);
        this.banReasonLabel.setSize(engine.width * .07f, engine.height * .04f);
        this.banReasonLabel.setContent("ban reason: ");

        float fs = engine.game.assetProvider.fontScaleXSmall;
        // Applies the shared font scale and background to every field registered in inputFields.
        for (InputField i : this.inputFields) {
            i.setFontScale(fs);
            i.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        }

        // GENERAL means no tab is chosen yet, and next and last refuse to page until one is.
        this.focusFlagType = AdminController.FlagType.GENERAL;

        // All tabs start released; the first tab press marks the other four as depressed.
        this.topFlagsPicture.depressed = false;
        this.topFlagsExplicit.depressed= false;
        this.topFlagsRude.depressed = false;
        this.topFlagsAll.depressed = false;
        this.topBlockedBy.depressed = false;
    }

    /**
     * Reads the hour count from muteTimeInput and sends a full or soft mute for the focused user.
     * Empty text or text that does not parse as an int stops with an alert. Any value that parses,
     * including zero or a negative one, is sent as is. Example: content "168" with fullMute true
     * alerts "full-muting for hours: 168" and sends adminMuteUser(focusUser, 168, true). The
     * caller must make sure admin.focusUser is set.
     */
    public void onMutePressed(boolean fullMute) {
        String u = this.muteTimeInput.getContent();

        if (u.length() < 1) {
            engine.alertManager.alert("you must enter hours to mute for!");
            return;
        }

        int muteHours;
        try {
            // Any exception from the parse, such as "12a" or a number too large for an int, is
            // caught and reported the same way.
            muteHours = Integer.valueOf(u);
        } catch (Exception e) {
            engine.alertManager.alert("error processing mute hours, please enter valid number");
            return;
        }


        if (fullMute) {
            engine.alertManager.alert("full-muting for hours: " + muteHours);
        } else {
            engine.alertManager.alert("soft-muting for hours: " + muteHours);
        }

        engine.actionResolver.adminMuteUser(this.admin.focusUser, muteHours, fullMute);
    }

    /**
     * Draws one frame: the top controls and counters, then the avatar grid with names, the current
     * flag count and selection marks, and finally the context menu on top. Drawing order sets the
     * layering, so renderMenu must stay last.
     */
    public void render(SpriteBatch spriteBatch, float delta) {

        if (this.fieldClearScheduled) {
            this.clearInputFields();
        }

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
        this.renderMod(spriteBatch, delta);

        // Running index over gridUsers that gives each avatar its grid cell.
        int i = 0;
        for (UserCGAdmin a : this.gridUsers) {

            engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * .65f);


            float paddingHorizontal = engine.mindim * 0.054f;

            spriteBatch.setColor(Color.WHITE);

            // Eight avatars per row, placed left to right and then top to bottom. Example: i=10
            // gives column 2 and row 1, so x = 3% of width + 2*(padding+avatar width) and y is one
            // row (1.33 avatar widths) below the first row at 69% of height.
            float avatarX = engine.width * .03f + (paddingHorizontal + gridAvatarWidth) * (i % 8);
            float avatarY = engine.height * 0.69f - (gridAvatarWidth * 1.33f) * (i / 8);

            // Input bounds are set from the same spot used for drawing, so the click tests in
            // updateInput use the bounds from the last render.
            a.user.avatar.setInputBounds(avatarX, avatarY, gridAvatarWidth);
            a.user.avatar.render(spriteBatch, delta, avatarX, avatarY, gridAvatarWidth);

            engine.game.assetProvider.fontMain.draw(spriteBatch, a.user.username,
                    avatarX, avatarY - engine.mindim * 0.005f,
                    engine.mindim * 0.08f, Align.center, true);

            i++;
            String infoGood = "";
            // Picks the count shown beside each avatar for the current tab. GENERAL, or any type
            // without a case, shows an empty string.
            switch (this.focusFlagType) {
                case PICTURE:
                    infoGood = "" + a.flags_pic;
                    break;
                case EXPLICIT:
                    infoGood = "" + a.flags_expl;
                    break;
                case RUDE:
                    infoGood = "" + a.flags_rude;
                    break;
                case BLOCKED:
                    infoGood = "" + a.userTracker.blockedByCountTemp;
                    break;
                case ALL:
                    infoGood = "" + a.flags_all;
                default:
                    break;
            }

            engine.game.assetProvider.fontMain.setColor(Color.GREEN);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);

            engine.game.assetProvider.fontMain.draw(spriteBatch, infoGood,
                    avatarX + gridAvatarWidth * 1.05f, avatarY + gridAvatarWidth * .5f,
                    engine.mindim * 0.08f, Align.topLeft, true);

            // Selected users get a green mark 1.4 avatar widths across, shifted by 0.2 widths so
            // it is centered on the avatar.
            if (a.isSelected()) {
                spriteBatch.setColor(Color.GREEN);
                spriteBatch.draw(engine.game.assetProvider.checkNo,
                        avatarX - gridAvatarWidth * 0.2f, avatarY - gridAvatarWidth * 0.2f,
                        gridAvatarWidth * 1.4f, gridAvatarWidth * 1.4f);
            }


        }


        renderMenu(spriteBatch, delta);
    }

    private void clearInputFields() {
    }

    /**
     * Draws the flag tabs, the select-all and paging buttons, and the selection count and page
     * number at the bottom.
     */
    public void renderMod(SpriteBatch spriteBatch, float delta) {

        AssetProviderBase s = this.engine.game.assetProvider; //style

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.setColor(0, 0, 0, 1);

        this.topFlagsRude.render(spriteBatch, delta);
        this.topFlagsRude.renderText(spriteBatch, s.fontMain, 0.75f, s.fontScaleXSmall);

        this.topFlagsPicture.render(spriteBatch, delta);
        this.topFlagsPicture.renderText(spriteBatch, s.fontMain, 0.75f, s.fontScaleXSmall);

        this.topFlagsExplicit.render(spriteBatch, delta);
        this.topFlagsExplicit.renderText(spriteBatch, s.fontMain, 0.75f, s.fontScaleXSmall);

        this.topFlagsAll.render(spriteBatch, delta);
        this.topFlagsAll.renderText(spriteBatch, s.fontMain, 0.75f, s.fontScaleXSmall);

        this.topBlockedBy.render(spriteBatch, delta);
        this.topBlockedBy.renderText(spriteBatch, s.fontMain, 0.75f, s.fontScaleXSmall);

        this.selectAll.render(spriteBatch, delta);
        this.selectAll.renderText(spriteBatch, s.fontMain, 0.75f, s.fontScaleXSmall);

        this.last.render(spriteBatch, delta);
        this.last.renderText(spriteBatch, s.fontMain, 0.75f, s.fontScaleXSmall);

        this.next.render(spriteBatch, delta);
        this.next.renderText(spriteBatch, s.fontMain, 0.75f, s.fontScaleXSmall);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
        engine.game.assetProvider.fontMain.setColor(1, 1, 0, 1);

        engine.game.assetProvider.fontMain.draw(spriteBatch, "users selected: " + selectedUsers.size(),
                engine.width * .05f, engine.height * .04f, engine.width * .25f, Align.topLeft, true);

        // currentPage is zero-based, so it is shown plus one: the first page reads "page: 1".
        engine.game.assetProvider.fontMain.draw(spriteBatch, "page: " + (this.currentPage + 1),
                engine.width * .21f, engine.height * .04f, engine.width * .25f, Align.topLeft, true);
    }

    /**
     * Replaces the grid with a new list reference and keeps the old selection list until the next
     * clearSelectedList or updateSelectedList. The passed list is used directly, so later changes
     * to it by the caller show in the grid.
     */
    public void scheduleGridUpdate(List<UserCGAdmin> users) {
        this.gridUsers = users;
    }

    public void schedulefieldClears() {
        this.fieldClearScheduled = true;
    }

    /**
     * Prefills the ban reason with the current flag type's enum name, e.g. PICTURE gives
     * "PICTURE". It falls back to an empty string when no type is set.
     */
    public void updateBanReason() {
        if (this.focusFlagType != null) {
            this.banReason.setContent(this.focusFlagType.name());
        } else {
            this.banReason.setContent("");
        }
    }


    /**
     * Latch for the right mouse button, so one hold counts as one click and does not toggle the
     * grid every frame.
     */
    boolean rightClickDown;

    /**
     * Per-frame input for the grid and the context menu. A right click toggles selection on the
     * avatars under the pointer, or opens the menu on empty space. A left click outside the menu
     * closes it. While the menu is open, only menu input runs. Tabs, paging, select all and
     * left-click focus run only when no text field holds the keyboard.
     */
    public void updateInput(float delta) {

        if (Gdx.input.isTouched() && Gdx.input.isButtonPressed(Input.Buttons.RIGHT)) {
            if (this.rightClickDown) return;

            boolean hit = false;

            //search for grid hit
            for (UserCGAdmin a : gridUsers) {
                // Mouse y from libGDX counts down from the top, while avatar bounds are y-up, so
                // it is flipped with the screen height. Every avatar whose bounds contain the
                // point is toggled.
                if (a.user.avatar.avatarBounds.contains(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY())) {
                    a.setSelected(!a.isSelected());
                    updateSelectedList();
                    hit = true;
                }
            }
            if (!hit) {
                //open menu
                openRightClickMenu(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY());
            }

            this.rightClickDown = true;
        }

        // Releasing the right button re-arms the latch, so the next press counts again.
        if (!Gdx.input.isButtonPressed(Input.Buttons.RIGHT)) this.rightClickDown = false;


        if (Gdx.input.isButtonPressed(Input.Buttons.LEFT) && this.menuVisible) {
            // Closes the menu only when the left click lands outside its bounds. A click inside it
            // reaches updateInputMenu below in the same frame.
            if (!this.menuBounds.contains(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY())) {
                hideMenu();
            }
        }

        // Returning here keeps the tabs and grid from reacting to clicks meant for the open menu.
        if (this.menuVisible) {
            updateInputMenu(delta);
            return;
        }

        if (!this.admin.keyboardFocusGrabbed) {

            // Each tab press clears the old selection, goes back to page 0, asks for the first
            // page of its type and marks the other four tabs depressed. The results come back
            // later through scheduleGridUpdate.
            if (topFlagsPicture.checkInput()) {
                this.clearSelectedList();
                this.currentPage = 0;
                this.focusFlagType = AdminController.FlagType.PICTURE;
                engine.actionResolver.adminTopUserFlagsLookup( this.focusFlagType, this.currentPage);
                this.topFlagsPicture.depressed = false;
                this.topFlagsExplicit.depressed= true;
                this.topFlagsAll.depressed = true;
                this.topFlagsRude.depressed = true;
                this.topBlockedBy.depressed = true;
            }

            if (topFlagsExplicit.checkInput()) {
                this.clearSelectedList();
                this.currentPage = 0;
                this.focusFlagType = AdminController.FlagType.EXPLICIT;
                engine.actionResolver.adminTopUserFlagsLookup( this.focusFlagType, this.currentPage);
                this.topFlagsPicture.depressed = true;
                this.topFlagsExplicit.depressed= false;
                this.topFlagsAll.depressed = true;
                this.topFlagsRude.depressed = true;
                this.topBlockedBy.depressed = true;
            }

            if (topFlagsRude.checkInput()) {
                this.clearSelectedList();
                this.currentPage = 0;
                this.focusFlagType = AdminController.FlagType.RUDE;
                engine.actionResolver.adminTopUserFlagsLookup( this.focusFlagType, this.currentPage);
                this.topFlagsPicture.depressed = true;
                this.topFlagsExplicit.depressed= true;
                this.topFlagsAll.depressed = true;
                this.topFlagsRude.depressed = false;
                this.topBlockedBy.depressed = true;
            }

            if (topFlagsAll.checkInput()) {
                this.clearSelectedList();
                this.currentPage = 0;
                this.focusFlagType = AdminController.FlagType.ALL;
                engine.actionResolver.adminTopUserFlagsLookup( this.focusFlagType, this.currentPage);
                this.topFlagsPicture.depressed = true;
                this.topFlagsExplicit.depressed= true;
                this.topFlagsAll.depressed = false;
                this.topFlagsRude.depressed = true;
                this.topBlockedBy.depressed = true;
            }

            if (topBlockedBy.checkInput()) {
                this.clearSelectedList();
                this.currentPage = 0;
                this.focusFlagType = AdminController.FlagType.BLOCKED;
                engine.actionResolver.adminTopUserFlagsLookup( this.focusFlagType, this.currentPage);
                this.topFlagsPicture.depressed = true;
                this.topFlagsExplicit.depressed= true;
                this.topFlagsAll.depressed = true;
                this.topFlagsRude.depressed = true;
                this.topBlockedBy.depressed = false;
            }

            // Sets every grid user to the new toggle value, not to the opposite of each user's own
            // state, so a mixed selection becomes all on or all off.
            if (selectAll.checkInput()) {
                //toggle all:

                allSelected = !allSelected;
                for (UserCGAdmin a : gridUsers) {
                    a.setSelected(allSelected);
                }
                updateSelectedList();
            }

            // Pages forward with no upper bound; it relies on the lookup to return what exists for
            // that page.
            if (next.checkInput()) {

                if (this.focusFlagType == AdminController.FlagType.GENERAL) {
                    engine.alertManager.alert("select a flag type first");
                } else {
                    currentPage++;
                    clearSelectedList();
                    engine.actionResolver.adminTopUserFlagsLookup( this.focusFlagType, this.currentPage);
                }
            }

            if (last.checkInput()) {

                if (this.focusFlagType == AdminController.FlagType.GENERAL) {
                    engine.alertManager.alert("select a flag type first");
                } else {

                    // Stops at page 0 so currentPage never goes negative.
                    if (currentPage > 0) {
                        currentPage--;
                        clearSelectedList();
                        engine.actionResolver.adminTopUserFlagsLookup( this.focusFlagType, this.currentPage);
                    } else {
                        engine.alertManager.alert("no previous pages, you are on the first");
                    }
                }
            }


            // Skipped in a frame where the right button is held, so a right-click toggle is not
            // followed by a left-click focus on the same avatar.
            if (!rightClickDown) {
                for (UserCGAdmin a : gridUsers) {
                    if (a.user.avatar.checkInput()) {
                        // A left click on an avatar makes it the only selected user and puts it in
                        // focus in the admin controller.
                        clearSelectedList();
                        a.setSelected(true);
                        updateSelectedList();

                        this.admin.idUpdate(a.user.id + "");
                        this.admin.setFocusObject(AdminController.ObjectType.USER, false);
                    }
                }
            }
        }
    }
}
