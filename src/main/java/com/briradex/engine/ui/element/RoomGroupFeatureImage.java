/*
 * Draws a cached image into a sprite batch once its texture has loaded, and draws nothing until
 * then. Every draw path first calls setFilter. Then, only when isLoaded is set, it calls updateAge
 * and tints the batch white before drawing, so the alpha it uses is the value left after updateAge
 * runs that frame. setLoaded rebuilds region to span the whole texture, and renderCutRegion draws
 * that region.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

public class RoomGroupFeatureImage extends Cacheable {
    String imageName;
    EngineController game;

    public RoomGroupFeatureImage(EngineController game){
        super(game);
        this.game = game;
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

    /**
     * Draws the texture region instead of the whole texture.
     * @param batch to draw with
     * @param deltaTime time since the last frame
     * @param x position
     * @param y position
     * @param width to draw to
     * @param height to draw to
     */
    public void renderCutRegion(SpriteBatch batch, float deltaTime, float x, float y, float width, float height) {
        setFilter();

        // The extra null check skips the draw while region is unset, for example before setLoaded
        // has built it.
        if(isLoaded && region != null) {
            updateAge(deltaTime);
            batch.setColor(1f,1f,1f,alpha);
            batch.draw(region,x,y,width,height);
        }

    }


    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    @Override
    public void setLoaded(boolean loaded, String imageName) {
        super.setLoaded(loaded, imageName);
        float height = texture.getHeight();
        // Builds a region covering the full texture, from 0,0 to its width and height; texture
        // must be non-null once super.setLoaded returns.
        region = new TextureRegion(texture,0,0, texture.getWidth(),texture.getHeight());
    }



    @Override
    public void render(SpriteBatch batch, float deltaTime, float x, float y, float width, float height) {
        setFilter();

        if(isLoaded) {
            updateAge(deltaTime);
            batch.setColor(1f,1f,1f,alpha);
            batch.draw(texture,x,y,width,height);
        }

    }

    public void render(SpriteBatch batch, float deltaTime, float x, float y, float width, float height, float alpha) {
        setFilter();

        if(isLoaded) {
            updateAge(deltaTime);
            // The alpha parameter shadows the field, so the given value replaces the image's own
            // alpha here rather than scaling it.
            batch.setColor(1f,1f,1f,alpha);
            batch.draw(texture,x,y,width,height);
        }

    }
}
