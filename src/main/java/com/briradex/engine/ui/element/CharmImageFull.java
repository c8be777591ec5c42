/*
 * A cacheable full charm image that can also supply a cropped region of its upper part.
 * checkTopPortion is polled until it creates that region once the texture is ready, after which
 * renderTopPortionInBox can draw it fitted inside a box. The render overloads draw the whole
 * texture at a given place, and most of them record that place in bounds. setFilter switches the
 * loaded texture to linear filtering once.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

/**             class body
 *              ||
 * @class       CharmImageFull
 * @docs        Cacheable full charm image, with an optional top portion region.
 */
public class CharmImageFull extends Cacheable {



    String imageName;
    private int id;


    EngineController game;
    public TextureRegion topPortion;

    /**             method name
     *             ||
     * @method    CharmImageFull
     * @docs       Create the charm image
     */
    public CharmImageFull(EngineController game) {
        super(game);
        this.game = game;
        bounds = new Rectangle(0, 0, 1, 1);
    }


    /**
     * Returns true only on the call that creates the region; any call before the texture is ready
     * and loaded, and every call after creation, returns false. Region rows count from the top of
     * the texture, so the region keeps the upper 65%, for example 650 rows of a 1000-row texture.
     */
    public boolean checkTopPortion() {

        if (!isReadyToRender()) return false;

        // if the top portion is already created
        if (topPortion != null) return false;

        // check if texture is loaded
        if (!isLoaded) return false;
        if (texture == null) return false;



        // create image top portion
        topPortion = new TextureRegion(
                texture,
                0,
                (int)( texture.getHeight() * 0.0f),
                texture.getWidth(),
                (int)( texture.getHeight() * 0.65f)
        );

        return true;
    }

    public int getId() {
        return id;
    }

    public String getImageName() {
        return imageName;
    }

    /**
     * Height follows the texture's width-to-height ratio: size 200 with widthOverHeight 2 draws
     * 200 by 100, and bounds is updated even before loading.
     */
    @Override
    public void render(SpriteBatch batch, float delta, float x, float y, float size) {
        setFilter();
        bounds.set(x, y, size, size / widthOverHeight);
        if (isLoaded) {
            updateAge(delta);
            batch.setColor(1, 1, 1, alpha);
            batch.draw(texture, x, y, size, size / widthOverHeight);
        }
    }


    /**
     * Unlike the other overloads, this one leaves bounds unchanged.
     */
    public void render(SpriteBatch batch, float delta, Rectangle rect) {
        setFilter();
        if (isLoaded) {
            updateAge(delta);
            batch.setColor(1, 1, 1, alpha);
            batch.draw(texture, rect.x, rect.y, rect.width, rect.height);
        }
    }


    /**             method name
     *             ||
     * @method    renderTopPortionInBox
     * @docs      Renders the top portion fitted inside the given box, keeping its aspect.
     */
    public void renderTopPortionInBox(SpriteBatch batch, float delta, Rectangle rect, float alpha) {

        // correct the aspect
        float aspect = ((float)topPortion.getRegionWidth()) / ((float)topPortion.getRegionHeight());
        // topPortion must already exist from checkTopPortion. An 800 by 650 region gives an aspect
        // of about 1.23, and the fitted rectangle is left in bounds, which is what gets drawn
        // below.
        fitRectangleInsideAnother(rect, bounds, aspect);



        setFilter();
        if (isLoaded) {
            updateAge(delta);
            // The caller's alpha is used alone here, while the seven-argument render multiplies it
            // by this object's alpha.
            batch.setColor(1, 1, 1, alpha);
            batch.draw(topPortion, bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }


    @Override
    public void setFilter() {
        // isFiltered limits this to one call per loaded texture; before loading it does nothing,
        // so each render tries it again.
        if (!isFiltered) {
            if (isLoaded) {
                SmartLog.logMethod();
                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                isFiltered = true;
            }
        }

    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;

    }

    @Override
    public void setLoaded(boolean loaded, String fileName) {
        // The whole-texture region built next reads the texture stored by this base call, so it
        // must come after it.
        super.setLoaded(loaded, fileName);
        //create the region

        region = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
    }


    @Override
    public void render(SpriteBatch batch, float delta, float x, float y, float width, float height) {
        setFilter();
        bounds.set(x, y, width, height);
        if (isLoaded) {
            updateAge(delta);
            batch.setColor(1, 1, 1, alpha);
            batch.draw(texture, x, y, width, height);
        }
    }


    public void render(SpriteBatch batch, float delta, float x, float y, float width, float height, float alpha) {
        setFilter();
        bounds.set(x, y, width, height);
        if (isLoaded) {
            updateAge(delta);
            // Multiplies the caller's alpha by this object's own alpha, so both fades apply.
            batch.setColor(1, 1, 1, alpha * this.alpha);
            batch.draw(texture, x, y, width, height);
        }
    }



}
