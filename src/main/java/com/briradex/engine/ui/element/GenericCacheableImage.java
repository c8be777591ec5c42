/*
 * Draws one image that the Cacheable base loads, at the fading alpha the base tracks through
 * updateAge. Until loading finishes it shows an optional grey placeholder that fades in. Each
 * render call first sets linear filtering on the texture, once, after it is loaded. The overloads
 * differ in how the target rectangle is given and in whether they record it in bounds.
 * renderCutRegion draws a crop of the texture that matches the target's aspect ratio. Every draw
 * call assumes the caller has already begun the batch, and each leaves the batch colour changed
 * for the caller's later draws.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

public class GenericCacheableImage extends Cacheable {
    EngineController game;
    String imageName;
    public TextureRegion loadingPlaceholder;
    /**
     * Rises by 4 per second, so it reaches full opacity in a quarter second, and is capped at 1.
     * All render overloads share it and nothing resets it.
     */
    float loadingPlaceholderAlpha;
    /**
     * Aspect ratio the current cutRegion was built for; it starts at 0, so the first ready call
     * with any nonzero ratio builds a region.
     */
    float cutRegionWidthOverHeight;
    private int id;
    public TextureRegion cutRegion;

    public GenericCacheableImage(EngineController game) {
        super(game);
        this.game = game;
        this.bounds = new Rectangle(0, 0, 1, 1);
    }

    public int getId() {
        return id;
    }

    public String getImageName() {
        return imageName;
    }

    /**
     * Unlike the x/y/width/height overloads, this one leaves bounds unchanged. When the image is
     * not loaded and no placeholder is set, nothing is drawn.
     */
    public void render(SpriteBatch batch, float deltaTime, Rectangle rectangle) {
        setFilter();
        if (isLoaded) {
            updateAge(deltaTime);
            batch.setColor(1, 1, 1, alpha);
            batch.draw(texture, rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        } else if (loadingPlaceholder != null) {
            loadingPlaceholderAlpha += (deltaTime * 4f);
            if (loadingPlaceholderAlpha > 1) loadingPlaceholderAlpha = 1;
            batch.setColor(0.75f, 0.75f, 0.75f, loadingPlaceholderAlpha);
            batch.draw(loadingPlaceholder, rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        }
    }

    public void renderCutRegion(SpriteBatch batch, float deltaTime, Rectangle rectangle) {
        setFilter();
        // The ratio is recomputed on every frame, but the region is only rebuilt when the ratio
        // changes.
        setCutRegionIfLoaded(rectangle.width / rectangle.height);
        if (isLoaded) {
            updateAge(deltaTime);
            batch.setColor(1, 1, 1, alpha);
            batch.draw(cutRegion, rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        } else if (loadingPlaceholder != null) {
            loadingPlaceholderAlpha += (deltaTime * 4f);
            if (loadingPlaceholderAlpha > 1) loadingPlaceholderAlpha = 1;
            batch.setColor(0.75f, 0.75f, 0.75f, loadingPlaceholderAlpha);
            batch.draw(loadingPlaceholder, rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        }
    }


    /**
     * Keeps the full texture width and crops the height to width divided by the ratio. The crop
     * starts 90% of the way down the spare rows, which lean toward the image's lower part. For
     * example, a 1000 by 1000 texture at ratio 2 gives a cut height of 500 and a spare height of
     * 500, so the offset is 450 and the region covers rows 450 to 950. It returns without changes
     * unless isReadyToRender reports true.
     */
    public void setCutRegionIfLoaded(float newWidthOverHeight) {
        if (!isReadyToRender()) return;
        // This is an exact float comparison, so any change in the ratio, however small, rebuilds
        // the region.
        if (this.cutRegionWidthOverHeight != newWidthOverHeight) {
            this.cutRegionWidthOverHeight = newWidthOverHeight;
            float cutHeight = texture.getWidth() / newWidthOverHeight;
            float cut = texture.getHeight() - cutHeight;
            cut = cut * 0.9f;
            cutRegion = new TextureRegion(texture, 0, (int)cut, texture.getWidth(), (int)cutHeight);
        }
    }

    /**
     * Applies linear filtering once, guarded by isFiltered, and does nothing while the texture is
     * not loaded.
     */
    @Override
    public void setFilter() {
        if (isFiltered || !isLoaded) return;
        SmartLog.logMethod();
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        isFiltered = true;
    }

    public void setId(int id) {
        this.id = id;
    }
    public void setImageName(String name) {
        this.imageName = name;
    }

    @Override
    public void setLoaded(boolean isLoaded, String name) {
        super.setLoaded(isLoaded, name);
        // Builds a region covering the whole texture, starting at 0,0 with the texture's full
        // width and height.
        this.region = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
    }

    public void setLoadingPlaceholder(TextureRegion region) {
        this.loadingPlaceholder = region;
    }

    @Override
    public void render(SpriteBatch batch, float deltaTime, float x, float y, float width, float height) {
        setFilter();
        this.bounds.set(x, y, width, height);
        if (isLoaded) {
            updateAge(deltaTime);
            batch.setColor(1, 1, 1, alpha);
            batch.draw(texture, x, y, width, height);
        } else if (loadingPlaceholder != null) {
            loadingPlaceholderAlpha += (deltaTime * 4f);
            if (loadingPlaceholderAlpha > 1) loadingPlaceholderAlpha = 1;
            batch.setColor(0.75f, 0.75f, 0.75f, loadingPlaceholderAlpha);
            batch.draw(loadingPlaceholder, x, y, width, height);
        }
    }

    /**
     * The opacity scales only the loaded image; the placeholder ignores it and uses its own fade.
     */
    public void render(SpriteBatch batch, float deltaTime, float x, float y, float width, float height, float opacity) {
        setFilter();
        this.bounds.set(x, y, width, height);
        if (isLoaded) {
            updateAge(deltaTime);
            batch.setColor(1, 1, 1, opacity * alpha);
            batch.draw(texture, x, y, width, height);
        } else if (loadingPlaceholder != null) {
            loadingPlaceholderAlpha += (deltaTime * 4f);
            if (loadingPlaceholderAlpha > 1) loadingPlaceholderAlpha = 1;
            batch.setColor(0.75f, 0.75f, 0.75f, loadingPlaceholderAlpha);
            batch.draw(loadingPlaceholder, x, y, width, height);
        }
    }

    /**
     * The height is derived from widthOverHeight, so a width of 300 at ratio 1.5 draws 200 high. A
     * dynamicAsset region is drawn in place of the texture when one is set, while the placeholder
     * is drawn as a width-by-width square.
     */
    @Override
    public void render(SpriteBatch batch, float deltaTime, float x, float y, float width) {
        setFilter();
        this.bounds.set(x, y, width, width / widthOverHeight);

        if (isLoaded) {
            updateAge(deltaTime);
            batch.setColor(1, 1, 1, alpha);
            if (dynamicAsset != null) {
                batch.draw(dynamicAsset.textureRegion, x, y, width, width / widthOverHeight);
            } else {
                batch.draw(texture, x, y, width, width / widthOverHeight);
            }
        } else if (loadingPlaceholder != null) {
            loadingPlaceholderAlpha += (deltaTime * 4f);
            if (loadingPlaceholderAlpha > 1) loadingPlaceholderAlpha = 1;
            batch.setColor(0.75f, 0.75f, 0.75f, loadingPlaceholderAlpha);
            batch.draw(loadingPlaceholder, x, y, width, width);
        }
    }
}
