/*
 * Displays one owned charm as a card inside a CardTable. activate binds a UserCharm and sizes the
 * labels, and checkImageAssigned copies the charm's thumbnail into the top sprite once it has
 * loaded. updateUIChange lays out the image and labels inside the card bounds, and the render
 * methods draw a dark pane behind the labels and then the name plus the level or valor text. A tap
 * either hands the charm to the item manager, opens the charm focus fragment or sets it as the
 * main charm, depending on table and store manager flags. deActivate clears the bound charm, and
 * the render and image paths check it for null.
 */
package com.briradex.engine.ui.cards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

public class UserCharmCard extends CardBase
{
    /**
     * Horizontal inset, in pixels, applied to each side of the image when it is narrower than the
     * card; recomputed on every updateUIChange.
     */
    float intermediate;

    /**
     * Charm shown by this card; set by activate and cleared to null by deActivate.
     */
    public UserCharm userCharm;
    private float avWidth;
    /** font size */
    float settingFontSize;

    boolean usernameLabelSet;

    Label unameLabel;
    Label charmCountLabel;
    Color replyCountColor;

    /**
     * Labels get their fonts and scales here but no size, because sizes depend on targetWidth and
     * targetHeight and are only set in activate.
     */
    public UserCharmCard(final EngineController engine, final CardTable table)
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
        charmCountLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.4f);
        charmCountLabel.setSidePadding(engine.mindim * 0.008f);
        charmCountLabel.setCenterVertically(true);
    }

    /**
     * Sizes are fractions of the target size; e.g. with a 200 by 300 target, valor mode off and
     * four columns, the count label first becomes 52 by 60 and is then resized to 76 by 99.
     */
    public void activate(UserCharm userCharm)
    {
        this.userCharm = userCharm;
        // Clearing this flag makes renderText rewrite the title and count text for the newly bound
        // charm.
        this.titleLabelSet = false;
        this.usernameLabelSet = false;
        this.unameLabel.setSizeForceResize(targetWidth * 1.0f, targetHeight * 0.14f);
        // Valor mode gives the count label a wider box, 66% or 88% of the width, against 26% or
        // 38% for the level display.
        if(!engine.storeManager.getCollectionDrilldownCharmValor())
        {
            this.charmCountLabel.setSizeForceResize(targetWidth * 0.26f, targetHeight * 0.2f);
            // The second resize replaces the first whenever the table has four or more columns.
            if(table.columns >= 4) this.charmCountLabel.setSizeForceResize(targetWidth * 0.38f, targetHeight * 0.33f);
        }
        else
        {
            this.charmCountLabel.setSizeForceResize(targetWidth * 0.66f, targetHeight * 0.2f);
            if(table.columns >= 4) this.charmCountLabel.setSizeForceResize(targetWidth * 0.88f, targetHeight * 0.33f);
        }

        // The charm's order id and a random colour are passed to the base setup after the labels
        // are sized.
        super.activate(this.userCharm.getOrderId(), engine.specializer.getRandomColor());

        // Set after super.activate, so these are the last title settings applied before rendering.
        titleLabel.setSingleLine(false);

        titleLabel.setSizeForceResize(targetWidth * 1.0f, targetHeight * 0.22f);
        titleLabel.setAlign(8);

        this.userCharm = userCharm;

    }

    @Override
    public void cancelDepressedInput()
    {
        super.cancelDepressedInput();
    }

    /**
     * Polled until the thumbnail is ready, and skipped when inactive, already assigned or no charm
     * is bound. hasImage turns true as soon as a thumbnail object exists, before it loads, while
     * imageAssignedToSprite turns true only once the region is copied, which stops further work.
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

        if(userCharm == null)
        {
            return;
        }

        if(userCharm.getCharmBase().getImageThumbnail() != null)
        {
            hasImage = true;
            if(userCharm.getCharmBase().getImageThumbnail().isLoaded)
            {
                if(userCharm.getCharmBase().getImageThumbnail() == null)
                {
                    return;
                }

                topSpriteImage.setRegion(userCharm.getCharmBase().getImageThumbnail().getRegion());

                topSpriteImage.setColor(Color.WHITE);

                imageAssignedToSprite = true;

                // Asks the table to keep refreshing layout so updateUIChange runs with the newly
                // assigned image.
                table.keepUpdatingUI();

                // updateUIChange compares this width-over-height ratio with the card's ratio to
                // choose between filling and horizontal centring.
                sourceImageWidthHeightRatio = userCharm.getCharmBase().getImageThumbnail().getWidthOverHeight();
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

        // Cleared after the base deactivation so the render and image methods skip charm-specific
        // work until the next activate.
        userCharm = null;
    }

    @Override
    public void open()
    {
        super.open();
    }

    /**
     * Inactive cards and cards outside the table's visible bounds draw nothing; the batch tint is
     * reset to opaque white before the base draws without its background.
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
     * On the front face, once widthAlpha exceeds 0.2, draws the pane texture in black at 40% of
     * the passed alpha behind the count and title labels. On the back face it resets the batch to
     * white and sets the main font to near black instead.
     */
    @Override
    public void renderButtons(SpriteBatch batch, float delta, float slideOffset, float alpha)
    {
        if(!active) return;

        if(!inTableBounds)
        {
            return;
        }

        if(userCharm == null)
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
     * Acts only on a tap reported by checkInput. Tables that populate results automatically route
     * the charm to the item manager; otherwise the store manager's listening flags choose between
     * the focus view and setting the main charm, and nothing happens when both flags are false.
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
                if(table.tableClickGoalType == CardTable.CardTableClickGoalType.USE_ITEM_ON_CHARM)
                {
                    // send this back to the item manager and close the fragment if accepted
                    if(engine.itemManager.onCharmSelectedForItemUse(userCharm))
                    {
                        engine.game.closeFragment(EngineController.FragmentStateType.SELECT_USER_CHARM);
                    }
                }
            }
            else
            {
                if(engine.storeManager.charmTableCollectionListening)
                {
                    // The focus charm is stored first, before the info request and the fragment
                    // that shows it.
                    engine.storeManager.setFocusUserCharm(userCharm);

                    // request the charm info
                    engine.netManager.getUserFocusCharmInfo(userCharm);

                    // now open the fragment to focus on the charm in question
                    engine.game.openFragment(EngineController.FragmentStateType.USER_CHARM_FOCUS,true);
                }
                else if(engine.storeManager.charmTableSelectorMainListening)
                {
                    engine.storeManager.setFocusUserCharm(userCharm);
                    engine.netManager.setMainCharm(userCharm, false); // make this the main charm
                    engine.game.closeFragment(EngineController.FragmentStateType.SHOP_USER_MAIN_CHARM_SELECTOR); // now close the selector fragment
                }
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
            // An image relatively wider than the card fills the card bounds; otherwise it keeps
            // full height and is centred horizontally.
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
                // E.g. bounds of 200 by 300 and an image ratio of 0.5 give an inset of (200 - 150)
                // * 0.5 = 25, so the image is 150 wide, starting 25 from the left edge.
                topSpriteImage.setBounds(bounds.x + intermediate,bounds.y,ffbwidth - intermediate * 2f,ffbheight);
            }
        }

        // Pins the count label to the card's top-right corner and the title to its bottom-left, in
        // libGDX's y-up coordinates.
        charmCountLabel.setPosition(bounds.x + bounds.width - charmCountLabel.getWidth(),bounds.y + bounds.height - charmCountLabel.getHeight());
        titleLabel.setPosition(bounds.x,bounds.y);
    }

    /**
     * Once flipAlpha passes 1 after the base update, the more button is set to wobble on either
     * face.
     */
    @Override
    public void updateFlip(float deltaTime)
    {
        super.updateFlip(deltaTime);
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
     * Overridden with an empty body, so a flip request on this card does nothing here.
     */
    @Override
    public void flip()
    {
    }

    /**
     * Label text is filled once per activation, guarded by titleLabelSet, while the count label is
     * drawn every frame with flipLabelAlpha. Nothing extra is drawn on the back face or when the
     * charm's base name is empty.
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
                if(userCharm != null)
                {
                    if(userCharm.getCharmBase().name.length() > 0)
                    {
                        if(!titleLabelSet)
                        {
                            titleLabelSet = true;
                            titleLabel.setColor(Color.WHITE);
                            titleLabel.setMaxFontScale(engine.game.assetProvider.fontScaleSmall * 0.95f);
                            titleLabel.setContent(userCharm.getName());

                            // Valor mode shows "Val" and the charm's valor, otherwise "Lv" and its
                            // level; a level 3 charm reads "Lv 3".
                            if(engine.storeManager.getCollectionDrilldownCharmValor())
                            {
                                charmCountLabel.setContent("Val " + userCharm.valor);
                            }
                            else
                            {
                                charmCountLabel.setContent("Lv " + userCharm.level);
                            }
                        }

                        charmCountLabel.render(batch, delta, flipLabelAlpha);
                    }
                }
            }
        }
    }

    /**
     * avWidth is kept at a fifth of the width passed in.
     */
    @Override
    public void setSize(float width, float height)
    {
        super.setSize(width,height);
        this.avWidth = width * 0.2f;
    }

}
