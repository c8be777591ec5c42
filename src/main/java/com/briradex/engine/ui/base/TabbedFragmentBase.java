/*
 * Shows one of several scrollers picked by a row of tab buttons, sliding and fading between the
 * old and the new scroller, and draws a top bar with close and optional expand buttons. Callers
 * schedule a tab change by index or by button. Each render draws the background, the focused
 * scroller, the bar, the outgoing scroller and the buttons, then calls checkTabSwitch, which
 * advances the transition and applies any scheduled tab. The tabs and scrollers lists are matched
 * by position. The inherited scroller field holds the focused one. init must run before render,
 * and expandable or tripleExpandable must be set before init for the expand button to exist.
 */
package com.briradex.engine.ui.base;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Scroller;

import java.util.ArrayList;
import java.util.List;

public class TabbedFragmentBase extends FragmentBase {

    protected boolean expandable;
    protected boolean currentlyExpanded;
    protected boolean currentlyExpandSmallest;
    protected boolean tripleExpandable;

    protected TextureRegion bgTex;
    protected Button close;
    protected Button expand;
    protected boolean closeVisible;
    protected boolean topBarVisible;
    protected float closeHeight;
    protected float tabHeight;
    boolean scissorStencil;
    public float notchAdjustHeight;
    public boolean doNotchAdjustIos;

    protected Button lastTab;

    protected Color navColor;
    protected Color underlineColor;

    protected Scroller lastScroller;
    protected List<Scroller> scrollers;
    protected List<Button> tabs;

    protected Button focusTab;
    protected float tabAlpha;
    protected float tabAlphaPeaking;
    protected float tabAge;
    protected float tabDirection;
    protected float tabTime;
    protected boolean tabSwitching;
    protected boolean tabSwitchJustFinished;

    protected Button scheduledFocusButton;

    public TabbedFragmentBase(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    /**
     * Advances the transition clock; with tabTime 0.22 and tabAge reaching 0.11, tabAlpha becomes
     * 0.5. Once tabAge passes tabTime, alpha is pinned at 1, switching stops and the focused
     * scroller gets a UI update scheduled; render clears the finished flag at the end of the same
     * frame.
     */
    private void updateTabSwitch(float delta) {
            if (!tabSwitching) {
                return;
            }

            tabAge+=delta;

            if (tabAge > tabTime) {
                tabSwitching = false;
                tabSwitchJustFinished = true;

                tabAlpha = 1.0f;

                scroller.scheduleUiUpdate();
            } else {
                tabAlpha = tabAge/tabTime;
            }
    }

    /**
     * Applies a pending tab change once. Every tab is toggled and un-depressed except the
     * scheduled one, which is depressed; its position in tabs picks the scroller at the same
     * index. If the button is not in tabs, all tabs end up released and focus does not change.
     */
    public void checkTabSwitch(float delta) {
        updateTabSwitch(delta);

        if (scheduledFocusButton!=null) {

            int index = 0;

            boolean foundFocusButton = false;

            // stays true unless a previously depressed tab comes before the new one
            boolean down = true;

            for(Button b:tabs) {

                if (!b.equals(scheduledFocusButton)) {

                    if(b.depressed && !foundFocusButton) {
                        down = false;
                    }

                    b.doToggle();
                    b.depressed = false;
                } else {
                    b.doToggle();
                    b.depressed=true;
                    // Re-selecting the focused tab keeps the scroller and lastTab as they are, but
                    // the direction and loadContents still run.
                    if (b==focusTab) { //don't switch tab, but continue iterating for tabdirection

                        foundFocusButton = true;
                        continue;
                    }

                    // Remembered so goBackTab can return here.
                    lastTab = getFocusTab();
                    setFocusTab(b);
                    // With fewer scrollers than tabs, the tab still takes focus but the shown
                    // scroller stays.
                    if (scrollers.size()>index) {
                        setFocusScroller(scrollers.get(index));
                    }

                    foundFocusButton = true;
                }
                index++;
            }

            if (down) {
                tabDirection = 1.0f;
            } else {
                tabDirection = -1.0f;
            }

            loadContents();

            // Cleared so the change is applied only on this frame.
            scheduledFocusButton = null;
        }
    }

    /**
     * An index at or past the size is ignored; a negative index, or a call before init creates
     * tabs, throws inside the try and is only logged.
     */
    public void scheduleTabChange(int index) {
        try {
            if (tabs.size() > index) {
                Button b = tabs.get(index);
                scheduledFocusButton = b;
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    /**
     * No check is made here; an unknown button only releases all tabs when applied.
     */
    public void scheduleTabChange(Button b) {
        scheduledFocusButton = b;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public boolean isCurrentlyExpanded() {
        return currentlyExpanded;
    }

    public boolean isCurrentlyExpandSmallest() {
        return currentlyExpandSmallest;
    }

    public boolean isTopBarVisible() {
        return topBarVisible;
    }

    public void setTopBarVisible(boolean topBarVisible) {
        this.topBarVisible = topBarVisible;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public void setBgTexture(TextureRegion texture) {
        this.bgTex = texture;
    }

    /**
     * Keeps the previous scroller so render can fade it out. While the fragment is opening, no
     * transition starts and the new scroller shows at once.
     */
    public void setFocusScroller(Scroller scroller) {
        lastScroller = this.scroller;
        this.scroller = scroller;

        if (opening) {
            return;
        }

        tabAlpha = 0.0f;
        tabAlphaPeaking = 0.0f;
        tabAge = 0.0f;
        tabSwitching = true;
    }

    public void setFocusTab(Button button) {
        this.focusTab = button;

        // Subclass hook, run on each focus change, even during opening.
        onTabOpened();
    }

    public Button getFocusTab() {
        return focusTab;
    }

    /**
     * Going back makes the current tab the new lastTab, so repeated calls swap between two tabs;
     * with no history it falls back to onBackPressed.
     */
    public void goBackTab() {
        if (lastTab!=null) {
            scheduleTabChange(lastTab);
        } else {
            onBackPressed();
        }
    }

    public void setScissorStencil(boolean set) {
        this.scissorStencil = set;
    }

    public void onTabOpened() {

    }

    public boolean isScissorStencil() {
        return scissorStencil;
    }

    @Override
    public void load() {
        super.load();
    }

    @Override
    public void preload() {
        super.preload();
    }

    /**
     * Refreshes the focused scroller after the base loading, guarding the case where none is set
     * yet.
     */
    @Override
    public void loadContents() {
        super.loadContents();

        if (scroller!=null) {
            scroller.updateUi();
        }
    }

    @Override
    public void init() {
        super.init();
        setBgColor(Color.WHITE);

        scrollers = new ArrayList<Scroller>();
        tabs = new ArrayList<Button>();

        tabAlpha = 0.0f;
        tabAlphaPeaking = 0.0f;
        tabAge = 0.0f;

        tabDirection = 1.0f;

        tabSwitching = false;
        tabSwitchJustFinished = false;
        // Transition length in the same units as delta.
        tabTime = 0.22f;

        closeVisible = true;
        topBarVisible = true;

        navColor = engine.specializer.getSpecializedColor(2);
        underlineColor = engine.specializer.getSpecializedColor(1);

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1,1,1,1));
        close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // The expand button is only created here, so updateExpandGraphic and rendering with
        // expandable set need one of these flags set before init.
        if (expandable || tripleExpandable) {
            expand = new Button(engine, 0, 0, 1, 1, true);
            expand.setTexture(engine.game.assetProvider.expand);
            expand.setColor(new Color(1,1,1,1));
            expand.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
            expand.setWobbleReact(true);
            expand.setSound(engine.game.assetProvider.buttonSound);
        }

        bgTex = engine.game.assetProvider.tabbedFragmentBG;

        sizeTabs();
    }

    public void setTripleExpandable(boolean tripleExpandable) {
        this.tripleExpandable = tripleExpandable;
    }

    public void setCurrentlyExpanded(boolean currentlyExpanded) {
        this.currentlyExpanded = currentlyExpanded;
    }

    /**
     * Sizes follow the smaller screen dimension; mindim 1000 gives tabHeight 85 and closeHeight
     * 59.5.
     */
    public void sizeTabs() {
        tabHeight = engine.mindim*0.085f;

        closeHeight = tabHeight*0.7f;
    }

    public void setCurrentlyExpandSmallest(boolean currentlyExpandSmallest) {
        this.currentlyExpandSmallest = currentlyExpandSmallest;
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
    }

    /**
     * Shows the contract image while expanded and the expand image otherwise; needs expand to
     * exist.
     */
    public void updateExpandGraphic() {
        if (isCurrentlyExpanded()) {
            expand.setTexture(engine.game.assetProvider.contract);
        } else {
            expand.setTexture(engine.game.assetProvider.expand);
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        // Clips all drawing in this frame to the fragment bounds; it is switched off only after
        // the batch ends and is flushed.
        if (scissorStencil) {
            Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
            Gdx.gl.glScissor((int)currentBounds.x,(int)currentBounds.y,(int)currentBounds.width,(int)currentBounds.height);
        }

        batch.begin();

        if (bgVisible) {
            batch.setColor(bgColor);

            // The background is drawn as an opaque fill, then blending is restored for the layers
            // above.
            batch.disableBlending();
            batch.draw(bgTex, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
            batch.enableBlending();
        }

        if (!tabSwitching && !tabSwitchJustFinished) {
            scroller.render(batch, delta, 0f, 1f);
        } else {
            // The new scroller slides in as it fades up; with alpha 0.5 and direction 1, its
            // offset is -0.5 and its alpha 0.5, reaching offset 0 at alpha 1.
            scroller.render(batch, delta, (1.0f-tabAlpha)*tabDirection*-1.0f, tabAlpha);
        }

        if (topBarVisible) {
            // A fully opaque bar colour is drawn without blending; blending is turned back on
            // right after.
            if (navColor.a == 1.0f) {
                batch.disableBlending();
            }

                batch.setColor(navColor);
                // The bar sits at the top of the bounds, pushed down by notchAdjustHeight.
                batch.draw(engine.game.assetProvider.button, currentBounds.x, currentBounds.y + currentBounds.height * 1.0f - tabHeight - notchAdjustHeight, currentBounds.width, tabHeight);

            if (navColor.a == 1.0f) {
                batch.enableBlending();
            }

            // A faint highlight inside the bar's top strip and a shadow strip just under the bar,
            // both 0.3 of tabHeight and scaled by the bar's alpha.
            batch.setColor(1f,1f,1f,navColor.a*0.16f);
            batch.draw(engine.game.assetProvider.crescent,currentBounds.x,currentBounds.y+currentBounds.height*1.0f-tabHeight*0.3f-notchAdjustHeight,currentBounds.width,tabHeight*0.3f);

            batch.setColor(1f,1f,1f,navColor.a*0.4f);
            batch.draw(engine.game.assetProvider.tabbedFragShadow,currentBounds.x,currentBounds.y+currentBounds.height*1.0f-tabHeight*1.3f-notchAdjustHeight,currentBounds.width,tabHeight*0.3f);
        }

        //draw the fading out scroller
        if (tabSwitching || tabSwitchJustFinished) {
            if (lastScroller!=null) {
                // The outgoing scroller moves the other way and fades out; at alpha 0.5 and
                // direction 1, its offset is 0.5 and its alpha 0.5.
                lastScroller.render(batch, delta, tabDirection*tabAlpha, 1.0f-tabAlpha);
            }
        }

        if (closeVisible) {
            close.renderWithAlpha(batch, delta, 1.0f);
        }

        // The expand button is hidden in landscape even when expandable.
        if (expandable && !engine.landscape) {
            expand.render(batch, delta);
        }

        batch.end();

        if (scissorStencil) {
            batch.flush();
            Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
        }

        // Tab changes are applied after drawing, so one scheduled during this frame shows from the
        // next.
        checkTabSwitch(delta);

        tabSwitchJustFinished = false;
    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);

        sizeTabs();

        // Only on iOS is the bar moved down for the notch; elsewhere notchAdjustHeight keeps its
        // current value.
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {

            // Triple-expandable and expandable fragments get the offset only while expanded; other
            // fragments always get it, except the SETTINGS and WALL_SETTINGS types.
            if (tripleExpandable) {
                if (isCurrentlyExpanded()) {
                    doNotchAdjustIos = true;
                } else if (isCurrentlyExpandSmallest()) {
                    doNotchAdjustIos = false;
                } else {
                    doNotchAdjustIos = false;
                }
            } else if (expandable){
                if (isCurrentlyExpanded()) {
                    doNotchAdjustIos = true;
                } else {
                    doNotchAdjustIos = false;
                }
            } else {
                doNotchAdjustIos = true;
                if (type == EngineController.FragmentStateType.SETTINGS) {
                    doNotchAdjustIos = false; //special case
                }

                if (type == EngineController.FragmentStateType.WALL_SETTINGS) {
                    doNotchAdjustIos = false; //special case
                }
            }

            // Uses the tabHeight that sizeTabs just computed; tabHeight 85 gives an offset of
            // 127.5.
            if (doNotchAdjustIos) {
                notchAdjustHeight = tabHeight*1.5f;
            } else {
                notchAdjustHeight = 0.0f;
            }
        }
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
