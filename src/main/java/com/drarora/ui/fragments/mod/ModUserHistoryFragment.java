/*
 * Shows the moderation history of the user in engine.state.focusUser as a paged list of slides
 * under a single tab. open sizes the fragment and calls loadContents, which rebuilds the scroller
 * and requests page zero for that user's id. onUserModActions adds each returned page to
 * friendsPane and clears userGetsPending. render requests the next page once the last slide
 * scrolls into view, starting at the number of slides shown. A reply with reachedEnd set stops
 * further paging until the next load.
 */
package com.drarora.ui.fragments.mod;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;

import java.util.List;

public class ModUserHistoryFragment extends TabbedFragmentBase {

    Scroller scroller1;

    Button tab1;

    /**
     * Seconds since loadContents last ran; paging checks in render wait until this passes 0.3.
     */
    float tabAge;

    Pane friendsPane;

    SlideBase lastSlide;

    boolean boardGetsPending;
    /**
     * Set when a history request is sent and cleared in onUserModActions; render sends no new
     * request while it is set.
     */
    boolean userGetsPending;

    /**
     * Reset to false on each load and replaced by every reply.
     */
    boolean reachedEnd;

    public ModUserHistoryFragment(EngineController engine, EngineController.FragmentStateType fragmentStateType) {
        super(engine, fragmentStateType);
        isInMainStack = true;
    }

    @Override
    public void init() {
        super.init();

        scroller1 = new Scroller(engine);

        tab1 = new Button(engine, 0, 0, 1, 1, true);
        tab1.setUnderline(engine.game.assetProvider.underline);
        tab1.setUnderlineColor(underlineColor);
        tab1.setColor(new Color(1f, 1f, 1f, 1f));
        tab1.setWobbleReact(true);
        tab1.setLabel("User Moderation History");
        tab1.setSound(engine.game.assetProvider.buttonSound);
        tab1.setTogglable(true);

        tabs.add(tab1);

        scrollers.add(scroller1);

        friendsPane = new Pane(engine);
    }

    @Override
    public void loadContents() {

        reachedEnd = false;
        tabAge = 0;

        // The single tab starts 20% across and spans 45% of the width; with a width of 1000 it
        // covers 200–650.
        tab1.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 1.f - tabHeight - notchAdjustHeight, currentBounds.width * 0.45f, tabHeight, false);
        close.setWobbleReact(true);

        if (scroller == scroller1) {
            // The history is requested for engine.state.focusUser, so that user must be set before
            // the fragment opens.
            engine.netManager.getUserModeratedHistory(engine.state.focusUser.id, 0);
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
    }

    /**
     * With only one tab there is no active-tab check, so reachedEnd is always taken from the
     * reply.
     */
    public void onUserModActions(List<SlideBase> slidesList, boolean reachedEnd) {
        for (SlideBase slide : slidesList) {
            slide.setParentPane(friendsPane);
            friendsPane.addSlide(slide);
        }

        scroller1.scheduleUiUpdate();
        userGetsPending = false;
        this.reachedEnd = reachedEnd;

    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);

        if (firstOpen) {
            // The tab is selected on the first open only.
            scheduleTabChange(tab1);

            firstOpen = false;
        }

        // Landscape uses the right half of the screen; portrait uses the whole screen. The close
        // button is placed as in ModOverviewFragment.
        if (engine.landscape) {
            currentBounds.set(engine.width * 0.5f, engine.height * 0.0f, engine.width * 0.5f, engine.height * 1.0f);

            close.set(currentBounds.x + currentBounds.width * 1.f - tabHeight, currentBounds.y + currentBounds.height * 1.f - closeHeight - (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);
        }
        else {
            currentBounds.set(engine.width * 0.0f, engine.height * 0.0f, engine.width * 1.0f, engine.height * 1.0f);

            close.set(currentBounds.x + currentBounds.width * 1.f - tabHeight, currentBounds.y + currentBounds.height * 1.f - closeHeight - (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);
        }

        // Runs after currentBounds is set, because the tab and scroller layout are computed from
        // it.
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

        // An empty friendsPane makes get(size - 1) throw; the empty catch absorbs this, so no page
        // is requested that frame.
        try {

            // Request the next page once the last slide scrolls into view
            if (tabAge > 0.3f) {

                if (scroller == scroller1) {
                    lastSlide = friendsPane.getSlides().get(friendsPane.getSlides().size() - 1);

                    if (lastSlide.isOnScreen() && lastSlide.drawBounds.y + lastSlide.drawBounds.height > scroller1.drawBounds.y && !reachedEnd && !userGetsPending) {
                        // The offset is the number of slides already shown, so 15 slides produce a
                        // request starting at 15.
                        engine.netManager.getUserModeratedHistory(engine.state.focusUser.id, friendsPane.getSlides().size());
                        userGetsPending = true;
                    }
                }

            }
        } catch (Exception e) { }
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        boolean go = true;
        // A tab press ends input handling for the frame, keeping the touch away from the close
        // button and the scroller.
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

        // While close is held down, input is rebound and the scroller is not updated.
        if (close.depressed) {
            engine.bindInput();
            go = false;
        }

        if (go) {
            scroller.updateInput(delta);
        }
    }
}
