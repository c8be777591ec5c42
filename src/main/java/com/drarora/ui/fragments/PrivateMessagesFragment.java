/*
 * Runs a tabbed private-messaging panel with five scroller views: a conversation overview,
 * messaging settings, one thread with a compose field and send button, a friend picker, and a
 * new-thread maker. init() must run first because it builds every tab, scroller and pane. open()
 * sizes the panel from orientation and the saved expanded preference, lays out the tabs and
 * controls, and then loadContents() rebuilds only the scroller that is active. render() draws the
 * base fragment and the first two tabs, and in the thread view it animates the compose field, the
 * send button and a posting overlay. updateInput() gives touches to the compose field first, then
 * to the visible tabs, close, expand and each tab's own button, and finally to the scroller;
 * sending sets addingPost, and addingPostDone() clears it.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineState;
import com.briradex.engine.SmartLog;
import com.briradex.engine.input.InputCallback;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Glitterer;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ScrollerListener so that the overview, thread and friend-picker scrollers, which init
 * registers as render listeners, call back into onScrollerRenderCall to draw their own buttons on
 * top of their content.
 */
public class PrivateMessagesFragment extends TabbedFragmentBase implements ScrollerListener {

    /**
     * The tabs are overview (tab1), settings (tab2), thread (tab3), friend picker (tab4) and
     * new-thread maker (tab5). Because tabsHiddenAfter is 2, only tab1 and tab2 are drawn or
     * polled, so tabs 3 to 5 are reached only through scheduleTabChange.
     */
    public Button tab1;
    Button tab2;
    public Button tab3;
    public Button tab4;
    public Button tab5;
    /**
     * There is one scroller per tab, created in init and added to the scrollers list in the same
     * order as the tabs.
     */
    public Scroller scroller1;
    Scroller scroller2;
    public Scroller scroller3;
    Scroller scroller4;
    Scroller scroller5;
    /**
     * The compose field of the thread view. Its registered callback's onSubmit runs
     * validateAndSubmit.
     */
    InputField textField;
    /**
     * The send button of the thread view. Its position is recomputed every frame in render so that
     * it follows the compose field.
     */
    Button chat;
    /**
     * The base height of the compose field, mindim * 0.11. render triples it while the user is
     * typing.
     */
    float textFieldHeight;
    /**
     * The vertical lift applied to the compose field in the thread view: about half the screen
     * while typing, otherwise 0 in landscape or the ad height in portrait.
     */
    int keyboardHeight;
    /**
     * Mirrors whether the compose field has focus. render recomputes it every frame, and
     * updateInput also sets it.
     */
    boolean enteringMessage;
    boolean chatHasWobbled;
    /**
     * Set to 1 once per focus when the send button finishes sliding in, then decays at 4 per
     * second; it is reset to 0 when focus is lost.
     */
    float chatOpenWobbleIntensity;
    /**
     * Slide-in progress of the send button, clamped to 0..1. It rises while typing and falls
     * otherwise.
     */
    float chatXAlpha;
    /**
     * Always 0 in render, so the send button never shifts horizontally.
     */
    float chatXTweener;
    float chatYTweener;
    /**
     * Alpha of the grey overlay drawn in the thread view while typing or posting. It is derived
     * from postingAge.
     */
    float postingOverlayAlpha;
    /**
     * Seconds since typing or posting began in the thread view. It resets to 0 once neither is
     * true.
     */
    float postingAge;
    /**
     * The id of the other user in the thread last loaded by loadContents.
     */
    int currentOtherUserThreadId;
    /**
     * True from the moment validateAndSubmit accepts a message until addingPostDone. While it is
     * set, updateInput ignores everything after the base input handling.
     */
    boolean addingPost;
    String postingString;
    Sprite pencilSprite;

    /**
     * The preference toggles listed in the settings tab.
     */
    List<PrefType> settingsTitlesMessaging;

    float age;

    /**
     * The size of the round new-thread button and the height of the invite-friends bar. open sets
     * it: 0.15 mindim in landscape, 0.17 in portrait.
     */
    float bottomButtonHeight;

    /**
     * Set by every scheduleTabChange that gets past the tab3 guard. open forces tab1 on first open
     * only if it is still false.
     */
    boolean tabHasBeenScheduled;


    //panes
    Pane messageOverviewPane;
    /**
     * Each scroller shows one of these panes. Only the overview and thread panes render shapes.
     */
    Pane settingsPane;
    Pane messagePane;
    Pane friendsPane;
    Pane newThreadPane;
    Pane inviteFriends;

    //buttons
    Button newMessageThread;
    Button inviteFriendsButton;


    /**
     * The scroller's directional slide offset from the previous frame, mindim *
     * modAlphaDirectional * 0.22.
     */
    float yTweener;
    /**
     * True only on the frame the slide offset drops from positive to exactly zero. The overview
     * overlay then re-arms the new-thread button's wobble.
     */
    boolean yTweenerArrived;


    InputCallback inputCallback;

    /**
     * How many leading entries of tabs render and updateInput handle before breaking out of their
     * loops.
     */
    int tabsHiddenAfter;


    /**
     * Creates the compose field and send button early and restores the expanded state from
     * MESSAGE_FRAG_EXPANDED. All other UI waits for init.
     */
    public PrivateMessagesFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
        this.isInMainStack = true;
        this.textField = new InputField(engine);
        this.chat = new Button(engine, 0, 0, 1, 1, true);

        this.tabHasBeenScheduled = false;

        setExpandable(true);
        this.setCurrentlyExpanded(engine.userPrefs.getTogglableSetting(PrefType.MESSAGE_FRAG_EXPANDED));

    }

    /**
     * Shows the PM info warning through the general text fragment. Flipping WARNED_ABOUT_PM_INFO
     * before opening means the warning appears only while that setting reads false.
     */
    private void checkPmPopup() {
        if (!this.engine.userPrefs.getTogglableSetting(PrefType.WARNED_ABOUT_PM_INFO)) {
            this.engine.userPrefs.toggleSetting(PrefType.WARNED_ABOUT_PM_INFO);
            this.engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_PM_INFO_WARNING"));
            this.engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.GENERAL_TEXT);
            this.engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
        }
    }

    /**
     * Appends one incoming or outgoing message to the open thread pane. It marks the message as
     * added, the same flag loadContents sets on every message of a freshly loaded thread.
     */
    public void addPrivateMessage(PrivateMessage pm, UserCG target) {


        SmartLog.log("MessagesFragment.addPrivateMessageSlide message: " + pm.getMessage(), SmartLog.LogFocus.PM);


        // This is a reference comparison with the self user, so only messages whose target is
        // another user object can raise the info popup.
        if (target != engine.initializer.getSelf()) {
            checkPmPopup();
        }

        pm.setHasBeenAddedToView(true);


        scroller3.addPrivateMessageSlide(messagePane, pm);
        // Keeps the reader's position if they scrolled by hand; otherwise it jumps to the newest
        // message.
        scroller3.scrollToMaxUnlessManualScrollMode();
    }

    /**
     * Ends the posting state. In the thread view it scrolls to the newest message; from the
     * new-thread maker it returns to the overview tab. In both cases it clears addingPost and
     * drops keyboard focus.
     */
    public void addingPostDone() {
        if (scroller == scroller3) {
            scroller3.scrollToMax();
        } else if (scroller == scroller5) {
            scheduleTabChange(tab1);
        }

        addingPost = false;
        removeKeyboardFocus();
    }

    @Override
    public void close() {
        super.close();
    }


    public Button getTab1() {
        return tab1;
    }

    /**
     * Builds every widget after the base init. The order of the tabs.add and scrollers.add calls
     * matters, because index position pairs a tab with its scroller and with the tabsHiddenAfter
     * cut-off.
     */
    @Override
    public void init() {
        super.init();

        this.postingString = this.engine.languageManager.getLang("PM_POSTING");

        this.textField.setHasMenu(true);
        this.textField.setTakesEmojis(true);

        // Pressing submit on the keyboard routes to the same validation and send path as the send
        // button.
        inputCallback = new InputCallback() {
            @Override
            public void onSubmit() {
                validateAndSubmit();
            }
        };
        this.textField.registerCallback(inputCallback);

        this.enteringMessage = false;

        pencilSprite = new Sprite(engine.game.assetProvider.pencil);
        pencilSprite.setSize(engine.mindim * 0.13f, engine.mindim * 0.13f);


        this.postingAge = 0;
        this.postingOverlayAlpha = 0;

        this.currentOtherUserThreadId = 0;

        this.addingPost = false;

        this.textField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);


        // These are placeholder bounds; open() sets the compose field's real position and height
        // for the current layout.
        this.textField.set(0.01f * this.engine.width, 0.02f * this.engine.height, 0.98f * this.engine.width, this.engine.width * 0.16f);
        this.textField.setPlaceholderContent(this.engine.languageManager.getLang("PM_INPUT_MESSAGE"));
        // Caps typing at 210 characters, which is within the 2..345 range that validateAndSubmit
        // accepts.
        this.textField.setMaxChars(210);
        this.textField.setTopPadding(engine.mindim * 0.05f);


        this.chat.setTexture(engine.game.assetProvider.chatChat);
        this.chat.setColor(new Color(1f, 1f, 1f, 1));
        this.chat.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        this.chat.setWobbleReact(true);
        this.chat.setSound(engine.game.assetProvider.buttonSound);
        this.chat.setGlitterer(new Glitterer(this.engine, this.chat));

        textFieldHeight = engine.mindim * 0.11f;

        this.settingsTitlesMessaging = new ArrayList<PrefType>();
        settingsTitlesMessaging.add(PrefType.PM_NOTIFICATION);
        settingsTitlesMessaging.add(PrefType.PM_DISABLED);
        settingsTitlesMessaging.add(PrefType.PM_FROM_FRIENDS_ONLY);


        this.scroller1 = new Scroller(engine);
        this.scroller2 = new Scroller(engine);
        this.scroller3 = new Scroller(engine);
        this.scroller4 = new Scroller(engine);
        this.scroller5 = new Scroller(engine);

        // Only the overview, thread and friend-picker scrollers get overlay callbacks. Settings
        // and the new-thread maker draw nothing extra.
        this.scroller1.setRenderListener(this);
        this.scroller3.setRenderListener(this);
        this.scroller4.setRenderListener(this);

        this.newMessageThread = new Button(engine, 0, 0, 1, 1, true);
        this.newMessageThread.setTexture(engine.game.assetProvider.newMessage);
        this.newMessageThread.setColor(Color.WHITE);
        this.newMessageThread.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        this.newMessageThread.setWobbleReactIntensityX(0.23f);
        this.newMessageThread.setWobbleReactIntensityY(0.23f);
        this.newMessageThread.setWobbleReact(true);
        this.newMessageThread.setSound(engine.game.assetProvider.buttonSound);

        this.inviteFriendsButton = new Button(engine, 0, 0, 1, 1, false);
        this.inviteFriendsButton.setTexture(engine.game.assetProvider.slideShadow);
        this.inviteFriendsButton.setIcon(engine.game.assetProvider.friends);
        this.inviteFriendsButton.setExtraIconSpacer(engine.mindim * 0.17f);
        this.inviteFriendsButton.setIconShrinker(0.21f);
        this.inviteFriendsButton.setColor(Colors.get("buttonBlue"));
        this.inviteFriendsButton.setIconColor(new Color(1, 1, 1, 1));
        this.inviteFriendsButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        this.inviteFriendsButton.setWobbleReact(true);
        this.inviteFriendsButton.setLabel(engine.languageManager.getLang("PM_INVITE_FRIENDS"));
        this.inviteFriendsButton.setSound(engine.game.assetProvider.buttonSound);
        this.inviteFriendsButton.setTextAlignment(10);


        this.tab1 = new Button(engine, 0, 0, 1, 1, true);
        this.tab1.setUnderline(engine.game.assetProvider.underline);
        this.tab1.setUnderlineColor(this.underlineColor);
        this.tab1.setColor(new Color(1, 1, 1, 1));
        this.tab1.setWobbleReact(true);
        this.tab1.setLabel(engine.languageManager.getLang("PM_MESSAGES"));
        this.tab1.setSound(engine.game.assetProvider.buttonSound);
        this.tab1.setTogglable(true);
        // Ties tab1 to the MESSAGE_TAB_OVERVIEW guide bubble, and the next call nudges that bubble
        // by small mindim offsets.
        this.tab1.registerWithBubble(BubbleGuide.BubbleType.MESSAGE_TAB_OVERVIEW, -1);
        this.engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.MESSAGE_TAB_OVERVIEW, -1, -0.02f * engine.mindim, -0.01f * engine.mindim, 0, 0);

        this.tab2 = new Button(engine, 0, 0, 1, 1, true);
        this.tab2.setUnderline(engine.game.assetProvider.underline);
        this.tab2.setUnderlineColor(this.underlineColor);
        this.tab2.setColor(new Color(1, 1, 1, 1));
        this.tab2.setWobbleReact(true);
        this.tab2.setLabel(engine.languageManager.getLang("MENU_SETTINGS"));
        this.tab2.setSound(engine.game.assetProvider.buttonSound);
        this.tab2.setTogglable(true);

        this.tab3 = new Button(engine, 0, 0, 1, 1, true);
        this.tab3.setUnderline(engine.game.assetProvider.underline);
        this.tab3.setUnderlineColor(this.underlineColor);
        this.tab3.setColor(new Color(1, 1, 1, 1));
        this.tab3.setWobbleReact(true);
        this.tab3.setLabel("Hidden messages");
        this.tab3.setSound(engine.game.assetProvider.buttonSound);
        this.tab3.setTogglable(true);

        this.tab4 = new Button(engine, 0, 0, 1, 1, true);
        this.tab4.setUnderline(engine.game.assetProvider.underline);
        this.tab4.setUnderlineColor(this.underlineColor);
        this.tab4.setColor(new Color(1, 1, 1, 1));
        this.tab4.setWobbleReact(true);
        this.tab4.setLabel("Hidden new thread user picker");
        this.tab4.setSound(engine.game.assetProvider.buttonSound);
        this.tab4.setTogglable(true);

        this.tab5 = new Button(engine, 0, 0, 1, 1, true);
        this.tab5.setUnderline(engine.game.assetProvider.underline);
        this.tab5.setUnderlineColor(this.underlineColor);
        this.tab5.setColor(new Color(1, 1, 1, 1));
        this.tab5.setWobbleReact(true);
        this.tab5.setLabel("Hidden new thread maker");
        this.tab5.setSound(engine.game.assetProvider.buttonSound);
        this.tab5.setTogglable(true);


        this.tabs.add(this.tab1);
        this.tabs.add(this.tab2);
        this.tabs.add(this.tab3);
        this.tabs.add(this.tab4);
        this.tabs.add(this.tab5);

        // With 2, the loops in render and updateInput stop after tab1 and tab2, which keeps tabs 3
        // to 5 invisible and untappable.
        this.tabsHiddenAfter = 2;

        this.scrollers.add(this.scroller1);
        this.scrollers.add(this.scroller2);
        this.scrollers.add(this.scroller3);
        this.scrollers.add(this.scroller4);
        this.scrollers.add(this.scroller5);

        this.messageOverviewPane = new Pane(engine);
        this.settingsPane = new Pane(engine);
        this.messagePane = new Pane(engine);
        this.friendsPane = new Pane(engine);
        this.newThreadPane = new Pane(engine);
        this.inviteFriends = new Pane(engine);

        messagePane.setRenderShapes(true);
        messageOverviewPane.setRenderShapes(true);


        updateExpandGraphic();
    }

    /**
     * Rebuilds the content of the active scroller only; inactive tabs are left as they are. On
     * Android it first asks for push permission. Any exception from that request is logged, so
     * loading still continues.
     */
    @Override
    public void loadContents() {

        try {


            if (Gdx.app.getType() == Application.ApplicationType.Android) {
                engine.actionResolver.checkPushPermission();
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }


        //only load if is focus tab
        //else it all happens offscreen

        this.scroller.setMaxScrollPortrait(0.98f);
        // These are the default scroll limits. The thread branch below raises both to 1 after
        // scrolling to the bottom.
        this.scroller.setMaxScrollLandscape(0.97f);


        if (this.scroller == this.scroller1) {
            loadOverviewContents();
        }

        if (this.scroller == this.scroller2) {
            this.scroller.clear();
            // Settings start above the ad strip and lose its height, so no setting sits behind the
            // ad.
            this.scroller.init(this.currentBounds.x, this.currentBounds.y + this.engine.getAdHeight(), this.currentBounds.width * 1f, this.currentBounds.height - engine.getAdHeight());

            this.scroller.initPane(this.settingsPane, "", this.settingsTitlesMessaging, this.engine.specializer.getRandomColor(), 1, 1, 0);
            this.scroller.addPane(this.settingsPane);
            this.settingsPane.setBackgroundVisibility(false);
            this.settingsPane.setPaddingYTop(this.engine.mindim * 0.14f);
        }


        if (this.scroller == this.scroller3) {

            this.scroller.clear();

            // This guard only covers the guide-bubble call. The lines after it read the focus
            // thread directly, so tab3 must become active only while a focus thread is set.
            if (this.engine.privateMessageManager.getFocusPrivateMessageThread() != null) {
                this.engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SPECIFIC_MESSAGE_THREAD, this.engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser().id);
            }


            // Leaves room for the compose field and the ad. For example, with bounds y 0 and
            // height 1920, textFieldHeight 110, mindim 1000 and no ad, the scroller starts at y 66
            // and is 1920 - 110 - 50 = 1760 tall.
            this.scroller.init(this.currentBounds.x, this.currentBounds.y + (textFieldHeight * 0.6f) + this.engine.getAdHeight(), this.currentBounds.width * 1f, this.currentBounds.height - textFieldHeight - (engine.mindim * 0.05f) - engine.getAdHeight());
            this.scroller.initPrivateMessagePane(this.messagePane, engine.languageManager.getLang("PM_MESSAGES_WITH") + this.engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser().username, this.engine.privateMessageManager.getFocusPrivateMessageThread().getMessages(), this.engine.specializer.getRandomColor());
            this.scroller.addPane(this.messagePane);
            this.messagePane.setBackgroundVisibility(false);
            this.messagePane.setPaddingYTop(this.engine.height * 0.04f);
            // Records whose thread is shown.
            this.currentOtherUserThreadId = this.engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser().id;


            // Places the send button 89% of the way across the compose field, 0.8 of the field
            // height square. render moves it every frame after this.
            this.chat.set(
                    textField.getBounds().x + (textField.getBounds().width * 0.89f),
                    textField.getBounds().y + (textField.getBounds().height * 0.01f),
                    textFieldHeight * 0.8f, textFieldHeight * 0.8f,
                    true);

            // It scrolls to the newest message first and then takes the manual-scroll token.
            // addPrivateMessage's scrollToMaxUnlessManualScrollMode consults this state.
            this.scroller.scrollToMax();
            this.scroller.setHasManualScrollToken(true);

            // Marks every message already in the thread as added, matching what addPrivateMessage
            // does for messages that arrive later.
            for (PrivateMessage pm : this.engine.privateMessageManager.getFocusPrivateMessageThread().getMessages()) {
                pm.setHasBeenAddedToView(true);
            }
            this.scroller.setMaxScrollPortrait(1f);
            this.scroller.setMaxScrollLandscape(1f);
        }

        if (this.scroller == this.scroller4) {
            this.scroller.clear();
            this.scroller.init(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width * 1f, this.currentBounds.height);
            // Fills the picker from the self user's current friend list, which may still be empty.
            // onFriendsGotten rebuilds it once friends arrive.
            this.scroller.initFriendsPane(this.friendsPane, engine.languageManager.getLang("PM_PICK_FRIEND"), this.engine.initializer.getSelf().friends, this.engine.specializer.getRandomColor());
            this.scroller.addPane(this.friendsPane);
            this.friendsPane.setBackgroundVisibility(false);
            this.friendsPane.setPaddingYTop(this.engine.mindim * 0.14f);
            this.friendsPane.initSearchbox();
            this.friendsPane.searchField.setTopPadding(engine.mindim * 0.02f);
        }

        if (this.scroller == this.scroller5) {

            this.scroller.clear();
            this.scroller.init(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width * 1f, this.currentBounds.height);
            // The new-thread pane targets engine.state.focusUser rather than anything passed to
            // this fragment.
            this.scroller.initNewPrivateMessageThreadPane(this.newThreadPane, this.engine.state.focusUser, "", this.engine.specializer.getRandomColor());
            this.scroller.addPane(this.newThreadPane);
            this.newThreadPane.setBackgroundVisibility(false);
            this.newThreadPane.setPaddingYTop(this.engine.mindim * 0.14f);
        }


        // While this flag is set, render calls updateUi on the active scroller each frame.
        this.setUiUpdateScheduled(true);

        this.inviteFriendsButton.setWobbleReact(true);
        this.newMessageThread.setWobbleReact(true);


    }

    /**
     * Rebuilds the overview list from the manager's overview messages whether or not the overview
     * tab is active. It returns early if init has not run yet, because scroller1 and the pane do
     * not exist before then. The top padding adds the notch height so the first slide clears the
     * tabs.
     */
    public void loadOverviewContents() {
        if (!initialized) {
            return;
        }

        SmartLog.log("PM Fragment loadOverviewContents size: " +
                this.engine.privateMessageManager.getOverviewMessages().size()
        );

        this.scroller1.clear();


        this.scroller1.init(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width * 1f, this.currentBounds.height);
        this.scroller1.initPrivateMessageOverviewPane(this.messageOverviewPane, "", this.engine.privateMessageManager.getOverviewMessages(), this.engine.specializer.getRandomColor());
        this.scroller1.addPane(this.messageOverviewPane);
        this.messageOverviewPane.setBackgroundVisibility(false);
        this.messageOverviewPane.setPaddingYTop(this.engine.mindim * 0.14f + notchAdjustHeight);


        this.scroller1.scheduleUiUpdate();
    }

    /**
     * Back press is handled in three steps: first it cancels typing and discards the draft, then
     * it returns from any other tab to the overview, and otherwise it closes the panel. It always
     * reports the press as consumed.
     */
    @Override
    public boolean onBackPressed() {
        if (enteringMessage) {
            this.textField.setContent("");
            this.removeKeyboardFocus();
            return true;
        }

        if (this.scroller != this.scroller1) {
            this.scheduleTabChange(this.tab1);
            return true;
        }

        this.close();
        return true;
    }

    /**
     * Repeats the friend-picker branch of loadContents, but only while the picker is the active
     * tab. A fetch that lands while the user is elsewhere is picked up by the next loadContents.
     */
    public void onFriendsGotten() {
        if (this.scroller == this.scroller4) {

            this.scroller.clear();
            this.scroller.init(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width * 1f, this.currentBounds.height);
            this.scroller.initFriendsPane(this.friendsPane, engine.languageManager.getLang("PM_PICK_FRIEND"), this.engine.initializer.getSelf().friends, this.engine.specializer.getRandomColor());
            this.scroller.addPane(this.friendsPane);
            this.friendsPane.setBackgroundVisibility(false);
            this.friendsPane.setPaddingYTop(this.engine.mindim * 0.14f);
            this.friendsPane.initSearchbox();
            this.friendsPane.searchField.setTopPadding(engine.mindim * 0.02f);
        }
    }

    /**
     * Draws per-tab controls above scroller content: the new-thread button on the overview, the
     * unfocused compose field in the thread view, and the invite-friends bar in the friend picker.
     */
    @Override
    public void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float delta, float slideOffset, float alpha) {
        if (scroller == this.scroller1) {

            batch.setColor(1, 1, 1, 1);
            // Right-aligned with a margin of 1.3 button heights; it slides up by 0.2 mindim as
            // slideOffset goes from 1 to 0.
            this.newMessageThread.setHovering(currentBounds.x + currentBounds.width * 1f - (bottomButtonHeight * 1.3f), currentBounds.y + engine.getAdHeight() + 0.04f * engine.mindim + (0.2f * engine.mindim * slideOffset), delta);
            // yTweenerArrived is true only on the frame the panel finishes sliding, so the wobble
            // is re-armed once at that point.
            if (yTweenerArrived) {
                this.newMessageThread.setWobbleReact(true);
            }

            this.newMessageThread.renderWithAlpha(batch, delta, 1f);

            engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

        } else if (scroller == this.scroller3) {
            // Draws the compose field here only while it is unfocused. When focused, render draws
            // it after the grey overlay so it stays above the dimming.
            if (!enteringMessage) {
                this.textField.render(batch, engine.game.assetProvider.fontMain, delta);
            }
        } else if (scroller == this.scroller4) {

            batch.setColor(1, 1, 1, 1);
            // The invite bar spans 96% of the scroller width with a 3% left margin. It sits above
            // the ad and rises by getModAlpha * 0.22 mindim.
            this.inviteFriendsButton.set(scroller.drawBounds.x + (scroller.drawBounds.width * 0.03f), scroller.drawBounds.y + (scroller.getModAlpha() * engine.mindim * 0.22f) + engine.getAdHeight(), scroller.drawBounds.width * 0.96f, bottomButtonHeight);
            engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
            this.inviteFriendsButton.renderWithAlpha(batch, delta, alpha);
            this.inviteFriendsButton.renderText(batch, engine.game.assetProvider.fontMain, 0.68f, 1 * engine.game.assetProvider.fontScaleMedium);
        }
    }

    /**
     * A left swipe moves only from the overview to settings; from any other tab it does nothing
     * beyond the base handling.
     */
    @Override
    public void onSwipeLeft() {
        super.onSwipeLeft();
        if (focusTab == tab1) {
            scheduleTabChange(tab2);
        }
    }

    /**
     * A right swipe from any tab other than the overview goes back to the overview.
     */
    @Override
    public void onSwipeRight() {
        super.onSwipeRight();
        if (focusTab != tab1) {
            scheduleTabChange(tab1);
        }
    }

    /**
     * Lays the panel out for the current orientation and expanded state, then reloads content.
     * forceOpen is true only from the expand toggle.
     */
    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);

        // Marks the overview as viewed in the manager before asking the network for a fresh
        // overview.
        engine.privateMessageManager.onOverviewMessageViewOpened();
        //also refresh to check if anything new
        engine.netManager.getPrivateMessagesOverview();


        // Landscape always uses the right half of the screen, whether expanded or not. Portrait
        // uses the full screen when expanded or the bottom half otherwise; for example, a
        // collapsed 1080x1920 screen gives bounds 0,0,1080,960.
        if (this.isCurrentlyExpanded()) {
            if (engine.landscape) {
                currentBounds.set(engine.width * 0.5f, engine.height * 0.0f, engine.width * 0.5f, engine.height * 1f);
            } else {
                currentBounds.set(engine.width * 0.0f, engine.height * 0.0f, engine.width * 1f, engine.height * 1f);
            }
        } else {
            if (engine.landscape) {
                currentBounds.set(engine.width * 0.5f, engine.height * 0.0f, engine.width * 0.5f, engine.height * 1f);
            } else {
                currentBounds.set(engine.width * 0.0f, engine.height * 0.0f, engine.width * 1f, engine.height * 0.5f);
            }
        }

        if (this.engine.landscape) {
            bottomButtonHeight = engine.mindim * 0.15f;
        } else {
            bottomButtonHeight = engine.mindim * 0.17f;
        }

        this.textFieldHeight = engine.mindim * 0.11f;

        if (engine.landscape) {

            // In landscape the compose field is inset 1% inside the panel bounds. In portrait it
            // spans the width at y 0, and render then lifts it.
            this.textField.set(currentBounds.x + (currentBounds.width * 0.01f), currentBounds.y + (currentBounds.height * 0.01f), currentBounds.width * 0.98f, textFieldHeight);
            // Close sits one tab height in from the top-right corner and is centered vertically in
            // the tab row. Expand sits 2.3 tab heights in from the right.
            this.close.set(currentBounds.x + (currentBounds.width * 1f) - this.tabHeight, currentBounds.y + (currentBounds.height * 1.0f) - this.closeHeight - ((this.tabHeight - this.closeHeight) * 0.5f), closeHeight, closeHeight, true);
            this.expand.set(currentBounds.x + (currentBounds.width * 1f) - (this.tabHeight * 2.3f), currentBounds.y + (currentBounds.height * 1.0f) - (this.tabHeight * 0.95f), this.tabHeight * 0.9f, this.tabHeight * 0.9f, true);

        } else {

            this.close.set(currentBounds.x + (currentBounds.width * 1f) - this.tabHeight, currentBounds.y + (currentBounds.height * 1.0f) - this.closeHeight - ((this.tabHeight - this.closeHeight) * 0.5f), closeHeight, closeHeight, true);
            this.expand.set(currentBounds.x + (currentBounds.width * 1f) - (this.tabHeight * 2.3f), currentBounds.y + (currentBounds.height * 1.0f) - (this.tabHeight * 0.95f), this.tabHeight * 0.9f, this.tabHeight * 0.9f, true);
            this.textField.set(currentBounds.width * 0.01f, 0, currentBounds.width * 0.98f, textFieldHeight);
        }

        // The tabs line up along the top, below the notch. tab3 to tab5 get bounds that overlap,
        // but they are never drawn.
        this.tab1.set(currentBounds.x + (currentBounds.width * 0.02f), currentBounds.y + (currentBounds.height * 1.0f) - (this.tabHeight) - notchAdjustHeight, currentBounds.width * 0.25f, this.tabHeight, false);
        this.tab2.set(currentBounds.x + (currentBounds.width * 0.32f), currentBounds.y + (currentBounds.height * 1.0f) - (this.tabHeight) - notchAdjustHeight, currentBounds.width * 0.25f, this.tabHeight, false);
        this.tab3.set(currentBounds.x + (currentBounds.width * 0.62f), currentBounds.y + (currentBounds.height * 1.0f) - (this.tabHeight) - notchAdjustHeight, currentBounds.width * 0.25f, this.tabHeight, false);
        this.tab4.set(currentBounds.x + (currentBounds.width * 0.66f), currentBounds.y + (currentBounds.height * 1.0f) - (this.tabHeight) - notchAdjustHeight, currentBounds.width * 0.25f, this.tabHeight, false);
        this.tab5.set(currentBounds.x + (currentBounds.width * 0.72f), currentBounds.y + (currentBounds.height * 1.0f) - (this.tabHeight) - notchAdjustHeight, currentBounds.width * 0.25f, this.tabHeight, false);

        this.close.setWobbleReact(true);


        // forceOpen is true only from the expand toggle. Then only the thread view is rebuilt; other
        // tabs keep their contents.
        if (!forceOpen) {
            this.loadContents();
        } else {

            if (this.scroller == scroller3) {
                this.loadContents();
            }
        }

        // Refreshes the active scroller's layout right away rather than waiting for a scheduled
        // update.
        scroller.updateUi();

        this.chat.setWobbleReact(true);
        this.inviteFriendsButton.setWobbleReact(true);

        // Parks the new-thread button off screen. The overview overlay moves it into place with
        // setHovering on the next render.
        this.newMessageThread.set(-500, -500, bottomButtonHeight, bottomButtonHeight, true);
        this.newMessageThread.setWobbleReact(true);


        // On the very first open it selects the overview, unless a caller already scheduled a tab
        // before opening, for example to jump straight into a thread.
        if (this.firstOpen && !this.tabHasBeenScheduled) {
            scheduleTabChange(this.tab1);
        }

        this.firstOpen = false;
    }

    @Override
    public void preload() {
        super.preload();


    }

    /**
     * Drops focus from the compose field, clears enteringMessage, and hides the on-screen
     * keyboard. Back, send and posting completion all use it.
     */
    public void removeKeyboardFocus() {
        textField.removeFocus(false);
        this.enteringMessage = false;
        //force hide keyboard
        Gdx.input.setOnscreenKeyboardVisible(false);

    }

    /**
     * Draws the base fragment clipped to the panel and then the tabs. In the thread view it then
     * runs the compose-field layout, the send-button slide, the posting overlay and the pencil
     * animation, all inside one batch.
     */
    @Override
    public void render(SpriteBatch batch, float delta) {


        // The new-thread maker is the one view drawn without the scissor stencil. Clipping is
        // turned off again right after super.render, so tabs and overlays are never clipped.
        if (scroller != scroller5) {
            setScissorStencil(true);
        } else {
            setScissorStencil(false);
        }

        super.render(batch, delta);

        setScissorStencil(false);

        this.scroller.getModAlpha();
        float modAlphaDirectional = this.scroller.modAlphaDirectional;

        // Once the panel is fully open, it tells the fragment manager that it occupies the stage
        // area.
        if (this.fullyOpen) {
            this.engine.fragmentManager.setUsesStageArea(true);
        }

        if (this.uiUpdateScheduled) {
            this.scroller.updateUi();
        }

        // Syncs enteringMessage to focus before the thread layout below, so the layout never lags
        // the keyboard by a frame.
        if (this.textField.isHasFocus()) {
            this.enteringMessage = true;
        } else {
            this.enteringMessage = false;
        }

        batch.begin();
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        int tempCount = 0;
        // Renders only the first tabsHiddenAfter tabs, so tab1 and tab2 appear.
        for (Button button : this.tabs) {
            button.render(batch, delta);
            button.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleMedium * 0.8f);

            tempCount++;
            if (tempCount > tabsHiddenAfter - 1) {
                break;
            }
        }


        // Detects the slide ending. If the previous offset was 12.5 and this frame's is 0, the
        // flag is set; on the next frame the previous offset is 0, so it clears again.
        if (this.yTweener > 0 & (engine.mindim * modAlphaDirectional * 0.22f) == 0) {
            yTweenerArrived = true;
        } else {
            yTweenerArrived = false;
        }
        this.yTweener = (engine.mindim * modAlphaDirectional * 0.22f);

        // Only the thread view has a compose field, so everything below through the overlay
        // applies to scroller3 alone.
        if (scroller == scroller3) {
            if (this.engine.landscape) {

                if (enteringMessage) {
                    // Lifts the field by about half the screen height rounded down to a multiple
                    // of 10. A height of 1925 gives (1925 / 20) * 10 = 96 * 10 = 960.
                    keyboardHeight = ((int) engine.height / 20) * 10;
                    textField.setHeight(textFieldHeight * 3);
                } else {
                    keyboardHeight = 0;
                    textField.setHeight(textFieldHeight * 1);
                }
            } else {
                if (enteringMessage) {

                    keyboardHeight = ((int) engine.height / 20) * 10;
                    textField.setHeight(textFieldHeight * 3);
                } else {
                    // In portrait, when not typing, the field rests just above the ad strip. In
                    // landscape it rests at the panel bottom.
                    keyboardHeight = engine.getAdHeight();
                    textField.setHeight(textFieldHeight * 1);
                }
            }


            // Subtracting yTweener lets the field slide down together with the scroller during the
            // open or close motion.
            if (this.engine.landscape) {
                textField.setY(currentBounds.y + keyboardHeight - this.yTweener);
            } else {
                textField.setY(0 + keyboardHeight - this.yTweener);
            }

            // input
            if (enteringMessage) {
                // The send button slides in at 5 per second, taking about 0.2 s to reach 1, and
                // slides out at 6 per second.
                chatXAlpha += delta * 5;
                if (chatXAlpha > 1) {
                    chatXAlpha = 1;

                    // Starts the open wobble only once per focus, at the moment the slide-in
                    // completes.
                    if (!chatHasWobbled) {
                        chatOpenWobbleIntensity = 1;
                        chatHasWobbled = true;
                    }
                }

                chatOpenWobbleIntensity -= delta * 4;
                if (chatOpenWobbleIntensity < 0) {
                    chatOpenWobbleIntensity = 0;
                }

            } else {
                chatXAlpha -= delta * 6;
                chatHasWobbled = false;
                chatOpenWobbleIntensity = 0;
                if (chatXAlpha < 0) {
                    chatXAlpha = 0;
                }
            }
            // Raises the send button by up to its own width as it slides in. At chatXAlpha 0.5
            // with a 90-pixel button, the lift is 45 pixels.
            chatYTweener = chatXAlpha * this.chat.bounds.getWidth();
            chatXTweener = 0;
            this.chat.set(
                    textField.getBounds().x + (textField.getBounds().width * 0.89f) + chatXTweener,
                    textField.getY() + textField.getHeight() - (chat.bounds.getHeight() * 1.1f) + chatYTweener);


            // Dims the whole screen while typing or posting. postingAge drives both the overlay
            // fade and the pencil motion.
            if (enteringMessage || addingPost) {
                postingAge += delta;
                // The overlay fades in at three times the elapsed seconds. Age 0.25 gives 0.75;
                // age 0.3 gives 0.9, which is above 0.84 and is set to 0.8.
                postingOverlayAlpha = postingAge * 3f;
                if (postingOverlayAlpha > 0.84f) {
                    postingOverlayAlpha = 0.8f;
                }
                batch.setColor(0.3f, 0.3f, 0.3f, postingOverlayAlpha);
                batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, engine.height);

                if (addingPost) {

                    // While posting, the pencil sways across 40% of the screen width either side
                    // of center, follows sin(age * 3), and rocks by up to 15 degrees.
                    pencilSprite.setPosition(
                            (engine.width * 0.5f) - (pencilSprite.getWidth() * 0.5f) + ((float) Math.sin(postingAge * 3) * engine.width * 0.4f),
                            engine.height * 0.7f);

                    pencilSprite.setRotation((float) Math.cos(postingAge * 15) * 15f);
                    pencilSprite.draw(batch, postingOverlayAlpha * 1.2f);

                    engine.game.assetProvider.fontMain.setColor(0.6f, 0.6f, 0.6f, postingOverlayAlpha * 1.3f);
                    engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
                    // Draws the posting text centered in a box 80% of the screen wide, wrapping if
                    // needed.
                    engine.game.assetProvider.fontMain.draw(batch, postingString, engine.width * 0.1f, engine.height * 0.87f, engine.width * 0.8f, 1, true);
                }

            } else {
                // Resets the overlay so the next typing or posting session fades in from zero.
                postingAge = 0;
                postingOverlayAlpha = 0;

            }


            batch.setColor(1, 1, 1, modAlphaDirectional * 1);


            // When focused, the compose field is drawn after the dimming overlay so that it stays
            // bright and readable.
            if (enteringMessage) {
                this.textField.render(batch, engine.game.assetProvider.fontMain, delta);
            }

            // Eases the send button toward the same target that chat.set used above.
            this.chat.setHovering(
                    this.textField.getBounds().x + (this.textField.getBounds().width * 0.89f) + chatXTweener,
                    this.textField.getY() + this.textField.getHeight() - (this.chat.bounds.getHeight() * 1.1f) + chatYTweener, delta);

            // The chat button is drawn only while the text field has focus.
            if (this.textField.isHasFocus()) {
                this.chat.render(batch, delta);
            }

        }

        batch.end();
    }

    /**
     * Adds one thread slide per message straight into the overview pane, whatever tab is active.
     */
    public void scheduleNewMessageOverviewInsertion(List<PrivateMessage> messages) {
        for (PrivateMessage pm : messages) {
            this.scroller1.addPrivateMessageThreadSlide(messageOverviewPane, pm);
        }
    }

    /**
     * Ignores every tab change while the thread tab is the pending scheduled tab, so a later
     * request cannot override entering a thread.
     */
    @Override
    public void scheduleTabChange(Button newTab) {

        if (this.scheduledFocusButton == tab3) {
            return;
        }

        SmartLog.log("MessagesFragment scheduleTabChange tab: " + newTab.label);
        super.scheduleTabChange(newTab);

        // Recorded so that open does not replace an explicit tab choice with the overview on first
        // open.
        this.tabHasBeenScheduled = true;

    }

    public void setTab1(Button tab1) {
        this.tab1 = tab1;
    }

    @Override
    public void updateClose(float delta) {
        super.updateClose(delta);
    }

    /**
     * Input is checked in a fixed order: base handling, then the compose area of the thread view,
     * then visible tabs, close, expand, the new-thread button, the invite button, and finally the
     * scroller. Each later stage runs only if no earlier one claimed the touch.
     */
    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // While a send is in flight, all fragment-specific input is ignored.
        if (addingPost) {
            return;
        }


        if (this.scroller == this.scroller3) {


            // The send button counts only while the user is typing. It sends, drops focus, and
            // binds engine input so that the tap does not also reach other handlers.
            if (this.chat.checkInput() && enteringMessage) {
                this.validateAndSubmit();

                this.textField.removeFocus(false);


                this.engine.bindInput();

                this.engine.actionResolver.trackEvent("Main-Message", "Submit Message", "");
            }


            if (enteringMessage && Gdx.input.justTouched()) {

                float bottom = engine.height;
                float bottomPixelY = Gdx.input.getY();

                float textFieldHeight = this.textField.getHeight();
                float textFieldY = this.textField.getY();

                if ((!chat.depressed)) {
                    // for now do nothig
                }
            }


            // The compose field uses the graphics delta rather than the delta passed in.
            boolean consumedInput = this.textField.updateInput(Gdx.graphics.getDeltaTime(), false);

            // For a keyboard submit, focus is dropped before validating, which is the reverse of
            // the send-button path above.
            if (this.textField.wasSubmitFired()) {
                removeKeyboardFocus();
                this.validateAndSubmit();
                this.engine.bindInput();
            }


            if (this.textField.isHasFocus()) {
                enteringMessage = true;
                this.engine.bindInput();
            }


            if (this.chat.depressed) {
                this.engine.bindInput();
            }

            // While the field consumed the touch or the keyboard is up, tabs, close, expand and
            // the scroller all ignore it.
            if (consumedInput) {
                return;
            }

            if (enteringMessage) {
                return;
            }
        }

        // Stays true until something claims the touch. Each block below checks it, so at most one
        // control acts per frame and the scroller gets input only if none did.
        boolean hideInputThisFrame = true;
        int tempCount = 0;
        for (Button button : this.tabs) {
            if (button.checkInput()) {
                this.engine.state.setInputIntentType(EngineState.InputIntentType.WHATEVS);
                this.scheduleTabChange(button);
                hideInputThisFrame = false;

                this.engine.actionResolver.trackEvent("Main-Message", button.label, "");
            }


            tempCount++;
            if (tempCount > tabsHiddenAfter - 1) {
                break;
            }
        }

        if (hideInputThisFrame) {
            if (close.checkInput()) {
                this.close();
                hideInputThisFrame = false;

                this.engine.actionResolver.trackEvent("Main-Message", "Close", "");
            }
        }

        if (hideInputThisFrame) {
            // Expand is active only in portrait, since landscape bounds are identical whether
            // expanded or not.
            if (!engine.landscape) {
                if (expand.checkInput()) {
                    // Toggles the saved preference, reads it back into the fragment, and reruns
                    // open(true) to relayout. That reload rebuilds only the thread view.
                    this.engine.userPrefs.toggleSetting(PrefType.MESSAGE_FRAG_EXPANDED);
                    this.setCurrentlyExpanded(this.engine.userPrefs.getTogglableSetting(PrefType.MESSAGE_FRAG_EXPANDED));
                    this.updateExpandGraphic();
                    this.open(true);

                    hideInputThisFrame = false;

                    this.engine.actionResolver.trackEvent("Main-Message", "Expand/Contract", "expanded: " + this.engine.userPrefs.getTogglableSetting(PrefType.MESSAGE_FRAG_EXPANDED));
                }
            }
        }


        if (hideInputThisFrame) {
            if (this.scroller == scroller1) {
                // The new-thread button goes to the friend picker in user-picking mode. If no
                // friends are loaded yet, it requests them, and onFriendsGotten refills the
                // picker.
                if (this.newMessageThread.checkInput()) {

                    // send to new message view

                    this.engine.state.setInputIntentType(EngineState.InputIntentType.PICKING_USER_FOR_PRIVATE_MESSAGE);

                    this.scheduleTabChange(this.tab4);
                    hideInputThisFrame = false;

                    this.engine.actionResolver.trackEvent("Main-Message", "New Message", "");

                    this.newMessageThread.setWobbleReact(true);

                    if (this.engine.initializer.getSelf().friends.size() < 1) {
                        this.engine.netManager.getFriends(this.engine.initializer.getSelf(), false);
                    }
                }
            }
        }

        if (hideInputThisFrame) {
            if (this.scroller == scroller4) {
                // The invite bar is tappable only while the friend picker is active, the same tab
                // whose overlay draws it.
                if (this.inviteFriendsButton.checkInput()) {
                    this.engine.game.onInviteFriendsClicked();

                    this.engine.actionResolver.trackEvent("Main-Message", "Invite Friends", "");

                    this.inviteFriendsButton.setWobbleReact(true);
                }
            }
        }


        if (hideInputThisFrame) {
            this.scroller.updateInput(delta);
        }
    }

    @Override
    public void updateOpen(float delta) {
        super.updateOpen(delta);
    }

    @Override
    public void onScrollerPreRenderCall(Scroller scroller, SpriteBatch batch, float delta, float slideOffset, float alpha) {
    }

    @Override
    public void onTabOpened() {

    }

    @Override
    public void onScrollerUpdateInput(Scroller scroller, float delta) {
    }

    /**
     * Clears the picking intent and moves to the new-thread maker. That tab's pane is built from
     * engine.state.focusUser, not from the argument.
     */
    public void userPickedForPrivateMessage(UserCG other) {
        // switch to the new thread maker tab
        engine.state.setInputIntentType(EngineState.InputIntentType.WHATEVS);
        scheduleTabChange(tab5);
    }

    /**
     * Accepts messages of 2 to 345 characters inclusive; "a" triggers the length alert. An
     * accepted message sets addingPost and is sent to the other user of the focus thread, so a
     * focus thread must be set. If the send call returns true, the draft is cleared and addingPost
     * stays set; if it returns false, addingPostDone runs at once.
     */
    public void validateAndSubmit() {
        // get the textfield contents
        String textStr = this.textField.getContent();

        // check to see if the message is out of bounds
        if (textStr.length() < 2 || textStr.length() > 345) {
            // The alert is assembled from language strings with the limits 2 and 345 placed
            // between them.
            engine.alertManager.alert(engine.languageManager.getLang("PM_CHARACTER_RECS")
                    + " " + 2 + " " + engine.languageManager.getLang("ALERT_CHAT_RECS_AND") + " " + 345 + " " + engine.languageManager.getLang("ALERT_CHAT_RECS_REQUIREMENTS"));
        } else {
            // yes, was in bounds
            // send a new post to server
            addingPost = true;


            // addingPost is already true here, so the thread view's posting overlay and the input
            // block are active while the send is pending.
            if (engine.netManager.sendPrivateMessage(textStr, engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser())) {
                this.textField.setContent("");
                Gdx.input.setOnscreenKeyboardVisible(false);
                this.removeKeyboardFocus();
            } else {
                this.addingPostDone();
            }
        }
    }
}
