/*
 * Lays out and scrolls a vertical stack of panes, each holding slides, inside a fixed rectangle.
 * It also drives touch dragging, fling momentum, eased jumps to a target, and a floating token
 * button for returning to the end of the content. Callers build panes with the init*Pane methods
 * and register them with addPane; later slide additions and removals are only queued, and updateUi
 * applies them pane by pane before restacking every visible pane from scrollY downwards. Each
 * frame updateInput is expected to run before render, because it decides whether that frame's
 * scroll update runs. render then moves the scroll, refreshes layout when scheduled, starts a
 * pending scroll to the end, fades the hiding menu and draws panes, listener hooks and the token.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.WallPostAdmin;
import com.briradex.engine.admin.WallResponseAdmin;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.orm.GraphUserNq;
import com.briradex.engine.orm.PhoneContact;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.slides.SlideChat;
import com.briradex.engine.ui.slides.SlideGraphUser;
import com.briradex.engine.ui.slides.SlideImageUploaded;
import com.briradex.engine.ui.slides.SlideNewPrivateMessageThread;
import com.briradex.engine.ui.slides.SlidePhoneContact;
import com.briradex.engine.ui.slides.SlidePrivateMessage;
import com.briradex.engine.ui.slides.SlidePrivateMessageThread;
import com.briradex.engine.ui.slides.SlideProfile;
import com.briradex.engine.ui.slides.SlideRoomGroup;
import com.briradex.engine.ui.slides.SlideSetting;
import com.briradex.engine.ui.slides.SlideText;
import com.briradex.engine.ui.slides.SlideTitle;
import com.briradex.engine.ui.slides.SlideUser;
import com.briradex.engine.ui.slides.SlideUserBlocked;
import com.briradex.engine.ui.slides.SlideWallPost;
import com.briradex.engine.ui.slides.SlideWallPostAdmin;
import com.briradex.engine.ui.slides.SlideWallResponseAdmin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import welvedor.client.entities.Room;

/**
 * The content offset grows more negative as the user scrolls down: updateUi places the first pane
 * at the drawBounds top minus scrollY, so scrollY = -300 puts it 300 px above the visible top.
 */
public class Scroller {

	EngineController engine;
	/**
	 * Visible area in screen pixels with a bottom-left origin; touch points are brought into the
	 * same space by subtracting the input y from engine.height.
	 */
	public Rectangle drawBounds;
	public Rectangle wrapperBounds;
	public Rectangle startBounds;
	
	/**
	 * Touch positions in the flipped, bottom-up y space; touchLast holds the previous frame's
	 * point, so each frame's delta is touchLast.y minus touchCurrent.y.
	 */
	public Vector2 touchDown;
	public Vector2 touchLast;
	public Vector2 touchCurrent;

	/**
	 * Signed sum of the per-frame y deltas since the touch began, compared against a
	 * density-scaled fraction of mindim to decide when a tap becomes a drag.
	 */
	public float touchDist;
	public float touchSpeed;
	public float touchAge;

	public boolean isTouched;
	
	public float paddingY;
	public float paddingX;

	/**
	 * Panes in stacking order; only visible ones count toward scrollHeight and are drawn.
	 */
	List<Pane> panes;
	
	/**
	 * Pending slide changes, filled by the add and remove methods and emptied per pane by
	 * checkForModification during updateUi, so a pane's slide list only changes inside a layout
	 * pass.
	 */
	List<PaneSlideWrapper> slidesToAdd;
	List<PaneSlideWrapper> slidesToAddToBeginning;
	List<PaneSlideWrapper> slidesToRemove;
	FragmentBase parentFragment;
	
	/**
	 * Current offset, kept between scrollMax and 0 whenever momentum or overscroll moves it in
	 * updateScroll.
	 */
	public float scrollY;
	/**
	 * Destination of an eased scroll started by setScroll; updateScroll moves scrollY toward it
	 * while scrollTargetSet is true and scrollTargetAchieved is false.
	 */
	public float targetY;
	/**
	 * Summed height of the visible panes, rebuilt from zero by each updateUi.
	 */
	public float scrollHeight;
	/**
	 * Lowest allowed scrollY: minus scrollHeight plus a fraction of the view height, so at the end
	 * the content's bottom sits that fraction down from the top. Example: scrollHeight 2000, view
	 * 1000 and fraction 0.79 give -1210, leaving the bottom 210 px empty.
	 */
	public float scrollMax;
	public String title;
	public Color color;
	public float fontSize;

	//last values known not to be NaN, used to recover from NaN
	public float lastPaneYPosFromTop;
	public float lastScrollY;
	public float lastTargetY;
	public float lastScrollHeight;
	public float lastScrollMax;

	/**
	 * Running y offset used while stacking panes; updateUi starts it at scrollY and adds each
	 * visible pane's height. Outside a layout pass addPane also adds to it, so init*Pane places a
	 * new pane's zero-height bounds below the panes before it.
	 */
	public float paneYPosFromTop;

	/**
	 * Seconds spent in token scroll mode, and the token's fade value in 0..1, which drives its
	 * size, slide-in offset and arrow rotation.
	 */
	float tokenScrollModeAge = 0f;
	float tokenScrollModeAlpha = 0f;
	/**
	 * Limits the scroll sound to once per touch; reset on touch down.
	 */
	boolean soundPlayed = false;
	/**
	 * Set by scrollToMax; render consumes it only while no manual scroll is in progress.
	 */
	private boolean scrollToMaxScheduled = false;
	/**
	 * When set, the next scroll to the end jumps instantly instead of easing.
	 */
	private boolean forceScrollToMaxScheduled = false;
	/**
	 * True while a finger drags or a fling is still moving; it holds back the scheduled scroll to
	 * the end.
	 */
	boolean isManuallyScrolling = false;
	/**
	 * Set when the user has dragged well above the end of the content. While set, target easing in
	 * updateScroll is skipped and scrollToMaxUnlessManualScrollMode does nothing.
	 */
	boolean isStillInTokenScrollingMode = false;
	boolean hasManualScrollToken;
	Button manualScrollToken;
	Sprite tokenSprite;

	boolean shouldFreezeScrollBecauseTouch = false;

	/**
	 * Set once a drag passes the bind distance; updateInput then skips pane input, so slides do
	 * not react to the dragging finger.
	 */
	boolean scrollBound;
	/**
	 * Per-frame scroll delta in pixels, added to scrollY; a negative value moves the content up
	 * toward the end. After release it decays by 8% each frame.
	 */
	public float scrollMomentum;
	float lastScrollMomentum;
	private boolean hasRenderListener;
	ScrollerListener renderListener;
	boolean overScrollActive;
	public float overScrollMax;
	public float modAlphaDirectional;
	/**
	 * Reset at the start of updateInput. If the token or the render listener sets it, the rest of
	 * that frame's input handling and the scroll update are skipped.
	 */
	boolean overlayInputGrabbed;
	private float modAlpha = 1f;
	/**
	 * Fade value 0..1 of the menu that hides while scrolling, exposed through
	 * getScrollingMenuAlpha.
	 */
	float scrollingMenuAlpha = 1f;
	/**
	 * Accumulates downward scroll distance as negated momentum; reaching a tenth of mindim hides
	 * the menu, and any upward movement resets it.
	 */
	float scrollingMenuHideThresholder = 0f;
	boolean hidingMenu;
	/**
	 * Cleared by updateInput and set again only after its checks pass; render runs updateScroll
	 * only when it is set, then re-arms it for the following frame.
	 */
	boolean shouldUpdateScroll;

	/**
	 * Fraction of the view height the last content may fill when scrolled to the end, one value
	 * per orientation.
	 */
	float maxScrollLandscape = 0.79f;
	float maxScrollPortrait = 0.79f;

	/**
	 * Auto-unhide timer: once the menu has fully faded and no touch is active, the age counts up,
	 * and after unhideTimerTime (10 s from init) the menu is unhidden, at most once per hide.
	 */
	float unhideTimerAge;
	float unhideTimerTime;
	boolean unhideOnTimer;
	boolean timerUnhideAttempted;

	/**
	 * When false, updateScroll does nothing; the full-view single-slide panes turn it off.
	 */
	boolean scrollable;

	/**
	 * Together with uiUpdateScheduled this decides whether render runs a full updateUi;
	 * uiUpdateFrames keeps that going for several consecutive renders.
	 */
	boolean uiInitMeasuered;
	private boolean uiUpdateScheduled;
	int uiUpdateFrames;

	/**
	 * Only allocates; drawBounds stays zero-sized until init or set is called.
	 */
	public Scroller(EngineController engine) {
		this.engine = engine;
		drawBounds = new Rectangle(0, 0, 0, 0);
		touchDown = new Vector2(0, 0);
		touchLast = new Vector2(0, 0);
		touchCurrent = new Vector2(0, 0);
		
		panes = new ArrayList<Pane>();
		slidesToAdd = new ArrayList<PaneSlideWrapper>();
		slidesToAddToBeginning = new ArrayList<PaneSlideWrapper>();
		slidesToRemove = new ArrayList<PaneSlideWrapper>();
	}

	/**
	 * Queues the slide instead of touching the pane, so it appears at the next updateUi;
	 * scheduling the update makes that happen on the next render.
	 */
	private synchronized void addSlide(Pane pane, SlideBase slide) {
		PaneSlideWrapper wrapper = new PaneSlideWrapper(pane, slide);
		slidesToAdd.add(wrapper);
		scheduleUiUpdate();
	}

	/**
	 * Same as addSlide, but for the head of the pane; when the slide is applied,
	 * checkForModification also shifts scrollY by the slide's height so the visible content does
	 * not jump.
	 */
	private synchronized void addSlideToBeginning(Pane pane, SlideBase slide) {
		PaneSlideWrapper wrapper = new PaneSlideWrapper(pane, slide);
		slidesToAddToBeginning.add(wrapper);
		scheduleUiUpdate();
	}

	/**
	 * Drops every queued wrapper whose pane is the given one, removing through the iterator during
	 * the walk; wrappers for other panes keep their relative order.
	 */
	private void removeWrappersForPane(List<PaneSlideWrapper> wrappers, Pane pane) {
		Iterator<PaneSlideWrapper> wrapperIterator = wrappers.iterator();
		while (wrapperIterator.hasNext()) {
			if (wrapperIterator.next().getPane() == pane) {
				wrapperIterator.remove();
			}
		}
	}

	private void cancelTokenScrollMode() {
		isStillInTokenScrollingMode = false;
		tokenScrollModeAge = 0;
	}

	/**
	 * The first updateUi applies queued slides and refreshes scrollHeight, so scrollMax is
	 * computed from the current content. The second updateUi re-lays the panes, which matters for
	 * the instant jump. Example in portrait: scrollHeight 3000 and view 1200 give scrollMax -3000
	 * + 948 = -2052.
	 */
	private synchronized void doScrollToMax() {
		updateUi();
		if (engine.landscape) {
			scrollMax = -1f * scrollHeight + drawBounds.height * maxScrollLandscape;
		} else {
			scrollMax = -1f * scrollHeight + drawBounds.height * maxScrollPortrait;
		}

		if (forceScrollToMaxScheduled) {
			forceSetScroll(scrollMax);
		} else {
			setScroll(scrollMax);
		}
		scrollToMaxScheduled = false;
		updateUi();
	}

	/**
	 * Starting a hide also rearms the auto-unhide timer and clears the accumulated scroll
	 * distance.
	 */
	private void hideMenu() {
		hidingMenu = true;
		unhideTimerAge = 0f;
		timerUnhideAttempted = false;
		scrollingMenuHideThresholder = 0f;
	}

	private void startTokenScrollMode() {
		isStillInTokenScrollingMode = true;
		tokenScrollModeAge = 0;
	}

	private void unhideMenu() {
		hidingMenu = false;
	}

	/**
	 * Fades out at 2 per second (0.5 s from fully shown) and back in at 4 per second (0.25 s),
	 * clamped to 0..1.
	 */
	private void updateMenuHide(float dt) {
		if (hidingMenu) {
			//hide
			scrollingMenuAlpha -= 2f * dt;
		} else {
			//unhide
			scrollingMenuAlpha += 4f * dt;
		}
		if (scrollingMenuAlpha < 0f) {
			scrollingMenuAlpha = 0f;
		} else if (scrollingMenuAlpha > 1f) {
			scrollingMenuAlpha = 1f;
		}

		//auto-unhide after time has passed if not touched
		if (!timerUnhideAttempted && scrollingMenuAlpha <= 0f && !isTouched) {
			unhideTimerAge += dt;
			if (unhideTimerAge > unhideTimerTime) {
				unhideMenu();
				timerUnhideAttempted = true;
			}
		}
	}

	/**
	 * Fades the token in at 3 per second (about 0.33 s) while in the mode and out at the same rate
	 * after it. The wobble is armed on the frame where alpha would cross 1, so it fires once each
	 * time the token appears.
	 */
	private void updateTokenScrollMode(float dt) {
		if (isStillInTokenScrollingMode) {
			tokenScrollModeAge += dt;
			if (hasManualScrollToken) {
				if (tokenScrollModeAlpha < 1f && tokenScrollModeAlpha + 3f * dt > 1f) {
					//we are at wobble threshold
					manualScrollToken.setWobbleReact(true);
				}
			}
			tokenScrollModeAlpha += 3f * dt;
			if (tokenScrollModeAlpha > 1f) {
				tokenScrollModeAlpha = 1f;
			}
		} else {
			tokenScrollModeAge = 0;
			tokenScrollModeAlpha -= 3f * dt;
			if (tokenScrollModeAlpha < 0f) {
				tokenScrollModeAlpha = 0f;
			}
		}

		updateTokenScrollModeUi(dt);
	}

	/**
	 * Places the token near the bottom-right of the view: its x is pushed right by (1 - alpha) *
	 * 0.1 * mindim, so it slides in as it fades in, and its size grows with alpha plus 0.002 *
	 * mindim. Example: mindim 1000 and alpha 0.5 give a 52 px square shifted 50 px right of its
	 * resting place. Once fully shown it is positioned through setHovering instead.
	 */
	private void updateTokenScrollModeUi(float dt) {
		if (!hasManualScrollToken) {
			return;
		}

		float alpha = tokenScrollModeAlpha;
		float mindim = engine.mindim;

		float x = (1f - alpha) * mindim * 0.1f;
		float width = 0.10f * mindim;
		float height = 0.10f * mindim;
		if (alpha < 1f && alpha > 0f) {
			manualScrollToken.set(drawBounds.x + drawBounds.width * 0.99f - width + x, drawBounds.y + 0.09f * mindim, width * alpha + mindim * 0.002f, height * alpha + mindim * 0.002f, false);
		} else if (alpha >= 1f) {
			manualScrollToken.setHovering(drawBounds.x + drawBounds.width * 0.99f - width + x, drawBounds.y + 0.09f * mindim, dt);
		}

		if (tokenSprite != null) {
			//scale it down
			float pad = 0.275f;
			// Arrow sized at half the token width and 60% of its height, inset from the token's
			// left edge, and turned from 0 to 90 degrees as the token fades in.
			tokenSprite.setBounds(manualScrollToken.drawBounds.x + manualScrollToken.drawBounds.width * pad, manualScrollToken.drawBounds.y + manualScrollToken.drawBounds.width * 0.14f, manualScrollToken.drawBounds.width * 0.5f, manualScrollToken.drawBounds.height * 0.6f);
			tokenSprite.setOrigin(tokenSprite.getWidth() * 0.5f, tokenSprite.getHeight() * 0.5f);
			tokenSprite.setRotation(0f + alpha * 90f);
		}
	}

	/**
	 * A null pane or message is ignored; a NullPointerException during slide setup is logged, and
	 * the slide is dropped rather than queued.
	 */
	public synchronized void addChatSlide(Pane pane, ChatMessage message) {
		if (pane == null || message == null) {
			return;
		}

		try {
			SlideChat slide = new SlideChat(engine);
			slide.init(message, 0, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
			addSlide(pane, slide);
		} catch (NullPointerException e) {
			SmartLog.log("error: Part of chat slide is null, ignore if during loading/joining");
			SmartLog.logError("scroller", e);
		}
	}

	/**
	 * Appends in stacking order. Because of the running paneYPosFromTop, a pane should be
	 * initialised before it is added, since its init uses the offset left by the earlier panes.
	 */
	public synchronized void addPane(Pane pane) {
		if (pane == null) {
			return;
		}
		panes.add(pane);
		this.paneYPosFromTop += pane.drawBounds.height;
	}

	/**
	 * Queues a private message slide; checkSlideOverflow runs on the pane right away, while the
	 * new slide is still only queued.
	 */
	public synchronized void addPrivateMessageSlide(Pane pane, PrivateMessage privateMessage) {
		if (pane == null || privateMessage == null) {
			return;
		}
		SmartLog.log("Scroller addPrivateMessageSlide message id: " + privateMessage.getId());

		try {
			SlidePrivateMessage slide = new SlidePrivateMessage(engine);
			slide.init(privateMessage, 0, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
			addSlide(pane, slide);
			pane.checkSlideOverflow();
		} catch (NullPointerException e) {
			SmartLog.log("error: Part of chat slide is null, ignore if during loading/joining");
		}

		SmartLog.log("Scroller addChatSlide finished");
		scheduleUiUpdate();
	}

	public synchronized void addPrivateMessageThreadSlide(Pane pane, PrivateMessage chatMessage) {
		if (pane == null || chatMessage == null) {
			return;
		}
		SmartLog.log("Scroller addChatSlide ");
		try {
			SlidePrivateMessageThread slideMessageThread = new SlidePrivateMessageThread(engine);
			slideMessageThread.init(chatMessage, 0, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
			addSlide(pane, slideMessageThread);
		} catch (NullPointerException e) {
			SmartLog.log("error: Part of chat slide is null, ignore if during loading/joining");
		}

		SmartLog.log("Scroller addChatSlide finished");
		scheduleUiUpdate();
	}

	/**
	 * Returns the queued slide so the caller can keep a handle on it, or null when an argument is
	 * null or setup throws a NullPointerException.
	 */
	public synchronized SlideWallPost addWallPostSlide(Pane pane, WallPost wallPost, boolean showReportReply, boolean showUps) {
		if (pane == null || wallPost == null) {
			return null;
		}
		try {
			SlideWallPost slideWallPost = new SlideWallPost(engine);
			slideWallPost.init(wallPost, 0, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane, showUps);
			slideWallPost.setShowReportReply(showReportReply);
			addSlide(pane, slideWallPost);
			scheduleUiUpdate();
			return slideWallPost;
		} catch (NullPointerException e) {
			SmartLog.log("error: Part of chat slide is null, ignore if during loading/joining");
			SmartLog.logError("scroller", e);
			return null;
		}
	}

	public synchronized void addWallPostSlideAdmin(Pane pane, WallPostAdmin wallPostAdmin, AdminController.FlagType testFlag) {
		if (pane == null || wallPostAdmin == null) {
			return;
		}
		try {
			SlideWallPostAdmin slideWallPostAdmin = new SlideWallPostAdmin(engine);
			slideWallPostAdmin.init(wallPostAdmin, testFlag, 0, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
			addSlide(pane, slideWallPostAdmin);
		} catch (NullPointerException e) {
			SmartLog.log("error: Part of chat slide is null, ignore if during loading/joining");
			SmartLog.logError("scroller", e);
		}
	}

	/**
	 * Like addWallPostSlide, but queued for the top of the pane, which also shifts scrollY by the
	 * slide's height when the slide is applied.
	 */
	public synchronized SlideWallPost addWallPostSlideBefore(Pane pane, WallPost wallPost, boolean showReportReply, boolean showUps) {
		if (pane == null || wallPost == null) {
			return null;
		}
		try {
			SlideWallPost slideWallPost = new SlideWallPost(engine);
			slideWallPost.init(wallPost, 0, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane, showUps);
			slideWallPost.setShowReportReply(showReportReply);
			addSlideToBeginning(pane, slideWallPost);
			scheduleUiUpdate();
			return slideWallPost;
		} catch (NullPointerException e) {
			SmartLog.log("error: Part of chat slide is null, ignore if during loading/joining");
			SmartLog.logError("scroller", e);
			return null;
		}
	}

	/**
	 * This method is not synchronized itself, but the queueing it reaches through addSlide is.
	 */
	public void addWallResponseSlideAdmin(Pane pane, WallResponseAdmin wallResponseAdmin, AdminController.FlagType testFlag) {
		if (pane == null || wallResponseAdmin == null) {
			return;
		}
		try {
			SlideWallResponseAdmin slideWallResponseAdmin = new SlideWallResponseAdmin(engine);
			slideWallResponseAdmin.init(wallResponseAdmin, testFlag, 0, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
			addSlide(pane, slideWallResponseAdmin);
		} catch (NullPointerException e) {
			SmartLog.log("error: Part of chat slide is null, ignore if during loading/joining");
			SmartLog.logError("scroller", e);
		}
	}

	/**
	 * Marks the current gesture as a drag: from here on updateInput stops passing input to panes,
	 * and the scheduled scroll to the end waits.
	 */
	public void bindInputToScroll() {
		if (!scrollBound) {
			for (Pane pane : panes) {
				
			}
		}
		scrollBound = true;
		isManuallyScrolling = true;
	}

	public synchronized void checkForModification(Pane pane) {
		//check for slides to delete and add and mark for recalculation
		if (!slidesToAdd.isEmpty() || !slidesToRemove.isEmpty() || !slidesToAddToBeginning.isEmpty()) {
			// Reversing before inserting each entry at index 0 leaves the batch at the top in the
			// order it was queued: queued A,B becomes A,B,old, not B,A,old. The reversal changes
			// the queue itself, and is undone below.
			Collections.reverse(slidesToAddToBeginning);
			for (PaneSlideWrapper wrapper : slidesToAddToBeginning) {
				if (wrapper.getPane() == pane) {
					pane.addSlideToTop(0, wrapper.getSlide());
					// Shifting scrollY down by the new slide's height keeps the content already on
					// screen in place, with the new slide sitting above the view.
					scrollY -= wrapper.getSlide().fullBounds.height;
				}
			}
			for (PaneSlideWrapper wrapper : slidesToAdd) {
				if (wrapper.getPane() == pane) {
					pane.addSlide(wrapper.getSlide());
				}
			}

			Iterator<PaneSlideWrapper> iterator = slidesToRemove.iterator();
			while (iterator.hasNext()) {
				try {
					PaneSlideWrapper wrapper = iterator.next();
					if (wrapper.getPane() == pane) {
						pane.removeSlide(wrapper.getSlide());
					}
				} catch (NoSuchElementException e) {

				}
			}

			// Only the wrappers handled for this pane are dropped; those for other panes stay
			// queued for their own pass through updateUi.
			removeWrappersForPane(slidesToAdd, pane);
			removeWrappersForPane(slidesToRemove, pane);
			removeWrappersForPane(slidesToAddToBeginning, pane);
			Collections.reverse(slidesToAddToBeginning);
		}
	}

	/**
	 * Empties the pane list and returns to the top without animation; uiUpdateScheduled forces a
	 * layout on the next render. Unlike init, it keeps the bounds, the scrollable flag and the
	 * unhide timer length.
	 */
	public synchronized void clear() {
		scrollY = 0;
		targetY = 0;
		scrollTargetSet = false;
		scrollTargetAchieved = true;
		overScrollMax = drawBounds.height * 0.10f;
		
		paneYPosFromTop = 0f;
		scrollHeight = 0f;
		touchDown.set(0, 0);
		touchLast.set(0, 0);
		touchCurrent.set(0, 0);
		isTouched  = false;
		touchAge  = 0;
		touchSpeed  = 0;
		scrollMomentum = 0f;
		this.touchDist = 0;
		uiInitMeasuered = false;
		uiUpdateScheduled = true;
		scrollBound = false;
		overScrollActive = false;
		panes.clear();
		cancelTokenScrollMode();
	}

	/**
	 * Only arms the instant mode; the jump happens when a scroll to the end next runs through
	 * doScrollToMax.
	 */
	public void forceScrollToMax() {
		forceScrollToMaxScheduled = true;
	}
	
	/**
	 * Sets the scroll position immediately, without animating towards it.
	 * @param value the new scroll position, clamped to at most 0
	 */
	public void forceSetScroll(float value) {
		targetY = value;
		if (targetY > 0) {
			targetY = 0;
		}

		scrollY = targetY;

		//scroll target is an override, and is achieved instantly
		scrollTargetSet = false;
		scrollTargetAchieved = true;
	}

	public float getMaxScrollLandscape() {
		return maxScrollLandscape;
	}

	public float getMaxScrollPortrait() {
		return maxScrollPortrait;
	}

	public float getModAlpha() {
		return modAlpha;
	}

	public List<Pane> getPanes() {
		return panes;
	}

	public FragmentBase getParentFragment() {
		return parentFragment;
	}

	public ScrollerListener getRenderListener() {
		return renderListener;
	}

	public boolean getScrollBound() {
		return scrollBound;
	}

	public float getScrollingMenuAlpha() {
		return scrollingMenuAlpha;
	}

	public void grabOverlayInput() {
		overlayInputGrabbed = true;
	}

	/**
	 * Resets geometry and gesture state for a new area. It must run before panes are initialised,
	 * since their bounds come from drawBounds. Panes already in the list are kept.
	 */
	public void init(float px, float py, float pw, float ph) {
		drawBounds.set(px, py, pw, ph);
		overScrollMax = drawBounds.height * 0.10f;
		paneYPosFromTop = 0f;
		scrollHeight = 0f;
		uiUpdateFrames = 0;

		scrollable = true;

		touchDown.set(0, 0);
		touchLast.set(0, 0);
		touchCurrent.set(0, 0);
		isTouched  = false;
		touchAge  = 0;
		touchSpeed  = 0;
		scrollMomentum = 0f;
		this.touchDist = 0;
		uiInitMeasuered = false;
		uiUpdateScheduled = true;
		scrollBound = false;
		overScrollActive = false;
		unhideTimerAge = 0f;
		unhideTimerTime = 10f;
		timerUnhideAttempted = false;
	}

	/**
	 * The list panes all start with zero height at the current paneYPosFromTop below the view top;
	 * updateUi later reads each pane.drawBounds.height to stack them.
	 */
	public void initBlankPane(Pane pane, String title, Color color) {
		pane.init(this);
		pane.setTitle(title);
		pane.setColor(color);
		pane.setBounds(drawBounds.x, drawBounds.y+drawBounds.height-paneYPosFromTop-0f, drawBounds.width, 0);
	}

	/**
	 * Builds a heading slide followed by one blocked-user slide per entry; these slides go onto
	 * the pane at once rather than through the queue.
	 */
	public void initBlockedPane(Pane pane, String title, List<UserCG> friends, Color color) {
		pane.init(this);
		pane.setTitle(title);
		pane.setColor(color);
		pane.setBounds(drawBounds.x, drawBounds.y+drawBounds.height-paneYPosFromTop-0f, drawBounds.width, 0);
		SlideText testSlide = new SlideText(engine);
		testSlide.init(title, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
		pane.addSlide(testSlide);
		
		//Add the friends to it
		for (UserCG friend : friends) {
			SlideUserBlocked friendSlide = new SlideUserBlocked(engine);
			friendSlide.init(friend, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
			pane.addSlide(friendSlide);
		}
	}

	public void initChatPane(Pane pane, String title, List<ChatMessage> messages, Color color) {
		if (pane == null) {
			return;
		}

		pane.init(this);
		pane.setTitle(title);
		pane.setColor(color);
		pane.setBounds(drawBounds.x, drawBounds.y+drawBounds.height-paneYPosFromTop-0f, drawBounds.width, 0);

		int slideCount = 0;
		// Message slides get a 1-based index in list order.
		for (ChatMessage message : messages) {
			SlideChat slideChat = new SlideChat(engine);
			slideCount++;
			slideChat.init(message, slideCount, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
			pane.addSlide(slideChat);
		}
	}

	/**
	 * Unlike the list panes, this pane covers the whole view. A new row wrapper is made for the
	 * first user and for each user that follows an addSlide call that returned false. An empty
	 * list makes no rows.
	 */
	public void initColumnFriendsPane(Pane columnPane, String title, List<UserCG> users, int numberOfColumn) {
		columnPane.init(this);
		columnPane.setTitle(title);
		columnPane.setBounds(drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
		boolean recycle = true;
		SlideRowWrapper wrapper = null;
		
		for (UserCG user : users) {
			if (recycle) {
				wrapper = new SlideRowWrapper(engine);
				wrapper.init(columnPane.drawBounds.x, columnPane.drawBounds.y, columnPane.drawBounds.width, columnPane, numberOfColumn);
				columnPane.addSlide(wrapper);
			}
			SlideUser userSlide = new SlideUser(engine);
			userSlide.init(user, columnPane.drawBounds.x, columnPane.drawBounds.y, columnPane.drawBounds.width, columnPane, true);
			if (engine.landscape) {
				//use smaller font in landscape mode
				userSlide.setUseSmallerFont(true);
			}
			recycle = !wrapper.addSlide(userSlide);
		}
	}

	public void initFriendsPane(Pane pane, String title, List<UserCG> friends, Color color) {
		pane.init(this);
		pane.setTitle(title);
		pane.setColor(color);
		pane.setBounds(drawBounds.x, drawBounds.y+drawBounds.height-paneYPosFromTop-0f, drawBounds.width, 0);
		SlideText testSlide = new SlideText(engine);
		testSlide.init(title, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
		pane.addSlide(testSlide);
		
		//Add the friends to it
		for (UserCG friend : friends) {
			SlideUser friendSlide = new SlideUser(engine);
			friendSlide.init(friend, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane, true);
			pane.addSlide(friendSlide);
		}
	}

	/**
	 * Single-slide full-view pane: after the slide is added, the pane is stretched over the whole
	 * view and scrolling is turned off, so it stays fixed. The new message thread and profile
	 * panes follow the same pattern.
	 */
	public void initImageUploadedPane(Pane pane) {
		pane.init(this);
		pane.setTitle("");
		pane.setBounds(drawBounds.x, drawBounds.y+drawBounds.height-paneYPosFromTop-0f, drawBounds.width, 0);
		SlideImageUploaded testSlide = new SlideImageUploaded(engine);
		testSlide.init(pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
		pane.addSlide(testSlide);
		pane.setBounds(drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
		setScrollable(false);
	}

	//use this function to populate user list for ModRoom
	public void initModRoomUserPane(Pane pane, String title, RoomGroupCG roomGroup, List<UserCG> friends, Color color) {
		pane.init(this);
		pane.setColor(color);
		pane.setBounds(drawBounds.x, drawBounds.y + drawBounds.height - paneYPosFromTop - 0f, drawBounds.width, 0);

		//Create the title text slide for User
		SlideTitle titleSlide = new SlideTitle(engine);
		titleSlide.init(title, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane, Color.CHARTREUSE);
		titleSlide.setTextAlign(Align.left);
		pane.addSlide(titleSlide);

		//Create Title for user count
		engine.initializer.getSelf().getUserSFS();
		Room room = null;
		room = engine.roomManager.getCurrentRoom().getRoomSfs();
		// The count line reads "Count: users / max" from the current room, for example "Count: 12
		// / 50"; with no room it is empty but is still added as a slide.
		String roomCount;
		if (room != null) {
			// Get the number of users in the room
			int userCount = room.getUserList().size();
			String userCountText = String.valueOf(userCount);

			// Get the maximum number of users
			int maxUsers = room.getMaxUsers();
			String maxUsersText = String.valueOf(maxUsers);

			//Format into separate display string
			roomCount = "Count: " + userCountText + " / " + maxUsersText;

			// Print the user count
			System.out.println("Current users: " + userCount + " / " + maxUsers);
		} else {
			System.out.println("User is not currently in any room.");
			roomCount = "";
		}

		SlideTitle roomCountSlide = new SlideTitle(engine);
		roomCountSlide.init(roomCount, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane, Color.CHARTREUSE);
		roomCountSlide.setTextAlign(Align.left);

		//Add title to pane
		pane.addSlide(roomCountSlide);

		//Add the friends to it
		for (UserCG friend : friends) {
			SlideUser friendSlide = new SlideUser(engine);
			// Flags the slide as part of the moderation list before init.
			friendSlide.SetIsInModList(true);
			friendSlide.init(friend, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane, true);
			pane.addSlide(friendSlide);
		}
	}

	public void initNewPrivateMessageThreadPane(Pane pane, UserCG friend, String newMessageUsername, Color color) {
		pane.init(this);
		pane.setTitle("");
		pane.setBounds(drawBounds.x, drawBounds.y + drawBounds.height - paneYPosFromTop - 0f, drawBounds.width, 0);
		SlideNewPrivateMessageThread testSlide = new SlideNewPrivateMessageThread(engine);
		testSlide.init(friend, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
		pane.addSlide(testSlide);
		pane.setBounds(drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
		setScrollable(false);
	}

	public void initPane(Pane pane, String title, List<String> texts, Color color) {

		pane.init(this);
		pane.setTitle(title);
		pane.setColor(color);
		pane.setBounds(drawBounds.x, drawBounds.y+drawBounds.height-paneYPosFromTop-0f, drawBounds.width, 0);

		for (String text : texts) {
			SlideBase slide = new SlideBase(engine);
			slide.init(text, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
			pane.addSlide(slide);
		}
	}

	/**
	 * Unlike the other builders, this one queues its slides through addSlide, so they appear only
	 * after the next updateUi; indices are 1-based.
	 */
	public void initPrivateMessageOverviewPane(Pane pane, String title, List<PrivateMessage> privateMessages, Color color) {
		if (pane == null) {
			return;
		}

		pane.init(this);
		pane.setTitle(title);
		pane.setColor(color);
		pane.setBounds(drawBounds.x, drawBounds.y+drawBounds.height-paneYPosFromTop-0f, drawBounds.width, 0);

		int slideCount = 0;
		for (PrivateMessage privateMessage : privateMessages) {
			SlidePrivateMessageThread slidePrivateMessageThread = new SlidePrivateMessageThread(engine);
			slideCount++;
			slidePrivateMessageThread.init(privateMessage, slideCount, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
			addSlide(pane, slidePrivateMessageThread);
		}
	}

	/**
	 * The given title is shown as a left-aligned heading slide rather than as the pane title,
	 * which is set empty.
	 */
	public void initPrivateMessagePane(Pane pane, String title, List<PrivateMessage> privateMessages, Color color) {
		if (pane == null) {
			return;
		}

		pane.init(this);
		pane.setTitle("");
		pane.setColor(color);
		pane.setBounds(drawBounds.x, drawBounds.y+drawBounds.height-paneYPosFromTop-0f, drawBounds.width, 0);

		SlideTitle usernameSlide = new SlideTitle(engine);
		usernameSlide.init(title, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane, Color.CHARTREUSE);
		usernameSlide.setTextAlign(Align.left);
		pane.addSlide(usernameSlide);


		int slideCount = 0;
		for (PrivateMessage privateMessage : privateMessages) {
			SlidePrivateMessage slidePrivateMessage = new SlidePrivateMessage(engine);
			slideCount++;
			slidePrivateMessage.init(privateMessage, slideCount, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
			pane.addSlide(slidePrivateMessage);
		}
	}

	public void initProfilePane(Pane pane, UserCG profile) {
		pane.init(this);
		pane.setTitle("");
		pane.setBounds(drawBounds.x, drawBounds.y+drawBounds.height-paneYPosFromTop-0f, drawBounds.width, 0);
		SlideProfile profileSlide = new SlideProfile(engine);
		profileSlide.init(profile, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
		pane.addSlide(profileSlide);
		pane.setBounds(drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
		setScrollable(false);
	}

	public boolean isHasManualScrollToken() {
		return hasManualScrollToken;
	}

	public boolean isManuallyScrolling() {
		return isManuallyScrolling;
	}

	/**
	 * Rolls back to the values snapshotted on the last frame that passed variableNaNCheck, then
	 * schedules a relayout from them.
	 */
	public void onFloatNan() {
		SmartLog.log("Scroller onFloatNaN()");
		scrollY = lastScrollY;
		targetY = lastTargetY;
		scrollHeight = lastScrollHeight;
		scrollMax = lastScrollMax;
		paneYPosFromTop = lastPaneYPosFromTop;
		scheduleUiUpdate();
	}

	public synchronized void removeChatSlide(Pane pane, SlideBase slide) {
		if (pane == null || slide == null) {
			return;
		}

		try {
			removeSlide(pane, slide);
		} catch (NullPointerException e) {
			SmartLog.log("error: Part of chat slide is null, ignore if during loading/joining");
			SmartLog.logError("scroller", e);
		}
	}

	/**
	 * Removal is queued like additions and applied in checkForModification, which matches on pane
	 * identity and hands the slide to pane.removeSlide.
	 */
	public synchronized void removeSlide(Pane pane, SlideBase slide) {
		PaneSlideWrapper wrapper = new PaneSlideWrapper(pane, slide);
		slidesToRemove.add(wrapper);
		scheduleUiUpdate();
	}

	/**
	 * The per-frame order matters. The NaN check runs first, so last frame's bad values are rolled
	 * back before use. The scroll update then moves scrollY, and only after that are the layout
	 * refreshed and a scheduled jump to the end started, so both see this frame's position.
	 */
	public synchronized void render(SpriteBatch batch, float dt, float slideOffset, float alpha) {
		variableNaNCheck();

		modAlphaDirectional = slideOffset;
		this.modAlpha = slideOffset;

		updateTokenScrollMode(dt);

		if (shouldUpdateScroll) {
			updateScroll(dt);
		}
		// Re-armed for the next frame; updateInput clears it again when the overlay takes the
		// input.
		shouldUpdateScroll = true;

		//do full ui update if needed
		if (!uiInitMeasuered || this.uiUpdateScheduled) {
			uiInitMeasuered = true;
			uiUpdateScheduled = false;
			// With scheduleUiUpdate(frames) the layout keeps rerunning: frames set to 3 gives
			// updates on three consecutive renders as the count drops 3, 2, 1, 0.
			if (uiUpdateFrames > 0) {
				uiUpdateFrames--;
				if (uiUpdateFrames > 0) {
					//update next time
					uiInitMeasuered = false;
					uiUpdateScheduled = true;
				}
			}
			updateUi();
		}

		// Held back during a drag or fling, so the user's gesture is not overridden.
		if (scrollToMaxScheduled && !isManuallyScrolling) {
			doScrollToMax();
		}

		//update the hide or unhide of menu
		updateMenuHide(dt);

		//Render the background and handle animation of panes
		if (hasRenderListener) {
			renderListener.onScrollerPreRenderCall(this, batch, dt, slideOffset, alpha);
		}
		batch.setColor(Color.YELLOW);
		for (Pane pane : panes) {
			if (pane.isVisible()) {
				pane.render(batch, dt, slideOffset, alpha);
			}
		}

		if (hasRenderListener) {
			renderListener.onScrollerRenderCall(this, batch, dt, slideOffset, alpha);
		}

		// The token and arrow are drawn while fading out too, until alpha reaches 0.
		if (hasManualScrollToken && tokenScrollModeAlpha > 0f) {
			manualScrollToken.renderWithAlpha(batch, dt, tokenScrollModeAlpha);
			tokenSprite.draw(batch, tokenScrollModeAlpha);
		}
	}

	/**
	 * render runs updateUi on its next call because uiUpdateScheduled is set; setting
	 * uiInitMeasuered as well does not block that.
	 */
	public void scheduleUiUpdate() {
		this.uiUpdateScheduled = true;
		uiInitMeasuered = true;
	}

	public void scrollToMax() {
		scrollToMaxScheduled = true;
	}

	/**
	 * While the user is in token mode, their position is kept and only the token offers the way
	 * back.
	 */
	public void scrollToMaxUnlessManualScrollMode() {
		if (isStillInTokenScrollingMode) {
			return;
		}
		scrollToMaxScheduled = true;
	}

	/**
	 * Eases back to the top. The updateUi here only re-lays the panes at the current position; the
	 * motion itself happens in later updateScroll calls.
	 */
	public synchronized void scrollToMin() {
		setScroll(0);
		updateUi();
	}


	public void set(float px, float py, float pw, float ph) {
		drawBounds.set(px, py, pw, ph);
	}

	/**
	 * The button and arrow sprite are created on the first call and kept even if the token is
	 * later turned off; hasManualScrollToken alone controls whether they are updated and drawn.
	 */
	public void setHasManualScrollToken(boolean hasToken) {
		this.hasManualScrollToken = hasToken;

		//create the token button if necessary
		if (manualScrollToken == null) {
			manualScrollToken = new Button(engine, 0f, 0f, 1f, 1f, false);
			manualScrollToken.setTexture(engine.game.assetProvider.circle);
			manualScrollToken.setColor(Color.CYAN);
			manualScrollToken.setWobbleReact(true);
			manualScrollToken.setWobbleReactIntensityX(0.21f);
			manualScrollToken.setWobbleReactIntensityY(0.21f);
			manualScrollToken.setSound(engine.game.assetProvider.buttonSound);

			tokenSprite = new Sprite(engine.game.assetProvider.arrowOutlined);
		}
	}

	public void setMaxScrollLandscape(float maxScrollLandscape) {
		this.maxScrollLandscape = maxScrollLandscape;
	}

	public void setMaxScrollPortrait(float maxScrollPortrait) {
		this.maxScrollPortrait = maxScrollPortrait;
	}

	public void setModAlpha(float modAlpha) {
		this.modAlpha = modAlpha;
	}

	public void setParentFragment(FragmentBase parentFragment) {
		this.parentFragment = parentFragment;
	}

	/**
	 * Enables the pre-render, post-render and input hooks.
	 */
	public void setRenderListener(ScrollerListener scrollerListener) {
		this.renderListener = scrollerListener;
		hasRenderListener = true;
	}

	/**
	 * Starts an eased move: updateScroll steps scrollY toward targetY each frame until the gap is
	 * within 0.0005 * mindim. Values above 0 become 0, and no lower clamp is applied here.
	 */
	public void setScroll(float value) {

		targetY = value;
		if (targetY > 0) {
			targetY = 0;
		}

		scrollTargetSet = true;
		scrollTargetAchieved = false;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	/**
	 * Animation state for setScroll: set and not yet achieved means easing is in progress.
	 */
	boolean scrollTargetSet = false;
	boolean scrollTargetAchieved = true;

	/**
	 * Only paneYPosFromTop is tested. updateUi derives it from scrollY and the pane heights, so a
	 * NaN in either shows up there after a layout pass.
	 */
	public void variableNaNCheck() {
		if (Float.isNaN(paneYPosFromTop)) {
			//We have NaN values. Reset to recent safe values
			onFloatNan();
		} else {
			//Variables are currently not NaN. Update their previous values so that they are recent
			lastPaneYPosFromTop = paneYPosFromTop;
			lastScrollY = scrollY;
			lastTargetY = targetY;
			lastScrollHeight = scrollHeight;
			lastScrollMax = scrollMax;
		}
	}

	/**
	 * Handles the gesture state for one frame. A completed press on the token jumps to the end and
	 * claims the frame, and a touch resting on the token leaves scrolling alone. A new touch is
	 * accepted only inside drawBounds and claims the engine's scroll input. If the listener or
	 * token grabbed the input, scroll updating is suspended for this frame; otherwise panes get
	 * input unless a drag is bound.
	 */
	public synchronized void updateInput(float dt) {

		shouldFreezeScrollBecauseTouch = true;
		shouldUpdateScroll = false;

		//reset until something grabs the input this frame
		overlayInputGrabbed = false;

		if (hasManualScrollToken) {

			if (manualScrollToken.checkInput()) {
				SmartLog.log("HIT!" + System.currentTimeMillis());
				scrollBound = false;
				isManuallyScrolling = false;
				isTouched = false;
				scrollMomentum = 0f;
				cancelTokenScrollMode();
				doScrollToMax();
				scheduleUiUpdate();
				shouldFreezeScrollBecauseTouch = true;
				overlayInputGrabbed = true;
				return;
			} else if (Gdx.input.isTouched()) {
				//check if we hit it
				if (manualScrollToken.drawBounds.contains(Gdx.input.getX(), engine.height - Gdx.input.getY())) {
					//you hit the token, don't steal your input
					engine.bindInput();
					return;
				}
			}
		}

		if (Gdx.input.isTouched()) {
			if (!isTouched) {
				//only start a touch inside the scroller bounds
				if (drawBounds.contains(Gdx.input.getX(), engine.height - Gdx.input.getY())) {
					SmartLog.log("Scroller touch down!");
					isTouched = true;
					// libGDX reports y from the top of the screen; subtracting it from
					// engine.height gives the bottom-up y used by drawBounds.
					touchDown.set(Gdx.input.getX(), engine.height - Gdx.input.getY());
					touchLast.set(Gdx.input.getX(), engine.height - Gdx.input.getY());
					touchCurrent.set(Gdx.input.getX(), engine.height - Gdx.input.getY());
					soundPlayed = false;
					isManuallyScrolling = true;
					engine.claimScrollInput(this);
				}
			}
		}

		if (hasRenderListener) {
			renderListener.onScrollerUpdateInput(this, dt);
		}

		//check if the overlay grabbed our input
		if (overlayInputGrabbed) {
			return;
		}

		shouldFreezeScrollBecauseTouch = false;
		shouldUpdateScroll = true;

		if (scrollBound) {
			//don't take any input, we're binded to input controller
			return;
		}

		//process the pane touch boundaries
		for (Pane pane : panes) {
			if (pane.isVisible()) {
				pane.updateInput();
			}
		}
	}

	/**
	 * Moves scrollY for one frame. While the finger is down, its y delta becomes the momentum;
	 * after release the momentum decays. Momentum and overscroll are then applied with clamping,
	 * and otherwise an eased move toward targetY continues.
	 */
	public void updateScroll(float dt) {
		if (!scrollable) {
			return;
		}
		if (!engine.canScroll(this)) {
			//do not process scroll input at this time, it is handled elsewhere
			return;
		}

		//apply a touch move if we've moved on screen
		if (Gdx.input.isTouched()) {
			if (isTouched) {
				//touch speed
				touchCurrent.set(Gdx.input.getX(), engine.height - Gdx.input.getY());
				// Deltas are last minus current in bottom-up y, so moving the finger up gives a
				// negative value, which lowers scrollY and moves the content up.
				touchSpeed = touchLast.y - touchCurrent.y;
				this.touchDist += touchLast.y - touchCurrent.y;

				//Slowly change the momentum to get the smoothest scrolling :)
				lastScrollMomentum = scrollMomentum;
				// Smoothing while dragging: if the last momentum exceeds 0.05 cm per frame in
				// either direction and the new delta is weaker in that direction, momentum falls
				// to 80% of the last value instead of dropping to the delta. Example: last 10 px
				// and new 2 px give 8 px.
				scrollMomentum = touchLast.y - touchCurrent.y;
				//Don't slow down momentum if not moving fast enough compared to last frame
				if (lastScrollMomentum > engine.centimeterInPixels * 0.05f) {
					//positive
					if (touchLast.y - touchCurrent.y < lastScrollMomentum * 0.8f) {
						scrollMomentum = lastScrollMomentum * 0.8f;
					}
				} else if (lastScrollMomentum < engine.centimeterInPixels * -0.05f) {
					//negative
					if (touchLast.y - touchCurrent.y > lastScrollMomentum * 0.8f) {
						scrollMomentum = lastScrollMomentum * 0.8f;
					}
				}

				//bind input if we move more that a bit
				if (Math.abs(touchDist) > engine.mindim * 0.04f * Gdx.graphics.getDensity()) {
					// Beyond 4% of mindim scaled by screen density, the touch counts as a drag and
					// pane input stops.
					bindInputToScroll();
				}

				// Dragging more than 0.3 * mindim above the end, with scrollY greater than
				// scrollMax by that much, opens token scroll mode; for example mindim 1080 needs
				// 324 px.
				float tokenSafety = engine.mindim * 0.300f;
				if (scrollY > scrollMax + tokenSafety) {
					//we are given the opportunity to use token scroll mode
					startTokenScrollMode();
				}


				touchLast.set(touchCurrent.x, touchCurrent.y);

				engine.claimScrollInput(this);

			}
		} else {
			if (isTouched) {
				engine.bindInput();
			}
			isTouched = false;
			scrollBound = false;
			touchDist = 0;
			touchSpeed = 0;
			// Fling decay is 8% per frame. It ends when the magnitude falls below 0.1% of the
			// screen height times dt; for example, height 1920 at dt 0.016 stops below about 0.03
			// px. While the fling still moves, targetY follows scrollY so an eased target does not
			// fight it.
			scrollMomentum *= 0.92f;
			
			//if scroll momentum drops too low then remove isManuallyScrolling
			if (Math.abs(scrollMomentum) < engine.height * 0.001f * dt) {
				scrollMomentum = 0f;
				isManuallyScrolling = false;
			} else {
				isManuallyScrolling = true;
				targetY = scrollY;
			}
		}
		// Any drag beyond a tiny distance, or a bound drag, hands input back to the engine each
		// frame.
		if (Math.abs(touchDist) > engine.mindim * 0.000015f * Gdx.graphics.getDensity() || scrollBound) {
			engine.bindInput();
		}

		// A positive scrollY means the content was pulled below its top edge.
		float overScroll = scrollY - 0f;
		// Downward scrolling (negative momentum) adds to the hide distance, and any upward
		// momentum resets it and shows the menu. Hiding needs more than 0.1 * mindim of travel and
		// content taller than 60% of the view.
		scrollingMenuHideThresholder += scrollMomentum * -1f;

		if (scrollMomentum > 0f) {
			scrollingMenuHideThresholder = 0f;
			unhideMenu();
		} else {
			if (scrollingMenuHideThresholder > engine.mindim * 0.10f && !hidingMenu && scrollHeight > drawBounds.height * 0.60f) {
				hideMenu();
			}
		}

		//bounce back if we overscrolled
		if (Math.abs(scrollMomentum) > 0f || overScroll > 0f) {
			if (!soundPlayed) {
				engine.game.assetProvider.playSound(engine.game.assetProvider.scrollSound);
				soundPlayed = true;
			}
			// scrollMax is recomputed here because scrollHeight may have changed since the last
			// layout.
			scrollY += scrollMomentum;
			//update scroll height just in case
			if (engine.landscape) {
				scrollMax = -1f * scrollHeight + drawBounds.height * maxScrollLandscape;
			} else {
				scrollMax = -1f * scrollHeight + drawBounds.height * maxScrollPortrait;	
			}
			isManuallyScrolling = true;

			// Reaching the end stops the fling and leaves token mode, since the user is back at
			// the end.
			if (scrollY < scrollMax) {
				scrollY = scrollMax;
				scrollMomentum = 0f;
				isManuallyScrolling = false;
				cancelTokenScrollMode();
			}
			if (scrollY > 0) {
				scrollY = 0f;
			}
			if (targetY > 0) {
				targetY = 0f;
			}
			//refresh the pane layout
			updateUi();
		}

		if (isStillInTokenScrollingMode) {
			//don't care what us or any other processes tries to push us over, we stay still
			return;
		}
		
		// Within 0.0005 * mindim the scroll snaps and the target is marked achieved; otherwise the
		// step is a fraction of the gap. Example: mindim 1000 and a 100 px gap fall in the middle
		// band, so scrollY moves 12 px this frame.
		if (targetY != scrollY && scrollTargetSet && !scrollTargetAchieved) {
			if (Math.abs(targetY - scrollY) < engine.mindim * 0.0005f) {
				scrollY = targetY;
				scrollTargetSet = false;
				scrollTargetAchieved = true;
			} else {
				float difference = targetY - scrollY;
				//calculate target y position as a percent between the current pos and the target pos
				if (Math.abs(difference) > engine.mindim * 1.00f) {
					//scroller is very far off the target so we shoot towards the target quickly
					scrollY += difference * 0.65f;
				} else {
					if (Math.abs(difference) > engine.mindim * 0.05f) {
						//scroller is off the target
						scrollY += difference * 0.12f;
					} else {
						//scroller is close to target
						scrollY += difference * 0.06f;
					} 
				}

			}
			updateUi();
		}
	}

	/**
	 * Full layout pass: applies queued slide changes per pane, then stacks each visible pane down
	 * from the view top, starting at offset scrollY, and sums their heights into scrollHeight.
	 * Invisible panes still get their queued changes but take no space. Example: scrollY -200 with
	 * panes 500 and 300 high passes y values of view top +200 and view top -300, and scrollHeight
	 * becomes 800.
	 */
	public synchronized void updateUi() {
		engine.devManager.registerScrollerUIUpdate();
		this.paneYPosFromTop = scrollY;
		scrollHeight = 0f;

		for (Pane pane : panes) {
			checkForModification(pane);
			if (pane.isVisible()) {
				pane.updateUi(drawBounds.x, drawBounds.y+drawBounds.height-paneYPosFromTop, 0f, 1.0f);
				paneYPosFromTop += pane.drawBounds.height;
				scrollHeight += pane.drawBounds.height;
			}
		}
		if (hasManualScrollToken) {
			updateTokenScrollModeUi(engine.getDt());
		}
	}
	
	/**
	 * Like scheduleUiUpdate, but keeps the layout running for the given number of renders.
	 */
	public void scheduleUiUpdate(int frames) {
		this.uiUpdateScheduled = true;
		uiInitMeasuered = true;
		uiUpdateFrames = frames;
	}

	/**
	 * Adds one room group slide per entry, skipping hidden groups.
	 */
	public void initPane(Pane pane, String name, List<RoomGroupCG> roomGroups, Color color, int smallDotOption, long primaryRoomId, boolean allPublicEntitiesPanel) {
		pane.init(this);
		pane.setTitle(name);
		pane.setColor(color);
		pane.setBounds(drawBounds.x, drawBounds.y + drawBounds.height - paneYPosFromTop - 0f, drawBounds.width, 0);
		for (RoomGroupCG roomGroup : roomGroups) {
			if (roomGroup.isHidden()) {
				continue; // Skip hidden rooms.
			}
			SlideRoomGroup slideRoomGroup = new SlideRoomGroup(engine);
			slideRoomGroup.init(roomGroup, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
			pane.addSlide(slideRoomGroup);
		}
	}

	/**
	 * Settings slides get 1-based ids in list order.
	 */
	public void initPane(Pane pane, String title, List<PrefType> texts, Color white, int unused, int unused2, int unused3) {

		pane.init(this);
		pane.setTitle(title);
		pane.setColor(white);
		pane.setBounds(drawBounds.x, drawBounds.y+drawBounds.height-paneYPosFromTop-0f, drawBounds.width, 0);

		int setID = 0;
		for (PrefType text : texts) {
			SlideSetting slide = new SlideSetting(engine);
			setID++;
			slide.init(text, setID, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
			pane.addSlide(slide);
		}
	}

	/**
	 * A null list leaves just an empty titled pane; friend slides get 0-based indices.
	 */
	public void initPane(Pane pane, String name, List<GraphUserNq> friends, Color white, int unused2, float unused3) {
		SmartLog.log("Scroller initPane facebookFriends");
		pane.init(this);
		pane.setTitle(name);
		pane.setColor(white);
		pane.setBounds(drawBounds.x, drawBounds.y + drawBounds.height - paneYPosFromTop - 0f, drawBounds.width, 0);
		
		if (friends == null ) {
			return;
		}
		int index = 0;
		for (GraphUserNq graphUserNq : friends) {
			SlideGraphUser slideGraphUser = new SlideGraphUser(engine);
			slideGraphUser.init(graphUserNq, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane, index);
			pane.addSlide(slideGraphUser);
			index++;
		}
	}

	/**
	 * Contact slides get 0-based indices; a null list leaves just an empty titled pane.
	 */
	public void initPane(Pane pane, String name, List<PhoneContact> contacts, Color white, int unused, long unused2) {
		pane.init(this);
		pane.setTitle(name);
		pane.setColor(white);
		pane.setBounds(drawBounds.x, drawBounds.y + drawBounds.height - paneYPosFromTop - 0f, drawBounds.width, 0);
		
		if (contacts == null ) {
			return;
		}
		int index = 0;
		for (PhoneContact contact : contacts) {
			SlidePhoneContact friendContact = new SlidePhoneContact(engine);
			friendContact.init(contact, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane, index);
			pane.addSlide(friendContact);
			index++;
		}
	}
}
