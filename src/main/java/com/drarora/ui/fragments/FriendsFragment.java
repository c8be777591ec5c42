/*
 * Builds and drives a three-tab social panel: a friends list with a live username search above it,
 * a list of blocked users, and a phone-contact picker for sending invites by SMS. open() sets the
 * panel bounds for the current orientation, then calls updateAreaSizing() to lay out the friends
 * tab, then loadContents() to rebuild the content of whichever scroller is active. Each render()
 * call runs updateNameCheck(), which waits for typing to stop before asking the network for
 * matching users. The network answers through onSearchedUsersFound(), onFriendsGotten() and
 * onBlockedListGotten(), and each of these rebuilds its own pane. The search results area grows
 * and shrinks through an animation alpha that updateNameCheck() advances and updateAreaSizing()
 * reads.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineState;
import com.briradex.engine.SmartLog;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.PhoneContact;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.slides.SlideGraphUser;
import com.briradex.engine.ui.slides.SlidePhoneContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the layout rectangles, search timers and per-tab scrollers for the life of the fragment,
 * so a rebuild reuses them instead of creating new objects.
 */
public class FriendsFragment extends TabbedFragmentBase {
    Sprite spinner;
    String friendString;
    String searchResultString;
    /**
     * Holds the field text from the previous frame, so updateNameCheck() can tell when the user
     * has just typed.
     */
    String lastFrameUsername;
    /**
     * Holds the text last sent for a search, or last cleared locally, so the same query is not
     * sent twice.
     */
    String lastCheckedUsername;
    /**
     * nameCheckT counts frame time since the last check or edit, and nameCheckTMax is the wait
     * before a check fires.
     */
    float nameCheckT;
    float nameCheckTMax;
    /**
     * usernameCheckInProgress controls whether the spinner is drawn; usernameSearchPending stays
     * true from a network request until its results arrive.
     */
    boolean usernameCheckInProgress;
    boolean usernameSearchPending;
    Sprite usernameCheckSpinner;

    Scroller friendsScroller;
    Scroller searchedScroller;
    Pane friendsPane;
    Pane searchedPane;

    Scroller scroller2;
    Pane blockedPane;
    Scroller scroller3;
    Pane friendsPaneNew;
    /**
     * Once friends have arrived, loadContents() also fills the friends pane and does not leave the
     * scroller empty.
     */
    boolean initialFriendsGotten;
    /**
     * Set by scheduleFriendListRefresh(); render() then calls onFriendsGotten() the next time the
     * friends tab is drawn.
     */
    boolean friendListRefreshScheduled;

    boolean allFacebookSelected;
    Button checkAll;
    Rectangle bannerAreaBounds;
    Rectangle friendsAreaBounds;
    Rectangle searchBoxAreaBounds;
    Rectangle titleAreaBounds;
    Rectangle searchedUsersAreaBounds;
    Button friendsBanner;
    Button searchBanner;
    /**
     * The animation fields blend the results area from lastSearchAnimHeight to the height implied
     * by searchAreaTargetHeight as searchAnimAlpha moves from 0 to 1.
     */
    boolean searchAnimStable;
    float searchAnimAlpha;
    float searchAreaTargetHeight;
    float searchAreaAnimHeight;
    float lastSearchAnimHeight;
    float bannerHeight;
    public Button tab3;

    Button inviteFriendsSms;
    Pane invitePane;
    InputField inputUsernameField;

    Color searchBannerColor;
    Color friendsBannerColor;
    public boolean inviteSubTabFacebook;
    Rectangle fadedTabRect;
    Button inviteFriendsSmsTab;
    Button tab1;
    Button tab2;
    Scroller scroller1;

    public FriendsFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
        // Marks the fragment as part of the main fragment stack instead of an overlay.
        this.isInMainStack = true;
    }

    /**
     * Reads the selected Facebook friends as one string; an empty string means nothing is picked,
     * which shows an alert. Otherwise it sends the invite and clears the selection on every slide
     * of invitePane.
     */
    private void inviteFriendsFacebookClicked() {
        SmartLog.log("FriendsFragment inviteFriendsFacebookClicked()");

        String inviteList = engine.initializer.getSelectedFacebookFriends();

        if (inviteList.length() < 1) {
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_SELECT_MORE_FACEBOOK_FRIENDS"));
        } else {
            engine.actionResolver.doInviteFriend(inviteList);
            for (SlideBase s : invitePane.getSlides()) {
                SlideGraphUser g = ((SlideGraphUser) s);
                // Clears both the model flag and the slide's visual state, so the next selection
                // starts empty.
                g.user.isSelected = false;
                g.deSelect();
            }
        }
    }

    /**
     * Same flow as the Facebook invite, but for the selected phone contacts, sent by SMS.
     */
    private void inviteFriendsSmsClicked() {
        SmartLog.log("FriendsFragment inviteFriendsSmsClicked()");

        // get number list
        String inviteList = engine.initializer.getSelectedPhoneContacts();

        if (inviteList.length() < 1) {
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_SELECT_MORE_CONTACTS"));
        } else {
            engine.actionResolver.sendSms(inviteList);
            for (SlideBase s : invitePane.getSlides()) {
                // invitePane is filled from phone contacts in loadContents(), so its slides are
                // cast to the phone-contact slide type.
                SlidePhoneContact g = ((SlidePhoneContact) s);
                g.user.isSelected = false;
                g.deSelect();
            }
        }
    }

    /**
     * Runs once per frame from render(). Example: with the default 1.0 s interval, each keystroke
     * resets the timer. So typing "alice" starts a search 1 s after the last key, and the interval
     * then becomes 1.2 s.
     */
    private void updateNameCheck(float delta) {
        searchAnimStable = false;

        // The flag records whether alpha was already 1 before this frame's step. So
        // updateAreaSizing() still runs on the frame where alpha reaches 1, which snaps the area
        // to its exact target height.
        if (searchAnimAlpha == 1.0f) {
            searchAnimStable = true;
        }

        // At 5.5 per second, alpha goes from 0 to 1 in about 0.18 s.
        searchAnimAlpha += delta * 5.5f;

        if (searchAnimAlpha > 1.0f) {
            searchAnimAlpha = 1.0f;
        }

        if (!searchAnimStable) {
            updateAreaSizing();
        }

        nameCheckT += delta;

        if (nameCheckT >= nameCheckTMax) {
            // Subtracting the interval, instead of setting the timer to zero, keeps the extra time
            // from a long frame.
            nameCheckT -= nameCheckTMax;

            if (!inputUsernameField.getContent().equals(lastCheckedUsername)) {
                // Text longer than three characters goes to the network, so "abcd" starts a search
                // and "abc" clears the results.
                if (inputUsernameField.getContent().length() > 3) {
                    engine.netManager.searchUsers(inputUsernameField.getContent());
                    lastCheckedUsername = inputUsernameField.getContent();
                    usernameCheckInProgress = true;
                    usernameSearchPending = true;

                    // Each network search adds 0.2 s to the wait, up to 3.0 s. After five searches
                    // the interval is 2.0 s. Only init() sets it back to 1.0 s.
                    nameCheckTMax += 0.2f;
                    if (nameCheckTMax > 3.0f) {
                        nameCheckTMax = 3.0f;
                    }
                } else {
                    lastCheckedUsername = inputUsernameField.getContent();
                    usernameCheckInProgress = false;
                    // An empty result list sets the target height to zero and collapses the
                    // results area without a network call.
                    onSearchedUsersFound(new ArrayList<UserCG>());
                }
            } else {
                // The text has not changed, so the spinner keeps turning only while a sent request
                // is still waiting for an answer.
                usernameCheckInProgress = usernameSearchPending;
            }
        }

        // This runs after the interval check, so an edit made this frame turns the spinner back on
        // and restarts the full wait.
        if (!lastFrameUsername.equals(inputUsernameField.getContent())) {
            usernameCheckInProgress = true;

            nameCheckT = 0.0f;
        }

        lastFrameUsername = inputUsernameField.getContent();
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void init() {
        super.init();
        // These non-null start values let the equals checks in updateNameCheck() work on the first
        // frame.
        lastFrameUsername = "";
        lastCheckedUsername = "";
        nameCheckT = 0.0f;
        nameCheckTMax = 1.0f;

        friendString = engine.languageManager.getLang("POPUP_FRIENDS");
        searchResultString = engine.languageManager.getLang("POPUP_SEARCH_RESULTS");

        usernameCheckSpinner = new Sprite(engine.game.assetProvider.minus);
        // The spinner sprite turns around its centre when render() rotates it.
        usernameCheckSpinner.setSize(engine.mindim * 0.03f, engine.mindim * 0.0095f);
        usernameCheckSpinner.setOriginCenter();

        friendsScroller = new Scroller(engine);
        friendsPane = new Pane(engine);
        searchedScroller = new Scroller(engine);
        searchedPane = new Pane(engine);

        searchBannerColor = Color.valueOf("077ac1");
        friendsBannerColor = Color.valueOf("06b15a");

        // These rectangles are placeholders; updateAreaSizing() gives them their real values.
        friendsAreaBounds = new Rectangle(0.0f, 0.0f, 1.0f, 1.0f);
        bannerAreaBounds = new Rectangle(0.0f, 0.0f, 1.0f, 1.0f);
        titleAreaBounds = new Rectangle(0.0f, 0.0f, 1.0f, 1.0f);
        searchBoxAreaBounds = new Rectangle(0.0f, 0.0f, 1.0f, 1.0f);
        searchedUsersAreaBounds = new Rectangle(0.0f, 0.0f, 1.0f, 1.0f);

        searchBanner = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
        searchBanner.setTexture(engine.game.assetProvider.buttonRibbon);
        searchBanner.setColor(searchBannerColor);
        searchBanner.setWobbleReact(true);

        friendsBanner = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
        friendsBanner.setTexture(engine.game.assetProvider.buttonRibbon);
        friendsBanner.setColor(friendsBannerColor);
        friendsBanner.setWobbleReact(true);

        inputUsernameField = new InputField(engine);
        inputUsernameField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        // This is a first placement only; updateAreaSizing() moves the field into the search box
        // area.
        inputUsernameField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.14f);
        inputUsernameField.setPlaceholderContent(engine.languageManager.getLang("MENU_SEARCH_FOR_FRIEND"));
        inputUsernameField.setMaxChars(44);
        inputUsernameField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1.0f));
        inputUsernameField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.9f));

        scroller1 = new Scroller(engine);
        // These instances are the ones added to scrollers below, and the rest of the class uses
        // them.
        friendsScroller = new Scroller(engine);
        searchedScroller = new Scroller(engine);
        scroller2 = new Scroller(engine);
        scroller3 = new Scroller(engine);
        fadedTabRect = new Rectangle(0.0f, 0.0f, 1.0f, 1.0f);

        spinner = new Sprite(engine.game.assetProvider.glitter);
        // The height keeps the glitter region's aspect ratio. For example, a 64x32 region on a
        // 1000-wide screen gives an 80x40 sprite.
        spinner.setSize(engine.width * 0.08f, engine.width * 0.08f * ((float) engine.game.assetProvider.glitter.getRegionHeight() / (float) engine.game.assetProvider.glitter.getRegionWidth()));
        spinner.setPosition(engine.width * 0.8f - spinner.getWidth() * 0.5f, engine.height * 0.72f - spinner.getHeight() * 0.5f);
        spinner.setOrigin(spinner.getWidth() * 0.5f, spinner.getHeight() * 0.5f);//Custom origins and rotation.

        checkAll = new Button(engine, engine.width * 0.8f, engine.height * 0.72f, engine.width * 0.11f, engine.height * 0.07f, true);
        checkAll.setTexture(engine.game.assetProvider.buttonShaded);
        checkAll.setColor(new Color(0.0f, 0.0f, 1.0f, 1.0f));
        checkAll.setColorDepressed(new Color(0.5f, 0.5f, 0.5f, 1.0f));
        checkAll.setWobbleReact(true);
        checkAll.setLabel(engine.languageManager.getLang("MENU_CHECK_ALL"));
        checkAll.setTextAlignment(Align.center);
        checkAll.setSound(engine.game.assetProvider.buttonSound);

        inviteFriendsSms = new Button(engine, engine.width * 0.1f, engine.height * 0.7f, engine.width * 0.8f, engine.mindim * 0.14f, true);
        inviteFriendsSms.setTexture(engine.game.assetProvider.inviteFriendsButton);
        inviteFriendsSms.setIconShrinker(0.2f);
        inviteFriendsSms.setColor(Color.WHITE);
        inviteFriendsSms.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        inviteFriendsSms.setWobbleReact(true);
        inviteFriendsSms.setLabel(engine.languageManager.getLang("MENU_INVITE_FRIENDS"));
        inviteFriendsSms.setSound(engine.game.assetProvider.buttonSound);
        inviteFriendsSms.setTextAlignment(Align.center);

        // This is the header of the phone-contacts list in the invite tab; render() draws its
        // label at top left in black.
        inviteFriendsSmsTab = new Button(engine, engine.width * 0.1f, engine.height * 0.7f, engine.width * 0.8f, engine.mindim * 0.12f, false);
        inviteFriendsSmsTab.setIcon(engine.game.assetProvider.phoneIcon);
        inviteFriendsSmsTab.setIconColor(new Color(1.0f, 0.5f, 0.0f, 1.0f));
        inviteFriendsSmsTab.setIconShrinker(0.2f);
        inviteFriendsSmsTab.setColor(new Color(0.0f, 0.0f, 1.0f, 1.0f));
        inviteFriendsSmsTab.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        inviteFriendsSmsTab.setWobbleReact(true);
        inviteFriendsSmsTab.setLabel(engine.languageManager.getLang("MENU_PHONE") + " Contacts");
        inviteFriendsSmsTab.setSound(engine.game.assetProvider.buttonSound);
        inviteFriendsSmsTab.setTextAlignment(Align.top | Align.left);
        inviteFriendsSmsTab.setFontColor(Color.BLACK);

        // The three togglable tabs share the same style and differ only in label.
        tab1 = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, true);
        tab1.setUnderline(engine.game.assetProvider.underline);
        tab1.setUnderlineColor(underlineColor);
        tab1.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        tab1.setWobbleReact(true);
        tab1.setLabel(engine.languageManager.getLang("MENU_FRIENDS"));
        tab1.setSound(engine.game.assetProvider.buttonSound);
        tab1.setTogglable(true);

        tab2 = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, true);
        tab2.setUnderline(engine.game.assetProvider.underline);
        tab2.setUnderlineColor(underlineColor);
        tab2.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        tab2.setWobbleReact(true);
        tab2.setLabel(engine.languageManager.getLang("MENU_BLOCKED"));
        tab2.setSound(engine.game.assetProvider.buttonSound);
        tab2.setTogglable(true);

        tab3 = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, true);
        tab3.setUnderline(engine.game.assetProvider.underline);
        tab3.setUnderlineColor(underlineColor);
        tab3.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        tab3.setWobbleReact(true);
        tab3.setLabel(engine.languageManager.getLang("MENU_INVITE"));
        tab3.setSound(engine.game.assetProvider.buttonSound);
        tab3.setTogglable(true);

        // The tabs and scrollers are added in the same order. So Friends, Blocked and Invite line
        // up with friendsScroller, scroller2 and scroller3, which the focus checks in this class
        // assume.
        tabs.add(tab1);
        tabs.add(tab2);
        tabs.add(tab3);

        scrollers.add(friendsScroller);
        scrollers.add(scroller2);
        scrollers.add(scroller3);

        friendsPane = new Pane(engine);
        friendsPaneNew = new Pane(engine);

        blockedPane = new Pane(engine);

        invitePane = new Pane(engine);

        // The banner height sets the size of the green and blue ribbons and the gaps around the
        // two scrollers.
        bannerHeight = engine.mindim * 0.06f;

        this.setBgColor(Color.WHITE);
        this.setBgVisible(true);
    }

    @Override
    public void loadContents() {
        // The tabs sit at 2%, 32% and 62% across the top, each a quarter of the width, below the
        // notch inset.
        tab1.set(currentBounds.x + currentBounds.width * 1.0f * 0.02f, currentBounds.y + currentBounds.height * 1.0f - tabHeight - notchAdjustHeight, currentBounds.width * 0.25f, tabHeight, false);
        tab2.set(currentBounds.x + currentBounds.width * 1.0f * 0.32f, currentBounds.y + currentBounds.height * 1.0f - tabHeight - notchAdjustHeight, currentBounds.width * 0.25f, tabHeight, false);
        tab3.set(currentBounds.x + currentBounds.width * 1.0f * 0.62f, currentBounds.y + currentBounds.height * 1.0f - tabHeight - notchAdjustHeight, currentBounds.width * 0.25f, tabHeight, false);

        close.setWobbleReact(true);

        // Only the content of the active scroller is rebuilt; the other tabs are rebuilt when they
        // become active.
        if (scroller == friendsScroller) {
            friendsScroller.clear();

            // Taking off 1.3 banner heights leaves space for the green friends banner above the
            // list.
            friendsScroller.init(friendsAreaBounds.x, friendsAreaBounds.y, friendsAreaBounds.width * 1.0f, friendsAreaBounds.height - bannerHeight * 1.3f - notchAdjustHeight);
            if (initialFriendsGotten) {
                // The friends are laid out in two columns, and only once the friend list has
                // arrived.
                friendsScroller.initColumnFriendsPane(friendsPane, "", engine.initializer.getSpecialFriendsList(), 2);
                friendsScroller.addPane(friendsPane);
            }
            friendsPane.setBackgroundVisibility(false);
            friendsPane.setPaddingYTop(engine.mindim * 0.15f);
            friendsScroller.setScrollable(true);
        } else if (scroller == scroller2) {
            scroller2.clear();

            scroller2.init(currentBounds.x, currentBounds.y, currentBounds.width * 1.0f, currentBounds.height - notchAdjustHeight);
            scroller2.initBlockedPane(blockedPane, "", engine.initializer.getSelf().getBlocked(), engine.specializer.getRandomColor());

            scroller2.addPane(blockedPane);
            blockedPane.setBackgroundVisibility(false);
            blockedPane.setPaddingYTop(engine.mindim * 0.14f);
        }

        if (scroller == scroller3) {
            scroller3.clear();
            SmartLog.log("FriendsFragment loadContents invite");

            engine.userPrefs.checkFacebookIndiInviteString();

            float inviteSmsButtonHeight = engine.mindim * 0.11f;
            float inviteSmsButtonGap = engine.mindim * 0.1f;

            List<PhoneContact> phoneContacts;
            // A null contact list becomes an empty one, so the pane still builds and the size log
            // works.
            if (engine.initializer.phoneContacts == null) {
                phoneContacts = new ArrayList<PhoneContact>();
            } else {
                phoneContacts = engine.initializer.phoneContacts;
            }

            SmartLog.log("FriendsFragment loadContents phoneContacts: " + phoneContacts.size());

            // The height leaves room for two tab heights plus the SMS button and its gap.
            scroller3.init(currentBounds.x, currentBounds.y, currentBounds.width * 1.0f, currentBounds.height - tabHeight * 2.0f - inviteSmsButtonHeight - inviteSmsButtonGap);
            scroller3.initPane(invitePane, "", phoneContacts, engine.specializer.getRandomColor(), 0, 0l);

            scroller3.addPane(invitePane);

            invitePane.initSearchbox();
            invitePane.setSearchWidth(currentBounds.width * 0.77f);

            // The SMS button sits just below the tab row, above the search box and contact list.
            inviteFriendsSms.set(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.98f - tabHeight * 2.3f - inviteSmsButtonHeight - inviteSmsButtonGap, currentBounds.width * 0.8f, inviteSmsButtonHeight, true);
            inviteFriendsSms.setWobbleReact(true);

            invitePane.searchField.setTopPadding(engine.mindim * 0.015f);
            invitePane.searchField.setY(currentBounds.y + currentBounds.height * 0.97f - tabHeight - inviteSmsButtonHeight - inviteSmsButtonGap - invitePane.searchHeight);

            checkAll.set(currentBounds.x + currentBounds.width * 0.7f, currentBounds.y + currentBounds.height * 0.5f - tabHeight, currentBounds.width * 0.24f, engine.mindim * 0.07f, false);

            invitePane.setBackgroundVisibility(false);
            invitePane.setPaddingYTop(currentBounds.height * 0.04f);

            inviteFriendsSmsTab.set(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 1.0f - inviteSmsButtonGap * 1.1f - tabHeight, currentBounds.width * 0.33f, inviteSmsButtonGap, false);
            inviteFriendsSmsTab.setWobbleReact(true);

            // Each rebuild clears the check-all state, to match a freshly built list in which
            // nothing is selected.
            allFacebookSelected = false;
        }
    }

    /**
     * This is the network callback for the blocked list. It rebuilds the list only while the
     * Blocked tab is focused.
     */
    public void onBlockedListGotten() {
        if (focusTab == tab2) {
            scroller2.clear();
            scroller2.init(currentBounds.x, currentBounds.y, currentBounds.width * 1.0f, currentBounds.height);
            scroller2.initBlockedPane(blockedPane, "", engine.initializer.getSelf().getBlocked(), engine.specializer.getRandomColor());

            scroller2.addPane(blockedPane);
            blockedPane.setBackgroundVisibility(false);
            blockedPane.setPaddingYTop(engine.mindim * 0.14f);
        }
    }

    /**
     * This is the network callback for friends, and render() also calls it for a scheduled
     * refresh. It sets the loaded flag and clears the scheduled refresh whether or not the Friends
     * tab is focused, but rebuilds the list only when that tab is focused.
     */
    public void onFriendsGotten() {
        initialFriendsGotten = true;
        friendListRefreshScheduled = false;

        if (focusTab == tab1) {
            friendsScroller.clear();

            friendsScroller.init(friendsAreaBounds.x, friendsAreaBounds.y, friendsAreaBounds.width * 1.0f, friendsAreaBounds.height - bannerHeight * 1.3f);
            friendsScroller.initColumnFriendsPane(friendsPane, "", engine.initializer.getSpecialFriendsList(), 2);
            friendsScroller.addPane(friendsPane);
            friendsPane.setBackgroundVisibility(false);
            friendsPane.setPaddingYTop(engine.mindim * 0.15f);
            friendsScroller.scheduleUiUpdate(2);
            friendsScroller.setScrollable(true);
        }
    }

    /**
     * Turns off the spinner state, rebuilds the two-column results pane, and starts a height
     * animation toward the size needed for the new results.
     */
    public void onSearchedUsersFound(List<UserCG> searchedUsers) {
        usernameCheckInProgress = false;
        usernameSearchPending = false;
        searchedScroller.clear();

        searchedScroller.init(searchedUsersAreaBounds.x, searchedUsersAreaBounds.y, searchedUsersAreaBounds.width * 1.0f, searchedUsersAreaBounds.height * 0.9f);
        searchedScroller.initColumnFriendsPane(searchedPane, "", searchedUsers, 2);
        searchedScroller.addPane(searchedPane);
        searchedPane.setBackgroundVisibility(false);
        searchedPane.setPaddingYTop(engine.mindim * 0.15f);
        searchedScroller.scheduleUiUpdate(2);
        // The results area is sized to its rows, so it does not scroll on its own.
        searchedScroller.setScrollable(false);

        float friendHeight = engine.mindim * 0.15f;

        // The results pane has 2 columns, each row mindim * 0.15 tall. So 1-2 users take one row,
        // 3-4 take two and 5 or more take three.
        if (searchedUsers.size() < 1) {
            searchAreaTargetHeight = 0.0f;
        } else if (searchedUsers.size() < 3) {
            searchAreaTargetHeight = friendHeight;
        } else if (searchedUsers.size() < 5) {
            searchAreaTargetHeight = friendHeight * 2.0f;
        } else {
            searchAreaTargetHeight = friendHeight * 3.0f;
        }

        // The new animation starts from the current animated height, so a change in the middle of
        // an animation continues smoothly instead of jumping.
        lastSearchAnimHeight = searchAreaAnimHeight;
        searchAnimAlpha = 0.0f;
        updateAreaSizing();
    }

    /**
     * A left swipe moves one tab to the right and stops at the Invite tab.
     */
    @Override
    public void onSwipeLeft() {
        super.onSwipeLeft();

        if (focusTab == tab1) {
            scheduleTabChange(tab2);
        } else if (focusTab == tab2) {
            scheduleTabChange(tab3);
        }
    }

    /**
     * A right swipe moves one tab to the left and stops at the Friends tab.
     */
    @Override
    public void onSwipeRight() {
        super.onSwipeRight();

        if (focusTab == tab3) {
            scheduleTabChange(tab2);
        } else if (focusTab == tab2) {
            scheduleTabChange(tab1);
        }
    }

    @Override
    public void onTabOpened() {
        // Any search results are cleared each time a tab opens, before the base class handles the
        // switch.
        onSearchedUsersFound(new ArrayList<UserCG>());

        super.onTabOpened();
    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);
        // On the first open, the Friends tab is selected and friends and blocked users are
        // requested once, unless friends have already arrived.
        if (firstOpen) {
            scheduleTabChange(tab1);

            if (!initialFriendsGotten) {
                engine.netManager.getFriends(engine.initializer.getSelf(), false);
                engine.netManager.getBlocked(engine.initializer.getSelf(), false);
            }

            firstOpen = false;
        }

        if (engine.landscape) {
            // In landscape the panel takes the right half of the screen; in portrait it takes the
            // whole screen.
            currentBounds.set(engine.width * 0.5f, engine.height * 0.0f, engine.width * 0.5f, engine.height * 1.0f);
            // The close button lines up with the right end of the tab row and is centred in it
            // vertically: y = top - closeHeight - (tabHeight - closeHeight) / 2.
            close.set(currentBounds.x + currentBounds.width * 1.0f - tabHeight, currentBounds.y + currentBounds.height * 1.0f - closeHeight - (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);
        } else {
            currentBounds.set(engine.width * 0.0f, engine.height * 0.0f, engine.width * 1.0f, engine.height * 1.0f);
            close.set(currentBounds.x + currentBounds.width * 1.0f - tabHeight, currentBounds.y + currentBounds.height * 1.0f - closeHeight - (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);
        }

        engine.state.setInputIntentType(EngineState.InputIntentType.WHATEVS);

        // Area sizing must run before loadContents(), because the friends scroller is built from
        // friendsAreaBounds.
        updateAreaSizing();
        loadContents();
        scroller.scheduleUiUpdate(2);
    }

    @Override
    public void preload() {

        super.preload();
    }

    @Override
    public void render(SpriteBatch spriteBatch, float delta) {
        super.render(spriteBatch, delta);
        // The search timer and animation advance on every frame, even when another tab is showing.
        updateNameCheck(delta);

        if (fullyOpen) {
            engine.fragmentManager.setUsesStageArea(true);
        }

        spriteBatch.begin();
        spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        if (scroller == friendsScroller) {
            // A scheduled refresh is applied only while the Friends tab is drawn, so it stays
            // pending on the other tabs.
            if (friendListRefreshScheduled) {
                onFriendsGotten();
            }

            inputUsernameField.render(spriteBatch, engine.game.assetProvider.fontMain, delta);

            // The blue results banner and its title appear only when the last search returned at
            // least one user.
            if (searchAreaTargetHeight > 0.0f) {
                searchBanner.render(spriteBatch, delta);
            }
            friendsBanner.render(spriteBatch, delta);

            engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);

            if (searchAreaTargetHeight > 0.0f) {
                engine.game.assetProvider.fontMain.draw(spriteBatch, searchResultString, searchBanner.bounds.x + searchBanner.bounds.width * 0.1f, searchBanner.bounds.y + searchBanner.bounds.height * 0.82f, searchBanner.bounds.width * 0.95f, Align.left, true);
            }
            engine.game.assetProvider.fontMain.draw(spriteBatch, friendString, friendsBanner.bounds.x + friendsBanner.bounds.width * 0.1f, friendsBanner.bounds.y + friendsBanner.bounds.height * 0.82f, friendsBanner.bounds.width * 0.95f, Align.left, true);

            // The spinner sits just to the right of the input field and turns at 170 degrees per
            // second while a check is running.
            usernameCheckSpinner.setPosition(inputUsernameField.getBounds().x + inputUsernameField.getBounds().width + engine.mindim * 0.02f, searchBoxAreaBounds.y + engine.mindim * 0.05f);
            if (usernameCheckInProgress) {
                usernameCheckSpinner.rotate(-170.0f * delta);
            }
            if (usernameCheckInProgress) {
                usernameCheckSpinner.draw(spriteBatch);
            }


            // The results are drawn with the friends scroller's fade values, so both lists fade in
            // and out together.
            searchedScroller.render(spriteBatch, delta, friendsScroller.modAlphaDirectional, friendsScroller.getModAlpha());
        }


        if (scroller == scroller3) {
            engine.game.assetProvider.fontMain.setColor(0.0f, 0.0f, 0.0f, 1.0f);
            inviteFriendsSmsTab.render(spriteBatch, delta);
            inviteFriendsSmsTab.renderTextLabel(spriteBatch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall, 1.0f - scroller.getModAlpha(), 1.0f);

            // This draws a thin dark rule along fadedTabRect and a vertical rule at the panel's
            // centre, then a light translucent overlay over fadedTabRect.
            spriteBatch.setColor(0.3f, 0.3f, 0.3f, 1.0f);
            spriteBatch.draw(engine.game.assetProvider.pane,
                    fadedTabRect.x, fadedTabRect.y,
                    fadedTabRect.width, engine.mindim * 0.004f);

            spriteBatch.draw(engine.game.assetProvider.pane,
                    currentBounds.x + currentBounds.width * 0.5f - engine.mindim * 0.002f, fadedTabRect.y,
                    engine.mindim * 0.004f, fadedTabRect.height);

            spriteBatch.setColor(0.0f, 0.0f, 0.0f, 0.19f);
            spriteBatch.draw(engine.game.assetProvider.underline,
                    fadedTabRect.x, fadedTabRect.y,
                    fadedTabRect.width, fadedTabRect.height);

            engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            inviteFriendsSms.render(spriteBatch, delta);
            // The button label fades in as the scroller's fade alpha falls.
            inviteFriendsSms.renderTextLabel(spriteBatch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium, 1.0f - scroller.getModAlpha(), 1.0f);

        }

        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);


        // The tabs are drawn last, so they appear above the content of every tab.
        for (Button t : tabs) {
            t.render(spriteBatch, delta);
            t.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleMedium * 0.8f);
        }

        spriteBatch.end();
    }

    /**
     * Asks for the friend list to be rebuilt on the next frame that draws the Friends tab, not
     * right away.
     */
    public void scheduleFriendListRefresh() {
        friendListRefreshScheduled = true;
    }

    /**
     * Rebuilds the active tab's content.
     */
    public void switchSubTab() {
        loadContents();
    }

    /**
     * Switches between selecting and clearing the slides in the first pane of the active scroller,
     * and changes the button label to match.
     */
    public void toggleSelectAllFacebook() {

        if (!allFacebookSelected) {
            allFacebookSelected = true;

            int selectCounter = 0;
            for (SlideBase s : scroller.getPanes().get(0).getSlides()) {
                SlideGraphUser g = ((SlideGraphUser) s);
                g.user.isSelected = true;
                g.select();
                selectCounter++;
                // At most 45 slides are selected. With 60 slides, the first 45 are selected and
                // the last 15 are not changed.
                if (selectCounter >= 45) {
                    break;
                }
            }

            checkAll.setLabel("Uncheck all");
        } else {
            allFacebookSelected = false;

            for (SlideBase s : scroller.getPanes().get(0).getSlides()) {
                SlideGraphUser g = ((SlideGraphUser) s);
                g.user.isSelected = false;
                g.deSelect();
            }

            checkAll.setLabel("Check all");
        }


    }

    /**
     * Stacks the friends tab from the top down: a strip 1% of mindim tall, a title band, the
     * search box, the animated results area, and then the friends area, which takes what is left.
     */
    public void updateAreaSizing() {
        bannerAreaBounds.set(currentBounds.x, currentBounds.y + currentBounds.height - engine.mindim * 0.01f, currentBounds.width, engine.mindim * 0.01f);
        titleAreaBounds.set(currentBounds.x, bannerAreaBounds.y - currentBounds.height * 0.08f, currentBounds.width, currentBounds.height * 0.08f);
        searchBoxAreaBounds.set(currentBounds.x, titleAreaBounds.y - currentBounds.height * 0.08f - notchAdjustHeight, currentBounds.width, currentBounds.height * 0.08f);

        // With mindim 1000, bannerHeight is 60. One row of results gives 126 + 150 = 276, and no
        // results gives 30.
        float tempSearchUsersAnimHeight = bannerHeight * 2.1f + searchAreaTargetHeight;
        if (searchAreaTargetHeight <= 0.0f) {
            tempSearchUsersAnimHeight = bannerHeight * 0.5f;
        }

        if (searchAnimAlpha == 1.0f) {
            searchAreaAnimHeight = tempSearchUsersAnimHeight;
            lastSearchAnimHeight = tempSearchUsersAnimHeight;
        } else {
            // This is a linear blend. Halfway through an animation from 30 to 276, the height is
            // 153.
            searchAreaAnimHeight = tempSearchUsersAnimHeight * searchAnimAlpha + lastSearchAnimHeight * (1.0f - searchAnimAlpha);
        }
        searchedUsersAreaBounds.set(currentBounds.x, searchBoxAreaBounds.y - searchAreaAnimHeight, currentBounds.width, searchAreaAnimHeight);

        // The friends area starts at the bottom of the panel and gets the height left after every
        // band above it and the notch inset.
        friendsAreaBounds.set(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height - bannerAreaBounds.height - titleAreaBounds.height - searchBoxAreaBounds.height - searchedUsersAreaBounds.height - notchAdjustHeight);

        // Each ribbon covers 41% of its area's width and is placed at the top of that area.
        searchBanner.set(searchedUsersAreaBounds.x + searchedUsersAreaBounds.width * 0.0f, searchedUsersAreaBounds.y + searchedUsersAreaBounds.height - bannerHeight * 1.2f, searchedUsersAreaBounds.width * 0.41f, bannerHeight);
        friendsBanner.set(friendsAreaBounds.x + friendsAreaBounds.width * 0.0f, friendsAreaBounds.y + friendsAreaBounds.height - bannerHeight * 1.2f, friendsAreaBounds.width * 0.41f, bannerHeight);

        friendsScroller.set(friendsAreaBounds.x, friendsAreaBounds.y, friendsAreaBounds.width * 1.0f, friendsAreaBounds.height - bannerHeight * 1.3f);
        searchedScroller.set(searchedUsersAreaBounds.x, searchedUsersAreaBounds.y, searchedUsersAreaBounds.width * 1.0f, searchedUsersAreaBounds.height - bannerHeight * 1.3f);

        // The input field is inset 10% on each side of the search box and fills 80% of its height.
        inputUsernameField.set(searchBoxAreaBounds.x + searchBoxAreaBounds.width * 0.1f, searchBoxAreaBounds.y + searchBoxAreaBounds.height * 0.1f, searchBoxAreaBounds.width * 0.8f, searchBoxAreaBounds.height * 0.8f);
        inputUsernameField.setTopPadding(searchBoxAreaBounds.height * 0.2f);
        inputUsernameField.setFontScale(engine.game.assetProvider.fontScaleMedium * 0.9f);

        friendsScroller.scheduleUiUpdate(2);
        searchedScroller.scheduleUiUpdate(2);
    }

    @Override
    public void updateClose(float delta) {
        super.updateClose(delta);
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        boolean passInput = true;

        for (Button t : tabs) {
            if (t.checkInput()) {
                scheduleTabChange(t);
                engine.actionResolver.trackEvent("Main-Friends", "" + t.label, "");
                passInput = false;
            }
        }

        if (!passInput) {
            return;
        }

        boolean verify;
        if ((verify = close.checkInputWide())) {
            close();
            passInput = false;
        }

        if (scroller == friendsScroller) {
            // On the Friends tab, the search field and the results list get input before the close
            // check ends the frame.
            inputUsernameField.updateInput(delta, false);
            searchedScroller.updateInput(delta);
        }

        if (!passInput) {
            return;
        }


        if (scroller == scroller3) {
            inviteFriendsSmsTab.checkInput();
            verify = inviteFriendsSms.checkInput();

            // Sending the SMS invite also records the invite in the user preferences and stops the
            // list from scrolling this frame.
            if (verify) {
                engine.actionResolver.trackEvent("Main-Friends", "Send Invites SMS", "");
                engine.userPrefs.onFriendsInvited();
                inviteFriendsSmsClicked();
                passInput = false;
            }

            // While the button is held down, the contact list does not scroll, so pressing the
            // button cannot also drag the list.
            if (inviteFriendsSms.depressed) {
                passInput = false;
            }
        }

        if (invitePane != null) {
            InputField searchInput = invitePane.searchField;
        }

        if (passInput) {
            scroller.updateInput(delta);
        }
    }

    @Override
    public void updateOpen(float delta) {
        super.updateOpen(delta);
    }
}
