/*
 * Provides an admin screen for inspecting and changing a user's VIP record, with three mutually
 * exclusive modes: tier/addon editing, transferring VIP from one user to another, and granting
 * VIP. init builds every button and input field at positions given as fractions of engine.width
 * and engine.height, and it must run before render or updateInput. Each frame, updateInput reads
 * the fields of the active mode. It turns submits into AdminController lookups tagged with slot 1
 * or 2, or into requests to engine.actionResolver. render and drawUserStats then draw the active
 * mode's widgets and the records held in focusUserVipAdmin1 and focusUserVipAdmin2.
 */
package com.briradex.engine.admin.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.element.Button;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class VipView {

    EngineController engine;
    AdminController admin;

    NumberFormat formatter;

    /**
     * Holds all twelve input fields created in init. clearInputFields blanks every field in this
     * list, and the end of init gives each one the same padding, font scale and background, so a
     * field left out of the list is reached by neither.
     */
    List<InputField> inputFields;

    /**
     * Tier/addon mode search fields. When both hold text the name wins, because attemptSearch
     * checks the name field first.
     */
    InputField findByNameInputField;
    InputField findByIdInputField;
    /**
     * Raw id strings for the tier and addon changes, capped at six characters in init and sent
     * unparsed to actionResolver.
     */
    InputField tierIdChangeInputField;
    InputField addonIdChangeInputField;

    /**
     * Transfer-mode lookups: the ...Transfer1 fields search into slot 1, labelled "Sender" in
     * render, and the ...Transfer2 fields into slot 2, labelled "Recipient".
     */
    InputField findByNameInputFieldTransfer1;
    InputField findByNameInputFieldTransfer2;
    InputField findByIdInputFieldTransfer1;
    InputField findByIdInputFieldTransfer2;

    /**
     * Grant-mode parameters: the tier id is passed on as a string, while the days text is parsed
     * to an int only when a grant is submitted.
     */
    InputField grantVipTierIdInput;
    InputField grantVipGiftDaysInput;

    /**
     * Grant-mode lookups pass slot 1, the same slot the tier/addon searches use, and both modes
     * then act on focusUserVipAdmin1.
     */
    InputField findByNameInputFieldGrant;
    InputField findByIdInputFieldGrant;

    Button search;
    Button trash;
    Button tierIdChangeButton;
    Button addonIdChangeButton;
    Button searchTransfer1;
    Button searchTransfer2;
    Button trashTransfer1;
    Button trashTransfer2;
    Button transferVipButton;

    Button searchGrant;
    Button trashGrant;
    Button grantVipButton;
    /**
     * These buttons act as checkboxes only by swapping textures; the checked state lives in
     * grantAdminVipChecked and grantUserGiftVipChecked, not in the buttons.
     */
    Button grantVipUserGiftedCheckbox;
    Button grantVipAdminGiftedCheckbox;

    /**
     * Mode selectors: the button of the active mode has depressed set to false and the other two
     * have it set to true.
     */
    Button tierAddonModeButton;
    Button transferModeButton;
    Button grantVipModeButton;

    Button getVipCounts;

    /**
     * Exactly one of these is true after init and after every mode-button handler. The per-frame
     * methods branch on them in if/else chains, so only one branch runs.
     */
    boolean tierAddonMode;
    boolean vipTransferMode;
    boolean vipGrantMode;

    /**
     * Set by schedulefieldClears and consumed at the start of the next render, which then blanks
     * every field in inputFields.
     */
    boolean fieldClearScheduled;

    /**
     * Username of the record drawn most recently and of the one before it, updated during drawing.
     * In transfer mode, when a recipient is focused, thisFrameUiUsername ends the frame holding
     * the recipient's name.
     */
    String thisFrameUiUsername;
    String lastFrameUiUsername;

    /**
     * Grant type flags. The checkbox handlers keep at most one of them true, and the grant checks
     * refuse to proceed unless one is set.
     */
    boolean grantAdminVipChecked;
    boolean grantUserGiftVipChecked;


    /**
     * Only stores the two controllers; no widgets exist until init runs.
     */
    public VipView(EngineController engine, AdminController admin) {
        this.engine = engine;
        this.admin = admin;
    }

    /**
     * Resets the schedule flag first and then sets every listed field to empty text. It is only
     * called from render, and only when a clear was scheduled.
     */
    private void clearInputFields() {
        fieldClearScheduled = false;
        for(InputField field:inputFields){
            field.setContent("");
        }
    }

    /**
     * Looks up the sender for a transfer, using the name field if it is non-empty and otherwise
     * the id field, with the result going to slot 1. Focus is set to USER_VIP before the inputs
     * are checked, so when both fields are empty the alert branch calls clearFocus to drop it
     * again.
     */
    private void attemptSearchTransfer1(){
        admin.setFocusObject(AdminController.ObjectType.USER_VIP, false);
        // A length above zero is the only test, so text made only of spaces still counts as data
        // and is sent to the lookup.
        if(findByNameInputFieldTransfer1.getContent().length() > 0){
            admin.nameUpdateVIP(findByNameInputFieldTransfer1.getContent(),1);
        }else if (findByIdInputFieldTransfer1.getContent().length() > 0) {
            admin.idUpdateVIP(findByIdInputFieldTransfer1.getContent(),1);
        }else {
            engine.alertManager.alert("Enter some data first!");
            admin.clearFocus();
        }
    }

    /**
     * Same lookup for the recipient, tagged with slot 2; the transfer drawing and checks read that
     * side from focusUserVipAdmin2.
     */
    private void attemptSearchTransfer2(){
        admin.setFocusObject(AdminController.ObjectType.USER_VIP, false);
        if(findByNameInputFieldTransfer2.getContent().length() > 0){
            admin.nameUpdateVIP(findByNameInputFieldTransfer2.getContent(),2);
        }else if (findByIdInputFieldTransfer2.getContent().length() > 0) {
            admin.idUpdateVIP(findByIdInputFieldTransfer2.getContent(),2);
        }else {
            engine.alertManager.alert("Enter some data first!");
            admin.clearFocus();
        }
    }

    /**
     * Tier/addon-mode lookup into slot 1. It is reached from either search field's submit, the
     * search button, a paste, or autoSearchUsername. Example: with name "bob" and id "42" both
     * filled, it searches by "bob" and ignores the id.
     */
    public void attemptSearch(){
        admin.setFocusObject(AdminController.ObjectType.USER_VIP, false);
        if(findByNameInputField.getContent().length() > 0){
            admin.nameUpdateVIP(findByNameInputField.getContent(),1);
        }else if (findByIdInputField.getContent().length() > 0) {
            admin.idUpdateVIP(findByIdInputField.getContent(),1);
        }else {
            engine.alertManager.alert("Enter some data first!");
            admin.clearFocus();
        }
    }

    /**
     * Grant-mode lookup that follows the same name-before-id rule as attemptSearch, but reads the
     * grant fields; it also uses slot 1.
     */
    public void attemptSearchGrant(){
        admin.setFocusObject(AdminController.ObjectType.USER_VIP, false);
        if(findByNameInputFieldGrant.getContent().length() > 0){
            admin.nameUpdateVIP(findByNameInputFieldGrant.getContent(),1);
        }else if (findByIdInputFieldGrant.getContent().length() > 0) {
            admin.idUpdateVIP(findByIdInputFieldGrant.getContent(),1);
        }else {
            engine.alertManager.alert("Enter some data first!");
            admin.clearFocus();
        }
    }

    /**
     * Sends the addon id text and the focused record to actionResolver. A missing focused user
     * raises an alert, while an empty id field simply does nothing and shows no alert.
     */
    public void attemptVipAddonChange(){
        if(admin.focusUserVipAdmin1 == null){
            engine.alertManager.alert("no user selected");
            return;
        }
        if(addonIdChangeInputField.getContent().length() > 0){
            engine.actionResolver.adminAttemptVipAddonChange(addonIdChangeInputField.getContent(),admin.focusUserVipAdmin1);
        }
    }

    /**
     * Follows the same guard order as the addon change, for the tier id, and also logs the method
     * call through SmartLog.
     */
    public void attemptVipTierChange(){
        SmartLog.logMethod();
        if(admin.focusUserVipAdmin1 == null){
            engine.alertManager.alert("no user selected");
            return;
        }
        if(tierIdChangeInputField.getContent().length() > 0){
            engine.actionResolver.adminAttemptVipTierChange(tierIdChangeInputField.getContent(),admin.focusUserVipAdmin1);
        }
    }

    /**
     * Copies the clipboard into the tier/addon name field and searches, whatever mode is active.
     * attemptSearch reads that field, so the pasted text is searched even when the field is not
     * shown. Any exception from the clipboard or the search is logged and swallowed.
     */
    public void autoSearchUsername() {
        try {
            String clipboardContent = Gdx.app.getClipboard().getContents();
            SmartLog.log("clipboard:" + clipboardContent);
            findByNameInputField.setContent(clipboardContent);
            attemptSearch();
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    /**
     * Reruns the lookup for the active mode after a paste. In transfer mode the focused field
     * decides the side: focus in either sender field searches slot 1, focus in either recipient
     * field searches slot 2, and with focus anywhere else nothing is searched.
     */
    public void contentJustPasted(){
        if(tierAddonMode){
            attemptSearch();
        } else if(vipGrantMode){
            attemptSearchGrant();
        } else if(vipTransferMode){
            if(findByNameInputFieldTransfer1.isHasFocus() || findByIdInputFieldTransfer1.isHasFocus()){
                attemptSearchTransfer1();
            }
            else if(findByNameInputFieldTransfer2.isHasFocus() || findByIdInputFieldTransfer2.isHasFocus()){
                attemptSearchTransfer2();
            }

        }
    }

    /**
     * Grant mode reuses the tier/addon layout, since both modes show the single record in
     * focusUserVipAdmin1.
     */
    public void drawUserStats(SpriteBatch spriteBatch, float alpha, float offX, float offY){
        if(tierAddonMode){
            drawUserStatsTierAddonMode(spriteBatch, alpha, offX, offY);
        }else if(vipTransferMode){
            drawUserStatsTransferMode(spriteBatch, alpha, offX, offY);
        }else if(vipGrantMode){
            drawUserStatsTierAddonMode(spriteBatch, alpha, offX, offY);
        }
    }

    /**
     * Draws focusUserVipAdmin1 as a column of label/value rows and does nothing without a focused
     * user. Rows step down by yOffset, which is 1.9% of screen height, with extra steps for blank
     * gaps. Example: at height 1000 and offY 0, the username is at y 840, has_vip at 783 after a
     * one-row gap, and vip_tier_id at 593.
     */
    public void drawUserStatsTierAddonMode(SpriteBatch spriteBatch, float alpha, float offX, float offY){
        if(admin.focusUserVipAdmin1 == null){
            return;
        }
        // Both scales are fractions of fontScaleXXSmall: the normal rows use 0.73 and the purchase
        // id uses 0.63.
        float fontSizeFactorSmall = engine.game.assetProvider.fontScaleXXSmall * 0.73f;
        engine.game.assetProvider.fontMain.getData().setScale(fontSizeFactorSmall);
        float smallerFontSizeFactor = engine.game.assetProvider.fontScaleXXSmall * 0.63f;
        engine.game.assetProvider.fontMain.setColor(0.8f, 0.8f, 1, 1);
        float x = engine.width * 0.05f + offX;
        float y =   engine.height * 0.84f + offY;
        float yOffset = engine.height * 0.019f;
        // Moves the previous value into lastFrameUiUsername before recording the name being drawn
        // now.
        lastFrameUiUsername = thisFrameUiUsername;
        thisFrameUiUsername = admin.focusUserVipAdmin1.user.username;

        spriteBatch.setColor(Color.WHITE);

        // The avatar is placed relative to the text start, offset and sized by fractions of
        // engine.mindim, and drawn with the caller's alpha.
        admin.focusUserVipAdmin1.user.avatar.render(spriteBatch, alpha, x + engine.mindim * 0.04f, y + engine.mindim * 0.015f, engine.mindim * 0.15f);

        engine.game.assetProvider.fontMain.draw(spriteBatch, "Username: "+admin.focusUserVipAdmin1.user.username, x, y, engine.width * 0.55f, 10, true);
        y -= yOffset;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "User ID: "+admin.focusUserVipAdmin1.user.id, x, y, engine.width * 0.55f, 10, true);
        y -= yOffset;
        y -= yOffset;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "has_vip: "+admin.focusUserVipAdmin1.has_vip, x, y, engine.width * 0.55f, 10, true);
        y -= yOffset;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "latest_vip_aquisition: "+admin.focusUserVipAdmin1.latest_vip_acquisition, x, y, engine.width * 0.55f, 10, true);
        y -= yOffset;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "user_gifted: "+admin.focusUserVipAdmin1.gifted_vip, x, y, engine.width * 0.55f, 10, true);
        y -= yOffset;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "subscription: "+admin.focusUserVipAdmin1.subscription_vip, x, y, engine.width * 0.55f, 10, true);
        y -= yOffset;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "admin_gifted: "+admin.focusUserVipAdmin1.admin_gifted_vip, x, y, engine.width * 0.55f, 10, true);
        y -= yOffset;
        // The purchase id row switches to the smaller scale and a 47%-of-width wrap box. The
        // normal scale is restored right after, so the rows below are unaffected.
        engine.game.assetProvider.fontMain.getData().setScale(smallerFontSizeFactor);
        engine.game.assetProvider.fontMain.draw(spriteBatch, "gp_purchase_id: "+admin.focusUserVipAdmin1.gp_purchase_id, x, y, engine.width * 0.47f, 10, true);
        y -= yOffset;
        y -= yOffset;
        engine.game.assetProvider.fontMain.getData().setScale(fontSizeFactorSmall);
        y -= yOffset;
        y -= yOffset;
        y -= yOffset;
        // The five steps since gp_purchase_id leave a gap before the tier rows; at height 1000
        // they total 95.
        engine.game.assetProvider.fontMain.draw(spriteBatch, "vip_tier_id: "+admin.focusUserVipAdmin1.vip_tier_id, x, y, engine.width * 0.55f, 10, true);
        y -= yOffset;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "vip_tier name: "+admin.focusUserVipAdmin1.vip_tier_name, x, y, engine.width * 0.55f, 10, true);
        y -= yOffset;
        y -= yOffset;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "vip_tier_addon_id: "+admin.focusUserVipAdmin1.vip_tier_addon_id, x, y, engine.width * 0.55f, 10, true);
        y -= yOffset;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "vip_tier_addon notes: "+admin.focusUserVipAdmin1.vip_tier_addon_notes, x, y, engine.width * 0.55f, 10, true);
        y -= yOffset;
        y -= yOffset;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "vip_days_count: "+admin.focusUserVipAdmin1.vip_days_count, x, y, engine.width * 0.55f, 10, true);
        y -= yOffset;
        engine.game.assetProvider.fontMain.draw(spriteBatch, "gift_expiration: "+admin.focusUserVipAdmin1.gift_expiration, x, y, engine.width * 0.55f, 10, true);
    }

    /**
     * Draws the sender (focusUserVipAdmin1) in a column based at 13% of width and the recipient
     * (focusUserVipAdmin2) at 63%, skipping each block whose user is null. Only offY moves these
     * blocks; offX is not applied here.
     */
    public void drawUserStatsTransferMode(SpriteBatch spriteBatch, float alpha, float offX, float offY){
        float fontSizeFactorSmall = engine.game.assetProvider.fontScaleXXSmall * 0.73f;
        engine.game.assetProvider.fontMain.getData().setScale(fontSizeFactorSmall);
        float smallerFontSizeFactor = engine.game.assetProvider.fontScaleXXSmall * 0.57f;
        engine.game.assetProvider.fontMain.setColor(0.8f, 0.8f, 1, 1);
        if(admin.focusUserVipAdmin1 != null){
            float x = engine.width * 0.13f;
            float y =   engine.height * 0.61f + offY;
            float yOffset = engine.height * 0.019f;
            lastFrameUiUsername = thisFrameUiUsername;
            thisFrameUiUsername = admin.focusUserVipAdmin1.user.username;

            spriteBatch.setColor(Color.WHITE);

            // The avatar and the name/id pair sit 10% of width left of the stats column, with the
            // avatar placed 12% of width below the top row.
            admin.focusUserVipAdmin1.user.avatar.render(spriteBatch, alpha, x-engine.width*0.1f, y-engine.width*0.12f, engine.width * 0.08f);

            engine.game.assetProvider.fontMain.draw(spriteBatch, "Username: "+admin.focusUserVipAdmin1.user.username, x-engine.width*0.1f, y, engine.width * 0.14f, 10, true);
            y -= yOffset;
            engine.game.assetProvider.fontMain.draw(spriteBatch, "User ID: "+admin.focusUserVipAdmin1.user.id, x-engine.width*0.1f, y, engine.width * 0.14f, 10, true);
            // Steps back up one row so has_vip lines up with the username. The stats column then
            // descends beside the name and id instead of below them.
            y += yOffset;
            engine.game.assetProvider.fontMain.draw(spriteBatch, "has_vip: "+admin.focusUserVipAdmin1.has_vip, x, y, engine.width * 0.35f, 10, true);
            y -= yOffset;
            engine.game.assetProvider.fontMain.draw(spriteBatch, "latest_vip_aquisition: "+admin.focusUserVipAdmin1.latest_vip_acquisition, x, y, engine.width * 0.35f, 10, true);
            y -= yOffset;
            engine.game.assetProvider.fontMain.draw(spriteBatch, "user_gifted: "+admin.focusUserVipAdmin1.gifted_vip, x, y, engine.width * 0.35f, 10, true);
            y -= yOffset;
            engine.game.assetProvider.fontMain.draw(spriteBatch, "subscription: "+admin.focusUserVipAdmin1.subscription_vip, x, y, engine.width * 0.35f, 10, true);
            y -= yOffset;
            engine.game.assetProvider.fontMain.draw(spriteBatch, "admin_gifted: "+admin.focusUserVipAdmin1.admin_gifted_vip, x, y, engine.width * 0.35f, 10, true);
            y -= yOffset;
            // Uses the 0.57 scale here, compared with 0.63 in the single-user layout, because the
            // wrap box is only 35% of width wide.
            engine.game.assetProvider.fontMain.getData().setScale(smallerFontSizeFactor);
            engine.game.assetProvider.fontMain.draw(spriteBatch, "gp_purchase_id: "+admin.focusUserVipAdmin1.gp_purchase_id, x, y, engine.width * 0.35f, 10, true);
            y -= yOffset;
            y -= yOffset;
            engine.game.assetProvider.fontMain.getData().setScale(fontSizeFactorSmall);
            y -= yOffset;
            y -= yOffset;
            y -= yOffset;
            engine.game.assetProvider.fontMain.draw(spriteBatch, "vip_tier_id: "+admin.focusUserVipAdmin1.vip_tier_id, x, y, engine.width * 0.35f, 10, true);
            y -= yOffset;
            engine.game.assetProvider.fontMain.draw(spriteBatch, "vip_tier name: "+admin.focusUserVipAdmin1.vip_tier_name, x, y, engine.width * 0.35f, 10, true);
            y -= yOffset;
            y -= yOffset;
            engine.game.assetProvider.fontMain.draw(spriteBatch, "vip_tier_addon_id: "+admin.focusUserVipAdmin1.vip_tier_addon_id, x, y, engine.width * 0.35f, 10, true);
            y -= yOffset;
            engine.game.assetProvider.fontMain.draw(spriteBatch, "vip_tier_addon notes: "+admin.focusUserVipAdmin1.vip_tier_addon_notes, x, y, engine.width * 0.35f, 10, true);
            y -= yOffset;
            y -= yOffset;
            engine.game.assetProvider.fontMain.draw(spriteBatch, "vip_days_count: "+admin.focusUserVipAdmin1.vip_days_count, x, y, engine.width * 0.35f, 10, true);
            y -= yOffset;
            // The last row keeps the 55% wrap width of the single-user layout, unlike the 35% rows
            // above it.
            engine.game.assetProvider.fontMain.draw(spriteBatch, "gift_expiration: "+admin.focusUserVipAdmin1.gift_expiration, x, y, engine.width * 0.55f, 10, true);
        }
        // Uses the same layout as the sender block, shifted right by 50% of width. Because it runs
        // second, thisFrameUiUsername ends on the recipient whenever both users are focused.
        if(admin.focusUserVipAdmin2 != null){
            float x = engine.width * 0.63f;
            float y =   engine.height * 0.61f + offY;
            float yOffset = engine.height * 0.019f;
            lastFrameUiUsername = thisFrameUiUsername;
            thisFrameUiUsername = admin.focusUserVipAdmin2.user.username;

            spriteBatch.setColor(Color.WHITE);

            admin.focusUserVipAdmin2.user.avatar.render(spriteBatch, alpha, x-engine.width*0.1f, y-engine.width*0.12f, engine.width * 0.08f);

            engine.game.assetProvider.fontMain.draw(spriteBatch, "Username: "+admin.focusUserVipAdmin2.user.username, x-engine.width*0.1f, y, engine.width * 0.14f, 10, true);
            y -= yOffset;
            engine.game.assetProvider.fontMain.draw(spriteBatch, "User ID: "+admin.focusUserVipAdmin2.user.id, x-engine.width*0.1f, y, engine.width * 0.14f, 10, true);
            y += yOffset;
            engine.game.assetProvider.fontMain.draw(spriteBatch, "has_vip: "+admin.focusUserVipAdmin2.has_vip, x, y, engine.width * 0.35f, 10, true);
            y -= yOffset;
            engine.game.assetProvider.fontMain.draw(spriteBatch, "latest_vip_aquisition: "+admin.focusUserVipAdmin2.latest_vip_acquisition, x, y, engine.width * 0.35f, 10, true);
            y -= yOffset;
            engine.game.assetProvider.fontMain.draw(spriteBatch, "user_gifted: "+admin.focusUserVipAdmin2.gifted_vip, x, y, engine.width * 0.35f, 10, true);
            y -= yOffset;
            engine.game.assetProvider.fontMain.draw(spriteBatch, "subscription: "+admin.focusUserVipAdmin2.subscription_vip, x, y, engine.width * 0.35f, 10, true);
            y -= yOffset;
            engine.game.assetProvider.fontMain.draw(spriteBatch, "admin_gifted: "+admin.focusUserVipAdmin2.admin_gifted_vip, x, y, engine.width * 0.35f, 10, true);
            y -= yOffset;
            engine.game.assetProvider.fontMain.getData().setScale(smallerFontSizeFactor);
            engine.game.assetProvider.fontMain.draw(spriteBatch, "gp_purchase_id: "+admin.focusUserVipAdmin2.gp_purchase_id, x, y, engine.width * 0.35f, 10, true);
            y -= yOffset;
            y -= yOffset;
            engine.game.assetProvider.fontMain.getData().setScale(fontSizeFactorSmall);
            y -= yOffset;
            y -= yOffset;
            y -= yOffset;
            engine.game.assetProvider.fontMain.draw(spriteBatch, "vip_tier_id: "+admin.focusUserVipAdmin2.vip_tier_id, x, y, engine.width * 0.35f, 10, true);
            y -= yOffset;
            engine.game.assetProvider.fontMain.draw(spriteBatch, "vip_tier name: "+admin.focusUserVipAdmin2.vip_tier_name, x, y, engine.width * 0.35f, 10, true);
            y -= yOffset;
            y -= yOffset;
            engine.game.assetProvider.fontMain.draw(spriteBatch, "vip_tier_addon_id: "+admin.focusUserVipAdmin2.vip_tier_addon_id, x, y, engine.width * 0.35f, 10, true);
            y -= yOffset;
            engine.game.assetProvider.fontMain.draw(spriteBatch, "vip_tier_addon notes: "+admin.focusUserVipAdmin2.vip_tier_addon_notes, x, y, engine.width * 0.35f, 10, true);
            y -= yOffset;
            y -= yOffset;
            engine.game.assetProvider.fontMain.draw(spriteBatch, "vip_days_count: "+admin.focusUserVipAdmin2.vip_days_count, x, y, engine.width * 0.35f, 10, true);
            y -= yOffset;
            engine.game.assetProvider.fontMain.draw(spriteBatch, "gift_expiration: "+admin.focusUserVipAdmin2.gift_expiration, x, y, engine.width * 0.55f, 10, true);
        }
    }

    /**
     * Must run before render, updateInput or clearInputFields, since every widget and inputFields
     * are created here. Positions come from the screen size at the time of the call. Example: on a
     * 1920x1080 screen the tier/addon name field sits at x 115.2, y 680.4 (0.40 plus 0.23 of
     * height), and is 691.2 wide and 86.4 high.
     */
    public void init(){

        formatter = new DecimalFormat("######0.00");
        inputFields = new ArrayList<>();

        thisFrameUiUsername = "";
        lastFrameUiUsername = "";

        // Tier/addon is the starting mode, and the depressed flags set below match it.
        tierAddonMode = true;
        vipTransferMode = false;
        vipGrantMode = false;

        // The last constructor argument is true only for the icon-style trash and checkbox buttons
        // and false for the labelled ones.
        getVipCounts = new Button(engine, engine.width * 0.38f, engine.height * 0.85f, engine.width * 0.08f, engine.height * 0.05f,false);
        getVipCounts.setTexture(engine.game.assetProvider.buttonShaded);
        getVipCounts.setColor(new Color(0.5f,0.7f,0.5f,1));
        getVipCounts.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        getVipCounts.setWobbleReact(true);
        getVipCounts.setLabel("Get Vip Counts");
        getVipCounts.setSound(engine.game.assetProvider.buttonSound);
        getVipCounts.setTextAlignment(1);

        transferModeButton = new Button(engine, engine.width * 0.16f, engine.height * 0.85f, engine.width * 0.1f, engine.height * 0.06f,false);
        transferModeButton.setTexture(engine.game.assetProvider.buttonShaded);
        transferModeButton.setColor(new Color(0.7f,0.7f,0.7f,1));
        transferModeButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        transferModeButton.setWobbleReact(true);
        transferModeButton.setLabel("Transfer");
        transferModeButton.setSound(engine.game.assetProvider.buttonSound);
        transferModeButton.setTextAlignment(1);
        transferModeButton.setTogglable(true);

        grantVipModeButton = new Button(engine, engine.width * 0.27f, engine.height * 0.85f, engine.width * 0.1f, engine.height * 0.06f,false);
        grantVipModeButton.setTexture(engine.game.assetProvider.buttonShaded);
        grantVipModeButton.setColor(new Color(0.7f,0.7f,0.7f,1));
        grantVipModeButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        grantVipModeButton.setWobbleReact(true);
        grantVipModeButton.setLabel("Grant");
        grantVipModeButton.setSound(engine.game.assetProvider.buttonSound);
        grantVipModeButton.setTextAlignment(1);
        grantVipModeButton.setTogglable(true);

        tierAddonModeButton = new Button(engine, engine.width * 0.05f, engine.height * 0.85f, engine.width * 0.1f, engine.height * 0.06f,false);
        tierAddonModeButton.setTexture(engine.game.assetProvider.buttonShaded);
        tierAddonModeButton.setColor(new Color(0.7f,0.7f,0.7f,1));
        tierAddonModeButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        tierAddonModeButton.setWobbleReact(true);
        tierAddonModeButton.setLabel("Tier/Addon");
        tierAddonModeButton.setSound(engine.game.assetProvider.buttonSound);
        tierAddonModeButton.setTextAlignment(1);
        tierAddonModeButton.setTogglable(true);


        // The button of the active mode is the one that is not depressed, the same convention the
        // mode handlers in updateInput keep.
        transferModeButton.depressed = true;
        tierAddonModeButton.depressed = false;
        grantVipModeButton.depressed = true;

        float leftPadding = engine.width * 0.06f;
        float yPos = 0.40f * engine.height;
        float fontScale = engine.game.assetProvider.fontScaleXSmall;
        search = new Button(engine, leftPadding, yPos + engine.height * 0.05f, engine.width * 0.14f, engine.height * 0.06f,false);
        search.setTexture(engine.game.assetProvider.buttonShaded);
        search.setIconShrinker(0.2f);
        search.setColor(new Color(0.1f,1,0.1f,1));
        search.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        search.setWobbleReact(true);
        search.setLabel("search");
        search.setSound(engine.game.assetProvider.buttonSound);
        search.setTextAlignment(1);

        findByNameInputField = new InputField(engine);
        findByNameInputField.set(leftPadding, yPos + 0.23f * engine.height, engine.width * 0.36f, engine.height * 0.08f);
        findByNameInputField.setPlaceholderContent("find by name");
        // Name lookups allow 333 characters. The tier/addon id search field allows 28, while the
        // transfer and grant id fields allow 333.
        findByNameInputField.setMaxChars(333);

        findByIdInputField = new InputField(engine);
        findByIdInputField.set(leftPadding, yPos + 0.14f * engine.height, engine.width * 0.36f, engine.height * 0.08f);
        findByIdInputField.setPlaceholderContent("find by id");
        findByIdInputField.setMaxChars(28);

        // lower block: tier/addon change and grant inputs
        float yPosLower = 0.10f * engine.height;
        tierIdChangeInputField = new InputField(engine);
        tierIdChangeInputField.set(engine.width * 0.5f, yPosLower + 0.14f * engine.height, engine.width * 0.08f, engine.height * 0.08f);
        tierIdChangeInputField.setPlaceholderContent("id");
        tierIdChangeInputField.setMaxChars(6);
        tierIdChangeInputField.setTopPadding(engine.height * 0.01f);

        addonIdChangeInputField = new InputField(engine);
        addonIdChangeInputField.set(engine.width * 0.5f, yPosLower + 0.05f * engine.height, engine.width * 0.08f, engine.height * 0.08f);
        addonIdChangeInputField.setPlaceholderContent("id");
        addonIdChangeInputField.setMaxChars(6);
        addonIdChangeInputField.setTopPadding(engine.height * 0.01f);

        tierIdChangeButton = new Button(engine, engine.width * (0.5f + 0.1f), yPosLower + engine.height * 0.14f, engine.width * 0.13f, engine.height * 0.08f,false);
        tierIdChangeButton.setTexture(engine.game.assetProvider.buttonShaded);
        tierIdChangeButton.setIconShrinker(0.2f);
        tierIdChangeButton.setColor(new Color(0.1f,1,0.1f,1));
        tierIdChangeButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        tierIdChangeButton.setWobbleReact(true);
        tierIdChangeButton.setLabel("Tier Change");
        tierIdChangeButton.setSound(engine.game.assetProvider.buttonSound);
        tierIdChangeButton.setTextAlignment(1);

        addonIdChangeButton = new Button(engine, engine.width * (0.5f + 0.1f), yPosLower + engine.height * 0.05f, engine.width * 0.13f, engine.height * 0.08f,false);
        addonIdChangeButton.setTexture(engine.game.assetProvider.buttonShaded);
        addonIdChangeButton.setIconShrinker(0.2f);
        addonIdChangeButton.setColor(new Color(0.1f,1,0.1f,1));
        addonIdChangeButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        addonIdChangeButton.setWobbleReact(true);
        addonIdChangeButton.setLabel("Addon Change");
        addonIdChangeButton.setSound(engine.game.assetProvider.buttonSound);
        addonIdChangeButton.setTextAlignment(1);

        // A square icon button sized from screen height and placed 8% of height to the left of the
        // search fields.
        trash = new Button(engine, leftPadding - 0.08f * engine.height, yPos + 0.16f * engine.height,
                engine.height * 0.07f, engine.height * 0.07f,true);
        trash.setTexture(engine.game.assetProvider.trashcan);
        trash.setColor(Color.WHITE);
        trash.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        trash.setWobbleReact(true);
        trash.setSound(engine.game.assetProvider.buttonSound);

        ///////////transfer mode inputs and fields//////////////
        float leftPadding1 = engine.width * 0.1f;
        // The sender column starts at 10% of width and the recipient column at 60%. The record
        // text drawn in drawUserStatsTransferMode uses 13% and 63%.
        float leftPadding2 = engine.width * 0.6f;

        float yPos1 = 0.52f * engine.height;
        findByNameInputFieldTransfer1 = new InputField(engine);
        findByNameInputFieldTransfer1.set(leftPadding1, yPos1 + 0.221f * engine.height, engine.width * 0.36f, engine.height * 0.06f);
        findByNameInputFieldTransfer1.setPlaceholderContent("find by name");
        findByNameInputFieldTransfer1.setMaxChars(333);
        findByNameInputFieldTransfer1.setTopPadding(engine.height * 0.01f);

        findByIdInputFieldTransfer1 = new InputField(engine);
        findByIdInputFieldTransfer1.set(leftPadding1, yPos1 + 0.14f * engine.height, engine.width * 0.36f, engine.height * 0.06f);
        findByIdInputFieldTransfer1.setPlaceholderContent("find by id");
        findByIdInputFieldTransfer1.setMaxChars(333);
        findByIdInputFieldTransfer1.setTopPadding(engine.height * 0.01f);

        findByNameInputFieldTransfer2 = new InputField(engine);
        findByNameInputFieldTransfer2.set(leftPadding2, yPos1 + 0.21f * engine.height, engine.width * 0.36f, engine.height * 0.06f);
        findByNameInputFieldTransfer2.setPlaceholderContent("find by name");
        findByNameInputFieldTransfer2.setMaxChars(333);
        findByNameInputFieldTransfer2.setTopPadding(engine.height * 0.01f);
        
        findByIdInputFieldTransfer2 = new InputField(engine);
        findByIdInputFieldTransfer2.set(leftPadding2, yPos1 + 0.14f * engine.height, engine.width * 0.36f, engine.height * 0.06f);
        findByIdInputFieldTransfer2.setPlaceholderContent("find by id");
        findByIdInputFieldTransfer2.setMaxChars(333);
        findByIdInputFieldTransfer2.setTopPadding(engine.height * 0.01f);


        searchTransfer1 = new Button(engine, leftPadding1, yPos1 +  engine.height * 0.06f, engine.width * 0.14f, engine.height * 0.06f,false);
        searchTransfer1.setTexture(engine.game.assetProvider.buttonShaded);
        searchTransfer1.setColor(new Color(0.1f,1,0.1f,1));
        searchTransfer1.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        searchTransfer1.setWobbleReact(true);
        searchTransfer1.setLabel("search");
        searchTransfer1.setSound(engine.game.assetProvider.buttonSound);
        searchTransfer1.setTextAlignment(1);

        searchTransfer2 = new Button(engine, leftPadding2, yPos1 + engine.height * 0.05f, engine.width * 0.14f, engine.height * 0.06f,false);
        searchTransfer2.setTexture(engine.game.assetProvider.buttonShaded);
        searchTransfer2.setColor(new Color(0.1f,1,0.1f,1));
        searchTransfer2.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        searchTransfer2.setWobbleReact(true);
        searchTransfer2.setLabel("search");
        searchTransfer2.setSound(engine.game.assetProvider.buttonSound);
        searchTransfer2.setTextAlignment(1);

        // The transfer and grant action buttons share the same bottom-center rectangle. Each
        // belongs to a different mode, so only one of them is drawn or checked at a time.
        transferVipButton = new Button(engine, engine.width * 0.415f, engine.height * 0.02f, engine.width * 0.17f, engine.height * 0.08f,false);
        transferVipButton.setTexture(engine.game.assetProvider.buttonShaded);
        transferVipButton.setColor(new Color(0.1f,1,0.1f,1));
        transferVipButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        transferVipButton.setWobbleReact(true);
        transferVipButton.setLabel("Transfer ->");
        transferVipButton.setSound(engine.game.assetProvider.buttonSound);
        transferVipButton.setTextAlignment(1);

        // The transfer trash buttons are sized from width (3% by 4%), unlike the square,
        // height-sized trash buttons of the other modes.
        trashTransfer1 = new Button(engine, leftPadding1 - 0.04f * engine.width, yPos1 + 0.16f * engine.height,
                engine.width * 0.03f, engine.width * 0.04f,true);
        trashTransfer1.setTexture(engine.game.assetProvider.trashcan);
        trashTransfer1.setColor(Color.WHITE);
        trashTransfer1.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        trashTransfer1.setWobbleReact(true);
        trashTransfer1.setSound(engine.game.assetProvider.buttonSound);

        trashTransfer2 = new Button(engine, leftPadding2 - 0.04f * engine.width, yPos1 +  0.16f * engine.height,
                engine.width * 0.03f, engine.width * 0.04f,true);
        trashTransfer2.setTexture(engine.game.assetProvider.trashcan);
        trashTransfer2.setColor(Color.WHITE);
        trashTransfer2.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        trashTransfer2.setWobbleReact(true);
        trashTransfer2.setSound(engine.game.assetProvider.buttonSound);


        // The grant search fields reuse the tier/addon positions exactly. They are separate
        // objects, so each mode keeps its own text.
        findByNameInputFieldGrant = new InputField(engine);
        findByNameInputFieldGrant.set(leftPadding, yPos + 0.23f * engine.height, engine.width * 0.36f, engine.height * 0.08f);
        findByNameInputFieldGrant.setPlaceholderContent("find by name");
        findByNameInputFieldGrant.setMaxChars(333);
        findByNameInputFieldGrant.setTopPadding(engine.height * 0.01f);

        findByIdInputFieldGrant = new InputField(engine);
        findByIdInputFieldGrant.set(leftPadding, yPos + 0.14f * engine.height, engine.width * 0.36f, engine.height * 0.08f);
        findByIdInputFieldGrant.setPlaceholderContent("find by id");
        findByIdInputFieldGrant.setMaxChars(333);
        findByIdInputFieldGrant.setTopPadding(engine.height * 0.01f);

        searchGrant = new Button(engine, leftPadding, yPos + engine.height * 0.05f, engine.width * 0.14f, engine.height * 0.06f,false);
        searchGrant.setTexture(engine.game.assetProvider.buttonShaded);
        searchGrant.setIconShrinker(0.2f);
        searchGrant.setColor(new Color(0.1f,1,0.1f,1));
        searchGrant.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        searchGrant.setWobbleReact(true);
        searchGrant.setLabel("search");
        searchGrant.setSound(engine.game.assetProvider.buttonSound);
        searchGrant.setTextAlignment(1);

        trashGrant = new Button(engine, leftPadding - 0.08f * engine.height, yPos +  0.16f * engine.height,
                engine.height * 0.07f, engine.height * 0.07f,true);
        trashGrant.setTexture(engine.game.assetProvider.trashcan);
        trashGrant.setColor(Color.WHITE);
        trashGrant.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        trashGrant.setWobbleReact(true);
        trashGrant.setSound(engine.game.assetProvider.buttonSound);

        // The tier id and gift days fields sit side by side at 50% and 67% of width, 0.26 of
        // height up.
        grantVipTierIdInput = new InputField(engine);
        grantVipTierIdInput.set(engine.width * 0.5f, engine.height * 0.16f +  yPosLower, engine.width * 0.16f, engine.height * 0.08f);
        grantVipTierIdInput.setPlaceholderContent("tier id");
        grantVipTierIdInput.setMaxChars(333);
        grantVipTierIdInput.setTopPadding(engine.height * 0.01f);

        grantVipGiftDaysInput = new InputField(engine);
        grantVipGiftDaysInput.set(engine.width * (0.5f+0.17f), engine.height * 0.16f +  yPosLower, engine.width * 0.16f, engine.height * 0.08f);
        grantVipGiftDaysInput.setPlaceholderContent("user gift days");
        grantVipGiftDaysInput.setMaxChars(333);
        grantVipGiftDaysInput.setTopPadding(engine.height * 0.01f);

        // Both checkboxes start with the unchecked texture, matching the false defaults of the
        // grant flags.
        grantVipUserGiftedCheckbox = new Button(engine, engine.width * 0.5f, engine.height * 0.06f +  yPosLower, engine.width * 0.04f, engine.width * 0.04f,true);
        grantVipUserGiftedCheckbox.setTexture(engine.game.assetProvider.checkNo);
        grantVipUserGiftedCheckbox.setColor(Color.WHITE);
        grantVipUserGiftedCheckbox.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        grantVipUserGiftedCheckbox.setWobbleReact(true);
        grantVipUserGiftedCheckbox.setSound(engine.game.assetProvider.buttonSound);

        grantVipAdminGiftedCheckbox = new Button(engine, engine.width * (0.5f+0.15f), engine.height * 0.06f +  yPosLower, engine.width * 0.04f, engine.width * 0.04f,true);
        grantVipAdminGiftedCheckbox.setTexture(engine.game.assetProvider.checkNo);
        grantVipAdminGiftedCheckbox.setColor(Color.WHITE);
        grantVipAdminGiftedCheckbox.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        grantVipAdminGiftedCheckbox.setWobbleReact(true);
        grantVipAdminGiftedCheckbox.setSound(engine.game.assetProvider.buttonSound);

        grantVipButton = new Button(engine, engine.width * 0.415f, engine.height * 0.02f, engine.width * 0.17f, engine.height * 0.08f,false);
        grantVipButton.setTexture(engine.game.assetProvider.buttonShaded);
        grantVipButton.setColor(new Color(0.1f,1,0.1f,1));
        grantVipButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        grantVipButton.setWobbleReact(true);
        grantVipButton.setLabel("Grant VIP");
        grantVipButton.setSound(engine.game.assetProvider.buttonSound);
        grantVipButton.setTextAlignment(1);

        // Adding a field here is what puts it under the bulk clear and the shared styling below.
        inputFields.add(grantVipGiftDaysInput);
        inputFields.add(grantVipTierIdInput);
        inputFields.add(findByIdInputFieldGrant);
        inputFields.add(findByNameInputFieldGrant);
        inputFields.add(findByNameInputFieldTransfer1);
        inputFields.add(findByIdInputFieldTransfer1);
        inputFields.add(findByNameInputFieldTransfer2);
        inputFields.add(findByIdInputFieldTransfer2);
        inputFields.add(findByIdInputField);
        inputFields.add(findByNameInputField);
        inputFields.add(tierIdChangeInputField);
        inputFields.add(addonIdChangeInputField);

        // Runs after each field's own setup, so this top padding of 1% of height replaces any
        // earlier value and is also given to fields that were set up without padding.
        for(InputField inputField : inputFields){
            inputField.setTopPadding(engine.height * 0.01f);
            inputField.setFontScale(fontScale);
            inputField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        }
    }

    /**
     * Draws the widgets of the active mode along with the mode selectors and counts button, which
     * appear in every mode. A scheduled clear runs first, so the fields already show empty in this
     * frame.
     */
    public void render(SpriteBatch sb, float alpha) {

        if(fieldClearScheduled){
            clearInputFields();
        }

        // fontMain is shared state, so its color and scale are set here and again before each
        // group; every draw uses whatever settings the preceding code left.
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);

        getVipCounts.render(sb, alpha);
        getVipCounts.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall*0.8f);

        transferModeButton.render(sb, alpha);
        transferModeButton.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
        tierAddonModeButton.render(sb, alpha);
        tierAddonModeButton.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
        grantVipModeButton.render(sb, alpha);
        grantVipModeButton.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.6f);
        // Wraps the count text from AdminController in a box 10% of width wide to the right of the
        // counts button, with its top 3% of height above the button's top edge.
        engine.game.assetProvider.fontMain.draw(sb, admin.vipCountString, (getVipCounts.bounds.x+getVipCounts.bounds.width*1.1f), getVipCounts.bounds.getY() + getVipCounts.bounds.getHeight() + engine.height*0.03f, engine.width * 0.1f, 8, true);

        if(tierAddonMode){

            engine.game.assetProvider.fontMain.setColor(1,1,1,1);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
            findByNameInputField.render(sb, engine.game.assetProvider.fontMain, alpha);
            findByIdInputField.render(sb, engine.game.assetProvider.fontMain, alpha);
            // The change inputs and buttons appear only once a user is focused; updateInput
            // applies the same condition before handling them.
            if(admin.focusUserVipAdmin1 != null){
                tierIdChangeInputField.render(sb, engine.game.assetProvider.fontMain, alpha);
                addonIdChangeInputField.render(sb, engine.game.assetProvider.fontMain, alpha);

                engine.game.assetProvider.fontMain.setColor(1,1,1,1);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
                tierIdChangeButton.render(sb, alpha);
                tierIdChangeButton.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
                addonIdChangeButton.render(sb, alpha);
                addonIdChangeButton.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
            }

            search.render(sb, alpha);
            search.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
            trash.render(sb, alpha);
        } else if(vipTransferMode){

            findByNameInputFieldTransfer1.render(sb, engine.game.assetProvider.fontMain, alpha);
            findByNameInputFieldTransfer2.render(sb, engine.game.assetProvider.fontMain, alpha);
            findByIdInputFieldTransfer1.render(sb, engine.game.assetProvider.fontMain, alpha);
            findByIdInputFieldTransfer2.render(sb, engine.game.assetProvider.fontMain, alpha);

            engine.game.assetProvider.fontMain.setColor(1,1,1,1);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
            engine.game.assetProvider.fontMain.draw(sb, "Sender", findByNameInputFieldTransfer1.getX(), findByNameInputFieldTransfer1.getY() + findByNameInputFieldTransfer1.getHeight() + engine.height*0.03f, engine.width * 0.35f, 1, true);
            engine.game.assetProvider.fontMain.draw(sb, "Recipient", findByNameInputFieldTransfer2.getX(), findByNameInputFieldTransfer2.getY() + findByNameInputFieldTransfer2.getHeight() + engine.height*0.03f, engine.width * 0.35f, 1, true);


            searchTransfer1.render(sb, alpha);
            searchTransfer1.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
            searchTransfer2.render(sb, alpha);
            searchTransfer2.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);

            trashTransfer1.render(sb, alpha);
            trashTransfer2.render(sb, alpha);

            engine.game.assetProvider.fontMain.setColor(1,1,1,1);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

            // The transfer button is drawn only when both sides are focused, the same condition
            // updateInput checks before reading it.
            if(admin.focusUserVipAdmin1 != null && admin.focusUserVipAdmin2 != null) {
                transferVipButton.render(sb, alpha);
                transferVipButton.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
            }

        } else if(vipGrantMode){

            engine.game.assetProvider.fontMain.setColor(1,1,1,1);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
            findByNameInputFieldGrant.render(sb, engine.game.assetProvider.fontMain, alpha);
            findByIdInputFieldGrant.render(sb, engine.game.assetProvider.fontMain, alpha);

            engine.game.assetProvider.fontMain.setColor(1,1,1,1);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
            searchGrant.render(sb, alpha);
            searchGrant.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
            trashGrant.render(sb, alpha);

            // The grant controls stay hidden until a user is found. Each checkbox label is drawn
            // to the right of its box, at 1.1 times the box width.
            if(admin.focusUserVipAdmin1 != null) {
                engine.game.assetProvider.fontMain.setColor(1,1,1,1);
                grantVipTierIdInput.render(sb, engine.game.assetProvider.fontMain, alpha);
                grantVipGiftDaysInput.render(sb, engine.game.assetProvider.fontMain, alpha);

                engine.game.assetProvider.fontMain.setColor(1,1,1,1);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall*0.9f);
                engine.game.assetProvider.fontMain.draw(sb, "user_gifted", grantVipUserGiftedCheckbox.bounds.getX()+grantVipUserGiftedCheckbox.bounds.getWidth()*1.1f, grantVipUserGiftedCheckbox.bounds.getY()+grantVipUserGiftedCheckbox.bounds.height*0.6f, engine.width * 0.08f, 1, true);
                engine.game.assetProvider.fontMain.draw(sb, "admin_gifted", grantVipAdminGiftedCheckbox.bounds.getX()+grantVipAdminGiftedCheckbox.bounds.getWidth()*1.1f, grantVipAdminGiftedCheckbox.bounds.getY()+grantVipAdminGiftedCheckbox.bounds.height*0.6f, engine.width * 0.08f, 1, true);

                grantVipUserGiftedCheckbox.render(sb, alpha);
                grantVipAdminGiftedCheckbox.render(sb, alpha);

                engine.game.assetProvider.fontMain.setColor(1,1,1,1);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
                grantVipButton.render(sb, alpha);
                grantVipButton.renderText(sb, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXSmall);
            }
        }
    }

    /**
     * Defers clearing to the start of the next render instead of clearing the fields at once.
     */
    public void schedulefieldClears(){
        fieldClearScheduled = true;
    }

    /**
     * Runs once per frame. It first lets the active mode's fields take keyboard input, and then,
     * only if no field holds keyboard focus, handles mode switches, buttons and submits. The frame
     * time comes from Gdx.graphics.getDeltaTime() rather than from the delta argument.
     */
    public void updateInput(float delta) {

        // Each field receives the current keyboardFocusGrabbed value and sets it on a true return,
        // so fields checked later in the same frame see it already set. This method never clears
        // the flag.
        if(tierAddonMode){
            if(findByNameInputField.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)){
                admin.keyboardFocusGrabbed = true;
            }
            if(findByIdInputField.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)){
                admin.keyboardFocusGrabbed = true;
            }
            if(tierIdChangeInputField.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)){
                admin.keyboardFocusGrabbed = true;
            }
            if(addonIdChangeInputField.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)){
                admin.keyboardFocusGrabbed = true;
            }
        }else if(vipTransferMode){
            if(findByNameInputFieldTransfer1.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)){
                admin.keyboardFocusGrabbed = true;
            }
            if(findByNameInputFieldTransfer2.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)){
                admin.keyboardFocusGrabbed = true;
            }
            if(findByIdInputFieldTransfer1.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)){
                admin.keyboardFocusGrabbed = true;
            }
            if(findByIdInputFieldTransfer2.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)){
                admin.keyboardFocusGrabbed = true;
            }
        }else if(vipGrantMode){
            if(findByNameInputFieldGrant.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)){
                admin.keyboardFocusGrabbed = true;
            }
            if(findByIdInputFieldGrant.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)){
                admin.keyboardFocusGrabbed = true;
            }
            if(grantVipTierIdInput.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)){
                admin.keyboardFocusGrabbed = true;
            }
            if(grantVipGiftDaysInput.updateInput(Gdx.graphics.getDeltaTime(), admin.keyboardFocusGrabbed)){
                admin.keyboardFocusGrabbed = true;
            }
        }

        // Checked before the focus return, so the counts request still works while a field is
        // being typed into.
        if(getVipCounts.checkInput()){
            engine.actionResolver.adminGetVIPCountInfo();
        }

        // While a field holds focus, the mode buttons and all mode actions are skipped for the
        // rest of this frame.
        if (admin.keyboardFocusGrabbed) {
            return;
        }

        // The mode buttons are checked in order, so if more than one reports input in the same
        // frame, the last one checked sets the mode. Each handler sets all three flags and all
        // three depressed states together, keeping exactly one mode active.
        if(transferModeButton.checkInput()){
            tierAddonMode = false;
            vipTransferMode = true;
            vipGrantMode = false;
            transferModeButton.depressed = false;
            tierAddonModeButton.depressed = true;
            grantVipModeButton.depressed = true;
        }

        if(tierAddonModeButton.checkInput()){
            tierAddonMode = true;
            vipTransferMode = false;
            vipGrantMode = false;
            transferModeButton.depressed = true;
            tierAddonModeButton.depressed = false;
            grantVipModeButton.depressed = true;
        }

        if(grantVipModeButton.checkInput()){
            tierAddonMode = false;
            vipTransferMode = false;
            vipGrantMode = true;
            transferModeButton.depressed = true;
            tierAddonModeButton.depressed = true;
            grantVipModeButton.depressed = false;
        }


        if(tierAddonMode){

            // Trash clears only the tier/addon search fields; the change ids and the focused user
            // are left as they are.
            if (trash.checkInput()) {
                findByNameInputField.setContent("");
                findByIdInputField.setContent("");
            }
            // The search button submits the name field, and the search itself then starts from
            // that field's wasSubmitFired branch below.
            if (search.checkInput()) {
                findByNameInputField.submit();
            }

            // The change buttons and id submits are handled only when a user is focused, so the
            // null guard inside attemptVipTierChange and attemptVipAddonChange is a second check.
            if(admin.focusUserVipAdmin1 != null) {
                if (tierIdChangeButton.checkInput()) {
                    tierIdChangeInputField.submit();
                }
                if (addonIdChangeButton.checkInput()) {
                    addonIdChangeInputField.submit();
                }
                // Both the change button and the field's own submit arrive here, so the tier
                // change request is sent from this one place.
                if (tierIdChangeInputField.wasSubmitFired()) {
                    attemptVipTierChange();
                }
                if (addonIdChangeInputField.wasSubmitFired()) {
                    attemptVipAddonChange();
                }
            }
            // Both search fields call attemptSearch, which prefers the name field. Submitting the
            // id field while a name is entered therefore still searches by name.
            if (findByNameInputField.wasSubmitFired()) {
                attemptSearch();
            }
            if (findByIdInputField.wasSubmitFired()) {
                attemptSearch();
            }
        } else if(vipTransferMode){
            if (trashTransfer1.checkInput()) {
                findByNameInputFieldTransfer1.setContent("");
                findByIdInputFieldTransfer1.setContent("");
            }
            if (trashTransfer2.checkInput()) {
                findByNameInputFieldTransfer2.setContent("");
                findByIdInputFieldTransfer2.setContent("");
            }
            // The search buttons submit only the name fields; attemptSearchTransfer1 and
            // attemptSearchTransfer2 then fall back to the id field when the name is empty.
            if (searchTransfer1.checkInput()) {
                findByNameInputFieldTransfer1.submit();
            }
            if (searchTransfer2.checkInput()) {
                findByNameInputFieldTransfer2.submit();
            }
            if (findByNameInputFieldTransfer1.wasSubmitFired()) {
                attemptSearchTransfer1();
            }
            if (findByNameInputFieldTransfer2.wasSubmitFired()) {
                attemptSearchTransfer2();
            }
            if (findByIdInputFieldTransfer1.wasSubmitFired()) {
                attemptSearchTransfer1();
            }
            if (findByIdInputFieldTransfer2.wasSubmitFired()) {
                attemptSearchTransfer2();
            }
            // The sender must have VIP and the recipient must not. Either failure raises an alert
            // and returns from updateInput; nothing follows in this method, so only the request is
            // skipped.
            if(admin.focusUserVipAdmin1 != null && admin.focusUserVipAdmin2 != null) {
                if (transferVipButton.checkInput()) {
                    if(!admin.focusUserVipAdmin1.has_vip){
                        engine.alertManager.alert("Sender doesn't have VIP!");
                        return;
                    }
                    if(admin.focusUserVipAdmin2.has_vip){
                        engine.alertManager.alert("Recipient already has VIP!");
                        return;
                    }
                    engine.actionResolver.adminAttemptVIPTransfer(admin.focusUserVipAdmin1, admin.focusUserVipAdmin2);
                }
            }
        } else if(vipGrantMode){
            // Grant-mode trash clears only the two search fields, leaving the tier id, the days
            // and the checkbox states intact.
            if (trashGrant.checkInput()) {
                findByNameInputFieldGrant.setContent("");
                findByIdInputFieldGrant.setContent("");
            }
            if (searchGrant.checkInput()) {
                findByNameInputFieldGrant.submit();
            }
            if (findByNameInputFieldGrant.wasSubmitFired()) {
                attemptSearchGrant();
            }
            if (findByIdInputFieldGrant.wasSubmitFired()) {
                attemptSearchGrant();
            }
            // The two checkboxes behave like a radio pair that can also be cleared. Clicking an
            // unchecked box checks it and unchecks the other, and clicking a checked box unchecks
            // both. Example: admin checked, then user clicked, leaves only user checked; clicking
            // user again leaves neither.
            if (grantVipAdminGiftedCheckbox.checkInput()) {
                if(!grantAdminVipChecked){
                    grantVipAdminGiftedCheckbox.setTexture(engine.assets.checkYes);
                    grantVipUserGiftedCheckbox.setTexture(engine.assets.checkNo);
                    grantUserGiftVipChecked = false;
                    grantAdminVipChecked = true;
                }else{
                    grantVipAdminGiftedCheckbox.setTexture(engine.assets.checkNo);
                    grantVipUserGiftedCheckbox.setTexture(engine.assets.checkNo);
                    grantUserGiftVipChecked = false;
                    grantAdminVipChecked = false;
                }
            }
            if (grantVipUserGiftedCheckbox.checkInput()) {
                if(!grantUserGiftVipChecked){
                    grantVipAdminGiftedCheckbox.setTexture(engine.assets.checkNo);
                    grantVipUserGiftedCheckbox.setTexture(engine.assets.checkYes);
                    grantUserGiftVipChecked = true;
                    grantAdminVipChecked = false;
                }else{
                    grantVipAdminGiftedCheckbox.setTexture(engine.assets.checkNo);
                    grantVipUserGiftedCheckbox.setTexture(engine.assets.checkNo);
                    grantUserGiftVipChecked = false;
                    grantAdminVipChecked = false;
                }
            }

            // The grant button submits the tier id field. The grant then runs from that field's
            // submit branch, and only when a user is focused.
            if (grantVipButton.checkInput()) {
                grantVipTierIdInput.submit();
            }
            if(admin.focusUserVipAdmin1 != null) {
                if (grantVipTierIdInput.wasSubmitFired()) {

                    // These checks run in order, and each failure raises an alert and stops: user
                    // already has VIP, no grant type chosen, user_gifted with empty days,
                    // user_gifted with days below 1, and finally an empty tier id.
                    if(admin.focusUserVipAdmin1.has_vip){
                        engine.alertManager.alert("User already has VIP!");
                        return;
                    }
                    if(grantAdminVipChecked == false && grantUserGiftVipChecked == false){
                        engine.alertManager.alert("Must select user_gifted or admin_gifted!");
                        return;
                    }
                    if(grantVipGiftDaysInput.getContent().length() < 1 && grantUserGiftVipChecked){
                        engine.alertManager.alert("Must input days to grant user_gifted VIP!");
                        return;
                    }

                    // Unparsable text leaves days at 0, because empty text, letters and numbers
                    // outside int range all throw NumberFormatException, which is caught. Example:
                    // admin_gifted with empty days passes 0 through, user_gifted with "abc" is
                    // stopped below, and "30" sends 30.
                    int days = 0;
                    try{
                        days = Integer.valueOf(grantVipGiftDaysInput.getContent());
                    }catch(Exception e){

                    }
                    // Negative entries also stop here; for example "-5" parses to -5. The
                    // admin_gifted path has no day check, so whatever was parsed, including 0 or a
                    // negative number, is sent.
                    if(grantUserGiftVipChecked && days < 1){
                        engine.alertManager.alert("Must input more than one days to grant user_gifted VIP!");
                        return;
                    }
                    // The tier id is checked last and is passed as raw text, together with both
                    // grant flags and the parsed days.
                    if(grantVipTierIdInput.getContent().length() > 0){
                        engine.actionResolver.adminAttemptGrantVip(grantVipTierIdInput.getContent(), admin.focusUserVipAdmin1, grantAdminVipChecked, grantUserGiftVipChecked, days);
                    }else{
                        engine.alertManager.alert("Must input a vip tier ID");
                    }
                }
            }
        }
    }
}
