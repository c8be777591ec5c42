/*
 * Cached room background texture cropped around its centre to the aspect ratio of the rectangle it
 * is drawn into, so it fills that rectangle without stretching. Cropping is deferred: construction
 * and scheduleResize set a flag, and the next render after loading stores the caller's rectangle
 * and rebuilds the region. setLoaded resets the region to the whole texture, and setFilter
 * switches the texture to linear filtering once.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

public class RoomBackgroundImage extends Cacheable {

    private int      id;
    String   imageName;
    EngineController game;
    /**
     * stageBounds is the rectangle drawn into; renderBounds holds where the uncropped image would
     * lie, centred on it.
     */
    Rectangle stageBounds, renderBounds;
    boolean          resizeScheduled;

    public RoomBackgroundImage(EngineController game){
        super(game);
        this.game = game;
        bounds = new Rectangle(0, 0, 1, 1);
        stageBounds = new Rectangle(0, 0, 1, 1);
        renderBounds = new Rectangle(0, 0, 1, 1);
        // Starts scheduled so the first render after loading crops the texture.
        resizeScheduled = true;
    }

    private void resize(){
        SmartLog.log("RoomBackgroundImage resize()");
        resizeScheduled = false;
        // Compares the image aspect ratio with the stage's and keeps the central slice along the
        // overflowing axis. E.g. an 800-wide 2:1 texture into a 100x100 stage: newRenderWidth 200,
        // ratio 0.5, so the region starts at x 200 and is 400 wide.
        float startWidthOverHeight = getWidthOverHeight();
        if (startWidthOverHeight > stageBounds.getWidth() / stageBounds.getHeight()){
            // this is a wider image than container
            SmartLog.log("RoomBackgroundImage resize() wider");
            // expand render area to keep the image's aspect ratio
            float newRenderWidth = startWidthOverHeight * stageBounds.height;
            float propWidthToHeightRatio = stageBounds.width / newRenderWidth;
            renderBounds.set(stageBounds.x - (newRenderWidth -stageBounds.width) * .5f, stageBounds.y, newRenderWidth, stageBounds.height);
            // make item that is a portion of the center of the larger image
            region = new TextureRegion(texture, (int)(texture.getWidth() * ((1f - propWidthToHeightRatio) * .5f)), 0, (int)(texture.getWidth() * propWidthToHeightRatio), texture.getHeight());
        }
        else {
            SmartLog.log("RoomBackgroundImage resize() taller");
            // width is limiting factor
            // expand render area to keep the image's aspect ratio
            float newRenderHeight = stageBounds.width / startWidthOverHeight;
            float propHeightToWidthRatio = stageBounds.height / newRenderHeight;
            renderBounds.set(stageBounds.x, stageBounds.y - (newRenderHeight -stageBounds.height) * .5f, stageBounds.width, newRenderHeight);
            // make item that is a portion of the center of the larger image
            region = new TextureRegion(texture, 0, (int)(texture.getHeight() * ((1f - propHeightToWidthRatio) * .5f)), texture.getWidth(), (int)(texture.getHeight() * propHeightToWidthRatio));
        }
    }

    public int getId() {
        return id;
    }

    public String getImageName() {
        return imageName;
    }

    public void render(SpriteBatch batch, float appTime, Rectangle rect, float brightnessScale) {
        setFilter();
        if (isLoaded){
            if (resizeScheduled){
                // stageBounds now refers to the caller's Rectangle itself, so later changes to it
                // move the drawn image, but the crop is only recomputed after scheduleResize.
                stageBounds = rect;
                resize();
            }
            // update age for animation
            updateAge(appTime);
            // render image
            batch.setColor(1f, 1f, 1f, alpha * brightnessScale);
            batch.draw(region, stageBounds.x, stageBounds.y, stageBounds.width, stageBounds.height);
        }
    }

    public void scheduleResize(){
        resizeScheduled = true;
    }

    @Override
    public void setFilter() {
        if (!isFiltered && isLoaded){
            SmartLog.logMethod();
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            isFiltered = true;
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    @Override
    public void setLoaded(boolean loadStatus, String fileName){
        super.setLoaded(loadStatus, fileName);
        // Loading resets the region to the full texture; cropping follows only if a resize is
        // still scheduled.
        region = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
    }



}
