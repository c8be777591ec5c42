/*
 * Runs a small Box2D scene that plays an item-gift animation over the UI, and also draws tap
 * ripples and per-user boost trails. Once the screen has a size, renderWorld posts world setup to
 * the render thread. After that, each frame it draws the avatar and gift items from their body
 * positions and advances physics with a fixed step. startItemGiftAnim builds a fresh World with a
 * closed gift box, screen walls and ten item bodies; a tap or back press then calls
 * destroyGiftBox, which removes the box and flings the items out, after which the box fades and
 * endGiftAnim resets the state. Physics and the world camera work in meters with a 25 m wide view,
 * while bounds and touch ripples use pixels.
 */
package com.briradex.engine.ui.world;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.element.Avatar;
import com.briradex.engine.ui.element.BoostTrail;
import com.briradex.engine.ui.element.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Most state is plain fields shared between the render, input and effect methods; only the boost
 * trail map is a concurrent collection.
 */
public class GameStage {

	/**
	 * giftAnimActive runs from a successful startItemGiftAnim until endGiftAnim; fadingOutGiftBox
	 * is set by destroyGiftBox while the box alpha runs down.
	 */
	boolean giftAnimActive;
	boolean touchedLastFrame;
	/**
	 * Latches once the avatar sprite gets its region, so setAvatarSpriteTexture stops walking the
	 * avatar chain every frame.
	 */
	boolean spriteTextureSet;
	boolean fadingOutGiftBox;

	/**
	 * Set at the start of initWorldThreadsafe, which stops renderWorld from posting more setup
	 * runnables.
	 */
	boolean worldInitialized;
	/**
	 * Gates all world drawing and stepping in renderWorld; only startItemGiftAnim sets it to true.
	 */
	public boolean worldActive;

	boolean renderingDemo2;


	/**
	 * Screen pixels per world meter, engine.width / 25; a 1000 px wide screen gives 40.
	 */
	float pixelsToMeter;
	/**
	 * Side length in meters of the avatar box and its sprite, 9% of the smaller view dimension.
	 */
	float spriteW;
	public boolean renderingDemo1;


	/**
	 * Fixed physics step of 1/60 s, plus the Box2D solver iteration counts passed to every
	 * world.step call.
	 */
	static final float STEP_TIME = 1f / 60f;
	static final int VELOCITY_ITERATIONS = 6;
	static final int POSITION_ITERATIONS = 2;
	OrthographicCamera worldCam;
	float viewWidthMeters;
	float viewHeightMeters;
	/**
	 * Unsimulated time carried between frames by stepWorld; it is below STEP_TIME after each call.
	 */
	float accumulator = 0;
	/**
	 * Handles to the last created static body (bodys), dynamic avatar body (bodyd) and kinematic
	 * body (bodyk). Each static builder overwrites bodys, so it names only the most recent one.
	 */
	Body bodys, bodyd, bodyk;
	Sprite avatarSprite;

	EngineController engine;

	/**
	 * Tap ripple state: radius in pixels, animation progress from 0 to 1 in touchAnimAlpha, and
	 * the centre in touchPos.
	 */
	float touchRadius;
	float touchStartRadius;
	float touchAnimAge;
	float touchAnimAlpha;
	Vector2 touchPos;
	boolean boosting;
	Sprite touchSprite;
	/**
	 * Pixel rectangle that touchEffect maps its fractional coordinates into; set by
	 * onResizeThreadsafe or setBounds.
	 */
	private Rectangle bounds;

	/**
	 * Pixel-space copy of itemGiftBoxBounds, rebuilt with it in calculateWorldDimens.
	 */
	Button hiddenGiftboxButton;
	public StoreManager.ItemBase itemJustGifted;
	float itemGiftAnimAge;
	float fadeOutGiftBoxAlpha;
	/**
	 * Gift box drawing rectangle in meters, derived from screen fractions in calculateWorldDimens.
	 */
	Rectangle itemGiftBoxBounds;
	/**
	 * Last itemLastGiftedMillis acted on, so the download request fires once per distinct gift
	 * timestamp.
	 */
	long itemLastGiftedAnimMillis;
	UserCG giftAnimUser;


	World world;
	Box2DDebugRenderer debugRenderer;
	Random rand;
	BodyFactory bodyFactory;

	/**
	 * Ties one dynamic item body to the sprite drawn for it. width is the square body's side and
	 * is used to centre the sprite on the body position.
	 */
	public class BodySpriteWrapper {
		Sprite sprite;
		Body body;
		float width;
	}
	List<BodySpriteWrapper> itemSprites;
	/**
	 * Item whose tiny stage image textures the ten falling bodies; kept so startItemGiftAnim can
	 * be retried with it.
	 */
	StoreManager.ItemBase itemJustGiftedBox;

	Demo1 demo1;

	/**
	 * Gift sound pacing: giftSoundAgeCtr accumulates frame time, and a tick plays each time it
	 * passes giftSoundAgeMax.
	 */
	boolean giftSoundPitchFlipper;
	float giftSoundAgeCtr;
	float giftSoundAgeMax;


	/**
	 * Avatar size, 10% of engine.avdim; recomputed on resize.
	 */
	float avSize;

	/**
	 * Static bodies that form the gift box, collected so destroyGiftBox can remove just those and
	 * leave the screen walls.
	 */
	List<Body> giftBoxBodies;
	List<BoostTrail> boostTrails;
	/**
	 * Boost trails keyed by uid; boostTrails holds the same trails as a list so they are drawn in
	 * insertion order.
	 */
	ConcurrentHashMap<Integer,BoostTrail> boostTrailsAll;

	/**
	 * True while a gift is waiting on its image; updateItemGiftEffects calls startItemGiftAnim
	 * again on each call until the image is ready.
	 */
	boolean checkBackForBoxSpritesReady;

	/**
	 * Only allocates rectangles, the hidden button and the trail collections. The camera and
	 * Random come later from initWorldThreadsafe, the World from startItemGiftAnim, and the touch
	 * sprite from init.
	 */
	public GameStage(EngineController engine) {
		this.engine = engine;
		bounds=new Rectangle(0,0,1,1);
		itemGiftBoxBounds=new Rectangle(0,0,1,1);
		hiddenGiftboxButton = new Button(engine,0,0,1,1,false);
		avSize = engine.avdim*0.1f;
		boostTrails = new ArrayList<BoostTrail>();
		boostTrailsAll = new ConcurrentHashMap<Integer,BoostTrail>();
	}
	/**
	 * Fixes the view at 25 m wide and derives everything else from the screen size. For a
	 * 1000x2000 px screen: 40 px/m and a 25 x 50 m view.
	 */
	private void calculateWorldDimens () {
		viewWidthMeters=25;
		pixelsToMeter = engine.width/viewWidthMeters;
		viewHeightMeters=viewWidthMeters*(engine.height/engine.width);
		SmartLog.log("GameStage calculateWorldDimens ptm: "+pixelsToMeter);
		SmartLog.log("GameStage calculateWorldDimens viewWidthMeters: "+viewWidthMeters);
		SmartLog.log("GameStage calculateWorldDimens viewHeightMeters: "+viewHeightMeters);

		float ix,iy,iw,ih;
		 // The gift box uses screen fractions converted to meters: x at 25% and width 48% of the
		 // screen width, y at 11% and height 28% of the height. At 1000x2000 px this gives (6.25,
		 // 5.5, 12, 14) m, and the hidden button gets (250, 220, 480, 560) px.
		 ix=(engine.width*0.25f)/pixelsToMeter;
		 iy=(engine.height*0.11f)/pixelsToMeter;
		 iw=(engine.width*0.48f)/pixelsToMeter;
		 ih=(engine.height*0.28f)/pixelsToMeter;
		itemGiftBoxBounds.set(ix  , iy , iw , ih );
		hiddenGiftboxButton.set(ix*pixelsToMeter,iy*pixelsToMeter,iw*pixelsToMeter,ih*pixelsToMeter);
	}


	/**
	 * Places the avatar box at the horizontal centre, 80% up the view; renderWorld reads bodyd to
	 * position the avatar sprite.
	 */
	private void createAvatarObject () {
		// Create dynamic body
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		bodyDef.position.set(viewWidthMeters * 0.5f, viewHeightMeters * 0.8f);
		bodyd = world.createBody(bodyDef);
		// Create polygon shape
		PolygonShape dynamicBox = new PolygonShape();
		spriteW = Math.min(viewWidthMeters, viewHeightMeters) * 0.09f;
		dynamicBox.setAsBox(spriteW / 2f, spriteW / 2f);
		// Fixture definition is built but the fixture is created from the shape directly
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = dynamicBox;
		fixtureDef.density = 0.9f;
		fixtureDef.restitution = 0.95f;
		fixtureDef.friction = 0.5f;
		// Density 0.1 comes from this call; the density, restitution and friction set on
		// fixtureDef do not reach the fixture.
		bodyd.createFixture(dynamicBox, 0.1f);
		// The shape can be disposed once the fixture exists, because Box2D copies the shape into
		// the fixture.
		dynamicBox.dispose();
	}


	/**
	 * Builds an open-topped U. The floor plank sits at 30% height and spans 25% to 75% of the
	 * width. The walls stand at 25% and 75% of the width and each spans 30% to 70% of the height.
	 * Restitution 1 makes hits bounce without losing speed.
	 */
	private void createBucket () {
		BodyDef bodyTopDef = new BodyDef();
		bodyTopDef.type = BodyDef.BodyType.StaticBody;
		bodyTopDef.position.set(viewWidthMeters * 0.5f, viewHeightMeters * 0.3f);
		bodys = world.createBody(bodyTopDef);
		// Create a box for the bottom of this bucket shape
		PolygonShape bucketTop = new PolygonShape();
		bucketTop.setAsBox(viewWidthMeters * 0.25f, viewHeightMeters * 0.01f);
		bodys.createFixture(bucketTop, 1.0f).setRestitution(1f);
		bucketTop.dispose();

		// Create left wall
		BodyDef bodyLeftDef = new BodyDef();
		bodyLeftDef.type = BodyDef.BodyType.StaticBody;
		bodyLeftDef.position.set(viewWidthMeters * 0.25f, viewHeightMeters * 0.5f);
		bodys = world.createBody(bodyLeftDef);
		// Same process for left side
		PolygonShape bucketLeft = new PolygonShape();
		bucketLeft.setAsBox(viewWidthMeters * 0.01f, viewHeightMeters * 0.2f);
		bodys.createFixture(bucketLeft, 1.0f).setRestitution(1f);
		bucketLeft.dispose();

		// Create right wall
		BodyDef bodyRightDef = new BodyDef();
		bodyRightDef.type = BodyDef.BodyType.StaticBody;
		bodyRightDef.position.set(viewWidthMeters * 0.75f, viewHeightMeters * 0.5f);
		bodys = world.createBody(bodyRightDef);
		// Same process for right side
		PolygonShape bucketRight = new PolygonShape();
		bucketRight.setAsBox(viewWidthMeters * 0.01f, viewHeightMeters * 0.2f);
		bodys.createFixture(bucketRight, 1.0f).setRestitution(1f);
		bucketRight.dispose();
	}

	/**
	 * Create simple floor body with fixture
	 */
	private void createFloor () {
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.StaticBody;
		// Centred on y = 0 with a half-height of 1, so the floor's top surface is at 1 m.
		bodyDef.position.set(viewWidthMeters / 2, 0);
		bodys = world.createBody(bodyDef);
		PolygonShape polygonShape = new PolygonShape();
		// Note that 'setAsBox' takes "half-width" and "half-height", so width will be twice the view width
		polygonShape.setAsBox((int) viewWidthMeters, 1f);
		bodys.createFixture(polygonShape, 0.0f);
		polygonShape.dispose();
	}
	/**
	 * Builds a closed rectangle: planks at 10% and 40% of the height spanning 25% to 75% of the
	 * width, and walls at 25% and 75% of the width spanning 10% to 40% of the height. In a 25 x 50
	 * m view the inner space is about x 6.5 to 18.5 m and y 5.5 to 19.5 m. That space encloses the
	 * drawn box rectangle.
	 */
	private void createGiftBox() {
		BodyDef bodyTopDef = new BodyDef();
		bodyTopDef.type = BodyDef.BodyType.StaticBody;
		bodyTopDef.position.set(viewWidthMeters * 0.5f, viewHeightMeters * 0.1f);
		bodys = world.createBody(bodyTopDef);
		// Each gift box body goes into giftBoxBodies so that destroyGiftBox can open the box.
		giftBoxBodies.add(bodys);
		// Create a box for the bottom of this box shape
		PolygonShape bucketTop = new PolygonShape();
		bucketTop.setAsBox(viewWidthMeters * 0.25f, viewHeightMeters * 0.01f);
		bodys.createFixture(bucketTop, 1.0f).setRestitution(1f);
		bucketTop.dispose();

		BodyDef bodyTop2Def = new BodyDef();
		bodyTop2Def.type = BodyDef.BodyType.StaticBody;
		bodyTop2Def.position.set(viewWidthMeters * 0.5f, viewHeightMeters * 0.4f);
		bodys = world.createBody(bodyTop2Def);
		giftBoxBodies.add(bodys);
		PolygonShape bucketTop2 = new PolygonShape();
		bucketTop2.setAsBox(viewWidthMeters * 0.25f, viewHeightMeters * 0.01f);
		bodys.createFixture(bucketTop2, 1.0f).setRestitution(1f);
		bucketTop2.dispose();
		// Create wall
		BodyDef bodyWallDef = new BodyDef();
		bodyWallDef.type = BodyDef.BodyType.StaticBody;
		bodyWallDef.position.set(viewWidthMeters * 0.25f, viewHeightMeters * 0.25f);
		bodys = world.createBody(bodyWallDef);
		giftBoxBodies.add(bodys);
		// Same process for left side
		PolygonShape bucketWall = new PolygonShape();
		bucketWall.setAsBox(viewWidthMeters * 0.01f, viewHeightMeters * 0.15f);
		bodys.createFixture(bucketWall, 1.0f).setRestitution(1f);
		bucketWall.dispose();
		// Create wall
		BodyDef bodyWall2Def = new BodyDef();
		bodyWall2Def.type = BodyDef.BodyType.StaticBody;
		bodyWall2Def.position.set(viewWidthMeters * 0.75f, viewHeightMeters * 0.25f);
		bodys = world.createBody(bodyWall2Def);
		giftBoxBodies.add(bodys);
		// Same process for right side
		PolygonShape bucketWall2 = new PolygonShape();
		bucketWall2.setAsBox(viewWidthMeters * 0.01f, viewHeightMeters * 0.15f);
		bodys.createFixture(bucketWall2, 1.0f).setRestitution(1f);
		bucketWall2.dispose();
	}

	/**
	 * A kinematic body placed at a random screen position
	 */
	private void createMovingObject () {
		// Create kinematic body
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.KinematicBody;
		// The position is drawn from the pixel ranges [0, width) and [0, height); rand must
		// already exist from initWorldThreadsafe.
		bodyDef.position.set(rand.nextInt((int)engine.width), rand.nextInt((int)engine.height));
		bodyk = world.createBody(bodyDef);
		// Create polygon shape
		PolygonShape dynamicBox = new PolygonShape();
		// The half-extent is 2% of the screen width, truncated to whole units.
		float w = (int)(engine.width*0.020f);
		dynamicBox.setAsBox(w, w);
		// Fixture definition is built but the fixture is created from the shape directly
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = dynamicBox;
		fixtureDef.density = 0.9f;
		bodyk.createFixture(dynamicBox, 0.1f);
		dynamicBox.dispose();
		bodyk.setLinearVelocity(0, 0);
	}

	/**
	 * Creates a floor and two side walls for game screen. Ensures that falling objects don't
	 * leave the screen space
	 */
	private void createScreenWalls () {
		// Create floor
		BodyDef bodyTopDef = new BodyDef();
		bodyTopDef.type = BodyDef.BodyType.StaticBody;
		// The floor spans -6% to 2% of the view height and -50% to 150% of the width, so its top
		// edge sits just above the bottom of the view.
		bodyTopDef.position.set(viewWidthMeters * 0.5f, viewHeightMeters * -0.02f);
		bodys = world.createBody(bodyTopDef);
		PolygonShape bucketTop = new PolygonShape();
		bucketTop.setAsBox(viewWidthMeters * 1.0f, viewHeightMeters * 0.04f);
		bodys.createFixture(bucketTop, 1.0f).setRestitution(1f);
		bucketTop.dispose();

		// Create left wall
		BodyDef bodyLeftDef = new BodyDef();
		bodyLeftDef.type = BodyDef.BodyType.StaticBody;
		// Walls are centred at twice the view height with a half-height of four view heights, so
		// they reach from -2 to 6 view heights. Items flung upward by destroyGiftBox therefore
		// stay between them far above the screen. The left wall spans -3% to 1% of the width and
		// the right wall 99% to 103%.
		bodyLeftDef.position.set(viewWidthMeters * -0.01f, viewHeightMeters * 2.0f);
		bodys = world.createBody(bodyLeftDef);
		// Same process for left side
		PolygonShape bucketLeft = new PolygonShape();
		bucketLeft.setAsBox(viewWidthMeters * 0.02f, viewHeightMeters * 4.0f);
		bodys.createFixture(bucketLeft, 1.0f).setRestitution(1f);
		bucketLeft.dispose();

		// Create right wall
		BodyDef bodyRightDef = new BodyDef();
		bodyRightDef.type = BodyDef.BodyType.StaticBody;
		bodyRightDef.position.set(viewWidthMeters * 1.01f, viewHeightMeters * 2.0f);
		bodys = world.createBody(bodyRightDef);
		// Same process for right side
		PolygonShape bucketRight = new PolygonShape();
		bucketRight.setAsBox(viewWidthMeters * 0.02f, viewHeightMeters * 4.0f);
		bodys.createFixture(bucketRight, 1.0f).setRestitution(1f);
		bucketRight.dispose();

	}

	/**
	 * Needs a live world and the lists filled by startItemGiftAnim. Removing only the box bodies
	 * lets the items escape. Setting fadingOutGiftBox hands timing to renderWorld, which fades the
	 * box over about 2 s and then calls endGiftAnim.
	 */
	private void destroyGiftBox() {
		// Remove bodies
		for(Body body : giftBoxBodies){
			world.destroyBody(body);
		}
		giftBoxBodies.clear();

		// Explosion velocities
		for (BodySpriteWrapper obj : itemSprites) {
			// Each item gets a horizontal speed of 10 to 11 m/s with a random sign and 35 to 36
			// m/s upward, so the items burst out of the opened box.
			float mag = 10f + rand.nextFloat() * 1f;
			if (rand.nextBoolean()) mag *= -1f;
			obj.body.setLinearVelocity(mag,35f + rand.nextFloat() * 1f);
		}

		// Sound
		engine.assets.playSound(engine.assets.levelUp, 0.6f);
		fadingOutGiftBox = true;
		fadeOutGiftBoxAlpha = 1f;
		engine.fragmentManager.showItemGiftPopup();
	}

	/**
	 * Clears the lists and flags but leaves the World alive. Its bodies stay in it until the next
	 * startItemGiftAnim or onBackPressed disposes it.
	 */
	private void endGiftAnim() {
		fadingOutGiftBox = false;
		giftAnimActive = false;
		fadeOutGiftBoxAlpha = 0;
		itemSprites.clear();
		giftBoxBodies.clear();
		itemJustGifted=null;
		itemJustGiftedBox=null;
		worldActive = false;
		resetDemos();
	}

	/**
	 * Runs on the render thread via initWorld. The camera is first built in pixels, then switched
	 * to meters by setCameraViewport. Box2D.init loads the native physics library, which must
	 * happen before startItemGiftAnim constructs a World.
	 */
	private void initWorldThreadsafe() {
		SmartLog.log("GameStage initWorld engine.width: "+ engine.width);
		worldInitialized=true;

		calculateWorldDimens();
		worldCam = new OrthographicCamera(engine.width,engine.height);

		debugRenderer = new Box2DDebugRenderer(true, true, false, true, false, true);
		rand = new Random();
		Box2D.init();

		setCameraViewport();
	}

	/**
	 * In portrait, bounds covers the bottom half of the screen; in landscape, the right half. The
	 * gift box and camera are recomputed, but bodies already in the world keep their positions.
	 */
	private void onResizeThreadsafe() {
		avSize = engine.avdim*0.1f;
		if(!engine.landscape){
			bounds.set(0,0,engine.width,engine.height*0.5f);
		}else{
			bounds.set(engine.width*0.5f,0,engine.width*0.5f,engine.height);
		}
		calculateWorldDimens();
		setCameraViewport();
		if(worldActive)startDemo1();
	}

	/**
	 * renderWorld calls this every frame. It returns early until the avatar sprite, the avatar
	 * body and the user's image region all exist, then sizes the sprite to the body and latches
	 * spriteTextureSet.
	 */
	private void setAvatarSpriteTexture() {

		if(spriteTextureSet) return;
		if(avatarSprite==null) return;
		if(bodyd==null) return;
		if(engine.initializer.getSelf()!=null && engine.initializer.getSelf().hasImage){
			if(engine.initializer.getSelf().avatar!=null){
				if(engine.initializer.getSelf().avatar.getAvatarImage()!=null){
					if(engine.initializer.getSelf().avatar.getAvatarImage().getRegion()!=null) {
						avatarSprite.setSize(spriteW,spriteW);
						avatarSprite.setRegion(engine.initializer.getSelf().avatar.getAvatarImage().getRegion());
						// Stores the sprite as the body's user data, the same way
						// startItemGiftAnim does for item bodies.
						bodyd.setUserData(avatarSprite);
						spriteTextureSet=true;
					}
				}
			}
		}
	}

	/**
	 * The null guard covers onResize arriving before initWorldThreadsafe has built the camera.
	 * Passing false keeps y pointing up, matching Box2D, with one world unit equal to one meter.
	 */
	private void setCameraViewport() {
		if(worldCam!=null){
			SmartLog.log("GameStage setCameraViewport w/h: "+viewWidthMeters+"/"+viewHeightMeters);
			worldCam.setToOrtho(false, viewWidthMeters, viewHeightMeters);
		}
	}

	/**
	 * Runs as many fixed 1/60 s physics steps as the accumulated time allows and keeps the leftover time in the
	 * accumulator. Frame time is capped at 0.25 s, so one long pause cannot pile up a large
	 * backlog. For example, a 0.02 s frame steps once and leaves about 0.0033 s for the next call.
	 */
	private void stepWorld() {
		float deltaTime = Gdx.graphics.getDeltaTime();
		// fixed time step
		// max frame time to avoid spiral of death (on slow devices)
		float frameTime = Math.min(deltaTime, 0.25f);
		// At most about 15 steps run per call, since frame time is capped at 0.25 s and 0.25 /
		// (1/60) = 15.
		accumulator += frameTime;
		while (accumulator >= STEP_TIME) {
			accumulator -= STEP_TIME;
			world.step(STEP_TIME, VELOCITY_ITERATIONS, POSITION_ITERATIONS);
		}
	}

	/**
	 * Progress rises by 4 per second, so a ripple lasts 0.25 s. The radius grows from 3% to 30% of
	 * mindim. With mindim 1000, after 0.125 s the progress is 0.5 and the radius is 30 + 270 * 0.5
	 * = 165 px.
	 */
	private void updateEffects(float delta) {
		if (touchAnimAlpha<1.0f) {
			touchAnimAge+=delta;
			touchAnimAlpha += delta * 4.0f;
			touchRadius=touchStartRadius+(engine.mindim*0.27f)*touchAnimAlpha;
			// A boosted tap draws its ripple 1% larger.
			if(boosting)touchRadius*=1.01f;
			touchSprite.setSize(touchRadius,touchRadius);
			touchSprite.setPosition(touchPos.x-(touchRadius*0.5f),touchPos.y-(touchRadius*0.5f));
			// Once clamped to 1 the ripple stops updating, and renderEffects stops drawing it,
			// including on the frame that crossed 1.
			if(touchAnimAlpha>=1.0f) touchAnimAlpha=1.0f;
		}
	}

	public void dispose() {
		if (world!=null) world.dispose();
		if(debugRenderer!=null) debugRenderer.dispose();
	}

	/**
	 * Stops the trail and removes it from both the map and the list, so it is neither drawn nor
	 * returned by getBoostEffect. Unknown uids are ignored, and any exception is swallowed.
	 */
	public void endBoostEffect(int uid) {
		if(!boostTrailsAll.containsKey(uid)) return;
		try {
			BoostTrail trail = boostTrailsAll.get(uid);
			trail.stopAnimating();
			boostTrailsAll.remove(uid);
			boostTrails.remove(trail);
		}catch(Exception e){
		}
	}

	public float getAvSize() {
		return avSize;
	}


	/**
	 * Returns null when no trail exists for the uid.
	 */
	public BoostTrail getBoostEffect(int uid) {
		if(!boostTrailsAll.containsKey(uid)) return null;
		return boostTrailsAll.get(uid);
	}

	public Rectangle getBounds(){
		return bounds;
	}


	/**
	 * Must run before touchEffect or renderEffects, which use touchSprite and touchPos. Progress
	 * starts at 1, the finished state, so nothing is drawn until the first touchEffect.
	 */
	public void init() {
		touchSprite=new Sprite(engine.game.assetProvider.circle);
		touchStartRadius=engine.mindim*0.03f;
		touchRadius=touchStartRadius;
		touchAnimAge = 0;
		touchAnimAlpha = 1.0f;
		touchSprite.setSize(touchRadius,touchRadius);
		touchPos = new Vector2(0,0);
	}

	/**
	 * Posts setup with Gdx.app.postRunnable, so it runs on the render thread before a later frame
	 * rather than during this call.
	 */
	public void initWorld() {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				initWorldThreadsafe();
			}
		});
	}

	/**
	 * Keeps at most one trail per uid. When a trail already exists it is returned unchanged, and
	 * the new positions, colour and avatar are ignored. A new trail is initialised before it is
	 * registered in the map and appended to the draw list.
	 */
	public BoostTrail newBoostEffect(int uid,Vector2 spos, Vector2 cpos, Vector2 fpos,Rectangle parentButton,Color color,Avatar avatar) {
		BoostTrail bt;
		if(!boostTrailsAll.containsKey(uid)){
			bt = new BoostTrail(engine,parentButton, worldCam,spos, cpos, fpos,color,avatar);
			bt.init();
			boostTrailsAll.putIfAbsent(uid, bt);
			boostTrails.add(bt);
		}else{
			bt = boostTrailsAll.get(uid);
		}
		return bt;
	}

	/**
	 * Returns true when the back press was consumed. During a gift, the first press opens the box
	 * the same way a tap does, and later presses during the fade are absorbed.
	 */
	public boolean onBackPressed() {
		SmartLog.logMethod();

		if(giftAnimActive){
			if(! fadingOutGiftBox ) destroyGiftBox();
			return true;
		}

		// giftAnimActive is always false here, because the branch above returns.
		if(worldActive || giftAnimActive || fadingOutGiftBox || renderingDemo1 || renderingDemo2){
			resetDemos();
			worldActive = false;
			world.dispose();
			world = null;
			endGiftAnim();
			// endGiftAnim has already emptied giftBoxBodies and itemSprites, so this call touches
			// no bodies. It only plays the sound, sets the fade flags and shows the popup.
			destroyGiftBox();
			return true;
		}else{
			return false;
		}
	}

	public void onResize() {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				onResizeThreadsafe();
			}
		});
	}

	/**
	 * Forgets every trail, so the next newBoostEffect for any uid builds a fresh one.
	 */
	public void onRoomJoinEvent(){
		boostTrailsAll.clear();
		boostTrails.clear();
	}

	/**
	 * Opacity runs opposite to progress: the ripple is opaque when it starts and transparent as it
	 * reaches full size.
	 */
	public void renderEffects(SpriteBatch spriteBatch, float deltaTime) {
		updateEffects(deltaTime);
		if (touchAnimAlpha<1.0f) touchSprite.draw(spriteBatch, (1.0f-touchAnimAlpha));
	}

	/**
	 * Sets up the world lazily, then each frame draws the avatar and gift scene in world meters
	 * and steps physics afterwards.
	 */
	public void renderWorld(SpriteBatch batch, float delta) {

		if(!worldInitialized){
			// Waits until the engine reports a real screen size; a zero or tiny size would give a
			// degenerate view.
			if(engine.width>3 && engine.height>3) {
				initWorld();
			}else{
				return;
			}
		}

		if(!worldActive) return;

		if(renderingDemo1){
			// Draw room background
			batch.begin();
			batch.setColor(0f,0f,0f,1.0f);
			// Fills from the bottom up to 85% of the screen height with the pane tinted black.
			batch.draw(engine.assets.pane, 0,  0,  engine.width, engine.height*0.85f);
			batch.end();
		}

		// Make sure avatar sprite texture is set
		setAvatarSpriteTexture();

		// Avatar rendering
		batch.setProjectionMatrix(worldCam.combined);
		batch.begin();
		batch.setColor(1.0f,1.0f,1.0f,1.0f);
		if(bodyd!=null) {
			if(avatarSprite!=null) {
				// Box2D positions are body centres, so half the side is subtracted to get the
				// sprite's lower-left corner; the angle is converted from radians.
				float x = bodyd.getPosition().x - spriteW / 2;
				float y = bodyd.getPosition().y - spriteW / 2;
				float angle = (float) Math.toDegrees(bodyd.getAngle());
				avatarSprite.setPosition(x, y);
				avatarSprite.setOriginCenter();
				avatarSprite.setRotation(angle);
				avatarSprite.draw(batch);
			}
		}
		if (giftAnimActive){
			itemGiftAnimAge+=delta;
			if(fadingOutGiftBox) {
				// Fades at 0.5 per second, so alpha drops from 1 to below 0 in just over 2 s, and
				// then endGiftAnim runs.
				fadeOutGiftBoxAlpha -= (delta*0.5f);
				if (fadeOutGiftBoxAlpha < 0) {
					try {
						endGiftAnim();
					}catch(Exception e){
						SmartLog.logError(e);
					}
				}
			}else{
				// Play sound
				giftSoundAgeMax=0.10f;
				giftSoundAgeCtr+=delta;
				if(giftSoundAgeCtr>giftSoundAgeMax) {
					giftSoundAgeCtr -= giftSoundAgeMax;
					if (giftSoundPitchFlipper) {
						engine.assets.playSound(engine.assets.buttonSound, 0.6f, (0.5f + rand.nextFloat()));
						giftSoundPitchFlipper = false;
					} else {
						engine.assets.playSound(engine.assets.buttonSound, 0.6f, (0.5f + rand.nextFloat()));
						giftSoundPitchFlipper = true;
					}
				}
			}
			// Draw item gift box base
			batch.setColor(1f, 1f, 1f, fadeOutGiftBoxAlpha);
			batch.draw(engine.assets.pane, itemGiftBoxBounds.x, itemGiftBoxBounds.y, itemGiftBoxBounds.width,itemGiftBoxBounds.height);
			// Draw item gift box structure
			batch.setColor(1f, 1f, 1f, fadeOutGiftBoxAlpha);
			// The giftbox art is 4% larger than the base and shifted by 2% on each axis, so it is
			// centred over the base.
			batch.draw(engine.assets.giftbox, itemGiftBoxBounds.x - (itemGiftBoxBounds.width*0.02f), itemGiftBoxBounds.y - (0.02f * itemGiftBoxBounds.height), itemGiftBoxBounds.width * 1.04f, itemGiftBoxBounds.height * 1.04f);
			batch.setColor(1f, 1f, 1f, 1.0f);
			// Draw objects
			for (BodySpriteWrapper obj : itemSprites) {
				float x = obj.body.getPosition().x - obj.width / 2;
				float y = obj.body.getPosition().y - obj.width / 2;
				float angle = (float) Math.toDegrees(obj.body.getAngle());
				obj.sprite.setPosition(x, y);
				obj.sprite.setOriginCenter();
				obj.sprite.setRotation(angle);
				// Items share the box's fade alpha, which stays at 1 until destroyGiftBox starts
				// the fade.
				obj.sprite.draw(batch,fadeOutGiftBoxAlpha);
			}
		}
		batch.end();

		// Physics advances after drawing, so each frame shows positions from the previous frame's
		// steps.
		stepWorld();
	}

	public void resetDemos() {
		renderingDemo1=false;
		renderingDemo2=false;
	}

	public void setBounds(float x, float y, float w, float h) {
		bounds.set(x,y,w,h);
	}

	/**
	 * The parameter shadows the public field of the same name; only itemJustGiftedBox is assigned
	 * here. If the image is not ready, the call sets the retry flag and returns without changing
	 * anything else.
	 */
	public void startItemGiftAnim(StoreManager.ItemBase itemJustGifted) {

		// Make sure the gift box textures are downloaded

		itemJustGiftedBox=itemJustGifted;
		boolean imageReady = itemJustGiftedBox.getImageFullTinyStage().isReadyToRender();
		if(!imageReady) {
			checkBackForBoxSpritesReady=true;
			return;
		}
		checkBackForBoxSpritesReady=false;

		SmartLog.logStackTrace("gift");
		engine.assets.playSound(engine.assets.findOpponentTick, 0.6f);

		giftAnimActive = true;
		resetDemos();
		renderingDemo2=true;
		SmartLog.log("startItemGiftAnim()");

		itemGiftAnimAge = 0;
		fadeOutGiftBoxAlpha = 1.0f;
		fadingOutGiftBox = false;
		worldActive = true;

		// Each gift gets a fresh World, and the old one is disposed with all its bodies; the
		// second constructor argument lets resting bodies sleep.
		if(world!=null) world.dispose();
		world = new World(new Vector2(0, -9.8f), true); // gravity - of earth = -9.8m/s2
		// demo1 is created once and reused for later gifts.
		if(demo1==null) demo1 = new Demo1(engine,this);
		setCameraViewport();

		bodyFactory = new BodyFactory(engine,world);
		if(avatarSprite==null) avatarSprite = new Sprite(engine.assets.pane);
		if(itemSprites==null) itemSprites = new ArrayList<BodySpriteWrapper>();
		// Both lists are cleared because their bodies belonged to the disposed world.
		itemSprites.clear();

		if(giftBoxBodies==null) giftBoxBodies = new ArrayList<Body>();
		giftBoxBodies.clear();

		// Create item gift box
		createGiftBox();

		// Create screen edge walls
		createScreenWalls();

		// Create falling objects
		float arbitraryScale = Math.min(viewWidthMeters,viewHeightMeters);
		// Ten items spawn inside the box. In a 25 x 50 m view they land at x 7.5 to 17.5 m and y
		// 10 to 15 m with a side of 2.25 m, within the box walls. Each starts at about 14 m/s up
		// and to the right, so the items bounce around the closed box until it is opened.
		for (int n = 0; n < 10; n++) {
			float x = (viewWidthMeters * 0.3f) + rand.nextFloat() * (viewWidthMeters * 0.4f);
			float y = (viewHeightMeters * 0.2f) + rand.nextFloat() * (viewHeightMeters * 0.1f);
			float w = (0.09f) *arbitraryScale;

			Body newBody = bodyFactory.makeRectPolyBody(x,y,w,w,4, BodyDef.BodyType.DynamicBody,false);
			float vx = 14 + rand.nextFloat()*0.1f;
			float vy = 14 + rand.nextFloat()*0.1f;
			newBody.setLinearVelocity(vx,vy);
			Sprite itemSprite = new Sprite(engine.assets.pane);
			itemSprite.setSize(w,w);
			BodySpriteWrapper bodySprite = new BodySpriteWrapper();
			bodySprite.body = newBody;
			bodySprite.sprite = itemSprite;
			bodySprite.width = w;
			itemSprites.add(bodySprite);
		}

		// Textures are applied in a second pass from the ready region, and user data links each
		// body to its sprite.
		for(BodySpriteWrapper bodySprite : itemSprites){
				bodySprite.sprite.setRegion(itemJustGiftedBox.getImageFullTinyStage().getRegion());
				bodySprite.body.setUserData(bodySprite.sprite);
		}
	}

	public void startDemo1() {

	}

	/**
	 * xpc and ypc are fractions of bounds: with bounds (0, 0, 1000, 1000), (0.5, 0.2) puts the
	 * ripple at (500, 200) px. Resetting progress to 0 restarts the animation in updateEffects.
	 */
	public void touchEffect(float xpc, float ypc, boolean hasBoostEffect) {
		engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, 0.25f);
		touchPos.set(bounds.x + bounds.width*xpc,bounds.y + bounds.height*ypc);
		touchRadius=touchStartRadius;
		touchAnimAge = 0;
		touchAnimAlpha = 0.0f;
		boosting=hasBoostEffect;
	}


	/**
	 * Returns true when the caller should keep processing input, and false when the gift animation
	 * consumed it. A new touch opens the box once; touches during the fade do nothing further.
	 */
	public boolean updateInput(float deltaTime) {

		boolean consumedInput = false;

		if (!(giftAnimActive||worldActive)) return true;

		// Item gifting touch input overrides central app processing
		if(giftAnimActive) {
			consumedInput = true;
			// TODO not checking x pos of disposable item gift touch???
			if (Gdx.input.justTouched()) {
				if (!fadingOutGiftBox) {
					destroyGiftBox();
				}
			}
		}
		return !consumedInput;
	}


	/**
	 * Draws all boost trails, retries a pending startItemGiftAnim, and then either ends the
	 * running gift or looks for a user with a new one.
	 */
	public void updateItemGiftEffects(SpriteBatch spriteBatch, float deltaTime, List<UserCG> users) {

		// Render boost particle effects
		for (BoostTrail particle : boostTrails) {
			// Each trail is drawn at its parent button's current position, so it follows the
			// button.
			particle.draw(spriteBatch, deltaTime,particle.parentButton.x,particle.parentButton.y);
		}

		if(checkBackForBoxSpritesReady) startItemGiftAnim(itemJustGiftedBox);

		// Render item anims
		if (giftAnimActive) {
			// Ends the running gift once the recorded user's itemGiftAnimAlpha reaches 15.
			if ( giftAnimUser!=null && giftAnimUser.itemGiftAnimAlpha>=15f) {
				SmartLog.log("updateItemGiftEffects () giftAnimUser.itemGiftAnimAlpha >=1f");
				giftAnimActive=false;
				endGiftAnim();
			}
		} else {
			// Each qualifying user overwrites giftAnimUser, so the last one in list order wins.
			// This branch only records the user and item and requests the download; the physics
			// scene itself is built by startItemGiftAnim.
			for (UserCG user : users) {
				// Render any new item gift effect
				if (user.renderingEventEffect) {
					SmartLog.log("updateItemGiftEffects () renderingEventEffect "+user.username);
					if (user.itemJustGifted.getImageFullTinyStage().isReadyToRender()) {
						SmartLog.log("updateItemGiftEffects () itemJustGifted.getImageFullTinyStage().isReadyToRender() ");
						if (user.itemJustGifted.getImageFullTinyStage().texture != null) {
							SmartLog.log("updateItemGiftEffects () dynamicAsset.textureRegion!=null");
							if (user.itemGiftAnimAlpha < 1f) {
								SmartLog.log("updateItemGiftEffects () giftAnimUser.itemGiftAnimAlpha <1f: " + user.itemGiftAnimAlpha);
								giftAnimUser = user;
								itemJustGifted = user.itemJustGifted;
								// Comparing timestamps makes the download request once per gift
								// rather than every frame.
								if (user.itemLastGiftedMillis != itemLastGiftedAnimMillis) {
									itemLastGiftedAnimMillis = user.itemLastGiftedMillis;
									engine.assetCacher.checkItemFullTinyStageDownloaded(itemJustGifted); // Item sprite needs to be downloaded
								}
							}
						}
					}
				}
			}
		}
	}



}
