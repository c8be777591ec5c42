/*
 * Lays out a grid of cards inside a screen rectangle and fills it page by page from network
 * requests, either as a scrolling list or as whole pages. init builds two equal pools of cards of
 * one class chosen by the table type. open sizes the grid from the rectangle, and render and
 * updateInput then run each frame. In scroll mode the active pool is used as a ring: arriving
 * items are placed into slots by order id, cards far from the window are released, and drag
 * momentum moves a shared scrollTop from which every active card's y position is derived. Nearing
 * either edge of the loaded range sends a request for the neighbouring page, and each response
 * handler clears the pending flag so the next request can go out; in page mode the room-group and
 * thread handlers instead swap the two pools and fill the new one from its start.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.assets.ScrollingCacheableWrapper;
import com.briradex.engine.network.NetIntent;
import com.briradex.engine.orm.CharmItem;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.orm.UserItem;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.cards.CacheableWrapperCard;
import com.briradex.engine.ui.cards.CharmItemCard;
import com.briradex.engine.ui.cards.HardCurPurchasableCard;
import com.briradex.engine.ui.cards.InternalCurrencyPurchasableCard;
import com.briradex.engine.ui.cards.RoomGroupCard;
import com.briradex.engine.ui.cards.ThreadCard;
import com.briradex.engine.ui.cards.UserCharmCard;
import com.briradex.engine.ui.cards.UserItemCard;
import com.briradex.engine.ui.cards.UserVipBadgeCard;
import com.briradex.engine.ui.cards.UserVipThemeCard;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

/**
 * The response handlers, render, updateInput, clear and checkScrollCallbacks are synchronized on
 * the table, so none of these run over the card lists at the same time.
 */
public class CardTable {

    /**
     * Screen rectangle the grid occupies, with y growing upward; touch points are flipped to
     * match. It is a 1x1 placeholder from init until open sets it.
     */
    public Rectangle bounds;
    EngineController engine;
    public int columns;
    int rows;
    /**
     * Current touch point in the same y-up space as bounds; lastTouch keeps the point from the
     * previous updateScroll call, and their y difference is the drag step.
     */
    Vector2 touch;
    Vector2 lastTouch;
    Vector2 center;
    /**
     * True while the current touch is claimed by the table; a held touch outside bounds is not
     * claimed, but it is tested again each frame.
     */
    boolean touched;


    /**
     * Open animation state: openAge counts up to openTime, openAlpha is their ratio, and width
     * grows with it; opening clears and isOpen sets once the time is reached.
     */
    boolean opening;
    /**
     * Set by open; clear does nothing until it is true, because bounds and card sizes are only
     * known after open.
     */
    boolean hasBeenOpened;
    public boolean hasCards;
    float openAge;
    float openTime;
    float openAlpha;
    boolean isOpen;
    public String onlineString;
    /**
     * When set, render recomputes every active card's y from scrollTop and calls updateUIChange.
     * Render clears it only at full alpha, when not opening, and when keepUpdatingUI was not
     * called this tick.
     */
    boolean needsUiUpdate;
    float width;
    float targetWidth;

    // autoscroller
    float lastMomentum;
    /**
     * lm2 and lm3 hold the previous two drag steps; together with the current step they form the
     * three-frame average that becomes the release momentum.
     */
    float lm2;
    float lm3;
    /**
     * True while released momentum is still moving the table; a new touch inside bounds stops it.
     */
    boolean autoScrolling;
    /**
     * Set once a drag passes the movement threshold or momentum is running; while it is set,
     * updateInput does not pass input to cards, so a scroll is not read as a tap. It is cleared
     * only when the table is idle.
     */
    boolean scrollingSoLockOutInput;
    /**
     * Set by init; clear returns early without it.
     */
    boolean initialized;
    /**
     * Y of the top edge of the grid content. It starts at the top of bounds and grows as content
     * is dragged upward. getCentY measures every card down from it, and updateScroll never leaves
     * it below the top of bounds.
     */
    float scrollTop;
    /**
     * Sum of the drag steps since the current touch was claimed; it decides when a touch becomes a
     * scroll.
     */
    float scrollDif;

    // hide options menu
    boolean hidingMenu;
    /**
     * Fade level of a menu tied to this table, from 0 (hidden) to 1 (shown), read through
     * getScrollingMenuAlpha; updateMenuHide moves it toward the state in hidingMenu.
     */
    float scrollingMenuAlpha;
    /**
     * Upward scroll distance gathered since the last downward step; once it passes 10% of
     * engine.mindim, the menu hides.
     */
    float scrollingMenuHideThresholder;

    // unhide on inactivity
    boolean unhideOnTimer;
    /**
     * Seconds the menu may stay fully hidden while the table is idle before it is shown again;
     * open sets this to 15. unhideTimerAge counts toward it, and timerUnhideAttempted limits this
     * to one automatic unhide per hide.
     */
    float unhideTimerTime;
    float unhideTimerAge;
    boolean timerUnhideAttempted;

    // auto feed
    float widthToHeightRatio;
    /**
     * Gaps between cards and at the grid edges, set by openCards; getCentX and getCentY step by
     * cardWidth plus xBuffer and by cardHeight plus yBuffer.
     */
    float yBuffer;
    float xBuffer;
    /**
     * Chooses the openCards layout: a fixed vertical gap with rows rounded up, instead of rows
     * that fit the height with the spare height spread evenly.
     */
    boolean disableAutoHeightFit;
    /**
     * Set by every list handler except onHardCurPurchasables and onInternalPurchasables, and
     * cleared in render once cards have been repositioned. While it is set, checkScrollRequests
     * sends nothing, so edge checks run on updated positions.
     */
    boolean waitingForThreadUpdates;
    /**
     * Set when checkScrollRequests sends a page request and cleared by every response handler, so
     * no second edge request is sent from there until a response arrives.
     */
    boolean scrollRequestPending;
    /**
     * Card size in pixels, set by open: cardWidth is 31% of the smaller side of bounds and
     * cardHeight is that times widthToHeightRatio. Both are scaled by cardShrinker when it is
     * non-zero.
     */
    public float cardHeight;
    float cardWidth;
    /**
     * Width and height left over after placing whole columns and rows; openCards divides them into
     * the gaps.
     */
    float extraXSpace;
    float extraYSpace;
    /**
     * Extra scale for both card sides, where 0 means no scaling; only open reads it.
     */
    float cardShrinker;

    /**
     * Order ids of the first and last loaded items in scroll mode. The loaded range is contiguous,
     * so an id between them maps to a slot by its offset from either end.
     */
    int firstOrderId;
    int lastOrderId;
    /**
     * Indexes into cards of the slots that hold firstOrderId and lastOrderId. The pool is used as
     * a ring, so after wrapping past maxCards - 1, firstActiveSlot can be greater than
     * lastActiveSlot.
     */
    int firstActiveSlot;
    int lastActiveSlot;
    /**
     * Largest allowed gap between lastOrderId and firstOrderId, set to 55% of maxCards (80 gives
     * 44). Extending the window past it releases one card at the opposite end.
     */
    int maxActiveCards;
    /**
     * Number of cards in each of the two pools, fixed per table type in init.
     */
    int maxCards;

    PageMode pageMode;
    /**
     * Tracks which pool is active in page mode and is toggled on each page response; while it is
     * false, the next swap makes cardSet2 active.
     */
    boolean cardsRecycled;
    /**
     * The pool currently laid out, drawn and given input; leavingCards is the other pool, which is
     * neither drawn nor given input.
     */
    List<CardBase> cards;
    List<CardBase> leavingCards;
    List<CardBase> cardSet1;    // cards slots list 1
    List<CardBase> cardSet2;    // cards slots list 2

    public CardTableType tableType;
    /**
     * automaticallyPopulateResults, focusUserId and extraPopulateId are passed unchanged with
     * every generic item request.
     */
    public boolean automaticallyPopulateResults;
    private int focusUserId;
    int extraPopulateId;
    private NetIntent populateNetIntent;
    /**
     * These flags select the request used for THREADS (the user-created list) and ROOMS (the faved
     * list, which never requests another page).
     */
    boolean isUserTileCreatedList;
    boolean isUserFavedRoomList;
    // card table type and card extras/configuration storage
    int maxReachedAt;
    /**
     * Copied from each response's maxed flag or "max" key; it stops forward edge requests and
     * enables the bottom clamp in updateScroll.
     */
    boolean maxReached;
    /**
     * Rows times columns from openCards; it is the item count for forward requests and the step
     * back for previous requests.
     */
    int currentPageCards;

    /**
     * 1 after a forward request and -1 after a previous request.
     */
    public float pageDirection;

    /**
     * Stored through setCardGoalClickType; the table itself does not read it.
     */
    public CardTableClickGoalType tableClickGoalType;
    public enum CardTableClickGoalType {
        SET_MAIN_CHARM,
        USE_CHARM_FOR_ITEM,
        HIGHLIGHT_ITEM_ON_CHARM,
        GIFT_ITEM_TO_USER,
        USE_ITEM_ON_CHARM
        // etc, based on the charm-item relationship (ie cant just "use" charms)
    }

    /**
     * PAGE fills a fresh pool with each page and passes input straight to the cards; SCROLL keeps
     * a window of loaded items in a ring and moves it with drag and momentum.
     */
    public enum PageMode {
        PAGE,
        SCROLL
    }

    /**
     * Selects the card class, pool size and card shape in init, the layout fill factors in
     * openCards, and which network request pages the table.
     */
    public enum CardTableType {
        ROOMS,
        USER_CHARMS,
        VIP_THEMES,
        VIP_BADGES,
        THREADS,
        CACHEABLE,
        SHOP_HARD_CUR_PURCHASABLES,
        SHOP_INTERNAL_PURCHASABLES,
        USER_ITEMS,
        USER_CHARM_ITEMS,
        SHOP_ITEMS
    }
    ListIterator<CardBase> renderIterator;

    public float getScrollingMenuAlpha() {
        return scrollingMenuAlpha;
    }

    /**
     * Only stores the engine. init must run before anything uses the card lists, and open must run
     * before layout or render.
     */
    public CardTable(EngineController e) {
        engine = e;
    }

    /**
     * Cancels the pressed state of the first card under the current touch point, so a drag that
     * began on a card is not delivered as a tap; no other card is affected.
     */
    private void cancelCardInput() {
        for (CardBase c : cards) {
            if (c.getBounds().contains(touch.x, touch.y)) {
                c.cancelDepressedInput();
                break;
            }
        }
    }

    /**
     * Sends at most one page request per call when a loaded edge nears the view. For example, with
     * bounds.y 100 and height 500, a backward request is due once the first card's center is below
     * 950 (within 0.7 heights above the view), and a forward request once the last card's center
     * is above -250. The backward check wins when both hold.
     */
    private void checkScrollRequests(float amt) {

        // check if scroll over lap and send range query if necessary
        if (waitingForThreadUpdates || scrollRequestPending) {
            return;
        }

        // firstOrderId 0 means the start of the data is loaded, so there is nothing earlier to
        // request.
        if (cards.get(firstActiveSlot).center.y < bounds.y + 1.7f * bounds.height && firstOrderId > 0) {
            SmartLog.log("CardTable checkScrollRequests HIT pagePrevious");
            pagePreviousTiles();
            scrollRequestPending = true;
            return;
        }
        if (cards.get(lastActiveSlot).center.y > bounds.y - 0.7f * bounds.height) {

            // With the end marked and lastOrderId at or past maxReachedAt, there is nothing
            // further to ask for.
            if (maxReached && maxReachedAt <= lastOrderId) {
                return;
            }
            SmartLog.log("CardTable checkScrollRequests HIT pageForward");
            pageForwardTiles();
            scrollRequestPending = true;
        }
    }

    /**
     * Moves the content by amt pixels (positive is upward), then runs the edge checks and the menu
     * hiding. Any downward step resets the hide distance and shows the menu. Upward steps add up
     * and hide the menu once they pass 10% of engine.mindim, for example 60 px when mindim is 600.
     */
    private void doScrollAmt(float amt) {
        scrollTop += amt;
        checkScrollRequests(amt);
        needsUiUpdate = true;
        scrollingMenuHideThresholder += amt;
        if (amt < 0) {
            scrollingMenuHideThresholder = 0;
            unhideMenu();
        }
        else {
            if (scrollingMenuHideThresholder > engine.mindim * 0.1f && !hidingMenu) {
                hideMenu();
            }
        }
    }

    /**
     * Releases the card at the front of the window and advances firstActiveSlot and firstOrderId
     * by one, wrapping the slot from maxCards - 1 back to 0.
     */
    private void dropBeginningCard(CardBase c) {
        c.leave();
        firstOrderId++;
        firstActiveSlot++;
        if (firstActiveSlot >= maxCards) {
            firstActiveSlot = 0;
        }
    }

    /**
     * Releases the card at the back of the window and moves lastActiveSlot and lastOrderId back by
     * one, wrapping the slot from 0 to maxCards - 1.
     */
    private void dropEndCard(CardBase c) {
        c.leave();
        lastOrderId--;
        lastActiveSlot--;
        if (lastActiveSlot < 0) {
            lastActiveSlot = maxCards - 1;
        }
    }

    /**
     * Linear search of the active pool; returns null when no card carries that order id.
     */
    private CardBase getCardByOrderId(int id) {
        for (CardBase c : cards) {
            if (c.getOrderId() == id) {
                return c;
            }
        }
        return null;
    }

    /**
     * The column comes from the order id, not the slot, so positions stay the same as the ring
     * wraps. Example: bounds.x 0, cardWidth 100, xBuffer 10 and 3 columns put order id 4 in column
     * 1, at 0 + 50 + 10 + 110 = 170.
     */
    private float getCentX(int index) {

        float x = bounds.x + 0.5f * cardWidth + xBuffer;
        x += (index % columns) * (cardWidth + xBuffer);
        return x;
    }

    /**
     * The row is index / columns, measured down from scrollTop. Example: scrollTop 1000,
     * cardHeight 100, yBuffer 10 and 3 columns put order id 4 in row 1, at 1000 - 50 - 10 - 110 =
     * 830.
     */
    private float getCentY(int index) {

        float y = scrollTop - 0.5f * cardHeight - yBuffer;
        y -= (index / columns) * (cardHeight + yBuffer);
        return y;
    }

    /**
     * Starts the fade-out and restarts the inactivity timer, which re-arms its one automatic
     * unhide.
     */
    private void hideMenu() {
        hidingMenu = true;
        unhideTimerAge = 0f;
        timerUnhideAttempted = false;
    }

    /**
     * Chooses the pool slot for orderId, places the card at its grid position and returns it
     * deactivated, for the caller to activate with its item. An id before firstOrderId extends the
     * window backward, an id after lastOrderId extends it forward, and an id in between reuses its
     * slot. The handlers walk their lists from the end nearest the window outward, so each
     * extension moves a slot by one.
     */
    private CardBase hydrateScrollingCard(int orderId) {
        CardBase card;
        if (orderId < firstOrderId) {
            // adding to start
            firstActiveSlot -= (firstOrderId - orderId);
            // Wraps a negative slot to the end of the ring: with maxCards 80, firstActiveSlot 0
            // and one step back gives -1, which becomes 79.
            if (firstActiveSlot < 0) {
                firstActiveSlot = maxCards + firstActiveSlot;
            }
            card = cards.get(firstActiveSlot);
            firstOrderId = orderId;
            // drop back
            if (lastOrderId - firstOrderId > maxActiveCards) {
                // One card is released per card added, so the span stays within maxActiveCards
                // when ids arrive one at a time.
                dropEndCard(cards.get(lastActiveSlot));
            }
        }
        else if (orderId > lastOrderId) {
            // adding to end
            lastActiveSlot += (orderId - lastOrderId);
            // Wraps past the end of the ring: with maxCards 80, lastActiveSlot 79 and one step
            // forward gives 80, which becomes 0.
            if (lastActiveSlot >= maxCards) {
                lastActiveSlot = lastActiveSlot - maxCards;
            }
            card = cards.get(lastActiveSlot);
            lastOrderId = orderId;
            // drop front
            if (lastOrderId - firstOrderId > maxActiveCards) {
                dropBeginningCard(cards.get(firstActiveSlot));
            }
        }
        else {
            // filling
            int index = firstActiveSlot + (orderId - firstOrderId);
            // When the offset from the front runs past the pool end because the window wraps, the
            // slot is counted back from lastActiveSlot instead. Example: maxCards 80,
            // firstActiveSlot 70, firstOrderId 100, lastActiveSlot 9, lastOrderId 119 and orderId
            // 115 give 70 + 15 = 85, which is out of range, so the slot is 9 - 4 = 5.
            if (index > maxCards - 1 || index < 0) {
                index = lastActiveSlot - (lastOrderId - orderId);
            }
            card = cards.get(index);
        }
        // A reused slot may still hold an earlier item, so it is deactivated before the new
        // position and item are applied.
        if (card.isActive()) {
            card.deActivate();
        }
        card.setCenter(getCentX(orderId), getCentY(orderId));
        keepUpdatingUI();
        return card;
    }

    /**
     * Same slot selection as hydrateScrollingCard, but this method also activates the card with
     * the group; the cast holds because a ROOMS table's pools contain only RoomGroupCard.
     */
    private void hydrateScrollingRoomGroupCard(RoomGroupCG thread) {
        RoomGroupCard card;
        if (thread.getOrderId() < firstOrderId) {
            // adding to start
            firstActiveSlot -= (firstOrderId - thread.getOrderId());
            if (firstActiveSlot < 0) {
                firstActiveSlot = maxCards + firstActiveSlot;
            }
            card = (RoomGroupCard) cards.get(firstActiveSlot);
            firstOrderId = thread.getOrderId();
            // drop back
            if (lastOrderId - firstOrderId > maxActiveCards) {
                dropEndCard(cards.get(lastActiveSlot));
            }
        }
        else if (thread.getOrderId() > lastOrderId) {
            // adding to end
            lastActiveSlot += (thread.getOrderId() - lastOrderId);
            if (lastActiveSlot >= maxCards) {
                lastActiveSlot = lastActiveSlot - maxCards;
            }
            card = (RoomGroupCard) cards.get(lastActiveSlot);
            lastOrderId = thread.getOrderId();
            // drop front
            if (lastOrderId - firstOrderId > maxActiveCards) {
                dropBeginningCard(cards.get(firstActiveSlot));
            }
        }
        else {
            // filling
            int index = firstActiveSlot + (thread.getOrderId() - firstOrderId);
            if (index > maxCards - 1 || index < 0) {
                index = lastActiveSlot - (lastOrderId - thread.getOrderId());
            }
            card = (RoomGroupCard) cards.get(index);
        }
        if (card.isActive()) {
            card.deActivate();
        }
        card.setCenter(getCentX(thread.getOrderId()), getCentY(thread.getOrderId()));
        card.activate(thread);
        keepUpdatingUI();
    }

    /**
     * Same slot selection as hydrateScrollingCard, activating a ThreadCard with the thread; a
     * THREADS table's pools contain only ThreadCard.
     */
    private void hydrateScrollingThreadCard(WallThread thread) {
        ThreadCard card;
        if (thread.getOrderId() < firstOrderId) {
            // adding to start
            firstActiveSlot -= (firstOrderId - thread.getOrderId());
            if (firstActiveSlot < 0) {
                firstActiveSlot = maxCards + firstActiveSlot;
            }
            card = (ThreadCard) cards.get(firstActiveSlot);
            firstOrderId = thread.getOrderId();
            // drop back
            if (lastOrderId - firstOrderId > maxActiveCards) {
                dropEndCard(cards.get(lastActiveSlot));
            }
        }
        else if (thread.getOrderId() > lastOrderId) {
            // adding to end
            lastActiveSlot += (thread.getOrderId() - lastOrderId);
            if (lastActiveSlot >= maxCards) {
                lastActiveSlot = lastActiveSlot - maxCards;
            }
            card = (ThreadCard)cards.get(lastActiveSlot);
            lastOrderId = thread.getOrderId();
            // drop front
            if (lastOrderId - firstOrderId > maxActiveCards) {
                dropBeginningCard(cards.get(firstActiveSlot));
            }
        }
        else {
            // filling
            int index = firstActiveSlot + (thread.getOrderId() - firstOrderId);
            if (index > maxCards - 1 || index < 0) {
                index = lastActiveSlot - (lastOrderId - thread.getOrderId());
            }
            card = (ThreadCard) cards.get(index);
        }
        if (card.isActive()) {
            card.deActivate();
        }
        card.setCenter(getCentX(thread.getOrderId()), getCentY(thread.getOrderId()));
        card.activate(thread);
        keepUpdatingUI();
    }

    private void unhideMenu() {
        hidingMenu = false;
    }

    /**
     * Fades the menu out at 2 per second (0.5 s from shown to hidden) or in at 4 per second (0.25
     * s), clamped to 0..1. Once the menu is fully hidden with no touch and no momentum, idle time
     * adds up; after unhideTimerTime the menu is shown once, and only a new hideMenu re-arms this.
     */
    private void updateMenuHide(float delta) {

        if (hidingMenu) {
            scrollingMenuAlpha -= delta * 2f;
        }
        else {
            scrollingMenuAlpha += delta * 4f;
        }
        if (scrollingMenuAlpha < 0f) {
            scrollingMenuAlpha = 0f;
        }
        else if (scrollingMenuAlpha > 1f) {
            scrollingMenuAlpha = 1f;
        }

        if (!timerUnhideAttempted) {
            if (scrollingMenuAlpha <= 0f && !autoScrolling && !touched) {
                unhideTimerAge += delta;
                if (unhideTimerAge > unhideTimerTime) {
                    unhideMenu();
                    timerUnhideAttempted = true;
                }
            }
        }
    }

    /**
     * Advances the open animation. openAge is capped at openTime so openAlpha ends at exactly 1,
     * and width grows to 28% of engine.mindim; with openTime 0.4, openAlpha is 0.25 after 0.1 s.
     */
    private void updateOpen(float delta) {
        openAge += delta;
        if (openAge > openTime) {
            opening = false;
            isOpen = true;
            openAge = openTime;
        }
        openAlpha = openAge / openTime;
        width = openAlpha * engine.mindim * 0.28f;
    }

    /**
     * Turns raw touch into scroll steps and momentum; updateInput calls it once per frame in
     * scroll mode. Gdx input y grows downward, so it is flipped with engine.height to match
     * bounds.
     */
    private void updateScroll(float delta) {

        if (scrollingLocked) {
            return;
        }

        // Reads as justTouched() || (isTouched() && !touched), since && binds tighter: a press
        // this frame, or a held touch the table has not claimed, starts a new gesture.
        if (Gdx.input.justTouched() || Gdx.input.isTouched() && !touched) {

            // New touch

            touched = true;
            touch.set(Gdx.input.getX(), engine.height - Gdx.input.getY());
            // Only a touch inside bounds stops the momentum and claims the gesture.
            if (bounds.contains(touch)) {
                scrollDif = 0f;
                lastMomentum = 0f;
                autoScrolling = false;
                touched = true;
            } else {
                touched = false;
            }
        }
        else if (Gdx.input.isTouched() && touched) {

            // dragging
            touch.set(Gdx.input.getX(), engine.height - Gdx.input.getY());
            // Step since the last frame; on the first drag frame, lastTouch holds the press point
            // stored at the end of the previous call.
            float diff = touch.y - lastTouch.y;
            doScrollAmt(diff);
            scrollDif += diff;
            // Movement under 0.5% of engine.mindim (3 px at 600) can still be a tap, and no
            // momentum is kept.
            if (Math.abs(scrollDif) > engine.mindim * 0.005f) {
                // start scrolling
                if (!scrollingSoLockOutInput) {
                    // Runs once per gesture, on the frame the drag first passes the threshold.
                    cancelCardInput();
                }
                scrollingSoLockOutInput = true;
                // Momentum is the mean of this step and the two before it, capped at plus or minus
                // 7% of engine.mindim per frame; steps of 6, 9 and 12 give 9.
                lastMomentum = (lm2 + diff + lm3) / 3f;
                if (lastMomentum > engine.mindim * 0.07f) {
                    lastMomentum = engine.mindim * 0.07f;
                }
                else if (lastMomentum < engine.mindim * -0.07f) {
                    lastMomentum = -engine.mindim * 0.07f;
                }
            }
            else {
                lastMomentum = 0f;
            }
            // The step history shifts only after it has been used above.
            lm3 = lm2;
            lm2 = diff;
        }
        else {

            // not touching

            if (touched || autoScrolling) {
                // Just released or still coasting: momentum shrinks toward zero by 7% of
                // engine.mindim per second, so a capped flick stops after about one second. It is
                // applied each frame until it falls under 0.1% of engine.mindim.
                touched = false;

                // finish scroll
                if (Math.abs(lastMomentum) > 0.001f * engine.mindim) {

                    scrollingSoLockOutInput = true;
                    if (lastMomentum > 0) {
                        lastMomentum -= delta * (engine.mindim * 0.07f);
                        if (lastMomentum < 0) {
                            lastMomentum = 0f;
                        }
                    }
                    else {
                        lastMomentum += delta * (engine.mindim * 0.07f);
                        if (lastMomentum > 0) {
                            lastMomentum = 0f;
                        }
                    }
                    doScrollAmt(lastMomentum);
                    autoScrolling = true;
                } else {
                    touched = false;
                    lastMomentum = 0f;
                    autoScrolling = false;
                }
            }
            else {
                // Idle: all gesture state is reset, which also lets cards receive input again.
                scrollingSoLockOutInput = false;
                touched = false;
                lastMomentum = 0f;
                lm2 = 0f;
                lm3 = 0f;
                scrollDif = 0f;
                autoScrolling = false;
            }
        }

        lastTouch.set(touch.x, touch.y);

        // With the end of the list loaded, scrollTop is pulled back so the last card's bottom
        // stays no higher than one card height below the table's top edge. The card is found at
        // lastActiveSlot in the slot list; any exception there skips the clamp for this frame.
        if (maxReached && lastOrderId >= maxReachedAt) {
            // puts you at the bottom of the stack when scrolled back and caught up
            try {
                CardBase lastCard = cards.get(lastActiveSlot);
                if (lastCard.getBounds().y > (bounds.y + (bounds.height - cardHeight))) {
                    scrollTop -= (lastCard.getBounds().y - (bounds.y + (bounds.height - cardHeight)));
                }
            }
            catch (Exception e) {
            }
        }

        // DO NOT ERASE ME
        if (scrollTop < bounds.y + bounds.height) {
            // Keeps the content from being pulled down past its start, so the first row's top
            // never sits below the top of bounds.
            scrollTop = bounds.y + bounds.height;
        }
    }

    // refreshes the star buttons on all room cards
    public void checkLikedButtons() {
        // The casts hold because a ROOMS table's pools are built only from RoomGroupCard; both
        // pools are refreshed, including the one not shown.
        if (tableType == CardTableType.ROOMS) {
            for (CardBase card : cardSet1) {
                RoomGroupCard r = (RoomGroupCard) card;
                r.updateStarButtonDisplay();
            }
            for (CardBase card : cardSet2) {
                RoomGroupCard r = (RoomGroupCard) card;
                r.updateStarButtonDisplay();

            }
        }
    }

    // this really just checks if extra cards need to be loaded in
    public synchronized void checkScrollCallbacks() {
        // Runs the edge checks without moving the table.
        checkScrollRequests(-0.0001f);
    }

    /**
     * Empties the table for reuse. Every card in both pools is deactivated, cardSet1 becomes
     * active again, the window counters return to 0, and openCards lays the grid out again for the
     * current bounds. Does nothing before init and open.
     */
    public synchronized void clear() {
        if (!initialized) {
            return;
        }

        if (!hasBeenOpened) {
            return;
        }

        // deactivate current
        for (CardBase c : cardSet1) {
            c.deActivate();
        }
        for (CardBase c : cardSet2) {
            c.deActivate();
        }
        cards = cardSet1;
        leavingCards = cardSet2;

        firstActiveSlot = 0;
        lastActiveSlot = 0;
        firstOrderId = 0;
        lastOrderId = 0;

        openCards();
    }

    public void disableAutoHeightFit(boolean b) {
        disableAutoHeightFit = b;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public int getCurrentPageCards() {
        return currentPageCards;
    }

    public EngineController getEngine() {
        return engine;
    }

    public int getFirstActiveOrderId() {
        return firstOrderId;
    }

    public int getLastActiveOrderId() {
        return lastOrderId;
    }

    public CardBase getLastCard() {
        return cards.get(lastActiveSlot);
    }

    public PageMode getPageMode() {
        return pageMode;
    }

    public NetIntent getPopulateNetIntent() {
        return populateNetIntent;
    }

    /**
     * A 3 px margin over the floor that updateScroll keeps absorbs small drift.
     */
    public boolean hasTableBeenScrolled() {
        if (scrollTop <= bounds.y + bounds.height + 3f) {
            return false;
        }
        return true;
    }

    /**
     * Must run once before open. Builds two pools of maxCards cards of the class for tableType,
     * initialises each card, and sets the pool size, the window limit, the open time and the card
     * shape. Every branch sets openTime to 0.4 s.
     */
    public void init(PageMode pageMode, CardTableType tableType) {

        this.tableType = tableType;
        this.pageMode = pageMode;

        // configure based on type
        touch = new Vector2(0, 0);
        lastTouch = new Vector2(0, 0);
        initialized = true;
        widthToHeightRatio = 1f;
        pageDirection = 1f;

        cardSet1 = new ArrayList<CardBase>();
        cardSet2 = new ArrayList<CardBase>();

        //not super happy about setting this here fyi
        bounds = new Rectangle(0, 0, 1, 1);

        // Each branch builds one card per slot for each pool, so both pools hold maxCards cards of
        // the same class.
        if (tableType == CardTableType.THREADS) {
            maxCards = 80;
            maxActiveCards = (int) (maxCards * 0.55f);
            openTime = 0.4f;

            for (int i = 0; i < maxCards; i++) {
                CardBase currentCard = new ThreadCard(engine, this);
                currentCard.init();
                cardSet1.add(currentCard);
                currentCard = new ThreadCard(engine, this);
                currentCard.init();
                cardSet2.add(currentCard);
            }
        }
        else if (tableType == CardTableType.ROOMS) {
            maxCards = 130;
            maxActiveCards = (int) (maxCards * 0.55f);
            openTime = 0.4f;
            // Room cards are wider than they are tall: height is 0.65 of width.
            widthToHeightRatio = 0.65f;
            onlineString = engine.languageManager.getLang("GENERAL_ONLINE");
            SmartLog.log("CardTable init() ROOMS maxCards: " + maxCards);

            for (int i = 0; i < maxCards; i++) {
                CardBase currentCard = new RoomGroupCard(engine, this);
                currentCard.init();
                cardSet1.add(currentCard);
                currentCard = new RoomGroupCard(engine, this);
                currentCard.init();
                cardSet2.add(currentCard);
            }
        }
        else if (tableType == CardTableType.USER_CHARMS) {
            maxCards = 160;
            maxActiveCards = (int) (maxCards * 0.55f);
            openTime = 0.4f;
            widthToHeightRatio = 1f;

            for (int i = 0; i < maxCards; i++) {
                CardBase currentCard = new UserCharmCard(engine, this);
                currentCard.init();
                cardSet1.add(currentCard);
                currentCard = new UserCharmCard(engine, this);
                currentCard.init();
                cardSet2.add(currentCard);
            }
        }
        else if (tableType == CardTableType.SHOP_ITEMS || tableType == CardTableType.USER_ITEMS) {
            maxCards = 160;
            maxActiveCards = (int) (maxCards * 0.55f);
            openTime = 0.4f;
            widthToHeightRatio = 1f;

            for (int i = 0; i < maxCards; i++) {
                CardBase currentCard = new UserItemCard(engine, this);
                currentCard.init();
                cardSet1.add(currentCard);
                currentCard = new UserItemCard(engine, this);
                currentCard.init();
                cardSet2.add(currentCard);
            }
        }
        else if (tableType == CardTableType.USER_CHARM_ITEMS) {
            maxCards = 140;
            maxActiveCards = (int) (maxCards * 0.55f);
            openTime = 0.4f;
            widthToHeightRatio = 1f;

            for (int i = 0; i < maxCards; i++) {
                CardBase currentCard = new CharmItemCard(engine, this);
                currentCard.init();
                cardSet1.add(currentCard);
                currentCard = new CharmItemCard(engine, this);
                currentCard.init();
                cardSet2.add(currentCard);
            }
        }
        else if (tableType == CardTableType.CACHEABLE) {
            maxCards = 160;
            maxActiveCards = (int) (maxCards * 0.55f);
            openTime = 0.4f;
            widthToHeightRatio = 1f;

            for (int i = 0; i < maxCards; i++) {
                CardBase currentCard = new CacheableWrapperCard(engine, this);
                currentCard.init();
                cardSet1.add(currentCard);
                currentCard = new CacheableWrapperCard(engine, this);
                currentCard.init();
                cardSet2.add(currentCard);
            }
        }
        else if (tableType == CardTableType.VIP_THEMES) {
            maxCards = 100;
            maxActiveCards = (int) (maxCards * 0.55f);
            openTime = 0.4f;

            for (int i = 0; i < maxCards; i++) {
                CardBase currentCard = new UserVipThemeCard(engine, this);
                currentCard.init();
                cardSet1.add(currentCard);
                currentCard = new UserVipThemeCard(engine, this);
                currentCard.init();
                cardSet2.add(currentCard);
            }
        }
        else if (tableType == CardTableType.VIP_BADGES) {
            maxCards = 100;
            maxActiveCards = (int) (maxCards * 0.55f);
            openTime = 0.4f;

            for (int i = 0; i < maxCards; i++) {
                CardBase currentCard = new UserVipBadgeCard(engine, this);
                currentCard.init();
                cardSet1.add(currentCard);
                currentCard = new UserVipBadgeCard(engine, this);
                currentCard.init();
                cardSet2.add(currentCard);
            }
        }
        else if (tableType == CardTableType.SHOP_HARD_CUR_PURCHASABLES) {
            maxCards = 80;
            maxActiveCards = (int) (maxCards * 0.55f);
            openTime = 0.4f;

            for (int i = 0; i < maxCards; i++) {
                CardBase currentCard = new HardCurPurchasableCard(engine, this);
                currentCard.init();
                cardSet1.add(currentCard);
                currentCard = new HardCurPurchasableCard(engine, this);
                currentCard.init();
                cardSet2.add(currentCard);
            }
        }
        else if (tableType == CardTableType.SHOP_INTERNAL_PURCHASABLES) {
            maxCards = 80;
            maxActiveCards = (int) (maxCards * 0.55f);
            openTime = 0.4f;

            for (int i = 0; i < maxCards; i++) {
                CardBase currentCard = new InternalCurrencyPurchasableCard(engine, this);
                currentCard.init();
                cardSet1.add(currentCard);
                currentCard = new InternalCurrencyPurchasableCard(engine, this);
                currentCard.init();
                cardSet2.add(currentCard);
            }
        }
        else {
            SmartLog.log("CARDTABLE ERROR need to specify card details, size, type for table type");
        }

        // cardSet1 starts active; with cardsRecycled false, the first page swap switches to
        // cardSet2.
        cardsRecycled = false;
        cards = cardSet1;
        leavingCards = cardSet2;
    }

    public boolean isMaxReached() {
        return maxReached;
    }

    public boolean isUserFavedRoomList() {
        return isUserFavedRoomList;
    }

    public boolean isUserTileCreatedList() {
        return isUserTileCreatedList;
    }

    /**
     * Requests a layout pass. updateRequestedThisTick stops the render of this tick from clearing
     * needsUiUpdate, so the following render still runs the pass.
     */
    public void keepUpdatingUI() {
        needsUiUpdate = true;
        updateRequestedThisTick = true;
    }

    /**
     * Requests the next page from the generic item feed. When first and last are equal, the
     * request starts at lastOrderId itself; otherwise it starts at the id after it. On a fresh
     * table both are 0, so the first request starts at 0.
     */
    public void loadInitialObjects() {

        // trigger network request to feed items into our bounded table

        if (getFirstActiveOrderId() == getLastActiveOrderId()) {
            engine.netManager.getCardTableItem(this, getLastActiveOrderId(), getCurrentPageCards(), focusUserId, extraPopulateId, automaticallyPopulateResults);
        }
        else {
            engine.netManager.getCardTableItem(this, getLastActiveOrderId() + 1, getCurrentPageCards(), focusUserId, extraPopulateId, automaticallyPopulateResults);
        }

    }

    /**
     * After this, updateScroll returns at once, and openCards uses a fixed vertical gap of 2.2% of
     * engine.mindim.
     */
    public void lockScrolling() {
        // cant scroll, page-only
        scrollingLocked = true;
    }

    boolean scrollingLocked;

    // handles initial population or automatic addition down the line
    public void onAutomaticNetResponse(ISFSObject response) {

        // The optional "max" key sets maxReached first, so the handler below receives the new
        // value. Only USER_CHARMS, USER_ITEMS and USER_CHARM_ITEMS responses are unpacked here;
        // for other types the response only updates maxReached, requests a UI pass and runs the
        // edge check.
        if (response.containsKey("max")) {
            setMaxReached(response.getBool("max"));
        }

        if (tableType == CardTableType.USER_CHARMS) {
            // extract charm data
            engine.storeManager.extractCharmData(response);
            List<UserCharm> userCharmList = engine.storeManager.extractUserCharmList(response, false);
            onNewUserCharms(userCharmList, maxReached);
        }
        else if (tableType == CardTableType.USER_ITEMS) {
            // add top level item data
            engine.storeManager.extractItemData(response);
            // extract user item data
            List<UserItem> userItemList = engine.storeManager.extractUserItemList(response, false);
            onNewUserItems(userItemList, maxReached);
        }
        else if (tableType == CardTableType.USER_CHARM_ITEMS) {

            engine.storeManager.extractItemData(response);
            List<CharmItem> charmItemList = engine.storeManager.extractCharmItemList(response);
            onNewCharmItems(charmItemList, maxReached);
        }

        // For the three unpacked types the handler has just set waitingForThreadUpdates, so this
        // edge check returns early and the next one waits for render.
        synchronized (this) {
            keepUpdatingUI();

            // check if we need to request more cards
            checkScrollCallbacks();
        }
    }

    /**
     * Set by keepUpdatingUI and cleared at the end of each render.
     */
    boolean updateRequestedThisTick;

    /**
     * Places a page of cacheable wrappers into the scroll window. The list is taken to be in
     * ascending orderId, and only its first element picks the direction. An earlier page is walked
     * from its last element so each card lands just before firstOrderId, and a later page from its
     * first element so each lands just after lastOrderId. With firstOrderId 20, a page 10..19 is
     * placed as 19, 18 and so on down to 10.
     */
    public synchronized void onCacheables(List<ScrollingCacheableWrapper> wrappers, boolean maxed) {

        setMaxReached(maxed);
        scrollRequestPending = false; // clear pending request

        waitingForThreadUpdates = true;
        // An empty page still updates maxReached and clears the pending flag, but leaves hasCards
        // unchanged.
        if (wrappers.size() < 1) {
            SmartLog.log("CardTable onCacheables() list empty, returning");
            return;
        }

        hasCards = true;

        if (wrappers.get(0).orderId < firstOrderId) {
            SmartLog.log("CardTable onCacheables() SCROLLING BACKWARDS");
            ListIterator<ScrollingCacheableWrapper> iterator = wrappers.listIterator(wrappers.size());
            while (iterator.hasPrevious()) {
                ScrollingCacheableWrapper currentCacheable = iterator.previous();
                ((CacheableWrapperCard)hydrateScrollingCard(currentCacheable.orderId)).activate(currentCacheable);
            }
        }
        else {
            SmartLog.log("CardTable onCacheables() SCROLLING FORWARDS");
            ListIterator<ScrollingCacheableWrapper> iterator = wrappers.listIterator(0);
            while (iterator.hasNext()) {
                ScrollingCacheableWrapper currentCacheable = iterator.next();
                ((CacheableWrapperCard)hydrateScrollingCard(currentCacheable.orderId)).activate(currentCacheable);
                // Lowers maxReachedAt to lastOrderId when that is smaller; it is never raised
                // here.
                if (lastOrderId < maxReachedAt) {
                    maxReachedAt = lastOrderId;
                }
            }
        }
    }

    public void onFocused() {
        unhideMenu();
    }

    /**
     * Same placement as onCacheables, for hard-currency purchasables; this handler does not set
     * waitingForThreadUpdates, so the next edge check need not wait for a render.
     */
    public synchronized void onHardCurPurchasables(List<StoreManager.StorePurchasable> purchasables, boolean maxed) {

        SmartLog.log("CardTable onHardCurPurchasables, cards size: " + purchasables.size());
        setMaxReached(maxed);
        scrollRequestPending = false; // clear pending request

        if (purchasables.size() < 1) {
            SmartLog.log("CardTable onHardCurPurchasables() list empty, returning");
            return;
        }

        hasCards = true;

        if (purchasables.get(0).getOrderId() < firstOrderId) {
            SmartLog.log("CardTable onHardCurPurchasables() SCROLLING BACKWARDS");
            ListIterator<StoreManager.StorePurchasable> iterator = purchasables.listIterator(purchasables.size());
            while (iterator.hasPrevious()) {
                StoreManager.StorePurchasable currentPurchasable = iterator.previous();
                ((HardCurPurchasableCard)hydrateScrollingCard(currentPurchasable.getOrderId())).activate(currentPurchasable);
            }
        }
        else {
            SmartLog.log("CardTable onHardCurPurchasables() SCROLLING FORWARDS");
            ListIterator<StoreManager.StorePurchasable> iterator = purchasables.listIterator(0);
            while (iterator.hasNext()) {
                StoreManager.StorePurchasable currentPurchasable = iterator.next();
                ((HardCurPurchasableCard)hydrateScrollingCard(currentPurchasable.getOrderId())).activate(currentPurchasable);
                if (lastOrderId < maxReachedAt) {
                    maxReachedAt = lastOrderId;
                }
            }
        }
    }

    /**
     * Same flow as onHardCurPurchasables, keyed by featured_order instead of an order id getter.
     */
    public synchronized void onInternalPurchasables(List<StoreManager.InternalCurrencyPurchasableWrapper> wrappers, boolean maxed) {

        SmartLog.log("CardTable onInternalPurchasables, cards size: " + wrappers.size());
        setMaxReached(maxed);
        scrollRequestPending = false; // clear pending request

        if (wrappers.size() < 1) {
            SmartLog.log("CardTable onInternalPurchasables() list empty, returning");
            return;
        }

        hasCards = true;

        if (wrappers.get(0).featured_order < firstOrderId) {
            SmartLog.log("CardTable onInternalPurchasables() SCROLLING BACKWARDS");
            ListIterator<StoreManager.InternalCurrencyPurchasableWrapper> iterator = wrappers.listIterator(wrappers.size());
            while (iterator.hasPrevious()) {
                StoreManager.InternalCurrencyPurchasableWrapper currentPurchasable = iterator.previous();
                ((InternalCurrencyPurchasableCard)hydrateScrollingCard(currentPurchasable.featured_order)).activate(currentPurchasable);
            }
        }
        else {
            SmartLog.log("CardTable onInternalPurchasables() SCROLLING FORWARDS");
            ListIterator<StoreManager.InternalCurrencyPurchasableWrapper> iterator = wrappers.listIterator(0);
            while (iterator.hasNext()) {
                StoreManager.InternalCurrencyPurchasableWrapper currentPurchasable = iterator.next();
                ((InternalCurrencyPurchasableCard)hydrateScrollingCard(currentPurchasable.featured_order)).activate(currentPurchasable);
                if (lastOrderId < maxReachedAt) {
                    maxReachedAt = lastOrderId;
                }
            }
        }
    }

    /**
     * Same scroll placement, for charm items keyed by their order_id field.
     */
    public synchronized void onNewCharmItems(List<CharmItem> items, boolean maxed) {

        SmartLog.log("CardTable onNewCharmItems, cards size: " + items.size());
        setMaxReached(maxed);
        scrollRequestPending = false; // clear pending request

        waitingForThreadUpdates = true;
        if (items.size() < 1) {
            SmartLog.log("CardTable onNewUserItems() list empty, returning");
            return;
        }

        hasCards = true;

        if (items.get(0).order_id < firstOrderId) {
            SmartLog.log("CardTable onNewUserItems() SCROLLING BACKWARDS");
            ListIterator<CharmItem> iterator = items.listIterator(items.size());
            while (iterator.hasPrevious()) {
                CharmItem currentItem = iterator.previous();
                ((CharmItemCard)hydrateScrollingCard(currentItem.order_id)).activate(currentItem);
            }
        }
        else {
            SmartLog.log("CardTable onNewUserItems() SCROLLING FORWARDS");
            ListIterator<CharmItem> iterator = items.listIterator(0);
            while (iterator.hasNext()) {
                CharmItem currentItem = iterator.next();
                SmartLog.log("CardTable onNewUserItems() item.getOrderId(): " + currentItem.order_id);
                ((CharmItemCard)hydrateScrollingCard(currentItem.order_id)).activate(currentItem);
                if (lastOrderId < maxReachedAt) {
                    maxReachedAt = lastOrderId;
                }
            }
        }
    }

    /**
     * Loads a page of room groups. In page mode the whole page replaces the current one; in scroll
     * mode each group is placed through hydrateScrollingRoomGroupCard, walking in the same
     * directions as onCacheables.
     */
    public synchronized void onNewRoomGroups(List<RoomGroupCG> threads, boolean maxed) {

        setMaxReached(maxed);
        scrollRequestPending = false; // clear pending request

        waitingForThreadUpdates = true;
        if (threads.size() < 1) {
            SmartLog.log("CardTable onNewWallThreads() list empty, returning");
            return;
        }

        hasCards = true;

        if (pageMode == PageMode.PAGE) {

            // deactivate current
            for (CardBase c : cards) {
                // Cards showing the old page go through leave before their pool stops being drawn.
                if (c.isActive()) {
                    c.leave();
                }
            }

            // swap the active and leaving card sets
            if (!cardsRecycled) {
                // The pools alternate on each page, so the pool just left is the one filled next
                // time.
                cards = cardSet2;
                leavingCards = cardSet1;
                cardsRecycled = !cardsRecycled;
            }
            else {
                cards = cardSet1;
                leavingCards = cardSet2;
                cardsRecycled = !cardsRecycled;
            }

            // need to check type at this point
            if (tableType == CardTableType.ROOMS) {
                // Groups fill cards in list order. Cards past the end of the list are deactivated,
                // and groups beyond the pool size are not shown; only a ROOMS table is filled
                // here.
                int i = 0;
                for (CardBase card : cards) {
                    RoomGroupCard roomGroupCard = (RoomGroupCard) card;
                    if (i < threads.size()) {
                        roomGroupCard.activate(threads.get(i));
                    }
                    else {
                        roomGroupCard.deActivate();
                    }
                    i++;
                }
            }
        }
        else {

            SmartLog.log("CardTable onNewWallThreads() SCROLLING");
            // The direction comes from the first group alone, as in the other scroll handlers.
            if (threads.get(0).getOrderId() < firstOrderId) {
                SmartLog.log("CardTable onNewWallThreads() SCROLLING BACKWARDS");
                ListIterator<RoomGroupCG> iterator = threads.listIterator(threads.size());
                while (iterator.hasPrevious()) {
                    RoomGroupCG currentThread = iterator.previous();
                    hydrateScrollingRoomGroupCard(currentThread);
                }
            }
            else {
                SmartLog.log("CardTable onNewWallThreads() SCROLLING FORWARDS");
                ListIterator<RoomGroupCG> iterator = threads.listIterator(0);
                while (iterator.hasNext()) {
                    RoomGroupCG currentThread = iterator.next();
                    hydrateScrollingRoomGroupCard(currentThread);
                    if (lastOrderId < maxReachedAt) {
                        maxReachedAt = lastOrderId;
                    }
                }
            }

        }
    }

    /**
     * Sorts the given list in place, ascending by order id, before placing it, so the first
     * element decides the direction and the walk adds contiguous ids. The cards are
     * UserVipThemeCard, which is what a VIP_THEMES table's pools hold.
     */
    public synchronized void onNewThemeImages(List<VipProfBorderImagePop2> images, boolean maxed) {

        setMaxReached(maxed);
        scrollRequestPending = false; // clear pending request

        waitingForThreadUpdates = true;
        if (images.size() < 1) {
            SmartLog.log("CardTable onNewUserCharms() list empty, returning");
            return;
        }

        hasCards = true;

        Collections.sort(images, new Comparator<VipProfBorderImagePop2>() {
            @Override
            public int compare(VipProfBorderImagePop2 a, VipProfBorderImagePop2 b) {
                if (a.getOrderId() > b.getOrderId()) {
                    return 1;
                }
                return -1;
            }
        });
        VipProfBorderImagePop2 vipImage = images.get(0);
        SmartLog.log("CardTable onNewThemeImages() OID: " + vipImage.getOrderId());

        if (vipImage.getOrderId() < firstOrderId) {
            SmartLog.log("CardTable onNewWallThreads() SCROLLING BACKWARDS");
            ListIterator<VipProfBorderImagePop2> iterator = images.listIterator(images.size());
            while (iterator.hasPrevious()) {
                VipProfBorderImagePop2 currentImage = iterator.previous();
                int orderId = currentImage.getOrderId();
                ((UserVipThemeCard)hydrateScrollingCard(orderId)).activate(currentImage);
                keepUpdatingUI(); // inefficient, should only do on visible
            }
        }
        else {
            SmartLog.log("CardTable onNewWallThreads() SCROLLING FORWARDS");
            ListIterator<VipProfBorderImagePop2> iterator = images.listIterator(0);
            while (iterator.hasNext()) {
                VipProfBorderImagePop2 currentImage = iterator.next();
                int orderId = currentImage.getOrderId();
                ((UserVipThemeCard)hydrateScrollingCard(orderId)).activate(currentImage);
                if (lastOrderId < maxReachedAt) {
                    maxReachedAt = lastOrderId;
                }
                keepUpdatingUI(); // inefficient, should only do on visible
            }
        }

    }

    /**
     * The direction is read from the first charm's order_id_reg field, while each card is placed
     * by getOrderId().
     */
    public synchronized void onNewUserCharms(List<UserCharm> charms, boolean maxed) {

        setMaxReached(maxed);
        scrollRequestPending = false; // clear pending request

        waitingForThreadUpdates = true;
        if (charms.size() < 1) {
            SmartLog.log("CardTable onNewUserCharms() list empty, returning");
            return;
        }

        hasCards = true;

        if (charms.get(0).order_id_reg < firstOrderId) {
            SmartLog.log("CardTable onNewWallThreads() SCROLLING BACKWARDS");
            ListIterator<UserCharm> iterator = charms.listIterator(charms.size());
            while (iterator.hasPrevious()) {
                UserCharm currentUserCharm = iterator.previous();
                int orderId = currentUserCharm.getOrderId();
                ((UserCharmCard)hydrateScrollingCard(orderId)).activate(currentUserCharm);
            }
        }
        else {
            SmartLog.log("CardTable onNewWallThreads() SCROLLING FORWARDS");
            ListIterator<UserCharm> iterator = charms.listIterator(0);
            while (iterator.hasNext()) {
                UserCharm currentUserCharm = iterator.next();
                int orderId = currentUserCharm.getOrderId();
                ((UserCharmCard)hydrateScrollingCard(orderId)).activate(currentUserCharm);
                if (lastOrderId < maxReachedAt) {
                    maxReachedAt = lastOrderId;
                }
            }
        }
    }

    /**
     * The direction is read from the first item's order_id_reg field, while each card is placed by
     * getOrderId().
     */
    public synchronized void onNewUserItems(List<UserItem> items, boolean maxed) {

        setMaxReached(maxed);
        scrollRequestPending = false; // clear pending request

        waitingForThreadUpdates = true;
        if (items.size() < 1) {
            SmartLog.log("CardTable onNewUserItems() list empty, returning");
            return;
        }

        hasCards = true;

        if (items.get(0).order_id_reg < firstOrderId) {
            SmartLog.log("CardTable onNewUserItems() SCROLLING BACKWARDS");
            ListIterator<UserItem> iterator = items.listIterator(items.size());
            while (iterator.hasPrevious()) {
                UserItem currentUserItem = iterator.previous();
                ((UserItemCard)hydrateScrollingCard(currentUserItem.getOrderId())).activate(currentUserItem);
            }
        }
        else {
            SmartLog.log("CardTable onNewUserItems() SCROLLING FORWARDS");
            ListIterator<UserItem> iterator = items.listIterator(0);
            while (iterator.hasNext()) {
                UserItem currentUserItem = iterator.next();
                SmartLog.log("CardTable onNewUserItems() item.getOrderId(): " + currentUserItem.getOrderId());
                ((UserItemCard)hydrateScrollingCard(currentUserItem.getOrderId())).activate(currentUserItem);
                if (lastOrderId < maxReachedAt) {
                    maxReachedAt = lastOrderId;
                }
            }
        }
    }

    /**
     * Thread counterpart of onNewRoomGroups: page mode swaps the pools and fills ThreadCard cards
     * in list order, and scroll mode places each thread through hydrateScrollingThreadCard.
     */
    public synchronized void onNewWallThreads(List<WallThread> threads, boolean maxed) {

        setMaxReached(maxed);
        scrollRequestPending = false; // clear pending request

        waitingForThreadUpdates = true;
        if (threads.size() < 1) {
            SmartLog.log("CardTable onNewWallThreads() list empty, returning");
            return;
        }

        hasCards = true;

        if (pageMode == PageMode.PAGE) {

            // deactivate current
            for (CardBase c : cards) {
                if (c.isActive()) {
                    c.leave();
                }
            }

            // swap the active and leaving card sets
            if (!cardsRecycled) {
                cards = cardSet2;
                leavingCards = cardSet1;
                cardsRecycled = !cardsRecycled;
            }
            else {
                cards = cardSet1;
                leavingCards = cardSet2;
                cardsRecycled = !cardsRecycled;
            }

            // need to check type at this point
            if (tableType == CardTableType.THREADS) {
                int i = 0;
                for (CardBase card : cards) {
                    ThreadCard threadCard = (ThreadCard) card;
                    if (i < threads.size()) {
                        threadCard.activate(threads.get(i));
                    }
                    else {
                        threadCard.deActivate();
                    }
                    i++;
                }
            }
        }
        else {

            if (threads.get(0).getOrderId() < firstOrderId) {
                ListIterator<WallThread> iterator = threads.listIterator(threads.size());
                while (iterator.hasPrevious()) {
                    WallThread currentThread = iterator.previous();
                    hydrateScrollingThreadCard(currentThread);
                }
            }
            else {
                ListIterator<WallThread> iterator = threads.listIterator(0);
                while (iterator.hasNext()) {
                    WallThread currentThread = iterator.next();
                    hydrateScrollingThreadCard(currentThread);
                    if (lastOrderId < maxReachedAt) {
                        maxReachedAt = lastOrderId;
                    }
                }
            }

        }
    }

    /**
     * Same sort-then-place flow as onNewThemeImages, for badge images on UserVipBadgeCard.
     */
    public synchronized void onVipBadges(List<VipBadgeImage> images, boolean maxed) {

        setMaxReached(maxed);
        scrollRequestPending = false; // clear pending request

        waitingForThreadUpdates = true;
        if (images.size() < 1) {
            SmartLog.log("CardTable onNewUserCharms() list empty, returning");
            return;
        }

        hasCards = true;

        Collections.sort(images, new Comparator<VipBadgeImage>() {
            @Override
            public int compare(VipBadgeImage a, VipBadgeImage b) {
                if (a.getOrderId() > b.getOrderId()) {
                    return 1;
                }
                return -1;
            }
        });
        VipBadgeImage vipBadge = images.get(0);
        SmartLog.log("badgesort OID: " + vipBadge.getOrderId());
        if (vipBadge.getOrderId() < firstOrderId) {
            SmartLog.log("CardTable onNewWallThreads() SCROLLING BACKWARDS");
            ListIterator<VipBadgeImage> iterator = images.listIterator(images.size());
            while (iterator.hasPrevious()) {
                VipBadgeImage currentImage = iterator.previous();
                int orderId = currentImage.getOrderId();
                ((UserVipBadgeCard)hydrateScrollingCard(orderId)).activate(currentImage);
            }
        }
        else {
            SmartLog.log("CardTable onNewWallThreads() SCROLLING FORWARDS");
            ListIterator<VipBadgeImage> iterator = images.listIterator(0);
            while (iterator.hasNext()) {
                VipBadgeImage currentImage = iterator.next();
                int orderId = currentImage.getOrderId();
                ((UserVipBadgeCard)hydrateScrollingCard(orderId)).activate(currentImage);
                if (lastOrderId < maxReachedAt) {
                    maxReachedAt = lastOrderId;
                }
            }
        }
    }

    /**
     * Places the table at x, y with size w by h and starts its open animation. Per-open state is
     * reset (hasCards, maxReached, maxReachedAt, menu fade, scrollTop at the top edge), the card
     * size is computed, and openCards lays out the grid; the window counters are reset by clear,
     * not here.
     */
    public void open(float x, float y, float w, float h) {

        hasBeenOpened = true;

        // reset in case the table is reused
        hasCards = false;
        maxReached = false;
        maxReachedAt = 0;

        scrollingMenuAlpha = 1f;
        hidingMenu = false;
        scrollingMenuHideThresholder = 0f;

        bounds.set(x, y, w, h);

        scrollTop = bounds.y + bounds.height;

        // Example: bounds of 1000 by 600 give cardWidth 186; a ROOMS table gets cardHeight 120.9,
        // and cardShrinker 0.5 would halve both to 93 by 60.45.
        float minSize = Math.min(bounds.width, bounds.height);
        cardWidth = minSize * 0.31f;
        cardHeight = cardWidth * widthToHeightRatio;
        if (cardShrinker != 0f) {
            cardWidth = cardWidth * cardShrinker;
            cardHeight = cardHeight * cardShrinker;
        }

        opening = true;
        openAge = 0f;
        isOpen = false;
        needsUiUpdate = true;

        unhideTimerAge = 0f;
        // The menu returns by itself after 15 s hidden while the table is idle.
        unhideTimerTime = 15f;
        timerUnhideAttempted = false;

        openCards();
    }

    /**
     * Derives rows, columns and gaps from bounds and card size, sets the page size, then sizes and
     * opens every card in both pools; it needs cardWidth and cardHeight from open.
     */
    public void openCards() {

        // determine width / height
        if (disableAutoHeightFit) {
            // Fixed-gap mode: the vertical gap is 2.2% of engine.mindim, rows round up so a
            // partial row counts, and columns use 96% of the width. The spare width is spread over
            // columns + 1 gaps so the outer margins equal the inner ones: width 1000 and cardWidth
            // 186 give 5 columns, 70 px spare and about 11.7 px per gap.
            yBuffer = engine.mindim * 0.022f;
            if (scrollingLocked) {
                yBuffer = engine.mindim * 0.022f;
            }
            rows = (int) Math.ceil(bounds.height / (cardHeight + yBuffer));
            columns = (int) Math.floor((bounds.width * 0.96f) / cardWidth);
            xBuffer = bounds.width - (columns * cardWidth);
            extraXSpace = xBuffer;
            extraYSpace = bounds.height - (rows * cardHeight);
            xBuffer = xBuffer / (columns + 1);
        }
        else {
            // Fit mode: rows and columns round down within a type-specific share of the rectangle,
            // and the spare space on each axis is split into n + 1 equal gaps. With no shrinker,
            // at least 3 columns fit, since 0.95 / 0.31 is about 3.06.
            if (tableType == CardTableType.THREADS) {
                rows = (int) Math.floor((bounds.height * 0.96f) / cardHeight);
                columns = (int) Math.floor((bounds.width * 0.96f) / cardWidth);
            }
            else if (tableType == CardTableType.ROOMS) {
                // Example: a ROOMS table of 1000 by 600 with cards of 186 by 120.9 gets 540 /
                // 120.9 = 4 rows and 950 / 186 = 5 columns, so a page is 20 cards with a vertical
                // gap of 116.4 / 5 = 23.28.
                rows = (int) Math.floor((bounds.height * 0.9f) / cardHeight);
                columns = (int) Math.floor((bounds.width * 0.95f) / cardWidth);
            }
            else {
                rows = (int) Math.floor((bounds.height * 0.98f) / cardHeight);
                columns = (int) Math.floor((bounds.width * 0.95f) / cardWidth);
            }
            extraXSpace = bounds.width - (columns * cardWidth);
            extraYSpace = bounds.height - (rows * cardHeight);
            xBuffer = extraXSpace / (columns + 1);
            yBuffer = extraYSpace / (rows + 1);
            // A locked table keeps a fixed vertical gap instead of spreading the spare height.
            if (scrollingLocked) {
                yBuffer = engine.mindim * 0.022f;
            }
        }
        // Page size used by every forward request and as the step back for previous requests.
        currentPageCards = (rows * columns);

        if (tableType == CardTableType.THREADS) {
            // Thread tables also pass the page size to the network layer.
            engine.netManager.setWallPageSize(currentPageCards);
        }

        // Both pools get the new size, so whichever one becomes active later matches the layout.
        for (CardBase card : cardSet1) {
            card.setSize(cardWidth, cardHeight);
            card.open();
        }
        for (CardBase card : cardSet2) {
            card.setSize(cardWidth, cardHeight);
            card.open();
        }
    }

    /**
     * Requests the page after the loaded window. The start id is lastOrderId when first and last
     * are equal, otherwise lastOrderId + 1. THREADS and ROOMS use their own requests, and other
     * types use the generic item feed with the table's populate settings.
     */
    public void pageForwardTiles() {

        pageDirection = 1f;

        if (tableType == CardTableType.THREADS) {

            if (isUserTileCreatedList()) {
                // get this user's threads
                if (getFirstActiveOrderId() == getLastActiveOrderId()) {
                    engine.netManager.getUserCreatedThreads(getLastActiveOrderId());
                }
                else {
                    engine.netManager.getUserCreatedThreads(getLastActiveOrderId() + 1);
                }
            }
            else {
                // get regular room threads

                if (getFirstActiveOrderId() == getLastActiveOrderId()) {
                    engine.netManager.getTopThreads(engine.wallManager.getFocusRoomGroup(), getLastActiveOrderId(), getCurrentPageCards());
                }
                else {
                    engine.netManager.getTopThreads(engine.wallManager.getFocusRoomGroup(), getLastActiveOrderId() + 1, getCurrentPageCards());
                }
            }
        }
        else if (tableType == CardTableType.ROOMS) {

            // A faved-rooms list never requests more; it marks the end instead, which stops
            // further forward edge checks.
            if (isUserFavedRoomList) {
                setMaxReached(true);
            }
            else {
                if (getFirstActiveOrderId() == getLastActiveOrderId()) {
                    engine.netManager.getTopRoomGroupsCG(getLastActiveOrderId(), getCurrentPageCards());
                }
                else {
                    engine.netManager.getTopRoomGroupsCG(getLastActiveOrderId() + 1, getCurrentPageCards());
                }
            }

        }
        else {
            // other types use the generic card table item feed
            if (getFirstActiveOrderId() == getLastActiveOrderId()) {
                engine.netManager.getCardTableItem(this, getLastActiveOrderId(), getCurrentPageCards(), focusUserId, extraPopulateId, automaticallyPopulateResults);
            }
            else {
                engine.netManager.getCardTableItem(this, getLastActiveOrderId() + 1, getCurrentPageCards(), focusUserId, extraPopulateId, automaticallyPopulateResults);
            }
        }
    }

    /**
     * Requests the page that ends just before firstOrderId: the start is one page earlier, floored
     * at 0, and the count is the gap up to firstOrderId. With 20 cards a page, firstOrderId 30
     * asks for 10..29 and firstOrderId 12 asks for 0..11. The user-created thread request passes
     * only the start id.
     */
    public void pagePreviousTiles() {

        // get previous room group / thread (ensure not auto-reloading as current starting order id need not be 0)
        if (tableType == CardTableType.THREADS) {

            if (isUserTileCreatedList()) {
                // get this user's threads
                pageDirection = -1f;

                int startOrder = getFirstActiveOrderId() - getCurrentPageCards();
                if (startOrder < 0) {
                    startOrder = 0;
                }
                int maxRequest = getFirstActiveOrderId() - startOrder;

                engine.netManager.getUserCreatedThreads(startOrder);
            }
            else {
                pageDirection = -1f;

                int startOrder = getFirstActiveOrderId() - getCurrentPageCards();
                if (startOrder < 0) {
                    startOrder = 0;
                }
                int maxRequest = getFirstActiveOrderId() - startOrder;

                engine.netManager.getTopThreads(engine.wallManager.getFocusRoomGroup(), startOrder, maxRequest);

            }

        }
        else if (tableType == CardTableType.ROOMS) {

            // A faved-rooms list sends nothing backward and leaves pageDirection unchanged.
            if (!isUserFavedRoomList) {
                pageDirection = -1f;

                int startOrder = getFirstActiveOrderId() - getCurrentPageCards();
                if (startOrder < 0) {
                    startOrder = 0;
                }
                int maxRequest = getFirstActiveOrderId() - startOrder;

                engine.netManager.getTopRoomGroupsCG(startOrder, maxRequest);
            }

        }
        else {
            pageDirection = -1f;

            int startOrder = getFirstActiveOrderId() - getCurrentPageCards();
            if (startOrder < 0) {
                startOrder = 0;
            }
            int maxRequest = getFirstActiveOrderId() - startOrder;

            engine.netManager.getCardTableItem(this, startOrder, maxRequest, focusUserId, extraPopulateId, automaticallyPopulateResults);
        }
    }

    /**
     * Per-frame drawing of the active pool: advances the open animation, runs a layout pass when
     * one is due, updates the menu fade, then draws. The pool is drawn in three full passes,
     * bodies, then buttons, then text, so all text is drawn after all bodies and buttons.
     */
    public synchronized void render(SpriteBatch batch, float delta, float slideOffset, float alpha) {

        if (opening) {
            updateOpen(delta);
            needsUiUpdate = true;
        }
        // Any alpha other than 1 means a fade is in progress, so the cards need their update every
        // frame.
        if (alpha != 1f) {
            needsUiUpdate = true;
        }
        if (needsUiUpdate) {
            // Clearing this lets checkScrollRequests run again, now that cards from the last
            // response have their positions.
            waitingForThreadUpdates = false;
            for (CardBase card : cards) {
                // Only y is recomputed, from scrollTop; x was fixed when the card was placed.
                card.setCenterY(getCentY(card.getOrderId()));
                card.updateUIChange(delta, slideOffset, alpha);
            }
        }
        updateMenuHide(delta);

        for (CardBase card : leavingCards) {
            // leaving cards are not drawn
        }

        for (CardBase card : cards) {
            card.render(batch, delta, slideOffset, alpha);
        }
        for (CardBase card : cards) {
            card.renderButtons(batch, delta, slideOffset, alpha);
        }
        for (CardBase card : cards) {
            card.renderText(batch, delta, slideOffset, alpha);
        }

        // needsUiUpdate stays set while opening, while alpha is not 1, or when
        // keepUpdatingUI ran during this tick.
        if (alpha == 1f && !opening) {
            if (!updateRequestedThisTick) {
                needsUiUpdate = false;
            }
        }
        updateRequestedThisTick = false;
    }

    public void setAutomaticallyPopulateResults(boolean b) {
        automaticallyPopulateResults = b;
    }

    public void setCardGoalClickType(CardTableClickGoalType type) {
        tableClickGoalType = type;
    }

    /**
     * Takes effect at the next open, which is the only reader.
     */
    public void setCardShrinker(float widthRatio) {
        cardShrinker = widthRatio;
    }

    /**
     * openCards overwrites this on every layout.
     */
    public void setCurrentPageCards(int cards) {
        currentPageCards = cards;
    }

    public void setEngine(EngineController engine) {
        this.engine = engine;
    }

    public void setFocusUserId(int userId) {
        focusUserId = userId;
    }

    public void setIsUserFavedRoomList(boolean b) {
        isUserFavedRoomList = b;
    }

    public void setIsUserTileCreatedList(boolean b) {
        isUserTileCreatedList = b;
    }

    public void setMaxReached(boolean b) {
        maxReached = b;
    }

    public void setPageMode(PageMode mode) {
        pageMode = mode;
    }

    public void setPopulateExtraId(int populateExtraId) {
        extraPopulateId = populateExtraId;
    }

    public void setPopulateNetIntent(NetIntent populateIntent) {
        populateNetIntent = populateIntent;
    }

    /**
     * Per-frame input. Page mode passes input straight to each active card; scroll mode first runs
     * updateScroll and passes input to cards only when no drag or coasting is holding them off.
     */
    public synchronized void updateInput(float delta) {

        if (Gdx.input.justTouched()) {
            SmartLog.log("CardTable detects touch down");
        }

        if (pageMode == PageMode.PAGE) {
            for (CardBase card : cards) {
                card.updateInput(delta);
            }
        }
        else {
            updateScroll(delta);
            if (!scrollingSoLockOutInput) {
                for (CardBase card : cards) {
                    card.updateInput(delta);
                }
            }
        }
    }
}
