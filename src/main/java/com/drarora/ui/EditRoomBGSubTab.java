/*
 * Shows the header for a room's background images: a large ribbon, a smaller "Title" ribbon and an
 * "Add" button. init builds the three buttons, and open sizes them as fractions of currentBounds
 * and clears the selection flags and upload schedules. render draws each button with its label,
 * and updateInput polls the Add button. notifyOfPic and notifyOfBgPic only set flags, which the
 * next open clears again.
 */
package com.drarora.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.ui.base.SubTabBase;
import com.briradex.engine.ui.element.Button;

/**
 * Sub tab for the background images of a room.
 */
public class EditRoomBGSubTab extends SubTabBase {

    /**
     * Small ribbon label placed just below createRoomTitle.
     */
    Button titleTitle;

    Button createRoomTitle;
    Button createRoomButton;

    /**
     * Set by notifyOfPic and notifyOfBgPic, and reset to false on every open.
     */
    boolean showSelectedPic;
    boolean showSelectedBgPic;

    /**
     * @param engine EngineController reference.
     */
    public EditRoomBGSubTab(EngineController engine) {
        super(engine);
    }



    @Override
    public void init() {
        super.init();



        createRoomTitle = new Button(engine, 0f, 0f, 1f, 1f, false);
        createRoomTitle.setTexture(engine.game.assetProvider.buttonRibbon);
        createRoomTitle.setColor(new Color(0f, 0.8f, 1.0f, 1f));
        createRoomTitle.setWobbleReact(true);
        createRoomTitle.setTextAlignment(8);
        createRoomTitle.setLabel("Room BG Images");
        createRoomTitle.setFontColor(Color.BLACK);

        createRoomButton = new Button(engine, 0f, 0f, 1f, 1f, false);
        createRoomButton.setTexture(engine.game.assetProvider.buttonShaded);
        createRoomButton.setColor(new Color(0f,0.5f,0.9f,1f));
        createRoomButton.setWobbleReact(true);
        createRoomButton.setTextAlignment(1);
        createRoomButton.setLabel("Add");
        createRoomButton.setFontColor(Color.WHITE);

        titleTitle = new Button(engine, 0f, 0f, 1f, 1f, false);
        titleTitle.setTexture(engine.game.assetProvider.buttonRibbon);
        titleTitle.setColor(new Color(0f, 0.8f, 1.0f, 1f));
        titleTitle.setWobbleReact(true);
        titleTitle.setTextAlignment(8);
        titleTitle.setLabel("Title");
        titleTitle.setFontColor(Color.BLACK);
    }

    @Override
    public void loadContents() {
        super.loadContents();
    }

    public void populateFields(RoomGroupCG roomGroup) {}

    public void notifyOfBgPic() {
        showSelectedBgPic = true;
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

        // titleTitle sits at 0.82 of the height, just under createRoomTitle at 0.88; with height
        // 1000 it spans y+820 to y+860, below the ribbon starting at y+880, so the two do not
        // overlap.
        titleTitle.set(
                currentBounds.x + currentBounds.width * 0f,
                currentBounds.y + currentBounds.height * 0.82f,
                currentBounds.width * 0.34f,
                currentBounds.height * 0.04f,
                false);
        createRoomTitle.set(
                currentBounds.x + currentBounds.width * 0f,
                currentBounds.y + currentBounds.height * 0.88f,
                currentBounds.width * 0.44f,
                currentBounds.height * 0.06f,
                false);
        // Horizontally centred: the left edge at 0.25 and a width of 0.5 leave 0.25 of the bounds
        // on each side.
        createRoomButton.set(
                currentBounds.x + currentBounds.width * 0.25f,
                currentBounds.y + currentBounds.height * 0.04f,
                currentBounds.width * 0.5f,
                currentBounds.height * 0.08f,
                false);

        // Clears any pending main and background upload schedules each time the tab opens.
        engine.assetUploader.setCustomRoomMainPicUploadScheduled(false);
        engine.assetUploader.setCustomRoomBgPicUploadScheduled(false);
    }

    /**
     * Render the buttons in the subtab.
     * @param sb - the spritebatch used for rendering.
     * @param delta - delta with received from UI thread.
     * @param alpha - alpha used for rendering.
     */
    @Override
    public void render(SpriteBatch sb, float delta, float alpha) {

        // Drawn in the order title, ribbon, button, with each sprite before its label so the text
        // sits on top; font sizes rise from small to extra large.
        titleTitle.render(sb, delta);
        titleTitle.renderTextLabel(sb,
                engine.game.assetProvider.fontMain,
                engine.assets.fontScaleSmall,
                alpha, delta);

        createRoomTitle.render(sb, delta);
        createRoomTitle.renderTextLabel(sb,
                engine.game.assetProvider.fontMain,
                engine.assets.fontScaleMedium,
                alpha, delta);
        createRoomButton.render(sb, delta);
        createRoomButton.renderTextLabel(sb,
                engine.game.assetProvider.fontMain,
                engine.assets.fontScaleXLarge,
                alpha, delta);
    }

    /**
     * During this frame, input should be updated.
     */
    @Override
    public void updateInput(float delta) {
        // The Add button is the only element whose input this tab polls.
        createRoomButton.checkInput();
    }
}
