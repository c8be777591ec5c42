/*
 * Draws and drives a shop card for an item bought with the in-game hard currency. activate binds a
 * store wrapper and sizes the labels against the base card's target size. updateUIChange then lays
 * out the picture area, title, purchase button, price label and gem icon as fractions of the
 * current bounds. The three render passes draw, in turn, the picture and gold frame, the button
 * with its gem, and the price text. updateInput compares the user's hard currency balance with the
 * item's cost before asking the network manager to buy it, and otherwise plays a sound and shows
 * an alert.
 */
package com.briradex.engine.ui.cards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Label;

public class InternalCurrencyPurchasableCard extends CardBase {
    /**
     * Wrapper bound by activate; render and renderText skip drawing item content while it is null.
     */
    public StoreManager.InternalCurrencyPurchasableWrapper storePurchasable;
    Sprite usersOnlineSprite;
    float uOnlineSpriteRatio;
    private float avWidth;
    Label charmCountLabel;
    Color replyCountColor = new Color(0f, 0.6f, 0f, 1f);
    /**
     * Area the item picture is fitted into. It starts as a unit rectangle and is recomputed from
     * bounds in updateUIChange.
     */
    Rectangle pBounds = new Rectangle(0f, 0f, 1f, 1f);
    Label priceLabel;
    Sprite gemSprite;
    /**
     * Gem icon side length. activate sets it to 57% of the price label height, and updateUIChange
     * reuses it to place the icon vertically.
     */
    float gemWidth;
    /**
     * True once renderText has written the cost into priceLabel. renderButtons draws the gem only
     * after that, because the gem's x position depends on the rendered text width.
     */
    boolean priceLabelSet;
    Button purchase;
    boolean usernameLabelSet;
    float intermediate;
    float sideFoilW;
    float topFoilH;

    /**
     * The labels are built once here. Their sizes are given later in activate, since those depend
     * on the base card's target dimensions.
     */
    public InternalCurrencyPurchasableCard(EngineController engine,
                                           CardTable cardTable) {
        super(engine, cardTable);

        this.priceLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        this.priceLabel.setSingleLine(false);
        this.priceLabel.setColor(new Color(0.1f, 0.1f, 0.1f, 1f));
        this.priceLabel.setAlign(1);
        this.priceLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.7f);
        this.priceLabel.setSidePadding(engine.mindim * 0.008f);
        this.priceLabel.setCenterVertically(true);

        gemSprite = new Sprite(engine.assets.hardCur);

        this.charmCountLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 0.86f);
        this.charmCountLabel.setSingleLine(true);
        this.charmCountLabel.setColor(Color.WHITE);
        this.charmCountLabel.setAlign(1);
        this.charmCountLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        this.charmCountLabel.setSidePadding(engine.mindim * 0.008f);
        this.charmCountLabel.setCenterVertically(true);
    }

    @Override
    public void init() {
        super.init();

        this.usersOnlineSprite = new Sprite(engine.game.assetProvider.shopGemPile);
        this.usersOnlineSprite.setColor(Color.WHITE);
        uOnlineSpriteRatio = (float) engine.game.assetProvider.onlineUsers.getRegionWidth() / (float) engine.game.assetProvider.onlineUsers.getRegionHeight();

        this.purchase = new Button(engine, 0f, 0f, 1f, 1f, false);
        this.purchase.setTexture(engine.game.assetProvider.shopButtonInside);
        this.purchase.setColor(this.engine.specializer.currencyCardButtonColor);
        this.purchase.setWobbleReact(true);
        settingFontSize = engine.game.assetProvider.fontScaleSmall * 1f;
    }

    @Override
    public void cancelDepressedInput() {
        super.cancelDepressedInput();
        this.purchase.depressed = false;
    }

    @Override
    public void render(SpriteBatch batch, float delta, float slideOffset, float alpha) {

        // pre-reqs
        if (!active) return;
        if (!inTableBounds) return;
        checkImageAssigned();

        batch.setColor(1, 1, 1, 1);
        super.renderNoBg(batch, delta, slideOffset, alpha);

        // The picture keeps its aspect ratio at full pBounds height and is centred horizontally.
        // With pBounds 60 wide, 45 high and a ratio of 1, it is drawn 45 wide, starting 7.5 in
        // from pBounds.x.
        if (storePurchasable != null && storePurchasable.image != null && storePurchasable.image.isLoaded) {
            GenericCacheableImage i = storePurchasable.image;
            i.render(batch, delta, pBounds.x + (pBounds.width - (i.getWidthOverHeight() * pBounds.height)) * 0.5f, pBounds.y, pBounds.height * storePurchasable.image.getWidthOverHeight(), pBounds.height, alpha);
        }

        batch.setColor(1, 1, 1, alpha);
        // Foil sizes follow the current bounds on every frame. On a card 100 wide and 200 high,
        // the sides are 12.9 wide and the top and bottom strips 10 high.
        sideFoilW = bounds.width * 0.129f;
        topFoilH = bounds.height * 0.05f;
        // Drawn from y plus the strip height with a negative height, the bottom strip covers the
        // band at bounds.y but vertically mirrored. The right side strip below uses a negative
        // width in the same way.
        batch.draw(engine.game.assetProvider.goldBoxTop, bounds.x + bounds.width * 0.02f, bounds.y + topFoilH, bounds.width * 0.96f, -topFoilH);
        batch.draw(engine.game.assetProvider.goldBoxTop, bounds.x + bounds.width * 0.02f, bounds.y + bounds.height - topFoilH, bounds.width * 0.96f, topFoilH);

        batch.draw(engine.game.assetProvider.goldBoxSide, bounds.x, bounds.y, sideFoilW, bounds.height);
        batch.draw(engine.game.assetProvider.goldBoxSide, bounds.x + bounds.width, bounds.y, -sideFoilW, bounds.height);

        this.titleLabel.renderBg(batch, delta, alpha * 0.8f);
    }

    @Override
    public void renderButtons(SpriteBatch batch, float delta, float slideOffset, float alpha) {
        // pre-reqs
        if (!active) return;
        if (!inTableBounds) return;

        super.renderButtons(batch, delta, slideOffset, alpha);

        // purchase button, front side only
        if (widthAlpha > 0.2f && !flippedToBack) {

            this.purchase.render(batch, delta);
            batch.setColor(1, 1, 1, 1);
            this.purchase.renderGildedBorder(batch, delta);
            if (priceLabelSet) {
                // Places the gem left of the centred price text. Label centre minus half the
                // rendered text width gives where the text starts; a gap of 1.6% of the smaller
                // screen dimension and the gem width are then subtracted. For a label at x 10, 100
                // wide, with 40 of text, the text starts at 40 and the gem ends that gap before
                // it.
                gemSprite.setX(priceLabel.getX() + (priceLabel.getWidth() * 0.5f) - (priceLabel.getRenderWidth() * 0.5f) - (engine.mindim * 0.016f) - gemSprite.getWidth());
                gemSprite.draw(batch, 1f);
            }
        }
    }

    @Override
    public void renderText(SpriteBatch batch, float delta, float slideOffset, float alpha) {
        // pre-reqs
        if (!active) return;
        if (!inTableBounds) return;

        // text
        super.renderText(batch, delta, slideOffset, alpha);

        if (widthAlpha > 0.2f && !flippedToBack) {
            if (storePurchasable != null) {
                storePurchasable.name.length();
                // The cost is written only while priceLabelSet is false and only when it is
                // positive. A zero cost leaves the label content unchanged and keeps the gem from
                // being drawn.
                if (!priceLabelSet && storePurchasable.hard_cur_cost > 0) {
                    priceLabel.setContent(storePurchasable.hard_cur_cost + "");
                    priceLabelSet = true;
                }
                priceLabel.render(batch, delta, alpha);
            }
        }
    }

    public void activate(StoreManager.InternalCurrencyPurchasableWrapper w) {
        storePurchasable = w;

        usernameLabelSet = false;
        titleLabelSet = false;

        // The price label takes 53% of the target width and 16% of its height. The gem is sized
        // from that height, so these lines must come in this order.
        this.priceLabel.setSizeForceResize(targetWidth * 0.53f, targetHeight * 0.16f);
        gemWidth = priceLabel.getHeight() * 0.57f;
        gemSprite.setSize(gemWidth, gemWidth);

        this.charmCountLabel.setSizeForceResize(targetWidth * 0.2f, targetHeight * 0.15f);

        // The base activation receives the wrapper's featured order and the currency card
        // background colour. The title label is configured after it returns.
        super.activate(w.featured_order, engine.specializer.currencyCordBgColor);

        this.titleLabel.setSingleLine(false);
        this.titleLabel.setSizeForceResize(targetWidth * 0.944f, targetHeight * 0.14f);
        this.titleLabel.setTopPadding(0f);
        this.titleLabel.setBottomPadding(0f);
        this.titleLabel.setSidePadding(0f);
        titleLabelSet = true;

        this.titleLabel.setColor(Color.WHITE);
        this.titleLabel.setMaxFontScale(engine.game.assetProvider.fontScaleSmall * 0.95f);
        this.titleLabel.setAlign(1);
        this.titleLabel.setContent("" + w.name);
        SmartLog.log("setting card title label: " + titleLabel.getContent());

        topSprite.setRegion(engine.game.assetProvider.shopButtonInside);
        topSprite.setColor(engine.specializer.currencyCordBgColor);

        this.usersOnlineSprite.setRegion(engine.game.assetProvider.softCur);
    }

    @Override
    public void deActivate() {
        super.deActivate();
    }

    /**
     * Turns on the purchase button's wobble reaction with an intensity of 0.2 on both axes; open
     * calls it.
     */
    private void wobbleButton() {
        this.purchase.setWobbleReact(true);
        this.purchase.setWobbleReactIntensityX(0.2f);
        this.purchase.setWobbleReactIntensityY(0.2f);
    }

    @Override
    public void open() {
        super.open();
        wobbleButton();
    }

    @Override
    public void checkImageAssigned() {
    }

    float settingFontSize;

    @Override
    public void updateUIChange(float delta, float slideOffset, float alpha) {
        if (!active) return;
        super.updateUIChange(delta, slideOffset, alpha);

        topSprite.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);

        if (hasImage) {
            // When the source picture is proportionally wider than the bounds, it fills the width
            // and its height follows from the ratio. Otherwise it fills the height and is centred
            // horizontally: for bounds 100 by 150 and a ratio of 0.5, this gives a width of 75 and
            // an inset of 12.5. In both cases the picture sits 15% of the height above the bottom
            // edge.
            if (sourceImageWidthHeightRatio > boundsWidthToHeightRatio) {
                intermediate = 0f;
                topSpriteImage.setBounds(bounds.x, bounds.y + intermediate + (bounds.height * 0.15f), bounds.width, bounds.width / sourceImageWidthHeightRatio);
            } else {
                intermediate = (bounds.width - (bounds.height * sourceImageWidthHeightRatio)) * 0.5f;
                topSpriteImage.setBounds(bounds.x + intermediate, bounds.y + (bounds.height * 0.15f), bounds.height * sourceImageWidthHeightRatio, bounds.height);
            }
        }

        // Anchors the charm count label to the card's bottom right corner.
        charmCountLabel.setPosition(bounds.x + bounds.width - charmCountLabel.getWidth(), bounds.y);

        usersOnlineSprite.setPosition(bounds.x + bounds.width * 0.2f, bounds.y + bounds.height * 0.3f);
        usersOnlineSprite.setSize(bounds.width * 0.6f, bounds.width * 0.45f);
        // The picture area spans the middle 60% of the width and runs from 27% to 72% of the
        // height. That places it between the purchase button (7% to 25%) and the title at 77%.
        pBounds.set(bounds.x + bounds.width * 0.2f, bounds.y + bounds.height * 0.27f, bounds.width * 0.6f, bounds.height * 0.45f);

        this.titleLabel.setPosition(bounds.x + bounds.width * 0.028f, bounds.y + bounds.height * 0.77f);

        this.purchase.set(bounds.x + bounds.width * 0.2f, bounds.y + bounds.height * 0.07f, bounds.width * 0.6f, bounds.height * 0.18f, false);
        // The price label is inset 8% from the button's left edge and 5% from its bottom. The gem
        // starts at the label's left edge until renderButtons moves its x next to the text.
        this.priceLabel.setPosition(purchase.bounds.x + purchase.bounds.width * 0.08f, purchase.bounds.y + purchase.bounds.height * 0.05f);
        // Subtracting 55% rather than 50% of the gem size puts the icon's centre slightly below
        // the label's vertical middle.
        this.gemSprite.setPosition(priceLabel.getX(), priceLabel.getY() + (priceLabel.getHeight() * 0.5f) - (gemWidth * 0.55f));
    }

    @Override
    public void updateFlip(float dt) {
        super.updateFlip(dt);
        // Once the flip animation passes its end value, both the more and purchase buttons get
        // their wobble reaction enabled, whichever face is showing.
        if (flipAlpha > 1f) {
            if (flippedToBack) {
                more.setWobbleReact(true);
                purchase.setWobbleReact(true);
            } else {
                purchase.setWobbleReact(true);
                more.setWobbleReact(true);
            }
        }
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        avWidth = width * 0.2f;
    }

    @Override
    public void updateExtraButtons(float dt) {
        super.updateExtraButtons(dt);
        float cy = bounds.height;
    }

    @Override
    public void updateInput(float dt) {
        // pre-reqs
        if (!active) return;
        if (!inTableBounds) return;

        super.updateInput(dt);

        if (!flippedToBack) {
            // A press compares the balance with the cost. An equal or larger balance sends the
            // purchase to the network manager; a smaller one plays the not-enough sound and shows
            // the localized alert.
            if (this.purchase.checkInput()) {
                if (engine.storeManager.getUserHardCurrencyCount() < storePurchasable.hard_cur_cost) {
                    engine.game.assetProvider.playSound(engine.game.assetProvider.shopNotEnoughHardCur, 1f);
                    engine.alertManager.alert(engine.languageManager.getLang("ALERT_NOT_ENOUGH_GEMS"));
                } else {
                    engine.netManager.internalCurrencyPurchase(storePurchasable);
                }
            }
            // While the purchase button is held, the card's own input check is skipped so one
            // press does not reach both. On the back face the purchase button is not checked at
            // all.
            if (this.purchase.depressed) return;
        }
        if (checkInput()) {

            boolean childActive = more.depressed;
        }
    }

    @Override
    public void flip() {
    }
}
