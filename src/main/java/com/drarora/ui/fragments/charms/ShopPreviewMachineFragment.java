/*
 * Shows a full-screen popup that previews the shop machine currently in focus: a scrolling card
 * table of preview items, a centred title on a dark strip, and a close button in the top right
 * corner. init() must run first because it creates every element. open() lays them out from
 * currentBounds and points the table at the focused machine. Preview items and badges are passed
 * in through onNewPreviewCacheables and initBadges, which hand them to the table and refresh it.
 * Input goes to the close button first, then the display mode, then the table.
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
import com.briradex.engine.ui.element.VipBadgeImage;

import java.util.List;

public class ShopPreviewMachineFragment extends PopupFragmentBase {
	Button noBorderButton;
	/**
	 * Recomputed on each open() to the middle 90% of the width and 80% of the height of
	 * currentBounds.
	 */
	Rectangle colorButtonArea;
	Sprite dashSprite;
	Button set;
	Button cancel;
	Button close;

	Label title;

	CardTable themesTable;

	Color sampleColor;

	public ShopPreviewMachineFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
	}

	@Override
	public void close() {
		super.close();
	}

	@Override
	public void init() {
		super.init();

		// Shared label scale for the set and cancel buttons, 1.3 times the medium font scale.
		float farLabelScale = engine.game.assetProvider.fontScaleMedium * 1.3f;
		colorButtonArea = new Rectangle(0, 0, 1, 1);
		sampleColor = new Color(1, 1, 1, 1);

		themesTable = new CardTable(engine);
		// Scroll-paged table of cacheable cards that fills itself with the preview net intent,
		// with each card scaled by .68.
		themesTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.CACHEABLE);
		themesTable.setPopulateNetIntent(NetIntent.GETTING_SHOP_MACHINE_PREVIEW);
		themesTable.setCardShrinker(.68f);
		themesTable.disableAutoHeightFit(true);

		// Created at a 1x1 placeholder rectangle with auto placement on, since open() gives it no
		// explicit bounds.
		set  = new Button(engine, 0, 0, 1, 1, false);
		set.setTexture(engine.game.assetProvider.buttonShaded);
		set.setIcon(engine.game.assetProvider.checkYes);
		set.setIconShrinker(-.1f);
		set.setColor(engine.specializer.getSpecializedColor(0));
		set.setWobbleReact(true);
		set.setTextAlignment(1);
		set.setIgnoreIconForText(true);
		set.setLabel("set", engine.game.assetProvider.fontMain, farLabelScale);
		set.setTogglable(true);
		set.setAutoPlacement(true);

		cancel  = new Button(engine, 0, 0, 1, 1, false);
		cancel.setTexture(engine.game.assetProvider.buttonShaded);
		cancel.setIconShrinker(-.1f);
		cancel.setColor(engine.specializer.getSpecializedColor(0));
		cancel.setWobbleReact(true);
		cancel.setTextAlignment(1);
		cancel.setIgnoreIconForText(true);
		cancel.setLabel("cancel", engine.game.assetProvider.fontMain, farLabelScale);
		cancel.setTogglable(true);
		cancel.setAutoPlacement(true);

		// Tints to .35 grey while pressed and plays the button sound.
		close = new Button(engine, 0, 0, 1, 1, true);
		close.setTexture(engine.game.assetProvider.shopCloseFragment);
		close.setColor(new Color(1, 1, 1, 1));
		close.setColorDepressed(new Color(.35f, .35f, .35f, 1));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);

		title = new Label(engine,
						  engine.game.assetProvider.fontMain,
						  engine.game.assetProvider.fontScaleLarge * 1.3f);
		title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		title.setColor(Color.WHITE);
		title.setSingleLine(false);
		title.setAlign(Align.center);
		title.setContent(engine.languageManager.getLang("TITLE_PREVIEW"));
		title.setTopPadding(engine.mindim * .005f);

		dashSprite = new Sprite(engine.game.assetProvider.pane);
		dashSprite.setColor(Color.RED);

		// The base popup background is hidden because render() draws the focused machine's own
		// background instead.
		setBgVisible(false);
	}

	/**
	 * Forwards the badges and the maxReached flag to the table, then asks it to keep updating and
	 * recheck scroll callbacks, so the new entries show without a reopen.
	 */
	public void initBadges(List<VipBadgeImage> badgeList, boolean maxReached) {
		SmartLog.log("VipBadges, count/MAXREACHED: " + badgeList.size() + "/" + maxReached);
		SmartLog.logMethod();
		themesTable.onVipBadges(badgeList, maxReached);

		themesTable.keepUpdatingUI();
		themesTable.checkScrollCallbacks();
	}

	public void onNewPreviewCacheables(List<ScrollingCacheableWrapper> scrollingCacheableWrappers, boolean maxReached) {
		for(ScrollingCacheableWrapper scrollingCacheableWrapper : scrollingCacheableWrappers) {
			SmartLog.log("scrollingCacheable id/rar/oid: " + scrollingCacheableWrapper.id + "/" + scrollingCacheableWrapper.rarity + "/" + scrollingCacheableWrapper.orderId);
		}

		themesTable.onCacheables(scrollingCacheableWrappers, maxReached);
		themesTable.keepUpdatingUI();
		themesTable.checkScrollCallbacks();
	}

	@Override
	public void open(boolean forceOpen) {
		super.open(forceOpen);

		// Must be set before loadInitialObjects() below so the table's populate request targets
		// the focused machine.
		themesTable.setPopulateExtraId(engine.storeManager.getFocusShopMachine().id);

		// Nine percent of the smaller screen side; with mindim 1080 this is 97.2.
		float closeButtonSize = (engine.mindim * .09f);

		// Both orientations currently give the same full-screen bounds.
		if (engine.landscape) {
			currentBounds.set(0,
							  0,
							  engine.width,
							  engine.height);
		} else {
			currentBounds.set(
					0,
					0,
					engine.width,
					engine. height);
		}

		colorButtonArea.set(
				currentBounds.x + currentBounds.width * .05f,
				currentBounds.y + currentBounds.height * .1f,
				currentBounds.width * .90f,
				currentBounds.height * .80f
		);

		// close button sits in the top right corner
		float closeHeight = closeButtonSize * 1;
		float closeWidth =  closeHeight * 1;

		// Offsetting by 1.1 times the size leaves a margin of a tenth of the size; with width 1920
		// and size 97.2, x = 1920 - 106.92 = 1813.08.
		close.set(currentBounds.x + currentBounds.width * 1 - (closeButtonSize * 1.1f),
				currentBounds.y + currentBounds.height * 1 - (closeButtonSize * 1.1f),
				closeWidth,
				closeHeight,
				true);

		title.setSize(engine.mindim * .6f, engine.mindim * .08f);
		// The x offset of .3 mindim is half the .6 mindim width, so the title is centred, and its
		// top edge sits at 94% of the bounds height.
		title.setPosition(
				(currentBounds.x + (currentBounds.width * .5f)) - (engine.mindim * .3f),
				(currentBounds.y + currentBounds.height  * .94f) - title.getHeight()
		);

		// Cleared first so cards from a previously previewed machine do not remain; the table then
		// spans 5% to 85% of the height, below the title.
		themesTable.clear();
		themesTable.open(
				currentBounds.x + currentBounds.width * .05f,
				currentBounds.y + currentBounds.height * .05f,
				currentBounds.width * .90f,
				currentBounds.height * .80f
		);

		themesTable.loadInitialObjects();

		close.setWobbleReact(true);
		set.setWobbleReact(true);
		cancel.setWobbleReact(true);
	}

	@Override
	public void preload() {
		super.preload();
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		// Clips all drawing to currentBounds, cast to whole pixels, as glScissor needs.
		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
		Gdx.gl.glScissor((int) currentBounds.x,  (int)currentBounds.y, (int)currentBounds.width, (int)currentBounds.height);
		batch.begin();

		batch.setColor(1,1,1, 1);
		// The machine background is optional and is skipped when absent.
		if(engine.storeManager.getFocusShopMachine().shopMachineBg != null) {
			engine.storeManager.getFocusShopMachine().shopMachineBg.render(batch, delta, currentBounds);
		}

		// dark strip behind the title
		batch.setColor(0, 0, 0, .8f);
		// Full-width strip that extends 1% of the bounds height beyond the title on each side.
		batch.draw(engine.game.assetProvider.pane,
						  currentBounds.x,
						  title.getY() - (currentBounds.height * .01f),
						  currentBounds.width,
				title.getHeight() + (currentBounds.height * .02f)
		);

		batch.setColor(1, 1, 1, 1);
		batch.setColor(1, 1, 1, .7f);
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		// The font object is shared, so its scale and colour are set right before each element
		// that draws with it.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		close.render(batch, delta);

		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
		title.render(batch, delta, 1);

		// Drawn last so the cards sit on top of the background and strip.
		themesTable.render(batch, delta, 0, 1);

		batch.end();
		batch.flush();
		// Switched off after the batch is flushed so later drawing is not clipped.
		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		// A 0 from a handler means the input was consumed; for example, a close tap closes the
		// popup and nothing further runs.
		switch(updateButtons(delta)) {
			case 0: return;
		}
		switch(updateDisplayMode(delta)) {
			case 0: return;
		}
		themesTable.updateInput(delta);
	}

	/**
	 * return values:
	 * 0 - block all input
	 * 1 - pass through for next option
	 */
	int updateButtons(float delta) {
		if(close.checkInputWide()) {
			close();
			return 0;
		}

		return 1;
	}


	/**
	 * Always passes through, so table input is reached whenever the close button did not fire.
	 */
	int updateDisplayMode(float delta) {
		return 1;
	}



}
