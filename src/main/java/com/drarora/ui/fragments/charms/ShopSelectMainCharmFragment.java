/*
 * Full-screen popup that lists the user's charms in a scrolling card table, under a title band and
 * a close button. open() fills the screen, switches the store manager's charm-table listening to
 * this main selector, sets the table's focus user, lays out the title and table, then calls
 * loadContents(), which requests the first page of charms once per opening. Charm pages come back
 * through onNewUserCharms(), which hands them to the table. render() clips all drawing to the
 * popup bounds, and close() switches the store manager back to listening for the charm collection.
 */
package com.drarora.ui.fragments.charms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.network.NetIntent;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

import java.util.List;

public class ShopSelectMainCharmFragment extends PopupFragmentBase {

    CardTable charmsTable;
    /**
     * Reset by open() and set by the first loadContents() after it; while true, loadContents()
     * reopens the cards already held instead of requesting charms again.
     */
    boolean firstCharmsGetOccurred;
    boolean firstItemsGetOcurred;
    /**
     * True from the initial charm request in loadContents() until onNewUserCharms() delivers a
     * page; open() also clears it.
     */
    boolean initialCharmTilesGetPending;
    Button set;
    Button close;
    Button cancel;
    Button noBorderButton;
    Label title;
    Sprite dashSprite;
    /**
     * Height kept free above the table for the title band; open() computes it before the table is
     * sized, and loadContents() subtracts it again when reopening the table.
     */
    float tableSpaceFromTop;
    Rectangle colorButtonArea;
    Color sampleColor;



    public ShopSelectMainCharmFragment(EngineController engine, EngineController.FragmentStateType stateType) {
        super(engine, stateType);
    }

    @Override
    public void close(){
        super.close();
        this.engine.storeManager.setCharmTableListeningCollection();
    }

    @Override
    public void init(){
        super.init();

        // Shared label scale for the set and cancel buttons, 30% above the medium font scale.
        float labelScale = engine.game.assetProvider.fontScaleMedium * 1.3f;

        this.colorButtonArea = new Rectangle(0,0,1,1);
        this.sampleColor = new Color(1f,1f,1f,1f);


        charmsTable = new CardTable(engine);
        charmsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.USER_CHARMS);
        charmsTable.setPopulateNetIntent(NetIntent.GETTING_USER_CHARMS);
        charmsTable.setCardShrinker(.68f);
        charmsTable.disableAutoHeightFit(true);


        set = new Button(engine, 0f,0f,1f,1f, false);
        set.setTexture(engine.game.assetProvider.buttonShaded);
        set.setIcon(engine.game.assetProvider.checkYes);
        set.setIconShrinker(-.1f);
        set.setColor(engine.specializer.getSpecializedColor(0));
        set.setWobbleReact(true);
        set.setTextAlignment(Align.center);
        set.setIgnoreIconForText(true);
        set.setLabel("set", engine.game.assetProvider.fontMain, labelScale);
        set.setTogglable(true);
        set.setAutoPlacement(true);

        cancel = new Button(engine, 0f,0f,1f,1f, false);
        cancel.setTexture(engine.game.assetProvider.buttonShaded);
        cancel.setIconShrinker(-.1f);
        cancel.setColor(engine.specializer.getSpecializedColor(0));
        cancel.setWobbleReact(true);
        cancel.setTextAlignment(Align.center);
        cancel.setIgnoreIconForText(true);
        cancel.setLabel("cancel", engine.game.assetProvider.fontMain, labelScale);
        cancel.setTogglable(true);
        cancel.setAutoPlacement(true);



        close = new Button(engine, 0f,0f,1f,1f, true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(new Color(1f,1f,1f,1f));
        close.setColorDepressed(new Color(.35f,.35f,.35f,1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        title = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.3f);
        title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * .7f);
        title.setColor(Color.WHITE);
        title.setSingleLine(false);
        title.setAlign(Align.center);
        title.setContent(engine.languageManager.getLang("SELECT_MAIN_CHARM"));
        title.setTopPadding(engine.mindim * .005f);
        title.setCenterVertically(true);

        dashSprite = new Sprite(engine.game.assetProvider.pane);
        dashSprite.setColor(Color.RED);


        // The base background is hidden because render() paints its own dark backdrop over the
        // whole bounds.
        setBgVisible(false);
    }

    @Override
    public void loadContents(){
        float mindim = engine.mindim;
        this.charmsTable.onFocused();

        // First call after open(): clear the table, reopen it at the bounds origin with the title
        // space removed from the height, and request the initial charm page. Later calls only
        // reopen the cards already loaded, so no second request is made.
        if(!firstCharmsGetOccurred){
            this.charmsTable.clear();
            this.charmsTable.open(currentBounds.x,currentBounds.y, currentBounds.width, currentBounds.height * 1f - tableSpaceFromTop);
            initialCharmTilesGetPending = true;
            SmartLog.log("CharmFrag calling loadInitialObjects");
            this.charmsTable.loadInitialObjects();
        }else{
            this.charmsTable.openCards();
            SmartLog.log("CharmListTileFrag loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
        }
        firstCharmsGetOccurred = true;
        this.charmsTable.keepUpdatingUI();
    }

    /**
     * Passes a page of charms and the maxReached flag to the table, then refreshes it and runs its
     * scroll callbacks. charms must not be null, since its size is logged first. Synchronized so
     * two deliveries cannot interleave on this fragment.
     */
    public synchronized void onNewUserCharms(List<UserCharm> charms, boolean maxReached){
        SmartLog.log("ShopSelectMainCharmFragment onNewUserCharms size: " + charms.size());
        SmartLog.log("ShopSelectMainCharmFragment onNewUserCharms maxReached: " + maxReached);
        initialCharmTilesGetPending = false;
        this.charmsTable.onNewUserCharms(charms, maxReached);
        this.charmsTable.keepUpdatingUI();
        this.charmsTable.checkScrollCallbacks();
    }

    @Override
    public void open(boolean forceOpen){
        super.open(forceOpen);

        // Clearing these flags on every open makes the loadContents() call below request the
        // charms anew.
        firstCharmsGetOccurred = false;
        firstItemsGetOcurred = false;
        initialCharmTilesGetPending = false;

        engine.storeManager.setCharmTableListeningMainSelector();

        // The table shows the charms of whichever user the store manager's charm items table is
        // focused on.
        this.charmsTable.setFocusUserId(engine.storeManager.getUserCharmItemsTableUserId());

        float mindim = engine.mindim;
        // The close button is 9% of the smaller screen dimension.
        float buttonSize = mindim * .09f;
        float contentHeight = engine.height;
        float contentWidth = engine.landscape ? engine.height : engine.width;

        this.currentBounds.set(0f,0f,engine.width,engine.height);
        this.colorButtonArea.set(currentBounds.x + currentBounds.width * .05f, currentBounds.y + currentBounds.height * .1f, currentBounds.width * .9f, currentBounds.height * .8f);

        // Close sits in the top-right corner, inset by 1.1 times its size from both edges. With
        // mindim 1000 on a 1080x1920 screen: size 90, inset 99, so its corner is at (981, 1821).
        this.close.set(currentBounds.x + currentBounds.width * 1f - buttonSize * 1f * 1.1f, currentBounds.y + currentBounds.height * 1f - buttonSize * 1f * 1.1f, buttonSize * 1f, buttonSize * 1f, true);

        this.title.setSize(engine.mindim * .6f, engine.mindim * .08f);
        // The title is 0.6 mindim wide and centred by moving left 0.3 mindim from the middle; its
        // top edge lies at 94% of the height.
        this.title.setPosition(currentBounds.x + currentBounds.width * .5f - engine.mindim * .3f, currentBounds.y + currentBounds.height * .94f - this.title.getHeight());

        // Distance from the title's bottom to the top of the screen plus a 3% mindim gap. With
        // height 1920, mindim 1000 and title height 80: title y = 1804.8 - 80 = 1724.8, so the
        // space is 1920 - 1724.8 + 30 = 225.2.
        tableSpaceFromTop = this.currentBounds.height - title.getY() + engine.mindim * .03f;
        this.charmsTable.clear();
        this.charmsTable.open(currentBounds.x + currentBounds.width * .05f, currentBounds.y + currentBounds.height * .05f, currentBounds.width * .9f, currentBounds.height * 1f - tableSpaceFromTop);
        loadContents();

        this.close.setWobbleReact(true);
        this.set.setWobbleReact(true);
        this.cancel.setWobbleReact(true);
    }

    @Override
    public void preload(){
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float delta){
        super.render(batch,delta);

        // Everything drawn below is clipped to the popup bounds; glScissor takes ints, so
        // fractional bounds are truncated.
        Gdx.gl.glEnable(Gdx.gl.GL_SCISSOR_TEST);
        Gdx.gl.glScissor((int)currentBounds.x, (int)currentBounds.y, (int)currentBounds.width, (int)currentBounds.height);
        batch.begin();
        batch.setColor(.2f,.2f,.2f,1f);
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);


        // A band at 80% black behind the title, reaching 1% of the height above and below it.
        batch.setColor(0f,0f,0f,0.8f);
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, this.title.getY() - (currentBounds.height * .01f), this.currentBounds.width, this.title.getHeight() + (currentBounds.height * .02f));
        batch.setColor(1f,1f,1f,1f);

        batch.setColor(1f,1f,1f,.7f);
        engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
        // The font's colour and scale are shared state on fontMain, so they are set to the small
        // scale before close renders and to the medium scale before the title.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
        this.close.render(batch, delta);
        engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);

        this.title.render(batch, delta, 1);

        this.charmsTable.render(batch, delta, 0, 1f);

        batch.end();

        // The batch is ended and flushed before the scissor test is switched off, so all queued
        // draws are still clipped.
        batch.flush();
        Gdx.gl.glDisable(Gdx.gl.GL_SCISSOR_TEST);
    }


    @Override
    public void updateInput(float delta){
        super.updateInput(delta);

        // A hit on close closes the popup and returns, so the table gets no input that frame.
        if(close.checkInputWide()){
            close();
            return;
        }

        charmsTable.updateInput(delta);
    }
}
