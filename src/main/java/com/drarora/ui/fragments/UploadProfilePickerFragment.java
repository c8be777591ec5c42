/*
 * Shows a popup in which the user picks whether to upload an avatar picture or a background
 * picture, with a title line above the choices and a close button in the top-right corner. init
 * creates the three buttons and the title string, so it must precede open, which positions those
 * buttons. open chooses bounds by orientation and then lays out the buttons the same way for both
 * orientations. updateInput tests close first, then each choice; a choice closes the popup and
 * asks netManager to check upload rights for the matching photo type.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

public class UploadProfilePickerFragment extends PopupFragmentBase
{

	// drawables
	Button close;
	Button avatarPic;
	Button bgPic;
	/**
	 * Holds the localized text for POPUP_PROFILE_PIC_SELECT, drawn as the popup's title near the
	 * top of the bounds.
	 */
	String exitString;

	public UploadProfilePickerFragment(EngineController engine, EngineController.FragmentStateType transitionType)
	{
		super(engine, transitionType);
	}

	@Override
	public void close()
	{
		super.close();
	}

	@Override
	public void init()
	{
		super.init();
		this.exitString = this.engine.languageManager.getLang("POPUP_PROFILE_PIC_SELECT");

		this.avatarPic = new Button(this.engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
		this.avatarPic.setTexture(this.engine.game.assetProvider.buttonShaded);
		this.avatarPic.setColor(Colors.get("buttonBlue"));
		this.avatarPic.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		this.avatarPic.setWobbleReact(true);
		this.avatarPic.setTextAlignment(1);
		this.avatarPic.setLabel(this.engine.languageManager.getLang("POPUP_PROFILE_AVATAR_PIC"));
		this.avatarPic.setSound(this.engine.game.assetProvider.buttonSound);

		this.bgPic = new Button(this.engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
		this.bgPic.setTexture(this.engine.game.assetProvider.buttonShaded);
		this.bgPic.setColor(Colors.get("buttonBlue"));
		this.bgPic.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		this.bgPic.setWobbleReact(true);
		this.bgPic.setTextAlignment(1);
		this.bgPic.setLabel(this.engine.languageManager.getLang("POPUP_PROFILE_BACKGROUND_PIC"));
		this.bgPic.setSound(this.engine.game.assetProvider.buttonSound);

		this.close = new Button(this.engine, 0.0f, 0.0f, 1.0f, 1.0f, true);

		this.close.setTexture(this.engine.game.assetProvider.xmark);
		this.close.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
		this.close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		this.close.setWobbleReact(true);
		this.close.setSound(this.engine.game.assetProvider.buttonSound);
	}

	@Override
	public void open(boolean forceOpen)
	{
		super.open(forceOpen);
		float buttonMargin = this.engine.mindim * 0.078f;

		if(this.engine.landscape) {
			// Only the bounds depend on orientation; the button layout below is shared and scales
			// with whichever bounds were chosen here.
			this.currentBounds.set(this.engine.width * 0.2f, this.engine.height * 0.3f, this.engine.width * 0.6f, this.engine.height * 0.65f);
		} else {
			this.currentBounds.set(this.engine.width * 0.05f, this.engine.height * 0.42f, this.engine.width * 0.9f, this.engine.height * 0.50f);
		}
		// Button heights use mindim, not the bounds. For example, with portrait 720x1280 bounds of
		// (36, 537.6, 648, 640) and a mindim of 720, the avatar button is 388.8 wide and 100.8
		// tall at y 588.8. The background button starts at y 716.8, which leaves a 27.2 gap above
		// the avatar button.
		this.avatarPic.set(this.currentBounds.x + (this.currentBounds.width * 0.2f), this.currentBounds.y + (this.currentBounds.height * 0.08f), this.currentBounds.width * 0.6f,
				this.engine.mindim * 0.14f, false);
		this.bgPic.set(this.currentBounds.x + (this.currentBounds.width * 0.2f), this.currentBounds.y + (this.currentBounds.height * 0.28f), this.currentBounds.width * 0.6f, this.engine.mindim * 0.14f,
				false);
		// Uses a slightly larger close button and inset than the upload popup: 0.9 and 0.95 of the
		// margin instead of 0.8 and 0.9.
		this.close.set((this.currentBounds.x + (this.currentBounds.width * 1.0f)) - buttonMargin, (this.currentBounds.y + (this.currentBounds.height * 1.0f)) - (buttonMargin * 0.95f), buttonMargin * 0.9f,
				buttonMargin * 0.9f, true);
		this.close.setWobbleReact(true);
		this.avatarPic.setWobbleReact(true);
		this.bgPic.setWobbleReact(true);

	}

	@Override
	public void preload()
	{
		super.preload();

	}

	@Override
	public void render(SpriteBatch sb, float deltaTime)
	{
		super.render(sb, deltaTime);
		// Begins and ends its own batch pass around all drawing, so the batch must not already be
		// drawing when this runs.
		sb.begin();

		sb.setColor(1.0f, 1.0f, 1.0f, 0.7f);
		sb.setColor(1.0f, 1.0f, 1.0f, 0.7f);
		this.engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);

		this.engine.game.assetProvider.fontMain.getData().setScale(this.engine.game.assetProvider.fontScaleSmall);

		this.avatarPic.render(sb, deltaTime);
		// Both choice labels pass fontScaleLarge, while the title later switches the shared font
		// to fontScaleXLarge.
		this.avatarPic.renderText(sb, this.engine.game.assetProvider.fontMain, 0.64f, this.engine.game.assetProvider.fontScaleLarge);

		this.bgPic.render(sb, deltaTime);
		this.bgPic.renderText(sb, this.engine.game.assetProvider.fontMain, 0.64f, this.engine.game.assetProvider.fontScaleLarge);

		this.engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);

		this.close.render(sb, deltaTime);
		this.engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);

		this.engine.game.assetProvider.fontMain.getData().setScale(this.engine.game.assetProvider.fontScaleXLarge);

		// Centered (halign 1) and wrapped within 70% of the popup width, starting at 15% in, so
		// long translations wrap instead of overlapping the close button.
		this.engine.game.assetProvider.fontMain.draw(sb, this.exitString, this.currentBounds.x + (this.currentBounds.width * 0.15f), (this.currentBounds.y + (this.currentBounds.height * 0.86f)),
				this.currentBounds.width * 0.7f, 1, true);

		sb.end();
	}

	
	@Override
	public void updateInput(float deltaTime)
	{
		super.updateInput(deltaTime);

		if(this.close.checkInputWide()) {
			this.close();
			return;
		}

		if(this.avatarPic.checkInput()) {
			// Closes the popup before requesting the rights check, and the return means the
			// background choice cannot also fire in the same update.
			this.close();
			this.engine.netManager.checkUploadRights(AssetCacher.PhotoType.PROFILE_PIC);
			return;
		}

		if(this.bgPic.checkInput()) {
			this.close();
			// Same flow as the avatar choice, but for the background photo type.
			this.engine.netManager.checkUploadRights(AssetCacher.PhotoType.PROFILE_BG_PIC);
		}

	}
}
