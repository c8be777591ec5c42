/*
 * Draws a shop machine image from the cache and draws nothing until its texture has loaded. Each
 * render path calls setFilter first, which switches the loaded texture to linear filtering once
 * and logs the call. Then, if the image is loaded, updateAge runs before the batch is tinted with
 * alpha and the texture is drawn. Overloads that take loose coordinates copy them into bounds,
 * which the constructor creates as a 1 by 1 rectangle so it is never null there.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

public class ShopMachineImage extends Cacheable {
    String imageName;
    EngineController game;
    private int id;

    public ShopMachineImage(EngineController game){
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

    /**
     * Logs the name under the ShopMachineImage label before storing it.
     */
    public void setImageName(String imageName) {
        SmartLog.log("ShopMachineImage setImageName: " + imageName);
        this.imageName = imageName;
    }

    @Override
    public void setLoaded(boolean loaded, String imageName) {
        super.setLoaded(loaded, imageName);
        float height = texture.getHeight();
        // Rebuilds region to span the whole texture right after the superclass has marked it
        // loaded.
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
            // Scales the image's own alpha by the given one, so 0.5 times 0.8 draws at 0.4.
            batch.setColor(1f,1f,1f,alpha*this.alpha);
            batch.draw(texture,x,y,width,height);
        }

    }

    @Override
    public void render(SpriteBatch batch, float deltaTime, float x, float y, float width) {
        setFilter();

        // Height follows the aspect ratio: a width of 300 over a widthOverHeight of 1.5 gives 200,
        // and bounds stores the same height that is drawn.
        this.bounds.set(x,y,width,width/widthOverHeight);
        if(isLoaded) {
            updateAge(deltaTime);
            batch.setColor(1f,1f,1f,alpha);
            batch.draw(texture,x,y,width,width/widthOverHeight);
        }

    }
}
