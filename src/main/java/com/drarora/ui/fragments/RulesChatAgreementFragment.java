/*
 * A popup that makes the user tick six rule checkboxes before agreeing to the chat terms. init
 * creates every label and button with 1x1 placeholder geometry, and open later sizes and places
 * them inside currentBounds, which comes from the screen size. Because open and render use the
 * widgets init creates, init must run first. render draws everything in one SpriteBatch pass on
 * top of the base popup. updateInput handles the close button, the agree button, the terms link
 * and the checkbox toggles, and every close, including the one after agreeing, clears the wall
 * manager's three submit-request flags.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class RulesChatAgreementFragment extends PopupFragmentBase {
	/**
	 * Agree button; it only records agreement when all six check flags below are true.
	 */
	Button yep;
	Button close;
	Label theseAreTheRules;
	Label dontBreakRules;
	Button checkExplicit;
	Button checkRude;
	Button checkUnderage;
	Button checkSpam;
	Button checkIndecent;
	Button checkTerms;
	
	/**
	 * Tap target laid over the terms row that opens the terms web page; it gets its size in open
	 * and is tested for taps in updateInput.
	 */
	Button linkTerms;
	
	/**
	 * Each flag mirrors its checkbox texture: true goes with checkYes and false with checkNo. Only
	 * updateInput changes them, and this class never resets them after construction, so ticks
	 * survive closing and reopening the same instance.
	 */
	boolean explicitChecked = false;
	boolean rudeChecked = false;
	boolean underageChecked = false;
	boolean spamChecked = false;
	boolean indecentChecked = false;
	boolean termsChecked = false;
	
	/**
	 * Localized rule texts, read once in init and drawn in render to the left of their checkboxes.
	 */
	String noSexString;
	String noRudeString;
	String noUnderageString;
	String noSpamString;
	String noIndecentString;
	String termsString;
	
	public RulesChatAgreementFragment(EngineController engineController, EngineController.FragmentStateType type) {
		super(engineController, type);
	}
	
	@Override
	public void close() {
		// The superclass close runs first, then the three submit requests are dropped, whether the
		// popup was closed with the X or after agreeing.
		super.close();
			
		engine.wallManager.replySubmitRequested = false;
		engine.wallManager.postSubmitRequested = false;
		engine.wallManager.threadSubmitRequested = false;
	}

	@Override
	public void init() {
		// Widgets are built here with size 1x1 at the origin; their real geometry is set each time
		// open runs.
		super.init();
		
		noSexString = engine.languageManager.getLang("POPUP_WARNING_SEX");
		noRudeString = engine.languageManager.getLang("POPUP_WARNING_RUDE");
		noUnderageString = engine.languageManager.getLang("POPUP_WARNING_UNDERAGE");
		noSpamString = engine.languageManager.getLang("POPUP_WARNING_SPAM");
		noIndecentString = engine.languageManager.getLang("POPUP_WARNING_INDECENT");
		termsString = engine.languageManager.getLang("TERMS_OF_USE");
		
		theseAreTheRules = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.69f);
		theseAreTheRules.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		theseAreTheRules.setColor(Color.WHITE);
		theseAreTheRules.setSingleLine(false);
		theseAreTheRules.setAlign(Align.center);
		theseAreTheRules.setContent(engine.languageManager.getLang("POPUP_CONTENT_CONDITIONS_CHAT"));
		
		dontBreakRules = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f);
		dontBreakRules.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		dontBreakRules.setColor(Color.WHITE);
		dontBreakRules.setSingleLine(false);
		dontBreakRules.setAlign(Align.center);
		dontBreakRules.setContent(engine.languageManager.getLang("POPUP_CONTENT_WARNING"));
		
		yep = new Button(engine, 0, 0, 1, 1, false);
		yep.setTexture(engine.game.assetProvider.buttonShaded);
		yep.setColor(Colors.get("buttonBlue"));
		yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		yep.setWobbleReact(true);
		yep.setTextAlignment(Align.center);
		yep.setLabel(engine.languageManager.getLang("POPUP_AGREE"));
		yep.setSound(engine.game.assetProvider.buttonSound);

		linkTerms = new Button(engine, 0, 0, 1, 1, false);
		linkTerms.setTexture(engine.game.assetProvider.buttonShaded);
		linkTerms.setColor(Colors.get("buttonBlue"));
		linkTerms.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		linkTerms.setWobbleReact(true);
		linkTerms.setSound(engine.game.assetProvider.buttonSound);
		
		close = new Button(engine, 0, 0, 1, 1, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1, 1, 1, 1));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
		
		// Every checkbox starts with the checkNo texture to match its flag's initial false value,
		// and it gets an empty label so it draws no text.
		checkExplicit = new Button(engine, 0, 0, 1, 1, false);
		checkExplicit.setTexture(engine.game.assetProvider.checkNo);
		checkExplicit.setColor(new Color(0.9f, 0.9f, 0.9f, 1));
		checkExplicit.setWobbleReact(true);
		checkExplicit.setLabel("");
		checkExplicit.setSound(engine.game.assetProvider.buttonSound);
		
		checkRude = new Button(engine, 0, 0, 1, 1, false);
		checkRude.setTexture(engine.game.assetProvider.checkNo);
		checkRude.setColor(new Color(0.9f, 0.9f, 0.9f, 1));
		checkRude.setWobbleReact(true);
		checkRude.setLabel("");
		checkRude.setSound(engine.game.assetProvider.buttonSound);
		
		checkUnderage = new Button(engine, 0, 0, 1, 1, false);
		checkUnderage.setTexture(engine.game.assetProvider.checkNo);
		checkUnderage.setColor(new Color(0.9f, 0.9f, 0.9f, 1));
		checkUnderage.setWobbleReact(true);
		checkUnderage.setLabel("");
		checkUnderage.setSound(engine.game.assetProvider.buttonSound);
		
		checkSpam = new Button(engine, 0, 0, 1, 1, false);
		checkSpam.setTexture(engine.game.assetProvider.checkNo);
		checkSpam.setColor(new Color(0.9f, 0.9f, 0.9f, 1));
		checkSpam.setWobbleReact(true);
		checkSpam.setLabel("");
		checkSpam.setSound(engine.game.assetProvider.buttonSound);
		
		checkIndecent = new Button(engine, 0, 0, 1, 1, false);
		checkIndecent.setTexture(engine.game.assetProvider.checkNo);
		checkIndecent.setColor(new Color(0.9f, 0.9f, 0.9f, 1));
		checkIndecent.setWobbleReact(true);
		checkIndecent.setLabel("");
		checkIndecent.setSound(engine.game.assetProvider.buttonSound);
		
		checkTerms = new Button(engine, 0, 0, 1, 1, false);
		checkTerms.setTexture(engine.game.assetProvider.checkNo);
		checkTerms.setColor(new Color(0.9f, 0.9f, 0.9f, 1));
		checkTerms.setWobbleReact(true);
		checkTerms.setLabel("");
		checkTerms.setSound(engine.game.assetProvider.buttonSound);
	}

	@Override
	public void open(boolean forceOpen) {
		super.open(forceOpen);
		
		// Both sizes come from mindim so the boxes stay square on any screen; with mindim 1080,
		// closeSize is about 84.2 and checkSize is 54.
		float closeSize = engine.mindim * 0.078f;
		float checkSize = engine.mindim * 0.05f;
		
		// The title text is reloaded on every open, so a title set through setNewTitle lasts only
		// until the next open.
		theseAreTheRules.setContent(engine.languageManager.getLang("POPUP_CONTENT_CONDITIONS_CHAT"));
		
		// The popup sits at x 5% and y 20% of the screen and is 90% wide and 65% tall; on a
		// 1920x1080 screen that gives (96, 216, 1728, 702).
		currentBounds.set(
				engine.width * 0.05f,
				engine.height * 0.20f,
				engine.width * 0.90f,
				engine.height * 0.65f);
		
		// The agree button is centered: its left edge at 30% plus half of its 40% width puts its
		// middle at 50%. Its bottom sits 6% above the popup's bottom edge.
		yep.set(currentBounds.x + currentBounds.width * 0.30f,
				currentBounds.y + currentBounds.height * 0.06f,
				currentBounds.width * 0.4f,
				engine.mindim * 0.1f,
				false);

		// The close button hugs the top-right corner, inset by closeSize, and is drawn at 90% of
		// closeSize.
		close.set(currentBounds.x + currentBounds.width * 1.0f - closeSize,
				currentBounds.y + currentBounds.height * 1.0f - closeSize * 0.95f,
				closeSize * 0.9f,
				closeSize * 0.9f,
				true);
		
		// The checkboxes form a column at 70% of the width, stepping down 9% of the height per row
		// from 76% to 31%; with a popup height of 702 each step is about 63 pixels.
		checkExplicit.set(currentBounds.x + currentBounds.width * 0.7f, currentBounds.y + currentBounds.height * 0.76f, checkSize, checkSize, true);
		checkRude.set(currentBounds.x + currentBounds.width * 0.7f, currentBounds.y + currentBounds.height * 0.67f, checkSize, checkSize, true);
		checkUnderage.set(currentBounds.x + currentBounds.width * 0.7f, currentBounds.y + currentBounds.height * 0.58f, checkSize, checkSize, true);
		checkSpam.set(currentBounds.x + currentBounds.width * 0.7f, currentBounds.y + currentBounds.height * 0.49f, checkSize, checkSize, true);
		checkIndecent.set(currentBounds.x + currentBounds.width * 0.7f, currentBounds.y + currentBounds.height * 0.40f, checkSize, checkSize, true);
		checkTerms.set(currentBounds.x + currentBounds.width * 0.7f, currentBounds.y + currentBounds.height * 0.31f, checkSize, checkSize, true);
		
		// This reads checkTerms.drawBounds, so it must follow the checkTerms.set call. The area
		// covers 20% to 65% of the width, starts 0.2 checkSize below the box and is 1.3 checkSize
		// tall, so it reaches 0.1 checkSize above the box.
		linkTerms.set(currentBounds.x + currentBounds.width * 0.2f,
				checkTerms.drawBounds.y - checkSize * 0.2f,
				currentBounds.width * 0.45f,
				checkSize * 1.3f);
		
		// The title fills the band from 81% to 94% of the height, and the warning below fills 15%
		// to 27%, just above the agree button.
		theseAreTheRules.setSize(currentBounds.width * 0.8f, currentBounds.height * 0.13f);
		theseAreTheRules.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.81f);
		dontBreakRules.setSize(currentBounds.width * 0.8f, currentBounds.height * 0.12f);
		dontBreakRules.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.15f);
		
		close.setWobbleReact(true);
		
		yep.updateLabelPosition();
		yep.setWobbleReact(true);
		
		// The keyboard is hidden so it cannot cover the popup.
		Gdx.input.setOnscreenKeyboardVisible(false);
	}

	@Override
	public void preload() {
		super.preload();
	}
	
	@Override
	public void render(SpriteBatch sb, float delta) {
		// The base popup draws first; this fragment then opens its own batch pass on top.
		super.render(sb, delta);
		
		sb.begin();
		sb.setColor(1, 1, 1, 0.7f);
		sb.setColor(1, 1, 1, 0.7f);
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		// The shared font is set to white and the small scale before anything in this pass is
		// drawn.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		
		// button
		yep.render(sb, delta);
		yep.renderTextLabel(sb, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium, 1, delta);
		
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

		checkExplicit.render(sb, delta);
		checkRude.render(sb, delta);
		checkUnderage.render(sb, delta);
		checkSpam.render(sb, delta);
		checkIndecent.render(sb, delta);
		checkTerms.render(sb, delta);
		
		theseAreTheRules.render(sb, delta, 1f);
		dontBreakRules.render(sb, delta, 1f);
		
		// Each rule text is right-aligned in a box 65% wide that starts at the popup's left edge,
		// so it ends just short of the checkbox column at 70%. Its baseline sits at 70% of its
		// box's height.
		float fitWidth = currentBounds.width * 0.65f;
		
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		engine.game.assetProvider.fontMain.draw(sb, noSexString, currentBounds.x, checkExplicit.bounds.y + checkExplicit.bounds.height * 0.7f, fitWidth, Align.right, true);
		engine.game.assetProvider.fontMain.draw(sb, noRudeString, currentBounds.x, checkRude.bounds.y + checkRude.bounds.height * 0.7f, fitWidth, Align.right, true);
		engine.game.assetProvider.fontMain.draw(sb, noUnderageString, currentBounds.x, checkUnderage.bounds.y + checkUnderage.bounds.height * 0.7f, fitWidth, Align.right, true);
		engine.game.assetProvider.fontMain.draw(sb, noSpamString, currentBounds.x, checkSpam.bounds.y + checkSpam.bounds.height * 0.7f, fitWidth, Align.right, true);
		engine.game.assetProvider.fontMain.draw(sb, noIndecentString, currentBounds.x, checkIndecent.bounds.y + checkIndecent.bounds.height * 0.7f, fitWidth, Align.right, true);
		// The terms row is drawn in light blue; white is set again afterwards because the font is
		// shared.
		engine.game.assetProvider.fontMain.setColor(0.5f, 0.5f, 1f, 1);
		engine.game.assetProvider.fontMain.draw(sb, termsString, currentBounds.x, checkTerms.bounds.y + checkTerms.bounds.height * 0.7f, fitWidth, Align.right, true);

		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		
		// close button last
		close.render(sb, delta);
		
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		// On exit the shared font is left white at the extra-large scale, and later users of
		// fontMain see that state.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
		
		sb.end();
	}
	
	/**
	 * Replaces the title text until the next open reloads it.
	 */
	public void setNewTitle(String title) {
		theseAreTheRules.setContent(title);
	}
	
	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		
		boolean canInput = true;
		
		// The close button is checked first with the wide hit test, and the early return keeps a
		// closing popup from handling other taps in the same frame.
		if (close.checkInputWide()) {
			close();
			canInput = false;
		}
		
		if (!canInput) {
			return;
		}
		
		if (canInput) {
			if (yep.checkInput()) {
				// All six boxes decide whether the alert shows. If any box is not ticked, the
				// agree tap shows the alert.
				if (explicitChecked && rudeChecked && underageChecked && spamChecked && indecentChecked && termsChecked) {
					if (termsChecked) {
						// Agreement path: the chat-terms preference is toggled, the game is
						// notified, and the popup closes, which also clears the submit flags.
						engine.userPrefs.toggleSetting(PrefType.AGREED_TO_CHAT_TERMS);
						this.engine.game.onUserAgreedToChatTerms();
						close();
					}
				}
				else {
					// Any unticked box leaves the popup open and shows a localized alert instead.
					engine.alertManager.alert(engine.languageManager.getLang("POPUP_WARNING_CONDITIONS_AGREE"));
				}
			}
		}
		
		// The link is still checked after an agree tap in the same frame, because canInput is not
		// cleared on that path.
		if (linkTerms.checkInput()) {
			engine.actionResolver.goToLink("https://web.appmaker.example/Terms-of-Use/");
		}
		
		if (canInput) {
			// Each checkbox uses the wide hit test, and a tap flips its flag and texture together
			// so they never disagree; two taps return a box to unticked.
			if (checkExplicit.checkInputWide()) {
				if (!explicitChecked) {
					checkExplicit.setTexture(engine.game.assetProvider.checkYes);
					explicitChecked = true;
				}
				else {
					checkExplicit.setTexture(engine.game.assetProvider.checkNo);
					explicitChecked = false;
				}
			}
			
			if (checkRude.checkInputWide()) {
				if (!rudeChecked) {
					checkRude.setTexture(engine.game.assetProvider.checkYes);
					rudeChecked = true;
				}
				else {
					checkRude.setTexture(engine.game.assetProvider.checkNo);
					rudeChecked = false;
				}
			}
			
			if (checkUnderage.checkInputWide()) {
				if (!underageChecked) {
					checkUnderage.setTexture(engine.game.assetProvider.checkYes);
					underageChecked = true;
				}
				else {
					checkUnderage.setTexture(engine.game.assetProvider.checkNo);
					underageChecked = false;
				}
			}
			
			if (checkSpam.checkInputWide()) {
				if (!spamChecked) {
					checkSpam.setTexture(engine.game.assetProvider.checkYes);
					spamChecked = true;
				}
				else {
					checkSpam.setTexture(engine.game.assetProvider.checkNo);
					spamChecked = false;
				}
			}
			
			if (checkIndecent.checkInputWide()) {
				if (!indecentChecked) {
					checkIndecent.setTexture(engine.game.assetProvider.checkYes);
					indecentChecked = true;
				}
				else {
					checkIndecent.setTexture(engine.game.assetProvider.checkNo);
					indecentChecked = false;
				}
			}
			
			if (checkTerms.checkInputWide()) {
				if (!termsChecked) {
					checkTerms.setTexture(engine.game.assetProvider.checkYes);
					termsChecked = true;
				}
				else {
					checkTerms.setTexture(engine.game.assetProvider.checkNo);
					termsChecked = false;
				}
			}
		}
	}
}
