/*
 * Shows a popup that offers a single profile-picture upload button under two localized lines of
 * text, with a small close button in the top-right corner. init builds both buttons and loads the
 * strings, so it must run before open, which dereferences those buttons. open sizes the popup for
 * the current orientation and places each button relative to currentBounds. render draws inside
 * currentBounds, and updateInput either dismisses the popup or asks netManager to check upload
 * rights for a profile picture and then closes.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

public class UploadImageFragment extends PopupFragmentBase
{

	// drawables
	Button close;
	Button upload;
	/**
	 * Localized texts looked up once in init and drawn by render at fixed fractions of the popup
	 * height.
	 */
	String verifyString;
	String orString;

	public UploadImageFragment(EngineController engine, EngineController.FragmentStateType transitionType)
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

		this.verifyString = this.engine.languageManager.getLang("POPUP_UPLOAD_VERIFY");
		this.orString = this.engine.languageManager.getLang("POPUP_OR");

		// Position and size are placeholders; open overwrites them with values derived from
		// currentBounds.
		this.upload = new Button(this.engine, 0.0f, 0.0f, 1.0f, 1.0f, false);

		this.upload.setColor(new Color(0.3f, 0.3f, 1.0f, 1.0f));
		this.upload.setColorDepressed(new Color(0.65f, 0.35f, 0.35f, 1.0f));
		this.upload.setTexture(this.engine.game.assetProvider.buttonShaded);
		this.upload.setIcon(this.engine.game.assetProvider.mysteryAvatar);
		this.upload.setIconShrinker(0.13f);
		this.upload.setWobbleReact(true);

		this.upload.setTextAlignment(1);
		this.upload.setIgnoreIconForText(true);
		this.upload.setLabel(this.engine.languageManager.getLang("POPUP_UPLOAD_IMAGE"));
		this.upload.setSound(this.engine.game.assetProvider.buttonSound);

		// The final true differs from the upload button's false and is passed the same way again
		// in open's set call for this button.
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
		// The close button's size and corner inset come from mindim, so its size does not depend
		// on the popup's bounds; if mindim is 720, the margin is 56.16 and the button is 44.93
		// square.
		float buttonMargin = this.engine.mindim * 0.078f;

		if(this.engine.landscape) {
			// Landscape case, for example a 1280x720 screen: the bounds become (320, 86.4, 640,
			// 561.6), and the upload button lands at x 384, y 243.65, 512 wide and 78.6 tall.
			this.currentBounds.set(this.engine.width * 0.25f, this.engine.height * 0.12f, this.engine.width * 0.5f, this.engine.height * 0.78f);

			this.upload.set(this.currentBounds.x + (this.currentBounds.width * 0.1f), this.currentBounds.y + (this.currentBounds.height * 0.28f), this.currentBounds.width * 0.8f, this.currentBounds.height * 0.14f, false);

			// Places the close button's lower-left corner one margin in from the right edge and
			// 0.9 margins down from the top, so the button sits inside the top-right corner.
			this.close.set((this.currentBounds.x + (this.currentBounds.width * 1.0f)) - buttonMargin, (this.currentBounds.y + (this.currentBounds.height * 1.0f)) - (buttonMargin * 0.9f), buttonMargin * 0.8f,
					buttonMargin * 0.8f, true);

		} else {

			this.currentBounds.set(this.engine.width * 0.05f, this.engine.height * 0.22f, this.engine.width * 0.9f, this.engine.height * 0.58f);

			this.upload.set(this.currentBounds.x + (this.currentBounds.width * 0.1f), this.currentBounds.y + (this.currentBounds.height * 0.28f), this.currentBounds.width * 0.8f, this.currentBounds.height * 0.14f, false);

			this.close.set((this.currentBounds.x + (this.currentBounds.width * 1.0f)) - buttonMargin, (this.currentBounds.y + (this.currentBounds.height * 1.0f)) - (buttonMargin * 0.9f), buttonMargin * 0.8f,
					buttonMargin * 0.8f, true);
		}
		this.close.setWobbleReact(true);
		this.upload.setWobbleReact(true);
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
		// Opens its own batch pass, so the caller must not already have the batch begun, because
		// SpriteBatch.begin throws if drawing is already under way.
		sb.begin();

		sb.setColor(1.0f, 1.0f, 1.0f, 0.7f);
		sb.setColor(1.0f, 1.0f, 1.0f, 0.7f);
		// fontMain is shared through assetProvider, so its color and scale are reset here rather
		// than assumed from whatever drew last.
		this.engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);

		this.engine.game.assetProvider.fontMain.getData().setScale(this.engine.game.assetProvider.fontScaleSmall);

		this.upload.render(sb, deltaTime);
		this.upload.renderText(sb, this.engine.game.assetProvider.fontMain, 0.64f, this.engine.game.assetProvider.fontScaleMedium);
		this.engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);

		this.close.render(sb, deltaTime);
		this.engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);

		this.engine.game.assetProvider.fontMain.getData().setScale(this.engine.game.assetProvider.fontScaleMedium * 0.9f);

		// Both texts are centered (halign 1) and wrapped within 90% of the popup width, with the
		// verify text above the "or" line at 79% and 57% of the height.
		this.engine.game.assetProvider.fontMain.draw(sb, this.verifyString, this.currentBounds.x + (this.currentBounds.width * 0.05f), (this.currentBounds.y + (this.currentBounds.height * 0.79f)), this.currentBounds.width * 0.9f, 1, true);
		
		this.engine.game.assetProvider.fontMain.draw(sb, this.orString, this.currentBounds.x + (this.currentBounds.width * 0.05f), (this.currentBounds.y + (this.currentBounds.height * 0.57f)), this.currentBounds.width * 0.9f, 1, true);
		

		sb.end();
	}

	
	@Override
	public void updateInput(float deltaTime)
	{
		super.updateInput(deltaTime);

		// Close is tested first and returns, so one update never both dismisses the popup and
		// starts an upload.
		if(this.close.checkInputWide()) {
			this.close();
			return;
		}

		if(this.upload.checkInput()) {
			// Starts the rights check for a profile picture before closing the popup; any further
			// upload flow is left to netManager.
			this.engine.netManager.checkUploadRights(AssetCacher.PhotoType.PROFILE_PIC);
			this.close();
		}
	}
}
