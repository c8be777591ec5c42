/*
 * Runs the home screen. It lays out a stage area and a background area by screen orientation,
 * draws an animated background behind the current room and turns taps inside the stage into avatar
 * moves. open() sets homeStage and stageBgBounds, then rebuilds the animation layouts that read
 * homeStage bounds for every position. Each frame, updateInput runs stage input first, then avatar
 * selection, then movement, and either of the first two can end the frame's input early. render
 * draws the background, far effects, the room and gift effects, then near snow in front, all
 * inside one batch begin/end.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.element.Avatar;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.world.GameStage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HomeGroup extends ScreenBase {

    /**
     * Filled in init with 55 sprites built from the circle asset; rebuilt on every init call.
     */
    List spriteList;
    EngineController engine;
    Vector2 lastTouch;
    Vector2 touch;
    /**
     * True from the frame a touch-down is seen until the gesture is released or reset, so one
     * physical touch is handled once.
     */
    boolean wasTouched;
    /**
     * Owned batch: init disposes any previous instance before creating a new one, and dispose
     * nulls it so a later init does not dispose it twice.
     */
    SpriteBatch boxBatch;
    /**
     * Area handed to drawSpecializedBackground. In portrait it starts above the ad only, while
     * homeStage also leaves room for the chat, so the background extends below the stage.
     */
    Rectangle stageBgBounds;
    GameStage homeStage;
    /**
     * Records whether the current touch began inside the stage; movement is only sent for such
     * touches.
     */
    boolean touchedDownInBounds;
    /**
     * Set in onStageTouched for an eligible VIP long press and cleared by the reset branch of
     * updateMovementInput.
     */
    boolean boosting;
    /**
     * Wall-clock time of the last boost, used to enforce the 2000 ms gap between boosts.
     */
    public long lastBoostMillis;

    /**
     * Chosen in init: the sprite grid unless the Christmas check is true, in which case snow is
     * used instead.
     */
    boolean normalAnim;
    boolean snowAnim;
    AnimSystem animSystem;
    SnowSystem snowSystem;
    AnimSystemParticles animSystemParticles;

    Button bgIcon;
    Button signUpEmail;
    Button signUpFacebook;
    /**
     * Both settings flags are copied from userPrefs in updateBgSettings and read on every render.
     */
    boolean settingsRenderBgImages;
    boolean settingsRenderBgEffects;

    /**
     * Seconds the current in-stage touch has been held; compared against 0.4 s for a boost.
     */
    float touchDownAge;
    int touchFrames;

    /**
     * Copies the game background colour before lerp, because lerp changes the colour it is called
     * on. At 0.75 toward white, a channel of 0.2 becomes 0.2 + (1 - 0.2) * 0.75 = 0.8, so sprites
     * are a pale tint of the background.
     */
    private void initAnim() {
        animSystem = new AnimSystem(new Color(engine.game.backgroundColor).lerp(Color.WHITE, 0.75f));
    }

    /**
     * Grid of sprites, each swaying around the centre of its own cell in the stage. generateField
     * picks sizes, textures, speed and grid shape from animType, and onResize recomputes cell
     * spacing and re-places every sprite.
     */
    public class AnimSystem {

        /**
         * Selects a preset in generateField; 1 to 10 have presets and any other value keeps the
         * shared defaults with a 4 by 3 grid.
         */
        int animType = 1;

        int animGridColumns;
        int animGridRows;
        int animGridItemsN;

        float width;
        float widthRange;

        float xSpacing;
        float ySpacing;

        List<AnimSprite> animSprites;

        /**
         * Height amplitude. The drawn height is yGrower * (cos(age * 1.2) +
         * yGrowerAlphaCompensator): with the compensator at 1 it runs from 0 to 2 * yGrower, with
         * 0 (preset 1) from -yGrower to yGrower.
         */
        float yGrower;
        private float yGrowerAlphaCompensator;
        float baseRotation = 45f;
        TextureRegion region;
        TextureRegion secondRegion;
        float roationRange;
        float modAlpha;
        float generalSpeed;
        Color spriteColor;
        float xRandomness;
        float yRandomness;
        float direction;

        public class AnimSprite {

            Sprite sprite;

            int column;
            int row;

            float baseX;
            float baseY;
            float timeRandomizer;

            float age;

            float posX;
            float posY;

            float rotation;

            /**
             * With a second region set, each sprite takes one of the two regions by a coin flip
             * from engine.generator. secondRegion is assigned only by preset 1 and never cleared
             * by generateField.
             */
            public AnimSprite(Color color) {

                if (secondRegion == null) {
                    sprite = new Sprite(region);
                } else {
                    if (engine.generator.nextBoolean()) {
                        sprite = new Sprite(region);
                    } else {
                        sprite = new Sprite(secondRegion);
                    }
                }

                sprite.setColor(color);

            }

            /**
             * Places the sprite at the centre of cell (column, row). For bounds x = 0, xSpacing =
             * 100 and column 2, baseX = 0 + 50 + 200 = 250. Until onResize has run, the spacings
             * are still zero, so every sprite starts at the stage corner.
             */
            public void init(int column, int row) {
                this.column = column;
                this.row = row;

                // A per-sprite speed factor between 0.98 and 1.02, so sprites drift out of step
                // over time.
                timeRandomizer = 0.98f + 0.04f * engine.generator.nextFloat();

                baseX = homeStage.getBounds().x + (xSpacing * 0.5f) + xSpacing * column;
                baseY = homeStage.getBounds().y + (ySpacing * 0.5f) + ySpacing * row;

                // Provisional size only; render replaces width and height on every frame.
                sprite.setSize(width, engine.mindim * 0.2f);

                sprite.setPosition(baseX - sprite.getWidth() * 0.5f, baseY - sprite.getHeight() * 0.5f);
                sprite.setOrigin(sprite.getWidth() * 0.5f, sprite.getHeight() * 0.5f);

                // Random starting phase in roughly one full cycle (0 to 2π), so neighbouring
                // sprites do not move together.
                age = engine.generator.nextFloat() * 6.282f;
            }

            /**
             * Advances age by the scaled delta, then derives position, rotation and size from it
             * with cosines and sines at different rates, giving a looping path of up to
             * xRandomness and yRandomness around the cell centre. The position is set after the
             * size so the sprite stays centred on (posX, posY).
             */
            public void render(SpriteBatch batch, float delta) {

                age +=  delta * timeRandomizer * generalSpeed;

                posX = baseX + (float) Math.cos(age * 1.2f) * (xRandomness) * direction;
                posY = baseY + (float) Math.sin(age * -1.1f) * yRandomness;

                rotation = baseRotation + (float) Math.cos(age * 1.4f) * roationRange;

                sprite.setRotation(rotation);
                // In preset 1, width is 0 and widthRange is 0.057 * mindim, so the drawn width
                // swings between -0.057 and 0.057 of mindim.
                sprite.setSize(width + widthRange * (float) Math.sin(age * 2.44543f), yGrower * (float) ( Math.cos(age * 1.2f) + yGrowerAlphaCompensator ));
                sprite.setPosition(posX - sprite.getWidth() * 0.5f, posY - sprite.getHeight() * 0.5f);
                sprite.draw(batch, modAlpha);

            }

        }

        /**
         * generateField must run before the loop, since it sets animGridItemsN and the regions the
         * sprites use. The sprite count is fixed here; onResize re-places the same list, which
         * stays the right size because an orientation change only swaps rows and columns.
         */
        public AnimSystem(Color spriteColor) {
            this.spriteColor = spriteColor;

            animSprites = new ArrayList<>();

            generateField();

            for (int i = 0; i < animGridItemsN; i++ ) {
                AnimSprite animSprite = new AnimSprite(spriteColor);
                animSprite.init(i % animGridColumns, i / animGridColumns);
                animSprites.add(animSprite);
            }
        }

        /**
         * Resets every shared default first, so values a preset does not set, such as widthRange
         * and yGrowerAlphaCompensator outside preset 1, come back as 0 and 1 rather than staying
         * from an earlier preset.
         */
        public void generateField() {

            int animGridColumnsTemp;
            int animGridRowsTemp;

            baseRotation = 45f;
            direction = 1f;
            width = engine.mindim * 0.007f;
            widthRange = engine.mindim * 0.0f;
            yGrower = engine.mindim * 0.050f;
            region = engine.game.assetProvider.glitter;
            roationRange = 15f;
            modAlpha = 1f;
            generalSpeed = 1f;
            yGrowerAlphaCompensator = 1f;
            xRandomness = engine.mindim * 0.10f;
            yRandomness = engine.mindim * 0.10f;

            switch (animType) {
                case 1:
                    baseRotation = 15f;
                    direction = 1f;
                    width = engine.mindim * 0.000f;
                    widthRange = engine.mindim * 0.057f;
                    yGrower = engine.mindim * 0.014f;
                    region = engine.game.assetProvider.ring;
                    secondRegion = engine.game.assetProvider.glitter;
                    roationRange = 269f;
                    modAlpha = 1f;
                    generalSpeed = 0.19f;
                    xRandomness = engine.mindim * 0.15f;
                    yRandomness = engine.mindim * 0.15f;
                    yGrowerAlphaCompensator = 0f;
                    animGridColumnsTemp = 5;
                    animGridRowsTemp = 7;
                    break;

                case 2:
                    baseRotation = 5f;
                    direction = -1f;
                    width = engine.mindim * 0.003f;
                    yGrower = engine.mindim * 0.090f;
                    region = engine.game.assetProvider.ray;
                    roationRange = 75f;
                    modAlpha = 0.8f;
                    generalSpeed = 1.2f;
                    xRandomness = engine.mindim * 0.25f;
                    yRandomness = engine.mindim * 0.25f;
                    animGridColumnsTemp = 4;
                    animGridRowsTemp = 3;
                    break;

                case 3:
                    baseRotation = 95f;
                    direction = -1f;
                    width = engine.mindim * 0.019f;
                    yGrower = engine.mindim * 0.020f;
                    region = engine.game.assetProvider.underline;
                    roationRange = 15f;
                    modAlpha = 0.4f;
                    generalSpeed = 0.6f;
                    xRandomness = engine.mindim * 0.1f;
                    yRandomness = engine.mindim * 0.1f;
                    animGridColumnsTemp = 4;
                    animGridRowsTemp = 3;
                    break;

                case 4:
                    baseRotation = 185f;
                    direction = -1f;
                    width = engine.mindim * 0.005f;
                    yGrower = engine.mindim * 0.010f;
                    region = engine.game.assetProvider.crescent;
                    roationRange = 15f;
                    modAlpha = 0.5f;
                    generalSpeed = 2.4f;
                    xRandomness = engine.mindim * 0.1f;
                    yRandomness = engine.mindim * 0.1f;
                    animGridColumnsTemp = 5;
                    animGridRowsTemp = 4;
                    break;

                case 5:
                    baseRotation = -105f;
                    direction = -1f;
                    width = engine.mindim * 0.015f;
                    yGrower = engine.mindim * 0.010f;
                    region = engine.game.assetProvider.circle;
                    roationRange = 8f;
                    modAlpha = 0.55f;
                    generalSpeed = 0.4f;
                    xRandomness = engine.mindim * 0.06f;
                    yRandomness = engine.mindim * 0.06f;
                    animGridColumnsTemp = 6;
                    animGridRowsTemp = 5;
                    break;

                case 6:
                    baseRotation = -105f;
                    direction = 1f;
                    width = engine.mindim * 0.022f;
                    yGrower = engine.mindim * 0.022f;
                    region = engine.game.assetProvider.checkNo;
                    roationRange = 128f;
                    modAlpha = 1f;
                    generalSpeed = 0.25f;
                    xRandomness = engine.mindim * 0.17f;
                    yRandomness = engine.mindim * 0.17f;
                    animGridColumnsTemp = 4;
                    animGridRowsTemp = 4;
                    break;

                case 7:
                    baseRotation = -105f;
                    direction = 1f;
                    width = engine.mindim * 0.012f;
                    yGrower = engine.mindim * 0.022f;
                    region = engine.game.assetProvider.circle;
                    roationRange = 128f;
                    modAlpha = 1f;
                    generalSpeed = 0.25f;
                    xRandomness = engine.mindim * 0.11f;
                    yRandomness = engine.mindim * 0.11f;
                    animGridColumnsTemp = 4;
                    animGridRowsTemp = 5;
                    break;

                case 8:
                    baseRotation = -105f;
                    direction = 1f;
                    width = engine.mindim * 0.006f;
                    yGrower = engine.mindim * 0.006f;
                    region = engine.game.assetProvider.crescent;
                    roationRange = 128f;
                    modAlpha = 1f;
                    generalSpeed = 0.25f;
                    xRandomness = engine.mindim * 0.080f;
                    yRandomness = engine.mindim * 0.030f;
                    animGridColumnsTemp = 7;
                    animGridRowsTemp = 7;
                    break;

                case 9:
                    baseRotation = -105f;
                    direction = 1f;
                    width = engine.mindim * 0.004f;
                    yGrower = engine.mindim * 0.004f;
                    region = engine.game.assetProvider.circle;
                    roationRange = 128f;
                    modAlpha = 1f;
                    generalSpeed = 0.15f;
                    xRandomness = engine.mindim * 0.180f;
                    yRandomness = engine.mindim * 0.190f;
                    animGridColumnsTemp = 8;
                    animGridRowsTemp = 8;
                    break;

                case 10:
                    baseRotation = -105f;
                    direction = 1f;
                    width = engine.mindim * 0.006f;
                    yGrower = engine.mindim * 0.003f;
                    region = engine.game.assetProvider.ring;
                    roationRange = 128f;
                    modAlpha = 1f;
                    generalSpeed = 0.13f;
                    xRandomness = engine.mindim * 0.180f;
                    yRandomness = engine.mindim * 0.190f;
                    animGridColumnsTemp = 8;
                    animGridRowsTemp = 8;
                    break;


                default:
                    animGridColumnsTemp = 4;
                    animGridRowsTemp = 3;
                    break;
            }

            // Landscape swaps the counts. Preset 1 gives 5 columns by 7 rows in portrait and 7 by
            // 5 in landscape, 35 sprites either way.
            if (!engine.landscape) {
                animGridRows = animGridRowsTemp;
                animGridColumns = animGridColumnsTemp;
            } else {
                animGridRows = animGridColumnsTemp;
                animGridColumns = animGridRowsTemp;
            }

            animGridItemsN = animGridRows * animGridColumns;
        }

        /**
         * Order matters here. The stage bounds are set first, generateField may then swap the grid
         * counts, and the spacing is divided from both before each sprite is re-placed. For a 1000
         * px wide stage with 5 columns, xSpacing is 200.
         */
        public void onResize() {
            SmartLog.log("HomeGroup.onResize()");

            if (engine.landscape) {
                // Landscape puts the stage on the right half of the screen, below the header.
                homeStage.getBounds().set(engine.width * 0.5f, 0, engine.width * 0.5f, engine.height - engine.headerHeight);
            } else {
                // Portrait uses the full width, starting above the ad and chat heights and ending
                // at half the screen height.
                homeStage.getBounds().set(
                    engine.width * (float) 0.f,
                    0.f + engine.getAdHeight() + engine.game.getChatHeight(),
                    engine.width  * 1.00f,
                    engine.height * 0.5f - engine.getAdHeight() - engine.game.getChatHeight()
                );
            }

            generateField();

            xSpacing = homeStage.getBounds().width / animGridColumns;
            ySpacing = homeStage.getBounds().height  / animGridRows;

            int i = 0;
            for (AnimSprite animSprite: animSprites) {
                animSprite.init(i % animGridColumns, i / animGridColumns);
                i++;
            }
        }

        public void render(SpriteBatch batch, float delta) {
            for (AnimSprite animSprite: animSprites) {
                animSprite.render(batch, delta);
            }
        }

    }

    /**
     * One round dot whose square bounds follow center, scaled by zFactor and shifted by xOffset;
     * update recomputes the bounds each frame and keeps rotation at 0.
     */
    public class Firework {

        float w;
        float zFactor;
        float tiltFactor;
        float xOffset;

        Vector2 center;
        Rectangle bounds;
        TextureRegion textureRegion;

        float rotation;
        float age;

        List<FireworkSpark> fireworkSparks;

        public Firework() {
            center = new Vector2(0, 0);
            bounds = new Rectangle(0, 0, 1, 1);
            textureRegion = engine.game.assetProvider.fuzzyDot;
            initRandom();
        }

        public void initRandom() {
            // xRand is 0.2 to 0.8, keeping the centre in the middle 60% of the stage width; yRand
            // is 0 to -0.05.
            float xRand = 0.2f + 0.6f * engine.generator.nextFloat();
            float yRand = 0f + -0.05f * engine.generator.nextFloat();

            tiltFactor = engine.generator.nextFloat() * 2f - 1f;
            age = 0;

            // x is offset by the stage's left edge but y is not, so the centre sits at or just
            // under y = 0.
            center.set(
                homeStage.getBounds().getX() + xRand * homeStage.getBounds().width,
                yRand * homeStage.getBounds().height
            );
            zFactor = 0.2f + 0.7f * engine.generator.nextFloat();

        }

        public void render(SpriteBatch batch) {
            batch.draw(textureRegion, bounds.x, bounds.y, 0, 0, bounds.width, bounds.height, 1, 1, rotation);
        }

        public void update(float delta) {
            age += delta;
            bounds.x = center.x - w * 0.5f + xOffset;

            bounds.y = center.y - w * 0.5f;

            bounds.width = w * zFactor;
            bounds.height = w * zFactor;

            rotation = 0;
        }

    }

    /**
     * Holds a dot sprite and a glitter sprite taken from engine.assets.
     */
    public class FireworkSpark {

        Sprite sprite;
        Sprite sparkleSprite;

        public FireworkSpark() {
            sprite = new Sprite(engine.assets.fuzzyDot);
            sparkleSprite = new Sprite(engine.assets.glitter);
        }

    }

    public class FireworkSystem {

        List<Firework> fireworks;

        /**
         * Updates each firework before drawing it, so the drawn bounds always match this frame's
         * delta.
         */
        public void render(float delta, SpriteBatch batch) {
            for (Firework firework: fireworks) {
                firework.update(delta);
                firework.render(batch);
            }
        }

    }

    /**
     * 26 far flakes and 5 near flakes. HomeGroup.render draws the far list before the room and the
     * near list after it, so near flakes appear in front of avatars.
     */
    public class SnowSystem {

        List<SnowSprite> sprites;

        List<SnowSprite> frontSprites;

        public SnowSystem() {
            sprites = new ArrayList<>();

            for (int i = 0; i < 26; i++) {
                SnowSprite sprite = new SnowSprite(false);
                sprites.add(sprite);
            }

            frontSprites = new ArrayList<>();

            for (int i = 0; i < 5; i++) {
                SnowSprite sprite = new SnowSprite(true);
                frontSprites.add(sprite);
            }

        }

        public void render(float delta, SpriteBatch batch) {
            for (SnowSprite sprite: sprites) {
                sprite.update(delta);
                sprite.render(batch);
            }
        }

        public void renderNear(float delta, SpriteBatch batch) {
            for (SnowSprite sprite: frontSprites) {
                sprite.update(delta);
                sprite.render(batch);
            }
        }

        public class SnowSprite {

            float w;
            float zFactor;
            float xOffset;

            Vector2 center;
            Rectangle bounds;
            TextureRegion textureRegion;

            float rotation;
            float age;

            boolean isClose;

            public SnowSprite(boolean isClose) {
                this.isClose = isClose;
                center = new Vector2(0, 0);
                bounds = new Rectangle(0, 0, 1, 1);
                textureRegion = engine.game.assetProvider.snowflake;
                initRandom();
            }

            /**
             * yRand spans 0 to 1.3, so flakes start spread from y = 0 up to 30% of the stage
             * height above that. age is seeded from yRand, so the sway phase follows the starting
             * height. The flake size is 4% of the stage width.
             */
            public void initRandom() {
                float xRand = engine.generator.nextFloat();
                float yRand = 0f + 1.3f * engine.generator.nextFloat();

                age = 12.4f * yRand + 0.1f * engine.generator.nextFloat();

                w = homeStage.getBounds().width * 0.04f;

                center.set(
                homeStage.getBounds().getX() + xRand * homeStage.getBounds().width,
                    yRand * homeStage.getBounds().height
                );

                // Far flakes get a depth of 0.2 to 0.9 and near flakes 1.0 to 1.2; depth scales
                // size, sway and fall speed.
                if (!isClose) {
                    zFactor = 0.2f + 0.7f * engine.generator.nextFloat();
                } else {
                    zFactor = 1f + 0.2f * engine.generator.nextFloat();
                }

            }

            public void render(SpriteBatch batch) {

                batch.draw(textureRegion, bounds.x, bounds.y, 0, 0, bounds.width, bounds.height, 1, 1, rotation);
            }

            public void update(float delta) {
                // The fall speed is 0.1 * height * (1 + 1.9 * zFactor) per second. With height 800
                // and zFactor 0.5, that is 80 * 1.95 = 156 px/s.
                center.y -= delta * 0.1f * homeStage.getBounds().height * (1f + zFactor * 1.9f);
                // A flake that drops below y = 0 is moved up by 1.3 stage heights and given a new
                // depth, so the list recycles instead of growing.
                if (center.y < 0) {
                    center.y += 1.3f * homeStage.getBounds().height;

                    if (!isClose) {
                        zFactor = 0.2f + 0.7f * engine.generator.nextFloat();
                    } else {
                        zFactor = 1f + 0.2f * engine.generator.nextFloat();
                    }
                }

                age += delta;
                float prevXOffset = xOffset;
                // Sideways sway of up to a quarter of the stage width, scaled by depth.
                xOffset = (float) Math.cos(age) * homeStage.getBounds().width * 0.25f * zFactor;
                float yOffset = (float) Math.cos(age * 1.4f);

                bounds.x = center.x - w * 0.5f + xOffset;
                bounds.y = center.y - w * 0.5f;

                // cos(age * 1.4) runs from -1 to 1, so the drawn width shrinks through zero to
                // negative values and back.
                bounds.width = w * zFactor * yOffset;
                bounds.height = w * zFactor;

                // Spin follows the sideways motion: moving right by 1% of the stage width in a
                // frame turns the flake by -8.9 degrees.
                rotation += (  prevXOffset - xOffset  ) / homeStage.getBounds().width * 890;
            }

        }

    }

    /**
     * A small dot that keeps its position as fractions of its owner's bounds and converts to
     * pixels before drawing, so a change of bounds only needs a fresh conversion.
     */
    public class AnimParticle {

        AnimSystemParticles animSystem;

        Vector2 posPct;
        Vector2 posPix;

        TextureRegion region;

        float baseSize;
        float renderSize;

        float randAge;

        public AnimParticle(AnimSystemParticles animSystem) {
            this.animSystem = animSystem;
            region = engine.game.assetProvider.circle;
            posPct = new Vector2(0, 0);
            posPix = new Vector2(0, 0);

        }

        private void updatePixelCoords() {
            posPix.x = animSystem.bounds.getWidth() * posPct.x + animSystem.bounds.getX();
            posPix.y = animSystem.bounds.getHeight() * posPct.y + animSystem.bounds.getY();
        }

        /**
         * Random start anywhere in the unit square, sized at 0.6% of the owner width, with a
         * random sway phase.
         */
        public void init() {
            posPct.x = animSystem.random.nextFloat();
            posPct.y = animSystem.random.nextFloat();
            updatePixelCoords();
            baseSize = animSystem.bounds.getWidth() * 0.006f;
            renderSize = baseSize;
            randAge = animSystem.random.nextFloat() * 6.28f;
        }

        /**
         * Re-enters just below the bottom edge, 0.1 to 0.2 below it, at a random x; size and phase
         * are kept.
         */
        public void initRecycle() {
            posPct.x = animSystem.random.nextFloat();
            posPct.y = -0.1f - animSystem.random.nextFloat() * 0.1f;
        }

        public void render(SpriteBatch batch, float delta) {

            randAge += delta;

            // Rises 0.1 of the height per second, so a full crossing takes about 10 seconds; x
            // drifts by cos(randAge) and is not clamped.
            posPct.y += 0.1f * delta;
            posPct.x += 0.015f * delta * ((float) Math.cos(randAge));

            if (posPct.y > 1) {
                initRecycle();
            }

            updatePixelCoords();
            // Leaves the batch tint black for whatever is drawn next.
            batch.setColor(Color.BLACK);
            batch.draw(region, posPix.x, posPix.y, renderSize, renderSize);
        }

    }

    /**
     * Owns 70 particles and a copy of the stage bounds taken when init runs. Later stage moves do
     * not reach the particles until onResize rebuilds them.
     */
    public class AnimSystemParticles {

        List<AnimParticle> animParticles;

        List<AnimParticle> animParticlesSortedX;
        List<AnimParticle> animParticlesSortedY;

        int particlesN;
        Rectangle bounds;
        Random random;

        public AnimSystemParticles() {
            init();
        }

        public void init() {
            animParticles = new ArrayList<>();

            animParticlesSortedX = new ArrayList<>();
            animParticlesSortedY = new ArrayList<>();

            random = new Random();
            bounds = new Rectangle(
                homeStage.getBounds().x,
                homeStage.getBounds().y,
                homeStage.getBounds().width,
                homeStage.getBounds().height
            );

            particlesN = 70;
            for (int i = 0; i < particlesN; i++) {
                AnimParticle animParticle = new AnimParticle(this);
                animParticle.init();
                animParticles.add(animParticle);
            }
        }

        public void onResize() {
            init();
        }

        public void render(SpriteBatch batch, float delta) {
            for (AnimParticle animParticle: animParticles) {
                animParticle.render(batch, delta);
            }
        }
    }

    /**
     * firstOpen starts true so the first open runs the one-time home setup.
     */
    public HomeGroup(EngineController engine) {
        super(engine);
        this.engine = engine;
        lastTouch = new Vector2(0, 0);
        touch = new Vector2(0, 0);
        wasTouched = false;
        stageBgBounds = new Rectangle(0, 0, 1, 1);
        homeStage = new GameStage(engine);
        firstOpen = true;
    }

    /**
     * On the first call stageBgBounds still holds the 1 by 1 rectangle from the constructor, so
     * the real stage size comes later from open.
     */
    @Override
    public void init() {
        normalAnim = true;
        snowAnim = false;
        if (engine.specializer.shouldRenderChristmas()) {
            normalAnim = false;
            snowAnim = true;
        }

        initAnim();
        homeStage.init();
        touchFrames = 0;
        if (boxBatch != null) {
            boxBatch.dispose();
        }
        boxBatch = new SpriteBatch();

        spriteList = new ArrayList<>();
        for (int i = 0; i < 55; i++) {
            Sprite sprite = new Sprite(engine.assets.circle);
            spriteList.add(sprite);
        }

        homeStage.init();
        homeStage.setBounds(stageBgBounds.x, stageBgBounds.y, stageBgBounds.width, stageBgBounds.height);
    }

    @Override
    public void dispose() {
        if (homeStage != null) {
            homeStage.dispose();
        }
        if (boxBatch != null) {
            boxBatch.dispose();
            boxBatch = null;
        }
    }

    /**
     * x and y are fractions of the stage from 0 to 1. A VIP user who held the touch longer than
     * 0.4 s gets a boost if more than 2000 ms have passed since the last one. After that call, the
     * next frame's reset branch clears boosting.
     */
    private void onStageTouched(float x, float y) {
        SmartLog.logMethod();

        if (engine.initializer.getSelf().isHasVip()) {
            if (touchDownAge > 0.4f) {
                if (System.currentTimeMillis() > lastBoostMillis + 2000) {
                    boosting = true;
                    lastBoostMillis = System.currentTimeMillis();
                }
            }
        }

        engine.netManager.moveAvatar(x, y, boosting);
        homeStage.touchEffect(x, y, boosting);
    }

    public GameStage getHomeStage() {
        return homeStage;
    }

    public void setHomeStage(GameStage homeStage) {
        this.homeStage = homeStage;
    }

    /**
     * Returns false when a tap landed on an avatar, after opening that user's popup and clearing
     * the touch state so the same tap does not also move the player. Outside a valid room, or when
     * no avatar is hit, it returns true and input continues. Blocked users are never selectable.
     */
    private boolean updateAvatarSelectionInput(float delta) {

        if (!engine.roomManager.inValidRoom()) {
            return true;
        }

        int n = 0;
        for (UserCG user: engine.roomManager.getCurrentRoom().getUsers()) {
            Avatar avatar = user.avatar;
            if (avatar==null) continue;

            if (!user.isBlocked) {
                if (avatar.checkInput()) {
                    engine.state.setFocusUser(user);
                    engine.game.openFragment(EngineController.FragmentStateType.AVATAR_POPUP, true);

                    wasTouched=false;
                    touchedDownInBounds=false;
                    touchFrames=0;
                    return false;
                }
            }
            // Users without an avatar are not counted, but blocked ones are. The loop stops once n
            // reaches getMaxUsersRender, so at most that many avatars are checked.
            n++;
            if (n>=engine.roomManager.getMaxUsersRender()) {
                break;
            }
        }
        return true;
    }

    /**
     * Returns true, meaning input goes on to later steps, outside a valid room or when the stage's
     * own input step returns true; otherwise it returns false and the frame's input stops.
     */
    private boolean updateBox2dInput(float delta) {

        if (!engine.roomManager.inValidRoom()) {
            return true;
        }

        // 2D World Step
        if (homeStage.updateInput(delta)) return true;

        return false;
    }

    /**
     * A small state machine over frames. A new touch records whether it began inside the stage,
     * holding adds to touchDownAge, and release inside the stage sends a move. A touch outside, or
     * a release outside, falls through to the reset branch on a later frame.
     */
    private void updateMovementInput(float delta) {

        if (Gdx.input.justTouched()&&!wasTouched) {
            wasTouched=true;
            touchFrames++;

            float tx = Gdx.input.getX();
            // Input y counts from the top of the screen, so it is flipped to the y-up coordinates
            // used by the stage bounds.
            float ty = engine.height-Gdx.input.getY();

            touchedDownInBounds = false;
            if (homeStage.getBounds().contains(tx, ty)) {
                touchedDownInBounds = true;
            }

        } else if ( wasTouched&&touchFrames>0&&touchedDownInBounds ) {
            if (!Gdx.input.isTouched()) {

                float tx = Gdx.input.getX();
                float ty = engine.height-Gdx.input.getY();

                if (!homeStage.getBounds().contains( tx, ty )) {
                    wasTouched = false;
                    return;
                }

                // Converts to fractions of the stage. With the stage at (0, 100), size 1000 by
                // 500, a release at (250, 350) gives (0.25, 0.5).
                float relTx = (tx - homeStage.getBounds().x) / homeStage.getBounds().width;
                float relTy = (ty - homeStage.getBounds().y) / homeStage.getBounds().height;

                if (relTx<0) relTx=0; else if (relTx>1) relTx=1;
                if (relTy<0) relTy=0; else if (relTy>1) relTy=1;

                onStageTouched( relTx, relTy );

                touchFrames=0;
                wasTouched=false;
            } else {
                touchDownAge += delta;
            }
        }
        else {
            touchDownAge = 0;
            touchFrames=0;
            wasTouched=false;
            touchedDownInBounds=false;
            boosting = false;
        }
    }

    boolean firstOpen;

    public boolean isFirstOpen() {
        return firstOpen;
    }

    /**
     * Skipped during a navbar height change. Before the initial assets are loaded it does nothing;
     * afterwards it shows the chat and closes the wall and feed overviews.
     */
    @Override
    public void preload() {
        super.preload();

        if (engine.doingNavbarHeightChange) {
            return;
        }


        SmartLog.logMethod();
        if (engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
            engine.game.openFragment(EngineController.FragmentStateType.CHAT, false);
            engine.game.getFragment(EngineController.FragmentStateType.WALL_OVERVIEW).close();
            engine.game.getFragment(EngineController.FragmentStateType.FEED_OVERVIEW).close();
        } else {
            return;
        }

    }

    @Override
    public void preclose() {
        engine.game.getFragment(EngineController.FragmentStateType.CHAT).close();
    }

    /**
     * Clears the input processor so no handler stays bound while the screen is closed.
     */
    @Override
    public void close() {
        Gdx.input.setInputProcessor( null );
        engine.game.getFragment(EngineController.FragmentStateType.CHAT).close();
    }

    /**
     * Runs initHomeScreen and removeLoginStates only on the first open. It then sizes the stage
     * and background for the current orientation before rebuilding the animation layouts, since
     * those read the stage bounds.
     */
    @Override
    public void open() {
        SmartLog.logMethod();
        engine.game.setBackgroundColor(Color.BLACK);

        if (firstOpen) {
            engine.game.initHomeScreen();
            engine.transitionManager.removeLoginStates();
            firstOpen = false;
        }

        preload();

        if (engine.landscape) {
            homeStage.setBounds(
                    engine.width * 0.5f,
                    0,
                    engine.width * 0.5f,
                    engine.height - engine.headerHeight
            );
            // The landscape background covers the full screen height, unlike the stage, which
            // stops below the header.
            stageBgBounds.set(engine.width * 0.5f, 0, engine.width * 0.5f, engine.height);
        } else {
            homeStage.setBounds(
                engine.width * (float) 0.f,
                0.f + engine.getAdHeight() + engine.game.getChatHeight(),
                engine.width  * 1.00f,
                engine.height * 0.5f - engine.getAdHeight() - engine.game.getChatHeight()
            );
            stageBgBounds.set(engine.width * (float) 0.f, 0.f + engine.getAdHeight(), engine.width * 1.f, engine.height * 0.5f - engine.getAdHeight());

        }

        float maxDimPx = homeStage.getBounds().width;

        updateBgSettings();

        engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.CHAT_GENERAL, -1);

        if (animSystem!=null) {
            animSystem.onResize();
        }

        if (animSystemParticles!=null) {
            animSystemParticles.onResize();
        }

        // An existing snow system is rebuilt so flake size and spread follow the new stage width;
        // a missing one is created lazily in render.
        if (snowSystem!=null) {
            snowSystem = new SnowSystem();
        }

    }

    public void setFirstOpen(boolean firstOpen) {
        this.firstOpen = firstOpen;
    }

    /**
     * Order matters: the stage step runs first, avatar taps next, and movement only when neither
     * of them stopped input.
     */
    @Override
    public void updateInput(float delta) {
        if (engine.inputBound) return;

        // 2D World Step
        if (!updateBox2dInput(delta)) return;

        if (!updateAvatarSelectionInput(delta)) return;

        // Movement Step
        updateMovementInput(delta);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {

        // Nothing is drawn while a fragment uses the stage area or the stage is rendering its
        // demo.
        if ( engine.fragmentManager.isUsesStageArea() ) return;
        if (homeStage.renderingDemo1) return;

        batch.begin();
        batch.setColor(1, 1, 1, 1);

        engine.game.drawSpecializedBackground(batch, delta, stageBgBounds, settingsRenderBgImages);

        batch.setColor(1, 1, 1, 1);

        if (settingsRenderBgEffects) {

            if (normalAnim) {
                animSystem.render(batch, delta);
            } else {
                if (snowSystem==null) {
                    snowSystem = new SnowSystem();
                }
                snowSystem.render(delta, batch);
            }

            homeStage.renderEffects(batch, delta);

        }

        batch.setColor(1,1,1,1);
        engine.roomManager.renderCurrentRoom(batch, delta);
        // Gift effects are drawn after the room, on top of the avatars.
        homeStage.updateItemGiftEffects(batch, delta, engine.roomManager.getCurrentRoom().getUsers());


        if (settingsRenderBgEffects) {

            // snowSystem cannot be null here: this branch runs only when settingsRenderBgEffects
            // is set and normalAnim is false, and in that case the block above already created it
            // this frame.
            if (!normalAnim) {
                snowSystem.renderNear(delta, batch);
            }

        }

        batch.end();

        // Resets the shared main font to the small scale after this frame's drawing.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
    }


    /**
     * Reads both background preferences, then builds a fresh grid animation and lays it out for
     * the current stage bounds.
     */
    public void updateBgSettings() {
        settingsRenderBgImages = engine.userPrefs.shouldRenderBgImages();
        settingsRenderBgEffects = engine.userPrefs.shouldRenderBgEffects();

        // update the Background if needed
        initAnim();
        if (animSystem!=null) {
            animSystem.onResize();
        }
    }

}
