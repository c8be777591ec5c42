/*
 * Shows one ScrollingCacheableWrapper as a reusable card in a CardTable. The front face has its
 * image fitted into the card, its name over a dark pane and a star button; the back face has three
 * bubble buttons plus the star. activate binds a wrapper and resets the per-use flags, and
 * checkImageAssigned copies the loaded image onto the sprite. updateUIChange and
 * updateExtraButtons lay out the sprites and buttons from bounds, and the render methods draw only
 * while the card is active and inside the table bounds. updateInput routes a card touch by the
 * wrapper's kind flags to the store manager, network manager or an alert, then notifies an
 * optional listener.
 */
package com.briradex.engine.ui.cards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.StoreManager;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.assets.ScrollingCacheableWrapper;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

/**
 * Grid card that shows one ScrollingCacheableWrapper. The front face shows its image, name and the
 * star. The back face shows three stacked buttons and the star.
 */
public class CacheableWrapperCard extends CardBase {

    /**
     * Set by activate and cleared by deActivate; the draw and touch paths read its name, colors,
     * id and kind flags.
     */
    public ScrollingCacheableWrapper scrollingCacheableWrapper;
    private float avWidth;

    boolean usernameLabelSet;

    /**
     * Single-line name label, resized in activate to the full card width and 14% of its height.
     */
    Label unameLabel;

    /**
     * Scratch margin from updateUIChange that centres the fitted image along its shorter axis.
     */
    float intermediate;

    /**
     * Base font scale handed to the three back-face buttons when init builds their labels.
     */
    float settingFontSize;

    Button star;
    Button report;
    Button share;
    Button settings;

    Color replyCountColor = new Color(0, 0.6f, 0, 1.0f);

    public CacheableWrapperCard(EngineController _engine, CardTable _table) {
        super(_engine, _table);

        // The minimum scale of 70% of the extra-small scale lets a long single-line name shrink to
        // fit. The side padding is 0.8% of the engine's mindim.
        unameLabel = new Label(engine,engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        unameLabel.setSingleLine(true);
        unameLabel.setColor(Color.WHITE);
        unameLabel.setAlign(Align.left);
        unameLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.7f);
        unameLabel.setSidePadding(engine.mindim * 0.008f);
        unameLabel.setCenterVertically(true);
    }

    /**
     * Binds a wrapper to this pooled card and resets the state the previous wrapper left behind.
     * The title label is configured after super.activate, so these settings apply on top of
     * whatever that call sets.
     */
    public void activate(ScrollingCacheableWrapper _sw) {

        this.scrollingCacheableWrapper = _sw;

        // With the flag cleared, renderText copies the new wrapper's name on its next front-face
        // pass.
        titleLabelSet = false;
        usernameLabelSet = false;
        // Restores white because an earlier wrapper's color may still tint the sprite.
        if (topSpriteImage != null) {
            topSpriteImage.setColor(Color.WHITE);
        }
        topSpriteImageColor = Color.WHITE;
        unameLabel.setSizeForceResize(targetWidth * 1.0f, targetHeight * 0.14f);

        // Passes the wrapper's orderId and a random color from the specializer to the base card.
        super.activate(scrollingCacheableWrapper.orderId, engine.specializer.getRandomColor());

        titleLabel.setSingleLine(false);
        // The multi-line title box spans the full width and 22% of the height, so a 200x300 card
        // gives a 200x66 box.
        titleLabel.setSizeForceResize(1.0f * targetWidth, 0.22f * targetHeight);
        titleLabel.setAlign(Align.left);

        this.scrollingCacheableWrapper = _sw;

    }

    /**
     * Also releases the four extra buttons, so none of them stays in its pressed state.
     */
    @Override
    public void cancelDepressedInput() {
        super.cancelDepressedInput();
        star.depressed = false;
        share.depressed = false;
        report.depressed = false;
        settings.depressed = false;
    }

    /**
     * Can be called repeatedly. It returns early when the card is inactive, the image is already
     * assigned, or there is no wrapper or cacheable.
     */
    @Override
    public void checkImageAssigned() {

        if (!active) return;

        if (imageAssignedToSprite) {
            return;
        } else if (scrollingCacheableWrapper == null) {
            return;
        } else if (scrollingCacheableWrapper.cacheable == null) {
            return;
        }

        // hasImage is set once a cacheable exists, even before it has loaded. The region, tint and
        // ratio are copied only once isLoaded is true.
        hasImage = true;

        Cacheable info = scrollingCacheableWrapper.cacheable;

        if (info.isLoaded && info != null) {

            topSpriteImage.setRegion(info.getRegion());
            // A wrapper color tints the image and is kept in topSpriteImageColor; without one the
            // tint is white and the white set in activate stays.
            if (scrollingCacheableWrapper.color != null) {
                topSpriteImage.setColor(scrollingCacheableWrapper.color);
                topSpriteImageColor = scrollingCacheableWrapper.color;
            } else {
                topSpriteImage.setColor(Color.WHITE);
            }
            imageAssignedToSprite = true;
            // Asks the table to lay out again, and stores the image ratio that updateUIChange uses
            // to fit it.
            table.keepUpdatingUI();
            sourceImageWidthHeightRatio = scrollingCacheableWrapper.cacheable.getWidthOverHeight();
        }

    }

    @Override
    public void deActivate() {
        super.deActivate();
        // Dropping the wrapper frees the card for the next activate.
        this.scrollingCacheableWrapper = null;
    }

    @Override
    public void flip() {

    }

    @Override
    public void init() {
        super.init();

        // Buttons are made at the origin with unit size; the real bounds come from updateUIChange
        // for the star and from updateExtraButtons for the others.
        star = new Button(engine, 0, 0, 1.0f, 1.0f, true);
        star.setTexture(engine.game.assetProvider.happyFaceEmpty);
        star.setColor(Color.WHITE);
        star.setWobbleReact(true);
        star.setSound(engine.game.assetProvider.buttonSound);

        settingFontSize = engine.game.assetProvider.fontScaleSmall * 1.0f;

        report = new Button(engine, 0, 0, 1.0f, 1.0f, true);
        report.setTexture(engine.game.assetProvider.buttonRightBubble);
        report.setColor(Color.WHITE);
        report.setWobbleReact(true);
        report.setSound(engine.game.assetProvider.buttonSound);
        report.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        report.setTextAlignment(Align.left | Align.top);
        // Labels start empty and use the dark grey depressed tint and black text.
        report.setLabel("", engine.game.assetProvider.fontMain, settingFontSize);
        report.setFontColor(Color.BLACK);

        share = new Button(engine, 0, 0, 1.0f, 1.0f, true);
        share.setTexture(engine.game.assetProvider.buttonRightBubble);
        share.setColor(Color.WHITE);
        share.setWobbleReact(true);
        share.setSound(engine.game.assetProvider.buttonSound);
        share.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        share.setTextAlignment(Align.left | Align.top);
        share.setLabel("", engine.game.assetProvider.fontMain, settingFontSize);
        share.setFontColor(Color.BLACK);
        // share and settings use auto placement; report does not.
        share.setAutoPlacement(true);

        settings = new Button(engine, 0, 0, 1.0f, 1.0f, true);
        settings.setTexture(engine.game.assetProvider.buttonRightBubble);
        settings.setColor(Color.WHITE);
        settings.setWobbleReact(true);
        settings.setSound(engine.game.assetProvider.buttonSound);
        settings.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        settings.setTextAlignment(Align.left | Align.top);
        settings.setLabel("", engine.game.assetProvider.fontMain, settingFontSize);
        settings.setFontColor(Color.BLACK);
        settings.setAutoPlacement(true);


    }

    @Override
    public void open() {
        super.open();

    }

    @Override
    public void render(SpriteBatch batch, float delta, float slideOffset, float alpha) {

        if (!active) return;
        if (!inTableBounds) return;

        // A wrapper with a lockedColor gets a tinted circle drawn across its bounds behind the
        // card.
        if (scrollingCacheableWrapper.lockedColor != null) {
            batch.setColor(scrollingCacheableWrapper.lockedColor);
            batch.draw(engine.assets.circle, bounds.x, bounds.y, bounds.width, bounds.height);
        }

        // Resets the batch tint so the locked color does not carry into renderNoBg.
        batch.setColor(1, 1, 1, 1);

        super.renderNoBg(batch, delta, slideOffset, alpha);

    }

    @Override
    public void renderButtons(SpriteBatch batch, float delta, float slideOffset, float alpha) {

        if (!active) return;
        if (!inTableBounds) return;
        if (scrollingCacheableWrapper == null) return;

        super.renderButtons(batch, delta, slideOffset, alpha);

        // Nothing beyond the base buttons is drawn until widthAlpha passes 0.2.
        if (widthAlpha > 0.2f) {

            if (!flippedToBack) {

                // A dark pane behind the title at 40% alpha keeps white text readable. It fades
                // with alpha.
                batch.setColor(0, 0, 0, 0.4f * alpha);
                batch.draw(engine.game.assetProvider.pane, titleLabel.getX(), titleLabel.getY(), titleLabel.getWidth(), titleLabel.getHeight());

                star.render(batch, delta);

            } else {

                batch.setColor(1, 1, 1, 1);
                // The shared main font is set to near-black once here, before drawing all three
                // back-face labels.
                engine.game.assetProvider.fontMain.setColor(0.05f, 0.05f, 0.05f, 1.0f);
                // The font scale follows the card height: a 300-high card gives 0.45. Icon padding
                // is 12% of the button's drawn width.
                report.setFontScale(1.0f * bounds.height * 0.0015f);
                report.setTextIconPadding(0.12f * report.drawBounds.width);
                // These buttons draw at alpha 1.0 whatever alpha is passed in.
                report.renderWithAlpha(batch, delta, 1.0f);
                report.renderText(batch, engine.game.assetProvider.fontMain, 0.66f, report.getFontScale());

                share.setFontScale(1.0f * bounds.height * 0.0015f);
                share.setTextIconPadding(0.12f * share.drawBounds.width);
                share.renderWithAlpha(batch, delta, 1.0f);
                share.renderText(batch, engine.game.assetProvider.fontMain, 0.66f, share.getFontScale());

                settings.setFontScale(1.0f * bounds.height * 0.0015f);
                settings.setTextIconPadding(0.12f * settings.drawBounds.width);
                settings.renderWithAlpha(batch, delta, 1.0f);
                settings.renderText(batch, engine.game.assetProvider.fontMain, 0.66f, settings.getFontScale());

                // The star is drawn last on both faces, so it sits on top.
                star.render(batch, delta);

            }

        }
    }

    @Override
    public void renderText(SpriteBatch batch, float delta, float slideOffset, float alpha) {

        if (!active) return;
        if (!inTableBounds) return;

        super.renderText(batch, delta, slideOffset, alpha);

        if (widthAlpha > 0.2f) {

            if (!flippedToBack) {

                if (scrollingCacheableWrapper != null) {
                    // The name is copied once per activation. While it is empty, titleLabelSet
                    // stays false and the check repeats each call.
                    if (scrollingCacheableWrapper.name.length() > 0 && !titleLabelSet) {
                        titleLabelSet = true;
                        titleLabel.setColor(Color.WHITE);
                        titleLabel.setMaxFontScale(0.95f * engine.game.assetProvider.fontScaleSmall);
                        titleLabel.setContent(scrollingCacheableWrapper.name);
                    }
                }

            }
        }

    }

    @Override
    public void setSize(float w, float h) {
        super.setSize(w, h);
        // Stores 20% of the new width in avWidth.
        avWidth = w * 0.20f;
    }

    /**
     * Optional callback run after a handled card touch.
     */
    TouchActionListener touchActionListener;

    public void setTouchActionListener(TouchActionListener l) {
        touchActionListener = l;
    }


    @Override
    public void updateExtraButtons(float dt) {
        super.updateExtraButtons(dt);

        // Stacks the three back buttons at 11% in from the left, 70% wide and 22% high. On a
        // 300-high card, settings spans y+48 to y+114, report y+115.5 to y+181.5, and share y+183
        // to y+249.
        float suby = 0.22f * bounds.height;

        report.set(bounds.x + bounds.width * 0.11f, bounds.y + bounds.height * 0.385f, bounds.width * 0.7f, suby, false);
        share.set(bounds.x + bounds.width * 0.11f, bounds.y + bounds.height * 0.610f, bounds.width * 0.7f, suby, false);
        settings.set(bounds.x + bounds.width * 0.11f, bounds.y + bounds.height * 0.160f, bounds.width * 0.7f, suby, false);


    }

    @Override
    public void updateFlip(float dt) {
        super.updateFlip(dt);

        // Once flipAlpha passes 1, wobble is turned on for the face now showing: all back buttons
        // plus more and the star, or just the star and more.
        if (flipAlpha > 1.0f) {
            if (flippedToBack) {
                report.setWobbleReact(true);
                share.setWobbleReact(true);
                settings.setWobbleReact(true);
                more.setWobbleReact(true);
                star.setWobbleReact(true);
            } else {
                star.setWobbleReact(true);
                more.setWobbleReact(true);
            }
        }

    }

    @Override
    public void updateInput(float dt) {

        if (!active) return;
        if (!inTableBounds) return;
        super.updateInput(dt);

        // The star gets the touch first. A click or a held press ends this update, so the card's
        // own action does not also fire.
        if (flippedToBack) {
            if (star.checkInput()) {
                engine.actionResolver.trackEvent("Board Screen", "Tile Star", "");
                return;
            } else if (star.depressed) {
                return;
            }
        } else {
            if (star.checkInput()) {
                engine.actionResolver.trackEvent("Board Screen", "Tile Star", "");
                return;
            } else if (star.depressed) {
                return;
            }
        }

        if (checkInput()) {

            // Card touches are ignored while the more button is held or during a flip.
            if (more.depressed) return;
            if (flipping) return;

              if (scrollingCacheableWrapper.is_item) {

                  // Clears any focused user item, focuses the base, and fetches full info when its
                  // full image is still missing before opening the focus view. The charm branch
                  // follows the same steps.
                  StoreManager.ItemBase itemBase = engine.storeManager.getItemBase(scrollingCacheableWrapper.id);
                  engine.storeManager.setFocusUserItem(null);
                  engine.storeManager.setFocusItemBase(itemBase);
                  if (itemBase.getImageFull() == null) {
                      engine.netManager.getItemInfo(itemBase);
                  }
                  engine.game.openFragment(EngineController.FragmentStateType.USER_ITEM_FOCUS, false);

               } else if (scrollingCacheableWrapper.is_charm) {

                  StoreManager.CharmBase charmBase = engine.storeManager.getCharmBase(scrollingCacheableWrapper.id);
                  engine.storeManager.setFocusUserCharm(null);
                  engine.storeManager.setFocusCharmBase(charmBase);
                  if (charmBase.getImageFull() == null) {
                      engine.netManager.getCharmInfo(charmBase);
                  }
                  engine.game.openFragment(EngineController.FragmentStateType.USER_CHARM_FOCUS, false);

            } else if (scrollingCacheableWrapper.is_shop_bg_asset) {

                  // Background and platform assets differ only in the boolean passed; both use the
                  // focused user charm's charm_id.
                  engine.netManager.setShopCustomizableAsset(scrollingCacheableWrapper.id, true, engine.storeManager.getFocusUserCharm().charm_id);

              } else if (scrollingCacheableWrapper.is_shop_platform_asset) {

                  engine.netManager.setShopCustomizableAsset(scrollingCacheableWrapper.id, false, engine.storeManager.getFocusUserCharm().charm_id);

              } else if (scrollingCacheableWrapper.is_charm_aura_color) {

                  // the aura color is only applied once the charm has reached the required level
                  if (engine.storeManager.getFocusUserCharm().level >= scrollingCacheableWrapper.required_int) {
                      // Besides sending the color, it stores the color as a string on the focused
                      // charm, then closes the color picker and refreshes the charm view. With
                      // required_int 5, a lower-level charm gets the alert "Need 5 Level to
                      // Unlock".
                      engine.netManager.setCharmAuraColor(engine.storeManager.getFocusUserCharm(), scrollingCacheableWrapper.color);
                      engine.storeManager.getFocusUserCharm().fxColorString = scrollingCacheableWrapper.color.toString();
                      engine.game.closeFragment(EngineController.FragmentStateType.SELECT_CHARM_AURA_COLOR);
                      engine.game.refreshFocusCharm();
                  } else {
                      engine.alertManager.alert("Need " + scrollingCacheableWrapper.required_int + " Level to Unlock");
                  }
              }

              // Runs after every card touch that reaches here, including the locked-color alert
              // case.
              if (touchActionListener != null)
                  touchActionListener.onTouched();

        }
    }

    @Override
    public void updateUIChange(float delta, float slideOffset, float alpha) {

        if (!active) return;
        super.updateUIChange(delta, slideOffset, alpha);

        // The background sprite fills the whole bounds; only the image is letterboxed.
        topSprite.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);

        // fit the image inside the bounds, centred, keeping its aspect ratio
        if (hasImage) {
            // On a 200x300 card with an image ratio of 2, the image is 200x100 with a margin of
            // 100, so it sits at y+100. With a ratio of 0.5 it is 150x300 with a margin of 25 from
            // the left.
            if (sourceImageWidthHeightRatio > boundsWidthToHeightRatio) {
                intermediate = 0.5f * (bounds.height - bounds.width / sourceImageWidthHeightRatio);
                topSpriteImage.setBounds(bounds.x, bounds.y + intermediate, bounds.width, bounds.width / sourceImageWidthHeightRatio);
            } else {
                intermediate = 0.5f * (bounds.width - bounds.height * sourceImageWidthHeightRatio);
                topSpriteImage.setBounds(bounds.x + intermediate, bounds.y, bounds.height * sourceImageWidthHeightRatio, bounds.height);
            }
        }

        // The title is anchored to the card's bottom-left corner.
        titleLabel.setPosition(bounds.x, bounds.y);

        // The star is 17% of the width, inset 4% from the top-right. On a 200x300 card it is 34
        // square at x+158, y+254.
        float bsize = bounds.width * 0.17f;
        star.set(bounds.x + bounds.width * 0.96f - bsize, bounds.y + bounds.height * 0.96f - bsize, bsize, bsize, false);

    }

}
