/*
 * A cacheable spritesheet image paired with a separate cacheable atlas, which it creates in its
 * constructor and which points back to it. After setAtlasImageName gives the atlas its file name,
 * startAtlasLoading hands the atlas to the engine's asset cacher, and the atlas reports completion
 * through onAtlasLoaded. The sheet image itself loads through the inherited Cacheable path, whose
 * setLoaded is extended here to build a whole-texture region.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

import java.util.ArrayList;
import java.util.List;

public class CacheableSpritesheet extends Cacheable {


    String imageName;
    private int id;
    EngineController engine;


    public CacheableSpritesheetAtlas atlas;


    // sprites

    List<TextureRegion> regions = new ArrayList<TextureRegion>();

    List<String> regionNames = new ArrayList<String>();

    /**
     * Set by startAtlasLoading so callers can tell that the atlas load was already requested.
     */
    public boolean hasStartedAtlasLoading;



    /**
     * Create the spritesheet and its atlas
     */
    public CacheableSpritesheet(EngineController game) {
        super(game);
        engine = game;
        bounds = new Rectangle(0, 0, 1, 1);
        atlas = new CacheableSpritesheetAtlas(game, this);
    }

    /**             method name
     *             ||
     * @method    addRegionName
     * @docs       Add the name of a region in this spritesheet.
     */
    public void addRegionName(String regionName) {
        regionNames.add(regionName);


    }

    public int getId() {
        return id;
    }

    public String getImageName() {
        return imageName;
    }

    /**             method name
     *             ||
     * @method    onAtlasLoaded
     * @docs       Method that fires when the atlas of this spritesheet is loaded.
     */
    public void onAtlasLoaded() {
        SmartLog.log("SPRITESHEET FINISHED LOADING");
    }

    public void render(SpriteBatch batch, float delta, Rectangle rect) {
        setFilter();
        // Nothing is drawn and the age is not advanced until the texture has loaded; the batch
        // tint takes the inherited alpha.
        if (isLoaded) {
            updateAge(delta);
            batch.setColor(1, 1, 1, alpha);
            batch.draw(texture, rect.x, rect.y, rect.width, rect.height);
        }
    }

    public void setAtlasImageName(String atlasImageName) {
        atlas.setImageName(atlasImageName);
        Gdx.app.postRunnable(new Runnable(){
            @Override
            public void run() {
            }
        });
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



    public void startAtlasLoading() {
        hasStartedAtlasLoading = true;
        // The atlas needs an image name from setAtlasImageName first, since that name is what the
        // cacher loads.
        engine.assetCacher.loadCachableAsset(atlas.imageName, atlas);
    }
}
