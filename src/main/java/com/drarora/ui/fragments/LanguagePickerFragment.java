/*
 * A full-screen popup that lets the user pick English or the single alternative language supplied
 * by the language manager, then confirm with a continue button. init builds the buttons and loads
 * the localized strings through resetLang. open positions everything relative to currentBounds and
 * sets the language labels. render draws the buttons and then the wrapped title and config text.
 * updateInput acts on at most one button per frame: a language button applies that language at
 * once and reloads the strings, while continue closes the popup and persists the choice.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.LanguageManager;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

public class LanguagePickerFragment extends PopupFragmentBase {
	public LanguagePickerFragment(EngineController engine, EngineController.FragmentStateType stateType) {
		super(engine, stateType);
	}

	/**
	 * The two language buttons act as a radio pair: updateInput sets one depressed and the other
	 * released whenever either is pressed.
	 */
	Button englishButton;
	Button otherLangButton;
	Button continueButton;
	Button close;

	/**
	 * Like exitString, this holds localized text that resetLang reloads; exitString is drawn as
	 * the large heading at 72% height and configString as small text at 35% height.
	 */
	String configString;


	Color whiteButtonColor;
	Color greyButtonColor;

	String exitString;

	@Override
	public void init() {
		super.init();


		// Language buttons use the grey colour while released and white while depressed, so the
		// selected language shows white.
		whiteButtonColor = new Color(1,1,1,1);
		greyButtonColor = new Color(0.55f,0.55f,0.55f,1);

		englishButton = new Button(engine, 0,0,1,1, false);
		englishButton.setTexture(engine.game.assetProvider.button);
		englishButton.setColor(greyButtonColor);
		englishButton.setColorDepressed(whiteButtonColor);

		englishButton.setWobbleReact(true);

		englishButton.setTextAlignment(Align.center);

		englishButton.setSound(engine.game.assetProvider.buttonSound);

		englishButton.setFontColor(Color.WHITE);

		// Set down to start
		englishButton.setTogglable(true);
		// This sets the depressed flag directly so English shows as selected when the popup is
		// built; open never changes it, so the pair keeps whatever state the last press left.
		englishButton.depressed = true;

		otherLangButton = new Button(engine, 0,0,1,1, false);
		otherLangButton.setTexture(engine.game.assetProvider.button);
		otherLangButton.setColor(greyButtonColor);
		otherLangButton.setColorDepressed(whiteButtonColor);

		otherLangButton.setWobbleReact(true);

		otherLangButton.setTextAlignment(Align.center);

		otherLangButton.setSound(engine.game.assetProvider.buttonSound);

		otherLangButton.setFontColor(Color.WHITE);

		otherLangButton.setTogglable(true);

		continueButton = new Button(engine, 0,0,1,1, false);
		continueButton.setTexture(engine.game.assetProvider.button);
		continueButton.setColor(new Color(0,0.7f,0,1));
		continueButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		continueButton.setWobbleReact(true);
		continueButton.setTextAlignment(Align.center);
		continueButton.setSound(engine.game.assetProvider.buttonSound);


		close = new Button(engine, 0,0,1,1, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1,1,1,1));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);


		background = engine.game.assetProvider.pane;
		setBgColor(new Color(0,0,0,0.45f));

		// This must come after continueButton is created, because resetLang sets its label.
		resetLang();
	}

	/**
	 * Reads the three strings in the currently applied language; it is called from init and after
	 * each language press, so the text follows the language just chosen.
	 */
	private void resetLang() {
		exitString = engine.languageManager.getLang("POPUP_PICK_LANGUAGE");
		configString = engine.languageManager.getLang("POPUP_PICK_LANGUAGE_CONFIG");
		continueButton.setLabel(engine.languageManager.getLang("POPUP_PICK_LANGUAGE_CONTINUE"));
	}

	@Override
	public void close() {
		super.close();
	}

	@Override
	public void preload() {
		super.preload();
	}

	@Override
	public void open(boolean forceOpen) {
		super.open(forceOpen);
		float iconDim;
		// Example: with a mindim of 1000 the icon size is 78, so the close button is 70.2 square,
		// inset 78 from the right edge and 74.1 from the top.
		iconDim = engine.mindim*0.078f;

		// Both branches give the same layout: bounds span the full width and 99.9% of the height.
		if (engine.landscape) {
			currentBounds.set(0,0, engine.width, engine.height*0.999f);
			// The language buttons sit side by side at 53% height, each 37% wide, starting at 10%
			// and 53%: that leaves a 6% gap (10+37=47) and a 10% right margin (53+37=90); continue
			// is 60% wide from 20%, so it is centred.
			englishButton.set(currentBounds.x+currentBounds.width*0.10f, currentBounds.y + currentBounds.height * (0.53f), currentBounds.width * 0.37f, engine.mindim * 0.14f, false);
			otherLangButton.set(currentBounds.x+currentBounds.width*0.53f, currentBounds.y + currentBounds.height * (0.53f), currentBounds.width * 0.37f, engine.mindim * 0.14f, false);
			continueButton.set(currentBounds.x+currentBounds.width*0.20f, currentBounds.y + currentBounds.height * (0.37f), currentBounds.width * 0.6f, engine.mindim * 0.14f, false);
			close.set(currentBounds.x+currentBounds.width*1.0f-iconDim, currentBounds.y + currentBounds.height 	* 1.0f 	-iconDim*0.95f, iconDim*0.9f, iconDim*0.9f, true);

		}
		else {
			currentBounds.set(0,0, engine.width, engine.height*0.999f);
			englishButton.set(currentBounds.x+currentBounds.width*0.10f, currentBounds.y + currentBounds.height * (0.53f), currentBounds.width * 0.37f, engine.mindim * 0.14f, false);
			otherLangButton.set(currentBounds.x+currentBounds.width*0.53f, currentBounds.y + currentBounds.height * (0.53f), currentBounds.width * 0.37f, engine.mindim * 0.14f, false);
			continueButton.set(currentBounds.x+currentBounds.width*0.20f, currentBounds.y + currentBounds.height * (0.37f), currentBounds.width * 0.6f, engine.mindim * 0.14f, false);
			close.set(currentBounds.x+currentBounds.width*1.0f-iconDim, currentBounds.y + currentBounds.height 	* 1.0f 	-iconDim*0.95f, iconDim*0.9f, iconDim*0.9f, true);
		}

		// Both labels use getSelfName, which is the name each language gives itself, and they are
		// refreshed on every open.
		otherLangButton.setLabel(engine.languageManager.getOverlayAlternativeLanguage().getSelfName());
		englishButton.setLabel(LanguageManager.Language.ENGLISH.getSelfName());

		close.setWobbleReact(true);
		englishButton.setWobbleReact(true);
		otherLangButton.setWobbleReact(true);
		showCrescent = false;
	}

	@Override
	public void render(SpriteBatch batch, float renderDelta) {
		super.render(batch, renderDelta);

		// A 15% inset on each side makes the heading and config text wrap within the middle 70% of
		// the width.
		float inset = currentBounds.width * 0.15f;
		float accFontScale = 0.64f;

		float fontColorClamp = 0.7f;
		batch.begin();
		batch.setColor(1,1,1,fontColorClamp);

		// English

		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

		// A depressed button is tinted white, so its text is drawn black for contrast; a released
		// grey button gets white text.
		if (englishButton.depressed) {
			engine.game.assetProvider.fontMain.setColor(0.0f, 0.0f, 0.0f, 1.0f);
		}
		else {
			engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		}
		englishButton.render(batch, renderDelta);
		englishButton.renderText(batch, engine.game.assetProvider.fontMain, accFontScale, engine.game.assetProvider.fontScaleLarge);

		// Alt Lang
		if (otherLangButton.depressed) {
			engine.game.assetProvider.fontMain.setColor(0.0f, 0.0f, 0.0f, 1.0f);
		}
		else {
			engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		}
		otherLangButton.render(batch, renderDelta);
		otherLangButton.renderText(batch, engine.game.assetProvider.fontMain, accFontScale, engine.game.assetProvider.fontScaleLarge);

		// Continue
		engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		continueButton.render(batch, renderDelta);
		continueButton.renderText(batch, engine.game.assetProvider.fontMain, accFontScale, engine.game.assetProvider.fontScaleLarge);



		engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);

		engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);

		// The font is shared, so its scale is set before each draw: XLarge for the heading and
		// XXSmall for the config line, each wrapped and centred.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
		engine.game.assetProvider.fontMain.draw(batch, exitString, currentBounds.x+inset, currentBounds.y+currentBounds.height*0.72f, currentBounds.width-inset*2, Align.center, true);

		engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);

		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
		engine.game.assetProvider.fontMain.draw(batch, configString, currentBounds.x+inset, currentBounds.y+currentBounds.height*0.35f, currentBounds.width-inset*2, Align.center, true);



		batch.end();
	}

	@Override
	public void updateInput(float deltaTime) {
		super.updateInput(deltaTime);

		// Once a language button has handled a press, the method returns, so continue cannot fire
		// in the same frame.
		boolean proceed = true;

		if (englishButton.checkInput()) {
			proceed = false;
			otherLangButton.depressed = false;
			englishButton.depressed = true;
			// The language is applied at once but only saved when continue is pressed.
			engine.languageManager.onUserSetsLang(LanguageManager.Language.ENGLISH);
			resetLang();
		}

		if (!proceed) {
			return;
		}


		if (otherLangButton.checkInput()) {
			proceed = false;
			otherLangButton.depressed = true;
			englishButton.depressed = false;
			engine.languageManager.onUserSetsLang(engine.languageManager.getOverlayAlternativeLanguage());
			resetLang();
		}

		if (!proceed) {
			return;
		}

		// Continue closes the popup and then persists whichever language is currently applied.
		if (continueButton.checkInput()) {
			close();
			engine.languageManager.persistCurrentLang();
		}

	}
}
