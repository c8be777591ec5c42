/*
 * Shows one room group as a card on a board table: its featured image, its name, a user count with
 * an online-users icon, a star toggle for favorites, and a "Pending Review" overlay for groups
 * still pending creation. The base card drives the lifecycle. The constructor builds the labels
 * and init builds the sprite and buttons, and both must run before activate binds a RoomGroupCG,
 * because activate touches the star. Each frame, updateUIChange lays out the parts, updateInput
 * handles taps, and render, renderButtons and renderText draw the layers. The back face swaps the
 * dark overlay and icon for three bubble buttons with empty labels.
 */
package com.briradex.engine.ui.cards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.specialization.Specializer;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

public class RoomGroupCard extends CardBase
{
    /**
     * Bound group: set by activate and cleared by deActivate, so the render, text and star-display
     * paths return early while it is null.
     */
    public RoomGroupCG roomGroup;

    Sprite usersOnlineSprite;
    /**
     * Icon width divided by height, so the icon keeps its aspect when updateUIChange sizes it from
     * the label height; a 64x32 region gives 2.0.
     */
    float uOnlineSpriteRatio;
    Color replyCountColor = new Color(0.0f, 0.6f, 0.0f, 1.0f);
    private float avWidth;
    /**
     * Created in init; cancelDepressedInput, updateStarButtonDisplay and the render paths read
     * these, so init has to run before any of them.
     */
    Button star, report, share, settings;
    float settingFontSize;
    boolean usernameLabelSet;

    Label unameLabel;
    Label replyCountLabel;
    Label pendingLabel;

    /**
     * Builds the three labels only; their sizes depend on targetWidth and targetHeight, so
     * activate sets them.
     */
    public RoomGroupCard(EngineController engine, CardTable tile)
    {
        super(engine, tile);

        // Multi-line, and allowed to shrink to 0.7 of the extra-small scale so longer text fits
        // its box.
        unameLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        unameLabel.setSingleLine(false);
        unameLabel.setColor(new Color(0.1f, 0.1f, 0.1f, 1));
        unameLabel.setAlign(8);
        unameLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.7f);
        unameLabel.setSidePadding(engine.mindim * 0.008f);
        unameLabel.setCenterVertically(true);


        // Single line, holding the user count drawn under the title.
        replyCountLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 0.86f);
        replyCountLabel.setSingleLine(true);
        replyCountLabel.setColor(Specializer.userCountTileColor);
        replyCountLabel.setAlign(1);
        replyCountLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        replyCountLabel.setSidePadding(engine.mindim * 0.008f);
        replyCountLabel.setCenterVertically(true);

        pendingLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        pendingLabel.setSingleLine(false);
        pendingLabel.setColor(new Color(1.0f, 1.0f, 1.0f, 1));
        pendingLabel.setAlign(1);
        pendingLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.7f);
        pendingLabel.setSidePadding(engine.mindim * 0.008f);
        pendingLabel.setCenterVertically(true);
    }

    /**
     * Rebinds the card to a new group: clearing titleLabelSet makes renderText reload the label
     * contents, and the labels are resized from the target size, e.g. 400x300 gives the count
     * label 340x75.
     */
    public void activate(RoomGroupCG roomGroup)
    {
        this.roomGroup = roomGroup;

        titleLabelSet = false;
        usernameLabelSet = false;
        unameLabel.setSizeForceResize(targetWidth * 0.63f, targetHeight * 0.14f);
        replyCountLabel.setSizeForceResize(targetWidth * 0.85f, targetHeight * 0.25f);
        pendingLabel.setSizeForceResize(targetWidth * 0.9f, targetHeight * 0.30f);

        // The base takes the group's order id and a random color from the specializer.
        super.activate(roomGroup.getOrderId(), engine.specializer.getRandomColor());

        this.roomGroup = roomGroup;
        // Picks the filled or empty face for the new group's favorite state.
        updateStarButtonDisplay();
    }

    /**
     * Also clears the four extra buttons; a star left depressed would keep updateInput returning
     * before the card tap check.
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
     * Polled until the image is ready. hasImage is set as soon as a featured image exists so
     * updateUIChange sizes topSpriteImage, but the region is copied only once it is loaded and
     * non-null. imageAssignedToSprite then stops further checks.
     */
    @Override
    public void checkImageAssigned()
    {
        if (!active)
            return;
        if (imageAssignedToSprite)
            return;
        if (roomGroup == null)
            return;

        if (roomGroup.getFeaturedImage() != null)
        {
            hasImage = true;

            // see if the image has been loaded
            if (roomGroup.getFeaturedImage().isLoaded && roomGroup.getFeaturedImage().getRegion() != null)
            {
                topSpriteImage.setRegion(roomGroup.getFeaturedImage().getRegion());
                topSpriteImage.setColor(Color.WHITE);
                imageAssignedToSprite = true;
            }

        }
    }

    @Override
    public void deActivate()
    {
        // Base teardown runs first; the group is cleared afterwards so the null guards skip this
        // card until it is activated again.
        super.deActivate();

        roomGroup = null;
    }

    @Override
    public void init()
    {
        super.init();

        usersOnlineSprite = new Sprite(engine.game.assetProvider.onlineUsers);
        usersOnlineSprite.setColor(Color.WHITE);
        // The float cast avoids integer division: a 3x2 region gives 1.5, not 1.
        uOnlineSpriteRatio = ((float) engine.game.assetProvider.onlineUsers.getRegionWidth()) / engine.game.assetProvider.onlineUsers.getRegionHeight();

        star = new Button(engine, 0, 0, 1, 1, true);
        star.setTexture(engine.game.assetProvider.happyFaceEmpty);
        star.setColor(Color.WHITE);
        star.setWobbleReact(true);
        star.setSound(engine.game.assetProvider.buttonSound);

        // At this point no group is normally bound, so this returns and the empty face set above
        // stays.
        updateStarButtonDisplay();


        // One text scale for all three back buttons; renderButtons later overrides it from the
        // card height.
        settingFontSize = engine.game.assetProvider.fontScaleSmall * 1.0f;
        report = new Button(engine, 0, 0, 1, 1, true);
        report.setTexture(engine.game.assetProvider.buttonRightBubble);
        report.setColor(Color.WHITE);
        report.setWobbleReact(true);
        report.setSound(engine.game.assetProvider.buttonSound);
        report.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        report.setTextAlignment(10);
        report.setLabel("", engine.game.assetProvider.fontMain, settingFontSize);
        report.setFontColor(Color.BLACK);


        share = new Button(engine, 0, 0, 1, 1, true);
        share.setTexture(engine.game.assetProvider.buttonRightBubble);
        share.setColor(Color.WHITE);
        share.setWobbleReact(true);
        share.setSound(engine.game.assetProvider.buttonSound);
        share.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        share.setTextAlignment(10);
        share.setLabel("", engine.game.assetProvider.fontMain, settingFontSize);
        share.setFontColor(Color.BLACK);
        // Share and settings use auto placement, report does not.
        share.setAutoPlacement(true);

        settings = new Button(engine, 0, 0, 1, 1, true);
        settings.setTexture(engine.game.assetProvider.buttonRightBubble);
        settings.setColor(Color.WHITE);
        settings.setWobbleReact(true);
        settings.setSound(engine.game.assetProvider.buttonSound);
        settings.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        settings.setTextAlignment(10);
        settings.setLabel("", engine.game.assetProvider.fontMain, settingFontSize);
        settings.setFontColor(Color.BLACK);
        settings.setAutoPlacement(true);

    }

    /**
     * Empty override: calling flip on this card does nothing of its own.
     */
    @Override
    public void flip() {
    }


    @Override
    public void open()
    {
        super.open();

        // Refreshes the star when the card opens, in case the favorite state changed elsewhere.
        updateStarButtonDisplay();
    }

    @Override
    public void render(SpriteBatch batch, float delta, float slideOffset, float alpha)
    {
        if (!active)
            return;
        if (!inTableBounds)
            return;

        // Resets the batch tint so earlier tinted draws don't color the base card.
        batch.setColor(1,1,1,1);

        super.render(batch, delta, slideOffset, alpha);


    }

    @Override
    public void renderButtons(SpriteBatch batch, float delta, float slideOffset, float alpha)
    {
        if (!active)
            return;
        if (!inTableBounds)
            return;
        if (roomGroup == null)
            return;

        super.renderButtons(batch, delta, slideOffset, alpha);

        // Below 0.2 the card is too narrow mid-flip, so no overlay or buttons are drawn.
        if (widthAlpha > 0.2f)
        {
            if (!flippedToBack)
            {
                batch.setColor(0.2f, 0.2f, 0.2f, alpha);
                // Dark fade over the bottom 60% of the card, behind the star and the online icon
                // drawn next.
                batch.draw(engine.game.assetProvider.tileFade, bounds.x, bounds.y + bounds.height * 0.0f, bounds.width, bounds.height * 0.6f);
                batch.setColor(1,1,1,1);

                star.render(batch, delta);

                usersOnlineSprite.draw(batch, alpha);
            }
            else
            {
                batch.setColor(1, 1, 1, 1);

                // fontMain is shared, so its color is set here before the button texts use it.
                engine.game.assetProvider.fontMain.setColor(0.05f, 0.05f, 0.05f, 1.0f);

                // Text scale follows card height: a 300 px card gives 0.45.
                report.setFontScale(bounds.height * 0.0015f);
                report.setTextIconPadding(report.drawBounds.width * 0.12f);
                report.renderWithAlpha(batch, delta, 1.0f);
                report.renderText(batch, engine.game.assetProvider.fontMain, 0.66f, report.getFontScale());

                share.setFontScale(bounds.height * 0.0015f);
                share.setTextIconPadding(share.drawBounds.width * 0.12f);
                share.renderWithAlpha(batch, delta, 1.0f);
                share.renderText(batch, engine.game.assetProvider.fontMain, 0.66f, share.getFontScale());

                settings.setFontScale(bounds.height * 0.0015f);
                settings.setTextIconPadding(settings.drawBounds.width * 0.12f);
                settings.renderWithAlpha(batch, delta, 1.0f);
                settings.renderText(batch, engine.game.assetProvider.fontMain, 0.66f, settings.getFontScale());

                star.render(batch, delta);
            }
        }
    }

    /**
     * Text pass: on the front it draws the count and, for pending groups, the pending overlay. A
     * group with an empty name shows neither.
     */
    @Override
    public void renderText(SpriteBatch batch, float delta, float slideOffset, float alpha)
    {
        if (!active)
            return;
        if (!inTableBounds)
            return;

        super.renderText(batch, delta, slideOffset, alpha);

        if (widthAlpha > 0.2f)
        {
            if (!flippedToBack)
            {
                if (roomGroup == null)
                    return;

                if (roomGroup.getName().length() > 0)
                {
                    // Contents are filled once per activation, so a user count that changes later
                    // shows only after the card is activated again.
                    if (!titleLabelSet)
                    {
                        titleLabelSet = true;
                        titleLabel.setMaxFontScale(engine.game.assetProvider.fontScaleSmall * 0.95f);
                        titleLabel.setContent(roomGroup.getName());
                        replyCountLabel.setContent("" + roomGroup.getUserCount(false));
                        pendingLabel.setContent("Pending Review");
                    }

                    replyCountLabel.render(batch, delta, flipLabelAlpha);

                    // The darkened pane covers the whole card and is drawn in the text pass, so it
                    // sits over the image and the count, with the pending label on top.
                    if (roomGroup.pendingCreate)
                    {
                        batch.setColor(0.2f, 0.2f, 0.2f, alpha);
                        batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);
                        batch.setColor(1, 1, 1, 1);
                        pendingLabel.render(batch, delta, flipLabelAlpha);
                    }
                }
            }
        }
    }

    @Override
    public void setSize(float x, float y) {
        super.setSize(x,y);

        avWidth = x * 0.2f;
    }

    /**
     * Toggles the favorite. The contains checks keep the user's favorites list free of duplicates
     * and skip removing a group that is missing. The server is told, then the local flag is
     * flipped, then the star face is refreshed. It relies on roomGroup being bound.
     */
    public void starPressed()
    {
        if (!roomGroup.isFavorite())
        {
            if (!engine.initializer.getSelf().favorites.contains(roomGroup))
                engine.initializer.getSelf().favorites.add(roomGroup);
            engine.netManager.setFavoriteRoomGroup(roomGroup, true);
            roomGroup.setFavorite(true);
        }
        else
        {
            if (engine.initializer.getSelf().favorites.contains(roomGroup))
                engine.initializer.getSelf().favorites.remove(roomGroup);
            engine.netManager.setFavoriteRoomGroup(roomGroup, false);
            roomGroup.setFavorite(false);
        }

        updateStarButtonDisplay();
    }

    /**
     * Stacks the back buttons at 0.16, 0.385 and 0.61 of the height, each 0.22 tall and 0.7 wide,
     * inset 0.11; at height 300, settings spans 48–114, report 115.5–181.5 and share 183–249.
     */
    @Override
    public void updateExtraButtons(float deltaTime)
    {
        super.updateExtraButtons(deltaTime);

        report.set(bounds.x + bounds.width * 0.11f, bounds.y + bounds.height * 0.385f, bounds.width * 0.7f, bounds.height * 0.22f, false);
        share.set(bounds.x + bounds.width * 0.11f,  bounds.y + bounds.height * 0.61f, bounds.width * 0.7f, bounds.height * 0.22f, false);
        settings.set(bounds.x + bounds.width * 0.11f,  bounds.y + bounds.height * 0.16f, bounds.width * 0.7f, bounds.height * 0.22f, false);
    }

    @Override
    public void updateFlip(float deltaTime)
    {
        super.updateFlip(deltaTime);

        // A flipAlpha above 1 marks a finished flip; the star and more buttons get wobble back on
        // either face.
        if (flipAlpha > 1.0f)
        {
            if (flippedToBack)
            {
                // enable buttons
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
    public void updateInput(float deltaTime)
    {
        if (!active)
            return;
        if (!inTableBounds)
            return;

        // Base input runs first; the star is then checked the same way on both faces.
        super.updateInput(deltaTime);

        if (flippedToBack)
        {
            if (star.checkInput())
            {
                engine.actionResolver.trackEvent("Board Screen", "Tile Star", "");
                starPressed();
                // Returning after a star tap or while the star is held keeps the card tap below
                // from also firing.
                return;
            }
            else if (star.depressed)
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
            else if (star.depressed)
            {
                return;
            }
        }

        // The card tap is ignored while the more button is held or a flip is running.
        if (checkInput() && !more.depressed && !flipping)
        {
            if (!roomGroup.pendingCreate)
            {
                // Marks the group for the popup, requests its info over the network, then opens
                // the popup fragment and plays the button sound at 0.25.
                engine.roomManager.setPopupRoomGroup(roomGroup);
                engine.netManager.getRoomGroupInfo(roomGroup);
                engine.game.openFragment(EngineController.FragmentStateType.ROOM_GROUP_POPOP, true);
                engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, 0.25f);
            }
            else
                engine.alertManager.alert("pending");
        }
    }

    /**
     * Called from activate, open, init and starPressed; with no group bound it leaves the star
     * face as it is.
     */
    public void updateStarButtonDisplay()
    {
        if (roomGroup == null)
            return;

        if (!roomGroup.isFavorite())
            star.setTexture(engine.game.assetProvider.happyFaceEmpty);
        else
            star.setTexture(engine.game.assetProvider.happyFace);
    }


    @Override
    public void updateUIChange(float delta, float slideOffset, float alpha)
    {
        if (!active)
            return;

        super.updateUIChange(delta, slideOffset, alpha);

        // Base and image sprites fill the card bounds; the image only once hasImage is set.
        topSprite.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);

        if (hasImage)
            topSpriteImage.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);

        replyCountLabel.setPosition(bounds.x, bounds.y + bounds.height * 0.03f);
        pendingLabel.setPosition(bounds.x, bounds.y + bounds.height * 0.33f);
        // Places the icon just right of the centered count text: the label's center plus half the
        // rendered text width plus a gap. For x 0, width 340, text 40 and mindim 1000 that is
        // 170+20+10 = 200.
        usersOnlineSprite.setPosition(replyCountLabel.getX() + replyCountLabel.getWidth() * 0.5f + replyCountLabel.getRenderWidth() * 0.5f + engine.mindim * 0.01f, replyCountLabel.getY() + replyCountLabel.getHeight() * 0.1f);
        // The icon is 0.6 of the label height tall, and its width follows from the ratio.
        usersOnlineSprite.setSize(replyCountLabel.getHeight() * 0.6f * uOnlineSpriteRatio, replyCountLabel.getHeight() * 0.6f);

        titleLabel.setPosition(bounds.x, bounds.y + bounds.height * 0.24f);

        // square star button in the top right corner, sized from the card width
        star.set(bounds.x + bounds.width * 0.96f - bounds.width * 0.17f, bounds.y + bounds.height * 0.96f - bounds.width * 0.17f, bounds.width * 0.17f, bounds.width * 0.17f, false);
    }


}
