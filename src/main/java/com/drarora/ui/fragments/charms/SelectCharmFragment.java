/*
 * Shows a full-screen popup that lists the focused user's charms in a scrolling card table, so
 * that the item waiting to be used can be applied to one of them. init() builds the widgets once
 * and configures the table through initTable(). open() resets the load flags and builds the title
 * from the pending item. It then lays out the close button, title and table from the screen size
 * and calls loadContents(), which requests the first batch of charms once per opening. Each frame,
 * render() draws inside a scissor box equal to the bounds, and updateInput() checks the close
 * button before the table receives input.
 */
package com.drarora.ui.fragments.charms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.network.NetIntent;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

public class SelectCharmFragment extends PopupFragmentBase {
    CardTable charmsTable;

    Button set;
    Button close;
    Button cancel;
    Button noBorderButton;

    Label title;

    /**
     * Reset to false by open() and set to true by loadContents(); while it is false,
     * loadContents() clears the table and requests the initial objects, and afterwards it only
     * reopens the cards the table already holds.
     */
    boolean firstCharmsGetOccurred;
    boolean firstItemsGetOcurred;

    Color sampleColor;

    /**
     * Height kept free above the table, computed in open() from the title's bottom edge; both
     * table open calls subtract it from the bounds height.
     */
    float tableSpaceFromTop;
    /**
     * Set to true when loadContents() asks the table for its initial objects, and reset to false
     * by open().
     */
    boolean initialCharmTilesGetPending;

    Rectangle colorButtonArea;
    Sprite dashSprite;

    public SelectCharmFragment(EngineController engine, EngineController.FragmentStateType startingFragState) {
        super(engine, startingFragState);
    }

    @Override
    public void close() {
        super.close();

        // Runs after the base close, so the store manager is told to set the charm table listening
        // collection once this popup has closed.
        engine.storeManager.setCharmTableListeningCollection();
    }

    public void init() {
        super.init();

        // Labels for the set and cancel buttons are drawn 1.3 times larger than the medium font
        // scale.
        float buttonFontScale = (engine.game.assetProvider.fontScaleMedium) *1.3f;

        colorButtonArea = new Rectangle(0,0, 1,1);
        sampleColor = new Color(1,1,1, 1f);

        charmsTable = new CardTable(engine);
        // Must run after charmsTable is constructed, since it configures that instance;
        // USE_ITEM_ON_CHARM is also the value open() checks to build the title.
        initTable(CardTable.CardTableClickGoalType.USE_ITEM_ON_CHARM);

        set = new Button(engine, 0, 0, 1, 1, false);
        set.setTexture(engine.game.assetProvider.buttonShaded);
        set.setIcon(engine.game.assetProvider.checkYes);
        set.setIconShrinker(-0.1f);
        set.setColor(engine.specializer.getSpecializedColor(0));
        set.setWobbleReact(true);
        set.setTextAlignment(Align.center);
        set.setIgnoreIconForText(true);
        set.setLabel("set", engine.game.assetProvider.fontMain, buttonFontScale);
        set.setTogglable(true);
        set.setAutoPlacement(true);

        cancel = new Button(engine, 0, 0, 1, 1, false);
        cancel.setTexture(engine.game.assetProvider.buttonShaded);
        cancel.setIconShrinker(-0.1f);
        cancel.setColor(engine.specializer.getSpecializedColor(0));
        cancel.setWobbleReact(true);
        cancel.setTextAlignment(Align.center);
        cancel.setIgnoreIconForText(true);
        cancel.setLabel("cancel", engine.game.assetProvider.fontMain, buttonFontScale);
        cancel.setTogglable(true);
        cancel.setAutoPlacement(true);

        // close button
        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(new Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // title label
        title = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge*1.5f);
        title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        title.setColor(Color.WHITE);
        title.setSingleLine(false);
        title.setAlign(Align.center);
        title.setContent("");
        title.setTopPadding(0);
        title.setBottomPadding(0);
        title.setSidePadding(0);
        title.setCenterVertically(true);

        dashSprite = new Sprite(engine.game.assetProvider.pane);
        dashSprite.setColor(Color.RED);

        setBgVisible(false);
    }


    /**
     * Sets the table up as a scrolling user-charms table that fetches with GETTING_USER_CHARMS and
     * fills itself from the results; clickType decides what a card click does and is read back by
     * open(). If the initialized flag is false, init() runs first.
     */
    public void initTable(CardTable.CardTableClickGoalType clickType) {
        if (!initialized)
            init();

        charmsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.USER_CHARMS);
        charmsTable.setPopulateNetIntent(NetIntent.GETTING_USER_CHARMS);
        charmsTable.setCardShrinker(0.68f);
        charmsTable.disableAutoHeightFit(true);
        charmsTable.setAutomaticallyPopulateResults(true);
        charmsTable.setCardGoalClickType(clickType);
    }

    @Override
    public void loadContents() {
        float mindiv = engine.mindim;

        charmsTable.onFocused();
        // On the first call after open(), the table is cleared and reopened at the bounds' x and y
        // with the reserved top space removed before the initial request; on later calls, only the
        // existing cards are reopened.
        if (!firstCharmsGetOccurred) {
            charmsTable.clear();
            charmsTable.open(currentBounds.x, currentBounds.y, currentBounds.width, (currentBounds.height*1f) - tableSpaceFromTop);
            initialCharmTilesGetPending = true;
            SmartLog.log("CharmFrag calling loadInitialObjects");
            charmsTable.loadInitialObjects();
        }
        else {
            charmsTable.openCards();
            SmartLog.log("CharmListTileFrag" + " loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
        }

        // Set after either branch, so any further call in the same opening skips the fetch.
        firstCharmsGetOccurred = true;
        charmsTable.keepUpdatingUI();
    }


    public void open(boolean forceOpen) {
        super.open(forceOpen);

        // reset for fresh load
        firstCharmsGetOccurred = false;
        firstItemsGetOcurred = false;
        initialCharmTilesGetPending = false;

        generalTitle = "";

        // different names for different user charms table settings
        if (charmsTable.tableClickGoalType == CardTable.CardTableClickGoalType.USE_ITEM_ON_CHARM) {
            // Requires itemManager.itemPendingUseOnCharm to be set when the click goal is
            // USE_ITEM_ON_CHARM, because its base name is read here without a check.
            generalTitle = "Select Charm To Use " + engine.itemManager.itemPendingUseOnCharm.getItemBase().name;
            title.setContent(generalTitle);
        }

        // show the charms of the focused user
        charmsTable.setFocusUserId(engine.storeManager.getUserCharmItemsTableUserId());

        float buttonSize = engine.mindim * 0.09f;
        float rightButtonX = engine.landscape ? engine.height : engine.width;
        float topButtonY = engine.landscape ? engine.height : engine.height;

        // my positioning
        currentBounds.set(0, 0, engine.width, engine.height);

        // color button area
        colorButtonArea.set((currentBounds.x + currentBounds.width * 0.05f), (currentBounds.y + currentBounds.height * 0.1f), currentBounds.width * 0.90f, currentBounds.height * 0.80f);

        // close button in the top right corner
        close.set((currentBounds.x + currentBounds.width * 1f) - buttonSize*1.1f, (currentBounds.y + currentBounds.height * 1f) - buttonSize*1.1f, buttonSize * 1f, buttonSize * 1f, true);

        // title label
        title.setSizeForceResize(currentBounds.width * 0.9f, engine.mindim * 0.1f);
        // The title is 90% of the width and centred horizontally; its top edge sits at 92% of the
        // height, so its y is that line minus its own height.
        title.setPosition(currentBounds.x + currentBounds.width*0.5f - title.getWidth()*0.5f, currentBounds.y + currentBounds.height * 0.92f - title.getHeight());

        // compute table placement
        tableSpaceFromTop = (currentBounds.height) - (title.getY()) + (engine.mindim * 0.045f);

        // table, get size
        charmsTable.clear();
        // The table is inset 5% on the left and bottom and spans 90% of the width; loadContents()
        // then reopens it at the bounds' own x and y.
        charmsTable.open(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.05f, currentBounds.width * 0.9f, (currentBounds.height*1f) - tableSpaceFromTop);
        loadContents();

        close.setWobbleReact(true);
        set.setWobbleReact(true);
        cancel.setWobbleReact(true);
    }

    @Override
    public void preload() {
        super.preload();
    }


    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        // clip drawing to the fragment bounds
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        Gdx.gl.glScissor((int)currentBounds.x, (int)currentBounds.y, (int)currentBounds.width, (int)currentBounds.height);
        batch.begin();
        // background and title band
        batch.setColor(0.2f, 0.2f, 0.2f, 1f);
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
        batch.setColor(0.0f, 0.0f, 0.0f, 0.8f);
        // A dark band runs behind the title across the full width, extending 2% of the height
        // below and above it.
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, title.getY() - currentBounds.height * 0.02f, currentBounds.width, title.getHeight() + currentBounds.height * 0.04f);

        batch.setColor(1f, 1f, 1f, 1f);

        batch.setColor(1f, 1f, 1f, 0.7f);
        engine.game.assetProvider.fontMain.setColor(Color.WHITE);
        // fontMain is shared, so its color and scale are set before each element that uses it:
        // small for the close button and medium for the title.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        engine.game.assetProvider.fontMain.setColor(Color.WHITE);

        // draw close button
        close.render(batch, delta);

        engine.game.assetProvider.fontMain.setColor(Color.WHITE);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);

        // title
        title.render(batch, delta, 1f);

        // render table
        charmsTable.render(batch, delta, 0f, 1f);

        // The batch ends while the scissor is still enabled, so any sprites still queued are
        // clipped too; the scissor is then disabled so later drawing is not clipped.
        batch.end();
        batch.flush();
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
    }


    public void updateInput(float delta) {
        super.updateInput(delta);

        if (true)
        {
            // A close hit returns at once, so the table gets no input in the frame the popup
            // closes.
            if (close.checkInputWide()) {
                close();
                return;
            }
        }

        charmsTable.updateInput(delta);
    }
}
