/*
 * Packs avatar images, users' highlighted item images and a fixed set of aura and boost effect
 * images into one 2048x2048 offscreen framebuffer. It hands back DynamicAsset records whose
 * texture regions point into that shared texture. Trigger methods only queue work and set flags;
 * update() then rebuilds the sheet when the room changes or space runs out, re-evaluates the room
 * to queue missing avatars and items, and lets processAssets drain the add and remove queues a
 * limited number per call. Placement keeps a list of free corners (SheetNode) sorted by x, and
 * every placed asset is recorded in the assets map under "u"+user id, "i"+item id or "au"+region
 * hash. Drawing into the framebuffer needs a current GL context.
 */
package com.briradex.engine.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.StoreManager.ItemBase;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.UserCG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AssetSheet {

    /**
     * Sheet size in pixels, used for the framebuffer, the camera viewport and the fit check in
     * drawOnSheet, so all three must stay in agreement.
     */
    int sheetWidth;
    int sheetHeight;
    /**
     * Offscreen RGBA target holding every packed image; its color buffer texture is what each
     * DynamicAsset region references, so disposing it leaves those regions pointing at a released
     * texture.
     */
    FrameBuffer frameBuffer;
    SpriteBatch fbBatch;
    OrthographicCamera camera;
    /**
     * Set by triggers and resets; update() keeps calling processAssets while it is true, and only
     * processAssets clears it, once all four queues are empty.
     */
    boolean needsProcessing;

    /**
     * Users and items whose images have been drawn on the sheet; wipe walks them to detach each
     * image from its stale DynamicAsset.
     */
    List<UserCG> usersInSheet;
    List<ItemBase> itemsInSheet;

    /**
     * Pending work; entries whose images are not ready stay queued and are retried on later
     * updates.
     */
    List<UserCG> usersToAdd;
    List<ItemBase> itemsToAdd;

    List<UserCG> usersToRemove;
    List<ItemBase> itemsToRemove;

    /**
     * Set when drawOnSheet finds no free spot; the next update() then rebuilds the whole sheet for
     * the room manager's current room.
     */
    boolean roomResetScheduled;
    boolean roomEvaluationScheduled;

    /**
     * Free corners where the next slot's lower-left pixel may go, kept sorted by x ascending; the
     * fit check treats the following node's x as the right bound of the free space.
     */
    List<SheetNode> insertionNodes;
    /**
     * Same nodes keyed by SheetNode.key, added and removed in step with insertionNodes.
     */
    ConcurrentHashMap<String, SheetNode> insertionNodesMaster;
    /**
     * Every placed asset by key; a missing key is what makes evaluateRoom and
     * onUserHighlightItemUpdated queue an image.
     */
    ConcurrentHashMap<String, DynamicAsset> assets;

    // room reference
    RoomCG roomCG;
    /**
     * Room passed to scheduleRoomEvaluation or set by a reset, consumed by the next update().
     */
    RoomCG scheduledRoomCG;
    /**
     * True once addAuraAssets has run for the current room; a reset clears it before placing the
     * effect images again.
     */
    public boolean hasAuraAssets;

    EngineController engine;
    /**
     * Set by evaluateRoom when a StoreManager was available to resolve highlight items; cleared by
     * wipe.
     */
    boolean itemsCheckedFor;

    boolean oneAvatarDrawn;


    /**
     * Allocates the framebuffer and sprite batch, which hold GPU resources, so construction needs
     * a live GL context and onDestroy must release them.
     */
    public AssetSheet (EngineController engine) {
        this.engine = engine;

        sheetWidth = 2048;
        sheetHeight = 2048;

        frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, sheetWidth, sheetHeight, false);
        usersInSheet = new ArrayList<UserCG>();
        itemsInSheet = new ArrayList<ItemBase>();
        usersToAdd = new ArrayList<UserCG>();
        itemsToAdd = new ArrayList<ItemBase>();
        usersToRemove = new ArrayList<UserCG>();
        itemsToRemove = new ArrayList<ItemBase>();
        insertionNodes = new ArrayList<SheetNode>();
        insertionNodesMaster = new ConcurrentHashMap<String, SheetNode>();
        assets = new ConcurrentHashMap<String, DynamicAsset>();

        fbBatch = new SpriteBatch();
        camera = new OrthographicCamera();
        // The camera maps one world unit to one sheet pixel with y pointing up and the origin at
        // the bottom-left, matching the coordinates stored in SheetNode and DynamicAsset.
        camera.setToOrtho(false, sheetWidth, sheetHeight);



    }


    // <editor-fold desc="processing & initialization"

    private void addAuraAssets() {
        // Places the twelve effect images right after a reset, before any avatar or item, and
        // publishes each DynamicAsset on the asset cacher. Each key is "au" plus the region's
        // hashCode; if the sheet has no room, drawOnSheet returns null and that null is what the
        // cacher receives.
        DynamicAsset da = null;

        da = drawOnSheet("au"+engine.assets.auraSmoke.hashCode(), false, false, true, engine.assets.auraSmoke);
        engine.assetCacher.dynamicAssetAuraSmoke = da;

        da = drawOnSheet("au"+engine.assets.auraCircle.hashCode(), false, false, true, engine.assets.auraCircle);
        engine.assetCacher.dynamicAssetAuraCircle = da;

        da = drawOnSheet("au"+engine.assets.auraPane.hashCode(), false, false, true, engine.assets.auraPane);
        engine.assetCacher.dynamicAssetAuraPane = da;

        da = drawOnSheet("au"+engine.assets.auraFlame2.hashCode(), false, false, true, engine.assets.auraFlame2);
        engine.assetCacher.dynamicAssetAuraFlame2 = da;

        da = drawOnSheet("au"+engine.assets.avatarEffect.hashCode(), false, false, true, engine.assets.avatarEffect);
        engine.assetCacher.dynamicAssetAuraBorder = da;

        da = drawOnSheet("au"+engine.assets.boostSwipe.hashCode(), false, false, true, engine.assets.boostSwipe);
        engine.assetCacher.dynamicAssetBoostSwipe = da;

        da = drawOnSheet("au"+engine.assets.boostBlast.hashCode(), false, false, true, engine.assets.boostBlast);
        engine.assetCacher.dynamicAssetBoostBlast = da;

        da = drawOnSheet("au"+engine.assets.boostStar.hashCode(), false, false, true, engine.assets.boostStar);
        engine.assetCacher.dynamicAssetBoostStar = da;

        da = drawOnSheet("au"+engine.assets.boostLeaf.hashCode(), false, false, true, engine.assets.boostLeaf);
        engine.assetCacher.dynamicAssetBoostLeaf1 = da;

        da = drawOnSheet("au"+engine.assets.boostSnowflake.hashCode(), false, false, true, engine.assets.boostSnowflake);
        engine.assetCacher.dynamicAssetBoostSnowflake1 = da;

        da = drawOnSheet("au"+engine.assets.auraSnowflake.hashCode(), false, false, true, engine.assets.auraSnowflake);
        engine.assetCacher.dynamicAssetBoostSnowflake2 = da;

        da = drawOnSheet("au"+engine.assets.boostFlower.hashCode(), false, false, true, engine.assets.boostFlower);
        engine.assetCacher.dynamicAssetBoostFlower = da;

        hasAuraAssets = true;

    }

    /**
     * Finds a free corner for the region, records a DynamicAsset under assetKey, updates the
     * corner list and draws the region into the framebuffer. Each slot is the region plus a
     * 1-pixel border on every side, so a 64x32 region takes a 66x34 slot and its final
     * textureRegion covers (x+1, y+1, 64, 32). When no corner fits it returns null without drawing
     * or recording, and sets roomResetScheduled so the next update rebuilds the sheet.
     */
    private DynamicAsset drawOnSheet (String assetKey, boolean isItem, boolean isAvatar, boolean isAura, TextureRegion textureRegion) {


        // find an insertion point
        int assetHeight = textureRegion.getRegionHeight();
        int assetWidth = textureRegion.getRegionWidth();

        assetHeight += 2;
        assetWidth += 2;

        SheetNode insertionNode = null;

        DynamicAsset da = new DynamicAsset();
        da.width = assetWidth;
        da.height = assetHeight;

        // A lone node is taken without the fit check; right after a reset this is the origin node.
        if (insertionNodes.size() == 1) {
            // just insert it into the single node
            insertionNode = insertionNodes.get(0);
        } else {
            // check the nodes for fit, by matching up the next node's x value with the insertion node
            // x,y + the asset's pixel size effectively boxing the asset in -- we are given the top left
            // corner x,y from the insertion node, and the asset width & height.  Use this to make sure we
            // can actually insert.
            // If we can't, we're out of room - we'll need to clear out and rebuild all assets.
            boolean foundNode = false;
            int nodesChecked = 0;
            // Nodes are tried in x order and the first that fits wins: the free width at a node
            // runs up to the next node's x, or to the sheet's right edge for the last node, and
            // the slot's top must not pass sheetHeight.
            for (int i = 0; foundNode == false && i < insertionNodes.size(); i++) {
                nodesChecked++;
                // Past 500 nodes the search stops and falls through to the no-room path below.
                if (nodesChecked > 500) {
                    // cap the number of nodes checked
                    break;
                }
                try {
                    SheetNode node = insertionNodes.get(i);
                    int nextNodeXPosition = sheetWidth;
                    if (i < insertionNodes.size() - 1) {
                        SheetNode nextNode = insertionNodes.get(i + 1);
                        nextNodeXPosition = nextNode.x;
                    }
                    if (node.y + assetHeight <= sheetHeight && node.x + assetWidth <= nextNodeXPosition) {
                        foundNode = true;
                        insertionNode = node;
                    }
                } catch (Exception e) {
                    SmartLog.logError(e);
                }
            }
            if (!foundNode) {
                SmartLog.log("ERROR drawAvatarOnSheet no room!");
                // schedule a room reset so the sheet gets rebuilt
                roomResetScheduled = true;
                return null;
            }
        }

        da.x = insertionNode.x;
        da.y = insertionNode.y;

        // The node's position in the sorted list makes the following entry the node that bounded
        // its width.
        int nodeIndex = insertionNodes.indexOf(insertionNode);

        SheetNode secondInsertionNode = null;
        if (nodeIndex < insertionNodes.size() - 1) {
            secondInsertionNode = insertionNodes.get(nodeIndex + 1);
        }


        // clear / create a root node for the avatar image
        insertionNodes.remove(insertionNode);

        // vertical... remove the root node and add both above and to the right of the avatar image
        SheetNode n = new SheetNode(da.x, da.y+da.height);

        // Example: on a fresh sheet holding only (0,0), a 66x34 slot at the origin leaves the
        // corner (0,34) above it and (66,0) to its right.
        insertionNodes.add(n);
        insertionNodesMaster.put(n.key, n);


        // did the second node fit adjacent to this node?
        // if so, we don't need to make another node to the right.
        boolean resolvedNodes = false;
        if (secondInsertionNode != null) {
            // Both conditions must hold; a node exactly on the right edge whose y is not above the
            // slot's bottom still gets a new right-hand corner.
            if (secondInsertionNode.x == (da.x+da.width) && secondInsertionNode.y > da.y) {
                // this is another avatar (or item) that fit to the right!
                resolvedNodes = true;
            }
        }
        // otherwise add a node to the right of the asset, it gets merged below if it lines up with another
        if (!resolvedNodes) {
            n = new SheetNode(da.x+da.width, da.y);
            insertionNodes.add(n);
            insertionNodesMaster.put(n.key, n);
        }
        // then we sort by x ascending
        sortInsertionNodes();
        // then we check the nodes for proximity, and merge them as needed.
        // if a node contains another neighboring node in the same dimension and a larger value,
        // the sort will be ok with combining them and ditching the larger neighboring node.
        // we have to store this, to avoid an exception with removing from a list while iterating
        // it....
        List<SheetNode> nodesToRemove = new ArrayList<SheetNode>();
        // Each node is compared with its predecessor in the sorted list: on equal x the higher one
        // is marked, on equal y the one further right, so the lower or leftmost corner survives.
        // Example: after a second 66x34 slot goes to (0,34), the list [(0,68),(66,0),(66,34)]
        // drops (66,34), leaving (0,68) and (66,0).
        Iterator<SheetNode> iter = insertionNodes.iterator();
        int i = 0;
        while (iter.hasNext()) {
            SheetNode someNode = iter.next();
            if (i > 0) {
                SheetNode lastNode = insertionNodes.get(i - 1);
                if (someNode.x == lastNode.x) {
                    // same x
                    if (someNode.y > lastNode.y) {
                        nodesToRemove.add(someNode);
                    } else {
                        nodesToRemove.add(lastNode);
                    }
                }
                if (someNode.y == lastNode.y) {
                    // same y
                    if (someNode.x > lastNode.x) {
                        nodesToRemove.add(someNode);
                    } else {
                        nodesToRemove.add(lastNode);
                    }
                }
            }
            i++;
        }
        // now we clean up ALL the marked redundant nodes
        for (SheetNode removeNode : nodesToRemove) {
            insertionNodes.remove(removeNode);
            insertionNodesMaster.remove(removeNode.key);
        }


        // draw asset on sheet
        da.isAvatar = isAvatar;
        da.isItem = isItem;
        da.isAura = isAura;

        // put replaces any earlier entry under the same key; the earlier slot stays painted and
        // occupied.
        assets.put(assetKey, da);

        frameBuffer.begin();
        fbBatch.setProjectionMatrix(camera.combined);
        fbBatch.begin();
        fbBatch.enableBlending();
        // ONE and ONE_MINUS_SRC_ALPHA is the premultiplied-alpha blend, so source colors are not
        // scaled by their alpha a second time.
        fbBatch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
        fbBatch.setColor(1, 1, 1, 1);
        // The negative height draws the region upside down, from y+height-1 down to y+1, inside
        // the 1-pixel border; this flip offsets the bottom-up row order of the framebuffer texture
        // so the region cut below reads upright.
        fbBatch.draw(textureRegion, da.x+1, da.y + da.height - 1, da.width-2, (da.height-2) * -1f);
        fbBatch.disableBlending();
        fbBatch.flush();
        fbBatch.end();
        frameBuffer.end();


        // The region excludes the border, so the pixels just outside it belong to this slot rather
        // than to a neighbouring image.
        da.textureRegion = new TextureRegion(frameBuffer.getColorBufferTexture(), da.x+1, da.y+1, da.width-2, da.height-2);

        return da;

    }

    /**
     * Drains the four queues in a fixed order, user adds, user removes, item adds, item removes,
     * with one counter for the whole call: once more than 20 assets were handled, each later loop
     * stops after its first success. Entries whose images are missing or not ready are skipped and
     * stay queued; successes are moved between lists only after each loop, because removing from a
     * list during for-each iteration throws ConcurrentModificationException.
     */
    private void processAssets () {

        // process in chunks per frame
        int processThisFrame = 0;

        if (usersToAdd.size() > 0) {
            // ok process that chunk son.
            List<UserCG> successfulAdds = new ArrayList<UserCG>();

            user_add_loop :
            for (UserCG userToAdd : usersToAdd) {

                if (userToAdd.avatar == null) {
                    continue user_add_loop;
                }
                if (userToAdd.avatar.getAvatarImage() == null) {
                    continue user_add_loop;
                }
                if (!userToAdd.avatar.getAvatarImage().isReadyToRender()) {
                    continue user_add_loop;
                }
                // Even a null result (sheet full) moves the user to usersInSheet; the reset that
                // drawOnSheet scheduled clears these lists on the next update.
                DynamicAsset dynamicAsset = drawOnSheet("u"+userToAdd.id, false, true, false, userToAdd.avatar.getAvatarImage().getRegion());
                userToAdd.avatar.getAvatarImage().dynamicAsset = dynamicAsset;

                successfulAdds.add(userToAdd);
                processThisFrame++;
                if (processThisFrame > 20) {
                    break user_add_loop;
                }
            }
            for (UserCG successful : successfulAdds) {
                usersToAdd.remove(successful);
                usersInSheet.add(successful);
            }
        }

        if (usersToRemove.size() > 0) {
            // ok process that chunk son.
            List<UserCG> successfulRemoves = new ArrayList<UserCG>();
            user_remove_loop :
            for (UserCG userToRemove : usersToRemove) {
                // removal only paints over the asset; its slot and the nodes stay as they are

                // only remove if not in the room
                if (roomCG.getUsers().contains(userToRemove)) {
                    continue user_remove_loop;
                }
                // A user with no "u" asset is skipped but stays in usersToRemove, so it is retried
                // on every call while needsProcessing holds.
                DynamicAsset dynamicAsset = assets.get("u"+userToRemove.id);
                if (dynamicAsset == null) {
                    continue user_remove_loop;
                }
                removeFromSheet(dynamicAsset);
                // The two-argument remove deletes the entry only if it still maps to this
                // DynamicAsset.
                assets.remove("u"+userToRemove.id, dynamicAsset);
                if (userToRemove.avatar.getAvatarImage() != null) {
                    userToRemove.avatar.getAvatarImage().dynamicAsset = null;
                }
                successfulRemoves.add(userToRemove);
                processThisFrame++;
                if (processThisFrame > 20) {
                    break user_remove_loop;
                }
            }
            for (UserCG successful : successfulRemoves) {
                usersToRemove.remove(successful);
                usersInSheet.remove(successful);
            }
        }


        if (itemsToAdd.size() > 0) {
            // ok process that chunk son.
            List<ItemBase> successfulAdds = new ArrayList<ItemBase>();
            item_add_loop :
            for (ItemBase itemToAdd : itemsToAdd) {

                if (itemToAdd == null) {
                    continue item_add_loop;
                } else if (itemToAdd.getImageFullTinyStage() == null) {
                    // Asks the cacher to fetch the missing tiny stage image; the item stays queued
                    // and is tried again on a later call.
                    engine.assetCacher.checkItemFullTinyStageDownloaded(itemToAdd);
                    continue item_add_loop;
                } else if (!itemToAdd.getImageFullTinyStage().isReadyToRender()) {
                    continue item_add_loop;
                }

                DynamicAsset dynamicAsset = drawOnSheet("i"+itemToAdd.id, true,false, false, itemToAdd.getImageFullTinyStage().getRegion());
                itemToAdd.getImageFullTinyStage().dynamicAsset = dynamicAsset;
                successfulAdds.add(itemToAdd);
                processThisFrame++;
                if (processThisFrame > 20) {
                    break item_add_loop;
                }
            }
            for (ItemBase successful : successfulAdds) {
                itemsToAdd.remove(successful);
                itemsInSheet.add(successful);
            }
        }

        if (itemsToRemove.size() > 0) {
            // ok process that chunk son.
            List<ItemBase> successfulRemoves = new ArrayList<ItemBase>();
            item_remove_loop :
            for (ItemBase itemToRemove : itemsToRemove) {


                DynamicAsset dynamicAsset = assets.get("i"+itemToRemove.id);
                if (dynamicAsset == null) {
                    continue item_remove_loop;
                }
                removeFromSheet(dynamicAsset);
                assets.remove("i"+itemToRemove.id, dynamicAsset);
                if (itemToRemove.getImageFullTinyStage() != null) {
                    itemToRemove.getImageFullTinyStage().dynamicAsset = null;
                }

                successfulRemoves.add(itemToRemove);
                processThisFrame++;
                if (processThisFrame > 20) {
                    break item_remove_loop;
                }
            }
            for (ItemBase successful : successfulRemoves) {
                itemsToRemove.remove(successful);
                itemsInSheet.remove(successful);
            }
        }

        // A queue stuck on not-ready images keeps this false branch taken, so processAssets runs
        // on every update until the images arrive.
        if (itemsToAdd.size() < 1 && usersToAdd.size() < 1 && itemsToRemove.size() < 1 && usersToRemove.size() < 1) {
            needsProcessing = false;
        } else {
            for (ItemBase item : itemsToAdd) {
            }
        }



    }

    /**
     * Covers the whole padded slot, border included, with the pane image and then the xmark image,
     * flipped the same way as the draw in drawOnSheet.
     */
    private void removeFromSheet (DynamicAsset dynamicAsset) {

        frameBuffer.begin();
        fbBatch.setProjectionMatrix(camera.combined);
        fbBatch.begin();
        fbBatch.setColor(1, 1, 1, 1);
        // erase the asset
        fbBatch.draw(engine.assets.pane, dynamicAsset.x, dynamicAsset.y + dynamicAsset.height, dynamicAsset.width, dynamicAsset.height * -1f);
        fbBatch.draw(engine.assets.xmark, dynamicAsset.x, dynamicAsset.y + dynamicAsset.height, dynamicAsset.width, dynamicAsset.height * -1f);
        fbBatch.flush();
        fbBatch.end();
        frameBuffer.end();

        sortInsertionNodes();



    }

    /**
     * Orders nodes by x only; Collections.sort is stable, so nodes with equal x keep their
     * previous relative order for the pairwise merge pass in drawOnSheet.
     */
    private void sortInsertionNodes () {

        Collections.sort(insertionNodes, new Comparator<SheetNode>() {
            @Override
            public int compare (SheetNode lhs, SheetNode rhs) {
                return lhs.x < rhs.x ? -1 : (lhs.x > rhs.x) ? 1 : 0;
            }
        });
    }
    // </editor-fold>



    // <editor-fold desc="triggers">
    public void checkAndResetRoom (RoomCG room) {
        // A reset happens when the room object differs by reference, which includes a first
        // non-null room while roomCG is still null, or after drawOnSheet ran out of space. It
        // wipes everything, seeds the single origin corner, places the effect images first, and
        // schedules an evaluation so update() queues the room's avatars and items.
        if (room != roomCG || roomResetScheduled) {

            wipe();

            // start new room, setup state tracking variables, fire up the asset evaluator
            SheetNode baseNode = new SheetNode(0 ,0);
            insertionNodes.add(baseNode);
            insertionNodesMaster.put(baseNode.key, baseNode);

            hasAuraAssets = false;
            roomCG = room;
            needsProcessing = true;
            oneAvatarDrawn = false;
            roomResetScheduled = false;

            roomEvaluationScheduled = true;
            scheduledRoomCG = room;

            addAuraAssets();

        }
    }
    /**
     * Runs checkAndResetRoom first so roomCG reflects room, then queues each user with no "u"
     * asset and, for each user whose highlightItemBaseId is above 0, that item when no "i" asset
     * exists; the contains checks keep the queues free of duplicates.
     */
    public void evaluateRoom (RoomCG room) {
        // handle room changes
        checkAndResetRoom(room);

        // users
        for (UserCG user : roomCG.getUsers()) {
            AssetSheet.DynamicAsset dynamicAvatar = assets.get("u"+user.id);
            if (dynamicAvatar == null) {
                if (!usersToAdd.contains(user)) {
                    usersToAdd.add(user);
                }
                needsProcessing = true;
            }
        }
        // items
        for (UserCG user : roomCG.getUsers()) {
            // Items are resolved through the store manager; without one no item is queued and
            // itemsCheckedFor is left as it was.
            StoreManager storeManager = engine.storeManager;
            if (storeManager != null) {
                itemsCheckedFor = true;
                if (user == null) {
                    continue;
                }
                if (user.highlightItemBaseId > 0) {
                    ItemBase itemBase = storeManager.getItemBase(user.highlightItemBaseId);
                    AssetSheet.DynamicAsset dynamicItem = assets.get("i"+itemBase.id);
                    if (dynamicItem == null) {
                        if (!itemsToAdd.contains(itemBase)) {
                            itemsToAdd.add(itemBase);
                        }
                        needsProcessing = true;

                    }
                }
            }
        }
    }

    /**
     * Releases the GPU resources made in the constructor; the sheet and every DynamicAsset region
     * are unusable afterwards.
     */
    public void onDestroy() {
        if (frameBuffer != null) {
            frameBuffer.dispose();
        }
        if (fbBatch != null) {
            fbBatch.dispose();
        }
    }
    /**
     * Only queues the user; processAssets removes it later and skips it for as long as it is still
     * in roomCG's user list. Exceptions from the reset or the queueing never reach the caller.
     */
    public void onUserFullyExitedRoom (RoomCG room, UserCG user) {
        // queue the user for removal
        try {
            // handle room changes
            checkAndResetRoom(room);

            // users
            if (!usersToRemove.contains(user)) {
                usersToRemove.add(user);
                needsProcessing = true;
            }
        } catch (Exception e) {
            // ignored
        }

    }
    public void onUserHighlightItemExpired(UserCG user) {

    }
    /**
     * Reads the user's highlightItemBase field rather than the item argument, and only for users
     * in the current room; that item is queued when the sheet has no "i" asset for it.
     */
    public void onUserHighlightItemUpdated(UserCG userThatChangedItem, ItemBase item) {
        if (roomCG != null) {
            if (userThatChangedItem == null) {
                return;
            }
            if (roomCG.getUsers().contains(userThatChangedItem)) {
                if (userThatChangedItem.highlightItemBase != null) {
                    AssetSheet.DynamicAsset dynamicItem = assets.get("i" + userThatChangedItem.highlightItemBase.id);
                    if (dynamicItem == null) {
                        if (!itemsToAdd.contains(userThatChangedItem.highlightItemBase)) {
                            itemsToAdd.add(userThatChangedItem.highlightItemBase);
                        }
                        needsProcessing = true;

                    }
                }
            }
        }
    }

    /**
     * Deferred to update(); a second call before then replaces the room, so only the latest one is
     * evaluated.
     */
    public void scheduleRoomEvaluation (RoomCG room) {
        roomEvaluationScheduled = true;
        scheduledRoomCG = room;
    }


    // </editor-fold>

    // <editor-fold desc="rendering">
    public void renderSheet (SpriteBatch spriteBatch, float delta) {

        spriteBatch.begin();
        Texture dynaTexture = frameBuffer.getColorBufferTexture();
        float ratio = (float) dynaTexture.getWidth() / dynaTexture.getHeight();
        float h = engine.width / ratio;
        spriteBatch.setColor(0,0,0,1f);
        spriteBatch.draw(engine.assets.pane, 0, engine.height * 0.4f, engine.width, h);
        spriteBatch.setColor(1,1,1,1f);
        spriteBatch.draw(dynaTexture, 0, engine.height * 0.4f, engine.width, h);

        // debug node rendering
        nodePulseAge += delta;
        // Alpha oscillates between 0.3 and 1.0; cos(age*19) repeats about every 0.33 seconds.
        nodePulseAlpha = 0.65f + (((float)Math.cos((double)(nodePulseAge * 19f)) * 0.35f));
        spriteBatch.setColor(1, 1,0,nodePulseAlpha);
        float dotSize = engine.mindim * 0.008f;
        for (SheetNode node : insertionNodes) {
            float x = engine.width * ((float)node.x / sheetWidth);
            // Node y counts up from the sheet's bottom, while the dot is placed from the top of
            // the drawn sheet: y=0 lands at base+h and y=2048 at base, and the dot hangs just
            // below that point.
            float y = (engine.height * 0.4f) + (((float)sheetHeight-node.y) / sheetHeight) * h;
            spriteBatch.draw(engine.assets.circle, x, y- dotSize, dotSize, dotSize);

        }

        spriteBatch.end();
    }
    /**
     * Pulse state for the debug dots; the age grows by delta on each renderSheet call.
     */
    float nodePulseAlpha, nodePulseAge;
    public void render (SpriteBatch spriteBatch, float delta) {



    }

    /**
     * A pending reset runs before evaluation so the evaluation queues into a fresh sheet, and
     * processing comes last. Clearing roomEvaluationScheduled after evaluateRoom also clears the
     * flag that a reset inside it set, since that evaluation has just run.
     */
    public void update (float delta) {



        if (roomResetScheduled) {
            // Resets against the room manager's current room, not scheduledRoomCG.
            checkAndResetRoom(engine.roomManager.getCurrentRoom());
        }
        if (roomEvaluationScheduled) {
            evaluateRoom(scheduledRoomCG);
            roomEvaluationScheduled = false;
        }

        // process next chunk of assets
        if (needsProcessing) {

            processAssets();

        }

    }

    /**
     * Detaches every drawn image from its DynamicAsset, empties all maps, lists and corners, and
     * clears the framebuffer. It leaves no corner behind: until checkAndResetRoom seeds the origin
     * node, drawOnSheet finds no spot, returns null and schedules a reset.
     */
    public void wipe () {

        for (UserCG userToRemove : usersInSheet) {
            if (userToRemove.avatar.getAvatarImage() != null) {
                userToRemove.avatar.getAvatarImage().dynamicAsset = null;
            }
        }

        for (ItemBase itemToRemove : itemsInSheet) {
            if (itemToRemove.getImageFullTinyStage() != null) {
                itemToRemove.getImageFullTinyStage().dynamicAsset = null;
            }
        }

        assets.clear();
        usersInSheet.clear();
        itemsInSheet.clear();

        usersToAdd.clear();
        itemsToAdd.clear();
        usersToRemove.clear();
        itemsToRemove.clear();

        insertionNodesMaster.clear();

        insertionNodes.clear();

        itemsCheckedFor = false;



        // clear the framebuffer so nothing from the last room carries over
        frameBuffer.begin();
        fbBatch.setProjectionMatrix(camera.combined);
        fbBatch.begin();
        // A clear color with alpha 0 makes unused sheet area and slot borders fully transparent.
        Gdx.gl.glClearColor(1, 1, 1, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        fbBatch.end();
        frameBuffer.end();


    }

    // </editor-fold>


    public class DynamicAsset {
        /**
         * Points into the shared framebuffer texture, without the 1-pixel border.
         */
        public TextureRegion textureRegion;
        /**
         * Lower-left corner of the padded slot in sheet pixels, with y pointing up.
         */
        int x;
        int y;
        /**
         * Padded size, two pixels larger than the image in each dimension.
         */
        int width;
        int height;
        boolean isItem;
        boolean isAvatar;
        boolean isAura;
        String path;
    }
    /**
     * Holds only the slot geometry copied from a DynamicAsset, not its region or flags.
     */
    public class DynamicAssetSlot {
        public void copyValues (DynamicAsset da) {
            x = da.x;
            y = da.y;
            width = da.width;
            height = da.height;
        }
        int x;
        int y;
        int width;
        int height;
    }
    /**
     * A free corner in sheet pixels where the lower-left of a new slot may be placed.
     */
    public class SheetNode {
        public SheetNode (int x, int y) {
            this.x = x;
            this.y = y;
            resetKey();
        }
        /**
         * The key must be rebuilt after x or y change, because insertionNodesMaster is keyed by
         * it; (66,34) gives "x66y34".
         */
        public void resetKey() {
            key = "x"+x+"y"+y;
        }
        public int x;
        public int y;
        public String key;
    }

}
