package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

public class VipProfBorderImagePop3 extends Cacheable {

	private int id;

	EngineController game;

	String imageName;

	public VipProfBorderImagePop3(EngineController g) {
		super(g);

		game = g;

		// Starts as a 1x1 rectangle so bounds is never null; the sized render overwrites it on
		// every call.
		bounds = new Rectangle(0,0,1,1);
	}

	/**
	 * Returns the identification number of this image
	 * @return the identification number for this image
	 */
	public int getId() {
		return id;
	}

	/**
	 * Returns the name of this image
	 * @return the image name
	 */
	public String getImageName() {
		return imageName;
	}



	/**
	 * Stretches the texture to fill boundaries without keeping its aspect ratio, and uses only
	 * this image's own alpha.
	 */
	public void render(SpriteBatch batch, float delta, Rectangle boundaries) {
		setFilter();

		if(isLoaded) {
			updateAge(delta);
			batch.setColor(1, 1, 1, alpha);

			batch.draw(texture, boundaries.x, boundaries.y, boundaries.width, boundaries.height);
		}
	}

	@Override
	public void setFilter(){
		// Runs once, and only after loading; before that it does nothing and is retried on each
		// render.
		if(!isFiltered && isLoaded) {
			SmartLog.logMethod();
			texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			isFiltered = true;
		}
	}
	/**
	 * Sets the identification number for this image
	 * @param i the id number of this image
	 */
	public void setId(int i) {
		id = i;
	}

	/**
	 * Sets the image name for this image
	 *
	 * @param n the new image name
	 */
	public void setImageName(String n) {
		SmartLog.log("VipProfBorderImage setImageName: " + n);
		imageName = n;
	}

	@Override
	public void setLoaded(boolean isLoaded, String savePath) {
		super.setLoaded(isLoaded, savePath);

		region = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());

	}

	public void render(SpriteBatch batch, float delta, float x, float y, float width, float alpha, boolean flipX) {
		setFilter();

		// Height follows the aspect ratio, e.g. width 100 with widthOverHeight 2 gives height 50.
		// This runs even before loading.
		bounds.set(x, y, width, width/widthOverHeight);

		if(isLoaded) {
			updateAge(delta);
			// Multiplies the caller's alpha by this image's own alpha, e.g. 0.5 * 0.8 = 0.4.
			batch.setColor(1, 1, 1, alpha * this.alpha);

			// A flipped image extends to the left of x rather than to the right.
			if(flipX){
				// a negative width mirrors the texture horizontally
				batch.draw(texture, bounds.x, bounds.y, bounds.width*-1, bounds.height);
			}
			else {
				batch.draw(texture, bounds.x, bounds.y, bounds.width, bounds.height);
			}


		}
	}
}
