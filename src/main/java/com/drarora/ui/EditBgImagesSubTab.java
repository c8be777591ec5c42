/*
 * Shows a room's background images as a grid of twelve slot buttons. The slot right after the last
 * image is used to add another picture, and pressing an image slot or the add slot sends the
 * matching delete or add request. init builds the buttons, and open places them relative to
 * currentBounds. render and updateInput walk the image list in step with the buttons each frame.
 * OnEditRoomBgListReceived supplies the image and id lists and populate supplies the room, so both
 * must have run before render and updateInput read them.
 */
package com.drarora.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.ui.base.SubTabBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.GenericCacheableImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub tab for editing the background images of a room.
 */
public class EditBgImagesSubTab extends SubTabBase {

    Button createRoomTitle;
    Button addImage;
    Button addBgImage;
    Button createRoomButton;

    /**
     * Index i of bgImages and bgImageIds describe the same image, and index i also maps to
     * bgButtons slot i.
     */
    List<GenericCacheableImage> bgImages;
    List<Integer> bgImageIds;
    /**
     * Fixed pool of twelve slot buttons created in init: slots 0 to size-1 show images and slot
     * size is the add slot.
     */
    List<Button> bgButtons;

    /**
     * Room whose images are edited; set by populate and read by notifyOfBgPic and by delete
     * requests in updateInput.
     */
    RoomGroupCG roomGroupCG;

    /**
     * Both flags are reset to false on every open; notifyOfPic sets showSelectedPic again.
     */
    boolean showSelectedPic;
    boolean showSelectedBgPic;

    /**
     * @param engine EngineController reference.
     */
    public EditBgImagesSubTab(EngineController engine) {
        super(engine);
    }



    /**
     * Both lists are replaced by reference, and their indexes are paired, since updateInput
     * deletes bgImageIds.get(i) for the image at bgImages.get(i).
     */
    public void OnEditRoomBgListReceived(List<GenericCacheableImage> bgImages, List<Integer> bgImageIds){
        this.bgImages = bgImages;
        this.bgImageIds = bgImageIds;
    }



    @Override
    public void init() {
        super.init();

        bgButtons = new ArrayList<>();
        // Twelve slots fill four rows of three in the grid that open lays out.
        for (int i = 0; i < 12; i++){
            Button b = new Button(engine,0f,0f,1f,1f,false);
            b.setIcon(engine.game.assetProvider.plus);
            // The init spacer uses 0.07 of the width as it stands at init time; open overwrites it
            // with 0.035 of the width once the bounds are set.
            b.setExtraIconSpacer(currentBounds.width * 0.07f);
            b.setTexture(engine.game.assetProvider.circle);
            b.setColor(new Color(0f,1.0f,0.8f,1f));
            b.setWobbleReact(true);
            b.setTextAlignment(1);
            b.setLabel("BG Image");
            b.setFontColor(Color.BLACK);
            bgButtons.add(b);
        }

        createRoomTitle = new Button(engine, 0f, 0f, 1f, 1f, false);
        createRoomTitle.setTexture(engine.game.assetProvider.buttonRibbon);
        createRoomTitle.setColor(new Color(0f, 0.8f, 1.0f, 1f));
        createRoomTitle.setWobbleReact(true);
        createRoomTitle.setTextAlignment(8);
        createRoomTitle.setLabel("Room BG Edit");
        createRoomTitle.setFontColor(Color.BLACK);

        createRoomButton = new Button(engine, 0f, 0f, 1f, 1f, false);
        createRoomButton.setTexture(engine.game.assetProvider.buttonShaded);
        createRoomButton.setColor(new Color(0f,0.5f,0.9f,1f));
        createRoomButton.setWobbleReact(true);
        createRoomButton.setTextAlignment(1);
        createRoomButton.setLabel("Save Edit");
        createRoomButton.setFontColor(Color.WHITE);

        addImage = new Button(engine, 0f, 0f, 1f, 1f, false);
        addImage.setTexture(engine.game.assetProvider.buttonShaded);
        addImage.setColor(new Color(0f,1.0f,0.8f,1f));
        addImage.setWobbleReact(true);
        addImage.setTextAlignment(1);
        addImage.setLabel("Change Image");
        addImage.setFontColor(Color.BLACK);

        addBgImage = new Button(engine, 0f, 0f, 1f, 1f, false);
        addBgImage.setTexture(engine.game.assetProvider.buttonShaded);
        addBgImage.setColor(new Color(0f,1.0f,0.8f,1f));
        addBgImage.setWobbleReact(true);
        addBgImage.setTextAlignment(1);
        addBgImage.setLabel("Add BG Image");
        addBgImage.setFontColor(Color.BLACK);
    }

    @Override
    public void loadContents() {
        super.loadContents();
    }

    public void populateFields(RoomGroupCG roomGroup) {}

    /**
     * Reads roomGroupCG, so populate must have been called before this.
     */
    public void notifyOfBgPic() {
        engine.assetUploader.checkCustomRoomBgLivePicUpload(roomGroupCG.getId());
    }

    public void notifyOfPic() {
        showSelectedPic = true;
    }

    /**
     * Open the SubTab and position its buttons.
     */
    @Override
    public void open(boolean animate, Rectangle destinationCoords) {
        super.open(animate, destinationCoords);

        showSelectedPic = false;
        showSelectedBgPic = false;

        // Every position is a fraction of currentBounds, which super.open has just set, so these
        // calls must follow it.
        addImage.set(
                currentBounds.x + currentBounds.width * 0.25f,
                currentBounds.y + currentBounds.height * 0.34f,
                currentBounds.width * 0.2f,
                currentBounds.height * 0.07f,
                false);
        addBgImage.set(
                currentBounds.x + currentBounds.width * 0.55f,
                currentBounds.y + currentBounds.height * 0.34f,
                currentBounds.width * 0.2f,
                currentBounds.height * 0.07f,
                false);
        createRoomTitle.set(
                currentBounds.x + currentBounds.width * 0f,
                currentBounds.y + currentBounds.height * 0.88f,
                currentBounds.width * 0.44f,
                currentBounds.height * 0.06f,
                false);
        createRoomButton.set(
                currentBounds.x + currentBounds.width * 0.25f,
                currentBounds.y + currentBounds.height * 0.04f,
                currentBounds.width * 0.5f,
                currentBounds.height * 0.08f,
                false);

        // Lay the image buttons out in a grid of three columns.
        int i = 0;
        for (Button b : bgButtons){

            // Example with width 1000: b_width 250 and b_height 160; slot i=4 is column 1, row 1,
            // so b_x = x+75+275 = x+350 and b_y = y+height-480-200 = y+height-680.
            float b_width = currentBounds.width * 0.25f;
            float b_height = b_width * 0.64f;
            float b_x = currentBounds.x + b_width * 0.3f + b_width * 1.1f * (i % 3);
            float b_y = currentBounds.y + currentBounds.height - b_height * 3f - b_height * 1.25f * (i/3);

            b.set(
                    b_x,
                    b_y,
                    b_width,
                    b_height
            );
            i++;
        }

        // Halves the init spacer fraction, now measured against the bounds of this open.
        for (Button b : bgButtons){
            b.setExtraIconSpacer(currentBounds.width * 0.035f);
        }

        // Clears any pending main and background upload schedules each time the tab opens.
        engine.assetUploader.setCustomRoomMainPicUploadScheduled(false);
        engine.assetUploader.setCustomRoomBgPicUploadScheduled(false);
    }

    public void populate(RoomGroupCG source) {
        roomGroupCG = source;
    }

    /**
     * Render the buttons in the subtab.
     * @param sb - the spritebatch used for rendering.
     * @param delta - delta with received from UI thread.
     * @param alpha - alpha used for rendering.
     */
    @Override
    public void render(SpriteBatch sb, float delta, float alpha) {

        createRoomTitle.render(sb, delta);
        createRoomTitle.renderTextLabel(sb,
                engine.game.assetProvider.fontMain,
                engine.assets.fontScaleMedium,
                alpha, delta);

        // One button per image plus one for adding a new image.
        int i = 0;
        // Draws slots 0 through bgImages.size(); with 3 images, slots 0 to 3 are drawn and the
        // loop stops at i = 4, so the add slot shows after the images.
        for (Button b : bgButtons){
            if (i + 1 > (bgImages.size() + 1)){
                break;
            }
            b.render(sb, delta);
            i++;
        }

        i = 0;
        if (bgImages != null) {
            // Each image is drawn over the button with the same index; null entries still advance
            // i, so later images keep their own slots.
            for (GenericCacheableImage img : bgImages){
                if (img != null) {
                    img.render(sb, delta,
                            bgButtons.get(i).bounds.x,
                            bgButtons.get(i).bounds.y,
                            bgButtons.get(i).bounds.width,
                            bgButtons.get(i).bounds.height,
                            alpha * 1.0f
                    );
                }
                i++;
            }

        }
    }

    /**
     * During this frame, input should be updated.
     */
    @Override
    public void updateInput(float delta) {

        // slot is the 1-based position of button i: slots 1..size hold images, slot size+1 is the
        // add slot, and anything past that ends the loop.
        int i = 0;
        for (Button b : bgButtons){
            int slot = i + 1;
            // A press on an image slot requests deletion of that image, using the id at the same
            // index and the image's name.
            if (slot <= bgImages.size() && b.checkInput() && bgImages.get(i) != null){
                engine.alertManager.alert("delete requested");
                engine.netManager.deleteRoomBgImage(roomGroupCG, bgImageIds.get(i),bgImages.get(i).getImageName());

            }
            // The button right after the last image adds a new one.
            if (slot == bgImages.size() + 1 && b.checkInput()){
                // A press on the add slot checks upload rights for an additional room background
                // before the user picks a picture.
                engine.netManager.checkUploadRights(AssetCacher.PhotoType.CUSTOM_ROOM_ADDITIONAL_BG);
                engine.alertManager.alert("select pic");
            }
            if (slot > bgImages.size() + 1){
                break;
            }
            // Setting i to slot is the same as incrementing it.
            i = slot;
        }
    }
}
