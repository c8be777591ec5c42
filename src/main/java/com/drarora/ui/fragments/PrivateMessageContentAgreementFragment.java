/*
 * Shows a popup that holds back a private-message submission until the user ticks five
 * content-rule boxes and a terms box. init builds the labels, buttons and localized texts once,
 * open lays them out inside currentBounds, render draws them each frame and updateInput handles
 * taps. When everything is ticked, the agree button records a user preference, notifies
 * wallManager and closes. Every close clears wallManager's three submit-request flags. init must
 * run before open, render or updateInput, because those methods use the objects it creates.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class PrivateMessageContentAgreementFragment extends PopupFragmentBase {
    /**
     * yep is the agree button, close is the corner X, and linkTerms is a tap area over the terms
     * text that opens the terms page.
     */
    Button yep, close, linkTerms;
    Button checkExplicit, checkRude, checkUnderage, checkSpam, checkIndecent, checkTerms;
    /**
     * Each flag tracks whether its matching checkbox shows the checkYes texture. They start false
     * by Java default and change only in updateInput.
     */
    boolean explicitChecked, rudeChecked, underageChecked, spamChecked, indecentChecked, termsChecked;
    /**
     * Adds no state of its own; widgets are built later in init.
     */
    public PrivateMessageContentAgreementFragment(EngineController engine, EngineController.FragmentStateType fragmentStateType) {
        super(engine, fragmentStateType);
    }

    @Override
    public void close() {
        // When this is reached from the agree path, onSubmissionTermsAgreed has already run, so
        // wallManager sees the request flags still set and they are cleared only afterwards. On
        // the X path the flags are cleared with no agreement recorded.
        super.close();
        engine.wallManager.replySubmitRequested = false;
        engine.wallManager.postSubmitRequested = false;
        engine.wallManager.threadSubmitRequested = false;
    }

    /**
     * These localized row texts are fetched once in init and drawn in render to the left of their
     * checkboxes; termsString sits on the same row as checkTerms.
     */
    String noSexString;
    String noRudeString;
    String noUnderageString;
    String noSpamString;
    String noIndecentString;
    String termsString;
    Label theseAreTheRules, dontBreakRules;
    @Override
    public void init() {
        super.init();
        // Strings are looked up once here, so a language change after init is not reflected in
        // these rows.
        noSexString = engine.languageManager.getLang ("POPUP_WARNING_SEX");
        noRudeString = engine.languageManager.getLang ("POPUP_WARNING_RUDE");
        noUnderageString = engine.languageManager.getLang ("POPUP_WARNING_UNDERAGE");
        noSpamString = engine.languageManager.getLang ("POPUP_WARNING_SPAM");
        noIndecentString = engine.languageManager.getLang ("POPUP_WARNING_INDECENT");
        termsString = engine.languageManager.getLang ("TERMS_OF_USE");

        // The header starts at 0.99 of medium scale and may shrink to 0.7 of XXSmall to fit; align
        // 1 is libGDX Align.center.
        theseAreTheRules = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium*0.99f);
        theseAreTheRules.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
        theseAreTheRules.setColor(Color.WHITE);
        theseAreTheRules.setSingleLine(false);
        theseAreTheRules.setAlign(1);
        theseAreTheRules.setContent(engine.languageManager.getLang ("POPUP_CONTENT_CONDITIONS_3"));

        // The warning text is smaller than the header and is placed by open between the agree
        // button and the checkbox rows.
        dontBreakRules = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium*0.8f);
        dontBreakRules.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
        dontBreakRules.setColor(Color.WHITE);
        dontBreakRules.setSingleLine(false);
        dontBreakRules.setAlign(1);
        dontBreakRules.setContent(engine.languageManager.getLang ("POPUP_CONTENT_WARNING"));

        // Every button is created at 0,0 with size 1; open assigns the real bounds each time the
        // popup is shown.
        yep = new Button(engine, 0, 0, 1, 1, false);
        yep.setTexture(engine.game.assetProvider.buttonShaded);
        yep.setColor(Colors.get("buttonBlue"));
        yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        yep.setWobbleReact(true);
        yep.setTextAlignment(1);
        yep.setLabel(engine.languageManager.getLang ("POPUP_AGREE"));
        yep.setSound(engine.game.assetProvider.buttonSound);

        linkTerms = new Button(engine, 0, 0, 1, 1, false);
        linkTerms.setTexture(engine.game.assetProvider.buttonShaded);
        linkTerms.setColor(Colors.get("buttonBlue"));
        linkTerms.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        linkTerms.setWobbleReact(true);
        linkTerms.setSound(engine.game.assetProvider.buttonSound);

        // The close button shows the xmark texture in full white so the icon keeps its own
        // colours.
        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1, 1, 1, 1));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // Each checkbox starts with the checkNo texture, matching its false flag; updateInput
        // swaps the texture and the flag together.
        checkExplicit = new Button(engine, 0, 0, 1, 1, false);
        checkExplicit.setTexture(engine.game.assetProvider.checkNo);
        checkExplicit.setColor(new Color(0.9f, 0.9f, 0.9f, 1));
        checkExplicit.setWobbleReact(true);
        checkExplicit.setLabel("");
        checkExplicit.setSound(engine.game.assetProvider.buttonSound);

        checkRude = new Button(engine, 0, 0, 1, 1, false);
        checkRude.setTexture(engine.game.assetProvider.checkNo);
        checkRude.setColor(new Color(0.9f, 0.9f, 0.9f, 1));
        checkRude.setWobbleReact(true);
        checkRude.setLabel("");
        checkRude.setSound(engine.game.assetProvider.buttonSound);

        checkUnderage = new Button(engine, 0, 0, 1, 1, false);
        checkUnderage.setTexture(engine.game.assetProvider.checkNo);
        checkUnderage.setColor(new Color(0.9f, 0.9f, 0.9f, 1));
        checkUnderage.setWobbleReact(true);
        checkUnderage.setLabel("");
        checkUnderage.setSound(engine.game.assetProvider.buttonSound);

        checkSpam = new Button(engine, 0, 0, 1, 1, false);
        checkSpam.setTexture(engine.game.assetProvider.checkNo);
        checkSpam.setColor(new Color(0.9f, 0.9f, 0.9f, 1));
        checkSpam.setWobbleReact(true);
        checkSpam.setLabel("");
        checkSpam.setSound(engine.game.assetProvider.buttonSound);

        checkIndecent = new Button(engine, 0, 0, 1, 1, false);
        checkIndecent.setTexture(engine.game.assetProvider.checkNo);
        checkIndecent.setColor(new Color(0.9f, 0.9f, 0.9f, 1));
        checkIndecent.setWobbleReact(true);
        checkIndecent.setLabel("");
        checkIndecent.setSound(engine.game.assetProvider.buttonSound);

        checkTerms = new Button(engine, 0, 0, 1, 1, false);
        checkTerms.setTexture(engine.game.assetProvider.checkNo);
        checkTerms.setColor(new Color(0.9f, 0.9f, 0.9f, 1));
        checkTerms.setWobbleReact(true);
        checkTerms.setLabel("");
        checkTerms.setSound(engine.game.assetProvider.buttonSound);
    }

    @Override
    public void open(boolean forceOpen) {
        super.open(forceOpen);

        // Both sizes follow the smaller screen dimension, so icons stay square and comparable on
        // portrait and landscape screens.
        float iconSize = engine.mindim*0.05f;
        float closeDim = 0.078f*engine.mindim;

        // This resets the header on every open, so a title from setNewTitle lasts only until the
        // next open.
        theseAreTheRules.setContent(engine.languageManager.getLang ("POPUP_CONTENT_CONDITIONS_3"));

        // The popup covers 5%–95% of the width and 20%–85% of the height. For example, a 1000×2000
        // screen gives x=50, y=400, w=900, h=1300.
        currentBounds.set(0.05f*engine.width, 0.20f*engine.height, 0.9f*engine.width, 0.65f*engine.height);
        // The agree button spans 30%–70% of the popup width, which centres it, and sits 6% above
        // the bottom edge.
        yep.set(currentBounds.x+currentBounds.width*0.3f, currentBounds.y+currentBounds.height*0.06f, currentBounds.width*0.4f, engine.mindim*0.1f, false);
        // The close button is anchored to the top-right corner. Its size is 0.9·closeDim, and its
        // offsets of one closeDim in x and 0.95·closeDim in y keep it just inside the edge.
        close.set(currentBounds.x + currentBounds.width * 1.0f -closeDim, currentBounds.y + currentBounds.height * 1.0f -closeDim*0.95f, closeDim*0.9f, closeDim*0.9f, true);

        // The checkboxes form one column at 70% of the width, stepping down 9% of the height per
        // row from 76% to 31%. With h=1300 and y=400, the rows start at 1388 and 1271, down to
        // 803.
        float checkX = currentBounds.x+currentBounds.width*0.7f;
        float checkY = currentBounds.y+currentBounds.height*0.76f;
        checkExplicit.set(checkX, checkY, iconSize, iconSize, true);

        checkRude.set(checkX, currentBounds.y+currentBounds.height*0.67f, iconSize, iconSize, true);
        checkUnderage.set(checkX, currentBounds.y+currentBounds.height*0.58f, iconSize, iconSize, true);
        checkSpam.set(checkX, currentBounds.y+currentBounds.height*0.49f, iconSize, iconSize, true);
        checkIndecent.set(checkX, currentBounds.y+currentBounds.height*0.4f, iconSize, iconSize, true);
        checkTerms.set(checkX, currentBounds.y+currentBounds.height*0.31f, iconSize, iconSize, true);

        // This must follow checkTerms.set because it reads checkTerms.drawBounds. It covers
        // 20%–65% of the width, under the right-aligned terms text, and render never draws it.
        linkTerms.set(currentBounds.x+currentBounds.width*0.2f, checkTerms.drawBounds.y-iconSize*0.2f, currentBounds.width*0.45f, iconSize*1.3f);

        // The header occupies 81%–94% of the height, above the first checkbox row at 76%.
        theseAreTheRules.setSize(currentBounds.width*0.8f, currentBounds.height*0.13f);
        theseAreTheRules.setPosition(currentBounds.x+currentBounds.width*0.1f, currentBounds.y+currentBounds.height*0.81f);

        // The warning occupies 15%–27% of the height, between the agree button and the last
        // checkbox row at 31%.
        dontBreakRules.setSize(currentBounds.width*0.8f, currentBounds.height*0.12f);
        dontBreakRules.setPosition(currentBounds.x+currentBounds.width*0.1f, currentBounds.y+currentBounds.height*0.15f);

        // Wobble is switched on again for close and yep on every open.
        close.setWobbleReact(true);
        yep.setWobbleReact(true);
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batcher, float delta) {
        super.render(batcher, delta);
        // The fragment's own drawing is wrapped in this begin/end pair after super.render returns.
        batcher.begin();

        batcher.setColor(1, 1, 1, 0.7f);

        batcher.setColor(1, 1, 1, 0.7f);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        // The shared font's colour and scale are set before yep draws its label.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        yep.render(batcher, delta);
        yep.renderTextLabel(batcher, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium, 1f, delta);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);

        checkExplicit.render(batcher, delta);
        checkRude.render(batcher, delta);
        checkUnderage.render(batcher, delta);
        checkSpam.render(batcher, delta);
        checkIndecent.render(batcher, delta);
        checkTerms.render(batcher, delta);

        theseAreTheRules.render(batcher, delta, 1f);
        dontBreakRules.render(batcher, delta, 1f);


        // Row texts start at the popup's left edge in a box 65% of its width, right-aligned and
        // wrapped. They therefore end just left of the checkbox column at 70%, and each is
        // anchored 70% up its box's height.
        float w = currentBounds.width*0.65f;
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        engine.game.assetProvider.fontMain.draw(batcher, noSexString, currentBounds.x, checkExplicit.bounds.y+checkExplicit.bounds.height*0.7f, w, Align.right, true);
        engine.game.assetProvider.fontMain.draw(batcher, noRudeString, currentBounds.x, checkRude.bounds.y+checkRude.bounds.height*0.7f, w, Align.right, true);
        engine.game.assetProvider.fontMain.draw(batcher, noUnderageString, currentBounds.x, checkUnderage.bounds.y+checkUnderage.bounds.height*0.7f, w, Align.right, true);
        engine.game.assetProvider.fontMain.draw(batcher, noSpamString, currentBounds.x, checkSpam.bounds.y+checkSpam.bounds.height*0.7f, w, Align.right, true);
        engine.game.assetProvider.fontMain.draw(batcher, noIndecentString, currentBounds.x, checkIndecent.bounds.y+checkIndecent.bounds.height*0.7f, w, Align.right, true);
        // The terms text is tinted blue so it reads as the link over which linkTerms sits; the
        // font returns to white before the close button draws.
        engine.game.assetProvider.fontMain.setColor(0.5f,0.5f, 1f,1);
        engine.game.assetProvider.fontMain.draw(batcher, termsString, currentBounds.x, checkTerms.bounds.y+checkTerms.bounds.height*0.7f, w, Align.right, true);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        close.render(batcher, delta);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        // The shared font is left white at XLarge scale when this fragment finishes drawing.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);

        batcher.end();
    }

    public void setNewTitle(String title) {
        // This replaces the header until the next open, which restores the default text.
        theseAreTheRules.setContent(title);
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        // CLOSE
        if (close.checkInputWide()) {
            close();
            return;
        }

        // In a single frame, yep is tested before the checkboxes. A box ticked in the same frame
        // as the agree press therefore counts only on a later press.
        if (yep.checkInput()) {
            // All five content rules and the terms box must be ticked. If any one is missing, the
            // generic "agree to conditions" alert is shown.
            if (explicitChecked && rudeChecked && underageChecked && spamChecked && indecentChecked && termsChecked) {
                if (termsChecked) {
                    // This records agreement in user prefs and notifies wallManager; close then
                    // clears the three request flags.
                    engine.userPrefs.toggleSetting(PrefType.AGREED_TO_PRIVATE_MESSAGE_TERMS);
                    engine.wallManager.onSubmissionTermsAgreed();
                    close();
                }
            }
            else {
                // The popup stays open with all ticks kept, so the user can finish ticking and
                // press again.
                engine.alertManager.alert (engine.languageManager.getLang("POPUP_WARNING_CONDITIONS_AGREE"));
            }
        }
        if (linkTerms.checkInput()) {
            // The terms page is opened outside the app through actionResolver; the popup itself
            // stays open.
            engine.actionResolver.goToLink("https://terms.example/Terms-of-Use/");
        }
        // Each checkbox uses the wide hit test, flips its flag and swaps its texture in the same
        // branch, so the picture and the boolean never disagree.
        if (checkExplicit.checkInputWide()) {
            if (!explicitChecked) {
                checkExplicit.setTexture(engine.game.assetProvider.checkYes);
                explicitChecked = true;
            }
            else {
                checkExplicit.setTexture(engine.game.assetProvider.checkNo);
                explicitChecked = false;
            }
        }
        // The same toggle pattern follows for rude, underage, spam, indecent and terms.
        if (checkRude.checkInputWide()) {
            if (!rudeChecked) {
                checkRude.setTexture(engine.game.assetProvider.checkYes);
                rudeChecked = true;
            }
            else {
                checkRude.setTexture(engine.game.assetProvider.checkNo);
                rudeChecked = false;
            }
        }
        if (checkUnderage.checkInputWide()) {
            if (!underageChecked) {
                checkUnderage.setTexture(engine.game.assetProvider.checkYes);
                underageChecked = true;
            }
            else {
                checkUnderage.setTexture(engine.game.assetProvider.checkNo);
                underageChecked = false;
            }
        }
        if (checkSpam.checkInputWide()) {
            if (!spamChecked) {
                checkSpam.setTexture(engine.game.assetProvider.checkYes);
                spamChecked = true;
            }
            else {
                checkSpam.setTexture(engine.game.assetProvider.checkNo);
                spamChecked = false;
            }
        }
        if (checkIndecent.checkInputWide()) {
            if (!indecentChecked) {
                checkIndecent.setTexture(engine.game.assetProvider.checkYes);
                indecentChecked = true;
            }
            else {
                checkIndecent.setTexture(engine.game.assetProvider.checkNo);
                indecentChecked = false;
            }
        }
        // The terms box is a separate flag from linkTerms, so opening the terms page does not tick
        // it.
        if (checkTerms.checkInputWide()) {
            if (!termsChecked) {
                checkTerms.setTexture(engine.game.assetProvider.checkYes);
                termsChecked = true;
            }
            else {
                checkTerms.setTexture(engine.game.assetProvider.checkNo);
                termsChecked = false;
            }
        }
    }
}
