/*
 * Draws a cached border texture sized from a width and the texture's aspect ratio, vertically
 * centered on the given y, with Cacheable's fade alpha. The linear filter is set once after
 * loading. bounds starts as 1×1 and afterwards holds the last placement from the width-based
 * render.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

public class VipProfBorderImage extends Cacheable {

	EngineController game;

	private int id;
	String imageName;

	public VipProfBorderImage(EngineController game) {
		super(game);
		this.game = game;
		bounds = new Rectangle(0, 0, 1, 1);
	}

	public int getId() {
		return id;
	}

	public String getImageName() {
		return imageName;
	}

	/**
	 * This overload draws at the passed rectangle and leaves bounds unchanged.
	 */
	public void render(SpriteBatch batch, float deltaTime, Rectangle rect) {
		setFilter();
		if (isLoaded) {
			updateAge(deltaTime);
			batch.setColor(1, 1, 1, alpha);
			batch.draw(texture, rect.x, rect.y, rect.width, rect.height);
		}
	}

	@Override
	public void setFilter() {
		// The isFiltered guard keeps the filter from being set again each frame.
		if (!isFiltered && isLoaded) {
			SmartLog.logMethod();
			texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			isFiltered = true;
		}
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImageName(String imageName) {
		SmartLog.log("VipProfBorderImage setImageName: " + imageName);
		this.imageName = imageName;
	}

	@Override
	public void setLoaded(boolean loaded, String imageName) {
		super.setLoaded(loaded, imageName);
		// region spans the whole texture.
		region = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
	}

	@Override
	public void render(SpriteBatch batch, float deltaTime, float x, float y, float width, float colorAlpha) {
		setFilter();
		// y is treated as the vertical center: a width of 200 at a ratio of 2 with y = 500 gives a
		// height of 100, drawn from 450 to 550.
		bounds.set(x, y, width, width / widthOverHeight);
		bounds.setY(y - bounds.height * 0.5f);
		if (isLoaded) {
			updateAge(deltaTime);
			// colorAlpha scales the fade alpha instead of replacing it.
			batch.setColor(1, 1, 1, colorAlpha * alpha);
			batch.draw(texture, bounds.x, bounds.y, bounds.width, bounds.height);
		}
	}
}
