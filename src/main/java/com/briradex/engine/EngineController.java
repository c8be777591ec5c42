/*
 * Runs the app through the libGDX lifecycle. create builds the game provider and, through
 * initLoading, the cameras, sprite batch and managers. Each render frame then pumps networking and
 * asset loading until the user type is known and the initial assets are loaded, and
 * doStartTransition finishes init and moves to HOME or LOGIN_MAIN. After that each frame updates
 * the managers, draws screen, transitions, fragments, popovers, alerts and overlays back to front,
 * and dispatches input from the top layer down. Platform callbacks are posted onto the render
 * thread, and onInitialization must create transitionManager, fragmentManager and inputManager
 * before initLoading calls their init.
 */
package com.briradex.engine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.TimeUtils;
import com.drarora.AssetProvider;
import com.drarora.GameProvider;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.RoomGroupAdminWrapper;
import com.briradex.engine.admin.UserCGAdmin;
import com.briradex.engine.admin.WallPostAdmin;
import com.briradex.engine.admin.WallResponseAdmin;
import com.briradex.engine.admin.WallThreadAdmin;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.assets.AssetCacherStore;
import com.briradex.engine.assets.AssetUploader;
import com.briradex.engine.input.InputManager;
import com.briradex.engine.input.TouchManager;
import com.briradex.engine.interfacing.ActionResolver;
import com.briradex.engine.interfacing.GameProviderBase;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.network.DispatchHandler;
import com.briradex.engine.network.NetManager;
import com.briradex.engine.network.RoomManager;
import com.briradex.engine.network.UserPrefs;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.specialization.Specializer;
import com.briradex.engine.ui.EmojiPainter;
import com.briradex.engine.ui.element.CustomOrthographicCamera;
import com.briradex.engine.ui.element.RightFragment;
import com.briradex.engine.ui.element.Scroller;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Implements ApplicationListener, so libGDX calls create once, then resize, render, pause, resume
 * and dispose on its rendering thread.
 */
public class EngineController implements ApplicationListener {

    /**
     * Cached platform name; getPlatform overwrites it from Gdx.app.getType on every call, so the
     * constructor value only survives on application types other than desktop, iOS and Android.
     */
    private String platform;
    /**
     * Top-level screen identifiers carried by state and nextState; transitionManager.transitionTo
     * switches between them, and doRender draws the home world only when state is HOME.
     */
    public enum EngineStateType {
        LOGIN_MAIN,
        LOGIN_EXISTING,
        NONE,
        LOGIN_WAIT,
        USER,
        LOGIN_TYPE,
        HOME,
        TOPICS,
        FRIENDS,
        MESSAGES,
        STORE,
        SETTINGS,
        RANKINGS,
        AVATAR_BIRTHDAY,
        USERNAME_SELECTION,
        FEED,
        RESET_PASSWORD_TOKEN,
        WALL,
        RESET_PASSWORD_NEW_PW
    }

    /**
     * Identifiers for fragment and popup panels; this class only declares them and never switches
     * on them itself.
     */
    public enum FragmentStateType {
        PROFILE,
        ROOM_LIST,
        FRIENDS,
        SETTINGS,
        CHAT,
        MESSAGES,
        EXIT,
        AVATAR_POPUP,
        GENERAL,
        REPORT,
        TOP_RIGHT_LINE_MENU,
        NO_USERS_IN_ROOM,
        REVIEW_REMINDER,
        STORE,
        UPLOAD_IMAGE,
        MESSAGE_MENU,
        IMAGE_EDITOR,
        WALL_OVERVIEW,
        NEW_THREAD,
        NEW_POST,
        NEW_RESPONSE,
        IMAGE_FOCUS,
        ROOM_HEADER,
        FEED_OVERVIEW,
        WALL_SETTINGS,
        SHARE_PICKER,
        WALL_CONTENT_AGREEMENT,
        FACEBOOK_INVITE,
        VIP_MENU,
        LEFT_FRAGMENT_VIP,
        VIP_POPUP, COLOR_PICKER, COLOR_SELECTOR, VIP_GIFT, VIP_GIFT_FRIENDS, LEFT_MENU_BOARDS, HIDE, REPORT_MOD, PROFILE_CONTENT_AGREEMENT, MUTE_MOD_FRAGMENT, MOD_OVERVIEW, REPORT_MOD_BOARD, AURA_SELECTOR, LANGUAGE_PICK, LANGUAGE_PICK_ALL, ROOM_LIST_TILES, ROOM_GROUP_POPOP, CHAT_RULES_AGREEMENT, VIP_BADGE_SELECTOR, EMAIL_CHANGER, UPLOAD_PROFILE_PICKER, SHOP_MENU, SHOP_OVERVIEW, VIP_PROF_BORDER_SELECTOR, SHOP_OPEN_MACHINE, SHOP_MACHINE_TO_CAPSULE, SHOP_REWARDS, SHOP_BUY_HARD, CHARMS_FROM_CAPSULE, SHOP_USER_CHARMS, USER_CHARM_FOCUS, PRIVATE_MESSAGE_CONTENT_AGREEMENT, SHOP_OPEN_TIMED_CAPSULE, SHOP_GIFT_FRIENDS, SHOP_GIFT_POS, SHOP_PREVIEW_MACHINE, USER_ITEM_FOCUS, CHARM_EDIT_POPUP, CHARM_EDIT_PROFILE_POPUP, SHOP_USER_MAIN_CHARM_SELECTOR, CHARM_HOVER_ANIM, SELECT_CHARM_BG, SELECT_CHARM_PLATFORM, SELECT_CHARM_AURA_COLOR, SELECT_USER_CHARM, SELECT_USER_ITEM, CHARM_ITEM_CHEST, CHARM_ITEM_FOCUS, GIFT_ITEM_RECEIVED, ACHIEVEMENTS, SHOP_COLLECTION_DRILLDOWN, PERMISSIONS_DIRECTIONS, MOD_DISABLE_BIO, MOD_DISABLE_PIC_UPLOAD, MOD_USER_HISTORY, MOD_CONFIRM_ACTION_COMMENTS, CHARM_ITEM_HIDE, PERMISSIONS_PUSH_HELPER
    }

    /**
     * Variants of the general notice or confirmation fragment; declared here but not read in this
     * class.
     */
    public enum GeneralFragmentStateType {
        UNBLOCK_ARE_YOU_SURE,
        DOWNLOAD_MAIN_APP_FOR_IAPS,
        DELETE_CORRESPONDENCE,
        SIGN_OUT,
        DISABLE_PMS_ARE_YOU_SURE,
        PMS_FROM_FRIENDS_ONLY_ARE_YOU_SURE,
        DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD,
        UPGRADE_APP,
        GENERAL_WARNING,
        GENERAL_TEXT,
        UNMUTE_ARE_YOU_SURE,
        RESTORE_UPLOAD_ARE_YOU_SURE,
        UNHIDE_CONTENT_ARE_YOU_SURE,
        UPLOAD_PIC_DISCLAIMER,
        RESTORE_BIO_ARE_YOU_SURE,
        RESTORE_UPL_ARE_YOU_SURE,
        DELETE_ACCOUNT,
        DATA_WARNING
    }

    /**
     * Platform bridge passed to the constructor; used here for analytics events, the email picker,
     * contacts, window size persistence, Facebook login checks and shutdown hooks.
     */
    public ActionResolver actionResolver;

    /**
     * Built fresh in init each time the game initializes, so it is null before then.
     */
    public BubbleGuide bubbleGuide;

    /**
     * Created in initLoading and disposed in onDispose.
     */
    public ShapeHelper shapeHelper;

    /**
     * Created in initLoading; outside admin mode doRender and updateLoading call its update every
     * frame, including loading frames.
     */
    public NetManager netManager;

    /**
     * Drawn after rightFragment and asked for input first in updateInput, so popovers sit on top
     * both when drawing and when handling touches.
     */
    public PopoverManager popoverManager;

    /**
     * Created in create before the game provider, so it exists by the time the game is built.
     */
    public EmojiPainter emojiPainter;

    /**
     * Drawn after popovers, also in admin mode, and used by keyTyped to show typed text.
     */
    public AlertManager alertManager;

    /**
     * Source of the user type (PENDING, GUEST, OFFICIAL) and auth type that gate loading,
     * transitions, resume work and the account prompt.
     */
    public ConnectionManager connectionManager;

    /**
     * Created in initLoading; disposed in onDispose and told about resume in resume.
     */
    public AssetUploader assetUploader;

    /**
     * Side panel drawn with rightCamera; created in init, initialised again on every
     * doStartTransition, and force-closed then resized on each real resize.
     */
    public RightFragment rightFragment;

    /**
     * Created in initLoading; init runs its init, while initSystems and initGuestSystems run
     * initSelf.
     */
    public Initializer initializer;

    /**
     * Created only in init, so doRender and onDispose check it for null.
     */
    public EffectAdder effectAdder;

    /**
     * Closed in pause and onDispose and reopened in resume, so it is not open while the app is
     * paused.
     */
    public UserPrefs userPrefs;

    /**
     * Created and initialised in initLoading before the network manager.
     */
    public Specializer specializer;

    /**
     * Set once the email picker has been prompted during an account-prompt lockout, so doRender
     * does not prompt on every frame; resume clears it so the picker can be shown again.
     */
    boolean gettingDeviceEmail;

    /**
     * Time in milliseconds of the last accepted back press, used by onBackPressed to drop repeats.
     */
    private long lastBack = 0;

    /**
     * Created lazily by checkDevLogging; doRender uses it without a null check, which relies on
     * the constructor's onInitialization call having created it.
     */
    public DevManager devManager;

    /**
     * Shared random source, created when missing by the constructor, onInitialization and
     * initLoading.
     */
    public Random generator;

    /**
     * Per-frame consumed flag: updateInput clears it, and a handler that calls bindInput stops
     * dispatch to the layers below.
     */
    public boolean inputBound;

    /**
     * Limits the catch-all analytics event from render and doBackPressed to the first caught
     * error; resume resets it.
     */
    boolean catchAllErrorReported;



    /**
     * True from the navbar check in doResize until doResize returns normally, so code run during
     * that resize can read it.
     */
    public boolean doingNavbarHeightChange;
    /**
     * Vertical offset set on a navbar change: minus the height lost when the window shrank, 0 when
     * it grew; a height going from 2000 to 1900 gives -100.
     */
    public float drawOriginY;
    /**
     * The larger of the old and new heights on a navbar change, e.g. 2000 when the height goes
     * from 2000 to 1900.
     */
    public float bigFakeHeight;


    /**
     * Runs on the render thread after onBackPressed posts it: hides the waiting overlay, lets the
     * home stage consume the press, and otherwise hands it to transitionManager.
     */
    private void doBackPressed() {
        SmartLog.logThreadId("EngineController doBackPressed()");
        stopWaitingOverlay();
        try {
            // A true return means the home stage handled the press; an exception here is only
            // logged, so the transition manager still gets the press.
            if (game.getHomeStage().onBackPressed()) {
                // back press event was consumed by the stage
                return;
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        // On desktop, exceptions from transitionManager propagate; elsewhere they are caught,
        // reported once, and an open batch is ended so the next SpriteBatch.begin does not throw
        // for a batch that is still drawing.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (transitionManager != null) {
                transitionManager.onBackPressed();
            }
        } else {
            try {
                if (transitionManager != null) {
                    transitionManager.onBackPressed();
                }
            } catch (Exception e) {
                if (actionResolver != null) {
                    if (!catchAllErrorReported) {
                        actionResolver.trackEvent("error", "onBackPressed catch-all", e.toString());
                    }
                    catchAllErrorReported = true;
                }
                if (batch != null && batch.isDrawing()) {
                    batch.end();
                }
                SmartLog.logError("EngineController onBackPressed error", e);
            }
        }
    }

    /**
     * Stores the banner size for getAdWidth and getAdHeight, then lets the game lay itself out
     * again; the game callback is skipped while game is null.
     */
    private void doBannerResized(int width, int height) {
        adHeight = height;
        adWidth = width;
        if (game != null) {
            game.onAdResized();
        }
    }

    /**
     * Run from doRender after input handling once exit has set exitScheduled: tears down the
     * connection and room managers, tells the platform the close is deliberate, then requests a
     * libGDX exit.
     */
    private void doExit() {
        if (connectionManager != null) {
            connectionManager.onDestroy();
        }

        if (roomManager != null) {
            roomManager.onDestroy();
        }

        actionResolver.onPurposefulCloseForeground();
        Gdx.app.exit();
        // Cleared so a later frame does not call doExit again before the app closes.
        exitScheduled = false;
    }

    /**
     * Counts resumes while locked out for the account prompt; on the fourth such resume the user
     * is signed out and the lockout lifted.
     */
    int forceAcctPromptCtr;

    /**
     * Reset to false by onInitialization, so each restart leaves reviewer mode.
     */
    private boolean reviewerMode;

    /**
     * Set by doResize when width exceeds height; a square window counts as portrait.
     */
    public boolean landscape;

    /**
     * Makes doRender log its thread id only on the first frame.
     */
    boolean renderingThreadLogged;

    /**
     * Per-frame body of render: clears to the game's background colour, clamps the time step, then
     * shows the wait screen while loading, runs the admin panel in admin mode, or updates every
     * manager and draws the layers before dispatching input.
     */
    private void doRender() {

        Gdx.gl.glClearColor(game.defaultBackgroundColor.r, game.defaultBackgroundColor.g, game.defaultBackgroundColor.b, game.defaultBackgroundColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        float dt = Gdx.graphics.getDeltaTime();

        // Caps a frame step at 0.1 s, so a 0.5 s frame advances animations and timers by only 0.1
        // s.
        if (dt > 0.1f) {
            dt = 0.1f;
        }
        // holding space slows the simulation down
        if (Gdx.input.isKeyPressed(Input.Keys.SPACE)) {
            // With a 0.1 s frame this leaves 0.005 s per frame while space is held.
            dt *= 0.05F;
        }
        // Stored for getDt, so every caller sees the same clamped and scaled step.
        currentDt = dt;

        renderAge += dt;
        if  (!renderingThreadLogged) {
            SmartLog.logThreadId("EngineController doRender");
            renderingThreadLogged = true;
        }

        // The projection is set again before several layers below, so each of them starts from
        // mainCamera whatever the previous layer left.
        batch.setProjectionMatrix(mainCamera.combined);

        // Outside admin mode networking runs even while loading, and the frame stops early in two
        // cases: the desktop dev button is held, or loading has not finished.
        if (!adminPriv) {
            netManager.update(dt);
            checkFacebookConnectionIssue();
            if ((devManager.isButtonDepressed() && Gdx.app.getType() == Application.ApplicationType.Desktop)) {
                game.getWaitScreen().render(batch, dt);
                devManager.render(batch, dt);
                devManager.update(dt);
                return;
            }
            // Still loading while the user type is PENDING, the initial assets are missing, or
            // init has not run; updateLoading advances asset loading and, once assets are in,
            // calls doStartTransition, which sets GAME_INITIALIZED.
            if (connectionManager.getUserType() == ConnectionManager.UserType.PENDING
                    || !game.assetProvider.INITIAL_ASSETS_LOADED || !GAME_INITIALIZED) {

                updateLoading(dt);
                game.getWaitScreen().render(batch, dt);
                devManager.render(batch, dt);
                return;
            }
        }

        // Reached after loading finishes, or at once in admin mode, where the loading gate above
        // is skipped.
        devManager.update(dt);
        initializer.update(dt);
        assetCacher.update(dt);
        roomManager.update(dt);
        feedManager.update(dt);
        if (effectAdder != null) {
            effectAdder.checkDeregistrationList();
        }

        // Transitions advance for GUEST or PENDING users only after guest or full systems have
        // started, and at all times for OFFICIAL users; for any other user type they stay still.
        if ((connectionManager.getUserType() == ConnectionManager.UserType.GUEST
                || connectionManager.getUserType() == ConnectionManager.UserType.PENDING) && NET_SYSTEMS_INIT_STARTED) {
            transitionManager.update(dt);
        } else if (connectionManager.getUserType() == ConnectionManager.UserType.OFFICIAL) {
            transitionManager.update(dt);
        }

        // Admin mode draws only the admin controller and alerts once initialized, otherwise the
        // loading screen, and never reaches the normal layers or input.
        if (adminPriv) {
            if (GAME_INITIALIZED) {
                adminController.render(batch, dt);
                adminController.updateInput(dt);
                alertManager.render(batch, dt);
            } else {
                updateLoading(dt);
                game.getWaitScreen().render(batch, dt);
            }
            return;
        }

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            Gdx.input.isKeyJustPressed(Input.Keys.K);
        }

        // While locked out for the account prompt no screen is drawn: an email shorter than 3
        // characters prompts the picker once, and a longer one ends the lockout.
        if (lockedOutForAccountPrompt) {
            if (connectionManager.getDeviceEmail().length() < 3) {
                if (!gettingDeviceEmail) {
                    actionResolver.promptEmailPicker();
                    gettingDeviceEmail = true;
                }
            } else {
                unlockAccountPrompt();
            }
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                Gdx.input.isKeyJustPressed(Input.Keys.K);
            }
        } else {

            // A full-screen fragment covers the current screen, so the screen is not drawn under
            // it.
            if (!fragmentManager.usesFullScreen()) {
                if (GAME_INITIALIZED) {
                    state.getScreen().render(batch, dt);
                }
            }

            batch.setProjectionMatrix(mainCamera.combined);
            transitionManager.render(batch, dt);

            batch.setProjectionMatrix(mainCamera.combined);
            fragmentManager.render(batch, dt);

            // The home world is drawn above the fragments, and only in HOME.
            if (state.stateType == EngineStateType.HOME) {
                game.getHomeStage().renderWorld(batch, dt);
            }

            // The right fragment uses its own camera, so mainCamera is restored right after it.
            batch.setProjectionMatrix(rightCamera.combined);
            rightFragment.render(batch, dt);

            batch.setProjectionMatrix(mainCamera.combined);
            popoverManager.render(batch, dt);

            alertManager.render(batch, dt);

            storeManager.renderOverlayEffects(batch, dt);

            renderNetworkLoading(batch, dt);

            renderOverlay(batch, dt);

            devManager.render(batch, dt);

            // While an interstitial screen shows, the overlay is drawn at alpha 1 and input, a
            // scheduled exit and scroller fading all wait.
            if (transitionManager.showingInterstitialScreen) {
                game.renderOverlay(batch, dt, 1f);

            } else {
                // The scroll-claim watcher rolls over before input, so scrollers see last frame's
                // claim while handling this frame.
                updateScrollInputWatcher();
                updateInput(dt, batch);

                // Checked after input, so an exit requested during input is carried out in the
                // same frame.
                if (exitScheduled) {
                    doExit();
                }

                // Applied after input, so a decrease scheduled during input takes effect this
                // frame.
                updateScrollerAlpha(dt);
            }
        }
    }

    /**
     * Set by pause and cleared near the end of resume; getPauseAge and doResize read it.
     */
    boolean isPaused;
    /**
     * Remembers a real size change seen while paused, so the doResize call from resume still lays
     * out again even if the size then matches.
     */
    boolean resizedWhilePaused;

    /**
     * Recomputes sizes, cameras and layout from Gdx.graphics; the width and height arguments are
     * used only for avdim and persistDesktopDimens. Layout work is skipped while paused or when
     * nothing changed, unless a change was seen while paused and this is the call from resume.
     */
    private void doResize(int width, int height, boolean afterResume) {
        SmartLog.logThreadId("EngineController doResize()");

        // doNotSave means the window size equals the size stored on the previous call.
        boolean doNotSave = false;

        if (this.width == Gdx.graphics.getWidth()) {
            if (this.height == Gdx.graphics.getHeight()) {
                doNotSave = true;
            }
        }

        // a small height change at the same width is treated as a navigation bar change
        boolean navbarHeightChange = false;
        // A same-width change of under 22% of the old height counts as a navbar change: 2000 to
        // 1900 is 5% and qualifies, 2000 to 1500 is 25% and does not; an unchanged size also
        // passes with a ratio of 0.
        if (this.width == Gdx.graphics.getWidth()) {
            float diff = Math.abs(this.height - Gdx.graphics.getHeight());
            float ratio = diff / this.height;
            if (ratio < 0.22f) {
                doingNavbarHeightChange = true;
                navbarHeightChange = true;
                float diff2 = Math.abs(this.height - Gdx.graphics.getHeight());
                if (Gdx.graphics.getHeight() < this.height) {
                    drawOriginY = 0 - diff2;
                } else {
                    drawOriginY = 0;
                }
                bigFakeHeight = Math.max(this.height, Gdx.graphics.getHeight());
            }
        }

        // The stored sizes come from Gdx.graphics, not from the arguments.
        this.width = Gdx.graphics.getWidth();
        this.height = Gdx.graphics.getHeight();

        // avdim is the integer average of the arguments, so 1081 and 1920 give 1500.
        mindim = Math.min(this.width, this.height);
        avdim = (width + height)  / 2;
        SmartLog.log("engine   height: " + this.height);
        SmartLog.log("graphics height: " + Gdx.graphics.getHeight());
        SmartLog.log("bigFakeHeight  : " + bigFakeHeight);
        SmartLog.log("drawOriginY    : " + drawOriginY);

        try {
            // Smaller dimension times 0.03 times screen density, with a floor of 20: mindim 1080
            // at density 2 gives 64.8, while 400 at density 1 gives 12, raised to 20. An exception
            // leaves the previous value.
            centimeterInPixels = (.03f * mindim) * Gdx.graphics.getDensity();
            if (centimeterInPixels < 20f) {
                centimeterInPixels = 20;
            }
        } catch (Exception e) {

        }

        if (this.width > this.height) {
            landscape = true;
        } else {
            landscape = false;
        }
        // The four cameras set here share one viewport of the current size; topCamera is sized
        // only once, in initLoading.
        mainCamera.setToOrtho(false, this.width, this.height);
        rightCamera.setToOrtho(false, this.width, this.height);
        popupCamera.setToOrtho(false, this.width, this.height);
        leftCamera.setToOrtho(false, this.width, this.height);

        try {
            game.assetProvider.resize();
        } catch (Exception e) {
            SmartLog.logError("error", e);
        }

        // While paused only sizes and cameras change; layout waits for the doResize call from
        // resume, and a real change is remembered in resizedWhilePaused.
        if (isPaused()) {
            resizedWhilePaused |= !doNotSave;
            doingNavbarHeightChange = false;
            return;
        }

        // An unchanged size stops here, unless this is the resume call after a change seen while
        // paused.
        if (doNotSave && !(afterResume && resizedWhilePaused)) {
            doingNavbarHeightChange = false;
            return;
        }
        resizedWhilePaused = false;

        try {
            game.resize();
        } catch (Exception e) {
            SmartLog.logError("error", e);
        }

        // Managers built in init are resized only once the game is initialized; the right fragment
        // is closed before it is resized.
        if (isGAME_INITIALIZED()) {
            fragmentManager.resize(navbarHeightChange);
            devManager.resize();
            alertManager.resize();
            popoverManager.resize();
            rightFragment.forceClose();
            rightFragment.resize();
            roomManager.resize(navbarHeightChange);
            if (storeManager != null) {
                storeManager.sizeCurrencyRings();
            }
            if (adminPriv) {
                if (adminController != null) {
                    adminController.resize();
                }
            }
        }

        // The platform gets the raw arguments to persist, not the stored sizes.
        if (!adminPriv) {
            actionResolver.persistDesktopDimens(width, height);
        }

        doingNavbarHeightChange = false;
    }

    /**
     * Lets a scroller take scroll input for this frame; if a different scroller held the claim
     * last frame the call is ignored, so the first holder keeps it for as long as it claims on
     * every frame.
     */
    public void claimScrollInput(Scroller scroller) {
        if (scrollerClaimedLastUpdate) {
            if (scroller != inputClaimedScroller) {
                return;
            }
        }
        inputClaimedScroller = scroller;
        scrollerClaimedThisUpdate = true;
    }

    /**
     * True unless a different scroller held the claim last frame; with no claim last frame any
     * scroller may scroll.
     */
    public boolean canScroll(Scroller scroller) {
        if (scrollerClaimedLastUpdate) {
            if (scroller != inputClaimedScroller) {
                return false;
            }
        }
        return true;
    }

    /**
     * The scroller holding the claim; updateScrollInputWatcher resets it to null once a frame
     * passes with no claim.
     */
    Scroller inputClaimedScroller;

    /**
     * Set by claimScrollInput during this frame's input and moved into scrollerClaimedLastUpdate
     * by the watcher.
     */
    boolean scrollerClaimedThisUpdate;

    /**
     * Whether the claim carried over from the previous frame; claimScrollInput and canScroll test
     * it.
     */
    boolean scrollerClaimedLastUpdate;

    /**
     * Seconds of clamped time step summed over doRender calls, loading frames included.
     */
    public float renderAge;

    /**
     * Set by exit and cleared by doExit.
     */
    private boolean exitScheduled;

    public String fingerprint;

    /**
     * Clamped step of the current frame, returned by getDt.
     */
    float currentDt;


/**
 * Created in initLoading right after the asset cacher.
 */
public AssetCacherStore assetCacherStore;


    public String iosDeviceToken;
    /**
     * Created in onInitialization, so restart replaces it; initLoading and init set it up
     * afterwards.
     */
    public TransitionManager transitionManager;

    /**
     * Created in onInitialization and initialised in initLoading; its usesFullScreen decides
     * whether the current screen is drawn.
     */
    public FragmentManager fragmentManager;

    public DispatchHandler dispatchHandler;

    /**
     * Set once checkFacebookConnectionIssue has asked the platform to recheck the login;
     * initLoading clears it.
     */
    public boolean extraLoginRequested;

    /**
     * Waiting overlay state: renderOverlay raises overlayAlpha toward 1 while active and lowers it
     * while inactive, and overlayAge counts seconds since the overlay started.
     */
    public boolean overlayActive;
    public float overlayAge;
    public float overlayAlpha;
    public String overlayMessage;

    /**
     * Set at the end of init, cleared by onInitialization and initLoading; it gates the loading
     * screen, screen drawing and resize work.
     */
    private boolean GAME_INITIALIZED;
    /**
     * Set by initSystems or initGuestSystems, so doStartTransition starts systems only once;
     * unInitSystems clears it.
     */
    private boolean NET_SYSTEMS_INIT_STARTED;
    /**
     * Fixed by the constructor; switches rendering to the admin controller and skips networking
     * updates and size persistence.
     */
    boolean adminPriv;

    public String locale;

    public String version;

    public String uuid;

    public String imei;

    public String gsfId;

    /**
     * Banner size from doBannerResized or the setters.
     */
    private int adHeight;

    public PrivateMessageManager privateMessageManager;

    private int adWidth;

    boolean waitingForEmail;

    public LanguageManager languageManager;

    public WallManager wallManager;

    /**
     * Current screen state, LOGIN_WAIT after initLoading; doRender draws its screen and
     * updateInput sends it the remaining input.
     */
    public EngineState state;
    public OrthographicCamera mainCamera;
    public OrthographicCamera rightCamera;
    public OrthographicCamera leftCamera;
    public OrthographicCamera topCamera;
    public EngineState nextState;
    /**
     * Game provider, rebuilt by create and restart; the wait screen, overlays, loading icon and
     * assets go through it.
     */
    public GameProviderBase game;
    public AssetProvider assets;
    public CustomOrthographicCamera popupCamera;
    /**
     * Last window size stored by doResize, compared on the next call to detect changes.
     */
    public float width;
    public float height;
    public RoomManager roomManager;
    public FeedManager feedManager;
    public InputManager inputManager;
    public String facebookToken;


    /**
     * Stores the platform, admin flag, key and device language and country, fills the dev uuid
     * table, then runs onInitialization to build the transition, fragment and input managers
     * before libGDX calls create.
     */
    public EngineController(ActionResolver actionResolver, String platform, boolean adminPriv, String APP_KEY, String countryLangIso, String countryIso) {
        super();

        this.actionResolver = actionResolver;
        this.setPlatform(platform);
        this.adminKey = APP_KEY;
        this.adminPriv = adminPriv;
        this.deviceLangIso = countryLangIso;
        this.deviceCountryIso = countryIso;

        // Device uuids that switch on dev mode in logDeviceInfo.
        devUuids = new HashMap<String, Boolean>();
        devUuids.put("a7b465ed-0630-3ae5-a9ae-5f66e03d626a", true);
        devUuids.put("4b3cbc03-4df4-395e-9be0-884bd301be52", true);
        devUuids.put("4956c6e3-0e2f-3f7e-80d7-0f9767340aa8", true);
        devUuids.put("d9ff9b9f-ab6d-32a4-99be-75edd122005e", true);
        devUuids.put("4977998e-2701-3309-b287-c4efaac3374d", true);
        devUuids.put("1dfba76e-4a86-31b7-a7ee-ab0c935c642b", true);
        devUuids.put("1f1bf615-e0e1-3865-b360-f88fc93a915d", true);
        devUuids.put("2b1a4c44-7497-33fb-b276-18d281736275", true);
        devUuids.put("3893411b-f651-33f5-91d8-b95a57ff8563", true);
        devUuids.put("ccfe13f0-842b-3244-a2e0-36ac4c8c516b", true);
        devUuids.put("e96ca75f-6f0e-3218-9e99-01afab8d7d57", true);
        devUuids.put("77e13768-251d-373a-aaba-19a43a86b798", true);
        devUuids.put("b13416a9-8b96-3768-a544-9d1d17d2e9ad", true);
        devUuids.put("943b273c-421f-331e-97d1-dc0a9679ecfc", true);
        devUuids.put("7006e1b5-4f4a-344c-a70b-9c382a86033b", true);
        devUuids.put("675121ee-6d9f-3c61-bcd8-e18c172c7022", true);

        if (generator == null) {
            generator = new Random();
        }
        this.onInitialization();
    }

    /**
     * Starts the home stage demo, only while the current state is HOME.
     */
    public void onSecretPress() {
        if (state.stateType == EngineStateType.HOME) {
            game.getHomeStage().startDemo1();
        }
    }

    Map<String, Boolean> devUuids;

    public int androidVersion;

    public TouchManager touchManager;

    String adminKey;
    public String deviceLangIso;
    public String deviceCountryIso;

    public float mindim;
    public float avdim;
    /**
     * Single sprite batch created in initLoading; the error paths end it if it is still drawing,
     * so the next begin can succeed.
     */
    private SpriteBatch batch;




    /**
     * Stores device identifiers, replaces each null argument except iosDeviceToken with the text
     * null, and on desktop overwrites the uuid, ids, version, locale, model and token with fixed
     * desktop values.
     */
    public void logDeviceInfo(String uuid, String imei, String gsfId, String version, String locale, String deviceModel, String serial, String fingerprint, String osVersion, int androidVersion, String iosDeviceToken) {
        this.uuid = uuid;
        this.imei = imei;
        this.gsfId = gsfId;
        this.version = version;
        this.locale = locale;
        this.deviceModel = deviceModel;
        this.serial = serial;
        this.fingerprint = fingerprint;
        this.osVersion = osVersion;
        this.androidVersion = androidVersion;
        this.iosDeviceToken = iosDeviceToken;
        if (uuid == null) {
            this.uuid = "null";
        }
        if (imei == null) {
            this.imei = "null";
        }
        if (gsfId == null) {
            this.gsfId = "null";
        }
        if (version == null) {
            this.version = "null";
        }
        if (locale == null) {
            this.locale = "null";
        }
        if (deviceModel == null) {
            this.deviceModel = "null";
        }
        if (serial == null) {
            this.serial = "null";
        }
        if (fingerprint == null) {
            this.fingerprint = "null";
        }
        if (osVersion == null) {
            this.osVersion = "null";
        }
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            this.imei = "DESKTOP";
            this.gsfId = "DESKTOP";
            this.version = "DESKTOP";
            this.locale = "Desktopia";
            this.deviceModel = "PC";
            this.uuid = "DESKTOP-uuid";
            this.iosDeviceToken = "";
        }

        // Tested against the uuid argument, not the stored field; the first checkDevLogging makes
        // sure devManager exists, and the second applies dev logging now that dev mode is on.
        if (devUuids.containsKey(uuid)) {
            checkDevLogging();
            devManager.setDevMode(true);
            checkDevLogging();
        }
    }

    /**
     * Posts logDeviceInfo to the render thread with an empty iOS token, so engine fields are
     * written from that thread; the imie argument is stored as imei.
     */
    public void logDeviceInfoAsync(final String uuid, final String imie, final String gsfId, final String version, final String locale, final String deviceModel, final String serial, final String fingerprint, final String osVersion, final int androidVersion) {
        Gdx.app.postRunnable(
                new Runnable() {
                    @Override
                    public void run() {
                        logDeviceInfo(uuid, imie, gsfId, version, locale, deviceModel, serial, fingerprint, osVersion, androidVersion, "");
                    }
                }
        );
    }

    public void playSound(Sound sound) {
        game.assetProvider.playSound(sound);
    }

    /**
     * Creates and initialises devManager when missing, then turns on the game's dev logging when
     * dev mode is on; failures are only logged. Later calls only apply dev logging again.
     */
    public void checkDevLogging() {
        try {
            if (devManager == null) {
                devManager = new DevManager(this);
                devManager.init();
            }
            if (devManager != null) {
                if (game != null) {
                    if (devManager.devMode) {
                        game.setDevLogging();
                    }
                }
            }
        } catch (Exception e) {
            SmartLog.logError("EngineController checkDevLogging", e);
        }
    }

    /**
     * Applies the same null replacement and desktop override as logDeviceInfo to the stored
     * fields, without new values and without the dev uuid check.
     */
    public void logDeviceInfoDesktop() {
        if (this.uuid == null) {
            this.uuid = "null";
        }
        if (this.imei == null) {
            this.imei = "null";
        }
        if (this.gsfId == null) {
            this.gsfId = "null";
        }
        if (this.version == null) {
            this.version = "null";
        }
        if (this.locale == null) {
            this.locale = "null";
        }
        if (this.deviceModel == null) {
            this.deviceModel = "null";
        }
        if (this.serial == null) {
            this.serial = "null";
        }
        if (this.fingerprint == null) {
            this.fingerprint = "null";
        }
        if (this.osVersion == null) {
            this.osVersion = "null";
        }
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            this.imei = "DESKTOP";
            this.gsfId = "DESKTOP";
            this.version = "DESKTOP";
            this.locale = "Desktopia";
            this.deviceModel = "PC";
            this.uuid = "DESKTOP-uuid";
            this.iosDeviceToken = "";
        }
    }

    /**
     * Called on every non-admin frame: when an initialized game still waits at LOGIN_WAIT with
     * FACEBOOK auth and no OFFICIAL user, asks the platform once to recheck the login, until
     * initLoading clears the flag.
     */
    public void checkFacebookConnectionIssue() {
        if (GAME_INITIALIZED) {
            if (connectionManager.getAuthType() == ConnectionManager.AuthType.FACEBOOK) {
                if (connectionManager.getUserType() != ConnectionManager.UserType.OFFICIAL) {
                    if (state.stateType == EngineStateType.LOGIN_WAIT) {
                        if (!extraLoginRequested) {
                            actionResolver.checkFacebookLoggedIn();
                            extraLoginRequested = true;
                        }
                    }
                }
            }
        }
    }

    public void logError(Exception e) {
        SmartLog.logError(e);
    }

    /**
     * Tears down managers, platform hooks and the batch; managers that may be missing are
     * null-checked, and the cache size check runs last, after the cacher and asset provider are
     * disposed.
     */
    public void onDispose() {
        assetUploader.dispose();
        actionResolver.onDestroyPlatform();
        connectionManager.onDestroy();
        userPrefs.close();
        if (roomManager != null) {
            roomManager.onDestroy();
        }
        if (wallManager != null) {
            wallManager.onDestroy();
        }
        if (effectAdder != null) {
            effectAdder.onDestroy();
        }
        if (batch != null) {
            if (batch.isDrawing()) {
                batch.end();
            }
            batch.dispose();
        }
        shapeHelper.dispose();
        assetCacher.dispose();
        game.assetProvider.dispose();
        assetCacher.checkCacheSize(true);
    }

    /**
     * Wraps onDispose so a failure during shutdown is logged rather than thrown to libGDX.
     */
    @Override
    public void dispose() {
        SmartLog.log("EngineController dispose()");
        try {
            onDispose();
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    /**
     * Ends an open batch, rebuilds the managers from onInitialization and a new game provider,
     * then runs game.init on it; managers created in initLoading are kept.
     */
    public void restart() {
        if (batch != null) {
            if (batch.isDrawing()) {
                batch.end();
            }
        }

        onInitialization();
        game = new GameProvider(this);
        game.init();
    }

    /**
     * Starts a thread whose only job is to post restart to the render thread, so restart runs
     * between frames rather than inside the caller.
     */
    public void scheduleRestart() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.postRunnable(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        restart();
                                    }
                                }
                        );
                    }
                }
        ).start();
    }

    /**
     * Finishes setup once the initial assets are loaded and returns at once until then. Builds the
     * bubble guide, effect adder and right fragment, initialises the remaining parts, then sets
     * GAME_INITIALIZED, which doStartTransition checks so this runs again only after the flag is
     * cleared.
     */
    public void init() {
        SmartLog.logThreadId("EngineController init()");
        if (!game.assetProvider.INITIAL_ASSETS_LOADED) {
            return;
        }
        if (adminPriv) {
            adminController.init();
        }
        languageManager.checkLangPopup();
        initializer.init();
        bubbleGuide = new BubbleGuide(this);
        bubbleGuide.init();

        effectAdder = new EffectAdder(this);
        effectAdder.init();
        touchManager.init();
        game.initAssetSystems();
        transitionManager.initAssets();
        rightFragment = new RightFragment(this);
        rightFragment.init();
        // checkDevLogging can create and initialise devManager, so the init below may be its
        // second call.
        checkDevLogging();
        if (devManager != null) {
            devManager.init();
        }
        storeManager.initAssetStuff();
        privateMessageManager.init();
        GAME_INITIALIZED = true;
    }

    public float centimeterInPixels;

    /**
     * Marks net systems started, so doStartTransition does not repeat this, and runs the
     * initializer's own setup for a guest.
     */
    public void initGuestSystems() {
        SmartLog.log("Engine initGuestSystems");
        NET_SYSTEMS_INIT_STARTED = true;
        initializer.initSelf();
        checkDevLogging();
    }

    /**
     * Millisecond times for getPauseAge; pause sets lastPauseTime.
     */
    long pauseAge;
    long lastPauseTime;

    /**
     * Opacity computed by updateScrollerAlpha, from 0 to 1.
     */
    public float getGlobalScrollingAlpha() {
        return scrollerAlpha;
    }

    /**
     * Builds the loading-time engine: resets the login flags, sets both states to LOGIN_WAIT,
     * creates the cameras and sizes them through resize, then the batch and each manager.
     * inputManager, transitionManager and fragmentManager must already exist from
     * onInitialization, and game must exist for its assetProvider.
     */
    public void initLoading(boolean init) {
        SmartLog.logThreadId("EngineController initLoading()");

        this.facebookToken = "";

        this.GAME_INITIALIZED = false;

        extraLoginRequested = false;

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            this.locale = "United States";
        }
        if (generator == null) {
            generator = new Random();
        }

        this.state = new EngineState(EngineStateType.LOGIN_WAIT, new UserCG(this));
        this.nextState = new EngineState(EngineStateType.LOGIN_WAIT, new UserCG(this));

        mainCamera = new OrthographicCamera();
        leftCamera = new OrthographicCamera();
        rightCamera = new OrthographicCamera();
        popupCamera = new CustomOrthographicCamera(this);

        // The cameras must exist first because doResize sets them; it also calls
        // game.assetProvider.resize, and skips manager resizes because GAME_INITIALIZED is false.
        this.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // Sized from the width and height doResize just stored; later resizes do not touch it.
        topCamera = new OrthographicCamera();
        topCamera.setToOrtho(false, this.width, this.height);

        batch = new SpriteBatch();

        this.alertManager = new AlertManager(this);
        alertManager.init();

        this.popoverManager = new PopoverManager(this);
        popoverManager.init();

        this.initializer = new Initializer(this);
        this.specializer = new Specializer(this);
        this.specializer.init();

        this.netManager = new NetManager(this);
        this.netManager.init();

        this.assetUploader = new AssetUploader(this);
        assetUploader.init();


        this.roomManager = new RoomManager(this);
        this.privateMessageManager = new PrivateMessageManager(this);
        this.feedManager = new FeedManager(this);
        this.feedManager.init();

        this.shapeHelper = new ShapeHelper(this);
        this.shapeHelper.init();

        inputManager.init();

        this.connectionManager = new ConnectionManager(this);
        this.connectionManager.init();

        this.languageManager = new LanguageManager(this);
        // roomManager is constructed above but initialised only after connectionManager and
        // languageManager exist, then given a default room from the device language and country.
        this.roomManager.init();
        this.roomManager.establishDefaultRoom(this.deviceLangIso, this.deviceCountryIso);

        this.wallManager = new WallManager(this);
        this.wallManager.init();
        this.dispatchHandler = new DispatchHandler(this);
        this.dispatchHandler.init();
        // assets points at the provider once its loading has started.
        this.game.assetProvider.initLoading();

        this.assets = game.assetProvider;

        this.assetCacher = new AssetCacher(this);
        this.assetCacher.initLoading();
        this.assetCacherStore = new AssetCacherStore(this);

        this.game.initLoading();
        this.transitionManager.init();
        this.fragmentManager.init();
        this.userPrefs = new UserPrefs(this);
        this.userPrefs.init();
        this.storeManager = new StoreManager(this);
        this.storeManager.init();
        this.itemManager = new ItemManager(this);
        this.itemManager.init();
    }

    public ItemManager itemManager;

    public StoreManager storeManager;

    public boolean isAdminPriv() {
        return adminPriv;
    }

    public AdminController adminController;

    public boolean isWorldRenderActive() {
        if (state.stateType == EngineStateType.HOME) {
            if (game.getHomeStage().worldActive) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends the account-prompt lockout so doRender draws the app again, and for an OFFICIAL user
     * calls netManager.logInfo(false).
     */
    public void unlockAccountPrompt() {
        this.lockedOutForAccountPrompt = false;
        if (connectionManager.isOFFICIAL_USER()) {
            netManager.logInfo(false);
        }
    }

    public float getDt() {
        return currentDt;
    }

    /**
     * Marks net systems started and, for a non-admin OFFICIAL user, runs the initializer's own
     * setup and the contacts, room group overview, random users and favourite room group calls.
     */
    public void initSystems() {
        SmartLog.logThreadId("EngineController initSystems()");
        NET_SYSTEMS_INIT_STARTED = true;
        if (connectionManager.isOFFICIAL_USER()) {
            if (!adminPriv) {
                this.initializer.initSelf();
                this.actionResolver.getPhoneContacts();
                this.netManager.getRoomGroupsOverview();
                this.netManager.getRandomUsers();
                this.netManager.getFavoriteRoomGroups();
            }
        }
        checkDevLogging();
    }

    public boolean isGAME_INITIALIZED() {
        return this.GAME_INITIALIZED;
    }

    public boolean isNET_SYSTEMS_INIT_STARTED() {
        return NET_SYSTEMS_INIT_STARTED;
    }

    public void setNET_SYSTEMS_INIT_STARTED(boolean NET_SYSTEMS_INIT_STARTED) {
    }

    /**
     * Shows each typed string as an alert; does nothing before alertManager exists.
     */
    public void keyTyped(String paramString) {
        if (alertManager != null) {
            alertManager.alert("KEY TYPED: " + paramString);
        }
    }

    /**
     * Puts doRender into the account-prompt branch until unlockAccountPrompt runs, either from
     * doRender, resume or another caller.
     */
    public void lockForAccountPrompt() {
        lockedOutForAccountPrompt = true;
    }

    /**
     * Resets per-session flags and overlay defaults and builds the managers that must exist before
     * initLoading and create: transitionManager, fragmentManager, inputManager and, in admin mode,
     * adminController. Run by the constructor and by restart, so each restart replaces these
     * instances.
     */
    public void onInitialization() {
        reviewerMode = false;
        this.GAME_INITIALIZED = false;
        SmartLog.logThreadId("EngineController onInitialization");
        if (generator == null) {
            generator = new Random();
        }
        try {
            checkDevLogging();
        } catch (Exception e) {
            SmartLog.logError("EngineController onInit", e);
        }
        scrollerAlpha = 1f;
        transitionManager = new TransitionManager(this);
        fragmentManager = new FragmentManager(this);

        if (adminPriv) {
            adminController = new AdminController(this);
        }
        inputManager = new InputManager(this);

        this.overlayActive = false;
        this.overlayTitle = "please wait...";
        this.overlayMessage = "";
        this.overlayAge = 0f;
        this.overlayAlpha = 0f;
    }

    /**
     * May be called off the render thread; drops a press less than 150 ms after the last accepted
     * one, so presses at 1000 and 1100 ms count once, then posts the work to the render thread.
     */
    public void onBackPressed() {
        SmartLog.logStackTrace("onBackPressed");
        if (TimeUtils.millis() - lastBack < 150) {
            return;
        }
        lastBack = TimeUtils.millis();
        Gdx.app.postRunnable(
                new Runnable() {
                    @Override
                    public void run() {
                        doBackPressed();
                    }
                }
        );
    }

    /**
     * Posts the size change to the render thread, where doBannerResized stores it.
     */
    public void onBannerResized(final int width, final int height) {
        Gdx.app.postRunnable(
                new Runnable() {
                    @Override
                    public void run() {
                        doBannerResized(width, height);
                    }
                }
        );
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public void setAdHeight(int newValue) {
        adHeight = newValue;
    }

    public void setAdWidth(int newValue) {
        adWidth = newValue;
    }

    /**
     * Milliseconds since the last pause while running, 0 while paused; if pause has never run, the
     * first call records the current time, so it returns 0 and counts from then.
     */
    public long getPauseAge() {
        if (lastPauseTime == 0) {
            lastPauseTime = System.currentTimeMillis();
        }
        if (isPaused) {
            pauseAge = 0;
        } else {
            pauseAge = System.currentTimeMillis() - lastPauseTime;
        }
        return pauseAge;
    }

    public void setPauseAge(long pauseAge) {
        this.pauseAge = pauseAge;
    }

    public AssetCacher assetCacher;

    boolean lockedOutForAccountPrompt;

    public void playSound(Sound sound, float volume) {
        game.assetProvider.playSound(sound, volume);
    }

    public void playSound(Sound sound, float volume, float pitch) {
        game.assetProvider.playSound(sound, volume, pitch);
    }

    public float headerHeight;
    public void setHeaderHeight(float headerHeight) {
        this.headerHeight = headerHeight;
    }

    /**
     * Draws the network loading icon with the alpha netManager supplies, only when netManager asks
     * for it.
     */
    public void renderNetworkLoading(SpriteBatch batch, float dt) {
        if (netManager.getShouldRenderLoadingIcon()) {
            game.renderLoadingIcon(batch, dt, netManager.getLoadingIconAlpha());
        }
    }

    /**
     * While active, alpha rises by 3 per second, about 0.05 per frame at 60 fps, so it is full
     * after about 20 frames; while inactive, any remaining alpha falls by 4 per second and is
     * drawn until it reaches 0.
     */
    public void renderOverlay(SpriteBatch batch, float dt) {
        if (!this.overlayActive) {
            if (this.overlayAlpha > 0f) {
                this.overlayAlpha -= dt * 4f;
                if (this.overlayAlpha < 0f) {
                    this.overlayAlpha = 0f;
                }
                game.renderOverlay(batch, dt, this.overlayAlpha);
            }
            return;
        }

        overlayAge += dt;

        this.overlayAlpha += dt * 3f;
        if (this.overlayAlpha > 1f) {
            this.overlayAlpha = 1f;
        }
        game.renderOverlay(batch, dt, this.overlayAlpha);
    }

    /**
     * Global scroller opacity read through getGlobalScrollingAlpha; onInitialization starts it at
     * 1.
     */
    float scrollerAlpha;
    boolean scrollerAlphaDecreaseScheduled;

    /**
     * A decrease must be scheduled on every frame to keep fading: opacity then drops by 1.97 per
     * second, about 0.5 s from 1 to 0, otherwise it climbs back by 4 per second, 0.25 s. The
     * schedule flag is cleared on each call.
     */
    private void updateScrollerAlpha(float dt) {
        if (this.scrollerAlphaDecreaseScheduled) {
            this.scrollerAlpha -= dt * 1.97f;
            if (this.scrollerAlpha < 0f) {
                this.scrollerAlpha = 0f;
            }
        } else {
            this.scrollerAlpha += dt * 4f;
            if (this.scrollerAlpha > 1f) {
                this.scrollerAlpha = 1f;
            }
        }
        this.scrollerAlphaDecreaseScheduled = false;
    }

    public void scheduleScrollerAlphaDecrease() {
        this.scrollerAlphaDecreaseScheduled = true;
    }

    /**
     * libGDX entry point: catches the back key so it reaches onBackPressed instead of the system,
     * builds the emoji painter, game provider and touch manager, fills device info on desktop,
     * then runs initLoading and game.init.
     */
    @Override
    public void create() {
        SmartLog.logThreadId("EngineController create");
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        this.emojiPainter = new EmojiPainter(this);
        emojiPainter.init();
        game = new GameProvider(this);
        this.touchManager = new TouchManager(this);

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            // On desktop logDeviceInfo replaces the uuid, ids, version, locale and model anyway;
            // the fingerprint and Android version given here are kept.
            this.logDeviceInfo("desktopBuuid", null, null, null, null, null, null, "desktopTestFP222222222222", null, 1337, "");
        }

        this.initLoading(true);
        game.init();
        checkDevLogging();
    }

    /**
     * Records the pause time and pauses assets, transitions, prefs, rooms and connection; each
     * manager is null-checked, game is not because create builds it first.
     */
    @Override
    public void pause() {
        SmartLog.logThreadId("EngineController pause()");
        isPaused = true;
        lastPauseTime = System.currentTimeMillis();
        SmartLog.log("EngineController pause()");
        if (game.assetProvider != null) {
            game.assetProvider.pause();
        }
        if (transitionManager != null) {
            transitionManager.pause();
        }
        if (userPrefs != null) {
            userPrefs.close();
        }
        if (roomManager != null) {
            roomManager.onPause();
        }
        if (connectionManager != null) {
            connectionManager.onPause();
        }
        if (transitionManager != null && connectionManager != null) {
            boolean showingInterstitialScreen = transitionManager.showingInterstitialScreen;
        }
    }

    /**
     * Runs doRender behind a guard that depends on the platform: desktop non-admin runs it bare so
     * exceptions propagate, desktop admin logs them, and other platforms report the first to
     * analytics, end an open batch and keep running.
     */
    @Override
    public void render() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (adminPriv) {
                try {
                    doRender();
                } catch (Exception e) {
                    if (batch != null && batch.isDrawing()) {
                        batch.end();
                    }
                    SmartLog.logError("EngineController render catch-all error", e);
                }
            } else {
                doRender();
            }
        } else {
            try {
                doRender();
            } catch (Exception e) {
                if (actionResolver != null) {
                    if (!catchAllErrorReported) {
                        actionResolver.trackEvent("error", "render loop catch-all", e.toString());
                    }
                    catchAllErrorReported = true;
                }
                try {
                    if (batch != null && batch.isDrawing()) {
                        batch.end();
                    }
                } catch (Exception ee) {
                    SmartLog.logError("EngineController render nested catch-all error", ee);
                }
                SmartLog.logError("EngineController render catch-all error", e);
            }
        }
    }

    public boolean isReviewerMode() {
        return reviewerMode;
    }

    public void setReviewerMode(boolean reviewerMode) {
        this.reviewerMode = reviewerMode;
    }

    /**
     * 3% of the height on iOS, e.g. 60 for a height of 2000, and 0 elsewhere.
     */
    public float getIosBottomHeight() {
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            return height * .03f;
        } else {
            return 0f;
        }
    }

    public void advanceToUsernameSelection() {
        transitionManager.transitionTo(EngineStateType.USERNAME_SELECTION, false);
    }

    /**
     * Called by an input handler to mark this frame's input as consumed; see updateInput.
     */
    public void bindInput() {
        this.inputBound = true;
    }

    public void setPaused(boolean isPaused) {
        this.isPaused = isPaused;
    }

    /**
     * Dispatches input from the top layer down: popovers, right fragment, fragments, then the
     * current screen, stopping as soon as a layer calls bindInput.
     */
    public void updateInput(float dt, SpriteBatch batch) {
        this.inputBound = false;
        this.popoverManager.updateInput();
        if (this.inputBound) {
            return;
        }
        this.rightFragment.updateInput();
        if (this.inputBound) {
            return;
        }
        this.fragmentManager.updateInput(dt);
        if (this.inputBound) {
            return;
        }
        this.state.getScreen().updateInput(dt);
    }

    /**
     * Loading step run on each waiting frame: advances asset loading until INITIAL_ASSETS_LOADED,
     * then calls doStartTransition on every such frame until doRender stops calling this.
     */
    public void updateLoading(float dt) {
        if (!adminPriv) {
            netManager.update(dt);
        }
        if (!game.assetProvider.INITIAL_ASSETS_LOADED) {
            try {
                game.assetProvider.updateLoading();
            } catch (Exception e) {
                SmartLog.logError("EngineController updateLoading error", e);
            }
        } else {
            doStartTransition(false);
        }
    }

    public void setGAME_INITIALIZED(boolean GAME_INITIALIZED) {
        this.GAME_INITIALIZED = GAME_INITIALIZED;
    }

    /**
     * Derives the name from the libGDX application type on each call and stores it; other types
     * return the stored value, or ANDROID when none was set.
     */
    public String getPlatform() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            this.platform = "DESKTOP";
        } else if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            this.platform = "IOS";
        } else if (Gdx.app.getType() == Application.ApplicationType.Android) {
            this.platform = "ANDROID";
        }
        if (this.platform == null) {
            return "ANDROID";
        } else {
            return this.platform;
        }
    }

    public void setPlatform(String paramString) {
        this.platform = paramString;
    }

    /**
     * Finishes init if needed and initialises the right fragment again; an OFFICIAL user then
     * starts full systems once, goes to HOME and lets the room manager start, a GUEST starts guest
     * systems once and goes to LOGIN_MAIN, and other user types get only the init.
     */
    public void doStartTransition(boolean forceAuthSkip) {
        if (!this.GAME_INITIALIZED) {
            this.init();
        }
        if (rightFragment != null) {
            rightFragment.init();
        }
        if (connectionManager.isOFFICIAL_USER()) {
            SmartLog.log("EngineController doStartTransition() OFFICIAL");

            if (!NET_SYSTEMS_INIT_STARTED) {
                this.initSystems();
            }
            this.transitionManager.transitionTo(EngineController.EngineStateType.HOME, false);

            roomManager.doStartTransition();
        } else if (connectionManager.getUserType() == ConnectionManager.UserType.GUEST) {
            SmartLog.log("EngineController doStartTransition() GUEST");
            if (!NET_SYSTEMS_INIT_STARTED) {
                this.initGuestSystems();
            }
            this.transitionManager.transitionTo(EngineController.EngineStateType.LOGIN_MAIN, false);
            // init returns early without assets, so the data warning is checked only once init has
            // completed.
            if (GAME_INITIALIZED) {
                userPrefs.checkDataWarningShow();
            }
        }
        checkDevLogging();
    }

    public boolean isPaused() {
        return this.isPaused;
    }

    /**
     * Only sets a flag; doRender carries out doExit after input handling, on a frame without an
     * interstitial screen.
     */
    public void exit() {
        this.exitScheduled = true;

    }

    public void setWaitingForEmail() {
        waitingForEmail = true;
    }

    /**
     * Per-frame rollover: if no scroller claimed during the last input pass, the claim is dropped,
     * otherwise it carries over. If scroller A claims in frame 1, only A can claim or scroll in
     * frame 2; if A does not claim in frame 2, any scroller may in frame 3.
     */
    public void updateScrollInputWatcher() {
        if (!this.scrollerClaimedThisUpdate) {
            this.inputClaimedScroller = null;
            this.scrollerClaimedLastUpdate = false;
        } else {
            this.scrollerClaimedLastUpdate = true;
        }
        this.scrollerClaimedThisUpdate = false;
    }

    /**
     * libGDX resize callback; wraps doResize so layout errors are logged rather than thrown.
     */
    @Override
    public void resize(int width, int height) {
        SmartLog.logThreadId("EngineController resize()");
        try {
            doResize(width, height, false);
        } catch (Exception e) {
            SmartLog.logError("EngineController resize exception", e);
        }
    }


    /**
     * Reopens prefs, assets and the connection, rethrowing any failure from these three as
     * unchecked; then handles a pending email pick, counts account-prompt resumes, clears the
     * pause and error flags, resumes rooms and server check-in, and calls doResize with
     * afterResume set so a size change seen while paused is applied.
     */
    @Override
    public synchronized void resume() {
        SmartLog.logThreadId("EngineController resume()");
        gettingDeviceEmail = false;
        try {
            userPrefs.open();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        try {
            game.assetProvider.resume();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        try {
            connectionManager.onResume();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (waitingForEmail) {
            waitingForEmail = false;
            // An email of at least 3 characters counts as a real pick, matching the under-3 test
            // in doRender.
            if (connectionManager.getDeviceEmail().length() > 2) {
                game.onEmailGotFromAccountPicker(connectionManager.getDeviceEmail());
            }
        }
        if (lockedOutForAccountPrompt) {
            forceAcctPromptCtr++;
            // The fourth resume while still locked out signs the user out and ends the lockout.
            if (forceAcctPromptCtr > 3) {
                connectionManager.signOut(false);
                unlockAccountPrompt();
            }
        }
        isPaused = false;
        catchAllErrorReported = false;
        if (connectionManager != null) {
            if (connectionManager.isOFFICIAL_USER()) {
                if (roomManager != null) {
                    roomManager.resume();
                }
                if (netManager != null) {
                    netManager.logInfo(false);
                }
            }
        }

        if (connectionManager != null) {
            if (netManager != null) {
                netManager.serverCheckIn();
            }
        }
        if (assetUploader != null) {
            assetUploader.onResume();
        }
        game.onResume();
        try {
            doResize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        } catch (Exception e) {
            SmartLog.logError("error", e);
        }
    }

    public String serial;
    public String deviceModel;
    public String osVersion;


    /**
     * Shows the waiting overlay, taking message as its title when non-empty and keeping the
     * previous title when empty; if already active only the title changes, so the fade-in is not
     * restarted.
     */
    public void startWaitingOverlay(String message) {
        SmartLog.logThreadId("EngineController startWaitingOverlay()");
        if (this.overlayActive) {
            if (message.length() > 0) {
                this.overlayTitle = message;
            }
            return;
        }
        if (message.length() > 0) {
            this.overlayTitle = message;
        }
        this.overlayActive = true;
        this.overlayAge = 0;
        this.overlayAlpha = 0f;
    }

    /**
     * Hides the overlay at once: alpha goes straight to 0, so renderOverlay has nothing to fade
     * out. doBackPressed calls this on every back press.
     */
    public void stopWaitingOverlay() {
        SmartLog.logThreadId("EngineController stopWaitingOverlay()");
        this.overlayActive = false;
        this.overlayAge = 0f;
        this.overlayAlpha = 0f;
    }

    /**
     * Clears the started flag, so the next doStartTransition runs initSystems or initGuestSystems
     * again.
     */
    public void unInitSystems() {
        this.NET_SYSTEMS_INIT_STARTED = false;
    }

    /**
     * This and the following admin methods forward to adminController, which is created only when
     * adminPriv was set at construction.
     */
    public void updateAdminFocusRoomGroup(RoomGroupAdminWrapper rgaw) {
        adminController.focusRoomUpdate(rgaw);
    }

    public void updateAdminFocusUser(UserCGAdmin userCGAdmin) {
        adminController.focusUserUpdate(userCGAdmin);
    }

    public void updateAdminPostModList(List<WallPostAdmin> wpaList) {
        adminController.updatePostModList(wpaList);
    }

    public void updateAdminResponseModList(List<WallResponseAdmin> wpaList) {
        adminController.updateResponseModList(wpaList);
    }

    public void updateAdminThreadModList(List<WallThreadAdmin> wpaList) {
        adminController.updateThreadModList(wpaList);
    }

    public void updateAdminUserModList(List<UserCGAdmin> wpaList) {
        adminController.updateUserModList(wpaList);
    }

    public void setOverlayTitle(String paramString) {
        this.overlayTitle = paramString;
    }

    public void setOverlayMessage(String paramString) {
        this.overlayMessage = paramString;
    }

    public String getOverlayMessage() {
        return this.overlayMessage;
    }

    public String getOverlayTitle() {
        return this.overlayTitle;
    }

    /**
     * Waiting overlay title; onInitialization sets it to please wait....
     */
    public String overlayTitle;
}
