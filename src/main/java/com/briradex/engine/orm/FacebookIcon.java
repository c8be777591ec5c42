/*
 * Draws an avatar-style image stretched into a caller-given rectangle, using the inherited texture
 * once the inherited isLoaded flag is set and the engine's mysteryAvatar placeholder before that;
 * setImageName only logs and stores the name.
 */
package com.briradex.engine.orm;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

public class FacebookIcon extends Cacheable {
	
	EngineController game;
	
	String imageName;
	
	public FacebookIcon (EngineController engine) {
		super (engine);
		game = engine;
		
	}

	public void render(SpriteBatch batch, float parentAlpha, Rectangle rect) {
		
		setFilter();
		
		// Both branches fill rect exactly, so swapping the placeholder for the loaded image keeps
		// the layout unchanged.
		if (isLoaded) {
			batch.draw(texture,
					rect.x, rect.y,
					rect.width, rect.height);
		} else {
			//Draw placeholder
			batch.draw (game.game.assetProvider.mysteryAvatar,
					rect.x, rect.y,
					rect.width, rect.height);
		}
	}

	public void setImageName(String img){
		Gdx.app.log("GUM", "AvatarImage setImageName: " + img);
		imageName = img;
	}

}
