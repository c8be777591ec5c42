package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.orm.UserCG;

import java.util.ArrayList;
import java.util.List;

/**
 * A boost effect that stretches from last position to new button position
 *
 */
public class BoostTrail {
    
    /**
     * Engine controller
     */
    EngineController engine;
    
    /**
     * Alpha of boost trails
     */
    float alph;

    /**
     * Alpha of the color
     */
    float alphaColor;
    
    /**
     * Age of the boost trail
     */
    float age;

    /**
     * Starting pos
     */
    Vector2 startPos;
    
    /**
     * Target position
     */
    Vector2 targetPos;
    
    /**
     * Last seen x position of the parent button
     */
    public float lastX;
    
    /**
     * Last seen y position of the parent button
     */
    public float lastY;
    
    /**
     * Camera
     */
    OrthographicCamera cam;

    /**
     * Parent button
     */
    public Rectangle parentButton;

    /**
     * Width of the spread in pixels
     */
    float spreadWidth;

    /**
     * Height of the spread in pixels
     */
    float spreadHeight;
    
    /**
     * Minimum spread width and height in px, based on dimension
     */
    float minSpread;
    
    /**
     * Position of the avatar
     */
    Vector2 pos;

    /**
     * Vector of movement
     */
    Vector2 vec;

    /**
     * Base color
     */
    Color baseColor;

    /**
     * Accent color
     */
    Color accentColor;

    // Particle counters 
    
    /**
     * Size of a glitter
     */
    float glitterSize;
    
    /**
     * List of stars
     */
    List<Star> stars;

    /**
     * Count
     */
    int starCount;

    /**
     * Spawn time
     */
    float starSpawnTime;

    /**
     * Spawn counter
     */
    float starSpawnCounter;

    /**
     * Star index
     */
    int starIndex;
    
    /**
     * List of leafs
     */
    List<Leaf> leafs;
    
    /**
     * Leaf spawn time
     */
    float leafSpawnTime;

    /**
     * Leaf spawn counter
     */
    float leafSpawnCounter;    

    /**
     * Leaf index
     */
    int leafIndex;

    /**
     * List of snowflakes
     */
    List<Snowflake> snowflakes;
    
    /**
     * Snowflake spawn time, also used for flowers
     */
    float snowflakeSpawnTime;

    /**
     * Snowflake spawn counter, also used for flowers
     */
    float snowflakeSpawnCounter;

    /**
     * Snowflake index
     */
    int snowflakeIndex;
    
    /**
     * List of flowers
     */
    List<Flower> flowers;

    /**
     * Flower index
     */
    int flowerIndex;

    /**
     * Parent avatar
     */
    Avatar avatar;

    /**
     * Boost type
     * 1 - aura
     * 2 - stars
     * 3 - swipe
     * 4 - leaf
     * 5 - snow
     * 6 - flower
     */
    int type = 1;

    /**
     * Spawn counter
     */
    int spawnctr;

    /**
     * Minimum glitter size
     */
    float minGlitterSize;

    /**
     * Show animation
     */
    boolean showAnim;
    
    /**
     * pos is kept as given, not copied, so startAnimating reads its values at that moment. vec is
     * copied.
     */
    public BoostTrail (EngineController engine, Rectangle parentButton, OrthographicCamera cam, Vector2 pos, Vector2 vec, Vector2 targetVec, 
        Color baseColor, Avatar avatar) {
        // Init engine 
        this.engine = engine; 

        // Set button
        this.parentButton = parentButton;

        // Set star count
        this.starCount = 58;

        // Set minimum spread
        this.minSpread = engine.mindim * 0.08f;

        // Set minimum glitter size 
        this.minGlitterSize = engine.mindim * 0.0073f;

        // Set spread width and height
        this.spreadWidth = parentButton.width * 1.4f;
        this.spreadHeight = parentButton.height * 1.9f;

        // Set camera
        this.cam = cam;
        
        // Set position of avatar
        this.pos = pos;

        // Set velocity
        this.vec = new Vector2(vec.x, vec.y);
 
        // Accent is the base colour halfway to white, alpha included: base (1, 0, 0, 1) gives
        // accent (1, 0.5, 0.5, 1). A null base makes the copy throw, so both colours fall back to
        // white, since blending white with itself leaves white.
        try { 
            this.baseColor = baseColor;
            this.accentColor = new Color(this.baseColor);
            this.accentColor = this.accentColor.lerp(new Color(Color.WHITE), 0.5f);
        } catch (Exception e) {
            this.baseColor = Color.WHITE;
            this.accentColor = new Color(this.baseColor);
            this.accentColor = this.accentColor.lerp(this.baseColor, 0.5f);
        }

        // Set avatar 
        this.avatar = avatar;

        // Init 
        init();

    }

    /**
     * Render
     * 
     * @param batch
     * @param delta 
     * @param x - x of the button
     * @param y - y of the button
     */
    public void draw (SpriteBatch batch, float delta, float x, float y) {
        // While hidden nothing is drawn and lastX/lastY are left unchanged. The first aura frame
        // after showing therefore measures movement from the last position seen while shown.
        if (!this.showAnim) {
            return;
        }

        // Set spread width based on width of the button
        this.setSpreadWidth();

        // Get center
        float centerX = x + (this.parentButton.width * 0.5f);
        float centerY = y + (this.parentButton.height * 0.5f);

        // What type of effect are we doing
        float width, height;
        // Types outside 1 to 6 draw nothing. Particle types ignore the centre passed in, because
        // each particle places itself from parentButton.
        switch (this.type) {
            case 1: // Aura
                // Get distance travelled
                float diff = Math.abs(Vector2.dst(x, y, this.lastX, this.lastY));
                
                // Set aura dimensions for the button
                width = this.parentButton.width * 0.3f;
                // Aura length grows with movement since the previous draw. A 100 px tall button
                // that moved 10 px gives 90 + 20 × 10 = 290 px.
                height = (this.parentButton.height * 0.9f) + (this.parentButton.height * 0.2f * diff);

                // Aura fades once it has aged past a limit
                if (this.age > 0.3f) {
                    // Past 0.3 s the aura loses 0.4 alpha per second, so from 1 it is gone about
                    // 2.5 s later. The clamps keep alph within 0 to 1.
                    this.alph -= delta * 0.4f;
                    if (this.alph > 1f) {
                        this.alph = 1f;
                    }
                    if (this.alph < 0f) {
                        this.alph = 0f;
                    }
                }

                // Draw only if we can see it
                if (this.alph > 0) {
                    // Red is drawn if the colour cannot be read.
                    try {
                        batch.setColor(this.baseColor.r, this.baseColor.g, this.baseColor.b, this.alph);
                    } catch (Exception e) {
                        batch.setColor(Color.RED);
                    }
                    
                    // Origin (0, 0) pivots the blast on its corner at the button centre, turned
                    // with the avatar's straightVec offset by 270 degrees.
                    batch.draw(this.engine.assetCacher.dynamicAssetBoostBlast.textureRegion, centerX, centerY, 0f, 0f,
                            width, height, 1f, 1f, this.avatar.straightVec.angle() - 270f);

                    // Draw second layer
                    try {
                        batch.setColor(this.accentColor.r, this.accentColor.g, this.accentColor.b, this.alph);
                    } catch (Exception e) {
                        batch.setColor(Color.RED);
                    }

                    // Inner layer in the accent colour at half the width and height, drawn over
                    // the outer layer.
                    batch.draw(this.engine.assetCacher.dynamicAssetBoostBlast.textureRegion, centerX, centerY, 0f, 0f,
                            width * 0.5f, height * 0.5f, 1f, 1f, this.avatar.straightVec.angle() - 270f);

                }

                break;

            case 2: // Stars
                for (Star s : this.stars) {
                    s.draw(batch, delta, centerX, centerY);
                }
                
                break;

            case 3: // Swipe

                // When age is past a limit we should start fading away the blast
                if (this.age > 0.7f) {
                    // Past 0.7 s the swipe loses 0.9 alpha per second, so it vanishes about 1.1 s
                    // later.
                    this.alphaColor -= delta * 0.9f;
                    if (this.alphaColor > 1f) {
                        this.alphaColor = 1f;
                    }
                    if (this.alphaColor < 0f) {
                        this.alphaColor = 0f;
                    }
                }

                // Do swipe animation if it's not too old
                if (this.alphaColor > 0) {
                    // Set color
                    batch.setColor(this.baseColor.r, this.baseColor.g, this.baseColor.b, this.alphaColor);

                    // startPos and targetPos are set only in startAnimating, which is also the
                    // only place showAnim becomes true, so both exist when this runs. The swipe's
                    // length is the start-to-target distance and its thickness is a fifth of that,
                    // e.g. 200 px long and 40 px thick. It is anchored at startPos, not at the
                    // button.
                    float distance = Vector2.dst(this.startPos.x, this.startPos.y, this.targetPos.x, this.targetPos.y);
                    batch.draw(this.engine.assetCacher.dynamicAssetBoostSwipe.textureRegion, this.startPos.x, this.startPos.y, 0f, 0f,
                        distance, distance * 0.2f, 1f, 1f, this.avatar.straightVec.angle() - 0f);

                }

                break;

            case 4: // Leafs 
                for (Leaf l : this.leafs) {
                    l.draw(batch, delta, centerX, centerY);
                }

                break;

            case 5: // Snowflakes
                for (Snowflake s : this.snowflakes) {
                    s.draw(batch, delta, centerX, centerY);
                }

                break;

            case 6: // Flowers
                for (Flower f : this.flowers) {
                    f.draw(batch, delta, centerX, centerY);
                }

                break;
        }

        // Set last x and y
        this.lastX = x;
        // Stored after drawing so the next aura frame measures movement between consecutive draws.
        this.lastY = y;
    }

    /**
     * Get spread width in px
     * 
     * @return float - width of the spread
     */
    public float getSpreadWidth () {
        return this.spreadWidth;
    }

    /**
     * Init
     */
    public void init () {

        // Set star list
        this.stars = new ArrayList<Star>();
        // Each list starts with one particle at the button corner. Calling init replaces the lists
        // and drops earlier particles; update only appends, so the lists grow until init runs
        // again.
        this.starIndex = 0;
        this.stars.add(new Star(this.starIndex,  this.parentButton.x, this.parentButton.y, 
            new Vector2(this.avatar.straightVecX, this.avatar.straightVecY)));
        this.starIndex++;

        // Set leaf list
        this.leafs = new ArrayList<Leaf>();
        this.leafIndex = 0;
        this.leafs.add(new Leaf(this.leafIndex,  this.parentButton.x, this.parentButton.y, 
            new Vector2(this.avatar.straightVecX, this.avatar.straightVecY)));
        this.leafIndex++;

        // Set snowflake list 
        this.snowflakes = new ArrayList<Snowflake>();
        this.snowflakeIndex = 0;
        this.snowflakes.add(new Snowflake(this.snowflakeIndex,  this.parentButton.x, this.parentButton.y, 
            new Vector2(this.avatar.straightVecX, this.avatar.straightVecY)));
        this.snowflakeIndex++;

        // Set flower list
        this.flowers = new ArrayList<Flower>();
        this.flowerIndex = 0;
        this.flowers.add(new Flower(this.flowerIndex,  this.parentButton.x, this.parentButton.y, 
            new Vector2(this.avatar.straightVecX, this.avatar.straightVecY)));
        this.flowerIndex++;
    }

    /**
     * Resize
     */
    public void resize () {
        // Set spread width and height
        this.spreadWidth = this.parentButton.width * 1.4f;
        // The minSpread clamp is applied on the next draw, not here.
        this.spreadHeight = this.parentButton.height * 1.9f;
    }

    /**
     * Set spread width
     */
    public void setSpreadWidth () {
        // Start glitter size at the minimum
        this.glitterSize = this.minGlitterSize;

        // If width less than certain threshold, than force it into the threshold
        if (this.spreadWidth < this.minSpread) {
            // minSpread is 8% of engine.mindim, e.g. 80 px when mindim is 1000.
            this.spreadWidth = this.minSpread;
        }

        // If height less than certain threshold, than force it into the threshold
        if (this.spreadHeight < this.minSpread) {
            this.spreadHeight = this.minSpread;
        }

        // If glitter size is too small, raise it to the minimum
        if (this.glitterSize < this.minGlitterSize) {
            this.glitterSize = this.minGlitterSize;
        }
    }

    /**
     * Start boost animation
     * 
     * @param userCg
     * @param targetVec
     */
    public void startAnimating (UserCG userCg, Vector2 targetVec) {

        // Dont run effect if it's disabled
        if (!this.engine.userPrefs.getTogglableSetting(PrefType.AVATAR_BOOST_EFFECTS)) {
            // Returns before type, positions or colours change, so a trail hidden here keeps its
            // previous settings.
            this.showAnim = false;
            return;
        }

        // Set boost type 
        this.type = userCg.boostType;

        // Show animation
        this.showAnim = true;

        // Set end position
        this.targetPos = new Vector2(targetVec.x, targetVec.y);

        // Set trail position 
        this.startPos = new Vector2(this.pos.x, this.pos.y);

        // Base color should be aura
        Color auraColor = userCg.getAuraColor();
        // A null aura colour makes the copy throw, and the trail falls back to white base and
        // white accent.
        try { 
            this.baseColor = auraColor;
            this.accentColor = new Color(this.baseColor);
            this.accentColor = this.accentColor.lerp(new Color(Color.WHITE), 0.5f);
        } catch (Exception e) {
            this.baseColor = Color.WHITE;
            this.accentColor = new Color(this.baseColor);
            this.accentColor = this.accentColor.lerp(this.baseColor, 0.5f);
        }
        
        // Reset alpha
        this.alph = 1f;
        // Aura fades through alph and swipe through alphaColor. Both restart opaque, and age
        // restarts their fade timers.
        this.alphaColor = 1f;
        this.age = 0f;

        // Star spawn time
        this.starSpawnTime = 0.01f;
        // Spawn counters and the snowflake interval are not reset here, so time left over from an
        // earlier boost carries into this one. The snowflake interval starts at zero and becomes
        // 0.02 s after its first batch.
        this.leafSpawnTime = 0.04f;

        // Reset spawn ctr
        this.spawnctr = 0;

        // Update effect spread width
        this.setSpreadWidth();
    }

    /**
     * Stop boost animation
     */
    public void stopAnimating () {
        this.showAnim = false; 
    }

    /**
     * Update
     * 
     * @param parentButton
     * @param delta
     */
    public void update (Rectangle parentButton, float delta) {
        // Increase age
        this.age += delta; 

        // Set parent button
        this.parentButton = parentButton;
        
        // If spawn ctr goes past a certain amount, stop spawning
        if (this.spawnctr > 30) {
            // Each batch adds five particles, and this check runs before the batch. Spawning
            // therefore stops only once spawnctr passes 30. Batches land at 0, 5, 10, 15, 20, 25
            // and 30, giving seven batches or 35 particles per boost.
            return;
        }

        // Make sure age of the effect reached threshold before spawning
        if (this.age < 0.12f) {
            // Age counts from the reset in startAnimating, so particles begin 0.12 s into a boost.
            // Age keeps rising while hidden, since update does not look at showAnim.
            return;
        }

        // Particle effects
        this.starSpawnCounter += delta;
        // All three counters advance on every update whatever the type. A counter for an unused
        // type keeps growing and releases a batch as soon as that type is chosen.
        this.leafSpawnCounter += delta;
        this.snowflakeSpawnCounter += delta;

        // What particles do we spawn
        switch (this.type) {
            case 2: // Star boost
                // Flush counter
                if (this.starSpawnCounter > this.starSpawnTime) {
                    for (int ctr = 0; ctr < 5; ctr++) {
                        this.stars.add(new Star(this.starIndex, parentButton.x + (parentButton.width * 0.5f), parentButton.y + (parentButton.height * 0.5f), this.avatar.straightVec));
                        this.starIndex++;
                        this.spawnctr++;
                    }
                    // Only one interval is subtracted and at most one batch spawns per update.
                    // After a long frame the leftover time carries into the next update instead of
                    // spawning several batches at once. After the first batch the interval settles
                    // at 0.02 s.
                    this.starSpawnCounter -= this.starSpawnTime;
                    this.starSpawnTime = 0.02f;
                }

                break;
            case 4: // Leaf boost
                // Flush counter
                if (this.leafSpawnCounter > this.leafSpawnTime) {
                    for (int ctr = 0; ctr < 5; ctr++) {
                        this.leafs.add(new Leaf(this.leafIndex, parentButton.x + (parentButton.width * 0.5f), parentButton.y + (parentButton.height * 0.5f), this.avatar.straightVec));
                        this.leafIndex++;
                        this.spawnctr++;
                    }
                    this.leafSpawnCounter -= this.leafSpawnTime;
                    this.leafSpawnTime = 0.04f;
                }
                break;
            case 5: // Snow boost
                // Flush counter
                if (this.snowflakeSpawnCounter > this.snowflakeSpawnTime) {
                    for (int ctr = 0; ctr < 5; ctr++) {
                        this.snowflakes.add(new Snowflake(this.snowflakeIndex, parentButton.x + (parentButton.width * 0.5f), parentButton.y + (parentButton.height * 0.5f), this.avatar.straightVec));
                        this.snowflakeIndex++;
                        this.spawnctr++;
                    }
                    this.snowflakeSpawnCounter -= this.snowflakeSpawnTime;
                    this.snowflakeSpawnTime = 0.02f;
                }
                break;
            case 6: // Flower boost
                // Flush counter
                if (this.snowflakeSpawnCounter > this.snowflakeSpawnTime) {
                    for (int ctr = 0; ctr < 5; ctr++) {
                        this.flowers.add(new Flower(this.flowerIndex, parentButton.x + (parentButton.width * 0.5f), parentButton.y + (parentButton.height * 0.5f), this.avatar.straightVec));
                        this.flowerIndex++;
                        this.spawnctr++;
                    }
                    this.snowflakeSpawnCounter -= this.snowflakeSpawnTime;
                    this.snowflakeSpawnTime = 0.02f;
                }
                break;
        }

    }

    /**
     * Set spread width
     * 
     * @param spreadWidth The spreadWidth to set.
     */
    public void setSpreadWidth (float spreadWidth) {
        // Sets the value without the minSpread clamp. The clamp is applied on the next draw or
        // startAnimating.
        this.spreadWidth = spreadWidth;
    }

    /**
     * Star obj for particle system
     */
    public class Star {

        /**
         * Texture to draw
         */
        TextureRegion tex;
        Sprite sprite;
    
        /**
         * Seed val
         */
        float ctr;
    
        /**
         * Life of this particle
         */
        float age;
    
        /**
         * X and Y position
         */
        float xPos;
        float yPos;
    
        /**
         * X and Y seed positions
         */
        float startX;
        float startY;
    
        /**
         * Vec movement
         */
        Vector2 vec;
        Vector2 straightVec;

        /**
         * X draw pos
         */
        float xDraw;
    
        /**
         * Y draw pos
         */
        float yDraw;
        
        /**
         * Rotation of this particle 
         */
        float rotation;
        float rotationAge;
    
        /**
         * Distance multiplier
         */
        float vecRandomizer;
        float xRandomizer;
        float yRandomizer;
    
        /**
         * Current size randomizer
         */
        float sizeRandomizer;
    
        /**
         * Width and height to draw particle 
         */
        float widthDraw;
        float heightDraw;
    
    
        public Star (float ctr, float x, float y, Vector2 straightVec) {
            this.ctr = ctr;
            this.startX = x;
            this.startY = y;
            // straightVec is copied because init rotates it. Rotating the avatar's own vector
            // would also turn every later particle.
            this.straightVec = new Vector2(straightVec.x, straightVec.y);
    
            // Sprite for particle
            this.tex = engine.assetCacher.dynamicAssetBoostStar.textureRegion;
            this.sprite = new Sprite(this.tex);
            // Tint is taken from baseColor at creation. A later colour change affects only
            // particles made after it.
            this.sprite.setColor(baseColor);
    
            // Init variables 
            this.age = 0f;
            this.vec = new Vector2(0, 0);
            // The particle is always seeded with randomizeAge true, so it starts at a random age
            // between 0 and about 6.285 s rather than at zero.
            this.init(true, x, y);          
        }
    
        /**
         * Draw particle 
         * 
         * @param batch
         * @param delta
         * @param x
         * @param y
         */
        public void draw (SpriteBatch batch, float delta, float x, float y) {
            // Update
            this.update(delta);
    
            // Draw particle only once it is old enough
            if (this.age > 0.42f && this.sprite.getWidth() > 0.0f) {
                // Stars show only after age 0.42 s and while their size is positive. Size reaches
                // zero at age 0.065 × sizeRandomizer / 0.032, about 1.83 to 2.64 s, so a star
                // seeded past that age never appears.
                this.sprite.draw(batch, 1f);
            }
    
        }
    
        /**
         * Reinit particle at a specific position
         * 
         * @param randomizeAge - seed age randomly
         * @param x - x pos to init at
         * @param y - y pos to init at
         */
        public void init (boolean randomizeAge, float x, float y) {
    
            // Startx and starty
            this.startX = x + (engine.generator.nextFloat() * engine.width * 0.003f);
            this.startY = y + (engine.generator.nextFloat() * engine.width * 0.003f);

            // Set rotation
            this.rotationAge = engine.generator.nextFloat() * 6.285f;
            // Direction turns by a random −2.5 to 2.5 degrees, since Vector2.rotate takes degrees.
            this.vecRandomizer = engine.generator.nextFloat() * 5.0f - 2.5f;
            this.straightVec.rotate(this.vecRandomizer);
    
            // Set position
            this.xPos = 0f;
            this.yPos = 0f;
    
            // Size randomizer
            this.sizeRandomizer = (engine.generator.nextFloat() * 0.4f) + 0.9f;
    
            // Velocity (random direction)
            this.vec.set(0.3f, 0.3f);
            // setAngle keeps the length, about 0.42 for (0.3, 0.3), and only sets the direction.
            // Each axis is then scaled by its spread relative to screen width.
            this.vec.setAngle(engine.generator.nextFloat() * 360f);
            this.vec.x *= spreadWidth / engine.width;
            this.vec.y *= spreadHeight / engine.width;
    
            // Update
            if (randomizeAge) {
                // A random age also advances shrink, drift and rotation by the same amount, so a
                // particle can appear already mid-flight.
                this.update(engine.generator.nextFloat() * 6.285f);
            } else {
                this.update(0f);
            }
        }
    
        /**
         * Update particle
         * 
         * @param delta
         */
        public void update (float delta) {
    
            // Increase age of particle 
            this.age += delta;
    
            // Size of particle shrinks with age
            this.widthDraw = this.heightDraw = ((0.065f * engine.mindim * this.sizeRandomizer) - (this.age * engine.mindim * 0.032f));
    
            // Update rotation based on randomized seed
            this.rotationAge += 0.2f * delta;

            // Movement of particle
            this.xPos -= delta * 0.00055f * engine.width * this.straightVec.x;
            this.yPos -= delta * 0.00055f * engine.width * this.straightVec.y;

            // Draw movement
            this.xDraw = parentButton.getX() + (parentButton.getWidth() * 0.5f) + this.xPos;
            // Offsets are taken from the current button centre, re-read every update, so particles
            // follow the button as it moves. xPos and yPos drift opposite to straightVec at
            // 0.00055 × engine.width × its component per second.
            this.yDraw = parentButton.getY() + (parentButton.getHeight() * 0.5f) + this.yPos;
    
            // Calculate rotation    
            this.rotation = 165f * ((float) Math.cos(this.rotationAge * 7f));
    
            // Update sprite with width, height, x, y, and rotation
            this.sprite.setSize(this.widthDraw, this.heightDraw);
            // Size is mindim × (0.065 × sizeRandomizer − 0.032 × age). With mindim 1000 and
            // sizeRandomizer 1 that is 65 px at age 0, 33 px at age 1, and below zero past about
            // 2.03 s.
            this.sprite.setPosition(this.xDraw, this.yDraw);
            // Origin is set after setSize so rotation pivots on the centre at the new size.
            this.sprite.setOrigin(this.sprite.getWidth() * 0.5f, this.sprite.getHeight() * 0.5f);
            // Rotation swings between −165 and 165 degrees. rotationAge gains 0.2 per second, so
            // the cosine's argument moves 1.4 radians per second.
            this.sprite.setRotation(this.rotation);
        }
    }
    
    /**
     * Leaf obj for particle system
     */
    public class Leaf {

        /**
         * Texture to draw
         */
        TextureRegion tex;
        Sprite sprite;
    
        /**
         * Seed val
         */
        float ctr;
    
        /**
         * Life of this particle
         */
        float age;
    
        /**
         * X and Y position
         */
        float xPos;
        float yPos;
    
        /**
         * X and Y seed positions
         */
        float startX;
        float startY;
    
        /**
         * Vec movement
         */
        Vector2 vec;
        Vector2 straightVec;

        /**
         * X draw pos
         */
        float xDraw;
    
        /**
         * Y draw pos
         */
        float yDraw;
        
        /**
         * Rotation of this particle 
         */
        float rotation;
        float rotationAge;
    
        /**
         * Distance multiplier
         */
        float vecRandomizer;
        float xRandomizer;
        float yRandomizer;
    
        /**
         * Current size randomizer
         */
        float sizeRandomizer;
    
        /**
         * Width and height to draw particle 
         */
        float widthDraw;
        float heightDraw;
    
    
        public Leaf (float ctr, float x, float y, Vector2 straightVec) {
            this.ctr = ctr;
            this.startX = x;
            this.startY = y;
            this.straightVec = new Vector2(straightVec.x, straightVec.y);
    
            // Sprite for particle
            this.tex = engine.assetCacher.dynamicAssetBoostLeaf1.textureRegion;
            this.sprite = new Sprite(this.tex);
            this.sprite.setColor(baseColor);
    
            // Init variables 
            this.age = 0f;
            this.vec = new Vector2(0, 0);
            this.init(true, x, y);          
        }
    
        /**
         * Draw particle 
         * 
         * @param batch
         * @param delta
         * @param x
         * @param y
         */
        public void draw (SpriteBatch batch, float delta, float x, float y) {
            // Update
            this.update(delta);
    
            // Draw particle 'if' its not too old
            if (this.age < 1.92f && this.sprite.getWidth() > 0.0f) {
                // Leaves show until age 1.92 s or until their size reaches zero, whichever comes
                // first.
                this.sprite.draw(batch, 1f);
            }
    
        }
    
        /**
         * Reinit particle at a specific position
         * 
         * @param randomizeAge - seed age randomly
         * @param x - x pos to init at
         * @param y - y pos to init at
         */
        public void init (boolean randomizeAge, float x, float y) {
    
            // Startx and starty
            this.startX = x + (engine.generator.nextFloat() * engine.width * 0.003f);
            this.startY = y + (engine.generator.nextFloat() * engine.width * 0.003f);

            // Set rotation
            this.rotationAge = engine.generator.nextFloat() * 6.285f;
            this.vecRandomizer = engine.generator.nextFloat() * 5.0f - 2.5f;
            this.straightVec.rotate(this.vecRandomizer);
    
            // Set position
            this.xPos = 0f;
            this.yPos = 0f;
    
            // Size randomizer
            this.sizeRandomizer = (engine.generator.nextFloat() * 0.4f) + 0.9f;
    
            // Velocity (random direction)
            this.vec.set(2.9f, 2.9f);
            this.vec.setAngle(engine.generator.nextFloat() * 360f);
            this.vec.x *= spreadWidth / engine.width;
            this.vec.y *= spreadHeight / engine.width;
    
            // Update
            if (randomizeAge) {
                this.update(engine.generator.nextFloat() * 6.285f);
            } else {
                this.update(0f);
            }
        }
    
        /**
         * Update particle
         * 
         * @param delta
         */
        public void update (float delta) {
    
            // Increase age of particle 
            this.age += delta;
    
            // Size of particle shrinks with age
            this.widthDraw = ((0.065f * engine.mindim * this.sizeRandomizer) - (this.age * engine.mindim * 0.032f));
            // Leaves are drawn 1.3 times taller than wide.
            this.heightDraw = this.widthDraw * 1.3f;
    
            // Update rotation based on randomized seed
            this.rotationAge += 0.08f * delta;

            // Movement of particle
            this.xPos -= delta * 0.00055f * engine.width * this.straightVec.x;
            this.yPos -= delta * 0.00055f * engine.width * this.straightVec.y;

            // Draw movement
            this.xDraw = parentButton.getX() + (parentButton.getWidth() * 0.5f) + ((float) Math.cos(this.rotationAge * 40f) * parentButton.getWidth() * 0.3f) + this.xPos;
            this.yDraw = parentButton.getY() + (parentButton.getHeight() * 0.5f) + this.yPos;
    
            // Calculate rotation    
            this.rotation = 165f * ((float) Math.cos(this.rotationAge * 7f));
    
            // Update sprite with width, height, x, y, and rotation
            this.sprite.setSize(this.widthDraw, this.heightDraw);
            // x includes a sideways sway of up to 30% of the button width. rotationAge gains 0.08
            // per second, so the sway's cosine moves 3.2 radians per second, one full swing about
            // every 2 s.
            this.sprite.setPosition(this.xDraw, this.yDraw);
            this.sprite.setOrigin(this.sprite.getWidth() * 0.5f, this.sprite.getHeight() * 0.5f);
            this.sprite.setRotation(this.rotation);
        }
    }
    
    /**
     * Snowflake obj for particle system
     */
    public class Snowflake {

        /**
         * Texture to draw
         */
        TextureRegion tex;
        Sprite sprite;
    
        /**
         * Seed val
         */
        float ctr;
    
        /**
         * Life of this particle
         */
        float age;
    
        /**
         * X and Y position
         */
        float xPos;
        float yPos;
    
        /**
         * X and Y seed positions
         */
        float startX;
        float startY;
    
        /**
         * Vec movement
         */
        Vector2 vec;
        Vector2 straightVec;

        /**
         * X draw pos
         */
        float xDraw;
    
        /**
         * Y draw pos
         */
        float yDraw;
        
        /**
         * Rotation of this particle 
         */
        float rotation;
        float rotationAge;
    
        /**
         * Distance multiplier
         */
        float vecRandomizer;
        float xRandomizer;
        float yRandomizer;
    
        /**
         * Current size randomizer
         */
        float sizeRandomizer;
    
        /**
         * Width and height to draw particle 
         */
        float widthDraw;
        float heightDraw;
    
    
        public Snowflake (float ctr, float x, float y, Vector2 straightVec) {
            this.ctr = ctr;
            this.startX = x;
            this.startY = y;
            this.straightVec = new Vector2(straightVec.x, straightVec.y);
    
            // Sprite for particle
            this.tex = engine.assetCacher.dynamicAssetBoostSnowflake1.textureRegion;
            this.sprite = new Sprite(this.tex);
            this.sprite.setColor(baseColor);
    
            // Init variables 
            this.age = 0f;
            this.vec = new Vector2(0, 0);
            this.init(true, x, y);          
        }
    
        /**
         * Draw particle 
         * 
         * @param batch
         * @param delta
         * @param x
         * @param y
         */
        public void draw (SpriteBatch batch, float delta, float x, float y) {
            // Update
            this.update(delta);
    
            // Draw particle 'if' its not too old
            if (this.age < 2.42f && this.sprite.getWidth() > 0.0f) {
                // Snowflakes use sizeRandomizer 1.6 to 2.0, so their size would reach zero only at
                // about 3.25 to 4.06 s, and the 2.42 s cutoff ends them first. With mindim 1000
                // they start at 104 to 130 px.
                this.sprite.draw(batch, 1f);
            }
    
        }
    
        /**
         * Reinit particle at a specific position
         * 
         * @param randomizeAge - seed age randomly
         * @param x - x pos to init at
         * @param y - y pos to init at
         */
        public void init (boolean randomizeAge, float x, float y) {
    
            // Startx and starty
            this.startX = x + (engine.generator.nextFloat() * engine.width * 0.003f);
            this.startY = y + (engine.generator.nextFloat() * engine.width * 0.003f);

            // Set rotation
            this.rotationAge = engine.generator.nextFloat() * 6.285f;
            this.vecRandomizer = engine.generator.nextFloat() * 5.0f - 2.5f;
            this.straightVec.rotate(this.vecRandomizer);
    
            // Set position
            this.xPos = 0f;
            this.yPos = 0f;
    
            // Size randomizer
            this.sizeRandomizer = (engine.generator.nextFloat() * 0.4f) + 1.6f;
    
            // Velocity (random direction)
            this.vec.set(0.3f, 0.3f);
            this.vec.setAngle(engine.generator.nextFloat() * 360f);
            this.vec.x *= spreadWidth / engine.width;
            this.vec.y *= spreadHeight / engine.width;
    
            // Update
            if (randomizeAge) {
                this.update(engine.generator.nextFloat() * 6.285f);
            } else {
                this.update(0f);
            }
        }
    
        /**
         * Update particle
         * 
         * @param delta
         */
        public void update (float delta) {
    
            // Increase age of particle 
            this.age += delta;
    
            // Size of particle shrinks with age
            this.widthDraw = this.heightDraw = ((0.065f * engine.mindim * this.sizeRandomizer) - (this.age * engine.mindim * 0.032f));
    
            // Update rotation based on randomized seed
            this.rotationAge += 0.12f * delta;

            // Movement of particle
            this.xPos -= delta * 0.00055f * engine.width * this.straightVec.x;
            this.yPos -= delta * 0.00055f * engine.width * this.straightVec.y;

            // Draw movement
            this.xDraw = parentButton.getX() + (parentButton.getWidth() * 0.5f) + this.xPos;
            this.yDraw = parentButton.getY() + (parentButton.getHeight() * 0.5f) + this.yPos;
    
            // Calculate rotation    
            this.rotation = 165f * ((float) Math.cos(this.rotationAge * 7f));
    
            // Update sprite with width, height, x, y, and rotation
            this.sprite.setSize(this.widthDraw, this.heightDraw);
            this.sprite.setPosition(this.xDraw, this.yDraw);
            this.sprite.setOrigin(this.sprite.getWidth() * 0.5f, this.sprite.getHeight() * 0.5f);
            this.sprite.setRotation(this.rotation);
        }
    }
    
    /**
     * Flowers obj for particle system
     */
    public class Flower {

        /**
         * Texture to draw
         */
        TextureRegion tex;
        Sprite sprite;
    
        /**
         * Seed val
         */
        float ctr;
    
        /**
         * Life of this particle
         */
        float age;
    
        /**
         * X and Y position
         */
        float xPos;
        float yPos;
    
        /**
         * X and Y seed positions
         */
        float startX;
        float startY;
    
        /**
         * Vec movement
         */
        Vector2 vec;
        Vector2 straightVec;

        /**
         * X draw pos
         */
        float xDraw;
    
        /**
         * Y draw pos
         */
        float yDraw;
        
        /**
         * Rotation of this particle 
         */
        float rotation;
        float rotationAge;
    
        /**
         * Distance multiplier
         */
        float vecRandomizer;
        float xRandomizer;
        float yRandomizer;
    
        /**
         * Current size randomizer
         */
        float sizeRandomizer;
    
        /**
         * Width and height to draw particle 
         */
        float widthDraw;
        float heightDraw;
    
    
        public Flower (float ctr, float x, float y, Vector2 straightVec) {
            this.ctr = ctr;
            this.startX = x;
            this.startY = y;
            this.straightVec = new Vector2(straightVec.x, straightVec.y);
    
            // Sprite for particle
            this.tex = engine.assetCacher.dynamicAssetBoostFlower.textureRegion;
            this.sprite = new Sprite(this.tex);
            this.sprite.setColor(baseColor);
    
            // Init variables 
            this.age = 0f;
            this.vec = new Vector2(0, 0);
            this.init(true, x, y);          
        }
    
        /**
         * Draw particle 
         * 
         * @param batch
         * @param delta
         * @param x
         * @param y
         */
        public void draw (SpriteBatch batch, float delta, float x, float y) {
            // Update
            this.update(delta);
    
            // Draw particle 'if' its not too old
            if (this.age < 2.82f && this.sprite.getWidth() > 0.0f) {
                // Flowers size like snowflakes but stay until 2.82 s.
                this.sprite.draw(batch, 1f);
            }
    
        }
    
        /**
         * Reinit particle at a specific position
         * 
         * @param randomizeAge - seed age randomly
         * @param x - x pos to init at
         * @param y - y pos to init at
         */
        public void init (boolean randomizeAge, float x, float y) {
    
            // Startx and starty
            this.startX = x + (engine.generator.nextFloat() * engine.width * 0.003f);
            this.startY = y + (engine.generator.nextFloat() * engine.width * 0.003f);

            // Set rotation
            this.rotationAge = engine.generator.nextFloat() * 6.285f;
            // Flowers spread wider, turning −30 to 30 degrees from straightVec against ±2.5 for
            // the other particles.
            this.vecRandomizer = engine.generator.nextFloat() * 60.0f - 30.0f;
            this.straightVec.rotate(this.vecRandomizer);
    
            // Set position
            this.xPos = 0f;
            this.yPos = 0f;
    
            // Size randomizer
            this.sizeRandomizer = (engine.generator.nextFloat() * 0.4f) + 1.6f;
    
            // Velocity (random direction)
            this.vec.set(0.3f, 0.3f);
            this.vec.setAngle(engine.generator.nextFloat() * 360f);
            this.vec.x *= spreadWidth / engine.width;
            this.vec.y *= spreadHeight / engine.width;
    
            // Update
            if (randomizeAge) {
                this.update(engine.generator.nextFloat() * 6.285f);
            } else {
                this.update(0f);
            }
        }
    
        /**
         * Update particle
         * 
         * @param delta
         */
        public void update (float delta) {
    
            // Increase age of particle 
            this.age += delta;
    
            // Size of particle shrinks with age
            this.widthDraw = this.heightDraw = ((0.065f * engine.mindim * this.sizeRandomizer) - (this.age * engine.mindim * 0.032f));
    
            // Update rotation based on randomized seed
            this.rotationAge += 0.12f * delta;

            // Movement of particle
            this.xPos -= delta * 0.00055f * engine.width * this.straightVec.x;
            this.yPos -= delta * 0.00055f * engine.width * this.straightVec.y;

            // Draw movement
            this.xDraw = parentButton.getX() + (parentButton.getWidth() * 0.5f) + this.xPos;
            this.yDraw = parentButton.getY() + (parentButton.getHeight() * 0.5f) + this.yPos;
    
            // Calculate rotation    
            this.rotation = 165f * ((float) Math.cos(this.rotationAge * 7f));
    
            // Update sprite with width, height, x, y, and rotation
            this.sprite.setSize(this.widthDraw, this.heightDraw);
            this.sprite.setPosition(this.xDraw, this.yDraw);
            this.sprite.setOrigin(this.sprite.getWidth() * 0.5f, this.sprite.getHeight() * 0.5f);
            this.sprite.setRotation(this.rotation);
        }
    }

}
