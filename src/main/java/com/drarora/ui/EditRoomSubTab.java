/*
 * Builds and runs a sub-tab for editing an existing room group: title, description and password
 * inputs, buttons to change the main and background pictures, and a save button. init creates
 * every widget with placeholder geometry, and open then places them as fractions of currentBounds,
 * clears both picture flags and unschedules both custom room picture uploads. populateFields
 * stores the RoomGroupCG, fills the title and description fields from it and asks the network
 * manager for its background image list. render draws the labels and fields, and for each picture
 * button it draws either the button or the picture chosen for it. updateInput passes focus through
 * the three fields in order, checks the text lengths when save is pressed, and opens the
 * background sub-tab for the stored room group.
 */
package com.drarora.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.ui.base.SubTabBase;
import com.briradex.engine.ui.element.Button;

public class EditRoomSubTab extends SubTabBase {

    Button createRoomTitle;
    /**
     * Set only by populateFields and passed unchanged to the background sub-tab transition, so it
     * is null if populateFields has not been called since construction.
     */
    RoomGroupCG roomGroupCG;

    Button titleTitle;
    Button pwTitle;
    Button descriptionTitle;

    Button createRoomButton;
    Button addImage;
    Button addBgImage;

    InputField inputField;
    InputField inputFieldTitle;
    InputField inputFieldPW;

    /**
     * While true, render draws the picked picture texture in place of the matching button; the
     * notify methods set these, and open clears them.
     */
    boolean showSelectedPic = false;
    boolean showSelectedBgPic = false;



    public EditRoomSubTab(EngineController engine) {
        super(engine);

    }

    @Override
    public void init() {
        super.init();
        // Every button starts with a placeholder 0,0,1,1 rectangle; open replaces it with a
        // position and size taken from currentBounds.
        createRoomTitle = new Button(engine,0f,0f,1f,1f,false);
        createRoomTitle.setTexture(engine.game.assetProvider.buttonRibbon);
        createRoomTitle.setColor(new Color(0f,0.8f,1.0f,1.0f));
        createRoomTitle.setWobbleReact(true);
        createRoomTitle.setTextAlignment(Align.left);
        createRoomTitle.setLabel("Edit Room");
        createRoomTitle.setFontColor(Color.BLACK);


        createRoomButton = new Button(engine,0f,0f,1f,1f,false);
        createRoomButton.setTexture(engine.game.assetProvider.buttonShaded);
        createRoomButton.setColor(new Color(0f,0.5f,0.9f,1.0f));
        createRoomButton.setWobbleReact(true);
        createRoomButton.setTextAlignment(Align.center);
        createRoomButton.setLabel("Save Edit");
        createRoomButton.setFontColor(Color.WHITE);

        titleTitle = new Button(engine,0f,0f,1f,1f,false);
        titleTitle.setTexture(engine.game.assetProvider.buttonRibbon);
        titleTitle.setColor(new Color(0f,0.8f,1.0f,1.0f));
        titleTitle.setWobbleReact(true);
        titleTitle.setTextAlignment(Align.left);
        titleTitle.setLabel("Title");
        titleTitle.setFontColor(Color.BLACK);

        addImage = new Button(engine,0f,0f,1f,1f,false);
        addImage.setTexture(engine.game.assetProvider.buttonShaded);
        addImage.setColor(new Color(0f,1f,0.8f,1.0f));
        addImage.setWobbleReact(true);
        addImage.setTextAlignment(Align.center);
        addImage.setLabel("Change Image");
        addImage.setFontColor(Color.BLACK);

        addBgImage = new Button(engine,0f,0f,1f,1f,false);
        addBgImage.setTexture(engine.game.assetProvider.buttonShaded);
        addBgImage.setColor(new Color(0f,1f,0.8f,1.0f));
        addBgImage.setWobbleReact(true);
        addBgImage.setTextAlignment(Align.center);
        addBgImage.setLabel("Add BG Image");
        addBgImage.setFontColor(Color.BLACK);

        descriptionTitle = new Button(engine,0f,0f,1f,1f,false);
        descriptionTitle.setTexture(engine.game.assetProvider.buttonRibbon);
        descriptionTitle.setColor(new Color(0f,0.8f,1.0f,1.0f));
        descriptionTitle.setWobbleReact(true);
        descriptionTitle.setTextAlignment(Align.left);
        descriptionTitle.setLabel("Description");
        descriptionTitle.setFontColor(Color.BLACK);

        pwTitle = new Button(engine,0f,0f,1f,1f,false);
        pwTitle.setTexture(engine.game.assetProvider.buttonRibbon);
        pwTitle.setColor(new Color(0f,0.8f,1.0f,1.0f));
        pwTitle.setWobbleReact(true);
        pwTitle.setTextAlignment(Align.left);
        pwTitle.setLabel("Password");
        pwTitle.setFontColor(Color.BLACK);

        inputField = new InputField(engine);
        inputField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        // This screen-relative rectangle holds only until open, which re-places all three input
        // fields inside the tab's bounds.
        inputField.set(engine.width*0.1f,engine.height*0.56f,engine.width*0.5f,engine.mindim*0.14f);
        inputField.setPlaceholderContent("");
        inputField.setMaxChars(244);

        inputField.setNormalFontColor(new Color(0.1f,0.1f,0.1f,1f));
        inputField.setPlaceholderFontColor(new Color(0.9f,0.9f,0.9f,0.4f));
        inputField.setBackgroundColor(new Color(1f,1f,1f,1f));

        inputFieldTitle = new InputField(engine);
        inputFieldTitle.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        inputFieldTitle.set(engine.width*0.1f,engine.height*0.56f,engine.width*0.5f,engine.mindim*0.14f);
        inputFieldTitle.setPlaceholderContent("");
        inputFieldTitle.setMaxChars(244);

        inputFieldTitle.setNormalFontColor(new Color(0.1f,0.1f,0.1f,1f));
        inputFieldTitle.setPlaceholderFontColor(new Color(0.9f,0.9f,0.9f,0.4f));
        inputFieldTitle.setBackgroundColor(new Color(1f,1f,1f,1f));

        inputFieldPW = new InputField(engine);
        inputFieldPW.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        inputFieldPW.set(engine.width*0.1f,engine.height*0.56f,engine.width*0.5f,engine.mindim*0.14f);
        // Unlike the other two fields, the password field shows a hint, with a darker and more
        // opaque placeholder colour so the hint stays readable on the white background.
        inputFieldPW.setPlaceholderContent("(optional)");
        inputFieldPW.setMaxChars(244);

        inputFieldPW.setNormalFontColor(new Color(0.1f,0.1f,0.1f,1f));
        inputFieldPW.setPlaceholderFontColor(new Color(0.5f,0.5f,0.5f,0.8f));
        inputFieldPW.setBackgroundColor(new Color(1f,1f,1f,1f));



    }

    @Override
    public void loadContents() {
        super.loadContents();
    }

    /**
     * Once set, the flag stays true until the next open, so the picked picture keeps replacing its
     * button for the rest of this session.
     */
    public void notifyOfBgPic(){
        showSelectedBgPic = true;
    }

    public void notifyOfPic(){
        showSelectedPic = true;
    }


    @Override
    public void open(boolean expand, Rectangle origin) {
        super.open(expand, origin);
        // Cleared on every open so a picture picked in an earlier session is not shown over the
        // buttons.
        showSelectedPic = false;
        showSelectedBgPic = false;

        // Positions are fractions of currentBounds, and each field's top edge meets its label's
        // bottom edge. For bounds at y 0 with height 1000: title field 740 to 820 with its label
        // 820 to 860, description field 480 to 660 with its label 660 to 700, password field 170
        // to 250 with its label 250 to 290. The picture buttons sit at 340 to 410, the heading at
        // 880 to 940 and save at 40 to 120.
        inputField.set(currentBounds.x + 0.05f*currentBounds.width,currentBounds.y + 0.48f*currentBounds.height,currentBounds.width*0.9f,currentBounds.height*0.18f);
        inputFieldTitle.set(currentBounds.x + 0.05f*currentBounds.width,currentBounds.y + 0.74f*currentBounds.height,currentBounds.width*0.9f,currentBounds.height*0.08f);
        inputFieldPW.set(currentBounds.x + 0.05f*currentBounds.width,currentBounds.y + 0.17f*currentBounds.height,currentBounds.width*0.9f,currentBounds.height*0.08f);

        titleTitle.set(currentBounds.x + 0f*currentBounds.width,currentBounds.y + 0.82f*currentBounds.height,currentBounds.width*0.34f,currentBounds.height*0.04f,false);
        descriptionTitle.set(currentBounds.x + 0f*currentBounds.width,currentBounds.y + 0.66f*currentBounds.height,currentBounds.width*0.34f,currentBounds.height*0.04f,false);
        pwTitle.set(currentBounds.x + 0f*currentBounds.width,currentBounds.y + 0.25f*currentBounds.height,currentBounds.width*0.34f,currentBounds.height*0.04f,false);
        addImage.set(currentBounds.x + 0.25f*currentBounds.width,currentBounds.y + 0.34f*currentBounds.height,currentBounds.width*0.2f,currentBounds.height*0.07f,false);
        addBgImage.set(currentBounds.x + 0.55f*currentBounds.width,currentBounds.y + 0.34f*currentBounds.height,currentBounds.width*0.2f,currentBounds.height*0.07f,false);
        createRoomTitle.set(currentBounds.x + 0.0f*currentBounds.width,currentBounds.y + 0.88f*currentBounds.height,currentBounds.width*0.44f,currentBounds.height*0.06f,false);
        createRoomButton.set(currentBounds.x + 0.25f*currentBounds.width,currentBounds.y + 0.04f*currentBounds.height,currentBounds.width*0.5f,currentBounds.height*0.08f,false);

        // Both scheduled-upload flags on the asset uploader are reset on each open, together with
        // the display flags above.
        engine.assetUploader.setCustomRoomMainPicUploadScheduled(false);
        engine.assetUploader.setCustomRoomBgPicUploadScheduled(false);



    }

    /**
     * Only the title and description are filled from the room group; the password field keeps
     * whatever it held before. The background image list request goes to the network manager, and
     * its result is not read in this method.
     */
    public void populateFields(RoomGroupCG roomGroupCG){
        this.roomGroupCG = roomGroupCG;
        inputFieldTitle.setContent(roomGroupCG.getName());
        inputField.setContent(roomGroupCG.description);
        engine.netManager.requestRoomBgImageList(roomGroupCG);
    }

    @Override
    public void render(SpriteBatch batch, float dt, float fade) {

        titleTitle.render(batch,dt);
        titleTitle.renderTextLabel(batch, engine.game.assetProvider.fontMain,engine.assets.fontScaleSmall,fade,dt);
        descriptionTitle.render(batch,dt);
        descriptionTitle.renderTextLabel(batch, engine.game.assetProvider.fontMain,engine.assets.fontScaleSmall,fade,dt);
        pwTitle.render(batch,dt);
        pwTitle.renderTextLabel(batch, engine.game.assetProvider.fontMain,engine.assets.fontScaleSmall,fade,dt);
        createRoomTitle.render(batch,dt);
        createRoomTitle.renderTextLabel(batch, engine.game.assetProvider.fontMain,engine.assets.fontScaleMedium,fade,dt);
        createRoomButton.render(batch,dt);
        createRoomButton.renderTextLabel(batch, engine.game.assetProvider.fontMain,engine.assets.fontScaleXLarge,fade,dt);

        inputField.render(batch,engine.game.assetProvider.fontInput,dt);
        inputFieldTitle.render(batch,engine.game.assetProvider.fontInput,dt);
        inputFieldPW.render(batch,engine.game.assetProvider.fontInput,dt);

        // The white batch colour keeps earlier tints off the picture. The picture is 1.3 times the
        // button's width and 1.4 times its height, shifted down by 0.2 heights. For a button at y
        // 340 with height 70, it spans y 326 to 424, so it overhangs the button by 14 below and 14
        // above.
        if(showSelectedPic) {
            batch.setColor(1f,1f,1f,1f);
            batch.draw(engine.assetUploader.getDestPicTexture(), addImage.bounds.x, addImage.bounds.y - 0.2f*addImage.bounds.height, addImage.bounds.width*1.3f, addImage.bounds.height*1.4f);
        }else {
            addImage.render(batch, dt);
            addImage.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.assets.fontScaleSmall, fade, dt);
        }

        if(showSelectedBgPic) {
            batch.setColor(1f,1f,1f,1f);
            batch.draw(engine.assetUploader.getDestPicSecondaryTexture(), addBgImage.bounds.x, addBgImage.bounds.y - 0.2f*addBgImage.bounds.height, addBgImage.bounds.width*1.3f, addBgImage.bounds.height*1.4f);
        }else {
            addBgImage.render(batch, dt);
            addBgImage.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.assets.fontScaleSmall, fade, dt);
        }
    }

    @Override
    public void updateInput(float dt) {



        // Each field is told whether an earlier field has already claimed focus. The OR keeps the
        // flag true once any field returns true, and the password field's return value is not
        // needed because no field follows it.
        boolean fieldHasFocus = false;
        fieldHasFocus = inputField.updateInput(dt,fieldHasFocus);
        fieldHasFocus = inputFieldTitle.updateInput(dt,fieldHasFocus) || fieldHasFocus;
        inputFieldPW.updateInput(dt,fieldHasFocus);


        // Save checks both lengths before submitting. A title under 3 characters raises its own
        // alert and blocks submission. The description check alerts independently, and submission
        // happens only in its else branch when the title was also valid. Example: title "ab" and
        // description "hello" gives one title alert and no submit; title "ab" and description "x"
        // gives both alerts.
        if(createRoomButton.checkInput()) {
            boolean createItemValid = true;

            if(inputFieldTitle.getContent().length()<3){
                engine.alertManager.alert("title length must be at least 3");
                createItemValid = false;
            }

            if(inputField.getContent().length()<3){
                engine.alertManager.alert("descrip length must be at least 3");
            }else{
                if(createItemValid) {
                    engine.alertManager.alert("Room edit requested");
                    // Submission goes through the game object's create-room handler; neither the
                    // password field nor roomGroupCG is passed to it here.
                    engine.game.onCreateCustomRoomSubmit();
                }
            }
        }
        addImage.checkInput();
        // The stored roomGroupCG is handed over so the background sub-tab works on the same room
        // group whose fields populateFields filled.
        if(addBgImage.checkInput()) {
            engine.game.transitionToEditRoomBgSubtab(roomGroupCG);
        }

    }
}
