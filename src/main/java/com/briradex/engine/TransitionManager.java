/*
 * Drives screen changes with a fade through black, keeps a back-navigation stack of visited
 * screens, and runs deep links and interstitial-ad pauses from the per-frame update. transitionTo
 * only records the target and restarts the fade. Each frame, update advances it, and at the
 * halfway point doTransition closes the old screen, swaps the engine state, opens the new one and
 * records it in the stack; render meanwhile draws an overlay whose opacity rises to 1 at that
 * point and falls back to 0. The schedule methods store deep links as flags and ids, and
 * checkDeepLink, called from update, carries them out later. init must run before use, since it
 * creates the stack, and initAssets before render.
 */
package com.briradex.engine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Timer;
import com.drarora.AssetProvider;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.slides.SlideChat;
import com.briradex.engine.ui.slides.SlidePrivateMessage;

import java.util.ArrayList;
import java.util.List;

public class TransitionManager {

	/**
	 * Visited screens, oldest first, each pairing a state type with its focus user; null until
	 * init runs.
	 */
	public List<EngineState> states;
	EngineController engine;
	/**
	 * Target of the running fade, set by transitionTo and applied by doTransition at the fade's
	 * midpoint.
	 */
	protected EngineController.EngineStateType engineStateNext;
	public UserCG focusUserNext;

	/**
	 * inStateTransition keeps the overlay drawn, transitionPeaked makes doTransition run once per
	 * fade, and isBackTransistion tells updateStateStack not to push the new screen.
	 */
	boolean inStateTransition;
	boolean transitionPeaked;
	boolean isBackTransistion;
	/**
	 * deeplinkTransitionScheduled is the shared trigger for checkDeepLink; the flags below it pick
	 * which destination is opened.
	 */
	boolean deeplinkTransitionScheduled;
	boolean deepLinkIsToPwReset;
	boolean deeplinkIsToWall;
	boolean deepLinkIsToShop;
	boolean deepLinkIsToSelfCharm;
	int scheduledSelfCharmId;
	/**
	 * transitionAge counts seconds since the fade began, transitionAlpha is that age as a fraction
	 * of transitionTime, and transitionAlphaPeaking is the overlay opacity derived from it.
	 */
	float transitionAge;
	float transitionTime;
	float transitionAlpha;
	float transitionAlphaPeaking;
	float appAge;
	public TextureRegion screenTex;
	ReportFragment.ReportTarget reportTarget;
	ReportFragment.ReportExtraTarget reportExtraTarget;
	public Scroller pmHideScroller;
	public Pane pmHidePane;
	public SlidePrivateMessage pmHideSlide;
	public PrivateMessage pmHideMessage;
	public Scroller publicChatHideScroller;
	public Pane publicChatHidePane;
	public SlideChat publicChatHideSlide;
	public ChatMessage publicChatHideMessage;

	ReportFragment.ReportTarget hideTarget;

	/**
	 * Each id uses -1 for "none"; the wall branch opens a single post only when scheduledPostId is
	 * above -1.
	 */
	int scheduledPostId;
	int scheduledThreadId;
	int scheduledWallId;
	int scheduledPmThreadId;
	/**
	 * -1 means no countdown is running; any value from 0 up is the seconds left before the reset
	 * link is armed.
	 */
	private float pwResetDelayRemaining = -1;
	private String pendingPwResetToken;
	boolean threadTransitionScheduled;

	boolean madeInterstitialRequest;
	public boolean interstitialJustShown;
	public boolean showingInterstitialScreen;
	private float interstitialScreenAge;
	private int guestInterStitialCounter;
	private int normalInterStitialCounter;

	/**
	 * Ids start at -1 here, but the stack and fade fields are only set up by init.
	 */
	public TransitionManager(EngineController engineController){
		SmartLog.log("TransitionManager init()");
		engine = engineController;
		scheduledPmThreadId = -1;
		scheduledPostId = -1;
		scheduledThreadId = -1;
		scheduledWallId = -1;
	}

	private void setFocusUser(UserCG focusUser){
		engine.state.focusUser = focusUser;
	}

	/**
	 * Stores the token and arms the reset link from a libGDX Timer task after 0.3 s instead of
	 * counting down in update.
	 */
	public void OLDschedulePwReset(final String token){
		SmartLog.log("TransitionManager deeplink schedulePwReset()");
		SmartLog.log("TransitionManager2 deeplink schedulePwReset() " + engine.connectionManager.getStatus().name());
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				pendingPwResetToken = token;
				SmartLog.log("TransitionManager deeplink schedulePwReset() scheduled");
				deeplinkTransitionScheduled = true;
				deepLinkIsToPwReset = true;
			}
		}, 0.3f);
	}

	/**
	 * Called each frame from update, except while an interstitial screen is showing; only one
	 * destination is handled per call.
	 */
	public void checkDeepLink(){

		// Password-reset links are handled only while connected and in the holding room, and they
		// don't need an official user or a ready home screen.
		if(engine.connectionManager.getStatus() == ConnectionManager.Status.IN_A_ROOM && engine.roomManager.inHoldingRoom()){
			if(deeplinkTransitionScheduled && deepLinkIsToPwReset){
				SmartLog.log("TransitionManager checkDeepLink() deepLinkIsToPwReset==true");
				deepLinkIsToPwReset = false;
				deeplinkTransitionScheduled = false;
				transitionTo(EngineController.EngineStateType.RESET_PASSWORD_TOKEN, false);
			}
			// The token is handed over once the link's own transition has been made (the countdown
			// has run out and the reset screen is up), so the check's answer finds it current and no
			// later transition leaves the next screen. The token is cleared so it is used only once.
			if(pendingPwResetToken != null && pwResetDelayRemaining < 0 && engine.state.stateType == EngineController.EngineStateType.RESET_PASSWORD_TOKEN){
				engine.game.onPwResetTokenReceived(pendingPwResetToken);
				pendingPwResetToken = null;
			}
		}

		// The remaining links open home-screen views, so they wait until the home screen exists.
		if(!engine.game.isHomeScreenInitialized()){
			return;
		}

		try{
			if(deeplinkTransitionScheduled && engine.connectionManager.isOFFICIAL_USER()){

				// The trigger is cleared before any branch runs, so a link whose branch throws is
				// logged and dropped, not retried.
				deeplinkTransitionScheduled = false;

				// A private-message thread takes priority; the other flags stay set but won't act
				// until something sets the trigger again.
				if(threadTransitionScheduled){
					threadTransitionScheduled = false;
					engine.privateMessageManager.setFocusPrivateMessageThread(scheduledPmThreadId);
					engine.game.openPMThread(scheduledPmThreadId);
					EngineController.EngineStateType type = engine.state.stateType;
				}
				else if(deeplinkIsToWall){
					deeplinkIsToWall = false;
					// scheduleThreadDeeplink leaves scheduledPostId at -1, so thread links fall
					// through to the next branch.
					if(scheduledPostId > -1){
						WallPost wallPost = engine.wallManager.getWall(scheduledWallId).getWallThread(scheduledThreadId).getWallPost(scheduledPostId);
						engine.game.clearAnimThread();
						engine.game.onWallPostClicked(wallPost);
					}
					else if(scheduledThreadId > -1){
						WallThread thread = engine.wallManager.getWall(scheduledWallId).getWallThread(scheduledThreadId);
						engine.game.onThreadClicked(
								thread,
								0,
								0,
								1,
								1
						);
						// Focus room group and thread are set before the WALL transition so the
						// wall screen opens on this thread.
						engine.wallManager.setFocusRoomGroup(engine.roomManager.getRoomGroup(thread.getWall().getId()));
						engine.wallManager.setFocusWallThread(thread);
						engine.transitionManager.transitionTo(EngineController.EngineStateType.WALL, false);
						engine.game.viewThread();
					}
				}
				else if(deepLinkIsToShop){
					deepLinkIsToShop = false;
					engine.game.openFragment(EngineController.FragmentStateType.SHOP_OVERVIEW, false);
				}
				else if(deepLinkIsToSelfCharm){
					deepLinkIsToSelfCharm = false;
					try{
						// A missing charm or charm list throws here and is logged, leaving the
						// shop focus unchanged.
						StoreManager.CharmBase base = engine.storeManager.getCharmBase(scheduledSelfCharmId);
						UserCharm userCharm = engine.storeManager.getUserCharmClientLists(engine.initializer.getSelf().id).getCharm(scheduledSelfCharmId);
						engine.netManager.getUserFocusCharmInfo(userCharm);
						engine.storeManager.setFocusCharmBase(base);
						engine.storeManager.setFocusUserCharm(userCharm);
						engine.game.openFragment(EngineController.FragmentStateType.USER_CHARM_FOCUS, false);
					}
					catch (Exception e){
						SmartLog.logError(e);
					}
				}

				// Ids are reset whichever branch ran, so a later link can't reuse stale ids.
				scheduledSelfCharmId = -1;
				scheduledPmThreadId = -1;
				scheduledPostId = -1;
				scheduledThreadId = -1;
				scheduledWallId = -1;
			}
		}
		catch(Exception e){
			SmartLog.logError("TransitionManager checkDeepLink ERROR", e);
		}

	}

	/**
	 * On mobile, an official user with no VIP ad removal gets the ad screen on the 1st, 6th, 11th
	 * call and so on, because the counter is tested before it is increased.
	 */
	public boolean checkInterstitialShow(){
		if(Gdx.app.getType() != Application.ApplicationType.Desktop){
			//don't show if VIP
			if(engine.userPrefs.hasVipAdFree){
				return false;
			}

			//show only if official user
			if(engine.connectionManager.isOFFICIAL_USER()){
				//every 5th call
				if(normalInterStitialCounter%5==0){
					showInterstitialAd();
				}
				normalInterStitialCounter++;
			}
			// Returns whether an ad screen is up, which may also be from an earlier call.
			return showingInterstitialScreen;
		}

		return false;
	}

	public void clearStates(){
		states.clear();
	}

	public void closeFragments(){
		SmartLog.logMethod();
		engine.fragmentManager.forceRemoveFragsDisconnect();

	}


	public void doGroupCloseEvents(){
		trackScreenClose();
		engine.state.getScreen().close();
	}

	public void doGroupOpenEvents(){
		Gdx.app.log("GUM", "TransitionManager doGroupOpenEvents()");

		// The banner is shown only on the home, wall and feed screens; setAdVisibility still
		// forces it off for ad-free users.
		if(((engine.state.stateType == EngineController.EngineStateType.HOME)
				|| (engine.state.stateType == EngineController.EngineStateType.WALL)
				|| (engine.state.stateType == EngineController.EngineStateType.FEED))){
			setAdVisibility(true);
		}
		else{
			setAdVisibility(false);
		}

		engine.state.getScreen().open();
	}

	/**
	 * Runs the close events even when an interstitial is up; transitionPeaked then stays false, so
	 * update calls this again once the interstitial ends.
	 */
	public void doTransition(){//called at peak of transition
		SmartLog.log("transitionManager doTransition:" + engineStateNext.name());
		logStateStack();
		doGroupCloseEvents();

		if(showingInterstitialScreen){
			return;
		}
		//do transfer stuff here when screen is covered
		transitionPeaked = true;
		// checkRedirect returns false here, so the pending state is always applied.
		if(checkRedirect()){

		}
		else{
			setEngineState(engineStateNext);
		}

		SmartLog.log("transitionManager doTransition for real:" + engine.state.stateType);

		// focusUserNext isn't cleared, so the same user is applied again on later transitions
		// until it is replaced.
		if(focusUserNext != null){
			setFocusUser(focusUserNext);
		}

		engine.specializer.setColorsBasedOnStateSeed();
		doGroupOpenEvents();


		// Runs after the new screen is open, so the stack records the state now current.
		updateStateStack(isBackTransistion);
	}

	public boolean checkRedirect() {
		return false;
	}

	private void trackScreenClose(){
	}

	public ReportFragment.ReportTarget getHideTarget() {
		return hideTarget;
	}

	public ReportFragment.ReportExtraTarget getReportExtraTarget() {
		return reportExtraTarget;
	}

	public ReportFragment.ReportTarget getReportTarget() {
		return reportTarget;
	}

	public List<EngineState> getStateStack(){
		return states;
	}

	public String getTopTitle(EngineController.EngineStateType engineState){
		return " ";
	}

	/**
	 * Works on the targets stored by setReportPM, which must run first.
	 */
	public void hidePM(){
		pmHideScroller.removeSlide(pmHidePane, pmHideSlide);
		engine.userPrefs.blockPm(pmHideMessage);
	}

	public void hidePublicChat(){
		publicChatHideScroller.removeChatSlide(publicChatHidePane, publicChatHideSlide);
		engine.userPrefs.blockPublicChat(publicChatHideMessage);
	}

	public void init(){
		states = new ArrayList<>();
		// Pushes the current engine state as the first stack entry unless it is LOGIN_WAIT.
		updateStateStack(false);
		inStateTransition = false;
		transitionPeaked = false;
		isBackTransistion = false;
		showingInterstitialScreen = false;

		madeInterstitialRequest = false;
		interstitialJustShown = false;
		// Full fade length in seconds; the screen swap happens at half of it.
		transitionTime = .35f;
		transitionAge = 0;
		transitionAlpha = 0;
		transitionAlphaPeaking = 0;
		appAge = 0;
		guestInterStitialCounter = 0;
		normalInterStitialCounter = 0;

		interstitialScreenAge = 0;
	}

	public void initAssets(){
		screenTex = engine.game.assetProvider.atlas.findRegion("backgrounds/crumple");
	}

	public void logStateStack(){
		Gdx.app.log("GUM", "****STATES*******");
		int count = 0;
		for(EngineState state : states){
			Gdx.app.log("GUM", "-----_________" + count );
			Gdx.app.log("GUM", "State " + count + ": " + state.stateType.name());
			Gdx.app.log("GUM", "User " + count + ": " + state.focusUser.username);

			count++;
		}
		Gdx.app.log("GUM", "****END*******");
	}

	/**
	 * Back closes the innermost layer first: a pending external transaction, then the right-side
	 * panel, then whatever fragmentManager consumes, and only then the previous screen.
	 */
	public void onBackPressed(){
		logStateStack();
		AssetProvider assetProvider = engine.game.assetProvider;

		assetProvider.playSound(assetProvider.backSound, .25f);

		// Official users have finished login, so login screens are taken off the stack and back
		// can't return to them.
		if(engine.connectionManager.isOFFICIAL_USER()){
			removeLoginStates();
		}

		//if transaction remove that
		if(engine.connectionManager.attemptingExternalUITransaction){
			//close ui
			engine.connectionManager.removeTransactionOverlay();
		}
		//else close right sliding frag
		else if(engine.rightFragment.visible){
			engine.rightFragment.close();
		}
		//else fragment
		else if(engine.fragmentManager.onBackPressed()){

		}
		//else go to last state visit
		else{

			if(states.size() > 0){

				engine.game.onBackPressed();

				EngineState state = states.get(states.size() - 1);
				// The top entry is usually the current screen, so the one below it is the real
				// destination; with stack HOME, WALL on WALL, the target is HOME and WALL is
				// popped.
				if(engine.state.stateType == state.stateType && states.size() > 1){
					state = states.get(states.size() - 2);

				}
				transitionTo(state.stateType, true);
				// Set after transitionTo because the focus user is only applied at the fade's
				// midpoint.
				setFocusUserNext(state.focusUser);

				//remove from stack if there is more
				if(states.size() > 1){
					states.remove(states.size() - 1);
				}
				else{
					//show exit frag
					engine.game.openFragment(EngineController.FragmentStateType.EXIT, false);

				}
			}
			else{
				//show exit frag
				engine.game.openFragment(EngineController.FragmentStateType.EXIT, false);
			}
		}

	}

	public void onPreClose(EngineController.EngineStateType stateType){
		engine.game.getScreen(stateType).preclose();
	}

	public void onPreload(EngineController.EngineStateType engineStateType){
		engine.game.getScreen(engineStateType).preload();
	}

	/**
	 * Resumes at the top of the stack, stepping past a LOGIN_WAIT entry when there is an earlier
	 * one and using HOME when nothing else fits.
	 */
	public void onStartTransition() {
		SmartLog.logMethod();
		int s = 0;
		for(EngineState state : states){
			SmartLog.log("TransitionManager onStartTransition() state " + s + ": " + state.stateType.name());
			s++;
		}

		if(states.size() > 0){
			EngineState state = states.get(states.size() - 1);
			//skip the wait state if there is an earlier one
			if(state.stateType == EngineController.EngineStateType.LOGIN_WAIT  && states.size() > 1){
				state = states.get(states.size() - 2);
			}

			if(state.stateType == EngineController.EngineStateType.LOGIN_WAIT ){
				transitionTo(EngineController.EngineStateType.HOME, false);
			}
			else{
				transitionTo(state.stateType, false);
			}
		}
		else{
			transitionTo(EngineController.EngineStateType.HOME, false);
		}
	}

	public void pause(){
		engine.game.assetProvider.stopAllMusic();
		appAge = 0;
	}

	//remove login states
	public void removeLoginStates(){
		// Matches are collected first and removed afterwards, because removing from the list while
		// iterating it would throw ConcurrentModificationException.
		List<EngineState> toRemove = new ArrayList<>();
		for(EngineState state : states){
			if(state.stateType ==  EngineController.EngineStateType.LOGIN_MAIN
					|| state.stateType ==  EngineController.EngineStateType.LOGIN_TYPE
					|| state.stateType ==  EngineController.EngineStateType.LOGIN_EXISTING
					|| state.stateType ==  EngineController.EngineStateType.AVATAR_BIRTHDAY
					|| state.stateType ==  EngineController.EngineStateType.USERNAME_SELECTION
					|| state.stateType ==  EngineController.EngineStateType.RESET_PASSWORD_TOKEN
					|| state.stateType ==  EngineController.EngineStateType.RESET_PASSWORD_NEW_PW){
				toRemove.add(state);
			}
		}
		for(EngineState state : toRemove){
			if(states.contains(state)){
				states.remove(state);
			}
		}
	}

	/**
	 * Opens its own batch, so it must be called outside another begin/end pair.
	 */
	public void render(SpriteBatch spriteBatch, float f){


		if(inStateTransition){
			spriteBatch.begin();
			spriteBatch.setColor(0, 0, 0, transitionAlphaPeaking);
			// The crumple texture is tinted black at the current opacity across the full engine
			// size; screenTex comes from initAssets.
			spriteBatch.draw(screenTex, 0, 0, engine.width, engine.height);
			spriteBatch.end();
		}

	}



	/**
	 * Stores the thread for checkDeepLink, which opens it once the home screen is ready and the
	 * user is official.
	 */
	public void schedulePMView(int threadId){
		deeplinkTransitionScheduled = true;
		threadTransitionScheduled = true;
		scheduledPmThreadId = threadId;
	}

	public void schedulePostDeeplink(int wallId, int threadId, int postId){
		SmartLog.logMethod();
		deeplinkTransitionScheduled = true;
		deeplinkIsToWall = true;
		scheduledWallId = wallId;
		scheduledThreadId = threadId;
		scheduledPostId = postId;
	}

	/**
	 * The token waits for a 0.3 s countdown in update; with 0.2 s frames it goes 0.3, 0.1, -0.1
	 * and arms on the second frame.
	 */
	public void schedulePwReset(String token){
		SmartLog.log("TransitionManager schedulePwReset()");
		pendingPwResetToken = token;
		pwResetDelayRemaining = 0.3f;
	}

	public void scheduleThreadDeeplink(int wallId, int threadId){
		SmartLog.logMethod();
		SmartLog.log("scheduleThreadDeeplink");
		deeplinkTransitionScheduled = true;
		deeplinkIsToWall = true;
		scheduledWallId = wallId;
		scheduledThreadId = threadId;
	}

	public void scheduleViewSelfCharm(int charmId){
		SmartLog.log("TransitionManager scheduleViewSelfCharm() charmId: " + charmId);
		deeplinkTransitionScheduled = true;
		deepLinkIsToSelfCharm = true;
		scheduledSelfCharmId = charmId;
	}

	public void scheduleViewShopOverview(){
		SmartLog.log("TransitionManager scheduleViewShopOverview()");
		deeplinkTransitionScheduled = true;
		deepLinkIsToShop = true;
	}

	/**
	 * Ad-free users always get false, whatever the caller asks for.
	 */
	public void setAdVisibility(boolean visible){
		if(!engine.userPrefs.getShouldBeAdFree()){
			engine.actionResolver.setAdVisibility(visible);
		}
		else{
			engine.actionResolver.setAdVisibility(false);

		}
	}

	/**
	 * Swaps the current state without a fade; doTransition uses this at the midpoint.
	 */
	public void setEngineState(EngineController.EngineStateType engineState){
		engine.state.stateType = engineState;
		engine.state.setBaseGroup(engine.game.getScreen(engineState));

	}

	public void setFocusUserNext(UserCG focusUser){
		this.focusUserNext = focusUser;
	}

	public void setHideTarget(ReportFragment.ReportTarget target) {
		hideTarget = target;
	}

	/**
	 * Sets interstitialJustShown, lets a later call request a new ad and lets update advance the
	 * fade again.
	 */
	public void setInterstitialFinished(){
		showingInterstitialScreen = false;
		interstitialJustShown = true;
		madeInterstitialRequest = false;
	}

	/**
	 * Skips the fade and swaps to NONE at once through doTransition.
	 */
	public void setNoneState() {
		engineStateNext = EngineController.EngineStateType.NONE;
		doTransition();
	}

	public void setReportExtraTarget(ReportFragment.ReportExtraTarget target){
		reportExtraTarget = target;
	}

	public void setReportPM(Scroller scroller, Pane pane, SlidePrivateMessage slide, PrivateMessage message){
		pmHideScroller = scroller;
		pmHidePane = pane;
		pmHideSlide = slide;
		pmHideMessage = message;
	}

	public void setReportPublicChat(Scroller scroller, Pane pane, SlideChat slide, ChatMessage msg){
		publicChatHideScroller = scroller;
		publicChatHidePane = pane;
		publicChatHideSlide = slide;
		publicChatHideMessage = msg;
	}

	public void setReportTarget(ReportFragment.ReportTarget target){
		reportTarget = target;
	}

	public void setState(EngineController.EngineStateType engineState){
		engine.state.setType(engineState);
	}

	/**
	 * Switches to the wait screen at once, then removes all fragments; LOGIN_WAIT is never pushed
	 * on the stack.
	 */
	public void setWaitState() {
		SmartLog.logMethod();
		engineStateNext = EngineController.EngineStateType.LOGIN_WAIT;
		doTransition();
		closeFragments();
	}

	public void showInterstitialAd(){
		// Shown only when wasUserMutedAtLogon is true and the user isn't ad-free.
		if(!engine.userPrefs.wasUserMutedAtLogon()){
			return;
		}
		if(!engine.userPrefs.getShouldBeAdFree()){
			Gdx.app.log("GUM", "transitionManager showing interstitial");
			showingInterstitialScreen = true;
			madeInterstitialRequest = false;
			interstitialScreenAge = 0;
			engine.setOverlayTitle(engine.languageManager.getLang("WAITING_INTERSTITIAL_AD_TITLE"));
			engine.setOverlayMessage(engine.languageManager.getLang("WAITING_INTERSTITIAL_AD_MESSAGE_MAIN"));
		}
	}

	//set transition working
	public void transitionTo(EngineController.EngineStateType engineState, boolean isBack){
		SmartLog.logMethod();
		// Comparing with the current screen, not the pending one, lets a second call during a fade
		// change its target.
		if(engineState == engine.state.stateType){
			SmartLog.log("TransitionManager transitionTo() returning, already on that screen");
			return;
		}
		SmartLog.log("transitionTo:" + engineState.name());
		engineStateNext = engineState;
		isBackTransistion = isBack;
		inStateTransition = true;
		transitionPeaked = false;
		transitionAge = 0;
		transitionAlpha = 0;
		transitionAlphaPeaking = 0;
		engine.game.onScreenTransition(engineState);
		onPreload(engineState);

	}

	public void update(float f){

		// Counts down the password-reset delay, then arms the link and returns to -1 so it fires
		// once.
		if(pwResetDelayRemaining >= 0){
			pwResetDelayRemaining -= f;
			if(pwResetDelayRemaining <= 0){
				SmartLog.log("TransitionManager schedulePwReset() armed");
				deeplinkTransitionScheduled = true;
				deepLinkIsToPwReset = true;
				pwResetDelayRemaining = -1;
			}
		}

		// While the ad screen is up, deep links, state age and the fade are all held.
		if(showingInterstitialScreen){
			interstitialScreenAge += f;

			if(interstitialScreenAge > 2.5f){
				setInterstitialFinished();
			}

			// The ad is requested once, 0.11 s into the wait; after 2.5 s the screen closes
			// whether or not the ad appeared.
			if(interstitialScreenAge > .11f && !madeInterstitialRequest){
				engine.actionResolver.showInterstitialAd();
				madeInterstitialRequest = true;
			}
			SmartLog.log("TransitionManager update() showingInterstitialScreen = true, returning");
			return;
		}


		checkDeepLink();
		engine.state.age += f;
		appAge += f;

		transitionAge += f;
		transitionAlpha = transitionAge/transitionTime;
		//check state done....
		if(transitionAlpha > 1){
			inStateTransition = false;
			transitionAlphaPeaking = 0;
		}

		// Halfway (0.175 s) triggers the swap once; at age 0.25 the opacity is 1 - (0.25 - 0.175)
		// / 0.175, about 0.57.
		if(transitionAlpha > .5f){
			if(!transitionPeaked){
				doTransition();
			}
			transitionAlphaPeaking = 1-((transitionAge - (transitionTime*.5f))/(transitionTime*.5f));
		}
		else{
			// Rising half: at age 0.1 the opacity is 0.1 / 0.175, about 0.57.
			transitionAlphaPeaking = transitionAge/(transitionTime*.5f);
		}

		// Ages past the fade would go below 0, and the first frame over halfway can exceed 1, so
		// the value is clamped.
		if(transitionAlphaPeaking > 1){
			transitionAlphaPeaking = 1;
		}
		else if(transitionAlphaPeaking < 0){
			transitionAlphaPeaking = 0;
		}

	}

	/**
	 * Pushes the current screen only on forward moves, never for LOGIN_WAIT, and never when its
	 * type is already anywhere in the stack; from HOME, WALL, going to FEED gives HOME, WALL,
	 * FEED, but returning to HOME adds nothing.
	 */
	public void updateStateStack(boolean backTransistion) {
		boolean add = !backTransistion;
		if(!backTransistion){
			if(engine.state.stateType == EngineController.EngineStateType.LOGIN_WAIT){
				add = false;
			}
			if(states.size() > 0){
				//check if state = last state ignore it
				if(engine.state.stateType == states.get(states.size() - 1).stateType && states.size() > 1){
					add = false;
				}
			}
		}

		//add if not found in list
		if(states.size() > 0){
			// This scan also covers the last and second-to-last checks around it, so each type is
			// stored at most once by this method.
			for(EngineState state : states){
				if(state.stateType ==  engine.state.stateType){
					add = false;
				}
			}
		}
		if(states.size() > 1){
			if(engine.state.stateType == states.get(states.size() - 2).stateType && states.size() > 1){
				add = false;
			}
		}
		if(add){
			states.add(new EngineState(engine.state.stateType, engine.state.focusUser));
		}
		// Caps the stack by dropping the oldest entry once it passes 100.
		if(states.size() > 100){
			states.remove(0);
		}

	}
}
