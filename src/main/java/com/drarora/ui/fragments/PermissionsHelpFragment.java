/*
 * A popup telling the user to accept app permissions before creating an account, showing the
 * permissionUi image between a top message and a Continue button. init creates the label, the two
 * buttons and two rectangles. open sizes the popup and fits the image into its area, keeping the
 * image's aspect ratio. render draws everything in one batch begin/end pair, and updateInput
 * closes the popup on either button, with Continue also opening the device's app permission
 * screen.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class PermissionsHelpFragment extends PopupFragmentBase
{

	Label helpLabel;
	Button yep;
	Button close;
	/**
	 * Aspect-fitted draw rectangle for the image, computed in open from imgRectBounds.
	 */
	Rectangle imgRect;
	/**
	 * Area the image may occupy, before the aspect fit.
	 */
	Rectangle imgRectBounds;
	
	String exitString;

	public PermissionsHelpFragment(EngineController engine, EngineController.FragmentStateType type)
	{
		super(engine, type);
	}

	public void close()
	{
		super.close();
	}

	public void init()
	{
		super.init();

		exitString = "Please accept our app permissions before creating an account";
		
		
		helpLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f);
		helpLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		helpLabel.setColor(Color.WHITE);
		helpLabel.setSingleLine(false);
		// Text is aligned top-left, but setCenterVertically is also set to true.
		helpLabel.setAlign(Align.top | Align.left);
		helpLabel.setCenterVertically(true);
		helpLabel.setContent(exitString);


		yep = new Button(engine, 0, 0, 1, 1, false);
		yep.setTexture(engine.game.assetProvider.buttonShaded);
		yep.setColor(Colors.get("buttonBlue"));
		yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		yep.setWobbleReact(true);
		yep.setTextAlignment(Align.center);
		// Unlike the other labels' sources, this caption is a fixed English string.
		yep.setLabel("Continue");
		yep.setSound(engine.game.assetProvider.buttonSound);
		
		imgRect = new Rectangle(0,0,1,1);
		imgRectBounds = new Rectangle(0,0,1,1);
		
		
		close = new Button(engine, 0, 0, 1, 1, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1, 1, 1, 1));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
	}

	public void open(boolean forceOpen)
	{
		super.open(forceOpen);


		float sqdim = engine.mindim * 0.078f;

		if (engine.landscape)
		{
			// Landscape bounds are 60% wide and centred, 6%–96% of the height; portrait uses 90%
			// width and 14%–89% of the height.
			this.currentBounds.set(engine.width * 0.2f, engine.height * 0.06f, engine.width * 0.6f, engine.height * 0.9f);
		}
		else
		{
			this.currentBounds.set(engine.width * 0.05f, engine.height * 0.14f, engine.width * 0.9f, engine.height * 0.75f);

		}



		// Continue is centred horizontally (30% + 40% + 30%) and covers 5%–19% of the height.
		this.yep.set(this.currentBounds.x + this.currentBounds.width * 0.30f, this.currentBounds.y + this.currentBounds.height * 0.05f, this.currentBounds.width * 0.4f, this.currentBounds.height * 0.14f, false);
		this.close.set(currentBounds.x + currentBounds.width * 1.0f - sqdim, currentBounds.y + currentBounds.height * 1.0f - 0.95f * sqdim, sqdim * 0.9f, sqdim * 0.9f, true);
		
		// The message fills 82%–95% of the popup height.
		this.helpLabel.setSize(currentBounds.width * 0.8f, currentBounds.height * 0.13f);
		this.helpLabel.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.82f);
		
		// The image area spans 22%–81% of the height, leaving room between the button (top at 19%)
		// and the message (from 82%).
		this.imgRectBounds.set(this.currentBounds.x  + this.currentBounds.width * 0.05f, this.currentBounds.y + this.currentBounds.height * 0.22f, this.currentBounds.width * 0.9f, this.currentBounds.height * 0.59f);
		// Width-over-height ratio of the source region; for example, a 600x1200 region gives 0.5.
		float permissionsWOH = (float)this.engine.assets.permissionUi.getRegionWidth() / (float) this.engine.assets.permissionUi.getRegionHeight();
		// Fills imgRect with a box of that ratio placed inside imgRectBounds; render draws from
		// imgRect.
		AssetProviderBase.fitRectangleInsideAnother(this.imgRectBounds, this.imgRect, permissionsWOH);

	
		this.close.setWobbleReact(true);
		this.yep.setWobbleReact(true);

	}

	public void preload()
	{
		super.preload();

	}
	public void render(SpriteBatch batch, float dt)
	{
		super.render(batch, dt);

		batch.begin();

		// Sets the batch tint to 70% alpha before the buttons and the image are drawn.
		batch.setColor(1, 1, 1, 0.7f);

		batch.setColor(1, 1, 1, 0.7f);
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		yep.render(batch,dt);
		// Draws the Continue caption at 0.64 with the large font scale, after the button texture.
		yep.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);
		
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		
		close.render(batch, dt);
		
		// The image is drawn after both buttons, so it sits on top wherever they overlap, using
		// whatever batch tint the preceding calls left.
		batch.draw(engine.game.assetProvider.permissionUi, this.imgRect.x, this.imgRect.y, this.imgRect.width, this.imgRect.height);

		engine.game.assetProvider.fontMain.setColor(1,1,1,1);
		this.helpLabel.render(batch, dt, 1); 
		batch.end();
	}

	public void updateInput(float dt)
	{
		super.updateInput(dt);
		// The close button is checked before Continue, so only one action runs per frame.
		if (close.checkInputWide())
		{
			close();
		}
		else if (yep.checkInput())
		{
			close();
			engine.actionResolver.goToDeviceAppPermissions();
		}
	}
}
