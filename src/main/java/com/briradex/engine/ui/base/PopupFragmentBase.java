/*
 * Base for popup fragments that draw a background card and an optional tilted ribbon banner with a
 * label. The card is either a rounded white shape or a tinted texture with a faint crescent along
 * its top. Closing runs its own exit, where the camera zooms out and slides sideways ever faster
 * while a rotation tracker advances; open stops rotation and close starts it, and both reset the
 * trackers.
 */
package com.briradex.engine.ui.base;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.Label;

public class PopupFragmentBase extends FragmentBase {
	
	protected TextureRegion background;
	protected boolean showCrescent;
	protected Sprite banner;
	String bannerTitle;
	Label bannerLabel;
	boolean hasBanner; 
	float translateTrackerX;
	protected boolean shapeBackground;
	float rotationTracker;
	boolean rotating;

	public PopupFragmentBase(EngineController engine, EngineController.FragmentStateType fragmentStateType) {
		super(engine, fragmentStateType);
	}

	@Override
	public void close() {
		super.close();
		translateTrackerX = 0;
		rotationTracker = 0;
		rotating = true;
	};

	@Override
	public void init() {
		super.init();
		showCrescent = true;		
		translateTrackerX = 0;
		rotationTracker = 0;
		background = this.engine.game.assetProvider.popup;
	};
	
	public boolean isShapeBackground() {
		return shapeBackground;
	}

	@Override
	public void loadContents() {
		super.loadContents();


	};

	/**
	 * Back always starts closing and returns true.
	 */
	@Override
	public boolean onBackPressed() {
		close();
		return true;
	}

	@Override
	public void open(boolean forceOpen) {
		super.open(forceOpen);
		
		translateTrackerX = 0;
		rotationTracker = 0;
		rotating = false;
		
	};

	@Override
	public void preload() {
		super.preload();

	};

	@Override
	public void render(SpriteBatch batch, float dt) {
		super.render(batch, dt);

		batch.begin();

		if(bgVisible) {
			// The shape path ends the sprite batch and restarts it afterwards, so the sprite batch
			// is not open while the shape helper draws.
			if(shapeBackground) {
				batch.end();
				engine.shapeHelper.startShapeBatch(batch.getProjectionMatrix());
				engine.shapeHelper.drawRoundedRect(batch, 1f, 1f, 1f, 1f, 
						currentBounds.x, 
						currentBounds.y, 
						currentBounds.width, 
						currentBounds.height, 
						engine.mindim*0.025f, 
						1f);
				engine.shapeHelper.stopShapeBatch();
				batch.begin();
			} else {

				batch.setColor(bgColor);


				batch.draw(background,
						currentBounds.x,
						currentBounds.y, 
						currentBounds.width, 
						currentBounds.height);

				if(showCrescent) {
					// now we draw the crescent
					batch.setColor(1f,1f,1f,0.12f);
					// The crescent covers the top mindim*0.3 of the card at 12% opacity.
					batch.draw(engine.game.assetProvider.crescent, 
							currentBounds.x,
							currentBounds.y + currentBounds.height*1f - engine.mindim*0.300f,
							currentBounds.width,
							engine.mindim*0.300f);
				} 
			}
		} 

		if(hasBanner) {
			// The banner tilts 5 degrees at openAlpha 0 and levels out as openAlpha reaches 1, so
			// openAlpha 0.5 gives 2.5 degrees.
			banner.setRotation((1f-openAlpha) * 5f);
			banner.draw(batch);
			// The label is resized only when both its width and its height differ from the
			// banner's; it takes 90% of the banner height and is lifted by 10%.
			if(bannerLabel.getWidth() != banner.getWidth() && bannerLabel.getHeight() != banner.getHeight()) {
				bannerLabel.setSize(banner.getWidth(), banner.getHeight()*0.9f);
			}
			bannerLabel.setPosition(banner.getX(), banner.getY() + banner.getHeight()*0.10f);
			bannerLabel.render(batch, dt, 1f);
		}

		batch.end();
	};
	
	/**
	 * Must run before setBannerTextureRegion and sizeBanner, which both use the banner created
	 * here.
	 */
	public void setBanner(String title, Color color) {
		hasBanner = true;
		bannerTitle = title;
		banner = new Sprite(engine.game.assetProvider.buttonRibbon);
		banner.setColor(color);

		bannerLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
		bannerLabel.setAlign(8);
		bannerLabel.setCenterVertically(true);
		bannerLabel.setColor(new Color(0.1f, 0.1f, 0.1f, 1f));
		bannerLabel.setSingleLine(true);
		bannerLabel.setSidePadding(engine.mindim*0.04f);
		bannerLabel.setContent(bannerTitle);
		bannerLabel.setTopPadding(engine.mindim*0.01f);
	}

	public void setBannerTextureRegion(TextureRegion textureRegion) {
		banner.setRegion(textureRegion);
	};
	
	public void setShapeBackground(boolean shapeBackground) {
		this.shapeBackground = shapeBackground;
	}
	
	/**
	 * Needs currentBounds to be laid out first. The banner is mindim*0.1 tall and 60% of the
	 * card's width, sticks out 2.7% of the width past the left edge, and has its top one tenth of
	 * its height below the card's top.
	 */
	public void sizeBanner() {
		
		float h = engine.mindim*0.10f;
		
		this.banner.setBounds(currentBounds.x - currentBounds.width*0.027f, currentBounds.y + currentBounds.height - h*1.10f, 
				currentBounds.width*0.6f, h);
		
	};

	@Override
	public void updateClose(float dt) {
		closeAge+=dt;
		camera.updateCameraZoomOut(closeAge*1);

		fullyOpen = false;
		
		float mod = 155f*dt;
		
		if(rotating) {
			rotationTracker += mod;
		}
		
		// Horizontal speed grows with the cube of closeAge, so the camera slides slowly at first
		// and then quickly, while drifting slightly downward.
		camera.translate(dt*engine.mindim*3015*closeAge*closeAge*closeAge, dt*engine.mindim*-1f);
		
		// Rotation advances at 155 degrees per second and stops once the tracker passes 120.
		if(rotationTracker > 120f) {
			rotationTracker = rotationTracker - (120f - rotationTracker);
			rotating = false;
		}
		
		if(closeAge > closeTime)
			setFullyClosed();
	};

	@Override
	public void updateInput(float dt) {
		super.updateInput(dt);
	};

	@Override
	public void updateOpen(float dt) {
		super.updateOpen(dt);
	};

};
