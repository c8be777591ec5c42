/*
 * Tabbed panel with one "Store" tab whose scroller holds a single profile pane. open() requests
 * profile info for the focused user, fixes the bounds to the right half of the screen in landscape
 * or the lower half above the ad strip in portrait, places the close button and tab, builds the
 * scroller content through loadContents(), and schedules the tab change. setRequestFinished() runs
 * loadContents() again. In updateInput() a tab hit takes precedence over close, and close over
 * scrolling.
 */
package com.drarora.ui.fragments.charms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;

public class StoreFragment extends TabbedFragmentBase {

    Scroller scroller1;
    Button tab1;

    Pane profilePane;
    Pane aboutPane;

    public StoreFragment(EngineController engine, EngineController.FragmentStateType stateType) {
        super(engine, stateType);
        this.isInMainStack = true;

    }

    @Override
    public void close(){
        super.close();
    }

    @Override
    public void init(){
        super.init();

        scroller1 = new Scroller(engine);

        tab1 = new Button(engine,0, 0, 1, 1, true);
        tab1.setUnderline(engine.game.assetProvider.underline);
        tab1.setUnderlineColor(engine.game.assetProvider.purpleForUnderline);
        tab1.setColor(new Color(1f,1f,1f,1f));
        tab1.setWobbleReact(true);
        tab1.setLabel("Store");
        tab1.setSound(engine.game.assetProvider.buttonSound);
        tab1.setTogglable(true);
        tabs.add(tab1);

        scrollers.add(scroller1);

        profilePane = new Pane(engine);
        aboutPane = new Pane(engine);
    }

    @Override
    public void loadContents(){
        // Only rebuilt while scroller1 is the active scroller: it is cleared, sized to the bounds
        // minus the tab strip, and given the profile pane.
        if(scroller == scroller1){
            scroller1.clear();
            scroller1.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1f - tabHeight);

            scroller1.addPane(profilePane);
            profilePane.setBackgroundVisibility(false);
            profilePane.setPaddingYTop(engine.mindim * 0.05f);
        }
    }

    @Override
    public void open(boolean forceOpen){
        super.open(forceOpen);


        engine.netManager.getProfileInfo(engine.state.focusUser, false);

        if(firstOpen){
            scheduleTabChange(tab1);
            firstOpen = false;
        }

        if(engine.landscape){
            this.currentBounds.set(engine.width * .5f, engine.height * 0f, engine.width * .5f, engine.height  * 1f);
            // Close sits one tabHeight in from the right edge and is centred vertically in the tab
            // strip. With tabHeight 100 and closeHeight 60, its bottom is 80 below the top,
            // leaving 20 above and below it.
            this.close.set(currentBounds.x + currentBounds.width * 1f - tabHeight, currentBounds.y + currentBounds.height * 1f - closeHeight - (tabHeight - closeHeight) * .5f, closeHeight, closeHeight, true);

        }else{
            // Portrait bounds start above the ad strip and end at mid-screen. With height 1920 and
            // ad height 150: y = 150 and height = 960 - 150 = 810.
            this.currentBounds.set(engine.width * 0f, engine.height * 0f + engine.getAdHeight(), engine.width * 1f, engine.height  * .5f - engine.getAdHeight());
            this.close.set(currentBounds.x + currentBounds.width * 1f - tabHeight, currentBounds.y + currentBounds.height * 1f - closeHeight - (tabHeight - closeHeight) * .5f, closeHeight, closeHeight, true);

        }

        // The tab sits 2% in from the left, is 20% of the width wide and 10% of mindim tall, with
        // its bottom one tabHeight below the top.
        this.tab1.set(this.currentBounds.x + this.currentBounds.width * .02f, this.currentBounds.y + this.currentBounds.height *1f - tabHeight,  this.currentBounds.width *.2f, engine.mindim * .1f, false);


        this.close.setWobbleReact(true);

        loadContents();

        // After loadContents(), every registered scroller is reinitialised to the area below the
        // tab strip.
        for(Scroller scroller : this.scrollers){
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1f - tabHeight);
        }
        scheduleTabChange(this.tab1);
        this.scroller.updateUi();
    }

    public void preload(){
        super.preload();
    }

    public void render(SpriteBatch batch, float delta){
        super.render(batch,delta);

        batch.begin();
        engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);


        for(Button tab : this.tabs){
            tab.render(batch, delta);

            tab.renderText(batch, engine.game.assetProvider.fontMain, .55f, engine.game.assetProvider.fontScaleMedium*.8f);
        }




        batch.end();
    }

    @Override
    public void setRequestFinished(){
        super.setRequestFinished();
        // Rebuilds the store scroller each time a request finishes.
        loadContents();
    }

    @Override
    public void updateClose(float delta){
        super.updateClose(delta);
    }

    @Override
    public void updateInput(float delta){
        super.updateInput(delta);

        boolean proceed = true;

        // Every tab is checked; any hit schedules that tab and skips close and scrolling for this
        // frame.
        for(Button tab : this.tabs){
            if(tab.checkInput()){
                scheduleTabChange(tab);
                proceed = false;
            }
        }

        if(!proceed){
            return;
        }

        if(close.checkInputWide()){
            close();
            proceed = false;
        }

        if(!proceed){
            return;
        }

        // scroller1 is made scrollable every frame before the active scroller receives input.
        scroller1.setScrollable(true);

        this.scroller.updateInput(delta);

    }

    public void updateOpen(float delta){
        super.updateOpen(delta);
    }

}
