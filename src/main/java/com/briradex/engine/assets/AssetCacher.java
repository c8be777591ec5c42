/*
 * Queues image requests, finds each one on disk or downloads it, loads it into a libGDX
 * AssetManager as a Texture, and then hands the result to its Cacheable. The load* and
 * check*Downloaded methods build a CacheItem in FINDING state, and addCacheItem puts each one
 * alternately into cacheItems or cacheItems2. Each update() tick gives the AssetManager a time
 * budget, then runs updateCacheQueue for each non-empty list. That method does the FINDING checks
 * and starts downloads, starts Texture loads capped by the shared inFlight map, then scans the
 * list to move items forward and remove finished or failed ones. The AssetManager error listener
 * shares inFlight and both lists with that scan. initLoading must run before anything that touches
 * prefs, and it decides whether the stored asset link prefix is reused or fetched again.
 */
package com.briradex.engine.assets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.StreamUtils;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineTools;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.AvatarType;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.element.CharmImageFull;
import com.briradex.engine.ui.element.CharmImageFullTiny;
import com.briradex.engine.ui.element.CharmImageThumbnail;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.ItemImageFull;
import com.briradex.engine.ui.element.ItemImageThumbnail;
import com.briradex.engine.ui.element.PostFeatureImage;
import com.briradex.engine.ui.element.PostFeatureImageLarge;
import com.briradex.engine.ui.element.ResponseFeatureImage;
import com.briradex.engine.ui.element.ResponseFeatureImageLarge;
import com.briradex.engine.ui.element.RoomGroupFeatureImage;
import com.briradex.engine.ui.element.ThreadFeatureImage;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.briradex.engine.ui.element.VipProfBorderImage;
import com.briradex.engine.ui.element.VipProfBorderImagePop1;
import com.briradex.engine.ui.element.VipProfBorderImagePop2;
import com.briradex.engine.ui.element.VipProfBorderImagePop3;
import com.briradex.engine.ui.element.ProfBgImage;
import com.briradex.engine.ui.element.ProfPicImageLarge;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AssetCacher {

    /**
     * Only the first 12 items of a list are examined per call, by the FINDING step, by the
     * download and GL start loops and by the state scan. An item at index 12 or later waits until
     * earlier items are removed.
     */
    private static final int PROCESS_WINDOW_PER_TICK = 12;
    /**
     * The counter restarts on every startDownloadsWindow call, so this limits how many downloads
     * are launched per list per tick (up to 8 per tick across both lists), not how many are
     * running at once.
     */
    private static final int MAX_PARALLEL_DOWNLOADS = 4;
    /**
     * Compared against inFlight.size(), so the cap is shared by both lists. A slot is freed only
     * when the LOADING scan sees the texture loaded or errored, when the error listener fires, or
     * when a load call throws.
     */
    private static final int MAX_INFLIGHT_GL_LOADS = 2;   // cap GPU texture work per frame
    /**
     * Passed to assetManager.update(int), which keeps doing loading steps until this many
     * milliseconds have passed or the queue is done.
     */
    private static final int ASSET_MANAGER_BUDGET_MS = 12; // per-frame AssetManager time budget

    /**
     * Keyed by savePath, which is also the AssetManager file name. This lets the error listener
     * map a failed descriptor back to its CacheItem.
     */
    private final ConcurrentHashMap<String, CacheItem> inFlight =
            new ConcurrentHashMap<>();

    /**
     * Two queued items with the same savePath share one key, so together they count as a single
     * in-flight load.
     */
    private int countInflightGLLoads() {
        // Single source of truth: the map we insert into in startGLLoadsWindow()
        return inFlight.size();
    }

    boolean clearingAssets;

    boolean userRequestedAssetCheck; // for debug when user requests asset check

    /**
     * Root folder of every savePath. update() also searches for it in AssetManager exception
     * messages to recover the failing path.
     */
    String appPathPrefixLocal = "Drarora";
    /**
     * Refreshed by each update() that catches an exception, normalised to "" when null, and passed
     * to updateCacheQueue as errorPathFromLibGdx.
     */
    String pathFromError;
    /**
     * Reset to false at the start of each update() queue step and set to true when either list has
     * items.
     */
    public boolean isProcessing;
    /**
     * True while the AssetManager still reports queued or loading work after this tick's updates.
     */
    public boolean isLoading;
    /**
     * True when both lists were empty at the moment update() checked them.
     */
    boolean noItemsLoading;

    /**
     * A stored link younger than 15 days is reused: 15 × 24 × 60 × 60 × 1000 = 1,296,000,000 ms.
     */
    int assetLinkUpdateDays = 15;
    String assetLastLinkMillisStorageKey = "lastAsset3Millis";
    String assetLinkStorageKey = "asetLkPfx";
    /**
     * Starts as "". It is filled from prefs by initLoading or set by updateAssetLinkPrefix, which
     * assigns it even when the link is rejected for persistence.
     */
    String assetLinkPrefix;

    String defaultAssetBucketPrefix; // bucket prefix for default assets: ar/chat-live/

    String defaultCharmAssetPrefix;
    /**
     * Set before the server request is made, and nothing in this class clears it, so the request
     * is made at most once per instance.
     */
    boolean defaultCharmItemBgDownloaded;
    /**
     * These four paths stay null until onDefaultBgPfPathsReceived. Until then the downloadBase*
     * methods return null.
     */
    String defaultCharmBgPath;
    String defaultCharmPfPath;
    String defaultItemBgPath;
    String defaultItemPfPath;
    String defaultItemAssetPrefix;
    String defaultShopBgAssetPrefix;
    String defaultShopPlatformAssetPrefix;

    public AssetSheet.DynamicAsset dynamicAssetBoostSnowflake1;
    public AssetSheet.DynamicAsset dynamicAssetBoostLeaf1;
    public AssetSheet.DynamicAsset dynamicAssetBoostBlast;
    public AssetSheet.DynamicAsset dynamicAssetBoostFlower;
    public AssetSheet.DynamicAsset dynamicAssetBoostSnowflake2;
    public AssetSheet.DynamicAsset dynamicAssetAuraSmoke;
    public AssetSheet.DynamicAsset dynamicAssetAuraCircle;
    public AssetSheet.DynamicAsset dynamicAssetAuraFlame2;
    public AssetSheet.DynamicAsset dynamicAssetBoostSwipe;
    public AssetSheet.DynamicAsset dynamicAssetBoostStar;
    public AssetSheet.DynamicAsset dynamicAssetAuraPane;
    public AssetSheet.DynamicAsset dynamicAssetAuraBorder;

    /**
     * Created by the first checkBaseColorHolderExists call; later calls keep this image whatever
     * name they pass.
     */
    public GenericCacheableImage baseColorHolder;
    public AssetSheet roomAssetSheet;

    /**
     * Created once by checkLockedAssetLoaded and shared afterwards.
     */
    public GenericCacheableImage defaultLockedAssetCacheable;

    /**
     * Starts true and is cleared either by initLoading, when a stored link is reused, or by
     * updateAssetLinkPrefix, once a link arrives.
     */
    boolean cachingBlocked;

    /**
     * Names which photo slot a pending image pick is for; registerRequestingPhotoType stores one
     * value at a time.
     */
    public enum PhotoType {
        PROFILE_PIC,
        PROFILE_PIC_LG,

        THREAD_FEATURE,
        POST_FEATURE_LG,
        RESPONSE_FEATURE,
        POST_FEATURE,
        THREAD_FEATURE_LG,
        PROFILE_BG_PIC,
        CUSTOM_ROOM_MAIN,
        CUSTOM_ROOM_MAIN_LG,
        RESPONSE_FEATURE_LG,
        CUSTOM_ROOM_BG,
        CUSTOM_ROOM_BG_LG,
        CUSTOM_ROOM_ADDITIONAL_BG,
        CUSTOM_ROOM_ADDITIONAL_BG_LG,

    }

    PhotoType requestingPhotoType;

    /**
     * A pending request to open the image picker. update() services it once gallery permission is
     * granted.
     */
    boolean getLocalImageUrlRequest;

    /**
     * Keeps update() from asking for permission again on every tick while a request is pending.
     */
    boolean requestingGalleryPermissions;

    EngineController engine;

    /**
     * Set only on desktop. It selects external rather than local storage in resolveFile and
     * handleFindingState, and makes both cache size checks return at once.
     */
    public boolean external;

    /**
     * Two independent queues. Each gets its own 12-item window per tick, so up to 24 items are
     * examined per tick.
     */
    List<CacheItem> cacheItems;
    List<CacheItem> cacheItems2;

    /**
     * Either 0 or 1; addCacheItem flips it after every insert.
     */
    int nextCacherSlot;

    public AssetDownloader assetDownloader;

    /**
     * Flow: FINDING goes to LOADED, LOADING or DOWNLOADING in handleFindingState; DOWNLOADING goes
     * to LOADING when finishedDownLoading is set; LOADING items are removed once the Texture is
     * loaded or has failed.
     */
    public enum LoadState {
        FINDING,        // checks for local file existence and already loaded assets
        LOADING,        // AssetManager is loading LOCAL files; GL work allowed
        DOWNLOADING,    // network download to disk, a limited number started per tick
        LOADED
    }


    /**
     * Every key passed to load, isLoaded and unload here is a CacheItem savePath.
     */
    AssetManager assetManager;

    /**
     * Null until initLoading, so checkOldBrokenCacheSize and updateAssetLinkPrefix depend on
     * initLoading having run.
     */
    Preferences prefs;

    /**
     * Read once in initLoading. While it is true, handleFindingState skips the disk check and
     * every item is downloaded. The field is not reset after false is written to prefs, so this
     * lasts for the whole first session.
     */
    boolean firstInstall;

    /**
     * Sets up storage choice, the AssetManager and its error listener, but not prefs. Caching
     * stays blocked until a link prefix is known.
     */
    public AssetCacher(EngineController engine) {

        this.engine = engine;

        cachingBlocked = true;

        defaultAssetBucketPrefix = "ar/chat-live/";
        defaultCharmAssetPrefix = "ar/chat-base/charm/";
        defaultItemAssetPrefix = "ar/chat-base/shopItem/";
        defaultShopBgAssetPrefix = "ar/chat-base/shopBg/";
        defaultShopPlatformAssetPrefix = "ar/chat-base/shopPlatform/";

        cacheItems = new ArrayList<CacheItem>();
        cacheItems2 = new ArrayList<CacheItem>();

        nextCacherSlot = 0;

        assetLinkPrefix = "";// default link

        external = false; // default external flag

        Gdx.files.isExternalStorageAvailable();
        // Desktop always uses external storage; every other platform keeps the default local
        // storage.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
            external = true;

        FileHandleResolver resolver = new CustomFileHandleResolver();

        assetManager = new AssetManager(resolver);

        // Runs for any failed AssetManager load. The descriptor's fileName equals the savePath
        // used as the inFlight key, so it finds the item that owns the failed load.
        assetManager.setErrorListener(new AssetErrorListener() {
            @Override public void error(AssetDescriptor desc, Throwable t) {
                String name = desc != null ? desc.fileName : "<unknown>";
                SmartLog.log("AssetManager error for: " + name + " -> " + (t != null ? t.getMessage() : "null"));

                // Immediately unblock GL queue and prevent stall
                CacheItem item = inFlight.remove(name);
                // A failure for a path not in inFlight is only logged, and its queue entries are
                // left for the scan to handle.
                if (item != null) {
                    item.errorLoading = true;
                    try { assetManager.unload(name); } catch (Exception ignored) {}
                    try { item.cacheable.onErrorLoading(); } catch (Exception ignored) {}
                    // The GL slot is freed by the inFlight removal above, and the first matching
                    // entry is removed from each list so the scan does not wait on it forever.
                    removeFromQueuesByPath(name);
                }

            }
        });

        assetDownloader = new AssetDownloader(engine);

        roomAssetSheet = new AssetSheet(engine);

    }

    /**
     * Recursively adds up the lengths of files. Each subdirectory also adds its own File.length()
     * before its contents are counted. A null or non-directory argument gives 0.
     */
    public static long getFolderSize(File dir) {
        long size = 0;

        if (dir == null) {
            return 0;
        }

        if (!dir.isDirectory()) {
            return 0;
        }

        // For example, a folder holding a 100-byte file and a subfolder with a 50-byte file gives
        // 100 + subfolder.length() + 50.
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                size += file.length();
            }
            else if (file.isDirectory()) {
                size += file.length();
                size += getFolderSize(file);
            }
        }

        return size;
    }

    /**
     * Builds "up/" + the sub-directories from EngineTools for this id + the id itself.
     */
    private String getUploadPath(int id) {
        return "up/" + EngineTools.getProfPicSubDirs(id) + id;
    }

    public PhotoType getRequestingPhotoType() {
        return requestingPhotoType;
    }

    // Initial disk check and routing: already GL-loaded -> LOADED, on disk -> LOADING, else -> DOWNLOADING
    private void handleFindingState(CacheItem item) {
        if (item == null) return;

        // Object storage paths ("ar/"): strip the prefix, then set the local save path and file name.
        if (item.fileName.startsWith("ar/")) {
            item.setUsesObjectStorage(true);
            // substring(2) keeps the leading slash. "ar/chat-live/x.png" becomes
            // "/chat-live/x.png", fileNameLocal becomes "/chat-live/x.nqpng" and savePath becomes
            // "Drarora//chat-live/x.nqpng". replace swaps every ".png" or ".jpg" in the name, not
            // just the ending.
            item.fileName = item.fileName.substring(2);
            item.fileNameLocal = item.fileName.replace(".png", ".nqpng").replace(".jpg", ".nqjpg");
            item.savePath = appPathPrefixLocal + "/" + item.fileNameLocal;
        }


        // If GL already loaded this asset, ensure we don’t re-enqueue.
        Texture tex = item.cacheable.texture; // might be null on first seek
        // The rewrite above runs before these checks, so the disk check and the later AssetManager
        // key both use the rewritten savePath.
        try {
            if (tex != null && assetManager.containsAsset(tex)) {
                // The scan removes LOADED items without calling setLoaded, so the cacheable is not
                // notified again.
                item.setState(LoadState.LOADED);
                return;
            }
        } catch (Exception ignored) {}
        try {
            if (item.fileNameLocal != null && assetManager.isLoaded(item.fileNameLocal, Texture.class)) {
                item.setState(LoadState.LOADED);
                return;
            }
        } catch (Exception ignored) {}

        // Any exception from the existence check leaves exists false, which sends the item to
        // download.
        boolean exists = false;
        if (!firstInstall) {
            try {
                exists = external ? Gdx.files.external(item.savePath).exists()
                        : Gdx.files.local(item.savePath).exists();
            } catch (Exception ignored) {}
        }
        // Items moved to LOADING or DOWNLOADING here can be started later in the same
        // startDownloadsWindow or startGLLoadsWindow call.
        if (exists) {
            // START_GL: it’s on disk; hand off to AssetManager
            item.setState(LoadState.LOADING);
        } else {
            SmartLog.log("AssetCacher No item on disk: " + item.savePath);
            // DL1: no file yet → needs DOWNLOAD
            item.setState(LoadState.DOWNLOADING);
        }
    }

    /**
     * Null entries are skipped. A null or empty path removes nothing.
     */
    private static void removeFirstMatching(List<CacheItem> list, String savePath) {
        if (list == null || savePath == null || savePath.isEmpty()) return;

        // Remove only the first exact match on savePath
        for (int i = 0; i < list.size(); i++) {
            CacheItem it = list.get(i);
            if (it == null) continue;
            if (savePath.equals(it.savePath)) {
                list.remove(i);
                return; // remove ONE match only
            }
        }
    }

    /**
     * Removes at most one entry from each list.
     */
    private void removeFromQueuesByPath(String savePath) {
        if (savePath == null || savePath.isEmpty()) return;
        removeFirstMatching(cacheItems, savePath);
        removeFirstMatching(cacheItems2, savePath);
    }

    public boolean usingExternalStorage() {
        return external;
    }

    /**
     * Alternates between lists: the first item goes to list 0, the second to list 1, the third to
     * list 0 again. synchronized with update() so no insert lands while a list is being iterated.
     */
    public synchronized void addCacheItem(CacheItem cacheItem) {
        cacheItem.setWhichList(nextCacherSlot);

        if (nextCacherSlot == 0) {
            cacheItems.add(cacheItem);
            nextCacherSlot = 1;
        } else {
            cacheItems2.add(cacheItem);
            nextCacherSlot = 0;
        }
    }

    /**
     * Guarded only by the field being non-null, so the first name passed wins.
     */
    public void checkBaseColorHolderExists(String imageName) {

        if (baseColorHolder != null) {
            return;
        }

        GenericCacheableImage baseColorImage = new GenericCacheableImage(engine);

        // stores image name and queues the asset, downloading it if not cached locally
        baseColorImage.setImageName(imageName);
        loadCachableAsset(imageName, baseColorImage);

        baseColorHolder = baseColorImage;

    }

    // can call this many times with no consequences, will not load asset if it already exists
    public void checkBgFullDowloaded(StoreManager.ShopBgAssetWrapper shopBgAssetWrapper) {

        // The wrapper field is both the result and the guard. It is set right after queueing, so a
        // second call returns before a new item is queued.
        if (shopBgAssetWrapper.image != null) {
            return;
        }
        // For id 7 this gives "ar/chat-base/shopBg/7.jpg". Because of the "ar/" prefix,
        // handleFindingState turns it into savePath "Drarora//chat-base/shopBg/7.nqjpg".
        String bgImageName = defaultShopBgAssetPrefix + shopBgAssetWrapper.id + ".jpg";

        GenericCacheableImage bgImage = new GenericCacheableImage(engine);

        // stores image name and queues the asset, downloading it if not cached locally
        bgImage.setImageName(bgImageName);
        loadCachableAsset(bgImageName, bgImage);

        shopBgAssetWrapper.image = bgImage;

    }

    // can call this many times with no consequences, will not load asset if it already exists
    public void checkBgThumbnailDowloaded(StoreManager.ShopBgAssetWrapper shopBgAssetWrapper) {

        if (shopBgAssetWrapper.thumbnailImage != null) {
            return;
        }
        // The thumbnail differs only by the "-1" suffix, for example
        // "ar/chat-base/shopBg/7-1.jpg".
        String bgThumbImageName = defaultShopBgAssetPrefix + shopBgAssetWrapper.id + "-1.jpg";

        GenericCacheableImage bgThumbImage = new GenericCacheableImage(engine);

        // stores image name and queues the asset, downloading it if not cached locally
        bgThumbImage.setImageName(bgThumbImageName);
        loadCachableAsset(bgThumbImageName, bgThumbImage);

        shopBgAssetWrapper.thumbnailImage = bgThumbImage;
    }

    /**
     * Returns at once on desktop. Otherwise it resolves eight cache folders to canonical paths and
     * hands the list to the platform resolver with the argument 100. Any exception while resolving
     * aborts the whole send.
     */
    public synchronized void checkCacheSize(boolean forceCheck) {

        SmartLog.log("AssetCacher checkCacheSize()");

        if (external) {
            return;
        }

        ArrayList<String> pathsToEval = new ArrayList<>();

        // These are relative to the storage root chosen by resolveFile; sbs1Path sits under a
        // different top folder from the rest.
        final String avatarsPath = "Drarora/avatar/";
        final String sbs1Path = "Chatgum/sbs1/";
        final String badgesPath = "Drarora/badges/";
        final String roomGroupPath = "Drarora/roomGroup/";
        final String scratchPath = "Drarora/scratch/";
        final String arPath = "Drarora/ar/";
        final String chatBetaPath = "Drarora/chat-beta/";
        final String chatLivePath = "Drarora/chat-live/";

        try {
            File file = resolveFile(avatarsPath).file();

            SmartLog.log("AssetCacher checkCacheSize() " + avatarsPath +  " file.getCanonicalPath(): " + file.getCanonicalPath());

            pathsToEval.add(file.getCanonicalPath());
            pathsToEval.add(resolveFile(sbs1Path).file().getCanonicalPath());
            pathsToEval.add(resolveFile(badgesPath).file().getCanonicalPath());
            pathsToEval.add(resolveFile(roomGroupPath).file().getCanonicalPath());
            pathsToEval.add(resolveFile(scratchPath).file().getCanonicalPath());
            pathsToEval.add(resolveFile(arPath).file().getCanonicalPath());
            pathsToEval.add(resolveFile(chatBetaPath).file().getCanonicalPath());
            pathsToEval.add(resolveFile(chatLivePath).file().getCanonicalPath());

            engine.actionResolver.sendAssetCheckerPathsToBackgroundThread(pathsToEval, 100);

        } catch (Exception e) {
            SmartLog.logError("AssetCacher exception", e);
        }
    }

    // can call this many times with no consequences, will not load asset if it already exists
    public void checkCharmFullDowloaded(StoreManager.CharmBase charmBase) {

        if (charmBase.getImageFull() != null) {
            return;
        }
        // For charm id 7 this gives "ar/chat-base/charm/7.png"; the tiny variant adds "-2" and the
        // thumbnail "-1".
        String charmImageName = defaultCharmAssetPrefix + charmBase.id + ".png";

        CharmImageFull bgImage = new CharmImageFull(engine);

        // stores image name and queues the asset, downloading it if not cached locally
        bgImage.setImageName(charmImageName);
        loadCachableAsset(charmImageName, bgImage);

        charmBase.setImageFull(bgImage);

    }

    // can call this many times with no consequences, will not load asset if it already exists
    public void checkCharmFullTinyDowloaded(StoreManager.CharmBase charmBase) {

        if (charmBase.getImageFullTiny() != null) {
            return;
        }

        String charmImageName = defaultCharmAssetPrefix + charmBase.id + "-2.png";

        CharmImageFullTiny charmImageFullTiny = new CharmImageFullTiny(engine);

        // stores image name and queues the asset, downloading it if not cached locally
        charmImageFullTiny.setImageName(charmImageName);
        loadCachableAsset(charmImageName, charmImageFullTiny);

        charmBase.setImageFullTiny(charmImageFullTiny);
    }

    // can call this many times with no consequences, will not load asset if it already exists
    public void checkCharmThumbnailDowloaded(StoreManager.CharmBase charmBase) {

        if (charmBase.getImageThumbnail() != null) {
            return;
        }
        String charmImageName = defaultCharmAssetPrefix + charmBase.id + "-1.png";

        CharmImageThumbnail thumbnail = new CharmImageThumbnail(engine);

        // stores image name and queues the asset, downloading it if not cached locally
        thumbnail.setImageName(charmImageName);
        loadCachableAsset(charmImageName, thumbnail);

        charmBase.setImageThumbnail(thumbnail);

    }

    /**
     * The server's reply arrives through onDefaultBgPfPathsReceived.
     */
    public void checkDefaultCharmItemBgDownloaded() {

        if (defaultCharmItemBgDownloaded) {
            return;
        }

        defaultCharmItemBgDownloaded = true;

        // request these paths from the server
        engine.netManager.getDefaultCharmItemBgPlatformPath();

    }

    public void checkItemFullDownloaded(StoreManager.ItemBase itemBase) {

        if (itemBase.getImageFull() != null) {
            return;
        }
        // For item id 7 this gives "ar/chat-base/shopItem/7.png"; the tiny stage adds "-2" and the
        // thumbnail "-1".
        String itemImageName = defaultItemAssetPrefix + itemBase.id + ".png";

        ItemImageFull itemImageFull = new ItemImageFull(engine);

        // stores image name and queues the asset, downloading it if not cached locally
        itemImageFull.setImageName(itemImageName);
        engine.assetCacher.loadCachableAsset(itemImageName, itemImageFull);

        itemBase.setImageFull(itemImageFull);
    }

    /**
     * Same guard-then-queue pattern as the other check methods, using a plain
     * GenericCacheableImage.
     */
    public void checkItemFullTinyStageDownloaded(StoreManager.ItemBase itemBase) {

        if (itemBase.getImageFullTinyStage() != null) {
            return;
        }

        String itemImageName = defaultItemAssetPrefix + itemBase.id + "-2.png";

        GenericCacheableImage itemImageFullTiny = new GenericCacheableImage(engine);

        itemImageFullTiny.setImageName(itemImageName);
        engine.assetCacher.loadCachableAsset(itemImageName, itemImageFullTiny);

        itemBase.setImageFullTinyStage(itemImageFullTiny);
    }

    public void checkItemThumbnailDownloaded(StoreManager.ItemBase itemBase) {

        if (itemBase.getImageThumbnail() != null) {
            return;
        }
        String itemImageName = defaultItemAssetPrefix + itemBase.id + "-1.png";

        ItemImageThumbnail thumbnail = new ItemImageThumbnail(engine);

        // stores image name and queues the asset, downloading it if not cached locally
        thumbnail.setImageName(itemImageName);
        engine.assetCacher.loadCachableAsset(itemImageName, thumbnail);

        itemBase.setImageThumbnail(thumbnail);

    }

    // can call this many times with no consequences, will not load asset if it already exists
    public void checkLockedAssetLoaded() {

        if (defaultLockedAssetCacheable != null) {
            return;
        }
        String imageName = defaultAssetBucketPrefix + "general/assetLocked.png";

        GenericCacheableImage lockedAssetImage = new GenericCacheableImage(engine);

        // stores image name and queues the asset, downloading it if not cached locally
        lockedAssetImage.setImageName(imageName);
        loadCachableAsset(imageName, lockedAssetImage);

        defaultLockedAssetCacheable = lockedAssetImage;

    }

    /**
     * Needs prefs, so initLoading must have run. The done flag is written and flushed before the
     * work, so the check runs at most once per install even if sending the path throws.
     */
    public synchronized void checkOldBrokenCacheSize() {

        SmartLog.log("AssetCacher checkOldBrokenCacheSize()");

        if (external) {
            return;
        }

        String draroraOldPath = "Drarora/";

        boolean oldBrokenCheckComplete = prefs.getBoolean("brokenOldAssetCheck", false);
        if (!oldBrokenCheckComplete) {

            prefs.putBoolean("brokenOldAssetCheck", true);
            prefs.flush();

            ArrayList<String> pathsToEval = new ArrayList<>();

            try {
                // This branch is reached only when external is false, yet it reads the
                // external-storage folder.
                File file = Gdx.files.external(draroraOldPath).file();

                SmartLog.log("AssetCacher checkOldBrokenCacheSize() " + draroraOldPath +  " file.getCanonicalPath(): " + file.getCanonicalPath());

                pathsToEval.add(file.getCanonicalPath());

                // send only one top level directory, with 0 as last argument
                engine.actionResolver.sendAssetCheckerPathsToBackgroundThread(pathsToEval, 0);

            } catch (Exception e) {
                SmartLog.logError("AssetCacher exception", e);
            }
        } else {
            SmartLog.log("AssetCacher checkOldBrokenCacheSize() already performed, skipping");
        }
    }

    /**
     * For id 7 this gives "ar/chat-base/shopPlatform/7.png" and, for the thumbnail, "7-1.png".
     */
    public void checkPlatformFullDowloaded(StoreManager.ShopPlatformAssetWrapper shopPlatformAssetWrapper) {

        if (shopPlatformAssetWrapper.image != null) {
            return;
        }
        String platformImageName = defaultShopPlatformAssetPrefix + shopPlatformAssetWrapper.id + ".png";

        GenericCacheableImage platformImage = new GenericCacheableImage(engine);

        // stores image name and queues the asset, downloading it if not cached locally
        platformImage.setImageName(platformImageName);
        loadCachableAsset(platformImageName, platformImage);

        shopPlatformAssetWrapper.image = platformImage;
    }

    public void checkPlatformThumbnailDowloaded(StoreManager.ShopPlatformAssetWrapper shopPlatformAssetWrapper) {

        if (shopPlatformAssetWrapper.thumbnailImage != null) {
            return;
        }
        String platformThumbImageName = defaultShopPlatformAssetPrefix + shopPlatformAssetWrapper.id + "-1.png";

        GenericCacheableImage platformThumbImage = new GenericCacheableImage(engine);

        // stores image name and queues the asset, downloading it if not cached locally
        platformThumbImage.setImageName(platformThumbImageName);
        loadCachableAsset(platformThumbImageName, platformThumbImage);

        shopPlatformAssetWrapper.thumbnailImage = platformThumbImage;
    }

    /**
     * Each step has its own try, so a failure in clear() does not stop dispose() or the room sheet
     * cleanup.
     */
    public void dispose() {
        try {
            if (assetManager != null) assetManager.clear();
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        try {
            if (assetManager != null) assetManager.dispose();
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        try {
            if (roomAssetSheet != null) roomAssetSheet.onDestroy();
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    /**
     * The order is: delete the cached file, remove the avatar image, unload the AssetManager
     * entry, then ask the server for avatar info again. With the file gone and the texture
     * unloaded, a fresh disk check on this path finds nothing to reuse.
     */
    public synchronized void downloadAvatarForcefully(UserCG userCG) {

        SmartLog.log("AssetCacher downloadAvatarForcefully() user: " + userCG.username, SmartLog.LogFocus.NET_INTENTS);

        // The forced avatar path has the form "Drarora/avatar/up/<subdirs><id>.nqjpg". The same
        // string names the disk file and the AssetManager key.
        String extension = ".nqjpg";

        // delete old file
        String avatarSubTree = getUploadPath(userCG.id);
        FileHandle fileHandle = null;
        try {
            // For id 12 this resolves "Drarora/avatar/" + getUploadPath(12) + ".nqjpg" in the
            // storage root chosen by resolveFile.
            fileHandle = resolveFile(appPathPrefixLocal + "/avatar/" + avatarSubTree + extension);
            SmartLog.log("AssetCacher downloadAvatarForcefully fileHandle path: " + fileHandle.path(), SmartLog.LogFocus.NET_INTENTS);
            SmartLog.log("AssetCacher downloadAvatarForcefully fileHandle exists: " + fileHandle.exists(), SmartLog.LogFocus.NET_INTENTS);
            fileHandle.delete();
        }
        catch (Exception e) {
            SmartLog.log("AssetCacher downloadAvatarForcefully asset not loaded: " + fileHandle.path(), SmartLog.LogFocus.NET_INTENTS);
        }

        // calls to delete old avatar image, force new one to be put in it fresh
        engine.initializer.removeAvatarImage(avatarSubTree);

        // unload asset from asset manager so it is loaded fresh
        try {
            // Wrapped because the entry may not be loaded at all.
            assetManager.unload(appPathPrefixLocal + "/avatar/" + avatarSubTree + extension);
        }
        catch (Exception e) {
            SmartLog.log("AssetCacher downloadAvatarForcefully asset not loaded: " + fileHandle.path(), SmartLog.LogFocus.NET_INTENTS);
        }

        // fetch the avatar info again
        engine.netManager.getAvatarInfo(userCG, false);
    }

    /**
     * Returns null until the default paths arrive. Each call builds a new image and queues a new
     * item, so callers should keep the result rather than call again.
     */
    public GenericCacheableImage downloadBaseCharmDefaultBg() {

        if (defaultCharmBgPath == null) {
            return null;
        }
        SmartLog.log("AssetCacher downloadBaseCharmDefaultBg");
        GenericCacheableImage image = new GenericCacheableImage(engine);
        // The background variants show engine.assets.pane while loading; the Pf variants set no
        // placeholder.
        image.setLoadingPlaceholder(engine.assets.pane);
        image.setImageName(defaultCharmBgPath);
        loadCachableAsset(defaultCharmBgPath, image);
        return image;
    }

    public GenericCacheableImage downloadBaseCharmDefaultPf() {

        if (defaultCharmPfPath == null) {
            return null;
        }
        SmartLog.log("AssetCacher downloadBaseCharmDefaultPf");
        GenericCacheableImage image = new GenericCacheableImage(engine);
        image.setImageName(defaultCharmPfPath);
        loadCachableAsset(defaultCharmPfPath, image);
        return image;
    }

    public GenericCacheableImage downloadBaseItemDefaultBg() {
        if (defaultItemBgPath == null) {
            return null;
        }
        SmartLog.log("AssetCacher downloadBaseItemDefaultBg");
        GenericCacheableImage image = new GenericCacheableImage(engine);
        image.setLoadingPlaceholder(engine.assets.pane);
        image.setImageName(defaultItemBgPath);
        loadCachableAsset(defaultItemBgPath, image);
        return image;
    }

    public GenericCacheableImage downloadBaseItemDefaultPf() {
        if (defaultItemPfPath == null) {
            return null;
        }
        SmartLog.log("AssetCacher downloadBaseItemDefaultPf");
        GenericCacheableImage image = new GenericCacheableImage(engine);
        image.setImageName(defaultItemPfPath);
        loadCachableAsset(defaultItemPfPath, image);
        return image;
    }

    public void init() {
    }

    /**
     * Must run before update() needs prefs. It decides whether the link prefix comes from prefs or
     * from the server, and it creates an empty ".nomedia" file in the storage root.
     */
    public void initLoading() {

        Gdx.app.log("GUM", "AssetCacher initLoading ");

        prefs = Gdx.app.getPreferences("com.briradex.assetCachePrefs");

        firstInstall = prefs.getBoolean("firstInstall", true);

        boolean getAssetLink = true;

        // A missing timestamp reads as 0, which is older than any cutoff, so the link is fetched.
        // A link saved 10 days ago is newer than the 15-day cutoff and is reused if non-empty.
        long assetLinkLastUpdateMillis = prefs.getLong(assetLastLinkMillisStorageKey, 0);
        long secondsDiff = (System.currentTimeMillis() - assetLinkLastUpdateMillis) / 1000;


        SmartLog.log("AssetCacher asset link last updated, seconds ago: " + secondsDiff);

        String assetLinkFromPrefs = "";
        // check if the stored asset link is recent enough to reuse
        if (assetLinkLastUpdateMillis > (System.currentTimeMillis() - assetLinkUpdateDays * 24L * 60L * 60L * 1000L)) {

            // don't get asset link
            getAssetLink = false;

            // get the last asset link
            assetLinkFromPrefs = prefs.getString(assetLinkStorageKey, "");

            // An empty stored link forces a fetch even when the timestamp is recent.
            if (assetLinkFromPrefs.length() > 0) {

                assetLinkPrefix = assetLinkFromPrefs;

            } else {

                // if no prev result was found in prefs
                getAssetLink = true; // flag it as needing to get
            }
        }

        // Only the stored value changes here; the firstInstall field keeps this session's value.
        prefs.putBoolean("firstInstall", false);

        Gdx.app.log("GUM", "AssetCacher needsAssetLink: " + getAssetLink);
        Gdx.app.log("GUM", "AssetCacher assetLinkFromPrefs: " + assetLinkFromPrefs);
        Gdx.app.log("GUM", "AssetCacher assetLinkPrefix: " + assetLinkPrefix);

        // When fetching, cachingBlocked stays true until updateAssetLinkPrefix receives the reply.
        if (getAssetLink) {
            // fetch a fresh asset link
            assetDownloader.getHttpAssetLink(engine);
        }
        else {
            cachingBlocked = false;
        }

        prefs.flush();

        SmartLog.log("Initiating asset loading, external storage availible: " + external);

        if (external) {

            SmartLog.log("external storage location: " + Gdx.files.getExternalStoragePath());

            FileHandle noMediaFile1 = Gdx.files.external(".nomedia");
            // Opening and closing the write stream creates the file; writeString then leaves it
            // empty.
            StreamUtils.closeQuietly(noMediaFile1.write(false));
            noMediaFile1.writeString("", false);
        } else {
            FileHandle noMediaFile1 = Gdx.files.local(".nomedia");
            StreamUtils.closeQuietly(noMediaFile1.write(false));
            noMediaFile1.writeString("", false);
        }

    }

    /**
     * Returns the queued CacheItem so the caller can watch it. Like the other loaders, it is only
     * queued here and the disk check happens on a later tick.
     */
    public synchronized CacheItem loadAvatarImage(String fileName, AvatarImage avatarImage, AvatarType avType) {

        boolean facebook = false;
        if (avType == AvatarType.FACEBOOK) {
            facebook = true;
        }

        // ".jpg" is added only to names with no dot that are neither "fb"-prefixed nor of FACEBOOK
        // type. For example, "u/12" becomes "u/12.jpg".
        if (!fileName.contains(".") && !fileName.startsWith("fb") && !facebook) {
            fileName += ".jpg";
        }
        // The query string is cut after the extension check. "u/12.jpg?v=3" already has a dot, so
        // it only becomes "u/12.jpg".
        if (fileName.contains("?")) {
            fileName = fileName.substring(0, fileName.indexOf("?"));
        }

        // This yields a double slash, e.g. "Drarora/avatar//u/12.jpg". The exact string is both
        // the disk path and the AssetManager key.
        String savePath = appPathPrefixLocal + "/avatar/" + "/" + fileName;

        // The "avatar/" argument marks the sub-folder for this item, while savePath already
        // contains "/avatar/".
        CacheItem cacheItem = new CacheItem(fileName, savePath, "avatar/", avatarImage, facebook);

        // DL1: start in FINDING → disk check → LOADING or DOWNLOADING
        cacheItem.setState(LoadState.FINDING);

        addCacheItem(cacheItem);

        return cacheItem;
    }

    /**
     * Not synchronized itself; the list insert is guarded in addCacheItem. A name without a dot
     * gets ".jpg", so "ar/x" becomes "ar/x.jpg" with savePath "Drarora/ar/x.jpg" before
     * handleFindingState rewrites it.
     */
    public void loadCachableAsset(String fileName, Cacheable cacheable) {
        if (!fileName.contains(".")) {
            fileName += ".jpg";
        }
        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem cacheItem = new CacheItem(fileName, savePath, "", cacheable, false);
        cacheItem.setState(LoadState.FINDING);

        addCacheItem(cacheItem);
    }

    /**
     * Same flow as loadCachableAsset with logging. The feature and border loaders below differ
     * only in the Cacheable type they receive.
     */
    public void loadPostFeatureImage(String fileName, PostFeatureImage postFeatureImage) {

        SmartLog.log("AssetCacher loadPostFeatureImage() filename: " + fileName, SmartLog.LogFocus.NET_INTENTS);

        if (!fileName.contains(".")) {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem cacheItem = new CacheItem(fileName, savePath, "", postFeatureImage, false);
        cacheItem.setState(LoadState.FINDING);

        addCacheItem(cacheItem);
    }

    public void loadPostFeatureImageLarge(String fileName, PostFeatureImageLarge postFeatureImageLarge) {

        SmartLog.log("AssetCacher loadPostFeatureImageLarge() filename: " + fileName, SmartLog.LogFocus.NET_INTENTS);

        if (!fileName.contains(".")) {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem cacheItem = new CacheItem(fileName, savePath, "", postFeatureImageLarge, false);
        cacheItem.setState(LoadState.FINDING);

        addCacheItem(cacheItem);
    }

    /**
     * Derives the large variant's name from the current avatar image name and queues it under the
     * avatar folder with the same double-slash path form as loadAvatarImage.
     */
    public void loadProfPicImageLarge(UserCG userCG, ProfPicImageLarge profPicImageLarge) {

        SmartLog.log("AssetCacher loadProfPicImageLarge() user: " + userCG.username);

        String fileName = userCG.avatar.getAvatarImage().getImageName();

        boolean facebook = false;
        if (userCG.avType == AvatarType.FACEBOOK) {
            facebook = true;
        }
        // A name ending in "jpg" gets "_Lg" before ".jpg", so "u/12.jpg" becomes "u/12_Lg.jpg". A
        // FACEBOOK avatar then also gets "_Lg" appended, and a "gen" name gets "_Lg.jpg" appended.
        if (userCG.avatar.getAvatarImage().getImageName().endsWith("jpg")) {
            // get _Lg file name
            fileName = userCG.avatar.getAvatarImage().getImageName().replace(".jpg", "_Lg.jpg");
            if (facebook) {
                fileName += "_Lg";
            }
            if (userCG.avatar.getAvatarImage().getImageName().startsWith("gen")) {
                fileName += "_Lg.jpg";
            }
        }
        else {
            // get _Lg file name
            fileName = userCG.avatar.getAvatarImage().getImageName().replace(".png", "_Lg.png");
            // Any name not ending in "jpg" takes this branch. A name with no ".png" is left as it
            // was before the suffixes, so "gen5" becomes "gen5_Lg.png" and a FACEBOOK "fb99"
            // becomes "fb99_Lg".
            if (facebook) {
                fileName += "_Lg";
            }
            if (userCG.avatar.getAvatarImage().getImageName().startsWith("gen")) {
                fileName += "_Lg.png";
            }
        }

        // get paths
        String imagePath = userCG.avatar.getAvatarImage().savePath;

        // For "u/12_Lg.jpg" this gives "Drarora/avatar//u/12_Lg.jpg".
        String path = appPathPrefixLocal + "/avatar/" + "/" + fileName;

        SmartLog.log("AssetCacher loadProfPicImageLarge() oldPath: " + imagePath);
        SmartLog.log("AssetCacher loadProfPicImageLarge() newPath: " + path);

        SmartLog.log("AssetCacher loadProfPicImageLarge() oldName: " + userCG.avatar.getAvatarImage().getImageName());
        SmartLog.log("AssetCacher loadProfPicImageLarge() newName: " + fileName);

        CacheItem cacheItem = new CacheItem(fileName, path, "avatar/", profPicImageLarge, facebook);
        cacheItem.setState(LoadState.FINDING);

        addCacheItem(cacheItem);
    }

    public void loadProfileBgImage(String fileName, ProfBgImage profBgImage) {

        SmartLog.log("AssetCacher loadProfileBgImage() filename: " + fileName, SmartLog.LogFocus.NET_INTENTS);

        if (!fileName.contains(".")) {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem cacheItem = new CacheItem(fileName, savePath, "", profBgImage, false);
        cacheItem.setState(LoadState.FINDING);

        addCacheItem(cacheItem);
    }

    public void loadProfileBorderImage(String fileName, VipProfBorderImage profBorderImage) {

        if (!fileName.contains(".")) {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem cacheItem = new CacheItem(fileName, savePath, "", profBorderImage, false);
        cacheItem.setState(LoadState.FINDING);

        addCacheItem(cacheItem);
    }

    public void loadProfileBorderImagePop1(String fileName, VipProfBorderImagePop1 profBorderImagePop1) {

        if (!fileName.contains(".")) {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem cacheItem = new CacheItem(fileName, savePath, "", profBorderImagePop1, false);
        cacheItem.setState(LoadState.FINDING);

        addCacheItem(cacheItem);
    }

    public void loadProfileBorderImagePop2(String fileName, VipProfBorderImagePop2 profBorderImagePop2) {

        if (!fileName.contains(".")) {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem cacheItem = new CacheItem(fileName, savePath, "", profBorderImagePop2, false);
        cacheItem.setState(LoadState.FINDING);

        addCacheItem(cacheItem);
    }

    public void loadProfileBorderImagePop3(String fileName, VipProfBorderImagePop3 profBorderImagePop3) {

        if (!fileName.contains(".")) {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem cacheItem = new CacheItem(fileName, savePath, "", profBorderImagePop3, false);
        cacheItem.setState(LoadState.FINDING);

        addCacheItem(cacheItem);
    }

    public void loadResponseFeatureImage(String fileName, ResponseFeatureImage responseFeatureImage) {

        SmartLog.log("AssetCacher loadResponseFeatureImage() filename: " + fileName, SmartLog.LogFocus.NET_INTENTS);

        if (!fileName.contains(".")) {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem cacheItem = new CacheItem(fileName, savePath, "", responseFeatureImage, false);
        cacheItem.setState(LoadState.FINDING);

        addCacheItem(cacheItem);
    }

    public void loadResponseFeatureImageLarge(String fileName, ResponseFeatureImageLarge responseFeatureImageLarge) {

        SmartLog.log("AssetCacher loadResponseFeatureImage() filename: " + fileName, SmartLog.LogFocus.NET_INTENTS);

        if (!fileName.contains(".")) {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem cacheItem = new CacheItem(fileName, savePath, "", responseFeatureImageLarge, false);
        cacheItem.setState(LoadState.FINDING);

        addCacheItem(cacheItem);
    }

    public void loadRoomGroupFeatureImage(String fileName, RoomGroupFeatureImage roomGroupFeatureImage) {

        SmartLog.log("AssetCacher loadRoomGroupFeatureImage() filename: " + fileName, SmartLog.LogFocus.NET_INTENTS);

        if (!fileName.contains(".")) {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem cacheItem = new CacheItem(fileName, savePath, "", roomGroupFeatureImage, false);
        cacheItem.setState(LoadState.FINDING);

        addCacheItem(cacheItem);
    }

    public void loadThreadFeatureImage(String fileName, ThreadFeatureImage threadFeatureImage) {

        SmartLog.log("AssetCacher loadThreadFeatureImage() filename: " + fileName, SmartLog.LogFocus.NET_INTENTS);

        if (!fileName.contains(".")) {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem cacheItem = new CacheItem(fileName, savePath, "", threadFeatureImage, false);
        cacheItem.setState(LoadState.FINDING);

        addCacheItem(cacheItem);
    }

    public void loadVipBadgeImage(String fileName, VipBadgeImage vipBadgeImage) {

        if (!fileName.contains(".")) {
            fileName += ".jpg";
        }

        String savePath = appPathPrefixLocal + "/" + fileName;

        CacheItem cacheItem = new CacheItem(fileName, savePath, "", vipBadgeImage, false);
        cacheItem.setState(LoadState.FINDING);

        addCacheItem(cacheItem);
    }

    /**
     * Stores the server-provided paths, so the downloadBase* methods stop returning null, and then
     * tells the game they are ready.
     */
    public void onDefaultBgPfPathsReceived(String defaultCharmBgPathHttps, String defaultCharmPfPathHttps, String defaultItemBgPathHttps, String defaultItemPfPathHttps) {

        defaultCharmBgPath = defaultCharmBgPathHttps;
        defaultCharmPfPath = defaultCharmPfPathHttps;
        defaultItemBgPath = defaultItemBgPathHttps;
        defaultItemPfPath = defaultItemPfPathHttps;

        engine.game.onDefaultCharmItemBgPfPathsReceived();

    }

    /**
     * A denial cancels the pending pick; a grant leaves getLocalImageUrlRequest set so the next
     * update() opens the picker.
     */
    public void onGalleryPermissionsResult(boolean permitted) {
        requestingGalleryPermissions = false;

        if (getLocalImageUrlRequest && !permitted) {
            getLocalImageUrlRequest = false;
        }

    }

    public void onRoomUsersChanged(final RoomCG room) {
        roomAssetSheet.scheduleRoomEvaluation(room);
    }

    /**
     * The flag makes updateAssetLinkPrefix show an alert comparing the new link with the current
     * one.
     */
    public void onUserRequestsCheckAssetPrefix() {
        userRequestedAssetCheck = true;
        assetDownloader.getHttpAssetLink(engine);
    }

    public void registerRequestingPhotoType(PhotoType photoType) {
        requestingPhotoType = photoType;
    }

    /**
     * Every disk path in this class goes through here, except the old-folder check and the
     * .nomedia setup, which call Gdx.files directly.
     */
    public FileHandle resolveFile(String filePath) {
        if (external) return Gdx.files.external(filePath);
        else return Gdx.files.local(filePath);
    }

    /**
     * Chooses by platform type rather than by the external field.
     */
    public FileHandle resolveFileScratch(String filePath) {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) return Gdx.files.external(filePath);
        else return Gdx.files.local(filePath);
    }

    /**
     * Without agreement to the photo terms it shows the disclaimer fragment instead, and nothing
     * is queued.
     */
    public void scheduleGetLocalImageUrlRequest() {

        if (!engine.userPrefs.getHasAgreedToProfilePhotoTerms()) {
            engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_UPLOAD_PIC_DISCLAIMER"));
            engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.UPLOAD_PIC_DISCLAIMER);
            engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
            return;
        }

        getLocalImageUrlRequest = true;
    }

    /**
     * Uses the cacheable's savePath as the AssetManager key. Unlike downloadAvatarForcefully,
     * nothing catches an exception from unload here.
     */
    public void unload(Cacheable cacheable) {
        if (cacheable == null) return;
        String path = cacheable.savePath;
        if (path == null) return;
        assetManager.unload(path); // frees GPU texture + managed resources
    }

    public synchronized void update(float delta) {
        try {
            // Gives AssetManager up to ASSET_MANAGER_BUDGET_MS of loading work per frame. If this
            // throws, the text from appPathPrefixLocal up to the next whitespace is kept as the
            // error path. For example, a message "... loading Drarora/x.nqjpg (io)" gives
            // "Drarora/x.nqjpg".
            assetManager.update(ASSET_MANAGER_BUDGET_MS);
        } catch (Exception e) {
            SmartLog.logError("ASSET CACHER ERROR! (update loop)", e);
            String errMesage = e.getMessage() != null ? e.getMessage() : "";
            int index = errMesage.indexOf(appPathPrefixLocal);
            if (index >= 0) {
                pathFromError = errMesage.substring(index).split("\\s")[0];
            } else {
                pathFromError = "";
            }
        }

        // update(0) performs one more AssetManager step; it returns true when nothing is left, so
        // isLoading is its negation. This call is outside the try above.
        isLoading = !(assetManager.update(0));

        isProcessing = false;

        // Polled every tick until permission is granted or onGalleryPermissionsResult cancels the
        // request.
        if (getLocalImageUrlRequest) {
            SmartLog.log("AssetCacher getLocalImageUrlRequest == true");
            if (engine.actionResolver.checkGalleryPermissions()) {
                SmartLog.log("AssetCacher checkGalleryPermissions == true");
                engine.actionResolver.getImagePathForPhotoEdit();
                getLocalImageUrlRequest = false;
            }
            else if (!requestingGalleryPermissions) {
                SmartLog.log("AssetCacher checkGalleryPermissions == false, requesting permissions");
                // The permission is requested once per pending dialog; onGalleryPermissionsResult
                // clears requestingGalleryPermissions and, on a denial, getLocalImageUrlRequest.
                engine.actionResolver.requestGalleryPermissions();
                requestingGalleryPermissions = true;
            }
        }

        if (pathFromError == null) pathFromError = "";

        // Called every tick, after asset loading and before the queues are processed.
        engine.game.assetProvider.updateFontCheck();

        // Computed before the queue pass, so items removed during this tick still count.
        noItemsLoading = !(cacheItems.size() > 0 || cacheItems2.size() > 0);

        // evaluate the 2 lists of things to load
        if (cacheItems.size() > 0) {
            isProcessing = true;
            updateCacheQueue(false, 0, pathFromError);
        }
        if (cacheItems2.size() > 0) {
            isProcessing = true;
            updateCacheQueue(false, 1, pathFromError);
        }

        // The room asset sheet advances every tick, even when both queues are empty.
        roomAssetSheet.update(delta);

    }

    // asset link prefix received from the server; only links starting with "http" are stored
    public void updateAssetLinkPrefix(String linkPrefix) {

        SmartLog.logMethod();

        // The comparison uses the old prefix, so it must happen before the assignment below.
        if (userRequestedAssetCheck) {
            if (!assetLinkPrefix.equals(linkPrefix)) {
                engine.alertManager.alert("New links detected! Download link updated! Good job!");
            } else {
                engine.alertManager.alert("Everything looks okay!");
            }
        }
        userRequestedAssetCheck = false;

        assetLinkPrefix = linkPrefix;
        // Caching is unblocked even when the link is rejected below, and assetLinkPrefix keeps the
        // rejected value for this session.
        cachingBlocked = false;

        if (!linkPrefix.startsWith("http")) {
            // link invalid, didn't start with http
            SmartLog.log("AssetCacher updateAssetLinkPrefix, link not https, no link update, ERROR: " + linkPrefix);
            return;
        }

        // Only links starting with "http" are stored, with the time, so the next initLoading
        // within 15 days reuses them.
        prefs.putLong(assetLastLinkMillisStorageKey, System.currentTimeMillis());
        prefs.putString(assetLinkStorageKey, linkPrefix);
        prefs.flush();

    }

    /**
     * Order per call: optional error-path removal, then FINDING checks and download starts, then
     * Texture load starts, then one scan of at most 12 items that advances or removes them.
     */
    public void updateCacheQueue(boolean justAdded, int whichList, String errorPathFromLibGdx) {

        List<CacheItem> q;
        if (whichList == 0) {
            q = cacheItems;
        } else {
            q = cacheItems2;
        }
        if (q == null || q.isEmpty()) return;

        // Both calls from update() pass false, so this removal runs only for callers that pass
        // true.
        if (justAdded && errorPathFromLibGdx != null && !errorPathFromLibGdx.isEmpty()) {
            // If the error precisely matches a queued path, remove it
            removeFromQueuesByPath(errorPathFromLibGdx);

            if (q.isEmpty()) return;
        }

        // Launch a window of work: downloads first, then GL loads
        startDownloadsWindow(q);
        // Runs after the download window, so items found on disk in this same call can start their
        // Texture load at once.
        startGLLoadsWindow(q);

        // Loop-safe processing over the list
        Iterator<CacheItem> it = q.iterator();
        int scanned = 0;

        // Items removed during the scan still count toward the 12.
        while (it.hasNext() && scanned < PROCESS_WINDOW_PER_TICK) {
            CacheItem item = it.next();
            scanned++;

            if (item == null) { it.remove(); continue; }

            if (item.errorLoading) { it.remove(); continue; }

            switch (item.state) {
                case DOWNLOADING:
                    // When download flips to finishedDownLoading=true, move to LOADING
                    if (item.finishedDownLoading) {
                        // The GL start step already ran this call, so the Texture load for this
                        // item starts on the next tick.
                        item.setState(LoadState.LOADING);
                        continue;
                    }
                    // An item whose download has not finished and whose existsOnWeb is false is
                    // reported as failed and dropped.
                    if (!item.existsOnWeb) {
                        // handle 404/not found: notify cacheable and remove
                        try { item.cacheable.onErrorLoading(); } catch (Exception ignored) {}
                        item.errorLoading = true;
                        it.remove();
                    }
                    break;

                case LOADING:
                    // When AssetManager tells us it’s loaded OR error, notify and remove
                    boolean loadedByGdx = false;
                    // Uses the same savePath key given to assetManager.load, so it matches the
                    // queued texture.
                    try { loadedByGdx = assetManager.isLoaded(item.savePath, Texture.class); } catch (Exception ignored) {}
                    // Removing the item from inFlight here frees a GL slot for the next
                    // startGLLoadsWindow call.
                    if (loadedByGdx || item.errorLoading) {

                        // this asset is no longer tracked in-flight
                        inFlight.remove(item.savePath);

                        // setLoaded receives the savePath so the cacheable can fetch the Texture
                        // from the AssetManager. If it throws, the cacheable is told of the error
                        // and the item is still removed.
                        if (!item.errorLoading) {
                            // upload to GPU / store into cacheable
                            try { item.cacheable.setLoaded(true, item.savePath); }
                            catch (Exception e) {
                                SmartLog.logError("setLoaded failed", e);
                                try { item.cacheable.onErrorLoading(); } catch (Exception ignored) {}
                            }
                        } else {
                            try { item.cacheable.onErrorLoading(); } catch (Exception ignored) {}
                        }
                        it.remove();
                    }
                    break;

                // Reached for items that handleFindingState found already loaded; they leave the
                // queue without a setLoaded call.
                case LOADED:
                    it.remove();
                    break;

                // FINDING items fall here; they were already checked this call, or sit past the
                // window and wait.
                default:
                    break;
            }
        }
    }


    /**
     * Step A can move items to DOWNLOADING, and step B then starts them in the same call.
     */
    private void startDownloadsWindow(java.util.List<CacheItem> q) {
        if (q == null || q.isEmpty()) return;

        // With 20 queued items this is 12, so items 12 to 19 are neither checked nor started this
        // tick.
        int windowEnd = Math.min(PROCESS_WINDOW_PER_TICK, q.size());

        // Step A: do cheap FINDING checks across the window (no network/GL yet)
        for (int i = 0; i < windowEnd; i++) {
            CacheItem item = safeGet(q, i);
            // startedDownLoading stops a started item from being launched again on later ticks.
            if (item != null && item.state == LoadState.FINDING) {
                handleFindingState(item);
            }
        }

        // Step B: start up to K downloads (network). Skip items already started.
        int started = 0;
        // For example, if six items in the window are DOWNLOADING and unstarted, the first four
        // start now and the other two on the next tick.
        for (int i = 0; i < windowEnd && started < MAX_PARALLEL_DOWNLOADS; i++) {
            CacheItem item = safeGet(q, i);
            if (item == null) continue;
            if (item.state == LoadState.DOWNLOADING && !item.startedDownLoading) {
                item.startedDownLoading = true;
                assetDownloader.load(item);
                started++;
            }
        }
    }

    /**
     * Starts Texture loads for unstarted LOADING items in the window until inFlight reaches
     * MAX_INFLIGHT_GL_LOADS.
     */
    private void startGLLoadsWindow(java.util.List<CacheItem> q) {
        if (q == null || q.isEmpty()) return;

        // Taken from the shared map, so loads started from the other list count too.
        int inflight = countInflightGLLoads();
        int windowEnd = Math.min(PROCESS_WINDOW_PER_TICK, q.size());

        int i = 0;
        for (; i < windowEnd; i++) {
            // Checked before each item, so once 2 loads are running, nothing more in this list
            // starts.
            if (inflight >= MAX_INFLIGHT_GL_LOADS) break;

            CacheItem item = safeGet(q, i);
            if (item == null) continue;
            // startedLoading stops a second load call for the same item while it waits in LOADING.
            if (item.state == LoadState.LOADING && !item.startedLoading) {
                item.startedLoading = true;
                try {
                    // mark as in-flight (map keyed by path)
                    inFlight.put(item.savePath, item);

                    // Start GPU/AssetManager load
                    assetManager.load(item.savePath, Texture.class);
                    inflight++; // local increment is fine; truth is inFlight.size()

                } catch (Exception e) {
                    // Backout the inflight registration on failure
                    inFlight.remove(item.savePath);

                    // The item is marked and reported before it is removed, so the scan would also
                    // drop it if the removal below missed it.
                    item.errorLoading = true;
                    SmartLog.logError("error loading asset", e);
                    try { item.cacheable.onErrorLoading(); } catch (Exception ignored) {}
                    // Removal shifts the following items down by one index.
                    removeFirstMatching(q, item.savePath);
                    // Cancels the loop's i++ so the item that moved into slot i is examined. For
                    // example, if A at index 0 fails, B moves to index 0 and is examined next.
                    i--; // keep scanning window
                }
            }
        }
    }

    /**
     * Removals can leave windowEnd beyond the list's end; an index out of range then yields null,
     * which the callers skip.
     */
    private CacheItem safeGet(java.util.List<CacheItem> q, int i) {
        try {
            return q.get(i);
        } catch (Exception e) {
            return null;
        }
    }

}
