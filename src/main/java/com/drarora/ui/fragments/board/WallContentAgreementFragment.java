/*
 * Shows a modal popup that blocks Wall submissions until the user ticks six boxes and presses
 * agree. init builds every label and button once with placeholder bounds, open lays them out
 * against currentBounds derived from the screen size, and render and updateInput then draw and
 * poll them each frame, so init must run before open, and open before either. Each checkbox keeps
 * a boolean that updateInput flips with its texture; the agree button reads all six. Agreeing
 * records a preference, notifies wallManager and closes, while every close clears wallManager's
 * three submit-request flags.
 */
package com.drarora.ui.fragments.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

/**
 * Pop-up window shown before submitting to the Wall. The user must tick a list of terms
 * regarding the content of their posts and agree to them.
 */

public class WallContentAgreementFragment extends PopupFragmentBase {

    /**
     * yep agrees and submits, close dismisses, and linkTerms opens the external terms page.
     */
    Button yep, close, linkTerms;
    /**
     * Tick boxes whose textures switch between checkNo and checkYes in step with the matching
     * boolean below.
     */
    Button checkExplicit,
            checkRude,
            checkUnderage,
            checkSpam,
            checkIndecent,
            checkTerms;
    /**
     * Localised texts drawn beside each box in render, read once in init from languageManager.
     */
    String  noSexString,
            noRudeString,
            noUnderageString,
            noSpamString,
            noIndecentString,
            termsString;

    /**
     * Title label above the boxes and warning label above the agree button.
     */
    Label theseAreTheRules, dontBreakRules;

    /**
     * Tick state read by the agree check; nothing in open resets it, so ticks survive a close and
     * reopen of the same instance.
     */
    boolean explicitChecked = false,
            rudeChecked = false,
            underageChecked = false,
            spamChecked = false,
            indecentChecked = false,
            termsChecked = false;

    public WallContentAgreementFragment(EngineController engine, EngineController.FragmentStateType fragmentStateType) {
        super(engine, fragmentStateType);
    }

    @Override
    public void close () {
        // The agree path calls onSubmissionTermsAgreed before close, so that call sees the request
        // flags before they are cleared here; a plain dismissal clears them with no submission.
        super.close();
        engine.wallManager.replySubmitRequested = false;
        engine.wallManager.postSubmitRequested = false;
        engine.wallManager.threadSubmitRequested = false;
    }

    public void init() {
        super.init();
        noSexString = engine.languageManager.getLang("POPUP_WARNING_SEX");
        noRudeString = engine.languageManager.getLang("POPUP_WARNING_RUDE");
        noUnderageString = engine.languageManager.getLang("POPUP_WARNING_UNDERAGE");
        noSpamString = engine.languageManager.getLang("POPUP_WARNING_SPAM");
        noIndecentString = engine.languageManager.getLang("POPUP_WARNING_INDECENT");
        termsString = engine.languageManager.getLang("TERMS_OF_USE");

        // Font scale is slightly below medium, with a floor of 70% of the extra-extra-small scale.
        theseAreTheRules = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.99f);
        theseAreTheRules.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        theseAreTheRules.setColor(Color.WHITE);
        theseAreTheRules.setSingleLine(false);
        theseAreTheRules.setAlign(Align.center);
        theseAreTheRules.setContent(engine.languageManager.getLang("POPUP_CONTENT_CONDITIONS_2"));

        dontBreakRules = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f);
        dontBreakRules.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        dontBreakRules.setColor(Color.WHITE);
        dontBreakRules.setSingleLine(false);
        dontBreakRules.setAlign(Align.center);
        dontBreakRules.setContent(engine.languageManager.getLang("POPUP_CONTENT_WARNING"));

        // All widgets start at 0,0 with size 1x1; their real bounds are set in open.
        yep = new Button(engine, 0f, 0f, 1f, 1f, false);
        yep.setTexture(engine.game.assetProvider.buttonShaded);
        yep.setColor(Colors.get("buttonBlue"));
        yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        yep.setWobbleReact(true);
        yep.setTextAlignment(Align.center);
        yep.setLabel(engine.languageManager.getLang("POPUP_AGREE"));
        yep.setSound(engine.game.assetProvider.buttonSound);

        linkTerms = new Button(engine, 0f, 0f, 1f, 1f, false);
        linkTerms.setTexture(engine.game.assetProvider.buttonShaded);
        linkTerms.setColor(Colors.get("buttonBlue"));
        linkTerms.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        linkTerms.setWobbleReact(true);
        linkTerms.setSound(engine.game.assetProvider.buttonSound);

        // close is the only button built with the final flag true, matching the true passed to
        // close.set in open.
        close = new Button(engine, 0f, 0f, 1f, 1f, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // Checkbox labels are empty because their texts are drawn separately with fontMain in
        // render.
        checkExplicit = new Button(engine, 0f, 0f, 1f, 1f, false);
        checkExplicit.setTexture(engine.game.assetProvider.checkNo);
        checkExplicit.setColor(new Color(0.9f, 0.9f, 0.9f, 1.0f));
        checkExplicit.setWobbleReact(true);
        checkExplicit.setLabel("");
        checkExplicit.setSound(engine.game.assetProvider.buttonSound);

        checkRude = new Button(engine, 0f, 0f, 1f, 1f, false);
        checkRude.setTexture(engine.game.assetProvider.checkNo);
        checkRude.setColor(new Color(0.9f, 0.9f, 0.9f, 1.0f));
        checkRude.setWobbleReact(true);
        checkRude.setLabel("");
        checkRude.setSound(engine.game.assetProvider.buttonSound);

        checkUnderage = new Button(engine, 0f, 0f, 1f, 1f, false);
        checkUnderage.setTexture(engine.game.assetProvider.checkNo);
        checkUnderage.setColor(new Color(0.9f, 0.9f, 0.9f, 1.0f));
        checkUnderage.setWobbleReact(true);
        checkUnderage.setLabel("");
        checkUnderage.setSound(engine.game.assetProvider.buttonSound);

        checkSpam = new Button(engine, 0f, 0f, 1f, 1f, false);
        checkSpam.setTexture(engine.game.assetProvider.checkNo);
        checkSpam.setColor(new Color(0.9f, 0.9f, 0.9f, 1.0f));
        checkSpam.setWobbleReact(true);
        checkSpam.setLabel("");
        checkSpam.setSound(engine.game.assetProvider.buttonSound);

        checkIndecent = new Button(engine, 0f, 0f, 1f, 1f, false);
        checkIndecent.setTexture(engine.game.assetProvider.checkNo);
        checkIndecent.setColor(new Color(0.9f, 0.9f, 0.9f, 1.0f));
        checkIndecent.setWobbleReact(true);
        checkIndecent.setLabel("");
        checkIndecent.setSound(engine.game.assetProvider.buttonSound);

        checkTerms = new Button(engine, 0f, 0f, 1f, 1f, false);
        checkTerms.setTexture(engine.game.assetProvider.checkNo);
        checkTerms.setColor(new Color(0.9f, 0.9f, 0.9f, 1.0f));
        checkTerms.setWobbleReact(true);
        checkTerms.setLabel("");
        checkTerms.setSound(engine.game.assetProvider.buttonSound);
    }

    public void open (boolean forceOpen) {
        super.open(forceOpen);
        // Sizes scale with the shorter screen side; with mindim 1000, stdmul is 78 and the close
        // button is 70.2 square, offset 78 from the right edge and 74.1 from the top of
        // currentBounds.
        float stdmul = engine.mindim * 0.078f;

        // With mindim 1000 each checkbox is 50 units square.
        float checkboxSize = engine.mindim * 0.05f;

        // Resetting the title here means a title from setNewTitle lasts only until the next open,
        // so callers must set it after opening.
        theseAreTheRules.setContent(engine.languageManager.getLang("POPUP_CONTENT_CONDITIONS_2"));

        // On a 1080x1920 screen the popup is x 54, y 384, width 972, height 1248.
        currentBounds.set(engine.width * 0.05f, engine.height * 0.2f, engine.width * 0.9f, engine.height * 0.65f);

        // With those bounds the agree button sits at x 345.6, y 458.88, width 388.8, and height
        // mindim*0.1.
        yep.set(currentBounds.x + currentBounds.width * 0.3f, currentBounds.y + currentBounds.height * 0.06f, currentBounds.width * 0.4f, engine.mindim * 0.1f, false);
        close.set(currentBounds.x + currentBounds.width * 1f - stdmul, currentBounds.y + currentBounds.height * 1f - stdmul * 0.95f, stdmul * 0.9f, stdmul * 0.9f, true);

        boolean centeredBounds = true;
        // Boxes share one column at 70% of the width and step down 9% of the height per row, from
        // 76% to 31%; with height 1248 that is 112.32 per row, putting checkExplicit at y 1332.48.
        checkExplicit.set(currentBounds.x + currentBounds.width * 0.7f, currentBounds.y + currentBounds.height * 0.76f, checkboxSize, checkboxSize, centeredBounds);
        checkRude.set(currentBounds.x + currentBounds.width * 0.7f, currentBounds.y + currentBounds.height * 0.67f, checkboxSize, checkboxSize, centeredBounds);
        checkUnderage.set(currentBounds.x + currentBounds.width * 0.7f, currentBounds.y + currentBounds.height * 0.58f, checkboxSize, checkboxSize, centeredBounds);
        checkSpam.set(currentBounds.x + currentBounds.width * 0.7f, currentBounds.y + currentBounds.height * 0.49f, checkboxSize, checkboxSize, centeredBounds);
        checkIndecent.set(currentBounds.x + currentBounds.width * 0.7f, currentBounds.y + currentBounds.height * 0.4f, checkboxSize, checkboxSize, centeredBounds);
        checkTerms.set(currentBounds.x + currentBounds.width * 0.7f, currentBounds.y + currentBounds.height * 0.31f, checkboxSize, checkboxSize, centeredBounds);

        // Must follow checkTerms.set, since it reads checkTerms.drawBounds.y to line up with the
        // terms row; it spans 20% to 65% of the width over the terms text.
        linkTerms.set(currentBounds.x + currentBounds.width * 0.2f, checkTerms.drawBounds.y - checkboxSize * 0.2f, currentBounds.width * 0.45f, checkboxSize * 1.3f);

        // The title fills the band from 81% to 94% of the height, above the first checkbox row.
        theseAreTheRules.setSize(currentBounds.width * 0.8f, currentBounds.height * 0.13f);
        theseAreTheRules.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.81f);

        // The warning fills 15% to 27% of the height, between the agree button and the last
        // checkbox row.
        dontBreakRules.setSize(currentBounds.width * 0.8f, currentBounds.height * 0.12f);
        dontBreakRules.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.15f);

        close.setWobbleReact(true);
        yep.setWobbleReact(true);
    }

    public void preload() {
        super.preload();
    }

    public void render(SpriteBatch batch, float delta) {
        // super.render runs before this method's own begin/end pair, so everything below draws
        // after what the base draws.
        super.render(batch, delta);
        batch.begin();

        // Sets the batch tint to white at 70% alpha before the buttons draw.
        batch.setColor(1f, 1f, 1f, 0.7f);
        batch.setColor(1f, 1f, 1f, 0.7f);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        yep.render(batch, delta);
        // The agree label is drawn at medium scale, apart from the small scale set on fontMain
        // above.
        yep.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium, 1f, delta);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        checkExplicit.render(batch, delta);
        checkRude.render(batch, delta);
        checkUnderage.render(batch, delta);
        checkSpam.render(batch, delta);
        checkIndecent.render(batch, delta);
        checkTerms.render(batch, delta);

        theseAreTheRules.render(batch, delta, 1f);
        dontBreakRules.render(batch, delta, 1f);

        // Texts are right-aligned in a box from the left edge to 65% of the width, ending just
        // left of the 70% checkbox column; with width 972 the box is 631.8 wide, and long texts
        // wrap.
        float checkboxLabelWidth = currentBounds.width * 0.65f;

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        // Each baseline sits 70% of the box height above the box's bottom, so the text lines up
        // with its checkbox.
        engine.game.assetProvider.fontMain.draw(batch, noSexString, currentBounds.x, checkExplicit.bounds.y + checkExplicit.bounds.height * 0.7f, checkboxLabelWidth, Align.right, true);
        engine.game.assetProvider.fontMain.draw(batch, noRudeString, currentBounds.x, checkRude.bounds.y + checkRude.bounds.height * 0.7f, checkboxLabelWidth, Align.right, true);
        engine.game.assetProvider.fontMain.draw(batch, noUnderageString, currentBounds.x, checkUnderage.bounds.y + checkUnderage.bounds.height * 0.7f, checkboxLabelWidth, Align.right, true);
        engine.game.assetProvider.fontMain.draw(batch, noSpamString, currentBounds.x, checkSpam.bounds.y + checkSpam.bounds.height * 0.7f, checkboxLabelWidth, Align.right, true);
        engine.game.assetProvider.fontMain.draw(batch, noIndecentString, currentBounds.x, checkIndecent.bounds.y + checkIndecent.bounds.height * 0.7f, checkboxLabelWidth, Align.right, true);

        // The terms text is tinted blue so it reads as a link over the linkTerms area.
        engine.game.assetProvider.fontMain.setColor(0.5f, 0.5f, 1f, 1f);
        engine.game.assetProvider.fontMain.draw(batch, termsString, currentBounds.x, checkTerms.bounds.y + checkTerms.bounds.height * 0.7f, checkboxLabelWidth, Align.right, true);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        close.render(batch, delta);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        // Leaves the shared fontMain white at the extra-large scale for whatever draws after this
        // popup.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
        batch.end();
    }

    public void setNewTitle(String title) {
        // Replaces the title text; open overwrites it with the default title.
        theseAreTheRules.setContent(title);
    }

    public void updateInput(float delta) {
        super.updateInput(delta);
        // Once close handles a touch, the early return stops the agree button and checkboxes from
        // also acting on it.
        boolean activeTouch = true;

        if (activeTouch && close.checkInputWide()) {
            close();
            activeTouch = false;
        }

        if (!activeTouch) {
            return;
        }

        if (activeTouch && yep.checkInput()) {
            // The alert fires when any of the six boxes, the terms box included, is unticked, and
            // the popup stays open.
            if (explicitChecked && rudeChecked && underageChecked && spamChecked && indecentChecked && termsChecked) {
                // Agreement is recorded through the AGREED_TO_WALL_CONTENT_TERMS preference and
                // reported to wallManager before close clears the submit flags.
                if (termsChecked) {
                    engine.userPrefs.toggleSetting(PrefType.AGREED_TO_WALL_CONTENT_TERMS);
                    engine.wallManager.onSubmissionTermsAgreed();
                    close();
                }
            } else {
                engine.alertManager.alert(engine.languageManager.getLang("POPUP_WARNING_CONDITIONS_AGREE"));
            }
        }

        if (activeTouch && linkTerms.checkInput()) {
            // Hands the terms page to the platform through actionResolver; the popup stays open
            // and the ticks are kept.
            engine.actionResolver.goToLink("https://web.terms-site.example/Terms-of-Use/");
        }

        // Each tap flips both the texture and the flag together, so the drawn box always matches
        // what the agree check reads; two taps return a box to unticked.
        if (activeTouch && checkExplicit.checkInputWide()) {
            if (explicitChecked == false) {
                checkExplicit.setTexture(engine.game.assetProvider.checkYes);
                explicitChecked = true;
            } else {
                checkExplicit.setTexture(engine.game.assetProvider.checkNo);
                explicitChecked = false;
            }
        }

        if (activeTouch && checkRude.checkInputWide()) {
            if (rudeChecked == false) {
                checkRude.setTexture(engine.game.assetProvider.checkYes);
                rudeChecked = true;
            } else {
                checkRude.setTexture(engine.game.assetProvider.checkNo);
                rudeChecked = false;
            }
        }

        if (activeTouch && checkUnderage.checkInputWide()) {
            if (underageChecked == false) {
                checkUnderage.setTexture(engine.game.assetProvider.checkYes);
                underageChecked = true;
            } else {
                checkUnderage.setTexture(engine.game.assetProvider.checkNo);
                underageChecked = false;
            }
        }

        if (activeTouch && checkSpam.checkInputWide()) {
            if (spamChecked == false) {
                checkSpam.setTexture(engine.game.assetProvider.checkYes);
                spamChecked = true;
            } else {
                checkSpam.setTexture(engine.game.assetProvider.checkNo);
                spamChecked = false;
            }
        }

        if (activeTouch && checkIndecent.checkInputWide()) {
            if (indecentChecked == false) {
                checkIndecent.setTexture(engine.game.assetProvider.checkYes);
                indecentChecked = true;
            } else {
                checkIndecent.setTexture(engine.game.assetProvider.checkNo);
                indecentChecked = false;
            }
        }

        if (activeTouch && checkTerms.checkInputWide()) {
            if (termsChecked == false) {
                checkTerms.setTexture(engine.game.assetProvider.checkYes);
                termsChecked = true;
            } else {
                checkTerms.setTexture(engine.game.assetProvider.checkNo);
                termsChecked = false;
            }
        }
    }
}
