/*
 * Shows a modal popup whose buttons, message and outcome are chosen by the general-fragment state
 * type and message held in engine.fragmentManager. init builds the buttons and looks up the
 * localized strings. open lays out the panel for the orientation and state, resets per-open state,
 * and calls scaleText, which picks a text box and shrinks the shared main font until the wrapped
 * message fits. Each frame, updateInput walks a cascade (close, picture disclaimer, upgrade link,
 * yes, big button, no), skipping later stages once one handles a tap, and render draws the
 * matching buttons and then the message on top.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Glitterer;

/**
 * See FragmentManager
 */
public class GeneralFragment extends PopupFragmentBase {
    /**
     * Two-choice buttons; their labels and colours are changed for DATA_WARNING, so open puts them
     * back on each call.
     */
    Button yep, naw;
    Button upgradeNow;
    Button checkButton;
    /**
     * Single wide button reused by several states; render draws a different string on it per
     * state, and DELETE_CORRESPONDENCE restyles it red with a trash icon.
     */
    Button bigYes;

    /**
     * Mirrors the AGREED_TO_PROFILE_PIC_TERMS preference; bigYes in UPLOAD_PIC_DISCLAIMER proceeds
     * only while it is true.
     */
    boolean isChecked;

    /**
     * Localized strings, looked up once in init and then drawn by render.
     */
    String iAgreeString, continueString, dismissString;
    String deleteAllMessagesString, orString, deleteAllMessagesConfirmString;

    /**
     * Two-step guard for deleting all correspondence: false after open, true after the first
     * bigYes press, and only a press while true sends the delete.
     */
    boolean deleteAllMessagesConfirmed;

    /**
     * Used only to measure the wrapped message height in scaleText; the visible text is laid out
     * again by fontMain.draw with the same width and wrapping.
     */
    GlyphLayout bounds;
    /**
     * Box the message is wrapped into, derived from currentBounds, so it must be recomputed
     * whenever currentBounds changes.
     */
    Rectangle textRenderBounds;
    Button close;
    /**
     * Snapshot of the fragment manager's message that was last measured; render compares it each
     * frame to detect a new message.
     */
    String currentMessage;
    /**
     * Scale found by scaleText and reapplied before the message is drawn, because other draws
     * change the shared font's scale.
     */
    float textFontScale;

    public GeneralFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();
        iAgreeString = engine.languageManager.getLang("POPUP_AGREE");
        continueString = engine.languageManager.getLang("POPUP_CONTINUE");
        dismissString = engine.languageManager.getLang("POPUP_DISMISS");
        deleteAllMessagesString = engine.languageManager.getLang("POPUP_DELETE_MESSAGES");
        orString = engine.languageManager.getLang("POPUP_OR");
        deleteAllMessagesConfirmString = engine.languageManager.getLang("POPUP_DELETE_CORRESPONDENCE_CONFIRMATION");

        // Buttons start at the origin with 1×1 size; open gives them their real positions through
        // set.
        yep = new Button(engine, 0f, 0f, 1f, 1f, false);
        yep.setTexture(engine.game.assetProvider.buttonShaded);
        yep.setColor(Colors.get("buttonBlue"));
        yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        yep.setWobbleReact(true);
        yep.setTextAlignment(1);
        yep.setLabel("yes");
        yep.setSound(engine.game.assetProvider.buttonSound);

        naw = new Button(engine, 0f, 0f, 1f, 1f, false);
        naw.setTexture(engine.game.assetProvider.buttonShaded);
        naw.setColor(Colors.get("buttonBlue"));
        naw.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        naw.setWobbleReact(true);
        naw.setTextAlignment(1);
        naw.setLabel("no");
        naw.setSound(engine.game.assetProvider.buttonSound);

        bigYes = new Button(engine, 0f, 0f, 1f, 1f, false);
        bigYes.setTexture(engine.game.assetProvider.buttonShaded);
        bigYes.setColor(Colors.get("buttonBlue"));
        bigYes.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        bigYes.setWobbleReact(true);
        bigYes.setTextAlignment(1);
        bigYes.setLabel("yes");
        bigYes.setSound(engine.game.assetProvider.buttonSound);

        // This size is overwritten by the set call in open before the button is shown.
        upgradeNow = new Button(engine, 0f, 0f, engine.mindim * 0.7f, engine.mindim * 0.15f, false);
        upgradeNow.setTexture(engine.game.assetProvider.buttonShaded);
        upgradeNow.setIcon(engine.game.assetProvider.handIcon);
        upgradeNow.setIconShrinker(-0.24f);
        upgradeNow.setColor(Colors.get("buttonBlue"));
        upgradeNow.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        upgradeNow.setWobbleReact(true);
        upgradeNow.setTextAlignment(1);
        upgradeNow.setSound(engine.game.assetProvider.buttonSound);
        upgradeNow.setIgnoreIconForText(true);
        upgradeNow.setLabel("Upgrade Now!", engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
        upgradeNow.setAutoPlacement(true);

        Glitterer glitterer = new Glitterer(engine, upgradeNow);
        glitterer.setSpreadWidth(engine.mindim * 0.3f);
        upgradeNow.setGlitterer(glitterer);

        // The starting texture is replaced in open by checkYes or checkNo according to the stored
        // preference.
        checkButton = new Button(engine, 0f, 0f, 1f, 1f, false);
        checkButton.setTexture(engine.game.assetProvider.checkNo);
        checkButton.setColor(new Color(0.9f, 0.9f, 0.9f, 1f));
        checkButton.setWobbleReact(true);
        checkButton.setLabel(" ");
        checkButton.setSound(engine.game.assetProvider.buttonSound);


        close = new Button(engine, 0f, 0f, 1f, 1f, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        bounds = new GlyphLayout();
        textRenderBounds = new Rectangle(0,0,1,1);
        textFontScale = 1f;

        // Starting from an empty string gives render's equals check a non-null receiver even
        // before scaleText has run.
        currentMessage = "";
    }

    @Override
    public synchronized void loadContents() {
        super.loadContents();
        scaleText();
    }

    @Override
    public void setFullyOpen() {
        // currentBounds may have changed by the time the popup is fully open, so the text box and
        // font scale are recomputed against it.
        super.setFullyOpen();
        scaleText();
    }

    /**
     * Chooses the message box from the message length and state, then shrinks the font until the
     * wrapped text fits. It runs synchronized, so its writes to currentMessage, textRenderBounds
     * and textFontScale never interleave with a render of the same fragment.
     */
    private synchronized void scaleText() {
        // String concatenation always yields a String; a null message becomes the four characters
        // "null" and is measured as such.
        currentMessage = "" + engine.fragmentManager.getGeneralFragmentMessage();
        textFontScale = engine.game.assetProvider.fontScaleXLarge;
        textRenderBounds.set(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.4f, currentBounds.width * 0.7f, currentBounds.height * 0.47f);
        // Longer messages get wider margins-trimmed boxes. For example, with currentBounds.width
        // 600, a 150-character message passes the 85 test but not the 200 test, giving x offset 48
        // and width 504 instead of 90 and 420.
        if (currentMessage.length() > 85) {
            textRenderBounds.set(currentBounds.x + currentBounds.width * 0.08f, currentBounds.y + currentBounds.height * 0.4f, currentBounds.width * 0.84f, currentBounds.height * 0.47f);
        }
        if (currentMessage.length() > 200) {
            textRenderBounds.set(currentBounds.x + currentBounds.width * 0.04f, currentBounds.y + currentBounds.height * 0.4f, currentBounds.width * 0.92f, currentBounds.height * 0.47f);
        }
        // Applied last so it overrides the length tiers: the data warning text starts lower, at
        // 25% of the panel height, and uses 64% of it, leaving room for its buttons below.
        if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.DATA_WARNING) {
            textRenderBounds.set(currentBounds.x + currentBounds.width * 0.04f, currentBounds.y + currentBounds.height * 0.25f, currentBounds.width * 0.92f, currentBounds.height * 0.64f);
        }

        // Overrides the XLarge starting scale; the shrink loop below may still reduce it further.
        if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.UPLOAD_PIC_DISCLAIMER) {
            textFontScale = engine.game.assetProvider.fontScaleMedium * 0.85f;
        }

        // fontMain is shared, so this scale stays on the font until something else sets it; render
        // sets an explicit scale before each of its draws.
        engine.game.assetProvider.fontMain.getData().setScale(textFontScale);
        bounds.setText(engine.game.assetProvider.fontMain, currentMessage, Color.WHITE, textRenderBounds.width, Align.left, true);

        // Shrink the font until the wrapped text fits, at most 20 times
        int index = 0;
        // Each pass multiplies the scale by 0.7, so 20 passes reach about 0.0008 of the starting
        // scale. If layout height fell in proportion, a 300-high layout in a 200-high box would
        // need two passes: 210, then 147.
        while (bounds.height > textRenderBounds.height && index < 20) {
            textFontScale *= 0.7f;
            engine.game.assetProvider.fontMain.getData().setScale(textFontScale);
            bounds.setText(engine.game.assetProvider.fontMain, currentMessage, Color.WHITE, textRenderBounds.width, Align.left, true);
            index += 1;
        }
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public synchronized void open(boolean forceOpen) {
        super.open(forceOpen);

        // The close button's size and inset from the top-right corner both scale with
        // engine.mindim.
        float divBy = engine.mindim * 0.078f;

        // DATA_WARNING changes these labels and colours, so they are restored first and only
        // changed again if that state is still active.
        yep.setLabel("yes");
        naw.setLabel("no");
        yep.setColor(Colors.get("buttonBlue"));
        naw.setColor(Colors.get("buttonBlue"));
        // Landscape uses a centred panel 60% of the screen wide; portrait uses 90%. For example, a
        // 1000×600 landscape screen gives currentBounds (200, 72, 600, 468), and yep sits at x 230
        // with width 240.
        if (engine.landscape) {
            currentBounds.set(engine.width * 0.2f, engine.height * 0.12f, engine.width * 0.6f, engine.height * 0.78f);
            yep.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.2f, currentBounds.width * 0.4f, engine.mindim * 0.14f, false);
            naw.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * 0.2f, currentBounds.width * 0.40f, engine.mindim * 0.14f, false);
            // With engine.mindim 600, divBy is 46.8, so close is 42.12 square at x 753.2, y
            // 495.54: tucked inside the panel's top-right corner.
            close.set(currentBounds.x + currentBounds.width * 1.0f - divBy, currentBounds.y + currentBounds.height * 1 - divBy * 0.95f, divBy * 0.9f, divBy * 0.9f, true);
            bigYes.set(currentBounds.x + currentBounds.width * 0.25f, currentBounds.y + currentBounds.height * 0.2f, currentBounds.width * 0.5f, engine.mindim * 0.14f, false);
            upgradeNow.set(currentBounds.x + currentBounds.width * 0.125f, currentBounds.y + currentBounds.height * 0.2f, currentBounds.width * 0.75f, engine.mindim * 0.14f, false);
        } else {
            currentBounds.set(engine.width * 0.05f, engine.height * 0.22f, engine.width * 0.9f, engine.height * 0.58f);
            yep.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.2f, currentBounds.width * 0.4f, engine.mindim * 0.14f, false);
            naw.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * 0.2f, currentBounds.width * 0.40f, engine.mindim * 0.14f, false);
            close.set(currentBounds.x + currentBounds.width * 1.0f - divBy, currentBounds.y + currentBounds.height * 1 - divBy * 0.95f, divBy * 0.9f, divBy * 0.9f, true);
            bigYes.set(currentBounds.x + currentBounds.width * 0.25f, currentBounds.y + currentBounds.height * 0.2f, currentBounds.width * 0.5f, engine.mindim * 0.14f, false);
            upgradeNow.set(currentBounds.x + currentBounds.width * 0.125f, currentBounds.y + currentBounds.height * 0.2f, currentBounds.width * 0.75f, engine.mindim * 0.14f, false);
        }
        // Undoes the red colour and trash icon that DELETE_CORRESPONDENCE may have left from an
        // earlier open.
        bigYes.setColor(Colors.get("buttonBlue"));
        bigYes.setIcon(null);
        // Here yep/naw move up to the middle of the panel so the larger bigYes delete-all button
        // can sit below them, with the "or" text drawn between.
        if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.DELETE_CORRESPONDENCE) {
            yep.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.5f, currentBounds.width * 0.4f, engine.mindim * 0.12f, false);
            naw.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * 0.5f, currentBounds.width * 0.40f, engine.mindim * 0.12f, false);
            bigYes.set(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.12f, currentBounds.width * 0.7f, engine.mindim * 0.17f, false);
            bigYes.setColor(Color.RED);
            bigYes.setIcon(engine.game.assetProvider.trashcan);
            bigYes.setIconColor(Color.WHITE);
            bigYes.setIconShrinker(0.12f);
            deleteAllMessagesConfirmed = false;
        }
        // Agree goes on the right in green and the smaller disagree button on the left in dark
        // red, both overriding the shared layout above.
        if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.DATA_WARNING) {
            yep.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * 0.15f, currentBounds.width * 0.4f, engine.mindim * 0.12f, false);
            naw.set(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.16f, currentBounds.width * 0.3f, engine.mindim * 0.09f, false);
            yep.setColor(Color.GREEN);
            naw.setColor(new Color(0.7f, 0f, 0f, 1f));
            yep.setLabel("Agree");
            naw.setLabel("I do not agree");
        }

        // isChecked and the box's texture follow the stored preference on every open, so in
        // UPLOAD_PIC_DISCLAIMER bigYes refuses until the terms are agreed.
        checkButton.set(currentBounds.x + currentBounds.width * 0.57f, currentBounds.y + currentBounds.height * 0.38f, engine.mindim * 0.11f, engine.mindim * 0.11f, false);
        isChecked = engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_PROFILE_PIC_TERMS);
        checkButton.setTexture(isChecked ? engine.game.assetProvider.checkYes : engine.game.assetProvider.checkNo);
        scaleText();

        close.setWobbleReact(true);
        yep.setWobbleReact(true);
        naw.setWobbleReact(true);
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        boolean proceed = true;

        // checkInputWide is used only for the small close button. In DATA_WARNING the overridden
        // close does nothing, but proceed is still cleared.
        if (close.checkInputWide()) {
            close();
            proceed = false;
        }

        if (!proceed) return;

        // The checkbox and bigYes are both checked in this stage, so both can act in the same
        // frame.
        if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.UPLOAD_PIC_DISCLAIMER) {
            if (checkButton.checkInput()) {
                engine.userPrefs.toggleSetting(PrefType.AGREED_TO_PROFILE_PIC_TERMS);
                // After toggling, the preference is read back rather than inverting isChecked,
                // keeping the box, the field and the stored value in step.
                if (engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_PROFILE_PIC_TERMS)) {
                    checkButton.setTexture(engine.game.assetProvider.checkYes);
                    isChecked = true;
                } else {
                    checkButton.setTexture(engine.game.assetProvider.checkNo);
                    isChecked = false;
                }

                proceed = false;
            }

            // Continuing requires the terms checkbox; otherwise an alert is shown and the popup
            // stays open.
            if (bigYes.checkInput()) {
                if(isChecked) {
                    close();
                    engine.assetCacher.scheduleGetLocalImageUrlRequest();
                } else {
                    engine.alertManager.alert(engine.languageManager.getLang("ALERT_MUST_AGREE_TO_TERMS"));
                }
                proceed = false;
            }
        }

        if (!proceed) return;

        // These two states show only the upgrade button; proceed is cleared even without a tap, so
        // yep, bigYes and naw are never checked here.
        if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD || engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.UPGRADE_APP) {
            if(upgradeNow.checkInput()) {
                // The state name is passed to the download-link handler, so it can tell the two
                // upgrade reasons apart.
                engine.actionResolver.goToDownloadLink(engine.fragmentManager.getGeneralFragmentStateType().name());
            }
            proceed = false;
        }

        if (!proceed) return;

        // close runs before the state-specific action; the state type is read again from the
        // fragment manager afterwards to pick the action.
        if (yep.checkInput()) {
            close();
            if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.UNBLOCK_ARE_YOU_SURE) {
                engine.netManager.unblockUser(engine.state.focusUser);
                // The focus user is removed from the local blocked list and flagged unblocked, so
                // local state matches before the blocked-list callback refreshes the game.
                if(engine.initializer.getSelf().blocked.contains(engine.state.focusUser)) {
                    engine.initializer.getSelf().blocked.remove(engine.state.focusUser);
                }
                engine.state.focusUser.setIsBlocked(false);
                engine.game.onBlockedListGotten();
            }
            else if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.DATA_WARNING) {
                // The close() above returns early in this state, so super.close() is what actually
                // dismisses the data warning, after the agreement is stored.
                engine.userPrefs.setAgreeDataWarning();
                super.close();
            }
            else if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.DOWNLOAD_MAIN_APP_FOR_IAPS) {
                engine.actionResolver.goToDownloadLink(null);
            }
            else if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.DELETE_CORRESPONDENCE) {
                engine.startWaitingOverlay("Deleting message history...");
                // Deletes history with the other user of the focused private message thread; the
                // overlay stays up while the request runs.
                engine.netManager.deleteCorrespondenceHistory(engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser());
            }
            else if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.SIGN_OUT) {
                engine.connectionManager.signOut(false);
            }
            else if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.DELETE_ACCOUNT) {
                // The waiting overlay is started between the delete request and the sign-out call.
                engine.netManager.deleteAccount();
                engine.startWaitingOverlay("Deleting Account...");
                engine.netManager.signOutAfterDelete();
            }
            else if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.DISABLE_PMS_ARE_YOU_SURE) {
                // Toggles the stored setting, notifies the game and shows a confirmation alert;
                // the same three steps follow for the friends-only setting below.
                engine.userPrefs.toggleSetting(PrefType.PM_DISABLED);
                engine.game.onPrivateMessagesDisabled();
                engine.alertManager.alert(engine.languageManager.getLang("ALERT_PMS_DISABLED"));
            }
            else if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.PMS_FROM_FRIENDS_ONLY_ARE_YOU_SURE) {
                engine.userPrefs.toggleSetting(PrefType.PM_FROM_FRIENDS_ONLY);
                engine.game.onPrivateMessagesDisabled();
                engine.alertManager.alert(engine.languageManager.getLang("ALERT_PMS_NOW_JUST_FROM_FRIENDS"));
            }
            else if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.UNMUTE_ARE_YOU_SURE) {
                engine.netManager.unmuteUser(engine.state.focusUser);
            }
            else if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.RESTORE_UPLOAD_ARE_YOU_SURE) {
                engine.netManager.modSuspendUpload(engine.state.focusUser, false, engine.initializer.getModReason());
            }
            else if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.RESTORE_UPL_ARE_YOU_SURE) {
                engine.netManager.modSuspendUpload(engine.state.focusUser, false, engine.initializer.getModReason());
            }
            else if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.RESTORE_BIO_ARE_YOU_SURE) {
                engine.netManager.modEnableBioUser(engine.state.focusUser);
            }
            else if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.UNHIDE_CONTENT_ARE_YOU_SURE) {
                engine.netManager.modUnhideContent();
            }

            proceed = false;
        }

        if (!proceed) return;

        // Here bigYes is a plain dismiss: GENERAL_WARNING shows the agree text on it and
        // GENERAL_TEXT the dismiss text.
        if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.GENERAL_WARNING || engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.GENERAL_TEXT) {
            if (bigYes.checkInput()) {
                close();
                proceed = false;
            }
        } else if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.DELETE_CORRESPONDENCE) {
            if (bigYes.checkInput()) {
                if (deleteAllMessagesConfirmed) {
                    engine.netManager.deleteAllCorrespondenceHistory();
                    close();
                    proceed = false;
                } else {
                    // First press only asks for confirmation; input handling continues
                    deleteAllMessagesConfirmed = true;
                    // The button shrinks and drops its icon so the confirmation text drawn by
                    // render fits between it and the "or" label.
                    bigYes.set(currentBounds.x + currentBounds.width * 0.25f, currentBounds.y + currentBounds.height * 0.06f, currentBounds.width * 0.5f, engine.mindim * 0.07f, false);
                    bigYes.setColor(Color.RED);
                    bigYes.setIcon(null);
                    bigYes.setLabel(engine.languageManager.getLang("POPUP_GENERAL_CONFIRM"));
                }
            }
        }

        if (!proceed) return;

        // In DATA_WARNING disagreeing exits the application. In UPLOAD_PIC_DISCLAIMER naw is not
        // drawn and does not close; every other state closes.
        if (naw.checkInput()) {
            if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.DATA_WARNING) {
                Gdx.app.exit();
                close();
            }
            if (engine.fragmentManager.getGeneralFragmentStateType() != EngineController.GeneralFragmentStateType.UPLOAD_PIC_DISCLAIMER) {
                close();
            }
        }
    }

    @Override
    public synchronized void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        // A message changed while the popup is showing is remeasured before drawing.
        if (!currentMessage.equals(engine.fragmentManager.getGeneralFragmentMessage())) {
            scaleText();
        }

        batch.begin();
        batch.setColor(1f, 1f, 1f, 0.7f);
        batch.setColor(1f, 1f, 1f, 0.7f);
        if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD || engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.UPGRADE_APP) {
            engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
            upgradeNow.renderAuto(batch, delta, 1f);
        } else if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.UPLOAD_PIC_DISCLAIMER) {
            engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
            // The agree label is right-aligned within the left 55% of the panel, ending just left
            // of the checkbox placed at 57%.
            engine.game.assetProvider.fontMain.draw(batch, iAgreeString, currentBounds.x, checkButton.bounds.y + checkButton.bounds.height * 0.55f, currentBounds.width * 0.55f, Align.right, true);
            checkButton.render(batch, delta);
            bigYes.render(batch, delta);
            bigYes.renderText(batch, engine.game.assetProvider.fontMain, continueString, 0.65f);

        } else if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.GENERAL_WARNING) {
            engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
            bigYes.render(batch, delta);
            bigYes.renderText(batch, engine.game.assetProvider.fontMain, iAgreeString, 0.65f);
        } else if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.GENERAL_TEXT) {
            engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
            bigYes.render(batch, delta);
            bigYes.renderText(batch, engine.game.assetProvider.fontMain, dismissString, 0.65f);
        } else if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.DELETE_CORRESPONDENCE) {
            engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
            yep.render(batch, delta);
            yep.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);
            naw.render(batch, delta);
            naw.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);
            bigYes.render(batch, delta);
            // Before confirmation the delete-all text is drawn over bigYes; after the first press
            // the button shows its own confirm label and a separate confirmation sentence appears
            // below the "or" text.
            if (!deleteAllMessagesConfirmed) {
                engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);
                engine.game.assetProvider.fontMain.draw(batch, orString, currentBounds.x, currentBounds.y + currentBounds.height * 0.41f, currentBounds.width * 1f, Align.center, true);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.99f);
                engine.game.assetProvider.fontMain.draw(batch, deleteAllMessagesString, bigYes.bounds.x + bigYes.bounds.width * 0.15f, bigYes.bounds.y + bigYes.bounds.height * 0.84f, bigYes.bounds.width * 0.7f, Align.center, true);
            } else {
                bigYes.renderText(batch, engine.game.assetProvider.fontMain, 0.78f, engine.game.assetProvider.fontScaleMedium * 0.8f);
                engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);
                engine.game.assetProvider.fontMain.draw(batch, orString, currentBounds.x, currentBounds.y + currentBounds.height * 0.41f, currentBounds.width * 1f, Align.center, true);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.79f);
                engine.game.assetProvider.fontMain.draw(batch, deleteAllMessagesConfirmString, currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.28f, currentBounds.width * 0.7f, Align.center, true);
            }
        } else if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.DATA_WARNING) {
            engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
            yep.render(batch, delta);
            yep.renderText(batch, engine.game.assetProvider.fontMain, 0.74f, engine.game.assetProvider.fontScaleLarge);
            naw.render(batch, delta);
            naw.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleXSmall);
        } else {
            engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
            yep.render(batch, delta);
            yep.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);
            naw.render(batch, delta);
            naw.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);
        }

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        close.render(batch, delta);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        // textFontScale from scaleText is reapplied here, so the message is drawn at the size
        // measured to fit textRenderBounds; y is the box top because the text is top-aligned.
        engine.game.assetProvider.fontMain.getData().setScale(textFontScale);
        engine.game.assetProvider.fontMain.draw(batch, currentMessage, textRenderBounds.x, textRenderBounds.y + textRenderBounds.height * 1f, textRenderBounds.width, Align.topLeft, true);

        batch.end();
    }

    @Override
    public void close() {
        // Blocks every close in DATA_WARNING, including the close button and yep's close(); within
        // this class only super.close() after agreeing dismisses it.
        if (engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.DATA_WARNING) return;
        super.close();
    }
}
