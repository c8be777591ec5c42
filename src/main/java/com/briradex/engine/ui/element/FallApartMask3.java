/*
 * Draws a pane texture inside a rectangle and, once erasing starts, moves four eraser sprites
 * along widening circular paths. Each frame it draws them into an offscreen framebuffer, then
 * draws that buffer with colour writes off to fill the depth buffer before drawing the pane under
 * a second depth-test function. init must run before render, because it builds the sprites,
 * framebuffer and texture region. render then calls update, renderEraserBuffer and renderTest4 in
 * that order. Keys B and N cycle the eraser texture and the pair of depth functions, then re-run
 * init.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;

import java.util.ArrayList;
import java.util.List;

public class FallApartMask3 {
	EngineController engine;
	Rectangle bounds;
	
	List<Sprite> erasers;
	int texRegionIndex;
	/**
	 * The mask index cycles fastest and the draw index advances only when the mask index wraps, so
	 * pressing N steps through all 49 pairs of the seven entries.
	 */
	int blendFuncMaskIndex, blendFuncDrawIndex;
	/**
	 * These hold the GL values resolved from blendFuncs by init, so changing the indices has no
	 * effect until init runs again.
	 */
	int blendFuncMask, blendFuncDraw;
	List<Integer> blendFuncs;
	List<TextureRegion> eraserTextures;
	FrameBuffer frameBufferErasers;	
	TextureRegion texRegionErasers;
	
	boolean erasing;
	boolean eraserBufferFilled;
	/**
	 * eraseStrokeMagnitude grows by bounds.width*0.27 per second; for a width of 400 the circle's
	 * radius grows by 108 units per second.
	 */
	float eraseAge, eraseStrokeMagnitude;
	float centX, centY;
	float waitAge;
	
	public FallApartMask3(EngineController engine) {
		this.engine = engine;
		this.bounds = new Rectangle(0,0,1,1);
		this.erasers = new ArrayList<Sprite>();
		this.eraserTextures = new ArrayList<TextureRegion>();
		this.blendFuncs = new ArrayList<Integer>();
		this.texRegionIndex = 0;
		
		// 0
		blendFuncs.add(GL20.GL_NEVER); 		// 0x0200
		// 1
		blendFuncs.add(GL20.GL_LESS);		// 0x0201
		// 2
		blendFuncs.add(GL20.GL_EQUAL); 		// 0x0202
		// 3
		blendFuncs.add(GL20.GL_GREATER);	// 0x0204
		// 4
		blendFuncs.add(GL20.GL_NOTEQUAL);	// 0x0205 
		// 5
		blendFuncs.add(GL20.GL_GEQUAL);		// 0x0206
		// 6
		blendFuncs.add(GL20.GL_ALWAYS);		// 0x0207
		
		this.blendFuncMaskIndex = 0;
		this.blendFuncDrawIndex = 0;
	}

	private void renderEraserBuffer(SpriteBatch batch, float delta) {
		Gdx.gl.glClearDepthf(0f);
		
		// The framebuffer is not cleared here, so each frame's eraser positions add to earlier
		// ones and the strokes leave trails.
		frameBufferErasers.begin();
		batch.begin();		
			Gdx.gl.glDepthMask(true);
			Gdx.gl.glColorMask(true, true, true, true);
			if (!eraserBufferFilled) {
				batch.setColor(Color.WHITE);
				eraserBufferFilled = true;
			}
		
			batch.setColor(1,1,1,1);
			for(Sprite eraser : erasers) {
				eraser.draw(batch, 1f);
			}
			
			Gdx.gl.glDepthMask(false);
			Gdx.gl.glColorMask(true, true, true, true);
		batch.end();		
		frameBufferErasers.end();
	}
	
	private void renderTest4(SpriteBatch batch, float delta) {
		batch.begin();
			Gdx.gl.glDepthFunc(blendFuncMask);			
			
			// write the eraser buffer into depth only, then draw the pane through it
			Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
			Gdx.gl.glDepthMask(true);
			Gdx.gl.glColorMask(false, false, false, false);
					
			batch.setColor(1,1,1,1);
			batch.draw(texRegionErasers, 0, 0, engine.width, engine.height);
			
			Gdx.gl.glColorMask(true, true, true, true);			
			// Depth writes are turned off for the pane pass, so the pane is tested against the
			// mask depth without changing it.
			Gdx.gl.glDepthFunc(blendFuncDraw);
			Gdx.gl.glDepthMask(false);			
			
			batch.setColor(1f, 1f, 1f, 1f);
	        batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);
			
		batch.end();		
		// Depth testing is disabled only after batch.end, so the draws that end flushes still run
		// with the test on.
		Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
	}
	
	public void init(float x, float y, float w, float h) {
		blendFuncMask = blendFuncs.get(blendFuncMaskIndex);
		blendFuncDraw = blendFuncs.get(blendFuncDrawIndex);		
		eraserBufferFilled = false;
		erasing = false;
		eraseStrokeMagnitude = 0f;
		waitAge = 0f;
		eraseAge = 0f;
		bounds.set(x, y, w, h);
		centX = x + w*0.5f;
		centY = y + h*0.5f;
		
		// Clearing first keeps the lists at five textures and four sprites when init is re-run
		// from update.
		eraserTextures.clear();
		erasers.clear();
		eraserTextures.add(engine.game.assetProvider.pane);
		eraserTextures.add(engine.game.assetProvider.empty);
		eraserTextures.add(engine.game.assetProvider.fuzzyDot);
		eraserTextures.add(engine.game.assetProvider.eraserDot);
		eraserTextures.add(engine.game.assetProvider.tinyDot);
		// texRegionIndex selects one of the five textures, and all four sprites share that region.
		TextureRegion region = eraserTextures.get(this.texRegionIndex);
		for (int i = 0; i < 4; i++) {
			Sprite eraser = new Sprite(region);
			// Each side is 8% of the width, so the sprites are square; for w=500 they are 40 by
			// 40.
			eraser.setSize(	0.08f*w, 
							0.08f*w);
			eraser.setPosition(centX, centY);
			eraser.setOriginCenter();
			erasers.add(eraser);
		}
		
		// init is re-run by the B and N keys, so the previous buffer is disposed before it is
		// replaced.
		if (frameBufferErasers!=null) {
			frameBufferErasers.dispose();
		}
		frameBufferErasers = 
				new FrameBuffer(
						Pixmap.Format.RGBA8888, 
						(int)engine.width, 
						(int)engine.height, false);
		
		frameBufferErasers.getColorBufferTexture().setFilter(
									Texture.TextureFilter.Nearest, 
									Texture.TextureFilter.Nearest);
		
		// The y offset is the buffer height minus the engine height, which is zero when they
		// match. The vertical flip turns the framebuffer texture the right way up for the batch.
		TextureRegion texRegion = new TextureRegion(
				frameBufferErasers.getColorBufferTexture(), 
				0, frameBufferErasers.getHeight() - (int)engine.height, 
				(int)engine.width, (int)engine.height);	
		texRegion.flip(false, true);
		texRegionErasers = texRegion;
		
	}
	
	public void render(SpriteBatch batch, float delta) {
		if (!erasing) {
			
			waitAge+=delta;
			// Any positive delta passes this test, so erasing starts on the first frame, while
			// that frame still draws the plain pane.
			if (waitAge > 0f) {
				startErasing();
			}
			
			batch.begin();
                batch.setColor(Color.WHITE);
                batch.draw(engine.game.assetProvider.pane, bounds.x,	bounds.y,	bounds.width,	bounds.height);
			batch.end();
		} else {
			update(delta);
			renderEraserBuffer(batch, delta);
			renderTest4(batch, delta);
		}
	}
	
	public void startErasing() {
		erasing = true;
		eraseAge = 0f;
	}
	
	public void update(float delta) {	
		
		// init resets erasing and waitAge, so after a key press the next render restarts erasing
		// from a zero stroke magnitude.
		if (Gdx.input.isKeyJustPressed(Input.Keys.B)) {
			this.texRegionIndex++;
			if(this.texRegionIndex>=eraserTextures.size()) {
				this.texRegionIndex = 0;
			}
			engine.alertManager.alert("tex index: " + this.texRegionIndex);
			init(bounds.x, bounds.y, bounds.width, bounds.height);
		}		
		if (Gdx.input.isKeyJustPressed(Input.Keys.N)) {
			this.blendFuncMaskIndex++;
			if (this.blendFuncMaskIndex >= blendFuncs.size()) {
				this.blendFuncMaskIndex = 0;
				this.blendFuncDrawIndex++;
				if (this.blendFuncDrawIndex >= blendFuncs.size()) {
					this.blendFuncDrawIndex = 0;
				}
			}
			engine.alertManager.alert("mask/draw indeces: " + this.blendFuncMaskIndex + "/" + this.blendFuncDrawIndex);
			init(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		
		// eraseAge drives both the angle on the circle and the vertical drift, which is
		// mindim*eraseAge*0.7.
		eraseAge+=delta;
		eraseStrokeMagnitude+=bounds.width*delta*0.27f;
		
		int i=0;
		// Even i gives +x and i%4<2 gives +y, so the four erasers mirror into four quadrants. setY
		// resets y every frame, so translateY takes its offset from eraseAge to let it build up.
		for(Sprite eraser : erasers) {			
			if (i % 2 == 0) {
				eraser.setX(centX + (float)Math.sin(eraseAge)*eraseStrokeMagnitude);
			} else {
				eraser.setX(centX - (float)Math.sin(eraseAge)*eraseStrokeMagnitude);
			}
			if (i % 4 < 2) {
				eraser.setY(centY + (float)Math.cos(eraseAge)*eraseStrokeMagnitude);
				eraser.translateY(engine.mindim * eraseAge * 0.7f);
			} else {
				eraser.setY(centY - (float)Math.cos(eraseAge)*eraseStrokeMagnitude);
				eraser.translateY(engine.mindim * eraseAge * -0.7f);
			}	
			i++;
		}	
	}
		
	private void rememberFunctionsForLater() {
	}
		
	public void dispose() {
		// Setting the field to null makes a second call do nothing and stops init from disposing
		// the buffer again.
		if (frameBufferErasers != null) {
			frameBufferErasers.dispose();
			frameBufferErasers = null;
		}
	}
}
