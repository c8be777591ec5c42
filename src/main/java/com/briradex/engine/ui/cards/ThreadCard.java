/*
 * Shows one WallThread as a flippable card on the board. The front has the title, a "by username"
 * label, the creator's avatar, the reply count with an arrow, and the like count beside a star
 * button. The back has Report or Edit, Share and Settings buttons. The constructor and init build
 * the labels, sprites and buttons, and activate binds a thread. Each frame, updateUIChange and
 * updateExtraButtons lay everything out from bounds, then render, renderButtons and renderText
 * draw in layers, while updateInput routes taps. The buttons and sprites exist only after init, so
 * init must run before any method that touches them.
 */
package com.briradex.engine.ui.cards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

public class ThreadCard extends CardBase
{
    /**
     * Text scale for the three back-face button labels, set in init. flip reuses it when it swaps
     * the Report and Edit labels.
     */
    float settingFontSize;
    public Label unameLabel;
    /**
     * Becomes true once the creator's username has been written into unameLabel, so setContent
     * runs at most once per activation. activate clears it.
     */
    boolean usernameLabelSet;

    public Label replyCountLabel;
    float nameLoggerAge;
    Sprite replyCountSprite;
    public WallThread thread;
    Sprite likeCountSprite;
    /**
     * Avatar width, 20% of the card width given to setSize. For example, a width of 500 gives 100.
     * It also shifts the username and reply-count labels to the right of the avatar.
     */
    private float avWidth;
    Button star;
    Button report;
    Sprite reportSprite;
    Button settings;
    Sprite settingsSprite;
    Button share;
    Sprite shareSprite;

    /**
     * Tint for the reply arrow sprite, applied again on every updateUIChange.
     */
    Color replyCountColor = new Color(0f, .6f, 0f, 1f);

    public ThreadCard(EngineController e, CardTable table)
    {
        super(e, table);
        // Multi-line, vertically centred label that may shrink to 70% of the extra-small scale to
        // fit its box.
        unameLabel = new Label(e, e.game.assetProvider.fontMain, e.game.assetProvider.fontScaleMedium);
        unameLabel.setSingleLine(false);
        unameLabel.setColor(new Color(.1f, .1f, .1f, 1f));
        unameLabel.setAlign(Align.left);
        unameLabel.setMinFontScale(e.game.assetProvider.fontScaleXSmall * .7f);
        unameLabel.setSidePadding(e.mindim * .008f);
        unameLabel.setCenterVertically(true);


        // Single-line companion that holds the post count. It is filled at the same moment as the
        // title.
        replyCountLabel = new Label(e, e.game.assetProvider.fontMain, e.game.assetProvider.fontScaleXSmall);
        replyCountLabel.setSingleLine(true);
        replyCountLabel.setColor(new Color(.1f, .4f, .1f, 1f));
        replyCountLabel.setAlign(Align.left);
        replyCountLabel.setMinFontScale(e.game.assetProvider.fontScaleXSmall * .7f);
        replyCountLabel.setSidePadding(e.mindim * .008f);
    }

    /**
     * Binds a new thread. The clearing of both "set" flags makes renderText refill the title,
     * username and reply count from this thread rather than keep the previous thread's text.
     */
    public void activate(WallThread t)
    {
        thread = t;
        usernameLabelSet = false;
        titleLabelSet = false;

        unameLabel.reset();
        titleLabel.reset();

        // Username box is 63% of the target width and 14% of the target height.
        unameLabel.setSizeForceResize(this.targetWidth * .63f, this.targetHeight * .14f);

        // Color.valueOf parses the thread's hex colour string for the base card.
        super.activate(t.getOrderId(), Color.valueOf(t.getColorHex()));

        thread = t;
    }



    /**
     * Clears the pressed state of the four extra buttons along with the base ones, so a press that
     * is cancelled cannot complete later.
     */
    @Override
    public void cancelDepressedInput()
    {
        super.cancelDepressedInput();
        star.depressed = false;
        share.depressed = false;
        report.depressed = false;
        settings.depressed = false;
    }

    /**
     * Polled until the feature image is shown. It exits early when the card is inactive, already
     * assigned or has no thread. hasImage is set as soon as the thread has a feature image, even
     * before it loads. The sprite is assigned only once the image reports loaded with a non-null
     * region.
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



        if (thread == null)
        {
            return;
        }

        if (thread.getThreadFeatureImage() != null)
        {
            hasImage = true;

            if (thread.getThreadFeatureImage().getErrorLoading())
            {
                imageLoadError = true;
            }


            if (thread.getThreadFeatureImage().isLoaded && thread.getThreadFeatureImage().getRegion() != null)
            {
                this.topSpriteImage.setRegion(thread.getThreadFeatureImage().getRegion());
                // White tint draws the image region in its own colours.
                topSpriteImage.setColor(Color.WHITE);


                imageAssignedToSprite = true;

                // Asks the table to keep refreshing so the newly assigned image appears.
                table.keepUpdatingUI();
            }
        }
    }

    @Override
    public void deActivate()
    {
        // With thread null, renderButtons, renderText and updateStarButtonDisplay all exit early.
        super.deActivate();
        thread = null;
    }

    @Override
    public void flip()
    {
        super.flip();

        // Creator is compared by reference with the engine's self object. Your own thread turns
        // the report button into Edit with the edit icon. Any other thread gets Report.
        // updateInput makes the same check to choose which fragment to open.
        if(thread != null && thread.getCreator() == engine.initializer.getSelf())
        {
            report.setLabel("Edit", engine.game.assetProvider.fontMain, settingFontSize);
            reportSprite.setRegion(engine.game.assetProvider.editIcon);
        }
        else
        {
            report.setLabel("Report", engine.game.assetProvider.fontMain, settingFontSize);
            reportSprite.setRegion(engine.game.assetProvider.report);
        }
    }

    @Override
    public void init()
    {
        super.init();
        // Sprites and buttons start with placeholder 0,0,1,1 bounds. updateUIChange and
        // updateExtraButtons give them real sizes every frame.
        replyCountSprite = new Sprite(engine.game.assetProvider.slideArrowDown);
        likeCountSprite = new Sprite(engine.game.assetProvider.happyFace);

        settingsSprite = new Sprite(engine.game.assetProvider.settings);
        shareSprite = new Sprite(engine.game.assetProvider.share);
        reportSprite = new Sprite(engine.game.assetProvider.report);

        star = new Button(engine, 0, 0, 1, 1, true);
        star.setTexture(engine.game.assetProvider.happyFaceEmpty);

        star.setColor(Color.WHITE);
        star.setWobbleReact(true);
        star.setSound(engine.game.assetProvider.buttonSound);
        // No thread is bound yet at init time, so this returns without changing the star texture.
        updateStarButtonDisplay();

        settingFontSize = 1 * engine.game.assetProvider.fontScaleSmall;
        report = new Button(engine, 0, 0, 1, 1, true);
        report.setTexture(engine.game.assetProvider.buttonRightBubble);
        report.setColor(Color.WHITE);
        report.setWobbleReact(true);
        report.setSound(engine.game.assetProvider.buttonSound);
        report.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        report.setTextAlignment(Align.topLeft);
        report.setLabel("Report", engine.game.assetProvider.fontMain, settingFontSize);
        report.setFontColor(Color.BLACK);

        share = new Button(engine, 0, 0, 1, 1, true);
        share.setTexture(engine.game.assetProvider.buttonRightBubble);
        share.setColor(Color.WHITE);
        share.setWobbleReact(true);
        share.setSound(engine.game.assetProvider.buttonSound);
        share.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        share.setTextAlignment(Align.topLeft);
        share.setLabel("Share", engine.game.assetProvider.fontMain, settingFontSize);
        share.setFontColor(Color.BLACK);
        // Share and Settings use auto placement. Report does not.
        share.setAutoPlacement(true);

        settings = new Button(engine, 0, 0, 1, 1, true);
        settings.setTexture(engine.game.assetProvider.buttonRightBubble);
        settings.setColor(Color.WHITE);
        settings.setWobbleReact(true);
        settings.setSound(engine.game.assetProvider.buttonSound);
        settings.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        settings.setTextAlignment(Align.topLeft);
        settings.setLabel("Settings", engine.game.assetProvider.fontMain, settingFontSize);
        settings.setFontColor(Color.BLACK);
        settings.setAutoPlacement(true);
    }

    @Override
    public void open()
    {
        // Syncs the star texture with the thread's favourite state before the base opens the card.
        updateStarButtonDisplay();
        super.open();
    }

    @Override
    public void render(SpriteBatch batch, float delta, float slideOffset, float alpha)
    {
        if(!active)
        {
            return;
        }
        if(!inTableBounds)
        {
            return;
        }
        batch.setColor(1f, 1f, 1f, 1f);

        // Bottom strip takes the card colour when showing the back and white on the front.
        if (flippedToBack)
        {
            bottomSprite.setColor(color);
            bottomSprite.draw(batch);

        }
        else
        {
            bottomSprite.setColor(Color.WHITE);
            bottomSprite.draw(batch);
        }

        super.render(batch, delta, slideOffset, alpha);

    }

    @Override
    public void renderButtons(SpriteBatch batch, float delta, float slideOffset, float alpha)
    {
        if(!active)
        {
            return;
        }

        if(!inTableBounds)
        {
            return;
        }

        if(thread == null)
        {
            return;
        }

        super.renderButtons(batch, delta, slideOffset, alpha);

        // Below 0.2 width alpha the card is too narrow mid-flip, so no buttons or icons are drawn.
        if (widthAlpha > .2f)
        {
            if (flippedToBack)
            {

                batch.setColor(1f, 1f, 1f, 1f);


                // Sets a colour on the shared main font. renderText sets it again before drawing
                // the like count.
                engine.game.assetProvider.fontMain.setColor(.05f, .05f, .05f, 1f);
                // Font scale follows card height. A height of 400 gives 0.6, and the text is inset
                // by 12% of the button width.
                report.setFontScale(bounds.height * .0015f);

                report.setTextIconPadding(report.drawBounds.width * .12f);
                report.renderWithAlpha(batch, delta, 1f);
                report.renderText(batch, engine.game.assetProvider.fontMain, .66f, report.getFontScale());

                share.setFontScale(bounds.height * .0015f);
                share.setTextIconPadding(share.drawBounds.width * .12f);
                share.renderWithAlpha(batch, delta, 1f);
                share.renderText(batch, engine.game.assetProvider.fontMain, .66f, share.getFontScale());

                settings.setFontScale(bounds.height * .0015f);
                settings.setTextIconPadding(settings.drawBounds.width * .12f);
                settings.renderWithAlpha(batch, delta, 1f);
                settings.renderText(batch, engine.game.assetProvider.fontMain, .66f, settings.getFontScale());

                star.render(batch, delta);
                more.render(batch, delta);

                // Icons use widthAlpha as their alpha, so they fade in and out with the flip.
                settingsSprite.draw(batch, widthAlpha);

                shareSprite.draw(batch, widthAlpha);

                reportSprite.draw(batch, widthAlpha);

            }
            else
            {

                // Cubing widthAlpha makes the title background fade faster than the card narrows.
                // For example, 0.5 gives 0.125.
                titleLabel.renderBg(batch, delta, widthAlpha * widthAlpha * widthAlpha);
                batch.setColor(1f, 1f, 1f, alpha);


                batch.setColor(1f, 1f, 1f, 1f);
                if (thread.getCreator() != null)
                {
                    // Avatar sits 2% in and 8% up, and its width shrinks with widthAlpha during
                    // the flip.
                    thread.getCreator().avatar.render(batch, delta, bounds.x + bounds.width * .02f, bounds.y + bounds.height * .08f, avWidth * widthAlpha);
                }


                star.render(batch, delta);
                more.render(batch, delta);

                replyCountSprite.draw(batch, 1.0f);

            }
        }
    }

    @Override
    public void renderText(SpriteBatch batch, float delta, float slideOffset, float alpha)
    {
        if(!active)
        {
            return;
        }

        if(!inTableBounds)
        {
            return;
        }

        super.renderText(batch, delta, slideOffset, alpha);
        if (widthAlpha > .2f)
        {
            if (!flippedToBack)
            {
                // Label text is filled lazily here, because the creator and name may arrive after
                // activation.
                if(thread != null)
                {
                    // Stays unset until a creator with a non-empty username exists. Until then the
                    // label renders whatever content it holds after reset.
                    if (!usernameLabelSet && thread.getCreator() != null && thread.getCreator().username.length() > 0)
                    {
                        usernameLabelSet = true;
                        unameLabel.setContent("by " + thread.getCreator().username);

                    }

                    unameLabel.render(batch, delta, flipLabelAlpha);

                    // The reply count is shown only for named threads. It is captured once with
                    // the title, so later post-count changes appear only after the card is
                    // activated again.
                    if(thread.getName().length() > 0)
                    {
                        if (!titleLabelSet)
                        {
                            titleLabelSet = true;
                            titleLabel.setContent(thread.getName());
                            replyCountLabel.setContent(thread.getPostCount() + "");
                        }

                        replyCountLabel.render(batch, delta, flipLabelAlpha);
                    }

                    engine.game.assetProvider.fontMain.setColor(engine.specializer.tileLikeCountColor);
                    // Only the x scale follows widthAlpha, so the like count squeezes horizontally
                    // during the flip. With fontScaleSmall 1 and widthAlpha 0.5, the scale is
                    // 0.575 by 1.15.
                    engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 1.15f * widthAlpha, engine.game.assetProvider.fontScaleSmall * 1.15f);
                    // Right-aligned in the first 74% of the card width, which ends left of the
                    // star at 78%. The text sits 13% of the card height above the star's y.
                    engine.game.assetProvider.fontMain.draw(batch, thread.getLikeCount() + "", bounds.x, star.bounds.y + bounds.height * .13f, bounds.width * .74f, Align.topRight, true);
                }
            }
        }
    }

    @Override
    public void setSize(float width, float height)
    {
        super.setSize(width, height);

        // Set here so updateUIChange and renderButtons lay out from the current width.
        avWidth = width * .2f;
    }

    public void starPressed()
    {
        // Toggles the favourite. It sends the new state through netManager, then changes the local
        // like count by one and the flag straight away. The thread must be non-null.
        if (thread.isFavorite() == false)
        {
            engine.netManager.setFavoriteThread(thread, true, false);
            thread.setLikeCount(thread.getLikeCount() + 1);

            thread.setFavorite(true);
        }
        else
        {
            engine.netManager.setFavoriteThread(thread, false, false);
            thread.setLikeCount(thread.getLikeCount() - 1);
            thread.setFavorite(false);
        }

        updateStarButtonDisplay();
    }

    @Override
    public void updateExtraButtons(float dt)
    {
        super.updateExtraButtons(dt);


        // The three back buttons share x at 11%, width at 70% and height at 22%. With a height of
        // 400, settings spans y+64 to y+152, report y+154 to y+242, and share y+244 to y+332.
        float bs = bounds.height * .22f;
        report.set(bounds.x + bounds.width * .11f, bounds.y + bounds.height * .385f, bounds.width * .70f, bs, false);
        share.set(bounds.x + bounds.width * .11f, bounds.y + bounds.height * .610f, bounds.width * .70f, bs, false);
        settings.set(bounds.x + bounds.width * .11f, bounds.y + bounds.height * .16f, bounds.width * .70f, bs, false);

        // Icons sit 76% across and 25% up each button's drawBounds. The settings icon is 50% of
        // the button height, and the other two are 40%.
        settingsSprite.setSize(settings.drawBounds.height * .5f, settings.drawBounds.height * .5f);
        settingsSprite.setPosition(settings.drawBounds.x + settings.drawBounds.width * .76f, settings.drawBounds.y + settings.drawBounds.height * .25f);

        reportSprite.setSize(report.drawBounds.height * .4f, report.drawBounds.height * .4f);
        reportSprite.setPosition(report.drawBounds.x + report.drawBounds.width * .76f, report.drawBounds.y + report.drawBounds.height * .25f);

        shareSprite.setSize(share.drawBounds.height * .4f, share.drawBounds.height * .4f);
        shareSprite.setPosition(share.drawBounds.x + share.drawBounds.width * .76f, share.drawBounds.y + share.drawBounds.height * .25f);
    }


    @Override
    public void updateFlip(float dt)
    {
        super.updateFlip(dt);

        // Once the flip completes, wobble reactions are re-enabled for the buttons on the face now
        // showing.
        if(flipAlpha > 1)
        {
            if(flippedToBack)
            {
                report.setWobbleReact(true);
                share.setWobbleReact(true);
                settings.setWobbleReact(true);
                more.setWobbleReact(true);
                star.setWobbleReact(true);
            }
            else
            {
                star.setWobbleReact(true);
                more.setWobbleReact(true);
            }
        }
    }

    @Override
    public void updateInput(float dt)
    {
        if(!active)
        {
            return;
        }

        if(!inTableBounds)
        {
            return;
        }

        // Blocked threads only raise an alert on tap and skip all other input. This line
        // dereferences thread, so the card must be bound.
        if(thread.isBlocked())
        {
            if(checkInput())
            {
                engine.alertManager.alert("You have blocked this tile");
            }
            return;
        }

        super.updateInput(dt);

        // Back-face buttons are checked in order: report, share, settings, star. Each depressed
        // check returns, so a held button blocks the buttons after it and the whole-card tap
        // below.
        if (flippedToBack)
        {
            if (report.checkInput())
            {

                // Own tiles get edited, others' tiles get reported
                engine.wallManager.setFocusThreadCard(this);
                if(thread != null && thread.getCreator() == engine.initializer.getSelf())
                {
                    engine.wallManager.setFocusWallThread(thread);

                    // Own threads open the HIDE fragment, with the hide target set to THREAD.
                    engine.transitionManager.setHideTarget(ReportFragment.ReportTarget.THREAD);
                    engine.game.openFragment(EngineController.FragmentStateType.HIDE, true);
                    engine.actionResolver.trackEvent("Board Screen", "Tile Edit", "");
                }
                else
                {
                    engine.wallManager.setFocusWallThread(thread);
                    engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.THREAD);
                    engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
                    engine.actionResolver.trackEvent("Board Screen", "Tile Report", "");
                }

                // Each back-face action ends by calling contract.
                contract();
            }

            if (report.depressed)
            {
                return;
            }


            if (share.checkInput())
            {
                engine.actionResolver.trackEvent("Board Screen", "Tile Share", "");
                engine.wallManager.shareTile(thread, false);
                contract();
            }

            if (share.depressed)
            {
                return;
            }

            if (settings.checkInput())
            {
                engine.game.openFragment(EngineController.FragmentStateType.WALL_SETTINGS, true);
                engine.actionResolver.trackEvent("Board Screen", "Tile Settings", "");
                contract();
            }

            if (settings.depressed)
            {
                return;
            }

            if (star.checkInput())
            {
                engine.actionResolver.trackEvent("Board Screen", "Tile Star", "");
                starPressed();
                return;
            }

            if (star.depressed)
            {
                return;
            }
        }
        else
        {
            if (star.checkInput())
            {
                engine.actionResolver.trackEvent("Board Screen", "Tile Star", "");
                starPressed();
                return;
            }

            if (star.depressed)
            {
                return;
            }
        }

        // Whole-card tap. It is ignored while the more button is held or the card is mid-flip.
        if (checkInput())
        {

            if (more.depressed)
            {
                return;
            }

            if (flipping)
            {
                return;
            }

            // Any exception from the focus-and-transition chain is logged, and the rest of the
            // chain is skipped.
            try
            {
                if(thread != null && thread.isBlocked())
                    return;

                // Concatenating an empty string turns a null group name into "null" rather than
                // failing.
                engine.actionResolver.trackEvent("Board Screen", "Tile Clicked", thread.getWall().getRoomGroup().getName() + "");
                engine.wallManager.setFocusWallThread(thread);
                engine.wallManager.setFocusThreadCard(this);
                // The room group is looked up by the thread's wall id before the transition to
                // WALL.
                engine.wallManager.setFocusRoomGroup(engine.roomManager.getRoomGroup(thread.getWall().getId()));
                engine.game.onCardClickedFromBoard(this);

                engine.wallManager.onThreadClicked();
                engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, .25f);

                engine.transitionManager.transitionTo(EngineController.EngineStateType.WALL, false);
            }
            catch (Exception e)
            {
                SmartLog.logError(e);
            }
        }
    }

    public void updateStarButtonDisplay()
    {
        if(thread == null)
        {
            return;
        }

        // Empty face for a non-favourite, filled face for a favourite.
        if (thread.isFavorite() == false)
        {
            star.setTexture(engine.game.assetProvider.happyFaceEmpty);
        }
        else
        {
            star.setTexture(engine.game.assetProvider.happyFace);
        }
    }

    @Override
    public void updateUIChange(float delta, float slideOffset, float alpha)
    {
        if(!active)
        {
            return;
        }

        super.updateUIChange(delta, slideOffset, alpha);

        // The bottom strip takes 29.054% of the height and the top 70.946%, which together fill
        // the card. With a height of 400, the bottom is 116.2 and the top starts at y+116.2.
        final float pxHeight = .29054f;

        bottomSprite.setBounds(bounds.x, bounds.y, bounds.width, bounds.height * pxHeight);
        topSprite.setBounds(bounds.x, bounds.y + bounds.height * pxHeight, bounds.width, bounds.height * .70946f);

        if (hasImage)
        {
            topSpriteImage.setBounds(bounds.x, bounds.y + bounds.height * pxHeight, bounds.width, bounds.height * .70946f);
        }

        titleLabel.setPosition(bounds.x, bounds.y + bounds.height * .45f);
        // Both labels start after the avatar plus 3% of width, with username at 14% and replies at
        // 8% of the height.
        unameLabel.setPosition(bounds.x + avWidth + width * .03f, bounds.y + bounds.height * .14f);

        replyCountLabel.setPosition(bounds.x + avWidth + width * .03f, bounds.y + bounds.height * .08f);

        // Star sits at the top-right corner, 78% across and 81% up, 17% of width by 17% of height.
        star.set(bounds.x + bounds.width * .78f, bounds.y + bounds.height * .81f, bounds.width * .17f, bounds.height * .17f, true);

        replyCountSprite.setSize(bounds.width * .07f, bounds.width * .07f);
        // Arrow follows the reply count's rendered text width, plus side padding and 4% of the
        // width, so it moves as the count grows.
        replyCountSprite.setPosition(replyCountLabel.getX() + replyCountLabel.getRenderWidth() + replyCountLabel.getSidePadding() + bounds.width * .04f, bounds.y + bounds.height * .04f);
        replyCountSprite.setColor(replyCountColor);


        likeCountSprite.setSize(bounds.width * .09f, bounds.width * .09f);
        likeCountSprite.setPosition(bounds.x + bounds.width * .72f, bounds.y + bounds.height * .04f);
        likeCountSprite.setColor(Color.LIGHT_GRAY);

    }
}
