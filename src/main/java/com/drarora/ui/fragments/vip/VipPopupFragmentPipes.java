/*
 * Shows the VIP subscription popup: a fixed benefits grid, one purchase row per subscription
 * product, a gift button and a close button. init builds the fixed widgets once, with 1x1
 * placeholder bounds. open sizes the popup from the screen and lays out every area, requests the
 * view's assets and asks the network manager for the "vip_pop" purchasables.
 * onVipPopupItemsReceived builds the rows into parallel lists that share one index, placing them
 * inside subscriptionListAreaBounds as it stands at that moment, which is the 1x1 placeholder
 * until open has run. render and updateInput then read those lists by position, and the random top
 * banner is loaded in onAssetPathsForViewReceived.
 */
package com.drarora.ui.fragments.vip;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.AssetProvider;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup fragment whose widgets are created in init and positioned in open and
 * onVipPopupItemsReceived; the methods share the fields below rather than passing values.
 */
public class VipPopupFragmentPipes extends PopupFragmentBase {

    /**
     * Only forwards to the base popup; no widgets exist until init runs.
     */
    public VipPopupFragmentPipes(EngineController engine, EngineController.FragmentStateType fragmentStateType) {
        super(engine, fragmentStateType);
    }

    Color iconAreaColor;
    Color chooseAreaColor;
    Color iconColor;
    Color mostPopularColor;
    /**
     * Period labels ("every ...") for each subscription row, one per entry of subscriptions at the
     * same index.
     */
    List<Label> perMonthLabels;
    Label termsLabel;
    /**
     * Month counts drawn as the large number on each row banner; render reads entry z for banner
     * z, so there are four entries for up to four banners.
     */
    List<String> productsMonths;
    /**
     * Decorative banner behind each row's name; render iterates this list to draw the orbs and
     * month numbers, so its order sets which color and number each row gets.
     */
    List<Button> subscriptionBannerButtons;
    Rectangle muralBounds;
    VipBadgeImage vipPopupBadge;
    float buttonPriceFontSize;
    GenericCacheableImage topBanner;
    /**
     * Orb tint per row by position, matching productsMonths entry for entry.
     */
    List<Color> productColors;
    Rectangle iconsAreaBounds;
    Rectangle chooseAreaBounds;
    /**
     * Icons in the same order as iconAreaTitles; init pairs them by index when building
     * iconAreaButtons.
     */
    List<TextureRegion> iconIcons;
    List<String> iconAreaTitles;
    List<Button> iconAreaButtons;
    Label vipGiftLabel;
    Button chooseButton;
    /**
     * Only products flagged is_subscription, in arrival order; the index of a product here is the
     * index of its button, price label and period label.
     */
    List<StoreManager.StorePurchasable> subscriptions;
    List<Button> subscriptionButtons;
    List<Label> priceLabels;
    List<Label> subscriptionDescriptions;
    Rectangle giftAreaBounds;
    Rectangle topAreaBounds;
    List<Label> subscriptionLabels;
    Rectangle subscriptionListAreaBounds;
    Label mostPopularLabel;
    /**
     * Gift button; pressing it closes this popup and opens the gift-friends fragment.
     */
    Button yep;
    String perMonthLanguage;
    String giftAVipLanguage;
    Button titleSignButton;
    Button close;
    float titleFontSize;
    float chooseFontSize;

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void init() {
        // Base setup runs first so engine-level state is ready before the widgets below are built.
        super.init();

        iconAreaColor = Color.valueOf("f5e3c8");
        chooseAreaColor = Color.valueOf("e3e3e3");
        iconColor = Color.valueOf("fc1b6c");
        mostPopularColor = Color.valueOf("e10f81");

        // Localized strings are fetched once here; perMonthLanguage is not read in the shown code,
        // while giftAVipLanguage labels both the gift button and vipGiftLabel.
        perMonthLanguage = engine.languageManager.getLang("IAP_PER_MONTH");
        giftAVipLanguage = engine.languageManager.getLang("MENU_VIP_GIFT_BUTTON");

        subscriptionButtons = new ArrayList<>();
        subscriptionBannerButtons = new ArrayList<>();
        subscriptionLabels = new ArrayList<>();
        subscriptionDescriptions = new ArrayList<>();
        priceLabels = new ArrayList<>();
        perMonthLabels = new ArrayList<>();
        iconAreaButtons = new ArrayList<>();

        subscriptions = new ArrayList<>();
        iconAreaTitles = new ArrayList<>();
        iconIcons = new ArrayList<>();
        productColors = new ArrayList<>();

        productsMonths = new ArrayList<>();

        // Every layout rectangle starts as a 1x1 placeholder and gets real values in open;
        // anything laid out from them earlier uses these tiny bounds.
        subscriptionListAreaBounds = new Rectangle(0, 0, 1, 1);
        iconsAreaBounds = new Rectangle(0, 0, 1, 1);

        chooseAreaBounds = new Rectangle(0, 0, 1, 1);
        giftAreaBounds = new Rectangle(0, 0, 1, 1);

        muralBounds = new Rectangle(0, 0, 1, 1);
        topAreaBounds = new Rectangle(0, 0, 1, 1);

        // Six benefit titles; their order must match iconIcons below because the loop and render
        // pair them by index.
        iconAreaTitles.add(engine.languageManager.getLang("MENU_VIP_BONUS_REWARDS"));
        iconAreaTitles.add(engine.languageManager.getLang("MENU_VIP_LARGER_AVATAR"));
        iconAreaTitles.add(engine.languageManager.getLang("MENU_VIP_COLOR_TEXT"));
        iconAreaTitles.add(engine.languageManager.getLang("MENU_VIP_COLOR_UN"));
        iconAreaTitles.add(engine.languageManager.getLang("MENU_VIP_COLOR_AURA"));
        iconAreaTitles.add(engine.languageManager.getLang("MENU_VIP_BADGE"));

        iconIcons.add(engine.game.assetProvider.bonusRewardsIcon);
        iconIcons.add(engine.game.assetProvider.popupAvatar);
        iconIcons.add(engine.game.assetProvider.popupAtoZ);
        iconIcons.add(engine.game.assetProvider.popupUn);
        iconIcons.add(engine.game.assetProvider.popupAura);
        iconIcons.add(engine.game.assetProvider.popupBadge);

        productColors.add(Color.valueOf("1dff9b"));
        productColors.add(Color.YELLOW);
        productColors.add(Color.valueOf("ff7e46"));
        productColors.add(Color.valueOf("00daff"));

        productsMonths.add("1");
        productsMonths.add("3");
        productsMonths.add("6");
        productsMonths.add("12");

        // Builds one benefit button per title; the starting bounds here are replaced by the grid
        // placement in open.
        int i = 0;
        for (String title : iconAreaTitles) {
            Button newButton = new Button(engine, engine.width * 0.55f, engine.height * 0.42f, engine.width * 0.40f, engine.height * 0.15f, false);
            float iconShrinker = 0.17f;
            // Index 2 is the popupAtoZ entry, which gets a larger shrink factor than the 0.17 used
            // by the others.
            if (i == 2) iconShrinker = 0.33f;
            newButton.setIcon(iconIcons.get(i));
            newButton.setIconShrinker(iconShrinker);
            newButton.setExtraIconSpacer(engine.mindim * 0.00f);
            // Compared by reference, so only the exact popupBadge region gets the extra icon
            // spacing.
            if (iconIcons.get(i) == engine.game.assetProvider.popupBadge) {
                newButton.setExtraIconSpacer(engine.mindim * 0.007f);
            }
            newButton.setColor(Color.WHITE);
            newButton.setIconColor(iconColor);
            newButton.setColorDepressed(new Color(0.5f, 0.5f, 0.5f, 1f));
            newButton.setWobbleReact(true);
            newButton.setSound(engine.game.assetProvider.buttonSound);
            newButton.setTextAlignment(8);
            iconAreaButtons.add(newButton);
            i++;
        }

        // Title sign behind the "VIP Upgrade" text drawn in render; sized in open from
        // topAreaBounds.
        titleSignButton = new Button(engine, 0, 0, 1, 1, true);
        titleSignButton.setTexture(engine.game.assetProvider.vipPopupTopSign);
        titleSignButton.setColor(Color.WHITE);
        titleSignButton.setWobbleReact(true);
        titleSignButton.setSound(engine.game.assetProvider.buttonSound);

        // Crown button in the choose area; placed in open and rendered nowhere in the shown render
        // method.
        chooseButton = new Button(engine, 0, 0, 1, 1, false);
        chooseButton.setIcon(engine.game.assetProvider.vipCrown);
        chooseButton.setColor(new Color(1, 1, 1, 1f));
        chooseButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        chooseButton.setWobbleReact(true);
        chooseButton.setSound(engine.game.assetProvider.buttonSound);

        yep = new Button(engine, 0, 0, 1, 1, true);
        yep.setTexture(engine.game.assetProvider.vipGiftButton);
        yep.setColor(Color.WHITE);
        yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        yep.setWobbleReact(true);
        yep.setTextAlignment(1);
        yep.setLabel(giftAVipLanguage);
        yep.setSound(engine.game.assetProvider.buttonSound);

        // Text starts as a single space; open sets the real gift text and position each time the
        // popup opens.
        vipGiftLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 0.99f);
        vipGiftLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        vipGiftLabel.setColor(Color.WHITE);
        vipGiftLabel.setSingleLine(false);
        vipGiftLabel.setAlign(1);
        vipGiftLabel.setContent(" ");
        vipGiftLabel.setTopPadding(0);
        vipGiftLabel.setSidePadding(0f);
        vipGiftLabel.setBottomPadding(0f);

        // Positioned in open to sit over the special banner that render draws across the second
        // subscription row.
        mostPopularLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXSmall * 0.99f);
        mostPopularLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.2f);
        mostPopularLabel.setColor(Color.BLACK);
        mostPopularLabel.setSingleLine(true);
        mostPopularLabel.setAlign(1);
        mostPopularLabel.setCenterVertically(true);
        mostPopularLabel.setContent("MOST POPULAR");
        mostPopularLabel.setTopPadding(0);
        mostPopularLabel.setSidePadding(0f);
        mostPopularLabel.setBottomPadding(0f);

        termsLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXSmall * 0.99f);
        termsLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.2f);
        termsLabel.setColor(Color.BLACK);
        termsLabel.setSingleLine(false);
        // 10 combines libGDX Align.left (8) and Align.top (2).
        termsLabel.setAlign(10);
        termsLabel.setCenterVertically(true);
        termsLabel.setContent("Subscription Terms:\nEnjoy unlimited VIP benefits with our subscription plan, though the app is free to use without it. Subscriptions auto-renew, based on the package selected, unless cancelled. You can cancel anytime on your subscription management page - settings> other > app subscriptions.");
        termsLabel.setTopPadding(0);
        termsLabel.setSidePadding(0f);
        termsLabel.setBottomPadding(0f);

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xMarkClose);
        close.setColor(Color.WHITE);
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // The pane texture is assigned as the base background, and render clears bgVisible each
        // frame.
        background = engine.game.assetProvider.pane;
        setShapeBackground(true);
    }

    /**
     * Rewrites each row's price and period from subscriptions by position; it needs priceLabels
     * and perMonthLabels to have at least as many entries as subscriptions, which
     * onVipPopupItemsReceived keeps by adding one of each per subscription. Any exception is
     * logged and the remaining rows are left as they were.
     */
    public void initPriceLabels() {
        try {
            int z = 0;
            for (StoreManager.StorePurchasable i : subscriptions) {
                priceLabels.get(z).setContent(i.localPrice);
                // A period starting with "m" is used as is, any other gets an "s": "month" gives
                // "every month", "3 month" gives "every 3 months".
                if (i.billingPeriod.startsWith("m")) {
                    perMonthLabels.get(z).setContent("every " + i.billingPeriod);
                } else {
                    perMonthLabels.get(z).setContent("every " + i.billingPeriod + "s");
                }
                z++;
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    @Override
    public void onAssetPathsForViewReceived(ISFSObject asset_paths) {
        super.onAssetPathsForViewReceived(asset_paths);

        // nextInt(3) + 1 picks 1, 2 or 3, so one of three banner keys is looked up in the received
        // paths.
        String bannerPath = "vip_popup_banner_" + (engine.generator.nextInt(3) + 1);
        bannerPath = asset_paths.getUtfString(bannerPath);

        // The banner is created and queued for loading only the first time; later deliveries keep
        // the first chosen image.
        if (topBanner == null) {
            topBanner = new GenericCacheableImage(engine);
            topBanner.setLoadingPlaceholder(engine.assets.pane);
            topBanner.setImageName(bannerPath);
            engine.assetCacher.loadCachableAsset(bannerPath, topBanner);
        }
    }

    @Override
    public void onFullyClosed() {
        super.onFullyClosed();
        // Asks for the inventory again only once the base class has finished closing the popup.
        engine.actionResolver.queryInventoryFromCore();
    }

    public void onVipPopupItemsReceived(List<StoreManager.StorePurchasable> products, VipBadgeImage sampleImage) {

        SmartLog.logMethod();
        SmartLog.log("onVipPopupItemsReceived(), count: " + products.size());

        // Badge sample drawn in the choose area by render; until this call it is null and render
        // skips it.
        this.vipPopupBadge = sampleImage;

        // All row lists are cleared together so a repeated delivery replaces the rows instead of
        // appending, and the lists stay the same length.
        subscriptionButtons.clear();
        subscriptionBannerButtons.clear();
        subscriptionLabels.clear();
        subscriptionDescriptions.clear();
        priceLabels.clear();
        perMonthLabels.clear();
        subscriptions.clear();

        // Each row takes a quarter of the list area; y starts at the top row's bottom edge and
        // moves down one row per subscription.
        float subH = subscriptionListAreaBounds.height * 0.25f;
        float y = subscriptionListAreaBounds.y + subscriptionListAreaBounds.height - subH;
        float subWFill = 0.7f;
        float yImprovement = 0.0f;

        // Centers a 70% high button in its row: with subH 100, the button is 70 high and margin is
        // 15 above and below.
        float margin = (subH - (subH * subWFill)) * 0.5f;

        Color descDark = new Color(0.60f, 0.60f, 0.60f, 1f);


        for (StoreManager.StorePurchasable i : products) {

            // Non-subscription products get no row and do not move y, so the rows stay packed from
            // the top.
            if (i.is_subscription) {
                Button newSubButton = new Button(engine, 0, 0, 1, 1, false);
                newSubButton.setTexture(engine.game.assetProvider.vipPopupButtonGoldrim);
                newSubButton.setColor(Color.WHITE);
                newSubButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
                newSubButton.setWobbleReact(true);
                newSubButton.setTextAlignment(1);
                newSubButton.setLabel("");
                newSubButton.setSound(engine.game.assetProvider.buttonSound);
                // The purchase button fills the right part of the row, from 64% to 96% of the list
                // width.
                newSubButton.set(subscriptionListAreaBounds.x + subscriptionListAreaBounds.width * 0.64f, y + margin, subscriptionListAreaBounds.width * 0.32f, subH * subWFill);

                Label lab = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
                lab.setSingleLine(true);
                lab.setAlign(Align.left);
                lab.setColor(Color.MAROON);
                lab.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.90f);
                lab.setPosition(subscriptionListAreaBounds.x + subscriptionListAreaBounds.width * 0.2f, y + subH * 0.03f);
                lab.setSize(subscriptionListAreaBounds.width * 0.43f, subH * subWFill);
                lab.setContent(i.name);

                Label price = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
                price.setSingleLine(false);
                price.setCenterVertically(true);
                price.setAlign(1);
                price.setColor(Color.WHITE);
                price.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);

                // The price takes the upper 60% of the purchase button, starting 40% up its
                // height.
                price.setPosition(newSubButton.bounds.x + newSubButton.bounds.width * 0.1f, newSubButton.bounds.y + newSubButton.bounds.height * 0.4f);
                price.setSize(newSubButton.bounds.width * 0.8f, newSubButton.bounds.height * 0.6f);
                price.setContent(i.localPrice);

                Label pmo = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
                pmo.setSingleLine(true);
                pmo.setCenterVertically(true);
                pmo.setAlign(1);
                pmo.setColor(Color.WHITE);
                pmo.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.05f);
                // The period text sits in the band from 25% to 50% of the purchase button's
                // height, under the price.
                pmo.setPosition(newSubButton.bounds.x, newSubButton.bounds.y + newSubButton.bounds.height * 0.25f);
                pmo.setSize(newSubButton.bounds.width, newSubButton.bounds.height * 0.25f);

                if (i.billingPeriod.startsWith("m")) {
                    pmo.setContent("every " + i.billingPeriod);
                } else {
                    pmo.setContent("every " + i.billingPeriod + "s");
                }

                // Descriptions use half the small font scale in landscape.
                float bfs = engine.game.assetProvider.fontScaleXSmall;
                if (engine.landscape) bfs *= 0.5f;
                Label desc = new Label(engine, engine.game.assetProvider.fontMain, bfs);
                desc.setSingleLine(true);
                desc.setAlign(8);
                desc.setColor(descDark);
                desc.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.80f);
                // Placed 22% of a row height below the row's bottom, under the product name.
                desc.setPosition(subscriptionListAreaBounds.x + subscriptionListAreaBounds.width * 0.2f, y - subH * 0.22f);
                desc.setSize(subscriptionListAreaBounds.width * 0.43f, subH * subWFill);
                desc.setContent(i.description);

                Button newBimage = new Button(engine, 0, 0, 1, 1, true);
                newBimage.setTexture(engine.game.assetProvider.vipPopupItemLabelBanner);
                newBimage.setColor(Color.WHITE);
                newBimage.setWobbleReact(true);
                newBimage.setSound(engine.game.assetProvider.buttonSound);
                // The banner starts 13% of a row up from the row bottom because yImprovement is 0.
                newBimage.set(subscriptionListAreaBounds.x + subscriptionListAreaBounds.width * 0.03f, y + subH * (0.13f - yImprovement), subscriptionListAreaBounds.width * 0.6f, subH * subWFill, true);


                subscriptionLabels.add(lab);
                subscriptionDescriptions.add(desc);
                subscriptionButtons.add(newSubButton);
                subscriptionBannerButtons.add(newBimage);
                subscriptions.add(i);
                priceLabels.add(price);
                perMonthLabels.add(pmo);

                // Moving down by subH puts the next subscription in the next quarter of the list
                // area.
                y = y - subH;
            }
        }
    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);

        // Base unit for the close button: 7.8% of the smaller screen dimension.
        float quarter = engine.mindim * 0.078f;

        engine.assetCacherStore.getAssetsForViewIfNeeded(this, "vipGiftPopup");

        // The popup keeps a width to height ratio of 0.569.
        float currentWidth = 1f;
        float currentHeight = 1f;

        // Landscape: height is 95% of the screen and width follows, so 1080 px of height gives
        // about 1026 by 584.
        if (engine.landscape) {
            currentHeight = engine.height * 0.95f;
            currentWidth = currentHeight * 0.569f;
            currentBounds.set(engine.width * 0.5f - (currentWidth * 0.5f), (engine.height - currentHeight) * 0.90f,
                    currentWidth, currentHeight);
        } else {
            // Portrait starts from nearly full width; on 1080x1920 the height is about 1896 and
            // fits, on 1080x1800 it would be 1896, so it falls back to 1710 high by about 973
            // wide.
            currentWidth = engine.width * 0.999f;
            currentHeight = currentWidth / 0.569f;
            if (currentHeight > engine.height) {
                currentHeight = engine.height * 0.95f;
                currentWidth = currentHeight * 0.569f;
            }
            // 90% of the spare height goes below the popup, so with 1920 - 1896 = 24 px spare the
            // bottom sits at about 21.5.
            currentBounds.set(engine.width * 0.5f - (currentWidth * 0.5f), (engine.height - currentHeight) * 0.90f,
                    currentWidth, currentHeight);
        }

        float sizeMul = 0.9f;

        // Mural for the top banner: 90% of the popup width, centered, starting at 73.26% of the
        // height, with a 2.404 width to height ratio.
        muralBounds.set(currentBounds.x + currentBounds.width * 0.5f - (currentBounds.width * sizeMul) * 0.5f,
                currentBounds.y + currentBounds.height * (0.74f * 0.99f),
                currentBounds.width * sizeMul, (currentBounds.width * sizeMul) / 2.404f);

        // Top area covers 74% to 97% of the popup height; pipes and the title sign are placed from
        // it.
        topAreaBounds.set(currentBounds.x, currentBounds.y + currentBounds.height * 0.74f,
                currentBounds.width, currentBounds.height * 0.23f);

        // Close button is 1.4 units square, inset from the top-right corner.
        close.set(currentBounds.x + currentBounds.width * 1f - quarter * 1.3f,
                currentBounds.y + currentBounds.height * 1f - quarter * 1.65f, quarter * 1.4f, quarter * 1.4f, true);

        titleSignButton.set(topAreaBounds.x + topAreaBounds.width * 0.5f - (topAreaBounds.width * 0.44f) * 0.5f,
                topAreaBounds.y + topAreaBounds.height * 0.83f,
                topAreaBounds.width * 0.44f, topAreaBounds.height * 0.10f, true);


        // Vertical stack from the bottom: gift area takes 0 to 13% of the height and the list area
        // 13% to 54%.
        giftAreaBounds.set(currentBounds.x, currentBounds.y + currentBounds.height * 0.00f,
                currentBounds.width, currentBounds.height * 0.13f);
        subscriptionListAreaBounds.set(currentBounds.x + currentBounds.width * 0.06f,
                currentBounds.y + giftAreaBounds.height,
                currentBounds.width * 0.88f, currentBounds.height * 0.41f);

        mostPopularLabel.setSize(subscriptionListAreaBounds.width * 0.24f, subscriptionListAreaBounds.height * 0.035f);
        mostPopularLabel.setPosition(subscriptionListAreaBounds.x + subscriptionListAreaBounds.getWidth() * 0.15f, subscriptionListAreaBounds.y + subscriptionListAreaBounds.getHeight() * 0.702f);

        termsLabel.setSize(currentBounds.width * 0.84f, currentBounds.height * 0.10f);
        termsLabel.setPosition(currentBounds.x + currentBounds.getWidth() * 0.08f, currentBounds.y + currentBounds.getHeight() * 0.045f);

        // With the gift and list heights removed 46% of the height is left; taking off 28.5%
        // leaves 17.5% for the choose and benefit areas.
        float chooseY = currentBounds.height - subscriptionListAreaBounds.height - giftAreaBounds.height;
        float verticalMul = 0.285f;

        chooseY = chooseY - (currentBounds.height * verticalMul);
        // The choose strip gets 35% of that remainder (about 6.1% of the height) and the benefit
        // grid the other 65% (about 11.4%), ending at 71.5%, just below the top area at 74%.
        float chooseH = chooseY * 0.35f;

        chooseAreaBounds.set(currentBounds.x, currentBounds.y + subscriptionListAreaBounds.height + giftAreaBounds.height, currentBounds.width, chooseH);
        iconsAreaBounds.set(currentBounds.x, currentBounds.y + subscriptionListAreaBounds.height + giftAreaBounds.height + chooseH, currentBounds.width, chooseY * 0.65f);

        chooseButton.set(chooseAreaBounds.x + chooseAreaBounds.width * 0.70f, chooseAreaBounds.y - chooseAreaBounds.height * 0.1f, chooseAreaBounds.width * 0.3f, chooseAreaBounds.height * 1.3f);
        // The gift button starts 6% of the popup height below the gift area's bottom and is 82% of
        // the gift area high, so it spans about -6% to 4.7% of the popup height.
        yep.set(giftAreaBounds.x + giftAreaBounds.width * 0.27f, giftAreaBounds.y + currentBounds.height * -0.06f, giftAreaBounds.width * 0.46f, giftAreaBounds.height * 0.82f);

        vipGiftLabel.setSingleLine(false);
        vipGiftLabel.setAlign(1);
        vipGiftLabel.setCenterVertically(true);
        vipGiftLabel.setContent(" ");
        vipGiftLabel.setTopPadding(0);
        vipGiftLabel.setSidePadding(0f);
        vipGiftLabel.setBottomPadding(0f);
        // The gift label is placed relative to the gift button, so the button must be positioned
        // first.
        vipGiftLabel.setSize(yep.bounds.width * 0.8f, yep.bounds.height * 0.2f);
        vipGiftLabel.setPosition(yep.bounds.x + yep.bounds.width * 0.1f, yep.bounds.y + yep.bounds.height * 0.33f);
        vipGiftLabel.setContent(giftAVipLanguage);
        vipGiftLabel.setAlign(1);

        // icons laid out in columns of three
        int i = 0;
        for (Button b : iconAreaButtons) {
            // Column is i / 3 and row is i % 3, so for i = 4 the button sits at 52% across and 40%
            // up the grid; six buttons fill two columns of three.
            b.set(iconsAreaBounds.x + iconsAreaBounds.width * 0.12f + ((i / 3) * iconsAreaBounds.width * 0.4f),
                    iconsAreaBounds.y + iconsAreaBounds.height * 0.7f - ((i % 3) * iconsAreaBounds.height * 0.3f), iconsAreaBounds.width * 0.35f, iconsAreaBounds.height * 0.30f);
            i++;
        }

        close.setWobbleReact(true);
        yep.setWobbleReact(true);
        chooseButton.setWobbleReact(true);

        // Requests the purchasables for this popup; onVipPopupItemsReceived fills the rows from
        // what it is given.
        engine.netManager.getPurchasables("vip_pop");
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch m, float t) {
        super.render(m,t);



        // Everything below is drawn inside this single begin/end pair, after the base render.
        m.begin();

        bgVisible = false;

        m.setColor(1,1,1,1);

        // Drawn only once onAssetPathsForViewReceived has created it; only the width is given, so
        // the height depends on the image.
        if (topBanner != null)
            topBanner.render(m,t,muralBounds.x, muralBounds.y, muralBounds.width);

        float pipeW = topAreaBounds.width * 0.82f;
        // Pipe height comes from its width and the asset's width to height ratio, so the pipe
        // scales with the top area width.
        float pipeH = pipeW / engine.game.assetProvider.vipPopupPipeStraightWhRatio;

        // Drawn so that 96% of the pipe height hangs below the top edge of the top area.
        m.draw(engine.game.assetProvider.vipPopupPipeStraight, topAreaBounds.x + topAreaBounds.width * 0.5f - pipeW * 0.5f, topAreaBounds.y + topAreaBounds.height - pipeH * 0.96f, pipeW, pipeH);

        float pipeCornerH = currentBounds.height * 0.5f;
        float pipeCornerW = pipeCornerH * engine.game.assetProvider.vipPopupPipeCornerWhRatio;

        float extraInset = pipeCornerW * 0.1f;

        // The corner pipes are half the popup high and hang from the top of the top area, inset by
        // 10% of their width.
        m.draw(engine.game.assetProvider.vipPopupPipeCorner, topAreaBounds.x + extraInset, topAreaBounds.y + topAreaBounds.height - currentBounds.height * 0.5f, pipeCornerW, currentBounds.height * 0.5f);
        // mirrored corner on the right side
        m.draw(engine.game.assetProvider.vipPopupPipeCorner, topAreaBounds.x + topAreaBounds.width - extraInset, topAreaBounds.y + topAreaBounds.height - currentBounds.height * 0.5f, -1 * pipeCornerW, currentBounds.height * 0.5f);

        // Drawn after the pipes, so the background covering the lower 74% overlaps their lower
        // ends.
        m.draw(engine.game.assetProvider.vipPopupBackground, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 0.74f);
        yep.render(m,t);
        titleSignButton.render(m,t);
        vipGiftLabel.render(m,t,1);


        // Recomputed every frame from the orientation; it is only used to size the benefit titles
        // below.
        buttonPriceFontSize = (engine.game.assetProvider.fontScaleSmall * 1.02f);
        if (engine.landscape) {
            buttonPriceFontSize = engine.game.assetProvider.fontScaleSmall * 0.6f;
        }

        for (Button i : subscriptionButtons) {
            i.render(m,t);
        }


        int z=0;
        for (Button b : subscriptionBannerButtons) {
            m.setColor(1,1,1,1);
            b.render(m,t);
            // Each orb is first drawn in the row's product color, then drawn again as a
            // translucent white overlay.
            m.setColor(productColors.get(z));
            m.draw(engine.game.assetProvider.vipPopupItemLabelOrb, b.bounds.x + b.bounds.width * 0.035f, b.bounds.y + b.bounds.height * 0.2f,
                    b.bounds.height * 0.68f, b.bounds.height * 0.68f);
            // Row index 1 gets a stronger overlay (0.55 alpha) than the others (0.35); this is the
            // row marked by the special banner and "MOST POPULAR" label.
            if (z == 1) {
                m.setColor(1, 1, 1, 0.55f);
            } else {
                m.setColor(1, 1, 1, 0.35f);
            }

            m.draw(engine.game.assetProvider.vipPopupItemLabelOrb, b.bounds.x + b.bounds.width * 0.035f, b.bounds.y + b.bounds.height * 0.2f,
                    b.bounds.height * 0.68f, b.bounds.height * 0.68f);
            z++;
        }

        // fontMain is shared, so its color and scale are set before each text block here and reset
        // near the end of render.
        engine.game.assetProvider.fontMain.setColor(Color.BLACK);
        z=0;
        for (Button b : subscriptionBannerButtons) {
            if (!engine.landscape) engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
            else engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
            // The month number is centered (align 1) in a box 30% of the banner wide, starting
            // just left of the banner.
            engine.game.assetProvider.fontMain.draw(m, ""+productsMonths.get(z), b.bounds.x + b.bounds.width * -0.025f, b.bounds.y + b.bounds.height * 0.72f, b.bounds.width * 0.3f, 1, true);
            z++;
        }

        m.setColor(1, 1, 1, 1f);
        float superPopularW = subscriptionListAreaBounds.width * 0.41f;
        // The special banner's height comes from the texture's width to height ratio; at 67.5% of
        // the list height it overlaps the top of the second row.
        float superPopularH = superPopularW / AssetProvider.getWidthHeightRatio(engine.game.assetProvider.vipPopupItemLabelBannerSpecial);
        m.draw(engine.game.assetProvider.vipPopupItemLabelBannerSpecial,
                subscriptionListAreaBounds.x + subscriptionListAreaBounds.width * -0.005f,
                subscriptionListAreaBounds.y + subscriptionListAreaBounds.height * 0.675f,
                superPopularW, superPopularH);

        mostPopularLabel.render(m,t,1);
        termsLabel.render(m,t,1);

        // The labels are drawn after the banners and buttons so the text sits on top.
        for (Label l : subscriptionLabels) l.render(m,t,1);
        for (Label l : priceLabels) l.render(m,t,1);
        for (Label l : perMonthLabels) l.render(m,t,1);
        for (Label l : subscriptionDescriptions) l.render(m,t,1);

        z=0;
        for (Button i : iconAreaButtons) {
            i.render(m,t);
            engine.game.assetProvider.fontMain.setColor(Color.BLACK);
            engine.game.assetProvider.fontMain.getData().setScale(buttonPriceFontSize * 0.78f);
            // Titles start 30% into each benefit button, to the right of its icon, and wrap within
            // the button's width.
            engine.game.assetProvider.fontMain.draw(m, iconAreaTitles.get(z), i.bounds.x + i.bounds.width * 0.30f, i.bounds.y + i.bounds.height * 0.63f, i.bounds.width * 1.00f, Align.left, true);
            z++;
        }

        // Resets the shared font to white at the small scale after the black benefit titles.
        engine.game.assetProvider.fontMain.setColor(Color.WHITE);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        if (vipPopupBadge != null) {
            // The badge is 110% of the choose strip's height, with its width from the badge's own
            // aspect ratio, so it overflows the strip slightly.
            float badgeH = chooseAreaBounds.height * 1.1f;
            float badgeW = badgeH * vipPopupBadge.getWidthOverHeight();
            m.setColor(1,1,1,1);
            vipPopupBadge.render(m, t, chooseAreaBounds.x + chooseAreaBounds.width *0.74f, chooseAreaBounds.y + chooseAreaBounds.height * 0.16f, badgeW, badgeH, 1f);
        }


        engine.game.assetProvider.fontMain.setColor(Color.WHITE);
        m.setColor(1,1,1,1);
        close.renderWithAlpha(m,t,1);

        // Title and heading scales drop to under half in landscape, where the popup is much
        // narrower than the screen.
        titleFontSize = (engine.game.assetProvider.fontScaleMedium * 0.96f);

        if (engine.landscape) {
            titleFontSize = (engine.game.assetProvider.fontScaleMedium * 0.46f);
        }

        chooseFontSize = (engine.game.assetProvider.fontScaleSmall * 1.12f);
        if (engine.landscape) {
            chooseFontSize = (engine.game.assetProvider.fontScaleSmall * 0.46f);
        }

        engine.game.assetProvider.fontMain.setColor(Color.WHITE);
        engine.game.assetProvider.fontMain.getData().setScale(titleFontSize);
        String th = "VIP Upgrade";
        // "VIP Upgrade" is centered across the title sign at 73% of its height.
        engine.game.assetProvider.fontMain.draw(m, th, titleSignButton.bounds.x, titleSignButton.bounds.y + titleSignButton.bounds.height * 0.73f, titleSignButton.bounds.width * 1.00f, 1, true);

        engine.game.assetProvider.fontMain.setColor(Color.WHITE);
        engine.game.assetProvider.fontMain.getData().setScale(chooseFontSize);
        // The heading takes the left 70% of the choose strip, leaving the right part for the badge
        // and crown button.
        engine.game.assetProvider.fontMain.draw(m, "Choose your VIP package", currentBounds.x + currentBounds.width * 0.07f,  chooseAreaBounds.y + chooseAreaBounds.height * 0.64f, chooseAreaBounds.width * 0.7f, 1, true);



        // Closes the batch opened above; nothing is drawn after this.
        m.end();

    }

    @Override
    public void updateInput(float t) {
        super.updateInput(t);


        // The flag starts false, so the toggle below sets it to true when the close button fires.
        boolean blockInput = false;

        // Checked first, so a close press ends input handling for this frame before any purchase
        // or gift press.
        if (close.checkInputWide()) {
            close();
            blockInput = !blockInput;
        }

        if (blockInput) return;

        if (blockInput) return;

        int i= 0;
        // The index i pairs each button with subscriptions at the same position, so list order
        // must match the order of onVipPopupItemsReceived.
        for (Button b : subscriptionButtons) {
            if (b.checkInput()) {
                engine.storeManager.attemptPurchase(subscriptions.get(i));
            }
            i++;
        }

        // Closes this popup before opening the gift-friends fragment.
        if (yep.checkInput()) {
            close();
            engine.game.openFragment(EngineController.FragmentStateType.VIP_GIFT_FRIENDS, false);
        }

    }
}
