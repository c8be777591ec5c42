/*
 * Draws a cached full-size item image once its texture has loaded, fading it with the alpha held
 * by the Cacheable base class. Each render call applies linear filtering once, records the drawn
 * rectangle in the inherited bounds (the Rectangle overload skips this), advances the image's age
 * and then draws. Until loading finishes nothing is drawn. setLoaded defers to the base class and
 * then wraps the whole texture in a region.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.AssetSheet;
import com.briradex.engine.assets.Cacheable;

public class ItemImageFull extends Cacheable {

    public AssetSheet.DynamicAsset dynamicAsset;

    public ItemImageFull(EngineController engine) {

        super(engine);

        this.game = engine;

        this.bounds = new Rectangle(0,0,1,1);
    }

    public int getId() {
        return id;
    }

    public String getImageName() {
        return imageName;
    }

    /**
     * Unlike the other overloads, this one leaves the stored bounds unchanged.
     */
    public void render(SpriteBatch spriteBatch, float delta, Rectangle bounds) {

        this.setFilter();

        if(isLoaded) {
            updateAge(delta);
            spriteBatch.setColor(1,1,1,alpha);
            spriteBatch.draw(texture, bounds.x, bounds.y, bounds.width, bounds.height);
        }

    }

    @Override
    public void setFilter() {

        // The isFiltered flag makes the filter change happen only once, and only after a texture
        // exists.
        if(!isFiltered && isLoaded) {

            SmartLog.logMethod();

            this.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            isFiltered = true;
        }
    }

    public void setId(int id) {

        this.id = id;
    }

    public void setImageName(String imageFilePath) {

        this.imageName = imageFilePath;
    }

    @Override
    public void setLoaded (boolean isLoaded, String savePath) {

        super.setLoaded(isLoaded, savePath);

        // Runs after the base call so the texture it reads has already been set; the region covers
        // the full texture.
        this.region = new TextureRegion(this.texture, 0, 0, this.texture.getWidth(), this.texture.getHeight());

    }

    @Override
    public void render(SpriteBatch spriteBatch, float delta, float x, float y, float width, float height) {

        this.setFilter();

        bounds.set(x,y,width,height);

        if(isLoaded) {

            updateAge(delta);

            spriteBatch.setColor(1,1,1,alpha);
            spriteBatch.draw(this.texture,x,y,width,height);

        }

    }

    /**
     * The caller's alpha is multiplied by the image's own fade, e.g. 0.8 times 0.5 draws at 0.4.
     */
    public void render(SpriteBatch spriteBatch, float delta, float x, float y, float width, float height, float alpha) {

        this.setFilter();

        bounds.set(x,y,width,height);

        if(isLoaded) {

            updateAge(delta);

            spriteBatch.setColor(1,1,1,this.alpha*alpha);
            spriteBatch.draw(this.texture,x,y,width,height);

        }

    }

    @Override
    public void render(SpriteBatch spriteBatch, float delta, float x, float y, float width) {
        this.setFilter();

        // Height comes from the aspect ratio, e.g. width 300 with widthOverHeight 1.5 gives height
        // 200.
        bounds.set(x,y,width,width/widthOverHeight);

        if(isLoaded) {
            updateAge(delta);
            spriteBatch.setColor(1,1,1,alpha);
            spriteBatch.draw(this.texture,x,y,width,width/widthOverHeight);
        }

    }

    EngineController game;

    /**
     * Set only through setId; it holds no value of its own until then.
     */
    private int id;
    String imageName;
}
