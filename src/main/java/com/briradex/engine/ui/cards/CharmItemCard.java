/*
 * Renders one CharmItem as a table card: the item base's thumbnail fills the card, the name sits
 * over a dark pane at the bottom, a count label sits top-right, and an info button sits in the
 * top-right corner. activate binds the item and sizes the labels. Each frame, checkImageAssigned
 * attaches the thumbnail once it has loaded, updateUIChange lays everything out from bounds, and
 * renderText fills the title once per activation. updateInput sends an info tap to the detail
 * screen. A card tap in a highlight-goal table goes to itemManager, which either closes the chest
 * or falls back to the detail screen.
 */
package com.briradex.engine.ui.cards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.CharmItem;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

public class CharmItemCard extends CardBase {

    public CharmItem charmItem;
    Button infoButton;
    private float avWidth;

    Label unameLabel;
    Label charmCountLabel;
    Color replyCountColor = new Color(0f, 0.6f, 0f, 1f);

    boolean usernameLabelSet;

    float settingFontSize;
    float intermediate;

    /**
     * Both labels are single-line and vertically centred, with a minimum font scale so long text
     * shrinks rather than wraps. The count label starts at 86% of the small font scale. infoButton
     * gets 1x1 bounds here, and updateUIChange replaces them every frame.
     */
    public CharmItemCard(EngineController engine, CardTable table) {
        super(engine, table);

        unameLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        unameLabel.setSingleLine(true);
        unameLabel.setColor(Color.WHITE);
        unameLabel.setAlign(Align.left);
        unameLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.7f);
        unameLabel.setSidePadding(engine.mindim * 0.008f); // hard code
        unameLabel.setCenterVertically(true);

        charmCountLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 0.86f);
        charmCountLabel.setSingleLine(true);
        charmCountLabel.setColor(Color.WHITE);
        charmCountLabel.setAlign(Align.center);
        charmCountLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        charmCountLabel.setSidePadding(engine.mindim * 0.008f); // hard code
        charmCountLabel.setCenterVertically(true);

        infoButton = new Button(engine, 0f,0f, 1f, 1f, true);

    }

    /**
     * Steps run in this order: request item info from netManager, set the focus item base and
     * focus charm item on storeManager, then open the CHARM_ITEM_FOCUS fragment. charmItem must be
     * non-null with an item base, since getItemBase is dereferenced directly.
     */
    private void goToCharmItemDetailScreen() {
        engine.netManager.getCharmItemInfo(charmItem);
        engine.storeManager.setFocusItemBase(charmItem.getItemBase());
        engine.storeManager.setFocusCharmItem(charmItem);
        engine.game.openFragment(EngineController.FragmentStateType.CHARM_ITEM_FOCUS, true);
    }

    /**
     * Clearing titleLabelSet makes renderText fill the title again for the new item. Sizes are
     * fractions of the target size; with targetHeight 200, the name label is 28 tall, the count
     * label 36 and the title 44.
     */
    public void activate(CharmItem charmItem) {
        this.charmItem = charmItem;
        titleLabelSet = false;
        usernameLabelSet = false;
        unameLabel.setSizeForceResize(targetWidth * 1f, targetHeight * 0.14f);
        charmCountLabel.setSizeForceResize(targetWidth * 0.24f, targetHeight * 0.18f);
        // The base activation receives the item's order_id and a random colour from specializer;
        // the title label's wrapping, size and alignment are set after this call.
        super.activate(charmItem.order_id, engine.specializer.getRandomColor() );
        titleLabel.setSingleLine(false);
        titleLabel.setSizeForceResize(targetWidth * 1f, targetHeight * 0.22f);
        titleLabel.setAlign(Align.left);
        this.charmItem = charmItem;
        // The colour is set in both branches, so a gift tint from an earlier activation does not
        // carry over.
        if (this.charmItem.isGift) {
            infoButton.setColor(Color.GREEN);
        } else {
            infoButton.setColor(Color.WHITE);
        }
    }

    @Override
    public void cancelDepressedInput() {
        super.cancelDepressedInput();
    }

    @Override
    public void checkImageAssigned() {

        if(!active) return;

        if (imageAssignedToSprite) return;
        if (charmItem == null) return;
        if (charmItem.getItemBase().getImageThumbnail() == null) {
            return;

        }
        // hasImage becomes true as soon as a thumbnail exists, even before it loads, so
        // updateUIChange already uses the image layout while the region is still pending.
        hasImage = true;
        if (!charmItem.getItemBase().getImageThumbnail().isLoaded) {
            return;
        }

        // assign the image links
        if (charmItem.getItemBase().getImageThumbnail() != null) {
            // The region is copied only once, since imageAssignedToSprite stops every later call;
            // the aspect ratio used by updateUIChange is recorded at the same time.
            topSpriteImage.setRegion(charmItem.getItemBase().getImageThumbnail().getRegion());
            topSpriteImage.setColor(Color.WHITE);
            imageAssignedToSprite = true;
            table.keepUpdatingUI();
            sourceImageWidthHeightRatio = charmItem.getItemBase().getImageThumbnail().getWidthOverHeight();
        }

    }

    @Override
    public void deActivate() {
        super.deActivate();
        // With charmItem null, renderButtons, renderText and checkImageAssigned all skip this card
        // until the next activate.
        charmItem = null;
    }

    @Override
    public void flip() {
    }

    @Override
    public void init() {
        super.init();

        // info button

        infoButton.setTexture(engine.game.assetProvider.infoWhite);
        infoButton.setColor(Color.WHITE);
        infoButton.setWobbleReact(true);
        infoButton.setSound(engine.game.assetProvider.buttonSound);
        infoButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));

    }

    @Override
    public void open() {
        super.open();
    }

    @Override
    public void render(SpriteBatch batch, float delta, float slideOffset, float alpha) {
        if (!active) return;
        if (!inTableBounds) return;
        batch.setColor(1f, 1f, 1f, 1f);
        super.renderNoBg(batch, delta, slideOffset, alpha);

    }



    @Override
    public void renderButtons(SpriteBatch batch, float delta, float slideOffset, float alpha) {
        if (!active) return;
        if (!inTableBounds) return;
        if (charmItem == null) return;
        super.renderButtons(batch, delta, slideOffset, alpha);
        // Buttons draw only once widthAlpha passes 0.2. On the back side, the shared fontMain
        // colour is switched to near-black, which affects any later text drawn with that font.
        if (widthAlpha > 0.2f) {
            if (!flippedToBack) {

                infoButton.renderWithAlpha(batch, delta, 1f * alpha);

                // Dark pane at 40% of alpha behind the title, drawn after the info
                // button.
                batch.setColor(0f, 0f, 0f, 0.4f * alpha);
                batch.draw(engine.game.assetProvider.pane, titleLabel.getX(), titleLabel.getY(), titleLabel.getWidth(), titleLabel.getHeight());

            } else {
                batch.setColor(1f, 1f, 1f, 1f);
                engine.game.assetProvider.fontMain.setColor(0.05f, 0.05f, 0.05f, 1f);
            }
        }


    }

    @Override
    public void renderText(SpriteBatch batch, float delta, float slideOffset, float alpha) {
        if (!active) return;
        if (!inTableBounds) return;
        super.renderText(batch, delta, slideOffset, alpha);
        if (widthAlpha > 0.2f) {
            // The title fills only when the name is non-empty; an empty name leaves titleLabelSet
            // false, so the check repeats every frame.
            if (!flippedToBack && charmItem != null) {
                if (charmItem.getItemBase().name.length() > 0) {
                    if (!titleLabelSet) {
                        titleLabelSet = true;
                        titleLabel.setColor(Color.WHITE);
                        titleLabel.setMaxFontScale(engine.game.assetProvider.fontScaleSmall * 0.95f);
                        titleLabel.setContent(charmItem.getItemBase().name);
                        charmCountLabel.setContent("2h?");
                    }
                }
            }

        }
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // avWidth is one fifth of the card width, e.g. 40 for a width of 200.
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
        // Both branches enable wobble on the more button once flipAlpha exceeds 1.
        if (flipAlpha > 1f) {
            if (flippedToBack) {
                // actually flipped around
                more.setWobbleReact(true);
            } else {
                more.setWobbleReact(true);
            }
        }
    }

    @Override
    public void updateInput(float delta) {
        if (!active) return;
        if (!inTableBounds) return;
        super.updateInput(delta);

        // The info button wins while the front is showing. While it is held, the card-level tap is
        // ignored. A card tap acts only when neither button is held and no flip is running.
        if (!flippedToBack && infoButton.checkInput()) {

            goToCharmItemDetailScreen();

        } else {

            if (infoButton.depressed) return;

            // the card itself was clicked on
            if (checkInput()) {
                if (!more.depressed && !infoButton.depressed && !flipping) {

                    // see if the card is assigned to any particular click action
                    if (table.automaticallyPopulateResults && table.tableClickGoalType == CardTable.CardTableClickGoalType.HIGHLIGHT_ITEM_ON_CHARM) {
                        // A true result means the highlight goal was met.
                        if (engine.itemManager.onCharmItemSelectedForHilight(this.charmItem)) {
                            // close the charm item select chest once the goal was met
                            engine.game.closeFragment(EngineController.FragmentStateType.CHARM_ITEM_CHEST);
                        } else {
                            // selecting failed, just fire up the item detail screen
                            goToCharmItemDetailScreen();
                        }
                    }
                }
            }


        }
    }

    @Override
    public void updateUIChange(float delta, float slideOffset, float alpha) {
        if (!active) return;
        super.updateUIChange(delta, slideOffset, alpha);
        topSprite.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);

        // Example: bounds 200x300 and an image ratio of 0.5 give a card ratio of about 0.67, so
        // the else branch runs: intermediate = (200 - 150) / 2 = 25, giving a 150-wide image
        // centred 25 in from each side.
        if (hasImage) {
            if (sourceImageWidthHeightRatio > boundsWidthToHeightRatio) {
                intermediate = 0f;
                topSpriteImage.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
            } else {
                intermediate = (bounds.width - (bounds.height * sourceImageWidthHeightRatio)) * 0.5f;
                topSpriteImage.setBounds(bounds.x + intermediate, bounds.y, bounds.width - intermediate * 2f, bounds.height);
            }
        }
        // The count label is pinned to the top-right corner with y up, and the title to the
        // bottom-left. The info button starts at 73% of the card and spans 25%, so it ends 2%
        // inside the top-right edge.
        charmCountLabel.setPosition(bounds.x + bounds.width - charmCountLabel.getWidth(), bounds.y + bounds.height - charmCountLabel.getHeight());

        titleLabel.setPosition(bounds.x, bounds.y);
        infoButton.set(bounds.x + bounds.width * 0.73f, bounds.y + bounds.height * 0.73f, bounds.width * 0.25f, bounds.height * 0.25f, true);
    }
}
