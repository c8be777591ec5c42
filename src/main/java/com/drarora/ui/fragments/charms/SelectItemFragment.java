/*
 * A full-screen popup that lists the user's items in a scrolling card table, so one can be picked
 * either to use a pending charm on or for a gift tied to a pending charm, depending on the table's
 * click goal. open resets the load flags and builds the title from the item manager's pending
 * charm. It then lays out the close button, title and table against the screen size and calls
 * loadContents, which either requests the first page of items or reopens cards already loaded.
 * Fetched items reach the table through onNewUserCharms. render clips all drawing to the popup
 * bounds, and updateInput lets the close button act before the table gets input.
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
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

import java.util.List;

public class SelectItemFragment extends PopupFragmentBase {


	Color sampleColor;
	Rectangle colorButtonArea;

	/**
	 * Set true when loadContents sends the first page request, and cleared when onNewUserCharms
	 * delivers results or when open resets state.
	 */
	boolean initialCharmTilesGetPending;

	CardTable charmsTable;
	Label title;
	Button set;
	Button cancel;
	Button noBorderButton;

	Sprite dashSprite;

	/**
	 * open resets this to false so every opening fetches afresh; loadContents then sets it so
	 * later calls only reopen existing cards.
	 */
	boolean firstCharmsGetOccurred = false;
	boolean firstItemsGetOcurred = false;

	Button close;

	/**
	 * Computed in open from the title's position and subtracted from the popup height to give the
	 * table's height.
	 */
	float tableSpaceFromTop;


	public SelectItemFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
	}

	public void close() {
		super.close();
		// After the popup closes, the store manager's charm table is switched back to its
		// listening collection.
		this.engine.storeManager.setCharmTableListeningCollection();
	}

	public void init() {
		super.init();

		float textSize = this.engine.game.assetProvider.fontScaleMedium * 1.3f;



		// COLOR BUTTON
		colorButtonArea = new Rectangle(0, 0, 1, 1);
		sampleColor = new Color(1f, 1f, 1f, 1f);
		charmsTable = new CardTable(engine);
		// The default goal is using a charm on an item; a later initTable call can switch the
		// goal, which open reads to pick the title.
		initTable(CardTable.CardTableClickGoalType.USE_CHARM_FOR_ITEM);

		set = new Button(engine, 0, 0, 1, 1, false);
		set.setTexture(engine.game.assetProvider.buttonShaded);
		set.setIcon(engine.game.assetProvider.checkYes);
		set.setIconShrinker(-0.1f);
		set.setColor(engine.specializer.getSpecializedColor(0));
		set.setWobbleReact(true);
		set.setTextAlignment(Align.center);
		set.setIgnoreIconForText(true);
		set.setLabel("set", engine.game.assetProvider.fontMain, textSize);
		set.setTogglable(true);
		set.setAutoPlacement(true);

		cancel = new Button(engine, 0, 0, 1, 1, false);
		cancel.setTexture(engine.game.assetProvider.buttonShaded);
		cancel.setIconShrinker(-0.1f);
		cancel.setColor(engine.specializer.getSpecializedColor(0));
		cancel.setWobbleReact(true);
		cancel.setTextAlignment(Align.center);
		cancel.setIgnoreIconForText(true);
		cancel.setLabel("cancel", engine.game.assetProvider.fontMain, textSize);
		cancel.setTogglable(true);
		cancel.setAutoPlacement(true);

		close = new Button(engine, 0, 0, 1, 1, true);
		close.setTexture(engine.game.assetProvider.shopCloseFragment);

		close.setColor(new Color(1f, 1f, 1f, 1f));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);

		title = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * 1.5f);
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

	public void initTable(CardTable.CardTableClickGoalType type) {
		// Calling this before init runs init first, so the table exists before it is configured.
		if (!initialized) {
			init();
		}
		// The table scrolls through user items, is filled by the GETTING_USER_SHOP_ITEMS request
		// and draws cards at 0.68 scale.
		charmsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.USER_ITEMS);
		charmsTable.setPopulateNetIntent(NetIntent.GETTING_USER_SHOP_ITEMS);
		charmsTable.setCardShrinker(0.68f);
		charmsTable.disableAutoHeightFit(true);
		charmsTable.setAutomaticallyPopulateResults(true);
		charmsTable.setCardGoalClickType(type);
	}

	public void loadContents() {
		float mindim = engine.mindim;
		charmsTable.onFocused();

		// On the first call after open, the table is cleared, reopened and asked for its first
		// page; later calls reuse the loaded cards with no new request.
		if (!firstCharmsGetOccurred) {
			charmsTable.clear();
			charmsTable.open(currentBounds.x, currentBounds.y, currentBounds.width, 1*currentBounds.height - tableSpaceFromTop);
			initialCharmTilesGetPending = true;
			SmartLog.log("CharmFrag calling loadInitialObjects");
			charmsTable.loadInitialObjects();
		} else {
			charmsTable.openCards();
			SmartLog.log("CharmListTileFrag loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
		}
		firstCharmsGetOccurred = true;


		charmsTable.keepUpdatingUI();
	}

	/**
	 * Synchronized on the fragment, so deliveries are applied to the table one at a time.
	 */
	public synchronized void onNewUserCharms(List<UserCharm> newCharms, boolean maxCharmsReached) {
		SmartLog.log("ShopSelectMainCharmFragment onNewUserCharms size: " + newCharms.size());
		SmartLog.log("ShopSelectMainCharmFragment onNewUserCharms maxReached: " + maxCharmsReached);

		initialCharmTilesGetPending = false;
		charmsTable.onNewUserCharms(newCharms, maxCharmsReached);
		charmsTable.keepUpdatingUI();
		charmsTable.checkScrollCallbacks();
	}

	public void open(boolean forceOpen) {
		super.open(forceOpen);

		firstCharmsGetOccurred = false;
		firstItemsGetOcurred = false;
		initialCharmTilesGetPending = false;

		generalTitle = "";
		// The pending charm for the matching goal must be set on the item manager before opening.
		// For any other goal the title keeps its previous content.
		if (charmsTable.tableClickGoalType == CardTable.CardTableClickGoalType.USE_CHARM_FOR_ITEM) {
			UserCharm charm = engine.itemManager.charmPendingUseFromItem;
			generalTitle = "Select Item To Use On " + charm.getCharmBase().name;
			title.setContent(generalTitle);
		} else if (charmsTable.tableClickGoalType == CardTable.CardTableClickGoalType.GIFT_ITEM_TO_USER) {
			UserCharm charm = engine.itemManager.charmPendingGiftFromItem;
			generalTitle = "Select Item to give to " + engine.itemManager.userPendingItemGift.username + "'s " + charm.getCharmBase().name;
			title.setContent(generalTitle);
		}
		charmsTable.setFocusUserId(engine.storeManager.getUserCharmItemsTableUserId());

		float mindim = engine.mindim;
		// Example: with mindim 1000, xOffset is 90, so the close button is 90x90 and sits 99 in
		// from the top right corner.
		float xOffset = mindim * 0.09f;

		currentBounds.set(0, 0, engine.width, engine.height);
		colorButtonArea.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.1f, currentBounds.width * 0.9f, currentBounds.height * 0.8f);

		// close button sits in the top right corner
		close.set(currentBounds.x + currentBounds.width*(1f) - xOffset*1.1f, currentBounds.y + currentBounds.height * (1f) - xOffset*1.1f, xOffset*1f, xOffset*1f, true);

		title.setSizeForceResize(currentBounds.width * 0.9f, engine.mindim * 0.1f);
		title.setPosition(currentBounds.x + currentBounds.width * 0.5f - title.getWidth() * 0.5f, currentBounds.y + currentBounds.height * 0.92f - title.getHeight());

		// Example: height 1000 and mindim 800 give a title 80 high at y 840, so tableSpaceFromTop
		// is 1000 - 840 + 36 = 196 and the table is 804 high.
		tableSpaceFromTop = currentBounds.height - title.getY() + engine.mindim*0.045f;


		charmsTable.clear();
		// The table is inset 5% from the left and bottom and spans 90% of the width.
		charmsTable.open(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.05f, currentBounds.width * 0.9f, 1*currentBounds.height - tableSpaceFromTop);



		loadContents();

		close.setWobbleReact(true);
		set.setWobbleReact(true);
		cancel.setWobbleReact(true);
	}

	@Override
	public void preload() {
		super.preload();
	}





	@Override
	public void render(SpriteBatch spritebatch, float delta) {
		super.render(spritebatch, delta);

		// The scissor keeps the background, title and cards inside the popup bounds; the float
		// bounds are truncated to whole pixels.
		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
		Gdx.gl.glScissor((int) currentBounds.x, (int) (currentBounds.y), (int) currentBounds.width, (int) (currentBounds.height));

		spritebatch.begin();

		// A dark grey backdrop is drawn first, then an 80% black band behind the title reaching 2%
		// of the height above and below it.
		spritebatch.setColor(0.2f, 0.2f, 0.2f, 1f);
		spritebatch.draw(engine.game.assetProvider.pane, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);

		spritebatch.setColor(0f, 0f, 0f, 0.8f);
		spritebatch.draw(engine.game.assetProvider.pane, currentBounds.x, title.getY() - currentBounds.height * 0.02f, currentBounds.width, title.getHeight() + currentBounds.height * 0.04f);

		spritebatch.setColor(1f, 1f, 1f, 1f);
		spritebatch.setColor(1f, 1f, 1f, 0.7f);

		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		// The font scale is set to small around the close button and to medium before the title is
		// drawn.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		close.render(spritebatch, delta);
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);

		title.render(spritebatch, delta, 1f);

		charmsTable.render(spritebatch, delta, 0f, 1f);

		// The batch is ended before the scissor is disabled, so all queued sprites are clipped and
		// later drawing is not.
		spritebatch.end();
		spritebatch.flush();
		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
	}

	public void updateInput(float delta) {
		super.updateInput(delta);

		// The close button is checked first and returns early, so the tap that closes the popup
		// never reaches the table.
		if (close.checkInputWide()) {
			close();
			return;
		}

		charmsTable.updateInput(delta);
	}

}
