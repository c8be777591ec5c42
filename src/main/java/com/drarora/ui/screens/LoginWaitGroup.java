/*
 * A login waiting screen that shows coloured sprites circling below a pulsing logo, a "loading"
 * caption with cycling dots, and a made-up percentage that only climbs until it turns into a
 * connection-error message. After about five culled seconds without a reconnect press, two buttons
 * and three help labels fade in under it: one button asks for a reconnect, the other opens the
 * server status link. init must run before open or any render method, because it builds the
 * spinner list and the strings they read. updateSpinners advances the shared clock and fade
 * values, and all three render paths call it. The buttons and labels are built lazily, once the
 * initial assets report loaded.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.constants.Constants;
import com.briradex.engine.interfacing.GameProviderBase;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

public class LoginWaitGroup extends ScreenBase{

	/**
	 * Seconds summed in render, used only to drive the logo size pulse through sin(t).
	 */
	float t = 0;
	
	/**
	 * Phase clock for the spinner motion, advanced in updateSpinners; open sets it to 451.1, and
	 * the percentage is drawn only while it is positive.
	 */
	float age = 0;
	float intensity = 0;
	/**
	 * Reset in init and on each reconnect press; the help controls stay hidden until it passes 5.
	 */
	float ageSinceLastReconnectPressed;

	float loadingAlpha = 0;
	/**
	 * Grows at twice the culled delta; it picks the dot count and shapes the percentage wobble.
	 */
	float dotDotAge;
	float reconnectAlpha;
	float loadingY;
	/**
	 * The shown progress figure; besides its default, it is set to zero only when the reconnect
	 * button is pressed, not by init or open.
	 */
	float loadingPct;
	float pctX;
	float alpha;

	float spinnerAlpha = 0;
	/**
	 * Count of small spinners; rands has this many entries and bigSpinners twice as many.
	 */
	int spinnersN = 26;

	EngineController game;
	Color bgColor;
	int openCount;
	Sprite logoSpinner;

	Label label1;
	Label label2;
	Label label3;
	List<Sprite> spinners;
	List<Sprite> bigSpinners;
	Color spriteColor;

	String baseLoadingString;
	String connectionErrorString;
	String loadingPctString;
	String loadingString;
	
	List<Color> colors;
	/**
	 * One radius factor per spinner index, each in [0.4, 3.0).
	 */
	List<Float> rands;

	Button forceReconnect;
	Button serverCheck;

	public LoginWaitGroup(final EngineController gameIn, GameProviderBase gameProvider) {
		super(gameIn);
		this.game = gameIn;
		colors = new ArrayList<Color>();
		
		//1
		colors.add(new Color(0.9F,0.9F,0.02F,1f));
		//2
		colors.add(new Color(0.40F,0.7F,0.90F,1f));
		//3
		colors.add(new Color(0.4F,0.98F,0.3F,1f));
		//4
		colors.add(new Color(0.95F,0.3F,0.68F,1f));
		
		// Only the alpha of this colour is read; it starts at 0 and updateSpinners fades it up to
		// 1.
		spriteColor = new Color(1f,1f,1f,0f);

		loadingPctString = "";
		loadingString = "";
		
		rands = new ArrayList<Float>();
		for(int i = 0; i < spinnersN;i++){
			// nextFloat gives [0,1), so 2.6x + 0.4 falls in [0.4, 3.0).
			rands.add(engine.generator.nextFloat() * 2.6f + 0.4f);
		}
	}
	
	private void initForceReconnectButon(){
		// The bounds given here are provisional; resizeButtons at the end of this method replaces
		// them.
		serverCheck = new Button(engine,engine.width *0.55f, engine.height * 0.42f,engine.width * 0.4f, engine.height * 0.15f, false);
		serverCheck.setTexture(engine.game.assetProvider.buttonShaded);
		serverCheck.setIcon(engine.game.assetProvider.serverStatus);
		
		serverCheck.setIconShrinker(0.17f);
		serverCheck.setExtraIconSpacer(engine.mindim * 0.006f);
		serverCheck.setColor(new Color(0.5f,0.5f,0.5f,1f));
		serverCheck.setColorDepressed(new Color(0.7f,0.7f,0.7f,1f));
		serverCheck.setWobbleReact(true);
		serverCheck.setLabel(engine.languageManager.getLang("GENERAL_SERVER_STATUS"));
		serverCheck.setSound(engine.game.assetProvider.buttonSound);
		serverCheck.setTextAlignment(Align.center);
		
		forceReconnect = new Button(engine,engine.width *0.55f, engine.height * 0.42f,engine.width * 0.4f, engine.height * 0.15f, false);
		forceReconnect.setTexture(engine.game.assetProvider.buttonShaded);
		forceReconnect.setIcon(engine.game.assetProvider.phoneIcon);
		forceReconnect.setIconShrinker(0.17f);
		forceReconnect.setExtraIconSpacer(engine.mindim * 0.006f);
		forceReconnect.setColor(new Color(0.5f,0.5f,0.5f,1f));
		forceReconnect.setColorDepressed(new Color(0.7f,0.7f,0.7f,1f));
		forceReconnect.setWobbleReact(true);
		forceReconnect.setLabel(engine.languageManager.getLang("GENERAL_FORCE_RECONNECT"));
		forceReconnect.setSound(engine.game.assetProvider.buttonSound);
		forceReconnect.setTextAlignment(Align.center);
		
		
		label1 = new Label(engine, engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleSmall * 0.7f);
		label1.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		label1.setColor(Color.LIGHT_GRAY);
		label1.setSingleLine(false);
		label1.setAlign(Align.center);
		label1.setContent(engine.languageManager.getLang("GENERAL_ERROR_STUCK"));
		// Labels get 5% of screen height in landscape and 6% in portrait, always at 80% width.
		if(engine.landscape){
			label1.setSize(engine.width * 0.8f, engine.height * 0.05f);
		}
		else{
			label1.setSize(engine.width*0.8f, engine.height * 0.06f);
		}
		
		label2 = new Label(engine, engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleSmall * 0.7f);
		label2.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		label2.setColor(Color.LIGHT_GRAY);
		label2.setSingleLine(false);
		label2.setAlign(Align.center);
		label2.setContent(engine.languageManager.getLang("GENERAL_SERVER_STATUS_EXPLAIN"));
		if(engine.landscape){
			label2.setSize(engine.width * 0.8f, engine.height * 0.05f);
		}
		else{
			label2.setSize(engine.width*0.8f, engine.height * 0.06f);
		}
		
		label3 = new Label(engine, engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleSmall * 0.6f);
		label3.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.6f);
		label3.setColor(Color.LIGHT_GRAY);
		label3.setSingleLine(false);
		label3.setAlign(Align.center);
		label3.setContent(engine.languageManager.getLang("GENERAL_ERROR_NOTHING_WORKS"));
		if(engine.landscape){
			label3.setSize(engine.width * 0.8f, engine.height * 0.05f);
		}
		else{
			label3.setSize(engine.width*0.8f, engine.height * 0.06f);
		}
		
		// forceReconnect is now non-null, so this call skips the lazy-init branch and goes
		// straight to layout.
		resizeButtons();
	}
	
	/**
	 * Stacks controls upward from the bottom: label3, label2, serverCheck, label1, forceReconnect,
	 * with a gap of scale times mindim. Example: portrait with mindim 1000 gives a 20 gap, so
	 * label3 sits at y 20 and, if it is 60 tall, label2 sits at 100.
	 */
	private void resizeButtons(){
		float scale = 0.02f;
		if(engine.landscape){
			scale = 0.005f;
		}
		float pos = 0f + scale * engine.mindim;
		
		
		
		// Until the initial assets are loaded, nothing is built, and the check below returns
		// early.
		if(forceReconnect == null && engine.game.assetProvider.INITIAL_ASSETS_LOADED){
			initForceReconnectButon();
		}
		// Guarantees label3 and serverCheck exist for the unconditional height reads below.
		if(label3 == null || serverCheck == null){
			return;
		}
		
		// stack the elements upwards from the bottom of the screen
		if(label3 != null){
			label3.setPosition(engine.width * 0.5f - label3.getWidth() * 0.5f, pos);	
		}
		pos += label3.getHeight() + scale * engine.mindim;
		
		if(label2 != null){
			label2.setPosition(engine.width * 0.5f - label2.getWidth() * 0.5f, pos);	
		}
		pos += label2.getHeight() + scale * engine.mindim;
		
		if(serverCheck != null){
			// Both buttons span 0.31 to 0.69 of the width, so they are centred, and they are 7% of
			// mindim tall.
			serverCheck.set(engine.width * 0.31f, pos, engine.width * 0.38f, engine.mindim * 0.07f,false);
		}
		pos += serverCheck.bounds.getHeight() + scale * engine.mindim;
		
		if(label1 != null){
			label1.setPosition(engine.width * 0.5f - label1.getWidth() * 0.5f, pos);	
		}
		pos += label1.getHeight() + scale * engine.mindim;
		
		if(forceReconnect != null){
			forceReconnect.set(engine.width * 0.31f, pos, engine.width * 0.38f, engine.mindim * 0.07f,false);
		}
		
		
	}

	public Color getColor(int num){
		// Integer division makes consecutive pairs share a colour, wrapping over the four entries:
		// num 5 gives 2, and num 9 gives 4 % 4 = 0.
		int id = (num/2) % colors.size();
		return colors.get(id);
	}

	@Override
	public void init(){
		baseLoadingString = engine.languageManager.getLang("GENERAL_LOADING");
		connectionErrorString = engine.languageManager.getLang("GENERAL_CONNECTION_ERROR");
		ageSinceLastReconnectPressed = 0;
		reconnectAlpha = 0;
		
		spinners = new ArrayList<Sprite>();
		bigSpinners = new ArrayList<Sprite>();

		// Small spinners keep the texture's aspect ratio and pivot on their centre; their start
		// position is overwritten by updateSpinners.
		for(int i = 0;i<spinnersN;i++){
			Sprite s = new Sprite(game.game.assetProvider.loadingLogo);
			s.setSize(game.mindim * 0.035f, game.mindim * 0.035f * ((float)game.game.assetProvider.loadingLogo.getHeight()/(float)game.game.assetProvider.loadingLogo.getWidth()));
			s.setPosition(game.width * 0.5f - s.getWidth() * 0.5f, game.height * 0.46f - s.getHeight() * 0.5f);
			s.setOrigin(s.getWidth()*0.5f,s.getHeight()*0.5f);
			spinners.add(s);
		}

		// Twice as many sprites as spinnersN, at double size.
		for(int i = 0;i<spinnersN * 2f;i++){
			Sprite s = new Sprite(game.game.assetProvider.loadingLogo);
			s.setSize(game.mindim * 0.07f, game.mindim * 0.07f * ((float)game.game.assetProvider.loadingLogo.getHeight()/(float)game.game.assetProvider.loadingLogo.getWidth()));
			s.setPosition(game.width * 0.5f - s.getWidth() * 0.5f, game.height * 0.46f - s.getHeight() * 0.5f);
			s.setOrigin(s.getWidth()*0.5f,s.getHeight()*0.5f);
			bigSpinners.add(s);
		}

		alpha = 0f;
		openCount = 0;
	}

	@Override
	public void open(){
		// Reset to 0 in init; the loading caption is drawn only while this is below 4, so on the
		// first three opens.
		openCount++;

		// The call below moves age to 473.1 and adds 22 to the fades, which clamps spriteColor.a
		// and spinnerAlpha at 1, so the spinners appear at once. alpha is then reset to 0, so the
		// logo still fades in.
		age = (float)451.1;

		updateSpinners(22);
		
		alpha = 0f;
		t = 0;
		loadingAlpha = 0f;
		
		resizeButtons();
	}
	
	
	@Override
	public void render(SpriteBatch batch, float delta){
		t += delta;

		// Every animation and fade in this method runs at 85% of real time.
		float culledDelta = delta * 0.85f;
		
		// Retried each frame until the assets are loaded; initForceReconnectButon also lays out
		// the controls.
		if(forceReconnect == null && engine.game.assetProvider.INITIAL_ASSETS_LOADED){
			initForceReconnectButon();
		}
		
		batch.begin();

		batch.setColor(1f, 1f, 1f, 1f);
		
		updateSpinners(culledDelta);

		// Logo top sits higher in landscape, and its width swings between 0.58 and 0.82 of mindim
		// with sin(t).
		float logoYpos = game.height * 0.90f - 0.35f * game.mindim;
		if(engine.landscape){
			logoYpos = game.height * 0.99f - 0.35f * game.mindim;
		}
		
		float logoSize = 0.7f * game.mindim;
		logoSize += Math.sin(t) * game.mindim * 0.12f;

		batch.setColor(1f, 1f, 1f, alpha);
		// The logo is drawn on every platform except desktop.
		if(Gdx.app.getType() != Application.ApplicationType.Desktop){
			batch.draw(game.game.assetProvider.loadingLogo2,game.width * 0.5f - logoSize * 0.5f,logoYpos,logoSize,logoSize * ((float)game.game.assetProvider.loadingLogo2.getHeight()/(float)game.game.assetProvider.loadingLogo2.getWidth()));
		}
		
		int count = 0;
		for(Sprite s:spinners){
			s.setColor(getColor(count).r,getColor(count).g,getColor(count).b,spriteColor.a);
			s.draw(batch);
			count++;
		}
		
		// All text waits for the main font to exist.
		if(engine.game.assetProvider.fontMain  != null){
			loadingAlpha += culledDelta * 1.2f;
			dotDotAge += culledDelta * 2f;
			if(loadingAlpha > 1f){
				loadingAlpha = 1f;
			}
			engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, loadingAlpha * 0.8f);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);
			// dotDotAge modulo 4 picks zero to three dots, each phase lasting half a culled
			// second; for example 5.3 gives 1.3, so one dot.
			if(dotDotAge % 4f < 1f){
				loadingString = baseLoadingString + "";
			}
			else if(dotDotAge % 4f < 2f){
				loadingString = baseLoadingString + ".";
			}
			else if(dotDotAge % 4f < 3f){
				loadingString = baseLoadingString + "..";
			}
			else if(dotDotAge % 4f < 4f){
				loadingString = baseLoadingString + "...";
			}
			
			float fontPos = 0.4f * game.width;
			pctX = 0.1f * game.width;
			if(engine.landscape){
				pctX = 0.14f * game.width;
				fontPos = 0.46f * game.width;
			}
			
			// loadingY is assigned only in this branch, so after the third open the percentage
			// keeps the last value it got.
			if(openCount < 4){
				
				if(engine.landscape){
					loadingY = logoYpos - game.mindim * 0.02f;
					engine.game.assetProvider.fontMain.draw(batch, loadingString, fontPos, loadingY, engine.width * 0.8f, Align.topLeft, true);
				}
				else{
					loadingY = logoYpos - game.mindim * 0.15f;
					engine.game.assetProvider.fontMain.draw(batch, loadingString, fontPos, loadingY, engine.width * 0.8f, Align.topLeft, true);
				}
			}
			
			engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, loadingAlpha * 0.7f);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.9f);
			
			// the shown percentage never goes down; past 93 the connection error is shown instead
			float oldLoadingPct = loadingPct;
			
			// The base rate is 4 points per culled second, plus two oscillating terms of up to 12
			// each; a negative sum is undone by the clamp below. At 60 fps the culled delta is
			// about 0.0142, so the base adds about 0.057 per frame.
			double ret = culledDelta * 4f;
			
			ret += Math.cos(dotDotAge) * culledDelta * 12f;
			ret +=  (Math.sin((dotDotAge - 1.3f) * 2f) * culledDelta * 12f);
			
			loadingPct += ret;
			
			if(loadingPct < oldLoadingPct){
				loadingPct = oldLoadingPct;
			}
			
			// Above 93 the error text is shown in yellow at medium size; otherwise the whole
			// percent is shown in green at large size.
			if(loadingPct > 93){
				loadingPctString = connectionErrorString;
				engine.game.assetProvider.fontMain.setColor(1f, 1f, 0f, loadingAlpha * 1f);
				engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.7f);
			}
			else{
				loadingPctString = (int)loadingPct + "%";
				
				engine.game.assetProvider.fontMain.setColor(0f, 1f, 0f, loadingAlpha * 1f);
				engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge * 0.9f);
			}
			
			
			if(age > 0){
				engine.game.assetProvider.fontMain.draw(batch, loadingPctString, pctX, loadingY - engine.mindim * 0.07f, game.width * 0.8f, Align.center, true);	
			}
		}

		// The fade starts 5 culled seconds after the last reset and takes a third of a second: 5.2
		// gives an alpha of 0.6, and 5.34 or more gives 1.
		ageSinceLastReconnectPressed += culledDelta;
		if(ageSinceLastReconnectPressed > 5){
			reconnectAlpha = (ageSinceLastReconnectPressed - 5f) * 3f;
			if(reconnectAlpha > 1){
				reconnectAlpha = 1f;
			}
			if(forceReconnect != null){
				forceReconnect.renderWithAlpha(batch, culledDelta, reconnectAlpha);
				engine.game.assetProvider.fontMain.setColor(1f,1f,1f,reconnectAlpha);
				forceReconnect.renderText(batch,engine.game.assetProvider.fontMain,0.62f,engine.game.assetProvider.fontScaleXSmall);
			}
			if(serverCheck != null){
				serverCheck.renderWithAlpha(batch, culledDelta, reconnectAlpha);
				engine.game.assetProvider.fontMain.setColor(1f,1f,1f,reconnectAlpha);
				serverCheck.renderText(batch,engine.game.assetProvider.fontMain,0.62f,engine.game.assetProvider.fontScaleXSmall);
			}
			
			if(label1 != null){
				label1.render(batch, culledDelta, reconnectAlpha);
			}
			if(label2 != null){
				label2.render(batch, culledDelta, reconnectAlpha);
			}
			if(label3 != null){
				label3.render(batch, culledDelta, reconnectAlpha);
			}
		}
		
		
		
		
		batch.end();

		// Input is polled after the batch ends, with the same culled delta.
		updateInput(culledDelta);
	}

	/**
	 * Draws only the spinners, at full delta, without the logo, text or help controls.
	 */
	public void renderInterstitialWait(SpriteBatch batch,float delta){
		
		
		batch.begin();
		spinnerAlpha += delta * 4f;
		if(spinnerAlpha > 1){
			spinnerAlpha = 1f;
		}
		
		batch.setColor(Color.BLACK);
		
		batch.setColor(1f,1f,1f,spinnerAlpha);
		
		updateSpinners(delta);
		
		int count = 0;
		for(Sprite s:spinners){
			s.setColor(getColor(count).r,getColor(count).g,getColor(count).b,spriteColor.a);
			s.draw(batch);
			count++;
		}

		batch.end();
		
	}
	
	/**
	 * Dims the screen with the pane at 90% of overlayAlpha, then draws the spinners and the
	 * engine's overlay title and message, centred across the full width at 76% and 68% of the
	 * height.
	 */
	public void renderWaitingOverlay(SpriteBatch batch, float delta, float overlayAlpha){
		batch.begin();

		batch.setColor(0f, 0f, 0f, overlayAlpha * 0.9f);
		batch.draw(game.game.assetProvider.pane, 0f, 0f,game.width,game.height);
		
		updateSpinners(delta);
		
		int count = 0;
		for(Sprite s:spinners){
			
			s.setColor(getColor(count).r,getColor(count).g,getColor(count).b,spriteColor.a);
			s.draw(batch);
			count++;
		}
		
		if(game.game.assetProvider.fontMain != null){
			game.game.assetProvider.fontMain.setColor(1f,1f,1f,overlayAlpha);
			game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleSmall);
			float xpos = game.width * 0.0f;
			
			game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleLarge);
			game.game.assetProvider.fontMain.draw(batch, engine.getOverlayTitle(), xpos, game.height * 0.76f, game.width * 1.0f, Align.center, true);
			
			game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleXSmall);
			game.game.assetProvider.fontMain.draw(batch, engine.getOverlayMessage(), xpos, game.height * 0.68f, game.width * 1.0f, Align.center, true);
			
		}
		
		batch.end();
	}
	
	@Override
	public void updateInput(float delta){
		// A reconnect asks the connection manager, restarts the progress figure at 0 and hides the
		// help controls for another 5 culled seconds.
		if(forceReconnect != null && forceReconnect.checkInput()){
			SmartLog.log("LoginWaitGroup forceReconnect Pressed");
			engine.connectionManager.userRequestsReconnect();
			loadingPct = 0f;
			ageSinceLastReconnectPressed = 0f;
		}
		if(serverCheck != null && serverCheck.checkInput()){
			// Opens the fixed server status address through the action resolver.
			engine.actionResolver.goToLink(Constants.SERVER_STATUS_LINK);
		}
	}
	
	// moves each spinner around the centre, alternating direction by index
	public void updateSpinners(float delta){
		// age, alpha and the sprite fade all advance by whatever delta the caller passes, culled
		// or not.
		age += delta;
		
		alpha += delta;
		if(alpha > 1){
			alpha = 1f;
		}
		
		spriteColor.a += delta *0.85f;
		if(spriteColor.a > 1){
			spriteColor.a = 1f;
		}
		
		spinnerAlpha += delta * 4f;
		if(spinnerAlpha > 1){
			spinnerAlpha = 1f;
		}
		
		int count = 0;
		for(Sprite s:spinners){
			// Even indices reverse the x rotation and odd indices reverse the y rotation, so
			// neighbouring spinners turn opposite ways.
			int id = count % 2;
			float move = 1f;
			float move2 = 1f;
			if(id == 0){
				move = -1f;
			}
			if(id == 1){
				move2 = -1f;
			}
			
			// The first two spinners get a positive amplitude sign and every later one a negative
			// sign.
			float horizBias = -1f;
			if (count <= 1) {
				horizBias = 1f;
			}
			// The amplitude swings slowly, with a period of about 31.4 units of age; even indices
			// use a cosine with the phase moved by 0.2π.
			intensity = (float) Math.sin(age * 0.2f) * horizBias;
			if(id == 0){
				intensity = (float)Math.cos((age + Math.PI) * 0.2f) * horizBias;
			}
			float xRand =  rands.get(count);
			// The x offset is up to 0.07 mindim times the spinner's rand times the intensity; the
			// count * 19 term gives each index its own starting angle.
			s.setX(game.width * 0.5f - s.getWidth() * 0.5f + game.mindim * 0.07f * xRand * (float) Math.cos(((-2f * move) * age) + count * 19f) * intensity);
			
			intensity = (float) Math.sin(age * 0.2f) * horizBias;
			if(id == 0){
				intensity = (float)Math.sin((age + Math.PI) * 0.2f) * horizBias;
			}
			
			// y reads rands in reverse, so index 0 pairs with the last factor, which decouples its
			// x and y radii.
			float yRand =  rands.get(rands.size()-1-count);
			
			// The orbit is centred at 40% of the height, not the 46% used in init, with a y
			// amplitude of 0.04 mindim.
			s.setY(game.height * 0.4f - s.getHeight() * 0.5f + game.mindim * 0.04f * yRand * (float) Math.sin(((-2f * move2) * age) + count * 19f) * intensity);
			count++;
		}
	}
}
