/*
 * Shows an admin screen for room groups, with two search fields, two creation fields, search,
 * create and trash buttons, and a detail pane for whatever room group admin.focusRoomGroup holds.
 * init must run before render or updateInput, because it builds every field and button those
 * methods use. Each frame, updateInput lets the four fields claim the keyboard through
 * admin.keyboardFocusGrabbed and reacts to buttons and submits only when none has it. render draws
 * the labels, fields and buttons, and hands off to renderRoomFocus when a group is focused.
 * Searches and creation are passed to AdminController and engine.actionResolver.
 */
package com.briradex.engine.admin.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.RoomGroupAdminWrapper;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.RoomGroupFeatureImage;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class RoomView {
    AdminController admin;
    EngineController engine;
    InputField findByName, findByID, createRoomName, createRoomType;
    Button trash, search, create, deleteUserYes, deleteUserNo;
    NumberFormat formatter;
    Rectangle imageBoundBox;
    List<Button> statCopyButtons;
    List<String> statCopyStringHolder;
    List<InputField> inputFields;
    public boolean deleteUserOpen;
    String thisFrameUiUsername, lastFrameUiUsername;
    boolean fieldClearScheduled;
    RoomGroupFeatureImage roomGroupFeatureImage;
    /**
     * Ids of the focused group last drawn; since an int starts at 0, a focused group whose id is 0
     * does not differ from it on the first draw and gets no feature image.
     */
    int renderingRoomId, lastRenderingRoomId;

    public RoomView(EngineController e, AdminController a) {
        engine = e;
        admin = a;
        statCopyButtons = new ArrayList<Button>();
        statCopyStringHolder = new ArrayList<String>();
    }

    /**
     * Reads the focused group straight from admin each call and returns quietly when it is null.
     * It rebuilds the feature image only when the id changes, then writes one text row per field
     * downward from yy.
     */
    private void drawRoomStats(SpriteBatch batch, float delta, float x, float y) {

        RoomGroupAdminWrapper d = admin.focusRoomGroup;
        if (d == null) {
            return;
        }

        // reload the feature image only when the focused room changes
        if (d.id != renderingRoomId) {
            lastRenderingRoomId = renderingRoomId;
            renderingRoomId = d.id;

            // The old image is dropped before a new one may be made, so a group with no usable
            // path shows no picture rather than the previous group's.
            roomGroupFeatureImage = null;

            // A path must have at least two characters; a null, empty or one-character path counts
            // as having no image.
            if (d.imagePath != null && d.imagePath.length() > 1) {
                RoomGroupFeatureImage h = new RoomGroupFeatureImage(engine);
                h.setImageName(admin.focusRoomGroup.imagePath);
                // The holder is stored in roomGroupFeatureImage right after being handed to the
                // cacher, so renderRoomFocus draws that same object whatever the loader then does
                // with it.
                engine.assetCacher.loadRoomGroupFeatureImage(admin.focusRoomGroup.imagePath, h);
                roomGroupFeatureImage = h;
            }
        }



        // This changes the scale and colour of the shared fontMain; render sets its own scale
        // again at the start of each frame.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * .73f);
        engine.game.assetProvider.fontMain.setColor(.8f, .8f, 1f, 1);
        float xx = x + engine.width * .05f;
        float yy = y + engine.height * .84f;
        // Row spacing is 1.9% of screen height; with a height of 1000 the rows sit at y+840, 821,
        // 802 and so on.
        float stepY = engine.height * .019f;
        batch.setColor(Color.WHITE);
        engine.game.assetProvider.fontMain.draw(batch, "Room Name:  " + admin.focusRoomGroup.name, xx, yy, engine.width * .55f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(batch, "Room ID:  " + admin.focusRoomGroup.id, xx, yy -= stepY, engine.width * .55f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(batch, "Description:  " + admin.focusRoomGroup.description, xx, yy -= stepY, engine.width * .55f, Align.topLeft, true);

        // The image path row drops three steps instead of one, leaving two empty rows under the
        // wrapped description. With height 1000 it moves from 802 to 745.
        engine.game.assetProvider.fontMain.draw(batch, "Image Path:  " + admin.focusRoomGroup.imagePath, xx, yy -= stepY + stepY + stepY, engine.width * .55f, Align.topLeft, true);

        engine.game.assetProvider.fontMain.draw(batch, "Room Type Name:  " + admin.focusRoomGroup.roomTypeName, xx, yy -= stepY, engine.width * .55f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(batch, "Room Type ID:  " + admin.focusRoomGroup.roomTypeId, xx, yy -= stepY, engine.width * .55f, Align.topLeft, true);

        engine.game.assetProvider.fontMain.draw(batch, "Hidden:  " + admin.focusRoomGroup.hidden, xx, yy -= stepY, engine.width * .55f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(batch, "Spotlight:  " + admin.focusRoomGroup.permanentSpotlight, xx, yy -= stepY, engine.width * .55f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(batch, "Wall:  " + admin.focusRoomGroup.wallName, xx, yy -= stepY, engine.width * .55f, Align.topLeft, true);

    }


    /**
     * Both length checks always run, so both alerts can appear together. A name of exactly three
     * characters such as "Inn" passes, while "Hi" is rejected. The request goes out only if both
     * fields pass.
     */
    private void validateCreateRoom() {
        admin.setFocusObject(AdminController.ObjectType.ROOM_GROUP, false);

        String roomName = createRoomName.getContent();
        String roomType = createRoomType.getContent();
        boolean valid = true;
        if (roomName.length() < 3) {
            valid = false;
            engine.alertManager.alert("Room name must be longer than 3 characters!");
        }
        if (roomType.length() < 3) {
            valid = false;
            engine.alertManager.alert("Room type name must be longer than 3 characters!");
        }

        if (valid) {
            engine.actionResolver.roomDoStuff(roomName, roomType);
        }
    }

    /**
     * The name field has priority. If both fields are filled, only the name is searched and the id
     * is ignored. If both are empty, an alert is shown and the current focus is cleared.
     */
    public void attemptSearch() {
        admin.setFocusObject(AdminController.ObjectType.ROOM_GROUP, false);

        if (findByName.getContent().length() > 0) {
            admin.nameUpdateRoom(findByName.getContent());
        } else if (findByID.getContent().length() > 0) {
            admin.idUpdateRoom(findByID.getContent());
        } else {
            engine.alertManager.alert("Enter some data first!");
            admin.clearFocus();
        }
    }

    /**
     * Puts the clipboard text in the name field and runs the usual search. Any exception along the
     * way is logged and swallowed, so a failed paste does not stop the screen.
     */
    public void autoSearchUsername() {
        try {
            String s = Gdx.app.getClipboard().getContents();
            SmartLog.log("clipboard:" + s);
            findByName.setContent(s);
            attemptSearch();
        } catch (Exception ex) {
            SmartLog.logError(ex);
        }
    }

    /**
     * All positions and sizes are fractions of engine.width, engine.height or engine.mindim,
     * worked out once here, so the layout keeps the sizes it had when init ran.
     */
    public void init() {
        formatter = new DecimalFormat("######0.00");
        inputFields = new ArrayList<InputField>();
        thisFrameUiUsername = "";
        lastFrameUiUsername = "";

        // search/ create

        search = new Button(engine, engine.width * .2f, engine.height * .55f, engine.width * .2f, engine.height * .08f, false);
        search.setTexture(engine.game.assetProvider.buttonShaded);
        search.setIconShrinker(.2f);
        search.setColor(new Color(.1f, 1f, .1f, 1f));
        search.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        search.setWobbleReact(true);
        search.setLabel("Search");
        search.setSound(engine.game.assetProvider.buttonSound);
        search.setTextAlignment(Align.center);

        create = new Button(engine, engine.width * .2f, engine.height * .1f, engine.width * .2f, engine.height * .08f, false);
        create.setTexture(engine.game.assetProvider.buttonShaded);
        create.setIconShrinker(.2f);
        create.setColor(new Color(.1f, 1f, .1f, 1f));
        create.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        create.setWobbleReact(true);
        create.setLabel("Create");
        create.setSound(engine.game.assetProvider.buttonSound);
        create.setTextAlignment(Align.center);

        // delete user

        deleteUserYes = new Button(engine, create.drawBounds.x + create.drawBounds.width * .55f, create.drawBounds.y, create.drawBounds.width * .45f, create.drawBounds.height * .8f, false);
        deleteUserYes.setTexture(engine.game.assetProvider.buttonShaded);
        deleteUserYes.setIconShrinker(.2f);
        deleteUserYes.setColor(new Color(1f, .1f, .1f, 1f));
        deleteUserYes.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        deleteUserYes.setWobbleReact(true);
        deleteUserYes.setLabel("DELETE");
        deleteUserYes.setSound(engine.game.assetProvider.buttonSound);
        deleteUserYes.setTextAlignment(Align.center);

        deleteUserNo = new Button(engine, create.drawBounds.x + create.drawBounds.width * .0f, create.drawBounds.y, create.drawBounds.width * .45f, create.drawBounds.height * .8f, false);
        deleteUserNo.setTexture(engine.game.assetProvider.buttonShaded);
        deleteUserNo.setIconShrinker(.2f);
        deleteUserNo.setColor(new Color(.1f, .1f, .9f, 1f));
        deleteUserNo.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        deleteUserNo.setWobbleReact(true);
        deleteUserNo.setLabel("Nah");
        deleteUserNo.setSound(engine.game.assetProvider.buttonSound);
        deleteUserNo.setTextAlignment(Align.center);

        // input fields
        float fieldXXSmallSize = engine.width * .08f;
        float fontScale = engine.game.assetProvider.fontScaleXSmall;
        float fPadding = engine.mindim * .02f;

        // find by ___ fields
        findByName = new InputField(engine);
        findByName.set(fieldXXSmallSize, engine.height * .74f, engine.width * .36f, engine.height * .08f);
        findByName.setPlaceholderContent("find by name");
        findByName.setMaxChars(333);

        // Both sides use engine.height * .07, so the trash button is square whatever the aspect
        // ratio.
        trash = new Button(engine, engine.width * .02f, engine.height * .7f, engine.height * .07f, engine.height * .07f, true);
        trash.setTexture(engine.game.assetProvider.trashcan);
        trash.setColor(Color.WHITE);
        trash.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        trash.setWobbleReact(true);
        trash.setSound(engine.game.assetProvider.buttonSound);

        findByID = new InputField(engine);
        findByID.set(fieldXXSmallSize, engine.height * .64f, engine.width * .36f, engine.height * .08f);
        findByID.setPlaceholderContent("find by id");
        findByID.setMaxChars(150);

        // create fields
        createRoomName = new InputField(engine);
        createRoomName.set(fieldXXSmallSize, engine.height * .29f, engine.width * .36f, engine.height * .08f);
        createRoomName.setPlaceholderContent("Room Group Name");
        createRoomName.setMaxChars(150);

        createRoomType = new InputField(engine);
        createRoomType.set(fieldXXSmallSize, engine.height * .19f, engine.width * .36f, engine.height * .08f);
        createRoomType.setPlaceholderContent("Room Group Type");
        createRoomType.setMaxChars(150);

        // This list is used only for the shared styling loop below, so its order does not matter.
        inputFields.add(findByID);
        inputFields.add(createRoomType);
        inputFields.add(findByName);
        inputFields.add(createRoomName);

        for (InputField f : inputFields) {
            f.setFontScale(fontScale);
            f.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
            f.setTopPadding(fPadding);
        }
    }

    private void clearInputFields() {
    }

    /**
     * Draws the section headings at small scale, then switches fontMain to extra-extra-small
     * before the fields and buttons so they render at that size.
     */
    public void render(SpriteBatch batch, float delta) {

        // When the flag is set, clearInputFields runs on every render, because nothing here resets
        // fieldClearScheduled.
        if (fieldClearScheduled){
            clearInputFields();
        }
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        engine.game.assetProvider.fontMain.draw(batch, "Create Room:", engine.width * .1f, engine.height * .42f, engine.width * .55f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.draw(batch, "Search Rooms:", engine.width * .1f, engine.height * .88f, engine.width * .55f, Align.topLeft, true);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);

        findByName.render(batch, engine.game.assetProvider.fontMain, delta);
        findByID.render(batch, engine.game.assetProvider.fontMain, delta);
        createRoomName.render(batch, engine.game.assetProvider.fontMain, delta);
        createRoomType.render(batch, engine.game.assetProvider.fontMain, delta);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        search.render(batch, delta);
        search.renderText(batch, engine.game.assetProvider.fontMain, .75f, engine.game.assetProvider.fontScaleXSmall);
        create.render(batch, delta);
        create.renderText(batch, engine.game.assetProvider.fontMain, .75f, engine.game.assetProvider.fontScaleXSmall);

        trash.render(batch, delta);

        // The detail pane is placed at 56% of the width and slightly below the bottom edge;
        // renderRoomFocus moves it down by a further 12% of height.
        if (engine.adminController.focusRoomGroup != null) {
            this.renderRoomFocus(batch, delta, engine.width * .56f, engine.mindim * -.08f);
        }

    }

    /**
     * Text starts 12% of height below y. The image box is created only once, from the x and y of
     * the first call that has an image, and later calls reuse it even if they pass other
     * coordinates.
     */
    public void renderRoomFocus(SpriteBatch batch, float delta, float x, float y) {
        float newy = y - engine.height * .12f;
        drawRoomStats(batch, delta, x, newy);

        if (roomGroupFeatureImage != null) {
            if (imageBoundBox == null) {
                imageBoundBox = new Rectangle(x, y + engine.height * .75f, engine.width * .3f, engine.height * .2f);
            }
            roomGroupFeatureImage.renderInBox(batch, delta, imageBoundBox, 1);
        }

    }

    /**
     * Only sets the flag that render checks.
     */
    public void schedulefieldClears() {
        this.fieldClearScheduled = true;
    }

    /**
     * Each field is given the Gdx frame delta and the current grab flag. Because the flag is set
     * as soon as one field reports focus, every later field in this order is told the keyboard is
     * already taken.
     */
    public void updateInput(float delta) {
        {
            if(findByName.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)) {
                admin.keyboardFocusGrabbed = true;
            }
            if(findByID.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)) {
                admin.keyboardFocusGrabbed = true;
            }
            if(createRoomName.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)) {
                admin.keyboardFocusGrabbed = true;
            }
            if(createRoomType.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)) {
                admin.keyboardFocusGrabbed = true;
            }

            // Buttons and submits are handled only when no field holds the keyboard, so typing
            // into a field cannot also press a button this frame.
            if (!admin.keyboardFocusGrabbed) {

                if (search.checkInput()) {
                    attemptSearch();
                }

                if (create.checkInput()) {
                   validateCreateRoom();
                }

                // The trash button empties all four fields, search and create alike.
                if (trash.checkInput()) {

                    findByName.setContent("");
                    findByID.setContent("");
                    createRoomName.setContent("");
                    createRoomType.setContent("");

                }

                if (findByName.wasSubmitFired()) {
                    attemptSearch();
                }
                if (findByID.wasSubmitFired()) {
                    attemptSearch();
                }
                // These results are thrown away, so pressing submit in a creation field does not
                // create a room; only the Create button does.
                createRoomName.wasSubmitFired();
                createRoomType.wasSubmitFired();
            }
        }
    }
}
