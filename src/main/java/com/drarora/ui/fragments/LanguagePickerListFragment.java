/*
 * A popup that lists every supported language as a labelled checkbox in two columns, with a save
 * button and a close X. init builds one label and one checkbox per language in the order of
 * languages, so index i links all three lists. open lays out the rows, finds the index of the
 * current language and records it as the language to restore. Checking a box applies that language
 * immediately. Save persists it and shows an alert, while the close button or back press reverts
 * to the recorded language before closing.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.LanguageManager;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

public class LanguagePickerListFragment extends PopupFragmentBase {

	public LanguagePickerListFragment(EngineController engine, EngineController.FragmentStateType stateType) {
		super(engine, stateType);
	}

	Button yep;
	Button close;

	/**
	 * languages, langLabels and langCheckboxes are parallel lists, with the same index for the
	 * same language.
	 */
	List<LanguageManager.Language> languages;

	List<Label> langLabels;
	List<Button> langCheckboxes;

	/**
	 * Index into languages: open sets it by matching the current language, a checkbox press sets
	 * it in updateInput, and updateCheckboxes reads it; it keeps its previous value, 0 at first,
	 * if nothing matches.
	 */
	int currentlySelectedIndex;

	/**
	 * The language to restore when the user backs out; it is taken from currentlySelectedIndex
	 * while opening.
	 */
	LanguageManager.Language languageAtOpen;
	Label titleLabel;


	@Override
	public void init() {
		super.init();

		languages = engine.languageManager.getSupportedLanguages();
		langLabels = new ArrayList<Label>();
		langCheckboxes = new ArrayList<Button>();

		// titleLabel
		titleLabel = new Label(engine,engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium*0.99f);
		titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
		titleLabel.setColor(Color.WHITE);
		titleLabel.setSingleLine(false);
		titleLabel.setAlign(Align.center);
		titleLabel.setContent(engine.languageManager.getLang("POPUP_PICK_LANGUAGE"));

		// buttons
		yep = new Button(engine, 0,0,1,1, false);
		yep.setTexture(engine.game.assetProvider.buttonShaded);
		yep.setColor(Colors.get("buttonBlue"));
		yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		yep.setWobbleReact(true);
		yep.setTextAlignment(Align.center);
		yep.setLabel(engine.languageManager.getLang("GENERAL_SAVE"));
		yep.setSound(engine.game.assetProvider.buttonSound);


		close = new Button(engine, 0,0,1,1, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1,1,1,1));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);

		// Every checkbox starts unchecked with an empty label; its language name goes in the
		// right-aligned label next to it.
		for (LanguageManager.Language lang : languages) {
			Button langBox = new Button(engine, 0,0,1,1, false);
			langBox.setTexture(engine.game.assetProvider.checkNo);
			langBox.setColor(new Color(0.9f,0.9f,0.9f,1));
			langBox.setWobbleReact(true);
			langBox.setLabel("");
			langBox.setSound(engine.game.assetProvider.buttonSound);


			Label langLabel = new Label(engine,engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium*0.99f);
			langLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
			langLabel.setColor(Color.WHITE);
			langLabel.setSingleLine(false);
			langLabel.setAlign(Align.right);
			langLabel.setCenterVertically(true);
			langLabel.setContent(lang.getSelfName());
			langLabels.add(langLabel);
			langCheckboxes.add(langBox);
		}


	}

	/**
	 * Clears every box, then checks the selected one; with an empty language list the get call
	 * would throw.
	 */
	private void updateCheckboxes() {
		for (Button langBox : langCheckboxes) {
			langBox.setTexture(engine.game.assetProvider.checkNo);
		}
		langCheckboxes.get(currentlySelectedIndex).setTexture(engine.game.assetProvider.checkYes);
	}

	@Override
	public boolean onBackPressed() {
		// The language is reverted before the base handles the back press, so an unsaved choice is
		// dropped.
		cancelLangChanges();
		return super.onBackPressed();
	}

	/**
	 * onUserSetsLang is only called when the applied language differs from the one at open.
	 */
	private void cancelLangChanges() {
		if (engine.languageManager.getCurrentLanguage() != languageAtOpen) {
			engine.languageManager.onUserSetsLang(languageAtOpen);
		}
	}

	@Override
	public void open(boolean forceOpen) {
		super.open(forceOpen);
		float iconDim;
		iconDim = engine.mindim*0.078f;

		float checkboxDimension;
		checkboxDimension = engine.mindim * 0.050f;

		// The panel is 90% by 58% of the screen, offset 5% and 22%, so it is centred horizontally
		// with 22% below it and 20% above.
		currentBounds.set(0.05f*engine.width,0.22f*engine.height,engine.width*0.90f,engine.height*0.58f);

		yep.set(currentBounds.x+currentBounds.width*0.30f, currentBounds.y + currentBounds.height * (0.07f), currentBounds.width * 0.40f, engine.mindim * 0.10f, false);


		close.set(currentBounds.x+currentBounds.width*1.0f-iconDim, currentBounds.y + currentBounds.height 	* 1.0f 	-iconDim*0.95f, iconDim*0.9f, iconDim*0.9f, true);

		float currentDrawPlace = currentBounds.y + currentBounds.height * (0.6f);
		// Rows share 45% of the panel height across half the language count; with 6 languages
		// there are 3 rows, each 15% high.
		float rowHeight = (currentBounds.height * 0.45f) / ((float)languages.size()/2.0f);

		int i = 0;
		for (LanguageManager.Language lang : languages) {
			float langColumnSelector;
			// Even indices go to the left column with the checkbox at 43% width, odd ones to the
			// right at 89%; each right-aligned label is 35% wide and ends 5% of that width before
			// its checkbox.
			if (i % 2 == 1) {
				langColumnSelector = currentBounds.x+currentBounds.width*0.89f;
			}
			else {
				langColumnSelector = currentBounds.x+currentBounds.width*0.43f;
			}
			float rowWidth = currentBounds.width * 0.35f;
			langLabels.get(i).setPosition(langColumnSelector-rowWidth*1.05f, currentDrawPlace);
			langLabels.get(i).setSize(rowWidth, rowHeight*1.0f);

			Button langBox = langCheckboxes.get(i);
			// The checkbox is vertically centred in its row.
			langBox.set(langColumnSelector, currentDrawPlace+rowHeight*0.5f-checkboxDimension*0.5f, checkboxDimension,checkboxDimension, true);
			langBox.setWobbleReact(true);

			if (lang == engine.languageManager.getCurrentLanguage()) {
				currentlySelectedIndex = i;
			}

			// The row only moves down after an odd index, so each pair shares a row, starting from
			// 60% of the panel height.
			if (i % 2 == 1) {
				currentDrawPlace -= rowHeight;
			}

			i++;
		}

		titleLabel.setSize(currentBounds.width*0.8f,currentBounds.height*0.13f);
		titleLabel.setPosition(currentBounds.x+currentBounds.width*0.1f, currentBounds.y+currentBounds.height*0.77f);


		close.setWobbleReact(true);
		yep.setWobbleReact(true);

		// The restore target is recorded only while the base reports opening, so later open calls
		// keep the original value.
		if (opening) {
			languageAtOpen = languages.get(currentlySelectedIndex);
		}

		updateCheckboxes();
	}

	@Override
	public void render(SpriteBatch batch, float renderDelta) {
		super.render(batch, renderDelta);

		batch.begin();
		batch.setColor(1,1,1,0.7f);

		batch.setColor(1,1,1,0.7f);
		engine.game.assetProvider.fontMain.setColor(1,1,1,1);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		yep.render(batch, renderDelta);

		yep.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium*0.8f,1.0f, renderDelta);

		engine.game.assetProvider.fontMain.setColor(1,1,1,1);
		for (Button langBox : langCheckboxes) {
			langBox.render(batch, renderDelta);
		}

		engine.game.assetProvider.fontMain.setColor(1,1,1,1);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		for (Label lang : langLabels) {
			lang.render(batch, renderDelta, 1.0f);
		}

		titleLabel.render(batch, renderDelta, 1.0f);

		float drawWidth = currentBounds.width;

		close.render(batch, renderDelta);

		engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);


		batch.end();
	}

	@Override
	public void updateInput(float deltaTime) {
		super.updateInput(deltaTime);

		boolean proceed = true;
		// Close reverts any unsaved change, logs the two languages and returns without checking
		// the other buttons.
		if (close.checkInputWide()) {
			proceed = false;
			SmartLog.log("LangPicker close button pressed");
			SmartLog.log("current lang: " + engine.languageManager.getCurrentLanguage().name());
			SmartLog.log("orig lang: " + languageAtOpen.name());
			cancelLangChanges();
			close();
		}
		if (!proceed) return;


		int i = 0;
		int selectedIndex = -1;
		// Every box is checked; if several report a press in the same frame, the last one wins.
		for (Button langBox : langCheckboxes) {
			if (langBox.checkInputWide(3.0f, 1.4f)) {
				selectedIndex = i;
			}
			i++;
		}

		if (selectedIndex > -1) {
			currentlySelectedIndex = selectedIndex;
			// The chosen language is applied at once so the popup can preview it; it is not saved
			// until the save button is pressed.
			engine.languageManager.onUserSetsLang(languages.get(selectedIndex));
			updateCheckboxes();
		}

		if (!proceed) return;

		// Save persists the applied language, shows an alert whose text is already in that
		// language, then closes.
		if (yep.checkInput()) {
			engine.languageManager.persistCurrentLang();
			engine.alertManager.alert(engine.languageManager.getLang("ALERT_LANGUAGE_UPDATED"));
			close();
		}
	}
}
