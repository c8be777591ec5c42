/*
 * Renders one StorePurchasable as a shop card: a title near the top, a gem or soft-currency
 * sprite, the purchasable's own image in pBounds, a gold foil frame, and a purchase button with
 * the local price drawn over it. init must run before activate, because usersOnlineSprite and
 * purchase are created there and activate and cancelDepressedInput use them. activate sets the
 * title text at once, while the price fills in later in renderText once localPrice arrives. A
 * purchase tap calls storeManager.attemptPurchase only for hard-currency items.
 */
package com.briradex.engine.ui.cards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

public class HardCurPurchasableCard extends CardBase {

    public StoreManager.StorePurchasable storePurchasable;
    Button purchase;
    private float avWidth;

    Label priceLabel;
    Label charmCountLabel;
    Color replyCountColor = new Color(0f, 0.6f, 0f, 1f);

    boolean usernameLabelSet;
    boolean priceLabelSet;

    float settingFontSize;
    float intermediate;

    Sprite usersOnlineSprite;
    float uOnlineSpriteRatio;

    Rectangle pBounds = new Rectangle(0f, 0f, 1f, 1f);

    float sideFoilW, topFoilH;

    /**
     * The price label wraps onto several lines, uses dark text and has no side padding, since it
     * sits inside the purchase button. The buttons and sprites are created in init instead.
     */
    public HardCurPurchasableCard(EngineController engine, CardTable table) {
        super(engine, table);

        priceLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        priceLabel.setSingleLine(false);
        priceLabel.setColor(new Color(0.1f, 0.1f, 0.1f, 1f));
        priceLabel.setAlign(Align.center);
        priceLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.7f);
        priceLabel.setSidePadding(engine.mindim * 0.0f); // hard code
        priceLabel.setCenterVertically(true);

        charmCountLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 0.86f);
        charmCountLabel.setSingleLine(true);
        charmCountLabel.setColor(Color.WHITE);
        charmCountLabel.setAlign(Align.center);
        charmCountLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        charmCountLabel.setSidePadding(engine.mindim * 0.008f); // hard code
        charmCountLabel.setCenterVertically(true);




    }

    /**
     * Wobble intensity is 0.2 on both axes; open calls this method each time the card opens.
     */
    private void wobbleButton() {
        purchase.setWobbleReact(true);
        purchase.setWobbleReactIntensityX(0.2f);
        purchase.setWobbleReactIntensityY(0.2f);
    }

    /**
     * priceLabelSet is cleared so renderText reloads localPrice. The title, by contrast, is filled
     * here and titleLabelSet is set to true, so the base class's lazy fill is skipped. For
     * example, targetWidth 300 gives a 159-wide price label and a 60-wide count label.
     */
    public void activate(StoreManager.StorePurchasable storePurchasable) {
        this.storePurchasable = storePurchasable;
        titleLabelSet = false;
        usernameLabelSet = false;
        priceLabelSet = false;
        priceLabel.setSizeForceResize(targetWidth * 0.53f, targetHeight * 0.16f);
        charmCountLabel.setSizeForceResize(targetWidth * 0.2f, targetHeight * 0.15f);
        super.activate(storePurchasable.getOrderId(), engine.specializer.currencyCordBgColor);
        titleLabel.setSingleLine(false);
        titleLabel.setSizeForceResize(targetWidth * 0.944f, targetHeight * 0.14f);
        titleLabel.setTopPadding(0f);
        titleLabel.setBottomPadding(0f);
        titleLabel.setSidePadding(0f);
        titleLabelSet = true;
        titleLabel.setColor(Color.WHITE);
        titleLabel.setMaxFontScale(engine.game.assetProvider.fontScaleSmall * 0.95f);
        titleLabel.setAlign(Align.center);
        // Concatenating with "" turns a null name into the text "null" instead of passing null.
        titleLabel.setContent(storePurchasable.name+"");
        SmartLog.log("setting card title label: "+titleLabel.getContent());
        topSprite.setRegion(engine.game.assetProvider.shopButtonInside);

        // Only the card with orderId 3 gets the featured background colour; every other card uses
        // the normal currency background colour.
        if (orderId == 3) {
            topSprite.setColor(engine.specializer.currencyCardFeaturedColor);
        } else {
            topSprite.setColor(engine.specializer.currencyCordBgColor);
        }


        if (storePurchasable.is_hard_currency) {
            usersOnlineSprite.setRegion(engine.game.assetProvider.shopGemPile);
        } else {
            usersOnlineSprite.setRegion(engine.game.assetProvider.softCur);
        }


    }

    @Override
    public void cancelDepressedInput() {
        super.cancelDepressedInput();
        purchase.depressed = false;
    }

    @Override
    public void checkImageAssigned() {
    }

    @Override
    public void deActivate() {
        super.deActivate();
    }

    @Override
    public void flip() {
    }

    @Override
    public void init() {
        super.init();

        // The sprite starts on the gem pile, and activate swaps its region by currency type. The
        // ratio comes from the onlineUsers region, so a 64x32 region gives 2.0.
        usersOnlineSprite = new Sprite(engine.game.assetProvider.shopGemPile);
        usersOnlineSprite.setColor(Color.WHITE);
        uOnlineSpriteRatio = (float)engine.game.assetProvider.onlineUsers.getRegionWidth() / (float)engine.game.assetProvider.onlineUsers.getRegionHeight();

        // The 1x1 bounds are replaced every frame in updateUIChange.
        purchase = new Button(engine,0f,0f, 1f, 1f, false);
        purchase.setTexture(engine.game.assetProvider.shopButtonInside);
        purchase.setColor(engine.specializer.currencyCardButtonColor);
        purchase.setWobbleReact(true);
        purchase.setSound(engine.game.assetProvider.buttonSound);

        settingFontSize = engine.game.assetProvider.fontScaleSmall * 1f;
    }

    @Override
    public void open() {
        super.open();
        wobbleButton();
    }

    @Override
    public void render(SpriteBatch batch, float delta, float slideOffset, float alpha) {
        if (!active) return;
        if (!inTableBounds) return;
        checkImageAssigned();
        batch.setColor(1f, 1f, 1f, 1f);
        super.renderNoBg(batch, delta, slideOffset, alpha);

        // draw the gems
        if (storePurchasable != null) {
            if (storePurchasable.image != null) {
                if (storePurchasable.image.isLoaded) {
                    storePurchasable.image.render(batch, delta, pBounds.x + (pBounds.width - storePurchasable.image.getWidthOverHeight() * pBounds.height) * 0.5f, pBounds.y, pBounds.height * storePurchasable.image.getWidthOverHeight(), pBounds.height, alpha);
                }
            }
        }


        // draw inner frame
        batch.setColor(1f,1f,1f,alpha);
        // Foil thickness scales with the card: the sides take 12.9% of its width and the top and
        // bottom 5% of its height. The top and bottom strips span 96% of the width from a 2%
        // inset.
        sideFoilW = 0.129f * bounds.width;
        topFoilH = 0.05f * bounds.height;
        batch.draw(engine.game.assetProvider.goldBoxTop, bounds.x + bounds.width * 0.02f, bounds.y + topFoilH, bounds.width * 0.96f, -topFoilH); // negative height draws the texture flipped vertically
        batch.draw(engine.game.assetProvider.goldBoxTop, bounds.x + bounds.width * 0.02f, (bounds.y + bounds.height) - topFoilH, bounds.width * 0.96f, topFoilH);
        batch.draw(engine.game.assetProvider.goldBoxSide, bounds.x, bounds.y, sideFoilW, bounds.height);
        // A negative width mirrors the side texture horizontally, ending at the card's right edge.
        batch.draw(engine.game.assetProvider.goldBoxSide, bounds.x + bounds.width, bounds.y, -sideFoilW, bounds.height);


        // draw card name bg highlight
        titleLabel.renderBg(batch, delta, alpha * 0.8f);



    }



    @Override
    public void renderButtons(SpriteBatch batch, float delta, float slideOffset, float alpha) {
        if (!active) return;
        if (!inTableBounds) return;
        super.renderButtons(batch, delta, slideOffset, alpha);
        // The gilded border is drawn after the button, with the batch reset to opaque white so the
        // alpha used for the button does not fade it.
        if (widthAlpha > 0.2f) {
            if (!flippedToBack) {
                purchase.renderWithAlpha(batch, delta, alpha);
                batch.setColor(1f,1f,1f,1f);
                purchase.renderGildedBorder(batch, delta);
            }
        }


    }


    @Override
    public void renderText(SpriteBatch batch, float delta, float slideOffset, float alpha) {
        if (!active) return;
        if (!inTableBounds) return;
        super.renderText(batch, delta, slideOffset, alpha);
        if (widthAlpha > 0.2f) {
            if (!flippedToBack && storePurchasable != null) {
                // load the price label
                if (!priceLabelSet) {
                    if (storePurchasable.localPrice != null) {
                        if (storePurchasable.localPrice.length() > 0) {
                            priceLabel.setContent(storePurchasable.localPrice);
                            priceLabelSet = true;
                        }
                    }

                }
                priceLabel.render(batch, delta, alpha);
            }

        }
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        avWidth = width * 0.2f;
    }

    @Override
    public void updateExtraButtons(float delta) {
        super.updateExtraButtons(delta);
        float h = bounds.height;
    }

    @Override
    public void updateFlip(float delta) {
        super.updateFlip(delta);
        if (flipAlpha > 1f) {
            if (flippedToBack) {
                // actually flipped around
                more.setWobbleReact(true);
                purchase.setWobbleReact(true);
            } else {
                purchase.setWobbleReact(true);
                more.setWobbleReact(true);
            }
        }
    }

    @Override
    public void updateInput(float delta) {
        if (!active) return;
        if (!inTableBounds) return;
        super.updateInput(delta);

        // A purchase tap always returns, so the card tap is not processed that frame. A
        // soft-currency purchasable does nothing on that tap. While the button is held, card input
        // is skipped as well.
        if (!flippedToBack) {
            if (purchase.checkInput()) {
                if (storePurchasable.is_hard_currency) {
                    engine.storeManager.attemptPurchase(storePurchasable);
                }
                return;
            }

            if (purchase.depressed) return;
        }

        // the card itself was clicked on
        if (checkInput()) {
            if (!more.depressed) {

            }

        }
    }

    @Override
    public void updateUIChange(float delta, float slideOffset, float alpha) {
        if (!active) return;
        super.updateUIChange(delta, slideOffset, alpha);
        topSprite.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);

        // image wider than the card fills the width, otherwise it fills the height
        if (hasImage) {
            // With bounds 200x300 and a ratio of 0.5, the else branch gives width 150 with
            // intermediate 25. In the fill-width case, height is width / ratio. Both cases raise
            // the image by 15% of the card height.
            if (sourceImageWidthHeightRatio > boundsWidthToHeightRatio) {
                // fill width
                intermediate = 0f;
                topSpriteImage.setBounds(bounds.x, bounds.y + 0.00f * bounds.height + bounds.height * 0.15f, bounds.width, bounds.width / sourceImageWidthHeightRatio);
            } else {
                // fill height
                intermediate = (bounds.width - (bounds.height * sourceImageWidthHeightRatio)) * 0.5f;
                // offset by the intermediate value
                topSpriteImage.setBounds(bounds.x + intermediate, bounds.y + bounds.height * 0.15f, bounds.height * sourceImageWidthHeightRatio, bounds.height);
            }
        }
        charmCountLabel.setPosition(bounds.x + bounds.width - charmCountLabel.getWidth(), bounds.y);

        // Both sprite dimensions derive from the card width, so the pile keeps a 0.6 : 0.45 shape
        // whatever the card height.
        usersOnlineSprite.setPosition(bounds.x + bounds.width * 0.2f, bounds.y + bounds.height * 0.3f);
        usersOnlineSprite.setSize(bounds.width * 0.6f, bounds.width * 0.45f);

        // A 2.8% inset plus the 94.4% width set in activate leaves equal 2.8% margins on both
        // sides.
        titleLabel.setPosition(bounds.x + bounds.width * 0.028f, bounds.y + bounds.height * 0.77f);

        // The image area spans 27% to 72% of the card height and the purchase button 7% to 25%,
        // leaving a gap between them. The price label is then inset 5% into the button's bounds,
        // which were just set.
        pBounds.set(bounds.x + bounds.width * 0.2f, bounds.y + bounds.height * 0.27f, bounds.width * 0.6f, bounds.height * 0.45f);
        purchase.set(bounds.x + bounds.width * 0.2f, bounds.y + bounds.height * 0.07f, bounds.width * 0.6f, bounds.height * 0.18f, false);
        priceLabel.setPosition(purchase.bounds.x + purchase.bounds.width * 0.05f, purchase.bounds.y + purchase.bounds.height * 0.05f);
    }
}
