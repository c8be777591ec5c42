/*
 * Shows a two-tab panel of feed preference toggles: one tab lists notification prefs and the other
 * lists popover prefs, each held in its own pane inside its own scroller. init builds the tab
 * buttons, scrollers, panes and both PrefType lists, and registers the tabs and scrollers with the
 * base class lists. open lays out the bounds, fills the current scroller through loadContents,
 * schedules a switch to the first tab and asks the network manager to check feed settings sync.
 * onFeedSettingsSynced redraws every setting slide while the panel is on screen. Input goes to the
 * tabs first, then the close button, then the active scroller.
 */
package com.drarora.ui.fragments.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.slides.SlideSetting;

import java.util.ArrayList;
import java.util.List;

public class WallSettingsFragment extends TabbedFragmentBase
{

	Button tab1;
	Button tab2;

	Scroller scroller1;
	Scroller scroller2;

	Pane notifPane;
	Pane popoverPane;

	List<PrefType> settingsNotif;
	List<PrefType> settingsPopover;

	public WallSettingsFragment(EngineController engine, EngineController.FragmentStateType stateType)
	{
		super(engine, stateType);
		isInMainStack = true;
	}

	public List<PrefType> getSettingsPopover()
	{
		// Returns the list object that init filled and that loadContents hands to the popover
		// pane, not a copy; it is null until init runs.
		return settingsPopover;
	}

	@Override
	public void init() {
		super.init();
		scroller1 = new Scroller(engine);
		scroller2 = new Scroller(engine);

		// init
		tab1 = new Button(engine, 0, 0, 1, 1, true);
		tab1.setUnderline(engine.game.assetProvider.underline);
		tab1.setUnderlineColor(underlineColor);
		tab1.setColor(new Color(1, 1, 1, 1));
		tab1.setWobbleReact(true);
		tab1.setLabel("Notifications");
		tab1.setSound(engine.game.assetProvider.buttonSound);
		tab1.setTogglable(true);

		tab2 = new Button(engine, 0, 0, 1, 1, true);
		tab2.setUnderline(engine.game.assetProvider.underline);
		tab2.setUnderlineColor(underlineColor);
		tab2.setColor(new Color(1, 1, 1, 1));
		tab2.setWobbleReact(true);
		tab2.setLabel("Popovers");
		tab2.setSound(engine.game.assetProvider.buttonSound);
		tab2.setTogglable(true);

		// Tabs and scrollers are added in the same order, so position 0 holds the notifications
		// tab and scroller and position 1 holds the popover ones.
		tabs.add(tab1);
		tabs.add(tab2);

		scrollers.add(scroller1);
		scrollers.add(scroller2);

		notifPane = new Pane(engine);
		popoverPane = new Pane(engine);

		// construct pref names
		settingsNotif = new ArrayList<>();
		settingsPopover = new ArrayList<>();

		// notifications
		settingsNotif.add(PrefType.feed_id_new_thread_liked_room_notif);
		settingsNotif.add(PrefType.feed_id_new_thread_from_friend_notif);
		settingsNotif.add(PrefType.feed_id_post_on_liked_thread_notif);
		settingsNotif.add(PrefType.feed_id_post_on_owned_thread_notif);
		settingsNotif.add(PrefType.feed_id_post_on_thread_with_owned_post_notif);
		settingsNotif.add(PrefType.feed_id_response_on_owned_post_notif);
		settingsNotif.add(PrefType.feed_id_response_after_owned_response_notif);
		settingsNotif.add(PrefType.feed_id_like_on_owned_thread_notif);
		settingsNotif.add(PrefType.feed_id_like_on_owned_post_notif);
		settingsNotif.add(PrefType.feed_id_like_on_self_notif);
		settingsNotif.add(PrefType.feed_id_friended_by_user_notif);
		settingsNotif.add(PrefType.feed_id_charm_gestured_notif);

		// popovers
		settingsPopover.add(PrefType.feed_id_new_thread_liked_room_pop);
		settingsPopover.add(PrefType.feed_id_new_thread_from_friend_pop);
		settingsPopover.add(PrefType.feed_id_post_on_liked_thread_pop);
		settingsPopover.add(PrefType.feed_id_post_on_owned_thread_pop);
		settingsPopover.add(PrefType.feed_id_post_on_thread_with_owned_post_pop);
		settingsPopover.add(PrefType.feed_id_response_on_owned_post_pop);
		settingsPopover.add(PrefType.feed_id_response_after_owned_response_pop);
		settingsPopover.add(PrefType.feed_id_like_on_owned_thread_pop);
		settingsPopover.add(PrefType.feed_id_like_on_owned_post_pop);
		settingsPopover.add(PrefType.feed_id_like_on_self_pop);
		settingsPopover.add(PrefType.feed_id_friended_by_user_pop);
		settingsPopover.add(PrefType.feed_id_charm_gestured_pop);


		this.setScissorStencil(true);
	}

	@Override
	public void loadContents() {
		// The panes and pref lists only exist after init, so nothing is rebuilt before then.
		if (!initialized) return;

		// Only the scroller that is current in the base class is rebuilt; the other keeps its
		// contents. It is sized here to the full bounds height, but open later re-inits every
		// scroller with the tab strip height taken off.
		if (scroller == scroller1) {
			scroller1.clear();
			scroller1.init(currentBounds.x, currentBounds.y, currentBounds.width * 1f, currentBounds.height);
			scroller1.initPane(notifPane, "", settingsNotif, engine.specializer.getRandomColor(), 1, 1, 0);
			scroller1.addPane(notifPane);
			notifPane.setBackgroundVisibility(false);
			// Top padding is 14% of the smaller screen side; with mindim 1080 that is 151.2 px.
			notifPane.setPaddingYTop(engine.mindim * 0.14f);
		} else if (scroller == scroller2) {
			scroller2.clear();
			scroller2.init(currentBounds.x, currentBounds.y, currentBounds.width * 1f, currentBounds.height);
			scroller2.initPane(popoverPane, "", settingsPopover, engine.specializer.getRandomColor(), 1, 1, 0);
			scroller2.addPane(popoverPane);
			popoverPane.setBackgroundVisibility(false);
			popoverPane.setPaddingYTop(engine.mindim * 0.14f);
		}
	}

	/**
	 * Call when a batch of new settings has been refreshed
	 */
	public void onFeedSettingsSynced() {
		SmartLog.logMethod();
		// Returns early before init, because the panes would still be null.
		if (!initialized) return;

		// Refreshes only while the panel is opening, fully open or closing. Every slide in both
		// panes is cast to SlideSetting, so any other slide type would throw ClassCastException.
		if (opening || fullyOpen || closing) {
			// set on/off and loading flags on each
			for (SlideBase slide : notifPane.getSlides()) {
				((SlideSetting)slide).checkSettingsGraphics();
			}
			for (SlideBase slide : popoverPane.getSlides()) {
				((SlideSetting)slide).checkSettingsGraphics();
			}
		}
	}

	@Override
	public void onSwipeLeft() {
		super.onSwipeLeft();

		// Swiping left only moves from notifications to popovers; on the popovers tab it schedules
		// nothing.
		if (focusTab == tab1)
			scheduleTabChange(tab2);
	}

	@Override
	public void onSwipeRight() {
		super.onSwipeRight();

		// Mirror of onSwipeLeft: only moves back from popovers to notifications.
		if (focusTab == tab2)
			scheduleTabChange(tab1);
	}

	@Override
	public void open(boolean forceOpen) {
		super.open(forceOpen);

		if (firstOpen) {
			scheduleTabChange(tab1);
			firstOpen = false;
		}

		// Landscape uses the right half at full height; portrait uses the full width and the half
		// starting at y = 0. With a 1920x1080 landscape screen the bounds are x 960, width 960,
		// height 1080.
		if (engine.landscape)
			currentBounds.set(engine.width * 0.5f, engine.height * 0.0f, engine.width * 0.5f, engine.height * 1f);
		else
			currentBounds.set(engine.width * 0.0f, engine.height * 0.0f, engine.width * 1f, engine.height * 0.5f);
		// Puts close at the top right, inset tabHeight from the right edge and centred in the tab
		// strip. With tabHeight 100 and closeHeight 60, y = top - 60 - 20, which leaves 20 px
		// above and below.
		close.set(currentBounds.x + currentBounds.width * 1f - tabHeight, currentBounds.y + currentBounds.height * 1f - closeHeight - 0.5f * (tabHeight - closeHeight), closeHeight, closeHeight, true);
		// The tabs start at 2% and 42% of the width and are each 32% wide. With width 960, tab1
		// covers 19.2 to 326.4 and tab2 covers 403.2 to 710.4 from the left edge.
		tab1.set(currentBounds.x + 0.02f * currentBounds.width, currentBounds.y + currentBounds.height * 1f - tabHeight, currentBounds.width * 0.32f, engine.mindim * 0.1f, false);
		tab2.set(currentBounds.x + 0.42f * currentBounds.width, currentBounds.y + currentBounds.height * 1f - tabHeight, currentBounds.width * 0.32f, engine.mindim * 0.1f, false);

		close.setWobbleReact(true);

		// Rebuilds whichever scroller is current before the tab switch is scheduled.
		loadContents();

		// Scheduled on every open, so the panel always starts on notifications whatever tab was
		// last shown.
		scheduleTabChange(tab1);

		// Runs after loadContents, so it replaces that full-height size with the area below the
		// tab strip.
		for (Scroller scroller : scrollers) {
			scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1f - tabHeight);
		}

		scroller.updateUi();

		engine.netManager.checkFeedSettingsSynced();
	}

	@Override
	public void preload() {
		super.preload();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);

		// Every tab is checked, even after one has reported input. If any tab fired, close and the
		// scroller get nothing this frame.
		boolean unhandled = true;

		// check tabs
		for (Button tab : tabs) {

			if( tab.checkInput() ) {
				scheduleTabChange(tab);
				unhandled = false;
			}
		}

		if (!unhandled) return;

		// check close
		if (close.checkInputWide()) {
			close();
			unhandled = false;
		}

		// While close is held down the scroller gets no input, so a press that starts on close
		// does not scroll the list.
		if (!unhandled || close.depressed) return;

		// check scroller
		scroller.updateInput(delta);
	}

	@Override
	public void updateOpen(float delta) {
		super.updateOpen(delta);
	}

	@Override
	public void updateClose(float delta) {
		super.updateClose(delta);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);

		// Sets the stage area flag only once fully open, and nothing here clears it.
		if (fullyOpen) {
			engine.fragmentManager.setUsesStageArea(true);
		}

		// super.render must leave the batch ended, because SpriteBatch.begin throws if drawing is
		// already under way.
		batch.begin();
		batch.setColor(1, 1, 1, 0.7f);

		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

		for (Button tab : tabs) {
			tab.render(batch, delta);
			tab.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleMedium * 0.8f);
		}

		batch.end();
	}


	/**
	 * Replaces the list that the next popover rebuild in loadContents will pass to the pane.
	 */
	public void setSettingsPopover(List<PrefType> settingsPopover) {
		this.settingsPopover = settingsPopover;
	}
}
