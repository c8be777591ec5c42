/*
 * Shows a popup where the user drags a ring over a color-gradient texture and, on confirm, stores
 * the sampled color as the VIP chat or username color. init builds the widgets once at placeholder
 * sizes. open fetches the pixmap and lays everything out inside currentBounds. updateInput turns
 * touches inside pickerBounds into a ring position and, through changePickedColor, into
 * sampleColor. render draws the texture, a swatch in sampleColor and the ring, and setTarget
 * supplies the title and the target that decides what the set button does.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class ColorPickerFragment extends PopupFragmentBase {

	Button close;
	Button set;
	Button cancel;

	AssetProviderBase.ColorTarget target;

	/**
	 * Pixel source read by changePickedColor at the same relative position the ring occupies on
	 * the colorPicker texture drawn over pickerBounds; replaced on every open.
	 */
	Pixmap pixmap;

	Label title;

	Rectangle pickerBounds;
	Rectangle sampleBounds;

	/**
	 * Last picked color; created once in init and not reset in open, so reopening keeps the
	 * previous pick until a new touch lands inside the picker.
	 */
	Color sampleColor;

	/**
	 * Touch point in bottom-left-origin screen coordinates, reused rather than reallocated each
	 * frame.
	 */
	Vector2 lastTouch;

	/**
	 * True only once a touch has landed inside pickerBounds since the last open; gates drawing of
	 * the ring.
	 */
	boolean touchedThisTime;

	Sprite pickerToken;

	public ColorPickerFragment (EngineController engineInit, EngineController.FragmentStateType stateInit) {
		super(engineInit, stateInit);
	}

	@Override
	public void init () {
		super.init();

		float buttonFontBigScale = engine.game.assetProvider.fontScaleMedium*1.3f;

		// Placeholder 1x1 rectangles; open sets their real positions from currentBounds before
		// updateInput or render use them.
		pickerBounds = new Rectangle(0f,0f,1f,1f);
		sampleBounds = new Rectangle(0f,0f,1f,1f);

		sampleColor = new Color(1f,1f,1f,1f);

		lastTouch = new Vector2(0f,0f);

		pickerToken = new Sprite(engine.game.assetProvider.ring);
		pickerToken.setSize(engine.mindim * 0.09f,engine.mindim * 0.09f);

		set = new Button(engine,0f,0f,1f,1f,false);
		set.setTexture(engine.game.assetProvider.buttonShaded);
		set.setIcon(engine.game.assetProvider.checkYes);
		set.setIconShrinker(-0.1f);
		set.setColor(engine.specializer.getSpecializedColor(0));
		set.setWobbleReact(true);
		set.setTextAlignment(1);
		set.setSound(engine.game.assetProvider.buttonSound);
		set.setIgnoreIconForText(true);
		set.setLabel("set",engine.game.assetProvider.fontMain,buttonFontBigScale);
		set.setTogglable(true);
		set.setAutoPlacement(true);

		cancel = new Button(engine,0f,0f,1f,1f,false);
		cancel.setTexture(engine.game.assetProvider.buttonShaded);
		cancel.setIconShrinker(-0.1f);
		cancel.setColor(engine.specializer.getSpecializedColor(0));
		cancel.setWobbleReact(true);
		cancel.setTextAlignment(1);
		cancel.setSound(engine.game.assetProvider.buttonSound);
		cancel.setIgnoreIconForText(true);
		cancel.setLabel("cancel",engine.game.assetProvider.fontMain,buttonFontBigScale);
		cancel.setTogglable(true);
		cancel.setAutoPlacement(true);

		close = new Button(engine,0f,0f,1f,1f,true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1f,1f,1f,1f));
		close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);

		title = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium*0.9f);
		title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
		title.setColor(Color.WHITE);
		title.setSingleLine(false);
		title.setAlign(1);
		title.setContent("");
		title.setSize(engine.mindim*(float)(0.5f),engine.mindim*(float)(0.06f));
	}

	@Override
	public void preload () {
		super.preload();
	}

	@Override
	public void open (boolean forceOpen) {
		super.open(forceOpen);
		// Hides the ring until the user touches the picker again; sampleColor itself is kept.
		touchedThisTime = false;

		pixmap = engine.game.assetProvider.prepareColorPickerPixmap();

		float closeWidth = engine.mindim * 0.078f;

		// Landscape uses a centered box 60% wide, portrait a wide box in the upper half. Example:
		// on a 1000x800 landscape screen the popup spans x 200..800 and y 256..720.
		if (engine.landscape) {
			currentBounds.set(
				engine.width*0.2f,
				engine.height*0.32f,
				engine.width*0.6f,
				engine.height*0.58f
			);
		} else {
			currentBounds.set(
				engine.width*0.05f,
				engine.height*0.52f,
				engine.width*0.9f,
				engine.height*0.38f
			);
		}

		// Picker area keeps a 10% margin on each side and covers 35% to 75% of the popup height;
		// the 3%-tall sample swatch sits just above it at 77%, below the title.
		pickerBounds.set(
			currentBounds.x+currentBounds.width*0.1f,
			currentBounds.y+(currentBounds.height*0.35f),
			currentBounds.width*0.8f,
			currentBounds.height*0.4f
		);

		sampleBounds.set(
			currentBounds.x+currentBounds.width*0.1f,
			currentBounds.y+(currentBounds.height*0.77f),
			currentBounds.width*0.8f,
			currentBounds.height*0.03f
		);

		// Cancel sits at the left margin and set at 55%, each 35% wide, leaving a 10% gap between
		// them.
		set.set(
			currentBounds.x+currentBounds.width*0.55f,
			currentBounds.y+currentBounds.height*0.1f,
			currentBounds.width*0.35f,
			engine.mindim * 0.14f,
		false);

		cancel.set(
			currentBounds.x+currentBounds.width*0.1f,
			currentBounds.y+currentBounds.height*0.1f,
			currentBounds.width*0.35f,
			engine.mindim * 0.14f,
		false);

		// Pins close to the top-right corner, inset by its own width.
		close.set(
			currentBounds.x+(currentBounds.width*1f)-closeWidth,
			currentBounds.y+(currentBounds.height*1f)-(closeWidth*0.95f),
			closeWidth*0.9f,
			closeWidth*0.9f,
			true
		);

		title.setSize(engine.mindim*(float)(0.5f),engine.mindim*(float)(0.06f));
		// Centers the 0.5*mindim-wide title horizontally and puts its bottom one title height
		// below 91% of the popup height.
		title.setPosition(
			currentBounds.x+(currentBounds.width*0.5f)-(engine.mindim*(float)(0.25f)),
			currentBounds.y+(currentBounds.height*(float)(0.91f))-(engine.mindim*(float)(0.06f))
		);

		close.setWobbleReact(true);
		set.setWobbleReact(true);
		cancel.setWobbleReact(true);
	}

	@Override
	public void updateInput (float delta) {
		super.updateInput(delta);

		// Only the first matching action runs: once close or set fires, the later checks and the
		// touch handling are skipped this frame.
		boolean processing = true;

		if (processing)
		if (close.checkInputWide()) {
			processing = false;
			close();
		}

		if (processing)
		if (set.checkInput()) {
			processing = false;
			close();
			// The color is applied to the user and passed to netManager only for the two VIP
			// targets and only if the user has VIP; any other target just closes the popup.
			if (target == AssetProviderBase.ColorTarget.VIP_CHAT) {
				if (engine.initializer.getSelf().isHasVip()) {
					engine.initializer.getSelf().setChatColor(sampleColor);
					engine.netManager.setUserColor(sampleColor,target);
				}
			} else if (target == AssetProviderBase.ColorTarget.VIP_USERNAME) {
				if (engine.initializer.getSelf().isHasVip()) {
					engine.initializer.getSelf().setUsernameColor(sampleColor);
					engine.netManager.setUserColor(sampleColor,target);
				}
			}
		}

		if (processing)
		if (cancel.checkInput()) close();

		if (processing)
		if (Gdx.input.isTouched()) {
			lastTouch.x = Gdx.input.getX();
			// Gdx touch y grows downward, so it is flipped to match the bottom-up bounds; on an
			// 800-pixel-tall screen a touch at y 200 becomes 600.
			lastTouch.y = Gdx.graphics.getHeight()-Gdx.input.getY();
			if (pickerBounds.contains(lastTouch.x,lastTouch.y)) {
				// Centers the ring on the touch; changePickedColor reads this center back, so the
				// sample matches where the ring is drawn.
				pickerToken.setPosition(
					lastTouch.x-(pickerToken.getWidth()*0.5f),
					lastTouch.y-(pickerToken.getHeight()*0.5f)
				);
				touchedThisTime = true;
				changePickedColor();
			}
		}
	}

	/**
	 * Converts the ring center to a fraction of the picker area, scales it to pixmap pixels and
	 * decodes that RGBA8888 pixel into sampleColor. Example: picker at (100,300) sized 400x200,
	 * ring center (300,350), pixmap 256x128 gives fractions 0.5 and 0.25, then pixel (128, 96).
	 */
	private void changePickedColor () {
		float atX = (pickerToken.getX()+(pickerToken.getWidth()*0.5f))-pickerBounds.x;
		float atY = (pickerToken.getY()+(pickerToken.getHeight()*0.5f))-pickerBounds.y;

		atX /= pickerBounds.width;
		atY /= pickerBounds.height;

		int atPixelX = (int)(atX * pixmap.getWidth());
		// Pixmap rows count from the top while atY counts from the bottom, hence 1 - atY.
		int atPixelY = (int)((1f - atY) * pixmap.getHeight());

		int colorInt = pixmap.getPixel(atPixelX,atPixelY);
		Color.rgba8888ToColor(sampleColor,colorInt);

		SmartLog.log("colorInt: " + colorInt);
		SmartLog.log("atPixelX: " + atPixelX + " of " + pixmap.getWidth());
		SmartLog.log("atPixelY: " + atPixelY + " of " + pixmap.getHeight());
	}

	@Override
	public void render (SpriteBatch batch, float delta) {
		super.render(batch,delta);
		batch.begin();
			batch.setColor(1f,1f,1f,0.7f);

			batch.setColor(1f,1f,1f,0.7f);

			engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

			set.renderAuto(batch,delta,engine.getGlobalScrollingAlpha());
			cancel.renderAuto(batch,delta,engine.getGlobalScrollingAlpha());

			engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
			close.render(batch,delta);

			engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
			title.render(batch,delta,1f);
			// Resets the tint so the picker texture shows its own colors; the swatch is then
			// tinted with sampleColor, its alpha forced to 1.
			batch.setColor(1f,1f,1f,1f);

			batch.draw(engine.game.assetProvider.colorPicker,pickerBounds.x,pickerBounds.y,pickerBounds.width,pickerBounds.height);

			batch.setColor(sampleColor.r,sampleColor.g,sampleColor.b,1f);
			batch.draw(engine.game.assetProvider.pane,sampleBounds.x,sampleBounds.y,sampleBounds.width,sampleBounds.height);

			if (touchedThisTime)
				pickerToken.draw(batch,1f);
		batch.end();
	}

	/**
	 * Can run before the fragment is initialized: init is called on demand so title exists. The
	 * stored target decides what the set button does.
	 */
	public void setTarget (String titleString, AssetProviderBase.ColorTarget targetInit) {
		if (title == null) {
			init();
		}

		title.setContent(titleString);

		target = targetInit;
	}

	@Override
	public void close () {
		super.close();
	}
}
