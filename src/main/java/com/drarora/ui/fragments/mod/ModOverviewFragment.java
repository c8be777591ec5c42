/*
 * Shows three moderator lists as tabs: user moderation actions, board moderation actions and the
 * users of one room, each with its own scroller and pane. open sizes the fragment and calls
 * loadContents, which sends a network request for the active tab's data and sets that tab's
 * pending flag. The callbacks receive results, add slides to the matching pane and clear the flag.
 * For the two paged lists, render requests the next page once the last slide scrolls into view,
 * starting at the number of slides already shown. The pending flags and the shared reachedEnd
 * allow only one outstanding request per list and stop paging when a reply reports the end.
 */
package com.drarora.ui.fragments.mod;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;

import java.util.List;

public class ModOverviewFragment extends TabbedFragmentBase {

    /**
     * One scroller per tab, added to scrollers in init in the same order the tabs are added to
     * tabs.
     */
    Scroller scroller1;
    Scroller scroller2;
    Scroller scroller3;

    Button tab1;
    Button tab2;
    Button tab3;

    /**
     * Seconds since loadContents last ran; render skips the paging check until this passes 0.3.
     */
    float tabAge;

    /**
     * friendsPane holds the Users tab's slides, blockedPane the Board tab's and roomUsersPane the
     * Room tab's.
     */
    Pane friendsPane;
    Pane blockedPane;
    Pane roomUsersPane;

    SlideBase lastSlide;

    /**
     * Each flag is set when a request for its list is sent and cleared in that list's callback;
     * render sends no further request while its flag is set.
     */
    boolean boardGetsPending;
    boolean userGetsPending;
    boolean roomGetsPending;

    /**
     * Shared by both paged lists and reset to false on every load; callbacks set it only while
     * their own tab is active, so a late reply for another tab cannot stop paging on this one.
     */
    boolean reachedEnd;

    public ModOverviewFragment(EngineController engine, EngineController.FragmentStateType fragmentStateType) {
        super(engine, fragmentStateType);
        isInMainStack = true;
    }

    @Override
    public void init() {
        super.init();

        scroller1 = new Scroller(engine);
        scroller2 = new Scroller(engine);
        scroller3 = new Scroller(engine);

        tab1 = new Button(engine, 0, 0, 1, 1, true);
        tab1.setUnderline(engine.game.assetProvider.underline);
        tab1.setUnderlineColor(underlineColor);
        tab1.setColor(new Color(1f, 1f, 1f, 1f));
        tab1.setWobbleReact(true);
        tab1.setLabel("Users");
        tab1.setSound(engine.game.assetProvider.buttonSound);
        tab1.setTogglable(true);

        tab2 = new Button(engine, 0, 0, 1, 1, true);
        tab2.setUnderline(engine.game.assetProvider.underline);
        tab2.setUnderlineColor(underlineColor);
        tab2.setColor(new Color(1f, 1f, 1f, 1f));
        tab2.setWobbleReact(true);
        tab2.setLabel("Board");
        tab2.setSound(engine.game.assetProvider.buttonSound);
        tab2.setTogglable(true);

        tab3 = new Button(engine, 0, 0, 1, 1, true);
        tab3.setUnderline(engine.game.assetProvider.underline);
        tab3.setUnderlineColor(underlineColor);
        tab3.setColor(new Color(1f, 1f, 1f, 1f));
        tab3.setWobbleReact(true);
        tab3.setLabel("Room");
        tab3.setSound(engine.game.assetProvider.buttonSound);
        tab3.setTogglable(true);

        tabs.add(tab1);
        tabs.add(tab2);
        tabs.add(tab3);

        scrollers.add(scroller1);
        scrollers.add(scroller2);
        scrollers.add(scroller3);

        friendsPane = new Pane(engine);
        blockedPane = new Pane(engine);

        roomUsersPane = new Pane(engine);
    }

    @Override
    public void loadContents() {

        reachedEnd = false;
        tabAge = 0;

        // Three tabs, each 24% of the width, start at 2%, 30% and 62%, leaving gaps between them:
        // with a width of 1000 they span 20–260, 300–540 and 620–860. They sit tabHeight below the
        // top, lowered further by notchAdjustHeight.
        tab1.set(currentBounds.x + currentBounds.width * 0.02f, currentBounds.y + currentBounds.height * 1.f - tabHeight - notchAdjustHeight, currentBounds.width * 0.24f, tabHeight, false);
        tab2.set(currentBounds.x + currentBounds.width * 0.3f, currentBounds.y + currentBounds.height * 1.f - tabHeight - notchAdjustHeight, currentBounds.width * 0.24f, tabHeight, false);
        tab3.set(currentBounds.x + currentBounds.width * 0.62f, currentBounds.y + currentBounds.height * 1.f - tabHeight - notchAdjustHeight, currentBounds.width * 0.24f, tabHeight, false);
        close.setWobbleReact(true);

        // Only the active tab is loaded. The first two branches request page zero, then rebuild
        // their scroller with a blank pane 93% of the height minus the notch; the returned slides
        // are added later by the callback.
        if (scroller == scroller1) {
            engine.netManager.getUserModerationActions(0);
            userGetsPending = true;
            scroller1.clear();
            scroller1.init(currentBounds.x, currentBounds.y, currentBounds.width * 1.f, currentBounds.height * 0.93f - notchAdjustHeight);
            scroller1.initBlankPane(friendsPane, "", null);

            scroller1.addPane(friendsPane);
            friendsPane.setBackgroundVisibility(false);

            friendsPane.setPaddingYTop(engine.mindim * 0.05f);

            scroller1.scheduleUiUpdate();
            scroller1.setScrollable(true);
        }
        else if (scroller == scroller2) {
            engine.netManager.getBoardModerationActions(0);
            boardGetsPending = true;
            scroller2.clear();
            scroller2.init(currentBounds.x, currentBounds.y, currentBounds.width * 1.f, currentBounds.height * 0.93f - notchAdjustHeight);
            scroller2.initBlankPane(blockedPane, "", null);

            scroller2.addPane(blockedPane);
            blockedPane.setBackgroundVisibility(false);

            blockedPane.setPaddingYTop(engine.mindim * 0.05f);

            scroller2.scheduleUiUpdate();
            scroller2.setScrollable(true);
        }
        else if (scroller == scroller3) {

            engine.netManager.getModeratorRoomInfo();
            roomGetsPending = true;

            scroller3.scheduleUiUpdate();
            scroller3.setScrollable(true);
        }
    }

    /**
     * Adds a page of board actions to blockedPane even when another tab is showing. reachedEnd is
     * taken from the reply only while Board is active, because the flag is shared.
     */
    public void onBoardModActions(List<SlideBase> slidesList, boolean reachedEnd) {
        for (SlideBase slide : slidesList) {
            slide.setParentPane(blockedPane);
            blockedPane.addSlide(slide);
        }
        scroller2.scheduleUiUpdate();
        boardGetsPending = false;
        if (scroller == scroller2) {
            this.reachedEnd = reachedEnd;
        }
    }

    /**
     * Rebuilds the Room tab from scratch on every reply. The pane is titled with the room name and
     * coloured from specializer.getRandomColor(), and this tab has no paging.
     */
    public void onRoomModUsers(List<UserCG> userList, RoomGroupCG focusRoomGroup, String focusRoomName) {
        SmartLog.logMethod();
        SmartLog.log("roomUsers: " + userList.size());
        scroller3.clear();
        scroller3.init(currentBounds.x, currentBounds.y, currentBounds.width * 1.f, currentBounds.height * 0.93f - notchAdjustHeight);
        scroller3.initModRoomUserPane(roomUsersPane, "Users in " + focusRoomName, focusRoomGroup, userList, engine.specializer.getRandomColor());

        scroller3.addPane(roomUsersPane);

        scroller3.scheduleUiUpdate();
        scroller3.setScrollable(true);
        roomGetsPending = false;
    }

    /**
     * Same as onBoardModActions, but for friendsPane and the Users tab.
     */
    public void onUserModActions(List<SlideBase> slidesList, boolean reachedEnd) {
        for (SlideBase slide : slidesList) {
            slide.setParentPane(friendsPane);
            friendsPane.addSlide(slide);
        }

        scroller1.scheduleUiUpdate();
        userGetsPending = false;
        if (scroller == scroller1) {
            this.reachedEnd = reachedEnd;
        }

    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);

        // The Users tab becomes the default on the first open only; later opens leave the tab
        // choice unchanged.
        if (firstOpen) {
            scheduleTabChange(tab1);

            firstOpen = false;
        }

        // Landscape uses the right half of the screen; portrait uses the whole screen.
        if (engine.landscape) {
            currentBounds.set(engine.width * 0.5f, engine.height * 0.0f, engine.width * 0.5f, engine.height * 1.0f);

            // The close button's right edge sits one tabHeight in from the right edge, and the
            // button is centred vertically in the tab strip. With tabHeight 100 and closeHeight
            // 60, its top is 20 below the fragment top, leaving 20 above and below it.
            close.set(currentBounds.x + currentBounds.width * 1.f - tabHeight, currentBounds.y + currentBounds.height * 1.f - closeHeight - (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);
        }
        else {
            currentBounds.set(engine.width * 0.0f, engine.height * 0.0f, engine.width * 1.0f, engine.height * 1.0f);

            close.set(currentBounds.x + currentBounds.width * 1.f - tabHeight, currentBounds.y + currentBounds.height * 1.f - closeHeight - (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);
        }

        // Must run after currentBounds is set, because loadContents positions the tabs and
        // scrollers from it.
        loadContents();
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        tabAge += delta;

        if (fullyOpen) {
            engine.fragmentManager.setUsesStageArea(true);
        }

        batch.begin();

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        for (Button tab : tabs) {
            tab.render(batch, delta);
            tab.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleMedium * 0.8f);
        }
        batch.end();

        // When a pane has no slides, get(size - 1) throws; the empty catch absorbs this, so
        // nothing is requested that frame.
        try {

            // Request the next page once the last slide scrolls into view
            if (tabAge > 0.3f) {

                if (scroller == scroller1) {
                    lastSlide = friendsPane.getSlides().get(friendsPane.getSlides().size() - 1);

                    // The next page starts at the current slide count; with 20 slides shown, the
                    // request passes 20. The pending flag blocks repeat requests until the
                    // callback clears it.
                    if (lastSlide.isOnScreen() && lastSlide.drawBounds.y + lastSlide.drawBounds.height > scroller1.drawBounds.y && !reachedEnd && !userGetsPending) {
                        engine.netManager.getUserModerationActions(friendsPane.getSlides().size());
                        userGetsPending = true;
                    }
                }
                if (scroller == scroller2) {
                    lastSlide = blockedPane.getSlides().get(blockedPane.getSlides().size() - 1);

                    if (lastSlide.isOnScreen() && lastSlide.drawBounds.y + lastSlide.drawBounds.height > scroller2.drawBounds.y && !reachedEnd && !boardGetsPending) {
                        engine.netManager.getBoardModerationActions(blockedPane.getSlides().size());
                        boardGetsPending = true;
                    }
                }
            }
        } catch (Exception e) { }
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        boolean go = true;
        // A tab press ends input handling for this frame, so the same touch does not also reach
        // the close button or the scroller.
        for (Button tab : tabs) {
            if (tab.checkInput()) {
                go = false;
                scheduleTabChange(tab);
            }
        }
        if (!go) {
            return;
        }

        if (close.checkInputWide()) {
            close();
            engine.bindInput();
            go = false;
        }

        // While close is held down, input is rebound and the scroller gets no input, so pressing
        // the button does not scroll the list.
        if (close.depressed) {
            engine.bindInput();
            go = false;
        }

        if (go) {
            scroller.updateInput(delta);
        }
    }
}
