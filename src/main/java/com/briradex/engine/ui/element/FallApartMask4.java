/*
 * Manages a rectangular mask that appears to dissolve away. init sizes the rectangle, fills pools
 * of erasers, sizzles and wisps, and creates an offscreen frame buffer. render moves the erasers
 * and paints them into that buffer. renderBufferRegion draws the buffer with depth writes on, then
 * draws the mask art and sizzles over it with a GL_LESS depth test, clipped to the rectangle.
 * renderWisps runs the smoke and sets isErased once every wisp reports done, which stops all
 * render paths. The shared eraseAge and maskFadeoutAlpha, scaled by eraseSpeedQuickener, time the
 * fade; init must run before any render call.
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
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.orm.CapsuleCard;

import java.util.ArrayList;
import java.util.List;

public class FallApartMask4 {
	EngineController engine;

	int order;
	Rectangle bounds;

	/**
	 * Sized to the whole engine screen, not to bounds, so bounds coordinates serve directly as
	 * pixel positions inside it.
	 */
	FrameBuffer frameBufferErasers;
	TextureRegion texRegionErasers;

	List<Eraser> erasers;
	boolean erasing;
	int texRegionIndex;
	int maxErasers;
	int maxSizzles;
	int maxWisps;
	float eraseAge;
	float eraseSpeedQuickener;
	List<Sizzle> sizzles;
	List<Wisp> wisps;
	float eraseStrokeMagnitude;
	Color color;
	/**
	 * The mask art is painted into the buffer once per init. Later frames only add eraser dabs on
	 * top, and the buffer is never cleared here, so the strokes build up.
	 */
	boolean eraserBufferFilled;
	boolean initialized;
	boolean isErased;

	CapsuleCard capsuleCard;
	float maskFadeoutAlpha;

	Cacheable maskAssetCacheable;

	/**
	 * Round-robin cursor into erasers; nextSizzleIndex below walks the sizzle pool on its own
	 * cycle.
	 */
	int eraserSizzleIndex;
	int nextSizzleIndex;
	float waitAge;
	float eraseWaitTime;
	float eraseStagger;
	boolean wispsStarted;
	float centY;
	float centX;

	/**
	 * Pools stay empty until init fills them, and the initialized flag keeps render,
	 * renderBoringMask, renderBufferRegion and renderWisps idle until then.
	 */
	public FallApartMask4(EngineController engine, int order) {
		eraseStagger = 0.3f;
		eraseWaitTime = 0.2f;
		this.engine = engine;
		this.bounds = new Rectangle(0, 0, 1, 1);
		this.erasers = new ArrayList<>();
		this.texRegionIndex = 0;
		this.maxErasers = 6;
		this.maxSizzles = 16;
		this.maxWisps = 4;
		this.eraseSpeedQuickener = 1.0f;
		this.sizzles = new ArrayList<>();
		this.wisps = new ArrayList<>();
		this.color = Color.WHITE;
		this.order = order;
	}

	private void renderEraserBuffer(SpriteBatch batch, float delta) {

		if (!initialized || isErased) {
			return;
		}

		// The frame buffer is bound before the batch begins so the batch's draws land in the
		// offscreen texture; the two are closed in reverse order.
		frameBufferErasers.begin();
		batch.begin();

		if (!eraserBufferFilled) {
			batch.setColor(color.r, color.g, color.b, 1.0f);
			if (maskAssetCacheable != null && maskAssetCacheable.isLoaded) {
				maskAssetCacheable.render(batch, delta, bounds.x, bounds.y, bounds.width, bounds.height);
			}

			eraserBufferFilled = true;
		}

		batch.setColor(color.r, color.g, color.b, 1.0f);

		for (Eraser sprite : erasers) {
			sprite.render(batch, 1.0f);
		}

		batch.end();
		frameBufferErasers.end();
	}

	/**
	 * Draws the accumulated eraser buffer first with depth writes on, then the mask and sizzles
	 * with depth writes off and a GL_LESS test, so the mask shows only where that first pass
	 * allows it.
	 */
	private void renderTest4(SpriteBatch batch, float delta) {
		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
		// Scissor works in whole screen pixels; the casts truncate, so x = 10.7 clips from pixel
		// 10.
		Gdx.gl.glScissor((int) bounds.x, (int) bounds.y, (int) bounds.width, (int) bounds.height);
		batch.begin();

		Gdx.gl.glStencilMask(1);

		Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
		Gdx.gl.glDepthMask(true);
		Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);

		Gdx.gl.glDepthFunc(GL20.GL_LESS);

		batch.setColor(color.r, color.g, color.b, maskFadeoutAlpha);
		// Drawn across the full screen; the scissor box limits the visible effect to bounds.
		batch.draw(texRegionErasers, 0, 0, engine.width, engine.height);

		// Ending and restarting the batch flushes the buffer draw, so its depth writes exist
		// before depth writing is switched off.
		batch.end();
		batch.begin();

		Gdx.gl.glDepthMask(false);
		Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);

		Color maskColor = color;
		batch.setColor(maskColor.r, maskColor.g, maskColor.b, maskFadeoutAlpha);

		if (maskAssetCacheable != null && maskAssetCacheable.isLoaded) {
			maskAssetCacheable.render(batch, delta, bounds.x, bounds.y, bounds.width, bounds.height);
		}

		// Inactive sizzles still update but draw nothing.
		for (Sizzle sizzle : sizzles) {
			sizzle.update(delta);
			sizzle.draw(batch, maskFadeoutAlpha);
		}

		Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);

		// Flushing before the scissor is disabled keeps pending sprites clipped to bounds.
		batch.flush();
		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);

		// Spawn the next sizzle at the next eraser, cycling through both lists
		if (!sizzles.get(nextSizzleIndex).active) {
			// At most one sizzle starts per call, and only when the slot under the cursor is free.
			// With 6 erasers and 16 sizzles the two cursors wrap at different lengths, so sizzle
			// slots pair with different erasers over time.
			Eraser eraser = erasers.get(eraserSizzleIndex);
			sizzles.get(nextSizzleIndex).activate(eraser);

			if (++eraserSizzleIndex >= erasers.size()) {
				eraserSizzleIndex = 0;
			}

			if (++nextSizzleIndex >= sizzles.size()) {
				nextSizzleIndex = 0;
			}
		}

		batch.end();
	}

	private void rememberFunctionsForLater() {
	}

	private void setCacheableAsset(Cacheable cacheable) {
		this.maskAssetCacheable = cacheable;
	}

	/**
	 * Releases the frame buffer and the texture behind the region.
	 */
	public void dispose() {
		if (frameBufferErasers != null) {
			frameBufferErasers.dispose();
		}

		if (texRegionErasers != null && texRegionErasers.getTexture() != null) {
			texRegionErasers.getTexture().dispose();
		}
	}

	/**
	 * Resets all timers and flags, rebuilds the pools and replaces any previous frame buffer, so
	 * it can be called again to restart the effect.
	 */
	public void init(float x, float y, float width, float height) {
		initialized = true;
		eraserBufferFilled = false;
		erasing = false;
		wispsStarted = false;
		eraseStrokeMagnitude = 0.0f;
		waitAge = 0;
		eraseAge = 0;
		maskFadeoutAlpha = 1.0f;

		bounds.set(x, y, width, height);
		centX = x + width * 0.5f;
		centY = y + height * 0.5f;

		erasers.clear();
		sizzles.clear();
		wisps.clear();

		for (int i = 0; i < maxErasers; i++) {
			Eraser eraser = new Eraser();
			eraser.setMaskBounds(bounds);
			erasers.add(eraser);
		}

		for (int i = 0; i < maxSizzles; i++) {
			FallApartMask4.Sizzle sizzle = new Sizzle();
			sizzles.add(sizzle);
		}

		for (int i = 0; i < maxWisps; i++) {
			Wisp wisp = new Wisp();
			wisps.add(wisp);
		}

		if (frameBufferErasers != null) {
			frameBufferErasers.dispose();
		}
		frameBufferErasers = new FrameBuffer(Pixmap.Format.RGBA8888, (int) engine.width, (int) engine.height, false);
		frameBufferErasers.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

		// The region covers the engine-sized area of the buffer and is flipped vertically so
		// SpriteBatch draws it upright.
		texRegionErasers = new TextureRegion(frameBufferErasers.getColorBufferTexture(), 0, frameBufferErasers.getHeight() - (int) engine.height,
				(int) engine.width, (int) engine.height);
		texRegionErasers.flip(false, true);
	}

	public boolean isErased() {
		return isErased;
	}

	public boolean isErasing() {
		return erasing;
	}

	/**
	 * Each call runs update and the buffer pass twice. For example, delta_ = 0.016 with quickener
	 * 2.8 gives a step of 0.0448 s, so each call advances 0.0896 s.
	 */
	public void render(SpriteBatch batch, float delta_) {
		if (initialized && !isErased) {

			float delta = delta_ * eraseSpeedQuickener;

			if (!erasing) {
				waitAge += delta;
			}

			update(delta);
			renderEraserBuffer(batch, delta);

			update(delta);
			renderEraserBuffer(batch, delta);
		}
	}

	/**
	 * Until an asset is bound, it waits for the card's image to load. Then it adopts that image
	 * and flags the card ready, so setMaskCard must have been called.
	 */
	public void renderBoringMask(SpriteBatch batch, float delta_) {
		if (initialized && !isErased) {

			float delta = delta_ * eraseSpeedQuickener;

			if (!erasing) {
				waitAge += delta;
			}

			batch.setColor(color);
			if (maskAssetCacheable != null) {
				if (maskAssetCacheable.isLoaded) {
					maskAssetCacheable.render(batch, delta, bounds.x, bounds.y, bounds.width, bounds.height);
				}
			} else {
				if (capsuleCard.cardWrapper.image != null && capsuleCard.cardWrapper.image.isLoaded) {
					setCacheableAsset(capsuleCard.cardWrapper.image);
					capsuleCard.readyAndLoadedForMask = true;
				}
			}
		}
	}

	public void renderBufferRegion(SpriteBatch batch, float delta_) {
		if (initialized && !isErased) {
			float delta = delta_ * eraseSpeedQuickener;

			renderTest4(batch, delta);
		}
	}

	/**
	 * isErased becomes true only when every wisp's update returns true in the same pass.
	 */
	public void renderWisps(SpriteBatch batch, float delta_) {
		if (initialized && !isErased) {
			float delta = delta_ * eraseSpeedQuickener;

			boolean allDone = true;
			for (FallApartMask4.Wisp wisp : wisps) {
				if (!wisp.update(delta)) {
					allDone = false;
				}
				wisp.draw(batch, 1.0f);
			}

			if (allDone) {
				isErased = true;
			}
		}
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setMaskCard(CapsuleCard capsuleCard) {
		this.capsuleCard = capsuleCard;
	}

	/**
	 * True from the moment erasing starts, so content underneath can be drawn before the mask is
	 * gone.
	 */
	public boolean shouldRenderUnderneath() {
		return erasing || isErased;
	}

	public void startErasing() {
		erasing = true;
		eraseAge = 0;
	}

	/**
	 * Trims the pools only if erasing has not begun. It removes one eraser (at least one remains),
	 * maxSizzles / 2 sizzles (8 of 16) and one wisp, and runs the effect at 2.8 times speed.
	 */
	public void startErasingQuick() {
		eraseSpeedQuickener = 2.8f;
		if (!erasing) {
			if (this.erasers.size() > 1) {
				this.erasers.remove(this.erasers.size() - 1);
			}

			for (int i = 0; i < this.maxSizzles / 2; i++) {
				this.sizzles.remove(this.sizzles.size() - 1);
			}
			if (this.wisps.size() > 1) {
				this.wisps.remove(this.wisps.size() - 1);
			}

			startErasing();
		}
	}

	/**
	 * eraseAge drives the timing; startErasing resets it to zero. Alpha starts falling after 0.7 s
	 * at 1.1 per second, so it reaches 0 at about 1.61 s. Wisps start once, after 0.2 s.
	 */
	public void update(float delta) {

		// Pressing B restarts the effect in place with the current bounds.
		if (Gdx.input.isKeyJustPressed(Input.Keys.B)) {
			init(bounds.x, bounds.y, bounds.width, bounds.height);
		}

		eraseAge += delta;

		eraseStrokeMagnitude += bounds.width * delta * 0.27f;

		if (eraseAge > 0.7f) {
			maskFadeoutAlpha -= delta * 1.1f;
		}

		if (maskFadeoutAlpha < 0) {
			maskFadeoutAlpha = 0;
		}

		for (Eraser sprite : erasers) {
			sprite.update(delta);
		}

		if (eraseAge > 0.2f && !wispsStarted) {
			for (FallApartMask4.Wisp wisp : wisps) {
				wisp.init();
			}

			wispsStarted = true;
		}
	}

	/**
	 * A soft dot that wanders inside the mask bounds, leaving dabs in the eraser buffer.
	 */
	public class Eraser {
		Sprite sprite;
		Vector2 pos;
		Vector2 vec;
		float width;
		Rectangle maskBounds;
		float widthGrower;
		float age;

		public Eraser() {
			sprite = new Sprite(engine.game.assetProvider.fuzzyDot);
			pos = new Vector2();
			vec = new Vector2();
			maskBounds = new Rectangle(0, 0, 1, 1);
			widthGrower = 0;
		}

		private void turnSlightly() {
			// Rotates the heading by a random angle between −10 and +10 degrees.
			vec.rotate(engine.generator.nextFloat() * 20 - 10);
		}

		public void render(SpriteBatch batch, float alpha) {
			sprite.draw(batch, 1.0f);
		}

		/**
		 * The first coin flip picks the left/right or the bottom/top edges, and the second picks
		 * which one; the position along that edge is random.
		 */
		public void setMaskBounds(Rectangle rect) {
			maskBounds.set(rect);

			float s = maskBounds.width * 0.2f;
			sprite.setSize(s, s);

			if (engine.generator.nextBoolean()) {
				if (engine.generator.nextBoolean()) {
					pos.x = maskBounds.x;
					pos.y = maskBounds.y + engine.generator.nextFloat() * maskBounds.height;
				} else {
					pos.x = maskBounds.x + maskBounds.width;
					pos.y = maskBounds.y + engine.generator.nextFloat() * maskBounds.height;
				}
			} else {
				if (engine.generator.nextBoolean()) {
					pos.x = maskBounds.x + engine.generator.nextFloat() * maskBounds.width;
					pos.y = maskBounds.y;
				} else {
					pos.x = maskBounds.x + engine.generator.nextFloat() * maskBounds.width;
					pos.y = maskBounds.y + maskBounds.height;
				}
			}

			// The random age seeds the cos wobble of the size. For width 200 the start size is 10
			// + 4·cos(age), replacing the 0.2·width size set above.
			age = engine.generator.nextFloat() * 360f;
			float startWidth = maskBounds.width * 0.05f + maskBounds.width * 0.02f * (float) Math.cos(age);
			sprite.setSize(startWidth, startWidth);
			// Speed equals one mask width per second, with a random heading.
			vec.set(0, maskBounds.width * 1.0f);
			vec.rotate(engine.generator.nextFloat() * 360f);
		}

		public void update(float delta) {
			age += delta;
			pos.add(vec.x * delta, vec.y * delta);
			// Turning 200 degrees per second makes the paths curl.
			vec.rotate(delta * 200);

			// Grows from 0 to full size over about 1.43 s (1 / 0.7).
			widthGrower += delta * 0.7f;
			if (widthGrower > 1) {
				widthGrower = 1;
			}

			// At full growth, with width 200, this gives 60 ± 10.
			width = (maskBounds.width * 0.3f + maskBounds.width * 0.05f * (float) Math.cos(age)) * widthGrower;
			sprite.setSize(width, width);

			// Wrap around the mask bounds
			if (pos.x < maskBounds.x - width) {
				// The left and bottom exits allow a margin of the sprite's width because pos is
				// the lower-left corner; each wrap moves one width or height across, re-rolls the
				// other axis and nudges the heading.
				pos.x += maskBounds.width;
				pos.y = maskBounds.y + engine.generator.nextFloat() * maskBounds.height;
				turnSlightly();
			} else if (pos.x > maskBounds.x + maskBounds.width) {
				pos.x -= maskBounds.width;
				pos.y = maskBounds.y + engine.generator.nextFloat() * maskBounds.height;
				turnSlightly();
			}

			if (pos.y < maskBounds.y - width) {
				pos.y += maskBounds.height;
				// The new x lies between maskX − width and maskX + maskWidth, so the dot can
				// re-enter partly off the left edge.
				pos.x = maskBounds.x + engine.generator.nextFloat() * (maskBounds.width + width) - width;
				turnSlightly();
			} else if (pos.y > maskBounds.y + maskBounds.height) {
				pos.y -= maskBounds.height;
				pos.x = maskBounds.x + engine.generator.nextFloat() * (maskBounds.width + width) - width;
				turnSlightly();
			}

			sprite.setPosition(pos.x, pos.y);
		}
	}

	/**
	 * A spinning glitter sprite, spawned at an eraser's centre, that shrinks to nothing.
	 */
	public class Sizzle {
		Sprite mainSprite;
		float xPos, yPos;
		float halfRealWidth, realWidth;
		float baseWidth;
		float speedX, speedY;
		float accelY;
		float rot, rotSpeed;
		float sizeFactor;
		boolean active;
		float age;

		public Sizzle() {
			active = false;
		}

		public void activate(Eraser eraser) {
			// pos is the eraser sprite's lower-left corner, so half its size is added to reach the
			// centre.
			init(eraser.pos.x + eraser.sprite.getWidth() * 0.5f, eraser.pos.y + eraser.sprite.getHeight() * 0.5f, eraser.width);
		}

		public void draw(SpriteBatch batch, float alpha) {
			if (!active) {
				return;
			}
			mainSprite.draw(batch, alpha);
		}

		public void init(float xPos, float yPos, float baseWidth_) {
			active = true;
			mainSprite = new Sprite(engine.game.assetProvider.glitter);
			Color c = new Color(1.0f, 1.0f, 1.0f, 1.0f);
			mainSprite.setColor(c);
			this.rot = engine.generator.nextFloat() * 360;

			// Initial position
			this.xPos = xPos;
			this.yPos = yPos;

			// Starts at 0.8 of the eraser's current width.
			this.baseWidth = baseWidth_ * 0.8f;
			sizeFactor = 1.0f;
			realWidth = baseWidth * sizeFactor;
			halfRealWidth = realWidth * 0.5f;

			rotSpeed = 360f;

			updatePos();
		}

		public void kill() {
			active = false;
		}

		public void update(float delta) {
			age += delta;
			// sizeFactor falls from 1 to 0 in 1/3 s; at delta 0.016 that is about 21 updates.
			sizeFactor -= 3.0f * delta;
			if (sizeFactor < 0) {
				// After kill, updatePos returns early, so the sprite is left as it was and draw
				// skips it.
				kill();
			}

			realWidth = baseWidth * sizeFactor;
			halfRealWidth = realWidth * 0.5f;
			rot -= rotSpeed * delta;

			xPos += speedX * delta;
			yPos += speedY * delta;

			updatePos();
		}

		public void updatePos() {
			if (!active) {
				return;
			}

			mainSprite.setPosition(xPos - halfRealWidth, yPos - halfRealWidth);
			mainSprite.setSize(realWidth, realWidth);
			mainSprite.setOriginCenter();
			mainSprite.setRotation(rot);
		}
	}

	/**
	 * A smoke puff that rises, grows and fades once; renderWisps uses its finished state to end
	 * the effect.
	 */
	public class Wisp {
		Sprite mainSprite;
		float xPos, yPos;
		float halfRealWidth, realWidth;
		float baseWidth;
		float speedY;
		float accelY;
		float rot, rotSpeed;
		float sizeFactor;
		boolean active;
		float age;
		float lifeAlpha;

		public Wisp() {
			active = false;
		}

		public void draw(SpriteBatch batch, float alpha) {
			if (!active) {
				return;
			}
			// Opacity is 1 − lifeAlpha, so the puff fades as it grows.
			mainSprite.draw(batch, 1 - lifeAlpha);
		}

		public void init() {
			active = true;
			mainSprite = new Sprite(engine.game.assetProvider.auraSmoke);
			Color c = new Color(1.0f, 1.0f, 1.0f, 1.0f);
			mainSprite.setColor(c);
			this.rot = engine.generator.nextFloat() * 360;

			// Initial position
			xPos = bounds.getX() + bounds.width * 0.25f + engine.generator.nextFloat() * bounds.getWidth() * 0.5f;
			yPos = bounds.getY() + bounds.getHeight() * 0.15f + engine.generator.nextFloat() * bounds.getHeight() * 0.5f;

			// Initial speed
			speedY = bounds.height * 0.10f * (0.8f + 0.4f * engine.generator.nextFloat());

			// Between 0.2 and 1.4 times the mask width.
			baseWidth = bounds.width * 0.20f + bounds.width * 1.2f * engine.generator.nextFloat();
			sizeFactor = 1.0f;
			realWidth = baseWidth * sizeFactor;
			halfRealWidth = realWidth * 0.5f;

			rotSpeed = 30f + engine.generator.nextFloat() * 10f;

			updatePos();
		}

		public void kill() {
			active = false;
			lifeAlpha = 1.0f;
		}

		public boolean update(float delta) {
			// kill pins lifeAlpha to exactly 1.0, and update uses that to spot a finished wisp. A
			// wisp that has not started returns false, so renderWisps keeps waiting.
			if (lifeAlpha == 1.0f) {
				return true;
			}

			if (!active) {
				return false;
			}

			age += delta;
			// Reaches 1 after about 1.09 s (1 / 0.92).
			lifeAlpha += delta * 0.92f;
			if (lifeAlpha > 1.0f) {
				kill();
			}

			// The size grows with lifeAlpha, from 0 up to baseWidth.
			realWidth = lifeAlpha * baseWidth;
			halfRealWidth = realWidth * 0.5f;
			rot -= rotSpeed * delta;

			yPos += speedY * delta;

			updatePos();
			return false;
		}

		public void updatePos() {
			mainSprite.setPosition(xPos - halfRealWidth, yPos - halfRealWidth);
			mainSprite.setSize(realWidth, realWidth);
			mainSprite.setOriginCenter();
			mainSprite.setRotation(rot);
		}
	}
}
