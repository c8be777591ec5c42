package com.briradex.engine.ui.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * The base class for fragments with a tabbed layout: a top bar with a label, close and expand buttons,
 * and one scroller per tab. Switching tabs slides and fades between the previous and the new scroller.
 *
 * Only one scroller is in focus at any one time.
 *
 *
 * ---------------------------------------------------------------
 * Methods:
 *      - TabbedFragment2Base(engine, state)    - constructor of TabbedFragment2Base
 *      - checkTabSwitch(delta)                 - advances the transition and applies a scheduled tab change
 *      - close()                               - closes the fragment
 *      - dispose()                             - disposes the fragment
 *      - goBackTab()                           - moves to the previous tab, or goes back if there is none
 *      - init()                                - initializes the fragment
 *      - isCurrentlyExpanded()                 - checks if the fragment is expanded
 *      - isExpandable()                        - determines if the fragment is expandable or not
 *      - isScissorStencil()                    - determines whether scissor stencil is used or not
 *      - loadContents()                        - loads the contents
 *      - open(animated)                        - opens the fragment
 *      - preload                               - preloads the fragment
 *      - render(batch, delta)                  - renders the fragment
 *      - scheduleTabChange(button)             - schedules a tab change to be executed after the next render
 *      - scheduleTabChange(index)              - schedules a change to the tab at the given index
 *      - setBgTexture(bgTex)                   - sets the background texture
 *      - setCloseVisible(closeVisible)         - sets the close button visibility
 *      - sizeTabs()                            - sizes the tabs
 *      - updateExpandGraphic()                 - sets the expand or contract texture on the expand button
 *      - updateInput(delta)                    - updates input
 *
 */

public class TabbedFragment2Base extends FragmentBase {

    // region Values

    boolean scissorStencil;

    /**
     * Alpha of the tab switch transition
     */
    protected float tabAlpha;
    float tabAlphaPeaking;
    /**
     * Seconds elapsed since the current tab switch began; compared against tabTime.
     */
    float tabAge;

    /**
     * The height of the tab
     */
    protected float tabHeight;

    /**
     * Scrollers, one per tab
     */
    protected List<Scroller> scrollers;

    /**
     * whether the tab is in a transition state or not
     */
    protected boolean tabSwitching;

    /**
     * Duration of a tab switch transition
     */
    protected float tabTime;

    Label topLabel;

    protected boolean topLabelSet, topLabelMeasured;

    protected Scroller lastScroller;
    protected Button focusTab, lastTab;

    protected boolean currentlyExpanded;

    /**
     * Either 1 or -1; sets which side the new and old scrollers slide from and to during a switch.
     */
    float tabDirection;

    protected Color navColor, underlineColor;

    protected Button expand, close;

    protected boolean closeVisible, topBarVisible, expandable;

    boolean tabSwitchJustFinished;

    protected float closeHeight;

    protected TextureRegion bgTex;

    protected List<Button> tabs;

    protected Button scheduledFocusButton;

    // endregion


    // region Construction

    public TabbedFragment2Base(EngineController engine, EngineController.FragmentStateType fragmentStateType) {
        super(engine, fragmentStateType);
    }

    private void measureTopLabel() {

        topLabelMeasured = true;

        // The label takes 60% of the width and 80% of tabHeight, in the top strip of height
        // tabHeight, inset 3% from the left edge.
        topLabel.setSize(currentBounds.width * 0.6f, tabHeight * 0.8f);

        topLabel.setPosition(currentBounds.x + currentBounds.width * 0.03f, currentBounds.y + currentBounds.height - tabHeight);

    }

    private void updateTabSwitch(float delta) {

        if (tabSwitching) {

            // Alpha ramps linearly with age; with tabTime 0.22, after 0.11 seconds tabAlpha is
            // 0.5. When the age passes tabTime the switch ends at full opacity and the new
            // scroller gets a UI update.
            tabAge = tabAge + delta;

            // If the tab has finished its transition
            if (tabAge > tabTime) {

                // Set tabSwitching is now false (it is no longer switching)
                tabSwitching = false;

                // Set the just finished changing tabs flag to true
                tabSwitchJustFinished = true;

                // Set the tab alpha to completely opaque
                tabAlpha = 1.0f;

                // Schedule a UI update for the scroller
                scroller.scheduleUiUpdate();

            } else {

                // set the alpha value of the tab
                tabAlpha = tabAge / tabTime;

            }

        }


    }

    // endregion


    // region General


    public void checkTabSwitch(float delta) {

        // The running transition advances before the scheduled change is applied, so a switch
        // started below begins at age 0 and is not advanced by this delta.
        updateTabSwitch(delta);

        if (scheduledFocusButton == null) { return; }

        int tabInd = 0;
        boolean doFound = false;
        // Stays true unless a depressed tab other than the target is met before the target,
        // meaning the old tab lies before the new one in the list.
        boolean doBackwards = true;

        for (Button b : tabs) {

            if(!b.equals(scheduledFocusButton)) {

                if(b.depressed && !doFound) { doBackwards = false; }

                b.doToggle();

                b.depressed = false;

            } else {

                b.doToggle();

                // Afterwards only the scheduled tab is depressed; every other tab is cleared.
                b.depressed = true;

                // Reselecting the focused tab keeps focus and scroller and starts no transition,
                // but direction is still set and contents are still reloaded.
                if(b == focusTab) {

                    doFound = true;
                    continue;

                } else {

                    // The previous focus is saved before setFocusTab so goBackTab can return to
                    // it.
                    lastTab = getFocusTab();
                    setFocusTab(b);

                    // Tabs and scrollers are matched by list position; a tab with no scroller at
                    // its index changes focus without changing the scroller.
                    if(scrollers.size() > tabInd) {
                        setFocusScroller(scrollers.get(tabInd));
                    }

                    doFound = true;

                }

            }

            tabInd += 1;

        }

        if(doBackwards) {

            // With direction 1 the new scroller enters from the negative-offset side; with -1 it
            // enters from the positive side.
            tabDirection = 1f;

        } else {

            tabDirection = -1f;

        }

        loadContents();

        // Cleared so the change is applied only once.
        scheduledFocusButton = null;

    }


    @Override
    public void close() {
        super.close();
    }


    @Override
    public void dispose() {
        super.dispose();
    }


    public Button getFocusTab() {
        return focusTab;
    }


    /**
     * Only one step of history is kept: going back records the tab being left as lastTab, so
     * repeated calls alternate between two tabs.
     */
    public void goBackTab() {
        if (lastTab != null) {
            scheduleTabChange(lastTab);
        } else {
            onBackPressed();
        }
    }


    @Override
    public void init() {
        // Load the base class
        super.init();

        // Set the bg Color of the fragment
        setBgColor(Color.WHITE);

        // Initialize tabs and scrollers
        scrollers = new ArrayList<>();
        tabs = new ArrayList<>();

        // Reset the tab alpha
        tabAlpha = 0.0f;

        // Reset tab age, set the direction of the tab to be switched and mark tab switching and tab just finished switching to false
        tabAlphaPeaking = 0.0f;
        tabAge = 0.0f;
        tabDirection = 1.0f;
        tabSwitching = false;
        tabSwitchJustFinished = false;

        // Set the time taken to switch tab
        tabTime = 0.22f;
        closeVisible = true;
        topBarVisible = true;

        this.navColor = engine.specializer.getSpecializedColor(2);
        this.underlineColor = engine.specializer.getSpecializedColor(1);

        // Close button (X)
        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // Expand Button (arrows) (only if expandable)
        if (expandable) {
            // setExpandable must be called before init(), since expand is only created here;
            // render and updateExpandGraphic use it.
            expand = new Button(engine, 0, 0, 1, 1, true);
            expand.setTexture(engine.game.assetProvider.expand);
            expand.setColor(new Color(1f, 1f, 1f, 1f));
            expand.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
            expand.setWobbleReact(true);
            expand.setSound(engine.game.assetProvider.buttonSound);
        }

        // Top label in a tabbed fragment
        topLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXXLarge * 0.7f);
        topLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        topLabel.setColor(Color.BLACK);
        topLabel.setSingleLine(false);
        topLabel.setAlign(8);
        topLabel.setCenterVertically(true);

        // background texture
        bgTex = engine.game.assetProvider.tabbedFragmentBG;

        // Size the tabs
        sizeTabs();

    }


    public boolean isCurrentlyExpanded() {
        return currentlyExpanded;
    }


    public boolean isExpandable() {
        return expandable;
    }


    public boolean isScissorStencil() {
        return scissorStencil;
    }


    public boolean isTopBarVisible() {
        return topBarVisible;
    }


    @Override
    public void load() {
        super.load();
    }


    @Override
    public void loadContents() {
        super.loadContents();

        if (scroller != null) {
            scroller.updateUi();
        }

    }


    /**
     * Bounds may differ from the last opening, so the top label is remeasured on the next render
     * and tab sizes are recomputed.
     */
    @Override
    public void open(boolean forceOpen) {
        // Open the fragment with selected animation type
        super.open(forceOpen);

        // Mark the top label as not measured for positioning
        topLabelMeasured = false;

        // Size the tabs for the fragment
        sizeTabs();
    }


    @Override
    public void preload() {
        super.preload();
    }


    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        // Clip rendering to the fragment bounds
        if (scissorStencil) {

            // Enable the scissor test and set the bounds of the stencil to the correct position
            Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
            // Bounds are truncated to ints, for example an x of 10.7 becomes 10. The scissor is
            // set before batch.begin so it clips everything drawn in this pass.
            Gdx.gl.glScissor((int) currentBounds.x,
                    (int) currentBounds.y,
                    (int) currentBounds.width,
                    (int) currentBounds.height);
        }

        // Begin spriteBatch rendering
        batch.begin();
        // Render the backdrop of the fragment
        if (bgVisible) {
            batch.setColor(bgColor);
            // Blending is off for the backdrop, so it overwrites what lies beneath whatever the
            // alpha of the texture or color.
            batch.disableBlending();
            batch.draw(bgTex, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
            batch.enableBlending();
        }

        // Render the scroller
        if (!tabSwitching && !tabSwitchJustFinished) {
            scroller.render(batch, delta, 0, 1);
        } else {
            // The new scroller fades in while sliding to offset 0; for example, with tabAlpha 0.25
            // and direction -1 it is drawn at offset 0.75 with alpha 0.25.
            scroller.render(batch, delta, (1.0f - tabAlpha) * tabDirection * -1.0f, tabAlpha);
        }

        // Render the top bar
        if (topBarVisible) {

            // Disable and enable blending for alpha
            if (navColor.a == 1) {
                // A fully opaque nav color needs no blending, so blending is turned off only for
                // that draw.
                batch.disableBlending();
            }

            // color nav background
            batch.setColor(navColor);

            // Draw the nav bar
            batch.draw(engine.game.assetProvider.button, currentBounds.x, currentBounds.y + currentBounds.height * 1.0f - tabHeight * 2.0f, currentBounds.width, tabHeight);

            // Disable and enable blending for alpha
            if (navColor.a == 1) {
                batch.enableBlending();
            }

            // Set the color for the nav bar shadow
            batch.setColor(1.0f, 1.0f, 1.0f, navColor.a * 0.4f);

            // Draw the nav bar shadow
            batch.draw(engine.game.assetProvider.tabbedFragShadow, currentBounds.x, currentBounds.y + currentBounds.height - tabHeight * 2.3f, currentBounds.width, tabHeight * 0.3f);
        }

        // Render the previous scroller if tab is in the transition state
        if (tabSwitching || tabSwitchJustFinished) {
            if (lastScroller != null) {
                // The old scroller slides the opposite way and fades out, drawn after the top bar
                // so it is layered over it.
                lastScroller.render(batch, delta, tabAlpha * tabDirection, 1.0f - tabAlpha);
            }
        }

        // render the close and expand graphics if set
        if (closeVisible) {
            close.renderWithAlpha(batch, delta, 1.0f);
        }
        if (expandable) {
            // The expand button is drawn only in portrait.
            if (!engine.landscape) {
                expand.render(batch, delta);
            }
        }

        // Measure and render the top label
        if (!topLabelMeasured) {
            measureTopLabel();
        }
        topLabel.render(batch, delta, 1.0f);

        // End spriteBatch rendering
        batch.end();

        // Resolve the stencil
        if (scissorStencil) {
            batch.flush();
            Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
        }

        // Advance the transition and apply any scheduled tab change
        checkTabSwitch(delta);
        tabSwitchJustFinished = false;
    }


    public void scheduleTabChange(Button button) {

        // The sound plays only once the fragment is fully open; the change itself is applied at
        // the next checkTabSwitch.
        if(fullyOpen) {

            engine.playSound(engine.assets.switchTabs, 1.0f);

        }
        scheduledFocusButton = button;

    }


    public void setBgTexture(TextureRegion texture) {
        this.bgTex = texture;
    }


    public void setCloseVisible(boolean visible) {
        this.closeVisible = visible;
    }


    public void setCurrentlyExpanded(boolean currentlyExpanded) {
        this.currentlyExpanded = currentlyExpanded;
    }


    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }


    public void setFocusScroller(Scroller scroller) {
        this.lastScroller = this.scroller;
        this.scroller = scroller;

        // While the fragment is opening, the scroller is swapped at once without a transition.
        if(!this.opening) {

            this.tabAlpha = 0.0f;
            this.tabAlphaPeaking = 0.0f;
            this.tabAge = 0.0f;
            this.tabSwitching = true;

        }

    }


    public void setFocusTab(Button focusTab) {
        this.focusTab = focusTab;
        onTabOpened();
    }


    public void setScissorStencil(boolean scissorStencil) {
        this.scissorStencil = scissorStencil;
    }


    public void setTopBarVisible(boolean topBarVisible) {
        this.topBarVisible = topBarVisible;
    }


    public void setTopLabelContent(String label) {
        topLabelSet = true;
        topLabel.setContent(label);
    }


    public void sizeTabs() {
        // For example, with mindim 1000, tabHeight is 136 and closeHeight is about 46.2.
        tabHeight = engine.mindim * 0.085f * 1.6f;
        closeHeight = tabHeight * 0.34f;
    }


    public void updateExpandGraphic() {

        // Requires expand to exist, which holds only if expandable was true when init() ran.
        if (isCurrentlyExpanded()) {
            expand.setTexture(engine.game.assetProvider.contract);
        } else {
            expand.setTexture(engine.game.assetProvider.expand);
        }

    }


    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
    }


    public void scheduleTabChange (int it) {

        // Indices at or beyond the tab count are ignored; a negative index, or tabs not yet
        // initialized, throws and is logged. Unlike the Button overload, this plays no sound.
        try {

            if(tabs.size() > it) {

                scheduledFocusButton = tabs.get(it);

            }

        } catch (Exception e) {

            SmartLog.logError(e);

        }

    }



    public void onTabOpened() {

    }


    // endregion


}
