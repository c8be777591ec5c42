/*
 * Lays out a horizontal strip of displays for the featured shop machines and lets the user drag it
 * sideways, opening a machine when its button is pressed without a drag. updateShopMachineList and
 * setBounds only raise a flag, and the next render does the layout in doUpdateSizing. That layout
 * retries each frame until some machine image has loaded, and nothing is drawn meanwhile.
 * updateInput follows a touch that starts inside bounds and turns it into a swipe once it moves
 * far enough, and updateSwipe then repositions the displays.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.ShopMachine;

import java.util.ArrayList;
import java.util.List;

public class MachineSwiper {

    EngineController engine;

    Rectangle bounds;

    List<ShopMachine> representedMachines;
    List<MachineDisplay> shopMachinesDisplays;


    float paddingX;
    float swipeMax;
    float swipingSwipeOffsetX;
    /**
     * Both offsets are zero or negative: baseSwipeOffsetX holds committed swipes and
     * swipingSwipeOffsetX the live drag, and updateSwipe keeps their sum between -swipeMax and 0.
     */
    float baseSwipeOffsetX;

    boolean sizingUpdateScheduled;

    boolean touchDownInBounds;
    boolean watchingTouchForSwipe;
    boolean isSwiping;
    float touchDownX;
    float touchDownY;
    float touchX;
    float touchY;
    float touchDifX;


    // debug
    boolean forceThreeAndHalf;




    public MachineSwiper(EngineController engine){
        this.engine = engine;
        representedMachines = new ArrayList<>();
        shopMachinesDisplays = new ArrayList<>();
        bounds = new Rectangle(0, 0, 1, 1);
    }


    /**
     * All displays are sized from the first machine whose image has loaded, so every display gets
     * that one width-over-height ratio.
     */
    private void doUpdateSizing(){

        ShopMachine referenceMachine = null;
        for(MachineDisplay md : shopMachinesDisplays){
            if(md.shopMachine.shopMachineImage.isLoaded){
                referenceMachine = md.shopMachine;
                break;
            }
        }

        // Returning here leaves sizingUpdateScheduled true, so render tries again next frame.
        if(shopMachinesDisplays.size() < 1){
            return;
        }

        if(referenceMachine == null){
            return;
        }


        float smWoH = referenceMachine.shopMachineImage.getWidthOverHeight();
        sizingUpdateScheduled = false;

        paddingX = 0;
        swipeMax = 0; // accumulates machine widths in loop

        float heightPercent = 0.88f;

        float tempW;
        float tempH = bounds.height * heightPercent;
        tempW = tempH * smWoH;
        float paddingXPercent = 0.05f;
        paddingX = (tempW * paddingXPercent);

        tempW = tempW + paddingX;

        // fractional part of how many machines fit across; left as is outside the 1..5 range
        float gridX = bounds.width / tempW;
        float carryOver = gridX;
        if(gridX > 1 && gridX < 2){
            carryOver = gridX - 1f;
        } else if (gridX > 2 && gridX < 3){
            carryOver = gridX - 2f;
        } else if (gridX > 3 && gridX < 4){
            carryOver = gridX - 3f;
        } else if (gridX > 4 && gridX < 5){
            carryOver = gridX - 4f;
        }

        // With a fraction under 0.2 the machines shrink and padding tightens; over 0.8 they grow
        // with wider padding; otherwise the 0.88 and 0.05 defaults stay.
        float paddingThreshold = 0.2f;

        if(carryOver < paddingThreshold){
            heightPercent = 0.85f;
            paddingXPercent = 0.02f;
        } else if(carryOver > (1f - paddingThreshold)){
            heightPercent = 0.91f;
            paddingXPercent = 0.09f;
        }

        float mW;
        float mH;

        float tempX = 0;
        for(MachineDisplay md : shopMachinesDisplays){

            mH = bounds.height * heightPercent;
            mW = mH * smWoH;

            SmartLog.log("ShopOverview MachineDisplay mW, mH, mWoH: "+mW+", "+mH+", "+md.shopMachine.shopMachineImage.getWidthOverHeight());

            paddingX = (mW * paddingXPercent);

            float leftOverH = bounds.height - mH;

            // Each display is centred vertically, with half its padding on the left, while tempX
            // walks along the strip from bounds.x.
            md.setBounds(tempX + (paddingX*0.5f) + bounds.x, bounds.y + (leftOverH*0.5f), mW, mH);

            tempX += mW + paddingX;

            swipeMax += mW + paddingX;
        }

        // swipeMax becomes how far the strip overhangs the right edge plus 2% of engine.mindim,
        // floored at zero. Example: strip 800, bounds 600 and mindim 500 give 210.
        swipeMax -= bounds.width;
        swipeMax = Math.max(0f, swipeMax + engine.mindim * 0.02f);
    }


    /**
     * Only x positions change here, so widths and paddingX come from the last doUpdateSizing.
     */
    private void updateSwipe(){
        float tempSwipeOffsetX = touchDifX;
        swipingSwipeOffsetX = tempSwipeOffsetX;

        // prevent over swiping at beginning
        if(swipingSwipeOffsetX + baseSwipeOffsetX > 0){
            swipingSwipeOffsetX = 0 - baseSwipeOffsetX;
        }

        // prevent over swiping at end
        if( (swipingSwipeOffsetX + baseSwipeOffsetX) < (-1f * swipeMax)) {
            swipingSwipeOffsetX = (-1f * swipeMax) - baseSwipeOffsetX;
        }

        // Example: base -100 with a drag of +150 would give +50, so the drag is cut to +100 and
        // the strip rests at 0.
        float tempX = swipingSwipeOffsetX + baseSwipeOffsetX;
        for(MachineDisplay md : shopMachinesDisplays){
            md.setX(bounds.x + (paddingX*0.5f) + tempX);
            tempX += md.bounds.width + paddingX;
        }
    }


    public void render(SpriteBatch batch, float delta){

        if(sizingUpdateScheduled){
            doUpdateSizing();
        }

        // Checked again because doUpdateSizing can return without clearing the flag, in which case
        // nothing is drawn this frame.
        if(!sizingUpdateScheduled){
            for(MachineDisplay display : shopMachinesDisplays){
                display.render(batch, delta);
            }
        }
    }


    public void setBounds(Rectangle b){
        bounds.set(b.x, b.y, b.width, b.height);

        // Both offsets reset, so the strip returns to its start; the layout itself waits for the
        // next render.
        swipingSwipeOffsetX = 0;
        baseSwipeOffsetX = 0;

        updateSizing();
    }

    public void updateInput(float delta){

        // debug toggle
        if(Gdx.input.isKeyJustPressed(Input.Keys.T)){
            if(forceThreeAndHalf){
                forceThreeAndHalf = false;
            } else {
                forceThreeAndHalf = true;
            }
        }


        boolean handled = false;

        if(Gdx.input.justTouched()){

            touchDownX = Gdx.input.getX();
            // Input y counts from the top, so it is flipped against engine.height before the
            // bounds test.
            touchDownY = engine.height - Gdx.input.getY();

            if(bounds.contains(touchDownX, touchDownY)){
                touchDownInBounds = true;
                watchingTouchForSwipe = true;
            }

        } else if(Gdx.input.isTouched()) {

            if(watchingTouchForSwipe){
                touchX = Gdx.input.getX();
                touchY = engine.height - Gdx.input.getY();

                touchDifX = touchX - touchDownX;

                if(!isSwiping){
                    // A drag becomes a swipe once it moves more than 0.1 cm horizontally either
                    // way, and it stays one until release.
                    if(touchDifX > 0.1f * engine.centimeterInPixels || touchDifX < -0.1f * engine.centimeterInPixels){
                        isSwiping = true;
                    }
                }

                if(isSwiping){
                    handled = true;
                    updateSwipe();
                }

            }

        } else {

            // On release the drag is committed. handled is true only after a real swipe, so a
            // plain tap still reaches the buttons below.
            if(watchingTouchForSwipe || isSwiping){
                handled = isSwiping;
                // commit the swipe offset to the base offset
                baseSwipeOffsetX += swipingSwipeOffsetX;
                swipingSwipeOffsetX = 0;
            }
            watchingTouchForSwipe = false;
            isSwiping = false;
        }

        if(!handled){
            for(MachineDisplay md : shopMachinesDisplays){
                if( md.button.checkInput() ){
                    engine.storeManager.setFocusShopMachine(md.shopMachine);

                    // ensure we have the icon and any other info set
                    if(md.shopMachine.shopMachineBg == null){
                        engine.netManager.getShopMachineGiftAndAssetInfo(md.shopMachine);
                    }


                    engine.game.openFragment(EngineController.FragmentStateType.SHOP_OPEN_MACHINE, false);
                }
            }
        } else {
            // After a swipe every button is released, so the drag does not open a machine.
            for(MachineDisplay md : shopMachinesDisplays){
                md.button.depressed = false;
            }
        }


    }


    /**
     * Adds one display for each featured machine not yet in representedMachines, and each addition
     * schedules a re-layout; this class never removes displays.
     */
    public void updateShopMachineList(){
        for(ShopMachine machine : engine.storeManager.getFeaturedShopMachines()){
            if(!representedMachines.contains(machine)){

                MachineDisplay md = new MachineDisplay(engine);
                md.setMachine(machine);

                if(!shopMachinesDisplays.contains(md)){
                    shopMachinesDisplays.add(md);
                }

                representedMachines.add(machine);

                updateSizing();
            }
        }
    }

    public void updateSizing(){
        sizingUpdateScheduled = true;
    }
}
