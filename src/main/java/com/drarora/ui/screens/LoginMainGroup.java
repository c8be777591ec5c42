/*
 * Drives the entry screen where a user chooses to sign up or log in. init builds the buttons, the
 * logo with its glitter effect and the registration background, then calls open, which lays them
 * out for portrait or landscape; render advances the slide-in or slide-out tween and then draws
 * the scene. updateInput turns taps into screen transitions. A signup tap that fails the main
 * permission check is stored in a pending flag and replayed later by onPermissionsAgreed. open
 * lays nothing out until init has created the elements.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Glitterer;

public class LoginMainGroup extends ScreenBase {
	Button register;
	Button loginBig;
	Button loadingIcon;
	TextureRegion background;
	Color bgColor;
	Sprite bgRegistration;
	Button loginExisting;
	Button logo;

	Glitterer logoGlitter;
	
	/**
	 * Advanced by drawSpecializedBackground at 0.4 units per second of delta.
	 */
	float age;
	
	Color specialColor1, specialColor2;
	
	/**
	 * Pending flags are read and then all cleared together by onPermissionsAgreed; updateInput
	 * sets only signupClickPending.
	 */
	boolean signupClickPending;
	boolean loginClickPending;
	boolean facebookClickPending;

	EngineController engine;
	
	public LoginMainGroup(EngineController engine) {
		super(engine);
		this.engine = engine;
		
		age = 0;
	}

	/**
	 * Returns the resolver's main-permission result unchanged; false makes updateInput defer the
	 * signup tap.
	 */
	private boolean checkPermissionsContinue() {
		if(engine.actionResolver.checkMainPermissions()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Calls the Facebook signup, then always shows the disabled alert and moves to the
	 * reset-password-token state, whatever that call did.
	 */
	private void doFacebookClick() {
		engine.actionResolver.signUpFacebook();
		engine.alertManager.alert("Facebook is disabled.  Please reset your password to login.");
		engine.transitionManager.transitionTo(EngineController.EngineStateType.RESET_PASSWORD_TOKEN, false);
	}
	
	/**
	 * Clears any current authorization before moving to the existing-login state, then records the
	 * analytics event.
	 */
	private void doLoginClick() {
		engine.connectionManager.deAuthorizeUser();
		engine.transitionManager.transitionTo(EngineController.EngineStateType.LOGIN_EXISTING, false);	
		engine.actionResolver.trackEvent("Registration", "(main app) Login Existing", "");
	}
	
	/**
	 * A user already authorized through Facebook goes straight to HOME; anyone else goes to
	 * LOGIN_TYPE. The event is tracked in both cases.
	 */
	private void doSignupClick()  {
		SmartLog.log("LoginMainGroup doSignupClick");
		if(engine.connectionManager.getAuthType() == ConnectionManager.AuthType.FACEBOOK) {
			//already facebook authed 
			
			engine.transitionManager.transitionTo(EngineController.EngineStateType.HOME, false);
		} else {
			engine.transitionManager.transitionTo(EngineController.EngineStateType.LOGIN_TYPE, false);
		}
		engine.actionResolver.trackEvent("Registration", "(main app) Email Reg", "");
	}

	@Override
	public void close() {
		super.close();
	}
	
	/**
	 * Blending is off for the opaque full-screen sprite and turned back on so later draws blend.
	 * open rotates this sprite in landscape.
	 */
	public void drawRegistrationBackground(SpriteBatch batch, float delta) {
		batch.disableBlending();
		
		bgRegistration.draw(batch);
		
		batch.enableBlending();
	}

	/**
	 * Adds 0.4 × delta to age and pushes the colour captured in init to the game background.
	 */
	public void drawSpecializedBackground(SpriteBatch batch, float delta) {
		age += (delta*0.4f);
		engine.game.setBackgroundColor(bgColor);
	}
	
	/**
	 * Stretches the texture over the whole screen with a pink tint. The batch colour is not reset
	 * here, so later draws keep that tint unless the caller resets it.
	 */
	public void drawTexturedBackground(SpriteBatch batch, float delta) {
		batch.disableBlending();
		batch.setColor(1,0.5f,0.95f,1);
		batch.draw(engine.game.assetProvider.tabbedFragmentBG, 0,0, engine.width, engine.height);
		batch.enableBlending();
	}
	
	/**
	 * Positions set here are temporary: the open call at the end replaces the bounds of every
	 * button.
	 */
	@Override
	public void init() {
		super.init();
		
		bgColor = engine.game.backgroundColor;
		
		loginExisting = new Button(engine, engine.width*0.72f, engine.height*0.04f, engine.width*0.24f, engine.height*0.1f, false);
		loginExisting.setTexture(engine.game.assetProvider.buttonShaded);
		loginExisting.setColor(new Color(1,1,1,1));
		loginExisting.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
		loginExisting.setWobbleReact(true);
		loginExisting.setLabel(engine.languageManager.getLang("GENERAL_SIGNUP_LOGIN"));
		loginExisting.setSound(engine.game.assetProvider.buttonSound);
		
		logo = new Button(engine, 0, 0, engine.mindim*0.28f, engine.mindim*0.26f, true);
		logo.setTexture(engine.game.assetProvider.logoEntry);
		logo.setColor(new Color(1,1,1,1));
		logo.setColorDepressed(new Color(1,1,1,1));
		logo.setWobbleReact(true);
		
		logoGlitter = new Glitterer(engine, logo, 100, engine.mindim*0.01f, engine.mindim*0.4f);
		logo.setGlitterer(logoGlitter);
		
		register = new Button(engine, engine.width*0.55f, engine.height*0.42f, engine.width*0.4f, engine.height*0.15f, false);
		register.setTexture(engine.game.assetProvider.buttonShaded);
		register.setIcon(engine.game.assetProvider.friends);
		register.setIconShrinker(0.17f);
		register.setExtraIconSpacer(engine.mindim*0.02f);
		register.setColor(engine.specializer.getSpecializedColor(1));
		register.setColorDepressed(new Color(0.5f,0.5f,0.5f,1));
		register.setWobbleReact(true);
		register.setLabel(engine.languageManager.getLang("GENERAL_SIGNUP_JOIN"));
		register.setSound(engine.game.assetProvider.buttonSound);
		register.setTextAlignment(Align.center);
		register.setIgnoreIconForText(true);
		
		background = engine.game.assetProvider.bgGeneralCut;
		
		loginBig = new Button(engine, engine.width*0.55f, engine.height*0.62f, engine.width*0.4f, engine.height*0.12f, false);
		loginBig.setTexture(engine.game.assetProvider.buttonShaded);
		loginBig.setIcon(engine.game.assetProvider.arrowSignup);
		loginBig.setIconShrinker(0.29f);
		loginBig.setExtraIconSpacer(engine.mindim*0.04f);
		// Blends the specialized colour 30% toward white; libGDX lerp changes the Color it is
		// called on. For example, a channel of 0.5 becomes 0.5 + (1 − 0.5) × 0.3 = 0.65.
		loginBig.setColor(engine.specializer.getSpecializedColor(0).lerp(1, 1, 1, 1, 0.3f));
		loginBig.setColorDepressed(new Color(0.29f,0.99f,0.92f,1));
		loginBig.setWobbleReact(true);
		loginBig.setLabel("Login");
		loginBig.setSound(engine.game.assetProvider.buttonSound);
		loginBig.setTextAlignment(Align.center);
		loginBig.setIgnoreIconForText(true);
		
		bgRegistration = new Sprite(engine.game.assetProvider.registrationBG);  
		bgRegistration.setPosition(0,0);
		bgRegistration.setSize(engine.width, engine.height);
		
		loadingIcon = new Button(engine, 0, 0, engine.mindim*0.35f, engine.mindim*0.12f, false);
		loadingIcon.setTexture(engine.game.assetProvider.buttonShaded);
		loadingIcon.setColor(engine.specializer.getSpecializedColor(2));
		loadingIcon.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
		loadingIcon.setWobbleAttract(true);
		loadingIcon.setWobbleAttractCycles(2);
		loadingIcon.setIcon(engine.game.assetProvider.phoneIcon);
		loadingIcon.setIconShrinker(0.06f);
		loadingIcon.setTextAlignment(Align.center);
		loadingIcon.setLabel("Syncing...");
		
		open();
	}
	
	/**
	 * Replays at most one deferred action, checking login first, then Facebook, then signup, and
	 * clears every flag afterwards so the same agreement cannot replay an action twice.
	 */
	public void onPermissionsAgreed() {
		if(loginClickPending) {
			doLoginClick();
		} else if (facebookClickPending) {
			doFacebookClick();
		} else if(signupClickPending) {
			doSignupClick();
		}
		loginClickPending = false;
		facebookClickPending = false;
		signupClickPending = false;
	}
	
	/**
	 * Returns early when init has not yet built the elements. init calls open itself, and open can
	 * run again later to redo the layout.
	 */
	@Override
	public void open() {

		if(loginExisting == null) {
			SmartLog.log("LoginMainGroup open() null elements, returning");
			return;
		}

		super.open();

		if(!engine.landscape) {
			//portrait mode

			loginExisting.set(engine.width*0.76f, engine.height*0.02f, engine.width*0.21f, engine.mindim*0.1f, false);
			// Widths and x positions are fractions of the width, and heights use mindim. For
			// example, register starts at 0.15w and is 0.7w wide, which centres it.
			register.set(engine.width*0.15f, engine.height*0.4f, engine.width*0.7f, engine.mindim*0.15f, false);
			loginBig.set(engine.width*0.25f, engine.height*0.26f, engine.width*0.5f,engine.mindim*0.13f, false);
			logo.set(engine.width*0.10f, engine.height*0.64f, engine.width*0.8f, engine.mindim*0.15f, true);
			// Rotation is reset because an earlier landscape open leaves the sprite at −90°.
			bgRegistration.setRotation(0);
			bgRegistration.setPosition(0,0);
			bgRegistration.setSize(engine.width, engine.height);
			bgRegistration.setOrigin(bgRegistration.getWidth()*0.5f, bgRegistration.getHeight()*0.5f);
			
			loadingIcon.set(engine.width*0.2f, engine.height*0.7f, engine.width*0.6f, engine.mindim*0.12f, false);
			
		} else {
			//landscape mode
					
			loginExisting.set(engine.width*0.76f, engine.height*0.02f, engine.width*0.21f, engine.mindim*0.1f, false);
			register.set(engine.width*0.55f, engine.height*0.62f, engine.width*0.4f, engine.mindim*0.15f, false);
			loginBig.set(engine.width*0.6f, engine.height*0.42f, engine.width*0.3f,engine.mindim*0.13f, false);
			logo.set(engine.width*0.04f, engine.height*0.42f, engine.width*0.45f, engine.mindim*0.15f, true);
			
			// The sprite is sized height × width and placed so its centre is the screen centre,
			// then rotated −90° about that centre to fill the screen. For 1920×1080 the size is
			// 1080×1920 and the position is (420, −420), so the centre is (960, 540).
			bgRegistration.setPosition(engine.width*0.5f - engine.height*0.5f, engine.height*0.5f - engine.width*0.5f);
			bgRegistration.setSize(engine.height, engine.width);
			bgRegistration.setOrigin(bgRegistration.getWidth()*0.5f, bgRegistration.getHeight()*0.5f);
			
			bgRegistration.setRotation(-90);

			loadingIcon.set(engine.width*0.35f, engine.height*0.7f, engine.width*0.3f, engine.mindim*0.12f, false);
		}
		// The glitter is reattached, resized and reinitialised because the logo bounds just
		// changed.
		logo.setGlitterer(logoGlitter);
		logoGlitter.resize();
		logoGlitter.init();
		loginExisting.updateLabelPosition();
		loginBig.setWobbleReact(true);
		register.setWobbleReact(true);
		loginExisting.setWobbleReact(true);
		logo.setWobbleReact(true);
		
		// The specialized colour list needs at least two entries. specialColor2 overrides the
		// colours init gave register and loginExisting.
		specialColor1 = engine.specializer.specializedColors.get(0);
		specialColor2 = engine.specializer.specializedColors.get(1);
		register.setColor(specialColor2);
		loginExisting.setColor(specialColor2);
	}

	/**
	 * The open or close tween advances before drawing, once per frame.
	 */
	@Override
	public void render(SpriteBatch batch, float delta) {
		if(opening) {
			updateOpen(delta);
		} else if(closing) {
			updateClose(delta);
		}

		batch.begin();
		
		engine.game.assetProvider.fontMain.setColor(1,1,1,1);
		
		drawRegistrationBackground(batch, delta);
		
		engine.game.assetProvider.fontMain.setColor(1,1,1,1);
		batch.setColor(1,1,1,1);
		
		// The batch tint stays specialColor2 for both register and loginBig until it is reset to
		// white below.
		batch.setColor(specialColor2);
		// register is hidden in reviewer mode, and updateInput ignores it in that mode too.
		if(!engine.isReviewerMode()) {
			register.render(batch, delta);
			register.renderText(batch, 
					engine.game.assetProvider.fontMain, 
					0.68f, engine.game.assetProvider.fontScaleMedium*1.4f);
		}
		
		loginBig.render(batch, delta);
		loginBig.renderText(batch, 
				engine.game.assetProvider.fontMain, 
				0.66f, engine.game.assetProvider.fontScaleMedium*1.1f);

		batch.setColor(1,1,1,1);

		if(Gdx.app.getType() != Application.ApplicationType.Desktop) {
			//not shown on desktop
			logo.renderWithAlpha(batch, delta, 1f);
		}
		// Leaves the main font at the medium scale for whatever draws next.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);

		batch.end();
	}

	/**
	 * Opens and closes its own batch pass, so call it outside render's begin/end; libGDX
	 * SpriteBatch throws if begin is called twice.
	 */
	public void renderLoadingIcon(SpriteBatch batch, float delta, float transparency) {
		batch.begin();
		
		loadingIcon.renderWithAlpha(batch, delta, transparency);
		loadingIcon.renderText(batch, engine.game.assetProvider.fontMain, 0.62f, engine.game.assetProvider.fontScaleSmall);
		
		batch.end();
	}
	
	/**
	 * Slides out at three screen widths per second, so a pass from 0 takes about a third of a
	 * second. It clamps at the full width and then clears closing.
	 */
	public void updateClose(float delta) {
		tweenerX += (delta*engine.width*3);

		if(tweenerX > engine.width) {
			tweenerX = engine.width;
			closing = false;
		}
	}
	
	@Override
	public void updateInput(float delta) {
		// checkInput runs before the reviewer check, so the button still processes input in
		// reviewer mode. Deferring returns at once, which skips the loginBig and logo checks for
		// that frame.
		if(register.checkInput() && !engine.isReviewerMode()) {
			if(!checkPermissionsContinue()) {
				signupClickPending = true;
				return;
			}
			doSignupClick();
		}
		
		if(loginBig.checkInput()) {
			doLoginClick();
		}
		
		// Called only for its effect on the logo button; the result is not used.
		logo.checkInput();
	}

	public void updateOpen(float delta) {
		openAge += delta;
		//decaying wobble while sliding in; done once the intensity turns negative
		wobbleIntensity = (float)Math.log(openAge*1.6f)*-0.19f;
		// Intensity is −0.19 × ln(1.6 × openAge), which is positive until openAge reaches 0.625 s.
		// At 0.1 s it is about 0.348, giving tweenerX ≈ −cos(1.5) × 0.5w × 0.348 ≈ −0.012w.
		tweenerX = 0-((float)Math.cos(openAge*15)*engine.width*0.5f)*wobbleIntensity;
		
		if(wobbleIntensity < 0) {
			tweenerX = 0;
			opening = false;
		}
	}
}
