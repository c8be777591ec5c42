/*
 * Admin screen that reads a comma-separated list of user ids, parses them into non-negative
 * integers, and sends them to a server-side gum and gem delete on a background thread, started
 * either by the red button or by submitting the input field. Progress text arrives through the
 * schedule methods, which only store a string and raise a flag; render copies pending strings into
 * labels on the next frame. searchInProgress is set by doExport and cleared only by
 * scheduleTrackingComplete; while it is set, new deletes are refused and progress updates are
 * accepted. init must run before render, updateInput or attemptSearch, because it builds every
 * widget they touch.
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
import com.briradex.engine.input.InputField;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Owns its widgets and layout, and relies on the engine for screen size, assets and alerts, and on
 * the admin controller for focus and keyboard state.
 */
public class EconomyView {
    /**
     * Latest progress and completion texts, written by the schedule methods and read by render
     * when the matching flag is set; only the newest string per flag is shown.
     */
    public String exportTrackingSectionProgress;
    public String exportTrackingQueryProgress;
    public String exportTrackingUserProgress;
    public String exportCompleteString;
    EngineController engine;
    AdminController admin;
    Rectangle viewProfile;
    Label dataTitleLabel;
    Label dataStatusLabel;
    Label userIdProgressLabel;
    Label sectionProgressLabel;
    Label queryProgressLabel;
    Label userIdListLabel;
    InputField findByName;
    Button deleteGumAndGems;
    Button deleteItems;
    Button deleteCharms;
    Button trash;
    /**
     * Pending-update flags raised by the schedule methods and consumed in render, so label content
     * is changed inside the frame loop rather than by the caller.
     */
    boolean fieldClearScheduled;
    boolean updateSectionTrackingScheduled;
    boolean updateQueryTrackingScheduled;
    boolean updateUserTrackingScheduled;
    boolean updateCompleteScheduled;
    int lastRenderingRoomId;
    int renderingRoomId;
    String lastFrameUiUsername;
    String thisFrameUiUsername;
    List<InputField> inputFields;
    NumberFormat formatter;
    /**
     * True from the start of a delete until completion is reported; gates attemptSearch and the
     * three progress schedule methods.
     */
    boolean searchInProgress;

    public EconomyView(EngineController engine, AdminController admin) {
        this.engine = engine;
        this.admin = admin;
        exportTrackingSectionProgress = "";
        exportTrackingQueryProgress = "";
        exportTrackingUserProgress = "";
        exportCompleteString = "";
    }

    /**
     * Switches admin focus to users, refuses to start while a delete is running, then parses the
     * field and starts a delete for the parsed ids. Example: "12, 34,,5" parses to [12, 34, 5],
     * the id label shows "12, 34, 5", and doExport gets that list.
     */
    public void attemptSearch() {
        admin.setFocusObject(AdminController.ObjectType.USER, false);

        if (searchInProgress) {
            engine.alertManager.alert("gum/gem deletion in progress.  wait until finished for another operation.");
            return;
        }
        // Empty input raises an alert and clears the admin focus instead of parsing.
        if (findByName.getContent().length() > 0) {
            List<Integer> idList = extractIdList(findByName.getContent());
            SmartLog.log("ID List: ");
            int count = 0;

            String profileUrlRequest = "";
            for (Integer thisId : idList) {
                SmartLog.log("|" + thisId + "|");

                if (count > 0) {
                    profileUrlRequest += ", ";
                }
                profileUrlRequest += "" + thisId;
                count++;
            }
            // When nothing parses to a valid id, no delete starts and the status label keeps its
            // old text.
            if (idList.size() > 0) {
                userIdListLabel.setContent(profileUrlRequest);
                doExport(idList);
            }
        } else {
            engine.alertManager.alert("Enter some data first!");
            admin.clearFocus();
        }
    }

    /**
     * Copies the clipboard text into the id field and runs the same search as the button; any
     * exception thrown on the way is logged and otherwise ignored.
     */
    public void autoSearchUsername() {
        try {
            String fullUsernameFromClipboard = Gdx.app.getClipboard().getContents();
            SmartLog.log("clipboard:" + fullUsernameFromClipboard);

            findByName.setContent(fullUsernameFromClipboard);
            attemptSearch();
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    /**
     * Raises the in-progress flag and sets the status before the thread starts, so a second
     * request made while the call is still running is refused. The flag is not cleared here; it
     * stays set until scheduleTrackingComplete is called.
     */
    public void doExport(final List<Integer> idList) {
        searchInProgress = true;
        dataStatusLabel.setContent("IN PROGRESS");

        // The server call runs off the render thread so the screen keeps drawing while it blocks.
        Thread serverGumGemDeleteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                engine.actionResolver.adminGumGemDelete(idList);

                // empty callback posted to the render thread once the delete call returns
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
        serverGumGemDeleteThread.start();
    }

    /**
     * Splits on commas, drops empty pieces, trims each piece and keeps only values that parse to
     * non-negative integers, in input order. Example "3,,8": the first pass takes "3", the next
     * piece between the adjacent commas is empty and skipped, indexOf then returns -1 so the loop
     * ends, and the tail "8" is added, giving [3, 8].
     */
    public List<Integer> extractIdList(String list) {
        List<String> idList = new ArrayList<String>();
        List<Integer> finalList = new ArrayList<Integer>();

        // The literal text "null" in any case is treated like an empty field.
        if (list.length() > 0 && !list.equalsIgnoreCase("null")) {
            if (list.contains(",")) {
                try {
                    int pos = 0;
                    int nextPos = list.indexOf(",", 0);

                    // The loop stops when indexOf returns -1, which is below pos; the text after
                    // the last comma is then taken as the final item.
                    do {
                        String newItem = list.substring(pos, nextPos);
                        if (newItem.length() > 0) {
                            idList.add(newItem);
                        }
                        pos = nextPos + 1;
                        nextPos = list.indexOf(",", pos);
                    } while (nextPos >= pos);

                    String finalItem = list.substring(pos, list.length());
                    if (finalItem.length() > 0) {
                        idList.add(finalItem);
                    }
                } catch (Exception e) {
                    SmartLog.logError(e);
                }
            } else if (list.length() > 0) {
                idList.add(list.trim());
            }
        }
        // One try wraps the whole loop, so the first piece that fails to parse (letters, or a
        // value beyond int range) ends parsing: ids before it are kept, ids after it are lost.
        // "12,abc,7" gives [12].
        try {
            for (String id : idList) {
                Integer newId = Integer.valueOf(id.trim());
                // Negative numbers parse but are filtered out, so "-4,9" gives [9].
                if (newId >= 0) {
                    finalList.add(newId);
                }
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        return finalList;
    }

    /**
     * Builds every widget with positions and sizes as fractions of engine.width and engine.height,
     * so the layout scales with the screen.
     */
    public void init() {
        formatter = new DecimalFormat("######0.00");

        inputFields = new ArrayList<InputField>();

        thisFrameUiUsername = "";
        lastFrameUiUsername = "";

        // Only this button is wired to a real action in updateInput; the two grey buttons below
        // raise a "not functional" alert.
        deleteGumAndGems = new Button(engine, engine.width * 0.125f, engine.height * 0.45f, engine.width * 0.35f, engine.height * 0.08f, false);
        deleteGumAndGems.setTexture(engine.game.assetProvider.buttonShaded);
        deleteGumAndGems.setIconShrinker(0.2f);
        deleteGumAndGems.setColor(new Color(1f, 0.1f, 0.1f, 1f));
        deleteGumAndGems.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        deleteGumAndGems.setWobbleReact(true);
        deleteGumAndGems.setLabel("Delete user Gum and Gems");
        deleteGumAndGems.setSound(engine.game.assetProvider.buttonSound);
        deleteGumAndGems.setTextAlignment(1);

        deleteItems = new Button(engine, engine.width * 0.2f, engine.height * 0.35f, engine.width * 0.2f, engine.height * 0.08f, false);
        deleteItems.setTexture(engine.game.assetProvider.buttonShaded);
        deleteItems.setIconShrinker(0.2f);
        deleteItems.setColor(new Color(0.4f, 0.4f, 0.4f, 1f));
        deleteItems.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        deleteItems.setWobbleReact(true);
        deleteItems.setLabel("Delete User Items");
        deleteItems.setSound(engine.game.assetProvider.buttonSound);
        deleteItems.setTextAlignment(1);

        deleteCharms = new Button(engine, engine.width * 0.2f, engine.height * 0.25f, engine.width * 0.2f, engine.height * 0.08f, false);
        deleteCharms.setTexture(engine.game.assetProvider.buttonShaded);
        deleteCharms.setIconShrinker(0.2f);
        deleteCharms.setColor(new Color(0.4f, 0.4f, 0.4f, 1f));
        deleteCharms.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        deleteCharms.setWobbleReact(true);
        deleteCharms.setLabel("Delete User Charms");
        deleteCharms.setSound(engine.game.assetProvider.buttonSound);
        deleteCharms.setTextAlignment(1);


        // text boxes
        viewProfile = new Rectangle(engine.width * 0.5f, engine.height * 0.2f, engine.width * 0.5f, engine.height * 0.7f);

        // One translucent white shared by all label backgrounds.
        Color tempLabelRectColor = new Color(1f, 1f, 1f, 0.1f);

        dataTitleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        dataTitleLabel.setColor(Color.WHITE);
        dataTitleLabel.setBackgroundColor(tempLabelRectColor);
        dataTitleLabel.setAlign(Align.left);
        dataTitleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.7f);

        dataStatusLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        dataStatusLabel.setColor(Color.WHITE);
        dataStatusLabel.setBackgroundColor(tempLabelRectColor);
        dataStatusLabel.setAlign(Align.left);
        dataStatusLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.7f);

        userIdProgressLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 0.8f);
        userIdProgressLabel.setColor(Color.WHITE);
        userIdProgressLabel.setBackgroundColor(tempLabelRectColor);
        userIdProgressLabel.setAlign(Align.left);
        userIdProgressLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.9f);

        sectionProgressLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 0.8f);
        sectionProgressLabel.setColor(Color.WHITE);
        sectionProgressLabel.setBackgroundColor(tempLabelRectColor);
        sectionProgressLabel.setAlign(Align.left);
        sectionProgressLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.9f);

        queryProgressLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 0.7f);
        queryProgressLabel.setColor(Color.WHITE);
        queryProgressLabel.setBackgroundColor(tempLabelRectColor);
        queryProgressLabel.setAlign(Align.left);
        queryProgressLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);

        userIdListLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        userIdListLabel.setColor(Color.WHITE);
        userIdListLabel.setBackgroundColor(tempLabelRectColor);
        userIdListLabel.setAlign(Align.left);
        userIdListLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.6f);

        dataTitleLabel.setContent("Economy Admin Update. Data before mod backed up to CSV Files");
        dataStatusLabel.setContent("status");
        sectionProgressLabel.setContent("section progress");
        queryProgressLabel.setContent("modification progress");
        userIdProgressLabel.setContent("uid progress");
        userIdListLabel.setContent("user id list");

        // Labels sit at fixed fractions of the panel height: title at 0.9, id list at 0.6 (0.25
        // tall, reaching 0.85), status 0.45, user 0.35, section 0.25, query 0.15. With a 1000×1000
        // screen the panel is x 500, y 200, 500 wide, 700 tall, so the title sits at x 525, y 830,
        // 450 wide.
        dataTitleLabel.setPosition(viewProfile.x + viewProfile.width * 0.05f, viewProfile.y + viewProfile.height * 0.9f);
        dataTitleLabel.setSize(viewProfile.width * 0.9f, viewProfile.height * 0.08f);

        dataStatusLabel.setPosition(viewProfile.x + viewProfile.width * 0.05f, viewProfile.y + viewProfile.height * 0.45f);
        dataStatusLabel.setSize(viewProfile.width * 0.9f, viewProfile.height * 0.08f);

        userIdProgressLabel.setPosition(viewProfile.x + viewProfile.width * 0.05f, viewProfile.y + viewProfile.height * 0.35f);
        userIdProgressLabel.setSize(viewProfile.width * 0.9f, viewProfile.height * 0.08f);

        sectionProgressLabel.setPosition(viewProfile.x + viewProfile.width * 0.05f, viewProfile.y + viewProfile.height * 0.25f);
        sectionProgressLabel.setSize(viewProfile.width * 0.9f, viewProfile.height * 0.08f);

        queryProgressLabel.setPosition(viewProfile.x + viewProfile.width * 0.05f, viewProfile.y + viewProfile.height * 0.15f);
        queryProgressLabel.setSize(viewProfile.width * 0.9f, viewProfile.height * 0.08f);

        userIdListLabel.setPosition(viewProfile.x + viewProfile.width * 0.05f, viewProfile.y + viewProfile.height * 0.6f);
        userIdListLabel.setSize(viewProfile.width * 0.9f, viewProfile.height * 0.25f);

        // input fields
        float inputFontScale = engine.game.assetProvider.fontScaleXSmall;
        float borderPadding = engine.mindim * 0.02f;


        findByName = new InputField(engine);
        findByName.set(engine.width * 0.08f, engine.height * 0.54f, engine.width * 0.36f, engine.height * 0.28f);
        findByName.setPlaceholderContent("user ids with commas");
        // Caps how many characters the id list may hold.
        findByName.setMaxChars(333);

        // Square trash button, using the screen height for both sides.
        trash = new Button(engine, engine.width * 0.02f, engine.height * 0.7f, engine.height * 0.07f, engine.height * 0.07f, true);
        trash.setTexture(engine.game.assetProvider.trashcan);
        trash.setColor(Color.WHITE);
        trash.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        trash.setWobbleReact(true);
        trash.setSound(engine.game.assetProvider.buttonSound);

        // Fields in this list share the font scale, background and padding applied in the loop
        // below.
        inputFields.add(findByName);

        for (InputField iField : inputFields) {
            iField.setFontScale(inputFontScale);
            iField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
            iField.setTopPadding(borderPadding);
        }
    }

    /**
     * Applies any pending progress or completion text first, then draws the field, the buttons and
     * the labels.
     */
    public void render(SpriteBatch batch, float deltaTime) {


        if (fieldClearScheduled) {
            clearInputFields();
        }

        // Each flag is cleared before its label is set, so one scheduled update is shown once;
        // several updates between frames show only the last string.
        if (updateSectionTrackingScheduled) {
            updateSectionTrackingScheduled = false;
            sectionProgressLabel.setContent(exportTrackingSectionProgress);
        }

        if (updateQueryTrackingScheduled) {
            updateQueryTrackingScheduled = false;
            queryProgressLabel.setContent(exportTrackingQueryProgress);
        }

        if (updateUserTrackingScheduled) {
            updateUserTrackingScheduled = false;
            userIdProgressLabel.setContent(exportTrackingUserProgress);
        }

        // Handled after the progress updates, so when both are pending in one frame the progress
        // labels end up blanked to a single space and the status shows the completion text.
        if (updateCompleteScheduled) {
            updateCompleteScheduled = false;
            dataStatusLabel.setContent(exportCompleteString);
            sectionProgressLabel.setContent(" ");
            queryProgressLabel.setContent(" ");
            userIdProgressLabel.setContent(" ");
        }

        // text fields

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        // Font scale is set here before the field draws, because the same shared font is rescaled
        // by the button text calls.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
        findByName.render(batch, engine.game.assetProvider.fontMain, deltaTime);
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        deleteGumAndGems.render(batch, deltaTime);
        deleteGumAndGems.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);

        deleteItems.render(batch, deltaTime);
        deleteItems.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);

        deleteCharms.render(batch, deltaTime);
        deleteCharms.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);

        trash.render(batch, deltaTime);

        // All backgrounds are drawn before any text, so every label's text sits above the
        // translucent rectangles.
        dataTitleLabel.renderBg(batch, deltaTime, 0.05f);
        dataStatusLabel.renderBg(batch, deltaTime, 0.05f);
        userIdProgressLabel.renderBg(batch, deltaTime, 0.05f);
        sectionProgressLabel.renderBg(batch, deltaTime, 0.05f);
        queryProgressLabel.renderBg(batch, deltaTime, 0.05f);
        userIdListLabel.renderBg(batch, deltaTime, 0.05f);
        dataTitleLabel.render(batch, deltaTime, 1f);
        dataStatusLabel.render(batch, deltaTime, 1f);
        userIdProgressLabel.render(batch, deltaTime, 1f);
        sectionProgressLabel.render(batch, deltaTime, 1f);
        queryProgressLabel.render(batch, deltaTime, 1f);
        userIdListLabel.render(batch, deltaTime, 1f);
    }

    /**
     * Ignored when no delete is running, so progress that arrives after completion cannot
     * overwrite the cleared labels.
     */
    public void scheduleQueryTrackingUpdate(String updateString) {
        if (!searchInProgress) {
            return;
        }
        updateQueryTrackingScheduled = true;
        exportTrackingQueryProgress = updateString;
    }

    public void scheduleSectionTrackingUpdate(String updateString) {
        if (!searchInProgress) {
            return;
        }
        updateSectionTrackingScheduled = true;
        exportTrackingSectionProgress = updateString;
    }

    /**
     * Always accepted; it clears the in-progress flag, which blocks further progress updates and
     * lets a new delete start.
     */
    public void scheduleTrackingComplete(String updateString) {
        updateCompleteScheduled = true;
        searchInProgress = false;
        exportCompleteString = updateString;
    }

    public void scheduleUserTrackingUpdate(String updateString) {
        if (!searchInProgress) {
            return;
        }
        updateUserTrackingScheduled = true;
        exportTrackingUserProgress = updateString;
    }

    /**
     * Only raises the flag that render checks.
     */
    public void schedulefieldClears() {
        fieldClearScheduled = true;
    }

    /**
     * The id field gets first claim on input; when it reports grabbing keyboard focus, the shared
     * admin flag is set and no button reacts that frame.
     */
    public void updateInput(float deltaTime) {
        if (findByName.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)) {
            admin.keyboardFocusGrabbed = true;
        }
        if (!admin.keyboardFocusGrabbed) {
            if (deleteGumAndGems.checkInput()) {
                attemptSearch();
            }
            if (deleteItems.checkInput()) {
                engine.alertManager.alert("Feature not functional");
            }
            if (deleteCharms.checkInput()) {
                engine.alertManager.alert("Feature not functional");
            }
            // Only empties the field; labels and any running delete are unaffected.
            if (trash.checkInput()) {
                findByName.setContent("");
            }
            // Submitting the field starts the same delete as the red button.
            if (findByName.wasSubmitFired()) {
                attemptSearch();
            }
        }
    }

    private void clearInputFields() {
    }
}
