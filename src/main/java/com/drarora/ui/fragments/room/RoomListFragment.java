/*
 * Shows a room list that fills the screen in portrait and the right half in landscape, with three
 * toggle tabs above a scrolling list. init builds the tabs, scrollers and panes and adds them to
 * the inherited tabs and scrollers lists in matching order. open sizes the view, lays out the tab
 * row and close button, and fills the current scroller through loadContents. It then switches to
 * tab2, fits every scroller below the tab row and asks the network manager for the room group
 * overview. updateInput gives the tabs first claim on input, then the close button, then the
 * active scroller; scheduleTabChange adds an alert naming the chosen view.
 */
package com.drarora.ui.fragments.room;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;

import java.util.ArrayList;

public class RoomListFragment extends TabbedFragmentBase {
    /**
     * Each pane goes to one scroller in loadContents. The names do not match the contents:
     * roomListPane gets the user's favorites, favoritesListPane gets the sorted list of all room
     * sets, and filteredListPane gets an empty list.
     */
    Pane roomListPane;
    Pane favoritesListPane;
    Pane filteredListPane;

    /**
     * tab1 is labelled filtered, tab2 all rooms and tab3 favorites, set by the language keys in
     * init.
     */
    Button tab1;
    Button tab2;
    Button tab3;

    Scroller scroller1;
    Scroller scroller2;
    Scroller scroller3;

    public RoomListFragment(EngineController engine, EngineController.FragmentStateType fragmentState) {
        super(engine, fragmentState);
        isInMainStack = true;
    }

    @Override
    public void init() {
        super.init();

        scroller1 = new Scroller(engine);
        scroller2 = new Scroller(engine);
        scroller3 = new Scroller(engine);

        //set up tab1
        tab1 = new Button(engine, 0, 0, 1, 1, true);
        tab1.setUnderline(engine.game.assetProvider.underline);
        tab1.setUnderlineColor(underlineColor);
        tab1.setColor(new Color(1, 1, 1, 1));
        tab1.setWobbleReact(true);
        tab1.setLabel(engine.languageManager.getLang("MENU_ROOMS_FILTERED"));
        tab1.setSound(engine.game.assetProvider.buttonSound);
        tab1.setTogglable(true);
        tab1.setIcon(engine.game.assetProvider.filtered);
        tab1.setIconShrinker(0.12f);
        tab1.setTextAlignment(10);

        //set up tab2
        tab2 = new Button(engine, 0, 0, 1, 1, true);
        tab2.setUnderline(engine.game.assetProvider.underline);
        tab2.setUnderlineColor(underlineColor);
        tab2.setColor(new Color(1, 1, 1, 1));
        tab2.setWobbleReact(true);
        tab2.setLabel(engine.languageManager.getLang("MENU_ROOMS_ALL"));
        tab2.setSound(engine.game.assetProvider.buttonSound);
        tab2.setTogglable(true);
        tab2.setIcon(engine.game.assetProvider.rankingGeo);
        tab2.setIconColor(Color.GREEN);
        tab2.setIconShrinker(0.12f);
        tab2.sizeIcon();
        tab2.setTextAlignment(10);

        //set up tab3
        tab3 = new Button(engine, 0, 0, 1, 1, true);
        tab3.setUnderline(engine.game.assetProvider.underline);
        tab3.setUnderlineColor(underlineColor);
        tab3.setColor(new Color(1, 1, 1, 1));
        tab3.setWobbleReact(true);
        tab3.setLabel(engine.languageManager.getLang("MENU_ROOMS_FAVORITES"));
        tab3.setSound(engine.game.assetProvider.buttonSound);
        tab3.setTogglable(true);
        tab3.setIcon(engine.game.assetProvider.starFull);
        tab3.setIconShrinker(0.12f);
        tab3.setTextAlignment(10);

        // The tabs and scrollers lists are inherited and are walked by updateInput, render and
        // open, so every entry must be created first.
        tabs.add(tab1);
        tabs.add(tab2);
        tabs.add(tab3);

        scrollers.add(scroller1);
        scrollers.add(scroller2);
        scrollers.add(scroller3);

        roomListPane = new Pane(engine);
        filteredListPane = new Pane(engine);
        favoritesListPane = new Pane(engine);
    }

    @Override
    public void loadContents() {
        // Before init runs, the scrollers and panes are still null, so this call does nothing.
        if(!initialized)
            return;

        // Only the scroller held in the inherited field scroller is rebuilt; the other two keep
        // whatever they showed before.
        if(scroller == scroller1) {
            scroller1.clear();
            // This uses the full height; open re-inits every scroller afterwards with the tab
            // row's height removed.
            scroller1.init(currentBounds.x, currentBounds.y, currentBounds.width * 1f, currentBounds.height);
            // The list here is new and empty, so this scroller shows no rooms.
            scroller1.initPane(filteredListPane, "", new ArrayList<>(), engine.specializer.getRandomColor(), 0, 0, false);
            scroller1.addPane(filteredListPane);

            filteredListPane.setBackgroundVisibility(false);

            // The top padding scales with the smaller screen side, e.g. a mindim of 720 gives
            // 100.8.
            filteredListPane.setPaddingYTop(engine.mindim * 0.14f);
        }
        else if(scroller == scroller2) {
            scroller2.clear();
            scroller2.init(currentBounds.x, currentBounds.y, currentBounds.width * 1f, currentBounds.height);
            scroller2.initPane(favoritesListPane, "", engine.roomManager.getAndSortAllRoomSetsForRoomList(), engine.specializer.getRandomColor(), 0, 0, false);
            scroller2.addPane(favoritesListPane);

            favoritesListPane.setBackgroundVisibility(false);

            favoritesListPane.setPaddingYTop(engine.mindim * 0.14f);
        }
        else if(scroller == scroller3) {
            scroller3.clear();
            scroller3.init(currentBounds.x, currentBounds.y, currentBounds.width * 1f, currentBounds.height);
            scroller3.initPane(roomListPane, "", engine.initializer.getSelf().favorites, engine.specializer.getRandomColor(), 0, 0, false);
            scroller3.addPane(roomListPane);

            roomListPane.setBackgroundVisibility(false);

            roomListPane.setPaddingYTop(engine.mindim * 0.14f);
        }
    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);

        // tab1 is scheduled only on the first open, but tab2 is scheduled unconditionally further
        // down. Every open therefore ends with tab2 as the last request.
        if(firstOpen) {
            scheduleTabChange(tab1);
            firstOpen = false;
        }
        // In landscape, a 1600x900 screen gives bounds of x 800, y 0, 800 wide and 900 high;
        // portrait uses the whole screen.
        if(engine.landscape)
            currentBounds.set(engine.width * 0.5f, engine.height * 0f, engine.width * 0.5f, engine.height * 1f);
        else
            currentBounds.set(engine.width * 0f, engine.height * 0f, engine.width * 1f, engine.height * 1f);

        // The close button sits one tabHeight in from the right edge and is centred vertically in
        // the tab strip. With height 1000, tabHeight 80 and closeHeight 60, y = 1000 - 60 - 10 =
        // 930, so it spans 930 to 990 inside the strip from 920 to 1000.
        if(engine.landscape)
            close.set(currentBounds.x + currentBounds.width * 1f - tabHeight, currentBounds.y + currentBounds.height * 1f - closeHeight - (tabHeight - closeHeight)*0.5f, closeHeight, closeHeight, true);
        else
            close.set(currentBounds.x + currentBounds.width * 1f - tabHeight, currentBounds.y + currentBounds.height * 1f - closeHeight - (tabHeight - closeHeight)*0.5f, closeHeight, closeHeight, true);

        // The tabs span 2–29%, 30–48% and 50–85% of the width, leaving the right end for the close
        // button, and each is 0.9 of tabHeight tall.
        tab1.set(currentBounds.x + currentBounds.width * 0.02f, currentBounds.y + currentBounds.height * 1f - tabHeight, currentBounds.width * 0.27f, tabHeight * 0.9f, false);
        tab2.set(currentBounds.x + currentBounds.width * 0.3f, currentBounds.y + currentBounds.height * 1f - tabHeight, currentBounds.width * 0.18f, tabHeight * 0.9f, false);
        tab3.set(currentBounds.x + currentBounds.width * 0.5f, currentBounds.y + currentBounds.height * 1f - tabHeight, currentBounds.width * 0.35f, tabHeight * 0.9f, false);

        close.setWobbleReact(true);

        // loadContents runs before the tab2 change below, so it fills whichever scroller is
        // current at this moment.
        loadContents();

        scheduleTabChange(tab2);

        // This replaces the full-height layout from loadContents, so the lists end below the tab
        // row.
        for(Scroller scroller : scrollers) {
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1f - tabHeight);
        }

        scroller.updateUi();

        engine.netManager.getRoomGroupsOverview();
    }

    @Override
    public void updateOpen(float deltaTime) {
        super.updateOpen(deltaTime);
    }

    @Override
    public void updateClose(float deltaTime) {
        super.updateClose(deltaTime);
    }

    @Override
    public void updateInput(float deltaTime) {
        super.updateInput(deltaTime);

        boolean nextInput = true;

        // The loop does not stop at the first hit; each tab that reports input is tracked and
        // scheduled.
        for (Button button : tabs) {
            if(button.checkInput()) {
                engine.actionResolver.trackEvent("Main-Room Group View", button.label, "");
                scheduleTabChange(button);
                nextInput = false;
            }
        }
        // A tab press uses up this frame's input, so the close button and the scroller do not
        // react to the same touch.
        if(!nextInput)
            return;

        if(close.checkInputWide()) {
            close();
            nextInput = false;
        }
        if(!nextInput)
            return;

        scroller.updateInput(deltaTime);
    }


    @Override
    public void render(SpriteBatch batch, float deltaTime) {
        super.render(batch, deltaTime);

        batch.begin();

        // The 0.7 alpha tint stays on the batch for the tab draws below, unless the button resets
        // it.
        batch.setColor(1,1,1, 0.7f);
        engine.game.assetProvider.fontMain.setColor(1,1,1,1f);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1f);

        for (Button button : tabs) {
            button.render(batch, deltaTime);
            button.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleMedium * 0.8f);
        }

        batch.end();
    }

    @Override
    public void scheduleTabChange(Button tab) {
        super.scheduleTabChange(tab);

        // These alerts are added on top of the base tab switch. Because open calls this method,
        // every open shows the all-rooms alert.
        if(tab == tab2) {
            engine.alertManager.alert("Viewing all rooms.");
        }
        else if(tab == tab1) {
            engine.alertManager.alert("Viewing filtered rooms. Filters not active yet.");
        }
        else if(tab == tab3) {
            engine.alertManager.alert("Viewing your favorite rooms.");
        }
    }
}
