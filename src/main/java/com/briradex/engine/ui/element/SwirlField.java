/*
 * Animates a ring of glitter particles that orbit an ellipse around a region derived from a reel
 * grid. The sign of each particle's sine splits the ring into back and front layers, so content
 * drawn between renderBack and renderFront can appear inside it. Tuning values come from seeded
 * Random instances or fixed presets. setBounds must then build the particle lists and pools, and
 * open must create the two trail framebuffers, before either render call. Each frame, renderBack
 * advances particles and items, spawns pooled falling glitter, applies queued removals and draws
 * the back layer. renderFront then accumulates trails off-screen and draws the glow, the trail
 * textures, the front layers and the falling pieces.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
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
import com.briradex.engine.StoreManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SwirlField {

    public EngineController engine;
    public Rectangle renderBounds; // the rectangle of the game, entire screen
    /**
     * Copy of the caller's full area. Its height sets the vertical orbit radius (11%) and how fast
     * one-spin items rise.
     */
    Rectangle fullBounds;

    public Rectangle swirlBounds; // for the swirl effect

    /**
     * All item sprites. Each item also sits in one of the front or back lists, chosen by its
     * inFront flag. Removals are queued in itemPiecesToRemove and applied in renderBack after the
     * updates.
     */
    List<ItemPiece> itemPieces;
    List<ItemPiece> itemPiecesFront;
    List<ItemPiece> itemPiecesBack;
    List<ItemPiece> itemPiecesToRemove;

    /**
     * Front-layer particle that falling glitter spawns from. It is re-picked at random, and
     * replaced before a spawn if it has moved to the back layer.
     */
    SwirlPiece fallingSource;
    /**
     * Pool of maxFallingPieces pieces built in setBounds. A spawn reuses the first inactive piece
     * instead of allocating one, and the active list holds the pieces drawn in renderFront.
     */
    List<FallingPiece> fallingPieces;
    List<FallingPiece> activeFallingPieces;
    List<FallingPiece> fallingPiecesToRemove;

    /**
     * Second independent source and pool. Its pieces are built with isInSecondList true, so their
     * deaths are queued in the second removal list.
     */
    SwirlPiece fallingSource2;
    List<FallingPiece> fallingPieces2;
    List<FallingPiece> activeFallingPieces2;
    List<FallingPiece> fallingPiecesToRemove2;

    List<FloatUpPiece> floatUpPieces;
    List<FloatUpPiece> activeFloatUpPieces;
    List<FloatUpPiece> floatUpPiecesToRemove;

    /**
     * sprites holds every particle in creation order, and a particle's position in it is its
     * index. spritesFront and spritesBack split it by the sign of zPos.
     */
    List<SwirlPiece> spritesFront;
    List<SwirlPiece> spritesBack;
    List<SwirlPiece> sprites;
    /**
     * Half of swirlBounds.width, set in setBounds. It is the horizontal orbit radius before baseX
     * and xRandomizer are applied.
     */
    public float halfSwirlWidth;

    boolean readyToRender = false;
    Color baseColor;

    Random fxRand;
    Random colorRand;// selects the base color

    /**
     * Unscaled frame time saved by renderBack. Items use it, so the opening fast-forward does not
     * speed them up.
     */
    float realDt;
    float glowPulser, randomGlowAlpha;
    int particleCount;

    /**
     * Seeds for the color and effect generators. The same seed always rebuilds the same color or
     * the same parameter set.
     */
    long colorSeed;
    long effectsSeed;

    // streaking stops after this age
    float streakTime;
    float glowHeightRandomizer;
    float randomParticleBaseWidth;
    float particleRandomAlpha;
    float streakRandomAlpha;
    float fallingPieceRandomAlpha;
    float glitterSizeRandomizer;
    int streakerModulusDividend;
    int maxFloatUpPieces;

    FrameBuffer frameBufferFg;
    TextureRegion texRegionFg;

    FrameBuffer frameBufferBg;
    TextureRegion texRegionBg;

    FrameBuffer frameBufferParticles;
    TextureRegion texRegionParticles;

    /**
     * Seconds since open. While genAge is below descrendoTime, particle dt is multiplied by
     * genAgeDescrendo; renderFront recomputes the factor and renderBack reuses the previous
     * frame's value.
     */
    float genAge = 0;
    float genAgeDescrendo = 1;
    float descrendoTime;

    /**
     * Trail 1 cycle: idle (both flags false), then streaking (marks pile up in frameBufferFg and
     * are composited at streakRandomAlpha), then unstreaking (the composite fades with
     * unStreakAlpha), then the buffer is cleared and the trail is idle again.
     */
    boolean streaking;
    float streakingAge;
    boolean unstreaking;
    float streakGrowAlpha1;
    float unStreakAlpha;

    /**
     * Trail 2 runs the same cycle using frameBufferBg.
     */
    boolean streaking2;
    float streakingAge2;
    boolean unstreaking2;
    float streakGrowAlpha2;
    float unStreakAlpha2;

    /**
     * Set when a fade-out passes zero. The next renderFront clears the matching buffer while it is
     * bound and only then returns the trail to idle, so old marks do not show when a new streak
     * starts.
     */
    boolean needToClearFrontBuffer;
    boolean needToClearFrontBuffer2;

    /**
     * Reused every frame instead of allocating new rectangles.
     */
    Rectangle glowBounds1, glowBounds2;

    boolean coneShapedField;
    boolean guassianParticleY;
    boolean randomizeSpeeds;
    float generalSpeed;

    int maxFallingPieces;

    Color glowColor;
    /**
     * Target of the particle tint lerp; its 0.35 alpha also pulls the tint's alpha toward 0.35.
     */
    Color whiteParticleColor;

    /**
     * Bounds start at 1x1 until setBounds sets them. Lists stay null until setBounds runs, and
     * framebuffers stay null until open runs.
     */
    public SwirlField (EngineController engine) {
        this.engine = engine;
        renderBounds = new Rectangle(0,0,1,1);
        fullBounds = new Rectangle(0,0,1,1);
        swirlBounds = new Rectangle(0,0,1,1);
        glowBounds1 = new Rectangle(0,0,1,1);
        glowBounds2 = new Rectangle(0,0,1,1);

        whiteParticleColor = new Color(1,1,1,0.35f);
    }

    /**
     * Queues the piece instead of removing it, because this is called from FallingPiece.update
     * while renderFront iterates activeFallingPieces. renderBack applies the queue on the next
     * frame.
     */
    private void killFallingPiece(FallingPiece fallingPiece) {
        fallingPiecesToRemove.add(fallingPiece);
        fallingPiece.kill();
    }

    private void killFallingPiece2(FallingPiece fallingPiece) {
        fallingPiecesToRemove2.add(fallingPiece);
        fallingPiece.kill();
    }

    private void killFloatUpPiece(FloatUpPiece piece) {
        floatUpPiecesToRemove.add(piece);
        piece.kill();
    }

    /**
     * Called from SwirlPiece.update while renderBack iterates the separate sprites list, so
     * editing the front and back lists here leaves that loop undisturbed.
     */
    private void moveToBack(SwirlPiece piece) {
        spritesFront.remove(piece);
        spritesBack.add(piece);
    }

    /**
     * Each crossing into the front can also start a trail. Trail 1 starts whenever it is idle.
     * Otherwise trail 2 starts only if it is idle and trail 1 has run more than half of (1 +
     * streakTime), which is 4.5 s when streakTime is 8. This staggers the two trails.
     */
    private void moveToFront(SwirlPiece piece) {
        boolean newStreak1 = false;
        if(!streaking && !unstreaking) {
            newStreak1 = true;
        }

        boolean newStreak2 = false;
        if(!streaking2 && !unstreaking2) {
            if(!newStreak1) {
                if(streakingAge > 0.5f * (1f + streakTime)) {
                    newStreak2 = true;
                }
            }
        }

        if(newStreak1) {
            streaking = true;
            streakingAge = 0;
            streakGrowAlpha1 = 0;
        }
        else if(newStreak2) {
            streaking2 = true;
            streakingAge2 = 0;
            streakGrowAlpha2 = 0;
        }

        spritesBack.remove(piece);
        spritesFront.add(piece);
    }

    private void moveToBack(ItemPiece piece) {
        itemPiecesFront.remove(piece);
        itemPiecesBack.add(piece);
    }

    private void moveToFront(ItemPiece piece) {
        itemPiecesBack.remove(piece);
        itemPiecesFront.add(piece);
    }

    /**
     * Switches trail 1 to fading with the composite at full strength. renderFront lowers
     * unStreakAlpha by dt each frame and flags the buffer for clearing once it drops below zero.
     */
    private void stopStreak() {
        streaking = false;
        unstreaking = true;
        unStreakAlpha = 1f;
    }

    private void stopStreak2() {
        streaking2 = false;
        unstreaking2 = true;
        unStreakAlpha2 = 1f;
    }

    /**
     * swirlsJustOnce must be set before init, because init picks speed 4 from it. The item climbs
     * while spinning and is queued for removal after 14.56 radians of total rotation. Needs
     * setBounds to have run, since setBounds creates itemPieces.
     */
    public void addItemOneSpin(StoreManager.ItemBase itemBase) {
        ItemPiece itemPiece = new ItemPiece();
        engine.assetCacher.checkItemFullDownloaded(itemBase);
        itemPiece.setItem(itemBase);
        itemPiece.swirlsJustOnce = true;
        itemPiece.init(renderBounds, 0);
        itemPieces.add(itemPiece);
    }

    /**
     * Orbits at speed 1.4 at half the swirl height until the item lists are cleared. Angle 0 at
     * init gives zPos 0, so it starts in the back list.
     */
    public void addItemPermanent(StoreManager.ItemBase itemBase) {
        ItemPiece itemPiece = new ItemPiece();
        engine.assetCacher.checkItemFullDownloaded(itemBase);
        itemPiece.setItem(itemBase);
        itemPiece.init(renderBounds, 0);
        itemPieces.add(itemPiece);
    }

    public Color getFxColor() {
        return glowColor;
    }

    public long getFxSeed() {
        return effectsSeed;
    }

    /**
     * Fixed preset. fxRand is seeded from effectsSeed as in initRandomVars, but no parameter here
     * is drawn from it. Values that SwirlPiece.init and setBounds read (count, speed, widths, pool
     * sizes) only take effect on the next setBounds.
     */
    public void initDefaultVars() {
        fxRand = new Random();
        fxRand.setSeed(effectsSeed);
        long freshRand = fxRand.nextLong();
        fxRand.setSeed(freshRand);
        generalSpeed = 0.2f;
        randomizeSpeeds = true;
        guassianParticleY = false;
        particleCount = 60;
        randomParticleBaseWidth = engine.mindim * 0.003f;
        glowHeightRandomizer = 0.5f;
        streakerModulusDividend = 3;
        particleRandomAlpha = 0.5f;
        streakRandomAlpha = 0.3f;
        maxFallingPieces = 3;
        fallingPieceRandomAlpha = particleRandomAlpha - 0.1f;
        if(fallingPieceRandomAlpha > 1) {
            fallingPieceRandomAlpha = 1;
        }
        randomGlowAlpha = 0.23f;
        coneShapedField = false;
        glitterSizeRandomizer = 0.7f;
        maxFloatUpPieces = 6;
    }

    /**
     * One long is drawn from colorSeed to reseed the generator before the three channels are
     * drawn, so a seed always yields the same color. glowColor is a copy of the base moved 15–75%
     * toward white. Must run, or setFxColor must, before setBounds, because particle init reads
     * baseColor.
     */
    public void initRandomColor() {
        colorRand = new Random(colorSeed);
        long freshRand = colorRand.nextLong();
        colorRand.setSeed(freshRand);
        baseColor = new Color(colorRand.nextFloat(),colorRand.nextFloat(),colorRand.nextFloat(),1);
        glowColor = new Color(baseColor);
        glowColor.lerp(Color.WHITE, 0.15f + colorRand.nextFloat() * 0.6f);
    }

    /**
     * Draws each effect parameter from fxRand in a fixed order, so an effectsSeed reproduces the
     * same look; reordering or adding a draw changes every seed's result. Ranges: speed 0.01–1.51,
     * particles 90–189, streak divisor 2–4, falling pool 8–23, float-up pool 5–9, glow alpha
     * 0.2–0.37.
     */
    public void initRandomVars() {
        fxRand = new Random();
        fxRand.setSeed(effectsSeed);
        long freshRand = fxRand.nextLong();
        fxRand.setSeed(freshRand);
        generalSpeed = 0.01f + fxRand.nextFloat() * 1.5f;
        randomizeSpeeds = fxRand.nextBoolean();
        guassianParticleY = fxRand.nextBoolean();
        particleCount = 90 + fxRand.nextInt(100);
        randomParticleBaseWidth = engine.mindim * 0.002f + fxRand.nextFloat() * engine.mindim * 0.005f;
        glowHeightRandomizer =  0.1f + fxRand.nextFloat() * 1.45f;
        streakerModulusDividend = 2 + fxRand.nextInt(3);
        particleRandomAlpha = 0.27f + (fxRand.nextFloat() * 0.7f);
        streakRandomAlpha = 0.19f + fxRand.nextFloat() * 0.55f;
        maxFallingPieces = 8 + fxRand.nextInt(16);
        // Falling glitter is 0.1 more opaque than the particles, capped at 1; for example,
        // particle alpha 0.95 gives 1.05, which is clamped to 1.
        fallingPieceRandomAlpha = particleRandomAlpha + 0.1f;
        if(fallingPieceRandomAlpha > 1) {
            fallingPieceRandomAlpha = 1;
        }
        randomGlowAlpha = 0.2f + fxRand.nextFloat() * 0.17f;
        coneShapedField = fxRand.nextBoolean();
        glitterSizeRandomizer = .7f + fxRand.nextFloat() * 0.8f;
        maxFloatUpPieces = 5 + fxRand.nextInt(5);
    }

    /**
     * Steps the seed back so callers can walk back through the same colors that nextRandColor
     * walks forward through.
     */
    public void lastRandColor() {
        colorSeed--;
        initRandomColor();
    }

    /**
     * Steps past zero, so stepping never leaves effectsSeed at 0.
     */
    public void lastRandEffects() {
        effectsSeed--;
        if(effectsSeed == 0) {
            effectsSeed--;
        }
        initRandomVars();
    }

    public void nextRandColor() {
        colorSeed++;
        initRandomColor();
    }

    public void nextRandEffects() {
        effectsSeed++;
        if(effectsSeed == 0) {
            effectsSeed++;
        }
        initRandomVars();
    }

    /**
     * Resets age and trail state, then rebuilds both trail framebuffers at the size of
     * renderBounds. It should follow setBounds, which sets that size to the screen. Previous
     * buffers are disposed first to free their GPU resources.
     */
    public void open() {
        streakTime = 8f;

        genAge = 0;
        genAgeDescrendo = 1;
        descrendoTime = 0.4f;

        streaking = false;
        unstreaking = false;

        streaking2 = false;
        unstreaking2 = false;

        if(itemPieces != null) {
            itemPieces.clear();
            itemPiecesFront.clear();
            itemPiecesBack.clear();
        }

        if(frameBufferBg != null) frameBufferBg.dispose();
        frameBufferBg = new FrameBuffer(Pixmap.Format.RGBA8888, (int) renderBounds.width, (int) renderBounds.height, false);
        // The texture is drawn back over renderBounds at its own size, so nearest sampling maps
        // each texel to one pixel.
        frameBufferBg.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        // Framebuffer textures are stored upside down relative to SpriteBatch, hence the vertical
        // flip. The region's y, height minus render height, is 0 because the buffer matches
        // renderBounds.
        texRegionBg = new TextureRegion(frameBufferBg.getColorBufferTexture(),
                0,frameBufferBg.getHeight()-(int)renderBounds.height,(int)renderBounds.width,(int)renderBounds.height);
        texRegionBg.flip(false,true);

        if(frameBufferFg != null) frameBufferFg.dispose();
        frameBufferFg = new FrameBuffer(Pixmap.Format.RGBA8888, (int) renderBounds.width, (int) renderBounds.height, false);
        frameBufferFg.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        texRegionFg = new TextureRegion(frameBufferFg.getColorBufferTexture(),
                0,frameBufferFg.getHeight()-(int)renderBounds.height,(int)renderBounds.width,(int)renderBounds.height);
        texRegionFg.flip(false,true);
    }

    /**
     * Only sets the seed; initRandomColor must run for the color to change.
     */
    public void randomizeColorSeed() {
        colorSeed = engine.generator.nextLong();
    }

    public void randomizeVarSeed() {
        effectsSeed = engine.generator.nextLong();
    }

    /**
     * Runs before renderFront each frame. It updates particles and items, spawns falling pieces,
     * applies queued removals, then draws back items and back particles. Particles use dt scaled
     * by the previous frame's fast-forward factor during the first descrendoTime seconds.
     */
    public void renderBack(SpriteBatch batch, float dt, float nothing) {
        realDt = dt;
        if (genAge < descrendoTime) {
            dt *= genAgeDescrendo;
        }

        for (SwirlPiece spr : sprites) {
            spr.update(dt);
        }

        for(ItemPiece item : itemPieces) {
            item.update(realDt);
        }

        // On about 2% of frames each falling source is re-picked from the front layer, so spawn
        // points wander around the ring.
        if(engine.generator.nextFloat() > 0.98f) {
            fallingSource = spritesFront.get(engine.generator.nextInt(spritesFront.size()));
        }

        if(engine.generator.nextFloat() > 0.98f) {
            fallingSource2 = spritesFront.get(engine.generator.nextInt(spritesFront.size()));
        }

        // On about 8% of frames one piece spawns. The source is replaced first if it has drifted
        // behind, and if every pooled piece is active nothing spawns.
        if(engine.generator.nextFloat() > 0.92f) {
            if(spritesBack.contains(fallingSource)) {
                fallingSource = spritesFront.get(engine.generator.nextInt(spritesFront.size()));
            }
            for(FallingPiece fPiece : fallingPieces) {
                if(!fPiece.active) {
                    fPiece.init(fallingSource.xPos, fallingSource.yPos, fallingSource.realWidth, fallingSource.speed);
                    activeFallingPieces.add(fPiece);
                    break;
                }
            }
        }

        if(engine.generator.nextFloat() > 0.92f) {
            if(spritesBack.contains(fallingSource2)) {
                fallingSource2 = spritesFront.get(engine.generator.nextInt(spritesFront.size()));
            }
            for(FallingPiece fPiece2 : fallingPieces2) {
                if(!fPiece2.active) {
                    fPiece2.init(fallingSource2.xPos, fallingSource2.yPos, fallingSource2.realWidth, fallingSource2.speed);
                    activeFallingPieces2.add(fPiece2);
                    break;
                }
            }
        }

        // A piece killed last frame is inactive and may already have been re-initialised and
        // appended above. List.remove drops only the first occurrence, so the fresh entry
        // survives.
        for(FallingPiece fPc : fallingPiecesToRemove) {
            activeFallingPieces.remove(fPc);
        }
        fallingPiecesToRemove.clear();

        for(FallingPiece fPc2 : fallingPiecesToRemove2) {
            activeFallingPieces2.remove(fPc2);
        }
        fallingPiecesToRemove2.clear();

        // An item's inFront flag tells which layer list still holds it.
        for(ItemPiece item : itemPiecesToRemove) {
            itemPieces.remove(item);
            if(item.inFront) {
                itemPiecesFront.remove(item);
            }
            else {
                itemPiecesBack.remove(item);
            }
        }
        itemPiecesToRemove.clear();

        batch.begin();
        batch.setColor(1,1,1,1);
        for(ItemPiece item : itemPiecesBack) {
            item.draw(batch, 1);
        }
        // Sprite.draw multiplies particleRandomAlpha into each sprite's own tint alpha.
        for(SwirlPiece spr : spritesBack) {
            spr.draw(batch, particleRandomAlpha);
        }
        batch.end();
    }

    /**
     * Advances genAge and computes the fast-forward factor 1 + (descrendoTime − genAge) × 60. For
     * example, genAge 0.1 with descrendoTime 0.4 gives 19, and the factor falls to 1 at 0.4 s. The
     * framebuffers are not cleared each frame, so repeated sprite draws build up as trails.
     */
    public void renderFront(SpriteBatch batch, float dt, float nothing) {
        genAge += dt;
        if (genAge < descrendoTime) {
            genAgeDescrendo = 1f + ((descrendoTime - genAge) * 60f);
            dt *= genAgeDescrendo;
        }

        // Glow pulse between −1 and 1 with a period of 2π/1.4, about 4.5 s.
        glowPulser = (float) Math.cos(genAge * 1.4f);

        // Additive blending (source alpha, one) makes repeated marks on the same spot brighter
        // instead of replacing them.
        frameBufferFg.begin();
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        if(needToClearFrontBuffer) {
            Gdx.gl.glClearColor(0, 0, 0, 0);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            needToClearFrontBuffer = false;
            unstreaking = false;
        }

        batch.begin();
        batch.setColor(Color.WHITE);
        // Trail 1 draws particles whose index mod streakerModulusDividend is 0. Its mark alpha
        // ramps up at 1 per second to a cap of 1. After streakTime seconds the trail switches to
        // fading.
        if (streaking) {
            streakingAge += dt;
            if (streakingAge > streakTime && !unstreaking) {
                stopStreak();
            }
            streakGrowAlpha1 += dt;
            if (streakGrowAlpha1 > 1) {
                streakGrowAlpha1 = 1;
            }
            for (SwirlPiece spr : spritesFront) {
                if (spr.index % streakerModulusDividend == 0) {
                    spr.draw(batch, streakGrowAlpha1);
                }
            }
        }
        else if (unstreaking) {
            // While fading, new marks weaken twice as fast as they grew, reaching 0 within half a
            // second, while the accumulated buffer fades in the composite below.
            streakGrowAlpha1 -= 2 * dt;
            if (streakGrowAlpha1 < 0) streakGrowAlpha1 = 0;

            for (SwirlPiece spr : spritesFront) {
                if (spr.index % streakerModulusDividend == 0) {
                    spr.draw(batch, streakGrowAlpha1);
                }
            }
        }

        batch.end();
        frameBufferFg.end();

        frameBufferBg.begin();
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        if (needToClearFrontBuffer2) {
            Gdx.gl.glClearColor(0, 0, 0, 0);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            needToClearFrontBuffer2 = false;
            unstreaking2 = false;
        }

        batch.begin();
        batch.setColor(Color.WHITE);
        if (streaking2) {
            streakingAge2 += dt;
            if (streakingAge2 > streakTime && !unstreaking2) {
                stopStreak2();
            }
            streakGrowAlpha2 += dt;
            if (streakGrowAlpha2 > 1) {
                streakGrowAlpha2 = 1f;
            }

            for (SwirlPiece spr : spritesFront) {
                // Remainder 1 selects particles that trail 1 never draws. With divisor 2 the two
                // trails together cover every particle.
                if (spr.index % streakerModulusDividend == 1) {
                    spr.draw(batch, streakGrowAlpha2);
                }
            }
        }
        else if (unstreaking2) {
            streakGrowAlpha2 -= 2 * dt;
            if (streakGrowAlpha2 < 0) streakGrowAlpha2 = 0;

            for (SwirlPiece spr : spritesFront) {
                if (spr.index % streakerModulusDividend == 1) {
                    spr.draw(batch, streakGrowAlpha2);
                }
            }
        }
        batch.end();
        frameBufferBg.end();

        Gdx.gl.glBlendFunc(GL20.GL_DST_COLOR, GL20.GL_ZERO);
        batch.begin();
        // Glow 1 overhangs swirlBounds by 15% on each side, starts 0.6 heights below it and is 1.9
        // heights tall. For example, a 1000×200 swirl at (40,300) gives x −110, y 180, width 1300,
        // height 380.
        glowBounds1.set(swirlBounds.x - swirlBounds.width * 0.15f,
                        swirlBounds.y - swirlBounds.height * 0.6f,
                        swirlBounds.width * 1.3f,
                        swirlBounds.height * 1.9f);
        // Glow 2 breathes with the pulse: its width changes by ±20% of the swirl width while x
        // shifts by half that, keeping it centered. At pulse 1 the example gives x −210, y 160,
        // width 1500, height 420.
        glowBounds2.set(swirlBounds.x - swirlBounds.width * 0.15f - swirlBounds.width * 0.1f  * glowPulser,
                        swirlBounds.y - swirlBounds.height * 0.7f,
                        swirlBounds.width * 1.3f + swirlBounds.width * 0.2f * glowPulser,
                        swirlBounds.height * 1.9f + swirlBounds.height * 0.2f * glowPulser);
        // The two glow alphas move in opposite directions with the pulse (+0.045 and −0.035).
        batch.setColor(glowColor.r,glowColor.g,glowColor.b,randomGlowAlpha + glowPulser * 0.045f);

        batch.draw(engine.game.assetProvider.crescentGlow, glowBounds1.x, glowBounds1.y, glowBounds1.width, glowBounds1.height);

        batch.setColor(glowColor.r,glowColor.g,glowColor.b,randomGlowAlpha - glowPulser * 0.035f);
        batch.draw(engine.game.assetProvider.crescentGlow, glowBounds2.x, glowBounds2.y, glowBounds2.width, glowBounds2.height);

        // The trail buffer is drawn over the screen at streakRandomAlpha. While fading,
        // unStreakAlpha falls from 1 by dt per frame and scales that alpha. Once it drops below
        // zero, drawing stops and the buffer is flagged for clearing.
        if (streaking) {
            batch.setColor(1,1,1, this.streakRandomAlpha);
            batch.draw(texRegionFg, renderBounds.x, renderBounds.y, renderBounds.width, renderBounds.height);
        }
        else if(unstreaking) {
            // streakingAge keeps growing during the fade and is only reset when trail 1 restarts,
            // so trail 2 stays eligible to start in moveToFront.
            streakingAge += dt;
            unStreakAlpha -= dt;
            if (unStreakAlpha < 0) {
                unStreakAlpha = 0;
                needToClearFrontBuffer = true;
            }
            else {
                batch.setColor(1,1,1,unStreakAlpha * streakRandomAlpha);
                batch.draw(texRegionFg, renderBounds.x, renderBounds.y, renderBounds.width, renderBounds.height);
            }
        }

        if (streaking2) {
            batch.setColor(1,1,1, this.streakRandomAlpha);
            batch.draw(texRegionBg, renderBounds.x, renderBounds.y, renderBounds.width, renderBounds.height);
        }
        else if(unstreaking2) {
            streakingAge2 += dt;
            unStreakAlpha2 -= dt;
            if (unStreakAlpha2 < 0) {
                unStreakAlpha2 = 0;
                needToClearFrontBuffer2 = true;
            }
            else {
                batch.setColor(1,1,1,unStreakAlpha2 * streakRandomAlpha);
                batch.draw(texRegionBg, renderBounds.x, renderBounds.y, renderBounds.width, renderBounds.height);
            }
        }

        batch.setColor(1,1,1,1);
        for(ItemPiece item : itemPiecesFront) {
            item.draw(batch, 1);
        }

        batch.setColor(1,1,1,0.1f);
        for (SwirlPiece spr : spritesFront) {
            spr.draw(batch, particleRandomAlpha);
        }

        // Falling pieces are updated here, not in renderBack, and can kill themselves during this
        // loop. That is why their removal goes through the queue applied in the next renderBack.
        for(FallingPiece fPiece : activeFallingPieces) {
            batch.setColor(1,1,1,1);
            fPiece.update(dt);
            fPiece.draw(batch, fallingPieceRandomAlpha);
        }
        for(FallingPiece fPiece2 : activeFallingPieces2) {
            batch.setColor(1,1,1,1);
            fPiece2.update(dt);
            fPiece2.draw(batch, fallingPieceRandomAlpha);
        }
        batch.end();
    }

    /**
     * Builds the ring geometry and every particle pool. baseColor and the effect parameters must
     * be set first, and this must run before open and rendering. Height is 60% of the grid height
     * × glowHeightRandomizer, with a floor of 12% of the full height. Width is 104% of the grid
     * width, with a floor of 90% of the full width. For example, a 1000×500 grid in a 1080×1920
     * area with randomizer 0.5 gives 1040×230.4, centered on the grid at x = grid.x − 20.
     */
    public void setBounds(Rectangle reelGrid, Rectangle fullBounds) {
        this.renderBounds.set(0,0,engine.width,engine.height);

        this.fullBounds.set(fullBounds.x, fullBounds.y, fullBounds.width, fullBounds.height);

        float theoHeight = reelGrid.height * 0.6f * glowHeightRandomizer;
        if(theoHeight < fullBounds.height * 0.12f) {
            theoHeight = fullBounds.height * 0.12f;
        }

        float theoWidth = reelGrid.width * 1.04f;
        if(theoWidth < fullBounds.width * 0.9f) {
            theoWidth = fullBounds.width * 0.9f;
        }
        swirlBounds.set(reelGrid.x + reelGrid.width * 0.5f - theoWidth * 0.5f,
                        reelGrid.y + reelGrid.height * 0.01f,
                        theoWidth, theoHeight);
        halfSwirlWidth = this.swirlBounds.width * 0.5f;


        // Lists are created once and reused. A repeat call rebuilds all particles and pools but
        // keeps existing items.
        if(itemPieces == null) {
            itemPieces = new ArrayList<>();
            itemPiecesFront = new ArrayList<>();
            itemPiecesBack = new ArrayList<>();
            itemPiecesToRemove = new ArrayList<>();
        }

        if(sprites == null) {
            sprites = new ArrayList<>();
            fallingPieces = new ArrayList<>();
            spritesFront = new ArrayList<>();
            spritesBack = new ArrayList<>();
            activeFallingPieces = new ArrayList<>();
            fallingPiecesToRemove = new ArrayList<>();

            floatUpPieces = new ArrayList<>();
            floatUpPiecesToRemove = new ArrayList<>();
            activeFloatUpPieces = new ArrayList<>();

            fallingPieces2 = new ArrayList<>();
            activeFallingPieces2 = new ArrayList<>();
            fallingPiecesToRemove2 = new ArrayList<>();
        }

        sprites.clear();
        spritesFront.clear();
        spritesBack.clear();
        fallingPieces.clear();
        activeFallingPieces.clear();
        fallingPiecesToRemove.clear();

        fallingPieces2.clear();
        activeFallingPieces2.clear();
        fallingPiecesToRemove2.clear();
        itemPiecesToRemove.clear();

        floatUpPieces.clear();
        floatUpPiecesToRemove.clear();
        activeFloatUpPieces.clear();

        for(int i = 0; i < this.particleCount; i++) {
            SwirlPiece spr = new SwirlPiece();
            sprites.add(spr);
        }

        // The index is the particle's position in sprites. It picks the particle's texture and
        // which trail, if any, draws it.
        int swirlCount = 0;
        for(SwirlPiece spr : sprites) {
            spr.init(this.renderBounds, swirlCount++);
        }

        // At least one particle must start in front, because Random.nextInt(0) throws.
        fallingSource = spritesFront.get(engine.generator.nextInt(spritesFront.size()));
        fallingSource2 = spritesFront.get(engine.generator.nextInt(spritesFront.size()));

        // Both pools start with maxFallingPieces inactive pieces. The constructor flag tells each
        // piece which removal queue to use.
        for(int i = 0; i < maxFallingPieces; i++) {
            FallingPiece fPiece = new FallingPiece(false);
            fallingPieces.add(fPiece);
        }

        for(int i = 0; i < maxFallingPieces; i++) {
            FallingPiece fPiece = new FallingPiece(true);
            fallingPieces2.add(fPiece);
        }

        for(int i = 0; i < maxFloatUpPieces; i++) {
            FloatUpPiece fPiece = new FloatUpPiece();
            floatUpPieces.add(fPiece);
        }

        readyToRender = true;
    }

    public void setFallingPiecesMedium() {
        maxFallingPieces = 28;
        fallingPieceRandomAlpha = 0.9f;
        if(fallingPieceRandomAlpha > 1) {
            fallingPieceRandomAlpha = 1;
        }
        glitterSizeRandomizer =  1.6f;
    }

    public void setFxColor(Color hqStoreItemColor) {
        this.baseColor = hqStoreItemColor;
        glowColor = baseColor;
        colorSeed = engine.generator.nextLong();
        colorRand = new Random(colorSeed);
    }

    public void setFxSeed(long seed) {
        effectsSeed = seed;
        initRandomVars();
    }

    public void setGaussianDistribution() {
        guassianParticleY = true;
    }

    public void setGlowHeightMedium() {
        glowHeightRandomizer = 1.1f;
    }

    public void setGlowHigh() {
        randomGlowAlpha = 0.6f;
    }

    public void setParticleCountMedium() {
        particleCount = 190;
    }

    public void setParticleSizeHigh() {
        randomParticleBaseWidth = engine.mindim * 0.007f;
    }

    public void setSpeedMedium() {
        generalSpeed = 1.1f;
    }

    public void setStreakersHigh() {
        streakRandomAlpha = 0.85f;
        streakerModulusDividend = 2;
    }

    public void setUsesCone() {
        coneShapedField = true;
    }

    /**
     * One orbiting particle. Its angle advances by speed × dt, its position follows an ellipse
     * around the swirl center, and sin(angle) both picks its layer and scales its size.
     */
    public class SwirlPiece {

        Sprite mainSprite;
        float rotRadians;
        float baseX;
        float baseY;
        float xPos;
        float yPos;
        float extraYSwirl;
        float zPos;
        float xRandomizer;
        float sizeFactor, realWidth, baseWidth, halfRealWidth;
        float speed;
        boolean inFront;
        int index;

        public void draw(SpriteBatch batch, float alpha) {
            mainSprite.draw(batch, alpha);
        }

        /**
         * The tint is the base color with alpha 0.15–0.35, then moved up to 90% toward translucent
         * white. Index mod 4 of 2 or 3 uses swirlGlitter; 0 or 1 uses fuzzyDot. The particle adds
         * itself to a layer list, so callers must not add it there again.
         */
        public void init(Rectangle bounds, int index) {
            this.index = index;
            mainSprite = new Sprite(engine.game.assetProvider.glitter);
            Color applyColor = new Color(baseColor.r, baseColor.g, baseColor.b, 0.15f + engine.generator.nextFloat() * 0.2f);
            applyColor.lerp(whiteParticleColor, engine.generator.nextFloat() * 0.9f);
            mainSprite.setColor(applyColor);

            if (index % 4 > 1) {
                mainSprite.setRegion(engine.game.assetProvider.swirlGlitter);
            }
            else {
                mainSprite.setRegion(engine.game.assetProvider.fuzzyDot);
            }
            // A random value below 360 is used directly as radians, giving an arbitrary starting
            // angle.
            rotRadians = engine.generator.nextFloat() * 360f;
            xRandomizer = 0.99f + engine.generator.nextFloat() * 0.032f;

            // Gaussian heights center on 20% of the swirl height with a 20% spread and can leave
            // the band. Uniform heights stay within 15–65%.
            if(guassianParticleY) {
                baseY = (float) engine.generator.nextGaussian() * swirlBounds.height * 0.2f + swirlBounds.height * 0.2f;
            }
            else {
                baseY = engine.generator.nextFloat() * swirlBounds.height * 0.5f + swirlBounds.height * 0.15f;
            }
            baseX = 0;

            // In a cone field, higher orbits get a wider horizontal radius (baseY/2 − 10% of the
            // swirl height), and the width jitter is turned off.
            if(coneShapedField) {
                baseX = baseY * 0.5f + swirlBounds.height * -0.1f;
                xRandomizer = 1f;
            }

            speed = generalSpeed;
            if(randomizeSpeeds) {
                // Per-particle ±20% speed; for example, 0.2 becomes 0.16–0.24 radians per second.
                speed *= (0.8f + engine.generator.nextFloat() * 0.4f);
            }

            baseWidth = randomParticleBaseWidth + engine.generator.nextFloat() * engine.mindim * 0.005f;

            updatePos();
            if (zPos > 0) {
                spritesFront.add(this);
                inFront = true;
            }
            else {
                spritesBack.add(this);
                inFront = false;
            }
        }

        /**
         * The particle changes layer only when zPos changes sign, so each crossing calls a move
         * method once. A crossing to the front may start a trail.
         */
        public void update(float dtInput) {
            rotRadians += speed * dtInput;
            updatePos();
            if (inFront && zPos < 0) {
                moveToBack(this);
                inFront = false;
            }
            else if (!inFront && zPos >= 0) {
                moveToFront(this);
                inFront = true;
            }
        }

        /**
         * x = center − (halfSwirlWidth + baseX) × cos × xRandomizer. y drops by 11% of the full
         * height as sin rises, so front particles sit lower; a wobble at 7.4× the orbit frequency
         * adds 2.5% of the swirl height. The size factor runs from 0.85 at the back to 1.45 in
         * front, so baseWidth 10 gives 14.5 px at zPos 1.
         */
        public void updatePos() {
            xPos = swirlBounds.x + halfSwirlWidth - (halfSwirlWidth + baseX) * (float) Math.cos(rotRadians) * xRandomizer;
            yPos = swirlBounds.y + swirlBounds.height * 0.01f + baseY - fullBounds.height * 0.11f * (float) Math.sin(rotRadians);
            extraYSwirl = swirlBounds.height * 0.025f * ((float) Math.sin(rotRadians * 7.4f));
            yPos += extraYSwirl;
            zPos = (float) Math.sin(rotRadians);

            sizeFactor = 1.15f + zPos * 0.3f;
            realWidth = baseWidth * sizeFactor;
            halfRealWidth = realWidth * 0.5f;
            mainSprite.setPosition(xPos - halfRealWidth, yPos - halfRealWidth);
            mainSprite.setSize(realWidth, realWidth);
        }
    }

    /**
     * A store item's image riding the ring. Permanent items orbit like particles; one-spin items
     * climb in a straight line while their x still swings, and are removed after a fixed total
     * rotation.
     */
    public class ItemPiece {

        Sprite mainSprite;
        float rotRadians, rotRadiansTotal; // total rotation decides when a single spin ends
        float speed;
        float baseX;
        float baseY;
        float xPos, widthOverHeight;
        float yPos;
        float extraYSwirl;
        float zPos;
        boolean textureHasBeenSet;
        float xRandomizer;
        float sizeFactor, realWidth, baseWidth, halfRealWidth;

        public boolean swirlsJustOnce;
        StoreManager.ItemBase itemBase;
        boolean inFront;
        int index;

        /**
         * Draws glitter until the full image has a texture. On the first frame the texture is
         * present, it swaps the region in, records the aspect ratio and stops checking.
         */
        public void draw(SpriteBatch batch, float alpha) {
            if(!textureHasBeenSet) {
                if(itemBase.getImageFull() != null) {
                    if(itemBase.getImageFull().isLoaded) {
                        if(itemBase.getImageFull().texture != null) {
                            if (mainSprite == null) {
                                mainSprite = new Sprite(itemBase.getImageFull().texture);
                            }
                            else {
                                mainSprite.setRegion(itemBase.getImageFull().texture);
                            }
                            widthOverHeight = itemBase.getImageFull().getWidthOverHeight();
                            textureHasBeenSet = true;
                        }
                    }
                }
            }
            mainSprite.draw(batch, alpha);
        }

        /**
         * Base width is 40% of half the swirl width; a 1040-wide swirl gives 208 px. In a cone
         * field baseY is still 0 here, so baseX becomes −10% of the swirl height.
         */
        public void init(Rectangle bounds, int index) {
            this.index = index;
            if(mainSprite == null) {
                mainSprite = new Sprite(engine.game.assetProvider.glitter);
            }
            mainSprite.setColor(Color.WHITE);

            rotRadians = 0;
            xRandomizer = 0.99f + engine.generator.nextFloat() * 0.032f;
            baseY = 0;
            widthOverHeight = 1f;
            baseX = 0;

            if(coneShapedField) {
                baseX = baseY * 0.5f + swirlBounds.height * -0.1f;
                xRandomizer = 1f;
            }

            if(swirlsJustOnce) {
                speed = 4f;
            }
            else {
                speed = 1.4f;
            }

            baseWidth = halfSwirlWidth * 0.4f;

            updatePos();
            if (zPos > 0) {
                itemPiecesFront.add(this);
                inFront = true;
            }
            else {
                itemPiecesBack.add(this);
                inFront = false;
            }
        }

        public void setItem(StoreManager.ItemBase itemBase1) {
            itemBase = itemBase1;
        }

        /**
         * Permanent items hold baseY at half the swirl height, while one-spin items add 48% of the
         * full height per second to it. This is called from renderBack's item loop, and that same
         * renderBack call applies the queued removal.
         */
        public void update(float dtInput) {
            rotRadians += speed * dtInput;
            rotRadiansTotal += speed * dtInput;

            if(!swirlsJustOnce) {
                baseY = swirlBounds.getHeight() * 0.5f;
            }
            else {
                baseY += fullBounds.height * dtInput * 0.48f;
            }

            updatePos();
            if (inFront && zPos < 0) {
                moveToBack(this);
                inFront = false;
            }
            else if (!inFront && zPos >= 0) {
                moveToFront(this);
                inFront = true;
            }

            if(swirlsJustOnce) {
                // At speed 4, 14.56 radians takes 3.64 s of real time.
                if(rotRadiansTotal > 14.56) {
                    itemPiecesToRemove.add(this);
                }
            }
        }

        /**
         * Height = width / widthOverHeight, which keeps the image's aspect ratio. One-spin items
         * skip the vertical ellipse and wobble, so they rise steadily while swinging side to side.
         */
        public void updatePos() {
            xPos = swirlBounds.x + halfSwirlWidth - (halfSwirlWidth + baseX) * (float) Math.cos(rotRadians) * xRandomizer ;
            if(!swirlsJustOnce) {
                yPos = swirlBounds.y + swirlBounds.height * 0.01f + baseY - fullBounds.height * 0.11f * (float) Math.sin(rotRadians);
                extraYSwirl = swirlBounds.height * 0.025f * ((float) Math.sin(rotRadians * 5.4f));
                yPos += extraYSwirl;
            }
            else {
                yPos = swirlBounds.y + swirlBounds.height * 0.01f + baseY;
            }
            zPos = (float) Math.sin(rotRadians);

            sizeFactor = 1.15f + zPos * 0.3f;
            realWidth = baseWidth * sizeFactor;
            halfRealWidth = realWidth * 0.5f;
            mainSprite.setPosition(xPos - halfRealWidth, yPos - halfRealWidth);
            mainSprite.setSize(realWidth, realWidth / widthOverHeight);
        }
    }

    /**
     * Pooled glitter shard that spins at 760 degrees per second, drifts sideways and falls while
     * shrinking. It deactivates itself once its size factor drops below 0.
     */
    public class FallingPiece {

        Sprite mainSprite;
        float rot, rotSpeed;
        float xPos;
        float yPos;
        float speedX, speedY, accelY, age;
        boolean active;
        float sizeFactor, realWidth, baseWidth, halfRealWidth;
        boolean isInSecondList;

        public FallingPiece(boolean isInSecondList) {
            super();
            active = false;
            this.isInSecondList = isInSecondList;
        }

        public void draw(SpriteBatch batch, float alpha) {
            mainSprite.draw(batch, alpha);
        }

        /**
         * Each reuse allocates a new Sprite. Sideways speed is the source's orbit speed × 20.5 ×
         * 0.8–1.2, halved right of the swirl center and halved again right of 75%. For example,
         * speed 0.2 gives about 4.1 px/s, or 1.03 past 75%. It falls at 1% of mindim per second
         * ±20%, about 10.8 with mindim 1080.
         */
        public void init(float xPos1, float yPos1, float randomBaseWidth, float speedF) {
            active = true;
            mainSprite = new Sprite(engine.game.assetProvider.glitter);
            Color applyColor = new Color(baseColor.r, baseColor.g, baseColor.b, 1f);
            applyColor.lerp(Color.WHITE, 0.4f);
            mainSprite.setColor(applyColor);
            rot = engine.generator.nextFloat() * 360f;
            xPos = xPos1;
            yPos = yPos1;

            speedX = speedF * 20.5f * (0.8f + 0.4f * engine.generator.nextFloat());

            if(xPos > swirlBounds.x + swirlBounds.width * 0.5f) {
                speedX *= 0.5f;
            }

            if(xPos > swirlBounds.x + swirlBounds.width * 0.75f) {
                speedX *= 0.5f;
            }

            speedY = engine.mindim * -0.01f * (0.8f + 0.4f * engine.generator.nextFloat());
            // Starts at 1.4 × the source particle's current width × glitterSizeRandomizer.
            baseWidth = (randomBaseWidth * 1.4f) * glitterSizeRandomizer;
            sizeFactor = 1f;
            realWidth = baseWidth * sizeFactor;
            halfRealWidth = 0.5f * realWidth;
            rotSpeed = 760;
            updatePos();
        }

        public void kill() {
            active = false;
        }

        /**
         * Shrinks by baseWidth × 0.1 per second, so bigger pieces die sooner: baseWidth 10 lasts 1
         * s, 20 lasts 0.5 s. On death it queues itself in its own list's removal queue, and the
         * position update still runs for that last frame.
         */
        public void update(float dtInput) {
            age += dtInput;
            sizeFactor -= baseWidth * dtInput * 0.1f;

            if(sizeFactor < 0) {
                if(!isInSecondList) {
                    killFallingPiece(this);
                }
                else {
                    killFallingPiece2(this);
                }
                kill();
            }

            realWidth = baseWidth * sizeFactor;

            rot -= rotSpeed * dtInput;
            xPos += speedX * dtInput;
            yPos += speedY * dtInput;
            updatePos();
        }

        /**
         * The origin is re-centered after each resize so the rotation turns around the middle of
         * the piece.
         */
        public void updatePos() {
            mainSprite.setPosition(xPos - halfRealWidth, yPos - halfRealWidth);
            mainSprite.setSize(realWidth, realWidth);
            mainSprite.setOriginCenter();
            mainSprite.setRotation(rot);
        }
    }

    /**
     * Same life cycle as the falling pieces, but it rises at 20% of mindim per second ±20% and
     * uses a single removal queue.
     */
    public class FloatUpPiece {

        Sprite mainSprite;
        float rot, rotSpeed;
        float xPos;
        float yPos;
        float speedX, speedY, accelY, age;
        boolean active;
        float sizeFactor, realWidth, baseWidth, halfRealWidth;

        public FloatUpPiece() {
            super();
            active = false;
        }

        public void draw(SpriteBatch batch, float alpha) {
            mainSprite.draw(batch, alpha);
        }

        public void init(float xPos1, float yPos1, float randomBaseWidth, float speedF) {
            active = true;
            mainSprite = new Sprite(engine.game.assetProvider.glitter);
            Color applyColor = new Color(baseColor.r, baseColor.g, baseColor.b, 1f);
            applyColor.lerp(Color.WHITE, 0.4f);
            mainSprite.setColor(applyColor);
            rot = engine.generator.nextFloat() * 360f;
            xPos = xPos1;
            yPos = yPos1;

            speedX = speedF * 20.5f * (0.8f + 0.4f * engine.generator.nextFloat());

            if(xPos > swirlBounds.x + swirlBounds.width * 0.5f) {
                speedX *= 0.5f;
            }

            if(xPos > swirlBounds.x + swirlBounds.width * 0.75f) {
                speedX *= 0.5f;
            }

            speedY = engine.mindim * 0.2f * (0.8f + 0.4f * engine.generator.nextFloat());
            baseWidth = (randomBaseWidth * 1.4f) * glitterSizeRandomizer;
            sizeFactor = 1f;
            realWidth = baseWidth * sizeFactor;
            halfRealWidth = 0.5f * realWidth;
            rotSpeed = 760;
            updatePos();
        }

        public void kill() {
            active = false;
        }

        /**
         * The size factor shrinks at the same baseWidth-dependent rate; on reaching zero the piece
         * queues itself in floatUpPiecesToRemove.
         */
        public void update(float dtInput) {
            age += dtInput;
            sizeFactor -= baseWidth * dtInput * 0.1f;

            if(sizeFactor < 0) {
                killFloatUpPiece(this);
                kill();
            }

            realWidth = baseWidth * sizeFactor;

            rot -= rotSpeed * dtInput;
            xPos += speedX * dtInput;
            yPos += speedY * dtInput;
            updatePos();
        }

        public void updatePos() {
            mainSprite.setPosition(xPos - halfRealWidth, yPos - halfRealWidth);
            mainSprite.setSize(realWidth, realWidth);
            mainSprite.setOriginCenter();
            mainSprite.setRotation(rot);
        }
    }
}
