/*
 * Draws a cached border piece sized from a width and its aspect ratio, with an option to mirror it
 * vertically. Cacheable's fade alpha is multiplied by the caller's alpha. The linear filter is
 * applied once after loading. bounds starts as 1×1 and then records the latest placement, always
 * with a positive height.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

public class VipProfBorderImagePop1 extends Cacheable {

	EngineController game;

	private int id;
	String imageName;

	public VipProfBorderImagePop1(EngineController game) {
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
	 * Uses the passed rectangle directly and does not update bounds.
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
		// The filter can only be set once a texture exists, and isFiltered keeps it to a single
		// call.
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
		// region spans the full texture.
		region = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
	}

	public void render(SpriteBatch batch, float deltaTime, float x, float y, float width, float colorAlpha, boolean invertY) {
		setFilter();
		// Height is width / widthOverHeight, and y is the bottom edge in the normal case.
		bounds.set(x, y, width, width / widthOverHeight);
		if (isLoaded) {
			updateAge(deltaTime);
			batch.setColor(1, 1, 1, colorAlpha * alpha);
			// A negative height makes the image extend downward from bounds.y, mirrored. For a
			// height of 50 at y = 300 it covers 250 to 300, while bounds still reports 300 to 350.
			if (invertY) {
				batch.draw(texture, bounds.x, bounds.y, bounds.width, bounds.height * -1f);
			} else {
				batch.draw(texture, bounds.x, bounds.y, bounds.width, bounds.height);
			}
		}
	}
}
