/*
 * A card in a card table that shows one selectable border image and applies it when tapped.
 * activate binds the image and sizes the labels. checkImageAssigned copies the image region into
 * the top sprite once it has loaded, and updateUIChange fits that sprite inside the card bounds.
 * renderText shows an "order/id" count label on the front side, and renderButtons draws the star
 * plus three back-side buttons. A tap on the card that the star or the more button does not take
 * sends the image id to the network manager and closes the border selector fragment. init must run
 * before any render, update or cancel call, because it is where the four buttons are created.
 */
package com.briradex.engine.ui.cards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.VipProfBorderImagePop2;

public class UserVipThemeCard extends CardBase {
    /**
     * Set in activate and cleared in deActivate; checkImageAssigned, renderButtons and renderText
     * return or skip while it is null.
     */
    public VipProfBorderImagePop2 themeImage;
    /**
     * One fifth of the card width, recomputed on each setSize.
     */
    private float avWidth;
    /**
     * The four buttons are built in init, not in the constructor, so they are null until init has
     * run.
     */
    Button settings;
    Button share;
    Button report;
    Button star;
    Label unameLabel;
    /**
     * Cleared on each activate.
     */
    boolean usernameLabelSet;
    Label charmCountLabel;
    Sprite usersOnlineSprite;
    Color replyCountColor = new Color(0, 0.6f, 0, 1);
    float settingFontSize;
    /**
     * Width over height of the online-users region; a 64x32 region gives 2.
     */
    float uOnlineSpriteRatio;
    /**
     * Horizontal inset that centres a narrow image, recomputed on every updateUIChange; it is zero
     * when the image spans the full width.
     */
    float intermediate;

    /**
     * Both labels are built here because activate resizes them on every activation.
     */
    public UserVipThemeCard(EngineController engine, CardTable table) {
        super(engine, table);

        unameLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        unameLabel.setSingleLine(false);
        unameLabel.setColor(new Color(0.1f, 0.1f, 0.1f, 1));
        unameLabel.setAlign(Align.left);
        unameLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.7f);
        unameLabel.setSidePadding(engine.mindim * 0.008f);
        unameLabel.setCenterVertically(true);

        charmCountLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 0.86f);
        charmCountLabel.setSingleLine(true);
        charmCountLabel.setColor(Color.DARK_GRAY);
        charmCountLabel.setAlign(Align.right);
        charmCountLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        charmCountLabel.setSidePadding(engine.mindim * 0.008f);
        charmCountLabel.setCenterVertically(true);
    }

    @Override
    public void flip() {
    }

    /**
     * The labels are sized from targetWidth and targetHeight; with 400x200, unameLabel is 252x28,
     * charmCountLabel is 200x50 and titleLabel is 340x30.
     */
    public void activate(VipProfBorderImagePop2 im) {
        this.themeImage = im;
        // Clearing the flag makes renderText fill the labels again for the new image instead of
        // keeping the previous card's text.
        titleLabelSet = false;
        usernameLabelSet = false;
        unameLabel.setSizeForceResize(targetWidth * 0.63f, targetHeight * 0.14f);
        charmCountLabel.setSizeForceResize(targetWidth * 0.5f, targetHeight * 0.25f);
        // The image's order id and a random colour are passed to the base activation.
        super.activate(themeImage.getOrderId(), engine.specializer.getRandomColor());
        titleLabel.setSizeForceResize(targetWidth * 0.85f, targetHeight * 0.15f);
        titleLabel.setTopPadding(0);
        titleLabel.setBottomPadding(0);
        titleLabel.setSidePadding(0);
        this.themeImage = im;
    }

    @Override
    public void cancelDepressedInput() {
        // Clears the pressed state of all four extra buttons along with the base state.
        super.cancelDepressedInput();
        star.depressed = false;
        share.depressed = false;
        report.depressed = false;
        settings.depressed = false;
    }

    @Override
    public void checkImageAssigned() {
        // Guards run in order, and hasImage is set before the load check, so updateUIChange
        // already lays out the image area while the image is loading.
        if (!active) return;
        if (imageAssignedToSprite) return;
        if (themeImage == null) return;
        if (themeImage == null) return;
        hasImage = true;
        // Returns without setting imageAssignedToSprite, so a later call can still assign the
        // region once loading finishes.
        if (!themeImage.isLoaded) return;
        Cacheable topImage = themeImage;
        if (topImage != null) {
            this.topSpriteImage.setRegion(topImage.getRegion());
            this.topSpriteImage.setColor(Color.WHITE);
            this.imageAssignedToSprite = true;
            // Asks the table to refresh its UI so the new region shows without waiting for other
            // input.
            table.keepUpdatingUI();
            // updateUIChange reads this ratio to choose how the image fits the bounds.
            this.sourceImageWidthHeightRatio = themeImage.getWidthOverHeight();
        }
    }

    @Override
    public void deActivate() {
        super.deActivate();
        themeImage = null;
    }

    @Override
    public void init() {
        super.init();

        usersOnlineSprite = new Sprite(engine.game.assetProvider.onlineUsers);
        usersOnlineSprite.setColor(Color.WHITE);
        // The cast to float avoids integer division of the region sizes.
        uOnlineSpriteRatio = (float) engine.game.assetProvider.onlineUsers.getRegionWidth() / engine.game.assetProvider.onlineUsers.getRegionHeight();

        star = new Button(engine, 0, 0, 1, 1, true);
        star.setTexture(engine.game.assetProvider.happyFaceEmpty);
        star.setColor(Color.WHITE);
        star.setWobbleReact(true);
        star.setSound(engine.game.assetProvider.buttonSound);

        // Shared starting scale for the three back-side button labels; renderButtons overrides it
        // from the card height.
        settingFontSize = engine.game.assetProvider.fontScaleSmall * 1.00f;
        report = new Button(engine, 0, 0, 1, 1, true);
        report.setTexture(engine.game.assetProvider.buttonRightBubble);
        report.setColor(Color.WHITE);
        report.setWobbleReact(true);
        report.setSound(engine.game.assetProvider.buttonSound);
        report.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        report.setTextAlignment(Align.left | Align.top);
        report.setLabel("", engine.game.assetProvider.fontMain, settingFontSize);
        report.setFontColor(Color.BLACK);

        share = new Button(engine, 0, 0, 1, 1, true);
        share.setTexture(engine.game.assetProvider.buttonRightBubble);
        share.setColor(Color.WHITE);
        share.setWobbleReact(true);
        share.setSound(engine.game.assetProvider.buttonSound);
        share.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        share.setTextAlignment(Align.left | Align.top);
        share.setLabel("", engine.game.assetProvider.fontMain, settingFontSize);
        share.setFontColor(Color.BLACK);
        share.setAutoPlacement(true);

        settings = new Button(engine, 0, 0, 1, 1, true);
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
        // The card is drawn through renderNoBg, so the base background is skipped.
        if (!active) return;
        if (!inTableBounds) return;

        batch.setColor(1, 1, 1, 1);
        super.renderNoBg(batch, delta, slideOffset, alpha);
    }

    @Override
    public void renderButtons(SpriteBatch batch, float delta, float slideOffset, float alpha) {
        if (!active) return;
        if (!inTableBounds) return;
        if (themeImage == null) return;

        super.renderButtons(batch, delta, slideOffset, alpha);

        // Back-side controls and the front star are drawn only once the flip animation has widened the card past 20%.
        // The font scale follows card height, so a height of 500 gives 0.75.
        if (widthAlpha > 0.2f) if (flippedToBack) {
            batch.setColor(1, 1, 1, 1);
            engine.game.assetProvider.fontMain.setColor(0.05f, 0.05f, 0.05f, 1);
            report.setFontScale(bounds.height * 0.0015f);
            // The gap between a button's icon and its text is 12% of the button's drawn width.
            report.setTextIconPadding(report.drawBounds.width * 0.12f);
            report.renderWithAlpha(batch, delta, 1);
            report.renderText(batch, engine.game.assetProvider.fontMain, 0.66f, report.getFontScale());
            share.setFontScale(bounds.height * 0.0015f);
            share.setTextIconPadding(share.drawBounds.width * 0.12f);
            share.renderWithAlpha(batch, delta, 1);
            share.renderText(batch, engine.game.assetProvider.fontMain, 0.66f, share.getFontScale());
            settings.setFontScale(bounds.height * 0.0015f);
            settings.setTextIconPadding(settings.drawBounds.width * 0.12f);
            settings.renderWithAlpha(batch, delta, 1);
            settings.renderText(batch, engine.game.assetProvider.fontMain, 0.66f, settings.getFontScale());
            star.render(batch, delta);
        } else {
            star.render(batch, delta);
        }
    }

    @Override
    public void renderText(SpriteBatch batch, float delta, float slideOffset, float alpha) {
        if (!active) return;
        if (!inTableBounds) return;
        super.renderText(batch, delta, slideOffset, alpha);
        // Front-side text appears only once the flip has widened the card past 20%, the same
        // threshold renderButtons uses.
        if (widthAlpha > 0.2f)
            if (!flippedToBack) {
                if (themeImage != null) {
                    // The labels are filled once per activation; for order 3 and image id 17 the
                    // count label reads "3/17".
                    if (!titleLabelSet) {
                        titleLabelSet = true;
                        titleLabel.setColor(Color.WHITE);
                        titleLabel.setMaxFontScale(engine.game.assetProvider.fontScaleSmall * 0.95f);
                        titleLabel.setContent("");
                        titleLabel.setMaxFontScale(engine.assets.fontScaleSmall);
                        charmCountLabel.setMaxFontScale(engine.assets.fontScaleSmall);
                        charmCountLabel.setContent(getOrderId() + "/" + themeImage.getId());
                        charmCountLabel.setColor(Color.WHITE);
                    }
                    charmCountLabel.render(batch, delta, flipLabelAlpha);
                }
            }
    }

    @Override
    public void setSize(float w, float h) {
        super.setSize(w, h);
        // A 500-wide card gives 100.
        avWidth = w * 0.2f;
    }

    @Override
    public void updateExtraButtons(float delta) {
        super.updateExtraButtons(delta);

        // Each of the three back-side buttons is 22% of the card height and 70% of its width,
        // inset 11% from the left. With height 500, h is 110 and settings, report and share sit at
        // y offsets 80, 192.5 and 305, stacked 2.5 apart.
        float h = bounds.height * 0.22f;
        report.set(bounds.x + bounds.width * 0.11f, bounds.y + bounds.height * 0.385f, bounds.width * 0.7f, h, false);
        share.set(bounds.x + bounds.width * 0.11f, bounds.y + bounds.height * 0.61f, bounds.width * 0.7f, h, false);
        settings.set(bounds.x + bounds.width * 0.11f, bounds.y + bounds.height * 0.16f, bounds.width * 0.7f, h, false);
    }

    @Override
    public void updateFlip(float delta) {
        super.updateFlip(delta);
        // Once flipAlpha passes 1, wobble is switched back on for the buttons of the side now
        // showing, with star and more on both sides.
        if (flipAlpha > 1) if (flippedToBack) {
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

    @Override
    public void updateInput(float delta) {
        if (!active) return;
        if (!inTableBounds) return;
        super.updateInput(delta);
        // On either side the star is checked first; a completed star press or a star still held
        // returns early, so the card tap below does not fire.
        if (flippedToBack) {
            if (star.checkInput()) {
                engine.actionResolver.trackEvent("Board Screen", "Tile Star", "");
                return;
            }
            if (star.depressed) return;
        } else {

            if (star.checkInput()) {
                engine.actionResolver.trackEvent("Board Screen", "Tile Star", "");
                return;
            }
            if (star.depressed) return;

        }
        // A card tap counts only when the more button is not held and no flip is running; it then
        // sends the image id and closes the selector fragment.
        if (checkInput()) {
            if (!more.depressed) {
                if (!flipping) {
                    engine.netManager.setVipBorder(themeImage.getId());
                    engine.game.closeFragment(EngineController.FragmentStateType.VIP_PROF_BORDER_SELECTOR);
                }
            }
        }
    }

    @Override
    public void updateUIChange(float delta, float slideOffset, float alpha) {
        if (!active) return;
        super.updateUIChange(delta, slideOffset, alpha);
        // The top sprite always fills the card bounds; only the image sprite is fitted.
        topSprite.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        if (hasImage) {
            // An image wider in proportion than the bounds takes the full width and gets height
            // width/ratio. Otherwise it takes the full height and is centred horizontally. For
            // 300x400 bounds and an image ratio of 0.5, it is 200 wide and inset 50. In both cases
            // it is raised by 15% of the card height.
            if (sourceImageWidthHeightRatio > boundsWidthToHeightRatio) {
                intermediate = 0;
                topSpriteImage.setBounds(bounds.x, bounds.y + 0 * bounds.height + bounds.height * 0.15f, bounds.width, bounds.width / sourceImageWidthHeightRatio);
            } else {
                intermediate = (bounds.width - bounds.height * sourceImageWidthHeightRatio) * 0.5f;
                topSpriteImage.setBounds(bounds.x + intermediate, bounds.y + bounds.height * 0.15f, bounds.height * sourceImageWidthHeightRatio, bounds.height);
            }
        }
        // The count label is pinned to the bottom-right corner by subtracting its own width.
        charmCountLabel.setPosition(bounds.x + bounds.width - charmCountLabel.getWidth(), bounds.y);
        titleLabel.setPosition(bounds.x, bounds.y);
        // The star is a square 17% of the card width, with its top-right corner 4% in from the
        // card's top-right. A width of 300 gives a size of 51 placed at x+237.
        float size = bounds.width * 0.17f;
        star.set(bounds.x + bounds.width * 0.96f - size, bounds.y + bounds.height * 0.96f - size, size, size, false);
    }
}
