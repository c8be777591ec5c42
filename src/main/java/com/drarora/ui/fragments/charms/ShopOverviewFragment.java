/*
 * Draws and drives the charm shop overview screen: a top banner, a currency ring pair with rewards
 * and refill buttons, a row of shop machines, five capsule slots (the last one for gifts) and a
 * collection banner. init creates every element at placeholder 1x1 bounds, and open lays out six
 * stacked areas from the screen size and places the elements in them, so init must run first.
 * render requests the overview data once, sizes the machines after their images load, and draws
 * the areas, slots, flying capsule and white flash. updateInput routes taps to other fragments,
 * alerts or capsule opening, while onSlotCapsulesUpdated fills the slots and updateSlotTimers
 * keeps their countdowns current.
 */
package com.drarora.ui.fragments.charms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.ShopMachine;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CurrencyRingPair;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.MachineDisplay;
import com.briradex.engine.ui.element.MachineSwiper;
import com.briradex.engine.ui.element.ShopCapsuleImage;
import com.briradex.engine.ui.element.SlotDisplay;

import java.util.ArrayList;
import java.util.List;

public class ShopOverviewFragment extends FragmentBase {

    /**
     * Set on open; the next render requests the shop overview info from the server.
     */
    boolean scheduledShopOverNetRequest;

    /**
     * Reset on each open so that render exceptions from slot drawing are logged at most once per
     * opening instead of once per frame.
     */
    boolean renderErrorLogged;
    /**
     * Set when the machine displays need to be sized again once their images have loaded.
     */
    boolean sizeShopMachinesScheduled;
    /**
     * Displays in the order they were added; updateShopMachineSizing uses this order as each
     * machine's horizontal position index.
     */
    List<MachineDisplay> shopMachinesDisplays;

    /** Keep track of which machines are alerady represented as display objects.*/
    List<ShopMachine> representedMachines;

    /** Used for swiping through machines.*/
    MachineSwiper machineSwiper;

    /**
     * Single reusable animation object; each call to animateMachineToCapsule restarts it with new
     * endpoints.
     */
    FlyingCapsule flyingCapsule;

    /**
     * Refreshed from the store on each slot update; while non-null, render draws it over the gift
     * slot with a small offset.
     */
    StoreManager.UserCapsule stackedGiftCapsule;
    boolean giftSlotQueueExists;
    SlotDisplay giftSlotDisplay;

    /**
     * Accumulates frame time so the shop overview bubble goal is re-viewed roughly once per
     * second.
     */
    float viewScreenBubbleTimer;

    /**
     * Five slot displays built in init; index i matches server slot position i + 1, and index 4 is
     * the gift slot.
     */
    List<SlotDisplay> slots;
    Color area1Color;
    Color area2Color;
    Color area3Color;
    Color area4Color;
    Color area5Color;
    Color bFontColor;
    /**
     * Banner aspect ratio: open derives the height of both banner areas as the fragment width
     * divided by this value.
     */
    float bannerWidthOverHeight = 4.743f;
    /**
     * Areas 1 to 6 are stacked top to bottom in the order of allAreas: top banner, currency row,
     * machines, slots, collection banner, bottom strip.
     */
    Rectangle area1;
    Rectangle area2;
    Rectangle area3;
    Rectangle area4;
    Rectangle area5;
    Rectangle area6;
    List<Rectangle> allAreas;

    /**
     * Capsule currently flying from a machine to its slot.
     */
    long animatingCapsuleId;

    /**
     * Last slot whose pulsing glow reported it was driving the screen flash.
     */
    SlotDisplay openingAnimatingSlot;
    /**
     * Time accumulated towards the next refresh of the slot time labels.
     */
    float slotLabelTimer;
    /**
     * Seconds between slot label refreshes; updateSlotTimers sets it to 1 or 5, and open sets it
     * briefly to 0.02 so the first refresh happens almost at once.
     */
    float slotLabelTimerStep;

    Button shopBannerPlaceholder;
    Button collectionBannerPlaceholder;

    Label dailyRewardLabel;
    Label buyHardCurLabel;

    Button close;
    Button naw;
    Button yep;

    /**
     * Declared but neither set nor read in this class; render tracks banner readiness with a local
     * flag.
     */
    boolean bannersReady;

    Button buyHardCurButton;
    Button dailyRewardButton;
    Button yourCharmsButton;
    Sprite dailyRewardSprite;
    Sprite buyHardCurSprite;

    CurrencyRingPair currencyRingPair;

    /**
     * Last counts pushed to the currency ring pair by updateCurrencyCounts.
     */
    int softCurDisplay;
    int hardCurDisplay;

    /**
     * Opacity of the plain fills over the two banner areas; it starts at 1 and fades to 0 once
     * both banner images are showing.
     */
    float blankBgAlpha;

    /**
     * Width of the translucent shading strips on the left and right edges, set in open to 1.1% of
     * the fragment width.
     */
    float sideBorderWidth;

    public ShopOverviewFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
        // Marks this fragment as part of the main fragment stack handled by FragmentBase.
        isInMainStack = true;
    }

    /**
     * Defers machine sizing to the next render, where it waits until each machine image has loaded.
     */
    private void scheduleShopMachineSizingUpdate(){
        // Only sets the flag; render keeps calling updateShopMachineSizing each frame until the
        // sizing succeeds.
        sizeShopMachinesScheduled = true;
    }

    /**
     * Do all resizing and positioning operations on each machine board. The dimentions can vary based on image aspect.
     * Basically, you need to ensure this is done after each image has been loaded.
     */
    private void updateShopMachineSizing() {

        // Bail out while any machine image is still loading; the flag stays set, so the next frame
        // tries again.
        for (MachineDisplay machineDisplay : shopMachinesDisplays){
            if (machineDisplay.shopMachine.shopMachineImage.isLoaded != true){
                return;
            }
        }

        // With no displays the flag also stays set, so sizing is retried until machines exist.
        if (shopMachinesDisplays.size() < 1){
            return;
        }
        sizeShopMachinesScheduled = false;


        int slotPosition = 0;
        for(MachineDisplay machineDisplay : shopMachinesDisplays){

            float machineHeight = area3.height * 0.93f;
            float machineWidth = machineHeight * machineDisplay.shopMachine.shopMachineImage.getWidthOverHeight();
            SmartLog.log("ShopOverview MachineDisplay mW, mH, mWoH: " +machineWidth+", "+machineHeight+", "+machineDisplay.shopMachine.shopMachineImage.getWidthOverHeight());
            // Machines are laid out three per row width; if three at 93% of the area height
            // overflow it, both dimensions shrink once by 13%, keeping the aspect.
            if ( machineWidth * 3 > area3.width){
                machineHeight = machineHeight * 0.87f;
                machineWidth = machineWidth * 0.87f;
            }

            // The leftover width is split into three gaps: half a gap before the first machine,
            // then one full gap plus a machine width per step. Example: area width 900, height
            // 300, aspect 0.8 gives a machine of 279 by 223.2, a gap of 76.8, and left edges at x
            // + 38.4, x + 338.4 and x + 638.4.
            float xPad = (area3.width - (machineWidth * 3)) / 3;
            float xMachPos = (area3.x + xPad*0.5f) + xPad*slotPosition + machineWidth*slotPosition;

            // Vertically centred inside the machine area.
            float yMachPos = area3.y + (area3.height - machineHeight ) * 0.5f;

            machineDisplay.setBounds(xMachPos, yMachPos, machineWidth, machineHeight);

            slotPosition += 1;
        }
    }

    /**
     * Every filled slot whose capsule id matches starts its ready-and-open animation; empty slots
     * are skipped even if their stale id matches.
     */
    public void animateCapsuleOpening(long capsuleId){

        for(SlotDisplay slot : slots){
            if (slot.empty || capsuleId != slot.capsuleId){
                continue;
            }

            slot.startReadyAndOpenAnimation();
        }
    }

    public void animateMachineToCapsule(StoreManager.UserCapsule userCapsule, ShopMachine shopMachine){

        // Rarity 1, 2 and 3 each play their own pickup sound; any other rarity plays nothing but
        // still animates.
        if (userCapsule.rarity == 1){ //Common
            engine.playSound(engine.assets.shopOrbObtainedCommon, 1.0f);
        }else if (userCapsule.rarity == 2){ //Rare
            engine.playSound(engine.assets.shopOrbObtainedRare, 1.0f);
        }else if (userCapsule.rarity == 3){ //Epic
            engine.playSound(engine.assets.shopOrbObtainedEpic, 1.0f);
        }

        // Starts the flight from the machine's display centre to the capsule's slot centre; the
        // slot bounds must already be laid out by open.
        animatingCapsuleId = userCapsule.capsuleId;
        flyingCapsule.init(userCapsule, shopMachine);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void init() {
        super.init();
        // Banner placeholders start fully opaque and fade out in render once the banner images
        // appear.
        blankBgAlpha = 1.0f;
        flyingCapsule = new FlyingCapsule();
        machineSwiper = new MachineSwiper(engine);
        shopMachinesDisplays = new ArrayList();
        representedMachines = new ArrayList();
        area1Color = Color.valueOf("fadf64");
        area2Color = Color.valueOf("f4a832");
        area3Color = Color.valueOf("b7d25a");
        area4Color = Color.valueOf("9b59b4");
        area5Color = Color.valueOf("f26570");

        softCurDisplay = 0;
        hardCurDisplay = 0;

        slotLabelTimerStep = 1f;

        // All areas start as 1x1 placeholders; open gives them real sizes and positions.
        area1 = new Rectangle(0,0,1,1);
        area2 = new Rectangle(0,0,1,1);
        area3 = new Rectangle(0,0,1,1);
        area4 = new Rectangle(0,0,1,1);
        area5 = new Rectangle(0,0,1,1);
        area6 = new Rectangle(0,0,1,1);

        // List order fixes the top-to-bottom stacking in open and the order of the border loop in
        // render.
        allAreas = new ArrayList<>();
        allAreas.add(area1);
        allAreas.add(area2);
        allAreas.add(area3);
        allAreas.add(area4);
        allAreas.add(area5);
        allAreas.add(area6);

        // Invisible buttons over the two banner areas, used only to catch taps that show an alert.
        shopBannerPlaceholder = new Button(engine, 0,0,1,1,false);
        collectionBannerPlaceholder = new Button(engine, 0,0,1,1,false);

        yep = new Button(engine, 0,0,1,1,false);
        yep.setTexture(engine.game.assetProvider.buttonShaded);
        yep.setColor(Colors.get("buttonBlue"));
        yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        yep.setWobbleReact(true);
        yep.setTextAlignment(Align.center);
        yep.setLabel("asdf");

        naw = new Button(engine, 0,0,1,1,false);
        naw.setTexture(engine.game.assetProvider.buttonShaded);
        naw.setColor(Colors.get("buttonBlue"));
        naw.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        naw.setWobbleReact(true);
        naw.setTextAlignment(Align.center);
        naw.setLabel("jkl;");

        close = new Button(engine, 0,0,1,1,true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(new Color(1.0f,1.0f,1.0f,1.0f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        final Color buttonLabelDisableColor = new Color(0.8f, 0.8f, 0.8f, 1.0f);

        dailyRewardButton = new Button(engine, 0,0,1,1,false);
        dailyRewardButton.setTexture(engine.game.assetProvider.shopButtonWide);
        dailyRewardButton.setColor(Color.WHITE);
        dailyRewardButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        dailyRewardButton.setTextAlignment(Align.center);
        dailyRewardButton.setLabel("");
        // Ties this button to the shop overview rewards guide bubble and offsets that bubble by a
        // fraction of the smaller screen dimension.
        dailyRewardButton.registerWithBubble(BubbleGuide.BubbleType.SHOP_OVERVIEW_REWARDS,-1);
        engine.bubbleGuide.adjustButton(
                BubbleGuide.BubbleType.SHOP_OVERVIEW_REWARDS,
                -1,
                0.04f * engine.mindim, 0.02f * engine.mindim,
                0f, 0f);

        buyHardCurButton = new Button(engine, 0,0,1,1,false);
        buyHardCurButton.setTexture(engine.game.assetProvider.shopButtonWide);
        buyHardCurButton.setColor(Color.WHITE);
        buyHardCurButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        buyHardCurButton.setTextAlignment(Align.center);
        buyHardCurButton.setLabel("");

        slots = new ArrayList<>();
        // Builds five slots; index 4 is the gift slot and gets the "Instant Slot" text and the
        // gift pedestal, while indexes 0 to 3 are regular timed slots.
        for (int i = 0; i < 5; i++){

            boolean giftSlot = i > 3;

            Label slotLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXSmall);
            slotLabel.setSingleLine(false);
            slotLabel.setAlign(Align.center);
            slotLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
            slotLabel.setColor(Color.BLACK);
            slotLabel.setCenterVertically(true);
            if (giftSlot == false) {
                slotLabel.setContent("Empty Slot");
            }else{
                slotLabel.setContent("Instant Slot");
            }
            slotLabel.setSidePadding(0);
            slotLabel.setTopPadding(0f);
            slotLabel.setBottomPadding(0f);

            // The countdown label uses a slightly larger font than the slot caption and stays on
            // one line, shrinking down to its minimum scale to fit.
            Label slotTimeLeftLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXSmall * 1.2f);
            slotTimeLeftLabel.setSingleLine(true);
            slotTimeLeftLabel.setAlign(Align.center);
            slotTimeLeftLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.3f);
            slotTimeLeftLabel.setColor(Color.BLACK);
            slotTimeLeftLabel.setCenterVertically(true);
            slotTimeLeftLabel.setContent("");
            slotTimeLeftLabel.setSidePadding(0);
            slotTimeLeftLabel.setTopPadding(0f);
            slotTimeLeftLabel.setBottomPadding(0f);

            Button slotButton = new Button(engine, 0,0,1,1,false);
            slotButton.setTexture(engine.game.assetProvider.checkNo);
            slotButton.setColor(Color.LIGHT_GRAY);
            slotButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));

            Button slotPedastal = new Button(engine, 0,0,1,1,false);
            if (i < 4) {
                slotPedastal.setTexture(engine.game.assetProvider.shopPedestal);
            }else{
                slotPedastal.setTexture(engine.game.assetProvider.shopPedestalGift);
            }
            slotPedastal.setColor(Color.WHITE);
            slotPedastal.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));

            Button slotLock = new Button(engine, 0,0,1,1,false);
            slotLock.setTexture(engine.game.assetProvider.orbLock);
            slotLock.setColor(Color.WHITE);

            // Every slot starts empty; onSlotCapsulesUpdated fills it when the store reports a
            // capsule at that position.
            SlotDisplay slotDisplay = new SlotDisplay(engine);
            slotDisplay.empty = true;
            slotDisplay.button = slotButton;
            slotDisplay.pedastal = slotPedastal;
            slotDisplay.lock = slotLock;
            slotDisplay.label = slotLabel;
            slotDisplay.timeLeftLabel = slotTimeLeftLabel;
            // Keep a direct reference to the gift slot so render can draw a stacked gift capsule
            // on top of it.
            if (i == 4){
                giftSlotDisplay = slotDisplay;
            }
            slots.add(slotDisplay);
        }

        // Button text colour comes from the engine's specializer and is shared by the rewards,
        // refill and charms button labels.
        bFontColor = engine.specializer.getShopButtonFontColor();

        dailyRewardLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        dailyRewardLabel.setSingleLine(false);
        dailyRewardLabel.setAlign(Align.center);
        dailyRewardLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        dailyRewardLabel.setColor(bFontColor);
        dailyRewardLabel.setCenterVertically(true);
        dailyRewardLabel.setContent("Rewards");
        dailyRewardLabel.setSidePadding(0);

        buyHardCurLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        buyHardCurLabel.setSingleLine(false);
        buyHardCurLabel.setAlign(Align.center);
        buyHardCurLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        buyHardCurLabel.setColor(bFontColor);
        buyHardCurLabel.setCenterVertically(true);
        buyHardCurLabel.setContent("Refills");
        buyHardCurLabel.setSidePadding(0);

        dailyRewardSprite = new Sprite(engine.game.assetProvider.rewardsIcon);
        buyHardCurSprite = new Sprite(engine.game.assetProvider.refillIcon);

        currencyRingPair = new CurrencyRingPair(engine);

        yourCharmsButton = new Button(engine, 0, 0, 1, 1, false);
        yourCharmsButton.setTexture(engine.game.assetProvider.shopButtonWide);
        yourCharmsButton.setColor(Color.WHITE);
        yourCharmsButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        yourCharmsButton.setTextAlignment(Align.center);
        yourCharmsButton.setFontColor(bFontColor);

        // The fragment draws its own area fills in render, so the base background is switched off.
        this.setBgVisible(false);
    }

    public void onSlotCapsulesUpdated(){

        // Each capsule reports a 1-based slot position, so position 1 maps to slots index 0; a
        // position outside 1 to 5 would be out of range for the slots list.
        final List<StoreManager.UserCapsule> slotCapsules = engine.storeManager.getUserSlotCapsules();

        stackedGiftCapsule = engine.storeManager.getStackedGiftCapsule();

        for (StoreManager.UserCapsule userCapsule : slotCapsules){

            SlotDisplay slotDisplay = slots.get( userCapsule.getSlotPosition() -1);
            slotDisplay.capsuleId = userCapsule.capsuleId;
            slotDisplay.capsule = userCapsule;

            // A capsule id above zero marks the slot as filled; any other id clears it to an empty
            // texture while still recording the expiration time.
            if ( slotDisplay.capsuleId > 0 ) {

                slotDisplay.button.setWobbleReact(true);
                slotDisplay.pedastal.setWobbleReact(true);

                slotDisplay.button.setColor(Color.WHITE);

                slotDisplay.empty = false;
                slotDisplay.expirationMillis = userCapsule.getExpirationMillis();
                // The store turns the expiration time into display text; the exact text "ready"
                // means the capsule can be opened, which starts the ready animation, and any other
                // text resets the slot's animations.
                slotDisplay.timeLeft = engine.storeManager.getCapsuleTimeString(slotDisplay.expirationMillis);
                slotDisplay.timeLeftLabel.setContent(slotDisplay.timeLeft);

                if (slotDisplay.timeLeft.equals("ready")){
                    slotDisplay.startReadyAnimation();
                }else{
                    slotDisplay.resetAnims();
                }

            }else{

                slotDisplay.button.setTexture(engine.game.assetProvider.empty);
                slotDisplay.button.setColor(Color.WHITE);
                slotDisplay.empty = true;
                slotDisplay.expirationMillis = userCapsule.getExpirationMillis();
            }
        }

    }

    @Override
    public void open(boolean forceOpen){
        super.open(forceOpen);
        // Marks the open sound as handled before playing the shop-specific one.
        soundPlayed = true;
        engine.playSound(engine.assets.openShop, 1.0f);

        engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SHOP_OVERVIEW, -1);

        // Picks up any featured machines that the store gained since the last open, before the
        // layout below sizes them.
        updateShopMachines();

        // The network request is deferred to the next render instead of being sent from here.
        scheduledShopOverNetRequest = true;

        screenWhiteFadeScheduled = false;
        screenWhiteFadeAlpha = 0.0f;

        renderErrorLogged = false;

        engine.alertManager.alert(engine.languageManager.getLang("ALERT_SPEND_GUM_TO_RECEIVE_CHARMS"));

        final float width;
        final float height;
        final float closeWidth = engine.mindim * 0.09f;
        final float closeHeight = closeWidth;
        // In landscape the fragment takes the right half of the screen; in portrait it fills the
        // whole screen.
        if (engine.landscape) {
            currentBounds.set(engine.width * 0.5f, engine.height * 0f, engine.width * 0.5f, engine.height *  1f);
        } else {
            currentBounds.set(engine.width * 0f, engine.height * 0f, engine.width *  1f, engine.height *  1f);
        }

        width = currentBounds.width;
        height = currentBounds.height;

        sideBorderWidth = width * 0.011f;

        // Both banners are as tall as the width allows at the banner aspect. Example: width 1000
        // gives 210.8 each, so a height of 1800 leaves 1378.4 for the other areas.
        area1.height = width / bannerWidthOverHeight;
        area5.height = width / bannerWidthOverHeight;

        float remainingHeight = height - area1.height - area5.height;

        // The remaining height is split 20%, 45%, 25% and 10% among the currency row, machines,
        // slots and bottom strip; with the banners these add up to exactly the full height.
        area2.setHeight(remainingHeight * 0.2f);
        area3.setHeight(remainingHeight * 0.45f);
        area4.setHeight(remainingHeight * 0.25f);
        area6.setHeight(remainingHeight * 0.1f);

        float heightSpent = 0;
        // Each area is placed directly below the previous one by subtracting the running total
        // height from the top edge, so list order decides the stacking.
        for (Rectangle rect : allAreas) {
            heightSpent += rect.height;
            rect.set(currentBounds.x, currentBounds.y + height - heightSpent, currentBounds.width, rect.height);
        }
        machineSwiper.setBounds(area3);
        machineSwiper.updateShopMachineList();

        // Currency rings take the left 48% of the currency row; the rewards and refill buttons
        // share the right part, stacked one above the other.
        currencyRingPair.set(area2.x + area2.width * 0.04f, area2.y + area2.height * 0.025f, area2.width * 0.48f, area2.height * 0.95f);

        // The ring centres are published to the store, which uses them as screen destinations for
        // soft and hard currency.
        engine.storeManager.setLatestSoftCurrencyScreenDestination(currencyRingPair.getSoftCentX(), currencyRingPair.getSoftCentY());
        engine.storeManager.setLatestHardCurrencyScreenDestination(currencyRingPair.getHardCentX(),currencyRingPair.getHardCentY());

        dailyRewardButton.set(area2.x + area2.width * 0.56f, area2.y + area2.height * 0.5f, area2.width *0.42f, area2.height *0.43f);

        buyHardCurButton.set(area2.x + area2.width * 0.56f, area2.y + area2.height * 0.05f, area2.width *0.42f, area2.height *0.43f);

        yourCharmsButton.set(area5.x, area5.y, area5.width, area5.height);

        float slotHeight;
        float slotWidth;

        // Slots are 18.1% of the slot area wide with 6% spacing: 0.025 + 4 × 0.181 × 1.06 + 0.181
        // ≈ 0.973 of the width, so all five fit; landscape uses 16.1% and 65% height, ending near
        // 0.869.
        slotHeight = area4.height * 0.80f;
        slotWidth = area4.width * 0.181f;
        if (engine.landscape) {
            slotHeight = area4.height * 0.65f;
            slotWidth = area4.width * 0.161f;
        }

        float slotPosition = 0;
        for(SlotDisplay slot : slots){
            if (engine.landscape) {
                slot.initSizing(area4.x + area4.width * 0.025f + slotPosition * slotWidth * 1.06f, area4.y + area4.height * 0.45f - slotHeight * 0.5f, slotWidth, slotHeight);
            }else{
                slot.initSizing(area4.x + area4.width * 0.025f + slotPosition * slotWidth * 1.06f, area4.y + area4.height * 0.5f - slotHeight * 0.5f, slotWidth, slotHeight);
            }
            slot.label.setSize(slotWidth * 0.8f, slotHeight * 0.5f);
            // Caption and countdown positions are offsets from the slot button bounds, so
            // initSizing must run first to set those bounds.
            slot.label.setPosition(slot.button.bounds.x + slotWidth * 0.1f, slot.button.bounds.y + slotHeight * 0.2f);
            slot.timeLeftLabel.setSize(slot.button.bounds.width * 0.4f, slot.button.bounds.height * 0.4f);
            slot.timeLeftLabel.setPosition(slot.button.bounds.x + slot.button.bounds.width * 0.3f, slot.button.bounds.y + slot.button.bounds.height * 0.15f);

            slotPosition+=1;

            slot.button.setWobbleReact(true);
            slot.pedastal.setWobbleReact(true);
        }

        shopBannerPlaceholder.set(area1.x, area1.y, area1.width, area1.height);
        collectionBannerPlaceholder.set(area5.x, area5.y, area5.width, area5.height);

        dailyRewardButton.setWobbleReact(true);
        buyHardCurButton.setWobbleReact(true);

        // Landscape uses a smaller maximum font for the two side button labels.
        if (engine.landscape) {
            dailyRewardLabel.setMaxFontScale(engine.assets.fontScaleXSmall);
        }else{
            dailyRewardLabel.setMaxFontScale(engine.assets.fontScaleMedium * 0.9f);
        }
        if (engine.landscape) {
            buyHardCurLabel.setMaxFontScale(engine.assets.fontScaleXSmall);
        }else{
            buyHardCurLabel.setMaxFontScale(engine.assets.fontScaleMedium * 0.9f);
        }
        dailyRewardLabel.setBoundsInButton(dailyRewardButton);
        buyHardCurLabel.setBoundsInButton(buyHardCurButton);

        // Each icon's size is a fraction of its label height, divided by the texture's
        // width-to-height ratio, and the icon is vertically centred on the label; the X position
        // is set again in every render.
        float h = dailyRewardLabel.getHeight() * 0.48f;
        float w = h / ((float)engine.game.assetProvider.rewardsIcon.getRegionWidth() / (float)engine.game.assetProvider.rewardsIcon.getRegionHeight());
        dailyRewardSprite.setSize(h, h / ((float)engine.game.assetProvider.rewardsIcon.getRegionWidth() / (float)engine.game.assetProvider.rewardsIcon.getRegionHeight()));
        dailyRewardSprite.setPosition(
                dailyRewardLabel.getX(),
                (dailyRewardLabel.getY() + dailyRewardLabel.getHeight() * 0.5f) - w * 0.55f);

        h = buyHardCurLabel.getHeight() * 0.79f;
        w = h / ((float)engine.game.assetProvider.refillIcon.getRegionWidth() / (float)engine.game.assetProvider.refillIcon.getRegionHeight());
        buyHardCurSprite.setSize(h, h / ((float)engine.game.assetProvider.refillIcon.getRegionWidth() / (float)engine.game.assetProvider.refillIcon.getRegionHeight()));
        buyHardCurSprite.setPosition(
                buyHardCurLabel.getX(),
                (buyHardCurLabel.getY() + buyHardCurLabel.getHeight() * 0.5f) - w  * 0.57f);

        final float yepPadding = currentBounds.width * 0.05f;

        // Yes and no buttons sit side by side at 12% of the fragment height, each 40% of the
        // width.
        yep.set(currentBounds.x + yepPadding, currentBounds.y + currentBounds.height * 0.12f, currentBounds.width * 0.4f, engine.mindim * 0.14f, false);
        naw.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * 0.12f, currentBounds.width * 0.4f, engine.mindim * 0.14f, false);

        // The close button sits in the top-right corner, inset by 10% of its own size.
        close.set(currentBounds.x + currentBounds.width * 1f - closeWidth * 1.1f, currentBounds.y + currentBounds.height * 1f - closeHeight * 1.1f, closeWidth, closeHeight, true);

        dailyRewardButton.setWobbleReact(true);
        buyHardCurButton.setWobbleReact(true);
        close.setWobbleReact(true);
        yep.setWobbleReact(true);
        naw.setWobbleReact(true);

        // Machine bounds depend on the new machine area, so sizing is redone once the images are
        // ready.
        scheduleShopMachineSizingUpdate();

        updateCurrencyCounts();

        updateSlotTimers();

        // Set after updateSlotTimers so the first label refresh in render happens after 0.02
        // seconds; that refresh then restores a 1 or 5 second step.
        slotLabelTimerStep = 0.02f;
    }

    @Override
    public void preload() {
        super.preload();
    }

    /**
     * Asks the server for the shop overview info; how and when the reply reaches this screen is
     * handled outside this class.
     */
    public void reloadShopOverviewStats(){

        engine.netManager.getShopOverviewInfo();

    }

    /**
     * While a slot's opening animation drives it, the full-screen white overlay follows the slot's
     * alpha; afterwards it fades out on its own.
     */
    boolean screenWhiteFadeScheduled;
    float screenWhiteFadeAlpha;
    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);


        // Runs once per open, on the first render after the flag was set.
        if (scheduledShopOverNetRequest) {
            scheduledShopOverNetRequest = false;
            reloadShopOverviewStats();
        }

        //Detect asset loads and schedule proper sizing
        if (sizeShopMachinesScheduled){
            updateShopMachineSizing();
        }

        batch.begin();

        batch.setColor(0.1f,0.1f,0.1f,1);

        viewScreenBubbleTimer += delta;
        if (viewScreenBubbleTimer > 1){
            viewScreenBubbleTimer = 0;
            engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SHOP_OVERVIEW, -1);
        }

        // Plain fills for the currency, machine and slot areas and the bottom strip; the bottom
        // strip uses the fifth area colour.
        batch.setColor(area2Color);
        batch.draw(engine.game.assetProvider.pane, area2.x, area2.y, area2.width, area2.height);
        batch.setColor(area3Color);
        batch.draw(engine.game.assetProvider.pane, area3.x, area3.y, area3.width, area3.height);
        batch.setColor(area4Color);
        batch.draw(engine.game.assetProvider.pane, area4.x, area4.y, area4.width, area4.height);
        batch.setColor(area5Color);
        batch.draw(engine.game.assetProvider.pane, area6.x, area6.y, area6.width, area6.height);

        // Fill the banner areas until the banner images cover them.
        if (blankBgAlpha > 0) {
            batch.setColor(area1Color.r, area1Color.g, area1Color.b, blankBgAlpha);
            batch.draw(engine.game.assetProvider.pane, area1.x, area1.y, area1.width, area1.height);
            batch.draw(engine.game.assetProvider.pane, area5.x, area5.y, area5.width, area5.height);
        }

        batch.setColor(1,1,1,1);
        // Banners count as loaded only when both images exist and the collection image has reached
        // at least 0.3 alpha.
        boolean bannersLoaded = true;
        if (engine.storeManager.shopBannerTopImage != null) {
            engine.storeManager.shopBannerTopImage.render(batch, delta, area1.x, area1.y, area1.width);
        }else{
            bannersLoaded = false;
        }

        if (engine.storeManager.shopBannerCollectionImage != null){
            engine.storeManager.shopBannerCollectionImage.render(batch, delta, area5.x, area5.y, area5.width);
            if (engine.storeManager.shopBannerCollectionImage.getAlpha() < 0.3f){
                bannersLoaded = false;
            }
        }else{
            bannersLoaded = false;
        }

        if (bannersLoaded) {
            // Fades the placeholder fill at 4 per second, so from 1 it is gone after about a
            // quarter of a second.
            blankBgAlpha -= delta * 4;
        }
        if (blankBgAlpha < 0){
            blankBgAlpha = 0;
        }

        batch.setColor(0,0,0,0.22f);
        batch.draw(engine.game.assetProvider.pane, currentBounds.x,                         currentBounds.y, sideBorderWidth, currentBounds.height);
        batch.draw(engine.game.assetProvider.pane, currentBounds.x + currentBounds.width -  sideBorderWidth,         currentBounds.y, sideBorderWidth, currentBounds.height);

        batch.setColor(Color.WHITE);
        float y = 0;
        // Draws a border strip across the bottom edge of the first five areas only; the counter
        // stops the loop before the bottom strip.
        for (Rectangle area : allAreas){
            if (y > 4) {
                break;
            }
            batch.draw(engine.game.assetProvider.shopBorder, area.x, area.y - engine.mindim * 0.02f, area.width, engine.mindim * 0.03f);
            y++;
        }

        // Top and bottom frame strips are sized from the fragment width: 4.5% and 3.4% of it.
        batch.draw(engine.game.assetProvider.shopBorderTop, currentBounds.x, currentBounds.y + currentBounds.height - currentBounds.width * 0.04500f, currentBounds.width, currentBounds.width * 0.04500f);
        batch.draw(engine.game.assetProvider.shopBorderBottom, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.width * 0.03400f);

        batch.setColor(1,1,1,0.7f);

        batch.setColor(1,1,1,0.7f);
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        // Font scale and colour are shared state on the main font, so they are set before the
        // elements that draw text with it.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        engine.game.assetProvider.fontMain.setColor(bFontColor);

        batch.setColor(1,1,1,1);
        close.render(batch, delta);

        currencyRingPair.render(batch, delta, 1.0f);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
        dailyRewardButton.render(batch, delta);
        buyHardCurButton.render(batch, delta);

        dailyRewardLabel.render(batch, delta, 1.0f);
        buyHardCurLabel.render(batch, delta, 1.0f);

        // Places the icon just left of the label's rendered text, which is centred in the label,
        // with a gap of 1.8% of the smaller screen dimension; done each frame because the text
        // width can change.
        dailyRewardSprite.setX(dailyRewardLabel.getX() + dailyRewardLabel.getWidth() * 0.5f - dailyRewardLabel.getRenderWidth() * 0.5f - engine.mindim * 0.018f - dailyRewardSprite.getWidth());
        dailyRewardSprite.draw(batch, 1.0f);

        buyHardCurSprite.setX(buyHardCurLabel.getX() + buyHardCurLabel.getWidth() * 0.5f - buyHardCurLabel.getRenderWidth() * 0.5f - engine.mindim * 0.018f - buyHardCurSprite.getWidth());
        buyHardCurSprite.draw(batch, 1.0f);

        machineSwiper.render(batch, delta);

        // Subtracting the step instead of zeroing keeps the refresh rate steady when frames
        // overshoot it.
        slotLabelTimer += delta;
        if (slotLabelTimer > slotLabelTimerStep){
            slotLabelTimer -= slotLabelTimerStep;
            updateSlotTimers();
        }

        // Temporarily shifts the gift slot button right by 16% and up by 5% of its width to draw
        // the stacked gift capsule, then restores the position, because those bounds are also used
        // for input and for drawing the slot's own capsule.
        if (stackedGiftCapsule != null && giftSlotDisplay != null){
            Button b = giftSlotDisplay.button;
            float bx = b.bounds.x;
            float by = b.bounds.y;
            float bs = b.bounds.width;
            b.set(bx + bs * 0.16f, by + bs * 0.05f);
            stackedGiftCapsule.shopCapsuleImage.render(batch, delta, giftSlotDisplay.button.bounds);
            b.set(bx, by);
        }

        // Cleared each frame; it stays set only if some slot's glow reports it is driving the
        // flash in this frame.
        screenWhiteFadeScheduled = false;
        float slotSequence = 0;
        for(SlotDisplay slot : slots) {

            if (!slot.empty) {
                // The slot index is passed to the glow, which returns true while that slot's
                // opening animation needs the white flash.
                if(slot.renderPulsingGlow(batch, delta, 1.0f, (int) slotSequence)){
                    openingAnimatingSlot = slot;

                    float wAlpha = slot.getScreenWhiteFadeAlpha();
                    screenWhiteFadeAlpha = wAlpha;
                    screenWhiteFadeScheduled = true;

                    // Once the flash reaches full white, the slot's animations reset and the
                    // overlay switches to fading out from 1.
                    if (screenWhiteFadeAlpha >= 1.0f){
                        slot.resetAnims();
                        screenWhiteFadeScheduled = false;
                        screenWhiteFadeAlpha = 1.0f;
                    }
                }
            }
            slotSequence+=1;
        }

        // Pedestals are drawn in a separate pass so they sit above every glow and below every
        // capsule.
        for(SlotDisplay slot : slots){
            slot.pedastal.render(batch, delta);
        }

        for(SlotDisplay slot : slots) {
            if (!slot.empty) {

                try {
                    // Ready capsules draw at full colour; capsules still counting down are tinted
                    // to half brightness.
                    if (slot.readyAnimActive){
                        slot.capsule.shopCapsuleImage.render(batch, delta, slot.button.bounds, 1.0f, 1.0f,1.0f);
                    }else{
                        slot.capsule.shopCapsuleImage.render(batch, delta, slot.button.bounds, 0.5f, 0.5f,0.5f);
                    }
                }catch (Exception e){
                    if (renderErrorLogged == false){
                        renderErrorLogged = true;
                        SmartLog.logError(e);
                    }
                }

            }
        }

        // Locks and countdown labels are drawn only for filled slots that are not yet ready.
        try{
            for(SlotDisplay slot : slots){
                if (!slot.empty && !slot.readyAnimActive) {
                    slot.renderLock(batch, delta);
                }
            }
        }catch (Exception e){
            if (renderErrorLogged == false){
                renderErrorLogged = true;
                SmartLog.logError(e);
            }
        }
        try{
            for(SlotDisplay slot : slots){
                if (!slot.empty && !slot.readyAnimActive) {
                    slot.timeLeftLabel.render(batch, delta, 1.0f);
                }
            }
        }catch (Exception e){
            if (renderErrorLogged == false){
                renderErrorLogged = true;
                SmartLog.logError(e);
            }
        }

        // Drawn after the slots so the flying capsule passes over them.
        flyingCapsule.render(batch, delta);





        // The overlay covers the whole screen, not just the fragment bounds; once nothing drives
        // it, it fades at 1.1 per second, about 0.9 seconds from full white.
        if (screenWhiteFadeScheduled){
            batch.setColor(1.0f,1.0f,1.0f,screenWhiteFadeAlpha);
            batch.draw(engine.game.assetProvider.pane, 0,0,engine.width,engine.height);
        }else{
            if (screenWhiteFadeAlpha > 0){
                screenWhiteFadeAlpha -= delta * 1.1f;
                if (screenWhiteFadeAlpha < 0){
                    screenWhiteFadeAlpha = 0;
                }
                batch.setColor(1.0f,1.0f,1.0f,screenWhiteFadeAlpha);
                batch.draw(engine.game.assetProvider.pane, 0,0,engine.width,engine.height);
            }
        }




        batch.end();
    }

    public void updateCurrencyCounts(){
        softCurDisplay = engine.storeManager.getUserSoftCurrencyCount();
        hardCurDisplay = engine.storeManager.getUserHardCurrencyCount();

        // Pushes the store's current counts to the rings; called from open, and needs calling
        // again whenever the counts change.
        currencyRingPair.setCurrencyCounts(softCurDisplay, hardCurDisplay);

    }

    @Override
    public void updateInput(float delta) {

        super.updateInput(delta);

        // Despite the name, this stays true unless the close button was tapped or is held down, in
        // which case the remaining input below is skipped.
        boolean animHappening = true;

        if (close.checkInputWide()){
            animHappening = false;
            close();
        }

        if (close.depressed){
            animHappening = false;
        }

        // The charms button is checked before the early return, so it still responds while the
        // close button is held; it opens the current user's charm collection.
        if (yourCharmsButton.checkInput()){
            engine.storeManager.setUserCharmItemsTableUserId(engine.initializer.getSelf().id);
            engine.game.openFragment(EngineController.FragmentStateType.SHOP_USER_CHARMS, false);
        }

        if (animHappening == false){
            return;
        }

        if (dailyRewardButton.checkInput()){
            engine.game.openFragment(EngineController.FragmentStateType.SHOP_REWARDS, false);
        }

        if (buyHardCurButton.checkInput()){
            engine.game.openFragment(EngineController.FragmentStateType.SHOP_BUY_HARD, false);
        }

        machineSwiper.updateInput(delta);

        int slotPosition = 0;
        for(SlotDisplay slot : slots){
            if ( slot.button.checkInput()){
                if (slot.empty == false) {
                    // A slot in the middle of its opening animation ignores taps.
                    if ( slot.openAnimActive ){
                    }else {
                        // An expired timer means the capsule is openable: the server is asked to
                        // open it at its 1-based slot position, and the animation and sound start
                        // locally at once.
                        if (slot.expirationMillis < System.currentTimeMillis()) {
                            engine.netManager.openCapsule(slot.capsuleId, slotPosition + 1, 0);
                            slot.startOpenAnimation();
                            engine.game.assetProvider.playSound(engine.game.assetProvider.shopUnlockOrb, 1.0f);
                            engine.storeManager.setFocusUserCapsule(engine.storeManager.getUserCapsule(slot.capsuleId));
                        } else {
                            // Still counting down: the capsule is focused by id before the
                            // timed-capsule fragment opens, then focused again with the full
                            // capsule object.
                            engine.storeManager.setFocusUserCapsule(slot.capsuleId);
                            engine.game.openFragment(EngineController.FragmentStateType.SHOP_OPEN_TIMED_CAPSULE, false);
                            engine.storeManager.setFocusUserCapsule(engine.storeManager.getUserCapsule(slot.capsuleId));
                        }
                    }
                }else{

                    // Empty slots only show an alert: regular slots point to the machines, while
                    // the gift slot at index 4 shows the gift message.
                    if (slotPosition < 4) {
                        engine.alertManager.alert(engine.languageManager.getLang("ALERT_PLAY_MACHINES_FOR_ORBS"));
                    }else{
                        engine.alertManager.alert(engine.languageManager.getLang("ALERT_RECEIVE_GIFT_ORBS_OPEN"));
                    }

                }
            }
            slotPosition += 1;
        }

        currencyRingPair.updateInput(delta);

        if (shopBannerPlaceholder.checkInput()){
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_SPEND_GUM_TO_RECEIVE_CHARMS"));
        }

        if (collectionBannerPlaceholder.checkInput()){
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_VIEW_YOUR_COLLECTION"));
        }

    }

    /**
     * Uses the StoreManager's current cache of machines compared to local cache to update
     * the display cache as well.
     */
    public void updateShopMachines(){

        // Displays are only ever added here, never removed, and membership is tracked through
        // representedMachines using the list's equality check.
        machineSwiper.updateShopMachineList();

        final List<ShopMachine> fetchedMachines = engine.storeManager.getFeaturedShopMachines();
        for(ShopMachine machine : fetchedMachines){
            if ( representedMachines.contains(machine) == false){

                MachineDisplay display = new MachineDisplay(engine);
                display.setMachine(machine);

                if ( shopMachinesDisplays.contains(display) == false){
                    shopMachinesDisplays.add(display);
                }

                representedMachines.add(machine);
            }
        }

        // New displays need sizing after their images load.
        scheduleShopMachineSizingUpdate();

    }

    /**
     * Refreshes the time left on each filled slot and picks how often the labels are refreshed next:
     * every second while a capsule is less than 65 seconds from ready, otherwise every 5 seconds.
     */
    public void updateSlotTimers(){

        // Stays true only while no pending capsule is within 65 seconds of its expiration time.
        boolean closeTime = true;
        long nextCloseTimestamp = 99999999;
        for(SlotDisplay slot : slots){
            // Only slots that hold a capsule are refreshed; empty slots keep their last text.
            if ( slot.capsuleId > 0 && slot.capsule != null){
                slot.timeLeft = engine.storeManager.getCapsuleTimeString(slot.expirationMillis);
                slot.timeLeftLabel.setContentSafeUpdate(slot.timeLeft);
                // The "ready" text drives the ready animation; any other text clears the ready
                // flag, which brings back the dimmed tint, lock and countdown in render.
                if (slot.timeLeft.equals("ready")) {
                    slot.startReadyAnimation();
                }else{
                    slot.readyAnimActive = false;
                }
                if (slot.expirationMillis > System.currentTimeMillis()){
                    //Capsule is not ready yet
                    if (slot.expirationMillis - System.currentTimeMillis() < 65000){
                        closeTime = false;
                    }
                    if (slot.expirationMillis - System.currentTimeMillis() < nextCloseTimestamp){
                        //This is the closest timestamp that isn't ready
                        nextCloseTimestamp = slot.expirationMillis - System.currentTimeMillis();
                    }
                }else{
                    //Capsule is ready for user to open
                }
            }
        }

        // With nothing close to ready the labels refresh every 5 seconds; otherwise every second
        // so the final countdown stays accurate.
        if (closeTime){
            slotLabelTimerStep = 5f;
        }else{
            slotLabelTimerStep = 1f;
        }

    }

    private void finishFlyingCapsuleAnim() {

    }

    /**
     * Animates a capsule flying from its machine to its slot, growing then shrinking on the way.
     */
    public class FlyingCapsule {

        /**
         * Runs from 0 to 1; render adds 1.2 per second, so a flight lasts about 0.83 seconds.
         */
        float progressAlpha; //How far along the animation the capsule image is
        Rectangle currentBounds;
        float startX;
        float startY;
        float endX;
        float endY;
        /**
         * Peak scale is half of this value, reached halfway through the flight.
         */
        float maxScale;
        ShopCapsuleImage capsuleImage;
        boolean active;
        float scale;

        public FlyingCapsule(){
            maxScale = 9.0f;
            currentBounds = new Rectangle(0,0,1,1);
        }

        /**
         * The capsule must already carry its 1-based slot position, and slot bounds must already
         * be laid out by open.
         */
        public void init(StoreManager.UserCapsule userCapsule, ShopMachine shopMachine){
            progressAlpha = 0f;
            this.active = true;
            this.capsuleImage = userCapsule.shopCapsuleImage;

            int slotPosition = userCapsule.getSlotPosition();
            SlotDisplay slotDisplay = slots.get( slotPosition - 1);

            endX = slotDisplay.bounds.x + slotDisplay.bounds.width * 0.5f;
            endY = slotDisplay.bounds.y + slotDisplay.bounds.height * 0.5f;
            SmartLog.log("FlyingCapsule endX, endY: "+endX+", "+endY);

            // The start is the centre of the display whose machine id matches; if none matches,
            // startX and startY keep their previous values, which are 0 before any match.
            for(MachineDisplay machineDisplay : shopMachinesDisplays){
                if (machineDisplay.machineId == shopMachine.id){
                    startX = machineDisplay.bounds.x + machineDisplay.bounds.width * 0.5f;
                    startY = machineDisplay.bounds.y + machineDisplay.bounds.height * 0.5f;

                    SmartLog.log("FlyingCapsule startX, startY: "+startX+", "+startY);
                    break;
                }
            }

        }

        public void render(SpriteBatch batch, float delta){

            if (active == false){
                return;
            }
            // Progress does not advance until the capsule image has loaded, so the flight starts
            // only once it can be seen.
            if (capsuleImage.isLoaded == false){
                return;
            }
            progressAlpha += delta * 1.2f;
            if (progressAlpha > 1){
                active = false;
                finishFlyingCapsuleAnim();
                return;
            }

            // Scale rises linearly to 4.5 at the halfway point and falls back to 0 at the end.
            // Example: progress 0.25 gives 2.25, 0.75 gives 4.5 − 0.25 × 9 = 2.25.
            if (progressAlpha < 0.5f){
                scale = maxScale * progressAlpha;
            }else{
                scale = (maxScale * 0.5f) - (progressAlpha - 0.5f) * maxScale;
            }

            // Position moves in a straight line between the centres at a constant rate.
            float xPos = startX + (endX - startX) * progressAlpha;
            float yPos = startY + (endY - startY) * progressAlpha;

            // Square size is 10% of the smaller screen dimension times the scale, up to 45% at the
            // peak, centred on the current position.
            final float size = engine.mindim * 0.1f * scale;
            currentBounds.set(xPos - size * 0.5f, yPos - size * 0.5f, size, size);

            capsuleImage.render(batch, delta, currentBounds);

        }

    }

}
