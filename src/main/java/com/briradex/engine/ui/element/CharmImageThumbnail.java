/*
 * Draws a cached image through a SpriteBatch as a plain stretched quad, recording the last drawn
 * rectangle in bounds. Every render overload applies linear filtering once the texture is loaded,
 * then advances the age and draws, but only while loaded. If the texture has not loaded yet, the
 * call does nothing visible.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

public class CharmImageThumbnail extends Cacheable {

	EngineController game;
	private int id;
	String imageName;

	public CharmImageThumbnail(EngineController engine) {
		super(engine);
		game = engine;
		bounds = new Rectangle(0, 0, 1, 1);
	}

	public int getId() {
		return id;
	}

	public String getImageName() {
		return imageName;
	}

	/**
	 * This overload leaves bounds unchanged, unlike the coordinate overloads below.
	 */
	public void render(SpriteBatch sb, float deltaTime, Rectangle rectangle) {
		setFilter();
		if (isLoaded) {
			updateAge(deltaTime);
			sb.setColor(1, 1, 1, alpha);
			sb.draw(texture, rectangle.x, rectangle.y, rectangle.width,
					rectangle.height);
		}

	}
	
	

	@Override
	public void setFilter() {
		// Filtering happens once per texture; isFiltered stops repeats, and the check on isLoaded
		// defers the call until a texture exists.
		if(isFiltered||!isLoaded){
			return;
		}
		SmartLog.logMethod();
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		isFiltered = true;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	@Override
	public void setLoaded(boolean isLoaded, String savePath) {
		super.setLoaded(isLoaded, savePath);
		// The region spans the whole texture, replacing whatever region the base class held.
		region = new TextureRegion(texture, 0, 0, texture.getWidth(),
				texture.getHeight());
	}

	@Override
	public void render(SpriteBatch sb, float deltaTime, float x, float y,
			float w, float h) {
		setFilter();
		bounds.set(x, y, w, h);
		if (isLoaded) {
			updateAge(deltaTime);
			sb.setColor(1, 1, 1, alpha);
			sb.draw(texture, x, y, w, h);
		}
	}

	public void render(SpriteBatch sb, float deltaTime, float x, float y,
			float w, float h, float forceAlpha) {
		setFilter();
		bounds.set(x, y, w, h);
		if (isLoaded) {
			updateAge(deltaTime);
			// The caller's alpha scales the stored alpha, so 0.5 with a stored 0.8 draws at 0.4.
			sb.setColor(1, 1, 1, forceAlpha * alpha);
			sb.draw(texture, x, y, w, h);
		}
	}

	@Override
	public void render(SpriteBatch sb, float deltaTime, float x, float y,
			float w) {
		setFilter();
		// Height is derived from width and widthOverHeight, both for bounds and for the draw.
		bounds.set(x, y, w, w / widthOverHeight);
		if (isLoaded) {
			updateAge(deltaTime);
			sb.setColor(1, 1, 1, alpha);
			sb.draw(texture, x, y, w, w / widthOverHeight);
		}
	}

}
