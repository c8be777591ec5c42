/*
 * Shows a single-tab activity feed inside a scroller, with a trash button that clears the whole
 * feed. open() resets the fetch flags, sizes the bounds, places the tab and calls loadContents(),
 * which on the first load after each open clears the scroller, adds one pane and asks the net
 * manager for the feed. Incoming slides reach onNewFeedSlide, which initializes each known popover
 * type with that pane's draw bounds and a type-specific color and inserts it at the top. The
 * scroller calls back into onScrollerRenderCall to draw the hovering trash button, and updateInput
 * routes taps first to the tab, then the trash button, then the scroller.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;
import com.briradex.engine.ui.popovers.PopoverNewPost;
import com.briradex.engine.ui.popovers.PopoverNewResponse;
import com.briradex.engine.ui.popovers.PopoverNewThread;
import com.briradex.engine.ui.popovers.PopoverPostLiked;
import com.briradex.engine.ui.popovers.PopoverThreadLiked;
import com.briradex.engine.ui.popovers.PopoverUserCharmGestured;
import com.briradex.engine.ui.popovers.PopoverUserFriended;
import com.briradex.engine.ui.popovers.PopoverUserGiftCharmItemSent;
import com.briradex.engine.ui.popovers.PopoverUserGiftShopCapsuleSent;
import com.briradex.engine.ui.popovers.PopoverUserGiftVIPSent;
import com.briradex.engine.ui.popovers.PopoverUserGiftedCharmItem;
import com.briradex.engine.ui.popovers.PopoverUserGiftedShopCapsule;
import com.briradex.engine.ui.popovers.PopoverUserGiftedVIP;
import com.briradex.engine.ui.popovers.PopoverUserLiked;

public class FeedFragment extends TabbedFragmentBase implements ScrollerListener {

    /**
     * The only tab; init registers it in the base tab list next to feedScroller in the scroller
     * list.
     */
    public Button tab1;
    Scroller feedScroller;
    /**
     * loadContents resets both feedGotten and noTiles to false, and render raises noTilesAlpha
     * only while both are true.
     */
    public boolean feedGotten;
    public boolean noTiles;
    /**
     * Kept within 0 to 1 by render: it rises 3 per second and falls 5 per second, so at 60 fps it
     * fills in about 0.33 s and empties in 0.2 s.
     */
    float noTilesAlpha = 0.0f;
    /**
     * Set to 3 in init; updateInput checks input on at most this many tabs.
     */
    int tabsHiddenAfter;
    Pane emptyWallPane;
    /**
     * Side length of the square trash button, 0.165 * mindim, set in loadContents and reused for
     * its hover position.
     */
    float editWidth;
    Button trash;
    Color trashButtonColor;
    /**
     * Together with waitingForResponse, this limits loadContents to one feed request per open;
     * open clears both flags, and onNewFeedSlide clears waitingForResponse.
     */
    boolean firstFeedGetOccurred;
    /**
     * Reset in loadContents so that onScrollerRenderCall re-enables the trash wobble once per
     * load.
     */
    boolean threadWobbled;
    float tabFontScale;
    Button boardEmpty;
    boolean waitingForResponse;

    public FeedFragment(EngineController engine, EngineController.FragmentStateType requested) {
        super(engine, requested);

        isInMainStack = false;
    }

    public void close() {
        super.close();
    }

    @Override
    public void init() {
        super.init();

        feedScroller = new Scroller(engine);
        // The scroller calls back into this fragment's onScrollerPreRenderCall,
        // onScrollerRenderCall and onScrollerUpdateInput.
        feedScroller.setRenderListener(this);

        trashButtonColor = Color.valueOf("f9ff51");

        // Tab labels use 74% of the medium font scale.
        tabFontScale = engine.game.assetProvider.fontScaleMedium * 0.74f;

        // Created at 1 by 1; open() gives it its real bounds.
        tab1 = new Button(engine, 0,0,1,1,true);
        tab1.setUnderline(engine.game.assetProvider.underline);
        // Alpha 0 keeps the underline invisible.
        tab1.setUnderlineColor(new Color(1,1,1,0));
        tab1.setColor(new Color(1, 1, 1, 1));
        tab1.setWobbleReact(true);
        tab1.setSound(engine.game.assetProvider.buttonSound);
        tab1.setTextAlignment(Align.center);
        tab1.setTogglable(true);
        tab1.setLabel("", engine.game.assetProvider.fontMain, tabFontScale);
        tab1.setFontColor(Color.BLACK);
        tab1.setAutoPlacement(true);

        tabsHiddenAfter = 3;

        // Also created at 1 by 1; loadContents sizes and places it.
        trash = new Button(engine, 0, 0, 1, 1, true);
        trash.setTexture(engine.game.assetProvider.circle);
        trash.setColor(trashButtonColor);
        trash.setWobbleReact(true);
        trash.setSound(engine.game.assetProvider.buttonSound);
        trash.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        trash.setIcon(engine.game.assetProvider.trashcan);
        trash.setIconShrinker(0.17f);
        trash.setExtraIconSpacer(engine.mindim * 0.033f);
        trash.setWobbleReactIntensityX(0.25f);
        trash.setWobbleReactIntensityY(0.25f);



        tabs.add(tab1);
        scrollers.add(feedScroller);

        emptyWallPane = new Pane(engine);

        // Only its alpha changes after this, and render rewrites that alpha every frame.
        navColor = new Color(Color.valueOf("ccd0d1"));

        setBgVisible(false);
        closeVisible = false;
        setTopBarVisible(false);

        // Makes the feed tab the focus tab from the start.
        scheduleTabChange(tab1);
    }

    @Override
    public synchronized void loadContents() {
        SmartLog.log("FeedFrag loadContents");
        tab1.setLabel("", engine.game.assetProvider.fontMain, tabFontScale);


        // Cleared on every load, so the empty-feed fade in render starts from hidden.
        noTiles = false;
        feedGotten = false;

        if (scroller == feedScroller) {

            // The scroller is rebuilt and the feed fetched only on the first load since open and
            // only while no request is pending. Later calls, such as the one from
            // setRequestFinished, just redo the layout below.
            if (!firstFeedGetOccurred && !waitingForResponse) {
                feedScroller.clear();
                // Height is reduced by tabHeight so the scroller ends below the tab row at the top
                // of the bounds.
                feedScroller.init(
                        currentBounds.x,
                        currentBounds.y,
                        currentBounds.width,
                        currentBounds.height * 1 - tabHeight);
                feedScroller.initBlankPane(emptyWallPane, "", null);
                feedScroller.addPane(emptyWallPane);
                // Requests the feed with arguments 0 and 30; the resulting slides are expected
                // through onNewFeedSlide into emptyWallPane.
                engine.netManager.getFeed(0, 30);
                firstFeedGetOccurred = true;
                waitingForResponse = true;
            }

            emptyWallPane.setBackgroundVisibility(false);

            emptyWallPane.setPaddingYTop(engine.mindim * 0.06f);

            editWidth = engine.mindim * 0.165f;

            // The button's right edge sits 0.3 * editWidth in from the right bound, and its bottom
            // sits 0.04 * mindim above the ad height. For mindim 1000, editWidth is 165 and x is
            // right − 214.5.
            trash.set(currentBounds.x + currentBounds.width*1.0f - editWidth*1.3f, currentBounds.y + engine.getAdHeight() + engine.mindim * 0.04f, editWidth, editWidth, true);
            // Lets the next render pass with alpha above 0.98 re-enable the trash wobble.
            threadWobbled = false;
        }

        // Uses whichever scroller is current, so this runs even when the feed scroller is not
        // showing.
        scroller.scheduleUiUpdate();

        engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.GENERAL_FEED_VIEW, -1);
    }


    @Override
    public void sizeTabs() {
        // For mindim 1000 the tab row is 55 high and the close control 38.5 high.
        tabHeight = engine.mindim * 0.055f;
        closeHeight = tabHeight * 0.7f;
    }

    /**
     * Returns true when it handled back: from any other scroller it switches to the feed tab. On
     * the feed itself it returns false so the caller handles back.
     */
    public boolean onBackPressed() {
        if (scroller != feedScroller) {
            scheduleTabChange(tab1);
            return true;
        }
        return false;
    }

    public void onNewFeedSlide(SlideBase slide) {
        // A slide arriving counts as the answer to the pending request, so a later load is no
        // longer blocked by waitingForResponse.
        waitingForResponse = false;
        // Each known popover type is cast, initialized from its own payload field and message with
        // the pane's x, y and width and a type color, then inserted at index 0 so the newest entry
        // is on top. The liked types share one color, VIP and shop capsule gifts share the VIP
        // gift color, and charm items share the item color. An unrecognized slide is neither
        // initialized nor added.
        if (slide instanceof PopoverNewThread) {
            PopoverNewThread popover = (PopoverNewThread) slide;
            popover.init(popover.thread, true,  emptyWallPane.drawBounds.x, emptyWallPane.drawBounds.y, emptyWallPane.drawBounds.width, emptyWallPane, engine.specializer.popoverTileColor, popover.message);
            emptyWallPane.addSlide(0, slide);
        } else if (slide instanceof PopoverNewPost) {
            PopoverNewPost popover = (PopoverNewPost) slide;
            popover.init(popover.post, true,  emptyWallPane.drawBounds.x, emptyWallPane.drawBounds.y, emptyWallPane.drawBounds.width, emptyWallPane, engine.specializer.popoverPostColor, popover.message);
            emptyWallPane.addSlide(0, slide);
        } else if (slide instanceof PopoverNewResponse) {
            PopoverNewResponse popover = (PopoverNewResponse) slide;
            popover.init(popover.response, true, emptyWallPane.drawBounds.x, emptyWallPane.drawBounds.y, emptyWallPane.drawBounds.width, emptyWallPane, engine.specializer.popoverResponseColor, popover.message);
            emptyWallPane.addSlide(0, slide);
        } else if (slide instanceof PopoverUserLiked) {
            PopoverUserLiked popover = (PopoverUserLiked) slide;
            popover.init(popover.otherUser, true,  emptyWallPane.drawBounds.x, emptyWallPane.drawBounds.y, emptyWallPane.drawBounds.width, emptyWallPane, engine.specializer.popoverLikedColor, popover.message);
            emptyWallPane.addSlide(0, slide);
        } else if (slide instanceof PopoverThreadLiked) {
            PopoverThreadLiked popover = (PopoverThreadLiked) slide;
            popover.init(popover.otherUser, true,  emptyWallPane.drawBounds.x, emptyWallPane.drawBounds.y, emptyWallPane.drawBounds.width, emptyWallPane, engine.specializer.popoverLikedColor, popover.message);
            emptyWallPane.addSlide(0, slide);
        } else if (slide instanceof PopoverPostLiked) {
            PopoverPostLiked popover = (PopoverPostLiked) slide;
            popover.init(popover.otherUser, true,  emptyWallPane.drawBounds.x, emptyWallPane.drawBounds.y, emptyWallPane.drawBounds.width, emptyWallPane, engine.specializer.popoverLikedColor, popover.message);
            emptyWallPane.addSlide(0, slide);
        } else if (slide instanceof PopoverUserGiftedVIP) {
            PopoverUserGiftedVIP popover = (PopoverUserGiftedVIP) slide;
            popover.init(popover.otherUser, true,  emptyWallPane.drawBounds.x, emptyWallPane.drawBounds.y, emptyWallPane.drawBounds.width, emptyWallPane, engine.specializer.popoverGiftVipColor, popover.message);
            emptyWallPane.addSlide(0, slide);
        } else if (slide instanceof PopoverUserGiftVIPSent) {
            PopoverUserGiftVIPSent popover = (PopoverUserGiftVIPSent) slide;
            popover.init(popover.otherUser, true,  emptyWallPane.drawBounds.x, emptyWallPane.drawBounds.y, emptyWallPane.drawBounds.width, emptyWallPane, engine.specializer.popoverGiftVipColor, popover.message);
            emptyWallPane.addSlide(0, slide);
        } else if (slide instanceof PopoverUserFriended) {
            PopoverUserFriended popover = (PopoverUserFriended) slide;
            popover.init(popover.otherUser, true,  emptyWallPane.drawBounds.x, emptyWallPane.drawBounds.y, emptyWallPane.drawBounds.width, emptyWallPane, engine.specializer.popoverFriendedColor, popover.message);
            emptyWallPane.addSlide(0, slide);
        } else if (slide instanceof PopoverUserGiftedShopCapsule) {
            PopoverUserGiftedShopCapsule popover = (PopoverUserGiftedShopCapsule) slide;
            popover.init(popover.otherUser, true,  emptyWallPane.drawBounds.x, emptyWallPane.drawBounds.y, emptyWallPane.drawBounds.width, emptyWallPane, engine.specializer.popoverGiftVipColor, popover.message);
            emptyWallPane.addSlide(0, slide);
        } else if (slide instanceof PopoverUserGiftShopCapsuleSent) {
            PopoverUserGiftShopCapsuleSent popover = (PopoverUserGiftShopCapsuleSent) slide;
            popover.init(popover.otherUser, true,  emptyWallPane.drawBounds.x, emptyWallPane.drawBounds.y, emptyWallPane.drawBounds.width, emptyWallPane, engine.specializer.popoverGiftVipColor, popover.message);
            emptyWallPane.addSlide(0, slide);
        } else if (slide instanceof PopoverUserCharmGestured) {
            PopoverUserCharmGestured popover = (PopoverUserCharmGestured) slide;
            popover.init(popover.otherUser, true,  emptyWallPane.drawBounds.x, emptyWallPane.drawBounds.y, emptyWallPane.drawBounds.width, emptyWallPane, engine.specializer.popoverGesturedColor, popover.message);
            emptyWallPane.addSlide(0, slide);
        } else if (slide instanceof PopoverUserGiftedCharmItem) {
            PopoverUserGiftedCharmItem popover = (PopoverUserGiftedCharmItem) slide;
            popover.init(popover.otherUser, true,  emptyWallPane.drawBounds.x, emptyWallPane.drawBounds.y, emptyWallPane.drawBounds.width, emptyWallPane, engine.specializer.popoverGiftItemColor, popover.message);
            emptyWallPane.addSlide(0, slide);
        } else if (slide instanceof PopoverUserGiftCharmItemSent) {
            PopoverUserGiftCharmItemSent popover = (PopoverUserGiftCharmItemSent) slide;
            popover.init(popover.otherUser, true,  emptyWallPane.drawBounds.x, emptyWallPane.drawBounds.y, emptyWallPane.drawBounds.width, emptyWallPane, engine.specializer.popoverGiftItemColor, popover.message);
            emptyWallPane.addSlide(0, slide);
        }
        // Runs for every slide, including one that matched no branch.
        scroller.scheduleUiUpdate();
    }

    @Override
    public synchronized void open(boolean forceOpen) {

        // A second unforced open while one is already opening is ignored. A forced open always goes
        // through.
        if (opening && !forceOpen) {
            return;
        }
        super.open(forceOpen);

        // Clearing both flags makes the loadContents call below fetch the feed afresh on every
        // open.
        firstFeedGetOccurred = false;
        waitingForResponse = false;

        if (firstOpen) {
            scheduleTabChange(tab1);
            firstOpen = false;
        }

        // The push permission check runs only on Android, and any exception is logged instead of
        // stopping the open.
        try {
            if (Gdx.app.getType() == Application.ApplicationType.Android) {
                engine.actionResolver.checkPushPermission();
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }

        // Both orientations give the same bounds: full width, and full height minus 2 * scrollTop.
        // For height 2000 and mindim 1000, scrollTop is 78 and the bounds height is 1844.
        float scrollTop = engine.mindim * 0.078f;

        if (engine.landscape) {
            currentBounds.set(engine.width * 0, engine.height * 0, engine.width * 1, engine.height * 1 - (scrollTop * 2));
        } else {
            currentBounds.set(engine.width * 0, engine.height * 0, engine.width * 1, engine.height * 1 - (scrollTop * 2));
        }




        // The tab starts 1% in from the left, is 45% of the width wide and sits flush with the top
        // of the bounds.
        tab1.set(currentBounds.x + currentBounds.width * 0.01f, currentBounds.y + currentBounds.height * 1 - tabHeight, currentBounds.width * 0.45f, tabHeight, false);



        // Must come after the bounds and tab are set, since loadContents sizes the scroller and
        // trash button from currentBounds.
        loadContents();
        scroller.scheduleUiUpdate();

        engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.GENERAL_FEED_VIEW, -1);


    }

    @Override
    public void onTabOpened() {

    }

    @Override
    public void updateClose(float elapsed) {
        super.updateClose(elapsed);

    }

    @Override
    public void updateOpen(float elapsed) {
        super.updateOpen(elapsed);
    }

    @Override
    public synchronized void render(SpriteBatch batch, float elapsed) {
        // The base render draws first, and this method then opens its own batch begin/end pair.
        super.render(batch, elapsed);

        batch.begin();

        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1.0f);

        // On the feed the nav color fades with the scroller's menu alpha; on any other tab it
        // stays opaque.
        if (scroller == feedScroller) {
            float alpha = feedScroller.getScrollingMenuAlpha();
            navColor.a = alpha;
        } else {
            navColor.a = 1;
        }

        // Fades the empty-feed alpha in only once a feed has been received and found empty, and
        // fades it out otherwise.
        if (noTiles && feedGotten) {
            noTilesAlpha += 3 * elapsed;
            if (noTilesAlpha > 1) {
                noTilesAlpha = 1;
            }
        } else {
            noTilesAlpha -= 5 * elapsed;
            if (noTilesAlpha < 0) {
                noTilesAlpha = 0;
            }
        }
        batch.end();
    }

    public void onScrollerPreRenderCall(Scroller scroller, SpriteBatch batch, float delta, float slideOffset, float alpha)
    {}
    public synchronized void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float delta, float slideOffset, float alpha)
    {
        // Nothing is drawn for other scrollers, so the trash button appears only on the feed.
        if (scroller == feedScroller) {
            // Re-enables the wobble reaction once per load, when the scroller is almost fully
            // shown.
            if (alpha > 0.98f && !threadWobbled) {
                trash.setWobbleReact(true);
                threadWobbled = true;
            }

            // The y offset is 0.2 * slideOffset - 0.3 + 0.3 * menuAlpha, in units of mindim. With
            // slideOffset 0 and alpha 1 the button rests at the spot set in loadContents. With alpha 0
            // it drops 0.3 * mindim below that spot.
            trash.setHovering(
                    currentBounds.x + currentBounds.width * 1.0f - editWidth * 1.3f,
                    currentBounds.y + engine.getAdHeight() + engine.mindim * 0.04f + engine.mindim * 0.2f * slideOffset + engine.mindim * -0.3f + engine.mindim * 0.3f * scroller.getScrollingMenuAlpha(),
                    delta);

            // Drawn inside the scroller's render pass, using the scroller's batch and delta.
            trash.render(batch, delta);
        }
    }
    public synchronized void onScrollerUpdateInput(Scroller scroller, float delta)
    {}

    @Override
    public void setRequestFinished() {
        // Base bookkeeping runs first, then a reload. Because a fetch already happened since the
        // last open, this only redoes the layout.
        super.setRequestFinished();
        loadContents();
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public synchronized void updateInput(float elapsed) {

        super.updateInput(elapsed);

        // While the feed's menu alpha is below 0.5, tab input is skipped, but the trash button and
        // scroller still get input.
        boolean consumedInput = (scroller == feedScroller && feedScroller.getScrollingMenuAlpha() < 0.5f);

        boolean continueProcessing = true;
        if (!consumedInput) {

            // Counts tabs so the loop stops after tabsHiddenAfter of them. With the value 3 and
            // one tab, it ends after tab1.
            int tabCount = 0;
            for (Button button : tabs) {
                if (button.checkInput()) {
                    if (button == tab1 && getFocusTab() == tab1) { //don't switch to the tab if already on it.
                        continueProcessing = false;
                        button.depressed = true;
                    } else {
                        scheduleTabChange(button);
                        continueProcessing = false; //stop processing the rest of the stuff. We don't want any other clicks after that.
                    }
                }
                tabCount++;
                if (tabCount > tabsHiddenAfter - 1) {
                    break;
                }
            }
        }
        // Any tab hit ends input handling for this frame, so the same tap never reaches the trash
        // button or the scroller.
        if (!continueProcessing) {return;}


        if (scroller == feedScroller) {
            // trash button clears the whole feed
            if (trash.checkInput()) {
                continueProcessing = false;
                // Deletes the feed on the server, then locally, rebinds input, and collapses every
                // popover on the first pane. An empty pane list or a slide that is not a
                // PopoverBase is caught and logged.
                engine.netManager.deleteFeed(true, -1, -1, -1);
                engine.feedManager.deleteFeed();
                engine.bindInput();
                try {
                    Pane firstPane = (Pane)scroller.getPanes().get(0);
                    for (SlideBase slide : firstPane.slideBases) {
                        PopoverBase popoverBase = (PopoverBase)slide;
                        popoverBase.collapse();
                    }
                } catch (Exception e) {
                    SmartLog.logError("FeedFrag trash all", e);
                }
            }
            // While the trash button is held down, the scroller gets no input, so a press that
            // starts on it does not scroll the feed.
            if (trash.depressed) {
                continueProcessing = false;
            }
            if (!continueProcessing) {return;}
        }

        if (!continueProcessing) {
            scroller.grabOverlayInput();
        }

        // Reached only after the tabs and the trash button have passed on the input.
        scroller.updateInput(elapsed);

    }


}
