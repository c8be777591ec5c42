/*
 * Draws a shop capsule image from the cache. Until its texture loads, it draws a gray circle
 * placeholder from the engine's assets that fades in over a quarter second. Each render path calls
 * setFilter first, which switches the texture to linear filtering once after loading. Paths that
 * take loose coordinates also copy them into bounds, so bounds holds the last rectangle drawn; the
 * Rectangle overloads draw to the passed rectangle and leave the field alone.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

public class ShopCapsuleImage extends Cacheable {
    String imageName;
    EngineController engine;
    private int id;
    /**
     * Starts at zero as a field default and climbs toward 1 while the image is unloaded.
     */
    float loadingPlaceholderAlpha;
    TextureRegion loadingPlaceholder;

    public ShopCapsuleImage(EngineController game){
        super(game);
        this.engine = game;
        // Created here so the render overloads can call bounds.set before anything else assigns
        // it.
        bounds = new Rectangle(0,0,1,1);
        loadingPlaceholder = game.assets.circle;
    }

    public int getId() {
        return id;
    }

    public String getImageName() {
        return imageName;
    }

    /**
     * Works like the untinted Rectangle overload but multiplies the loaded texture by the given
     * red, green and blue; the placeholder keeps its fixed 0.9 gray.
     */
    public void render(SpriteBatch batch, float deltaTime, Rectangle bounds, float red, float green, float blue) {
        setFilter();

        if(isLoaded) {
            updateAge(deltaTime);
            batch.setColor(red,green,blue,alpha);
            batch.draw(texture,bounds.x,bounds.y,bounds.width,bounds.height);
        } else if (loadingPlaceholder != null) {
            // Fades in at 4 per second, clamped at 1: at 60 frames per second each frame adds
            // about 0.067, so the placeholder reaches full opacity after 15 frames, a quarter
            // second.
            loadingPlaceholderAlpha += deltaTime*4f;
            if(loadingPlaceholderAlpha > 1f) {
                loadingPlaceholderAlpha = 1f;
            }
            batch.setColor(.9f,.9f,.9f,loadingPlaceholderAlpha);
            batch.draw(loadingPlaceholder,bounds.x,bounds.y,bounds.width,bounds.height);
        }

    }

    @Override
    public void setFilter() {
        // isFiltered limits the filter change to one call, and nothing happens until isLoaded is
        // set.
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
        SmartLog.log("ShopMachineImage setImageName: " + imageName);
        this.imageName = imageName;
    }

    @Override
    public void setLoaded(boolean loaded, String imageName) {
        super.setLoaded(loaded, imageName);
        float height = texture.getHeight();
        region = new TextureRegion(texture,0,0, texture.getWidth(),texture.getHeight());
    }

    public void render(SpriteBatch batch, float deltaTime, Rectangle bounds) {
        setFilter();

        if(isLoaded) {
            updateAge(deltaTime);
            batch.setColor(1f,1f,1f,alpha);
            batch.draw(texture,bounds.x,bounds.y,bounds.width,bounds.height);
        } else if (loadingPlaceholder != null) {
            loadingPlaceholderAlpha += deltaTime*4f;
            if(loadingPlaceholderAlpha > 1f) {
                loadingPlaceholderAlpha = 1f;
            }
            batch.setColor(.9f,.9f,.9f,loadingPlaceholderAlpha);
            batch.draw(loadingPlaceholder,bounds.x,bounds.y,bounds.width,bounds.height);
        }

    }

    @Override
    public void render(SpriteBatch batch, float deltaTime, float x, float y, float width, float height) {
        setFilter();
        // Records where the image was drawn, even while only the placeholder shows.
        this.bounds.set(x,y,width,height);
        if(isLoaded) {
            updateAge(deltaTime);
            batch.setColor(1f,1f,1f,alpha);
            batch.draw(texture,x,y,width,height);
        }  else if (loadingPlaceholder != null) {
            loadingPlaceholderAlpha += deltaTime*4f;
            if(loadingPlaceholderAlpha > 1f) {
                loadingPlaceholderAlpha = 1f;
            }
            batch.setColor(.9f,.9f,.9f,loadingPlaceholderAlpha);
            batch.draw(loadingPlaceholder,x,y,width,height);
        }

    }

    public void render(SpriteBatch batch, float deltaTime, float x, float y, float width, float height, float alpha) {
        setFilter();

        bounds.set(x,y,width,height);
        if(isLoaded) {
            updateAge(deltaTime);
            // The given alpha scales the image's own alpha, so 0.5 times 0.8 gives 0.4; the
            // placeholder path ignores it.
            batch.setColor(1f,1f,1f,alpha*this.alpha);
            batch.draw(texture,x,y,width,height);
        }  else if (loadingPlaceholder != null) {
            loadingPlaceholderAlpha += deltaTime*4f;
            if(loadingPlaceholderAlpha > 1f) {
                loadingPlaceholderAlpha = 1f;
            }
            batch.setColor(.9f,.9f,.9f,loadingPlaceholderAlpha);
            batch.draw(loadingPlaceholder,x,y,width,height);
        }

    }

    @Override
    public void render(SpriteBatch batch, float deltaTime, float x, float y, float width) {
        setFilter();

        // Height comes from the image's aspect ratio: a width of 200 with a widthOverHeight of 2
        // gives 100.
        bounds.set(x,y,width,width/widthOverHeight);
        if(isLoaded) {
            updateAge(deltaTime);
            batch.setColor(1f,1f,1f,alpha);
            batch.draw(texture,x,y,width,width/widthOverHeight);
        }  else if (loadingPlaceholder != null) {
            loadingPlaceholderAlpha += deltaTime*4f;
            if(loadingPlaceholderAlpha > 1f) {
                loadingPlaceholderAlpha = 1f;
            }
            batch.setColor(.9f,.9f,.9f,loadingPlaceholderAlpha);
            // The placeholder is drawn as a width-by-width square rather than with the derived
            // height.
            batch.draw(loadingPlaceholder,x,y,width,width);
        }

    }

}
