/*
 * A store row in a scrolling pane that shows a purchasable's name, its localized price, a currency
 * widget and a green "Buy" button. init must run before any render, layout or input call, because
 * it builds the labels, button and widget and sets the first bounds from the pane. updateUi then
 * moves everything on each layout pass but fixes sizes only on the first pass. renderShapes
 * advances a fade-in tween that renderText also uses for alpha. updateInput sends a Buy press to
 * the store manager's attemptPurchase, and a press on the row itself toggles it open or closed.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.AssetProvider;
import com.briradex.engine.EngineController;
import com.briradex.engine.ShapeHelper;
import com.briradex.engine.StoreManager;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CurrencyWidget;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlideSoftCurrencyPurchase extends SlideBase {

    StoreManager.StorePurchasable storePurchasable;

    Color bgColor;

    Label titleLabel;
    Label priceLabel;
    Button collectRewardButton;
    CurrencyWidget softCurWidget;

    /**
     * Set after the first updateUi, so sizes come from the first layout only and later passes only
     * reposition.
     */
    boolean labelSizeSet;

    float minHeight;
    float age;
    /**
     * tweenAlpha is the fade-in progress from 0 to 1; tweenedX and tweenedY are the slide-in
     * offset derived from it each frame.
     */
    float tweenedX, tweenedY, tweenAlpha;
    /**
     * Stays false until a non-empty localPrice has been copied into priceLabel, so renderText
     * retries every frame until then.
     */
    boolean priceLabelSet;

    public SlideSoftCurrencyPurchase(EngineController engine) {
        super(engine);
    }

    public void init(Pane pane, StoreManager.StorePurchasable purchasable) {
        this.storePurchasable = purchasable;

        title = storePurchasable.name;
        setParentPane(pane);
        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0.0f;
        wobbleIntensity = 0;
        bgColor = Color.WHITE;
        titleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        titleLabel.setSingleLine(false);
        titleLabel.setAlign(Align.left);
        titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall);
        titleLabel.setTopPadding(0);
        titleLabel.setBottomPadding(0);
        titleLabel.setColor(Color.BLACK);
        titleLabel.setCenterVertically(true);

        priceLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        priceLabel.setSingleLine(false);
        priceLabel.setAlign(Align.right);
        priceLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall);
        priceLabel.setTopPadding(0);
        priceLabel.setBottomPadding(0);
        priceLabel.setColor(Color.BLACK);
        priceLabel.setCenterVertically(true);

        collectRewardButton = new Button(engine, 0, 0, 1, 1, false);
        collectRewardButton.setTexture(engine.game.assetProvider.buttonShaded);
        collectRewardButton.setColor(Color.GREEN);
        collectRewardButton.setWobbleReact(true);
        collectRewardButton.setLabel("Buy");
        collectRewardButton.setTextAlignment(Align.center);

        Rectangle mainBounds = pane.drawBounds;

        // The first row height is 16% of pane width; updateUi later replaces it with mindim *
        // 0.14.
        float height = mainBounds.width * 0.16f;
        float y = mainBounds.y;

        age = 0;
        tweenedX = 0;
        tweenedY = 0;
        tweenAlpha = 0;
        marginBounds.set(mainBounds.x, y, mainBounds.width, height);
        marginX = mainBounds.width * 0.02f;
        marginY = engine.mindim * 0.008f;

        depressed = false;
        buttons = new ArrayList<Button>();

        drawBounds.set(mainBounds.x + marginX, y + marginY, mainBounds.width - marginX*2, height - marginY*2);

        minHeight = engine.mindim * 0.084f;

        sound = engine.game.assetProvider.buttonSound;

        extraTargetHeight = engine.mindim * 0.11f;

        // The expand area sits directly below the row, and extraDrawBounds starts at zero height
        // on the row's bottom edge.
        extraTargetBounds.set(drawBounds.x + marginX, drawBounds.y - extraTargetHeight, drawBounds.width - marginX*2, extraTargetHeight);
        extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0);

        titleLabel.setContent(title);

        softCurWidget = new CurrencyWidget(engine, true);

        initExtra();
    }

    @Override
    public void initExtra() {

    }

    @Override
    public void onOpenClicked() {
        if (isOpen) {
            close();
        } else {
            open();
        }

        // The sound plays on both opening and closing.
        AssetProvider assets = engine.game.assetProvider;
        assets.playSound(assets.buttonSound, assets.getDefaultSlideVolume());
    }

    @Override
    public void open() {
        super.open();
    }

    @Override
    public void renderCachebles(SpriteBatch batch, float deltaTime) {

    }

    @Override
    public void render(SpriteBatch batch, float deltaTime) {
        collectRewardButton.render(batch, deltaTime);
        softCurWidget.render(batch, deltaTime, 1);
    }

    @Override
    public synchronized void renderShapes(SpriteBatch batch, float deltaTime) {

        age += deltaTime;
        // The tween finishes in about a third of a second: at deltaTime 0.016 it gains 0.048 per
        // frame and reaches 1 after about 21 frames. Until then the scroller is asked for another
        // UI update each frame.
        tweenAlpha += deltaTime * 3;
        if (tweenAlpha > 1) tweenAlpha = 1;
        else parentPane.parentScroller.scheduleUiUpdate();

        float wobble = 1;
        if (tweenAlpha < 1 && tweenAlpha > 0.5f) {
            float percentage = tweenAlpha - 0.5f;
            wobble += -(float)Math.cos(6.285f*percentage) * engine.mindim*0.1f;
        }

        // The offset shrinks linearly to zero; at tweenAlpha 0.5 in landscape the row is shifted
        // right by 0.145 * mindim and up by 0.04 * mindim, while portrait slides it in from below.
        if (engine.landscape) {
            tweenedX = 0 + (1-tweenAlpha) * engine.mindim * 0.29f;
            tweenedY = 0 + (1-tweenAlpha) * engine.mindim * 0.08f;
        }
        else {
            tweenedX = 0 + (1-tweenAlpha) * engine.mindim * 0.05f;
            tweenedY = 0 - (1-tweenAlpha) * engine.mindim * 0.23f;
        }

        ShapeHelper s = engine.shapeHelper;
        // The background fades in by multiplying the pane's modAlpha by tweenAlpha.
        s.drawRoundedRectMid(batch, bgColor.r, bgColor.g, bgColor.b, 1, drawBounds.x + tweenedX, drawBounds.y + tweenedY, drawBounds.width, drawBounds.height, engine.mindim * 0.02f, modAlpha * tweenAlpha);
    }

    @Override
    public void renderText(SpriteBatch batch, float deltaTime) {
        if (!priceLabelSet) {
            // The check repeats every frame until localPrice is non-null and non-empty, and is
            // skipped for good after that.
            if (storePurchasable.localPrice != null && storePurchasable.localPrice.length() > 0) {
                priceLabel.setContent(storePurchasable.localPrice);
                priceLabelSet = true;
            }
        }
        titleLabel.render(batch, deltaTime, tweenAlpha * modAlpha);
        priceLabel.render(batch, deltaTime, tweenAlpha * modAlpha);
        // The shared font's color is set right before the button text is drawn, so the Buy label
        // is white and fades with the same alpha.
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, tweenAlpha * modAlpha);
        collectRewardButton.renderText(batch, engine.game.assetProvider.fontMain, 0.62f, engine.game.assetProvider.fontScaleSmall);
    }

    @Override
    public void updateInput() {
        // While the scroller reports scrolling, presses are ignored and the pressed state is
        // cleared.
        if (probablyScrolling) {
            depressed = false;
            return;
        }

        // A Buy press starts a purchase attempt and clears the row's pressed state; the row's own
        // checkInput is still evaluated afterwards.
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

        float height = engine.mindim * 0.14f;

        // y is the row's top edge, so the row extends downward by height.
        float fullY = y - height;

        drawBounds.set(x + marginX, fullY + marginY, width - marginX*2, height);
        marginBounds.set(x, fullY, width, height + marginY*2);
        extraTargetBounds.set(marginBounds.x + drawBounds.width*0.02f, drawBounds.y - extraTargetHeight, parentPane.drawBounds.width*1.1f, extraTargetHeight);
        // fullBounds covers the row plus whatever height the expand area currently has.
        fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height + extraDrawBounds.height);

        // The title takes the upper half and the price the lower half, both starting 16% in to
        // leave room for the widget at 3%; with a 500-wide row the labels start at x+80, the
        // widget at x+15 and the button at x+400.
        titleLabel.setPosition(drawBounds.x + drawBounds.width*0.16f, drawBounds.y + drawBounds.height*0.5f);
        priceLabel.setPosition(drawBounds.x + drawBounds.width*0.16f, drawBounds.y + drawBounds.height*0.0f);

        collectRewardButton.set(drawBounds.x + drawBounds.width*0.8f, drawBounds.y + drawBounds.height * 0.2f);
        softCurWidget.setPos(drawBounds.x + drawBounds.width*0.03f, drawBounds.y + drawBounds.height*0.22f);

        if (!labelSizeSet) {
            titleLabel.setSize(drawBounds.width * 0.6f, drawBounds.height * 0.5f);
            priceLabel.setSize(drawBounds.width * 0.50f, drawBounds.height * 0.5f);
            // Only the size changes here; the button keeps the position set just above, with a
            // width of 14% of the row.
            collectRewardButton.set(collectRewardButton.bounds.x, collectRewardButton.bounds.y, drawBounds.width*0.14f, drawBounds.height * 0.7f);
            softCurWidget.setSize(drawBounds.height*0.56f, drawBounds.height*0.56f);
            labelSizeSet = true;
        }
    }
}
