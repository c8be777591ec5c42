/*
 * Draws a cached thumbnail-sized item image using the same steps as the full-size image. Filtering
 * is switched to linear once, the first time a loaded texture is present. Every overload except
 * the Rectangle one stores where it drew. The image's age advances and it is drawn with the base
 * class's fade alpha only after loading, and setLoaded wraps the loaded texture in a full-size
 * region.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

public class ItemImageThumbnail extends Cacheable {

    public ItemImageThumbnail(EngineController engine) {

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
     * Draws into the given rectangle without updating the stored bounds.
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

        // Guarded by the isFiltered flag so the texture filter is set at most once per image.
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

        // Reads the texture only after the base call has stored it; the region spans the whole
        // texture.
        this.region = new TextureRegion(this.texture, 0, 0, this.texture.getWidth(), this.texture.getHeight());

    }

    @Override
    public void render(SpriteBatch spriteBatch, float delta, float x, float y, float width, float height) {

        this.setFilter();

        // Bounds are stored even while loading is still pending, so the intended draw area is
        // known before the image appears.
        bounds.set(x,y,width,height);

        if(isLoaded) {

            updateAge(delta);

            spriteBatch.setColor(1,1,1,alpha);
            spriteBatch.draw(this.texture,x,y,width,height);

        }

    }

    public void render(SpriteBatch spriteBatch, float delta, float x, float y, float width, float height, float alpha) {

        this.setFilter();

        bounds.set(x,y,width,height);

        if(isLoaded) {

            updateAge(delta);

            // Combines the caller's alpha with the image's own fade by multiplying them, e.g. 0.5
            // times 1.0 gives 0.5.
            spriteBatch.setColor(1,1,1,this.alpha*alpha);
            spriteBatch.draw(this.texture,x,y,width,height);

        }

    }

    @Override
    public void render(SpriteBatch spriteBatch, float delta, float x, float y, float width) {
        this.setFilter();

        // Height is derived from width so the drawn thumbnail keeps its aspect ratio, e.g. width
        // 120 with widthOverHeight 0.75 gives height 160.
        bounds.set(x,y,width,width/widthOverHeight);

        if(isLoaded) {
            updateAge(delta);
            spriteBatch.setColor(1,1,1,alpha);
            spriteBatch.draw(this.texture,x,y,width,width/widthOverHeight);
        }

    }

    EngineController game;

    private int id;
    String imageName;
}
