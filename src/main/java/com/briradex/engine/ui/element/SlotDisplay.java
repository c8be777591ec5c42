/*
 * Drives one slot tile on screen: its layout, a lock overlay and two rotating ray-ring effects (a
 * "ready" ring and an "open" ring) plus a white screen-fade value. initSizing lays the button,
 * pedastal and lock out relative to the slot's bounds. It must run before any rendering, and
 * button and pedastal must already be assigned because it dereferences both. While readyAnimActive
 * is set, each renderPulsingGlow call advances all animation state through updateAnimValues and
 * then draws the glow and both rings. The open ring therefore only advances or draws while the
 * ready animation is also active.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;

public class SlotDisplay {

	EngineController engine;

	public Label timeLeftLabel;
	public Label label;
	public Button lock;
	public Button pedastal;

	public Button button;
	public boolean empty;
	public String timeLeft;
	public long expirationMillis;
	public long capsuleId;

	public Rectangle bounds;
	public Rectangle pulseBounds;

	/**
	 * Only declared and never read or written by the methods here.
	 */
	float lockAlpha;
	public float glowAge;
	public float glowPulse;
	public float pulseSize;

	public boolean openAnimActive;
	float openAnimColorAlpha;
	float openAnimSizeFactor;
	float openAnimSpeed;
	float openAnimRot;
	float openAnimAge;

	public boolean readyAnimActive;
	float readyAnimColorAlpha;
	float readyAnimSizeFactor;
	float readyAnimSpeed;
	float readyAnimRot;
	float readyAnimAge;

	public StoreManager.UserCapsule capsule;

	/**
	 * Stays at 0 until the open animation has run 0.5 s, then climbs to a cap of 1; it is cleared
	 * by resetAnims, startOpenAnimation and startReadyAnimation.
	 */
	float screenFadeWhiteAlpha;

	public SlotDisplay(EngineController engine) {
		this.engine = engine;
	}

	/**
	 * The delta argument drives every ramp here, so all rates below are per second. Ring rotation
	 * is in degrees, because it is passed as SpriteBatch's rotation argument.
	 */
	private void updateAnimValues(float delta, int startFrom) {
		readyAnimAge += delta;

		glowAge += delta;

		// glowPulse swings between -1 and 1. startFrom shifts the phase in radians, so slots given
		// different values pulse out of step: a difference of 1 is about 0.23 s at the 4.3 rad/s
		// rate.
		glowPulse = (float) Math.cos(glowAge * 4.3f - startFrom);

		if (openAnimActive) {

			openAnimAge += delta;

			// At 2.3 per second the white fade reaches 1 about 0.43 s after this threshold, so
			// roughly 0.93 s after the open animation starts.
			if (openAnimAge > 0.5f) {
				screenFadeWhiteAlpha += 2.3f * delta;
				if (screenFadeWhiteAlpha > 1f) {
					screenFadeWhiteAlpha = 1f;
				}
			}

			// Speed, size and (below) the ready ring's speed have no cap on this path, so both
			// rings keep speeding up and growing for as long as the open animation runs.
			openAnimSpeed += 1600 * delta;

			openAnimColorAlpha += 2.6f * delta;
			if (openAnimColorAlpha > 0.6f) {
				openAnimColorAlpha = 0.6f;
			}
			openAnimSizeFactor += 7 * delta;

			readyAnimColorAlpha += 0.6f * delta;
			if (readyAnimColorAlpha > 1) {
				readyAnimColorAlpha = 1;
			}
			readyAnimSizeFactor += 7 * delta;
			readyAnimSpeed += 5 * delta;
			SmartLog.log("readyAnimSpeed: " + readyAnimSpeed);

		} else {

			// In the first 1.1 s the ready ring grows: size hits the 1.2 cap at about 0.86 s and
			// speed reaches 220. Alpha only reaches about 0.22 by then, because 0.2 × 1.1 = 0.22.
			if (readyAnimAge < 1.1f) {
				readyAnimColorAlpha += 0.2f * delta;
				if (readyAnimColorAlpha > 0.6f) {
					readyAnimColorAlpha = 0.6f;
				}
				readyAnimSizeFactor += 1.4f * delta;
				if (readyAnimSizeFactor > 1.2f) {
					readyAnimSizeFactor = 1.2f;
				}
				readyAnimSpeed += 200 * delta;

			} else {

				// After 1.1 s the ring settles: speed falls from 220 to the 60 floor in 1.6 s,
				// size shrinks to 0.72, and alpha keeps rising to 0.65.
				readyAnimColorAlpha += 0.2f * delta;
				if (readyAnimColorAlpha > 0.65f) {
					readyAnimColorAlpha = 0.65f;
				}
				readyAnimSpeed -= 100 * delta;

				if (readyAnimSpeed < 60) {
					readyAnimSpeed = 60;
				}
				readyAnimSizeFactor -= 1f * delta;
				if (readyAnimSizeFactor < 0.72f) {
					readyAnimSizeFactor = 0.72f;
				}
			}
		}
		readyAnimRot += readyAnimSpeed * delta;
		openAnimRot += openAnimSpeed * delta;
	}

	public float getScreenWhiteFadeAlpha() {
		return screenFadeWhiteAlpha;
	}

	/**
	 * Example with w = h = 100: pulseBounds spans x-40 to x+140, the button is inset 6 px on each
	 * side and lifted 23 px, and pulseSize is 40.
	 */
	public void initSizing(float x, float y, float w, float h) {

		readyAnimActive = false;

		bounds = new Rectangle(x, y, w, h);
		pulseBounds = new Rectangle(x - w * 0.4f, y - h * 0.4f, w * 1.8f, h * 1.8f);
		button.set(bounds.x + bounds.width * 0.06f, bounds.y + bounds.height * 0.23f, bounds.width * 0.88f, bounds.height * 0.88f, true);

		// The pedastal sits below the slot's bottom edge, lower in landscape (-13% of height) than
		// in portrait (-4%).
		if (engine.landscape) {
			pedastal.set(bounds.x + bounds.width * 0.05f, bounds.y + bounds.height * -0.13f, bounds.width * 0.9f, bounds.height * 0.11f, true);
		} else {
			pedastal.set(bounds.x + bounds.width * 0.05f, bounds.y + bounds.height * -0.04f, bounds.width * 0.9f, bounds.height * 0.11f, true);
		}

		// The lock is placed inside the button's rectangle, so it has to be laid out after the
		// button.
		if (lock != null) {
			lock.set(button.bounds.x + button.bounds.width * 0.06f, button.bounds.y + button.bounds.height * 0.15f, button.bounds.width * 0.88f, button.bounds.height * 0.78f, true);
		}

		pulseSize = bounds.width * 0.4f;
	}

	public void renderBorder(SpriteBatch batch, float density, float batchWidth) {
		batch.setColor(Color.WHITE);
	}

	public void onCapsuleOpened() {
	}

	/**
	 * The lock is hidden while either animation runs; lock must be non-null here, since this
	 * method does not check it.
	 */
	public void renderLock(SpriteBatch batch, float deltaTime) {
		if (!readyAnimActive && !openAnimActive) {
			lock.render(batch, deltaTime);
		}
	}

	/**
	 * @param batch
	 * @param elapsedSeconds
	 * @param startFrom (for desync-ing glows)
	 * @return true if we should render the "fade out" screen overlay
	 */
	public boolean renderPulsingGlow(SpriteBatch batch, float elapsedSeconds, float breathIntensitiy, int startFrom) {

		// elapsedSeconds is used as the frame delta. With pulseSize 40 the glow is drawn between
		// 140 and 220 px wide as glowPulse moves from -1 to 1, always around the same center.
		if (readyAnimActive) {
			updateAnimValues(elapsedSeconds, startFrom);

			batch.setColor(0f, 0.7f, 1f, 0.95f);
			batch.draw(engine.game.assetProvider.shopSoftGlow, pulseBounds.x - pulseSize * 0.5f * glowPulse, pulseBounds.y - pulseSize * 0.5f * glowPulse, pulseBounds.width + pulseSize * glowPulse, pulseBounds.height + pulseSize * glowPulse);

			batch.setColor(1f, 1f, 1f, readyAnimColorAlpha);
			float size = 1.8f * bounds.width * readyAnimSizeFactor;
			// The origin is set to half the size, so the ring turns about the slot's center.
			batch.draw(engine.game.assetProvider.rayRing, bounds.x + bounds.width * 0.5f - (size * 0.5f), bounds.y + bounds.height * 0.5f - (size * 0.5f), size * 0.5f, size * 0.5f, size, size, 1, 1, readyAnimRot);

			batch.setColor(1f, 1f, 1f, openAnimColorAlpha);
			size = 1.8f * bounds.width * openAnimSizeFactor;
			batch.draw(engine.game.assetProvider.rayRing, bounds.x + bounds.width * 0.5f - (size * 0.5f), bounds.y + bounds.height * 0.5f - (size * 0.5f), size * 0.5f, size * 0.5f, size, size, 1, 1, openAnimRot);
		}

		// This reflects the stored fade even when nothing was drawn this frame, because the fade
		// is only cleared by a reset or a restart.
		return screenFadeWhiteAlpha > 0;
	}

	/**
	 * The open values are reset to the same start values that startOpenAnimation uses (size 1.1,
	 * speed 500).
	 */
	public void resetAnims() {
		readyAnimActive = false;
		readyAnimAge = 0;
		readyAnimColorAlpha = 0;
		readyAnimSizeFactor = 0;
		readyAnimRot = 0;
		readyAnimSpeed = 0;

		screenFadeWhiteAlpha = 0;

		openAnimActive = false;
		openAnimAge = 0;
		openAnimColorAlpha = 0;
		openAnimSizeFactor = 1.1f;
		openAnimRot = 0;
		openAnimSpeed = 500;
	}

	/**
	 * A value of 1.1 or more sends the ready ring straight into its settling phase on the next
	 * update.
	 */
	public void setReadyAnimAge(float readyAnimAge) {
		this.readyAnimAge = readyAnimAge;
	}

	public void startOpenAnimation() {

		// If the open animation is already running, a second call is ignored and does not restart
		// it.
		if (openAnimActive) {
			return;
		}

		screenFadeWhiteAlpha = 0;

		openAnimActive = true;
		openAnimAge = 0;
		openAnimColorAlpha = 0;
		openAnimSizeFactor = 1.1f;
		openAnimRot = 0;
		openAnimSpeed = 500;
	}

	/**
	 * resetAnims is needed first because startReadyAnimation returns early if the ready animation
	 * is already active. The 0.1 s step runs while the open animation is still off, leaving the
	 * ready ring at alpha 0.02, size 0.14, speed 20 and rotation 2.
	 */
	public void startReadyAndOpenAnimation() {
		resetAnims();
		startReadyAnimation();
		updateAnimValues(0.1f, 1);
		startOpenAnimation();
	}

	public void startReadyAnimation() {

		if (readyAnimActive) {
			return;
		}

		readyAnimActive = true;
		readyAnimAge = 0;
		readyAnimColorAlpha = 0;
		readyAnimSizeFactor = 0;
		readyAnimRot = 0;
		readyAnimSpeed = 0;

		screenFadeWhiteAlpha = 0;
	}
}
