/*
 * Manages shared assets and audio for the engine. It wraps a libGDX AssetManager, computes font
 * scales from the display dimension and rescales particle effects. Sound effects are gated on
 * pause state, admin privilege and the sound preference, and starting music is gated on the music
 * preference. Loading runs as initLoading, then updateLoading per call (or finishLoading directly)
 * until the manager finishes; finishing runs initStyles and sets INITIAL_ASSETS_LOADED, and the
 * font reload methods wait for that flag. currentMusic and the musics list are shared state:
 * startMusic, pause and resume stop every tracked track, so initLoading must run first to create
 * musics.
 */
package com.briradex.engine.interfacing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;

import java.util.ArrayList;
import java.util.List;

public class AssetProviderBase {
    /**
     * Read for avdim when sizing fonts, and for the pause, admin and user-preference checks that
     * run before audio plays.
     */
    protected EngineController engine;

    /**
     * Created in the constructor; queued assets load through updateLoading or finishLoading and
     * are then fetched by path, as the main font is.
     */
    public AssetManager assetManager;

    /**
     * Set only by initStyles, as 0.00036 of the dimensional divisor, which puts it between the
     * small and medium scales.
     */
    public float textFieldFontScale;

    /**
     * Base volume in the 0 to 1 range for every playSound overload; the tweak overloads multiply
     * it, so 0.5 with a tweak of 0.6 plays at 0.3.
     */
    public float globalSoundVolume;
    public float globalMusicVolume;
    /**
     * The track that startMusic last started; pause and resume act on it.
     */
    public Music currentMusic;


    /**
     * Stores both providers and creates the asset manager; nothing is queued or loaded here, and
     * both volumes start at half.
     */
    public AssetProviderBase(EngineController engine, GameProviderBase game) {
        this.engine = engine;
        this.game = game;

        //Initialize the all-important asset manager
        assetManager = new AssetManager();

        //Default volumes
        globalSoundVolume = 0.5f;
        globalMusicVolume = 0.5f;

    }

    /**
     * Multiplies both the high and low ranges of X and Y scale, velocity, gravity, wind, spawn
     * width and spawn height by mult for each emitter, but only the low range of the X and Y
     * offsets. With mult 2, a velocity high range of 10..20 becomes 20..40. Repeated calls
     * compound, so 2 then 2 gives 4, and a mult of 0 sets every scaled value to zero.
     */
    public void scaleEffect(ParticleEffect e, float mult) {
        for (ParticleEmitter pe : e.getEmitters()) {

            // Initialize variables
            float temp, temp2;

            // Scale X
            temp = pe.getXScale().getHighMin() * mult;
            temp2 = pe.getXScale().getHighMax() * mult;
            pe.getXScale().setHigh(temp, temp2);
            temp = pe.getXScale().getLowMin() * mult;
            temp2 = pe.getXScale().getLowMax() * mult;
            pe.getXScale().setLow(temp, temp2);

            // Scale Y
            temp = pe.getYScale().getHighMin() * mult;
            temp2 = pe.getYScale().getHighMax() * mult;
            pe.getYScale().setHigh(temp, temp2);
            temp = pe.getYScale().getLowMin() * mult;
            temp2 = pe.getYScale().getLowMax() * mult;
            pe.getYScale().setLow(temp, temp2);

            // Velocity
            temp = pe.getVelocity().getHighMin() * mult;
            temp2 = pe.getVelocity().getHighMax() * mult;
            pe.getVelocity().setHigh(temp, temp2);
            temp = pe.getVelocity().getLowMin() * mult;
            temp2 = pe.getVelocity().getLowMax() * mult;
            pe.getVelocity().setLow(temp, temp2);

            // Gravity
            temp = pe.getGravity().getHighMin() * mult;
            temp2 = pe.getGravity().getHighMax() * mult;
            pe.getGravity().setHigh(temp, temp2);
            temp = pe.getGravity().getLowMin() * mult;
            temp2 = pe.getGravity().getLowMax() * mult;
            pe.getGravity().setLow(temp, temp2);

            // Wind
            temp = pe.getWind().getHighMin() * mult;
            temp2 = pe.getWind().getHighMax() * mult;
            pe.getWind().setHigh(temp, temp2);
            temp = pe.getWind().getLowMin() * mult;
            temp2 = pe.getWind().getLowMax() * mult;
            pe.getWind().setLow(temp, temp2);

            // Spawn Width
            temp = pe.getSpawnWidth().getHighMin() * mult;
            temp2 = pe.getSpawnWidth().getHighMax() * mult;
            pe.getSpawnWidth().setHigh(temp, temp2);
            temp = pe.getSpawnWidth().getLowMin() * mult;
            temp2 = pe.getSpawnWidth().getLowMax() * mult;
            pe.getSpawnWidth().setLow(temp, temp2);

            // Spawn Height
            temp = pe.getSpawnHeight().getHighMin() * mult;
            temp2 = pe.getSpawnHeight().getHighMax() * mult;
            pe.getSpawnHeight().setHigh(temp, temp2);
            temp = pe.getSpawnHeight().getLowMin() * mult;
            temp2 = pe.getSpawnHeight().getLowMax() * mult;
            pe.getSpawnHeight().setLow(temp, temp2);

            // Offset X/Y
            temp = pe.getXOffsetValue().getLowMin() * mult;
            temp2 = pe.getXOffsetValue().getLowMax() * mult;
            pe.getXOffsetValue().setLow(temp, temp2);
            temp = pe.getYOffsetValue().getLowMin() * mult;
            temp2 = pe.getYOffsetValue().getLowMax() * mult;
            pe.getYOffsetValue().setLow(temp, temp2);
        }
    }

    /**
     * Sets each emitter's maximum particle count to its current value times pcFactor, truncated by
     * the int cast: 15 times 0.5 gives 7, and a small enough factor yields 0.
     */
    public void scaleParticleCount(ParticleEffect e, float pcFactor) {
        for (ParticleEmitter pe : e.getEmitters()) {
            pe.setMaxParticleCount((int) (pe.getMaxParticleCount() * pcFactor));
        }
    }

    /**
     * Sizes transformMeToFit to the largest rectangle of the target width-to-height ratio that
     * fits inside inBounds, then centres it; inBounds is not changed. For bounds of 400x300 at the
     * origin and a ratio of 1, the bounds ratio of 1.33 exceeds 1, so the result is 300x300 at x
     * 50, y 0. Results are only meaningful when the target ratio and both bound sizes are
     * positive.
     */
    public static void fitRectangleInsideAnother(Rectangle inBounds, Rectangle transformMeToFit, float targetWidthToHeightRatio) {

        float avWidth = inBounds.width;
        float avHeight = inBounds.height;

        float avBoundsRatio = avWidth/avHeight;

        /**
         * In the case where the available aspect ratio is wider than the target aspect ratio we maximize the use of height,
         */
        if(avBoundsRatio > targetWidthToHeightRatio) {
            transformMeToFit.height = avHeight;
            transformMeToFit.width = transformMeToFit.height*targetWidthToHeightRatio;
        }
        else { //The inverse - I.e., the vertical axis is the "long" axis and will get max stretching
            transformMeToFit.width = avWidth;
            transformMeToFit.height = transformMeToFit.width/targetWidthToHeightRatio;
        }

        //Center inside the bounds
        transformMeToFit.x = inBounds.x + inBounds.width*0.5f - transformMeToFit.width*0.5f;
        transformMeToFit.y = inBounds.y + inBounds.height*0.5f - transformMeToFit.height*0.5f;
    }

    /**
     * Derives every font scale from engine.avdim, and resize reruns it. The divisor is avdim times
     * 0.740 times 1.890, about 1.3986 times avdim; for an avdim of 1000, the medium scale is about
     * 0.699 and the large scale about 0.755.
     */
    public void initStyles() {

        //FONT SIZES
        fontScaleGlobal = 1.890f;
        float dimensionalDivisor = engine.avdim*0.740f*fontScaleGlobal;

        fontScaleXXSmall = dimensionalDivisor*0.00022f;
        fontScaleXSmall = dimensionalDivisor*0.00029f;
        fontScaleSmall =  dimensionalDivisor*0.00035f;
        fontScaleMedium = dimensionalDivisor*0.00050f;
        fontScaleLarge =  dimensionalDivisor*0.00054f;     //Good for titles
        fontScaleXLarge = dimensionalDivisor*0.00061f;
        fontScaleXXLarge =  dimensionalDivisor*0.00081f;

        textFieldFontScale = dimensionalDivisor*0.00036f;

    }

    /**
     * Fixed at 1.890 by initStyles before the divisor is computed.
     */
    private float fontScaleGlobal;
    public float fontScaleXXSmall;
    public float fontScaleXSmall;
    public float fontScaleSmall;
    public float fontScaleMedium;
    public float fontScaleLarge;
    public float fontScaleXLarge;
    public float fontScaleXXLarge;


    /**
     * Pauses and stops the current track and clears its looping, then stops every tracked track
     * through stopAllMusic.
     */
    public void pause() {
        if(currentMusic != null) {
            currentMusic.pause();
            currentMusic.stop();
            currentMusic.setLooping(false);
        }

        stopAllMusic();
    }

    /**
     * Stops everything, including the current track. Then, if the music preference is on, it plays
     * the current track again with looping. It does nothing when no track has ever been started.
     */
    public void resume() {
        if(currentMusic != null) {
            currentMusic.pause();

            stopAllMusic();

            if(!currentMusic.isPlaying() && engine.userPrefs.isMusicOn()) {
                currentMusic.play();
                currentMusic.setLooping(true);
            }
        }
    }

    /**
     * Releases the atlas and main font, then runs disposeTemporary. After that it clears the asset
     * manager, which unloads everything loaded through it, and disposes the manager last.
     */
    public void dispose() {

        if(atlas != null) {
            atlas.dispose();
        }

        safeDispose(fontMain);

        safeDispose();
        safeDispose();
        safeDispose();
        safeDispose();

        disposeTemporary();

        assetManager.clear();

        if(assetManager != null) {
            assetManager.dispose();
        }
    }

    /**
     * Game-side provider passed to the constructor.
     */
    GameProviderBase game;
    public BitmapFont fontMain;
    public BitmapFont fontInput;
    public TextureAtlas atlas; //Primary loaded atlas
    public ParticleEffect blastEffect;
    public ParticleEffect behindWordEffect; //For the 'spump' effect behind a new word appearing
    public ParticleEffect behindNumberEffect; //For the 'spump' effect behind a new number appearing

    /**
     * Null until initLoading runs; stopAllMusic iterates it, so pause, resume and startMusic need
     * initLoading first.
     */
    public List<Music> musics; //Tracked so that all of them can be stopped by stopAllMusic()

    /**
     * Starts a load cycle. It clears the loaded flag so font reloads wait, and it replaces musics
     * with a new empty list, dropping any earlier entries.
     */
    public void initLoading() {
        INITIAL_ASSETS_LOADED = false;

        //Default values
        musics = new ArrayList<Music>();
    }

    /**
     * Blocks until the asset manager has loaded everything queued, then computes the font scales
     * and marks the initial load complete; updateLoading also ends through this method.
     */
    public void finishLoading() {
        assetManager.finishLoading();

        initStyles();

        INITIAL_ASSETS_LOADED = true;


    }

    /**
     * False from initLoading until finishLoading completes; reInitFond and updateFontCheck do
     * nothing while it is false.
     */
    public boolean INITIAL_ASSETS_LOADED;


    /**
     * Gives the asset manager up to 16 milliseconds per call and runs finishLoading once update
     * reports that everything is loaded. Progress is a 0 to 1 fraction that is logged as a
     * percentage once it passes 0.1, so 0.25 logs as 25.0%.
     */
    public void updateLoading() {

        float progress = assetManager.getProgress();

        if(progress > 0.1f) {
            Gdx.app.log("GUM", "Loading: " + progress * 100.0f + "%");
        }

        if (assetManager.update(16)) {
            finishLoading();
        }
    }

    /**
     * Called from dispose; every call here goes to the no-argument safeDispose overload.
     */
    public void disposeTemporary() {

        safeDispose();
        safeDispose();
        safeDispose();
        safeDispose();
        safeDispose();
    }

    /**
     * Fetches the main font from the asset manager again and sets linear filtering on its texture
     * for both minifying and magnifying. It does nothing before the initial load finishes, and get
     * throws if the font was never loaded.
     */
    public void reInitFond() {
        if(INITIAL_ASSETS_LOADED) {
            fontMain = (BitmapFont) assetManager.get("data/font/ArialRoundedMt.fnt");
            fontMain.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
    }

    //Reloads the main font if its scale has become invalid
    public void updateFontCheck() {
        if(INITIAL_ASSETS_LOADED) {
            // A scale of zero or below counts as invalid, and a null font is left alone rather
            // than loaded.
            if(fontMain != null && fontMain.getScaleX() <= 0.0f) {
                fontMain = (BitmapFont) assetManager.get("data/font/ArialRoundedMt.fnt");
                fontMain.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
        }
    }

    /**
     * Plays at globalSoundVolume. It returns silently while the engine is paused, under admin
     * privilege, for a null sound, or when the sound preference is off.
     */
    public void playSound(Sound sound) {
        if(engine.isPaused()) {
            return;
        }

        if(engine.isAdminPriv()) {
            return;
        }

        if(sound == null) {
            return;
        }

        if(engine.userPrefs.isSoundOn()) {
            sound.play(globalSoundVolume);
        }
    }

    /**
     * Runs the same checks; the volume is globalSoundVolume times volumeTweak, so 0.5 and 1.5 give
     * 0.75.
     */
    public void playSound(Sound sound, float volumeTweak) {
        if(engine.isPaused()) {
            return;
        }

        if(engine.isAdminPriv()) {
            return;
        }

        if(sound == null) {
            return;
        }

        if(engine.userPrefs.isSoundOn()) {
            sound.play(globalSoundVolume*volumeTweak);
        }
    }

    /**
     * Runs the same checks and volume; pitchTweak is passed as the pitch, and pan is fixed at the
     * centre.
     */
    public void playSound(Sound sound, float volumeTweak, float pitchTweak) {
        if(engine.isPaused()) {
            return;
        }

        if(engine.isAdminPriv()) {
            return;
        }

        if(sound == null) {
            return;
        }

        if(engine.userPrefs.isSoundOn()) {
            sound.play(globalSoundVolume*volumeTweak, pitchTweak, 0); //Last param is 'pan'
        }
    }

    /**
     * Stops all instances of the sound, but only after the same checks as playing. While the
     * engine is paused, under admin privilege, or with sound off, no stop is issued.
     */
    public void stopSound(Sound sound) {
        if(engine.isPaused()) {
            return;
        }

        if(engine.isAdminPriv()) {
            return;
        }

        if(sound == null) {
            return;
        }

        if(engine.userPrefs.isSoundOn()) {
            sound.stop();
        }
    }


    /**
     * Returns early if the music preference is off, music is null, or music is already playing.
     * Otherwise it stops all tracks, records music as currentMusic and plays it looping at volume
     * 1.0. A track that is already playing keeps playing even if it is not currentMusic.
     */
    public void startMusic(Music music) {

        Gdx.app.log("GUM","Assets startMusic");

        if(!engine.userPrefs.isMusicOn()) {
            return;
        }

        if(music == null) {
            return;
        }

        if(music.isPlaying()) {
            return;
        }

        stopAllMusic(); //Turn off all music

        currentMusic = music;
        currentMusic.setLooping(true);
        currentMusic.setVolume(1.0f);
        currentMusic.play();
    }

    /**
     * Stops currentMusic only if it is playing. It then turns off looping and stops every non-null
     * entry of musics whatever its state, so a track outside musics is stopped only when it is
     * currentMusic.
     */
    public void stopAllMusic() {

        if(currentMusic != null && currentMusic.isPlaying()) {
            currentMusic.stop();
            currentMusic.setLooping(false);
        }

        //Turn everything off, without relying on the playing state of each track
        for(Music m : musics) {
            if(m != null) {
                m.setLooping(false);
            }

            if(m != null) {
                m.stop();
            }
        }
    }


    public void sizeCutBG() {

    }

    /**
     * Each safeDispose overload disposes its argument and ignores null.
     */
    public void safeDispose(Texture t) {
        if (t != null) {
            t.dispose();
        }
    }

    public void safeDispose(BitmapFont f) {
        if (f != null) {
            f.dispose();
        }
    }

    public void safeDispose(Pixmap pm) {
        if(pm != null) {
            pm.dispose();
        }
    }

    public void safeDispose(Sound s) {
        if(s != null) {
            s.dispose();
        }
    }

    public void safeDispose() {

    }

    /**
     * Recomputes the font scales from the current engine.avdim.
     */
    public void resize() {

        initStyles();

    }



    /**
     * GameProviderBase's openColorSelector and openColorPicker each receive one of these values
     * together with a fragment title.
     */
    public static enum ColorTarget {
        VIP_USERNAME,
        VIP_AURA,
        VIP_CHAT,
        VIP_PM_BOX,
        VIP_BOARD_POST_BOX,
        VIP_USERNAME_PROFILE,
        CHARM_FX_COLOR,
    }
    /**
     * Returns null here, so callers of this class get no pixmap.
     */
    public Pixmap prepareColorPickerPixmap(){
        return null;
    }
}
