/*
 * Lays out, draws and handles input for a header made of a room label button and a row of three
 * toggle tabs (board, chat, feed) centred beneath it. init builds the buttons. For non-English
 * languages it also builds separate Label objects that draw the tab text beside each icon. resize
 * computes every position from the screen size and the measured label text, and returns early
 * until the fragment is initialized. render marks the tab that matches the engine state, and uses
 * a small timer to call checkRoomLabelChange, which rebuilds the label text and resizes.
 * updateInput turns presses into fragment openings, state transitions and tracked events.
 */
package com.drarora.ui.fragments.room;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.constants.Constants;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Scroller;

public class RoomHeaderFragment extends FragmentBase {

    // Labels
    Button roomLabel;
    Button roomTab;
    Button activityTab;
    Button wallTab;
    /**
     * Cleared on every resize; while true, render skips drawing the tabs and updateInput ignores
     * them.
     */
    boolean hideTabs;

    /**
     * Millisecond time of the previous chat-tab press, used to detect a double press. It starts at
     * 0, so the first press can never count as the second of a pair.
     */
    long lastRoomTabPress;

    /**
     * These three are created in init only for non-English languages and stay null otherwise;
     * render and resize touch them only on the non-English path.
     */
    Label activityTabLabel;
    Label roomTabLabel;
    Label wallTabLabel;

    // Internal
    boolean thisResizeFromRoomChange;
    /**
     * Seconds of rendering accumulated by updateLabelChecker; labelCheckerMax (0.1 s after init)
     * is the polling interval used while not in a room.
     */
    float labelCheckerAge;
    float labelCheckerMax;
    /**
     * One-shot flag: once the delayed in-room check has run, no further timed checks happen while
     * showRoomLabel stays true; onRoomJoined clears it to rearm the check.
     */
    boolean roomHasHadInitialDelayedResize;
    Scroller dummyScroller;

    public RoomHeaderFragment(EngineController engine, EngineController.FragmentStateType fragmentStateType){
        super(engine, fragmentStateType);
    }

    // Gets the room name and size - if in room its used as the label, else used as label for
    // choosing a room
    String currentLabel;
    /**
     * Set in resize and applied to the shared font before the label is drawn, so the text is drawn
     * at the same scale it was measured at.
     */
    float fontScale;
    Color highlightedTabColor;

    /**
     * In a room, a single check fires once the age passes 0.12 s. Outside a room, a check fires
     * every labelCheckerMax seconds. Subtracting the interval instead of zeroing keeps the
     * cadence: an age of 0.13 fires a check and leaves 0.03. If a check finds a room while the age
     * is already above 0.12 and the flag is clear, the in-room branch fires again on the next
     * frame.
     */
    private void updateLabelChecker(float delta) {
        if (showRoomLabel) {
            labelCheckerAge += delta;
            if (labelCheckerAge > 0.12f && !roomHasHadInitialDelayedResize) {
                checkRoomLabelChange();
                roomHasHadInitialDelayedResize = true;
            }
        } else {
            labelCheckerAge += delta;
            if (labelCheckerAge > labelCheckerMax) {
                checkRoomLabelChange();
                labelCheckerAge -= labelCheckerMax;
            }
        }
    }

    /**
     * The label becomes the room name, the value of getUserCount(true), a slash and the capacity,
     * for example "Lobby 5/20". Without a valid room it becomes "Choose Room". Every call ends in
     * resize, even when the text did not change, so the header width follows the text.
     */
    public void checkRoomLabelChange(){
        showRoomLabel = false;
        if (
                engine.roomManager.getCurrentRoom() != null &&
                        engine.roomManager.getCurrentRoom().getRoomSfs() != null &&
                        engine.roomManager.inValidRoom()
                ){
            showRoomLabel = true;
        }
        if (showRoomLabel){
            String roomName = engine.roomManager.getCurrentRoom().getName() + " " +
                    engine.roomManager.getCurrentRoom().getUserCount(true) +
                    "/" +
                    engine.roomManager.getCurrentRoom().getRoomSfs().getCapacity();
            if (!currentLabel.equals(roomName)){
                currentLabel = roomName;
            }
        } else {
            currentLabel = "Choose Room";
        }
        thisResizeFromRoomChange = true;
        resize();
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void init() {
        super.init();

        // Each non-English tab label gets the same starting scale as the button labels plus a
        // minimum font scale, is kept to one line, is left-aligned and is centred vertically;
        // resize later places it to the right of the tab icon.
        if (!engine.languageManager.isEnglish()){
            wallTabLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f);
            wallTabLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
            wallTabLabel.setColor(Color.WHITE);
            wallTabLabel.setSingleLine(true);
            wallTabLabel.setAlign(Align.left);
            wallTabLabel.setCenterVertically(true);

            roomTabLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f);
            roomTabLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
            roomTabLabel.setColor(Color.WHITE);
            roomTabLabel.setSingleLine(true);
            roomTabLabel.setAlign(Align.left);
            roomTabLabel.setCenterVertically(true);

            activityTabLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f);
            activityTabLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
            activityTabLabel.setColor(Color.WHITE);
            activityTabLabel.setSingleLine(true);
            activityTabLabel.setAlign(Align.left);
            activityTabLabel.setCenterVertically(true);
        }

        roomLabel = new Button(engine, 0,0,1,1, false);
        roomLabel.setTexture(engine.game.assetProvider.roomTitleBack);
        roomLabel.setIcon(engine.game.assetProvider.roomHome);
        roomLabel.setIconShrinker(0.2f);
        roomLabel.setIgnoreIconForText(false);
        roomLabel.setColor(new Color(1f, 1f, 1f, 1f));
        roomLabel.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        roomLabel.setWobbleReact(true);
        roomLabel.setTextAlignment(Align.top | Align.left);
        roomLabel.setSound(engine.game.assetProvider.buttonSound);

        // Shared by all three button labels; it matches the starting scale of the non-English
        // Label objects built above.
        float tabLabelScale = engine.game.assetProvider.fontScaleMedium * 0.9f;
        wallTab = new Button(engine, 0,0,1,1, false);
        wallTab.setTexture(engine.game.assetProvider.buttonShaded);
        wallTab.setIcon(engine.game.assetProvider.boardIcon);
        wallTab.setColor(Color.DARK_GRAY);
        wallTab.setColorDepressed(new Color(0.41f, 0.41f, 0.41f, 1f));
        wallTab.setWobbleReact(true);
        wallTab.setSound(engine.game.assetProvider.buttonSound);
        wallTab.setIgnoreIconForText(true);
        wallTab.setLabel(engine.languageManager.getLang("MENU_TOP_BOARD"), engine.game.assetProvider.fontMain, tabLabelScale);
        wallTab.setTogglable(true);

        // English tabs centre their own text with auto placement and a negative icon shrinker.
        // Other languages left-align and use a positive shrinker, because their text is drawn by
        // the separate labels.
        if (engine.languageManager.isEnglish()) {
            wallTab.setTextAlignment(Align.center);
            wallTab.setAutoPlacement(true);
            wallTab.setIconShrinker(-0.13f);
        } else {
            wallTab.setTextAlignment(Align.left);
            wallTab.setIconShrinker(0.13f);
        }

        roomTab= new Button(engine, 0,0,1,1, false);
        roomTab.setTexture(engine.game.assetProvider.buttonShaded);
        roomTab.setIcon(engine.game.assetProvider.chatChat);
        roomTab.setColor(Color.DARK_GRAY);
        roomTab.setColorDepressed(new Color(0.41f, 0.41f, 0.41f, 1f));
        roomTab.setWobbleReact(true);
        roomTab.setSound(engine.game.assetProvider.buttonSound);
        roomTab.setIgnoreIconForText(true);
        roomTab.setLabel(engine.languageManager.getLang("MENU_TOP_CHAT"), engine.game.assetProvider.fontMain, tabLabelScale);
        roomTab.setTogglable(true);

        if (engine.languageManager.isEnglish()) {
            roomTab.setTextAlignment(Align.center);
            roomTab.setAutoPlacement(true);
            roomTab.setIconShrinker(-0.2f);
        } else {
            roomTab.setTextAlignment(Align.left);
            roomTab.setIconShrinker(0.13f);
        }

        // Registers the chat tab as the anchor for the CHAT_TAB bubble and nudges that bubble by
        // small fractions of mindim.
        roomTab.registerWithBubble(BubbleGuide.BubbleType.CHAT_TAB, -1);
        engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.CHAT_TAB, -1, engine.mindim * 0.02f, engine.mindim * 0.01f, 0, 0);

        activityTab = new Button(engine, 0,0,1,1, false);
        activityTab.setTexture(engine.game.assetProvider.buttonShaded);
        activityTab.setIcon(engine.game.assetProvider.feedBell);
        activityTab.setColor(Color.DARK_GRAY);
        activityTab.setColorDepressed(new Color(0.41f, 0.41f, 0.41f, 1f));
        activityTab.setWobbleReact(true);
        activityTab.setSound(engine.game.assetProvider.buttonSound);
        activityTab.setLabel(engine.languageManager.getLang("MENU_TOP_FEED"), engine.game.assetProvider.fontMain, tabLabelScale);

        activityTab.setTogglable(true);
        if (engine.languageManager.isEnglish()) {
            activityTab.setTextAlignment(Align.center);
            activityTab.setAutoPlacement(true);
            activityTab.setIconShrinker(-0.13f);
        } else {
            activityTab.setTextAlignment(Align.left);
            activityTab.setIconShrinker(0.13f);
        }
        // Lighter than Color.DARK_GRAY, so the tab for the current state stands out from the other
        // two.
        highlightedTabColor = new Color(0.4f, 0.4f, 0.4f, 1f);

        activityTab.registerWithBubble(BubbleGuide.BubbleType.FEED_TAB, -1);
        engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.FEED_TAB, -1, engine.mindim * 0.02f, engine.mindim * 0.01f, 0, 0);

        // labelBounds must exist before the first resize, which measures currentLabel into it.
        labelBounds = new GlyphLayout();
        currentLabel = "Loading...";
        labelCheckerAge = 0;
        labelCheckerMax = 0.1f;
        roomHasHadInitialDelayedResize = false;
        // Only affects the state before the first frame; render clears depressed on every tab each
        // frame.
        roomTab.depressed = true;

        dummyScroller = new Scroller(engine);
    }

    /**
     * Lays out at once, then rearms the one-shot check so checkRoomLabelChange runs again after
     * about 0.12 s of rendering.
     */
    public void onRoomJoined() {
        resize();
        roomHasHadInitialDelayedResize = false;
        labelCheckerAge = 0;
    }

    @Override
    public void open(boolean forceOpen) {
        // resize follows super.open so the layout uses the current screen size and label text each
        // time the fragment opens.
        super.open(forceOpen);
        resize();
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();

        // HOME highlights the chat tab and WALL the board tab; every other state highlights the
        // feed tab. Java matches case labels by value, so placing default before WALL does not
        // change which branch WALL takes.
        switch (engine.state.stateType){
            case HOME:
                roomTab.setTexture(engine.game.assetProvider.headerTabButton);
                activityTab.setTexture(engine.game.assetProvider.buttonShaded);
                wallTab.setTexture(engine.game.assetProvider.buttonShaded);

                roomTab.setColor(highlightedTabColor);
                activityTab.setColor(Color.DARK_GRAY);
                wallTab.setColor(Color.DARK_GRAY);
                break;
            default:
                roomTab.setTexture(engine.game.assetProvider.buttonShaded);
                activityTab.setTexture(engine.game.assetProvider.headerTabButton);
                wallTab.setTexture(engine.game.assetProvider.buttonShaded);

                roomTab.setColor(Color.DARK_GRAY);
                activityTab.setColor(highlightedTabColor);
                wallTab.setColor(Color.DARK_GRAY);

                break;
            case WALL:
                roomTab.setTexture(engine.game.assetProvider.buttonShaded);
                activityTab.setTexture(engine.game.assetProvider.buttonShaded);
                wallTab.setTexture(engine.game.assetProvider.headerTabButton);

                roomTab.setColor(Color.DARK_GRAY);
                activityTab.setColor(Color.DARK_GRAY);
                wallTab.setColor(highlightedTabColor);
                break;
        }

        // Tabs are togglable, but their look comes from the engine state above, so any pressed
        // state left by input is cleared each frame.
        roomTab.depressed = false;
        activityTab.depressed = false;
        wallTab.depressed = false;

        // The label background is drawn at 80% of the global scrolling alpha, and the font scale
        // is set first so the text is drawn at the scale resize measured.
        batch.setColor(1,1,1,engine.getGlobalScrollingAlpha() * 0.8f);
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, engine.getGlobalScrollingAlpha());
        engine.game.assetProvider.fontMain.getData().setScale(fontScale);
        roomLabel.renderWithAlpha(batch, delta, engine.getGlobalScrollingAlpha());

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, engine.getGlobalScrollingAlpha());
        batch.setColor(1,1,1,engine.getGlobalScrollingAlpha() * 1f);

        // Render the label
        updateLabelChecker(delta);
        roomLabel.renderText(batch, engine.game.assetProvider.fontMain, currentLabel, 0.61f);

        batch.setColor(1,1,1,engine.getGlobalScrollingAlpha() * 1f);
        // Nothing is drawn when the header is fully faded out.
        if (!hideTabs && engine.getGlobalScrollingAlpha() > 0){
            // English tabs draw their own auto-placed text. Otherwise the buttons are drawn first
            // and the separate labels after, so the text sits on top of the button textures.
            if (engine.languageManager.isEnglish()) {
                wallTab.renderAuto(batch, delta, engine.getGlobalScrollingAlpha());
                roomTab.renderAuto(batch, delta, engine.getGlobalScrollingAlpha());
                activityTab.renderAuto(batch, delta, engine.getGlobalScrollingAlpha());
            } else {
                wallTab.renderWithAlpha(batch, delta, engine.getGlobalScrollingAlpha());
                roomTab.renderWithAlpha(batch, delta, engine.getGlobalScrollingAlpha());
                activityTab.renderWithAlpha(batch, delta, engine.getGlobalScrollingAlpha());
                wallTabLabel.render(batch, delta, engine.getGlobalScrollingAlpha());
                roomTabLabel.render(batch, delta, engine.getGlobalScrollingAlpha());
                activityTabLabel.render(batch, delta, engine.getGlobalScrollingAlpha());
            }
        }
        batch.end();
    }

    GlyphLayout labelBounds;
    boolean showRoomLabel;

    /**
     * The label width is the text measured at fontScale, wrapped at engine.width, plus the icon
     * width plus 0.048 mindim of padding. The tabs are tabHeight (0.078 mindim) tall and sit
     * directly below the label.
     */
    public void resize() {
        if (!initialized) {
           return;
        }
        float tabHeight = engine.mindim * 0.078f;
        fontScale = engine.game.assetProvider.fontScaleSmall * 1.0f;
        // sizeIcon is skipped while the navbar height is changing.
        if (!engine.doingNavbarHeightChange){
            roomLabel.sizeIcon();
        }
        engine.game.assetProvider.fontMain.getData().setScale(fontScale);
        labelBounds.setText(engine.game.assetProvider.fontMain, currentLabel, Color.WHITE, engine.width, Align.left, true);

        float widthRoomLabel = labelBounds.width + roomLabel.getIconBounds().width;
        widthRoomLabel += engine.mindim * 0.048f;

        float topButtonMenuWidth = engine.game.getFragment(EngineController.FragmentStateType.TOP_RIGHT_LINE_MENU).getCurrentBounds().width;

        // In landscape the label is centred at 75% of the width. For example, with a width of
        // 1600, a label width of 400 and a top menu width of 200, 400 is not greater than 800 −
        // 200, so x = 1200 − 200 = 1000. A wider label is also shifted left by half the menu
        // width.
        if (engine.landscape){
            if (widthRoomLabel > engine.width * 0.5f - topButtonMenuWidth){
                roomLabel.set(
                        engine.width * 0.75f - (widthRoomLabel * 0.5f) - (topButtonMenuWidth * 0.5f),
                        engine.height * 1.0f - tabHeight,
                        widthRoomLabel,
                        tabHeight,
                        false
                );
            } else {
                roomLabel.set(
                        engine.width * 0.75f - (widthRoomLabel * 0.5f),
                        engine.height * 1.0f - tabHeight,
                        widthRoomLabel,
                        tabHeight,
                        false
                );
            }

            // The three tabs have equal width and are centred on the label centre, with feed on
            // the left, chat in the middle and board on the right. With a centre of 1200 and a tab
            // width of 265.6 (0.166 × 1600), they start at 801.6, 1067.2 and 1332.8.
            float roomLabelCenter = roomLabel.bounds.getX() + (roomLabel.bounds.getWidth() * 0.5f);
            float tabsWidth = engine.width * 0.166f;

            roomTab.set(roomLabelCenter - 0.5f * tabsWidth,
                    roomLabel.bounds.getY() - tabHeight,
                    tabsWidth,
                    tabHeight,
                    false
            );
            activityTab.set(roomLabelCenter - 1.5f * tabsWidth,
                    roomLabel.bounds.getY() - tabHeight,
                    tabsWidth,
                    tabHeight,
                    false
            );
            wallTab.set(roomLabelCenter + 0.5f * tabsWidth,
                    roomLabel.bounds.getY() - tabHeight,
                    tabsWidth,
                    tabHeight,
                    false
            );
            roomTab.setIgnoreIconForText(false);
            wallTab.setIgnoreIconForText(false);
            activityTab.setIgnoreIconForText(false);
            roomTab.setExtraIconSpacer(engine.mindim * 0.00f);
            wallTab.setExtraIconSpacer(engine.mindim * 0.00f);
            activityTab.setExtraIconSpacer(engine.mindim * 0.00f);

        } else {
            // In portrait the label is centred at half the width, and its top edge sits at
            // engine.height times Constants.topSpacing. The tab width is 0.33 mindim, and an extra
            // icon spacer is used instead of the landscape settings.
            if (widthRoomLabel > engine.width - topButtonMenuWidth){
                roomLabel.set(
                        engine.width * 0.5f - (widthRoomLabel * 0.5f) - (topButtonMenuWidth * 0.5f),
                        engine.height * Constants.topSpacing - tabHeight,
                        widthRoomLabel,
                        tabHeight,
                        false
                );
            } else {
                roomLabel.set(
                        engine.width * 0.5f - (widthRoomLabel * 0.5f),
                        engine.height * Constants.topSpacing - tabHeight,
                        widthRoomLabel,
                        tabHeight,
                        false
                );
            }

            float roomLabelCenter = roomLabel.bounds.getX() + (roomLabel.bounds.getWidth() * 0.5f);
            float tabsWidth = engine.mindim * 0.33f;

            roomTab.set(roomLabelCenter - 0.5f * tabsWidth, roomLabel.bounds.getY() - tabHeight, tabsWidth, tabHeight, false);
            activityTab.set(roomLabelCenter - 1.5f * tabsWidth, roomLabel.bounds.getY() - tabHeight, tabsWidth, tabHeight, false);
            wallTab.set(roomLabelCenter + 0.5f * tabsWidth, roomLabel.bounds.getY() - tabHeight, tabsWidth, tabHeight, false);

            roomTab.setIgnoreIconForText(true);
            wallTab.setIgnoreIconForText(true);
            activityTab.setIgnoreIconForText(true);
            roomTab.setExtraIconSpacer(engine.mindim * 0.015f);
            wallTab.setExtraIconSpacer(engine.mindim * 0.015f);
            activityTab.setExtraIconSpacer(engine.mindim * 0.015f);
        }

        // Each text label starts at the icon's offset from the tab's left edge plus 1.1 icon
        // widths and fills the rest of the tab. Its content is reset only when the button text
        // differs, and its size is left alone during a navbar height change.
        if (!engine.languageManager.isEnglish()){
            float roomTabsIconOffset = roomTab.iconBounds.x - roomTab.bounds.x + 1.1f * roomTab.iconBounds.width;
            if (!roomTabLabel.getContent().equals(roomTab.label)){
                roomTabLabel.setContent(roomTab.label);
            }
            roomTabLabel.setPosition(roomTab.bounds.x + roomTabsIconOffset, roomTab.bounds.y);
            if (!engine.doingNavbarHeightChange) {
                roomTabLabel.setSize(roomTab.bounds.width - roomTabsIconOffset, roomTab.bounds.height);
            }

            float activityTabsIconOffset = activityTab.iconBounds.x - activityTab.bounds.x + 1.1f * activityTab.iconBounds.width;
            if (!activityTabLabel.getContent().equals(activityTab.label)){
                activityTabLabel.setContent(activityTab.label);
            }
            activityTabLabel.setPosition(activityTab.bounds.x + activityTabsIconOffset, activityTab.bounds.y);
            if (!engine.doingNavbarHeightChange) {
                activityTabLabel.setSize(activityTab.bounds.width - activityTabsIconOffset, activityTab.bounds.height);
            }

            float wallTabsIconOffset = wallTab.iconBounds.x - wallTab.bounds.x + 1.1f * wallTab.iconBounds.width;
            if (!wallTabLabel.getContent().equals(wallTab.label)){
                wallTabLabel.setContent(wallTab.label);
            }
            wallTabLabel.setPosition(wallTab.bounds.x + wallTabsIconOffset, wallTab.bounds.y);
            if (!engine.doingNavbarHeightChange) {
                wallTabLabel.setSize(wallTab.bounds.width - wallTabsIconOffset, wallTab.bounds.height);
            }
        }

        // The label is tabHeight tall, so the header height reported is twice tabHeight.
        // currentBounds spans from the left edge of the feed tab to the right edge of the board
        // tab and starts at the tabs' y. It is updated before setInputBounds, which runs last.
        engine.setHeaderHeight(roomLabel.bounds.height + tabHeight);
        hideTabs = false;
        currentBounds.set(activityTab.bounds.x, activityTab.bounds.y, (wallTab.bounds.x + wallTab.bounds.width) - activityTab.bounds.x, 2 * tabHeight);

        if (!engine.doingNavbarHeightChange) {
            roomLabel.setWobbleReact(true);

        }
        setInputBounds();
    }

    @Override
    public void updateInput(float delta) {
        // Input is ignored while the header is faded below 70% alpha.
        if (engine.getGlobalScrollingAlpha() < 0.7f){
            return;
        }
        super.updateInput(delta);

        // Once the base class has handled input, an open main stack stops the header buttons from
        // reacting.
        if (engine.fragmentManager.isMainStackOpen()){
            return;
        }

        if (roomLabel.checkInput()){
            engine.game.openFragment(EngineController.FragmentStateType.ROOM_LIST_TILES, true);
            engine.actionResolver.trackEvent("Header", "Room List Label", "");
        }

        if (!hideTabs){
            // The wall manager is told about the click before the transition to WALL starts.
            if (wallTab.checkInput()){
                engine.wallManager.onWallButtonClicked();
                engine.transitionManager.transitionTo(EngineController.EngineStateType.WALL, false);
                engine.actionResolver.trackEvent("Header", "Board Tab", "");
            }

            if (roomTab.checkInput()){
                engine.transitionManager.transitionTo(EngineController.EngineStateType.HOME, false);
                engine.actionResolver.trackEvent("Header", "Chat Tab", "");

                // Two presses within 400ms trigger the secret press
                long newTime = System.currentTimeMillis();
                // lastRoomTabPress is updated on every press, so three presses in quick succession
                // trigger the secret press twice.
                if (newTime - lastRoomTabPress < 400){
                    engine.onSecretPress();
                }
                lastRoomTabPress = newTime;
            }

            if (activityTab.checkInput()){
                engine.transitionManager.transitionTo(EngineController.EngineStateType.FEED, false);
                engine.actionResolver.trackEvent("Header", "Feed Tab", "");
            }
        }

    }
}
