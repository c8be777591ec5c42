/*
 * Cacheable holder for a spritesheet's atlas, created by and bound to one CacheableSpritesheet. It
 * is marked as not an image, and when the asset loader reports it loaded it notifies the owning
 * spritesheet.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

public class CacheableSpritesheetAtlas extends Cacheable {


    String imageName;
    private int id;
    EngineController engine;

    CacheableSpritesheet spritesheet;

    public TextureAtlas atlas;

    /**
     * Create the atlas for the given spritesheet
     */
    public CacheableSpritesheetAtlas(EngineController game, CacheableSpritesheet spritesheet) {
        super(game);
        // Marks this asset as not an image in the inherited Cacheable state.
        isImage = false;
        engine = game;
        this.spritesheet = spritesheet;
        bounds = new Rectangle(0, 0, 1, 1);
    }



    public int getId() {
        return id;
    }

    public String getImageName() {
        return imageName;
    }





    public void render(SpriteBatch batch, float delta, Rectangle rect) {
        setFilter();
        if (isLoaded) {
            updateAge(delta);
            batch.setColor(1, 1, 1, alpha);
            batch.draw(texture, rect.x, rect.y, rect.width, rect.height);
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
        super.setLoaded(loaded, fileName);

        // Called after the base update whatever the loaded flag is, so the spritesheet hears of
        // every load report.
        spritesheet.onAtlasLoaded();
    }
}
