/*
 * Draws a cached badge texture with Cacheable's fade alpha. It keeps the rectangle of its latest
 * draw in bounds and carries plain id and order values set by callers. bounds starts as a 1×1
 * rectangle, so it is non-null before the first render. The render overloads record placement even
 * before the texture has loaded.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

public class VipBadgeImage extends Cacheable {

	EngineController game;

	private int id;
	String imageName;
	private int orderId;

	public VipBadgeImage(EngineController game) {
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

	public int getOrderId() {
		return orderId;
	}

	/**
	 * This overload does not update bounds, unlike the other render methods here.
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
		// isFiltered makes the linear filter apply only once, and only after loading, because the
		// texture is used here.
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
		SmartLog.log("VipBadgeImage setImageName: " + imageName);
		this.imageName = imageName;
	}

	@Override
	public void setLoaded(boolean loaded, String imageName) {
		super.setLoaded(loaded, imageName);
		// region covers the full texture, so it is the same as drawing the texture itself.
		region = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	@Override
	public void render(SpriteBatch batch, float deltaTime, float x, float y, float width, float height) {
		setFilter();
		// bounds is set before the isLoaded check, so it holds the requested rectangle even when
		// nothing is drawn.
		bounds.set(x, y, width, height);
		if (isLoaded) {
			updateAge(deltaTime);
			batch.setColor(1, 1, 1, alpha);
			batch.draw(texture, x, y, width, height);
		}
	}

	public void render(SpriteBatch batch, float deltaTime, float x, float y, float width, float height, float colorAlpha) {
		setFilter();
		bounds.set(x, y, width, height);
		if (isLoaded) {
			updateAge(deltaTime);
			// The caller's alpha is multiplied by the fade alpha, e.g. 0.5 × 0.8 gives 0.4.
			batch.setColor(1, 1, 1, colorAlpha * alpha);
			batch.draw(texture, x, y, width, height);
		}
	}

	@Override
	public void render(SpriteBatch batch, float deltaTime, float x, float y, float width) {
		setFilter();
		// Height comes from the texture's width-to-height ratio: a width of 120 at a ratio of 1.5
		// gives a height of 80.
		bounds.set(x, y, width, width / widthOverHeight);
		if (isLoaded) {
			updateAge(deltaTime);
			batch.setColor(1, 1, 1, alpha);
			batch.draw(texture, x, y, width, width / widthOverHeight);
		}
	}

}
