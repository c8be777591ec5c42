/*
 * Runs a popup for gifting a VIP subscription to another user. It sizes a pane to the screen,
 * lists the purchasable products it receives, shows the recipient with an optional message field,
 * and turns a tap on a product row into a gift request. open() computes every area rectangle and
 * only then requests the products. onVipPopupItemsReceived builds one row of buttons and labels
 * per product inside the list area that open() just set. render draws the whole popup each frame,
 * and updateInput maps a tapped row back to its product by list index, which works because the row
 * lists and products are filled together.
 */
package com.drarora.ui.fragments.vip;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.AssetProvider;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.briradex.engine.ui.slides.SlideUser;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

public class VipGiftFragmentPipes extends PopupFragmentBase {

    /**
     * Either created in onAssetPathsForViewReceived or borrowed from the VIP popup fragment in
     * checkForBannerTexture; once set, neither path replaces it.
     */
    GenericCacheableImage topBanner;
    /**
     * muralBounds is where the banner image is drawn; topAreaBounds is the strip above the
     * background texture that holds the pipes and title sign.
     */
    Rectangle muralBounds, topAreaBounds;
    /**
     * Handed in along with the product list; render draws it only when non-null.
     */
    VipBadgeImage vipPopupBadge;

    InputField inputUsernameField;

    UserCG giftUser;
    /**
     * Guards render so the username is copied into unLabel once per open; open resets it.
     */
    boolean unLabelSet;
    Label unLabel, mostPopularLabel;

    Button close, chooseButton;

    float titleFontSize, chooseFontSize, buttonPriceFontSize;

    /**
     * Computed in open as a bottom-up stack inside the pane: gift strip, subscription list, choose
     * area, then focus-user area.
     */
    Rectangle subscriptionListAreaBounds;
    Rectangle focusUserAreaBounds, chooseAreaBounds, giftAreaBounds;
    Color iconAreaColor, chooseAreaColor, iconColor, mostPopularColor;

    /**
     * Fixed month texts, one per row in order, drawn over each row's banner in render.
     */
    List<String> productsMonths;
    /**
     * Parallel with the row lists below: index i in products, subscriptionButtons,
     * subscriptionBannerButtons, priceLabels, perMonthLabels, subscriptionLabels and
     * subscriptionDescriptions all refer to the same row.
     */
    List<StoreManager.StorePurchasable> products;
    List<Button> subscriptionButtons;
    List<Button> subscriptionBannerButtons;
    List<Label> priceLabels;
    List<Label> perMonthLabels;
    List<Label> subscriptionLabels;
    List<Label> subscriptionDescriptions;
    /**
     * One tint per row, indexed by row position in render; init adds four.
     */
    List<Color> productColors;

    /**
     * Avatar width, derived in open as 35% of the focus-user area height.
     */
    float avWidth;
    String perMonthLanguage;

    Button titleSignButton;

    /**
     * Rebuilt on every open against whatever giftUser is at that moment.
     */
    SlideUser slideUserTarget;

    public VipGiftFragmentPipes (EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    /**
     * Does nothing once topBanner is set; otherwise copies the banner object from the fragment
     * registered under VIP_POPUP (cast to VipPopupFragmentPipes) if that one already has it, so
     * both popups show the same image. render calls this every frame, so a banner loaded later by
     * the other popup is picked up.
     */
    public void checkForBannerTexture () {
        if (topBanner != null) return;
        if (((VipPopupFragmentPipes)engine.game.getFragment(EngineController.FragmentStateType.VIP_POPUP)).topBanner != null) {
            topBanner = ((VipPopupFragmentPipes)engine.game.getFragment(EngineController.FragmentStateType.VIP_POPUP)).topBanner;
        }
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Creates the objects that are reused across opens; all rectangles and buttons start at 1x1
     * placeholder bounds because the real geometry is computed in open from the current screen
     * size.
     */
    @Override
    public void init() {
        super.init();

        // Color.valueOf parses these as hex RGB strings.
        iconAreaColor = Color.valueOf("f5e3c8");
        chooseAreaColor = Color.valueOf("e3e3e3");
        iconColor = Color.valueOf("fc1b6c");
        mostPopularColor = Color.valueOf("e10f81");

        perMonthLanguage = engine.languageManager.getLang("IAP_PER_MONTH");

        subscriptionButtons = new ArrayList<Button>();
        subscriptionBannerButtons = new ArrayList<Button>();
        subscriptionLabels = new ArrayList<Label>();
        subscriptionDescriptions = new ArrayList<Label>();

        priceLabels = new ArrayList<Label>();
        perMonthLabels = new ArrayList<Label>();

        products = new ArrayList<StoreManager.StorePurchasable>();

        productColors = new ArrayList<Color>();
        productsMonths = new ArrayList<String>();

        subscriptionListAreaBounds = new Rectangle(0,0,1,1);
        focusUserAreaBounds = new Rectangle(0,0,1,1);

        chooseAreaBounds = new Rectangle(0,0,1,1);
        giftAreaBounds = new Rectangle(0,0,1,1);
        muralBounds = new Rectangle(0,0,1,1);
        topAreaBounds = new Rectangle(0,0,1,1);

        // Backs the "VIP Gift" title text that render draws inside its bounds.
        titleSignButton = new Button(engine, 0, 0, 1, 1, true);
        titleSignButton.setTexture(engine.game.assetProvider.vipPopupTopSign);
        titleSignButton.setColor(Color.WHITE);
        titleSignButton.setWobbleReact(true);
        titleSignButton.setSound(engine.game.assetProvider.buttonSound);

        chooseButton = new Button(engine, 0, 0, 1, 1, false);
        chooseButton.setIcon(engine.game.assetProvider.vipCrown);
        chooseButton.setColor(new Color(1, 1, 1, 1));
        chooseButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        chooseButton.setWobbleReact(true);
        chooseButton.setSound(engine.game.assetProvider.buttonSound);

        // Row order matters: the first product row gets the first tint, and so on.
        productColors.add(Color.valueOf("1dff9b"));
        productColors.add(Color.YELLOW);
        productColors.add(Color.valueOf("ff7e46"));
        productColors.add(Color.valueOf("00daff"));

        productsMonths.add("1");
        productsMonths.add("3");
        productsMonths.add("6");
        productsMonths.add("12");

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xMarkClose);
        close.setColor(Color.WHITE);
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        background = engine.game.assetProvider.pane;
        setShapeBackground(true);

        inputUsernameField = new InputField(engine);
        inputUsernameField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        // Placeholder placement; open moves the field into the focus-user area.
        inputUsernameField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.14f);
        inputUsernameField.setPlaceholderContent(engine.languageManager.getLang("MENU_VIP_MESSAGE_OPTIONAL"));
        // Despite its name, this field's content is sent as the gift message in updateInput,
        // capped here at 144 characters.
        inputUsernameField.setMaxChars(144);
        inputUsernameField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1f));
        inputUsernameField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.9f));

        // Shows the recipient's username on one line, shrinking down to the minimum scale set here
        // to fit; open caps the maximum scale per orientation.
        unLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        unLabel.setColor(Color.WHITE);
        unLabel.setBackgroundColor(Color.YELLOW);
        unLabel.setAlign(Align.left);
        unLabel.setSingleLine(true);
        unLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        unLabel.setCenterVertically(true);
        unLabel.setTopPadding(0);
        unLabel.setBottomPadding(0);

        // Fixed English text; open places it over the special banner that render draws at about
        // two thirds of the list height.
        mostPopularLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXSmall * 0.99f);
        mostPopularLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.2f);
        mostPopularLabel.setColor(Color.BLACK);
        mostPopularLabel.setSingleLine(true);
        mostPopularLabel.setAlign(Align.center);
        mostPopularLabel.setCenterVertically(true);
        mostPopularLabel.setContent("MOST POPULAR");
        mostPopularLabel.setTopPadding(0);
        mostPopularLabel.setSidePadding(0);
        mostPopularLabel.setBottomPadding(0);
    }

    /**
     * Refreshes the texts of rows that already exist by position: a counter walks products so the
     * i-th product updates the i-th price and billing labels. If there are fewer labels than
     * products, get throws, the remaining rows keep their old text, and the exception is only
     * logged.
     */
    public void initPriceLabels () {
        try {
            int i = 0;
            for (StoreManager.StorePurchasable product : products) {
                priceLabels.get(i).setContent(product.localPrice);
                perMonthLabels.get(i).setContent("per " + product.billingPeriod);
                i++;
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    /**
     * Picks one of three banner keys at random: nextInt(3) yields 0 to 2, plus 1 gives
     * vip_popup_banner_1 to vip_popup_banner_3. An image is created and loaded only when no banner
     * exists yet, so a banner already loaded or borrowed is kept and the chosen name is ignored;
     * the pane texture shows as a placeholder until the cacher delivers the image.
     */
    @Override
    public void onAssetPathsForViewReceived(ISFSObject params) {
        super.onAssetPathsForViewReceived(params);

        String cachableName = params.getUtfString("vip_popup_banner_" + (engine.generator.nextInt(3) + 1));
        if (topBanner == null) {
            topBanner = new GenericCacheableImage(engine);
            topBanner.setLoadingPlaceholder(engine.assets.pane);
            topBanner.setImageName(cachableName);
            engine.assetCacher.loadCachableAsset(cachableName, topBanner);
        }
    }

    /**
     * Once the popup has fully closed, triggers an inventory query through actionResolver.
     */
    @Override
    public void onFullyClosed() {
        super.onFullyClosed();

        engine.actionResolver.queryInventoryFromCore();
    }

    /**
     * Rebuilds all rows from scratch; every parallel list is cleared first so a repeated delivery
     * replaces the rows instead of adding to them. Items whose is_product is false are skipped, so
     * the row index counts only the kept items. The geometry reads subscriptionListAreaBounds,
     * which open sets before it requests the products.
     */
    public void onVipPopupItemsReceived (List<StoreManager.StorePurchasable> items, VipBadgeImage vipPopupBadge) {
        SmartLog.logMethod();
        SmartLog.log("onVipPopupItemsReceived(), count: " + items.size());

        this.vipPopupBadge = vipPopupBadge;

        subscriptionButtons.clear();
        subscriptionBannerButtons.clear();
        subscriptionLabels.clear();
        subscriptionDescriptions.clear();
        priceLabels.clear();
        perMonthLabels.clear();
        products.clear();

        float listHeight = subscriptionListAreaBounds.height;

        // each product row takes a quarter of the list height, laid out top-down
        float thirdHeight = listHeight * 0.25f;
        float rootX = subscriptionListAreaBounds.x;
        // The first row sits at the top of the list area. Example: list y=100, height 400 gives a
        // row height of 100 and rows at y=400, 300, 200 and 100; a fifth kept item would land at
        // y=0, below the list area.
        float rootY = subscriptionListAreaBounds.y + subscriptionListAreaBounds.height - thirdHeight;
        float rootXItem = 0;
        float rootYItem = 0;

        // Elements take 70% of the row height; the remaining 30% is split evenly, so with a row
        // height of 100 the button sits at rootY+15 with height 70.
        float labelHeight = thirdHeight * 0.7f;
        float labelHeightNeutral = (thirdHeight - labelHeight) * 0.5f;

        // Grey used for the description text under each row title.
        Color temporary = new Color(0.6f,0.6f,0.6f,1f);

        for (StoreManager.StorePurchasable item : items) {

            if (!item.is_product) continue;

            Button subscriptionButton = new Button(engine, 0, 0, 1, 1, false);
            subscriptionButton.setTexture(engine.game.assetProvider.vipPopupButtonGoldrim);
            subscriptionButton.setColor(Color.WHITE);
            subscriptionButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
            subscriptionButton.setWobbleReact(true);
            subscriptionButton.setTextAlignment(Align.center);

            subscriptionButton.setLabel("");
            subscriptionButton.setSound(engine.game.assetProvider.buttonSound);

            // The price button takes the right part of the row, spanning from 66% to 94% of the
            // list width.
            subscriptionButton.set(rootX + subscriptionListAreaBounds.width * 0.66f, rootY + labelHeightNeutral, subscriptionListAreaBounds.width * 0.28f, labelHeight);

            // Offsets of the title label within the row: 20% of the list width in from the left,
            // 3% of a row height up.
            rootXItem = subscriptionListAreaBounds.width * 0.20f;
            rootYItem = thirdHeight * 0.03f;

            Label subscriptionLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
            subscriptionLabel.setSingleLine(true);
            subscriptionLabel.setAlign(Align.left);
            subscriptionLabel.setColor(Color.MAROON);
            subscriptionLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.9f);
            subscriptionLabel.setPosition(rootX + rootXItem, rootY + rootYItem);
            subscriptionLabel.setSize(subscriptionListAreaBounds.width * 0.43f, labelHeight);
            subscriptionLabel.setContent(item.name);

            Label priceLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
            priceLabel.setSingleLine(false);
            priceLabel.setCenterVertically(true);
            priceLabel.setAlign(Align.center);
            priceLabel.setColor(Color.WHITE);
            priceLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.9f);
            // The price fills the upper 60% of the button, from 40% of its height to the top.
            priceLabel.setPosition(subscriptionButton.bounds.x, subscriptionButton.bounds.y + subscriptionButton.bounds.height * 0.4f);
            priceLabel.setSize(subscriptionButton.bounds.width, subscriptionButton.bounds.height * 0.6f);
            priceLabel.setContent(item.localPrice);

            Label priceLabelPerMonth = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
            priceLabelPerMonth.setSingleLine(true);
            priceLabelPerMonth.setCenterVertically(true);
            priceLabelPerMonth.setAlign(Align.center);
            priceLabelPerMonth.setColor(Color.WHITE);
            priceLabelPerMonth.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.3f);
            // This label occupies the band from 25% to 50% of the button height.
            priceLabelPerMonth.setPosition(subscriptionButton.bounds.x, subscriptionButton.bounds.y + subscriptionButton.bounds.height * 0.25f);
            priceLabelPerMonth.setSize(subscriptionButton.bounds.width, subscriptionButton.bounds.height * 0.25f);
            priceLabelPerMonth.setContent(item.localPrice);

            // Uses a smaller font in landscape (0.8 times XSmall). It shares the title's x and
            // width and is placed 22% of a row height below the row base.
            Label subscriptionDescriptionLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.landscape? engine.game.assetProvider.fontScaleXSmall * 0.8f : engine.game.assetProvider.fontScaleXSmall);
            subscriptionDescriptionLabel.setSingleLine(true);
            subscriptionDescriptionLabel.setAlign(Align.left);
            subscriptionDescriptionLabel.setColor(temporary);
            subscriptionDescriptionLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.8f);
            subscriptionDescriptionLabel.setPosition(rootX + subscriptionListAreaBounds.width * 0.2f, rootY - thirdHeight * 0.22f);
            subscriptionDescriptionLabel.setSize(subscriptionListAreaBounds.width * 0.43f, labelHeight);
            subscriptionDescriptionLabel.setContent(item.description);

            Button subscriptionBanner = new Button(engine, 0, 0, 1, 1, true);
            subscriptionBanner.setTexture(engine.game.assetProvider.vipPopupItemLabelBanner);
            subscriptionBanner.setColor(Color.WHITE);
            subscriptionBanner.setWobbleReact(true);
            subscriptionBanner.setSound(engine.game.assetProvider.buttonSound);
            // The banner behind the title starts 3% in from the left of the list and spans 60% of
            // its width; render draws the colored orb and the month number over it.
            subscriptionBanner.set(rootX + subscriptionListAreaBounds.width * 0.03f, rootY + thirdHeight * 0.13f, subscriptionListAreaBounds.width * 0.6f, labelHeight, true);

            // All lists are appended in the same step so one index means one row; updateInput
            // depends on products and subscriptionButtons staying aligned.
            subscriptionLabels.add(subscriptionLabel);
            subscriptionDescriptions.add(subscriptionDescriptionLabel);
            subscriptionButtons.add(subscriptionButton);
            subscriptionBannerButtons.add(subscriptionBanner);
            products.add(item);
            priceLabels.add(priceLabel);
            perMonthLabels.add(priceLabelPerMonth);

            // Moves down one row for the next kept item.
            rootY -= thirdHeight;
        }
    }

    /**
     * Recomputes the whole layout on every open, so it follows the current screen size and
     * orientation.
     */
    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);

        // Reset so render copies the username again, in case a different recipient was set since
        // the last open.
        unLabelSet = false;

        // The asset paths come back through onAssetPathsForViewReceived, which loads the banner.
        engine.assetCacherStore.getAssetsForViewIfNeeded(this, "vipGiftPopup");

        // Sizing unit for the close button: 7.8% of the smaller screen dimension.
        float paneRatio = engine.mindim * 0.078f;

        // The pane keeps a width-to-height ratio of 0.569. In landscape it is 97% of the screen
        // height tall: on 1920x1080 that is 1047.6 by about 596.1.
        if (engine.landscape) {
            float cHeight = engine.height * 0.97f;
            float cWidth = cHeight * 0.569f;

            currentBounds.set(engine.width * 0.5f - cWidth * 0.5f, (engine.height - cHeight) * 0.9f, cWidth, cHeight);
            unLabel.setMaxFontScale(engine.game.assetProvider.fontScaleXSmall);
        } else {
            // In portrait the width starts at 95% of the screen and the height follows from the
            // ratio; on 1080x1920 that is 1026 by about 1803.2, which fits, so the fallback to a
            // height-based size is not taken.
            float cWidth = engine.width * 0.95f;
            float cHeight = cWidth / 0.569f;

            if (cHeight > engine.height) {
                cHeight = engine.height * 0.95f;
                cWidth = cHeight * 0.569f;
            }

            // The y placement leaves 90% of the spare height below the pane, so it sits near the
            // top: 1920 minus 1803.2 is 116.8, giving a y of about 105.1.
            currentBounds.set(engine.width * 0.5f - cWidth * 0.5f, (engine.height - cHeight) * 0.9f, cWidth, cHeight);
            unLabel.setMaxFontScale(engine.game.assetProvider.fontScaleMedium);
        }

        float muralWidth = currentBounds.width * 0.9f;
        // The mural starts at 73.26% of the pane height (0.74 times 0.99), and its height follows
        // from a 2.404 width-to-height ratio.
        muralBounds.set(currentBounds.x + currentBounds.width * 0.5f - muralWidth * 0.5f, currentBounds.y + currentBounds.height * 0.74f * 0.99f, muralWidth, muralWidth / 2.404f);
        topAreaBounds.set(currentBounds.x, currentBounds.y + currentBounds.height * 0.74f, currentBounds.width, currentBounds.height * 0.23f);

        // The button is 1.4 units square with x at the right edge minus 1 unit, so it overhangs
        // the right edge by 0.4 units; its top sits 0.25 units below the pane's top.
        close.set(currentBounds.x + currentBounds.width * 1f - paneRatio, currentBounds.y + currentBounds.height * 1f - paneRatio * 1.65f, paneRatio * 1.4f, paneRatio * 1.4f, true);

        titleSignButton.set(topAreaBounds.x + topAreaBounds.width * 0.5f - topAreaBounds.width * 0.22f, topAreaBounds.y + topAreaBounds.height * 0.83f, topAreaBounds.width * 0.44f, topAreaBounds.height * 0.10f, true);

        // The vertical stack from the bottom is a 5% gift strip, then a 49% list; the top 28.5% is
        // held back, and the choose and focus areas share what is left.
        giftAreaBounds.set(currentBounds.x, currentBounds.y + currentBounds.height * 0f, currentBounds.width, currentBounds.height * 0.05f);

        subscriptionListAreaBounds.set(currentBounds.x + currentBounds.width * 0.06f, currentBounds.y + giftAreaBounds.height,
                currentBounds.width * 0.88f, currentBounds.height * 0.49f);

        mostPopularLabel.setSize(subscriptionListAreaBounds.width * 0.24f, subscriptionListAreaBounds.height * 0.035f);
        mostPopularLabel.setPosition(subscriptionListAreaBounds.x + subscriptionListAreaBounds.getWidth() * 0.15f, subscriptionListAreaBounds.y + subscriptionListAreaBounds.getHeight() * 0.682f);

        // This leaves 17.5% of the pane height: the choose area gets 35% of it (6.125%) and the
        // focus area 65% (11.375%), so the focus area ends at 71.5%, just under the top area,
        // which starts at 74%.
        float restHeight = currentBounds.height - subscriptionListAreaBounds.height - giftAreaBounds.height - currentBounds.height * 0.285f;

        chooseAreaBounds.set(currentBounds.x, currentBounds.y + subscriptionListAreaBounds.height + giftAreaBounds.height, currentBounds.width, restHeight * 0.35f);

        focusUserAreaBounds.set(currentBounds.x, currentBounds.y + subscriptionListAreaBounds.height + giftAreaBounds.height + chooseAreaBounds.height, currentBounds.width, restHeight * 0.65f);

        avWidth = focusUserAreaBounds.height * 0.35f;

        // The choose button extends 10% below and 20% above the choose area, since its y is
        // shifted down by 0.1 of the area height and its height is 1.3 times it.
        chooseButton.set(chooseAreaBounds.x + chooseAreaBounds.width * 0.7f, chooseAreaBounds.y - chooseAreaBounds.height * 0.1f, chooseAreaBounds.width * 0.3f, chooseAreaBounds.height * 1.3f);

        // In landscape the username label is taller and slightly lower in the focus area; in both
        // cases it starts 1.5 avatar widths to the right of the 15% margin, which leaves room for
        // the avatar.
        if (engine.landscape) {
            unLabel.setSize(focusUserAreaBounds.width * 0.7f - avWidth * 1.7f, focusUserAreaBounds.height * 0.42f);
            unLabel.setPosition(focusUserAreaBounds.x + focusUserAreaBounds.width * 0.15f + avWidth * 1.5f, focusUserAreaBounds.y + focusUserAreaBounds.height * 0.53f);
        } else {
            unLabel.setSize(focusUserAreaBounds.width * 0.7f - avWidth * 1.7f, focusUserAreaBounds.height * 0.25f);
            unLabel.setPosition(focusUserAreaBounds.x + focusUserAreaBounds.width * 0.15f + avWidth * 1.5f, focusUserAreaBounds.y + focusUserAreaBounds.height * 0.6f);
        }

        close.setWobbleReact(true);
        chooseButton.setWobbleReact(true);

        slideUserTarget = new SlideUser(engine);
        // Receives giftUser as it is now, so setGiftUser has to be called before open for this
        // object to get the recipient.
        slideUserTarget.init(giftUser, focusUserAreaBounds.x, focusUserAreaBounds.y + focusUserAreaBounds.height, focusUserAreaBounds.width, null, false);
        slideUserTarget.updateUi(focusUserAreaBounds.x + focusUserAreaBounds.width * 0.19f, focusUserAreaBounds.y + focusUserAreaBounds.height * 0.9f, focusUserAreaBounds.width * 0.62f, 1);

        // The message field takes the lower 40% of the focus area, starting 4% above its bottom.
        inputUsernameField.set(focusUserAreaBounds.x + focusUserAreaBounds.width * 0.1f, focusUserAreaBounds.y + focusUserAreaBounds.height * 0.04f, focusUserAreaBounds.width * 0.8f, focusUserAreaBounds.height * 0.4f);
        inputUsernameField.setTopPadding(engine.mindim * 0.01f);

        // Requested last, after subscriptionListAreaBounds is set, because the rows built when the
        // products arrive are laid out from those bounds.
        engine.netManager.getPurchasables("vip_gift");
    }

    @Override
    public void preload() {
        super.preload();
    }

    /**
     * Draws everything inside one begin/end pair, back to front: banner, pipes, background, title
     * sign, message field, product rows and their labels, badge, close button, texts, then the
     * recipient block.
     */
    @Override
    public void render(SpriteBatch batcher, float delta) {
        super.render(batcher, delta);

        batcher.begin();
        bgVisible = false;

        batcher.setColor(1,1,1,1);

        // The banner may become available later from the VIP popup fragment, so this is checked
        // every frame.
        checkForBannerTexture();

        batcher.setColor(1,1,1,1);

        if (topBanner != null) topBanner.render(batcher, delta, muralBounds.x, muralBounds.y, muralBounds.width);

        float widthTop = topAreaBounds.width * 0.82f;
        // The straight pipe spans 82% of the top area width, with its height derived from the
        // asset's width-to-height ratio.
        float heightTop = widthTop / engine.game.assetProvider.vipPopupPipeStraightWhRatio;

        batcher.draw(engine.game.assetProvider.vipPopupPipeStraight, topAreaBounds.x + topAreaBounds.width * 0.5f - widthTop * 0.5f, topAreaBounds.y + topAreaBounds.height - heightTop * 0.96f, widthTop, heightTop);

        // The corners are half the pane height tall. The right one is drawn with a negative width
        // to mirror it, so it extends leftwards from near the right edge.
        float cornerHeight = currentBounds.height * 0.5f;
        float cornerWidth = cornerHeight * engine.game.assetProvider.vipPopupPipeCornerWhRatio;

        batcher.draw(engine.game.assetProvider.vipPopupPipeCorner, topAreaBounds.x + cornerWidth * 0.1f, topAreaBounds.y + topAreaBounds.height - cornerHeight * 1f, cornerWidth, cornerHeight);
        batcher.draw(engine.game.assetProvider.vipPopupPipeCorner, topAreaBounds.x + topAreaBounds.width - cornerWidth * 0.1f, topAreaBounds.y + topAreaBounds.height - currentBounds.height * 0.5f, -1 * cornerWidth, cornerHeight);

        // The background covers the bottom 74% of the pane, up to where topAreaBounds begins.
        batcher.draw(engine.game.assetProvider.vipPopupBackground, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 0.74f);

        titleSignButton.render(batcher, delta);

        inputUsernameField.render(batcher, engine.game.assetProvider.fontMain, delta);

        buttonPriceFontSize = engine.game.assetProvider.fontScaleSmall * 1.02f;
        if (engine.landscape) buttonPriceFontSize = engine.game.assetProvider.fontScaleSmall * 0.49f;

        for (Button subscriptionButton : subscriptionButtons) {
            subscriptionButton.render(batcher, delta);
        }

        for (Button subscriptionButton : subscriptionBannerButtons) {
            subscriptionButton.render(batcher, delta);
        }

        // Each orb is drawn twice at the same spot: first tinted with its row's product color,
        // then a white overlay at 35% alpha, or 55% for the row at index 1.
        int clr = 0;
        for (Button subscriptionBanner : subscriptionBannerButtons) {
            batcher.setColor(1,1,1,1);
            subscriptionBanner.render(batcher, delta);

            batcher.setColor(productColors.get(clr));
            batcher.draw(engine.game.assetProvider.vipPopupItemLabelOrb, subscriptionBanner.bounds.x + subscriptionBanner.bounds.width * 0.035f, subscriptionBanner.bounds.y + subscriptionBanner.bounds.height * 0.2f, subscriptionBanner.bounds.height * 0.68f, subscriptionBanner.bounds.height * 0.68f);
            if (clr == 1) {
                batcher.setColor(1,1,1,0.55f);
            } else {
                batcher.setColor(1, 1, 1, 0.35f);
            }
            batcher.draw(engine.game.assetProvider.vipPopupItemLabelOrb, subscriptionBanner.bounds.x + subscriptionBanner.bounds.width * 0.035f, subscriptionBanner.bounds.y + subscriptionBanner.bounds.height * 0.2f, subscriptionBanner.bounds.height * 0.68f, subscriptionBanner.bounds.height * 0.68f);
            clr++;
        }

        // Month numbers are drawn in black over the left 30% of each banner; the shared font's
        // scale is set on each pass.
        engine.game.assetProvider.fontMain.setColor(0f,0f,0f,1f);
        int clr2 = 0;
        for (Button subscriptionButton : subscriptionBannerButtons) {

            if (engine.landscape) {
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
            } else {
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
            }

            engine.game.assetProvider.fontMain.draw(batcher, "" + productsMonths.get(clr2), subscriptionButton.bounds.x + subscriptionButton.bounds.width * -0.025f, subscriptionButton.bounds.y + subscriptionButton.bounds.height * 0.72f, subscriptionButton.bounds.width * 0.3f, Align.center, true);
            clr2++;
        }

        // The special banner spans 41% of the list width at 66% of the list height, with its
        // height from the asset ratio; mostPopularLabel was placed over it in open.
        batcher.setColor(1,1,1,1);
        float sizeWidth = subscriptionListAreaBounds.width * 0.41f;
        float widthHeightRatio = AssetProvider.getWidthHeightRatio(engine.game.assetProvider.vipPopupItemLabelBannerSpecial);
        float sizeHeight = sizeWidth / widthHeightRatio;
        batcher.draw(engine.game.assetProvider.vipPopupItemLabelBannerSpecial, subscriptionListAreaBounds.x + subscriptionListAreaBounds.width * -0.005f, subscriptionListAreaBounds.y + subscriptionListAreaBounds.height * 0.66f, sizeWidth, sizeHeight);

        mostPopularLabel.render(batcher, delta, 1f);

        for (Label subscriptionLabel : subscriptionLabels) {
            subscriptionLabel.render(batcher, delta, 1f);
        }

        for (Label priceLabel : priceLabels) {
            priceLabel.render(batcher, delta, 1f);
        }

        for (Label priceLabel : perMonthLabels) {
        }

        for (Label subscriptionDescriptionLabel : subscriptionDescriptions) {
            subscriptionDescriptionLabel.render(batcher, delta, 1f);
        }

        // Restores the shared font's color and scale, which the month numbers changed.
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        if (vipPopupBadge != null) {
            // The badge is 110% as tall as the choose area, with its width taken from the badge's
            // own width-to-height ratio.
            float vipPopupBadgeHeight = chooseAreaBounds.height * 1.1f;
            float vipPopupBadgeWidth = vipPopupBadgeHeight * vipPopupBadge.getWidthOverHeight();
            batcher.setColor(1,1,1,1);
            vipPopupBadge.render(batcher, delta, chooseAreaBounds.x + chooseAreaBounds.width * 0.74f, chooseAreaBounds.y + chooseAreaBounds.height * 0.12f, vipPopupBadgeWidth, vipPopupBadgeHeight, 1f);
        }

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        batcher.setColor(1,1,1,1);

        close.renderWithAlpha(batcher, delta, 1f);

        // Titles use roughly half the font scale in landscape.
        titleFontSize = engine.game.assetProvider.fontScaleMedium * 0.96f;
        if (engine.landscape)  titleFontSize = engine.game.assetProvider.fontScaleMedium * 0.46f;

        chooseFontSize = engine.game.assetProvider.fontScaleSmall * 1.12f;
        if (engine.landscape) chooseFontSize = engine.game.assetProvider.fontScaleSmall * 0.56f;

        // The font is shared, so its color and scale are set right before each text is drawn.
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);engine.game.assetProvider.fontMain.getData().setScale(titleFontSize);
        engine.game.assetProvider.fontMain.draw(batcher, "VIP Gift", titleSignButton.bounds.x, titleSignButton.bounds.y + titleSignButton.bounds.height * 0.73f, titleSignButton.bounds.width * 1f, Align.center, true);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);engine.game.assetProvider.fontMain.getData().setScale(chooseFontSize);
        engine.game.assetProvider.fontMain.draw(batcher, "Choose your VIP package", currentBounds.x + currentBounds.width * 0.07f, chooseAreaBounds.y + chooseAreaBounds.height * 0.64f, chooseAreaBounds.width * 0.7f, Align.center, true);

        // Draws the recipient block only when a recipient is set: a tinted shaded plate, then the
        // username, then the avatar.
        if (giftUser != null) {

            batcher.setColor(0.030f, 0.8f, 1f, 1);

            if (engine.landscape) {
                batcher.draw(engine.game.assetProvider.buttonShaded, focusUserAreaBounds.x + focusUserAreaBounds.width * 0.15f, focusUserAreaBounds.y + focusUserAreaBounds.height * 0.48f, focusUserAreaBounds.width * 0.7f, focusUserAreaBounds.height * 0.55f);
            } else {
                batcher.draw(engine.game.assetProvider.buttonShaded, focusUserAreaBounds.x + focusUserAreaBounds.width * 0.15f, focusUserAreaBounds.y + focusUserAreaBounds.height * 0.52f, focusUserAreaBounds.width * 0.7f, focusUserAreaBounds.height * 0.45f);
            }

            // The username is copied only once it is non-empty; until then this check runs again
            // every frame.
            if (!unLabelSet && giftUser.username != null && giftUser.username.length() > 0) {
                unLabel.setContent(giftUser.username);
                unLabelSet = true;
            }
            unLabel.render(batcher, delta, 1f);

            batcher.setColor(1,1,1,1);
            // The avatar sits at 17% of the focus width, left of the username label, which starts
            // at 15% plus 1.5 avatar widths.
            if (giftUser.avatar != null) giftUser.avatar.renderWithAura(batcher, delta, focusUserAreaBounds.x + focusUserAreaBounds.width * 0.17f, focusUserAreaBounds.y + focusUserAreaBounds.height * 0.57f, avWidth);
        }

        batcher.end();
    }

    /**
     * Stores the recipient that open, render and updateInput read.
     */
    public void setGiftUser (UserCG user) {
        giftUser = user;
    }

    /**
     * The close button takes priority: in a frame where it is tapped, no row button or message
     * field input is handled. Otherwise every row button is checked, and the counter advances for
     * each one, so it matches the product index.
     */
    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        if (close.checkInputWide()) {
            close();
        } else {
            int i = 0;
            for (Button subscriptionButton : subscriptionButtons) {
                if (subscriptionButton.checkInput()) {

                    // A tap only sends a gift when a recipient with a positive id is set; it shows
                    // a waiting overlay, records the chosen product as the intended purchase, and
                    // registers the gift intent with the typed message. Without such a recipient
                    // the tap does nothing.
                    if (giftUser != null && giftUser.id > 0) {
                        engine.startWaitingOverlay("sending gift...");
                        String message = inputUsernameField.getContent();
                        engine.storeManager.setIntendedPurchase(products.get(i));
                        engine.netManager.registerVipGiftIntent(giftUser, message);
                    }
                }
                i++;
            }

            // The message field gets input only in frames where close was not tapped.
            inputUsernameField.updateInput(delta, false);
        }
    }
}
