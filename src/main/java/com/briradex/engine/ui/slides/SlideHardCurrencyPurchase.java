/*
 * Lays out one store row for a hard-currency purchasable: a currency icon, the item's title, its
 * localized price and a green "Buy" button. init builds the children and sets starting bounds from
 * the parent pane, and updateUi then repositions them from the coordinates it is given.
 * renderShapes advances a fade-and-slide tween whose alpha renderText also reads. updateInput
 * sends Buy taps to the store manager and other taps on the row to open/close toggling.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.StoreManager;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CurrencyWidget;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlideHardCurrencyPurchase extends SlideBase {

    float minHeight;
    /**
     * Set after the first updateUi so children are sized once; later passes only move them.
     */
    boolean labelSizeSet;
	StoreManager.StorePurchasable storePurchasable;
	Color bgColor;
	Label priceLabel;
	/**
	 * Stays false until a non-empty local price has been copied into priceLabel, so renderText
	 * keeps checking each frame until the purchasable reports one.
	 */
	boolean priceLabelSet;
	Label titleLabel;
	Button collectRewardButton;
	float age;
	float tweenedX;
	float tweenedY;
	CurrencyWidget hardCurWidget;

	/**
	 * Entry-animation progress from 0 to 1, growing by 3 per second, so it finishes in about a
	 * third of a second; it scales text and background alpha and shrinks the slide offsets.
	 */
	float tweenAlpha;

    public SlideHardCurrencyPurchase(EngineController engine) {
        super(engine);
    }

	/**
	 * Must run before layout, input or rendering, since it creates every child element and resets
	 * the open state, tween and button list.
	 */
	public void init(Pane parentPane, StoreManager.StorePurchasable storePurchasable) {
		this.storePurchasable = storePurchasable;
		this.title = storePurchasable.name;
		this.setParentPane(parentPane);
		isOpen = false;
		opening = false;
		closing = false;
		openAge = 0f;
		wobbleIntensity = 0;
		this.bgColor = Color.WHITE;

		titleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
		titleLabel.setSingleLine(false);
		titleLabel.setAlign(com.badlogic.gdx.utils.Align.left);
		titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall);
		titleLabel.setTopPadding(0);
		titleLabel.setBottomPadding(0);
		titleLabel.setColor(Color.BLACK);
		titleLabel.setCenterVertically(true);

		priceLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
		priceLabel.setSingleLine(false);
		priceLabel.setAlign(com.badlogic.gdx.utils.Align.right);
		priceLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall);
		priceLabel.setTopPadding(0);
		priceLabel.setBottomPadding(0);
		priceLabel.setColor(Color.BLACK);
		priceLabel.setCenterVertically(true);

		collectRewardButton = new Button(engine, 0f, 0f, 1f, 1f, false);
		collectRewardButton.setTexture(engine.game.assetProvider.buttonShaded);
		collectRewardButton.setColor(Color.GREEN);
		collectRewardButton.setWobbleReact(true);
		collectRewardButton.setLabel("Buy");
		collectRewardButton.setTextAlignment(com.badlogic.gdx.utils.Align.center);


		// Starting height is 16% of the parent width: a 1000-wide pane gives fullHeight 160 and
		// marginX 20, so drawBounds is 960 wide; updateUi later replaces these bounds.
		float nominalX = parentPane.drawBounds.x;
		float fullWidth = parentPane.drawBounds.width;
		float fullHeight = parentPane.drawBounds.width * 0.16f;
		float nominalY = parentPane.drawBounds.y;

		age = 0f;
		tweenedX = 0;
		tweenedY = 0;
		tweenAlpha = 0f;
		marginBounds.set(fullWidth, nominalY, fullWidth, fullHeight);
		marginX = parentPane.drawBounds.width * 0.02f;
		marginY = engine.mindim * 0.008f;
		depressed = false;
		buttons = new ArrayList<>();

		drawBounds.set(nominalX + marginX, nominalY + marginY, fullWidth - marginX*2f, fullHeight - marginY * 2f);
		minHeight = engine.mindim * 0.084f;
		sound = engine.game.assetProvider.buttonSound;

		// The extra area sits just below the row, and extraDrawBounds starts with zero height, so
		// it begins collapsed.
		extraTargetHeight = engine.mindim * .11f;
		extraTargetBounds.set(drawBounds.x + marginX, drawBounds.y - extraTargetHeight, drawBounds.width - marginX*2f, extraTargetHeight);
		extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0f);

		titleLabel.setContent(title);


		hardCurWidget = new CurrencyWidget(engine, false);
		this.initExtra();
	}

    @Override
    public void onOpenClicked() {
		// Toggles between open and closed; the button sound plays in both cases.
		if (isOpen) {
			this.close();
		} else {
			this.open();
		}
        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
    }

    @Override
    public void open() {
        super.open();
    }

    @Override
    public void renderCachebles(SpriteBatch batch, float delta) {

    }

    @Override
    public void render(SpriteBatch batch, float delta) {
		collectRewardButton.render(batch, delta);

		hardCurWidget.render(batch, delta, 1f);

    }

    @Override
    public synchronized void renderShapes(SpriteBatch batch, float delta) {
		// Age and tween advance here, so the animation speed follows the shape pass's frame delta.
		age += delta;
		tweenAlpha += delta * 3f;
		// While the tween is below 1, each frame asks the scroller for another UI update so the
		// animation keeps being redrawn; once clamped to 1 the requests stop.
		if (tweenAlpha > 1f) {
			tweenAlpha = 1f;
		} else {
            parentPane.parentScroller.scheduleUiUpdate();
        }


		if (tweenAlpha < 1f && tweenAlpha > .5f) {
			float ang = (float) Math.cos((tweenAlpha - 0.5f) * 6.285f);
			float offset = engine.mindim * ang * 0f;
		}
		// Offsets shrink to zero as the tween completes; with mindim 1000 and tweenAlpha 0.5,
		// landscape gives tweenedX 145 and portrait gives tweenedX 25, tweenedY -115.
		if (engine.landscape) {
			tweenedX = (1f - tweenAlpha) * engine.mindim * .29f;
			tweenedY = (1f - tweenAlpha) * engine.mindim * .08f;
		} else {
			tweenedX = (1f - tweenAlpha) * engine.mindim * .05f;
			tweenedX += 0f * engine.mindim * ((1f - tweenAlpha));
			tweenedY = 0f * engine.mindim * ((1f - tweenAlpha));
            tweenedY += -1*.23f * engine.mindim * ((1f - tweenAlpha));
		}
		// The background shifts only horizontally by tweenedX and fades in through tweenAlpha
		// times modAlpha.
		engine.shapeHelper.drawRoundedRectMid(batch, bgColor.r, bgColor.g, bgColor.b, 1f, drawBounds.x + tweenedX, drawBounds.y, drawBounds.width, drawBounds.height, engine.mindim * 0.02f, tweenAlpha * modAlpha);
	}

    @Override
    public void renderText(SpriteBatch batch, float delta) {
    	if (!priceLabelSet) {
    		if (storePurchasable.localPrice != null && storePurchasable.localPrice.length() > 0) {
				priceLabel.setContent(storePurchasable.localPrice);
				priceLabelSet = true;
			}
		}

		titleLabel.render(batch, delta, tweenAlpha * modAlpha);
		priceLabel.render(batch, delta, tweenAlpha * modAlpha);

		// fontMain is shared, so its colour is set to white with the current fade alpha just
		// before the button text is drawn with it.
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, tweenAlpha * modAlpha);
		collectRewardButton.renderText(batch, engine.game.assetProvider.fontMain, 0.62f, engine.game.assetProvider.fontScaleSmall);

    }

    @Override
    public void initExtra() {

    }


	@Override
	public void updateInput() {

		// During a scroll, input is ignored and the pressed state cleared, so a drag is not taken
		// as a tap.
		if (probablyScrolling) {
			depressed = false;
			return;
		}

		// A Buy tap starts the purchase; the row's own checkInput is still evaluated afterwards in
		// the same pass.
		if (collectRewardButton.checkInput()) {
			engine.storeManager.attemptPurchase(storePurchasable);
            depressed = false;

        }

		if (checkInput()) {
			onOpenClicked();
		}

	}

    @Override
    public void updateUi(float x, float y, float width, float parentAlpha) {
		super.updateUi(x, y, width, parentAlpha);

		// The row hangs below y with a fixed height of 14% of mindim: with mindim 800 it is 112
		// tall and its bottom edge is y - 112.
		float fullHeight = engine.mindim * 0.14f;
		float nominalY = y - fullHeight;
		float nominalX = x;
		float fullWidth = width;

		drawBounds.set(nominalX + marginX, nominalY + marginY, fullWidth - marginX*2f, fullHeight);
		marginBounds.set(nominalX, nominalY, fullWidth, fullHeight + marginY*2f);


		extraTargetBounds.set(marginBounds.x + drawBounds.width * .02f, drawBounds.y - extraTargetHeight, parentPane.drawBounds.width * 1.10f, extraTargetHeight);
		// fullBounds covers the row plus the extra area, starting from extraDrawBounds.y.
		fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height + extraDrawBounds.height);

		// Children sit at fractions of drawBounds: title and price share x at 16%, title in the
		// upper half and price in the lower, the icon at 3% and Buy at 80%.
		titleLabel.setPosition(drawBounds.x + drawBounds.width * .16f, drawBounds.y + drawBounds.height * 0.5f);
		priceLabel.setPosition(drawBounds.x + drawBounds.width * .16f, drawBounds.y + drawBounds.height * 0.0f);
		collectRewardButton.set(drawBounds.x + drawBounds.width * .80f, drawBounds.y + drawBounds.height * .20f);
    	hardCurWidget.setPos(drawBounds.x + drawBounds.width * .03f, drawBounds.y + drawBounds.height * 0.22f);

		// Sizes come from the first pass's drawBounds only, so a later width change moves children
		// without resizing them.
		if (!labelSizeSet) {
			titleLabel.setSize(drawBounds.width * .6f, drawBounds.height * 0.5f);
			priceLabel.setSize(drawBounds.width * .5f, drawBounds.height * 0.5f);
			collectRewardButton.set(collectRewardButton.bounds.x, collectRewardButton.bounds.y, drawBounds.width * .14f, drawBounds.height * .7f);
			hardCurWidget.setSize(drawBounds.height * 0.56f, drawBounds.height * 0.56f);
			labelSizeSet = true;
		}
    }

}
