/*
 * Shows a full-screen popup with a scrolling table of charm platform assets for the focused charm
 * and user. init() sets the table up once as a cacheable scroll table fed by
 * GETTING_CHARM_PLATFORM_ASSETS. open() then sets the charm id and user id, lays out the close
 * button, the fixed title and the table, and calls loadContents() to request the first objects
 * once per opening. Results arrive through onNewCacheables(), which logs each entry and passes the
 * list to the table. render() clips to the bounds, and updateInput() checks the close button
 * before the table.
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

public class SelectCharmPlatformFragment extends PopupFragmentBase {
	CardTable cardTable;

	Button set;
	Button close;
	Button cancel;
	Button noBorderButton;

	Label title;

	/**
	 * Reset by open() and set by loadContents(); while it is false, loadContents() clears the
	 * table and requests the initial objects, and afterwards it only reopens the existing cards.
	 */
	boolean firstCharmsGetOccurred;
	boolean firstItemsGetOcurred;

	Color sampleColor;

	/**
	 * Height reserved above the table, derived in open() from the title position and subtracted
	 * from the bounds height when the table is opened.
	 */
	float tableSpaceFromTop;
	/**
	 * Set when loadContents() issues the initial request and cleared by open() and by
	 * onNewCacheables() when results arrive.
	 */
	boolean initialCharmTilesGetPending;

	Rectangle colorButtonArea;
	Sprite dashSprite;

	public SelectCharmPlatformFragment(EngineController engine, EngineController.FragmentStateType startingFragState) {
		super(engine, startingFragState);
	}

	@Override
	public void close() {
		super.close();
	}

	public void init() {
		super.init();

		float buttonFontScale = (engine.game.assetProvider.fontScaleMedium) * 1.3f;

		colorButtonArea = new Rectangle(0,0, 1,1);
		sampleColor = new Color(1,1,1, 1f);

		cardTable = new CardTable(engine);
		// The table is configured once here rather than on each open; open() only changes the ids
		// it populates with.
		cardTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.CACHEABLE);
		cardTable.setPopulateNetIntent(NetIntent.GETTING_CHARM_PLATFORM_ASSETS);
		cardTable.setCardShrinker(0.98f);
		cardTable.disableAutoHeightFit(true);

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
		title = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge*1.3f);
		title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		title.setColor(Color.WHITE);
		title.setSingleLine(false);
		title.setAlign(Align.center);
		title.setContent("Platform");
		// The title's top padding is 0.5% of mindim, so it scales with the smaller screen measure.
		title.setTopPadding(engine.mindim*0.005f);
		title.setCenterVertically(true);

		dashSprite = new Sprite(engine.game.assetProvider.pane);
		dashSprite.setColor(Color.RED);

		setBgVisible(false);
	}


	@Override
	public void loadContents() {
		float mindiv = engine.mindim;

		cardTable.onFocused();
		// The first call after open() clears the table, reopens it at the bounds' x and y minus
		// the top space, and requests the initial objects.
		if (!firstCharmsGetOccurred) {
			cardTable.clear();
			cardTable.open(currentBounds.x, currentBounds.y, currentBounds.width, (currentBounds.height*1f) - tableSpaceFromTop);
			initialCharmTilesGetPending = true;
			SmartLog.log("BgFrag calling loadInitialObjects");
			cardTable.loadInitialObjects();
		}
		else {
			cardTable.openCards();
			SmartLog.log("BgFrag loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
		}

		// Set after either branch, so repeat calls in the same opening never fetch again.
		firstCharmsGetOccurred = true;
		cardTable.keepUpdatingUI();
	}

	/**
	 * Receives a batch of cacheable entries and hands the list to the table, with isPrepend
	 * forwarded as given; each entry's id, rarity and order id is logged first.
	 */
	public void onNewCacheables(List<ScrollingCacheableWrapper> scrollingCacheables, boolean isPrepend) {
		for (ScrollingCacheableWrapper scrollingCacheable : scrollingCacheables) {
			SmartLog.log("scrollingCacheable id/rar/oid: " + scrollingCacheable.id + "/" + scrollingCacheable.rarity + "/" + scrollingCacheable.orderId);
		}

		initialCharmTilesGetPending = false;
		cardTable.onCacheables(scrollingCacheables, isPrepend);
		cardTable.keepUpdatingUI();
		// The UI update and scroll callback check run after the new entries are handed to the
		// table.
		cardTable.checkScrollCallbacks();
	}


	public void open(boolean forceOpen) {
		super.open(forceOpen);

		// reset for fresh load
		firstCharmsGetOccurred = false;
		firstItemsGetOcurred = false;
		initialCharmTilesGetPending = false;

		// populate for the focused charm and user
		cardTable.setPopulateExtraId(engine.storeManager.getFocusUserCharm().charm_id);
		cardTable.setFocusUserId(engine.storeManager.getUserCharmItemsTableUserId());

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
		title.setSize(engine.mindim * 0.6f, engine.mindim * 0.08f);
		// Example: mindim 1000 on a 1000x1800 screen gives a 600x80 title at x 200 and y 1692 - 80
		// = 1612, so the top space is 1800 - 1612 + 30 = 218.
		title.setPosition(currentBounds.x + currentBounds.width*0.5f - engine.mindim * 0.3f, currentBounds.y + currentBounds.height * 0.94f - title.getHeight());

		// compute table placement
		tableSpaceFromTop = (currentBounds.height) - (title.getY()) + (engine.mindim * 0.03f);

		// table, get size
		cardTable.clear();
		cardTable.open(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.05f, currentBounds.width * 0.9f, (currentBounds.height*1f) - tableSpaceFromTop);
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
		// The dark title band extends 1% of the height below and above the title, across the full
		// width.
		batch.draw(engine.game.assetProvider.pane, currentBounds.x, title.getY() - currentBounds.height * 0.01f, currentBounds.width, title.getHeight() + currentBounds.height * 0.02f);

		batch.setColor(1f, 1f, 1f, 1f);

		batch.setColor(1f, 1f, 1f, 0.7f);
		engine.game.assetProvider.fontMain.setColor(Color.WHITE);
		// fontMain is shared: it is set to small scale before the close button is drawn and to
		// medium before the title.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		engine.game.assetProvider.fontMain.setColor(Color.WHITE);

		// draw close button
		close.render(batch, delta);

		engine.game.assetProvider.fontMain.setColor(Color.WHITE);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);

		// title
		title.render(batch, delta, 1f);

		// render table
		cardTable.render(batch, delta, 0f, 1f);

		// The batch ends before the scissor is disabled, so queued sprites are still clipped to
		// the bounds.
		batch.end();
		batch.flush();
		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
	}


	public void updateInput(float delta) {
		super.updateInput(delta);

		if (true)
		{
			// On a close hit the method returns, so the table receives no input that frame.
			if (close.checkInputWide()) {
				close();
				return;
			}
		}

		cardTable.updateInput(delta);
	}
}
