/*
 * Keeps the client's shop, collection and currency state. Server responses arrive as ISFSObject
 * maps with indexed keys, and the extract and on...Received methods read indices upward until the
 * first missing one. They fold the values into per-id lookup maps, then call back into engine.game
 * or other managers. The get... lookups create an entry on first request and return that same
 * instance afterwards, so later responses update objects the UI already holds. init() must run
 * first because it creates every map and list, and initAssetStuff() must run before rings are
 * sized or drawn.
 */
package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briradex.engine.assets.ScrollingCacheableWrapper;
import com.briradex.engine.orm.CapsuleCard;
import com.briradex.engine.orm.CharmItem;
import com.briradex.engine.orm.PriceGpSkuWrapper;
import com.briradex.engine.orm.ShopMachine;
import com.briradex.engine.orm.ShopRewardWheel;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.orm.UserCharmClientLists;
import com.briradex.engine.orm.UserItem;
import com.briradex.engine.orm.UserItemClientLists;
import com.briradex.engine.ui.element.CacheableSpritesheet;
import com.briradex.engine.ui.element.CharmImageFull;
import com.briradex.engine.ui.element.CharmImageFullTiny;
import com.briradex.engine.ui.element.CharmImageThumbnail;
import com.briradex.engine.ui.element.CoinFlock;
import com.briradex.engine.ui.element.CurrencyRingPair;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.ItemImageFull;
import com.briradex.engine.ui.element.ItemImageThumbnail;
import com.briradex.engine.ui.element.ShopCapsuleImage;
import com.briradex.engine.ui.element.ShopMachineImage;
import com.briradex.engine.ui.element.ShopRewardWheelImage;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.briradex.engine.ui.slides.SlideRewardWheel;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class StoreManager {

    /**
     * Capsules keyed by capsule id. getUserCapsule stores only ids of 1 or more, so slot
     * placeholders with id 0 or below are never kept here and get a fresh object on every lookup.
     */
    private ConcurrentHashMap<Long, UserCapsule> userCapsulesMaster;
    /**
     * Purchasables keyed by billing sku, filled by onPurchasablesReceieved so doOnPricesFound can
     * match each returned price to its purchasable. A second purchasable with the same sku
     * replaces the first in this map.
     */
    private ConcurrentHashMap<String, StorePurchasable> storeItemsByGpSku;
    /**
     * Purchasables keyed by server id. getStorePurchasable reuses these entries, so a refreshed
     * list updates the same objects, including any image already loaded for them.
     */
    private ConcurrentHashMap<Integer, StorePurchasable> storeItems;
    private ConcurrentHashMap<Integer, ShopMachine> shopMachines;
    private ConcurrentHashMap<Integer, ShopRewardWheel> shopRewardWheels;

    /**
     * Master caches of charm and item definitions keyed by id. getCharmBase and getItemBase add
     * blank entries on demand and nothing here removes them. Every response naming an id therefore
     * updates the one shared definition that user charms, chest items and preview lists point to.
     */
    private ConcurrentHashMap<Integer, ItemBase> itemBaseMaster;
    private ConcurrentHashMap<Integer, CharmBase> charmBaseMaster;
    List<StorePurchasable> storeItemsList;
    /**
     * Machines shown as featured, in first-seen order. extractShopMachines only appends machines
     * not yet present, and nothing here removes them.
     */
    List<ShopMachine> featuredShopMachines;

    List<ShopRewardWheel> featuredShopRewardWheels;

    /**
     * Capsules currently in slots, rebuilt from scratch by each extractCapsules call. The stacked
     * gift capsule is held apart in stackedGiftCapsule and is not in this list.
     */
    private List<UserCapsule> userCapsuleSlotList;
    VipBadgeImage vipPopupBadge;
    public boolean charmTableCollectionListening;
    public boolean charmTableSelectorMainListening;
    /**
     * Daily wheel flags. onDailyRewardsGotten sets them from the server, and finishSpin or
     * registerSpinHappened set them locally according to currentShopSpinType.
     */
    public boolean spinAlreadyUsedToday;
    public boolean spinVipAlreadyUsedToday;
    public boolean earnedTooMuchVideoGumToday;
    public boolean dailyRewardsBeingCheckedFor;
    /**
     * Hover-animation modes. onGestureResult, onItemUsedResult and onItemGiftedResult each assign
     * all three together, so exactly one is true after any of them runs.
     */
    public boolean charmHoverFragGestureMode;
    public boolean charmHoverFragItemMode;
    public boolean charmHoverFragGiftMode;
    /**
     * Set before the first rarity sheet load in loadRaritySpriteSheet, so that load is attempted
     * at most once even if it does not succeed.
     */
    boolean hasAttemptedRarityDownload;

    private ConcurrentHashMap<Integer, UserCharmClientLists> userCharmClientlists;
    private ConcurrentHashMap<Integer, UserItemClientLists> userItemClientlists;
    /**
     * Wrapper caches keyed by rarity or asset id. An entry can exist before its image does,
     * because getRarityIcon and getShopCard insert a placeholder whose image is attached later by
     * the matching extract...Paths method.
     */
    private ConcurrentHashMap<Integer, RarityIconWrapper> rarityIconWrappers;
    private ConcurrentHashMap<Integer, ShopCardWrapper> shopCardWrappers;
    private ConcurrentHashMap<Integer, ShopBgAssetWrapper> shopBgAssetWrappers;
    private ConcurrentHashMap<Integer, ShopPlatformAssetWrapper> shopPlatformAssetWrappers;

    private ConcurrentHashMap<Integer, InternalCurrencyPurchasableWrapper> internalPurchasables;

    /**
     * Internal purchasables that arrived with a positive featured order, in first-seen order.
     * Entries are only appended here.
     */
    List<InternalCurrencyPurchasableWrapper> featuredInternalPurchasables;

    /**
     * Active coin flocks, and the flocks that reported completion through onFlockDone.
     * renderFlyingCoins applies the removals only after it has drawn every flock, so coinFlocks is
     * not changed inside its own draw loop.
     */
    List<CoinFlock> coinFlocks;
    List<CoinFlock> coinFlocksToRemove;
    CacheableSpritesheet raritySpriteSheet;

    public GenericCacheableImage shopBannerCollectionImage;
    public GenericCacheableImage shopBannerTopImage;
    public GenericCacheableImage shopBannerAchievementsImage;
    public GenericCacheableImage shopBannerAchCharms;
    public GenericCacheableImage shopBannerAchLevel;
    public GenericCacheableImage shopBannerAchValor;

    /**
     * Wheels picked out by type string in extractRewardWheels. Each stays null until a response
     * supplies a wheel of that type, and until then getCurrentWheel can return null.
     */
    public ShopRewardWheel regularRewardWheel;
    public ShopRewardWheel vipRewardWheel;
    public List<CharmItem> lastItemsUsedAchievements;

    private UserCharm focusUserCharm;
    public CharmItem focusCharmItem;
    UserItem focusUserItem;

    private SlideRewardWheel slideRewardWheel;
    float latestHardCurScreenTargetX;
    float latestHardCurScreenTargetY;
    float latestSoftCurScreenTargetX;
    float latestSoftCurScreenTargetY;
    /**
     * Purchasable saved by setIntendedPurchase. It is passed to attemptPurchase only from
     * onGiftIntentRegisterred.
     */
    StorePurchasable intendedPurchase;
    /**
     * Chooses the wheel and which daily flag a finished spin sets. init and finishSpin put it back
     * to DAILY_BASIC.
     */
    SpinType currentShopSpinType;
    ShopRewardWheel currentWheel;
    public int gainedExpForAnim;
    public int totalExpForAnim;
    public int gainedValorForAnim;
    public int totalValorForAnim;
    public enum AchDrilldownType {ACH_CHARMS, ACH_LEVEL, ACH_ITEMS, ACH_VALOR}
    public enum SpinType { DAILY_BASIC, DAILY_VIP, DEV }
    public enum MarketType { GOOGLE_PLAY, AMAZON}
    public AchDrilldownType achDrilldownType;
    private boolean collectionDrilldownCharmValor;
    private boolean giftCapsuleQueueExists;
    /**
     * Ring wobble state. yTweener is the current vertical offset, computed from wobbleTweenAge and
     * a wobbleTweenIntensity that decays to zero, and both are reset when the rings finish fading
     * out.
     */
    float yTweener;
    float wobbleTweenAge;
    float wobbleTweenIntensity;
    /**
     * Rewards of the last wheel spin. onWheelSpinResponse writes them, and finishSpin pays them
     * out visually once the wheel stops.
     */
    private int softCurJustRewarded;
    private int hardCurJustRewarded;
    EngineController engine;
    /**
     * Stored currency totals. The ring display is updated separately, by each landing flock and
     * when the rings finish fading, so it can lag behind these values.
     */
    int userSoftCurrencyCount;
    int userHardCurrencyCount;
    /**
     * Ring visibility. The alpha rises while overlay effects run; once they stop, it falls after
     * currencyRingsWaitBeforeLeaving passes 0.6 seconds.
     */
    float currencyRingsWaitBeforeLeaving;
    float currencyRingsAlpha;
    public int nextVideoQuestReward;
    boolean overlayEffectsActive;
    /**
     * Starts true, so the first renderOverlayEffects call draws the rings. currencyRingPair must
     * therefore already exist by then.
     */
    boolean currencyRingsActive = true;
    /**
     * Set by sizeCurrencyRings, which the fly methods call lazily before reading ring bounds for
     * their flock targets.
     */
    boolean currencyRingsSized;
    /**
     * Capsule listed with slot position -5 in the last extractCapsules response, or null when none
     * was listed.
     */
    UserCapsule stackedGiftCapsule;
    CurrencyRingPair currencyRingPair;
    ItemBase focusItemBase;

    private CharmBase focusCharmBase;
    int collectionDrilldownUserId;

    private int userCharmItemsTableUserId;
    private UserCapsule focusUserCapsule;
    private UserCG focusGiftCapsuleUser;
    /**
     * Created in init with pattern ###,###,###.##, which groups thousands and keeps at most two
     * fraction digits, dropping trailing zeros. With comma grouping and dot decimals, 1234.5
     * formats as 1,234.5.
     */
    DecimalFormat decimalFormatter;

    /**
     * Keeps only the engine reference. All maps and lists stay null until init() runs.
     */
    public StoreManager(EngineController eng) {
        engine = eng;
    }

    /**
     * Builds the card list for an opened capsule from four runs of indexed keys, in this order:
     * charm ids and item ids (up to 100 each), then soft and hard currency amounts (up to 10
     * each). Each run stops at its first missing index. Card names come from the cached
     * definitions, so extractCharmData and extractItemData must run first or the names stay empty.
     * For example, two charm keys plus card_cur_sft_0 = 50 yield two charm cards and one card
     * named 50 gum.
     */
    private List<CapsuleCard> extractCapsuleCharmList(ISFSObject resObj) {
        List<CapsuleCard> list = new ArrayList<CapsuleCard>();
        // Breaking at the first gap means that if indices 0 and 2 are present but 1 is not, index
        // 2 is ignored; every indexed loop in this class behaves the same way.
        for (int i = 0; i < 100; i++) {
            if (resObj.containsKey("cpsl_shp_chrm_id_" + i)) {
                int id = resObj.getInt("cpsl_shp_chrm_id_" + i);
                CapsuleCard card = new CapsuleCard();
                card.isCharm = true;
                card.id = id;
                CharmBase cb = getCharmBase(id);
                card.name = cb.name;
                list.add(card);
            } else {
                break;
            }
        }
        for (int i = 0; i < 100; i++) {
            if (resObj.containsKey("cpsl_shp_itm_id_" + i)) {
                int id = resObj.getInt("cpsl_shp_itm_id_" + i);
                CapsuleCard card = new CapsuleCard();
                card.isItem = true;
                card.id = id;
                ItemBase it = getItemBase(id);
                card.name = it.name;
                list.add(card);
            } else {
                break;
            }
        }
        for (int i = 0; i < 10; i++) {
            if (resObj.containsKey("card_cur_sft_" + i)) {
                int softCur = resObj.getInt("card_cur_sft_" + i);
                CapsuleCard card = new CapsuleCard();
                card.isSoftCurrency = true;
                card.currencyCount = softCur;
                card.name = card.currencyCount + " gum";
                list.add(card);
            } else {
                break;
            }
        }
        for (int i = 0; i < 10; i++) {
            if (resObj.containsKey("card_cur_hrd_" + i)) {
                int hardCur = resObj.getInt("card_cur_hrd_" + i);
                CapsuleCard card = new CapsuleCard();
                card.isHardCurrency = true;
                card.currencyCount = hardCur;
                card.name = card.currencyCount + " gem";
                list.add(card);
            } else {
                break;
            }
        }
        return list;
    }

    /**
     * Rebuilds the slot capsules from slot_cpsl_* keys. Clearing the list and the stacked capsule
     * first makes any capsule missing from this response disappear from the UI. Each entry's id
     * and position are read first; details are read only for real capsule ids.
     * onSlotCapsulesUpdated is called after the loop even when no slot was listed.
     */
    private void extractCapsules(ISFSObject resObj) {
        userCapsuleSlotList.clear();
        stackedGiftCapsule = null;
        boolean isStacked;
        for (int i = 0; i < 100; i++) {
            if (resObj.containsKey("slot_cpsl_pos_" + i)) {
                long capsuleId = resObj.getLong("slot_cpsl_capid_" + i);
                int slotPosition = resObj.getInt("slot_cpsl_pos_" + i);
                // For id 0 or below this returns a new uncached object, so an empty slot gets only
                // its position and the remaining fields keep their defaults.
                UserCapsule userCapsule = getUserCapsule(capsuleId);
                userCapsule.slotPosition = slotPosition;
                // Decided before the id check, so any entry at position -5 becomes the stacked
                // capsule; if several are listed, the last one wins.
                isStacked = userCapsule.slotPosition == -5;
                if (capsuleId > 0) {
                    // If any detail key is missing or loading throws, the exception is dropped and
                    // the capsule is still placed with whatever fields were set before the
                    // failure.
                    try {
                        userCapsule.expirationMillis = resObj.getLong("slot_cpsl_expm_" + i);
                        userCapsule.rarity = resObj.getInt("slot_cpsl_rar_" + i);
                        userCapsule.machineId = resObj.getInt("slot_cpsl_machid_" + i);
                        userCapsule.assetPath = resObj.getUtfString("slot_cpsl_asstpth_" + i);

                        // The image is created once per capsule instance. A later response with a
                        // different asset path updates assetPath but does not reload the image.
                        if (userCapsule.shopCapsuleImage == null) {
                            ShopCapsuleImage ssc = new ShopCapsuleImage(engine);
                            ssc.setImageName(userCapsule.assetPath);
                            engine.assetCacher.loadCachableAsset(userCapsule.assetPath,ssc);
                            userCapsule.shopCapsuleImage = ssc;
                        }
                        ShopMachine machine = getShopMachine(userCapsule.machineId);
                        // The machine's background arrives through
                        // onCapsuleGiftCostAndAssetReceived, which assigns it only for a non-empty
                        // path. Until that happens, this request is repeated on every capsule
                        // update that references the machine.
                        if (machine.shopMachineBg == null) {
                            engine.netManager.getShopMachineGiftAndAssetInfo(machine);
                        }
                        if (resObj.containsKey("slot_cpsl_anim_" + i)) {
                            engine.game.animateMachineToCapsule(userCapsule, machine);
                            // Picks the article from rarity: 2 gives a rare, 3 gives an epic, and
                            // any other value gives the plain an, as in You received an orb!
                            String articleString = "an";
                            if (userCapsule.rarity == 2) {
                                articleString = "a rare";
                            } else if (userCapsule.rarity == 3) {
                                articleString = "an epic";
                            }
                            engine.alertManager.alert("You received " + articleString + " orb!");
                        }
                    } catch (Exception e) {
                    }
                }
                if (!isStacked) {
                    userCapsuleSlotList.add(userCapsule);
                } else {
                    stackedGiftCapsule = userCapsule;
                }
            } else {
                break;
            }
        }
        engine.game.onSlotCapsulesUpdated();
    }

    /**
     * Builds the machine preview rows. Each indexed entry is a charm when a charm id key is
     * present, otherwise an item. Name, rarity and thumbnail are copied from the cached
     * definition, which is why extractFromMachinePreviewlist fills those definitions first. The
     * max flag from the response is passed through unchanged to onMachinePreviewGot together with
     * the list.
     */
    private void extractPreviewCharmList(ISFSObject resObj) {
        List<ScrollingCacheableWrapper> list = new ArrayList<ScrollingCacheableWrapper>();

        boolean max = resObj.getBool("max");

        for (int i = 0; i < 100; i++) {
            if (resObj.containsKey("machine_prevw_ord_id_" + i)) {
                ScrollingCacheableWrapper scw = new ScrollingCacheableWrapper();
                int order_id = resObj.getInt("machine_prevw_ord_id_" + i);
                scw.orderId = order_id;

                if (resObj.containsKey("machine_prevw_chrm_id_" + i)) {
                    int id = resObj.getInt("machine_prevw_chrm_id_" + i);
                    CharmBase cb = getCharmBase(id);
                    scw.name = cb.name;
                    scw.cacheable = cb.getImageThumbnail();
                    scw.is_charm = true;
                    scw.id = id;
                    scw.rarity = cb.rarity;
                } else {
                    int id = resObj.getInt("machine_prevw_itm_id_" + i);
                    ItemBase it = getItemBase(id);
                    scw.name = it.name;
                    scw.cacheable = it.getImageThumbnail();
                    scw.is_item = true;
                    scw.id = id;
                    scw.rarity = it.rarity;
                }
                list.add(scw);
            } else {
                break;
            }
        }

        engine.game.onMachinePreviewGot(list,max);
    }

    /**
     * Reads reward wheels by index, reusing cached wheels by id and creating each wheel's two
     * images only once. The type string selects the daily regular or VIP wheel. A null type
     * becomes an empty string, so the equals checks cannot throw and such a wheel is neither kind.
     * Updated wheels are then appended to the featured list if not already there.
     */
    private void extractRewardWheels(ISFSObject resObj) {
        List<ShopRewardWheel> updatedWheels = new ArrayList<ShopRewardWheel>();
        for (int i = 0; i < 100; i++) {
            if (resObj.containsKey("shp_rwd_whl_id_" + i)) {
                String me = resObj.getUtfString("shp_rwd_whl_name_" + i);
                int id = resObj.getInt("shp_rwd_whl_id_" + i);
                String assetPath = resObj.getUtfString("shp_rwd_whl_asset_pth_" + i);
                String assetPathBg = resObj.getUtfString("shp_rwd_whl_asset_bg_" + i);
                String wheelType = resObj.getUtfString("shp_rwd_whl_typ_" + i);
                if (wheelType == null) {
                    wheelType = "";
                }
                ShopRewardWheel srw = getShopRewardWheel(id);
                srw.name = me;
                if (srw.shopRewardWheelImage == null) {
                    ShopRewardWheelImage src = new ShopRewardWheelImage(engine);
                    src.setImageName(assetPath);
                    engine.assetCacher.loadCachableAsset(assetPath,src);
                    srw.shopRewardWheelImage = src;
                }
                if (srw.shopRewardWheelImageBg == null) {
                    GenericCacheableImage gin = new GenericCacheableImage(engine);
                    gin.setImageName(assetPathBg);
                    engine.assetCacher.loadCachableAsset(assetPathBg,gin);
                    srw.shopRewardWheelImageBg = gin;
                }
                srw.assetPath = assetPath;
                srw.assetPathBg = assetPathBg;
                srw.type = wheelType;
                // When several wheels share a type, the last one in the response becomes the
                // active wheel for that type.
                if (wheelType.equals("DAILY_BASIC")) {
                    regularRewardWheel = srw;
                } else if (wheelType.equals("DAILY_VIP")) {
                    vipRewardWheel = srw;
                }
                SmartLog.log("Extracted wheel, id/name: " + id + "/" + me);
                updatedWheels.add(srw);
            } else {
                break;
            }
        }
        // getShopRewardWheel returns the same instance for an id, so contains recognises a wheel
        // that is already featured and it is not added twice.
        for (ShopRewardWheel srw : updatedWheels) {
            if (!featuredShopRewardWheels.contains(srw)) {
                featuredShopRewardWheels.add(srw);
            }
        }
    }

    /**
     * Reads shop machines by index, updating name, overview asset path and soft cost on the cached
     * machine for each id. Images are created once per machine; the button image is optional.
     * onFeaturedShopMachinesUpdated fires only when a machine was newly appended, not when an
     * existing one merely changed.
     */
    private void extractShopMachines(ISFSObject resObj) {
        List<ShopMachine> updatedMachines = new ArrayList<ShopMachine>();
        boolean featuredListUpdate = false;
        for (int i = 0; i < 100; i++) {
            if (resObj.containsKey("shp_machn_id_" + i)) {
                String me = resObj.getUtfString("shp_machn_name_" + i);
                int id = resObj.getInt("shp_machn_id_" + i);
                String assetPath = resObj.getUtfString("shp_machn_asset_pth_ovvw_" + i);
                String buttonPath = "";
                // A failing read of the button path is dropped, leaving the empty default, and
                // null is normalised the same way just below.
                try {
                    buttonPath = resObj.getUtfString("shp_machn_asset_pth_bttn_" + i);
                } catch (Exception e) {

                }
                if (buttonPath == null) {
                    buttonPath = "";
                }
                int softCurrencyCost = resObj.getInt("shp_machn_sft_cst_" + i);
                ShopMachine sm = getShopMachine(id);
                sm.name = me;
                if (sm.shopMachineImage == null) {
                    ShopMachineImage smc = new ShopMachineImage(engine);
                    smc.setImageName(assetPath);
                    engine.assetCacher.loadCachableAsset(assetPath,smc);
                    sm.shopMachineImage = smc;
                }
                // A path must be longer than one character to load a button, so both a missing
                // path and a one-character path leave the machine without one.
                if (buttonPath.length() > 1 && sm.shopMachineButton == null) {
                    GenericCacheableImage gin = new GenericCacheableImage(engine);
                    gin.setImageName(buttonPath);
                    engine.assetCacher.loadCachableAsset(buttonPath,gin);
                    sm.shopMachineButton = gin;
                }
                sm.assetPathShopOverview = assetPath;
                sm.softCurrencyCost = softCurrencyCost;
                updatedMachines.add(sm);
            } else {
                break;
            }
        }
        for (ShopMachine sm : updatedMachines) {
            if (!featuredShopMachines.contains(sm)) {
                featuredShopMachines.add(sm);
                featuredListUpdate = true;
            }
        }
        if (featuredListUpdate) {
            engine.game.onFeaturedShopMachinesUpdated();
        }
    }

    /**
     * Applies full focus details for each indexed charm of user uid_chrm into that user's client
     * lists. Platform and background wrappers are fetched and their full images checked for
     * download. Progress defaults to 0 when absent. Upgrade cost is applied only for the viewer's
     * own charms and only when positive, so a zero or missing cost keeps the previous value. Valor
     * is overwritten only when sent, while the highlight item is set or explicitly cleared.
     */
    private void extractUserCharmFocusInfo(ISFSObject resObj) {
        int uid = resObj.getInt("uid_chrm");
        boolean iAmOwner = uid == engine.initializer.getSelf().id;
        boolean isMainCharm;
        int charm_id;
        UserCharmClientLists ucl = getUserCharmClientLists(uid);
        for (int i = 0; i < 100; i++) {
            if (resObj.containsKey("usr_inven_chrm_id_" + i)) {
                charm_id = resObj.getInt("usr_inven_chrm_id_" + i);
                int charm_count = resObj.getInt("usr_inven_chrm_cnt_" + i);
                int level = resObj.getInt("usr_inven_chrm_lvl_" + i);
                int user_exp = resObj.getInt("usr_inven_chrm_exp_" + i);
                int platform_id = resObj.getInt("usr_inven_chrm_pfid_" + i);
                int bg_id = resObj.getInt("usr_inven_chrm_bgid_" + i);
                String fx_color_string = resObj.getUtfString("usr_inven_chrm_fxc_" + i);
                long fx_seed = resObj.getLong("usr_inven_chrm_fxs_" + i);
                // is_main is a single unindexed key, so when present every charm in the loop is
                // set as main in turn and the last one processed remains main.
                isMainCharm = resObj.containsKey("is_main");
                SmartLog.log("StoreManager extractCharm pf/bg: " + platform_id + "/" + bg_id);
                ShopPlatformAssetWrapper pf = getShopPlatformAsset(platform_id);
                engine.assetCacher.checkPlatformFullDowloaded(pf);
                ShopBgAssetWrapper bg = getShopBgAsset(bg_id);
                engine.assetCacher.checkBgFullDowloaded(bg);
                float progress = 0.0f;
                int cost = 0;
                if (resObj.containsKey("usr_inven_chrm_prgr_" + i)) {
                    progress = resObj.getFloat("usr_inven_chrm_prgr_" + i);
                }
                if (iAmOwner && resObj.containsKey("usr_inven_chrm_lvlcst_" + i)) {
                    cost = resObj.getInt("usr_inven_chrm_lvlcst_" + i);
                }
                UserCharm uc = ucl.getCharm(charm_id);
                uc.setCharmCount(charm_count);
                uc.setLevel(level);
                int valor;
                if (resObj.containsKey("usr_inven_chrm_valor_" + i)) {
                    valor = resObj.getInt("usr_inven_chrm_valor_" + i);
                    uc.valor = valor;
                }
                if (resObj.containsKey("usr_inven_chrm_hi_itmid_" + i)) {
                    int highlightItemId = resObj.getInt("usr_inven_chrm_hi_itmid_" + i);
                    uc.highlightItemId = highlightItemId;
                    ItemBase iBase = getItemBase(highlightItemId);
                    engine.assetCacher.checkItemFullDownloaded(iBase);
                    uc.highlightItemBase = iBase;
                } else {
                    uc.highlightItemId = -1;
                    uc.highlightItemBase = null;
                }
                uc.totalExp = user_exp;
                uc.setProgress(progress);
                if (iAmOwner && cost > 0) {
                    uc.setUpgradeCost(cost);
                }
                uc.bgAsset = bg;
                uc.platformAsset = pf;
                uc.fxColorString = fx_color_string;
                uc.fxSeed = fx_seed;
                ucl.submitCharmToMainList(uc);
                if (isMainCharm) {
                    ucl.setMainCharm(uc);
                    // The user's mainCharmId is updated only when engine.initializer knows that
                    // user; the client list's main charm is set either way.
                    UserCG user = engine.initializer.getUser(uid);
                    if (user != null) {
                        user.mainCharmId = charm_id;
                    }
                }
            } else {
                break;
            }
        }
    }

    /**
     * Applies focus details for each indexed item of user uid_itm: count plus platform and
     * background wrappers, with full-image download checks. Every item is also set as the display
     * item in turn, so the last item listed ends up displayed.
     */
    private void extractUserItemFocusInfo(ISFSObject resObj) {
        int uid = resObj.getInt("uid_itm");
        int selfUid = engine.initializer.getSelf().id;
        UserItemClientLists uicl = getUserItemClientLists(uid);
        for (int i = 0; i < 100; i++) {
            if (resObj.containsKey("usr_inven_itm_id_" + i)) {
                int item_id = resObj.getInt("usr_inven_itm_id_" + i);
                int item_count = resObj.getInt("usr_inven_itm_cnt_" + i);
                int platform_id = resObj.getInt("usr_inven_itm_pfid_" + i);
                int bg_id = resObj.getInt("usr_inven_itm_bgid_" + i);
                SmartLog.log("StoreManager extractItem pf/bg: " + platform_id + "/" + bg_id);
                ShopPlatformAssetWrapper pf = getShopPlatformAsset(platform_id);
                ShopBgAssetWrapper bg = getShopBgAsset(bg_id);
                engine.assetCacher.checkPlatformFullDowloaded(pf);
                engine.assetCacher.checkBgFullDowloaded(bg);
                UserItem ui = uicl.getItem(item_id);
                ui.setCharmCount(item_count);
                ui.bgAsset = bg;
                ui.platformAsset = pf;
                uicl.submitItemToMainList(ui);
                uicl.setDisplayItem(ui);
            } else {
                break;
            }
        }
    }

    /**
     * Formats the time left until expires_millis as one short token: ready, days with D, hours
     * with H, minutes with M, or seconds with S. The divisions are integer divisions, so each unit
     * is floored.
     */
    public static String getCapsuleTimeString(long expires_millis) {
        long millis = expires_millis - System.currentTimeMillis();
        // Above one minute, two seconds are added before flooring, so a time just past a boundary
        // still shows the higher value; for example, 119,999 ms left becomes 121,999 ms and shows
        // 2M instead of 1M.
        if (millis > 60000) {
            millis += 2000;
        }
        String timeLeft = "";
        // Anything under half a second reads as ready, including expired capsules whose remaining
        // time is negative.
        if (millis < 500) {
            timeLeft = "ready";
        } else {
            long seconds = millis / 1000;
            long minutes = millis / 60000;
            long hours = millis / 3600000;
            long days = millis / 86400000;
            // Past 48 whole hours the value is shown in whole days: 49 hours left gives 2D and 72
            // hours gives 3D, while exactly 48 hours still reads 48H.
            if (hours > 48) {
                timeLeft = days + "D";
            } else if (hours > 0) {
                // In the hour range, values just under 3 or 2 hours round up: 2h55m, which is 175
                // minutes, shows 3H, and 1h52m shows 2H. By contrast, 2h30m floors to 2H and 1h05m
                // floors to 1H.
                if (hours < 3 && minutes > (3 * 60) - 10) {
                    timeLeft = "3H";
                } else if (hours < 2 && minutes > (2 * 60) - 10) {
                    timeLeft = "2H";
                } else if (hours < 1 && minutes > 60 - 5) {
                    timeLeft = "1H";
                } else {
                    timeLeft = hours + "H";
                }
            } else if (minutes > 0) {
                timeLeft = minutes + "M";
            } else {
                timeLeft = seconds + "S";
            }
        }

        return timeLeft;
    }

    /**
     * Get-or-create by id, so onInternalPurchasablesReceieved updates the same wrapper across
     * responses and keeps its loaded image.
     */
    private InternalCurrencyPurchasableWrapper getInternalPurchasable(int id) {
        if (internalPurchasables.containsKey(id)) {
            return  internalPurchasables.get(id);
        }
        InternalCurrencyPurchasableWrapper icpw = new InternalCurrencyPurchasableWrapper(id);

        internalPurchasables.put(id,icpw);
        return icpw;
    }

    /**
     * Get-or-create by id. The sku map is filled separately by onPurchasablesReceieved.
     */
    private StorePurchasable getStorePurchasable(int id) {
        if (storeItems.containsKey(id)) {
            return  storeItems.get(id);
        }
        StorePurchasable sp = new StorePurchasable(id);
        storeItems.put(id, sp);
        return sp;
    }

    /**
     * Starts loading the rarity sprite sheet and its atlas through the asset cacher. The guard
     * flag is set before the load, so a second call does nothing even if the first load failed.
     */
    private void loadRaritySpriteSheet() {
        if (!hasAttemptedRarityDownload) {
            hasAttemptedRarityDownload = true;
            raritySpriteSheet = new CacheableSpritesheet(engine);
            String assetPath = "ar/" + "chat-live" + "/shopRarity/rarity.png";
            raritySpriteSheet.setImageName(assetPath);
            String atlasPath = "ar/" + "chat-live" + "/shopRarity/rarAtlas.atlas";
            raritySpriteSheet.setAtlasImageName(atlasPath);
            engine.assetCacher.loadCachableAsset(assetPath,raritySpriteSheet);
        }
    }

    /**
     * Subscriptions found in the billing inventory are handed to the net manager for a server-side
     * check; consumables take the preConsumeGpProduct path instead.
     */
    private void onFoundSubscriptionGooglePlay(String sku, String devPayload, String orderId, String purchaseToken) {
        engine.netManager.checkSubscriptionGooglePlay(sku, devPayload, orderId, purchaseToken);
    }

    /**
     * Draws the currency ring bar and then the coin flocks inside the batch that
     * renderOverlayEffects has already begun. The ring part runs while currencyRingsActive is set,
     * and the flock part only while overlayEffectsActive is set. Landing flocks add their amounts
     * to the ring display. Once no flocks remain, the overlay flag drops and the rings begin their
     * delayed fade-out on later frames.
     */
    private void renderFlyingCoins(SpriteBatch spriteBatch, float delta) {
        if (currencyRingsActive) {
            // The wobble runs only while the rings are fully shown. Intensity falls by 2 per
            // second and so reaches 0 after half a second. With mindim 1000, at age 0.1 s the
            // intensity is 0.8, so yTweener = sin(0.9) × -70 × 0.8 ≈ -44.
            if (currencyRingsAlpha == 1.0f) {
                wobbleTweenAge += delta;
                wobbleTweenIntensity -= 2.0f * delta;
                if (wobbleTweenIntensity < 0.0f) {
                    wobbleTweenIntensity = 0.0f;
                }
                yTweener = (float) Math.sin(wobbleTweenAge * 9f) * (engine.mindim * -0.07f) * wobbleTweenIntensity;
            } else {
                yTweener = 0.0f;
            }
            // With no flocks flying, the rings wait 0.6 s and then fade at 3 per second, taking
            // about a third of a second. At zero they deactivate, reset the wobble and snap the
            // ring display to the stored totals. While flocks fly, the wait resets and alpha
            // climbs at 3.5 per second.
            if (!overlayEffectsActive) {
                currencyRingsWaitBeforeLeaving += delta;
                if (currencyRingsWaitBeforeLeaving > 0.6f) {
                    currencyRingsAlpha -= delta * 3.0f;
                    if (currencyRingsAlpha < 0.0f) {
                        currencyRingsAlpha = 0.0f;
                        wobbleTweenAge = 0.0f;
                        wobbleTweenIntensity = 1.0f;
                        currencyRingsActive = false;
                        currencyRingPair.setCurrencyCounts(userSoftCurrencyCount, userHardCurrencyCount);
                    }
                }
            } else {
                currencyRingsWaitBeforeLeaving = 0.0f;
                currencyRingsAlpha += delta * 3.5f;
                if (currencyRingsAlpha > 1.0f) {
                    currencyRingsAlpha = 1.0f;
                }
            }
            // Draws a black backing at 0.7 alpha using the button texture, shifted along y by (1 −
            // alpha) times its height plus the wobble. At alpha 0 it sits one full height away
            // from its resting place.
            TextureRegion ninePatchTexture =  engine.assets.button;
            spriteBatch.setColor(0,0,0,0.7f);
            spriteBatch.draw(ninePatchTexture, currencyRingPair.bounds.x, currencyRingPair.bounds.y + ((1.0f - currencyRingsAlpha) * currencyRingPair.bounds.height) + yTweener, currencyRingPair.bounds.width, currencyRingPair.bounds.height);
            // The batch tint persists across draws, so it is reset to white before the rings and
            // every later sprite in this batch are drawn.
            spriteBatch.setColor(1,1,1,1);
            // The ring offset is passed as a fraction of ring height: the hidden share 1 − alpha
            // plus the wobble divided by the height, matching the backing's shift.
            currencyRingPair.renderOffsetY(spriteBatch, delta, 1.0f, 1.0f - currencyRingsAlpha + (yTweener / currencyRingPair.getHeight()));
        }
        if (!overlayEffectsActive) {
            return;
        }
        for (CoinFlock duffy : coinFlocks) {
            duffy.render(spriteBatch, delta);
        }
        // Each finished flock is removed and its amount added to the displayed hard or soft count.
        // This makes the ring number step up as each flock lands rather than when the stored total
        // changed.
        if (coinFlocksToRemove.size() > 0) {
            for (CoinFlock duffy : coinFlocksToRemove) {
                coinFlocks.remove(duffy);
                if (duffy.isHardCur) {
                    currencyRingPair.setHardCurrencyCounts(currencyRingPair.hardCurDisplay + duffy.currencyCount);
                } else {
                    currencyRingPair.setSoftCurrencyCounts(currencyRingPair.softCurDisplay + duffy.currencyCount);
                }
            }
            coinFlocksToRemove.clear();
        }
        // With no flocks left, the overlay ends; the next frames then count toward the 0.6 s wait
        // before the rings fade.
        if (coinFlocks.size() < 1) {
            overlayEffectsActive = false;
        }
    }

    /*
    ** **********************************************************************************************
    ** **********************************************************************************************
    ** Public methods
    */

    public void addSoftCurrencyFromSpecificAction(int amount) {
        int priorCurrencyCount = userSoftCurrencyCount;
        setUserSoftCurrencyCount(priorCurrencyCount + amount);
        engine.game.onCurrencyCountUpdated();
    }

    /**
     * Logs the sku and description, then hands the purchasable to the platform action resolver. A
     * null argument throws on the first log line; onGiftIntentRegisterred catches that.
     */
    public void attemptPurchase(StorePurchasable purchaseItem) {
        SmartLog.log("StoreManager attemptPurchase item: " + purchaseItem.gp_sku);
        SmartLog.log("StoreManager attemptPurchase item: " +  purchaseItem.description);
        engine.actionResolver.attemptPurchase(purchaseItem);
    }

    /**
     * Runs on the render thread through onPricesFound. It writes a formatted local price string
     * into each purchasable whose sku was registered by onPurchasablesReceieved, then asks the
     * game to refresh the VIP prices. An exception inside the loop is logged, and prices already
     * written before it stay in place.
     */
    public void doOnPricesFound(ArrayList<PriceGpSkuWrapper> prices) {
        SmartLog.log("billing4 onPricesFound");
        if (prices == null) {
            return;
        }

        int i = 0;
        try {
            boolean swappedPriceFormat = false;
            for (PriceGpSkuWrapper price : prices) {
                // Prices for unknown skus are logged and skipped, and they do not advance the
                // counter that identifies the first matched price.
                StorePurchasable sp = storeItemsByGpSku.get(price.sku);
                if (sp == null) {
                    SmartLog.log("billing4 onPricesFound item NULL!");
                }
                if (sp != null) {
                    double localPrice = 0.0;
                    // microPrice is millionth of unit. (so $1.38 = 1380000)
                    localPrice = (double)price.microPrice / 1000000.0;
                    // The formatter groups thousands and keeps at most two fraction digits, so
                    // 4990000 micros with code USD gives 4.99 USD, and 1234567890 micros gives
                    // 1,234.57 before any separator swap.
                    String priceString = decimalFormatter.format(localPrice) + " " + price.currencyCode;
                    // Only the first matched price string decides the separator style for the
                    // whole batch. It counts as comma-decimal when it has a comma and no dot, as
                    // in 4,99, or when its last comma comes after its last dot, as in 1.234,56,
                    // where the comma is at index 5 and the dot at index 1.
                    if (i == 0) {
                        if ((price.price.contains(",") && !price.price.contains(".")) || (price.price.contains(",") && price.price.contains(".") && price.price.lastIndexOf(",") > price.price.lastIndexOf("."))) {
                            swappedPriceFormat = true;
                        }
                    }
                    // Swaps the two separators through a temporary & so the second replacement
                    // does not undo the first: 1,234.56 EUR becomes 1&234.56 EUR, then 1&234,56
                    // EUR, then 1.234,56 EUR.
                    if (swappedPriceFormat) {
                        priceString = priceString.replace(",", "&");
                        priceString = priceString.replace(".", ",");
                        priceString = priceString.replace("&", ".");
                    }
                    sp.localPrice = priceString;
                    i++;
                }
            }
            engine.game.refreshVipUiPrices();
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    /**
     * Builds the aura color rows for the focused charm. If there is no focus charm, the resulting
     * exception is logged and the level stays 0, so every color whose required level is above 0
     * shows as locked. Unlocked rows carry the color on the shared base color holder; locked rows
     * carry it as lockedColor on the default locked image. Row ids are loop indices, not server
     * ids.
     */
    public void extractAuraColorList(ISFSObject resObj) {
        List<ScrollingCacheableWrapper> list = new ArrayList<ScrollingCacheableWrapper>();
        int userCharmLevel = 0;
        try {
            UserCharm uc = getFocusUserCharm();
            userCharmLevel = uc.level;
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        boolean max = resObj.getBool("max");
        String assetPath = resObj.getUtfString("assetPath");
        for (int i = 0; i < 100; i++) {
            if (resObj.containsKey("color_" + i)) {
                ScrollingCacheableWrapper scw = new ScrollingCacheableWrapper();
                int order_id = resObj.getInt("ord_id_" + i);
                int level_required = resObj.getInt("lev_" + i);
                String colorString = resObj.getUtfString("color_" + i);
                Color color = Color.valueOf(colorString);
                SmartLog.log("StoreManger ExtractAuraColors COLOR/level: " + colorString + "/" + level_required);
                engine.assetCacher.checkBaseColorHolderExists(assetPath);
                scw.orderId = order_id;
                scw.name = "Level " + level_required;
                // For example, a charm at level 5 unlocks a color that needs level 3 and shows the
                // lock for one that needs level 8; the comparison is inclusive, so level 5 unlocks
                // level 5.
                if (userCharmLevel >= level_required) {
                    scw.color = color;
                    scw.cacheable = engine.assetCacher.baseColorHolder;
                } else {
                    scw.lockedColor = color;
                    engine.assetCacher.checkLockedAssetLoaded();
                    scw.cacheable = engine.assetCacher.defaultLockedAssetCacheable;
                }
                scw.required_int = level_required;
                scw.is_charm_aura_color = true;
                scw.id = i;
                list.add(scw);
            } else {
                break;
            }
        }
        engine.game.onShopCharmAuraColorsGot(list, max);
    }

    /**
     * Builds the background rows for the focused charm by valor, with the same locking rule as
     * aura colors: valor 0 when there is no focus charm, and an inclusive comparison. Each cached
     * background wrapper also records its order and required valor, and its thumbnail download is
     * checked before the row uses it.
     */
    public void extractBgAssetList(ISFSObject resObj) {
        List<ScrollingCacheableWrapper> list = new ArrayList<ScrollingCacheableWrapper>();
        int userCharmValor = 0;
        try {
            UserCharm uc = getFocusUserCharm();
            userCharmValor = uc.valor;
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        boolean max = resObj.getBool("max");
        for (int i = 0; i < 100; i++) {
            if (resObj.containsKey("bg_asset_id_" + i)) {
                ScrollingCacheableWrapper scw = new ScrollingCacheableWrapper();
                int order_id = resObj.getInt("ord_id_" + i);
                int valor_required = resObj.getInt("bg_asset_val_" + i);
                int id = resObj.getInt("bg_asset_id_" + i);
                ShopBgAssetWrapper sbaw = getShopBgAsset(id);
                sbaw.order_id = order_id;
                sbaw.valor_required = valor_required;
                engine.assetCacher.checkBgThumbnailDowloaded(sbaw);
                scw.orderId = order_id;
                scw.name = "Valor " + valor_required;
                if (userCharmValor >= valor_required) {
                    scw.cacheable = sbaw.thumbnailImage;
                } else {
                    engine.assetCacher.checkLockedAssetLoaded();
                    scw.cacheable = engine.assetCacher.defaultLockedAssetCacheable;
                }
                scw.is_shop_bg_asset = true;
                scw.id = id;
                list.add(scw);
            } else {
                break;
            }
        }
        engine.game.onShopBgAssetsGot(list, max);
    }

    /**
     * Loads card images per rarity from rar_pth_ keys starting at index 0. Passing false to
     * getShopCard keeps a missing entry from triggering another path request while this response
     * is being handled. Each card image is created only once.
     */
    public void extractCardAssetPaths(ISFSObject resObj) {
        for (int i = 0; i < 100; i++) {
            if (resObj.containsKey("rar_pth_" + i)) {
                String path = resObj.getUtfString("rar_pth_" + i);
                ShopCardWrapper scw = getShopCard(i, false);
                if (scw.image == null) {
                    GenericCacheableImage gc = new GenericCacheableImage(engine);
                    gc.setImageName(path);
                    engine.assetCacher.loadCachableAsset(path,gc);
                    scw.image = gc;
                }
            } else {
                break;
            }
        }
    }

    /**
     * Merges indexed charm definitions into the master cache, using sentinels so that only fields
     * actually sent overwrite earlier data. An empty name, a rarity or scale of 0 or below, an
     * empty fx color and a seed of -1 all leave the old value. The y position is applied whenever
     * its key is present, even at 0. Each charm then has its thumbnail download checked.
     */
    public void extractCharmData(ISFSObject resObj) {
        SmartLog.logMethod();
        for (int i = 0; i < 100; i++) {
            if (resObj.containsKey("charm_data_" + i)) {
                int charm_id = resObj.getInt("charm_data_" + i);
                String name = "";
                // A failing name read is dropped and the name is treated as absent, so the cached
                // name is kept.
                try {
                    name = resObj.getUtfString("charm_data_name_" + i);
                } catch (Exception e) {
                }
                if (name == null) {
                    name = "";
                }
                int rarity = -1;
                float scale = -1f;
                float yPosAboveGround = 0.0f;
                boolean yPositionSet = false;
                String fxColorString = "";
                long fxSeed = -1l;
                if (resObj.containsKey("charm_data_rar_" + i)) {
                    rarity = resObj.getInt("charm_data_rar_" + i);
                }
                if (resObj.containsKey("charm_data_scl_" + i)) {
                    scale = resObj.getFloat("charm_data_scl_" + i);
                }
                if (resObj.containsKey("charm_data_ypos_" + i)) {
                    yPosAboveGround = resObj.getFloat("charm_data_ypos_" + i);
                    yPositionSet = true;
                }
                if (resObj.containsKey("charm_data_fxclr_" + i)) {
                    fxColorString = resObj.getUtfString("charm_data_fxclr_" + i);
                }
                if (resObj.containsKey("charm_data_fxsd_" + i)) {
                    fxSeed = resObj.getLong("charm_data_fxsd_" + i);
                }
                CharmBase cb = getCharmBase(charm_id);
                if (name.length() > 0) {
                    cb.name = name;
                }
                if (rarity > 0) {
                    cb.setRarity(rarity);
                }
                if (scale > 0) {
                    cb.setScale(scale);
                }
                if (yPositionSet) {
                    cb.setYPosAboveGround(yPosAboveGround);
                }
                if (fxSeed != -1l) {
                    cb.setFxSeed(fxSeed);
                }
                if (fxColorString.length() > 0) {
                    cb.setFxColor(fxColorString);
                }
                engine.assetCacher.checkCharmThumbnailDowloaded(cb);
            } else {
                break;
            }
        }
    }

    /**
     * Reads the chest items of charm chrm_id owned by user uid_chrm, reusing each CharmItem
     * through the charm's getChestItem and linking it to the cached item definition. Every entry
     * needs its id, expiry, order and gift flag keys. The gift message and sender are read only
     * for gifts that carry a message key. The list is returned in response order.
     */
    public List<CharmItem> extractCharmItemList(ISFSObject resObj) {
        List<CharmItem> list = new ArrayList<CharmItem>();
        SmartLog.log("StoreManager extractCharmItemList resObj: " + resObj.getDump());
        int uid = resObj.getInt("uid_chrm");
        int chrm_id = resObj.getInt("chrm_id");
        UserCharmClientLists ucl = getUserCharmClientLists(uid);
        UserCharm uc = ucl.getCharm(chrm_id);
        for (int i = 0; i < 100; i++) {
            if (resObj.containsKey("usr_chrm_itm_unqid_" + i)) {
                int unique_id = resObj.getInt("usr_chrm_itm_unqid_" + i);
                int item_id = resObj.getInt("usr_chrm_itm_id_" + i);
                long expires_millis = resObj.getLong("usr_chrm_itm_exp_" + i);
                int order_id = resObj.getInt("usr_chrm_itm_ord_" + i);
                boolean isGift = resObj.getBool("usr_chrm_itm_gft_" + i);
                CharmItem ci = uc.getChestItem(unique_id, item_id, getItemBase(item_id));
                ci.order_id = order_id;
                ci.user_id = uid;
                ci.expires_millis = expires_millis;
                ci.isGift = isGift;
                if (isGift && resObj.containsKey("usr_chrm_itm_gft_msg_" + i)) {
                    ci.giftMessage = resObj.getUtfString("usr_chrm_itm_gft_msg_" + i);
                    SmartLog.log("gft msg: " + ci.giftMessage);
                    ci.giftFromUser_id = resObj.getInt("usr_chrm_itm_gft_uid_" + i);
                }
                SmartLog.log("StoreManager extractCharmItemList unique_id/item_id/order: " + unique_id + "/" + item_id + "/" + order_id);
                list.add(ci);
            } else {
                break;
            }
        }
        return list;
    }

    /**
     * Soft and hard totals are applied independently when present; onCurrencyCountUpdated fires
     * only when hard_cur is sent. The ring display is snapped to the new totals only when the
     * rings are idle and no flock is flying, because otherwise landing flocks or the end of the
     * fade update it. Any exception is logged.
     */
    public void extractCurrencyCount(ISFSObject resObj) {
        try {
            if (resObj.containsKey("soft_cur")) {
               setUserSoftCurrencyCount(resObj.getInt("soft_cur"));
            }
            if (resObj.containsKey("hard_cur")) {
                setUserHardCurrencyCount(resObj.getInt("hard_cur"));
                engine.game.onCurrencyCountUpdated();
                if (!currencyRingsActive && coinFlocks.size() < 1) {
                    currencyRingPair.setCurrencyCounts(userSoftCurrencyCount,userHardCurrencyCount);
                }
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    /**
     * Attaches a full image to one background or platform wrapper. The presence of bg wins over
     * pf, and both share the id and ap keys. The image is created once per wrapper, so a later
     * path for the same id is ignored.
     */
    public void extractCustomizableAsset(ISFSObject resObj) {
        if (resObj.containsKey("bg")) {
            int bg_id = resObj.getInt("id");
            String assetPath = resObj.getUtfString("ap");
            ShopBgAssetWrapper wrapper = getShopBgAsset(bg_id);
            if (wrapper.image == null) {
                SmartLog.log("StoreManager extractCustomizableAsset bg LOADING CACHEABLE id/assetPath: " + bg_id + "/" + assetPath);
                GenericCacheableImage gen = new GenericCacheableImage(engine);
                gen.setImageName(assetPath);
                engine.assetCacher.loadCachableAsset(assetPath,gen);
                wrapper.image = gen;
            }
        } else if (resObj.containsKey("pf")) {
            int pf_id = resObj.getInt("id");
            String assetPath = resObj.getUtfString("ap");
            ShopPlatformAssetWrapper wrapper = getShopPlatformAsset(pf_id);
            if (wrapper.image == null) {
                SmartLog.log("StoreManager extractCustomizableAsset pf LOADING CACHEABLE id/assetPath: " + pf_id + "/" + assetPath);
                GenericCacheableImage gen = new GenericCacheableImage(engine);
                gen.setImageName(assetPath);
                engine.assetCacher.loadCachableAsset(assetPath,gen);
                wrapper.image = gen;
            }
        }
    }

    /**
     * The three other paths are read only when chBg is present, and all four are handed together
     * to the asset cacher.
     */
    public void extractDefaultBgPfPaths(ISFSObject resObj) {
        if (resObj.containsKey("chBg")) {
            String chBg = resObj.getUtfString("chBg");
            String chPf = resObj.getUtfString("chPf");
            String itBg = resObj.getUtfString("itBg");
            String itPf = resObj.getUtfString("itPf");
            engine.assetCacher.onDefaultBgPfPathsReceived(chBg,chPf,itBg,itPf);
        }
    }

    /**
     * Item definitions are merged before the chest list is read, so the CharmItems created there
     * link to populated definitions. The focus view is refreshed even when no charm list was sent.
     */
    public void extractFromCharmItemFocusInfo(ISFSObject resObj) {
        extractItemData(resObj);
        if (resObj.containsKey("uid_chrm")) {
            extractCharmItemList(resObj);
        }
        engine.game.refreshFocusCharmItem();
    }

    /**
     * Charm and item definitions come first because the preview builder copies names, rarity and
     * thumbnails from them.
     */
    public void extractFromMachinePreviewlist(ISFSObject resObj) {
        extractCharmData(resObj);
        extractItemData(resObj);
        extractPreviewCharmList(resObj);
    }

    /**
     * Merges definitions first so card names resolve, then shuffles the cards so they are revealed
     * in random order. Rarities 1, 2, 3 and 0 each produce their own opened alert, and any other
     * rarity produces no alert. The shuffled list goes to onCapsuleOpened.
     */
    public void extractFromOpenedCapsule(ISFSObject resObj) {
        extractCharmData(resObj);
        extractItemData(resObj);
        List<CapsuleCard> dropList = extractCapsuleCharmList(resObj);
        Collections.shuffle(dropList);
        if (resObj.containsKey("new_charm_bub")) {
            engine.bubbleGuide.newCharmInCollection();
        }
        int capsuleRarity = resObj.getInt("capRarity");
        if (capsuleRarity == 1) {
            engine.alertManager.alert("Orb opened!");
        } else if (capsuleRarity == 2) {
            engine.alertManager.alert("Rare orb opened!");
        } else if (capsuleRarity == 3) {
            engine.alertManager.alert("Epic orb opened!");
        } else if (capsuleRarity == 0) {
            engine.alertManager.alert("Gift orb opened!");
        }
        engine.game.onCapsuleOpened(dropList);
    }

    /**
     * Definitions are merged before the user's charm details are read, and the focus charm view is
     * refreshed whether or not details were included.
     */
    public void extractFromUserCharmFocusInfo(ISFSObject resObj) {
        extractCharmData(resObj);
        if (resObj.containsKey("uid_chrm")) {
            extractUserCharmFocusInfo(resObj);
        }
        engine.game.refreshFocusCharm();
    }

    /**
     * Definitions are merged before the user's charm list is built, so the onUserCharmsGot
     * callback sees named charms.
     */
    public void extractFromUserCharmlist(ISFSObject resObj) {
        extractCharmData(resObj);
        extractUserCharmList(resObj, true);
    }

    /**
     * Same pattern as the charm variant, keyed on uid_itm, with refreshFocusItem always called at
     * the end.
     */
    public void extractFromUserItemFocusInfo(ISFSObject resObj) {
        extractItemData(resObj);
        if (resObj.containsKey("uid_itm")) {
            extractUserItemFocusInfo(resObj);
        }
        engine.game.refreshFocusItem();
    }

    public void extractFromUserItemlist(ISFSObject resObj) {
        extractItemData(resObj);
        extractUserItemList(resObj, true);
    }

    /**
     * Merges indexed item definitions like extractCharmData does, but here the y position is
     * applied only when above 0, and minutes and gift cost only when positive. setMinutes also
     * derives whole hours, so 150 minutes gives 2 hours. A null name becomes empty and keeps the
     * cached name. Each item then has its thumbnail download checked.
     */
    public void extractItemData(ISFSObject resObj) {
        SmartLog.logMethod();
        for (int i = 0; i < 100; i++) {
            if (resObj.containsKey("itm_data_" + i)) {
                int item_id = resObj.getInt("itm_data_" + i);
                String name = resObj.getUtfString("itm_data_name_" + i);
                if (name == null) {
                    name = "";
                }
                int rarity = -1;
                float scale = -1f;
                float yPosAboveGround = -1f;
                int minutes = -1;
                int softCurGiftCost = -1;
                if (resObj.containsKey("itm_data_rar_" + i)) {
                    rarity = resObj.getInt("itm_data_rar_" + i);
                }
                if (resObj.containsKey("itm_data_scl_" + i)) {
                    scale = resObj.getFloat("itm_data_scl_" + i);
                }
                if (resObj.containsKey("itm_data_ypos_" + i)) {
                    yPosAboveGround = resObj.getFloat("itm_data_ypos_" + i);
                }
                if (resObj.containsKey("itm_data_mins_" + i)) {
                    minutes = resObj.getInt("itm_data_mins_" + i);
                }
                if (resObj.containsKey("itm_data_scur_gft_" + i)) {
                    softCurGiftCost = resObj.getInt("itm_data_scur_gft_" + i);
                }
                ItemBase it = getItemBase(item_id);
                if (name.length() > 0) {
                    it.name = name;
                }
                if (rarity > 0) {
                    it.setRarity(rarity);
                }
                if (scale > 0) {
                    it.setScale(scale);
                }
                if (yPosAboveGround > 0) {
                    it.setYPosAboveGround(yPosAboveGround);
                }
                if (minutes > 0) {
                    it.setMinutes(minutes);
                }
                if (softCurGiftCost > 0) {
                    it.softCurGiftCost = softCurGiftCost;
                }
                engine.assetCacher.checkItemThumbnailDownloaded(it);
            } else {
                break;
            }
        }
    }

    /**
     * Builds the platform rows for the focused charm by valor, mirroring extractBgAssetList. It
     * records order and required valor on each cached platform wrapper, checks its thumbnail, and
     * substitutes the lock image when the charm's valor is below the requirement.
     */
    public void extractPlatformAssetList(ISFSObject resObj) {
        List<ScrollingCacheableWrapper> list = new ArrayList<ScrollingCacheableWrapper>();
        int userCharmValor = 0;
        try {
            UserCharm uc = getFocusUserCharm();
            userCharmValor = uc.valor;
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        boolean max = resObj.getBool("max");
        for (int i = 0; i < 100; i++) {
            if (resObj.containsKey("pf_asset_id_" + i)) {
                ScrollingCacheableWrapper scw = new ScrollingCacheableWrapper();
                int order_id = resObj.getInt("ord_id_" + i);
                int valor_required = resObj.getInt("pf_asset_val_" + i);
                int id = resObj.getInt("pf_asset_id_" + i);
                ShopPlatformAssetWrapper sbaw = getShopPlatformAsset(id);
                sbaw.order_id = order_id;
                sbaw.valor_required = valor_required;
                engine.assetCacher.checkPlatformThumbnailDowloaded(sbaw);
                scw.orderId = order_id;
                scw.name = "Valor " + valor_required;
                if (userCharmValor >= valor_required) {
                    scw.cacheable = sbaw.thumbnailImage;
                } else {
                    engine.assetCacher.checkLockedAssetLoaded();
                    scw.cacheable = engine.assetCacher.defaultLockedAssetCacheable;
                }
                scw.is_shop_platform_asset = true;
                scw.id = id;
                list.add(scw);
            } else {
                break;
            }
        }
        engine.game.onShopPlatformAssetsGot(list, max);
    }

    /**
     * Loads rarity icons from rar_pth_ keys starting at index 1, the same keys that
     * extractCardAssetPaths reads from 0. A response lacking rar_pth_1 loads no icons at all.
     * Passing false to getRarityIcon avoids re-requesting paths while handling this response.
     */
    public void extractRarityIconPaths(ISFSObject resObj) {
        for (int i = 1; i < 100; i++) {
            if (resObj.containsKey("rar_pth_" + i)) {
                String path = resObj.getUtfString("rar_pth_" + i);
                RarityIconWrapper riw = getRarityIcon(i, false);
                if (riw.image == null) {
                    GenericCacheableImage gc = new GenericCacheableImage(engine);
                    gc.setImageName(path);
                    engine.assetCacher.loadCachableAsset(path,gc);
                    riw.image = gc;
                }
            } else {
                break;
            }
        }
    }

    /**
     * Reads the indexed charms of user uid_chrm into that user's client lists, setting registry
     * order, count and level. Valor is read only when chrm_sort_val is true; a missing valor key
     * is logged and the charm is kept. The main list is re-sorted after the loop. The returned
     * list keeps response order, and notify false lets searches route it elsewhere instead of to
     * onUserCharmsGot.
     */
    public List<UserCharm> extractUserCharmList(ISFSObject resObj, boolean notify) {
        List<UserCharm> list = new ArrayList<UserCharm>();
        int uid = resObj.getInt("uid_chrm");
        boolean valorSort = false;
        if (resObj.containsKey("chrm_sort_val")) {
            valorSort = resObj.getBool("chrm_sort_val");
        }
        boolean max = resObj.getBool("max");
        UserCharmClientLists ucl = getUserCharmClientLists(uid);
        for (int i = 0; i < 100; i++) {
            if (resObj.containsKey("usr_inven_chrm_id_" + i)) {
                int charm_id = resObj.getInt("usr_inven_chrm_id_" + i);
                int charm_count = resObj.getInt("usr_inven_chrm_cnt_" + i);
                int level = resObj.getInt("usr_inven_chrm_lvl_" + i);
                int valor;
                int order_id_reg = resObj.getInt("usr_inven_chrm_ord_" + i);
                SmartLog.log("charm exists: orderId: " + order_id_reg);
                SmartLog.log("charm exists: id: " + charm_id);
                SmartLog.log("charm exists: id: " + charm_id);
                UserCharm uc = ucl.getCharm(charm_id);
                uc.order_id_reg = order_id_reg;
                uc.setCharmCount(charm_count);
                uc.setLevel(level);
                if (valorSort) {
                    try {
                        valor = resObj.getInt("usr_inven_chrm_val_" + i);
                        uc.valor = valor;
                    } catch (Exception e) {
                        SmartLog.logError(e);
                    }
                }
                list.add(uc);
                ucl.submitCharmToMainList(uc);
            } else {
                break;
            }
        }
        ucl.sortTopCharmsById();
        if (notify) {
            engine.game.onUserCharmsGot(list, max);
        }
        return list;
    }

    /**
     * Item counterpart of extractUserCharmList: it sets registry order and count per item,
     * re-sorts the main list after the loop, and returns response order. onUserItemsGot is
     * notified only when requested.
     */
    public List<UserItem> extractUserItemList(ISFSObject resObj,  boolean notify) {
        List<UserItem> list = new ArrayList<UserItem>();
        int uid = resObj.getInt("uid_itm");
        boolean max = resObj.getBool("max");
        UserItemClientLists uicl = getUserItemClientLists(uid);
        for (int i = 0; i < 100; i++) {
            if (resObj.containsKey("usr_inven_itm_id_" + i)) {
                int item_id = resObj.getInt("usr_inven_itm_id_" + i);
                int item_count = resObj.getInt("usr_inven_itm_cnt_" + i);
                int order_id_reg = resObj.getInt("usr_inven_itm_ord_" + i);
                UserItem ui = uicl.getItem(item_id);
                ui.order_id_reg = order_id_reg;
                ui.setCharmCount(item_count);
                list.add(ui);
                uicl.submitItemToMainList(ui);
            } else {
                break;
            }
        }
        uicl.sortTopItemsById();
        if (notify) {
            engine.game.onUserItemsGot(list, max);
        }
        return list;
    }

    /**
     * Lighter main-charm read for user uid, where the uid comes from the caller rather than the
     * response. Level, valor when sent, and the highlight item (set or cleared) are applied. Every
     * listed charm is set as main in turn, so the last one remains main.
     */
    public void extractUserMainCharm(ISFSObject resObj, int uid) {
        UserCharmClientLists ucl = getUserCharmClientLists(uid);
        for (int i = 0; i < 100; i++) {
            if (resObj.containsKey("usr_inven_chrm_id_" + i)) {
                int charm_id = resObj.getInt("usr_inven_chrm_id_" + i);
                int level = resObj.getInt("usr_inven_chrm_lvl_" + i);
                UserCharm uc = ucl.getCharm(charm_id);
                uc.setLevel(level);
                int valor;
                if (resObj.containsKey("usr_inven_chrm_valor_" + i)) {
                    valor = resObj.getInt("usr_inven_chrm_valor_" + i);
                    uc.valor = valor;
                }
                if (resObj.containsKey("usr_inven_chrm_hi_itmid_" + i)) {
                    int highlightItemId = resObj.getInt("usr_inven_chrm_hi_itmid_" + i);
                    uc.highlightItemId = highlightItemId;
                    ItemBase iBase = getItemBase(highlightItemId);
                    engine.assetCacher.checkItemFullDownloaded(iBase);
                    uc.highlightItemBase = iBase;
                } else {
                    uc.highlightItemId = -1;
                    uc.highlightItemBase = null;
                }
                ucl.submitCharmToMainList(uc);
                ucl.setMainCharm(uc);
            } else {
                break;
            }
        }
    }

    /**
     * Called when the wheel stops. Gum takes precedence: when both rewards are positive, only the
     * gum flock, alert and sound play. The daily flag for the spin type is set, while a DEV spin
     * sets none. The type then returns to DAILY_BASIC and the shop overview is reloaded. The
     * reward fields are not cleared here; the next onWheelSpinResponse replaces them.
     */
    public void finishSpin() {
        if (softCurJustRewarded > 0) {
            flySoftCurrencyFlock(softCurJustRewarded,engine.width * 0.5f,engine.height * 0.5f);
            engine.alertManager.alert("You won " + softCurJustRewarded  + " Gum!");
            engine.game.assetProvider.playSound(engine.game.assetProvider.wheelGumObtained);
        } else if (hardCurJustRewarded > 0) {
            flyHardCurrencyFlock(hardCurJustRewarded,engine.width * 0.5f,engine.height * 0.5f);
            engine.alertManager.alert("You won " + hardCurJustRewarded  + " Gem!");
            engine.game.assetProvider.playSound(engine.game.assetProvider.wheelGemsObtained);
        }
        switch (currentShopSpinType) {
            case DAILY_BASIC:
                spinAlreadyUsedToday = true;
                break;
            case DAILY_VIP:
                spinVipAlreadyUsedToday = true;
                break;
        }
        currentShopSpinType = SpinType.DAILY_BASIC;
        engine.netManager.getShopOverviewInfo();
    }

    /**
     * Launches a hard-currency flock from (x, y) toward the hard ring centre. Ring bounds are
     * sized first when needed, because the target depends on them. The target y is half a ring
     * height below the top edge; with height 1800 and mindim 1000 the rings are 250 high, giving
     * 1675. Both overlay flags are raised so the rings fade in and drawing starts.
     */
    public void flyHardCurrencyFlock(int amount, float x, float y) {
        CoinFlock duffy = new CoinFlock(engine);
        if (!currencyRingsSized) {
            sizeCurrencyRings();
        }
        duffy.init(engine.game.assetProvider.hardCur,Color.WHITE,amount,x,y,currencyRingPair.getHardCentX(),engine.height - currencyRingPair.bounds.height * 0.5f,true);
        overlayEffectsActive = true;
        currencyRingsActive = true;
        coinFlocks.add(duffy);
    }

    /**
     * Same as flyHardCurrencyFlock but aims at the soft ring centre and marks the flock as soft,
     * so its landing adds to the soft display count.
     */
    public void flySoftCurrencyFlock(int amount, float x, float y) {
        CoinFlock duffy = new CoinFlock(engine);
        if (!currencyRingsSized) {
            sizeCurrencyRings();
        }
        duffy.init(engine.game.assetProvider.softCur,Color.WHITE,amount,x,y,currencyRingPair.getSoftCentX(),engine.height - currencyRingPair.bounds.height * 0.5f,false);
        overlayEffectsActive = true;
        currencyRingsActive = true;
        coinFlocks.add(duffy);
    }

    public void forgetUserCharmFocus() {
        focusUserCharm = null;
    }

    public void forgetUserItemFocus() {
        focusUserItem = null;
    }

    /**
     * Get-or-create by id. A new definition starts with an empty name, white fx color, seed 1,
     * scale 1 and no images, until extractCharmData fills it.
     */
    public CharmBase getCharmBase(int key) {
        if (charmBaseMaster.containsKey(key)) {
            return charmBaseMaster.get(key);
        }
        CharmBase cb = new CharmBase();
        cb.id = key;
        charmBaseMaster.put(key,cb);
        return cb;
    }

    public boolean getCollectionDrilldownCharmValor() {
        return collectionDrilldownCharmValor;
    }

    public int getCollectionDrilldownUserId() { return collectionDrilldownUserId; }

    public SpinType getCurrentShopSpinType() {
        return currentShopSpinType;
    }

    /**
     * Re-derives the wheel from the spin type on every call, with DEV using the regular wheel. It
     * returns null while the matching wheel has not been extracted.
     */
    public ShopRewardWheel getCurrentWheel() {
        switch (currentShopSpinType) {
            case DAILY_BASIC:
                currentWheel = regularRewardWheel;
                break;
            case DAILY_VIP:
                currentWheel = vipRewardWheel;
                break;
            case DEV:
                currentWheel = regularRewardWheel;
                break;
        }
        return currentWheel;
    }

    public List<ShopMachine> getFeaturedShopMachines() {
        return featuredShopMachines;
    }

    public CharmBase getFocusCharmBase() {
        return focusCharmBase;
    }

    public UserCG getFocusGiftCapsuleUser() {
        return focusGiftCapsuleUser;
    }

    public ItemBase getFocusItemBase() {
        return focusItemBase;
    }

    public ShopMachine getFocusShopMachine() {
        return focusShopMachine;
    }

    private ShopMachine focusShopMachine;

    public UserCG getFocusUserAchievements() {
        return focusUserAchievements;
    }

    private UserCG focusUserAchievements;

    public UserCapsule getFocusUserCapsule() {
        return focusUserCapsule;
    }

    public UserCharm getFocusUserCharm() {
        return focusUserCharm;
    }

    public UserItem getFocusUserItem() {
        return focusUserItem;
    }

    public boolean getGiftCapsuleQueueExists() {
        return giftCapsuleQueueExists;
    }

    /**
     * Looks up the user's client lists, creating an empty entry when the user has none, and
     * returns the main charm's highlight item. It returns null when there is no main charm or no
     * highlight.
     */
    public ItemBase getHighlightItem(UserCG uCG) {
        UserCharmClientLists uccl = engine.storeManager.getUserCharmClientLists(uCG.id);
        if (uccl != null) {
            if (uccl.mainCharm != null && uccl.mainCharm.highlightItemBase != null) {
                return uccl.mainCharm.highlightItemBase;
            }
        }
        return null;
    }

    public ItemBase getItemBase(int key) {
        if (itemBaseMaster.containsKey(key)) {
            return itemBaseMaster.get(key);
        }
        ItemBase it = new ItemBase();
        it.id = key;
        itemBaseMaster.put(key,it);
        return it;
    }

    /**
     * Steps forward through the viewer's sorted top charms, treating the focused charm's
     * order_id_reg as its index there. It requires a focused charm and returns null at the end.
     * For example, with five top charms, order 3 yields index 4 and order 4 yields null.
     */
    public UserCharm getNextUserCharm() {
        UserCharmClientLists ucl = userCharmClientlists.get(engine.initializer.getSelf().id);
        if (ucl == null) {
            return null;
        }
        if (focusUserCharm.order_id_reg >= ucl.getTopCharms().size() - 1) {
            return null;
        }
        UserCharm ret = ucl.getTopCharms().get(focusUserCharm.order_id_reg + 1);
        if (ret != null) {
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Item counterpart of getNextUserCharm: order_id_reg is used as the index into the viewer's
     * top items, and null is returned past the last one.
     */
    public UserItem getNextUserItem() {
        UserItemClientLists uil = userItemClientlists.get(engine.initializer.getSelf().id);
        if (uil == null) {
            return null;
        }
        if (focusUserItem.order_id_reg >= uil.getTopItems().size() - 1) {
            return null;
        }
        UserItem ret = uil.getTopItems().get(focusUserItem.order_id_reg + 1);
        if (ret != null) {
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Steps backward using order_id_reg as the index into the top charms, returning null at order
     * 0 or below.
     */
    public UserCharm getPreviousUserCharm() {
        UserCharmClientLists ucl = userCharmClientlists.get(engine.initializer.getSelf().id);
        if (ucl == null) {
            return null;
        }
        if (focusUserCharm.order_id_reg <= 0) {
            return null;
        }
        UserCharm ret = ucl.getTopCharms().get(focusUserCharm.order_id_reg - 1);
        if (ret != null) {
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Steps backward through the viewer's top items the same way, returning null at order 0 or
     * below.
     */
    public UserItem getPreviousUserItem() {
        UserItemClientLists uil = userItemClientlists.get(engine.initializer.getSelf().id);
        if (uil == null) {
            return null;
        }
        if (focusUserItem.order_id_reg <= 0) {
            return null;
        }
        UserItem ret = uil.getTopItems().get(focusUserItem.order_id_reg - 1);
        if (ret != null) {
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Get-or-create by rarity. With auto set and the map still empty, rarity icon paths are
     * requested from the server. The placeholder inserted right after makes the map non-empty, so
     * later misses do not request again. The response reaches extractRarityIconPaths, which
     * attaches images to these same wrappers.
     */
    public RarityIconWrapper getRarityIcon(int rarity, boolean auto) {
        if (rarityIconWrappers.containsKey(rarity)) {
            return  rarityIconWrappers.get(rarity);
        }
        if (rarityIconWrappers.size() < 1 && auto) {
            engine.netManager.getRarityIconPaths();
        }
        RarityIconWrapper ric = new RarityIconWrapper(rarity);
        rarityIconWrappers.put(rarity,ric);
        return ric;
    }

    /**
     * Get-or-create by id. The full image and the thumbnail are attached later by
     * extractCustomizableAsset and by the asset cacher checks.
     */
    public ShopBgAssetWrapper getShopBgAsset(int id) {
        if (shopBgAssetWrappers.containsKey(id)) {
            return  shopBgAssetWrappers.get(id);
        }
        ShopBgAssetWrapper ss = new ShopBgAssetWrapper(id);
        shopBgAssetWrappers.put(id,ss);
        return ss;
    }

    /**
     * Same get-or-create scheme as getRarityIcon: an empty map with auto set triggers one card
     * path request, answered by extractCardAssetPaths.
     */
    public ShopCardWrapper getShopCard(int rarity, boolean auto) {
        if (shopCardWrappers.containsKey(rarity)) {
            return  shopCardWrappers.get(rarity);
        }
        if (shopCardWrappers.size() < 1 && auto) {
            engine.netManager.getShopCardPaths();
        }
        ShopCardWrapper scw = new ShopCardWrapper(rarity);
        shopCardWrappers.put(rarity,scw);
        return scw;
    }

    /**
     * putIfAbsent followed by get means that if two callers race, both receive the single instance
     * stored in the map, and the losing construction is discarded.
     */
    public ShopMachine getShopMachine(int id) {
        if (!shopMachines.containsKey(id)) {
            ShopMachine sm = new ShopMachine(engine,id);
            shopMachines.putIfAbsent(id, sm);
        }
        return shopMachines.get(id);
    }

    public ShopPlatformAssetWrapper getShopPlatformAsset(int id) {
        if (shopPlatformAssetWrappers.containsKey(id)) {
            return  shopPlatformAssetWrappers.get(id);
        }
        ShopPlatformAssetWrapper sa = new ShopPlatformAssetWrapper(id);
        shopPlatformAssetWrappers.put(id,sa);
        return sa;
    }

    public ShopRewardWheel getShopRewardWheel(int id) {
        if (!shopRewardWheels.containsKey(id)) {
            ShopRewardWheel sm = new ShopRewardWheel(engine,id);
            shopRewardWheels.putIfAbsent(id, sm);
        }
        return shopRewardWheels.get(id);
    }

    public UserCapsule getStackedGiftCapsule() {
        return stackedGiftCapsule;
    }

    /**
     * Ids below 1 get a new, uncached object on every call; real ids are created once and then
     * reused.
     */
    public UserCapsule getUserCapsule(long id) {
        if (id < 1) {
            UserCapsule ss = new UserCapsule(id);
            return ss;
        }
        if (!userCapsulesMaster.containsKey(id)) {
            UserCapsule ss = new UserCapsule(id);
            userCapsulesMaster.put(id,ss);
        }
        return userCapsulesMaster.get(id);
    }

    /**
     * Creates the entry when absent before reading it back, so the per-user lists persist for the
     * life of the maps.
     */
    public UserCharmClientLists getUserCharmClientLists(int uid) {
        if (!userCharmClientlists.containsKey(uid)) {
            UserCharmClientLists ucl = new UserCharmClientLists(engine, uid);
            userCharmClientlists.put(uid, ucl);
        }
        return userCharmClientlists.get(uid);
    }

    public int getUserCharmItemsTableUserId() {
        return userCharmItemsTableUserId;
    }

    public int getUserHardCurrencyCount() {
        return userHardCurrencyCount;
    }

    /**
     * Get-or-create per user, as for charm lists.
     */
    public UserItemClientLists getUserItemClientLists(int uid) {
        if (!userItemClientlists.containsKey(uid)) {
            UserItemClientLists ucl = new UserItemClientLists(engine, uid);
            userItemClientlists.put(uid, ucl);
        }
        return userItemClientlists.get(uid);
    }

    public List<UserCapsule> getUserSlotCapsules() {
        return userCapsuleSlotList;
    }


    public int getUserSoftCurrencyCount() {
        return userSoftCurrencyCount;
    }

    /**
     * Same lookup as getHighlightItem, reduced to whether a highlight item exists; it also creates
     * an empty entry for an unknown user.
     */
    public boolean hasHighlightItem(UserCG uCG) {
        UserCharmClientLists uccl = engine.storeManager.getUserCharmClientLists(uCG.id);
        if (uccl != null) {
            if (uccl.mainCharm != null && uccl.mainCharm.highlightItemBase != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets both stored totals and the spin type, and creates every map, list and the price
     * formatter. Calling it again discards all cached definitions, lists and wrappers. Ring
     * visibility flags and the ring pair are not touched here.
     */
    public void init() {
        userSoftCurrencyCount = 0;
        userHardCurrencyCount = 0;
        currentShopSpinType = SpinType.DAILY_BASIC;
        userCapsulesMaster = new ConcurrentHashMap<Long, UserCapsule>();
        storeItemsByGpSku = new ConcurrentHashMap<String, StorePurchasable>();
        storeItems = new ConcurrentHashMap<Integer, StorePurchasable>();
        shopMachines = new ConcurrentHashMap<Integer, ShopMachine>();
        shopRewardWheels = new ConcurrentHashMap<Integer, ShopRewardWheel>();
        charmBaseMaster = new ConcurrentHashMap<Integer, CharmBase>();
        itemBaseMaster = new ConcurrentHashMap<Integer, ItemBase>();
        storeItemsList = new ArrayList<StorePurchasable>();
        featuredShopMachines = new ArrayList<ShopMachine>();
        featuredShopRewardWheels = new ArrayList<ShopRewardWheel>();
        userCapsuleSlotList = new ArrayList<UserCapsule>();
        coinFlocks = new ArrayList<CoinFlock>();
        coinFlocksToRemove = new ArrayList<CoinFlock>();
        userCharmClientlists = new ConcurrentHashMap<Integer, UserCharmClientLists>();
        userItemClientlists = new ConcurrentHashMap<Integer,UserItemClientLists>();
        rarityIconWrappers = new ConcurrentHashMap<Integer,RarityIconWrapper>();
        shopCardWrappers = new ConcurrentHashMap<Integer,ShopCardWrapper>();
        wobbleTweenAge = 0.0f;
        wobbleTweenIntensity = 1.0f;
        shopBgAssetWrappers = new ConcurrentHashMap<Integer,ShopBgAssetWrapper>();
        shopPlatformAssetWrappers = new ConcurrentHashMap<Integer,ShopPlatformAssetWrapper>();
        internalPurchasables = new ConcurrentHashMap<Integer, InternalCurrencyPurchasableWrapper>();
        featuredInternalPurchasables = new ArrayList<InternalCurrencyPurchasableWrapper>();
        decimalFormatter = new DecimalFormat("###,###,###.##");
    }

    /**
     * Creates the ring pair with white text. It must run before anything sizes, draws or snaps the
     * rings.
     */
    public void initAssetStuff() {
        currencyRingPair = new CurrencyRingPair(engine);
        currencyRingPair.setFontWhite();
    }

    /**
     * Gift target modes. The two setters keep them mutually exclusive; both are false until one
     * setter runs.
     */
    boolean giftItemMode;
    boolean giftOrbMode;

    public boolean isGiftItemMode() {
        return giftItemMode;
    }

    public boolean isGiftOrbMode() {
        return giftOrbMode;
    }

    /**
     * Handles a machine's gift cost and assets, keyed by machId. The cost is overwritten on every
     * call, but the capsule, background and popup images are each created once. The background and
     * popup are loaded only for non-empty paths. While the background path is empty,
     * extractCapsules keeps requesting this information.
     */
    public void onCapsuleGiftCostAndAssetReceived(ISFSObject resObj) {
        if (resObj.containsKey("hardCurCost")) {
            int cost = resObj.getInt("hardCurCost");
            String smallAssetPath = resObj.getUtfString("gftOrbAsst");
            ShopMachine sm = getShopMachine(resObj.getInt("machId"));
            sm.giftHardCurCost = cost;
            if (sm.shopCapsuleImage == null) {
                ShopCapsuleImage scc = new ShopCapsuleImage(engine);
                scc.setImageName(smallAssetPath);
                engine.assetCacher.loadCachableAsset(smallAssetPath,scc);
                sm.shopCapsuleImage = scc;
            }
            String assetPathBg = resObj.getUtfString("bgAsset");
            if (assetPathBg == null) {
                assetPathBg = "";
            }
            if (sm.shopMachineBg == null && assetPathBg.length() > 0) {
                GenericCacheableImage gin = new GenericCacheableImage(engine);
                gin.setImageName(assetPathBg);
                engine.assetCacher.loadCachableAsset(assetPathBg,gin);
                sm.shopMachineBg = gin;
            }
            String popupPath = resObj.getUtfString("popAsset");
            if (popupPath == null) {
                popupPath = "";
            }
            if (sm.shopMachinePopup == null && popupPath.length() > 0) {
                GenericCacheableImage gin = new GenericCacheableImage(engine);
                gin.setImageName(popupPath);
                engine.assetCacher.loadCachableAsset(popupPath,gin);
                sm.shopMachinePopup = gin;
            }
        }
    }

    /**
     * The response carries no capsule id, so the cost and card range are applied to whichever
     * capsule is in focus. setFocusUserCapsule must therefore be called before the request is
     * sent. Nothing changes when hardCurCost is absent.
     */
    public void onCapsuleOpenCostReceived(ISFSObject resObj) {
        if (resObj.containsKey("hardCurCost")) {
            int cost = resObj.getInt("hardCurCost");
            int cardCountMin = resObj.getInt("cardCountMin");
            int cardCountMax = resObj.getInt("cardCountMax");
            getFocusUserCapsule().setTimedOpenCost(cost);
            getFocusUserCapsule().setCardCountMin(cardCountMin);
            getFocusUserCapsule().setCardCountMax(cardCountMax);
        }
    }

    /**
     * Wheels are extracted before the server's daily flags are applied, so the button update sees
     * current wheels. The checking flag is cleared here. registerWheelSpinSlide must have been
     * called first, because the slide is used unguarded.
     */
    public void onDailyRewardsGotten(ISFSObject jsonObj) {
        boolean basicUsedUpToday = false;
        boolean vipUsedUpToday = false;
        extractRewardWheels(jsonObj);
        basicUsedUpToday = jsonObj.getBool("basicShopSpinTakenAlreadyToday");
        vipUsedUpToday = jsonObj.getBool("vipShopSpinTakenAlreadyToday");
        spinAlreadyUsedToday = basicUsedUpToday;
        spinVipAlreadyUsedToday = vipUsedUpToday;
        dailyRewardsBeingCheckedFor = false;
        slideRewardWheel.updateSpinButtons();
    }

    /**
     * Ignores duplicates, so a flock that reports more than once adds its amount to the display
     * only once.
     */
    public void onFlockDone(CoinFlock duffy) {
        if (!coinFlocksToRemove.contains(duffy)) {
            coinFlocksToRemove.add(duffy);
        }
    }

    /**
     * Routes one billing inventory entry by type: subscriptions go to a server check, other
     * products to pre-consumption.
     */
    public void onFoundInventoryItemGooglePlay(String sku, String devPayload, String orderId, boolean is_subscription, boolean is_prod, String purchaseToken) {
        SmartLog.logMethod();
        SmartLog.log("sku: " + sku);
        SmartLog.log("devPayload: " + devPayload);
        SmartLog.log("orderId: " + orderId);
        SmartLog.log("isSub: " + is_subscription);
        SmartLog.log("is_prod: " + is_prod);
        // the purchase token itself is not written to the log
        SmartLog.log("token: " + (purchaseToken != null ? "<redacted>" : "null"));
        if (is_subscription) {
            SmartLog.log("StoreManager onFoundInventoryItemGooglePlay subscription found");
            onFoundSubscriptionGooglePlay(sku, devPayload, orderId, purchaseToken);
        } else {
            SmartLog.log("StoreManager onFoundInventoryItemGooglePlay product found! need to consume!!");
            engine.netManager.preConsumeGpProduct(sku, devPayload, orderId, purchaseToken);
        }
    }

    /**
     * The mode flags are set first, and the hover fragment opens outside the try. A malformed
     * response is therefore logged but still opens the animation in gesture mode. On success, the
     * gained and total valor are stored for the animation, the gestured charm's valor is updated,
     * the profile and focus fragments are reopened, and definitions are merged.
     */
    public void onGestureResult(ISFSObject resObj) {
        try {
            charmHoverFragGestureMode = true;
            charmHoverFragItemMode = false;
            charmHoverFragGiftMode = false;
            int newValor = resObj.getInt("newValor");
            int valorGained = resObj.getInt("valorGained");
            engine.storeManager.gainedValorForAnim = valorGained;
            engine.storeManager.totalValorForAnim = newValor;
            int charmId = resObj.getInt("charmGestId");
            int uid = resObj.getInt("charmGestUid");
            UserCharmClientLists uccl = engine.storeManager.getUserCharmClientLists(uid);
            UserCharm uc = uccl.getCharm(charmId);
            uc.valor = newValor;
            engine.game.reOpenFragmentIfOpen(EngineController.FragmentStateType.PROFILE);
            engine.game.reOpenFragmentIfOpen(EngineController.FragmentStateType.USER_CHARM_FOCUS);
            extractCharmData(resObj);
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        engine.game.openFragment(EngineController.FragmentStateType.CHARM_HOVER_ANIM,false);
    }

    /**
     * Sends the purchasable saved by setIntendedPurchase to billing. Exceptions, including one
     * from an unset purchase, are logged.
     */
    public void onGiftIntentRegisterred() {
        try {
            attemptPurchase(intendedPurchase);
        } catch (Exception e) {
            SmartLog.logError("StoreManager error", e);
        }
    }

    /*
    **
    ** INTERNAL PURCHASABLE RECIEVED
    **
   */

    public void onInternalPurchasablesReceieved(ISFSObject resObj) {
        SmartLog.log("StoreManager onInternalPurchasablesReceieved: " + resObj.getDump());
        List<InternalCurrencyPurchasableWrapper> list = new ArrayList<InternalCurrencyPurchasableWrapper>();
        for (int i = 0; i < 100; i++) {
            if (resObj.containsKey("int_pchsbl_id_" + i)) {
                String name = resObj.getUtfString("int_pchsbl_name_" + i);
                int id = resObj.getInt("int_pchsbl_id_" + i);
                String assetPath = resObj.getUtfString("int_pchsbl_pth_" + i);
                String desc = resObj.getUtfString("int_pchsbl_desc_" + i);
                int hard_cost = resObj.getInt("int_pchsbl_hcc_" + i);
                int soft_cost = resObj.getInt("int_pchsbl_scc_" + i);
                int hard_reward = resObj.getInt("int_pchsbl_hcr_" + i);
                int soft_reward = resObj.getInt("int_pchsbl_scr_" + i);
                int featuredOrder =resObj.getInt("int_pchsbl_ordid_" + i);
                InternalCurrencyPurchasableWrapper icw = getInternalPurchasable(id);
                icw.assetPath = assetPath;
                icw.description = desc;
                icw.name = name;
                icw.hard_cur_cost = hard_cost;
                icw.soft_cur_cost = soft_cost;
                icw.hard_cur_reward = hard_reward;
                icw.soft_cur_reward = soft_reward;
                icw.featured_order = featuredOrder - 1;
                if (icw.image == null && assetPath.length() > 0) {
                    GenericCacheableImage gin = new GenericCacheableImage(engine);
                    gin.setImageName(assetPath);
                    engine.assetCacher.loadCachableAsset(assetPath,gin);
                    icw.image = gin;
                }
                if (featuredOrder > 0 && !featuredInternalPurchasables.contains(icw)) {
                    featuredInternalPurchasables.add(icw);
                }
                list.add(icw);
            } else {
                break;
            }
        }
        String view = resObj.getUtfString("view");
        if (view.equals("shop_soft")) {
            engine.game.onShopInternalProductsReceived(list);
        }
    }

    /**
     * Schedules the room animation for an item gift. It is ignored outside a room, for any id
     * below 1, or when either user is unknown locally. Both users' action times are bumped, the
     * item's tiny stage image is checked for download, and the animation is queued on the
     * recipient.
     */
    public void onItemGiftedInRoom(ISFSObject resObj) {
        if (engine.roomManager.getCurrentRoom() == null) {
            return;
        }
        SmartLog.log("*****ITEM GIFTED IN ROOM EFFECT******");
        int uidItm = resObj.getInt("uidItm");
        int uidFrm = resObj.getInt("uidFrm");
        int itmId = resObj.getInt("itmId");
        if (uidItm < 1 || uidFrm < 1 || itmId < 1) {
            return;
        }
        UserCG userItm = engine.initializer.getUser(uidItm);
        UserCG userFrm = engine.initializer.getUser(uidFrm);
        ItemBase item = engine.storeManager.getItemBase(itmId);

        if (userItm == null || userFrm == null || item == null) {
            return;
        }

        userItm.setLastActionTime(System.currentTimeMillis());
        userFrm.setLastActionTime(System.currentTimeMillis());
        engine.assetCacher.checkItemFullTinyStageDownloaded(item);
        userItm.scheduleItemGiftedAnim(item, userFrm);
    }

    /**
     * Unpacks the received-gift details and hands them to the item manager; a missing key is
     * logged and nothing is forwarded.
     */
    public void onItemGiftedRecievedResule(ISFSObject resObj) {
        try {
            int chrmId = resObj.getInt("chrmId");
            int itmId = resObj.getInt("itmId");
            int chrmItmId = resObj.getInt("chrmItmId");
            int uidGft = resObj.getInt("uidGft");
            String gftMsg = resObj.getUtfString("gftMsg");
            String itemName = resObj.getUtfString("itmNm");
            String charm_name = resObj.getUtfString("chrmName");
            int valGained = resObj.getInt("valGained");
            int expGained = resObj.getInt("expGained");

            engine.itemManager.onCharmItemGiftReceived(chrmId,itmId,chrmItmId,uidGft,itemName,gftMsg,valGained,expGained,charm_name);
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    /**
     * Confirms an item gift: the sound and an optional message always play. When a charm is
     * included, gift mode is set, the gained and total valor and exp are stored for the animation,
     * and the recipient's charm takes the new valor. The item focus view is closed, the charm is
     * focused, and the hover animation opens with the item swirling. Unlike onItemUsedResult, the
     * charm's highlight is not changed here.
     */
    public void onItemGiftedResult(ISFSObject resObj) {
        engine.game.assetProvider.playSound(engine.game.assetProvider.correctChoice,1.0f);
        if (resObj.containsKey("msg")) {
            String msg = resObj.getUtfString("msg");
            engine.alertManager.alert(msg);
        }
        if (resObj.containsKey("chrmId")) {
            charmHoverFragGestureMode = false;
            charmHoverFragItemMode = false;
            charmHoverFragGiftMode = true;
            int newValor = resObj.getInt("newValor");
            int valorGained = resObj.getInt("valorGained");
            engine.storeManager.gainedValorForAnim = valorGained;
            engine.storeManager.totalValorForAnim = newValor;

            int newExp = resObj.getInt("newExp");
            int expGained = resObj.getInt("expGained");
            engine.storeManager.gainedExpForAnim = expGained;
            engine.storeManager.totalExpForAnim = newExp;

            SmartLog.log("StoreManager onItemGiftedResult valorGained: " + valorGained);
            int charmId = resObj.getInt("chrmId");
            int itemId = resObj.getInt("itmId");
            int uid = resObj.getInt("rcptUsrId");

            UserCharmClientLists uccl = engine.storeManager.getUserCharmClientLists(uid);
            UserCharm uc = uccl.getCharm(charmId);
            uc.valor = newValor;
            ItemBase itemBase = getItemBase(itemId);
            engine.assetCacher.checkItemFullDownloaded(itemBase);
            engine.game.closeFragment(EngineController.FragmentStateType.USER_ITEM_FOCUS);
            engine.storeManager.setFocusCharmBase(uc.getCharmBase());
            engine.storeManager.setFocusUserCharm(uc);
            engine.itemManager.setItemJustGifted(itemBase);
            engine.game.openFragment(EngineController.FragmentStateType.CHARM_HOVER_ANIM, false);
            engine.game.swirlHilightItemAroundCharm();
        }
    }

    /**
     * Sets the highlight item on one of the viewer's own charms, checks its full image, and
     * refetches the charm's focus info. If that charm is not the viewer's main charm and the last
     * highlight from a gift was within 120000 ms, which is two minutes, a hint suggests making it
     * main.
     */
    public void onItemHilightedResult(ISFSObject resObj) {
        if (resObj.containsKey("msg")) {
            String msg = resObj.getUtfString("msg");
            engine.alertManager.alert(msg);
        }
        if (resObj.containsKey("chrmId")) {
            int charmId = resObj.getInt("chrmId");
            int itemId = resObj.getInt("itmId");
            UserCharmClientLists uccl = engine.storeManager.getUserCharmClientLists(engine.initializer.getSelf().id);
            UserCharm uc = uccl.getCharm(charmId);
            uc.highlightItemId = itemId;
            ItemBase itemBase = getItemBase(itemId);
            uc.highlightItemBase = itemBase;
            engine.assetCacher.checkItemFullDownloaded(itemBase);
            engine.netManager.getUserFocusCharmInfo(uc);
            try {
                if (engine.initializer.getSelf().mainCharmId != charmId && engine.itemManager.lastHighlightFromGiftTime > System.currentTimeMillis() - 120000) {
                    engine.alertManager.alert("Item highlighted, set " + uc.getName() + " as main charm to show in room!");
                }
            } catch (Exception e) {
                SmartLog.logError(e);
            }
        }
    }

    /**
     * Applies an item used on one of the viewer's own charms: item mode, animation values, new
     * valor, and the item as highlight. The item focus view is closed, the charm table is pointed
     * at the viewer, the charm is focused, and the hover animation opens with the item swirling.
     */
    public void onItemUsedResult(ISFSObject resObj) {
        engine.game.assetProvider.playSound(engine.game.assetProvider.correctChoice,1.0f);
        if (resObj.containsKey("msg")) {
            String msg = resObj.getUtfString("msg");
            engine.alertManager.alert(msg);
        }
        if (resObj.containsKey("chrmId")) {
            charmHoverFragGestureMode = false;
            charmHoverFragItemMode = true;
            charmHoverFragGiftMode = false;
            int newValor = resObj.getInt("newValor");
            int valorGained = resObj.getInt("valorGained");
            engine.storeManager.gainedValorForAnim = valorGained;
            engine.storeManager.totalValorForAnim = newValor;
            int newExp = resObj.getInt("newExp");
            int expGained = resObj.getInt("expGained");
            engine.storeManager.gainedExpForAnim = expGained;
            engine.storeManager.totalExpForAnim = newExp;
            SmartLog.log("StoreManager onItemUsedResult valorGained: " + valorGained);
            int charmId = resObj.getInt("chrmId");
            int itemId = resObj.getInt("itmId");
            UserCharmClientLists uccl = engine.storeManager.getUserCharmClientLists(engine.initializer.getSelf().id);
            UserCharm uc = uccl.getCharm(charmId);
            uc.valor = newValor;
            uc.highlightItemId = itemId;
            ItemBase itemBase = getItemBase(itemId);
            uc.highlightItemBase = itemBase;
            engine.assetCacher.checkItemFullDownloaded(itemBase);
            engine.game.closeFragment(EngineController.FragmentStateType.USER_ITEM_FOCUS);
            engine.storeManager.setUserCharmItemsTableUserId(engine.initializer.getSelf().id);
            engine.storeManager.setFocusCharmBase(uc.getCharmBase());
            engine.storeManager.setFocusUserCharm(uc);
            engine.game.openFragment(EngineController.FragmentStateType.CHARM_HOVER_ANIM, false);
            engine.game.swirlHilightItemAroundCharm();
        }
    }

    /**
     * Billing results can arrive off the libGDX render thread. postRunnable defers the work to the
     * render thread before the next frame, so the prices and UI are updated there.
     */
    public void onPricesFound(final ArrayList<PriceGpSkuWrapper> prices) {
        Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                doOnPricesFound(prices);
                            } catch (Exception e) {
                                SmartLog.logError("",e);
                            }
                        }
                    });


    }

    /*
    **
    ** PURCHASABLES RECIEVED
    **
    */

    public void onPurchasablesReceieved(ISFSObject resObj) {
        SmartLog.log("StoreManager onPurchasablesReceieved: " + resObj.getDump());
        List<StorePurchasable> list = new ArrayList<StorePurchasable>();
        ArrayList<String> skus = new ArrayList<String>();
        for (int i = 0; i < 100; i++) {
            if (resObj.containsKey("st_pchsbl_id_" + i)) {
                String name = resObj.getUtfString("st_pchsbl_name_" + i);
                int id = resObj.getInt("st_pchsbl_id_" + i);
                String sku = resObj.getUtfString("st_pchsbl_gp_sku_" + i);
                String billingPeriod = resObj.getUtfString("st_pchsbl_bil_prd_" + i);
                String description = resObj.getUtfString("st_pchsbl_desc_" + i);
                boolean isSub = false;
                if (resObj.containsKey("st_pchsbl_is_sub_" + i)) {
                    isSub = resObj.getBool("st_pchsbl_is_sub_" + i);
                }
                boolean isProduct = resObj.getBool("st_pchsbl_is_prod_" + i);
                boolean hardCurrency = false;
                boolean softCurrency = false;

                if (resObj.containsKey("st_pchsbl_hardcur_" + i)) {
                    hardCurrency = resObj.getBool("st_pchsbl_hardcur_" + i);
                }

                if (resObj.containsKey("st_pchsbl_softcur_" + i)) {
                    softCurrency = resObj.getBool("st_pchsbl_softcur_" + i);
                }

                StorePurchasable sp = getStorePurchasable(id);
                sp.init(name, isProduct, isSub, sku);
                sp.billingPeriod = billingPeriod;
                sp.description = description;
                sp.is_hard_currency = hardCurrency;
                sp.is_soft_currency = softCurrency;
                String assetPath = resObj.getUtfString("st_pchsbl_asset_path_" + i);
                if (assetPath == null) {
                    assetPath = "";
                }
                if (sp.image == null && assetPath.length() > 0) {
                    GenericCacheableImage gin = new GenericCacheableImage(engine);
                    gin.setImageName(assetPath);
                    engine.assetCacher.loadCachableAsset(assetPath,gin);
                    sp.image = gin;
                }
                sp.orderId = i;
                storeItemsByGpSku.put(sku,sp);
                skus.add(sku);
                list.add(sp);
            } else {
                break;
            }
        }
        String view = resObj.getUtfString("view");
        if (view.equals("vip_pop")) {
            if (resObj.containsKey("icon_path")) {
                String path = resObj.getUtfString("icon_path");
                // The badge is shared by both VIP views and created only once, so the first icon
                // path received is the one kept.
                if (vipPopupBadge == null) {
                    vipPopupBadge = new VipBadgeImage(engine);
                    vipPopupBadge.setImageName(path);
                    engine.assetCacher.loadVipBadgeImage(path,vipPopupBadge);
                }
            }
            engine.game.onVipPopupItemsReceived(list,vipPopupBadge);
            engine.actionResolver.getSkuPrices("subs",skus);
        } else if (view.equals("vip_gift")) {
            if (resObj.containsKey("icon_path")) {
                String path = resObj.getUtfString("icon_path");
                if (vipPopupBadge == null) {
                    vipPopupBadge = new VipBadgeImage(engine);
                    vipPopupBadge.setImageName(path);
                    engine.assetCacher.loadVipBadgeImage(path,vipPopupBadge);
                }
            }
            engine.game.onVipGiftPopupItemsReceived(list,vipPopupBadge);
            engine.actionResolver.getSkuPrices("inapp",skus);
        } else if (view.equals("shop_hard") || view.equals("shop_soft")) {
            engine.game.onShopCurrencyProductsReceived(list);
            engine.actionResolver.getSkuPrices("inapp",skus);
        }
    }

    /**
     * Routes a search response by which user key it carries. notify is false so the lists go to
     * the search callbacks rather than the collection callbacks.
     */
    public void onSearchedCharmsResult(ISFSObject resObj) {
        if (resObj.containsKey("uid_chrm")) {
            extractCharmData(resObj);
            List<UserCharm> ucList = extractUserCharmList(resObj,false);
            engine.game.onSearchedCharmsFound(ucList);
        } else if (resObj.containsKey("uid_itm")) {
            extractItemData(resObj);
            List<UserItem> uiList = extractUserItemList(resObj,false);
            engine.game.onSearchedItemsFound(uiList);
        }
    }

    /**
     * Three independent stages, each guarded, so one failing does not skip the others: focus charm
     * details, the user's metrics, and the chest items. The metrics need the user to be known
     * locally; otherwise the exception is logged. The achievements banner loads once. The
     * used-items list is replaced on every call and emptied when no charm list is sent, and the
     * game is notified at the end.
     */
    public void onShopAchievementsReceived(ISFSObject resObj) {
        try {
            engine.storeManager.extractFromUserCharmFocusInfo(resObj);
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        try {
            int uid = resObj.getInt("uidMtrcs");
            UserCG uCG = engine.initializer.getUser(uid);
            uCG.metricTotalCharms = resObj.getInt("ttlChrms");
            uCG.metricTotalLevel = resObj.getInt("ttlLvl");
            uCG.metricTotalValor = resObj.getInt("ttlVlr");
            uCG.metricGiftsItemsReceived = resObj.getInt("ttlGfts");
            uCG.metricTotalItems = resObj.getInt("ttlItmsAll");
            uCG.metricUniqueItems = resObj.getInt("ttlItmsUnq");
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        if (resObj.containsKey("shpBnrAch")) {
            String path = resObj.getUtfString("shpBnrAch");
            if (shopBannerAchievementsImage == null) {
                shopBannerAchievementsImage = new GenericCacheableImage(engine);
                shopBannerAchievementsImage.setImageName(path);
                engine.assetCacher.loadCachableAsset(path,shopBannerAchievementsImage);
            }
        }
        if (resObj.containsKey("uid_chrm")) {
            lastItemsUsedAchievements = extractCharmItemList(resObj);
            for (CharmItem ci : lastItemsUsedAchievements) {
                engine.assetCacher.checkItemFullTinyStageDownloaded(ci.getItemBase());
            }
        } else {
            lastItemsUsedAchievements = new ArrayList<CharmItem>();
        }
        engine.game.onAchievementsRefreshed();

    }

    /**
     * Order matters: totals first, then machines, then capsules, which look up machines by id.
     * Both banners load once; the collection banner path is read only when the top banner key is
     * present.
     */
    public void onShopOverviewInfoReceived(ISFSObject resObj) {
        extractCurrencyCount(resObj);
        extractShopMachines(resObj);
        extractCapsules(resObj);
        if (resObj.containsKey("shpBnrTp")) {
            String path = resObj.getUtfString("shpBnrTp");
            String pathCollection = resObj.getUtfString("shpBnrCllcn");
            if (shopBannerTopImage == null) {
                shopBannerTopImage = new GenericCacheableImage(engine);
                shopBannerTopImage.setImageName(path);
                engine.assetCacher.loadCachableAsset(path,shopBannerTopImage);
            }
            if (shopBannerCollectionImage == null) {
                shopBannerCollectionImage = new GenericCacheableImage(engine);
                shopBannerCollectionImage.setImageName(pathCollection);
                engine.assetCacher.loadCachableAsset(pathCollection,shopBannerCollectionImage);
            }
        }
    }

    public void onSuccessfulCapsulePlaying(ISFSObject resObj) {
        engine.game.assetProvider.playSound(engine.game.assetProvider.shopMachinePlay, 1.0f);
        engine.game.reloadShopOverviewStats();
    }

    /**
     * Alerts the reward, flies a gum flock from the screen centre and adds the amount to the
     * stored total at once. The ring display catches up when the flock lands. Video quest
     * availability is then rechecked. Errors are logged.
     */
    public void onVideoAdRewardSuccess(ISFSObject resObj) {
        try {
            int amount = resObj.getInt("softCurVidReward");
            engine.alertManager.alert("You earned " + amount + " Gum!");
            flySoftCurrencyFlock(amount,engine.width * 0.5f,engine.height * 0.5f);
            addSoftCurrencyFromSpecificAction(amount);
            engine.game.assetProvider.playSound(engine.game.assetProvider.wheelGumObtained);
            engine.netManager.checkQuestAvailability();
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    /**
     * The ad callback is moved onto the render thread before reporting to the server. Failures are
     * logged and also sent as a tracked error event.
     */
    public void onVideoAdRewarded(final String itemName, final int amountRewarded) {
        Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            engine.netManager.reportVideoAdFinished(itemName,amountRewarded);
                        } catch (Exception e) {
                            SmartLog.logError("onVideoAdRewarded", e);
                            engine.actionResolver.trackEvent("error", "onVideoAdRewarded catch-all", e.toString());
                        }
                    }
        });
    }

    /**
     * Stores both rewards for finishSpin and gives the slide its target angle.
     * registerWheelSpinSlide must have run first.
     */
    public void onWheelSpinResponse(ISFSObject resObj) {
        float degs = resObj.getFloat("degrees");
        int gumGot = resObj.getInt("softCurReward");
        int gemsGot = resObj.getInt("hardCurReward");
        softCurJustRewarded = gumGot;
        hardCurJustRewarded = gemsGot;
        slideRewardWheel.setDegreeTarget(degs);
    }

    /**
     * Marks the daily flag for the current spin type; a DEV spin marks nothing.
     */
    public void registerSpinHappened() {
        if (currentShopSpinType == SpinType.DAILY_BASIC) {
            spinAlreadyUsedToday = true;
        } else if (currentShopSpinType == SpinType.DAILY_VIP) {
            spinVipAlreadyUsedToday = true;
        }
    }

    public void registerWheelSpinSlide(SlideRewardWheel wheelSlide) {
        slideRewardWheel = wheelSlide;
    }

    /**
     * Skips begin and end entirely when nothing is showing. Otherwise it wraps the drawing in its
     * own begin and end, so the caller must not have the batch already drawing, because
     * SpriteBatch.begin throws in that case.
     */
    public void renderOverlayEffects(SpriteBatch spriteBatch, float delta) {
        if (!overlayEffectsActive && !currencyRingsActive) {
            return;
        }
        spriteBatch.begin();
        renderFlyingCoins(spriteBatch,delta);
        spriteBatch.end();
    }

    public void setAchDrilldownType(AchDrilldownType type) {
        achDrilldownType = type;
    }

    public void setCharmTableListeningCollection() {
        charmTableCollectionListening = true;
        charmTableSelectorMainListening = false;
    }

    public void setCharmTableListeningMainSelector() {
        charmTableCollectionListening = false;
        charmTableSelectorMainListening = true;
    }

    public void setCollectionDrilldownCharmValor(boolean valor) {
        collectionDrilldownCharmValor = valor;
    }

    public void setCollectionDrilldownUserId(int uid) { this.collectionDrilldownUserId = uid; }

    public void setFocusCharmBase(CharmBase cb) {
        focusCharmBase = cb;
    }

    public void setFocusCharmItem(CharmItem ci) {
        focusCharmItem = ci;
    }

    public void setFocusItemBase(ItemBase ib) {
        focusItemBase = ib;
    }

    public void setFocusShopMachine(ShopMachine sm) {
        focusShopMachine = sm;
    }

    public void setFocusUserAchievements(UserCG user) {
        focusUserAchievements = user;
    }

    public void setFocusUserCapsule(UserCapsule ss) {
        focusUserCapsule = ss;
    }

    public void setFocusUserCharm(UserCharm uc) {
        focusUserCharm = uc;
    }

    public void setFocusUserItem(UserItem ui) {
        focusUserItem = ui;
    }

    public void setGiftCapsuleQueueExists(boolean exists) {
        giftCapsuleQueueExists = exists;
    }

    /**
     * Sets item gift mode and clears orb mode.
     */
    public void setGiftItemMode() {
        giftItemMode = true;
        giftOrbMode = false;
    }

    public void setGiftOrbMode() {
        giftOrbMode = true;
        giftItemMode = false;
    }

    public void setIntendedPurchase(StorePurchasable intendedPurchase) {
        this.intendedPurchase = intendedPurchase;
    }

    public void setLatestHardCurrencyScreenDestination(float x, float y) {
        latestHardCurScreenTargetX = x;
        latestHardCurScreenTargetY = y;
    }

    public void setLatestSoftCurrencyScreenDestination(float x, float y) {
        latestSoftCurScreenTargetX = x;
        latestSoftCurScreenTargetY = y;
    }

    /**
     * A reward of 0 or below marks today's video gum as used up; any positive reward clears that
     * mark.
     */
    public void setNextVideoQuestReward(int reward) {
        nextVideoQuestReward = reward;
        if (nextVideoQuestReward > 0) {
            earnedTooMuchVideoGumToday = false;
        } else {
            earnedTooMuchVideoGumToday = true;
        }
    }

    /**
     * Also updates currentWheel and tells the slide, so registerWheelSpinSlide must have been
     * called first.
     */
    public void setSpinType(SpinType spinType) {
        currentShopSpinType = spinType;
        updateWheel();
    }

    public void setUserCharmItemsTableUserId(int uid) {
        userCharmItemsTableUserId = uid;
    }

    public void setUserHardCurrencyCount(int currencyCount) {
        userHardCurrencyCount = currencyCount;
    }

    public void setUserSoftCurrencyCount(int currencyCount) {
        userSoftCurrencyCount = currencyCount;
    }

    /**
     * Places the ring pair against the top edge. With mindim 1000 and height 1800, the pair sits
     * at x 250 and y 1550, 500 wide and 250 high, so its top edge equals the screen height.
     */
    public void sizeCurrencyRings() {
        currencyRingsSized = true;
        float w = engine.mindim * 0.50f;
        float h = engine.mindim * 0.25f;
        currencyRingPair.set(engine.mindim * 0.25f,engine.height - 0.25f * engine.mindim,w,h);
    }

    /**
     * Same type-to-wheel mapping as getCurrentWheel, followed by a redraw request to the
     * registered slide.
     */
    public void updateWheel() {
        switch (currentShopSpinType) {
            case DAILY_BASIC:
                currentWheel = regularRewardWheel;
                break;
            case DAILY_VIP:
                currentWheel = vipRewardWheel;
                break;
            case DEV:
                currentWheel = regularRewardWheel;
                break;
        }
        slideRewardWheel.updateWheel();
    }

    /**
     * Switches to orb gift mode for the chosen user and moves from the friend picker to the
     * position screen.
     */
    public void userPickedForCapsuleGift(UserCG gifteeUser) {
        setGiftOrbMode();
        focusGiftCapsuleUser = gifteeUser;
        engine.game.closeFragment(EngineController.FragmentStateType.SHOP_GIFT_FRIENDS);
        engine.game.openFragment(EngineController.FragmentStateType.SHOP_GIFT_POS, false);
    }

    /**
     * Focuses a capsule by id through getUserCapsule, so an id below 1 focuses a new, uncached
     * capsule.
     */
    public void setFocusUserCapsule(long capsuleId) {
        focusUserCapsule = getUserCapsule(capsuleId);
    }

    /**
     * Definition shared through the charm master cache and filled by extractCharmData. As an inner
     * class, each instance is tied to this manager. The images are attached through the setters
     * and read through the getters by the rest of the engine.
     */
    public class CharmBase {
        public int id;
        public String name;
        private int rarity;
        public String assetPathFull;
        public String assetPathTn;
        CharmImageFull charmImageFull;
        CharmImageFullTiny charmImageFullTiny;
        CharmImageThumbnail imgThumbnail;
        Color fxColor;
        long fxSeed;
        public float scale;
        public float YPosAboveGround;

        public CharmBase() {
            fxColor = Color.WHITE;
            fxSeed = 1l;
            scale = 1.0f;
            YPosAboveGround = 0f;
            name = "";
        }

        public Color getFxColor() {
            return fxColor;
        }

        public long getFxSeed() {
            return fxSeed;
        }

        public CharmImageFull getImageFull() {
            return charmImageFull;
        }

        public CharmImageFullTiny getImageFullTiny() {
            return charmImageFullTiny;
        }

        public CharmImageThumbnail getImageThumbnail() {
            return imgThumbnail;
        }

        public int getRarity() {
            return rarity;
        }

        /**
         * Uses libGDX Color.valueOf, which parses hex digits in RRGGBB or RRGGBBAA form,
         * optionally with a leading #. With six digits, alpha is 1.
         */
        public void setFxColor(String fxColorString) {
            fxColor = Color.valueOf(fxColorString);
        }

        public void setFxSeed(long seed) {
            fxSeed = seed;
        }

        public void setImageFull(CharmImageFull img) {
            charmImageFull = img;
        }

        public void setImageFullTiny(CharmImageFullTiny img) {
            charmImageFullTiny = img;
        }

        public void setImageThumbnail(CharmImageThumbnail img) {
            imgThumbnail = img;
        }

        public void setRarity(int rarity) {
            this.rarity = rarity;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public void setYPosAboveGround(float y) {
            YPosAboveGround = y;
        }
    }

    /**
     * Item definition shared through the item master cache and filled by extractItemData, with
     * three image slots attached through its setters.
     */
    public class ItemBase {
        public int id;
        public String name;
        private int rarity;
        public String assetPathTn;
        public String assetPathFull;
        ItemImageThumbnail imgThumbnail;
        ItemImageFull imageFull;
        GenericCacheableImage imageFullTinyStage;
        public float scale;
        public int minutes;
        public int hours;
        public int softCurGiftCost;
        public float YPosAboveGround;

        public ItemBase() {
            scale = 1.0f;
            YPosAboveGround = 0f;
            name = "";
        }

        public ItemImageFull getImageFull() {
            return imageFull;
        }

        public GenericCacheableImage getImageFullTinyStage() {
            return imageFullTinyStage;
        }

        public ItemImageThumbnail getImageThumbnail() {
            return imgThumbnail;
        }

        public int getRarity() {
            return rarity;
        }

        public void setImageFull(ItemImageFull img) {
            imageFull = img;
        }

        public void setImageFullTinyStage(GenericCacheableImage img) {
            imageFullTinyStage = img;
        }

        public void setImageThumbnail(ItemImageThumbnail img) {
            imgThumbnail = img;
        }

        /**
         * Hours are floored whole hours, so 90 minutes gives 1 and 59 gives 0.
         */
        public void setMinutes(int mins) {
            minutes = mins;
            hours = minutes / 60;
        }

        public void setRarity(int rarity) {
            this.rarity = rarity;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public void setYPosAboveGround(float y) {
            YPosAboveGround = y;
        }
    }

    /**
     * Filled field by field in onInternalPurchasablesReceieved; featured_order holds the server
     * order minus one.
     */
    public class InternalCurrencyPurchasableWrapper {
        public int id;
        public GenericCacheableImage image;

        public InternalCurrencyPurchasableWrapper(int id) {
            this.id = id;
        }

        public String assetPath;
        public String description;
        public int hard_cur_cost;
        public int soft_cur_cost;
        public int hard_cur_reward;
        public int soft_cur_reward;
        public String name;
        public int featured_order;
    }

    /**
     * The id is fixed at construction. The remaining fields are refreshed by
     * onPurchasablesReceieved, and localPrice by doOnPricesFound.
     */
    public class StorePurchasable {
        public String name;
        public String localPrice;
        public final int id;
        public GenericCacheableImage image;
        public boolean is_product;
        public boolean is_subscription;
        public String gp_sku;
        public String billingPeriod;
        public String description;
        public boolean is_hard_currency;
        public boolean is_soft_currency;
        public int orderId;

        public StorePurchasable(int id) {
            this.id = id;
        }

        public GenericCacheableImage getImage() {
            return image;
        }

        public int getOrderId() {
            return orderId;
        }

        /**
         * Clears the local price, billing period and description, so they stay empty until the
         * caller or the price query sets them again.
         */
        public void init(String name, boolean is_product, boolean is_subscription, String gp_sku) {
            this.name = name;
            this.is_product = is_product;
            this.is_subscription = is_subscription;
            this.gp_sku = gp_sku;
            localPrice = "";
            billingPeriod = "";
            description = "";
        }
    }

    /**
     * Holds the image for one rarity icon, attached later by extractRarityIconPaths.
     */
    public class RarityIconWrapper {
        public GenericCacheableImage image;
        int rarity;

        public RarityIconWrapper(int rarity) {
            this.rarity = rarity;
        }
    }

    /**
     * Background option: the full image comes from extractCustomizableAsset, and the order and
     * required valor come from extractBgAssetList.
     */
    public class ShopBgAssetWrapper {
        public GenericCacheableImage image;
        public int id;
        public int order_id;
        public int valor_required;
        public GenericCacheableImage thumbnailImage;

        public ShopBgAssetWrapper(int id) {
            this.id = id;
        }
    }

    /**
     * Card image for one rarity, attached by extractCardAssetPaths.
     */
    public class ShopCardWrapper {
        public GenericCacheableImage image;
        int rarity;

        public ShopCardWrapper(int rarity) {
            this.rarity = rarity;
        }
    }

    /**
     * Platform option, filled exactly like ShopBgAssetWrapper but from the pf_ keys and pf
     * responses.
     */
    public class ShopPlatformAssetWrapper {
        public GenericCacheableImage image;
        public int id;
        public int order_id;
        public int valor_required;
        public GenericCacheableImage thumbnailImage;

        public ShopPlatformAssetWrapper(int id) {
            this.id = id;
        }
    }

    /**
     * Slot capsule state written by extractCapsules. The open cost and card range are written by
     * onCapsuleOpenCostReceived. A slot position of -5 marks the stacked gift capsule.
     */
    public class UserCapsule {
        public long capsuleId;
        long expirationMillis;
        String expirationPretty;
        int slotPosition;
        public int rarity;
        public int machineId;
        public String assetPath;
        public ShopCapsuleImage shopCapsuleImage;
        public int hardCurTimedOpenCost;
        public int cardCountMin;
        public int cardCountMax;

        public UserCapsule(long capsuleId) {
            this.capsuleId = capsuleId;
        }

        public long getExpirationMillis() {
            return expirationMillis;
        }

        public int getSlotPosition() {
            return slotPosition;
        }

        public void setCardCountMax(int max) {
            cardCountMax = max;
        }

        public void setCardCountMin(int min) {
            cardCountMin = min;
        }

        public void setTimedOpenCost(int cost) {
            hardCurTimedOpenCost = cost;
        }
    }
}
