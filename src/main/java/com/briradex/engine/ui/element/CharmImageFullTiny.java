/*
 * Draws a cached image through a SpriteBatch, either whole or as only its top 65% fitted inside a
 * box. Each render call first applies linear filtering once the texture is loaded, then advances
 * the age and draws, but only while loaded. checkTopPortion builds the top-portion region and must
 * have succeeded before renderTopPortionInBox, because that method reads topPortion directly.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

public class CharmImageFullTiny extends Cacheable {

	public TextureRegion topPortion;
	EngineController game;
	private int id;
	String imageName;

	public CharmImageFullTiny(EngineController engine) {
		super(engine);
		game = engine;
		bounds = new Rectangle(0, 0, 1, 1);
	}

	/**
	 * Returns true only on the call that actually builds the region. It returns false when the
	 * image is not ready or not loaded, and also on every later call once the region already
	 * exists.
	 */
	public boolean checkTopPortion() {
		if (!isReadyToRender()) {
			return false;
		}
		if (topPortion == null) {
			
			if(!isLoaded||texture == null){
				return false;
			}
			
			// The region keeps the full width and the top 65% of the height, since TextureRegion y
			// counts down from the texture's top edge; a 200x400 texture gives 200x260 starting at
			// y 0.
			topPortion = new TextureRegion(texture, 0, (int) (0.f * (float)texture.getHeight()), texture.getWidth(),
					(int) (0.65f * (float) texture.getHeight()));
		} else {
			return false;
		}

		return true;
	}

	public int getId() {
		return id;
	}

	public String getImageName() {
		return imageName;
	}

	public void render(SpriteBatch sb, float deltaTime, Rectangle rectangle) {
		setFilter();
		if (isLoaded) {
			updateAge(deltaTime);
			sb.setColor(1, 1, 1, alpha);
			sb.draw(texture, rectangle.x, rectangle.y, rectangle.width,
					rectangle.height);
		}

	}

	public void renderTopPortionInBox(SpriteBatch sb, float deltaTime,
			Rectangle rectangle, float forcedAlpha) {
		// The aspect comes from the cropped region, not the whole texture; the 200x260 example
		// gives about 0.77. The image is then drawn at the fitted box left in bounds.
		float tempAspect = (float) topPortion.getRegionWidth()
				/ (float) topPortion.getRegionHeight();
		Cacheable.fitRectangleInsideAnother(rectangle, bounds, tempAspect);
		setFilter();
		if (isLoaded) {
			updateAge(deltaTime);
			// forcedAlpha replaces the stored alpha outright, whereas the seven-argument render
			// multiplies the two.
			sb.setColor(1, 1, 1, forcedAlpha);
			sb.draw(topPortion, bounds.x, bounds.y,
					bounds.width, bounds.height);
		}
	}

	@Override
	public void setFilter() {
		// Filtering is set at most once per texture and is deferred until the texture has loaded,
		// so calling this every frame is cheap.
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
		// After the base class records the load, region is rebuilt to cover the whole texture.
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
			sb.setColor(1, 1, 1, forceAlpha * alpha);
			sb.draw(texture, x, y, w, h);
		}
	}

	@Override
	public void render(SpriteBatch sb, float deltaTime, float x, float y,
			float w) {
		setFilter();
		// Height follows the stored aspect ratio, so w 100 with widthOverHeight 2 draws 100x50.
		bounds.set(x, y, w, w / widthOverHeight);
		if (isLoaded) {
			updateAge(deltaTime);
			sb.setColor(1, 1, 1, alpha);
			sb.draw(texture, x, y, w, w / widthOverHeight);
		}
	}

}
