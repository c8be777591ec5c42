/*
 * Displays one owned item as a card inside a CardTable, following the same cycle as the charm
 * card: activate binds a UserItem and sizes the labels, checkImageAssigned copies the loaded
 * thumbnail into the top sprite, and updateUIChange lays it out inside the bounds. The front face
 * shows the item name at the bottom and its count at the top right, each over a dark pane. A tap
 * either passes the item to the item manager for use or as a gift, or opens the item focus
 * fragment.
 */
package com.briradex.engine.ui.cards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserItem;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

public class UserItemCard extends CardBase
{
    /**
     * Per-side horizontal inset of a narrow image, recomputed on each layout pass.
     */
    float intermediate;
    /**
     * Item shown by this card; null between deActivate and the next activate.
     */
    public UserItem userItem;
    private float avWidth;
    /** font size */
    float settingFontSize;

    boolean usernameLabelSet;

    Label unameLabel;
    Label charmCountLabel;
    Color replyCountColor;

    /**
     * Only fonts and scales are set here; label sizes need the target size and are applied in
     * activate.
     */
    public UserItemCard(final EngineController engine, final CardTable table)
    {
        super(engine,table);

        replyCountColor = new Color(0f,0.6f,0f,1f);

        unameLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium);
        unameLabel.setSingleLine(true);
        unameLabel.setColor(Color.WHITE);
        unameLabel.setAlign(8);
        unameLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.7f);
        unameLabel.setSidePadding(engine.mindim * 0.008f);
        unameLabel.setCenterVertically(true);

        charmCountLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleSmall * 0.96f);
        charmCountLabel.setSingleLine(true);
        charmCountLabel.setColor(Color.WHITE);
        charmCountLabel.setAlign(1);
        charmCountLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        charmCountLabel.setSidePadding(engine.mindim * 0.008f);
        charmCountLabel.setCenterVertically(true);

    }

    /**
     * E.g. a 250 by 400 target gives a 65 by 76 count label, or 100 by 132 when the table has four
     * or more columns, since the second resize overrides the first.
     */
    public void activate(UserItem userItem)
    {
        this.userItem = userItem;
        // Reset so renderText loads the new item's name and count on its next frame.
        this.titleLabelSet = false;
        this.usernameLabelSet = false;
        this.unameLabel.setSizeForceResize(targetWidth * 1.0f, targetHeight * 0.14f);
        this.charmCountLabel.setSizeForceResize(targetWidth * 0.26f, targetHeight * 0.19f);
        if(table.columns >= 4) this.charmCountLabel.setSizeForceResize(targetWidth * 0.4f, targetHeight * 0.33f);

        // Base setup runs after the labels are sized, using the item's order id and a random
        // colour.
        super.activate(this.userItem.getOrderId(), engine.specializer.getRandomColor());

        titleLabel.setSingleLine(false);

        titleLabel.setSizeForceResize(targetWidth * 1.0f, targetHeight * 0.22f);
        titleLabel.setAlign(8);

        this.userItem = userItem;
    }

    @Override
    public void cancelDepressedInput()
    {
        super.cancelDepressedInput();
    }

    /**
     * Returns early when inactive, already assigned or unbound. hasImage is set once a thumbnail
     * object exists, but the region is only copied after it reports isLoaded, and
     * imageAssignedToSprite then stops later calls.
     */
    @Override
    public void checkImageAssigned()
    {
        if(!active)
        {
            return;
        }

        if(imageAssignedToSprite)
        {
            return;
        }

        if(userItem == null)
        {
            return;
        }

        if(userItem.getItemBase().getImageThumbnail() != null)
        {
            hasImage = true;
            if(userItem.getItemBase().getImageThumbnail().isLoaded)
            {
                if(userItem.getItemBase().getImageThumbnail() == null)
                {
                    return;
                }

                topSpriteImage.setRegion(userItem.getItemBase().getImageThumbnail().getRegion());

                topSpriteImage.setColor(Color.WHITE);

                imageAssignedToSprite = true;

                // Keeps the table refreshing layout so the new image is positioned by
                // updateUIChange.
                table.keepUpdatingUI();

                // Stored for the letterbox decision in updateUIChange.
                sourceImageWidthHeightRatio = userItem.getItemBase().getImageThumbnail().getWidthOverHeight();
            }
        }
    }

    @Override
    public void init()
    {
        super.init();

        settingFontSize = engine.game.assetProvider.fontScaleSmall * 1.0f;
    }

    @Override
    public void deActivate()
    {
        super.deActivate();

        // Cleared after base deactivation; renderButtons, renderText and checkImageAssigned all
        // skip work while it is null.
        userItem = null;
    }

    @Override
    public void open()
    {
        super.open();
    }

    /**
     * Skips drawing when inactive or outside the table's visible bounds, and resets the batch tint
     * to white before the base draw without background.
     */
    @Override
    public void render(SpriteBatch batch, float delta, float slideOffset, float alpha)
    {
        if(!active) return;

        if(!inTableBounds)
        {
            return;
        }

        batch.setColor(1f,1f,1f,1f);
        super.renderNoBg(batch,delta,slideOffset,alpha);
    }

    /**
     * On the front face, past a widthAlpha of 0.2, backs the count and title labels with the pane
     * texture in black at 40% of the passed alpha; on the back face it resets the batch tint and
     * darkens the main font.
     */
    @Override
    public void renderButtons(SpriteBatch batch, float delta, float slideOffset, float alpha)
    {
        if(!active) return;

        if(!inTableBounds)
        {
            return;
        }

        if(userItem == null)
        {
            return;
        }

        super.renderButtons(batch,delta,slideOffset,alpha);

        if(widthAlpha > 0.2f)
        {
            if(!flippedToBack)
            {
                batch.setColor(0,0,0,alpha * 0.4f);
                batch.draw(engine.game.assetProvider.pane, charmCountLabel.getX(), charmCountLabel.getY(), charmCountLabel.getWidth(),charmCountLabel.getHeight());
                batch.draw(engine.game.assetProvider.pane, titleLabel.getX(), titleLabel.getY(), titleLabel.getWidth(),titleLabel.getHeight());
            }
            else
            {
                batch.setColor(1f,1f,1f,1f);
                engine.game.assetProvider.fontMain.setColor(0.05f,0.05f,0.05f,1f);
            }
        }
    }

    /**
     * Only a tap from checkInput acts, and not while the more button is pressed or the card is
     * flipping. Automatically populated tables choose by click goal between item use and gift
     * selection, closing the selector only when the item manager accepts; any other table opens
     * the item focus view.
     */
    @Override
    public void updateInput(float deltaTime)
    {
        if(!active) return;

        if(!inTableBounds)
        {
            return;
        }

        super.updateInput(deltaTime);

        if(checkInput())
        {
            if(more.depressed) return; // don't act on the main card while more is depressed
            if(flipping) return;
            
            if(table.automaticallyPopulateResults)
            {
                if(table.tableClickGoalType == CardTable.CardTableClickGoalType.USE_CHARM_FOR_ITEM)
                {
                    // send this back to the item manager and close the fragment if accepted
                    if(engine.itemManager.onItemSelectedForItemUse(userItem))
                    {
                        engine.game.closeFragment(EngineController.FragmentStateType.SELECT_USER_ITEM);
                    }
                }
                else if(table.tableClickGoalType == CardTable.CardTableClickGoalType.GIFT_ITEM_TO_USER)
                {
                    // pick this item as the gift and close the fragment if accepted
                    if(engine.itemManager.itemPickedForGiftToUser(userItem))
                    {
                        engine.game.closeFragment(EngineController.FragmentStateType.SELECT_USER_ITEM);
                    }
                }
            }
            else
            {
                // The focus item is set first, before the info request and the fragment that
                // displays it.
                engine.storeManager.setFocusUserItem(userItem);

                // request the item info
                engine.netManager.getUserFocusItemInfo(userItem);

                // now open the fragment to focus on the item in question
                engine.game.openFragment(EngineController.FragmentStateType.USER_ITEM_FOCUS,true);
            }
        }
    }

    @Override
    public void updateExtraButtons(float deltaTime)
    {
        super.updateExtraButtons(deltaTime);
        float yStart = bounds.height;
    }

    @Override
    public void updateUIChange(float delta, float slideOffset, float alpha)
    {
        if(!active) return;

        super.updateUIChange(delta, slideOffset, alpha);

        topSprite.setBounds(bounds.x,bounds.y,bounds.width,bounds.height);

        if(hasImage)
        {
            // When the image is relatively wider than the card it fills the bounds; otherwise it
            // is centred at full height.
            if(sourceImageWidthHeightRatio > boundsWidthToHeightRatio)
            {
                intermediate = 0;
                topSpriteImage.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
            }
            else
            {
                float ffbwidth = bounds.width;
                float ffbheight = bounds.height;
                // horizontal inset of an image narrower than the card
                intermediate = (ffbwidth - (sourceImageWidthHeightRatio * ffbheight)) * 0.5f;
                // E.g. 240 by 320 bounds and an image ratio of 0.6 give an inset of (240 - 192) *
                // 0.5 = 24, so the image is 192 wide.
                topSpriteImage.setBounds(bounds.x + intermediate,bounds.y,ffbwidth - (intermediate * 2f),ffbheight);
            }
        }

        // Count label goes to the top-right corner and title to the bottom-left, in libGDX's y-up
        // coordinates.
        charmCountLabel.setPosition(bounds.x + bounds.width - charmCountLabel.getWidth(),bounds.y + bounds.height - charmCountLabel.getHeight());
        titleLabel.setPosition(bounds.x,bounds.y);
    }

    @Override
    public void updateFlip(float deltaTime)
    {
        super.updateFlip(deltaTime);
        // Past a flipAlpha of 1, the more button wobbles whichever face is showing.
        if(this.flipAlpha > 1f)
        {
            if(flippedToBack)
            {
                more.setWobbleReact(true);
            }
            else
            {
                more.setWobbleReact(true);
            }
        }
    }

    /**
     * Empty override, so flipping is not performed by this card.
     */
    @Override
    public void flip()
    {
    }

    /**
     * Text is loaded once per activation through titleLabelSet; the count label then renders every
     * frame at flipLabelAlpha, only on the front face and only when the item's base name is not
     * empty.
     */
    @Override
    public void renderText(SpriteBatch batch, float delta, float slideOffset, float alpha)
    {
        if(!active) return;

        if(!inTableBounds)
        {
            return;
        }

        super.renderText(batch, delta, slideOffset, alpha);

        if(widthAlpha > 0.2f)
        {
            if(!flippedToBack)
            {
                if(userItem != null)
                {
                    if(userItem.getItemBase().name.length() > 0)
                    {
                        if(!titleLabelSet)
                        {
                            titleLabelSet = true;
                            titleLabel.setColor(Color.WHITE);
                            titleLabel.setMaxFontScale(engine.game.assetProvider.fontScaleSmall * 0.95f);
                            titleLabel.setContent(userItem.getItemBase().name);

                            // Concatenating with an empty string turns the count into text, e.g.
                            // 12 becomes "12".
                            charmCountLabel.setContent("" + userItem.count);
                        }

                        charmCountLabel.render(batch, delta, flipLabelAlpha);
                    }
                }
            }
        }
    }

    /**
     * avWidth tracks a fifth of the new width.
     */
    @Override
    public void setSize(float width, float height)
    {
        super.setSize(width,height);
        this.avWidth = width * 0.2f;
    }

}
