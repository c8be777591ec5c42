/*
 * Builds and runs a form for creating a custom room. init creates heading ribbons, three text
 * fields and three buttons with placeholder geometry, and open then lays them out as fractions of
 * currentBounds and clears the picture flags and scheduled uploads. Each frame, render draws
 * everything and swaps an image button for a preview of the uploader's texture once notifyOfPic or
 * notifyOfBgPic has set its flag. updateInput passes input to the fields and checks the title and
 * description lengths when the create button fires before sending the request through the net
 * manager. open must follow init, because it moves objects that init creates.
 */
package com.drarora.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.SubTabBase;
import com.briradex.engine.ui.element.Button;

public class NewRoomSubTab extends SubTabBase {
    /**
     * Holds the room description: it is labelled by descriptionTitle and checked under the
     * "descrip" alert in updateInput.
     */
    InputField inputField;
    Button createRoomButton;
    /**
     * Set by the notify methods and cleared by open; render uses them to choose between drawing a
     * preview and drawing the button.
     */
    boolean showSelectedPic, showSelectedBgPic;
    Button addImage;
    Button addBgImage;

    InputField inputFieldTitle, inputFieldPW;
    /**
     * These Buttons serve only as heading labels, because updateInput never calls checkInput on
     * them.
     */
    Button titleTitle, descriptionTitle, pwTitle, createRoomTitle;

    public NewRoomSubTab(EngineController engine)
    {
        super(engine);
    }

    @Override
    public void init()
    {
        super.init();
        // Every button is created at 0,0 with size 1x1 because open gives each one its real
        // bounds.
        createRoomTitle = new Button(engine,0,0,1,1,false);
        createRoomTitle.setTexture(engine.game.assetProvider.buttonRibbon);
        createRoomTitle.setColor(new Color(0f,.8f,1,1));
        createRoomTitle.setWobbleReact(true);
        createRoomTitle.setTextAlignment(Align.left);
        createRoomTitle.setLabel("Create your Room");
        createRoomTitle.setFontColor(Color.BLACK);

        createRoomButton = new Button(engine,0,0,1,1,false);
        createRoomButton.setTexture(engine.game.assetProvider.buttonShaded);
        createRoomButton.setColor(new Color(0f,.5f,.9f,1));
        createRoomButton.setWobbleReact(true);
        // Passes the raw value 1, which is libGDX's Align.center, the alignment the image buttons
        // set by name.
        createRoomButton.setTextAlignment(1);
        createRoomButton.setLabel("Create Room");
        createRoomButton.setFontColor(Color.WHITE);

        titleTitle = new Button(engine,0,0,1,1,false);
        titleTitle.setTexture(engine.game.assetProvider.buttonRibbon);
        titleTitle.setColor(new Color(0f,.8f,1,1));
        titleTitle.setWobbleReact(true);
        titleTitle.setTextAlignment(Align.left);
        titleTitle.setLabel("Title");
        titleTitle.setFontColor(Color.BLACK);

        addImage = new Button(engine,0,0,1,1,false);
        addImage.setTexture(engine.game.assetProvider.buttonShaded);
        addImage.setColor(new Color(0f,1f,.8f,1));
        addImage.setWobbleReact(true);
        addImage.setTextAlignment(Align.center);
        addImage.setLabel("Add Image");
        addImage.setFontColor(Color.BLACK);

        addBgImage = new Button(engine,0,0,1,1,false);
        addBgImage.setTexture(engine.game.assetProvider.buttonShaded);
        addBgImage.setColor(new Color(0f,1f,.8f,1));
        addBgImage.setWobbleReact(true);
        addBgImage.setTextAlignment(Align.center);
        addBgImage.setLabel("BG Image");
        addBgImage.setFontColor(Color.BLACK);

        descriptionTitle = new Button(engine,0,0,1,1,false);
        descriptionTitle.setTexture(engine.game.assetProvider.buttonRibbon);
        descriptionTitle.setColor(new Color(0f,.8f,1,1));
        descriptionTitle.setWobbleReact(true);
        descriptionTitle.setTextAlignment(Align.left);
        descriptionTitle.setLabel("Description");
        descriptionTitle.setFontColor(Color.BLACK);

        pwTitle = new Button(engine,0,0,1,1,false);
        pwTitle.setTexture(engine.game.assetProvider.buttonRibbon);
        pwTitle.setColor(new Color(0f,.8f,1,1));
        pwTitle.setWobbleReact(true);
        pwTitle.setTextAlignment(Align.left);
        pwTitle.setLabel("Password");
        pwTitle.setFontColor(Color.BLACK);

        inputField = new InputField(engine);
        inputField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        // These bounds are replaced in open, so they only matter if the field is drawn before the
        // tab has been opened.
        inputField.set(engine.width*.1f,engine.height*.56f,engine.width*.5f,engine.mindim*.14f);
        inputField.setPlaceholderContent("");
        inputField.setMaxChars(244);
        inputField.setNormalFontColor(new Color(.1f,.1f,.1f,1));
        inputField.setPlaceholderFontColor(new Color(.9f,.9f,.9f,.4f));
        inputField.setBackgroundColor(new Color(1.f,1.f,1.f,1));

        inputFieldTitle = new InputField(engine);
        inputFieldTitle.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        inputFieldTitle.set(engine.width*.1f,engine.height*.56f,engine.width*.5f,engine.mindim*.14f);
        // The title and description placeholders are empty, so their faint placeholder colour has
        // no text to show.
        inputFieldTitle.setPlaceholderContent("");
        inputFieldTitle.setMaxChars(244);
        inputFieldTitle.setNormalFontColor(new Color(.1f,.1f,.1f,1));
        inputFieldTitle.setPlaceholderFontColor(new Color(.9f,.9f,.9f,.4f));
        inputFieldTitle.setBackgroundColor(new Color(1.f,1.f,1.f,1));

        inputFieldPW = new InputField(engine);
        inputFieldPW.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        inputFieldPW.set(engine.width*.1f,engine.height*.56f,engine.width*.5f,engine.mindim*.14f);
        // Only the password field shows placeholder text, in a darker and more opaque grey so it
        // stays readable on the white background.
        inputFieldPW.setPlaceholderContent("(optional)");
        inputFieldPW.setMaxChars(244);
        inputFieldPW.setNormalFontColor(new Color(.1f,.1f,.1f,1));
        inputFieldPW.setPlaceholderFontColor(new Color(.5f,.5f,.5f,.8f));
        inputFieldPW.setBackgroundColor(new Color(1.f,1.f,1.f,1));
    }

    @Override
    public void loadContents()
    {
        super.loadContents();
    }

    /**
     * Once set, the background preview stays until the next open clears the flag.
     */
    public void notifyOfBgPic()
    {
        showSelectedBgPic = true;
    }

    public void notifyOfPic()
    {
        showSelectedPic = true;
    }

    @Override
    public void open(boolean animated, Rectangle r)
    {
        super.open(animated, r);

        // Cleared on each opening so previews from an earlier session do not appear on an empty
        // form.
        showSelectedPic = false;
        showSelectedBgPic = false;


        // With currentBounds at 0,0 sized 1000x1000, the description field covers y 480 to 660,
        // the title field 740 to 820 and the password field 170 to 250, each spanning x 50 to 950.
        inputField.set(currentBounds.x+.05f*currentBounds.width,currentBounds.y+.48f*currentBounds.height,.9f*currentBounds.width,.18f*currentBounds.height);
        inputFieldTitle.set(currentBounds.x+.05f*currentBounds.width,currentBounds.y+.74f*currentBounds.height,.9f*currentBounds.width,.08f*currentBounds.height);
        inputFieldPW.set(currentBounds.x+.05f*currentBounds.width,currentBounds.y+.17f*currentBounds.height,.9f*currentBounds.width,.08f*currentBounds.height);

        // The headings sit directly on their fields. For a 1000-high box, titleTitle's 820 to 860
        // rests on the title field's top edge at 820, and pwTitle's 250 to 290 rests on the
        // password field's top edge at 250.
        titleTitle.set(currentBounds.x+.0f*currentBounds.width,currentBounds.y+.82f*currentBounds.height,.34f*currentBounds.width,.04f*currentBounds.height,false);
        descriptionTitle.set(currentBounds.x+.0f*currentBounds.width,currentBounds.y+.66f*currentBounds.height,.34f*currentBounds.width,.04f*currentBounds.height,false);
        pwTitle.set(currentBounds.x+.0f*currentBounds.width,currentBounds.y+.25f*currentBounds.height,.34f*currentBounds.width,.04f*currentBounds.height,false);

        // Both image buttons share the row at .34 of the height, between the description field and
        // the password heading, at x fractions .25 and .55.
        addImage.set(currentBounds.x+.25f*currentBounds.width,currentBounds.y+.34f*currentBounds.height,.2f*currentBounds.width,.07f*currentBounds.height,false);
        addBgImage.set(currentBounds.x+.55f*currentBounds.width,currentBounds.y+.34f*currentBounds.height,.2f*currentBounds.width,.07f*currentBounds.height,false);

        createRoomTitle.set(currentBounds.x+.0f*currentBounds.width,currentBounds.y+.88f*currentBounds.height,.44f*currentBounds.width,.06f*currentBounds.height,false);
        createRoomButton.set(currentBounds.x+.25f*currentBounds.width,currentBounds.y+.04f*currentBounds.height,.5f*currentBounds.width,.08f*currentBounds.height,false);

        // Along with the flag reset above, this means any scheduled main or background upload also
        // starts cleared on each opening.
        engine.assetUploader.setCustomRoomMainPicUploadScheduled(false);
        engine.assetUploader.setCustomRoomBgPicUploadScheduled(false);
    }

    @Override
    public void render(SpriteBatch batch, float delta, float transitionAmt)
    {
        // Headings use the small font scale; the page title uses medium and the create button
        // extra large.
        titleTitle.render(batch, delta);
        titleTitle.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.assets.fontScaleSmall,transitionAmt,delta);

        descriptionTitle.render(batch, delta);
        descriptionTitle.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.assets.fontScaleSmall,transitionAmt,delta);

        pwTitle.render(batch, delta);
        pwTitle.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.assets.fontScaleSmall,transitionAmt,delta);

        createRoomTitle.render(batch, delta);
        createRoomTitle.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.assets.fontScaleMedium,transitionAmt,delta);

        createRoomButton.render(batch, delta);
        createRoomButton.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.assets.fontScaleXLarge,transitionAmt,delta);

        inputField.render(batch,engine.game.assetProvider.fontInput,delta);
        inputFieldTitle.render(batch,engine.game.assetProvider.fontInput,delta);
        inputFieldPW.render(batch,engine.game.assetProvider.fontInput,delta);

        // a selected picture replaces its button with a preview
        if(showSelectedPic)
        {
            // Resets the batch tint to opaque white so the preview texture keeps its own colours
            // instead of a tint left by an earlier draw.
            batch.setColor(1,1,1,1);
            Texture tx = engine.assetUploader.getDestPicTexture();
            // The preview is 1.3 times as wide and 1.4 times as tall as the button and starts 0.2
            // heights lower. A 200x70 button at x 250, y 340 gives a preview from 250,326 to
            // 510,424. The hidden button still takes clicks in updateInput.
            batch.draw(tx,addImage.bounds.x,addImage.bounds.y-addImage.bounds.height*.2f,addImage.bounds.width*1.3f,addImage.bounds.height*1.4f);
        }
        else {
            addImage.render(batch,delta);
            addImage.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.assets.fontScaleSmall,transitionAmt,delta);
        }

        if(showSelectedBgPic)
        {
            batch.setColor(1,1,1,1);
            Texture tx = engine.assetUploader.getDestPicSecondaryTexture();
            batch.draw(tx,addBgImage.bounds.x,addBgImage.bounds.y-addBgImage.bounds.height*.2f,addBgImage.bounds.width*1.3f,addBgImage.bounds.height*1.4f);
        }
        else {
            addBgImage.render(batch,delta);
            addBgImage.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.assets.fontScaleSmall,transitionAmt,delta);
        }
    }

    @Override
    public void updateInput(float delta)
    {
        // Each field receives whether an earlier field already took the input, and the OR keeps
        // that true once any field has claimed it. The password field's result is dropped because
        // nothing after it reads the value.
        boolean intercepted = false;
        intercepted = inputField.updateInput(delta,intercepted);
        intercepted = inputFieldTitle.updateInput(delta,intercepted) || intercepted;
        inputFieldPW.updateInput(delta,intercepted);

        if(createRoomButton.checkInput())
        {
            boolean create = true;

            // Both checks always run, so a short title and a short description each raise their
            // own alert. A two-character title such as "ab" blocks creation, and the password has
            // no check at all.
            if(inputFieldTitle.getContent().length() < 3)
            {
                engine.alertManager.alert("title length must be at least 3");
                create = false;
            }

            if(inputField.getContent().length() < 3)
            {
                engine.alertManager.alert("descrip length must be at least 3");
                create = false;
            }

            if(create) {
                engine.alertManager.alert("creating room request...");
                // Sends the arguments in the order title, description, password, so an empty
                // password is passed along unchanged.
                engine.netManager.sendCreateRoomRequest(inputFieldTitle.getContent(), inputField.getContent(),inputFieldPW.getContent());
                engine.game.onCreateCustomRoomSubmit();
            }
        }

        if(addImage.checkInput())
        {
            // Neither image button picks a picture here. Each only passes its photo type to
            // checkUploadRights.
            engine.netManager.checkUploadRights(AssetCacher.PhotoType.CUSTOM_ROOM_MAIN);
        }

        if(addBgImage.checkInput())
        {
            engine.netManager.checkUploadRights(AssetCacher.PhotoType.CUSTOM_ROOM_BG);
        }
    }


}
