/*
 * Runs a popup that lets the user report a user, tile thread, post or response by picking one
 * reason from up to six toggle boxes, and block or unblock the reported item. It can also offer a
 * hide button for private messages or public chat. `init` builds every button with zero-sized
 * placeholder geometry, so it must run before `open`. `open` reads the report target and extra
 * target from the transition manager, clears all reasons and lays the buttons out for landscape or
 * portrait. `render` draws only the controls that suit the current target. `updateInput` handles
 * at most one primary tap per pass and sends reports or blocks through the net and wall managers.
 * The six reason flags and `somethingChecked` are the state that ties toggling, drawing and
 * submitting together.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

public class ReportFragment extends PopupFragmentBase {

    public enum ReportTarget {
        USER, THREAD, RESPONSE, POST
    }

    /**
     * When set alongside a USER target, adds a third action button whose label and hide action
     * depend on the value; null means no extra button.
     */
    public enum ReportExtraTarget {
        PM, PUBLIC_CHAT
    }

    /**
     * True when any of the six reason flags is set; gates both drawing and tapping of the report
     * button, and is recomputed only by `updateCheckButtons`.
     */
    boolean somethingChecked;

    /**
     * Localized reason labels, loaded once in `init` and drawn beside their matching check boxes
     * in `render`.
     */
    String picString;
    String sexString;
    String rudeString;
    String copyString;
    String spamString;
    String underString;
    /**
     * Localized titles and the block prompt, loaded in `init`; the title drawn is picked per
     * target in `render`, and `blockQuestion` is drawn only for USER.
     */
    String titleUser, titleResponse, titlePost, titleTile, blockQuestion;

    /**
     * Reason flags kept mutually exclusive by the toggle handlers: turning one on clears the other
     * five, so at most one is ever true after a handler runs.
     */
    boolean checkPicturePressed;
    boolean checkExplicitPressed;
    boolean checkRudePressed;
    boolean checkCopyrightPressed;
    boolean checkSpamPressed;
    boolean checkUnderagePressed;

    /**
     * Created in `init` with placeholder geometry and positioned in `open`; `report` also has its
     * Y reset every frame in `render`.
     */
    Button close;
    Button report;
    Button block;
    Button hideContent;

    /**
     * Check-box buttons whose texture mirrors the matching reason flag; `updateCheckButtons` swaps
     * the texture between the yes and no images.
     */
    Button checkPicture;
    Button checkExplicit;
    Button checkRude;
    Button checkCopyright;
    Button checkSpam;
    Button checkUnderage;

    /**
     * Copied from the transition manager in `open` and copied again each frame in `render`, so it
     * can change while the popup is shown.
     */
    ReportTarget target;
    ReportExtraTarget reportExtraTarget;

    /**
     * Height, equal to mindim times 0.11, by which the panel is drawn shorter for non-USER
     * targets. It is also added back when placing the report button so the button follows the
     * shrunken panel.
     */
    float nonBlockingReportShrinkingHack;

    public ReportFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    private void onCheckCopyrightPressed() {
        checkCopyrightPressed = !checkCopyrightPressed;
        if (checkCopyrightPressed) {
            checkExplicitPressed = false;
            checkPicturePressed = false;
            checkRudePressed = false;
            checkSpamPressed = false;
            checkUnderagePressed = false;
        }
        updateCheckButtons();
    }

    private void onCheckExplicitPressed() {
        checkExplicitPressed = !checkExplicitPressed;
        if (checkExplicitPressed) {
            checkRudePressed = false;
            checkPicturePressed = false;
            checkCopyrightPressed = false;
            checkSpamPressed = false;
            checkUnderagePressed = false;
        }
        updateCheckButtons();
    }

    private void onCheckRudePressed() {
        checkRudePressed = !checkRudePressed;
        if (checkRudePressed) {
            checkExplicitPressed = false;
            checkPicturePressed = false;
            checkCopyrightPressed = false;
            checkSpamPressed = false;
            checkUnderagePressed = false;
        }
        updateCheckButtons();
    }

    private void onCheckSpamPressed() {
        checkSpamPressed = !checkSpamPressed;
        if (checkSpamPressed) {
            checkExplicitPressed = false;
            checkPicturePressed = false;
            checkRudePressed = false;
            checkCopyrightPressed = false;
            checkUnderagePressed = false;
        }
        updateCheckButtons();
    }

    /**
     * Must run after any reason flag changes, because it is the only place that updates
     * `somethingChecked` and the box textures. Without it the report button's visibility would
     * fall out of step with the boxes.
     */
    private void updateCheckButtons() {
        boolean picked = checkPicturePressed || checkExplicitPressed || checkRudePressed || checkCopyrightPressed || checkSpamPressed ||checkUnderagePressed;
        if (picked == true) {
            somethingChecked = true;
        }
        else {
            somethingChecked = false;
        }

        // Each box gets checkYes or checkNo from its own flag, so after `open` resets the flags
        // every box shows unchecked.
        if (checkPicturePressed) {
            checkPicture.setTexture(engine.game.assetProvider.checkYes);
        }
        else {
            checkPicture.setTexture(engine.game.assetProvider.checkNo);
        }

        if (checkExplicitPressed) {
            checkExplicit.setTexture(engine.game.assetProvider.checkYes);
        }
        else {
            checkExplicit.setTexture(engine.game.assetProvider.checkNo);
        }

        if (checkRudePressed) {
            checkRude.setTexture(engine.game.assetProvider.checkYes);
        }
        else {
            checkRude.setTexture(engine.game.assetProvider.checkNo);
        }

        if (checkCopyrightPressed) {
            checkCopyright.setTexture(engine.game.assetProvider.checkYes);
        }
        else {
            checkCopyright.setTexture(engine.game.assetProvider.checkNo);
        }

        if (checkSpamPressed) {
            checkSpam.setTexture(engine.game.assetProvider.checkYes);
        }
        else {
            checkSpam.setTexture(engine.game.assetProvider.checkNo);
        }

        if (checkUnderagePressed) {
            checkUnderage.setTexture(engine.game.assetProvider.checkYes);
        }
        else {
            checkUnderage.setTexture(engine.game.assetProvider.checkNo);
        }
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Loads all localized strings and builds every button. Placeholder geometry of 0,0 with size
     * 1×1 is replaced in `open`, so the buttons cannot be laid out correctly until `open` has run.
     */
    @Override
    public void init() {
        super.init();

        picString = engine.languageManager.getLang("POPUP_REPORT_PIC");
        sexString = engine.languageManager.getLang("POPUP_REPORT_SEX");
        rudeString = engine.languageManager.getLang("POPUP_REPORT_RUDE");
        copyString = engine.languageManager.getLang("POPUP_REPORT_COPY");
        spamString = engine.languageManager.getLang("POPUP_REPORT_SPAM");
        underString = engine.languageManager.getLang("POPUP_REPORT_UNDERAGE");
        titleUser = engine.languageManager.getLang("POPUP_REPORT_USER_TITLE");
        titleTile = engine.languageManager.getLang("POPUP_REPORT_TILE_TITLE");
        titlePost = engine.languageManager.getLang("POPUP_REPORT_POST_TITLE");
        titleResponse = engine.languageManager.getLang("POPUP_REPORT_RESPONSE_TITLE");
        blockQuestion = engine.languageManager.getLang("POPUP_REPORT_BLOCK_QUESTION");

        // Red fill shared by the report, hide and block buttons; their pressed colour is a duller
        // red.
        Color fager = new Color(0.9f, 0.1f, 0.1f, 1.0f);

        // REPORT
        report = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
        report.setColor(fager);
        report.setColorDepressed(new Color(0.65f, 0.35f, 0.35f, 1.0f));
        report.setTexture(engine.game.assetProvider.buttonShaded);
        report.setIcon(engine.game.assetProvider.reportProf);
        report.setIconShrinker(0.13f);
        report.setWobbleReact(true);
        report.setTextAlignment(1);
        report.setLabel(engine.languageManager.getLang("GENERAL_REPORT"));
        report.setSound(engine.game.assetProvider.buttonSound);

        // HIDE CONTENT
        hideContent = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
        hideContent.setColor(fager);
        hideContent.setColorDepressed(new Color(0.65f, 0.35f, 0.35f, 1.0f));
        hideContent.setTexture(engine.game.assetProvider.buttonShaded);
        hideContent.setIcon(engine.game.assetProvider.report);
        hideContent.setIconShrinker(0.13f);
        hideContent.setWobbleReact(true);
        hideContent.setTextAlignment(1);
        // Default label; `open` replaces it with "Block PM" or "Block Chat" when an extra target
        // is set.
        hideContent.setLabel("Hide");
        hideContent.setSound(engine.game.assetProvider.buttonSound);

        // BLOCK
        block = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
        block.setColor(fager);
        block.setColorDepressed(new Color(0.65f, 0.35f, 0.35f, 1.0f));
        block.setTexture(engine.game.assetProvider.buttonShaded);
        block.setIcon(engine.game.assetProvider.blockFriend);
        block.setIconShrinker(0.13f);
        block.setWobbleReact(true);
        block.setTextAlignment(1);
        block.setLabel(engine.languageManager.getLang("GENERAL_BLOCK"));
        block.setSound(engine.game.assetProvider.buttonSound);

        // Close button uses the x-mark texture in white and is placed at the panel's top-right
        // corner in `open`.
        close = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f,true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // All six check boxes start with the unchecked texture and a white tint, matching the
        // all-false flags that `open` sets.
        checkPicture = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, true);
        checkPicture.setTexture(engine.game.assetProvider.checkNo);
        checkPicture.setColor(Color.WHITE);
        checkPicture.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        checkPicture.setWobbleReact(true);
        checkPicture.setSound(engine.game.assetProvider.buttonSound);

        checkExplicit = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, true);
        checkExplicit.setTexture(engine.game.assetProvider.checkNo);
        checkExplicit.setColor(Color.WHITE);
        checkExplicit.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        checkExplicit.setWobbleReact(true);
        checkExplicit.setSound(engine.game.assetProvider.buttonSound);

        checkRude = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, true);
        checkRude.setTexture(engine.game.assetProvider.checkNo);
        checkRude.setColor(Color.WHITE);
        checkRude.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        checkRude.setWobbleReact(true);
        checkRude.setSound(engine.game.assetProvider.buttonSound);

        checkCopyright = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, true);
        checkCopyright.setTexture(engine.game.assetProvider.checkNo);
        checkCopyright.setColor(Color.WHITE);
        checkCopyright.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        checkCopyright.setWobbleReact(true);
        checkCopyright.setSound(engine.game.assetProvider.buttonSound);

        checkSpam = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, true);
        checkSpam.setTexture(engine.game.assetProvider.checkNo);
        checkSpam.setColor(Color.WHITE);
        checkSpam.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        checkSpam.setWobbleReact(true);
        checkSpam.setSound(engine.game.assetProvider.buttonSound);

        checkUnderage = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, true);
        checkUnderage.setTexture(engine.game.assetProvider.checkNo);
        checkUnderage.setColor(Color.WHITE);
        checkUnderage.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        checkUnderage.setWobbleReact(true);
        checkUnderage.setSound(engine.game.assetProvider.buttonSound);
    }

    /**
     * Toggles picture; when switched on it clears the other five reasons, and when switched off no
     * reason remains, so `somethingChecked` becomes false.
     */
    public void onCheckPicturePressed() {
        checkPicturePressed = !checkPicturePressed;
        if (checkPicturePressed) {
            checkExplicitPressed = false;
            checkRudePressed = false;
            checkCopyrightPressed = false;
            checkSpamPressed = false;
            checkUnderagePressed = false;
        }
        updateCheckButtons();
    }

    /**
     * Toggles underage, which is only reachable for thread, post and response targets because
     * `updateInput` checks this box only for those.
     */
    public void onCheckUnderagePressed() {
        checkUnderagePressed = !checkUnderagePressed;
        if (checkUnderagePressed) {
            checkExplicitPressed = false;
            checkRudePressed = false;
            checkCopyrightPressed = false;
            checkSpamPressed = false;
            checkPicturePressed = false;
        }
        updateCheckButtons();
    }

    /**
     * Clears the extra target in the transition manager once the popup has fully closed, so a
     * later `open` reads null and shows no hide button unless a caller sets it again.
     */
    @Override
    public void onFullyClosed() {
        super.onFullyClosed();
        engine.transitionManager.setReportExtraTarget(null);
    }

    /**
     * Reads the target before layout because the button positions, check-box column and block
     * label all depend on it.
     */
    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);

        target = engine.transitionManager.getReportTarget();
        reportExtraTarget = engine.transitionManager.getReportExtraTarget();

        // Every open starts with no reason chosen, so a previous choice never carries into a new
        // report and the report button stays hidden until a box is ticked.
        checkRudePressed = false;
        checkPicturePressed = false;
        checkExplicitPressed = false;
        checkCopyrightPressed = false;
        checkSpamPressed = false;
        checkUnderagePressed = false;

        somethingChecked = false;

        // Close button side is based on the smaller screen dimension; for example, with mindim
        // 1080 closeSize is about 84.2, and the drawn box is 0.9 of that, about 75.8.
        float closeSize = engine.mindim*0.078f;

        if (engine.landscape == true) {
            // Landscape panel is centred horizontally at half the screen width and 81% of the
            // height; on a 1920×1080 screen this gives x 480, y 129.6, width 960 and height about
            // 874.8.
            currentBounds.set(0.25f * engine.width, 0.12f * engine.height, 0.5f*engine.width, engine.height*0.81f);

            // Content targets put report at 23% and block at 11% of the panel height; other
            // targets use 36% and 6%, which leaves room for the hide button at 22%.
            if (target == ReportTarget.POST || target == ReportTarget.RESPONSE || target == ReportTarget.THREAD) {
                // Action buttons span the middle 60% of the panel, starting 20% in; in the
                // 1920-wide example that is x 672 with width 576.
                report.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.23f, currentBounds.width * 0.6f, engine.mindim * 0.1f, false);
                block.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.11f, currentBounds.width * 0.6f, engine.mindim * 0.1f, false);
            }
            else {
                report.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.36f, currentBounds.width * 0.6f, engine.mindim * 0.1f, false);
                block.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.06f, currentBounds.width * 0.6f, engine.mindim * 0.1f, false);
                // Hide button is positioned only when an extra target exists; otherwise it keeps
                // its previous or placeholder geometry and is not drawn.
                if (reportExtraTarget == ReportExtraTarget.PM || reportExtraTarget == ReportExtraTarget.PUBLIC_CHAT) {
                    hideContent.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.22f, currentBounds.width * 0.6f, engine.mindim * 0.08f, false);
                }
            }

            // Places close so its right edge sits about 0.1·closeSize inside the panel's right
            // edge and its top sits about 0.05·closeSize below the panel's top.
            close.set(currentBounds.x + currentBounds.width*1.0f - closeSize, currentBounds.y + currentBounds.height*1.0f - closeSize*0.95f, closeSize*0.9f, closeSize*0.9f, true);
        }
        else {
            // Portrait panel uses 90% of the width, starting 5% in, and 62% of the height,
            // starting 22% up.
            currentBounds.set(0.05f * engine.width, 0.22f * engine.height, 0.9f*engine.width, engine.height*0.62f);

            if (target == ReportTarget.POST || target == ReportTarget.RESPONSE || target == ReportTarget.THREAD) {
                report.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.23f, currentBounds.width * 0.6f, engine.mindim * 0.1f, false);
                block.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.11f, currentBounds.width * 0.6f, engine.mindim * 0.1f, false);
            }
            else {
                report.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.37f, currentBounds.width * 0.6f, engine.mindim * 0.1f, false);
                block.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.06f, currentBounds.width * 0.6f, engine.mindim * 0.1f, false);

                // With an extra target in portrait, all three action buttons shrink to 0.08·mindim
                // tall and report moves up to 39%, stacking report, hide and block from top to
                // bottom.
                if (reportExtraTarget == ReportExtraTarget.PM || reportExtraTarget == ReportExtraTarget.PUBLIC_CHAT) {
                    report.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.39f, currentBounds.width * 0.6f, engine.mindim * 0.08f, false);
                    hideContent.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.29f, currentBounds.width * 0.6f, engine.mindim * 0.08f, false);
                    block.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.06f, currentBounds.width * 0.6f, engine.mindim * 0.08f, false);
                }

            }


            close.set(currentBounds.x + currentBounds.width*1.0f - closeSize, currentBounds.y + currentBounds.height*1.0f - closeSize*0.95f, closeSize*0.9f, closeSize*0.9f, true);
        }


        // Labels for the hide and block buttons depend on the extra target; for USER,
        // `updateBlockButtonDisplay` at the end of `open` later overwrites the block label with
        // Block User or Unblock User.
        if (reportExtraTarget == ReportExtraTarget.PM) {
            hideContent.setLabel("Block PM");
            block.setLabel("Block User");
        }

        if (reportExtraTarget == ReportExtraTarget.PUBLIC_CHAT) {
            hideContent.setLabel("Block Chat");
            block.setLabel("Block User");
        }

        float offsetX = currentBounds.x + currentBounds.width*0.85f;

        float checkOffsetX = 0.0f;

        // Left column (picture, explicit, rude) sits at 45% for content targets to make room for
        // the right column, and at 65% for USER, which shows only these three boxes.
        if (target == ReportTarget.THREAD || target == ReportTarget.POST || target == ReportTarget.RESPONSE) {
            checkOffsetX = currentBounds.x + currentBounds.width*0.45f;
        }
        else {
            checkOffsetX = currentBounds.x + currentBounds.width*0.65f;
        }

        // Boxes are squares 7% of the panel height on rows at 72%, 60% and 48% of the height; the
        // left and right columns share the same rows.
        checkPicture.set(checkOffsetX, currentBounds.y+currentBounds.height*0.72f, currentBounds.height*0.07f, currentBounds.height*0.07f, true);
        checkExplicit.set(checkOffsetX, currentBounds.y+currentBounds.height*0.6f, currentBounds.height*0.07f, currentBounds.height*0.07f, true);
        checkRude.set(checkOffsetX, currentBounds.y+currentBounds.height*0.48f, currentBounds.height*0.07f, currentBounds.height*0.07f, true);

        checkCopyright.set(offsetX, currentBounds.y+currentBounds.height*0.72f, currentBounds.height*0.07f, currentBounds.height*0.07f, true);
        checkSpam.set(offsetX, currentBounds.y+currentBounds.height*0.6f, currentBounds.height*0.07f, currentBounds.height*0.07f, true);
        checkUnderage.set(offsetX, currentBounds.y+currentBounds.height*0.48f, currentBounds.height*0.07f, currentBounds.height*0.07f, true);

        close.setWobbleReact(true);
        report.setWobbleReact(true);
        hideContent.setWobbleReact(true);
        block.setWobbleReact(true);

        // Syncs the box textures and `somethingChecked` with the flags reset above, then sets the
        // block icon and label for the current target and blocked state.
        updateCheckButtons();
        updateBlockButtonDisplay();

    }

    @Override
    public void preload() {
        super.preload();
    }

    /**
     * Draws the base popup panel, then the report, close, check-box, title and block controls in
     * one batch, choosing which ones appear from the target and from `somethingChecked`.
     */
    @Override
    public void render(SpriteBatch batch, float delta) {

        // USER gets the full panel; other targets draw it shorter by raising its bottom edge.
        if (target == ReportTarget.USER) {
            super.render(batch, delta);
        }
        else {
            // With mindim 1080 the shrink is 118.8, so the panel's y rises by 118.8 and its height
            // drops by the same amount while the top edge stays put.
            nonBlockingReportShrinkingHack = engine.mindim * 0.11f;
            currentBounds.height -= nonBlockingReportShrinkingHack;
            currentBounds.y += nonBlockingReportShrinkingHack;
            super.render(batch, delta);

            // Restores the bounds right after the base draw; without this step the panel would
            // shrink a little more every frame, and input and layout that read `currentBounds`
            // would drift.
            currentBounds.height += nonBlockingReportShrinkingHack;
            currentBounds.y -= nonBlockingReportShrinkingHack;
        }

        // Re-reads the target each frame, so the title and box choices below follow the transition
        // manager even if it changes while the popup is open.
        target = engine.transitionManager.getReportTarget();

        batch.begin();
        batch.setColor(1.0f, 1.0f, 1.0f, 0.7f);

        batch.setColor(1.0f, 1.0f, 1.0f, 0.7f);

        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        // Overrides the report button's Y every frame. For content targets it sits 0.22·mindim
        // above the shrunken panel's bottom; for others it sits at 39% of the panel height.
        if (target == ReportTarget.THREAD || target == ReportTarget.POST || target == ReportTarget.RESPONSE) {
            report.setY(currentBounds.y + nonBlockingReportShrinkingHack + engine.mindim * 0.22f);
        }
        else {
            report.setY(currentBounds.y + currentBounds.height*0.39f);
        }

        // Report is drawn only once a reason is ticked, matching the `somethingChecked` gate in
        // `updateInput`. USER places its text at 0.74 and content targets at 0.64.
        if (somethingChecked) {
            if (target == ReportTarget.USER) {

                report.render(batch, delta);
                report.renderText(batch, engine.game.assetProvider.fontMain, 0.74f, engine.game.assetProvider.fontScaleMedium);
            }
            else {
                report.render(batch, delta);
                report.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
            }
        }

        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        close.render(batch, delta);

        checkPicture.render(batch, delta);
        checkExplicit.render(batch, delta);
        checkRude.render(batch, delta);

        // Each label box is 32% of the panel width and is placed 1.05 box-widths to the left of
        // its check box, leaving a small gap before the box.
        float pane = currentBounds.width*0.32f;

        // Labels are drawn right/top aligned (18) to the left of each check box
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall*0.93f);
        engine.game.assetProvider.fontMain.draw(batch, picString, checkPicture.drawBounds.x-pane*1.05f, checkPicture.drawBounds.y+checkPicture.drawBounds.height*0.69f, pane, 18, true);
        engine.game.assetProvider.fontMain.draw(batch, sexString, checkExplicit.drawBounds.x-pane*1.05f, checkExplicit.drawBounds.y+checkExplicit.drawBounds.height*0.69f, pane, 18, true);
        engine.game.assetProvider.fontMain.draw(batch, rudeString, checkRude.drawBounds.x-pane*1.05f, checkRude.drawBounds.y+checkRude.drawBounds.height*0.69f, pane, 18, true);

        if (target == ReportTarget.THREAD || target == ReportTarget.RESPONSE || target == ReportTarget.POST) {

            checkCopyright.render(batch, delta);
            engine.game.assetProvider.fontMain.draw(batch, copyString, checkCopyright.drawBounds.x-pane*1.05f, checkCopyright.drawBounds.y+checkCopyright.drawBounds.height*0.69f, pane, 18, true);

            checkSpam.render(batch, delta);
            engine.game.assetProvider.fontMain.draw(batch, spamString, checkSpam.drawBounds.x-pane*1.05f, checkSpam.drawBounds.y+checkSpam.drawBounds.height*0.69f, pane, 18, true);

            checkUnderage.render(batch, delta);
            engine.game.assetProvider.fontMain.draw(batch, underString, checkUnderage.drawBounds.x-pane*1.05f, checkUnderage.drawBounds.y+checkUnderage.drawBounds.height*0.69f, pane, 18, true);
        }

        engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium*0.82f);

        // Title is drawn centred (alignment 1) across 90% of the panel width near its top; USER
        // additionally shows "MOD" left-aligned at 85% of the width when the moderator level is
        // above zero.
        if (target == ReportTarget.USER) {
            if (engine.userPrefs.moderatorLevel > 0) {
                engine.game.assetProvider.fontMain.draw(batch, "MOD", currentBounds.x+currentBounds.width*0.85f, currentBounds.y+currentBounds.height*0.94f, currentBounds.width*0.9f, 8, true);
            }
            engine.game.assetProvider.fontMain.draw(batch, titleUser, currentBounds.x+currentBounds.width*0.05f, currentBounds.y+currentBounds.height*0.91f, currentBounds.width*0.9f, 1, true);
        }
        else if (target == ReportTarget.THREAD) {
            engine.game.assetProvider.fontMain.draw(batch, titleTile, currentBounds.x+currentBounds.width*0.05f, currentBounds.y+currentBounds.height*0.91f, currentBounds.width*0.9f, 1, true);
        }
        else if (target == ReportTarget.POST) {
            engine.game.assetProvider.fontMain.draw(batch, titlePost, currentBounds.x+currentBounds.width*0.05f, currentBounds.y+currentBounds.height*0.91f, currentBounds.width*0.9f, 1, true);
        }
        else if (target == ReportTarget.RESPONSE) {
            engine.game.assetProvider.fontMain.draw(batch, titleResponse, currentBounds.x+currentBounds.width*0.05f, currentBounds.y + currentBounds.height*0.91f, currentBounds.width*0.9f, 1, true);
        }

        // USER shows the block prompt at 27% of the panel height, the block button, and the hide
        // button when an extra target is set.
        if (target == ReportTarget.USER) {
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
            engine.game.assetProvider.fontMain.draw(batch, blockQuestion, currentBounds.x+currentBounds.width*0.05f, currentBounds.y+currentBounds.height*0.27f, currentBounds.width*0.9f, 1, true);

            block.render(batch, delta);
            block.renderText(batch, engine.game.assetProvider.fontMain, 0.74f, engine.game.assetProvider.fontScaleMedium);

            if (reportExtraTarget == ReportExtraTarget.PUBLIC_CHAT || reportExtraTarget == ReportExtraTarget.PM) {
                hideContent.render(batch, delta);
                hideContent.renderText(batch, engine.game.assetProvider.fontMain, 0.74f, engine.game.assetProvider.fontScaleMedium);
            }

        }

        else {
            // Content targets draw only the block button, with its text at 0.64 instead of 0.74.
            block.render(batch, delta);
            block.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
        }



        batch.end();
    }

    /**
     * Sets the block button's icon and label from the target and, for USER, the focus user's
     * blocked flag. A target of null leaves the button unchanged.
     */
    public void updateBlockButtonDisplay() {
        // Focus user is read up front but dereferenced only on the USER branch.
        UserCG focUser = engine.state.focusUser;

        // For USER the button acts as a toggle: unblocked users show the block icon and "Block
        // User", and blocked users show the add-friend icon and "Unblock User".
        if (target == ReportTarget.USER) {
            if (focUser.isBlocked == false) {
                block.setIcon(engine.game.assetProvider.blockFriend);
                block.setLabel("Block User");
            }
            else {
                block.setIcon(engine.game.assetProvider.addFriend);
                block.setLabel("Unblock User");
            }
        }
        else if (target == ReportTarget.POST || target == ReportTarget.RESPONSE || target == ReportTarget.THREAD) {
            // Content targets always show "Block Content" with the report icon, since blocking
            // content has no undo path here.
            block.setIcon(engine.game.assetProvider.report);
            block.setLabel("Block Content");
        }
    }

    /**
     * Checks controls in a fixed priority order: close, report, block, hide, then the check boxes.
     * Once a control consumes the tap, `carry` turns false and the remaining checks are skipped.
     */
    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // Cleared by whichever control handles the tap; each `return` below stops lower-priority
        // buttons from also reacting to the same input.
        boolean carry = true;

        // Close uses the wide hit test and is checked first, so a tap on it is never also taken as
        // a box or action tap.
        if (close.checkInputWide()) {
            close();
            carry = false;
        }

        if (carry == false) return;

        if (carry == false) return;

        // Report can be submitted only while a reason is ticked; since the flags are exclusive,
        // exactly one reason maps to the cause string.
        if (somethingChecked) {
            if (report.checkInput()) {

                if (target == ReportTarget.USER) {
                    // USER causes map picture to "image", explicit to "language" and rude to
                    // "behavior"; if none of these three is set the cause becomes empty.
                    String reportCause = "behavior";
                    if (checkPicturePressed) reportCause = "image";
                    else if (checkExplicitPressed) reportCause = "language";
                    else if (!checkRudePressed) reportCause = "";
                    // After a USER report the popup stays open, unlike the content branches below,
                    // which call `close`.
                    engine.netManager.reportUser(engine.state.focusUser, reportCause);
                    carry = false;
                }
                else if (target == ReportTarget.THREAD) {
                    String reportCause = "behavior";
                    if (checkPicturePressed) reportCause = "image";
                    else if (checkExplicitPressed) reportCause = "language";
                    else if (checkRudePressed) reportCause = "behavior";
                    else if (checkCopyrightPressed) reportCause = "copyright";
                    else if (checkSpamPressed) reportCause = "spam";
                    else if (checkUnderagePressed) reportCause = "underage";
                    else reportCause = "";
                    // Reports the wall manager's focused thread; post and response branches use
                    // the focused post and response the same way.
                    engine.netManager.reportThread(engine.wallManager.getFocusWallThread(), reportCause);
                    close();
                    carry = false;
                }
                else if (target == ReportTarget.POST) {
                    String reportCause = "behavior";
                    if (checkPicturePressed) reportCause = "image";
                    else if (checkExplicitPressed) reportCause = "language";
                    else if (checkRudePressed) reportCause = "behavior";
                    else if (checkCopyrightPressed) reportCause = "copyright";
                    else if (checkSpamPressed) reportCause = "spam";
                    else if (checkUnderagePressed) reportCause = "underage";
                    else reportCause = "";
                    engine.netManager.reportPost(engine.wallManager.getFocusWallPost(), reportCause);
                    close();
                    carry = false;
                }
                else if (target == ReportTarget.RESPONSE) {
                    String reportCause = "behavior";
                    if (checkPicturePressed) reportCause = "image";
                    else if (checkExplicitPressed) reportCause = "language";
                    else if (checkRudePressed) reportCause = "behavior";
                    else if (checkCopyrightPressed) reportCause = "copyright";
                    else if (checkSpamPressed) reportCause = "spam";
                    else if (checkUnderagePressed) reportCause = "underage";
                    else reportCause = "";
                    engine.netManager.reportResponse(engine.wallManager.getFocusWallResponse(), reportCause);
                    close();
                    carry = false;
                }

            }

        }

        if (carry == false) return;

        if (target == ReportTarget.USER) {

            // Block button toggles the focus user's blocked state according to its current flag,
            // matching the label set by `updateBlockButtonDisplay`.
            if (block.checkInput()) {

                UserCG focUser = engine.state.focusUser;

                if (focUser.isBlocked == false) {
                    // Blocking first asks the server to delete the correspondence history, then
                    // records the user locally and on the server, then closes the popup.
                    engine.netManager.deleteCorrespondenceHistory(focUser);

                    // The contains check keeps the local blocked list free of duplicates when the
                    // same user is blocked again.
                    if (engine.initializer.getSelf().blocked.contains(focUser) == false) {
                        engine.initializer.getSelf().blocked.add(focUser);
                    }
                    engine.netManager.blockUser(focUser);
                    focUser.setIsBlocked(true);

                    close();
                }
                else {
                    // Unblocking removes the user from the local list if present and tells the
                    // server, but leaves the popup open so the button flips to "Block User".
                    if (engine.initializer.getSelf().blocked.contains(focUser) == true) {
                        engine.initializer.getSelf().blocked.remove(focUser);
                    }
                    engine.netManager.unblockUser(focUser);
                    focUser.setIsBlocked(false);
                }

                // Refreshes the icon and label from the new blocked flag; after an unblock the
                // popup stays visible and must show the new state.
                updateBlockButtonDisplay();

                carry = false;
            }


            // Hide runs the transition manager's PM or public-chat hide depending on the extra
            // target; each branch checks the hide button only for its own extra target.
            if (reportExtraTarget == ReportExtraTarget.PUBLIC_CHAT || reportExtraTarget == ReportExtraTarget.PM) {
                if (reportExtraTarget == ReportExtraTarget.PUBLIC_CHAT && hideContent.checkInput() == true) {
                    engine.transitionManager.hidePublicChat();
                }

                if (reportExtraTarget == ReportExtraTarget.PM && hideContent.checkInput() == true) {
                    engine.transitionManager.hidePM();
                }
            }

        }

        if (carry == false) return;

        // Blocking content raises an alert, blocks the focused item through the wall manager, then
        // closes the popup.
        if (target == ReportTarget.POST || target == ReportTarget.RESPONSE || target == ReportTarget.THREAD) {

            if (block.checkInput()) {

                if (target == ReportTarget.POST) {

                    engine.alertManager.alert("Post Blocked");

                    // A sticky post also blocks its whole thread: the thread becomes the focus, is
                    // blocked as a tile, and the view returns to the main wall tab before the post
                    // itself is blocked.
                    if (engine.wallManager.getFocusWallPost().isSticky() == true) {
                        engine.wallManager.setFocusWallThread(engine.wallManager.getFocusWallPost().getThread());
                        engine.wallManager.blockTile(engine.wallManager.getFocusWallPost().getThread());
                        engine.game.goToMainWallTab();

                    }
                    engine.wallManager.blockPost(engine.wallManager.getFocusWallPost());
                }

                if (target == ReportTarget.THREAD) {
                    engine.alertManager.alert("Tile Blocked");
                    engine.wallManager.blockTile(engine.wallManager.getFocusWallThread());
                }

                if (target == ReportTarget.RESPONSE) {
                    engine.alertManager.alert("Response Blocked");
                    engine.wallManager.blockResponse(engine.wallManager.getFocusWallResponse());
                }

                // Refreshes the block button after closing so it reflects the current target the
                // next time it is drawn.
                close();
                updateBlockButtonDisplay();

                carry = false;
            }

        }

        if (carry == false) return;

        // First three boxes each end the pass on a hit, so one tap toggles at most one of them.
        if (checkPicture.checkInput()) {
            onCheckPicturePressed();
            carry = false;
        }

        if (carry == false) return;

        if (checkExplicit.checkInput()) {
            onCheckExplicitPressed();
            carry = false;
        }

        if (carry == false) return;

        if (checkRude.checkInput()) {
            onCheckRudePressed();
            carry = false;
        }

        if (carry == false) return;

        // Right-column boxes are checked only for content targets and do not clear `carry`. Each
        // handler still clears the other reasons when turning one on, so at most one flag is true
        // afterward.
        if (target == ReportTarget.THREAD || target == ReportTarget.POST || target == ReportTarget.RESPONSE) {
            if (checkCopyright.checkInput()) {
                onCheckCopyrightPressed();
            }

            if (checkSpam.checkInput()) {
                onCheckSpamPressed();
            }

            if (checkUnderage.checkInput()) {
                onCheckUnderagePressed();
            }
        }


    }

}
