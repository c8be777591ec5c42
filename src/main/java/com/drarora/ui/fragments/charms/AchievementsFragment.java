/*
 * Shows a user's achievements page: their main charm with a swirl effect, a banner with their
 * avatar and name, six metric tiles and up to five recently used items. It fills the whole screen
 * in portrait and the right half in landscape. init builds every widget once. open reads the focus
 * user and charm from the store manager, stacks the screen bands and lays out every widget inside
 * them. render sends one network request per open, then draws in batch passes with the swirl's
 * back and front layers in between. updateInput sends taps on the charm, metric tiles and item
 * slots to other fragments, with the focus data handed over through the store manager first.
 * Sizing the charm waits until its full image has loaded; the charmSized flag then lets the swirl
 * draw.
 */
package com.drarora.ui.fragments.charms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.CharmItem;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.DoubleLabel;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.SwirlField;

import java.util.ArrayList;
import java.util.List;

public class AchievementsFragment extends FragmentBase {

    /**
     * Both focus fields are set in open from the store manager. They stay null when the focus user
     * has no main charm, and every charm-related draw and tap checks them for null first.
     */
    public UserCharm focusUserCharm;
    public UserCG focusUserWithCharm;  //the user this achievements page belongs to.  Can also be the active user
    public StoreManager.CharmBase focusCharmBase;
    /**
     * Set true by open and cleared on the first render that follows, so the achievements overview
     * is requested once per opening.
     */
    boolean scheduledShopOverNetRequest;
    /**
     * Horizontal bands stacked from the top in open: area1 holds the banner, area2 the metric
     * tiles, area3 the charm stage and area4 the last items. area5 and area6 get zero height.
     */
    Rectangle area1,area2,area3,area4,area5, area6;
    float age;
    public  boolean fxHaveBeenRandomized;
    boolean renderErrorLogged;
    public SwirlField swirlField;

    Label unLabel, topLabel, mainCharmLabel, lastItemsLabel, levelLabel;
    DoubleLabel expLabel, valorLabel;
    Button shopBannerPlaceholder, charmAreaPlaceholder, yep, naw, close;

    /**
     * charmLimitBounds is the box the charm image must fit in. charmEncompasingBounds is that box
     * grown by 3% on each side. charmDrawBounds is the aspect-correct result computed by
     * checkCharmSizingSet.
     */
    Rectangle charmEncompasingBounds, charmLimitBounds, charmDrawBounds; //defines maxium dimensions, with slight margin if necessary.
    float sourceImageWidthHeightRatio;
    /**
     * charmAlpha rises from 0 to 1 over a quarter second after open and drives the fade-in of the
     * charm, metrics and items. blankBgAlpha fades the flat banner fill once the real banner
     * exists.
     */
    float charmAlpha, blankBgAlpha;
    /**
     * True only after charmDrawBounds is computed and the swirl is opened. open and
     * refreshFocusCharm reset it, and render draws the swirl layers only while it is set.
     */
    boolean charmSized;

    Rectangle avatarDrawBounds;
    AvatarImage avatarImage;
    Rectangle rarityBounds;
    Button favCharmIcon;

    Color area1Color, area2Color, area3Color, area4Color, area5Color, unColor, swirlColor, color4;

    Color metric1Color, metric2Color, metric3Color, metric4Color, metric5Color, metric6Color;
    /**
     * The order of allAreas sets the top-to-bottom stacking in open and the order of the separator
     * borders in render.
     */
    List<Rectangle> allAreas,lastItemsBoundingRects;
    boolean bannersReady;
    MetricLabel metricGiftsRecieved, metricItemsCollected, uniqueItems, metricTotalLevel, metricUniqueCharms, metricTotalValor;
    List<MetricLabel> metricLabels;
    /**
     * Replaced by the store manager's list in refreshMetrics. render draws the entries by position
     * into lastItemsBoundingRects, and taps map to them by the same index.
     */
    List<CharmItem> lastItemsUsedAchievements;
    List<Button> lastItemsPlaceholderButtons;
    /**
     * Set by scheduleFocusCharmRefresh and consumed at the start of the next render, so the
     * refresh runs inside the render pass.
     */
    boolean refreshCharmScheduled;
    boolean charmBaseMode; //if true, then user specific metrics like level, valor, etc are NOT rendered
    float highlightSwirlAge, hightlightItemAlpha;
    /**
     * True after init and cleared after the first network request, so only the first opening after
     * init asks the server for assets.
     */
    boolean assetsNeeded;
    float sideBorderWidth;
    /**
     * Accumulates frame time so the bubble guide is notified about once per second while the page
     * is shown.
     */
    float viewScreenBubbleTimer;
    /**
     * Scratch rectangle reused by the last-items loop in render.
     */
    Rectangle thisRect;
    /**
     * Banner width-to-height ratio. A 1080-wide page gives area1 a height of 1080 / 4.743 ≈ 227.7.
     */
    float bannerWidthOverHeight = 4.743f;

    /**
     * Marks the fragment as part of the main stack. Widgets are created later, in init.
     */
    public AchievementsFragment(EngineController engineArg, EngineController.FragmentStateType type) {
        super(engineArg, type);
        isInMainStack = true;
    }

    /**
     * Computes charmDrawBounds from the loaded texture's aspect ratio. It returns early until the
     * full image has loaded. After success, charmSized makes later calls no-ops. It is tried from
     * refreshFocusCharm and again on every frame where the image is ready to render, so sizing
     * happens on the first frame after the load. Example with a limit box of 850x780 (ratio about
     * 1.09): a 1000x500 image (ratio 2) is too wide and is drawn 850x425. A 500x1000 image (ratio
     * 0.5) is too tall, is drawn 390x780 and is shifted right by (850-390)*0.5 = 230 to center it.
     */
    private void checkCharmSizingSet() {
        if(charmSized) return;
        if(focusCharmBase == null)return;
        if(focusCharmBase.getImageFull() == null)return;

        if(focusCharmBase.getImageFull().isLoaded){

            sourceImageWidthHeightRatio = (float) focusCharmBase.getImageFull().texture.getWidth() / (float)  focusCharmBase.getImageFull().texture.getHeight();
            float charmEncompasingBoundsWidthHeightRatio = charmLimitBounds.getWidth() / charmLimitBounds.getHeight();

            if(sourceImageWidthHeightRatio > charmEncompasingBoundsWidthHeightRatio){  //original is too wide
                // The leftover height is scaled by the charm base's YPosAboveGround. A value of 0
                // keeps the image on the bottom edge, 0.5 centers it and 1 pushes it to the top.
                // With the 355 leftover from 850x425, 0.5 lifts it by 177.5.
                float finalHeight = (charmLimitBounds.height - (charmLimitBounds.width / sourceImageWidthHeightRatio)) * focusCharmBase.YPosAboveGround;
                charmDrawBounds.set(charmLimitBounds.x,charmLimitBounds.y + finalHeight,charmLimitBounds.width, charmLimitBounds.width / sourceImageWidthHeightRatio);
            } else{  //original is too tall
                float finalWidth = (charmLimitBounds.width - (charmLimitBounds.height * sourceImageWidthHeightRatio)) * 0.5F;


                charmDrawBounds.set(charmLimitBounds.x + finalWidth,charmLimitBounds.y,charmLimitBounds.height * sourceImageWidthHeightRatio, charmLimitBounds.height);
            }
            
            // The swirl is opened only here because setBounds needs the final draw bounds.
            initSwirl();
            charmSized = true;

        }
    }

    /**
     * Fits a rectangle with the given width/height ratio inside thatRectBounds as large as
     * possible, keeping the two centers equal. Only thisRectBounds is written. Example: an outer
     * box of 300x100 (ratio 3) with an inner ratio of 1.5 takes the first branch, so the inner box
     * is 150x100 with x = outer.x + 150 - 75 = outer.x + 75.
     */
    public static void  fitRectangleInsideAnother(Rectangle thatRectBounds, Rectangle thisRectBounds, float thisRectWidthHeightRatio) {

        //we keep the center the same
        float widthRatio = thatRectBounds.width / thatRectBounds.height;
        if(widthRatio > thisRectWidthHeightRatio){
            thisRectBounds.height = thatRectBounds.height;
            thisRectBounds.width = thatRectBounds.height * thisRectWidthHeightRatio;
        } else{
            thisRectBounds.width = thatRectBounds.width;
            thisRectBounds.height = thatRectBounds.width / thisRectWidthHeightRatio;
        }

        thisRectBounds.x = thatRectBounds.x + thatRectBounds.width * 0.5f - thisRectBounds.width * 0.5f;
        thisRectBounds.y = thatRectBounds.y + thatRectBounds.height * 0.5f - thisRectBounds.height * 0.5f;

    }


    /**
     * Configures and opens the swirl around the charm. It uses the user charm's fxSeed when that
     * is nonzero and the swirl's default variables otherwise. It then applies swirlColor and the
     * draw and limit bounds, and adds the charm's highlight item as a permanent swirl item when
     * one exists.
     */
    private void initSwirl() {
        // swirlColor is normally set by refreshFocusCharm. White is the fallback when this runs
        // first.
        if (swirlColor == null) swirlColor = Color.WHITE;

        if(focusUserCharm != null && focusUserCharm.fxSeed != 0){
            swirlField.setFxSeed(focusUserCharm.fxSeed);
        } else {
            swirlField.initDefaultVars();
        }

        swirlField.setFxColor(swirlColor);
        swirlField.setBounds(charmDrawBounds, charmLimitBounds);
        swirlField.open();

        if(focusUserCharm != null){
            if(focusUserCharm.highlightItemBase != null){
                swirlField.addItemPermanent(focusUserCharm.highlightItemBase);
            }
        }

    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Creates every widget, color and rectangle once. Positions are left as 1x1 placeholders
     * because open sets all geometry from the screen size.
     */
    @Override
    public void init() {
        super.init();

        metricLabels = new ArrayList<MetricLabel>();
        lastItemsBoundingRects = new ArrayList<Rectangle>();
        lastItemsPlaceholderButtons = new ArrayList<Button>();

        // Five item slots are built here, and open lays out five boxes (maxVisItems) across area4,
        // one per rectangle in this list.
        int lastItemsVisMax = 5;

        color4 = Color.valueOf("08c6e8");

        for(int i = 0 ; i < lastItemsVisMax; i++){
            Rectangle thisRect = new Rectangle(0,0,1,1);
            lastItemsBoundingRects.add(thisRect);

            Button placeholderButton = new Button(engine,0,0,1,1,false);
            placeholderButton.setSound(engine.assets.buttonSound);
            lastItemsPlaceholderButtons.add(placeholderButton);
        }

        blankBgAlpha = 1;

        //golds, oranges
        area1Color = Color.valueOf("fadf64");
        area2Color = Color.valueOf("f4a832");

        // Opaque black behind the charm stage, drawn before any charm background asset.
        area3Color = new Color(0.0f,0.0f,0.0f,1.0f);


        area4Color = Color.valueOf("9b59b4");
        area5Color = Color.valueOf("f26570");

        //metric colors
        metric1Color = Color.valueOf("fa86c2");
        metric2Color = Color.valueOf("46f889");
        metric3Color = Color.valueOf("40f6cd");
        metric4Color = Color.valueOf("bae862");
        metric5Color = Color.valueOf("cc78e8");
        metric6Color = Color.valueOf("ffb04a");



        rarityBounds = new Rectangle(0,0,1,1);

        area1 = new Rectangle(0,0,1,1);
        area2 = new Rectangle(0,0,1,1);
        area3 = new Rectangle(0,0,1,1);
        area4 = new Rectangle(0,0,1,1);
        area5 = new Rectangle(0,0,1,1);
        area6 = new Rectangle(0,0,1,1);

        // Adding the areas in this order makes area1 the top band when open stacks them.
        allAreas = new ArrayList<Rectangle>();
        allAreas.add(area1);
        allAreas.add(area2);
        allAreas.add(area3);
        allAreas.add(area4);
        allAreas.add(area5);
        allAreas.add(area6);

        swirlField = new SwirlField(engine);

        shopBannerPlaceholder = new Button(engine,0,0,1,1,false);
        charmAreaPlaceholder = new Button(engine,0,0,1,1,false);
        charmAreaPlaceholder.setSound(engine.assets.buttonSound);

        yep = new Button(engine,0,0,1,1,false);
        yep.setTexture(engine.game.assetProvider.buttonShaded);
        yep.setColor(Colors.get("buttonBlue"));
        yep.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        yep.setWobbleReact(true);
        yep.setTextAlignment(1);
        yep.setLabel("asdf");


        naw = new Button(engine,0,0,1,1,false);
        naw.setTexture(engine.game.assetProvider.buttonShaded);
        naw.setColor(Colors.get("buttonBlue"));
        naw.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        naw.setWobbleReact(true);
        naw.setTextAlignment(1);
        naw.setLabel("jkl;");

        close = new Button(engine,0,0,1,1,true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(new Color(1,1,1,1));
        close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);


        topLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge);
        topLabel.setSingleLine(true);
        topLabel.setAlign(Align.left);
        topLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        topLabel.setColor(Color.WHITE);
        topLabel.setCenterVertically(true);
        topLabel.setContent("");
        topLabel.setSidePadding(0);
        topLabel.setBottomPadding(0);
        topLabel.setTopPadding(0);

        lastItemsLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        lastItemsLabel.setSingleLine(true);
        lastItemsLabel.setAlign(Align.left);
        lastItemsLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        lastItemsLabel.setColor(Color.BLACK);
        lastItemsLabel.setCenterVertically(true);
        lastItemsLabel.setContent("Last Items");
        lastItemsLabel.setSidePadding(engine.mindim * 0.03f);
        lastItemsLabel.setBottomPadding(0);
        lastItemsLabel.setTopPadding(0);

        charmEncompasingBounds = new Rectangle(0,0,1,1);
        charmLimitBounds = new Rectangle(0,0,1,1);
        charmDrawBounds = new Rectangle(0,0,1,1);

        Color unterOne = new Color(0.8f,0.8f,0.8f,1f);
        unLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge);
        unLabel.setColor(Color.WHITE);
        unLabel.setBackgroundColor(new Color(0,0,0,0.3f));
        unLabel.setAlign(Align.center);
        unLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall *0.7f);
        unLabel.setCenterVertically(true);

        mainCharmLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge);
        mainCharmLabel.setColor(Color.BLACK);
        mainCharmLabel.setBackgroundColor(new Color(0,0,0,0.6f));
        mainCharmLabel.setAlign(Align.left);
        mainCharmLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall *0.7f);
        mainCharmLabel.setCenterVertically(true);
        mainCharmLabel.setBottomPadding(0);
        mainCharmLabel.setTopPadding(0);

        favCharmIcon = new Button(engine, 0,0,1,1, false);
        favCharmIcon.setTexture(engine.game.assetProvider.mainStar);
        favCharmIcon.setColor(Color.WHITE);
        favCharmIcon.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        favCharmIcon.setWobbleReact(true);

        levelLabel = new Label(engine, engine.game.assetProvider.fontMain, 0.9f * engine.game.assetProvider.fontScaleMedium);
        levelLabel.setSingleLine(true);
        levelLabel.setAlign(Align.right);
        levelLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        levelLabel.setColor(Color.WHITE);
        levelLabel.setCenterVertically(true);
        levelLabel.setContent("");
        levelLabel.setSidePadding(0);
        levelLabel.setBottomPadding(0);
        levelLabel.setTopPadding(0);

        expLabel = new DoubleLabel(engine, engine.game.assetProvider.fontMain, 1.9f * engine.game.assetProvider.fontScaleSmall);
        expLabel.setAlign(Align.right);
        expLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        expLabel.setColor(Color.GREEN, Color.WHITE);
        expLabel.setContent("","");
        expLabel.setVerticalPadding(0);

        valorLabel = new DoubleLabel(engine, engine.game.assetProvider.fontMain, 1.9f * engine.game.assetProvider.fontScaleSmall);
        valorLabel.setAlign(Align.right);
        valorLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        valorLabel.setColor(Color.GREEN, Color.WHITE);
        valorLabel.setContent("","");
        valorLabel.setVerticalPadding(0);


        avatarDrawBounds = new Rectangle(0,0,1,1);
        avatarImage = new AvatarImage(engine);

        // The order in which tiles are added to metricLabels sets their grid position in open and
        // their drilldown meaning in updateInput: index 3 is level, 4 is charms, 5 is valor and
        // the rest open the items drilldown.
        metricGiftsRecieved = new MetricLabel();
        metricGiftsRecieved.setColor(metric1Color);

        metricItemsCollected = new MetricLabel();
        metricItemsCollected.setColor(metric2Color);

        uniqueItems = new MetricLabel();
        uniqueItems.setColor(metric3Color);

        metricTotalLevel = new MetricLabel();
        metricTotalLevel.setColor(metric4Color  );

        metricUniqueCharms = new MetricLabel();
        metricUniqueCharms.setColor(metric5Color);

        metricTotalValor = new MetricLabel();
        metricTotalValor.setColor(metric6Color);

        metricLabels.add(metricGiftsRecieved);
        metricLabels.add(metricItemsCollected);
        metricLabels.add(uniqueItems);
        metricLabels.add(metricTotalLevel);
        metricLabels.add(metricUniqueCharms);
        metricLabels.add(metricTotalValor);

        metricGiftsRecieved.setSubLabel("Gifts Received");
        metricItemsCollected.setSubLabel("Items Collected");
        uniqueItems.setSubLabel("Unique Items");
        metricTotalLevel.setSubLabel("Total Level");
        metricUniqueCharms.setSubLabel("Unique Charms");
        metricTotalValor.setSubLabel("Total Valor");

        metricGiftsRecieved.setIcon(engine.assets.achGift);
        metricItemsCollected.setIcon(engine.assets.achItems);
        uniqueItems.setIcon(engine.assets.achUnqItems);
        metricTotalLevel.setIcon(engine.assets.achLevel);
        metricUniqueCharms.setIcon(engine.assets.achCharms);
        metricTotalValor.setIcon(engine.assets.achValor);

        // Makes the first request after init ask for assets as well.
        assetsNeeded = true;

        // The fragment paints its own panes for each area, so the base background is hidden.
        setBgVisible(false);

    }

    /**
     * Sets the swirl's color and bounds and opens it without setting a seed or adding a highlight
     * item, unlike initSwirl. It expects charmDrawBounds to be filled already.
     */
    public void initRandomSwirl() {
        if (swirlColor == null) swirlColor = Color.WHITE;
        swirlField.setFxColor(swirlColor);
        swirlField.setBounds(charmDrawBounds, charmLimitBounds);
        swirlField.open();

    }


    /**
     * Runs on each opening. It clears the previous user's labels, reloads the focus user and main
     * charm, stacks the bands for the current orientation and lays out every widget inside them.
     * The bands must be placed before refreshFocusCharm, because the charm box is taken from
     * area3.
     */
    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);
        soundPlayed = true;

        focusUserCharm = null;
        focusCharmBase = null;
        focusUserWithCharm = null;
        lastItemsUsedAchievements = new ArrayList<CharmItem>();

        expLabel.setContent("", "");
        valorLabel.setContent("", "");
        levelLabel.setContent("");
        topLabel.setContent("");
        mainCharmLabel.setContent("");

        // The result is dereferenced on the next lines without a null check, so the store manager
        // must hold a focus user before this fragment opens.
        focusUserWithCharm = engine.storeManager.getFocusUserAchievements();

        focusUserCharm = null;
        // A mainCharmId of 0 or less means there is no main charm. The charm fields stay null and
        // the charm labels, backers and taps are skipped.
        if(focusUserWithCharm.mainCharmId > 0){
            focusUserCharm = engine.storeManager.getUserCharmClientLists(focusUserWithCharm.id).getCharm(focusUserWithCharm.mainCharmId);
            focusCharmBase = focusUserCharm.getCharmBase();
        }

        // The network call is deferred to render rather than made here.
        scheduledShopOverNetRequest = true;
        renderErrorLogged = false;

        float buttonSizeWH = engine.mindim * 0.09f;

        //bounds now based on if in landscape
        if(engine.landscape){
            // In landscape the page covers only the right half of the screen.
            currentBounds.set(engine.width * .5f, engine.height * .0f, engine.width * .5f, engine.height * 1f);
        } else {
            currentBounds.set(engine.width * .0f, engine.height * .0f, engine.width * 1f, engine.height * 1f);
        }

        //side border width for now is the same
        sideBorderWidth = currentBounds.width * 0.011f;

        // Example for a 1080x1920 portrait screen: area1 is about 227.7 high, leaving 1692.3.
        // area2 gets 609.2, area3 744.6 and area4 338.5, which sum to the full page.
        area1.setHeight(currentBounds.width / bannerWidthOverHeight);
        float areaZoneHeightMetricHeight = currentBounds.height - area1.height;

        area2.setHeight(areaZoneHeightMetricHeight * 0.36f);
        area3.setHeight(areaZoneHeightMetricHeight * 0.44f);
        area4.setHeight(areaZoneHeightMetricHeight * 0.20f);
        area5.setHeight(areaZoneHeightMetricHeight * 0.00f);
        area6.setHeight(areaZoneHeightMetricHeight * 0.00f);

        //now stack the areas
        float previousAreaHeights = 0;
        // Each band's top sits where the previous band ended. previousAreaHeights accumulates, so
        // area1 spans from y + height - 227.7 to the top and area2 lies directly under it.
        for(Rectangle thisRect: allAreas){
            previousAreaHeights+=thisRect.height;
            thisRect.set(currentBounds.x,currentBounds.y + currentBounds.height - previousAreaHeights,currentBounds.width, thisRect.height);
        }



        age = 0;
        charmAlpha = 0;
        charmSized = false;

        if(focusUserCharm == null) topLabel.setContent("");

        // Starts or checks the download of the charm's full image. checkCharmSizingSet waits for
        // that image to load.
        if (focusCharmBase != null) engine.assetCacher.checkCharmFullDowloaded(focusCharmBase);

        refreshFocusCharm();

        //the avatar specific init
        try{
            if(focusUserWithCharm != null){
                avatarImage.initSimpleAvatar(focusUserWithCharm);
                unLabel.setContent(focusUserWithCharm.username + "'s");
            }
        } catch (Exception e){
            SmartLog.logError(e);
        }


        shopBannerPlaceholder.set(area1.x, area1.y, area1.width, area1.height);
        charmAreaPlaceholder.set(area3.x, area3.y, area3.width, area3.height);

        yep.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * .12f, currentBounds.width * 0.40f,engine.mindim * 0.14f, false);
        naw.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * .12f, currentBounds.width * 0.40f,engine.mindim * 0.14f, false);
        // Square close button in the top-right corner, with a margin of 10% of its own size.
        close.set(currentBounds.x + currentBounds.width * 1f - 1.10f * buttonSizeWH,currentBounds.y + currentBounds.height * 1f- 1.10f * buttonSizeWH,buttonSizeWH ,buttonSizeWH, true);

        //main charm marker
        rarityBounds.set(area3.x + area3.width * 0.03f, area3.y + area3.height * 0.91f, area3.height * 0.06f, area3.height * 0.06f);
        favCharmIcon.set(rarityBounds.x, rarityBounds.y, rarityBounds.width, rarityBounds.height, false);

        mainCharmLabel.setSizeForceResize(area3.width * 0.35f - rarityBounds.width * 1.2f, area3.height * 0.06f);
        mainCharmLabel.setPosition(rarityBounds.x + rarityBounds.width * 1.2f,rarityBounds.y);

        //charm label
        topLabel.setSizeForceResize(area3.width * 0.35f, area3.height * 0.08f);
        topLabel.setPosition(area3.x + area3.width * 0.03f, area3.y + area3.height * 0.79f);

        //metrics layout
        int maxItemsHeight = engine.landscape ? 2 : 3;

        float rowHeight = area2.height * 0.30f;
        float columnWidth = area2.width * 0.47f;

        if (engine.landscape) {
            rowHeight = area2.height * 0.44f;
            columnWidth = area2.width * 0.31f;
        }


        float rowPaddings = area2.height * 0.01f;
        float totalHeightOfMetrics = maxItemsHeight * rowHeight +  rowPaddings * 2f;

        // Whatever height the rows and two paddings leave is split evenly above and below the
        // grid.
        float topPadding = (area2.height - totalHeightOfMetrics) * 0.5f;  //distributes above and below

        //now we'll just force spread them up one by one

        int itemCount = 0;
        for(MetricLabel thisLabel : metricLabels){

            Rectangle thisRect = area2;
            float xSpaceUsed = thisRect.width - columnWidth * 2;

            if (engine.landscape) xSpaceUsed = thisRect.width - columnWidth * 3;

            // Tiles fill the grid column by column: the column is itemCount / maxItemsHeight and
            // the row is itemCount % maxItemsHeight. In portrait with area2 1080 wide, columnWidth
            // is 507.6 and the gap is 0.333 * 64.8 ≈ 21.6, so tile 3 goes to column 1, row 0 at x
            // ≈ 21.6 + 529.2 = 550.8.
            float itemX = thisRect.x + xSpaceUsed * 0.333f + (columnWidth + xSpaceUsed * 0.333f) * (itemCount / maxItemsHeight);

            if (engine.landscape)
                itemX = thisRect.x + xSpaceUsed * 0.25f + (columnWidth + xSpaceUsed * 0.25f) * (itemCount / maxItemsHeight);
            // Row 0 is the top row; later rows step downward by rowHeight plus padding.
            float itemY = thisRect.y + thisRect.height - topPadding - rowHeight - (rowHeight + rowPaddings) * (itemCount % maxItemsHeight);

            thisLabel.set(itemX, itemY, columnWidth, rowHeight);
            itemCount++;
        }


        //avatar and name box
        avatarDrawBounds.set(area1.x + area1.height * 0.6f * 0.30f, area1.y + area1.height * 0.20f, area1.height * 0.6f, area1.height * 0.6f);

        unLabel.setBottomPadding(area1.height * 0.03f);
        unLabel.setTopPadding(area1.height * 0.03f);
        unLabel.setSize(area1.width * 0.50f, area1.height * 0.22f);
        // The username label spans the middle half of the banner, with its top 89% of the way up.
        unLabel.setPosition(area1.x + area1.width * 0.25f, area1.y + area1.height * 0.89f - unLabel.getHeight());

        levelLabel.setSizeForceResize(area3.width * 0.2f, area3.height * 0.06f);
        levelLabel.setPosition(area3.x + area3.width * 0.75f, area3.y + area3.height * 0.91f);

        expLabel.setSize(area3.width * 0.2f, area3.height * 0.05f);
        expLabel.setPosition(area3.x + area3.width * 0.75f, area3.y + area3.height * 0.83f);

        valorLabel.setSize(area3.width * 0.2f, area3.height * 0.05f);
        valorLabel.setPosition(area3.x + area3.width * 0.75f, area3.y + area3.height * 0.76f);



        //last items header
        lastItemsLabel.setSize(area4.width * 0.31f, area4.height * 0.21f);
        lastItemsLabel.setPosition(area4.x + area4.width * 0f, area4.y + area4.height * 0.74f);
        lastItemsLabel.setTopPadding(area4.height * 0.02f);
        lastItemsLabel.setBottomPadding(area4.height * 0.02f);

        //last items boxes
        int maxVisItems = 5;
        // Each box is 18% of area4's width, capped at 67% of its height so it never overflows the
        // band. The five boxes share six equal gaps. Portrait example: 194.4 wide, gap (1080 -
        // 972) / 6 = 18.
        float boxWidth = area4.width * 0.18f;
        if(boxWidth >  area4.height * 0.67f){
            boxWidth  = area4.height * 0.67f;
        }

        float boxHeight = boxWidth;
        float paddingBetweenItems = (area4.width - (boxWidth * maxVisItems)) / (maxVisItems + 1f);
        float xStartItemBoxes = 0;
        float bottomAreaPadding = area4.height * 0.1f;

        itemCount = 0;
        for (Rectangle thisBounds : lastItemsBoundingRects) {

            float thisBoxX = area4.x + paddingBetweenItems + (paddingBetweenItems + boxWidth) * xStartItemBoxes;
            float thisBoxY = area4.y + bottomAreaPadding;

            thisBounds.set(thisBoxX, thisBoxY, boxWidth, boxHeight);
            // Each tap button gets exactly the bounds of the box with the same index, so a tap
            // maps to the item drawn there.
            lastItemsPlaceholderButtons.get(itemCount).set(thisBounds.x, thisBounds.y, thisBounds.width, thisBounds.height);
            itemCount++;
            xStartItemBoxes++;
        }


        close.setWobbleReact(true);
        yep.setWobbleReact(true);
        naw.setWobbleReact(true);

    }

    @Override
    public void preload() {
        super.preload();

    }

    /**
     * Rebuilds the charm stage for the current focus charm. It sets the limit box to 85% of the
     * stage width (centered) and 78% of its height starting 4% up, sets swirlColor from the user
     * charm and fills the name, level, exp and valor labels. It then clears charmSized and retries
     * sizing, so a changed charm gets new draw bounds and a reopened swirl. open calls it directly
     * and render calls it after scheduleFocusCharmRefresh.
     */
    public void refreshFocusCharm() {
        highlightSwirlAge = 0;
        hightlightItemAlpha = 0;

        charmLimitBounds.set(area3.x + area3.width * 0.5f - area3.width * 0.85f * 0.5f,area3.y + area3.height * 0.04f, area3.width * 0.85f, area3.height * .78f);

        charmEncompasingBounds.set(charmLimitBounds.x - charmLimitBounds.width*0.03f, charmLimitBounds.y - charmLimitBounds.height*0.03f,charmLimitBounds.width*1.06f, charmLimitBounds.height*1.06f);

        swirlColor = Color.WHITE;
        if(focusUserCharm != null){
            // A null or empty color string keeps the white swirl; otherwise the string is parsed
            // as a libGDX hex color.
            if(focusUserCharm.fxColorString != null && focusUserCharm.fxColorString.length() > 0){
                swirlColor = Color.valueOf(focusUserCharm.fxColorString);
            }

            topLabel.setContent(focusUserCharm.getName() + "");
            mainCharmLabel.setContent("Main Charm");
            levelLabel.setContent("Lv " + focusUserCharm.level);
            expLabel.setContent(focusUserCharm.totalExp + "", " Exp");
            valorLabel.setContent(focusUserCharm.valor + "", " Valor");

        }

        charmSized = false;
        checkCharmSizingSet();

    }

    /**
     * Copies the focus user's six counters into the tiles and takes the store manager's last-items
     * list by reference. With no focus user, nothing changes.
     */
    public void refreshMetrics() {

        if(focusUserWithCharm == null) return;

        metricGiftsRecieved.setContent(focusUserWithCharm.metricGiftsItemsReceived + "");
        metricItemsCollected.setContent(focusUserWithCharm.metricTotalItems + "");
        uniqueItems.setContent(focusUserWithCharm.metricUniqueItems + "");
        metricTotalLevel.setContent(focusUserWithCharm.metricTotalLevel + "");
        metricUniqueCharms.setContent(focusUserWithCharm.metricTotalCharms + "");
        metricTotalValor.setContent(focusUserWithCharm.metricTotalValor + "");
        lastItemsUsedAchievements = new ArrayList<CharmItem>();

        lastItemsUsedAchievements = engine.storeManager.lastItemsUsedAchievements;

    }

    /**
     * Draws the page in a fixed order: stage and band panes, the banner or its placeholder fill,
     * frame borders, the charm backdrop and labels, then the swirl back layer, the charm image,
     * avatar, metrics, stats and last items, and finally the swirl front layer. The first render
     * after open also sends the achievements overview request.
     */
    @Override
    public void render(SpriteBatch batch, float deltaTime) {
        super.render(batch, deltaTime);

        if (scheduledShopOverNetRequest) {
            scheduledShopOverNetRequest = false;
            // Uses the store manager's focus user and assetsNeeded, which is then cleared so later
            // openings request no assets.
            engine.netManager.getAchievementsOverviewInfo(engine.storeManager.getFocusUserAchievements(), assetsNeeded);
            assetsNeeded = false;
        }


        // A refresh scheduled from elsewhere runs here, before anything is drawn.
        if (refreshCharmScheduled) {
            refreshCharmScheduled = false;
            refreshFocusCharm();
        }


        batch.begin();

        batch.setColor(0.1f, 0.1f, 0.1f, 1.0f);


        viewScreenBubbleTimer += deltaTime;
        // Reports the view to the bubble guide at most about once a second while the page is
        // rendered.
        if (viewScreenBubbleTimer > 1) {
            viewScreenBubbleTimer = 0;
            engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SHOP_OVERVIEW, -1);
        }


        batch.setColor(area3Color);
        batch.draw(engine.game.assetProvider.pane, area3.x, area3.y, area3.width, area3.height);

        //chins
        batch.setColor(area5Color);
        batch.draw(engine.game.assetProvider.pane, area2.x, area2.y, area2.width, area2.height);
        batch.setColor(area5Color);
        batch.draw(engine.game.assetProvider.pane, area4.x, area4.y, area4.width, area4.height);
        batch.setColor(area5Color);
        batch.draw(engine.game.assetProvider.pane, area5.x, area5.y, area5.width, area5.height);

        batch.setColor(area5Color);
        batch.draw(engine.game.assetProvider.pane, area6.x, area6.y, area6.width, area6.height);


        //placeholder fill until the banner fades in
        if(blankBgAlpha > 0){
            batch.setColor(area1Color.r,area1Color.g,area1Color.b,blankBgAlpha);
            batch.draw(engine.game.assetProvider.pane, area1.x, area1.y, area1.width, area1.height);

            batch.draw(engine.game.assetProvider.pane, area5.x, area5.y, area5.width, area5.height);
        }


        //real banner
        batch.setColor(1,1,1,1);
        GenericCacheableImage activeB = engine.storeManager.shopBannerAchievementsImage;

        if(activeB != null){
            // Only the width is passed, so the banner image itself decides its drawn height.
            activeB.render(batch,deltaTime,area1.x, area1.y, area1.width);
            blankBgAlpha -= deltaTime * 4;
        }
        if(blankBgAlpha < 0) blankBgAlpha= 0;


        //        left border
        batch.setColor(0,0,0,0.22f);
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, currentBounds.y, sideBorderWidth, currentBounds.height);

        //        right border
        batch.draw(engine.game.assetProvider.pane, currentBounds.x + currentBounds.width - sideBorderWidth, currentBounds.y, sideBorderWidth, currentBounds.height);

        batch.setColor(Color.WHITE);

        // Draws a separator strip just below each of the first five areas; area6 gets none.
        float currentBorderCount = 0;
        for (Rectangle thisRect : allAreas) {
            if(currentBorderCount > 4) break;
            batch.draw(engine.game.assetProvider.shopBorder, thisRect.x, thisRect.y - 0.02f * engine.mindim, thisRect.width, engine.mindim * 0.03f);
            currentBorderCount++;
        }

        // Top and bottom frame strips are sized from the page width, 4.5% and 3.4% of it.
        batch.draw(engine.game.assetProvider.shopBorderTop, currentBounds.x, currentBounds.y + currentBounds.height - (currentBounds.width*0.045f), currentBounds.width, currentBounds.width * 0.045f);
        batch.draw(engine.game.assetProvider.shopBorderBottom, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.width * 0.034f);

        batch.setColor(1, 1, 1, 0.7f);


        batch.setColor(1, 1, 1, 0.7f);

        engine.game.assetProvider.fontMain.setColor(Color.WHITE);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        //the close
        batch.setColor(1, 1, 1, 1);

        close.render(batch, deltaTime);

        // The charm's background is cut to fill the stage, and its platform is drawn 40% wide,
        // centered, dipping 6% below the stage.
        if (focusUserCharm != null) {
            if (focusUserCharm.bgAsset != null && focusUserCharm.bgAsset.image != null) {
                batch.setColor(1,1,1,1);
                focusUserCharm.bgAsset.image.renderCutRegion(batch, deltaTime, area3);
            }
            if (focusUserCharm.platformAsset != null && focusUserCharm.platformAsset.image != null) {
                batch.setColor(1,1,1,1);
                focusUserCharm.platformAsset.image.render(batch, deltaTime, area3.x + area3.width * 0.3f, area3.y - area3.getHeight() * 0.06f, area3.width * 0.4f);
            }
        }

        engine.game.assetProvider.fontMain.setColor(Color.WHITE);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);



        // Shared fade-in: 4 per second reaches full opacity 0.25 s after open, when open reset it
        // to 0.
        charmAlpha += deltaTime * 4;
        if(charmAlpha > 1) charmAlpha = 1;

        if (focusUserCharm != null) {
            //charm name backer
            batch.setColor(0,0,0, charmAlpha * 0.45f);

            // The name backer starts at the stage's left edge (the label's x minus its offset from
            // that edge). It is wide enough to cover the label plus 1.1 times that offset, and a
            // little taller than the label.
            float xPad = topLabel.getX() - area3.getX();
            float bw = topLabel.getWidth() + xPad * 1.1f;
            batch.draw(engine.game.assetProvider.button, topLabel.getX() - xPad, topLabel.getY() - engine.mindim * 0.02f, bw, topLabel.getHeight() + engine.mindim * 0.03f);

            //exp/valor tab
            float bh = levelLabel.getY() - (valorLabel.getY() + valorLabel.getHeight());
            xPad = (area3.x+area3.width) - (valorLabel.getX() + valorLabel.getWidth());
            bw = valorLabel.getWidth() + xPad * 1.1f;
            batch.draw(engine.game.assetProvider.button, valorLabel.getX() - xPad * 0.1f, valorLabel.getY() - engine.mindim * 0.02f, bw, bh + levelLabel.getHeight() + engine.mindim * 0.03f);

            batch.setColor(color4);
            // Ribbon behind the star and the "Main Charm" text, starting at the stage's left edge.
            batch.draw(engine.assets.buttonRibbon, area3.x, mainCharmLabel.getY() - mainCharmLabel.getHeight() * 0.4f, favCharmIcon.bounds.width * 2.2f + mainCharmLabel.getWidth(), mainCharmLabel.getHeight() * 1.6f);
            batch.setColor(1,1,1,1);
        }

        if(focusUserCharm != null){
            topLabel.render(batch,deltaTime,charmAlpha);
            mainCharmLabel.render(batch,deltaTime,charmAlpha);
            favCharmIcon.renderWithAlpha(batch,deltaTime, charmAlpha);
        }





        // The batch is closed around the swirl's back layer so that layer lands between the stage
        // backgrounds and the charm image.
        batch.end();

        if(charmSized){
            swirlField.renderBack(batch, deltaTime, 1f);
        }


        batch.begin();

        try {
        // The charm draws only once its full image is ready. Sizing is retried here because the
        // image may finish loading after refreshFocusCharm ran, and an exception is logged instead
        // of aborting the frame.
        if (focusCharmBase != null && focusCharmBase.getImageFull() != null && focusCharmBase.getImageFull().isReadyToRender()) {
            checkCharmSizingSet();

            focusCharmBase.getImageFull().render(batch,deltaTime,charmDrawBounds.x, charmDrawBounds.y, charmDrawBounds.width, charmDrawBounds.height,charmAlpha);

        }

        } catch ( Exception e){
            SmartLog.logError(e);
        }

        batch.setColor(1,1,1,1);

        avatarImage.renderWithAura(batch,deltaTime,avatarDrawBounds,focusUserWithCharm,engine);

        unLabel.renderBg(batch,deltaTime,0.22f);
        unLabel.render(batch,deltaTime,1);


        batch.setColor(1,1,1,1);
        close.render(batch, deltaTime);

        //last items header backer
        batch.setColor(color4);

        batch.draw(engine.assets.buttonRibbon,lastItemsLabel.getX(), lastItemsLabel.getY(), lastItemsLabel.getWidth(), lastItemsLabel.getHeight());
        batch.setColor(1,1,1,1);

        // Tiles draw in three passes (holders, then icons, then text), so no tile's textures cover
        // another's text.
        for (MetricLabel thisLabel : metricLabels) {
            thisLabel.renderPackedTextures(batch,deltaTime,charmAlpha);
        }


        for (MetricLabel thisLabel : metricLabels) {
            thisLabel.renderPackedIcons(batch,deltaTime,charmAlpha);
        }

        topLabel.render(batch,deltaTime,1f * 1);

        for (MetricLabel thisLabel : metricLabels) {
            thisLabel.renderText(batch,deltaTime,charmAlpha);
        }

        lastItemsLabel.render(batch,deltaTime,1);

        // In charm base mode, the level, exp and valor labels are hidden even when a user charm is
        // present.
        if(!charmBaseMode){
            batch.setColor(1,1,1,1);
            if(focusUserCharm != null){
                levelLabel.render(batch,deltaTime,charmAlpha);
                expLabel.render(batch,deltaTime,charmAlpha);
                valorLabel.render(batch,deltaTime,charmAlpha);
            }
        }

        batch.setColor(1,1,1,1);


        //render the last items used
        if (lastItemsUsedAchievements != null) {
            int itemCount = 0;

            for (CharmItem item : lastItemsUsedAchievements) {
                thisRect = lastItemsBoundingRects.get(itemCount);
                item.getItemBase().getImageFullTinyStage().renderInBox(batch, deltaTime, thisRect, charmAlpha);

                if(item.giftFromUser_id > 0){
                    //show a gift box
                    batch.draw(engine.assets.giftIcon, thisRect.x + thisRect.width * 0.65f, thisRect.y + thisRect.height * 0.75f, thisRect.height * 0.35f, thisRect.height * 0.35f);
                }

                itemCount++;
            }
        }


        // The batch is flushed before the front swirl layer so that layer draws over everything on
        // the page.
        batch.end();
        batch.flush();

        //front swirl layer drawn over everything else
        if(charmSized){
            swirlField.renderFront(batch, deltaTime, 1f);
        }

    }

    /**
     * Defers refreshFocusCharm to the start of the next render.
     */
    public void scheduleFocusCharmRefresh() {
        refreshCharmScheduled = true;
    }

    /**
     * Handles taps in priority order. A hit on the close button closes the page and skips all
     * other checks that frame, and nothing else reacts while the close button is held down.
     */
    @Override
    public void updateInput(float deltaTime) {
        super.updateInput(deltaTime);

        boolean inputCascade = true;
        boolean closeHit;
        closeHit = close.checkInputWide();

        if(closeHit) {
            close();
            inputCascade = false;
        }

        if (inputCascade && !close.depressed){

            // Tapping the banner only shows an alert with the user's name.
            if (shopBannerPlaceholder.checkInput()) {
                if(focusUserWithCharm != null){
                    engine.alertManager.alert(focusUserWithCharm.username + "'s Achievements");
                }
            }

            // Tapping the stage hands the charm base and user charm to the store manager, opens
            // the charm focus view and closes this page. Without a main charm the tap does
            // nothing.
            if (charmAreaPlaceholder.checkInput()) {
                if(focusUserCharm != null){
                    engine.storeManager.setFocusCharmBase(focusCharmBase);
                    engine.storeManager.setFocusUserCharm(focusUserCharm);
                    engine.game.openFragment(EngineController.FragmentStateType.USER_CHARM_FOCUS, true);
                    close();
                }

            }

            // metricIndex follows the order of metricLabels. Level, charms and valor each open
            // their own drilldown, and valor alone sets the charm-valor flag. Gifts, items
            // collected and unique items all open the items drilldown, and gifts also shows an
            // alert. focusUserWithCharm is dereferenced here, so a focus user must be present.
            int metricIndex = 0;
            for (MetricLabel thisLabel : metricLabels) {
                Button bt = thisLabel.inputButton;
                if(bt.checkInput()) {
                    if(metricIndex == 3){ //levels
                        engine.storeManager.setAchDrilldownType(StoreManager.AchDrilldownType.ACH_LEVEL);
                        engine.storeManager.setCollectionDrilldownUserId(focusUserWithCharm.id);
                        engine.storeManager.setCollectionDrilldownCharmValor(false);
                        engine.game.openFragment(EngineController.FragmentStateType.SHOP_COLLECTION_DRILLDOWN, true);
                    } else if(metricIndex == 4){ //charms
                        engine.storeManager.setAchDrilldownType(StoreManager.AchDrilldownType.ACH_CHARMS);
                        engine.storeManager.setCollectionDrilldownUserId(focusUserWithCharm.id);
                        engine.storeManager.setCollectionDrilldownCharmValor(false);
                        engine.game.openFragment(EngineController.FragmentStateType.SHOP_COLLECTION_DRILLDOWN, true);
                    } else if(metricIndex == 5){ //valor
                        engine.storeManager.setAchDrilldownType(StoreManager.AchDrilldownType.ACH_VALOR);
                        engine.storeManager.setCollectionDrilldownUserId(focusUserWithCharm.id);
                        engine.storeManager.setCollectionDrilldownCharmValor(true);
                        engine.game.openFragment(EngineController.FragmentStateType.SHOP_COLLECTION_DRILLDOWN, true);
                    } else {
                        engine.storeManager.setAchDrilldownType(StoreManager.AchDrilldownType.ACH_ITEMS);
                        engine.storeManager.setCollectionDrilldownUserId(focusUserWithCharm.id);
                        engine.storeManager.setCollectionDrilldownCharmValor(false);
                        engine.game.openFragment(EngineController.FragmentStateType.SHOP_COLLECTION_DRILLDOWN, true);
                        if(metricIndex == 0){
                            engine.alertManager.alert("Showing " + focusUserWithCharm.username + "'s unused items.  Gift View is under development!");
                        }
                    }


                }
                metricIndex ++;
            }

            // A slot tap acts only when its index is within the last-items list, so taps on empty
            // slots are ignored. A valid tap stores the item and charm in the store manager,
            // requests the item's details and opens the item focus view.
            int achievementIndex = 0;
            for (Button thisButton : lastItemsPlaceholderButtons) {
                if(thisButton.checkInput()){

                    if(achievementIndex < lastItemsUsedAchievements.size()){
                        CharmItem item = lastItemsUsedAchievements.get(achievementIndex);

                        engine.storeManager.setFocusCharmItem(item);
                        engine.storeManager.setFocusUserCharm(focusUserCharm);
                        engine.netManager.getCharmItemInfo(item);
                        engine.game.openFragment(EngineController.FragmentStateType.CHARM_ITEM_FOCUS, true);
                    }
                }
                achievementIndex++;
            }

        }

    }

    /**
     * One metric tile: a holder frame, a filler tinted with the tile color, an icon, a large
     * number label and a smaller caption, plus an invisible button over the whole frame. set
     * derives every sub-rectangle from one bounds box, so setIcon must come before set for the
     * icon to be placed.
     */
    public class MetricLabel {
        Button inputButton;
        Label label, subLabel;
        private TextureRegion icon;
        Rectangle bounds = new Rectangle(0,0,1,1);
        Rectangle metricBounds = new Rectangle(0,0,1,1);
        Rectangle fillerBounds = new Rectangle(0,0,1,1);
        Rectangle iconHolderBounds = new Rectangle(0,0,1,1);

        Rectangle iconBounds = new Rectangle(0,0,1,1);
        private Color color = Color.WHITE;

        public MetricLabel(){

            inputButton  = new Button(engine,0,0,1,1,false);
            inputButton.setSound(engine.assets.buttonSound);
            label = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXXLarge);
            label.setSingleLine(false);
            label.setAlign(Align.center);
            label.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
            label.setColor(Color.BLACK);
            label.setCenterVertically(true);
            label.setContent("");
            label.setSidePadding(0);
            label.setTopPadding(0);
            label.setBottomPadding(0);
            subLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
            subLabel.setSingleLine(false);
            subLabel.setAlign(Align.center);
            subLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
            subLabel.setColor(new Color(0.2f,0.2f,0.2f,1f));
            subLabel.setCenterVertically(true);
            subLabel.setContent("");
            subLabel.setSidePadding(0);
            subLabel.setTopPadding(0);
            subLabel.setBottomPadding(0);
        }

        /**
         * Draws the icon at the given alpha inside the box set computed for it.
         */
        public void renderPackedIcons(SpriteBatch batch, float deltaTime, float alpha) {
            batch.setColor(1,1,1,alpha * 1);
            batch.draw(icon,iconBounds.x,iconBounds.y,iconBounds.width,iconBounds.height);

            batch.setColor(0.9f,0.9f,0.9f,alpha * 0.5f);
            float thumbBumb = bounds.height * 0.05f;
        }

        /**
         * The tinted filler is drawn first and the holder frame over it, so the frame outlines the
         * colored bar.
         */
        public void renderPackedTextures(SpriteBatch batch, float deltaTime, float alpha) {
            batch.setColor(color.r,color.g,color.b,alpha * 1);
            batch.draw(engine.assets.metricHolderFiller,fillerBounds.x,fillerBounds.y,fillerBounds.width,fillerBounds.height);
            batch.setColor(1,1,1,alpha * 1);
            batch.draw(engine.assets.metricHolder,metricBounds.x,metricBounds.y,metricBounds.width,metricBounds.height);

            batch.setColor(0.9f,0.9f,0.9f,alpha * 0.5f);
            float thumbBumb = bounds.height * 0.05f;
        }


        public void renderText(SpriteBatch batch, float deltaTime, float alpha) {
            label.render(batch,deltaTime,alpha);
            subLabel.render(batch,deltaTime,alpha);
        }

        /**
         * Fits the holder frame inside the given box using the holder texture's aspect ratio. All
         * other parts are placed at fixed fractions of that fitted frame. Example: a 500x180 box
         * with a holder ratio of 2 has a ratio of 2.78 > 2, so the frame is 360x180 and is inset
         * 70 on each side.
         */
        public void set(float x, float y, float width, float height) {

            bounds.set(x,y,width,height);
            float metRatio = (float) engine.assets.metricHolder.getRegionWidth() / engine.assets.metricHolder.getRegionHeight();
            fitRectangleInsideAnother(bounds, metricBounds, metRatio);

            fillerBounds.set(metricBounds.x + metricBounds.width * 0.360f, metricBounds.y + metricBounds.height * 0.220f, metricBounds.width * 0.581f, metricBounds.height * 0.57f);


            label.setPosition(metricBounds.x + metricBounds.width * 0.42f ,metricBounds.y + metricBounds.height * 0.48f);
            label.setSizeForceResize(metricBounds.width * 0.49f,metricBounds.height * 0.28f);
            subLabel.setPosition(metricBounds.x + metricBounds.width * 0.42f ,metricBounds.y + metricBounds.height * 0.220f);
            subLabel.setSizeForceResize(metricBounds.width * 0.49f,metricBounds.height * 0.25f);
            inputButton.set(metricBounds.x, metricBounds.y, metricBounds.width,metricBounds.height,false);

            // A tile whose icon was not set before layout logs its caption and keeps its old icon
            // bounds.
            if(icon != null){
                float iconAspect = (float) icon.getRegionWidth() / icon.getRegionHeight();

                // The icon area is the left 28% strip of the frame, and the icon is fitted into it
                // keeping its own aspect ratio.
                iconHolderBounds.set(metricBounds.x + metricBounds.width * 0.065f, metricBounds.y + metricBounds.height * 0.190f, metricBounds.width * 0.280f, metricBounds.height * 0.640f);

                AchievementsFragment.fitRectangleInsideAnother(iconHolderBounds, iconBounds, iconAspect);
            } else{
                SmartLog.log("icon null!: " + subLabel.getContent());
            }


        }

        /**
         * Stores the Color reference itself. It only tints the filler in renderPackedTextures.
         */
        public void setColor(Color thisColor) {
            color = thisColor;

        }

        /**
         * Concatenating with "" turns a null argument into the text "null" rather than passing
         * null to the label.
         */
        public void setContent(String content) {
            label.setContent("" + content);
        }

        public void setIcon(TextureRegion tex) {
            icon = tex;
        }

        public void setSubLabel(String content) {
            subLabel.setContent("" + content);
        }
    }


}
