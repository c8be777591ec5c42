/*
 * Shows a confirm popup for hiding the store's focused charm item. init builds three localized
 * warning labels, a hide button, a cancel button, a middle icon and a close button. open places
 * each of them as fractions of currentBounds. updateInput checks close, then hide, then cancel,
 * and stops at the first one that fires. Hide closes the popup and asks the network manager to
 * hide engine.storeManager.focusCharmItem. render draws the buttons, icon, labels and close inside
 * one batch begin/end pair.
 */
package com.drarora.ui.fragments.charms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class CharmItemHideFragment extends PopupFragmentBase
{

	Label currentEmailLabel;
	Label hideItemLabel;
	Label itemCannotRecoverLabel;

	Button close;

	String currentEmailString;
	String warningString;
	String removeItemString;
	String itemCannotRecoverString;

	Button yep;
	Button naw;
	Button iconMiddle;

	public CharmItemHideFragment(EngineController engine, EngineController.FragmentStateType stateType)
	{
		super(engine, stateType);
	}

	@Override
	public void close() {
		super.close();
	}

	@Override
	public void init() {
		super.init();

		currentEmailString = "";
		// The strings are looked up once here, so a language change after init is not shown until
		// init runs again.
		warningString = engine.languageManager.getLang("WARNING");
		removeItemString = engine.languageManager.getLang("HIDE_CHARM_ITEM");
		itemCannotRecoverString = engine.languageManager.getLang("HIDE_CHARM_ITEM_RECOVER");

		yep = new Button(engine, 0, 0, 1, 1, false);
		yep.setTexture(engine.game.assetProvider.buttonShaded);
		yep.setColor(Colors.get("buttonBlue"));
		yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		yep.setWobbleReact(true);
		yep.setTextAlignment(Align.center);
		yep.setLabel(engine.languageManager.getLang("GENERAL_HIDE"));
		yep.setSound(engine.game.assetProvider.buttonSound);

		naw = new Button(engine, 0, 0, 1, 1, false);
		naw.setTexture(engine.game.assetProvider.buttonShaded);
		naw.setColor(Colors.get("buttonBlue"));
		naw.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		naw.setWobbleReact(true);
		naw.setTextAlignment(Align.center);
		naw.setLabel(engine.languageManager.getLang("GENERAL_CANCEL"));
		naw.setSound(engine.game.assetProvider.buttonSound);

		iconMiddle = new Button(engine, 0, 0, 1, 1, true);
		iconMiddle.setTexture(engine.game.assetProvider.reportProf);
		iconMiddle.setColor(Color.WHITE);
		iconMiddle.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		iconMiddle.setWobbleReact(true);
		iconMiddle.setTextAlignment(Align.center);
		iconMiddle.setSound(engine.game.assetProvider.buttonSound);

		close = new Button(engine, 0, 0, 1, 1, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1, 1, 1, 1));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);

		// The top label uses 1.9x the small font scale and the other two use 1.2x. All three are
		// multi-line, centred and share the same minimum font scale.
		currentEmailLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 1.9f);
		currentEmailLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		currentEmailLabel.setColor(Color.WHITE);
		currentEmailLabel.setSingleLine(false);
		currentEmailLabel.setAlign(Align.center);
		currentEmailLabel.setContent(warningString);

		hideItemLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 1.2f);
		hideItemLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		hideItemLabel.setColor(Color.WHITE);
		hideItemLabel.setSingleLine(false);
		hideItemLabel.setAlign(Align.center);
		hideItemLabel.setContent(removeItemString);

		itemCannotRecoverLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 1.2f);
		itemCannotRecoverLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		itemCannotRecoverLabel.setColor(Color.WHITE);
		itemCannotRecoverLabel.setSingleLine(false);
		itemCannotRecoverLabel.setAlign(Align.center);
		itemCannotRecoverLabel.setContent(itemCannotRecoverString);
	}

	@Override
	public void open(boolean forceOpen) {
		super.open(forceOpen);

		engine.netManager.getAccountEmail();

		float buttonMargin = engine.mindim * 0.078f;

		// Landscape gives a centred box 60% wide and 78% high. In portrait, 1080x1920 gives x 54,
		// width 972, y 422.4 and height 1113.6.
		if (engine.landscape) {
			currentBounds.set(engine.width * 0.2f, engine.height * 0.12f, engine.width * 0.6f, engine.height * 0.78f);
		} else {
			currentBounds.set(engine.width * 0.05f, engine.height * 0.22f, engine.width * 0.9f, engine.height * 0.58f);
		}

		// Hide sits above cancel. With height 1113.6 and mindim 1080, both buttons are 129.6 high:
		// cancel spans 44.5 to 174.1 and hide starts at 200.4, leaving a 26.3 px gap.
		yep.set(currentBounds.x + currentBounds.width * 0.3f, currentBounds.y + currentBounds.height * 0.18f, currentBounds.width * 0.4f, engine.mindim * 0.12f, false);
		naw.set(currentBounds.x + currentBounds.width * 0.3f, currentBounds.y + currentBounds.height * 0.04f, currentBounds.width * 0.4f, engine.mindim * 0.12f, false);

		// The icon is 20% wide, starting at 40%, so its centre falls at the middle of the box.
		iconMiddle.set(currentBounds.x + currentBounds.width * 0.4f, currentBounds.y + currentBounds.height * 0.34f, currentBounds.width * 0.2f, engine.mindim * 0.2f, true);

		// With mindim 1080, buttonMargin is 84.24, so close is 75.8 px square and sits 84.24 in
		// from the right and 80.0 down from the top.
		close.set(currentBounds.x + currentBounds.width * 1f - buttonMargin, currentBounds.y + currentBounds.height * 1f - buttonMargin * 0.95f, buttonMargin * 0.9f, buttonMargin * 0.9f, true);

		// The warning label covers 81% to 94% of the height. The hide text covers 60% to 77% and
		// the cannot-recover text covers 58% to 68%.
		currentEmailLabel.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.81f);
		currentEmailLabel.setSize(currentBounds.width * 0.8f, currentBounds.height * 0.13f);

		hideItemLabel.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.60f);
		hideItemLabel.setSize(currentBounds.width * 0.8f, currentBounds.height * 0.17f);

		itemCannotRecoverLabel.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.58f);
		itemCannotRecoverLabel.setSize(currentBounds.width * 0.8f, currentBounds.height * 0.10f);

		close.setWobbleReact(true);

		yep.setWobbleReact(true);
		naw.setWobbleReact(true);
	}

	@Override
	public void preload() {
		super.preload();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);

		boolean unhandled = true;

		// Only the first button that reports input acts, so one tap never both closes and hides.
		if(close.checkInputWide())
		{
			close();
			unhandled = false;
		}

		if (!unhandled) return;

		if(yep.checkInput())
		{
			// The popup starts closing before focusCharmItem is read for the network call.
			close();
			engine.netManager.hideCharmItem(engine.storeManager.focusCharmItem);
			unhandled = false;
		}

		if (!unhandled) return;

		if(naw.checkInput())
		{
			// Cancel only closes; nothing is sent to the network manager.
			close();
		}
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);

		batch.begin();
		batch.setColor(1, 1, 1, 0.7f);

		batch.setColor(1, 1, 1, 0.7f);
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

		// The font scale is set to small here and then set to XLarge at the end, so the shared
		// fontMain is left at XLarge for whatever draws next.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

		yep.render(batch, delta);
		// renderText is given fontScaleLarge directly for the button labels, so the scale set just
		// above does not decide their size.
		yep.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);
		naw.render(batch, delta);
		naw.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);

		iconMiddle.render(batch, delta);
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

		currentEmailLabel.render(batch, delta, 1f);
		hideItemLabel.render(batch, delta, 1f);
		itemCannotRecoverLabel.render(batch, delta, 1f);

		close.render(batch, delta);

		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);

		batch.end();
	}
}
