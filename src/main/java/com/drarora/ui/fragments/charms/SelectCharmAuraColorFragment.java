/*
 * Shows a full-screen popup that lists charm aura colors in a scrolling card table, filled by a
 * network request tied to the focused user charm. open() sizes the popup to the whole engine area,
 * lays out the close button, title and table, resets the first-fetch flag and calls
 * loadContents(). loadContents() starts the initial fetch only once per opening; on later calls it
 * reopens the cards the table already holds. Results arrive through onNewCacheables() and are
 * passed to the table. render() draws everything clipped to the popup bounds, and updateInput()
 * lets the close button take input before the table does.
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
import com.briradex.engine.assets.ScrollingCacheableWrapper;
import com.briradex.engine.network.NetIntent;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

import java.util.List;

public class SelectCharmAuraColorFragment extends PopupFragmentBase
{
    /**
     * Vertical space kept free above the card table. open() computes it from the title position,
     * and the table height is the bounds height minus this value, so it must be set before
     * loadContents() opens the table.
     */
    float tableSpaceFromTop;

    Label title;
    Sprite dashSprite;

    Button close;

    CardTable cardTable;
    Rectangle colorButtonArea;
    Color sampleColor;
    Button set;
    Button cancel;
    Button noBorderButton;

    boolean firstItemsGetOcurred;
    /**
     * False after open() and true once loadContents() has run, so only the first loadContents()
     * call in each opening clears the table and requests the initial objects.
     */
    boolean firstCharmsGetOccurred;

    /**
     * True from the initial object request until onNewCacheables() delivers a batch; open() clears
     * it.
     */
    boolean initialCharmTilesGetPending;

    @Override
    public void close()
    {
        super.close();
    }

    public SelectCharmAuraColorFragment(EngineController engine, EngineController.FragmentStateType targetState)
    {
        super(engine, targetState);
    }

    @Override
    public void init()
    {
        super.init();

        // One label scale shared by the set and cancel buttons, 1.3 times the medium font scale.
        float totalBtnScale = engine.game.assetProvider.fontScaleMedium * 1.3f;
        colorButtonArea = new Rectangle(0f,0f,1f,1f);

        // color input test
        sampleColor = new Color(1f, 1f, 1f, 1f);

        cardTable = new CardTable(engine);
        cardTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.CACHEABLE);
        // Chooses the network request that fills this table, here the charm aura color list.
        cardTable.setPopulateNetIntent(NetIntent.GETTING_CHARM_AURA_COLORS);

        cardTable.setCardShrinker(0.52f);
        cardTable.disableAutoHeightFit(true);

        set = new Button(engine, 0f, 0f, 1f, 1f, false);
        set.setTexture(engine.game.assetProvider.buttonShaded);
        set.setIcon(engine.game.assetProvider.checkYes);
        set.setIconShrinker(-0.1f);
        set.setColor(engine.specializer.getSpecializedColor(0));
        set.setWobbleReact(true);
        set.setTextAlignment(Align.center);
        set.setIgnoreIconForText(true);
        set.setLabel("set", engine.game.assetProvider.fontMain, totalBtnScale);
        set.setTogglable(true);
        set.setAutoPlacement(true);

        cancel = new Button(engine, 0f, 0f, 1f, 1f, false);
        cancel.setTexture(engine.game.assetProvider.buttonShaded);
        cancel.setIconShrinker(-0.1f);
        cancel.setColor(engine.specializer.getSpecializedColor(0));
        cancel.setWobbleReact(true);
        cancel.setTextAlignment(Align.center);
        cancel.setIgnoreIconForText(true);
        cancel.setLabel("cancel", engine.game.assetProvider.fontMain, totalBtnScale);
        cancel.setTogglable(true);
        cancel.setAutoPlacement(true);

        close = new Button(engine, 0f, 0f, 1f, 1f, true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(new Color(0xffffffff));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        title = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.3f);
        title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        title.setColor(Color.WHITE);
        title.setSingleLine(false);
        title.setAlign(Align.center);
        title.setContent("Aura Colors");
        title.setTopPadding(engine.mindim * 0.005f);
        title.setCenterVertically(true);

        dashSprite = new Sprite(engine.game.assetProvider.pane);
        dashSprite.setColor(Color.RED);

        // The base popup background is hidden because render() paints its own dark pane across the
        // bounds.
        setBgVisible(false);
    }


    @Override
    public void loadContents()
    {
        float dim = engine.mindim;

        // The table is focused on every load, whether or not a fetch follows.
        cardTable.onFocused();

        // only fetch cards on the first load after opening
        if(!firstCharmsGetOccurred)
        {
            cardTable.clear();
            // Opens the table inset 5% from the left and bottom at 90% of the width, as tall as
            // the bounds minus tableSpaceFromTop, which repeats the layout open() has just
            // applied.
            cardTable.open(
                    currentBounds.x + currentBounds.width * 0.05f,
                    currentBounds.y + currentBounds.height * 0.05f,
                    currentBounds.width * 0.9f,
                    currentBounds.height * 1.00f - tableSpaceFromTop
            );

            // Marks the initial request as outstanding until onNewCacheables() clears it.
            initialCharmTilesGetPending = true;
            SmartLog.log("BgFrag calling loadInitialObjects");
            cardTable.loadInitialObjects();
        }
        else
        {
            // Later loads in the same opening reuse the cards already fetched instead of
            // requesting them again.
            cardTable.openCards();
            SmartLog.log("BgFrag loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
        }
        // Set after either branch, so every later call takes the reuse branch until open() resets
        // the flag.
        firstCharmsGetOccurred = true;
        cardTable.keepUpdatingUI();
    }

    /**
     * Logs each incoming entry, clears the pending flag, and hands the batch and its
     * more-available flag to the table, then refreshes the table UI and runs its scroll callbacks.
     */
    public void onNewCacheables(List<ScrollingCacheableWrapper> cacheables, boolean moreCacheables)
    {
        for(ScrollingCacheableWrapper scrollingCacheable : cacheables)
        {
            SmartLog.log("scrollingCacheable id/rar/oid: " + scrollingCacheable.id + "/" + scrollingCacheable.rarity + "/" + scrollingCacheable.orderId);
        }

        initialCharmTilesGetPending = false;
        cardTable.onCacheables(cacheables, moreCacheables);
        cardTable.keepUpdatingUI();
        cardTable.checkScrollCallbacks();
    }

    @Override
    public void open(boolean forceOpen)
    {
        super.open(forceOpen);

        // enable first fetch only
        firstCharmsGetOccurred = false;
        firstItemsGetOcurred = false;

        // With firstCharmsGetOccurred reset above, the loadContents() call below takes the
        // fetching branch.
        initialCharmTilesGetPending = false;
        // The charm id and table user id are set before loadContents() starts the fetch, so the
        // table loads data for the currently focused charm.
        cardTable.setPopulateExtraId(engine.storeManager.getFocusUserCharm().charm_id);
        cardTable.setFocusUserId(engine.storeManager.getUserCharmItemsTableUserId());

        // Side length of the close button, 9% of mindim; with mindim 1080 this is 97.2.
        float cardDim = engine.mindim * 0.09f;

        float gridHeight;

        if(engine.landscape)
        {
            gridHeight = engine.height;
        }
        else
        {
            gridHeight = engine.width;
            gridHeight = engine.height;
        }

        // The popup covers the whole engine area, so every later layout value is a fraction of the
        // full width and height.
        currentBounds.set(
                0,
                0,
                engine.width,
                engine.height
        );

        colorButtonArea.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.10f, currentBounds.width * 0.9f, currentBounds.height * 0.8f);
        // The close button has side cardDim and is placed cardDim*1.1 in from the top-right
        // corner, which leaves a 0.1*cardDim margin. For a cardDim of 97.2 the margin is 9.72.
        close.set(
                currentBounds.x + currentBounds.width * 1.0f - cardDim * 1.1f,
                currentBounds.y + currentBounds.height * 1.0f - cardDim * 1.1f,
                cardDim * 1.0f,
                cardDim * 1.0f,
                true);

        // The size is set before setPosition() because the position reads title.getHeight().
        title.setSize(
                engine.mindim * 0.6f,
                engine.mindim * 0.08f);

        // Centers the title, which is 0.6*mindim wide, and puts its top edge at 94% of the height.
        title.setPosition(
                currentBounds.x + currentBounds.width * 0.5f - engine.mindim * 0.3f,
                currentBounds.y + currentBounds.height * 0.94f - title.getHeight());

        // Example for a 1080 x 1920 area with mindim 1080. The title is 86.4 tall and its y is
        // 1804.8 - 86.4 = 1718.4, so this is 1920 - 1718.4 + 129.6 = 331.2. The table is then
        // 1588.8 tall from y 96, and its top at 1684.8 sits below the title.
        tableSpaceFromTop = currentBounds.height - title.getY() + engine.mindim * 0.12f;

        cardTable.clear();
        cardTable.open(
                currentBounds.x + currentBounds.width * 0.05f,
                currentBounds.y + currentBounds.height * 0.05f,
                currentBounds.width * 0.9f,
                currentBounds.height * 1.00f - tableSpaceFromTop
        );
        // Runs after the layout above, because loadContents() reads currentBounds and
        // tableSpaceFromTop.
        loadContents();

        close.setWobbleReact(true);
        set.setWobbleReact(true);
        cancel.setWobbleReact(true);
    }

    @Override
    public void preload()
    {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float deltaTime)
    {
        super.render(batch, deltaTime);

        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        // glScissor takes integer pixels, so the bounds are truncated. Everything drawn before the
        // scissor test is disabled is clipped to the popup.
        Gdx.gl.glScissor((int)currentBounds.x, (int)currentBounds.y, (int)currentBounds.width, (int)currentBounds.height);

        batch.begin();

        batch.setColor(0.2f, 0.2f, 0.2f, 1f);
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);

        // title frame
        batch.setColor(0f, 0f, 0f, 0.8f);
        // A dark band behind the title that reaches 1% of the bounds height past its bottom and
        // top edges.
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, title.getY() - currentBounds.height * 0.01f, currentBounds.width, title.getHeight() + currentBounds.height * 0.02f);

        batch.setColor(1f, 1f, 1f, 1f);
        batch.setColor(1f, 1f, 1f, 0.7f);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        // fontMain is shared, so its color and scale are set again before each element that draws
        // text with it.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        close.render(batch, deltaTime);

        // title
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
        title.render(batch, deltaTime, 1f);

        cardTable.render(batch, deltaTime, 0f, 1f);

        // end() flushes the batch while the scissor test is still on, so the last batched draws
        // are clipped too.
        batch.end();
        batch.flush();
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
    }

    @Override
    public void updateInput(float deltaTime)
    {
        super.updateInput(deltaTime);

        // The close button is checked first. When it fires, the popup closes and returns, so the
        // same input never reaches the card table.
        if(!close.checkInputWide())
        {
            // Nothing to intercept input, move to next checks
        }
        else
        {
            close();
            return;
        }

        cardTable.updateInput(deltaTime);
    }
}
