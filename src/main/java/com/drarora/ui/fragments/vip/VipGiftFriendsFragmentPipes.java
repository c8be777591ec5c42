/*
 * Shows a tall popup framed by pipe sprites where the user picks another user: a title strip, a
 * username search box, a search-results area and a friends list that fills the rest of the panel.
 * open() sizes the panel for landscape or portrait, asks the network for friends on the first
 * opening, lays out the areas through updateAreaSizing() and fills the friends scroller. Each
 * render() frame first runs updateNameCheck(), which sends a username search once the typed text
 * has stayed unchanged long enough. The network results come back through onSearchedUsersFound()
 * and onFriendsGotten(), which rebuild the scrollers, and the results area then grows or shrinks
 * with a short animation. init() must run before open(), and open() before render(), because the
 * later steps use the sprites, buttons and rectangles that the earlier ones create.
 */
package com.drarora.ui.fragments.vip;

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

public class VipGiftFriendsFragmentPipes extends PopupFragmentBase {
    /**
     * Drawn and rotated only while usernameCheckInProgress is true; it sits to the right of the
     * input field.
     */
    Sprite usernameCheckSpinner;
    /**
     * currentBounds grown by 5% of its width on each side and by 3% of its height below and above,
     * so the pipe frame can sit around the panel.
     */
    Rectangle pipeBounds;
    Rectangle titleAreaBounds;
    Rectangle searchBoxAreaBounds;
    Rectangle searchedUsersAreaBounds;
    InputField inputUsernameField;
    Button searchBanner;
    Button friendsBanner;
    Rectangle friendsAreaBounds;
    Scroller friendsScroller;
    Pane friendsPane;
    Scroller searchedScroller;
    Pane searchedPane;


    /**
     * Text that the name check last handled, either by sending a search or by clearing the results
     * because the text was too short.
     */
    String lastCheckedUsername;
    /**
     * Field text seen on the previous frame, compared each frame to notice edits.
     */
    String lastFrameUsername;
    Color chooseAreaColor;
    Color iconAreaColor;
    Color mostPopularColor;
    Color topSeaGreen;
    Color iconColor;
    Button close;
    Button chooseButton;
    Button titleSignButton;
    float buttonPriceFontSize;
    float titleFontSize;
    float chooseFontSize;
    float bannerHeight;
    /**
     * Current height of the search-results area, blended from lastSearchAnimHeight toward the
     * target as searchAnimAlpha goes from 0 to 1.
     */
    float searchAreaAnimHeight;
    float searchAreaTargetHeight;
    float lastSearchAnimHeight;

    /**
     * Progress of the results-area resize, from 0 to 1; open() sets it to 1 so the first layout
     * snaps straight to its target without animating.
     */
    float searchAnimAlpha;
    boolean searchAnimStable;
    /**
     * Width of the yellow rim on each side of the panel; insidePadW is the panel width left after
     * removing both rims.
     */
    float yellowPadW;
    float insidePadW;
    boolean usernameCheckInProgress;
    /**
     * Set once friends arrive, so later opens skip the friends request.
     */
    boolean friendsGotten;
    Color searchBannerColor;
    Color friendsBannerColor;
    String selectUserString;
    String friendsString;
    String searchResultsString;

    /**
     * nameCheckT counts seconds since the last check or edit; nameCheckTMax is the quiet time
     * needed before a search and starts at 1 second.
     */
    float nameCheckT;
    float nameCheckTMax;

    public VipGiftFriendsFragmentPipes(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void updateInput(float dt) {
        super.updateInput(dt);
        if(close.checkInputWide()) {
            close();
        }
        else {
            inputUsernameField.updateInput(dt, false);
            friendsScroller.updateInput(dt);
            searchedScroller.updateInput(dt);
        }

    }

    /**
     * Runs once per frame from render(). Advances the results-area animation, then acts as a
     * debounce: a search goes out only after nameCheckT reaches nameCheckTMax, and any edit resets
     * nameCheckT to zero.
     */
    private void updateNameCheck(float dt) {
        // Stability is judged before alpha advances, so on the frame alpha first clamps to 1 the
        // layout still runs once and snaps to the exact target; only the frame after that skips
        // it.
        searchAnimStable = false;
        if(this.searchAnimAlpha == 1.0f) {
            this.searchAnimStable = true;
        }
        // At 5.5 per second the resize takes about 1 / 5.5 ≈ 0.18 s.
        this.searchAnimAlpha += dt * 5.5f;
        if(this.searchAnimAlpha > 1.0f) {
            this.searchAnimAlpha = 1.0f;
        }
        if(!this.searchAnimStable) {
            this.updateAreaSizing();
        }
        this.nameCheckT += dt;
        if(this.nameCheckT >= this.nameCheckTMax) {
            // Subtracting keeps the leftover time rather than dropping it, so the next check comes
            // one interval later.
            this.nameCheckT -= this.nameCheckTMax;
            if(!this.inputUsernameField.getContent().equals(this.lastCheckedUsername)) {
                // Only text of four or more characters is searched; shorter text clears the
                // results list.
                if(this.inputUsernameField.getContent().length() > 3) {
                    this.engine.netManager.searchUsers(this.inputUsernameField.getContent());
                    this.lastCheckedUsername = this.inputUsernameField.getContent();
                    this.usernameCheckInProgress = true;
                    // Each search lengthens the wait by 0.2 s, capped at 3 s: 1.0, 1.2, 1.4 and so
                    // on, reaching the cap after ten searches.
                    this.nameCheckTMax += 0.2f;
                    if(this.nameCheckTMax > 3.0f) {
                        this.nameCheckTMax = 3.0f;
                    }
                }
                else {
                    this.lastCheckedUsername = this.inputUsernameField.getContent();
                    this.usernameCheckInProgress = false;
                    // An empty list collapses the results area to its small resting height.
                    this.onSearchedUsersFound(new ArrayList<UserCG>());
                }
            }
        }
        // The spinner shows as soon as the text changes to a name not yet checked, and hides when
        // it returns to the last checked name. onSearchedUsersFound, or the short-text branch
        // above, turns it off.
        if(!this.lastFrameUsername.equals(this.inputUsernameField.getContent())) {
            this.usernameCheckInProgress = !this.inputUsernameField.getContent().equals(this.lastCheckedUsername);
            this.nameCheckT = 0.0f;
        }
        // Stored after the check above, so an edit made this frame counts as new only once.
        this.lastFrameUsername = this.inputUsernameField.getContent();
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void init() {
        // Loads the assets under the "vipGiftPopup" key for the VIP popup fragment if they are not
        // loaded yet.
        super.init();
        this.engine.assetCacherStore.getAssetsForViewIfNeeded(this.engine.game.getFragment(EngineController.FragmentStateType.VIP_POPUP), "vipGiftPopup");

        this.selectUserString = this.engine.languageManager.getLang("SELECT_USER_TO_GIFT");
        this.friendsString = this.engine.languageManager.getLang("POPUP_FRIENDS");
        this.searchResultsString = this.engine.languageManager.getLang("SEARCH_RESULTS");

        // Empty strings, not null, so the equals() calls in updateNameCheck() work from the first
        // frame and an empty field is not treated as an edit.
        this.lastFrameUsername = "";
        this.lastCheckedUsername = "";
        this.nameCheckT = 0.0f;
        this.nameCheckTMax = 1.0f;

        // The spinner is a thin bar (0.03 by 0.0095 of mindim) with a centred origin, so rotate()
        // spins it in place.
        this.usernameCheckSpinner = new Sprite(this.engine.game.assetProvider.minus);
        this.usernameCheckSpinner.setSize(0.03f * this.engine.mindim, 0.0095f * this.engine.mindim);
        this.usernameCheckSpinner.setOriginCenter();

        this.friendsScroller = new Scroller(engine);
        this.friendsPane = new Pane(engine);
        this.searchedScroller = new Scroller(engine);
        this.searchedPane = new Pane(engine);

        this.iconAreaColor = Color.valueOf("f5e3c8");
        this.chooseAreaColor = Color.valueOf("1a302f");
        this.iconColor = Color.valueOf("fc1b6c");
        this.mostPopularColor = Color.valueOf("e10f81");
        this.topSeaGreen = Color.valueOf("adffd7");
        this.searchBannerColor = Color.valueOf("077ac1");
        this.friendsBannerColor = Color.valueOf("06b15a");

        // Placeholder 1×1 rectangles; open() and updateAreaSizing() overwrite them before anything
        // is drawn.
        this.friendsAreaBounds = new Rectangle(0, 0, 1, 1);
        this.titleAreaBounds = new Rectangle(0, 0, 1, 1);
        this.searchBoxAreaBounds = new Rectangle(0, 0, 1, 1);
        this.searchedUsersAreaBounds = new Rectangle(0, 0, 1, 1);
        this.pipeBounds = new Rectangle(0, 0, 1, 1);


        this.titleSignButton = new Button(engine, 0, 0,1,1, true);
        this.titleSignButton.setTexture(this.engine.game.assetProvider.vipPopupTopSign);
        this.titleSignButton.setColor(Color.WHITE);
        this.titleSignButton.setWobbleReact(true);
        this.titleSignButton.setSound(this.engine.game.assetProvider.buttonSound);

        this.searchBanner = new Button(engine, 0, 0,1,1, false);
        this.searchBanner.setTexture(this.engine.game.assetProvider.buttonRibbon);
        this.searchBanner.setColor(this.searchBannerColor);
        this.searchBanner.setWobbleReact(true);

        this.friendsBanner = new Button(engine, 0, 0,1,1, false);
        this.friendsBanner.setTexture(this.engine.game.assetProvider.buttonRibbon);
        this.friendsBanner.setColor(this.friendsBannerColor);
        this.friendsBanner.setWobbleReact(true);

        this.chooseButton = new Button(engine, 0, 0, 1, 1, false);
        this.chooseButton.setIcon(this.engine.game.assetProvider.vipCrown);
        this.chooseButton.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        this.chooseButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        this.chooseButton.setWobbleReact(true);
        this.chooseButton.setSound(this.engine.game.assetProvider.buttonSound);

        this.close = new Button(engine, 0, 0, 1, 1, true);
        this.close.setTexture(this.engine.game.assetProvider.xMarkClose);
        this.close.setColor(Color.WHITE);
        this.close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        this.close.setWobbleReact(true);
        this.close.setSound(this.engine.game.assetProvider.buttonSound);


        this.inputUsernameField = new InputField(engine);
        this.inputUsernameField.setBackgroundTextureRegion(this.engine.game.assetProvider.textFieldBg);
        // Provisional placement; open() moves the field into the search box.
        this.inputUsernameField.set(this.engine.width * 0.1f, this.engine.height * 0.56f, this.engine.width * 0.5f, this.engine.mindim * 0.14f);
        this.inputUsernameField.setPlaceholderContent(this.engine.languageManager.getLang("MENU_VIP_SEARCH"));
        this.inputUsernameField.setMaxChars(44);
        this.inputUsernameField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1.0f));
        this.inputUsernameField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.9f));

        background = this.engine.game.assetProvider.pane;
        this.setShapeBackground(true);

        // Height of the two ribbon banners; it also feeds the results-area height and the scroller
        // heights in updateAreaSizing().
        this.bannerHeight = 0.06f * this.engine.mindim;
    }

    @Override
    public void loadContents() {
        this.friendsScroller.clear();
        this.friendsScroller.init(friendsAreaBounds.x, friendsAreaBounds.y, friendsAreaBounds.width * (1.0f - 0.0f), friendsAreaBounds.height - this.bannerHeight * 1.3f);
        this.friendsScroller.initColumnFriendsPane(this.friendsPane, "", this.engine.initializer.getSpecialFriendsList(), 2);
        this.friendsScroller.addPane(this.friendsPane);
        this.friendsPane.setBackgroundVisibility(false);
        this.friendsPane.setPaddingYTop(engine.mindim * 0.15f);
        this.friendsScroller.scheduleUiUpdate(2);
        this.friendsScroller.setScrollable(true);
    }

    /**
     * Called when the friends request finishes. It rebuilds the friends scroller the same way
     * loadContents() does and records that friends were received, so open() does not request them
     * again.
     */
    public void onFriendsGotten() {
        this.friendsGotten = true;
        this.friendsScroller.clear();
        this.friendsScroller.init(friendsAreaBounds.x, friendsAreaBounds.y, friendsAreaBounds.width * (1.0f - 0.0f), friendsAreaBounds.height - this.bannerHeight * 1.3f);
        this.friendsScroller.initColumnFriendsPane(this.friendsPane, "", this.engine.initializer.getSpecialFriendsList(), 2);
        this.friendsScroller.addPane(this.friendsPane);
        this.friendsPane.setBackgroundVisibility(false);
        this.friendsPane.setPaddingYTop(engine.mindim * 0.15f);
        this.friendsScroller.scheduleUiUpdate(2);
        this.friendsScroller.setScrollable(true);
    }

    @Override
    public void onFullyClosed() {
        super.onFullyClosed();
    }

    /**
     * Takes the search results, stops the spinner and rebuilds the results scroller without
     * scrolling. It then picks a target height in steps of unit = 0.15 × mindim: no users gives 0,
     * 1 to 2 give 1 unit, 3 to 4 give 2 units, and 5 or more give 3 units. For example, with
     * mindim 1000, four users give a target of 300.
     */
    public void onSearchedUsersFound(List<UserCG> list) {
        this.usernameCheckInProgress = false;
        this.searchedScroller.clear();
        // This height is temporary; the updateAreaSizing() call below resets it to the area height
        // minus 1.3 banner heights.
        this.searchedScroller.init(searchedUsersAreaBounds.x, searchedUsersAreaBounds.y, searchedUsersAreaBounds.width * (1.0f - 0.0f), searchedUsersAreaBounds.height * 0.9f);
        this.searchedScroller.initColumnFriendsPane(this.searchedPane, "", list, 2);
        this.searchedScroller.addPane(this.searchedPane);
        this.searchedPane.setBackgroundVisibility(false);
        this.searchedPane.setPaddingYTop(engine.mindim * 0.15f);
        this.searchedScroller.scheduleUiUpdate(2);
        this.searchedScroller.setScrollable(false);

        float unit = engine.mindim * 0.15f;
        if(list.size() < 1) {
            this.searchAreaTargetHeight = 0;
        }
        else if(list.size() < 3) {
            this.searchAreaTargetHeight = 1 * unit;
        }
        else if(list.size() < 5) {
            this.searchAreaTargetHeight = 2 * unit;
        }
        else {
            this.searchAreaTargetHeight = 3 * unit;
        }
        // Saves the current height as the start of the blend, so a new result resizes from
        // wherever the area is now, even in the middle of an animation.
        this.lastSearchAnimHeight = this.searchAreaAnimHeight;
        this.searchAnimAlpha = 0.0f;
        this.updateAreaSizing();
    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);
        float closeButtonSize = engine.mindim * 0.078f;
        // The friends request is sent only until onFriendsGotten() has run once.
        if(!friendsGotten) {
            this.engine.netManager.getFriends(this.engine.initializer.getSelf(), false);
        }
        float w, h;
        // Landscape uses 97% of the screen height with a 0.56 width-to-height ratio. Portrait uses
        // 82% of the width and derives the height from the same ratio. If that is too tall, it
        // uses 82% of the height instead. Example, portrait 1000×1200: w = 820, h = 1464 > 1200,
        // so h = 984 and w = 551.04.
        if(this.engine.landscape) {
            h = 0.97f * this.engine.height;
            w = h * 0.56f;
            this.currentBounds.set((this.engine.width * 0.5f)  - (w * 0.5f) ,
                    ((this.engine.height - h)) * 0.6f,
                    w,
                    h);
        }
        else {
            w = this.engine.width * 0.82f;
            h = w / 0.56f;
            if (h > this.engine.height) {
                h = this.engine.height * 0.82f;
                w = h * 0.56f;
            }
            this.currentBounds.set((this.engine.width * 0.5f) - (w * 0.5f),
                    ((this.engine.height - h)) * 0.7f,
                    w,
                    h);
        }
        this.pipeBounds.set(this.currentBounds.x - this.currentBounds.width * 0.05f,
                this.currentBounds.y - this.currentBounds.height * 0.03f,
                this.currentBounds.width * 1.1f,
                this.currentBounds.height * 1.06f);
        // Alpha 1 makes the updateAreaSizing() call below set the results area straight to its
        // target height.
        this.searchAnimAlpha = 1.0f;
        this.yellowPadW = 0.007f * this.currentBounds.width;
        this.insidePadW = this.currentBounds.width - this.yellowPadW * 2.0f;
        // The title sign is centred, 44% of the frame width, and starts at 95% of the frame
        // height, so it sticks out above the frame.
        titleSignButton.set(this.pipeBounds.x + this.pipeBounds.width * 0.5f - this.pipeBounds.width * 0.22f,
                this.pipeBounds.y + this.pipeBounds.height * 0.95f,
                this.pipeBounds.width * 0.44f,
                this.pipeBounds.height * 0.1f, true);
        // The close button starts 0.95 of its size in from the frame's top-right corner but is 1.2
        // of that size, so it overhangs the corner.
        close.set(this.pipeBounds.x + this.pipeBounds.width * 1.0f - closeButtonSize * 0.95f, this.pipeBounds.y + this.pipeBounds.height * 1.0f - closeButtonSize * 0.95f, closeButtonSize * 1.2f, closeButtonSize * 1.2f, true);

        // The title strip takes the top 16% of the panel, and the search box the next 8% below it.
        this.titleAreaBounds.set(this.currentBounds.x + this.yellowPadW,
                this.currentBounds.y + this.currentBounds.height - (this.currentBounds.height * 0.16f),
                this.insidePadW,
                this.currentBounds.height * 0.16f);

        this.searchBoxAreaBounds.set(this.currentBounds.x + this.yellowPadW,
                this.titleAreaBounds.y - (this.currentBounds.height * 0.08f),
                this.insidePadW,
                this.currentBounds.height * 0.08f);

        // Must come after the title and search-box rectangles are set, because the results and
        // friends areas are measured down from them.
        this.updateAreaSizing();
        // The field takes the middle 80% of the search box in both directions.
        this.inputUsernameField.set(this.searchBoxAreaBounds.x + this.searchBoxAreaBounds.width * 0.1f,
                this.searchBoxAreaBounds.y + this.searchBoxAreaBounds.height * 0.1f,
                this.searchBoxAreaBounds.width * 0.8f,
                this.searchBoxAreaBounds.height * 0.8f);
        this.inputUsernameField.setTopPadding(this.searchBoxAreaBounds.height * 0.2f);
        this.inputUsernameField.setFontScale(this.engine.game.assetProvider.fontScaleMedium * 0.9f);
        this.close.setWobbleReact(true);
        this.titleSignButton.setWobbleReact(true);
        this.chooseButton.setWobbleReact(true);
        this.searchBanner.setWobbleReact(true);
        this.friendsBanner.setWobbleReact(true);

        this.engine.state.setInputIntentType(EngineState.InputIntentType.PICKING_USER_FOR_VIP_INVITE);

        // Called last, so the friends scroller uses the areas just computed.
        this.loadContents();
    }

    @Override
    public void preload() {
        super.preload();

    }

    /**
     * The name check runs before drawing so this frame uses the current layout. The shape batch is
     * stopped before batch.begin(), because the flat rectangles and the sprites are drawn in
     * separate passes.
     */
    @Override
    public void render(SpriteBatch batch, float dt) {
        super.render(batch, dt);

        this.updateNameCheck(dt);
        // The yellow rounded rect extends yellowPadW above and below the panel. The four inner
        // rectangles are then drawn over it.
        this.engine.shapeHelper.startShapeBatch(batch.getProjectionMatrix());

        // OUTER BG
        this.engine.shapeHelper.drawRoundedRect(batch, this.engine.specializer.vipYellow.r, this.engine.specializer.vipYellow.g, this.engine.specializer.vipYellow.b, 1.0f, this.currentBounds.x, this.currentBounds.y - this.yellowPadW, this.currentBounds.width, this.currentBounds.height + this.yellowPadW * 2.0f, this.engine.mindim * 0.02f, 1.0f);

        // TITLE
        this.engine.shapeHelper.drawRect(this.chooseAreaColor.r, this.chooseAreaColor.g, this.chooseAreaColor.b, 1.0f, this.titleAreaBounds.x, this.titleAreaBounds.y, this.titleAreaBounds.width, this.titleAreaBounds.height);

        //SEARCH BOX
        this.engine.shapeHelper.drawRect(this.iconAreaColor.r, this.iconAreaColor.g, this.iconAreaColor.b, 1.0f, this.searchBoxAreaBounds.x, this.searchBoxAreaBounds.y, this.searchBoxAreaBounds.width, this.searchBoxAreaBounds.height);

        //SEARCHED USERS
        this.engine.shapeHelper.drawRect(this.iconAreaColor.r, this.iconAreaColor.g, this.iconAreaColor.b, 1.0f, this.searchedUsersAreaBounds.x, this.searchedUsersAreaBounds.y, this.searchedUsersAreaBounds.width, this.searchedUsersAreaBounds.height);

        //FRIENDS AREA
        this.engine.shapeHelper.drawRect(this.iconAreaColor.r, this.iconAreaColor.g, this.iconAreaColor.b, 1.0f, this.friendsAreaBounds.x, this.friendsAreaBounds.y, this.friendsAreaBounds.width, this.friendsAreaBounds.height);

        this.engine.shapeHelper.stopShapeBatch();

        batch.begin();

        // Clears the base popup's background flag for this popup.
        bgVisible = false;
        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        // The mural takes 92% of the title width, and its height is 0.244 of that drawn width.
        batch.draw(this.engine.game.assetProvider.vipPopupTopGift1Mural, this.titleAreaBounds.x + this.titleAreaBounds.width * 0.04f, this.titleAreaBounds.y + this.titleAreaBounds.height * 0.04f, this.titleAreaBounds.width * 0.92f, 0.244f * this.titleAreaBounds.width * 0.92f);

        batch.setColor(1.0f, 1.0f, 1.0f, 0.7f);

        this.engine.game.assetProvider.fontMain.setColor(Color.MAROON);
        this.engine.game.assetProvider.fontMain.getData().setScale(this.engine.game.assetProvider.fontScaleSmall);
        this.engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        // Landscape uses less than half the portrait scale for both the title and the choose text.
        this.titleFontSize = this.engine.game.assetProvider.fontScaleMedium * 0.76f;
        if(this.engine.landscape) {
            this.titleFontSize = this.engine.game.assetProvider.fontScaleMedium * 0.36f;
        }
        this.chooseFontSize = this.engine.game.assetProvider.fontScaleMedium * 0.73f;
        if(this.engine.landscape) {
            this.chooseFontSize = this.engine.game.assetProvider.fontScaleMedium * 0.33f;
        }

        this.engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        this.engine.game.assetProvider.fontMain.getData().setScale(this.chooseFontSize);
        this.engine.game.assetProvider.fontMain.draw(batch, this.selectUserString, this.titleAreaBounds.x + this.titleAreaBounds.width * 0.06f, this.titleAreaBounds.y + this.titleAreaBounds.height * 0.47f, this.titleAreaBounds.width * 0.3f, Align.left, true);

        this.inputUsernameField.render(batch, this.engine.game.assetProvider.fontMain, dt);

        // The results banner and its label are drawn only when there is at least one result
        // (target height above zero).
        if(this.searchAreaTargetHeight > 0) {
            this.searchBanner.render(batch, dt);
        }
        this.friendsBanner.render(batch, dt);

        this.engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        this.engine.game.assetProvider.fontMain.getData().setScale(this.engine.game.assetProvider.fontScaleXSmall);
        if(this.searchAreaTargetHeight > 0) {
            this.engine.game.assetProvider.fontMain.draw(batch, this.searchResultsString, this.searchBanner.bounds.x + this.searchBanner.bounds.width * 0.1f, this.searchBanner.bounds.y + this.searchBanner.bounds.height * 0.82f, this.searchBanner.bounds.width * 0.95f, Align.left, true);
        }
        this.engine.game.assetProvider.fontMain.draw(batch, this.friendsString, this.friendsBanner.bounds.x + this.friendsBanner.bounds.width * 0.1f, this.friendsBanner.bounds.y + this.friendsBanner.bounds.height * 0.82f, this.friendsBanner.bounds.width * 0.95f, Align.left, true);

        this.friendsScroller.render(batch, dt, 0, 1);
        this.searchedScroller.render(batch, dt, 0, 1);

        // The spinner's position is updated every frame, to the right of the field, even when it
        // is hidden.
        this.usernameCheckSpinner.setPosition(this.inputUsernameField.getBounds().x + this.inputUsernameField.getBounds().width + this.engine.mindim * 0.02f,
                this.searchBoxAreaBounds.y + this.engine.mindim * 0.05f);
        if(this.usernameCheckInProgress) {
            this.usernameCheckSpinner.rotate(-(dt * 170.0f));
        }
        if(this.usernameCheckInProgress) {
            this.usernameCheckSpinner.draw(batch);
        }
        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        // Straight pipes are 82% of the frame width, and their height comes from the texture's
        // width-to-height ratio. The top pipe is lowered by 4% of its height so it overlaps the
        // frame edge.
        float pw = this.pipeBounds.width * 0.82f;
        float ph = pw / this.engine.game.assetProvider.vipPopupPipeStraightWhRatio;

        // TOP PIPE
        batch.draw(this.engine.game.assetProvider.vipPopupPipeStraight, this.pipeBounds.x + this.pipeBounds.width * 0.5f - pw * 0.5f,
                this.pipeBounds.y + this.pipeBounds.height - (ph * 0.96f),
                pw, ph);

        // BOTTOM PIPE
        batch.draw(this.engine.game.assetProvider.vipPopupPipeStraight, this.pipeBounds.x + this.pipeBounds.width * 0.5f - pw * 0.5f,
                this.pipeBounds.y,
                pw, ph);

        // Each corner piece is half the frame height, and its width comes from the corner ratio.
        // Drawing from the far edge with a negative width mirrors the right corners. Starting at
        // mid-height with a negative height mirrors the bottom corners downward.
        pw = this.pipeBounds.height * 0.5f * this.engine.game.assetProvider.vipPopupPipeCornerWhRatio;
        ph = this.pipeBounds.height * 0.5f;
        // TOP LEFT PIPE CORNER
        batch.draw(this.engine.game.assetProvider.vipPopupPipeCorner, this.pipeBounds.x, this.pipeBounds.y + this.pipeBounds.height - (ph * 1.0f), pw, ph);

        // TOP RIGHT CORNER
        batch.draw(this.engine.game.assetProvider.vipPopupPipeCorner, this.pipeBounds.x + this.pipeBounds.width, this.pipeBounds.y + this.pipeBounds.height - (ph * 1.0f), -pw, ph);

        ph = this.pipeBounds.height * 0.5f;
        // BOTTOM LEFT PIPE CORNER
        batch.draw(this.engine.game.assetProvider.vipPopupPipeCorner, this.pipeBounds.x, this.pipeBounds.y + ph, pw, -ph);

        // BOTTOM RIGHT PIPE CORNER
        batch.draw(this.engine.game.assetProvider.vipPopupPipeCorner, this.pipeBounds.x + this.pipeBounds.width, this.pipeBounds.y + ph, -pw, -ph);


        this.engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        this.engine.game.assetProvider.fontMain.getData().setScale(this.engine.game.assetProvider.fontScaleSmall);
        this.titleSignButton.render(batch, dt);

        this.engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        this.engine.game.assetProvider.fontMain.getData().setScale(this.titleFontSize);
        // The title text is drawn over the sign, centred across its full width at 69% of its
        // height.
        this.engine.game.assetProvider.fontMain.draw(batch, "VIP Gift", this.titleSignButton.bounds.x + this.titleSignButton.bounds.width * 0.0f, this.titleSignButton.bounds.y + this.titleSignButton.bounds.height * 0.69f, this.titleSignButton.bounds.width * 1.0f, Align.center, true);


        // The close button is drawn last, so it sits on top of the pipes and the sign.
        this.close.renderWithAlpha(batch, dt, 1.0f);

        batch.end();
    }

    /**
     * Lays out the results area, the friends area, both banners, the choose button and both
     * scrollers from the title and search-box rectangles. When there are results, the results area
     * is 2.1 banner heights plus the target. When there are none, it rests at half a banner
     * height. During an animation the height is a linear blend. Example: banner 60, target 300
     * gives 426; starting from 30 at alpha 0.5, the height is 228.
     */
    public void updateAreaSizing() {
        float searchComplete = this.bannerHeight * 2.1f + this.searchAreaTargetHeight;
        float totalTargetSearch = searchComplete;
        if(this.searchAreaTargetHeight <= 0.0f) {
            totalTargetSearch = this.bannerHeight * 0.5f;
        }
        if(this.searchAnimAlpha == 1.0f) {
            this.searchAreaAnimHeight = totalTargetSearch;
            this.lastSearchAnimHeight = totalTargetSearch;
        }
        else {
            this.searchAreaAnimHeight = (this.lastSearchAnimHeight * (1.0f - this.searchAnimAlpha)) + (totalTargetSearch * (this.searchAnimAlpha));
        }
        this.searchedUsersAreaBounds.set(this.currentBounds.x + this.yellowPadW,
                this.searchBoxAreaBounds.y - this.searchAreaAnimHeight,
                this.insidePadW,
                this.searchAreaAnimHeight);

        // The friends area takes all the panel height left under the results area, so it shrinks
        // as the results area grows.
        float friendsHeight = (this.currentBounds.height - this.titleAreaBounds.height - this.searchBoxAreaBounds.height - this.searchedUsersAreaBounds.height);

        this.friendsAreaBounds.set(this.currentBounds.x + this.yellowPadW,
                this.currentBounds.y,
                this.insidePadW,
                friendsHeight);

        // The choose button covers the right 30% of the search box and is 1.3 times its height,
        // extending 10% below it.
        this.chooseButton.set(this.searchBoxAreaBounds.x + this.searchBoxAreaBounds.width * 0.7f,
                this.searchBoxAreaBounds.y - this.searchBoxAreaBounds.height * 0.1f,
                this.searchBoxAreaBounds.width * 0.3f,
                this.searchBoxAreaBounds.height * 1.3f);

        // Each banner is 41% of its area's width and sits 1.2 banner heights below the top of that
        // area.
        this.searchBanner.set(this.searchedUsersAreaBounds.x + this.searchedUsersAreaBounds.width * 0.0f,
                this.searchedUsersAreaBounds.y + this.searchedUsersAreaBounds.height - (this.bannerHeight * 1.2f),
                this.searchedUsersAreaBounds.width * 0.41f,
                this.bannerHeight);

        this.friendsBanner.set(this.friendsAreaBounds.x + this.friendsAreaBounds.width * 0.0f,
                this.friendsAreaBounds.y + this.friendsAreaBounds.height - (this.bannerHeight * 1.2f),
                this.friendsAreaBounds.width * 0.41f,
                this.bannerHeight);

        // The scrollers follow the animated areas every time this runs, keeping 1.3 banner heights
        // free at the top for the banners.
        this.friendsScroller.set(friendsAreaBounds.x, friendsAreaBounds.y, friendsAreaBounds.width * (1.0f - 0.0f), friendsAreaBounds.height - this.bannerHeight * 1.3f);
        this.searchedScroller.set(searchedUsersAreaBounds.x, searchedUsersAreaBounds.y, this.searchedUsersAreaBounds.width * (1.0f - 0.0f), this.searchedUsersAreaBounds.height - this.bannerHeight * 1.3f);
        this.friendsScroller.scheduleUiUpdate();
        this.searchedScroller.scheduleUiUpdate();
    }
}
