/*
 * A popup asking the user to grant app permissions, shown with a how-to image and two choices.
 * init builds a wrapped message, two blue buttons each covered by its own centred caption label,
 * and a close button. open then lays all of them out relative to currentBounds and requests the
 * view's assets. onAssetPathsForViewReceived creates the how-to image from the returned path.
 * render draws everything inside one batch begin/end pair, and updateInput closes the popup on any
 * button, with the settings button also opening the device's app permission screen. init has to
 * run before open, because open positions the objects init creates.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Label;
import com.smartfoxserver.v2.entities.data.ISFSObject;

public class PermissionsFragment extends PopupFragmentBase
{

	Label mainLabel;
	Button yep;
	Button naw;
	Button close;
	Label yesLabel;
	Label noLabel;

	GenericCacheableImage graphicHowTo;
	boolean graphicMeasured;
	float graphicWOH;
	/**
	 * Box that the how-to image is fitted into; it starts as a 1x1 placeholder in init and gets
	 * its real size in open.
	 */
	Rectangle graphicBounds;

	String exitString;


	public PermissionsFragment(EngineController engine, EngineController.FragmentStateType type)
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
		// The message is a fixed English string, while both button captions are looked up through
		// languageManager.
		exitString = "To protect our community through account management, you need to enable permissions for this app.  Please go to Settings > Permissions and allow permissions.";
		mainLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.4f);
		mainLabel.setSingleLine(false);
		mainLabel.setAlign(Align.left);
		mainLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.3f);
		mainLabel.setColor(Color.WHITE);
		mainLabel.setCenterVertically(false);
		mainLabel.setContent(exitString);

		// The captions are separate Labels rather than button text; open places them over the
		// buttons, and zero padding lets the text use the whole label box.
		yesLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.4f);
		yesLabel.setSingleLine(true);
		yesLabel.setAlign(Align.center);
		yesLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.3f);
		yesLabel.setColor(Color.WHITE);
		yesLabel.setCenterVertically(true);
		yesLabel.setContent(engine.languageManager.getLang("POPUP_GO_TO_SETTINGS"));
		yesLabel.setTopPadding(0);
		yesLabel.setBottomPadding(0);
		yesLabel.setSidePadding(0);

		noLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.4f);
		noLabel.setSingleLine(true);
		noLabel.setAlign(Align.center);
		noLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.3f);
		noLabel.setColor(Color.WHITE);
		noLabel.setCenterVertically(true);
		noLabel.setContent(engine.languageManager.getLang("POPUP_PERMISSION_NAH"));
		noLabel.setTopPadding(0);
		noLabel.setBottomPadding(0);
		noLabel.setSidePadding(0);


		// Buttons start with 1x1 placeholder bounds; open gives them their real size each time the
		// popup opens.
		yep = new Button(engine, 0, 0, 1, 1, false);
		yep.setTexture(engine.game.assetProvider.buttonShaded);
		yep.setColor(Colors.get("buttonBlue"));
		yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		yep.setWobbleReact(true);
		yep.setTextAlignment(Align.center);
		yep.setSound(engine.game.assetProvider.buttonSound);


		naw = new Button(engine, 0, 0, 1, 1, false);
		naw.setTexture(engine.game.assetProvider.buttonShaded);
		naw.setColor(Colors.get("buttonBlue"));
		naw.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		naw.setWobbleReact(true);
		naw.setTextAlignment(Align.center);
		naw.setSound(engine.game.assetProvider.buttonSound);

		// The close button passes true as the last constructor argument, and open passes true
		// again in its set call.
		close = new Button(engine, 0, 0, 1, 1, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1, 1, 1, 1));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
		this.graphicBounds = new Rectangle(0, 0, 1, 1);

	}

	public void onAssetPathsForViewReceived(ISFSObject resobj)
	{
		super.onAssetPathsForViewReceived(resobj);
		SmartLog.log("PermissionsFrag onAssetPaths resobj dump: " + resobj.getDump());
		// Reads the image path under the "permission_how_to" key of the asset response.
		String path = resobj.getUtfString("permission_how_to");
		// The image is created and loaded only on the first response, so a later response never
		// adds a second image, and any new path it carries is ignored.
		if (graphicHowTo == null)
		{
			graphicHowTo = new GenericCacheableImage(engine);
			graphicHowTo.setLoadingPlaceholder(engine.assets.pane);
			graphicHowTo.setImageName(path);
			engine.assetCacher.loadCachableAsset(path, graphicHowTo);
		}
	}

	public void open(boolean forceOpen)
	{
		super.open(forceOpen);


		// Close-button unit of 7.8% of the smaller screen side; for example, mindim 1080 gives
		// 84.24, a 75.8 square inset from the popup's top-right corner.
		float sqdim = engine.mindim * 0.078f;

		// Passes this fragment with the view key; the returned paths are handled in the
		// onAssetPathsForViewReceived override.
		engine.assetCacherStore.getAssetsForViewIfNeeded(this, "permissionHowToPopup");


		if (engine.landscape)
		{
			// Landscape uses 60% of the width, centred: on 1920x1080 this gives x 384, y 86.4,
			// width 1152, height 864.
			this.currentBounds.set(engine.width * 0.2f, engine.height * 0.08f, engine.width * 0.6f, engine.height * 0.8f);
		}
		else
		{
			this.currentBounds.set(engine.width * 0.03f, engine.height * 0.15f, engine.width * 0.94f, engine.height * 0.63f);

		}



		// Both buttons are 43% wide, 10% tall and 6% above the bottom; naw covers 5%–48% and yep
		// 52%–95% of the width, leaving equal side margins and a 4% gap.
		this.yep.set(this.currentBounds.x + this.currentBounds.width * 0.52f, this.currentBounds.y + this.currentBounds.height * 0.06f, this.currentBounds.width * 0.43f, this.currentBounds.height * 0.10f, false);
		this.naw.set(this.currentBounds.x + this.currentBounds.width * 0.05f, this.currentBounds.y + this.currentBounds.height * 0.06f, this.currentBounds.width * 0.43f, this.currentBounds.height * 0.10f, false);
		this.close.set(currentBounds.x + currentBounds.width * 1.0f - sqdim, currentBounds.y + currentBounds.height * 1.0f - 0.95f * sqdim, sqdim * 0.9f, sqdim * 0.9f, true);
		
		// The message fills 75%–95% of the popup height with 10% side margins.
		this.mainLabel.setSize(currentBounds.width * 0.8f, currentBounds.height * 0.2f);
		this.mainLabel.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.75f);
		
		// Each caption takes the middle 80% of its button. These lines read yep.bounds and
		// naw.bounds, so they must follow the button set calls above.
		this.yesLabel.setSize(yep.bounds.width * 0.8f, yep.bounds.height * 0.8f);
		this.yesLabel.setPosition(yep.bounds.x + yep.bounds.width * 0.1f, yep.bounds.y + yep.bounds.height * 0.1f);

		this.noLabel.setSize(naw.bounds.width * 0.8f, naw.bounds.height * 0.8f);
		this.noLabel.setPosition(naw.bounds.x + naw.bounds.width * 0.1f,naw.bounds.y + naw.bounds.height * 0.1f);


		// The image box spans 24%–67% of the height, between the buttons (top edge at 16%) and the
		// message (from 75%).
		this.graphicBounds.set(this.currentBounds.x + this.currentBounds.width * 0.20f, this.currentBounds.y + this.currentBounds.height * 0.24f, this.currentBounds.width * 0.60f, this.currentBounds.height * 0.43f);

		this.close.setWobbleReact(true);
		this.yep.setWobbleReact(true);
		this.naw.setWobbleReact(true);

	}

	public void preload()
	{
		super.preload();

	}
	public void render(SpriteBatch batch, float dt)
	{
		super.render(batch, dt);

		batch.begin();

		batch.setColor(1, 1, 1, 1);

		if (this.graphicHowTo != null)
		{
			if (this.graphicHowTo.isReadyToRender())
			{
				// Keeps the image's aspect ratio: width comes from box height times width/height,
				// and the image is centred horizontally. For example, height 300 and ratio 1.5
				// give width 450 drawn from centre − 225. The width is not limited to
				// graphicBounds.width.
				float adjustedWidth = this.graphicBounds.height * this.graphicHowTo.getWidthOverHeight();
				this.graphicHowTo.render(batch, dt, this.graphicBounds.x + this.graphicBounds.width * 0.5f - adjustedWidth * 0.5f, this.graphicBounds.y, adjustedWidth, this.graphicBounds.height, 1);
			}
			else {
				// Until the image is ready, the placeholder is stretched over the whole box.
				this.graphicHowTo.render(batch, dt, this.graphicBounds.x, this.graphicBounds.y, this.graphicBounds.width, this.graphicBounds.height, 1);
			}
		}

		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

		yep.render(batch, dt);
		naw.render(batch, dt);

		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		close.render(batch, dt);
		engine.game.assetProvider.fontMain.setColor(1,1,1,1);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
		this.mainLabel.render(batch,dt, 1);
		this.yesLabel.render(batch,dt, 1);
		this.noLabel.render(batch,dt, 1);
		batch.end();
	}

	public void updateInput(float dt)
	{
		super.updateInput(dt);
		// The close button is checked first and with the wide check; the else-if chain lets at
		// most one button act per frame.
		if (close.checkInputWide())
		{
			close();
		}
		else if (yep.checkInput())
		{
			close();
			// The popup is closed before the permission screen is requested.
			engine.actionResolver.goToDeviceAppPermissions();
		}
		else if (naw.checkInput())
		{
			close();
		}
	}
}
