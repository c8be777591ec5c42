/*
 * Draws a cached image with the fade alpha kept by Cacheable, either whole or as a centered
 * horizontal band cut out when the texture loads. Every draw is skipped until isLoaded is set.
 * setFilter is called before each draw.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

public class ThreadFeatureImage extends Cacheable {

	EngineController game;

	String imageName;

	public ThreadFeatureImage(EngineController game) {
		super(game);
		this.game = game;
	}

	public String getImageName() {
		return imageName;
	}

	/**
	 * Only the passed rectangle is used for drawing; the inherited bounds field is not touched
	 * here.
	 */
	public void render(SpriteBatch batch, float deltaTime, Rectangle rect) {
		setFilter();
		if (isLoaded) {
			updateAge(deltaTime);
			batch.setColor(1, 1, 1, alpha);
			batch.draw(texture, rect.x, rect.y, rect.width, rect.height);
		}
	}

	public void renderCutRegion(SpriteBatch batch, float deltaTime, float x, float y, float targetWidth, float targetHeight) {
		setFilter();
		// region is built only in setLoaded, so this draws nothing until loading has finished.
		if (isLoaded && region != null) {
			updateAge(deltaTime);
			batch.setColor(1, 1, 1, alpha);
			batch.draw(region, x, y, targetWidth, targetHeight);
		}
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	@Override
	public void setLoaded(boolean loaded, String imageName) {
		super.setLoaded(loaded, imageName);
		// The band keeps 70.946% of the height and is centered vertically. For a 1000 px tall
		// texture it is 709 px tall and starts at row 145, after truncation to int.
		float heightRewardImage = texture.getHeight() * 0.70946f;
		region = new TextureRegion(texture, 0, (int) ((texture.getHeight() - heightRewardImage) * 0.5f), texture.getWidth(), (int) heightRewardImage);
	}

	@Override
	public void render(SpriteBatch batch, float deltaTime, float x, float y, float width, float height) {
		setFilter();
		if (isLoaded) {
			updateAge(deltaTime);
			batch.setColor(1, 1, 1, alpha);
			batch.draw(texture, x, y, width, height);
		}
	}

	/**
	 * colorAlpha replaces the fade alpha instead of being multiplied by it.
	 */
	public void render(SpriteBatch batch, float deltaTime, float x, float y, float width, float height, float colorAlpha) {
		setFilter();
		if (isLoaded) {
			updateAge(deltaTime);
			batch.setColor(1, 1, 1, colorAlpha);
			batch.draw(texture, x, y, width, height);
		}
	}
}
