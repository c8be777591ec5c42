/*
 * A popup for choosing a global mute length in days and hours, typing a comment, and sending a
 * mute for engine.state.focusUser through netManager. init creates the comment field, labels and
 * buttons at placeholder sizes. open lays them out inside currentBounds for the current
 * orientation and resets the duration to 0 days and 3 hours. render draws everything inside one
 * batch. updateInput handles close, the four stepper buttons and submit. dayCount and hourCount
 * are shared by open, updateTimeLabel and updateInput. They stay within 0..10 and 0..24 and are
 * combined as 24 * days + hours on submit.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class MuteModFragment extends PopupFragmentBase {
	Button close;
	
	InputField inputField;
	Button removePic;
	Button removeUpload;
	Label muteDaysLabel;
	Button muteHoursMinus;
	Button muteHoursPlus;
	Label muteHoursLabel;
	Button mute;
	Label muteLabel;
	
	/**
	 * Number of mute days, kept within 0..10 by the day stepper buttons.
	 */
	int dayCount;
	/**
	 * Number of mute hours, kept within 0..24. The largest total is 10 * 24 + 24 = 264 hours.
	 */
	int hourCount;
	
	boolean blockChecked;
	
	public MuteModFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
	}
	
	/**
	 * Rebuilds both label texts from the counters. Every stepper press calls it so the labels
	 * match the values that will be sent.
	 */
	private void updateTimeLabel() {
		muteDaysLabel.setContent(""+dayCount + " days");
		muteHoursLabel.setContent(""+hourCount + " hours");
	}
	
	@Override
	public void close() {
		super.close();
	}
	
	@Override
	public void init() {
		super.init();
		
		inputField = new InputField(engine);
		inputField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
		// These bounds are temporary; open repositions the field relative to currentBounds.
		inputField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.14f);
		inputField.setPlaceholderContent("Comments");
		// The comment is limited to 244 characters.
		inputField.setMaxChars(244);
		inputField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1));
		inputField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.4f));
		inputField.setBackgroundColor(new Color(0.45f, 0.45f, 0.45f, 1));
		inputField.setUseShapeBackground(true);
		
		Color textBgColor = new Color(0.7f, 0.7f, 0.7f, 1.0f);
		
		muteDaysLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f);
		muteDaysLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		muteDaysLabel.setColor(Color.BLACK);
		muteDaysLabel.setBackgroundColor(textBgColor);
		muteDaysLabel.setSingleLine(false);
		muteDaysLabel.setAlign(1);
		// The starting texts match the 0 days and 3 hours that open sets.
		muteDaysLabel.setContent("0 days");
		muteDaysLabel.setCenterVertically(true);
		
		muteHoursLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f);
		muteHoursLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		muteHoursLabel.setColor(Color.BLACK);
		muteHoursLabel.setBackgroundColor(textBgColor);
		muteHoursLabel.setSingleLine(false);
		muteHoursLabel.setAlign(1);
		muteHoursLabel.setContent("3 hours");
		muteHoursLabel.setCenterVertically(true);
		
		muteLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f);
		muteLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		muteLabel.setColor(Color.WHITE);
		muteLabel.setSingleLine(false);
		muteLabel.setAlign(10);
		muteLabel.setContent("Global Mute");
		muteLabel.setCenterVertically(true);
		
		Color healthColor = new Color(1.0f, 0.1f, 0.1f, 1.0f);
		
		// removePic and removeUpload act as the minus and plus buttons for the day count.
		removePic = new Button(engine, 0, 0, 1, 1, false);
		removePic.setTexture(engine.game.assetProvider.buttonShaded);
		removePic.setColor(textBgColor);
		removePic.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		removePic.setWobbleReact(true);
		removePic.setTextAlignment(1);
		removePic.setLabel("-");
		removePic.setSound(engine.game.assetProvider.buttonSound);
		
		removeUpload = new Button(engine, 0, 0, 1, 1, false);
		removeUpload.setTexture(engine.game.assetProvider.buttonShaded);
		removeUpload.setColor(textBgColor);
		removeUpload.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		removeUpload.setWobbleReact(true);
		removeUpload.setTextAlignment(1);
		removeUpload.setLabel("+");
		removeUpload.setSound(engine.game.assetProvider.buttonSound);
		
		muteHoursPlus = new Button(engine, 0, 0, 1, 1, false);
		muteHoursPlus.setTexture(engine.game.assetProvider.buttonShaded);
		muteHoursPlus.setColor(textBgColor);
		muteHoursPlus.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		muteHoursPlus.setWobbleReact(true);
		muteHoursPlus.setTextAlignment(1);
		muteHoursPlus.setLabel("+");
		muteHoursPlus.setSound(engine.game.assetProvider.buttonSound);
		
		muteHoursMinus = new Button(engine, 0, 0, 1, 1, false);
		muteHoursMinus.setTexture(engine.game.assetProvider.buttonShaded);
		muteHoursMinus.setColor(textBgColor);
		muteHoursMinus.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		muteHoursMinus.setWobbleReact(true);
		muteHoursMinus.setTextAlignment(1);
		muteHoursMinus.setLabel("-");
		muteHoursMinus.setSound(engine.game.assetProvider.buttonSound);
		
		mute = new Button(engine, 0, 0, 1, 1, false);
		mute.setTexture(engine.game.assetProvider.buttonShaded);
		mute.setColor(healthColor);
		mute.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		mute.setWobbleReact(true);
		mute.setTextAlignment(1);
		mute.setLabel("");
		// The mute button shows only the icon; its text comes from muteLabel, which is drawn over
		// it.
		mute.setIcon(engine.game.assetProvider.modMute);
		mute.setIconShrinker(0.12f);
		mute.setSound(engine.game.assetProvider.buttonSound);
		
		close = new Button(engine, 0, 0, 1, 1, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
	}
	
	@Override
	public void open(boolean forceOpen) {
		super.open(forceOpen);
		
		// The close button is sized from this value, not from the popup size.
		float height = engine.mindim * 0.078f;
		if (engine.landscape) {
			// Landscape uses a centered box 60% wide and 78% tall; portrait uses 90% by 64%.
			currentBounds.set(engine.width * 0.2f, engine.height * 0.12f, engine.width * 0.6f, engine.height * 0.78f);
		} else {
			currentBounds.set(engine.width * 0.05f, engine.height * 0.22f, engine.width * 0.9f, engine.height * 0.64f);
		}
		
		// The days row sits at 27% of the height and the hours row at 42%. The minus buttons start
		// at 20% of the width and the plus buttons at 65%, each 15% wide.
		removePic.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.27f, currentBounds.width * 0.15f, currentBounds.height * 0.14f, false);
		removeUpload.set(currentBounds.x + currentBounds.width * 0.65f, currentBounds.y + 0.27f * currentBounds.height, currentBounds.width * 0.15f, currentBounds.height * 0.14f, false);
		
		muteHoursMinus.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.42f, currentBounds.width * 0.15f, currentBounds.height * 0.14f, false);
		muteHoursPlus.set(currentBounds.x + 0.65f * currentBounds.width, currentBounds.y + 0.42f * currentBounds.height, currentBounds.width * 0.15f, currentBounds.height * 0.14f, false);
		
		// The value label spans 35% to 65% of the width, filling the gap between the two buttons.
		// It is 92% of the button height and raised by 4%, which centers it vertically on the row.
		muteDaysLabel.setSize(currentBounds.width * 0.3f, removeUpload.bounds.height * 0.92f);
		muteDaysLabel.setPosition(currentBounds.x + currentBounds.width * 0.35f, removeUpload.bounds.y + removeUpload.bounds.height * 0.04f);
		muteHoursLabel.setSize(currentBounds.width * 0.3f, muteHoursPlus.bounds.height * 0.92f);
		muteHoursLabel.setPosition(currentBounds.x + currentBounds.width * 0.35f, muteHoursPlus.bounds.y + muteHoursPlus.bounds.height * 0.04f);
		
		mute.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.06f, currentBounds.width * 0.6f, currentBounds.height * 0.12f, false);
		// The label starts a quarter of the way into the mute button and covers 70% of its width
		// and 80% of its height.
		muteLabel.setSize(mute.bounds.width * 0.7f, mute.bounds.height * 0.8f);
		muteLabel.setPosition(mute.bounds.x + mute.bounds.width * 0.25f, mute.bounds.y + mute.bounds.height * 0.1f);
		
		// The close button is 0.9 * height square. Its right edge falls 0.1 * height inside the
		// popup and its top edge 0.05 * height below the popup top.
		close.set(currentBounds.x + currentBounds.width * 1.00f - height, currentBounds.y + currentBounds.height * 1.00f - height * 0.95f, height * 0.9f, height * 0.9f, true);
		close.setWobbleReact(true);
		removePic.setWobbleReact(true);
		removeUpload.setWobbleReact(true);
		mute.setWobbleReact(true);
		
		// The comment field covers 5% to 95% of the width and 64% to 86% of the height, above the
		// stepper rows.
		inputField.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.64f, currentBounds.width * 0.90f, currentBounds.height * 0.22f);
		
		blockChecked = false;
		// Each open starts again from 0 days and 3 hours, whatever was chosen last time.
		dayCount = 0;
		hourCount = 3;
		updateTimeLabel();
	}
	
	@Override
	public void preload() {
		super.preload();
	}
	
	@Override
	public void render(SpriteBatch batch, float d) {
		super.render(batch, d);
		batch.begin();
		batch.setColor(1.0f, 1.0f, 1.0f, 0.70f);
		batch.setColor(1.0f, 1.0f, 1.0f, 0.70f);
		
		// The font is set to black at small scale before the stepper glyphs are drawn, then
		// changed to white afterwards.
		engine.game.assetProvider.fontMain.setColor(0.0f, 0.0f, 0.0f, 1.0f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		removePic.render(batch, d);
		removeUpload.render(batch, d);
		removePic.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);
		removeUpload.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);
		
		muteHoursPlus.render(batch, d);
		muteHoursPlus.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);
		muteHoursMinus.render(batch, d);
		muteHoursMinus.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);
		
		mute.render(batch, d);
		engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		
		close.render(batch, d);
		engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		
		//Render Text Labels
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.9f);
		// Reads focusUser.username on every frame.
		engine.game.assetProvider.fontMain.draw(batch, "Muting " + engine.state.focusUser.username, currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.94f, currentBounds.width * 0.7f, 1, true);
		
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 0.9f);
		engine.game.assetProvider.fontMain.draw(batch, "Select Global Mute Duration", currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.61f, currentBounds.width * 0.7f, 1, true);
		engine.game.assetProvider.fontMain.draw(batch, "No more than 10 days", currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.23f, currentBounds.width * 0.7f, 1, true);
		// Each background is drawn before its text so the text stays visible.
		muteDaysLabel.renderBg(batch, d, 1.0f);
		muteDaysLabel.render(batch, d, 1.0f);
		muteHoursLabel.renderBg(batch, d, 1.0f);
		muteHoursLabel.render(batch, d, 1.0f);
		muteLabel.render(batch, d, 1.0f);
		
		inputField.render(batch, engine.game.assetProvider.fontInput, d);
		
		batch.end();
	}
	
	/**
	 * Replaces the comment text, so other code can fill in a reason before the user submits.
	 */
	public void setMuteReason(String reason) {
		inputField.setContent(reason);
	}
	
	@Override
	public void updateInput(float d) {
		super.updateInput(d);
		// The field receives input every frame, before any button is checked.
		inputField.updateInput(d, false);
		
		boolean go = true;
		
		// Close uses the wide hit test and returns at once, so no other button acts in the same
		// frame.
		if (close.checkInputWide()) {
			close();
			go = false;
		}
		if (!go) return;
		
		if (removePic.checkInput()) {
			// Decrementing first and then clamping keeps the value at 0: 0 becomes -1 and is reset
			// to 0.
			if (--dayCount < 0) dayCount = 0;
			updateTimeLabel();
		}
		if (!go) return;
		
		if (removeUpload.checkInput()) {
			// At 10 days, a press gives 11, which is clamped back to 10.
			if (++dayCount > 10) dayCount = 10;
			updateTimeLabel();
			
		}
		if (!go) return;
		
		if (muteHoursMinus.checkInput()) {
			if (--hourCount < 0) hourCount = 0;
			updateTimeLabel();
		}
		if (!go) return;
		
		if (muteHoursPlus.checkInput()) {
			// Hours clamp at 24, so 0 days and 24 hours is allowed as well as 1 day and 0 hours.
			if (++hourCount > 24) hourCount = 24;
			updateTimeLabel();
		}
		if (!go) return;
		
		if (mute.checkInput()) {
			// The total is below 1 only at 0 days and 0 hours, since both counters are at least 0.
			if (24 * dayCount + hourCount < 1) {
				engine.alertManager.alert("Must mute for at least 1 hour!");
			} else {
				// The comment needs at least 3 characters; "ok" is rejected.
				if (inputField.getContent().length() < 3) {
					engine.alertManager.alert("Comments needed to mute user");
				} else {
					// The popup closes before the request is sent. The total is passed in hours:
					// for example, 2 days and 5 hours sends 53.
					close();
					engine.netManager.modMuteUser(engine.state.focusUser, 24 * dayCount + hourCount, inputField.getContent());
				}
			}
		}
	}
}
