/*
 * Shows a popup where the player picks who receives a shop gift, with a title sign, a username
 * search box, an animated search-results area and a scrollable friends list. open sizes the popup
 * from the background art's aspect ratio, lays out the title and search-box rectangles, calls
 * updateAreaSizing to stack the remaining areas, and then fills the friends list through
 * loadContents. Each render frame first runs updateNameCheck, which waits for typing to pause,
 * calls netManager.searchUsers, and animates the results area. onSearchedUsersFound fills the
 * results pane and sets a new target height for that animation. updateAreaSizing reads
 * currentBounds, titleAreaBounds and searchBoxAreaBounds, so open must set those before it runs.
 */
package com.drarora.ui.fragments.charms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineState;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;

import java.util.ArrayList;
import java.util.List;

public class ShopGiftFriendsFragment extends PopupFragmentBase {

    Pane friendsPane;
    Scroller friendsScroller;
    Pane searchedPane;
    Scroller searchedScroller;

    Color iconAreaColor;
    Color chooseAreaColor;
    Color iconColor;
    Color mostPopularColor;
    Color topSeaGreen;
    Color friendsBannerColor;


    Color searchBannerColor;
    /**
     * True when the resize animation had already finished at the start of this frame, so
     * updateNameCheck can skip re-running the layout.
     */
    boolean searchAnimStable;
    /**
     * Blend factor from 0 to 1 between lastSearchAnimHeight and the current target height; 1 means
     * the results area has reached its final size.
     */
    float searchAnimAlpha;
    /**
     * Height of the results area when the latest resize started, which the blend in
     * updateAreaSizing starts from.
     */
    float lastSearchAnimHeight;

    Rectangle friendsAreaBounds;
    Rectangle titleAreaBounds;
    Rectangle searchBoxAreaBounds;
    Rectangle searchedUsersAreaBounds;

    Sprite usernameCheckSpinner;

    String selectUserString;
    String friendsString;
    String searchResultsString;

    float bannerHeight;
    /**
     * searchAreaAnimHeight is the height the results area has on this frame;
     * searchAreaTargetHeight is the height of the result rows alone, from 0 to three rows, set
     * from the number of results.
     */
    float searchAreaAnimHeight;
    float searchAreaTargetHeight;



    /**
     * Inset on each side of the popup, 0.7% of its width; insidePadW is what remains between the
     * two insets, so a popup 1000 wide gives 7 and 986.
     */
    float yellowPadW;
    float insidePadW;

    Button searchBanner;
    Button friendsBanner;
    Button chooseButton;

    Button titleSignButton;
    Button close;
    Sprite titleGiftIcon;
    InputField inputUsernameField;
    float chooseFontSize;
    float titleFontSize;
    float buttonPriceFontSize;
    Rectangle pipeBounds;

    /**
     * State that delays the search: the text seen on the previous frame, the text last sent to the
     * search, a timer and its interval, and whether a search result is still awaited.
     */
    String lastFrameUsername;
    String lastCheckedUsername;
    float nameCheckT;
    /**
     * Interval between search checks in seconds; it starts at 1 and each search adds 0.2, up to 3.
     */
    float nameCheckTMax;
    boolean usernameCheckInProgress;
    /**
     * Set only in onFriendsGotten; while false, open asks the server for friends again.
     */
    boolean friendsGotten;

    /**
     * Title drawn on the sign; it stays empty unless the store is in orb-gift or item-gift mode.
     */
    String capsuleGiftString;

    public ShopGiftFriendsFragment(EngineController engine, EngineController.FragmentStateType fragmentStateType) {
        super(engine, fragmentStateType);
    }

    @Override
    public void init() {
        super.init();

        selectUserString = engine.languageManager.getLang("SELECT_USER_TO_GIFT");
        friendsString = engine.languageManager.getLang("POPUP_FRIENDS");
        searchResultsString = engine.languageManager.getLang("SEARCH_RESULTS");

        lastFrameUsername = "";
        lastCheckedUsername = "";
        nameCheckT = 0f;
        nameCheckTMax = 1f;
        usernameCheckSpinner = new Sprite(engine.game.assetProvider.minus);
        // The spinner is the minus sprite, sized from the smaller screen side, with its origin at
        // the centre so that rotate spins it in place.
        usernameCheckSpinner.setSize(engine.mindim * 0.03f, engine.mindim * 0.0095f);
        usernameCheckSpinner.setOriginCenter();

        //scrollable contents
        friendsScroller = new Scroller(engine);
        friendsPane = new Pane(engine);

        searchedScroller = new Scroller(engine);
        searchedPane = new Pane(engine);

        iconAreaColor = Color.valueOf("f5e3c8");
        chooseAreaColor = Color.valueOf("1a302f");
        iconColor = Color.valueOf("fc1b6c");
        mostPopularColor = Color.valueOf("e10f81");
        topSeaGreen = Color.valueOf("adffd7");
        searchBannerColor = Color.valueOf("077ac1");
        friendsBannerColor = Color.valueOf("06b15a");

        // These 1x1 rectangles are placeholders; open and updateAreaSizing set their real values
        // before anything is drawn.
        friendsAreaBounds = new Rectangle(0f, 0f, 1f, 1f);
        titleAreaBounds = new Rectangle(0f, 0f, 1f, 1f);
        searchBoxAreaBounds = new Rectangle(0f, 0f, 1f, 1f);
        searchedUsersAreaBounds = new Rectangle(0f, 0f, 1f, 1f);

        pipeBounds = new Rectangle(0f, 0f, 1f, 1f);
        titleSignButton = new Button(engine, 0f, 0f, 1f, 1f, true);
        titleSignButton.setTexture(engine.game.assetProvider.vipPopupTopSign);
        titleSignButton.setColor(Color.WHITE);

        titleSignButton.setWobbleReact(true);

        searchBanner = new Button(engine, 0f, 0f, 1f, 1f, false);
        searchBanner.setTexture(engine.game.assetProvider.buttonRibbon);
        searchBanner.setColor(searchBannerColor);
        searchBanner.setWobbleReact(true);

        friendsBanner = new Button(engine, 0f, 0f, 1f, 1f, false);
        friendsBanner.setTexture(engine.game.assetProvider.buttonRibbon);
        friendsBanner.setColor(friendsBannerColor);
        friendsBanner.setWobbleReact(true);

        chooseButton = new Button(engine, 0f, 0f, 1f, 1f, false);
        chooseButton.setIcon(engine.game.assetProvider.vipCrown);
        chooseButton.setColor(new Color(1f, 1f, 1f, 1f));
        chooseButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        chooseButton.setWobbleReact(true);

        close = new Button(engine, 0f, 0f, 1f, 1f, true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(Color.WHITE);
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        titleGiftIcon = new Sprite(engine.game.assetProvider.giftIcon);

        inputUsernameField = new InputField(engine);
        inputUsernameField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        // Temporary position only; open places the field inside the search box.
        inputUsernameField.set(0.10f * engine.width, 0.56f * engine.height, 0.5f * engine.width, 0.14f * engine.mindim);
        inputUsernameField.setPlaceholderContent(engine.languageManager.getLang("MENU_VIP_SEARCH"));
        inputUsernameField.setMaxChars(44);
        inputUsernameField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1f));
        inputUsernameField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.9f));

        background = engine.game.assetProvider.pane;
        setShapeBackground(true);

        // Banner height is 6% of the smaller screen side, and updateAreaSizing and the scroller
        // heights are measured in multiples of it.
        bannerHeight = engine.mindim * 0.06f;

    }

    /**
     * Runs once per frame from render. It moves the results-area resize forward and sends a search
     * only after the text has stayed the same for a full interval.
     */
    private void updateNameCheck(float dt) {
        searchAnimStable = false;

        // The check comes before the increment, so on the frame where alpha first reaches 1 the
        // layout still runs one last time and lands on the target.
        if (searchAnimAlpha == 1f) {
            searchAnimStable = true;
        }

        // At 5.5 per second the resize takes about 0.18 seconds to go from 0 to 1.
        searchAnimAlpha += dt * 5.5f;

        if (searchAnimAlpha > 1f) {
            searchAnimAlpha = 1f;
        }

        if (!searchAnimStable) {
            updateAreaSizing();
        }

        nameCheckT += dt;

        if (nameCheckT >= nameCheckTMax) {
            // Subtracting the interval, rather than setting the timer to zero, keeps the leftover
            // time for the next interval.
            nameCheckT -= nameCheckTMax;

            //check if user changed it since last check
            if (!inputUsernameField.getContent().equals(lastCheckedUsername)) {

                //search only when the username has at least 4 characters
                if (inputUsernameField.getContent().length() > 3) {
                    engine.netManager.searchUsers(inputUsernameField.getContent());

                    lastCheckedUsername = inputUsernameField.getContent();
                    usernameCheckInProgress = true;

                    //each search lengthens the check interval by 0.2 seconds, up to 3 seconds
                    nameCheckTMax += 0.2f;
                    if (nameCheckTMax > 3.0f) {
                        nameCheckTMax = 3.0f;
                    }
                }
                else {
                    //just clear out the grid
                    lastCheckedUsername = inputUsernameField.getContent();
                    usernameCheckInProgress = false;
                    // An empty list makes onSearchedUsersFound set the target height to 0, which
                    // collapses the results area. For example, reducing "abcd" to "abc" clears the
                    // results.
                    onSearchedUsersFound(new ArrayList<UserCG>());
                }
            }
        }

        //user changed it, reset the timer so not every keystroke triggers a search
        if (!lastFrameUsername.equals(inputUsernameField.getContent())) {
            // The spinner shows while the typed text differs from the last searched text. Setting
            // the timer to zero means that, with a 1 s interval, typing a key every 0.5 s never
            // starts a search.
            usernameCheckInProgress = !inputUsernameField.getContent().equals(lastCheckedUsername);
            nameCheckT = 0f;
        }

        lastFrameUsername = inputUsernameField.getContent();

    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void loadContents() {

        friendsScroller.clear();

        List<UserCG> userCGList = engine.initializer.getSpecialFriendsList();

        friendsScroller.init(friendsAreaBounds.x, friendsAreaBounds.y, friendsAreaBounds.width * 1.0f, friendsAreaBounds.height - bannerHeight * 1.3f);
        friendsScroller.initColumnFriendsPane(friendsPane, "", userCGList, 2);
        friendsScroller.addPane(friendsPane);

        friendsPane.setBackgroundVisibility(false);
        friendsPane.setPaddingYTop(engine.mindim * 0.15f);

        friendsScroller.scheduleUiUpdate(2);
        friendsScroller.setScrollable(true);
    }

    /**
     * Builds the same friends list as loadContents and also records that friends were fetched, so
     * later calls to open do not ask for them again.
     */
    public void onFriendsGotten() {
        friendsGotten = true;
        friendsScroller.clear();

        List<UserCG> userCGList = engine.initializer.getSpecialFriendsList();

        friendsScroller.init(friendsAreaBounds.x, friendsAreaBounds.y, friendsAreaBounds.width * 1.0f, friendsAreaBounds.height - bannerHeight * 1.3f);
        friendsScroller.initColumnFriendsPane(friendsPane, "", userCGList, 2);
        friendsScroller.addPane(friendsPane);

        friendsPane.setBackgroundVisibility(false);
        friendsPane.setPaddingYTop(engine.mindim * 0.15f);

        friendsScroller.scheduleUiUpdate(2);
        friendsScroller.setScrollable(true);
    }

    @Override
    public void onFullyClosed() {
        super.onFullyClosed();
    }

    /**
     * Ends the spinner and rebuilds the results pane in two columns. The results scroller cannot
     * scroll, so the visible rows depend only on the height chosen below.
     */
    public void onSearchedUsersFound(List<UserCG> userCGList) {
        usernameCheckInProgress = false;

        searchedScroller.clear();

        searchedScroller.init(searchedUsersAreaBounds.x, searchedUsersAreaBounds.y, searchedUsersAreaBounds.width * 1.0f, searchedUsersAreaBounds.height * 0.9f);
        searchedScroller.initColumnFriendsPane(searchedPane, "", userCGList, 2);
        searchedScroller.addPane(searchedPane);

        searchedPane.setBackgroundVisibility(false);
        searchedPane.setPaddingYTop(engine.mindim * 0.15f);

        searchedScroller.scheduleUiUpdate(2);
        searchedScroller.setScrollable(false);


        // A row is 15% of the smaller side, the same as the pane's top padding.
        float lineHeight = engine.mindim * 0.15f;

        // With two columns, 0 results give height 0, 1 to 2 give one row, 3 to 4 give two rows,
        // and 5 or more give three rows. For example, 7 results give three rows.
        if (userCGList.size() < 1) {
            searchAreaTargetHeight = 0f;
        }
        else if (userCGList.size() < 3) {
            searchAreaTargetHeight = lineHeight;
        }
        else if (userCGList.size() < 5) {
            searchAreaTargetHeight = lineHeight * 2f;
        }
        else {
            searchAreaTargetHeight = lineHeight * 3f;
        }

        // The resize starts from the current height with alpha at 0, so the call below leaves the
        // area where it is, and later frames move it toward the new target.
        lastSearchAnimHeight = searchAreaAnimHeight;
        searchAnimAlpha = 0f;

        updateAreaSizing();
    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);


        // Title text and asset preload depend on the store's gift mode; when neither mode is set,
        // the title stays empty.
        capsuleGiftString = "";
        if (engine.storeManager.isGiftOrbMode()) {
            capsuleGiftString = engine.languageManager.getLang("TITLE_ORB_GIFT");
            engine.assetCacherStore.getAssetsForViewIfNeeded(engine.game.getFragment(EngineController.FragmentStateType.SHOP_GIFT_POS), "shopGift");
        } else if (engine.storeManager.isGiftItemMode()) {
            capsuleGiftString = engine.languageManager.getLang("TITLE_ITEM_GIFT");
            engine.assetCacherStore.getAssetsForViewIfNeeded(engine.game.getFragment(EngineController.FragmentStateType.SHOP_GIFT_POS), "shopItemGift");
        }

        float closeWidth = engine.mindim * 0.09f;
        // Width-to-height ratio of the background art, used to size the popup so the art is not
        // stretched.
        float aspect = (float) engine.game.assetProvider.giftFriendsBg.getRegionWidth() / (float) engine.game.assetProvider.giftFriendsBg.getRegionHeight();
        float w;
        float h;

        // Get friends!
        if (!friendsGotten) {
            // The friends request is sent on each open until onFriendsGotten sets friendsGotten.
            engine.netManager.getFriends(engine.initializer.getSelf(), false);
        }

        //Alert: "Select a user to gift the {orb name} Orb." or "Select a user to gift {item name}."
        if (engine.state.getInputIntentType() == EngineState.InputIntentType.PICKING_USER_FOR_SHOP_CAPSULE_GIFT) {
            engine.alertManager.alert("Select a user to gift the " + engine.storeManager.getFocusShopMachine().name + " Orb.");
        } else if (engine.state.getInputIntentType() == EngineState.InputIntentType.PICKING_USER_FOR_ITEM_GIFT) {
            engine.alertManager.alert("Select a user to gift " + engine.itemManager.itemPendingGiftToUser.getItemBase().name + ".");
        }
        // Landscape uses 82% of the screen height and takes the width from the aspect ratio.
        // Portrait uses 87% of the width and shrinks if the height would pass 82%. For example, a
        // 1000x1200 screen with aspect 0.8 first gives 870x1087.5, then is capped to 787.2x984.
        // The factor 0.55 on the spare height places the popup slightly above the vertical centre.
        if (engine.landscape) {
            h = engine.height * 0.82f;
            w = h * aspect;
            currentBounds.set(engine.width * 0.5f - w * 0.5f, ((engine.height - h) * 0.55f), w, h);
        }
        else {
            w = engine.width * 0.87f;
            h = w / aspect;

            if (h > engine.height * 0.82f) {
                h = engine.height * 0.82f;
                w = h * aspect;
            }

            currentBounds.set(engine.width * 0.5f - w * 0.5f, ((engine.height - h) * 0.55f), w, h);
        }

        // The background art is drawn 9% beyond the popup on every side, 118% of its size in
        // total, and the sign and close button are placed against this larger frame.
        pipeBounds.set(currentBounds.x - currentBounds.width * 0.09f,
                currentBounds.y - currentBounds.height * 0.09f,
                currentBounds.width * 1.18f,
                currentBounds.height * 1.18f);
        // With alpha at 1, the layout below takes its final size at once instead of animating when
        // the popup opens.
        searchAnimAlpha = 1.0f;

        yellowPadW = currentBounds.width * 0.007f;
        insidePadW = currentBounds.width - yellowPadW * 2f;


        titleSignButton.set(pipeBounds.x + pipeBounds.width * 0.5f - pipeBounds.width * 0.22f, pipeBounds.y + pipeBounds.height * 0.95f, pipeBounds.width * 0.44f, pipeBounds.height * 0.1f, true);

        close.set(pipeBounds.x + pipeBounds.width * 1.00f - closeWidth * 1.4f, pipeBounds.y + pipeBounds.height * 1.00f - closeWidth * 1.1f, closeWidth, closeWidth, true);


        // The title band takes the top 16% of the popup and the search box the next 8%;
        // updateAreaSizing stacks the remaining areas below them.
        float areaHeight = currentBounds.height * 0.16f;
        titleAreaBounds.set(currentBounds.x + yellowPadW, currentBounds.y + currentBounds.height - areaHeight, insidePadW, areaHeight);

        float boxHeight = currentBounds.height * 0.08f;
        searchBoxAreaBounds.set(currentBounds.x + yellowPadW, titleAreaBounds.y - boxHeight, insidePadW, boxHeight);


        // This must come after the title and search-box bounds are set, because the results and
        // friends areas are measured from them.
        updateAreaSizing();

        inputUsernameField.set(searchBoxAreaBounds.x + searchBoxAreaBounds.width * 0.1f,
                searchBoxAreaBounds.y + searchBoxAreaBounds.height * 0.10f,
                searchBoxAreaBounds.width * 0.8f,
                searchBoxAreaBounds.height * 0.8f);

        inputUsernameField.setTopPadding(searchBoxAreaBounds.height * 0.2f);

        inputUsernameField.setFontScale(engine.game.assetProvider.fontScaleMedium * 0.9f);


        float titleGiftW = currentBounds.getWidth() * 0.07f;
        float aspectGift = (float) engine.game.assetProvider.giftIcon.getRegionWidth() / (float) engine.game.assetProvider.giftIcon.getRegionHeight();
        titleGiftIcon.setSize(titleGiftW, titleGiftW / aspectGift);
        titleGiftIcon.setPosition(titleSignButton.bounds.x + titleSignButton.bounds.width * 0.14f, titleSignButton.bounds.y + titleSignButton.bounds.getHeight() * 0.5f - titleGiftW * 0.5f);

        close.setWobbleReact(true);
        titleSignButton.setWobbleReact(true);
        chooseButton.setWobbleReact(true);
        searchBanner.setWobbleReact(true);
        friendsBanner.setWobbleReact(true);

        // This runs last so friendsAreaBounds already holds its real size when the friends
        // scroller is built.
        loadContents();
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float dt) {
        super.render(batch, dt);

        // Updating the search state before drawing means the banners and scrollers are drawn with
        // this frame's layout.
        updateNameCheck(dt);

        batch.begin();
        batch.setColor(1f, 1f, 1f, 1f);

        batch.draw(engine.game.assetProvider.giftFriendsBg, pipeBounds.x, pipeBounds.y, pipeBounds.width, pipeBounds.height);

        bgVisible = false;
        batch.setColor(1f, 1f, 1f, 1f);

        batch.setColor(1f, 1f, 1f, 0.7f);
        Color color1 = Color.MAROON;
        engine.game.assetProvider.fontMain.setColor(color1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        titleFontSize = engine.game.assetProvider.fontScaleMedium * 0.96f;
        // Landscape screens get about half the font scale for the title and prompt.
        if (engine.landscape) {
            titleFontSize = engine.game.assetProvider.fontScaleMedium * 0.46f;
        }

        chooseFontSize = engine.game.assetProvider.fontScaleMedium * 0.77f;
        if (engine.landscape) {
            chooseFontSize = engine.game.assetProvider.fontScaleMedium * 0.37f;
        }

        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(chooseFontSize);
        engine.game.assetProvider.fontMain.draw(batch, selectUserString, titleAreaBounds.x + titleAreaBounds.width * 0.35f, titleAreaBounds.y + titleAreaBounds.height * 0.77f,
                titleAreaBounds.width * 0.3f, Align.center, true);

        inputUsernameField.render(batch, engine.game.assetProvider.fontMain, dt);

        // The search banner and its label are drawn only while there are results to show.
        if (searchAreaTargetHeight > 0f) {
            searchBanner.render(batch, dt);
        }

        friendsBanner.render(batch, dt);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);


        if (searchAreaTargetHeight > 0f) {
            engine.game.assetProvider.fontMain.draw(batch, searchResultsString, searchBanner.bounds.x + searchBanner.bounds.width * 0.1f, searchBanner.bounds.y + searchBanner.bounds.height * 0.82f,
                searchBanner.bounds.width * 0.95f, Align.left, true);
        }

        engine.game.assetProvider.fontMain.draw(batch, friendsString, friendsBanner.bounds.x + friendsBanner.bounds.width * 0.1f, friendsBanner.bounds.y + friendsBanner.bounds.height * 0.82f,
            friendsBanner.bounds.width * 0.95f, Align.left, true);

        friendsScroller.render(batch, dt, 0.0f, 1.0f);
        searchedScroller.render(batch, dt, 0.0f, 1.0f);

        usernameCheckSpinner.setPosition(inputUsernameField.getBounds().x + inputUsernameField.getBounds().width + engine.mindim * 0.02f, searchBoxAreaBounds.y + engine.mindim * 0.05f);
        // The spinner turns at 170 degrees per second clockwise and is drawn only while a search
        // result is still awaited.
        if (usernameCheckInProgress) {
            usernameCheckSpinner.rotate(dt * -170f);
        }

        if (usernameCheckInProgress) {
            usernameCheckSpinner.draw(batch);
        }


        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1.0f);

        engine.game.assetProvider.fontMain.getData().setScale(titleFontSize);

        // The width of the drawn title text is kept so the gift icon can be placed against it.
        float capsuleTextWidth = engine.game.assetProvider.fontMain.draw(batch, capsuleGiftString,
                titleSignButton.bounds.x + titleSignButton.bounds.width * 0, titleSignButton.bounds.y + titleSignButton.bounds.height * 0.43f,
                titleSignButton.bounds.width * 1, Align.center, true).width;

        close.renderWithAlpha(batch, dt, 1.0f);

        // place the gift icon just left of the centered title text
        titleGiftIcon.setX(titleSignButton.bounds.getX() + titleSignButton.bounds.getWidth() * 0.5f - capsuleTextWidth * 0.5f - engine.mindim * 0.01f - titleGiftIcon.getWidth());
        // Puts the icon's top edge at 49% of the sign's height, so the icon hangs below that line.
        titleGiftIcon.setY(titleSignButton.bounds.y + titleSignButton.bounds.height * 0.49f - titleGiftIcon.getHeight());

        titleGiftIcon.draw(batch, 1f);

        batch.end();
    }

    /**
     * Stacks the areas from the top down: the title, the search box, the results area with its
     * animated height, and the friends area, which fills the rest down to the popup's bottom edge.
     * It then moves the banners and both scrollers to match.
     */
    public void updateAreaSizing() {

        float sh;//search height
        // With results shown, the area is 2.1 banners plus the rows; with none, it is half a
        // banner. For example, with a smaller side of 1000, the banner is 60 and a row 150, so one
        // row gives 126 + 150 = 276 and no results give 30.
        float freeClose = bannerHeight * 2.1f;
        sh = freeClose + searchAreaTargetHeight;

        if (searchAreaTargetHeight <= 0f) {
            sh = bannerHeight * 0.5f;
        }

        //animate the alpha
        if (searchAnimAlpha == 1f) {
            searchAreaAnimHeight = sh;
            lastSearchAnimHeight = sh;
        }
        else {
            // Linear blend between the two heights. For example, alpha 0.5 going from 30 to 276
            // gives 153.
            searchAreaAnimHeight = (1f - searchAnimAlpha) * lastSearchAnimHeight + searchAnimAlpha * sh; //continue animating toward to the new target
        }

        searchedUsersAreaBounds.set(currentBounds.x + yellowPadW, searchBoxAreaBounds.y - searchAreaAnimHeight, insidePadW, searchAreaAnimHeight);

        // The friends area gets whatever height the other three areas leave, so it shrinks as the
        // results area grows.
        float friendsHeight = currentBounds.height - titleAreaBounds.height - searchBoxAreaBounds.height - searchedUsersAreaBounds.height;
        friendsAreaBounds.set(currentBounds.x + yellowPadW, currentBounds.y, insidePadW, friendsHeight);

        chooseButton.set(searchBoxAreaBounds.x + searchBoxAreaBounds.width * 0.70f, searchBoxAreaBounds.y - searchBoxAreaBounds.height * 0.1f,
                searchBoxAreaBounds.width * 0.3f, searchBoxAreaBounds.height * 1.3f);

        searchBanner.set(searchedUsersAreaBounds.x + searchedUsersAreaBounds.width * 0.00f, searchedUsersAreaBounds.y + searchedUsersAreaBounds.height - bannerHeight * 1.2f,
                    searchedUsersAreaBounds.width * 0.41f, bannerHeight);

        friendsBanner.set(friendsAreaBounds.x + friendsAreaBounds.width * 0.00f, friendsAreaBounds.y + friendsAreaBounds.height - bannerHeight * 1.2f,
                friendsAreaBounds.width * 0.41f, bannerHeight);

        // Both scrollers are 1.3 banners shorter than their areas, so their tops stay below the
        // banner drawn 1.2 banners under each area's top edge.
        friendsScroller.set(friendsAreaBounds.x, friendsAreaBounds.y, friendsAreaBounds.width * 1.0f, friendsAreaBounds.height - bannerHeight * 1.3f);
        searchedScroller.set(searchedUsersAreaBounds.x, searchedUsersAreaBounds.y, searchedUsersAreaBounds.width * 1.0f, searchedUsersAreaBounds.height - bannerHeight * 1.3f);

        friendsScroller.scheduleUiUpdate();
        searchedScroller.scheduleUiUpdate();
    }

    @Override
    public void updateInput(float dt) {
        super.updateInput(dt);

        // After the close button is hit, the method returns, so the text field and the scrollers
        // get no input on that frame.
        if (close.checkInputWide()) {
            close();
            return;
        }

        inputUsernameField.updateInput(dt, false);

        friendsScroller.updateInput(dt);
        searchedScroller.updateInput(dt);

    }
}
