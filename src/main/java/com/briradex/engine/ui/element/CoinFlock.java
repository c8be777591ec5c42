/*
 * Animates a burst of coin sprites that fly from a start point, up to a spread-out midpoint near
 * the top of the screen, and on to an end point. init sizes the flock from the currency amount and
 * creates the coins and glow lights. It must run before the first render, because each coin reads
 * the outer start, end and dispersion fields when it is built. render draws every coin, places
 * each light on one coin, and reports to the store manager once all coins have arrived.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CoinFlock {

	public int currencyCount;

	float dispersionWidth;

	float endX;
	float endY;
	boolean finished;

	public boolean isHardCur;

	int lightCount;
	TextureRegion baseTextureRegion;
	Color color;
	List<FlyingCoin> coins;
	EngineController engine;
	List<Sprite> lights;
	Random rand;
	int renderCtr;
	int spriteCount;

	float startX;
	float startY;

	public CoinFlock(EngineController engine) {
		this.engine = engine;
		rand = new Random();
		coins = new ArrayList<CoinFlock.FlyingCoin>();
		lights = new ArrayList<Sprite>();

	}

	public void init(TextureRegion baseTextureRegion, Color color,
			int currencyCount, float startX, float startY, float endX,
			float endY, boolean isHardCur) {
		this.baseTextureRegion = baseTextureRegion;
		this.isHardCur = isHardCur;
		this.color = color;
		this.currencyCount = currencyCount;
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;

		
		// Larger amounts get more coins and more lights. For example, 30 gives 3 lights and 7 +
		// 30/15 = 9 coins, while 5 gives 2 lights and 4 + 5/6 = 4 coins.
		lightCount = 2;
		if (currencyCount < 3) {
			spriteCount = currencyCount;
		} else if (currencyCount < 10) {
			spriteCount = 4 + (currencyCount / 6);
		} else if (currencyCount < 20) {
			spriteCount = 5 + (currencyCount / 10);
		} else if (currencyCount < 50) {
			lightCount = 3;
			spriteCount = 7 + (currencyCount / 15);
		} else if (currencyCount < 500) {
			lightCount = 4;
			spriteCount = 11 + (currencyCount / 55);
		} else if (currencyCount < 2000) {
			lightCount = 5;
			spriteCount = 18 + (currencyCount / 200);
		} else {
			lightCount = 6;
			spriteCount = 33;
		}

		// The midpoint spread widens with coin count; 9 coins pass the over-8 test and get 0.25 of
		// mindim.
		dispersionWidth = engine.mindim * 0.18f;
		if (spriteCount > 4) {
			dispersionWidth = engine.mindim * 0.21f;
		}
		if (spriteCount > 8) {
			dispersionWidth = engine.mindim * 0.25f;
		}
		if (spriteCount > 13) {
			dispersionWidth = engine.mindim * 0.28f;
		}

		for (int i = 0; i < spriteCount; i++) {
			FlyingCoin coin = new FlyingCoin();
			coins.add(coin);
		}

		for (int i = 0; i < lightCount; i++) {
			Sprite s = new Sprite(engine.game.assetProvider.fuzzyDot);
			s.setSize(engine.mindim * 0.22f, engine.mindim * 0.22f);
			s.setColor(Color.WHITE);
			lights.add(s);
		}

	}

	public void render(SpriteBatch batch, float deltaTime) {

		// finished starts true and any coin still waiting or moving clears it. onFlockDone is
		// therefore called on every render after all coins have landed, not just once.
		finished = true;
		for (FlyingCoin coin : coins) {
			coin.render(batch, deltaTime);

		}

		// lights
		renderCtr = 0;
		// Light i sits on coin i, so when there are more lights than coins the extras are skipped;
		// a count of 1 gives one coin, and its second light never draws.
		for (Sprite light : lights) {
			if (renderCtr < coins.size()) {
				FlyingCoin coin = coins.get(renderCtr);
				light.setPosition(coin.pos.x - light.getWidth() * 0.5f,
						coin.pos.y - light.getHeight() * 0.5f);
				light.setOriginCenter();
				// Light opacity tracks the coin's rise and fall, peaking at 0.42.
				light.draw(batch, 0.42f * coin.alphaPeaking);
			}
			renderCtr++;
		}

		if (finished) {
			engine.storeManager.onFlockDone(this);
		}
	}

	/**
	 * Built only inside init, after the outer fields it reads have been set.
	 */
	public class FlyingCoin {

		float age;
		float alphaEnd;
		float alphaPeaking;
		float alphaStart;
		float rot;
		float sizeFactor;

		float speed;
		float speedRandomizer;
		Vector2 start;
		Vector2 pos;
		float midPointX, midPointY;
		Sprite mainSprite;
		boolean rotator;
		float peakSize;
		float waitRandomTime;

		public FlyingCoin() {
			mainSprite = new Sprite(baseTextureRegion);
			mainSprite.setSize(engine.mindim * 0.01f, engine.mindim * 0.01f);
			mainSprite.setColor(Color.WHITE);

			// The peak scale is between 5.2 and 11.5 times the base size of 1% of mindim.
			peakSize = engine.generator.nextFloat() * 6.3f + 5.2f;

			// About 90% of coins spin.
			rotator = engine.generator.nextFloat() > 0.1f;

			// This slows each coin by 2-4% so that coins drift apart in time.
			speedRandomizer = 0.96f + engine.generator.nextFloat() * 0.02f;

			waitRandomTime = engine.generator.nextFloat() * 0.35f;

			// The start point is jittered by up to ±1% of mindim on each axis.
			start = new Vector2(startX + rand.nextFloat() * engine.mindim
					* 0.02f - engine.mindim * 0.01f, startY + rand.nextFloat()
					* engine.mindim * 0.02f - engine.mindim * 0.01f);
			pos = new Vector2(start.x, start.y);
			mainSprite.setPosition(pos.x, pos.y);

			// The midpoint is centred horizontally at 80% of screen height, then jittered within a
			// square dispersionWidth wide.
			midPointX = engine.width * 0.5f;
			midPointY = engine.height * 0.8f;

			midPointX = midPointX - dispersionWidth * 0.5f + dispersionWidth
					* rand.nextFloat();
			midPointY = midPointY - dispersionWidth * 0.5f + dispersionWidth
					* rand.nextFloat();

		}

		public void render(SpriteBatch batch, float deltaTime) {

			age += deltaTime;

			// Each coin waits up to 0.35 s before moving, and counts as unfinished while waiting.
			if (age < waitRandomTime) {
				finished = false;
				return;
			}

			deltaTime *= speedRandomizer;

			if (alphaStart < 1f) {
				// first phase: grow while flying from start to the midpoint
				alphaStart += deltaTime * 1.5f;
				if (alphaStart > 1f) {
					alphaStart = 1f;
				}
				finished = false;

				if (rotator) {
					rot += deltaTime * 400;
				}

				sizeFactor = peakSize * alphaStart + 0;
				alphaPeaking = alphaStart;
				pos.set(start.x + ((midPointX - start.x) * alphaStart), start.y
						+ ((midPointY - start.y) * alphaStart));
			} else {
				// second phase: shrink while flying from the midpoint to the end
				alphaEnd += 2.5f * deltaTime;
				// A coin only lets finished stay true once alphaEnd has reached 1 and it sits at
				// the end point.
				if (alphaEnd >= 1f) {
					alphaEnd = 1f;
				} else {
					finished = false;
				}

				if (rotator) {
					rot += deltaTime * -700;
				}

				sizeFactor = peakSize * (1f - alphaEnd) + 0;
				alphaPeaking = 1f - alphaEnd;
				pos.set(midPointX + ((endX - midPointX) * alphaEnd), midPointY
						+ ((endY - midPointY) * alphaEnd));
			}

			mainSprite.setScale(sizeFactor);
			mainSprite.setRotation(rot);
			// Centring the origin makes the scale and rotation pivot on the sprite's middle.
			mainSprite.setOriginCenter();
			mainSprite.setPosition(pos.x, pos.y);
			mainSprite.draw(batch, 1f);
		}
	}

}
