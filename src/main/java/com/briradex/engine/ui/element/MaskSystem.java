/*
 * Keeps an ordered list of FallApartMask4 masks addressed by list index; initMask creates them and
 * clear disposes them together. render draws every mask in one batch pass, then every mask's wisps
 * in a second pass, so the wisps are drawn after all masks. A mask that is erasing but not yet
 * erased is rendered with the batch ended, while the others draw inside the open batch.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.CapsuleCard;

import java.util.ArrayList;
import java.util.List;

public class MaskSystem {

    public EngineController engine;

    List<FallApartMask4> masks;

    public MaskSystem(EngineController engine){
        this.engine = engine;
        masks = new ArrayList<>();
    }

    public void clear(){

        if(masks == null){
            return;
        }

        for(FallApartMask4 fam : masks){
            fam.dispose();
        }
        masks.clear();
    }

    /**
     * ctr is the list index, which follows the order of initMask calls rather than the ctr handed
     * to the mask's constructor.
     */
    public void eraseMask(int ctr){
        masks.get(ctr).startErasing();
    }

    public FallApartMask4 getMask(int ctr){
        SmartLog.log("MaskSystem getMask ctr: "+ctr);

        return masks.get(ctr);
    }

    public void initMask(Rectangle bounds, int ctr){
        FallApartMask4 mask = new FallApartMask4(engine, ctr);
        mask.init(bounds.x, bounds.y, bounds.width, bounds.height);
        masks.add(mask);
    }

    public void quickEraseAllMasks(){

        for(FallApartMask4 mask : masks){
            mask.startErasingQuick();
        }

    }

    public void render(SpriteBatch batch, float delta){

        batch.begin();

        for(FallApartMask4 mask : masks){
            if(mask.erasing && !mask.isErased){
                // The batch is ended around these calls and begun again afterwards, so the loop
                // continues with an open batch and the final end stays balanced.
                batch.end();

                mask.render(batch, delta);

                mask.renderBufferRegion(batch, delta);

                batch.begin();
            } else {
                mask.renderBoringMask(batch, delta);
            }
        }
        batch.end();




        // now the wisps

        batch.begin();

        for(FallApartMask4 mask : masks){
            mask.renderWisps(batch, delta);
        }

        batch.end();



    }

    public void setMaskCard(int ctr, CapsuleCard card){
        masks.get(ctr).setMaskCard(card);
    }

    public void setMaskColor(int ctr, Color color){
        masks.get(ctr).setColor(color);
    }

    public boolean shouldRenderUnderMask(int ctr){

        if(masks.get(ctr).shouldRenderUnderneath()){
            return true;
        }

        return false;
    }
}
