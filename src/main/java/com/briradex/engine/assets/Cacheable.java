package com.briradex.engine.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.interfacing.AssetProviderBase;

/**
 * An image that the AssetCacher loads in the background. Until setLoaded hands it its texture it
 * draws nothing; from then on it fades in as it ages, reaching full alpha after half a second.
 * unload gives the texture back to the cacher.
 */
public class Cacheable {

    protected EngineController engine;

    public Texture texture;
    public TextureRegion region;
    public Rectangle bounds = new Rectangle();
    public AssetSheet.DynamicAsset dynamicAsset;
    public String savePath;

    public boolean isLoaded;
    public boolean isFiltered;
    public boolean errorLoading;
    // Non-image assets (atlases) are false: the downloader keeps even tiny bodies of those.
    public boolean isImage = true;

    public float widthOverHeight = 1;
    public float alpha;
    float age;
    float loadingRotation;

    public Cacheable(EngineController engine) {
        this.engine = engine;
    }

    public static void fitRectangleInsideAnother(Rectangle inBounds, Rectangle transformMeToFit, float targetWidthToHeightRatio) {
        AssetProviderBase.fitRectangleInsideAnother(inBounds, transformMeToFit, targetWidthToHeightRatio);
    }

    /**
     * True on the frame a touch starts inside the last drawn bounds.
     */
    public boolean checkInput() {
        return Gdx.input.justTouched() && bounds.contains(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY());
    }

    public boolean getErrorLoading() {
        return errorLoading;
    }

    public float getAlpha() {
        return alpha;
    }

    public TextureRegion getRegion() {
        return region;
    }

    public float getWidthOverHeight() {
        return widthOverHeight;
    }

    public boolean isReadyToRender() {
        return isLoaded && texture != null && region != null;
    }

    public void onErrorLoading() {
        errorLoading = true;
        SmartLog.log("Cacheable error loading: " + savePath);
    }

    public void render(SpriteBatch batch, float delta, float x, float y, float width, float height) {
        setFilter();
        bounds.set(x, y, width, height);
        if (isLoaded) {
            updateAge(delta);
            batch.setColor(1, 1, 1, alpha);
            batch.draw(texture, x, y, width, height);
        }
    }

    /**
     * The height follows the image: width 300 with widthOverHeight 1.5 draws 200 high.
     */
    public void render(SpriteBatch batch, float delta, float x, float y, float width) {
        render(batch, delta, x, y, width, width / widthOverHeight);
    }

    /**
     * Draws the whole image as large as it fits inside box, centred, keeping its aspect. The given
     * alpha scales the fade-in alpha.
     */
    public void renderInBox(SpriteBatch batch, float delta, Rectangle box, float alpha) {
        fitRectangleInsideAnother(box, bounds, widthOverHeight);
        setFilter();
        if (isLoaded) {
            updateAge(delta);
            batch.setColor(1, 1, 1, alpha * this.alpha);
            batch.draw(texture, bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    /**
     * Loading spinner in the centre of bounds: a small bar turning clockwise at 170 degrees a
     * second, as the search fields show theirs.
     */
    public void renderPicLoading(SpriteBatch batch, float delta) {
        loadingRotation -= delta * 170f;
        float w = engine.mindim * 0.03f;
        float h = w * 0.32f;
        batch.setColor(1, 1, 1, 1);
        batch.draw(engine.game.assetProvider.minus, bounds.x + (bounds.width - w) * 0.5f, bounds.y + (bounds.height - h) * 0.5f,
                w * 0.5f, h * 0.5f, w, h, 1, 1, loadingRotation);
    }

    public void setFilter() {
        if (isFiltered || !isLoaded || texture == null) return;
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        isFiltered = true;
    }

    /**
     * Called by the AssetCacher once the AssetManager holds the texture under savePath. The
     * texture, its full region and its aspect are taken from there.
     */
    public void setLoaded(boolean isLoaded, String savePath) {
        this.savePath = savePath;
        texture = engine.assetCacher.assetManager.get(savePath, Texture.class);
        region = new TextureRegion(texture);
        widthOverHeight = (float) texture.getWidth() / texture.getHeight();
        this.isLoaded = isLoaded;
    }

    /**
     * Drops the texture from the AssetManager; the image then draws nothing until loaded again and
     * fades in anew.
     */
    public void unload() {
        engine.assetCacher.unload(this);
        isLoaded = false;
        isFiltered = false;
        texture = null;
        region = null;
        age = 0;
        alpha = 0;
    }

    /**
     * Ages the image by delta seconds; alpha rises with age at 2 per second and stays at 1.
     */
    public void updateAge(float delta) {
        age += delta;
        alpha = Math.min(1f, age * 2f);
    }
}
