/*
 * Draws a shop reward wheel image from the cache and draws nothing until its texture has loaded.
 * Each render path calls setFilter first; it sets linear filtering on the texture once, after
 * loading, guarded by isFiltered. When loaded, updateAge runs before the batch is tinted and the
 * texture is drawn. Overloads that take loose coordinates save the drawn rectangle in bounds,
 * which the constructor creates so it is never null.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

public class ShopRewardWheelImage extends Cacheable {
    String imageName;
    EngineController game;
    private int id;

    public ShopRewardWheelImage(EngineController game){
        super(game);
        this.game = game;
        bounds = new Rectangle(0,0,1,1);
    }

    public int getId() {
        return id;
    }

    public String getImageName() {
        return imageName;
    }

    public void render(SpriteBatch batch, float deltaTime, Rectangle bounds) {
        setFilter();

        if(isLoaded) {
            updateAge(deltaTime);
            batch.setColor(1f,1f,1f,alpha);
            batch.draw(texture,bounds.x,bounds.y,bounds.width,bounds.height);
        }

    }

    @Override
    public void setFilter() {
        if(!isFiltered && isLoaded) {
            SmartLog.logMethod();
            texture.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
            isFiltered = true;
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageName(String imageName) {
        // Logs the name under the ShopRewardWheelImage label before storing it.
        SmartLog.log("ShopRewardWheelImage setImageName: " + imageName);
        this.imageName = imageName;
    }

    @Override
    public void setLoaded(boolean loaded, String imageName) {
        super.setLoaded(loaded, imageName);
        float height = texture.getHeight();
        // Replaces region with one spanning the whole texture once the superclass has run; texture
        // must be set by then.
        region = new TextureRegion(texture,0,0, texture.getWidth(),texture.getHeight());
    }




    @Override
    public void render(SpriteBatch batch, float deltaTime, float x, float y, float width, float height) {
        setFilter();
        this.bounds.set(x,y,width,height);
        if(isLoaded) {
            updateAge(deltaTime);
            batch.setColor(1f,1f,1f,alpha);
            batch.draw(texture,x,y,width,height);
        }

    }

    public void render(SpriteBatch batch, float deltaTime, float x, float y, float width, float height, float alpha) {
        setFilter();

        this.bounds.set(x,y,width,height);
        if(isLoaded) {
            updateAge(deltaTime);
            // The passed alpha multiplies the image's own, so a 0.5 fade over an alpha of 0.6
            // draws at 0.3.
            batch.setColor(1f,1f,1f,alpha*this.alpha);
            batch.draw(texture,x,y,width,height);
        }

    }

    @Override
    public void render(SpriteBatch batch, float deltaTime, float x, float y, float width) {
        setFilter();

        // Derives height from the aspect ratio, so a width of 120 with a widthOverHeight of 0.75
        // gives 160 for both bounds and the draw.
        this.bounds.set(x,y,width,width/widthOverHeight);
        if(isLoaded) {
            updateAge(deltaTime);
            batch.setColor(1f,1f,1f,alpha);
            batch.draw(texture,x,y,width,width/widthOverHeight);
        }

    }
}
